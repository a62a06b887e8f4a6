package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Retencion implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public String code = "";
	public int codigoSii;
	public String ivaRetenido = "";
	public int manualAmount;
	public String name = "";
	public BigDecimal rate = BigDecimal.ZERO;

	public Retencion() {
	}

	public Retencion(Retention a0) {
		if (a0 == null) return;
		name = a0.name;
	}

	public Retencion copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (Retencion) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
