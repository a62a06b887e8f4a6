package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Deposit implements Serializable {
	public static String[] NOMBRES_TIPOS;
	public static int[] TIPOS;
	public BigDecimal amount = BigDecimal.ZERO;
	public reutil.Fecha date;
	public int destinationId;
	public int id;
	public Vector items = new Vector();
	public int kind;
	public String observation = "";
	public long receiptNumber;

	/** What the source accounts give, together. */
	public BigDecimal total() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : items)
			sum = sum.add(((DepositItem) o).amount);
		return sum;
	}
}
