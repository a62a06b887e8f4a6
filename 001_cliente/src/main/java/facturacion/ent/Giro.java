package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

/** A withdrawal (giro) from one of the company's bank accounts. */
public class Giro implements Serializable {
	public int account;
	public BigDecimal amount = BigDecimal.ZERO;
	public reutil.Fecha date;
	public String description = "";
	public int id;
	public reutil.Fecha registeredDate;
	public String user = "";
}
