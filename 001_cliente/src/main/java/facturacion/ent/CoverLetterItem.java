/*
 * Serializable wrapper that holds one cover-letter paragraph as a reutil.TextoRico.
 */
package facturacion.ent;

import java.io.Serializable;

public class CoverLetterItem implements Serializable {
	public reutil.TextoRico paragraph;
}
