/*
 * Serializable class with no fields or methods, so it carries no data.
 */
package facturacion.ent;

import java.io.Serializable;

public class PriceCheck implements Serializable {
}
