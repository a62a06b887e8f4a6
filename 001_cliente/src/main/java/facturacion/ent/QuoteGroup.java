package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class QuoteGroup implements Serializable {
	public Vector itemGroups = new Vector();
	public Vector lists = new Vector();
	public int ownSubtotal;
	public int showSubtotal;
	public BigDecimal subtotal = BigDecimal.ZERO;
	public Vector tables = new Vector();
	public String title = "";

	public static Vector allLines(Vector value) {
		return new Vector();
	}
}
