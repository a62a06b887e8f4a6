/*
 * Serializable surcharge concept: id, name, description and an int status.
 */
package facturacion.ent;

import java.io.Serializable;

public class SurchargeConcept implements Serializable {
	public String description = "";
	public int id;
	public String name = "";
	public int status;
}
