package facturacion.servidor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import facturacion.ent.AccountingPeriod;
import facturacion.ent.Area;
import facturacion.ent.Balance;
import facturacion.ent.Bank;
import facturacion.ent.BankDeposit;
import facturacion.ent.BankAccount;
import facturacion.ent.Boleta;
import facturacion.ent.BoletaSummary;
import facturacion.ent.Brand;
import facturacion.ent.Cargo;
import facturacion.ent.CartaPresentacion;
import facturacion.ent.CentroCosto;
import facturacion.ent.ChargeType;
import facturacion.ent.Category;
import facturacion.ent.CategoryInfo;
import facturacion.ent.Classification;
import facturacion.ent.Client;
import facturacion.ent.Contact;
import facturacion.ent.ContactItem;
import facturacion.ent.Contact2;
import facturacion.ent.CoverLetterPrintConfig;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.CustomerType;
import facturacion.ent.Cylinder;
import facturacion.ent.Department;
import facturacion.ent.Deposit;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DispatchSector;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Storekeeper;
import facturacion.ent.EmployeePhoto;
import facturacion.ent.Equipment2;
import facturacion.ent.FolioRange;
import facturacion.ent.FolioRange2;
import facturacion.ent.FormulaRangos;
import facturacion.ent.Gerencia;
import facturacion.ent.GoalEntry;
import facturacion.ent.Holiday;
import facturacion.ent.Invoice;
import facturacion.ent.Libro;
import facturacion.ent.LocalItem;
import facturacion.ent.Model;
import facturacion.ent.MovementInfo;
import facturacion.ent.NotaVenta;
import facturacion.ent.Observation;
import facturacion.ent.ObservationType;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Price;
import facturacion.ent.PrintRequest;
import facturacion.ent.PurchaseOrderConfig;
import facturacion.ent.Product2;
import facturacion.ent.PriceList;
import facturacion.ent.PriceListResult;
import facturacion.ent.PriceSettings;
import facturacion.ent.Quote;
import facturacion.ent.SaveResult;
import facturacion.ent.SupplierContact;
import facturacion.ent.Warehouse;
import reutil.Alias;
import reutil.Archivo;
import reutil.Cacheado;
import reutil.Ciudad;
import reutil.Aut;
import reutil.CException;
import reutil.Comuna;
import reutil.ConfigImpCB;
import reutil.CosasNuevasCache;
import reutil.Fecha;
import reutil.Impresora;
import reutil.CuentaEmail;
import reutil.Informe;
import reutil.IntString;
import reutil.Mensaje;
import reutil.Periodo;
import reutil.Region;
import reutil.SCon;
import reutil.Sucursal;
import reutil.TransferArchivoGrande;
import reutil.Usuario;
import reutil.Valores;
import reutil.ZIP;

/**
 * "DataAccess" publicado por Servidor (Servicio: un Proxy de facturacion.app.DataAccessI que llama aquí al método
 * de igual nombre y parámetros). Cada método verifica al usuario con Aut y usa SCon como Usuario_.
 */
public class DataAccess_ {

	// ---- inicio del cliente

	// Lo que cambió en las tablas cacheadas (reutil.Cacheado) desde la actualización nAct de la corrida nCorrida; todo si no coincide.
	public CosasNuevasCache getCosasNuevasCache(Usuario ID, int nCorrida, long nAct) throws CException {
		Usuario_.verificar(ID,0);
		return SCon.getCache(ID).getCosasNuevasCache(nCorrida,nAct);
	}

	// Solicitudes de venta (precios bajos, venta sin crédito) que esperan respuesta.
	public int countSaleRequests(Usuario ID) throws CException {
		return Usuario_.leer(ID,0,"SELECT COUNT(*) FROM SolicitudVenta WHERE Estado=?",facturacion.ent.AuthorizationRequest.NO_RESPONSE).getInt(0,0);
	}

