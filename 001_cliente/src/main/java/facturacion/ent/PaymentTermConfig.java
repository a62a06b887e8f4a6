/*
 * Serializable class with no members, so instances hold no settings.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentTermConfig implements Serializable {

}
