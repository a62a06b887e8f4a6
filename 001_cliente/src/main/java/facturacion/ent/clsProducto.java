package facturacion.ent;

import java.io.Serializable;

public class clsProducto implements Serializable {
	public int id;
}
