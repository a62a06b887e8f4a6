/*
 * Serializable receiver record with name, RUT, address, commune, two emails and numeric ids; its
 * strings start empty, not null.
 */
package facturacion.ent;

import java.io.Serializable;

public class ReceiverInfo implements Serializable {
	public String address = "";
	public int businessLine;
	public int clientCode;
	public String commune = "";
	public String dteEmail = "";
	public String email = "";
	public int id;
	public String name = "";
	public String rut = "";
	public int taxId;
}
