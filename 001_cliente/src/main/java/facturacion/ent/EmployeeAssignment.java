/*
 * Serializable assignment of an employee to a cargo, area, unit and cost center.
 */
package facturacion.ent;

import java.io.Serializable;

public class EmployeeAssignment implements Serializable {
	public Area area;
	public Cargo cargo;
	public String code = "";
	public String notes = "";
	public Object reference;
	public Unidad unit;
	public CostCenter work;

	/**
	 * Needs cargo set; a cargo named X with code 7 prints as "X (7)".
	 */
	public String toString() {
		return cargo.name + " (" + code + ")";
	}
}
