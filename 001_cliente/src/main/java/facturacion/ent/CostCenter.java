/*
 * Serializable cost center record of ids, texts and int flags; toString gives only its name, an
 * empty string until set, so anything that renders it through toString shows that name.
 */
package facturacion.ent;

import java.io.Serializable;

public class CostCenter implements Serializable {
	public String address = "";
	public int centerId;
	public int clientId;
	public String code = "";
	public int communeId;
	public String description = "";
	public int id;
	public int inactive;
	public int isWork;
	public int managementId;
	public String name = "";
	public String notes = "";
	public String product = "";
	public int projectFlag;
	public int sellerId;
	public int showInDocument;
	public int usesBudget;

	public String toString() {
		return name;
	}
}
