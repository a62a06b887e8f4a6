/*
 * Serializable pair of a chosen customer Category and Subcategory; either may be null.
 */
package facturacion.ent;

import java.io.Serializable;

public class CustomerSelection implements Serializable {
	public Category category;
	public Subcategory subcategory;
}
