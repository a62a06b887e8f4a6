/*
 * Serializable result with an id, an electronic type and an XML email text.
 */
package facturacion.ent;

import java.io.Serializable;

public class SaveResult2 implements Serializable {
	public int electronicType;
	public int id;
	public String xmlEmail = "";
}
