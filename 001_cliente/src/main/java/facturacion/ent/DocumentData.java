/*
 * Everything a document window works with, kept as one serializable bundle: header, lines, other
 * invoices, pending guides, branch, supplier and payment terms. The lists start empty; the object
 * fields stay null until assigned.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DocumentData implements Serializable {
	public String attention = "";
	public Branch branch;
	public PaymentCondition condicionPago;
	public String department = "";
	public DispatchGuide header;
	public Vector lines = new Vector();
	public Vector otherInvoices = new Vector();
	public PaymentCondition paymentCondition;
	public PaymentConditionDetail paymentConditionDetail;
	public PaymentCondition paymentTerm;
	public PaymentTermDetail paymentTermDetail;
	public Vector pendingGuides = new Vector();
	public Supplier2 supplier;
}
