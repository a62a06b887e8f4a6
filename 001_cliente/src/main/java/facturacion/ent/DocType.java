/*
 * Serializable document type record; texts start empty, id and status zero.
 */
package facturacion.ent;

import java.io.Serializable;

public class DocType implements Serializable {
	public String code = "";
	public String description = "";
	public int id;
	public String name = "";
	public String observation = "";
	public int status;
}
