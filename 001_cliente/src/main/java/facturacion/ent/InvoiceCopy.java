/*
 * Serializable holder pairing a digit count with a print layout.
 */
package facturacion.ent;

import java.io.Serializable;

public class InvoiceCopy implements Serializable {
	public int digits;
	public PrintLayout layout;
}
