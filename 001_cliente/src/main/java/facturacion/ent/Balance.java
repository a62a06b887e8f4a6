/*
 * Serializable credit snapshot grouping a client, seller, price lists and payment terms with
 * available and credit balance amounts; its object fields start null.
 */
package facturacion.ent;

import java.io.Serializable;

public class Balance implements Serializable {
	public long available;
	public Client client;
	public long creditBalance;
	public int creditMode;
	public PriceList globalPriceList;
	public PriceList partialPriceList;
	public PaymentCondition paymentCondition;
	public PaymentConditionDetail paymentDetail;
	public PaymentPlan paymentPlan;
	public PaymentSchedule paymentSchedule;
	public PaymentTerm paymentTerm;
	public Seller seller;
}
