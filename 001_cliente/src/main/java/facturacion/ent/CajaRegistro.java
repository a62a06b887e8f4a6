/*
 * Serializable cash register record: document counts and number ranges, and four amounts for each
 * payment means (cheques al día and a fecha, cash deposits, cash, credit and debit cards,
 * transfers, vales vista, others), split as Hoy, OtrosDias, Adelanto and Sobrante. The methods
 * only read: each adds up one of these groups across all the means, or tests whether credit or
 * debit note data is present. Nothing here changes a field.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class CajaRegistro implements Serializable {
	public int cantidadBoletas;
	public int cantidadFacturas;
	public int cerrada;
	public int chequesAFechaAdelanto;
	/**
	 * Boxed Long, unlike the other amounts, so it may be null; pagosVentasHoy counts a null as 0.
	 */
	public Long chequesAFechaHoy = 0L;
	/**
	 * Also a boxed Long that may be null; pagosVentasOtrosDias counts a null as 0.
	 */
	public Long chequesAFechaOtrosDias = 0L;
	public int chequesAFechaSobrante;
	public int chequesAlDiaAdelanto;
	public long chequesAlDiaHoy;
	public long chequesAlDiaOtrosDias;
	public int chequesAlDiaSobrante;
	public String chequesCartera = "";
	public int depositoEfectivoAdelanto;
	public int depositoEfectivoHoy;
	public int depositoEfectivoOtrosDias;
	public int depositoEfectivoSobrante;
	public Vector depositos = new Vector();
	public int descontarGastosEfectivo;
	public int efectivoAdelanto;
	public long efectivoHoy;
	public long efectivoOtrosDias;
	public long efectivoSobrante;
	public int factoringsNoAsignados;
	/**
	 * Starting amount as a BigDecimal, zero by default; none of the totals below include it.
	 */
	public java.math.BigDecimal montoInicial = java.math.BigDecimal.ZERO;
	public String observaciones = "";
	public int otrosAdelanto;
	public int otrosHoy;
	public int otrosOtrosDias;
	public int otrosSobrante;
	public String rangoBoletas = "";
	public String rangoBoletasElectronicas = "";
	public String rangoBoletasExentas = "";
	public String rangoBoletasExentasElectronicas = "";
	public String rangoBoletasTarjeta = "";
	public String rangoFacturas = "";
	public String rangoFacturasElectronicas = "";
	public String rangoFacturasExentas = "";
	public String rangoFacturasExentasElectronicas = "";
	public String rangoNotasCredito = "";
	public String rangoNotasCreditoElectronicas = "";
	public String rangoNotasDebito = "";
	public String rangoNotasDebitoElectronicas = "";
	public int tarjetasCreditoAdelanto;
	public int tarjetasCreditoHoy;
	public int tarjetasCreditoOtrosDias;
	public int tarjetasCreditoSobrante;
	public int tarjetasDebitoAdelanto;
	public int tarjetasDebitoHoy;
	public int tarjetasDebitoOtrosDias;
	public int tarjetasDebitoSobrante;
	public long totalBoletas;
	public long totalFacturas;
	public long totalNotasCredito;
	public int totalNotasDebito;
	public int transferenciasAdelanto;
	public int transferenciasHoy;
	public int transferenciasOtrosDias;
	public int transferenciasSobrante;
	public int valesVistaAdelanto;
	public int valesVistaHoy;
	public int valesVistaOtrosDias;
	public int valesVistaSobrante;

	/**
	 * Sum of the nine Hoy amounts; the null-safe first term is long, so the whole addition is done
	 * in long. Example: efectivoHoy 1000 and tarjetasDebitoHoy 500, the rest 0, gives 1500.
	 */
	public long pagosVentasHoy() {
		return (chequesAFechaHoy == null ? 0 : chequesAFechaHoy) + chequesAlDiaHoy + depositoEfectivoHoy + efectivoHoy + otrosHoy + tarjetasCreditoHoy + tarjetasDebitoHoy + transferenciasHoy + valesVistaHoy;
	}

	/**
	 * Same sum over the nine OtrosDias amounts, also done in long from the first term on.
	 */
	public long pagosVentasOtrosDias() {
		return (chequesAFechaOtrosDias == null ? 0 : chequesAFechaOtrosDias) + chequesAlDiaOtrosDias + depositoEfectivoOtrosDias + efectivoOtrosDias + otrosOtrosDias + tarjetasCreditoOtrosDias + tarjetasDebitoOtrosDias + transferenciasOtrosDias + valesVistaOtrosDias;
	}

	/**
	 * True when there is a credit note total or either credit note range string is non-empty; the
	 * range strings must not be null.
	 */
	public boolean tieneNotasCredito() {
		return totalNotasCredito != 0 || rangoNotasCredito.length() != 0 || rangoNotasCreditoElectronicas.length() != 0;
	}

	/**
	 * Same test for debit notes: a non-zero total or a non-empty range, paper or electronic.
	 */
	public boolean tieneNotasDebito() {
		return totalNotasDebito != 0 || rangoNotasDebito.length() != 0 || rangoNotasDebitoElectronicas.length() != 0;
	}

	/**
	 * Sum of the nine Adelanto amounts; all are int, so they are added as int and only the result
	 * is widened to long.
	 */
	public long totalAdelanto() {
		return chequesAFechaAdelanto + chequesAlDiaAdelanto + depositoEfectivoAdelanto + efectivoAdelanto + otrosAdelanto + tarjetasCreditoAdelanto + tarjetasDebitoAdelanto + transferenciasAdelanto + valesVistaAdelanto;
	}

	/**
	 * Sum of the nine Sobrante amounts; efectivoSobrante is long, so the addition turns long from
	 * that term on.
	 */
	public long totalSobrante() {
		return chequesAFechaSobrante + chequesAlDiaSobrante + depositoEfectivoSobrante + efectivoSobrante + otrosSobrante + tarjetasCreditoSobrante + tarjetasDebitoSobrante + transferenciasSobrante + valesVistaSobrante;
	}
}
