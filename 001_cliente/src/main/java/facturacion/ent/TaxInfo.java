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

	public TaxInfo(ProductTaxes a0) {
	}
}
