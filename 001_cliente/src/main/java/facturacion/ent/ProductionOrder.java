package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ProductionOrder implements Serializable {
	public static final int FINALIZADA = 1;
	public static final int TYPE_WITHOUT_REAL_QUANTITY = 2;
	public static final int[] STATUS_CODES = {0, FINALIZADA};
	public static final String[] STATUS_NAMES = {"Pendiente", "Finalizada"};
	public int annulled;
	public reutil.Fecha emissionDate;
	public reutil.Fecha issueDate;
	public Vector lines = new Vector();
	public int manager;
	public int materialsWarehouseId;
	public String notes = "";
	public int number;
	public int operatorId;
	public int plantWarehouseId;
	public long processingDate;
	public int productionWarehouse;
	public int productionWarehouseId;
	public int productsWarehouseId;
	public int rawWarehouse;
	public int rawWarehouseId;
	public int status;
	public Totals totals = new Totals();
	public int type;
	public int workWarehouse;
	public int workWarehouseId;

	/** A product to make (its lines are the products) with its raw materials (a0.components), from its bill of materials (BomComponent). */
	public void addProduct(DocumentLine a0, Vector a1) {
		a0.components = new Vector();
		for (Object o : a1) {
			BomComponent c = (BomComponent) o;
			DocumentLine m = new DocumentLine();
			m.productId = c.productId;
			m.code = c.code;
			m.description = c.description;
			m.quantity = c.quantity;
			m.unitCost = c.unitCost;
			m.total = c.quantity.multiply(c.unitCost).setScale(0, java.math.RoundingMode.HALF_UP);
			a0.components.add(m);
		}
		lines.add(a0);
		renumber();
	}

	public Vector getProducts() {
		return lines;
	}

	/** The raw materials of every product, in product and then material order. */
	public Vector getRawMaterials() {
		Vector v = new Vector();
		for (Object o : lines) v.addAll(((DocumentLine) o).components);
		return v;
	}

	public void removeProduct(int value) {
		lines.remove(value);
		renumber();
	}

	/** Removes the raw material numbered a1 of the product numbered a0 (both from 1). */
	public void removeRawMaterial(int a0, int a1) {
		((DocumentLine) lines.get(a0 - 1)).components.remove(a1 - 1);
		renumber();
	}

	public void updateProduct(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		renumber();
	}

	/** Puts a0 as the raw material numbered a2 of the product numbered a1 (both from 1). */
	public void updateRawMaterial(DocumentLine a0, int a1, int a2) {
		((DocumentLine) lines.get(a1 - 1)).components.set(a2 - 1, a0);
		renumber();
	}

	/** Each product's number (lineNumber, and productIndex from 0) and each raw material's, under its product (subLineNumber, materialIndex). */
	private void renumber() {
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine p = (DocumentLine) lines.get(i);
			p.lineNumber = i + 1;
			for (int j = 0; j < p.components.size(); j++) {
				DocumentLine m = (DocumentLine) p.components.get(j);
				m.lineNumber = i + 1;
				m.productIndex = i;
				m.subLineNumber = j + 1;
				m.materialIndex = j;
			}
		}
	}
}
