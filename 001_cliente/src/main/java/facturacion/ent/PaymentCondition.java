/*
 * Serializable payment condition extending PaymentTerms with ids, codes, plan and method
 * references, and default flags for boletas, new suppliers and other documents.
 */
package facturacion.ent;

import java.io.Serializable;

/** The payment terms as kept by the server; the term picker (PaymentTermSearchDialog) gives one where windows read PaymentTerms. */
public class PaymentCondition extends PaymentTerms {
	/**
	 * CASH, CASH_TYPE and TIPO_CONTADO all equal 1, so a comparison against any of them matches
	 * the same condition type.
	 */
	public static final int CASH = 1;
	public static final int CASH_TYPE = 1;
	public static final int CREDIT = 3;
	public static final int DEFAULT = 4;
	public static final int NONE = 5;
	public static final int NO_COST = 6;
	public static final int TIPO_CONTADO = 1;
	public int branchId;
	public int chequeOnDelivery;
	public String code = "";
	/**
	 * codigo is an int and code is a String; they are separate fields, and neither is derived from
	 * the other here.
	 */
	public int codigo;
	public int conditionId;
	public int configId;
	public int defaultForBoletas;
	public int defaultForNewSuppliers;
	public int defaultForOtherDocs;
	public String description = "";
	public String detail = "";
	public int id;
	public String idDetalle = "";
	public String installments = "";
	public String interval = "";
	public int methodId;
	public int mode;
	public String name = "";
	public String paymentMethodCode = "";
	public int paymentMethodId;
	public int paymentPlanId;
	public int paymentTypeId;
	public int planId;
	public int scheduleId;
	public int skipCreditCheck;
	public String term = "";
	public int termId;
	public int tipoPrecio;
	public int type;
}
