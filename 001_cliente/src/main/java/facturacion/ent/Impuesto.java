package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Impuesto implements Serializable {
	public Vector additionalTaxes = new Vector();
	public int code;
	public int exempt;
	public int exemptFlag;
	public int exento;
	public int id;
	public int ivaType;
	public int kind;
	public Vector lista = new Vector();
	public BigDecimal tasa = BigDecimal.ZERO;
	public int tipo;
	public int type;

	public Impuesto() {
	}

	public Impuesto(ItemTax a0) {
	}

	public Impuesto(ProductRecord a0) {
	}

	public Impuesto(TaxProfile a0) {
	}

	public void clear() {
	}

	public void makeExempt() {
	}

	public void removeTax() {
	}

	public void sameAs(Impuesto value) {
	}
}
