/*
 * Holds one printed line as a sequence of TextoRico pieces and derives its layout from them. The
 * line height is the largest font spacing among the pieces, widened by the largest interlineado
 * percentage. The width is the sum of the piece widths, and the alignment is read from the first
 * piece. A line whose only piece has sp set to 1 takes no vertical space.
 */
package reutil;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.Vector;

public class LineaTexto implements Serializable, Cloneable {
	public Vector<TextoRico> textos;

	public LineaTexto() {
		reset();
	}
	public void reset() {
		textos = new Vector<TextoRico>();
	}
	public void agregar(TextoRico texto) {
		textos.add(texto);
	}
	public int getInterlineado() {
	    int interlineado = 0;
		for (int i = 0 ; i < textos.size() ; i++) {
			TextoRico t = textos.get(i);
			if (t.interlineado > interlineado) {
				interlineado = t.interlineado;
			}
		}
		return interlineado;
	}
	public void setAlign(int align) {
		for (TextoRico t : textos) {
			t.align = align;
		}
	}
	public int getSpacing() {
        return getSpacing(null);
	}
	public int getSpacing(GraficoTexto g) {
		if (esSP()) return 0;
		int resp = 0;
	    int interlineado = getInterlineado();
		for (TextoRico t : textos) {
			int spacing = UtilI.getSpacing(g, t.getFuente());
		    if (interlineado > 0) {
		        // Percentage increase with integer division: spacing 20 and interlineado 50 give
		        // 20*150/100 = 30.
		        spacing = (spacing * (100+interlineado) / 100);
		    }
			if (spacing > resp) {
				resp = spacing;
			}
		}
		return resp;
	}

	public int getAncho(Graphics g) {
		int ancho = 0;
		for (TextoRico t : textos) {
			ancho += UtilI.textWidth(t.texto, g, t.getFuente());
		}
		return ancho;
	}
	public int getAncho(GraficoTexto g) {
		int ancho = 0;
		for (TextoRico t : textos) {
			ancho += UtilI.textWidth(t.texto, t.getFuente());
		}
		return ancho;
	}
	public boolean esSP() {
		return (textos.size() == 1 && textos.get(0).sp == 1);
	}
	
	public int getAlign() {
		// An empty line counts as left-aligned.
		if (textos.size() == 0) return Util.IZQUIERDA;
		return textos.get(0).align;
	}
	@Override
	public String toString() {
		String s = "Linea de " + textos.size() + ", y align=" + getAlign() +  ":";
		for (TextoRico t : textos) {
			s += t.texto;
		}
		return s;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the field reference, so the clone shares the same textos vector with
		// this line.
		return super.clone();
	}
}
