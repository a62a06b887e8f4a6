/*
 * Serializable observation text with its date, type id and employee id.
 */
package facturacion.ent;

import java.io.Serializable;

public class Observation implements Serializable {
	public reutil.Fecha date;
	public int employeeId;
	public int id;
	public String text = "";
	public int typeId;
}
