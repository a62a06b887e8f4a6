/*
 * Serializable holder of three movement counts: sent, returned good and returned bad.
 */
package facturacion.ent;

import java.io.Serializable;

public class BotellonesMovimiento implements Serializable {
	public int returnedBad;
	public int returnedGood;
	public int sent;

	/**
	 * True when any of the three counts is non-zero, negative ones included.
	 */
	public boolean hasData() {
		return sent != 0 || returnedGood != 0 || returnedBad != 0;
	}
}
