package reutil;

import java.io.Serializable;

/**
 * Avance de una verificación: cuántos documentos van procesados y si ya terminó.
 */
public class VerificationProgress implements Serializable {
	public int processed;
	public boolean complete;
}
