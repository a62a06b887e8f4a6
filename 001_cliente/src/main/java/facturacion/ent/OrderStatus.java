package facturacion.ent;

import java.io.Serializable;

public class OrderStatus implements Serializable {
	public static String[] NAMES;
}
