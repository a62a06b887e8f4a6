/*
 * Serializable print job that names a document by type and number and the id of a printer.
 */
package facturacion.ent;

import java.io.Serializable;

public class PrintJob implements Serializable {
	public int documentNumber;
	public int documentType;
	public int printerId;
}
