package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Deposit implements Serializable {
	// The deposit kinds that have their own window (ListadoDepositos opens DepositDialog2 for 1, DialogoDeposito for 2).
	public static final String[] NOMBRES_TIPOS = {"Depósito en Efectivo", "Depósito de Cheques"};
	public static final int[] TIPOS = {1, 2};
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
