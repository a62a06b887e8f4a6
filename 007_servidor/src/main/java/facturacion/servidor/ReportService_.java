package facturacion.servidor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

import facturacion.ent.Payment;
import reutil.CException;
import reutil.Fecha;
import reutil.Informe;
import reutil.Mes;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;
import reutil.UtilFechas;

/**
 * "ReportService" publicado por Servidor (Servicio: un Proxy de facturacion.app.ReportServiceI que llama aquí al método de igual
 * nombre y parámetros). Cada método verifica al usuario con Aut y usa SCon como Usuario_.
 * Los informes se calculan de las tablas Documento, DetalleDocumento, MovimientoStock, Pago y PagoDocumento (esquema.sql):
 * un id -1 o 0 y un período null son "todos"; el orden es el índice del combo de ordenamiento de la ventana.
 */
public class ReportService_ {

	// Condiciones del WHERE de un informe y sus valores, en el orden de los '?'.
	static class Filtro {
		StringBuilder sql=new StringBuilder();
		Vector<Object> valores=new Vector<Object>();

		Filtro y(String cond, Object... vals) {
			sql.append(sql.length()==0 ? " WHERE " : " AND ").append(cond);
			for(Object v: vals) valores.add(v);
			return this;
		}
		Filtro si(boolean b, String cond, Object... vals) { return b ? y(cond,vals) : this; }
		Filtro id(String col, int id) { return si(id>0,col+"=?",id); }
		// Productos: los que no son servicios (la Ficha de Servicios los guarda con Producto.TipoItem CatalogService_.SERVICIO); ambos o ninguno: todos.
		Filtro tipoItem(boolean productos, boolean servicios) {
			return si(productos && !servicios,"pr.TipoItem<>?",CatalogService_.SERVICIO).si(servicios && !productos,"pr.TipoItem=?",CatalogService_.SERVICIO);
		}
		// Los productos (pr, su categoría c) de la clasificación, y los que no tienen categoría (las ventanas parten de la primera clasificación).
		Filtro clasificacion(int id) { return si(id>0,EN_CLASIFICACION,id); }
		// Clientes o proveedores (e) en el listado de facturadores electrónicos del SII por su RUT: los que reciben en el portal del SII (Email 's'),
		// por mercado (otro e-mail) o cualquiera de ellos; ninguno de los tres: todos.
		Filtro facturador(boolean sii, boolean mercado, boolean cualquiera) {
			String fe="EXISTS(SELECT 1 FROM FacturadorElectronico fe WHERE fe.Rut="+RUT_NUM;
			return si(sii,fe+" AND fe.Email='s')").si(mercado,fe+" AND fe.Email<>'s')").si(cualquiera,fe+")");
		}
		Filtro periodo(String col, Periodo p) { return p==null ? this : y(col+" BETWEEN ? AND ?",p.fechaIni.toInt(),p.fechaFin.toInt()); }
		// col: un mes aaaamm; un extremo nulo (mes sin marcar en la ventana) queda abierto.
		Filtro meses(String col, Mes ini, Mes fin) {
			if(ini!=null) y(col+">=?",ini.ano*100+ini.numero);
			return fin==null ? this : y(col+"<=?",fin.ano*100+fin.numero);
		}
		Filtro en(String col, Vector<?> vals) {
			if(vals==null || vals.size()==0) return this;
			StringBuilder s=new StringBuilder(col+" IN (?");
			for(int i=1; i<vals.size(); i++) s.append(",?");
			return y(s+")",vals.toArray());
		}
	}

	// Sólo la sesión (permiso 0), como las lecturas de Usuario_; fechas aaaammdd pasadas a Fecha y cifras formateadas.
	static Informe informe(Usuario ID, String titulo, String sql, Filtro f, String resto, String[] fechas, String... cifras) throws CException {
		Informe inf=Usuario_.leer(ID,0,sql+f.sql+" "+resto,f.valores.toArray());
		inf.setTitulo(titulo);
		for(String c: fechas) if(inf.getNCol(c)>=0) inf.pasarAFechas(inf.getNCol(c));
		for(String c: cifras) if(inf.getNCol(c)>=0) inf.formatearCifras(inf.getNCol(c));
		return inf;
	}

	static String orden(int i, String... ordenes) {
		return " ORDER BY "+ordenes[i>=0 && i<ordenes.length ? i : 0];
	}

	// La Cantidad y el Stock (con decimales) suman tal cual; las demás columnas, enteras.
	static void totales(Informe inf, String cuenta, String... cols) {
		inf.agregarTotal(cuenta,(long)inf.size());
		for(String c: cols) if(inf.getNCol(c)>=0) inf.agregarTotal(c,c.equals("Cantidad") || c.equals("Stock") ? inf.getTotalColumnaBD(inf.getNCol(c)) : (Object)inf.getTotalColumna(c));
	}

	// Los totales de un listado de documentos (los de documentos) en que las notas de crédito (por su columna IdTipo) restan, como en los libros.
	static Informe restandoNotas(Informe inf) {
		inf.eliminarTotales();
		inf.agregarTotal("Documentos",(long)inf.size());
		for(String c: new String[]{"Exento","Neto","IVA","Total","Saldo"}) if(inf.getNCol(c)>=0) {
			long t=0;
			for(int i=0; i<inf.size(); i++) t+=(lista(NOTAS_CREDITO).contains(inf.getInt(i,inf.getNCol("IdTipo"))) ? -1 : 1)*inf.getLong(i,inf.getNCol(c));
			inf.agregarTotal(c,t);
		}
		return inf;
	}

	// ---- documentos: las columnas que piden los listados, por título

	// los tipos que TIPO no nombra (vales, toma de inventario, solicitud de nota de crédito, ...) llevan su prefijo de DocumentTypes
	static final String PREFIJOS=java.util.Arrays.stream(facturacion.ent.DocumentTypes.CODES).mapToObj(t -> " WHEN "+t+" THEN '"+facturacion.ent.DocumentTypes.shortName(t)+"'")
		.collect(java.util.stream.Collectors.joining());
	static final String TIPO="CASE d.Tipo WHEN 30 THEN 'FAC' WHEN 33 THEN 'FE' WHEN 32 THEN 'FEX' WHEN 34 THEN 'FEXE' WHEN 35 THEN 'BOL'"
		+" WHEN 39 THEN 'BOLE' WHEN 60 THEN 'NC' WHEN 61 THEN 'NCE' WHEN 55 THEN 'ND' WHEN 56 THEN 'NDE' WHEN 45 THEN 'FC' WHEN 46 THEN 'FCE'"
		+" WHEN 50 THEN 'GD' WHEN 52 THEN 'GDE' WHEN 914 THEN 'DIN' WHEN 2068 THEN 'SRF' WHEN 1016 THEN 'BH' WHEN 1017 THEN 'BHE'"+PREFIJOS+" ELSE CAST(d.Tipo AS VARCHAR) END";
	static final String IMP_DOC="(SELECT COALESCE(SUM(i.Monto),0) FROM ImpuestoDocumento i WHERE i.IdDocumento=d.Id AND i.CreditoFiscal=";
	static final String RUT_NUM="CAST(NULLIF(REGEXP_REPLACE(REGEXP_REPLACE(e.Rut, '-.*', ''), '[^0-9]', ''), '') AS INT)";
	// Cliente y RUT: una guía de Despacho a Proveedor, sin cliente, lleva los de su receptor (IdProveedorReceptor).
	static final String[][] COLS_DOC={{"IdTipo","d.Tipo"},{"idDoc","d.Id"},{"Tipo",TIPO},{"Número","d.Numero"},{"Fecha","d.Fecha"},{"Vence","d.FechaVencimiento"},
		{"Cliente","COALESCE(e.Nombre,(SELECT pr.Nombre FROM Proveedor pr WHERE pr.Id=d.IdProveedorReceptor))"},{"Proveedor","e.Nombre"},
		{"RUT","COALESCE(e.Rut,(SELECT pr.Rut FROM Proveedor pr WHERE pr.Id=d.IdProveedorReceptor))"},{"Exento","d.Exento"},{"Neto","d.Neto"},{"IVA","d.IVA"},
		{"idProveedor","d.IdProveedor"},{"idCliente","d.IdCliente"},
		{"Pagos","CASE WHEN EXISTS(SELECT 1 FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago WHERE x.IdDocumento=d.Id AND p.Nulo=0) OR EXISTS(SELECT 1 FROM Pago p WHERE p.IdNotaCredito=d.Id AND p.Nulo=0) THEN 's' ELSE '' END"},
		{"IVA(CD)","d.IVA-d.IVANoRecuperable"},{"IVA(SD)","d.IVANoRecuperable"},{"+ Imp","d.OtrosImp"},{"Total","d.Total"},
		{"N°","CAST(d.Numero AS INT)"},{"Rut",RUT_NUM},{"IdProveedor","d.IdProveedor"},{"IdCliente","d.IdCliente"},
		{"IVA rec","d.IVA-d.IVANoRecuperable"},{"IVA no rec","d.IVANoRecuperable"},{"+Imp(sc)",IMP_DOC+"0)"},{"+Imp(cc)",IMP_DOC+"1)"},
		{"Pagado","d.Total-d.Saldo"},{"Saldo","d.Saldo"},{"Vendedor","v.Nombre"},{"Sucursal","s.Nombre"},{"Cód. CC","cc.Codigo"},
		{"numero","d.Numero"},{"IdCli","d.IdCliente"},{"IdProv","d.IdProveedor"},
		{"Centro de Costo","cc.Nombre"},{"Cond.Pago","cp.Descripcion"},{"Motivo","mc.Nombre"},{"Período","pc.Mes||'-'||pc.Anio"},
		{"T","d.TipoTraslado"},{"Facturas","(SELECT LISTAGG(CAST(f.Numero AS VARCHAR),', ') FROM DocumentoRelacionado r JOIN Documento f ON f.Id IN (r.IdDocumento, r.IdRelacionado)"
			+" AND f.Id<>d.Id AND f.Tipo NOT IN (1001, 1002) AND (f.Tipo<>801 OR d.Tipo NOT IN (50, 52)) AND (f.Tipo NOT IN (50, 52) OR d.Tipo<>1001) WHERE d.Id IN (r.IdDocumento, r.IdRelacionado))"},
			// (sin cotizaciones, la nota de venta que una guía despacha, las guías que despachan una nota de venta ni la orden de compra de que viene una guía recibida)
		{"Chofer","(SELECT ch.Nombre FROM Empleado ch WHERE ch.Id=d.IdChofer)"},{"Vehículo","(SELECT vd.Patente FROM VehiculoDespacho vd WHERE vd.Id=d.IdVehiculo)"},
		{"Patente","(SELECT vc.Patente FROM Vehiculo vc WHERE vc.Id=d.IdVehiculo)"},{"Marca","(SELECT ma.Nombre FROM Vehiculo vc JOIN Marca ma ON ma.Id=vc.IdMarca WHERE vc.Id=d.IdVehiculo)"},
		{"Modelo","(SELECT mo.Nombre FROM Vehiculo vc JOIN Modelo mo ON mo.Id=vc.IdModelo WHERE vc.Id=d.IdVehiculo)"},{"Año","(SELECT vc.Anio FROM Vehiculo vc WHERE vc.Id=d.IdVehiculo)"},
		{"Motor","(SELECT vc.Motor FROM Vehiculo vc WHERE vc.Id=d.IdVehiculo)"},{"Chasis","(SELECT vc.Chasis FROM Vehiculo vc WHERE vc.Id=d.IdVehiculo)"},{"Km","d.Kilometraje"},{"Bodega","(SELECT b.Nombre FROM Bodega b WHERE b.Id=d.IdBodega)"},
		{"Días","CASE WHEN d.Saldo>0 AND d.FechaVencimiento>0 THEN DATEDIFF('DAY',PARSEDATETIME(CAST(d.FechaVencimiento AS VARCHAR),'yyyyMMdd'),CURRENT_DATE) ELSE 0 END"},
		{"nVale","CAST(d.Numero AS INT)"},{"tipoVale","d.Tipo"},{"Desp.","CASE WHEN d.Despachada=1 THEN 's' ELSE '' END"},{"N° Orden",CatalogService_.N_ORDEN_VALE},
		{"Sucursal Cli",ReportService_.SUC_CLI},{"Despacho a","d.DireccionCliente"},{"Moneda","d.Moneda"},{"Obs. Pago","d.NotaPago"}};
	static final String[] FECHAS_DOC={"Fecha","Vence"};
	static final String[] CIFRAS_DOC={"Exento","Neto","IVA","IVA(CD)","IVA(SD)","+ Imp","Total","Pagado","Saldo"};
	static final String[] ORDEN_DOC={"d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero","d.Total","d.FechaVencimiento, d.Tipo, d.Numero","d.Fecha, d.Numero"};
	// Tipo->Número, Fecha->Tipo->Número; y Número, Vendedor (o Encargado)->Número, Cliente->Número
	static final String[] ORDEN_TIPO_FECHA={"d.Tipo, d.Numero","d.Fecha, d.Tipo, d.Numero"};
	// Tipo Doc.->Número, Cliente->Fecha Venc., Monto, Fecha Venc.->Tipo Doc.->Número (InvoiceListDialog7, MassPaymentDialog)
	static final String[] ORDEN_VENCE={"d.Tipo, d.Numero","e.Nombre, d.FechaVencimiento","d.Total","d.FechaVencimiento, d.Tipo, d.Numero"};
	static final String[] ORDEN_VENDEDOR={"d.Tipo, d.Numero","v.Nombre, d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero"};

	// Documentos de venta (compra false: cliente) o de compra (proveedor) que cumplen f, con las columnas nombradas.
	static Informe documentos(Usuario ID, String titulo, boolean compra, String cols, Filtro f, String orden) throws CException {
		StringBuilder sel=new StringBuilder();
		for(String c: cols.split(",")) {
			for(String[] cd: COLS_DOC) if(cd[0].equals(c)) sel.append(sel.length()==0 ? "SELECT " : ", ").append(cd[1]).append(" AS \"").append(c).append('"');
		}
		Informe inf=informe(ID,titulo,sel+" FROM Documento d LEFT JOIN "+(compra ? "Proveedor e ON e.Id=d.IdProveedor" : "Cliente e ON e.Id=d.IdCliente")
			+" LEFT JOIN Empleado v ON v.Id=d.IdVendedor LEFT JOIN Sucursal s ON s.Id=d.IdSucursal LEFT JOIN CentroCosto cc ON cc.Id=d.IdCentroCosto"
			+" LEFT JOIN CondicionPago cp ON cp.Id=d.IdCondicionPago LEFT JOIN MotivoCompra mc ON mc.Id=d.IdMotivoCompra"
			+" LEFT JOIN PeriodoContable pc ON pc.Id=d.IdPeriodoContable",f.y("d.Compra=?",compra ? 1 : 0),orden,FECHAS_DOC,CIFRAS_DOC);
		totales(inf,"Documentos","Exento","Neto","IVA","Total","Saldo");
		return inf;
	}

	// Pasa las últimas columnas, en ese orden, a extras con esos nombres (sin dejar sus títulos).
	static Informe extras(Informe inf, String... nombres) {
		int n=inf.getNCols()-nombres.length;
		for(String x: nombres) {
			inf.copiarAExtra(n,x);
			inf.eliminarColumna(n,true);
		}
		return inf;
	}

	static Vector<Integer> lista(int... vals) {
		Vector<Integer> v=new Vector<Integer>();
		for(int i: vals) v.add(i);
		return v;
	}

	static Filtro tipos(int... tipos) {
		return tipos(true,tipos);
	}

	// sinAnuladas false: también los documentos nulos.
	static Filtro tipos(boolean sinAnuladas, int... tipos) {
		return new Filtro().si(sinAnuladas,"d.Nula=0").en("d.Tipo",lista(tipos));
	}

	// Como aExtras, con otro nombre para la columna extra (las que las ventanas leen con getExtra).
	static void aExtra(Informe inf, String col, String extra) {
		inf.copiarAExtra(inf.getNCol(col),extra);
		inf.eliminarColumna(inf.getNCol(col),true);
	}

	static final int[] FACTURAS={30,32,33,34}, NOTAS_CREDITO={60,61}, NOTAS_DEBITO={55,56}, FACTURAS_COMPRA={30,32,33,34,45,46},
		FACTURAS_Y_NOTAS={30,32,33,34,55,56,60,61}; // InvoiceListDialog7: las facturas y sus notas de crédito y débito
	static final String EN_FACTURAS_COMPRA=java.util.Arrays.toString(FACTURAS_COMPRA).replace('[','(').replace(']',')'); // como EN_VENTAS

	// ---- libros de compras y ventas: documentos de un período contable; delMes false: los de fechas de meses anteriores

	static Informe libro(Usuario ID, int tipo, int idPeriodo, boolean delMes, boolean compra) throws CException {
		String anula=compra ? "" : "CASE WHEN d.Nula=1 THEN 0 ELSE ";
		String fin=compra ? "" : " END";
		Filtro f=new Filtro().y("d.Tipo=?",tipo).y("d.IdPeriodoContable=?",idPeriodo).y("d.Compra=?",compra ? 1 : 0).y("d.Fecha/100"+(delMes ? "=" : "<")+"pc.Anio*100+pc.Mes");
		String montos=compra ? anula+"d.Exento AS \"Exento\", d.Neto AS \"Neto\", d.IVA-d.IVANoRecuperable AS \"IVA(CD)\", d.IVANoRecuperable AS \"IVA(SD)\""
			: anula+"d.Exento"+fin+" AS \"Exento\", "+anula+"d.Neto"+fin+" AS \"Neto\", "+anula+"d.IVA"+fin+" AS \"IVA\"";
		Informe inf=informe(ID,compra ? "Libro de Compras" : "Libro de Ventas","SELECT d.Numero AS \"Número\", 0 AS \"Correl\", d.Fecha AS \"Fecha\", "
			+(compra ? "e.Nombre AS \"Proveedor\"" : "CASE WHEN d.Nula=1 THEN 'NULA' ELSE e.Nombre END AS \"Cliente\"")+", e.Rut AS \"RUT\", "+montos
			+", "+anula+"d.OtrosImp"+fin+" AS \"+ Imp\", "+anula+"d.Total"+fin+" AS \"Total\" FROM Documento d JOIN PeriodoContable pc ON pc.Id=d.IdPeriodoContable LEFT JOIN "
			+(compra ? "Proveedor e ON e.Id=d.IdProveedor" : "Cliente e ON e.Id=d.IdCliente"),f,"ORDER BY d.Numero",new String[]{"Fecha"},CIFRAS_DOC);
		inf.ponerCorrelativo(1);
		return inf;
	}

	public Informe getInvoices(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,30,idPeriodo,delMes,false); }
	public Informe getElectronicInvoices(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,33,idPeriodo,delMes,false); }
	public Informe getExemptInvoices(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,32,idPeriodo,delMes,false); }
	public Informe getElectronicExemptInvoices(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,34,idPeriodo,delMes,false); }
	public Informe getCreditNotes(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,60,idPeriodo,delMes,false); }
	public Informe getElectronicCreditNotes(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,61,idPeriodo,delMes,false); }
	public Informe getDebitNotes(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,55,idPeriodo,delMes,false); }
	public Informe getElectronicDebitNotes(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,56,idPeriodo,delMes,false); }
	public Informe getPurchaseInvoices(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,45,idPeriodo,delMes,true); }
	public Informe getElectronicPurchaseInvoices(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,46,idPeriodo,delMes,true); }
	// PurchaseLedgerReport: los documentos de compra de un tipo, con las columnas del libro de compras
	public Informe getPurchaseLedger(Usuario ID, int tipo, int idPeriodo, boolean delMes) throws CException { return libro(ID,tipo,idPeriodo,delMes,true); }

	// ---- listados de documentos de venta

	// Las facturas-de-compra (45, 46) recibidas de clientes (InvoiceListDialog3)
	public Informe listInvoices(Usuario ID, int orden, int idCliente, Periodo emision, int idVendedor, int idSucursal) throws CException {
		return extras(documentos(ID,"Listado de Facturas",false,"Tipo,Fecha,Número,Cliente,RUT,Vence,Exento,Neto,IVA,Total,Vendedor,Saldo,IdTipo,IdCliente",
			tipos(45,46).id("d.IdCliente",idCliente).periodo("d.Fecha",emision).id("d.IdVendedor",idVendedor).id("d.IdSucursal",idSucursal),orden(orden,ORDEN_DOC)),"Tipo","IdCliente");
	}

	public Informe listInvoices(Usuario ID, int orden, int idCliente, Periodo emision, int idVendedor, int idSucursal, int idCentroCosto, int idTipoCliente,
			int idSector, int idRuta, boolean conCentroCosto) throws CException {
		// InvoiceListDialog4 lee el número (Integer) en la columna 2 y el tipo en el extra tipo; el estado de despacho, en la última columna.
		Informe inf=extras(documentos(ID,"Listado de Facturas",false,"Tipo,Fecha,nVale,Cliente,RUT,Exento,Neto,IVA,Total,Saldo"+(conCentroCosto ? ",Cód. CC,Centro de Costo" : "")+",Desp.,IdTipo",
			tipos(FACTURAS).id("d.IdCliente",idCliente).periodo("d.Fecha",emision).id("d.IdVendedor",idVendedor).id("d.IdSucursal",idSucursal)
			.id("d.IdCentroCosto",idCentroCosto).id("e.IdTipoCliente",idTipoCliente).id("e.IdSector",idSector).id("e.IdRutaDespacho",idRuta),orden(orden,ORDEN_DOC)),"tipo");
		inf.setTituloCol(2,"Número");
		return inf;
	}

	// Facturas recibidas de proveedores.
	public Informe listInvoices(Usuario ID, int orden, int idProveedor, Periodo emision, int idPeriodoContable, int idSucursal, int idCentroCosto,
			boolean conCentroCosto, int idMotivoCompra, Vector tipos, int idCuentaContable) throws CException {
		Filtro f=tipos(FACTURAS_COMPRA);
		if(tipos!=null) f=new Filtro().y("d.Nula=0").en("d.Tipo",tipos);
		Informe inf=documentos(ID,"Listado de Facturas de Compra",true,"Tipo,Número,Fecha,Proveedor,RUT,Exento,Neto,IVA,+ Imp,Total"+(conCentroCosto ? ",Cód. CC,Centro de Costo" : "")
			+",IdTipo,idDoc,idProveedor",f.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdPeriodoContable",idPeriodoContable).id("d.IdSucursal",idSucursal)
			.id("d.IdCentroCosto",idCentroCosto).id("d.IdMotivoCompra",idMotivoCompra).id("d.IdCuentaContable",idCuentaContable),
			orden(orden,"d.Tipo, d.Fecha, d.Numero","d.Fecha, d.Tipo, d.Numero",CatalogService_.ORDEN_CORRELATIVO));
		restandoNotas(inf);
		// Las ventanas leen el correlativo en la columna 0 y abren el documento por los extras tipo, numero, idProveedor e idDoc.
		inf.copiarAExtra(inf.getNCol("Número"),"numero");
		aExtra(inf,"IdTipo","tipo");
		aExtras(inf,"idDoc","idProveedor");
		inf.insertarCol(0,"Correl");
		inf.ponerCorrelativo(0);
		// De un período contable, el correlativo es el lugar del documento en él (CatalogService_.shiftCorrelativesBack lo cambia).
		if(idPeriodoContable>0) {
			Vector<Integer> enPeriodo=CatalogService_.correlativos(ID,idPeriodoContable);
			for(int i=0; i<inf.size(); i++) inf.set(i,0,enPeriodo.indexOf(inf.getExtraInt(i,"idDoc"))+1);
		}
		return inf;
	}

	// Invoices de importación (facturas de proveedor con DatosInvoice): por embarcar (sin embarcar), en tránsito (embarcadas sin arribar), arribadas o no.
	public Informe listInvoices(Usuario ID, int orden, int idProveedor, Periodo emision, Periodo embarque, Periodo arribo, int idBanco, boolean porEmbarcar,
			boolean enTransito, boolean arribadas, boolean noArribadas) throws CException {
		Informe inf=informe(ID,"Listado de Invoices","SELECT d.Id AS \"ID\", i.Referencia AS \"Referencia\", d.Fecha AS \"Fecha\", e.Nombre AS \"Proveedor\", "
			+"i.FechaEmbarque AS \"Embarque\", i.FechaArribo AS \"Arribo\", b.Nombre AS \"Banco\", d.Total AS \"Total\", d.Tipo AS \"tipoDoc\" FROM Documento d "
			+"JOIN DatosInvoice i ON i.IdDocumento=d.Id LEFT JOIN Proveedor e ON e.Id=d.IdProveedor LEFT JOIN Banco b ON b.Id=i.IdBanco",new Filtro().y("d.Nula=0")
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).periodo("i.FechaEmbarque",embarque).periodo("i.FechaArribo",arribo).id("i.IdBanco",idBanco)
			.si(porEmbarcar,"i.Embarcada=0").si(enTransito,"i.Embarcada=1 AND i.Arribada=0").si(arribadas,"i.Arribada=1").si(noArribadas,"i.Arribada=0"),
			"ORDER BY "+(orden==1 ? "e.Nombre, " : "")+"d.Fecha, d.Id",new String[]{"Fecha","Embarque","Arribo"},"Total");
		inf.pasarAExtra("tipoDoc","tipoDoc");
		totales(inf,"Invoices","Total");
		return inf;
	}

	// Con pago en el período: tiene un cobro de esas fechas; cheque pendiente: cobrada con un cheque de fecha futura.
	static Filtro filtroFacturas(int[] tiposDoc, int idCliente, Periodo emision, Periodo vencimiento, int idVendedor, Periodo pago, int idSucursal, boolean soloDeuda,
			boolean vencidas, boolean chequePendiente, boolean conFactorizadas) {
		Filtro f=tipos(tiposDoc).id("d.IdCliente",idCliente).periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento).id("d.IdVendedor",idVendedor)
			.id("d.IdSucursal",idSucursal).si(soloDeuda,"d.Saldo>0").si(vencidas,"d.Saldo>0 AND d.FechaVencimiento<?",new reutil.Fecha().toInt())
			.si(chequePendiente,"EXISTS(SELECT 1 FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago WHERE pd.IdDocumento=d.Id AND p.Nulo=0 AND p.MedioPago='CH' AND p.Fecha>?)",new reutil.Fecha().toInt())
			.si(!conFactorizadas,"d.Factorizada=0");
		if(pago!=null) f.y("EXISTS(SELECT 1 FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago WHERE pd.IdDocumento=d.Id AND p.Nulo=0 AND p.Fecha BETWEEN ? AND ?)",
			pago.fechaIni.toInt(),pago.fechaFin.toInt());
		return f;
	}

	public Informe listInvoices(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, int idVendedor, Periodo pago, int idSucursal,
			boolean soloDeuda, boolean vencidas, boolean chequePendiente, boolean conFactorizadas, boolean formatoLargo) throws CException {
		Informe inf=documentos(ID,"Listado de Facturas",false,(formatoLargo ? "Tipo,Número,Fecha,Vence,Cliente,RUT,Exento,Neto,IVA,+ Imp,Total,Pagado,Saldo,Días,Cond.Pago,Vendedor"
			: "Tipo,Número,Fecha,Vence,Cliente,Total,Saldo,Vendedor")+",tipoVale",filtroFacturas(FACTURAS,idCliente,emision,vencimiento,idVendedor,pago,idSucursal,soloDeuda,vencidas,
			chequePendiente,conFactorizadas),orden(orden,ORDEN_DOC));
		aExtra(inf,"tipoVale","Tipo"); // InvoiceListDialog6 abre la factura por el número y este tipo
		return inf;
	}

	public Informe getInvoiceListing(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, Object p5, int idVendedor, Periodo pago,
			boolean soloDeuda, boolean vencidas, boolean chequePendiente, boolean conFactorizadas, int idSucursal, int idAseguramiento, boolean conSucursal,
			boolean formatoLargo) throws CException {
		return extras(restandoNotas(documentos(ID,"Listado de Facturas",false,"Tipo,Fecha,Vence,Número,Cliente,RUT"+(conSucursal ? ",Sucursal" : "")
			+(formatoLargo ? ",Exento,Neto,IVA,+ Imp,Total,Pagado,Saldo,Días,Cond.Pago,Vendedor,Período" : ",Total,Saldo,Vendedor")+",IdTipo,IdCli",filtroFacturas(FACTURAS_Y_NOTAS,idCliente,emision,
			vencimiento,idVendedor,pago,idSucursal,soloDeuda,vencidas,chequePendiente,conFactorizadas).id("e.IdAseguramiento",idAseguramiento),orden(orden,ORDEN_VENCE))),"Tipo","idCliente");
	}

	public Informe listCreditNotes(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, int idSucursal, int idVendedor, int modalidad) throws CException {
		return extras(documentos(ID,"Listado de Notas de Crédito",false,"Tipo,Fecha,Número,Cliente,RUT,Exento,Neto,IVA,Total,Saldo,IdTipo",tipos(NOTAS_CREDITO).id("d.IdCliente",idCliente)
			.periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento).id("d.IdSucursal",idSucursal).id("d.IdVendedor",idVendedor).id("d.Modalidad",modalidad),
			orden(orden,ORDEN_DOC)),"tipo");
	}

	public Informe listDebitNotes(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, int idSucursal, int idVendedor, int modalidad) throws CException {
		// DebitNoteListDialog2: el número en la columna 2 y el tipo en el extra tipo.
		Informe inf=documentos(ID,"Listado de Notas de Débito",false,"Tipo,Fecha,Número,Cliente,RUT,Exento,Neto,IVA,Total,Saldo,tipoVale",tipos(NOTAS_DEBITO).id("d.IdCliente",idCliente)
			.periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento).id("d.IdSucursal",idSucursal).id("d.IdVendedor",idVendedor).id("d.Modalidad",modalidad),orden(orden,ORDEN_DOC));
		aExtra(inf,"tipoVale","tipo");
		return inf;
	}

	// ---- listados de documentos de compra

	public Informe listCreditNotes(Usuario ID, int orden, int idProveedor, Periodo emision, Object p4, int idSucursal, int modalidad) throws CException {
		// CreditNoteListDialog2: el número (Integer) en la columna 2 y los extras Tipo e IdProveedor, con que la busca.
		Informe inf=documentos(ID,"Listado de Notas de Crédito de Proveedores",true,"Tipo,Fecha,nVale,Proveedor,RUT,Exento,Neto,IVA,Total,Saldo,tipoVale,idProveedor",tipos(NOTAS_CREDITO)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdSucursal",idSucursal).id("d.Modalidad",modalidad),orden(orden,ORDEN_DOC));
		inf.setTituloCol("nVale","Número");
		aExtra(inf,"tipoVale","Tipo");
		aExtras(inf,"idProveedor");
		return inf;
	}

	// Sin aplicar: con saldo por imputar. CreditNotePurchaseListDialog: el número en la columna 2, si tiene pagos (los de getPaymentIds) en la 6 y los
	// extras tipo, idProveedor e idDoc (sus pagos), como el de ventas (buildCreditNoteReport).
	public Informe listCreditNotes(Usuario ID, int orden, int idProveedor, Periodo emision, boolean sinAplicar) throws CException {
		return extras(documentos(ID,"Listado de Notas de Crédito de Proveedores",true,"Tipo,Fecha,Número,Proveedor,RUT,Neto,Pagos,Total,Saldo,IdTipo,IdProveedor,idDoc",tipos(NOTAS_CREDITO)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).si(sinAplicar,"d.Saldo>0"),orden(orden,"d.Fecha, d.Tipo, d.Numero, e.Nombre","d.Tipo, d.Numero, e.Nombre")),"tipo","idProveedor","idDoc");
	}

	public Informe listDebitNotes(Usuario ID, int orden, int idProveedor, Periodo emision, Object p4, int idSucursal, int modalidad) throws CException {
		// DebitNoteListDialog, como listCreditNotes: el número (Integer) en la columna 2 y los extras Tipo e IdProveedor, con que la busca.
		Informe inf=documentos(ID,"Listado de Notas de Débito de Proveedores",true,"Tipo,Fecha,nVale,Proveedor,RUT,Exento,Neto,IVA,Total,Saldo,tipoVale,idProveedor",tipos(NOTAS_DEBITO)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdSucursal",idSucursal).id("d.Modalidad",modalidad),orden(orden,ORDEN_DOC));
		inf.setTituloCol("nVale","Número");
		aExtra(inf,"tipoVale","Tipo");
		aExtras(inf,"idProveedor");
		return inf;
	}

	public Informe listPurchaseInvoices(Usuario ID, int orden, int idProveedor, Periodo emision, int idPeriodoContable, int idSucursal) throws CException {
		return extras(documentos(ID,"Listado de Facturas de Compra",true,"Tipo,Fecha,N°,Proveedor,RUT,Exento,Neto,IVA,+ Imp,Total,Período,IdTipo",tipos(45,46)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdPeriodoContable",idPeriodoContable).id("d.IdSucursal",idSucursal),orden(orden,ORDEN_DOC)),"Tipo");
	}

	public Informe listPurchaseInvoices(Usuario ID, int orden, int idProveedor, Periodo emision, Periodo vencimiento, boolean soloDeuda, boolean vencidas,
			boolean retenidas, boolean formatoLargo) throws CException {
		Filtro f=tipos(FACTURAS_COMPRA).id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento)
			.si(soloDeuda,"d.Saldo>0").si(vencidas,"d.Saldo>0 AND d.FechaVencimiento<?",new reutil.Fecha().toInt()).si(retenidas,"d.PagoRetenido=1");
		return extras(documentos(ID,"Listado de Facturas de Compra",true,(formatoLargo ? "Tipo,Número,Fecha,Vence,RUT,Proveedor,Exento,Neto,IVA,+ Imp,Total,Pagado,Saldo,Días,Cond.Pago,Sucursal,Período"
			: "Tipo,Número,Fecha,Vence,RUT,Proveedor,Total,Saldo,Cond.Pago")+",numero,IdTipo,IdProv",f,orden(orden,"d.Fecha, e.Nombre, d.Numero","e.Nombre, d.Numero","d.Total, d.Fecha",
			"d.FechaVencimiento, e.Nombre, d.Numero")),"numero","Tipo","idProveedor");
	}

	// ---- cobros y pagos

	// Los documentos a que un pago se imputa: los vigentes y, eliminados, como quedaron en DocumentoEliminado (el mismo Id; eliminar deja nulos sus pagos).
	static final String DOCS_PAGADOS="(SELECT Id, Tipo, Numero, Fecha, Total FROM Documento UNION ALL SELECT Id, Tipo, Numero, Fecha, Total FROM DocumentoEliminado)";

	static final String[][] COLS_PAGO={{"Número","p.Numero"},{"Fecha","p.Fecha"},{"Sucursal","s.Nombre"},{"T","p.TipoPago"},{"RUT","e.Rut"},
		{"N°","p.Id"},{"IdProveedor","p.IdProveedor"},
		{"Cliente","e.Nombre"},{"Proveedor","e.Nombre"},{"Medio","p.MedioPago"},{"Monto","p.Monto"},{"Vendedor","v.Nombre"},{"Usuario","p.Usuario"},
		{"Documentos","(SELECT LISTAGG(CAST(dd.Numero AS VARCHAR),', ') FROM PagoDocumento pd JOIN "+DOCS_PAGADOS+" dd ON dd.Id=pd.IdDocumento WHERE pd.IdPago=p.Id"
			+" AND dd.Tipo NOT IN ("+facturacion.ent.DocumentTypes.ADVANCE+", "+facturacion.ent.DocumentTypes.SURPLUS+"))"}, // sin el documento interno de un anticipo o sobrante
		{"Cuenta","(SELECT c.Nombre FROM CuentaBancaria c WHERE c.Id=p.IdCuenta)"},{"Fecha Cheque","p.FechaCheque"},{"Imputado","(SELECT COALESCE(SUM(pd.Monto),0) FROM PagoDocumento pd WHERE pd.IdPago=p.Id)"},
		{"Por Imputar","p.Monto-(SELECT COALESCE(SUM(pd.Monto),0) FROM PagoDocumento pd WHERE pd.IdPago=p.Id)"},
		{"Banco","(SELECT b.Nombre FROM Banco b WHERE b.Id=CASE WHEN p.IdCliente=0 THEN (SELECT c.IdBanco FROM CuentaBancaria c WHERE c.Id=p.IdCuenta) ELSE p.IdBanco END)"},
		{"N° Cheque","p.NumeroCheque"},{"Cobrado","CASE WHEN p.Cobrado=1 THEN 'SÍ' ELSE 'NO' END"},
		{"IdPago","p.Id"}};

	// Los órdenes de los listados de pagos (Fecha->Id, Cliente o Proveedor->Fecha->Id, Id, Monto) y de cheques (Fecha Cheque->Id, Fecha Pago->Id,
	// Fecha Cobro->Id, Id, Monto).
	static final String[] ORDEN_PAGO={"p.Fecha, p.Id","e.Nombre, p.Fecha, p.Id","p.Id","p.Monto"};
	static final String[] ORDEN_CHEQUE={"p.FechaCheque, p.Id","p.Fecha, p.Id","p.FechaCobro, p.Id","p.Id","p.Monto"};

	// Cobros a clientes (compra false) o pagos a proveedores y de gastos que cumplen f, con las columnas nombradas.
	static Informe pagos(Usuario ID, String titulo, boolean compra, String cols, Filtro f, String orden) throws CException {
		StringBuilder sel=new StringBuilder();
		for(String c: cols.split(",")) for(String[] cd: COLS_PAGO) if(cd[0].equals(c)) sel.append(sel.length()==0 ? "SELECT " : ", ").append(cd[1]).append(" AS \"").append(c).append('"');
		Informe inf=informe(ID,titulo,sel+" FROM Pago p LEFT JOIN "+(compra ? "Proveedor e ON e.Id=p.IdProveedor" : "Cliente e ON e.Id=p.IdCliente")
			+" LEFT JOIN Sucursal s ON s.Id=p.IdSucursal LEFT JOIN Empleado v ON v.Id=p.IdVendedor",f.y(compra ? "(p.IdProveedor>0 OR p.Gasto=1)" : "p.IdCliente>0"),
			orden,new String[]{"Fecha","Fecha Cheque"},"Monto","Imputado","Por Imputar");
		totales(inf,"Pagos","Monto","Imputado","Por Imputar");
		return inf;
	}

	// Con documento: imputado a ese número; canales: directo (sin factorizar), factoring, con anticipo o con sobrante (imputados a su documento A_FAVOR);
	// destino: el día en que llegó a su cuenta de destino (FechaCobro: cobrado o depositado).
	public Informe listPayments(Usuario ID, int orden, int idSucursal, int idCliente, Periodo periodo, int tipo, int idCuenta, int idVendedor, int idProducto,
			String usuario, int numeroDoc, boolean directo, boolean factoring, boolean anticipo, boolean sobrante, boolean formatoCorto, Periodo registro,
			Periodo ventaDoc, Periodo fechaCheque, Periodo destino) throws CException {
		String doc="EXISTS(SELECT 1 FROM PagoDocumento pd JOIN Documento dd ON dd.Id=pd.IdDocumento WHERE pd.IdPago=p.Id AND ";
		Filtro f=new Filtro().y("p.Nulo=0").id("p.IdSucursal",idSucursal).id("p.IdCliente",idCliente).periodo("p.Fecha",periodo).id("p.TipoPago",tipo)
			.id("p.IdCuenta",idCuenta).id("p.IdVendedor",idVendedor).si(usuario!=null && usuario.length()>0,"p.Usuario=?",usuario)
			.si(numeroDoc>0,doc+"dd.Numero=?)",numeroDoc).periodo("p.FechaCheque",fechaCheque).periodo("p.FechaRegistro",registro).periodo("p.FechaCobro",destino)
			.si(idProducto>0,doc+"EXISTS(SELECT 1 FROM DetalleDocumento dt WHERE dt.IdDocumento=dd.Id AND dt.IdProducto=?))",idProducto)
			.si(factoring,doc+"dd.Factorizada=1)").si(directo,"NOT "+doc+"dd.Factorizada=1)")
			.si(anticipo,doc+"dd.Tipo=?)",CatalogService_.A_FAVOR[0]).si(sobrante,doc+"dd.Tipo=?)",CatalogService_.A_FAVOR[1]);
		if(ventaDoc!=null) f.y(doc+"dd.Fecha BETWEEN ? AND ?)",ventaDoc.fechaIni.toInt(),ventaDoc.fechaFin.toInt());
		// ListadoPagos abre el cobro del id (Integer) de la columna 0.
		return pagos(ID,"Listado de Cobros",false,"N°,Fecha,Sucursal,T,Cliente,Medio,Monto,Documentos,Vendedor,Usuario"
			+(formatoCorto ? "" : ",Cuenta,Fecha Cheque,Imputado,Por Imputar"),f,orden(orden,ORDEN_PAGO));
	}

	// Modo: Payment.MODE_EXPENSES sólo pagos de gastos, MODE_ALL todos, si no los de documentos.
	public Informe listPayments(Usuario ID, int orden, int idProveedor, Periodo periodo, int tipo, int idCuenta, int modo, String usuario, long numeroDoc,
			boolean formatoCorto) throws CException {
		Filtro f=new Filtro().y("p.Nulo=0").id("p.IdProveedor",idProveedor).periodo("p.Fecha",periodo).id("p.TipoPago",tipo).id("p.IdCuenta",idCuenta)
			.si(modo!=Payment.MODE_ALL,"p.Gasto=?",modo==Payment.MODE_EXPENSES ? 1 : 0).si(usuario!=null && usuario.length()>0,"p.Usuario=?",usuario)
			.si(numeroDoc>0,"EXISTS(SELECT 1 FROM PagoDocumento pd JOIN Documento dd ON dd.Id=pd.IdDocumento WHERE pd.IdPago=p.Id AND dd.Numero=?)",numeroDoc);
		return extras(pagos(ID,"Listado de Pagos",true,"N°,Fecha,T,RUT,Proveedor,Medio,Monto,Documentos,Usuario"
			+(formatoCorto ? "" : ",Cuenta,Fecha Cheque,Imputado,Por Imputar")+",IdProveedor",f,orden(orden,ORDEN_PAGO)),"IdProveedor");
	}

	// Documentos de compra por tipo: facturas, notas de crédito y de débito, boletas (de honorarios).
	public Informe listPurchaseDocuments(Usuario ID, int orden, int idProveedor, Periodo emision, Periodo vencimiento, Periodo registro, boolean facturas,
			boolean notasCredito, boolean notasDebito, boolean boletas, boolean conRetencion) throws CException {
		Vector<Integer> t=new Vector<Integer>();
		if(facturas) for(int i: FACTURAS_COMPRA) t.add(i);
		if(notasCredito) for(int i: NOTAS_CREDITO) t.add(i);
		if(notasDebito) for(int i: NOTAS_DEBITO) t.add(i);
		if(boletas) { t.add(1016); t.add(1017); }
		Filtro f=new Filtro().y("d.Nula=0").si(t.size()==0,"1=0").en("d.Tipo",t).id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision)
			.periodo("d.FechaVencimiento",vencimiento).periodo("d.FechaRegistro",registro).si(conRetencion,"d.PagoRetenido=1");
		Informe inf=documentos(ID,"Documentos de Proveedores",true,"Tipo,Número,Fecha,Vence,RUT,Proveedor,Total,Saldo,Cond.Pago,tipoVale,idProveedor",f,orden(orden,
			"d.Fecha, e.Nombre, d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero","e.Nombre, d.Fecha, d.Tipo, d.Numero","e.Nombre, d.FechaVencimiento, d.Tipo, d.Numero",
			"d.FechaVencimiento, e.Nombre, d.Tipo, d.Numero","d.Tipo, d.Numero, e.Nombre","d.Total, d.Fecha, d.Tipo, d.Numero"));
		// PurchaseDocumentsDialog y ListadoPagosDialog abren el documento por los extras numero, Tipo e idProveedor.
		inf.copiarAExtra(inf.getNCol("Número"),"numero");
		aExtra(inf,"tipoVale","Tipo");
		aExtras(inf,"idProveedor");
		return inf;
	}

	// Cuenta corriente: documentos (cargos; las notas de crédito abonan) y cobros (abonos) por cliente y fecha, con el saldo acumulado; sin los
	// cobros, lo pagado de cada documento (su total menos su saldo) va en sus abonos.
	static final String DIAS=" AS \"Días\"";
	static String colDoc(String titulo) { for(String[] cd: COLS_DOC) if(cd[0].equals(titulo)) return cd[1]; return null; }
	static final String MAS_INFO=", d.Saldo AS \"Saldo Doc.\", "+colDoc("Días")+DIAS+", v.Nombre AS \"Vendedor\", s.Nombre AS \"Sucursal\"";

	// extraDoc y extraPago: columnas después del saldo, en los documentos y en los pagos; abono: lo que abona cada pago; orden: el de cada cliente o proveedor (sus
	// filas van juntas).
	static Informe cuentaCorriente(Usuario ID, String titulo, boolean compra, String extraDoc, String extraPago, Filtro fd, Filtro fp, boolean conPagos, String abono,
			String orden) throws CException {
		String e=compra ? "Proveedor" : "Cliente", id=compra ? "IdProveedor" : "IdCliente";
		String sql="SELECT "+TIPO+"||' '||d.Numero AS \"Documento\", e.Nombre AS \""+e+"\", d.Fecha AS \"Fecha\", d.FechaVencimiento AS \"Vence\","
			+" CASE WHEN d.Tipo IN (60,61) THEN 0 ELSE d.Total END AS \"Cargos\", CASE WHEN d.Tipo IN (60,61) THEN d.Total ELSE "+(conPagos ? "0" : "d.Total-d.Saldo")+" END AS \"Abonos\", 0 AS \"Saldo\""
			+extraDoc
			+", d."+id+" AS \"IdE\" FROM Documento d LEFT JOIN "+e+" e ON e.Id=d."+id+" LEFT JOIN Empleado v ON v.Id=d.IdVendedor LEFT JOIN Sucursal s ON s.Id=d.IdSucursal"
			+fd.y("d.Nula=0").y("d.Compra=?",compra ? 1 : 0).en("d.Tipo",lista(compra ? COMPRAS : VENTAS)).sql;
		if(conPagos) {
			sql+=" UNION ALL SELECT 'PAGO '||p.Numero, e.Nombre, p.Fecha, 0, 0, "+abono+", 0"+extraPago+", p."+id
				+" FROM Pago p LEFT JOIN "+e+" e ON e.Id=p."+id+" LEFT JOIN Empleado v ON v.Id=p.IdVendedor LEFT JOIN Sucursal s ON s.Id=p.IdSucursal"
				+fp.y("p.Nulo=0").y("p."+id+">0").sql;
		}
		Filtro todo=new Filtro();
		todo.valores.addAll(fd.valores);
		if(conPagos) todo.valores.addAll(fp.valores);
		Informe inf=informe(ID,titulo,"SELECT * FROM ("+sql+") t",todo,orden+", \"IdE\", \"Fecha\", \"Documento\"",new String[]{"Fecha","Vence"},
			"Cargos","Abonos","Saldo","Saldo Doc.");
		int nId=inf.getNCol("IdE");
		inf.copiarAExtra(nId,id);
		long saldo=0;
		for(int i=0; i<inf.size(); i++) {
			if(i==0 || inf.getInt(i,nId)!=inf.getInt(i-1,nId)) saldo=0;
			saldo+=inf.getLong(i,4)-inf.getLong(i,5);
			inf.set(i,6,saldo);
		}
		inf.eliminarColumna(nId,true);
		inf.agregarTotal("Cargos",inf.getTotalColumna("Cargos"));
		inf.agregarTotal("Abonos",inf.getTotalColumna("Abonos"));
		inf.agregarTotal("Saldo",inf.getTotalColumna("Cargos")-inf.getTotalColumna("Abonos"));
		return inf;
	}

	// Pendientes: con saldo; vencidos: con saldo y vencimiento pasado; ni uno ni otro: con los pagos, como el de proveedores. Sin boletas: ni ellas ni lo
	// pagado en ellas (de un pago, el resto); la boleta facturada, que se debe en su factura, tampoco. Orden: por nombre, por RUT o por lo pendiente del
	// cliente (su saldo), de mayor a menor.
	public Informe clientAccountStatement(Usuario ID, int orden, int idCliente, Periodo periodo, int idVendedor, boolean pendientes, boolean vencidos,
			boolean boletas, int idRuta, int idSucursal, int idAseguramiento, boolean masInfo) throws CException {
		String docs=boletas ? SIN_BOLETA_FACTURADA : "d.Tipo NOT IN (35,38,39,41,48)", fuera="(SELECT COALESCE(SUM(pd.Monto),0) FROM PagoDocumento pd JOIN Documento d"
			+" ON d.Id=pd.IdDocumento WHERE pd.IdPago=p.Id AND NOT ("+docs+"))";
		Filtro fd=new Filtro().id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor).id("e.IdRutaDespacho",idRuta)
			.id("d.IdSucursal",idSucursal).id("e.IdAseguramiento",idAseguramiento).si(pendientes || vencidos,"d.Saldo>0")
			.si(vencidos,"d.FechaVencimiento<?",new reutil.Fecha().toInt())
			.y(docs);
		Filtro fp=new Filtro().id("p.IdCliente",idCliente).periodo("p.Fecha",periodo).id("p.IdVendedor",idVendedor).id("e.IdRutaDespacho",idRuta)
			.id("p.IdSucursal",idSucursal).id("e.IdAseguramiento",idAseguramiento).y("p.Monto>"+fuera);
		return cuentaCorriente(ID,"Estado de Cuenta de Clientes",false,masInfo ? MAS_INFO : "",masInfo ? ", 0, 0, v.Nombre, s.Nombre" : "",fd,fp,
			!pendientes && !vencidos,"p.Monto-"+fuera,orden(orden,"t.\"Cliente\"","(SELECT "+RUT_NUM+" FROM Cliente e WHERE e.Id=t.\"IdE\")",
			"SUM(t.\"Cargos\"-t.\"Abonos\") OVER (PARTITION BY t.\"IdE\") DESC"));
	}

	public Informe supplierAccountStatement(Usuario ID, int orden, int idProveedor, Periodo periodo, boolean pendientes, boolean vencidos) throws CException {
		Filtro fd=new Filtro().id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo).si(pendientes || vencidos,"d.Saldo>0")
			.si(vencidos,"d.FechaVencimiento<?",new reutil.Fecha().toInt());
		return cuentaCorriente(ID,"Estado de Cuenta de Proveedores",true,", "+colDoc("Días")+DIAS,", 0",fd,
			new Filtro().id("p.IdProveedor",idProveedor).periodo("p.Fecha",periodo),!pendientes && !vencidos,"p.Monto",orden(0,"\"IdE\""));
	}

	// Totales de facturas por mes (de la fecha colFecha) entre ini y fin: documentos, total, pagado, saldo, % pagado y lo vencido.
	static Informe porMes(Usuario ID, String titulo, boolean compra, String colFecha, Mes ini, Mes fin, boolean soloConSaldo, boolean conVencido) throws CException {
		Informe inf=informe(ID,titulo,"SELECT d."+colFecha+"/100 AS \"Mes\", COUNT(*) AS \"Documentos\", SUM(d.Total) AS \"Total\", SUM(d.Total-d.Saldo) AS \""
			+(compra ? "Pagado" : "Cobrado")+"\", SUM(d.Saldo) AS \"Saldo\", CASE WHEN SUM(d.Total)=0 THEN 0 ELSE CAST(ROUND(100.0*SUM(d.Total-d.Saldo)/SUM(d.Total),1)"
			+" AS DECIMAL(6,1)) END AS \"%\""+(conVencido ? ", SUM(CASE WHEN d.FechaVencimiento<? THEN d.Saldo ELSE 0 END) AS \"Vencido\"" : "")+" FROM Documento d",
			// el '?' de Vencido va en el SELECT, antes que los del WHERE
			new Filtro().si(conVencido,"1=1",new reutil.Fecha().toInt()).y("d.Compra=?",compra ? 1 : 0).y("d.Nula=0").en("d.Tipo",lista(compra ? FACTURAS_COMPRA : FACTURAS))
			.meses("d."+colFecha+"/100",ini,fin),"GROUP BY d."+colFecha+"/100"
			+(soloConSaldo ? " HAVING SUM(d.Saldo)>0" : "")+" ORDER BY 1",new String[0],"Total","Cobrado","Pagado","Saldo","Vencido");
		for(int i=0; i<inf.size(); i++) inf.set(i,0,new Mes(inf.getInt(i,0)%100,inf.getInt(i,0)/100).toString());
		totales(inf,"Meses","Documentos","Total","Cobrado","Pagado","Saldo","Vencido");
		return inf;
	}

	public Informe getCollectionTotalsBySaleMonth(Usuario ID, Mes ini, Mes fin, boolean soloConSaldo) throws CException {
		return porMes(ID,"Cobranza por Mes de Venta",false,"Fecha",ini,fin,soloConSaldo,true);
	}

	public Informe totalesCobrosPorMes(Usuario ID, Mes ini, Mes fin, boolean soloConSaldo) throws CException {
		return porMes(ID,"Cobranza por Mes de Vencimiento",false,"FechaVencimiento",ini,fin,soloConSaldo,false);
	}

	public Informe paymentTotalsByDueMonth(Usuario ID, Mes ini, Mes fin, boolean soloConSaldo) throws CException {
		return porMes(ID,"Pagos por Mes de Vencimiento",true,"FechaVencimiento",ini,fin,soloConSaldo,false);
	}

	public Informe paymentTotalsByPurchaseMonth(Usuario ID, Mes ini, Mes fin, boolean soloConSaldo) throws CException {
		return porMes(ID,"Pagos por Mes de Compra",true,"Fecha",ini,fin,soloConSaldo,false);
	}

	// Deuda por cliente: facturas y notas de débito con saldo y las notas de crédito a favor del cliente (la columna 9, que StatementPrinter imprime);
	// conNotasCredito: también sus cheques en cartera (sin cobrar ni depositar) y sus guías por facturar.
	public Informe getDebtsByClient(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, int idVendedor, int idRuta, int idSucursal,
			boolean conNotasCredito) throws CException {
		String nc="COALESCE((SELECT SUM(n.Saldo) FROM Documento n WHERE n.IdCliente=e.Id AND n.Compra=0 AND n.Nula=0 AND n.Tipo IN (60,61)),0)";
		String cheques="COALESCE((SELECT SUM(p.Monto) FROM Pago p WHERE p.IdCliente=e.Id AND p.Nulo=0 AND p.MedioPago='CH' AND p.Cobrado=0 AND p.IdDeposito=0),0)";
		String guias="COALESCE((SELECT SUM(g.Total) FROM Documento g WHERE g.IdCliente=e.Id AND g.Compra=0 AND g.Nula=0 AND g.Tipo IN (50,52) AND g.Facturada=0),0)";
		Filtro f=tipos(30,32,33,34,55,56).y("d.Compra=0").y("d.Saldo>0").id("d.IdCliente",idCliente).periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento)
			.id("d.IdVendedor",idVendedor).id("e.IdRutaDespacho",idRuta).id("d.IdSucursal",idSucursal);
		// DebtByClientDialog abre el documento del número de la columna 5 y el tipo del extra "Tipo": una fila por documento con deuda.
		Informe inf=informe(ID,"Deuda por Cliente","SELECT e.Rut AS \"RUT\", e.Nombre AS \"Cliente\", "+TIPO+" AS \"Tipo\", d.Fecha AS \"Fecha\","
			+" d.FechaVencimiento AS \"Vence\", CAST(d.Numero AS INT) AS \"N°\", d.Total AS \"Total\", d.Total-d.Saldo AS \"Pagado\", d.Saldo AS \"Saldo\","
			+" "+nc+" AS \"NC a Favor\""+(conNotasCredito ? ", "+cheques+" AS \"Cheques en Cartera\", "+guias+" AS \"Guías x Facturar\"" : "")
			+", d.Tipo FROM Documento d JOIN Cliente e ON e.Id=d.IdCliente",f,orden(orden,"e.Rut, d.Fecha, d.Numero","e.Nombre, d.Fecha, d.Numero","d.Saldo DESC"),FECHAS_DOC,
			"Total","Pagado","Saldo","NC a Favor","Cheques en Cartera","Guías x Facturar");
		extras(inf,"Tipo");
		totales(inf,"Documentos","Total","Pagado","Saldo");
		return inf;
	}

	// ---- ventas: facturas, boletas (y C.P.E.) y notas de débito suman, las notas de crédito restan; vista 1 con IVA, si no neto (más exento)

	static final int[] VENTAS={30,32,33,34,35,38,39,41,48,55,56,60,61};
	static final String EN_VENTAS=java.util.Arrays.toString(VENTAS).replace('[','(').replace(']',')'); // "(30, 32, ...)": d.Tipo IN EN_VENTAS dentro de una subconsulta
	static final String SIGNO="CASE WHEN d.Tipo IN (60,61) THEN -1 ELSE 1 END*";

	// Monto de cada documento, o de cada línea (porLinea: con categoría o producto) en la proporción del documento, al peso.
	static String monto(int vista, boolean porLinea) {
		if(!porLinea) return SIGNO+(vista==1 ? "d.Total" : "(d.Neto+d.Exento)");
		return SIGNO+(vista==1 ? "CAST(ROUND(dt.Total*CAST(d.Total AS DECIMAL(18,4))/NULLIF(d.Neto+d.Exento,0)) AS BIGINT)" : "dt.Total");
	}

	static final String DESDE_VENTA=" FROM Documento d LEFT JOIN Cliente e ON e.Id=d.IdCliente LEFT JOIN Empleado v ON v.Id=d.IdVendedor";
	// Las líneas de productos del documento y las de ítem libre (sin producto: IdProducto 0, una línea de ítem, TipoLinea 0, no un descuento, recargo ni texto;
	// los informes por producto las agrupan por su descripción, PRODUCTO_LINEA); las del C.P.E. de una boleta pagada con y sin tarjeta (el de
	// ReceiptDialog.loadReceipt, que descuenta lo de la boleta con su "Descto Valor Boleta/CPE") no: salen con las de la boleta, como su stock (DataAccess_.saveReceipt).
	static final String DESDE_LINEA=" JOIN DetalleDocumento dt ON dt.IdDocumento=d.Id AND (dt.IdProducto=0 AND dt.TipoLinea=0 OR EXISTS(SELECT 1 FROM Producto x WHERE x.Id=dt.IdProducto))"
		+" AND NOT (d.Tipo=48 AND EXISTS(SELECT 1 FROM DetalleDocumento x WHERE x.IdDocumento=d.Id AND x.Descripcion='Descto Valor Boleta/CPE')) LEFT JOIN Producto pr ON pr.Id=dt.IdProducto";
	static final String PRODUCTO_LINEA="COALESCE(pr.Descripcion,dt.Descripcion)";

	// Una boleta facturada (Facturada: la tomó una factura, "Queda facturada?") se vende en su factura: no se cuenta otra vez.
	static final String SIN_BOLETA_FACTURADA="NOT (d.Tipo IN (35,38,39,41,48) AND d.Facturada=1)";

	static Filtro ventas() {
		return ventas(true);
	}

	static Filtro ventas(boolean sinAnuladas) {
		return tipos(sinAnuladas,VENTAS).y("d.Compra=0").y(SIN_BOLETA_FACTURADA);
	}

	// Ventas de f agrupadas (grupo: las columnas de la clave, con sus títulos), con "Total" y "%" del total si conPorc; desde: los JOIN
	// que siguen a los de la venta o, si empieza con FROM, otro origen.
	static Informe ventasPor(Usuario ID, String titulo, String grupo, String desde, Filtro f, String monto, String orden, boolean conPorc) throws CException {
		String claves=grupo.replaceAll(" AS \"[^\"]*\"","");
		Informe inf=informe(ID,titulo,"SELECT "+grupo+", CAST(ROUND(SUM("+monto+")) AS BIGINT) AS \"Total\""+(conPorc ? ", 0 AS \"%\"" : "")
			+(desde.startsWith(" FROM") ? desde : DESDE_VENTA+desde),f,
			"GROUP BY "+claves+" ORDER BY "+orden,new String[0],"Total");
		if(conPorc && inf.getTotalColumnaBD(inf.getNCol("Total")).signum()!=0) inf.ponerPorcs(inf.getNCol("%"),inf.getNCol("Total"),inf.getTotalColumnaBD(inf.getNCol("Total")),1);
		inf.agregarTotal("Total",inf.getTotalColumna("Total"));
		return inf;
	}

	public Informe salesByClient(Usuario ID, int orden, Periodo periodo, int idCliente, int idCategoria, int idSubCategoria, int idTipoCliente, int idVendedor,
			int vista) throws CException {
		boolean porLinea=idCategoria>0 || idSubCategoria>0;
		Informe inf=ventasPor(ID,"Ventas por Cliente","0 AS \"N°\", e.Rut AS \"RUT\", e.Nombre AS \"Cliente\", d.IdCliente AS \"IdCliente\"",porLinea ? DESDE_LINEA : "",ventas()
			.periodo("d.Fecha",periodo).id("d.IdCliente",idCliente).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria)
			.id("e.IdTipoCliente",idTipoCliente).id("d.IdVendedor",idVendedor),monto(vista,porLinea),orden==1 ? "3" : "5 DESC",false);
		inf.copiarAExtra(3,"IdCliente");
		inf.eliminarColumna(3,true);
		inf.ponerCorrelativo(0);
		return inf;
	}

	public Informe salesByCustomerType(Usuario ID, int orden, Periodo periodo, int vista) throws CException {
		return ventasPor(ID,"Ventas por Tipo de Cliente","COALESCE(tc.Nombre,'(sin tipo)') AS \"Tipo de Cliente\"",
			" LEFT JOIN TipoCliente tc ON tc.Id=e.IdTipoCliente",ventas().periodo("d.Fecha",periodo),monto(vista,false),orden==1 ? "1" : "2 DESC",true);
	}

	// Por comuna (o, con region, por la región de la comuna del cliente).
	public Informe salesByRegion(Usuario ID, int orden, Periodo periodo, int idCliente, int idRegion, int idComuna, int idTipoCliente, int idVendedor,
			int vista, int p9, boolean comuna, boolean region) throws CException {
		String grupo=region && !comuna ? "r.Id AS \"Id\", COALESCE(r.Nombre,'(sin región)') AS \"Región\"" : "co.Id AS \"Id\", COALESCE(co.Nombre,'(sin comuna)') AS \"Comuna\"";
		return ventasPor(ID,"Ventas por "+(region && !comuna ? "Región" : "Comuna"),grupo," LEFT JOIN Comuna co ON co.Id=e.IdComuna LEFT JOIN Ciudad ci ON ci.Id=co.IdCiudad LEFT JOIN Region r ON r.Id=ci.IdRegion",
			ventas().periodo("d.Fecha",periodo).id("d.IdCliente",idCliente).id("ci.IdRegion",idRegion).id("e.IdComuna",idComuna).id("e.IdTipoCliente",idTipoCliente)
			.id("d.IdVendedor",idVendedor),monto(vista,false),orden==1 ? "2" : "3 DESC",false);
	}

	// Categorías de la clasificación elegida (la ventana abre el detalle de la fila por el extra idCategoria).
	public Informe generarInformeCategorias(Usuario ID, int orden, int idClasificacion, int idCliente, Periodo periodo, int idTipoCliente, int idRuta, int vista)
			throws CException {
		Informe inf=ventasPor(ID,"Ventas por Categoría","COALESCE(c.Id,0) AS \"idCategoria\", COALESCE(c.Nombre,'(sin categoría)') AS \"Categoría\"",DESDE_LINEA+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria",
			ventas().clasificacion(idClasificacion).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("e.IdTipoCliente",idTipoCliente)
			.id("e.IdRutaDespacho",idRuta),monto(vista,true),orden==1 ? "3 DESC" : "2",true);
		aExtras(inf,"idCategoria");
		return inf;
	}

	public Informe monthlySellerTotals(Usuario ID, int orden, Mes ini, Mes fin, int idVendedor) throws CException {
		Informe inf=ventasPor(ID,"Ventas Mensuales por Vendedor","d.Fecha/100 AS \"Mes\", GREATEST(d.IdVendedor,1) AS \"idVendedor\", COALESCE(ve.Codigo,'') AS \"Código\","
			+" COALESCE(v.Nombre,'(sin vendedor)') AS \"Vendedor\""," FROM Documento d LEFT JOIN Empleado v ON v.Id=GREATEST(d.IdVendedor,1) LEFT JOIN Vendedor ve ON ve.IdEmpleado=v.Id",
			ventas().meses("d.Fecha/100",ini,fin).id("GREATEST(d.IdVendedor,1)",idVendedor),monto(0,false),
			orden==1 ? "4, 1" : "1, 4",false);
		for(int i=0; i<inf.size(); i++) inf.set(i,0,new Mes(inf.getInt(i,0)%100,inf.getInt(i,0)/100).toString());
		aExtras(inf,"idVendedor"); // MonthlySellerTotalsDialog: mes, código, vendedor y total; abre el vendedor por el extra
		return inf;
	}

	// Una columna por mes del año y el total anual, por la clave de grupo; orden > 0: por esa columna, si no por el total.
	static Informe porMesDelAnio(Usuario ID, String titulo, String grupo, String desde, Filtro f, String valor, int anio, int orden, int... dec) throws CException {
		StringBuilder meses=new StringBuilder();
		for(int m=1; m<=12; m++) meses.append(", SUM(CASE WHEN d.Fecha/100=").append(anio*100+m).append(" THEN ").append(valor).append(" ELSE 0 END) AS \"")
			.append(UtilFechas.meses[m].substring(0,3)).append('"');
		String claves=grupo.replaceAll(" AS \"[^\"]*\"","");
		int nClaves=grupo.split(" AS \"").length-1;
		Informe inf=informe(ID,titulo,"SELECT "+grupo+meses+", SUM("+valor+") AS \"Total\""+(desde.startsWith(" FROM") ? desde : DESDE_VENTA+desde),f.y("d.Fecha BETWEEN ? AND ?",anio*10000+101,anio*10000+1231),
			"GROUP BY "+claves+" ORDER BY "+(orden>0 ? ""+orden : (nClaves+13)+" DESC"),new String[0]);
		for(int c=nClaves; c<inf.getNCols(); c++) {
			inf.formatearCifras(c);
			inf.agregarTotal(inf.getTitulo(c),inf.getTotalColumnaBD(c));
		}
		return inf;
	}

	public Informe salesByCategoryMonth(Usuario ID, int orden, int anio, int p3, int idCategoria, int idSubCategoria, int vista) throws CException {
		return porMesDelAnio(ID,"Ventas Mensuales por Categoría","COALESCE(c.Nombre,'(sin categoría)') AS \"Categoría\"",DESDE_LINEA+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria",
			ventas().clasificacion(p3).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria),monto(vista,true),anio,orden);
	}

	public Informe getMonthlySalesByCustomerType(Usuario ID, int orden, int anio, int idTipoCliente, int idCategoria, int idSubCategoria, int vista) throws CException {
		boolean porLinea=idCategoria>0 || idSubCategoria>0;
		return porMesDelAnio(ID,"Ventas Mensuales por Tipo de Cliente","COALESCE(tc.Nombre,'(sin tipo)') AS \"Tipo de Cliente\"",(porLinea ? DESDE_LINEA : "")
			+" LEFT JOIN TipoCliente tc ON tc.Id=e.IdTipoCliente",ventas().id("e.IdTipoCliente",idTipoCliente).id("pr.IdCategoria",idCategoria)
			.id("pr.IdSubCategoria",idSubCategoria),monto(vista,porLinea),anio,orden==1 ? 1 : 0);
	}

	public Informe salesByClientPerMonth(Usuario ID, int orden, int anio, int idCliente, int idTipoCliente, int idCategoria, int idSubCategoria, int idVendedor,
			int vista) throws CException {
		boolean porLinea=idCategoria>0 || idSubCategoria>0;
		Informe inf=porMesDelAnio(ID,"Ventas Mensuales por Cliente","e.Nombre AS \"Cliente\", e.Id AS \"IdCliente\"",porLinea ? DESDE_LINEA : "",ventas().id("d.IdCliente",idCliente)
			.id("e.IdTipoCliente",idTipoCliente).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("d.IdVendedor",idVendedor),
			monto(vista,porLinea),anio,orden);
		aExtras(inf,"IdCliente"); // SalesByClientMonthDialog abre el cliente por él
		return inf;
	}

	// Cantidades vendidas por producto y mes.
	public Informe quantitiesSoldByMonth(Usuario ID, int orden, int anio, int idCategoria, int idSubCategoria, String codigo) throws CException {
		Informe inf=porMesDelAnio(ID,"Cantidades Vendidas por Mes","pr.Codigo AS \"Código\", "+PRODUCTO_LINEA+" AS \"Producto\", dt.IdProducto AS \"IdProducto\"",DESDE_LINEA,
			ventas().id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).si(codigo!=null && codigo.length()>0,"pr.Codigo LIKE ?",codigo+"%"),
			SIGNO+"dt.Cantidad",anio,orden==1 ? 2 : orden==2 ? 1 : 0); // el combo: cantidad, nombre, código
		inf.copiarAExtra(2,"IdProducto");
		inf.eliminarColumna(2,true);
		return inf;
	}

	// ---- stock: la suma de MovimientoStock (entradas positivas) de los documentos no anulados, por producto y bodega

	static final String[] ORDEN_PROD={"pr.Descripcion","pr.Codigo","c.Nombre, sc.Nombre, pr.Descripcion","c.Nombre, sc.Nombre, pr.Codigo"};
	// Los listados de productos: Categoría->SubCategoría->Producto(descripción), …->Producto(código), Producto(descripción), Producto(código).
	static final String[] ORDEN_PROD_CAT={"c.Nombre, sc.Nombre, pr.Descripcion","c.Nombre, sc.Nombre, pr.Codigo","pr.Descripcion","pr.Codigo"};
	static final String DESDE_PROD=" FROM Producto pr LEFT JOIN Categoria c ON c.Id=pr.IdCategoria LEFT JOIN SubCategoria sc ON sc.Id=pr.IdSubCategoria";
	// Un producto sin categoría está en toda clasificación, como "* sin clasificar *" (así lo muestran las ventanas).
	static final String SIN_CLASIFICAR="COALESCE(c.Nombre, '* sin clasificar *')", EN_CLASIFICACION="(c.IdClasificacion=? OR c.Id IS NULL)";

	// Suma de movimientos por producto (cond: sobre m y d, sus valores en f), para un LEFT JOIN ... ON alias.IdProducto=pr.Id.
	static String movimientos(String alias, String cond) {
		return " LEFT JOIN (SELECT m.IdProducto, SUM(m.Cantidad) AS Cantidad FROM MovimientoStock m LEFT JOIN Documento d ON d.Id=m.IdDocumento WHERE COALESCE(d.Nula,0)=0"+cond
			+" GROUP BY m.IdProducto) "+alias+" ON "+alias+".IdProducto=pr.Id";
	}

	// El precio de la última compra del producto: la de sus facturas de compra (FACTURAS_COMPRA), no la de una nota ni una orden de compra.
	static String ultimoCosto() {
		return "COALESCE((SELECT dt.Precio FROM DetalleDocumento dt JOIN Documento d ON d.Id=dt.IdDocumento WHERE dt.IdProducto=pr.Id AND d.Nula=0 AND d.Compra=1"
			+" AND d.Tipo IN "+EN_FACTURAS_COMPRA
			+" ORDER BY d.Fecha DESC, d.Id DESC LIMIT 1),0)";
	}

	// La próxima llegada del producto: de las invoices de importación aún no arribadas (DatosInvoice), la fecha de arribo más cercana y lo que traen ese día.
	static final String LLEGADA="(SELECT %s FROM DetalleDocumento dl JOIN Documento di ON di.Id=dl.IdDocumento JOIN DatosInvoice i ON i.IdDocumento=di.Id"
		+" WHERE dl.IdProducto=pr.Id AND di.Nula=0 AND i.Arribada=0%s)";

	// Stock por producto (de una bodega o de todas); costo: el promedio del producto o (ultCosto) el de la última compra; precio: el de la lista elegida;
	// vendido: lo vendido en los últimos meses (también lo que sacaron una guía de venta o lo ya facturado, una guía o una O.T., cuya factura o boleta no mueve
	// stock); duración: los meses que alcanza el stock a ese ritmo.
	public Informe generateStock(Usuario ID, int orden, int idBodega, int idClasificacion, int idCategoria, int idSubCategoria, String codigoDesc,
			boolean soloPositivos, boolean menorMinimo, boolean soloNegativos, boolean menorIgualCero, boolean soloConStock, int idLista, boolean costo, boolean ultCosto,
			boolean conPrecioVenta, int ventaTipo, boolean llevaStock, int estado, boolean cantidadVendida, boolean soloCantidadVendida, boolean duracion,
			int meses, int mesesFaltante, boolean soloFaltante, boolean bajoMinimo, boolean soloVendidaYMinimo, boolean fechaProxLlegada) throws CException {
		Filtro f=new Filtro();
		String desde=DESDE_PROD+movimientos("st",idBodega>0 ? " AND m.IdBodega=?" : "");
		if(idBodega>0) f.valores.add(idBodega);
		if(cantidadVendida || duracion || mesesFaltante>0) {
			desde+=movimientos("vt"," AND d.Compra=0 AND (d.Tipo IN (30,32,33,34,35,38,39,41,45,46,48,60,61) OR d.Tipo IN (50,52) AND d.TipoTraslado=1 OR NOT "+GUIA_SIN_VENTA+") AND m.Fecha>=?");
			f.valores.add(UtilFechas.sumarMeses(new Fecha(),-Math.max(meses,1)).toInt());
		}
		String stock="COALESCE(st.Cantidad,0)", vendido="-COALESCE(vt.Cantidad,0)", costoU=ultCosto ? ultimoCosto() : "pr.CostoPromedio";
		// faltante: lo que falta para que el stock dure mesesFaltante meses al ritmo de venta (y, con "o bajo stock mínimo", para llegar al mínimo)
		String faltante="GREATEST(CEILING(GREATEST(("+vendido+")*"+mesesFaltante+"/"+Math.max(meses,1)+", "+(bajoMinimo ? "pr.StockMin" : "0")+")-"+stock+"), 0)";
		String sel="SELECT pr.Codigo AS \"Código\", pr.Descripcion AS \"Producto\", "+SIN_CLASIFICAR+" AS \"Categoría\", sc.Nombre AS \"Subcategoría\", "+stock+" AS \"Stock\""
			+(costo || ultCosto ? ", CAST("+costoU+" AS DECIMAL(18,2)) AS \"Costo Unit.\", CAST(ROUND("+costoU+"*"+stock+") AS BIGINT) AS \"Costo Total\"" : "")
			+(conPrecioVenta ? ", 0 AS \"Precio Venta\", 0 AS \"Valor Venta\"" : "")
			+(cantidadVendida ? ", "+vendido+" AS \"Vendido\"" : "")
			+(duracion ? ", CASE WHEN "+vendido+">0 THEN CAST("+stock+"*"+Math.max(meses,1)+"/("+vendido+") AS DECIMAL(10,1)) END AS \"Duración (meses)\"" : "")
			+(mesesFaltante>0 ? ", "+faltante+" AS \"Faltante\"" : "")
			+(fechaProxLlegada ? ", "+String.format(LLEGADA,"MIN(i.FechaArribo)","")+" AS \"Próx. Llegada\", "
				+String.format(LLEGADA,"SUM(dl.Cantidad)"," AND i.FechaArribo="+String.format(LLEGADA,"MIN(i.FechaArribo)",""))+" AS \"Cant. Llegada\"" : "")
			+", u.NombreCorto AS \"Unid.\", pr.Id AS \"IdProducto\"";
		desde+=" LEFT JOIN Unidad u ON u.Id=pr.IdUnidad";
		f.clasificacion(idClasificacion).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria)
			.si(codigoDesc!=null && codigoDesc.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",codigoDesc+"%","%"+(""+codigoDesc).toUpperCase()+"%")
			.si(soloPositivos,stock+">0").si(soloNegativos,stock+"<0").si(menorMinimo,stock+"<pr.StockMin").si(menorIgualCero,stock+"<=0").si(soloConStock,stock+"<>0").si(soloCantidadVendida,"("+vendido+">0"+(soloVendidaYMinimo ? " OR pr.StockMin>0 AND "+stock+"<pr.StockMin)" : ")"))
			.si(llevaStock,"pr.ControlStock=1").si(soloFaltante && mesesFaltante>0,faltante+">0").si(estado==0 || estado==1,"pr.Inactivo=?",1-estado);
		Informe inf=informe(ID,"Stock",sel+desde,f,orden(orden,ORDEN_PROD),new String[]{"Próx. Llegada"},"Stock","Costo Unit.","Costo Total","Precio Venta","Valor Venta","Vendido","Faltante");
		// Precio Venta: el neto del producto en la lista (DataAccess_.precioEnLista) o, con VENTA_CON_IVA, con el IVA redondeado al peso; Valor Venta: por el stock
		if(conPrecioVenta) try {
			SCon.tomarConLect(ID);
			for(int i=0; i<inf.size(); i++) {
				BigDecimal[] p=DataAccess_.precioEnLista(ID,idLista,inf.getInt(i,inf.getNCol("IdProducto")));
				BigDecimal precio=p==null ? BigDecimal.ZERO : ventaTipo==facturacion.ent.DocumentTypes.VENTA_CON_IVA ? p[0].multiply(BigDecimal.ONE.add(DataAccess_.IVA)).setScale(0,RoundingMode.HALF_UP) : p[0];
				inf.set(i,inf.getNCol("Precio Venta"),precio);
				inf.set(i,inf.getNCol("Valor Venta"),precio.multiply(inf.getBigDecimal(i,inf.getNCol("Stock"))));
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		aExtras(inf,"IdProducto"); // StockReportDialog abre y corrige el producto por él
		totales(inf,"Productos","Stock","Costo Total","Valor Venta");
		return inf;
	}

	public Informe stockByCategory(Usuario ID, int orden, int p2, int idClasificacion, int idCategoria, int idBodega, boolean conStock) throws CException {
		Filtro f=new Filtro();
		if(idBodega>0) f.valores.add(idBodega);
		Informe inf=informe(ID,"Stock por Categoría","SELECT "+SIN_CLASIFICAR+" AS \"Categoría\", sc.Nombre AS \"Subcategoría\", SUM(COALESCE(st.Cantidad,0)) AS \"Stock\""
			+DESDE_PROD+movimientos("st",idBodega>0 ? " AND m.IdBodega=?" : ""),f.clasificacion(idClasificacion).id("pr.IdCategoria",idCategoria)
			.si(conStock,"COALESCE(st.Cantidad,0)<>0"),"GROUP BY 1, sc.Nombre ORDER BY 1, 2",new String[0],"Stock");
		totales(inf,"Subcategorías","Stock");
		return inf;
	}

	// Movimiento neto de cada producto por mes del año; el orden (el combo): nombre, código, o categoría, subcategoría y nombre o código (su clave, que se quita).
	public Informe SearchMovimientoStockPorProductoPorMes(Usuario ID, int orden, int p2, int idBodega, int anio, int idCategoria, int idSubCategoria, int idProducto)
			throws CException {
		Informe inf=porMesDelAnio(ID,"Movimiento de Stock por Mes","pr.Codigo AS \"Código\", pr.Descripcion AS \"Producto\", pr.Id AS \"IdProducto\""
			+(orden>=2 ? ", COALESCE(c.Nombre, '')||CHAR(1)||COALESCE(sc.Nombre, '')||CHAR(1)||"+(orden==2 ? "pr.Descripcion" : "pr.Codigo")+" AS \"clave\"" : ""),
			" FROM Documento d JOIN MovimientoStock m ON m.IdDocumento=d.Id JOIN Producto pr ON pr.Id=m.IdProducto LEFT JOIN Categoria c ON c.Id=pr.IdCategoria"
			+" LEFT JOIN SubCategoria sc ON sc.Id=pr.IdSubCategoria",new Filtro().y("d.Nula=0").clasificacion(p2).id("m.IdBodega",idBodega)
			.id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto),"m.Cantidad",anio,orden==1 ? 1 : orden>=2 ? 4 : 2);
		if(orden>=2) inf.eliminarColumna(3,true);
		inf.copiarAExtra(2,"IdProducto");
		inf.eliminarColumna(2,true);
		return inf;
	}

	// Entradas y salidas de cada producto en el período, de los tipos de documento elegidos.
	public Informe stockMovementByProduct(Usuario ID, int orden, int p2, int idBodega, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto,
			String codigo, boolean entradas, boolean salidas, boolean facturas, boolean notasCredito, boolean guiasVenta, boolean guiasOtras, boolean vales,
			boolean ajustes) throws CException {
		Vector<Integer> t=new Vector<Integer>();
		if(facturas) t.addAll(lista(30,32,33,34,35,38,39,41,45,46,48,55,56));
		if(notasCredito) t.addAll(lista(NOTAS_CREDITO));
		if(guiasVenta || guiasOtras) t.addAll(lista(50,52));
		if(vales) t.addAll(lista(1006,1007,1008,1020,1028)); // también los de consumo y devolución de materiales
		if(ajustes) t.addAll(lista(1009)); // también las tomas de inventario, que mueven el stock con su vale de ajuste
		Filtro f=new Filtro();
		Informe inf=informe(ID,"Movimiento de Stock por Producto","SELECT pr.Codigo AS \"Código\", c.Nombre AS \"Categoría\", sc.Nombre AS \"Subcategoría\","
			+" pr.Descripcion AS \"Producto\", SUM(CASE WHEN m.Cantidad>0 THEN m.Cantidad ELSE 0 END) AS \"Entradas\","
			+" SUM(CASE WHEN m.Cantidad<0 THEN -m.Cantidad ELSE 0 END) AS \"Salidas\", SUM(m.Cantidad) AS \"Neto\""+stockAntesYDespues(f,periodo,idBodega)+", pr.Id"
			+" FROM Documento d JOIN MovimientoStock m ON m.IdDocumento=d.Id JOIN Producto pr ON pr.Id=m.IdProducto LEFT JOIN Categoria c ON c.Id=pr.IdCategoria"
			+" LEFT JOIN SubCategoria sc ON sc.Id=pr.IdSubCategoria",f.y("d.Nula=0").clasificacion(p2).si(t.size()==0,"1=0").en("d.Tipo",t).id("m.IdBodega",idBodega)
			.periodo("d.Fecha",periodo).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto)
			.si(codigo!=null && codigo.length()>0,"pr.Codigo LIKE ?",codigo+"%").si(entradas && !salidas,"m.Cantidad>0").si(salidas && !entradas,"m.Cantidad<0"),
			"GROUP BY pr.Id, pr.Codigo, c.Nombre, sc.Nombre, pr.Descripcion"+orden(orden,ORDEN_PROD),new String[0],"Entradas","Salidas","Neto");
		extras(inf,"IdProducto");
		totales(inf,"Productos","Entradas","Salidas","Neto");
		return inf;
	}

	// Las columnas que StockMovementDialog muestra tras el movimiento cuando toma todos los tipos (y quita si no): el stock del producto antes y
	// al final del período (de la bodega y, con bodega, también el total), de los movimientos de documentos vigentes; sus valores van a f.
	static String stockAntesYDespues(Filtro f, Periodo periodo, int idBodega) {
		String sel="";
		for(int b: idBodega>0 ? new int[]{idBodega,-1} : new int[]{-1})
			for(String[] c: new String[][]{{"<","Stock Inicial"},{"<=","Stock Final"}}) {
				sel+=", COALESCE((SELECT SUM(m2.Cantidad) FROM MovimientoStock m2 JOIN Documento d2 ON d2.Id=m2.IdDocumento WHERE d2.Nula=0 AND m2.IdProducto=pr.Id"
					+(b>0 ? " AND m2.IdBodega=?" : "")+" AND m2.Fecha"+c[0]+"?), 0) AS \""+c[1]+(b>0 || idBodega<=0 ? "" : " Total")+"\"";
				if(b>0) f.valores.add(b);
				f.valores.add(periodo==null ? (c[0].equals("<") ? 0 : 99991231) : (c[0].equals("<") ? periodo.fechaIni : periodo.fechaFin).toInt());
			}
		return sel;
	}

	// ---- compras: facturas y notas de débito suman, las notas de crédito restan

	static final int[] COMPRAS={30,32,33,34,45,46,55,56,60,61};
	static final String DESDE_COMPRA=" FROM Documento d LEFT JOIN Proveedor e ON e.Id=d.IdProveedor";

	static Filtro compras() {
		return tipos(COMPRAS).y("d.Compra=1");
	}

	public Informe comprasPorProveedor(Usuario ID, int orden, Periodo periodo, int idProveedor, int idCategoria, int idSubCategoria, int vista) throws CException {
		boolean porLinea=idCategoria>0 || idSubCategoria>0;
		Informe inf=ventasPor(ID,"Compras por Proveedor","0 AS \"N°\", e.Rut AS \"RUT\", e.Nombre AS \"Proveedor\", e.Id AS \"IdProveedor\"",DESDE_COMPRA+(porLinea ? DESDE_LINEA : ""),compras()
			.periodo("d.Fecha",periodo).id("d.IdProveedor",idProveedor).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria),monto(vista,porLinea),
			orden==1 ? "3" : "5 DESC",false);
		aExtras(inf,"IdProveedor"); // ComprasPorProveedorReport abre el proveedor por él
		inf.ponerCorrelativo(0);
		return inf;
	}

	public Informe comprasPorMotivo(Usuario ID, int orden, int idProveedor, Periodo periodo, int vista) throws CException {
		return ventasPor(ID,"Compras por Motivo","COALESCE(mc.Nombre,'(sin motivo)') AS \"Motivo\"",DESDE_COMPRA+" LEFT JOIN MotivoCompra mc ON mc.Id=d.IdMotivoCompra",
			compras().id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo),monto(vista,false),orden==1 ? "2 DESC" : "1",false);
	}

	// ---- márgenes: venta neta de las líneas menos su costo (el manual, DetalleDocumento.CostoManual, si lo tiene; si no, DetalleDocumento.Costo; por la cantidad);
	// su % sobre la venta con "Tipo Margen en Informes Rentabilidad" "Se divide" (tipoMargenInforme "D"), si no sobre el costo

	static Informe margenes(Usuario ID, String titulo, String grupo, String desde, Filtro f, int orden) throws CException {
		String claves=grupo.replaceAll(" AS \"[^\"]*\"","");
		Informe inf=informe(ID,titulo,"SELECT "+grupo+", SUM("+SIGNO+"dt.Total) AS \"Venta\", CAST(ROUND(SUM("+SIGNO+"COALESCE(NULLIF(dt.CostoManual, 0), dt.Costo)*dt.Cantidad)) AS BIGINT) AS \"Costo\","
			+" 0 AS \"Margen\", 0 AS \"% Margen\", 0 AS \"% Part.\""+DESDE_VENTA+DESDE_LINEA+desde,f,"GROUP BY "+claves+" ORDER BY "+(orden==1 ? "1" : "\"Venta\" DESC"),
			new String[0],"Venta","Costo","Margen");
		int v=inf.getNCol("Venta"), base="D".equals(new CatalogService_().getReportMarginType(ID)) ? v : v+1;
		for(int i=0; i<inf.size(); i++) {
			long margen=inf.getLong(i,v)-inf.getLong(i,v+1);
			inf.set(i,v+2,margen);
			inf.set(i,v+3,porc(margen,inf.getLong(i,base)));
		}
		if(inf.getTotalColumnaBD(v).signum()!=0) inf.ponerPorcs(v+4,v,inf.getTotalColumnaBD(v),1);
		totales(inf,titulo.substring(titulo.lastIndexOf(' ')+1),"Venta","Costo","Margen");
		return inf;
	}

	// Ordena por la columna de título cols[orden] (el índice del combo de la ventana); con '-' delante, de mayor a menor.
	static Informe ordenar(Informe inf, int orden, String... cols) {
		String c=cols[orden>=0 && orden<cols.length ? orden : 0];
		inf.orderBy(c.replaceFirst("^-",""),!c.startsWith("-"));
		return inf;
	}

	public Informe customerMargins(Usuario ID, int orden, int idSucursal, int idCliente, Periodo periodo, int idVendedor, int tipoDoc, boolean sinAnuladas)
			throws CException {
		Informe inf=margenes(ID,"Márgenes por Cliente","e.Nombre AS \"Cliente\", e.Id AS \"IdCliente\"","",ventas(sinAnuladas).id("d.IdSucursal",idSucursal).id("d.IdCliente",idCliente)
			.periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor).id("d.Tipo",tipoDoc),orden);
		inf.copiarAExtra(1,"IdCliente");
		inf.eliminarColumna(1,true);
		return ordenar(inf,orden,"Cliente","-Margen","-% Margen");
	}

	// productos / servicios: ver Filtro.tipoItem.
	public Informe profitabilityByCategory(Usuario ID, int orden, int idSucursal, Periodo periodo, int p4, int idVendedor, boolean productos, boolean servicios,
			int vista, boolean sinAnuladas) throws CException {
		return ordenar(margenes(ID,"Rentabilidad por Categoría","COALESCE(c.Nombre,'(sin categoría)') AS \"Categoría\""," LEFT JOIN Categoria c ON c.Id=pr.IdCategoria",
			ventas(sinAnuladas).clasificacion(p4).id("d.IdSucursal",idSucursal).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor).tipoItem(productos,servicios),orden),
			orden,"Categoría","-% Margen");
	}

	// ---- documentos anulados, notas de crédito, guías

	public Informe buildNullReport(Usuario ID, int orden, Periodo periodo, int p3, int idSucursal, boolean conGuias) throws CException {
		Vector<Integer> t=lista(VENTAS);
		if(conGuias) t.addAll(lista(50,52));
		Informe inf=informe(ID,"Documentos Nulos","SELECT "+TIPO+" AS \"Tipo\", d.Fecha AS \"Fecha\", CAST(d.Numero AS INT) AS \"Número\", e.Nombre AS \"Cliente\","
			+" s.Nombre AS \"Sucursal\", d.Tipo AS \"tipo\" FROM Documento d LEFT JOIN Cliente e ON e.Id=d.IdCliente LEFT JOIN Sucursal s ON s.Id=d.IdSucursal",new Filtro().y("d.Nula=1").y("d.Compra=0").en("d.Tipo",t)
			.periodo("d.Fecha",periodo).id("d.IdPeriodoContable",p3).id("d.IdSucursal",idSucursal),orden(orden,ORDEN_TIPO_FECHA),FECHAS_DOC);
		extras(inf,"tipo");
		inf.agregarTotal("Documentos nulos",(long)inf.size());
		return inf;
	}

	public Informe buildCreditNoteReport(Usuario ID, int orden, int idCliente, int idVendedor, Periodo periodo, boolean sinAplicar) throws CException {
		Informe inf=documentos(ID,"Listado de Notas de Crédito",false,"Tipo,Fecha,Número,Cliente,RUT,Neto,Pagos,Total,Saldo,IdTipo,idDoc",tipos(NOTAS_CREDITO).id("d.IdCliente",idCliente)
			.id("d.IdVendedor",idVendedor).periodo("d.Fecha",periodo).si(sinAplicar,"d.Saldo>0"),orden(orden,"d.Fecha, d.Tipo, d.Numero","d.Tipo, d.Numero"));
		return extras(inf,"tipo","idDoc");
	}

	// Los órdenes del combo de GuiaDespachoListDialog: número, fecha, cliente (nombre o RUT) y luego O.Compra, sucursal del cliente o despacho a, y número.
	// Con "mostrar direcciones", esas dos van como columnas al final (Sucursal Cli, Despacho a: las dos de 20 que la ventana dimensiona).
	static final String SUC_CLI="(SELECT sc.Nombre FROM SucursalCliente sc WHERE sc.Id=d.IdSucursalCliente)";
	static final String[] ORDEN_GUIAS={"d.Tipo, d.Numero","d.Fecha, d.Numero","e.Nombre, d.Numero","e.Rut, d.Numero","e.Nombre, d.OrdenCompra, d.Numero","e.Rut, d.OrdenCompra, d.Numero",
		"e.Nombre, "+SUC_CLI+", d.Numero","e.Rut, "+SUC_CLI+", d.Numero","e.Nombre, d.DireccionCliente, d.Numero","e.Rut, d.DireccionCliente, d.Numero",
		"e.Nombre, "+SUC_CLI+", d.DireccionCliente, d.Numero","e.Rut, "+SUC_CLI+", d.DireccionCliente, d.Numero"};

	// Traslado (código del SII): 1 venta, 3 consignación, otro: traslado; por facturar: no marcada facturada (Facturada: la factura hecha de ella con
	// "Queda facturada?", Asignar con "Marcar todas como facturadas?", su Consulta con "Facturada Totalmente?"), como las guías recibidas.
	// GUIA_SIN_VENTA: sin venta relacionada (DocumentoRelacionado; la nota de venta que la guía despacha no la vende); lo que sacó una guía con
	// venta es lo vendido en generateStock (la factura hecha de ella no mueve stock).
	static final String GUIA_SIN_VENTA="NOT EXISTS(SELECT 1 FROM DocumentoRelacionado r JOIN Documento o ON o.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Id<>d.Id"
		+" AND o.Tipo IN "+EN_VENTAS+" WHERE d.Id IN (r.IdDocumento, r.IdRelacionado))";
	static Informe guias(Usuario ID, String orden, int idCliente, Periodo periodo, int idVendedor, boolean venta, boolean traslado, boolean consignacion,
			boolean porFacturar, int idSucursal, int idVehiculo, int idChofer, String cols, Vector<Integer> tipos) throws CException {
		Filtro f=new Filtro().y("d.Nula=0").y("d.Compra=0").en("d.Tipo",tipos).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor)
			.si(venta,"d.TipoTraslado=1").si(consignacion,"d.TipoTraslado=3").si(traslado,"d.TipoTraslado NOT IN (1,3)").id("d.IdSucursal",idSucursal)
			.id("d.IdVehiculo",idVehiculo).id("d.IdChofer",idChofer).si(porFacturar,"d.Facturada=0");
		return documentos(ID,"Listado de Guías de Despacho",false,cols,f,orden);
	}

	public Informe listDispatchGuides(Usuario ID, int orden, int idCliente, Periodo periodo, int idVendedor, boolean venta, boolean traslado, boolean porFacturar,
			long p8, int idSucursal, int idVehiculo, int idChofer) throws CException {
		Informe inf=extras(guias(ID,orden(orden,"d.Tipo, d.Numero","e.Nombre, d.Numero","e.Rut, d.Numero","e.Nombre, d.OrdenCompra, d.Numero","e.Rut, d.OrdenCompra, d.Numero"),idCliente,periodo,idVendedor,venta,traslado,false,porFacturar,idSucursal,idVehiculo,idChofer,
			"Tipo,Fecha,nVale,T,Cliente,RUT,Vendedor,Total,Facturas,Sucursal,Chofer,Neto,IVA,IdTipo",lista(50,52)),"Tipo");
		inf.setTituloCol(2,"Número");
		return inf;
	}

	public Informe listDispatchGuides(Usuario ID, int orden, int idCliente, Periodo periodo, int idVendedor, boolean venta, boolean traslado, boolean consignacion,
			boolean porFacturar, long p9, int idSucursal, int idVehiculo, int idChofer, boolean direcciones, boolean corto, boolean electronicas,
			boolean noElectronicas) throws CException {
		Informe inf=extras(guias(ID,orden(orden,ORDEN_GUIAS),idCliente,periodo,idVendedor,venta,traslado,consignacion,porFacturar,idSucursal,idVehiculo,idChofer,
			"Tipo,Fecha,nVale,T,Cliente,RUT,Vendedor,Total,Facturas,Sucursal"+(corto ? "" : ",Chofer,Vehículo,Bodega")+(direcciones ? ",Sucursal Cli,Despacho a" : "")+",IdTipo",
			electronicas && !noElectronicas ? lista(52) : noElectronicas && !electronicas ? lista(50) : lista(50,52)),"Tipo");
		inf.setTituloCol(2,"Número");
		return inf;
	}

	// ---- detalle de ventas: las líneas de los documentos (las notas de crédito en negativo)

	static final String[][] COLS_LINEA={{"Tipo",TIPO},{"Número","d.Numero"},{"Fecha","d.Fecha"},{"Cliente","e.Nombre"},{"Proveedor","e.Nombre"},{"Categoría","c.Nombre"},
		{"Código","COALESCE(pr.Codigo,dt.Codigo)"},{"Producto",PRODUCTO_LINEA},{"Descripción","dt.Descripcion"},{"Cantidad",SIGNO+"dt.Cantidad"},{"Precio","dt.Precio"},
		{"tipoDoc","d.Tipo"},{"exento","dt.Exento"},{"idProveedor","d.IdProveedor"},{"IdProducto","dt.IdProducto"},{"tipoProducto","COALESCE(pr.TipoItem,0)"},
		{"Descuento","dt.Descuento"},{"Total",SIGNO+"dt.Total"},{"Costo",SIGNO+"dt.Costo*dt.Cantidad"},{"Costo Unit.","dt.Costo"},{"Margen",SIGNO+"(dt.Total-dt.Costo*dt.Cantidad)"},
		{"% Margen","CAST(CASE WHEN dt.Total=0 THEN 0 ELSE (dt.Total-dt.Costo*dt.Cantidad)*100/dt.Total END AS DECIMAL(9,1))"},{"Vendedor","v.Nombre"},{"Sucursal","s.Nombre"},
		{"TipoProducto","0"},
		{"Unid.","u.NombreCorto"},{"nVale","CAST(d.Numero AS INT)"},{"tipoVale","d.Tipo"},{"N° Orden",CatalogService_.N_ORDEN_VALE},
		{"IdProd","dt.IdProducto"},{"TipoProd","COALESCE(pr.TipoItem,0)"},{"IdProv","d.IdProveedor"},{"nItem","dt.Linea"},
		{"ID","d.Id"},{"Referencia","(SELECT i.Referencia FROM DatosInvoice i WHERE i.IdDocumento=d.Id)"},
		{"Lista","COALESCE(NULLIF(e.IdListaPrecios,0),(SELECT MIN(Id) FROM ListaPrecios WHERE Activa=1))"},{"tipoIVA","pr.TipoIVA"}};
	static final String[] ORDEN_LINEA={"d.Fecha, d.Tipo, d.Numero","d.Fecha, pr.Descripcion","d.Fecha, dt.Descripcion","pr.Descripcion, d.Tipo, d.Numero",
		"dt.Descripcion, d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero","dt.Total DESC"};
	// Los de las ventanas que ponen primero el número del documento (N°Guía Despacho, N°Nota Venta, N°Cotización), y luego los de ORDEN_LINEA.
	static final String[] ORDEN_VERSUS={"d.Tipo, d.Numero","d.Fecha, d.Tipo, d.Numero","d.Fecha, pr.Descripcion","d.Fecha, dt.Descripcion","pr.Descripcion, d.Tipo, d.Numero",
		"dt.Descripcion, d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero"};
	// Fecha->Documento, Fecha->Ítem, Ítem->Documento, Cliente->Documento
	static final String[] ORDEN_LINEA_CORTO={"d.Fecha, d.Tipo, d.Numero","d.Fecha, pr.Descripcion","pr.Descripcion, d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero"};
	// Las líneas de compras: Fecha->Proveedor->Factura, Fecha->Producto(desc.oficial), Fecha->Producto(desc.en doc.), Proveedor->Factura,
	// Producto(desc.oficial)->Proveedor->Factura, Producto(desc.en doc.)->Proveedor->Factura; y las de guías recibidas y órdenes de compra:
	// Fecha->Proveedor->Número, Fecha->Ítem, Proveedor->Número, Ítem->Proveedor->Número.
	static final String[] ORDEN_LINEA_COMPRA={"d.Fecha, e.Nombre, d.Numero","d.Fecha, pr.Descripcion","d.Fecha, dt.Descripcion","e.Nombre, d.Numero",
		"pr.Descripcion, e.Nombre, d.Numero","dt.Descripcion, e.Nombre, d.Numero"};
	static final String[] ORDEN_LINEA_PROV={"d.Fecha, e.Nombre, d.Numero","d.Fecha, pr.Descripcion","e.Nombre, d.Numero","pr.Descripcion, e.Nombre, d.Numero"};

	static Informe lineas(Usuario ID, String titulo, String cols, Filtro f, int orden) throws CException {
		return lineas(ID,titulo,false,cols,f,orden);
	}

	// compra: de documentos de proveedores.
	static Informe lineas(Usuario ID, String titulo, boolean compra, String cols, Filtro f, int orden) throws CException {
		return lineas(ID,titulo,compra,cols,f,orden(orden,ORDEN_LINEA));
	}

	// orden: el ORDER BY.
	static Informe lineas(Usuario ID, String titulo, boolean compra, String cols, Filtro f, String orden) throws CException {
		StringBuilder sel=new StringBuilder();
		for(String c: cols.split(",")) for(String[] cd: COLS_LINEA) if(cd[0].equals(c)) sel.append(sel.length()==0 ? "SELECT " : ", ").append(cd[1]).append(" AS \"").append(c).append('"');
		Informe inf=informe(ID,titulo,sel+(compra ? DESDE_COMPRA+" LEFT JOIN Empleado v ON v.Id=d.IdVendedor" : DESDE_VENTA)+DESDE_LINEA+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria LEFT JOIN Sucursal s ON s.Id=d.IdSucursal"
			+" LEFT JOIN Unidad u ON u.Id=pr.IdUnidad",f,orden,new String[]{"Fecha"},"Total","Costo","Descuento","Costo Unit.","Margen");
		totales(inf,"Líneas","Cantidad","Total","Costo","Margen");
		return inf;
	}

	static Filtro filtroLineas(int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto, int idVendedor) {
		return ventas().id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria)
			.id("pr.Id",idProducto).si(idProducto==0,"dt.IdProducto=0").si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(dt.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%")
			.id("d.IdVendedor",idVendedor); // idProducto 0 (I.L.): sólo las de ítem libre
	}

	// Precio, Descuento y Total de las líneas (guardadas netas) en la vista de precios de las ventanas de Detalles de Ventas: con IVA (WITH_TAX) los de
	// las líneas afectas de los documentos afectos; tal cual son (AS_IS) sólo los de las boletas afectas, con IVA incluido (ReceiptDialog: ivaMode 1); sin IVA, netos.
	// El tipo del documento lo da la columna tipoDoc y si la línea es exenta la columna exento, que se quitan; los totales se rehacen.
	static Informe vistaPrecios(Informe inf, int vista) {
		for(int i=0; i<inf.size(); i++) {
			int tipo=inf.getInt(i,inf.getNCol("tipoDoc"));
			boolean conIva=vista==facturacion.ent.DocumentTypes.WITH_TAX || vista==facturacion.ent.DocumentTypes.AS_IS && facturacion.ent.DocumentTypes.isReceipt(tipo);
			if(conIva && !facturacion.ent.DocumentTypes.isExempt(tipo) && inf.getInt(i,inf.getNCol("exento"))==0) for(String c: new String[]{"Precio","Descuento","Total"}) if(inf.getNCol(c)>=0) {
				BigDecimal v=inf.getBigDecimal(i,inf.getNCol(c)).multiply(BigDecimal.ONE.add(DataAccess_.IVA)).setScale(0,RoundingMode.HALF_UP);
				inf.set(i,c,c.equals("Precio") ? v : (Object)v.longValue());
			}
		}
		inf.eliminarColumna("tipoDoc",true);
		inf.eliminarColumna("exento",true);
		inf.eliminarTotales();
		totales(inf,"Líneas","Cantidad","Total","Costo","Margen");
		return inf;
	}

	// oficial: la descripción del producto, si no la escrita en el documento. vista: la vista de precios de la ventana (SalesDetailReportDialog), no un tipo de
	// documento; diferencia: sólo las líneas cuyo precio no es el neto de la lista del cliente (sin lista, la primera activa, como getLowPriceReport), el que
	// la lista da al producto según su modo (DataAccess_.precioEnLista: por margen, del costo).
	public Informe getSalesDetails(Usuario ID, int orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto,
			boolean oficial, int idVendedor, int vista, boolean p11, boolean diferencia) throws CException {
		Informe inf=lineas(ID,"Detalle de Ventas","Tipo,Número,Fecha,Cliente"+(idProducto>0 ? "" : ",Categoría")+",Código,"+(oficial ? "Producto" : "Descripción")
			+",Cantidad,Precio,Descuento,Total,Vendedor,Unid.,Lista,tipoDoc,exento,IdProd,TipoProd",filtroLineas(idCliente,periodo,idCategoria,idSubCategoria,idProducto,texto,idVendedor),orden);
		if(diferencia) try {
			SCon.tomarConLect(ID);
			for(int i=inf.size()-1; i>=0; i--) {
				BigDecimal[] p=DataAccess_.precioEnLista(ID,inf.getInt(i,inf.getNCol("Lista")),inf.getInt(i,inf.getNCol("IdProd")));
				if(inf.getBigDecimal(i,inf.getNCol("Precio")).compareTo(p==null ? BigDecimal.ZERO : p[0])==0) inf.eliminarFila(i);
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		inf.eliminarColumna("Lista",true);
		return extras(vistaPrecios(inf,vista),"IdProducto","tipoProducto");
	}

	public Informe getSalesDetails(Usuario ID, int orden, int idSucursal, int idCliente, Periodo periodo, int idCentroCosto, int idCategoria, int idSubCategoria,
			int idProducto, String codigo, boolean oficial, int idVendedor, int vista, boolean p13, String serie, boolean conSerie) throws CException {
		return extras(vistaPrecios(lineas(ID,"Detalle de Ventas","Tipo,Número,Fecha,Cliente"+(idProducto>0 ? "" : ",Categoría")+",Código,"+(oficial ? "Producto" : "Descripción")
			+",Cantidad,Precio,Descuento,Total,Vendedor,Sucursal,tipoDoc,exento,IdProd,TipoProd",filtroLineas(idCliente,periodo,idCategoria,idSubCategoria,idProducto,codigo,idVendedor)
			.id("d.IdSucursal",idSucursal).id("d.IdCentroCosto",idCentroCosto),orden),vista),"IdProducto","tipoProducto");
	}

	public Informe consultarDetalleVentas(Usuario ID, int orden, int idSucursal, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto,
			String codigo, boolean oficial, int idVendedor) throws CException {
		return extras(lineas(ID,"Detalle de Ventas","Tipo,Fecha,Número,Código,Cliente,Cantidad,"+(oficial ? "Producto" : "Descripción")+(idProducto>0 ? "" : ",Categoría,Vendedor")
			+",Precio,Total,tipoVale,IdProv,IdProd",filtroLineas(idCliente,periodo,idCategoria,idSubCategoria,idProducto,codigo,idVendedor).id("d.IdSucursal",idSucursal),orden),
			"tipoDoc","idProveedor","IdProducto");
	}

	// Cantidad y monto vendidos de cada producto; tipoDoc: la vista, con (1) o sin IVA (ItemSalesReport); orden como su combo: monto, nombre, código, cantidad.
	public Informe getItemSales(Usuario ID, int orden, int idSucursal, int idCliente, Periodo periodo, int idCategoria, int idProducto, int idVendedor, String texto,
			int tipoDoc, int idTipoCliente, int idRuta) throws CException {
		Informe inf=informe(ID,"Ventas por Producto","SELECT pr.Codigo AS \"Código\", "+PRODUCTO_LINEA+" AS \"Producto\", SUM("+SIGNO+"dt.Cantidad) AS \"Cantidad\","
			+" CAST(ROUND(SUM("+monto(tipoDoc,true)+")) AS BIGINT) AS \"Total\", CAST(SUM("+monto(tipoDoc,true)+")/NULLIF(SUM("+SIGNO+"dt.Cantidad),0) AS DECIMAL(18,2)) AS \"Precio Prom.\","
			+" dt.IdProducto AS \"IdProducto\", COALESCE(pr.TipoItem,0) AS \"tipo\""+DESDE_VENTA+DESDE_LINEA,
			filtroLineas(idCliente,periodo,idCategoria,-1,idProducto,texto,idVendedor).id("d.IdSucursal",idSucursal).id("e.IdTipoCliente",idTipoCliente)
			.id("e.IdRutaDespacho",idRuta),"GROUP BY dt.IdProducto, pr.Codigo, "+PRODUCTO_LINEA+", pr.TipoItem"+orden(orden,"4 DESC","2","pr.Codigo","3 DESC"),new String[0],"Total","Precio Prom.");
		aExtras(inf,"IdProducto","tipo"); // ItemSalesReport abre la ficha del producto según su tipo
		totales(inf,"Productos","Cantidad","Total");
		return inf;
	}

	// ---- deuda de un cliente o con un proveedor: sus documentos con saldo y sus notas de crédito por aplicar

	// csuc: la sucursal del cliente no se guarda en Documento; factorizadas / noFactorizadas: cuáles incluir.
	// DeudaClienteDialog lee la deuda en el primer total.
	public Informe getClientDebt(Usuario ID, int idCliente, boolean factorizadas, boolean noFactorizadas, int csuc) throws CException {
		Informe inf=documentos(ID,"Deuda del Cliente",false,"Tipo,Número,Fecha,Vence,Total,Pagado,Saldo,Días,IdTipo",tipos(30,32,33,34,35,38,39,41,45,46,48,55,56)
			.y(SIN_BOLETA_FACTURADA).y("d.Saldo>0").id("d.IdCliente",idCliente).si(!factorizadas,"d.Factorizada=0").si(!noFactorizadas,"d.Factorizada=1"),orden(3,ORDEN_DOC));
		extras(inf,"tipo"); // DeudaClienteDialog abre el documento por su número y este tipo
		inf.eliminarTotales();
		inf.agregarTotal("Deuda",inf.getTotalColumna("Saldo"));
		return inf;
	}

	// DeudaClienteDialog muestra lo sin aplicar del extra saldo.
	public Informe getUnappliedCreditNotes(Usuario ID, int orden, int idCliente, int idVendedor, Object periodo, boolean sinAplicar) throws CException {
		Informe inf=buildCreditNoteReport(ID,orden,idCliente,idVendedor,(Periodo)periodo,sinAplicar);
		inf.copiarAExtra(inf.getNCol("Saldo"),"saldo");
		inf.formatearCifras(inf.getNCol("Pagos")); // la columna donde la ventana lo pone
		return inf;
	}

	// DebtDialog lee la deuda (la suma de los saldos) en el primer total.
	public Informe getDebts(Usuario ID, int idProveedor) throws CException {
		Informe inf=documentos(ID,"Deuda con el Proveedor",true,"Tipo,Número,Fecha,Vence,Total,Pagado,Saldo,Días,IdTipo",tipos(30,32,33,34,45,46,55,56).y("d.Saldo>0")
			.id("d.IdProveedor",idProveedor),orden(3,ORDEN_DOC));
		extras(inf,"tipo"); // DebtDialog abre el documento por su número y este tipo
		inf.eliminarTotales();
		inf.agregarTotal("Deuda",inf.getTotalColumna("Saldo"));
		return inf;
	}

	// DebtDialog muestra lo sin aplicar del extra saldo.
	public Informe getCreditNotes(Usuario ID, int orden, int idProveedor, Object periodo, boolean sinAplicar) throws CException {
		Informe inf=listCreditNotes(ID,orden,idProveedor,(Periodo)periodo,sinAplicar);
		inf.copiarAExtra(inf.getNCol("Saldo"),"saldo");
		inf.formatearCifras(inf.getNCol("Pagos")); // la columna donde la ventana lo pone
		return inf;
	}

	// ---- libros (Libro de DataAccess_: Tipo 1 ventas, 2 compras, 3 guías; Estado 1 abierto, 2 declarado, 3 cerrado, 5 por rectificar) con sus
	// documentos entre Desde y Hasta; las boletas van en los de ventas. Columnas extra id (del libro) y tipo (V, C, B o G)

	static final String DOCS_LIBRO="(l.Tipo=1 AND d.Compra=0 AND d.Tipo IN (30,32,33,34,45,46,55,56,60,61)) OR (l.Tipo=2 AND d.Compra=1 AND d.Tipo IN (30,32,33,34,45,46,55,56,60,61,914,2068))"
		+" OR (l.Tipo=3 AND d.Compra=0 AND d.Tipo IN (50,52))";

	static Informe libros(Usuario ID, boolean ultimos6, int anio, String... tipos) throws CException {
		boolean boletas=tipos[0].equals("B");
		Vector<Integer> t=new Vector<Integer>();
		for(String x: tipos) t.add(x.equals("C") ? 2 : x.equals("G") ? 3 : 1);
		Mes desde=new Mes(new Fecha());
		for(int i=0; i<5; i++) desde=desde.anterior();
		Informe inf=informe(ID,"Libros","SELECT l.Id AS \"id\", CASE l.Tipo WHEN 2 THEN 'C' WHEN 3 THEN 'G' ELSE '"+(boletas ? "B" : "V")+"' END AS \"tipo\","
			+" l.Desde/100 AS \"Período\", CASE l.Tipo WHEN 2 THEN 'Compras' WHEN 3 THEN 'Guías' ELSE '"+(boletas ? "Boletas" : "Ventas")+"' END AS \"Libro\","
			+" COUNT(d.Id) AS \"Documentos\", COALESCE(SUM("+SIGNO+"d.Total),0) AS \"Total\", l.Observacion AS \"Observación\", CASE l.Estado WHEN 1 THEN 'Abierto' WHEN 2 THEN 'Declarado' WHEN 3 THEN 'Cerrado'"
			+" WHEN 5 THEN 'Por rectificar' ELSE '' END AS \"Estado\" FROM Libro l LEFT JOIN Documento d ON d.Fecha BETWEEN l.Desde AND l.Hasta AND d.Nula=0 AND ("
			+(boletas ? "d.Compra=0 AND d.Tipo IN (35,38,39,41,48)" : DOCS_LIBRO)+")",new Filtro().en("l.Tipo",t).si(ultimos6,"l.Desde/100>=?",desde.ano*100+desde.numero)
			.si(!ultimos6 && anio>0,"l.Desde/10000=?",anio),"GROUP BY l.Id, l.Tipo, l.Desde, l.Estado, l.Observacion ORDER BY l.Desde, l.Tipo",new String[0],"Total");
		for(int i=0; i<inf.size(); i++) inf.set(i,2,new Mes(inf.getInt(i,2)%100,inf.getInt(i,2)/100).toString());
		inf.copiarAExtra(0,"id");
		inf.copiarAExtra(1,"tipo");
		inf.eliminarColumna(1,true);
		inf.eliminarColumna(0,true);
		return inf;
	}

	public Informe listBooks(Usuario ID, int orden, boolean ultimos6, int anio, boolean compras, boolean ventas) throws CException {
		return compras && !ventas ? libros(ID,ultimos6,anio,"C") : ventas && !compras ? libros(ID,ultimos6,anio,"V") : libros(ID,ultimos6,anio,"V","C");
	}

	public Informe listBooks(Usuario ID, int orden, boolean ultimos6, int anio) throws CException {
		return libros(ID,ultimos6,anio,"B");
	}

	// Boletas por día: primer y último número, cantidad y total.
	public Informe receiptSummary(Usuario ID, int orden, Periodo periodo, int idPeriodoContable, int tipo, int idSucursal) throws CException {
		Informe inf=informe(ID,"Resumen de Boletas","SELECT d.Fecha AS \"Fecha\", MIN(d.Numero) AS \"Desde\", MAX(d.Numero) AS \"Hasta\", COUNT(*) AS \"Cantidad\","
			+" SUM(d.Total) AS \"Total\" FROM Documento d",tipos(tipo>0 ? new int[]{tipo} : new int[]{35,38,39,41}).y("d.Compra=0").periodo("d.Fecha",periodo)
			.id("d.IdPeriodoContable",idPeriodoContable).id("d.IdSucursal",idSucursal),"GROUP BY d.Fecha ORDER BY 1",new String[]{"Fecha"},"Total");
		totales(inf,"Días","Cantidad","Total");
		return inf;
	}

	// ---- más totales de ventas

	// Los primeros "cuantos" clientes de cada categoría de la clasificación, por monto.
	public Informe clientRankingByCategory(Usuario ID, int orden, int idClasificacion, Periodo periodo, int cuantos, int vista) throws CException {
		Informe inf=informe(ID,"Ranking de Clientes por Categoría","SELECT COALESCE(c.Nombre,'(sin categoría)') AS \"Categoría\", 0 AS \"N°\", e.Rut AS \"RUT\","
			+" e.Nombre AS \"Cliente\", CAST(ROUND(SUM("+monto(vista,true)+")) AS BIGINT) AS \"Total\", e.Id AS \"idCliente\""+DESDE_VENTA+DESDE_LINEA+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria",
			ventas().id("c.IdClasificacion",idClasificacion).periodo("d.Fecha",periodo),"GROUP BY c.Nombre, e.Id, e.Rut, e.Nombre ORDER BY 1, 5 DESC",new String[0],"Total");
		for(int i=0, n=0; i<inf.size(); i++) {
			n=i>0 && (""+inf.get(i,0)).equals(""+inf.get(i-1,0)) ? n+1 : 1;
			if(cuantos>0 && n>cuantos) inf.eliminarFila(i--);
			else inf.set(i,1,n);
		}
		aExtras(inf,"idCliente");
		inf.agregarTotal("Total",inf.getTotalColumna("Total"));
		return inf;
	}

	// Promedio de días entre el vencimiento de cada factura pagada y su último cobro.
	public Informe getDaysLateReport(Usuario ID, int orden, Periodo periodo, int idCliente, int idTipoCliente, int idVendedor) throws CException {
		String atraso="DATEDIFF('DAY',PARSEDATETIME(CAST(d.FechaVencimiento AS VARCHAR),'yyyyMMdd'),PARSEDATETIME(CAST((SELECT MAX(p.Fecha) FROM PagoDocumento pd"
			+" JOIN Pago p ON p.Id=pd.IdPago WHERE pd.IdDocumento=d.Id AND p.Nulo=0) AS VARCHAR),'yyyyMMdd'))";
		Informe inf=informe(ID,"Días de Atraso Promedio","SELECT 0 AS \"N°\", e.Rut AS \"RUT\", e.Nombre AS \"Cliente\", CAST(AVG("+atraso+") AS DECIMAL(10,1)) AS \"Días Atraso\", e.Id AS \"IdCliente\""
			+DESDE_VENTA,tipos(FACTURAS).y("d.Compra=0").y("d.Saldo=0").y("d.FechaVencimiento>0")
			.y("EXISTS(SELECT 1 FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago WHERE pd.IdDocumento=d.Id AND p.Nulo=0)").periodo("d.Fecha",periodo)
			.id("d.IdCliente",idCliente).id("e.IdTipoCliente",idTipoCliente).id("d.IdVendedor",idVendedor),"GROUP BY e.Id, e.Rut, e.Nombre ORDER BY "+(orden==1 ? "3" : "4 DESC"),new String[0]);
		aExtras(inf,"IdCliente"); // AverageDaysLateReportDialog abre el cliente por él
		inf.ponerCorrelativo(0);
		totales(inf,"Clientes");
		return inf;
	}

	// Cobros imputados a documentos, por vendedor del documento; vista 1 brutos, si no sin IVA (en la proporción del neto y exento del documento);
	// con comisión: ese porcentaje del monto.
	public Informe totalPaymentsBySeller(Usuario ID, int orden, Periodo periodoPago, Periodo periodoDoc, int idVendedor, boolean facturas, boolean otros, int p7,
			BigDecimal comision, int vista) throws CException {
		Informe inf=informe(ID,"Cobros por Vendedor","SELECT v.Rut AS \"RUT\", COALESCE(v.Nombre,'(sin vendedor)') AS \"Vendedor\", "
			+(vista==1 ? "SUM(pd.Monto)" : "CAST(ROUND(SUM(pd.Monto*(d.Neto+d.Exento)/NULLIF(CAST(d.Total AS DECIMAL),0))) AS BIGINT)")+" AS \"Monto\""
			+" FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago JOIN Documento d ON d.Id=pd.IdDocumento LEFT JOIN Empleado v ON v.Id=d.IdVendedor",
			filtroCobros(periodoPago,periodoDoc,idVendedor,facturas,otros),"GROUP BY v.Id, v.Rut, v.Nombre"+orden(orden,"2","1","3 DESC"),new String[0],"Monto");
		if(comision!=null && comision.signum()>0) {
			inf.insertarCol(3,"Comisión");
			for(int i=0; i<inf.size(); i++) inf.set(i,3,new BigDecimal(inf.getLong(i,2)).multiply(comision).divide(new BigDecimal(100),0,RoundingMode.HALF_UP).longValue());
			inf.formatearCifras(3);
		}
		totales(inf,"Vendedores","Monto","Comisión");
		return inf;
	}

	// Ventas por vendedor (empleado): documentos y monto neto.
	public Informe getEmployeeTotals(Usuario ID, int orden, int idEmpleado, Periodo periodo, boolean soloConMonto) throws CException {
		Informe inf=informe(ID,"Totales por Empleado","SELECT v.Rut AS \"RUT\", v.Nombre AS \"Empleado\", COUNT(d.Id) AS \"Documentos\", COALESCE(SUM("+monto(0,false)+"),0) AS \"Total\""
			+" FROM Empleado v LEFT JOIN Documento d ON d.IdVendedor=v.Id AND d.Compra=0 AND d.Nula=0"+(periodo!=null ? " AND d.Fecha BETWEEN ? AND ?" : ""),
			periodo!=null ? new Filtro().y("1=1",periodo.fechaIni.toInt(),periodo.fechaFin.toInt()).id("v.Id",idEmpleado) : new Filtro().id("v.Id",idEmpleado),
			"GROUP BY v.Id, v.Rut, v.Nombre"+(soloConMonto ? " HAVING COUNT(d.Id)>0" : "")+orden(orden,"2","4 DESC"),new String[0],"Total");
		totales(inf,"Empleados","Documentos","Total");
		return inf;
	}

	public Informe salesByPaymentCondition(Usuario ID, int orden, int idCliente, int idTipoCliente, Periodo periodo, int idVendedor, int vista) throws CException {
		return ventasPor(ID,"Ventas por Condición de Pago","COALESCE(cp.Descripcion,'(sin condición)') AS \"Condición de Pago\""," LEFT JOIN CondicionPago cp ON cp.Id=d.IdCondicionPago",
			ventas().id("d.IdCliente",idCliente).id("e.IdTipoCliente",idTipoCliente).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor),monto(vista,false),
			orden==1 ? "1" : "2 DESC",true);
	}

	// Por período contable del documento (sin él, el mes de su fecha): ventas e IVA débito, compras, IVA crédito y no recuperable, IVA a pagar, los gastos
	// del mes (pagos de gastos no nulos) y el resultado (ventas menos compras y gastos).
	public Informe totalesVentasComprasIva(Usuario ID, int idSucursal, Mes ini, Mes fin, boolean p4) throws CException {
		String mes="COALESCE(pc.Anio*100+pc.Mes,d.Fecha/100)", venta="CASE WHEN d.Compra=0 THEN "+SIGNO, compra="CASE WHEN d.Compra=1 THEN "+SIGNO;
		Filtro f=tipos(30,32,33,34,35,38,39,41,45,46,48,55,56,60,61).y(SIN_BOLETA_FACTURADA).meses(mes,ini,fin).id("d.IdSucursal",idSucursal);
		Filtro g=new Filtro().y("p.Gasto=1").y("p.Nulo=0").meses("p.Fecha/100",ini,fin).id("p.IdSucursal",idSucursal);
		f.valores.addAll(g.valores);
		Informe inf=informe(ID,"Totales de Ventas, Compras, IVA y Gastos","SELECT t.Mes AS \"Mes\", SUM(t.V) AS \"Ventas\", SUM(t.DB) AS \"IVA Débito\", SUM(t.C) AS \"Compras\","
			+" SUM(t.CR) AS \"IVA Crédito\", SUM(t.NR) AS \"IVA no Rec.\", SUM(t.DB-t.CR) AS \"IVA a Pagar\", SUM(t.G) AS \"Gastos\", SUM(t.V-t.C-t.G) AS \"Resultado\""
			+" FROM (SELECT "+mes+" AS Mes, "+venta+"(d.Neto+d.Exento) ELSE 0 END AS V, "+venta+"d.IVA ELSE 0 END AS DB, "+compra+"(d.Neto+d.Exento) ELSE 0 END AS C,"
			+" "+compra+"(d.IVA-d.IVANoRecuperable) ELSE 0 END AS CR, "+compra+"d.IVANoRecuperable ELSE 0 END AS NR, 0 AS G"
			+" FROM Documento d LEFT JOIN PeriodoContable pc ON pc.Id=d.IdPeriodoContable"+f.sql+" UNION ALL SELECT p.Fecha/100, 0, 0, 0, 0, 0, p.Monto FROM Pago p"+g.sql+") t",
			new Filtro().y("1=1",f.valores.toArray()),"GROUP BY t.Mes ORDER BY 1",new String[0],"Ventas","IVA Débito","Compras","IVA Crédito","IVA no Rec.","IVA a Pagar","Gastos","Resultado");
		for(int i=0; i<inf.size(); i++) inf.set(i,0,new Mes(inf.getInt(i,0)%100,inf.getInt(i,0)/100).toString());
		totales(inf,"Meses","Ventas","IVA Débito","Compras","IVA Crédito","IVA no Rec.","IVA a Pagar","Gastos","Resultado");
		return inf;
	}

	// ---- listados de clientes

	// las ventas del cliente (EN_VENTAS, como la Última Venta de los productos, y las facturas-de-compra que emite por lo que le vendemos: 45, 46),
	// no sus cotizaciones, notas de venta ni guías
	static final String VENTA_CLI=" FROM Documento d WHERE d.IdCliente=e.Id AND d.Compra=0 AND d.Nula=0 AND (d.Tipo IN "+EN_VENTAS+" OR d.Tipo IN (45, 46))";
	static final String[][] COLS_CLI={{"RUT","e.Rut"},{"Nombre","e.Nombre"},{"Nombre Corto","e.NombreCorto"},{"Giro","e.Giro"},{"Dirección","e.Direccion"},
		{"Comuna","co.Nombre"},{"Fono","e.Fono"},{"Fono 2","e.Fono2"},{"Email","e.Email"},{"Vendedor","v.Nombre"},{"Tipo","tc.Nombre"},
		{"IdCliente","e.Id"},
		{"Cond. Pago","cp.Descripcion"},{"Límite Crédito","e.LimiteCredito"},{"B","CASE WHEN e.Bloqueado=1 THEN 'B' ELSE '' END"},
		{"I","CASE WHEN e.Inactivo=1 THEN 'I' ELSE '' END"},{"idCli","e.Id"},{"Cumpleaños","e.FechaNacimiento"},
		{"Primera Venta","(SELECT MIN(d.Fecha)"+VENTA_CLI+")"},{"Última Venta","(SELECT MAX(d.Fecha)"+VENTA_CLI+")"}};

	// Nombre, RUT, Nombre Corto, Tipo->Nombre, Comuna->Nombre
	static final String[] ORDEN_CLI={"e.Nombre","e.Rut","e.NombreCorto","tc.Nombre, e.Nombre","co.Nombre, e.Nombre"};

	static Informe clientes(Usuario ID, String titulo, String cols, Filtro f, int orden) throws CException {
		return clientes(ID,titulo,cols,f,orden(orden,ORDEN_CLI));
	}

	static Informe clientes(Usuario ID, String titulo, String cols, Filtro f, String orden) throws CException {
		StringBuilder sel=new StringBuilder();
		for(String c: cols.split(",")) for(String[] cd: COLS_CLI) if(cd[0].equals(c)) sel.append(sel.length()==0 ? "SELECT " : ", ").append(cd[1]).append(" AS \"").append(c).append('"');
		Informe inf=informe(ID,titulo,sel+" FROM Cliente e LEFT JOIN Comuna co ON co.Id=e.IdComuna LEFT JOIN Empleado v ON v.Id=e.IdVendedor"
			+" LEFT JOIN TipoCliente tc ON tc.Id=e.IdTipoCliente LEFT JOIN CondicionPago cp ON cp.Id=e.IdCondicionPago",f,
			orden,new String[]{"Cumpleaños","Primera Venta","Última Venta"},"Límite Crédito");
		inf.agregarTotal("Clientes",(long)inf.size());
		return inf;
	}

	// Con ventas en el período (primeraVenta: la primera), sin ventas en otro; cumpleaños: el día y mes de nacimiento en ese período.
	static Filtro filtroClientes(Periodo conVentas, boolean primeraVenta, Periodo sinVentas, int idVendedor, int idTipo, int idSector, int bloqueado) {
		Filtro f=new Filtro().id("e.IdVendedor",idVendedor).id("e.IdTipoCliente",idTipo).id("e.IdSector",idSector).si(bloqueado==0 || bloqueado==1,"e.Bloqueado=?",bloqueado);
		if(conVentas!=null) f.y(primeraVenta ? "(SELECT MIN(d.Fecha)"+VENTA_CLI+") BETWEEN ? AND ?"
			: "EXISTS(SELECT 1"+VENTA_CLI+" AND d.Fecha BETWEEN ? AND ?)",conVentas.fechaIni.toInt(),conVentas.fechaFin.toInt());
		if(sinVentas!=null) f.y("NOT EXISTS(SELECT 1"+VENTA_CLI+" AND d.Fecha BETWEEN ? AND ?)",sinVentas.fechaIni.toInt(),sinVentas.fechaFin.toInt());
		return f;
	}

	// activo: DocumentTypes.STATUS_ACTIVE (1), STATUS_INACTIVE (0) o STATUS_ALL; bloqueado: 1 sí, 0 no, -1 ambos.
	public Informe customerList(Usuario ID, int orden, String nombreORut, Periodo conVentas, boolean primeraVenta, Periodo sinVentas, Periodo cumpleanos,
			int idVendedor, int idTipo, int idCondicionPago, int idSector, int activo, int bloqueado, boolean formatoLargo) throws CException {
		Filtro f=filtroClientes(conVentas,primeraVenta,sinVentas,idVendedor,idTipo,idSector,bloqueado).id("e.IdCondicionPago",idCondicionPago)
			.si(activo==0 || activo==1,"e.Inactivo=?",1-activo)
			.si(nombreORut!=null && nombreORut.length()>0,"(UPPER(e.Nombre) LIKE ? OR e.Rut LIKE ?)","%"+(""+nombreORut).toUpperCase()+"%",nombreORut+"%");
		if(cumpleanos!=null) f.y(cumpleanos.fechaIni.toInt()%10000<=cumpleanos.fechaFin.toInt()%10000 ? "MOD(e.FechaNacimiento,10000) BETWEEN ? AND ?"
			: "(MOD(e.FechaNacimiento,10000)>=? OR MOD(e.FechaNacimiento,10000)<=?)",cumpleanos.fechaIni.toInt()%10000,cumpleanos.fechaFin.toInt()%10000);
		Informe inf=clientes(ID,"Listado de Clientes","RUT,Nombre,Nombre Corto,Giro,Dirección,Comuna,Fono,Email,Vendedor,Tipo,Primera Venta"
			+(formatoLargo ? ",Fono 2,Cond. Pago,Límite Crédito,B,I,Cumpleaños,Última Venta" : "")+",IdCliente",f,orden);
		aExtras(inf,"IdCliente"); // CustomerListDialog
		return inf;
	}

	// activo: como en customerList (ClienteListDialog manda DocumentTypes.ACTIVE, INACTIVE o BOTH). La ventana marca en su lugar la B de Bloquear en la columna 5
	// y el monto de Asignar Crédito en la 8.
	public Informe queryClients(Usuario ID, int orden, Periodo conVentas, boolean primeraVenta, Periodo sinVentas, int idVendedor, int idTipo, int activo,
			int bloqueado, int idAseguramiento) throws CException {
		return extras(clientes(ID,"Listado de Clientes","RUT,Fono,Comuna,Nombre,I,B,Tipo,Email,Límite Crédito,Vendedor,IdCliente",filtroClientes(conVentas,primeraVenta,sinVentas,
			idVendedor,idTipo,-1,bloqueado).si(activo==0 || activo==1,"e.Inactivo=?",1-activo).id("e.IdAseguramiento",idAseguramiento),
			orden(orden,ORDEN_CLI[0],ORDEN_CLI[1],ORDEN_CLI[2],ORDEN_CLI[3],"e.LimiteCredito DESC, e.Nombre")),"IdCliente");
	}

	// ---- ingresos de equipos al servicio técnico (IngresoEquipo de DataAccess_; su estado, el del último paso de su historial)

	public Informe listEquipmentIntakes(Usuario ID, int orden, int idCliente, int idSucursal, Periodo recepcion, int idEstado, String serie, int idMarca,
			int idModelo, int docRecepcion, int docEntrega, int idTecnico) throws CException {
		Filtro f=new Filtro().id("i.IdCliente",idCliente).id("i.IdSucursal",idSucursal).periodo("i.Fecha",recepcion).id(DataAccess_.ESTADO_INGRESO,idEstado)
			.si(serie!=null,"UPPER(e.NumeroSerie) LIKE ?",serie==null ? "" : serie.toUpperCase()+"%").id("e.IdMarca",idMarca).id("e.IdModelo",idModelo)
			.id("i.FolioRecepcion",docRecepcion).id("i.FolioEntrega",docEntrega).id("i.IdTecnico",idTecnico);
		Informe inf=informe(ID,"Listado de Ingresos de Equipos","SELECT i.Numero AS \"Número\", i.Fecha AS \"F.Recepción\", CASEWHEN(i.Nulo=1, '*** NULO ***', c.Nombre) AS \"Cliente\","
			+" (SELECT Nombre FROM EstadoEquipo WHERE Id="+DataAccess_.ESTADO_INGRESO+") AS \"Estado\", m.Nombre AS \"Marca\", o.Nombre AS \"Modelo\", e.NumeroSerie AS \"Serie\","
			+" i.FolioRecepcion AS \"Doc.Recep.\", i.FolioEntrega AS \"Doc.Entrega\", sc.Nombre AS \"Sucursal cliente\" FROM IngresoEquipo i LEFT JOIN Equipo e ON e.Id=i.IdEquipo"
			+" LEFT JOIN Cliente c ON c.Id=i.IdCliente LEFT JOIN Marca m ON m.Id=e.IdMarca LEFT JOIN Modelo o ON o.Id=e.IdModelo LEFT JOIN SucursalCliente sc ON sc.Id=i.IdSucursal",
			f,orden(orden,"i.Numero","i.Fecha, i.Numero","c.Nombre, i.Numero"),new String[]{"F.Recepción"});
		totales(inf,"Ingresos");
		return inf;
	}

	// Contactos con clientes (ContactoConCliente de DataAccess_) por período de la gestión y de la próxima; más observaciones: el texto entero.
	public Informe informeContactos(Usuario ID, int orden, int idCliente, int idVendedor, Periodo gestion, Periodo proxima, int idModo, boolean verMasObs) throws CException {
		Informe inf=informe(ID,"Contactos con Clientes","SELECT g.Fecha AS \"Fecha\", c.Nombre AS \"Cliente\", g.Nombre AS \"Contacto\", m.NombreCorto AS \"Modo\", "
			+(verMasObs ? "g.Observaciones" : "LEFT(g.Observaciones, 60)")+" AS \"Observaciones\", g.FechaProx AS \"Próx.Gestión\", mp.NombreCorto AS \"Modo Próx.\", g.Id, g.IdCliente"
			+" FROM ContactoConCliente g LEFT JOIN Cliente c ON c.Id=g.IdCliente LEFT JOIN ModoContactoCliente m ON m.Id=g.IdModo LEFT JOIN ModoContactoCliente mp ON mp.Id=g.IdModoProx",
			new Filtro().id("g.IdCliente",idCliente).id("g.IdVendedor",idVendedor).periodo("g.Fecha",gestion).periodo("g.FechaProx",proxima).id("g.IdModo",idModo),
			orden(orden,"g.Fecha, c.Nombre","c.Nombre, g.Fecha","g.FechaProx, c.Nombre","c.Nombre, g.FechaProx"),new String[]{"Fecha","Próx.Gestión"});
		extras(inf,"id","idCliente");
		totales(inf,"Contactos");
		return inf;
	}

	// ---- asistencia de empleados (Asistencia de DataAccess_: Entrada y Salida hhmmss); las horas de un día, de la entrada a la salida

	static String hhmm(String c) { return "CASE WHEN "+c+" IS NULL THEN '' ELSE LPAD(CAST("+c+"/10000 AS VARCHAR), 2, '0')||':'||LPAD(CAST(MOD("+c+"/100, 100) AS VARCHAR), 2, '0') END"; }
	static String segundos(String c) { return "("+c+"/10000*3600+MOD("+c+"/100, 100)*60+MOD("+c+", 100))"; }
	static final String HORAS="CAST(COALESCE("+segundos("a.Salida")+"-"+segundos("a.Entrada")+", 0)/3600.0 AS DECIMAL(10,2))";

	// Cada día del período con cada empleado del estado (1 vigentes, 0 no, 2 todos), registrado o no; sin período, los días registrados.
	public Informe listAttendance(Usuario ID, int orden, int idEmpleado, Periodo periodo, int estado) throws CException {
		String dia="PARSEDATETIME(CAST(? AS VARCHAR), 'yyyyMMdd')";
		String dias=periodo==null ? "(SELECT DISTINCT Fecha AS Dia FROM Asistencia)" : "(SELECT CAST(FORMATDATETIME(DATEADD('DAY', X, "+dia+"), 'yyyyMMdd') AS INT) AS Dia"
			+" FROM SYSTEM_RANGE(0, DATEDIFF('DAY', "+dia+", "+dia+")))";
		Filtro f=new Filtro();
		if(periodo!=null) for(Fecha x: new Fecha[]{periodo.fechaIni,periodo.fechaIni,periodo.fechaFin}) f.valores.add(x.toInt());
		Informe inf=informe(ID,"Asistencia","SELECT d.Dia AS \"Fecha\", e.Nombre AS \"Empleado\", "+hhmm("a.Entrada")+" AS \"Entrada\", "+hhmm("a.Salida")+" AS \"Salida\", "
			+HORAS+" AS \"Horas\", e.Rut AS \"RUT\", COALESCE(a.Nota, '') AS \"Nota\", e.Id AS \"idEmpleado\" FROM "+dias+" d CROSS JOIN Empleado e"
			+" LEFT JOIN Asistencia a ON a.Fecha=d.Dia AND a.IdEmpleado=e.Id",f.id("e.Id",idEmpleado).si(estado!=2,"e.Inactivo=1-?",estado)
			.si(periodo==null,"a.Fecha IS NOT NULL"),orden(orden,"d.Dia, e.Nombre","e.Nombre, d.Dia"),new String[]{"Fecha"});
		inf.pasarAExtra(inf.getNCol("idEmpleado"),"idEmpleado");
		totales(inf,"Registros");
		inf.agregarTotal("Horas",inf.getTotalColumnaBD(inf.getNCol("Horas"))); // con sus decimales: 8.5 horas no son 9
		return inf;
	}

	public Informe totalesHorasAsistenciaPorEmpleado(Usuario ID, int orden, int idEmpleado, Periodo periodo) throws CException {
		Informe inf=informe(ID,"Horas de Asistencia por Empleado","SELECT e.Rut AS \"RUT\", e.Nombre AS \"Empleado\", COUNT(*) AS \"Días\", SUM("+HORAS+") AS \"Horas\","
			+" CAST(SUM("+HORAS+")/COUNT(*) AS DECIMAL(10,2)) AS \"Prom.Día\", SUM(CASE WHEN a.Entrada IS NOT NULL AND a.Salida IS NULL THEN 1 ELSE 0 END) AS \"Sin Salida\""
			+", e.Id AS \"idEmpleado\" FROM Asistencia a JOIN Empleado e ON e.Id=a.IdEmpleado",new Filtro().id("e.Id",idEmpleado).periodo("a.Fecha",periodo),
			"GROUP BY e.Id, e.Rut, e.Nombre"+orden(orden,"e.Nombre","4 DESC"),new String[0]);
		inf.pasarAExtra(6,"idEmpleado");
		totales(inf,"Empleados");
		inf.agregarTotal("Horas",inf.getTotalColumnaBD(inf.getNCol("Horas")));
		return inf;
	}

	// ---- entregas programadas (EntregaProgramada de DataAccess_): sus líneas, de los días de la semana pedidos (vacío: todos) y el turno
	// (mañana, tarde o ambos si ninguno)

	static Filtro entregas(int idCliente, int idProducto, Vector dias, boolean manana, boolean tarde) {
		Filtro f=new Filtro().id("e.IdCliente",idCliente).id("l.IdProducto",idProducto).si(manana!=tarde,"e.Turno=?",manana ? "MORNING" : "AFTERNOON");
		if(dias!=null && dias.size()>0) {
			StringBuilder s=new StringBuilder();
			for(Object d: dias) s.append(s.length()==0 ? "(" : " OR ").append("(','||e.Dias||',') LIKE ?");
			Object[] v=new Object[dias.size()];
			for(int i=0; i<v.length; i++) v[i]="%,"+dias.get(i)+",%";
			f.y(s+")",v);
		}
		return f;
	}

	// El lugar de entrega: la sucursal del cliente, o su propia dirección (IdSucursal 0, como la guarda Entrega Programada).
	static final String LUGAR_ENTREGA="COALESCE(s.Direccion, c.Direccion, '')";

	public Informe queryDeliveryDetails(Usuario ID, int orden, int idCliente, int idProducto, Vector dias, boolean manana, boolean tarde) throws CException {
		Filtro f=entregas(idCliente,idProducto,dias,manana,tarde);
		Informe inf=informe(ID,"Detalles de Entregas Programadas","SELECT e.Id AS \"Id\", c.Nombre AS \"Cliente\", COALESCE(p.Codigo, l.Codigo) AS \"Código\", e.Dias AS \"Días\","
			+" CASE e.Turno WHEN 'MORNING' THEN 'M' WHEN 'AFTERNOON' THEN 'T' ELSE '' END AS \"T\", l.Descripcion AS \"Producto\", l.Cantidad AS \"Cantidad\","
			+" "+LUGAR_ENTREGA+" AS \"Lugar de Entrega\", l.Precio AS \"Precio\", e.Usuario AS \"Usuario\" FROM EntregaProgramada e JOIN EntregaProgramadaDetalle l ON l.IdEntrega=e.Id"
			+" LEFT JOIN Producto p ON p.Id=l.IdProducto LEFT JOIN Cliente c ON c.Id=e.IdCliente LEFT JOIN SucursalCliente s ON s.Id=e.IdSucursal",f,orden(orden,"c.Nombre, e.Id","c.Nombre, "+LUGAR_ENTREGA+", e.Id","e.Id","l.Descripcion, c.Nombre, e.Id"),
			new String[0]);
		totales(inf,"Líneas","Cantidad");
		return inf;
	}

	// Las entregas (una fila cada una, con alguna línea del producto si se pide) y su total: cantidad por precio menos el % de descuento.
	public Informe listScheduledDeliveries(Usuario ID, int orden, int idCliente, int idProducto, Vector dias, boolean manana, boolean tarde) throws CException {
		Informe inf=informe(ID,"Entregas Programadas","SELECT DISTINCT CAST(e.Id AS INT) AS \"Id\", c.Nombre AS \"Cliente\", e.Dias AS \"Días\", e.Usuario AS \"Usuario\","
			+" CASE e.Turno WHEN 'MORNING' THEN 'M' WHEN 'AFTERNOON' THEN 'T' ELSE '' END AS \"T\", "+LUGAR_ENTREGA+" AS \"Lugar de Entrega\", (SELECT"
			+" CAST(SUM(x.Cantidad*x.Precio*(100-x.Descuento)/100) AS BIGINT) FROM EntregaProgramadaDetalle x WHERE x.IdEntrega=e.Id) AS \"Total\" FROM EntregaProgramada e"
			+" JOIN EntregaProgramadaDetalle l ON l.IdEntrega=e.Id LEFT JOIN Cliente c ON c.Id=e.IdCliente LEFT JOIN SucursalCliente s ON s.Id=e.IdSucursal",
			entregas(idCliente,idProducto,dias,manana,tarde),orden(orden,"2, 1","2, 6, 1","1"),new String[0]);
		totales(inf,"Entregas","Total");
		return inf;
	}

	// ---- liquidaciones de mandantes (liquidaciones y facturas de liquidación, DocumentTypes.SETTLEMENT, SETTLEMENT_INVOICE y ELECTRONIC_SETTLEMENT_INVOICE, al mandante como
	// cliente): con IVA, sin IVA o todas

	public Informe listadoLiquidaciones(Usuario ID, int orden, int idMandante, Periodo emision, boolean conIva, boolean sinIva) throws CException {
		Informe inf=documentos(ID,"Listado de Liquidaciones",false,"Tipo,Número,idDoc,Fecha,Cliente,Exento,Neto,IVA,Total,Saldo,IdTipo",
			tipos(facturacion.ent.DocumentTypes.SETTLEMENT,facturacion.ent.DocumentTypes.SETTLEMENT_INVOICE,facturacion.ent.DocumentTypes.ELECTRONIC_SETTLEMENT_INVOICE).id("d.IdCliente",idMandante).periodo("d.Fecha",emision)
			.si(conIva!=sinIva,conIva ? "d.IVA>0" : "d.IVA=0"),orden(orden,ORDEN_DOC));
		inf.pasarAExtra(inf.getNCol("IdTipo"),"tipo");
		return inf;
	}

	// ---- comisiones por línea de venta del vendedor (DataAccess_: ComisionPorc y ComisionMonto de DetalleDocumento, si no el % del vendedor);
	// las notas de crédito restan. Corto: 10 columnas; largo: 17. La columna 2 es el id del documento.

	static final String PORC_COMISION="COALESCE(l.ComisionPorc, v.PorcComision)";
	static final String COMISION="CASE WHEN d.Tipo IN (60, 61) THEN -1 ELSE 1 END*COALESCE(l.ComisionMonto, ROUND(l.Total*"+PORC_COMISION+"/100, 0))";

	public Informe loadReport(Usuario ID, int orden, int idVendedor, int idTipoCliente, Periodo periodo, boolean corto, boolean sinAnuladas) throws CException {
		return comisiones(ID,orden,idVendedor,idTipoCliente,periodo,corto,sinAnuladas,lista(30,32,33,34,35,39,55,56,60,61),PORC_COMISION,COMISION);
	}

	// porc y comision: el % y la comisión de cada línea; valores: los de sus '?'.
	static Informe comisiones(Usuario ID, int orden, int idVendedor, int idTipoCliente, Periodo periodo, boolean corto, boolean sinAnuladas, Vector<Integer> tipos,
			String porc, String comision, Object... valores) throws CException {
		Filtro f=new Filtro();
		f.valores.addAll(java.util.Arrays.asList(valores));
		String largo=corto ? "" : " l.Cantidad AS \"Cant.\", l.Precio AS \"Precio\", l.Costo AS \"Costo\", CASE WHEN l.Total=0 THEN 0 ELSE ROUND((l.Total-l.Costo*l.Cantidad)*100.0/l.Total, 1) END"
			+" AS \"Margen %\", CASE WHEN l.Total+l.Descuento=0 THEN 0 ELSE ROUND(l.Descuento*100.0/(l.Total+l.Descuento), 1) END AS \"Dcto %\", CASE WHEN l.ComisionMonto IS NOT NULL"
			+" THEN '$' WHEN l.ComisionPorc IS NOT NULL THEN '%' ELSE '' END AS \"Manual\", e.Rut AS \"RUT\",";
		Informe inf=informe(ID,"Detalle de Comisiones de Vendedor","SELECT "+TIPO+" AS \"Tipo\", d.Numero AS \"Número\", d.Id AS \"Id\", d.Fecha AS \"Fecha\", l.Codigo AS \"Código\","
			+" l.Descripcion AS \"Producto\", e.Nombre AS \"Cliente\","+largo+" l.Total AS \"Neto\", "+porc+" AS \"% Com.\", "+comision+" AS \"Comisión\","
			+" d.Tipo AS \"tipoDoc\", l.Linea AS \"nItem\", l.IdProducto AS \"IdProducto\" FROM DetalleDocumento l JOIN Documento d ON d.Id=l.IdDocumento"
			+" LEFT JOIN Cliente e ON e.Id=d.IdCliente LEFT JOIN Vendedor v ON v.IdEmpleado=d.IdVendedor",
			f.y("d.Compra=0").en("d.Tipo",tipos).y("d.IdVendedor=?",idVendedor).id("e.IdTipoCliente",idTipoCliente)
			.periodo("d.Fecha",periodo).si(sinAnuladas,"d.Nula=0"),orden(orden,"d.Fecha, d.Tipo, d.Numero","l.Descripcion, d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero"),
			new String[]{"Fecha"},"Neto","Comisión");
		for(String c: new String[]{"IdProducto","nItem","tipoDoc"}) inf.pasarAExtra(inf.getNCol(c),c);
		totales(inf,"Líneas","Neto","Comisión");
		return inf;
	}

	// ---- productos

	// Con venta o compra en el período; estado: DocumentTypes.STATUS_ACTIVE (1), STATUS_INACTIVE (0) o todos; con stock sí / no: controla stock;
	// con materias primas sí / no: con componentes (ComponenteProducto) o sin ellos.
	public Informe listProducts(Usuario ID, int orden, Periodo conVenta, Periodo conCompra, int idSucursal, int idCategoria, int idProducto, String texto, int estado,
			boolean conStock, boolean sinStock, boolean materialSi, boolean materialNo) throws CException {
		String componentes="EXISTS(SELECT 1 FROM ComponenteProducto cp WHERE cp.IdProducto=pr.Id)";
		return productos(ID,orden,conVenta,null,conCompra,idSucursal,idCategoria,idProducto,texto,estado,conStock,sinStock,
			new Filtro().si(materialSi,componentes).si(materialNo,"NOT "+componentes));
	}

	// Sin venta en el período sinVenta; f: las otras condiciones (productList: las demás de su ventana).
	static Informe productos(Usuario ID, int orden, Periodo conVenta, Periodo sinVenta, Periodo conCompra, int idSucursal, int idCategoria, int idProducto, String texto, int estado,
			boolean conStock, boolean sinStock, Filtro f) throws CException {
		String ultima="(SELECT MAX(d.Fecha) FROM DetalleDocumento dt JOIN Documento d ON d.Id=dt.IdDocumento WHERE dt.IdProducto=pr.Id AND d.Nula=0 AND d.Compra=";
		String hay="EXISTS(SELECT 1 FROM DetalleDocumento dt JOIN Documento d ON d.Id=dt.IdDocumento WHERE dt.IdProducto=pr.Id AND d.Nula=0 AND d.Fecha BETWEEN ? AND ? AND d.Compra=";
		String venta="0 AND d.Tipo IN "+EN_VENTAS, compra="1 AND d.Tipo IN "+EN_FACTURAS_COMPRA; // sólo las ventas y las facturas de compra, no los vales, las tomas de inventario ni las órdenes de compra
		f.id("pr.IdCategoria",idCategoria).id("pr.Id",idProducto).si(estado==0 || estado==1,"pr.Inactivo=?",1-estado)
			.si(conStock && !sinStock,"pr.ControlStock=1").si(sinStock && !conStock,"pr.ControlStock=0")
			.si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%");
		if(conVenta!=null) f.y(hay+venta+(idSucursal>0 ? " AND d.IdSucursal=?)" : ")"),conVenta.fechaIni.toInt(),conVenta.fechaFin.toInt()).si(idSucursal>0,"1=1",idSucursal);
		if(sinVenta!=null) f.y("NOT "+hay+venta+")",sinVenta.fechaIni.toInt(),sinVenta.fechaFin.toInt());
		if(conCompra!=null) f.y(hay+compra+")",conCompra.fechaIni.toInt(),conCompra.fechaFin.toInt());
		Informe inf=informe(ID,"Listado de Productos","SELECT pr.Codigo AS \"Código\", u.NombreCorto AS \"Unid.\", c.Nombre AS \"Categoría\", pr.Descripcion AS \"Producto\","
			+" COALESCE(st.Cantidad,0) AS \"Stock\", "+ultima+venta+") AS \"Última Venta\", "+ultima+compra+") AS \"Última Compra\", pr.Id, pr.TipoItem"+DESDE_PROD+movimientos("st","")
			+" LEFT JOIN Unidad u ON u.Id=pr.IdUnidad",f,orden(orden,ORDEN_PROD_CAT),new String[]{"Última Venta","Última Compra"},"Stock");
		extras(inf,"idProducto","tipo"); // ProductListDialog2 abre la ficha del tipo (InvoiceHelper.openDialogForKind)
		inf.agregarTotal("Productos",(long)inf.size());
		return inf;
	}

	// Los documentos de venta elegidos (facturacion.ent.CreditNote: número y tipo).
	static Filtro elegidos(Vector docs) {
		Filtro f=new Filtro().y("d.Nula=0").y("d.Compra=0");
		StringBuilder cond=new StringBuilder();
		for(Object o: docs) {
			cond.append(cond.length()==0 ? "" : " OR ").append("(d.Numero=? AND d.Tipo=?)");
			f.valores.add(((facturacion.ent.CreditNote)o).number);
			f.valores.add(((facturacion.ent.CreditNote)o).type);
		}
		return f.y(docs.size()==0 ? "1=0" : "("+cond+")");
	}

	// Productos de los documentos elegidos: producto, cantidad, monto y kilos en las columnas 23, 3, 22 y 2, las que DocumentosChoferDialog imprime
	// (Informe.setColumns) a lo ancho de la hoja carta, sumando las tres cifras.
	public Informe listProducts(Usuario ID, int orden, Vector docs) throws CException {
		return enPosiciones(informe(ID,"Productos de los Documentos","SELECT "+PRODUCTO_LINEA+" AS \"Producto\", SUM(dt.Cantidad) AS \"Cantidad\", SUM(dt.Total) AS \"Total\","
			+" SUM(dt.Cantidad*pr.Kilos) AS \"Kilos\" FROM Documento d"+DESDE_LINEA,elegidos(docs),"GROUP BY dt.IdProducto, "+PRODUCTO_LINEA+" ORDER BY 1",
			new String[0],"Cantidad","Total","Kilos"),new int[]{280,70,91,90},23,3,22,2);
	}

	// Las columnas del informe, con sus anchos de impresión (puntos), llevadas a esas posiciones (las demás, vacías): las que elige por su número
	// la ventana que lo imprime.
	static Informe enPosiciones(Informe inf, int[] anchos, int... pos) {
		inf.setAnchosCol(anchos);
		int ancho=0;
		for(int p: pos) ancho=Math.max(ancho,p+1);
		inf.agregarColsConTitulo(ancho-pos.length,null,"");
		int[] donde=new int[pos.length];
		for(int i=0; i<pos.length; i++) donde[i]=i;
		for(int i=0; i<pos.length; i++) {
			inf.swapCols(donde[i],pos[i]);
			for(int j=i+1; j<pos.length; j++) if(donde[j]==pos[i]) donde[j]=donde[i];
		}
		return inf;
	}

	// ---- pagos anulados (Pago.Nulo 1, con la fecha y hora y el usuario que lo anuló)

	// cobros: los de Pagos Recibidos Eliminados (con su cliente); si no, los de Emitidos (a proveedores y gastos).
	public Informe listDeletedPayments(Usuario ID, int orden, int p2, int idParte, Periodo emision, int p5, Object p6, int numeroDoc, boolean cobros, boolean p9,
			boolean p10, boolean p11, boolean formatoCorto, Periodo anulacion, String usuario) throws CException {
		String parte=cobros ? "Cliente" : "Proveedor";
		Filtro f=new Filtro().y("p.Nulo=1").y(cobros ? "p.IdCliente>0" : "p.IdCliente=0").id("p.Id"+parte,idParte).periodo("p.Fecha",emision).si(anulacion!=null,"p.FechaNulo/1000000 BETWEEN ? AND ?",
			anulacion==null ? 0 : anulacion.fechaIni.toInt(),anulacion==null ? 0 : anulacion.fechaFin.toInt()).si(usuario!=null && usuario.length()>0,"p.UsuarioNulo=?",usuario)
			.si(numeroDoc>0,"EXISTS(SELECT 1 FROM PagoDocumento pd JOIN "+DOCS_PAGADOS+" dd ON dd.Id=pd.IdDocumento WHERE pd.IdPago=p.Id AND dd.Numero=?)",numeroDoc);
		StringBuilder sel=new StringBuilder("SELECT p.FechaNulo AS \"Anulado\"");
		for(String c: ("Número,Fecha,T,Medio,"+parte+",Sucursal,Monto,Documentos"+(formatoCorto ? "" : ",Usuario,Cuenta,Fecha Cheque,Imputado")).split(","))
			for(String[] cd: COLS_PAGO) if(cd[0].equals(c)) sel.append(", ").append(cd[1]).append(" AS \"").append(c).append('"');
		Informe inf=extras(informe(ID,"Pagos Anulados",sel+", p.UsuarioNulo AS \"Anuló\", p.Id FROM Pago p LEFT JOIN "+parte+" e ON e.Id=p.Id"+parte+" LEFT JOIN Sucursal s ON s.Id=p.IdSucursal",
			f,orden(orden,"p.FechaNulo","p.Id","p.Monto"),new String[]{"Fecha","Fecha Cheque"},"Monto","Imputado"),"id");
		for(int i=0; i<inf.size(); i++) inf.set(i,0,new reutil.FechaHora(inf.getLong(i,0)));
		totales(inf,"Pagos","Monto");
		return inf;
	}

	// ---- listados de proveedores (con compras en el período, si se da)

	static final String[][] COLS_PROV={{"RUT","e.Rut"},{"Nombre Corto","e.NombreCorto"},{"Nombre","e.Nombre"},{"Giro","e.Giro"},{"Fono","e.Fono"},
		{"Comuna","co.Nombre"},{"Email","e.Email"},{"Dirección","e.Direccion"},{"Contacto","e.Contacto"},{"Cond. Pago","cp.Descripcion"},
		{"idProveedor","e.Id"},
		{"N","CASE WHEN e.Nacional=1 THEN 'N' ELSE 'E' END"},{"Celular","e.Celular"},
		{"Última Compra","(SELECT MAX(d.Fecha) FROM Documento d WHERE d.IdProveedor=e.Id AND d.Compra=1 AND d.Nula=0)"},{"idProv","e.Id"}};

	// activo: 1 los activos, 0 los inactivos, otro: ambos; f: las demás condiciones.
	static Informe proveedores(Usuario ID, String cols, String nombre, Periodo conCompras, int activo, int orden, Filtro f) throws CException {
		StringBuilder sel=new StringBuilder();
		for(String c: cols.split(",")) for(String[] cd: COLS_PROV) if(cd[0].equals(c)) sel.append(sel.length()==0 ? "SELECT " : ", ").append(cd[1]).append(" AS \"").append(c).append('"');
		f.si(nombre!=null && nombre.length()>0,"(UPPER(e.Nombre) LIKE ? OR UPPER(e.NombreCorto) LIKE ? OR e.Rut LIKE ?)",
			"%"+(""+nombre).toUpperCase()+"%","%"+(""+nombre).toUpperCase()+"%",nombre+"%").si(activo==0 || activo==1,"e.Inactivo=?",1-activo);
		if(conCompras!=null) f.y("EXISTS(SELECT 1 FROM Documento d WHERE d.IdProveedor=e.Id AND d.Compra=1 AND d.Nula=0 AND d.Fecha BETWEEN ? AND ?)",
			conCompras.fechaIni.toInt(),conCompras.fechaFin.toInt());
		Informe inf=informe(ID,"Listado de Proveedores",sel+" FROM Proveedor e LEFT JOIN Comuna co ON co.Id=e.IdComuna LEFT JOIN CondicionPago cp ON cp.Id=e.IdCondicionPago",
			f,orden(orden,"e.Nombre","e.Rut","e.NombreCorto","e.Nacional, e.Nombre","co.Nombre, e.Nombre"),new String[]{"Última Compra"});
		inf.agregarTotal("Proveedores",(long)inf.size());
		return inf;
	}

	// Sin conInactivos, sólo los activos.
	public Informe listSuppliers(Usuario ID, int orden, Periodo conCompras, String nombre, boolean conInactivos, boolean formatoLargo) throws CException {
		Informe inf=proveedores(ID,"RUT,Nombre Corto,Nombre,Giro,Fono,Comuna,Email"+(formatoLargo ? ",Dirección,Contacto,Cond. Pago,Última Compra" : "")+",idProveedor",nombre,conCompras,
			conInactivos ? 2 : 1,orden,new Filtro());
		aExtras(inf,"idProveedor"); // SupplierListDialog
		return inf;
	}

	public Informe listSuppliers(Usuario ID, int orden, String nombre, Periodo conCompras, int activo, boolean sii, boolean mercado, boolean cualquiera) throws CException {
		return extras(proveedores(ID,"RUT,Nombre Corto,Nombre,Giro,Fono,Celular,Comuna,N,Cond. Pago,Email,Dirección,idProv",nombre,conCompras,activo,orden,
			new Filtro().facturador(sii,mercado,cualquiera)),"idProveedor");
	}

	// ---- más compras y despachos

	// Compras por categoría (de una clasificación).
	public Informe buildReport(Usuario ID, int orden, int idClasificacion, int idProveedor, Periodo periodo, int vista) throws CException {
		Filtro f=compras().id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo);
		f.valores.add(0,idClasificacion); // los del JOIN: un producto sin categoría de la clasificación (-1: todas) va en '(sin categoría)'
		f.valores.add(0,idClasificacion);
		Informe inf=ventasPor(ID,"Compras por Categoría","COALESCE(c.Nombre,'(sin categoría)') AS \"Categoría\", COALESCE(c.Id,-1) AS \"IdCategoria\"",DESDE_COMPRA+DESDE_LINEA
			+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria AND (c.IdClasificacion=? OR ?<=0)",f,monto(vista,true),orden==1 ? "3 DESC" : "1",true);
		inf.copiarAExtra(1,"IdCategoria");
		inf.eliminarColumna(1,true);
		return inf;
	}

	// Compras por ítem: cantidad, monto y precio promedio.
	public Informe buildReport(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int idProducto, String texto, int vista, int p8, int p9)
			throws CException {
		Informe inf=informe(ID,"Compras por Ítem","SELECT pr.Codigo AS \"Código\", "+PRODUCTO_LINEA+" AS \"Producto\", SUM("+SIGNO+"dt.Cantidad) AS \"Cantidad\","
			+" CAST(ROUND(SUM("+monto(vista,true)+")) AS BIGINT) AS \"Total\", CAST(SUM("+monto(vista,true)+")/NULLIF(SUM("+SIGNO+"dt.Cantidad),0) AS DECIMAL(18,2)) AS \"Precio Prom.\","
			+" dt.IdProducto AS \"IdProducto\", COALESCE(pr.TipoItem,0) AS \"Tipo\""+DESDE_COMPRA+DESDE_LINEA,compras().id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo).id("d.IdCuentaContable",p9).id("pr.IdCategoria",idCategoria).id("pr.Id",idProducto)
			.si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%"),
			"GROUP BY dt.IdProducto, pr.Codigo, "+PRODUCTO_LINEA+", pr.TipoItem"+orden(orden,"4 DESC","2","1","3 DESC"),new String[0],"Total","Precio Prom.");
		aExtras(inf,"IdProducto","Tipo"); // ItemPurchasesDialog abre la ficha o las compras del producto
		totales(inf,"Ítems","Cantidad","Total");
		return inf;
	}

	// Guías recibidas de proveedores (guía: 50 o 52; otro: ambas), línea a línea.
	public Informe query(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto, int tipoGuia)
			throws CException {
		return lineas(ID,"Guías Recibidas",true,"Tipo,Número,Fecha,Proveedor,Código,Producto,Cantidad,Precio,Unid.",new Filtro().y("d.Nula=0").y("d.Compra=1")
			.en("d.Tipo",tipoGuia==50 || tipoGuia==52 ? lista(tipoGuia) : lista(50,52)).id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo)
			.id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto)
			.si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(dt.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%"),orden(orden,ORDEN_LINEA_PROV));
	}

	// Las invoices de importación: los documentos de compra con DatosInvoice.
	static final String INVOICE="EXISTS(SELECT 1 FROM DatosInvoice i WHERE i.IdDocumento=d.Id)";

	// Detalle de invoices (InvoiceDetailDialog3): las líneas de las invoices de importación (con DatosInvoice), el id del documento en la columna 2 (con él corrige
	// el producto de una línea); 12 columnas, 10 con un producto.
	public Informe query(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo, boolean oficial,
			int vista, Object p10, int p11) throws CException {
		Informe inf=lineas(ID,"Detalle de Invoices",true,"Fecha,Tipo,ID,Referencia,Proveedor"+(idProducto>0 ? "" : ",Categoría,Código")+","+(oficial ? "Producto" : "Descripción")
			+",Cantidad,Precio,Total,Unid.,tipoVale,IdProducto,tipoProducto,nItem,tipoDoc,exento",compras().y(INVOICE)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo).id("pr.IdCategoria",idCategoria)
			.id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto).si(idProducto==0,"dt.IdProducto=0").si(codigo!=null && codigo.length()>0,"pr.Codigo LIKE ?",codigo+"%"),
			orden(orden,ORDEN_LINEA_COMPRA));
		vistaPrecios(inf,vista);
		aExtra(inf,"tipoVale","tipoDoc");
		aExtras(inf,"IdProducto","tipoProducto","nItem");
		return inf;
	}

	// Guías de despacho por cliente, chofer o vehículo; sinFacturar: las por facturar (no marcadas facturadas, como en guias).
	static Informe despachadoPor(Usuario ID, String titulo, String grupo, String desde, int orden, Periodo periodo, int idCliente, int idCategoria, int idSubCategoria,
			int idTipoCliente, int idVendedor, int idVehiculo, int vista, boolean sinFacturar) throws CException {
		boolean porLinea=idCategoria>0 || idSubCategoria>0;
		return ventasPor(ID,titulo,grupo,(porLinea ? DESDE_LINEA : "")+desde,tipos(50,52).y("d.Compra=0").periodo("d.Fecha",periodo).id("d.IdCliente",idCliente)
			.id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("e.IdTipoCliente",idTipoCliente).id("d.IdVendedor",idVendedor).id("d.IdVehiculo",idVehiculo)
			.si(sinFacturar,"d.Facturada=0"),monto(vista,porLinea),
			orden==1 ? "1" : (grupo.split(" AS ").length)+" DESC",true);
	}

	public Informe dispatchedTotalsByClient(Usuario ID, int orden, Periodo periodo, int idCliente, int idCategoria, int idSubCategoria, int idTipoCliente, int idVendedor,
			int vista, boolean sinFacturar) throws CException {
		Informe inf=despachadoPor(ID,"Despachos por Cliente","e.Nombre AS \"Cliente\", e.Rut AS \"RUT\", e.Id AS \"IdCliente\"","",orden,periodo,idCliente,idCategoria,
			idSubCategoria,idTipoCliente,idVendedor,-1,vista,sinFacturar);
		inf.copiarAExtra(2,"IdCliente");
		inf.eliminarColumna(2,true);
		return inf;
	}

	public Informe dispatchedTotalsByDriver(Usuario ID, int orden, Periodo periodo, int idCliente, int idCategoria, int idSubCategoria, int idTipoCliente, int idVendedor,
			int vista, boolean sinFacturar) throws CException {
		Informe inf=despachadoPor(ID,"Despachos por Chofer","COALESCE(ch.Nombre,'(sin chofer)') AS \"Chofer\", COALESCE(ch.Id,0) AS \"IdEmpleado\"",
			" LEFT JOIN Empleado ch ON ch.Id=d.IdChofer",orden,periodo,idCliente,idCategoria,idSubCategoria,idTipoCliente,idVendedor,-1,vista,sinFacturar);
		inf.copiarAExtra(1,"IdEmpleado");
		inf.eliminarColumna(1,true);
		return inf;
	}

	public Informe dispatchedTotalsByVehicle(Usuario ID, int orden, Periodo periodo, int idCliente, int idCategoria, int idSubCategoria, int idTipoCliente, int idVendedor,
			int vista, boolean sinFacturar) throws CException {
		Informe inf=despachadoPor(ID,"Despachos por Vehículo","COALESCE(vd.Patente,'(sin vehículo)') AS \"Vehículo\", COALESCE(vd.Id,0) AS \"IdVehiculo\""," LEFT JOIN VehiculoDespacho vd ON vd.Id=d.IdVehiculo",orden,periodo,idCliente,idCategoria,idSubCategoria,idTipoCliente,idVendedor,-1,
			vista,sinFacturar);
		aExtras(inf,"IdVehiculo"); // DispatchedTotalsDialog abre la ficha del vehículo de despacho por él (0: sin vehículo)
		return inf;
	}

	// Guías de recepción (DataAccess_): cantidad, lo despachado y el saldo; tipo pasajero o lencería (ambos false: las dos), con saldo, con
	// algo despachable (saldo fuera del reproceso), trabajadas o no (ambos false: todas). Columna extra tipo; totales de las cantidades.
	public Informe listReceptionGuides(Usuario ID, int orden, int idCliente, Periodo periodo, int idHabitacion, boolean pasajero, boolean lenceria,
			boolean conSaldo, boolean despachable, boolean trabajadas, boolean noTrabajadas) throws CException {
		String despachado="COALESCE((SELECT SUM(r.Cantidad) FROM DespachoRecepcion r WHERE r.NumeroRecepcion=g.Numero AND r.TipoRecepcion=g.Tipo), 0)";
		String cantidad="COALESCE((SELECT SUM(l.Cantidad) FROM DetalleGuiaRecepcion l WHERE l.Numero=g.Numero AND l.Tipo=g.Tipo), 0)";
		String reproceso="COALESCE((SELECT SUM(l.CantidadReproceso) FROM DetalleGuiaRecepcion l WHERE l.Numero=g.Numero AND l.Tipo=g.Tipo), 0)";
		Informe inf=informe(ID,"Guías de Recepción","SELECT g.Fecha AS \"Fecha\", CASE g.Tipo WHEN "+facturacion.ent.DocumentTypes.GUEST_RECEPTION_GUIDE+" THEN 'Pasajero' ELSE 'Lencería' END AS \"Guía\","
			+" g.Numero AS \"Número\", COALESCE(c.Nombre, '') AS \"Cliente\", COALESCE(h.Nombre, '') AS \"Habitación\", CASE g.Trabajada WHEN 1 THEN 'T' ELSE '' END AS \"T\","
			+" "+cantidad+" AS \"Cantidad\", "+reproceso+" AS \"Reproceso\", "+despachado+" AS \"Despachado\", "+cantidad+"-"+despachado+" AS \"Saldo\", g.Tipo AS \"tipo\""
			+" FROM GuiaRecepcion g LEFT JOIN Cliente c ON c.Id=g.IdCliente LEFT JOIN Sala h ON h.Id=g.IdHabitacion",
			new Filtro().y("g.Nula=0").id("g.IdCliente",idCliente).periodo("g.Fecha",periodo).id("g.IdHabitacion",idHabitacion)
			.si(pasajero,"g.Tipo=?",facturacion.ent.DocumentTypes.GUEST_RECEPTION_GUIDE).si(lenceria,"g.Tipo=?",facturacion.ent.DocumentTypes.LINEN_RECEPTION_GUIDE)
			.si(conSaldo,cantidad+">"+despachado).si(despachable,cantidad+"-"+reproceso+">"+despachado).si(trabajadas,"g.Trabajada=1").si(noTrabajadas,"g.Trabajada=0"),
			"ORDER BY g.Fecha, g.Numero",new String[]{"Fecha"});
		inf.pasarAExtra("tipo","tipo");
		totales(inf,"Guías","Cantidad","Reproceso","Despachado","Saldo");
		return inf;
	}

	// ---- totales de ventas por vendedor, día y mes

	public Informe getSellerTotals(Usuario ID, int orden, int idVendedor, int idTipoCliente, Periodo periodo, BigDecimal comision) throws CException {
		Informe inf=informe(ID,"Totales por Vendedor","SELECT v.Rut AS \"RUT\", COALESCE(v.Nombre,'(sin vendedor)') AS \"Vendedor\", COUNT(*) AS \"Documentos\","
			+" SUM("+monto(0,false)+") AS \"Total\", 0 AS \"%\", 0 AS \"Comisión\", v.Id AS \"IdVendedor\""+DESDE_VENTA,ventas().id("d.IdVendedor",idVendedor).id("e.IdTipoCliente",idTipoCliente)
			.periodo("d.Fecha",periodo),"GROUP BY v.Id, v.Rut, v.Nombre"+orden(orden,"2","4 DESC"),new String[0],"Total","Comisión");
		if(inf.getTotalColumnaBD(3).signum()!=0) inf.ponerPorcs(4,3,inf.getTotalColumnaBD(3),1);
		for(int i=0; i<inf.size(); i++) inf.set(i,5,comision==null ? 0L : new BigDecimal(inf.getLong(i,3)).multiply(comision).divide(new BigDecimal(100),0,RoundingMode.HALF_UP).longValue());
		aExtras(inf,"IdVendedor"); // SellerTotalsReportDialog abre el vendedor por él
		totales(inf,"Vendedores","Documentos","Total","Comisión");
		return inf;
	}

	static String DIA_MONTOS=" COUNT(*) AS \"Documentos\", SUM("+SIGNO+"d.Exento) AS \"Exento\", SUM("+SIGNO+"d.Neto) AS \"Neto\", SUM("+SIGNO+"d.IVA) AS \"IVA\","
		+" SUM("+SIGNO+"d.OtrosImp) AS \"+ Imp\", SUM("+SIGNO+"d.Total) AS \"Total\"";

	public Informe getSalesByDayAndDocType(Usuario ID, int orden, Periodo periodo, int idSucursal, int tipo) throws CException {
		Informe inf=informe(ID,"Ventas por Día","SELECT d.Fecha AS \"Fecha\", "+TIPO+" AS \"Tipo\","+DIA_MONTOS+" FROM Documento d",ventas().periodo("d.Fecha",periodo)
			.id("d.IdSucursal",idSucursal).id("d.Tipo",tipo),"GROUP BY d.Fecha, d.Tipo ORDER BY 1, 2",new String[]{"Fecha"},CIFRAS_DOC);
		totales(inf,"Filas","Exento","Neto","IVA","+ Imp","Total");
		return inf;
	}

	// Por mes: ventas (vista 1 con IVA), su costo (el de las líneas), margen, gastos (pagos de gastos no nulos) y resultado (margen menos gastos).
	public Informe getTotalsByPeriod(Usuario ID, int idSucursal, Mes ini, Mes fin, int vista) throws CException {
		Filtro f=ventas().meses("d.Fecha/100",ini,fin).id("d.IdSucursal",idSucursal);
		Filtro g=new Filtro().y("p.Gasto=1").y("p.Nulo=0").meses("p.Fecha/100",ini,fin).id("p.IdSucursal",idSucursal);
		f.valores.addAll(g.valores);
		Informe inf=informe(ID,"Totales de Ventas, Costos y Gastos","SELECT t.Mes AS \"Mes\", SUM(t.V) AS \"Ventas\", CAST(ROUND(SUM(t.C)) AS BIGINT) AS \"Costo\","
			+" CAST(ROUND(SUM(t.V-t.C)) AS BIGINT) AS \"Margen\", 0 AS \"% Margen\", SUM(t.G) AS \"Gastos\", CAST(ROUND(SUM(t.V-t.C-t.G)) AS BIGINT) AS \"Resultado\","
			+" 0 AS \"% Resultado\" FROM (SELECT d.Fecha/100 AS Mes, "+monto(vista,false)+" AS V, "+SIGNO+"(SELECT COALESCE(SUM(dt.Costo*dt.Cantidad),0) FROM DetalleDocumento dt"
			+" WHERE dt.IdDocumento=d.Id) AS C, 0 AS G FROM Documento d"+f.sql+" UNION ALL SELECT p.Fecha/100, 0, 0, p.Monto FROM Pago p"+g.sql+") t",
			new Filtro().y("1=1",f.valores.toArray()),"GROUP BY t.Mes ORDER BY 1",new String[0],"Ventas","Costo","Margen","Gastos","Resultado");
		for(int i=0; i<inf.size(); i++) {
			inf.set(i,4,porc(inf.getLong(i,3),inf.getLong(i,1)));
			inf.set(i,7,porc(inf.getLong(i,6),inf.getLong(i,1)));
			inf.set(i,0,new Mes(inf.getInt(i,0)%100,inf.getInt(i,0)/100).toString());
		}
		totales(inf,"Meses","Ventas","Costo","Margen","Gastos","Resultado");
		return inf;
	}

	// Ventas de cada día del mes por sucursal; iva 1: con IVA.
	public Informe informeVentaDiariaPorSucursal(Usuario ID, int orden, Mes mes, int iva) throws CException {
		Informe inf=informe(ID,"Venta Diaria por Sucursal","SELECT d.Fecha AS \"Fecha\", COALESCE(s.Nombre,'(sin sucursal)') AS \"Sucursal\", COUNT(*) AS \"Documentos\","
			+" SUM("+monto(iva,false)+") AS \"Total\" FROM Documento d LEFT JOIN Sucursal s ON s.Id=d.IdSucursal",ventas().y("d.Fecha/100=?",mes.ano*100+mes.numero),
			"GROUP BY d.Fecha, s.Nombre ORDER BY 1, 2",new String[]{"Fecha"},"Total");
		totales(inf,"Filas","Documentos","Total");
		return inf;
	}

	public Informe quantitiesByMonthByClient(Usuario ID, int orden, int anio, int idCliente, int idSubCategoria, int idProducto, Object p6, int p7) throws CException {
		Informe inf=porMesDelAnio(ID,"Cantidades por Mes por Cliente","e.Nombre AS \"Cliente\", e.Id AS \"idCliente\"",DESDE_LINEA,ventas().id("d.IdCliente",idCliente)
			.id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto),SIGNO+"dt.Cantidad",anio,orden==1 ? 1 : 0);
		inf.copiarAExtra(1,"idCliente");
		inf.eliminarColumna(1,true);
		return inf;
	}

	// ---- más detalles de líneas (compras, ventas con o sin guías, guías)

	static Filtro filtroProducto(Filtro f, int idCategoria, int idSubCategoria, int idProducto, Object texto) {
		String t=texto==null ? "" : ""+texto;
		return f.id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto)
			.si(t.length()>0,"(pr.Codigo LIKE ? OR UPPER(dt.Descripcion) LIKE ?)",t+"%","%"+t.toUpperCase()+"%");
	}

	static final String COLS_COMPRA="Tipo,Número,Fecha,Proveedor,Código,Descripción,Cantidad,Precio,Total,Unid.";

	// facturas / sinFacturas ("invoices", "sin invoices"): sólo las invoices de importación (INVOICE), o todo menos ellas. idCentroCosto 0: las sin centro
	// (la fila "(sin centro)" de Totales por Centro de Costo), -1: todas.
	public Informe getPurchaseDetails(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto,
			boolean oficial, int vista, boolean p10, Object p11, int idCentroCosto, int idSucursal, int idCuenta, int idMotivoCompra, boolean facturas,
			boolean sinFacturas, boolean formatoLargo) throws CException {
		Filtro f=compras().id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo).si(idCentroCosto>=0,"d.IdCentroCosto=?",idCentroCosto).id("d.IdSucursal",idSucursal)
			.id("d.IdCuentaContable",idCuenta).id("d.IdMotivoCompra",idMotivoCompra).si(facturas && !sinFacturas,INVOICE)
			.si(sinFacturas && !facturas,"NOT "+INVOICE).si(idProducto==0,"dt.IdProducto=0"); // 0 (I.L.): sólo las de ítem libre
		Informe inf=lineas(ID,"Detalle de Compras",true,COLS_COMPRA.replace("Descripción",oficial ? "Producto" : "Descripción")+(formatoLargo ? ",Categoría,Sucursal" : "")
			+",tipoVale,idProveedor,IdProducto,tipoProducto,nItem,tipoDoc,exento",filtroProducto(f,idCategoria,idSubCategoria,idProducto,texto),orden(orden,ORDEN_LINEA_COMPRA));
		vistaPrecios(inf,vista);
		aExtra(inf,"tipoVale","tipoDoc");
		aExtras(inf,"idProveedor","IdProducto","tipoProducto","nItem");
		inf.moverColumna("Fecha",0); // DetailReportDialog: Fecha, Tipo y el número en la columna 2
		return inf;
	}

	public Informe getPurchaseDetail(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto,
			boolean oficial, int vista, boolean conGuias, Object p11, int p12, int p13, int p14, int p15, boolean p16, boolean p17, boolean p18) throws CException {
		return detalleCompras(ID,orden(orden,ORDEN_LINEA_CORTO),idProveedor,periodo,idCategoria,idSubCategoria,idProducto,texto,oficial,vista,conGuias);
	}

	// Las compras de la ficha del proveedor (los órdenes de getPurchaseDetail) o del producto (purchaseDetails), en la vista de precios de la ventana.
	static Informe detalleCompras(Usuario ID, String orden, int idProveedor, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto,
			boolean oficial, int vista, boolean conGuias) throws CException {
		Filtro f=new Filtro().y("d.Nula=0").y("d.Compra=1").en("d.Tipo",lista(conGuias ? new int[]{30,32,33,34,45,46,55,56,60,61,50,52} : COMPRAS))
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo);
		Informe inf=lineas(ID,"Detalle de Compras",true,COLS_COMPRA.replace("Descripción",oficial ? "Producto" : "Descripción")+",tipoVale,idProveedor,IdProducto,tipoProducto,tipoDoc,exento",
			filtroProducto(f,idCategoria,idSubCategoria,idProducto,texto),orden);
		vistaPrecios(inf,vista);
		aExtra(inf,"tipoVale","tipoDoc");
		aExtras(inf,"idProveedor","IdProducto","tipoProducto");
		inf.moverColumna("Fecha",0); // SupplierDialog y ProductDetailDialog (purchaseDetails): Fecha, Tipo y el número en la columna 2
		return inf;
	}

	public Informe purchaseDetails(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, Object texto,
			boolean oficial, int vista, boolean conGuias, Object p11, int p12, int p13, int p14, int p15, boolean p16, boolean p17, boolean p18) throws CException {
		return detalleCompras(ID,orden(orden,ORDEN_LINEA_PROV),idProveedor,periodo,idCategoria,idSubCategoria,idProducto,texto==null ? "" : ""+texto,oficial,vista,conGuias);
	}

	public Informe salesDetails(Usuario ID, int orden, int p2, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, int p8, Object texto,
			boolean oficial, int idVendedor, int vista, boolean conGuias, Object p14, boolean p15) throws CException {
		// ProductDetailDialog: el número en la columna 2 y el tipo en el extra tipoDoc, con los que abre el documento.
		Informe inf=detalleVentas(ID,"Tipo,Fecha,Número,Cliente,Código,"+(oficial ? "Producto" : "Descripción")+",Cantidad,Precio,Total,Unid.,tipoVale,tipoDoc,exento",
			orden(orden,ORDEN_LINEA_CORTO),idCliente,periodo,idCategoria,idSubCategoria,p8,texto,idVendedor,conGuias);
		vistaPrecios(inf,vista);
		aExtra(inf,"tipoVale","tipoDoc");
		return inf;
	}

	static Informe detalleVentas(Usuario ID, String cols, String orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, Object texto,
			int idVendedor, boolean conGuias) throws CException {
		Filtro f=new Filtro().y("d.Nula=0").y("d.Compra=0").en("d.Tipo",conGuias ? lista(30,32,33,34,35,38,39,41,48,55,56,60,61,50,52) : lista(VENTAS))
			.y(SIN_BOLETA_FACTURADA).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor);
		return lineas(ID,"Detalle de Ventas",false,cols,filtroProducto(f,idCategoria,idSubCategoria,idProducto,texto),orden);
	}

	// Líneas de las guías de despacho; pendientes: sin documento relacionado ni marcadas a la fuerza como vendidas.
	static Filtro guiasLineas(int idCliente, Periodo periodo, boolean pendientes) {
		return tipos(50,52).y("d.Compra=0").id("d.IdCliente",idCliente).periodo("d.Fecha",periodo)
			.si(pendientes,"NOT EXISTS(SELECT 1 FROM DocumentoRelacionado r WHERE d.Id IN (r.IdDocumento, r.IdRelacionado))").si(pendientes,"dt.VendidaForzada IS NULL");
	}

	public Informe guideDetails(Usuario ID, int orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto, int vista,
			boolean corto) throws CException {
		Informe inf=lineas(ID,"Detalle de Guías",false,"Tipo,Fecha,Número,Cliente,Código,Descripción,Cantidad,Unid."+(corto ? "" : ",Precio,Total,Vendedor")+",tipoVale,tipoDoc,exento",
			filtroProducto(guiasLineas(idCliente,periodo,false),idCategoria,idSubCategoria,idProducto,texto),orden(orden,ORDEN_LINEA_CORTO));
		vistaPrecios(inf,vista);
		inf.pasarAExtra(inf.getNCol("tipoVale"),"tipoDoc");
		return inf;
	}

	// Las líneas de unos documentos versus las de los relacionados con ellas (RelacionLinea, una fila por relación), como las leen las ventanas
	// de relaciones: tipo, fecha, número (2), cliente, línea (4), código, nCat columnas de categoría (sin filtro de producto), descripción, unidad,
	// cantidad, precio, total, tipo del relacionado, lo vendido a la fuerza (resaltado; la cantidad a forzar), estado ("Vendido..." si forzado),
	// número del relacionado (vacío sin relación), [su proveedor,] su línea, cantidad relacionada, y cols; extras tipoDoc y tipoDocRel.
	// pendientes: sin marca de vendido a la fuerza y con cantidad sin relacionar; nRelacionado: el número del documento relacionado.
	// Con proveedor, las relaciones con compras (órdenes de compra); sin él, con ventas y guías.
	static Informe versus(Usuario ID, String titulo, Filtro f, boolean porProducto, int nCat, boolean oficial, boolean proveedor, String cols, boolean pendientes,
			long nRelacionado, String orden, int vista) throws CException {
		String compra=" IN (SELECT y.Id FROM Documento y WHERE y.Compra="+(proveedor ? 1 : 0)+")";
		String rel="(SELECT COALESCE(SUM(x.Cantidad), 0) FROM RelacionLinea x WHERE x.IdDocumento=d.Id AND x.Linea=dt.Linea AND x.IdRelacionado"+compra+")";
		Informe inf=informe(ID,titulo,"SELECT "+TIPO+" AS \"Tipo\", d.Fecha AS \"Fecha\", d.Numero AS \"Número\", e.Nombre AS \"Cliente\", dt.Linea AS \"Línea\","
			+" pr.Codigo AS \"Código\","+(porProducto ? "" : nCat==2 ? " c.Nombre AS \"Categoría\", sc.Nombre AS \"Subcategoría\"," : " c.Nombre AS \"Categoría\",")
			+(oficial ? " "+PRODUCTO_LINEA : " dt.Descripcion")+" AS \"Descripción\", u.NombreCorto AS \"Unid.\", dt.Cantidad AS \"Cantidad\", dt.Precio AS \"Precio\","
			+" dt.Total AS \"Total\", "+TIPO.replace("d.Tipo","f.Tipo")+" AS \"T.Rel.\", dt.VendidaForzada AS \"Forzado\", CASE WHEN dt.VendidaForzada IS NOT NULL"
			+" THEN 'Vendido a la fuerza' WHEN "+rel+">=dt.Cantidad THEN 'Relacionado' WHEN "+rel+">0 THEN 'Parcial' ELSE 'Pendiente' END AS \"Estado\","
			+" f.Numero AS \"N° Rel.\","+(proveedor ? " p.Nombre AS \"Proveedor\"," : "")+" r.LineaRelacionada AS \"Línea Rel.\", r.Cantidad AS \"Cant. Rel.\""
			+(cols.length()>0 ? ", "+cols : "")+", d.Tipo AS \"tipoDoc\", f.Tipo AS \"tipoDocRel\", dt.Exento AS \"exento\""+DESDE_VENTA+DESDE_LINEA+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria"
			+" LEFT JOIN SubCategoria sc ON sc.Id=pr.IdSubCategoria LEFT JOIN Unidad u ON u.Id=pr.IdUnidad LEFT JOIN Sucursal s ON s.Id=d.IdSucursal"
			+" LEFT JOIN RelacionLinea r ON r.IdDocumento=d.Id AND r.Linea=dt.Linea AND r.IdRelacionado"+compra+" LEFT JOIN Documento f ON f.Id=r.IdRelacionado"
			+(proveedor ? " LEFT JOIN Proveedor p ON p.Id=f.IdProveedor" : ""),f.si(pendientes,"dt.VendidaForzada IS NULL").si(pendientes,rel+"<dt.Cantidad")
			.si(nRelacionado>0,"f.Numero=?",nRelacionado),orden,new String[]{"Fecha"},"Total");
		int nRel=inf.getNCol("N° Rel.");
		for(int i=0; i<inf.size(); i++) if(inf.get(i,nRel)==null) for(int c=nRel; c<=inf.getNCol("Cant. Rel."); c++) inf.set(i,c,"");
		inf.pasarAExtra(inf.getNCol("tipoDocRel"),"tipoDocRel");
		inf.copiarAExtra(inf.getNCol("tipoDoc"),"tipoDoc");
		return vistaPrecios(inf,vista);
	}

	public Informe queryDispatchDetails(Usuario ID, int orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo, boolean oficial,
			int idVendedor, int vista, boolean pendientes, long nFactura, long nGuia, long nNotaVenta, boolean corto) throws CException {
		Filtro f=guiasLineas(idCliente,periodo,false).id("d.IdVendedor",idVendedor).si(nGuia>0,"d.Numero=?",nGuia).si(pendientes,"NOT EXISTS(SELECT 1 FROM"
			+" DocumentoRelacionado rd JOIN Documento o ON o.Id IN (rd.IdDocumento, rd.IdRelacionado) AND o.Id<>d.Id AND o.Tipo IN "+EN_VENTAS
			+" WHERE d.Id IN (rd.IdDocumento, rd.IdRelacionado) AND NOT EXISTS(SELECT 1 FROM RelacionLinea x WHERE x.IdDocumento=d.Id))")
			.si(nNotaVenta>0,"EXISTS(SELECT 1 FROM DocumentoRelacionado rn JOIN Documento n ON n.Id IN (rn.IdDocumento, rn.IdRelacionado) AND n.Tipo=1001"
			+" WHERE d.Id IN (rn.IdDocumento, rn.IdRelacionado) AND n.Numero=?)",nNotaVenta); // la nota de venta que la guía despacha
		return versus(ID,"Detalle de Guías de Despacho versus Facturación",filtroProducto(f,idCategoria,idSubCategoria,idProducto,codigo),idProducto>0,2,oficial,false,
			corto ? "" : "e.Rut AS \"RUT\", v.Nombre AS \"Vendedor\", s.Nombre AS \"Sucursal\"",pendientes,nFactura,orden(orden,ORDEN_VERSUS),vista);
	}

	public Informe getDispatchesByItem(Usuario ID, int orden, int idCliente, int idSucursal, Periodo periodo, int idCategoria, int idProducto, String codigo,
			boolean electronicas, boolean noElectronicas) throws CException {
		Filtro f=filtroProducto(new Filtro().y("d.Nula=0").y("d.Compra=0").en("d.Tipo",electronicas && !noElectronicas ? lista(52) : noElectronicas && !electronicas ? lista(50)
			: lista(50,52)).id("d.IdCliente",idCliente).id("d.IdSucursal",idSucursal).periodo("d.Fecha",periodo),idCategoria,-1,idProducto,codigo);
		Informe inf=informe(ID,"Despachos por Ítem","SELECT pr.Codigo AS \"Código\", "+PRODUCTO_LINEA+" AS \"Producto\", SUM(dt.Cantidad) AS \"Cantidad\", SUM(dt.Total) AS \"Total\","
			+" dt.IdProducto AS \"IdProducto\""+DESDE_VENTA+DESDE_LINEA,f,"GROUP BY dt.IdProducto, pr.Codigo, "+PRODUCTO_LINEA+orden(orden,"2","pr.Codigo","3 DESC"),new String[0],"Total");
		totales(extras(inf,"IdProducto"),"Ítems","Cantidad","Total"); // InformeDespachosPorItem abre la ficha del producto por él
		return inf;
	}

	// ---- más listados de documentos de venta

	public Informe listDocumentsWithSellers(Usuario ID, int orden, int idVendedor, int idCliente, Periodo periodo, boolean conOficina) throws CException {
		// ListadoDocumentosVendedorDialog abre y corrige el vendedor de los elegidos: el número (Integer) en la columna 2, tipo e idCliente en extras.
		Informe inf=extras(documentos(ID,"Documentos por Vendedor",false,"Tipo,Fecha,nVale,Cliente,Neto,Total,Vendedor,IdTipo,IdCli",tipos(VENTAS).y(SIN_BOLETA_FACTURADA).id("d.IdVendedor",idVendedor)
			.id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).si(!conOficina,"d.IdVendedor>1"),orden(orden,"d.Fecha, d.Tipo, d.Numero","d.Tipo, d.Numero",
			"v.Nombre, d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero","d.Total, d.Fecha")),
			"tipo","idCliente");
		inf.setTituloCol(2,"Número");
		return inf;
	}

	public Informe listarDocumentos(Usuario ID, int orden, int idCliente, Periodo periodo, int idVendedor, int idSucursal, int idTipoCliente, boolean conCentroCosto)
			throws CException {
		// las ventas y las facturas-de-compra recibidas de clientes (45, 46), como las nombra SalesListingDialog, sin la boleta facturada (se vende en su
		// factura); el orden, el del combo de la ventana
		return extras(documentos(ID,"Listado de Documentos",false,"Tipo,Fecha,Número,Cliente,RUT,Exento,Neto,IVA,Total,Saldo"+(conCentroCosto ? ",Cód. CC,Centro de Costo" : "")+",IdTipo,IdCli",
			tipos(30,32,33,34,35,38,39,41,45,46,48,55,56,60,61).y(SIN_BOLETA_FACTURADA).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor)
			.id("d.IdSucursal",idSucursal).id("e.IdTipoCliente",idTipoCliente),orden(orden,"d.Tipo, d.Numero","d.Tipo, d.Fecha, d.Numero","d.Fecha, d.Tipo, d.Numero")),"tipo","idCliente");
	}

	public Informe listReceipts(Usuario ID, int orden, int idCliente, Periodo periodo, int idVendedor, int idSucursal, int idCentroCosto, Object p7) throws CException {
		// BoletaListDialog lee el N° (entero) en la columna 2 y el tipo en la columna extra Tipo
		return extras(documentos(ID,"Listado de Boletas",false,"Tipo,Fecha,N°,Cliente,Exento,Neto,IVA,Total,Vendedor,Sucursal,IdTipo",tipos(DataAccess_.TIPOS_BOLETA).id("d.IdCliente",idCliente)
			.periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor).id("d.IdSucursal",idSucursal).id("d.IdCentroCosto",idCentroCosto),orden(orden,ORDEN_TIPO_FECHA)),"Tipo");
	}

	// Facturas (sólo ellas, como dice la ventana) con su chofer; conSinChofer: también las que no tienen. El N° en la columna 2 y
	// extras tipo e idCliente (DocumentosChoferDialog); el orden, el del combo de la ventana.
	public Informe listDocumentsWithDriver(Usuario ID, int orden, int idVendedor, int idCliente, int idChofer, int idRuta, int idSector, Periodo periodo,
			boolean conSinChofer) throws CException {
		return extras(documentos(ID,"Documentos por Chofer",false,"Tipo,Fecha,N°,Total,Cliente,Chofer,Vendedor,IdTipo,idCliente",tipos(FACTURAS).id("d.IdVendedor",idVendedor)
			.id("d.IdCliente",idCliente).id("d.IdChofer",idChofer).id("e.IdRutaDespacho",idRuta).id("e.IdSector",idSector).periodo("d.Fecha",periodo)
			.si(!conSinChofer,"d.IdChofer>0"),orden(orden,"d.Fecha, d.Tipo, d.Numero","d.Tipo, d.Numero","\"Chofer\", d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero",
			"d.Total, d.Fecha")),"tipo","idCliente");
	}

	// Vendedores con sus ventas del período.
	public Informe listSellers(Usuario ID, int orden, Periodo periodo) throws CException {
		Informe inf=informe(ID,"Listado de Vendedores","SELECT COALESCE(ve.Codigo,'') AS \"Código\", v.Rut AS \"RUT\", v.Nombre AS \"Vendedor\", COUNT(d.Id) AS \"Documentos\","
			+" COALESCE(SUM("+monto(0,false)+"),0) AS \"Total\", v.Email AS \"Email\", v.Id FROM Empleado v JOIN Vendedor ve ON ve.IdEmpleado=v.Id LEFT JOIN Documento d ON d.IdVendedor=v.Id AND d.Compra=0 AND d.Nula=0 AND d.Tipo IN "+EN_VENTAS+" AND "+SIN_BOLETA_FACTURADA
			+(periodo!=null ? " AND d.Fecha BETWEEN ? AND ?" : ""),periodo!=null ? new Filtro().y("v.Inactivo=0",periodo.fechaIni.toInt(),periodo.fechaFin.toInt())
			: new Filtro().y("v.Inactivo=0"),"GROUP BY v.Id, ve.Codigo, v.Rut, v.Nombre, v.Email"+orden(orden,"3","2","1"),new String[0],"Total");
		extras(inf,"idVendedor");
		totales(inf,"Vendedores","Documentos","Total");
		return inf;
	}

	// activos y bloqueados: 1 sí, 0 no, otro: ambos.
	public Informe listClients(Usuario ID, int orden, String nombreORut, Periodo conVentas, int idVendedor, int idTipo, int activos, int bloqueados, boolean sii,
			boolean mercado, boolean cualquiera) throws CException {
		return extras(clientes(ID,"Listado de Clientes","RUT,Nombre,Nombre Corto,Giro,Comuna,Fono,Email,Vendedor,Tipo,B,I,idCli",filtroClientes(conVentas,false,null,idVendedor,idTipo,-1,
			bloqueados).si(activos==0 || activos==1,"e.Inactivo=?",1-activos)
			.si(nombreORut!=null && nombreORut.length()>0,"(UPPER(e.Nombre) LIKE ? OR e.Rut LIKE ?)","%"+(""+nombreORut).toUpperCase()+"%",nombreORut+"%")
			.facturador(sii,mercado,cualquiera),orden),"idCliente");
	}

	// ---- listas de precios: el precio de cada producto según el modo con que está en la lista (DataAccess_.precioEnLista)

	// productos / servicios: ver Filtro.tipoItem; conStock: agrega el stock (de la bodega, si se da).
	static Informe precios(Usuario ID, String titulo, int idLista, int idClasificacion, int idCategoria, int idSubCategoria, int idProducto, String texto,
			boolean productos, boolean servicios, boolean conStock, int idBodega, int orden) throws CException {
		return precios(ID,titulo,idLista,idClasificacion,idCategoria,idSubCategoria,idProducto,texto,productos,servicios,conStock,idBodega,orden,false,null);
	}

	// oferta: sólo los en oferta en la lista; periodo: sólo los vendidos o despachados en él.
	static Informe precios(Usuario ID, String titulo, int idLista, int idClasificacion, int idCategoria, int idSubCategoria, int idProducto, String texto,
			boolean productos, boolean servicios, boolean conStock, int idBodega, int orden, boolean oferta, Periodo periodo) throws CException {
		Filtro f=new Filtro();
		f.valores.add(idLista);
		if(conStock && idBodega>0) f.valores.add(idBodega);
		f.y("EXISTS(SELECT 1 FROM PrecioLista pl WHERE pl.IdProducto=pr.Id AND pl.IdListaPrecios=?)",idLista).clasificacion(idClasificacion)
			.y("pr.Inactivo=0").tipoItem(productos,servicios).id("pr.IdCategoria",idCategoria)
			.id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto)
			.si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%")
			.si(oferta,"EXISTS(SELECT 1 FROM PrecioLista pl WHERE pl.IdProducto=pr.Id AND pl.IdListaPrecios=? AND pl.Oferta=1)",idLista)
			.si(periodo!=null,VENDIDO_EN,periodo==null ? 0 : periodo.fechaIni.toInt(),periodo==null ? 0 : periodo.fechaFin.toInt());
		Informe inf=informe(ID,titulo,"SELECT pr.Codigo AS \"Código\", u.NombreCorto AS \"Unid.\", c.Nombre AS \"Categoría\", pr.Descripcion AS \"Producto\","
			+" 0 AS \"Neto\", 0 AS \"Bruto\""+(conStock ? ", COALESCE(st.Cantidad,0) AS \"Stock\"" : "")+", pr.Id AS \"id\", pr.TipoItem AS \"tipo\", (SELECT MAX(pl.Oferta) FROM PrecioLista pl"
			+" WHERE pl.IdProducto=pr.Id AND pl.IdListaPrecios=?) AS \"enOferta\""+DESDE_PROD
			+(conStock ? movimientos("st",idBodega>0 ? " AND m.IdBodega=?" : "") : "")+" LEFT JOIN Unidad u ON u.Id=pr.IdUnidad",
			f,orden(orden,ORDEN_PROD),new String[0],"Neto","Bruto");
		try {
			SCon.tomarConLect(ID);
			for(int i=0; i<inf.size(); i++) {
				BigDecimal[] p=DataAccess_.precioEnLista(ID,idLista,inf.getInt(i,inf.getNCol("id")));
				inf.set(i,4,p==null ? null : p[0]);
				inf.set(i,5,p==null ? null : p[1]);
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		if(orden==4) inf.orderBy("Neto",true); // Precio->Producto(descripción): el que da la lista, sobre el orden por descripción
		inf.copiarAExtra(inf.getNCol("id"),"idProducto");
		extras(inf,"id","tipo","enOferta");
		inf.agregarTotal("Productos",(long)inf.size());
		return inf;
	}

	// Con venta o despacho (guía) entre las dos fechas.
	static final String VENDIDO_EN="EXISTS(SELECT 1 FROM DetalleDocumento x JOIN Documento d ON d.Id=x.IdDocumento WHERE x.IdProducto=pr.Id AND d.Compra=0 AND d.Nula=0"
		+" AND (d.Tipo IN "+EN_VENTAS+" OR d.Tipo IN (50, 52)) AND d.Fecha BETWEEN ? AND ?)";

	// PxC: el precio por el factor de cada tramo de la regla de precios por cantidad del producto (Producto.IdPrecioCantidad), "desde: precio".
	static String pxc(Usuario ID, int idProducto, BigDecimal precio) throws CException {
		boolean multiplica="M".equals(new CatalogService_().getPriceFactorMode(ID));
		Informe r=Usuario_.leer(ID,0,"SELECT r.Desde, r.Factor FROM RangoFactor r JOIN Producto p ON p.IdPrecioCantidad=r.IdTabla WHERE p.Id=? ORDER BY r.Desde",idProducto);
		StringBuilder s=new StringBuilder();
		for(int i=0; i<r.size(); i++) s.append(i==0 ? "" : "; ").append(r.getBigDecimal(i,0).stripTrailingZeros().toPlainString()).append(": ")
			.append(DataAccess_.ponderar(precio,r.getBigDecimal(i,1),multiplica).toPlainString());
		return s.toString();
	}

	public Informe buildReport(Usuario ID, int orden, int idLista, int idClasificacion, int idCategoria, int idSubCategoria, int idBodega, boolean conStock, String texto,
			int vista, boolean productos, boolean servicios, boolean p12, int p13, int p14, boolean oferta, Object p16) throws CException {
		Informe inf=precios(ID,"Lista de Precios",idLista,idClasificacion,idCategoria,idSubCategoria,-1,texto,productos,servicios,conStock,idBodega,orden,oferta,null);
		// PriceListDialog5: sólo el precio de la vista (WITHOUT_TAX, WITH_TAX), o ambos
		if(vista!=facturacion.ent.DocumentTypes.BOTH) inf.eliminarColumna(vista==facturacion.ent.DocumentTypes.WITH_TAX ? "Neto" : "Bruto",true);
		return inf;
	}

	public Informe getPriceListReport(Usuario ID, int orden, int idLista, int idClasificacion, int idCategoria, int idSubCategoria, int idBodega, boolean conStock,
			String codigo, int vista, boolean productos, boolean servicios, boolean pxc, int p13, int p14, boolean oferta, Periodo periodo) throws CException {
		// PriceListViewDialog: categoría, subcategoría, código, ítem, unidad, los precios de la vista (0 s/IVA, 1 c/IVA, 3 ambos), O (en oferta) y el stock
		Informe inf=precios(ID,"Lista de Precios",idLista,idClasificacion,idCategoria,idSubCategoria,p14,codigo,productos,servicios,conStock,idBodega,orden,oferta,periodo);
		inf.moverColumna("Categoría",0);
		inf.agregarColumna("Subcategoría",null);
		inf.moverColumna("Subcategoría",1);
		inf.moverColumna("Producto",3);
		inf.setTituloCol("Producto","Ítem");
		inf.setTituloCol("Neto","$ s/IVA");
		inf.setTituloCol("Bruto","$ c/IVA");
		if(vista!=facturacion.ent.DocumentTypes.PRICES_BOTH) inf.eliminarColumna(vista==facturacion.ent.DocumentTypes.PRICES_GROSS ? "$ s/IVA" : "$ c/IVA",true);
		inf.agregarColumna("O",null);
		if(pxc) inf.agregarColumna("PxC",null);
		if(conStock) inf.moverColumna("Stock",inf.getNCols());
		for(int i=0; i<inf.size(); i++) {
			if(pxc) inf.set(i,inf.getNCol("PxC"),pxc(ID,inf.getExtraInt(i,"idProducto"),
				inf.getBigDecimal(i,inf.getNCol(vista==facturacion.ent.DocumentTypes.PRICES_GROSS ? "$ c/IVA" : "$ s/IVA"))));
			if(inf.get(i,0)==null) inf.set(i,0,"* sin clasificar *");
			inf.set(i,1,Usuario_.leer(ID,0,"SELECT COALESCE(sc.Nombre,'* sin clasificar *')"+DESDE_PROD+" WHERE pr.Id=?",inf.getExtraInt(i,"idProducto")).get(0,0));
			inf.set(i,inf.getNCol("O"),inf.getExtraInt(i,"enOferta")==1 ? "O" : "");
		}
		return inf;
	}

	public Informe priceListReport(Usuario ID, int orden, int idCliente, int idLista, int p4, int idCategoria, int idSubCategoria, int idBodega, boolean conStock,
			String texto, int vista, boolean productos, boolean servicios, boolean p13) throws CException {
		if(idLista==-1) idLista=DataAccess_.listaCliente(ID,idCliente); // PriceListDialog4 por cliente: su lista
		Informe inf=precios(ID,"Lista de Precios",idLista,p4,idCategoria,idSubCategoria,-1,texto,productos,servicios,conStock,idBodega,orden);
		if(vista!=facturacion.ent.DocumentTypes.PRICES_BOTH) inf.eliminarColumna(vista==facturacion.ent.DocumentTypes.PRICES_GROSS ? "Neto" : "Bruto",true);
		// el producto que abre la ventana y su clase (TipoItem: 0 su ficha, SERVICIO la de servicios; InvoiceHelper.openDialogForKind), como en queryProductCommissions
		inf.agregarColumna("idProducto",null);
		inf.agregarColumna("tipo",null);
		for(int i=0; i<inf.size(); i++) {
			inf.set(i,inf.getNCols()-2,inf.getExtraInt(i,"id"));
			inf.set(i,inf.getNCols()-1,Usuario_.leer(ID,0,"SELECT TipoItem FROM Producto WHERE Id=?",inf.getExtraInt(i,"id")).getInt(0,0));
		}
		return extras(inf,"idProducto","tipo");
	}

	public Informe queryPriceList(Usuario ID, int orden, int idLista, int idClasificacion, int idCategoria, int idSubCategoria, String texto, int tipo,
			boolean productos, boolean servicios, boolean pxc, int reglaCantidad, int idProducto, boolean soloOferta, boolean conStock, Periodo periodo, int vendible,
			int vista) throws CException {
		// PriceListEditorDialog (tipo: la vista de precios 0 s/IVA, 1 c/IVA, 3 ambos): categoría, subcategoría, código, ítem, costo, % margen, % delta
		// (sólo en una lista derivada), el o los precios, quién manda (M, P, D) y % máx. de descuento; extras tipo, idProducto, quienManda y enOferta
		// vista: activos (DocumentTypes.STATUS_ACTIVE, 1), inactivos (0) o todos; vendible: 1 se vende, 0 no, -1 ambos; conStock: stock > 0
		Filtro f=new Filtro().y("pl.IdListaPrecios=?",idLista).clasificacion(idClasificacion).si(vista==0 || vista==1,"pr.Inactivo=?",1-vista).tipoItem(productos,servicios)
			.id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto).si(soloOferta,"pl.Oferta=1")
			.si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%")
			.si(vendible>=0,"pr.Vende=?",vendible).id("pr.IdPrecioCantidad",reglaCantidad)
			.si(periodo!=null,VENDIDO_EN,periodo==null ? 0 : periodo.fechaIni.toInt(),periodo==null ? 0 : periodo.fechaFin.toInt())
			.si(conStock,"COALESCE(st.Cantidad,0)>0");
		Informe inf=informe(ID,"Lista de Precios","SELECT COALESCE(c.Nombre,'* sin clasificar *') AS \"Categoría\", COALESCE(sc.Nombre,'* sin clasificar *') AS \"Subcategoría\","
			+" pr.Codigo AS \"Código\", pr.Descripcion AS \"Ítem\", pr.CostoPromedio AS \"Costo\", pl.Margen AS \"% Margen\", CAST((pl.Factor-1)*100 AS DECIMAL(9,2)) AS \"% Delta\","
			+" CAST(0 AS DECIMAL(18,2)) AS \"$ s/IVA\", CAST(0 AS DECIMAL(18,2)) AS \"$ c/IVA\", CASE pl.Modo WHEN 1 THEN 'P' WHEN 2 THEN 'D' ELSE 'M' END AS \"Manda\","
			+" pl.DescuentoMax AS \"% Máx.Desc.\", pr.TipoItem AS \"tipo\", pr.Id AS \"idProducto\", pl.Modo AS \"quienManda\", pl.Oferta AS \"enOferta\" FROM PrecioLista pl"
			+" JOIN Producto pr ON pr.Id=pl.IdProducto LEFT JOIN Categoria c ON c.Id=pr.IdCategoria LEFT JOIN SubCategoria sc ON sc.Id=pr.IdSubCategoria"
			+(conStock ? movimientos("st","") : ""),f,orden(orden,ORDEN_PROD[0],ORDEN_PROD[1],ORDEN_PROD[2],ORDEN_PROD[3],"pl.Margen, pr.Descripcion",
			"pl.Modo, pr.Descripcion","pl.DescuentoMax, pr.Descripcion","pr.CostoPromedio, pr.Descripcion","pr.Descripcion","pl.Factor, pr.Descripcion"),new String[0]);
		try {
			SCon.tomarConLect(ID);
			for(int i=0; i<inf.size(); i++) {
				BigDecimal[] p=DataAccess_.precioEnLista(ID,idLista,inf.getInt(i,12));
				inf.set(i,7,p==null ? null : p[0]);
				inf.set(i,8,p==null ? null : p[1]);
			}
			if(orden==8) inf.orderBy("$ s/IVA",true); // Precio->Producto(descripción): el que da la lista, sobre el orden por descripción
			if(Usuario_.get(ID,"SELECT Id FROM ListaPrecios WHERE Id=? AND IdListaBase NOT IN (0, Id)",idLista).size()==0) inf.eliminarColumna("% Delta",true);
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		if(pxc) {
			inf.insertarCol(inf.getNCol("tipo"),"PxC");
			for(int i=0; i<inf.size(); i++) inf.set(i,inf.getNCol("PxC"),pxc(ID,inf.getInt(i,inf.getNCol("idProducto")),inf.getBigDecimal(i,inf.getNCol(tipo==1 ? "$ c/IVA" : "$ s/IVA"))));
		}
		if(tipo==0) inf.eliminarColumna("$ c/IVA",true);
		if(tipo==1) inf.eliminarColumna("$ s/IVA",true);
		extras(inf,"tipo","idProducto","quienManda","enOferta");
		inf.agregarTotal("Ítems",(long)inf.size());
		return inf;
	}

	// Órdenes de producción (CatalogService_.PRODUCCION) del período, por bodega de trabajo, de materias primas y de producción, y estado (su
	// Modalidad; las anuladas dicen NULA): fecha, número, bodegas, operador y estado.
	public Informe listarOrdenesProduccion(Usuario ID, int orden, Periodo periodo, int idTrabajo, int idMaterias, int idProduccion, int estado) throws CException {
		Filtro f=new Filtro().y("d.Tipo=?",CatalogService_.PRODUCCION).periodo("d.Fecha",periodo).id("d.IdBodegaTrabajo",idTrabajo).id("d.IdBodega",idMaterias)
			.id("d.IdBodegaDestino",idProduccion).si(estado>=0,"d.Modalidad=? AND d.Nula=0",estado);
		Informe inf=informe(ID,"Órdenes de Producción","SELECT d.Fecha AS \"Fecha\", CAST(d.Numero AS INT) AS \"N°\", bt.Nombre AS \"Bodega Trabajo\", bm.Nombre AS \"Bodega Materias\","
			+" bp.Nombre AS \"Bodega Producción\", e.Nombre AS \"Operador\", d.Modalidad AS \"Estado\", d.Nula FROM Documento d LEFT JOIN Bodega bt ON bt.Id=d.IdBodegaTrabajo"
			+" LEFT JOIN Bodega bm ON bm.Id=d.IdBodega LEFT JOIN Bodega bp ON bp.Id=d.IdBodegaDestino LEFT JOIN Empleado e ON e.Id=d.IdRetira",f,orden(orden,"d.Numero","d.Fecha, d.Numero"),
			new String[]{"Fecha"});
		for(int i=0; i<inf.size(); i++) inf.set(i,6,inf.getInt(i,7)==1 ? "NULA" : ""+inf.get(i,6));
		inf.eliminarColumna(7);
		inf.setTitulosColumnas(new String[]{"Fecha","N°","Bodega Trabajo","Bodega Materias","Bodega Producción","Operador","Estado"});
		inf.agregarTotal("Órdenes",(long)inf.size());
		return inf;
	}

	// Códigos de los productos para un cliente (CodigoCliente): código, categoría, subcategoría, código del cliente y producto (columna extra
	// Id); con sinCodigo también los productos sin código para él, con inactivos también los inactivos.
	public Informe queryClientProductCodes(Usuario ID, int orden, int idCliente, int idClasificacion, int idCategoria, int idSubCategoria, String texto,
			boolean sinCodigo, boolean inactivos) throws CException {
		Filtro f=new Filtro();
		f.valores.add(idCliente);
		f.si(!sinCodigo,"k.Codigo IS NOT NULL").si(!inactivos,"pr.Inactivo=0").clasificacion(idClasificacion).id("pr.IdCategoria",idCategoria)
			.id("pr.IdSubCategoria",idSubCategoria).si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%");
		Informe inf=informe(ID,"Códigos de Cliente","SELECT pr.Codigo AS \"Código\", c.Nombre AS \"Categoría\", sc.Nombre AS \"Sub-Categoría\", COALESCE(k.Codigo,'') AS \"Cód. Cliente\","
			+" pr.Descripcion AS \"Producto\", pr.Id AS \"Id\""+DESDE_PROD+" LEFT JOIN CodigoCliente k ON k.IdProducto=pr.Id AND k.IdCliente=?",f,orden(orden,"pr.Descripcion, pr.Codigo",
			"pr.Descripcion, k.Codigo","pr.Codigo, pr.Descripcion","k.Codigo, pr.Descripcion","c.Nombre, sc.Nombre, pr.Descripcion, pr.Codigo","c.Nombre, sc.Nombre, pr.Descripcion, k.Codigo",
			"c.Nombre, sc.Nombre, pr.Codigo","c.Nombre, sc.Nombre, k.Codigo"),new String[0]);
		inf.pasarAExtra("Id","Id");
		inf.agregarTotal("Productos",(long)inf.size());
		return inf;
	}

	// Comisiones por producto en una lista de comisiones: los productos de la lista de precios (código, unidad, categoría, producto, neto y bruto)
	// con su regla de descuento y de margen (las de la lista si no tienen propias); columnas extra idProducto y tipo (0 producto, 1 servicio).
	public Informe queryProductCommissions(Usuario ID, int orden, int idListaComisiones, int idLista, int idClasificacion, int idCategoria, int idProducto,
			String texto, int vista, boolean productos, boolean servicios) throws CException {
		Informe inf=precios(ID,"Comisiones por Producto",idLista,idClasificacion,idCategoria,-1,idProducto,texto,productos,servicios,false,-1,orden==8 ? 4 : orden>=4 ? 0 : orden);
		inf.eliminarColExtra("tipo");
		inf.eliminarColExtra("idProducto");
		inf.agregarColumna("Regla Descuento",null);
		inf.agregarColumna("Regla Margen",null);
		inf.agregarColumna("tipo",null);
		inf.agregarColumna("idProducto",null);
		inf.agregarColumna("clave",null);
		// Margen, QM, % máx.desc. y Costo->Producto(descripción): lo de la lista de precios (como queryPriceList), sobre el orden por descripción
		String clave=orden>=4 && orden<=7 ? new String[]{"pl.Margen","pl.Modo","pl.DescuentoMax","pr.CostoPromedio"}[orden-4] : null;
		try {
			SCon.tomarConLect(ID);
			for(int i=0; i<inf.size(); i++) {
				if(clave!=null) inf.set(i,10,Usuario_.get(ID,"SELECT "+clave+" FROM PrecioLista pl JOIN Producto pr ON pr.Id=pl.IdProducto WHERE pl.IdProducto=? AND pl.IdListaPrecios=?",
					inf.getExtraInt(i,"id"),idLista).get(0,0));
				Informe r=Usuario_.get(ID,"SELECT (SELECT Nombre FROM ReglaComision WHERE Id=COALESCE(NULLIF(cp.IdReglaDescuento, 0), l.IdReglaDescuento)), "+
						"(SELECT Nombre FROM ReglaMargen WHERE Id=COALESCE(NULLIF(cp.IdReglaMargen, 0), l.IdReglaMargen)), p.TipoItem FROM ListaComisionesSP l JOIN Producto p ON p.Id=? "+
						"LEFT JOIN ComisionProducto cp ON cp.IdListaComisiones=l.Id AND cp.IdProducto=p.Id WHERE l.Id=?",inf.getExtraInt(i,"id"),idListaComisiones);
				inf.set(i,6,r.size()==0 ? null : r.get(0,0));
				inf.set(i,7,r.size()==0 ? null : r.get(0,1));
				inf.set(i,8,r.size()==0 ? 0 : r.getInt(0,2));
				inf.set(i,9,inf.getExtraInt(i,"id"));
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		inf.pasarAExtra(8,"tipo");
		inf.pasarAExtra(8,"idProducto");
		inf.pasarAExtra(8,"clave");
		if(clave!=null) inf.orderBy("e*clave",true);
		inf.eliminarColExtra("clave");
		if(vista!=facturacion.ent.DocumentTypes.PRICES_BOTH) inf.eliminarColumna(vista==facturacion.ent.DocumentTypes.PRICES_GROSS ? "Neto" : "Bruto",true); // como priceListReport
		return inf;
	}

	// Cambios de costo: cada entrada de stock (movimiento positivo de un documento no anulado) con su costo, por producto, categoría y período;
	// corto: sin el documento.
	public Informe costChanges(Usuario ID, int orden, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, Object texto, boolean corto) throws CException {
		Filtro f=new Filtro().y("m.Cantidad>0 AND COALESCE(d.Nula, 0)=0").periodo("m.Fecha",periodo).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria)
			.id("pr.Id",idProducto).si(texto!=null && (""+texto).length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%");
		Informe inf=informe(ID,"Cambios de Costo","SELECT m.Fecha AS \"Fecha\", pr.Codigo AS \"Código\", pr.Descripcion AS \"Producto\", "+TIPO+" AS \"Doc.\", d.Numero AS \"N°\","
			+" m.Cantidad AS \"Cantidad\", m.Costo AS \"Costo\", CAST(d.Numero AS INT) AS \"nVale\", d.Tipo AS \"tipoVale\" FROM MovimientoStock m JOIN Producto pr ON pr.Id=m.IdProducto LEFT JOIN Documento d ON d.Id=m.IdDocumento",f,
			orden(orden,"m.Fecha, m.Id","pr.Descripcion, m.Fecha, m.Id"),new String[]{"Fecha"});
		aExtras(inf,"nVale","tipoVale");
		if(corto) {
			inf.eliminarColumna("Doc.",true);
			inf.eliminarColumna("N°",true);
		}
		return inf;
	}

	// Detalle de las órdenes de producción del período (por bodega de trabajo, producto y estado): número, fecha, bodega de trabajo, cantidad,
	// producto y estado (NULA si está anulada); orden 1: por producto y número.
	public Informe productionOrderDetails(Usuario ID, int orden, Periodo periodo, int idTrabajo, int idProducto, int estado, boolean vista1, boolean vista2) throws CException {
		Filtro f=new Filtro().y("d.Tipo=?",CatalogService_.PRODUCCION).periodo("d.Fecha",periodo).id("d.IdBodegaTrabajo",idTrabajo).id("dt.IdProducto",idProducto)
			.si(estado>=0,"d.Modalidad=? AND d.Nula=0",estado);
		Informe inf=informe(ID,"Detalle de Órdenes de Producción","SELECT CAST(d.Numero AS INT) AS \"N°\", d.Fecha AS \"Fecha\", b.Nombre AS \"Bodega Trabajo\","
			+" dt.Cantidad AS \"Cantidad\", pr.Descripcion AS \"Producto\", CASEWHEN(d.Nula=1, 'NULA', CAST(d.Modalidad AS VARCHAR)) AS \"Estado\""+DESDE_PEDIDOS
			+" LEFT JOIN Bodega b ON b.Id=d.IdBodegaTrabajo",f,orden(orden,"d.Numero, dt.Linea","pr.Descripcion, d.Numero"),new String[]{"Fecha"});
		totales(inf,"Líneas","Cantidad");
		return inf;
	}

	// Pedidos (notas de venta no anuladas) del cliente y producto dados, los días de la semana dados (1 lunes a 7 domingo; ninguno: todos). Los
	// documentos guardan el día y no la hora: mañana y tarde no filtran.
	static Filtro pedidos(int idCliente, int idProducto, int idCategoria, int idSubCategoria, Vector dias) {
		return tipos(1001).id("d.IdCliente",idCliente).id("dt.IdProducto",idProducto).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria)
			.en("ISO_DAY_OF_WEEK(PARSEDATETIME(CAST(d.Fecha AS VARCHAR), 'yyyyMMdd'))",dias);
	}
	static final String DESDE_PEDIDOS=" FROM DetalleDocumento dt JOIN Documento d ON d.Id=dt.IdDocumento LEFT JOIN Producto pr ON pr.Id=dt.IdProducto";

	// Total pedido por cliente: cliente y cantidad; columna extra idCliente.
	public Informe queryClientOrderTotals(Usuario ID, int idCliente, int idProducto, Vector dias, boolean manana, boolean tarde) throws CException {
		Informe inf=informe(ID,"Totales Pedidos por Cliente","SELECT COALESCE(e.Nombre, '') AS \"Cliente\", SUM(dt.Cantidad) AS \"Cantidad\", d.IdCliente"+DESDE_PEDIDOS
			+" LEFT JOIN Cliente e ON e.Id=d.IdCliente",pedidos(idCliente,idProducto,-1,-1,dias),"GROUP BY d.IdCliente, e.Nombre ORDER BY 1",new String[0]);
		aExtras(inf,"idCliente");
		totales(inf,"Clientes","Cantidad");
		return inf;
	}

	// Total pedido por producto: código, producto y cantidad; columna extra idProducto.
	public Informe queryProductOrderTotals(Usuario ID, int orden, int idCliente, int idCategoria, int idSubCategoria, Vector dias, boolean manana, boolean tarde) throws CException {
		Informe inf=informe(ID,"Totales Pedidos por Producto","SELECT COALESCE(pr.Codigo, '') AS \"Código\", COALESCE(pr.Descripcion, '') AS \"Producto\", SUM(dt.Cantidad) AS \"Cantidad\","
			+" dt.IdProducto"+DESDE_PEDIDOS,pedidos(idCliente,-1,idCategoria,idSubCategoria,dias),"GROUP BY dt.IdProducto, pr.Codigo, pr.Descripcion"+orden(orden,"3 DESC","2","1"),
			new String[0]);
		aExtras(inf,"idProducto");
		totales(inf,"Productos","Cantidad");
		return inf;
	}

	// Precios por cantidad: el precio en la lista (neto; vista 1: bruto) de los productos de la regla (TablaFactor, Producto.IdPrecioCantidad)
	// de la categoría, por el factor de cada tramo (dividido si el modo de factor no es "M"), una columna por tramo.
	public Informe pricesByQuantity(Usuario ID, int idLista, int idTabla, int idCategoria, int idSubCategoria, int vista) throws CException {
		CatalogService_ c=new CatalogService_();
		Vector tramos=c.getPriceFactorTable(ID,idTabla).ranges;
		boolean multiplica="M".equals(c.getPriceFactorMode(ID));
		Informe base=precios(ID,"Precios por Cantidad",idLista,-1,idCategoria,idSubCategoria,-1,null,true,true,false,-1,0);
		Informe enRegla=Usuario_.leer(ID,0,"SELECT Id FROM Producto WHERE IdPrecioCantidad=?",idTabla);
		Vector<String> titulos=new Vector<String>(java.util.List.of("Código","Producto"));
		for(Object t: tramos) titulos.add("Desde "+((facturacion.ent.FactorRange)t).fromQuantity.stripTrailingZeros().toPlainString());
		titulos.add("IdProducto"); titulos.add("Tipo"); // las dos últimas, que extras pasa a columnas ocultas
		Informe inf=new Informe(titulos.toArray(new String[0]));
		for(int i=0; i<base.size(); i++) {
			boolean esta=false;
			for(int j=0; j<enRegla.size(); j++) esta=esta || enRegla.getInt(j,0)==base.getExtraInt(i,"id");
			if(!esta || base.get(i,vista==1 ? 5 : 4)==null) continue;
			BigDecimal precio=base.getBigDecimal(i,vista==1 ? 5 : 4);
			Vector fila=new Vector(java.util.List.of(base.get(i,0),base.get(i,3)));
			for(Object t: tramos) {
				BigDecimal f=((facturacion.ent.FactorRange)t).factor;
				fila.add(DataAccess_.ponderar(precio,f,multiplica));
			}
			fila.add(base.getExtra(i,"id"));
			fila.add(base.getExtra(i,"tipo"));
			inf.agregarFila(fila);
		}
		return extras(inf,"IdProducto","Tipo");
	}

	// Precios especiales de clientes (PrecioEspecial).
	public Informe specialPrices(Usuario ID, int orden, int idCliente, int idVendedor, int vista, int idCategoria, int idSubCategoria, int idProducto, String texto,
			int nImpuestos) throws CException {
		// SpecialPriceListDialog: cliente, RUT, vendedor, código, producto y los precios de la vista (nImpuestos), con los extras que lee
		Informe inf=informe(ID,"Precios Especiales","SELECT e.Nombre AS \"Cliente\", e.Rut AS \"RUT\", v.Nombre AS \"Vendedor\", pr.Codigo AS \"Código\", pr.Descripcion AS \"Producto\","
			+(nImpuestos==facturacion.ent.DocumentTypes.PRICES_WITH_TAX ? "" : " pe.PrecioNeto AS \"Neto\",")+(nImpuestos==facturacion.ent.DocumentTypes.PRICES_WITHOUT_TAX ? "" : " pe.PrecioBruto AS \"Bruto\",")
			+" e.Id AS \"idCliente\", e.IdVendedor AS \"idVendedor\", pr.Id AS \"idProducto\", pr.TipoItem AS \"tipo\""
			+" FROM PrecioEspecial pe JOIN Cliente e ON e.Id=pe.IdCliente JOIN Producto pr ON pr.Id=pe.IdProducto LEFT JOIN Empleado v ON v.Id=e.IdVendedor"
			+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria LEFT JOIN SubCategoria sc ON sc.Id=pr.IdSubCategoria",
			new Filtro().id("e.Id",idCliente).id("e.IdVendedor",idVendedor).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto)
			.si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%"),
			orden(orden,"pr.Descripcion, e.Nombre","pr.Codigo, e.Nombre","c.Nombre, sc.Nombre, pr.Descripcion","c.Nombre, sc.Nombre, pr.Codigo","e.Nombre, pr.Descripcion",
			"e.Nombre, pr.Codigo"),new String[0],"Neto","Bruto");
		inf.copiarAExtra(inf.getNCol("idProducto"),"IdProducto"); // el doble clic abre la ficha por él
		extras(inf,"idCliente","idVendedor","idProducto","tipo");
		inf.agregarTotal("Precios",(long)inf.size());
		return inf;
	}

	// ---- otros documentos guardados en Documento con su tipo (en las órdenes de trabajo, IdVehiculo es un Vehiculo de cliente) (DocumentTypes): 1001 nota de venta, 1002 cotización, 1003 orden de trabajo,
	// 1006 a 1009 vales de entrada, salida, traslado y ajuste, 1010 toma de inventario, 1011 solicitud de nota de crédito, 1016/1017 boletas
	// de honorarios, 801 orden de compra; sin facturar: sin documento relacionado (la cotización de que se hizo no lo factura)

	static final String SIN_RELACION="NOT EXISTS(SELECT 1 FROM DocumentoRelacionado r JOIN Documento o ON o.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Id<>d.Id AND o.Tipo<>1002 "
		+"WHERE d.Id IN (r.IdDocumento, r.IdRelacionado))";

	static Filtro tipo(int... tipos) {
		return new Filtro().y("d.Nula=0").en("d.Tipo",lista(tipos));
	}

	// Los órdenes del combo de QuotationListDialog: número, vendedor y cliente, éstos luego por número.
	static final String[] ORDEN_COT={"d.Numero","v.Nombre, d.Numero","e.Nombre, d.Numero"};

	public Informe listQuotations(Usuario ID, int orden, int idVendedor, int idCliente, Periodo periodo, int idTipoCliente, int dias, boolean vencidas,
			int iEstado, int estado, boolean conOficina) throws CException {
		// QuotationListDialog: el número (Integer) en la columna 2, con que abre y cambia de estado la cotización.
		// iEstado: su estado comercial (Quote.statusIds; -1 todos); dias: las que vencen dentro de ellos (-1 sin este filtro), y con vencidas también las ya
		// vencidas (sólo ellas, sin dias).
		int hoy=new Fecha().toInt();
		Informe inf=documentos(ID,"Listado de Cotizaciones",false,"Fecha,Vence,nVale,Cliente,RUT,Neto,IVA,Total,Vendedor,Moneda",tipo(1002).id("d.IdVendedor",idVendedor)
			.id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("e.IdTipoCliente",idTipoCliente).si(!conOficina,"d.IdVendedor>1").si(iEstado>=0,"d.EstadoComercial=?",iEstado)
			.si(dias>=0,"d.FechaVencimiento<=?",UtilFechas.sumarDias(new Fecha(),dias).toInt()).si(dias>=0 && !vencidas,"d.FechaVencimiento>=?",hoy)
			.si(dias<0 && vencidas,"d.FechaVencimiento<?",hoy),orden(orden,ORDEN_COT));
		enSuMoneda(inf,2,5,n -> new DataAccess_().getQuote(ID,n,facturacion.ent.DocumentTypes.QUOTATION).totals); // recalculada por getQuote
		inf.setTituloCol("nVale","Número");
		return inf;
	}

	public Informe listNotes(Usuario ID, int orden, int idVendedor, int idCliente, Periodo emision, int idTipoCliente, int idSector, int filtro, int estadoFacturacion,
			int estadoAprobacion, int estado, Periodo entrega, boolean conOficina) throws CException {
		Informe inf=documentos(ID,"Listado de Notas de Venta",false,"Fecha,Número,Cliente,RUT,Neto,IVA,Total,Facturas,Vendedor,Moneda",tipo(1001).id("d.IdVendedor",idVendedor)
			.id("d.IdCliente",idCliente).periodo("d.Fecha",emision).id("e.IdTipoCliente",idTipoCliente).id("e.IdSector",idSector).periodo("d.FechaEntrega",entrega)
			.si(estadoFacturacion==1,"NOT "+SIN_RELACION).si(estadoFacturacion==2,SIN_RELACION).si(!conOficina,"d.IdVendedor>1"),orden(orden,ORDEN_VENDEDOR));
		return enSuMoneda(inf,1,4,n -> new DataAccess_().getSalesNote(ID,n,facturacion.ent.DocumentTypes.SALES_NOTE).totals); // recalculada por despachoNota
	}

	public Informe listSalesNotesWithCosts(Usuario ID, int orden, int idSucursal, int idCliente, Periodo periodo, int idProducto, int idVendedor, int tipoDoc,
			int idCentroCosto) throws CException {
		return margenesPorDocumento(ID,"Notas de Venta con Costos por Nota",tipo(tipoDoc>0 ? tipoDoc : 1001)
			.y("d.Compra=0").id("d.IdSucursal",idSucursal).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("pr.Id",idProducto).id("d.IdVendedor",idVendedor)
			.id("d.IdCentroCosto",idCentroCosto),orden);
	}

	// Estado Aprobación: aprobadas (ok) o pendientes (por aprobar; Documento.Aprobada, approvePurchaseOrder). Con su observación de pago (Modif.Obs Pago: setPaymentNote).
	public Informe listOrders(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCentroCosto, boolean pagadas, boolean aprobadas, boolean pendientes)
			throws CException {
		return enSuMoneda(documentos(ID,"Listado de Órdenes de Compra",true,"Fecha,N°,Proveedor,RUT,Neto,IVA,Total,Centro de Costo,Obs. Pago,Moneda",tipo(801).id("d.IdProveedor",idProveedor)
			.periodo("d.Fecha",periodo).id("d.IdCentroCosto",idCentroCosto).si(aprobadas,"d.Aprobada=1").si(pendientes,"d.Aprobada=0").si(pagadas,"d.Saldo=0"),orden(orden,ORDEN_DOC)),1,4,
			n -> new CatalogService_().getPurchaseOrder(ID,n,facturacion.ent.DocumentTypes.PURCHASE_ORDER).totals); // recalculada por getPurchaseOrder (savePurchaseOrder escribe su Moneda)
	}

	// Estado Aprobación como listOrders; sinGuia: sin documento relacionado (guía o factura).
	public Informe listPurchaseOrders(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCentroCosto, boolean aprobadas, boolean pendientes,
			boolean sinGuia, boolean conCentroCosto) throws CException {
		// OrderListDialog2 abre la orden por el número (Integer) de la columna 1
		return enSuMoneda(documentos(ID,"Listado de Órdenes de Compra",true,"Fecha,N°,Proveedor,RUT,Neto,IVA,Total"+(conCentroCosto ? ",Cód. CC,Centro de Costo" : "")+",Moneda",
			tipo(801).id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo).id("d.IdCentroCosto",idCentroCosto).si(aprobadas,"d.Aprobada=1").si(pendientes,"d.Aprobada=0")
			.si(sinGuia,SIN_RELACION),orden(orden,ORDEN_DOC)),1,4,n -> new CatalogService_().getPurchaseOrder(ID,n,facturacion.ent.DocumentTypes.PURCHASE_ORDER).totals);
	}

	interface Totales { facturacion.ent.Totals de(long numero) throws CException; }

	// Un documento en otra moneda (columna Moneda): su neto, IVA y total (desde la columna neto) con los decimales de su moneda, como los calcula su ventana
	// (Documento los guarda enteros), de los totales que da el documento del número de la columna numero; sin la columna Moneda.
	static Informe enSuMoneda(Informe inf, int numero, int neto, Totales doc) throws CException {
		for(int i=0, m=inf.getNCol("Moneda"); i<inf.size(); i++) if(inf.getInt(i,m)!=0) {
			facturacion.ent.Totals t=doc.de(inf.getLong(i,numero));
			BigDecimal[] montos={t.net,t.vat,t.total};
			for(int c=0; c<3; c++) inf.set(i,neto+c,reutil.Util.convert(montos[c],inf.getInt(i,m)));
		}
		for(int c=neto; c<neto+3; c++) inf.setMinDec(c,2); // con sus centavos (las cifras en pesos son enteras: no los llevan)
		inf.eliminarColumna("Moneda",true);
		return inf;
	}

	public Informe listWorkOrders(Usuario ID, int orden, int idCliente, Periodo periodo, int estado) throws CException {
		return documentos(ID,"Órdenes de Trabajo",false,"Fecha,N°,Cliente,Total,Vendedor,Facturas",tipo(1003).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo)
			.si(estado==0,SIN_RELACION).si(estado==1,"NOT "+SIN_RELACION),orden(orden,ORDEN_DOC)); // estado: WorkOrder4.STATUS_CODES
	}

	// La vista c/N° Cotización (ListadoOrdenesDialog2): las órdenes de etiquetas (las que guardan sus datos de etiqueta, CatalogService_.DATOS_ETIQUETAS) con el N° de la
	// cotización de que se hicieron (el que guardan con ellos; vacío sin cotización), por su número (nroOtg) y el de su cotización; la ventana abre la del número
	// de la columna 1. Orden 2: por N° de cotización y de orden.
	public Informe listWorkOrders(Usuario ID, int orden, int idEmpleado, int idCliente, Periodo periodo, int numero, int nroOtg, int nroCotizacion) throws CException {
		Informe datos=Usuario_.leer(ID,0,"SELECT Numero, DatosOrden FROM Documento WHERE Tipo=? AND IdProveedor=0 AND DatosOrden IS NOT NULL",1003);
		java.util.Map<Integer,Integer> cotizaciones=new java.util.HashMap<Integer,Integer>();
		for(int i=0; i<datos.size(); i++) {
			Object[] v=(Object[])CatalogService_.deserializar((byte[])datos.get(i,1));
			if(v.length!=CatalogService_.DATOS_ETIQUETAS.split(", ").length) continue; // la de otra clase de orden
			Informe etiqueta=new Informe();
			etiqueta.agregarComoFila(v);
			int cotizacion=DataAccess_.llenar(new facturacion.ent.WorkOrder3(),etiqueta,0,CatalogService_.DATOS_ETIQUETAS).quoteNumber;
			if(nroCotizacion<=0 || cotizacion==nroCotizacion) cotizaciones.put(datos.getInt(i,0),cotizacion);
		}
		Informe inf=documentos(ID,"Órdenes de Trabajo",false,"Fecha,N°,Cliente,Total,Vendedor,Facturas",tipo(1003).en("d.Numero",new Vector<Integer>(cotizaciones.keySet()))
			.si(cotizaciones.isEmpty(),"1=0").id("d.IdVendedor",idEmpleado).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.Numero",numero).id("d.Numero",nroOtg),
			orden(orden,ORDEN_DOC));
		inf.insertarCol(2,"N° Cotización");
		for(int i=0; i<inf.size(); i++) {
			int cotizacion=cotizaciones.get(inf.getInt(i,1));
			inf.set(i,2,cotizacion==0 ? "" : cotizacion);
		}
		if(orden==2) inf.orderBy("2;1",true);
		return inf;
	}

	// abiertas: sin documento relacionado; cerradas: con él. corto: las 10 columnas de WorkOrderListDialog2 (las de la selección de órdenes,
	// CatalogService_.listWorkOrders); en largo, 17: también el vehículo, el kilometraje de la orden y su exento.
	public Informe listWorkOrders(Usuario ID, int orden, int idVehiculo, int idCliente, Periodo periodo, int idEmpleado, String patente, boolean abiertas,
			boolean cerradas, boolean porFacturar, boolean corto) throws CException {
		return documentos(ID,"Órdenes de Trabajo",false,"Fecha,N°,Patente"+(corto ? "" : ",Marca,Modelo,Año,Motor,Chasis,Km")+",Cliente,Total"+(corto ? "" : ",Exento")
			+",Neto,IVA,Vendedor,Sucursal,Facturas",tipo(1003).id("d.IdVehiculo",idVehiculo)
			.id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdEncargado",idEmpleado)
			.si(patente!=null && patente.length()>0,"d.IdVehiculo IN (SELECT vc.Id FROM Vehiculo vc WHERE vc.Patente=?)",patente)
			.si((abiertas || porFacturar) && !cerradas,SIN_RELACION).si(cerradas && !abiertas,"NOT "+SIN_RELACION),
			orden(orden,"d.Tipo, d.Numero","(SELECT en.Nombre FROM Empleado en WHERE en.Id=d.IdEncargado), d.Numero","e.Nombre, d.Tipo, d.Numero")); // Número, Encargado->Número, Cliente->Número
	}

	public Informe listarOrdenesTrabajo(Usuario ID, int orden, int idVendedor, int idCliente, Periodo periodo, int idOficina, boolean conOficina) throws CException {
		Filtro f=tipo(1003).id("d.IdVendedor",idVendedor).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdSucursal",idOficina).si(!conOficina,"d.IdVendedor>1");
		Informe inf=documentos(ID,"Órdenes de Trabajo",false,"Fecha,N°,Cliente,Neto,IVA,Total,Vendedor,Sucursal",f,orden(orden,ORDEN_VENDEDOR));
		// WorkOrderListDialog quita el IVA de las filas (columna 4) y de cada total por vendedor (Concepto, neto, IVA, Valor) el neto y el IVA.
		Informe tot=informe(ID,"Totales","SELECT COALESCE(v.Nombre, '(oficina)'), SUM(d.Neto), SUM(d.IVA), SUM(d.Total) FROM Documento d"
			+" LEFT JOIN Empleado v ON v.Id=d.IdVendedor",f,"GROUP BY v.Nombre ORDER BY v.Nombre",new String[0]);
		inf.inicializarInfTotales();
		for(int i=0; i<tot.size(); i++) inf.getInfTotales().agregarFila(tot.getFila(i));
		return inf;
	}

	// si / no: las ya facturadas (con documento relacionado) o las por facturar.
	public Informe listWorkOrdersForInvoicing(Usuario ID, int orden, int idCliente, Periodo periodo, int idEmpleado, boolean facturadas, boolean porFacturar,
			boolean corto) throws CException {
		return documentos(ID,"Órdenes de Trabajo por Facturar",false,"Fecha,Número,Cliente,Total"+(corto ? "" : ",Neto,IVA,Vendedor,Facturas"),tipo(1003)
			.id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdVendedor",idEmpleado).si(facturadas && !porFacturar,"NOT "+SIN_RELACION)
			.si(porFacturar && !facturadas,SIN_RELACION),orden(orden,"d.Tipo, d.Numero","e.Nombre, d.Numero","d.Fecha, d.Numero"));
	}

	public Informe listPendingWorkOrders(Usuario ID, int orden, int idCliente, Object p3) throws CException {
		return documentos(ID,"Órdenes de Trabajo Pendientes",false,"Fecha,N°,Cliente,Total,Vendedor",tipo(1003).id("d.IdCliente",idCliente).y(SIN_RELACION),
			orden(orden,ORDEN_DOC));
	}

	// Vales de bodega: con detalle, una fila por línea; de su bodega (de origen), la de destino, su bodeguero, quien retira (o entrega) y su obra (guardarVale);
	// por fecha y número.
	static Informe vales(Usuario ID, String titulo, int tipo, Periodo periodo, int idBodega, int idBodegaDestino, int idBodeguero, int idRetira, int idObra, boolean conDetalle)
			throws CException {
		return vales(ID,titulo,tipo,periodo,idBodega,idBodegaDestino,idBodeguero,idRetira,idObra,conDetalle,1);
	}

	// orden: por número, fecha y número o fecha, bodegas de origen y de destino (sus nombres) y número (ListadoValesTraspasoDialog).
	static Informe vales(Usuario ID, String titulo, int tipo, Periodo periodo, int idBodega, int idBodegaDestino, int idBodeguero, int idRetira, int idObra, boolean conDetalle,
			int orden) throws CException {
		Filtro f=tipo(tipo).periodo("d.Fecha",periodo).id("d.IdBodega",idBodega).id("d.IdBodegaDestino",idBodegaDestino).id("d.IdBodeguero",idBodeguero).id("d.IdRetira",idRetira)
			.id("d.IdCentroCosto",idObra);
		String por=orden(orden,"d.Numero","d.Fecha, d.Numero","d.Fecha, "+colDoc("Bodega")+", (SELECT b.Nombre FROM Bodega b WHERE b.Id=d.IdBodegaDestino), d.Numero");
		// Las listas de vales abren el vale por el número (Integer) de la columna 1.
		Informe inf=conDetalle ? lineas(ID,titulo,false,"Fecha,nVale,Código,Producto,Cantidad",f,por)
			: documentos(ID,titulo,false,"Fecha,nVale,Bodega,Total,Facturas",f,por);
		inf.setTituloCol("nVale","Número");
		return inf;
	}

	public Informe listEntryVouchers(Usuario ID, Periodo periodo, int idBodega, int idBodeguero, boolean conDetalle) throws CException {
		return vales(ID,"Vales de Entrada",1006,periodo,idBodega,0,idBodeguero,0,0,conDetalle);
	}

	public Informe listExitVouchers(Usuario ID, Periodo periodo, int idBodega, int idBodeguero, boolean conDetalle) throws CException {
		return vales(ID,"Vales de Salida",1007,periodo,idBodega,0,idBodeguero,0,0,conDetalle);
	}

	public Informe listAdjustmentVouchers(Usuario ID, Periodo periodo, int idBodega, int idBodeguero, boolean conDetalle) throws CException {
		return vales(ID,"Vales de Ajuste",1009,periodo,idBodega,0,idBodeguero,0,0,conDetalle);
	}

	public Informe listTransfers(Usuario ID, int orden, Periodo periodo, int idBodegaOrigen, int idBodegaDestino, int idBodeguero, int idQuienRetira,
			boolean conDetalle) throws CException {
		return vales(ID,"Traslados entre Bodegas",1008,periodo,idBodegaOrigen,idBodegaDestino,idBodeguero,idQuienRetira,0,conDetalle,orden);
	}

	public Informe listInventoryCounts(Usuario ID, int orden, int idBodega, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto) throws CException {
		// ListadoTomasInventario abre la toma por el número (Integer) de la columna 0.
		Informe inf=lineas(ID,"Tomas de Inventario",false,"nVale,Fecha,Código,Producto,Cantidad",filtroProducto(tipo(1010).id("d.IdBodega",idBodega).periodo("d.Fecha",periodo),
			idCategoria,idSubCategoria,idProducto,null),orden(orden,"d.Fecha, d.Numero","d.Numero"));
		inf.setTituloCol("nVale","Número");
		return inf;
	}

	public Informe listCreditNoteRequests(Usuario ID, int orden, int idCliente, Periodo periodo, int idSucursal, int idVendedor, String usuario) throws CException {
		Informe inf=documentos(ID,"Solicitudes de Nota de Crédito",false,"Tipo,Fecha,Número,Cliente,RUT,Total,Vendedor,Sucursal,IdTipo",tipo(1011).id("d.IdCliente",idCliente)
			.periodo("d.Fecha",periodo).id("d.IdSucursal",idSucursal).id("d.IdVendedor",idVendedor).si(usuario!=null && usuario.length()>0,"d.Usuario=?",usuario),orden(orden,ORDEN_DOC));
		return extras(inf,"tipo");
	}

	public Informe listarBoletasHonorarios(Usuario ID, int orden, int idProveedor, Periodo periodo, int idSucursal, int idCentroCosto) throws CException {
		// ListadoBoletasHonorarios: el número (Integer) en la columna 2 y los extras Tipo e IdProveedor, con que abre la boleta.
		Informe inf=documentos(ID,"Boletas de Honorarios",true,"Tipo,Fecha,nVale,Proveedor,RUT,Total,Saldo,Sucursal,tipoVale,idProveedor",tipo(1016,1017).id("d.IdProveedor",idProveedor)
			.periodo("d.Fecha",periodo).id("d.IdSucursal",idSucursal).id("d.IdCentroCosto",idCentroCosto),orden(orden,ORDEN_DOC));
		inf.setTituloCol("nVale","Número");
		aExtra(inf,"tipoVale","Tipo");
		aExtras(inf,"idProveedor");
		return inf;
	}

	// Facturas cedidas (Factorizada 1): impagas por el cliente: con saldo; vencidas: con saldo y vencimiento pasado; factoring: la fecha de su factoring (el último).
	public Informe listFactoredInvoices(Usuario ID, int orden, int idCliente, int idProveedor, Periodo factoring, Periodo emision, Periodo vencimiento, boolean impagas,
			boolean vencidas) throws CException {
		// FactoredInvoiceListDialog: 8 columnas, el número (Integer) en la columna 3 y el tipo en el extra Tipo.
		Informe inf=documentos(ID,"Facturas Cedidas",false,"Tipo,Fecha,Vence,nVale,Cliente,RUT,Total,Saldo,tipoVale",tipos(FACTURAS).y("d.Factorizada=1").id("d.IdCliente",idCliente)
			.periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento).si(impagas || vencidas,"d.Saldo>0")
			.periodo("(SELECT MAX(fa.Fecha) FROM ItemFactoring i JOIN Factoring fa ON fa.Id=i.IdFactoring WHERE i.IdDocumento=d.Id)",factoring)
			.si(idProveedor>0,"EXISTS(SELECT 1 FROM ItemFactoring i JOIN Factoring fa ON fa.Id=i.IdFactoring WHERE i.IdDocumento=d.Id AND fa.IdProveedor=?)",idProveedor)
			.si(vencidas,"d.FechaVencimiento<?",new Fecha().toInt()),orden(orden,ORDEN_DOC));
		inf.setTituloCol("nVale","Número");
		aExtra(inf,"tipoVale","Tipo");
		return inf;
	}

	public Informe listadoLibrosGuias(Usuario ID, int orden, boolean ultimos6, int anio) throws CException {
		return libros(ID,ultimos6,anio,"G");
	}

	// Los envíos al SII (EnvioSII) por fecha de envío y de emisión del documento, y por estado (facturacion.ent.EstadoEnvio): por recibir
	// (1 a 3), por procesar (4 a 6), ambos, rechazados (negativos), aceptados (7, 8) o no aceptados; DTE: si es el de un documento (no una
	// cesión). Con los reparos (conReparos) y el tipo del documento (tipoDoc) como extras.
	public Informe listarEnviosSII(Usuario ID, int orden, Periodo envio, Periodo emision, int p4, boolean porRecibir, boolean porProcesar,
			boolean porRecibirOProcesar, boolean rechazado, boolean aceptado, boolean noAceptado) throws CException {
		Informe inf=informe(ID,"Envíos al SII","SELECT e.Id AS \"N°Envío\", e.Fecha AS \"Envío\", e.IdFactoring=0 AS \"DTE\", "+TIPO+" AS \"Documento\", e.Hora AS \"Hora\","
			+" d.Numero AS \"Número\", d.Fecha AS \"Emisión\", d.Total AS \"Total\", "+DataAccess_.ESTADO_ENVIO+" AS \"Estado\", e.TrackId AS \"Id Envío SII\","
			+" COALESCE(c.Rut, '') AS \"RUT\", COALESCE(c.Nombre, '') AS \"Cliente\", e.Reparos AS \"conReparos\", d.Tipo AS \"tipoDoc\" FROM EnvioSII e"
			+" JOIN Documento d ON d.Id=e.IdDocumento LEFT JOIN Cliente c ON c.Id=d.IdCliente",new Filtro().periodo("e.Fecha",envio).periodo("d.Fecha",emision)
			.si(porRecibir,"e.Estado BETWEEN 1 AND 3").si(porProcesar,"e.Estado BETWEEN 4 AND 6").si(porRecibirOProcesar,"e.Estado BETWEEN 1 AND 6")
			.si(rechazado,"e.Estado<0").si(aceptado,"e.Estado IN (7, 8)").si(noAceptado,"e.Estado NOT IN (7, 8)"),"ORDER BY e.Id",new String[]{"Envío","Emisión"},"Total");
		inf.pasarAExtra("tipoDoc","tipoDoc"); // la última columna primero
		inf.pasarAExtra("conReparos","conReparos");
		totales(inf,"Envíos","Total");
		return inf;
	}

	// ---- más informes de ventas y compras sobre los mismos helpers

	// Por canal de venta del documento (Documento.IdCanalVenta).
	public Informe generarInformeVentas(Usuario ID, int orden, int idCliente, int idTipoCliente, Periodo periodo, int idVendedor, int vista) throws CException {
		return ventasPor(ID,"Ventas por Canal de Venta","COALESCE(cv.Nombre,'(sin canal)') AS \"Canal de Venta\""," LEFT JOIN CanalVenta cv ON cv.Id=d.IdCanalVenta",
			ventas().id("d.IdCliente",idCliente).id("e.IdTipoCliente",idTipoCliente).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor),monto(vista,false),
			orden==1 ? "2 DESC" : "1",false);
	}

	// Margen de cada producto; productos / servicios: ver Filtro.tipoItem.
	public Informe buildProductReport(Usuario ID, int orden, int idSucursal, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, int idVendedor,
			boolean productos, boolean servicios, int vista, boolean sinAnuladas) throws CException {
		Informe inf=margenes(ID,"Rentabilidad por Producto","pr.Codigo AS \"Código\", "+PRODUCTO_LINEA+" AS \"Producto\", dt.IdProducto AS \"IdProducto\"","",
			filtroLineas(-1,periodo,idCategoria,idSubCategoria,idProducto,null,idVendedor).id("d.IdSucursal",idSucursal).tipoItem(productos,servicios),
			orden);
		aExtras(inf,"IdProducto");
		return ordenar(inf,orden,"Producto","Código","-% Margen");
	}

	// Cada línea de compra con el precio del producto en la primera lista activa (DataAccess_.precioEnLista; $ Venta: neto, o bruto con la vista GROSS de
	// PurchaseProfitDialog si el producto no es exento, Producto.TipoIVA 1), lo que daría vendida a él (Total Venta) y su margen neto sobre lo que costó
	// (el % según tipoMargenInforme, como margenes); en largo, también Unid., Categoría y Sucursal: las 13 o 16 columnas de la ventana.
	public Informe buildPurchaseDetailReport(Usuario ID, int orden, int idSucursal, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto,
			int idVendedor, int vista, boolean corto) throws CException {
		Informe inf=lineas(ID,"Rentabilidad por Detalle de Compra",true,"Número,Fecha,Código,Producto,Cantidad,Precio,Total"+(corto ? "" : ",Unid.,Categoría,Sucursal")
			+",Proveedor,tipoIVA,IdProducto",filtroProducto(compras().id("d.IdSucursal",idSucursal).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor),idCategoria,
			idSubCategoria,idProducto,null),orden);
		aExtras(inf,"IdProducto"); // PurchaseProfitDialog abre el producto por él
		inf.insertarCol(7,"$ Venta");
		int p=inf.getNCol("Proveedor");
		for(String c: new String[]{"% Margen","Margen","Margen Unit.","Total Venta"}) inf.insertarCol(p,c);
		boolean sobreVenta="D".equals(new CatalogService_().getReportMarginType(ID));
		int idLista=Usuario_.leer(ID,0,"SELECT MIN(Id) FROM ListaPrecios WHERE Activa=1").getInt(0,0);
		try {
			SCon.tomarConLect(ID);
			for(int i=0; i<inf.size(); i++) {
				BigDecimal[] precio=DataAccess_.precioEnLista(ID,idLista,inf.getExtraInt(i,"IdProducto"));
				BigDecimal cantidad=inf.getBigDecimal(i,4), neto=precio==null ? BigDecimal.ZERO : precio[0];
				long venta=neto.multiply(cantidad).setScale(0,RoundingMode.HALF_UP).longValue(), costo=inf.getLong(i,6), margen=venta-costo, base=sobreVenta ? venta : costo;
				inf.set(i,7,vista==facturacion.ent.DocumentTypes.GROSS && precio!=null && inf.getInt(i,inf.getNCol("tipoIVA"))!=1 ? precio[1] : neto); // exento: sin IVA
				inf.set(i,p,inf.getBigDecimal(i,7).multiply(cantidad).setScale(0,RoundingMode.HALF_UP).longValue());
				inf.set(i,p+1,neto.subtract(inf.getBigDecimal(i,5)));
				inf.set(i,p+2,margen);
				inf.set(i,p+3,porc(margen,base));
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		inf.eliminarColumna("tipoIVA",true);
		inf.eliminarTotales();
		totales(inf,"Líneas","Cantidad","Total","Total Venta","Margen");
		return inf;
	}

	// Margen de cada documento de venta.
	public Informe buildCostReport(Usuario ID, int orden, int idSucursal, int idCliente, Periodo periodo, int idProducto, int idVendedor, int vista, int listaExclusion,
			int idTipoCliente, boolean sinAnuladas) throws CException {
		// listaExclusion: el grupo de clientes (GrupoClientes) que no se lista
		Vector excluidos=listaExclusion>0 ? DataAccess_.leerRangos(ID,"GrupoClientes",listaExclusion) : null;
		return margenesPorDocumento(ID,"Costo de Ventas por Documento",ventas(sinAnuladas).id("d.IdSucursal",idSucursal)
			.id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("pr.Id",idProducto).id("d.IdVendedor",idVendedor).id("e.IdTipoCliente",idTipoCliente)
			.en("d.IdCliente NOT",excluidos),orden);
	}

	// Las ventanas abren el documento del número de la columna 2, su tipo y su cliente (extras tipo, idCliente); el orden, el del combo de
	// InvoiceCostListDialog (SalesNoteCostDialog tiene sus tres primeros): fecha, tipo, cliente y % margen (de mayor a menor) luego por fecha o por tipo.
	static Informe margenesPorDocumento(Usuario ID, String titulo, Filtro f, int orden) throws CException {
		Informe inf=margenes(ID,titulo,TIPO+" AS \"Tipo\", d.Fecha AS \"Fecha\", CAST(d.Numero AS INT) AS \"Número\", e.Nombre AS \"Cliente\","
			+" d.Tipo AS \"IdTipo\", d.IdCliente AS \"IdCliente\"","",f,orden);
		for(String x: new String[]{"tipo","idCliente"}) {
			inf.copiarAExtra(4,x);
			inf.eliminarColumna(4,true);
		}
		ordenar(inf,orden,"Fecha;e*tipo;Número","e*tipo;Número","Cliente;e*tipo;Número","-% Margen;Fecha;e*tipo;Número","-% Margen;e*tipo;Número");
		inf.pasarAFechas(1);
		return inf;
	}

	// Forma 1: el detalle por línea de loadReport (corto) de las facturas y boletas del vendedor (la ventana avisa que no considera notas de crédito ni
	// débito), a la comisión dada; con maxDescuento (> 0), disminuye hasta cero a medida que el descuento de la línea alcanza ese máximo.
	public Informe detailedSellerCommissions(Usuario ID, int orden, int idVendedor, int idTipoCliente, Periodo periodo, BigDecimal comision, BigDecimal maxDescuento,
			boolean sinAnuladas) throws CException {
		boolean max=maxDescuento!=null && maxDescuento.signum()>0;
		return comisiones(ID,orden,idVendedor,idTipoCliente,periodo,true,sinAnuladas,lista(30,32,33,34,35,39),"CAST(? AS DECIMAL(5,2))","ROUND(l.Total*?/100"
			+(max ? "*GREATEST(0, 1-l.Descuento*100/NULLIF(l.Total+l.Descuento, 0)/?)" : "")+", 0)",max ? new Object[]{comision,comision,maxDescuento} : new Object[]{comision,comision});
	}

	// pendientes: sin documento relacionado ni marcadas a la fuerza como vendidas; nFactura: la del documento relacionado.
	// Después de las columnas de versus: la entrega (FechaEntrega; 0, "Inmediata"), el vendedor y la observación de la línea.
	public Informe getDetailsReport(Usuario ID, int orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo,
			boolean oficial, int idVendedor, int vista, boolean pendientes, long nFactura, long nNotaVenta, boolean corto) throws CException {
		Informe inf=versus(ID,"Detalle de Notas de Venta versus Ventas",filtroProducto(tipo(1001).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo)
			.id("d.IdVendedor",idVendedor).si(nNotaVenta>0,"d.Numero=?",nNotaVenta),idCategoria,idSubCategoria,idProducto,codigo),idProducto>0,2,oficial,false,
			"d.FechaEntrega AS \"Entrega\", v.Nombre AS \"Vendedor\", dt.Observacion AS \"Observación\""+(corto ? "" : ", e.Rut AS \"RUT\", s.Nombre AS \"Sucursal\""),
			pendientes,nFactura,orden(orden,ORDEN_VERSUS),vista);
		return entregas(inf);
	}

	// La columna Entrega (FechaEntrega de la nota) como fecha, o "Inmediata" (0).
	static Informe entregas(Informe inf) {
		int c=inf.getNCol("Entrega");
		for(int i=0; i<inf.size(); i++) inf.set(i,c,inf.getInt(i,c)==0 ? "Inmediata" : Fecha.get2(inf.getInt(i,c)));
		return inf;
	}

	// Las líneas de las órdenes de trabajo (1003) versus las de sus ventas.
	public Informe getOrderDetailSalesReport(Usuario ID, int orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo,
			boolean oficial, int idEmpleado, int vista, boolean pendientes, long nFactura, boolean corto) throws CException {
		return versus(ID,"Detalle de Órdenes de Trabajo versus Ventas",filtroProducto(tipo(1003).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo)
			.id("d.IdVendedor",idEmpleado),idCategoria,idSubCategoria,idProducto,codigo),idProducto>0,1,oficial,false,
			"v.Nombre AS \"Vendedor\""+(corto ? "" : ", e.Rut AS \"RUT\", s.Nombre AS \"Sucursal\""),pendientes,nFactura,orden(orden,ORDEN_LINEA),vista);
	}

	public Informe getQuotationDetails(Usuario ID, int orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo,
			boolean oficial, int idVendedor, int vista, int p11) throws CException {
		return vistaPrecios(lineas(ID,"Detalle de Cotizaciones",false,"Fecha,Número,Cliente,Código,"+(oficial ? "Producto" : "Descripción")+",Cantidad,Precio,Total,Vendedor,tipoDoc,exento",
			filtroProducto(tipo(1002).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor).si(idProducto==0,"dt.IdProducto=0"),idCategoria,
			idSubCategoria,idProducto,codigo),orden(orden,ORDEN_VERSUS)),vista);
	}

	public Informe getSalesDetailReport(Usuario ID, int orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo,
			boolean oficial, int idVendedor, int moneda, boolean p11, boolean conGuias) throws CException {
		// SalesDetailReport2 (vista con costos): 18 columnas, con la descripción de la ficha y la del documento; su combo ordena por fecha, tipo, ítem, cliente o % de margen.
		Informe inf=detalleVentas(ID,"Tipo,Fecha,Número,Cliente,Código,Categoría,Producto,Descripción,Cantidad,Unid.,Precio,Descuento,Total,Costo Unit.,Costo,Margen,% Margen,Vendedor,"
			+"IdProducto,tipoProducto",orden(0,ORDEN_LINEA),idCliente,periodo,idCategoria,idSubCategoria,idProducto,codigo,idVendedor,conGuias);
		aExtras(inf,"IdProducto","tipoProducto");
		return ordenar(inf,orden,"Fecha;Tipo;Número","Tipo;Número","Fecha;Producto","Fecha;Descripción","Producto;Tipo;Número","Descripción;Tipo;Número","Cliente;Tipo;Número",
			"-% Margen;Fecha;Tipo;Número","-% Margen;Tipo;Número");
	}

	// Las líneas de las notas de venta versus las de sus órdenes de compra (con su proveedor).
	public Informe saleDetailsVersusPurchases(Usuario ID, int orden, int idCliente, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo,
			boolean oficial, int idVendedor, long nNotaVenta, int vista, boolean pendientes) throws CException {
		return versus(ID,"Detalle de Notas de Venta versus Órdenes de Compra",filtroProducto(tipo(1001).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo)
			.id("d.IdVendedor",idVendedor).si(nNotaVenta>0,"d.Numero=?",nNotaVenta),idCategoria,idSubCategoria,idProducto,codigo),idProducto>0,1,oficial,true,"",
			pendientes,-1,orden(orden,ORDEN_LINEA),vista);
	}

	// ---- más listados de documentos

	public Informe listReceivedDocuments(Usuario ID, int orden, int idProveedor, Periodo emision, int idPeriodoContable, int idSucursal, int idCentroCosto,
			boolean conCentroCosto, Vector tipos, int idCuentaContable) throws CException {
		if(tipos==null) { // sin tipos elegidos: las facturas, notas de crédito y de débito y boletas de honorarios recibidas
			tipos=new Vector<Object>();
			for(int t: COMPRAS) tipos.add(t);
			tipos.add(1016);
			tipos.add(1017);
		}
		return listInvoices(ID,orden,idProveedor,emision,idPeriodoContable,idSucursal,idCentroCosto,conCentroCosto,-1,tipos,idCuentaContable);
	}

	public Informe getDinListing(Usuario ID, int orden, int idProveedor, Periodo emision, int idPeriodoContable, int idSucursal, int idCentroCosto, boolean conCentroCosto,
			Vector tipos) throws CException {
		// sin tipos elegidos: las declaraciones de ingreso y solicitudes de registro de factura (DocumentEditDialog)
		Filtro f=tipos==null ? tipos(facturacion.ent.DocumentTypes.DIN,facturacion.ent.DocumentTypes.SRF) : new Filtro().y("d.Nula=0").en("d.Tipo",tipos);
		return extras(documentos(ID,"Listado de Facturas de Compra",true,"Tipo,Fecha,Número,Proveedor,RUT,Exento,Neto,IVA,+ Imp,Total,Motivo"+(conCentroCosto ? ",Cód. CC,Centro de Costo" : "")
			+",IdTipo,IdProveedor",f.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdPeriodoContable",idPeriodoContable).id("d.IdSucursal",idSucursal)
			.id("d.IdCentroCosto",idCentroCosto),orden(orden,ORDEN_DOC)),"tipo","idProveedor");
	}

	public Informe listarGuiasRecibidas(Usuario ID, int orden, int idProveedor, Periodo periodo, boolean venta, boolean traslado, boolean porFacturar, int idSucursal)
			throws CException {
		return extras(documentos(ID,"Guías Recibidas",true,"Tipo,Fecha,N°,Proveedor,RUT,Total,Facturas,IdTipo,IdProveedor",tipo(50,52).y("d.Compra=1").id("d.IdProveedor",idProveedor)
			.periodo("d.Fecha",periodo).si(venta,"d.TipoTraslado=1").si(traslado,"d.TipoTraslado<>1").si(porFacturar,"d.Facturada=0").id("d.IdSucursal",idSucursal),
			orden(orden,ORDEN_DOC)),"Tipo","IdProveedor");
	}

	// Guías internas (GuiaInterna; InternalGuideDialog las busca por el número de la columna 1); la factura no se guarda con ellas.
	public Informe listarGuiasInternas(Usuario ID, int orden, int idCliente, Periodo periodo, int cotizacion, String ot, int factura, String observaciones,
			boolean corto) throws CException {
		String cot="(SELECT MAX(q.Numero) FROM Documento q WHERE q.Tipo=1002 AND q.GuiaInterna=g.Numero)";
		Informe inf=informe(ID,"Guías Internas","SELECT g.Fecha AS \"Fecha\", g.Numero AS \"N°\", COALESCE(e.Nombre, '') AS \"Cliente\", g.DetalleTrabajo AS \"Trabajo\""
			+(corto ? "" : ", g.OrdenCompra AS \"O.Compra\"")+", g.OrdenTrabajo AS \"O.T.\", "+cot+" AS \"Cotización\""+(corto ? "" : ", CASEWHEN(g.Nula=1, 'NULA', '')"
			+" AS \"Estado\", e.Rut AS \"RUT\", g.Observacion AS \"Observación\"")+" FROM GuiaInterna g LEFT JOIN Cliente e ON e.Id=g.IdCliente",new Filtro()
			.id("g.IdCliente",idCliente).periodo("g.Fecha",periodo).si(cotizacion>0,cot+"=?",cotizacion).si(ot!=null && ot.length()>0,"g.OrdenTrabajo LIKE ?",ot+"%")
			.si(observaciones!=null && observaciones.length()>0,"UPPER(g.Observacion) LIKE ?","%"+(""+observaciones).toUpperCase()+"%"),
			orden(orden,"g.Numero","e.Nombre, g.Numero"),new String[]{"Fecha"});
		inf.agregarTotal("Guías",(long)inf.size());
		return inf;
	}

	public Informe createReport(Usuario ID, int orden, int idCliente, Periodo periodo, int idPeriodoContable, int idSucursal, boolean conCentroCosto) throws CException {
		// InvoiceListDialog5: facturas y notas de crédito y débito; abre y marca cada una por su número (columna 2) y los extras Tipo e idDoc.
		return extras(restandoNotas(documentos(ID,"Listado de Documentos",false,"Tipo,Fecha,Número,Cliente,RUT,Exento,Neto,IVA,Total,Sucursal"+(conCentroCosto ? ",Cód. CC,Centro de Costo" : "")+",IdTipo,idDoc",
			tipos(FACTURAS_Y_NOTAS).y("d.Compra=0").id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).id("d.IdPeriodoContable",idPeriodoContable).id("d.IdSucursal",idSucursal),
			orden(orden,"d.Tipo, d.Numero","d.Tipo, d.Fecha, d.Numero","d.Fecha, d.Tipo, d.Numero"))),"Tipo","idDoc");
	}

	public Informe listReceiptsWithPayments(Usuario ID, int orden, int idCliente, Periodo periodo, int idVendedor, boolean conSaldo) throws CException {
		Informe inf=extras(documentos(ID,"Boletas y sus Pagos",false,"Tipo,Fecha,Vence,nVale,Cliente,Total,Saldo,Vendedor,IdTipo",tipos(DataAccess_.TIPOS_BOLETA).id("d.IdCliente",idCliente)
			.periodo("d.Fecha",periodo).id("d.IdVendedor",idVendedor).si(conSaldo,"d.Saldo>0"),orden(orden,ORDEN_DOC)),"Tipo");
		inf.setTituloCol(3,"Número");
		return inf;
	}

	// Los documentos nulos y los eliminados del software (DocumentoEliminado), con la fecha y hora (FechaNulo) y el usuario de su anulación o eliminación, por los que
	// se filtran y ordenan; Fue: A anulado, E eliminado.
	public Informe listDeletedDocuments(Usuario ID, int orden, int idCliente, int idProveedor, Periodo emision, Periodo anulacion, int numero, Object p7,
			String usuario, boolean venta, boolean compra) throws CException {
		Filtro f=new Filtro().id("d.IdCliente",idCliente).id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).si(numero>0,"d.Numero=?",numero)
			.si(venta && !compra,"d.Compra=0").si(compra && !venta,"d.Compra=1").si(anulacion!=null,"d.FechaNulo/1000000 BETWEEN ? AND ?",
			anulacion==null ? 0 : anulacion.fechaIni.toInt(),anulacion==null ? 0 : anulacion.fechaFin.toInt()).si(usuario!=null && usuario.length()>0,"d.UsuarioNulo=?",usuario);
		String cols="Id, Compra, Tipo, Numero, Fecha, IdCliente, IdProveedor, Total, FechaNulo, UsuarioNulo";
		Informe inf=informe(ID,"Documentos Nulos","SELECT d.FechaNulo AS \"Fecha elim.\", '' AS \"Hora elim.\", d.Fecha AS \"Fecha\", d.Numero AS \"Número\", "+TIPO+" AS \"Tipo\","
			+" d.Total AS \"Total\", CASE WHEN d.Nula=1 THEN 'A' ELSE 'E' END AS \"Fue\", COALESCE(c.Nombre,p.Nombre) AS \"Cliente o Proveedor\", d.UsuarioNulo AS \"Usuario\", d.Id AS \"id\""
			+" FROM (SELECT "+cols+", 1 AS Nula FROM Documento WHERE Nula=1 UNION ALL SELECT "+cols+", 0 FROM DocumentoEliminado) d LEFT JOIN Cliente c ON c.Id=d.IdCliente"
			+" LEFT JOIN Proveedor p ON p.Id=d.IdProveedor",f,orden(orden,"d.FechaNulo, d.Id","d.Total"),new String[]{"Fecha"},"Total");
		for(int i=0; i<inf.size(); i++) {
			reutil.FechaHora fh=new reutil.FechaHora(inf.getLong(i,0));
			inf.set(i,1,inf.getLong(i,0)==0 ? "" : fh.getHora().getHMS());
			inf.set(i,0,inf.getLong(i,0)==0 ? "" : (Object)fh.getFecha());
		}
		aExtra(inf,"id","id");
		inf.agregarTotal("Documentos nulos",(long)inf.size());
		return inf;
	}

	// Gastos por centro de costo: monto y %, con el id del centro en la columna extra idCentroCosto.
	public Informe costCenterTotals(Usuario ID, int orden, Periodo periodo, int tipo, int idCuentaContable, int idSucursal) throws CException {
		Informe inf=informe(ID,"Gastos por Centro de Costo","SELECT COALESCE(cc.Nombre,'(sin centro)') AS \"Centro de Costo\", SUM(p.Monto) AS \"Monto\", 0 AS \"%\","
			+" p.IdCentroCosto AS \"idCentroCosto\""+DESDE_GASTO,gastos(periodo,-1,idSucursal).id("p.IdTipoGasto",tipo).id("p.IdCuentaContable",idCuentaContable),
			"GROUP BY cc.Nombre, p.IdCentroCosto"+orden(orden,"1","2 DESC"),new String[0],"Monto");
		if(inf.getTotalColumnaBD(1).signum()!=0) inf.ponerPorcs(2,1,inf.getTotalColumnaBD(1),1);
		inf.pasarAExtra(3,"idCentroCosto");
		totales(inf,"Centros","Monto");
		return inf;
	}

	public Informe getCostCenterTotals(Usuario ID, int orden, int idSucursal, int idCliente, int p4, Periodo periodo, String nombre, boolean conInactivos) throws CException {
		Informe inf=ventasPor(ID,"Compras por Centro de Costo","cc.Codigo AS \"Código\", COALESCE(cc.Nombre,'(sin centro)') AS \"Centro de Costo\", d.IdCentroCosto AS \"id\"",
			DESDE_COMPRA+" LEFT JOIN CentroCosto cc ON cc.Id=d.IdCentroCosto",compras().id("d.IdSucursal",idSucursal).id("cc.IdCliente",idCliente).periodo("d.Fecha",periodo)
			.si(nombre!=null && nombre.length()>0,"UPPER(cc.Nombre) LIKE ?","%"+(""+nombre).toUpperCase()+"%").si(!conInactivos,"COALESCE(cc.Inactivo,0)=0"),
			monto(0,false),orden==1 ? "1" : "2",true);
		inf.copiarAExtra(2,"id");
		inf.eliminarColumna(2,true);
		return inf;
	}

	// ---- cobros por categoría y producto: lo imputado a cada documento, repartido entre sus líneas según su total

	static final String IMPUTADO=" FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago JOIN Documento d ON d.Id=pd.IdDocumento"+DESDE_LINEA;

	// Cobros sobre boletas, sobre los otros documentos de venta (facturas y notas de débito), o ninguna de las dos: todos.
	static Filtro filtroCobros(Periodo pagos, Periodo docs, int idVendedor, boolean boletas, boolean otros) {
		Vector<Integer> t=new Vector<Integer>();
		if(boletas || !otros) t.addAll(lista(35,38,39,41,48)); // ni boletas ni otros: "todo"
		if(otros || !boletas) t.addAll(lista(30,32,33,34,55,56));
		return new Filtro().y("p.Nulo=0").y("d.Nula=0").y("d.Compra=0").en("d.Tipo",t).periodo("p.Fecha",pagos).periodo("d.Fecha",docs).id("d.IdVendedor",idVendedor);
	}

	public Informe paymentsByCategory(Usuario ID, int orden, int p2, Periodo pagos, Periodo docs, int idVendedor, boolean boletas, boolean otros, int p8) throws CException {
		Informe inf=informe(ID,"Cobros por Categoría","SELECT COALESCE(c.Nombre,'(sin categoría)') AS \"Categoría\", CAST(ROUND(SUM(pd.Monto*dt.Total/NULLIF(CAST(d.Neto+d.Exento AS DECIMAL),0)))"
			+" AS BIGINT) AS \"Monto\""+IMPUTADO+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria",filtroCobros(pagos,docs,idVendedor,boletas,otros).clasificacion(p2),
			"GROUP BY c.Nombre"+orden(orden,"1","2 DESC"),new String[0],"Monto");
		totales(inf,"Categorías","Monto");
		return inf;
	}

	public Informe queryProductPaymentTotals(Usuario ID, int orden, int p2, Periodo pagos, Periodo docs, int idVendedor, boolean boletas, boolean otros, int idCategoria,
			int idProducto, String codigo) throws CException {
		Informe inf=informe(ID,"Cobros por Producto","SELECT pr.Codigo AS \"Código\", "+PRODUCTO_LINEA+" AS \"Producto\", CAST(ROUND(SUM(pd.Monto*dt.Total/NULLIF(CAST(d.Neto+d.Exento AS DECIMAL),0)))"
			+" AS BIGINT) AS \"Monto\", CAST(dt.IdProducto AS BIGINT) AS \"IdProducto\", CAST(COALESCE(pr.TipoItem,0) AS BIGINT) AS \"tipo\""+IMPUTADO+" LEFT JOIN Categoria c ON c.Id=pr.IdCategoria",
			filtroProducto(filtroCobros(pagos,docs,idVendedor,boletas,otros).clasificacion(p2),idCategoria,-1,idProducto,codigo),
			"GROUP BY dt.IdProducto, pr.Codigo, "+PRODUCTO_LINEA+", pr.TipoItem"+orden(orden,"2","1","3 DESC"),new String[0],"Monto");
		aExtras(inf,"IdProducto","tipo"); // ProductPaymentTotalsDialog los lee como Long y abre la ficha del producto según su tipo
		totales(inf,"Productos","Monto");
		return inf;
	}

	// Cada imputación de los pagos a proveedores (idCliente: el proveedor): el pago (su Id en la columna 0), su documento (extra idDoc) y lo
	// imputado (columna 9), que PaymentDetailDialog traspasa; ordenCompra / sobrantes: sólo las imputadas a órdenes de compra / a sobrantes.
	public Informe queryPaymentDetails(Usuario ID, int orden, int idCliente, Periodo periodo, int tipo, boolean ordenCompra, boolean sobrantes) throws CException {
		Informe inf=informe(ID,"Detalle de Pagos","SELECT p.Id AS \"N°\", p.Fecha AS \"Fecha\", e.Nombre AS \"Proveedor\", p.MedioPago AS \"Medio\", p.Monto AS \"Monto\","
			+" "+TIPO+" AS \"Doc.\", d.Numero AS \"N° Doc.\", d.Fecha AS \"Fecha Doc.\", d.Total AS \"Total Doc.\", CAST(pd.Monto AS DECIMAL(18,0)) AS \"Pagado\", d.Id AS \"idDoc\""
			+" FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago JOIN Documento d ON d.Id=pd.IdDocumento LEFT JOIN Proveedor e ON e.Id=p.IdProveedor",new Filtro()
			.y("p.Nulo=0").y("p.IdProveedor>0").id("p.IdProveedor",idCliente).periodo("p.Fecha",periodo).id("p.TipoPago",tipo).si(ordenCompra,"d.Tipo=?",facturacion.ent.DocumentTypes.PURCHASE_ORDER)
			.si(sobrantes,"d.Tipo=?",facturacion.ent.DocumentTypes.SURPLUS),orden(orden,"p.Fecha, p.Id","e.Nombre, p.Fecha","p.Monto DESC"),new String[]{"Fecha","Fecha Doc."},"Monto","Total Doc.");
		aExtras(inf,"idDoc"); // sin su columna (se veía vacía)
		totales(inf,"Detalles","Pagado");
		return inf;
	}

	public Informe productList(Usuario ID, int orden, Periodo conVenta, Periodo sinVenta, Periodo conCompra, int idClasificacion, int idCategoria, int idSubCategoria,
			String codigo, int estado, boolean conStockSi, boolean conStockNo, boolean productos, boolean servicios, boolean stockSi, boolean stockNo, boolean fotoSi,
			boolean fotoNo, int idImpuesto, int vendible, int largoMin, int largoMax) throws CException {
		// con stock (el de movimientos), con foto (Imagen), impuesto adicional (0: sin él), se vende (-1: ambos) y largo del código (0 o -1: sin límite)
		Filtro f=new Filtro().tipoItem(productos,servicios).clasificacion(idClasificacion).id("pr.IdSubCategoria",idSubCategoria)
			.si(stockSi,"COALESCE(st.Cantidad,0)>0").si(stockNo,"COALESCE(st.Cantidad,0)<=0")
			.si(fotoSi || fotoNo,(fotoNo ? "NOT " : "")+"EXISTS(SELECT 1 FROM Imagen i WHERE i.Dueno='Producto' AND i.IdDueno=pr.Id)")
			.si(idImpuesto>=0,"pr.IdImpuestoAdicional=?",idImpuesto).si(vendible==0 || vendible==1,"pr.Vende=?",vendible)
			.si(largoMin>0,"LENGTH(pr.Codigo)>=?",largoMin).si(largoMax>0,"LENGTH(pr.Codigo)<=?",largoMax);
		return productos(ID,orden,conVenta,sinVenta,conCompra,-1,idCategoria,-1,codigo,estado,conStockSi,conStockNo,f);
	}

	// ---- cheques (cobros y pagos con MedioPago CH) y depósitos (Deposito, de DataAccess_)

	// estado: 0 por cobrar, 1 cobrados; mediosPago: los medios a incluir (si no, cheques).
	public Informe queryChecks(Usuario ID, int orden, int idBanco, int idCuenta, Periodo fechaCheque, Periodo fechaRecibo, int idCliente, int estado, Vector<String> medios,
			BigDecimal monto, String numero, int factorizados, boolean transferibles) throws CException {
		Filtro f=new Filtro().y("p.Nulo=0").id("p.IdBanco",idBanco).periodo("p.FechaCheque",fechaCheque).periodo("p.Fecha",fechaRecibo)
			.id("COALESCE((SELECT d.IdCuenta FROM Deposito d WHERE d.Id=p.IdDeposito), p.IdCuenta)",idCuenta)
			.id("p.IdCliente",idCliente).si(estado==0,"p.Cobrado=0").si(estado==1,"p.Cobrado=1").si(monto!=null && monto.signum()>0,"p.Monto=?",monto)
			.si(numero!=null && numero.length()>0,"p.NumeroCheque=?",numero).si(factorizados==Payment.FACTORED,FACTORIZADO)
			.si(factorizados==Payment.NOT_FACTORED,"NOT "+FACTORIZADO);
		if(medios!=null && medios.size()>0) f.en("p.MedioPago",medios);
		else f.y("p.MedioPago='CH'");
		Informe inf=pagos(ID,"Cheques Recibidos",false,"IdPago,Fecha,Medio,Banco,Cliente,N° Cheque,Fecha Cheque,Cobrado,Monto,Documentos,Imputado,Por Imputar",f,orden(orden,ORDEN_CHEQUE));
		inf.setTituloCol(0,"N°"); // el Id del pago, que ReceivedCheckListDialog abre y marca
		return inf;
	}

	static final String FACTORIZADO="EXISTS(SELECT 1 FROM ItemFactoring i WHERE i.IdPago=p.Id)";

	// Cheques por cobrar de un cliente (su id en cliente) o de todos, por fecha del cheque: las columnas de queryChecks, que DeudaClienteDialog recorta.
	public Informe getChecks(Usuario ID, int orden, int idBanco, int idCuenta, Object fechaCheque, Object fechaRecibo, Object cliente, int p7, Object medio,
			Object p9, Object p10, int p11, boolean p12) throws CException {
		return queryChecks(ID,0,idBanco,idCuenta,(Periodo)fechaCheque,(Periodo)fechaRecibo,cliente instanceof Number ? ((Number)cliente).intValue() : -1,0,null,null,null,-1,false);
	}

	// ChequesEmitidosDialog marca y abre el pago del id de la columna 0.
	public Informe listarChequesEmitidos(Usuario ID, int orden, int idCuenta, Periodo fechaCheque, Periodo emision, int idProveedor, int estado, int tipoPago,
			BigDecimal monto, String numero) throws CException {
		return pagos(ID,"Cheques Emitidos",true,"N°,N° Cheque,Proveedor,Banco,Fecha,Fecha Cheque,Cobrado,Monto,Documentos",new Filtro().y("p.Nulo=0").y("p.MedioPago='CH'")
			.id("p.IdCuenta",idCuenta).periodo("p.FechaCheque",fechaCheque).periodo("p.Fecha",emision).id("p.IdProveedor",idProveedor).si(estado==0,"p.Cobrado=0")
			.si(estado==1,"p.Cobrado=1").si(tipoPago!=Payment.TIPO_AMBOS,"p.Gasto=?",tipoPago==Payment.TIPO_GASTOS ? 1 : 0).si(monto!=null && monto.signum()>0,"p.Monto=?",monto)
			.si(numero!=null && numero.length()>0,"p.NumeroCheque=?",numero),orden(orden,ORDEN_CHEQUE));
	}

	// Un depósito de cheques recibidos: los pagos que guardan su id.
	static final String DEPOSITO_CHEQUES="EXISTS(SELECT 1 FROM Pago x WHERE x.IdDeposito=dp.Id)";

	// conRegistro: registrados en ese período; numero: el del comprobante; idPago: el depósito de ese pago (Pago.IdDeposito). El tipo, como lo
	// distingue getAccountMovements: 1 en efectivo (DeCaja), 2 de cheques, 0 un abono en cuenta (su Deposito.Tipo es el del abono, TipoAbonoCuenta),
	// que sólo se lista con otros ("¿Incluir otros Pagos a Banco?": la ventana abre esas filas como abonos, y su filtro de tipo sólo tiene los depósitos).
	public Informe listadoDepositos(Usuario ID, int orden, int idCuenta, Periodo periodo, int tipo, int idPago, long numero, boolean otros, long monto, Periodo registro)
			throws CException {
		String clase="CASE WHEN dp.DeCaja=1 THEN 1 WHEN "+DEPOSITO_CHEQUES+" THEN 2 ELSE 0 END";
		Informe inf=informe(ID,"Depósitos","SELECT dp.Fecha AS \"Fecha\", dp.NumeroComprobante AS \"Comprobante\", CASE "+clase+" WHEN 1 THEN 'Depósito en Efectivo' WHEN 2 THEN 'Depósito de Cheques' ELSE 'Abono: '||COALESCE(t.Nombre, '') END AS \"Tipo\","
			+" cb.Nombre AS \"Cuenta\","
			+" dp.Monto AS \"Monto\", dp.Usuario AS \"Usuario\", dp.Descripcion AS \"Descripción\", dp.FechaRegistro AS \"Registro\", dp.Id, "+clase+" FROM Deposito dp"
			+" LEFT JOIN CuentaBancaria cb ON cb.Id=dp.IdCuenta LEFT JOIN TipoAbonoCuenta t ON t.Id=dp.Tipo",new Filtro().id("dp.IdCuenta",idCuenta).periodo("dp.Fecha",periodo).id(clase,tipo).si(!otros,clase+"<>0")
			.si(numero>0,"dp.NumeroComprobante=?",numero).si(monto>0,"dp.Monto=?",monto).periodo("dp.FechaRegistro",registro)
			.si(idPago>0,"EXISTS(SELECT 1 FROM Pago p WHERE p.IdDeposito=dp.Id AND p.Id=?)",idPago),
			orden(orden,"dp.Fecha, dp.Id","dp.Fecha, dp.Monto","dp.Id","dp.Monto"),new String[]{"Fecha","Registro"},"Monto");
		extras(inf,"Id","tipo");
		totales(inf,"Depósitos","Monto");
		return inf;
	}

	// ---- giros (los cargos en cuentas bancarias, CargoCuenta) y el intercambio de DTE con otros contribuyentes (de DataAccess_): los DTE
	// recibidos (DteRecibido) y las respuestas a los DTE enviados (RespuestaDte)

	public Informe listRemittances(Usuario ID, int orden, int idCuenta, Periodo periodo) throws CException {
		Informe inf=informe(ID,"Giros","SELECT g.Fecha AS \"Fecha\", g.FechaRegistro AS \"Registro\", cb.Nombre AS \"Cuenta\", g.Monto AS \"Monto\", g.Usuario AS \"Usuario\","
			+" g.Descripcion AS \"Descripción\", g.Id FROM CargoCuenta g LEFT JOIN CuentaBancaria cb ON cb.Id=g.IdCuenta",new Filtro().id("g.IdCuenta",idCuenta).periodo("g.Fecha",periodo),
			orden(orden,"g.Fecha, g.Id"),new String[]{"Fecha","Registro"},"Monto");
		extras(inf,"Id"); // RemittanceListDialog abre el giro por él (getExtraInt)
		totales(inf,"Giros","Monto");
		return inf;
	}

	// Las solicitudes de registro de factura (DialogoDetalleSolicitud: documentos de venta de tipo SRF; tipos: los elegidos) de un cliente,
	// período de fechas, período contable y sucursal; el tipo y el cliente de cada una en las columnas extra.
	public Informe listSolicitudesRegistro(Usuario ID, int orden, int idCliente, Periodo periodo, int idPeriodo, int idSucursal, Vector tipos) throws CException {
		Informe inf=informe(ID,"Solicitudes de Registro de Factura","SELECT "+TIPO+" AS \"Doc.\", d.Fecha AS \"Fecha\", d.Numero AS \"Número\", e.Nombre AS \"Cliente\","
			+" e.Rut AS \"RUT\", pc.Mes||'-'||pc.Anio AS \"Período\", d.Exento AS \"Exento\", d.Neto AS \"Neto\", d.IVA AS \"IVA\", d.OtrosImp AS \"Imp.Ley\","
			+" COALESCE(s.Nombre, '') AS \"Sucursal\", d.Total AS \"Total\", d.Tipo AS \"tipo\", d.IdCliente AS \"idCliente\" FROM Documento d LEFT JOIN Cliente e ON e.Id=d.IdCliente"
			+" LEFT JOIN PeriodoContable pc ON pc.Id=d.IdPeriodoContable LEFT JOIN Sucursal s ON s.Id=d.IdSucursal",new Filtro().y("d.Compra=0")
			.en("d.Tipo",tipos==null || tipos.size()==0 ? lista(facturacion.ent.DocumentTypes.SRF) : tipos).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo)
			.id("d.IdPeriodoContable",idPeriodo).id("d.IdSucursal",idSucursal),orden(orden,"d.Fecha, d.Numero"),new String[]{"Fecha"},"Exento","Neto","IVA","Imp.Ley","Total");
		aExtras(inf,"tipo","idCliente");
		totales(inf,"Solicitudes","Exento","Neto","IVA","Total");
		return inf;
	}

	static final String ACUSE="EXISTS(SELECT 1 FROM RespuestaDte a WHERE a.Recibida=0 AND a.Clase=1 AND a.Tipo=r.Tipo AND a.Folio=r.Folio AND a.Rut=r.RutEmisor)",
		RESP_COMERCIAL="CASE WHEN EXISTS(SELECT 1 FROM RespuestaDte a WHERE a.Recibida=0 AND a.Estado<>0 AND a.Tipo=r.Tipo AND a.Folio=r.Folio AND a.Rut=r.RutEmisor)"
			+" THEN 'rechazado' WHEN "+ACUSE+" THEN 'ok' ELSE 'pendiente' END",
		VERIF_SII="CASE WHEN r.EstadoSII='p' THEN 2 WHEN r.EstadoSII IN ('DOK', 'TMD', 'TMC', 'MMD', 'MMC', 'AND', 'ANC') THEN 1"
			+" WHEN r.EstadoSII='FAU' OR r.EstadoSII LIKE '%-FC' THEN 0 ELSE -1 END";

	// Las columnas pasan a columnas extra, con su título (getNCol no distingue mayúsculas: ninguna otra columna se llama igual).
	static void aExtras(Informe inf, String... cols) {
		for(String c: cols) {
			int n=inf.getNCol(c);
			inf.copiarAExtra(n,c);
			inf.eliminarColumna(n,true);
		}
	}

	// Los tipos elegidos y sus electrónicos (los DTE traen el código del SII).
	static Vector<Object> conElectronicos(Vector tipos) {
		if(tipos==null) return null;
		Vector<Object> v=new Vector<Object>(tipos);
		for(int[] p: new int[][]{{30,33},{32,34},{60,61},{55,56},{45,46},{40,43}}) if(tipos.contains(p[0])) v.add(p[1]);
		return v;
	}

	// Los DTE recibidos: verificación en el SII, registro, documento, emisor, acuse de recibo y respuesta comercial enviados, y la glosa; un
	// id -1, período null o número -1 no filtran. p9, p10 y p12 no filtran (la ventana los manda fijos).
	public Informe listReceivedDtes(Usuario ID, int orden, int idProveedor, Periodo emision, Periodo carga, int idSucursal, Vector tipos, long folio,
			boolean sinRegistrar, boolean p9, boolean p10, boolean conAcuse, boolean p12, boolean sinAcuse, boolean ok, boolean rechazados, boolean pendientes,
			boolean errorVerificacion) throws CException {
		Informe inf=informe(ID,"DTE Recibidos","SELECT r.EstadoSII AS \"Verif.SII\", CASE WHEN r.IdDocumento=0 THEN 'sin registrar' ELSE 'reg.normal' END AS \"Registro\", "
			+TIPO.replace("d.Tipo","r.Tipo")+" AS \"Tipo\", r.Folio AS \"Número\", r.Fecha AS \"Fecha\", r.RutEmisor AS \"RUT\", r.FechaCarga AS \"Carga\", r.IdEnvio AS \"Envío\","
			+" r.RazonSocial AS \"Emisor\", r.Total AS \"Total\", CASE WHEN "+ACUSE+" THEN 'sí' ELSE 'no' END AS \"Acuse Recibo\", r.Exento AS \"Exento\", "+RESP_COMERCIAL
			+" AS \"Resp.Comercial\", COALESCE(s.Nombre, '') AS \"Sucursal\", r.Neto AS \"Neto\", r.IVA AS \"IVA\", r.IdDocumento AS \"idDocumento\", r.Glosa AS \"Observación\","
			+" r.IdEnvio AS \"idEnvio\", r.Id AS \"idCasiDTE\", "+VERIF_SII+" AS \"verifSII\" FROM DteRecibido r LEFT JOIN Documento d ON d.Id=r.IdDocumento"
			+" LEFT JOIN Sucursal s ON s.Id=d.IdSucursal",new Filtro().si(idProveedor>0,"r.RutEmisor=(SELECT REPLACE(Rut, '.', '') FROM Proveedor WHERE Id=?)",idProveedor)
			.periodo("r.Fecha",emision).periodo("r.FechaCarga",carga).id("d.IdSucursal",idSucursal).en("r.Tipo",conElectronicos(tipos)).si(folio>0,"r.Folio=?",folio)
			.si(sinRegistrar,"r.IdDocumento=0").si(conAcuse,ACUSE).si(sinAcuse,"NOT "+ACUSE).si(ok,RESP_COMERCIAL+"='ok'").si(rechazados,RESP_COMERCIAL+"='rechazado'")
			.si(pendientes,RESP_COMERCIAL+"='pendiente'").si(errorVerificacion,VERIF_SII+"<=0"),
			orden(orden,"r.Id","r.Fecha, r.Tipo, r.Folio","r.Tipo, r.Folio","r.RazonSocial, r.Tipo, r.Folio","r.RazonSocial, r.Fecha, r.Tipo, r.Folio"),
			new String[]{"Fecha","Carga"},"Total","Exento","Neto","IVA");
		aExtras(inf,"idEnvio","idCasiDTE","verifSII");
		totales(inf,"Documentos","Total");
		return inf;
	}

	// Las respuestas de otros contribuyentes a los DTE que se les enviaron (leídas de la casilla de intercambio), con el documento de venta al
	// que responden; documento: sólo las de ese documento. p3 no filtra (la ventana lo manda fijo).
	public Informe queryResponses(Usuario ID, int orden, Periodo periodo, int p3, int idCliente, int idProveedor, long folio, facturacion.ent.CreditNote documento,
			boolean soloRechazos, boolean ocultarRechazos) throws CException {
		Informe inf=informe(ID,"Respuestas a Envíos","SELECT q.Fecha AS \"Carga\", CASE q.Clase WHEN 0 THEN 'Recepción XML' WHEN 1 THEN 'Recibo Mercaderías'"
			+" ELSE 'Resultado Comercial' END AS \"Acuse\", "+TIPO.replace("d.Tipo","q.Tipo")+" AS \"Tipo\", q.Folio AS \"Número\", COALESCE(d.Fecha, 0) AS \"Fecha Doc\","
			+" COALESCE(e.Nombre, '') AS \"Cliente\", q.Rut AS \"RUT\", CASE WHEN q.Estado=0 THEN 'OK' ELSE 'rechazo' END AS \"Estado\", q.Glosa AS \"Mensaje\", q.Id AS \"id\","
			+" q.Tipo AS \"tipoDoc\", (q.NombreContacto<>'' OR q.FonoContacto<>'' OR q.EmailContacto<>'') AS \"hayInfoContacto\" FROM RespuestaDte q"
			+" LEFT JOIN Documento d ON d.Tipo=q.Tipo AND d.Numero=q.Folio AND d.IdProveedor=0 LEFT JOIN Cliente e ON e.Id=d.IdCliente",
			new Filtro().y("q.Recibida=1").periodo("q.Fecha",periodo).id("d.IdCliente",idCliente)
			.si(idProveedor>0,"q.Rut=(SELECT REPLACE(Rut, '.', '') FROM Proveedor WHERE Id=?)",idProveedor).si(folio>0,"q.Folio=?",folio)
			.si(documento!=null,"q.Tipo=? AND q.Folio=?",documento==null ? 0 : documento.docType,documento==null ? 0 : documento.number)
			.si(soloRechazos,"q.Estado<>0").si(ocultarRechazos,"q.Estado=0"),orden(orden,"q.Fecha, q.Clase, q.Id","q.Clase, q.Id","d.Fecha, q.Tipo, q.Folio"),
			new String[]{"Carga","Fecha Doc"});
		aExtras(inf,"id","tipoDoc","hayInfoContacto");
		totales(inf,"Respuestas");
		return inf;
	}

	// La respuesta (Estado, o Glosa) de clase 0 recepción del XML, 1 recibo de mercaderías o 2 aceptación comercial del receptor al documento d.
	static String respuesta(int clase, String col) {
		return "(SELECT MAX(q."+col+") FROM RespuestaDte q WHERE q.Recibida=1 AND q.Clase="+clase+" AND q.Tipo=d.Tipo AND q.Folio=d.Numero)";
	}
	static String estadoRespuesta(int clase) {
		return "CASE WHEN "+respuesta(clase,"Estado")+" IS NULL THEN 'pendiente' WHEN "+respuesta(clase,"Estado")+"=0 THEN 'OK' ELSE 'rechazado' END";
	}

	// Los DTE de venta enviados (EnvioSII) a otros contribuyentes, con lo que respondió cada receptor (RespuestaDte leídas de la casilla):
	// acuse del XML, recibo de mercaderías y aceptación comercial; orden 0 envío, 1 tipo y número, 2 fecha, tipo y número. Las tres últimas
	// columnas (glosas) la ventana las oculta. Un id -1, período null o número -1 no filtran; filtros, p12 y p18 no filtran (la ventana los manda nulos).
	public Informe listSentDocuments(Usuario ID, int orden, Periodo envio, Periodo emision, int idSucursal, int idCliente, int idProveedor, long numero, Vector filtros,
			boolean xmlOk, boolean xmlRechazado, boolean reciboOk, boolean p12, boolean reciboPendiente, boolean aceptado, boolean rechazado, boolean pendiente,
			boolean p18) throws CException {
		Informe inf=informe(ID,"Envíos a Otros Contribuyentes","SELECT e.Id AS \"N°Envío\", e.Fecha AS \"Envío\", "+DataAccess_.ESTADO_ENVIO+" AS \"Estado SII\", "+TIPO
			+" AS \"Doc.\", d.Fecha AS \"Emisión\", d.Numero AS \"Número\", CASE WHEN d.Nula=1 THEN 'N' ELSE '' END AS \"Nula\", COALESCE(c.Nombre, '') AS \"Cliente\","
			+" COALESCE(c.Rut, '') AS \"RUT\", d.Total AS \"Total\", "+estadoRespuesta(0)+" AS \"XML\", "+estadoRespuesta(1)+" AS \"Recibo\", "+estadoRespuesta(2)
			+" AS \"Aceptación\", COALESCE("+respuesta(0,"Glosa")+", '') AS \"Glosa XML\", COALESCE("+respuesta(1,"Glosa")+", '') AS \"Glosa Recibo\", COALESCE("
			+respuesta(2,"Glosa")+", '') AS \"Glosa Aceptación\", d.Tipo AS \"tipoDoc\", d.Id AS \"idDocV\" FROM EnvioSII e JOIN Documento d ON d.Id=e.IdDocumento"
			+" LEFT JOIN Cliente c ON c.Id=d.IdCliente",new Filtro().y("e.IdFactoring=0 AND d.Compra=0").periodo("e.Fecha",envio).periodo("d.Fecha",emision)
			.id("d.IdSucursal",idSucursal).id("d.IdCliente",idCliente).si(idProveedor>0,"REPLACE(c.Rut, '.', '')=(SELECT REPLACE(Rut, '.', '') FROM Proveedor WHERE Id=?)",idProveedor)
			.si(numero>0,"d.Numero=?",numero).si(xmlOk,estadoRespuesta(0)+"='OK'").si(xmlRechazado,estadoRespuesta(0)+"='rechazado'")
			.si(reciboOk,estadoRespuesta(1)+"='OK'").si(reciboPendiente,estadoRespuesta(1)+"='pendiente'").si(aceptado,estadoRespuesta(2)+"='OK'")
			.si(rechazado,estadoRespuesta(2)+"='rechazado'").si(pendiente,estadoRespuesta(2)+"='pendiente'"),
			orden(orden,"e.Id","d.Tipo, d.Numero, e.Id","d.Fecha, d.Tipo, d.Numero, e.Id"),new String[]{"Envío","Emisión"},"Total");
		aExtras(inf,"tipoDoc","idDocV");
		totales(inf,"Envíos","Total");
		return inf;
	}

	// ---- cheques en factoring (ItemFactoring de los Factoring de cheques, de DataAccess_): de un cliente, de una empresa de factoring, por
	// fecha del factoring, del pago y del cheque; sólo los no cobrados o no devueltos. Orden 0 fecha del cheque, 1 fecha del pago, 2 pago, 3 factoring, 4 monto.

	public Informe listarChequesFactorizados(Usuario ID, int orden, int idCliente, int idProveedor, Periodo factoring, Periodo pago, Periodo cheque,
			boolean noCobrados, boolean noDevueltos) throws CException {
		Informe inf=informe(ID,"Cheques Factorizados","SELECT p.Id AS \"Id\", f.Id AS \"Factoring\", CASEWHEN(i.Cobrado=1, 'SÍ', 'NO') AS \"Cob\","
			+" COALESCE(c.Nombre, '') AS \"Cliente\", p.NumeroCheque AS \"N° Cheque\", NULLIF(p.FechaCheque, 0) AS \"Fecha Cheque\", p.Fecha AS \"Fecha Pago\","
			+" f.Fecha AS \"Fecha Factoring\", i.Monto AS \"Monto\", CASEWHEN(i.Devuelto=1, 'SÍ', 'NO') AS \"Devuelto\" FROM ItemFactoring i JOIN Factoring f ON f.Id=i.IdFactoring"
			+" JOIN Pago p ON p.Id=i.IdPago LEFT JOIN Cliente c ON c.Id=p.IdCliente",new Filtro().y("f.Tipo=1").id("p.IdCliente",idCliente).id("f.IdProveedor",idProveedor)
			.periodo("f.Fecha",factoring).periodo("p.Fecha",pago).periodo("p.FechaCheque",cheque).si(noCobrados,"i.Cobrado=0").si(noDevueltos,"i.Devuelto=0"),
			orden(orden,"p.FechaCheque, p.Id","p.Fecha, p.Id","p.Id","f.Id, p.Id","i.Monto, p.Id"),new String[]{"Fecha Cheque","Fecha Pago","Fecha Factoring"},"Monto");
		totales(inf,"Cheques","Monto");
		return inf;
	}

	// ---- rendiciones de fondos (Rendicion, de CatalogService_): orden 0 fecha y folio, 1 fecha y empleado, 2 empleado y fecha, 3 monto;
	// sinCuadrar: las que no están en un cuadre

	public Informe listFundReports(Usuario ID, int orden, Periodo periodo, int idEmpleado, boolean sinCuadrar) throws CException {
		Informe inf=informe(ID,"Rendiciones de Fondos","SELECT r.Fecha AS \"Fecha\", r.Folio AS \"Folio\", COALESCE(e.Nombre, '') AS \"Empleado\", "
			+CatalogService_.MONTO_RENDICION.replace("Rendicion.Id","r.Id")+" AS \"Monto\", CASEWHEN(r.IdCuadre=0, 'NO', 'SÍ') AS \"Cuadrada\", r.Id FROM Rendicion r"
			+" LEFT JOIN Empleado e ON e.Id=r.IdEmpleado",new Filtro().periodo("r.Fecha",periodo).id("r.IdEmpleado",idEmpleado).si(sinCuadrar,"r.IdCuadre=0"),
			orden(orden,"r.Fecha, r.Folio","r.Fecha, 3","3, r.Fecha","4 DESC"),new String[]{"Fecha"},"Monto");
		inf.pasarAExtra(5,"Id");
		totales(inf,"Rendiciones","Monto");
		return inf;
	}

	// ---- solicitudes de fondos (SolicitudFondos, de DataAccess_; sus cuentas en SolicitudFondosCuenta): orden 0 fecha y empleado, 1 empleado
	// y fecha, 2 monto; idCuenta: las que se entregan en esa cuenta. Por rendir: las que no están en un cuadre (CatalogService_.insertarCuadre).

	public Informe listFundRequests(Usuario ID, int orden, Periodo periodo, int idEmpleado, int idCuenta, int idCentroCosto, boolean porRendir) throws CException {
		Informe inf=informe(ID,"Solicitudes de Fondos","SELECT s.Fecha AS \"Fecha\", COALESCE(e.Nombre, '') AS \"Empleado\", s.Id AS \"N°\", s.Monto AS \"Monto\","
			+" CASEWHEN(s.IdCuadre=0, s.Monto, 0) AS \"Saldo\", s.Proyecto AS \"Proyecto\", s.Id FROM SolicitudFondos s LEFT JOIN Empleado e ON e.Id=s.IdEmpleado",new Filtro().periodo("s.Fecha",periodo)
			.id("s.IdEmpleado",idEmpleado).id("s.IdCentroCosto",idCentroCosto).si(idCuenta>0,"s.Id IN (SELECT IdSolicitud FROM SolicitudFondosCuenta WHERE IdCuenta=?)",idCuenta)
			.si(porRendir,"s.IdCuadre=0"),orden(orden,"s.Fecha, 2","2, s.Fecha","s.Monto DESC"),new String[]{"Fecha"},"Monto","Saldo");
		inf.pasarAExtra(6,"Id");
		totales(inf,"Solicitudes","Monto","Saldo");
		return inf;
	}

	// ---- más vales, stock a una fecha y movimientos

	// Vales de entrada, salida, traslado y ajuste; sin documento: sin documento relacionado; factura: el número del relacionado.
	public Informe listVouchers(Usuario ID, int orden, Periodo fechas, Periodo p3, Periodo p4, int idBodega, int idProducto, boolean conDetalle, boolean sinDocumento,
			String factura) throws CException {
		Filtro f=tipo(1006,1007,1008,1009,1010).periodo("d.Fecha",fechas).periodo("d.FechaRegistro",p3).id("d.IdBodega",idBodega).si(sinDocumento,SIN_RELACION)
			.si(idProducto>0,"EXISTS(SELECT 1 FROM DetalleDocumento x WHERE x.IdDocumento=d.Id AND x.IdProducto=?)",idProducto)
			.si(factura!=null && factura.length()>0,"EXISTS(SELECT 1 FROM DocumentoRelacionado r JOIN Documento x ON x.Id IN (r.IdDocumento, r.IdRelacionado) AND x.Id<>d.Id"
				+" WHERE d.Id IN (r.IdDocumento, r.IdRelacionado) AND CAST(x.Numero AS VARCHAR)=?)",factura);
		String porOrden=orden(orden,"COALESCE(NULLIF(d.Orden, 0), d.Id)","d.FechaRegistro, d.Id"); // Orden Id, Fecha/Hora de Registro
		Informe inf=conDetalle ? lineas(ID,"Vales",false,"N° Orden,Tipo,Número,Fecha,Código,Producto,Cantidad,nVale,tipoVale",f,porOrden)
			: documentos(ID,"Vales",false,"N° Orden,Tipo,Número,Fecha,Bodega,Total,Facturas,nVale,tipoVale",f,porOrden);
		// el número y el tipo de cada vale (con las tomas de inventario, que la ventana funde), en las columnas extra que lee StockMovementDialog2
		inf.copiarAExtra(inf.getNCol("tipoVale"),"tipoDoc");
		aExtras(inf,"nVale","tipoVale");
		return inf;
	}

	// Stock de cada producto (StockReportDialog2, también el de otra empresa): de una bodega o de todas, valorizado al costo promedio, al de la
	// última compra o al precio de la lista (bruto si precioBruto es 1); de una clasificación, de los productos de un proveedor (PrecioProveedor) o
	// con código de un cliente (CodigoCliente), por código, y sólo con stock positivo, bajo su mínimo o negativo.
	public Informe getStockReport(Usuario ID, int orden, int idBodega, int idClasificacion, int idProveedor, int idCliente, String codigo, boolean positivos,
			boolean bajoMinimo, boolean negativos, boolean p10, int idLista, boolean costo, boolean ultCosto, boolean conPrecio, int precioBruto, boolean p16,
			String p18) throws CException {
		Filtro f=new Filtro();
		String desde=DESDE_PROD+movimientos("st",idBodega>0 ? " AND m.IdBodega=?" : "")+" LEFT JOIN PrecioLista pl ON pl.IdProducto=pr.Id AND pl.IdListaPrecios=?"
			+" LEFT JOIN Unidad u ON u.Id=pr.IdUnidad";
		if(idBodega>0) f.valores.add(idBodega);
		f.valores.add(idLista);
		String stock="COALESCE(st.Cantidad,0)", valor=costo ? "pr.CostoPromedio" : ultCosto ? ultimoCosto() : conPrecio ? "COALESCE(pl."+(precioBruto==1 ? "PrecioBruto" : "PrecioNeto")+",0)" : "0";
		String sel="SELECT pr.Codigo AS \"Código\", u.NombreCorto AS \"Unid.\", c.Nombre AS \"Categoría\", pr.Descripcion AS \"Producto\", "+stock+" AS \"Stock\", "
			+valor+" AS \"Valor Unit.\", "+valor+"*"+stock+" AS \"Valor Total\", pr.StockMin AS \"Stock Mín.\"";
		f.clasificacion(idClasificacion).si(idProveedor>0,"EXISTS(SELECT 1 FROM PrecioProveedor pp WHERE pp.IdProducto=pr.Id AND pp.IdProveedor=?)",idProveedor)
			.si(idCliente>0,"EXISTS(SELECT 1 FROM CodigoCliente cc WHERE cc.IdProducto=pr.Id AND cc.IdCliente=?)",idCliente)
			.si(codigo!=null && codigo.length()>0,"pr.Codigo LIKE ?",codigo+"%").si(positivos,stock+">0").si(bajoMinimo,stock+"<pr.StockMin").si(negativos,stock+"<0");
		Informe inf=informe(ID,"Stock de Productos",sel+desde,f,orden(orden,ORDEN_PROD),new String[0],"Stock","Valor Unit.","Valor Total","Stock Mín.");
		totales(inf,"Productos","Stock","Valor Total");
		return inf;
	}

	// Las comunas con su región y sector de despacho (SectorComunaAssignDialog): de un sector o una comuna, o cuyo nombre de sector o de comuna
	// empieza con el texto; por comuna o por sector y comuna. idComuna (Long) como extra.
	public Informe buildReport(Usuario ID, int orden, int idSector, int idComuna, String sector, String comuna) throws CException {
		Filtro f=new Filtro().id("s.Id",idSector).id("co.Id",idComuna).si(sector!=null,"UPPER(s.Nombre) LIKE ?",(""+sector).toUpperCase()+"%")
			.si(comuna!=null,"UPPER(co.Nombre) LIKE ?",(""+comuna).toUpperCase()+"%");
		Informe inf=informe(ID,"Comunas por Sector de Despacho","SELECT co.Nombre AS \"Comuna\", r.Nombre AS \"Región\", s.Nombre AS \"Sector Despacho\", s.NombreCorto AS \"Sector\","
			+" CAST(co.Id AS BIGINT) FROM Comuna co LEFT JOIN Ciudad ci ON ci.Id=co.IdCiudad LEFT JOIN Region r ON r.Id=ci.IdRegion LEFT JOIN SectorDespacho s ON s.Id=co.IdSector",f,
			"ORDER BY "+(orden==1 ? "s.Nombre, co.Nombre" : "co.Nombre"),new String[0]);
		inf.pasarAExtra(4,"idComuna");
		return inf;
	}

	// Ventas con precios muy bajos (LowPriceReportDialog): alguna línea (o, con soloTotal, el neto del documento) bajo su mínimo, el precio neto
	// de la lista del cliente (sin lista, la primera activa, como en DataAccess_.checkPrices) menos su descuento máximo (PrecioLista.DescuentoMax); de una sucursal, un período, un cliente y un usuario (su
	// empleado es el vendedor). El número (Integer) va en la columna 2 y el tipo como extra.
	public Informe getLowPriceReport(Usuario ID, int p1, int idSucursal, Periodo periodo, int idCliente, String usuario, boolean soloTotal) throws CException {
		Filtro f=ventas().id("d.IdSucursal",idSucursal).periodo("d.Fecha",periodo).id("d.IdCliente",idCliente)
			.si(usuario!=null,"d.IdVendedor=(SELECT IdEmpleado FROM Usuario WHERE Nick=?)",usuario);
		Informe inf=informe(ID,"Ventas con Precios muy Bajos","SELECT d.Fecha AS \"Fecha\", "+TIPO+" AS \"Tipo\", CAST(d.Numero AS INT) AS \"N°\", e.Rut AS \"RUT\", "
			+"e.Nombre AS \"Cliente\", d.Neto AS \"Neto\", CAST(0 AS BIGINT) AS \"Mínimo\", v.Nombre AS \"Vendedor\", d.Tipo FROM Documento d LEFT JOIN Cliente e "
			+"ON e.Id=d.IdCliente LEFT JOIN Empleado v ON v.Id=d.IdVendedor",f,"ORDER BY d.Fecha, d.Numero",new String[]{"Fecha"},"Neto","Mínimo");
		// el mínimo de cada línea es el que le da el documento leído (DataAccess_.buscar): del precio neto que calcula precioEnLista, no del PrecioNeto
		// guardado, que un precio por margen deja en 0
		for(int i=inf.size()-1; i>=0; i--) {
			BigDecimal minimo=BigDecimal.ZERO;
			boolean bajo=false;
			for(Object o: DataAccess_.buscar(ID,inf.getInt(i,2),inf.getInt(i,8),0).lines) {
				facturacion.ent.DocumentLine l=(facturacion.ent.DocumentLine)o;
				minimo=minimo.add(l.minimumTotal);
				bajo|=l.usedTotal.compareTo(l.minimumTotal)<0;
			}
			if(soloTotal ? inf.getBigDecimal(i,5).compareTo(minimo)<0 : bajo) inf.set(i,6,minimo.longValue());
			else inf.eliminarFila(i);
		}
		inf.pasarAExtra(8,"tipo");
		totales(inf,"Documentos","Neto");
		return inf;
	}

	// Los documentos relacionados con el vale (tipo 0: el de consumo, 1020), con su tipo en el extra "Tipo"; la ventana abre el del número de la columna 2.
	public Informe loadVoucherDetails(Usuario ID, int tipo, int numero) throws CException {
		return extras(informe(ID,"Documentos del Vale","SELECT "+TIPO+" AS \"Doc.\", d.Fecha AS \"Fecha\", CAST(d.Numero AS INT) AS \"Número\", d.Tipo FROM Documento d"
			+" JOIN DocumentoRelacionado r ON d.Id IN (r.IdDocumento, r.IdRelacionado) JOIN Documento v ON v.Id IN (r.IdDocumento, r.IdRelacionado) AND v.Id<>d.Id",
			new Filtro().y("v.Tipo=?",tipo>0 ? tipo : 1020).y("v.Numero=?",numero),"ORDER BY d.Fecha, d.Numero",new String[]{"Fecha"}),"Tipo");
	}

	public Informe listConsumptionVouchers(Usuario ID, int idObra, Periodo periodo, int idBodega, int idBodeguero, int idQuienRetira) throws CException {
		return vales(ID,"Vales de Consumo",1020,periodo,idBodega,0,idBodeguero,idQuienRetira,idObra,true);
	}

	public Informe listReturnVouchers(Usuario ID, int idObra, Periodo periodo, int idBodega, int idBodeguero, int idQuienEntrega) throws CException {
		return vales(ID,"Vales de Devolución",1028,periodo,idBodega,0,idBodeguero,idQuienEntrega,idObra,true);
	}

	// Stock de cada producto a la fecha (sin fecha: hoy; los movimientos hasta ese día) o hasta el vale de N° de orden p3 (el de StockMovementDialog2: los
	// movimientos sin documento y los de documentos antes del vale siguiente), con su costo actual o el promedio a ese corte si se pide.
	public Informe getStockHistorico(Usuario ID, int orden, Fecha fecha, int p3, int idBodega, int p5, int idCategoria, int idSubCategoria, int idProducto, String codigo,
			boolean conStock, int p11, boolean costoActual, boolean costoHistorico, boolean ventaSinIva, boolean ventaConIva, int idUbicacion, int idUbicacion2)
			throws CException {
		if(fecha==null) fecha=new Fecha();
		Filtro f=new Filtro();
		String hasta=p3>0 ? " AND "+CatalogService_.N_ORDEN_VALE.replace("<=","<")+"<?" : " AND m.Fecha<=?";
		Object corte=p3>0 ? p3 : fecha.toInt();
		f.valores.add(corte);
		if(idBodega>0) f.valores.add(idBodega);
		String stock="COALESCE(st.Cantidad,0)";
		Informe inf=informe(ID,"Stock al "+(p3>0 ? "N°Orden "+p3 : fecha),"SELECT pr.Codigo AS \"Código\", pr.Descripcion AS \"Producto\", c.Nombre AS \"Categoría\", "+stock+" AS \"Stock\""
			+(costoActual || costoHistorico ? ", CAST(pr.CostoPromedio AS DECIMAL(18,2)) AS \"Costo Unit.\", CAST(ROUND(pr.CostoPromedio*"+stock+") AS BIGINT) AS \"Costo Total\"" : "")
			+(ventaSinIva || ventaConIva ? ", 0 AS \"Precio Unit.\", 0 AS \"Valor Venta\"" : "")+", pr.Id AS \"IdProducto\""+DESDE_PROD
			+movimientos("st",hasta+(idBodega>0 ? " AND m.IdBodega=?" : "")),f.clasificacion(p5).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria)
			.id("pr.Id",idProducto).si(codigo!=null && codigo.length()>0,"pr.Codigo LIKE ?",codigo+"%").si(conStock,stock+">0"),orden(orden,ORDEN_PROD),new String[0],
			"Stock","Costo Unit.","Costo Total","Precio Unit.","Valor Venta");
		// valorizado a precio de venta: el de la lista elegida (p11), neto o con IVA (DataAccess_.precioEnLista); al costo histórico: el promedio
		// con los movimientos hasta el corte (CatalogService_.costoPromedio; sin entradas con costo hasta ahí, el actual)
		if(ventaSinIva || ventaConIva || costoHistorico) try {
			SCon.tomarConLect(ID);
			for(int i=0; i<inf.size(); i++) {
				if(costoHistorico) {
					BigDecimal c=CatalogService_.costoPromedio(ID,new Filtro().y("p.Id=?"+hasta,inf.getInt(i,inf.getNCol("IdProducto")),corte));
					if(c!=null) inf.set(i,inf.getNCol("Costo Unit."),c.setScale(2,java.math.RoundingMode.HALF_UP));
					if(c!=null) inf.set(i,inf.getNCol("Costo Total"),c.multiply(inf.getBigDecimal(i,inf.getNCol("Stock"))).setScale(0,java.math.RoundingMode.HALF_UP).longValue());
					continue;
				}
				BigDecimal[] p=DataAccess_.precioEnLista(ID,p11,inf.getInt(i,inf.getNCol("IdProducto")));
				BigDecimal precio=p==null ? BigDecimal.ZERO : p[ventaConIva ? 1 : 0];
				inf.set(i,inf.getNCol("Precio Unit."),precio);
				inf.set(i,inf.getNCol("Valor Venta"),precio.multiply(inf.getBigDecimal(i,inf.getNCol("Stock"))));
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		aExtras(inf,"IdProducto"); // StockHistoricoDialog abre el producto por él
		totales(inf,"Productos","Stock","Costo Total","Valor Venta");
		return inf;
	}

	// Cada movimiento de stock con su documento; entradas / salidas y los tipos de documento elegidos. Su costo: al costo, el del movimiento o, en una venta
	// (que mueve sin costo), el que su línea llevó al venderse; al costo actual, el del producto hoy (el que toma una venta).
	public Informe stockMovementDetail(Usuario ID, int orden, int idBodega, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo,
			boolean entradas, boolean salidas, boolean facturas, boolean notas, boolean guiasVenta, boolean guiasOtras, boolean vales, boolean ajustes, boolean alCosto,
			boolean costoActual, boolean corto, int p19, int p20) throws CException {
		Vector<Integer> t=new Vector<Integer>();
		if(facturas) t.addAll(lista(30,32,33,34,35,38,39,41,45,46,48,55,56));
		if(notas) t.addAll(lista(NOTAS_CREDITO));
		if(guiasVenta || guiasOtras) t.addAll(lista(50,52));
		if(vales) t.addAll(lista(1006,1007,1008,1020,1028)); // también los de consumo y devolución de materiales
		if(ajustes) t.addAll(lista(1009)); // también las tomas de inventario, que mueven el stock con su vale de ajuste
		String costo=costoActual ? "COALESCE(NULLIF(pr.CostoPromedio, 0), pr.CostoReferencia)" : alCosto ? "COALESCE(NULLIF(m.Costo, 0), (SELECT MAX(dt.Costo) FROM DetalleDocumento dt"
			+" WHERE dt.IdDocumento=m.IdDocumento AND dt.IdProducto=m.IdProducto), 0)" : "m.Costo";
		Informe inf=informe(ID,"Detalle de Movimientos de Stock","SELECT m.Fecha AS \"Fecha\", "+TIPO+" AS \"Tipo\", d.Numero AS \"Número\", pr.Codigo AS \"Código\","
			+" pr.Descripcion AS \"Producto\", CASE WHEN m.Cantidad>0 THEN m.Cantidad ELSE 0 END AS \"Entrada\", CASE WHEN m.Cantidad<0 THEN -m.Cantidad ELSE 0 END AS \"Salida\""
			+(corto ? "" : ", b.Nombre AS \"Bodega\"")+(corto && !alCosto && !costoActual ? "" : ", "+costo+" AS \"Costo\"")+", CAST(d.Numero AS INT) AS \"nVale\", d.Tipo AS \"tipoVale\" FROM MovimientoStock m LEFT JOIN Documento d ON d.Id=m.IdDocumento JOIN Producto pr ON pr.Id=m.IdProducto"
			+" LEFT JOIN Bodega b ON b.Id=m.IdBodega",new Filtro().y("COALESCE(d.Nula,0)=0").si(t.size()==0,"1=0").en("d.Tipo",t).id("m.IdBodega",idBodega)
			.periodo("m.Fecha",periodo).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto)
			.si(codigo!=null && codigo.length()>0,"pr.Codigo LIKE ?",codigo+"%").si(entradas && !salidas,"m.Cantidad>0").si(salidas && !entradas,"m.Cantidad<0"),
			"ORDER BY "+(orden==1 ? "pr.Codigo, m.Fecha" : "m.Fecha, m.Id"),new String[]{"Fecha"},"Costo");
		aExtras(inf,"nVale","tipoVale");
		totales(inf,"Movimientos","Entrada","Salida");
		return inf;
	}

	public Informe stockDetails(Usuario ID, int orden, int idBodega, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String serie, boolean p8,
			boolean p9, boolean p10, boolean p11, boolean p12, boolean p13, boolean p14, boolean p15, boolean p16, boolean p17, boolean corto, int p19, int p20)
			throws CException {
		return stockMovementDetail(ID,orden,idBodega,periodo,idCategoria,idSubCategoria,idProducto,null,true,true,true,true,true,true,true,true,false,false,corto,p19,p20);
	}

	// Documentos relacionados con el de ese tipo y número.
	public Informe getReferences(Usuario ID, int tipo, int numero) throws CException {
		// ValeConsumoPrinter: los del vale de consumo (tipo 0: 1020), con el número en la columna 2 y el tipo en el extra "tipo"
		return extras(documentos(ID,"Referencias",false,"Tipo,Fecha,N°,Total,IdTipo",new Filtro().y("d.Id IN (SELECT CASE WHEN r.IdDocumento=o.Id THEN r.IdRelacionado ELSE r.IdDocumento END"
			+" FROM DocumentoRelacionado r JOIN Documento o ON o.Id IN (r.IdDocumento, r.IdRelacionado) WHERE o.Tipo=? AND o.Numero=?)",tipo>0 ? tipo : 1020,numero),orden(4,ORDEN_DOC)),"tipo");
	}

	// Vehículos de clientes, con órdenes de trabajo en el período si se da.
	public Informe listVehicles(Usuario ID, int orden, Periodo conOT, int idCliente, int idMarca, int idModelo, String patente) throws CException {
		Filtro f=new Filtro().id("vc.IdCliente",idCliente).id("vc.IdMarca",idMarca).id("vc.IdModelo",idModelo).si(patente!=null && patente.length()>0,"vc.Patente LIKE ?",
			patente+"%");
		if(conOT!=null) f.y("EXISTS(SELECT 1 FROM Documento d WHERE d.Tipo=1003 AND d.Nula=0 AND d.IdVehiculo=vc.Id AND d.Fecha BETWEEN ? AND ?)",conOT.fechaIni.toInt(),
			conOT.fechaFin.toInt());
		Informe inf=informe(ID,"Vehículos","SELECT vc.Patente AS \"Patente\", ma.Nombre AS \"Marca\", mo.Nombre AS \"Modelo\", vc.Anio AS \"Año\", e.Nombre AS \"Cliente\","
			+" vc.Kilometraje AS \"Km\", vc.Id AS \"id\" FROM Vehiculo vc LEFT JOIN Marca ma ON ma.Id=vc.IdMarca LEFT JOIN Modelo mo ON mo.Id=vc.IdModelo LEFT JOIN Cliente e ON e.Id=vc.IdCliente",
			f,orden(orden,"vc.Patente","ma.Nombre, mo.Nombre, vc.Patente"),new String[0]);
		inf.pasarAExtra(6,"id");
		inf.agregarTotal("Vehículos",(long)inf.size());
		return inf;
	}

	// ---- gastos: pagos con Gasto 1, por tipo, cuenta contable y mes

	static final String DESDE_GASTO=" FROM Pago p LEFT JOIN TipoGasto tg ON tg.Id=p.IdTipoGasto LEFT JOIN CuentaContable ct ON ct.Id=p.IdCuentaContable"
		+" LEFT JOIN CentroCosto cc ON cc.Id=p.IdCentroCosto LEFT JOIN Proveedor e ON e.Id=p.IdProveedor";

	static Filtro gastos(Periodo periodo, int idCentroCosto, int idSucursal) {
		return new Filtro().y("p.Nulo=0").y("p.Gasto=1").periodo("p.Fecha",periodo).id("p.IdCentroCosto",idCentroCosto).id("p.IdSucursal",idSucursal);
	}

	public Informe listExpenses(Usuario ID, int orden, Periodo periodo, int idCentroCosto, int idTipo, int idCuentaContable, String descripcion, String p7, int idSucursal,
			boolean formatoLargo) throws CException {
		Informe inf=informe(ID,"Listado de Gastos","SELECT p.Id AS \"Id\", p.Fecha AS \"Fecha\", p.Numero AS \"Número\", tg.Nombre AS \"Tipo\", p.Descripcion AS \"Descripción\", p.Monto AS \"Monto\""
			+(formatoLargo ? ", COALESCE(NULLIF(p.NombreProveedor, ''), e.Nombre) AS \"Proveedor\", cc.Nombre AS \"Centro de Costo\", ct.Nombre AS \"Cuenta\", p.Usuario AS \"Usuario\"" : "")+DESDE_GASTO,
			gastos(periodo,idCentroCosto,idSucursal).id("p.IdTipoGasto",idTipo).id("p.IdCuentaContable",idCuentaContable)
			.si(descripcion!=null && descripcion.length()>0,"UPPER(p.Descripcion) LIKE ?","%"+(""+descripcion).toUpperCase()+"%").si(p7!=null && p7.length()>0,"p.Usuario=?",p7),
			orden(orden,"p.Fecha, tg.Nombre","p.Fecha, ct.Nombre","tg.Nombre, p.Fecha","ct.Nombre, p.Fecha","p.Monto, p.Fecha"),new String[]{"Fecha"},"Monto");
		totales(inf,"Gastos","Monto");
		return inf;
	}

	// ids: las columnas del grupo que van a extras (las que la ventana lee), antes de los porcentajes.
	static Informe gastosPor(Usuario ID, String titulo, String grupo, int orden, Periodo periodo, int idCentroCosto, int idSucursal, String... ids) throws CException {
		Informe inf=informe(ID,titulo,"SELECT "+grupo+", SUM(p.Monto) AS \"Monto\", 0 AS \"%\""+DESDE_GASTO,gastos(periodo,idCentroCosto,idSucursal),
			"GROUP BY "+grupo.replaceAll(" AS \"[^\"]*\"","")+" ORDER BY "+(orden==1 ? "SUM(p.Monto) DESC" : "1"),new String[0],"Monto");
		aExtras(inf,ids);
		if(inf.getTotalColumnaBD(1).signum()!=0) inf.ponerPorcs(2,1,inf.getTotalColumnaBD(1),1);
		totales(inf,"Filas","Monto");
		return inf;
	}

	public Informe getExpenseTotalsByType(Usuario ID, int orden, Periodo periodo, int idCentroCosto, int idSucursal) throws CException {
		return gastosPor(ID,"Gastos por Tipo","COALESCE(tg.Nombre,'(sin tipo)') AS \"Tipo de Gasto\", COALESCE(tg.Id,-1) AS \"IdTipoGasto\"",orden,periodo,idCentroCosto,idSucursal,
			"IdTipoGasto"); // TypeTotalsDialog abre el tipo por él (Integer); sin tipo (o uno ya borrado), en una fila como antes, -1: la ficha vacía
	}

	public Informe getExpenseTotalsByAccount(Usuario ID, int orden, Periodo periodo, int idCentroCosto, int idSucursal) throws CException {
		return gastosPor(ID,"Gastos por Cuenta","COALESCE(ct.Nombre,'(sin cuenta)') AS \"Cuenta\"",orden,periodo,idCentroCosto,idSucursal);
	}

	// ---- gastos por concepto contable (Pago.IdConcepto): cuántos, su monto, % y promedio, mínimo y máximo, con el id del concepto en la
	// columna extra id; los conceptos no vigentes sólo con inactivos. Botellones y dispensadores enviados y retirados por los documentos
	// vigentes (MovimientoEnvases de DataAccess_), por cliente, por sucursal del cliente, y los dispensadores en arriendo variable por facturar

	public Informe getAccountConceptTotals(Usuario ID, int orden, int idSucursal, Periodo periodo, String nombre, boolean inactivos) throws CException {
		Informe inf=informe(ID,"Totales por Concepto Contable","SELECT COALESCE(k.Nombre,'(sin concepto)') AS \"Concepto\", COUNT(*) AS \"Gastos\", SUM(p.Monto) AS \"Monto\", "
			+"0 AS \"%\", CAST(AVG(p.Monto) AS BIGINT) AS \"Promedio\", MIN(p.Monto) AS \"Mínimo\", MAX(p.Monto) AS \"Máximo\", p.IdConcepto"+DESDE_GASTO
			+" LEFT JOIN ConceptoContable k ON k.Id=p.IdConcepto",gastos(periodo,-1,idSucursal).si(!inactivos,"COALESCE(k.Inactivo, 0)=0")
			.si(nombre!=null && nombre.length()>0,"UPPER(k.Nombre) LIKE ?","%"+(""+nombre).toUpperCase()+"%"),"GROUP BY k.Nombre, p.IdConcepto"+orden(orden,"1","3 DESC"),
			new String[0],"Monto","Promedio","Mínimo","Máximo");
		if(inf.getTotalColumnaBD(2).signum()!=0) inf.ponerPorcs(3,2,inf.getTotalColumnaBD(2),1);
		inf.pasarAExtra(7,"id");
		totales(inf,"Conceptos","Gastos","Monto");
		return inf;
	}

	static final String ENVIADOS="m.DispFijoEnv+m.DispComodatoEnv+m.DispVariableEnv", RETIRADOS="m.DispFijoRet+m.DispComodatoRet+m.DispVariableRet";

	static Informe envases(Usuario ID, String titulo, boolean porSucursal, int orden, Periodo periodo, int idCliente, int idTipoCliente) throws CException {
		String suc=porSucursal ? ", COALESCE(sc.Nombre, '') AS \"Sucursal\"" : "";
		Informe inf=informe(ID,titulo,"SELECT e.Rut AS \"RUT\", e.Nombre AS \"Cliente\""+suc+", SUM(m.BotEnviados) AS \"Bot. Env.\", SUM(m.BotRetBuenos) AS \"Bot. Ret. Buenos\", "
			+"SUM(m.BotRetMalos) AS \"Bot. Ret. Malos\", SUM(m.BotEnviados-m.BotRetBuenos-m.BotRetMalos) AS \"Bot. Saldo\", SUM(m.DispFijoEnv) AS \"Arr. Fijo Env.\", "
			+"SUM(m.DispFijoRet) AS \"Arr. Fijo Ret.\", SUM(m.DispComodatoEnv) AS \"Comodato Env.\", SUM(m.DispComodatoRet) AS \"Comodato Ret.\", SUM(m.DispVariableEnv) AS "
			+"\"Arr. Var. Env.\", SUM(m.DispVariableRet) AS \"Arr. Var. Ret.\", SUM("+ENVIADOS+"-("+RETIRADOS+")) AS \"Disp. Saldo\", d.IdCliente FROM MovimientoEnvases m "
			+"JOIN Documento d ON d.Id=m.IdDocumento JOIN Cliente e ON e.Id=d.IdCliente"+(porSucursal ? " LEFT JOIN SucursalCliente sc ON sc.Id=d.IdSucursal" : ""),
			new Filtro().y("d.Nula=0").periodo("d.Fecha",periodo).id("d.IdCliente",idCliente).id("e.IdTipoCliente",idTipoCliente),
			"GROUP BY d.IdCliente, e.Rut, e.Nombre"+(porSucursal ? ", d.IdSucursal, sc.Nombre" : "")+orden(orden,"e.Nombre","e.Rut"),new String[0]);
		aExtras(inf,"IdCliente");
		int desde=porSucursal ? 3 : 2;
		for(int c=desde; c<inf.getNCols(); c++) inf.agregarTotal(inf.getTitulo(c),inf.getTotalColumna(c));
		return inf;
	}

	public Informe consultarTotalesPorCliente(Usuario ID, int orden, Periodo periodo, int idCliente, int idTipoCliente) throws CException {
		return envases(ID,"Botellones y Dispensadores por Cliente",false,orden,periodo,idCliente,idTipoCliente);
	}

	public Informe consultarTotalesPorSucursal(Usuario ID, int orden, Periodo periodo, int idCliente, int idTipoCliente) throws CException {
		return envases(ID,"Botellones y Dispensadores por Sucursal Cliente",true,orden,periodo,idCliente,idTipoCliente);
	}

	// Por cliente con dispensadores en arriendo variable: los que tenía antes del período, los enviados y retirados en él, los que tiene al
	// final, y los botellones enviados en el período (lo que se factura).
	public Informe informeFacturacionDispensadores(Usuario ID, int orden, Periodo periodo, int idCliente, int idTipoCliente) throws CException {
		int ini=periodo==null ? 0 : periodo.fechaIni.toInt(), fin=periodo==null ? 99991231 : periodo.fechaFin.toInt();
		Filtro f=new Filtro();
		for(int v: new int[]{ini,ini,fin,ini,fin,ini,fin}) f.valores.add(v);
		Informe inf=informe(ID,"Facturación de Dispensadores en Arriendo Variable","SELECT e.Rut AS \"RUT\", e.Nombre AS \"Cliente\", COALESCE(t.Nombre, '') AS \"Tipo Cliente\", "
			+"SUM(CASE WHEN d.Fecha<? THEN m.DispVariableEnv-m.DispVariableRet ELSE 0 END) AS \"Saldo Anterior\", SUM(CASE WHEN d.Fecha>=? AND d.Fecha<=? THEN m.DispVariableEnv "
			+"ELSE 0 END) AS \"Enviados\", SUM(CASE WHEN d.Fecha>=? AND d.Fecha<=? THEN m.DispVariableRet ELSE 0 END) AS \"Retirados\", SUM(m.DispVariableEnv-m.DispVariableRet) "
			+"AS \"Saldo\", SUM(CASE WHEN d.Fecha>=? AND d.Fecha<=? THEN m.BotEnviados ELSE 0 END) AS \"Botellones\", d.IdCliente FROM MovimientoEnvases m JOIN Documento d "
			+"ON d.Id=m.IdDocumento JOIN Cliente e ON e.Id=d.IdCliente LEFT JOIN TipoCliente t ON t.Id=e.IdTipoCliente",f.y("d.Nula=0").y("d.Fecha<=?",fin)
			.id("d.IdCliente",idCliente).id("e.IdTipoCliente",idTipoCliente),"GROUP BY d.IdCliente, e.Rut, e.Nombre, t.Nombre HAVING SUM(m.DispVariableEnv+m.DispVariableRet)>0"
			+orden(orden,"e.Nombre","e.Rut"),new String[0]);
		aExtras(inf,"IdCliente");
		totales(inf,"Clientes","Enviados","Retirados","Saldo","Botellones");
		return inf;
	}

	public Informe totalGastosPorTipoPorMes(Usuario ID, int orden, int anio, int idTipo, int idCentroCosto) throws CException {
		StringBuilder meses=new StringBuilder();
		for(int m=1; m<=12; m++) meses.append(", SUM(CASE WHEN p.Fecha/100=").append(anio*100+m).append(" THEN p.Monto ELSE 0 END) AS \"")
			.append(UtilFechas.meses[m].substring(0,3)).append('"');
		Informe inf=informe(ID,"Gastos por Tipo y Mes","SELECT COALESCE(tg.Nombre,'(sin tipo)') AS \"Tipo de Gasto\""+meses+", SUM(p.Monto) AS \"Total\""+DESDE_GASTO,
			gastos(null,idCentroCosto,-1).y("p.Fecha/10000=?",anio).id("p.IdTipoGasto",idTipo),"GROUP BY tg.Nombre ORDER BY "+(orden==1 ? "1" : "14 DESC"),new String[0]);
		for(int c=1; c<inf.getNCols(); c++) {
			inf.formatearCifras(c);
			inf.agregarTotal(inf.getTitulo(c),inf.getTotalColumna(c));
		}
		return inf;
	}

	// ---- notas de venta y despachos, productos pendientes, solicitudes de cotización, factoring

	// Cada nota de venta con sus guías de despacho y sus facturas (DocumentoRelacionado) y lo despachado de sus líneas en guías vigentes (RelacionLinea):
	// cantidad, despachado, pendiente y su neto, en las 18 columnas (corto: 12) de SalesDispatchListDialog; su número en la extra nDocNV.
	// estado (NotaVenta.getStates): Pendiente, sin documento relacionado; Ejecutada, con él (como Consulta de Nota de Venta).
	public Informe salesNotesVsDispatches(Usuario ID, int orden, int idVendedor, int idCliente, Periodo periodo, int estado, boolean corto) throws CException {
		return salesNotesVsDispatches(ID,orden,idVendedor,idCliente,periodo,estado,corto,null);
	}

	// siniestro: sólo las notas con ese N° de siniestro (Documento.Siniestro).
	static Informe salesNotesVsDispatches(Usuario ID, int orden, int idVendedor, int idCliente, Periodo periodo, int estado, boolean corto, String siniestro) throws CException {
		String rel="(SELECT COALESCE(LISTAGG(CAST(o.Numero AS VARCHAR),', '), '') FROM DocumentoRelacionado r JOIN Documento o ON o.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Id<>d.Id"
			+" AND o.Nula=0 WHERE d.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Tipo IN ";
		Informe inf=informe(ID,"Notas de Venta y Despachos","SELECT e.Nombre AS \"Cliente\", d.Numero AS \"N°\", d.Fecha AS \"Fecha\", d.FechaEntrega AS \"Entrega\","
			+" d.Neto AS \"Neto\", d.IVA AS \"IVA\", d.Total AS \"Total\", "+rel+"(50, 52)) AS \"Guías\", COALESCE(q.Cantidad, 0) AS \"Cant.\","
			+" COALESCE(q.Despachado, 0) AS \"Despachado\", COALESCE(q.Cantidad-q.Despachado, 0) AS \"Pendiente\", COALESCE(q.Despacho, 0) AS \"Neto Desp.\","
			+" COALESCE(q.Valor-q.Despacho, 0) AS \"Neto Pend.\", "+rel+EN_VENTAS+") AS \"Facturas\", CASE WHEN "+SIN_RELACION+" THEN 'Pendiente' ELSE 'Ejecutada' END"
			+" AS \"Estado\", d.OrdenCompra AS \"O. Compra\", s.Nombre AS \"Sucursal\", v.Nombre AS \"Vendedor\", CAST(d.Numero AS INT)"+DESDE_VENTA+" LEFT JOIN Sucursal s ON s.Id=d.IdSucursal"
			+" LEFT JOIN (SELECT dt.IdDocumento, SUM(dt.Cantidad) AS Cantidad, SUM(LEAST(COALESCE(x.Cantidad, 0), dt.Cantidad)) AS Despachado, SUM(dt.Total) AS Valor,"
			+" ROUND(SUM(dt.Total*LEAST(COALESCE(x.Cantidad, 0), dt.Cantidad)/dt.Cantidad), 0) AS Despacho FROM DetalleDocumento dt LEFT JOIN (SELECT r.IdDocumento, r.Linea,"
			+" SUM(r.Cantidad) AS Cantidad FROM RelacionLinea r JOIN Documento g ON g.Id=r.IdRelacionado AND g.Tipo IN (50, 52) AND g.Nula=0 GROUP BY r.IdDocumento, r.Linea) x"
			+" ON x.IdDocumento=dt.IdDocumento AND x.Linea=dt.Linea WHERE dt.TipoLinea IN (0, 4) AND dt.Cantidad<>0 GROUP BY dt.IdDocumento) q ON q.IdDocumento=d.Id",
			tipo(1001).id("d.IdVendedor",idVendedor).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo).si(estado==facturacion.ent.NotaVenta.PENDING,SIN_RELACION)
			.si(estado==facturacion.ent.NotaVenta.EXECUTED,"NOT "+SIN_RELACION).si(siniestro!=null && siniestro.length()>0,"d.Siniestro=?",siniestro),
			orden(orden,"d.Numero","e.Nombre, d.Numero","v.Nombre, d.Numero","d.Siniestro, d.Numero"),new String[]{"Fecha"},
			"Neto","IVA","Total","Neto Desp.","Neto Pend.");
		entregas(inf);
		for(String col: corto ? new String[]{"Neto","IVA","Neto Desp.","Neto Pend.","O. Compra","Sucursal"} : new String[0]) inf.eliminarColumna(col,true);
		totales(extras(inf,"nDocNV"),"Notas de Venta","Total","Cant.","Despachado","Pendiente");
		return inf;
	}

	public Informe getNotasVentaVsDespachos(Usuario ID, int orden, int idVendedor, int idCliente, Periodo periodo, int p5, int estado, String siniestro, int formato)
			throws CException {
		return salesNotesVsDispatches(ID,orden,idVendedor,idCliente,periodo,estado,formato==1,siniestro);
	}

	// Productos de las notas de venta aún sin despachar, sumados.
	public Informe consolidatedPendingProducts(Usuario ID, int orden, int idCliente, Periodo emision, int idCategoria, int idSubCategoria, int idVendedor,
			boolean sinPagadas, int p8, boolean costo, boolean valorizado, int precioBase, int idSector, Periodo entrega, boolean sinFechaEntrega) throws CException {
		Filtro f=tipo(1001).y(SIN_RELACION).id("d.IdCliente",idCliente).periodo("d.Fecha",emision).id("d.IdVendedor",idVendedor).id("e.IdSector",idSector);
		// "o sin fecha entrega": las notas sin fecha de entrega (0) además de las del período de entrega
		if(sinFechaEntrega && entrega!=null) f.y("(d.FechaEntrega=0 OR d.FechaEntrega BETWEEN ? AND ?)",entrega.fechaIni.toInt(),entrega.fechaFin.toInt());
		else f.periodo("d.FechaEntrega",entrega).si(sinFechaEntrega,"d.FechaEntrega=0");
		Informe inf=informe(ID,"Productos Pendientes","SELECT pr.Codigo AS \"Código\", "+PRODUCTO_LINEA+" AS \"Producto\", SUM(dt.Cantidad) AS \"Cantidad\""
			+(valorizado ? ", ROUND(SUM(dt.Total)*"+(precioBase==facturacion.ent.DocumentTypes.PRICE_WITH_VAT ? DataAccess_.IVA.add(java.math.BigDecimal.ONE) : "1")+", 0) AS \"Total\"" : "")
			+(costo ? ", SUM(dt.Costo*dt.Cantidad) AS \"Costo\"" : "")+", dt.IdProducto AS \"idProducto\""+DESDE_VENTA+DESDE_LINEA,
			filtroProducto(f.si(sinPagadas,"d.Saldo>0"),idCategoria,idSubCategoria,-1,null),
			"GROUP BY dt.IdProducto, pr.Codigo, "+PRODUCTO_LINEA+orden(orden,"2","1",costo ? "\"Costo\" DESC" : "3 DESC"),new String[0],"Total","Costo");
		extras(inf,"idProducto"); // PendingProductsDialog abre la ficha del producto por él
		// Al $ Venta: lo pendiente al precio del producto en la lista elegida (p8), neto o con IVA, como getStockHistorico; sin él en la lista, lo de las notas
		if(valorizado && p8>0) try {
			SCon.tomarConLect(ID);
			for(int i=0; i<inf.size(); i++) {
				BigDecimal[] p=DataAccess_.precioEnLista(ID,p8,inf.getExtraInt(i,"idProducto"));
				if(p!=null) inf.set(i,inf.getNCol("Total"),p[precioBase==facturacion.ent.DocumentTypes.PRICE_WITH_VAT ? 1 : 0].multiply(inf.getBigDecimal(i,inf.getNCol("Cantidad")))
					.setScale(0,RoundingMode.HALF_UP).longValue());
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		totales(inf,"Productos","Cantidad","Total","Costo");
		return inf;
	}

	public Informe buildRequestList(Usuario ID, int orden, int idProveedor, Periodo periodo) throws CException {
		return documentos(ID,"Solicitudes de Cotización",true,"Fecha,N°,Proveedor,RUT,Total,Facturas",tipo(1004).id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo),
			orden(orden,ORDEN_DOC));
	}

	// estado 1: sin respuesta (sin documento relacionado), 2: respondidas.
	public Informe buildRequestListFiltered(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int estado) throws CException {
		return documentos(ID,"Solicitudes de Cotización",true,"Fecha,N°,Proveedor,RUT,Total,Facturas",tipo(1004).id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo)
			.si(idCategoria>0,"EXISTS(SELECT 1 FROM DetalleDocumento x JOIN Producto px ON px.Id=x.IdProducto WHERE x.IdDocumento=d.Id AND px.IdCategoria=?)",idCategoria)
			.si(estado==1,SIN_RELACION).si(estado==2,"NOT "+SIN_RELACION),orden(orden,ORDEN_DOC));
	}

	// Los factorings de cheques (Factoring Tipo 1) con un cheque del cliente, del factoring idProveedor; pendientes: aún no pagan lo por cobrar;
	// sin cobrar: con cheques sin cobrar. La ventana abre el de la columna 0.
	public Informe buildFactoringReport(Usuario ID, int orden, int idCliente, int idProveedor, Periodo periodo, boolean pendientes, boolean sinCobrar) throws CException {
		return factorings(ID,"Factorings de Cheques","Cobrado","Sin Cobrar",new Filtro().y("f.Tipo=1").id("f.IdProveedor",idProveedor).periodo("f.Fecha",periodo)
			.si(idCliente>0,"EXISTS(SELECT 1 FROM ItemFactoring i JOIN Pago p ON p.Id=i.IdPago WHERE i.IdFactoring=f.Id AND p.IdCliente=?)",idCliente)
			.si(pendientes,"f.MontoCobrar>(SELECT COALESCE(SUM(p.Monto),0) FROM Pago p WHERE p.IdFactoring=f.Id AND p.Nulo=0)").si(sinCobrar,ITEMS+"0)>0"),orden);
	}

	static final String ITEMS="(SELECT COALESCE(SUM(i.Monto),0) FROM ItemFactoring i WHERE i.IdFactoring=f.Id AND i.Cobrado=";

	// Una fila por factoring (N° en la columna 0), lo de sus ítems cobrado (o pagado por el cliente) y no.
	static Informe factorings(Usuario ID, String titulo, String cobrado, String sinCobrar, Filtro f, int orden) throws CException {
		Informe inf=informe(ID,titulo,"SELECT f.Id AS \"N°\", f.Fecha AS \"Fecha\", f.NumeroOperacion AS \"Operación\", f.CodigoInterno AS \"Código\","
			+" COALESCE(e.Nombre,'') AS \"Factoring\", f.MontoDoctos AS \"Documentos\", f.Gastos AS \"Gastos\", f.MontoCobrar AS \"A Cobrar\", "+ITEMS+"1) AS \""+cobrado+"\", "
			+ITEMS+"0) AS \""+sinCobrar+"\" FROM Factoring f LEFT JOIN Proveedor e ON e.Id=f.IdProveedor",f,orden(orden,"f.Fecha, f.Id","f.CodigoInterno, f.Id","f.Id"),
			new String[]{"Fecha"},"Documentos","Gastos","A Cobrar",cobrado,sinCobrar);
		totales(inf,"Factorings","Documentos","Gastos","A Cobrar",cobrado,sinCobrar);
		return inf;
	}

	// Los factorings de facturas (Factoring Tipo 2) con una factura del cliente, del factoring idProveedor; pagos pendientes: su recibo de pagos
	// no está terminado; con deuda: con facturas no pagadas por el cliente. La ventana abre el de la columna 0.
	public Informe listFactorings(Usuario ID, int orden, int idCliente, int idProveedor, Periodo periodo, boolean pagosPendientes, boolean conDeuda) throws CException {
		return factorings(ID,"Factorings de Facturas","Pagado Clientes","Deuda Clientes",new Filtro().y("f.Tipo=2").id("f.IdProveedor",idProveedor).periodo("f.Fecha",periodo)
			.si(idCliente>0,"EXISTS(SELECT 1 FROM ItemFactoring i JOIN Documento d ON d.Id=i.IdDocumento WHERE i.IdFactoring=f.Id AND d.IdCliente=?)",idCliente)
			.si(pagosPendientes,"f.ReciboTerminado=0").si(conDeuda,ITEMS+"0)>0"),orden);
	}

	// Stock y costo de un producto en cada bodega.
	public Informe costStockDetails(Usuario ID, int idProducto) throws CException {
		Informe inf=informe(ID,"Stock por Bodega","SELECT b.Nombre AS \"Bodega\", SUM(m.Cantidad) AS \"Stock\", pr.CostoPromedio AS \"Costo Unit.\","
			+" SUM(m.Cantidad)*pr.CostoPromedio AS \"Costo Total\" FROM MovimientoStock m JOIN Producto pr ON pr.Id=m.IdProducto LEFT JOIN Documento d ON d.Id=m.IdDocumento"
			+" LEFT JOIN Bodega b ON b.Id=m.IdBodega",new Filtro().y("COALESCE(d.Nula,0)=0").y("m.IdProducto=?",idProducto),"GROUP BY b.Id, b.Nombre, pr.CostoPromedio ORDER BY 1",
			new String[0],"Stock","Costo Unit.","Costo Total");
		totales(inf,"Bodegas","Stock","Costo Total");
		return inf;
	}

	// Los documentos elegidos por chofer: chofer, documento, cliente, cantidad y monto en las columnas 17, 20, 23, 2 y 3, las que DocumentosChoferDialog
	// imprime (Informe.setColumns) a lo ancho de la hoja carta, sumando las dos cifras.
	public Informe listByDriver(Usuario ID, int orden, Vector docs) throws CException {
		return enPosiciones(informe(ID,"Documentos por Chofer","SELECT COALESCE(ch.Nombre,'') AS \"Chofer\", "+TIPO+"||' '||d.Numero AS \"Documento\", e.Nombre AS \"Cliente\","
			+" (SELECT COALESCE(SUM(dt.Cantidad),0) FROM DetalleDocumento dt WHERE dt.IdDocumento=d.Id) AS \"Cantidad\", d.Total AS \"Total\""
			+DESDE_VENTA+" LEFT JOIN Empleado ch ON ch.Id=d.IdChofer",elegidos(docs),"ORDER BY 1, d.Tipo, d.Numero",new String[0],"Cantidad","Total"),new int[]{130,70,197,55,79},17,20,23,2,3);
	}

	// ---- documentos de un libro (Libro: los de su tipo registrados en él o, sin registrar, con fecha entre Desde y Hasta)

	static Filtro enLibro(int idLibro, int... tipos) {
		return tipo(tipos).y(DataAccess_.EN_LIBRO,idLibro,idLibro,idLibro);
	}

	// Las columnas de montos de los libros de ventas y de compras (LibroVentasDialog y PurchaseBookDialog imprimen sin las que no lleva el papel);
	// las que el programa no registra van en 0. El IVA retenido (Documento.IVARetenido, el de una factura-de-compra) es total si es todo su IVA; el no retenido, el resto.
	static final String NO_RETENIDO="CASE WHEN d.Tipo IN (45,46) THEN d.IVA-d.IVARetenido ELSE 0 END";
	static final String[][] MONTOS_VENTAS={{"Exento","d.Exento"},{"Neto","d.Neto"},{"IVA","d.IVA"},{"IVA fuera plazo","0"},
		{"IVA ret.total","CASE WHEN d.IVARetenido=d.IVA THEN d.IVARetenido ELSE 0 END"},{"IVA ret.parcial","CASE WHEN d.IVARetenido<>d.IVA THEN d.IVARetenido ELSE 0 END"},
		{"IVA no ret",NO_RETENIDO},{"Imp.Ley 18211","0"},{"+ Imp","d.OtrosImp"},{"Crédito EC","0"},{"Total","d.Total"},{"C.liq exe","0"},{"C.liq neto","0"},{"C.liq IVA","0"}},
		MONTOS_COMPRAS={{"Exento","d.Exento"},{"Neto","d.Neto"},{"IVA rec","d.IVA-d.IVANoRecuperable"},{"IVA no rec","d.IVANoRecuperable"},{"IVA no ret",NO_RETENIDO},
		{"Neto Act.Fijo",registro("NetoActivoFijo")},{"IVA Act.Fijo",registro("IVAActivoFijo")},{"Tab.Puros",registro("TabPuros")},
		{"Tab.Cigarrillos",registro("TabCigarrillos")},{"Tab.Elaborado",registro("TabElaborado")},{"Imp.Vehículo",registro("ImpVehiculo")},{"+Imp(sc)",IMP_DOC+"0)"},
		{"+Imp(cc)",IMP_DOC+"1)"},{"Total","d.Total"}};

	// Una cifra de "+datos para libro" del documento (RegistroCompra, DataAccess_.updatePurchaseRecord); 0 sin ella.
	static String registro(String col) { return "COALESCE((SELECT r."+col+" FROM RegistroCompra r WHERE r.IdDocumento=d.Id),0)"; }

	// Los documentos del libro y, como totales, una fila por tipo de documento con sus montos (en los libros de 19 columnas, cantidad y anulados
	// donde van el nombre y el RUT, y dos columnas vacías bajo ellos).
	static Informe documentosLibro(Usuario ID, boolean compra, String[][] montos, int idLibro, Periodo periodo, int orden, int... tipos) throws CException {
		boolean huecos=montos.length==MONTOS_VENTAS.length; // los libros de 19 columnas: sus ventanas no muestran las columnas 3 y 4 de los totales
		StringBuilder cols=new StringBuilder(), sumas=new StringBuilder();
		String[] cifras=new String[montos.length];
		for(int i=0; i<montos.length; i++) {
			cols.append(", ").append(montos[i][1]).append(" AS \"").append(cifras[i]=montos[i][0]).append('"');
			sumas.append(", SUM(CASE WHEN d.Nula=0 THEN ").append(montos[i][1]).append(" ELSE 0 END) AS \"").append(cifras[i]).append('"');
		}
		Informe inf=informe(ID,compra ? "Libro de Compras" : "Libro de Ventas","SELECT "+TIPO+" AS \"Tipo\", d.Fecha AS \"Fecha\", d.Numero AS \"Número\", e.Nombre AS \""
			+(compra ? "Proveedor\", "+RUT_NUM+" AS \"Rut\"" : "Cliente\", e.Rut AS \"RUT\"")+cols+", d.Id AS \"idDoc\", d.Id"+(compra ? "Proveedor AS \"idProveedor\"" : "Cliente AS \"idCliente\"")
			+", d.Tipo AS \"tipo\" FROM Documento d LEFT JOIN "+(compra ? "Proveedor e ON e.Id=d.IdProveedor" : "Cliente e ON e.Id=d.IdCliente"),
			enLibro(idLibro,tipos).y("d.Compra=?",compra ? 1 : 0).periodo("d.Fecha",periodo),orden(orden,ORDEN_DOC),FECHAS_DOC,cifras);
		Informe tot=informe(ID,"Totales","SELECT "+TIPO+" AS \"Tpo Doc\", SUM(1-d.Nula) AS \"Documentos\", SUM(d.Nula) AS \"Anulados\""+(huecos ? ", '' AS \" \", '' AS \"  \"" : "")+sumas
			+" FROM Documento d",new Filtro().en("d.Tipo",lista(tipos)).y(DataAccess_.EN_LIBRO,idLibro,idLibro,idLibro).y("d.Compra=?",compra ? 1 : 0).periodo("d.Fecha",periodo),
			"GROUP BY d.Tipo ORDER BY d.Tipo",new String[0],cifras);
		inf.setInfTotales(tot);
		return extras(inf,"idDoc",compra ? "idProveedor" : "idCliente","tipo");
	}

	public Informe getLibroDocuments(Usuario ID, int orden, int p2, Object p3, int idLibro, int p5, boolean anteriores) throws CException {
		return documentosLibro(ID,false,MONTOS_VENTAS,idLibro,null,orden,30,32,33,34,45,46,55,56,60,61);
	}

	// LibroVentaDialog: 14 columnas (nueve de montos) y los totales por tipo en 12; el número en la columna 2; tipo, idCliente e idDoc en extras.
	public Informe getDocumentosLibro(Usuario ID, int orden, Periodo periodo, int idLibro) throws CException {
		return documentosLibro(ID,false,new String[][]{MONTOS_VENTAS[0],MONTOS_VENTAS[1],MONTOS_VENTAS[2],MONTOS_VENTAS[3],MONTOS_VENTAS[4],MONTOS_VENTAS[5],
			MONTOS_VENTAS[6],MONTOS_VENTAS[8],MONTOS_VENTAS[10]},idLibro,periodo,orden,30,32,33,34,45,46,55,56,60,61);
	}

	// Los documentos del libro de compras: los de COMPRAS y los registrados sólo por sus montos (DIN y SRF, DocumentEditDialog).
	static final int[] LIBRO_COMPRAS={30,32,33,34,45,46,55,56,60,61,914,2068};

	public Informe purchaseBookDocuments(Usuario ID, int orden, int p2, Object p3, int idLibro, int p5, boolean recientes) throws CException {
		return documentosLibro(ID,true,MONTOS_COMPRAS,idLibro,null,orden,LIBRO_COMPRAS);
	}

	// Boletas por día del libro de ventas.
	public Informe queryDocuments(Usuario ID, int orden, int p2, Object p3, int idLibro, int p5) throws CException {
		return extras(documentos(ID,"Libro de Boletas",false,"Tipo,Fecha,Número,Cliente,RUT,Exento,Neto,IVA,+ Imp,Total,Pagado,Saldo,Vence,Sucursal,idDoc,IdCli,IdTipo",
			enLibro(idLibro,DataAccess_.TIPOS_BOLETA),orden(orden,ORDEN_DOC)),"idDoc","idCliente","tipo");
	}

	public Informe queryGuides(Usuario ID, int orden, int p2, Object p3, int idLibro, int p5, boolean recientes) throws CException {
		return documentos(ID,"Libro de Guías",false,"Tipo,T,Fecha,Número,Cliente,RUT,Neto,IVA,Total,Facturas,Sucursal,Chofer",enLibro(idLibro,50,52),orden(orden,ORDEN_DOC));
	}

	// Documentos de compra de ese número, con el período del libro en que caen.
	public Informe searchPurchaseBooks(Usuario ID, int orden, int idProveedor, Object p3, long numero) throws CException {
		Informe inf=extras(documentos(ID,"Documentos de Compra",true,"Tipo,Número,Fecha,Proveedor,RUT,Total,idDoc,IdTipo",tipo(LIBRO_COMPRAS).id("d.IdProveedor",idProveedor)
			.si(numero>0,"d.Numero=?",numero),orden(orden,ORDEN_DOC)),"idDoc","tipo");
		inf.agregarColumna("Libro","");
		try {
			SCon.tomarConLect(ID);
			for(int i=0; i<inf.size(); i++) {
				Informe l=Usuario_.get(ID,"SELECT Desde FROM Libro WHERE Tipo=2 AND ? BETWEEN Desde AND Hasta",((Fecha)inf.get(i,2)).toInt());
				inf.set(i,6,l.size()==0 ? "" : new Mes(l.getInt(0,0)/100%100,l.getInt(0,0)/10000).toString());
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return inf;
	}

	// ---- metas de venta (MetaVenta) y su cumplimiento: la venta neta del vendedor en el mes

	static final String DESDE_META=" FROM MetaVenta m LEFT JOIN Empleado v ON v.Id=m.IdVendedor LEFT JOIN Vendedor ve ON ve.IdEmpleado=m.IdVendedor";

	public Informe getSalesGoals(Usuario ID, int orden, Mes mes) throws CException {
		Informe inf=informe(ID,"Metas de Venta "+mes,"SELECT ve.Codigo AS \"Código\", v.Nombre AS \"Vendedor\", m.Monto AS \"Meta\", m.IdVendedor AS \"id\""+DESDE_META,
			new Filtro().y("m.Anio=?",mes.ano).y("m.Mes=?",mes.numero),"ORDER BY v.Nombre",new String[0],"Meta");
		aExtras(inf,"id");
		totales(inf,"Vendedores","Meta");
		return inf;
	}

	// proyectar: la venta del mes en curso llevada a sus días completos (y su %); la de meses pasados queda igual.
	public Informe getGoalCompliance(Usuario ID, int orden, Mes desde, Mes hasta, int idVendedor, boolean proyectar) throws CException {
		Informe inf=informe(ID,"Cumplimiento de Metas por Vendedor","SELECT m.Anio*100+m.Mes AS \"Mes\", ve.Codigo AS \"Código\", v.Nombre AS \"Vendedor\","
			+" m.Monto AS \"Meta\", COALESCE((SELECT SUM("+SIGNO+"(d.Neto+d.Exento)) FROM Documento d WHERE d.IdVendedor=m.IdVendedor AND d.Fecha/100=m.Anio*100+m.Mes"
			+" AND d.Compra=0 AND d.Nula=0 AND d.Tipo IN "+EN_VENTAS+" AND "+SIN_BOLETA_FACTURADA+"),0) AS \"Venta\", m.IdVendedor"+DESDE_META,new Filtro().meses("m.Anio*100+m.Mes",desde,hasta).id("m.IdVendedor",idVendedor),
			orden(orden,"m.Anio, m.Mes, v.Nombre","v.Nombre, m.Anio, m.Mes"),new String[0],"Meta","Venta");
		extras(inf,"idVendedor");
		inf.agregarColumna("%",null);
		if(proyectar) { inf.agregarColumna("Proyección",null); inf.agregarColumna("% Proy.",null); inf.formatearCifras(6); }
		Fecha hoy=new Fecha();
		int mesHoy=hoy.toInt()/100, diasMes=java.time.YearMonth.of(mesHoy/100,mesHoy%100).lengthOfMonth();
		for(int i=0; i<inf.size(); i++) {
			long meta=inf.getLong(i,3), venta=inf.getLong(i,4), proy=inf.getInt(i,0)==mesHoy ? venta*diasMes/(hoy.toInt()%100) : venta;
			inf.set(i,5,porc(venta,meta));
			if(proyectar) { inf.set(i,6,proy); inf.set(i,7,porc(proy,meta)); }
			inf.set(i,0,new Mes(inf.getInt(i,0)%100,inf.getInt(i,0)/100).toString());
		}
		totales(inf,"Metas","Meta","Venta");
		inf.agregarTotal("% Cumplimiento",porc(inf.getTotalColumna("Venta"),inf.getTotalColumna("Meta")));
		return inf;
	}

	static BigDecimal porc(long valor, long total) {
		return total==0 ? BigDecimal.ZERO : new BigDecimal(valor*100).divide(new BigDecimal(total),1,RoundingMode.HALF_UP);
	}

	// ---- deuda de un mandante, asignaciones de listas de precios a clientes, lista de precios de compra de un proveedor

	// Sus documentos con saldo; el primer total es la deuda.
	public Informe getDeudaMandante(Usuario ID, int idCliente) throws CException {
		Informe inf=documentos(ID,"Deuda con el Mandante",false,"Tipo,Número,Fecha,Vence,Total,Saldo",tipos(30,32,33,34,35,38,39,41,55,56).y("d.Saldo>0")
			.id("d.IdCliente",idCliente),orden(3,ORDEN_DOC));
		inf.eliminarTotales();
		inf.agregarTotal("Deuda",inf.getTotalColumna("Saldo"));
		inf.agregarTotal("Documentos",(long)inf.size());
		return inf;
	}

	// Una fila por asignación: la lista global de cada cliente y, si tiene, su lista parcial (ClientAssignDialog "Global" / "Parcial");
	// porDefecto: también los clientes sin lista global propia (usan la por defecto; ClientAssignDialog "Incluir la Lista por defecto").
	public Informe buildReport(Usuario ID, int orden, int idLista, int idCliente, int idTipoCliente, boolean porDefecto) throws CException {
		Informe inf=informe(ID,"Asignaciones Cliente - Lista de Precios","SELECT e.Rut AS \"RUT\", e.Nombre AS \"Cliente\", tc.Nombre AS \"Tipo Cliente\","
			+" COALESCE(lp.Nombre,'(por defecto)') AS \"Lista de Precios\", e.Asignacion AS \"Asignación\", e.Id AS \"IdCliente\" FROM (SELECT Id, Rut, Nombre,"
			+" IdTipoCliente, IdListaPrecios AS IdLista, 'Global' AS Asignacion FROM Cliente UNION ALL SELECT Id, Rut, Nombre, IdTipoCliente, IdListaParcial, 'Parcial' FROM Cliente"
			+" WHERE IdListaParcial<>0) e LEFT JOIN TipoCliente tc ON tc.Id=e.IdTipoCliente LEFT JOIN ListaPrecios lp ON lp.Id=e.IdLista",new Filtro().id("e.IdLista",idLista)
			.id("e.Id",idCliente).id("e.IdTipoCliente",idTipoCliente).si(!porDefecto,"e.IdLista<>0"),orden(orden,"e.Nombre","e.Rut","tc.Nombre, e.Nombre, lp.Nombre",
			"lp.Nombre, e.Nombre","lp.Nombre, e.Rut"),new String[0]);
		aExtra(inf,"IdCliente","IdCliente"); // un Integer: ClientAssignDialog lo lee con un cast (doble clic) y con getExtraInt
		inf.agregarTotal("Clientes",(long)new java.util.HashSet<Object>(inf.getColExtra("IdCliente")).size());
		return inf;
	}

	// Los productos con su precio con el proveedor (PrecioProveedor); noAsignados: también los que no tienen.
	public Informe getSupplierPriceList(Usuario ID, int orden, int idProveedor, int idClasificacion, int idCategoria, int idSubCategoria, String texto,
			boolean noAsignados, boolean conInactivos) throws CException {
		Filtro f=new Filtro();
		f.valores.add(idProveedor); // el del JOIN
		f.clasificacion(idClasificacion).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).si(!conInactivos,"pr.Inactivo=0")
			.si(!noAsignados,"pp.IdProducto IS NOT NULL").si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%",
			"%"+(""+texto).toUpperCase()+"%");
		Informe inf=informe(ID,"Lista de Precios de Compra","SELECT pr.Codigo AS \"Código\", c.Nombre AS \"Categoría\", sc.Nombre AS \"Subcategoría\","
			+" pr.Descripcion AS \"Producto\", pr.CostoPromedio AS \"Costo\", pp.PrecioNeto AS \"Precio\", NULLIF(pp.PrecioAlternativo,0) AS \"Precio 2\","
			+" COALESCE(pp.CodigoProveedor,'') AS \"Referencia\", COALESCE(pp.Observacion,'') AS \"Observación\", pr.Id AS \"id\""+DESDE_PROD
			+" LEFT JOIN PrecioProveedor pp ON pp.IdProducto=pr.Id AND pp.IdProveedor=?",f,orden(orden,ORDEN_PROD),new String[0],"Costo","Precio","Precio 2");
		inf.pasarAExtra("id","id");
		inf.agregarTotal("Productos",(long)inf.size());
		return inf;
	}

	// Facturas y notas recibidas cuyo neto más exento no cuadra con la suma de sus líneas (por difMinima o más); registro: el día en que se registraron.
	public Informe getUnreconciledTotals(Usuario ID, int orden, int idProveedor, long numero, Periodo registro, Periodo emision, int idPeriodoContable, int idSucursal,
			long difMinima) throws CException {
		String lineas="COALESCE((SELECT SUM(dt.Total) FROM DetalleDocumento dt WHERE dt.IdDocumento=d.Id),0)";
		// UnreconciledTotalsDialog: el número en la columna 3; tipoDoc e idProveedor en extras.
		Informe inf=informe(ID,"Totales Descuadrados","SELECT pc.Mes||'-'||pc.Anio AS \"Período\", "+TIPO+" AS \"Tipo\", d.Fecha AS \"Fecha\", d.Numero AS \"Número\", e.Nombre AS \"Proveedor\","
			+" e.Rut AS \"RUT\", d.Neto+d.Exento AS \"Neto+Exento\", "+lineas+" AS \"Detalle\", d.Neto+d.Exento-"+lineas+" AS \"Diferencia\", d.Tipo AS \"tipoDoc\", d.IdProveedor AS \"idProveedor\""
			+" FROM Documento d LEFT JOIN Proveedor e ON e.Id=d.IdProveedor LEFT JOIN PeriodoContable pc ON pc.Id=d.IdPeriodoContable",tipos(COMPRAS).y("d.Compra=1")
			.id("d.IdProveedor",idProveedor).si(numero>0,"d.Numero=?",numero).periodo("d.FechaRegistro",registro).periodo("d.Fecha",emision).id("d.IdPeriodoContable",idPeriodoContable)
			.id("d.IdSucursal",idSucursal).y("ABS(d.Neto+d.Exento-"+lineas+")>=?",Math.max(difMinima,1)),orden(orden,"d.FechaRegistro, d.Id",
			"d.Tipo, d.Fecha, e.Nombre, d.Numero","d.Fecha, d.Tipo, e.Nombre, d.Numero"),new String[]{"Fecha"},
			"Neto+Exento","Detalle","Diferencia");
		aExtras(inf,"tipoDoc","idProveedor");
		totales(inf,"Documentos","Neto+Exento","Detalle","Diferencia");
		return inf;
	}

	// Documentos de clientes con saldo, de los tipos elegidos, para un pago masivo; número entero (columna 3), tipo e id en extras.
	public Informe listarDocumentos(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, Periodo registro, int idCuenta, boolean positivosYNegativos,
			boolean p8, boolean p9, boolean p10, int p11, boolean facturas, boolean boletas, boolean notasCredito, boolean notasDebito, boolean facturasDeCompra) throws CException {
		Vector<Integer> t=new Vector<Integer>();
		if(facturas) for(int i: FACTURAS) t.add(i);
		if(boletas) t.addAll(lista(35,38,39,41,48));
		if(notasCredito && positivosYNegativos) for(int i: NOTAS_CREDITO) t.add(i);
		if(notasDebito) for(int i: NOTAS_DEBITO) t.add(i);
		if(facturasDeCompra) t.addAll(lista(45,46));
		Informe inf=documentos(ID,"Documentos por Pagar",false,"IdTipo,idDoc,Tipo,Fecha,Vence,Número,Cliente,RUT,Total,Saldo,Vendedor",new Filtro().y("d.Nula=0")
			.si(t.size()==0,"1=0").en("d.Tipo",t).y("d.Saldo>0").y(SIN_BOLETA_FACTURADA).id("d.IdCliente",idCliente).periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento)
			.periodo("d.FechaRegistro",registro),
			orden(orden,ORDEN_VENCE));
		inf.pasarAExtra("IdTipo","Tipo");
		inf.pasarAExtra("idDoc","idDoc");
		for(int i=0; i<inf.size(); i++) inf.set(i,3,inf.getInt(i,3));
		return inf;
	}

	public Informe loadOrders(Usuario ID, int orden, int idProveedor, Object periodo, int idCentroCosto, boolean pagadas, boolean aprobadas, boolean pendientes,
			boolean p8) throws CException {
		return listOrders(ID,orden,idProveedor,(Periodo)periodo,idCentroCosto,pagadas,aprobadas,pendientes);
	}

	// Los últimos cuantos documentos de venta del cliente (mandante), del más reciente; MandanteDialog abre el documento por su número (columna 2) y el extra Tipo.
	public Informe getReportData(Usuario ID, int cuantos, int idCliente) throws CException {
		return extras(informe(ID,"Últimos Documentos","SELECT "+TIPO+" AS \"Doc.\", d.Fecha AS \"Fecha\", CAST(d.Numero AS INT) AS \"Número\", d.Tipo FROM Documento d",
			tipos(VENTAS).y("d.Compra=0").y("d.IdCliente=?",idCliente),"ORDER BY d.Fecha DESC, d.Id DESC LIMIT "+Math.max(cuantos,0),new String[]{"Fecha"}),"Tipo");
	}

	// Cada clasificación con la categoría y subcategoría del producto en ella (vacías si su categoría es de otra).
	public Informe loadProductClassifications(Usuario ID, int orden, int idProducto) throws CException {
		Filtro f=new Filtro();
		f.valores.add(idProducto); // el del JOIN
		Informe inf=informe(ID,"Clasificaciones del Producto","SELECT cl.Nombre AS \"Clasificación\", c.Nombre AS \"Categoría\", sc.Nombre AS \"Sub-Categoría\","
			+" cl.Id AS \"idClasificacion\" FROM Clasificacion cl LEFT JOIN Producto pr ON pr.Id=? LEFT JOIN Categoria c ON c.Id=pr.IdCategoria AND c.IdClasificacion=cl.Id"
			+" LEFT JOIN SubCategoria sc ON sc.Id=pr.IdSubCategoria AND c.Id IS NOT NULL",f,"ORDER BY cl.Nombre",new String[0]);
		inf.pasarAExtra("idClasificacion","idClasificacion");
		return inf;
	}

	// Consumo de materiales por producto: salidas (vales 1007) menos devoluciones (vales 1006); la obra es el centro de costo del vale;
	// valorizado: a su costo en cada línea.
	public Informe getMaterialConsumption(Usuario ID, int orden, int idObra, int idCategoria, int idProducto, String texto, boolean valorizado) throws CException {
		// los vales de consumo (1020) y de devolución de materiales (1028)
		String signo="CASE WHEN d.Tipo=1020 THEN 1 ELSE -1 END*";
		Informe inf=informe(ID,"Consumo de Materiales","SELECT pr.Codigo AS \"Código\", "+PRODUCTO_LINEA+" AS \"Producto\", SUM(CASE WHEN d.Tipo=1020 THEN dt.Cantidad ELSE 0 END)"
			+" AS \"Salidas\", SUM(CASE WHEN d.Tipo=1028 THEN dt.Cantidad ELSE 0 END) AS \"Devoluciones\", SUM("+signo+"dt.Cantidad) AS \"Consumo\""
			+(valorizado ? ", CAST(ROUND(SUM("+signo+"dt.Cantidad*dt.Costo)) AS BIGINT) AS \"Costo\"" : "")+", dt.IdProducto AS \"IdProducto\" FROM Documento d"+DESDE_LINEA,tipo(1020,1028)
			.id("d.IdCentroCosto",idObra).id("pr.IdCategoria",idCategoria).id("pr.Id",idProducto).si(texto!=null && texto.length()>0,"UPPER(pr.Descripcion) LIKE ?",
			"%"+(""+texto).toUpperCase()+"%"),"GROUP BY dt.IdProducto, pr.Codigo, "+PRODUCTO_LINEA+orden(orden,"2","pr.Codigo"),new String[0],"Costo");
		aExtras(inf,"IdProducto"); // ConsumoMaterialesDialog2 abre el producto por él
		totales(inf,"Productos","Costo");
		return inf;
	}

	// ---- hoja de vida de un empleado (Observacion de DataAccess_), contactos de clientes, movimientos de una cuenta bancaria

	public Informe consultarHojaVida(Usuario ID, int idEmpleado, Periodo periodo, int idTipo, int caracter) throws CException {
		Informe inf=informe(ID,"Hoja de Vida","SELECT o.Fecha AS \"Fecha\", t.Nombre AS \"Tipo\", o.Texto AS \"Observación\", o.Id FROM Observacion o LEFT JOIN TipoObservacion t ON t.Id=o.IdTipo",
			new Filtro().y("o.IdEmpleado=?",idEmpleado).periodo("o.Fecha",periodo).id("o.IdTipo",idTipo).id("t.Caracter",caracter),"ORDER BY o.Fecha, o.Id",new String[]{"Fecha"});
		extras(inf,"Id");
		inf.agregarTotal("Observaciones",(long)inf.size());
		return inf;
	}

	// Los contactos de los clientes (los activos, si no conInactivos).
	public Informe listContacts(Usuario ID, int orden, boolean conInactivos) throws CException {
		Informe inf=informe(ID,"Contactos","SELECT cc.Nombre||' ('||COALESCE(e.Nombre,'')||')' AS \"Contacto\", cc.Fono1 AS \"Fono\", cc.Fono2 AS \"Fono 2\","
			+" cc.Celular AS \"Celular\", cc.Email AS \"Email\", cc.Id FROM ContactoCliente cc LEFT JOIN Cliente e ON e.Id=cc.IdCliente",
			new Filtro().si(!conInactivos,"cc.Inactivo=0"),"ORDER BY e.Nombre, cc.Nombre",new String[0]);
		extras(inf,"id"); // ContactsDialog abre el contacto por él
		inf.agregarTotal("Contactos",(long)inf.size());
		return inf;
	}

	// Depósitos y cobros en esa cuenta (la caja: también el efectivo sin cuenta) (entradas), pagos a proveedores, gastos, cargos y depósitos en efectivo desde ella (salidas) y sus traspasos, por fecha, con el
	// saldo acumulado; conCheques: los cheques por su fecha de cobro, aunque pase del período; futuros: ellos y todo lo de fecha posterior al período.
	public Informe getAccountMovements(Usuario ID, int orden, int idCuenta, Periodo periodo, boolean conCheques, boolean futuros) throws CException {
		String fechaPago=conCheques || futuros ? "CASE WHEN p.FechaCheque>0 THEN p.FechaCheque ELSE p.Fecha END" : "p.Fecha", cero=", 0, 0, 0, 0";
		// un depósito de cheques recibidos se abre como tal (tipo 6), no como abono
		String cheques=DEPOSITO_CHEQUES;
		Filtro f=new Filtro();
		for(int i=0; i<9; i++) f.valores.add(idCuenta);
		if(periodo!=null) f.y("Fecha>=?",periodo.fechaIni.toInt()).si(!futuros,conCheques ? "(Fecha<=? OR \"Tipo\"='CH')" : "Fecha<=?",periodo.fechaFin.toInt());
		Informe inf=informe(ID,"Movimientos de la Cuenta","SELECT * FROM (SELECT dp.Fecha AS Fecha, 'DEPÓSITO' AS \"Tipo\", dp.NumeroComprobante AS \"Número\","
			+" dp.Descripcion AS \"Detalle\", dp.Monto AS \"Abonos\", 0 AS \"Cargos\", 0 AS \"Saldo\", CASE WHEN dp.DeCaja=1 THEN 32 WHEN "+cheques+" THEN 6 ELSE dp.Tipo END AS \"tipo\","
			+" CASE WHEN dp.DeCaja=1 OR "+cheques+" THEN 0 ELSE dp.Id END AS \"IdAbono\", 0 AS \"IdPagoC\", 0 AS \"IdCargo\", 0 AS \"IdTransferenciaInt\", 0 AS \"tipoTransferencia\","
			+" 0 AS \"IdGasto\", 0 AS \"IdPagoV\", CASE WHEN dp.DeCaja=1 OR "+cheques+" THEN dp.Id ELSE 0 END AS \"idDeposito\" FROM Deposito dp WHERE dp.IdCuenta=?"
			+" UNION ALL SELECT dp.Fecha, 'DEPÓSITO', dp.NumeroComprobante, dp.Descripcion, 0, x.Monto, 0, 32, 0, 0, 0, 0, 0, 0, 0, dp.Id FROM DepositoCaja x"
			+" JOIN Deposito dp ON dp.Id=x.IdDeposito WHERE x.IdCuenta=?"
			+" UNION ALL SELECT "+fechaPago+", p.MedioPago, p.Numero, COALESCE(pv.Nombre, c.Nombre, p.Descripcion), CASE WHEN p.IdCliente<>0 OR p.IdFactoring<>0 THEN p.Monto ELSE 0 END,"
			+" CASE WHEN p.IdCliente<>0 OR p.IdFactoring<>0 THEN 0 ELSE p.Monto END, 0, 0, 0, CASE WHEN p.Gasto=0 AND p.IdProveedor<>0 THEN p.Id ELSE 0 END, 0, 0, 0,"
			+" CASE WHEN p.Gasto=1 THEN p.Id ELSE 0 END, CASE WHEN p.IdCliente<>0 THEN p.Id ELSE 0 END, 0 FROM Pago p LEFT JOIN Proveedor pv ON pv.Id=p.IdProveedor"
			+" LEFT JOIN Cliente c ON c.Id=p.IdCliente WHERE p.Nulo=0 AND (p.IdCuenta=? OR p.IdCuenta=0 AND p.MedioPago='EF' AND ? IN (SELECT Id FROM CuentaBancaria WHERE Tipo=1))"
			+" UNION ALL SELECT g.Fecha, 'CARGO', g.Id, g.Descripcion, 0, g.Monto, 0, g.Tipo, 0, 0, g.Id"+cero+", 0 FROM CargoCuenta g WHERE g.IdCuenta=?"
			+" UNION ALL SELECT t.Fecha, 'TRASPASO', t.Numero, t.Observacion, CASE WHEN t.IdCuentaDestino=? THEN t.Monto ELSE 0 END, CASE WHEN t.IdCuentaOrigen=?"
			+" THEN t.Monto ELSE 0 END, 0, 0, 0, 0, 0, t.Id, t.Tipo, 0, 0, 0 FROM TraspasoCuenta t WHERE ? IN (t.IdCuentaOrigen, t.IdCuentaDestino)"
			+" UNION ALL SELECT s.Fecha, 'SALDO INICIAL', s.Id, '', 0, 0, s.Saldo, 0, 0, 0, 0, 0, 0, 0, 0, 0 FROM CorreccionSaldo s WHERE s.IdCuenta=?) m",f,
			"ORDER BY 1, CASE WHEN \"Tipo\"='SALDO INICIAL' THEN 0 ELSE 1 END",
			new String[]{"FECHA"},"Abonos","Cargos","Saldo");
		long saldo=0;
		for(int i=0; i<inf.size(); i++) {
			// el saldo inicial de Correcciones de Saldos es el saldo de la cuenta al empezar su día
			saldo="SALDO INICIAL".equals(inf.get(i,1)) ? inf.getLong(i,6) : saldo+inf.getLong(i,4)-inf.getLong(i,5);
			inf.set(i,6,saldo);
		}
		inf.setTituloCol(0,"Fecha");
		// Lo que la ventana abre al elegir la fila: el abono, el pago al proveedor, el cargo, el traspaso, el gasto, el cobro o el depósito en efectivo o de cheques.
		String[] otros={"idGiro","IdSolicitudFondos","IdCuadreRF"};
		extras(inf,"tipo","IdAbono","IdPagoC","IdCargo","IdTransferenciaInt","tipoTransferencia","IdGasto","IdPagoV","idDeposito");
		for(String x: otros) inf.agregarColumna(x,0);
		extras(inf,otros);
		totales(inf,"Movimientos","Abonos","Cargos");
		inf.agregarTotal("Saldo",saldo);
		return inf;
	}

	// Precios de compra de los productos con cada proveedor (PrecioProveedor).
	public Informe buildPriceReport(Usuario ID, int orden, int idProveedor, int idCategoria, int idSubCategoria, int idProducto, String codigo, boolean conInactivos)
			throws CException {
		Informe inf=informe(ID,"Precios de Proveedores","SELECT pr.Codigo AS \"Código\", pr.Descripcion AS \"Producto\", e.Nombre AS \"Proveedor\","
			+" pp.CodigoProveedor AS \"Código Prov.\", pp.PrecioNeto AS \"Precio\", pp.PrecioAlternativo AS \"Precio 2\", pp.Observacion AS \"Observación\", pp.IdProducto, pp.IdProveedor"
			+" FROM PrecioProveedor pp JOIN Producto pr ON pr.Id=pp.IdProducto JOIN Proveedor e ON e.Id=pp.IdProveedor",new Filtro().id("pp.IdProveedor",idProveedor)
			.id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto).si(codigo!=null && codigo.length()>0,"pr.Codigo LIKE ?",codigo+"%")
			.si(!conInactivos,"pr.Inactivo=0"),orden(orden,"pr.Descripcion, e.Nombre","pr.Codigo, e.Nombre","e.Nombre, pr.Descripcion","e.Nombre, pr.Codigo"),new String[0],"Precio","Precio 2");
		inf.agregarTotal("Precios",(long)inf.size());
		return extras(inf,"idProducto","idProveedor"); // PurchasePriceListDialog: precio, precio 2 y observación en las columnas 4 a 6, y quién es
	}

	public Informe queryPurchases(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto, boolean oficial,
			int vista, boolean conGuias, int[] p11, int p12, int p13, int p14, int p15, boolean p16, boolean p17, boolean p18) throws CException {
		// PurchasedProductDialog: el precio en la columna 4 y la descripción en la 5 (con el producto elegido) o la 6; el producto y su tipo
		// (el productType de getProduct, 0) como extras.
		Filtro f=new Filtro().y("d.Nula=0").y("d.Compra=1").en("d.Tipo",lista(conGuias ? new int[]{30,32,33,34,45,46,55,56,60,61,50,52} : COMPRAS))
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",periodo);
		return extras(vistaPrecios(lineas(ID,"Detalle de Compras",true,"Fecha,Tipo,Número,Proveedor,Precio"+(idProducto>0 ? "" : ",Código")+","+(oficial ? "Producto" : "Descripción")
			+",Cantidad,Descuento,Total,Unid.,IdProducto,TipoProducto,tipoDoc,exento",filtroProducto(f,idCategoria,idSubCategoria,idProducto,texto),orden(orden,ORDEN_LINEA_COMPRA)),
			vista),"idProducto","tipoProducto");
	}

	public Informe purchaseOrderDetails(Usuario ID, int orden, int idProveedor, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String texto,
			int vista) throws CException {
		Informe inf=vistaPrecios(lineas(ID,"Detalle de Órdenes de Compra",true,COLS_COMPRA+",tipoVale,tipoDoc,exento",filtroProducto(tipo(801).y("d.Compra=1").id("d.IdProveedor",idProveedor)
			.periodo("d.Fecha",periodo),idCategoria,idSubCategoria,idProducto,texto),orden(orden,ORDEN_LINEA_PROV)),vista);
		aExtra(inf,"tipoVale","tipoDoc"); // PurchaseOrderDetailDialog abre la orden por el número de la columna 1 y este tipo
		return inf;
	}

	// Órdenes de despacho vigentes (Documento 1005 y OrdenDespacho) del usuario, cliente, período de emisión, tipo de despacho y estado
	// (null o -1: todos); el número en la columna 2.
	public Informe queryOrders(Usuario ID, int orden, String usuario, int idCliente, Periodo periodo, int tipo, int estado) throws CException {
		Informe inf=informe(ID,"Órdenes de Despacho","SELECT d.Fecha AS \"Emisión\", COALESCE(o.FechaTermino, 0) AS \"Término\", d.Numero AS \"N°\", e.Nombre AS \"Cliente\","
			+" o.TipoDespacho AS \"T\", o.DespacharA AS \"Despachar a\", o.Usuario AS \"Usuario\", o.Estado AS \"Estado\", o.Receptor AS \"Recibe\" FROM Documento d"
			+" JOIN OrdenDespacho o ON o.IdDocumento=d.Id LEFT JOIN Cliente e ON e.Id=d.IdCliente",tipo(1005).id("d.IdCliente",idCliente).periodo("d.Fecha",periodo)
			.si(usuario!=null,"o.Usuario=?",usuario).si(tipo>=0,"o.TipoDespacho=?",tipo).si(estado>=0,"o.Estado=?",estado),orden(orden,"d.Numero","o.Usuario, d.Numero",
			"e.Nombre, d.Numero"),new String[]{"Emisión","Término"});
		totales(inf,"Órdenes");
		return inf;
	}

	// Líneas de los vales de corrección de costo (1021).
	public Informe listCostCorrections(Usuario ID, int orden, Periodo periodo, int idCategoria, int idSubCategoria, int idProducto, String codigo) throws CException {
		// CostChangesReportDialog: una fila por corrección (CorreccionCosto, la que graba Corrección de Costos), su número en la columna 1 y en el extra numero
		Informe inf=informe(ID,"Correcciones de Costo","SELECT DISTINCT c.Fecha AS \"Fecha\", c.Numero AS \"Número\", c.NumeroOrden AS \"N° Orden\", c.Titulo AS \"Título\""
			+" FROM CorreccionCosto c LEFT JOIN CorreccionCostoDetalle dt ON dt.Numero=c.Numero LEFT JOIN Producto pr ON pr.Id=dt.IdProducto",new Filtro().y("c.Nula=0")
			.periodo("c.Fecha",periodo).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).id("pr.Id",idProducto).si(codigo!=null && codigo.length()>0,
			"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",codigo+"%","%"+(""+codigo).toUpperCase()+"%"),orden(orden,"2","1, 2","3"),new String[]{"Fecha"});
		inf.copiarAExtra(1,"numero");
		totales(inf,"Correcciones");
		return inf;
	}

	public Informe buildEmployeeReport(Usuario ID, int orden, int idSucursal, int idEmpleado, boolean conInactivos) throws CException {
		// EmployeeListDialog: el email en la columna 4 y el id en el extra idEmpleado (que lee con getExtraLong); idEmpleado trae el id del Cargo
		// elegido: quedan los empleados que lo tienen (sus EmployeeAssignment, DataAccess_.getEmployee).
		Informe inf=informe(ID,"Empleados","SELECT v.Rut AS \"RUT\", v.Nombre AS \"Nombre\", COALESCE(s.Nombre, '') AS \"Sucursal\", CASE WHEN v.Inactivo=1 THEN 'I' ELSE '' END AS \"I\","
			+" v.Email AS \"Email\", CAST(v.Id AS BIGINT) AS \"idEmpleado\" FROM Empleado v LEFT JOIN Sucursal s ON s.Id=v.IdSucursal",new Filtro().id("v.IdSucursal",idSucursal)
			.si(!conInactivos,"v.Inactivo=0"),orden(orden,"v.Nombre","v.Rut","s.Nombre, v.Nombre"),new String[0]);
		for(int i=inf.size()-1; idEmpleado>0 && i>=0; i--) if(DataAccess_.leerRangos(ID,"Empleado",inf.getInt(i,5)).stream()
				.noneMatch(a -> ((facturacion.ent.EmployeeAssignment)a).cargo!=null && ((facturacion.ent.EmployeeAssignment)a).cargo.id==idEmpleado)) inf.eliminarFila(i);
		aExtras(inf,"idEmpleado");
		inf.agregarTotal("Empleados",(long)inf.size());
		return inf;
	}

	// Productos con su costo promedio, el de su stock inicial (columna 4: el de su primer movimiento sin documento, setInitialStockCost), el de referencia
	// (columna 5; ProductCostDialog los lee ahí) y el precio de su última compra (en el período, si se da); pctDiferencia: sólo los que difieren más que eso.
	public Informe listProductsWithCosts(Usuario ID, int orden, Periodo conVenta, Periodo conCompra, int idClasificacion, int idCategoria, int idSubCategoria, String texto,
			BigDecimal pctDiferencia, boolean si, boolean no, boolean conInactivos) throws CException {
		String ultima=ultimoCosto();
		Filtro f=new Filtro().clasificacion(idClasificacion).id("pr.IdCategoria",idCategoria).id("pr.IdSubCategoria",idSubCategoria).si(!conInactivos,"pr.Inactivo=0")
			.si(si && !no,"pr.ControlStock=1").si(no && !si,"pr.ControlStock=0").si(texto!=null && texto.length()>0,"(pr.Codigo LIKE ? OR UPPER(pr.Descripcion) LIKE ?)",texto+"%","%"+(""+texto).toUpperCase()+"%")
			.si(pctDiferencia!=null && pctDiferencia.signum()>0,"ABS("+ultima+"-pr.CostoPromedio)*100>?*pr.CostoPromedio",pctDiferencia);
		if(conVenta!=null) f.y("EXISTS(SELECT 1 FROM DetalleDocumento x JOIN Documento d ON d.Id=x.IdDocumento WHERE x.IdProducto=pr.Id AND d.Compra=0 AND d.Nula=0 AND d.Tipo IN "+EN_VENTAS
			+" AND d.Fecha BETWEEN ? AND ?)",conVenta.fechaIni.toInt(),conVenta.fechaFin.toInt());
		if(conCompra!=null) f.y("EXISTS(SELECT 1 FROM DetalleDocumento x JOIN Documento d ON d.Id=x.IdDocumento WHERE x.IdProducto=pr.Id AND d.Compra=1 AND d.Nula=0 AND d.Tipo IN "+EN_FACTURAS_COMPRA
			+" AND d.Fecha BETWEEN ? AND ?)",conCompra.fechaIni.toInt(),conCompra.fechaFin.toInt());
		Informe inf=informe(ID,"Productos con Costos","SELECT pr.Codigo AS \"Código\", pr.Descripcion AS \"Producto\", "+SIN_CLASIFICAR+" AS \"Categoría\", pr.CostoPromedio AS \"Costo\","
			+" COALESCE((SELECT m.Costo FROM MovimientoStock m WHERE m.IdProducto=pr.Id AND m.IdDocumento=0 ORDER BY m.Id LIMIT 1), 0) AS \"C. Stock Inicial\","
			+" pr.CostoReferencia AS \"C. Referencia\", "+ultima+" AS \"Última Compra\", pr.Id AS \"id\""+DESDE_PROD,f,orden(orden,ORDEN_PROD_CAT[0],ORDEN_PROD_CAT[1],
			ORDEN_PROD_CAT[2],ORDEN_PROD_CAT[3],"pr.CostoReferencia, pr.Descripcion","pr.CostoPromedio, pr.Descripcion"),new String[0],
			"Costo","C. Stock Inicial","C. Referencia","Última Compra");
		aExtras(inf,"id"); // ProductCostDialog cambia los costos del producto por él
		inf.agregarTotal("Productos",(long)inf.size());
		return inf;
	}

	// Empleados de la sucursal de la bodega (Bodega.IdSucursal), con su email en la columna 5.
	public Informe listarBodegueros(Usuario ID, int orden, int idBodega) throws CException {
		// los bodegueros (Bodeguero, DataAccess_.insertStorekeeper): su código y su bodega
		Informe inf=informe(ID,"Bodegueros","SELECT v.Rut AS \"RUT\", bo.Codigo AS \"Código\", v.Nombre AS \"Nombre\", s.Nombre AS \"Sucursal\", b.Nombre AS \"Bodega\","
			+" v.Email AS \"Email\", v.Id AS \"idBodeguero\" FROM Bodeguero bo JOIN Empleado v ON v.Id=bo.IdEmpleado LEFT JOIN Bodega b ON b.Id=bo.IdBodega LEFT JOIN Sucursal s ON s.Id=v.IdSucursal",new Filtro().y("v.Inactivo=0")
			.id("b.Id",idBodega),orden(orden,"v.Nombre","v.Rut","bo.Codigo"),new String[0]);
		extras(inf,"idBodeguero"); // el empleado: ListadoBodegueros abre su ficha de bodeguero (getStorekeeper) por él
		inf.agregarTotal("Bodegueros",(long)inf.size());
		return inf;
	}

	// Cierres y reaperturas de días (DataAccess_.closeDay), de los días afectados y hechos en los períodos dados; en los totales, cuántos de cada uno.
	public Informe closingsAndReopenings(Usuario ID, int idSucursal, Periodo dias, Periodo hechos) throws CException {
		Informe inf=informe(ID,"Cierres y Reaperturas diarias","SELECT Dia AS \"Día\", CASE Cierre WHEN 1 THEN 'Cierre' ELSE 'Reapertura' END AS \"Acción\", "+
				"Usuario AS \"Usuario\", Fecha AS \"Fecha\", Hora AS \"Hora\" FROM CierreDiario",new Filtro().periodo("Dia",dias).periodo("Fecha",hechos),"ORDER BY Id DESC",
				new String[]{"Día","Fecha"});
		int cierres=0;
		for(int i=0; i<inf.size(); i++) if("Cierre".equals(inf.get(i,1))) cierres++;
		inf.agregarTotal("Cierres",(long)cierres);
		inf.agregarTotal("Reaperturas",(long)(inf.size()-cierres));
		return inf;
	}

	// Mensajes del período, del remitente y al destinatario dados (null: todos): fecha, hora, de, para y tema; su id en la columna extra id.
	public Informe listMessages(Usuario ID, int idSucursal, Periodo p, String remitente, String destinatario) throws CException {
		Informe inf=informe(ID,"Mensajes","SELECT Fecha AS \"Fecha\", Hora AS \"Hora\", Origen AS \"De\", Destino AS \"Para\", Tema AS \"Tema\", Id FROM Mensaje",
				new Filtro().periodo("Fecha",p).si(remitente!=null,"Origen=?",remitente).si(destinatario!=null,"Destino=?",destinatario),"ORDER BY Id",new String[]{"Fecha"});
		for(int i=0; i<inf.size(); i++) inf.set(i,1,""+new reutil.Hora(inf.getInt(i,1)));
		inf.pasarAExtra(5,"id");
		totales(inf,"Mensajes");
		return inf;
	}

	// Cartas de presentación del cliente, del período y del vendedor (0 o null: todos): fecha, número, cliente, estado y vendedor.
	public Informe listCoverLetters(Usuario ID, int orden, int idCliente, Periodo p, int idVendedor) throws CException {
		Informe inf=informe(ID,"Cartas de Presentación","SELECT c.Fecha AS \"Fecha\", c.Numero AS \"N°\", COALESCE(cl.Nombre, '') AS \"Cliente\", "+
				"CASE c.Nula WHEN 1 THEN 'NULA' ELSE '' END AS \"Estado\", COALESCE(e.Nombre, '') AS \"Vendedor\" FROM CartaPresentacion c "+
				"LEFT JOIN Cliente cl ON cl.Id=c.IdCliente LEFT JOIN Empleado e ON e.Id=c.IdVendedor",
				new Filtro().id("c.IdCliente",idCliente).periodo("c.Fecha",p).id("c.IdVendedor",idVendedor),"ORDER BY c.Numero",new String[]{"Fecha"});
		totales(inf,"Cartas");
		return inf;
	}
}

