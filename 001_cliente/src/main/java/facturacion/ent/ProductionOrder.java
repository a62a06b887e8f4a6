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

	public void addProduct(DocumentLine a0, Vector a1) {
	}

	public Vector getInputLines() {
		return new Vector();
	}

	public Vector getMaterialLines() {
		return new Vector();
	}

	public Vector getOutputLines() {
		return new Vector();
	}

	public Vector getProductionLines() {
		return new Vector();
	}

	public Vector getProducts() {
		return new Vector();
	}

	public Vector getRawMaterials() {
		return new Vector();
	}

	public void removeProduct(int value) {
	}

	public void removeRawMaterial(int a0, int a1) {
	}

	public void setMaterialLine(DocumentLine a0, int a1, int a2) {
	}

	public void setProductionLine(DocumentLine a0, int a1) {
	}

	public void updateProduct(DocumentLine a0, int a1) {
	}

	public void updateRawMaterial(DocumentLine a0, int a1, int a2) {
	}
}
