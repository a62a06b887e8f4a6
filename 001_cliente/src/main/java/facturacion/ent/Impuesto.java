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
		addTaxLines(a0.additionalTaxes);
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

	/** A product's tax profile (Emisión de Factura-de-Compra): its exemption, and its additional taxes as the line's tax lines. */
	public Impuesto(TaxProfile a0) {
		this(a0 == null ? 0 : a0.exempt);
		if (a0 != null) addTaxLines(a0.additionalTaxes);
	}

	private void addTaxLines(Vector taxes) {
		for (Object o : taxes) additionalTaxes.add(o instanceof Tax ? new TaxLine((Tax) o) : o);
	}

	/** A product's tax as the server gives it (taxType, taxId, taxCode, ...): 1 exempt, 0 with VAT, under each name the windows read it. */
	public Impuesto(int a0) {
		code = id = type = kind = exempt = exemptFlag = a0;
	}

	public Impuesto(String a0) {
		this("1".equals(a0) ? 1 : 0);
	}

	/** Drops the additional taxes, leaving the line with the plain VAT setting. */
	public void clear() {
		additionalTaxes.clear();
	}

	/** Leaves the line exempt, under both names its windows read it (exempt; type, the service window's "¿IVA?"), without additional taxes. */
	public void removeTax() {
		exempt = type = 1;
		additionalTaxes.clear();
	}

	/** El mismo impuesto: igual código, tipo, exención y tasa. */
	public boolean sameAs(Impuesto value) {
		return value != null && code == value.code && type == value.type && exempt == value.exempt
				&& tasa.compareTo(value.tasa) == 0;
	}
}
