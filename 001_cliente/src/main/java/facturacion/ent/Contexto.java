/*
 * Serializable holder of sales-window defaults: a branch, payment conditions, a motive id, client
 * settings, a warehouse Vector that starts empty, and int flags whose meaning this code does not
 * fix.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Contexto implements Serializable {
	public int confirmMotive;
	public int confirmPaymentCondition;
	public Branch defaultBranch;
	public int defaultMotiveId;
	public PaymentCondition defaultPaymentCondition;
	public int detailsOptional;
	public int exemptMode;
	public int motiveRequired;
	public PaymentCondition paymentCondition;
	public int priceDocumentType;
	public ClientSettings settings;
	public int showCodes;
	public int stockMode;
	public Vector warehouses = new Vector();
}
