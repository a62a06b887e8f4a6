/*
 * Declares a serializable type that has no fields or methods.
 */
package facturacion.ent;

import java.io.Serializable;

public class ProductRecord implements Serializable {

}
