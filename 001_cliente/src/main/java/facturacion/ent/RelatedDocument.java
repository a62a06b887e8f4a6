package facturacion.ent;

import java.io.Serializable;

public class RelatedDocument implements Serializable {
	public reutil.Fecha date;
	public int number;
	public int type;
}
