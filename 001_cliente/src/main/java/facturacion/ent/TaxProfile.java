package facturacion.ent;

import java.io.Serializable;

public class TaxProfile implements Serializable {
	public int exempt;
}
