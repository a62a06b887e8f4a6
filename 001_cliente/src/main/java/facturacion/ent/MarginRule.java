package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class MarginRule implements Serializable {
	public static final int AT_START = 1;
	public static final int FINAL = 2;
	public static final int START = 3;
	public BigDecimal additionalValue = BigDecimal.ZERO;
	public String codeText = "";
	public BigDecimal extraValue = BigDecimal.ZERO;
	public int margin;
	public BigDecimal marginAccountId = BigDecimal.ZERO;
	public BigDecimal maxDiscount = BigDecimal.ZERO;
	public int position;
	public String text = "";

	public MarginRule copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (MarginRule) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
