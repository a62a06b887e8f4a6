package facturacion.ent;

import java.io.Serializable;

public class Cargo implements Serializable {
	public static final int NEW_ID = 1;
	public int id;
	public String name = "";

	public static boolean isSpecial(int value) {
		return false;
	}
}
