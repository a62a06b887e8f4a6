/*
 * Holds purchase order settings: an e-mail account, message header and signature, folio start and
 * increment kept as strings, and three notify Vectors that start empty.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PurchaseOrderConfig implements Serializable {
	public Vector approvedNotify = new Vector();
	public int emailAccountId;
	public String emailAccountName = "";
	public String folioIncrement = "";
	public String folioStart = "";
	public String messageHeader = "";
	public String messageSignature = "";
	public int otherCurrency;
	public int printMode;
	public String replyTo = "";
	public int requireCurrency;
	public int revisionNumber;
	public Vector unapprovedNotify = new Vector();
	public Vector userApprovedNotify = new Vector();
}
