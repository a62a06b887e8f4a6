package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ItemGroup implements Serializable {
	public static final int DESCRIPTION_PRICE = 1;
	public static final int DIMENSIONS_UNIT_PRICE = 2;
	public static final int FORMAT_CM2 = 3;
	public static final int FORMAT_DESCRIPTION = 4;
	public static final int FORMAT_DESCRIPTION_ONLY = 5;
	public static final int FORMAT_DESC_PRICE = 6;
	public static final int FORMAT_DIMENSIONS = 7;
	public static final int FORMAT_DIMENSIONS_M2 = 8;
	public static final int FORMAT_DIM_PRICE = 9;
	public static final int FORMAT_FREE_DIM = 10;
	public static final int FORMAT_M2 = 11;
	public static final int FORMAT_QTY_DESCRIPTION = 12;
	public static final int FORMAT_QTY_DESC_TOTAL = 13;
	public static final int FORMAT_QTY_DIMENSIONS_DESCRIPTION = 14;
	public static final int FORMAT_QTY_DIMENSIONS_DESCRIPTION_M2 = 15;
	public static final int FORMAT_QUANTITY_DESCRIPTION = 16;
	public static final int GROUP_CM2 = 17;
	public static final int GROUP_DIMLESS = 18;
	public static final int GROUP_M2 = 19;
	public static final int GROUP_MM2 = 20;
	public static final int GROUP_NOTE = 21;
	public static final int GROUP_TOTAL = 22;
	public static final int MODE_FULL = 23;
	public static final int MODE_NO_AREA = 24;
	public static final int MODE_NO_DIMENSIONS_PRICE = 25;
	public static final int OCULTAR_SOLO_M2 = 26;
	public static final int OCULTAR_TODO = 27;
	public static final int PRECIO_POR_CM2 = 28;
	public static final int PRECIO_POR_M2 = 29;
	public static final int PRICE_ONLY = 30;
	public static final int QUANTITY_DESCRIPTION_TOTAL = 31;
	public static final int SQUARE_CENTIMETERS = 32;
	public static final int SQUARE_METERS = 33;
	public static final int TOTAL_PRICE = 34;
	public static String areaCm2 = "";
	public static String areaM2 = "";
	public int dimensionMode;
	public static String dimensionsOnly = "";
	public int format;
	public String header = "";
	public static String linear = "";
	public Vector lines = new Vector();
	public int mode;
	public int pricePerArea;
	public int showCode;
	public int showCodes;
	public int showDiscount;
	public int showNumber;
	public int showSubstrate;
	public int showUnit;
	public static String totalOnly = "";
	public int usesArea;

	public boolean hidesAmounts() {
		return false;
	}
}
