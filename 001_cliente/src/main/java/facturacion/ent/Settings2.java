package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Settings2 implements Serializable {
	public boolean allowPrintBeforeReceived;
	public int checkStock;
	public int controlStock;
	public reutil.Fecha dateLimit;
	public int defaultGuideType;
	public String defaults = "";
	public int detailMode;
	public ConfigImpresion electronicConfig;
	public String fechaControl = "";
	public int fontIndex;
	public String formatoElectronico = "";
	public boolean imprimirSinRecepcion;
	public GuideLayout layout;
	public String opcionGeneral = "";
	public boolean printUnreceived;
	public String remark = "";
	public int ticketMode;
	public int tipoGuiaDefecto;
	public int usaDescuentos;
}
