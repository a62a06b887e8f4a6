package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemRef implements Serializable {
	public int docType;
	public int documentId;
	public long documentNumber;
	public int documentType;
	public String guideLineNo = "";
	public String guideNo = "";
	public int guideType;
	public int lineNumber;
	public int number;
	public long numeroDocumento;
	public BigDecimal quantity = BigDecimal.ZERO;
	public String relatedLineNo = "";
	public String relatedNo = "";
	public int relatedType;

	public String guideKey() {
		return "";
	}

	public String relatedKey() {
		return "";
	}
}
