/*
 * Serializable classification with name, status, an int categoriesAreBrands flag and a
 * classificationId besides its id.
 */
package facturacion.ent;

import java.io.Serializable;

public class Classification implements Serializable {
	public int categoriesAreBrands;
	public int classificationId;
	public int id;
	public String name = "";
	public int status;
}
