package facturacion.ent;

import java.io.Serializable;

public class Screens implements Serializable {
	public static Object PRICES_BY_QUANTITY;
}
