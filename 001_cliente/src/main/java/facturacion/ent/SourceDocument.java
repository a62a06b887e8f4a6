/*
 * Serializable reference to a source document: its type, number, label and staff id.
 */
package facturacion.ent;

import java.io.Serializable;

public class SourceDocument implements Serializable {
	public int docType;
	public String label = "";
	public int number;
	public int staffId;
}
