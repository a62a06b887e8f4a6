package facturacion.ent;

import java.io.Serializable;

public class AuthorizationRequest implements Serializable {
	public static final int AUTHORIZED = 1;
	public static final int NO_RESPONSE = 2;
	public static final int REJECTED = 3;
	public static final int STATUS_ACCEPTED = 4;
	public static final int STATUS_REJECTED = 5;
	public static final int STATUS_SHOWN = 6;
	public int amount;
	public long authorizedAmount;
	public String authorizedBy = "";
	public Invoice document;
	public int id;
	public String observation = "";
	public long requestedAmount;
	public String userId = "";

	public AuthorizationRequest() {
	}

	public AuthorizationRequest(Invoice a0, String a1, String a2) {
		if (a0 == null) return;
		id = a0.id;
	}
}
