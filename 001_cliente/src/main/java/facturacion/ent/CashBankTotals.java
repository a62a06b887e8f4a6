package facturacion.ent;

import java.io.Serializable;

public class CashBankTotals implements Serializable {
	public reutil.Informe bancos;
	public long caja;
	public long cajaChica;
	public long chequesDia;
	public long chequesFecha;
	public long mas30Dias;
	public long menos30Dias;
	public long otrosEgresos;
	public long otrosIngresos;
	public long tarjetaCredito;
	public long valesVista;

	/** Lo disponible: caja, caja chica, vales vista y cheques al dia y a fecha */
	public long total() {
		return caja + cajaChica + valesVista + chequesDia + chequesFecha;
	}
}
