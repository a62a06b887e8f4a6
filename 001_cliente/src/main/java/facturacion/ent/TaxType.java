/*
 * Serializable tax type codes; the String constructor sets nothing, so every field stays zero.
 */
package facturacion.ent;

import java.io.Serializable;

public class TaxType implements Serializable {
	public int code;
	public int exempt;
	public int id;

	public TaxType() {
	}

	public TaxType(String a0) {
	}
}
