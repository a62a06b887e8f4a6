package facturacion.ent;

import java.io.Serializable;

public class EstadoEnvio implements Serializable {
	public static final int ACEPTADO = 1;
	public static final int AUTENTICANDO = 2;
	public static final int CON_ERROR = 3;
	public static final int DOCTO_RECHAZADO = 4;
	public static final int DOC_REF_RECHAZADO = 5;
	public static final int ENVIADO = 6;
	public static final int ENVIANDO = 7;
	public static final int ENVIANDO_AL_CLIENTE = 8;
	public static final int ENVIO_RECHAZADO = 9;
	public static final int ESPERANDO_ACEPTACION = 10;
	public static final int ESPERANDO_DOC_REF = 11;
	public static final int FALLIDO = 12;
	public static final int RECEIVED = 13;
	public static final int RECHAZADO = 14;
	public static final int RECIBIDO = 15;

	public static boolean esError(int value) {
		return false;
	}
}
