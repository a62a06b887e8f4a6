package reutil;

/**
 * Codificación Base64. decode acepta texto partido en líneas (como el de las llaves PEM).
 */
public class Base64 {

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static String encodeBytes(byte[] datos) {
		return java.util.Base64.getEncoder().encodeToString(datos);
	}
}
