package facturacion.ent;

import java.io.Serializable;

public class DetalleSolicitud implements Serializable {
	public DetalleSolicitud() {
	}

	public DetalleSolicitud(DocumentLine a0) {
	}
}
