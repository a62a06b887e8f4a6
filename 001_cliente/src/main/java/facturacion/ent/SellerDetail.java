package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SellerDetail implements Serializable {
	public reutil.Informe documents;
	public reutil.Informe quotes;
	public Seller seller;

	public void prepare() {
	}
}
