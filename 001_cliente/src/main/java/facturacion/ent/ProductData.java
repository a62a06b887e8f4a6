package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ProductData implements Serializable {
	public String classifications = "";
	public Vector clientCodes = new Vector();
	public String image = "";
	public String priceLists = "";
	public Product2 product;
	public String suppliers = "";
	public Vector warehouses = new Vector();
}
