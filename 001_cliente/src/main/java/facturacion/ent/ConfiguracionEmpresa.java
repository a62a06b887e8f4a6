/*
 * Serializable company settings: currency confirm and multi-currency flags, default payment
 * condition, document types text and print settings.
 */
package facturacion.ent;

import java.io.Serializable;

public class ConfiguracionEmpresa implements Serializable {
	public int currencyConfirm;
	public PaymentCondition defaultPaymentCondition;
	public String documentTypes = "";
	public int multiCurrency;
	public PrintConfig7 printSettings;
}
