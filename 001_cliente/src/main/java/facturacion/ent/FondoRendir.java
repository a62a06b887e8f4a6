/*
 * Serializable fund to be accounted for: an account id and an amount.
 */
package facturacion.ent;

import java.io.Serializable;

public class FondoRendir implements Serializable {
	public int cuentaId;
	public long monto;
}
