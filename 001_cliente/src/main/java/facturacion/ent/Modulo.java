package facturacion.ent;

import java.io.Serializable;

public class Modulo implements Serializable {
	public static Object BOLETA_ELECTRONICA;
}
