package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Product implements Serializable {
	public int adjustmentKind;
	public String barcode = "";
	public int code;
	public BigDecimal cost = BigDecimal.ZERO;
	public String description = "";
	public int editable;
	public String extraDescription = "";
	public String extraInfo = "";
	public int id;
	public int lineType;
	public String name = "";
	public BigDecimal percent = BigDecimal.ZERO;
	public Object priceData;
	public int priceMode;
	public String properties = "";
	public BigDecimal rate = BigDecimal.ZERO;
	public String reference = "";
	public String scale = "";
	public int subtype;
	public Object taxData;
	public int taxExempt;
	public Vector taxRate = new Vector();
	public int taxType;
	public String taxTypeCode = "";
	public String technicalDescription = "";
	public int type;
	public Object unit;

	public static boolean isItem(int value) {
		return false;
	}
}
