package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ConfigImpresion implements Serializable {
	public int alto;
	public int amountInWordsGuide;
	public int amountInWordsInvoice;
	public int ancho;
	public int anchoCodigo;
	public int apaisado;
	public int bordeTabla;
	public int bottomImageMaxHeight;
	public int centrado;
	public int codeWidth;
	public int compactLines;
	public int cornerColor;
	public int descripcionCompleta;
	public int detailFontSize;
	public int detailLineSpacing;
	public String fixedObservation = "";
	public String fuente = "";
	public int labelFontSize;
	public int labelLineSpacing;
	public Vector labels = new Vector();
	public int largerReceipt;
	public int layout;
	public String lineasTabla = "";
	public int logoMaxHeight;
	public int logoMaxWidth;
	public int logoWidth;
	public int logoX;
	public int logoY;
	public int mostrarCodigo;
	public int mostrarDescuento;
	public int mostrarNumero;
	public String notas = "";
	public int observationFontSize;
	public int pageHeight;
	public int pageWidth;
	public int pesoSign;
	public int plainTitleBorder;
	public int printLogo;
	public int referenceFontSize;
	public int showCode;
	public int showDiscount;
	public int showExtraTax;
	public int showItemNumber;
	public String siiUnitName = "";
	public int simboloMoneda;
	public int sumQuantitiesGuide;
	public int sumQuantitiesInvoice;
	public int tamanoFuente;
	public int tamanoNotas;
	public Vector texts = new Vector();
	public int totalEnLetras;
	public int totalEnLetrasNota;
	public int uppercase;

	public static int aPixeles(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	public static reutil.IntString chooseLabel(Object a0, int a1) {
		return null;
	}

	public boolean hasLabel(int value) {
		return false;
	}

	public boolean hasOption(int value) {
		return false;
	}

	public void init() {
	}

	public static String labelName(int a0, int a1) {
		return "";
	}

	public void loadLogo() {
	}

	public void prepare() {
	}
}
