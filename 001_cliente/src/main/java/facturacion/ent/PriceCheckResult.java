package facturacion.ent;

import java.io.Serializable;

public class PriceCheckResult implements Serializable {
	public boolean needsApproval() {
		return false;
	}
}
