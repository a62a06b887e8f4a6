/*
 * Serializable order holding customer, dispatch and dates, plus a Vector of DocumentLine entries.
 * addLine appends to that Vector, and getLines and getDetailLines both hand back that same Vector.
 * Static helpers map a state or dispatch-type code to its name and give an empty string for codes
 * out of range. copy clones the whole object graph through serialization.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Order implements Serializable {
	// The states (OrderStatus.NAMES) and the dispatch types (DISPATCH_TYPES), each its position in the list the windows choose from.
	public static final int INITIAL_STATUS = 0;
	public static final int LOCAL_DISPATCH = 1;
	public static final int PENDING = 0;
	public static final int STATUS_CLOSED = 1;
	public static final int TYPE_PICKUP = 0;
	public static final String[] DISPATCH_TYPES = {"Despacho a Mesón", "Despacho en Santiago", "Despacho Fuera de Santiago"};
	public String address = "";
	public int annulled;
	public TransportCompany carrier;
	public int clientId;
	public reutil.Fecha closingDate;
	public reutil.Hora closingTime;
	public int currency;
	public Client customer;
	public reutil.Fecha date;
	public String destination = "";
	public String dispatchTo = "";
	public int dispatchType;
	public int documentId;
	public reutil.Fecha emissionDate;
	public reutil.Hora emissionTime;
	public reutil.Fecha endDate;
	public reutil.Hora endTime;
	public int id;
	public Object info;
	public Vector lines = new Vector();
	public int mode;
	public String notes = "";
	public int number;
	public String observation = "";
	public String observations = "";
	public String paymentTerms = "";
	public String purchaseOrder = "";
	public String reference = "";
	public reutil.Fecha registerDate;
	public String registerTime = "";
	public String registeredAt = "";
	public reutil.Hora registrationTime;
	public int state;
	public int status;
	public int taxIncluded;
	public String ticket = "";
	public reutil.Hora time;
	public Totals totals = new Totals();
	public TransportCompany transport = new TransportCompany();
	public String user = "";
	public String userName = "";

	public void addLine(DocumentLine value) {
		lines.add(value);
	}

	/**
	 * The serialization round trip gives an independent copy of lines, totals, customer and the
	 * rest. Any failure, such as a non-serializable value in info, becomes a RuntimeException.
	 */
	public Order copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (Order) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same Vector as getLines, not a copy, so changes reach the order.
	 */
	public Vector getDetailLines() {
		return lines;
	}

	/**
	 * For example, 1 gives "Despacho en Santiago", while -1 or 3 give an empty string instead of
	 * throwing.
	 */
	public static String getDispatchTypeName(int value) {
		return value >= 0 && value < DISPATCH_TYPES.length ? DISPATCH_TYPES[value] : "";
	}

	public Vector getLines() {
		return lines;
	}

	public static String getStateName(int value) {
		return value >= 0 && value < OrderStatus.NAMES.length ? OrderStatus.NAMES[value] : "";
	}

	/**
	 * Builds a fresh Vector with one reutil.Estado per state, made from its index and its name.
	 */
	public static Vector getStates() {
		Vector v = new Vector();
		for (int i = 0; i < OrderStatus.NAMES.length; i++) v.add(new reutil.Estado(i, OrderStatus.NAMES[i]));
		return v;
	}

	public boolean hasExemptLines() {
		for (int i = 0; i < lines.size(); i++)
			if (((DocumentLine) lines.get(i)).isExemptLine()) return true;
		return false;
	}

	/**
	 * Unlike hasExemptLines, only lines whose lineType Product2.isItem accepts count here, so a
	 * non-exempt line of another type doesn't make the order taxed.
	 */
	public boolean hasTaxedLines() {
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			if (Product2.isItem(line.lineType) && !line.isExemptLine()) return true;
		}
		return false;
	}

	/**
	 * Adds each line's stored total; with no lines the result is zero, and every line's total must
	 * be non-null.
	 */
	public BigDecimal subtotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) sum = sum.add(((DocumentLine) lines.get(i)).total);
		return sum;
	}
}
