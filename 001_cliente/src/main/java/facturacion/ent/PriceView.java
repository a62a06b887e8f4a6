/*
 * Int constants WITHOUT_VAT 0, WITH_VAT 1 and AS_IS 2, with no instance state.
 */
package facturacion.ent;

import java.io.Serializable;

public class PriceView implements Serializable {
	public static final int AS_IS = 2;
	public static final int WITHOUT_VAT = 0;
	public static final int WITH_VAT = 1;
}
