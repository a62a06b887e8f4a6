/*
 * Serializable reference to a document by its type, number and date, with client and provider ids.
 */
package facturacion.ent;

import java.io.Serializable;

public class RelatedDocument implements Serializable {
	public int clientId;
	public reutil.Fecha date;
	public int number;
	public int providerId;
	public int type;
}
