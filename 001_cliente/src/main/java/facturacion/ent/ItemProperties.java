/*
 * Serializable type with no state; its one-string constructor ignores its argument.
 */
package facturacion.ent;

import java.io.Serializable;

public class ItemProperties implements Serializable {
	public ItemProperties() {
	}

	public ItemProperties(String a0) {
	}
}
