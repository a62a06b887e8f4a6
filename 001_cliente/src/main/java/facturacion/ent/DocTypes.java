package facturacion.ent;

import java.io.Serializable;

public class DocTypes implements Serializable {
	public static final int DEBIT_NOTE = 1;
	public static final int ELECTRONIC_DEBIT_NOTE = 2;
	public static final int SALE_GROSS = 3;
	public static final int SALE_NET = 4;
	public static String kCODE = "";

	public static String getName(int value) {
		return "";
	}
}
