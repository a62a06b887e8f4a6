package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class WorkOrder4 implements Serializable {
	// The states the work-order list filters by (the server's listWorkOrders): no related document yet, or one; a code is its place in the list (the windows index the names by it).
	public static int[] STATUS_CODES = {0, 1};
	public static String[] STATUS_NAMES = {"Pendiente", "Facturada"};
	public Address address;
	public int annulled;
	public Client client;
	public Supplier2 clientData = new Supplier2();
	public int clientId;
	public Contact contact;
	public String deliveryCondition = "";
	public reutil.Fecha deliveryDate;
	public String deliveryPlace = "";
	public String deliveryTerms = "";
	public String description = "";
	public String dispatchTo = "";
	public int docIndex;
	public reutil.Fecha emissionDate;
	public int firstRowTitle;
	public int immediateDelivery;
	public reutil.Fecha issueDate;
	public Vector lines = new Vector();
	public Vector lineWeights = new Vector(); // the kilos of each line (its weight), as the server keeps them with the order
	public String notes = "";
	public int number;
	public String paymentCondition = "";
	public String paymentConditionText = "";
	public String paymentTerms = "";
	public String purchaseOrder = "";
	public String quotation = "";
	public String reference = "";
	public String rut = "";
	public int showDescriptionBox;
	public int status;
	public Totals totals = new Totals();
	public int validDays;

	public void addLine(DocumentLine value) {
		lines.add(value);
	}

	public Vector getDetails() {
		return lines;
	}

	public Vector getLines() {
		return lines;
	}

	public void removeLine(int value) {
		lines.remove(value);
	}

	public void setLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
	}

	public void setPaymentCondition(PaymentCondition a0, PaymentPlan a1) {
		setPaymentCondition(a0, (Branch) null);
	}

	/** The order's payment condition, by its description (the order keeps no branch of it). */
	public void setPaymentCondition(PaymentCondition a0, Branch a1) {
		paymentCondition = paymentConditionText = a0.description;
	}
}
