/*
 * Bundles a Product2 with its classifications, client codes, price lists, suppliers, image and
 * warehouses as one serializable object.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ProductData implements Serializable {
	public reutil.Informe classifications;
	public reutil.Informe clientCodes;
	public reutil.Archivo image;
	public reutil.Informe priceLists;
	public Product2 product;
	public reutil.Informe suppliers;
	public Vector warehouses = new Vector();
}
