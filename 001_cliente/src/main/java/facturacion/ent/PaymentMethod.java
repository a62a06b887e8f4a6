/*
 * Serializable class with no fields or methods; its instances carry no data of their own.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

}
