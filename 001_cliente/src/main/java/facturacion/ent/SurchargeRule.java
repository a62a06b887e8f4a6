package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class SurchargeRule implements Serializable {
	public int dayType;
	public Object endTime;
	public BigDecimal percent = BigDecimal.ZERO;
	public String percentage = "";
	public Object startTime;
}
