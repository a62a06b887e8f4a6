package facturacion.ent;

import java.io.Serializable;

public class ConfiguracionOrden implements Serializable {
	public int confirmarMoneda;
	public String modoConfiguracion = "";
	public int mostrarConValores;
	public String notasPorDefecto = "";
	public int multimoneda;
	public int permitirSinDetalles;
	public int tipoDescuento;
	public int tipoEmision;
	public int usarUltimoPrecio;
	public WorkOrderConfig workOrderConfig;
}
