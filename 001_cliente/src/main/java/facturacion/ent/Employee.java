/*
 * Serializable employee record with contact data, ids, and vectors of assignments, cargos, entries
 * and photos, plus filter and kind codes; hasCargo searches the cargos vector by cargo id.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Employee implements Serializable {
	/**
	 * Different constant names share values (ALL and KIND_ALL are 0; DEFAULT_FILTER, ENTITY_TYPE,
	 * FILTRO_SELECCION, KIND_EMPLOYEE and SELECT_FILTER are 1), so a code alone does not tell
	 * which set it came from.
	 */
	public static final int ALL = 0;
	public static final int DEFAULT_FILTER = 1;
	public static final int ENTITY_TYPE = 1;
	public static final int FILTRO_SELECCION = 1;
	public static final int KIND_ALL = 0;
	public static final int KIND_EMPLOYEE = 1;
	public static final int KIND_SELLER = 2;
	public static final int SELECT_FILTER = 1;
	public static final int SELLER_FILTER = 2;
	public String address = "";
	public Vector assignments = new Vector();
	public int branchId;
	public Vector cargos = new Vector();
	public int categoryId;
	public int code;
	public int comunaId;
	public String email = "";
	public int employeeId;
	public Vector entries = new Vector();
	public String fax = "";
	public String fono = "";
	public String fullName = "";
	public int id;
	public int inactive;
	public String login = "";
	public String mobile = "";
	public String name = "";
	public String notes = "";
	public String phone1 = "";
	public String phone2 = "";
	public Vector photos = new Vector();
	public String positions = "";
	public int role;
	public String rut = "";
	public int signatureId;
	public int signatureImageId;
	public String title = "";

	public boolean hasCargo(int value) {
		// Expects each element of cargos to be an EmployeeAssignment with a cargo; it returns at
		// the first matching id, and false for an empty vector.
		for (Object o : cargos)
			if (((EmployeeAssignment) o).cargo.id == value) return true;
		return false;
	}
}
