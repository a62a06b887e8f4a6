package facturacion.servidor;

import java.util.Vector;

import reutil.CException;
import reutil.Informe;
import reutil.Periodo;
import reutil.Usuario;

/**
 * "ReportService" publicado por Servidor (Servicio: un Proxy de facturacion.app.ReportServiceI que llama aquí al método de igual
 * nombre y parámetros). Cada método verifica al usuario con Aut y usa SCon como Usuario_.
 * Los informes se calculan de las tablas Documento, DetalleDocumento, Pago, PagoDocumento y MovimientoStock (esquema.sql):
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
		Filtro periodo(String col, Periodo p) { return p==null ? this : y(col+" BETWEEN ? AND ?",p.fechaIni.toInt(),p.fechaFin.toInt()); }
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

	static void totales(Informe inf, String cuenta, String... cols) {
		inf.agregarTotal(cuenta,(long)inf.size());
		for(String c: cols) if(inf.getNCol(c)>=0) inf.agregarTotal(c,inf.getTotalColumna(c));
	}

	// ---- documentos: las columnas que piden los listados, por título

	static final String TIPO="CASE d.Tipo WHEN 30 THEN 'FAC' WHEN 33 THEN 'FE' WHEN 32 THEN 'FEX' WHEN 34 THEN 'FEXE' WHEN 35 THEN 'BOL'"
		+" WHEN 39 THEN 'BOLE' WHEN 60 THEN 'NC' WHEN 61 THEN 'NCE' WHEN 55 THEN 'ND' WHEN 56 THEN 'NDE' WHEN 45 THEN 'FC' WHEN 46 THEN 'FCE'"
		+" WHEN 50 THEN 'GD' WHEN 52 THEN 'GDE' ELSE CAST(d.Tipo AS VARCHAR) END";
	static final String[][] COLS_DOC={{"Tipo",TIPO},{"Número","d.Numero"},{"Fecha","d.Fecha"},{"Vence","d.FechaVencimiento"},
		{"Cliente","e.Nombre"},{"Proveedor","e.Nombre"},{"RUT","e.Rut"},{"Exento","d.Exento"},{"Neto","d.Neto"},{"IVA","d.IVA"},
		{"IVA(CD)","d.IVA-d.IVANoRecuperable"},{"IVA(SD)","d.IVANoRecuperable"},{"+ Imp","d.OtrosImp"},{"Total","d.Total"},
		{"Pagado","d.Total-d.Saldo"},{"Saldo","d.Saldo"},{"Vendedor","v.Nombre"},{"Sucursal","s.Nombre"},{"Cód. CC","cc.Codigo"},
		{"Centro de Costo","cc.Nombre"},{"Cond.Pago","cp.Descripcion"},{"Motivo","mc.Nombre"},{"Período","pc.Mes||'-'||pc.Anio"},
		{"Días","CASE WHEN d.Saldo>0 AND d.FechaVencimiento>0 THEN DATEDIFF('DAY',PARSEDATETIME(CAST(d.FechaVencimiento AS VARCHAR),'yyyyMMdd'),CURRENT_DATE) ELSE 0 END"}};
	static final String[] FECHAS_DOC={"Fecha","Vence"};
	static final String[] CIFRAS_DOC={"Exento","Neto","IVA","IVA(CD)","IVA(SD)","+ Imp","Total","Pagado","Saldo"};
	static final String[] ORDEN_DOC={"d.Tipo, d.Numero","e.Nombre, d.Tipo, d.Numero","d.Total","d.FechaVencimiento, d.Tipo, d.Numero","d.Fecha, d.Numero"};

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

	static Filtro tipos(int... tipos) {
		Vector<Integer> v=new Vector<Integer>();
		for(int t: tipos) v.add(t);
		return new Filtro().y("d.Nula=0").en("d.Tipo",v);
	}

	static final int[] FACTURAS={30,32,33,34}, NOTAS_CREDITO={60,61}, NOTAS_DEBITO={55,56}, FACTURAS_COMPRA={30,32,33,34,45,46};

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
	public Informe getPurchaseInvoices(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,30,idPeriodo,delMes,true); }
	public Informe getElectronicPurchaseInvoices(Usuario ID, int idPeriodo, boolean delMes) throws CException { return libro(ID,33,idPeriodo,delMes,true); }

	// ---- listados de documentos de venta

	public Informe listInvoices(Usuario ID, int orden, int idCliente, Periodo emision, int idVendedor, int idSucursal) throws CException {
		return documentos(ID,"Listado de Facturas",false,"Tipo,Número,Fecha,Cliente,RUT,Vence,Exento,Neto,IVA,Total,Vendedor,Saldo",
			tipos(FACTURAS).id("d.IdCliente",idCliente).periodo("d.Fecha",emision).id("d.IdVendedor",idVendedor).id("d.IdSucursal",idSucursal),orden(orden,ORDEN_DOC));
	}

	public Informe listInvoices(Usuario ID, int orden, int idCliente, Periodo emision, int idVendedor, int idSucursal, int idCentroCosto, int idTipoCliente,
			int idSector, int idRuta, boolean conCentroCosto) throws CException {
		return documentos(ID,"Listado de Facturas",false,"Tipo,Número,Fecha,Cliente,RUT,Exento,Neto,IVA,Total,Saldo"+(conCentroCosto ? ",Cód. CC,Centro de Costo" : ""),
			tipos(FACTURAS).id("d.IdCliente",idCliente).periodo("d.Fecha",emision).id("d.IdVendedor",idVendedor).id("d.IdSucursal",idSucursal)
			.id("d.IdCentroCosto",idCentroCosto).id("e.IdTipoCliente",idTipoCliente).id("e.IdSector",idSector).id("e.IdRutaDespacho",idRuta),orden(orden,ORDEN_DOC));
	}

	// Facturas recibidas de proveedores.
	public Informe listInvoices(Usuario ID, int orden, int idProveedor, Periodo emision, int idPeriodoContable, int idSucursal, int idCentroCosto,
			boolean conCentroCosto, int idMotivoCompra, Vector tipos, int idCuentaContable) throws CException {
		Filtro f=tipos(FACTURAS_COMPRA);
		if(tipos!=null) f=new Filtro().y("d.Nula=0").en("d.Tipo",tipos);
		return documentos(ID,"Listado de Facturas de Compra",true,"Tipo,Número,Fecha,Proveedor,RUT,Exento,Neto,IVA,+ Imp,Total,Motivo"+(conCentroCosto ? ",Cód. CC,Centro de Costo" : ""),
			f.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdPeriodoContable",idPeriodoContable).id("d.IdSucursal",idSucursal)
			.id("d.IdCentroCosto",idCentroCosto).id("d.IdMotivoCompra",idMotivoCompra).id("d.IdCuentaContable",idCuentaContable),orden(orden,ORDEN_DOC));
	}

	// Con pago en el período: tiene un cobro de esas fechas; cheque pendiente: cobrada con un cheque de fecha futura.
	public Informe listInvoices(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, int idVendedor, Periodo pago, int idSucursal,
			boolean soloDeuda, boolean vencidas, boolean chequePendiente, boolean conFactorizadas, boolean formatoLargo) throws CException {
		Filtro f=tipos(FACTURAS).id("d.IdCliente",idCliente).periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento).id("d.IdVendedor",idVendedor)
			.id("d.IdSucursal",idSucursal).si(soloDeuda,"d.Saldo>0").si(vencidas,"d.Saldo>0 AND d.FechaVencimiento<?",new reutil.Fecha().toInt())
			.si(chequePendiente,"EXISTS(SELECT 1 FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago WHERE pd.IdDocumento=d.Id AND p.Nulo=0 AND p.MedioPago='CHEQUE' AND p.Fecha>?)",new reutil.Fecha().toInt())
			.si(!conFactorizadas,"d.Factorizada=0");
		if(pago!=null) f.y("EXISTS(SELECT 1 FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago WHERE pd.IdDocumento=d.Id AND p.Nulo=0 AND p.Fecha BETWEEN ? AND ?)",
			pago.fechaIni.toInt(),pago.fechaFin.toInt());
		return documentos(ID,"Listado de Facturas",false,formatoLargo ? "Tipo,Número,Fecha,Vence,Cliente,RUT,Exento,Neto,IVA,+ Imp,Total,Pagado,Saldo,Días,Cond.Pago,Vendedor"
			: "Tipo,Número,Fecha,Vence,Cliente,Total,Saldo,Vendedor",f,orden(orden,ORDEN_DOC));
	}

	public Informe listCreditNotes(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, int idSucursal, int idVendedor, int modalidad) throws CException {
		return documentos(ID,"Listado de Notas de Crédito",false,"Tipo,Número,Fecha,Cliente,RUT,Exento,Neto,IVA,Total,Saldo",tipos(NOTAS_CREDITO).id("d.IdCliente",idCliente)
			.periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento).id("d.IdSucursal",idSucursal).id("d.IdVendedor",idVendedor).id("d.Modalidad",modalidad),orden(orden,ORDEN_DOC));
	}

	public Informe listDebitNotes(Usuario ID, int orden, int idCliente, Periodo emision, Periodo vencimiento, int idSucursal, int idVendedor, int modalidad) throws CException {
		return documentos(ID,"Listado de Notas de Débito",false,"Tipo,Número,Fecha,Cliente,RUT,Exento,Neto,IVA,Total,Saldo",tipos(NOTAS_DEBITO).id("d.IdCliente",idCliente)
			.periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento).id("d.IdSucursal",idSucursal).id("d.IdVendedor",idVendedor).id("d.Modalidad",modalidad),orden(orden,ORDEN_DOC));
	}

	// ---- listados de documentos de compra

	public Informe listCreditNotes(Usuario ID, int orden, int idProveedor, Periodo emision, Object p4, int idSucursal, int modalidad) throws CException {
		return documentos(ID,"Listado de Notas de Crédito de Proveedores",true,"Tipo,Número,Fecha,Proveedor,RUT,Exento,Neto,IVA,Total,Saldo",tipos(NOTAS_CREDITO)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdSucursal",idSucursal).id("d.Modalidad",modalidad),orden(orden,ORDEN_DOC));
	}

	// Sin aplicar: con saldo por imputar.
	public Informe listCreditNotes(Usuario ID, int orden, int idProveedor, Periodo emision, boolean sinAplicar) throws CException {
		return documentos(ID,"Listado de Notas de Crédito de Proveedores",true,"Tipo,Número,Fecha,Proveedor,RUT,Neto,IVA,Total,Saldo",tipos(NOTAS_CREDITO)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).si(sinAplicar,"d.Saldo>0"),orden(orden,ORDEN_DOC));
	}

	public Informe listDebitNotes(Usuario ID, int orden, int idProveedor, Periodo emision, Object p4, int idSucursal, int modalidad) throws CException {
		return documentos(ID,"Listado de Notas de Débito de Proveedores",true,"Tipo,Número,Fecha,Proveedor,RUT,Exento,Neto,IVA,Total,Saldo",tipos(NOTAS_DEBITO)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdSucursal",idSucursal).id("d.Modalidad",modalidad),orden(orden,ORDEN_DOC));
	}

	public Informe listPurchaseInvoices(Usuario ID, int orden, int idProveedor, Periodo emision, int idPeriodoContable, int idSucursal) throws CException {
		return documentos(ID,"Listado de Facturas de Compra",true,"Tipo,Número,Fecha,Proveedor,RUT,Exento,Neto,IVA,+ Imp,Total,Período",tipos(FACTURAS_COMPRA)
			.id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).id("d.IdPeriodoContable",idPeriodoContable).id("d.IdSucursal",idSucursal),orden(orden,ORDEN_DOC));
	}

	public Informe listPurchaseInvoices(Usuario ID, int orden, int idProveedor, Periodo emision, Periodo vencimiento, boolean soloDeuda, boolean vencidas,
			boolean retenidas, boolean formatoLargo) throws CException {
		Filtro f=tipos(FACTURAS_COMPRA).id("d.IdProveedor",idProveedor).periodo("d.Fecha",emision).periodo("d.FechaVencimiento",vencimiento)
			.si(soloDeuda,"d.Saldo>0").si(vencidas,"d.Saldo>0 AND d.FechaVencimiento<?",new reutil.Fecha().toInt()).si(retenidas,"d.IVANoRecuperable>0");
		return documentos(ID,"Listado de Facturas de Compra",true,formatoLargo ? "Tipo,Número,Fecha,Vence,RUT,Proveedor,Exento,Neto,IVA,+ Imp,Total,Pagado,Saldo,Días,Cond.Pago,Sucursal,Período"
			: "Tipo,Número,Fecha,Vence,RUT,Proveedor,Total,Saldo,Cond.Pago",f,orden(orden,ORDEN_DOC));
	}
}
