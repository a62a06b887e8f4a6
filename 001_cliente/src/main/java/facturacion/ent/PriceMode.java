/*
 * Int constants PRICES_NET 0, PRICES_GROSS 1 and PRICES_AS_IS 2, with no instance state.
 */
package facturacion.ent;

import java.io.Serializable;

public class PriceMode implements Serializable {
	public static final int PRICES_AS_IS = 2;
	public static final int PRICES_GROSS = 1;
	public static final int PRICES_NET = 0;
}
