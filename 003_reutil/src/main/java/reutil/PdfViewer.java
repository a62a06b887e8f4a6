package reutil;

import java.awt.Component;

/**
 * Muestra un PDF con el visor que el sistema asocia a los PDF. La ruta llega entre comillas
 * (un solo argumento aunque tenga espacios); las comillas se quitan antes de abrirlo.
 */
public class PdfViewer {
	public PdfViewer(Component padre, boolean modal, String ruta) {
		UtilI.prenderArchivo(ruta.replace("\"", ""));
	}
}
