/*
 * Serializable expense record: an amount starting at zero, a date, a description, a provider, and
 * ids for account, concept, cost center, type and settlement.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Expense implements Serializable {
	public int accountId;
	public BigDecimal amount = BigDecimal.ZERO;
	public int authorizedBy;
	public int authorizerId;
	public Vector branchAllocations = new Vector();
	public int conceptId;
	public int costCenterId;
	public reutil.Fecha date;
	public String description = "";
	public int docNumber;
	public int docType;
	public int documentNumber;
	public int documentType;
	public int expenseTypeId;
	/**
	 * This id is boxed, so it stays null until set, unlike the int ids that default to 0.
	 */
	public Integer id;
	public String provider = "";
	public int settlementId;
}
