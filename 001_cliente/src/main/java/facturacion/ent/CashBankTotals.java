package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashBankTotals implements Serializable {
	public Object bancos;
	public String caja = "";
	public Object cajaChica;
	public String chequesDia = "";
	public reutil.Fecha chequesFecha;
	public Object mas30Dias;
	public BigDecimal menos30Dias = BigDecimal.ZERO;
	public String otrosEgresos = "";
	public String otrosIngresos = "";
	public String tarjetaCredito = "";
	public String valesVista = "";

	public void total() {
	}
}
