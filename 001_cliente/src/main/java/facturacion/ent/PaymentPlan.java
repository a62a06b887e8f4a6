/*
 * Serializable class with no members, so an instance holds no state at all.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentPlan implements Serializable {

}
