package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SaleNoteRecord implements Serializable {
	public Vector documentos = new Vector();
	public int mostrarCodigos;
	public NotaVenta nota;
}
