package reutil;

import java.io.Serializable;
import java.util.Vector;

/**
 * Tipo de documento con los nombres (alias) con que puede venir escrito en un archivo.
 */
public class DocumentType implements Serializable {
	public int type;
	public String[] aliases;

	public DocumentType(int type, String[] aliases) {
		this.type = type;
		this.aliases = aliases;
	}

	/**
	 * Tipo del primer DocumentType de la lista que tiene el alias, o -1 si ninguno lo tiene.
	 * El alias se compara tal cual: quien llama lo deja antes en mayúsculas y con guiones.
	 */
	public static int find(String alias, Vector<?> tipos) {
		for (Object o : tipos) {
			DocumentType dt = (DocumentType) o;
			for (String a : dt.aliases)
				if (a.equals(alias))
					return dt.type;
		}
		return -1;
	}
}
