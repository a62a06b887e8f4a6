package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Impuesto implements Serializable {
	public Vector additionalTaxes = new Vector();
	public int code;
	public int exempt;
	public int exemptFlag;
	public int id;
	public int ivaType;
	public int kind;
	public Vector lista = new Vector();
	public BigDecimal tasa = BigDecimal.ZERO;
	public int type;

	public Impuesto() {
	}

	/** A copy; a product's additional taxes come onto the line as its tax lines (TaxLine). */
	public Impuesto(Impuesto a0) {
		if (a0 == null) return;
		for (Object o : a0.additionalTaxes) additionalTaxes.add(o instanceof Tax ? new TaxLine((Tax) o) : o);
		code = a0.code;
		exempt = a0.exempt;
		exemptFlag = a0.exemptFlag;
		exempt = a0.exempt;
		id = a0.id;
		ivaType = a0.ivaType;
		kind = a0.kind;
		lista = a0.lista;
		tasa = a0.tasa;
		type = a0.type;
	}

	public Impuesto(ItemTax a0) {
	}

	public Impuesto(ProductRecord a0) {
	}

	public Impuesto(Tax a0) {
		if (a0 == null) return;
		exempt = a0.exempt;
		id = a0.id;
		kind = a0.kind;
		type = a0.type;
	}

	public Impuesto(TaxInfo a0) {
		if (a0 == null) return;
		code = a0.code;
		exempt = a0.exempt;
		id = a0.id;
		kind = a0.kind;
		type = a0.type;
	}

	public Impuesto(TaxProfile a0) {
	}

	public Impuesto(int a0) {
		code = a0;
	}

	public Impuesto(String a0) {
	}

	public Impuesto(Vector a0) {
	}

	/** Drops the additional taxes, leaving the line with the plain VAT setting. */
	public void clear() {
		additionalTaxes.clear();
	}

	public void removeTax() {
		exempt = 1;
		additionalTaxes.clear();
	}

	/** El mismo impuesto: igual código, tipo, exención y tasa. */
	public boolean sameAs(Impuesto value) {
		return value != null && code == value.code && type == value.type && exempt == value.exempt
				&& tasa.compareTo(value.tasa) == 0;
	}
}
