/*
 * Serializable discount or tax charge that can be seeded from a Tax, taking its code, name, rate,
 * kind, type and fiscal-credit flag. copy() gives an independent deep copy.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Discount implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public String code = "";
	public int codigoSii;
	public int fiscalCredit;
	public int id;
	public int kind;
	public int manualAmount;
	public String name = "";
	public BigDecimal rate = BigDecimal.ZERO;
	public int siiCode;
	public int type;

	public Discount() {
	}

	public Discount(Tax a0) {
		// A null tax leaves every field at its default.
		if (a0 == null) return;
		code = a0.code;
		fiscalCredit = a0.fiscalCredit;
		id = a0.id; // the tax, under which a received invoice keeps it (ImpuestoDocumento)
		// Both SII code fields get the tax's siiCode as parsed by reutil.Util.getLong, narrowed to
		// int; a value outside int range wraps around.
		codigoSii = siiCode = (int) reutil.Util.getLong(a0.siiCode);
		kind = a0.kind;
		name = a0.name;
		rate = a0.rate;
		type = a0.type;
	}

	/**
	 * Deep copy through a serialization round trip, so the copy shares no mutable state with this
	 * object; any failure is rethrown as a RuntimeException.
	 */
	public Discount copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (Discount) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
