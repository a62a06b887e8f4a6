/*
 * Serializable record with a Vector of detalles, ids for the employee, work order and cuadre, a
 * long monto, and text fields that start empty.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Rendicion implements Serializable {
	public String description = "";
	public Vector detalles = new Vector();
	public int estadoCuadre;
	public reutil.Fecha fecha;
	public String folio = "";
	public int id;
	public int idCuadre;
	public int idEmpleado;
	public int idOrdenTrabajo;
	public long monto;
	public String name = "";
	public String number = "";
	public String observaciones = "";
}
