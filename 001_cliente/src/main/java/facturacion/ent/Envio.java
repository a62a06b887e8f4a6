/*
 * Serializable shipment record with contact details, a recipient email and a vector of responses,
 * all initialized empty.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Envio implements Serializable {
	public String emailContacto = "";
	public String emailDestinatario = "";
	public String fonoContacto = "";
	public String nombreContacto = "";
	public Vector respuestas = new Vector();
}
