package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class AuthorizationResponse implements Serializable {
	public int amount;
	public BigDecimal authorizedAmount = BigDecimal.ZERO;
	public String message = "";
	public int requestId;
	public int responseType;
	public String reviewer = "";
	public int status;
}
