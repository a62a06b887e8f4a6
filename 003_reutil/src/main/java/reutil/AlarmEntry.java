package reutil;

import java.io.Serializable;

/**
 * Aviso por tipo de documento: threshold es la cantidad desde la que se avisa; -1 es no avisar.
 */
public class AlarmEntry implements Serializable {
	public int documentType;
	public int threshold = -1;
}
