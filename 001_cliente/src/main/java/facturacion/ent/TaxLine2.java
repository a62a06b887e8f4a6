package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class TaxLine2 implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public BigDecimal baseRate = BigDecimal.ZERO;
	public String code = "";
	public String label = "";
	public String name = "";
	public BigDecimal rate = BigDecimal.ZERO;

	public static Vector build(int a0, Vector a1, Vector a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector build(int a0, Vector a1, int a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector calculate(int a0, Vector a1, Vector a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector calculate(String a0, Vector a1, String a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector compute(String a0, Vector a1, int a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector compute(int a0, Vector a1, Vector a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector compute(int a0, Vector a1, String a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector fromLines(int a0, Vector a1, Vector a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector summarize(int a0, Vector a1, int a2, BigDecimal a3) {
		return new Vector();
	}

	public static Vector summarize(Vector a0, Vector a1, String a2, BigDecimal a3) {
		return new Vector();
	}
}
