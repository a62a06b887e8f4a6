/*
 * Serializable record with a document type, a long folio, a RUT, a business name, an issue date,
 * an amount starting at zero and a registered flag.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReceivedDte implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public String businessName = "";
	public int docType;
	public long folio;
	public reutil.Fecha issueDate;
	public boolean registered;
	public String rut = "";
}
