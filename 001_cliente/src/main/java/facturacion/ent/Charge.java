/*
 * Serializable charge: a BigDecimal amount, zero by default, on an account, with type,
 * description, date, registration date and user.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Charge implements Serializable {
	public int account;
	public BigDecimal amount = BigDecimal.ZERO;
	public reutil.Fecha date;
	public String description = "";
	public int id;
	public reutil.Fecha registeredDate;
	public int type;
	public String user = "";
}
