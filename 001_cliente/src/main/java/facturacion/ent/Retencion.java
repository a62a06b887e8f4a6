/*
 * Serializable TaxWithholding with a name, a code, a numeric codigoSii and a rate. It is built
 * empty or from a Retention, and copy returns a deep copy made by a serialization round trip.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Retencion extends TaxWithholding implements Serializable {
	public String code = "";
	public int codigoSii;
	public int manualAmount;
	public String name = "";
	public BigDecimal rate = BigDecimal.ZERO;

	public Retencion() {
	}

	public Retencion(Retention a0) {
		// A null Retention keeps the defaults: empty name and code, codigoSii 0 and rate zero.
		if (a0 == null) return;
		name = a0.name;
		code = a0.siiCode;
		// Reads the same siiCode text as a number through Util.getLong and narrows the result to
		// int.
		codigoSii = (int) reutil.Util.getLong(a0.siiCode);
		rate = a0.percentage;
	}

	/**
	 * Writes the object to bytes and reads it back, so nested fields are copied as well; any
	 * failure is rethrown as a RuntimeException that wraps the cause.
	 */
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
