/*
 * Work order whose lines live in a two-level tree: sections (QuoteGroup) hold tables (ItemGroup),
 * and tables hold DocumentLines. initialize must build the sections before lines are added, and it
 * gives each of its two sections one table. The find methods walk the tree to locate a line's
 * table or a table's section, and the remove methods use them. getLines and hasEmptyTables start
 * from the second section, so recalculate, which works only through getLines, leaves the first
 * section's lines untouched.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class WorkOrder2 implements Serializable {
	public int annulled;
	public reutil.Fecha baseDate;
	public int categoryFlag;
	public Supplier2 clientData = new Supplier2();
	public int clientId;
	public int costCenterId;
	public Supplier2 customer = clientData;	// the client's data as the order shows it: one record
	public String deliveryCondition = "";
	public reutil.Fecha deliveryDate;
	public String deliveryPlace = "";
	public int deliveryType;
	public String dispatchedBy = "";
	public reutil.Fecha dueDate;
	public int firstRowTitle;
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
	public int revisionType;
	public int sellerId;
	public reutil.Fecha startDate;
	public reutil.Hora startTime;
	public int state;
	/**
	 * This is the same array object as WorkOrder4.STATUS_NAMES, so a change to an element of one
	 * shows in the other.
	 */
	public static String[] stateNames = WorkOrder4.STATUS_NAMES;
	public String topic = "";

	/**
	 * Adds a0 to table a1 directly, without checking that a1 belongs to this order.
	 */
	public void addLine(DocumentLine a0, ItemGroup a1) {
		a1.lines.add(a0);
	}

	public void addSection(QuoteGroup value) {
		sections.add(value);
	}

	/**
	 * Returns the first section whose tables contain value, or null when no section has it.
	 */
	public QuoteGroup findSection(ItemGroup value) {
		for (Object s : sections)
			if (((QuoteGroup) s).tables.contains(value)) return (QuoteGroup) s;
		return null;
	}

	/**
	 * Searches sections, then each section's tables, and returns the first table holding the line,
	 * or null.
	 */
	public ItemGroup findTable(DocumentLine value) {
		for (Object s : sections)
			for (Object t : ((QuoteGroup) s).tables)
				if (((ItemGroup) t).lines.contains(value)) return (ItemGroup) t;
		return null;
	}

	public Vector getLines() {
		Vector out = new Vector();
		// Starts at index 1, so the first section's lines are not returned; each section is
		// wrapped in a one-element Vector because QuoteGroup.allLines takes a list of sections.
		for (int i = 1; i < sections.size(); i++)
			out.addAll(QuoteGroup.allLines(new Vector(java.util.Collections.singleton(sections.get(i)))));
		return out;
	}

	public boolean hasEmptyTables() {
		// Also skips the first section, and returns true at the first table with no lines.
		for (int i = 1; i < sections.size(); i++)
			for (Object t : ((QuoteGroup) sections.get(i)).tables)
				if (((ItemGroup) t).lines.isEmpty()) return true;
		return false;
	}

	/**
	 * Clears existing sections first, so any earlier lines are dropped; a0 to a3 set each new
	 * table's format, showCode, mode and showNumber.
	 */
	public void initialize(int a0, int a1, int a2, int a3) {
		sections.clear();
		for (int i = 0; i < 2; i++) {
			ItemGroup table = new ItemGroup();
			table.format = a0;
			table.showCode = a1;
			table.mode = a2;
			table.showNumber = a3;
			QuoteGroup section = new QuoteGroup();
			section.tables.add(table);
			sections.add(section);
		}
	}

	/** Each item line's total from its quantity, price and discount (the order keeps no totals of its own). */
	public void recalculate() {
		// Lines whose type is not an item keep the total they already have.
		for (Object o : getLines())
			if (Product2.isItem(((DocumentLine) o).lineType)) ((DocumentLine) o).total = ((DocumentLine) o).computeTotal();
	}

	public void removeLine(DocumentLine value) {
		// A line found in no table leaves the order unchanged.
		ItemGroup table = findTable(value);
		if (table != null) table.lines.remove(value);
	}

	public void removeSection(QuoteGroup value) {
		sections.remove(value);
	}

	public void removeTable(ItemGroup value) {
		// A table found in no section leaves the order unchanged.
		QuoteGroup section = findSection(value);
		if (section != null) section.tables.remove(value);
	}
}
