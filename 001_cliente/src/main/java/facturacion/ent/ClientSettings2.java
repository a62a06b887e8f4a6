package facturacion.ent;

import java.io.Serializable;

public class ClientSettings2 implements Serializable {
	public boolean printEnabled;
	public boolean printPayments;
}
