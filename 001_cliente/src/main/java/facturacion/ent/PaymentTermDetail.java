/*
 * Serializable class with no fields or methods; an instance carries nothing.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentTermDetail implements Serializable {

}
