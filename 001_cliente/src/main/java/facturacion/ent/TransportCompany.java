/*
 * Serializable record of a transport company, with names that start empty rather than null.
 */
package facturacion.ent;

import java.io.Serializable;

public class TransportCompany implements Serializable {
	public int id;
	public String name = "";
	public int number;
	public String shortName = "";
}
