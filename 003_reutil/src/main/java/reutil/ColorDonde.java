package reutil;

import java.awt.Color;
import java.util.Vector;

public final class ColorDonde {
	public int fila;
	public int columna;
	public Color color;
	
	public ColorDonde(int fila, int columna, Color color) {
		this.fila = fila;
		this.columna = columna;
		this.color = color;
	}
	
	/**
	 * Returns the first entry in list order that matches the row and either this column or -1,
	 * meaning the whole row. An earlier whole-row entry therefore hides a later exact-cell entry.
	 * Returns null if nothing matches.
	 */
	public static ColorDonde get(Vector<ColorDonde> colores, int fila, int columna) {
		for (ColorDonde cd : colores) {
			if (cd.fila == fila && cd.columna == columna)
				return cd;
			// Además de devolver el color especificado, devolveré el color de la misma fila, pero toda la fila
			else if (cd.fila == fila && cd.columna == -1)
				return cd;
		}
		return null;
	} 
	
}
