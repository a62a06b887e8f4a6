package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class WorkOrder2 implements Serializable {
	public int annulled;
	public reutil.Fecha baseDate;
	public int categoryFlag;
	public ContactInfo clientData;
	public int clientId;
	public int costCenterId;
	public Client customer;
	public String deliveryCondition = "";
	public reutil.Fecha deliveryDate;
	public String deliveryPlace = "";
	public int deliveryType;
	public String dispatchedBy = "";
	public int firstRowTitle;
	public Vector groups = new Vector();
	public int id;
	public int immediateDelivery;
	public reutil.Fecha issueDate;
	public String notes = "";
	public int notesHighlighted;
	public int number;
	public String productState = "";
	public String productStatus = "";
	public String purchaseOrder = "";
	public String receivedBy = "";
	public String reference = "";
	public long saveToken;
	public Vector sections = new Vector();
	public int sellerId;
	public reutil.Fecha startDate;
	public reutil.Hora startTime;
	public int state;
	public static String[] stateNames;
	public String topic = "";

	public void addLine(DocumentLine a0, ItemGroup a1) {
	}

	public void addSection(QuoteGroup value) {
	}

	public void findSection(ItemGroup value) {
	}

	public ItemGroup findTable(DocumentLine value) {
		return null;
	}

	public Vector getLines() {
		return new Vector();
	}

	public boolean hasEmptyTables() {
		return false;
	}

	public void initialize(int a0, boolean a1, int a2, boolean a3) {
	}

	public void initialize(int a0, int a1, int a2, int a3) {
	}

	public void recalculate() {
	}

	public void removeLine(DocumentLine value) {
	}

	public void removeSection(QuoteGroup value) {
	}

	public void removeTable(ItemGroup value) {
	}
}
