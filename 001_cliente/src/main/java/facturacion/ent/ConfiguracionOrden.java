/*
 * Serializable order settings: currency flags, configuration mode, default notes, discount and
 * issue types, options for values, empty details and last price, and a WorkOrderConfig.
 */
package facturacion.ent;

import java.io.Serializable;

public class ConfiguracionOrden implements Serializable {
	public int confirmarMoneda;
	public String modoConfiguracion = "";
	public int mostrarConValores;
	public int multimoneda;
	public String notasPorDefecto = "";
	public int permitirSinDetalles;
	public int tipoDescuento;
	public int tipoEmision;
	public int usarUltimoPrecio;
	public WorkOrderConfig workOrderConfig;
}
