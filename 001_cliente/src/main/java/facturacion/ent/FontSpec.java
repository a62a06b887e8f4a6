/*
 * Serializable font description (family, name, size, decimals, value) with String helpers that
 * apply no formatting. Each helper returns String.valueOf of its argument, so a null gives "null",
 * an int gives its decimal digits, a Vector gives its element list, and any other object gives its
 * toString.
 */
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

	public String adapt(String value) {
		return String.valueOf(value);
	}

	public String adapt(String[] value) {
		return String.valueOf(value);
	}

	public String apply(String value) {
		return String.valueOf(value);
	}

	public String convert(String value) {
		return String.valueOf(value);
	}

	public String convert(Vector value) {
		return String.valueOf(value);
	}

	public String convert(Vehicle value) {
		return String.valueOf(value);
	}

	public String convert(Driver value) {
		return String.valueOf(value);
	}

	public String encode(String value) {
		return String.valueOf(value);
	}

	public String encode(int value) {
		return String.valueOf(value);
	}

	public String encode(Seller value) {
		return String.valueOf(value);
	}
}
