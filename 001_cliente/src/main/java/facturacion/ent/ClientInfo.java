/*
 * Serializable client wrapper with two int flags, nameRequired and typeRequired.
 */
package facturacion.ent;

import java.io.Serializable;

public class ClientInfo implements Serializable {
	public Client client;
	public int nameRequired;
	public int typeRequired;
}
