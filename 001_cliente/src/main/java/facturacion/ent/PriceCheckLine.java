package facturacion.ent;

import java.io.Serializable;

public class PriceCheckLine implements Serializable {
	public PriceCheckLine() {
	}

	public PriceCheckLine(DocumentLine a0) {
	}
}
