package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

/** The electronic documents' print configuration; one never saved starts with the first choice of each of its window's lists (corner
 * colour, font sizes and line spacings). */
public class ConfigImpresion implements Serializable {
	public int amountInWordsGuide;
	public int amountInWordsInvoice;
	public int apaisado;
	public int bordeTabla;
	public int bottomImageMaxHeight;
	public int centrado;
	public int codeWidth;
	public int compactLines;
	public int cornerColor = 1;
	public int descripcionCompleta;
	public int detailFontSize = 7;
	public int detailLineSpacing = 9;
	public Vector fields = new Vector();
	public String fixedObservation = "";
	public String fuente = "";
	public int labelFontSize = 7;
	public int labelLineSpacing = 9;
	public Vector labels = new Vector();
	public int largerReceipt;
	public int lineasTabla;
	public int logoMaxHeight;
	public int logoMaxWidth;
	public int logoWidth;
	public int logoX;
	public int logoY;
	public int observationFontSize = 7;
	public int pageHeight;
	public int pageWidth;
	public int pesoSign;
	public int plainTitleBorder;
	public int printLogo;
	public int referenceFontSize = 6;
	public int showCode;
	public int showDiscount;
	public int showExtraTax;
	public int showItemNumber;
	public String siiUnitName = "";
	public int simboloMoneda;
	public int sumQuantitiesGuide;
	public int sumQuantitiesInvoice;
	public Vector texts = new Vector();
	public int totalEnLetrasNota;
	public int uppercase;

	public static int aPixeles(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	/** Asks the user for one of the labels; null when cancelled. */
	public static reutil.IntString chooseLabel(Object parent, int tipoDoc) {
		String[] nombres = new String[ID_ETIQUETAS.length];
		for (int i = 0; i < ID_ETIQUETAS.length; i++)
			nombres[i] = labelName(ID_ETIQUETAS[i], tipoDoc);
		Object elegida = javax.swing.JOptionPane.showInputDialog((java.awt.Component) parent, "Etiqueta a agregar:",
				"Etiquetas", javax.swing.JOptionPane.QUESTION_MESSAGE, null, nombres, null);
		for (int i = 0; i < ID_ETIQUETAS.length; i++)
			if (nombres[i].equals(elegida))
				return new reutil.IntString(ID_ETIQUETAS[i], nombres[i]);
		return null;
	}

	public boolean hasLabel(int value) {
		for (int i = 0; i < labels.size(); i++)
			if (((LabelEntry) labels.get(i)).labelId == value)
				return true;
		return false;
	}

	public boolean hasOption(int value) {
		return false;
	}

	/** The labels of the client block, by id: the ones the print configuration requires. */
	static final int[] ID_ETIQUETAS = {1, 2, 3, 4, 9, 14};

	public static String labelName(int id, int tipoDoc) {
		switch (id) {
		case 1: return "Señor(es)";
		case 2: return "RUT";
		case 3: return "Giro";
		case 4: return "Dirección";
		case 9: return "Condición de Pago";
		case 14: return "Tipo de Traslado";
		}
		return "";
	}

	/** The width the company logo takes in points, fitted into its space (logoMaxWidth x logoMaxHeight mm); 0 without a logo. */
	public void loadLogo() {
		java.awt.image.BufferedImage logo = DocumentTypes.logo;
		logoWidth = logo == null ? 0 : Math.min(aPixeles(logoMaxWidth), logo.getWidth() * aPixeles(logoMaxHeight) / logo.getHeight());
	}

	/** Whether the comment starts with the total quantity: the guide and invoice options. */
	public boolean muestraCantidadTotal(int tipoDoc) {
		return (DocumentTypes.isDispatchGuide(tipoDoc) ? sumQuantitiesGuide : sumQuantitiesInvoice) == 1;
	}

	/** The page (letter, 216 x 279, while not set), code column, logos, texts and labels are set in millimetres; the printers draw in points. */
	public void prepare() {
		pageWidth = aPixeles(pageWidth == 0 ? 216 : pageWidth);
		pageHeight = aPixeles(pageHeight == 0 ? 279 : pageHeight);
		codeWidth = aPixeles(codeWidth);
		bottomImageMaxHeight = aPixeles(bottomImageMaxHeight);
		logoX = aPixeles(logoX);
		logoY = aPixeles(logoY);
		logoMaxWidth = aPixeles(logoMaxWidth);
		logoMaxHeight = aPixeles(logoMaxHeight);
		for (int i = 0; i < texts.size(); i++) {
			TextItem texto = (TextItem) texts.get(i);
			texto.x = aPixeles(texto.x);
			texto.y = aPixeles(texto.y);
		}
		for (int i = 0; i < labels.size(); i++) {
			LabelEntry etiqueta = (LabelEntry) labels.get(i);
			etiqueta.labelX = aPixeles(etiqueta.labelX);
			etiqueta.contentX = aPixeles(etiqueta.contentX);
		}
	}

	/** Rows of the client block: the highest row of its labels. */
	public int rowCount() {
		int filas = 0;
		for (int i = 0; i < labels.size(); i++)
			filas = Math.max(filas, ((LabelEntry) labels.get(i)).row);
		return filas;
	}

	/** The value printed after a label of the client block: the document's receptor (customer), its payment terms and transfer kind. */
	public static String valorCampo(Invoice doc, int id) {
		switch (id) {
		case 1: return doc.customer.name;
		case 2: return doc.customer.rut;
		case 3: return doc.customer.giro;
		case 4: return doc.customer.address;
		case 9: return doc.condPago;
		case 14: return doc.modality > 0 && doc.modality < TIPOS_TRASLADO.length ? TIPOS_TRASLADO[doc.modality] : "";
		}
		return "";
	}

	/** A guide's transfer kind (its modality, DispatchGuide.modalidad) by code, 1 to 9. */
	private static final String[] TIPOS_TRASLADO = {"", "VENTA", "VENTA por EFECTUAR", "CONSIGNACIÓN", "ENTREGA GRATUITA", "TRASLADO INTERNO",
			"TRASLADO EXTERNO", "DEVOLUCIÓN", "TRASLADO para EXPORTACIÓN", "VENTA para EXPORTACIÓN"};
}
