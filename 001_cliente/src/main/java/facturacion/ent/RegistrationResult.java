/*
 * Serializable result holding two ints, a period and a status.
 */
package facturacion.ent;

import java.io.Serializable;

public class RegistrationResult implements Serializable {
	public int period;
	public int status;
}
