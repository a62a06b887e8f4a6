/*
 * Serializable class with no fields or methods; it carries no data.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentSchedule implements Serializable {

}
