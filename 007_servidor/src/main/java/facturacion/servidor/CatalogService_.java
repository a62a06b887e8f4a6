package facturacion.servidor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

import facturacion.ent.AccountingPeriod;
import facturacion.ent.AssignmentTarget;
import facturacion.ent.BankAccountTypeRecord;
import facturacion.ent.BookDraftPrintConfig;
import facturacion.ent.CommissionRule;
import facturacion.ent.Branch;
import facturacion.ent.ChargeType;
import facturacion.ent.ConfigImpresion;
import facturacion.ent.CreditNote;
import facturacion.ent.CustomerType;
import facturacion.ent.DispatchSector;
import facturacion.ent.ConfiguracionStock;
import facturacion.ent.DeliveryPlaceType;
import facturacion.ent.Country;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DispatchRoute;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.ExpensePrintConfig;
import facturacion.ent.ExpenseType;
import facturacion.ent.FactorRange;
import facturacion.ent.FormatoImpresion;
import facturacion.ent.GuideRecord;
import facturacion.ent.Invoice;
import facturacion.ent.ItemRecord;
import facturacion.ent.MarginRule2;
import facturacion.ent.OrderPrintConfig;
import facturacion.ent.PageLayout2;
import facturacion.ent.PageLayout4;
import facturacion.ent.PageLayout5;
import facturacion.ent.PageMetrics;
import facturacion.ent.PageSetup;
import facturacion.ent.Payment;
import facturacion.ent.Payment2;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.PaymentDetail;
import facturacion.ent.PaperLayout;
import facturacion.ent.PaperSettings;
import facturacion.ent.PrecioProveedor;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Remate;
import facturacion.ent.Price;
import facturacion.ent.Proveedor;
import facturacion.ent.PrintConfig;
import facturacion.ent.PrintConfig2;
import facturacion.ent.PrintConfig3;
import facturacion.ent.PrintConfig4;
import facturacion.ent.PrintConfig5;
import facturacion.ent.PrintConfig6;
import facturacion.ent.PrintConfig7;
import facturacion.ent.PrintConfig8;
import facturacion.ent.PrintSettings2;
import facturacion.ent.Product2;
import facturacion.ent.SaveResult;
import facturacion.ent.Seller;
import facturacion.ent.SolicitudCotizacion;
import facturacion.ent.Subcategory;
import facturacion.ent.SubstrateOption;
import facturacion.ent.Supplier2;
import facturacion.ent.Unidad;
import facturacion.ent.Units;
import facturacion.ent.UserPreferences;
import facturacion.ent.Vehicle;
import facturacion.ent.Vehicle2;
import facturacion.ent.WeeklyPeriod;
import facturacion.ent.WorkOrder2;
import facturacion.ent.WorkOrder5;
import facturacion.ent.WorkOrderConfig;
import facturacion.ent.WorkOrderRules;
import reutil.AlarmEntry;
import reutil.Archivo;
import reutil.Aut;
import reutil.Cacheado;
import reutil.CException;
import reutil.Fecha;
import reutil.Hora;
import reutil.Informe;
import reutil.IntString;
import reutil.Mes;
import reutil.OtraEmpresa;
import reutil.Periodo;
import reutil.Region;
import reutil.SCon;
import reutil.Sucursal;
import reutil.Usuario;
import reutil.Valores;

/**
 * "CatalogService" publicado por Servidor (Servicio: un Proxy de facturacion.app.CatalogServiceI que llama aquí al método de igual
 * nombre y parámetros). Cada método verifica al usuario con Aut y usa SCon como Usuario_.
 */
public class CatalogService_ {

	public static final int PERMISO_OTRAS_EMPRESAS=4; // otras empresas (OtherCompanyDialog)
	public static final int PERMISO_SUCURSALES=2; // agregar, modificar y eliminar sucursales (BranchDialog)
	public static final int PERMISO_PROVEEDORES=1102; // modificar proveedores y sus sucursales (SupplierDialog, SupplierBranchDialog)
	public static final int PERMISO_PRODUCTOS=103; // modificar y eliminar productos; 180 sólo agregar (ProductDetailDialog)
	public static final int PERMISO_AGREGAR_PRODUCTOS=180;
	public static final int PERMISO_CATEGORIAS=120; // categorías y subcategorías de productos (ProductClassificationDialog)
	public static final int PERMISO_TIPOS_GASTO=2003; // tipos de gasto (ExpenseTypeDialog2)
	public static final int PERMISO_VEHICULOS=735; // vehículos de clientes (VehicleEditDialog)
	public static final int PERMISO_VEHICULOS_DESPACHO=599; // vehículos de despacho (VehicleBasicDialog)
	public static final int PERMISO_SUSTRATOS=435; // sustratos (SubstrateDialog)
	public static final int PERMISO_VENDEDORES=702; // agregar, modificar y eliminar vendedores (SellerDialog)

	// Cuenta a la caché de la empresa (reutil.Cacheado) los campos cacheados de la fila escrita, como DataAccess_ al grabar una ficha.
	private static void avisarCache(Usuario ID, String tabla, int id, Object... camposValores) {
		for(Cacheado c: Cacheado.cacheados) if(c.nombreTabla.equalsIgnoreCase(tabla)) {
			Vector<IntString> dets=new Vector<IntString>();
			for(int i=0; i<camposValores.length; i+=2) if(c.nombresCampos.contains(((String)camposValores[i]).toUpperCase()))
				dets.add(new IntString(Cacheado.getIdPorNombreCampo((String)camposValores[i]),""+camposValores[i+1]));
			SCon.getCache(ID).agregarDetalle1(ID,c.idTabla,id,dets);
		}
	}

	// ---- opciones de la empresa (tabla Opcion: Valor entero, Texto); una opción que no está vale 0

	public int getIntOption(Usuario ID, String name) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Valor FROM Opcion WHERE Nombre=?",name);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	public int getIntSetting(Usuario ID, String name) throws CException {
		return getIntOption(ID,name);
	}

	public int getIntParameter(Usuario ID, String name) throws CException {
		return getIntOption(ID,name);
	}

	public String getString(Usuario ID, String name) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Texto FROM Opcion WHERE Nombre=?",name);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	public int getInt(Usuario ID, String name) throws CException {
		return getIntOption(ID,name);
	}

	public String getText(Usuario ID, String name) throws CException {
		return getString(ID,name);
	}

	// nombresValores: nombre, valor, nombre, valor... (un String va a Texto) en una transacción (permiso de administración).
	static void setOpciones(Usuario ID, Object... nombresValores) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,Usuario_.PERMISO_ADMIN);
			for(int i=0; i<nombresValores.length; i+=2)
				Usuario_.ejecutar(ID,"MERGE INTO Opcion(Nombre, "+(nombresValores[i+1] instanceof String ? "Texto" : "Valor")+") KEY(Nombre) VALUES(?, ?)",
						nombresValores[i],nombresValores[i+1]);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void saveProductOptions(Usuario ID, int poderOmitirCodigo, int ponerCursorEnDescripcion, int codigoAutomatico, int codigoAutoIni, int categoria, int categoriaObli) throws CException {
		setOpciones(ID,"opFProd_poderOmitirCodigo",poderOmitirCodigo,"opFProd_cursorEnDescripcion",ponerCursorEnDescripcion,"opFProd_codigoAuto",codigoAutomatico,
				"opFProd_codigoAutoIni",codigoAutoIni,"opFProd_poderIndicarCategoria",categoria,"opFProd_categoriaObligatoria",categoriaObli);
	}

	public int getSalePaymentNumberingStart(Usuario ID) throws CException {
		return getIntOption(ID,"nroInicialPagoV");
	}

	public int getSalePaymentPrintOption(Usuario ID) throws CException {
		return getIntOption(ID,"imprimirComprobantePagoV");
	}

	public void saveSalePaymentOptions(Usuario ID, int nroInicial, int imprimirComprobante, int nChequeOblig, int nValeVistaOblig, int cuentaChequeOblig, int plazaChequeOblig) throws CException {
		setOpciones(ID,"nroInicialPagoV",nroInicial,"imprimirComprobantePagoV",imprimirComprobante,"nChequeObligV",nChequeOblig,"nValeVistaObligV",nValeVistaOblig,
				"cuentaChequeObligV",cuentaChequeOblig,"plazaChequeOblig",plazaChequeOblig);
	}

	public int getPurchasePaymentNumberingStart(Usuario ID) throws CException {
		return getIntOption(ID,"nroInicialPagoC");
	}

	public int getPurchasePaymentPrintOption(Usuario ID) throws CException {
		return getIntOption(ID,"imprimirComprobantePagoC");
	}

	public int getDefaultCashOrigin(Usuario ID) throws CException {
		return getIntOption(ID,"origenCajaPorDefectoC");
	}

	public void savePurchasePaymentOptions(Usuario ID, int nroInicial, int origenCaja, int imprimirComprobante, int nChequeOblig, int nValeVistaOblig) throws CException {
		setOpciones(ID,"nroInicialPagoC",nroInicial,"origenCajaPorDefectoC",origenCaja,"imprimirComprobantePagoC",imprimirComprobante,"nChequeObligC",nChequeOblig,"nValeVistaObligC",nValeVistaOblig);
	}

	public int getWorkOrderNumberingStart(Usuario ID) throws CException {
		return getIntOption(ID,"nroInicialOT");
	}

	public int printWithoutValuesOption(Usuario ID) throws CException {
		return getIntOption(ID,"poderImpOTSinValores");
	}

	public void saveWorkOrderOptions(Usuario ID, int nroInicial, int poderImpSinValores, int permitirSinDet) throws CException {
		setOpciones(ID,"nroInicialOT",nroInicial,"poderImpOTSinValores",poderImpSinValores,"permitirOTSinDet",permitirSinDet);
	}

	public void saveCountry(Usuario ID, int pais) throws CException {
		setOpciones(ID,"pais",pais);
	}

	// Las opciones nombradas, como Integer por nombre.
	private HashMap<String,Integer> getOpciones(Usuario ID, String... nombres) throws CException {
		HashMap<String,Integer> resp=new HashMap<String,Integer>();
		for(String n: nombres) resp.put(n,getIntOption(ID,n));
		return resp;
	}

	public int getSubtractCashExpenses(Usuario ID) throws CException {
		return getIntOption(ID,"restarGastosCaja");
	}

	public int getListTaxDocs(Usuario ID) throws CException {
		return getIntOption(ID,"listarDocsTributariosCaja");
	}

	public void saveCashBoxOptions(Usuario ID, int restarGastos, int listarDocs) throws CException {
		setOpciones(ID,"restarGastosCaja",restarGastos,"listarDocsTributariosCaja",listarDocs);
	}

	public HashMap getCostCenterOptions(Usuario ID) throws CException {
		return getOpciones(ID,"codigoCCObligatorio","ordenarCCPorCodigo");
	}

	public void saveCostCenterOptions(Usuario ID, int codigoObligatorio, int ordenarPorCodigo) throws CException {
		setOpciones(ID,"codigoCCObligatorio",codigoObligatorio,"ordenarCCPorCodigo",ordenarPorCodigo);
	}

	public HashMap getExpenseOptions(Usuario ID) throws CException {
		return getOpciones(ID,"imprimirPagoGasto","ccGastoOblig","tipoGastoOblig","tipoCuentaGastosPorDefecto");
	}

	public void saveExpenseOptions(Usuario ID, int imprimirPago, int ccOblig, int tipoGastoOblig, int tipoCuenta) throws CException {
		setOpciones(ID,"imprimirPagoGasto",imprimirPago,"ccGastoOblig",ccOblig,"tipoGastoOblig",tipoGastoOblig,"tipoCuentaGastosPorDefecto",tipoCuenta);
	}

	public int getNumberingStart(Usuario ID) throws CException {
		return getWorkOrderNumberingStart(ID);
	}

	public int getDefaultValidityDays(Usuario ID) throws CException {
		return getIntOption(ID,"diasValidezOT");
	}

	public int getDefaultWorkOrderFormat(Usuario ID) throws CException {
		return getIntOption(ID,"formatoOTPorDefecto");
	}

	public void setDefaultWorkOrderFormat(Usuario ID, int formato) throws CException {
		setOpciones(ID,"formatoOTPorDefecto",formato);
	}

	public void saveNumberingOptions(Usuario ID, int nroInicial, int diasValidez) throws CException {
		setOpciones(ID,"nroInicialOT",nroInicial,"diasValidezOT",diasValidez);
	}

	public int getQuotationFolioStart(Usuario ID) throws CException {
		return getIntOption(ID,"nroInicialCot");
	}

	public int getQuotationFolioIncrement(Usuario ID) throws CException {
		return getIntOption(ID,"incrementoCot");
	}

	public int getQuotationValidityDays(Usuario ID) throws CException {
		return getIntOption(ID,"diasValidezCot");
	}

	public int getQuotationFormat(Usuario ID) throws CException {
		return getIntOption(ID,"formatoCot");
	}

	public int getQuotePrintFormat(Usuario ID) throws CException {
		return getQuotationFormat(ID);
	}

	public int getQuotationPrintMode(Usuario ID) throws CException {
		return getIntOption(ID,"modalidadImpCot");
	}

	public void saveQuotationOptions(Usuario ID, int nroInicial, int incremento, int diasValidez, int formato, int modalidad, int usarNRevision, int conDetalleExtendido,
			int opcionTipoMoneda, int confirmarTipoMoneda, int conOC) throws CException {
		setOpciones(ID,"nroInicialCot",nroInicial,"incrementoCot",incremento,"diasValidezCot",diasValidez,"formatoCot",formato,"modalidadImpCot",modalidad,
				"usarNRevisionCot",usarNRevision,"conDetalleExtendido",conDetalleExtendido,"opcionTipoMonedaCot",opcionTipoMoneda,"confirmarTipoMonedaCot",confirmarTipoMoneda,
				"cotConOC",conOC);
	}

	public int getSalesNoteFolioStart(Usuario ID) throws CException {
		return getIntOption(ID,"nroInicialNV");
	}

	public int getSalesNoteFolioIncrement(Usuario ID) throws CException {
		return getIntOption(ID,"incrementoNV");
	}

	public int getSalesNotePrintWithoutValues(Usuario ID) throws CException {
		return getIntOption(ID,"imprimirSinValoresNV");
	}

	// Las opciones y, en lista, los empleados a quienes se avisa (tabla lista: IdEmpleado, Orden).
	private static void setOpcionesYLista(Usuario ID, String lista, Vector idsEmpleados, Object... nombresValores) throws CException {
		setOpciones(ID,nombresValores);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,Usuario_.PERMISO_ADMIN);
			Usuario_.ejecutar(ID,"DELETE FROM "+lista);
			for(int i=0; i<idsEmpleados.size(); i++) Usuario_.ejecutar(ID,"INSERT INTO "+lista+"(IdEmpleado, Orden) VALUES(?, ?)",idsEmpleados.get(i),i);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void saveSalesNoteOptions(Usuario ID, int nroInicial, int incremento, int confirmarCP, int indicarFechaEnt, int imprimirSinValores, int opcionTipoMoneda,
			int confirmarTipoMoneda, int imprimirComoTicket, Vector idsEmpleados, int conUbicaciones, int omitirCliente, int confCCosto, int indicarCCosto,
			int avisarFaltaStock) throws CException {
		setOpcionesYLista(ID,"EmpleadoAvisoNV",idsEmpleados,"nroInicialNV",nroInicial,"incrementoNV",incremento,"confirmarCPNV",confirmarCP,"indicarFechaEntNV",indicarFechaEnt,
				"imprimirSinValoresNV",imprimirSinValores,"opcionTipoMonedaNV",opcionTipoMoneda,"confirmarTipoMonedaNV",confirmarTipoMoneda,
				"imprimirComoTicketNV",imprimirComoTicket,"opcionImpNVConUbic",conUbicaciones,"omitirClienteNV",omitirCliente,"confCCostoNV",confCCosto,
				"indicarCCostoNV",indicarCCosto,"avisarFaltaStockNV",avisarFaltaStock);
	}

	public int getDefaultGuideType(Usuario ID) throws CException {
		return getIntOption(ID,"tipoGuiaPorDefecto");
	}

	public int getPendingGuideDays(Usuario ID) throws CException {
		return getIntOption(ID,"diasAvisoGuiasPendientes");
	}

	public void saveDespatchGuideOptions(Usuario ID, int dias, Vector idsEmpleados, int tipoGuia, int mostrarSinStock, int codigoRapido, int codigoEnDetalle,
			int imprimirComoTicket) throws CException {
		setOpcionesYLista(ID,"EmpleadoGuiaPendiente",idsEmpleados,"diasAvisoGuiasPendientes",dias,"tipoGuiaPorDefecto",tipoGuia,
				"mostrarAvisoSinStockEnPasoDetallesG",mostrarSinStock,"campoCodigoRapidoGV",codigoRapido,"colCodigoEnPantallaGV",codigoEnDetalle,
				"imprimirComoTicketGV",imprimirComoTicket);
	}

	public int getAllowSkipClient(Usuario ID) throws CException {
		return getIntOption(ID,"permitirOmitirClienteBV");
	}

	public int getSkipClientScreen(Usuario ID) throws CException {
		return getIntOption(ID,"noPedirClienteBV");
	}

	public int getDefaultReceiptType(Usuario ID) throws CException {
		return getIntOption(ID,"tipoDTEBV");
	}

	public int getQuickCodeMode(Usuario ID) throws CException {
		return getIntOption(ID,"codigoRapidoBV");
	}

	public void saveReceiptOptions(Usuario ID, int permitirOmitirCliente, int noPedirCliente, int tipoDTE, int confirmarCP, int indicarCanal, int confirmarCanal,
			int codigoRapido, int avisoSinStock, int pedirProductoPrimero, int mostrarPrecios, int cantYProd, int avisarSinPago, int imprimirComoTicket) throws CException {
		setOpciones(ID,"permitirOmitirClienteBV",permitirOmitirCliente,"noPedirClienteBV",noPedirCliente,"tipoDTEBV",tipoDTE,"confirmarCPBV",confirmarCP,
				"indicarCanalVentaB",indicarCanal,"confirmarCanalVentaB",confirmarCanal,"codigoRapidoBV",codigoRapido,"mostrarAvisoSinStockEnPasoDetallesB",avisoSinStock,
				"pedirProductoPrimeroBV",pedirProductoPrimero,"mostrarPreciosAlBuscarPOSB",mostrarPrecios,"modalidadCantYProdB",cantYProd,
				"avisarAlTerminarSinPagoBV",avisarSinPago,"imprimirComoTicketBV",imprimirComoTicket);
	}

	// Precios: cómo se ingresan (neto, con IVA o ambos), cómo se muestran en los detalles y con cuántos decimales.
	public int getPriceEntryMode(Usuario ID) throws CException {
		return getIntOption(ID,"modoPrecio");
	}

	public int getPriceMode(Usuario ID) throws CException {
		return getPriceEntryMode(ID);
	}

	public int getDetailPriceMode(Usuario ID) throws CException {
		return getIntOption(ID,"modoPrecioDetalle");
	}

	public int getPriceDecimals(Usuario ID) throws CException {
		return getIntOption(ID,"decimalesPrecio");
	}

	public int getDecimals(Usuario ID) throws CException {
		return getPriceDecimals(ID);
	}

	public void savePriceModes(Usuario ID, int modoPrecio, int modoDetalle, int decimales) throws CException {
		setOpciones(ID,"modoPrecio",modoPrecio,"modoPrecioDetalle",modoDetalle,"decimalesPrecio",decimales);
	}

	public int getPriceViewMode(Usuario ID) throws CException {
		return getIntOption(ID,"modoVistaPrecios");
	}

	// "M": el precio por cantidad multiplica por el factor; otro valor, divide.
	public String getPriceFactorMode(Usuario ID) throws CException {
		return getString(ID,"modoFactorPrecio");
	}

	// Documentos electrónicos: opciones de envío e impresión, correos y avisos de pocos folios por tipo de documento (tabla AlarmaFolios).
	public int getStampFlag(Usuario ID) throws CException {
		return getIntOption(ID,"timbrePDFDTE");
	}

	public Vector loadAlarms(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT TipoDocumento, Umbral FROM AlarmaFolios ORDER BY TipoDocumento");
		Vector<AlarmEntry> resp=new Vector<AlarmEntry>();
		for(int i=0; i<inf.size(); i++) {
			AlarmEntry a=new AlarmEntry();
			a.documentType=inf.getInt(i,0);
			a.threshold=inf.getInt(i,1);
			resp.add(a);
		}
		return resp;
	}

	public void saveSettings(Usuario ID, int impSinEnvio, int impAuto, int timbre, String responderA, String copiaA, String firma, String emailPocosFolios,
			String emailVencCert, int normalizarOrden, Vector alarmas) throws CException {
		setOpciones(ID,"impFESinEnvio",impSinEnvio,"impAutoDTE",impAuto,"timbrePDFDTE",timbre,"responderAPDF",responderA,"emailsCopiaPDFsDTE",copiaA,
				"firmaPDFFacturas",firma,"emailDestPocosFolios",emailPocosFolios,"emailDestVencCert",emailVencCert,"normalizarOrdenDTE",normalizarOrden);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,Usuario_.PERMISO_ADMIN);
			for(Object o: alarmas) {
				AlarmEntry a=(AlarmEntry)o;
				Usuario_.ejecutar(ID,"MERGE INTO AlarmaFolios(TipoDocumento, Umbral) KEY(TipoDocumento) VALUES(?, ?)",a.documentType,a.threshold);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int obtenerOpcion(Usuario ID, String nombre) throws CException {
		return getIntOption(ID,nombre);
	}

	// Las opciones nombradas, como Long por nombre.
	static Valores getValores(Usuario ID, String... nombres) throws CException {
		Valores v=new Valores();
		for(String n: nombres) {
			Informe inf=Usuario_.leer(ID,0,"SELECT Valor FROM Opcion WHERE Nombre=?",n);
			v.set(n,Long.valueOf(inf.size()==0 ? 0 : inf.getLong(0,0)));
		}
		return v;
	}

	public Valores getCreditOptions(Usuario ID) throws CException {
		return getValores(ID,"creditoPD","cuandoMostrarDetalleCredito","chequesCarteraSonDeudaCredito");
	}

	// Cada valor numérico va a Valor y cada texto a Texto.
	public void saveCreditOptions(Usuario ID, Valores v) throws CException {
		Object[] nombresValores=new Object[v.ids.size()*2];
		for(int i=0; i<v.ids.size(); i++) {
			nombresValores[2*i]=v.ids.get(i);
			Object o=v.valores.get(i);
			nombresValores[2*i+1]=o instanceof Number ? (Object)((Number)o).longValue() : ""+o;
		}
		setOpciones(ID,nombresValores);
	}

	public Valores getPurchaseDocOptions(Usuario ID) throws CException {
		return getValores(ID,"omitirDetallesFC","omitirDetallesNCDC","omitirDetallesBHC","indicarMotivoCompra","confirmarMotivoCompra","colCodigoEnPantalla",
				"confirmarCP","ordenarCtaCblePorCod");
	}

	public void savePurchaseDocOptions(Usuario ID, int omitirDetallesFC, int omitirDetallesNCDC, int omitirDetallesBHC, int confirmarMotivo, int indicarMotivo,
			int colCodigo, int confirmarCP, int ordenarCtaCble) throws CException {
		setOpciones(ID,"omitirDetallesFC",omitirDetallesFC,"omitirDetallesNCDC",omitirDetallesNCDC,"omitirDetallesBHC",omitirDetallesBHC,
				"confirmarMotivoCompra",confirmarMotivo,"indicarMotivoCompra",indicarMotivo,"colCodigoEnPantalla",colCodigo,"confirmarCP",confirmarCP,
				"ordenarCtaCblePorCod",ordenarCtaCble);
	}

	// ---- las ventanas de facturas de compra (PurchaseInvoiceDialog2/3/4)

	// Las opciones de los documentos de compra como texto nombre=valor, separadas por coma.
	public String getPurchaseSettings(Usuario ID) throws CException {
		Valores v=getPurchaseDocOptions(ID);
		StringBuilder sb=new StringBuilder();
		for(int i=0; i<v.ids.size(); i++) sb.append(i==0 ? "" : ",").append(v.ids.get(i)).append('=').append(v.valores.get(i));
		return sb.toString();
	}

	// Emitir facturas de compra (en papel o electrónicas) pide que a sus tipos les queden folios, si tienen rangos autorizados.
	public void validateSetup(Usuario ID) throws CException {
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			DataAccess_.siguienteNumero(ID,DocumentTypes.FACTURA_COMPRA);
			DataAccess_.siguienteNumero(ID,DocumentTypes.FACTURA_COMPRA_ELECTRONICA);
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Por cada código, los códigos del producto que lo tiene, o null si ninguno.
	public Vector findProductsByCode(Usuario ID, Vector codigos) throws CException {
		Vector<reutil.ProductCodes> v=new Vector<reutil.ProductCodes>();
		for(Object c: codigos) {
			Informe inf=Usuario_.leer(ID,0,"SELECT Id, Codigo, CodigoBarras FROM Producto WHERE Codigo=?",c);
			v.add(inf.size()==0 ? null : DataAccess_.llenar(new reutil.ProductCodes(),inf,0,"productId, code, barcode"));
		}
		return v;
	}

	public int obtenerInicioFolioSC(Usuario ID) throws CException {
		return getIntOption(ID,"nroInicialSC");
	}

	public int obtenerIncrementoFolioSC(Usuario ID) throws CException {
		return getIntOption(ID,"incrementoSC");
	}

	public void guardarOpcionesSC(Usuario ID, int nroInicial, int incremento, int opcionTipoMoneda, int confirmarTipoMoneda) throws CException {
		setOpciones(ID,"nroInicialSC",nroInicial,"incrementoSC",incremento,"opcionTipoMonedaSC",opcionTipoMoneda,"confirmarTipoMonedaSC",confirmarTipoMoneda);
	}

	public String getIssueCity(Usuario ID) throws CException {
		return getString(ID,"ciudadEmision");
	}

	public void setIssueCity(Usuario ID, String ciudad) throws CException {
		setOpciones(ID,"ciudadEmision",ciudad);
	}

	public int getMovementGuideOption(Usuario ID) throws CException {
		return getIntOption(ID,"imprimirGuiasMovimiento");
	}

	public String getMovementGuideSigner(Usuario ID) throws CException {
		return getString(ID,"firmaGuiasMovimiento");
	}

	// idImpresora: la codificación de impresora de las guías (CodigoImpresora; -1 ninguna).
	public void saveMovementGuideOptions(Usuario ID, int imprimirGuias, String firma, int idImpresora) throws CException {
		setOpciones(ID,"imprimirGuiasMovimiento",imprimirGuias,"firmaGuiasMovimiento",firma,"impresoraGuiasMovimiento",idImpresora);
	}

	// 0: costo promedio ponderado, otro valor: último costo (de los productos nuevos).
	public int getDefaultCostMethod(Usuario ID) throws CException {
		return getIntOption(ID,"metodoCostoPorDefecto");
	}

	public void setDefaultCostMethod(Usuario ID, int metodo) throws CException {
		setOpciones(ID,"metodoCostoPorDefecto",metodo);
	}

	// El inicio de la numeración de las órdenes de trabajo (el de getWorkOrderNumberingStart).
	public int getFolioNumberingStart(Usuario ID) throws CException {
		return getWorkOrderNumberingStart(ID);
	}

	public void setFolioNumberingStart(Usuario ID, int nroInicial) throws CException {
		setOpciones(ID,"nroInicialOT",nroInicial);
	}

	// 1: sólo mayúsculas.
	public int getUppercaseMode(Usuario ID) throws CException {
		return getIntOption(ID,"soloMayusculas");
	}

	public void setUppercaseMode(Usuario ID, int modo) throws CException {
		setOpciones(ID,"soloMayusculas",modo);
	}

	// Tasas en % (Texto, con sus decimales); la del IVA, si nunca se guardó, la legal: 19.
	public BigDecimal getIvaRate(Usuario ID) throws CException {
		String tasa=getString(ID,"tasaIVA");
		return new BigDecimal(tasa.length()==0 ? "19" : tasa);
	}

	public void saveIvaRate(Usuario ID, BigDecimal tasa) throws CException {
		setOpciones(ID,"tasaIVA",tasa.toPlainString());
	}

	public BigDecimal getHonorariosRate(Usuario ID) throws CException {
		String tasa=getString(ID,"tasaHonorarios");
		return new BigDecimal(tasa.length()==0 ? "0" : tasa);
	}

	public void saveHonorariosRate(Usuario ID, BigDecimal tasa) throws CException {
		setOpciones(ID,"tasaHonorarios",tasa.toPlainString());
	}

	// Una fecha guardada como opción (aaaammdd), o null si no la hay.
	public Fecha getDateParameter(Usuario ID, String nombre) throws CException {
		return Fecha.get2(getIntOption(ID,nombre));
	}

	// ---- sucursales de la empresa (tabla Sucursal)

	private static final String CAMPOS_SUCURSAL="Id, IdPersona, Direccion, IdComuna, DireccionPostal, IdComunaPostal, Fono, Fono2, Fax, Celular, Email, Nombre, "
			+"EsCM, CodigoSII, Codigo, Contacto, Comentario, DespachoAqui, FacturacionAqui, CompraAqui, IdBodega, IdBodegaDev, IdListaUnica, HoraConfFechaEmis, Inactiva";

	private static Vector<Sucursal> getSucursales(Informe inf) {
		Vector<Sucursal> resp=new Vector<Sucursal>();
		for(int i=0; i<inf.size(); i++) {
			Sucursal s=new Sucursal();
			s.id=inf.getInt(i,0);
			s.idPersona=inf.getInt(i,1);
			s.direccion=""+inf.get(i,2);
			s.idComuna=inf.getInt(i,3);
			s.direccionPostal=""+inf.get(i,4);
			s.idComunaPostal=inf.getInt(i,5);
			s.fono1=""+inf.get(i,6);
			s.fono2=""+inf.get(i,7);
			s.fax=""+inf.get(i,8);
			s.celular=""+inf.get(i,9);
			s.email=""+inf.get(i,10);
			s.nombre=""+inf.get(i,11);
			s.esCM=inf.getInt(i,12);
			s.codigoSII=inf.getInt(i,13);
			s.codigo=""+inf.get(i,14);
			s.contacto=""+inf.get(i,15);
			s.comentario=""+inf.get(i,16);
			s.despachoAqui=inf.getInt(i,17);
			s.facturacionAqui=inf.getInt(i,18);
			s.compraAqui=inf.getInt(i,19);
			s.idBodega=inf.getInt(i,20);
			s.idBodegaDev=inf.getInt(i,21);
			s.idListaUnica=inf.getInt(i,22);
			if(inf.get(i,23)!=null) s.horaConfFechaEmis=new Hora(inf.getInt(i,23));
			s.inactiva=inf.getInt(i,24);
			resp.add(s);
		}
		return resp;
	}

	// La sucursal del empleado del usuario conectado (la casa matriz si el usuario no es empleado), o null si no tiene; una inactiva
	// sólo con inclusoInactiva.
	public Sucursal getUserBranch(Usuario ID, boolean inclusoInactiva) throws CException {
		Vector<Sucursal> v=getSucursales(Usuario_.leer(ID,0,"SELECT "+CAMPOS_SUCURSAL+" FROM Sucursal WHERE Id=COALESCE((SELECT e.IdSucursal FROM Empleado e, Usuario u "
				+"WHERE e.Id=u.IdEmpleado AND u.Nick=?), (SELECT MIN(Id) FROM Sucursal WHERE EsCM=1 AND IdPersona=0)) AND (Inactiva=0 OR ?)",ID.nick,inclusoInactiva));
		return v.size()==0 ? null : v.get(0);
	}

	public Branch getBranch(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Codigo, Nombre, Direccion, IdComuna, TextoCabecera FROM Sucursal WHERE Id=?",id);
		// la de id 0 (la de una condición de pago, que no lleva sucursal) es una en blanco: quien la toma conserva la suya (Invoice.setPaymentCondition)
		if(inf.size()==0 && id!=0) throw new CException("No existe la sucursal "+id);
		Branch b=new Branch();
		if(id==0) return b;
		b.id=inf.getInt(0,0);
		b.code=""+inf.get(0,1);
		b.name=""+inf.get(0,2);
		b.address=""+inf.get(0,3);
		b.comunaId=inf.getInt(0,4);
		b.headerText=""+inf.get(0,5);
		return b;
	}

	// estado: 1 activas, 0 inactivas, 2 ambas.
	public Vector listarSucursales(Usuario ID, int estado) throws CException {
		return getSucursales(Usuario_.leer(ID,0,"SELECT "+CAMPOS_SUCURSAL+" FROM Sucursal WHERE IdPersona=0 AND (?=2 OR Inactiva<>?) ORDER BY Nombre",estado,estado));
	}

	public Vector getBranches(Usuario ID, int estado) throws CException {
		return listarSucursales(ID,estado);
	}

	public Object obtenerSucursal(Usuario ID, int id) throws CException {
		Vector<Sucursal> v=getSucursales(Usuario_.leer(ID,0,"SELECT "+CAMPOS_SUCURSAL+" FROM Sucursal WHERE Id=?",id));
		if(v.size()==0) throw new CException("No existe la sucursal "+id);
		return v.get(0);
	}

	public String getBranchName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM Sucursal WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	// Por código interno.
	public String getBranchName(Usuario ID, String codigo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM Sucursal WHERE Codigo=?",codigo);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public String branchName(Usuario ID, int id) throws CException {
		return getBranchName(ID,id);
	}

	public String getBranchDescription(Usuario ID, int id) throws CException {
		return getBranchName(ID,id);
	}

	public String getHeaderText(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT TextoCabecera FROM Sucursal WHERE Id=?",id);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	public String findHeaderText(Usuario ID, int id) throws CException {
		return getHeaderText(ID,id);
	}

	private static Object[] valoresSucursal(Sucursal s) {
		return new Object[] {s.idPersona,s.direccion,s.idComuna,s.direccionPostal,s.idComunaPostal,s.fono1,s.fono2,s.fax,s.celular,s.email,s.nombre,
				s.esCM,s.codigoSII,s.codigo,s.contacto,s.comentario,s.despachoAqui,s.facturacionAqui,s.compraAqui,s.idBodega,s.idBodegaDev,s.idListaUnica,
				s.horaConfFechaEmis==null ? null : s.horaConfFechaEmis.getSQL(),s.inactiva,s.id};
	}

	// Id nuevo: el mayor más uno.
	// Una sucursal de la empresa (idPersona 0) o de un proveedor (idPersona su id), cada una con su permiso.
	private static void verificarSucursal(Usuario ID, int idPersona) throws Exception {
		Aut.verificar(ID,0);
		if(!Aut.ok(ID,idPersona==0 ? PERMISO_SUCURSALES : PERMISO_PROVEEDORES)) throw new CException("El usuario no tiene permiso para ejecutar la acción.");
	}

	public int insertBranch(Usuario ID, Sucursal s) throws CException {
		try {
			SCon.iniTrans(ID);
			verificarSucursal(ID,s.idPersona);
			s.validar();
			s.id=SCon.getId(ID,"Sucursal");
			Usuario_.ejecutar(ID,"INSERT INTO Sucursal(IdPersona, Direccion, IdComuna, DireccionPostal, IdComunaPostal, Fono, Fono2, Fax, Celular, Email, Nombre, "
					+"EsCM, CodigoSII, Codigo, Contacto, Comentario, DespachoAqui, FacturacionAqui, CompraAqui, IdBodega, IdBodegaDev, IdListaUnica, HoraConfFechaEmis, Inactiva, Id) "
					+"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",valoresSucursal(s));
			SCon.finTrans(ID);
			avisarCache(ID,"Sucursal",s.id,"Codigo",s.codigo,"Nombre",s.nombre);
			return s.id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateBranch(Usuario ID, Object sucursal) throws CException {
		Sucursal s=(Sucursal)sucursal;
		s.validar();
		try {
			SCon.iniTrans(ID);
			verificarSucursal(ID,s.idPersona);
			Usuario_.ejecutar(ID,"UPDATE Sucursal SET IdPersona=?, Direccion=?, IdComuna=?, DireccionPostal=?, IdComunaPostal=?, Fono=?, Fono2=?, Fax=?, "
				+"Celular=?, Email=?, Nombre=?, EsCM=?, CodigoSII=?, Codigo=?, Contacto=?, Comentario=?, DespachoAqui=?, FacturacionAqui=?, CompraAqui=?, IdBodega=?, "
				+"IdBodegaDev=?, IdListaUnica=?, HoraConfFechaEmis=?, Inactiva=? WHERE Id=?",valoresSucursal(s));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		avisarCache(ID,"Sucursal",s.id,"Codigo",s.codigo,"Nombre",s.nombre);
	}

	public void deleteBranch(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Informe inf=Usuario_.get(ID,"SELECT IdPersona FROM Sucursal WHERE Id=?",id);
			verificarSucursal(ID,inf.size()==0 ? 0 : inf.getInt(0,0));
			Usuario_.ejecutar(ID,"DELETE FROM Sucursal WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Las sucursales del proveedor (idPersona), la de compras primero.
	public Vector getSupplierBranches(Usuario ID, int idProveedor) throws CException {
		return getSucursales(Usuario_.leer(ID,0,"SELECT "+CAMPOS_SUCURSAL+" FROM Sucursal WHERE IdPersona=? ORDER BY CompraAqui DESC, Id",idProveedor));
	}

	public Vector sucursalesProveedor(Usuario ID, int idProveedor) throws CException {
		return getSupplierBranches(ID,idProveedor);
	}

	public Vector listBranches(Usuario ID, int idProveedor) throws CException {
		return getSupplierBranches(ID,idProveedor);
	}

	public Vector obtenerSucursales(Usuario ID, int idProveedor) throws CException {
		return getSupplierBranches(ID,idProveedor);
	}

	// idLista -1: sin lista única.
	public void assignBranchPriceList(Usuario ID, int id, int idLista) throws CException {
		Usuario_.escribir(ID,PERMISO_SUCURSALES,"UPDATE Sucursal SET IdListaUnica=? WHERE Id=?",Math.max(idLista,0),id);
	}

	// ---- productos (tabla Producto): código y descripción ("" para una línea sin producto, que las ventanas comparan tal cual)

	public String getProductCode(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Codigo FROM Producto WHERE Id=?",id);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	public String getItemCode(Usuario ID, int id) throws CException {
		return getProductCode(ID,id);
	}

	public String getCode(Usuario ID, int id) throws CException {
		return getProductCode(ID,id);
	}

	public String getProductName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Descripcion FROM Producto WHERE Id=?",id);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// Por código.
	public String getProductName(Usuario ID, String codigo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Descripcion FROM Producto WHERE Codigo=?",codigo);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public String productName(Usuario ID, int id) throws CException {
		return getProductName(ID,id);
	}

	public String getItemName(Usuario ID, int id) throws CException {
		return getProductName(ID,id);
	}

	public String getDescription(Usuario ID, int id) throws CException {
		return getProductName(ID,id);
	}

	public String getDescripcionItem(Usuario ID, int id) throws CException {
		return getProductName(ID,id);
	}

	public String getName(Usuario ID, int id) throws CException { return getProductName(ID,id); }
	public String getItemTitle(Usuario ID, int id) throws CException { return getProductName(ID,id); }
	public String getProductTitle(Usuario ID, int id) throws CException { return getProductName(ID,id); }
	public String getShortDescription(Usuario ID, int id) throws CException { return getProductName(ID,id); }
	public String loadDescription(Usuario ID, int id) throws CException { return getProductName(ID,id); }
	public String getSku(Usuario ID, int id) throws CException { return getProductCode(ID,id); }
	public String getInternalCode(Usuario ID, int id) throws CException { return getProductCode(ID,id); }

	public String getBarcode(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CodigoBarras FROM Producto WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public String loadExtendedDescription(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT DescripcionExtendida FROM Producto WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public String loadDescriptionText(Usuario ID, int id) throws CException { return loadDescription(ID,id); }

	public String getProductDescription(Usuario ID, int id) throws CException {
		return getProductName(ID,id);
	}

	private static final String SQL_PRODUCTO="SELECT p.Id, p.Codigo, p.Descripcion, p.CodigoBarras, p.IdCategoria, p.IdUnidad, p.ControlStock, p.StockMin, p.StockMax, p.Kilos, "
			+"p.CostoPromedio, p.CostoReferencia, p.Ubicacion, p.FichaTecnica, p.Vende, p.Reposicion, p.IdPrecioCantidad, p.Observacion, p.Inactivo, p.DescripcionExtendida, "
			+"u.NombreCorto, u.Descripcion, p.CostoPromedio, p.Monto, p.Porcentaje, p.TipoIVA, p.IdImpuestoAdicional, p.TipoItem, p.Clase FROM Producto p LEFT JOIN Unidad u ON u.Id=p.IdUnidad WHERE ";

	private static Product2 getProducto(Usuario ID, String condicion, Object valor) throws CException {
		Informe inf=Usuario_.leer(ID,0,SQL_PRODUCTO+condicion,valor);
		if(inf.size()==0) return null;
		Product2 p=new Product2();
		p.id=p.productId=p.catalogId=inf.getInt(0,0);
		p.code=p.productCode=p.internalCode=""+inf.get(0,1); // internalCode: Impresión de Códigos de Barra
		p.description=p.name=""+inf.get(0,2);
		p.barcode=""+inf.get(0,3);
		p.categoryId=p.categoria=inf.getInt(0,4);
		p.unit=p.unitInfo=new Unidad();
		p.unit.id=inf.getInt(0,5);
		if(inf.get(0,20)!=null) p.unit.name=p.unit.shortName=""+inf.get(0,20);
		if(inf.get(0,21)!=null) p.unit.description=""+inf.get(0,21);
		p.stockControlled=inf.getInt(0,6);
		p.minStock=inf.getBigDecimal(0,7);
		p.maxStock=inf.getBigDecimal(0,8);
		p.kilos=p.unitKilos=inf.getBigDecimal(0,9); // unitKilos: Guía de Recepción
		p.averageCost=p.unitCost=inf.getBigDecimal(0,10);
		p.referenceCost=inf.getBigDecimal(0,11);
		p.warehouseLocation=p.ubicacion=""+inf.get(0,12);
		p.technicalSheetUrl=""+inf.get(0,13);
		p.sold=inf.getInt(0,14);
		p.replenishment=inf.getInt(0,15);
		p.quantityPriceId=inf.getInt(0,16);
		p.observation=""+inf.get(0,17);
		p.inactive=inf.getInt(0,18);
		p.extendedDescription=""+inf.get(0,19);
		p.cost=inf.getBigDecimal(0,22);
		p.amount=inf.getBigDecimal(0,23); // los ítems de liquidación de remates (DataAccess_.listProducts)
		p.percent=p.percentage=inf.getBigDecimal(0,24);
		// su impuesto (1 exento, 0 con IVA) con cada nombre con que lo leen las ventanas que lo agregan a un documento
		p.taxes=p.taxData=new facturacion.ent.Impuesto(p.taxExempt=p.taxType=p.taxId=inf.getInt(0,25));
		p.taxCode=p.codigoImpuesto=p.tipoImpuesto=""+p.taxExempt;
		p.tax=DataAccess_.copiar(p.taxes,new facturacion.ent.Tax());
		if(inf.getInt(0,26)>0) p.taxes.additionalTaxes.add(new DataAccess_().getTax(ID,inf.getInt(0,26)));
		p.taxProfile=DataAccess_.copiar(p.taxes,new facturacion.ent.TaxProfile()); // con su impuesto adicional (Emisión de Factura-de-Compra: la línea lo toma de aquí)
		p.taxInfo=new facturacion.ent.TaxInfo(p.taxes);
		p.taxInfo.taxMode=p.taxExempt; // CostMarginDialog: 0 lleva IVA
		p.rawMaterials=new CatalogService_().getComponents(ID,p.id);
		p.stockEquivalences=DataAccess_.fichas(ID,facturacion.ent.StockEquivalence.class,"productId, code, description, quantity, unit","SELECT e.IdComponente, p.Codigo, "+
				"p.Descripcion, e.Cantidad, COALESCE(u.NombreCorto, '') FROM EquivalenciaStock e JOIN Producto p ON p.Id=e.IdComponente LEFT JOIN Unidad u ON u.Id=p.IdUnidad "+
				"WHERE e.IdProducto=? ORDER BY e.Linea",p.id);
		p.type=p.kind=p.lineType=p.itemType=inf.getInt(0,27); // lineType: el tipo de línea (4, un servicio) que toman Nota de Venta y Nota de Débito; itemType: Factura-de-Compra, N.C. recibida
		// un ítem de liquidación (comisión, gasto de publicidad o de grúa: DataAccess_.grabarItem): SettlementDialog toma su clase (3, un cargo) como tipo de línea y su monto como precio
		if(p.type!=0 && p.type!=SERVICIO) { p.kind=p.lineType=inf.getInt(0,28); p.price=p.amount; }
		if(p.type==SERVICIO) { // como lo lee la Ficha de Servicios: se vende, costo, impuesto adicional y su precio en cada lista
			p.forSale=p.sold;
			p.cost=p.referenceCost;
			p.taxInfo.extraTaxes=p.taxes.additionalTaxes;
			Informe l=Usuario_.leer(ID,0,"SELECT Id FROM ListaPrecios ORDER BY Nombre");
			int idLista=DataAccess_.listaPorDefecto(ID,"listaFactura").id; // la del precio de venta (precioServicio)
			for(int i=0; i<l.size(); i++) {
				facturacion.ent.ItemLine line=new facturacion.ent.ItemLine();
				Price pr=new DataAccess_().getPrice(ID,0,0,p.id,line.listId=l.getInt(i,0),0,0,BigDecimal.ONE,false);
				line.netPrice=pr.net;
				line.grossPrice=pr.gross;
				p.priceLines.add(line);
				if(line.listId==idLista) { p.netPrice=pr.net; p.grossPrice=pr.gross; }
			}
		}
		return p;
	}

	// 0: el texto libre (ProductDetailDialog no lo abre); con él los informes de detalles filtran las líneas de ítem libre (filtroLineas)
	public Product2 getProduct(Usuario ID, int id) throws CException {
		if(id==0) { Product2 p=new Product2(); p.description=p.name="Texto libre"; return p; }
		return getProducto(ID,"p.Id=?",id);
	}

	// null si no hay producto con ese código (en mayúsculas o minúsculas: la importación de imágenes lo da en minúsculas).
	public Product2 findProductByCode(Usuario ID, String codigo) throws CException {
		return getProducto(ID,"UPPER(p.Codigo)=UPPER(?)",codigo);
	}

	public Product2 findByCode(Usuario ID, String codigo) throws CException {
		return findProductByCode(ID,codigo);
	}

	// Producto.TipoItem de un servicio (Product2.kind 4: la Ficha de Servicios, que da se vende, costo e impuestos en forSale, cost y taxInfo).
	static final int SERVICIO=4;

	private static Object[] valoresProducto(Product2 p, Object... mas) {
		if(p.kind==SERVICIO) {
			p.sold=p.forSale;
			p.referenceCost=p.cost;
			p.taxes.exempt=p.taxInfo.exempt;
			p.taxes.additionalTaxes=p.taxInfo.extraTaxes;
		}
		Object[] v={p.code,p.description,p.barcode,p.unit==null ? 0 : p.unit.id,p.stockControlled,p.minStock,p.maxStock,p.kilos,p.averageCost,p.referenceCost,
				p.warehouseLocation,p.technicalSheetUrl,p.sold,p.replenishment,p.quantityPriceId,p.observation,p.inactive,p.extendedDescription,p.taxes.exempt,
				p.taxes.additionalTaxes.isEmpty() ? 0 : ((facturacion.ent.Tax)p.taxes.additionalTaxes.get(0)).id};
		Object[] resp=new Object[v.length+mas.length];
		System.arraycopy(v,0,resp,0,v.length);
		System.arraycopy(mas,0,resp,v.length,mas.length);
		return resp;
	}

	// Código "[auto]": el siguiente código numérico, no menor que la opción opFProd_codigoAutoIni. Devuelve el id nuevo.
	public int insertProduct(Usuario ID, Product2 p, int idCategoria, int idSubCategoria) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(!Aut.ok(ID,PERMISO_PRODUCTOS) && !Aut.ok(ID,PERMISO_AGREGAR_PRODUCTOS)) throw new CException("El usuario no tiene permiso para ejecutar la acción.");
			if(p.code.equals("[auto]")) {
				Informe inf=Usuario_.get(ID,"SELECT GREATEST(COALESCE(MAX(CAST(p.Codigo AS BIGINT))+1, 0), (SELECT COALESCE(MAX(o.Valor), 0) FROM Opcion o WHERE o.Nombre=?)) "
						+"FROM Producto p WHERE REGEXP_LIKE(p.Codigo, '^[0-9]{1,18}$')","opFProd_codigoAutoIni");
				p.code=""+inf.getLong(0,0);
			}
			// una subcategoría sola (la que eligió la ficha) va en su categoría
			if(idCategoria<=0 && idSubCategoria>0) idCategoria=Usuario_.get(ID,"SELECT IdCategoria FROM SubCategoria WHERE Id=?",idSubCategoria).getInt(0,0);
			int id=SCon.getId(ID,"Producto");
			Usuario_.ejecutar(ID,"INSERT INTO Producto(Codigo, Descripcion, CodigoBarras, IdUnidad, ControlStock, StockMin, StockMax, Kilos, CostoPromedio, CostoReferencia, "
					+"Ubicacion, FichaTecnica, Vende, Reposicion, IdPrecioCantidad, Observacion, Inactivo, DescripcionExtendida, TipoIVA, IdImpuestoAdicional, IdCategoria, "
					+"IdSubCategoria, Id, TipoItem) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",valoresProducto(p,idCategoria,idSubCategoria,id,
					p.kind==SERVICIO ? SERVICIO : 0));
			// su método de costo, el por defecto de Opciones sobre Costos
			Usuario_.ejecutar(ID,"UPDATE Producto SET MetodoCosto=COALESCE((SELECT Valor FROM Opcion WHERE Nombre=?), 0) WHERE Id=?","metodoCostoPorDefecto",id);
			// entra a cada lista global con lo que la lista da a los productos nuevos (PriceListDialog2): una derivada su factor sobre la lista
			// base, las demás su margen sobre el costo; y su descuento máximo y valor adicional
			Usuario_.ejecutar(ID,"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Factor, Margen, DescuentoMax, MargenExtra) SELECT Id, ?, "
					+"CASE WHEN IdListaBase NOT IN (0, Id) THEN ? ELSE ? END, CASE WHEN IdListaBase NOT IN (0, Id) THEN FactorProductos ELSE 1 END, MargenProductos, "
					+"DescuentoMaximo, ValorAdicional FROM ListaPrecios WHERE Tipo=?",id,facturacion.ent.PriceList.MODE_DELTA,facturacion.ent.PriceList.MARGIN_MODE,facturacion.ent.PriceList.PRODUCTS);
			SCon.finTrans(ID);
			avisarCache(ID,"Producto",id,"Codigo",p.code,"Descripcion",p.description);
			guardarComponentes(ID,"ComponenteProducto",id,p.rawMaterials);
			guardarComponentes(ID,"EquivalenciaStock",id,p.stockEquivalences);
			precioServicio(ID,p,id);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// La categoría no cambia aquí (changeProductsCategory).
	public void updateProduct(Usuario ID, Product2 p) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"UPDATE Producto SET Codigo=?, Descripcion=?, CodigoBarras=?, IdUnidad=?, ControlStock=?, StockMin=?, StockMax=?, Kilos=?, "
				+"CostoPromedio=?, CostoReferencia=?, Ubicacion=?, FichaTecnica=?, Vende=?, Reposicion=?, IdPrecioCantidad=?, Observacion=?, Inactivo=?, DescripcionExtendida=?, "
				+"TipoIVA=?, IdImpuestoAdicional=? WHERE Id=?",valoresProducto(p,p.id));
		avisarCache(ID,"Producto",p.id,"Codigo",p.code,"Descripcion",p.description);
		guardarComponentes(ID,"ComponenteProducto",p.id,p.rawMaterials);
		guardarComponentes(ID,"EquivalenciaStock",p.id,p.stockEquivalences);
		precioServicio(ID,p,p.id);
	}

	// El precio de venta de la Ficha de Servicios queda fijo en la lista que proponen las facturas.
	private static void precioServicio(Usuario ID, Product2 p, int id) throws CException {
		if(p.kind==SERVICIO) DataAccess_.fijarPrecios(ID,new Vector<Object>(java.util.List.of(id)),DataAccess_.listaPorDefecto(ID,"listaFactura").id,
				facturacion.ent.PriceList.MODE_PRICE,p.netPrice,p.grossPrice,BigDecimal.ONE,BigDecimal.ZERO,facturacion.ent.PriceList.MODE_PRICE);
	}

	public void deleteProduct(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"DELETE FROM Producto WHERE Id=?",id);
	}

	// Imágenes de productos (Imagen de DataAccess_, Dueno 'Producto').
	// Las del producto por su id (EmployeePhoto), que Importación de Imágenes de Productos borra con deleteProductImage.
	public Vector getProductImages(Usuario ID, Object idProducto) throws CException { return loadItems(ID,((Number)idProducto).intValue()); }

	public Vector loadImages(Usuario ID, int idProducto) throws CException {
		return DataAccess_.leerImagenes(ID,"Dueno='Producto' AND IdDueno=?",idProducto);
	}

	// La primera imagen del producto, o null.
	public Archivo getProductImage(Usuario ID, int idProducto) throws CException {
		Vector v=loadImages(ID,idProducto);
		return v.size()==0 ? null : (Archivo)v.get(0);
	}

	// Por id de imagen.
	public Archivo loadImage(Usuario ID, int id) throws CException {
		Vector<Archivo> v=DataAccess_.leerImagenes(ID,"Id=?",id);
		return v.size()==0 ? null : v.get(0);
	}

	// La imagen se agrega a cada producto.
	public void assignImage(Usuario ID, Vector idsProductos, Archivo imagen) throws CException {
		for(Object id: idsProductos) DataAccess_.agregarImagen(ID,"Producto",(Integer)id,imagen);
	}

	// ---- unidades de medida (tabla Unidad)

	public Unidad getUnidad(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, NombreCorto, Descripcion FROM Unidad WHERE Id=?",id);
		if(inf.size()==0) throw new CException("No existe la unidad "+id);
		Unidad u=new Unidad();
		u.id=inf.getInt(0,0);
		u.shortName=u.name=""+inf.get(0,1);
		u.description=""+inf.get(0,2);
		return u;
	}

	public int insertUnidad(Usuario ID, Unidad u) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_PRODUCTOS);
			int id=SCon.getId(ID,"Unidad");
			Usuario_.ejecutar(ID,"INSERT INTO Unidad(Id, NombreCorto, Descripcion) VALUES(?, ?, ?)",id,u.shortName,u.description);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateUnidad(Usuario ID, Unidad u) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"UPDATE Unidad SET NombreCorto=?, Descripcion=? WHERE Id=?",u.shortName,u.description,u.id);
	}

	public void deleteUnidad(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"DELETE FROM Unidad WHERE Id=?",id);
	}

	// ---- proveedores (tabla Proveedor)

	public String getSupplierName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM Proveedor WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public String getSupplierDescription(Usuario ID, int id) throws CException { return getSupplierName(ID,id); }

	public String supplierRut(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Rut FROM Proveedor WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	// Puertos (tabla Puerto).
	public String getArrivalPortName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM Puerto WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public String portName(Usuario ID, int id) throws CException { return getArrivalPortName(ID,id); }

	// El proveedor con sus sucursales; null si no existe.
	public Supplier2 getSupplier(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Rut, Nombre, NombreCorto, Giro, Direccion, IdComuna, IdPais, Fono, Fono2, Fax, Celular, Email, Contacto, "
				+"IdCondicionPago, Observaciones, Nacional, (SELECT Nombre FROM Comuna WHERE Id=p.IdComuna), (SELECT ci.Nombre FROM Comuna co JOIN Ciudad ci ON ci.Id=co.IdCiudad "
				+"WHERE co.Id=p.IdComuna) FROM Proveedor p WHERE Id=?",id);
		if(inf.size()==0) return null;
		Supplier2 p=new Supplier2();
		p.id=inf.getInt(0,0);
		p.rut=p.taxId=""+inf.get(0,1);
		p.name=p.businessName=""+inf.get(0,2);
		p.shortName=""+inf.get(0,3);
		p.businessLine=p.activity=""+inf.get(0,4);
		p.address=""+inf.get(0,5);
		p.communeId=inf.getInt(0,6);
		p.countryId=inf.getInt(0,7);
		p.phone1=p.fono1=p.phone=""+inf.get(0,8);
		p.phone2=p.fono2=""+inf.get(0,9);
		p.fax=""+inf.get(0,10);
		p.cell=p.mobile=""+inf.get(0,11);
		p.email=""+inf.get(0,12);
		p.contact=""+inf.get(0,13);
		p.paymentConditionId=inf.getInt(0,14);
		p.notes=p.observaciones=""+inf.get(0,15);
		p.nacional=inf.getInt(0,16);
		if(inf.get(0,17)!=null) p.commune=p.comunaName=""+inf.get(0,17); // su comuna y ciudad, que copian las órdenes de compra
		if(inf.get(0,18)!=null) p.city=""+inf.get(0,18);
		p.branches=getSupplierBranches(ID,id);
		return p;
	}

	// Proveedores según el filtro de las ventanas (DocumentTypes: 1 los vigentes, 0 los no vigentes, 2 todos): RUT, nombre y nombre corto,
	// con el id en la columna extra id.
	public Informe findSuppliers(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Rut, Nombre, NombreCorto, Id FROM Proveedor WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
		inf.pasarAExtra(3,"id");
		return inf;
	}

	// Un RUT mal escrito o con un dígito verificador que no le corresponde no se acepta.
	public void validateRut(Usuario ID, String rut) throws CException {
		Usuario_.verificar(ID,0);
		if(!reutil.Validador.esRut(rut.replace(".","")) && !reutil.Validador.esRutConPuntos(rut)) throw new CException("El RUT "+rut+" no es válido.");
	}

	// Guías internas (GuiaInterna: un trabajo para un cliente; Nula 1: anulada); se numeran desde la mayor + 1.
	static final String C_GUIA_INTERNA="Fecha, IdCliente, OrdenCompra, DetalleTrabajo, OrdenTrabajo, Observacion, Nula";
	static final String F_GUIA_INTERNA="issueDate, clientId, purchaseOrder, workDetail, workOrder, observation, annulled";

	public GuideRecord findInternalGuide(Usuario ID, int numero) throws CException {
		return DataAccess_.ficha(ID,new GuideRecord(),"SELECT Numero, "+C_GUIA_INTERNA+" FROM GuiaInterna WHERE Numero=?",numero,"number, "+F_GUIA_INTERNA);
	}

	// Número, fecha, trabajo y cliente, el más nuevo primero.
	public Informe listInternalGuides(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT g.Numero, g.Fecha, g.DetalleTrabajo, COALESCE(c.Nombre, '') FROM GuiaInterna g LEFT JOIN Cliente c ON c.Id=g.IdCliente ORDER BY g.Numero DESC");
		inf.pasarAFechas(1);
		return inf;
	}

	public int insertInternalGuide(Usuario ID, GuideRecord g) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			g.number=Usuario_.get(ID,"SELECT COALESCE(MAX(Numero), 0)+1 FROM GuiaInterna").getInt(0,0);
			if(g.issueDate==null) g.issueDate=new Fecha();
			Usuario_.ejecutar(ID,"INSERT INTO GuiaInterna(Numero, "+C_GUIA_INTERNA+") VALUES(?, ?, ?, ?, ?, ?, ?, ?)",g.number,g.issueDate.toInt(),g.clientId,g.purchaseOrder,
					g.workDetail,g.workOrder,g.observation,g.annulled);
			SCon.finTrans(ID);
			return g.number;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateInternalGuide(Usuario ID, GuideRecord g) throws CException {
		Usuario_.escribir(ID,0,"UPDATE GuiaInterna SET IdCliente=?, OrdenCompra=?, DetalleTrabajo=?, OrdenTrabajo=?, Observacion=? WHERE Numero=?",g.clientId,g.purchaseOrder,
				g.workDetail,g.workOrder,g.observation,g.number);
	}

	public void deleteInternalGuide(Usuario ID, int numero) throws CException { Usuario_.escribir(ID,0,"DELETE FROM GuiaInterna WHERE Numero=?",numero); }

	// A un número no usado; la cotización que la nombra pasa al número nuevo.
	public void changeInternalGuideNumber(Usuario ID, int numero, int nuevo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Numero FROM GuiaInterna WHERE Numero=?",nuevo).size()>0) throw new CException("La guía interna N° "+nuevo+" ya existe.");
			Usuario_.ejecutar(ID,"UPDATE GuiaInterna SET Numero=? WHERE Numero=?",nuevo,numero);
			Usuario_.ejecutar(ID,"UPDATE Documento SET GuiaInterna=? WHERE GuiaInterna=? AND Tipo=?",nuevo,numero,DocumentTypes.QUOTATION);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// La cotización a que se asignó la guía interna (DataAccess_.setInternalGuide), o -1.
	public int getQuotationNumber(Usuario ID, int guia) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero FROM Documento WHERE GuiaInterna=? AND Tipo=? AND IdProveedor=0 ORDER BY Numero DESC",guia,DocumentTypes.QUOTATION);
		return inf.size()==0 ? -1 : inf.getInt(0,0);
	}

	// Solicitudes de cotización (las de getQuoteRequest): se guardan como documentos de compra de su proveedor, numerados por la empresa.
	public void saveQuoteRequest(Usuario ID, SolicitudCotizacion s) throws CException {
		Invoice inv=new Invoice();
		inv.documentType=DocumentTypes.QUOTE_REQUEST;
		inv.number=s.numero;
		inv.supplierId=s.proveedor!=0 ? s.proveedor : s.supplierId;
		inv.date=s.fechaEmision;
		inv.comments=s.notes;
		inv.lines=s.getLineas();
		DataAccess_.codigos(ID,inv.lines); // la ventana da su código como productCode
		SaveResult r=DataAccess_.guardar(ID,inv);
		s.numero=r.number;
		// su "Atención (contacto)" y su condición de pago, que getQuoteRequest da a la orden de compra, y en DatosOrden lo demás de sus Más Datos
		Usuario_.escribir(ID,0,"UPDATE Documento SET Atencion=?, CondicionPagoTexto=?, DatosOrden=? WHERE Id=?",s.contacto.atencion,s.paymentCondition,
				serializar(DataAccess_.valores(s,DATOS_SC.replaceAll("/\\w+",""),0)),r.id); // sólo los de la Consulta
	}

	// Los Más Datos y los códigos (Interno, de Proveedor) de una solicitud de cotización con los nombres de su Consulta (ConsultaSolicitudCotizacion);
	// getQuoteRequest los da también con los de SolicitudCotizacionDialog y OrdenCompraDialog (tras la /).
	static final String DATOS_SC="contacto, condicionEntrega/deliveryTerms, lugarEntrega/deliveryPlace, entregaInmediata/immediateDelivery, fechaEntrega/deliveryDate, "
			+"bodega/warehouseId, bodegaNombre/warehouseName, bodegaCodigo/warehouseCode, codigoInterno/showInternalCode, codigoProveedor/showSupplierCode";

	public void deleteQuoteRequest(Usuario ID, int numero) throws CException { DataAccess_.eliminar(ID,"Numero=? AND Tipo=?",numero,DocumentTypes.QUOTE_REQUEST); }

	public void changeQuoteRequestNumber(Usuario ID, int numero, int nuevo) throws CException {
		PurchaseOrder o=findDocument(ID,numero,DocumentTypes.QUOTE_REQUEST);
		if(o==null) throw new CException("No existe la solicitud de cotización N° "+numero+".");
		if(findDocument(ID,nuevo,DocumentTypes.QUOTE_REQUEST)!=null) throw new CException("Ya existe la solicitud de cotización N° "+nuevo+".");
		DataAccess_.cambiarNumero(ID,numero,DocumentTypes.QUOTE_REQUEST,o.supplierId,nuevo,false);
	}

	// Importación de proveedores (ProveedorImportDialog: facturacion.ent.Proveedor con la comuna y la condición de pago por nombre): uno
	// nuevo se crea; uno cuyo RUT ya está se actualiza sólo en lo que se pide (resto de los datos, condición de pago).
	public void importarProveedores(Usuario ID, Vector proveedores, boolean resto, boolean condPago) throws CException {
		for(Object o: proveedores) {
			Proveedor p=(Proveedor)o;
			Supplier2 s=p.rut.length()==0 ? null : new DataAccess_().findSupplierByRut(ID,p.rut);
			boolean nuevo=s==null;
			if(nuevo) {
				s=new Supplier2();
				s.countryId=1;
			}
			if(nuevo || resto) {
				Informe c=Usuario_.leer(ID,0,"SELECT Id FROM Comuna WHERE UPPER(Nombre)=UPPER(?) UNION SELECT IdComuna FROM AliasComuna WHERE UPPER(Nombre)=UPPER(?)",p.commune,p.commune);
				s.rut=p.rut;
				s.name=p.name;
				s.address=p.address;
				s.communeId=c.size()==0 ? 0 : c.getInt(0,0);
				s.businessLine=p.giro;
				s.phone1=p.fono;
				s.phone2=p.fono2;
				s.fax=p.fax;
				s.contact=p.contact;
				s.email=p.emailContacto;
				s.notes=p.obs;
			}
			if(nuevo || condPago) {
				Informe c=Usuario_.leer(ID,0,"SELECT Id FROM CondicionPago WHERE UPPER(Descripcion)=UPPER(?)",p.condPago);
				s.paymentConditionId=c.size()==0 ? 0 : c.getInt(0,0);
			}
			if(nuevo || resto || condPago) DataAccess_.guardarProveedor(ID,s);
		}
	}

	// Formatos de impresión (los de getConfig): el secundario de los documentos electrónicos que lo usan (DocumentTypes.usaConfigSecundaria)
	// y el de las órdenes de despacho, con el texto de su pie (opción pieOrdenDespacho).
	public ConfigImpresion getConfigSecundaria(Usuario ID) throws CException { return getConfig(ID,"Secundaria",ConfigImpresion.class); }
	public facturacion.ent.InvoiceLayout dispatchLayout(Usuario ID) throws CException { return getConfig(ID,"OrdenDespacho",facturacion.ent.InvoiceLayout.class); }
	public String dispatchFooter(Usuario ID) throws CException { return getString(ID,"pieOrdenDespacho"); }

	// El modo de stock de las guías de despacho (1: la guía mueve stock): el que fijan las opciones de stock (emitirGuia).
	public int obtenerModoStock(Usuario ID) throws CException { return obtenerOpcionesStock(ID).emitirGuia; }

	// El precio del producto con el proveedor de la solicitud de cotización (loadSupplierPrice); sin precio, cero.
	public BigDecimal loadListPrice(Usuario ID, int idProducto, int idProveedor) throws CException { return resolvePrice(ID,idProducto,0,0,idProveedor).unitPrice; }

	public Price resolvePrice(Usuario ID, int idProducto, int conIva, int idLista, int idProveedor) throws CException {
		Price p=loadSupplierPrice(ID,idProducto,conIva,idLista,idProveedor);
		return p==null ? new Price() : p;
	}

	// El plan de pagos de una condición de pago (PaymentSchedule no lleva más datos que su existencia): null si la condición no existe.
	public facturacion.ent.PaymentSchedule getPaymentSchedule(Usuario ID, int id) throws CException {
		return deCondicion(ID,id,new facturacion.ent.PaymentSchedule());
	}

	// Documentos de despacho de una orden de compra (su número y tipo, de su proveedor): los relacionados con ella (DocumentoRelacionado),
	// como claves con su fecha.
	public void addDespatchDocument(Usuario ID, long numero, int tipo, int idDocumento) throws CException {
		DataAccess_.relacionar(ID,numero,tipo,idProveedorOC(ID,numero,tipo),idDocumento,true);
	}

	public void removeDespatchDocument(Usuario ID, long numero, int tipo, int idDocumento) throws CException {
		DataAccess_.relacionar(ID,numero,tipo,idProveedorOC(ID,numero,tipo),idDocumento,false);
	}

	public Vector getDespatchDocuments(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT r.IdRelacionado FROM DocumentoRelacionado r JOIN Documento o ON o.Id=r.IdDocumento WHERE o.Numero=? AND o.Tipo=? "
				+"AND o.IdProveedor=? ORDER BY r.IdRelacionado",numero,tipo,idProveedorOC(ID,numero,tipo));
		Vector<CreditNote> resp=new Vector<CreditNote>();
		for(int i=0; i<inf.size(); i++) resp.add(new DataAccess_().findCreditNote(ID,inf.getInt(i,0)));
		return resp;
	}

	// ---- vendedores (tabla Vendedor: un empleado que vende; su id es el del empleado)

	private static final String SQL_VENDEDOR="SELECT v.IdEmpleado, v.Codigo, e.Nombre, e.Rut, v.IdListaComisiones, v.PorcComision, v.MaxDctoContado, v.MaxDctoCredito, "
			+"v.SueldoBase, v.BonoMovilizacion, v.BonoColacion, v.OtroBono, v.Observaciones, v.CargoFirma FROM Vendedor v, Empleado e WHERE e.Id=v.IdEmpleado AND ";

	// El vendedor que cumple la condición, o null. Su empleado es también su persona y su usuario.
	private static Seller getVendedor(Usuario ID, String condicion, Object valor) throws CException {
		Informe inf=Usuario_.leer(ID,0,SQL_VENDEDOR+condicion,valor);
		if(inf.size()==0) return null;
		Employee e=new Employee();
		e.id=inf.getInt(0,0);
		e.employeeId=e.code=e.id; // code: como sellerCode del cliente, el id del empleado
		e.name=""+inf.get(0,2);
		e.fullName=e.name;
		e.rut=""+inf.get(0,3);
		Seller s=new Seller();
		s.id=e.id; // el IdVendedor que la guía guarda (DocumentDialog.applyOffice)
		s.employee=s.person=s.persona=s.party=s.datos=s.user=e;
		s.name=e.name;
		s.code=""+inf.get(0,1);
		s.commissionListId=inf.getInt(0,4);
		s.commissionPercent=inf.getBigDecimal(0,5);
		s.maxCashDiscount=inf.getBigDecimal(0,6);
		s.maxCreditDiscount=inf.getBigDecimal(0,7);
		s.baseSalary=inf.getInt(0,8);
		s.transportBonus=inf.getInt(0,9);
		s.colationBonus=inf.getInt(0,10);
		s.otherBonus=inf.getInt(0,11);
		s.observations=""+inf.get(0,12);
		s.signatureRole=""+inf.get(0,13);
		return s;
	}

	// El de un cliente sin vendedor (0) es la oficina, el empleado y vendedor 1, como en las boletas: las ventanas de documentos lo usan tal cual.
	public Seller getSeller(Usuario ID, int idEmpleado) throws CException {
		return getVendedor(ID,"v.IdEmpleado=?",idEmpleado==0 ? 1 : idEmpleado);
	}

	public Seller findSeller(Usuario ID, int idEmpleado) throws CException {
		return getSeller(ID,idEmpleado);
	}

	public Seller getSellerByUser(Usuario ID, int idEmpleado) throws CException {
		return getSeller(ID,idEmpleado);
	}

	public Seller getSellerForUser(Usuario ID, int idEmpleado) throws CException {
		return getSeller(ID,idEmpleado);
	}

	public Seller getSellerOfUser(Usuario ID, int idEmpleado) throws CException {
		return getSeller(ID,idEmpleado);
	}

	public Seller obtenerVendedor(Usuario ID, int idEmpleado) throws CException {
		return getSeller(ID,idEmpleado);
	}

	public Seller loadDefaultSeller(Usuario ID, int idEmpleado) throws CException {
		return getSeller(ID,idEmpleado);
	}

	public Object getSellerById(Usuario ID, int idEmpleado) throws CException {
		return getSeller(ID,idEmpleado);
	}

	// Por código.
	public Seller findSeller(Usuario ID, String codigo) throws CException {
		return getVendedor(ID,"v.Codigo=?",codigo);
	}

	public Seller obtenerVendedor(Usuario ID, String codigo) throws CException {
		return findSeller(ID,codigo);
	}

	// El vendedor del usuario nick.
	public Seller getSellerForUser(Usuario ID, String nick) throws CException {
		return getVendedor(ID,"v.IdEmpleado=(SELECT IdEmpleado FROM Usuario WHERE Nick=?)",nick);
	}

	public boolean isSeller(Usuario ID, int idEmpleado) throws CException {
		return getSeller(ID,idEmpleado)!=null;
	}

	public boolean isActiveSeller(Usuario ID, int idEmpleado) throws CException {
		return getVendedor(ID,"e.Inactivo=0 AND v.IdEmpleado=?",idEmpleado)!=null;
	}

	// Columnas código, RUT y nombre; el id en la columna extra "id".
	public Informe getSellers(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT v.Codigo, e.Rut, e.Nombre, v.IdEmpleado FROM Vendedor v, Empleado e WHERE e.Id=v.IdEmpleado ORDER BY e.Nombre");
		inf.pasarAExtra(3,"id");
		return inf;
	}

	private static Object[] valoresVendedor(Seller s) {
		return new Object[] {s.code,s.commissionListId,s.commissionPercent,s.maxCashDiscount,s.maxCreditDiscount,s.baseSalary,s.transportBonus,
				s.colationBonus,s.otherBonus,s.observations,s.signatureRole,s.employee.id};
	}

	// El id del vendedor es el de su empleado (seller.employee); sin lista de comisiones toma la "por defecto para Vendedores nuevos".
	public SaveResult insertSeller(Usuario ID, Seller s) throws CException {
		Usuario_.escribir(ID,PERMISO_VENDEDORES,"INSERT INTO Vendedor(Codigo, IdListaComisiones, PorcComision, MaxDctoContado, MaxDctoCredito, SueldoBase, BonoMovilizacion, "
				+"BonoColacion, OtroBono, Observaciones, CargoFirma, IdEmpleado) VALUES(?, COALESCE(NULLIF(?, 0), (SELECT MIN(Id) FROM ListaComisionesSP WHERE PorDefecto=1), 0), "
				+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",valoresVendedor(s));
		SaveResult r=new SaveResult();
		r.id=s.employee.id;
		return r;
	}

	public void updateSeller(Usuario ID, Seller s) throws CException {
		Usuario_.escribir(ID,PERMISO_VENDEDORES,"UPDATE Vendedor SET Codigo=?, IdListaComisiones=?, PorcComision=?, MaxDctoContado=?, MaxDctoCredito=?, SueldoBase=?, "
				+"BonoMovilizacion=?, BonoColacion=?, OtroBono=?, Observaciones=?, CargoFirma=? WHERE IdEmpleado=?",valoresVendedor(s));
	}

	public void deleteSeller(Usuario ID, int idEmpleado) throws CException {
		Usuario_.escribir(ID,PERMISO_VENDEDORES,"DELETE FROM Vendedor WHERE IdEmpleado=?",idEmpleado);
	}

	// ---- valores del dólar, del euro y de la UF por día (tablas ValorDolar, ValorEuro, ValorUF) y de la UTM por mes (ValorUTM)

	// Columnas Fecha y Valor, del período o todas si per es null.
	private static Informe getValores(Usuario ID, String tabla, Periodo per) throws CException {
		if(per==null) return Usuario_.leer(ID,0,"SELECT Fecha, Valor FROM "+tabla+" ORDER BY Fecha");
		return Usuario_.leer(ID,0,"SELECT Fecha, Valor FROM "+tabla+" WHERE Fecha BETWEEN ? AND ? ORDER BY Fecha",per.fechaIni.toDate(),per.fechaFin.toDate());
	}

	private static void agregarValor(Usuario ID, String tabla, Fecha fecha, BigDecimal valor) throws CException {
		Usuario_.escribir(ID,0,"INSERT INTO "+tabla+"(Fecha, Valor) VALUES(?, ?)",fecha.toDate(),valor);
	}

	// valor null: elimina el de esa fecha.
	private static void cambiarValor(Usuario ID, String tabla, Fecha fecha, BigDecimal valor) throws CException {
		if(valor==null) Usuario_.escribir(ID,0,"DELETE FROM "+tabla+" WHERE Fecha=?",fecha.toDate());
		else Usuario_.escribir(ID,0,"UPDATE "+tabla+" SET Valor=? WHERE Fecha=?",valor,fecha.toDate());
	}

	public Informe queryDollarValues(Usuario ID, Periodo per) throws CException {
		return getValores(ID,"ValorDolar",per);
	}

	public void addDollarValue(Usuario ID, Fecha fecha, BigDecimal valor) throws CException {
		agregarValor(ID,"ValorDolar",fecha,valor);
	}

	public void setDollarValue(Usuario ID, Fecha fecha, BigDecimal valor) throws CException {
		cambiarValor(ID,"ValorDolar",fecha,valor);
	}

	public Informe queryEuroValues(Usuario ID, Periodo per) throws CException {
		return getValores(ID,"ValorEuro",per);
	}

	public void addEuroValue(Usuario ID, Fecha fecha, BigDecimal valor) throws CException {
		agregarValor(ID,"ValorEuro",fecha,valor);
	}

	public void setEuroValue(Usuario ID, Fecha fecha, BigDecimal valor) throws CException {
		cambiarValor(ID,"ValorEuro",fecha,valor);
	}

	public Informe queryUfValues(Usuario ID, Periodo per) throws CException {
		return getValores(ID,"ValorUF",per);
	}

	public void addUfValue(Usuario ID, Fecha fecha, BigDecimal valor) throws CException {
		agregarValor(ID,"ValorUF",fecha,valor);
	}

	public void updateUfValue(Usuario ID, Fecha fecha, BigDecimal valor) throws CException {
		cambiarValor(ID,"ValorUF",fecha,valor);
	}

	// Columnas mes y valor del año; el mes como AAAAMM en la columna extra "Anomes".
	public Informe queryUtmValues(Usuario ID, int ano) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Anomes, Valor, Anomes FROM ValorUTM WHERE Anomes/100=? ORDER BY Anomes",ano);
		for(int i=0; i<inf.size(); i++) inf.set(i,0,""+new Mes(inf.getInt(i,0)%100,inf.getInt(i,0)/100));
		inf.pasarAExtra(2,"Anomes");
		return inf;
	}

	// fecha: un día del mes (reutil.Fecha).
	public void addUtmValue(Usuario ID, Object fecha, long valor) throws CException {
		Fecha f=(Fecha)fecha;
		Usuario_.escribir(ID,0,"INSERT INTO ValorUTM(Anomes, Valor) VALUES(?, ?)",f.año*100+f.mes,valor);
	}

	public void updateUtmValue(Usuario ID, int anomes, long valor) throws CException {
		Usuario_.escribir(ID,0,"UPDATE ValorUTM SET Valor=? WHERE Anomes=?",valor,anomes);
	}

	public void deleteUtmValue(Usuario ID, int anomes) throws CException {
		Usuario_.escribir(ID,0,"DELETE FROM ValorUTM WHERE Anomes=?",anomes);
	}

	// ---- subcategorías de productos (tabla SubCategoria)

	public String getSubcategoryName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM SubCategoria WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	// La subcategoría con ese id (nombre y categoría), o null si no existe.
	public Subcategory getSubcategory(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new Subcategory(),"SELECT Id, Nombre, IdCategoria FROM SubCategoria WHERE Id=?",id,"id, name, categoryId");
	}

	public int insertSubcategory(Usuario ID, Subcategory sc) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_CATEGORIAS);
			int id=SCon.getId(ID,"SubCategoria");
			Usuario_.ejecutar(ID,"INSERT INTO SubCategoria(Id, Nombre, IdCategoria) VALUES(?, ?, ?)",id,sc.name,sc.categoryId);
			SCon.finTrans(ID);
			avisarCache(ID,"SubCategoria",id,"Nombre",sc.name);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateSubcategory(Usuario ID, Subcategory sc) throws CException {
		Usuario_.escribir(ID,PERMISO_CATEGORIAS,"UPDATE SubCategoria SET Nombre=?, IdCategoria=? WHERE Id=?",sc.name,sc.categoryId,sc.id);
		avisarCache(ID,"SubCategoria",sc.id,"Nombre",sc.name);
	}

	public void deleteSubcategory(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,PERMISO_CATEGORIAS,"DELETE FROM SubCategoria WHERE Id=?",id);
	}

	// La categoría que una orden de trabajo nueva trae (opción categoriaPorDefectoOT).
	public int getDefaultCategory(Usuario ID) throws CException {
		return getIntOption(ID,"categoriaPorDefectoOT");
	}

	// ---- sustratos de las órdenes de trabajo (tabla Sustrato: nombre, producto que se consume y cantidad)

	public SubstrateOption getSubstrate(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Nombre, IdProducto, Cantidad, Inactivo FROM Sustrato WHERE Id=?",id);
		if(inf.size()==0) throw new CException("No existe el sustrato "+id);
		SubstrateOption o=new SubstrateOption();
		o.id=inf.getInt(0,0);
		o.name=""+inf.get(0,1);
		o.productId=inf.getInt(0,2);
		o.quantity=inf.getBigDecimal(0,3);
		o.inactive=inf.getInt(0,4);
		return o;
	}

	// Todos los sustratos, por nombre (la búsqueda de SubstrateDialog y de la orden de trabajo).
	public Vector listSubstrates(Usuario ID) throws CException {
		return DataAccess_.fichas(ID,SubstrateOption.class,"id, name, productId, quantity, inactive","SELECT Id, Nombre, IdProducto, Cantidad, Inactivo FROM Sustrato ORDER BY Nombre");
	}

	public String getSubstrateName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM Sustrato WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public int addSubstrate(Usuario ID, SubstrateOption o) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_SUSTRATOS);
			int id=SCon.getId(ID,"Sustrato");
			Usuario_.ejecutar(ID,"INSERT INTO Sustrato(Id, Nombre, IdProducto, Cantidad, Inactivo) VALUES(?, ?, ?, ?, ?)",id,o.name,o.productId,o.quantity,o.inactive);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateSubstrate(Usuario ID, SubstrateOption o) throws CException {
		Usuario_.escribir(ID,PERMISO_SUSTRATOS,"UPDATE Sustrato SET Nombre=?, IdProducto=?, Cantidad=?, Inactivo=? WHERE Id=?",o.name,o.productId,o.quantity,o.inactive,o.id);
	}

	public void deleteSubstrate(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,PERMISO_SUSTRATOS,"DELETE FROM Sustrato WHERE Id=?",id);
	}

	// ---- regiones (tabla Region), países (tabla Pais), bodegas (tabla Bodega)

	private static Vector<Region> getRegiones(Informe inf) {
		Vector<Region> resp=new Vector<Region>();
		for(int i=0; i<inf.size(); i++) {
			Region r=new Region();
			r.id=inf.getInt(i,0);
			r.numero=inf.getInt(i,1);
			r.nombre=""+inf.get(i,2);
			r.inactiva=inf.getInt(i,3);
			resp.add(r);
		}
		return resp;
	}

	public Region getRegion(Usuario ID, int id) throws CException {
		Vector<Region> v=getRegiones(Usuario_.leer(ID,0,"SELECT Id, Numero, Nombre, Inactiva FROM Region WHERE Id=?",id));
		if(v.size()==0) throw new CException("No existe la región "+id);
		return v.get(0);
	}

	public Vector getRegions(Usuario ID, boolean inclusoInactivas) throws CException {
		return getRegiones(Usuario_.leer(ID,0,"SELECT Id, Numero, Nombre, Inactiva FROM Region WHERE Inactiva=0 OR ? ORDER BY Numero",inclusoInactivas));
	}

	public Country findCountry(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Nombre, CodigoAduana, Estado FROM Pais WHERE Id=?",id);
		if(inf.size()==0) throw new CException("No existe el país "+id);
		Country c=new Country();
		c.id=inf.getInt(0,0);
		c.name=""+inf.get(0,1);
		c.customsCode=""+inf.get(0,2);
		c.status=inf.getInt(0,3);
		return c;
	}

	public int insertCountry(Usuario ID, Country c) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=SCon.getId(ID,"Pais");
			Usuario_.ejecutar(ID,"INSERT INTO Pais(Id, Nombre, CodigoAduana, Estado) VALUES(?, ?, ?, ?)",id,c.name,c.customsCode,c.status);
			SCon.finTrans(ID);
			avisarCache(ID,"Pais",id,"Nombre",c.name);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateCountry(Usuario ID, Country c) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Pais SET Nombre=?, CodigoAduana=?, Estado=? WHERE Id=?",c.name,c.customsCode,c.status,c.id);
		avisarCache(ID,"Pais",c.id,"Nombre",c.name);
	}

	public void removeCountry(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,0,"DELETE FROM Pais WHERE Id=?",id);
	}

	public String getWarehouseName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM Bodega WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	// ---- tipos de gasto (tabla TipoGasto; Estado 0 activo, 1 inactivo)

	public ExpenseType getExpenseType(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Nombre, Observacion, Estado FROM TipoGasto WHERE Id=?",id);
		if(inf.size()==0) throw new CException("No existe el tipo de gasto "+id);
		ExpenseType t=new ExpenseType();
		t.id=inf.getInt(0,0);
		t.name=""+inf.get(0,1);
		t.observation=""+inf.get(0,2);
		t.status=inf.getInt(0,3);
		return t;
	}

	public String getExpenseTypeName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM TipoGasto WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	// estado: 1 activos, 0 inactivos, 2 todos. Columnas nombre y observación; el id en la columna extra "id".
	public Informe getExpenseTypes(Usuario ID, int estado) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Observacion, Id FROM TipoGasto WHERE ?=2 OR Estado=? ORDER BY Nombre",estado,1-estado);
		inf.pasarAExtra(2,"id");
		return inf;
	}

	public int insertExpenseType(Usuario ID, ExpenseType t) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_TIPOS_GASTO);
			int id=SCon.getId(ID,"TipoGasto");
			Usuario_.ejecutar(ID,"INSERT INTO TipoGasto(Id, Nombre, Observacion, Estado) VALUES(?, ?, ?, ?)",id,t.name,t.observation,t.status);
			SCon.finTrans(ID);
			avisarCache(ID,"TipoGasto",id,"Nombre",t.name);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateExpenseType(Usuario ID, ExpenseType t) throws CException {
		Usuario_.escribir(ID,PERMISO_TIPOS_GASTO,"UPDATE TipoGasto SET Nombre=?, Observacion=?, Estado=? WHERE Id=?",t.name,t.observation,t.status,t.id);
		avisarCache(ID,"TipoGasto",t.id,"Nombre",t.name);
	}

	public void deleteExpenseType(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,PERMISO_TIPOS_GASTO,"DELETE FROM TipoGasto WHERE Id=?",id);
	}

	// ---- formatos de impresión y otras configuraciones (tabla ConfigImpresion: el objeto que guarda cada ventana, serializado, por
	// documento y clase; uno que nunca se guardó es el objeto nuevo con sus valores iniciales)

	static <T> T getConfig(Usuario ID, String documento, Class<T> clase) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Datos FROM ConfigImpresion WHERE Nombre=?",documento+":"+clase.getSimpleName());
		try {
			if(inf.size()==0) return clase.getDeclaredConstructor().newInstance();
		} catch(Exception e) { throw CException.get(e); }
		return clase.cast(deserializar((byte[])inf.get(0,0)));
	}

	static Object deserializar(byte[] datos) throws CException {
		try { return new ObjectInputStream(new ByteArrayInputStream(datos)).readObject(); } catch(Exception e) { throw CException.get(e); }
	}

	static byte[] serializar(Object o) throws CException {
		ByteArrayOutputStream datos=new ByteArrayOutputStream();
		try {
			ObjectOutputStream out=new ObjectOutputStream(datos);
			out.writeObject(o);
			out.close();
		} catch(Exception e) { throw CException.get(e); }
		return datos.toByteArray();
	}

	static void setConfig(Usuario ID, String documento, Object config) throws CException {
		setConfig(ID,Usuario_.PERMISO_ADMIN,documento,config);
	}

	private static void setConfig(Usuario ID, int idPermiso, String documento, Object config) throws CException {
		Usuario_.escribir(ID,idPermiso,"MERGE INTO ConfigImpresion(Nombre, Datos) KEY(Nombre) VALUES(?, ?)",documento+":"+config.getClass().getSimpleName(),serializar(config));
	}

	public ConfigImpresion getConfigImpresion(Usuario ID) throws CException { return getConfig(ID,"General",ConfigImpresion.class); }
	public ConfigImpresion getPrintConfig(Usuario ID) throws CException { return getConfigImpresion(ID); }
	public ConfigImpresion printConfig(Usuario ID) throws CException { return getConfigImpresion(ID); }
	public void savePrintConfig(Usuario ID, ConfigImpresion c) throws CException { setConfig(ID,"General",c); }
	public PageSetup getPageSetup(Usuario ID) throws CException { return getConfig(ID,"General",PageSetup.class); }
	public void savePageSetup(Usuario ID, PageSetup c) throws CException { setConfig(ID,"General",c); }
	public BookDraftPrintConfig getSalesBookConfig(Usuario ID) throws CException { return getConfig(ID,"LibroVentas",BookDraftPrintConfig.class); }
	public void saveSalesBookConfig(Usuario ID, BookDraftPrintConfig c) throws CException { setConfig(ID,"LibroVentas",c); }
	public BookDraftPrintConfig getPurchaseBookConfig(Usuario ID) throws CException { return getConfig(ID,"LibroCompras",BookDraftPrintConfig.class); }
	public void savePurchaseBookConfig(Usuario ID, BookDraftPrintConfig c) throws CException { setConfig(ID,"LibroCompras",c); }
	public PrintConfig2 getOfferPrintConfig(Usuario ID) throws CException { return getConfig(ID,"Oferta",PrintConfig2.class); }
	public void saveOfferPrintConfig(Usuario ID, PrintConfig2 c) throws CException { setConfig(ID,"Oferta",c); }
	public PrintConfig7 getQuotationRequestPrintConfig(Usuario ID) throws CException { return getConfig(ID,"SolicitudCotizacion",PrintConfig7.class); }
	public void saveQuotationRequestPrintConfig(Usuario ID, PrintConfig7 c) throws CException { setConfig(ID,"SolicitudCotizacion",c); }
	public Units loadQuoteSettings(Usuario ID) throws CException { return getConfig(ID,"Cotizacion",Units.class); }
	public Units getUnits(Usuario ID) throws CException { return loadQuoteSettings(ID); }
	public void saveQuoteSettings(Usuario ID, Units c) throws CException { setConfig(ID,"Cotizacion",c); }
	public PrintConfig4 getWorkOrderPrintConfig(Usuario ID) throws CException { return getConfig(ID,"OT",PrintConfig4.class); }
	public PrintConfig4 loadSettings(Usuario ID) throws CException { return getWorkOrderPrintConfig(ID); }
	public void saveWorkOrderPrintConfig(Usuario ID, PrintConfig4 c) throws CException { setConfig(ID,"OT",c); }
	public WorkOrderConfig loadWorkOrderListConfig(Usuario ID) throws CException { return getConfig(ID,"OT",WorkOrderConfig.class); }
	public WorkOrderConfig getWorkOrderConfig(Usuario ID) throws CException { return loadWorkOrderListConfig(ID); }
	public void saveWorkOrderListConfig(Usuario ID, WorkOrderConfig c) throws CException { setConfig(ID,"OT",c); }
	public PrintConfig8 getValeTraspasoConfig(Usuario ID) throws CException { return getConfig(ID,"ValeTraspaso",PrintConfig8.class); }
	public PrintConfig8 loadPrintConfig(Usuario ID) throws CException { return getValeTraspasoConfig(ID); }
	public void saveValeTraspasoConfig(Usuario ID, PrintConfig8 c) throws CException { setConfig(ID,"ValeTraspaso",c); }
	public PaperLayout getEntryVoucherPrintConfig(Usuario ID) throws CException { return getConfig(ID,"ValeEntrada",PaperLayout.class); }
	public void saveEntryVoucherPrintConfig(Usuario ID, PaperLayout c) throws CException { setConfig(ID,"ValeEntrada",c); }
	public PaperLayout getPaperLayout(Usuario ID) throws CException { return getEntryVoucherPrintConfig(ID); } // el papel de los vales de stock
	public PageMetrics loadReturnVoucherConfig(Usuario ID) throws CException {
		PageMetrics m=getConfig(ID,"ValeDevolucion",PageMetrics.class);
		m.init(); // ValePrinter la usa tal cual (sus medidas en puntos)
		return m;
	}
	public void saveReturnVoucherConfig(Usuario ID, PageMetrics c) throws CException { setConfig(ID,"ValeDevolucion",c); }
	public PaperSettings getValeConfig(Usuario ID) throws CException { return getConfig(ID,"Vale",PaperSettings.class); }
	public void saveValeConfig(Usuario ID, PaperSettings c) throws CException { setConfig(ID,"Vale",c); }
	public PageLayout5 loadValeLayout(Usuario ID) throws CException { return getConfig(ID,"Vale",PageLayout5.class); }
	public void saveValeLayout(Usuario ID, PageLayout5 c) throws CException { setConfig(ID,"Vale",c); }
	public PageLayout4 loadVoucherPrintConfig(Usuario ID) throws CException { return getConfig(ID,"Comprobante",PageLayout4.class); }
	public void saveVoucherPrintConfig(Usuario ID, PageLayout4 c) throws CException { setConfig(ID,"Comprobante",c); }
	public PrintSettings2 loadAdjustmentPrintSettings(Usuario ID) throws CException { return getConfig(ID,"Ajuste",PrintSettings2.class); }
	public void saveAdjustmentPrintSettings(Usuario ID, PrintSettings2 c) throws CException { setConfig(ID,"Ajuste",c); }
	public ExpensePrintConfig getExpensePrintConfig(Usuario ID) throws CException { return getConfig(ID,"Gasto",ExpensePrintConfig.class); }
	public void saveExpensePrintConfig(Usuario ID, ExpensePrintConfig c) throws CException { setConfig(ID,"Gasto",c); }
	public FormatoImpresion getSalesNoteFormat(Usuario ID) throws CException { return getConfig(ID,"NotaVenta",FormatoImpresion.class); }
	public void saveSalesNoteFormat(Usuario ID, FormatoImpresion c) throws CException { setConfig(ID,"NotaVenta",c); }
	public FormatoImpresion cargarFormato(Usuario ID) throws CException { return getConfig(ID,"IngresoEquipo",FormatoImpresion.class); }
	public facturacion.ent.PageSettings getPageSettings(Usuario ID) throws CException { return getConfig(ID,"LibroVentas",facturacion.ent.PageSettings.class); }
	// La codificación de impresora de matriz de puntos elegida para las guías de movimientos (saveMovementGuideOptions); null si ninguna.
	public reutil.CodImp getMovementGuidePrinter(Usuario ID) throws CException { return new DataAccess_().loadPrinterConfig(ID,getIntOption(ID,"impresoraGuiasMovimiento")); }
	public facturacion.ent.DocumentFormat2 getWorkOrderFormat(Usuario ID) throws CException { return getConfig(ID,"OrdenTrabajo",facturacion.ent.DocumentFormat2.class); }
	// Dos ventanas guardan el formato de la orden de compra y dos el del pago, cada una con su clase.
	public OrderPrintConfig getOrderPrintConfig(Usuario ID) throws CException { return getConfig(ID,"OrdenCompra",OrderPrintConfig.class); }
	public PrintConfig3 loadOrderPrintConfig(Usuario ID) throws CException { return getConfig(ID,"OrdenCompra",PrintConfig3.class); }
	public void saveOrderPrintConfig(Usuario ID, Object c) throws CException { setConfig(ID,"OrdenCompra",c); }
	public PrintConfig5 getPaymentPrintConfig(Usuario ID) throws CException { return getConfig(ID,"Pago",PrintConfig5.class); }
	// Las preferencias de cada usuario son suyas (sólo la sesión).
	public UserPreferences loadUserOptions(Usuario ID) throws CException { return getConfig(ID,"Usuario "+ID.nick,UserPreferences.class); }
	public void saveUserOptions(Usuario ID, UserPreferences c) throws CException { setConfig(ID,0,"Usuario "+ID.nick,c); }
	public ConfiguracionStock obtenerOpcionesStock(Usuario ID) throws CException { return getConfig(ID,"Stock",ConfiguracionStock.class); }
	public void guardarOpcionesStock(Usuario ID, ConfiguracionStock c) throws CException { setConfig(ID,"Stock",c); }
	public PrintConfig load(Usuario ID) throws CException { return getConfig(ID,"ComprobanteEgreso",PrintConfig.class); }
	// Los rangos de redondeo de precios.
	public Vector obtenerRedondeos(Usuario ID) throws CException { return getConfig(ID,"Redondeos",Vector.class); }
	public void guardarRedondeos(Usuario ID, Vector rangos) throws CException { setConfig(ID,"Redondeos",rangos); }
	public PageLayout2 getPageLayout(Usuario ID) throws CException { return getConfig(ID,"General",PageLayout2.class); }
	public PrintSettings2 loadPrintSettings(Usuario ID) throws CException { return loadAdjustmentPrintSettings(ID); } // el formato de los vales de ajuste (VoucherPrinter)

	// Guarda lo que manda cada ventana: la configuración de los comprobantes de egreso (la de load) o un pago.
	public void save(Usuario ID, Object o) throws CException {
		if(o instanceof PrintConfig) setConfig(ID,"ComprobanteEgreso",o);
		else if(o instanceof Payment) savePayment(ID,(Payment)o);
		else if(o instanceof facturacion.ent.Order) guardarOrden(ID,(facturacion.ent.Order)o);
		else throw new CException("Método no disponible en el servidor: save("+o.getClass().getSimpleName()+")");
	}
	public PrintConfig6 readPaymentPrintConfig(Usuario ID) throws CException { return getConfig(ID,"Pago",PrintConfig6.class); }
	public void savePaymentPrintConfig(Usuario ID, Object c) throws CException { setConfig(ID,"Pago",c); }

	// ---- vehículos de clientes (tabla Vehiculo) y de despacho (tabla VehiculoDespacho: patente y modelo)

	private static Vehicle getVehiculo(Usuario ID, String condicion, Object valor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Patente, IdMarca, IdModelo, Anio, Motor, Chasis, Kilometraje, IdCliente FROM Vehiculo WHERE "+condicion,valor);
		if(inf.size()==0) return null;
		Vehicle v=new Vehicle();
		v.id=inf.getInt(0,0);
		v.plate=""+inf.get(0,1);
		v.brandId=inf.getInt(0,2);
		v.modelId=v.idModelo=inf.getInt(0,3);
		v.year=inf.getInt(0,4);
		v.engine=v.motor=""+inf.get(0,5);
		v.chassis=v.chasis=""+inf.get(0,6);
		v.mileage=inf.getInt(0,7);
		v.kilometraje=""+v.mileage;
		v.clientId=inf.getInt(0,8);
		return v;
	}

	public Vehicle getVehicle(Usuario ID, int id) throws CException {
		Vehicle v=getVehiculo(ID,"Id=?",id);
		if(v==null) throw new CException("No existe el vehículo "+id);
		return v;
	}

	// null si no hay vehículo con esa patente.
	public Vehicle findVehicleByPlate(Usuario ID, String patente) throws CException {
		return getVehiculo(ID,"Patente=?",patente);
	}

	// estado 1: de clientes activos (o sin cliente), 0: de clientes inactivos, 2: todos. El texto se busca en la patente, el nombre y el RUT
	// del cliente. Columnas patente, marca, modelo, año, cliente, RUT y nombre corto; el id en la columna extra "Id".
	public Informe searchClientVehicles(Usuario ID, int estado, String texto) throws CException {
		String t="%"+texto.toUpperCase()+"%";
		Informe inf=Usuario_.leer(ID,0,"SELECT v.Patente, ma.Nombre, mo.Nombre, v.Anio, c.Nombre, c.Rut, c.NombreCorto, v.Id FROM Vehiculo v "
				+"LEFT JOIN Marca ma ON ma.Id=v.IdMarca LEFT JOIN Modelo mo ON mo.Id=v.IdModelo LEFT JOIN Cliente c ON c.Id=v.IdCliente "
				+"WHERE (?=2 OR COALESCE(c.Inactivo, 0)<>?) AND (UPPER(v.Patente) LIKE ? OR UPPER(c.Nombre) LIKE ? OR c.Rut LIKE ?) ORDER BY v.Patente",estado,estado,t,t,t);
		inf.pasarAExtra(7,"Id");
		return inf;
	}

	private static Object[] valoresVehiculo(Vehicle v) {
		return new Object[] {v.plate,v.brandId,v.modelId,v.year,v.engine,v.chassis,v.mileage,v.clientId,v.id};
	}

	public int insertVehicle(Usuario ID, Vehicle v) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_VEHICULOS);
			v.id=SCon.getId(ID,"Vehiculo");
			Usuario_.ejecutar(ID,"INSERT INTO Vehiculo(Patente, IdMarca, IdModelo, Anio, Motor, Chasis, Kilometraje, IdCliente, Id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",valoresVehiculo(v));
			SCon.finTrans(ID);
			return v.id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateVehicle(Usuario ID, Vehicle v) throws CException {
		Usuario_.escribir(ID,PERMISO_VEHICULOS,"UPDATE Vehiculo SET Patente=?, IdMarca=?, IdModelo=?, Anio=?, Motor=?, Chasis=?, Kilometraje=?, IdCliente=? WHERE Id=?",valoresVehiculo(v));
	}

	public void deleteVehicle(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,PERMISO_VEHICULOS,"DELETE FROM Vehiculo WHERE Id=?",id);
	}

	private static Informe getVehiculoDespacho(Usuario ID, String condicion, Object valor) throws CException {
		return Usuario_.leer(ID,0,"SELECT Id, Patente, Modelo FROM VehiculoDespacho WHERE "+condicion,valor);
	}

	public Vehicle2 getBasicVehicle(Usuario ID, int id) throws CException {
		Vehicle2 v=findVehicle(ID,id);
		if(v==null) throw new CException("No existe el vehículo "+id);
		return v;
	}

	private static Vehicle2 getVehicle2(Informe inf) {
		if(inf.size()==0) return null;
		Vehicle2 v=new Vehicle2();
		v.id=inf.getInt(0,0);
		v.plate=""+inf.get(0,1);
		v.description=""+inf.get(0,2);
		return v;
	}

	public Vehicle2 findVehicle(Usuario ID, int id) throws CException {
		return getVehicle2(getVehiculoDespacho(ID,"Id=?",id));
	}

	public Object getVehicle2(Usuario ID, int id) throws CException {
		return findVehicle(ID,id);
	}

	public Vehicle2 findVehicle2ByPlate(Usuario ID, String patente) throws CException {
		return getVehicle2(getVehiculoDespacho(ID,"Patente=?",patente));
	}

	// El texto se busca en la patente y el modelo (estado: no tienen). Columnas patente y modelo; el id en la columna extra "Id".
	public Informe searchVehicles(Usuario ID, int estado, String texto) throws CException {
		String t="%"+texto.toUpperCase()+"%";
		Informe inf=Usuario_.leer(ID,0,"SELECT Patente, Modelo, Id FROM VehiculoDespacho WHERE UPPER(Patente) LIKE ? OR UPPER(Modelo) LIKE ? ORDER BY Patente",t,t);
		inf.pasarAExtra(2,"Id");
		return inf;
	}

	public int insertBasicVehicle(Usuario ID, Vehicle2 v) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_VEHICULOS_DESPACHO);
			int id=SCon.getId(ID,"VehiculoDespacho");
			Usuario_.ejecutar(ID,"INSERT INTO VehiculoDespacho(Id, Patente, Modelo) VALUES(?, ?, ?)",id,v.plate,v.description);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateBasicVehicle(Usuario ID, Vehicle2 v) throws CException {
		Usuario_.escribir(ID,PERMISO_VEHICULOS_DESPACHO,"UPDATE VehiculoDespacho SET Patente=?, Modelo=? WHERE Id=?",v.plate,v.description,v.id);
	}

	public void deleteBasicVehicle(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,PERMISO_VEHICULOS_DESPACHO,"DELETE FROM VehiculoDespacho WHERE Id=?",id);
	}

	// ---- otras empresas (tabla OtraEmpresa): cuyas listas de precios se consultan y, con AccesoStock 1, cuyo stock se consulta

	private static Vector<OtraEmpresa> getOtrasEmpresas(Informe inf) {
		Vector<OtraEmpresa> resp=new Vector<OtraEmpresa>();
		for(int i=0; i<inf.size(); i++) {
			OtraEmpresa oe=new OtraEmpresa();
			oe.id=inf.getInt(i,0);
			oe.rut=""+inf.get(i,1);
			oe.nombre=""+inf.get(i,2);
			resp.add(oe);
		}
		return resp;
	}

	public Vector getPriceListAccess(Usuario ID) throws CException {
		return getOtrasEmpresas(Usuario_.leer(ID,0,"SELECT Id, Rut, Nombre FROM OtraEmpresa ORDER BY Nombre"));
	}

	public OtraEmpresa findPriceListAccess(Usuario ID, int id) throws CException {
		Vector<OtraEmpresa> v=getOtrasEmpresas(Usuario_.leer(ID,0,"SELECT Id, Rut, Nombre FROM OtraEmpresa WHERE Id=?",id));
		if(v.size()==0) throw new CException("No existe la empresa "+id);
		return v.get(0);
	}

	public String getCompanyName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM OtraEmpresa WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public int insertPriceListAccess(Usuario ID, OtraEmpresa oe) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_OTRAS_EMPRESAS);
			oe.validar();
			int id=SCon.getId(ID,"OtraEmpresa");
			Usuario_.ejecutar(ID,"INSERT INTO OtraEmpresa(Id, Rut, Nombre) VALUES(?, ?, ?)",id,oe.rut,oe.nombre);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updatePriceListAccess(Usuario ID, OtraEmpresa oe) throws CException {
		oe.validar();
		Usuario_.escribir(ID,PERMISO_OTRAS_EMPRESAS,"UPDATE OtraEmpresa SET Rut=?, Nombre=? WHERE Id=?",oe.rut,oe.nombre,oe.id);
	}

	public void deletePriceListAccess(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,PERMISO_OTRAS_EMPRESAS,"DELETE FROM OtraEmpresa WHERE Id=?",id);
	}

	public Vector getStockCompanies(Usuario ID) throws CException {
		return getOtrasEmpresas(Usuario_.leer(ID,0,"SELECT Id, Rut, Nombre FROM OtraEmpresa WHERE AccesoStock=1 ORDER BY Nombre"));
	}

	// Las otras empresas cuyas listas de precios (AccesoListaPreciosOE) o cuyo stock (AccesoStockOE) puede consultar ese usuario.
	public Vector getPriceListAccess(Usuario ID, String nick) throws CException {
		return getOtrasEmpresas(Usuario_.leer(ID,0,"SELECT o.Id, o.Rut, o.Nombre FROM OtraEmpresa o JOIN AccesoListaPreciosOE a ON a.IdOtraEmpresa=o.Id WHERE a.IdUsuario=? ORDER BY o.Nombre",nick));
	}

	public Vector getStockAccess(Usuario ID, String nick) throws CException {
		return getOtrasEmpresas(Usuario_.leer(ID,0,"SELECT o.Id, o.Rut, o.Nombre FROM OtraEmpresa o JOIN AccesoStockOE a ON a.IdOtraEmpresa=o.Id WHERE a.IdUsuario=? ORDER BY o.Nombre",nick));
	}

	public void addStockCompany(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,0,"UPDATE OtraEmpresa SET AccesoStock=1 WHERE Id=?",id);
	}

	public void removeStockCompany(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,0,"UPDATE OtraEmpresa SET AccesoStock=0 WHERE Id=?",id);
	}

	// ---- precios por cantidad (tabla TablaFactor y sus rangos RangoFactor: desde esa cantidad, el precio por el factor)

	public AssignmentTarget getPriceFactorTable(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM TablaFactor WHERE Id=?",id);
		if(inf.size()==0) throw new CException("No existe la tabla de precios por cantidad "+id);
		AssignmentTarget t=new AssignmentTarget();
		t.id=id;
		t.name=""+inf.get(0,0);
		Informe rangos=Usuario_.leer(ID,0,"SELECT Desde, Factor FROM RangoFactor WHERE IdTabla=? ORDER BY Desde",id);
		for(int i=0; i<rangos.size(); i++) {
			FactorRange r=new FactorRange();
			r.fromQuantity=rangos.getBigDecimal(i,0);
			r.factor=rangos.getBigDecimal(i,1);
			t.ranges.add(r);
		}
		t.tiers=t.ranges; // los tramos que lee PriceListByQuantityDialog
		return t;
	}

	// Las tablas de precios por cantidad, por nombre (sin sus rangos; getAssignmentDetail los trae).
	public Vector getAssignmentTargets(Usuario ID) throws CException { return DataAccess_.fichas(ID,AssignmentTarget.class,"id, name","SELECT Id, Nombre FROM TablaFactor ORDER BY Nombre"); }
	public Object getAssignmentDetail(Usuario ID, int id) throws CException { return getPriceFactorTable(ID,id); }

	public String getQuantityPriceName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM TablaFactor WHERE Id=?",id);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	private static void guardarRangos(Usuario ID, AssignmentTarget t) throws Exception {
		Usuario_.ejecutar(ID,"DELETE FROM RangoFactor WHERE IdTabla=?",t.id);
		for(Object o: t.ranges) {
			FactorRange r=(FactorRange)o;
			Usuario_.ejecutar(ID,"INSERT INTO RangoFactor(IdTabla, Desde, Factor) VALUES(?, ?, ?)",t.id,r.fromQuantity,r.factor);
		}
	}

	public int insertPriceFactorTable(Usuario ID, AssignmentTarget t) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			t.id=SCon.getId(ID,"TablaFactor");
			Usuario_.ejecutar(ID,"INSERT INTO TablaFactor(Id, Nombre) VALUES(?, ?)",t.id,t.name);
			guardarRangos(ID,t);
			SCon.finTrans(ID);
			return t.id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updatePriceFactorTable(Usuario ID, AssignmentTarget t) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"UPDATE TablaFactor SET Nombre=? WHERE Id=?",t.name,t.id);
			guardarRangos(ID,t);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void deletePriceFactorTable(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM RangoFactor WHERE IdTabla=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM TablaFactor WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- precios de compra de cada producto por proveedor (tabla PrecioProveedor)

	// Columnas proveedor, precio neto, precio alternativo, código del proveedor y observación; el proveedor en la columna extra "IdProveedor".
	public Informe loadSupplierPrices(Usuario ID, int idProducto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT p.Nombre, pp.PrecioNeto, pp.PrecioAlternativo, pp.CodigoProveedor, pp.Observacion, pp.IdProveedor "
				+"FROM PrecioProveedor pp LEFT JOIN Proveedor p ON p.Id=pp.IdProveedor WHERE pp.IdProducto=? ORDER BY p.Nombre",idProducto);
		inf.pasarAExtra(5,"IdProveedor");
		inf.setTitulosColumnas(new String[]{"Proveedor","Precio Neto","Precio 2","Código","Observación"});
		return inf;
	}

	// El precio neto del producto con ese proveedor (los dos parámetros del medio no lo cambian), o null.
	public Price loadSupplierPrice(Usuario ID, int idProducto, int p2, int tipo, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT PrecioNeto FROM PrecioProveedor WHERE IdProducto=? AND IdProveedor=?",idProducto,idProveedor);
		if(inf.size()==0) return null;
		Price pr=new Price();
		pr.net=pr.unitPrice=inf.getBigDecimal(0,0);
		return pr;
	}

	public String supplierProductCode(Usuario ID, int idProducto, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CodigoProveedor FROM PrecioProveedor WHERE IdProducto=? AND IdProveedor=?",idProducto,idProveedor);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	// Todos los que graban pasan por PurchasePriceDialog, que deja el precio, el código y la observación en price, code y note.
	private static void guardarPrecioProveedor(Usuario ID, int idPermiso, PrecioProveedor pp) throws CException {
		Usuario_.escribir(ID,idPermiso,"MERGE INTO PrecioProveedor(IdProducto, IdProveedor, PrecioNeto, PrecioAlternativo, CodigoProveedor, Observacion) "
				+"KEY(IdProducto, IdProveedor) VALUES(?, ?, ?, ?, ?, ?)",pp.productId,pp.supplierId,pp.price,pp.alternatePrice,pp.code,pp.note);
	}

	public void insertSupplierPrice(Usuario ID, PrecioProveedor pp) throws CException {
		guardarPrecioProveedor(ID,PERMISO_PRODUCTOS,pp);
	}

	public void updateSupplierPrice(Usuario ID, PrecioProveedor pp) throws CException {
		guardarPrecioProveedor(ID,PERMISO_PRODUCTOS,pp);
	}

	// El precio de la última compra al proveedor. Listas de Precios de Compra (Modificar Precio) no da el código del proveedor: sin otro escrito queda el guardado.
	public void updatePurchasePrice(Usuario ID, PrecioProveedor pp) throws CException {
		if(pp.code.length()==0) pp.code=java.util.Objects.requireNonNullElse(supplierProductCode(ID,pp.productId,pp.supplierId),"");
		guardarPrecioProveedor(ID,0,pp);
	}

	public void deleteSupplierPrice(Usuario ID, int idProducto, int idProveedor) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"DELETE FROM PrecioProveedor WHERE IdProducto=? AND IdProveedor=?",idProducto,idProveedor);
	}

	// ---- plantillas de descripción (tabla PlantillaDescripcion: nombre y texto)

	public DescriptionTemplate getDescriptionTemplate(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Nombre, Texto FROM PlantillaDescripcion WHERE Id=?",id);
		if(inf.size()==0) throw new CException("No existe la plantilla "+id);
		DescriptionTemplate t=new DescriptionTemplate();
		t.id=inf.getInt(0,0);
		t.name=""+inf.get(0,1);
		t.description=t.text=""+inf.get(0,2);
		return t;
	}

	public int addDescriptionTemplate(Usuario ID, DescriptionTemplate t) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=SCon.getId(ID,"PlantillaDescripcion");
			Usuario_.ejecutar(ID,"INSERT INTO PlantillaDescripcion(Id, Nombre, Texto) VALUES(?, ?, ?)",id,t.name,t.description);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateDescriptionTemplate(Usuario ID, DescriptionTemplate t) throws CException {
		Usuario_.escribir(ID,0,"UPDATE PlantillaDescripcion SET Nombre=?, Texto=? WHERE Id=?",t.name,t.description,t.id);
	}

	public void deleteDescriptionTemplate(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,0,"DELETE FROM PlantillaDescripcion WHERE Id=?",id);
	}

	// ---- tablas de mantención como las de DataAccess_ (Inactivo 1: no vigente): rutas de despacho, tipos de lugar de entrega, tipos de
	// abono en cuenta y tipos de equipo (ItemRecord: su nombre, el que escribe su ventana en name y Mantención de Herramientas muestra como description)

	private static final String C_NOMBRE="Nombre, Inactivo", C_TIPO_EQUIPO=C_NOMBRE, F_TIPO_EQUIPO="name/description, status";

	public DispatchRoute getRoute(Usuario ID, int id) throws CException { return DataAccess_.ficha(ID,new DispatchRoute(),"SELECT Id, "+C_NOMBRE+" FROM RutaDespacho WHERE Id=?",id,"id, name, status"); }
	public Vector getRoutes(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,DispatchRoute.class,"RutaDespacho",C_NOMBRE,"name, status",filtro); }
	public int insertRoute(Usuario ID, DispatchRoute r) throws CException { return DataAccess_.grabar(ID,"RutaDespacho",C_NOMBRE,r,"name, status"); }
	public void updateRoute(Usuario ID, DispatchRoute r) throws CException { DataAccess_.grabar(ID,"RutaDespacho",C_NOMBRE,r,"name, status"); }
	public void deleteRoute(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"RutaDespacho",id,"SELECT Id FROM Cliente WHERE IdRutaDespacho=?"); }

	public DeliveryPlaceType getDeliveryPlaceType(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new DeliveryPlaceType(),"SELECT Id, "+C_NOMBRE+" FROM TipoLugarEntregaCliente WHERE Id=?",id,"id, name, status");
	}

	public Object fetchPlace(Usuario ID, int id) throws CException { return getDeliveryPlaceType(ID,id); }
	public int insertDeliveryPlaceType(Usuario ID, DeliveryPlaceType t) throws CException { return DataAccess_.grabar(ID,"TipoLugarEntregaCliente",C_NOMBRE,t,"name, status"); }
	public void updateDeliveryPlaceType(Usuario ID, DeliveryPlaceType t) throws CException { DataAccess_.grabar(ID,"TipoLugarEntregaCliente",C_NOMBRE,t,"name, status"); }
	public void deleteDeliveryPlaceType(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"TipoLugarEntregaCliente",id); }

	public BankAccountTypeRecord getBankAccountType(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new BankAccountTypeRecord(),"SELECT Id, "+C_NOMBRE+" FROM TipoAbonoCuenta WHERE Id=?",id,"id, name, inactive");
	}

	public int addBankAccountType(Usuario ID, BankAccountTypeRecord t) throws CException { return DataAccess_.grabar(ID,"TipoAbonoCuenta",C_NOMBRE,t,"name, inactive"); }
	public void updateBankAccountType(Usuario ID, BankAccountTypeRecord t) throws CException { DataAccess_.grabar(ID,"TipoAbonoCuenta",C_NOMBRE,t,"name, inactive"); }
	public void deleteBankAccountType(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"TipoAbonoCuenta",id,"SELECT Id FROM Deposito WHERE Tipo=?"); }

	public ItemRecord getItemRecord(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new ItemRecord(),"SELECT Id, "+C_TIPO_EQUIPO+" FROM TipoEquipo WHERE Id=?",id,"id, "+F_TIPO_EQUIPO);
	}

	public ItemRecord getEquipmentType(Usuario ID, int id) throws CException { return getItemRecord(ID,id); }
	public Vector getEquipmentTypes(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,ItemRecord.class,"TipoEquipo",C_TIPO_EQUIPO,F_TIPO_EQUIPO,filtro); }
	public int insertItemRecord(Usuario ID, ItemRecord r) throws CException { return DataAccess_.grabar(ID,"TipoEquipo",C_TIPO_EQUIPO,r,F_TIPO_EQUIPO); }
	public void updateItemRecord(Usuario ID, ItemRecord r) throws CException { DataAccess_.grabar(ID,"TipoEquipo",C_TIPO_EQUIPO,r,F_TIPO_EQUIPO); }
	public void deleteItemRecord(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"TipoEquipo",id); }

	// ---- más tablas de mantención: tipos de cliente (su lista), tipos de troquel y prensas (órdenes de trabajo), aseguramientos de venta,
	// perfiles de impresión, puestos de trabajo (PC: nombre e IP); la condición de pago de varios proveedores

	public Informe findClients(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Id FROM TipoCliente WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Tipo de Cliente"});
		inf.pasarAExtra(1,"id");
		return inf;
	}

	public void setPaymentCondition(Usuario ID, Vector proveedores, Object idCondicion) throws CException {
		DataAccess_.marcar(ID,"UPDATE Proveedor SET IdCondicionPago=? WHERE Id=?",proveedores,idCondicion);
	}

	public String getTypeName(Usuario ID, int id) throws CException { ItemRecord r=getItemRecord(ID,id); return r==null ? "" : r.name; }

	private static final String C_TROQUEL="Nombre, Inactivo, PermiteGolpes, PermiteCarreras", F_TROQUEL="name, status, allowsStrikes, allowsStrokes";

	public facturacion.ent.Die getDie(Usuario ID, int id) throws CException { return DataAccess_.ficha(ID,new facturacion.ent.Die(),"SELECT Id, "+C_TROQUEL+" FROM TipoTroquel WHERE Id=?",id,"id, "+F_TROQUEL); }
	public Vector listDies(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,facturacion.ent.Die.class,"TipoTroquel",C_TROQUEL,F_TROQUEL,filtro); }
	public int insertDie(Usuario ID, facturacion.ent.Die d) throws CException { return d.id=DataAccess_.grabar(ID,"TipoTroquel",C_TROQUEL,d,F_TROQUEL); }
	public void updateDie(Usuario ID, facturacion.ent.Die d) throws CException { DataAccess_.grabar(ID,"TipoTroquel",C_TROQUEL,d,F_TROQUEL); }
	public void deleteDie(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"TipoTroquel",id); }

	public facturacion.ent.ItemLista getPress(Usuario ID, int id) throws CException { return DataAccess_.ficha(ID,new facturacion.ent.ItemLista(),"SELECT Id, "+C_NOMBRE+" FROM Prensa WHERE Id=?",id,"id, name, inactive"); }
	public Vector findItems(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,facturacion.ent.ItemLista.class,"Prensa",C_NOMBRE,"name, inactive",filtro); }
	public int insertPress(Usuario ID, facturacion.ent.ItemLista p) throws CException { return p.id=DataAccess_.grabar(ID,"Prensa",C_NOMBRE,p,"name, inactive"); }
	public void updatePress(Usuario ID, facturacion.ent.ItemLista p) throws CException { DataAccess_.grabar(ID,"Prensa",C_NOMBRE,p,"name, inactive"); }
	public void deletePress(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"Prensa",id); }
	// Los nombres que muestra la orden de trabajo ("" si no existe).
	public String getPressName(Usuario ID, int id) throws CException { facturacion.ent.ItemLista p=getPress(ID,id); return p==null ? "" : p.name; }
	public String getDieTypeName(Usuario ID, int id) throws CException { facturacion.ent.Die d=getDie(ID,id); return d==null ? "" : d.name; }
	// Una solicitud de precio bajo (sendAuthRequest) y un e-mail al usuario que autoriza (su e-mail de autorización en línea), desde la cuenta
	// que envía las de precio bajo de la sucursal del documento, con las líneas bajo su precio permitido y el aviso del total.
	public int sendAuthRequestByEmail(Usuario ID, facturacion.ent.AuthRequest r, facturacion.ent.Cobranza c, String nick) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT EmailAutEnLinea FROM Usuario WHERE Nick=?",nick);
		if(inf.size()==0 || (""+inf.get(0,0)).length()==0) throw new CException("El usuario "+nick+" no tiene e-mail para autorizar en línea.");
		Informe suc=Usuario_.leer(ID,0,"SELECT IdCuentaEmailPB FROM Sucursal WHERE Id=?",r.documento==null ? 0 : r.documento.branchId);
		reutil.CuentaEmail cuenta=suc.size()==0 ? null : new DataAccess_().getEmailAccount(ID,suc.getInt(0,0));
		if(cuenta==null) throw new CException("La sucursal no tiene cuenta de correo para las solicitudes de precio bajo.");
		int id=sendAuthRequest(ID,r);
		StringBuilder texto=new StringBuilder("El usuario "+ID.nick+" solicita autorizar precios bajos.\n"+r.observacion);
		for(int i=0; c!=null && c.details!=null && i<c.details.size(); i++) for(int j=0; j<c.details.getNCols(); j++) texto.append(j==0 ? "\n" : "  ").append(c.details.get(i,j));
		if(c!=null && c.totalMessage!=null) texto.append("\n").append(c.totalMessage);
		try { reutil.Mail.postMail(cuenta,""+inf.get(0,0),"Solicitud de precio bajo N° "+id,texto.toString()); } catch(Exception e) { throw CException.get(e); }
		return id;
	}

	// La orden de compra (su archivo) por e-mail desde la casilla de la empresa a los destinatarios (separados por comas), con el título
	// adicional en el asunto; responderA, si lo hay.
	public void enviarOrdenPorEmail(Usuario ID, CreditNote orden, reutil.Archivo archivo, String para, String responderA, String titulo, String cuerpo) throws CException {
		Vector<String> v=new Vector<String>();
		for(String s: para.split(",")) if(s.trim().length()>0) v.add(s.trim());
		DataAccess_.enviarArchivo(ID,v,"Orden de Compra N° "+orden.number+(titulo.length()>0 ? " - "+titulo : ""),cuerpo,responderA,archivo);
	}
	// Las líneas de una orden de trabajo (WorkOrderEditor), por su N°: su cantidad (el descuento en proporción), su precio con el % de descuento,
	// o la línea entera (sin N°, una más); la orden se graba de nuevo con sus totales. Cerrarla y reabrirla, con el permiso 825.
	public void updateLineQuantity(Usuario ID, int numero, int tipo, int linea, BigDecimal cantidad) throws CException {
		Invoice doc=DataAccess_.conLinea(ID,numero,tipo,linea);
		facturacion.ent.DocumentLine l=(facturacion.ent.DocumentLine)doc.lines.get(linea-1);
		l.quantity=cantidad;
		DataAccess_.guardar(ID,doc);
	}
	public void updateLinePrice(Usuario ID, int numero, int tipo, int linea, BigDecimal precio, BigDecimal descuento) throws CException {
		Invoice doc=DataAccess_.conLinea(ID,numero,tipo,linea);
		facturacion.ent.DocumentLine l=(facturacion.ent.DocumentLine)doc.lines.get(linea-1);
		l.unitPrice=precio;
		l.discountPercent=descuento;
		DataAccess_.guardar(ID,doc);
	}
	public void saveLine(Usuario ID, facturacion.ent.DocumentLine l) throws CException {
		Invoice doc=l.lineNumber==0 ? DataAccess_.buscar(ID,l.docNumber,l.docType,0) : DataAccess_.conLinea(ID,l.docNumber,l.docType,l.lineNumber);
		if(doc==null) throw new CException("No existe el documento N° "+l.docNumber+".");
		if(l.code==null || l.code.length()==0) l.code=l.productCode;
		if(l.lineNumber==0) doc.lines.add(l);
		else doc.lines.set(l.lineNumber-1,l);
		DataAccess_.guardar(ID,doc);
	}
	public void setClosed(Usuario ID, int numero, int tipo, int cerrada) throws CException {
		Usuario_.escribir(ID,825,"UPDATE Documento SET Cerrada=? WHERE Numero=? AND Tipo=? AND IdProveedor=0",cerrada,numero,tipo);
	}
	// La orden de trabajo de ese número (la de imprenta, del tipo dado) como la leen sus ventanas; annulled: si está nula.
	public facturacion.ent.WorkOrder4 loadWorkOrder(Usuario ID, long numero) throws CException {
		Invoice inv=DataAccess_.buscar(ID,numero,OT,0);
		if(inv==null) return null;
		facturacion.ent.WorkOrder4 o=datosOrden(ID,DataAccess_.copiar(inv,new facturacion.ent.WorkOrder4()),numero,OT,DATOS_KILOS);
		for(int i=0; i<o.lineWeights.size() && i<o.lines.size(); i++) ((facturacion.ent.DocumentLine)o.lines.get(i)).weight=(BigDecimal)o.lineWeights.get(i);
		o.annulled=inv.anulada;
		// su estado (WorkOrder4.STATUS_CODES), no el de nula que copió: facturada si tiene un documento relacionado, como el Estado del listado
		o.status=Usuario_.leer(ID,0,"SELECT 1 FROM Documento d WHERE d.Id=? AND NOT "+ReportService_.SIN_RELACION,inv.id).size();
		return o;
	}
	public facturacion.ent.WorkOrder3 getLabelWorkOrder(Usuario ID, long numero, int tipo) throws CException {
		Invoice inv=DataAccess_.buscar(ID,numero,tipo,0);
		if(inv==null) return null;
		facturacion.ent.WorkOrder3 o=datosOrden(ID,DataAccess_.copiar(inv,new facturacion.ent.WorkOrder3()),numero,tipo,DATOS_ETIQUETAS);
		o.annulled=inv.anulada;
		return o;
	}

	private static final String C_ASEGURAMIENTO="Codigo, Nombre, Inactivo", F_ASEGURAMIENTO="code, name, status";

	public facturacion.ent.Aseguramiento getSaleInsurance(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.Aseguramiento(),"SELECT Id, "+C_ASEGURAMIENTO+" FROM Aseguramiento WHERE Id=?",id,"id, "+F_ASEGURAMIENTO);
	}

	public int insertSaleInsurance(Usuario ID, facturacion.ent.Aseguramiento a) throws CException { return a.id=DataAccess_.grabar(ID,"Aseguramiento",C_ASEGURAMIENTO,a,F_ASEGURAMIENTO); }
	public void updateSaleInsurance(Usuario ID, facturacion.ent.Aseguramiento a) throws CException { DataAccess_.grabar(ID,"Aseguramiento",C_ASEGURAMIENTO,a,F_ASEGURAMIENTO); }
	public void deleteSaleInsurance(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"Aseguramiento",id,"SELECT Id FROM Cliente WHERE IdAseguramiento=?"); }

	// La impresora de cada uno de los 16 documentos del perfil (ImpresoraNN) y si pregunta antes de imprimir (DialogoNN).
	static final String C_PERFIL, F_PERFIL;
	static {
		StringBuilder c=new StringBuilder("Nombre, IdSucursal, PorDefecto, Inactivo"), f=new StringBuilder("name, branchId, byDefault, state");
		for(int i=1; i<=16; i++) {
			String n=(i<10 ? "0" : "")+i;
			c.append(", Impresora").append(n).append(", Dialogo").append(n);
			f.append(", printerId").append(n).append(", showDialog").append(n);
		}
		C_PERFIL=c.toString();
		F_PERFIL=f.toString();
	}

	public facturacion.ent.PrintProfile getPrintProfile(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.PrintProfile(),"SELECT Id, "+C_PERFIL+" FROM PerfilImpresion WHERE Id=?",id,"id, "+F_PERFIL);
	}

	// Un perfil por omisión por sucursal: al marcar uno, los otros de su sucursal dejan de serlo.
	private static int grabarPerfil(Usuario ID, facturacion.ent.PrintProfile p) throws CException {
		p.id=DataAccess_.grabar(ID,"PerfilImpresion",C_PERFIL,p,F_PERFIL);
		if(p.byDefault==1) Usuario_.escribir(ID,0,"UPDATE PerfilImpresion SET PorDefecto=0 WHERE IdSucursal=? AND Id<>?",p.branchId,p.id);
		return p.id;
	}

	public int insertPrintProfile(Usuario ID, facturacion.ent.PrintProfile p) throws CException { return grabarPerfil(ID,p); }
	public void updatePrintProfile(Usuario ID, facturacion.ent.PrintProfile p) throws CException { grabarPerfil(ID,p); }
	public void deletePrintProfile(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"PerfilImpresion",id); }

	public facturacion.ent.Workstation findWorkstation(Usuario ID, String nombre) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.Workstation(),"SELECT Nombre, IP FROM PC WHERE Nombre=?",nombre,"name, ip");
	}

	public void insertWorkstation(Usuario ID, facturacion.ent.Workstation w) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,Usuario_.PERMISO_ADMIN);
			if(Usuario_.get(ID,"SELECT Id FROM PC WHERE Nombre=?",w.name).size()>0) throw new CException("Ya existe el puesto "+w.name+".");
			Usuario_.ejecutar(ID,"INSERT INTO PC(Id, Nombre, IP) VALUES(?, ?, ?)",SCon.getId(ID,"PC"),w.name,w.ip);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateWorkstation(Usuario ID, facturacion.ent.Workstation w, String nombre) throws CException {
		Usuario_.escribir(ID,Usuario_.PERMISO_ADMIN,"UPDATE PC SET Nombre=?, IP=? WHERE Nombre=?",w.name,w.ip,nombre);
	}

	public void removeWorkstation(Usuario ID, String nombre) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,Usuario_.PERMISO_ADMIN);
			Usuario_.ejecutar(ID,"DELETE FROM PCConexion WHERE IdPC IN (SELECT Id FROM PC WHERE Nombre=?)",nombre);
			Usuario_.ejecutar(ID,"DELETE FROM PC WHERE Nombre=?",nombre);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Si el empleado es un vendedor vigente (tiene ficha de vendedor y no está inactivo).
	public boolean tienePermisoVendedor(Usuario ID, int idEmpleado) throws CException {
		return Usuario_.leer(ID,0,"SELECT v.IdEmpleado FROM Vendedor v JOIN Empleado e ON e.Id=v.IdEmpleado WHERE v.IdEmpleado=? AND e.Inactivo=0",idEmpleado).size()>0;
	}

	// Las comunas (sus ids) pasan al sector de despacho.
	public void assignComunas(Usuario ID, Vector comunas, int idSector) throws CException { DataAccess_.marcar(ID,"UPDATE Comuna SET IdSector=? WHERE Id=?",comunas,idSector); }

	public String findName(Usuario ID, int idTipo) throws CException { DeliveryPlaceType t=getDeliveryPlaceType(ID,idTipo); return t==null ? "" : t.name; }

	public Vector findObservations(Usuario ID, int filtro) throws CException {
		return DataAccess_.vigentes(ID,facturacion.ent.ObservationType.class,"TipoObservacion",DataAccess_.C_TIPO_OBS,DataAccess_.F_TIPO_OBS,filtro);
	}

	public String getObservationTypeName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM TipoObservacion WHERE Id=?",id);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// La observación de un producto.
	public void updateObservation(Usuario ID, int idProducto, String observacion) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"UPDATE Producto SET Observacion=? WHERE Id=?",observacion,idProducto);
	}

	// ---- bases de impresión de cartas y otros documentos especiales (BaseImpresion: nombre, Inactivo y el PrintConfig serializado)

	public Informe getBases(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Id FROM BaseImpresion WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Base"});
		inf.pasarAExtra(1,"id");
		return inf;
	}

	public PrintConfig getPrintConfig(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Datos FROM BaseImpresion WHERE Id=?",id);
		if(inf.size()==0) return null;
		PrintConfig c=(PrintConfig)deserializar((byte[])inf.get(0,0));
		c.id=id;
		return c;
	}

	private static int grabarBase(Usuario ID, PrintConfig c) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(c.id==0) c.id=SCon.getId(ID,"BaseImpresion");
			if(Usuario_.ejecutar(ID,"UPDATE BaseImpresion SET Nombre=?, Inactivo=?, Datos=? WHERE Id=?",c.name,c.inactive,serializar(c),c.id)==0)
				Usuario_.ejecutar(ID,"INSERT INTO BaseImpresion(Id, Nombre, Inactivo, Datos) VALUES(?, ?, ?, ?)",c.id,c.name,c.inactive,serializar(c));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return c.id;
	}

	public int insertPrintConfig(Usuario ID, PrintConfig c) throws CException { return grabarBase(ID,c); }
	public void updatePrintConfig(Usuario ID, PrintConfig c) throws CException { grabarBase(ID,c); }

	// ---- más opciones (tabla Opcion): los de la ventana de clientes y otras

	public facturacion.ent.ClientSettings getSettings(Usuario ID) throws CException { return getConfig(ID,"Cliente",facturacion.ent.ClientSettings.class); }
	public int getUserType(Usuario ID) throws CException { return getIntOption(ID,"ordenarCCPorCodigo"); } // 1: los centros de costo por código
	public String getCurrencyCode(Usuario ID) throws CException { return getListMarginType(ID); } // CostMarginDialog lo pasa como tipo de margen a PriceList.priceFromMargin
	public int getScale(Usuario ID) throws CException { return getIntOption(ID,"escalaCalculo"); }
	public String getContractorData(Usuario ID) throws CException { return getString(ID,"datosContratista"); }

	public Vector loadTaxes(Usuario ID) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.Tax.class,"id, "+DataAccess_.F_IMPUESTO,"SELECT Id, "+DataAccess_.C_IMPUESTO+" FROM Impuesto WHERE Inactivo=0 ORDER BY Codigo");
	}

	// La lista de comisiones de los vendedores (ids de sus empleados); 0: sin lista.
	public void setCommissionList(Usuario ID, Object vendedores, Object idLista) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_VENDEDORES);
			for(Object v: (Vector)vendedores) Usuario_.ejecutar(ID,"UPDATE Vendedor SET IdListaComisiones=? WHERE IdEmpleado=?",idLista,v);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void clearCommissionList(Usuario ID, Object vendedores) throws CException { setCommissionList(ID,vendedores,0); }

	// La descripción de un tipo de documento de referencia por su código (TipoDocReferencia).
	public String getTypeDescription(Usuario ID, String codigo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Descripcion FROM TipoDocReferencia WHERE Codigo=?",codigo);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// El código que le da al producto su primer proveedor (PrecioProveedor).
	public String getProviderCode(Usuario ID, int idProducto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CodigoProveedor FROM PrecioProveedor WHERE IdProducto=? AND CodigoProveedor<>'' ORDER BY IdProveedor",idProducto);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// Las otras empresas cuyas listas de precios puede consultar el usuario (AccesoListaPreciosOE).
	public Vector getDefaultCompanies(Usuario ID) throws CException {
		return getPriceListAccess(ID,ID.nick);
	}

	// Código y nombre de los puertos del estado (1 vigentes, 0 no, 2 todos) cuyo código o nombre es el texto (exacto) o lo contiene.
	public Informe findPorts(Usuario ID, String texto, boolean exacto, int estado) throws CException {
		String t=exacto ? texto.trim().toUpperCase() : "%"+texto.trim().toUpperCase()+"%";
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Nombre FROM Puerto WHERE (?=2 OR Inactivo=1-?) AND (UPPER(Nombre) LIKE ? OR CAST(Id AS VARCHAR) LIKE ?) ORDER BY Id",estado,estado,t,t);
		inf.setTitulosColumnas(new String[]{"Código","Puerto"});
		inf.copiarAExtra(0,"Id");
		return inf;
	}

	public facturacion.ent.ArrivalPort findPortByCode(Usuario ID, String codigo) throws CException {
		try { return getPort(ID,Integer.parseInt(codigo.trim())); } catch(NumberFormatException e) { return null; }
	}

	// ---- revisiones de los detalles de una corrección de costos (RevisionCorreccion: su número correlativo por corrección, fecha, usuario y
	// las líneas serializadas); guardar una revisión pasa sus líneas a la corrección (y sus costos a los productos)

	public facturacion.ent.Revision getRevisionCorreccion(Usuario ID, long numero, int revision) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdCorreccion, Numero, Fecha, Usuario, Detalles FROM RevisionCorreccion WHERE IdCorreccion=? AND Numero=?",numero,revision);
		if(inf.size()==0) return null;
		facturacion.ent.Revision r=DataAccess_.llenar(new facturacion.ent.Revision(),inf,0,"id, numero, fecha, usuario");
		r.detalles=(Vector)deserializar((byte[])inf.get(0,4));
		return r;
	}

	// La última revisión; sin revisiones, la corrección tal como se grabó (revisión 0).
	public facturacion.ent.Revision getUltimaRevision(Usuario ID, long numero) throws CException {
		int ultima=Usuario_.leer(ID,0,"SELECT COALESCE(MAX(Numero), 0) FROM RevisionCorreccion WHERE IdCorreccion=?",numero).getInt(0,0);
		if(ultima>0) return getRevisionCorreccion(ID,numero,ultima);
		facturacion.ent.Correccion c=new DataAccess_().getCostCorrection(ID,(int)numero);
		if(c==null) throw new CException("No existe la corrección N° "+numero+".");
		facturacion.ent.Revision r=new facturacion.ent.Revision();
		r.id=c.number;
		r.fecha=c.date;
		r.usuario=c.user;
		r.detalles=c.details;
		return r;
	}

	public int guardarRevision(Usuario ID, facturacion.ent.Revision r) throws CException {
		facturacion.ent.Correccion c=new DataAccess_().getCostCorrection(ID,r.id);
		if(c==null) throw new CException("No existe la corrección N° "+r.id+".");
		c.details=r.detalles;
		DataAccess_.grabarCorreccion(ID,c,false);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			r.numero=Usuario_.get(ID,"SELECT COALESCE(MAX(Numero), 0)+1 FROM RevisionCorreccion WHERE IdCorreccion=?",r.id).getInt(0,0);
			Usuario_.ejecutar(ID,"INSERT INTO RevisionCorreccion(IdCorreccion, Numero, Fecha, Usuario, Detalles) VALUES(?, ?, ?, ?, ?)",r.id,r.numero,new Fecha().toInt(),ID.nick,
					serializar(r.detalles));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return r.numero;
	}

	// ---- revisiones de los detalles de un vale de stock (de entrada, salida, traspaso, ajuste o toma de inventario), por el número del vale
	// como lo piden sus ventanas (si dos tipos tienen el número, el último grabado): cada una serializada en RevisionDocumento del vale, con su
	// número correlativo, fecha y usuario; la revisión 0 es el vale como se grabó. Guardar una revisión graba sus líneas en el vale (y su stock).

	static final int[] TIPOS_REVISION={DocumentTypes.ENTRY_VOUCHER,DocumentTypes.EXIT_VOUCHER,DocumentTypes.TRANSFER_VOUCHER,DocumentTypes.ADJUSTMENT_VOUCHER,DocumentTypes.INVENTORY_COUNT};
	static final Class[] CLASES_REVISION={facturacion.ent.ValeEntrada.class,facturacion.ent.ValeSalida.class,facturacion.ent.TransferVoucher.class,
			facturacion.ent.AdjustmentVoucher.class,facturacion.ent.InventoryCount.class};

	// El Id y el tipo del vale del número.
	static Informe valeRevisado(Usuario ID, long numero) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Tipo FROM Documento WHERE Numero=? AND IdProveedor=0 AND Tipo IN (?, ?, ?, ?, ?) ORDER BY Id DESC",numero,
				TIPOS_REVISION[0],TIPOS_REVISION[1],TIPOS_REVISION[2],TIPOS_REVISION[3],TIPOS_REVISION[4]);
		if(inf.size()==0) throw new CException("No existe el vale N° "+numero+".");
		return inf;
	}

	// La revisión 0: las líneas, fecha y bodegas del vale como está grabado; su id es el número del vale.
	static facturacion.ent.VoucherRevision revisionCero(Usuario ID, long numero, int tipo) throws CException {
		facturacion.ent.VoucherRevision r=buscarVale(ID,new facturacion.ent.VoucherRevision(),tipo,numero,facturacion.ent.VoucherDetail.class);
		r.id=(int)numero;
		r.number=r.revisionNumber=0;
		return r;
	}

	// null si no existe.
	public facturacion.ent.VoucherRevision getRevision(Usuario ID, long numero, int revision) throws CException {
		Informe vale=valeRevisado(ID,numero);
		Informe inf=Usuario_.leer(ID,0,"SELECT Datos FROM RevisionDocumento WHERE IdDocumento=? AND Revision=?",vale.getInt(0,0),revision);
		if(inf.size()>0) return (facturacion.ent.VoucherRevision)deserializar((byte[])inf.get(0,0));
		return revision==0 ? revisionCero(ID,numero,vale.getInt(0,1)) : null;
	}

	public facturacion.ent.VoucherRevision getLastRevision(Usuario ID, long numero) throws CException {
		Informe vale=valeRevisado(ID,numero);
		return getRevision(ID,numero,Usuario_.leer(ID,0,"SELECT COALESCE(MAX(Revision), 0) FROM RevisionDocumento WHERE IdDocumento=?",vale.getInt(0,0)).getInt(0,0));
	}

	// Devuelve el número de la nueva revisión (la última más uno); la primera guarda antes la revisión 0.
	public int saveRevision(Usuario ID, facturacion.ent.VoucherRevision r) throws CException {
		Informe vale=valeRevisado(ID,r.id);
		int id=vale.getInt(0,0), tipo=vale.getInt(0,1);
		boolean primera=Usuario_.leer(ID,0,"SELECT Revision FROM RevisionDocumento WHERE IdDocumento=?",id).size()==0;
		facturacion.ent.VoucherRevision cero=primera ? revisionCero(ID,r.id,tipo) : null;
		Object v=valeDelTipo(ID,r.id,tipo);
		Vector detalles=(Vector)valor(v,"details/lines");
		detalles.clear();
		detalles.addAll(r.details);
		guardarVale(ID,v,tipo);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(cero!=null) Usuario_.ejecutar(ID,"INSERT INTO RevisionDocumento(IdDocumento, Revision, Datos) VALUES(?, 0, ?)",id,serializar(cero));
			r.number=r.revisionNumber=Usuario_.get(ID,"SELECT COALESCE(MAX(Revision), 0)+1 FROM RevisionDocumento WHERE IdDocumento=?",id).getInt(0,0);
			r.date=new Fecha();
			r.user=ID.nick;
			r.userName=""+Usuario_.get(ID,"SELECT COALESCE(MAX(Nombre), '') FROM Usuario WHERE Nick=?",ID.nick).get(0,0);
			Usuario_.ejecutar(ID,"INSERT INTO RevisionDocumento(IdDocumento, Revision, Datos) VALUES(?, ?, ?)",id,r.number,serializar(r));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return r.number;
	}

	// El vale del tipo relacionado (DocumentoRelacionado) con el documento de compra o venta del tipo y número (0: el último) cuyo proveedor o
	// cliente tiene el RUT (vacío: cualquiera), con su número de líneas; null si no tiene.
	static <T> T valeDelDocumento(Usuario ID, String rut, int tipoDoc, long numero, boolean compra, T vale, int tipoVale) throws CException {
		String r=rut==null ? "" : DataAccess_.simple(rut);
		Informe inf=Usuario_.leer(ID,0,"SELECT v.Numero FROM Documento d JOIN DocumentoRelacionado r ON d.Id IN (r.IdDocumento, r.IdRelacionado) JOIN Documento v "+
				"ON v.Id IN (r.IdDocumento, r.IdRelacionado) AND v.Id<>d.Id WHERE d.Tipo=? AND (?=0 OR d.Numero=?) AND d.Compra=? AND v.Tipo=? AND (?='' OR "+
				"(SELECT "+DataAccess_.RUT_SIMPLE+" FROM "+(compra ? "Proveedor WHERE Id=d.IdProveedor" : "Cliente WHERE Id=d.IdCliente")+")=?) ORDER BY d.Id DESC",
				tipoDoc,numero,numero,compra ? 1 : 0,tipoVale,r,r);
		if(inf.size()==0) return null;
		vale=buscarVale(ID,vale,tipoVale,inf.getLong(0,0),facturacion.ent.VoucherDetail.class);
		poner(vale,"detailCount",((Vector)valor(vale,"details/lines")).size());
		return vale;
	}

	// Una devolución de compra sale del stock con un vale de salida; las otras compras entran con uno de entrada. En ventas, al revés.
	public facturacion.ent.ValeEntrada findPurchaseEntryVoucher(Usuario ID, String rut, int tipo, int numero) throws CException {
		return valeDelDocumento(ID,rut,tipo,numero,true,new facturacion.ent.ValeEntrada(),DocumentTypes.ENTRY_VOUCHER);
	}
	public facturacion.ent.ValeSalida findPurchaseExitVoucher(Usuario ID, String rut, int tipo, int numero) throws CException {
		return valeDelDocumento(ID,rut,tipo,numero,true,new facturacion.ent.ValeSalida(),DocumentTypes.EXIT_VOUCHER);
	}
	public facturacion.ent.ValeEntrada findSalesEntryVoucher(Usuario ID, String rut, int tipo, int numero) throws CException {
		return valeDelDocumento(ID,rut,tipo,numero,false,new facturacion.ent.ValeEntrada(),DocumentTypes.ENTRY_VOUCHER);
	}
	public facturacion.ent.ValeSalida findSalesExitVoucher(Usuario ID, String rut, int tipo, int numero) throws CException {
		return valeDelDocumento(ID,rut,tipo,numero,false,new facturacion.ent.ValeSalida(),DocumentTypes.EXIT_VOUCHER);
	}

	// Del último traslado del tipo del cliente: su vale de traspaso o, si no tiene, el de entrada.
	public Object findStockVoucher(Usuario ID, String rut, int tipo) throws CException {
		Object v=valeDelDocumento(ID,rut,tipo,0,false,new facturacion.ent.TransferVoucher(),DocumentTypes.TRANSFER_VOUCHER);
		return v!=null ? v : valeDelDocumento(ID,rut,tipo,0,false,new facturacion.ent.ValeEntrada(),DocumentTypes.ENTRY_VOUCHER);
	}

	// Las líneas con producto del documento (el último del tipo y número) como detalles de un vale de entrada a la bodega, a su precio.
	public Vector getEntryDetails(Usuario ID, String tipo, String numero, int idBodega) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.VoucherDetail.class,"productId, code/productCode, description/productName, quantity, cost/price, lineTotal, line/lineNumber, warehouseId",
				"SELECT l.IdProducto, COALESCE(p.Codigo, l.Codigo), COALESCE(p.Descripcion, l.Descripcion), l.Cantidad, l.Precio, l.Total, l.Linea, CAST(? AS INT) FROM DetalleDocumento l "+
				"LEFT JOIN Producto p ON p.Id=l.IdProducto WHERE l.IdDocumento=(SELECT MAX(Id) FROM Documento WHERE Tipo=? AND Numero=?) AND l.IdProducto<>0 ORDER BY l.Linea",
				idBodega,Integer.parseInt(tipo.trim()),Long.parseLong(numero.trim()));
	}

	// El número del vale de entrada relacionado con el documento de compra (su número, tipo y proveedor); 0 si no tiene.
	public int findFolio(Usuario ID, int numero, int tipo, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT v.Numero FROM Documento d JOIN DocumentoRelacionado r ON d.Id IN (r.IdDocumento, r.IdRelacionado) JOIN Documento v "+
				"ON v.Id IN (r.IdDocumento, r.IdRelacionado) AND v.Id<>d.Id WHERE d.Numero=? AND d.Tipo=? AND d.IdProveedor=? AND v.Tipo=? ORDER BY v.Id DESC",
				numero,tipo,idProveedor,DocumentTypes.ENTRY_VOUCHER);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	// El precio neto de catálogo de cada producto (su id o su código): el de la primera lista de precios que lo tiene; cero si ninguna.
	public Vector getCatalogPrices(Usuario ID, Vector productos) throws CException {
		Vector<BigDecimal> v=new Vector<BigDecimal>();
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			for(Object p: productos) {
				Informe inf=Usuario_.get(ID,"SELECT l.IdListaPrecios, l.IdProducto FROM PrecioLista l JOIN Producto p ON p.Id=l.IdProducto WHERE "+
						(p instanceof Number ? "p.Id=?" : "p.Codigo=?")+" ORDER BY l.IdListaPrecios",p instanceof Number ? p : ""+p);
				BigDecimal[] precio=inf.size()==0 ? null : DataAccess_.precioEnLista(ID,inf.getInt(0,0),inf.getInt(0,1));
				v.add(precio==null ? BigDecimal.ZERO : precio[0]);
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return v;
	}

	// El último lote (Lote, por su número) del producto; 0 si no tiene.
	public int loadLotInfo(Usuario ID, int idProducto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Lote WHERE IdProducto=? ORDER BY Numero DESC, Id DESC",idProducto);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	// Las notas del cliente de ese código (o RUT).
	public String remarkFor(Usuario ID, String codigo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Notas FROM Cliente WHERE Codigo=? OR "+DataAccess_.RUT_SIMPLE+"=? ORDER BY Id",codigo,DataAccess_.simple(codigo));
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// El tipo de impuesto de la empresa para pasar precios netos a brutos (opción tipoImpuesto; 0 el IVA).
	public int getTaxType(Usuario ID) throws CException { return getIntOption(ID,"tipoImpuesto"); }

	// Si la empresa (la de la sesión dada) tiene su stock accesible desde alguna otra (StockFromCompaniesDialog).
	public boolean isStockAccessible(Usuario ID, String nick) throws CException {
		return Usuario_.leer(ID,0,"SELECT COUNT(*) FROM OtraEmpresa WHERE AccesoStock=1").getInt(0,0)>0;
	}

	// Las deudas con el proveedor, las más antiguas primero: sus documentos de compra con saldo (normales; no sus notas de crédito, que se aplican
	// como DESCUENTO/NC, ni sus guías, que se deben en la factura que las factura, como en getDebts) y/o sus órdenes de compra con saldo; la clave de
	// cada una es el id de su documento (el que lee savePayment).
	public Vector getSupplierDebts(Usuario ID, int idProveedor, boolean normales, boolean ordenes) throws CException {
		if(!normales && !ordenes) normales=ordenes=true; // "todo"
		Vector<facturacion.ent.DebtItem> v=DataAccess_.fichas(ID,facturacion.ent.DebtItem.class,"id/docId/documentId/debtId, docType/documentType, number/docNumber, "+
				"issueDate/date, dueDate, total/amount, paid","SELECT Id, Tipo, Numero, Fecha, NULLIF(FechaVencimiento, 0), Total, Total-Saldo FROM Documento WHERE IdProveedor=? "+
				"AND Nula=0 AND Saldo>0 AND Tipo NOT IN (?, ?, ?, ?, ?, ?) AND (Tipo=? AND ? OR Tipo<>? AND ?) ORDER BY Fecha, Id",idProveedor,A_FAVOR[0],A_FAVOR[1],
				DocumentTypes.CREDIT_NOTE,DocumentTypes.ELECTRONIC_CREDIT_NOTE,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE,
				DocumentTypes.PURCHASE_ORDER,ordenes,DocumentTypes.PURCHASE_ORDER,normales);
		for(facturacion.ent.DebtItem d: v) d.key=d.id;
		return v;
	}

	// Lo pagado de más al proveedor se imputa a un documento suyo de tipo DocumentTypes.SURPLUS (total 0, saldo negativo); se crea al pedirlo.
	public int getSurplusDebtKey(Usuario ID, int idProveedor) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Id FROM Documento WHERE IdProveedor=? AND Tipo=? AND Nula=0",idProveedor,DocumentTypes.SURPLUS);
			int id=inf.size()>0 ? inf.getInt(0,0) : DataAccess_.insertar(ID,"INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(1, ?, ?, ?, ?)",
					DocumentTypes.SURPLUS,idProveedor,new Fecha().toInt(),idProveedor);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// El mismo documento de lo pagado de más al proveedor, con el nombre con que lo pide PaymentDialog2.
	public int getBalanceDebtId(Usuario ID, int idProveedor) throws CException { return getSurplusDebtKey(ID,idProveedor); }

	// Retiene (1) o libera (0) el pago de los documentos de compra (número, tipo y proveedor).
	public void setPaymentRetention(Usuario ID, Vector docs, int retener) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,1237);
			for(Object o: docs) {
				CreditNote c=(CreditNote)o;
				if(Usuario_.ejecutar(ID,"UPDATE Documento SET PagoRetenido=? WHERE Numero=? AND Tipo=? AND IdProveedor=?",retener,c.number,c.type,c.supplierId)==0)
					throw new CException("No existe el documento N° "+c.number+".");
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- orden de los vales de stock (StockMovementDialog2, permiso 515): su N° de orden es su lugar entre los vales por Documento.Orden (0: su
	// Id); moverlos reparte entre los vales los mismos valores de Orden en la nueva secuencia.
	static final String ORDEN_VALE="COALESCE(NULLIF(Orden, 0), Id)";
	// Correlativos de los documentos de compra de un período contable: su orden es Correlativo (NULL, los aún no movidos, al final), fecha, tipo,
	// número; el correlativo que se muestra es el lugar en ese orden, desde 1 (ReportService_.listInvoices).
	static final String ORDEN_CORRELATIVO="d.Correlativo NULLS LAST, d.Fecha, d.Tipo, d.Numero, d.Id";

	static Vector<Integer> correlativos(Usuario ID, int idPeriodo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Id FROM Documento d WHERE d.Compra=1 AND d.Nula=0 AND d.IdPeriodoContable=? ORDER BY "+ORDEN_CORRELATIVO,idPeriodo);
		Vector<Integer> v=new Vector<Integer>();
		for(int i=0; i<inf.size(); i++) v.add(inf.getInt(i,0));
		return v;
	}

	// Los documentos de esos correlativos se mueven n lugares antes (o después) en el período, y el período queda numerado en el orden nuevo.
	public void shiftCorrelativesBack(Usuario ID, int idPeriodo, int[] correlativos, int n) throws CException { moverCorrelativos(ID,idPeriodo,correlativos,-n); }
	public void shiftCorrelativesForward(Usuario ID, int idPeriodo, int[] correlativos, int n) throws CException { moverCorrelativos(ID,idPeriodo,correlativos,n); }

	static void moverCorrelativos(Usuario ID, int idPeriodo, int[] correlativos, int n) throws CException {
		Vector<Integer> orden=correlativos(ID,idPeriodo);
		int[] c=correlativos.clone();
		java.util.Arrays.sort(c);
		for(int k=0; k<c.length; k++) {
			int p=(n<0 ? c[k] : c[c.length-1-k])-1;
			if(p<0 || p>=orden.size()) throw new CException("No existe el correlativo "+(p+1)+" en el período.");
			orden.add(Math.max(0,Math.min(orden.size()-1,p+n)),orden.remove(p));
		}
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(int i=0; i<orden.size(); i++) Usuario_.ejecutar(ID,"UPDATE Documento SET Correlativo=? WHERE Id=?",i+1,orden.get(i));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	static final String N_ORDEN_VALE="CAST((SELECT COUNT(*) FROM Documento o WHERE o.Tipo IN (1006, 1007, 1008, 1009, 1010) AND o.IdProveedor=0 AND "+
			"COALESCE(NULLIF(o.Orden, 0), o.Id)<=COALESCE(NULLIF(d.Orden, 0), d.Id)) AS INT)";

	// Id y valor de orden de los vales, en su orden.
	static Informe valesEnOrden(Usuario ID) throws java.sql.SQLException {
		return Usuario_.get(ID,"SELECT Id, "+ORDEN_VALE+" FROM Documento WHERE Tipo IN (?, ?, ?, ?, ?) AND IdProveedor=0 ORDER BY 2",
				TIPOS_REVISION[0],TIPOS_REVISION[1],TIPOS_REVISION[2],TIPOS_REVISION[3],TIPOS_REVISION[4]);
	}

	// Los vales de las claves (número y tipo) suben (paso<0) o bajan ese número de lugares, sin saltarse uno a otro.
	static void moverVales(Usuario ID, Vector claves, int paso) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,515);
			Informe inf=valesEnOrden(ID);
			Vector<Integer> ids=new Vector<Integer>();
			for(int i=0; i<inf.size(); i++) ids.add(inf.getInt(i,0));
			Vector<Integer> movidos=new Vector<Integer>();
			for(Object o: claves) movidos.add(DataAccess_.getIdDocumento(ID,((CreditNote)o).number,((CreditNote)o).type,0));
			movidos.sort(java.util.Comparator.comparingInt(ids::indexOf));
			if(paso>0) java.util.Collections.reverse(movidos);
			int limite=paso<0 ? -1 : ids.size();
			for(Integer id: movidos) {
				int i=ids.indexOf(id);
				if(i<0) throw new CException("No existe el vale "+id+".");
				limite=paso<0 ? Math.max(i+paso,limite+1) : Math.min(i+paso,limite-1);
				ids.remove(i);
				ids.add(limite,id);
			}
			for(int i=0; i<ids.size(); i++) Usuario_.ejecutar(ID,"UPDATE Documento SET Orden=? WHERE Id=?",inf.get(i,1),ids.get(i));
			for(Integer id: movidos) recalcularCostos(ID,id,false); // el orden cambia el costo promedio de lo que mueven
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void moveVouchersUp(Usuario ID, Vector claves, int paso) throws CException { moverVales(ID,claves,-paso); }
	public void moveVouchersDown(Usuario ID, Vector claves, int paso) throws CException { moverVales(ID,claves,paso); }

	// El vale del tipo como su clase de vale (la de sus revisiones).
	static Object valeDelTipo(Usuario ID, long numero, int tipo) throws CException {
		int i=java.util.Arrays.stream(TIPOS_REVISION).boxed().toList().indexOf(tipo);
		if(i<0) throw new CException("No es un vale de stock.");
		try { return buscarVale(ID,CLASES_REVISION[i].getDeclaredConstructor().newInstance(),tipo,numero,facturacion.ent.VoucherDetail.class); }
		catch(ReflectiveOperationException e) { throw CException.get(e); }
	}

	// Vuelve a grabar los movimientos de stock de cada vale (número y tipo); sus líneas sin bodega, en la de trabajo (permiso 548).
	public void recreateVouchers(Usuario ID, Vector claves, int idBodega) throws CException {
		Usuario_.verificar(ID,548);
		for(Object o: claves) {
			CreditNote c=(CreditNote)o;
			Object v=valeDelTipo(ID,c.number,c.type);
			if(v==null) throw new CException("No existe el vale N° "+c.number+".");
			for(Object d: (Vector)valor(v,"details/lines")) if(((facturacion.ent.VoucherDetail)d).warehouseId==0) ((facturacion.ent.VoucherDetail)d).warehouseId=idBodega;
			guardarVale(ID,v,c.type);
		}
	}

	// Funde dos tomas de inventario (sus N° de orden): la segunda toma de la primera los pares producto-bodega que no tiene, y la primera se anula.
	public void mergeInventoryCounts(Usuario ID, int orden1, int orden2) throws CException {
		long[] numeros=new long[2];
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,515);
			Informe inf=valesEnOrden(ID);
			for(int i=0; i<2; i++) {
				int orden=i==0 ? orden1 : orden2;
				Informe t=orden<1 || orden>inf.size() ? new Informe() : Usuario_.get(ID,"SELECT Numero FROM Documento WHERE Id=? AND Tipo=?",inf.get(orden-1,0),DocumentTypes.INVENTORY_COUNT);
				if(t.size()==0) throw new CException("El vale N° de orden "+orden+" no es una toma de inventario.");
				numeros[i]=t.getLong(0,0);
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		facturacion.ent.InventoryCount primera=(facturacion.ent.InventoryCount)valeDelTipo(ID,numeros[0],DocumentTypes.INVENTORY_COUNT),
				segunda=(facturacion.ent.InventoryCount)valeDelTipo(ID,numeros[1],DocumentTypes.INVENTORY_COUNT);
		java.util.Set<String> pares=new java.util.HashSet<String>();
		for(Object d: segunda.details) pares.add(((facturacion.ent.DetalleToma)d).productId+"/"+((facturacion.ent.DetalleToma)d).warehouseId);
		for(Object d: primera.details) if(pares.add(((facturacion.ent.DetalleToma)d).productId+"/"+((facturacion.ent.DetalleToma)d).warehouseId)) segunda.details.add(d);
		annulInventoryCount(ID,(int)numeros[0]);
		guardarVale(ID,segunda,DocumentTypes.INVENTORY_COUNT);
	}

	// ---- valores alternativos de una característica de producto (ValorAlternativo: los de la ficha de características, NItem su orden)

	// Su orden (N° de ítem) y valor, id como extra; todos vigentes.
	// Como en Características Posibles: el valor y los que representa (el selector de valores los muestra y busca por el primero).
	public Informe listCharacteristicValues(Usuario ID, int idCaracteristica, int filtro) throws CException {
		return new DataAccess_().getAlternativeValues(ID,idCaracteristica);
	}

	// El nuevo orden de los valores (sus ids en orden).
	public void saveOrder(Usuario ID, int idCaracteristica, Vector ids) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(int i=0; i<ids.size(); i++) Usuario_.ejecutar(ID,"UPDATE ValorAlternativo SET NItem=? WHERE Id=? AND IdCaracteristica=?",i+1,ids.get(i),idCaracteristica);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- semanas (tabla Semana: desde, hasta, estado WeeklyPeriod.OPEN o CLOSED y nota)

	private static final String C_SEMANA="Desde, Hasta, Estado, Nota", F_SEMANA="startDate, endDate, status, note";

	public WeeklyPeriod getWeeklyPeriod(Usuario ID, int id) throws CException { return DataAccess_.ficha(ID,new WeeklyPeriod(),"SELECT Id, "+C_SEMANA+" FROM Semana WHERE Id=?",id,"id, "+F_SEMANA); }
	public Object getWeek(Usuario ID, int id) throws CException { return getWeeklyPeriod(ID,id); }
	public void updateWeeklyPeriod(Usuario ID, WeeklyPeriod w) throws CException { guardarSemana(ID,w); }
	public int addWeeklyPeriod(Usuario ID, WeeklyPeriod w) throws CException { return guardarSemana(ID,w); }
	public void deleteWeeklyPeriod(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"Semana",id); }

	// Una semana no se cruza con otra.
	private static int guardarSemana(Usuario ID, WeeklyPeriod w) throws CException {
		if(w.endDate.toInt()<w.startDate.toInt()) throw new CException("La semana termina antes de empezar.");
		if(Usuario_.leer(ID,0,"SELECT Id FROM Semana WHERE Id<>? AND Desde<=? AND Hasta>=?",w.id,w.endDate.toInt(),w.startDate.toInt()).size()>0)
			throw new CException("La semana se cruza con otra ya registrada.");
		return DataAccess_.grabar(ID,"Semana",C_SEMANA,w,F_SEMANA);
	}

	// Las semanas del estado (todas con -1) que empiezan en el año (todos con -1): desde, hasta, estado y nota; su id en la columna extra id.
	public Informe listWeeks(Usuario ID, int estado, int anio) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Desde, Hasta, Estado, Nota, Id FROM Semana WHERE (Estado=? OR ?=-1) AND (Desde/10000=? OR ?=-1) ORDER BY Desde DESC",estado,estado,anio,anio);
		for(int i=0; i<inf.size(); i++) inf.set(i,2,inf.getInt(i,2)==WeeklyPeriod.OPEN ? "Abierta" : "Cerrada");
		inf.pasarAFechas(0);
		inf.pasarAFechas(1);
		inf.setTitulosColumnas(new String[]{"Desde","Hasta","Estado","Nota"}); // el id pasa a la columna extra
		inf.pasarAExtra(4,"id");
		return inf;
	}

	// ---- más opciones de la empresa (tabla Opcion)

	public BigDecimal getTaxRate(Usuario ID) throws CException { return getIvaRate(ID); }
	public BigDecimal getTaxPercent(Usuario ID) throws CException { return getIvaRate(ID); }
	public int getAmountDecimals(Usuario ID) throws CException { return getPriceDecimals(ID); }
	public int getDefaultCreditNoteType(Usuario ID) throws CException { return getIntOption(ID,"tipoNotaCreditoPD"); }
	public int getDefaultDocumentType(Usuario ID) throws CException { return getIntOption(ID,"tipoNotaDebitoPD"); }

	// Numeración de las cartas de presentación: desde qué número y de cuánto en cuánto (1 si no se ha dado).
	public int getFolioStart(Usuario ID) throws CException { return getIntOption(ID,"inicioFolioCartas"); }
	public void setFolioStart(Usuario ID, int inicio) throws CException { setOpciones(ID,"inicioFolioCartas",inicio); }
	public int getFolioIncrement(Usuario ID) throws CException { return Math.max(1,getIntOption(ID,"incrementoFolioCartas")); }
	public void setFolioIncrement(Usuario ID, int incremento) throws CException { setOpciones(ID,"incrementoFolioCartas",incremento); }

	// Precios por cantidad: 0 las cantidades de cada línea por separado, 1 sumadas.
	public int getQuantitySumMode(Usuario ID) throws CException { return getIntOption(ID,"sumarCantidadesPXC"); }
	public void setQuantitySumMode(Usuario ID, int modo) throws CException { setOpciones(ID,"sumarCantidadesPXC",modo); }

	// Márgenes: "M" el precio es el costo por (1 + margen), "D" el costo dividido por (1 - margen); de las listas, de los informes y del
	// factor de precios por cantidad (getPriceFactorMode).
	public String getListMarginType(Usuario ID) throws CException { return getString(ID,"tipoMargenLista"); }
	public String getReportMarginType(Usuario ID) throws CException { return getString(ID,"tipoMargenInforme"); }
	public String getQuantityFactorType(Usuario ID) throws CException { return getPriceFactorMode(ID); }

	// Sin recalcular precios, los márgenes de las listas se convierten al tipo nuevo de modo que cada precio quede igual.
	public void saveMarginTypes(Usuario ID, String tipoLista, String tipoFactor, String tipoInforme, boolean recalcularPrecios) throws CException {
		String antes=getListMarginType(ID).equals("D") ? "D" : "M";
		setOpciones(ID,"tipoMargenLista",tipoLista,"modoFactorPrecio",tipoFactor,"tipoMargenInforme",tipoInforme);
		if(recalcularPrecios || antes.equals(tipoLista)) return;
		Usuario_.escribir(ID,Usuario_.PERMISO_ADMIN,"UPDATE PrecioLista SET Margen=ROUND(100*Margen/(100"+(tipoLista.equals("D") ? "+" : "-")+"Margen), 4) WHERE Modo=?",
				facturacion.ent.PriceList.MARGIN_MODE);
	}

	// Reglas de las órdenes de trabajo (horas mínimas, valor hora, recargos) y el número con que parte su numeración.
	public WorkOrderRules getWorkOrderRules(Usuario ID) throws CException { return getConfig(ID,"OrdenTrabajo",WorkOrderRules.class); }
	public int getWorkOrderFolioStart(Usuario ID) throws CException { return getIntOption(ID,"nroInicialOT"); }

	public void saveWorkOrderRules(Usuario ID, WorkOrderRules r, int inicioFolio) throws CException {
		setConfig(ID,"OrdenTrabajo",r);
		setOpciones(ID,"nroInicialOT",inicioFolio);
	}

	// ---- anulación de órdenes de compra (permiso 1150 o 1151; 1152 si es de hoy), solicitudes de cotización (5700; 5701 si es de hoy) y
	// órdenes de trabajo; el registro de números nulos (DataAccess_.registrarNulo)

	// La orden (o el documento de compra) de ese número y tipo, con lo pagado; null si no existe.
	public PurchaseOrder findDocument(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Numero, Tipo, IdProveedor, Nula, Fecha, Total-Saldo FROM Documento WHERE Numero=? AND Tipo=? ORDER BY Id",numero,tipo);
		if(inf.size()==0) return null;
		PurchaseOrder o=DataAccess_.llenar(new PurchaseOrder(),inf,0,"id/documentId, number/numero, docType/type/tipoDocumento, supplierId, voided/annulled/cancelled, fecha/issueDate");
		o.paidAmount=BigDecimal.valueOf(inf.getLong(0,6));
		return o;
	}

	public void voidDocument(Usuario ID, long numero, int tipo) throws CException {
		DataAccess_.anular(ID,numero,tipo,-1,1152,1150,1151);
	}

	public void registerVoidDocument(Usuario ID, int numero, int tipo, Fecha fecha) throws CException { DataAccess_.registrarNulo(ID,numero,tipo,fecha); }
	// Con el período contable y la sucursal elegidos (Registro de Boleta Nula).
	public void registerVoidDocument(Usuario ID, int numero, int tipo, Fecha fecha, int idPeriodo, int idSucursal, int p7) throws CException { DataAccess_.registrarNulo(ID,numero,tipo,fecha,idSucursal,idPeriodo); }

	public SolicitudCotizacion getQuoteRequest(Usuario ID, long numero) throws CException {
		PurchaseOrder o=findDocument(ID,numero,DocumentTypes.QUOTE_REQUEST);
		if(o==null) return null;
		SolicitudCotizacion s=new SolicitudCotizacion();
		s.id=o.id;
		s.numero=o.numero;
		s.supplierId=s.proveedor=o.supplierId;
		s.voidFlag=s.anulada=o.voided;
		s.date=s.issueDate=s.fechaEmision=o.fecha;
		s.lines=DataAccess_.buscar(ID,numero,DocumentTypes.QUOTE_REQUEST,o.supplierId).lines;
		Informe inf=Usuario_.leer(ID,0,"SELECT Atencion, CondicionPagoTexto, DatosOrden FROM Documento WHERE Id=?",s.id);
		s.datosContacto=new facturacion.ent.ContactInfo(); // su contacto, con que OrdenCompraDialog reemplaza el del proveedor
		s.datosContacto.contact=""+inf.get(0,0);
		s.paymentCondition=""+inf.get(0,1);
		if(inf.get(0,2)!=null) {
			Informe datos=new Informe();
			datos.agregarComoFila((Object[])deserializar((byte[])inf.get(0,2)));
			DataAccess_.llenar(s,datos,0,DATOS_SC);
		}
		s.contactInfo.contact=s.contacto.atencion=s.datosContacto.contact;
		s.contactInfo.department=s.contacto.departamento;
		return s;
	}

	public void voidQuoteRequest(Usuario ID, long numero) throws CException { DataAccess_.anular(ID,numero,DocumentTypes.QUOTE_REQUEST,-1,5701,5700); }

	// La solicitud de cotización que arma la empresa (QuoteRequestDialog, QuotationDialog2): sin proveedor; status 1 si está nula.
	public int saveQuotation(Usuario ID, facturacion.ent.Quotation q) throws CException {
		Invoice inv=DataAccess_.copiar(q,new Invoice());
		inv.documentType=DocumentTypes.QUOTE_REQUEST;
		inv.date=q.issueDate;
		inv.comments=q.notes;
		SaveResult r=DataAccess_.guardar(ID,inv);
		Usuario_.escribir(ID,0,"UPDATE Documento SET Compra=1 WHERE Id=?",r.id); // un documento de compras, como las solicitudes a un proveedor: las listan con ellas
		return r.number;
	}
	public facturacion.ent.Quotation findQuotation(Usuario ID, int numero) throws CException {
		Invoice inv=DataAccess_.buscar(ID,numero,DocumentTypes.QUOTE_REQUEST,0);
		if(inv==null) return null;
		facturacion.ent.Quotation q=DataAccess_.copiar(inv,new facturacion.ent.Quotation());
		q.issueDate=inv.date;
		q.notes=inv.comments;
		return q;
	}
	public void annulQuotation(Usuario ID, int numero) throws CException { voidQuoteRequest(ID,numero); }
	public void deleteQuotation(Usuario ID, int numero) throws CException { DataAccess_.eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,DocumentTypes.QUOTE_REQUEST); }
	public void renumberQuotation(Usuario ID, int nuevo, int numero) throws CException { DataAccess_.cambiarNumero(ID,numero,DocumentTypes.QUOTE_REQUEST,0,nuevo,false); }
	public void registerVoidQuoteRequest(Usuario ID, int numero, Fecha fecha) throws CException { DataAccess_.registrarNulo(ID,numero,DocumentTypes.QUOTE_REQUEST,fecha); }
	public void registerNullWorkOrder(Usuario ID, int numero, Fecha fecha) throws CException { DataAccess_.registrarNulo(ID,numero,DocumentTypes.WORK_ORDER,fecha); }

	// ---- notas de venta y solicitudes de notas de crédito: su anulación (permiso 907, o 906: el cliente lo da sólo para las del propio
	// usuario), los vendedores que editan sus notas y la ubicación en bodega de sus productos

	public void annulRequest(Usuario ID, int numero, int tipo) throws CException { DataAccess_.anular(ID,numero,tipo,0,906,907,906); }
	public String getAuctionName(Usuario ID, int id) throws CException { Remate r=getRemate(ID,id); return r==null ? "" : r.name; }

	// Las notas del cliente, que se imprimen en sus documentos.
	public String getPrintNote(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Notas FROM Cliente WHERE Id=?",idCliente);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// El nombre de la retención de ese código del SII ("" si no hay).
	public String getRetencionName(Usuario ID, String codigo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM Retencion WHERE CodigoSII=?",codigo);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// Un usuario vigente con ese empleado.
	public boolean esUsuarioValido(Usuario ID, String idEmpleado) throws CException {
		return idEmpleado.matches("\\d+") && Usuario_.leer(ID,0,"SELECT Nick FROM Usuario WHERE IdEmpleado=? AND Inactivo=0",Integer.parseInt(idEmpleado)).size()>0;
	}

	// La ubicación en bodega (Producto.Ubicacion) de cada producto de la lista de ids, en su orden.
	public Vector findLocations(Usuario ID, Object productos) throws CException {
		Vector<String> v=new Vector<String>();
		for(Object id: (Vector)productos) {
			Informe inf=Usuario_.leer(ID,0,"SELECT Ubicacion FROM Producto WHERE Id=?",id);
			v.add(inf.size()==0 ? "" : ""+inf.get(0,0));
		}
		return v;
	}

	// Las notas de crédito de venta vigentes del cliente con saldo: Tipo, Fecha, N°, Total, Aplicado (lo imputado) y Glosa; idDoc y tipoDoc en
	// columnas extra.
	public Informe getClientCreditNotes(Usuario ID, int idCliente) throws CException { return notasCredito(ID,"IdCliente=? AND IdProveedor=0",idCliente); }

	// Las recibidas del proveedor, igual (las que DESCUENTO/NC de Registro de Pagos a Proveedores ofrece).
	public Informe getAccountCreditNotes(Usuario ID, int idProveedor) throws CException { return notasCredito(ID,"IdProveedor=?",idProveedor); }

	private static Informe notasCredito(Usuario ID, String deQuien, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Tipo, Fecha, Numero, Total, Total-Saldo, Glosa, Id, Tipo FROM Documento WHERE "+deQuien+" AND Nula=0 "+
				"AND Saldo>0 AND Tipo IN (?, ?) ORDER BY Fecha, Numero",id,DocumentTypes.CREDIT_NOTE,DocumentTypes.ELECTRONIC_CREDIT_NOTE);
		for(int i=0; i<inf.size(); i++) {
			inf.set(i,0,DocumentTypes.nameOf(inf.getInt(i,0)));
			inf.set(i,1,new Fecha(inf.getInt(i,1)));
		}
		inf.setTitulosColumnas(new String[]{"Tipo","Fecha","N°","Total","Aplicado","Glosa"});
		inf.pasarAExtra(7,"tipoDoc");
		inf.pasarAExtra(6,"idDoc");
		return inf;
	}

	// Marca las notas de crédito (número, tipo y proveedor idSupplier: 0 las de venta) como ya aplicadas (saldo 0) o no (saldo: su total menos lo que le imputan los pagos vigentes).
	public void setApplied(Usuario ID, Vector notas, boolean aplicadas) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: notas) Usuario_.ejecutar(ID,"UPDATE Documento d SET Saldo=CASE WHEN ? THEN 0 ELSE d.Total-COALESCE((SELECT SUM(x.Monto) FROM PagoDocumento x "+
					"JOIN Pago p ON p.Id=x.IdPago WHERE x.IdDocumento=d.Id AND p.Nulo=0), 0)"+APLICADO_NOTA+" END WHERE d.Numero=? AND d.Tipo=? AND d.IdProveedor=? AND d.Nula=0",
					aplicadas,((CreditNote)o).number,((CreditNote)o).type,((CreditNote)o).idSupplier);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Los ids de los pagos vigentes que imputan al documento de ese id o, a una nota de crédito, la aplican (un DESCUENTO/NC: IdNotaCredito).
	public Vector getPaymentIds(Usuario ID, int idDocumento) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT x.IdPago FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago WHERE x.IdDocumento=? AND p.Nulo=0 "
				+"UNION SELECT Id FROM Pago WHERE IdNotaCredito=? AND Nulo=0 ORDER BY 1",idDocumento,idDocumento);
		Vector<Integer> v=new Vector<Integer>();
		for(int i=0; i<inf.size(); i++) v.add(inf.getInt(i,0));
		return v;
	}

	// ---- solicitudes de notas de crédito (SolicitudNotaCredito; Documento de tipo CREDIT_NOTE_REQUEST): su estado (Invoice.nombreEstado; permiso 907)
	// y la nota de crédito que se les asigna (permiso 909)

	// Cambia columnas de la solicitud (número y tipo) con ese permiso; una que no existe es un error.
	private static void marcarSolicitud(Usuario ID, int permiso, int numero, int tipo, String columnas, Object... valores) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,permiso);
			if(Usuario_.ejecutar(ID,"UPDATE Documento SET "+columnas+" WHERE Numero=? AND Tipo=? AND IdProveedor=0",concat(valores,new Object[]{numero,tipo}))==0)
				throw new CException("No existe la solicitud de nota de crédito N° "+numero+".");
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void cambiarEstadoSolicitud(Usuario ID, int numero, int tipo, int estado) throws CException { marcarSolicitud(ID,907,numero,tipo,"EstadoSolicitud=?",estado); }

	// La nota de crédito de venta asignada (número y tipo) tiene que existir.
	public void asignarNotaCredito(Usuario ID, int numero, int tipo, long nota, int tipoNota) throws CException {
		if(new DataAccess_().findCreditNote(ID,nota,tipoNota)==null) throw new CException("No existe "+DocumentTypes.nameOf(tipoNota)+" N° "+nota+".");
		marcarSolicitud(ID,909,numero,tipo,"NumeroNC=?, TipoNC=?",nota,tipoNota);
	}

	public void desasignarNotaCredito(Usuario ID, int numero, int tipo) throws CException { marcarSolicitud(ID,909,numero,tipo,"NumeroNC=0, TipoNC=0"); }

	// La solicitud de cotización de SolicitudCotizacionDialog (editando: la abierta, con su número), con su número; una nueva que vuelve con el
	// mismo saveToken (Documento.IdEnvio) tras perderse la conexión no se guarda dos veces.
	public int saveRequest(Usuario ID, SolicitudCotizacion s, boolean editando) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero FROM Documento WHERE Tipo=? AND IdEnvio=? AND IdEnvio<>0",DocumentTypes.QUOTE_REQUEST,s.saveToken);
		if(!editando && inf.size()>0) return inf.getInt(0,0);
		if(!editando) s.numero=0;
		if(s.fechaEmision==null) s.fechaEmision=s.issueDate;
		// su paso 2 (Más Datos y códigos) con los nombres que guarda saveQuoteRequest (los de la Consulta)
		s.contacto.atencion=s.contactInfo.contact;
		s.contacto.departamento=s.contactInfo.department;
		s.condicionEntrega=s.deliveryTerms;
		s.lugarEntrega=s.deliveryPlace;
		s.entregaInmediata=s.immediateDelivery;
		s.fechaEntrega=s.deliveryDate;
		s.bodega=s.warehouseId;
		s.bodegaNombre=s.warehouseName;
		s.bodegaCodigo=s.warehouseCode;
		s.codigoInterno=s.showInternalCode;
		s.codigoProveedor=s.showSupplierCode;
		saveQuoteRequest(ID,s);
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdEnvio=? WHERE Numero=? AND Tipo=?",s.saveToken,s.numero,DocumentTypes.QUOTE_REQUEST);
		return s.numero;
	}

	// El documento (factura o nota de crédito) que relaciona el vale de entrada de ese número (RevisionesDialog); null si ninguno.
	public CreditNote loadCreditNote(Usuario ID, int numero) throws CException {
		return DataAccess_.buscarNota(ID,"Id=(SELECT MIN(r.IdRelacionado) FROM DocumentoRelacionado r JOIN Documento v ON v.Id=r.IdDocumento WHERE v.Numero=? AND v.Tipo=?)",
				numero,DocumentTypes.ENTRY_VOUCHER);
	}

	// Fecha, tipo y número de los documentos asignados a la guía interna (Documento.GuiaInterna); su id y tipo en las columnas extra idDoc y tipoDoc.
	public Informe getRelatedDocuments(Usuario ID, int guia) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Fecha, Tipo, Numero, Id FROM Documento WHERE GuiaInterna=? ORDER BY Fecha, Numero",guia);
		Informe resp=new Informe(new String[]{"Fecha","Tipo Doc.","N° Doc."});
		for(int i=0; i<inf.size(); i++) resp.agregarComoFila(new Fecha(inf.getInt(i,0)),DocumentTypes.nameOf(inf.getInt(i,1)),inf.get(i,2),inf.get(i,3),inf.getInt(i,1));
		resp.pasarAExtra(3,"idDoc");
		resp.pasarAExtra(3,"tipoDoc");
		return resp;
	}

	// El precio del producto de ese código con el proveedor (resolvePrice).
	public Object priceOf(Usuario ID, String codigo, int conIva, Object tasa, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Producto WHERE Codigo=?",codigo);
		return resolvePrice(ID,inf.size()==0 ? 0 : inf.getInt(0,0),conIva,0,idProveedor);
	}

	// Retiene (1) o libera (0) el pago de facturas de compra (número, tipo y proveedor; permiso 1237): Documento.PagoRetenido.
	public void setPaymentRetained(Usuario ID, Vector facturas, int retenido) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,1237);
			for(Object o: facturas) Usuario_.ejecutar(ID,"UPDATE Documento SET PagoRetenido=? WHERE Numero=? AND Tipo=? AND IdProveedor=?",
					retenido,((CreditNote)o).number,((CreditNote)o).type,((CreditNote)o).supplierId);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Las facturas de compra se imprimen con los logos (SupplierInvoicePrinter, modo 1) si la empresa muestra logos en sus DTE.
	public int getPrintMode(Usuario ID) throws CException { return getIntOption(ID,"showDteLogos"); }

	// Lo que acompaña a una condición de pago (su detalle, forma, plan, tipo...): ninguna ventana guarda de ellos más que la condición misma
	// (CondicionPago), así que es o si la condición existe, null si no.
	private static <T> T deCondicion(Usuario ID, int id, T o) throws CException { return new DataAccess_().getPaymentCondition(ID,id)==null ? null : o; }

	public facturacion.ent.PaymentConditionDetail getPaymentConditionDetail(Usuario ID, int id) throws CException { return deCondicion(ID,id,new facturacion.ent.PaymentConditionDetail()); }
	public PaymentDetail getPaymentDetail(Usuario ID, int id) throws CException { return deCondicion(ID,id,new PaymentDetail()); }
	public facturacion.ent.PaymentMethod getPaymentMethod(Usuario ID, int id) throws CException { return deCondicion(ID,id,new facturacion.ent.PaymentMethod()); }
	public facturacion.ent.PaymentPlan getPaymentPlan(Usuario ID, int id) throws CException { return deCondicion(ID,id,new facturacion.ent.PaymentPlan()); }
	public facturacion.ent.PaymentTermConfig getPaymentTermConfig(Usuario ID, int id) throws CException { return deCondicion(ID,id,new facturacion.ent.PaymentTermConfig()); }
	public facturacion.ent.PaymentTermDetail getPaymentTermDetail(Usuario ID, int id) throws CException { return deCondicion(ID,id,new facturacion.ent.PaymentTermDetail()); }
	public Branch findPaymentDetail(Usuario ID, int id) throws CException { return deCondicion(ID,id,new Branch()); }

	// El tipo de pago de la condición: su descripción.
	public facturacion.ent.PaymentType getPaymentType(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.PaymentType(),"SELECT Descripcion FROM CondicionPago WHERE Id=?",id,"name");
	}

	// ---- la ventana de notas de venta: costos de sus productos, códigos que cada cliente les da (CodigoCliente) y los descuentos por omisión

	// El costo (getProductPrice) de cada producto de la lista de ids, en su orden.
	public Vector getCosts(Usuario ID, Vector productos) throws CException {
		Vector<BigDecimal> v=new Vector<BigDecimal>();
		for(Object id: productos) v.add(getProductPrice(ID,((Number)id).intValue()));
		return v;
	}

	// Código, código de barras y código del cliente de cada producto de la lista de ids, en su orden.
	public Vector getClientCodes(Usuario ID, Vector productos, int idCliente) throws CException {
		Vector<reutil.ProductCodes> v=new Vector<reutil.ProductCodes>();
		for(Object id: productos) {
			Informe inf=Usuario_.leer(ID,0,"SELECT p.Id, p.Codigo, p.CodigoBarras, (SELECT c.Codigo FROM CodigoCliente c WHERE c.IdProducto=p.Id AND c.IdCliente=?) FROM Producto p WHERE p.Id=?",idCliente,id);
			v.add(inf.size()==0 ? new reutil.ProductCodes() : DataAccess_.llenar(new reutil.ProductCodes(),inf,0,"productId, code, barcode, clientCode"));
		}
		return v;
	}

	public void saveClientCode(Usuario ID, int idProducto, int idCliente, String codigo) throws CException {
		Usuario_.escribir(ID,0,"MERGE INTO CodigoCliente(IdProducto, IdCliente, Codigo) KEY(IdProducto, IdCliente) VALUES(?, ?, ?)",idProducto,idCliente,codigo);
	}

	// El recargo o descuento (tipo) vigente por omisión, en porcentaje o en monto; null si no hay (la ventana da a elegir).
	private static Product2 porOmision(Usuario ID, int tipo, boolean porcentaje) throws CException {
		Vector v=DataAccess_.fichas(ID,Product2.class,"id, "+F_RECARGO_LEIDO,"SELECT Id, "+C_RECARGO+" FROM RecargoDescuento WHERE Tipo=? AND Inactivo=0 AND PorOmision=1 "+
				"AND (Porcentaje<>0)=? AND IdRemate=0 ORDER BY Id",tipo,porcentaje);
		if(v.isEmpty()) return null;
		Product2 p=(Product2)v.get(0);
		p.lineType=tipo;
		return p;
	}

	public Product2 getPercentDiscountProduct(Usuario ID, int tipo) throws CException { return porOmision(ID,tipo,true); }
	public Product2 getAmountDiscountProduct(Usuario ID, int tipo) throws CException { return porOmision(ID,tipo,false); }

	// Si las facturas de compra pueden omitir sus detalles (savePurchaseDocOptions).
	public int getDetailsOptional(Usuario ID) throws CException { return getIntOption(ID,"omitirDetallesFC"); }

	// El costo manual de una línea (desde 1) de un documento de venta (la vista de facturas con costos); 0: sin costo manual.
	public void saveManualCost(Usuario ID, int idDocumento, int tipo, int linea, BigDecimal costo) throws CException {
		Usuario_.escribir(ID,0,"UPDATE DetalleDocumento SET CostoManual=? WHERE IdDocumento=? AND Linea=?",costo,idDocumento,linea);
	}

	public void deleteManualCost(Usuario ID, int idDocumento, int tipo, int linea) throws CException { saveManualCost(ID,idDocumento,tipo,linea,BigDecimal.ZERO); }

	// ---- e-mails de las solicitudes de venta en línea: por sucursal, la cuenta (CuentaEmail) que envía las de precio bajo y las de venta sin
	// crédito; por usuario, su e-mail (Usuario.EmailAutEnLinea)

	public Valores getSalesRequestEmails(Usuario ID) throws CException {
		Informe suc=Usuario_.leer(ID,0,"SELECT s.Nombre, COALESCE(pb.Email, ''), COALESCE(vsc.Email, ''), s.Id FROM Sucursal s LEFT JOIN CuentaEmail pb ON pb.Id=s.IdCuentaEmailPB "+
				"LEFT JOIN CuentaEmail vsc ON vsc.Id=s.IdCuentaEmailVSC WHERE s.IdPersona=0 ORDER BY s.Nombre");
		suc.setTitulosColumnas(new String[]{"Sucursal","Precio bajo","Sin crédito"});
		suc.pasarAExtra(3,"idSucursal");
		Informe usu=Usuario_.leer(ID,0,"SELECT Nombre, EmailAutEnLinea, Nick FROM Usuario WHERE Inactivo=0 ORDER BY Nombre");
		usu.setTitulosColumnas(new String[]{"Usuario","E-mail"});
		usu.pasarAExtra(2,"idUsuario");
		Valores v=new Valores();
		v.set("infEmailsSuc",suc);
		v.set("infEmailsUsuarios",usu);
		return v;
	}

	public void setLowPriceSenderEmail(Usuario ID, Vector sucursales, int idCuenta) throws CException { DataAccess_.marcar(ID,"UPDATE Sucursal SET IdCuentaEmailPB=? WHERE Id=?",sucursales,idCuenta); }
	public void setNoCreditSenderEmail(Usuario ID, Vector sucursales, int idCuenta) throws CException { DataAccess_.marcar(ID,"UPDATE Sucursal SET IdCuentaEmailVSC=? WHERE Id=?",sucursales,idCuenta); }
	public void setSenderEmails(Usuario ID, Vector sucursales, int idCuenta) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object s: sucursales) Usuario_.ejecutar(ID,"UPDATE Sucursal SET IdCuentaEmailPB=?, IdCuentaEmailVSC=? WHERE Id=?",idCuenta,idCuenta,s);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- reglas de comisión por margen (ReglaMargen) y por descuento (ReglaComision), con sus rangos (DataAccess_.grabarConRangos); active 0:
	// vigente, como Inactivo

	private static final String C_REGLA="Nombre, Inactivo, Notas";

	public MarginRule2 getMarginRule(Usuario ID, int id) throws CException {
		MarginRule2 r=DataAccess_.ficha(ID,new MarginRule2(),"SELECT Id, "+C_REGLA+" FROM ReglaMargen WHERE Id=?",id,"id, name, active, notes/obs");
		if(r!=null) r.ranges=DataAccess_.leerRangos(ID,"ReglaMargen",id);
		return r;
	}

	public Vector listMarginRules(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,MarginRule2.class,"ReglaMargen",C_REGLA,"name, active, notes/obs",filtro); }
	public int insertMarginRule(Usuario ID, MarginRule2 r) throws CException { return DataAccess_.grabarConRangos(ID,"ReglaMargen",C_REGLA,r,"name, active, notes/obs",r.ranges); }
	public void updateMarginRule(Usuario ID, MarginRule2 r) throws CException { DataAccess_.grabarConRangos(ID,"ReglaMargen",C_REGLA,r,"name, active, notes/obs",r.ranges); }
	public void deleteMarginRule(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"ReglaMargen",id); }

	public CommissionRule getCommissionRule(Usuario ID, int id) throws CException {
		CommissionRule r=DataAccess_.ficha(ID,new CommissionRule(),"SELECT Id, "+C_REGLA+" FROM ReglaComision WHERE Id=?",id,"id, name, active, notes");
		if(r!=null) r.ranges=DataAccess_.leerRangos(ID,"ReglaComision",id);
		return r;
	}

	public int insertCommissionRule(Usuario ID, CommissionRule r) throws CException { return DataAccess_.grabarConRangos(ID,"ReglaComision",C_REGLA,r,"name, active, notes",r.ranges); }
	public void updateCommissionRule(Usuario ID, CommissionRule r) throws CException { DataAccess_.grabarConRangos(ID,"ReglaComision",C_REGLA,r,"name, active, notes",r.ranges); }
	public void deleteCommissionRule(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"ReglaComision",id); }

	// Tipos de abono en cuenta (TipoAbonoCuenta) y de cargo en cuenta (TipoCargoCuenta, los de DataAccess_), según vigencia.
	public Vector listCreditTypes(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,BankAccountTypeRecord.class,"TipoAbonoCuenta",C_NOMBRE,"name, inactive",filtro); }
	public Object findCreditType(Usuario ID, int id) throws CException { return getBankAccountType(ID,id); }
	public Vector listDebitTypes(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,ChargeType.class,"TipoCargoCuenta",C_NOMBRE,"name, status",filtro); }
	public Object findDebitType(Usuario ID, int id) throws CException { return new DataAccess_().getChargeType(ID,id); }

	// Los tipos de documento de la empresa: los que tienen folios autorizados o documentos, separados por coma.
	public String loadDocumentTypes(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Tipo FROM RangoFolios UNION SELECT DISTINCT Tipo FROM Documento WHERE IdProveedor=? ORDER BY 1",0);
		StringBuilder sb=new StringBuilder();
		for(int i=0; i<inf.size(); i++) sb.append(i==0 ? "" : ",").append(inf.get(i,0));
		return sb.toString();
	}

	// Tipos de documento de referencia (TipoDocReferencia; status 0 vigente, como lo graba la ventana); su lista: código, nombre y observación con el id en la columna
	// extra id, los que contienen el texto (null todos) según estado (1 vigentes, 0 no vigentes, 2 todos).
	static final String C_TIPODOC="Codigo, Nombre, Descripcion, Observacion, Estado", F_TIPODOC="code, name, description, observation, status";
	public facturacion.ent.DocType getDocType(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.DocType(),"SELECT Id, "+C_TIPODOC+" FROM TipoDocReferencia WHERE Id=?",id,"id, "+F_TIPODOC);
	}
	public facturacion.ent.DocType getDocumentType(Usuario ID, Integer id) throws CException { return getDocType(ID,id); }
	public int insertDocType(Usuario ID, facturacion.ent.DocType t) throws CException { return t.id=DataAccess_.grabar(ID,"TipoDocReferencia",C_TIPODOC,t,F_TIPODOC); }
	public void updateDocType(Usuario ID, facturacion.ent.DocType t) throws CException { DataAccess_.grabar(ID,"TipoDocReferencia",C_TIPODOC,t,F_TIPODOC); }
	public void deleteDocType(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"TipoDocReferencia",id); }
	public Informe listDocumentTypes(Usuario ID, String texto, int estado) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Codigo, Nombre, Observacion, Id FROM TipoDocReferencia WHERE (?=2 OR Estado=1-?) AND UPPER(Nombre) LIKE ? ORDER BY Codigo",
				estado,estado,"%"+(texto==null ? "" : texto.toUpperCase())+"%");
		inf.setTitulosColumnas(new String[]{"Código","Nombre","Observación"});
		inf.pasarAExtra(3,"id");
		return inf;
	}

	// La descripción que se propone para una línea (cargo, descuento) con ese código: la del producto.
	public String getDefaultDescription(Usuario ID, String codigo) throws CException { return getProductName(ID,codigo); }
	public String getDefaultDescription(Usuario ID, int codigo) throws CException { return getProductName(ID,""+codigo); }

	// ---- órdenes de trabajo: documentos (DataAccess_) de tipo DocumentTypes.WORK_ORDER, o del tipo dado

	private static final int OT=DocumentTypes.WORK_ORDER;

	// Sus líneas en la tabla de la primera sección (como las de una cotización).
	public WorkOrder2 getWorkOrder(Usuario ID, long numero) throws CException {
		Invoice inv=DataAccess_.buscar(ID,numero,OT,0);
		if(inv==null) return null;
		WorkOrder2 o=datosOrden(ID,DataAccess_.copiar(inv,new WorkOrder2()),numero,OT,DATOS_OT);
		o.initialize(0,0,0,0);
		((facturacion.ent.ItemGroup)((facturacion.ent.QuoteGroup)o.sections.get(1)).tables.get(0)).lines.addAll(inv.lines);
		return o;
	}
	public WorkOrder5 getWorkOrder(Usuario ID, long numero, int tipo) throws CException {
		WorkOrder5 o=DataAccess_.buscarComo(ID,numero,tipo,new WorkOrder5());
		if(o==null) return null;
		Informe inf=Usuario_.leer(ID,0,"SELECT Cerrada, IdVehiculo, Kilometraje, DireccionCliente, IdSucursal, IdEncargado FROM Documento WHERE Id=?",o.id);
		o.closed=inf.getInt(0,0);
		o.vehicleId=inf.getInt(0,1);
		o.mileage=inf.getInt(0,2);
		o.destinatario.address=""+inf.get(0,3);
		o.idSucursal=inf.getInt(0,4);
		o.idEncargado=inf.getInt(0,5);
		if(o.vehicleId!=0) datosOrden(ID,o,numero,tipo,DATOS_VEHICULO); // la de un vehículo, con lo que guardarOrdenTrabajo guardó de ella (otra orden guarda otros datos)
		o.detailItems=o.lines; // sus líneas, que WorkOrderPrinter6 lee como detailItems
		o.settings=new facturacion.ent.Settings(); // el tipo de cambio que lee IncludeDetailsDialog (la orden no guarda otro)
		o.settings.exchangeRate=BigDecimal.ONE;
		return o;
	}
	public WorkOrder5 loadWorkOrder(Usuario ID, long numero, int tipo) throws CException { return getWorkOrder(ID,numero,tipo); }
	public WorkOrder5 obtenerOrdenTrabajo(Usuario ID, long numero, int tipo) throws CException { return getWorkOrder(ID,numero,tipo); }
	// La orden por horas con lo que guardarHoras guardó de ella, y anulada (state 1) si lo está, como la muestra su ventana (NULA).
	public Object findWorkOrder(Usuario ID, long numero) throws CException {
		Invoice inv=DataAccess_.buscar(ID,numero,OT,0);
		if(inv==null) return null;
		facturacion.ent.WorkOrder o=datosOrden(ID,DataAccess_.copiar(inv,new facturacion.ent.WorkOrder()),numero,OT,DATOS_HORAS);
		o.state=inv.anulada;
		return o;
	}

	// La orden por horas (WorkOrder de WorkOrderDialog2) no tiene líneas: su total (neto, sin IVA) es el de su ventana, y sus horas, fecha de llegada, valor hora,
	// empleado, "Recibido por", dirección, fono y totales van serializados en Documento.DatosOrden, que findWorkOrder lee. Otra orden (salvo la de etiquetas y la de kilos) queda como la guardó guardar.
	static final String DATOS_HORAS="departureTime, arrivalDate, arrivalTime, startTime, endTime, hourRate, employeeId, receivedBy, address, phone, normalTotal, surchargeTotal, total";
	// La de etiquetas (WorkOrder3 de WorkOrderDialog3), sus datos de etiqueta, prensa, sustrato, Pantones, horas de prensa y revisiones, que getLabelWorkOrder lee.
	static final String DATOS_ETIQUETAS="entryDate, quoteNumber, quoteDocType, quoteDocNumber, quoteLineNumber, purchaseOrder, shape, text, colors, varnish, width, advance, "
			+"repeatLength, bands, repetitions, zCylinders, pressId, substrateId, dieTypeId, substrateWidth, metersToPrint, strokes, workMinutes, labelsPerRoll, requestedLabels, "
			+"checkedLabels, notes, pantones, pressEntries, inspections";
	// La de kilos y totales (WorkOrder4 de WorkOrderDialog6), sus Más Datos (el contacto de clientData, condición y lugar de entrega, referencia), entrega,
	// validez, notas y los kilos de cada línea (su weight, que guardar no escribe), que loadWorkOrder le vuelve a poner.
	static final String DATOS_KILOS="clientData, deliveryCondition, deliveryPlace, reference, deliveryDate, immediateDelivery, validDays, notes, firstRowTitle, lineWeights";
	private static SaveResult guardarHoras(Usuario ID, Object o, SaveResult r) throws CException {
		if(o instanceof facturacion.ent.WorkOrder3) Usuario_.escribir(ID,0,"UPDATE Documento SET DatosOrden=? WHERE Id=?",serializar(DataAccess_.valores(o,DATOS_ETIQUETAS,0)),r.id);
		if(o instanceof facturacion.ent.WorkOrder4 k) {
			k.lineWeights.clear();
			for(Object l: k.lines) k.lineWeights.add(((facturacion.ent.DocumentLine)l).weight);
			Usuario_.escribir(ID,0,"UPDATE Documento SET DatosOrden=? WHERE Id=?",serializar(DataAccess_.valores(o,DATOS_KILOS,0)),r.id);
		}
		if(!(o instanceof facturacion.ent.WorkOrder w)) return r;
		long total=w.total==null ? 0 : w.total; // la que aún no calcula su total (sin horas) no tiene
		Usuario_.escribir(ID,0,"UPDATE Documento SET Neto=?, Saldo=?-(Total-Saldo), Total=?, DatosOrden=? WHERE Id=?",total,total,total,serializar(DataAccess_.valores(o,DATOS_HORAS,0)),r.id);
		return r;
	}

	// Los campos que DatosOrden guarda del documento de ese número y tipo (de la empresa), puestos en o (null si no existe; los que no guardó, como los
	// que DATOS_GUIA agregó después, vacíos).
	static <T> T datosOrden(Usuario ID, T o, long numero, int tipo, String campos) throws CException { return datosOrden(ID,o,numero,tipo,0,campos); }
	static <T> T datosOrden(Usuario ID, T o, long numero, int tipo, int idProveedor, String campos) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT DatosOrden FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=?",numero,tipo,idProveedor);
		if(o==null || inf.size()==0 || inf.get(0,0)==null) return o;
		Informe datos=new Informe(campos.split(", "));
		datos.agregarComoFila((Object[])deserializar((byte[])inf.get(0,0)));
		return DataAccess_.llenar(o,datos,0,campos);
	}

	// Sin número, el siguiente (desde el inicio de numeración de las opciones); devuelve el número.
	// Sus líneas son las de las tablas de sus secciones (la 0 no lleva detalle), como las de una cotización.
	public int saveWorkOrder(Usuario ID, WorkOrder2 o, boolean desdePresupuesto) throws CException {
		Invoice inv=DataAccess_.copiar(o,new Invoice());
		inv.lines=o.getLines();
		inv.documentType=OT;
		SaveResult r=DataAccess_.guardar(ID,inv);
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdCentroCosto=?, DatosOrden=? WHERE Id=?",o.costCenterId,serializar(DataAccess_.valores(o,DATOS_OT,0)),r.id);
		// y relacionada con la cotización de que se hizo (CARGAR: sus líneas llevan su número y tipo), la que la tiene entre las suyas (findWorkOrdersByQuote)
		for(Object l: inv.lines) if(((facturacion.ent.DocumentLine)l).docType==DocumentTypes.QUOTATION) DataAccess_.relacionar(ID,((facturacion.ent.DocumentLine)l).docNumber,DocumentTypes.QUOTATION,r.id,true);
		return r.number;
	}
	// Lo que guardar no escribe de la orden desde presupuesto y su ventana (WorkOrderDialog5.loadOrder) le vuelve a poner al rehacerla: sus Más Datos (el
	// contacto, e-mail, fono y departamento de clientData, que también es su customer; condición y lugar de entrega, O.C., referencia...), fechas y notas.
	static final String DATOS_OT="clientData/customer, deliveryCondition, dispatchedBy, productStatus, deliveryPlace, purchaseOrder, receivedBy, reference, startDate, startTime, "
			+"deliveryDate, notes, firstRowTitle";
	public void saveWorkOrder(Usuario ID, Object o) throws CException { guardarHoras(ID,o,DataAccess_.guardarComo(ID,o,OT)); }
	// La orden de trabajo de un vehículo, con su vehículo, su kilometraje y la dirección que imprime (Documento.IdVehiculo, Kilometraje, DireccionCliente),
	// su sucursal y su Encargado (idSucursal, idEncargado, que guardarComo no copia), y su condición de pago y sus Más Datos (DATOS_VEHICULO, que getWorkOrder le vuelve a poner;
	// sólo con su vehículo, que su ventana siempre le da: otras órdenes leen DatosOrden con sus propias listas).
	public int guardarOrdenTrabajo(Usuario ID, WorkOrder5 o, boolean modificando) throws CException {
		SaveResult r=DataAccess_.guardarComo(ID,o,OT);
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdVehiculo=?, Kilometraje=?, DireccionCliente=?, IdSucursal=?, IdEncargado=? WHERE Id=?",o.vehicleId,o.mileage,
				o.destinatario.address,o.idSucursal,o.idEncargado,r.id);
		if(o.vehicleId!=0) Usuario_.escribir(ID,0,"UPDATE Documento SET DatosOrden=? WHERE Id=?",serializar(DataAccess_.valores(o,DATOS_VEHICULO,0)),r.id);
		return r.number;
	}
	// Lo que Documento.DatosOrden guarda de la orden de un vehículo (EmisionOrdenTrabajo): su Cond. Pago (la condición con su detalle y su texto, que lee la
	// orden hecha desde ella) y sus Más Datos: Centro de Costo, Cond. de Entrega, Cotización, Lugar de Entrega, Fecha de Entrega, INMEDIATA y Orden de Compra
	// con su fecha de llegada.
	static final String DATOS_VEHICULO="condicion, detallePago, condicionPago, idCentroCosto, deliveryCondition, cotizacion, lugarEntrega, fechaEntrega, entregaInmediata, "
			+"purchaseOrder, fechaLlegadaOc";
	public int getNextWorkOrderNumber(Usuario ID) throws CException { return (int)new DataAccess_().getNextFolio(ID,OT); }

	public void annulWorkOrder(Usuario ID, int numero) throws CException { annulWorkOrder(ID,numero,OT); }
	public void annulWorkOrder(Usuario ID, int numero, int tipo) throws CException { DataAccess_.anular(ID,numero,tipo,0,-1); }
	public void deleteWorkOrder(Usuario ID, int numero) throws CException { deleteWorkOrder(ID,numero,OT); }
	public void deleteWorkOrder(Usuario ID, int numero, int tipo) throws CException { DataAccess_.eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0 AND Nula=0",numero,tipo); }
	public void deleteAnnulledWorkOrder(Usuario ID, int numero) throws CException { deleteAnnulledWorkOrder(ID,numero,OT); }
	public void deleteAnnulledWorkOrder(Usuario ID, int numero, int tipo) throws CException { DataAccess_.eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0 AND Nula=1",numero,tipo); }
	public void changeWorkOrderNumber(Usuario ID, int numero, long nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,OT,0,nuevo,false); }
	public void changeWorkOrderNumber(Usuario ID, int numero, int tipo, int nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,tipo,0,nuevo,false); }

	// Las órdenes relacionadas con la cotización (o el documento de ese número y tipo).
	public Vector<CreditNote> findWorkOrdersByQuote(Usuario ID, int numero, int tipo) throws CException {
		Vector<CreditNote> resp=new Vector<CreditNote>();
		for(Object o: new DataAccess_().getRelatedDocuments(ID,numero,tipo)) if(((CreditNote)o).docType==OT) resp.add((CreditNote)o);
		return resp;
	}

	// Las órdenes vigentes que ningún documento ha tomado aún: fecha, número, proyecto (su centro de costo) y descripción (su glosa).
	public Informe listOpenWorkOrders(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Fecha, CAST(d.Numero AS INT), COALESCE((SELECT Nombre FROM CentroCosto WHERE Id=d.IdCentroCosto), ''), d.Glosa FROM Documento d "+
				"WHERE d.Tipo=? AND d.Nula=0 AND NOT EXISTS(SELECT * FROM DocumentoRelacionado r WHERE r.IdRelacionado=d.Id) ORDER BY d.Numero",OT);
		inf.pasarAFechas(0);
		return inf;
	}

	// ---- períodos contables (los de DataAccess_): por id o por fecha (su mes)

	public AccountingPeriod getPeriod(Usuario ID, int id) throws CException { return new DataAccess_().getAccountingPeriod(ID,id); }
	public AccountingPeriod getPeriodo(Usuario ID, int id) throws CException { return getPeriod(ID,id); }
	public AccountingPeriod getPeriodoContable(Usuario ID, int id) throws CException { return getPeriod(ID,id); }
	public AccountingPeriod findPeriod(Usuario ID, Fecha fecha) throws CException { return new DataAccess_().buscarPeriodo(ID,fecha); }
	public AccountingPeriod findAccountingPeriod(Usuario ID, Fecha fecha) throws CException { return findPeriod(ID,fecha); }
	public AccountingPeriod accountingPeriodFor(Usuario ID, Fecha fecha) throws CException { return findPeriod(ID,fecha); }
	public AccountingPeriod getPeriodForDate(Usuario ID, Fecha fecha) throws CException { return findPeriod(ID,fecha); }

	// Por su id, o por una fecha.
	public AccountingPeriod getAccountingPeriod(Usuario ID, Object idOFecha) throws CException {
		return idOFecha instanceof Fecha ? findPeriod(ID,(Fecha)idOFecha) : getPeriod(ID,((Number)idOFecha).intValue());
	}

	public void changeAccountingPeriod(Usuario ID, Vector docs, int idPeriodo) throws CException { DataAccess_.cambiarPeriodo(ID,docs,idPeriodo); }
	public void moveToAccountingPeriod(Usuario ID, Vector docs, int idPeriodo) throws CException { DataAccess_.cambiarPeriodo(ID,docs,idPeriodo); }

	// ---- pagos: cobros a clientes y pagos a proveedores (Pago) y lo que cada uno imputa a cada documento (PagoDocumento), que baja su
	// saldo; el tipo (MedioPago) es el código que lee el cliente ("DE": descuento, ...); uno eliminado queda nulo

	private static String primero(String... v) {
		for(String x: v) if(x!=null && x.length()>0) return x;
		return "";
	}

	// Sin id es nuevo (con el número siguiente); si no, sus imputaciones anteriores se deshacen. Lo imputado no pasa del monto ni del saldo
	// de cada documento. Un descuento aplica su monto a su nota de crédito (creditNoteId), cuyo saldo baja.
	public int savePayment(Usuario ID, Payment p) throws CException {
		PaymentDetail d=p.detail!=null ? p.detail : p.cheque!=null ? p.cheque : p.check!=null ? p.check : p.instrument!=null ? p.instrument : new PaymentDetail();
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(p.date==null) p.date=new Fecha();
			// allocations: lo imputado a documentos (PaymentAllocation) o, desde CustomerPaymentDialog, las cuentas de destino (AccountAllocation):
			// éstas sólo dan la cuenta, y el pago conserva sus documentos.
			BigDecimal imputado=BigDecimal.ZERO;
			boolean conDocs=false;
			int cuenta=0;
			for(Object o: p.allocations)
				if(o instanceof PaymentAllocation) { imputado=imputado.add(((PaymentAllocation)o).amount); conDocs=true; }
				else if(o instanceof facturacion.ent.AccountAllocation && cuenta==0) cuenta=((facturacion.ent.AccountAllocation)o).accountId;
			// accountPayments: las cuentas de que sale un pago a proveedor o gasto (ExpenseDialog da la caja en cashBoxType; las demás ventanas en accountId)
			for(Object o: p.accountPayments) if(cuenta==0) cuenta=((facturacion.ent.AccountPayment)o).accountId!=0 ? ((facturacion.ent.AccountPayment)o).accountId : ((facturacion.ent.AccountPayment)o).cashBoxType;
			if(imputado.compareTo(p.amount)>0) throw new CException("Lo imputado ($"+imputado+") es más que el monto del pago ($"+p.amount+").");
			String medio=primero(p.type,p.typeCode,p.paymentType,p.kind);
			int tipoPago=0; // la posición del medio en MedioPago desde 1 (Payment.typeCodes, por la que filtran los listados)
			for(int i=0; i<Payment.typeNames.length; i++) if(((facturacion.ent.MedioPago)facturacion.ent.MedioPago.getAll().get(i)).code.equals(medio)) tipoPago=Payment.typeCodes[i];
			Fecha fechaCheque=d.chequeDate!=null ? d.chequeDate : d.date; // la de ChequeDialog
			Object[] valores={p.date.toInt(),p.clientId,p.supplierId,medio,d.accountId!=0 ? d.accountId : d.bankAccountId!=0 ? d.bankAccountId : cuenta,
					fechaCheque==null ? 0 : fechaCheque.toInt(),d.bankId,primero(d.number),p.amount,primero(p.comment,p.observation,p.notes),tipoPago,primero(d.plaza,d.place),primero(d.account,d.accountNumber),"DE".equals(medio) ? p.creditNoteId : 0,d.destinationBankId};
			if(p.id==0) {
				// numerado aparte, cada clase desde el número inicial de sus opciones: los cobros a clientes (nroInicialPagoV) y los demás, a
				// proveedores y gastos (nroInicialPagoC)
				p.id=SCon.getId(ID,"Pago");
				Usuario_.ejecutar(ID,"INSERT INTO Pago(Id, Numero, Usuario, FechaRegistro, HoraRegistro, Fecha, IdCliente, IdProveedor, MedioPago, IdCuenta, FechaCheque, IdBanco, NumeroCheque, Monto, "+
						"Descripcion, TipoPago, Plaza, CuentaCheque, IdNotaCredito, IdBancoDestino) VALUES(?, (SELECT GREATEST(COALESCE(MAX(Numero), 0)+1, (SELECT COALESCE(MAX(Valor), 0) FROM Opcion WHERE Nombre=?)) FROM Pago WHERE (IdCliente<>0)=?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						concat(new Object[]{p.id,p.clientId!=0 ? "nroInicialPagoV" : "nroInicialPagoC",p.clientId!=0,ID.nick,new Fecha().toInt(),new Hora().getHMS()},valores));
			} else {
				aplicarNota(ID,p.id,1);
				if(Usuario_.ejecutar(ID,"UPDATE Pago SET Fecha=?, IdCliente=?, IdProveedor=?, MedioPago=?, IdCuenta=?, FechaCheque=?, IdBanco=?, NumeroCheque=?, Monto=?, "+
						"Descripcion=?, TipoPago=?, Plaza=?, CuentaCheque=?, IdNotaCredito=?, IdBancoDestino=? WHERE Id=? AND Nulo=0",concat(valores,new Object[]{p.id}))==0) throw new CException("No existe el pago "+p.id+".");
				if(conDocs) desimputar(ID,p.id,true);
			}
			aplicarNota(ID,p.id,-1);
			for(Object o: p.allocations) {
				if(!(o instanceof PaymentAllocation)) continue;
				PaymentAllocation a=(PaymentAllocation)o;
				int idDoc=a.documentId!=0 ? a.documentId : a.invoiceId!=0 ? a.invoiceId : a.debtId!=0 ? a.debtId : a.debtKey;
				if(idDoc==0 || a.amount.signum()==0) continue;
				imputar(ID,p.id,idDoc,a.amount);
			}
			// el vendedor y la sucursal de un cobro son los de su primer documento (Listado de Pagos de Clientes, Caja Diaria); sin uno (un anticipo o
			// sobrante, A_FAVOR, no los tiene) quedan los que tenía o, si no tenía, los del empleado del usuario que lo registra (getSellerForUser,
			// getUserBranch); sin vendedor el usuario, el del cliente o (oficina), como el que toman sus documentos (getSeller)
			String doc1=" FROM PagoDocumento x JOIN Documento d ON d.Id=x.IdDocumento WHERE x.IdPago=p.Id AND d.Tipo NOT IN (?, ?) ORDER BY d.Fecha, d.Id LIMIT 1), ";
			Usuario_.ejecutar(ID,"UPDATE Pago p SET IdVendedor=COALESCE((SELECT d.IdVendedor"+doc1+"CASE WHEN p.IdSucursal<>0 THEN p.IdVendedor END, "
					+"(SELECT v.IdEmpleado FROM Vendedor v JOIN Usuario u ON u.IdEmpleado=v.IdEmpleado WHERE u.Nick=?), NULLIF((SELECT c.IdVendedor FROM Cliente c WHERE c.Id=p.IdCliente), 0), 1), IdSucursal=COALESCE((SELECT d.IdSucursal"+doc1
					+"NULLIF(p.IdSucursal, 0), (SELECT e.IdSucursal FROM Empleado e JOIN Usuario u ON u.IdEmpleado=e.Id WHERE u.Nick=?), (SELECT MIN(Id) FROM Sucursal WHERE EsCM=1 "
					+"AND IdPersona=0), 0) WHERE p.Id=? AND p.IdCliente<>0",A_FAVOR[0],A_FAVOR[1],ID.nick,A_FAVOR[0],A_FAVOR[1],ID.nick,p.id);
			SCon.finTrans(ID);
			return p.id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	private static Object[] concat(Object[] a, Object[] b) {
		Object[] r=java.util.Arrays.copyOf(a,a.length+b.length);
		System.arraycopy(b,0,r,a.length,b.length);
		return r;
	}

	// Devuelve a cada documento lo que el pago le imputaba; borrar: también quita las imputaciones (uno eliminado las conserva).
	private static void desimputar(Usuario ID, int idPago, boolean borrar) throws java.sql.SQLException {
		Usuario_.ejecutar(ID,"UPDATE Documento d SET Saldo=Saldo+(SELECT Monto FROM PagoDocumento x WHERE x.IdPago=? AND x.IdDocumento=d.Id) "+
				"WHERE d.Id IN (SELECT IdDocumento FROM PagoDocumento WHERE IdPago=?)",idPago,idPago);
		if(borrar) Usuario_.ejecutar(ID,"DELETE FROM PagoDocumento WHERE IdPago=?",idPago);
	}

	// Lo que el descuento vigente aplica a su nota de crédito (IdNotaCredito; su monto) baja su saldo (signo -1) o vuelve a ella (1).
	private static void aplicarNota(Usuario ID, int idPago, int signo) throws java.sql.SQLException {
		Usuario_.ejecutar(ID,"UPDATE Documento SET Saldo=Saldo+?*(SELECT Monto FROM Pago WHERE Id=?) WHERE Id=(SELECT IdNotaCredito FROM Pago WHERE Id=? AND Nulo=0)",signo,idPago,idPago);
	}
	// Lo aplicado a la nota d por los descuentos vigentes, que su saldo descuenta como lo imputado por los pagos.
	static final String APLICADO_NOTA="-COALESCE((SELECT SUM(n.Monto) FROM Pago n WHERE n.IdNotaCredito=d.Id AND n.Nulo=0), 0)";

	public int savePayment(Usuario ID, Payment p, int clase) throws CException { return savePayment(ID,p); }
	// Uno del factoring de cheques (subdocumentId) o de facturas (documentId) a nosotros queda con él.
	public int insertPayment(Usuario ID, Payment p) throws CException {
		p.id=0;
		savePayment(ID,p);
		int idFactoring=p.subdocumentId>0 ? p.subdocumentId : p.documentId;
		if(idFactoring>0) Usuario_.escribir(ID,0,"UPDATE Pago SET IdFactoring=? WHERE Id=?",idFactoring,p.id);
		return p.id;
	}

	// null si no existe o está eliminado ("El pago indicado (ya) NO EXISTE"); nulos: también uno eliminado (Pago Eliminado, las listas de pagos).
	public Payment getPayment(Usuario ID, int id) throws CException { return getPayment(ID,id,false); }
	Payment getPayment(Usuario ID, int id, boolean nulos) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Fecha, IdCliente, IdProveedor, MedioPago, Monto, Descripcion, Usuario, FechaRegistro, HoraRegistro, CASE WHEN Gasto=1 THEN Id ELSE 0 END, "
				+"IdNotaCredito FROM Pago WHERE Id=? AND (Nulo=0 OR ?)",id,nulos);
		if(inf.size()==0) return null;
		Payment p=DataAccess_.llenar(new Payment(),inf,0,"id, date/receiptDate, clientId, supplierId, type/typeCode/paymentType/kind, amount, comment/observation, createdBy/registerUser, "+
				"regDate/registerDate, regTime/registerTime, expenseId, creditNoteId"); // un gasto es su pago, con el mismo id
		p.paymentId=p.id;
		// el de un factoring a nosotros (insertPayment): de facturas (Factoring Tipo 2) o de cheques; el cheque puesto en un factoring de cheques (ItemFactoring): el suyo
		DataAccess_.llenar(p,Usuario_.leer(ID,0,"SELECT CASE WHEN f.Tipo=2 THEN f.Id ELSE 0 END, CASE WHEN f.Tipo=2 THEN 0 ELSE f.Id END, "
				+"COALESCE((SELECT MAX(i.IdFactoring) FROM ItemFactoring i WHERE i.IdPago=x.Id), 0) FROM Pago x LEFT JOIN Factoring f ON f.Id=x.IdFactoring "
				+"WHERE x.Id=?",id),0,"invoiceFactoringId, chequeFactoringId, factoringId");
		p.detail=p.documento=p.cheque=p.check=p.instrument=p.instrumento=DataAccess_.llenar(new PaymentDetail(),Usuario_.leer(ID,0,
				"SELECT IdCuenta, IdBanco, NumeroCheque, COALESCE(CAST(NULLIF(REGEXP_REPLACE(NumeroCheque, '[^0-9]', ''), '') AS INT), 0), NULLIF(FechaCheque, 0), Plaza, CuentaCheque, Monto, "
				+"IdBancoDestino FROM Pago WHERE Id=?",id),0,"accountId/bankAccountId/cuentaDestinoId/originAccountId, bankId, number/operation, numero, chequeDate/date, plaza/place, "
				+"account/accountNumber/comentario, amount, destinationBankId/destBankId");
		if("EF".equals(p.type) && p.expenseId!=0 && p.detail.accountId!=0) { // la caja de que salió un gasto en efectivo (ExpenseDialog la lee en cashBoxType)
			facturacion.ent.AccountPayment a=new facturacion.ent.AccountPayment();
			a.accountId=a.cashBoxType=p.detail.accountId;
			a.amount=p.amount;
			p.accountPayments.add(a);
		}
		if(java.util.Arrays.asList("EF","DE","OT").contains(p.type) || p.supplierId!=0 && java.util.Arrays.asList("DEF","TC").contains(p.type)) p.detail=p.documento=null; // sin documento bancario: las ventanas lo leen como efectivo, descuento u otro; el depósito y la tarjeta de crédito a un proveedor sólo dan su monto
		// lo imputado al adelanto o al sobrante del cliente va al final: los diálogos que lo reasignan lo leen en la última imputación
		inf=Usuario_.leer(ID,0,"SELECT IdDocumento, Monto FROM PagoDocumento WHERE IdPago=? ORDER BY IdDocumento IN (SELECT Id FROM Documento WHERE Tipo IN (?, ?)), IdDocumento",id,
				A_FAVOR[0],A_FAVOR[1]);
		for(int i=0; i<inf.size(); i++) p.allocations.add(DataAccess_.llenar(new PaymentAllocation(),inf,i,"documentId/invoiceId/debtKey, amount"));
		return p;
	}

	public Payment getPago(Usuario ID, Integer id) throws CException { return getPayment(ID,id); }

	// Los pagos vigentes que imputan al documento de ese número y tipo.
	public Vector getInvoicePayments(Usuario ID, int numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT DISTINCT x.IdPago FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago JOIN Documento d ON d.Id=x.IdDocumento "+
				"WHERE d.Numero=? AND d.Tipo=? AND p.Nulo=0 ORDER BY x.IdPago",numero,tipo);
		Vector<Payment> v=new Vector<Payment>();
		for(int i=0; i<inf.size(); i++) v.add(getPayment(ID,inf.getInt(i,0)));
		return v;
	}

	// Lo pagado del documento de venta de ese número y tipo.
	public BigDecimal obtenerTotalPagado(Usuario ID, int numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Total-Saldo FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo);
		return inf.size()==0 ? BigDecimal.ZERO : BigDecimal.valueOf(inf.getLong(0,0));
	}

	// 0: sin pagos, PaymentStatus.HAS_PAYMENTS: un pago sólo suyo, PaymentStatus.SHARED_PAYMENT: uno que abarca otros documentos.
	public int getPaymentStatus(Usuario ID, int idDocumento) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT COUNT(*), MAX((SELECT COUNT(*) FROM PagoDocumento x WHERE x.IdPago=p.Id)) FROM Pago p JOIN PagoDocumento d ON d.IdPago=p.Id "+
				"WHERE d.IdDocumento=? AND p.Nulo=0",idDocumento);
		if(inf.getInt(0,0)==0) return 0;
		return inf.getInt(0,1)>1 ? facturacion.ent.PaymentStatus.SHARED_PAYMENT : facturacion.ent.PaymentStatus.HAS_PAYMENTS;
	}

	// Queda nulo (quién y cuándo) y devuelve a los documentos lo imputado.
	public void deletePayment(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			aplicarNota(ID,id,1);
			if(Usuario_.ejecutar(ID,"UPDATE Pago SET Nulo=1, FechaNulo=?, UsuarioNulo=? WHERE Id=? AND Nulo=0",Long.parseLong(new Fecha().toInt()+new Hora().getHMS().replace(":","")),ID.nick,id)==0)
				throw new CException("No existe el pago "+id+", o ya está eliminado.");
			desimputar(ID,id,false);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- órdenes de compra: documentos (DataAccess_) a un proveedor, numerados por la empresa; su aprobación (quién y cuándo)

	private static int idProveedorOC(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdProveedor FROM Documento WHERE Numero=? AND Tipo=? ORDER BY Id",numero,tipo);
		if(inf.size()==0) throw new CException("No existe "+DocumentTypes.nameOf(tipo)+" N° "+numero+".");
		return inf.getInt(0,0);
	}

	// Lo que el paso 2 de OrdenCompraDialog (Más Datos) da a la orden y vuelve a leer al tomarla: contacto, condiciones de entrega y de pago,
	// cotización, entrega (inmediata o su fecha), lugar de entrega, bodega, sus Códigos "Principal" y "de Proveedor" y su Moneda (moneda; currency en la
	// Consulta); va serializado en Documento.DatosOrden.
	static final String DATOS_OC="datosContacto, condicionEntrega, condicionPago, condicionPagoId, cotizacion, entregaInmediata, fechaEntrega, lugarEntrega, bodegaId, "
			+"bodegaNombre, bodegaDireccion, mostrarCodigoPrincipal, mostrarCodigoProveedor, moneda/currency";

	// Sin modificar (una orden nueva, aunque tome los datos de otra), con el número siguiente; devuelve número e id.
	public SaveResult savePurchaseOrder(Usuario ID, PurchaseOrder o, Vector relacionados, boolean modificar) throws CException {
		Invoice inv=DataAccess_.copiar(o,new Invoice());
		for(int t: new int[]{o.docType,o.type,o.tipoDocumento,DocumentTypes.PURCHASE_ORDER}) if(inv.documentType==0) inv.documentType=t;
		inv.number=!modificar ? 0 : (int)(o.number!=0 ? o.number : o.numero);
		inv.date=o.issueDate!=null ? o.issueDate : o.fecha;
		inv.warehouseId=o.bodegaId;
		inv.comments=o.notes!=null ? o.notes : o.observations;
		inv.pricesWithIva=o.preciosConIva|o.pricesIncludeTax; // con "Precios c/IVA" la suma de las líneas lleva su IVA (calcularTotales), como en la ventana
		PurchaseOrder previa=inv.number==0 ? null : getPurchaseOrder(ID,inv.number,inv.documentType);
		SaveResult r=DataAccess_.guardar(ID,inv);
		DataAccess_.relacionarConNotas(ID,r.id,inv.lines,false); // sus líneas tomadas de una nota de venta (N°det.NV)
		if(relacionados!=null) for(Object x: relacionados) DataAccess_.relacionar(ID,((CreditNote)x).number,((CreditNote)x).type,inv.supplierId,r.id,true); // las solicitudes de que se hizo
		if(previa!=null) DataAccess_.guardarRevision(ID,r.id,previa.revision,previa);
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdCentroCosto=?, IdVendedor=?, DatosOrden=?, Moneda=? WHERE Id=?",o.costCenterId,o.solicitanteId,serializar(DataAccess_.valores(o,DATOS_OC,0)),
				inv.currency,r.id); // su moneda también en Moneda, con que los listados la reconocen (ReportService_.enSuMoneda)
		o.number=o.numero=r.number;
		o.id=o.documentId=r.id;
		return r;
	}

	// La Consulta de Orden de Compra (PurchaseOrderDialog, Modificar) nombra en inglés su Solicitante, Cond. de Pago, Lugar de Entrega, Códigos y los
	// demás Más Datos (contacto, bodega, condición de entrega, cotización y entrega).
	public void savePurchaseOrder(Usuario ID, PurchaseOrder o) throws CException {
		o.solicitanteId=o.requesterId; o.condicionPago=o.paymentTerms; o.lugarEntrega=o.deliveryPlace;
		o.mostrarCodigoPrincipal=o.showMainCode; o.mostrarCodigoProveedor=o.showSupplierCode;
		o.datosContacto.contact=o.contact.attention; o.datosContacto.email=o.contact.email; o.datosContacto.fono=o.contact.phone; o.datosContacto.departamento=o.contact.department;
		o.bodegaNombre=o.warehouseName; o.condicionEntrega=o.deliveryTerms; o.cotizacion=o.quotation; o.fechaEntrega=o.deliveryDate; o.entregaInmediata=o.immediateDelivery;
		savePurchaseOrder(ID,o,null,true);
	}
	public SaveResult guardarOrdenCompra(Usuario ID, PurchaseOrder o, Vector rendidos, boolean modificar) throws CException { return savePurchaseOrder(ID,o,rendidos,modificar); }

	// La orden con sus líneas, lo pagado y su aprobación; null si no existe.
	public PurchaseOrder getPurchaseOrder(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdProveedor, Aprobada, AprobadaPor, NULLIF(FechaAprobacion, 0), NotaPago, Revision, Revision, DatosOrden FROM Documento WHERE Numero=? AND Tipo=? "
				+"ORDER BY Id",numero,tipo);
		if(inf.size()==0) return null;
		Invoice inv=DataAccess_.buscar(ID,numero,tipo,inf.getInt(0,0));
		PurchaseOrder o=DataAccess_.llenar(DataAccess_.copiar(inv,new PurchaseOrder()),inf,0,"supplierId, approved/aprobada, approvedBy, approvalDate, paymentNote, revision, lastRevision");
		o.number=o.numero=inv.number;
		o.id=o.documentId=inv.id;
		o.docType=o.type=o.tipoDocumento=tipo;
		o.fecha=o.issueDate=inv.date;
		o.voided=o.annulled=o.cancelled=inv.status;
		o.notes=inv.comments;
		o.solicitanteId=o.requesterId=inv.sellerId; // su Solicitante (savePurchaseOrder; requesterId en la Consulta); su centro de costo viene en costCenterId
		if(inf.get(0,7)!=null) {
			Informe datos=new Informe();
			datos.agregarComoFila((Object[])deserializar((byte[])inf.get(0,7)));
			DataAccess_.llenar(o,datos,0,DATOS_OC);
		}
		if(o.moneda!=reutil.Util.MONEDA_PESOS) o.recalculate(); // en otra moneda, sus líneas y totales con sus decimales (se guardan enteros), como getQuote
		o.paymentTerms=o.condicionPago; o.deliveryPlace=o.lugarEntrega; o.showMainCode=o.mostrarCodigoPrincipal; o.showSupplierCode=o.mostrarCodigoProveedor; // los de la Consulta
		o.normalize(); // su entrega, cotización y condición de entrega (deliveryDate, immediateDelivery, quotation, deliveryTerms)
		o.contact.attention=o.datosContacto.contact; o.contact.email=o.datosContacto.email; o.contact.phone=o.datosContacto.fono; o.contact.department=o.datosContacto.departamento;
		o.warehouseName=o.bodegaNombre;
		// lo que falta recibir de cada línea (PurchaseInvoiceDialog2 lo carga): lo pedido menos lo recibido del producto (de un ítem libre, de igual
		// descripción) en las compras relacionadas con la orden (savePurchaseInvoice)
		for(Object x: o.lines) {
			facturacion.ent.DocumentLine l=(facturacion.ent.DocumentLine)x;
			l.pendingQuantity=l.quantity.subtract((BigDecimal)Usuario_.leer(ID,0,"SELECT COALESCE(SUM(dd.Cantidad), 0) FROM DetalleDocumento dd JOIN Documento d ON d.Id=dd.IdDocumento "
					+"WHERE d.Nula=0 AND d.Id IN (SELECT IdRelacionado FROM DocumentoRelacionado WHERE IdDocumento=?) AND dd.IdProducto=? AND (dd.IdProducto<>0 OR dd.Descripcion=?)",
					o.id,l.productId,l.description).get(0,0)).max(BigDecimal.ZERO);
		}
		Supplier2 p=getSupplier(ID,o.supplierId); // el proveedor que imprime PurchaseOrderPrinter
		if(p!=null) o.supplier=o.supplierData=p;
		return o;
	}

	public PurchaseOrder findOrder(Usuario ID, long numero, int tipo) throws CException { return getPurchaseOrder(ID,numero,tipo); }
	public PurchaseOrder obtenerOrdenCompra(Usuario ID, long numero, int tipo) throws CException { return getPurchaseOrder(ID,numero,tipo); }
	public void voidPurchaseOrder(Usuario ID, long numero, int tipo) throws CException { voidDocument(ID,numero,tipo); }
	public void deletePurchaseOrder(Usuario ID, long numero, int tipo) throws CException { DataAccess_.eliminar(ID,"Numero=? AND Tipo=?",numero,tipo); }

	public void changePurchaseOrderNumber(Usuario ID, long numero, int tipo, int nuevo) throws CException {
		DataAccess_.cambiarNumero(ID,numero,tipo,idProveedorOC(ID,numero,tipo),nuevo,false);
	}

	public void approvePurchaseOrder(Usuario ID, long numero, int tipo) throws CException {
		idProveedorOC(ID,numero,tipo);
		Usuario_.escribir(ID,1157,"UPDATE Documento SET Aprobada=1, AprobadaPor=?, FechaAprobacion=? WHERE Numero=? AND Tipo=? AND Nula=0",ID.nick,new Fecha().toInt(),numero,tipo);
	}

	public void removeApproval(Usuario ID, long numero, int tipo) throws CException {
		Usuario_.escribir(ID,1157,"UPDATE Documento SET Aprobada=0, AprobadaPor='', FechaAprobacion=0 WHERE Numero=? AND Tipo=?",numero,tipo);
	}

	// Una revisión de la orden: la vigente (la última) o una versión anterior guardada; null si no existe.
	public PurchaseOrder getPurchaseOrderRevision(Usuario ID, long numero, int tipo, int revision) throws CException {
		PurchaseOrder o=getPurchaseOrder(ID,numero,tipo);
		if(o==null || o.revision==revision) return o;
		Informe inf=Usuario_.leer(ID,0,"SELECT Datos FROM RevisionDocumento WHERE IdDocumento=? AND Revision=?",o.id,revision);
		if(inf.size()==0) return null;
		PurchaseOrder r=(PurchaseOrder)deserializar((byte[])inf.get(0,0));
		r.lastRevision=o.lastRevision;
		return r;
	}

	// La observación de pago de la orden (por su id; la revisión es la que se guarda).
	public void setPaymentNote(Usuario ID, int id, int revision, String nota) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET NotaPago=? WHERE Id=?",nota,id);
	}

	// Aprueba la orden recién guardada si el usuario tiene el permiso de aprobar órdenes (1157).
	public boolean intentarAprobar(Usuario ID, int numero, int tipo) throws CException {
		boolean puede;
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			puede=Aut.ok(ID,1157);
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		if(puede) approvePurchaseOrder(ID,numero,tipo);
		return puede;
	}

	// Los códigos de barra de los productos, en su orden.
	public Vector obtenerCodigosBarra(Usuario ID, Vector ids) throws CException {
		Vector v=new Vector();
		for(Object id: ids) v.add(getBarcode(ID,((Number)id).intValue()));
		return v;
	}

	// El vendedor de una factura o boleta de venta; null si no existe o no lo tiene.
	public Seller vendedorFactura(Usuario ID, int numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdVendedor FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo);
		return inf.size()==0 ? null : getSeller(ID,inf.getInt(0,0));
	}
	public Seller vendedorBoleta(Usuario ID, int numero, int tipo) throws CException { return vendedorFactura(ID,numero,tipo); }

	// Tipos de cliente y sectores de despacho (los de DataAccess_).
	public CustomerType getCustomerType(Usuario ID, int id) throws CException { return new DataAccess_().getCustomerType(ID,id); }
	public DispatchSector getDispatchSector(Usuario ID, int id) throws CException { return new DataAccess_().getDispatchSector(ID,id); }
	public int insertDispatchSector(Usuario ID, DispatchSector d) throws CException { return DataAccess_.grabar(ID,"SectorDespacho",DataAccess_.C_SECTOR,d,DataAccess_.F_SECTOR); }
	public void updateDispatchSector(Usuario ID, DispatchSector d) throws CException { DataAccess_.grabar(ID,"SectorDespacho",DataAccess_.C_SECTOR,d,DataAccess_.F_SECTOR); }
	public void deleteDispatchSector(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"SectorDespacho",id); }

	// Un producto absorbe a otro (su historial, stock, precios e imágenes) y éste se elimina; o sólo su historial (sin el stock).
	public void deleteAndMergeProducts(Usuario ID, int id, int idQueda) throws CException {
		String[] sqls=java.util.Arrays.copyOf(DataAccess_.HISTORIA_PRODUCTO,DataAccess_.HISTORIA_PRODUCTO.length+DataAccess_.FUSION_PRODUCTO.length);
		System.arraycopy(DataAccess_.FUSION_PRODUCTO,0,sqls,DataAccess_.HISTORIA_PRODUCTO.length,DataAccess_.FUSION_PRODUCTO.length);
		DataAccess_.fundir(ID,id,idQueda,sqls);
	}

	public void transferProductHistory(Usuario ID, int id, int idQueda) throws CException { DataAccess_.fundir(ID,id,idQueda,DataAccess_.HISTORIA_PRODUCTO); }

	public void insertarOrdenDespachoNula(Usuario ID, int numero, Fecha fecha, int idSucursal) throws CException { DataAccess_.registrarNulo(ID,numero,DocumentTypes.DISPATCH_ORDER,fecha); }

	// Deja en cero el stock de cada producto en la bodega, con un movimiento de ajuste (sin documento).
	public void ponerStockEnCero(Usuario ID, int idBodega) throws CException {
		Usuario_.escribir(ID,0,"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdProducto, IdBodega, Cantidad) SELECT 0, ?, IdProducto, IdBodega, -SUM(Cantidad) "+
				"FROM MovimientoStock WHERE IdBodega=? GROUP BY IdProducto, IdBodega HAVING SUM(Cantidad)<>0",new Fecha().toInt(),idBodega);
	}

	// Un pago eliminado (nulo): sus datos, quién y cuándo lo registró y quién y cuándo lo eliminó (FechaNulo aaaammddhhmmss) y los documentos que pagaba; null si no lo está.
	public Payment2 getDeletedPayment(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Numero, Fecha, IdCliente, IdProveedor, MedioPago, Monto, Descripcion, Usuario, UsuarioNulo, "+
				"CAST(FechaNulo/1000000 AS INT), FechaRegistro, HoraRegistro, FechaNulo FROM Pago WHERE Id=? AND Nulo=1",id);
		if(inf.size()==0) return null;
		Payment2 p=DataAccess_.llenar(new Payment2(),inf,0,"id, number, paymentDate/issueDate, clientId, supplierId, paymentType, amount, comment, registeredBy/createdBy, "+
				"deletedBy, deleteDate/deletedDate, createdDate/registerDate, createdTime/registerTime");
		String hms=String.format("%06d",inf.getLong(0,13)%1000000);
		p.deleteTime=p.deletedTime=hms.substring(0,2)+":"+hms.substring(2,4)+":"+hms.substring(4);
		p.detail=p.bankDetail=getPayment(ID,id,true).detail; // bankDetail: el que lee PagoProveedorDialog
		DataAccess_.ficha(ID,p,"SELECT n.Tipo, n.Fecha, n.Numero, n.Total FROM Pago x JOIN Documento n ON n.Id=x.IdNotaCredito WHERE x.Id=?",id,
				"creditNoteDocType, creditNoteDate, creditNoteNumber, creditNoteAmount"); // la nota de crédito de un DESCUENTO (IdNotaCredito), como la da getPayment
		inf=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Numero, d.Fecha, d.Total, x.Monto FROM PagoDocumento x JOIN "+ReportService_.DOCS_PAGADOS+" d ON d.Id=x.IdDocumento WHERE x.IdPago=? ORDER BY d.Fecha, d.Numero",id);
		for(int i=0; i<inf.size(); i++) p.lines.add(DataAccess_.llenar(new facturacion.ent.PaymentLine(),inf,i,"docType/documentType, number, issueDate, amount, paidAmount/payment"));
		return p;
	}

	// Borra definitivamente un pago eliminado con sus imputaciones (ya devueltas).
	public void purgePayment(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"DELETE FROM Pago WHERE Id=? AND Nulo=1",id)==0) throw new CException("El pago "+id+" no está eliminado.");
			Usuario_.ejecutar(ID,"DELETE FROM PagoDocumento WHERE IdPago=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- más de los pagos: los de una lista, la plaza de cheques, su cobro (cheques emitidos: cobrados en la fecha; recibidos: cobrados en una
	// cuenta, que suma a su saldo), el borrado definitivo de los eliminados y el cambio de id

	// Lo que un cliente tiene a favor: lo pagado por anticipado (DocumentTypes.ADVANCE) o de más (SURPLUS) se imputa a un documento suyo de ese
	// tipo, con total 0, cuyo saldo queda negativo; se crea al pedirlo.
	static final int[] A_FAVOR={DocumentTypes.ADVANCE,DocumentTypes.SURPLUS};

	static int documentoAFavor(Usuario ID, int idCliente, int tipo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Id FROM Documento WHERE IdCliente=? AND Tipo=? AND Nula=0",idCliente,tipo);
			int id=inf.size()>0 ? inf.getInt(0,0) : DataAccess_.insertar(ID,"INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente) VALUES(?, ?, ?, ?)",tipo,idCliente,
					new Fecha().toInt(),idCliente);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int getAdvanceDebtId(Usuario ID, int idCliente) throws CException { return documentoAFavor(ID,idCliente,DocumentTypes.ADVANCE); }
	public int getSurplusDebtId(Usuario ID, int idCliente) throws CException { return documentoAFavor(ID,idCliente,DocumentTypes.SURPLUS); }

	// El de lo pagado de más por el cliente (PaymentDialog3 le imputa el excedente).
	public int getFirstDebtId(Usuario ID, int idCliente) throws CException { return getSurplusDebtId(ID,idCliente); }

	// Anticipos, sobrantes (si pasan de $100) y notas de crédito por aplicar del cliente.
	public Vector getAdvanceAndSurplusTotals(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT -SUM(CASE WHEN Tipo=? THEN Saldo ELSE 0 END), -SUM(CASE WHEN Tipo=? THEN Saldo ELSE 0 END), SUM(CASE WHEN Tipo IN (?, ?) "
				+"THEN Saldo ELSE 0 END) FROM Documento WHERE IdCliente=? AND Nula=0 AND Compra=0",DocumentTypes.ADVANCE,DocumentTypes.SURPLUS,DocumentTypes.CREDIT_NOTE,
				DocumentTypes.ELECTRONIC_CREDIT_NOTE,idCliente);
		Vector<Long> v=new Vector<Long>();
		for(int i=0; i<3; i++) v.add(inf.get(0,i)==null ? 0L : ((Number)inf.get(0,i)).longValue());
		if(v.get(1)<=100) v.set(1,0L);
		return v;
	}

	// Los documentos de venta del cliente con saldo, los más antiguos primero: los factorizados y/o los no factorizados; de una sucursal
	// (idSucursal -1: todas); una boleta facturada no (se debe en su factura).
	static Vector<facturacion.ent.DebtItem> deudas(Usuario ID, String where, Object... params) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.DebtItem.class,"id/docId/documentId/debtId/key, clientId, docType/documentType/kind, number/docNumber, issueDate/date, dueDate, "
				+"total/amount, paid","SELECT Id, IdCliente, Tipo, Numero, Fecha, NULLIF(FechaVencimiento, 0), Total, Total-Saldo FROM Documento d WHERE Compra=0 AND Nula=0 AND "
				+"Saldo>0 AND Tipo NOT IN (?, ?, ?, ?, ?, ?, ?, ?) AND "+ReportService_.SIN_BOLETA_FACTURADA+" AND "+where+" ORDER BY Fecha, Id",concat(new Object[]{DocumentTypes.CREDIT_NOTE,DocumentTypes.ELECTRONIC_CREDIT_NOTE,
				DocumentTypes.QUOTATION,DocumentTypes.SALES_NOTE,DocumentTypes.REQUEST,DocumentTypes.PURCHASE_ORDER,DocumentTypes.DISPATCH_GUIDE,
				DocumentTypes.ELECTRONIC_DISPATCH_GUIDE},params));
	}

	public Vector getPendingDebts(Usuario ID, int idCliente, boolean factorizados, boolean noFactorizados) throws CException {
		return deudas(ID,"IdCliente=? AND (Factorizada=1 AND ? OR Factorizada=0 AND ?)",idCliente,factorizados,noFactorizados);
	}

	// restringido (PaymentDialog sin los permisos 201, 221, 222 y 223): sólo las boletas del día.
	public facturacion.ent.DebtInfo getDebtInfo(Usuario ID, int idCliente, boolean factorizados, boolean noFactorizados, boolean restringido, int idSucursal) throws CException {
		facturacion.ent.DebtInfo d=new facturacion.ent.DebtInfo();
		d.debts=deudas(ID,"IdCliente=? AND (Factorizada=1 AND ? OR Factorizada=0 AND ?) AND (?<0 OR IdSucursal=?) AND (NOT ? OR Tipo IN (?, ?, ?, ?) AND Fecha=?)",idCliente,
				factorizados,noFactorizados,idSucursal,idSucursal,restringido,DocumentTypes.BOLETA,DocumentTypes.BOLETA_EXENTA,DocumentTypes.BOLETA_ELECTRONICA,
				DocumentTypes.BOLETA_EXENTA_ELECTRONICA,new Fecha().toInt());
		d.totals=getAdvanceAndSurplusTotals(ID,idCliente);
		return d;
	}

	// Por cliente (una vez, aunque la ventana lo mande por cada fila suya elegida), los documentos con saldo cuyos saldos suman justo el monto (la
	// primera combinación, de a lo más 25 documentos).
	public Vector findDebtsMatchingAmount(Usuario ID, Vector clientes, BigDecimal monto) throws CException {
		Vector<facturacion.ent.DeudaCliente> resp=new Vector<facturacion.ent.DeudaCliente>();
		for(Object c: new java.util.LinkedHashSet<Object>(clientes)) {
			Vector<facturacion.ent.DebtItem> v=deudas(ID,"IdCliente=?",((Number)c).intValue());
			Vector<facturacion.ent.DebtItem> elegidos=new Vector<facturacion.ent.DebtItem>();
			if(combinar(new Vector<facturacion.ent.DebtItem>(v.subList(0,Math.min(25,v.size()))),0,monto,elegidos)) {
				facturacion.ent.DeudaCliente d=new facturacion.ent.DeudaCliente();
				d.clientId=((Number)c).intValue();
				d.documents=d.debts=elegidos;
				resp.add(d);
			}
		}
		return resp;
	}

	private static boolean combinar(Vector<facturacion.ent.DebtItem> v, int desde, BigDecimal falta, Vector<facturacion.ent.DebtItem> elegidos) {
		if(falta.signum()==0) return !elegidos.isEmpty();
		for(int i=desde; i<v.size(); i++) {
			BigDecimal saldo=v.get(i).getPending();
			if(saldo.compareTo(falta)>0) continue;
			elegidos.add(v.get(i));
			if(combinar(v,i+1,falta.subtract(saldo),elegidos)) return true;
			elegidos.remove(elegidos.size()-1);
		}
		return false;
	}

	// Imputa monto (negativo: lo quita) del pago al documento: baja su saldo, sin pasar de él salvo en los documentos a favor, y suma a lo que el
	// pago le imputa (sin lo que queda en 0).
	static void imputar(Usuario ID, int idPago, int idDoc, BigDecimal monto) throws java.sql.SQLException, CException {
		if(Usuario_.ejecutar(ID,"UPDATE Documento SET Saldo=Saldo-? WHERE Id=? AND Nula=0 AND (Saldo>=? OR Tipo IN (?, ?))",monto,idDoc,monto,A_FAVOR[0],A_FAVOR[1])==0)
			throw new CException("El monto imputado ($"+monto+") es más que el saldo del documento "+idDoc+", o éste no existe o está nulo.");
		Usuario_.ejecutar(ID,"MERGE INTO PagoDocumento(IdPago, IdDocumento, Monto) KEY(IdPago, IdDocumento) VALUES(?, ?, "+
				"COALESCE((SELECT Monto FROM PagoDocumento WHERE IdPago=? AND IdDocumento=?), 0)+?)",idPago,idDoc,idPago,idDoc,monto);
		Usuario_.ejecutar(ID,"DELETE FROM PagoDocumento WHERE IdPago=? AND IdDocumento=? AND Monto=0",idPago,idDoc);
	}

	// Cobros de una nota de venta (u otro pedido) que aún le quedan imputados: id, número, fecha, medio, monto, lo imputado a otros documentos y
	// lo que le queda.
	public Informe findRemainingOrderPayments(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT p.Id, p.Numero, p.Fecha, p.MedioPago, p.Monto, p.Monto-x.Monto, x.Monto FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago "
				+"JOIN Documento d ON d.Id=x.IdDocumento WHERE d.Numero=? AND d.Tipo=? AND p.Nulo=0 AND x.Monto>0 ORDER BY p.Fecha, p.Id",numero,tipo);
		inf.setTitulosColumnas(new String[]{"Id","Número","Fecha","Medio","Monto","Imputado a Otros","Saldo"});
		inf.pasarAFechas(2);
		return inf;
	}

	// Los documentos relacionados con el pedido (DocumentoRelacionado, en uno u otro sentido): tipo, id, número, fecha, total y saldo; el tipo
	// en la columna extra tipoDoc.
	public Informe findOrderInvoices(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Id, d.Numero, d.Fecha, d.Total, d.Saldo, d.Tipo FROM Documento d, Documento o WHERE o.Numero=? AND o.Tipo=? "
				+"AND d.Nula=0 AND d.Id IN (SELECT IdRelacionado FROM DocumentoRelacionado WHERE IdDocumento=o.Id UNION SELECT IdDocumento FROM DocumentoRelacionado "
				+"WHERE IdRelacionado=o.Id) ORDER BY d.Fecha, d.Id",numero,tipo);
		for(int i=0; i<inf.size(); i++) inf.set(i,0,DocumentTypes.nameOf(inf.getInt(i,0)));
		inf.setTitulosColumnas(new String[]{"Tipo","Id","Número","Fecha","Total","Saldo","tipoDoc"});
		inf.pasarAFechas(3);
		inf.pasarAExtra(6,"tipoDoc");
		return inf;
	}

	// Pasa total de lo que el pago imputa al pedido: monto al documento y el sobrante a lo pagado de más por el cliente.
	public void transferOrderPayment(Usuario ID, int idPago, int idPedido, int idDoc, int tipo, BigDecimal total, BigDecimal monto, BigDecimal sobrante) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT x.Monto, p.IdCliente FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago WHERE x.IdPago=? AND x.IdDocumento=?",idPago,idPedido);
		if(inf.size()==0 || new BigDecimal(inf.get(0,0).toString()).compareTo(total)<0) throw new CException("El pago no tiene $"+total+" imputados al pedido.");
		if(monto.add(sobrante).compareTo(total)!=0) throw new CException("Lo traspasado ($"+monto+" + $"+sobrante+") no es el total ($"+total+").");
		if(sobrante.signum()>0 && inf.getInt(0,1)==0) throw new CException("Un pago a proveedor no deja sobrante: traspase hasta el saldo del documento.");
		int idSobrante=sobrante.signum()>0 ? getSurplusDebtId(ID,inf.getInt(0,1)) : 0;
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			imputar(ID,idPago,idPedido,total.negate());
			imputar(ID,idPago,idDoc,monto);
			if(idSobrante!=0) imputar(ID,idPago,idSobrante,sobrante);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// El mismo traspaso hacia el documento de ese número y tipo (de cualquier proveedor: el primero).
	public void transferPaymentDetail(Usuario ID, int idPago, Object idOrigen, long numero, Object tipo, Object total, BigDecimal monto, BigDecimal sobrante)
			throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? AND Nula=0 ORDER BY Id",numero,tipo);
		if(inf.size()==0) throw new CException("No existe "+DocumentTypes.nameOf(((Number)tipo).intValue())+" N° "+numero+".");
		transferOrderPayment(ID,idPago,((Number)idOrigen).intValue(),inf.getInt(0,0),((Number)tipo).intValue(),new BigDecimal(total.toString()),monto,sobrante);
	}

	public BigDecimal getDocumentBalance(Usuario ID, long numero, Object tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Saldo FROM Documento WHERE Numero=? AND Tipo=? AND Nula=0 ORDER BY Id",numero,tipo);
		if(inf.size()==0) throw new CException("No existe "+DocumentTypes.nameOf(((Number)tipo).intValue())+" N° "+numero+".");
		return new BigDecimal(inf.get(0,0).toString());
	}

	// Lo que cada cobro imputa a cada documento, de un cliente (-1 todos), período, tipo de pago (Pago.TipoPago; -1 todos), a anticipos, a
	// sobrantes y/o a los demás documentos; orden 0 fecha, 1 cliente y fecha, 2 monto.
	public Informe paymentDetail(Usuario ID, int orden, int idCliente, Periodo periodo, int tipoPago, boolean anticipos, boolean sobrantes, boolean normales)
			throws CException {
		ReportService_.Filtro f=new ReportService_.Filtro().y("p.Nulo=0").y("p.IdCliente<>0").id("p.IdCliente",idCliente).periodo("p.Fecha",periodo)
				.si(tipoPago>=0,"p.TipoPago=?",tipoPago).y("(d.Tipo=? AND ? OR d.Tipo=? AND ? OR d.Tipo NOT IN (?, ?) AND ?)",DocumentTypes.ADVANCE,anticipos,
				DocumentTypes.SURPLUS,sobrantes,DocumentTypes.ADVANCE,DocumentTypes.SURPLUS,normales);
		Informe inf=ReportService_.informe(ID,"Detalle de Pagos","SELECT p.Id AS \"Id\", p.Fecha AS \"Fecha\", COALESCE(c.Nombre, '') AS \"Cliente\", p.MedioPago AS \"Tipo\","
				+" p.Monto AS \"Monto Pago\", d.Tipo AS \"Documento\", d.Numero AS \"Número\", d.Total AS \"Total Doc.\", x.Monto AS \"Imputado\", d.Saldo AS \"Saldo Doc.\", d.Id"
				+" FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago JOIN Documento d ON d.Id=x.IdDocumento LEFT JOIN Cliente c ON c.Id=p.IdCliente",f,
				ReportService_.orden(orden,"p.Fecha, p.Id","3, p.Fecha, p.Id","p.Monto, p.Fecha, p.Id"),new String[]{"Fecha"},"Monto Pago","Total Doc.","Imputado","Saldo Doc.");
		for(int i=0; i<inf.size(); i++) inf.set(i,5,DocumentTypes.getAbbreviation(inf.getInt(i,5)));
		inf.pasarAExtra(10,"idDoc");
		ReportService_.totales(inf,"Imputaciones","Imputado");
		return inf;
	}

	// Lo que el pago tenía como sobrante pasa a los documentos dados (allocations, hasta lo sobrante).
	public void reassignSurplus(Usuario ID, int idPago, Vector allocations) throws CException { reasignar(ID,idPago,allocations,DocumentTypes.SURPLUS,"sobrante"); }

	// Lo imputado por el pago a su documento a favor del tipo dado pasa a los documentos dados (su id, o su clave debtKey), hasta lo que tenía.
	static void reasignar(Usuario ID, int idPago, Vector allocations, int tipo, String nombre) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT x.IdDocumento, x.Monto FROM PagoDocumento x JOIN Documento d ON d.Id=x.IdDocumento WHERE x.IdPago=? AND d.Tipo=?",idPago,tipo);
		if(inf.size()==0) throw new CException("El pago "+idPago+" no tiene "+nombre+".");
		BigDecimal suma=BigDecimal.ZERO;
		for(Object o: allocations) suma=suma.add(((PaymentAllocation)o).amount);
		if(suma.compareTo(new BigDecimal(inf.get(0,1).toString()))>0) throw new CException("Se reasigna más ($"+suma+") que el "+nombre+" del pago ($"+inf.get(0,1)+").");
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			imputar(ID,idPago,inf.getInt(0,0),suma.negate());
			for(Object o: allocations) {
				PaymentAllocation a=(PaymentAllocation)o;
				int id=a.documentId!=0 ? a.documentId : a.invoiceId!=0 ? a.invoiceId : a.debtId;
				imputar(ID,idPago,id!=0 ? id : a.debtKey,a.amount);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- adelantos de clientes (lo imputado a su documento DocumentTypes.ADVANCE, cuya clave es su id, como la de cada deuda) y su
	// asignación a deudas; deudas con un proveedor; cuadre automático y folio de rendiciones de fondos; los detalles de una factura para un
	// vale; otras empresas por RUT; el proveedor ganador de una solicitud de cotización; la ventana de órdenes de compra; lotes de un vale;
	// sucursales (Branch) nuevas

	public void applyAllocations(Usuario ID, Integer idPago, Vector allocations) throws CException { reasignar(ID,idPago,allocations,DocumentTypes.ADVANCE,"adelanto"); }
	public int getAdvanceKey(Usuario ID, int idCliente) throws CException { return getAdvanceDebtId(ID,idCliente); }

	// Los documentos de compra del proveedor con saldo (conPagados: también los pagados), los más antiguos primero; las órdenes de compra
	// ya facturadas (con un documento relacionado) sólo con conFacturadas. documentId es su número, como lo filtra la ventana de pagos.
	public Vector getDebts(Usuario ID, int idProveedor, boolean conPagados, boolean conFacturadas) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.DebtItem.class,"id/docId/debtId/key, docType/documentType, number/docNumber/documentId, issueDate/date, dueDate, total/amount, paid",
				"SELECT Id, Tipo, Numero, Fecha, NULLIF(FechaVencimiento, 0), Total, Total-Saldo FROM Documento d WHERE Compra=1 AND Nula=0 AND IdProveedor=? AND (Saldo>0 OR ?) "
				+"AND Tipo NOT IN (?, ?) AND (Tipo<>? OR ? OR NOT EXISTS(SELECT 1 FROM DocumentoRelacionado r WHERE d.Id IN (r.IdDocumento, r.IdRelacionado))) ORDER BY Fecha, Id",
				idProveedor,conPagados,A_FAVOR[0],A_FAVOR[1],DocumentTypes.PURCHASE_ORDER,conFacturadas);
	}

	// Reparte el monto de la rendición entre las solicitudes de fondos de su empleado que no están en un cuadre, las más antiguas primero,
	// cada una hasta lo que le falta rendir (su monto menos lo que otras rendiciones rinden de ella). No lo graba: la ventana lo guarda.
	public Vector cuadrarRendicionAuto(Usuario ID, int id) throws CException {
		facturacion.ent.Rendicion r=getRendition(ID,id);
		if(r==null) throw new CException("No existe la rendición "+id+".");
		Informe inf=Usuario_.leer(ID,0,"SELECT s.Id, s.Monto-COALESCE((SELECT SUM(x.Monto) FROM RendicionSolicitud x WHERE x.IdSolicitud=s.Id AND x.IdRendicion<>?), 0) "
				+"FROM SolicitudFondos s WHERE s.IdEmpleado=? AND s.IdCuadre=0 ORDER BY s.Fecha, s.Id",id,r.idEmpleado);
		Vector<facturacion.ent.RendicionDetalle> v=new Vector<facturacion.ent.RendicionDetalle>();
		long falta=r.monto;
		for(int i=0; i<inf.size() && falta>0; i++) {
			if(inf.getLong(i,1)<=0) continue;
			facturacion.ent.RendicionDetalle d=new facturacion.ent.RendicionDetalle();
			d.idRendicion=id;
			d.idSolicitud=inf.getInt(i,0);
			d.monto=Math.min(falta,inf.getLong(i,1));
			falta-=d.monto;
			v.add(d);
		}
		return v;
	}

	public String getFolioRendicion(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Folio FROM Rendicion WHERE Id=?",id);
		if(inf.size()==0) throw new CException("No existe la rendición "+id+".");
		return ""+inf.get(0,0);
	}

	// Las líneas del documento de compra de ese número (el último registrado; la serie no se guarda), como detalles de vale en la bodega dada.
	public Vector fetchInvoiceDetails(Usuario ID, String serie, int numero, int idBodega) throws CException {
		Vector<facturacion.ent.VoucherDetail> v=DataAccess_.fichas(ID,facturacion.ent.VoucherDetail.class,"productId/itemId, code/productCode, description/productName, quantity, "
				+"unitCost/cost, totalCost/total/lineTotal, lineNumber/line","SELECT l.IdProducto, l.Codigo, l.Descripcion, l.Cantidad, l.Precio, l.Total, l.Linea FROM DetalleDocumento l "
				+"WHERE l.IdDocumento=(SELECT MAX(Id) FROM Documento WHERE Compra=1 AND Nula=0 AND Numero=?) ORDER BY l.Linea",numero);
		for(facturacion.ent.VoucherDetail d: v) d.warehouseId=idBodega;
		return v;
	}

	// null si no hay.
	public Object findCompanyByRut(Usuario ID, String rut) throws CException {
		Vector<OtraEmpresa> v=getOtrasEmpresas(Usuario_.leer(ID,0,"SELECT Id, Rut, Nombre FROM OtraEmpresa WHERE Rut=?",rut));
		return v.isEmpty() ? null : v.get(0);
	}

	// El proveedor de la última orden de compra relacionada con la solicitud de cotización; null si aún no hay.
	public Supplier2 findSupplierWinner(Usuario ID, int numero) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT o.IdProveedor FROM Documento s JOIN DocumentoRelacionado r ON s.Id IN (r.IdDocumento, r.IdRelacionado) JOIN Documento o ON "
				+"o.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Id<>s.Id WHERE s.Numero=? AND s.Tipo=? AND o.Tipo=? AND o.Nula=0 ORDER BY o.Id DESC",numero,
				DocumentTypes.QUOTE_REQUEST,DocumentTypes.PURCHASE_ORDER);
		return inf.size()==0 ? null : getSupplier(ID,inf.getInt(0,0));
	}

	// La ventana con que la lista de solicitudes emite órdenes de compra (opción modoOrdenCompra; 1: el formulario por pasos).
	public int getMode(Usuario ID) throws CException { return getIntOption(ID,"modoOrdenCompra"); }

	// Los lotes asignados (LotAllocation) a una línea (detalle.line o lineNumber) del vale (su id y tipo), como los muestra la ventana de lotes:
	// el código del lote, o varios con su cantidad.
	public void saveLots(Usuario ID, long idVale, int tipo, facturacion.ent.VoucherDetail detalle, Vector asignados) throws CException {
		String lotes="";
		for(Object o: asignados==null ? new Vector() : asignados) {
			facturacion.ent.LotAllocation l=(facturacion.ent.LotAllocation)o;
			lotes+=(lotes.length()>0 ? "; " : "")+new DataAccess_().getLotName(ID,l.lotId)+(asignados.size()>1 ? "("+l.quantity.stripTrailingZeros().toPlainString()+")" : "");
		}
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE DetalleDocumento SET Lotes=? WHERE IdDocumento=(SELECT Id FROM Documento WHERE Id=? AND Tipo=?) AND Linea=?",lotes,
					idVale,tipo,detalle.line!=0 ? detalle.line : detalle.lineNumber)==0) throw new CException("No existe la línea del vale.");
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Paga cada documento (DocRef, o CreditNote con su id en idDoc) por su saldo desde la cuenta, con la observación: un pago por documento.
	public void registerPayments(Usuario ID, Vector documentos, String observacion, Fecha fecha, int idCuenta) throws CException {
		for(Object o: documentos) {
			facturacion.ent.DocRef r=DataAccess_.copiar(o,new facturacion.ent.DocRef());
			String idDoc=o instanceof facturacion.ent.CreditNote ? ((facturacion.ent.CreditNote)o).idDoc : "";
			Informe inf=idDoc.length()>0 ? Usuario_.leer(ID,0,"SELECT Id, IdCliente, IdProveedor, Saldo FROM Documento WHERE Id=?",Integer.parseInt(idDoc))
					: Usuario_.leer(ID,0,"SELECT Id, IdCliente, IdProveedor, Saldo FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=?",r.number,r.type,r.supplierId);
			if(inf.size()==0) throw new CException("No existe "+DocumentTypes.nameOf(r.type)+" N° "+r.number+".");
			if(inf.getLong(0,3)<=0) continue;
			Payment p=new Payment();
			p.date=fecha;
			p.clientId=inf.getInt(0,1);
			p.supplierId=inf.getInt(0,2);
			p.type="TR";
			p.comment=observacion;
			p.amount=BigDecimal.valueOf(inf.getLong(0,3));
			p.detail=new PaymentDetail();
			p.detail.accountId=idCuenta;
			PaymentAllocation a=new PaymentAllocation();
			a.documentId=inf.getInt(0,0);
			a.amount=p.amount;
			p.allocations.add(a);
			savePayment(ID,p);
		}
	}

	// Los pagos del factoring de facturas a nosotros (con los anulados si conNulos).
	public Vector loadFactoringPayments(Usuario ID, int idFactoring, boolean conNulos) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Pago WHERE IdFactoring=? AND (Nulo=0 OR ?) ORDER BY Id",idFactoring,conNulos);
		Vector<Object> ids=new Vector<Object>();
		for(int i=0; i<inf.size(); i++) ids.add(inf.getInt(i,0));
		return getListPayments(ID,ids);
	}

	// Los pagos vigentes del factoring de cheques a nosotros.
	public Vector getPagosFactoring(Usuario ID, int idFactoring) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Pago WHERE IdFactoring=? AND Nulo=0 ORDER BY Id",idFactoring);
		Vector<Object> ids=new Vector<Object>();
		for(int i=0; i<inf.size(); i++) ids.add(inf.getInt(i,0));
		return getListPayments(ID,ids);
	}

	public Vector getListPayments(Usuario ID, Vector ids) throws CException {
		Vector<Payment> v=new Vector<Payment>();
		for(Object id: ids) v.add(getPayment(ID,((Number)id).intValue(),true));
		return v;
	}

	// Ejecuta sql (valores..., id) para cada id.
	private static void marcarPagos(Usuario ID, String sql, Vector ids, Object... valores) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object id: ids) Usuario_.ejecutar(ID,sql,concat(valores,new Object[]{((Number)id).intValue()}));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void setPlaza(Usuario ID, Vector ids, String plaza) throws CException { marcarPagos(ID,"UPDATE Pago SET Plaza=? WHERE Id=?",ids,plaza); }

	// fecha null: no cobrados.
	public void actualizarFechaCobro(Usuario ID, Vector ids, Fecha fecha) throws CException {
		marcarPagos(ID,"UPDATE Pago SET Cobrado=?, FechaCobro=? WHERE Id=?",ids,fecha==null ? 0 : 1,fecha==null ? 0 : fecha.toInt());
	}

	public void registerCollection(Usuario ID, Vector ids, Fecha fecha, int idCuenta) throws CException {
		marcarPagos(ID,"UPDATE Pago SET Cobrado=1, FechaCobro=?, IdCuenta=? WHERE Id=? AND Nulo=0",ids,fecha.toInt(),idCuenta);
	}

	// Un cheque depositado sale también de su depósito (depositarCheques), que baja en su monto.
	public void clearCollectionDate(Usuario ID, Object ids) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object id: (Vector)ids) {
				Usuario_.ejecutar(ID,"UPDATE Deposito SET Monto=Monto-(SELECT Monto FROM Pago WHERE Id=?) WHERE Id=(SELECT IdDeposito FROM Pago WHERE Id=?)",id,id);
				Usuario_.ejecutar(ID,"UPDATE Pago SET Cobrado=0, FechaCobro=0, IdCuenta=0, IdDeposito=0 WHERE Id=?",id);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void purgeDeletedPayments(Usuario ID, Vector ids) throws CException { for(Object id: ids) purgePayment(ID,((Number)id).intValue()); }

	// Si el nuevo id está libre; lo que imputa y las listas en que está pasan con él.
	public void changePaymentId(Usuario ID, int id, int nuevo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM Pago WHERE Id=?",nuevo).size()>0) throw new CException("Ya existe un pago con id "+nuevo+".");
			if(Usuario_.ejecutar(ID,"UPDATE Pago SET Id=? WHERE Id=?",nuevo,id)==0) throw new CException("No existe el pago "+id+".");
			Usuario_.ejecutar(ID,"UPDATE PagoDocumento SET IdPago=? WHERE IdPago=?",nuevo,id);
			Usuario_.ejecutar(ID,"UPDATE ListaPagosPago SET IdPago=? WHERE IdPago=?",nuevo,id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- tipos de abono y de cargo en cuenta (sus nombres); traspasos entre cuentas (TraspasoCuenta) y correcciones de saldo (CorreccionSaldo)

	public String getDepositTypeName(Usuario ID, int id) throws CException { return nombre(ID,"TipoAbonoCuenta",id); }
	public String getChargeTypeName(Usuario ID, int id) throws CException { return nombre(ID,"TipoCargoCuenta",id); }

	private static final String C_TRASPASO="Fecha, IdCuentaOrigen, IdCuentaDestino, Monto, Observacion, Tipo",
			F_TRASPASO="date, originAccountId/originAccount, destinationAccountId/destinationAccount, amount, observation, type";

	public facturacion.ent.CashTransfer findCashTransfer(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.CashTransfer(),"SELECT Id, "+C_TRASPASO+" FROM TraspasoCuenta WHERE Id=?",id,"id/transferNumber, "+F_TRASPASO);
	}

	// Entre dos cuentas distintas, por un monto positivo.
	public int insertCashTransfer(Usuario ID, facturacion.ent.CashTransfer t) throws CException {
		if(t.amount<=0) throw new CException("El monto del traspaso debe ser positivo.");
		if(t.originAccountId==t.destinationAccountId) throw new CException("Las cuentas de origen y destino deben ser distintas.");
		return DataAccess_.grabar(ID,"TraspasoCuenta",C_TRASPASO,t,F_TRASPASO);
	}

	public void updateCashTransfer(Usuario ID, facturacion.ent.CashTransfer t) throws CException { insertCashTransfer(ID,t); }
	public void deleteCashTransfer(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"TraspasoCuenta",id); }

	// Traspasos bancarios (TransferDialog3): su id en code y el número de la transferencia que da el banco en Numero. Los servicios: los
	// productos (no ítems de remate) que no llevan stock, según su estado (1 vigentes, 0 no vigentes, 2 todos); productos creados de líneas; vales de consumo, traspaso y devolución guardados.
	public facturacion.ent.CashTransfer getTransfer(Usuario ID, int code) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.CashTransfer(),"SELECT Id, Numero, "+C_TRASPASO+" FROM TraspasoCuenta WHERE Id=?",code,"id/code, transferNumber, "+F_TRASPASO);
	}

	public int insertTransfer(Usuario ID, facturacion.ent.CashTransfer t) throws CException {
		t.id=t.code;
		t.originAccountId=t.originAccount;
		t.destinationAccountId=t.destinationAccount;
		t.code=insertCashTransfer(ID,t);
		Usuario_.escribir(ID,0,"UPDATE TraspasoCuenta SET Numero=? WHERE Id=?",t.transferNumber,t.code);
		return t.code;
	}

	public void updateTransfer(Usuario ID, facturacion.ent.CashTransfer t) throws CException { insertTransfer(ID,t); }
	public void deleteTransfer(Usuario ID, int code) throws CException { deleteCashTransfer(ID,code); }

	// Un producto nuevo por cada línea (su código, o el siguiente automático si no tiene, y su descripción); devuelve sus ids en orden.
	public Vector createProducts(Usuario ID, Vector lineas) throws CException {
		Vector ids=new Vector();
		for(Object o: lineas) {
			facturacion.ent.DocumentLine l=(facturacion.ent.DocumentLine)o;
			Product2 p=new Product2();
			p.code=l.code==null || l.code.trim().length()==0 ? "[auto]" : l.code.trim();
			p.description=l.description;
			ids.add(insertProduct(ID,p,0,0));
		}
		return ids;
	}

	// Vales de consumo (DocumentTypes.STOCK_VOUCHER) o de traspaso por la misma llamada, y vales de devolución: devuelven su número.
	public int saveVoucher(Usuario ID, Object v) throws CException {
		if(v instanceof facturacion.ent.TransferVoucher) { saveTransferVoucher(ID,(facturacion.ent.TransferVoucher)v); return ((facturacion.ent.TransferVoucher)v).number; }
		return ((facturacion.ent.ConsumptionVoucher)v).number=(int)guardarVale(ID,v,DocumentTypes.STOCK_VOUCHER);
	}

	public int saveReturnVoucher(Usuario ID, facturacion.ent.ReturnVoucher v) throws CException { return v.number=(int)guardarVale(ID,v,DEVOLUCION); }

	public Vector listServices(Usuario ID, int estado) throws CException {
		return DataAccess_.fichas(ID,Product2.class,"id, code, description","SELECT Id, Codigo, Descripcion FROM Producto WHERE TipoItem=? AND (?=2 OR Inactivo=1-?) ORDER BY Codigo",SERVICIO,estado,estado);
	}

	private static final String C_CORRECCION="IdCuenta, Fecha, Saldo", F_CORRECCION="accountId, date, balance/initialBalance";

	public facturacion.ent.AccountBalance findBalance(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.AccountBalance(),"SELECT Id, "+C_CORRECCION+" FROM CorreccionSaldo WHERE Id=?",id,"id, "+F_CORRECCION);
	}

	public Vector getBalanceCorrections(Usuario ID, int idCuenta) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.AccountBalance.class,"id, "+F_CORRECCION,"SELECT Id, "+C_CORRECCION+" FROM CorreccionSaldo WHERE IdCuenta=? ORDER BY Fecha, Id",idCuenta);
	}

	public int insertBalance(Usuario ID, facturacion.ent.AccountBalance b) throws CException { return DataAccess_.grabar(ID,"CorreccionSaldo",C_CORRECCION,b,F_CORRECCION); }
	public void updateBalance(Usuario ID, facturacion.ent.AccountBalance b) throws CException { DataAccess_.grabar(ID,"CorreccionSaldo",C_CORRECCION,b,F_CORRECCION); }
	public void removeBalance(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"CorreccionSaldo",id); }

	// ---- solicitudes de fondos (SolicitudFondos: empleado, forma de entrega, centro de costo, proyecto, notas y monto; las cuentas en que se
	// entregan, facturacion.ent.RequestLine, en SolicitudFondosCuenta)

	private static final String C_SOLICITUD="Fecha, IdEmpleado, IdFormaEntrega, IdCentroCosto, Proyecto, Notas, Monto",
			F_SOLICITUD="date, employeeId, deliveryId, costCenterId, project, notes, amount";

	public facturacion.ent.Solicitud findRequest(Usuario ID, int id) throws CException {
		facturacion.ent.Solicitud s=DataAccess_.ficha(ID,new facturacion.ent.Solicitud(),"SELECT Id, "+C_SOLICITUD+" FROM SolicitudFondos WHERE Id=?",id,"id, "+F_SOLICITUD);
		if(s!=null) s.lines=DataAccess_.fichas(ID,facturacion.ent.RequestLine.class,"accountId, amount","SELECT IdCuenta, Monto FROM SolicitudFondosCuenta WHERE IdSolicitud=? ORDER BY Linea",id);
		if(s!=null) s.settled=Usuario_.leer(ID,0,"SELECT COALESCE(SUM(Monto), 0) FROM RendicionSolicitud WHERE IdSolicitud=?",id).getLong(0,0); // lo que las rendiciones ya tomaron
		return s;
	}

	// Lo entregado en las cuentas no pasa del monto pedido.
	public int insertRequest(Usuario ID, facturacion.ent.Solicitud s) throws CException {
		long suma=0;
		for(Object o: s.lines) suma+=((facturacion.ent.RequestLine)o).amount;
		if(suma>s.amount) throw new CException("Lo entregado en las cuentas ($"+suma+") es más que el monto de la solicitud ($"+s.amount+").");
		s.id=DataAccess_.grabar(ID,"SolicitudFondos",C_SOLICITUD,s,F_SOLICITUD);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM SolicitudFondosCuenta WHERE IdSolicitud=?",s.id);
			for(int i=0; i<s.lines.size(); i++) {
				facturacion.ent.RequestLine l=(facturacion.ent.RequestLine)s.lines.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO SolicitudFondosCuenta(IdSolicitud, Linea, IdCuenta, Monto) VALUES(?, ?, ?, ?)",s.id,i+1,l.accountId,l.amount);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return s.id;
	}

	public void updateRequest(Usuario ID, facturacion.ent.Solicitud s) throws CException { insertRequest(ID,s); }

	public void deleteRequest(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM SolicitudFondosCuenta WHERE IdSolicitud=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM SolicitudFondos WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Las por rendir del empleado (todas con 0).
	public Informe listFundRequests(Usuario ID, int idEmpleado) throws CException { return new ReportService_().listFundRequests(ID,0,null,idEmpleado,0,0,true); }

	// ---- cuadres de solicitudes de fondos con rendiciones (Cuadre; sus fondos en CuadreFondo; IdCuadre de cada solicitud y rendición)

	private static final String C_RENDICION="Fecha, IdEmpleado, Folio, Monto, Descripcion, Observaciones, IdOrdenTrabajo, IdCuadre",
			F_RENDICION="fecha, idEmpleado, folio/number, monto, description, observaciones, idOrdenTrabajo, idCuadre";
	// Al leerla, su monto es el de los documentos (una nota de crédito resta) y gastos que rinde (FondosRendicionDialog no lo guarda al agregarlos), y está cuadrada (estadoCuadre 1) si tiene cuadre.
	static final String MONTO_RENDICION="(SELECT COALESCE(SUM("+ReportService_.SIGNO+"d.Total), 0) FROM Documento d WHERE d.IdRendicion=Rendicion.Id AND d.Nula=0)"
			+"+(SELECT COALESCE(SUM(p.Monto), 0) FROM Pago p WHERE p.IdRendicion=Rendicion.Id AND p.Nulo=0)";
	private static final String LEE_RENDICION="SELECT Id, "+C_RENDICION.replace("Monto",MONTO_RENDICION)+", SIGN(IdCuadre) FROM Rendicion WHERE ", F_LEE_RENDICION="id, "+F_RENDICION+", estadoCuadre";

	private Vector solicitudes(Usuario ID, String where, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM SolicitudFondos WHERE "+where+" ORDER BY Fecha, Id",id);
		Vector<facturacion.ent.Solicitud> v=new Vector<facturacion.ent.Solicitud>();
		for(int i=0; i<inf.size(); i++) v.add(findRequest(ID,inf.getInt(i,0)));
		return v;
	}

	private static Vector rendiciones(Usuario ID, String where, int id) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.Rendicion.class,F_LEE_RENDICION,LEE_RENDICION+where+" ORDER BY Fecha, Id",id);
	}

	// Una rendición de fondos de un empleado (su folio, fecha, monto y observaciones); no se cambia ni elimina la que está en un cuadre.
	// Con lo que rinde de cada solicitud (detalles: RendicionDetalle).
	public facturacion.ent.Rendicion getRendition(Usuario ID, int id) throws CException {
		facturacion.ent.Rendicion r=DataAccess_.ficha(ID,new facturacion.ent.Rendicion(),LEE_RENDICION+"Id=?",id,F_LEE_RENDICION);
		if(r!=null) r.detalles=DataAccess_.fichas(ID,facturacion.ent.RendicionDetalle.class,"idRendicion, idSolicitud, monto",
				"SELECT IdRendicion, IdSolicitud, Monto FROM RendicionSolicitud WHERE IdRendicion=? ORDER BY IdSolicitud",id);
		return r;
	}

	public String getSettlementName(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Descripcion FROM Rendicion WHERE Id=?",id);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// Una solicitud de nota de crédito (CreditNoteRequestDialog), con su número; una nueva que vuelve con el mismo requestId (Documento.IdEnvio)
	// tras perderse la conexión no se guarda dos veces. Documento.Usuario: quien la registró; Documento.Modalidad: la de la nota pedida. Su Atención y
	// Comentario (guardarMasDatos, que leerExtra le vuelve a dar) y, en DatosOrden, lo demás de sus Más Datos y el texto de FE DE ERRATAS, que getRegistro lee.
	public int saveRequest(Usuario ID, facturacion.ent.Invoice doc) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero FROM Documento WHERE Tipo=? AND IdEnvio=? AND IdEnvio<>0",doc.documentType,doc.requestId);
		if(doc.number==0 && inf.size()>0) return inf.getInt(0,0);
		if(doc.periodoId!=0) doc.periodId=doc.periodoId; // el período que eligió su Consulta (SolicitudNotaCredito)
		if(doc.number!=0) doc.paymentTerms=doc.condPago; // la Cond. Pago de su Consulta; la de su registro viene en paymentTerms
		DataAccess_.guardar(ID,doc);
		DataAccess_.guardarMasDatos(ID,doc);
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdEnvio=?, Usuario=CASE WHEN Usuario='' THEN ? ELSE Usuario END, Modalidad=?, CondicionPagoTexto=?, DatosOrden=? WHERE Id=?",doc.requestId,ID.nick,
				doc.modality,doc.paymentTerms,serializar(DataAccess_.valores(doc,DATOS_SOLICITUD,0)),doc.id);
		DataAccess_.guardarOrigenes(ID,doc);
		return doc.number;
	}
	static final String DATOS_SOLICITUD="despacho, facturasRelacionadas, purchaseOrder, textoNota";

	// El cobro en efectivo de una boleta (ReceiptDialog): lo recibido hasta su saldo (el resto es vuelto), imputado a ella; su id.
	public int registerPayment(Usuario ID, String folio, int tipo, int idCliente, BigDecimal monto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Saldo FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0",Long.parseLong(folio.trim()),tipo);
		if(inf.size()==0) throw new CException("No existe el documento N° "+folio+".");
		Payment p=new Payment();
		p.clientId=idCliente;
		p.type="EF";
		p.amount=monto.min(BigDecimal.valueOf(inf.getLong(0,1)));
		PaymentAllocation a=new PaymentAllocation();
		a.documentId=inf.getInt(0,0);
		a.amount=p.amount;
		p.allocations.add(a);
		return savePayment(ID,p);
	}

	// Opciones de los documentos de venta (SalesDocOptionsDialog): las de la tabla Opcion (el margen mínimo, en %, en Texto) y una fila por
	// sucursal con su hora (ConfFechaSucursal; null si no tiene) y la sucursal en la columna extra idSucursal.
	public Valores getSalesDocOptions(Usuario ID) throws CException {
		Valores v=getValores(ID,"usarUltimoPrecio","subdividirBotonDescuento","vendedorEsQuienRegistra","colCodigoEnPantalla");
		String margen=getString(ID,"minimoMargenVentas");
		v.set("minimoMargenVentas",new BigDecimal(margen.length()==0 ? "0" : margen));
		Informe inf=Usuario_.leer(ID,0,"SELECT s.Nombre, c.Hora, s.Id FROM Sucursal s LEFT JOIN ConfFechaSucursal c ON c.IdSucursal=s.Id ORDER BY s.Nombre");
		Informe horas=new Informe(new String[]{"Sucursal","Hora","idSucursal"});
		for(int i=0; i<inf.size(); i++) horas.agregarComoFila(inf.get(i,0),inf.get(i,1)==null ? null : new reutil.Hora(inf.getInt(i,1)),inf.getInt(i,2));
		horas.pasarAExtra(2,"idSucursal");
		v.set("infConfFecha",horas);
		return v;
	}

	public void saveSettings(Usuario ID, int usarUltimoPrecio, BigDecimal minimoMargen, int subdividirBoton, int vendedorRegistra, int colCodigo, Vector horas) throws CException {
		setOpciones(ID,"usarUltimoPrecio",usarUltimoPrecio,"minimoMargenVentas",minimoMargen==null ? "" : minimoMargen.toPlainString(),"subdividirBotonDescuento",
				subdividirBoton,"vendedorEsQuienRegistra",vendedorRegistra,"colCodigoEnPantalla",colCodigo);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,Usuario_.PERMISO_ADMIN);
			Usuario_.ejecutar(ID,"DELETE FROM ConfFechaSucursal");
			for(Object o: horas) {
				reutil.BranchTime h=(reutil.BranchTime)o;
				if(h.hora!=null) Usuario_.ejecutar(ID,"INSERT INTO ConfFechaSucursal(IdSucursal, Hora) VALUES(?, ?)",h.idSucursal,h.hora.getSQL());
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int agregarRendicion(Usuario ID, facturacion.ent.Rendicion r) throws CException {
		r.id=0;
		r.idCuadre=0;
		// sin folio, el siguiente de los numéricos
		if(r.folio==null || r.folio.length()==0) r.folio=""+Usuario_.leer(ID,0,"SELECT COALESCE(MAX(CAST(Folio AS BIGINT)), 0)+1 FROM Rendicion WHERE REGEXP_LIKE(Folio, '^[0-9]{1,18}$')").getLong(0,0);
		r.id=DataAccess_.grabar(ID,"Rendicion",C_RENDICION,r,F_RENDICION);
		guardarDetalles(ID,r);
		return r.id;
	}

	public void modificarRendicion(Usuario ID, facturacion.ent.Rendicion r) throws CException {
		facturacion.ent.Rendicion antes=getRendition(ID,r.id);
		if(antes==null || antes.idCuadre!=0) throw new CException("La rendición no existe o está en un cuadre: descuádrela primero.");
		r.idCuadre=0;
		DataAccess_.grabar(ID,"Rendicion",C_RENDICION,r,F_RENDICION);
		guardarDetalles(ID,r);
	}

	private static void guardarDetalles(Usuario ID, facturacion.ent.Rendicion r) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM RendicionSolicitud WHERE IdRendicion=?",r.id);
			for(Object o: r.detalles) {
				facturacion.ent.RendicionDetalle d=(facturacion.ent.RendicionDetalle)o;
				Usuario_.ejecutar(ID,"INSERT INTO RendicionSolicitud(IdRendicion, IdSolicitud, Monto) VALUES(?, ?, ?)",r.id,d.idSolicitud,d.monto);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Los documentos de compra (Documento.IdRendicion) y gastos (Pago.IdRendicion: su documento, boleta, vale u otro, y su proveedor) que rinde: tipo, proveedor,
	// número y monto (el de una nota de crédito, negativo: la ventana los suma), con tipo, número, proveedor e id en columnas extra.
	public Informe getDocumentosRendicion(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Tipo, COALESCE(pv.Nombre, ''), d.Numero, "+ReportService_.SIGNO+"d.Total, d.Tipo, CAST(d.Numero AS INT), d.IdProveedor, d.Id FROM Documento d "
				+"LEFT JOIN Proveedor pv ON pv.Id=d.IdProveedor WHERE d.IdRendicion=? AND d.Nula=0 UNION ALL SELECT COALESCE(NULLIF(p.TipoDocto, 0), ?), "
				+"COALESCE(NULLIF(p.NombreProveedor, ''), pv.Nombre, p.Descripcion), p.NumeroDocto, p.Monto, COALESCE(NULLIF(p.TipoDocto, 0), ?), p.NumeroDocto, p.IdProveedor, p.Id "
				+"FROM Pago p LEFT JOIN Proveedor pv ON pv.Id=p.IdProveedor WHERE p.IdRendicion=? AND p.Nulo=0",id,DocumentTypes.OTRO,DocumentTypes.OTRO,id);
		for(int i=0; i<inf.size(); i++) inf.set(i,0,DocumentTypes.nameOf(inf.getInt(i,0)));
		inf.setTitulosColumnas(new String[]{"Tipo","Proveedor","Número","Monto","Tipo","Numero","IdProveedor","Id"});
		for(String c: new String[]{"Tipo","Numero","IdProveedor","Id"}) inf.pasarAExtra(4,c);
		return inf;
	}

	// El documento (número, tipo, proveedor) o el gasto deja de estar en la rendición.
	public void quitarFactura(Usuario ID, int idRendicion, long numero, int tipo, int idProveedor) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdRendicion=0 WHERE IdRendicion=? AND Numero=? AND Tipo=? AND IdProveedor=?",idRendicion,numero,tipo,idProveedor);
	}

	public void quitarGasto(Usuario ID, int idRendicion, int idPago) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Pago SET IdRendicion=0 WHERE IdRendicion=? AND Id=?",idRendicion,idPago);
	}

	public void eliminarRendicion(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"Rendicion",id,"SELECT Id FROM Rendicion WHERE IdCuadre<>0 AND Id=?"); }

	// Deshace el cuadre en que está, con las otras solicitudes y rendiciones de él.
	public void descuadrarRendicion(Usuario ID, int id) throws CException {
		facturacion.ent.Rendicion r=getRendition(ID,id);
		if(r==null || r.idCuadre==0) throw new CException("La rendición no existe o no está cuadrada.");
		eliminarCuadre(ID,r.idCuadre);
	}

	// Las del empleado que no están en un cuadre.
	public Vector obtenerSolicitudes(Usuario ID, int idEmpleado) throws CException { return solicitudes(ID,"IdCuadre=0 AND IdEmpleado=?",idEmpleado); }
	public Vector obtenerRendiciones(Usuario ID, int idEmpleado) throws CException { return rendiciones(ID,"IdCuadre=0 AND IdEmpleado=?",idEmpleado); }

	public facturacion.ent.Cuadre obtenerCuadre(Usuario ID, int id) throws CException {
		facturacion.ent.Cuadre c=DataAccess_.ficha(ID,new facturacion.ent.Cuadre(),"SELECT Id, Fecha FROM Cuadre WHERE Id=?",id,"id, fecha");
		if(c==null) return null;
		c.fondos=DataAccess_.fichas(ID,facturacion.ent.FondoRendir.class,"cuentaId, monto","SELECT IdCuenta, Monto FROM CuadreFondo WHERE IdCuadre=? ORDER BY Linea",id);
		c.solicitudes=solicitudes(ID,"IdCuadre=?",id);
		c.rendiciones=rendiciones(ID,"IdCuadre=?",id);
		return c;
	}

	// Las solicitudes y rendiciones (sus ids) quedan en el cuadre; ninguna puede estar ya en otro.
	public int insertarCuadre(Usuario ID, facturacion.ent.Cuadre c, Vector solicitudes, Vector rendiciones) throws CException {
		if(solicitudes.isEmpty()) throw new CException("Un cuadre tiene al menos una solicitud de fondos.");
		c.id=0;
		guardarCuadre(ID,c,solicitudes,rendiciones);
		return c.id;
	}

	// La fecha y los fondos.
	public void actualizarCuadre(Usuario ID, facturacion.ent.Cuadre c) throws CException { guardarCuadre(ID,c,new Vector(),new Vector()); }

	private static void guardarCuadre(Usuario ID, facturacion.ent.Cuadre c, Vector solicitudes, Vector rendiciones) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(c.id==0) Usuario_.ejecutar(ID,"INSERT INTO Cuadre(Id, Fecha) VALUES(?, ?)",c.id=SCon.getId(ID,"Cuadre"),c.fecha==null ? new Fecha().toInt() : c.fecha.toInt());
			else if(Usuario_.ejecutar(ID,"UPDATE Cuadre SET Fecha=? WHERE Id=?",c.fecha.toInt(),c.id)==0) throw new CException("No existe el cuadre "+c.id+".");
			Usuario_.ejecutar(ID,"DELETE FROM CuadreFondo WHERE IdCuadre=?",c.id);
			for(int i=0; i<c.fondos.size(); i++) {
				facturacion.ent.FondoRendir f=(facturacion.ent.FondoRendir)c.fondos.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO CuadreFondo(IdCuadre, Linea, IdCuenta, Monto) VALUES(?, ?, ?, ?)",c.id,i+1,f.cuentaId,f.monto);
			}
			for(Object s: solicitudes) if(Usuario_.ejecutar(ID,"UPDATE SolicitudFondos SET IdCuadre=? WHERE Id=? AND IdCuadre=0",c.id,s)==0)
				throw new CException("La solicitud de fondos "+s+" no existe o ya está en un cuadre.");
			for(Object r: rendiciones) if(Usuario_.ejecutar(ID,"UPDATE Rendicion SET IdCuadre=? WHERE Id=? AND IdCuadre=0",c.id,r)==0)
				throw new CException("La rendición "+r+" no existe o ya está en un cuadre.");
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Sus solicitudes y rendiciones quedan por cuadrar.
	public void eliminarCuadre(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"UPDATE SolicitudFondos SET IdCuadre=0 WHERE IdCuadre=?",id);
			Usuario_.ejecutar(ID,"UPDATE Rendicion SET IdCuadre=0 WHERE IdCuadre=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM CuadreFondo WHERE IdCuadre=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM Cuadre WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- solicitudes de venta sin crédito (SolicitudVenta Tipo 1, la respuesta en Estado como AuthorizationRequest: 1 autorizada, 2 sin
	// respuesta, 3 rechazada): el monto pedido, o el total del documento

	public int sendAuthorizationRequest(Usuario ID, facturacion.ent.AuthorizationRequest r) throws CException {
		long monto=r.requestedAmount!=0 || r.document==null ? r.requestedAmount : r.document.totals.total.longValue();
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=SCon.getId(ID,"SolicitudVenta");
			Usuario_.ejecutar(ID,"INSERT INTO SolicitudVenta(Id, Tipo, Estado, Monto, Solicitante, Observacion, IdSucursal, Numero) VALUES(?, 1, ?, ?, ?, ?, ?, ?)",id,
					facturacion.ent.AuthorizationRequest.NO_RESPONSE,monto,ID.nick,r.observation,r.document==null ? 0 : r.document.branchId,r.document==null ? 0 : r.document.number);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Además, un e-mail al usuario que autoriza (su e-mail de autorización en línea), desde la cuenta remitente de los avisos (remitenteSD).
	public int emailAuthorizationRequest(Usuario ID, facturacion.ent.AuthorizationRequest r, String nick) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT EmailAutEnLinea FROM Usuario WHERE Nick=?",nick);
		if(inf.size()==0 || (""+inf.get(0,0)).length()==0) throw new CException("El usuario "+nick+" no tiene e-mail para autorizar en línea.");
		reutil.CuentaEmail cuenta=new DataAccess_().getEmailAccount(ID,getIntOption(ID,"remitenteSD"));
		if(cuenta==null) throw new CException("No está indicada la cuenta de correo remitente de los avisos.");
		int id=sendAuthorizationRequest(ID,r);
		try {
			reutil.Mail.postMail(cuenta,""+inf.get(0,0),"Solicitud de venta sin crédito N° "+id,"El usuario "+ID.nick+" solicita autorizar una venta sin crédito por $"
					+reutil.Util.getCifraConPuntos(getAuthorization(ID,id).amount)+".\n"+r.observation);
		} catch(Exception e) { throw CException.get(e); }
		return id;
	}

	private facturacion.ent.AuthorizationResponse getAuthorization(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Estado, MontoAutorizado, Mensaje, Usuario, Monto FROM SolicitudVenta WHERE Id=?",id);
		if(inf.size()==0) throw new CException("No existe la solicitud de venta "+id+".");
		facturacion.ent.AuthorizationResponse a=DataAccess_.llenar(new facturacion.ent.AuthorizationResponse(),inf,0,"requestId, responseType, amount, message, reviewer");
		if(a.responseType==facturacion.ent.AuthorizationRequest.NO_RESPONSE) a.amount=inf.getLong(0,5);
		return a;
	}

	// Lo que respondió quien autoriza: STATUS_ACCEPTED (con el monto autorizado) o STATUS_REJECTED; 0 mientras no responde.
	public facturacion.ent.AuthorizationResponse pollAuthorization(Usuario ID, int id) throws CException {
		facturacion.ent.AuthorizationResponse a=getAuthorization(ID,id);
		a.status=a.responseType==facturacion.ent.AuthorizationRequest.AUTHORIZED ? facturacion.ent.AuthorizationRequest.STATUS_ACCEPTED
				: a.responseType==facturacion.ent.AuthorizationRequest.REJECTED ? facturacion.ent.AuthorizationRequest.STATUS_REJECTED : 0;
		return a;
	}

	// Sólo la que aún no tiene respuesta.
	public void cancelAuthorizationRequest(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,0,"DELETE FROM SolicitudVenta WHERE Id=? AND Estado=?",id,facturacion.ent.AuthorizationRequest.NO_RESPONSE);
	}

	// ---- retiros de pagos de clientes (RetiroPago: desde qué fecha está disponible, detalle, observaciones, cuándo se retiró, estado
	// FollowUpStatus, quién y cuándo lo registró)

	private static final String C_RETIRO="IdCliente, FechaDisponible, Detalle, ObsAdicional, ObsOtra, FechaRetiro, Estado, FechaRegistro, Usuario",
			F_RETIRO="clientId, availableDate, detail/detalle, extraObservation/obsRetiro, otherObservation, withdrawalDate, status, registrationDate, user";

	public facturacion.ent.FollowUpStatus getWithdrawal(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.FollowUpStatus(),"SELECT Id, "+C_RETIRO+" FROM RetiroPago WHERE Id=?",id,"id, "+F_RETIRO);
	}

	public int addWithdrawal(Usuario ID, facturacion.ent.FollowUpStatus r) throws CException {
		r.user=ID.nick;
		r.registrationDate=new Fecha();
		r.id=0;
		return DataAccess_.grabar(ID,"RetiroPago",C_RETIRO,r,F_RETIRO);
	}

	public void updateWithdrawal(Usuario ID, facturacion.ent.FollowUpStatus r) throws CException { DataAccess_.grabar(ID,"RetiroPago",C_RETIRO,r,F_RETIRO); }
	public void deleteWithdrawal(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"RetiroPago",id); }

	// Los pendientes del cliente, por fecha de disponibilidad (en fechaDisponible, como texto).
	public Vector getPagosDisponibles(Usuario ID, int idCliente) throws CException {
		Vector<facturacion.ent.FollowUpStatus> v=DataAccess_.fichas(ID,facturacion.ent.FollowUpStatus.class,"id, "+F_RETIRO,"SELECT Id, "+C_RETIRO+" FROM RetiroPago "
				+"WHERE IdCliente=? AND Estado=? ORDER BY FechaDisponible",idCliente,facturacion.ent.FollowUpStatus.PENDING);
		for(facturacion.ent.FollowUpStatus r: v) r.fechaDisponible=""+r.availableDate;
		return v;
	}

	// ---- recargos (itemType 1) y descuentos (itemType 2) de remates (RecargoDescuento), agregados a un documento y una de sus líneas

	private static final String C_RECARGO="Tipo, Descripcion, Porcentaje, Neto, Bruto, AplicaA, Base, Inactivo, ComisionMartillo, PorOmision, ConfirmarValor";
	private static final String F_RECARGO="itemType, description, percent/percentage, netPrice/netAmount/amountWithoutVat, grossPrice/grossAmount/amountWithVat, appliesTo, "
			+"baseMode/discountBase, inactive/status, hammerCommission, isDefault, confirmValue";
	// al leerlos, también con los nombres con que las ventanas que los agregan a un documento toman su clase (el tipo de su línea), descripción, porcentaje,
	// monto neto y si piden confirmar su valor (abren su editor: O.T., Nota de Venta y Cotización, Boleta); se graban sólo con los de F_RECARGO (una ficha
	// que pasa de % a $ no guarda su porcentaje de antes en rate)
	private static final String F_RECARGO_LEIDO=F_RECARGO.replace("itemType","itemType/type/lineType/adjustmentKind").replace("description","description/name")
			.replace("percentage","percentage/rate").replace("netPrice","netPrice/price").replace("confirmValue","confirmValue/requiereEdicion/editable/kind");

	// Los recargos o descuentos (tipo) vigentes, no vigentes o todos (filtro, como DocumentTypes.SHOW_*), por descripción.
	public Vector getItems(Usuario ID, int tipo, int filtro) throws CException {
		return DataAccess_.fichas(ID,Product2.class,"id, "+F_RECARGO_LEIDO,"SELECT Id, "+C_RECARGO+" FROM RecargoDescuento WHERE Tipo=? AND (?=2 OR Inactivo=1-?) ORDER BY Descripcion",tipo,filtro,filtro);
	}

	public Product2 getSurcharge(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new Product2(),"SELECT Id, "+C_RECARGO+" FROM RecargoDescuento WHERE Id=?",id,"id, "+F_RECARGO_LEIDO);
	}

	public Product2 getDiscount(Usuario ID, int id) throws CException { return getSurcharge(ID,id); }
	public Product2 getItem(Usuario ID, int id) throws CException { return getSurcharge(ID,id); } // los selectores de recargos y descuentos

	// Lo agrega al documento y a la línea dados (-1: a ninguno); devuelve su id.
	private static int agregarItem(Usuario ID, Product2 p, int idDocumento, int idLinea) throws CException {
		p.id=DataAccess_.grabar(ID,"RecargoDescuento",C_RECARGO,p,F_RECARGO);
		Usuario_.escribir(ID,0,"UPDATE RecargoDescuento SET IdRemate=?, IdLinea=? WHERE Id=?",Math.max(idDocumento,0),Math.max(idLinea,0),p.id);
		return p.id;
	}

	public int addSurcharge(Usuario ID, Product2 p, int idDocumento, int idLinea) throws CException { return agregarItem(ID,p,idDocumento,idLinea); }
	public int insertDiscount(Usuario ID, Product2 p, int idDocumento, int idLinea) throws CException { return agregarItem(ID,p,idDocumento,idLinea); }
	public void updateSurcharge(Usuario ID, Product2 p) throws CException { DataAccess_.grabar(ID,"RecargoDescuento",C_RECARGO,p,F_RECARGO); }
	public void updateDiscount(Usuario ID, Product2 p) throws CException { updateSurcharge(ID,p); }
	public void deleteSurcharge(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"RecargoDescuento",id); }
	public void deleteDiscount(Usuario ID, int id) throws CException { deleteSurcharge(ID,id); }

	// ---- remates (Remate; sus etapas como bits de preset: 1 selección de especies, 2 loteo, 4 adjudicación, 8 facturación, 16 liquidación). Su nombre
	// en la liquidación (SettlementDialog, Consulta de Liquidación) es su código, el que le da Definición de Remates (que no tiene nombre).

	private static final String C_REMATE="Numero, Fecha, Nombre, Codigo, Comentario, TituloActa, PorcGarantia, Inactivo, PorOmision, SeleccionEspecies, Loteo, "
			+"Adjudicacion, Facturacion, Liquidacion";
	private static final String F_REMATE="number, date, name, code/name, comment, actaTitle, guaranteePercent, inactive, isDefault, speciesSelection, lotting, "
			+"adjudication, billing, settlement";

	public Remate getRemate(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new Remate(),"SELECT Id, "+C_REMATE+" FROM Remate WHERE Id=?",id,"id, "+F_REMATE);
	}

	// Los remates vigentes, no vigentes o todos (DocumentTypes.STATUS_*; incluirInactivos: todos), por fecha y número.
	public Vector listRemates(Usuario ID, int estado, boolean incluirInactivos) throws CException {
		if(incluirInactivos) estado=DocumentTypes.STATUS_BOTH;
		return DataAccess_.fichas(ID,Remate.class,"id, "+F_REMATE,"SELECT Id, "+C_REMATE+" FROM Remate WHERE ?=2 OR Inactivo=1-? ORDER BY Fecha, Numero",estado,estado);
	}

	// Los remates que tienen la etapa preset (8 facturación: ExpenseBillingDialog; 16 liquidación: SettlementDialog).
	public Vector listRematesByPreset(Usuario ID, int preset, boolean incluirInactivos) throws CException {
		return DataAccess_.fichas(ID,Remate.class,"id, "+F_REMATE,"SELECT Id, "+C_REMATE+" FROM Remate WHERE BITAND(SeleccionEspecies+2*Loteo+4*Adjudicacion+8*Facturacion+16*Liquidacion, CAST(? AS INT))<>0 "
				+"AND (Inactivo=0 OR ?=1) ORDER BY Fecha, Numero",preset,incluirInactivos ? 1 : 0);
	}

	// Sin número, el siguiente al mayor; sin fecha (Definición de Remates, "x"), queda sin ella.
	public int insertRemate(Usuario ID, Remate r) throws CException {
		if(r.number==0) r.number=Usuario_.leer(ID,0,"SELECT COALESCE(MAX(Numero), 0)+1 FROM Remate").getInt(0,0);
		return DataAccess_.grabar(ID,"Remate",C_REMATE,r,F_REMATE);
	}

	// Sin número (Definición de Remates no lo pone en el remate que insertRemate numeró), el guardado.
	public void updateRemate(Usuario ID, Remate r) throws CException {
		if(r.number==0) r.number=getRemate(ID,r.id).number;
		DataAccess_.grabar(ID,"Remate",C_REMATE,r,F_REMATE);
	}
	public void deleteRemate(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"Remate",id,"SELECT Id FROM RecargoDescuento WHERE IdRemate=?"); }

	// Un término de pago es la condición de pago (CondicionPago) de ese id: su código, su descripción, sus días y si es la por defecto.
	static final String TERMINO="SELECT Id, Codigo, Descripcion, Dias, PorDefecto, ExentaCredito FROM CondicionPago ", CAMPOS_TERMINO="id, code, name/label/description, days, defaultFlag, cash";

	public facturacion.ent.PaymentTerm loadPaymentTerm(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.PaymentTerm(),TERMINO+"WHERE Id=?",id,CAMPOS_TERMINO);
	}

	public int addPaymentTerm(Usuario ID, facturacion.ent.PaymentTerm t) throws CException { return DataAccess_.guardarCondicion(ID,condicion(t,new facturacion.ent.PaymentCondition()),true); }
	// Lo que el término no tiene (tipo, medio de pago, por defecto de boletas y de proveedores) queda como estaba.
	public void updatePaymentTerm(Usuario ID, facturacion.ent.PaymentTerm t) throws CException { DataAccess_.guardarCondicion(ID,condicion(t,new DataAccess_().getPaymentCondition(ID,t.id)),false); }
	public void deletePaymentTerm(Usuario ID, int id) throws CException { new DataAccess_().deletePaymentCondition(ID,id); }

	private static facturacion.ent.PaymentCondition condicion(facturacion.ent.PaymentTerm t, facturacion.ent.PaymentCondition c) throws CException {
		DataAccess_.copiar(t,c);
		c.defaultForOtherDocs=t.defaultFlag;
		return c;
	}

	public String getContactEmail(Usuario ID, int idContacto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Email FROM ContactoCliente WHERE Id=?",idContacto);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// Las condiciones de pago (CondicionPago), por descripción.
	public Vector listPaymentTerms(Usuario ID) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.PaymentTerm.class,CAMPOS_TERMINO,TERMINO+"ORDER BY Descripcion");
	}

	// Reemplaza las listas de precios a exportar (reutil.PriceListEntry) y las bodegas internet (WarehouseGroup) de la página web.
	public void saveExportOptions(Usuario ID, Vector listas, Vector grupos) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM ListaPreciosWeb");
			Usuario_.ejecutar(ID,"DELETE FROM BodegaWebDetalle");
			Usuario_.ejecutar(ID,"DELETE FROM BodegaWeb");
			for(Object o: listas) {
				reutil.PriceListEntry l=(reutil.PriceListEntry)o;
				Usuario_.ejecutar(ID,"INSERT INTO ListaPreciosWeb(IdLista, CodigoExterno, EnviaDescuento) VALUES(?, ?, ?)",l.id,l.code,l.sendDiscount);
			}
			for(int i=0; i<grupos.size(); i++) {
				facturacion.ent.WarehouseGroup g=(facturacion.ent.WarehouseGroup)grupos.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO BodegaWeb(Id, Nombre) VALUES(?, ?)",i+1,g.name);
				for(Object b: g.warehouseIds) Usuario_.ejecutar(ID,"INSERT INTO BodegaWebDetalle(IdBodegaWeb, IdBodega) VALUES(?, ?)",i+1,b);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- totales en caja y bancos a una fecha (CashBankTotalsDialog), de los cobros (IdCliente o IdFactoring) y pagos (IdProveedor o gastos) vigentes por
	// su medio (EF efectivo, CH cheque, VV vale vista, TC tarjeta de crédito, TR y otros) y de los depósitos en cuentas bancarias

	public facturacion.ent.CashBankTotals cashBankTotals(Usuario ID, Fecha fecha) throws CException {
		int f=fecha.toInt(), en30=reutil.UtilFechas.sumarDias(fecha,30).toInt();
		String cobro="(p.IdCliente<>0 OR p.IdFactoring<>0)", pago="(p.IdProveedor<>0 OR p.Gasto=1)";
		Informe inf=Usuario_.leer(ID,0,"SELECT "
				+"0, " // la caja, de su cuenta (abajo)
				+"SUM(CASE WHEN p.MedioPago='VV' AND "+cobro+" AND p.Cobrado=0 THEN p.Monto ELSE 0 END), "
				+"SUM(CASE WHEN p.MedioPago='CH' AND "+cobro+" AND p.Cobrado=0 AND p.FechaCheque<=? THEN p.Monto ELSE 0 END), "
				+"SUM(CASE WHEN p.MedioPago='CH' AND "+cobro+" AND p.Cobrado=0 AND p.FechaCheque>? THEN p.Monto ELSE 0 END), "
				+"SUM(CASE WHEN p.MedioPago NOT IN ('EF', 'VV', 'CH', 'DE') AND "+cobro+" AND p.IdCuenta=0 THEN p.Monto ELSE 0 END), "
				+"SUM(CASE WHEN p.MedioPago='TC' AND "+pago+" THEN p.Monto ELSE 0 END), "
				+"SUM(CASE WHEN p.MedioPago NOT IN ('EF', 'CH', 'TC', 'DE') AND "+pago+" AND p.IdCuenta=0 THEN p.Monto ELSE 0 END), "
				+"SUM(CASE WHEN p.MedioPago='CH' AND "+pago+" AND p.Cobrado=0 AND p.FechaCheque<=? THEN p.Monto ELSE 0 END), "
				+"SUM(CASE WHEN p.MedioPago='CH' AND "+pago+" AND p.Cobrado=0 AND p.FechaCheque>? THEN p.Monto ELSE 0 END) "
				+"FROM Pago p WHERE p.Nulo=0 AND p.Fecha<=?",f,f,en30,en30,f);
		facturacion.ent.CashBankTotals t=new facturacion.ent.CashBankTotals();
		long[] v=new long[9];
		for(int i=0; i<9; i++) v[i]=inf.get(0,i)==null ? 0 : ((Number)inf.get(0,i)).longValue();
		t.valesVista=v[1]; t.chequesDia=v[2]; t.chequesFecha=v[3]; t.otrosIngresos=v[4];
		t.tarjetaCredito=v[5]; t.otrosEgresos=v[6]; t.menos30Dias=v[7]; t.mas30Dias=v[8];
		// cada cuenta: lo depositado y lo cobrado en ella y lo traspasado a ella, menos lo pagado, cargado, traspasado y depositado desde ella
		// (los movimientos de Movimientos en Cuenta; el efectivo sin cuenta es de la caja)
		// desde el último saldo inicial de Correcciones de Saldos (el saldo de la cuenta al empezar ese día)
		String desde="COALESCE((SELECT MAX(s.Fecha) FROM CorreccionSaldo s WHERE s.IdCuenta=c.Id AND s.Fecha<=?), 0)";
		String saldo="COALESCE((SELECT s.Saldo FROM CorreccionSaldo s WHERE s.IdCuenta=c.Id AND s.Fecha<=? ORDER BY s.Fecha DESC, s.Id DESC LIMIT 1), 0)"
				+"+COALESCE((SELECT SUM(d.Monto) FROM Deposito d WHERE d.IdCuenta=c.Id AND d.Fecha BETWEEN "+desde+" AND ?), 0)"
				+"+COALESCE((SELECT SUM(CASE WHEN "+cobro+" THEN p.Monto ELSE -p.Monto END) FROM Pago p WHERE (p.IdCuenta=c.Id OR p.IdCuenta=0 AND p.MedioPago='EF' AND c.Tipo=1) AND p.Nulo=0 AND p.Fecha BETWEEN "+desde+" AND ?), 0) "
				+"-COALESCE((SELECT SUM(g.Monto) FROM CargoCuenta g WHERE g.IdCuenta=c.Id AND g.Fecha BETWEEN "+desde+" AND ?), 0)"
				+"+COALESCE((SELECT SUM(CASE WHEN x.IdCuentaDestino=c.Id THEN x.Monto ELSE -x.Monto END) FROM TraspasoCuenta x WHERE c.Id IN (x.IdCuentaOrigen, x.IdCuentaDestino)"
				+" AND x.Fecha BETWEEN "+desde+" AND ?), 0)-COALESCE((SELECT SUM(x.Monto) FROM DepositoCaja x JOIN Deposito d ON d.Id=x.IdDeposito WHERE x.IdCuenta=c.Id AND d.Fecha BETWEEN "+desde+" AND ?), 0) ";
		Object[] fechas=new Object[11];
		java.util.Arrays.fill(fechas,f);
		t.bancos=Usuario_.leer(ID,0,"SELECT c.Numero, c.Nombre, "+saldo+"FROM CuentaBancaria c WHERE c.Inactiva=0 ORDER BY c.Numero",fechas);
		// la caja y la caja chica: lo de sus cuentas (Tipo 1 y 2), con lo traspasado entre ellas
		Informe cajas=Usuario_.leer(ID,0,"SELECT c.Tipo, "+saldo+"FROM CuentaBancaria c WHERE c.Tipo IN (1, 2)",fechas);
		for(int i=0; i<cajas.size(); i++) if(cajas.getInt(i,0)==1) t.caja+=cajas.getLong(i,1); else t.cajaChica+=cajas.getLong(i,1);
		t.bancos.setTitulosColumnas(new String[]{"Cuenta","Concepto","Monto"});
		for(int i=0; i<t.bancos.size(); i++) t.bancos.set(i,2,((Number)t.bancos.get(i,2)).longValue());
		return t;
	}

	// El valor de la moneda (reutil.Util.MONEDA_*: dólar, euro, UF) el último día registrado hasta la fecha; 1 los pesos, 0 sin valor.
	public BigDecimal getExchangeRate(Usuario ID, Fecha fecha, int moneda) throws CException {
		String tabla=moneda==reutil.Util.MONEDA_USD ? "ValorDolar" : moneda==reutil.Util.MONEDA_EUR ? "ValorEuro" : moneda==reutil.Util.MONEDA_UF ? "ValorUF" : null;
		if(tabla==null) return BigDecimal.ONE;
		Informe inf=Usuario_.leer(ID,0,"SELECT Valor FROM "+tabla+" WHERE Fecha<=? ORDER BY Fecha DESC LIMIT 1",fecha.toDate());
		return inf.size()==0 ? BigDecimal.ZERO : (BigDecimal)inf.get(0,0);
	}

	// La tasa de cambio de un documento a la fecha: la del dólar.
	public BigDecimal priceOf(Usuario ID, Fecha fecha) throws CException { return getExchangeRate(ID,fecha,reutil.Util.MONEDA_USD); }

	// El IVA del producto: exento (Producto.TipoIVA 1) o con la tasa de IVA; y su impuesto adicional (IdImpuestoAdicional), como en su ficha.
	public facturacion.ent.Impuesto loadTaxInfo(Usuario ID, int idProducto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT TipoIVA, IdImpuestoAdicional FROM Producto WHERE Id=?",idProducto);
		facturacion.ent.Impuesto i=new facturacion.ent.Impuesto();
		i.exempt=i.exemptFlag=inf.size()==0 ? 0 : inf.getInt(0,0);
		i.tasa=i.exempt==1 ? BigDecimal.ZERO : DataAccess_.IVA.movePointRight(2);
		if(inf.size()>0 && inf.getInt(0,1)>0) i.additionalTaxes.add(new DataAccess_().getTax(ID,inf.getInt(0,1)));
		return i;
	}

	public int getSellerCount(Usuario ID) throws CException { return Usuario_.leer(ID,0,"SELECT COUNT(*) FROM Vendedor").getInt(0,0); }
	public Object getSalesman(Usuario ID, Object id) throws CException { return new DataAccess_().getSellerName(ID,((Number)id).intValue()); }

	// El id del proveedor de ese RUT (con o sin puntos), 0 si no está.
	public int findSupplierId(Usuario ID, String rut) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Proveedor WHERE REPLACE(Rut, '.', '')=REPLACE(?, '.', '')",rut);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	public Vector getUnidades(Usuario ID) throws CException {
		return DataAccess_.fichas(ID,Unidad.class,"id, shortName/name, description","SELECT Id, NombreCorto, Descripcion FROM Unidad ORDER BY NombreCorto");
	}

	public Vector listPlaces(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,DeliveryPlaceType.class,"TipoLugarEntregaCliente",C_NOMBRE,"name, status",filtro); }
	public Vector listCommissionRules(Usuario ID, int filtro) throws CException { return DataAccess_.vigentes(ID,CommissionRule.class,"ReglaComision",C_REGLA,"name, active, notes",filtro); }

	// Opciones de la empresa que nadie graba aún: 0, el tipo por omisión de las ventanas.
	public int getTipoBoleta(Usuario ID) throws CException { return getIntOption(ID,"tipoBoleta"); }
	public int getDefaultDebitNoteType(Usuario ID) throws CException { return getDefaultDocumentType(ID); }
	public int getDefaultDispatchGuideType(Usuario ID) throws CException { return getDefaultGuideType(ID); }
	public String loadReturnSettings(Usuario ID) throws CException { return getString(ID,"configDevolucion"); }
	public String loadCatalog(Usuario ID) throws CException { return getString(ID,"catalogoOP"); }

	// Aviso por e-mail (notifEmailSD), con sus correos, horas y remitente (su cuenta de correo) guardados como configuración.
	public void guardarNotificacionesEmail(Usuario ID, int enviar, Vector horarios, int idRemitente, Vector correos) throws CException {
		setOpciones(ID,"notifEmailSD",enviar,"remitenteSD",idRemitente);
		setConfig(ID,"NotifSD-horas",horarios);
		setConfig(ID,"NotifSD-correos",correos);
	}
	public Valores obtenerParametros(Usuario ID) throws CException {
		Valores v=new Valores();
		v.set("notifEmailSD",getIntOption(ID,"notifEmailSD"));
		v.set("emailsNotifSD",getConfig(ID,"NotifSD-correos",Vector.class));
		v.set("horasNotifSD",getConfig(ID,"NotifSD-horas",Vector.class));
		v.set("remitenteSD",new DataAccess_().getEmailAccount(ID,getIntOption(ID,"remitenteSD")));
		return v;
	}

	// Opciones de los informes, la marca sí/no y los colores de fondo (principal y otro: r, g, b; blanco si no se guardaron).
	public reutil.OpcionesInf getReportSettings(Usuario ID) throws CException { return getConfig(ID,"Informes",reutil.OpcionesInf.class); }
	public int getYesNoFlag(Usuario ID) throws CException { return getIntOption(ID,"opcionSiNoInformes"); }
	private static Vector getRgb(Usuario ID, String nombre) throws CException {
		Vector rgb=getConfig(ID,nombre,Vector.class);
		return rgb.size()>=3 ? rgb : new Vector<Integer>(java.util.List.of(255,255,255));
	}
	public Vector getMainBackgroundRgb(Usuario ID) throws CException { return getRgb(ID,"FondoPrincipal"); }
	public Vector getOtherBackgroundRgb(Usuario ID) throws CException { return getRgb(ID,"FondoOtro"); }
	public void saveReportSettings(Usuario ID, reutil.OpcionesInf o, int siNo, Vector fondoPrincipal, Vector fondoOtro) throws CException {
		setOpciones(ID,"opcionSiNoInformes",siNo);
		setConfig(ID,"Informes",o);
		setConfig(ID,"FondoPrincipal",fondoPrincipal);
		setConfig(ID,"FondoOtro",fondoOtro);
	}

	public void guardarGrupoClienteExcluido(Usuario ID, int idGrupo) throws CException { setOpciones(ID,"idGrupoClienteExcluido",idGrupo); }
	public int getDefaultInvoiceType(Usuario ID) throws CException { return getIntOption(ID,"tipoFacturaPorDefecto"); }

	public String getDiscountRuleName(Usuario ID, int id) throws CException { return nombre(ID,"ReglaComision",id); }
	public String getMarginRuleName(Usuario ID, int id) throws CException { return nombre(ID,"ReglaMargen",id); }

	private static String nombre(Usuario ID, String tabla, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre FROM "+tabla+" WHERE Id=?",id);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// Relaciona la orden de despacho (su número) con el documento que la despacha.
	public void linkDispatchOrder(Usuario ID, int numeroOrden, int idDocumento) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=?",numeroOrden,DocumentTypes.DISPATCH_ORDER);
			if(inf.size()==0) throw new CException("No existe la orden de despacho N° "+numeroOrden+".");
			Usuario_.ejecutar(ID,"DELETE FROM DocumentoRelacionado WHERE IdDocumento=? AND IdRelacionado=?",idDocumento,inf.getInt(0,0));
			Usuario_.ejecutar(ID,"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(?, ?)",idDocumento,inf.getInt(0,0));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- órdenes de despacho (Documento de tipo DISPATCH_ORDER: emisión, cliente, observaciones en Glosa y si está nula; sus productos en
	// DetalleDocumento, sin mover stock; los datos del despacho en OrdenDespacho). Permisos como los de DispatchOrderDialog.

	static final int OD=DocumentTypes.DISPATCH_ORDER;

	// Graba la orden (sin número, nueva con el siguiente) y devuelve su número; quién y cuándo la registra se anotan al crearla.
	static int guardarOrden(Usuario ID, facturacion.ent.Order o) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=o.number==0 ? 0 : DataAccess_.getIdDocumento(ID,o.number,OD,0);
			if(id==0) {
				if(o.number==0) o.number=(int)DataAccess_.siguienteNumero(ID,OD);
				id=DataAccess_.insertar(ID,"INSERT INTO Documento(Tipo, Numero, Fecha) VALUES(?, ?, ?)",OD,o.number,(o.emissionDate!=null ? o.emissionDate : new Fecha()).toInt());
				Usuario_.ejecutar(ID,"INSERT INTO OrdenDespacho(IdDocumento, HoraEmision, Usuario, FechaRegistro, HoraRegistro, Estado) VALUES(?, ?, ?, ?, ?, ?)",id,
						(o.emissionTime!=null ? o.emissionTime : new Hora()).getSQL(),ID.nick,new Fecha().toInt(),new Hora().getSQL(),facturacion.ent.Order.INITIAL_STATUS);
			} else if(Usuario_.get(ID,"SELECT Nula FROM Documento WHERE Id=?",id).getInt(0,0)==1) throw new CException("La orden de despacho N° "+o.number+" está anulada.");
			facturacion.ent.TransportCompany t=o.transport!=null ? o.transport : new facturacion.ent.TransportCompany();
			Usuario_.ejecutar(ID,"UPDATE Documento SET IdCliente=?, Glosa=? WHERE Id=?",o.clientId,o.observations,id);
			Usuario_.ejecutar(ID,"UPDATE OrdenDespacho SET TipoDespacho=?, DespacharA=?, IdTransporte=?, NumeroBoleto=?, Receptor=?, Notas=? WHERE IdDocumento=?",
					o.dispatchType,o.dispatchTo,t.id,t.number,o.ticket,o.notes,id);
			Usuario_.ejecutar(ID,"DELETE FROM DetalleDocumento WHERE IdDocumento=?",id);
			for(int i=0; i<o.lines.size(); i++) {
				facturacion.ent.DocumentLine l=(facturacion.ent.DocumentLine)o.lines.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Total) VALUES(?, ?, ?, ?, ?, ?, 0, 0)",
						id,i+1,l.productId,l.code,l.description,l.quantity);
			}
			SCon.finTrans(ID);
			return o.number;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int create(Usuario ID, facturacion.ent.Order o) throws CException {
		o.number=0;
		return guardarOrden(ID,o);
	}

	// La orden de despacho con sus líneas; null si no existe.
	public facturacion.ent.Order findOrder(Usuario ID, long numero) throws CException {
		// las registradas nulas (insertarOrdenDespachoNula) no tienen OrdenDespacho
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Id, d.Numero, d.Fecha, d.IdCliente, d.Glosa, d.Nula, COALESCE(o.HoraEmision, 0), o.FechaTermino, o.HoraTermino, o.Usuario, "
				+"o.FechaRegistro, COALESCE(o.HoraRegistro, 0), o.Estado, o.TipoDespacho, o.DespacharA, o.Receptor, o.Notas, COALESCE(o.IdTransporte, 0), COALESCE(o.NumeroBoleto, 0) "
				+"FROM Documento d LEFT JOIN OrdenDespacho o ON o.IdDocumento=d.Id WHERE d.Numero=? AND d.Tipo=? AND d.IdProveedor=0",numero,OD);
		if(inf.size()==0) return null;
		facturacion.ent.Order o=DataAccess_.llenar(new facturacion.ent.Order(),inf,0,"id/documentId, number, date/emissionDate, clientId, observations/observation, annulled, "
				+"emissionTime, endDate, endTime, userName/user, registerDate, registrationTime, state/status, dispatchType, dispatchTo, ticket, notes");
		o.registerTime=""+o.registrationTime;
		o.transport=new facturacion.ent.TransportCompany();
		o.transport.id=inf.getInt(0,17);
		o.transport.number=inf.getInt(0,18);
		o.lines=DataAccess_.fichas(ID,facturacion.ent.DocumentLine.class,"productId, code, description, quantity",
				"SELECT IdProducto, Codigo, Descripcion, Cantidad FROM DetalleDocumento WHERE IdDocumento=? ORDER BY Linea",o.id);
		return o;
	}

	// Cambia con sql (sus valores y al final el Id) la orden de ese número, con el permiso dado.
	static void enOrden(Usuario ID, int permiso, long numero, String sql, Object... valores) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,permiso);
			int id=DataAccess_.getIdDocumento(ID,numero,OD,0);
			if(id==0) throw new CException("No existe la orden de despacho N° "+numero+".");
			Object[] v=java.util.Arrays.copyOf(valores,valores.length+1);
			v[valores.length]=id;
			Usuario_.ejecutar(ID,sql,v);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	static int hora(Object h) { return h==null ? 0 : ((Hora)h).getSQL(); }

	public void updateEmissionDate(Usuario ID, int numero, Fecha fecha, Object hora) throws CException {
		enOrden(ID,639,numero,"UPDATE Documento SET Fecha=? WHERE Id=?",fecha.toInt());
		enOrden(ID,639,numero,"UPDATE OrdenDespacho SET HoraEmision=? WHERE IdDocumento=?",hora(hora));
	}

	public void updateEndDate(Usuario ID, int numero, Fecha fecha, Object hora) throws CException {
		enOrden(ID,639,numero,"UPDATE OrdenDespacho SET FechaTermino=?, HoraTermino=? WHERE IdDocumento=?",fecha.toInt(),hora(hora));
	}

	public void updateState(Usuario ID, int numero, int estado) throws CException { enOrden(ID,0,numero,"UPDATE OrdenDespacho SET Estado=? WHERE IdDocumento=?",estado); }
	public void updateNumber(Usuario ID, int numero, int nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,OD,0,nuevo,false); }
	// Anular: permiso 633, o 634 si es del día.
	public void annul(Usuario ID, int numero) throws CException { DataAccess_.anular(ID,numero,OD,0,634,633); }
	public void deleteDraft(Usuario ID, int numero) throws CException { eliminarOrden(ID,numero,0); }
	public void deleteAnnulled(Usuario ID, int numero) throws CException { eliminarOrden(ID,numero,1); }

	static void eliminarOrden(Usuario ID, int numero, int nula) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0 AND Nula=?",numero,OD,nula);
		DataAccess_.eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0 AND Nula=?",numero,OD,nula);
		Usuario_.escribir(ID,0,"DELETE FROM OrdenDespacho WHERE IdDocumento=?",inf.getInt(0,0));
	}

	// Los documentos relacionados con la orden (su Id), en uno u otro sentido: fecha, tipo y número; el Id de cada uno en la columna extra idDoc.
	public Informe loadRelated(Usuario ID, int idOrden) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Fecha, d.Tipo, d.Numero, d.Id FROM DocumentoRelacionado r JOIN Documento d ON d.Id IN (r.IdDocumento, r.IdRelacionado) AND d.Id<>? "
				+"WHERE ? IN (r.IdDocumento, r.IdRelacionado) ORDER BY d.Fecha, d.Numero",idOrden,idOrden);
		Informe resp=new Informe();
		resp.setTitulosColumnas(new String[]{"Fecha","Tipo Doc.","N° Doc."});
		for(int i=0; i<inf.size(); i++) resp.agregarComoFila(new Fecha(inf.getInt(i,0)),DocumentTypes.nameOf(inf.getInt(i,1)),inf.get(i,2),inf.get(i,3));
		resp.pasarAExtra(3,"idDoc");
		return resp;
	}

	// Deja de relacionar la orden de ese número con el documento (su Id), en uno u otro sentido (linkDispatchOrder los relaciona).
	public void removeRelated(Usuario ID, int numero, int idDocumento) throws CException {
		enOrden(ID,0,numero,"DELETE FROM DocumentoRelacionado WHERE ? IN (IdDocumento, IdRelacionado) AND ? IN (IdDocumento, IdRelacionado)",idDocumento);
	}

	// El precio de costo del producto (las líneas de órdenes de compra y los documentos a precios de costo); 0 si no existe.
	public BigDecimal getProductPrice(Usuario ID, int idProducto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CostoPromedio FROM Producto WHERE Id=?",idProducto);
		return inf.size()==0 ? BigDecimal.ZERO : inf.getBigDecimal(0,0);
	}

	// El costo del producto (CostoPromedio, hasta su próxima entrada de stock; permiso de modificar productos).
	public void updateCost(Usuario ID, int idProducto, BigDecimal costo) throws CException { setCurrentCost(ID,idProducto,costo); }

	// Los documentos que paga un pago: tipo, número, fecha, total y lo imputado; el tipo en la columna extra tipoDoc.
	public Informe getPaymentDocuments(Usuario ID, int idPago) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Numero, d.Fecha, d.Total, pd.Monto, d.Tipo FROM PagoDocumento pd JOIN Documento d ON d.Id=pd.IdDocumento "
				+"WHERE pd.IdPago=? ORDER BY d.Fecha, d.Numero",idPago);
		for(int i=0; i<inf.size(); i++) inf.set(i,0,DocumentTypes.nameOf(inf.getInt(i,0)));
		inf.pasarAFechas(2);
		inf.setTitulosColumnas(new String[]{"Tipo","Número","Fecha","Total","Pagado"}); // el tipo pasa a la columna extra
		inf.pasarAExtra(5,"tipoDoc");
		return inf;
	}

	// ---- puertos de llegada (Puerto)

	public facturacion.ent.ArrivalPort getPort(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.ArrivalPort(),"SELECT Id, Nombre FROM Puerto WHERE Id=?",id,"id, name");
	}
	// El código (id) lo da la ventana.
	public void insertPort(Usuario ID, facturacion.ent.ArrivalPort p) throws CException {
		if(getPort(ID,p.id)!=null) throw new CException("Ya existe el puerto de código "+p.id+".");
		DataAccess_.grabar(ID,"Puerto","Nombre",p,"name");
	}
	public void updatePort(Usuario ID, facturacion.ent.ArrivalPort p) throws CException { DataAccess_.grabar(ID,"Puerto","Nombre",p,"name"); }

	// El id del producto de ese código; -1 si no hay.
	public int findProductId(Usuario ID, String codigo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Producto WHERE Codigo=?",codigo);
		return inf.size()==0 ? -1 : inf.getInt(0,0);
	}

	// La ubicación en bodega de cada producto, en el orden de los ids (vacía si no tiene).
	public Vector getLocations(Usuario ID, Vector ids) throws CException {
		Vector resp=new Vector();
		for(Object id: ids) {
			Informe inf=Usuario_.leer(ID,0,"SELECT Ubicacion FROM Producto WHERE Id=?",id);
			resp.add(inf.size()==0 || inf.get(0,0)==null ? "" : ""+inf.get(0,0));
		}
		return resp;
	}

	public facturacion.ent.GuideLayout loadGuideLayout(Usuario ID) throws CException { return getConfig(ID,"Guia",facturacion.ent.GuideLayout.class); }

	public facturacion.ent.PageLayout getQuoteLayout(Usuario ID) throws CException { return getConfig(ID,"Cotizacion",facturacion.ent.PageLayout.class); }

	// Si las guías de despacho mueven stock al emitirse (1), de las opciones de stock.
	public int getStockMode(Usuario ID) throws CException { return obtenerOpcionesStock(ID).emitirGuia; }

	// La tienda de un documento es su sucursal.
	public String getStoreName(Usuario ID, Object idSucursal) throws CException {
		String n=getBranchName(ID,((Number)idSucursal).intValue());
		return n==null ? "" : n;
	}

	// El movimiento de stock de un documento (su id; ninguno si es 0): fecha, bodega, código, descripción, cantidad, costo, documento.
	public Informe movimientoStock(Usuario ID, int idDocumento) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT m.Fecha, COALESCE(b.Codigo, ''), COALESCE(p.Codigo, ''), COALESCE(p.Descripcion, ''), m.Cantidad, m.Costo, d.Tipo, d.Numero "+
				"FROM MovimientoStock m LEFT JOIN Producto p ON p.Id=m.IdProducto JOIN Documento d ON d.Id=m.IdDocumento LEFT JOIN Bodega b ON b.Id=m.IdBodega WHERE m.IdDocumento=? AND ?>0 ORDER BY m.Id",
				idDocumento,idDocumento);
		for(int i=0; i<inf.size(); i++) {
			inf.set(i,0,new Fecha(inf.getInt(i,0)));
			inf.set(i,6,DocumentTypes.shortName(inf.getInt(i,6)));
		}
		inf.setTitulosColumnas(new String[]{"Fecha","Bodega","Código","Descripción","Cantidad","Costo","Doc.","N°"});
		return inf;
	}

	// ---- materias primas de un producto (ComponenteProducto: componente y cantidad por unidad), con su código, descripción y costo actual; y,
	// igual, su Equivalencia en Stock (EquivalenciaStock)
	static void guardarComponentes(Usuario ID, String tabla, int idProducto, Vector componentes) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM "+tabla+" WHERE IdProducto=?",idProducto);
			for(int i=0; i<componentes.size(); i++) Usuario_.ejecutar(ID,"INSERT INTO "+tabla+"(IdProducto, Linea, IdComponente, Cantidad) VALUES(?, ?, ?, ?)",
					idProducto,i+1,entero(componentes.get(i),"productId"),valor(componentes.get(i),"quantity"));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}
	public Vector getComponents(Usuario ID, int idProducto) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.BomComponent.class,"productId, code, description, quantity, unitCost, totalCost","SELECT c.IdComponente, p.Codigo, "+
				"p.Descripcion, c.Cantidad, p.CostoPromedio, c.Cantidad*p.CostoPromedio FROM ComponenteProducto c JOIN Producto p ON p.Id=c.IdComponente WHERE c.IdProducto=? "+
				"ORDER BY c.Linea",idProducto);
	}

	// Elimina los productos dejando sus documentos de compra y venta con el ítem libre (producto 0), sin su stock, precios ni imágenes.
	public void deleteKeepingHistory(Usuario ID, Vector ids) throws CException {
		Usuario_.verificar(ID,PERMISO_PRODUCTOS);
		for(Object id: ids) DataAccess_.fundir(ID,((Number)id).intValue(),0,"UPDATE DetalleDocumento SET IdProducto=? WHERE IdProducto=?","DELETE FROM MovimientoStock WHERE IdProducto=?",
				"DELETE FROM PrecioLista WHERE IdProducto=?","DELETE FROM PrecioEspecial WHERE IdProducto=?","DELETE FROM PrecioProveedor WHERE IdProducto=?",
				"DELETE FROM CodigoCliente WHERE IdProducto=?","DELETE FROM Imagen WHERE Dueno='Producto' AND IdDueno=?","DELETE FROM Producto WHERE Id=?");
	}

	// ---- costos de productos: el actual (CostoPromedio) sale de las entradas de stock según su método (MetodoCosto 0: promedio ponderado,
	// 1: último costo); el de referencia lo fija el usuario; el del stock inicial es el de sus movimientos sin documento.
	// Promedio ponderado móvil, en el orden de los documentos (el N° de orden de los vales, ORDEN_VALE; los movimientos sin documento primero): cada entrada
	// con costo pondera el stock que había (a su costo; antes de la primera, al de referencia) con lo que entra; las salidas y las entradas sin costo no lo
	// cambian, y un traspaso entre bodegas (o un documento nulo) no mueve el stock de la empresa.
	static void recalcularCosto(Usuario ID, Object idProducto) throws java.sql.SQLException {
		BigDecimal costo=costoPromedio(ID,new ReportService_.Filtro().y("p.Id=?",idProducto));
		if(costo!=null) Usuario_.ejecutar(ID,"UPDATE Producto SET CostoPromedio=? WHERE Id=?",costo,idProducto);
	}

	// El orden de los movimientos m (de documento d) que sigue el costo: el de sus documentos (ORDEN_VALE; los sin documento primero), luego su Id.
	static final String ORDEN_MOVIMIENTO="COALESCE(NULLIF(d.Orden, 0), d.Id, 0), m.Id";

	// Los movimientos que siguen el costo y, con el último costo, las líneas de compra que no movieron su producto (su opción de stock sin marcar), a su neto
	// unitario: el costo que les da DataAccess_.guardar.
	static final String ENTRADAS="(SELECT Id, IdDocumento, IdProducto, Fecha, Cantidad, Costo FROM MovimientoStock UNION ALL SELECT l.Linea, c.Id, l.IdProducto, c.Fecha, "
			+"l.Cantidad, CAST(CAST(CASE WHEN c.PreciosConIva=1 AND l.Exento=0 AND c.Tipo NOT IN (32, 34) THEN l.Total/"+BigDecimal.ONE.add(DataAccess_.IVA)+" ELSE l.Total END "
			+"AS DECIMAL(18,4))/l.Cantidad AS DECIMAL(18,4)) FROM DetalleDocumento l JOIN Documento c ON c.Id=l.IdDocumento JOIN Producto x ON x.Id=l.IdProducto AND x.MetodoCosto=1 "
			+"WHERE c.Compra=1 AND c.Tipo IN (30, 32, 33, 34, 45, 46, 50, 52) AND l.Cantidad>0 AND NOT EXISTS(SELECT 1 FROM MovimientoStock s WHERE s.IdDocumento=c.Id "
			+"AND s.IdProducto=l.IdProducto))";

	// El costo promedio del producto tras los movimientos de f (su Id y, si se quiere, un corte, sobre p, m y d); null si ninguno entró con costo.
	static BigDecimal costoPromedio(Usuario ID, ReportService_.Filtro f) throws java.sql.SQLException {
		Informe inf=Usuario_.get(ID,"SELECT m.Cantidad, m.Costo, p.MetodoCosto, p.CostoReferencia FROM Producto p JOIN "+ENTRADAS+" m ON m.IdProducto=p.Id LEFT JOIN Documento d "+
				"ON d.Id=m.IdDocumento"+f.y("COALESCE(d.Nula, 0)=0").y("COALESCE(d.Tipo, 0)<>?",DocumentTypes.TRANSFER_VOUCHER).sql+" ORDER BY "+ORDEN_MOVIMIENTO,
				f.valores.toArray());
		BigDecimal stock=BigDecimal.ZERO, costo=null;
		for(int i=0; i<inf.size(); i++) {
			BigDecimal cantidad=inf.getBigDecimal(i,0), c=inf.getBigDecimal(i,1), antes=stock.max(BigDecimal.ZERO);
			if(cantidad.signum()>0 && c.signum()>0) costo=inf.getInt(i,2)==1 ? c : antes.multiply(costo==null ? inf.getBigDecimal(i,3) : costo).add(cantidad.multiply(c))
					.divide(antes.add(cantidad),4,java.math.RoundingMode.HALF_UP);
			stock=stock.add(cantidad);
		}
		return costo;
	}

	// Recalcula el costo de los productos que mueve el documento; con borrar, tras quitarle sus movimientos de stock.
	static void recalcularCostos(Usuario ID, int idDocumento, boolean borrar) throws java.sql.SQLException {
		Informe inf=Usuario_.get(ID,"SELECT DISTINCT IdProducto FROM MovimientoStock WHERE IdDocumento=?",idDocumento);
		if(borrar) Usuario_.ejecutar(ID,"DELETE FROM MovimientoStock WHERE IdDocumento=?",idDocumento);
		for(int i=0; i<inf.size(); i++) recalcularCosto(ID,inf.get(i,0));
	}

	// Ejecuta sql (valores, id) y recalcula el costo de cada producto, con permiso de modificar productos.
	static void cambiarProductos(Usuario ID, String sql, Vector ids, Object... valores) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_PRODUCTOS);
			for(Object id: ids) {
				Object[] params=java.util.Arrays.copyOf(valores,valores.length+1);
				params[valores.length]=id;
				if(sql!=null) Usuario_.ejecutar(ID,sql,params);
				recalcularCosto(ID,id);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void setCurrentCost(Usuario ID, int idProducto, BigDecimal costo) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"UPDATE Producto SET CostoPromedio=? WHERE Id=?",costo,idProducto);
	}
	public void setReferenceCost(Usuario ID, Vector ids, BigDecimal costo) throws CException { cambiarProductos(ID,"UPDATE Producto SET CostoReferencia=? WHERE Id=?",ids,costo); }
	public void setInitialStockCost(Usuario ID, Vector ids, BigDecimal costo) throws CException {
		cambiarProductos(ID,"UPDATE MovimientoStock SET Costo=? WHERE IdProducto=? AND IdDocumento=0",ids,costo);
	}
	public void recalculateHistory(Usuario ID, Vector ids) throws CException { cambiarProductos(ID,null,ids); }
	// Se hace en el momento: no queda nada pendiente (0).
	public long changeCostMethod(Usuario ID, Vector ids, int metodo) throws CException {
		cambiarProductos(ID,"UPDATE Producto SET MetodoCosto=? WHERE Id=?",ids,metodo);
		return 0;
	}

	// La regla de precios por cantidad (TablaFactor) de los productos.
	public void assignQuantityRule(Usuario ID, Vector ids, int idTabla) throws CException { cambiarProductos(ID,"UPDATE Producto SET IdPrecioCantidad=? WHERE Id=?",ids,idTabla); }
	public void assignLocation(Usuario ID, Vector ids, String ubicacion) throws CException { cambiarProductos(ID,"UPDATE Producto SET Ubicacion=? WHERE Id=?",ids,ubicacion); }

	// Deja el stock del producto en la bodega en lo indicado, con un movimiento sin documento por la diferencia; sin bodega (-1, todas), el de todas,
	// con la diferencia en la bodega por defecto.
	public void updateStock(Usuario ID, int idProducto, int idBodega, BigDecimal stock) throws CException {
		Usuario_.escribir(ID,0,"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdProducto, IdBodega, Cantidad) SELECT 0, ?, ?, ?, ?-COALESCE(SUM(Cantidad), 0) "+
				"FROM MovimientoStock WHERE IdProducto=? AND (?<=0 OR IdBodega=?)",new Fecha().toInt(),idProducto,idBodega>0 ? idBodega : getIntOption(ID,"bodegaPorDefecto"),stock,
				idProducto,idBodega,idBodega);
	}

	// ---- productos por categoría y sus características (ProductoCaracteristica: uno o más valores por característica; el id del valor
	// alternativo, o 1 / 0 / -1 si la característica es Sí / No / No aplica)

	// Los de la categoría (y subcategoría, si no es 0) según vigencia (2: todos) y, con stock, sólo los que lo tienen: código, descripción y
	// el valor de cada característica pedida; el id y el tipo en las columnas extra id y tipo.
	public Informe getClassifiedProducts(Usuario ID, int idCategoria, int idSubcategoria, int filtro, boolean conStock, Vector caracteristicas) throws CException {
		StringBuilder sql=new StringBuilder("SELECT p.Codigo, p.Descripcion");
		Vector params=new Vector(caracteristicas);
		params.addAll(java.util.List.of(idCategoria,idSubcategoria,idSubcategoria,filtro,filtro,conStock));
		for(Object c: caracteristicas) sql.append(", COALESCE((SELECT LISTAGG(COALESCE(v.Valor, CASE pc.IdValor WHEN 1 THEN 'Sí' WHEN 0 THEN 'No' ELSE 'No aplica' END), ', ') WITHIN GROUP (ORDER BY v.NItem) "+
				"FROM ProductoCaracteristica pc JOIN Caracteristica c ON c.Id=pc.IdCaracteristica LEFT JOIN ValorAlternativo v ON v.Id=pc.IdValor AND c.TipoValor<>1 "+
				"WHERE pc.IdProducto=p.Id AND pc.IdCaracteristica=?), '')");
		Informe inf=Usuario_.leer(ID,0,sql+", p.Id, p.TipoItem FROM Producto p WHERE p.IdCategoria=? AND (?<=0 OR p.IdSubCategoria=?) AND (?=2 OR p.Inactivo=1-?) "+
				"AND (NOT ? OR (SELECT SUM(m.Cantidad) FROM MovimientoStock m WHERE m.IdProducto=p.Id)>0) ORDER BY p.Codigo",params.toArray());
		inf.pasarAExtra(2+caracteristicas.size(),"id");
		inf.pasarAExtra(2+caracteristicas.size(),"tipo");
		return inf;
	}

	public void moveProducts(Usuario ID, Vector productos, int idClasificacion, int idCategoria, int idSubcategoria) throws CException {
		cambiarProductos(ID,"UPDATE Producto SET IdCategoria=?, IdSubCategoria=? WHERE Id=?",productos,idCategoria,idSubcategoria);
	}

	// Deja en cada producto los valores dados de la característica (ninguno: se la quita).
	static void caracterizar(Usuario ID, Vector productos, int idCaracteristica, Vector valores) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_PRODUCTOS);
			for(Object p: productos) {
				Usuario_.ejecutar(ID,"DELETE FROM ProductoCaracteristica WHERE IdProducto=? AND IdCaracteristica=?",p,idCaracteristica);
				for(Object v: valores) Usuario_.ejecutar(ID,"INSERT INTO ProductoCaracteristica(IdProducto, IdCaracteristica, IdValor) VALUES(?, ?, ?)",p,idCaracteristica,v);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}
	public void setCharacteristicValue(Usuario ID, Vector productos, int idCaracteristica, int valor) throws CException { caracterizar(ID,productos,idCaracteristica,new Vector(java.util.List.of(valor))); }
	public void setCharacteristicValues(Usuario ID, Vector productos, int idCaracteristica, Vector valores) throws CException { caracterizar(ID,productos,idCaracteristica,valores); }
	public void removeCharacteristic(Usuario ID, Vector productos, int idCaracteristica) throws CException { caracterizar(ID,productos,idCaracteristica,new Vector()); }

	// ---- búsqueda de productos (ventanas de selección): código que empieza con el texto (o código de barras), o descripción con todas sus
	// palabras; según vigencia (2: todos), sólo con stock, sólo los que se venden, de la categoría y subcategoría (-1 o 0: todas). Columnas:
	// código, descripción, stock total, el de la bodega (si idBodega no es -1) y el precio en la lista (si idLista no es -1: para el cliente,
	// neto o con IVA); columnas extra id, codigoBarras, llevaStock y tieneImagen.
	static Informe buscarProductos(Usuario ID, String texto, int estado, boolean conStock, boolean seVende, int idCategoria, int idSubcategoria,
			int idBodega, int idLista, int idCliente, boolean conIva) throws CException {
		String t=texto==null ? "" : texto.trim().toUpperCase();
		// el stock en la bodega y el total (ProductSearchDialog: "Stock Bod", "Stock Total")
		StringBuilder sql=new StringBuilder("SELECT p.Codigo, p.Descripcion, COALESCE((SELECT SUM(m.Cantidad) FROM MovimientoStock m WHERE m.IdProducto=p.Id AND m.IdBodega=?), 0), "+
				"COALESCE((SELECT SUM(m.Cantidad) FROM MovimientoStock m WHERE m.IdProducto=p.Id), 0), p.Id, p.CodigoBarras, p.ControlStock, "+
				"CASEWHEN(EXISTS(SELECT * FROM Imagen i WHERE i.Dueno='Producto' AND i.IdDueno=p.Id), 1, 0) FROM Producto p WHERE (?=2 OR p.Inactivo=1-?) "+
				"AND (NOT ? OR (SELECT SUM(m.Cantidad) FROM MovimientoStock m WHERE m.IdProducto=p.Id)>0) AND (NOT ? OR p.Vende=1) AND (?<=0 OR p.IdCategoria=?) "+
				"AND (?<=0 OR p.IdSubCategoria=?) AND (UPPER(p.Codigo) LIKE ? OR UPPER(p.CodigoBarras) LIKE ? OR (TRUE");
		Vector params=new Vector(java.util.List.of(idBodega,estado,estado,conStock,seVende,idCategoria,idCategoria,idSubcategoria,idSubcategoria,t+"%",t+"%"));
		for(String palabra: t.split("\\s+")) {
			sql.append(" AND UPPER(p.Descripcion) LIKE ?");
			params.add("%"+palabra+"%");
		}
		Informe inf=Usuario_.leer(ID,0,sql+")) ORDER BY p.Codigo",params.toArray());
		for(String extra: new String[]{"id","codigoBarras","llevaStock","tieneImagen"}) inf.pasarAExtra(4,extra);
		if(idBodega==-1) inf.eliminarColumna(2);
		inf.setTitulosColumnas(idBodega==-1 ? new String[]{"Código","Descripción","Stock"} : new String[]{"Código","Descripción","Stock Bod","Stock"});
		if(idLista!=-1) {
			inf.agregarColumna("Precio",null);
			for(int i=0; i<inf.size(); i++) inf.set(i,idBodega==-1 ? 3 : 4,new DataAccess_().getPrice(ID,0,idCliente,inf.getExtraInt(i,"id"),idLista,0,conIva ? 1 : 0,BigDecimal.ONE,false).unitPrice);
		}
		return inf;
	}

	public Informe search(Usuario ID, Object idSucursal, int idCategoria, boolean inactivos, boolean conStock, boolean seVende, int idCliente, String texto) throws CException {
		return buscarProductos(ID,texto,inactivos ? 2 : 1,conStock,seVende,idCategoria,-1,-1,-1,idCliente,false);
	}
	public Informe searchPriced(Usuario ID, Object idSucursal, int idCategoria, boolean conStock, boolean seVende, int idCliente, String texto, int idLista, int desde, int hasta,
			int desplazamiento, boolean conStock2, BigDecimal monto, boolean conDescuento) throws CException {
		return buscarProductos(ID,texto,1,conStock || conStock2,seVende,idCategoria,-1,-1,idLista,idCliente,false);
	}
	public Informe searchProducts(Usuario ID, Object idSucursal, int estado, boolean limitada, boolean conStock, boolean seVende, int idLista, String texto, int idCategoria,
			int idSubcategoria) throws CException {
		int idBodega=Usuario_.leer(ID,0,"SELECT COALESCE(MAX(IdBodega), 0) FROM Sucursal WHERE Id=?",idSucursal).getInt(0,0); // la de la sucursal
		return buscarProductos(ID,texto,estado,conStock,seVende,idCategoria,idSubcategoria,idBodega,-1,0,false);
	}
	public Informe searchProductsForCustomer(Usuario ID, Object idSucursal, int estado, boolean conStock, boolean seVende, int idLista, String texto, int idCliente, int idSucursalCliente,
			int idBodega, int cantidad, boolean conIva, BigDecimal monto, boolean conDescuento, int idCategoria, int idSubcategoria) throws CException {
		return buscarProductos(ID,texto,estado,conStock,seVende,idCategoria,idSubcategoria,idBodega,idLista,idCliente,conIva);
	}

	// ---- códigos de un producto para cada cliente (CodigoCliente)

	public void addClientCode(Usuario ID, int idProducto, int idCliente, String codigo) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"MERGE INTO CodigoCliente(IdProducto, IdCliente, Codigo) KEY(IdProducto, IdCliente) VALUES(?, ?, ?)",idProducto,idCliente,codigo);
	}
	public void updateClientCode(Usuario ID, int idProducto, int idCliente, String codigo) throws CException { addClientCode(ID,idProducto,idCliente,codigo); }
	public void deleteClientCode(Usuario ID, int idProducto, int idCliente) throws CException {
		Usuario_.escribir(ID,PERMISO_PRODUCTOS,"DELETE FROM CodigoCliente WHERE IdProducto=? AND IdCliente=?",idProducto,idCliente);
	}
	// Los del producto: código y cliente, con el id del cliente en la columna extra idCliente.
	public Informe loadClientCodes(Usuario ID, int idProducto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT k.Codigo, COALESCE(c.Nombre, ''), k.IdCliente FROM CodigoCliente k LEFT JOIN Cliente c ON c.Id=k.IdCliente "+
				"WHERE k.IdProducto=? ORDER BY 2",idProducto);
		inf.setTitulosColumnas(new String[]{"Código","Cliente"});
		inf.pasarAExtra(2,"idCliente");
		return inf;
	}

	// ---- solicitudes de autorización de un precio bajo (SolicitudVenta Tipo 0, con el documento: Datos); su número es su id. Sin
	// respuesta (AuthorizationRequest.NO_RESPONSE) no hay AuthResponse; autorizada o rechazada, quién y su mensaje.
	public int sendAuthRequest(Usuario ID, facturacion.ent.AuthRequest r) throws CException {
		int id;
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			id=SCon.getId(ID,"SolicitudVenta");
			Usuario_.ejecutar(ID,"INSERT INTO SolicitudVenta(Id, Numero, Tipo, Estado, Monto, Solicitante, Observacion, IdSucursal, Datos) VALUES(?, ?, 0, ?, ?, ?, ?, ?, ?)",id,id,
					facturacion.ent.AuthorizationRequest.NO_RESPONSE,r.documento==null ? 0 : r.documento.totals.total,ID.nick,r.observacion,r.documento==null ? 0 : r.documento.branchId,serializar(r.documento));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return id;
	}
	public facturacion.ent.AuthResponse getAuthResponse(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Estado, Mensaje, Usuario FROM SolicitudVenta WHERE Id=? AND Estado<>?",id,facturacion.ent.AuthorizationRequest.NO_RESPONSE);
		if(inf.size()==0) return null;
		facturacion.ent.AuthResponse r=new facturacion.ent.AuthResponse();
		r.idSolicitud=id;
		r.status=inf.getInt(0,0)==facturacion.ent.AuthorizationRequest.AUTHORIZED ? facturacion.ent.AuthRequest.STATUS_ACCEPTED : facturacion.ent.AuthRequest.STATUS_REJECTED;
		r.respuesta=r.status==facturacion.ent.AuthRequest.STATUS_ACCEPTED ? facturacion.ent.AuthRequest.AUTHORIZE : facturacion.ent.AuthRequest.REJECT;
		r.mensaje=r.observation=""+inf.get(0,1);
		r.userName=r.authKey=""+inf.get(0,2);
		return r;
	}
	public void cancelAuthRequest(Usuario ID, int id) throws CException { Usuario_.escribir(ID,0,"DELETE FROM SolicitudVenta WHERE Id=? AND Tipo=0",id); }
	public facturacion.ent.AuthRequest getAuthRequest(Usuario ID, long numero) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Solicitante, Observacion, Datos FROM SolicitudVenta WHERE Numero=? AND Tipo=0",numero);
		if(inf.size()==0) return null;
		facturacion.ent.AuthRequest r=DataAccess_.llenar(new facturacion.ent.AuthRequest(),inf,0,"id, idUsuario, observacion");
		r.documento=(Invoice)deserializar((byte[])inf.get(0,3));
		return r;
	}
	public facturacion.ent.AuthorizationRequest getAuthorizationRequest(Usuario ID, int numero) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Solicitante, Observacion, Monto, MontoAutorizado, Usuario, Datos FROM SolicitudVenta WHERE Numero=?",numero);
		if(inf.size()==0) return null;
		facturacion.ent.AuthorizationRequest r=DataAccess_.llenar(new facturacion.ent.AuthorizationRequest(),inf,0,"id, userId, observation, requestedAmount/amount, authorizedAmount, authorizedBy");
		if(inf.get(0,6)!=null) r.document=(Invoice)deserializar((byte[])inf.get(0,6));
		return r;
	}

	// Si el vendedor es el empleado del usuario de la sesión.
	public boolean isOwnSeller(Usuario ID, Object idVendedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdEmpleado FROM Usuario WHERE Nick=?",ID.nick);
		return inf.size()>0 && inf.getInt(0,0)==((Number)idVendedor).intValue();
	}

	// Una orden de trabajo nueva (WorkOrder de WorkOrderDialog2/3); devuelve su número.
	public int insertWorkOrder(Usuario ID, Object o) throws CException { return guardarHoras(ID,o,DataAccess_.guardarComo(ID,o,OT)).number; }

	// Órdenes de trabajo de la selección (SelectWorkOrderDialog), con pendientes sólo las sin documento relacionado: emisión, número, patente,
	// cliente, total, neto, IVA, vendedor, sucursal y facturas; columnas extra idCliente e idEncargado (el vendedor), Long.
	public Informe listWorkOrders(Usuario ID, int orden, int idCliente, int idVendedor, Object periodo, int numero, Object patente, boolean pendientes) throws CException {
		ReportService_.Filtro f=ReportService_.tipo(OT).id("d.IdCliente",idCliente).id("d.IdVendedor",idVendedor).periodo("d.Fecha",(Periodo)periodo)
			.si(numero>0,"d.Numero=?",numero).si(patente!=null && (""+patente).length()>0,"vc.Patente LIKE ?",patente+"%").si(pendientes,ReportService_.SIN_RELACION);
		String facturas="";
		for(String[] c: ReportService_.COLS_DOC) if(c[0].equals("Facturas")) facturas=c[1];
		Informe inf=ReportService_.informe(ID,"Órdenes de Trabajo","SELECT d.Fecha AS \"Emisión\", d.Numero AS \"N°\", vc.Patente AS \"Patente\", e.Nombre AS \"Cliente\","
			+" d.Total AS \"Total\", d.Neto AS \"Neto\", d.IVA AS \"IVA\", v.Nombre AS \"Vendedor\", s.Nombre AS \"Sucursal\", "+facturas+" AS \"Facturas\","
			+" CAST(d.IdCliente AS BIGINT), CAST(d.IdVendedor AS BIGINT) FROM Documento d LEFT JOIN Cliente e ON e.Id=d.IdCliente LEFT JOIN Vehiculo vc ON vc.Id=d.IdVehiculo"
			+" LEFT JOIN Empleado v ON v.Id=d.IdVendedor LEFT JOIN Sucursal s ON s.Id=d.IdSucursal",f,ReportService_.orden(orden,"d.Numero DESC","d.Fecha, d.Numero"),
			new String[]{"Emisión"});
		inf.pasarAExtra(10,"idCliente");
		inf.pasarAExtra(10,"idEncargado");
		return inf;
	}

	// ---- vales de stock y órdenes de producción: documentos (Documento, sin cliente) de su tipo, con su bodega, la de destino (traspasos;
	// en las órdenes, la de producción), la de trabajo (órdenes), bodeguero y quien retira; cada línea (DetalleDocumento, con su bodega y costo) mueve el stock (MovimientoStock) con el signo del tipo:
	// el traspaso saca de la bodega de origen y pone en la de destino, el ajuste mueve la cantidad con su signo, la toma de inventario deja
	// el stock de la bodega en lo contado con su vale de ajuste (relacionado), que lleva lo que se movió; la orden de producción no lo mueve (sus ajustes sí).
	// Anulado (Nula 1): su estado 1.
	static final int DEVOLUCION=1028, PRODUCCION=1029;
	static final java.util.Map<Integer,Integer> SIGNO_VALE=java.util.Map.of(DocumentTypes.ENTRY_VOUCHER,1,DEVOLUCION,1,DocumentTypes.EXIT_VOUCHER,-1,
			DocumentTypes.STOCK_VOUCHER,-1,DocumentTypes.ADJUSTMENT_VOUCHER,1,DocumentTypes.TRANSFER_VOUCHER,-1,DocumentTypes.INVENTORY_COUNT,1,PRODUCCION,0);

	// El valor del primero de los campos públicos nombrados (separados por /) que o tenga con valor (no nulo, vacío ni cero); si ninguno
	// lo tiene, el del primero que exista; null si o no tiene ninguno.
	static Object valor(Object o, String nombres) throws CException {
		Object v=null;
		for(String n: nombres.split("/")) try {
			Object x=o.getClass().getField(n).get(o);
			if(x!=null && !"".equals(x) && !(x instanceof Number && new BigDecimal(""+x).signum()==0)) return x;
			if(v==null) v=x;
		} catch(NoSuchFieldException e) {} catch(IllegalAccessException e) { throw CException.get(e); }
		return v;
	}
	static int entero(Object o, String nombres) throws CException { Object v=valor(o,nombres); return v instanceof Number ? ((Number)v).intValue() : 0; }

	// Pone x en cada campo nombrado que o tenga, del tipo del campo (int, long, String, Fecha de aaaammdd, BigDecimal).
	static void poner(Object o, String nombres, Object x) throws CException {
		for(String n: nombres.split("/")) try {
			java.lang.reflect.Field f=o.getClass().getField(n);
			if(f.getType()==int.class) f.setInt(o,((Number)x).intValue());
			else if(f.getType()==long.class) f.setLong(o,((Number)x).longValue());
			else if(f.getType()==String.class) f.set(o,x==null ? "" : ""+x);
			else if(f.getType()==Fecha.class) f.set(o,x instanceof Fecha ? x : new Fecha(((Number)x).intValue()));
			else if(f.getType()==BigDecimal.class) f.set(o,new BigDecimal(""+x));
		} catch(NoSuchFieldException e) {} catch(IllegalAccessException e) { throw CException.get(e); }
	}

	// Guarda el vale del tipo: sin número toma el siguiente; uno existente (no anulado) cambia sus datos, líneas y stock. Devuelve el número.
	static long guardarVale(Usuario ID, Object vale, int tipo) throws CException {
		long numero=((Number)valor(vale,"number/numero")).longValue();
		Fecha fecha=(Fecha)valor(vale,"date/fecha/issueDate");
		int fechaInt=(fecha==null ? new Fecha() : fecha).toInt(), idBodega=entero(vale,"originId/originWarehouseId/warehouseId/bodegaId/materialsWarehouseId/rawWarehouseId");
		Object[] datos={fechaInt,idBodega,entero(vale,"destinationId/destinationWarehouseId/productionWarehouseId"),entero(vale,"workWarehouseId"),entero(vale,"idBodeguero/keeperId/warehouseKeeperId/storekeeperId/bodegueroId/employeeId"),
				entero(vale,"idQuienRetira/withdrawerId/retirerId/pickerId/carrierId/delivererId/idReceptor/receptorId/operatorId"),entero(vale,"costCenterId/workId/projectId"),java.util.Objects.toString(valor(vale,"observaciones/observations/notes"),""),
				java.util.Objects.toString(valor(vale,"title/titulo"),""),0,0};
		Vector detalles=(Vector)valor(vale,"details/lines");
		// los vales de entrada y de salida llevan la bodega sólo en sus líneas
		if(idBodega==0 && detalles.size()>0) datos[1]=idBodega=entero(detalles.get(0),"warehouseId/bodegaId/originId");
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(numero==0) numero=DataAccess_.siguienteNumero(ID,tipo);
			int id=DataAccess_.getIdDocumento(ID,numero,tipo,0);
			// guardar de nuevo uno existente es una revisión más
			datos[datos.length-2]=id==0 ? 0 : 1;
			if(id==0) id=DataAccess_.insertar(ID,"INSERT INTO Documento(Tipo, Numero, Fecha) VALUES(?, ?, ?)",tipo,numero,fechaInt);
			else if(Usuario_.get(ID,"SELECT Nula FROM Documento WHERE Id=?",id).getInt(0,0)==1) throw new CException(DocumentTypes.nameOf(tipo)+" N° "+numero+" está anulado.");
			datos[datos.length-1]=id;
			Usuario_.ejecutar(ID,"UPDATE Documento SET Fecha=?, IdBodega=?, IdBodegaDestino=?, IdBodegaTrabajo=?, IdBodeguero=?, IdRetira=?, IdCentroCosto=?, Glosa=?, Titulo=?, Revision=Revision+? WHERE Id=?",datos);
			Usuario_.ejecutar(ID,"DELETE FROM DetalleDocumento WHERE IdDocumento=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM MovimientoStock WHERE IdDocumento=?",id);
			int idMov=tipo==DocumentTypes.INVENTORY_COUNT ? valeDeAjuste(ID,id,fechaInt,idBodega) : id;
			String linea="INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Costo, Total, IdBodega) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
			for(int i=0; i<detalles.size(); i++) {
				Object d=detalles.get(i);
				int idProducto=entero(d,"productId/productoId/itemId"), bodega=entero(d,"warehouseId/bodegaId/originId");
				if(bodega==0) bodega=idBodega;
				BigDecimal cantidad=(BigDecimal)valor(d,"quantity/cantidad"), costo=(BigDecimal)valor(d,"unitCost/cost/unitPrice");
				// una línea sin costo (los vales de entrada no lo piden) va al costo actual del producto (el de referencia mientras no tiene promedio, como las ventas)
				if(costo==null || costo.signum()==0) costo=Usuario_.get(ID,"SELECT COALESCE((SELECT COALESCE(NULLIF(CostoPromedio, 0), CostoReferencia) FROM Producto WHERE Id=?), 0)",idProducto).getBigDecimal(0,0);
				Usuario_.ejecutar(ID,linea,id,i+1,idProducto,cantidad,costo,costo,cantidad.multiply(costo).setScale(0,java.math.RoundingMode.HALF_UP),bodega);
				BigDecimal mueve=cantidad.multiply(BigDecimal.valueOf(SIGNO_VALE.get(tipo)));
				// la toma de inventario mueve lo contado menos el stock que había en la bodega
				if(tipo==DocumentTypes.INVENTORY_COUNT) mueve=cantidad.subtract(Usuario_.get(ID,"SELECT COALESCE(SUM(Cantidad), 0) FROM MovimientoStock WHERE IdProducto=? AND IdBodega=?",
						idProducto,bodega).getBigDecimal(0,0));
				String mov="INSERT INTO MovimientoStock(IdDocumento, Fecha, IdProducto, IdBodega, Cantidad, Costo) VALUES(?, ?, ?, ?, ?, ?)";
				if(mueve.signum()!=0) Usuario_.ejecutar(ID,mov,idMov,fechaInt,idProducto,bodega,mueve,costo);
				if(mueve.signum()!=0 && idMov!=id) Usuario_.ejecutar(ID,linea,idMov,i+1,idProducto,mueve,costo,costo,mueve.multiply(costo).setScale(0,java.math.RoundingMode.HALF_UP),bodega);
				if(mueve.signum()>0) recalcularCosto(ID,idProducto); // una entrada cambia el costo actual
				if(tipo==DocumentTypes.TRANSFER_VOUCHER) Usuario_.ejecutar(ID,mov,id,fechaInt,idProducto,datos[2],cantidad,costo);
			}
			// su total (los listados de vales lo muestran) es el de sus líneas
			Usuario_.ejecutar(ID,"UPDATE Documento d SET (Total, Saldo)=(SELECT COALESCE(SUM(l.Total), 0), COALESCE(SUM(l.Total), 0) FROM DetalleDocumento l "+
					"WHERE l.IdDocumento=d.Id) WHERE d.Id IN (?, ?)",id,idMov);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return numero;
	}

	// El vale de ajuste de la toma de inventario (id): el relacionado, o uno nuevo con el siguiente número; sin líneas ni movimientos.
	static int valeDeAjuste(Usuario ID, int idToma, int fecha, int idBodega) throws Exception {
		Informe inf=Usuario_.get(ID,"SELECT IdRelacionado FROM DocumentoRelacionado WHERE IdDocumento=?",idToma);
		int id=inf.size()>0 ? inf.getInt(0,0) : DataAccess_.insertar(ID,"INSERT INTO Documento(Tipo, Numero, Fecha) VALUES(?, ?, ?)",DocumentTypes.ADJUSTMENT_VOUCHER,
				DataAccess_.siguienteNumero(ID,DocumentTypes.ADJUSTMENT_VOUCHER),fecha);
		if(inf.size()==0) Usuario_.ejecutar(ID,"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(?, ?)",idToma,id);
		Usuario_.ejecutar(ID,"UPDATE Documento SET Fecha=?, IdBodega=? WHERE Id=?",fecha,idBodega,id);
		Usuario_.ejecutar(ID,"DELETE FROM DetalleDocumento WHERE IdDocumento=?",id);
		Usuario_.ejecutar(ID,"DELETE FROM MovimientoStock WHERE IdDocumento=?",id);
		return id;
	}

	// El vale del tipo con sus líneas (de la clase dada), o null si no existe; en la toma de inventario, el stock contado (InventoryCountDialog lo muestra).
	static <T> T buscarVale(Usuario ID, T vale, int tipo, long numero, Class detalle) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Id, d.Fecha, d.IdBodega, d.IdBodegaDestino, d.IdBodegaTrabajo, d.IdBodeguero, d.IdRetira, d.IdCentroCosto, d.Glosa, d.Nula, "+
				"d.Revision, d.Titulo FROM Documento d WHERE d.Numero=? AND d.Tipo=? AND d.IdProveedor=0",numero,tipo);
		if(inf.size()==0) return null;
		int id=inf.getInt(0,0), destino=inf.getInt(0,3);
		String[] campos={"id","date/fecha/issueDate/emissionDate","originId/originWarehouseId/originWarehouse/warehouseId/bodegaId/materialsWarehouseId/rawWarehouseId",
				"destinationId/destinationWarehouseId/destinationWarehouse/destId/productionWarehouseId","workWarehouseId","idBodeguero/keeperId/warehouseKeeperId/storekeeperId/bodegueroId/employeeId",
				"idQuienRetira/withdrawerId/retirerId/pickerId/delivererId/idReceptor/operatorId","costCenterId/workId/projectId",
				"observaciones/observations/notes","estado/status/state/annulled","revision/lastRevision/revisionNumber/numRevision/ultimaRevision","title/titulo"};
		for(int i=0; i<campos.length; i++) poner(vale,campos[i],inf.get(0,i));
		poner(vale,"number/numero",numero);
		inf=Usuario_.leer(ID,0,"SELECT d.IdProducto, COALESCE(p.Codigo, ''), COALESCE(p.Descripcion, ''), d.Cantidad, d.Costo, d.Total, d.IdBodega, d.Linea "+
				"FROM DetalleDocumento d LEFT JOIN Producto p ON p.Id=d.IdProducto WHERE d.IdDocumento=? ORDER BY d.Linea",id);
		campos=new String[]{"productId/productoId/itemId","code/productCode","description/productName/name/itemName","quantity/cantidad/newStock/stock","unitCost/cost/unitPrice/costoUnitario",
				"total/lineTotal/totalCost/costoTotal","warehouseId/bodegaId","line/lineNumber"};
		Vector detalles=(Vector)valor(vale,"details/lines");
		BigDecimal total=BigDecimal.ZERO;
		java.util.Map<String,Integer> vistos=new HashMap<String,Integer>();
		try {
			for(int i=0; i<inf.size(); i++) {
				Object d=detalle.getDeclaredConstructor().newInstance();
				for(int j=0; j<campos.length; j++) poner(d,campos[j],inf.get(i,j));
				// lo que la línea movió en su bodega (y el traspaso en la de destino), con el stock antes y después, de la bodega y total (StockMovementDialog2)
				Informe m=movimientoDeLinea(ID,id,inf.getInt(i,0),inf.getInt(i,6),vistos);
				if(m.size()>0) {
					poner(d,"movementType",m.getBigDecimal(0,0));
					poner(d,"movement",cantidad(m.getBigDecimal(0,0),BigDecimal.ZERO));
					poner(d,"stockBefore",cantidad(m.getBigDecimal(0,1),BigDecimal.ZERO));
					poner(d,"stockAfter",cantidad(m.getBigDecimal(0,1),m.getBigDecimal(0,0)));
					poner(d,"totalStockBefore/totalBefore",cantidad(m.getBigDecimal(0,2),BigDecimal.ZERO));
					poner(d,"totalStockAfter/totalAfter",cantidad(m.getBigDecimal(0,2),m.getBigDecimal(0,0)));
				}
				if(tipo==DocumentTypes.TRANSFER_VOUCHER && (m=movimientoDeLinea(ID,id,inf.getInt(i,0),destino,vistos)).size()>0) {
					poner(d,"destinationWarehouseId",destino);
					poner(d,"destinationStockBefore",cantidad(m.getBigDecimal(0,1),BigDecimal.ZERO));
					poner(d,"destinationStockAfter",cantidad(m.getBigDecimal(0,1),m.getBigDecimal(0,0)));
				}
				detalles.add(d);
				total=total.add(inf.getBigDecimal(i,5));
			}
		} catch(ReflectiveOperationException e) { throw CException.get(e); }
		poner(vale,"total",total);
		return vale;
	}

	// El movimiento del producto en la bodega por el documento (el siguiente de los ya vistos, si la misma combinación se repite): su cantidad y el stock
	// de la bodega y el total antes de él (en el orden del costo, ORDEN_MOVIMIENTO, sin los documentos nulos); vacío si no lo hay.
	static Informe movimientoDeLinea(Usuario ID, int idDocumento, int idProducto, int idBodega, java.util.Map<String,Integer> vistos) throws CException {
		String antes="SELECT COALESCE(SUM(x.Cantidad), 0) FROM MovimientoStock x LEFT JOIN Documento xd ON xd.Id=x.IdDocumento WHERE x.IdProducto=m.IdProducto "+
				"AND COALESCE(xd.Nula, 0)=0 AND ("+ORDEN_MOVIMIENTO.replace("d.","xd.").replace("m.","x.")+")<("+ORDEN_MOVIMIENTO+")";
		return Usuario_.leer(ID,0,"SELECT m.Cantidad, ("+antes+" AND x.IdBodega=m.IdBodega), ("+antes+") FROM MovimientoStock m JOIN Documento d ON d.Id=m.IdDocumento WHERE m.IdDocumento=? AND m.IdProducto=? "+
				"AND m.IdBodega=? ORDER BY m.Id LIMIT 1 OFFSET ?",idDocumento,idProducto,idBodega,vistos.merge(idProducto+"/"+idBodega,1,Integer::sum)-1);
	}
	// Una cantidad (a+b) como la muestran las ventanas: con puntos de miles y sin ceros decimales sobrantes.
	static String cantidad(BigDecimal a, BigDecimal b) { return reutil.Util.getCifraConPuntos(reutil.Util.quitarCeros(a.add(b))); }

	// Anula (permiso 130, o 131 si es del día), elimina (el anulado sólo con anulado) o cambia el número de un vale u orden del tipo.
	static void anularVale(Usuario ID, long numero, int tipo) throws CException { DataAccess_.anular(ID,numero,tipo,0,131,130); }
	static void eliminarVale(Usuario ID, long numero, int tipo, int nula) throws CException { DataAccess_.eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0 AND Nula=?",numero,tipo,nula); }

	// Devuelve su revisión (0 al guardarlo por primera vez).
	public int guardarValeEntrada(Usuario ID, facturacion.ent.ValeEntrada v) throws CException {
		v.numero=(int)guardarVale(ID,v,DocumentTypes.ENTRY_VOUCHER);
		return Usuario_.leer(ID,0,"SELECT Revision FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0",v.numero,DocumentTypes.ENTRY_VOUCHER).getInt(0,0);
	}
	public int saveStockEntry(Usuario ID, facturacion.ent.ValeEntrada v) throws CException { return (int)guardarVale(ID,v,DocumentTypes.ENTRY_VOUCHER); }
	public facturacion.ent.ValeEntrada obtenerValeEntrada(Usuario ID, long numero) throws CException {
		return buscarVale(ID,new facturacion.ent.ValeEntrada(),DocumentTypes.ENTRY_VOUCHER,numero,facturacion.ent.VoucherDetail.class);
	}
	public void anularValeEntrada(Usuario ID, int numero) throws CException { anularVale(ID,numero,DocumentTypes.ENTRY_VOUCHER); }
	public void cambiarNumeroValeEntrada(Usuario ID, int numero, long nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,DocumentTypes.ENTRY_VOUCHER,0,nuevo,false); }

	public int saveExitVoucher(Usuario ID, facturacion.ent.ValeSalida v) throws CException { return (int)guardarVale(ID,v,DocumentTypes.EXIT_VOUCHER); }
	public facturacion.ent.ValeSalida getVale(Usuario ID, long numero) throws CException {
		return buscarVale(ID,new facturacion.ent.ValeSalida(),DocumentTypes.EXIT_VOUCHER,numero,facturacion.ent.VoucherDetail.class);
	}
	public void annulVale(Usuario ID, int numero) throws CException { anularVale(ID,numero,DocumentTypes.EXIT_VOUCHER); }
	public void changeValeNumber(Usuario ID, int numero, int nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,DocumentTypes.EXIT_VOUCHER,0,nuevo,false); }

	public void saveTransferVoucher(Usuario ID, facturacion.ent.TransferVoucher v) throws CException { v.number=(int)guardarVale(ID,v,DocumentTypes.TRANSFER_VOUCHER); }
	public facturacion.ent.TransferVoucher getTransferVoucher(Usuario ID, long numero) throws CException {
		return buscarVale(ID,new facturacion.ent.TransferVoucher(),DocumentTypes.TRANSFER_VOUCHER,numero,facturacion.ent.VoucherDetail.class);
	}
	public void annulTransferVoucher(Usuario ID, int numero) throws CException { anularVale(ID,numero,DocumentTypes.TRANSFER_VOUCHER); }
	public void changeVoucherNumber(Usuario ID, int numero, long nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,DocumentTypes.TRANSFER_VOUCHER,0,nuevo,false); }

	public int saveAdjustment(Usuario ID, facturacion.ent.AdjustmentVoucher v) throws CException { return (int)(v.number=guardarVale(ID,v,DocumentTypes.ADJUSTMENT_VOUCHER)); }
	public facturacion.ent.AdjustmentVoucher findAdjustment(Usuario ID, long numero) throws CException {
		return buscarVale(ID,new facturacion.ent.AdjustmentVoucher(),DocumentTypes.ADJUSTMENT_VOUCHER,numero,facturacion.ent.VoucherDetail.class);
	}
	public void annulAdjustment(Usuario ID, long numero) throws CException { anularVale(ID,numero,DocumentTypes.ADJUSTMENT_VOUCHER); }
	public void updateAdjustmentNumber(Usuario ID, long numero, long nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,DocumentTypes.ADJUSTMENT_VOUCHER,0,nuevo,false); }

	public int saveTomaInventario(Usuario ID, facturacion.ent.InventoryCount t) throws CException { return t.number=(int)guardarVale(ID,t,DocumentTypes.INVENTORY_COUNT); }
	public facturacion.ent.InventoryCount getInventoryCount(Usuario ID, long numero) throws CException {
		return buscarVale(ID,new facturacion.ent.InventoryCount(),DocumentTypes.INVENTORY_COUNT,numero,facturacion.ent.DetalleToma.class);
	}
	public void annulInventoryCount(Usuario ID, int numero) throws CException {
		CreditNote ajuste=getVoucher(ID,numero);
		anularVale(ID,numero,DocumentTypes.INVENTORY_COUNT);
		if(ajuste!=null) anularVale(ID,ajuste.number,DocumentTypes.ADJUSTMENT_VOUCHER);
	}
	public void changeInventoryCountNumber(Usuario ID, int numero, long nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,DocumentTypes.INVENTORY_COUNT,0,nuevo,false); }
	public void deleteInventoryCount(Usuario ID, int numero) throws CException {
		CreditNote ajuste=getVoucher(ID,numero);
		eliminarVale(ID,numero,DocumentTypes.INVENTORY_COUNT,0);
		if(ajuste!=null) eliminarVale(ID,ajuste.number,DocumentTypes.ADJUSTMENT_VOUCHER,0);
	}

	public facturacion.ent.ConsumptionVoucher findVoucher(Usuario ID, int numero) throws CException {
		return buscarVale(ID,new facturacion.ent.ConsumptionVoucher(),DocumentTypes.STOCK_VOUCHER,numero,facturacion.ent.VoucherDetail.class);
	}
	public void annulVoucher(Usuario ID, int numero) throws CException { anularVale(ID,numero,DocumentTypes.STOCK_VOUCHER); }
	public void deleteVoucher(Usuario ID, int numero) throws CException { eliminarVale(ID,numero,DocumentTypes.STOCK_VOUCHER,0); }
	public void deleteAnnulledVoucher(Usuario ID, int numero) throws CException { eliminarVale(ID,numero,DocumentTypes.STOCK_VOUCHER,1); }
	public void updateVoucherNumber(Usuario ID, int numero, int nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,DocumentTypes.STOCK_VOUCHER,0,nuevo,false); }
	public void markNull(Usuario ID, int numero, Fecha fecha) throws CException { DataAccess_.registrarNulo(ID,numero,DocumentTypes.STOCK_VOUCHER,fecha); }

	public facturacion.ent.ReturnVoucher getReturnVoucher(Usuario ID, int numero) throws CException {
		return buscarVale(ID,new facturacion.ent.ReturnVoucher(),DEVOLUCION,numero,facturacion.ent.VoucherDetail.class);
	}
	public void annulReturnVoucher(Usuario ID, int numero) throws CException { anularVale(ID,numero,DEVOLUCION); }
	public void deleteReturnVoucher(Usuario ID, int numero) throws CException { eliminarVale(ID,numero,DEVOLUCION,0); }
	public void deleteAnnulledReturnVoucher(Usuario ID, int numero) throws CException { eliminarVale(ID,numero,DEVOLUCION,1); }
	public void changeReturnVoucherNumber(Usuario ID, int numero, int nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,DEVOLUCION,0,nuevo,false); }
	public void markVoucherNull(Usuario ID, int numero, Fecha fecha) throws CException { DataAccess_.registrarNulo(ID,numero,DEVOLUCION,fecha); }

	// Órdenes de producción: sus líneas son DocumentLine (producto y cantidad); el estado (Modalidad) lo fija la ventana.
	public int saveProductionOrder(Usuario ID, facturacion.ent.ProductionOrder o) throws CException { return o.number=(int)guardarVale(ID,o,PRODUCCION); }
	public facturacion.ent.ProductionOrder getProductionOrder(Usuario ID, long numero) throws CException {
		facturacion.ent.ProductionOrder o=buscarVale(ID,new facturacion.ent.ProductionOrder(),PRODUCCION,numero,facturacion.ent.DocumentLine.class);
		if(o!=null) o.status=Usuario_.leer(ID,0,"SELECT Modalidad FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0",numero,PRODUCCION).getInt(0,0);
		return o;
	}
	public void setProductionOrderStatus(Usuario ID, int numero, int estado) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET Modalidad=? WHERE Numero=? AND Tipo=? AND Nula=0",estado,numero,PRODUCCION);
	}
	public void annulProductionOrder(Usuario ID, int numero) throws CException { anularVale(ID,numero,PRODUCCION); }
	public void deleteProductionOrder(Usuario ID, int numero) throws CException { eliminarVale(ID,numero,PRODUCCION,0); }
	public void deleteAnnulledProductionOrder(Usuario ID, int numero) throws CException { eliminarVale(ID,numero,PRODUCCION,1); }
	public void changeProductionOrderNumber(Usuario ID, int numero, long nuevo) throws CException { DataAccess_.cambiarNumero(ID,numero,PRODUCCION,0,nuevo,false); }
	public void registerVoidProductionOrder(Usuario ID, long numero, Fecha fecha) throws CException { DataAccess_.registrarNulo(ID,numero,PRODUCCION,fecha); }

	// El documento relacionado (DocumentoRelacionado, en cualquier sentido) con el vale de ese número de uno de los tipos; null si no tiene.
	static CreditNote docDelVale(Usuario ID, long numero, int... tipos) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CASE WHEN r.IdDocumento=v.Id THEN r.IdRelacionado ELSE r.IdDocumento END FROM DocumentoRelacionado r JOIN Documento v "+
				"ON v.Id IN (r.IdDocumento, r.IdRelacionado) WHERE v.Numero=? AND v.Tipo IN (?, ?) ORDER BY v.Tipo",numero,tipos[0],tipos[tipos.length-1]);
		return inf.size()==0 ? null : DataAccess_.buscarNota(ID,"Id=?",inf.getInt(0,0));
	}
	public CreditNote obtenerDocRelacionado(Usuario ID, int numero) throws CException { return docDelVale(ID,numero,DocumentTypes.ENTRY_VOUCHER); }
	public CreditNote findRelatedDocument(Usuario ID, long numero) throws CException { return docDelVale(ID,numero,DocumentTypes.ADJUSTMENT_VOUCHER); }
	public CreditNote getAssociatedDocument(Usuario ID, int numero) throws CException { return docDelVale(ID,numero,DocumentTypes.TRANSFER_VOUCHER); }
	public CreditNote getVoucher(Usuario ID, int numero) throws CException { return docDelVale(ID,numero,DocumentTypes.INVENTORY_COUNT); }
	// De un vale de salida o de traspaso.
	public facturacion.ent.RelatedDocument getRelatedDocument(Usuario ID, int numero) throws CException {
		CreditNote n=docDelVale(ID,numero,DocumentTypes.EXIT_VOUCHER,DocumentTypes.TRANSFER_VOUCHER);
		if(n==null) return null;
		facturacion.ent.RelatedDocument d=new facturacion.ent.RelatedDocument();
		d.number=(int)n.number;
		d.type=n.docType;
		d.date=n.date;
		d.clientId=n.clientId;
		d.providerId=n.providerId;
		return d;
	}

	// Importa productos (ProductRow): el de ese id o código se actualiza (descripción, código de barras, ubicación y kilos sólo con resto), si no
	// se agrega, en la categoría o subcategoría dada; con costos, su costo actual (neto: sin IVA si viene con él); con precios, su precio en la
	// lista; su stock en la bodega si viene; con inactivarOtros, los productos no importados quedan inactivos.
	public void importProducts(Usuario ID, Vector filas, int idClasificacion, int idCategoria, int idSubcategoria, int idLista, int idBodega, boolean costosConIva,
			boolean preciosConIva, boolean costos, boolean costosProveedor, boolean precios, boolean impuesto, boolean resto, boolean inactivarOtros) throws CException {
		Vector ids=new Vector();
		BigDecimal conIva=BigDecimal.ONE.add(DataAccess_.IVA);
		for(Object o: filas) {
			facturacion.ent.ProductRow f=(facturacion.ent.ProductRow)o;
			Product2 p=f.id>0 ? getProduct(ID,f.id) : null;
			if(p==null && f.code.length()>0) p=getProducto(ID,"p.Codigo=?",f.code);
			boolean nuevo=p==null;
			if(nuevo) p=new Product2();
			if(nuevo || resto) {
				p.description=f.description;
				p.barcode=f.barcode;
				p.warehouseLocation=f.location;
				p.kilos=f.kilos==null ? BigDecimal.ZERO : f.kilos;
			}
			if(f.code.length()>0) p.code=f.code;
			if(costos && f.cost!=null) p.averageCost=costosConIva ? f.cost.divide(conIva,4,java.math.RoundingMode.HALF_UP) : f.cost;
			if(nuevo) p.id=insertProduct(ID,p,Math.max(idCategoria,0),Math.max(idSubcategoria,0));
			else updateProduct(ID,p);
			ids.add(p.id);
			if(precios && f.price!=null && idLista>0) {
				BigDecimal neto=preciosConIva ? f.price.divide(conIva,4,java.math.RoundingMode.HALF_UP) : f.price;
				DataAccess_.fijarPrecios(ID,new Vector(java.util.List.of(p.id)),idLista,facturacion.ent.PriceList.MODE_PRICE,neto,preciosConIva ? f.price : neto.multiply(conIva),
						BigDecimal.ONE,BigDecimal.ZERO,facturacion.ent.PriceList.MODE_PRICE);
			}
			if(f.stock!=null && idBodega>0) updateStock(ID,p.id,idBodega,f.stock);
		}
		if(inactivarOtros && !ids.isEmpty()) Usuario_.escribir(ID,PERMISO_PRODUCTOS,"UPDATE Producto SET Inactivo=1 WHERE Id NOT IN (?"+", ?".repeat(ids.size()-1)+")",ids.toArray());
	}

	// La primera imagen de cada producto (sus ids), o null si no tiene (las claves del caché del cliente no se usan: se envía siempre).
	public Vector loadImages(Usuario ID, Vector ids, Vector clavesRemotas) throws CException {
		Vector resp=new Vector();
		for(Object id: ids) {
			Vector<Archivo> v=DataAccess_.leerImagenes(ID,"Dueno='Producto' AND IdDueno=?",id);
			resp.add(v.isEmpty() ? null : v.get(0));
		}
		return resp;
	}

	// Las imágenes del producto para la galería (ProductImageList): el id de cada una (loadImage la lee).
	public Vector loadItems(Usuario ID, int idProducto) throws CException {
		return DataAccess_.fichas(ID,facturacion.ent.EmployeePhoto.class,"id/imageId/fileId","SELECT Id FROM Imagen WHERE Dueno='Producto' AND IdDueno=? ORDER BY Id",idProducto);
	}

	// El movimiento de stock (movimientoStock) del vale de ajuste de ese número.
	public Informe getAdjustmentMovements(Usuario ID, int numero) throws CException {
		return movimientoStock(ID,Usuario_.leer(ID,0,"SELECT COALESCE(MAX(Id), 0) FROM Documento WHERE Numero=? AND Tipo=?",numero,DocumentTypes.ADJUSTMENT_VOUCHER).getInt(0,0));
	}

	// El costo actual (promedio) de cada producto, en el orden de sus ids; 0 si no existe.
	public Vector getCurrentCosts(Usuario ID, Vector ids) throws CException {
		Vector resp=new Vector();
		for(Object id: ids) {
			Informe inf=Usuario_.leer(ID,0,"SELECT CostoPromedio FROM Producto WHERE Id=?",id);
			resp.add(inf.size()==0 ? BigDecimal.ZERO : inf.getBigDecimal(0,0));
		}
		return resp;
	}

	// ---- asignación de stock a bodegas al mover un documento (StockAllocator): cantidades por producto (QuantityEntry)

	// Lo que los documentos (sus ids, o los de su origen) ya movieron de cada producto.
	static Vector movido(Usuario ID, Vector documentos, boolean porOrigen) throws CException {
		Vector ids=new Vector();
		for(Object d: documentos) ids.add(porOrigen ? ((CreditNote)d).originId : ((CreditNote)d).id);
		if(ids.isEmpty()) return new Vector();
		return DataAccess_.fichas(ID,facturacion.ent.QuantityEntry.class,"productId, quantity","SELECT IdProducto, SUM(ABS(Cantidad)) FROM MovimientoStock WHERE IdDocumento IN (?"+
				", ?".repeat(ids.size()-1)+") GROUP BY IdProducto",ids.toArray());
	}
	public Vector getQuantitiesByDocument(Usuario ID, Vector documentos) throws CException { return movido(ID,documentos,false); }
	public Vector getQuantitiesByOrigin(Usuario ID, Vector documentos) throws CException { return movido(ID,documentos,true); }

	// Lo que falta mover de cada cantidad de un producto que lleva stock (ControlStock; un servicio no): menos lo que el documento (su número y tipo) ya
	// movió del producto. Despacho a Cliente da el tipo de la guía y la venta que despacha (ninguna en una guía sin ella, cuyas cantidades quedan todas por mover).
	public Vector getPendingQuantities(Usuario ID, int idDocumento, CreditNote documento, Vector cantidades) throws CException {
		CreditNote venta=documento==null ? null : new DataAccess_().findCreditNote(ID,documento.number,documento.type);
		Vector hecho=venta!=null ? movido(ID,new Vector(java.util.List.of(venta)),false) : new Vector();
		Vector resp=new Vector();
		for(Object o: cantidades) {
			facturacion.ent.QuantityEntry q=(facturacion.ent.QuantityEntry)o;
			if(Usuario_.leer(ID,0,"SELECT Id FROM Producto WHERE Id=? AND ControlStock=1",q.productId).size()==0) continue;
			for(Object h: hecho) if(((facturacion.ent.QuantityEntry)h).productId==q.productId) {
				BigDecimal usa=q.quantity.min(((facturacion.ent.QuantityEntry)h).quantity);
				q.quantity=q.quantity.subtract(usa);
				((facturacion.ent.QuantityEntry)h).quantity=((facturacion.ent.QuantityEntry)h).quantity.subtract(usa);
			}
			if(q.quantity.signum()>0) resp.add(q);
		}
		return resp;
	}

	// Una por producto: la cantidad total, su nombre y su stock en cada bodega, 0 en la que no tiene movimientos (StockOutDialog y StockInDialog dan una
	// fila a cada bodega vigente; el disponible es el stock).
	public Vector groupByProduct(Usuario ID, Vector cantidades) throws CException {
		java.util.LinkedHashMap<Integer,facturacion.ent.ProductStock> grupos=new java.util.LinkedHashMap<Integer,facturacion.ent.ProductStock>();
		for(Object o: cantidades) {
			facturacion.ent.QuantityEntry q=(facturacion.ent.QuantityEntry)o;
			facturacion.ent.ProductStock g=grupos.get(q.productId);
			if(g==null) {
				grupos.put(q.productId,g=new facturacion.ent.ProductStock());
				g.productId=q.productId;
				g.description=g.productName=getProductName(ID,q.productId);
				g.stockLevels=DataAccess_.fichas(ID,facturacion.ent.StockLevel.class,"warehouseId, stock/available","SELECT b.Id, COALESCE(SUM(m.Cantidad), 0) FROM Bodega b "+
						"LEFT JOIN MovimientoStock m ON m.IdBodega=b.Id AND m.IdProducto=? GROUP BY b.Id ORDER BY b.Id",q.productId);
			}
			g.quantity=g.quantity.add(q.quantity);
		}
		return new Vector(grupos.values());
	}

	// Formatos de impresión de boletas y facturas, y cómo se imprimen las órdenes de compra (su configuración guardada).
	public facturacion.ent.DocumentFormat getReceiptFormat(Usuario ID) throws CException { return getConfig(ID,"Boleta",facturacion.ent.DocumentFormat.class); }
	public facturacion.ent.DocumentFormat getExemptReceiptFormat(Usuario ID) throws CException { return getConfig(ID,"BoletaExenta",facturacion.ent.DocumentFormat.class); }
	public facturacion.ent.DocumentFormat getManualReceiptFormat(Usuario ID) throws CException { return getConfig(ID,"BoletaManual",facturacion.ent.DocumentFormat.class); }
	public facturacion.ent.PrintSettings getPrintSettings(Usuario ID) throws CException { return getConfig(ID,"General",facturacion.ent.PrintSettings.class); }
	public facturacion.ent.Template loadTemplate(Usuario ID) throws CException { return getConfig(ID,"Factura",facturacion.ent.Template.class); }
	public facturacion.ent.Template loadAlternateTemplate(Usuario ID) throws CException { return getConfig(ID,"FacturaAlternativa",facturacion.ent.Template.class); }
	public int getPrintFormat(Usuario ID) throws CException { return new DataAccess_().getPurchaseOrderConfig(ID).printMode; }

	// ---- retenciones (Retencion: código del SII, nombre, descripción y porcentaje); su lista: código, nombre y descripción, con el id en la
	// columna extra Id (vigentes 1, no vigentes 0, todas 2)

	static final String C_RETENCION="CodigoSII, Nombre, Descripcion, Porcentaje", F_RETENCION="siiCode, name, description, percentage";

	public facturacion.ent.Retention getRetention(Usuario ID, int id) throws CException {
		return DataAccess_.ficha(ID,new facturacion.ent.Retention(),"SELECT Id, "+C_RETENCION+" FROM Retencion WHERE Id=?",id,"id, "+F_RETENCION);
	}
	public int insertRetention(Usuario ID, facturacion.ent.Retention r) throws CException { return r.id=DataAccess_.grabar(ID,"Retencion",C_RETENCION,r,F_RETENCION); }
	public void updateRetention(Usuario ID, facturacion.ent.Retention r) throws CException { DataAccess_.grabar(ID,"Retencion",C_RETENCION,r,F_RETENCION); }
	public void deleteRetention(Usuario ID, int id) throws CException { DataAccess_.eliminarFicha(ID,"Retencion",id); }
	public Informe listRetentions(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CodigoSII, Nombre, Descripcion, Id FROM Retencion WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Cód.SII","Nombre","Descripción"});
		inf.pasarAExtra(3,"Id");
		return inf;
	}

	// Respuestas a las solicitudes de venta, de sus dos ventanas (la de texto: AuthRequest AUTHORIZE, REJECT o NO_RESPONSE).
	public void respondAuthorization(Usuario ID, facturacion.ent.AuthorizationResponse r) throws CException {
		DataAccess_.responderSolicitud(ID,r.requestId,r.responseType,r.message,r.amount);
	}
	public void respondRequest(Usuario ID, facturacion.ent.AuthResponse r) throws CException {
		int respuesta=facturacion.ent.AuthRequest.AUTHORIZE.equals(r.respuesta) ? facturacion.ent.AuthorizationRequest.AUTHORIZED
				: facturacion.ent.AuthRequest.REJECT.equals(r.respuesta) ? facturacion.ent.AuthorizationRequest.REJECTED : facturacion.ent.AuthorizationRequest.NO_RESPONSE;
		DataAccess_.responderSolicitud(ID,r.idSolicitud,respuesta,r.mensaje,0);
	}

	// Diseños de impresión de facturas (el por defecto, el alternativo y el estándar) y de vales, guardados.
	public facturacion.ent.PrintLayout getDefaultLayout(Usuario ID) throws CException { return getConfig(ID,"Factura",facturacion.ent.PrintLayout.class); }
	public facturacion.ent.PrintLayout getAlternateLayout(Usuario ID) throws CException { return getConfig(ID,"FacturaAlternativa",facturacion.ent.PrintLayout.class); }
	public facturacion.ent.PrintLayout getStandardLayout(Usuario ID) throws CException { return getConfig(ID,"FacturaEstandar",facturacion.ent.PrintLayout.class); }
	// El papel de los comprobantes de egreso (VoucherPrinter2), en puntos: el que guarda su ventana de impresión (load).
	public facturacion.ent.PrintLayout2 getPrintLayout(Usuario ID) throws CException {
		PrintConfig c=load(ID);
		facturacion.ent.PrintLayout2 l=new facturacion.ent.PrintLayout2();
		l.paperWidth=reutil.UtilI.getPixeles(c.paperWidth);
		l.paperHeight=reutil.UtilI.getPixeles(c.paperHeight);
		l.offsetX=reutil.UtilI.getPixeles(c.adjustX);
		l.offsetY=reutil.UtilI.getPixeles(c.adjustY);
		l.orientation=c.orientation;
		return l;
	}
}
