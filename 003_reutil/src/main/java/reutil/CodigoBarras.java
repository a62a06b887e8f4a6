/*
 * Barcode holding a type constant, the code text and optional description and extra text. Each
 * constructor sets the type explicitly.
 */
package reutil;

/** Un código de barras. */
public class CodigoBarras {
	public static int EAN_13 = 1;
	public static int EAN_8 = 2;
	public static int CODE_128 = 3;
	public static int CODE_39 = 4;

	public int tipo = EAN_13;
	public String codigo;
	public String descripcion = "";
	public String textoExtra = "";

	public CodigoBarras(int tipo, String codigo) {
		this.codigo = codigo;
		this.tipo = tipo;
	}

	public CodigoBarras(int tipo, String codigo, String descripcion) {
		this.tipo = tipo;
		this.codigo = codigo;
		this.descripcion = descripcion;
	}

	public CodigoBarras(int tipo, String codigo, String descripcion, String textoExtra) {
		this.tipo = tipo;
		this.codigo = codigo;
		this.descripcion = descripcion;
		this.textoExtra = textoExtra;
	}

	/**
	 * EAN-8 and EAN-13 require text that passes Validador.esLong with a length of exactly 8 or 13
	 * characters. Code 39 and Code 128 are checked by Util, and any other type number is accepted.
	 */
	public static boolean esCodigoValido(String codigo, int codificacion) {
		if (codificacion == CodigoBarras.EAN_8) {
			if (Validador.esLong(codigo, 0L))
				return codigo.length() == 8;
			return false;
		} else if (codificacion == CodigoBarras.EAN_13) {
			if (Validador.esLong(codigo, 0L))
				return codigo.length() == 13;
			return false;
		} else if (codificacion == CodigoBarras.CODE_39) {
			return Util.esCode39(codigo);
		} else if (codificacion == CodigoBarras.CODE_128) {
			return Util.esCode128(codigo);
		}
		return true;
	}
}
