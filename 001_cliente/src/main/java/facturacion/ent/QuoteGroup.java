package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class QuoteGroup implements Serializable {
	public int ownSubtotal;
	public int showSubtotal;
	public BigDecimal subtotal = BigDecimal.ZERO;
	public Vector tables = new Vector();
	public String title = "";

	public static Vector allLines(Vector value) {
		Vector out = new Vector();
		for (Object s : value)
			for (Object t : ((QuoteGroup) s).tables) out.addAll(((ItemGroup) t).lines);
		return out;
	}
}
