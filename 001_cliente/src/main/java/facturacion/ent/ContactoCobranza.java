/*
 * Serializable collection contact for a client, contact and employee, with mode id and text, date,
 * time, registration date as text, observations, caller and user.
 */
package facturacion.ent;

import java.io.Serializable;

public class ContactoCobranza implements Serializable {
	public reutil.Fecha fecha;
	public String fechaRegistro = "";
	public reutil.Hora hora;
	public int id;
	public int idCliente;
	public int idContacto;
	public int idEmpleado;
	public int idModo;
	public String modo = "";
	public String observaciones = "";
	public String quienContacta = "";
	public String usuario = "";
}
