/*
 * Serializable code and name pair, both starting as empty strings.
 */
package facturacion.ent;

import java.io.Serializable;

public class AccountType implements Serializable {
	public String code = "";
	public String name = "";

	public AccountType() {
	}

	public AccountType(String a0, String a1) {
	}
}
