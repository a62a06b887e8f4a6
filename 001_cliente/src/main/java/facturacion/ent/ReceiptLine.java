/*
 * Serializable record of two types, a number, a place and two dates; the dates start null.
 */
package facturacion.ent;

import java.io.Serializable;

public class ReceiptLine implements Serializable {
	public int documentType;
	public reutil.Fecha invoiceDate;
	public int invoiceType;
	public int number;
	public String place = "";
	public reutil.Fecha receiptDate;
}
