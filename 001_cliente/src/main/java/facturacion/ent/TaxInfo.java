package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class TaxInfo implements Serializable {
	public int code;
	public int exempt;
	public Vector extraTaxes = new Vector();
	public int id;
	public int kind;
	public int taxMode;
	public int taxType;
	public Vector taxes = new Vector();
	public int type;

	public TaxInfo() {
	}

	/** A product's tax profile; its additional taxes (Tax) as its taxes, which a purchase line takes (PurchaseInvoiceDialog2). */
	public TaxInfo(Impuesto a0) {
		if (a0 == null) return;
		taxes.addAll(a0.additionalTaxes);
		code = a0.code;
		exempt = a0.exempt;
		id = a0.id;
		kind = a0.kind;
		type = a0.type;
	}

	public TaxInfo(Impuesto a0, int a1) {
		if (a0 == null) return;
		code = a0.code;
		exempt = a0.exempt;
		id = a0.id;
		kind = a0.kind;
		type = a0.type;
	}

	public TaxInfo(ProductTaxes a0) {
	}
}
