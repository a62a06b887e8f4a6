/*
 * Serializable record that carries only an id, which is zero until set.
 */
package facturacion.ent;

import java.io.Serializable;

public class DeliveryPlace2 implements Serializable {
	public int id;
}
