/*
 * Send-state codes where positive values mark progress and negative values mark failures;
 * RECHAZADO and ENVIO_RECHAZADO share -4, and RECEIVED and RECIBIDO share 5.
 */
package facturacion.ent;

import java.io.Serializable;

public class EstadoEnvio implements Serializable {
	public static final int ACEPTADO = 7;
	public static final int AUTENTICANDO = 1;
	public static final int CON_ERROR = -2;
	public static final int DOCTO_RECHAZADO = -5;
	public static final int DOC_REF_RECHAZADO = -3;
	public static final int ENVIADO = 4;
	public static final int ENVIANDO = 3;
	public static final int ENVIANDO_AL_CLIENTE = 8;
	public static final int ENVIO_RECHAZADO = -4;
	public static final int ESPERANDO_ACEPTACION = 6;
	public static final int ESPERANDO_DOC_REF = 2;
	public static final int FALLIDO = -1;
	public static final int RECEIVED = 5;
	public static final int RECHAZADO = -4;
	public static final int RECIBIDO = 5;

	/** Los estados de error (fallido, rechazado, con error) son los negativos. */
	public static boolean esError(int value) {
		// For example, esError(RECIBIDO) is false because 5 is not negative, and 0 is also false,
		// although no constant uses it.
		return value < 0;
	}
}
