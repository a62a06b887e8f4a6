package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SupplierData implements Serializable {
	public String attention = "";
	public Branch branch;
	public String department = "";
	public Vector otherInvoices = new Vector();
	public PaymentCondition paymentCondition;
	public Vector pendingGuides = new Vector();
	public Supplier2 supplier;
}
