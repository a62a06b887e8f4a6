/*
 * Serializable stock-count line for one product in one warehouse. Partial counts are appended
 * through addSubQuantity, which keeps quantity equal to their sum; stock, new stock and unit cost
 * are held alongside it.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class DetalleToma implements Serializable {
	public Vector entries = new Vector();
	public BigDecimal newStock = BigDecimal.ZERO;
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public BigDecimal stock = BigDecimal.ZERO;
	public Vector subConteos = new Vector();
	public Vector subQuantities = new Vector();
	public BigDecimal unitCost = BigDecimal.ZERO;
	public int warehouseId;

	/** One more partial count; the line's quantity is their sum. */
	public void addSubQuantity(BigDecimal value) {
		SubQuantity sq = new SubQuantity();
		sq.quantity = value;
		subQuantities.add(sq);
		// The sum is taken over the whole list again rather than added on, so partial counts of 5
		// and then 3 leave quantity at 8.
		quantity = sumSubQuantities();
	}

	/**
	 * Makes a deep copy by writing the object out with Java serialization and reading it back;
	 * every reachable value, Vector elements included, must be Serializable, and any failure is
	 * rethrown as a RuntimeException.
	 */
	public DetalleToma copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (DetalleToma) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public BigDecimal sumSubQuantities() {
		// An empty list gives zero; every element must be a SubQuantity with a non-null quantity.
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : subQuantities)
			sum = sum.add(((SubQuantity) o).quantity);
		return sum;
	}
}
