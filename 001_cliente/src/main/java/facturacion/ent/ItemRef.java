package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemRef implements Serializable {
	public int docType;
	public int documentId;
	public long documentNumber;
	public int documentType;
	public int guideLineNo;
	public long guideNo;
	public int guideType;
	public int lineNumber;
	public int number;
	public int pointOfSale;
	public long numeroDocumento;
	public BigDecimal quantity = BigDecimal.ZERO;
	public int relatedLineNo;
	public long relatedNo;
	public int relatedType;

	/** The guide the line comes from, as "type-number". */
	public String guideKey() {
		return guideType + "-" + guideNo;
	}

	/** The document the line is related to, as "type-number". */
	public String relatedKey() {
		return relatedType + "-" + relatedNo;
	}
}
