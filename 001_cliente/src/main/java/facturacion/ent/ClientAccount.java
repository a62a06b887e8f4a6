/*
 * Serializable bundle of a client with its credit balance and status, global and partial price
 * lists, payment data and seller.
 */
package facturacion.ent;

import java.io.Serializable;

public class ClientAccount implements Serializable {
	public Client client;
	public long creditBalance;
	public int creditStatus;
	public PriceList globalPriceList;
	public PriceList partialPriceList;
	public PaymentDetail paymentDetail;
	public PaymentTerms paymentTerms;
	public Seller seller;
}
