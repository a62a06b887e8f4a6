package facturacion.ent;

import java.io.Serializable;

public class SerialNumber implements Serializable {
	public int number;
}
