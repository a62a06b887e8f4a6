package facturacion.ent;

import java.io.Serializable;

public class CashBankTotals implements Serializable {
	public reutil.Informe bancos;
	public String caja = "";
	public String cajaChica = "";
	public String chequesDia = "";
	public reutil.Fecha chequesFecha;
	public String mas30Dias = "";
	public String menos30Dias = "";
	public String otrosEgresos = "";
	public String otrosIngresos = "";
	public String tarjetaCredito = "";
	public String valesVista = "";

	public void total() {
	}
}
