/*
 * Serializable holder of two string fields, cantidadCuotas and diasEntreCuotas, each empty until
 * set.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentConditionDetail implements Serializable {
	public String cantidadCuotas = "";
	public String diasEntreCuotas = "";
}
