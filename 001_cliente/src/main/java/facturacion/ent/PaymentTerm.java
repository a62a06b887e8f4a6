package facturacion.ent;

import java.io.Serializable;

public class PaymentTerm implements Serializable {
	public static final int CASH = 1;
	public int cash;
	public String code = "";
	public int days;
	public int id;
	public String label = "";
	public String name = "";

	public String getDescription() {
		return name;
	}
}
