/*
 * Serializable bank account type whose text form is its name.
 */
package facturacion.ent;

import java.io.Serializable;

public class BankAccountTypeRecord implements Serializable {
	public int id;
	public int inactive;
	public String name = "";

	public String toString() {
		return name;
	}
}
