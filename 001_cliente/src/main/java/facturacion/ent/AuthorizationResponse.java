package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class AuthorizationResponse implements Serializable {
	public int amount;
	public long authorizedAmount;
	public String message = "";
	public int requestId;
	public int responseType;
	public String reviewer = "";
	public int status;
}
