/*
 * Second serializable group of configuration values: int flags, reutil.Fecha dates, two print
 * configurations, a guide layout and a rate. It has no behaviour of its own. The strings start
 * empty, but rate, the dates and the object fields start null, so code that reads them must check
 * for null first.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Settings2 implements Serializable {
	public boolean allowPrintBeforeReceived;
	public int checkboxDefault;
	public int checkStock;
	public int controlStock;
	public int creditDocType;
	public reutil.Fecha dateLimit;
	public int defaultGuideType;
	public int defaultKind;
	public String defaults = "";
	public int detailedTable;
	public int detailMode;
	public String direccionTraslado = "";
	public int dispatchFlag;
	public ConfigImpresion electronicConfig;
	public reutil.Fecha fechaControl;
	public int fontIndex;
	public ConfigImpresion formatoElectronico;
	public int guidesFlag;
	public int idBodega;
	public boolean imprimirSinRecepcion;
	public GuideLayout layout;
	public String opcionGeneral = "";
	public String priceMode = "";
	public boolean printUnreceived;
	public BigDecimal rate;
	public reutil.Fecha rateDate;
	public String remark = "";
	public int startStep;
	public int taxMode;
	public int ticketMode;
	public int tipoGuiaDefecto;
	public int usaDescuentos;
}
