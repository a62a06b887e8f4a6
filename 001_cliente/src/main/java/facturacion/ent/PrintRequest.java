/*
 * Serializable print request: document type and number, folio, format code and id, assignee
 * fields, copy mode, and flags for codes and details, all zero, false or empty until set.
 */
package facturacion.ent;

import java.io.Serializable;

public class PrintRequest implements Serializable {
	public boolean asignado;
	public int asignadoId;
	public String assignee = "";
	public int assigneeId;
	public int copyMode;
	public int docType;
	public int documentNumber;
	public int documentType;
	public int folio;
	public String formatCode = "";
	public int formatId;
	public int headOffice;
	public int number;
	public int showCodes;
	public int tipo;
	public int typeId;
	public int withDetails;
}
