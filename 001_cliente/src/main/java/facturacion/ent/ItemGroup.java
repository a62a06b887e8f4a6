package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ItemGroup implements Serializable {
	public static final int DESCRIPTION_PRICE = 6;
	public static final int DIMENSIONS_UNIT_PRICE = 4;
	public static final int FORMAT_CM2 = 3;
	public static final int FORMAT_DESCRIPTION = 6;
	public static final int FORMAT_DESCRIPTION_ONLY = 6;
	public static final int FORMAT_DESC_PRICE = 6;
	public static final int FORMAT_DIMENSIONS = 5;
	public static final int FORMAT_DIMENSIONS_M2 = 2;
	public static final int FORMAT_DIM_PRICE = 4;
	public static final int FORMAT_FREE_DIM = 5;
	public static final int FORMAT_M2 = 2;
	public static final int FORMAT_QTY_DESCRIPTION = 8;
	public static final int FORMAT_QTY_DESC_TOTAL = 1;
	public static final int FORMAT_QTY_DIMENSIONS_DESCRIPTION = 5;
	public static final int FORMAT_QTY_DIMENSIONS_DESCRIPTION_M2 = 2;
	public static final int FORMAT_QUANTITY_DESCRIPTION = 8;
	public static final int GROUP_CM2 = 3;
	public static final int GROUP_DIMLESS = 5;
	public static final int GROUP_M2 = 2;
	public static final int GROUP_MM2 = 7;
	public static final int GROUP_NOTE = 6;
	public static final int GROUP_TOTAL = 1;
	public static final int MODE_FULL = 3;
	public static final int MODE_NO_AREA = 2;
	public static final int MODE_NO_DIMENSIONS_PRICE = 1;
	public static final int OCULTAR_SOLO_M2 = 4;
	public static final int OCULTAR_TODO = 1;
	public static final int PRECIO_POR_CM2 = 3;
	public static final int PRECIO_POR_M2 = 2;
	public static final int PRICE_ONLY = 6;
	public static final int QUANTITY_DESCRIPTION_TOTAL = 1;
	public static final int SQUARE_CENTIMETERS = 3;
	public static final int SQUARE_METERS = 2;
	public static final int TOTAL_PRICE = 1;
	public static final int areaCm2 = 3;
	public static final int areaM2 = 2;
	public int dimensionMode;
	public static final int dimensionsOnly = 4;
	public int format;
	public String header = "";
	public static final int linear = 5;
	public Vector lines = new Vector();
	public int mode;
	public int pricePerArea;
	public int showCode;
	public int showCodes;
	public int showDiscount;
	public int showNumber;
	public int showSubstrate;
	public int showUnit;
	public static final int totalOnly = 1;
	public int usesArea;

	/**
	 * Every line of the table hides its prices (DocumentLine.hidePrices): the printer then drops the columns it blanks on each such line. No format
	 * hides them: format 6 is "Descripción, Precio" (ESTÁNDAR 2), which keeps its price.
	 */
	public boolean hidesAmounts() {
		for (Object o : lines)
			if (((DocumentLine) o).hidePrices != 1) return false;
		return !lines.isEmpty();
	}

	/**
	 * The quote window writes its Formato... choice in format (its printers' dimensionMode constants above take the same values: 1 Cantidad,
	 * Descripción, Total; 2 M2; 3 CM2; 4 Dimensiones, Precio U.; 5 Dimensiones libre; 6 Descripción, Precio), "Columna Código" in showCode and
	 * the price per area of the M2 and CM2 formats in usesArea; the printers read them as dimensionMode, showCodes and pricePerArea. Its lines'
	 * dimensions too (DocumentLine.forPrinting).
	 */
	public void forPrinting() {
		dimensionMode = format;
		showCodes = showCode;
		pricePerArea = usesArea;
		for (Object o : lines) ((DocumentLine) o).forPrinting();
	}
}
