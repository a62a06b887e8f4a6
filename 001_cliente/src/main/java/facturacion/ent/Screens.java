package facturacion.ent;

import java.io.Serializable;

/** The windows that keep their own saved selection on the server, each with its key. */
public class Screens implements Serializable {
	public static final Screens PRICES_BY_QUANTITY = new Screens(2086);

	public int id;

	public Screens(int id) {
		this.id = id;
	}
}
