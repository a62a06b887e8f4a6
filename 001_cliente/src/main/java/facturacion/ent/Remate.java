/*
 * Serializable, cloneable settings record with int flags, a guarantee percentage, a date and a
 * Vector of default products.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Remate implements Serializable, Cloneable {
	public String actaTitle = "";
	public int adjudication;
	public int billing;
	public String code = "";
	public String comment = "";
	public reutil.Fecha date;
	public Vector defaultProducts = new Vector();
	public BigDecimal guaranteePercent = BigDecimal.ZERO;
	public int id;
	public int inactive;
	public int isDefault;
	public int lotting;
	public String name = "";
	public int number;
	public int settlement;
	public int speciesSelection;

	/**
	 * super.clone() is shallow, so the copy shares defaultProducts, date and guaranteePercent with
	 * the original; changing the Vector through one copy changes it for both.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
