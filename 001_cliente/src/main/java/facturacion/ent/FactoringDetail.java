/*
 * Serializable line of an invoice assigned in a factoring operation, with its due date.
 */
package facturacion.ent;

import java.io.Serializable;

public class FactoringDetail implements Serializable {
	public int devuelta;
	public int facturaId;
	public long montoCesion;
	public int pagadaCliente;
	public reutil.Fecha vencimiento;
}
