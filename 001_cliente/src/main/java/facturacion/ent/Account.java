/*
 * Serializable account record with its ids, number, date, name, description and integer status.
 */
package facturacion.ent;

import java.io.Serializable;

public class Account implements Serializable {
	public int accountId;
	public int correlative;
	public reutil.Fecha date;
	public String description = "";
	public int id;
	public String name = "";
	public int number;
	public int status;
}
