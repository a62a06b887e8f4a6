package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SellerDetail implements Serializable {
	public Vector documents = new Vector();
	public String quotes = "";
	public Seller seller;

	public void prepare() {
	}
}
