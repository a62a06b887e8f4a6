package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountBalance implements Serializable {
	public int accountId;
	public long balance;
	public reutil.Fecha date;
	public int id;
	public BigDecimal initialBalance = BigDecimal.ZERO;
}
