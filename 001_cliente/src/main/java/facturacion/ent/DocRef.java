package facturacion.ent;

import java.io.Serializable;

public class DocRef implements Serializable {
	public long number;
	public int supplierId;
	public int type;

	public DocRef() {
	}

	public DocRef(long a0, int a1) {
		number = a0;
		type = a1;
	}
}
