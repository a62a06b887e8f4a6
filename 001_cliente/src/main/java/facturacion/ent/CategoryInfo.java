/*
 * Adds nothing to Category2; it only gives the same fields another type.
 */
package facturacion.ent;

import java.io.Serializable;

public class CategoryInfo extends Category2 implements Serializable {

}
