package facturacion.ent;

import java.io.Serializable;

public class Libro implements Serializable {
	public String authCode = "";
	public int id;
	public String period = "";
	public String rectificationCode = "";
	public int state;

	public String getAuthCodeFormat() {
		return "";
	}

	public String getLabel() {
		return "";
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
