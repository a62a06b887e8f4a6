/*
 * Serializable stock settings with one int flag per document kind for issuing (emitir) and for
 * registering (registrar), plus quick code, invoice date and default stock options.
 */
package facturacion.ent;

import java.io.Serializable;

public class ConfiguracionStock implements Serializable {
	public int codigoRapido;
	public int emitirBoleta;
	public int emitirFactura;
	public int emitirFacturaCompra;
	public int emitirGuia;
	public int emitirNotaCredito;
	public int emitirNotaDebito;
	public int fechaFactura;
	public int registrarFactura;
	public int registrarFacturaCompra;
	public int registrarGuia;
	public int registrarNotaCredito;
	public int registrarNotaDebito;
	public int stockPorDefecto;
}
