/*
 * Serializable transfer of a long amount between an origin and a destination account, with date,
 * number, type, status and observation.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashTransfer implements Serializable {
	public static final String DEFAULT_STATUS = "DEFAULT_STATUS";
	/**
	 * SPECIAL_TRANSFER and TYPE_BANK_TRANSFER share the value 3, so a comparison of type cannot
	 * tell them apart.
	 */
	public static final int SPECIAL_TRANSFER = 3;
	public static final int TYPE_BANK_TRANSFER = 3;
	public long amount;
	public int code;
	public reutil.Fecha date;
	public int destinationAccount;
	public int destinationAccountId;
	public int id;
	public String observation = "";
	public int originAccount;
	public int originAccountId;
	public String status = "";
	public long transferNumber;
	public int type;
}