	// Las que esperan respuesta, más nuevas primero: las de precio bajo (Tipo 0) si a, las de venta sin crédito (Tipo 1) si b.
	public Informe getLowPriceRequests(Usuario ID, boolean a, boolean b) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CASEWHEN(s.Tipo=0, 'Precio bajo', 'Sin crédito'), s.Numero, FORMATDATETIME(s.Fecha, 'dd/MM/yyyy'), FORMATDATETIME(s.Fecha, 'HH:mm'),"
				+" s.Monto, s.Solicitante, s.Observacion, COALESCE(o.Nombre, '') FROM SolicitudVenta s LEFT JOIN Sucursal o ON o.Id=s.IdSucursal"
				+" WHERE s.Estado=? AND ((s.Tipo=0 AND ?) OR (s.Tipo<>0 AND ?)) ORDER BY s.Fecha DESC",facturacion.ent.AuthorizationRequest.NO_RESPONSE,a,b);
		inf.setTitulosColumnas(new String[]{"Tipo Sol","Número","Fecha","Hora","Monto","Solicitante","Observación","Sucursal"});
		return inf;
	}

	// Responde (AuthorizationRequest: autoriza, rechaza o deja sin respuesta) la solicitud de la nota de venta del local; la registra si no estaba.
	public void respondNotaVenta(Usuario ID, long numero, String idLocal, int respuesta, String mensaje) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE SolicitudVenta SET Estado=?, Mensaje=?, Usuario=? WHERE Numero=? AND IdLocal=?",respuesta,mensaje,ID.nick,numero,idLocal)==0)
				Usuario_.ejecutar(ID,"INSERT INTO SolicitudVenta(Id, Estado, Mensaje, Usuario, Numero, IdLocal) VALUES(?, ?, ?, ?, ?, ?)",SCon.getId(ID,"SolicitudVenta"),
						respuesta,mensaje,ID.nick,numero,idLocal);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Responde la solicitud de venta de id dado (AuthorizationRequest: 1 autoriza, 3 rechaza, 2 la deja sin respuesta), con el monto autorizado.
	static void responderSolicitud(Usuario ID, int id, int respuesta, String mensaje, long monto) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE SolicitudVenta SET Estado=?, Mensaje=?, Usuario=?, MontoAutorizado=? WHERE Id=?",respuesta,mensaje,ID.nick,monto,id)==0)
				throw new CException("No existe la solicitud de venta.");
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Parte i de un respaldo grande (Usuario_.getRespaldoDatos2 entrega la parte 0 y el id).
	public byte[] getBackupPart(Usuario ID, long idArchivoGrande, int i) throws CException {
		Usuario_.verificar(ID,Usuario_.PERMISO_ADMIN);
		try { return TransferArchivoGrande.getParteTransf(idArchivoGrande,i); } catch(Exception e) { throw CException.get(e); }
	}

	// Un zip (nombre_RUT_desde_hasta.zip) con los archivos que contenido escribe en una carpeta nueva.
	interface Contenido { void escribirEn(File dir) throws Exception; }

	static Archivo zip(Usuario ID, String nombre, Periodo periodo, Contenido contenido) throws CException {
		File dir=new File(Servidor.carpetaDatos,"respaldos"+File.separator+nombre+"_"+System.currentTimeMillis());
		try {
			dir.mkdirs();
			contenido.escribirEn(dir);
			File zip=new File(dir.getPath()+".zip");
			ZIP.zipearDir(dir.getPath(),zip.getPath());
			for(File f: dir.listFiles()) f.delete();
			dir.delete();
			Archivo resp=new Archivo(zip,Archivo.TIPO_BINARIO);
			resp.nombre=nombre+"_"+ID.idEmpresa+"_"+periodo.fechaIni.toInt()+"_"+periodo.fechaFin.toInt()+".zip";
			zip.delete();
			return resp;
		} catch(Exception e) { throw CException.get(e); }
	}

	// Las transacciones de un período: los log SQL de la empresa (LogSQL, respaldos/emp_RUT) escritos en él.
	public Archivo fetchBackup(Usuario ID, Periodo periodo) throws CException {
		Usuario_.verificar(ID,Usuario_.PERMISO_ADMIN);
		SCon.actLogs();
		File[] logs=new File("respaldos"+File.separator+"emp_"+ID.idEmpresa).listFiles();
		return zip(ID,"transacciones",periodo,dir -> {
			if(logs!=null) for(File f: logs) {
				int fecha=new Fecha(f.lastModified()).toInt();
				if(fecha>=periodo.fechaIni.toInt() && fecha<=periodo.fechaFin.toInt())
					java.nio.file.Files.copy(f.toPath(),new File(dir,f.getName()).toPath());
			}
		});
	}

	// Los documentos de un período: Documento.csv y DetalleDocumento.csv (columnas separadas por tabulador).
	public Archivo fetchBackupAlt(Usuario ID, Periodo periodo) throws CException {
		Informe docs=Usuario_.leer(ID,Usuario_.PERMISO_ADMIN,"SELECT * FROM Documento WHERE Fecha BETWEEN ? AND ? ORDER BY Id",periodo.fechaIni.toInt(),periodo.fechaFin.toInt());
		Informe dets=Usuario_.leer(ID,Usuario_.PERMISO_ADMIN,"SELECT l.* FROM DetalleDocumento l, Documento d WHERE l.IdDocumento=d.Id AND d.Fecha BETWEEN ? AND ? ORDER BY l.IdDocumento, l.Linea",
				periodo.fechaIni.toInt(),periodo.fechaFin.toInt());
		return zip(ID,"documentos",periodo,dir -> {
			docs.guardarComoCSV(new File(dir,"Documento.csv"));
			dets.guardarComoCSV(new File(dir,"DetalleDocumento.csv"));
		});
	}

	// ---- nombres de las tablas de catálogo ("" si no existe)

	private static String getCampo(Usuario ID, String tabla, String campo, String campoId, Object id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT "+campo+" FROM "+tabla+" WHERE "+campoId+"=?",id);
		return inf.size()==0 || inf.get(0,0)==null ? "" : ""+inf.get(0,0);
	}

	public String getBankName(Usuario ID, int id) throws CException { return getCampo(ID,"Banco","Nombre","Id",id); }
	public String getBankName(Usuario ID, String codigo) throws CException { return getCampo(ID,"Banco","Nombre","Codigo",codigo); }
	public String getBancoNombre(Usuario ID, int id) throws CException { return getBankName(ID,id); }
	public String getCommuneName(Usuario ID, int id) throws CException { return getCampo(ID,"Comuna","Nombre","Id",id); }
	public String obtenerNombreComuna(Usuario ID, int id) throws CException { return getCommuneName(ID,id); }
	public String obtenerNombreComuna(Usuario ID, String id) throws CException { return getCampo(ID,"Comuna","Nombre","Id",id); }
	public String getClientName(Usuario ID, int id) throws CException { return getCampo(ID,"Cliente","Nombre","Id",id); }
	public String getClientName(Usuario ID, String id) throws CException { return getCampo(ID,"Cliente","Nombre","Id",id); }
	public String getCostCenterName(Usuario ID, int id) throws CException { return getCampo(ID,"CentroCosto","Nombre","Id",id); }
	public String getCostCenterCode(Usuario ID, int id) throws CException { return getCampo(ID,"CentroCosto","Codigo","Id",id); }
	public String getWarehouseName(Usuario ID, int id) throws CException { return getCampo(ID,"Bodega","Nombre","Id",id); }
	public String getWarehouseName(Usuario ID, String codigo) throws CException { return getCampo(ID,"Bodega","Nombre","Codigo",codigo); }
	public String getEmployeeName(Usuario ID, int id) throws CException { return getCampo(ID,"Empleado","Nombre","Id",id); }
	public String getSellerName(Usuario ID, int id) throws CException { return getEmployeeName(ID,id); }
	public String getLiquidatorName(Usuario ID, int id) throws CException { return getEmployeeName(ID,id); }
	public String getAccountName(Usuario ID, int id) throws CException { return getCampo(ID,"CuentaContable","Nombre","Id",id); }
	public String getAccountName(Usuario ID, String codigo) throws CException { return getCampo(ID,"CuentaContable","Nombre","Codigo",codigo); }
	public String getRegionName(Usuario ID, Object id) throws CException { return getCampo(ID,"Region","Nombre","Id",id); }
	public String getCityName(Usuario ID, int id) throws CException { return getCampo(ID,"Ciudad","Nombre","Id",id); }
	public String getModelName(Usuario ID, int id) throws CException { return getCampo(ID,"Modelo","Nombre","Id",id); }
	public String getBrandName(Usuario ID, int id) throws CException { return getCampo(ID,"Marca","Nombre","Id",id); }
	public String getConceptName(Usuario ID, int id) throws CException { return getCampo(ID,"ConceptoContable","Nombre","Id",id); }
	public String getContactName(Usuario ID, int id) throws CException { return getCampo(ID,"ContactoCliente","Nombre","Id",id); }
	public String getPriceListName(Usuario ID, int id) throws CException { return getCampo(ID,"ListaPrecios","Nombre","Id",id); }
	public String nombreEstado(Usuario ID, int id) throws CException { return getCampo(ID,"EstadoEquipo","Nombre","Id",id); }
	public String nombreMarca(Usuario ID, int id) throws CException { return getBrandName(ID,id); }
	public String nombreTecnico(Usuario ID, int id) throws CException { return getEmployeeName(ID,id); }
	public String getClientRut(Usuario ID, int id) throws CException { return getCampo(ID,"Cliente","Rut","Id",id); }
	public String getOfficeName(Usuario ID, int id) throws CException { return getCampo(ID,"Sucursal","Nombre","Id",id); }
	public String getLocationName(Usuario ID, int id) throws CException { return getCommuneName(ID,id); }
	public String getCostCenterDescription(Usuario ID, int id) throws CException { return getCostCenterName(ID,id); }
	public String getCarrierName(Usuario ID, int id) throws CException { return getCampo(ID,"VehiculoDespacho","Patente","Id",id); }
	public String findDriverName(Usuario ID, int id) throws CException { return getEmployeeName(ID,id); }
	public String findLiquidator(Usuario ID, int id) throws CException { return getEmployeeName(ID,id); }
	public String getSellerCode(Usuario ID, int id) throws CException { return getCampo(ID,"Vendedor","Codigo","IdEmpleado",id); }

	// ---- fecha del servidor

	public Fecha getCurrentDate(Usuario ID) throws CException {
		Usuario_.verificar(ID,0);
		return new Fecha();
	}

	public Fecha getToday(Usuario ID) throws CException { return getCurrentDate(ID); }
	public Fecha getServerDate(Usuario ID) throws CException { return getCurrentDate(ID); }
	public Fecha obtenerFechaServidor(Usuario ID) throws CException { return getCurrentDate(ID); }

	// ---- documentos de venta y compra (Documento, DetalleDocumento, MovimientoStock)

	static final BigDecimal IVA=new BigDecimal("0.19");

	// Total de cada línea (cantidad x precio unitario - descuento, en pesos), neto o exento según el tipo, IVA y total.
	static void calcularTotales(Invoice doc) {
		BigDecimal suma=BigDecimal.ZERO;
		for(Object o: doc.lines) {
			DocumentLine l=(DocumentLine)o;
			l.total=l.quantity.multiply(l.unitPrice).subtract(l.discount).setScale(0,RoundingMode.HALF_UP);
			suma=suma.add(l.total);
		}
		boolean exento=DocumentTypes.isExempt(doc.documentType);
		doc.totals.net=exento ? BigDecimal.ZERO : suma;
		doc.totals.exempt=exento ? suma : BigDecimal.ZERO;
		doc.totals.vat=doc.totals.net.multiply(IVA).setScale(0,RoundingMode.HALF_UP);
		doc.totals.total=doc.totals.net.add(doc.totals.exempt).add(doc.totals.vat);
	}

	// Signo del stock que mueve un documento: las compras y las notas de crédito entran, las guías y ventas salen; las
	// cotizaciones, notas de venta, solicitudes y órdenes de compra no lo mueven.
	static int signoStock(Invoice doc) {
		int t=doc.documentType;
		if(t==DocumentTypes.QUOTATION || t==DocumentTypes.SALES_NOTE || t==DocumentTypes.REQUEST || t==DocumentTypes.PURCHASE_ORDER) return 0;
		if(doc.supplierId!=0 || t==DocumentTypes.CREDIT_NOTE || t==DocumentTypes.ELECTRONIC_CREDIT_NOTE) return 1;
		return -1;
	}

	// Inserta una fila y devuelve el Id que le dio la base de datos.
	static int insertar(Usuario ID, String sql, Object... params) throws SQLException {
		PreparedStatement stm=SCon.getCon(ID).prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
		try {
			for(int i=0; i<params.length; i++) stm.setObject(i+1,params[i]);
			stm.executeUpdate();
			ResultSet rs=stm.getGeneratedKeys();
			rs.next();
			return rs.getInt(1);
		} finally { stm.close(); }
	}

	static int getIdDocumento(Usuario ID, long numero, int tipo, int idProveedor) throws SQLException {
		Informe inf=Usuario_.get(ID,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=?",numero,tipo,idProveedor);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	// Guarda el documento: sin número toma el siguiente de su tipo; si ya existe (y no está anulado) reemplaza sus líneas y su stock.
	static SaveResult guardar(Usuario ID, Invoice doc) throws CException {
		SaveResult r=new SaveResult();
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			calcularTotales(doc);
			if(doc.number==0) doc.number=(int)siguienteNumero(ID,doc.documentType);
			if(doc.date==null) doc.date=new Fecha();
			if(diaCerrado(ID,doc.date.toInt())) throw new CException("El día "+doc.date+" está cerrado: no recibe documentos.");
			int id=getIdDocumento(ID,doc.number,doc.documentType,doc.supplierId);
			if(id!=0) {
				if(Usuario_.get(ID,"SELECT Nula FROM Documento WHERE Id=?",id).getInt(0,0)==1) throw new CException("El documento N° "+doc.number+" está anulado.");
				Usuario_.ejecutar(ID,"DELETE FROM DetalleDocumento WHERE IdDocumento=?",id);
				Usuario_.ejecutar(ID,"DELETE FROM MovimientoStock WHERE IdDocumento=?",id);
				// lo pagado (Total-Saldo) se conserva
				Usuario_.ejecutar(ID,"UPDATE Documento SET Fecha=?, IdCliente=?, IdSucursal=?, IdVendedor=?, IdBodega=?, Neto=?, Exento=?, IVA=?, Saldo=?-(Total-Saldo), Total=?, Glosa=? WHERE Id=?",
						doc.date.toInt(),doc.clientId,doc.branchId,doc.sellerId,doc.warehouseId,doc.totals.net,doc.totals.exempt,doc.totals.vat,doc.totals.total,doc.totals.total,doc.comments,id);
			} else {
				id=insertar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, IdProveedor, Fecha, IdCliente, IdSucursal, IdVendedor, IdBodega, Neto, Exento, IVA, Total, Saldo, Glosa) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						doc.supplierId!=0 ? 1 : 0,doc.number,doc.documentType,doc.supplierId,doc.date.toInt(),doc.clientId,doc.branchId,doc.sellerId,doc.warehouseId,
						doc.totals.net,doc.totals.exempt,doc.totals.vat,doc.totals.total,doc.totals.total,doc.comments);
			}
			doc.id=id;
			for(int i=0; i<doc.lines.size(); i++) {
				DocumentLine l=(DocumentLine)doc.lines.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Descuento, Total) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
						id,i+1,l.productId,l.code,l.description,l.quantity,l.unitPrice,l.discount,l.total);
				if(l.productId!=0 && signoStock(doc)!=0) Usuario_.ejecutar(ID,"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdProducto, IdBodega, Cantidad) VALUES(?, ?, ?, ?, ?)",
						id,doc.date.toInt(),l.productId,doc.warehouseId,l.quantity.multiply(BigDecimal.valueOf(signoStock(doc))));
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		r.id=doc.id;
		r.number=doc.number;
		r.folio=doc.number;
		r.saveDate=doc.date;
		return r;
	}

	static final java.util.Map<Integer,String> INICIO_FOLIO=java.util.Map.of(DocumentTypes.WORK_ORDER,"inicioFolioOT",DocumentTypes.PURCHASE_ORDER,"inicioFolioOC",
			DocumentTypes.QUOTATION,"nroInicialCot");

	// El siguiente al mayor número usado del tipo; si el tipo tiene rangos de folios autorizados, el primero libre dentro de ellos.
	static long siguienteNumero(Usuario ID, int tipo) throws SQLException, CException {
		// las órdenes de compra y solicitudes de cotización las numera la empresa, sea cual sea su proveedor
		long n=Usuario_.get(ID,"SELECT COALESCE(MAX(Numero), 0)+1 FROM Documento WHERE Tipo=? AND (IdProveedor=0 OR ? IN (?, ?))",tipo,tipo,
				DocumentTypes.PURCHASE_ORDER,DocumentTypes.QUOTE_REQUEST).getLong(0,0);
		// las órdenes de trabajo, órdenes de compra y cotizaciones parten del número de sus opciones
		if(INICIO_FOLIO.containsKey(tipo)) n=Math.max(n,Usuario_.get(ID,"SELECT COALESCE(MAX(Valor), 0) FROM Opcion WHERE Nombre=?",INICIO_FOLIO.get(tipo)).getLong(0,0));
		Informe rangos=Usuario_.get(ID,"SELECT Desde, Hasta FROM RangoFolios WHERE Tipo=? AND Hasta>=? ORDER BY Desde",tipo,n);
		if(rangos.size()==0 && Usuario_.get(ID,"SELECT Desde FROM RangoFolios WHERE Tipo=?",tipo).size()>0)
			throw new CException("No quedan folios autorizados para "+DocumentTypes.nameOf(tipo)+".");
		return rangos.size()==0 ? n : Math.max(n,rangos.getLong(0,0));
	}

	// El documento con sus líneas, o null si no existe.
	static Invoice buscar(Usuario ID, long numero, int tipo, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Numero, Tipo, IdProveedor, Fecha, IdCliente, IdSucursal, IdVendedor, IdBodega, Neto, Exento, IVA, Total, Total-Saldo, Nula, Glosa "+
				"FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=?",numero,tipo,idProveedor);
		if(inf.size()==0) return null;
		Invoice doc=new Invoice();
		doc.id=inf.getInt(0,0);
		doc.number=inf.getInt(0,1);
		doc.documentType=doc.docType=doc.type=inf.getInt(0,2);
		doc.supplierId=inf.getInt(0,3);
		doc.date=new Fecha(inf.getInt(0,4));
		doc.clientId=inf.getInt(0,5);
		doc.branchId=inf.getInt(0,6);
		doc.sellerId=inf.getInt(0,7);
		doc.warehouseId=inf.getInt(0,8);
		doc.totals.net=BigDecimal.valueOf(inf.getLong(0,9));
		doc.totals.exempt=BigDecimal.valueOf(inf.getLong(0,10));
		doc.totals.vat=BigDecimal.valueOf(inf.getLong(0,11));
		doc.totals.total=BigDecimal.valueOf(inf.getLong(0,12));
		doc.paidAmount=BigDecimal.valueOf(inf.getLong(0,13));
		doc.status=inf.getInt(0,14);
		doc.comments=""+inf.get(0,15);
		inf=Usuario_.leer(ID,0,"SELECT IdProducto, Codigo, Descripcion, Cantidad, Precio, Descuento, Total FROM DetalleDocumento WHERE IdDocumento=? ORDER BY Linea",doc.id);
		for(int i=0; i<inf.size(); i++) {
			DocumentLine l=new DocumentLine();
			l.productId=inf.getInt(i,0);
			l.code=""+inf.get(i,1);
			l.description=""+inf.get(i,2);
			l.quantity=(BigDecimal)inf.get(i,3);
			l.unitPrice=(BigDecimal)inf.get(i,4);
			l.discount=BigDecimal.valueOf(inf.getLong(i,5));
			l.total=BigDecimal.valueOf(inf.getLong(i,6));
			doc.lines.add(l);
		}
		// su movimiento de stock (las filas de MovimientoStock del documento) se nombra por el id del documento
		if(Usuario_.leer(ID,0,"SELECT Id FROM MovimientoStock WHERE IdDocumento=? LIMIT 1",doc.id).size()>0) doc.idMovimientoStock=doc.id;
		return doc;
	}

	public void saveDocument(Usuario ID, Invoice doc) throws CException { guardar(ID,doc); }
	public SaveResult saveDocument(Usuario ID, Invoice doc, Vector stockLines) throws CException { return guardar(ID,doc); }
	public SaveResult saveInvoice(Usuario ID, Invoice doc) throws CException { return guardar(ID,doc); }
	public void saveInvoice(Usuario ID, Invoice doc, Vector v, Vector v2, Vector errores) throws CException { guardar(ID,doc); }
	public void saveInvoice(Usuario ID, Invoice doc, Vector v, Vector v2, boolean b, boolean b2) throws CException { guardar(ID,doc); }
	public void savePurchaseInvoice(Usuario ID, Invoice doc, Vector v, Vector movimientos) throws CException { guardar(ID,doc); }
	public void savePurchaseInvoice(Usuario ID, Invoice doc, Vector v, Vector stock, Vector ordenes) throws CException { guardar(ID,doc); }
	public void savePurchaseInvoice(Usuario ID, Invoice doc, Vector v, Vector entradas, long numeroOC, int proveedorOC) throws CException { guardar(ID,doc); }

	public Invoice findDocument(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }
	public Invoice findInvoice(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }
	public Invoice findInvoice(Usuario ID, long numero, int tipo, int idProveedor) throws CException { return buscar(ID,numero,tipo,idProveedor); }
	public Invoice getInvoice(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }
	public Invoice getInvoice(Usuario ID, long numero, int tipo, int idProveedor) throws CException { return buscar(ID,numero,tipo,idProveedor); }
	public Invoice loadInvoice(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }
	public Invoice loadInvoice(Usuario ID, long numero, int tipo, int idProveedor) throws CException { return buscar(ID,numero,tipo,idProveedor); }
	public Invoice getCreditNote(Usuario ID, int numero, int tipo, int idProveedor) throws CException { return buscar(ID,numero,tipo,idProveedor); }

	// Los otros documentos del cliente (cotización, nota de venta, guía, boleta) se guardan y leen como Invoice: los campos de igual nombre y tipo.
	static <T> T copiar(Object a, T b) throws CException {
		try {
			for(Field f: a.getClass().getFields()) {
				if(Modifier.isStatic(f.getModifiers())) continue;
				try {
					Field g=b.getClass().getField(f.getName());
					if(g.getType()==f.getType() && !Modifier.isStatic(g.getModifiers()) && f.get(a)!=null) g.set(b,f.get(a));
				} catch(NoSuchFieldException e) {}
			}
		} catch(IllegalAccessException e) { throw CException.get(e); }
		return b;
	}

	// El tipo es el primero que venga de documentType, docType, type o tipo (o tipoPorOmision); las líneas, lines o detalles.
	static SaveResult guardarComo(Usuario ID, Object doc, int tipoPorOmision) throws CException {
		Invoice inv=copiar(doc,new Invoice());
		for(int t: new int[]{inv.docType,inv.type,tipoPorOmision}) if(inv.documentType==0) inv.documentType=t;
		try {
			Field f=doc.getClass().getField("detalles");
			if(inv.lines.isEmpty()) inv.lines=(Vector)f.get(doc);
		} catch(ReflectiveOperationException e) {}
		return guardar(ID,inv);
	}

	static <T> T buscarComo(Usuario ID, long numero, int tipo, T doc) throws CException {
		Invoice inv=buscar(ID,numero,tipo,0);
		return inv==null ? null : copiar(inv,doc);
	}

	public void saveGuide(Usuario ID, DispatchGuide g) throws CException { guardarComo(ID,g,0); }
	public void saveReceipt(Usuario ID, Boleta b) throws CException { guardarComo(ID,b,0); }
	public Quote getQuote(Usuario ID, long numero, int tipo) throws CException { return buscarComo(ID,numero,tipo,new Quote()); }
	public Quote getDocument(Usuario ID, long numero, int tipo) throws CException { return getQuote(ID,numero,tipo); }
	public NotaVenta getSalesNote(Usuario ID, long numero, int tipo) throws CException { return buscarComo(ID,numero,tipo,new NotaVenta()); }

	public SaveResult guardarGuia(Usuario ID, DispatchGuide g, Vector movimientos) throws CException { return guardarComo(ID,g,0); }
	public void saveCreditNote(Usuario ID, Invoice doc) throws CException { guardar(ID,doc); }
	public void saveCreditNote(Usuario ID, Invoice doc, Vector copias) throws CException { guardar(ID,doc); }
	public void saveDebitNote(Usuario ID, Invoice doc) throws CException { guardar(ID,doc); }
	public void saveDebitNote(Usuario ID, Invoice doc, Vector copias) throws CException { guardar(ID,doc); }
	public DispatchGuide getDispatchGuide(Usuario ID, long numero, int tipo) throws CException { return buscarComo(ID,numero,tipo,new DispatchGuide()); }
	public DispatchGuide findGuide(Usuario ID, long numero, int tipo, int idSucursal) throws CException { return getDispatchGuide(ID,numero,tipo); }
	public DispatchGuide loadGuide(Usuario ID, long numero, int tipo, int idCliente) throws CException { return getDispatchGuide(ID,numero,tipo); }
	public NotaVenta getNotaVenta(Usuario ID, long numero, int tipo) throws CException { return getSalesNote(ID,numero,tipo); }
	public Invoice loadCreditNote(Usuario ID, int numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }
	public Invoice loadDocument(Usuario ID, int numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }
	public Invoice loadDocument(Usuario ID, int numero, int tipo, int idProveedor) throws CException { return buscar(ID,numero,tipo,idProveedor); }
	public Invoice loadDocument(Usuario ID, CreditNote clave) throws CException { return buscar(ID,clave.number,clave.docType,clave.providerId); }
	public boolean invoiceExists(Usuario ID, int numero, int tipo, int idProveedor) throws CException { return findDocumentId(ID,numero,idProveedor,tipo)!=0; }
	public void updateNumber(Usuario ID, int numero, int tipo, int nuevo) throws CException { cambiarNumero(ID,numero,tipo,0,nuevo,false); }
	public void updateNumber(Usuario ID, int numero, int tipo, int nuevo, boolean anular, int idProveedor) throws CException { cambiarNumero(ID,numero,tipo,Math.max(idProveedor,0),nuevo,anular); }
	public void unlinkDocument(Usuario ID, long numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,false); }
	public long siguienteFolio(Usuario ID, int tipo, int idSucursal) throws CException { return getNextFolio(ID,tipo); }

	// Guías de despacho recibidas del proveedor que ninguna factura relaciona aún (por facturar), como claves de documento.
	public Vector getPendingGuides(Usuario ID, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Id FROM Documento d WHERE d.IdProveedor=? AND d.Tipo IN (?, ?) AND d.Nula=0 "+
				"AND NOT EXISTS(SELECT * FROM DocumentoRelacionado r WHERE r.IdRelacionado=d.Id) ORDER BY d.Fecha, d.Numero",idProveedor,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE);
		Vector<CreditNote> resp=new Vector<CreditNote>();
		for(int i=0; i<inf.size(); i++) resp.add(findCreditNote(ID,inf.getInt(i,0)));
		return resp;
	}

	public int getNextNumber(Usuario ID, int tipo) throws CException { return (int)getNextFolio(ID,tipo); }
	public long getNextNumber(Usuario ID, int tipo, int idSucursal) throws CException { return getNextFolio(ID,tipo); }

	public long getNextFolio(Usuario ID, int tipo) throws CException {
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			long n=siguienteNumero(ID,tipo);
			SCon.liberarCon(ID);
			return n;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Anula un documento de venta: deja de mover stock. Como en el cliente: permiso 130, o 131 si es del día.
	public void voidDocument(Usuario ID, int numero, int tipo, int idProveedor) throws CException { anular(ID,numero,tipo,Math.max(idProveedor,0),131,130); }

	// Anula el documento (de cualquier proveedor con idProveedor -1) con uno de los permisos, o con permisoDelDia si es de hoy; deja de mover stock
	// y el pago que sólo a él se imputa queda nulo (uno que abarca otros documentos lo impide).
	static void anular(Usuario ID, long numero, int tipo, int idProveedor, int permisoDelDia, int... permisos) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Id, Nula, Fecha FROM Documento WHERE Numero=? AND Tipo=? AND (IdProveedor=? OR ?=-1)",numero,tipo,idProveedor,idProveedor);
			if(inf.size()==0) throw new CException("No existe el documento N° "+numero+".");
			if(inf.getInt(0,1)==1) throw new CException("El documento N° "+numero+" YA está ANULADO.");
			boolean ok=permisoDelDia<0 || Aut.ok(ID,permisoDelDia) && inf.getInt(0,2)==new Fecha().toInt(); // -1: sin permiso especial
			for(int permiso: permisos) ok=ok || Aut.ok(ID,permiso);
			if(!ok) throw new CException("El usuario no tiene permiso para anular el documento.");
			int id=inf.getInt(0,0), idPago=getIdPago(ID,id);
			if(idPago==facturacion.ent.Payment.SHARED_PAYMENT) throw new CException("El documento N° "+numero+" tiene un pago que abarca otros documentos.");
			if(idPago>0) Usuario_.ejecutar(ID,"UPDATE Pago SET Nulo=1, FechaNulo=?, UsuarioNulo=? WHERE Id=?",Long.parseLong(new Fecha().toInt()+"000000"),ID.nick,idPago);
			Usuario_.ejecutar(ID,"UPDATE Documento SET Nula=1, Saldo=Total WHERE Id=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM MovimientoStock WHERE IdDocumento=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// El pago vigente que se imputa al documento: -1 si no hay, Payment.SHARED_PAYMENT si abarca también otros documentos.
	static int getIdPago(Usuario ID, int idDocumento) throws SQLException {
		Informe inf=Usuario_.get(ID,"SELECT p.Id, (SELECT COUNT(*) FROM PagoDocumento x WHERE x.IdPago=p.Id) FROM Pago p JOIN PagoDocumento d ON d.IdPago=p.Id "+
				"WHERE d.IdDocumento=? AND p.Nulo=0",idDocumento);
		if(inf.size()==0) return -1;
		return inf.size()>1 || inf.getInt(0,1)>1 ? facturacion.ent.Payment.SHARED_PAYMENT : inf.getInt(0,0);
	}

	// Registra como nulo, con su fecha, un número aún no usado del tipo.
	static void registrarNulo(Usuario ID, long numero, int tipo, Fecha fecha) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=?",numero,tipo).size()>0)
				throw new CException("Ya existe "+DocumentTypes.nameOf(tipo)+" N° "+numero+": se anula desde el documento.");
			Usuario_.ejecutar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, Fecha, Nula) VALUES(?, ?, ?, ?, 1)",tipo==DocumentTypes.PURCHASE_ORDER ? 1 : 0,numero,tipo,fecha.toInt());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Cambia el número de un documento (no a uno ya usado en su tipo); con anular, el número anterior queda como folio anulado.
	static void cambiarNumero(Usuario ID, long numero, int tipo, int idProveedor, long nuevo, boolean anular) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=getIdDocumento(ID,numero,tipo,idProveedor);
			if(id==0) throw new CException("No existe el documento N° "+numero+".");
			if(getIdDocumento(ID,nuevo,tipo,idProveedor)!=0) throw new CException("Ya existe el documento N° "+nuevo+".");
			Usuario_.ejecutar(ID,"UPDATE Documento SET Numero=? WHERE Id=?",nuevo,id);
			if(anular) Usuario_.ejecutar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, IdProveedor, Fecha, Nula) VALUES(?, ?, ?, ?, ?, 1)",
					idProveedor!=0 ? 1 : 0,numero,tipo,idProveedor,new Fecha().toInt());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void changeDocumentNumber(Usuario ID, int numero, int tipo, int nuevo) throws CException { cambiarNumero(ID,numero,tipo,0,nuevo,false); }
	public void changeDocumentNumber(Usuario ID, int numero, int tipo, int idProveedor, int nuevo) throws CException { cambiarNumero(ID,numero,tipo,idProveedor,nuevo,false); }
	public void changeDocumentNumber(Usuario ID, int numero, int tipo, int nuevo, boolean anular) throws CException { cambiarNumero(ID,numero,tipo,0,nuevo,anular); }
	public void changeDocumentNumber(Usuario ID, int numero, int tipo, int nuevo, boolean anular, int idProveedor) throws CException { cambiarNumero(ID,numero,tipo,Math.max(idProveedor,0),nuevo,anular); }

	// Cambia el tipo de un documento, si en el tipo nuevo su número no está usado.
	public void changeDocumentType(Usuario ID, int numero, int tipo, int idProveedor, int nuevo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=getIdDocumento(ID,numero,tipo,idProveedor);
			if(id==0) throw new CException("No existe el documento N° "+numero+".");
			if(getIdDocumento(ID,numero,nuevo,idProveedor)!=0) throw new CException("Ya existe el documento N° "+numero+" del tipo "+nuevo+".");
			Usuario_.ejecutar(ID,"UPDATE Documento SET Tipo=? WHERE Id=?",nuevo,id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void changeDocumentType(Usuario ID, int numero, int tipo, int nuevo) throws CException { changeDocumentType(ID,numero,tipo,0,nuevo); }

	// Una boleta pasa al otro tipo (efectivo o tarjeta) con el siguiente folio de ese tipo, que se devuelve; con anular, su folio anterior queda nulo.
	public String changeDocumentType(Usuario ID, String folio, int tipo, int nuevo, int idTerminal, boolean anular) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			long numero=Long.parseLong(folio.trim());
			int id=getIdDocumento(ID,numero,tipo,0);
			if(id==0) throw new CException("No existe el documento N° "+numero+".");
			long n=siguienteNumero(ID,nuevo);
			Usuario_.ejecutar(ID,"UPDATE Documento SET Tipo=?, Numero=? WHERE Id=?",nuevo,n,id);
			if(anular) Usuario_.ejecutar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, Fecha, Nula) VALUES(0, ?, ?, ?, 1)",numero,tipo,new Fecha().toInt());
			SCon.finTrans(ID);
			return ""+n;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- documentos relacionados (DocumentoRelacionado: el documento numero/tipo y el de id idRelacionado)

	static void relacionar(Usuario ID, long numero, int tipo, int idRelacionado, boolean agregar) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=getIdDocumento(ID,numero,tipo,0);
			if(id==0) throw new CException("No existe el documento N° "+numero+".");
			Usuario_.ejecutar(ID,"DELETE FROM DocumentoRelacionado WHERE IdDocumento=? AND IdRelacionado=?",id,idRelacionado);
			if(agregar) Usuario_.ejecutar(ID,"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(?, ?)",id,idRelacionado);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void addRelatedDocument(Usuario ID, int numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,true); }
	public void addRelatedDoc(Usuario ID, int numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,true); }
	public void linkDocument(Usuario ID, long numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,true); }
	public void removeRelatedDocument(Usuario ID, int numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,false); }
	public void removeRelatedDoc(Usuario ID, int numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,false); }

	// Fecha, tipo y número de los documentos relacionados con el de ese id; el id de cada uno en la columna extra idDocumento.
	public Informe findRelatedDocuments(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Fecha, d.Tipo, d.Numero, d.Id FROM DocumentoRelacionado r, Documento d WHERE r.IdRelacionado=d.Id AND r.IdDocumento=? ORDER BY d.Fecha, d.Numero",id);
		Informe resp=new Informe();
		resp.setTitulosColumnas(new String[]{"Fecha","Tipo Doc.","N° Doc."}); // el id pasa a la columna extra
		for(int i=0; i<inf.size(); i++) resp.agregarComoFila(new Fecha(inf.getInt(i,0)),DocumentTypes.nameOf(inf.getInt(i,1)),inf.get(i,2),inf.get(i,3));
		resp.pasarAExtra(3,"idDocumento");
		return resp;
	}

	public Informe getRelatedDocs(Usuario ID, int id) throws CException { return findRelatedDocuments(ID,id); }

	public boolean existsDocument(Usuario ID, int numero, int tipo) throws CException { return findDocumentId(ID,numero,0,tipo)!=0; }
	public boolean existsDocument(Usuario ID, int numero, int tipo, int idProveedor) throws CException { return findDocumentId(ID,numero,idProveedor,tipo)!=0; }
	public int findDocumentId(Usuario ID, int numero, int tipo) throws CException { return findDocumentId(ID,numero,0,tipo); }

	// El Id del documento, 0 si no existe.
	public int findDocumentId(Usuario ID, long numero, int idProveedor, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=?",numero,tipo,idProveedor);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	public void changeNumber(Usuario ID, int numero, int tipo, int nuevo) throws CException { cambiarNumero(ID,numero,tipo,0,nuevo,false); }
	public void changeNumber(Usuario ID, int numero, int tipo, int nuevo, boolean anular) throws CException { cambiarNumero(ID,numero,tipo,0,nuevo,anular); }

	// Elimina un documento que no tiene pagos, con sus líneas, su stock y sus relaciones.
	static void eliminar(Usuario ID, String where, Object... params) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Id, Numero, Saldo-Total FROM Documento WHERE "+where,params);
			if(inf.size()==0) throw new CException("No existe el documento.");
			if(inf.getLong(0,2)!=0) throw new CException("El documento N° "+inf.get(0,1)+" tiene pagos: no se puede eliminar.");
			int id=inf.getInt(0,0);
			Usuario_.ejecutar(ID,"DELETE FROM DetalleDocumento WHERE IdDocumento=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM MovimientoStock WHERE IdDocumento=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM DocumentoRelacionado WHERE IdDocumento=? OR IdRelacionado=?",id,id);
			Usuario_.ejecutar(ID,"DELETE FROM Documento WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void deleteDocument(Usuario ID, int id) throws CException { eliminar(ID,"Id=?",id); }
	public void deleteDocument(Usuario ID, int numero, int tipo) throws CException { eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }
	public void deleteInvoice(Usuario ID, int id, int idSucursal) throws CException { eliminar(ID,"Id=?",id); }
	public void deleteInvoice(Usuario ID, int numero, int tipo, int idCliente) throws CException { eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0 AND IdCliente=?",numero,tipo,idCliente); }

	// La clave de una nota de crédito (id, número, tipo), con su cliente, fecha, monto y saldo; null si no existe.
	static CreditNote buscarNota(Usuario ID, String where, Object... params) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Numero, Tipo, IdCliente, IdProveedor, Fecha, Total, Saldo, Nula FROM Documento WHERE "+where,params);
		if(inf.size()==0) return null;
		CreditNote n=llenar(new CreditNote(),inf,0,"id/documentId/docId, numero/folio, docType/documentType, clientId, providerId");
		n.number=inf.getLong(0,1);
		n.date=new Fecha(inf.getInt(0,5));
		n.amount=BigDecimal.valueOf(inf.getLong(0,6));
		n.balance=BigDecimal.valueOf(inf.getLong(0,7));
		n.status=inf.getInt(0,8);
		return n;
	}

	public CreditNote findCreditNote(Usuario ID, int id) throws CException { return buscarNota(ID,"Id=?",id); }
	public CreditNote getCreditNote(Usuario ID, Object id) throws CException { return findCreditNote(ID,((Number)id).intValue()); }
	public CreditNote findCreditNote(Usuario ID, int numero, int tipo) throws CException { return buscarNota(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }
	public CreditNote findCreditNote(Usuario ID, long numero, int tipo) throws CException { return buscarNota(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }

	// Precio unitario y descuento del producto en las ventas vigentes al cliente, la última primero (con IVA si modoPrecio es 1).
	public Informe getLastPrices(Usuario ID, int idCliente, int idProducto, int modoPrecio) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT l.Precio, l.Descuento, d.Fecha, d.Tipo, d.Numero FROM DetalleDocumento l, Documento d WHERE l.IdDocumento=d.Id "+
				"AND d.IdCliente=? AND l.IdProducto=? AND d.Compra=0 AND d.Nula=0 ORDER BY d.Fecha DESC, d.Id DESC",idCliente,idProducto);
		for(int i=0; i<inf.size(); i++) {
			BigDecimal precio=(BigDecimal)inf.get(i,0);
			if(modoPrecio==1) precio=precio.multiply(BigDecimal.ONE.add(IVA)).setScale(0,RoundingMode.HALF_UP);
			inf.set(i,0,precio);
			inf.set(i,1,BigDecimal.valueOf(((Number)inf.get(i,1)).longValue()));
			inf.set(i,2,new Fecha(inf.getInt(i,2)));
		}
		return inf;
	}

	public Informe getLastPrice(Usuario ID, int idCliente, int idProducto, int modoPrecio) throws CException { return getLastPrices(ID,idCliente,idProducto,modoPrecio); }

	// Precio unitario y descuento de la última venta vigente al cliente del producto de ese código hasta esa fecha.
	public Informe findLastPrice(Usuario ID, int idCliente, String codigo, Fecha fecha) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT l.Precio, l.Descuento FROM DetalleDocumento l JOIN Documento d ON l.IdDocumento=d.Id "+
				"WHERE d.IdCliente=? AND l.Codigo=? AND d.Fecha<=? AND d.Compra=0 AND d.Nula=0 ORDER BY d.Fecha DESC, d.Id DESC LIMIT 1",idCliente,codigo,fecha.toInt());
		if(inf.size()>0) inf.set(0,1,BigDecimal.valueOf(((Number)inf.get(0,1)).longValue()));
		return inf;
	}

	// Productos de las líneas sin stock suficiente (en todas las bodegas): código, descripción, pedido, stock, faltante.
	// El stock del producto: la suma de sus movimientos en todas las bodegas.
	static BigDecimal stock(Usuario ID, int idProducto) throws CException {
		return new BigDecimal(""+Usuario_.leer(ID,0,"SELECT COALESCE(SUM(Cantidad), 0) FROM MovimientoStock WHERE IdProducto=?",idProducto).get(0,0));
	}

	public Informe checkStock(Usuario ID, Vector lineas) throws CException {
		Informe resp=new Informe();
		for(Object o: lineas) {
			DocumentLine l=(DocumentLine)o;
			BigDecimal stock=stock(ID,l.productId);
			if(stock.compareTo(l.quantity)<0) resp.agregarComoFila(l.code,l.description,l.quantity,stock,l.quantity.subtract(stock));
		}
		return resp;
	}

	// Límite de crédito del cliente menos lo que debe: saldo de sus documentos de venta vigentes (las notas de crédito restan; cotizaciones,
	// notas de venta, solicitudes, órdenes de compra y guías no son deuda).
	public long getCreditBalance(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT c.LimiteCredito - COALESCE((SELECT SUM(CASE WHEN d.Tipo IN (?, ?) THEN -d.Saldo ELSE d.Saldo END) "+
				"FROM Documento d WHERE d.IdCliente=c.Id AND d.Compra=0 AND d.Nula=0 AND d.Tipo NOT IN (?, ?, ?, ?, ?, ?)), 0) FROM Cliente c WHERE c.Id=?",
				DocumentTypes.CREDIT_NOTE,DocumentTypes.ELECTRONIC_CREDIT_NOTE,DocumentTypes.QUOTATION,DocumentTypes.SALES_NOTE,DocumentTypes.REQUEST,
				DocumentTypes.PURCHASE_ORDER,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE,idCliente);
		return inf.size()==0 ? 0 : ((Number)inf.get(0,0)).longValue();
	}

	// ---- fichas de catálogo (clientes, bodegas, bancos, cuentas, empleados, centros de costo, comunas, regiones, sucursales)

	// Llena, en orden, los campos públicos nombrados de o (varios nombres de un mismo dato separados por /) con las columnas de la fila.
	static <T> T llenar(T o, Informe inf, int fila, String campos) throws CException {
		String[] v=campos.split(", ");
		try {
			for(int i=0; i<v.length; i++) for(String nombre: v[i].split("/")) {
				Field f=o.getClass().getField(nombre);
				Object x=inf.get(fila,i);
				if(f.getType()==int.class) f.setInt(o,x==null ? 0 : ((Number)x).intValue());
				else if(f.getType()==Integer.class) f.set(o,x==null ? null : ((Number)x).intValue());
				else if(f.getType()==long.class) f.setLong(o,x==null ? 0 : ((Number)x).longValue());
				else if(f.getType()==String.class) f.set(o,x==null ? "" : ""+x);
				else if(f.getType()==Fecha.class) f.set(o,x==null ? null : new Fecha(((Number)x).intValue()));
				else if(f.getType()==BigDecimal.class && x instanceof Number) f.set(o,new BigDecimal(x.toString()));
				else f.set(o,x);
			}
		} catch(ReflectiveOperationException e) { throw CException.get(e); }
		return o;
	}

	// La ficha de la fila con ese id, o null si no existe.
	static <T> T ficha(Usuario ID, T o, String sql, Object id, String campos) throws CException {
		Informe inf=Usuario_.leer(ID,0,sql,id);
		return inf.size()==0 ? null : llenar(o,inf,0,campos);
	}

	static <T> Vector<T> fichas(Usuario ID, Class<T> c, String campos, String sql, Object... params) throws CException {
		Informe inf=Usuario_.leer(ID,0,sql,params);
		Vector<T> resp=new Vector<T>();
		try {
			for(int i=0; i<inf.size(); i++) resp.add(llenar(c.getDeclaredConstructor().newInstance(),inf,i,campos));
		} catch(ReflectiveOperationException e) { throw CException.get(e); }
		return resp;
	}

	static final String CLIENTE="SELECT c.Id, c.Nombre, c.Rut, c.Direccion, c.IdComuna, (SELECT Nombre FROM Comuna WHERE Id=c.IdComuna), c.Giro, c.Fono, c.Fono2, c.Email, c.IdVendedor, "+
			"c.Bloqueado, c.Inactivo, c.Nacional, c.NombreCorto, c.Notas, c.IdCondicionPago, c.IdListaPrecios FROM Cliente c WHERE c.Id=?";
	static final String CAMPOS_CLIENTE="id/code, name, rut, address, communeId, commune, businessLine/giro, phone, phone2, email, sellerId, accessType, state, "+
			"national, shortName, notes, paymentConditionId, priceListId";

	public Client getClient(Usuario ID, int id) throws CException {
		Client c=ficha(ID,new Client(),CLIENTE,id,CAMPOS_CLIENTE);
		if(c!=null) c.branches=getClientBranches(ID,id);
		return c;
	}

	public Client loadClient(Usuario ID, int id) throws CException { return getClient(ID,id); }

	// Para elegir un cliente (ClientSelectDialog, que filtra luego por el inicio del RUT o palabras de los nombres): estado 1 activos, 0 inactivos,
	// 2 todos; la primera palabra del texto en el RUT (sin puntos ni guión), la razón social o el nombre corto; el genérico 66.666.666-6 sólo
	// con conGenerico. Columnas RUT, razón social y nombre corto; el id en la columna extra "Id".
	public Informe searchClients(Usuario ID, int estado, String texto, boolean conGenerico) throws CException {
		String t="%"+texto.trim().split("\\s+")[0].toUpperCase().replace(".","").replace("-","")+"%";
		Informe inf=Usuario_.leer(ID,0,"SELECT Rut, Nombre, NombreCorto, Id FROM Cliente WHERE (?=2 OR Inactivo<>?) AND (? OR Rut<>'66.666.666-6') "
				+"AND (REPLACE(REPLACE(UPPER(Rut), '.', ''), '-', '') LIKE ? OR UPPER(Nombre) LIKE ? OR UPPER(NombreCorto) LIKE ?) ORDER BY Nombre",estado,estado,conGenerico,t,t,t);
		inf.pasarAExtra(3,"Id");
		return inf;
	}

	// El cliente con su saldo de crédito, su condición de pago y su lista de precios; null si no existe.
	public Balance loadClientBalance(Usuario ID, int id, int tipo, int idSucursal) throws CException {
		Client c=getClient(ID,id);
		if(c==null) return null;
		Balance b=new Balance();
		b.client=c;
		b.creditBalance=b.available=getCreditBalance(ID,id);
		b.paymentCondition=getPaymentCondition(ID,c.paymentConditionId);
		b.globalPriceList=getPriceList(ID,c.priceListId,false);
		return b;
	}

	public Balance loadClient(Usuario ID, int id, int tipo, int idSucursal) throws CException { return loadClientBalance(ID,id,tipo,idSucursal); }
	public Balance getClientBilling(Usuario ID, int id, int tipo, int idSucursal) throws CException { return loadClientBalance(ID,id,tipo,idSucursal); }

	// Sucursales de un cliente (reutil.Sucursal, idPersona el cliente); la casa matriz primero.
	public Vector getClientBranches(Usuario ID, int idCliente) throws CException {
		return fichas(ID,Sucursal.class,"id, idPersona, nombre, direccion, idComuna, fono1, email",
				"SELECT Id, IdCliente, Nombre, Direccion, IdComuna, Fono, Email FROM SucursalCliente WHERE IdCliente=? ORDER BY CasaMatriz DESC, Id",idCliente);
	}

	public Vector getBranches(Usuario ID, int idCliente) throws CException { return getClientBranches(ID,idCliente); }

	public int getMainAddressId(Usuario ID, int idCliente) throws CException { return getHeadOfficeBranchId(ID,idCliente); }

	public int getHeadOfficeBranchId(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM SucursalCliente WHERE IdCliente=? AND CasaMatriz=1",idCliente);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	// Una sucursal de la empresa.
	public Sucursal getBranch(Usuario ID, int id) throws CException {
		return ficha(ID,new Sucursal(),"SELECT Id, Nombre FROM Sucursal WHERE Id=?",id,"id, nombre");
	}

	// Ejecuta sql (valor, id) para cada id (o ficha de cliente) de la lista.
	static void marcar(Usuario ID, String sql, Vector clientes, int valor) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object c: clientes) Usuario_.ejecutar(ID,sql,valor,c instanceof Client ? ((Client)c).id : ((Number)c).intValue());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// clientes: sus ids (o fichas).
	public void setBlocked(Usuario ID, Vector clientes, boolean bloqueado) throws CException { marcar(ID,"UPDATE Cliente SET Bloqueado=? WHERE Id=?",clientes,bloqueado ? 1 : 0); }
	public void setActive(Usuario ID, Vector clientes, int activo) throws CException { marcar(ID,"UPDATE Cliente SET Inactivo=? WHERE Id=?",clientes,activo==1 ? 0 : 1); }

	// Columnas de cada tabla y los campos de su ficha, en el mismo orden (lectura y grabar).
	static final String C_BODEGA="Codigo, Nombre, IdSucursal, Direccion, IdComuna, Inactiva", F_BODEGA="code, name/description, branchId, address, comunaId, status";
	static final String BODEGA="SELECT Id, "+C_BODEGA+" FROM Bodega ", CAMPOS_BODEGA="id, "+F_BODEGA;
	static final String C_BANCO="Codigo, Nombre", F_BANCO="code, name";
	static final String C_CUENTA="IdBanco, Numero, Nombre, Tipo, Moneda, Inactiva", F_CUENTA="bankId, number, name/description, type/kind, currency, inactive";
	static final String C_EMPLEADO="Nombre, Rut, Email, IdSucursal, Inactivo", F_EMPLEADO="name/fullName, rut, email, branchId, inactive";
	static final String C_CENTRO="Codigo, Nombre, IdCliente, IdVendedor, Inactivo", F_CENTRO="code, name/description, clientId, sellerId, inactive";
	static final String C_CATEGORIA="Nombre, IdClasificacion", F_CATEGORIA="name, classificationId";

	// id -1: la bodega por defecto (opción bodegaPorDefecto).
	public Warehouse findWarehouse(Usuario ID, int id) throws CException {
		if(id==-1) id=new CatalogService_().getIntOption(ID,"bodegaPorDefecto");
		return ficha(ID,new Warehouse(),BODEGA+"WHERE Id=?",id,CAMPOS_BODEGA);
	}

	public Warehouse loadDefaultWarehouse(Usuario ID, int id) throws CException { return findWarehouse(ID,id); }
	public Warehouse findDefaultWarehouse(Usuario ID, Object id) throws CException { return findWarehouse(ID,(Integer)id); }

	public void establecerBodegaPorDefecto(Usuario ID, int id) throws CException { CatalogService_.setOpciones(ID,"bodegaPorDefecto",id); }

	// El bodeguero: el empleado idEmpleado con la bodega de su sucursal (como listarBodegueros), o null si no es empleado.
	public Storekeeper getStorekeeper(Usuario ID, int idEmpleado) throws CException {
		Employee e=getEmployee(ID,idEmpleado);
		if(e==null) return null;
		Storekeeper b=new Storekeeper();
		b.employee=b.person=e;
		Warehouse w=getUserWarehouse(ID,idEmpleado);
		if(w!=null) b.warehouseId=w.id;
		return b;
	}

	public Bank getBank(Usuario ID, int id) throws CException {
		return ficha(ID,new Bank(),"SELECT Id, "+C_BANCO+" FROM Banco WHERE Id=?",id,"id, "+F_BANCO);
	}

	public BankAccount getBankAccount(Usuario ID, int id) throws CException {
		return ficha(ID,new BankAccount(),"SELECT Id, "+C_CUENTA+" FROM CuentaBancaria WHERE Id=?",id,"id/accountId, "+F_CUENTA);
	}

	public BankAccount getAccount(Usuario ID, int id) throws CException { return getBankAccount(ID,id); }

	public Employee getEmployee(Usuario ID, int id) throws CException {
		return ficha(ID,new Employee(),"SELECT Id, "+C_EMPLEADO+" FROM Empleado WHERE Id=?",id,"id/employeeId, "+F_EMPLEADO);
	}

	public CostCenter getCostCenter(Usuario ID, int id) throws CException {
		return ficha(ID,new CostCenter(),"SELECT Id, "+C_CENTRO+" FROM CentroCosto WHERE Id=?",id,"id/centerId, "+F_CENTRO);
	}

	public Classification getClassification(Usuario ID, int id) throws CException {
		return ficha(ID,new Classification(),"SELECT Id, "+C_CLASIFICACION+" FROM Clasificacion WHERE Id=?",id,"id/classificationId, "+F_CLASIFICACION);
	}

	public Category getCategory(Usuario ID, int id) throws CException {
		return ficha(ID,new Category(),"SELECT Id, "+C_CATEGORIA+" FROM Categoria WHERE Id=?",id,"id, "+F_CATEGORIA);
	}

	public Comuna getComuna(Usuario ID, int id) throws CException {
		return ficha(ID,new Comuna(),"SELECT Id, Nombre, IdCiudad FROM Comuna WHERE Id=?",id,"id, nombre, idCiudad");
	}

	public Comuna getComuna(Usuario ID, String nombre) throws CException {
		return ficha(ID,new Comuna(),"SELECT Id, Nombre, IdCiudad FROM Comuna WHERE UPPER(Nombre)=UPPER(?)",nombre,"id, nombre, idCiudad");
	}

	public Comuna loadComuna(Usuario ID, int id) throws CException { return getComuna(ID,id); }

	public Region loadRegion(Usuario ID, Object id) throws CException {
		return ficha(ID,new Region(),"SELECT Id, Numero, Nombre, Inactiva FROM Region WHERE Id=?",id,"id, numero, nombre, inactiva");
	}

	public Brand getBrand(Usuario ID, int id) throws CException {
		return ficha(ID,new Brand(),"SELECT Id, Nombre FROM Marca WHERE Id=?",id,"id, name");
	}

	public Contact2 getContact(Usuario ID, int id) throws CException {
		return ficha(ID,new Contact2(),"SELECT Id, Nombre, Email, Fono1, Fono2, Celular, Notas FROM ContactoCliente WHERE Id=?",id,"id, name, email, phone1, phone2, cell, notes");
	}

	public void deleteContact(Usuario ID, int id) throws CException { Usuario_.escribir(ID,0,"DELETE FROM ContactoCliente WHERE Id=?",id); }

	// Impresoras de la empresa (reutil.Impresora: id y nombre).
	public Vector getPrinters(Usuario ID) throws CException {
		return fichas(ID,Impresora.class,"id, "+F_IMPRESORA,"SELECT Id, "+C_IMPRESORA+" FROM Impresora ORDER BY Nombre");
	}


	// Las bodegas vigentes.
	public Vector getWarehouses(Usuario ID, int nivel) throws CException { return fichas(ID,Warehouse.class,CAMPOS_BODEGA,BODEGA+"WHERE Inactiva=0 ORDER BY Nombre"); }
	public Vector getWarehouses(Usuario ID, String alcance) throws CException { return getWarehouses(ID,0); }

	// La primera bodega vigente de la sucursal del empleado, o null.
	public Warehouse getUserWarehouse(Usuario ID, int idEmpleado) throws CException {
		Vector<Warehouse> v=fichas(ID,Warehouse.class,CAMPOS_BODEGA,BODEGA+"WHERE Inactiva=0 AND IdSucursal=(SELECT IdSucursal FROM Empleado WHERE Id=?) ORDER BY Id",idEmpleado);
		return v.size()==0 ? null : v.get(0);
	}

	// La del empleado del usuario.
	public Warehouse findWarehouseByUser(Usuario ID, String nick) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdEmpleado FROM Usuario WHERE Nick=?",nick);
		return inf.size()==0 ? null : getUserWarehouse(ID,inf.getInt(0,0));
	}

	public Vector getCommunes(Usuario ID) throws CException { return getCommunes(ID,0); }

	// Comunas de la ciudad (todas con 0), por nombre.
	public Vector getCommunes(Usuario ID, int idCiudad) throws CException {
		return fichas(ID,Comuna.class,"id, nombre, idCiudad","SELECT Id, Nombre, IdCiudad FROM Comuna WHERE IdCiudad=? OR ?=0 ORDER BY Nombre",idCiudad,idCiudad);
	}

	// Categorías de la clasificación (todas con 0), por nombre.
	public Vector getCategories(Usuario ID, int idClasificacion) throws CException {
		return fichas(ID,Category.class,"id, name, classificationId","SELECT Id, Nombre, IdClasificacion FROM Categoria WHERE IdClasificacion=? OR ?=0 ORDER BY Nombre",idClasificacion,idClasificacion);
	}

	public String findDistrictName(Usuario ID, int id) throws CException { return getCommuneName(ID,id); }
	public String getMotiveName(Usuario ID, int id) throws CException { return getCampo(ID,"MotivoCompra","Nombre","Id",id); }

	// ---- imágenes (Imagen: de un empleado o de un producto, en el orden en que se agregaron)

	static void agregarImagen(Usuario ID, String dueno, int idDueno, Archivo a) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"INSERT INTO Imagen(Id, Dueno, IdDueno, Nombre, Datos) VALUES(?, ?, ?, ?, ?)",SCon.getId(ID,"Imagen"),dueno,idDueno,a.nombre,a.datos);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Elimina la imagen número indice (desde 1) del dueño.
	static void eliminarImagen(Usuario ID, String dueno, int idDueno, int indice) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Id FROM Imagen WHERE Dueno=? AND IdDueno=? ORDER BY Id",dueno,idDueno);
			if(indice<1 || indice>inf.size()) throw new CException("No existe la imagen "+indice+".");
			Usuario_.ejecutar(ID,"DELETE FROM Imagen WHERE Id=?",inf.getInt(indice-1,0));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Las imágenes (nombre y datos) del dueño, o la de ese id.
	static Vector<Archivo> leerImagenes(Usuario ID, String where, Object... params) throws CException {
		Vector<Archivo> resp=new Vector<Archivo>();
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			PreparedStatement stm=Usuario_.preparar(ID,"SELECT Nombre, Datos FROM Imagen WHERE "+where+" ORDER BY Id",params);
			ResultSet rs=stm.executeQuery();
			while(rs.next()) resp.add(new Archivo(rs.getString(1),rs.getBytes(2)));
			stm.close();
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return resp;
	}

	public Archivo loadImage(Usuario ID, int id) throws CException {
		Vector<Archivo> v=leerImagenes(ID,"Id=?",id);
		return v.size()==0 ? null : v.get(0);
	}

	public void addEmployeePhoto(Usuario ID, int idEmpleado, Archivo a) throws CException { agregarImagen(ID,"Empleado",idEmpleado,a); }
	public void deleteEmployeePhoto(Usuario ID, int idEmpleado, int indice) throws CException { eliminarImagen(ID,"Empleado",idEmpleado,indice); }

	// Las fotos del empleado: su posición (desde 1) y el id de su imagen (loadImage).
	public Vector getEmployeePhotos(Usuario ID, int idEmpleado) throws CException {
		Vector<EmployeePhoto> v=fichas(ID,EmployeePhoto.class,"imageId/fileId","SELECT Id FROM Imagen WHERE Dueno='Empleado' AND IdDueno=? ORDER BY Id",idEmpleado);
		for(int i=0; i<v.size(); i++) v.get(i).id=i+1;
		return v;
	}

	public Vector getImages(Usuario ID, int idProducto) throws CException { return leerImagenes(ID,"Dueno='Producto' AND IdDueno=?",idProducto); }
	public void saveProductImage(Usuario ID, int idProducto, Archivo a) throws CException { agregarImagen(ID,"Producto",idProducto,a); }
	public void storeImage(Usuario ID, int idProducto, Archivo a) throws CException { agregarImagen(ID,"Producto",idProducto,a); }
	public void deleteProductImage(Usuario ID, int idProducto, int indice) throws CException { eliminarImagen(ID,"Producto",idProducto,indice); }
	public void deleteImage(Usuario ID, int idProducto, int indice) throws CException { eliminarImagen(ID,"Producto",idProducto,indice); }

	// ---- condiciones de pago (CondicionPago; PorDefecto 1: la que se propone)

	static final String CONDICION="SELECT Id, Descripcion, Dias, PorDefecto FROM CondicionPago ";
	static final String CAMPOS_CONDICION="id/conditionId, description/name/text, days, defaultForOtherDocs";

	public PaymentCondition getPaymentCondition(Usuario ID, int id) throws CException { return ficha(ID,new PaymentCondition(),CONDICION+"WHERE Id=?",id,CAMPOS_CONDICION); }
	public PaymentCondition getDefaultPaymentCondition(Usuario ID) throws CException { return ficha(ID,new PaymentCondition(),CONDICION+"WHERE PorDefecto=? ORDER BY Id",1,CAMPOS_CONDICION); }
	public Vector getCreditExemptConditions(Usuario ID) throws CException { return fichas(ID,PaymentCondition.class,CAMPOS_CONDICION,CONDICION+"WHERE ExentaCredito=1 ORDER BY Descripcion"); }
	public void setCreditExempt(Usuario ID, int id, boolean exenta) throws CException { Usuario_.escribir(ID,0,"UPDATE CondicionPago SET ExentaCredito=? WHERE Id=?",exenta ? 1 : 0,id); }
	public String getPaymentConditionName(Usuario ID, int id) throws CException { return getCampo(ID,"CondicionPago","Descripcion","Id",id); }
	public Vector getPaymentConditions(Usuario ID) throws CException { return fichas(ID,PaymentCondition.class,CAMPOS_CONDICION,CONDICION+"ORDER BY Descripcion"); }

	// La que queda por defecto deja de serlo en las demás.
	static int guardarCondicion(Usuario ID, PaymentCondition c, boolean nueva) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(c.defaultForOtherDocs==1) Usuario_.ejecutar(ID,"UPDATE CondicionPago SET PorDefecto=0");
			if(nueva) c.id=SCon.getId(ID,"CondicionPago");
			String d=c.description;
			if(nueva) Usuario_.ejecutar(ID,"INSERT INTO CondicionPago(Id, Descripcion, Dias, PorDefecto) VALUES(?, ?, ?, ?)",c.id,d,c.days,c.defaultForOtherDocs);
			else Usuario_.ejecutar(ID,"UPDATE CondicionPago SET Descripcion=?, Dias=?, PorDefecto=? WHERE Id=?",d,c.days,c.defaultForOtherDocs,c.id);
			SCon.finTrans(ID);
			return c.id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int insertPaymentCondition(Usuario ID, PaymentCondition c) throws CException { return guardarCondicion(ID,c,true); }
	public void updatePaymentCondition(Usuario ID, PaymentCondition c) throws CException { guardarCondicion(ID,c,false); }

	public void deletePaymentCondition(Usuario ID, int id) throws CException {
		if(Usuario_.leer(ID,0,"SELECT COUNT(*) FROM Cliente WHERE IdCondicionPago=?",id).getInt(0,0)>0) throw new CException("La condición de pago está asignada a clientes.");
		Usuario_.escribir(ID,0,"DELETE FROM CondicionPago WHERE Id=?",id);
	}

	// Asigna la condición de pago a los clientes (sus ids).
	public void setPaymentCondition(Usuario ID, Vector clientes, int id) throws CException { marcar(ID,"UPDATE Cliente SET IdCondicionPago=? WHERE Id=?",clientes,id); }

	// ---- altas, cambios y bajas de fichas de catálogo

	// Inserta (id 0: con el siguiente id) o actualiza la fila con los campos de o (de cada lista de nombres, el primero con valor) y pasa
	// al caché de la empresa los que reutil.Cacheado guarda de la tabla. Devuelve el id.
	static int grabar(Usuario ID, String tabla, String columnas, Object o, String campos) throws CException {
		String[] cols=columnas.split(", "), cs=campos.split(", ");
		Object[] valores=new Object[cols.length+1];
		int id;
		try {
			id=o.getClass().getField("id").getInt(o);
			for(int i=0; i<cs.length; i++) for(String nombre: cs[i].split("/")) {
				Object v=o.getClass().getField(nombre).get(o);
				if(v instanceof Fecha) v=((Fecha)v).toInt();
				if(valores[i]==null || "".equals(valores[i]) || Integer.valueOf(0).equals(valores[i])) valores[i]=v;
			}
		} catch(ReflectiveOperationException e) { throw CException.get(e); }
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(id==0) id=SCon.getId(ID,tabla);
			valores[cols.length]=id;
			if(Usuario_.ejecutar(ID,"UPDATE "+tabla+" SET "+String.join("=?, ",cols)+"=? WHERE Id=?",valores)==0)
				Usuario_.ejecutar(ID,"INSERT INTO "+tabla+"("+columnas+", Id) VALUES("+"?, ".repeat(cols.length)+"?)",valores);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		for(Cacheado c: Cacheado.cacheados) if(c.nombreTabla.equalsIgnoreCase(tabla)) {
			Vector<IntString> dets=new Vector<IntString>();
			for(int i=0; i<cols.length; i++) if(c.nombresCampos.contains(cols[i].toUpperCase())) dets.add(new IntString(Cacheado.getIdPorNombreCampo(cols[i]),""+valores[i]));
			SCon.getCache(ID).agregarDetalle1(ID,c.idTabla,id,dets);
		}
		return id;
	}

	// Elimina la fila si ninguna otra la usa (uso: consultas con su id como único parámetro).
	static void eliminarFicha(Usuario ID, String tabla, int id, String... usos) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(String uso: usos) if(Usuario_.get(ID,uso,id).size()>0) throw new CException("No se puede eliminar: está en uso.");
			Usuario_.ejecutar(ID,"DELETE FROM "+tabla+" WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int insertBank(Usuario ID, Bank b) throws CException { return grabar(ID,"Banco",C_BANCO,b,F_BANCO); }
	public void updateBank(Usuario ID, Bank b) throws CException { grabar(ID,"Banco",C_BANCO,b,F_BANCO); }
	public void deleteBank(Usuario ID, int id) throws CException { eliminarFicha(ID,"Banco",id,"SELECT Id FROM CuentaBancaria WHERE IdBanco=?"); }
	public int insertBankAccount(Usuario ID, BankAccount c) throws CException { return grabar(ID,"CuentaBancaria",C_CUENTA,c,F_CUENTA); }
	public void updateBankAccount(Usuario ID, BankAccount c) throws CException { grabar(ID,"CuentaBancaria",C_CUENTA,c,F_CUENTA); }
	public void deleteBankAccount(Usuario ID, int id) throws CException { eliminarFicha(ID,"CuentaBancaria",id); }
	public int insertEmployee(Usuario ID, Employee e) throws CException { return grabar(ID,"Empleado",C_EMPLEADO,e,F_EMPLEADO); }
	public void updateEmployee(Usuario ID, Employee e) throws CException { grabar(ID,"Empleado",C_EMPLEADO,e,F_EMPLEADO); }
	public void deleteEmployee(Usuario ID, int id) throws CException { eliminarFicha(ID,"Empleado",id,"SELECT Id FROM Documento WHERE IdVendedor=?"); }
	public int insertCostCenter(Usuario ID, CostCenter c) throws CException { return grabar(ID,"CentroCosto",C_CENTRO,c,F_CENTRO); }
	public void updateCostCenter(Usuario ID, CostCenter c) throws CException { grabar(ID,"CentroCosto",C_CENTRO,c,F_CENTRO); }
	public void deleteCostCenter(Usuario ID, int id) throws CException { eliminarFicha(ID,"CentroCosto",id); }
	public int insertWarehouse(Usuario ID, Warehouse w) throws CException { return grabar(ID,"Bodega",C_BODEGA,w,F_BODEGA); }
	public void updateWarehouse(Usuario ID, Warehouse w) throws CException { grabar(ID,"Bodega",C_BODEGA,w,F_BODEGA); }
	public void deleteWarehouse(Usuario ID, int id) throws CException { eliminarFicha(ID,"Bodega",id,"SELECT IdBodega FROM MovimientoStock WHERE IdBodega=?"); }
	public int insertCategory(Usuario ID, Object c) throws CException { return grabar(ID,"Categoria",C_CATEGORIA,c,F_CATEGORIA); }
	public void updateCategory(Usuario ID, Object c) throws CException { grabar(ID,"Categoria",C_CATEGORIA,c,F_CATEGORIA); }
	public void deleteCategory(Usuario ID, int id) throws CException { eliminarFicha(ID,"Categoria",id); }

	// ---- listas de precios y precios (PrecioLista: por modo, el precio neto y bruto, el factor sobre la lista base o el margen sobre el costo;
	// PrecioEspecial: el de un cliente, que manda sobre las listas)

	static final String C_LISTA="Nombre, IncluyeIva, IdListaBase, Activa, Tipo", F_LISTA="name/description, priceIncludesTax/taxIncluded, baseListId, active, type";

	public PriceList getPriceList(Usuario ID, int id, boolean conPrecios) throws CException {
		return ficha(ID,new PriceList(),"SELECT Id, "+C_LISTA+" FROM ListaPrecios WHERE Id=?",id,"id, "+F_LISTA);
	}

	// Lo que proponen los informes de stock: la primera lista de precios (con o sin IVA según ella) y la primera clasificación, o vacías.
	public facturacion.ent.DatosIniciales2 loadInitialData(Usuario ID, int idSucursal) throws CException {
		facturacion.ent.DatosIniciales2 d=new facturacion.ent.DatosIniciales2();
		Informe ids=Usuario_.leer(ID,0,"SELECT (SELECT MIN(Id) FROM ListaPrecios), (SELECT MIN(Id) FROM Clasificacion)");
		d.listaPrecios=getPriceList(ID,ids.getInt(0,0),false);
		if(d.listaPrecios==null) d.listaPrecios=new PriceList();
		d.clasificacion=d.classification=getClassification(ID,ids.getInt(0,1));
		if(d.clasificacion==null) d.clasificacion=d.classification=new Classification();
		d.modoVenta=d.tipoPrecio=d.listaPrecios.priceIncludesTax;
		return d;
	}
	// Lo que leen los vales de traspaso y de salida: si se ingresa el código del producto (opción ingresoCodigoVales).
	public facturacion.ent.DatosIniciales loadInitialData(Usuario ID) throws CException {
		facturacion.ent.DatosIniciales d=new facturacion.ent.DatosIniciales();
		d.useProductCode=d.codeEntry=new CatalogService_().getIntOption(ID,"ingresoCodigoVales");
		return d;
	}
	public facturacion.ent.DatosIniciales getInitialData(Usuario ID) throws CException { return loadInitialData(ID); }
	// Lo que lee la toma de inventario: además, la bodega del usuario (null si no tiene); el formato de impresión lo lee el vale.
	public facturacion.ent.DatosIniciales getDatosIniciales(Usuario ID) throws CException {
		facturacion.ent.DatosIniciales d=loadInitialData(ID);
		d.bodega=findWarehouseByUser(ID,ID.nick);
		return d;
	}

	public PriceList loadPriceList(Usuario ID, int id, boolean conPrecios) throws CException { return getPriceList(ID,id,conPrecios); }

	// La primera lista activa.
	public PriceList loadPriceList(Usuario ID, boolean conPrecios) throws CException {
		return ficha(ID,new PriceList(),"SELECT Id, "+C_LISTA+" FROM ListaPrecios WHERE Activa=? ORDER BY Id",1,"id, "+F_LISTA);
	}

	public void updatePriceList(Usuario ID, PriceList l) throws CException { grabar(ID,"ListaPrecios",C_LISTA,l,F_LISTA); }
	public String obtenerNombreLista(Usuario ID, int id) throws CException { return getPriceListName(ID,id); }

	// La lista (la primera activa si id es -1 o no es una lista, como el id de la pantalla que pregunta) para el editor de precios.
	public PriceListResult findPriceListSelection(Usuario ID, int id) throws CException {
		PriceListResult r=new PriceListResult();
		r.priceList=id==-1 ? null : getPriceList(ID,id,false);
		if(r.priceList==null) r.priceList=loadPriceList(ID,false);
		return r;
	}

	// Precio neto y bruto del producto en la lista según su modo, o null si la lista no lo tiene.
	static BigDecimal[] precioEnLista(Usuario ID, int idLista, int idProducto) throws SQLException {
		Informe inf=Usuario_.get(ID,"SELECT p.Modo, p.PrecioNeto, p.PrecioBruto, p.Factor, p.Margen, l.IdListaBase, (SELECT Costo FROM Producto WHERE Id=p.IdProducto) "+
				"FROM PrecioLista p, ListaPrecios l WHERE l.Id=p.IdListaPrecios AND p.IdListaPrecios=? AND p.IdProducto=?",idLista,idProducto);
		if(inf.size()==0) return null;
		int modo=inf.getInt(0,0);
		if(modo==PriceList.MODE_DELTA) {
			BigDecimal[] base=inf.getInt(0,5)==idLista ? null : precioEnLista(ID,inf.getInt(0,5),idProducto);
			if(base==null) return null;
			BigDecimal f=(BigDecimal)inf.get(0,3);
			return new BigDecimal[]{base[0].multiply(f).setScale(0,RoundingMode.HALF_UP),base[1].multiply(f).setScale(0,RoundingMode.HALF_UP)};
		}
		if(modo==PriceList.MARGIN_MODE) {
			BigDecimal costo=inf.get(0,6)==null ? BigDecimal.ZERO : new BigDecimal(""+inf.get(0,6));
			BigDecimal margen=((BigDecimal)inf.get(0,4)).movePointLeft(2), neto;
			// tipo de margen "D" (CatalogService_.getListMarginType): el costo dividido por (1 - margen); si no, por (1 + margen)
			if(Usuario_.get(ID,"SELECT Nombre FROM Opcion WHERE Nombre=? AND Texto=?","tipoMargenLista","D").size()>0) neto=costo.divide(BigDecimal.ONE.subtract(margen),0,RoundingMode.HALF_UP);
			else neto=costo.multiply(BigDecimal.ONE.add(margen)).setScale(0,RoundingMode.HALF_UP);
			return new BigDecimal[]{neto,neto.multiply(BigDecimal.ONE.add(IVA)).setScale(0,RoundingMode.HALF_UP)};
		}
		return new BigDecimal[]{(BigDecimal)inf.get(0,1),(BigDecimal)inf.get(0,2)};
	}

	// El precio del producto para el cliente: su precio especial, o el de la lista parcial, o el de la lista; neto o bruto (preciosConIva 1).
	public Price getPrice(Usuario ID, int idEmpresa, int idCliente, int idProducto, int idLista, int idListaParcial, int preciosConIva, BigDecimal cantidad, boolean pxc) throws CException {
		Price p=new Price();
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT PrecioNeto, PrecioBruto FROM PrecioEspecial WHERE IdCliente=? AND IdProducto=?",idCliente,idProducto);
			BigDecimal[] precio=inf.size()>0 ? new BigDecimal[]{(BigDecimal)inf.get(0,0),(BigDecimal)inf.get(0,1)} : null;
			if(precio==null && idListaParcial>0) precio=precioEnLista(ID,idListaParcial,idProducto);
			if(precio==null) precio=precioEnLista(ID,idLista,idProducto);
			SCon.liberarCon(ID);
			if(precio!=null) {
				p.net=precio[0];
				p.gross=precio[1];
				p.unitPrice=preciosConIva==1 ? p.gross : p.net;
			}
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return p;
	}

	public Price findPrice(Usuario ID, int idEmpresa, int idCliente, int idProducto, int idLista, int idListaParcial, int preciosConIva, BigDecimal cantidad, boolean pxc) throws CException {
		return getPrice(ID,idEmpresa,idCliente,idProducto,idLista,idListaParcial,preciosConIva,cantidad,pxc);
	}

	// Neto, de la lista (sin lista parcial).
	public Price findPrice(Usuario ID, Object idEmpresa, Object idCliente, Object idProducto, Object idLista, Object cantidad, boolean pxc) throws CException {
		return getPrice(ID,((Number)idEmpresa).intValue(),((Number)idCliente).intValue(),((Number)idProducto).intValue(),((Number)idLista).intValue(),0,0,
				cantidad instanceof BigDecimal ? (BigDecimal)cantidad : new BigDecimal(""+cantidad),pxc);
	}

	public Price obtenerPrecio(Usuario ID, int idEmpresa, int idCliente, int idProducto, int idLista, int idListaParcial, int preciosConIva, BigDecimal cantidad, boolean pxc) throws CException {
		return getPrice(ID,idEmpresa,idCliente,idProducto,idLista,idListaParcial,preciosConIva,cantidad,pxc);
	}

	public Informe obtenerUltimoPrecio(Usuario ID, int idCliente, int idProducto, int preciosConIva) throws CException { return getLastPrices(ID,idCliente,idProducto,preciosConIva); }

	// Fija, para los productos (sus ids) en la lista, el modo y sus valores.
	static void fijarPrecios(Usuario ID, Vector productos, int idLista, int modo, BigDecimal neto, BigDecimal bruto, BigDecimal factor, BigDecimal margen) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: productos) {
				Usuario_.ejecutar(ID,"DELETE FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",idLista,o);
				Usuario_.ejecutar(ID,"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, Factor, Margen) VALUES(?, ?, ?, ?, ?, ?, ?)",
						idLista,o,modo,neto,bruto,factor,margen);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void savePrices(Usuario ID, Object productos, Object idLista, BigDecimal neto, BigDecimal bruto, int modo) throws CException {
		fijarPrecios(ID,(Vector)productos,(Integer)idLista,PriceList.MODE_PRICE,neto,bruto,BigDecimal.ONE,BigDecimal.ZERO);
	}

	public void saveDelta(Usuario ID, Object productos, Object idLista, BigDecimal factor, int modo) throws CException {
		fijarPrecios(ID,(Vector)productos,(Integer)idLista,PriceList.MODE_DELTA,BigDecimal.ZERO,BigDecimal.ZERO,factor,BigDecimal.ZERO);
	}

	public void saveMargin(Usuario ID, Object productos, Object idLista, BigDecimal margen, int modo) throws CException {
		fijarPrecios(ID,(Vector)productos,(Integer)idLista,PriceList.MARGIN_MODE,BigDecimal.ZERO,BigDecimal.ZERO,BigDecimal.ONE,margen);
	}

	public void addSpecialPrice(Usuario ID, int idCliente, int idProducto, BigDecimal neto, BigDecimal bruto) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM PrecioEspecial WHERE IdCliente=? AND IdProducto=?",idCliente,idProducto);
			Usuario_.ejecutar(ID,"INSERT INTO PrecioEspecial(IdCliente, IdProducto, PrecioNeto, PrecioBruto) VALUES(?, ?, ?, ?)",idCliente,idProducto,neto,bruto);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public Vector listPrinters(Usuario ID) throws CException { return getPrinters(ID); }
	public Vector listWarehouses(Usuario ID, int nivel) throws CException { return getWarehouses(ID,nivel); }
	public void setSeller(Usuario ID, Vector clientes, int idVendedor) throws CException { marcar(ID,"UPDATE Cliente SET IdVendedor=? WHERE Id=?",clientes,idVendedor); }

	// ---- contactos de clientes (ContactoCliente) y de proveedores (ContactoProveedor)

	static final String C_CONTACTO="IdCliente, Nombre, Cargo, Departamento, Email, Fono1, Celular, Notas, Atencion";
	static final String F_CONTACTO="clientId, name, position, department, email, phone, mobile, notes, attention";
	static final String C_CONTACTO_PROV="IdProveedor, Nombre, Cargo, Email, Fono, Celular, Notas", F_CONTACTO_PROV="clientId, name, position, email, phone, mobile, notes";

	public Contact findContact(Usuario ID, int id) throws CException { return ficha(ID,new Contact(),"SELECT Id, "+C_CONTACTO+" FROM ContactoCliente WHERE Id=?",id,"id, "+F_CONTACTO); }
	public int insertContact(Usuario ID, Object c) throws CException { return grabar(ID,"ContactoCliente",C_CONTACTO,c,F_CONTACTO); }
	public void updateContact(Usuario ID, Object c) throws CException { grabar(ID,"ContactoCliente",C_CONTACTO,c,F_CONTACTO); }

	// Contactos del cliente: nombre, cargo, teléfono, email; su id en la columna extra id.
	public Informe getContacts(Usuario ID, int idCliente, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Cargo, Fono1, Email, Id FROM ContactoCliente WHERE IdCliente=? ORDER BY Nombre",idCliente);
		inf.pasarAExtra(4,"id");
		return inf;
	}

	public SupplierContact findSupplierContact(Usuario ID, int id) throws CException {
		return ficha(ID,new SupplierContact(),"SELECT Id, "+C_CONTACTO_PROV+" FROM ContactoProveedor WHERE Id=?",id,"id, "+F_CONTACTO_PROV);
	}

	public Object getSupplierContact(Usuario ID, int id) throws CException { return findSupplierContact(ID,id); }
	public int insertSupplierContact(Usuario ID, SupplierContact c) throws CException { return grabar(ID,"ContactoProveedor",C_CONTACTO_PROV,c,F_CONTACTO_PROV); }
	public void updateSupplierContact(Usuario ID, SupplierContact c) throws CException { grabar(ID,"ContactoProveedor",C_CONTACTO_PROV,c,F_CONTACTO_PROV); }
	public void deleteSupplierContact(Usuario ID, int id) throws CException { eliminarFicha(ID,"ContactoProveedor",id); }

	// Contactos del proveedor: nombre, cargo, teléfono, email; su id en la columna extra id.
	public Informe getSupplierContacts(Usuario ID, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Cargo, Fono, Email, Id FROM ContactoProveedor WHERE IdProveedor=? ORDER BY Nombre",idProveedor);
		inf.pasarAExtra(4,"id");
		return inf;
	}

	public Informe getSupplierContacts(Usuario ID, int idProveedor, int tipo) throws CException { return getSupplierContacts(ID,idProveedor); }

	// ---- rangos de folios autorizados (RangoFolios: por tipo, desde-hasta y sucursal)

	// Agrega el rango si no se cruza con otro del tipo; reemplazando, borra antes los que se cruzan.
	static void agregarRango(Usuario ID, FolioRange r, boolean reemplazar) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(r.from<1 || r.to<r.from) throw new CException("El rango "+r.from+" - "+r.to+" no es válido.");
			String cruce="FROM RangoFolios WHERE Tipo=? AND Desde<=? AND Hasta>=?";
			if(reemplazar) Usuario_.ejecutar(ID,"DELETE "+cruce,r.docType,r.to,r.from);
			else if(Usuario_.get(ID,"SELECT Desde "+cruce,r.docType,r.to,r.from).size()>0) throw new CException("El rango "+r.from+" - "+r.to+" se cruza con otro ya asignado.");
			Usuario_.ejecutar(ID,"INSERT INTO RangoFolios(Tipo, Desde, Hasta, IdSucursal) VALUES(?, ?, ?, ?)",r.docType,r.from,r.to,r.branchId);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void addRange(Usuario ID, FolioRange r) throws CException { agregarRango(ID,r,false); }
	public void overwriteRange(Usuario ID, FolioRange r) throws CException { agregarRango(ID,r,true); }

	// ids: el inicio (Desde) de cada rango.
	public void deleteRanges(Usuario ID, int tipo, Vector ids) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object desde: ids) Usuario_.ejecutar(ID,"DELETE FROM RangoFolios WHERE Tipo=? AND Desde=?",tipo,desde);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public Informe getAssignedRanges(Usuario ID, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT r.Desde, r.Hasta, COALESCE(s.Nombre, '') FROM RangoFolios r LEFT JOIN Sucursal s ON s.Id=r.IdSucursal WHERE r.Tipo=? ORDER BY r.Desde",tipo);
		inf.setTitulosColumnas(new String[]{"Desde","Hasta","Sucursal"});
		return inf;
	}

	// Los folios usados del tipo dentro de sus rangos: número, fecha y si está anulado.
	public Informe getUsedFolios(Usuario ID, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Numero, d.Fecha, CASE WHEN d.Nula=1 THEN 'ANULADO' ELSE '' END FROM Documento d WHERE d.Tipo=? AND d.IdProveedor=0 "+
				"AND EXISTS(SELECT * FROM RangoFolios r WHERE r.Tipo=d.Tipo AND d.Numero BETWEEN r.Desde AND r.Hasta) ORDER BY d.Numero",tipo);
		for(int i=0; i<inf.size(); i++) inf.set(i,1,new Fecha(inf.getInt(i,1)));
		inf.setTitulosColumnas(new String[]{"Folio","Fecha","Estado"});
		return inf;
	}

	// Por tipo con rangos: autorizados, usados, disponibles y el siguiente; el tipo en la columna extra tipoDoc.
	public Informe getFolioSummary(Usuario ID) throws CException {
		Informe tipos=Usuario_.leer(ID,0,"SELECT r.Tipo, MIN(r.Desde), MAX(r.Hasta), SUM(r.Hasta-r.Desde+1), (SELECT COUNT(*) FROM Documento d WHERE d.Tipo=r.Tipo AND d.IdProveedor=0 "+
				"AND EXISTS(SELECT * FROM RangoFolios x WHERE x.Tipo=d.Tipo AND d.Numero BETWEEN x.Desde AND x.Hasta)) FROM RangoFolios r GROUP BY r.Tipo ORDER BY r.Tipo");
		Informe resp=new Informe();
		resp.setTitulosColumnas(new String[]{"Documento","Rangos","Autorizados","Usados","Disponibles","Siguiente"}); // el tipo pasa a la columna extra
		for(int i=0; i<tipos.size(); i++) {
			int tipo=tipos.getInt(i,0);
			long autorizados=tipos.getLong(i,3), usados=tipos.getLong(i,4);
			String siguiente;
			try { siguiente=""+getNextFolio(ID,tipo); } catch(CException e) { siguiente="-"; }
			resp.agregarComoFila(DocumentTypes.nameOf(tipo),tipos.get(i,1)+" - "+tipos.get(i,2),autorizados,usados,autorizados-usados,siguiente,tipo);
		}
		resp.pasarAExtra(6,"tipoDoc");
		return resp;
	}

	public long nextFolio(Usuario ID, int tipo, int idSucursal) throws CException { return getNextFolio(ID,tipo); }

	// ---- observaciones de empleados y sus tipos; la glosa de documentos

	static final String C_OBSERVACION="Fecha, IdEmpleado, Texto, IdTipo", F_OBSERVACION="date, employeeId, text, typeId";
	static final String C_TIPO_OBS="Nombre, NombreCorto, Descripcion, Caracter, Inactivo", F_TIPO_OBS="name, shortName, description, character, status";

	public Observation getObservation(Usuario ID, int id) throws CException { return ficha(ID,new Observation(),"SELECT Id, "+C_OBSERVACION+" FROM Observacion WHERE Id=?",id,"id, "+F_OBSERVACION); }
	public int insertObservation(Usuario ID, Observation o) throws CException { return grabar(ID,"Observacion",C_OBSERVACION,o,F_OBSERVACION); }
	public void updateObservation(Usuario ID, Observation o) throws CException { grabar(ID,"Observacion",C_OBSERVACION,o,F_OBSERVACION); }
	public void deleteObservation(Usuario ID, int id) throws CException { eliminarFicha(ID,"Observacion",id); }
	public ObservationType getObservationType(Usuario ID, int id) throws CException { return ficha(ID,new ObservationType(),"SELECT Id, "+C_TIPO_OBS+" FROM TipoObservacion WHERE Id=?",id,"id, "+F_TIPO_OBS); }
	public int addObservationType(Usuario ID, ObservationType t) throws CException { return grabar(ID,"TipoObservacion",C_TIPO_OBS,t,F_TIPO_OBS); }
	public void updateObservationType(Usuario ID, ObservationType t) throws CException { grabar(ID,"TipoObservacion",C_TIPO_OBS,t,F_TIPO_OBS); }
	public void deleteObservationType(Usuario ID, int id) throws CException { eliminarFicha(ID,"TipoObservacion",id,"SELECT Id FROM Observacion WHERE IdTipo=?"); }

	// La glosa de los documentos (sus ids).
	public void setObservation(Usuario ID, Vector ids, String glosa) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object id: ids) Usuario_.ejecutar(ID,"UPDATE Documento SET Glosa=? WHERE Id=?",glosa,id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateObservation(Usuario ID, Vector ids, String glosa) throws CException { setObservation(ID,ids,glosa); }

	// ---- stock de productos (la suma de MovimientoStock; Producto.ControlStock 1: se controla, StockMin: el mínimo)

	// De los productos (sus ids), los que tienen stock distinto de cero.
	public Vector getWithStock(Usuario ID, Vector productos) throws CException {
		Vector<Integer> resp=new Vector<Integer>();
		for(Object id: productos)
			if(((BigDecimal)Usuario_.leer(ID,0,"SELECT COALESCE(SUM(Cantidad), 0) FROM MovimientoStock WHERE IdProducto=?",id).get(0,0)).signum()!=0) resp.add(((Number)id).intValue());
		return resp;
	}

	// Deja en cero el stock de los productos en cada bodega, con un movimiento de ajuste (sin documento).
	public void deleteStock(Usuario ID, Vector productos) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object id: productos) Usuario_.ejecutar(ID,"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdProducto, IdBodega, Cantidad) "+
					"SELECT 0, ?, IdProducto, IdBodega, -SUM(Cantidad) FROM MovimientoStock WHERE IdProducto=? GROUP BY IdProducto, IdBodega HAVING SUM(Cantidad)<>0",new Fecha().toInt(),id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void setStockFlag(Usuario ID, Vector productos, boolean controla) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object id: productos) Usuario_.ejecutar(ID,"UPDATE Producto SET ControlStock=? WHERE Id=?",controla ? 1 : 0,id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Productos con control de stock bajo su mínimo: código, descripción, stock, mínimo.
	public Informe getLowStockAlerts(Usuario ID, boolean porSucursal) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT p.Codigo, p.Descripcion, COALESCE((SELECT SUM(m.Cantidad) FROM MovimientoStock m WHERE m.IdProducto=p.Id), 0) s, p.StockMin "+
				"FROM Producto p WHERE p.ControlStock=? AND COALESCE((SELECT SUM(m.Cantidad) FROM MovimientoStock m WHERE m.IdProducto=p.Id), 0)<p.StockMin ORDER BY p.Descripcion",1);
		inf.setTitulosColumnas(new String[]{"Código","Descripción","Stock","Mínimo"});
		return inf;
	}

	public boolean hasLowStockChanges(Usuario ID, boolean porSucursal) throws CException { return getLowStockAlerts(ID,porSucursal).size()>0; }

	// ---- depósitos en cuentas bancarias (Deposito; Fecha aaaammdd)

	static final String C_DEPOSITO_B="Fecha, IdCuenta, Monto, Tipo, Descripcion, Usuario, FechaRegistro", F_DEPOSITO_B="date, accountId, amount, typeId, description, user, registeredDate";
	static final String C_DEPOSITO="Fecha, IdCuenta, Monto, Tipo, Descripcion, NumeroComprobante", F_DEPOSITO="date, destinationId, amount, kind, observation, receiptNumber";

	// Quien lo registra y cuándo.
	public int insertBankDeposit(Usuario ID, BankDeposit d) throws CException {
		d.user=ID.nick;
		d.registeredDate=new Fecha();
		return grabar(ID,"Deposito",C_DEPOSITO_B,d,F_DEPOSITO_B);
	}

	public void updateBankDeposit(Usuario ID, BankDeposit d) throws CException { grabar(ID,"Deposito",C_DEPOSITO_B,d,F_DEPOSITO_B); }
	public BankDeposit getBankDeposit(Usuario ID, int id) throws CException { return ficha(ID,new BankDeposit(),"SELECT Id, "+C_DEPOSITO_B+" FROM Deposito WHERE Id=?",id,"id, "+F_DEPOSITO_B); }
	public void deleteBankDeposit(Usuario ID, int id) throws CException { eliminarFicha(ID,"Deposito",id); }
	public int insertDeposit(Usuario ID, Deposit d) throws CException { return grabar(ID,"Deposito",C_DEPOSITO,d,F_DEPOSITO); }
	public void updateDeposit(Usuario ID, Deposit d) throws CException { grabar(ID,"Deposito",C_DEPOSITO,d,F_DEPOSITO); }
	public Deposit findDeposit(Usuario ID, int id) throws CException { return ficha(ID,new Deposit(),"SELECT Id, "+C_DEPOSITO+" FROM Deposito WHERE Id=?",id,"id, "+F_DEPOSITO); }
	public void deleteDeposit(Usuario ID, int id) throws CException { eliminarFicha(ID,"Deposito",id); }
	public void eliminarDeposito(Usuario ID, int id) throws CException { eliminarFicha(ID,"Deposito",id); }
	public void removeDeposito(Usuario ID, int id) throws CException { eliminarFicha(ID,"Deposito",id); }

	public void cambiarCuentaDepositos(Usuario ID, Vector depositos, int idCuenta) throws CException { marcar(ID,"UPDATE Deposito SET IdCuenta=? WHERE Id=?",depositos,idCuenta); }

	public void cambiarFechaDepositos(Usuario ID, Vector depositos, Fecha fecha) throws CException { marcar(ID,"UPDATE Deposito SET Fecha=? WHERE Id=?",depositos,fecha.toInt()); }

	// ---- libros (Libro: Tipo 1 de ventas, 2 de compras, 3 de guías de despacho, de un período; Estado 1 abierto, 3 cerrado,
	// 2 declarado, 5 por rectificar)

	static final int VENTAS=1, COMPRAS=2, GUIAS=3, ABIERTO=1, DECLARADO=2, CERRADO=3, POR_RECTIFICAR=5;
	static final String[] ESTADOS_LIBRO={"","Abierto","Declarado","Cerrado","","Por rectificar"};

	// Crea el libro del período si no hay otro del mismo tipo que se cruce con él.
	static void crearLibro(Usuario ID, int tipo, Periodo p) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM Libro WHERE Tipo=? AND Desde<=? AND Hasta>=?",tipo,p.fechaFin.toInt(),p.fechaIni.toInt()).size()>0)
				throw new CException("Ya existe un libro que abarca parte del período "+p+".");
			Usuario_.ejecutar(ID,"INSERT INTO Libro(Id, Tipo, Desde, Hasta, Estado) VALUES(?, ?, ?, ?, ?)",SCon.getId(ID,"Libro"),tipo,p.fechaIni.toInt(),p.fechaFin.toInt(),ABIERTO);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void createSalesBook(Usuario ID, Periodo p) throws CException { crearLibro(ID,VENTAS,p); }
	public void createPurchaseBook(Usuario ID, Periodo p) throws CException { crearLibro(ID,COMPRAS,p); }
	public void createBook(Usuario ID, Periodo p) throws CException { crearLibro(ID,VENTAS,p); }

	public Libro findBook(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Estado, CodigoAutorizacion, CodigoRectificacion, Desde, Hasta FROM Libro WHERE Id=?",id);
		if(inf.size()==0) return null;
		Libro l=llenar(new Libro(),inf,0,"id, state, authCode, rectificationCode");
		l.period=new Fecha(inf.getInt(0,4))+" - "+new Fecha(inf.getInt(0,5));
		return l;
	}

	public Libro getLibro(Usuario ID, int id) throws CException { return findBook(ID,id); }
	public Libro getLedger(Usuario ID, int id) throws CException { return findBook(ID,id); }
	public Libro getSalesBook(Usuario ID, int id) throws CException { return findBook(ID,id); }
	public Libro getPurchaseBook(Usuario ID, int id) throws CException { return findBook(ID,id); }
	public Libro getLibroVentas(Usuario ID, int id) throws CException { return findBook(ID,id); }
	public Libro getLibroCompras(Usuario ID, int id) throws CException { return findBook(ID,id); }

	// Cambia el estado del libro si está en el estado que se pide (desde).
	static void cambiarEstado(Usuario ID, int id, int desde, int hasta, String error) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE Libro SET Estado=? WHERE Id=? AND Estado=?",hasta,id,desde)==0) throw new CException(error);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void closeBook(Usuario ID, int id) throws CException { cambiarEstado(ID,id,ABIERTO,CERRADO,"Sólo se cierra un libro abierto."); }
	public void closeLibro(Usuario ID, int id) throws CException { closeBook(ID,id); }
	public void cerrarLibro(Usuario ID, int id) throws CException { closeBook(ID,id); }
	public void closeLedger(Usuario ID, int id) throws CException { closeBook(ID,id); }
	public void declareLedger(Usuario ID, int id) throws CException { declareBook(ID,id); }
	public void declareBook(Usuario ID, int id) throws CException { cambiarEstado(ID,id,CERRADO,DECLARADO,"Sólo se declara un libro cerrado."); }
	public void declareLibro(Usuario ID, int id) throws CException { declareBook(ID,id); }
	public void declararLibro(Usuario ID, int id) throws CException { declareBook(ID,id); }

	// Reabre un libro cerrado; uno declarado, sólo con el código de autorización del SII; uno por rectificar, con su código de rectificación.
	public void reopenBook(Usuario ID, int id, boolean conCodigo, String codigo, boolean conCodigoRectif) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Estado FROM Libro WHERE Id=?",id);
			if(inf.size()==0) throw new CException("No existe el libro "+id+".");
			int estado=inf.getInt(0,0);
			if(estado==ABIERTO) throw new CException("El libro ya está abierto.");
			if(estado==DECLARADO && (!conCodigo || codigo==null || codigo.trim().length()==0)) throw new CException("Un libro declarado se reabre sólo con el código de autorización.");
			if(estado==DECLARADO) Usuario_.ejecutar(ID,"UPDATE Libro SET CodigoAutorizacion=? WHERE Id=?",codigo.trim(),id);
			if(estado==POR_RECTIFICAR && conCodigoRectif && codigo!=null) Usuario_.ejecutar(ID,"UPDATE Libro SET CodigoRectificacion=? WHERE Id=?",codigo.trim(),id);
			Usuario_.ejecutar(ID,"UPDATE Libro SET Estado=? WHERE Id=?",ABIERTO,id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void reopenLedger(Usuario ID, int id, boolean conCodigo, String codigo, boolean rectificar) throws CException { reopenBook(ID,id,conCodigo,codigo,rectificar); }
	public void reopenLibro(Usuario ID, int id, boolean conCodigo, String codigo, boolean rectificar) throws CException { reopenBook(ID,id,conCodigo,codigo,rectificar); }
	public void reabrirLibro(Usuario ID, int id, boolean conCodigo, String codigo, boolean rectificar) throws CException { reopenBook(ID,id,conCodigo,codigo,rectificar); }

	// Sólo un libro abierto se elimina.
	public void deleteBook(Usuario ID, int id) throws CException {
		if(Usuario_.leer(ID,0,"SELECT Estado FROM Libro WHERE Id=?",id).getInt(0,0)!=ABIERTO) throw new CException("Sólo se elimina un libro abierto.");
		eliminarFicha(ID,"Libro",id);
	}

	public void deleteSalesBook(Usuario ID, int id) throws CException { deleteBook(ID,id); }
	public void deletePurchaseBook(Usuario ID, int id) throws CException { deleteBook(ID,id); }
	public void eliminarLibroGuias(Usuario ID, int id) throws CException { deleteBook(ID,id); }

	// Los libros del tipo: desde, hasta, estado (soloActivos: sin los declarados; soloVigentes: los abiertos); su id en la columna extra Id.
	static Informe listarLibros(Usuario ID, int tipo, boolean soloActivos, boolean soloVigentes) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Desde, Hasta, Estado, Id FROM Libro WHERE Tipo=? AND (Estado<>? OR ?=0) AND (Estado=? OR ?=0) ORDER BY Desde DESC",
				tipo,DECLARADO,soloActivos ? 1 : 0,ABIERTO,soloVigentes ? 1 : 0);
		for(int i=0; i<inf.size(); i++) {
			inf.set(i,0,new Fecha(inf.getInt(i,0)));
			inf.set(i,1,new Fecha(inf.getInt(i,1)));
			inf.set(i,2,ESTADOS_LIBRO[inf.getInt(i,2)]);
		}
		inf.setTitulosColumnas(new String[]{"Desde","Hasta","Estado"}); // el id pasa a la columna extra
		inf.pasarAExtra(3,"Id");
		return inf;
	}

	public Informe listarLibrosVenta(Usuario ID, boolean soloActivos, boolean soloVigentes) throws CException { return listarLibros(ID,VENTAS,soloActivos,soloVigentes); }
	public Informe listarLibrosCompra(Usuario ID, boolean soloActivos, boolean soloVigentes) throws CException { return listarLibros(ID,COMPRAS,soloActivos,soloVigentes); }
	public Informe listarLibrosGuiasDespacho(Usuario ID, boolean soloActivos, boolean soloVigentes) throws CException { return listarLibros(ID,GUIAS,soloActivos,soloVigentes); }
	public Informe buscarLibros(Usuario ID, boolean soloActivos, boolean soloVigentes) throws CException { return listarLibros(ID,VENTAS,soloActivos,soloVigentes); }

	public void setAuthCode(Usuario ID, int id, String codigo) throws CException { Usuario_.escribir(ID,0,"UPDATE Libro SET CodigoAutorizacion=? WHERE Id=?",codigo,id); }
	public void cancelRectification(Usuario ID, int id) throws CException { cambiarEstado(ID,id,POR_RECTIFICAR,DECLARADO,"El libro no está por rectificar."); }

	// Un documento está bloqueado si su fecha cae en un libro de su clase (ventas o compras) que no está abierto.
	public boolean isLocked(Usuario ID, int idDocumento) throws CException {
		return Usuario_.leer(ID,0,"SELECT l.Id FROM Libro l, Documento d WHERE d.Id=? AND l.Tipo=CASE WHEN d.Compra=1 THEN ? ELSE ? END "+
				"AND d.Fecha BETWEEN l.Desde AND l.Hasta AND l.Estado<>?",idDocumento,COMPRAS,VENTAS,ABIERTO).size()>0;
	}

	// Los documentos del período del libro, como fetchBackupAlt.
	public Archivo fetchEntityBackup(Usuario ID, int idLibro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Desde, Hasta FROM Libro WHERE Id=?",idLibro);
		if(inf.size()==0) throw new CException("No existe el libro "+idLibro+".");
		return fetchBackupAlt(ID,new Periodo(new Fecha(inf.getInt(0,0)),new Fecha(inf.getInt(0,1))));
	}

	// ---- impresoras (Impresora) y la cola de impresión (IMPRESION: lo que un puesto pide imprimir en otro)

	static final String C_IMPRESORA="Nombre, NombreCompleto, Descripcion, Ruta", F_IMPRESORA="nombre, nombreCompleto, descripcion, ruta";

	public Impresora getPrinter(Usuario ID, int id) throws CException { return ficha(ID,new Impresora(),"SELECT Id, "+C_IMPRESORA+" FROM Impresora WHERE Id=?",id,"id, "+F_IMPRESORA); }
	public String getPrinterName(Usuario ID, int id) throws CException { return getCampo(ID,"Impresora","Nombre","Id",id); }
	public int insertPrinter(Usuario ID, Impresora i) throws CException { return grabar(ID,"Impresora",C_IMPRESORA,i,F_IMPRESORA); }
	public void updatePrinter(Usuario ID, Impresora i) throws CException { grabar(ID,"Impresora",C_IMPRESORA,i,F_IMPRESORA); }
	public void deletePrinter(Usuario ID, int id) throws CException { eliminarFicha(ID,"Impresora",id); }

	// Deja en la cola el documento (número y tipo) para la impresora o el puesto asignado, con su formato y modo de copias.
	public void queuePrint(Usuario ID, PrintRequest r) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"INSERT INTO IMPRESION(Id, Numero, Tipo, IdAsignado, Asignado, IdFormato, ModoCopias, ConDetalle, Usuario, Fecha) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					SCon.getId(ID,"IMPRESION"),r.number!=0 ? r.number : r.documentNumber,r.documentType!=0 ? r.documentType : r.docType,r.assigneeId,r.assignee,r.formatId,r.copyMode,r.withDetails,ID.nick,new Fecha().toInt());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void enviarImpresion(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }
	public void imprimir(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }
	public void print(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }
	public void registerPrint(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }
	public void savePrintRequest(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }
	public void sendPrint(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }
	public void sendPrintJob(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }
	public void sendPrintRequest(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }
	public void submitPrintRequest(Usuario ID, PrintRequest r) throws CException { queuePrint(ID,r); }

	// ---- comunas y sus alias (AliasComuna: otro nombre con que llega una comuna, p. ej. en los datos de un cliente)

	public int insertCommune(Usuario ID, Comuna c) throws CException { return grabar(ID,"Comuna","Nombre, IdCiudad",c,"nombre, idCiudad"); }
	public void updateCommune(Usuario ID, Comuna c) throws CException { grabar(ID,"Comuna","Nombre, IdCiudad",c,"nombre, idCiudad"); }
	public void deleteCommune(Usuario ID, int id) throws CException { eliminarFicha(ID,"Comuna",id,"SELECT Id FROM Cliente WHERE IdComuna=?","SELECT Id FROM AliasComuna WHERE IdComuna=?"); }
	public void moveCommunesToCity(Usuario ID, Vector comunas, int idCiudad) throws CException { marcar(ID,"UPDATE Comuna SET IdCiudad=? WHERE Id=?",comunas,idCiudad); }

	// Un alias no puede repetir el nombre de una comuna ni de otro alias.
	public void addCommuneAlias(Usuario ID, Alias a) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM Comuna WHERE UPPER(Nombre)=UPPER(?) UNION SELECT Id FROM AliasComuna WHERE UPPER(Nombre)=UPPER(?)",a.nombre,a.nombre).size()>0)
				throw new CException("Ya existe una comuna o alias "+a.nombre+".");
			Usuario_.ejecutar(ID,"INSERT INTO AliasComuna(Id, IdComuna, Nombre) VALUES(?, ?, ?)",SCon.getId(ID,"AliasComuna"),a.idEntidad,a.nombre);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void agregarAlias(Usuario ID, Alias a) throws CException { addCommuneAlias(ID,a); }
	public void addCommuneAliases(Usuario ID, Vector nombres, int idComuna) throws CException { for(Object n: nombres) addCommuneAlias(ID,new Alias(idComuna,""+n)); }
	public void deleteCommuneAlias(Usuario ID, int id) throws CException { eliminarFicha(ID,"AliasComuna",id); }
	public void eliminarAlias(Usuario ID, int id) throws CException { eliminarFicha(ID,"AliasComuna",id); }

	// Alias y su comuna; el id del alias en la columna extra id.
	public Informe getCommuneAliases(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT a.Nombre, c.Nombre, a.Id FROM AliasComuna a, Comuna c WHERE a.IdComuna=c.Id ORDER BY a.Nombre");
		inf.setTitulosColumnas(new String[]{"Alias","Comuna"}); // el id pasa a la columna extra
		inf.pasarAExtra(2,"id");
		return inf;
	}

	public Informe listarAlias(Usuario ID) throws CException { return getCommuneAliases(ID); }

	// De los nombres, los que no son ni comuna ni alias.
	public Vector findUnregisteredCommunes(Usuario ID, Vector nombres) throws CException {
		Vector<String> resp=new Vector<String>();
		for(Object n: nombres)
			if(Usuario_.leer(ID,0,"SELECT Id FROM Comuna WHERE UPPER(Nombre)=UPPER(?) UNION SELECT Id FROM AliasComuna WHERE UPPER(Nombre)=UPPER(?)",n,n).size()==0) resp.add(""+n);
		return resp;
	}

	// ---- metas de venta por vendedor y mes (MetaVenta)

	public void addGoal(Usuario ID, GoalEntry m) throws CException {
		if(Usuario_.leer(ID,0,"SELECT Monto FROM MetaVenta WHERE Anio=? AND Mes=? AND IdVendedor=?",m.year,m.month,m.sellerId).size()>0)
			throw new CException("El vendedor ya tiene meta para "+m.month+"/"+m.year+".");
		Usuario_.escribir(ID,0,"INSERT INTO MetaVenta(Anio, Mes, IdVendedor, Monto) VALUES(?, ?, ?, ?)",m.year,m.month,m.sellerId,m.amount);
	}

	public void updateGoal(Usuario ID, GoalEntry m) throws CException {
		Usuario_.escribir(ID,0,"UPDATE MetaVenta SET Monto=? WHERE Anio=? AND Mes=? AND IdVendedor=?",m.amount,m.year,m.month,m.sellerId);
	}

	public void deleteGoal(Usuario ID, int mes, int anio, int idVendedor) throws CException {
		Usuario_.escribir(ID,0,"DELETE FROM MetaVenta WHERE Anio=? AND Mes=? AND IdVendedor=?",anio,mes,idVendedor);
	}

	// Copia al mes las metas del mes anterior de los vendedores que aún no tienen.
	public void copyPreviousMonthGoals(Usuario ID, int mes, int anio) throws CException {
		int mesAnt=mes==1 ? 12 : mes-1, anioAnt=mes==1 ? anio-1 : anio;
		Usuario_.escribir(ID,0,"INSERT INTO MetaVenta(Anio, Mes, IdVendedor, Monto) SELECT ?, ?, a.IdVendedor, a.Monto FROM MetaVenta a WHERE a.Anio=? AND a.Mes=? "+
				"AND NOT EXISTS(SELECT * FROM MetaVenta b WHERE b.Anio=? AND b.Mes=? AND b.IdVendedor=a.IdVendedor)",anio,mes,anioAnt,mesAnt,anio,mes);
	}

	// ---- cilindros (Cilindro: Z, medida, dientes y estado)

	static final String C_CILINDRO="Z, Medida, Dientes, Estado", F_CILINDRO="z, measure, teeth, status";

	public Cylinder getCylinder(Usuario ID, int id) throws CException { return ficha(ID,new Cylinder(),"SELECT Id, "+C_CILINDRO+" FROM Cilindro WHERE Id=?",id,"id, "+F_CILINDRO); }
	public Object findCylinderByZ(Usuario ID, Object z) throws CException { return ficha(ID,new Cylinder(),"SELECT Id, "+C_CILINDRO+" FROM Cilindro WHERE Z=?",""+z,"id, "+F_CILINDRO); }
	public Vector getCylinders(Usuario ID, int estado) throws CException { return fichas(ID,Cylinder.class,"id, "+F_CILINDRO,"SELECT Id, "+C_CILINDRO+" FROM Cilindro WHERE Estado=? ORDER BY Z",estado); }
	public int addCylinder(Usuario ID, Cylinder c) throws CException { return grabar(ID,"Cilindro",C_CILINDRO,c,F_CILINDRO); }
	public void updateCylinder(Usuario ID, Cylinder c) throws CException { grabar(ID,"Cilindro",C_CILINDRO,c,F_CILINDRO); }
	public void deleteCylinder(Usuario ID, int id) throws CException { eliminarFicha(ID,"Cilindro",id); }

	public int insertPriceList(Usuario ID, PriceList l) throws CException { return grabar(ID,"ListaPrecios",C_LISTA,l,F_LISTA); }
	public String getProductName(Usuario ID, int id) throws CException { return getCampo(ID,"Producto","Descripcion","Id",id); }

	// Las claves (CreditNote: id, número, tipo...) de los documentos relacionados con el de ese id, o de ese número y tipo.
	public Vector getRelatedDocuments(Usuario ID, int idDocumento) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdRelacionado FROM DocumentoRelacionado WHERE IdDocumento=? ORDER BY IdRelacionado",idDocumento);
		Vector<CreditNote> resp=new Vector<CreditNote>();
		for(int i=0; i<inf.size(); i++) resp.add(findCreditNote(ID,inf.getInt(i,0)));
		return resp;
	}

	public Vector getRelatedDocuments(Usuario ID, int numero, int tipo) throws CException { return getRelatedDocuments(ID,findDocumentId(ID,numero,0,tipo)); }

	// ---- opciones de facturas y de clientes (tabla Opcion, como las de CatalogService_) y formato de las cartas de presentación

	public Valores getInvoiceSettings(Usuario ID) throws CException {
		return CatalogService_.getValores(ID,"tipoFacturaPD","confirmarCPFV","indicarCanalVentaF","confirmarCanalVentaF","campoCodigoRapidoFV",
				"mostrarAvisoSinStockEnPasoDetallesF","pedirProductoPrimeroFV","mostrarPreciosAlBuscarPOSF","modalidadCantYProdF","avisarAlTerminarSinPagoFV",
				"tipoNotaCreditoPD","tipoNotaDebitoPD","campoCodigoRapidoNCDV","pedirProductoPrimeroNCDV","accesoFVReceptor","despachoF","factGNDesc",
				"factGAgrupDistPrec","factGAgrupDistDesc","nCopiasN");
	}

	public void saveInvoiceSettings(Usuario ID, int tipoFactura, int confirmarCP, int indicarCanal, int confirmarCanal, int codigoRapido, int avisoSinStock,
			int pedirProductoPrimero, int mostrarPrecios, int cantYProd, int avisarSinPago, int tipoNC, int tipoND, int codigoRapidoNCND,
			int pedirProductoPrimeroNCND, int accesoReceptor, int despacho, int gnDesc, int agrupDistPrec, int agrupDistDesc, int nCopias) throws CException {
		CatalogService_.setOpciones(ID,"tipoFacturaPD",tipoFactura,"confirmarCPFV",confirmarCP,"indicarCanalVentaF",indicarCanal,"confirmarCanalVentaF",confirmarCanal,
				"campoCodigoRapidoFV",codigoRapido,"mostrarAvisoSinStockEnPasoDetallesF",avisoSinStock,"pedirProductoPrimeroFV",pedirProductoPrimero,
				"mostrarPreciosAlBuscarPOSF",mostrarPrecios,"modalidadCantYProdF",cantYProd,"avisarAlTerminarSinPagoFV",avisarSinPago,"tipoNotaCreditoPD",tipoNC,
				"tipoNotaDebitoPD",tipoND,"campoCodigoRapidoNCDV",codigoRapidoNCND,"pedirProductoPrimeroNCDV",pedirProductoPrimeroNCND,"accesoFVReceptor",accesoReceptor,
				"despachoF",despacho,"factGNDesc",gnDesc,"factGAgrupDistPrec",agrupDistPrec,"factGAgrupDistDesc",agrupDistDesc,"nCopiasN",nCopias);
	}

	public Valores getCustomerSettings(Usuario ID) throws CException {
		return CatalogService_.getValores(ID,"exigirRUT","exigirTipo","exigirTipoLE","exigirNombreLE");
	}

	public void saveCustomerSettings(Usuario ID, int exigirRUT, int exigirTipo, int exigirTipoLE, int exigirNombreLE) throws CException {
		CatalogService_.setOpciones(ID,"exigirRUT",exigirRUT,"exigirTipo",exigirTipo,"exigirTipoLE",exigirTipoLE,"exigirNombreLE",exigirNombreLE);
	}

	public CoverLetterPrintConfig getCoverLetterPrintConfig(Usuario ID) throws CException {
		return CatalogService_.getConfig(ID,"CartaPresentacion",CoverLetterPrintConfig.class);
	}

	public void saveCoverLetterPrintConfig(Usuario ID, CoverLetterPrintConfig c) throws CException {
		CatalogService_.setConfig(ID,"CartaPresentacion",c);
	}

	// ---- últimas compras de un producto a un proveedor (documentos de compra no nulos, la más reciente primero): fecha, tipo,
	// número, código, descripción, precio y cantidad de la línea

	public Informe getLastPurchasePrices(Usuario ID, int cuantas, int idProducto, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Fecha AS \"Fecha\", "+ReportService_.TIPO+" AS \"Tipo\", d.Numero AS \"Número\", l.Codigo AS \"Código\", "
				+"l.Descripcion AS \"Descripción\", l.Precio AS \"Precio\", l.Cantidad AS \"Cantidad\" FROM Documento d JOIN DetalleDocumento l ON l.IdDocumento=d.Id "
				+"WHERE d.Compra=1 AND d.Nula=0 AND l.IdProducto=? AND d.IdProveedor=? ORDER BY d.Fecha DESC, d.Id DESC LIMIT ?",idProducto,idProveedor,cuantas);
		inf.pasarAFechas(0);
		return inf;
	}

	// ---- locales de un mandante (tabla LocalMandante: código y nombre); agregar, modificar y eliminar con el permiso 802

	public Vector getLocales(Usuario ID, int idMandante) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Codigo, Nombre FROM LocalMandante WHERE IdMandante=? ORDER BY Nombre",idMandante);
		Vector<LocalItem> resp=new Vector<LocalItem>();
		for(int i=0; i<inf.size(); i++) {
			LocalItem l=new LocalItem();
			l.id=inf.getInt(i,0);
			l.code=""+inf.get(i,1);
			l.name=""+inf.get(i,2);
			l.mandanteId=idMandante;
			resp.add(l);
		}
		return resp;
	}

	public int insertLocal(Usuario ID, LocalItem l) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,802);
			int id=SCon.getId(ID,"LocalMandante");
			Usuario_.ejecutar(ID,"INSERT INTO LocalMandante(Id, IdMandante, Codigo, Nombre) VALUES(?, ?, ?, ?)",id,l.mandanteId,l.code,l.name);
			SCon.finTrans(ID);
			return id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// codigoAnterior: el código antes de editarlo (el local es el de su id).
	public void updateLocal(Usuario ID, LocalItem l, String codigoAnterior) throws CException {
		Usuario_.escribir(ID,802,"UPDATE LocalMandante SET Codigo=?, Nombre=? WHERE Id=?",l.code,l.name,l.id);
	}

	public void deleteLocal(Usuario ID, int id) throws CException {
		Usuario_.escribir(ID,802,"DELETE FROM LocalMandante WHERE Id=?",id);
	}

	// ---- tablas de mantención (Inactivo 1: no vigente, como status/estado/inactive 1 en la ficha); sus listas según el filtro de las
	// ventanas (DocumentTypes: 1 las vigentes, 0 las no vigentes, 2 todas), por nombre

	static <T> Vector<T> vigentes(Usuario ID, Class<T> c, String tabla, String columnas, String campos, int filtro) throws CException {
		return fichas(ID,c,"id, "+campos,"SELECT Id, "+columnas+" FROM "+tabla+" WHERE ?=2 OR Inactivo=1-? ORDER BY 2",filtro,filtro);
	}

	static final String C_AREA="Nombre, Codigo, Inactivo", F_AREA="name, code, status";
	static final String C_CLASIFICACION="Nombre, Inactivo, CategoriasSonMarcas", F_CLASIFICACION="name, status, categoriesAreBrands";
	static final String C_ESTADO_EQUIPO="Nombre, Inactivo", F_ESTADO_EQUIPO="name, estado";
	static final String C_GERENCIA="Nombre, Inactivo", F_GERENCIA="nombre, estado";
	static final String C_FORMA_ENTREGA="Nombre, Codigo, Inactivo", F_FORMA_ENTREGA="description/nombre, code/codigo, status";
	static final String C_TIPO_CARGO="Nombre, Inactivo", F_TIPO_CARGO="name, status";
	static final String C_DEPARTAMENTO="Descripcion, Codigo, IdCliente", F_DEPARTAMENTO="description, code, clientId";

	public Area getArea(Usuario ID, int id) throws CException { return ficha(ID,new Area(),"SELECT Id, "+C_AREA+" FROM Area WHERE Id=?",id,"id, "+F_AREA); }
	public Vector getAreas(Usuario ID, int filtro) throws CException { return vigentes(ID,Area.class,"Area",C_AREA,F_AREA,filtro); }
	public int insertArea(Usuario ID, Area a) throws CException { return grabar(ID,"Area",C_AREA,a,F_AREA); }
	public void updateArea(Usuario ID, Area a) throws CException { grabar(ID,"Area",C_AREA,a,F_AREA); }
	public void deleteArea(Usuario ID, int id) throws CException { eliminarFicha(ID,"Area",id); }

	public Cargo findCargo(Usuario ID, int id) throws CException { return ficha(ID,new Cargo(),"SELECT Id, Nombre FROM Cargo WHERE Id=?",id,"id, name"); }
	public Vector listCargos(Usuario ID) throws CException { return fichas(ID,Cargo.class,"id, name","SELECT Id, Nombre FROM Cargo ORDER BY Nombre"); }
	public int insertCargo(Usuario ID, Cargo c) throws CException { return grabar(ID,"Cargo","Nombre",c,"name"); }
	public void updateCargo(Usuario ID, Cargo c) throws CException { grabar(ID,"Cargo","Nombre",c,"name"); }
	public void deleteCargo(Usuario ID, int id) throws CException { eliminarFicha(ID,"Cargo",id); }

	public ChargeType getChargeType(Usuario ID, int id) throws CException { return ficha(ID,new ChargeType(),"SELECT Id, "+C_TIPO_CARGO+" FROM TipoCargoCuenta WHERE Id=?",id,"id, "+F_TIPO_CARGO); }
	public int addChargeType(Usuario ID, ChargeType t) throws CException { return grabar(ID,"TipoCargoCuenta",C_TIPO_CARGO,t,F_TIPO_CARGO); }
	public void updateChargeType(Usuario ID, ChargeType t) throws CException { grabar(ID,"TipoCargoCuenta",C_TIPO_CARGO,t,F_TIPO_CARGO); }
	public void deleteChargeType(Usuario ID, int id) throws CException { eliminarFicha(ID,"TipoCargoCuenta",id); }

	// La ventana guarda el id en classificationId; la 1 no se modifica ni elimina desde ella.
	public Vector listClassifications(Usuario ID) throws CException {
		return fichas(ID,Classification.class,"id/classificationId, "+F_CLASIFICACION,"SELECT Id, "+C_CLASIFICACION+" FROM Clasificacion ORDER BY Nombre");
	}

	public int insertClassification(Usuario ID, Classification c) throws CException { return grabar(ID,"Clasificacion",C_CLASIFICACION,c,F_CLASIFICACION); }

	public void updateClassification(Usuario ID, Classification c) throws CException {
		c.id=c.classificationId;
		grabar(ID,"Clasificacion",C_CLASIFICACION,c,F_CLASIFICACION);
	}

	public void deleteClassification(Usuario ID, int id) throws CException { eliminarFicha(ID,"Clasificacion",id,"SELECT Id FROM Categoria WHERE IdClasificacion=?"); }

	public Equipment2 getEquipmentStatus(Usuario ID, int id) throws CException { return ficha(ID,new Equipment2(),"SELECT Id, "+C_ESTADO_EQUIPO+" FROM EstadoEquipo WHERE Id=?",id,"id, "+F_ESTADO_EQUIPO); }
	public Vector listEquipmentStatuses(Usuario ID, int filtro) throws CException { return vigentes(ID,Equipment2.class,"EstadoEquipo",C_ESTADO_EQUIPO,F_ESTADO_EQUIPO,filtro); }
	public int insertEquipmentStatus(Usuario ID, Equipment2 e) throws CException { return grabar(ID,"EstadoEquipo",C_ESTADO_EQUIPO,e,F_ESTADO_EQUIPO); }
	public void updateEquipmentStatus(Usuario ID, Equipment2 e) throws CException { grabar(ID,"EstadoEquipo",C_ESTADO_EQUIPO,e,F_ESTADO_EQUIPO); }
	public void deleteEquipmentStatus(Usuario ID, int id) throws CException { eliminarFicha(ID,"EstadoEquipo",id); }

	public Gerencia obtenerGerencia(Usuario ID, int id) throws CException { return ficha(ID,new Gerencia(),"SELECT Id, "+C_GERENCIA+" FROM Gerencia WHERE Id=?",id,"id, "+F_GERENCIA); }
	public Object loadGerencia(Usuario ID, int id) throws CException { return obtenerGerencia(ID,id); }
	public Vector listGerencias(Usuario ID, int filtro) throws CException { return vigentes(ID,Gerencia.class,"Gerencia",C_GERENCIA,F_GERENCIA,filtro); }
	public int insertarGerencia(Usuario ID, Gerencia g) throws CException { return grabar(ID,"Gerencia",C_GERENCIA,g,F_GERENCIA); }
	public void actualizarGerencia(Usuario ID, Gerencia g) throws CException { grabar(ID,"Gerencia",C_GERENCIA,g,F_GERENCIA); }
	public void eliminarGerencia(Usuario ID, int id) throws CException { eliminarFicha(ID,"Gerencia",id); }

	// Formas de entrega de fondos (la ficha es un facturacion.ent.CentroCosto).
	public CentroCosto getFundsDeliveryMethod(Usuario ID, int id) throws CException {
		return ficha(ID,new CentroCosto(),"SELECT Id, "+C_FORMA_ENTREGA+" FROM FormaEntregaFondos WHERE Id=?",id,"id, "+F_FORMA_ENTREGA);
	}

	public int insertFundsDeliveryMethod(Usuario ID, CentroCosto f) throws CException { return grabar(ID,"FormaEntregaFondos",C_FORMA_ENTREGA,f,F_FORMA_ENTREGA); }
	public void updateFundsDeliveryMethod(Usuario ID, CentroCosto f) throws CException { grabar(ID,"FormaEntregaFondos",C_FORMA_ENTREGA,f,F_FORMA_ENTREGA); }
	public void deleteFundsDeliveryMethod(Usuario ID, int id) throws CException { eliminarFicha(ID,"FormaEntregaFondos",id); }

	// Departamentos de un cliente.
	public Department getDepartment(Usuario ID, int id) throws CException { return ficha(ID,new Department(),"SELECT Id, "+C_DEPARTAMENTO+" FROM Departamento WHERE Id=?",id,"id, "+F_DEPARTAMENTO); }

	public Vector getDepartments(Usuario ID, int idCliente) throws CException {
		return fichas(ID,Department.class,"id, "+F_DEPARTAMENTO,"SELECT Id, "+C_DEPARTAMENTO+" FROM Departamento WHERE IdCliente=? ORDER BY Descripcion",idCliente);
	}

	public int insertDepartment(Usuario ID, Department d) throws CException { return grabar(ID,"Departamento",C_DEPARTAMENTO,d,F_DEPARTAMENTO); }
	public void updateDepartment(Usuario ID, Department d) throws CException { grabar(ID,"Departamento",C_DEPARTAMENTO,d,F_DEPARTAMENTO); }
	public void deleteDepartment(Usuario ID, int id) throws CException { eliminarFicha(ID,"Departamento",id); }

	// Plantillas de descripción (las de CatalogService_), por nombre.
	public Vector listDescriptionTemplates(Usuario ID) throws CException {
		return fichas(ID,DescriptionTemplate.class,"id, name, description/text","SELECT Id, Nombre, Texto FROM PlantillaDescripcion ORDER BY Nombre");
	}

	public Object getDescriptionTemplate(Usuario ID, int id) throws CException { return new CatalogService_().getDescriptionTemplate(ID,id); }

	// Las listas de precios que se proponen en facturas, boletas e informes (opciones listaFactura, listaBoleta, listaInforme); si no se ha
	// dado, la primera activa.
	static PriceList listaPorDefecto(Usuario ID, String opcion) throws CException {
		PriceList l=new DataAccess_().getPriceList(ID,new CatalogService_().getIntOption(ID,opcion),false);
		if(l==null) l=new DataAccess_().loadPriceList(ID,false);
		return l==null ? new PriceList() : l;
	}

	public PriceList getFacturaList(Usuario ID) throws CException { return listaPorDefecto(ID,"listaFactura"); }
	public PriceList getBoletaList(Usuario ID) throws CException { return listaPorDefecto(ID,"listaBoleta"); }
	public PriceList getInformeList(Usuario ID) throws CException { return listaPorDefecto(ID,"listaInforme"); }
	public void saveDefaultLists(Usuario ID, int factura, int boleta, int informe) throws CException { CatalogService_.setOpciones(ID,"listaFactura",factura,"listaBoleta",boleta,"listaInforme",informe); }

	// ---- cierres diarios (CierreDiario: cada cierre o reapertura de un día, quién y cuándo); un día cerrado no recibe documentos

	static void cerrarDia(Usuario ID, Fecha dia, boolean cerrar) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(diaCerrado(ID,dia.toInt())==cerrar) throw new CException("El día "+dia+(cerrar ? " ya está cerrado." : " no está cerrado."));
			Usuario_.ejecutar(ID,"INSERT INTO CierreDiario(Id, Dia, Cierre, Usuario, Fecha, Hora) VALUES(?, ?, ?, ?, ?, ?)",
					SCon.getId(ID,"CierreDiario"),dia.toInt(),cerrar ? 1 : 0,ID.nick,new Fecha().toInt(),""+new reutil.Hora());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	static boolean diaCerrado(Usuario ID, int dia) throws SQLException {
		Informe inf=Usuario_.get(ID,"SELECT Cierre FROM CierreDiario WHERE Dia=? ORDER BY Id DESC LIMIT 1",dia);
		return inf.size()>0 && inf.getInt(0,0)==1;
	}

	public void closeDay(Usuario ID, Fecha dia) throws CException { cerrarDia(ID,dia,true); }
	public void reopenDay(Usuario ID, Fecha dia) throws CException { cerrarDia(ID,dia,false); }
	public void closeToday(Usuario ID) throws CException { cerrarDia(ID,new Fecha(),true); }
	public void reopenToday(Usuario ID) throws CException { cerrarDia(ID,new Fecha(),false); }

	// ---- mensajes entre usuarios (Mensaje: fecha y hora hhmmss de envío, remitente, destinatario, tema y texto, y el código y parámetros
	// de los que manda el programa)

	static final String C_MENSAJE="Fecha, Texto, Origen, Destino, Tema, IdTema, Codigo, Param1, Param2, Param3, Hora";

	public void sendMessage(Usuario ID, Mensaje m) throws CException {
		m.fecha=new Fecha();
		m.hora=new reutil.Hora();
		m.idUsuarioOrig=ID.nick;
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Nick FROM Usuario WHERE Nick=?",m.idUsuarioDest).size()==0) throw new CException("No existe el usuario "+m.idUsuarioDest+".");
			m.id=SCon.getId(ID,"Mensaje");
			Usuario_.ejecutar(ID,"INSERT INTO Mensaje(Id, "+C_MENSAJE+") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",m.id,m.fecha.toInt(),m.mensaje,m.idUsuarioOrig,
					m.idUsuarioDest,m.tema==null ? "" : m.tema,m.idTema,m.codigo,m.param1,m.param2,m.param3,m.hora.getSQL());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public Mensaje findMessage(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT "+C_MENSAJE+", Id FROM Mensaje WHERE Id=?",id);
		if(inf.size()==0) return null;
		Mensaje m=llenar(new Mensaje(),inf,0,"fecha, mensaje, idUsuarioOrig, idUsuarioDest, tema, idTema, codigo, param1, param2, param3");
		m.hora=new reutil.Hora(inf.getInt(0,10));
		m.id=id;
		return m;
	}

	// Los mensajes al usuario, los más nuevos primero.
	public Vector getNotifications(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Mensaje WHERE Destino=? ORDER BY Fecha DESC, Hora DESC, Id DESC",ID.nick);
		Vector<Mensaje> resp=new Vector<Mensaje>();
		for(int i=0; i<inf.size(); i++) resp.add(findMessage(ID,inf.getInt(i,0)));
		return resp;
	}

	public void deleteMessage(Usuario ID, int id) throws CException { eliminarFicha(ID,"Mensaje",id); }
	public void deleteMessages(Usuario ID, Vector<Integer> ids) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(int id: ids) Usuario_.ejecutar(ID,"DELETE FROM Mensaje WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- boletas en el libro de ventas: lo registrado (los documentos del período del libro) y lo declarado (ResumenBoletas), por tipo de
	// boleta, en el mismo orden

	static final int[] TIPOS_BOLETA={DocumentTypes.BOLETA,DocumentTypes.BOLETA_EXENTA,DocumentTypes.BOLETA_ELECTRONICA,DocumentTypes.BOLETA_EXENTA_ELECTRONICA,
			DocumentTypes.ELECTRONIC_PAYMENT_VOUCHER};

	static BoletaSummary resumen(int idLibro, int tipo, Informe inf) {
		BoletaSummary r=new BoletaSummary();
		r.id=r.bookId=idLibro;
		r.type=r.documentType=tipo;
		if(inf.size()==0) return r;
		r.count=inf.getInt(0,0);
		r.cancelled=r.voidedCount=inf.getInt(0,1);
		r.exempt=inf.getLong(0,2);
		r.net=inf.getLong(0,3);
		r.iva=inf.getLong(0,4);
		r.vat=BigDecimal.valueOf(r.iva);
		r.total=inf.getLong(0,5);
		return r;
	}

	public BoletaSummary getBoletaSummary(Usuario ID, int idLibro, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Cuantas, Anuladas, Exento, Neto, IVA, Total FROM ResumenBoletas WHERE IdLibro=? AND Tipo=?",idLibro,tipo);
		return inf.size()==0 ? null : resumen(idLibro,tipo,inf);
	}

	public Vector declaredTotals(Usuario ID, int idLibro) throws CException {
		Vector<BoletaSummary> v=new Vector<BoletaSummary>();
		for(int tipo: TIPOS_BOLETA) {
			BoletaSummary r=getBoletaSummary(ID,idLibro,tipo);
			v.add(r==null ? resumen(idLibro,tipo,new Informe()) : r);
		}
		return v;
	}

	public Vector registeredTotals(Usuario ID, int idLibro) throws CException {
		Informe libro=Usuario_.leer(ID,0,"SELECT Desde, Hasta FROM Libro WHERE Id=?",idLibro);
		if(libro.size()==0) throw new CException("No existe el libro "+idLibro+".");
		Vector<BoletaSummary> v=new Vector<BoletaSummary>();
		for(int tipo: TIPOS_BOLETA) v.add(resumen(idLibro,tipo,Usuario_.leer(ID,0,"SELECT COUNT(*)-SUM(Nula), SUM(Nula), SUM((1-Nula)*Exento), SUM((1-Nula)*Neto), "+
				"SUM((1-Nula)*IVA), SUM((1-Nula)*Total) FROM Documento WHERE Tipo=? AND Compra=0 AND Fecha BETWEEN ? AND ? HAVING COUNT(*)>0",tipo,libro.get(0,0),libro.get(0,1))));
		return v;
	}

	// Lo declarado de un tipo en el libro (de la ventana de resumen: id y type; del libro: bookId y documentType).
	public void saveBoletaSummary(Usuario ID, BoletaSummary r) throws CException {
		Usuario_.escribir(ID,0,"MERGE INTO ResumenBoletas(IdLibro, Tipo, Cuantas, Anuladas, Exento, Neto, IVA, Total) KEY(IdLibro, Tipo) VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
				r.bookId!=0 ? r.bookId : r.id,r.documentType!=0 ? r.documentType : r.type,r.count,Math.max(r.cancelled,r.voidedCount),r.exempt,r.net,
				r.iva!=0 ? r.iva : r.vat.longValue(),r.total);
	}

	public void saveSummary(Usuario ID, BoletaSummary r) throws CException { saveBoletaSummary(ID,r); }
	public void deleteBoletaSummary(Usuario ID, int idLibro, int tipo) throws CException { Usuario_.escribir(ID,0,"DELETE FROM ResumenBoletas WHERE IdLibro=? AND Tipo=?",idLibro,tipo); }

	// ---- hojas de etiquetas de códigos de barras (ConfigEtiquetas: el reutil.ConfigImpCB serializado, como ConfigImpresion; PorDefecto 1:
	// la que se usa, una sola)

	static Vector<ConfigImpCB> etiquetas(Usuario ID, String where, Object... params) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, PorDefecto, Datos FROM ConfigEtiquetas "+where,params);
		Vector<ConfigImpCB> v=new Vector<ConfigImpCB>();
		for(int i=0; i<inf.size(); i++) {
			ConfigImpCB c=(ConfigImpCB)CatalogService_.deserializar((byte[])inf.get(i,2));
			c.id=inf.getInt(i,0);
			c.porDefecto=inf.getInt(i,1);
			v.add(c);
		}
		return v;
	}

	public ConfigImpCB findPrintSettings(Usuario ID, int id) throws CException {
		Vector<ConfigImpCB> v=etiquetas(ID,"WHERE Id=?",id);
		return v.size()==0 ? null : v.get(0);
	}

	public Object getBarcodePrintConfig(Usuario ID, int id) throws CException { return findPrintSettings(ID,id); }
	public Vector listBarcodePrintConfigs(Usuario ID) throws CException { return etiquetas(ID,"ORDER BY Nombre"); }

	// La que está por defecto (la primera si ninguna lo está), o null si no hay.
	public ConfigImpCB loadPrintSettings(Usuario ID) throws CException {
		Vector<ConfigImpCB> v=etiquetas(ID,"ORDER BY PorDefecto DESC, Id");
		return v.size()==0 ? null : v.get(0);
	}

	static int guardarEtiquetas(Usuario ID, ConfigImpCB c) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(c.id==0) c.id=SCon.getId(ID,"ConfigEtiquetas");
			if(c.porDefecto==1) Usuario_.ejecutar(ID,"UPDATE ConfigEtiquetas SET PorDefecto=0");
			Usuario_.ejecutar(ID,"MERGE INTO ConfigEtiquetas(Id, Nombre, PorDefecto, Datos) KEY(Id) VALUES(?, ?, ?, ?)",c.id,c.nombre,c.porDefecto,CatalogService_.serializar(c));
			SCon.finTrans(ID);
			return c.id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int insertPrintSettings(Usuario ID, ConfigImpCB c) throws CException { c.id=0; return guardarEtiquetas(ID,c); }
	public void updatePrintSettings(Usuario ID, ConfigImpCB c) throws CException { guardarEtiquetas(ID,c); }
	public void deletePrintSettings(Usuario ID, int id) throws CException { eliminarFicha(ID,"ConfigEtiquetas",id); }

	// ---- listas de precios: todas (de la empresa de la sesión), su eliminación, y el precio especial de un cliente

	public Vector getPriceLists(Usuario ID) throws CException { return fichas(ID,PriceList.class,"id, "+F_LISTA,"SELECT Id, "+C_LISTA+" FROM ListaPrecios ORDER BY Nombre"); }
	public Vector findPriceLists(Usuario ID, String idEmpresa) throws CException { return getPriceLists(ID); }

	// No se elimina una lista asignada a clientes o base de otra; con ella, sus precios.
	public void deletePriceList(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM Cliente WHERE IdListaPrecios=? UNION SELECT Id FROM ListaPrecios WHERE IdListaBase=? AND Id<>?",id,id,id).size()>0)
				throw new CException("La lista está asignada a clientes o es base de otra lista: no se puede eliminar.");
			Usuario_.ejecutar(ID,"DELETE FROM PrecioLista WHERE IdListaPrecios=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM ListaPrecios WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// El precio especial (neto y bruto, ceros si no tiene) y cómo se ingresa: modo de precios, % de IVA y decimales de la empresa.
	public PriceSettings getSpecialPrice(Usuario ID, int idCliente, int idProducto) throws CException {
		PriceSettings p=new PriceSettings();
		p.price=new Price();
		Informe inf=Usuario_.leer(ID,0,"SELECT PrecioNeto, PrecioBruto FROM PrecioEspecial WHERE IdCliente=? AND IdProducto=?",idCliente,idProducto);
		if(inf.size()>0) {
			p.price.net=p.price.unitPrice=(BigDecimal)inf.get(0,0);
			p.price.gross=(BigDecimal)inf.get(0,1);
		}
		CatalogService_ c=new CatalogService_();
		p.documentType=c.getPriceEntryMode(ID);
		p.taxRate=c.getIvaRate(ID);
		p.scale=c.getPriceDecimals(ID);
		return p;
	}

	// ---- fichas con rangos (la lista de rangos, serializada como en ConfigImpresion, en su columna Rangos): fórmulas de precios por rangos,
	// reglas de comisión por margen y por descuento (CatalogService_)

	static int grabarConRangos(Usuario ID, String tabla, String columnas, Object o, String campos, Vector rangos) throws CException {
		int id=grabar(ID,tabla,columnas,o,campos);
		Usuario_.escribir(ID,0,"UPDATE "+tabla+" SET Rangos=? WHERE Id=?",CatalogService_.serializar(rangos==null ? new Vector() : rangos),id);
		return id;
	}

	static Vector leerRangos(Usuario ID, String tabla, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Rangos FROM "+tabla+" WHERE Id=?",id);
		return inf.size()==0 || inf.get(0,0)==null ? new Vector() : (Vector)CatalogService_.deserializar((byte[])inf.get(0,0));
	}

	public FormulaRangos obtenerFormulaRangos(Usuario ID, int id) throws CException {
		FormulaRangos f=ficha(ID,new FormulaRangos(),"SELECT Id, Nombre FROM FormulaRangos WHERE Id=?",id,"id, nombre");
		if(f!=null) f.listaRangos=leerRangos(ID,"FormulaRangos",id);
		return f;
	}

	public int agregarFormulaRangos(Usuario ID, FormulaRangos f) throws CException { return grabarConRangos(ID,"FormulaRangos","Nombre",f,"nombre",f.listaRangos); }
	public void modificarFormulaRangos(Usuario ID, FormulaRangos f) throws CException { grabarConRangos(ID,"FormulaRangos","Nombre",f,"nombre",f.listaRangos); }
	public void eliminarFormulaRangos(Usuario ID, int id) throws CException { eliminarFicha(ID,"FormulaRangos",id); }

	// Grupos de clientes (GrupoClientes: nombre y, en Rangos, los ids de sus clientes); el excluido de los informes de rentabilidad es la opción
	// idGrupoClienteExcluido (null si no hay).
	public facturacion.ent.ExcludedClient obtenerGrupoClientes(Usuario ID, int id) throws CException {
		facturacion.ent.ExcludedClient g=ficha(ID,new facturacion.ent.ExcludedClient(),"SELECT Id, Nombre FROM GrupoClientes WHERE Id=?",id,"id, name");
		if(g!=null) g.idsClientes=leerRangos(ID,"GrupoClientes",id);
		return g;
	}
	public int insertarGrupoClientes(Usuario ID, facturacion.ent.ExcludedClient g) throws CException { return g.id=grabarConRangos(ID,"GrupoClientes","Nombre",g,"name",g.idsClientes); }
	public void actualizarGrupoClientes(Usuario ID, facturacion.ent.ExcludedClient g) throws CException { grabarConRangos(ID,"GrupoClientes","Nombre",g,"name",g.idsClientes); }
	public void eliminarGrupoClientes(Usuario ID, int id) throws CException { eliminarFicha(ID,"GrupoClientes",id); }
	public facturacion.ent.ExcludedClient obtenerGrupoClienteExcluido(Usuario ID) throws CException {
		return obtenerGrupoClientes(ID,new CatalogService_().getIntOption(ID,"idGrupoClienteExcluido"));
	}

	// Excepciones (Excepcion: período, modos de sucursales y usuarios y, en Rangos, sus tipos de documento, usuarios y sucursales).
	static final String C_EXCEPCION="Desde, Hasta, ModoSucursales, ModoUsuarios", F_EXCEPCION="fromDate, toDate, branchesMode, usersMode";
	public facturacion.ent.ExceptionRecord loadException(Usuario ID, int id) throws CException {
		facturacion.ent.ExceptionRecord e=ficha(ID,new facturacion.ent.ExceptionRecord(),"SELECT Id, "+C_EXCEPCION+" FROM Excepcion WHERE Id=?",id,"id, "+F_EXCEPCION);
		if(e==null) return null;
		Vector listas=leerRangos(ID,"Excepcion",id);
		e.documentTypes=(Vector)listas.get(0);
		e.users=(Vector)listas.get(1);
		e.branches=(Vector)listas.get(2);
		return e;
	}
	public int insertException(Usuario ID, facturacion.ent.ExceptionRecord e) throws CException {
		return e.id=grabarConRangos(ID,"Excepcion",C_EXCEPCION,e,F_EXCEPCION,new Vector<Vector>(java.util.List.of(e.documentTypes,e.users,e.branches)));
	}
	public void updateException(Usuario ID, facturacion.ent.ExceptionRecord e) throws CException { insertException(ID,e); }

	// ---- listas de selección: formas de entrega (FormaEntregaFondos), usuarios, nombre de un estado de equipo

	public Vector listDeliveryForms(Usuario ID, int filtro) throws CException { return vigentes(ID,CentroCosto.class,"FormaEntregaFondos",C_FORMA_ENTREGA,F_FORMA_ENTREGA,filtro); }
	public Object getDeliveryForm(Usuario ID, int id) throws CException { return getFundsDeliveryMethod(ID,id); }

	// Los usuarios vigentes, por nombre.
	public Vector getUsers(Usuario ID) throws CException {
		return fichas(ID,reutil.Usuario2.class,"nick, nombre, idEmpleado","SELECT Nick, Nombre, IdEmpleado FROM Usuario WHERE Inactivo=? ORDER BY Nombre",0);
	}

	public String getStateName(Usuario ID, int id) throws CException { return getCampo(ID,"EstadoEquipo","Nombre","Id",id); }

	// ---- búsqueda de documentos por número y tipo (de cualquier proveedor con idProveedor -1): existe, su id (0 si no), su clave

	public boolean exists(Usuario ID, int numero, int tipo) throws CException { return findCreditNoteId(ID,numero,tipo)!=0; }

	public int findCreditNoteId(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? ORDER BY Id",numero,tipo);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	public CreditNote findPurchaseOrder(Usuario ID, int numero, int tipo, int idProveedor) throws CException {
		return buscarNota(ID,"Numero=? AND Tipo=? AND (IdProveedor=? OR ?=-1) ORDER BY Id",numero,tipo,idProveedor,idProveedor);
	}

	// Los ids de los documentos de ese número y tipo (de venta y de compra, o sólo de compra).
	public Vector findDocuments(Usuario ID, long numero, int tipo) throws CException { return ids(ID,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? ORDER BY Id",numero,tipo); }
	public Vector findPurchaseInvoiceIds(Usuario ID, int numero, int tipo) throws CException { return ids(ID,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? AND Compra=1 ORDER BY Id",numero,tipo); }

	static Vector<Integer> ids(Usuario ID, String sql, Object... params) throws CException {
		Informe inf=Usuario_.leer(ID,0,sql,params);
		Vector<Integer> v=new Vector<Integer>();
		for(int i=0; i<inf.size(); i++) v.add(inf.getInt(i,0));
		return v;
	}

	public CreditNote findLiqInvoice(Usuario ID, long numero, int tipo) throws CException { return buscarNota(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }

	// ---- copia de productos (sus ids) con su precio (modo y valores) de una lista de precios a otra: los que la otra no tiene se agregan
	// (agregar) y los que tiene se reemplazan (reemplazar)

	static void copiarLista(Usuario ID, int origen, int destino, Vector productos, boolean agregar, boolean reemplazar) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object id: productos) {
				boolean esta=Usuario_.get(ID,"SELECT Modo FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",destino,id).size()>0;
				if(esta ? !reemplazar : !agregar) continue;
				Usuario_.ejecutar(ID,"DELETE FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",destino,id);
				Usuario_.ejecutar(ID,"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, Factor, Margen) "+
						"SELECT ?, IdProducto, Modo, PrecioNeto, PrecioBruto, Factor, Margen FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",destino,origen,id);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Los precios de los productos que la lista destino ya tiene.
	public void copiarPrecios(Usuario ID, int origen, int destino, Vector productos, boolean descuento, boolean quienManda) throws CException {
		copiarLista(ID,origen,destino,productos,false,true);
	}

	// Los productos que la lista destino no tiene; con actualizarPrecio, también el precio de los que tiene.
	public void copiarProductos(Usuario ID, int origen, int destino, Vector productos, boolean actualizarPrecio, boolean descuento, boolean quienManda) throws CException {
		copiarLista(ID,origen,destino,productos,true,actualizarPrecio);
	}

	// La ficha del producto (la de CatalogService_).
	public Product2 getProduct(Usuario ID, int id) throws CException { return new CatalogService_().getProduct(ID,id); }
	public Object loadProduct(Usuario ID, int id) throws CException { return getProduct(ID,id); }

	// ---- períodos contables (PeriodoContable: año y mes, si sus ventas y compras están cerradas y los saldos de IVA que arrastra); un
	// documento se asigna a uno (Documento.IdPeriodoContable)

	static final String C_PERIODO="Anio, Mes, VentasCerradas, ComprasCerradas, SaldoAnterior, Recargos, Imputaciones, Remanente";
	static final String F_PERIODO="year, month, salesClosed, purchasesClosed, previousBalance, periodSurcharges, periodImputations, nextMonthRemainder";

	static AccountingPeriod periodo(Usuario ID, String where, Object... params) throws CException {
		Vector<AccountingPeriod> v=fichas(ID,AccountingPeriod.class,"id, "+F_PERIODO,"SELECT Id, "+C_PERIODO+" FROM PeriodoContable WHERE "+where,params);
		if(v.size()==0) return null;
		v.get(0).periodKey=v.get(0).year*100+v.get(0).month;
		return v.get(0);
	}

	public AccountingPeriod getAccountingPeriod(Usuario ID, int id) throws CException { return periodo(ID,"Id=?",id); }

	// El del mes de la fecha, o null.
	public AccountingPeriod buscarPeriodo(Usuario ID, Fecha fecha) throws CException { return periodo(ID,"Anio*100+Mes=?",fecha.toInt()/100); }

	// activos: sólo los que tienen ventas o compras abiertas; el más reciente primero.
	public Vector listAccountingPeriods(Usuario ID, boolean activos) throws CException {
		return fichas(ID,AccountingPeriod.class,"id, "+F_PERIODO,"SELECT Id, "+C_PERIODO+" FROM PeriodoContable WHERE ?=0 OR VentasCerradas=0 OR ComprasCerradas=0 ORDER BY Anio DESC, Mes DESC",activos ? 1 : 0);
	}

	// Un mes tiene un solo período.
	static int guardarPeriodo(Usuario ID, AccountingPeriod p) throws CException {
		if(p.month<1 || p.month>12) throw new CException("El mes "+p.month+" no es válido.");
		if(Usuario_.leer(ID,0,"SELECT Id FROM PeriodoContable WHERE Anio=? AND Mes=? AND Id<>?",p.year,p.month,p.id).size()>0)
			throw new CException("Ya existe el período contable "+p.month+"/"+p.year+".");
		return grabar(ID,"PeriodoContable",C_PERIODO,p,F_PERIODO);
	}

	public int insertAccountingPeriod(Usuario ID, AccountingPeriod p) throws CException { p.id=0; return guardarPeriodo(ID,p); }
	public void updateAccountingPeriod(Usuario ID, AccountingPeriod p) throws CException { guardarPeriodo(ID,p); }
	public void deleteAccountingPeriod(Usuario ID, int id) throws CException { eliminarFicha(ID,"PeriodoContable",id,"SELECT Id FROM Documento WHERE IdPeriodoContable=?"); }

	// El id del documento de una clave (CreditNote): su id, o el de su número, tipo y proveedor.
	static int idDocumento(Usuario ID, CreditNote c) throws SQLException {
		for(int id: new int[]{c.id,c.documentId,c.docId}) if(id!=0) return id;
		return getIdDocumento(ID,c.number!=0 ? c.number : c.numero,c.docType!=0 ? c.docType : c.documentType!=0 ? c.documentType : c.type,Math.max(c.supplierId,c.providerId));
	}

	// Pasa los documentos (sus claves) al período, si éste no está cerrado para su clase (ventas o compras).
	static void cambiarPeriodo(Usuario ID, Vector docs, int idPeriodo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe per=Usuario_.get(ID,"SELECT VentasCerradas, ComprasCerradas FROM PeriodoContable WHERE Id=?",idPeriodo);
			if(per.size()==0) throw new CException("No existe el período contable "+idPeriodo+".");
			for(Object o: docs) {
				int id=idDocumento(ID,(CreditNote)o);
				Informe d=Usuario_.get(ID,"SELECT Compra, Numero FROM Documento WHERE Id=?",id);
				if(d.size()==0) throw new CException("No existe el documento "+id+".");
				if(per.getInt(0,d.getInt(0,0))==1) throw new CException("El período contable está cerrado para el documento N° "+d.get(0,1)+".");
				Usuario_.ejecutar(ID,"UPDATE Documento SET IdPeriodoContable=? WHERE Id=?",idPeriodo,id);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- líneas de un documento ya guardado (el de numeroNota y tipoNota de la línea): agregar o quitar una rehace sus totales y su stock

	public void addLine(Usuario ID, DocumentLine l) throws CException {
		Invoice doc=buscar(ID,l.numeroNota,l.tipoNota,0);
		if(doc==null) throw new CException("No existe el documento N° "+l.numeroNota+".");
		doc.lines.add(l);
		guardar(ID,doc);
	}

	// linea: desde 1.
	public void deleteLine(Usuario ID, long numero, int tipo, int linea) throws CException {
		Invoice doc=buscar(ID,numero,tipo,0);
		if(doc==null) throw new CException("No existe el documento N° "+numero+".");
		if(linea<1 || linea>doc.lines.size()) throw new CException("El documento N° "+numero+" no tiene la línea "+linea+".");
		doc.lines.remove(linea-1);
		guardar(ID,doc);
	}

	public void saveDocument(Usuario ID, DispatchGuide g, Vector movimientos, Vector relacionados) throws CException { guardarComo(ID,g,0); }
	public SaveResult saveReceipt(Usuario ID, Invoice doc, Vector pagos, Vector relacionados) throws CException { return guardar(ID,doc); }

	// ---- CAF: el archivo de folios autorizados del SII (AUTORIZACION/CAF/DA: RE el RUT del emisor, TD el tipo, RNG D-H el rango, FA la
	// fecha de autorización); se guarda con su rango, si es de la empresa

	static FolioRange2 cargarCAF(Usuario ID, byte[] datos, boolean reemplazar) throws CException {
		org.w3c.dom.Element da;
		try {
			javax.xml.parsers.DocumentBuilderFactory f=javax.xml.parsers.DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
			da=(org.w3c.dom.Element)f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(datos)).getElementsByTagName("DA").item(0);
		} catch(Exception e) { throw new CException("El archivo no es un CAF válido: "+e.getMessage()); }
		if(da==null) throw new CException("El archivo no es un CAF: no tiene DA.");
		String rut=texto(da,"RE");
		if(!rut.replace(".","").equalsIgnoreCase(ID.idEmpresa.replace(".",""))) throw new CException("El CAF es del RUT "+rut+", no de esta empresa ("+ID.idEmpresa+").");
		FolioRange r=new FolioRange();
		try {
			r.docType=Integer.parseInt(texto(da,"TD"));
			r.from=Integer.parseInt(texto(da,"D"));
			r.to=Integer.parseInt(texto(da,"H"));
		} catch(NumberFormatException e) { throw new CException("El CAF no tiene tipo o rango válidos."); }
		agregarRango(ID,r,reemplazar);
		Usuario_.escribir(ID,0,"UPDATE RangoFolios SET FechaAutorizacion=?, Caf=? WHERE Tipo=? AND Desde=?",
				Integer.parseInt(texto(da,"FA").replace("-","")),new String(datos,java.nio.charset.StandardCharsets.ISO_8859_1),r.docType,r.from);
		FolioRange2 r2=new FolioRange2();
		r2.docType=r.docType;
		r2.fromFolio=r2.fromNumber=r.from;
		r2.toFolio=r2.toNumber=r.to;
		return r2;
	}

	static String texto(org.w3c.dom.Element e, String tag) {
		org.w3c.dom.Node n=e.getElementsByTagName(tag).item(0);
		return n==null ? "" : n.getTextContent().trim();
	}

	public FolioRange2 saveFolioRange(Usuario ID, byte[] datos) throws CException { return cargarCAF(ID,datos,false); }
	public FolioRange2 loadFolioRange(Usuario ID, byte[] datos) throws CException { return cargarCAF(ID,datos,false); }

	// Vuelve a cargar el CAF de un rango ya cargado (lo reemplaza).
	public void repairFolioRange(Usuario ID, String xml) throws CException { cargarCAF(ID,xml.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),true); }

	// Rangos cargados del tipo (todos con -1), autorizados en el período: documento, desde, hasta, usados, fecha del CAF y sucursal.
	public Informe listFolioRanges(Usuario ID, int orden, Periodo p, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT r.Tipo, r.Desde, r.Hasta, (SELECT COUNT(*) FROM Documento d WHERE d.Tipo=r.Tipo AND d.IdProveedor=0 AND d.Numero BETWEEN r.Desde AND r.Hasta), "+
				"NULLIF(r.FechaAutorizacion, 0), COALESCE((SELECT Nombre FROM Sucursal WHERE Id=r.IdSucursal), '') FROM RangoFolios r WHERE (r.Tipo=? OR ?=-1) "+
				"AND (?=0 OR r.FechaAutorizacion BETWEEN ? AND ?) ORDER BY "+(orden==1 ? "5, 1, 2" : "1, 2"),tipo,tipo,p==null ? 0 : 1,p==null ? 0 : p.fechaIni.toInt(),
				p==null ? 0 : p.fechaFin.toInt());
		for(int i=0; i<inf.size(); i++) {
			inf.set(i,0,DocumentTypes.nameOf(inf.getInt(i,0)));
			if(inf.get(i,4)!=null) inf.set(i,4,new Fecha(inf.getInt(i,4)));
		}
		inf.setTitulosColumnas(new String[]{"Documento","Desde","Hasta","Usados","Fecha CAF","Sucursal"});
		return inf;
	}

	// ---- más tablas de mantención: ciudades, modelos (de una marca), tipos de cliente, modos de contacto, sectores de despacho, feriados

	static final String C_MODELO="Nombre, IdMarca, Inactivo", F_MODELO="name, brandId, status";
	static final String C_SECTOR="Nombre, NombreCorto, Inactivo", F_SECTOR="description/name, shortName, status";

	public Ciudad getCity(Usuario ID, int id) throws CException { return ficha(ID,new Ciudad(),"SELECT Id, Nombre, IdRegion FROM Ciudad WHERE Id=?",id,"id, nombre, idRegion"); }
	public int insertCity(Usuario ID, Ciudad c) throws CException { return grabar(ID,"Ciudad","Nombre, IdRegion",c,"nombre, idRegion"); }
	public void updateCity(Usuario ID, Ciudad c) throws CException { grabar(ID,"Ciudad","Nombre, IdRegion",c,"nombre, idRegion"); }
	public void deleteCity(Usuario ID, int id) throws CException { eliminarFicha(ID,"Ciudad",id,"SELECT Id FROM Comuna WHERE IdCiudad=?"); }

	public Model getModel(Usuario ID, int id) throws CException { return ficha(ID,new Model(),"SELECT Id, "+C_MODELO+" FROM Modelo WHERE Id=?",id,"id, "+F_MODELO); }
	public int insertModel(Usuario ID, Model m) throws CException { return grabar(ID,"Modelo",C_MODELO,m,F_MODELO); }
	public void updateModel(Usuario ID, Model m) throws CException { grabar(ID,"Modelo",C_MODELO,m,F_MODELO); }
	public void deleteModel(Usuario ID, int id) throws CException { eliminarFicha(ID,"Modelo",id,"SELECT Id FROM Vehiculo WHERE IdModelo=?"); }

	public CustomerType getCustomerType(Usuario ID, int id) throws CException { return ficha(ID,new CustomerType(),"SELECT Id, Nombre, Inactivo FROM TipoCliente WHERE Id=?",id,"id, name/description, status"); }
	public int addCustomerType(Usuario ID, CustomerType t) throws CException { return grabar(ID,"TipoCliente","Nombre, Inactivo",t,"name/description, status"); }
	public void updateCustomerType(Usuario ID, CustomerType t) throws CException { grabar(ID,"TipoCliente","Nombre, Inactivo",t,"name/description, status"); }
	public void deleteCustomerType(Usuario ID, int id) throws CException { eliminarFicha(ID,"TipoCliente",id); }

	public ContactItem getContactItem(Usuario ID, int id) throws CException {
		return ficha(ID,new ContactItem(),"SELECT Id, NombreCorto, Descripcion, Inactivo FROM ModoContactoCliente WHERE Id=?",id,"id, shortName, description, status");
	}

	public int insertContactItem(Usuario ID, ContactItem c) throws CException { return grabar(ID,"ModoContactoCliente","NombreCorto, Descripcion, Inactivo",c,"shortName, description, status"); }
	public void updateContactItem(Usuario ID, ContactItem c) throws CException { grabar(ID,"ModoContactoCliente","NombreCorto, Descripcion, Inactivo",c,"shortName, description, status"); }
	public void deleteContactItem(Usuario ID, int id) throws CException { eliminarFicha(ID,"ModoContactoCliente",id); }

	public DispatchSector getDispatchSector(Usuario ID, int id) throws CException { return ficha(ID,new DispatchSector(),"SELECT Id, "+C_SECTOR+" FROM SectorDespacho WHERE Id=?",id,"id, "+F_SECTOR); }

	// Un día tiene un solo feriado.
	public Vector listHolidays(Usuario ID) throws CException { return fichas(ID,Holiday.class,"id, date, observation","SELECT Id, Fecha, Observacion FROM Feriado ORDER BY Fecha"); }
	public Holiday getHoliday(Usuario ID, int id) throws CException { return ficha(ID,new Holiday(),"SELECT Id, Fecha, Observacion FROM Feriado WHERE Id=?",id,"id, date, observation"); }
	public int insertHoliday(Usuario ID, Holiday h) throws CException { return guardarFeriado(ID,h); }
	public void updateHoliday(Usuario ID, Holiday h) throws CException { guardarFeriado(ID,h); }
	public void deleteHoliday(Usuario ID, int id) throws CException { eliminarFicha(ID,"Feriado",id); }

	static int guardarFeriado(Usuario ID, Holiday h) throws CException {
		if(Usuario_.leer(ID,0,"SELECT Id FROM Feriado WHERE Fecha=? AND Id<>?",h.date.toInt(),h.id).size()>0) throw new CException("El "+h.date+" ya es feriado.");
		return grabar(ID,"Feriado","Fecha, Observacion",h,"date, observation");
	}

	// ---- anulación de facturas (permiso 100, o 101 si es de hoy) y notas de crédito (900; 901 si es de hoy), de cualquier proveedor con -1;
	// registro de sus números nulos

	public void annulInvoice(Usuario ID, int numero, int tipo, int idProveedor) throws CException { anular(ID,numero,tipo,idProveedor,101,100); }
	public void voidCreditNote(Usuario ID, int numero, int tipo, int idProveedor) throws CException { anular(ID,numero,tipo,idProveedor,901,900); }
	public void registerNullInvoice(Usuario ID, int numero, int tipo, Fecha fecha, int idSucursal, int idProveedor) throws CException { registrarNulo(ID,numero,tipo,fecha); }
	public void registerVoidedCreditNote(Usuario ID, int numero, int tipo, Fecha fecha, int idSucursal, int idProveedor) throws CException { registrarNulo(ID,numero,tipo,fecha); }

	// ---- fundir dos fichas: lo de la que se elimina (id) pasa a la que queda (idQueda); de lo que no puede repetirse (precios de un mismo
	// cliente y producto, ...) queda lo de la que queda

	static void fundir(Usuario ID, int id, int idQueda, String... sqls) throws CException {
		if(id==idQueda) throw new CException("Son la misma ficha.");
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(String sql: sqls) Usuario_.ejecutar(ID,sql,sql.startsWith("DELETE") && sql.contains("EXISTS") ? new Object[]{id,idQueda} : sql.startsWith("DELETE") ? new Object[]{id} : new Object[]{idQueda,id});
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void deleteAndMergeClients(Usuario ID, int id, int idQueda) throws CException {
		fundir(ID,id,idQueda,"UPDATE Documento SET IdCliente=? WHERE IdCliente=?","UPDATE Pago SET IdCliente=? WHERE IdCliente=?",
				"UPDATE SucursalCliente SET IdCliente=?, CasaMatriz=0 WHERE IdCliente=?","UPDATE ContactoCliente SET IdCliente=? WHERE IdCliente=?",
				"UPDATE Vehiculo SET IdCliente=? WHERE IdCliente=?","UPDATE Departamento SET IdCliente=? WHERE IdCliente=?","UPDATE CentroCosto SET IdCliente=? WHERE IdCliente=?",
				"DELETE FROM PrecioEspecial a WHERE a.IdCliente=? AND EXISTS(SELECT * FROM PrecioEspecial b WHERE b.IdProducto=a.IdProducto AND b.IdCliente=?)",
				"UPDATE PrecioEspecial SET IdCliente=? WHERE IdCliente=?","DELETE FROM Cliente WHERE Id=?");
	}

	// El historial de un producto (sus líneas de documentos, sin el stock) y lo demás que pasa al fundirlo con otro.
	static final String[] HISTORIA_PRODUCTO={"UPDATE DetalleDocumento SET IdProducto=? WHERE IdProducto=?"};
	static final String[] FUSION_PRODUCTO={"UPDATE MovimientoStock SET IdProducto=? WHERE IdProducto=?",
			"DELETE FROM PrecioLista a WHERE a.IdProducto=? AND EXISTS(SELECT * FROM PrecioLista b WHERE b.IdListaPrecios=a.IdListaPrecios AND b.IdProducto=?)",
			"UPDATE PrecioLista SET IdProducto=? WHERE IdProducto=?",
			"DELETE FROM PrecioEspecial a WHERE a.IdProducto=? AND EXISTS(SELECT * FROM PrecioEspecial b WHERE b.IdCliente=a.IdCliente AND b.IdProducto=?)",
			"UPDATE PrecioEspecial SET IdProducto=? WHERE IdProducto=?",
			"DELETE FROM PrecioProveedor a WHERE a.IdProducto=? AND EXISTS(SELECT * FROM PrecioProveedor b WHERE b.IdProveedor=a.IdProveedor AND b.IdProducto=?)",
			"UPDATE PrecioProveedor SET IdProducto=? WHERE IdProducto=?","UPDATE Imagen SET IdDueno=? WHERE Dueno='Producto' AND IdDueno=?",
			"UPDATE Sustrato SET IdProducto=? WHERE IdProducto=?","DELETE FROM Producto WHERE Id=?"};

	// ---- opciones de las órdenes de compra: inicio e incremento de su numeración (opciones), y lo demás (impresión, monedas, avisos por
	// e-mail) como configuración guardada (CatalogService_.setConfig)

	public PurchaseOrderConfig getPurchaseOrderConfig(Usuario ID) throws CException {
		PurchaseOrderConfig c=CatalogService_.getConfig(ID,"OrdenCompra",PurchaseOrderConfig.class);
		CatalogService_ cs=new CatalogService_();
		c.folioStart=""+Math.max(1,cs.getIntOption(ID,"inicioFolioOC"));
		c.folioIncrement=""+Math.max(1,cs.getIntOption(ID,"incrementoFolioOC"));
		return c;
	}

	public void savePurchaseOrderConfig(Usuario ID, int inicio, int incremento, int modoImpresion, int conRevision, int otraMoneda, int exigirMoneda, Vector avisoSinAprobar,
			Vector avisoAprobada, Vector avisoUsuarioAprobada, int idCuentaEmail, String encabezado, String firma, String responderA) throws CException {
		PurchaseOrderConfig c=getPurchaseOrderConfig(ID);
		c.printMode=modoImpresion;
		c.revisionNumber=conRevision;
		c.otherCurrency=otraMoneda;
		c.requireCurrency=exigirMoneda;
		c.unapprovedNotify=avisoSinAprobar;
		c.approvedNotify=avisoAprobada;
		c.userApprovedNotify=avisoUsuarioAprobada;
		c.emailAccountId=idCuentaEmail;
		c.messageHeader=encabezado;
		c.messageSignature=firma;
		c.replyTo=responderA;
		CatalogService_.setConfig(ID,"OrdenCompra",c);
		CatalogService_.setOpciones(ID,"inicioFolioOC",inicio,"incrementoFolioOC",incremento);
	}

	// ---- cartas de presentación (CartaPresentacion: número, fecha, cliente, vendedor, Nula y sus párrafos serializados); se numeran desde
	// el inicio y con el incremento de sus opciones (CatalogService_.getFolioStart, getFolioIncrement)

	public CartaPresentacion getCoverLetter(Usuario ID, int numero) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero, Fecha, IdCliente, IdVendedor, Nula, Items FROM CartaPresentacion WHERE Numero=?",numero);
		if(inf.size()==0) return null;
		CartaPresentacion c=llenar(new CartaPresentacion(),inf,0,"numero, fechaEmision/issueDate, idCliente, sellerId, estado/status");
		if(inf.get(0,5)!=null) c.items=(Vector)CatalogService_.deserializar((byte[])inf.get(0,5));
		c.client=getClient(ID,c.idCliente);
		return c;
	}

	// Sin número, el siguiente; una carta nula no se modifica. Devuelve el número.
	public int saveCoverLetter(Usuario ID, CartaPresentacion c) throws CException {
		if(c.issueDate==null) c.issueDate=c.fechaEmision!=null ? c.fechaEmision : new Fecha();
		CatalogService_ cs=new CatalogService_();
		int inicio=cs.getFolioStart(ID), incremento=cs.getFolioIncrement(ID);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			byte[] items=CatalogService_.serializar(c.items==null ? new Vector() : c.items);
			if(c.numero==0) {
				Informe inf=Usuario_.get(ID,"SELECT MAX(Numero) FROM CartaPresentacion");
				c.numero=inf.get(0,0)==null ? Math.max(1,inicio) : Math.max(inicio,inf.getInt(0,0)+incremento);
				Usuario_.ejecutar(ID,"INSERT INTO CartaPresentacion(Numero, Fecha, IdCliente, IdVendedor, Items) VALUES(?, ?, ?, ?, ?)",c.numero,c.issueDate.toInt(),c.idCliente,c.sellerId,items);
			} else if(Usuario_.ejecutar(ID,"UPDATE CartaPresentacion SET Fecha=?, IdCliente=?, IdVendedor=?, Items=? WHERE Numero=? AND Nula=0",c.issueDate.toInt(),c.idCliente,c.sellerId,items,c.numero)==0)
				throw new CException("La carta N° "+c.numero+" no existe o está nula.");
			SCon.finTrans(ID);
			return c.numero;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Registra nulo un número de carta aún no usado.
	public void registrarCartaNula(Usuario ID, int numero, Fecha fecha) throws CException {
		if(Usuario_.leer(ID,0,"SELECT Numero FROM CartaPresentacion WHERE Numero=?",numero).size()>0) throw new CException("Ya existe la carta N° "+numero+".");
		Usuario_.escribir(ID,0,"INSERT INTO CartaPresentacion(Numero, Fecha, Nula) VALUES(?, ?, 1)",numero,fecha.toInt());
	}

	// ---- ítems de liquidación de remates, guardados como productos (Producto.TipoItem): comisiones (Product2.TYPE_COMMISSION), gastos de
	// publicidad (ADVERTISING_TYPE, MovementInfo.TYPE_ADVERTISING) y movimientos de grúa (TYPE_CRANE_EXPENSE, MovementInfo.TYPE_MOVEMENT)

	static final String C_ITEM="Descripcion, TipoItem, Monto, Porcentaje, Modo, Clase, Inactivo, TipoIVA";

	static int tipoItem(MovementInfo m) { return m.type==MovementInfo.TYPE_MOVEMENT ? Product2.TYPE_CRANE_EXPENSE : m.type; }

	// Los ítems del tipo vigentes, no vigentes o todos (filtro, como DocumentTypes.SHOW_*), por descripción.
	public Vector listProducts(Usuario ID, int tipo, int filtro) throws CException {
		return fichas(ID,Product2.class,"id/productId, description/name, itemType, amount, percent/percentage, kind, inactive/status, taxExempt",
				"SELECT Id, Descripcion, TipoItem, Monto, Porcentaje, Clase, Inactivo, TipoIVA FROM Producto WHERE TipoItem=? AND (?=2 OR Inactivo=1-?) ORDER BY Descripcion",tipo,filtro,filtro);
	}

	public MovementInfo findMovement(Usuario ID, int id) throws CException {
		MovementInfo m=ficha(ID,new MovementInfo(),"SELECT Id, "+C_ITEM+" FROM Producto WHERE Id=? AND TipoItem<>0",id,"id, description, type, ammount, percent, mode, kind, status");
		if(m!=null) {
			m.vat.vatType=Usuario_.leer(ID,0,"SELECT TipoIVA FROM Producto WHERE Id=?",id).getInt(0,0);
			if(m.type==Product2.TYPE_CRANE_EXPENSE) m.type=MovementInfo.TYPE_MOVEMENT;
		}
		return m;
	}

	// Graba el ítem (id 0: uno nuevo) y devuelve su id.
	static int grabarItem(Usuario ID, int id, Object... valores) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(id==0) {
				id=SCon.getId(ID,"Producto");
				Usuario_.ejecutar(ID,"INSERT INTO Producto(Id, Codigo) VALUES(?, ?)",id,"");
			}
			Object[] v=java.util.Arrays.copyOf(valores,valores.length+1);
			v[valores.length]=id;
			Usuario_.ejecutar(ID,"UPDATE Producto SET "+C_ITEM.replace(",","=?,")+"=?, IdCategoria=? WHERE Id=?",v);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return id;
	}

	public void saveMovement(Usuario ID, MovementInfo m) throws CException { m.id=grabarMovimiento(ID,m,0); }

	// El concepto padre lo da la categoría (null: ninguno; ninguna ventana abre el detalle con uno).
	public int saveAndLinkMovement(Usuario ID, MovementInfo m, CategoryInfo padre) throws CException { return m.id=grabarMovimiento(ID,m,0); }

	static int grabarMovimiento(Usuario ID, MovementInfo m, int idCategoria) throws CException {
		return grabarItem(ID,m.id,m.description,tipoItem(m),m.ammount,m.percent,m.mode,m.kind,m.status,m.vat.vatType,idCategoria);
	}

	public void deleteMovement(Usuario ID, int id) throws CException { eliminarFicha(ID,"Producto",id,"SELECT IdProducto FROM DetalleDocumento WHERE IdProducto=?"); }
	public void deleteProduct(Usuario ID, int id) throws CException { deleteMovement(ID,id); }

	// Una comisión (ComisionDialog: descripción, monto o porcentaje, exenta), en la categoría dada.
	public int insert(Usuario ID, Product2 p, Category c) throws CException {
		return p.id=grabarItem(ID,0,p.description,Product2.TYPE_COMMISSION,p.amount,p.percent,0,p.kind,p.inactive,p.taxExempt,c==null ? 0 : c.id);
	}

	public void update(Usuario ID, Product2 p) throws CException {
		grabarItem(ID,p.id,p.description,Product2.TYPE_COMMISSION,p.amount,p.percent,0,p.kind,p.inactive,p.taxExempt,
				Usuario_.leer(ID,0,"SELECT IdCategoria FROM Producto WHERE Id=?",p.id).getInt(0,0));
	}

	public CategoryInfo findCategory(Usuario ID, int id) throws CException {
		return Usuario_.leer(ID,0,"SELECT Id FROM Categoria WHERE Id=?",id).size()==0 ? null : new CategoryInfo();
	}

	// Las categorías de la clasificación, cada una con sus subcategorías (children), por nombre.
	public Vector getCategoryTree(Usuario ID, int idClasificacion) throws CException {
		Vector<Category> v=fichas(ID,Category.class,"id, "+F_CATEGORIA,"SELECT Id, "+C_CATEGORIA+" FROM Categoria WHERE IdClasificacion=? ORDER BY Nombre",idClasificacion);
		for(Category c: v) c.children=c.subcategories=fichas(ID,facturacion.ent.Subcategory.class,"id, name, categoryId",
				"SELECT Id, Nombre, IdCategoria FROM SubCategoria WHERE IdCategoria=? ORDER BY Nombre",c.id);
		return v;
	}

	// ---- opciones de exportación a la página web (ListaPreciosWeb, BodegaWeb; CatalogService_.saveExportOptions las graba)

	// Lista de precios, código externo y si envía el descuento ("sí"/"no"); el id de la lista en la columna extra id.
	public Informe getExportPriceLists(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT l.Nombre, w.CodigoExterno, CASE WHEN w.EnviaDescuento=1 THEN 'sí' ELSE 'no' END, w.IdLista FROM ListaPreciosWeb w "
				+"JOIN ListaPrecios l ON l.Id=w.IdLista ORDER BY l.Nombre");
		inf.setTitulosColumnas(new String[]{"Lista Precios","Código externo","Obs"}); // el id pasa a la columna extra
		inf.pasarAExtra(3,"id");
		return inf;
	}

	// Las bodegas internet por nombre; conBodegas: con los ids de las bodegas reales que agrupa cada una.
	public Vector getWarehouseGroups(Usuario ID, boolean conBodegas) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Nombre FROM BodegaWeb ORDER BY Nombre");
		Vector<facturacion.ent.WarehouseGroup> v=new Vector<facturacion.ent.WarehouseGroup>();
		for(int i=0; i<inf.size(); i++) {
			facturacion.ent.WarehouseGroup g=new facturacion.ent.WarehouseGroup();
			g.name=""+inf.get(i,1);
			if(conBodegas) {
				Informe b=Usuario_.leer(ID,0,"SELECT IdBodega FROM BodegaWebDetalle WHERE IdBodegaWeb=? ORDER BY IdBodega",inf.get(i,0));
				for(int j=0; j<b.size(); j++) g.warehouseIds.add(b.getInt(j,0));
			}
			v.add(g);
		}
		return v;
	}

	// ---- importación masiva de facturas de venta (BulkInvoiceDialog: facturacion.ent.InvoiceData sin líneas)

	// Cada factura con su cliente (por RUT; uno nuevo si no está; sin RUT, nula), montos y condición de pago (por descripción). Una ya
	// registrada (número y tipo) se salta con omitirRepetidas; sin ella, nada se importa.
	public void importInvoices(Usuario ID, Vector facturas, boolean omitirRepetidas) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: facturas) {
				facturacion.ent.InvoiceData f=(facturacion.ent.InvoiceData)o;
				if(getIdDocumento(ID,f.number,f.type,0)!=0) {
					if(omitirRepetidas) continue;
					throw new CException("Ya existe "+DocumentTypes.nameOf(f.type)+" N° "+f.number+".");
				}
				int idCliente=0;
				if(f.rut.length()>0) {
					Informe c=Usuario_.get(ID,"SELECT Id FROM Cliente WHERE REPLACE(Rut, '.', '')=REPLACE(?, '.', '')",f.rut);
					if(c.size()>0) idCliente=c.getInt(0,0);
					else Usuario_.ejecutar(ID,"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(?, ?, ?)",idCliente=SCon.getId(ID,"Cliente"),f.client,f.rut);
				}
				Informe cp=Usuario_.get(ID,"SELECT Id, Dias FROM CondicionPago WHERE UPPER(Descripcion)=UPPER(?)",f.paymentTerms.trim());
				int fecha=f.date==null ? new Fecha().toInt() : f.date.toInt();
				Usuario_.ejecutar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, Fecha, FechaVencimiento, IdCliente, IdCondicionPago, Exento, Neto, IVA, OtrosImp, Total, Saldo, Nula, "
						+"OrdenCompra) VALUES(0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",f.number,f.type,fecha,
						cp.size()==0 ? fecha : reutil.UtilFechas.sumarDias(new Fecha(fecha),cp.getInt(0,1)).toInt(),
						idCliente,cp.size()==0 ? 0 : cp.getInt(0,0),f.exempt,f.net,f.vat,f.extraTax,f.total,f.total,f.rut.length()==0 ? 1 : 0,f.purchaseOrder.trim());
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- facturadores electrónicos (FacturadorElectronico: RUT sin dígito verificador, e-mail de intercambio)

	// Reemplaza el listado con las filas (RUT, e-mail).
	public void updateElectronicBillers(Usuario ID, Informe filas) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM FacturadorElectronico");
			for(int i=0; i<filas.size(); i++) Usuario_.ejecutar(ID,"MERGE INTO FacturadorElectronico(Rut, Email) KEY(Rut) VALUES(?, ?)",filas.getInt(i,0),""+filas.get(i,1));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// A quién va el rechazo comercial del documento: el e-mail de intercambio de su proveedor según el listado ("" si no está).
	public String obtenerEmailRechazo(Usuario ID, int idEmpresa, Invoice doc) throws CException {
		String rut=doc.proveedor==null ? "" : doc.proveedor.rut.replace(".","").trim();
		Informe inf=Usuario_.leer(ID,0,"SELECT Email FROM FacturadorElectronico WHERE CAST(Rut AS VARCHAR)=?",rut.contains("-") ? rut.substring(0,rut.indexOf('-')) : rut);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// El e-mail de intercambio del cliente según el listado de facturadores electrónicos ("" si no está).
	public String getClientDteEmail(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT f.Email FROM Cliente c JOIN FacturadorElectronico f ON f.Rut=CAST(REPLACE(SUBSTRING(c.Rut, 1, LOCATE('-', c.Rut)-1), '.', '') AS INT) "
				+"WHERE c.Id=? AND LOCATE('-', c.Rut)>1",idCliente);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// ---- documentos de las ventanas de venta (DocumentDialog, ReceiptDialog, GuideDialog2, QuoteDialog, SalesNoteDialog, DetailSelectionPanel)

	// Lo pagado del documento de venta (número como texto y tipo): su total menos su saldo.
	public BigDecimal getPaidAmount(Usuario ID, String numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Total-Saldo FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0",Long.parseLong(numero.trim()),tipo);
		return inf.size()==0 ? BigDecimal.ZERO : BigDecimal.valueOf(inf.getLong(0,0));
	}

	public long nextDocumentNumber(Usuario ID, int tipo, int idSucursal) throws CException { return getNextFolio(ID,tipo); }
	public void annulDocument(Usuario ID, int numero, int tipo, int idProveedor) throws CException { voidDocument(ID,numero,tipo,idProveedor); }
	public void annulGuide(Usuario ID, int numero, int tipo, int idProveedor) throws CException { voidDocument(ID,numero,tipo,idProveedor); }
	public void deleteGuide(Usuario ID, int numero, int tipo) throws CException { deleteDocument(ID,numero,tipo); }
	public void changeGuideNumber(Usuario ID, int numero, int tipo, int nuevo) throws CException { cambiarNumero(ID,numero,tipo,0,nuevo,false); }
	public void changeDocType(Usuario ID, int numero, int tipo, int nuevo) throws CException { changeDocumentType(ID,numero,tipo,0,nuevo); }
	public DispatchGuide findDispatch(Usuario ID, long numero, int tipo) throws CException { return getDispatchGuide(ID,numero,tipo); }
	public SaveResult saveDispatch(Usuario ID, DispatchGuide g, Vector movimientos) throws CException { return guardarComo(ID,g,0); }
	// Las líneas de una cotización son las de sus secciones.
	public SaveResult saveQuote(Usuario ID, Quote q, boolean b) throws CException {
		Invoice inv=copiar(q,new Invoice());
		inv.lines=q.getLines();
		if(inv.documentType==0) inv.documentType=DocumentTypes.QUOTATION;
		return guardar(ID,inv);
	}

	public SaveResult saveSalesNote(Usuario ID, NotaVenta nv, boolean b) throws CException { return guardarComo(ID,nv,DocumentTypes.SALES_NOTE); }
	public Invoice buscarFactura(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }

	// El documento de ese id, o null.
	public Invoice getFactura(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero, Tipo, IdProveedor FROM Documento WHERE Id=?",id);
		return inf.size()==0 ? null : buscar(ID,inf.getLong(0,0),inf.getInt(0,1),inf.getInt(0,2));
	}
	// La factura de ese id y tipo (null si no hay), con su período contable; los detalles con IVA según el modo de precios de los detalles.
	public facturacion.ent.InvoiceQueryResult findInvoiceById(Usuario ID, long id, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero, IdProveedor, IdPeriodoContable FROM Documento WHERE Id=? AND Tipo=?",id,tipo);
		if(inf.size()==0) return null;
		facturacion.ent.InvoiceQueryResult r=new facturacion.ent.InvoiceQueryResult();
		r.invoice=buscar(ID,inf.getLong(0,0),tipo,inf.getInt(0,1));
		if(inf.getInt(0,2)!=0) r.accountingPeriod=getAccountingPeriod(ID,inf.getInt(0,2));
		r.taxIncluded=new CatalogService_().getDetailPriceMode(ID);
		return r;
	}
	public Invoice buscarBoleta(Usuario ID, int numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }

	// ---- códigos de impresoras de matriz de puntos (CodigoImpresora: reutil.CodImp)

	static final String C_COD_IMP="Nombre, Pitch, Cols, InterlineadoLineas, InterlineadoPulgadas, SensorPapel, Fuente, PorteLetra, CodigosIni, CE, CodigosCE, Obs";
	static final String F_COD_IMP="nombre, pitch, cols, interlineadoLineas, interlineadoPulgadas, sensorPapel, fuente, porteLetra, codigosIni, CE, codigosCE, obs";

	public reutil.CodImp loadPrinterConfig(Usuario ID, int id) throws CException {
		return ficha(ID,new reutil.CodImp(),"SELECT Id, "+C_COD_IMP+" FROM CodigoImpresora WHERE Id=?",id,"id, "+F_COD_IMP);
	}

	public Object getPrinterEncoding(Usuario ID, int id) throws CException { return loadPrinterConfig(ID,id); }
	public Vector getPrinterEncodings(Usuario ID) throws CException { return fichas(ID,reutil.CodImp.class,"id, "+F_COD_IMP,"SELECT Id, "+C_COD_IMP+" FROM CodigoImpresora ORDER BY Nombre"); }
	public int insertPrinterConfig(Usuario ID, reutil.CodImp c) throws CException { return grabar(ID,"CodigoImpresora",C_COD_IMP,c,F_COD_IMP); }
	public void updatePrinterConfig(Usuario ID, reutil.CodImp c) throws CException { grabar(ID,"CodigoImpresora",C_COD_IMP,c,F_COD_IMP); }
	public void deletePrinterConfig(Usuario ID, int id) throws CException { eliminarFicha(ID,"CodigoImpresora",id); }

	// ---- listas de comisiones de vendedores (ListaComisionesSP)

	static final String C_LISTA_COM="Nombre, IdReglaDescuento, IdReglaMargen, PorDefecto", F_LISTA_COM="name, discountRuleId, marginRuleId, defaultForNewSellers";

	public facturacion.ent.CommissionItem getCommissionList(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.CommissionItem(),"SELECT Id, "+C_LISTA_COM+" FROM ListaComisionesSP WHERE Id=?",id,"id, "+F_LISTA_COM);
	}

	public Vector getCommissionLists(Usuario ID) throws CException {
		return fichas(ID,facturacion.ent.CommissionItem.class,"id, "+F_LISTA_COM,"SELECT Id, "+C_LISTA_COM+" FROM ListaComisionesSP ORDER BY Nombre");
	}

	// La lista por defecto para los vendedores nuevos es una sola.
	static int grabarListaComisiones(Usuario ID, facturacion.ent.CommissionItem c) throws CException {
		if(c.defaultForNewSellers==1) Usuario_.escribir(ID,0,"UPDATE ListaComisionesSP SET PorDefecto=0 WHERE Id<>?",c.id);
		return grabar(ID,"ListaComisionesSP",C_LISTA_COM,c,F_LISTA_COM);
	}

	public int insertCommissionList(Usuario ID, facturacion.ent.CommissionItem c) throws CException { return c.id=grabarListaComisiones(ID,c); }
	public void updateCommissionList(Usuario ID, facturacion.ent.CommissionItem c) throws CException { grabarListaComisiones(ID,c); }
	public void deleteCommissionList(Usuario ID, int id) throws CException { eliminarFicha(ID,"ListaComisionesSP",id,"SELECT IdEmpleado FROM Vendedor WHERE IdListaComisiones=?"); }

	// Las listas de selección por tipo (DocumentTypes.WAREHOUSE_TYPE: las bodegas vigentes).
	public Vector getList(Usuario ID, int tipo) throws CException {
		if(tipo==DocumentTypes.WAREHOUSE_TYPE) return getWarehouses(ID,0);
		throw new CException("No hay lista del tipo "+tipo+".");
	}

	// Las facturas de venta relacionadas con un documento (en DocumentoRelacionado, en cualquier sentido) que cumple where, como claves;
	// state 0 la anulada, como lo lee SalesInvoiceDialog.
	static Vector facturasDe(Usuario ID, String where, Object... params) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT f.Id FROM Documento f WHERE f.Compra=0 AND f.Tipo IN (30, 32, 33, 34) AND "+where+" ORDER BY f.Fecha, f.Numero",params);
		Vector<CreditNote> v=new Vector<CreditNote>();
		for(int i=0; i<inf.size(); i++) {
			CreditNote n=buscarNota(ID,"Id=?",inf.getInt(i,0));
			n.state=n.status==1 ? 0 : 1;
			v.add(n);
		}
		return v;
	}

	static final String RELACIONADA="EXISTS(SELECT 1 FROM DocumentoRelacionado r JOIN Documento o ON o.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Id<>f.Id "
			+"WHERE f.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Numero=? AND o.Tipo=?)";

	public Vector findInvoicesByQuotation(Usuario ID, int numero) throws CException { return facturasDe(ID,RELACIONADA,numero,DocumentTypes.QUOTATION); }
	public Vector findInvoicesBySaleNote(Usuario ID, int numero) throws CException { return facturasDe(ID,RELACIONADA,numero,DocumentTypes.SALES_NOTE); }
	public Vector findInvoicesByPurchaseOrder(Usuario ID, String numero) throws CException { return facturasDe(ID,"f.OrdenCompra=?",numero.trim()); }

	public Invoice getSaleDocument(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }

	// El documento de compra de ese número y tipo (del primer proveedor que lo tenga).
	public Invoice getPurchaseDocument(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdProveedor FROM Documento WHERE Numero=? AND Tipo=? AND Compra=1 ORDER BY Id",numero,tipo);
		return inf.size()==0 ? null : buscar(ID,numero,tipo,inf.getInt(0,0));
	}

	// ---- guías para facturar (GuidePickerDialog): las pendientes del proveedor y las relacionadas con un documento, como claves (type: su tipo)

	static Vector<CreditNote> conTipo(Vector v) {
		for(Object o: v) ((CreditNote)o).type=((CreditNote)o).docType;
		return v;
	}

	public Vector listGuides(Usuario ID, int idProveedor) throws CException { return conTipo(getPendingGuides(ID,idProveedor)); }
	public Vector listDocuments(Usuario ID, int idProveedor) throws CException { return listGuides(ID,idProveedor); } // DocumentSelectionDialog

	public Vector listRelatedGuides(Usuario ID, CreditNote doc) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT g.Id FROM DocumentoRelacionado r JOIN Documento g ON g.Id IN (r.IdDocumento, r.IdRelacionado) WHERE ? IN (r.IdDocumento, r.IdRelacionado) "
				+"AND g.Id<>? AND g.Tipo IN (?, ?) AND g.Nula=0 ORDER BY g.Fecha, g.Numero",doc.id,doc.id,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE);
		Vector<CreditNote> v=new Vector<CreditNote>();
		for(int i=0; i<inf.size(); i++) v.add(buscarNota(ID,"Id=?",inf.getInt(i,0)));
		return conTipo(v);
	}

	public Vector listReferences(Usuario ID, CreditNote doc) throws CException { return listRelatedGuides(ID,doc); }

	// La guía de ese número y tipo (la primera registrada, de venta o de un proveedor) con sus documentos relacionados.
	public facturacion.ent.GuideResult loadGuide(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdProveedor FROM Documento WHERE Numero=? AND Tipo=? ORDER BY Id",numero,tipo);
		if(inf.size()==0) throw new CException("No existe la guía N° "+numero+".");
		Invoice inv=buscar(ID,numero,tipo,inf.getInt(0,0));
		facturacion.ent.GuideResult r=new facturacion.ent.GuideResult();
		r.guide=copiar(inv,new DispatchGuide());
		r.guide.invoiced=Usuario_.leer(ID,0,"SELECT Facturada FROM Documento WHERE Id=?",inv.id).getInt(0,0);
		r.relatedDocs=findRelatedDocuments(ID,inv.id);
		return r;
	}

	// Las boletas vigentes del período contable (libro de ventas): fila 0 las de papel (35), fila 1 las electrónicas (39); cantidad, exento,
	// neto e IVA.
	public Informe getReceiptSummary(Usuario ID, int idPeriodo) throws CException {
		Informe resp=new Informe(new String[]{"Cantidad","Exento","Neto","IVA"});
		for(int tipo: new int[]{35,39}) {
			Informe inf=Usuario_.leer(ID,0,"SELECT COUNT(*), COALESCE(SUM(Exento), 0), COALESCE(SUM(Neto), 0), COALESCE(SUM(IVA), 0) FROM Documento "
					+"WHERE Tipo=? AND Nula=0 AND IdPeriodoContable=?",tipo,idPeriodo);
			resp.agregarComoFila(((Number)inf.get(0,0)).longValue(),((Number)inf.get(0,1)).longValue(),((Number)inf.get(0,2)).longValue(),((Number)inf.get(0,3)).longValue());
		}
		return resp;
	}

	// Marca la guía de venta (número y tipo) facturada (1) o no (0).
	public void setInvoiced(Usuario ID, int numero, int tipo, int facturada) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET Facturada=? WHERE Numero=? AND Tipo=? AND IdProveedor=0",facturada,numero,tipo);
	}

	// El PDF (reutil.Archivo) de un documento: tipo 1 la copia normal, 2 la cedible; null si no se ha guardado.
	public void storePdf(Usuario ID, int tipo, int idDocumento, Archivo pdf) throws CException {
		Usuario_.escribir(ID,0,"MERGE INTO PdfDocumento(IdDocumento, Tipo, Datos) KEY(IdDocumento, Tipo) VALUES(?, ?, ?)",idDocumento,tipo,CatalogService_.serializar(pdf));
	}

	public Archivo getStoredPdf(Usuario ID, int tipo, int idDocumento) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Datos FROM PdfDocumento WHERE IdDocumento=? AND Tipo=?",idDocumento,tipo);
		return inf.size()==0 ? null : (Archivo)CatalogService_.deserializar((byte[])inf.get(0,0));
	}

	// ---- lugares de entrega de clientes (LugarEntregaCliente)

	static final String C_LUGAR="Nombre, IdCliente, Direccion, IdComuna, Tipo, Comentario, PorDefectoDespacho, PorDefectoFacturacion";
	static final String F_LUGAR="name, clientId, address, comunaId/locationId, kind, comment, defaultDispatch, defaultBilling";

	public facturacion.ent.DeliveryPlace findDeliveryPlace(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.DeliveryPlace(),"SELECT Id, "+C_LUGAR+" FROM LugarEntregaCliente WHERE Id=?",id,"id, "+F_LUGAR);
	}

	public String getDeliveryPlaceName(Usuario ID, int id) throws CException { return getCampo(ID,"LugarEntregaCliente","Nombre","Id",id); }
	public int insertDeliveryPlace(Usuario ID, facturacion.ent.DeliveryPlace l) throws CException { return l.id=grabar(ID,"LugarEntregaCliente",C_LUGAR,l,F_LUGAR); }
	public void updateDeliveryPlace(Usuario ID, facturacion.ent.DeliveryPlace l) throws CException { grabar(ID,"LugarEntregaCliente",C_LUGAR,l,F_LUGAR); }
	public void deleteDeliveryPlace(Usuario ID, int id) throws CException { eliminarFicha(ID,"LugarEntregaCliente",id); }

	// Lo que usa la selección de detalles de guías: cómo se muestran los precios en los detalles y el formato de la guía.
	public facturacion.ent.GuideConfig getDocumentConfig(Usuario ID) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.GuideConfig c=new facturacion.ent.GuideConfig();
		c.priceMode=cs.getDetailPriceMode(ID);
		c.reportSettings=cs.loadGuideLayout(ID);
		return c;
	}

	// ---- plan de cuentas (CuentaContable; Inactivo 1 como status 1 de la ventana)

	static final String C_PLAN="Nombre, Numero, Correlativo, Inactivo", F_PLAN="name, number, correlative, status";

	public facturacion.ent.Account getChartAccount(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.Account(),"SELECT Id, "+C_PLAN+" FROM CuentaContable WHERE Id=?",id,"id, "+F_PLAN);
	}
	// Cuentas contables y, por la misma llamada, cuentas de correo (CuentaEmail).
	public int insertAccount(Usuario ID, Object c) throws CException {
		return c instanceof CuentaEmail ? grabar(ID,"CuentaEmail",C_CORREO,c,F_CORREO) : grabar(ID,"CuentaContable",C_PLAN,c,F_PLAN);
	}
	public void updateAccount(Usuario ID, Object c) throws CException { insertAccount(ID,c); }

	static final String C_CORREO="Email, Password, Host, ProtTransporte, Smtps, Puerto, ConfiarSSL, StartTLS, HostPop3, Pop3s, PuertoPop3, Inactiva, HostImap, PuertoImap",
			F_CORREO="email, password, host, protTransporte, smtps, puerto, confiarSSL, startTLS, hostPop3, pop3s, puertoPop3, inactiva, hostImap, puertoImap";
	public CuentaEmail getEmailAccount(Usuario ID, int id) throws CException {
		return ficha(ID,new CuentaEmail(),"SELECT Id, "+C_CORREO+" FROM CuentaEmail WHERE Id=?",id,"id, "+F_CORREO);
	}
	// La cuenta de intercambio de documentos electrónicos de la empresa (opción idEmailFE).
	// La cuenta de intercambio (opción idEmailFE); una vacía mientras no se ha indicado, y la ventana que la lee permite elegir otra.
	public CuentaEmail getMailConfig(Usuario ID) throws CException {
		CuentaEmail c=getEmailAccount(ID,new CatalogService_().getIntOption(ID,"idEmailFE"));
		return c==null ? new CuentaEmail() : c;
	}
	public void deleteAccount(Usuario ID, int id) throws CException {
		eliminarFicha(ID,"CuentaContable",id,"SELECT Id FROM Documento WHERE IdCuentaContable=?","SELECT Id FROM Pago WHERE IdCuentaContable=?");
	}

	// Comunas vigentes (1), no vigentes (0) o todas (2): el nombre, su id en la columna extra id.
	public Informe getCommunesByStatus(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Id FROM Comuna WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
		inf.pasarAExtra(1,"id");
		return inf;
	}

	// ---- lo que leen las ventanas de documentos al abrirse: sus opciones de la empresa (tabla Opcion, guardadas por las ventanas
	// de opciones) y los formatos de impresión guardados (ConfigImpresion)

	private static int op(CatalogService_ cs, Usuario ID, String nombre) throws CException { return cs.getIntOption(ID,nombre); }

	// Cotizaciones.
	public facturacion.ent.Config getConfig(Usuario ID) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.Config c=new facturacion.ent.Config();
		c.multiCurrency=op(cs,ID,"opcionTipoMonedaCot");
		c.confirmCurrency=op(cs,ID,"confirmarTipoMonedaCot");
		c.extendedDetail=op(cs,ID,"conDetalleExtendido");
		c.dueDays=op(cs,ID,"diasValidezCot");
		c.defaultFormat=op(cs,ID,"formatoCot");
		c.ticketMode=op(cs,ID,"modalidadImpCot");
		c.purchaseOrder=op(cs,ID,"cotConOC");
		c.defaultPriceMode=cs.getPriceEntryMode(ID);
		c.printSettings=cs.loadQuoteSettings(ID);
		return c;
	}
	public facturacion.ent.Config loadConfig(Usuario ID) throws CException { return getConfig(ID); }

	// Facturas y guías: tipo de guía por defecto, formato electrónico y de guía, el tipo de cambio del día.
	public facturacion.ent.Settings2 loadSettings(Usuario ID, int idSucursal) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.Settings2 c=new facturacion.ent.Settings2();
		c.defaultGuideType=cs.getDefaultGuideType(ID);
		c.checkStock=op(cs,ID,"mostrarAvisoSinStockEnPasoDetallesG");
		c.controlStock=cs.obtenerOpcionesStock(ID).emitirFactura;
		c.electronicConfig=c.formatoElectronico=cs.getConfigImpresion(ID);
		c.layout=cs.loadGuideLayout(ID);
		c.rateDate=new Fecha();
		c.rate=cs.priceOf(ID,c.rateDate);
		return c;
	}
	public facturacion.ent.Settings2 loadConfig(Usuario ID, Object idSucursal) throws CException { return loadSettings(ID,idSucursal instanceof Number ? ((Number)idSucursal).intValue() : 0); }

	// Notas de crédito: cómo mueven stock y las bodegas vigentes.
	public facturacion.ent.Settings3 loadSettings(Usuario ID) throws CException {
		facturacion.ent.Settings3 c=new facturacion.ent.Settings3();
		c.stockMode=new CatalogService_().obtenerOpcionesStock(ID).emitirNotaCredito;
		c.warehouses=getWarehouses(ID,0);
		return c;
	}

	// Boletas: las opciones de boleta, el formato y la bodega del usuario.
	public facturacion.ent.Settings getSettings(Usuario ID, Object idSucursal) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.Settings c=new facturacion.ent.Settings();
		c.clientMode=op(cs,ID,"noPedirClienteBV");
		c.documentType=cs.getDefaultReceiptType(ID);
		c.channelRequired=op(cs,ID,"indicarCanalVentaB");
		c.channelConfirmOff=1-op(cs,ID,"confirmarCanalVentaB");
		c.condPagoOff=1-op(cs,ID,"confirmarCPBV");
		c.checkStock=op(cs,ID,"mostrarAvisoSinStockEnPasoDetallesB");
		c.paymentRequired=op(cs,ID,"avisarAlTerminarSinPagoBV");
		c.mode=op(cs,ID,"modalidadCantYProdB");
		c.printSettings=cs.getConfigImpresion(ID);
		c.format=cs.getReceiptFormat(ID);
		c.paymentCondition=getDefaultPaymentCondition(ID);
		Informe canal=Usuario_.leer(ID,0,"SELECT Id FROM CanalVenta WHERE BoletaPorDefecto=? AND Inactivo=0 ORDER BY Id",1);
		c.defaultPaymentType=canal.size()==0 ? 0 : canal.getInt(0,0);
		c.branch=cs.getBranch(ID,idSucursal instanceof Number ? ((Number)idSucursal).intValue() : 0);
		c.fontIndex=c.format.fontIndex;
		c.warehouse=findWarehouseByUser(ID,ID.nick);
		return c;
	}

	// Notas de venta.
	public facturacion.ent.StoreSettings getStoreSettings(Usuario ID) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.StoreSettings c=new facturacion.ent.StoreSettings();
		c.confirmPaymentTerms=op(cs,ID,"confirmarCPNV");
		c.requireDeliveryDate=op(cs,ID,"indicarFechaEntNV");
		c.showValuesOption=op(cs,ID,"imprimirSinValoresNV");
		c.useCurrency=op(cs,ID,"opcionTipoMonedaNV");
		c.confirmCurrency=op(cs,ID,"confirmarTipoMonedaNV");
		c.showLocationsOption=op(cs,ID,"opcionImpNVConUbic");
		c.allowNoClient=op(cs,ID,"omitirClienteNV");
		c.confirmCostCenter=op(cs,ID,"confCCostoNV");
		c.requireCostCenter=op(cs,ID,"indicarCCostoNV");
		c.checkStock=op(cs,ID,"avisarFaltaStockNV");
		c.previewLayout=cs.getSalesNoteFormat(ID);
		return c;
	}

	// Solicitudes de cotización.
	public facturacion.ent.ConfiguracionEmpresa loadConfiguracionEmpresa(Usuario ID) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.ConfiguracionEmpresa c=new facturacion.ent.ConfiguracionEmpresa();
		c.multiCurrency=op(cs,ID,"opcionTipoMonedaSC");
		c.currencyConfirm=op(cs,ID,"confirmarTipoMonedaSC");
		c.printSettings=cs.getQuotationRequestPrintConfig(ID);
		c.printSettings.loadDefaults(); // la solicitud de cotización lo usa tal cual (QuotePrinter2)
		c.defaultPaymentCondition=getDefaultPaymentCondition(ID);
		return c;
	}

	// Vales de ropa de personal: el empleado del vale (su IdVendedor), y su nombre.
	public int findStaffId(Usuario ID, int numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdVendedor FROM Documento WHERE Numero=? AND Tipo=? AND Nula=0",numero,tipo);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}
	public String getStaffName(Usuario ID, int idEmpleado) throws CException { return getCampo(ID,"Empleado","Nombre","Id",idEmpleado); }

	// ---- revisiones antes de grabar un documento (Cobranza: en details una fila por producto sin stock o línea bajo su precio permitido,
	// con el producto en la columna extra idProducto; el cliente pone el código en la columna 2)

	// Producto, cantidad y total (con su descuento) de una línea revisada.
	private static Object[] lineaRevisada(Object o) {
		if(o instanceof facturacion.ent.PriceCheckLine) {
			facturacion.ent.PriceCheckLine l=(facturacion.ent.PriceCheckLine)o;
			return new Object[]{l.productId,l.quantity,l.total};
		}
		facturacion.ent.DetalleSolicitud l=(facturacion.ent.DetalleSolicitud)o;
		return new Object[]{l.productId,l.quantity,l.total};
	}

	private static facturacion.ent.Cobranza cobranza(String... titulos) {
		facturacion.ent.Cobranza c=new facturacion.ent.Cobranza();
		c.details.setTitulosColumnas(titulos);
		return c;
	}

	private static void cerrarCobranza(facturacion.ent.Cobranza c) {
		int n=8;
		c.details.pasarAExtra(n+1,"enOferta");
		c.details.pasarAExtra(n,"idProducto");
	}

	// Los productos que controlan stock y cuyo stock (en todas las bodegas) no alcanza para lo que piden las líneas juntas.
	public facturacion.ent.Cobranza verificarStock(Usuario ID, int tipo, int idSucursal, Vector detalles, int idCliente, int preciosConIva, BigDecimal neto) throws CException {
		java.util.LinkedHashMap<Integer,BigDecimal> pedido=new java.util.LinkedHashMap<Integer,BigDecimal>();
		for(Object o: detalles) {
			Object[] l=lineaRevisada(o);
			if((Integer)l[0]>0) pedido.merge((Integer)l[0],(BigDecimal)l[1],BigDecimal::add);
		}
		facturacion.ent.Cobranza c=cobranza("N°","Cantidad","Código","Stock","Faltante","","","");
		int i=0;
		for(java.util.Map.Entry<Integer,BigDecimal> e: pedido.entrySet()) {
			Informe inf=Usuario_.leer(ID,0,"SELECT Codigo FROM Producto WHERE Id=? AND ControlStock=1",e.getKey());
			if(inf.size()==0) continue;
			BigDecimal stock=stock(ID,e.getKey());
			if(stock.compareTo(e.getValue())<0) c.details.agregarComoFila(++i,e.getValue(),inf.get(0,0),stock,e.getValue().subtract(stock),"","","",e.getKey(),0);
		}
		cerrarCobranza(c);
		return c;
	}

	// Las líneas cuyo total queda bajo el de la lista del cliente (su precio especial o su lista; la primera activa si no tiene) menos el
	// descuento máximo permitido (en %; ninguno si es null); los totales normal y mínimo del documento, y el aviso si su total queda bajo el mínimo.
	public facturacion.ent.Cobranza checkPrices(Usuario ID, int tipo, int idSucursal, Vector lineas, int idCliente, int preciosConIva, BigDecimal iva, BigDecimal descuentoMax) throws CException {
		Informe cli=Usuario_.leer(ID,0,"SELECT IdListaPrecios FROM Cliente WHERE Id=?",idCliente);
		int idLista=cli.size()==0 ? 0 : cli.getInt(0,0);
		if(idLista==0) { PriceList l=loadPriceList(ID,false); idLista=l==null ? 0 : l.id; }
		BigDecimal factorMin=descuentoMax==null ? BigDecimal.ONE : BigDecimal.ONE.subtract(descuentoMax.movePointLeft(2));
		facturacion.ent.Cobranza c=cobranza("N°","Cantidad","Código","Precio","Total","Precio lista","Total lista","Total mínimo");
		BigDecimal total=BigDecimal.ZERO;
		for(int i=0; i<lineas.size(); i++) {
			Object[] l=lineaRevisada(lineas.get(i));
			int idProducto=(Integer)l[0];
			BigDecimal q=(BigDecimal)l[1], t=(BigDecimal)l[2];
			total=total.add(t);
			if(idProducto<=0 || q.signum()<=0) continue;
			BigDecimal precio=getPrice(ID,0,idCliente,idProducto,idLista,0,preciosConIva,q,false).unitPrice;
			BigDecimal normal=precio.multiply(q).setScale(0,RoundingMode.HALF_UP), minimo=normal.multiply(factorMin).setScale(0,RoundingMode.HALF_UP);
			c.normalTotal=c.normalTotal.add(normal);
			c.minimumTotal=c.minimumTotal.add(minimo);
			if(t.compareTo(minimo)<0) c.details.agregarComoFila(i+1,q,"",t.divide(q,2,RoundingMode.HALF_UP),t,precio,normal,minimo,idProducto,0);
		}
		if(total.compareTo(c.minimumTotal)<0) c.totalMessage="El total del documento es menor que el mínimo permitido ("+c.minimumTotal.toPlainString()+").";
		cerrarCobranza(c);
		return c;
	}

	// Con el descuento máximo dado como número (o null).
	public facturacion.ent.Cobranza checkPrices(Usuario ID, int tipo, int idSucursal, Vector lineas, int idCliente, int preciosConIva, Object descuentoMax) throws CException {
		return checkPrices(ID,tipo,idSucursal,lineas,idCliente,preciosConIva,null,descuentoMax==null ? null : new BigDecimal(""+descuentoMax));
	}

	// La lista de precios de la caja debe existir y estar activa.
	public void checkCashRegister(Usuario ID, int idLista) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Activa FROM ListaPrecios WHERE Id=?",idLista);
		if(inf.size()==0 || inf.getInt(0,0)!=1) throw new CException("La lista de precios de la caja no existe o no está activa.");
	}

	// El precio del producto para el cliente; si se pide el último, el precio y descuento de su última venta al cliente cuando la hay.
	public Price getPriceUsingLast(Usuario ID, int idEmpresa, int idCliente, int idProducto, int idLista, int idListaParcial, int preciosConIva, BigDecimal cantidad,
			boolean pxc, boolean usarUltimo) throws CException {
		Price p=getPrice(ID,idEmpresa,idCliente,idProducto,idLista,idListaParcial,preciosConIva,cantidad,pxc);
		if(usarUltimo) {
			Informe ult=getLastPrices(ID,idCliente,idProducto,preciosConIva);
			if(ult.size()>0) {
				p.unitPrice=(BigDecimal)ult.get(0,0);
				p.discount=(BigDecimal)ult.get(0,1);
			}
		}
		return p;
	}

	// Las líneas del documento que las guías de despacho vigentes relacionadas con él (en cualquier sentido) no llevan aún: por producto, la
	// cantidad del documento menos la de esas guías, en el orden de sus líneas; vacío si todo fue despachado.
	public Vector detallesSinGuia(Usuario ID, CreditNote clave, boolean p2) throws CException {
		Invoice doc=buscar(ID,clave.number,clave.type,0);
		Vector<DocumentLine> resp=new Vector<DocumentLine>();
		if(doc==null) return resp;
		Informe g=Usuario_.leer(ID,0,"SELECT l.IdProducto, SUM(l.Cantidad) FROM DetalleDocumento l, Documento o, DocumentoRelacionado r WHERE l.IdDocumento=o.Id "+
				"AND o.Tipo IN (?, ?) AND o.Nula=0 AND ((r.IdDocumento=? AND r.IdRelacionado=o.Id) OR (r.IdRelacionado=? AND r.IdDocumento=o.Id)) GROUP BY l.IdProducto",
				DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE,doc.id,doc.id);
		java.util.HashMap<Integer,BigDecimal> enGuias=new java.util.HashMap<Integer,BigDecimal>();
		for(int i=0; i<g.size(); i++) enGuias.put(g.getInt(i,0),new BigDecimal(""+g.get(i,1)));
		for(Object o: doc.lines) {
			DocumentLine l=(DocumentLine)o;
			BigDecimal despachado=enGuias.getOrDefault(l.productId,BigDecimal.ZERO), usado=despachado.min(l.quantity);
			enGuias.put(l.productId,despachado.subtract(usado));
			if(usado.compareTo(l.quantity)==0) continue;
			if(usado.signum()>0) {
				l.quantity=l.quantity.subtract(usado);
				l.total=l.quantity.multiply(l.unitPrice).setScale(0,RoundingMode.HALF_UP);
			}
			resp.add(l);
		}
		return resp;
	}

	// Las líneas de una factura o boleta (de venta) para compararlas con su movimiento de stock: línea, cantidad, código, descripción, precio, descuento, total.
	public Informe movimientosFactura(Usuario ID, int numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT l.Linea, l.Cantidad, l.Codigo, l.Descripcion, l.Precio, l.Descuento, l.Total FROM DetalleDocumento l, Documento d "+
				"WHERE l.IdDocumento=d.Id AND d.Numero=? AND d.Tipo=? AND d.IdProveedor=0 ORDER BY l.Linea",numero,tipo);
		inf.setTitulosColumnas(new String[]{"N°","Cantidad","Código","Descripción","Precio","Desc.","Total"});
		return inf;
	}
	public Informe movimientosBoleta(Usuario ID, int numero, int tipo) throws CException { return movimientosFactura(ID,numero,tipo); }

	// ---- canales de venta (CanalVenta; Inactivo 1 como status 1; el canal por defecto de boletas y de facturas)

	static final String C_CANAL="Nombre, Observacion, Inactivo, BoletaPorDefecto, FacturaPorDefecto", F_CANAL="name, observation, status, boletaDefault, facturaDefault";

	public facturacion.ent.SalesChannel getSalesChannel(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.SalesChannel(),"SELECT Id, "+C_CANAL+" FROM CanalVenta WHERE Id=?",id,"id, "+F_CANAL);
	}
	public String getSalesChannelName(Usuario ID, int id) throws CException { return getCampo(ID,"CanalVenta","Nombre","Id",id); }
	public Vector getSalesChannels(Usuario ID, int filtro) throws CException { return vigentes(ID,facturacion.ent.SalesChannel.class,"CanalVenta",C_CANAL,F_CANAL,filtro); }
	public int addSalesChannel(Usuario ID, facturacion.ent.SalesChannel c) throws CException { return c.id=grabar(ID,"CanalVenta",C_CANAL,c,F_CANAL); }
	public void updateSalesChannel(Usuario ID, facturacion.ent.SalesChannel c) throws CException { grabar(ID,"CanalVenta",C_CANAL,c,F_CANAL); }
	public void deleteSalesChannel(Usuario ID, int id) throws CException { eliminarFicha(ID,"CanalVenta",id); }

	public Classification loadClassification(Usuario ID, int id) throws CException { return getClassification(ID,id); }

	// ---- conceptos contables (ConceptoContable; Inactivo 1 como status 1); su lista: el nombre, con el id en la columna extra id

	static final String C_CONCEPTO="Nombre, Descripcion, Inactivo", F_CONCEPTO="name, description, status";

	public facturacion.ent.Concept getConcept(Usuario ID, int id) throws CException {
		facturacion.ent.Concept c=ficha(ID,new facturacion.ent.Concept(),"SELECT Id, "+C_CONCEPTO+" FROM ConceptoContable WHERE Id=?",id,"id, "+F_CONCEPTO);
		if(c!=null) c.conceptId=c.id;
		return c;
	}
	public int insertConcept(Usuario ID, facturacion.ent.Concept c) throws CException { return c.conceptId=c.id=grabar(ID,"ConceptoContable",C_CONCEPTO,c,F_CONCEPTO); }
	public void updateConcept(Usuario ID, facturacion.ent.Concept c) throws CException { grabar(ID,"ConceptoContable",C_CONCEPTO,c,F_CONCEPTO); }
	public void deleteConcept(Usuario ID, int id) throws CException { eliminarFicha(ID,"ConceptoContable",id); }
	public Informe listConcepts(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Id FROM ConceptoContable WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Nombre"});
		inf.pasarAExtra(1,"id");
		return inf;
	}

	// El detalle de un producto en una lista de precios: su modo, factor y margen guardados y el precio neto y bruto que resultan; null si la
	// lista no lo tiene.
	public facturacion.ent.ItemLine getItemLine(Usuario ID, int idLista, int idProducto) throws CException {
		facturacion.ent.ItemLine l=null;
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Modo, Factor, Margen FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",idLista,idProducto);
			if(inf.size()>0) {
				l=new facturacion.ent.ItemLine();
				l.listId=idLista;
				l.mode=l.priceListType=inf.getInt(0,0);
				l.factor=(BigDecimal)inf.get(0,1);
				l.margin=(BigDecimal)inf.get(0,2);
				BigDecimal[] precio=precioEnLista(ID,idLista,idProducto);
				if(precio!=null) {
					l.netPrice=l.priceWithoutIva=precio[0];
					l.grossPrice=l.priceWithIva=precio[1];
				}
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return l;
	}

	// Una fecha para los documentos elegidos (número, tipo y proveedor; number o numero) y sus movimientos de stock; ni su día ni el nuevo pueden estar cerrados, ni estar nulos.
	public void changeDate(Usuario ID, Vector seleccion, Fecha dia) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(diaCerrado(ID,dia.toInt())) throw new CException("El día "+dia+" está cerrado: no recibe documentos.");
			for(Object o: seleccion) {
				CreditNote c=(CreditNote)o;
				long numero=c.number!=0 ? c.number : c.numero;
				int id=getIdDocumento(ID,numero,c.type,c.supplierId);
				if(id==0) throw new CException("No existe el documento N° "+numero+".");
				Informe inf=Usuario_.get(ID,"SELECT Fecha, Nula FROM Documento WHERE Id=?",id);
				if(inf.getInt(0,1)==1) throw new CException("El documento N° "+numero+" está anulado.");
				if(diaCerrado(ID,inf.getInt(0,0))) throw new CException("El día del documento N° "+numero+" está cerrado.");
				Usuario_.ejecutar(ID,"UPDATE Documento SET Fecha=? WHERE Id=?",dia.toInt(),id);
				Usuario_.ejecutar(ID,"UPDATE MovimientoStock SET Fecha=? WHERE IdDocumento=?",dia.toInt(),id);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Ciudades de la región (todas con 0), por nombre.
	public Vector getCities(Usuario ID, int idRegion) throws CException {
		return fichas(ID,Ciudad.class,"id, nombre, idRegion","SELECT Id, Nombre, IdRegion FROM Ciudad WHERE IdRegion=? OR ?=0 ORDER BY Nombre",idRegion,idRegion);
	}

	// La bodega de ese código (sin distinguir mayúsculas), o null.
	public Object findWarehouseByCode(Usuario ID, String codigo) throws CException {
		Vector<Warehouse> v=fichas(ID,Warehouse.class,CAMPOS_BODEGA,BODEGA+"WHERE UPPER(Codigo)=UPPER(?)",codigo.trim());
		return v.size()==0 ? null : v.get(0);
	}

	// Los empleados de una lista de aviso (EmpleadoAvisoNV, EmpleadoGuiaPendiente), en su orden.
	static Vector<Employee> empleadosLista(Usuario ID, String lista) throws CException {
		return fichas(ID,Employee.class,"id/employeeId, "+F_EMPLEADO,"SELECT e.Id, e."+C_EMPLEADO.replace(", ",", e.")+" FROM "+lista+" l JOIN Empleado e ON e.Id=l.IdEmpleado ORDER BY l.Orden");
	}
	public Vector getSalesNoteNotifiedEmployees(Usuario ID) throws CException { return empleadosLista(ID,"EmpleadoAvisoNV"); }
	public Vector getPendingGuideEmployees(Usuario ID) throws CException { return empleadosLista(ID,"EmpleadoGuiaPendiente"); }

	// El técnico es el empleado del usuario; null si no tiene.
	public Employee findTechnician(Usuario ID) throws CException { return getEmployee(ID,ID.idEmpleado); }

	// El empleado de ese RUT (sin puntos ni guión al comparar), o null.
	public Employee findEmployeeByRut(Usuario ID, String rut) throws CException {
		Vector<Employee> v=fichas(ID,Employee.class,"id/employeeId, "+F_EMPLEADO,"SELECT Id, "+C_EMPLEADO+" FROM Empleado WHERE REPLACE(REPLACE(UPPER(Rut), '.', ''), '-', '')=?",
				rut.toUpperCase().replace(".","").replace("-","").trim());
		return v.size()==0 ? null : v.get(0);
	}

	// ---- impuestos (Impuesto; Inactivo como inactive); su lista: código, nombre y descripción con el id en la columna extra Id, según vigencia
	// (1 vigentes, 0 no vigentes, 2 todos) y clase (-1 todas)

	static final String C_IMPUESTO="Codigo, Nombre, Descripcion, Tasa, Tipo, Clase, Exento, CreditoFiscal, CodigoSII, Etiqueta, Inactivo";
	static final String F_IMPUESTO="code, name, description, rate, type, kind, exempt, fiscalCredit, siiCode, label, inactive";

	public facturacion.ent.Tax getTax(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.Tax(),"SELECT Id, "+C_IMPUESTO+" FROM Impuesto WHERE Id=?",id,"id, "+F_IMPUESTO);
	}
	public int insertTax(Usuario ID, facturacion.ent.Tax t) throws CException { return t.id=grabar(ID,"Impuesto",C_IMPUESTO,t,F_IMPUESTO); }
	public void updateTax(Usuario ID, facturacion.ent.Tax t) throws CException { grabar(ID,"Impuesto",C_IMPUESTO,t,F_IMPUESTO); }
	public void deleteTax(Usuario ID, int id) throws CException { eliminarFicha(ID,"Impuesto",id); }
	public Informe getTaxes(Usuario ID, int filtro, int clase) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Codigo, Nombre, Descripcion, Id FROM Impuesto WHERE (?=2 OR Inactivo=1-?) AND (?=-1 OR Clase=?) ORDER BY Codigo",
				filtro,filtro,clase,clase);
		inf.setTitulosColumnas(new String[]{"Código","Nombre","Descripción"});
		inf.pasarAExtra(3,"Id");
		return inf;
	}
}
