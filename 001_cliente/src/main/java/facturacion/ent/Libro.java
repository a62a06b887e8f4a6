package facturacion.ent;

import java.io.Serializable;

public class Libro implements Serializable {
	public String authCode = "";
	public int id;
	public String period = "";
	public String rectificationCode = "";
	public int state;

	public void authCodeHelp() {
	}

	public String getAuthCodeFormat() {
		return "";
	}

	public String getDescription() {
		return "";
	}

	public static String getEstadoName(int value) {
		return "";
	}

	public String getLabel() {
		return "";
	}

	public static String getNombreEstado(int value) {
		return "";
	}

	public String getPeriod() {
		return period;
	}

	public String periodText() {
		return "";
	}

	public static String stateName(int value) {
		return "";
	}
}
