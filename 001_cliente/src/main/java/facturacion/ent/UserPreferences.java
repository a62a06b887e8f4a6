/*
 * Serializable per-user settings made of ids and numeric flags; every field starts at zero except
 * previewZoom, which starts at 100.
 */
package facturacion.ent;

import java.io.Serializable;

public class UserPreferences implements Serializable {
	public int authorizerId;
	public int costCenterId;
	public int creditNoteApprovedNotice;
	public int creditNoteNotice;
	public int expenseTypeId;
	public int followUpNotice;
	public int lowPriceSalesAuth;
	public int lowStockAlarm;
	public int newPurchaseOrderNotice;
	public int newQuoteNotice;
	public int noCreditSalesAuth;
	public int openMailClient;
	public int ownCreditNoteApprovedNotice;
	public int ownPurchaseOrderApprovedNotice;
	public int previewZoom = 100;
	public int purchaseOrderApprovedNotice;
	public int saleNoteApprovalAuth;
	public int saleNoteApprovedNotice;
	public int showCost;
}
