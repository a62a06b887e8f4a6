/*
 * Holds one run of styled text: font family, size, bold, italic and underline flags as 0/1 ints,
 * alignment, line spacing, link and command. It converts to an AWT Font or a Swing attribute set,
 * and reads back from a JTextPane's character and paragraph attributes. procesarInterlineado turns
 * "INT" marker runs into line spacing on the runs that follow.
 */
package reutil;

import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

//txt rico
public class TextoRico implements Serializable,Cloneable {
	public String texto;
	public String tipoLetra;
	public int porteLetra;
	public int negrita;
	public int italic;
	public int subrayado;
	public int sp; // tamaño de superindice: 0=normal,
	                    // -1=subindice
	                    // +1=superindice
	public int interlineado;
	public int align;
	public String url; // url de link si lo tuviera
	public String comando;

	public TextoRico() {
		reset();
	}

	public TextoRico(String texto) {
		reset();
		this.texto = texto;
	}

	public void reset() {
		texto = "";
		tipoLetra = "";
		porteLetra = 0;
		negrita = 0;
		italic = 0;
		subrayado = 0;
		sp = 0;
		interlineado = 0;
		align = 0;
		url = "";
		comando = "";
	}

	public TextoRico(Font fuente) {
		reset();
		tipoLetra = fuente.getFamily();
		porteLetra = fuente.getSize();
		if (fuente.isBold())
			negrita = 1;
		if (fuente.isItalic())
			italic = 1;
	}

	/**
	 * The flags are read as 0/1; bold 1 and italic 1 give BOLD + ITALIC.
	 */
	public Font getFuente() {
		if (negrita + italic == 2)
			return new Font(tipoLetra,Font.BOLD + Font.ITALIC,porteLetra);
		else if (negrita == 1)
			return new Font(tipoLetra,Font.BOLD,porteLetra);
		else if (italic == 1)
			return new Font(tipoLetra,Font.ITALIC,porteLetra);
		else
			return new Font(tipoLetra,Font.PLAIN,porteLetra);
	}
	/**
	 * Only family, size, bold, italic and underline are carried over; alignment, spacing and
	 * sub/superscript are not.
	 */
	public SimpleAttributeSet getAtt() {
		SimpleAttributeSet AS = new SimpleAttributeSet();
		StyleConstants.setFontFamily(AS,tipoLetra);
		StyleConstants.setFontSize(AS,porteLetra);
		if (negrita == 1)
			StyleConstants.setBold(AS,true);
		if (italic == 1)
			StyleConstants.setItalic(AS,true);
		if (subrayado == 1)
			StyleConstants.setUnderline(AS,true);
		return AS;
	}

	/**
	 * atC supplies character attributes such as font and underline, and atP supplies paragraph
	 * alignment.
	 */
	public static TextoRico getTR(JTextPane txt,AttributeSet atC,
			AttributeSet atP) {
		TextoRico t = new TextoRico(txt.getStyledDocument().getFont(atC));
		if (esSubrayado(atC))
			t.subrayado = 1;
		t.align = getAlign(atP);
		return t;
	}

	private static boolean esSubrayado(AttributeSet at) {
		SimpleAttributeSet AS = new SimpleAttributeSet();
		StyleConstants.setUnderline(AS,true);
		if (at.containsAttributes(AS))
			return true;
		else
			return false;

	}

	/**
	 * Alignments are tested in the order centre, right, justified; anything else counts as left.
	 */
	private static int getAlign(AttributeSet at) {
		SimpleAttributeSet AS = new SimpleAttributeSet();

		StyleConstants.setAlignment(AS,StyleConstants.ALIGN_CENTER);
		if (at.containsAttributes(AS))
			return Util.CENTRO;

		AS = new SimpleAttributeSet();
		StyleConstants.setAlignment(AS,StyleConstants.ALIGN_RIGHT);
		if (at.containsAttributes(AS))
			return Util.DERECHA;

		AS = new SimpleAttributeSet();
		StyleConstants.setAlignment(AS,StyleConstants.ALIGN_JUSTIFIED);
		if (at.containsAttributes(AS))
			return Util.JUSTIFICADO;
		return Util.IZQUIERDA;
	}

	/**
	 * Removes each "INT" marker and copies its spacing onto the following runs up to the next
	 * marker. The i-- lets the outer i++ land on that marker. For [INT(5), a, b, INT(8), c] the
	 * result is a, b at 5 and c at 8.
	 */
	public static void procesarInterlineado(Vector<TextoRico> ts) {
		for (int i = 0;i < ts.size();i++) {
			TextoRico t = ts.get(i);
			if (t.comando.equals("INT")) {
				ts.remove(t);
				for (;i < ts.size();i++) {
					TextoRico t2 = ts.get(i);
					if (t2.comando.equals("INT")) {
						i--;
						break;
					}
					t2.interlineado = t.interlineado;
				}
			}
		}
	}

	/**
	 * Compares formatting only: text, sp, spacing and command are ignored, and the family is
	 * matched case-insensitively.
	 */
	public boolean igual(TextoRico tr) {
		if (tipoLetra.equalsIgnoreCase(tr.tipoLetra) && porteLetra == tr.porteLetra
				&& negrita == tr.negrita && italic == tr.italic
				&& subrayado == tr.subrayado && align == tr.align
				&& url.compareTo(tr.url) == 0)
			return true;
		else
			return false;

	}

	/**
	 * Shallow copy; it returns null if cloning fails.
	 */
	public TextoRico clon() {
		try {
			return (TextoRico) clone();
		} catch (Exception e) {
			return null;
		}
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * The text keeps its surrounding spaces, while the other string fields go through the trimming
	 * formatter.
	 */
	public void validar() throws CException {
		texto = Util.formatearSinTrim(texto);
		tipoLetra = Util.formatear(tipoLetra);
		comando = Util.formatear(comando);
		url = Util.formatear(url);
	}
}
