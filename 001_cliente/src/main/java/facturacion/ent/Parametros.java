package facturacion.ent;

import java.io.Serializable;

public class Parametros implements Serializable {
	public static int tipoDocumento;
}
