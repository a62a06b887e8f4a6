/*
 * Serializable bundle of a client, a ContactoCobranza entry and two raw Vectors, agendados and
 * disponibles.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ClienteGestiones implements Serializable {
	public Vector agendados = new Vector();
	public Client cliente;
	public Vector disponibles = new Vector();
	public ContactoCobranza gestion;
}
