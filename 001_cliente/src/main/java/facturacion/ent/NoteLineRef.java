/*
 * Serializable reference to one line by document type, number and line number.
 */
package facturacion.ent;

import java.io.Serializable;

public class NoteLineRef implements Serializable {
	public int docType;
	public int lineNumber;
	public int number;
}
