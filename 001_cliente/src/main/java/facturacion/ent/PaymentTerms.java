/*
 * Serializable term settings: an exemption flag, a day count, a detail id and text, with CASH as
 * 1.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentTerms implements Serializable {
	public static final int CASH = 1;
	public int creditExempt;
	public int days;
	public int detailId;
	public String text = "";
}
