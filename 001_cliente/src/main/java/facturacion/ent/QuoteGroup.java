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

	/**
	 * The section window (DetalleSeccionDialog) writes its "subtotal propio" in ownSubtotal; QuotePrinter3 draws a section's subtotal from
	 * showSubtotal and subtotal: the sum of its lines' totals, the Monto it draws for each.
	 */
	public void forPrinting() {
		showSubtotal = ownSubtotal;
		subtotal = BigDecimal.ZERO;
		for (Object o : allLines(new Vector(java.util.List.of(this)))) subtotal = subtotal.add(((DocumentLine) o).total);
	}

	public static Vector allLines(Vector value) {
		Vector out = new Vector();
		for (Object s : value)
			for (Object t : ((QuoteGroup) s).tables) out.addAll(((ItemGroup) t).lines);
		return out;
	}
}
