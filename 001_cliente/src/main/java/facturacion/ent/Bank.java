/*
 * Serializable bank with code, name, id and integer status.
 */
package facturacion.ent;

import java.io.Serializable;

public class Bank implements Serializable {
	public String code = "";
	public int id;
	public String name = "";
	public int status;
}
