/*
 * Serializable contact entry for a client and seller: name, department, attention, phone, email,
 * notes, a date with its mode and a next date with its mode.
 */
package facturacion.ent;

import java.io.Serializable;

public class Contacto implements Serializable {
	public String atencion = "";
	public int clienteId;
	public String departamento = "";
	public String email = "";
	public reutil.Fecha fecha;
	public reutil.Fecha fechaProx;
	public String fono = "";
	public int id;
	public int modoId;
	public int modoProxId;
	public String nombre = "";
	public String observaciones = "";
	public int sellerId;
}
