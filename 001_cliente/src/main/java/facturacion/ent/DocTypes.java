/*
 * Integer codes for document and sale kinds; kCODE alone is a mutable static string, shared by all
 * users and empty until assigned.
 */
package facturacion.ent;

import java.io.Serializable;

public class DocTypes implements Serializable {
	public static final int DEBIT_NOTE = 55;
	public static final int ELECTRONIC_DEBIT_NOTE = 56;
	public static final int SALE_GROSS = 1;
	public static final int SALE_NET = 0;
	public static String kCODE = "";
}
