package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Settings implements Serializable {
	public int channelConfirmOff;
	public int condPagoOff;
	public int defaultPaymentType;
	public BigDecimal exchangeRate = BigDecimal.ZERO;
	public int fontIndex;
	public DocumentFormat format;
	public int paymentButtonsMode;
	public int paymentMode;
	public boolean printPayments;
}
