package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class ReceptionGuide implements Serializable {
	public int clientId;
	public reutil.Fecha date;
	public int documentType;
	public reutil.Fecha issueDate;
	public Vector lines = new Vector();
	public String notes = "";
	public int number;
	public int reprocess;
	public int roomId;
	public int staffClothing;
	public BigDecimal totalKilos = BigDecimal.ZERO;
	public int type;
	public int voided;
	public int worked;

	public void addDetail(GuideLine value) {
		lines.add(value);
	}

	public boolean containsProduct(int value) {
		return false;
	}

	public GuideLine getDetail(int value) {
		return (GuideLine) lines.get(value);
	}

	public Vector getDetails() {
		return lines;
	}

	public Vector getItems() {
		return lines;
	}

	public Vector getLines() {
		return lines;
	}

	public void removeDetail(int value) {
		lines.remove(value);
	}
}
