package facturacion.ent;

import java.io.Serializable;

public class Cargo implements Serializable {
	public static final int NEW_ID = 0; // the id of a cargo not yet stored (the server numbers them from 1)
	public int id;
	public String name = "";

	public String toString() {
		return name;
	}

	// The company's cargos are its own records (no fixed ones) and no window assigns a cargo apart: none is special.
	public static boolean isSpecial(int value) {
		return false;
	}
}
