package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SellerDetail implements Serializable {
	public reutil.Informe documents;
	public reutil.Informe quotes;
	public Seller seller;

	// The server gives the detail ready to show (type names, dates, titles: DataAccess_.getSellerDetail): nothing is left to prepare.
	public void prepare() {
	}
}
