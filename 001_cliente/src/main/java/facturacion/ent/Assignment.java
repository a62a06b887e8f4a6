package facturacion.ent;

import java.io.Serializable;

public class Assignment implements Serializable {
	public Object position;
}
