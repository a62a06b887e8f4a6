package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class FontSpec implements Serializable {
	public int decimals;
	public String family = "";
	public String fontName = "";
	public int fontSize;
	public String name = "";
	public int size;
	public BigDecimal value = BigDecimal.ZERO;

	public void adapt(String value) {
	}

	public String apply(String value) {
		return "";
	}

	public String convert(String value) {
		return "";
	}

	public String convert(Vector value) {
		return "";
	}

	public String convert(Vehicle value) {
		return "";
	}

	public String convert(Driver value) {
		return "";
	}

	public String encode(String value) {
		return "";
	}

	public String encode(int value) {
		return "";
	}

	public String encode(Seller value) {
		return "";
	}
}
