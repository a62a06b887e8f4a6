package facturacion.ent;

import java.io.Serializable;

public class Libro implements Serializable {
	public String authCode = "";
	public int id;
	public String period = "";
	public String rectificationCode = "";
	public int state;

	// The SII's authorization code has no form the program knows: the input asks for it with no format hint.
	public String getAuthCodeFormat() {
		return "";
	}

	/** Its period as a word for a file name ("1-3-2024_31-3-2024"). */
	public String getLabel() {
		return period.replace(" - ", "_").replace(' ', '_');
	}

	public String getPeriod() {
		return period;
	}

	public String toString() {
		return period;
	}

	/** The state's name (the server's Libro.Estado: 1 open, 2 declared, 3 closed, 5 to be rectified). */
	public static String stateName(int value) {
		String[] names = {"", "Abierto", "Declarado", "Cerrado", "", "Por rectificar"};
		return value >= 0 && value < names.length ? names[value] : "";
	}
}
