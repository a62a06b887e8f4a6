package facturacion.ent;

import java.io.Serializable;

public class LineTypes implements Serializable {
	public static boolean hasOrigins(int value) {
		return false;
	}
}
