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

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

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
import facturacion.ent.LibroVenta;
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
import facturacion.ent.SaleNoteRecord;
import facturacion.ent.SaveResult2;
import facturacion.ent.Supplier2;
import facturacion.ent.PurchaseReason;
import facturacion.ent.DeliveryAddress;
import facturacion.ent.Detalle;
import facturacion.ent.GuideLine;
import facturacion.ent.GuiaConsulta;
import facturacion.ent.ReceptionGuide;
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
import reutil.SIIComI;
import reutil.Impresora;
import reutil.CuentaEmail;
import reutil.Informe;
import reutil.IntString;
import reutil.ItemCatalogo;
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

	// Los documentos de un período: Documento.csv y DetalleDocumento.csv (columnas separadas por tabulador, sus nombres en la primera fila; los
	// datos binarios, como los CentrosCosto de las líneas, en hexadecimal).
	public Archivo fetchBackupAlt(Usuario ID, Periodo periodo) throws CException {
		Informe docs=Usuario_.leer(ID,Usuario_.PERMISO_ADMIN,"SELECT * FROM Documento WHERE Fecha BETWEEN ? AND ? ORDER BY Id",periodo.fechaIni.toInt(),periodo.fechaFin.toInt());
		Informe dets=Usuario_.leer(ID,Usuario_.PERMISO_ADMIN,"SELECT l.* FROM DetalleDocumento l, Documento d WHERE l.IdDocumento=d.Id AND d.Fecha BETWEEN ? AND ? ORDER BY l.IdDocumento, l.Linea",
				periodo.fechaIni.toInt(),periodo.fechaFin.toInt());
		return zip(ID,"documentos",periodo,dir -> {
			for(Informe inf: new Informe[]{docs,dets}) {
				for(int i=0; i<inf.size(); i++) for(int j=0; j<inf.getNCols(); j++)
					if(inf.get(i,j) instanceof byte[]) inf.set(i,j,java.util.HexFormat.of().formatHex((byte[])inf.get(i,j)));
				inf.insertarComoFila(0,(Object[])inf.getTitulos());
			}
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
	// La cuenta contable por su id; una cuenta de caja o banco (la que eligen AccountSelectDialog): la caja por su nombre, el banco como "banco - número".
	public String getAccountName(Usuario ID, int id) throws CException { return getCampo(ID,"CuentaContable","Nombre","Id",id); }
	public String getAccountName(Usuario ID, BankAccount c) throws CException { return getCampo(ID,"CuentaBancaria c LEFT JOIN Banco b ON b.Id=c.IdBanco","CASE WHEN c.IdBanco=0 THEN c.Nombre ELSE b.Nombre||' - '||c.Numero END","c.Id",c.id); }
	public String getRegionName(Usuario ID, Object id) throws CException { return getCampo(ID,"Region","Nombre","Id",id); }
	public String getCityName(Usuario ID, int id) throws CException { return getCampo(ID,"Ciudad","Nombre","Id",id); }
	public String getModelName(Usuario ID, int id) throws CException { return getCampo(ID,"Modelo","Nombre","Id",id); }
	public String getBrandName(Usuario ID, int id) throws CException { return getCampo(ID,"Marca","Nombre","Id",id); }
	public String getConceptName(Usuario ID, int id) throws CException { return getCampo(ID,"ConceptoContable","Nombre","Id",id); }
	public String getClassificationName(Usuario ID, int id) throws CException { return getCampo(ID,"Clasificacion","Nombre","Id",id); } // "" sin clasificación
	public String getContactName(Usuario ID, int id) throws CException { return getCampo(ID,"ContactoCliente","Nombre","Id",id); }
	public String getPriceListName(Usuario ID, int id) throws CException { return getCampo(ID,"ListaPrecios","Nombre","Id",id); }
	public String nombreEstado(Usuario ID, int id) throws CException { return getCampo(ID,"EstadoEquipo","Nombre","Id",id); }
	public String nombreMarca(Usuario ID, int id) throws CException { return getBrandName(ID,id); }
	public String nombreTecnico(Usuario ID, int id) throws CException { return getEmployeeName(ID,id); }
	public String getClientRut(Usuario ID, int id) throws CException { return getCampo(ID,"Cliente","Rut","Id",id); }
	public String getOfficeName(Usuario ID, int id) throws CException { return getEmployeeName(ID,id); } // la oficina de un documento de venta es su vendedor (DocumentDialog.applyOffice)
	public String getLocationName(Usuario ID, int id) throws CException { return getCommuneName(ID,id); }
	public String getCostCenterDescription(Usuario ID, int id) throws CException { return getCostCenterName(ID,id); }
	public String getCarrierName(Usuario ID, int id) throws CException { return getTransportName(ID,id); } // el Medio Transporte (transportId) de Despacho a Cliente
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

	// El movimiento de stock de una línea (documento, fecha, bodega, cantidad, costo unitario, producto): un producto con Equivalencia en Stock (la pestaña de
	// su ficha) mueve en su lugar el stock de cada uno de sus equivalentes, por su cantidad y con el costo unitario dividido por ella.
	static final String MOVER_STOCK="INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, Cantidad, Costo, IdProducto) SELECT ?, ?, ?, CAST(? AS DECIMAL(18,4))*COALESCE(e.Cantidad, 1), "
			+"CAST(? AS DECIMAL(18,4))/COALESCE(e.Cantidad, 1), COALESCE(e.IdComponente, x.Id) FROM (SELECT CAST(? AS INT) Id) x LEFT JOIN EquivalenciaStock e ON e.IdProducto=x.Id";

	static final BigDecimal IVA=new BigDecimal("0.19");

	// Total de cada línea (cantidad x precio unitario, o el total digitado de una sin precio: DocumentLine.gross, - descuento, que se guarda como monto en su moneda), neto o exento según el tipo del documento o de la línea (su
	// impuesto exento), IVA y total. Un documento sin líneas que trae su total, o uno recibido (de un proveedor, o la factura de compra que emite un cliente),
	// conserva los totales que se digitaron de él: el de Registro de Factura recibida aunque no cuadren con sus líneas, el de la factura de compra sin el IVA retenido.
	static void calcularTotales(Invoice doc) {
		boolean exento=DocumentTypes.isExempt(doc.documentType);
		BigDecimal neto=BigDecimal.ZERO, exenta=BigDecimal.ZERO;
		for(Object o: doc.lines) {
			DocumentLine l=(DocumentLine)o;
			// cuenta el descuento que escribió su editor (discountPercent o, con discountMode 1, discountAmount), como la ventana (computeTotal; una cotización, nota de venta u
			// orden de compra, con los decimales de su moneda: Quote.lineTotal, así su redondeo no pasa a descuento); discount: el monto que quita, con los decimales de su moneda
			l.discount=l.gross().subtract(doc.documentType==DocumentTypes.QUOTATION || doc.documentType==DocumentTypes.SALES_NOTE || doc.documentType==DocumentTypes.PURCHASE_ORDER
					? Quote.lineTotal(l,doc.currency) : l.computeTotal());
			l.total=l.gross().subtract(l.discount).setScale(0,RoundingMode.HALF_UP);
			if(!Product2.isItem(l.lineType)) continue;
			if(exento || l.isExemptLine()) exenta=exenta.add(l.total); else neto=neto.add(l.total);
		}
		// los descuentos (tipo 2) restan y los recargos (1) suman: su porcentaje de los ítems de su clase (afectos o exentos, o de lo que dejan las líneas
		// anteriores, con su Base) o su total, como la ventana (DocumentLine.withAdjustments)
		BigDecimal[] ajustados=DocumentLine.withAdjustments(doc.lines,neto,exenta,exento);
		neto=ajustados[0];
		exenta=ajustados[1];
		boolean recibido=doc.supplierId!=0 ? DocumentTypes.isSupplierDocument(doc.documentType) : DocumentTypes.esFacturaCompra(doc.documentType);
		// recibido, sin líneas o con líneas sin precio (la O.T. con kilos y totales: su neto, IVA y total se escriben en la ventana): los totales dados
		if((recibido || neto.signum()==0 && exenta.signum()==0) && doc.totals.total!=null && doc.totals.total.signum()!=0) {
			if(doc.totals.vat.signum()==0) doc.totals.vat=doc.totals.tax; // la O.T. escribe su IVA en tax
			return;
		}
		doc.totals.net=neto;
		doc.totals.exempt=exenta;
		// con precios con IVA (Invoice.withVat, con el nombre que le da su ventana) lo afecto lleva su IVA, como lo toma la ventana
		if(doc.withVat()==1) doc.totals.net=doc.totals.net.multiply(CIEN).divide(CIEN.add(IVA.movePointRight(2)),0,RoundingMode.HALF_UP);
		doc.totals.vat=doc.totals.net.multiply(IVA).setScale(0,RoundingMode.HALF_UP);
		// los impuestos adicionales de las líneas (sus TaxLine), sobre su neto
		doc.totals.additionalTaxes=exento ? BigDecimal.ZERO : facturacion.ent.TaxLine2.total(doc.currency,doc.lines,0,IVA.movePointRight(2));
		doc.totals.total=doc.totals.net.add(doc.totals.exempt).add(doc.totals.vat).add(doc.totals.additionalTaxes);
		if(!DocumentTypes.usesMainTemplate(doc.documentType)) doc.totals.setCharges(doc.lines); // una liquidación: sus cargos (comisiones, gastos) restan, como en su ventana
	}

	// Signo del stock que mueve un documento: las compras y las notas de crédito entran, las guías y ventas salen; las
	// cotizaciones, notas de venta, solicitudes, órdenes de compra y notas de débito que no corrigen cantidad no lo mueven.
	// Una nota de crédito de proveedor saca lo devuelto, sólo en devolución, anulación o corrección de cantidad (CreditNoteDialog3).
	static int signoStock(Invoice doc) {
		int t=doc.documentType;
		if(t==DocumentTypes.QUOTATION || t==DocumentTypes.SALES_NOTE || t==DocumentTypes.REQUEST || t==DocumentTypes.QUOTE_REQUEST || t==DocumentTypes.PURCHASE_ORDER) return 0;
		if((t==DocumentTypes.CREDIT_NOTE || t==DocumentTypes.ELECTRONIC_CREDIT_NOTE) && doc.supplierId!=0)
			return doc.mode==Invoice.MODE_RETURN || doc.mode==Invoice.MODE_CANCELLATION || doc.mode==Invoice.MODE_QUANTITY_CORRECTION ? -1 : 0;
		// de las notas de débito, sólo las que corrigen cantidad (DebitNotePrinter4)
		if((t==DocumentTypes.DEBIT_NOTE || t==DocumentTypes.ELECTRONIC_DEBIT_NOTE) && doc.modality!=Invoice.QUANTITY_CORRECTION) return 0;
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

	static int getIdDocumento(Usuario ID, long numero, int tipo, int idProveedor) throws SQLException { return getIdDocumento(ID,numero,tipo,idProveedor,0); }
	// idCliente: el de ese cliente (la factura-de-compra que emite un cliente, sin proveedor, la numera él); 0, el de cualquiera
	static int getIdDocumento(Usuario ID, long numero, int tipo, int idProveedor, int idCliente) throws SQLException {
		Informe inf=Usuario_.get(ID,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=? AND ? IN (0, IdCliente)",numero,tipo,idProveedor,idCliente);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	// Guarda el documento: sin número toma el siguiente de su tipo; si ya existe (y no está anulado) reemplaza sus líneas y su stock.
	static SaveResult guardar(Usuario ID, Invoice doc) throws CException { return guardar(ID,doc,null); }
	// salidas: lo que el paso de stock de su ventana (la boleta, las compras, las notas, la guía recibida) mueve de cada producto y en qué bodega (MissingItem;
	// sin bodega, en la del documento), en vez de sus líneas; vacío (su opción de Opciones de Stock sin marcar), nada. Sin ellas, sus líneas de productos que
	// llevan stock (ControlStock, como el paso de stock: un servicio no).
	static SaveResult guardar(Usuario ID, Invoice doc, Vector salidas) throws CException {
		SaveResult r=new SaveResult();
		facturacion.ent.ConfiguracionStock opciones=new CatalogService_().obtenerOpcionesStock(ID);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			// el tipo y la fecha, con los nombres con que los llenan las notas de débito y solicitudes (docType, issueDate)
			if(doc.documentType==0) doc.documentType=doc.docType;
			// una factura o boleta de venta mueve stock sólo con su opción ("Emitir FACTURA" / "Emitir BOLETA" de Opciones de Stock), como la guía (guardarGuia)
			int t=doc.documentType;
			boolean venta=doc.supplierId==0 && (DocumentTypes.isInvoice(t) || DocumentTypes.esBoleta(t) || t==DocumentTypes.CARD_RECEIPT);
			boolean mueve=!venta || (DocumentTypes.isInvoice(t) ? opciones.emitirFactura : opciones.emitirBoleta)==1;
			if(doc.date==null) doc.date=doc.issueDate;
			// el que mueve stock sin bodega (una boleta sin el paso de stock, una factura de notas de venta) la mueve en la bodega por omisión
			if(doc.warehouseId==0 && signoStock(doc)!=0) doc.warehouseId=Usuario_.get(ID,"SELECT COALESCE(MAX(Valor), 0) FROM Opcion WHERE Nombre=?","bodegaPorDefecto").getInt(0,0);
			calcularTotales(doc);
			if(doc.clientId==0) doc.clientId=doc.mandanteId; // una liquidación: su mandante (un cliente) es su cliente
			if(doc.number==0 && doc.referenceNumber.length()>0) doc.number=Usuario_.get(ID,SIGUIENTE_DEL_PROVEEDOR,doc.documentType,doc.supplierId).getInt(0,0);
			if(doc.number==0) doc.number=(int)siguienteNumero(ID,doc.documentType);
			// la fecha de emisión, con el nombre que le dé la ventana (las de compra: issueDate o emissionDate)
			for(Fecha f: new Fecha[]{doc.issueDate,doc.emissionDate,doc.fechaEmision,new Fecha()}) if(doc.date==null) doc.date=f;
			if(doc.periodId==0) doc.periodId=doc.accountingPeriodId; // el período contable que eligió su ventana, con el nombre que le dé (la nota de débito recibida: accountingPeriodId)
			if(diaCerrado(ID,doc.date.toInt())) throw new CException("El día "+doc.date+" está cerrado: no recibe documentos.");
			int id=getIdDocumento(ID,doc.number,t,doc.supplierId,doc.supplierId==0 && DocumentTypes.esFacturaCompra(t) ? doc.clientId : 0), vence=vencimiento(ID,doc);
			if(id!=0) {
				if(Usuario_.get(ID,"SELECT Nula FROM Documento WHERE Id=?",id).getInt(0,0)==1) throw new CException("El documento N° "+doc.number+" está anulado.");
				Usuario_.ejecutar(ID,"DELETE FROM DetalleDocumento WHERE IdDocumento=?",id);
				// guardada otra vez sin su paso de stock (Consulta de Boleta, Guardar, que no cambia sus líneas), una factura o boleta deja su stock como lo dejó su guardado;
				// también lo recibido de un proveedor (Consulta de Guía de Despacho recibida, Guardar: saveGuia), que su paso movió en sus bodegas o, sin su opción, no movió
				if((venta || doc.supplierId!=0) && salidas==null) mueve=false; else Usuario_.ejecutar(ID,"DELETE FROM MovimientoStock WHERE IdDocumento=?",id);
				// lo pagado (Total-Saldo) se conserva
				Usuario_.ejecutar(ID,"UPDATE Documento SET Fecha=?, IdCliente=?, IdSucursal=?, IdVendedor=?, IdBodega=?, Neto=?, Exento=?, IVA=?, OtrosImp=?, Saldo=?-(Total-Saldo), Total=?, Glosa=?, "
						+"FechaVencimiento=?, IdCondicionPago=? WHERE Id=?",doc.date.toInt(),doc.clientId,doc.branchId,doc.sellerId,doc.warehouseId,doc.totals.net,doc.totals.exempt,
						doc.totals.vat,doc.totals.additionalTaxes,doc.totals.total,doc.totals.total,doc.comments,vence,doc.paymentConditionId,id);
			} else {
				id=insertar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, IdProveedor, Fecha, IdCliente, IdSucursal, IdVendedor, IdBodega, Neto, Exento, IVA, OtrosImp, Total, Saldo, Glosa, "
						+"FechaVencimiento, IdCondicionPago, Usuario, FechaRegistro, HoraRegistro) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						doc.supplierId!=0 ? 1 : 0,doc.number,doc.documentType,doc.supplierId,doc.date.toInt(),doc.clientId,doc.branchId,doc.sellerId,doc.warehouseId,
						doc.totals.net,doc.totals.exempt,doc.totals.vat,doc.totals.additionalTaxes,doc.totals.total,doc.totals.total,doc.comments,vence,doc.paymentConditionId,
						ID.nick,new Fecha().toInt(),new reutil.Hora().getHMS()); // quién lo registró, su día y su hora (getVoidedDocument)
			}
			doc.id=id;
			// lo recibido, con el IVA no recuperable de su ventana (totals.nonRecoverableVat), el "IVA no rec" del libro de compras
			if(doc.supplierId!=0) Usuario_.ejecutar(ID,"UPDATE Documento SET IVANoRecuperable=? WHERE Id=?",doc.totals.nonRecoverableVat,id);
			// la modalidad de una nota (anulación de NC, corrección de precio o de cantidad...), con que la filtran sus listados
			if(doc.modality!=0) Usuario_.ejecutar(ID,"UPDATE Documento SET Modalidad=? WHERE Id=?",doc.modality,id);
			// el registrado desde una Rendición de Fondos (Agregar) queda en ella (getDocumentosRendicion, MONTO_RENDICION): la factura la da en renditionId, la nota de débito en fundsRenditionId, la de crédito en fundsId
			int rendicion=Math.max(Math.max(doc.renditionId,doc.fundsRenditionId),doc.fundsId);
			if(rendicion!=0) Usuario_.ejecutar(ID,"UPDATE Documento SET IdRendicion=? WHERE Id=?",rendicion,id);
			if(doc.referenceNumber.length()>0) guardarInvoice(ID,doc);
			// los documentos que una venta toma (InvoiceDialog3: número y tipo) quedan relacionados con ella (IdRelacionado, como los leen los listados por facturar),
			// facturados si "Queda facturada?" (state 1; una cotización también en su estado comercial, el que muestra su ventana: 1 Facturada);
			// lo que ya movió el stock (un ticket) no lo mueve otra vez en sus líneas.
			// Una compra, igual con las guías recibidas de su proveedor que factura (guideRefs; "Queda facturada?": invoiced).
			java.util.Set<Integer> movieron=new java.util.HashSet<Integer>();
			java.util.Map<Integer,BigDecimal> porGuias=new java.util.HashMap<Integer,BigDecimal>(); // una compra: lo que sus guías movieron de cada producto (como StockAllocator)
			for(Object o: doc.supplierId==0 ? doc.references : facturacion.ent.DispatchGuideLine.toKeys(doc.guideRefs)) if(o instanceof CreditNote) {
				CreditNote c=(CreditNote)o;
				int idRef=getIdDocumento(ID,c.number,c.type,doc.supplierId);
				if(idRef==0 || idRef==id) continue;
				if(Usuario_.get(ID,"SELECT 1 FROM DocumentoRelacionado WHERE IdDocumento IN (?, ?) AND IdRelacionado IN (?, ?)",id,idRef,id,idRef).size()==0)
					Usuario_.ejecutar(ID,"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(?, ?)",id,idRef);
				if(c.state==1) Usuario_.ejecutar(ID,"UPDATE Documento SET Facturada=?, EstadoComercial=CASE WHEN Tipo=? THEN 1 ELSE EstadoComercial END WHERE Id=?",1,DocumentTypes.QUOTATION,idRef);
				if(Usuario_.get(ID,"SELECT 1 FROM MovimientoStock WHERE IdDocumento=? LIMIT 1",idRef).size()>0) movieron.add(idRef);
				Informe m=Usuario_.get(ID,"SELECT IdProducto, SUM(Cantidad) FROM MovimientoStock WHERE IdDocumento=? GROUP BY IdProducto",idRef);
				for(int k=0; k<m.size() && doc.supplierId!=0; k++) porGuias.merge(m.getInt(k,0),(BigDecimal)m.get(k,1),BigDecimal::add);
			}
			// sin bodega, el stock se mueve en la bodega por defecto (opción bodegaPorDefecto)
			int bodega=doc.warehouseId!=0 ? doc.warehouseId : Usuario_.get(ID,"SELECT COALESCE(MAX(Valor), 0) FROM Opcion WHERE Nombre=?","bodegaPorDefecto").getInt(0,0);
			for(int i=0; i<doc.lines.size(); i++) {
				DocumentLine l=(DocumentLine)doc.lines.get(i);
				// una línea de venta lleva el costo que su producto tiene al venderse (CostoPromedio; el de referencia mientras no tiene promedio), con el que se calculan los márgenes
				// (no la de una nota de débito que no corrige cantidad, que no vende mercadería: no mueve stock, signoStock);
				// su clase (un recargo o descuento, con su porcentaje, no es un producto: no lleva el id de su ficha, que los informes tomarían por el de un producto)
				boolean item=Product2.isItem(l.lineType);
				Usuario_.ejecutar(ID,"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Descuento, Total, TipoLinea, Porcentaje, Exento, Base, TipoDocLiquidado, Costo) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+"COALESCE((SELECT COALESCE(NULLIF(CostoPromedio, 0), CostoReferencia) FROM Producto WHERE Id=? AND ?=0), 0))",id,i+1,item ? l.productId : 0,l.code,l.description,l.quantity,l.unitPrice,l.discount,l.total,
						l.lineType,l.percent,l.isExemptLine() ? 1 : 0,l.applyBase,l.liquidatedDocType,item ? l.productId : 0,doc.supplierId!=0 || DocumentTypes.esNotaDebito(t) && signoStock(doc)==0 ? 1 : 0);
				// lo comprado entra al costo neto de su línea (con precios con IVA, su total sin el IVA), con el que se recalcula el costo del producto (CostoPromedio)
				boolean compra=doc.supplierId!=0 && l.quantity.signum()!=0;
				BigDecimal neto=doc.withVat()==1 && !l.isExemptLine() && !DocumentTypes.isExempt(doc.documentType) ? l.total.multiply(CIEN).divide(CIEN.add(IVA.movePointRight(2)),4,RoundingMode.HALF_UP) : l.total;
				if(compra && l.netTotal.signum()!=0) neto=neto.add(l.netTotal).subtract(l.total); // con sus recargos internos (Registro de Factura recibida: netTotal, su total con ellos)
				// una compra no mueve lo que sus guías ya movieron del producto (sus líneas, de Cargar Detalles o vueltas a registrar); una venta, las líneas de sus guías
				BigDecimal guia=porGuias.containsKey(l.productId) ? porGuias.get(l.productId).min(l.quantity) : BigDecimal.ZERO, mover=l.quantity.subtract(guia);
				porGuias.computeIfPresent(l.productId,(k,q) -> q.subtract(guia));
				if(item && l.productId!=0 && signoStock(doc)!=0 && mueve && (doc.supplierId!=0 ? mover.signum()!=0 : !movieron.contains(l.documentId))
						&& (salidas!=null || Usuario_.get(ID,"SELECT 1 FROM Producto WHERE Id=? AND ControlStock=0",l.productId).size()==0))
					for(Object[] s: salidas(salidas,l.productId,bodega,mover)) Usuario_.ejecutar(ID,MOVER_STOCK,id,doc.date.toInt(),s[0],((BigDecimal)s[1]).multiply(BigDecimal.valueOf(signoStock(doc))),
							compra ? neto.divide(l.quantity,4,RoundingMode.HALF_UP) : BigDecimal.ZERO,l.productId);
				if(l.productId!=0 && signoStock(doc)>0 && compra) CatalogService_.recalcularCostos(ID,id,false);
				// con el último costo (MetodoCosto 1) la compra que no movió el producto (su opción de stock sin marcar) también le da su costo: el neto unitario de su línea
				if(item && l.productId!=0 && signoStock(doc)>0 && compra) Usuario_.ejecutar(ID,"UPDATE Producto SET CostoPromedio=? WHERE Id=? AND MetodoCosto=1 AND NOT EXISTS(SELECT 1 FROM MovimientoStock "
						+"WHERE IdDocumento=? AND IdProducto=Producto.Id)",neto.divide(l.quantity,4,RoundingMode.HALF_UP),l.productId,id);
				entregarResto(ID,l);
			}
			guardarExtra(ID,id,doc);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		// el período contable que eligió su ventana o, sin él, el del mes de su fecha: los libros leen los documentos de un período
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdPeriodoContable=? WHERE Id=?",doc.periodId>0 ? doc.periodId : new DataAccess_().buscarPeriodo(ID,doc.date).id,doc.id);
		r.id=doc.id;
		r.number=doc.number;
		r.folio=doc.number;
		r.saveDate=doc.date;
		if(DocumentTypes.esElectronico(doc.documentType) && doc.supplierId==0) r.envioId=r.sendId=enviarAlGuardar(ID,doc.id);
		return r;
	}

	// De qué bodegas y cuánto sale el producto de una línea: sin salidas, lo de la línea de la bodega del documento; con ellas, las del producto (una vez).
	static java.util.List<Object[]> salidas(Vector salidas, int producto, int bodega, BigDecimal cantidad) {
		if(salidas==null) return java.util.List.<Object[]>of(new Object[]{bodega,cantidad});
		java.util.List<Object[]> r=new java.util.ArrayList<Object[]>();
		for(Object o: salidas.toArray()) {
			facturacion.ent.MissingItem m=(facturacion.ent.MissingItem)o;
			if(m.productId==producto && salidas.remove(m)) r.add(new Object[]{m.warehouseId>0 ? m.warehouseId : bodega,m.quantity});
		}
		return r;
	}

	// Vence el día que trae el documento o, sin él, su fecha más los días de su condición de pago (los que trae o los de la condición registrada); el que
	// tenía guardado con otra fecha (la Consulta de Guía de Despacho recibida cambia sólo su fecha) sigue a la nueva como sin él.
	static int vencimiento(Usuario ID, Invoice doc) throws SQLException {
		if(doc.dueDate!=null && Usuario_.get(ID,"SELECT 1 FROM Documento WHERE Id=? AND FechaVencimiento=? AND Fecha<>?",doc.id,doc.dueDate.toInt(),doc.date.toInt()).size()==0) return doc.dueDate.toInt();
		int dias=doc.paymentDays>0 ? doc.paymentDays : Usuario_.get(ID,"SELECT COALESCE(MAX(Dias), 0) FROM CondicionPago WHERE Id=?",doc.paymentConditionId).getInt(0,0);
		return reutil.UtilFechas.sumarDias(doc.date,dias).toInt();
	}

	static final java.util.Map<Integer,String> INICIO_FOLIO=java.util.Map.of(DocumentTypes.WORK_ORDER,"nroInicialOT",DocumentTypes.PURCHASE_ORDER,"inicioFolioOC",
			DocumentTypes.QUOTATION,"nroInicialCot",DocumentTypes.QUOTE_REQUEST,"nroInicialSC");
	static final java.util.Map<Integer,String> INCREMENTO_FOLIO=java.util.Map.of(DocumentTypes.PURCHASE_ORDER,"incrementoFolioOC",DocumentTypes.QUOTATION,"incrementoCot",
			DocumentTypes.QUOTE_REQUEST,"incrementoSC");

	// El siguiente al mayor número usado del tipo; si el tipo tiene rangos de folios autorizados, el primero libre dentro de ellos.
	static long siguienteNumero(Usuario ID, int tipo) throws SQLException, CException {
		// las órdenes de compra, solicitudes de cotización y facturas-de-compra las numera la empresa, sea cual sea su proveedor
		// con el incremento de sus opciones (como las cartas de presentación, saveCoverLetter; sin él, de uno en uno)
		long incremento=Math.max(1,Usuario_.get(ID,"SELECT COALESCE(MAX(Valor), 0) FROM Opcion WHERE Nombre=?",INCREMENTO_FOLIO.getOrDefault(tipo,"")).getLong(0,0));
		long n=Usuario_.get(ID,"SELECT COALESCE(MAX(Numero)+?, 1) FROM Documento WHERE Tipo=? AND (IdProveedor=0 OR ? IN (?, ?, ?, ?))",incremento,tipo,tipo,
				DocumentTypes.PURCHASE_ORDER,DocumentTypes.QUOTE_REQUEST,DocumentTypes.FACTURA_COMPRA,DocumentTypes.FACTURA_COMPRA_ELECTRONICA).getLong(0,0);
		// las órdenes de trabajo, órdenes de compra, cotizaciones y solicitudes de cotización parten del número de sus opciones
		if(INICIO_FOLIO.containsKey(tipo)) n=Math.max(n,Usuario_.get(ID,"SELECT COALESCE(MAX(Valor), 0) FROM Opcion WHERE Nombre=?",INICIO_FOLIO.get(tipo)).getLong(0,0));
		Informe rangos=Usuario_.get(ID,"SELECT Desde, Hasta FROM RangoFolios WHERE Tipo=? AND Hasta>=? ORDER BY Desde",tipo,n);
		if(rangos.size()==0 && Usuario_.get(ID,"SELECT Desde FROM RangoFolios WHERE Tipo=?",tipo).size()>0)
			throw new CException("No quedan folios autorizados para "+DocumentTypes.nameOf(tipo)+".");
		return rangos.size()==0 ? n : Math.max(n,rangos.getLong(0,0));
	}

	// El documento con sus líneas, o null si no existe; con idCliente, el de ese cliente (como getIdDocumento).
	static Invoice buscar(Usuario ID, long numero, int tipo, int idProveedor) throws CException { return buscar(ID,numero,tipo,idProveedor,0); }
	static Invoice buscar(Usuario ID, long numero, int tipo, int idProveedor, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Numero, Tipo, IdProveedor, Fecha, IdCliente, IdSucursal, IdVendedor, IdBodega, Neto, Exento, IVA, Total, Total-Saldo, Nula, Glosa, "+
				"FechaVencimiento, IdCondicionPago, Factorizada, IVANoRecuperable, Usuario, TipoTraslado FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=? AND ? IN (0, IdCliente)",numero,tipo,idProveedor,idCliente);
		if(inf.size()==0) return null;
		Invoice doc=new Invoice();
		doc.id=doc.documentId=doc.electronicId=doc.internalId=inf.getInt(0,0); // electronicId: el id con que isRejected busca sus envíos; internalId: el que RegistroFactura elimina
		doc.number=inf.getInt(0,1);
		doc.documentType=doc.docType=doc.type=inf.getInt(0,2);
		doc.supplierId=inf.getInt(0,3);
		doc.emisor=emisor(getCampo(ID,"Proveedor","Rut","Id",doc.supplierId),getCampo(ID,"Proveedor","Nombre","Id",doc.supplierId)); // su proveedor: su RUT nombra su PDF (Generar PDF)
		doc.date=doc.issueDate=doc.fechaEmision=doc.emision=doc.emissionDate=new Fecha(inf.getInt(0,4));
		doc.clientId=inf.getInt(0,5);
		doc.clientName=getCampo(ID,"Cliente","Nombre","Id",doc.clientId); // el encabezado de la factura que lo toma (InvoiceDialog3)
		if(doc.clientId>0) doc.customer=new DataAccess_().getClient(ID,doc.clientId); // el receptor que imprimen las notas
		doc.branchId=inf.getInt(0,6);
		doc.sellerId=inf.getInt(0,7);
		doc.warehouseId=inf.getInt(0,8);
		doc.totals.net=BigDecimal.valueOf(inf.getLong(0,9));
		doc.totals.exempt=BigDecimal.valueOf(inf.getLong(0,10));
		doc.totals.vat=BigDecimal.valueOf(inf.getLong(0,11));
		doc.totals.nonRecoverableVat=inf.getLong(0,19); // el IVA no rec que guardó su ventana (Registro de Factura recibida)
		doc.totals.total=doc.totals.amount=BigDecimal.valueOf(inf.getLong(0,12)); // amount, totalPaid: Estado de Pago de Factura de Proveedor
		doc.paidAmount=doc.appliedAmount=doc.totalPaid=doc.montoPagado=BigDecimal.valueOf(inf.getLong(0,13));
		doc.montoDocumento.valor=doc.totals.total; // lo que cede un factoring (FactoringDialog)
		doc.factorizada=inf.getInt(0,18);
		doc.status=doc.anulada=doc.voidStatus=doc.nullified=doc.cancelled=inf.getInt(0,14); // cancelled: la anulada que la Solicitud de Nota de Crédito no toma
		doc.comments=""+inf.get(0,15);
		doc.createdBy=""+inf.get(0,20); // quién lo registró: el que Registro de Solicitud de N.C. Nula compara con el usuario (906: anular sus solicitudes)
		if(inf.getInt(0,16)!=0) doc.dueDate=doc.vencimientoOriginal=new Fecha(inf.getInt(0,16)); // vencimientoOriginal: el de la factura, que Factoring de Facturas muestra y al que suma días
		doc.paymentConditionId=inf.getInt(0,17);
		if(DocumentTypes.isDispatchGuide(doc.documentType)) doc.modality=inf.getInt(0,21); // su Tipo de Traslado, que imprime su etiqueta
		leerExtra(ID,doc);
		inf=Usuario_.leer(ID,0,"SELECT IdProducto, Codigo, Descripcion, Cantidad, Precio, Descuento, Total, COALESCE(Entregada, Cantidad), CentrosCosto, TipoLinea, Porcentaje, Exento, Base, "
				+"TipoDocLiquidado FROM DetalleDocumento WHERE IdDocumento=? ORDER BY Linea",doc.id);
		BigDecimal[] ajustes={BigDecimal.ZERO,BigDecimal.ZERO}; // lo que suman sus recargos y sus descuentos: el Recargo y Dcto global de sus ventanas
		int lista=idProveedor==0 ? listaCliente(ID,doc.clientId) : 0; // la de una venta, con que el Listado de Precios dados muy Bajos mide sus líneas
		for(int i=0; i<inf.size(); i++) {
			DocumentLine l=new DocumentLine();
			l.productId=l.idProduct=l.itemId=inf.getInt(i,0); // idProduct: el nombre con que la lee el Listado de Notas de Crédito de Compras
			l.code=""+inf.get(i,1);
			l.description=l.itemName=l.item=""+inf.get(i,2); // itemName: el texto que muestran las ventanas que eligen líneas ("(*)" si no es el nombre del producto); item: el Acuse de Recibo
			l.quantity=(BigDecimal)inf.get(i,3);
			l.unitPrice=(BigDecimal)inf.get(i,4);
			l.discount=(BigDecimal)inf.get(i,5);
			l.total=BigDecimal.valueOf(inf.getLong(i,6));
			if(doc.isSettlement()) l.netTotal=l.total; // una especie de liquidación no tiene precio unitario: su valor es su neto (SpeciesDialog, DocumentLine.gross)
			l.lineType=l.categoria=inf.getInt(i,9); // su clase (categoria en Consulta de Solicitud de N.C.): un servicio (4) se imprime y edita como servicio, un recargo (1) o descuento (2) con su porcentaje
			if(l.lineType==1 || l.lineType==2) ajustes[l.lineType-1]=ajustes[l.lineType-1].add(l.total);
			// su total usado y su mínimo: su cantidad al precio neto del producto en la lista (precioEnLista) menos su descuento máximo
			facturacion.ent.ItemLine enLista=lista>0 && l.productId!=0 && Product2.isItem(l.lineType) ? new DataAccess_().getItemLine(ID,lista,l.productId) : null;
			if(enLista!=null) { l.usedTotal=l.total; l.minimumTotal=l.quantity.multiply(enLista.netPrice).multiply(CIEN.subtract(enLista.maxDiscount)).divide(CIEN,0,RoundingMode.HALF_UP); }
			l.percent=l.percentage=((BigDecimal)inf.get(i,10)).stripTrailingZeros();
			l.applyBase=inf.getInt(i,12); // sobre qué monto se toma su porcentaje: 1, lo que dejan las líneas de arriba (DocumentLine.withAdjustments)
			// su impuesto, exento o no, con los nombres con que lo leen isExemptLine, el detalle de los listados (InvoiceHelper), el editor de la línea (taxes) y el de una especie (taxInfo)
			l.tax=l.taxType=l.taxes=new facturacion.ent.Impuesto(inf.getInt(i,11));
			l.taxInfo=new facturacion.ent.TaxInfo(l.tax);
			l.liquidatedDocType=inf.getInt(i,13); // el tipo de documento que liquida una especie (SpeciesDialog)
			// su descuento (su monto) en % en sus dos nombres: discountPercent (computeTotal) y discount (listados, impresiones, editor de servicios)
			if(l.quantity.multiply(l.unitPrice).signum()!=0) l.discount=l.discountPercent=l.discount.multiply(CIEN).divide(l.quantity.multiply(l.unitPrice),6,RoundingMode.HALF_UP).stripTrailingZeros();
			l.deliveredQuantity=(BigDecimal)inf.get(i,7);
			if(inf.get(i,8)!=null) l.costCenterLines=(Vector)CatalogService_.deserializar((byte[])inf.get(i,8)); // los de la línea (Más Datos, ">1"), que su ventana lee al rehacerla
			l.documentId=doc.id;
			l.lineNumber=i+1;
			l.documentId=doc.id;
			l.lineNumber=l.lineId=i+1; // guardar numera las líneas desde 1
			l.documentFolio=l.docNumber=doc.number; // con su tipo, lo que una nota de débito (y una solicitud de nota de crédito: docNumber) que la corrige anota como su documento original
			l.documentType=l.docType=doc.documentType;
			// las líneas no guardan sus impuestos: llevan los adicionales de su producto (como las hace ReceiptDialog), que la factura que la toma o guardarla de nuevo cuentan
			if(l.productId!=0 && Product2.isItem(l.lineType)) for(Object t: new CatalogService_().loadTaxInfo(ID,l.productId).additionalTaxes) l.taxes.additionalTaxes.add(new facturacion.ent.TaxLine((facturacion.ent.Tax)t));
			doc.lines.add(l);
		}
		doc.totals.setAdjustments(ajustes[1],ajustes[0]);
		// una liquidación: sus cargos, que su Consulta muestra (su total guardado ya los restó)
		if(doc.isSettlement()) { BigDecimal total=doc.totals.total; doc.totals.setCharges(doc.lines); doc.totals.total=total; }
		// su movimiento de stock (las filas de MovimientoStock del documento) se nombra por el id del documento
		if(Usuario_.leer(ID,0,"SELECT Id FROM MovimientoStock WHERE IdDocumento=? LIMIT 1",doc.id).size()>0) doc.idMovimientoStock=doc.id;
		// los documentos con que está relacionado (DocumentoRelacionado, en cualquier sentido): ventas o compras que ya lo toman
		inf=Usuario_.leer(ID,0,"SELECT d.Numero, d.Tipo, d.Facturada FROM DocumentoRelacionado r JOIN Documento d ON d.Id=CASE WHEN r.IdDocumento=? THEN r.IdRelacionado ELSE r.IdDocumento END "
				+"WHERE ? IN (r.IdDocumento, r.IdRelacionado) ORDER BY d.Id",doc.id,doc.id);
		for(int i=0; i<inf.size(); i++) {
			doc.relatedDocuments.add(new facturacion.ent.DocRef(inf.getLong(i,0),inf.getInt(i,1)));
			// una compra, con sus guías recibidas ("Facturada?": invoiced), que volver a registrarla carga de nuevo y su consulta muestra; una venta, con todos (Consulta de Factura)
			if(idProveedor!=0 && inf.getInt(i,1)!=DocumentTypes.DISPATCH_GUIDE && inf.getInt(i,1)!=DocumentTypes.ELECTRONIC_DISPATCH_GUIDE) continue;
			doc.addGuideRef(new facturacion.ent.DocRef(inf.getLong(i,0),inf.getInt(i,1)));
			((facturacion.ent.GuideRef)doc.guideRefs.lastElement()).invoiced=inf.getInt(i,2);
		}
		leerInvoice(ID,doc);
		return doc;
	}

	public void saveDocument(Usuario ID, Invoice doc) throws CException { saveInvoice(ID,doc); } // Consulta de Liquidación, Modificar: como la guardó su ventana
	public SaveResult saveDocument(Usuario ID, Invoice doc, Vector stockLines) throws CException { return guardar(ID,doc,stockLines); }
	// con la Atención y el Comentario que le da su consulta (Consulta de Boleta, Modificar), y el remate y la Cond. de Pago escrita de una liquidación
	// (SettlementDialog), que leerExtra le vuelve a dar
	public SaveResult saveInvoice(Usuario ID, Invoice doc) throws CException {
		SaveResult r=guardar(ID,doc);
		Usuario_.escribir(ID,0,"UPDATE Documento SET Atencion=?, Comentario=?, IdRemate=?, CondicionPagoTexto=? WHERE Id=?",doc.attention,doc.comment,doc.remateId,doc.paymentTerms,r.id);
		// una boleta, también su Cotización, Despacho a, O.C. y textos inicial y final (los de saveReceipt, que getBoleta le da)
		if(DocumentTypes.esBoleta(doc.documentType) || doc.documentType==DocumentTypes.CARD_RECEIPT)
			Usuario_.escribir(ID,0,"UPDATE Documento SET Cotizacion=?, DireccionCliente=?, OrdenCompra=?, DatosOrden=? WHERE Id=?",doc.quotation,doc.dispatchTo,doc.purchaseOrder,
					CatalogService_.serializar(valores(doc,DATOS_BOLETA,0)),r.id);
		return r;
	}
	// Registro de Invoice: con sus Más Datos (su centro de costo), como las demás compras (savePurchaseInvoice)
	public void saveInvoice(Usuario ID, Invoice doc, Vector v, Vector v2, Vector errores) throws CException { guardar(ID,doc); guardarMasDatos(ID,doc); }
	public void saveInvoice(Usuario ID, Invoice doc, Vector v, Vector v2, boolean b, boolean b2) throws CException { guardar(ID,doc); }
	// las ventanas de compra escriben sus observaciones en observations: son la glosa del documento (comments), que la consulta lee
	public void savePurchaseInvoice(Usuario ID, Invoice doc, Vector v, Vector movimientos) throws CException { doc.comments=doc.observations; guardar(ID,doc,movimientos); guardarMasDatos(ID,doc); }
	// la factura recibida contra órdenes de compra queda relacionada con cada una (lo pendiente de getPurchaseOrder, findOrderInvoices)
	// sus recargos internos (SurchargeDialog2) se guardan con ella y van al costo de lo que mueve (process: el netTotal de sus líneas)
	public void savePurchaseInvoice(Usuario ID, Invoice doc, Vector v, Vector stock, Vector ordenes) throws CException {
		doc.comments=doc.observations; doc.process(); guardar(ID,doc,stock); guardarMasDatos(ID,doc);
		updateSurcharges(ID,doc.id,doc.documentType,doc.supplierId,doc.globalSurcharges,doc.lines);
		for(facturacion.ent.DocRef r: (Vector<facturacion.ent.DocRef>)ordenes) relacionar(ID,r.number,r.type,r.supplierId,doc.id,true);
	}
	// Emisión de Factura-de-Compra: la orden que toma (su número y su tipo, que la ventana da; -1 sin orden), de su proveedor
	public void savePurchaseInvoice(Usuario ID, Invoice doc, Vector v, Vector entradas, long numeroOC, int tipoOC) throws CException {
		guardar(ID,doc,entradas); guardarMasDatos(ID,doc);
		if(numeroOC>0) relacionar(ID,numeroOC,tipoOC,doc.supplierId,doc.id,true);
	}

	// Una orden de compra, la de su proveedor (la ventana da sólo su número: Agregar relación c/Orden de Compra del Informe de NV versus OC).
	public Invoice findDocument(Usuario ID, long numero, int tipo) throws CException {
		return tipo==DocumentTypes.PURCHASE_ORDER ? getPurchaseDocument(ID,numero,tipo) : buscar(ID,numero,tipo,0);
	}
	public Invoice findInvoice(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }
	// idProveedor: su proveedor; una factura-de-compra se busca antes por su cliente, que es lo que dan aquí Venta con Factura-de-Compra recibida
	// y su listado (la recibida de un cliente se guarda sin proveedor), y si él no la tiene, por su proveedor
	public Invoice findInvoice(Usuario ID, long numero, int tipo, int idProveedor) throws CException {
		Invoice doc=DocumentTypes.esFacturaCompra(tipo) ? conCostos(ID,numero,tipo,idProveedor) : null;
		return doc!=null ? doc : buscar(ID,numero,tipo,idProveedor);
	}
	// InvoiceListDialog4 compara la factura leída con el número elegido y abre su Consulta de Factura por su documentId: el número.
	public Invoice getInvoice(Usuario ID, long numero, int tipo) throws CException { Invoice f=buscar(ID,numero,tipo,0); if(f!=null) f.documentId=f.number; return f; }
	public Invoice getInvoice(Usuario ID, long numero, int tipo, int idProveedor) throws CException { return buscar(ID,numero,tipo,idProveedor); }
	public Invoice loadInvoice(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }
	public Invoice loadInvoice(Usuario ID, long numero, int tipo, int idProveedor) throws CException { return findInvoice(ID,numero,tipo,idProveedor); }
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
		if(doc instanceof facturacion.ent.WorkOrder3 o) inv.date=o.entryDate; // la de etiquetas (WorkOrderDialog3) tiene sólo su Fecha Ingreso, con que se lista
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

	// Guardada otra vez (Consulta de Guía de Despacho emitida, Guardar) su stock queda como lo movió su guardado (su paso de stock): sus movimientos se apartan mientras guardar
	// mueve sus líneas de su bodega o de la por omisión (un traslado entre dependencias o una guía sin la opción de stock no movieron nada), y vuelven;
	// los de un producto cuya Cantidad cambió en la Consulta vuelven en sus bodegas y sentidos (la salida y la entrada de un traslado) con las cantidades
	// que guardar movió de sus líneas guardadas (un producto que su paso no movió sigue sin mover); y con la bodega que tenía (sin ella, guardar le da la por omisión).
	public void saveGuide(Usuario ID, DispatchGuide g) throws CException {
		if(g.id!=0) Usuario_.escribir(ID,0,"UPDATE MovimientoStock SET IdDocumento=? WHERE IdDocumento=?",-g.id,g.id);
		Informe antes=Usuario_.leer(ID,0,"SELECT IdProducto, SUM(Cantidad) FROM DetalleDocumento WHERE IdDocumento=? GROUP BY IdProducto",g.id);
		try {
			guardarDespacho(ID,g,null);
			for(int k=0; k<antes.size(); k++) Usuario_.escribir(ID,0,"DELETE FROM MovimientoStock WHERE IdDocumento=? AND IdProducto=? AND ?=(SELECT SUM(Cantidad) FROM DetalleDocumento "
					+"WHERE IdDocumento=? AND IdProducto=?)",g.id,antes.getInt(k,0),antes.get(k,1),g.id,antes.getInt(k,0));
			Informe m=Usuario_.leer(ID,0,"SELECT IdBodega, SIGN(Cantidad), MAX(Fecha), IdProducto FROM MovimientoStock WHERE IdDocumento=? GROUP BY IdProducto, IdBodega, SIGN(Cantidad)",-g.id);
			if(g.id!=0) Usuario_.escribir(ID,0,"DELETE FROM MovimientoStock WHERE IdDocumento=? AND IdProducto IN (SELECT IdProducto FROM MovimientoStock WHERE IdDocumento=?)",-g.id,g.id);
			for(int k=0; g.id!=0 && k<m.size(); k++) Usuario_.escribir(ID,0,"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, Cantidad, Costo, IdProducto) "
					+"SELECT ?, ?, ?, CAST(? AS INT)*ABS(Cantidad), Costo, IdProducto FROM MovimientoStock WHERE IdDocumento=? AND IdProducto=?",-g.id,m.getInt(k,2),m.getInt(k,0),m.getInt(k,1),g.id,m.getInt(k,3));
		} finally {
			if(g.id!=0) Usuario_.escribir(ID,0,"UPDATE Documento SET IdBodega=? WHERE Id=?",g.bodegaId,g.id);
			if(g.id!=0) Usuario_.escribir(ID,0,"DELETE FROM MovimientoStock WHERE IdDocumento=?",g.id);
			if(g.id!=0) Usuario_.escribir(ID,0,"UPDATE MovimientoStock SET IdDocumento=? WHERE IdDocumento=?",g.id,-g.id);
		}
	}

	// La guía como documento, y su modalidad (TipoTraslado), su chofer y su vehículo, que getDispatchGuide lee; su O.Compra (y su fecha, que guia lee con ella) y su
	// dirección de despacho, por las que la ordena el Listado de Guías de Despacho (la de Despacho a Cliente, deliveryAddress; la de la Consulta de Guía, que
	// guia no le da, shipToText); y su Atención (la de Despacho a Cliente, referenceText) y Comentario (el de Despacho a Cliente, searchText), que leerExtra le vuelve a dar.
	// Su N° Bultos y su recibidor (Nombre y RUT Recibidor de la Consulta de Guía), que guia le vuelve a dar; y su Siniestro N° (el de Despacho a Cliente,
	// dispatchPlace; el de la Consulta, claimNumber), que guardarExtra guarda y getDispatchGuide le vuelve a dar como dispatchPlace. Su recibidor también
	// como lo escribe Despacho a Cliente (driverName y driverRut). En DatosOrden (DATOS_GUIA), lo demás que la Consulta muestra: su Fecha Recepción,
	// sus Observaciones y su transporte (N° Boleto, Costo Despacho, Vehículo y Chofer escritos, y su Medio Transporte, transportId, que guia nombra);
	// sus textos de inicio y de fin (los de la Consulta de Guía; los de Despacho a Proveedor, textoInicio y textoFin; los de Despacho a Cliente,
	// headerText y footerText), sus Otros Doc.Referidos (los de Despacho a Cliente) y las bodegas de un traslado (saveDispatch), que guia le vuelve a dar.
	static final String DATOS_GUIA="receptionDate, observations, transport/transporte/shipping, initialText, finalText, referenceLines, originWarehouseId, destWarehouseId";
	static SaveResult guardarDespacho(Usuario ID, DispatchGuide g, Vector salidas) throws CException {
		codigos(ID,g.lines);
		Invoice inv=copiar(g,new Invoice());
		// la venta que despacha (VENTA YA FACTURADA: su línea entre las referencias) queda relacionada como sus notas de venta, y lo que ya movió no se mueve otra vez
		Vector ventas=new Vector(g.references);
		ventas.removeIf(o -> !(o instanceof facturacion.ent.DispatchGuideLine));
		inv.references.addAll(facturacion.ent.DispatchGuideLine.toKeys(ventas));
		inv.warehouseId=g.bodegaId; // la bodega de su paso de stock, de la que sale lo despachado (el Listado de Guías la muestra en Bodega)
		inv.paymentConditionId=g.paymentTermId; // su condición de pago (la de Más Datos, Cond. Pago)
		// su tipo y su número, que Despacho a Proveedor nombra tipo y folio; la guía a un proveedor es de la empresa (IdProveedor 0), con él como su receptor
		if(inv.documentType==0) inv.documentType=g.tipo;
		if(inv.number==0) inv.number=g.folio;
		inv.supplierId=0;
		if(inv.claimNumber.length()==0) inv.claimNumber=g.dispatchPlace;
		// los textos y el vehículo (Más Datos) de Despacho a Proveedor, que los nombra textoInicio, textoFin y vehiculoId; los textos de Despacho a Cliente, headerText y footerText
		if(g.initialText.length()==0) g.initialText=g.textoInicio+g.headerText;
		if(g.finalText.length()==0) g.finalText=g.textoFin+g.footerText;
		if(g.vehicleId==0) g.vehicleId=g.vehiculoId;
		SaveResult r=guardar(ID,inv,salidas);
		if(!ventas.isEmpty()) Usuario_.escribir(ID,0,"UPDATE Documento SET Facturada=1 WHERE Id=?",r.id); // lo que despacha ya está facturado (no queda por facturar)
		relacionarConNotas(ID,r.id,inv.lines,true);
		if(g.supplierId!=0) Usuario_.escribir(ID,0,"UPDATE Documento SET IdProveedorReceptor=? WHERE Id=?",g.supplierId,r.id);
		Usuario_.escribir(ID,0,"UPDATE Documento SET TipoTraslado=?, IdChofer=?, IdVehiculo=?, OrdenCompra=?, FechaOrdenCompra=?, DireccionCliente=?, Atencion=?, Comentario=? WHERE Id=?",g.modalidad,
				g.transporte.driverId,g.vehicleId,g.purchaseOrder,g.purchaseOrderDate==null ? 0 : g.purchaseOrderDate.toInt(),g.deliveryAddress.length()>0 ? g.deliveryAddress : g.shipToText,
				g.attention.length()>0 ? g.attention : g.referenceText,g.comment.length()>0 ? g.comment : g.searchText,r.id);
		Usuario_.escribir(ID,0,"UPDATE Documento SET Bultos=?, NombreRecibidor=?, RutRecibidor=? WHERE Id=?",g.transporte.packages,
				g.receiverName.length()>0 ? g.receiverName : g.driverName,g.receiverRut.length()>0 ? g.receiverRut : g.driverRut,r.id);
		Usuario_.escribir(ID,0,"UPDATE Documento SET DatosOrden=? WHERE Id=?",CatalogService_.serializar(valores(g,DATOS_GUIA,0)),r.id);
		return r;
	}
	// Las ventanas de guías (despacho y traslado) y la solicitud de cotización nombran el producto de la línea por su código (productCode), el Código de la línea.
	static void codigos(Usuario ID, Vector lineas) throws CException {
		for(Object o: lineas) {
			DocumentLine l=(DocumentLine)o;
			Product2 p=l.productId==0 && l.productCode.length()>0 ? new CatalogService_().findProductByCode(ID,l.productCode) : null;
			if(p!=null) { l.productId=p.id; l.code=p.code; }
			if(l.code.length()==0) l.code=l.productCode;
		}
	}
	// Una boleta de honorarios: cada detalle por su valor; su total (exento), la retención (OtrosImp) y lo que se le debe, el líquido. Su Más Datos
	// (guardarMasDatos): el Concepto Contable (idConcepto en Registro de Boleta de Honorarios, conceptId en su Consulta), el Comentario, la cuenta y los
	// centros de costo; su Descripción en la Glosa y su Período Contable.
	public void saveReceipt(Usuario ID, Boleta b) throws CException {
		for(Object o: b.detalles) {
			DocumentLine l=(DocumentLine)o;
			if(l.value.signum()==0) continue;
			l.quantity=BigDecimal.ONE;
			l.unitPrice=l.value;
		}
		Invoice inv=copiar(b,new Invoice());
		inv.lines=b.detalles;
		if(inv.conceptId==0) inv.conceptId=b.idConcepto;
		inv.comments=b.description;
		inv.periodId=b.idPeriodo;
		inv.renditionId=b.idRendicion; // la rendición de que se registró, que guardar le pone
		SaveResult r=guardarComo(ID,inv,b.tipoDocumento);
		inv.id=r.id;
		guardarMasDatos(ID,inv);
		if(b.total!=0) Usuario_.escribir(ID,0,"UPDATE Documento SET Exento=?, Neto=0, IVA=0, OtrosImp=?, Saldo=?-(Total-Saldo), Total=? WHERE Id=?",b.total,b.impuesto,b.liquido,b.total,r.id);
	}
	// La ventana de cotizaciones nombra su tipo documentId; status es su estado comercial (annulled, si está nula).
	public Quote getQuote(Usuario ID, long numero, int tipo) throws CException {
		Invoice inv=buscar(ID,numero,tipo,0);
		if(inv==null) return null;
		Quote q=copiar(inv,new Quote());
		q.initSections(0,0,0,0); // sus líneas en la tabla de la primera sección (si no guardó sus secciones, abajo), y sus descuentos y recargos en la sección 0 (la de los globales)
		Vector lineas=((facturacion.ent.ItemGroup)((facturacion.ent.QuoteGroup)q.sections.get(1)).tables.get(0)).lines;
		for(Object l: inv.lines) (Product2.isAdjustment(((DocumentLine)l).lineType) ? q.getAdjustments() : lineas).add(l);
		// la línea de una tabla "Cantidad, Descripción, Total" no tiene precio unitario: su total es el digitado (lineTotal, DocumentLine.gross)
		for(Object l: lineas) if(((DocumentLine)l).unitPrice.signum()==0) ((DocumentLine)l).lineTotal=((DocumentLine)l).total;
		q.documentId=q.docType;
		q.recordId=q.id;
		q.channelDetail=""+q.number; // su número, el que Emisión de Boleta desde Cotización pone en Cotización (Más Datos)
		q.links=inv.relatedDocuments; // sus documentos relacionados: la nota de venta que ya se hizo de ella (Emisión de Nota de Venta no hace otra), si no se anuló
		for(int i=q.links.size()-1; i>=0; i--) {
			facturacion.ent.DocRef d=(facturacion.ent.DocRef)q.links.get(i);
			if(Usuario_.leer(ID,0,"SELECT 1 FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0 AND Nula=1",d.number,d.type).size()>0) q.links.remove(i);
		}
		Informe inf=Usuario_.leer(ID,0,"SELECT CongeladoOk, FrescoOk, GuiaInterna, EstadoComercial, Revision, IdEstadoCotizacion, IdCondicionPago, Totaliza, Moneda, Secciones, LugarEntrega, CondicionEntrega FROM Documento WHERE Id=?",q.id);
		q.currency=inf.getInt(0,8);
		q.deliveryPlace=""+inf.get(0,10); // su Lugar y su Cond. de Entrega (Más Datos), como los guardó saveQuote (la O.T. desde presupuesto lee la condición en deliveryCondition)
		q.deliveryTerms=q.deliveryCondition=""+inf.get(0,11);
		// su dirección con su contacto, e-mail, fono y departamento (Más Datos de Emisión de Cotización), que la O.T. desde presupuesto lee en clientData, y sus
		// otros Más Datos y Notas, como los guardó saveQuote; Estado Producto(s) y "Primera fila del texto es Título" también con los nombres de Emisión de Cotización
		CatalogService_.datosOrden(ID,q,numero,tipo,DATOS_COT);
		q.productState=q.productStatus; q.firstLineIsTitle=q.firstRowTitle;
		q.clientData=new facturacion.ent.ContactInfo();
		q.clientData.contactName=q.address.contactName; q.clientData.email=q.address.contactEmail; q.clientData.phone=q.address.contactPhone; q.clientData.department=q.address.department;
		q.contact.name=q.contact.attention=q.address.contactName; q.contact.email=q.address.contactEmail; q.contact.phone=q.address.contactPhone; q.contact.department=q.address.department; // y Consulta de Cotización en contact (Emisión de Nota de Venta desde Cotización, su Atención en contact.attention)
		// sus secciones y tablas como las dejó su ventana (saveQuote), cada tabla con las líneas guardadas que llevaba, en su orden, con sus medidas, URL y descripción extendida
		Vector secciones=inf.get(0,9)==null ? null : (Vector)CatalogService_.deserializar((byte[])inf.get(0,9));
		if(secciones!=null && facturacion.ent.QuoteGroup.allLines(secciones).size()==lineas.size()) {
			java.util.Iterator guardadas=lineas.iterator();
			for(Object s: secciones) for(Object t: ((facturacion.ent.QuoteGroup)s).tables) {
				Vector v=((facturacion.ent.ItemGroup)t).lines;
				for(int k=0; k<v.size(); k++) v.set(k,((DocumentLine)guardadas.next()).dimensionsOf((DocumentLine)v.get(k)));
			}
			q.sections.setSize(1);
			q.sections.addAll(secciones);
		}
		q.frozenOk=inf.getInt(0,0);
		q.freshOk=inf.getInt(0,1);
		q.guideNumber=q.internalGuide=inf.getInt(0,2); // su Guía Interna: guideNumber en Emisión de Cotización, internalGuide en Consulta de Cotización
		q.annulled=q.status;
		q.status=inf.getInt(0,3);
		q.revision=q.revisionCount=inf.getInt(0,4);
		q.claimId=inf.getInt(0,5);
		q.setPaymentTerms(new CatalogService_().loadPaymentTerm(ID,inf.getInt(0,6)),null);
		q.totalize=inf.getInt(0,7);
		q.client=getClient(ID,q.clientId); // el cliente que imprimen las ventanas de cotizaciones
		q.totals.otherTaxes=q.totals.additionalTaxes; // sus impuestos adicionales, que las ventanas de cotizaciones muestran como otherTaxes
		if(q.currency!=reutil.Util.MONEDA_PESOS) q.recalculate(); // en otra moneda, sus líneas y totales con los decimales de su moneda (se guardan enteros)
		return q;
	}
	public Quote getDocument(Usuario ID, long numero, int tipo) throws CException { return getQuote(ID,numero,tipo); }
	public NotaVenta getSalesNote(Usuario ID, long numero, int tipo) throws CException { return despachoNota(ID,nota(conCostos(ID,numero,tipo,0))); } // con los costos de sus líneas (la vista con Costos)

	// Con la opción de stock "Emitir GUÍA DE DESPACHO" apagada (obtenerModoStock 0) la guía no mueve stock: sus ventanas no le dan movimientos.
	// Con ella, los de su paso de stock (de qué bodega sale cada producto) son lo que saca (sin ellos, sus líneas que llevan stock de su bodega).
	public SaveResult guardarGuia(Usuario ID, DispatchGuide g, Vector movimientos) throws CException {
		g.transporte.vehicleText=g.transporte.transportName; // el Vehículo de Despacho a Cliente (el que la Consulta de Guía muestra en vehicleText)
		g.transporte.driverText=g.transporte.contacto; // y su Chofer (el que la Consulta muestra en driverText)
		SaveResult r=guardarDespacho(ID,g,movimientos.isEmpty() ? null : movimientos);
		if(new CatalogService_().obtenerModoStock(ID)==0) Usuario_.escribir(ID,0,"DELETE FROM MovimientoStock WHERE IdDocumento=?",r.id);
		return r;
	}
	public void saveCreditNote(Usuario ID, Invoice doc) throws CException { guardar(ID,doc); }
	public void saveCreditNote(Usuario ID, Invoice doc, Vector copias) throws CException { guardar(ID,doc,copias); guardarNotaRecibida(ID,doc); }
	public void saveDebitNote(Usuario ID, Invoice doc) throws CException { guardar(ID,doc); }
	public void saveDebitNote(Usuario ID, Invoice doc, Vector copias) throws CException { guardar(ID,doc,copias); guardarNotaRecibida(ID,doc); }
	// Una nota de crédito o de débito recibida (CreditNoteDialog3, DebitNoteDialog3): sus Más Datos como los de una factura recibida (guardarMasDatos) y,
	// en DatosOrden, sus facturas relacionadas y su texto de FE DE ERRATAS, que loadPurchaseDocument le vuelve a dar.
	static final String DATOS_NOTA_RECIBIDA="relatedInvoices, errataText";
	static void guardarNotaRecibida(Usuario ID, Invoice doc) throws CException {
		guardarMasDatos(ID,doc);
		Usuario_.escribir(ID,0,"UPDATE Documento SET DatosOrden=? WHERE Id=?",CatalogService_.serializar(valores(doc,DATOS_NOTA_RECIBIDA,0)),doc.id);
	}
	// La guía con su cliente (customerId, y como receptor), su monto, su modalidad (TipoTraslado), su chofer y su vehículo; y su Comentario y su Atención también
	// como searchText y referenceText, los nombres con que los lee Despacho a Cliente (hacer otra SIMILAR, REHACER); y con ellos su recibidor (driverName y
	// driverRut), su Vehículo escrito (transportName: el de Despacho a Cliente es su vehículo; su Medio Transporte lo busca por transportId) y su Chofer (contacto).
	public DispatchGuide getDispatchGuide(Usuario ID, long numero, int tipo) throws CException {
		DispatchGuide g=guia(ID,buscar(ID,numero,tipo,0));
		if(g!=null) { g.searchText=g.comment; g.referenceText=g.attention; g.dispatchPlace=g.claimNumber; }
		if(g!=null) { g.driverName=g.receiverName; g.driverRut=g.receiverRut; g.transporte.transportName=g.transporte.vehicleText; }
		if(g!=null) g.transporte.contacto=g.transporte.driverText;
		if(g!=null) { g.headerText=g.initialText; g.footerText=g.finalText; } // sus textos, como los escriben Despacho a Cliente y Despacho por Traslado
		return g;
	}

	DispatchGuide guia(Usuario ID, Invoice inv) throws CException {
		if(inv==null) return null;
		DispatchGuide g=copiar(inv,new DispatchGuide());
		g.tipo=g.documentType; // el listado de guías abre su consulta por número y tipo
		g.customerId=g.clientId;
		g.totals.amount=g.totals.total;
		g.receiver=new facturacion.ent.ReceiverInfo();
		Client c=getClient(ID,g.clientId);
		if(c!=null) { g.receiver.id=c.id; g.receiver.name=c.name; g.receiver.rut=c.rut; g.receiver.email=c.email; g.receiver.address=c.address; g.receiver.commune=c.commune; }
		// sin cliente, la guía a un proveedor (Despacho a Proveedor) lo tiene como su receptor
		Supplier2 p=c!=null ? null : new CatalogService_().getSupplier(ID,Usuario_.leer(ID,0,"SELECT IdProveedorReceptor FROM Documento WHERE Id=?",g.id).getInt(0,0));
		if(p!=null) copiar(p,g.receiver);
		// lo que guardarDespacho guarda en DatosOrden, con el nombre de su Medio Transporte (el de la Consulta de Guía, el Transportista que imprime)
		// y sus Otros Doc.Referidos en una línea (los de la Consulta de Guía)
		CatalogService_.datosOrden(ID,g,g.number,g.documentType,g.supplierId,DATOS_GUIA);
		g.shipping.transportName=getTransportName(ID,g.shipping.transportId);
		g.referencedDocs=DocumentTypes.describeReferences(g.referenceLines);
		Informe inf=Usuario_.leer(ID,0,"SELECT TipoTraslado, IdChofer, IdVehiculo, OrdenCompra, FechaOrdenCompra, DireccionCliente, Bultos, NombreRecibidor, RutRecibidor FROM Documento WHERE Id=?",g.id);
		g.modalidad=inf.getInt(0,0);
		g.shipToText=""+inf.get(0,5); // la dirección a que se despachó ("Despachamos A" de la Consulta de Guía de Despacho)
		g.shipping.shipToOther=g.shipToText.length()>0 ? 1 : 0;
		g.purchaseOrder=g.originalPurchaseOrder=""+inf.get(0,3); // su O.Compra y su fecha, como las registró al emitirse (Consulta de Guía de Despacho)
		if(inf.getInt(0,4)!=0) g.purchaseOrderDate=g.originalPurchaseOrderDate=new Fecha(inf.getInt(0,4));
		g.shipping.driverId=g.shipping.choferId=inf.getInt(0,1);
		g.vehicleId=inf.getInt(0,2);
		g.transporte.packages=inf.getInt(0,6); // su N° Bultos y su recibidor (guardarDespacho)
		g.receiverName=""+inf.get(0,7); g.receiverRut=""+inf.get(0,8);
		g.bodegaId=inv.warehouseId; // con su bodega, que guardarla otra vez (Consulta de Guía, Guardar) conserva
		g.officeId=g.sellerId; // su vendedor, que Despacho a Cliente (hacer otra SIMILAR, REHACER) lee como officeId
		g.paymentTermId=inv.paymentConditionId; // su condición de pago, que la Consulta de Guía de Despacho muestra en Cond. Pago
		g.paymentCondition=g.paymentConditionText=getPaymentConditionName(ID,g.paymentTermId);
		g.applyTax=g.taxed=g.priceMode; // con precios con IVA: Despacho a Cliente lo lee en applyTax ("Precios c/IVA"), la guía calcula sus totales con taxed
		// un traslado, con sus bodegas de origen y de destino (las de DatosOrden, haya movido stock o no), con que Despacho por Traslado entre Bodegas la rehace;
		// otra guía, con las de su movimiento de stock
		inf=Usuario_.leer(ID,0,"SELECT MIN(CASE WHEN Cantidad<0 THEN IdBodega END), MIN(CASE WHEN Cantidad>0 THEN IdBodega END) FROM MovimientoStock WHERE IdDocumento=?",g.id);
		if(g.originWarehouseId==0 && g.destWarehouseId==0) { g.originWarehouseId=inf.getInt(0,0); g.destWarehouseId=inf.getInt(0,1); }
		// cada línea con su precio neto y bruto, que toman las facturas de compra que la facturan (PurchaseInvoiceDialog2, 3 y 4: Cargar Detalles)
		for(Object o: g.lines) {
			DocumentLine l=(DocumentLine)o;
			l.netPrice=l.unitPrice;
			l.grossPrice=l.isExemptLine() ? l.unitPrice : l.unitPrice.multiply(BigDecimal.ONE.add(g.totals.taxRate.movePointLeft(2))).setScale(DocumentTypes.DECIMALES_PRECIO,RoundingMode.HALF_UP);
		}
		return g;
	}
	// la guía recibida que halló GuiaSearchDialog (Guía de Despacho recibida, "otra Guía de Despacho"): su proveedor viene en branchId (buscarNota)
	public DispatchGuide findGuide(Usuario ID, long numero, int tipo, int idProveedor) throws CException { return loadGuide(ID,numero,tipo,idProveedor); }
	// la guía recibida del proveedor que factura Emisión de Factura-de-Compra (DocumentSelectionDialog, Agregar Guías)
	public DispatchGuide loadGuide(Usuario ID, long numero, int tipo, int idProveedor) throws CException { return guia(ID,buscar(ID,numero,tipo,idProveedor)); }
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

	// Guías de despacho recibidas del proveedor que no quedaron facturadas (por facturar: una factura que toma parte de una sin "Queda facturada?" la deja
	// por facturar), como claves de documento.
	public Vector getPendingGuides(Usuario ID, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Id FROM Documento d WHERE d.IdProveedor=? AND d.Tipo IN (?, ?) AND d.Nula=0 "+
				"AND d.Facturada=0 ORDER BY d.Fecha, d.Numero",idProveedor,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE);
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
	// y los pagos que sólo a él se imputan quedan nulos (uno que abarca otros documentos lo impide).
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
			int id=inf.getInt(0,0);
			long ahora=new reutil.FechaHora().toLong(); // la anulación del documento y de su pago, con su fecha, hora y usuario
			anularPago(ID,id,numero,ahora);
			marcarNulo(ID,id,ahora);
			CatalogService_.recalcularCostos(ID,id,true);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}
	// Los pagos que sólo al documento de ese id se imputan quedan nulos (al anularlo o eliminarlo), con la fecha y hora ahora y su usuario; uno que abarca otros documentos lo impide.
	static void anularPago(Usuario ID, int id, long numero, long ahora) throws SQLException, CException {
		if(pagoCompartido(ID,id)) throw new CException("El documento N° "+numero+" tiene un pago que abarca otros documentos.");
		Usuario_.ejecutar(ID,"UPDATE Pago SET Nulo=1, FechaNulo=?, UsuarioNulo=? WHERE Nulo=0 AND Id IN (SELECT IdPago FROM PagoDocumento WHERE IdDocumento=?)",ahora,ID.nick,id);
	}
	// El documento de ese id queda nulo con la fecha y hora ahora y su usuario, que leen Documentos Tributarios Anulados y Eliminados y su detalle.
	static void marcarNulo(Usuario ID, int id, long ahora) throws SQLException {
		Usuario_.ejecutar(ID,"UPDATE Documento SET Nula=1, Saldo=Total, FechaNulo=?, UsuarioNulo=? WHERE Id=?",ahora,ID.nick,id);
	}

	// Si un pago vigente que se imputa al documento abarca también otros documentos.
	static boolean pagoCompartido(Usuario ID, int idDocumento) throws SQLException {
		return Usuario_.get(ID,"SELECT p.Id FROM Pago p JOIN PagoDocumento d ON d.IdPago=p.Id WHERE d.IdDocumento=? AND p.Nulo=0 "+
				"AND (SELECT COUNT(*) FROM PagoDocumento x WHERE x.IdPago=p.Id)>1",idDocumento).size()>0;
	}

	// Registra como nulo, con su fecha, un número aún no usado del tipo (y quién y cuándo, marcarNulo).
	static void registrarNulo(Usuario ID, long numero, int tipo, Fecha fecha) throws CException { registrarNulo(ID,numero,tipo,fecha,0); }
	static void registrarNulo(Usuario ID, long numero, int tipo, Fecha fecha, int idSucursal) throws CException {
		registrarNulo(ID,numero,tipo,fecha,idSucursal,new DataAccess_().buscarPeriodo(ID,fecha).id); // el del mes de su fecha, como guardar: Documentos Nulos lo filtra por él
	}
	static void registrarNulo(Usuario ID, long numero, int tipo, Fecha fecha, int idSucursal, int periodo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=?",numero,tipo).size()>0)
				throw new CException("Ya existe "+DocumentTypes.nameOf(tipo)+" N° "+numero+": se anula desde el documento.");
			marcarNulo(ID,insertar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, Fecha, IdPeriodoContable, Usuario, HoraRegistro, IdSucursal) VALUES(?, ?, ?, ?, ?, ?, ?, ?)",tipo==DocumentTypes.PURCHASE_ORDER ? 1 : 0,numero,tipo,
				fecha.toInt(),periodo,ID.nick,new reutil.Hora().getHMS(),idSucursal),new reutil.FechaHora().toLong()); // quién lo registró y su hora, como guardar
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
			if(anular) marcarNulo(ID,insertar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, IdProveedor, Fecha) VALUES(?, ?, ?, ?, ?)",
					idProveedor!=0 ? 1 : 0,numero,tipo,idProveedor,new Fecha().toInt()),new reutil.FechaHora().toLong());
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
			if(anular) marcarNulo(ID,insertar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, Fecha) VALUES(0, ?, ?, ?)",numero,tipo,new Fecha().toInt()),new reutil.FechaHora().toLong());
			SCon.finTrans(ID);
			return ""+n;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- documentos relacionados (DocumentoRelacionado: el documento numero/tipo y el de id idRelacionado)

	static void relacionar(Usuario ID, long numero, int tipo, int idRelacionado, boolean agregar) throws CException { relacionar(ID,numero,tipo,0,idRelacionado,agregar); }

	static void relacionar(Usuario ID, long numero, int tipo, int idProveedor, int idRelacionado, boolean agregar) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=getIdDocumento(ID,numero,tipo,idProveedor);
			if(id==0) throw new CException("No existe el documento N° "+numero+".");
			// la relación en uno u otro sentido, como la lista findRelatedDocuments (la factura de una nota la guarda al revés)
			Usuario_.ejecutar(ID,"DELETE FROM DocumentoRelacionado WHERE ? IN (IdDocumento, IdRelacionado) AND ? IN (IdDocumento, IdRelacionado)",id,idRelacionado);
			if(agregar) Usuario_.ejecutar(ID,"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(?, ?)",id,idRelacionado);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void addRelatedDocument(Usuario ID, int numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,true); }
	public void addRelatedDoc(Usuario ID, int numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,true); }
	public void linkDocument(Usuario ID, long numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,true); }
	public void removeRelatedDocument(Usuario ID, int numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,false); }
	public void removeRelatedDoc(Usuario ID, int numero, int tipo, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idRelacionado,false); }

	// Fecha, tipo y número de los documentos relacionados con el de ese id, en uno u otro sentido (la factura de una nota de venta la toma: IdDocumento la
	// factura); el id de cada uno en la columna extra idDoc (y su tipo en tipoDoc).
	public Informe findRelatedDocuments(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Fecha, d.Tipo, d.Numero, d.Id FROM DocumentoRelacionado r JOIN Documento d ON d.Id IN (r.IdDocumento, r.IdRelacionado) AND d.Id<>? "
				+"WHERE ? IN (r.IdDocumento, r.IdRelacionado) ORDER BY d.Fecha, d.Numero",id,id);
		Informe resp=new Informe();
		resp.setTitulosColumnas(new String[]{"Fecha","Tipo Doc.","N° Doc."}); // el id pasa a la columna extra
		for(int i=0; i<inf.size(); i++) resp.agregarComoFila(new Fecha(inf.getInt(i,0)),DocumentTypes.nameOf(inf.getInt(i,1)),inf.get(i,2),inf.get(i,3),inf.getInt(i,1));
		resp.pasarAExtra(3,"idDoc");
		resp.pasarAExtra(3,"tipoDoc");
		return resp;
	}

	// ---- relaciones entre líneas (RelacionLinea: la línea Linea del documento IdDocumento con la LineaRelacionada del IdRelacionado, por
	// Cantidad): de guías de despacho, notas de venta y órdenes de trabajo con ventas, de notas de venta con órdenes de compra, y de solicitudes de
	// nota de crédito con lo que corrigen (guardarOrigenes). Sus
	// documentos quedan en DocumentoRelacionado (lo que leen los informes; como en assignGuidesToInvoice, IdDocumento el que se relaciona
	// con la línea de origen) mientras les quede alguna. Una DetailKey nombra su documento por número y tipo; con docType 0 (las líneas de
	// los documentos leídos), por su Id. DetalleDocumento.VendidaForzada: lo marcado a la fuerza como vendido. Los de una orden de compra
	// no (lo relacionado con ella es lo que recibe: getPurchaseOrder), tampoco hecha de una nota de venta (relacionarConNotas).

	static int idDeLinea(Usuario ID, facturacion.ent.DetailKey k) throws SQLException, CException {
		Informe inf=k.docType==0 ? Usuario_.get(ID,"SELECT Id FROM Documento WHERE Id=?",k.documentId)
				: Usuario_.get(ID,"SELECT Id FROM Documento WHERE Numero=? AND Tipo=? ORDER BY IdProveedor, Id",k.documentId,k.docType);
		if(inf.size()==0 || Usuario_.get(ID,"SELECT Linea "+LINEA_DE,inf.getInt(0,0),k.itemNumber).size()==0)
			throw new CException("No existe la línea "+k.itemNumber+" del documento N° "+k.documentId+".");
		return inf.getInt(0,0);
	}

	static final String RELACION_DE=" FROM RelacionLinea WHERE IdDocumento=? AND Linea=? AND IdRelacionado=? AND LineaRelacionada=?";

	public void addRelation(Usuario ID, facturacion.ent.DetailKey a, facturacion.ent.DetailKey b, BigDecimal cantidad) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(cantidad.signum()<=0) throw new CException("La cantidad relacionada debe ser mayor que cero.");
			int id=idDeLinea(ID,a), idRel=idDeLinea(ID,b);
			if(Usuario_.get(ID,"SELECT Cantidad"+RELACION_DE,id,a.itemNumber,idRel,b.itemNumber).size()>0) throw new CException("Las líneas ya están relacionadas.");
			relacionarLineas(ID,id,a.itemNumber,idRel,b.itemNumber,cantidad,b.docType!=DocumentTypes.PURCHASE_ORDER);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// La línea del documento id con la del idRel, por cantidad; con documentos, también sus documentos.
	static void relacionarLineas(Usuario ID, int id, int linea, int idRel, int lineaRel, BigDecimal cantidad, boolean documentos) throws SQLException, CException {
		Usuario_.ejecutar(ID,"INSERT INTO RelacionLinea(IdDocumento, Linea, IdRelacionado, LineaRelacionada, Cantidad) VALUES(?, ?, ?, ?, ?)",id,linea,idRel,lineaRel,cantidad);
		if(documentos && Usuario_.get(ID,"SELECT 1 FROM DocumentoRelacionado WHERE IdDocumento IN (?, ?) AND IdRelacionado IN (?, ?)",id,idRel,id,idRel).size()==0)
			Usuario_.ejecutar(ID,"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(?, ?)",idRel,id);
	}

	// Las líneas del documento de ese id tomadas de notas de venta (su ItemRef: número, línea y cantidad de la nota; las de Despacho a Cliente en
	// itemRefs, las de una orden de compra en references, su N°det.NV) quedan relacionadas con las de la nota, como con "Agregar relación", por lo
	// que llevan de ella; con documentos (una guía que la despacha) también la nota, no una orden de compra: lo relacionado con ella es lo que recibe.
	static void relacionarConNotas(Usuario ID, int id, Vector lineas, boolean documentos) throws CException {
		try {
			SCon.iniTrans(ID);
			for(int i=0; i<lineas.size(); i++) {
				DocumentLine l=(DocumentLine)lineas.get(i);
				Vector refs=new Vector(l.itemRefs);
				refs.addAll(l.references);
				for(Object o: refs) if(o instanceof facturacion.ent.ItemRef && ((facturacion.ent.ItemRef)o).documentType==DocumentTypes.NOTA_VENTA) {
					facturacion.ent.ItemRef r=(facturacion.ent.ItemRef)o;
					int nota=idDeLinea(ID,new facturacion.ent.DetailKey(r.documentNumber!=0 ? r.documentNumber : r.numeroDocumento,DocumentTypes.NOTA_VENTA,r.lineNumber));
					if(Usuario_.get(ID,"SELECT Cantidad"+RELACION_DE,nota,r.lineNumber,id,i+1).size()==0) relacionarLineas(ID,nota,r.lineNumber,id,i+1,r.quantity.min(l.quantity),documentos);
				}
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Quita la relación de las dos líneas; sin otra entre sus documentos, éstos dejan de estar relacionados.
	static void desrelacionar(Usuario ID, long numero, int tipo, int linea, long numeroRel, int tipoRel, int lineaRel) throws SQLException, CException {
		int id=idDeLinea(ID,new facturacion.ent.DetailKey(numero,tipo,linea)), idRel=idDeLinea(ID,new facturacion.ent.DetailKey(numeroRel,tipoRel,lineaRel));
		if(Usuario_.ejecutar(ID,"DELETE"+RELACION_DE,id,linea,idRel,lineaRel)==0) throw new CException("Las líneas no están relacionadas.");
		if(Usuario_.get(ID,"SELECT 1 FROM RelacionLinea WHERE IdDocumento IN (?, ?) AND IdRelacionado IN (?, ?)",id,idRel,id,idRel).size()==0)
			Usuario_.ejecutar(ID,"DELETE FROM DocumentoRelacionado WHERE IdDocumento IN (?, ?) AND IdRelacionado IN (?, ?)",id,idRel,id,idRel);
	}

	public void deleteRelation(Usuario ID, long numero, int tipo, int linea, long numeroRel, int tipoRel, int lineaRel) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			desrelacionar(ID,numero,tipo,linea,numeroRel,tipoRel,lineaRel);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Las relaciones de líneas de guías (facturacion.ent.ItemRef) con las de sus documentos de venta, todas o ninguna.
	public void removeRelations(Usuario ID, Vector relaciones) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: relaciones) {
				facturacion.ent.ItemRef r=(facturacion.ent.ItemRef)o;
				desrelacionar(ID,r.guideNo,r.guideType,r.guideLineNo,r.relatedNo,r.relatedType,r.relatedLineNo);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateRelationQuantity(Usuario ID, facturacion.ent.DetailKey a, facturacion.ent.DetailKey b, BigDecimal cantidad) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(cantidad.signum()<=0) throw new CException("La cantidad relacionada debe ser mayor que cero.");
			if(Usuario_.ejecutar(ID,"UPDATE RelacionLinea SET Cantidad=? WHERE IdDocumento=? AND Linea=? AND IdRelacionado=? AND LineaRelacionada=?",cantidad,idDeLinea(ID,a),a.itemNumber,idDeLinea(ID,b),b.itemNumber)==0)
				throw new CException("Las líneas no están relacionadas.");
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Marca a la fuerza como vendido de cada línea lo dado o, con cantidad null, lo que le falta relacionar (su cantidad menos lo
	// relacionado, en uno u otro sentido); con quitar, le quita la marca.
	static void forzarVendido(Usuario ID, Vector claves, BigDecimal cantidad, boolean quitar) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: claves) {
				facturacion.ent.DetailKey k=(facturacion.ent.DetailKey)o;
				int id=idDeLinea(ID,k);
				BigDecimal forzada=quitar ? null : cantidad!=null ? cantidad : Usuario_.get(ID,"SELECT GREATEST(Cantidad-(SELECT COALESCE(SUM(r.Cantidad), 0) FROM RelacionLinea r "
						+"WHERE r.IdDocumento=? AND r.Linea=? OR r.IdRelacionado=? AND r.LineaRelacionada=?), 0) "+LINEA_DE,id,k.itemNumber,id,k.itemNumber,id,k.itemNumber).getBigDecimal(0,0);
				Usuario_.ejecutar(ID,"UPDATE DetalleDocumento SET VendidaForzada=? WHERE IdDocumento=? AND Linea=?",forzada,id,k.itemNumber);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void forceSold(Usuario ID, Vector claves) throws CException { forzarVendido(ID,claves,null,false); }
	public void forceSoldQuantity(Usuario ID, facturacion.ent.DetailKey k, BigDecimal cantidad) throws CException { forzarVendido(ID,new Vector(java.util.List.of(k)),cantidad,false); }
	public void undoForceSold(Usuario ID, Vector claves) throws CException { forzarVendido(ID,claves,null,true); }

	// ---- la sucursal del cliente a que va un documento (Documento.IdSucursalCliente) y, si se pide, su dirección impresa: la de esa sucursal
	// (DireccionCliente, IdComunaCliente). Los de compra se buscan con su proveedor.

	static void cambiarSucursalCliente(Usuario ID, long numero, int tipo, int idProveedor, int idSucursal, boolean conDireccion) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int id=getIdDocumento(ID,numero,tipo,idProveedor);
			if(id==0) throw new CException("No existe el documento N° "+numero+".");
			Informe s=Usuario_.get(ID,"SELECT Direccion, IdComuna FROM SucursalCliente WHERE Id=?",idSucursal);
			if(s.size()==0) throw new CException("No existe la sucursal del cliente.");
			Usuario_.ejecutar(ID,"UPDATE Documento SET IdSucursalCliente=? WHERE Id=?",idSucursal,id);
			if(conDireccion) Usuario_.ejecutar(ID,"UPDATE Documento SET DireccionCliente=?, IdComunaCliente=? WHERE Id=?",s.get(0,0),s.getInt(0,1),id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateInvoiceBranch(Usuario ID, int numero, int tipo, int idSucursal, boolean conDireccion) throws CException { cambiarSucursalCliente(ID,numero,tipo,0,idSucursal,conDireccion); }
	// Las órdenes de servicio toman siempre la dirección de la sucursal.
	public void updateOrderBranch(Usuario ID, int numero, int tipo, int idSucursal) throws CException { cambiarSucursalCliente(ID,numero,tipo,0,idSucursal,true); }
	public void updatePurchaseInvoiceBranch(Usuario ID, int numero, int tipo, int idProveedor, int idSucursal, boolean conDireccion) throws CException {
		cambiarSucursalCliente(ID,numero,tipo,idProveedor,idSucursal,conDireccion);
	}

	// ---- libros: un documento registrado en un libro lleva su Id en Documento.IdLibro; uno sin registrar está en el libro de su período
	// (EN_LIBRO, con el Id del libro tres veces; ReportService_.enLibro lista así). Los documentos de compra elegidos en PurchaseBookDialog
	// llegan como CreditNote: number, type, id (su proveedor, o -1) y rut (el del proveedor, sin dígito verificador).

	static final String EN_LIBRO="(d.IdLibro=? OR d.IdLibro=0 AND d.Fecha BETWEEN (SELECT l.Desde FROM Libro l WHERE l.Id=?) AND (SELECT l.Hasta FROM Libro l WHERE l.Id=?))";
	static final String RUT_SIN_DV="REGEXP_REPLACE(REGEXP_REPLACE(p.Rut, '-.*', ''), '[^0-9]', '')";

	// El Id del documento de compra elegido; 0 si no está registrado.
	static int idDocumentoCompra(Usuario ID, CreditNote c) throws SQLException {
		Informe inf=Usuario_.get(ID,"SELECT d.Id FROM Documento d LEFT JOIN Proveedor p ON p.Id=d.IdProveedor WHERE d.Numero=? AND d.Tipo=? AND d.Compra=1 "
				+"AND (d.IdProveedor=? OR ?<>'' AND "+RUT_SIN_DV+"=?) ORDER BY d.Id",c.number,c.type,c.id,c.rut,c.rut);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	static int registrado(Usuario ID, CreditNote c) throws SQLException, CException {
		int id=idDocumentoCompra(ID,c);
		if(id==0) throw new CException(DocumentTypes.nameOf(c.type)+" N° "+c.number+" de RUT "+c.rut+" no está registrada.");
		return id;
	}

	// Ejecuta sql (valores y al final el Id) en cada documento de compra elegido, todos o ninguno; con exigir, cada uno debe cambiar.
	static void enDocumentosCompra(Usuario ID, int permiso, boolean exigir, Vector docs, String sql, Object... valores) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,permiso);
			for(Object o: docs) {
				CreditNote c=(CreditNote)o;
				Object[] v=java.util.Arrays.copyOf(valores,valores.length+1);
				v[valores.length]=registrado(ID,c);
				if(Usuario_.ejecutar(ID,sql,v)==0 && exigir) throw new CException("El impuesto no está asignado al documento N° "+c.number+".");
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	static void libroAbierto(Usuario ID, int idLibro) throws SQLException, CException {
		Informe inf=Usuario_.get(ID,"SELECT Estado FROM Libro WHERE Id=?",idLibro);
		if(inf.size()==0 || inf.getInt(0,0)!=1) throw new CException("El libro no está abierto: no recibe documentos.");
	}

	// Registra en el libro (abierto) los documentos que no lo estaban en otro (permiso 144).
	public void registerDocuments(Usuario ID, int idLibro, Vector docs) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,144);
			libroAbierto(ID,idLibro);
			for(Object o: docs) Usuario_.ejecutar(ID,"UPDATE Documento SET IdLibro=? WHERE IdLibro=0 AND Id=?",idLibro,registrado(ID,(CreditNote)o));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Importación masiva de documentos de compra (BulkPurchaseImportDialog, permiso 144): el proveedor por su RUT (se crea con el nombre dado si no
	// existe) y el documento con sus montos; uno que ya existe cancela todo (cancelarRepetidos) o sólo pasa al libro. idLibro -1: cada uno queda
	// en el libro de su período; soloEstos: los demás documentos registrados en ese libro dejan de estarlo.
	public void importPurchases(Usuario ID, Vector docs, int idLibro, boolean cancelarRepetidos, boolean soloEstos) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,144);
			if(idLibro>0) libroAbierto(ID,idLibro);
			Vector<Integer> ids=new Vector<Integer>();
			for(Object o: docs) {
				facturacion.ent.InvoiceRecord r=(facturacion.ent.InvoiceRecord)o;
				Informe p=Usuario_.get(ID,"SELECT Id FROM Proveedor WHERE REPLACE(Rut, '.', '')=REPLACE(?, '.', '')",r.rut);
				int idProveedor=p.size()>0 ? p.getInt(0,0) : SCon.getId(ID,"Proveedor");
				if(p.size()==0) Usuario_.ejecutar(ID,"INSERT INTO Proveedor(Id, Rut, Nombre) VALUES(?, ?, ?)",idProveedor,r.rut,r.supplierName);
				Informe d=Usuario_.get(ID,"SELECT Id FROM Documento WHERE Compra=1 AND Numero=? AND Tipo=? AND IdProveedor=?",r.number,r.docType,idProveedor);
				if(d.size()>0 && cancelarRepetidos) throw new CException("Ya existe el documento N° "+r.number+" del proveedor "+r.rut+".");
				ids.add(d.size()>0 ? d.getInt(0,0) : insertar(ID,"INSERT INTO Documento(Compra, Tipo, Numero, IdProveedor, Fecha, Exento, Neto, IVA, OtrosImp, Total, Saldo) "
						+"VALUES(1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",r.docType,r.number,idProveedor,r.date.toInt(),r.exempt,r.net,r.tax,r.extraTax,r.total,r.total));
			}
			if(idLibro>0 && soloEstos) Usuario_.ejecutar(ID,"UPDATE Documento SET IdLibro=0 WHERE IdLibro=?",idLibro);
			if(idLibro>0) for(int id: ids) Usuario_.ejecutar(ID,"UPDATE Documento SET IdLibro=? WHERE Id=?",idLibro,id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Pasa los documentos (sus Id) al libro dado, que debe estar abierto.
	public void moveDocuments(Usuario ID, Vector ids, int idLibro) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			libroAbierto(ID,idLibro);
			for(Object id: ids) Usuario_.ejecutar(ID,"UPDATE Documento SET IdLibro=? WHERE Id=?",idLibro,((Number)id).intValue());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Los documentos de compra que el libro toma por su período sin estar registrados en él: los de sus tipos (ReportService_.LIBRO_COMPRAS, los que
	// "registrar documento(s)" toma; no guías ni boletas de honorarios).
	public Informe unregisteredDocumentsReport(Usuario ID, int idLibro) throws CException {
		ReportService_.Filtro f=ReportService_.enLibro(idLibro,ReportService_.LIBRO_COMPRAS);
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Numero, d.Fecha, COALESCE(p.Nombre, ''), COALESCE(p.Rut, ''), d.Total FROM Documento d LEFT JOIN Proveedor p "
				+"ON p.Id=d.IdProveedor"+f.sql+" AND d.Compra=1 AND d.IdLibro=0 ORDER BY d.Fecha, d.Tipo, d.Numero",f.valores.toArray());
		for(int i=0; i<inf.size(); i++) {
			inf.set(i,0,DocumentTypes.nameOf(inf.getInt(i,0)));
			inf.set(i,2,new Fecha(inf.getInt(i,2)));
		}
		inf.setTitulosColumnas(new String[]{"Tipo","N°","Fecha","Proveedor","RUT","Total"});
		inf.setTitulo("Documentos en el libro pero no registrados");
		return inf;
	}

	// El documento especial de compra (DIN, SRF) de ese número, tipo, fecha y RUT de proveedor (sin dígito verificador) en el libro; -1 si no hay.
	public int findSpecialDocument(Usuario ID, long numero, int tipo, Fecha fecha, int idLibro, long rut) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Id FROM Documento d LEFT JOIN Proveedor p ON p.Id=d.IdProveedor WHERE d.Numero=? AND d.Tipo=? AND d.Fecha=? AND "
				+RUT_SIN_DV+"=? AND "+EN_LIBRO,numero,tipo,fecha.toInt(),""+rut,idLibro,idLibro,idLibro);
		return inf.size()==0 ? -1 : inf.getInt(0,0);
	}

	// Otros impuestos de un documento de compra (ImpuestoDocumento): cuál, su monto y si da crédito fiscal.
	// El impuesto dado queda como el único del documento; con monto 0, el monto es el de otros impuestos del documento.
	public void assignTax(Usuario ID, Vector docs, int idImpuesto, BigDecimal monto) throws CException {
		if(Usuario_.leer(ID,0,"SELECT Id FROM Impuesto WHERE Id=?",idImpuesto).size()==0) throw new CException("No existe el impuesto.");
		enDocumentosCompra(ID,0,false,docs,"DELETE FROM ImpuestoDocumento WHERE IdDocumento=?");
		enDocumentosCompra(ID,0,true,docs,"INSERT INTO ImpuestoDocumento(IdDocumento, IdImpuesto, Monto, CreditoFiscal) SELECT d.Id, i.Id, CASE WHEN ?<>0 THEN ? ELSE d.OtrosImp END, "
				+"i.CreditoFiscal FROM Documento d, Impuesto i WHERE i.Id=? AND d.Id=?",monto,monto,idImpuesto);
	}

	// conCredito 1: el impuesto (ya asignado) da crédito fiscal en los documentos.
	public void setTaxCredit(Usuario ID, Vector docs, int idImpuesto, int conCredito) throws CException {
		enDocumentosCompra(ID,0,true,docs,"UPDATE ImpuestoDocumento SET CreditoFiscal=? WHERE IdImpuesto=? AND IdDocumento=?",conCredito==1 ? 1 : 0,idImpuesto);
	}

	// Tipo electrónico de cada tipo en papel.
	static final java.util.Map<Integer,Integer> ELECTRONICO=java.util.Map.of(30,33,32,34,45,46,50,52,55,56,60,61);

	// Los documentos en papel de proveedores que están en el listado de facturadores electrónicos del SII (FacturadorElectronico) pasan a su
	// tipo electrónico (permiso 1124); los demás quedan como están.
	public void fixDocumentType(Usuario ID, int idLibro, Vector docs) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,1124);
			for(Object o: docs) {
				CreditNote c=(CreditNote)o;
				int id=registrado(ID,c);
				Integer nuevo=ELECTRONICO.get(c.type);
				if(nuevo==null || Usuario_.get(ID,"SELECT 1 FROM Documento d JOIN Proveedor p ON p.Id=d.IdProveedor JOIN FacturadorElectronico f ON CAST(f.Rut AS VARCHAR)="
						+RUT_SIN_DV+" WHERE d.Id=?",id).size()==0) continue;
				Usuario_.ejecutar(ID,"UPDATE Documento SET Tipo=? WHERE Id=?",nuevo,id);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Los documentos de compra elegidos, en su orden (null el que no está registrado).
	public Vector getDocuments(Usuario ID, Vector docs) throws CException {
		Vector<Integer> ids=new Vector<Integer>();
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			for(Object o: docs) ids.add(idDocumentoCompra(ID,(CreditNote)o));
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		Vector<Invoice> resp=new Vector<Invoice>();
		for(int id: ids) resp.add(id==0 ? null : getFactura(ID,id));
		return resp;
	}

	// La descripción de cada documento (su id en id): las de sus líneas, una por renglón.
	public Vector getDocumentDetails(Usuario ID, Vector docs) throws CException {
		Vector<String> resp=new Vector<String>();
		for(Object o: docs) resp.add(""+Usuario_.leer(ID,0,"SELECT COALESCE(LISTAGG(Descripcion, CHAR(10)) WITHIN GROUP (ORDER BY Linea), '') FROM DetalleDocumento WHERE IdDocumento=?",
				((CreditNote)o).id).get(0,0));
		return resp;
	}

	// Lo extra del libro de compras de un documento (facturacion.ent.PurchaseRecord, serializado en RegistroCompra); de uno registrado sólo por sus
	// montos (DIN, SRF), también su IVA no recuperable en IVANoRecuperable (el "IVA no rec" del libro, como lo escribe grabarMontos) y sus otros
	// impuestos (los de "+datos para libro"): con el impuesto Ley 18.211 en OtrosImp, el "+ Imp" de su listado, y uno a uno (cuál, su monto y si da
	// crédito fiscal) en ImpuestoDocumento, como los de la factura recibida, que el libro de compras suma.
	// Sus cifras de activo fijo, tabacos y vehículos también en sus columnas de RegistroCompra, que el libro de compras muestra.
	public void updatePurchaseRecord(Usuario ID, CreditNote clave, facturacion.ent.PurchaseRecord r) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,1125);
			Usuario_.ejecutar(ID,"MERGE INTO RegistroCompra(IdDocumento, Datos, NetoActivoFijo, IVAActivoFijo, TabPuros, TabCigarrillos, TabElaborado, ImpVehiculo) "
					+"KEY(IdDocumento) VALUES(?, ?, ?, ?, ?, ?, ?, ?)",clave.id,CatalogService_.serializar(r),r.fixedAssetNet.longValue(),r.fixedAssetVat.longValue(),
					r.cigars,r.cigarettes,r.processedTobacco,r.vehicleTax);
			if(clave.type==DocumentTypes.DIN || clave.type==DocumentTypes.SRF) {
				Usuario_.ejecutar(ID,"UPDATE Documento SET OtrosImp=?, IVANoRecuperable=? WHERE Id=?",r.lawTaxAmount.add(r.otherTaxes).longValue(),r.nonRecoverableVat,clave.id);
				impuestosDocumento(ID,clave.id,r.taxLines);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Lo extra guardado del documento, con el crédito fiscal de sus impuestos como lo deja el libro (setTaxCredit, en ImpuestoDocumento), o, si no
	// hay, uno con su neto y su IVA.
	static facturacion.ent.PurchaseRecord registroCompra(Usuario ID, Invoice doc) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Datos FROM RegistroCompra WHERE IdDocumento=?",doc.id);
		if(inf.size()>0) {
			facturacion.ent.PurchaseRecord r=(facturacion.ent.PurchaseRecord)CatalogService_.deserializar((byte[])inf.get(0,0));
			for(Object o: r.taxLines) {
				Informe c=Usuario_.leer(ID,0,"SELECT CreditoFiscal FROM ImpuestoDocumento WHERE IdDocumento=? AND IdImpuesto=?",doc.id,((facturacion.ent.Discount)o).id);
				if(c.size()>0) ((facturacion.ent.Discount)o).fiscalCredit=c.getInt(0,0);
			}
			return r;
		}
		facturacion.ent.PurchaseRecord r=new facturacion.ent.PurchaseRecord();
		r.netAmount=doc.totals.net;
		r.vatAmount=doc.totals.vat;
		r.exemptAmount=doc.totals.exempt; // y los montos del libro que muestra DocumentEditDialog (DIN y SRF)
		r.totalAmount=doc.totals.total;
		r.lawTaxAmount=doc.totals.impuestoLey;
		return r;
	}

	// Cambia al tipo dado los documentos de venta elegidos (CreditNote: documentId su número, documentType su tipo).
	public void changeDocumentType(Usuario ID, Vector docs, int nuevo) throws CException {
		for(Object o: docs) changeDocumentType(ID,((CreditNote)o).documentId,((CreditNote)o).documentType,0,nuevo);
	}

	// Marca las facturas elegidas (como en changeDocumentType) en ruta o despachadas, o les quita la marca; permiso 7500 o 7501.
	public void setDispatchStatus(Usuario ID, Vector docs, boolean despachadas) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(!Aut.ok(ID,7500) && !Aut.ok(ID,7501)) throw new CException("El usuario no tiene permiso para cambiar el estado de despacho de facturas.");
			for(Object o: docs) Usuario_.ejecutar(ID,"UPDATE Documento SET Despachada=? WHERE Numero=? AND Tipo=? AND IdProveedor=0",despachadas ? 1 : 0,
					((CreditNote)o).documentId,((CreditNote)o).documentType);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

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

	// Elimina un documento con sus líneas, su stock y sus relaciones, y los pagos que sólo a él se imputan quedan nulos (anularPago, como al anularlo); uno vigente
	// (no nulo) queda, con su fecha, hora y usuario, entre los eliminados del software (DocumentoEliminado, getVoidedDocument).
	static void eliminar(Usuario ID, String where, Object... params) throws CException {
		Informe vigente=Usuario_.leer(ID,0,"SELECT Id FROM Documento WHERE Nula=0 AND "+where,params);
		facturacion.ent.SalesDocument eliminado=vigente.size()==0 ? null : new DataAccess_().getVoidedDocument(ID,vigente.getInt(0,0));
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Id, Numero FROM Documento WHERE "+where,params);
			if(inf.size()==0) throw new CException("No existe el documento.");
			int id=inf.getInt(0,0);
			long ahora=new reutil.FechaHora().toLong();
			anularPago(ID,id,inf.getLong(0,1),ahora);
			if(eliminado!=null) Usuario_.ejecutar(ID,"INSERT INTO DocumentoEliminado(Id, Compra, Tipo, Numero, Fecha, IdCliente, IdProveedor, Total, FechaNulo, UsuarioNulo, Datos) "
					+"SELECT Id, Compra, Tipo, Numero, Fecha, IdCliente, IdProveedor, Total, ?, ?, ? FROM Documento WHERE Id=?",ahora,ID.nick,
					CatalogService_.serializar(eliminado),id);
			Usuario_.ejecutar(ID,"DELETE FROM DetalleDocumento WHERE IdDocumento=?",id);
			CatalogService_.recalcularCostos(ID,id,true);
			// las guías recibidas que sólo ella facturaba (la orden de compra de que vienen no las factura) vuelven a quedar por facturar (Facturada=0, getPendingGuides)
			Usuario_.ejecutar(ID,"UPDATE Documento d SET Facturada=0 WHERE d.Compra=1 AND d.Tipo IN (?, ?) AND d.Id IN (SELECT IdRelacionado FROM DocumentoRelacionado WHERE IdDocumento=?) "
					+"AND NOT EXISTS(SELECT 1 FROM DocumentoRelacionado o JOIN Documento f ON f.Id=o.IdDocumento AND f.Tipo<>? WHERE o.IdRelacionado=d.Id AND o.IdDocumento<>?)",
					DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE,id,DocumentTypes.PURCHASE_ORDER,id);
			Usuario_.ejecutar(ID,"DELETE FROM DocumentoRelacionado WHERE IdDocumento=? OR IdRelacionado=?",id,id);
			Usuario_.ejecutar(ID,"DELETE FROM Documento WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void deleteDocument(Usuario ID, int id) throws CException { eliminar(ID,"Id=?",id); }
	public void deleteDocument(Usuario ID, int numero, int tipo) throws CException { eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }
	public void deleteInvoice(Usuario ID, int id, int idSucursal) throws CException { eliminar(ID,"Id=?",id); }
	public void deleteInvoice(Usuario ID, int numero, int tipo, int idCliente) throws CException { eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0 AND IdCliente=?",numero,tipo,idCliente); }

	// ---- notas de venta, boletas de honorarios y notas de crédito y débito (filas de Documento). La nota de venta lleva su número en
	// numero, su tipo en tipo, su emisión en fechaEmision, si está nula en anulada y estado, su glosa en observaciones; cada línea, su
	// nota (numeroNota, tipoNota), su número (linea, desde 1) y su % de descuento.

	static final BigDecimal CIEN=new BigDecimal(100);

	static NotaVenta nota(Invoice inv) throws CException {
		if(inv==null) return null;
		NotaVenta n=copiar(inv,new NotaVenta());
		n.numero=inv.number;
		n.tipo=inv.documentType;
		n.fechaEmision=inv.date;
		n.anulada=n.estado=inv.status;
		n.idCliente=""+inv.clientId;
		n.idUsuario=""+inv.sellerId;
		n.observaciones=inv.comments;
		n.settings=new facturacion.ent.Settings(); // el tipo de cambio que lee IncludeDetailsDialog (la nota no guarda otro)
		n.settings.exchangeRate=BigDecimal.ONE;
		n.quoteNumbers=cotizaciones(n.relatedDocuments); // su Cotización (Más Datos), que Emisión de Nota de Venta muestra al rehacerla
		n.relatedDocuments.removeIf(d -> ((facturacion.ent.DocRef)d).type==DocumentTypes.QUOTATION); // las ventas o compras que la toman (isReconciled), no su cotización
		for(int i=0; i<n.lines.size(); i++) {
			DocumentLine l=(DocumentLine)n.lines.get(i);
			l.linea=i+1;
			l.numeroNota=n.numero;
			l.tipoNota=n.tipo;
		}
		return n;
	}

	// Los números de las cotizaciones entre esos documentos relacionados (DocRef), separados por comas: la Cotización de una nota de venta.
	static String cotizaciones(Vector docs) {
		String s="";
		for(Object c: facturacion.ent.DocumentLink.ofType(docs,DocumentTypes.QUOTATION)) s+=(s.length()>0 ? ", " : "")+((facturacion.ent.DocumentLink)c).number;
		return s;
	}

	// Guarda la nota (número 0: el siguiente de su tipo) con su fecha de emisión, su glosa, su condición de pago, su "Despachamos A", su lugar de entrega y su centro de costo.
	public void saveNote(Usuario ID, NotaVenta n) throws CException {
		Invoice inv=copiar(n,new Invoice());
		inv.number=(int)n.numero;
		inv.documentType=n.tipo!=0 ? n.tipo : DocumentTypes.SALES_NOTE;
		inv.date=n.fechaEmision;
		inv.comments=n.observaciones;
		if(inv.claimNumber.length()==0) inv.claimNumber=n.siniestro;
		guardarDespachoNota(ID,guardar(ID,inv).id,n.despacho,n.lugarEntrega,n.costCenterId,n.condicionEntrega,n.purchaseOrder,valores(n,DATOS_NOTA.replaceAll("\\w+/",""),0));
	}

	public void deleteNote(Usuario ID, long numero, int tipo) throws CException { eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }
	public void deleteNotes(Usuario ID, Vector numeros) throws CException { for(Object n: numeros) deleteNote(ID,((Number)n).longValue(),DocumentTypes.SALES_NOTE); }
	// Como en el cliente: permiso 810, o 811 si es del día.
	public void voidNote(Usuario ID, long numero, int tipo) throws CException { anular(ID,numero,tipo,0,811,810); }
	// Notas de débito: permiso 920, o 921 si es del día.
	public void voidDebitNote(Usuario ID, int numero, int tipo, int idProveedor) throws CException { anular(ID,numero,tipo,idProveedor,921,920); }

	// Los números de las guías de despacho relacionadas con el documento de venta (en uno u otro sentido), separados por coma.
	public String getDispatches(Usuario ID, int numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT g.Numero FROM Documento d JOIN DocumentoRelacionado r ON d.Id IN (r.IdDocumento, r.IdRelacionado) JOIN Documento g "+
				"ON g.Id IN (r.IdDocumento, r.IdRelacionado) AND g.Id<>d.Id WHERE d.Numero=? AND d.Tipo=? AND d.IdProveedor=0 AND g.Tipo IN (?, ?) ORDER BY g.Numero",
				numero,tipo,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE);
		Vector<String> v=new Vector<String>();
		for(int i=0; i<inf.size(); i++) v.add(""+inf.get(i,0));
		return String.join(", ",v);
	}

	// Cambia la cantidad o el precio (y % de descuento; null: el que tenía) de la línea y vuelve a guardar el documento con sus totales.
	static void cambiarLinea(Usuario ID, long numero, int tipo, int linea, BigDecimal cantidad, BigDecimal precio, BigDecimal pctDcto) throws CException {
		Invoice doc=buscar(ID,numero,tipo,0);
		if(doc==null || linea<1 || linea>doc.lines.size()) throw new CException("No existe la línea "+linea+" del documento N° "+numero+".");
		DocumentLine l=(DocumentLine)doc.lines.get(linea-1);
		if(pctDcto!=null) l.discountPercent=pctDcto;
		if(cantidad!=null) l.quantity=cantidad;
		if(precio!=null) l.unitPrice=precio;
		guardar(ID,doc);
	}

	public void changeQuantity(Usuario ID, long numero, int tipo, int linea, BigDecimal cantidad) throws CException { cambiarLinea(ID,numero,tipo,linea,cantidad,null,null); }
	public void changePrice(Usuario ID, long numero, int tipo, int linea, BigDecimal precio, BigDecimal pctDcto) throws CException { cambiarLinea(ID,numero,tipo,linea,null,precio,pctDcto); }

	// Pasa a otro cliente un documento de venta vigente.
	public void changeClient(Usuario ID, long numero, int tipo, int idCliente) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE Documento SET IdCliente=? WHERE Numero=? AND Tipo=? AND IdProveedor=0 AND Nula=0",idCliente,numero,tipo)==0)
				throw new CException("No existe el documento N° "+numero+" o está anulado.");
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Notas de venta vigentes pendientes, más nuevas primero: sin otro documento relacionado que sus guías, y con alguna línea de producto de la que
	// sus guías vigentes aún no despachan todo (lo que despachoNota resta en Pendiente): Fecha, N°, Cliente, Sucursal, Total, Vendedor, Orden de
	// compra, Glosa; idCliente e idVendedor en columnas extra. Filtros (-1 o null: todos): cliente, emisión, vendedor, número y orden de compra.
	public Informe listNotasVenta(Usuario ID, int orden, int idCliente, Object periodo, int idVendedor, long numero, Object ordenCompra) throws CException {
		Periodo p=(Periodo)periodo;
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Fecha, d.Numero, COALESCE(c.Nombre, ''), COALESCE(s.Nombre, ''), d.Total, COALESCE(v.Nombre, ''), d.OrdenCompra, d.Glosa, CAST(d.IdCliente AS BIGINT), CAST(d.IdVendedor AS BIGINT) "+ // SalesNoteSelectDialog los lee con getExtraLong
				"FROM Documento d LEFT JOIN Cliente c ON c.Id=d.IdCliente LEFT JOIN Sucursal s ON s.Id=d.IdSucursal LEFT JOIN Empleado v ON v.Id=d.IdVendedor "+
				"WHERE d.Tipo=? AND d.Nula=0 AND NOT EXISTS(SELECT * FROM DocumentoRelacionado r JOIN Documento g ON g.Id=r.IdDocumento WHERE r.IdRelacionado=d.Id AND g.Tipo NOT IN (?, ?)) "+
				"AND EXISTS(SELECT * FROM DetalleDocumento l WHERE l.IdDocumento=d.Id AND l.TipoLinea IN (?, ?) AND l.Cantidad>(SELECT COALESCE(SUM(r.Cantidad), 0) FROM RelacionLinea r "+
				"JOIN Documento g ON g.Id=r.IdRelacionado WHERE r.IdDocumento=d.Id AND r.Linea=l.Linea AND g.Tipo IN (?, ?) AND g.Nula=0)) AND (?=-1 OR d.IdCliente=?) AND (?=-1 OR d.IdVendedor=?) "+
				"AND (?=-1 OR d.Numero=?) AND (? IS NULL OR d.OrdenCompra=?) AND d.Fecha BETWEEN ? AND ? ORDER BY d.Fecha DESC, d.Numero DESC",DocumentTypes.SALES_NOTE,
				DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE,0,4,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE,idCliente,idCliente,idVendedor,idVendedor,numero,numero,ordenCompra,ordenCompra,p==null ? 0 : p.fechaIni.toInt(),p==null ? 99999999 : p.fechaFin.toInt());
		for(int i=0; i<inf.size(); i++) inf.set(i,0,new Fecha(inf.getInt(i,0)));
		inf.setTitulosColumnas(new String[]{"Fecha","N°","Cliente","Sucursal","Total","Vendedor","O. Compra","Glosa"});
		inf.pasarAExtra(9,"idVendedor");
		inf.pasarAExtra(8,"idCliente");
		return inf;
	}

	// Los últimos n tickets vigentes y no facturados, más nuevos primero: N°, Cliente, Fecha.
	public Informe listRecentTickets(Usuario ID, int n) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Numero, COALESCE(c.Nombre, ''), d.Fecha FROM Documento d LEFT JOIN Cliente c ON c.Id=d.IdCliente "+
				"WHERE d.Tipo=? AND d.Nula=0 AND d.Facturada=0 ORDER BY d.Fecha DESC, d.Numero DESC LIMIT ?",DocumentTypes.TICKET,n);
		for(int i=0; i<inf.size(); i++) inf.set(i,2,new Fecha(inf.getInt(i,2)));
		inf.setTitulosColumnas(new String[]{"N°","Cliente","Fecha"});
		return inf;
	}

	// Boletas de honorarios y otros documentos de un proveedor: con su emisión, tipo, total y líneas; se eliminan.
	public Boleta getReceipt(Usuario ID, long numero, int tipo, int idProveedor) throws CException {
		Invoice inv=buscar(ID,numero,tipo,idProveedor);
		if(inv==null) return null;
		Boleta b=copiar(inv,new Boleta());
		b.type=b.tipoDocumento=inv.documentType;
		b.fechaEmision=inv.date;
		b.total=inv.totals.total.longValue();
		b.impuesto=inv.totals.impuestoLey.longValue();
		b.liquido=b.total-b.impuesto;
		b.detalles=inv.lines;
		for(Object o: b.detalles) ((DocumentLine)o).value=((DocumentLine)o).total;
		b.description=inv.comments; // su Descripción y su Período Contable (saveReceipt)
		b.idPeriodo=inv.periodId;
		return b;
	}

	public void deletePurchaseDocument(Usuario ID, int numero, int tipo, int idProveedor) throws CException { eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=?",numero,tipo,idProveedor); }

	// Un documento de compra (nota de crédito o débito de un proveedor) con su período contable; null si no existe.
	public facturacion.ent.InvoiceQueryResult loadPurchaseDocument(Usuario ID, long numero, int tipo, int idProveedor) throws CException {
		Invoice doc=buscar(ID,numero,tipo,idProveedor);
		if(doc==null) return null;
		facturacion.ent.InvoiceQueryResult r=new facturacion.ent.InvoiceQueryResult();
		r.invoice=doc;
		r.period=nombrePeriodo(ID,doc.id);
		r.accountingPeriod=getAccountingPeriod(ID,Usuario_.leer(ID,0,"SELECT IdPeriodoContable FROM Documento WHERE Id=?",doc.id).getInt(0,0));
		CatalogService_.datosOrden(ID,doc,numero,tipo,idProveedor,DATOS_NOTA_RECIBIDA); // lo que guardarNotaRecibida guarda de una nota, con su O. de Compra
		doc.purchaseOrder=doc.purchaseOrderText;
		return r;
	}

	// El proveedor de un documento de compra, con su condición de pago (la por defecto si no tiene una); null si no existe. Con RUT,
	// rutFlag/rutType 1.
	public facturacion.ent.DocumentData loadSupplierData(Usuario ID, int idProveedor, int tipo) throws CException {
		facturacion.ent.Supplier2 p=new CatalogService_().getSupplier(ID,idProveedor);
		if(p==null) return null;
		if(p.rut.length()>0) p.rutFlag=p.rutType=p.rutKind=1;
		facturacion.ent.DocumentData d=new facturacion.ent.DocumentData();
		d.supplier=p;
		PaymentCondition c=getPaymentCondition(ID,p.paymentConditionId);
		if(c==null) c=getDefaultPaymentCondition(ID);
		d.paymentCondition=d.paymentTerm=d.condicionPago=c!=null ? c : new PaymentCondition();
		d.otherInvoices=facturasOtraEmpresa(ID,p);
		d.pendingGuides=getPendingGuides(ID,idProveedor);
		return d;
	}

	// ---- registro de facturas de proveedor (PurchaseInvoiceDialog2, RegistroFactura) y las invoices de importación (RegistroFactura,
	// InvoiceQueryDialog, InvoiceListDialog8): lo que el documento de compra no guarda (referencia, banco, puerto, embarque, arribo, moneda,
	// tipo de cambio, recargos y textos) va en DatosInvoice, por el Id del documento

	// Las opciones de los documentos de compra (savePurchaseDocOptions y las de stock), la condición de pago por defecto, las bodegas vigentes.
	public facturacion.ent.Contexto loadPurchaseContext(Usuario ID) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.Contexto c=new facturacion.ent.Contexto();
		c.confirmMotive=op(cs,ID,"confirmarMotivoCompra");
		c.motiveRequired=op(cs,ID,"indicarMotivoCompra");
		c.confirmPaymentCondition=op(cs,ID,"confirmarCP");
		c.detailsOptional=op(cs,ID,"omitirDetallesFC");
		c.showCodes=op(cs,ID,"colCodigoEnPantalla");
		c.exemptMode=cs.getDetailPriceMode(ID);
		c.priceDocumentType=cs.getPriceEntryMode(ID);
		c.stockMode=cs.obtenerOpcionesStock(ID).registrarFactura;
		c.settings=cs.getSettings(ID);
		PaymentCondition p=getDefaultPaymentCondition(ID);
		c.defaultPaymentCondition=c.paymentCondition=p!=null ? p : new PaymentCondition();
		Informe m=Usuario_.leer(ID,0,"SELECT Id FROM MotivoCompra WHERE PorDefecto=1 AND Inactivo=0 ORDER BY Id");
		c.defaultMotiveId=m.size()==0 ? 0 : m.getInt(0,0);
		c.warehouses=getWarehouses(ID,DocumentTypes.ACTIVE);
		return c;
	}

	// El siguiente al mayor número de ese tipo registrado del proveedor (el que guardar da a una invoice sin número).
	static final String SIGUIENTE_DEL_PROVEEDOR="SELECT COALESCE(MAX(Numero), 0)+1 FROM Documento WHERE Tipo=? AND IdProveedor=?";
	public int nextInvoiceNumber(Usuario ID, int tipo, int idProveedor) throws CException { return Usuario_.leer(ID,0,SIGUIENTE_DEL_PROVEEDOR,tipo,idProveedor).getInt(0,0); }

	// Si el proveedor ya tiene una invoice de ese tipo con ese número de referencia.
	public boolean invoiceExists(Usuario ID, String referencia, int tipo, int idProveedor) throws CException {
		return Usuario_.leer(ID,0,"SELECT COUNT(*) FROM DatosInvoice i JOIN Documento d ON d.Id=i.IdDocumento WHERE i.Referencia=? AND d.Tipo=? AND d.IdProveedor=?",
				referencia,tipo,idProveedor).getInt(0,0)>0;
	}

	// La glosa de la nota de venta.
	public String loadSalesNoteComplement(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Glosa FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// La sesión en otra empresa servida de ese RUT (la misma clave de usuario), o null si no es una de ellas.
	static Usuario otraEmpresa(Usuario ID, String rut) {
		for(String r: Servidor.ruts) if(simple(r).equals(simple(rut)) && !r.equals(ID.idEmpresa)) {
			Usuario o=ID.clon();
			o.idEmpresa=r;
			return o;
		}
		return null;
	}

	static final String A_ESTA_EMPRESA="FROM Documento d JOIN Cliente c ON c.Id=d.IdCliente WHERE d.IdProveedor=0 AND d.Nula=0 AND d.Tipo IN (30, 32, 33, 34) AND UPPER(REPLACE(REPLACE(c.Rut, '.', ''), '-', ''))=?";

	// Las facturas de venta que la otra empresa (el proveedor) emitió a esta y aquí no están registradas de él; ninguna si el usuario no entra a ella.
	Vector facturasOtraEmpresa(Usuario ID, Supplier2 p) throws CException {
		Vector<facturacion.ent.DocRef> v=new Vector<facturacion.ent.DocRef>();
		Usuario o=otraEmpresa(ID,p.rut);
		Informe inf;
		try {
			inf=o==null ? new Informe() : Usuario_.leer(o,0,"SELECT d.Numero, d.Tipo "+A_ESTA_EMPRESA+" ORDER BY d.Fecha, d.Numero",simple(ID.idEmpresa));
		} catch(CException e) { return v; }
		for(int i=0; i<inf.size(); i++) if(findDocumentId(ID,inf.getLong(i,0),p.id,inf.getInt(i,1))==0) {
			facturacion.ent.DocRef r=new facturacion.ent.DocRef(inf.getLong(i,0),inf.getInt(i,1));
			r.supplierId=p.id;
			v.add(r);
		}
		return v;
	}

	// La factura que la otra empresa de ese RUT emitió a esta, con sus líneas; null si no es una empresa servida o no existe.
	public Invoice findInvoiceInOtherCompany(Usuario ID, String rut, long numero, int tipo) throws CException {
		Usuario_.verificar(ID,0);
		Usuario o=otraEmpresa(ID,rut);
		if(o==null || Usuario_.leer(o,0,"SELECT d.Id "+A_ESTA_EMPRESA+" AND d.Numero=? AND d.Tipo=?",simple(ID.idEmpresa),numero,tipo).size()==0) return null;
		return buscar(o,numero,tipo,0);
	}

	static final String C_INVOICE="Referencia, IdBanco, IdPuerto, FechaEmbarque, FechaArribo, Embarcada, Arribada, Moneda, CartaCredito, DeclaracionImportacion, "
			+"Nave, ConocimientoEmbarque, CondicionEntrega, Contacto, Cotizacion, CondicionPagoTexto, Observaciones";
	// Con los nombres de InvoiceQueryDialog y, tras la barra, los de RegistroFactura (su contacto, el de los datos del proveedor).
	static final String F_INVOICE="referenceNumber, bankId, arrivalPortId, shipDate/shipmentDate, arrivalDate, shipped, arrived, currency, letterOfCredit/creditLetterNumber, "
			+"importDeclaration/importDeclarationNumber, vessel, billOfLading, deliveryTerms, contact/attention, quote/quotation, paymentTerms, observations";

	// Con la transacción de guardar: los datos de la invoice (sólo las invoices llevan número de referencia).
	static void guardarInvoice(Usuario ID, Invoice doc) throws SQLException, CException {
		if(doc.contact.length()==0 && doc.supplierData!=null) doc.contact=doc.supplierData.atencion;
		Object[] v=valores(doc,F_INVOICE,2);
		v[v.length-2]=doc.exchange.rate;
		v[v.length-1]=doc.id;
		Usuario_.ejecutar(ID,"MERGE INTO DatosInvoice("+C_INVOICE+", TipoCambio, IdDocumento) KEY(IdDocumento) VALUES(?"+", ?".repeat(v.length-1)+")",v);
		if(doc.notes.length()>0) Usuario_.ejecutar(ID,"UPDATE Documento SET Glosa=? WHERE Id=?",doc.notes,doc.id); // las notas del detalle de RegistroFactura
	}

	// Los recargos internos del documento (updateSurcharges) y los datos de la invoice, si tiene: sus montos en su moneda (los guardados en pesos divididos por el tipo de cambio).
	static void leerInvoice(Usuario ID, Invoice doc) throws CException {
		Object r=Usuario_.leer(ID,0,"SELECT Recargos FROM Documento WHERE Id=?",doc.id).get(0,0);
		if(r!=null) {
			Vector rec=(Vector)CatalogService_.deserializar((byte[])r);
			doc.globalSurcharges=(Vector)rec.get(0);
			for(int i=0; i<doc.lines.size() && i<((Vector)rec.get(1)).size(); i++) {
				DocumentLine l=(DocumentLine)doc.lines.get(i);
				l.surcharges=(Vector)((Vector)rec.get(1)).get(i);
				l.position=(Integer)((Vector)rec.get(2)).get(i);
			}
		}
		Informe inf=Usuario_.leer(ID,0,"SELECT "+C_INVOICE+", TipoCambio FROM DatosInvoice WHERE IdDocumento=?",doc.id);
		if(inf.size()==0) return;
		llenar(doc,inf,0,F_INVOICE);
		doc.notes=doc.comments;
		doc.branchCode=doc.documentType; // InvoiceQueryDialog la vuelve a buscar por su id y este tipo
		BigDecimal tc=(BigDecimal)inf.get(0,inf.getNCols()-1);
		doc.exchange.rate=tc;
		if(tc.signum()>0) {
			doc.exchange.exempt=doc.totals.exempt.divide(tc,2,RoundingMode.HALF_UP);
			doc.exchange.net=doc.totals.net.divide(tc,2,RoundingMode.HALF_UP);
			doc.exchange.vat=doc.totals.vat.divide(tc,2,RoundingMode.HALF_UP);
			doc.exchange.total=doc.totals.total.divide(tc,2,RoundingMode.HALF_UP);
		}
	}

	// Un dato de la invoice de ese id (su tipo no hace falta: el id es único).
	static void datoInvoice(Usuario ID, int id, String col, Object valor) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM Documento WHERE Id=?",id).size()==0) throw new CException("No existe la invoice de ID "+id+".");
			Usuario_.ejecutar(ID,"MERGE INTO DatosInvoice(IdDocumento, "+col+") KEY(IdDocumento) VALUES(?, ?)",id,valor);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void setShipped(Usuario ID, int id, int tipo, boolean embarcada) throws CException { datoInvoice(ID,id,"Embarcada",embarcada ? 1 : 0); }
	public void setArrived(Usuario ID, int id, int tipo, boolean arribada) throws CException { datoInvoice(ID,id,"Arribada",arribada ? 1 : 0); }

	// Otra invoice del mismo proveedor y tipo no puede tener esa referencia.
	public void updateReference(Usuario ID, int id, int tipo, String referencia) throws CException {
		if(Usuario_.leer(ID,0,"SELECT COUNT(*) FROM DatosInvoice i JOIN Documento d ON d.Id=i.IdDocumento JOIN Documento e ON e.Id=? WHERE i.Referencia=? "
				+"AND d.IdProveedor=e.IdProveedor AND d.Tipo=e.Tipo AND d.Id<>e.Id",id,referencia).getInt(0,0)>0)
			throw new CException("YA EXISTE Invoice registrada del proveedor con el Número de Referencia "+referencia+".");
		datoInvoice(ID,id,"Referencia",referencia);
	}

	// Los recargos globales y los de cada línea (con su posición), en el orden de las líneas: en el documento, no en DatosInvoice, que hace de una compra una invoice de importación.
	public void updateSurcharges(Usuario ID, int id, int tipo, int idProveedor, Vector globales, Vector lineas) throws CException {
		Vector<Vector> porLinea=new Vector<Vector>();
		Vector<Integer> posiciones=new Vector<Integer>();
		for(Object o: lineas) {
			porLinea.add(((DocumentLine)o).surcharges);
			posiciones.add(((DocumentLine)o).position);
		}
		Usuario_.escribir(ID,0,"UPDATE Documento SET Recargos=? WHERE Id=?",CatalogService_.serializar(new Vector<Object>(java.util.List.of(globales,porLinea,posiciones))),id);
	}

	// Los recargos de una guía recibida (ConsultaGuiaDespacho), por su número, tipo y proveedor: se guardan y leen como los de una invoice.
	public void saveRecargos(Usuario ID, int numero, int tipo, int idProveedor, Vector globales, Vector lineas) throws CException {
		updateSurcharges(ID,findDocumentId(ID,numero,idProveedor,tipo),tipo,idProveedor,globales,lineas);
	}

	// Los montos en pesos pasan al nuevo tipo de cambio (los de su moneda quedan); sin tipo de cambio anterior sólo se guarda éste. Lo pagado se conserva.
	public void updateExchangeRate(Usuario ID, int id, int tipo, int idProveedor, BigDecimal nuevo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT COALESCE(i.TipoCambio, 0) FROM Documento d LEFT JOIN DatosInvoice i ON i.IdDocumento=d.Id WHERE d.Id=?",id);
			if(inf.size()==0) throw new CException("No existe la invoice de ID "+id+".");
			BigDecimal viejo=(BigDecimal)inf.get(0,0);
			if(viejo.signum()>0) {
				BigDecimal f=nuevo.divide(viejo,10,RoundingMode.HALF_UP);
				String x="*CAST(? AS DECIMAL(24,10)), 0)";
				Usuario_.ejecutar(ID,"UPDATE Documento SET Exento=ROUND(Exento"+x+", Neto=ROUND(Neto"+x+", IVA=ROUND(IVA"+x+", Saldo=ROUND(Total"+x+"-(Total-Saldo), Total=ROUND(Total"+x
						+" WHERE Id=?",f,f,f,f,f,id);
			}
			Usuario_.ejecutar(ID,"MERGE INTO DatosInvoice(IdDocumento, TipoCambio) KEY(IdDocumento) VALUES(?, ?)",id,nuevo);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	static final String[] CON_ID_DOCUMENTO={"DetalleDocumento","MovimientoStock","PagoDocumento","SerieLinea","RevisionDocumento","PdfDocumento","ItemFactoring","DatosInvoice"};

	// Cambia el Id del documento por uno no usado; sus líneas, stock, pagos y relaciones pasan con él.
	public void updateId(Usuario ID, int id, int tipo, long nuevo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM Documento WHERE Id=?",nuevo).size()>0) throw new CException("Ya existe un documento de ID "+nuevo+".");
			if(Usuario_.ejecutar(ID,"UPDATE Documento SET Id=? WHERE Id=?",nuevo,id)==0) throw new CException("No existe la invoice de ID "+id+".");
			for(String t: CON_ID_DOCUMENTO) Usuario_.ejecutar(ID,"UPDATE "+t+" SET IdDocumento=? WHERE IdDocumento=?",nuevo,id);
			Usuario_.ejecutar(ID,"UPDATE DocumentoRelacionado SET IdDocumento=? WHERE IdDocumento=?",nuevo,id);
			Usuario_.ejecutar(ID,"UPDATE DocumentoRelacionado SET IdRelacionado=? WHERE IdRelacionado=?",nuevo,id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// El siguiente al mayor número de guía de recepción de ese tipo.
	public int getNextReceptionGuideNumber(Usuario ID, int tipo) throws CException {
		return Usuario_.leer(ID,0,"SELECT COALESCE(MAX(Numero), 0)+1 FROM GuiaRecepcion WHERE Tipo=?",tipo).getInt(0,0);
	}

	// La observación de los libros elegidos (IntString: id del libro y su tipo).
	public void updateBookObservations(Usuario ID, Vector libros, String obs) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object l: libros) Usuario_.ejecutar(ID,"UPDATE Libro SET Observacion=? WHERE Id=?",obs,((reutil.IntString)l).id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Lo que la orden de compra toma de la empresa: la condición de pago por defecto y su formato de impresión, listo para imprimir (en puntos:
	// la ventana lo pasa tal cual a su impresor, como los formatos de cotizaciones y notas de venta de getConfig y getStoreSettings).
	public facturacion.ent.CompanySettings obtenerConfiguracionOrdenCompra(Usuario ID) throws CException {
		facturacion.ent.CompanySettings s=new facturacion.ent.CompanySettings();
		PaymentCondition c=getDefaultPaymentCondition(ID);
		s.condicionPago=c!=null ? c : new PaymentCondition();
		s.formatoOrdenCompra=new CatalogService_().getOrderPrintConfig(ID);
		s.formatoOrdenCompra.prepare(); // PurchaseOrderPrinter lo usa tal cual: en puntos, carta si no tiene medidas
		PurchaseOrderConfig o=getPurchaseOrderConfig(ID); // sus opciones de moneda (Opciones sobre Órdenes de Compra, Otros)
		s.usaMonedas=o.otherCurrency;
		s.confirmarMoneda=o.requireCurrency;
		return s;
	}

	public String getTransportName(Usuario ID, int id) throws CException { return getCampo(ID,"EmpresaTransporte","Nombre","Id",id); }

	// Documentos nulos y eliminados (DeletedDocumentsDialog, por su id): el documento con sus líneas, y quién y cuándo lo anuló o eliminó; su eliminación definitiva.
	public facturacion.ent.SalesDocument getVoidedDocument(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero, Tipo, IdProveedor, FechaNulo, UsuarioNulo, CAST(NULL AS VARBINARY), Usuario, FechaRegistro, HoraRegistro FROM Documento WHERE Id=? "
				+"UNION ALL SELECT 0, 0, 0, FechaNulo, UsuarioNulo, Datos, '', 0, '' FROM DocumentoEliminado WHERE Id=?",id,id);
		if(inf.size()==0) return null;
		facturacion.ent.SalesDocument d=inf.get(0,5)!=null ? (facturacion.ent.SalesDocument)CatalogService_.deserializar((byte[])inf.get(0,5))
				: copiar(buscar(ID,inf.getLong(0,0),inf.getInt(0,1),inf.getInt(0,2)),new facturacion.ent.SalesDocument());
		// quién lo registró, y cuándo (guardar); el eliminado los trae en sus datos, como los tenía al eliminarse
		if(inf.get(0,5)==null) { d.createdBy=""+inf.get(0,6); d.createdDate=new Fecha(inf.getInt(0,7)); d.createdTime=""+inf.get(0,8); }
		d.removalType=d.nullified; // Nula 1: anulado ("Fue: ANULACIÓN"); el eliminado del software era vigente (0: "Fue: ELIMINACIÓN del Software")
		if(inf.getLong(0,3)>0) {
			reutil.FechaHora f=new reutil.FechaHora(inf.getLong(0,3));
			d.deletedBy=""+inf.get(0,4); d.deletedDate=f.getFecha(); d.deletedTime=f.getHora().getHMS();
		}
		return d;
	}
	public void deleteDocuments(Usuario ID, Vector ids) throws CException {
		for(Object id: ids) {
			if(Usuario_.leer(ID,0,"SELECT 1 FROM DocumentoEliminado WHERE Id=?",id).size()>0) Usuario_.escribir(ID,0,"DELETE FROM DocumentoEliminado WHERE Id=?",id);
			else eliminar(ID,"Id=? AND Nula=1",id);
		}
	}

	// Revisiones (RevisionDocumento): la versión anterior de un documento guardado de nuevo queda con su número de revisión y el documento
	// pasa a la siguiente. La revisión pedida de una cotización: la vigente o una anterior; null si no existe.
	static void guardarRevision(Usuario ID, int id, int revision, Object previa) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"INSERT INTO RevisionDocumento(IdDocumento, Revision, Datos) VALUES(?, ?, ?)",id,revision,CatalogService_.serializar(previa));
			Usuario_.ejecutar(ID,"UPDATE Documento SET Revision=Revision+1 WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public Quote getQuotationRevision(Usuario ID, long numero, int tipo, int revision) throws CException {
		Quote q=getQuote(ID,numero,tipo);
		if(q==null || q.revision==revision) return q;
		Informe inf=Usuario_.leer(ID,0,"SELECT Datos FROM RevisionDocumento WHERE IdDocumento=? AND Revision=?",q.id,revision);
		if(inf.size()==0) return null;
		Quote r=(Quote)CatalogService_.deserializar((byte[])inf.get(0,0));
		r.revisionCount=q.revisionCount;
		return r;
	}

	// Opciones de los documentos de compra (CatalogService_.savePurchaseDocOptions): omitir detalles en boletas de honorarios (modo de folio 1) y
	// en notas de crédito y débito (allowEmptyDetails), con las bodegas.
	public int leerModoFolio(Usuario ID) throws CException { return new CatalogService_().getIntOption(ID,"omitirDetallesBHC"); }

	public facturacion.ent.DocumentSettings loadDocumentSettings(Usuario ID) throws CException {
		facturacion.ent.DocumentSettings s=new facturacion.ent.DocumentSettings();
		s.allowEmptyDetails=new CatalogService_().getIntOption(ID,"omitirDetallesNCDC");
		s.stockUpdateMode=new CatalogService_().obtenerOpcionesStock(ID).registrarNotaDebito; // 1: la nota de débito recibida mueve stock, con su paso de stock
		s.extendedDetail=new CatalogService_().getIntOption(ID,"colCodigoEnPantalla"); // su columna Código (Opciones sobre documentos de compra)
		s.warehouses=getWarehouses(ID,DocumentTypes.ACTIVE);
		return s;
	}

	// La emisión de órdenes de trabajo, de las opciones de órdenes de trabajo (CatalogService_.saveWorkOrderOptions): sin detalles (permitirOTSinDet),
	// elegir si se imprime con valores (poderImpOTSinValores), y su configuración de impresión; lo que ninguna opción guarda queda en cero.
	public facturacion.ent.ConfiguracionOrden obtenerConfiguracionOrden(Usuario ID) throws CException {
		CatalogService_ c=new CatalogService_();
		facturacion.ent.ConfiguracionOrden o=new facturacion.ent.ConfiguracionOrden();
		o.permitirSinDetalles=c.getIntOption(ID,"permitirOTSinDet");
		o.mostrarConValores=c.getIntOption(ID,"poderImpOTSinValores");
		o.workOrderConfig=c.loadWorkOrderListConfig(ID);
		o.workOrderConfig.fillDefaults(); // la ventana la usa tal cual (WorkOrderPrinter6)
		o.tipoEmision=c.getPriceEntryMode(ID);
		return o;
	}
	// El vehículo de la orden con los datos de venta de su cliente (loadClientBalance); sin cliente, datosCliente sin cliente.
	public facturacion.ent.VehicleData obtenerDatosVehiculo(Usuario ID, int idVehiculo, int tipo, int idSucursal) throws CException {
		facturacion.ent.VehicleData d=new facturacion.ent.VehicleData();
		d.vehiculo=new CatalogService_().getVehicle(ID,idVehiculo);
		d.datosCliente=loadClientBalance(ID,d.vehiculo.clientId,tipo,idSucursal);
		if(d.datosCliente==null) d.datosCliente=new Balance();
		return d;
	}
	// El primer número que falta entre los documentos de venta de un tipo asignados al período contable (anulados incluidos), o -1.
	public int findCorrelativeGap(Usuario ID, int idPeriodo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT MIN(d.Numero)+1 FROM Documento d WHERE d.Compra=0 AND d.IdPeriodoContable=? AND d.Numero<(SELECT MAX(x.Numero) "+
				"FROM Documento x WHERE x.Compra=0 AND x.Tipo=d.Tipo AND x.IdPeriodoContable=?) AND NOT EXISTS(SELECT 1 FROM Documento y WHERE y.Compra=0 "+
				"AND y.Tipo=d.Tipo AND y.IdPeriodoContable=? AND y.Numero=d.Numero+1)",idPeriodo,idPeriodo,idPeriodo);
		return inf.size()==0 || inf.get(0,0)==null ? -1 : inf.getInt(0,0);
	}
	// Las ventas vigentes del producto (del cliente, si se da), más nuevas primero, con su precio unitario (con IVA si conIva es 1) en la
	// columna 6; su descuento en % y en monto como extras porcDescuento y montoDescuento.
	public Informe loadSalesHistory(Usuario ID, Object idCliente, int decimales, int idProducto, int conIva, Object p5, boolean p6) throws CException {
		int cliente=idCliente==null ? 0 : ((Number)idCliente).intValue();
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Fecha, d.Tipo, d.Numero, l.Cantidad, COALESCE(c.Nombre, ''), l.Descripcion, l.Precio, l.Total, CAST(CASE WHEN "+
				"l.Cantidad*l.Precio=0 THEN 0 ELSE l.Descuento*100/(l.Cantidad*l.Precio) END AS DECIMAL(9,2)), l.Descuento FROM DetalleDocumento l JOIN Documento d "+
				"ON d.Id=l.IdDocumento LEFT JOIN Cliente c ON c.Id=d.IdCliente WHERE l.IdProducto=? AND d.Compra=0 AND d.Nula=0 AND (?=0 OR d.IdCliente=?) "+
				"ORDER BY d.Fecha DESC, d.Id DESC",idProducto,cliente,cliente);
		for(int i=0; i<inf.size(); i++) {
			BigDecimal precio=(BigDecimal)inf.get(i,6);
			inf.set(i,0,new Fecha(inf.getInt(i,0)));
			inf.set(i,1,DocumentTypes.nameOf(inf.getInt(i,1)));
			inf.set(i,6,(conIva==1 ? precio.multiply(BigDecimal.ONE.add(IVA)) : precio).setScale(decimales,RoundingMode.HALF_UP));
		}
		inf.setTitulosColumnas(new String[]{"Fecha","Documento","N°","Cantidad","Cliente","Descripción","Precio","Total"});
		inf.pasarAExtra(8,"porcDescuento");
		inf.pasarAExtra(8,"montoDescuento");
		return inf;
	}

	// La boleta (o documento de venta) con sus montos, el RUT del cliente, sus documentos relacionados y su período contable; null si no existe.
	public facturacion.ent.InvoiceRecord getBoleta(Usuario ID, long numero, int tipo) throws CException {
		Invoice doc=buscar(ID,numero,tipo,0);
		if(doc==null) return null;
		facturacion.ent.InvoiceRecord r=new facturacion.ent.InvoiceRecord();
		r.document=doc;
		// su Dcto y Rcgo global con IVA, como su Total, con el que Consulta de Boleta rehace su SubTotal: sus líneas guardan su neto (el "Descto Valor CPE"
		// de cada parte de una boleta partida)
		BigDecimal[] ajustes={BigDecimal.ZERO,BigDecimal.ZERO};
		for(DocumentLine l: (Vector<DocumentLine>)doc.lines) if(Product2.isAdjustment(l.lineType)) ajustes[l.lineType-1]=ajustes[l.lineType-1].add(DocumentTypes.isExempt(tipo) ||
				l.isExemptLine() ? l.total : PriceList.grossFromNet(l.total,doc.totals.taxRate,0).setScale(0,RoundingMode.HALF_UP));
		doc.totals.setAdjustments(ajustes[1],ajustes[0]);
		// su Costo Neto: el de sus líneas (el manual si lo tienen) por su cantidad, como lo cuentan los informes de rentabilidad (DESDE_LINEA: el C.P.E. de
		// una boleta partida, nada; sus líneas salen con las de la boleta)
		doc.totals.netCost=BigDecimal.valueOf(Usuario_.leer(ID,0,"SELECT CAST(ROUND(COALESCE(SUM(COALESCE(NULLIF(dt.CostoManual, 0), dt.Costo)*dt.Cantidad), 0)) AS BIGINT) FROM Documento d"
				+ReportService_.DESDE_LINEA+" WHERE d.Id=?",doc.id).getLong(0,0));
		r.number=doc.number;
		r.docType=tipo;
		r.date=doc.date;
		r.net=doc.totals.net.longValue();
		r.exempt=doc.totals.exempt.longValue();
		r.tax=doc.totals.vat.longValue();
		r.total=doc.totals.total.longValue();
		r.rut=getClientRut(ID,doc.clientId);
		r.relatedDocs=findRelatedDocuments(ID,doc.id);
		r.period=nombrePeriodo(ID,doc.id);
		doc.paymentTerms=getCampo(ID,"CondicionPago","Descripcion","Id",doc.paymentConditionId); // su condición de pago, que Consulta de Boleta muestra en Cond. Pago
		// su Cotización, Orden de Compra y Despacho a (saveReceipt), con los nombres con que los lee Consulta de Boleta
		doc.quotation=doc.quote; doc.purchaseOrder=doc.purchaseOrderText; doc.dispatchTo=getCampo(ID,"Documento","DireccionCliente","Id",doc.id);
		CatalogService_.datosOrden(ID,doc,numero,tipo,DATOS_BOLETA);
		return r;
	}

	// Mes/año del período contable del documento ("" si no tiene).
	static String nombrePeriodo(Usuario ID, int idDocumento) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT pc.Mes, pc.Anio FROM Documento d JOIN PeriodoContable pc ON pc.Id=d.IdPeriodoContable WHERE d.Id=?",idDocumento);
		return inf.size()==0 ? "" : inf.get(0,0)+"/"+inf.get(0,1);
	}

	// La nota de crédito de venta con sus documentos relacionados y su período contable; null si no existe.
	public facturacion.ent.DocumentRecord findCreditNoteRecord(Usuario ID, long numero, int tipo) throws CException {
		Invoice doc=buscar(ID,numero,tipo,0);
		if(doc==null) return null;
		facturacion.ent.DocumentRecord r=new facturacion.ent.DocumentRecord();
		r.note=doc;
		r.related=findRelatedDocuments(ID,doc.id);
		r.periodName=nombrePeriodo(ID,doc.id);
		doc.totals.vatNotReduced=BigDecimal.valueOf(Usuario_.leer(ID,0,"SELECT IVANoRecuperable FROM Documento WHERE Id=?",doc.id).getLong(0,0));
		return r;
	}

	public facturacion.ent.DebitNoteRecord findDebitNote(Usuario ID, long numero, int tipo) throws CException {
		facturacion.ent.DocumentRecord r=findCreditNoteRecord(ID,numero,tipo);
		if(r==null) return null;
		facturacion.ent.DebitNoteRecord d=new facturacion.ent.DebitNoteRecord();
		d.invoice=r.note;
		d.relatedDocs=r.related;
		d.periodName=r.periodName;
		return d;
	}

	// Una nota de crédito que no rebaja el IVA (CreditNoteDialog) deja su IVA como no recuperable; rebaja: lo vuelve a 0.
	public void setReducesVat(Usuario ID, int numero, int tipo, boolean rebaja) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET IVANoRecuperable=CASE WHEN ?=1 THEN 0 ELSE IVA END WHERE Numero=? AND Tipo=? AND IdProveedor=0",rebaja ? 1 : 0,numero,tipo);
	}

	// El documento de ese id interno (Documento.Id) y tipo (InvoiceSearchDialog): su id, o -1 si no hay.
	public int findIdByInternalId(Usuario ID, long id, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Documento WHERE Id=? AND Tipo=?",id,tipo);
		return inf.size()==0 ? -1 : inf.getInt(0,0);
	}

	// "No volver a preguntar" antes de imprimir un documento electrónico aún no recibido por el SII (opción askBeforePrint).
	public void setAskBeforePrint(Usuario ID, int valor) throws CException { CatalogService_.setOpciones(ID,"askBeforePrint",valor); }

	// Lo que la solicitud de nota de crédito lee de la empresa: el tipo de nota de crédito por omisión y la columna de código (opciones de
	// facturas), si los precios incluyen IVA (modo de precios de los detalles) y el formato de su vista previa.
	public facturacion.ent.CompanySettings getCompanySettings(Usuario ID) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.CompanySettings c=new facturacion.ent.CompanySettings();
		c.companyCode=ID.idEmpresa;
		c.creditNoteType=cs.getIntOption(ID,"tipoNotaCreditoPD");
		c.showItemCode=cs.getIntOption(ID,"campoCodigoRapidoNCDV");
		c.kind=cs.getDetailPriceMode(ID);
		c.previewFormat=cs.getPageLayout(ID);
		return c;
	}

	// Notas de débito (DebitNotePrinter4): su tipo por omisión, el campo y la columna de código (opciones de facturas), el modo de precios, la tasa
	// de IVA de hoy, sus formatos, las bodegas vigentes de la sucursal y las sin sucursal (como las graba Mantención de Bodegas) y si emitirlas mueve el stock (opciones de stock).
	public facturacion.ent.CompanyConfig loadCompanyConfig(Usuario ID, int idSucursal) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.CompanyConfig c=new facturacion.ent.CompanyConfig();
		c.companyCode=ID.idEmpresa;
		c.date=new Fecha();
		c.vatRate=cs.getIvaRate(ID);
		c.defaultDocType=op(cs,ID,"tipoNotaDebitoPD");
		c.codeEntry=c.showCodeColumn=op(cs,ID,"campoCodigoRapidoNCDV");
		c.skipQuantityPrompt=op(cs,ID,"pedirProductoPrimeroNCDV");
		c.priceMode=cs.getDetailPriceMode(ID);
		c.printFormat=cs.getPageLayout(ID);
		c.electronicFormat=cs.getConfigImpresion(ID);
		c.electronicFormat.prepare(); // la ventana lo pasa tal cual a su vista previa (ElectronicPrinter)
		c.warehouses=fichas(ID,Warehouse.class,CAMPOS_BODEGA,BODEGA+"WHERE Inactiva=0 AND (IdSucursal=? OR IdSucursal=0 OR ?=0) ORDER BY Nombre",idSucursal,idSucursal);
		c.autoStock=cs.obtenerOpcionesStock(ID).emitirNotaDebito;
		return c;
	}

	// Los proveedores que tienen un documento de compra de ese número y tipo.
	public Vector findCreditNoteIds(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdProveedor FROM Documento WHERE Numero=? AND Tipo=? AND Compra=1 ORDER BY IdProveedor",numero,tipo);
		Vector<Integer> v=new Vector<Integer>();
		for(int i=0; i<inf.size(); i++) v.add(inf.getInt(i,0));
		return v;
	}

	public Vector findDebitNoteIds(Usuario ID, int numero, int tipo) throws CException { return findCreditNoteIds(ID,numero,tipo); }

	// Elimina un documento de venta anulado (por número y tipo), o por id uno anulado o eliminado del software (VoidedDocumentDialog, como deleteDocuments).
	public void deleteVoidedDocument(Usuario ID, int numero, int tipo) throws CException { eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0 AND Nula=1",numero,tipo); }
	public void deleteVoidedDocument(Usuario ID, int id) throws CException { deleteDocuments(ID,new Vector<Object>(java.util.List.of(id))); }

	// El e-mail de intercambio del cliente en el listado de facturadores electrónicos (por su RUT sin dígito verificador), o si no está, su e-mail.
	public String getReceiverEmail(Usuario ID, int idCliente) throws CException {
		String email=getClientDteEmail(ID,idCliente);
		return email.length()>0 ? email : getCampo(ID,"Cliente","Email","Id",idCliente);
	}

	// Documentos elegidos en los listados (claves número, numero o id, el primero que traigan, tipo y proveedor): se leen (null el que no existe),
	// cambian de tipo; los de venta pasan a otra sucursal y las facturas exentas se eliminan (los otros se dejan).
	static long numero(CreditNote c) { return c.number!=0 ? c.number : c.numero!=0 ? c.numero : c.id; }

	public Vector loadInvoices(Usuario ID, Vector docs) throws CException {
		Vector<Invoice> v=new Vector<Invoice>();
		for(Object o: docs) v.add(buscar(ID,numero((CreditNote)o),((CreditNote)o).type,((CreditNote)o).supplierId));
		return v;
	}

	public void changeType(Usuario ID, Vector docs, int nuevo) throws CException {
		for(Object o: docs) changeDocumentType(ID,(int)numero((CreditNote)o),((CreditNote)o).type,((CreditNote)o).supplierId,nuevo);
	}

	public void assignBranch(Usuario ID, Vector docs, int idSucursal) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: docs) Usuario_.ejecutar(ID,"UPDATE Documento SET IdSucursal=? WHERE Numero=? AND Tipo=? AND IdProveedor=0",idSucursal,numero((CreditNote)o),((CreditNote)o).type);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void deleteExemptInvoices(Usuario ID, Vector docs) throws CException {
		for(Object o: docs) {
			CreditNote d=(CreditNote)o;
			if(d.type==DocumentTypes.EXEMPT_INVOICE || d.type==DocumentTypes.ELECTRONIC_EXEMPT_INVOICE) eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero(d),d.type);
		}
	}

	// Datos de sucursales de la empresa: el fono (por código) y la dirección; de una comuna: su nombre, el de su ciudad y el de su región.
	public String getTelephone(Usuario ID, String codigo) throws CException { return getCampo(ID,"Sucursal","Fono","Codigo",codigo); }
	public String getStreet(Usuario ID, int id) throws CException { return getCampo(ID,"Sucursal","Direccion","Id",id); }

	public String getUbigeoDescription(Usuario ID, Object idComuna) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT c.Nombre, ci.Nombre, r.Nombre FROM Comuna c LEFT JOIN Ciudad ci ON ci.Id=c.IdCiudad LEFT JOIN Region r ON r.Id=ci.IdRegion WHERE c.Id=?",idComuna);
		Vector<String> v=new Vector<String>();
		for(int i=0; i<3 && inf.size()>0; i++) if(inf.get(0,i)!=null && !"".equals(inf.get(0,i))) v.add(""+inf.get(0,i));
		return String.join(", ",v);
	}

	// La cuenta del cliente (la de loadClientBalance); null si no existe.
	public facturacion.ent.ClientAccount getClientAccount(Usuario ID, int id, int tipo, int idSucursal) throws CException {
		Balance b=loadClientBalance(ID,id,tipo,idSucursal);
		if(b==null) return null;
		facturacion.ent.ClientAccount a=copiar(b,new facturacion.ent.ClientAccount());
		a.paymentTerms=b.paymentCondition; // sus términos de pago son su condición (texto, días, exenta de crédito)
		a.creditStatus=b.creditMode; // CREDIT_ALERT al elegir el cliente, CREDIT_HOLD al pasarse
		return a;
	}

	// Dirección y comuna de un lugar de entrega del cliente.
	public String getShippingAddressText(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT l.Direccion, COALESCE(c.Nombre, '') FROM LugarEntregaCliente l LEFT JOIN Comuna c ON c.Id=l.IdComuna WHERE l.Id=?",id);
		return inf.size()==0 ? "" : inf.get(0,0)+", "+inf.get(0,1);
	}

	// La subcategoría o, si no tiene, la categoría de productos a que se limita el usuario de la sesión (Usuario.IdSubCategoria, IdCategoria).
	public facturacion.ent.CustomerSelection getCategorySelection(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdCategoria, IdSubCategoria FROM Usuario WHERE Nick=?",ID.nick);
		facturacion.ent.CustomerSelection s=new facturacion.ent.CustomerSelection();
		if(inf.size()>0 && inf.getInt(0,1)>0) s.subcategory=new CatalogService_().getSubcategory(ID,inf.getInt(0,1));
		else if(inf.size()>0 && inf.getInt(0,0)>0) s.category=getCategory(ID,inf.getInt(0,0));
		return s;
	}

	// El documento de venta con los costos de cada línea: promedio y de referencia de su producto, y el manual (DetalleDocumento.CostoManual),
	// y el tipo del que lleva la línea de un producto (el manual si tiene; si no, el promedio, o el de referencia mientras no hay promedio, como lo
	// toma guardar; ninguno, salvo el manual, en una nota de débito que no corrige cantidad, que guardar deja sin costo: su Modalidad, signoStock);
	// null si no existe (o, con idCliente, si ese cliente no lo tiene).
	static Invoice conCostos(Usuario ID, long numero, int tipo, int idCliente) throws CException {
		Invoice doc=buscar(ID,numero,tipo,0,Math.max(idCliente,0));
		if(doc==null) return null;
		if(DocumentTypes.esNotaDebito(tipo)) doc.modality=Usuario_.leer(ID,0,"SELECT Modalidad FROM Documento WHERE Id=?",doc.id).getInt(0,0);
		Informe inf=Usuario_.leer(ID,0,"SELECT COALESCE(p.CostoPromedio, 0), COALESCE(p.CostoReferencia, 0), l.CostoManual FROM DetalleDocumento l LEFT JOIN Producto p "+
				"ON p.Id=l.IdProducto WHERE l.IdDocumento=? ORDER BY l.Linea",doc.id);
		for(int i=0; i<doc.lines.size(); i++) {
			DocumentLine l=(DocumentLine)doc.lines.get(i);
			llenar(l,inf,i,"averageCost, referenceCost, manualCost");
			if(l.productId!=0) l.costType=l.manualCost.signum()!=0 ? DocumentTypes.COST_MANUAL : DocumentTypes.esNotaDebito(tipo) && signoStock(doc)==0 ? 0 : l.averageCost.signum()!=0 ? DocumentTypes.COST_AVERAGE : DocumentTypes.COST_REFERENCE;
			l.documentId=doc.id;
			l.documentType=tipo;
			l.lineNumber=i+1;
		}
		return doc;
	}

	public Invoice loadStandaloneDocument(Usuario ID, int numero, int tipo) throws CException { return conCostos(ID,numero,tipo,0); }
	public Invoice loadClientDocument(Usuario ID, int numero, int tipo, int idCliente) throws CException { return conCostos(ID,numero,tipo,idCliente); }

	// ---- el libro de ventas diario (LibroVenta: un libro de ventas de Libro; su código de rectificación y sus fechas)

	static LibroVenta libroVenta(Usuario ID, String where, Object... params) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Estado, CodigoRectificacion, Desde, Desde, Hasta FROM Libro WHERE Tipo="+VENTAS+" AND "+where,params);
		return inf.size()==0 ? null : llenar(new LibroVenta(),inf,0,"id, estado, codAutRectificacion, fecha, fechaInicio, fechaFin");
	}

	public LibroVenta getLibroPorId(Usuario ID, int id) throws CException { return libroVenta(ID,"Id=?",id); }
	public LibroVenta getLibroPorFecha(Usuario ID, Fecha fecha) throws CException { return libroVenta(ID,"? BETWEEN Desde AND Hasta ORDER BY Desde",fecha.toInt()); }
	public void setRectificationCode(Usuario ID, int id, String codigo) throws CException { Usuario_.escribir(ID,0,"UPDATE Libro SET CodigoRectificacion=? WHERE Id=?",codigo,id); }

	// Pasa los documentos (ids) al libro abierto idLibro: toman el primer día de su período (un libro tiene los documentos de sus fechas).
	public void moverDocumentos(Usuario ID, Vector ids, int idLibro) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Desde FROM Libro WHERE Id=? AND Estado=?",idLibro,ABIERTO);
			if(inf.size()==0) throw new CException("El libro de destino no existe o no está abierto.");
			for(Object id: ids) {
				Usuario_.ejecutar(ID,"UPDATE Documento SET Fecha=? WHERE Id=?",inf.getInt(0,0),id);
				Usuario_.ejecutar(ID,"UPDATE MovimientoStock SET Fecha=? WHERE IdDocumento=?",inf.getInt(0,0),id);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// La clave de una nota de crédito (id, también codigo, el que relacionan los buscadores; número, tipo), con su cliente, fecha, monto y saldo; null si
	// no existe. Su proveedor también en proveedor y branchId (las guías recibidas que abren ConsultaGuiaDespacho y DispatchNoteDialog), detailIndex y
	// recordIndex (InvoiceHelper abre con él las ventanas del documento).
	static CreditNote buscarNota(Usuario ID, String where, Object... params) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, Numero, Tipo, IdCliente, IdProveedor, Fecha, Total, Saldo, Nula FROM Documento WHERE "+where,params);
		if(inf.size()==0) return null;
		CreditNote n=llenar(new CreditNote(),inf,0,"id/documentId/docId/codigo, numero/folio/key, docType/documentType/type, clientId, providerId/proveedor/branchId/detailIndex/recordIndex");
		n.number=inf.getLong(0,1);
		n.date=n.issueDate=new Fecha(inf.getInt(0,5)); // issueDate: la que muestran los pagos con la nota (DESCUENTO/NC)
		n.amount=BigDecimal.valueOf(inf.getLong(0,6));
		n.balance=BigDecimal.valueOf(inf.getLong(0,7));
		n.status=inf.getInt(0,8);
		return n;
	}

	public CreditNote findCreditNote(Usuario ID, int id) throws CException { return buscarNota(ID,"Id=?",id); }
	public CreditNote getCreditNote(Usuario ID, Object id) throws CException { return findCreditNote(ID,((Number)id).intValue()); }
	public CreditNote findCreditNote(Usuario ID, int numero, int tipo) throws CException { return buscarNota(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }
	public CreditNote findCreditNote(Usuario ID, long numero, int tipo) throws CException { return buscarNota(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }

	// Precio unitario y % de descuento del producto en las ventas vigentes al cliente, la última primero (con IVA si modoPrecio es 1).
	public Informe getLastPrices(Usuario ID, int idCliente, int idProducto, int modoPrecio) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT l.Precio, COALESCE(l.Descuento*100/NULLIF(l.Cantidad*l.Precio, 0), 0), d.Fecha, d.Tipo, d.Numero FROM DetalleDocumento l, Documento d WHERE l.IdDocumento=d.Id "+
				"AND d.IdCliente=? AND l.IdProducto=? AND d.Compra=0 AND d.Nula=0 ORDER BY d.Fecha DESC, d.Id DESC",idCliente,idProducto);
		for(int i=0; i<inf.size(); i++) {
			BigDecimal precio=(BigDecimal)inf.get(i,0);
			if(modoPrecio==1) precio=precio.multiply(BigDecimal.ONE.add(IVA)).setScale(0,RoundingMode.HALF_UP);
			inf.set(i,0,precio);
			inf.set(i,1,new BigDecimal(""+inf.get(i,1)).setScale(2,RoundingMode.HALF_UP).stripTrailingZeros());
			inf.set(i,2,new Fecha(inf.getInt(i,2)));
		}
		return inf;
	}

	public Informe getLastPrice(Usuario ID, int idCliente, int idProducto, int modoPrecio) throws CException { return getLastPrices(ID,idCliente,idProducto,modoPrecio); }

	// Precio unitario y % de descuento (como getLastPrices) de la última venta vigente al cliente del producto de ese código hasta esa fecha.
	public Informe findLastPrice(Usuario ID, int idCliente, String codigo, Fecha fecha) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT l.Precio, COALESCE(l.Descuento*100/NULLIF(l.Cantidad*l.Precio, 0), 0) FROM DetalleDocumento l JOIN Documento d ON l.IdDocumento=d.Id "+
				"WHERE d.IdCliente=? AND l.Codigo=? AND d.Fecha<=? AND d.Compra=0 AND d.Nula=0 ORDER BY d.Fecha DESC, d.Id DESC LIMIT 1",idCliente,codigo,fecha.toInt());
		if(inf.size()>0) inf.set(0,1,new BigDecimal(""+inf.get(0,1)).setScale(2,RoundingMode.HALF_UP).stripTrailingZeros());
		return inf;
	}

	// Productos que llevan stock de las líneas sin stock suficiente (en todas las bodegas): código, descripción, pedido, stock, faltante.
	// El stock del producto: la suma de sus movimientos en todas las bodegas.
	static BigDecimal stock(Usuario ID, int idProducto) throws CException {
		return new BigDecimal(""+Usuario_.leer(ID,0,"SELECT COALESCE(SUM(Cantidad), 0) FROM MovimientoStock WHERE IdProducto=?",idProducto).get(0,0));
	}

	public Informe checkStock(Usuario ID, Vector lineas) throws CException {
		Informe resp=new Informe(new String[]{"Código","Descripción","Cantidad","Stock","Faltante"}); // con sus columnas, que la tabla de Falta Stock muestra aunque no falte nada
		for(Object o: lineas) {
			DocumentLine l=o instanceof DocumentLine ? (DocumentLine)o : new DocumentLine();
			// el paso de stock de la boleta (ReceiptDialog.validarProductos) pregunta por los productos de su tabla: MissingItem con el producto y, en mark, su cantidad
			if(o instanceof facturacion.ent.MissingItem) {
				l.productId=((facturacion.ent.MissingItem)o).productId;
				l.quantity=new BigDecimal(((facturacion.ent.MissingItem)o).mark);
				l.code=getCampo(ID,"Producto","Codigo","Id",l.productId);
				l.description=getCampo(ID,"Producto","Descripcion","Id",l.productId);
			}
			if(Usuario_.leer(ID,0,"SELECT 1 FROM Producto WHERE Id=? AND ControlStock=0",l.productId).size()>0) continue; // un servicio no falta (como en verificarStock)
			BigDecimal stock=stock(ID,l.productId);
			if(stock.compareTo(l.quantity)<0) resp.agregarComoFila(l.code.length()>0 ? l.code : l.productCode,l.description,l.quantity,stock,l.quantity.subtract(stock));
		}
		return resp;
	}

	// Límite de crédito del cliente menos lo que debe: saldo de sus documentos de venta vigentes (las notas de crédito restan; cotizaciones,
	// notas de venta, solicitudes, órdenes de compra y guías no son deuda, ni la boleta facturada: se debe en su factura).
	public long getCreditBalance(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT c.LimiteCredito - COALESCE((SELECT SUM(CASE WHEN d.Tipo IN (?, ?) THEN -d.Saldo ELSE d.Saldo END) "+
				"FROM Documento d WHERE d.IdCliente=c.Id AND d.Compra=0 AND d.Nula=0 AND d.Tipo NOT IN (?, ?, ?, ?, ?, ?) AND "+ReportService_.SIN_BOLETA_FACTURADA+"), 0) FROM Cliente c WHERE c.Id=?",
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
				else if(f.getType()==reutil.Hora.class) f.set(o,x==null ? null : new reutil.Hora(((Number)x).intValue()));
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

	// Un cliente sin condición de pago propia tiene la por defecto.
	static final String CLIENTE="SELECT c.Id, c.Nombre, c.Rut, c.Direccion, c.IdComuna, (SELECT Nombre FROM Comuna WHERE Id=c.IdComuna), c.Giro, c.Fono, c.Fono2, c.Email, c.IdVendedor, "+
			"c.Bloqueado, c.Inactivo, c.Nacional, c.NombreCorto, c.Notas, COALESCE(NULLIF(c.IdCondicionPago, 0), (SELECT MIN(Id) FROM CondicionPago WHERE PorDefecto=1), 0), "+
			"c.IdListaPrecios, c.Fax, c.Contacto, (SELECT ci.Nombre FROM Comuna co JOIN Ciudad ci ON ci.Id=co.IdCiudad WHERE co.Id=c.IdComuna), c.IdListaParcial, (SELECT IdCiudad FROM Comuna WHERE Id=c.IdComuna) FROM Cliente c WHERE c.Id=?";
	static final String CAMPOS_CLIENTE="id/code, name/businessName, rut/taxId, address/street, communeId/districtId, commune/district, businessLine/giro/activity, phone/phone1, phone2, email, sellerId/sellerCode, "+
			"accessType/status, state, national, shortName/postalCode, notes, paymentConditionId, priceListId, fax, contact, city, partialPriceListId, cityId"; // taxId, businessName, activity, postalCode: como los leen boletas y documentos; status: Bloqueado (las ventas no aceptan STATUS_LOCKED)

	public Client getClient(Usuario ID, int id) throws CException {
		Client c=ficha(ID,new Client(),CLIENTE,id,CAMPOS_CLIENTE);
		if(c!=null) c.branches=getClientBranches(ID,id);
		if(c!=null && c.rut.length()>0) c.rutType=1; // con RUT propio (los despachos dan el genérico al resto)
		return c;
	}

	public Client loadClient(Usuario ID, int id) throws CException { return getClient(ID,id); }

	// El cliente con su vendedor, su saldo de crédito, su condición de pago, su lista de precios (sin una propia, la por defecto de las boletas o de las
	// facturas, según el tipo de documento), su lista parcial si tiene y cuándo se muestra su detalle de crédito (Opciones sobre Crédito); null si no existe.
	public Balance loadClientBalance(Usuario ID, int id, int tipo, int idSucursal) throws CException {
		Client c=getClient(ID,id);
		if(c==null) return null;
		Balance b=new Balance();
		b.client=c;
		b.creditBalance=b.available=getCreditBalance(ID,id);
		b.creditMode=new CatalogService_().getIntOption(ID,"cuandoMostrarDetalleCredito"); // CREDIT_MODE_WINDOW al elegir el cliente, CREDIT_MODE_ALERT al pasarse
		b.paymentCondition=getPaymentCondition(ID,c.paymentConditionId);
		b.paymentTerm=new CatalogService_().loadPaymentTerm(ID,c.paymentConditionId); // la misma condición como término (cotizaciones; cash: exenta de crédito)
		b.seller=new CatalogService_().getSeller(ID,c.sellerId);
		b.globalPriceList=c.priceListId!=0 ? getPriceList(ID,c.priceListId,false) : listaPorDefecto(ID,DocumentTypes.esBoleta(tipo) ? "listaBoleta" : "listaFactura");
		if(c.partialPriceListId!=0) b.partialPriceList=getPriceList(ID,c.partialPriceListId,false);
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
	// Con todos sus datos (la ficha de sucursales la carga para modificarla).
	public Sucursal getBranch(Usuario ID, int id) throws CException {
		return (Sucursal)new CatalogService_().obtenerSucursal(ID,id);
	}

	// Ejecuta sql (valor, id) para cada id (o ficha de cliente) de la lista.
	static void marcar(Usuario ID, String sql, Vector clientes, Object valor) throws CException {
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

	// ---- fichas de clientes (ClientDialog, ClientSelectDialog, listados de clientes): alta y cambios, búsquedas por RUT y nombre,
	// y lo que los listados asignan a varios clientes a la vez

	static final String C_CLIENTE="Nombre, Rut, NombreCorto, Giro, Direccion, IdComuna, Fono, Fono2, Fax, Email, Contacto, Notas, IdVendedor";
	static final String F_CLIENTE="name, rut, shortName, businessLine/giro, address, communeId/idComuna, phone/phone1, phone2, fax, email, contact, notes/observations, sellerId";

	// El RUT sin puntos ni guión, en mayúsculas, para comparar.
	static final String RUT_SIMPLE="UPPER(REPLACE(REPLACE(Rut, '.', ''), '-', ''))";

	// Graba el cliente: su comuna por el nombre escrito (o uno de sus alias) si no trae su id; un RUT no se repite.
	static int grabarCliente(Usuario ID, Client c) throws CException {
		if(c.communeId==0 && c.commune.length()>0) {
			Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Comuna WHERE UPPER(Nombre)=UPPER(?) UNION SELECT IdComuna FROM AliasComuna WHERE UPPER(Nombre)=UPPER(?)",c.commune,c.commune);
			if(inf.size()>0) c.communeId=inf.getInt(0,0);
		}
		if(c.rut.length()>0 && Usuario_.leer(ID,0,"SELECT Id FROM Cliente WHERE "+RUT_SIMPLE+"=? AND Id<>?",simple(c.rut),c.id).size()>0)
			throw new CException("Ya existe un cliente con el RUT "+c.rut+".");
		int id=grabar(ID,"Cliente",C_CLIENTE,c,F_CLIENTE);
		// uno nuevo parte con el crédito por defecto (Opciones sobre Crédito)
		if(c.id==0) Usuario_.escribir(ID,0,"UPDATE Cliente SET LimiteCredito=COALESCE((SELECT Valor FROM Opcion WHERE Nombre=?), 0) WHERE Id=?","creditoPD",id);
		return id;
	}

	static String simple(String rut) { return rut.replace(".","").replace("-","").trim().toUpperCase(); }

	public int createClient(Usuario ID, Client c) throws CException { return grabarCliente(ID,c); }
	public void updateClient(Usuario ID, Client c) throws CException { grabarCliente(ID,c); }

	public Client findClientByRut(Usuario ID, String rut) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Cliente WHERE "+RUT_SIMPLE+"=?",simple(rut));
		return inf.size()==0 ? null : getClient(ID,inf.getInt(0,0));
	}

	public Client findClientByShortName(Usuario ID, String nombre) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Cliente WHERE UPPER(NombreCorto)=UPPER(?) ORDER BY Id",nombre.trim());
		return inf.size()==0 ? null : getClient(ID,inf.getInt(0,0));
	}

	// RUT, razón social y nombre corto (Id como extra) de los clientes del estado (1 vigentes, 0 no vigentes, 2 todos) cuyo RUT empieza con
	// el texto o cuyo nombre tiene su primera palabra; la ventana filtra el resto. Sin el cliente genérico 66.666.666-6 si no se pide.
	public Informe searchClients(Usuario ID, int estado, String texto, boolean conGenerico) throws CException {
		String[] palabras=simple(texto).split("\\s+");
		Informe inf=Usuario_.leer(ID,0,"SELECT Rut, Nombre, NombreCorto, Id FROM Cliente WHERE (?=2 OR Inactivo=1-?) AND (? OR Rut<>'66.666.666-6')"
				+" AND ("+RUT_SIMPLE+" LIKE ? OR UPPER(Nombre) LIKE ? OR UPPER(NombreCorto) LIKE ?) ORDER BY Nombre",estado,estado,conGenerico,
				palabras[0]+"%","%"+palabras[0]+"%","%"+palabras[0]+"%");
		inf.pasarAExtra(3,"Id");
		return inf;
	}

	// La dirección del cliente como una sucursal (idPersona: el cliente).
	public Sucursal findClient(Usuario ID, int id) throws CException {
		return ficha(ID,new Sucursal(),"SELECT Id, Nombre, Direccion, IdComuna, Fono, Fax, Email, Giro FROM Cliente WHERE Id=?",id,"idPersona, nombre, direccion, idComuna, fono1, fax, email, giro");
	}

	// El cliente, su permiso de edición por vendedores (status: Client.STATUS_LOCKED, STATUS_ADD_ONLY) y si sus lugares de entrega exigen
	// nombre y tipo (Opciones sobre Ficha Clientes: exigirNombreLE, exigirTipoLE).
	public facturacion.ent.ClientInfo findClientInfo(Usuario ID, int id) throws CException {
		facturacion.ent.ClientInfo ci=new facturacion.ent.ClientInfo();
		ci.client=getClient(ID,id);
		if(ci.client==null) throw new CException("No existe el cliente.");
		ci.client.status=Usuario_.leer(ID,0,"SELECT PermisoVendedor FROM Cliente WHERE Id=?",id).getInt(0,0);
		Valores op=getCustomerSettings(ID);
		ci.nameRequired=op.getInt("exigirNombreLE");
		ci.typeRequired=op.getInt("exigirTipoLE");
		return ci;
	}

	// Los contactos del cliente (ClientDialog) y todos los contactos según su estado (1 vigentes, 0 no vigentes, 2 todos).
	public Vector getClientContacts(Usuario ID, int idCliente) throws CException {
		return fichas(ID,Contact.class,"id, "+F_CONTACTO,"SELECT Id, "+C_CONTACTO+" FROM ContactoCliente WHERE IdCliente=? ORDER BY Nombre",idCliente);
	}

	public Vector getContacts(Usuario ID, int filtro) throws CException {
		return fichas(ID,Contact2.class,"id, name, email, phone1, phone2, cell, notes","SELECT Id, Nombre, Email, Fono1, Fono2, Celular, Notas FROM ContactoCliente"
				+" WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
	}

	public void setCreditLimit(Usuario ID, Vector clientes, long limite) throws CException { marcar(ID,"UPDATE Cliente SET LimiteCredito=? WHERE Id=?",clientes,limite); }
	public void setCustomerType(Usuario ID, Vector clientes, int idTipo) throws CException { marcar(ID,"UPDATE Cliente SET IdTipoCliente=? WHERE Id=?",clientes,idTipo); }
	public void setDispatchRoute(Usuario ID, Vector clientes, int idRuta) throws CException { marcar(ID,"UPDATE Cliente SET IdRutaDespacho=? WHERE Id=?",clientes,idRuta); }
	public void setInsurance(Usuario ID, Vector clientes, int idAseguramiento) throws CException { marcar(ID,"UPDATE Cliente SET IdAseguramiento=? WHERE Id=?",clientes,idAseguramiento); }
	public void setSellerEditPermission(Usuario ID, Vector clientes, int permiso) throws CException { marcar(ID,"UPDATE Cliente SET PermisoVendedor=? WHERE Id=?",clientes,permiso); }
	public void setSendPdfWithXml(Usuario ID, Vector clientes, boolean enviar) throws CException { marcar(ID,"UPDATE Cliente SET EnviarPdfConXml=? WHERE Id=?",clientes,enviar ? 1 : 0); }

	// El e-mail de envío de PDF de los clientes que no lo tienen pasa a ser el de su primer contacto con e-mail.
	public void copyContactEmailToPdfEmail(Usuario ID, Vector clientes) throws CException {
		marcar(ID,"UPDATE Cliente c SET EmailPdf=COALESCE((SELECT MIN(k.Email) FROM ContactoCliente k WHERE k.IdCliente=c.Id AND k.Email<>?), '') WHERE c.Id=? AND c.EmailPdf=''",clientes,"");
	}

	// Una lista de precios global (PriceList.GLOBAL) o parcial a los clientes; quitar la parcial.
	public void assignPriceList(Usuario ID, int idLista, Vector clientes) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Tipo FROM ListaPrecios WHERE Id=?",idLista);
		if(inf.size()==0) throw new CException("No existe la lista de precios.");
		marcar(ID,"UPDATE Cliente SET "+(inf.getInt(0,0)==facturacion.ent.PriceList.PARTIAL ? "IdListaParcial" : "IdListaPrecios")+"=? WHERE Id=?",clientes,idLista);
	}

	public void unassignPartialPriceList(Usuario ID, Vector clientes) throws CException { marcar(ID,"UPDATE Cliente SET IdListaParcial=? WHERE Id=?",clientes,0); }

	// Las fichas de los clientes (sus ids) para imprimirlas (ClientCardPrinter lee las columnas por posición): RUT, nombre, nombre corto, giro,
	// dirección, comuna, fonos, fax, celular, contacto con el e-mail y fono de su primer contacto, notas, vendedor, listas de precios
	// (la parcial nula si no tiene), condición de pago y límite de crédito.
	public Informe getClientCards(Usuario ID, Vector clientes) throws CException {
		if(clientes.isEmpty()) return new Informe();
		return Usuario_.leer(ID,0,"SELECT c.Rut, c.Nombre, c.NombreCorto, c.Giro, c.Direccion, c.IdComuna, c.Fono, c.Fono2, c.Fax, c.Celular, c.Contacto,"
				+" COALESCE((SELECT MIN(k.Email) FROM ContactoCliente k WHERE k.IdCliente=c.Id), ''), COALESCE((SELECT MIN(k.Fono1) FROM ContactoCliente k WHERE k.IdCliente=c.Id), ''),"
				+" c.Notas, c.IdVendedor, c.IdListaPrecios, NULLIF(c.IdListaParcial, 0), c.IdCondicionPago, c.LimiteCredito FROM Cliente c WHERE c.Id IN ("
				+"?, ".repeat(clientes.size()-1)+"?) ORDER BY c.Nombre",clientes.toArray());
	}

	// ---- comisiones de vendedores por línea de venta (DetalleDocumento: ComisionPorc y ComisionMonto manuales o por reglas; sin ellas, el %
	// de comisión del vendedor). Las reglas son las de la lista de comisiones del vendedor: por margen (ReglaMargen, el rango de mayor margen
	// alcanzado) o por descuento sobre el precio normal (ReglaComision, el rango de menor descuento que cubre el dado).

	static final String LINEA_DE="FROM DetalleDocumento WHERE IdDocumento=? AND Linea=?";

	public void setCommissionPercent(Usuario ID, Vector detalles, BigDecimal porc) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: detalles) {
				facturacion.ent.DetailKey k=(facturacion.ent.DetailKey)o;
				Usuario_.ejecutar(ID,"UPDATE DetalleDocumento SET ComisionPorc=?, ComisionMonto=NULL WHERE IdDocumento=? AND Linea=?",porc,k.documentId,k.itemNumber);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void setCommissionDollar(Usuario ID, long idDocumento, int tipo, int linea, Long monto) throws CException {
		Usuario_.escribir(ID,0,"UPDATE DetalleDocumento SET ComisionMonto=?, ComisionPorc=NULL WHERE IdDocumento=? AND Linea=?",monto,idDocumento,linea);
	}

	public void deleteManualCommission(Usuario ID, long idDocumento, int tipo, int linea) throws CException {
		Usuario_.escribir(ID,0,"UPDATE DetalleDocumento SET ComisionMonto=NULL, ComisionPorc=NULL WHERE IdDocumento=? AND Linea=?",idDocumento,linea);
	}

	// Corrige el producto (un servicio) de una línea de un documento ya grabado (su documentId y lineNumber) y, si se pide, su descripción.
	public void correctServiceInInvoice(Usuario ID, DocumentLine l, int idProducto, boolean cambiarDescripcion) throws CException {
		assignInvoiceProduct(ID,l,idProducto,cambiarDescripcion); // el mismo cambio de la línea (un servicio no tiene movimiento de stock)
	}

	// Cambia el producto de la línea nItem del documento (su id) de idAnterior a idNuevo, con su código, y su movimiento de stock.
	public void correctDetailProduct(Usuario ID, long idDoc, int tipo, int linea, int idAnterior, int idNuevo, boolean vincular) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE DetalleDocumento SET IdProducto=?, Codigo=COALESCE((SELECT Codigo FROM Producto WHERE Id=?), Codigo) WHERE IdDocumento=? AND Linea=? AND IdProducto=?",
					idNuevo,idNuevo,idDoc,linea,idAnterior)==0) throw new CException("No existe la línea con ese producto en el documento.");
			Usuario_.ejecutar(ID,"UPDATE MovimientoStock SET IdProducto=? WHERE IdDocumento=? AND IdProducto=?",idNuevo,idDoc,idAnterior);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void correctDetailProduct(Usuario ID, long idDoc, int tipo, int idProveedor, int linea, int idAnterior, int idNuevo, boolean vincular) throws CException {
		correctDetailProduct(ID,idDoc,tipo,linea,idAnterior,idNuevo,vincular);
	}

	// Revierte la anulación de un documento de venta (una guía): vuelve a estar vigente con su saldo y sus movimientos de stock, como al grabarse
	// (los documentos relacionados no se reponen).
	public void revertAnnulment(Usuario ID, int numero, int tipo) throws CException {
		Invoice doc=buscar(ID,numero,tipo,0);
		if(doc==null) throw new CException("No existe el documento N° "+numero+".");
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE Documento SET Nula=0 WHERE Id=? AND Nula=1",doc.id)==0) throw new CException("El documento N° "+numero+" no está anulado.");
			for(Object o: doc.lines) {
				DocumentLine l=(DocumentLine)o;
				if(l.productId!=0 && signoStock(doc)!=0) Usuario_.ejecutar(ID,MOVER_STOCK,
						doc.id,doc.date.toInt(),doc.warehouseId,l.quantity.multiply(BigDecimal.valueOf(signoStock(doc))),BigDecimal.ZERO,l.productId);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// El cliente de una guía de despacho.
	public void changeGuideClient(Usuario ID, Object numero, Object tipo, Object idCliente) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdCliente=? WHERE Numero=? AND Tipo=? AND IdProveedor=0",idCliente,numero,tipo);
	}

	// La respuesta a la solicitud de autorización de la nota de venta del local (la que registra respondNotaVenta), o null si no la hay.
	public facturacion.ent.DocumentKind getApprovalStatus(Usuario ID, String idLocal, int numero) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Estado, Usuario, Mensaje FROM SolicitudVenta WHERE Numero=? AND IdLocal=? ORDER BY Id DESC",numero,idLocal);
		return inf.size()==0 ? null : llenar(new facturacion.ent.DocumentKind(),inf,0,"status, reviewer, observation");
	}

	// Una guía de despacho recibida de un proveedor (por su RUT o su nombre), o null.
	public DispatchGuide findReceivedGuide(Usuario ID, long numero, int tipo, String proveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Proveedor WHERE "+RUT_SIMPLE+"=? OR UPPER(Nombre)=UPPER(?) ORDER BY Id",simple(proveedor),proveedor.trim());
		Invoice inv=inf.size()==0 ? null : buscar(ID,numero,tipo,inf.getInt(0,0));
		return inv==null ? null : copiar(inv,new DispatchGuide());
	}

	// Lo que usa la ventana de liquidaciones de mandantes: su tipo de documento y código (opciones tipoLiquidacion, codigoLiquidacion), el
	// período contable de hoy, su formato de impresión y si se imprime antes de que el SII la reciba (imprimirLiquidacionSinRecepcion).
	public facturacion.ent.SavedDocument getDocumentConfig(Usuario ID, int idSucursal) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.SavedDocument d=new facturacion.ent.SavedDocument();
		d.documentType=cs.getIntOption(ID,"tipoLiquidacion");
		d.code=cs.getString(ID,"codigoLiquidacion");
		d.printableBeforeReceipt=cs.getIntOption(ID,"imprimirLiquidacionSinRecepcion")==1;
		d.currentPeriod=buscarPeriodo(ID,new Fecha());
		d.printFormat=CatalogService_.getConfig(ID,"Liquidacion",facturacion.ent.ConfigImpresion.class);
		d.printFormat.prepare(); // la liquidación lo pasa tal cual a su vista previa (ElectronicPrinter)
		d.template=cs.loadTemplate(ID); // la vista previa usa el de las facturas, con su letra
		d.template.prepare(); // InvoicePrinter2 lo usa tal cual
		d.font=d.template.font;
		return d;
	}

	// Nombre corto y nombre (id como extra) de los estados de cotización (EstadoCotizacion, la tabla de su mantención) según su estado, cuyo
	// nombre corto empieza con el texto (null: todos).
	public Informe findServiceStatuses(Usuario ID, String texto, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT NombreCorto, Nombre, Id FROM EstadoCotizacion WHERE (?=2 OR Inactivo=1-?) AND UPPER(NombreCorto) LIKE ? ORDER BY NombreCorto",filtro,filtro,
				(texto==null ? "" : texto.trim().toUpperCase())+"%");
		inf.setTitulosColumnas(new String[]{"Código","Estado"});
		inf.pasarAExtra(2,"id");
		return inf;
	}

	public void recalcByMargin(Usuario ID, Vector detalles) throws CException { recalcularComisiones(ID,detalles,true); }
	public void recalcByDiscount(Usuario ID, Vector detalles) throws CException { recalcularComisiones(ID,detalles,false); }

	// El % de comisión de cada línea según la regla de su producto en la lista de comisiones de su vendedor, o la de la lista (sin regla, la línea no cambia).
	static void recalcularComisiones(Usuario ID, Vector detalles, boolean porMargen) throws CException {
		for(Object o: detalles) {
			facturacion.ent.DetailKey k=(facturacion.ent.DetailKey)o;
			String regla=porMargen ? "IdReglaMargen" : "IdReglaDescuento";
			Informe inf=Usuario_.leer(ID,0,"SELECT l.Total, l.Costo*l.Cantidad, l.Descuento, COALESCE(NULLIF(cp."+regla+", 0), ls."+regla+", 0) FROM DetalleDocumento l"
					+" JOIN Documento d ON d.Id=l.IdDocumento LEFT JOIN Vendedor v ON v.IdEmpleado=d.IdVendedor LEFT JOIN ListaComisionesSP ls ON ls.Id=v.IdListaComisiones"
					+" LEFT JOIN ComisionProducto cp ON cp.IdListaComisiones=ls.Id AND cp.IdProducto=l.IdProducto WHERE l.IdDocumento=? AND l.Linea=?",k.documentId,k.itemNumber);
			if(inf.size()==0 || inf.getInt(0,3)==0) continue;
			BigDecimal total=inf.getBigDecimal(0,0), costo=inf.getBigDecimal(0,1), dcto=inf.getBigDecimal(0,2), porc=null;
			Vector rangos=leerRangos(ID,porMargen ? "ReglaMargen" : "ReglaComision",inf.getInt(0,3));
			if(porMargen) {
				BigDecimal margen=total.signum()==0 ? BigDecimal.ZERO : total.subtract(costo).multiply(new BigDecimal(100)).divide(total,4,RoundingMode.HALF_UP);
				BigDecimal mejor=null;
				for(Object r: rangos) { facturacion.ent.MarginRange m=(facturacion.ent.MarginRange)r; if(m.margin.compareTo(margen)<=0 && (mejor==null || m.margin.compareTo(mejor)>0)) { mejor=m.margin; porc=m.commission; } }
			} else {
				BigDecimal bruto=total.add(dcto), descuento=bruto.signum()==0 ? BigDecimal.ZERO : dcto.multiply(new BigDecimal(100)).divide(bruto,4,RoundingMode.HALF_UP);
				BigDecimal mejor=null;
				for(Object r: rangos) { facturacion.ent.CommissionRange c=(facturacion.ent.CommissionRange)r; if(c.discount.compareTo(descuento)>=0 && (mejor==null || c.discount.compareTo(mejor)<0)) { mejor=c.discount; porc=c.commission; } }
			}
			if(porc==null) porc=BigDecimal.ZERO;
			Usuario_.escribir(ID,0,"UPDATE DetalleDocumento SET ComisionPorc=?, ComisionMonto=NULL WHERE IdDocumento=? AND Linea=?",porc,k.documentId,k.itemNumber);
		}
	}

	// Sucursales de clientes y de mandantes (SucursalCliente; Inactiva 1: no vigente).
	static final String C_SUC_CLIENTE="IdCliente, Nombre, Direccion, IdComuna, Fono, Fono2, Fax, Celular, Email, Comentario, DespachoAqui, FacturacionAqui, Inactiva";
	static final String F_SUC_CLIENTE="idPersona, nombre, direccion, idComuna, fono1, fono2, fax, celular, email, comentario, despachoAqui, facturacionAqui, inactiva";

	public Sucursal obtenerSucursalCliente(Usuario ID, int id) throws CException {
		return ficha(ID,new Sucursal(),"SELECT Id, "+C_SUC_CLIENTE+" FROM SucursalCliente WHERE Id=?",id,"id, "+F_SUC_CLIENTE);
	}

	public Object buscarSucursal(Usuario ID, int id) throws CException { return obtenerSucursalCliente(ID,id); }
	public int agregarSucursalCliente(Usuario ID, Sucursal s) throws CException { return s.id=grabar(ID,"SucursalCliente",C_SUC_CLIENTE,s,F_SUC_CLIENTE); }
	public void modificarSucursalCliente(Usuario ID, Sucursal s) throws CException { grabar(ID,"SucursalCliente",C_SUC_CLIENTE,s,F_SUC_CLIENTE); }
	public void eliminarSucursalCliente(Usuario ID, int id) throws CException { eliminarFicha(ID,"SucursalCliente",id,"SELECT Numero FROM IngresoEquipo WHERE IdSucursal=?","SELECT Id FROM Equipo WHERE IdSucursal=?"); }

	public Vector listarSucursalesMandante(Usuario ID, int idMandante) throws CException {
		return fichas(ID,Sucursal.class,"id, "+F_SUC_CLIENTE,"SELECT Id, "+C_SUC_CLIENTE+" FROM SucursalCliente WHERE IdCliente=? ORDER BY CasaMatriz DESC, Nombre",idMandante);
	}

	// Estado, nombre, dirección, comuna y comentario (id como extra) de las sucursales del cliente según su estado (1 vigentes, 0 no, 2 todas).
	public Informe listarSucursalesCliente(Usuario ID, int idCliente, boolean conInactivas, int estado) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CASEWHEN(s.Inactiva=1, 'Inactiva', 'Activa'), s.Nombre, s.Direccion, COALESCE(c.Nombre, ''), s.Comentario, s.Id FROM SucursalCliente s"
				+" LEFT JOIN Comuna c ON c.Id=s.IdComuna WHERE s.IdCliente=? AND (?=2 OR s.Inactiva=1-?) ORDER BY s.CasaMatriz DESC, s.Direccion",idCliente,estado,estado);
		inf.setTitulosColumnas(new String[]{"Estado","Nombre","Dirección","Comuna","Comentario"});
		inf.pasarAExtra(5,"id");
		return inf;
	}

	// ---- mandantes (de remates): clientes (Cliente con EsMandante 1) con su código, comisión, flete, grúa y publicidad y sus condiciones;
	// si factura electrónicamente y su e-mail de intercambio salen del listado de facturadores electrónicos del SII (FacturadorElectronico).

	static final String C_MANDANTE="Nombre, Rut, NombreCorto, Codigo, Giro, Direccion, IdComuna, Fono, Fono2, Fax, Celular, Email, Contacto, Notas, IdVendedor, Inactivo, "
			+"EmailPdf, EnviarPdfConXml, Comision, Flete, Grua, Publicidad, CondicionComision, CondicionFlete, CondicionGrua, CondicionPublicidad, EsMandante";
	static final String F_MANDANTE="name/businessName, rut/taxId, shortName, code, giro/activity, address, comunaId, fono1/phone1, fono2/phone2, fax, celular, email, contacto, "
			+"notes/observaciones, vendedorId, inactivo, emailPdf, incluirPdf, comision, flete, grua, publicidad, condicionComision, condicionFlete, condicionGrua, condicionPublicidad, id";

	// El mandante con sus sucursales; factura electrónicamente (tipoFacturador 1) si está en el listado del SII, con su e-mail de intercambio.
	facturacion.ent.Mandante mandante(Usuario ID, String condicion, Object... valores) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT "+C_MANDANTE.replace("EsMandante","Id")+" FROM Cliente WHERE EsMandante=1 AND "+condicion+" ORDER BY Id",valores);
		if(inf.size()==0) return null;
		facturacion.ent.Mandante m=llenar(new facturacion.ent.Mandante(),inf,0,F_MANDANTE);
		m.branches=listarSucursalesMandante(ID,m.id);
		m.emailIntercambio=getClientDteEmail(ID,m.id);
		m.tipoFacturador=m.emailIntercambio.length()>0 ? 1 : 0;
		return m;
	}

	public facturacion.ent.Mandante getMandante(Usuario ID, int id) throws CException { return mandante(ID,"Id=?",id); }
	public facturacion.ent.Mandante getMandanteByRut(Usuario ID, String rut) throws CException { return mandante(ID,RUT_SIMPLE+"=?",simple(rut)); }
	public facturacion.ent.Mandante findMandanteByKey(Usuario ID, String clave) throws CException { return mandante(ID,"(UPPER(Codigo)=? OR "+RUT_SIMPLE+"=?)",simple(clave),simple(clave)); }
	public facturacion.ent.Mandante findMandanteByText(Usuario ID, String texto) throws CException { return mandante(ID,"(UPPER(NombreCorto)=UPPER(?) OR UPPER(Nombre)=UPPER(?))",texto.trim(),texto.trim()); }

	// Graba el mandante (un RUT no se repite entre clientes); devuelve su id y lo que el listado del SII dice de él.
	public facturacion.ent.MandanteRecord insertMandante(Usuario ID, facturacion.ent.Mandante m) throws CException {
		if(m.rut.length()>0 && Usuario_.leer(ID,0,"SELECT Id FROM Cliente WHERE "+RUT_SIMPLE+"=? AND Id<>?",simple(m.rut),m.id).size()>0)
			throw new CException("Ya existe un cliente o mandante con el RUT "+m.rut+".");
		m.id=grabar(ID,"Cliente",C_MANDANTE.replace(", EsMandante",""),m,F_MANDANTE.replace(", id",""));
		Usuario_.escribir(ID,0,"UPDATE Cliente SET EsMandante=1 WHERE Id=?",m.id);
		facturacion.ent.Mandante leido=getMandante(ID,m.id);
		facturacion.ent.MandanteRecord r=new facturacion.ent.MandanteRecord();
		r.id=m.id;
		r.tipoFacturador=leido.tipoFacturador;
		r.emailIntercambio=leido.emailIntercambio;
		return r;
	}

	public void updateMandante(Usuario ID, facturacion.ent.Mandante m) throws CException { insertMandante(ID,m); }
	public void deleteMandante(Usuario ID, int id) throws CException { eliminarFicha(ID,"Cliente",id,"SELECT Id FROM Documento WHERE IdCliente=?","SELECT Id FROM SucursalCliente WHERE IdCliente=?"); }

	// Los mandantes según su estado (1 vigentes, 0 no, 2 todos), por nombre; los restringidos: sólo los del vendedor del usuario.
	public Vector getMandantes(Usuario ID, int estado) throws CException {
		return fichas(ID,facturacion.ent.Mandante.class,F_MANDANTE,"SELECT "+C_MANDANTE.replace("EsMandante","Id")+" FROM Cliente WHERE EsMandante=1 AND (?=2 OR Inactivo=1-?) ORDER BY Nombre",estado,estado);
	}

	public Vector getRestrictedMandantes(Usuario ID, int estado) throws CException {
		return fichas(ID,facturacion.ent.Mandante.class,F_MANDANTE,"SELECT "+C_MANDANTE.replace("EsMandante","Id")+" FROM Cliente WHERE EsMandante=1 AND (?=2 OR Inactivo=1-?)"
				+" AND IdVendedor=(SELECT IdEmpleado FROM Usuario WHERE Nick=?) ORDER BY Nombre",estado,estado,ID.nick);
	}

	// ---- contactos con clientes (ContactoConCliente: la gestión de un vendedor, su modo y la próxima), futuros contactos de cobranza
	// (SeguimientoCobranza) y los modos de contacto (ModoContactoCliente)

	static final String C_GESTION="IdCliente, IdVendedor, Fecha, IdModo, FechaProx, IdModoProx, Nombre, Atencion, Departamento, Email, Fono, Observaciones";
	static final String F_GESTION="clienteId, sellerId, fecha, modoId, fechaProx, modoProxId, nombre, atencion, departamento, email, fono, observaciones";

	public facturacion.ent.Contacto findContacto(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.Contacto(),"SELECT Id, "+C_GESTION+" FROM ContactoConCliente WHERE Id=?",id,"id, "+F_GESTION);
	}

	public int insertContacto(Usuario ID, facturacion.ent.Contacto c) throws CException { return c.id=grabar(ID,"ContactoConCliente",C_GESTION,c,F_GESTION); }
	public void updateContacto(Usuario ID, facturacion.ent.Contacto c) throws CException { grabar(ID,"ContactoConCliente",C_GESTION,c,F_GESTION); }
	public int getClienteVendedor(Usuario ID, int idCliente) throws CException { Informe inf=Usuario_.leer(ID,0,"SELECT IdVendedor FROM Cliente WHERE Id=?",idCliente); return inf.size()==0 ? 0 : inf.getInt(0,0); }

	static final String C_SEGUIMIENTO="IdCliente, IdContacto, Fecha, IdModo, Asunto, Notas, ObsAdicional, Estado, Usuario, FechaRegistro";
	static final String F_SEGUIMIENTO="clientId, contactId, date, modeId, subject/asunto, notes, obsAdicional, status, user, registeredDate";

	public facturacion.ent.CollectionFollowUp getFollowUp(Usuario ID, int id) throws CException {
		facturacion.ent.CollectionFollowUp f=ficha(ID,new facturacion.ent.CollectionFollowUp(),"SELECT Id, "+C_SEGUIMIENTO+" FROM SeguimientoCobranza WHERE Id=?",id,"id, "+F_SEGUIMIENTO);
		if(f!=null) f.time=new reutil.Hora(Usuario_.leer(ID,0,"SELECT Hora FROM SeguimientoCobranza WHERE Id=?",id).getInt(0,0));
		return f;
	}

	// Graba el seguimiento con su hora, quién y cuándo lo registró.
	static int grabarSeguimiento(Usuario ID, facturacion.ent.CollectionFollowUp f) throws CException {
		if(f.id==0) { f.user=ID.nick; f.registeredDate=new Fecha(); }
		f.id=grabar(ID,"SeguimientoCobranza",C_SEGUIMIENTO,f,F_SEGUIMIENTO);
		Usuario_.escribir(ID,0,"UPDATE SeguimientoCobranza SET Hora=? WHERE Id=?",f.time==null ? 0 : f.time.getSQL(),f.id);
		return f.id;
	}

	public int insertFollowUp(Usuario ID, facturacion.ent.CollectionFollowUp f) throws CException { return grabarSeguimiento(ID,f); }
	public void updateFollowUp(Usuario ID, facturacion.ent.CollectionFollowUp f) throws CException { grabarSeguimiento(ID,f); }
	public void deleteFollowUp(Usuario ID, int id) throws CException { eliminarFicha(ID,"SeguimientoCobranza",id); }

	static final String C_MODO="NombreCorto, Descripcion, Inactivo", F_MODO="shortName/nombre, description, status";

	public String getModoName(Usuario ID, int id) throws CException { return getCampo(ID,"ModoContactoCliente","NombreCorto","Id",id); }
	public Vector getContactModes(Usuario ID, int filtro) throws CException { return vigentes(ID,facturacion.ent.ClientSummary.class,"ModoContactoCliente",C_MODO,F_MODO,filtro); }
	public facturacion.ent.ClientSummary getClientSummary(Usuario ID, int id) throws CException { return ficha(ID,new facturacion.ent.ClientSummary(),"SELECT Id, "+C_MODO+" FROM ModoContactoCliente WHERE Id=?",id,"id, "+F_MODO); }
	public int insertClientSummary(Usuario ID, facturacion.ent.ClientSummary c) throws CException { return c.id=grabar(ID,"ModoContactoCliente",C_MODO,c,F_MODO); }
	public void updateClientSummary(Usuario ID, facturacion.ent.ClientSummary c) throws CException { grabar(ID,"ModoContactoCliente",C_MODO,c,F_MODO); }
	public void deleteClientSummary(Usuario ID, int id) throws CException { eliminarFicha(ID,"ModoContactoCliente",id,"SELECT Id FROM ContactoConCliente WHERE ? IN (IdModo, IdModoProx)"); }

	// ---- fichas menores (Inactivo 1: no vigente; sus listas según el filtro de las ventanas: 1 vigentes, 0 no vigentes, 2 todas): marcas y
	// modelos, herramientas (su tipo, un TipoEquipo), salas de clientes, retiradores de clientes, bodegueros, conceptos de recargo,
	// empresas de transporte, puestos de trabajo (PC) y perfiles de impresión

	public int insertBrand(Usuario ID, Brand b) throws CException { return b.id=grabar(ID,"Marca","Nombre, Inactivo",b,"name, inactive"); }
	public void updateBrand(Usuario ID, Brand b) throws CException { grabar(ID,"Marca","Nombre, Inactivo",b,"name, inactive"); }
	public void deleteBrand(Usuario ID, int id) throws CException { eliminarFicha(ID,"Marca",id,"SELECT Id FROM Modelo WHERE IdMarca=?","SELECT Id FROM Equipo WHERE IdMarca=?"); }
	public Vector listMarcas(Usuario ID, int filtro) throws CException { return vigentes(ID,Brand.class,"Marca","Nombre, Inactivo","name, inactive",filtro); }

	public Vector getModels(Usuario ID, int idMarca, int filtro) throws CException {
		return fichas(ID,Model.class,"id, name, brandId, status","SELECT Id, Nombre, IdMarca, Inactivo FROM Modelo WHERE IdMarca=? AND (?=2 OR Inactivo=1-?) ORDER BY Nombre",idMarca,filtro,filtro);
	}

	static final String C_HERRAMIENTA="Descripcion, IdTipo, Inactivo", F_HERRAMIENTA="description, typeId, status";

	public facturacion.ent.Tool getTool(Usuario ID, int id) throws CException { return ficha(ID,new facturacion.ent.Tool(),"SELECT Id, "+C_HERRAMIENTA+" FROM Herramienta WHERE Id=?",id,"id, "+F_HERRAMIENTA); }
	public int insertTool(Usuario ID, facturacion.ent.Tool t) throws CException { return t.id=grabar(ID,"Herramienta",C_HERRAMIENTA,t,F_HERRAMIENTA); }
	public void updateTool(Usuario ID, facturacion.ent.Tool t) throws CException { grabar(ID,"Herramienta",C_HERRAMIENTA,t,F_HERRAMIENTA); }
	public void deleteTool(Usuario ID, int id) throws CException { eliminarFicha(ID,"Herramienta",id); }

	// Tipo y descripción (Id como extra) de las herramientas del estado y del tipo (-1: todos).
	public Informe listTools(Usuario ID, int filtro, int idTipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT COALESCE(t.Nombre, ''), h.Descripcion, h.Id FROM Herramienta h LEFT JOIN TipoEquipo t ON t.Id=h.IdTipo WHERE (?=2 OR h.Inactivo=1-?)"
				+" AND (?<=0 OR h.IdTipo=?) ORDER BY 1, 2",filtro,filtro,idTipo,idTipo);
		inf.setTitulosColumnas(new String[]{"Tipo","Descripción"});
		inf.pasarAExtra(2,"Id");
		return inf;
	}

	static final String C_SALA="IdCliente, Nombre, Inactivo", F_SALA="clientId, name, status";

	public facturacion.ent.Room getRoom(Usuario ID, int id) throws CException { return ficha(ID,new facturacion.ent.Room(),"SELECT Id, "+C_SALA+" FROM Sala WHERE Id=?",id,"id, "+F_SALA); }
	public int insertRoom(Usuario ID, facturacion.ent.Room r) throws CException { return r.id=grabar(ID,"Sala",C_SALA,r,F_SALA); }
	public void updateRoom(Usuario ID, facturacion.ent.Room r) throws CException { grabar(ID,"Sala",C_SALA,r,F_SALA); }
	public void deleteRoom(Usuario ID, int id) throws CException { eliminarFicha(ID,"Sala",id); }

	public Informe getRooms(Usuario ID, int idCliente, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Id FROM Sala WHERE IdCliente=? AND (?=2 OR Inactivo=1-?) ORDER BY Nombre",idCliente,filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Sala"});
		inf.pasarAExtra(1,"id");
		return inf;
	}

	public facturacion.ent.Room findRoomByName(Usuario ID, int idCliente, String nombre) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, "+C_SALA+" FROM Sala WHERE IdCliente=? AND UPPER(Nombre)=UPPER(?)",idCliente,nombre.trim());
		return inf.size()==0 ? null : llenar(new facturacion.ent.Room(),inf,0,"id, "+F_SALA);
	}

	static final String C_RETIRADOR="IdCliente, Rut, Nombre", F_RETIRADOR="clientCode, rut, name";

	public facturacion.ent.ReceiverInfo getReceiver(Usuario ID, int id) throws CException { return ficha(ID,new facturacion.ent.ReceiverInfo(),"SELECT Id, "+C_RETIRADOR+" FROM Retirador WHERE Id=?",id,"id, "+F_RETIRADOR); }
	public int insertReceiver(Usuario ID, facturacion.ent.ReceiverInfo r) throws CException { return r.id=grabar(ID,"Retirador",C_RETIRADOR,r,F_RETIRADOR); }
	public void updateReceiver(Usuario ID, facturacion.ent.ReceiverInfo r) throws CException { grabar(ID,"Retirador",C_RETIRADOR,r,F_RETIRADOR); }
	public void deleteReceiver(Usuario ID, int id) throws CException { eliminarFicha(ID,"Retirador",id); }
	public Vector getReceivers(Usuario ID, int idCliente) throws CException { return fichas(ID,facturacion.ent.ReceiverInfo.class,"id, "+F_RETIRADOR,"SELECT Id, "+C_RETIRADOR+" FROM Retirador WHERE IdCliente=? ORDER BY Nombre",idCliente); }

	public facturacion.ent.ReceiverInfo findReceiverByRut(Usuario ID, String rut, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Retirador WHERE IdCliente=? AND "+RUT_SIMPLE+"=?",idCliente,simple(rut));
		return inf.size()==0 ? null : getReceiver(ID,inf.getInt(0,0));
	}

	// Bodegueros: empleados (su ficha) con código, bodega y notas.
	public facturacion.ent.Storekeeper getStorekeeper(Usuario ID, int idEmpleado) throws CException {
		facturacion.ent.Storekeeper b=ficha(ID,new facturacion.ent.Storekeeper(),"SELECT Codigo, IdBodega, Notas FROM Bodeguero WHERE IdEmpleado=?",idEmpleado,"code, warehouseId, notes");
		if(b!=null) b.employee=b.person=getEmployee(ID,idEmpleado);
		return b;
	}

	public Vector getStorekeepers(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT b.IdEmpleado FROM Bodeguero b JOIN Empleado e ON e.Id=b.IdEmpleado ORDER BY e.Nombre");
		Vector resp=new Vector();
		for(int i=0; i<inf.size(); i++) resp.add(getStorekeeper(ID,inf.getInt(i,0)));
		return resp;
	}

	public facturacion.ent.Storekeeper findStorekeeperByRut(Usuario ID, String rut) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT b.IdEmpleado FROM Bodeguero b JOIN Empleado e ON e.Id=b.IdEmpleado WHERE "+RUT_SIMPLE.replace("Rut","e.Rut")+"=?",simple(rut));
		return inf.size()==0 ? null : getStorekeeper(ID,inf.getInt(0,0));
	}

	public void insertStorekeeper(Usuario ID, facturacion.ent.Storekeeper b) throws CException {
		Usuario_.escribir(ID,0,"INSERT INTO Bodeguero(IdEmpleado, Codigo, IdBodega, Notas) VALUES(?, ?, ?, ?)",b.employee.id,b.code,b.warehouseId,b.notes);
	}

	public void updateStorekeeper(Usuario ID, facturacion.ent.Storekeeper b) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Bodeguero SET Codigo=?, IdBodega=?, Notas=? WHERE IdEmpleado=?",b.code,b.warehouseId,b.notes,b.employee.id);
	}

	public void deleteStorekeeper(Usuario ID, int idEmpleado) throws CException { Usuario_.escribir(ID,0,"DELETE FROM Bodeguero WHERE IdEmpleado=?",idEmpleado); }

	// su nombre es también su descripción: lo que muestra Datos del Recargo interno (su ventana no escribe otra)
	static final String C_RECARGO="Nombre, Inactivo", F_RECARGO="name/description, status";

	public facturacion.ent.SurchargeConcept getSurchargeConcept(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.SurchargeConcept(),"SELECT Id, "+C_RECARGO+" FROM ConceptoRecargo WHERE Id=?",id,"id, "+F_RECARGO);
	}

	public String getSurchargeConceptName(Usuario ID, int id) throws CException { return getCampo(ID,"ConceptoRecargo","Nombre","Id",id); }
	public int insertSurchargeConcept(Usuario ID, facturacion.ent.SurchargeConcept c) throws CException { return c.id=grabar(ID,"ConceptoRecargo",C_RECARGO,c,F_RECARGO); }
	public void updateSurchargeConcept(Usuario ID, facturacion.ent.SurchargeConcept c) throws CException { grabar(ID,"ConceptoRecargo",C_RECARGO,c,F_RECARGO); }
	public void deleteSurchargeConcept(Usuario ID, int id) throws CException { eliminarFicha(ID,"ConceptoRecargo",id); }

	public Informe listSurchargeConcepts(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Id FROM ConceptoRecargo WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Concepto"});
		inf.pasarAExtra(1,"Id");
		return inf;
	}

	// Empresas de transporte (EmpresaTransporte; número: su id).
	static final String C_TRANSPORTE="Nombre, NombreCorto, Inactivo";

	public facturacion.ent.CompanyEntry obtenerEmpresa(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.CompanyEntry(),"SELECT Id, "+C_TRANSPORTE+" FROM EmpresaTransporte WHERE Id=?",id,"id, name, nombreCorto, estado");
	}

	public int insertarEmpresa(Usuario ID, facturacion.ent.CompanyEntry e) throws CException { return e.id=grabar(ID,"EmpresaTransporte",C_TRANSPORTE,e,"name, nombreCorto, estado"); }
	public void actualizarEmpresa(Usuario ID, facturacion.ent.CompanyEntry e) throws CException { grabar(ID,"EmpresaTransporte",C_TRANSPORTE,e,"name, nombreCorto, estado"); }
	public void eliminarEmpresa(Usuario ID, int id) throws CException { eliminarFicha(ID,"EmpresaTransporte",id); }

	public Vector listTransportCompanies(Usuario ID, int filtro) throws CException {
		return fichas(ID,facturacion.ent.TransportCompany.class,"id/number, name, shortName","SELECT Id, Nombre, NombreCorto FROM EmpresaTransporte WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",filtro,filtro);
	}

	// Puestos de trabajo: los PC (nombre e IP) desde donde se conectan los usuarios (Aut los verifica).
	public Informe listWorkstations(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, IP FROM PC ORDER BY Nombre");
		inf.setTitulosColumnas(new String[]{"Nombre","IP"});
		return inf;
	}

	// Código y nombre (id como extra) de los aseguramientos (CatalogService_) cuyo código empieza con el texto (null: todos), según su estado.
	public Informe listInsurances(Usuario ID, String codigo, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Codigo, Nombre, Id FROM Aseguramiento WHERE (?=2 OR Inactivo=1-?) AND UPPER(Codigo) LIKE ? ORDER BY Codigo",filtro,filtro,
				(codigo==null ? "" : codigo.trim().toUpperCase())+"%");
		inf.setTitulosColumnas(new String[]{"Código","Nombre"});
		inf.pasarAExtra(2,"id");
		return inf;
	}

	// Nombre y sucursal (id como extra) de los perfiles de impresión (CatalogService_) según su estado.
	public Informe listPrintProfiles(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT p.Nombre, COALESCE(s.Nombre, ''), p.Id FROM PerfilImpresion p LEFT JOIN Sucursal s ON s.Id=p.IdSucursal WHERE ?=2 OR p.Inactivo=1-? ORDER BY p.Nombre",
				filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Nombre","Sucursal"});
		inf.pasarAExtra(2,"id");
		return inf;
	}

	// ---- equipos de clientes (Equipo: marca, modelo y número de serie, del cliente y su sucursal), sus ingresos al servicio técnico
	// (IngresoEquipo: número, recepción, técnico, documentos de recepción y entrega; Nulo 1: anulado) y su historial (HistorialEquipo:
	// cada paso de un ingreso, item correlativo por equipo, con fecha, estado y comentario). El estado de un ingreso es el de su último paso.

	static final String C_EQUIPO="IdCliente, IdSucursal, IdMarca, IdModelo, NumeroSerie", F_EQUIPO="clientId, branchId, brandId/marcaId, modelId/modeloId, serial/serialNumber/numeroSerie";
	static final String EQUIPO="SELECT Id, "+C_EQUIPO+" FROM Equipo ";

	public facturacion.ent.Equipment getEquipment(Usuario ID, int id) throws CException { return ficha(ID,new facturacion.ent.Equipment(),EQUIPO+"WHERE Id=?",id,"id, "+F_EQUIPO); }
	public int insertEquipment(Usuario ID, facturacion.ent.Equipment e) throws CException { return e.id=grabar(ID,"Equipo",C_EQUIPO,e,F_EQUIPO); }
	public void updateEquipment(Usuario ID, facturacion.ent.Equipment e) throws CException { grabar(ID,"Equipo",C_EQUIPO,e,F_EQUIPO); }
	public void deleteEquipment(Usuario ID, int id) throws CException { eliminarFicha(ID,"Equipo",id,"SELECT Numero FROM IngresoEquipo WHERE IdEquipo=?"); }

	// El equipo de esa marca con ese número de serie, o null.
	public facturacion.ent.Equipment findEquipmentBySerial(Usuario ID, String serie, int idMarca) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Equipo WHERE UPPER(NumeroSerie)=UPPER(?) AND IdMarca=?",serie.trim(),idMarca);
		return inf.size()==0 ? null : getEquipment(ID,inf.getInt(0,0));
	}

	// Serie, marca, modelo y cliente (Id como extra) de los equipos cuya serie empieza con el texto.
	public Informe searchEquipment(Usuario ID, String texto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT e.NumeroSerie, COALESCE(m.Nombre, ''), COALESCE(o.Nombre, ''), COALESCE(c.Nombre, ''), e.Id FROM Equipo e LEFT JOIN Marca m ON m.Id=e.IdMarca"
				+" LEFT JOIN Modelo o ON o.Id=e.IdModelo LEFT JOIN Cliente c ON c.Id=e.IdCliente WHERE UPPER(e.NumeroSerie) LIKE ? ORDER BY e.NumeroSerie",texto.trim().toUpperCase()+"%");
		inf.setTitulosColumnas(new String[]{"N° Serie","Marca","Modelo","Cliente"});
		inf.pasarAExtra(4,"Id");
		return inf;
	}

	static final String ESTADO_INGRESO="COALESCE((SELECT h.IdEstado FROM HistorialEquipo h WHERE h.NumeroIngreso=i.Numero AND h.IdEquipo=i.IdEquipo ORDER BY h.Item DESC LIMIT 1), 0)";

	// Los ingresos del equipo, el más nuevo primero.
	public Informe getEquipmentIntakes(Usuario ID, int idEquipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT i.Numero, i.Fecha, CASEWHEN(i.Nulo=1, '*** NULO ***', COALESCE(c.Nombre, '')), COALESCE((SELECT Nombre FROM EstadoEquipo WHERE Id="
				+ESTADO_INGRESO+"), '') FROM IngresoEquipo i LEFT JOIN Cliente c ON c.Id=i.IdCliente WHERE i.IdEquipo=? ORDER BY i.Fecha DESC, i.Numero DESC",idEquipo);
		inf.pasarAFechas(1);
		inf.setTitulosColumnas(new String[]{"Número","F.Recepción","Cliente","Estado"});
		return inf;
	}

	// Cada paso del historial del equipo con los datos de su ingreso.
	public Informe getEquipmentHistory(Usuario ID, int idEquipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT i.Numero, i.Fecha, COALESCE(c.Nombre, ''), h.Fecha, h.Comentario, COALESCE(s.Nombre, ''), i.FolioRecepcion, i.FolioEntrega, COALESCE(sc.Nombre, '')"
				+" FROM HistorialEquipo h JOIN IngresoEquipo i ON i.Numero=h.NumeroIngreso LEFT JOIN Cliente c ON c.Id=i.IdCliente LEFT JOIN EstadoEquipo s ON s.Id=h.IdEstado"
				+" LEFT JOIN SucursalCliente sc ON sc.Id=i.IdSucursal WHERE h.IdEquipo=? ORDER BY i.Numero DESC, h.Item",idEquipo);
		inf.pasarAFechas(1);
		inf.pasarAFechas(3);
		inf.setTitulosColumnas(new String[]{"Número","F.Recepción","Cliente","Fecha Obs","Observación","Estado","Doc.Recep.","Doc.Entrega","Sucursal Cliente"});
		return inf;
	}

	static final String C_INGRESO="Fecha, IdCliente, IdSucursal, IdEquipo, IdTecnico, TipoRecepcion, FolioRecepcion, TipoEntrega, FolioEntrega, Notas";
	static final String F_INGRESO="receiptDate/fechaRecepcion, clientId, branchId, equipmentId/equipoId, technicianId/tecnicoId, receptionDocType/tipoRecepcion, "
			+"receptionDocNumber/folioRecepcion, deliveryDocType/tipoEntrega, deliveryDocNumber/folioEntrega, notes";

	// El ingreso con su estado (el del último paso) y su historial, o null.
	public facturacion.ent.IngresoEquipo findIntake(Usuario ID, int numero) throws CException {
		facturacion.ent.IngresoEquipo i=ficha(ID,new facturacion.ent.IngresoEquipo(),"SELECT Numero, Nulo, Tpmh, "+ESTADO_INGRESO+", "+C_INGRESO.replace(", ",", i.")
				+" FROM IngresoEquipo i WHERE Numero=?",numero,"number, state, tpmh, estadoId/lastStateId, "+F_INGRESO);
		if(i!=null) i.history=i.movimientos=loadHistoryEntries(ID,numero,i.equipmentId);
		return i;
	}

	// Graba el ingreso (nuevo: con el número siguiente al mayor usado, también entre los nulos); devuelve su número.
	static int grabarIngreso(Usuario ID, facturacion.ent.IngresoEquipo i, boolean nuevo) throws CException {
		int n=F_INGRESO.split(", ").length;
		Object[] v=valores(i,F_INGRESO,1);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(nuevo) i.number=Usuario_.get(ID,"SELECT GREATEST(COALESCE((SELECT MAX(Numero) FROM IngresoEquipo), 0), COALESCE((SELECT MAX(Numero) FROM IngresoNulo), 0))+1").getInt(0,0);
			v[n]=i.number;
			if(v[0]==null) v[0]=new Fecha().toInt();
			if(nuevo) Usuario_.ejecutar(ID,"INSERT INTO IngresoEquipo("+C_INGRESO+", Numero) VALUES("+"?, ".repeat(n)+"?)",v);
			else if(Usuario_.ejecutar(ID,"UPDATE IngresoEquipo SET "+C_INGRESO.replace(", ","=?, ")+"=? WHERE Numero=? AND Nulo=0",v)==0) throw new CException("No existe el ingreso o está nulo.");
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return i.number;
	}

	public int insertIntake(Usuario ID, facturacion.ent.IngresoEquipo i) throws CException { return grabarIngreso(ID,i,true); }
	public void updateIntake(Usuario ID, facturacion.ent.IngresoEquipo i) throws CException { grabarIngreso(ID,i,false); }

	public void deleteIntake(Usuario ID, int numero) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM HistorialEquipo WHERE NumeroIngreso=?",numero);
			Usuario_.ejecutar(ID,"DELETE FROM IngresoEquipo WHERE Numero=?",numero);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void voidIntake(Usuario ID, int numero) throws CException { Usuario_.escribir(ID,0,"UPDATE IngresoEquipo SET Nulo=1 WHERE Numero=?",numero); }
	public void setTpmh(Usuario ID, int numero, int tpmh) throws CException { Usuario_.escribir(ID,0,"UPDATE IngresoEquipo SET Tpmh=? WHERE Numero=?",tpmh,numero); }

	// Registra como nulo un número de ingreso que no se usó: un ingreso nulo, que el listado de ingresos muestra como los anulados.
	public void registerNullIngreso(Usuario ID, int numero, Fecha fecha) throws CException {
		if(Usuario_.leer(ID,0,"SELECT Numero FROM IngresoEquipo WHERE Numero=? UNION SELECT Numero FROM IngresoNulo WHERE Numero=?",numero,numero).size()>0)
			throw new CException("El número de ingreso "+numero+" ya está usado.");
		Usuario_.escribir(ID,0,"INSERT INTO IngresoEquipo(Numero, Fecha, Nulo) VALUES(?, ?, 1)",numero,fecha.toInt());
	}

	// Cambia el número del ingreso (y de su historial) por uno que no esté usado.
	public void changeIntakeNumber(Usuario ID, int nuevo, int numero) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Numero FROM IngresoEquipo WHERE Numero=? UNION SELECT Numero FROM IngresoNulo WHERE Numero=?",nuevo,nuevo).size()>0)
				throw new CException("El número de ingreso "+nuevo+" ya está usado.");
			Usuario_.ejecutar(ID,"UPDATE IngresoEquipo SET Numero=? WHERE Numero=?",nuevo,numero);
			Usuario_.ejecutar(ID,"UPDATE HistorialEquipo SET NumeroIngreso=? WHERE NumeroIngreso=?",nuevo,numero);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	static final String C_HISTORIAL="NumeroIngreso, Fecha, IdEstado, Comentario", F_HISTORIAL="intakeNumber, date, stateId/estadoId, comment";

	public Vector loadHistoryEntries(Usuario ID, int numero, int idEquipo) throws CException {
		return fichas(ID,facturacion.ent.Movimiento.class,"equipmentId, item, "+F_HISTORIAL,"SELECT IdEquipo, Item, "+C_HISTORIAL+" FROM HistorialEquipo WHERE NumeroIngreso=? AND IdEquipo=? ORDER BY Item",
				numero,idEquipo);
	}

	// Un paso nuevo lleva el item siguiente del equipo.
	public void insertHistoryEntry(Usuario ID, facturacion.ent.Movimiento m) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			m.item=Usuario_.get(ID,"SELECT COALESCE(MAX(Item), 0)+1 FROM HistorialEquipo WHERE IdEquipo=?",m.equipmentId).getInt(0,0);
			Usuario_.ejecutar(ID,"INSERT INTO HistorialEquipo(IdEquipo, Item, "+C_HISTORIAL+") VALUES(?, ?, ?, ?, ?, ?)",m.equipmentId,m.item,m.intakeNumber,
					m.date==null ? new Fecha().toInt() : m.date.toInt(),m.stateId!=0 ? m.stateId : m.estadoId,m.comment);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void updateHistoryEntry(Usuario ID, facturacion.ent.Movimiento m) throws CException {
		Usuario_.escribir(ID,0,"UPDATE HistorialEquipo SET Fecha=?, IdEstado=?, Comentario=? WHERE IdEquipo=? AND Item=?",m.date==null ? new Fecha().toInt() : m.date.toInt(),
				m.stateId!=0 ? m.stateId : m.estadoId,m.comment,m.equipmentId,m.item);
	}

	public void deleteHistoryEntry(Usuario ID, int idEquipo, int item) throws CException { Usuario_.escribir(ID,0,"DELETE FROM HistorialEquipo WHERE IdEquipo=? AND Item=?",idEquipo,item); }

	// ---- datos de la empresa (tabla Empresa, una fila; CompanyDataDialog) y sus códigos de actividad económica (ActividadEmpresa)

	static final String C_EMPRESA="Rut, Nombre, NombreCorto, Direccion, IdComuna, Fono1, Fono2, Fax, Celular, Email, CodigoSIISuc, Giro, Detalles, IdBodega, FechaResolFE, "
			+"NResolFE, FechaResolBoleta, NroResolBoleta, TitularCertificado, RutRepLegal, NombreContactoXML, FonoContactoXML, EmailContactoXML, NombreContactoAcepCom, "
			+"FonoContactoAcepCom, EmailContactoAcepCom, IdEmailFE";
	static final String F_EMPRESA="rut, nombre, nombreCorto, direccion, idComuna, fono1, fono2, fax, celular, email, codigoSIISuc, giro, detalles, idBodega, fechaResolFE, "
			+"nResolFE, fechaResolucionBoleta, nroResolucionBoleta, titularCertificado, rutRepLegal, nombreContactoXML, fonoContactoXML, emailContactoXML, nombreContactoAcepCom, "
			+"fonoContactoAcepCom, emailContactoAcepCom, idEmailFE";

	public reutil.Empresa getEmpresa(Usuario ID) throws CException {
		reutil.Empresa e=llenar(new reutil.Empresa(),Usuario_.leer(ID,0,"SELECT "+C_EMPRESA+" FROM Empresa"),0,F_EMPRESA);
		e.codigosActEco=fichas(ID,reutil.CodigoActEco.class,"codigo, nombre","SELECT Codigo, Nombre FROM ActividadEmpresa ORDER BY Orden");
		e.pais=Usuario_.leer(ID,0,"SELECT COALESCE(MAX(Valor), 0) FROM Opcion WHERE Nombre='pais'").getInt(0,0);
		return e;
	}

	// Graba los datos (el RUT de la empresa no cambia) y sus códigos de actividad, en su orden; permiso 2. Con su N° de resolución de
	// facturador electrónico la empresa factura electrónicamente (la opción electronicInvoicing, que AppContext lee al conectarse).
	public void saveEmpresa(Usuario ID, reutil.Empresa e) throws CException {
		Object[] v=valores(e,F_EMPRESA.replace("rut, ",""),0);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,2);
			Usuario_.ejecutar(ID,"UPDATE Empresa SET "+C_EMPRESA.replace("Rut, ","").replace(", ","=?, ")+"=?",v);
			Usuario_.ejecutar(ID,"DELETE FROM ActividadEmpresa");
			if(e.codigosActEco!=null) for(int i=0; i<e.codigosActEco.size(); i++)
				Usuario_.ejecutar(ID,"INSERT INTO ActividadEmpresa(Orden, Codigo, Nombre) VALUES(?, ?, ?)",i,e.codigosActEco.get(i).codigo,e.codigosActEco.get(i).nombre);
			Usuario_.ejecutar(ID,"UPDATE Opcion SET Valor=? WHERE Nombre='electronicInvoicing'",e.nResolFE>0 ? 1 : 0);
			SCon.finTrans(ID);
		} catch(Exception x) { throw SCon.cancelarOp(ID,x); }
	}

	// ---- más de las cartas de presentación (getCoverLetter, saveCoverLetter): anular, cambiar de número y eliminar (las nulas aparte)

	public void anularCarta(Usuario ID, int numero) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE CartaPresentacion SET Nula=1 WHERE Numero=? AND Nula=0",numero)==0) throw new CException("La carta N° "+numero+" no existe o ya está nula.");
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void cambiarNumeroCarta(Usuario ID, int nuevo, int numero) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Numero FROM CartaPresentacion WHERE Numero=?",nuevo).size()>0) throw new CException("Ya existe la carta N° "+nuevo+".");
			Usuario_.ejecutar(ID,"UPDATE CartaPresentacion SET Numero=? WHERE Numero=?",nuevo,numero);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void eliminarCarta(Usuario ID, int numero) throws CException { Usuario_.escribir(ID,0,"DELETE FROM CartaPresentacion WHERE Numero=? AND Nula=0",numero); }
	public void eliminarCartaNula(Usuario ID, int numero) throws CException { Usuario_.escribir(ID,0,"DELETE FROM CartaPresentacion WHERE Numero=? AND Nula=1",numero); }

	// ---- asistencia de empleados (Asistencia: por día y empleado, hora de entrada y de salida hhmmss y una nota)

	// Registra la hora de entrada o de salida (columna) del empleado ese día.
	static void marcarAsistencia(Usuario ID, Fecha fecha, int idEmpleado, String columna, Object valor) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE Asistencia SET "+columna+"=? WHERE Fecha=? AND IdEmpleado=?",valor,fecha.toInt(),idEmpleado)==0)
				Usuario_.ejecutar(ID,"INSERT INTO Asistencia(Fecha, IdEmpleado, "+columna+") VALUES(?, ?, ?)",fecha.toInt(),idEmpleado,valor);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void registerEntry(Usuario ID, Fecha fecha, int idEmpleado, reutil.Hora hora) throws CException { marcarAsistencia(ID,fecha,idEmpleado,"Entrada",hora.getSQL()); }
	public void registerExit(Usuario ID, Fecha fecha, int idEmpleado, reutil.Hora hora) throws CException { marcarAsistencia(ID,fecha,idEmpleado,"Salida",hora.getSQL()); }
	public void addNote(Usuario ID, Fecha fecha, int idEmpleado, String nota) throws CException { marcarAsistencia(ID,fecha,idEmpleado,"Nota",nota); }
	// "Borrar hora entrada y salida": sin entrada no queda salida.
	public void deleteEntry(Usuario ID, int idEmpleado, Fecha fecha) throws CException { marcarAsistencia(ID,fecha,idEmpleado,"Salida",null); marcarAsistencia(ID,fecha,idEmpleado,"Entrada",null); }
	public void deleteExit(Usuario ID, int idEmpleado, Fecha fecha) throws CException { marcarAsistencia(ID,fecha,idEmpleado,"Salida",null); }

	// ---- listas de selección: empleados, países, sectores de despacho, grupos de clientes, centros de costo (obras); nombres

	public String getCategoryName(Usuario ID, int id) throws CException { return getCampo(ID,"Categoria","Nombre","Id",id); }
	public String getManagementName(Usuario ID, int id) throws CException { return getCampo(ID,"Gerencia","Nombre","Id",id); }

	// RUT y nombre (Id como extra) de los empleados del estado (1 vigentes, 0 no, 2 todos) cuyo nombre o RUT tiene el texto; de la clase
	// Employee.KIND_SELLER (la elección de Datos de Vendedores) los que aún no son vendedores, las otras todos; la oficina (id 1) sólo si se pide.
	public Informe searchEmployees(Usuario ID, int estado, String texto, int clase, boolean conOficina) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT e.Rut, e.Nombre, e.Id FROM Empleado e WHERE (?=2 OR e.Inactivo=1-?) AND (UPPER(e.Nombre) LIKE ? OR "+RUT_SIMPLE.replace("Rut","e.Rut")+" LIKE ?)"
				+" AND (?<>2 OR NOT EXISTS(SELECT 1 FROM Vendedor v WHERE v.IdEmpleado=e.Id)) AND (? OR e.Id<>1) ORDER BY e.Nombre",estado,estado,"%"+texto.trim().toUpperCase()+"%",
				simple(texto)+"%",clase,conOficina);
		inf.setTitulosColumnas(new String[]{"RUT","Nombre"});
		inf.pasarAExtra(2,"Id");
		return inf;
	}

	public Informe listCountries(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Id FROM Pais WHERE ?=2 OR Estado=1-? ORDER BY Nombre",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"País"});
		inf.pasarAExtra(1,"Id");
		return inf;
	}

	public Informe listDispatchSectors(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT NombreCorto, Nombre, Id FROM SectorDespacho WHERE ?=2 OR Inactivo=1-? ORDER BY NombreCorto",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Código","Sector"});
		inf.pasarAExtra(2,"id");
		return inf;
	}

	public Vector listCustomerGroups(Usuario ID, int filtro) throws CException {
		return fichas(ID,facturacion.ent.ExcludedClient.class,"id, name","SELECT Id, Nombre FROM GrupoClientes ORDER BY Nombre");
	}

	// Código, nombre, dirección y comuna (id como extra) de los centros de costo del estado.
	public Informe getCostCenters(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT c.Codigo, c.Nombre, c.Direccion, COALESCE(o.Nombre, ''), c.Id FROM CentroCosto c LEFT JOIN Comuna o ON o.Id=c.IdComuna"
				+" WHERE ?=2 OR c.Inactivo=1-? ORDER BY c.Codigo",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Código","Nombre","Dirección","Comuna"});
		inf.pasarAExtra(4,"id");
		return inf;
	}

	public CostCenter findCostCenterByCode(Usuario ID, String codigo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM CentroCosto WHERE UPPER(Codigo)=UPPER(?)",codigo.trim());
		return inf.size()==0 ? null : getCostCenter(ID,inf.getInt(0,0));
	}

	public void moveCitiesToRegion(Usuario ID, Vector ciudades, int idRegion) throws CException { marcar(ID,"UPDATE Ciudad SET IdRegion=? WHERE Id=?",ciudades,idRegion); }

	// Motivos y estados de las listas de pagos (MotivoListaPagosV, EstadoListaPagosV, con las columnas que les agrega la mantención de sus
	// ventanas: Observacion, Inactivo): nombre y observación (id como extra) según su estado.
	static Informe conceptos(Usuario ID, String tabla, int estado) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Observacion, Id FROM "+tabla+" WHERE ?=2 OR Inactivo=1-? ORDER BY Nombre",estado,estado);
		inf.setTitulosColumnas(new String[]{"Nombre","Observación"});
		inf.pasarAExtra(2,"id");
		return inf;
	}

	public Informe listByStatus(Usuario ID, int estado) throws CException { return conceptos(ID,"MotivoListaPagosV",estado); }
	public Informe queryByStatus(Usuario ID, int estado) throws CException { return conceptos(ID,"EstadoListaPagosV",estado); }

	// Dirección, comuna, nombre y comentario (id como extra) de los lugares de entrega del cliente según su estado.
	public Informe getDeliveryPlaces(Usuario ID, int idCliente, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT l.Direccion, COALESCE(c.Nombre, ''), l.Nombre, l.Comentario, l.Id FROM LugarEntregaCliente l LEFT JOIN Comuna c ON c.Id=l.IdComuna"
				+" WHERE l.IdCliente=? AND (?=2 OR l.Inactivo=1-?) ORDER BY l.Direccion",idCliente,filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Dirección","Comuna","Nombre","Comentario"});
		inf.pasarAExtra(4,"id");
		return inf;
	}

	// Seleccione Dirección (AddressSelectDialog): tipo, dirección, comuna, comentario y nombre (id como extra) de las sucursales del cliente ("Sucursal"), de sus
	// lugares de entrega ("Otro": la ventana toma su lugar por el id), según su estado, y la dirección propia del cliente (id 0, vigente: no entre las inactivas).
	public Informe getDispatchPlaces(Usuario ID, int idCliente, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT 'Sucursal', s.Direccion, COALESCE(c.Nombre, ''), s.Comentario, s.Nombre, s.Id FROM SucursalCliente s LEFT JOIN Comuna c ON c.Id=s.IdComuna"
				+" WHERE s.IdCliente=? AND (?=2 OR s.Inactiva=1-?) UNION ALL SELECT 'Otro', l.Direccion, COALESCE(c.Nombre, ''), l.Comentario, l.Nombre, l.Id FROM LugarEntregaCliente l"
				+" LEFT JOIN Comuna c ON c.Id=l.IdComuna WHERE l.IdCliente=? AND (?=2 OR l.Inactivo=1-?) UNION ALL SELECT 'Propia', e.Direccion, COALESCE(c.Nombre, ''), '', e.Nombre, 0"
				+" FROM Cliente e LEFT JOIN Comuna c ON c.Id=e.IdComuna WHERE e.Id=? AND ?<>0 ORDER BY 1 DESC, 2",idCliente,filtro,filtro,idCliente,filtro,filtro,idCliente,filtro);
		inf.pasarAExtra(5,"id");
		return inf;
	}

	// Direcciones de despacho especiales (DireccionDespacho, las de Mantención de Direcciones de Despacho Especiales).
	public Vector getDeliveryAddresses(Usuario ID) throws CException { return fichas(ID,DeliveryAddress.class,"id, "+F_DIRECCION,"SELECT Id, "+C_DIRECCION+" FROM DireccionDespacho ORDER BY Nombre"); }
	public Object getDeliveryAddress(Usuario ID, int id) throws CException { return getDispatchAddress(ID,id); }

	// Las cuentas de e-mail (CuentaEmail; Inactiva 1: no vigente) cuyo e-mail empieza con el texto.
	public Informe searchEmails(Usuario ID, String texto, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Email, Id FROM CuentaEmail WHERE (?=2 OR Inactiva=1-?) AND UPPER(Email) LIKE ? ORDER BY Email",filtro,filtro,"%"+texto.trim().toUpperCase()+"%");
		inf.setTitulosColumnas(new String[]{"E-mail"});
		inf.pasarAExtra(1,"id");
		return inf;
	}

	// Los usuarios vigentes a quienes mandar un mensaje (Nick como extra idUsuario), por nombre.
	public Informe getRecipients(Usuario ID, int idCentroCosto) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CASEWHEN(Nombre='', Nick, Nombre), Nick FROM Usuario WHERE Inactivo=0 ORDER BY 1");
		inf.setTitulosColumnas(new String[]{"Destinatario"});
		inf.pasarAExtra(1,"idUsuario");
		return inf;
	}

	// ---- entregas programadas (EntregaProgramada: cliente, su sucursal, lista de precios, turno, días de la semana 1..7 como "1,3,5", nota,
	// quién y cuándo; sus líneas en EntregaProgramadaDetalle)

	static final String C_ENTREGA="IdCliente, IdSucursal, IdListaPrecios, ConIva, Turno, Nota", F_ENTREGA="clientId, branchId, priceListId, taxIncluded, shift, note";

	public facturacion.ent.Delivery loadDelivery(Usuario ID, long id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id, "+C_ENTREGA+", Usuario, Registrada, Dias FROM EntregaProgramada WHERE Id=?",id);
		if(inf.size()==0) return null;
		facturacion.ent.Delivery d=llenar(new facturacion.ent.Delivery(),inf,0,"id, "+F_ENTREGA+", userName, registeredAt");
		for(String x: (""+inf.get(0,9)).split(",")) if(x.trim().length()>0) d.days.add(Integer.valueOf(x.trim()));
		d.lines=fichas(ID,DocumentLine.class,"productId, code, description, quantity, unitPrice, discountPercent","SELECT IdProducto, Codigo, Descripcion, Cantidad, Precio, Descuento FROM EntregaProgramadaDetalle"
				+" WHERE IdEntrega=? ORDER BY Linea",id);
		d.recalculate();
		return d;
	}

	// Graba la entrega y sus líneas (nueva: quién y cuándo); devuelve su id.
	static int grabarEntrega(Usuario ID, facturacion.ent.Delivery d) throws CException {
		boolean nueva=d.id==0;
		d.id=grabar(ID,"EntregaProgramada",C_ENTREGA,d,F_ENTREGA);
		StringBuilder dias=new StringBuilder();
		for(Object x: d.days) dias.append(dias.length()==0 ? "" : ",").append(x);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"UPDATE EntregaProgramada SET Dias=? WHERE Id=?",dias.toString(),d.id);
			if(nueva) Usuario_.ejecutar(ID,"UPDATE EntregaProgramada SET Usuario=?, Registrada=? WHERE Id=?",ID.nick,new Fecha()+" "+new reutil.Hora(),d.id);
			Usuario_.ejecutar(ID,"DELETE FROM EntregaProgramadaDetalle WHERE IdEntrega=?",d.id);
			for(int i=0; i<d.lines.size(); i++) {
				DocumentLine l=(DocumentLine)d.lines.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO EntregaProgramadaDetalle(IdEntrega, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Descuento) VALUES(?, ?, ?, ?, ?, ?, ?, ?)",d.id,i,
						l.productId,l.code,l.description,l.quantity,l.unitPrice,l.discountPercent);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return d.id;
	}

	public int insertDelivery(Usuario ID, facturacion.ent.Delivery d) throws CException { return grabarEntrega(ID,d); }
	public void updateDelivery(Usuario ID, facturacion.ent.Delivery d) throws CException { grabarEntrega(ID,d); }

	public void deleteDelivery(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM EntregaProgramadaDetalle WHERE IdEntrega=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM EntregaProgramada WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Cambia el id de la entrega por uno no usado.
	public void changeDeliveryId(Usuario ID, int id, long nuevo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Id FROM EntregaProgramada WHERE Id=?",nuevo).size()>0) throw new CException("Ya existe la entrega "+nuevo+".");
			Usuario_.ejecutar(ID,"UPDATE EntregaProgramada SET Id=? WHERE Id=?",nuevo,id);
			Usuario_.ejecutar(ID,"UPDATE EntregaProgramadaDetalle SET IdEntrega=? WHERE IdEntrega=?",nuevo,id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// La carpeta donde se imprimen los documentos a archivo (opción rutaSalida).
	public String getOutputPath(Usuario ID) throws CException { return new CatalogService_().getString(ID,"rutaSalida"); }

	// ---- vendedores (Vendedor de CatalogService_): su ficha con sus documentos de venta y sus cotizaciones de los últimos 90 días

	public facturacion.ent.SellerDetail getSellerDetail(Usuario ID, int idEmpleado) throws CException {
		facturacion.ent.SellerDetail d=new facturacion.ent.SellerDetail();
		d.seller=new CatalogService_().getSeller(ID,idEmpleado);
		if(d.seller==null) return null;
		int desde=haceDias(90);
		d.documents=Usuario_.leer(ID,0,"SELECT Tipo, Fecha, CAST(Numero AS INT), Tipo, IdCliente FROM Documento WHERE IdVendedor=? AND Compra=0 AND Nula=0 AND Fecha>=? AND Tipo<>?"
				+" ORDER BY Fecha DESC, Numero DESC",idEmpleado,desde,DocumentTypes.QUOTATION);
		for(int i=0; i<d.documents.size(); i++) d.documents.set(i,0,DocumentTypes.nameOf(d.documents.getInt(i,0)));
		d.documents.pasarAFechas(1);
		d.documents.setTitulosColumnas(new String[]{"Tipo","Fecha","N°"}); // el tipo y el cliente pasan a las columnas extra (SellerDialog abre el documento)
		d.documents.pasarAExtra(4,"IdCliente");
		d.documents.pasarAExtra(3,"Tipo");
		d.quotes=Usuario_.leer(ID,0,"SELECT Fecha, CAST(Numero AS INT) FROM Documento WHERE IdVendedor=? AND Tipo=? AND Nula=0 AND Fecha>=? ORDER BY Fecha DESC",idEmpleado,DocumentTypes.QUOTATION,desde);
		d.quotes.pasarAFechas(0);
		d.quotes.setTitulosColumnas(new String[]{"Fecha","Cotización"}); // SellerDialog abre la cotización por el número de la columna 1
		return d;
	}

	// La fecha (aaaammdd) de hace tantos días.
	static int haceDias(int dias) { return reutil.UtilFechas.sumarDias(new Fecha(),-dias).toInt(); }

	public String getCommissionListName(Usuario ID, int id) throws CException { return getCampo(ID,"ListaComisionesSP","Nombre","Id",id); }

	// ---- firma digitalizada de un empleado: una imagen (Imagen, dueño 'Firma') cuyo id queda en Empleado.IdFirma; grabar otra la reemplaza

	public int saveSignature(Usuario ID, int idEmpleado, Archivo a) throws CException {
		deleteSignature(ID,idEmpleado);
		agregarImagen(ID,"Firma",idEmpleado,a);
		int id=Usuario_.leer(ID,0,"SELECT MAX(Id) FROM Imagen WHERE Dueno='Firma' AND IdDueno=?",idEmpleado).getInt(0,0);
		Usuario_.escribir(ID,0,"UPDATE Empleado SET IdFirma=? WHERE Id=?",id,idEmpleado);
		return id;
	}

	public Archivo loadSignature(Usuario ID, int id) throws CException { return loadImage(ID,id); }

	public void deleteSignature(Usuario ID, int idEmpleado) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM Imagen WHERE Dueno='Firma' AND IdDueno=?",idEmpleado);
			Usuario_.ejecutar(ID,"UPDATE Empleado SET IdFirma=0 WHERE Id=?",idEmpleado);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- fórmulas de impuestos específicos (FormulaEspecifica: componente base y variable de un impuesto desde una fecha inicial)

	static final String F_FORMULA="idImpuesto, fechaInicial, compBase, compVariable";

	public facturacion.ent.FormulaEspecifica obtenerFormulaEspecifica(Usuario ID, int idImpuesto, Fecha fecha) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdImpuesto, FechaInicial, CompBase, CompVariable FROM FormulaEspecifica WHERE IdImpuesto=? AND FechaInicial=?",idImpuesto,fecha.toInt());
		return inf.size()==0 ? null : llenar(new facturacion.ent.FormulaEspecifica(),inf,0,F_FORMULA);
	}

	public String obtenerNombreImpuesto(Usuario ID, int id) throws CException { return getCampo(ID,"Impuesto","Nombre","Id",id); }

	public void agregarFormulaEspecifica(Usuario ID, facturacion.ent.FormulaEspecifica f) throws CException {
		if(obtenerFormulaEspecifica(ID,f.idImpuesto,f.fechaInicial)!=null) throw new CException("Ya existe la fórmula de ese impuesto desde el "+f.fechaInicial+".");
		Usuario_.escribir(ID,0,"INSERT INTO FormulaEspecifica(IdImpuesto, FechaInicial, CompBase, CompVariable) VALUES(?, ?, ?, ?)",valores(f,F_FORMULA,0));
	}

	public void modificarFormulaEspecifica(Usuario ID, facturacion.ent.FormulaEspecifica f) throws CException {
		Usuario_.escribir(ID,0,"UPDATE FormulaEspecifica SET CompBase=?, CompVariable=? WHERE IdImpuesto=? AND FechaInicial=?",f.compBase,f.compVariable,f.idImpuesto,f.fechaInicial.toInt());
	}

	// Fecha inicial, código del SII y nombre (id del impuesto como extra) de cada fórmula, la más nueva primero.
	public Informe getTaxFormulas(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT f.FechaInicial, i.CodigoSII, i.Nombre, f.IdImpuesto FROM FormulaEspecifica f JOIN Impuesto i ON i.Id=f.IdImpuesto ORDER BY i.CodigoSII, f.FechaInicial DESC");
		inf.pasarAFechas(0);
		inf.setTitulosColumnas(new String[]{"Fecha inicial","Cód.SII","Impuesto"});
		inf.pasarAExtra(3,"idImpuesto");
		return inf;
	}

	// ---- correcciones de costos (CorreccionCosto: número, n° de orden, fecha, título, observaciones, quién, Nula 1 y su revisión; sus
	// líneas en CorreccionCostoDetalle). Grabarla pone a cada producto su nuevo costo unitario.

	static final String C_CORRECCION="NumeroOrden, Fecha, Titulo, Observaciones, Usuario, Nula, Revision", F_CORRECCION="orderNumber, date, title, observations, user, status/estado, revision/numRevisiones";

	public facturacion.ent.Correccion getCostCorrection(Usuario ID, int numero) throws CException {
		facturacion.ent.Correccion c=ficha(ID,new facturacion.ent.Correccion(),"SELECT Numero, "+C_CORRECCION+" FROM CorreccionCosto WHERE Numero=?",numero,"number/id, "+F_CORRECCION);
		if(c!=null) c.details=fichas(ID,facturacion.ent.CorrectionDetail.class,"itemId/productId, costoUnitario, costoTotal", // el listado lee el producto como itemId
				"SELECT IdProducto, CostoUnitario, CostoTotal FROM CorreccionCostoDetalle WHERE Numero=? ORDER BY Linea",numero);
		return c;
	}

	// La toma de inventario N° numero como Historial de Movimientos de Stock (lista vales) la muestra: sus productos con su costo unitario.
	public facturacion.ent.Correccion getCorrection(Usuario ID, int numero) throws CException {
		return CatalogService_.buscarVale(ID,new facturacion.ent.Correccion(),DocumentTypes.INVENTORY_COUNT,numero,facturacion.ent.CorrectionDetail.class);
	}

	// Graba la corrección (nueva: el número siguiente, y el de orden siguiente si no trae uno; si no, una revisión más) con sus líneas.
	static void grabarCorreccion(Usuario ID, facturacion.ent.Correccion c, boolean nueva) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(nueva) {
				c.number=Usuario_.get(ID,"SELECT COALESCE(MAX(Numero), 0)+1 FROM CorreccionCosto").getInt(0,0);
				if(c.orderNumber==0) c.orderNumber=Usuario_.get(ID,"SELECT COALESCE(MAX(NumeroOrden), 0)+1 FROM CorreccionCosto").getInt(0,0);
				Usuario_.ejecutar(ID,"INSERT INTO CorreccionCosto(Numero, NumeroOrden, Fecha, Titulo, Observaciones, Usuario) VALUES(?, ?, ?, ?, ?, ?)",c.number,c.orderNumber,
						(c.date==null ? new Fecha() : c.date).toInt(),c.title,c.observations,ID.nick);
			} else if(Usuario_.ejecutar(ID,"UPDATE CorreccionCosto SET Titulo=?, Observaciones=?, Revision=Revision+1 WHERE Numero=? AND Nula=0",c.title,c.observations,c.number)==0)
				throw new CException("La corrección N° "+c.number+" no existe o está nula.");
			Usuario_.ejecutar(ID,"DELETE FROM CorreccionCostoDetalle WHERE Numero=?",c.number);
			for(int i=0; i<c.details.size(); i++) {
				facturacion.ent.CorrectionDetail d=(facturacion.ent.CorrectionDetail)c.details.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO CorreccionCostoDetalle(Numero, Linea, IdProducto, CostoUnitario, CostoTotal) VALUES(?, ?, ?, ?, ?)",c.number,i+1,d.productId,d.costoUnitario,d.costoTotal);
				Usuario_.ejecutar(ID,"UPDATE Producto SET CostoPromedio=? WHERE Id=?",d.costoUnitario,d.productId);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public Vector insertCostCorrection(Usuario ID, facturacion.ent.Correccion c) throws CException {
		grabarCorreccion(ID,c,true);
		return new Vector<Integer>(java.util.Arrays.asList(c.number,c.orderNumber));
	}

	public void updateCostCorrection(Usuario ID, facturacion.ent.Correccion c) throws CException { grabarCorreccion(ID,c,false); }
	public void annulCostCorrection(Usuario ID, int numero) throws CException { Usuario_.escribir(ID,0,"UPDATE CorreccionCosto SET Nula=1 WHERE Numero=?",numero); }

	public void changeCostCorrectionNumber(Usuario ID, int numero, int nuevo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.get(ID,"SELECT Numero FROM CorreccionCosto WHERE Numero=?",nuevo).size()>0) throw new CException("Ya existe la corrección N° "+nuevo+".");
			Usuario_.ejecutar(ID,"UPDATE CorreccionCosto SET Numero=? WHERE Numero=?",nuevo,numero);
			Usuario_.ejecutar(ID,"UPDATE CorreccionCostoDetalle SET Numero=? WHERE Numero=?",nuevo,numero);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Columnas de cada tabla y los campos de su ficha, en el mismo orden (lectura y grabar).
	static final String C_BODEGA="Codigo, Nombre, IdSucursal, Direccion, IdComuna, Inactiva", F_BODEGA="code, name/description/nombre, branchId, address/direccion, comunaId, status";
	static final String BODEGA="SELECT Id, "+C_BODEGA+" FROM Bodega ", CAMPOS_BODEGA="id, "+F_BODEGA;
	static final String C_BANCO="Codigo, Nombre", F_BANCO="code, name";
	static final String C_CUENTA="IdBanco, Numero, Nombre, Tipo, Moneda, Inactiva, PorDefecto, PorDefectoTC, PorDefectoTD, PorDefectoPagoTD, PorDefectoVV, PorDefectoTR, PorDefectoCH",
			F_CUENTA="bankId, number/accountNumber/numero, name/description, type/kind/cashType, currency, inactive, defaultOtherScreens, defaultCreditReceipts, defaultDebitReceipts, defaultDebitPayments, "
			+"defaultVoucherPayments, defaultTransferPayments, defaultChequePayments";
	static final String C_EMPLEADO="Nombre, Rut, Email, IdSucursal, Inactivo, IdFirma, Direccion, IdComuna, Fono1, Fono2, Fax, Celular, Notas",
		F_EMPLEADO="name/fullName, rut, email, branchId, inactive, signatureId, address, comunaId, phone1/fono, phone2, fax, mobile, notes";
	static final String C_CENTRO="Codigo, Nombre, IdCliente, IdVendedor, Inactivo, Direccion, IdComuna, IdGerencia, Notas",
		F_CENTRO="code, name/description, clientId, sellerId, inactive, address, communeId, managementId, notes";
	static final String C_CATEGORIA="Nombre, IdClasificacion", F_CATEGORIA="name, classificationId";

	// id -1: la bodega por defecto (opción bodegaPorDefecto).
	public Warehouse findWarehouse(Usuario ID, int id) throws CException {
		if(id==-1) id=new CatalogService_().getIntOption(ID,"bodegaPorDefecto");
		return ficha(ID,new Warehouse(),BODEGA+"WHERE Id=?",id,CAMPOS_BODEGA);
	}

	public Warehouse findDefaultWarehouse(Usuario ID, Object id) throws CException { return findWarehouse(ID,(Integer)id); }

	public void establecerBodegaPorDefecto(Usuario ID, int id) throws CException { CatalogService_.setOpciones(ID,"bodegaPorDefecto",id); }

	public Bank getBank(Usuario ID, int id) throws CException {
		return ficha(ID,new Bank(),"SELECT Id, "+C_BANCO+" FROM Banco WHERE Id=?",id,"id, "+F_BANCO);
	}

	public BankAccount getBankAccount(Usuario ID, int id) throws CException {
		return ficha(ID,new BankAccount(),CUENTA+"WHERE Id=?",id,CAMPOS_CUENTA);
	}

	public BankAccount getAccount(Usuario ID, int id) throws CException { return getBankAccount(ID,id); }

	// Con sus cargos (Datos de Empleados, pestaña Cargo), guardados como los rangos.
	public Employee getEmployee(Usuario ID, int id) throws CException {
		Employee e=ficha(ID,new Employee(),"SELECT Id, "+C_EMPLEADO+" FROM Empleado WHERE Id=?",id,"id/employeeId/code, "+F_EMPLEADO);
		if(e!=null) e.cargos=leerRangos(ID,"Empleado",id);
		return e;
	}

	// El centro de costo; el 0 (ninguno) es "* no clasificado *", como lo muestra Emisión de Orden de Compra (FormularioOrdenCompra lo lee así)
	public CostCenter getCostCenter(Usuario ID, int id) throws CException {
		if(id==0) { CostCenter c=new CostCenter(); c.name=c.description="* no clasificado *"; return c; }
		return ficha(ID,new CostCenter(),"SELECT Id, "+C_CENTRO+" FROM CentroCosto WHERE Id=?",id,"id/centerId, "+F_CENTRO);
	}

	public Classification getClassification(Usuario ID, int id) throws CException {
		return ficha(ID,new Classification(),"SELECT Id, "+C_CLASIFICACION+" FROM Clasificacion WHERE Id=?",id,"id/classificationId, "+F_CLASIFICACION);
	}

	public Category getCategory(Usuario ID, int id) throws CException {
		return ficha(ID,new Category(),"SELECT Id, "+C_CATEGORIA+" FROM Categoria WHERE Id=?",id,"id, "+F_CATEGORIA);
	}

	// Una comuna con la región de su ciudad.
	// Sin esa comuna (el proveedor o cliente que crea una importación masiva no tiene) una vacía: quienes la piden leen su nombre y región.
	public Comuna getComuna(Usuario ID, int id) throws CException {
		Comuna c=ficha(ID,new Comuna(),"SELECT Id, Nombre, IdCiudad, "+REGION_COMUNA+" FROM Comuna WHERE Id=?",id,"id, nombre, idCiudad, idRegion");
		return c==null ? new Comuna() : c;
	}

	static final String REGION_COMUNA="(SELECT IdRegion FROM Ciudad WHERE Id=IdCiudad)";

	// La comuna por su nombre o por su código (su Id, el communeCode de un lugar de despacho); sin ella, una vacía, como la de arriba.
	public Comuna getComuna(Usuario ID, String nombre) throws CException {
		Comuna c=ficha(ID,new Comuna(),"SELECT Id, Nombre, IdCiudad, "+REGION_COMUNA+" FROM Comuna WHERE UPPER(Nombre)=UPPER(?)",nombre,"id, nombre, idCiudad, idRegion");
		return c!=null ? c : getComuna(ID,nombre.matches("[0-9]+") ? Integer.parseInt(nombre) : 0);
	}

	public Comuna loadComuna(Usuario ID, int id) throws CException { return getComuna(ID,id); }

	// Sin esa región (la de una comuna vacía, ver getComuna) una vacía.
	public Region loadRegion(Usuario ID, Object id) throws CException {
		Region r=ficha(ID,new Region(),"SELECT Id, Numero, Nombre, Inactiva FROM Region WHERE Id=?",id,"id, numero, nombre, inactiva");
		return r==null ? new Region() : r;
	}

	public Brand getBrand(Usuario ID, int id) throws CException {
		return ficha(ID,new Brand(),"SELECT Id, Nombre FROM Marca WHERE Id=?",id,"id, name");
	}

	public Contact2 getContact(Usuario ID, int id) throws CException {
		return ficha(ID,new Contact2(),"SELECT Id, "+C_CONTACTO2+" FROM ContactoCliente WHERE Id=?",id,"id, "+F_CONTACTO2);
	}

	public void deleteContact(Usuario ID, int id) throws CException { Usuario_.escribir(ID,0,"DELETE FROM ContactoCliente WHERE Id=?",id); }

	// Impresoras de la empresa (reutil.Impresora: id y nombre).
	public Vector getPrinters(Usuario ID) throws CException {
		return fichas(ID,Impresora.class,"id, "+F_IMPRESORA,"SELECT Id, "+C_IMPRESORA+" FROM Impresora ORDER BY Nombre");
	}


	// Las bodegas inactivas (nivel DocumentTypes.INACTIVE), todas (ALL) o las vigentes.
	public Vector getWarehouses(Usuario ID, int nivel) throws CException {
		return fichas(ID,Warehouse.class,CAMPOS_BODEGA,BODEGA+(nivel==DocumentTypes.ALL ? "" : "WHERE Inactiva="+(nivel==DocumentTypes.INACTIVE ? 1 : 0))+" ORDER BY Nombre");
	}
	public Vector getWarehouses(Usuario ID, String alcance) throws CException { return getWarehouses(ID,DocumentTypes.ACTIVE); }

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
		return fichas(ID,Comuna.class,"id, nombre, idCiudad, idRegion","SELECT Id, Nombre, IdCiudad, "+REGION_COMUNA+" FROM Comuna WHERE IdCiudad=? OR ?=0 ORDER BY Nombre",idCiudad,idCiudad);
	}

	// Categorías de la clasificación (todas con 0), por nombre, con sus subcategorías (las ventanas de clasificación agregan productos a la primera).
	public Vector getCategories(Usuario ID, int idClasificacion) throws CException {
		return conSubcategorias(ID,fichas(ID,Category.class,"id, name, classificationId","SELECT Id, Nombre, IdClasificacion FROM Categoria WHERE IdClasificacion=? OR ?=0 ORDER BY Nombre",idClasificacion,idClasificacion));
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
	// La imagen del producto por su id (getProductImages), no por su lugar como deleteImage.
	public void deleteProductImage(Usuario ID, int idProducto, int id) throws CException { Usuario_.escribir(ID,0,"DELETE FROM Imagen WHERE Id=? AND Dueno='Producto' AND IdDueno=?",id,idProducto); }
	public void deleteImage(Usuario ID, int idProducto, int indice) throws CException { eliminarImagen(ID,"Producto",idProducto,indice); }

	// ---- condiciones de pago (CondicionPago; PorDefecto 1: la que se propone, PorDefectoBoletas 1: en boletas, PorDefectoProveedores 1: a proveedores; ExentaCredito 1: sin revisión de crédito). Su detalle, forma, plan y tipo de pago se nombran por su id.

	static final String CONDICION="SELECT Id, Descripcion, Dias, PorDefecto, ExentaCredito, Codigo, Tipo, MedioPago, PorDefectoBoletas, PorDefectoProveedores FROM CondicionPago ";
	static final String CAMPOS_CONDICION="id/conditionId/detailId/methodId/paymentMethodId/planId/paymentPlanId/configId/paymentTypeId, description/name/text, days, defaultForOtherDocs, creditExempt/skipCreditCheck, code, "
			+"type, paymentMethodCode, defaultForBoletas, defaultForNewSuppliers";

	public PaymentCondition getPaymentCondition(Usuario ID, int id) throws CException { return ficha(ID,new PaymentCondition(),CONDICION+"WHERE Id=?",id,CAMPOS_CONDICION); }
	// La de proveedores nuevos: la piden las ventanas de compras.
	public PaymentCondition getDefaultPaymentCondition(Usuario ID) throws CException { return ficha(ID,new PaymentCondition(),CONDICION+"WHERE PorDefectoProveedores=? ORDER BY Id",1,CAMPOS_CONDICION); }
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
			if(c.defaultForBoletas==1) Usuario_.ejecutar(ID,"UPDATE CondicionPago SET PorDefectoBoletas=0");
			if(c.defaultForNewSuppliers==1) Usuario_.ejecutar(ID,"UPDATE CondicionPago SET PorDefectoProveedores=0");
			if(nueva) c.id=SCon.getId(ID,"CondicionPago");
			String d=c.description;
			if(nueva) Usuario_.ejecutar(ID,"INSERT INTO CondicionPago(Id, Descripcion, Dias, PorDefecto, Codigo, Tipo, MedioPago, PorDefectoBoletas, PorDefectoProveedores) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
					c.id,d,c.days,c.defaultForOtherDocs,c.code,c.type,c.paymentMethodCode,c.defaultForBoletas,c.defaultForNewSuppliers);
			else Usuario_.ejecutar(ID,"UPDATE CondicionPago SET Descripcion=?, Dias=?, PorDefecto=?, Codigo=?, Tipo=?, MedioPago=?, PorDefectoBoletas=?, PorDefectoProveedores=? WHERE Id=?",
					d,c.days,c.defaultForOtherDocs,c.code,c.type,c.paymentMethodCode,c.defaultForBoletas,c.defaultForNewSuppliers,c.id);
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
		String[] cols=columnas.split(", ");
		Object[] valores=valores(o,campos,1);
		int id;
		try {
			id=o.getClass().getField("id").getInt(o);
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

	// Los valores de los campos nombrados de o (de cada lista de nombres, el primero con valor; Fecha como aaaammdd), con extra lugares al final.
	static Object[] valores(Object o, String campos, int extra) throws CException {
		String[] cs=campos.split(", ");
		Object[] valores=new Object[cs.length+extra];
		try {
			for(int i=0; i<cs.length; i++) for(String nombre: cs[i].split("/")) {
				Object v=o.getClass().getField(nombre).get(o);
				if(v instanceof Fecha) v=((Fecha)v).toInt();
				if(v instanceof reutil.Hora) v=((reutil.Hora)v).getSQL();
				if(valores[i]==null || "".equals(valores[i]) || Integer.valueOf(0).equals(valores[i]) || valores[i] instanceof BigDecimal && ((BigDecimal)valores[i]).signum()==0) valores[i]=v;
			}
		} catch(ReflectiveOperationException e) { throw CException.get(e); }
		return valores;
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
	// Las de Definición de Cuentas Bancarias Propias son cuentas de banco (Tipo 3; 1 y 2 son la caja y la caja chica, como las leen las demás
	// ventanas): su corriente/ahorro no se guarda en Tipo; su nombre, el que muestran las ventanas de abonos, cargos y depósitos, es su número.
	public int insertBankAccount(Usuario ID, BankAccount c) throws CException {
		c.type=3;
		c.name=c.number;
		return grabar(ID,"CuentaBancaria",C_CUENTA,c,F_CUENTA);
	}
	public void updateBankAccount(Usuario ID, BankAccount c) throws CException { insertBankAccount(ID,c); }
	public void deleteBankAccount(Usuario ID, int id) throws CException { eliminarFicha(ID,"CuentaBancaria",id); }
	public int insertEmployee(Usuario ID, Employee e) throws CException { return grabarConRangos(ID,"Empleado",C_EMPLEADO,e,F_EMPLEADO,e.cargos); }
	public void updateEmployee(Usuario ID, Employee e) throws CException { grabarConRangos(ID,"Empleado",C_EMPLEADO,e,F_EMPLEADO,e.cargos); }
	public void deleteEmployee(Usuario ID, int id) throws CException { eliminarFicha(ID,"Empleado",id,"SELECT Id FROM Documento WHERE IdVendedor=?"); }
	public int insertCostCenter(Usuario ID, CostCenter c) throws CException { return grabar(ID,"CentroCosto",C_CENTRO,c,F_CENTRO); }
	public void updateCostCenter(Usuario ID, CostCenter c) throws CException { grabar(ID,"CentroCosto",C_CENTRO,c,F_CENTRO); }
	public void deleteCostCenter(Usuario ID, int id) throws CException { eliminarFicha(ID,"CentroCosto",id); }
	public int insertWarehouse(Usuario ID, Warehouse w) throws CException { return grabar(ID,"Bodega",C_BODEGA,w,F_BODEGA); }
	public void updateWarehouse(Usuario ID, Warehouse w) throws CException { grabar(ID,"Bodega",C_BODEGA,w,F_BODEGA); }
	public void deleteWarehouse(Usuario ID, int id) throws CException { eliminarFicha(ID,"Bodega",id,"SELECT IdBodega FROM MovimientoStock WHERE IdBodega=?"); }
	// Una categoría de cotización (Category2: nombre, estado 0 vigente o 1 no; Mantención de Categorías de Cotizaciones) va a CategoriaCotizacion.
	static final String C_CATEGORIA_COT="Nombre, Estado", F_CATEGORIA_COT="name, status";
	public Vector getQuoteCategories(Usuario ID, int filtro) throws CException {
		return fichas(ID,facturacion.ent.Category2.class,"id, "+F_CATEGORIA_COT,"SELECT Id, "+C_CATEGORIA_COT+" FROM CategoriaCotizacion WHERE (?=2 OR Estado=1-?) ORDER BY Nombre",filtro,filtro);
	}
	// Una de productos nace con su subcategoría "* sin clasificar *", la primera, a la que van los productos que se le agregan (Clasificación de Productos).
	public int insertCategory(Usuario ID, Object c) throws CException {
		if(c instanceof facturacion.ent.Category2) return grabar(ID,"CategoriaCotizacion",C_CATEGORIA_COT,c,F_CATEGORIA_COT);
		int id=grabar(ID,"Categoria",C_CATEGORIA,c,F_CATEGORIA);
		Usuario_.escribir(ID,0,"INSERT INTO SubCategoria(Id, Nombre, IdCategoria) VALUES((SELECT COALESCE(MAX(Id), 0)+1 FROM SubCategoria), '* sin clasificar *', ?)",id);
		return id;
	}
	public void updateCategory(Usuario ID, Object c) throws CException {
		if(c instanceof facturacion.ent.Category2) grabar(ID,"CategoriaCotizacion",C_CATEGORIA_COT,c,F_CATEGORIA_COT);
		else grabar(ID,"Categoria","Nombre",c,"name"); // Renombrar: su clasificación queda
	}
	public void deleteCategory(Usuario ID, int id) throws CException { eliminarFicha(ID,"Categoria",id); }
	public void deleteQuoteCategory(Usuario ID, int id) throws CException { eliminarFicha(ID,"CategoriaCotizacion",id); }

	// ---- listas de precios y precios (PrecioLista: por modo, el precio neto y bruto, el factor sobre la lista base o el margen sobre el costo;
	// PrecioEspecial: el de un cliente, que manda sobre las listas)

	// Con sus márgenes, factores, descuento máximo, prioridad y redondeos por omisión; sus reglas de margen por código en Rangos.
	static final String C_LISTA="Nombre, IncluyeIva, IdListaBase, Activa, Tipo, MargenProductos, MargenServicios, FactorProductos, FactorServicios, ValorAdicional, "+
			"DescuentoMaximo, Prioridad, Visible, RedondeoNetos, RedondeoBrutos, RedondeoPonderados, Ponderable";
	static final String F_LISTA="name/description, priceIncludesTax/taxIncluded, baseListId, active, type, productMargin, serviceMargin, productFactor, serviceFactor, "+
			"additionalValue, maxDiscount, priorityMode/priority, visibleInProducts/showInItems, roundNetPrices/roundNet, roundGrossPrices/roundGross, roundWeightedPrices, "+
			"weightedPricing/weightedPrices/weighted/quantityPricing";
	// Los nombres de Prioridad, Visible, los redondeos y Ponderable se leen iguales; se guarda el que escribe la ventana de la lista: Listas GLOBALES
	// priorityMode, visibleInProducts y weightedPricing, PARCIALES priority, showInItems y weightedPrices, ambas roundNetPrices y roundGrossPrices.
	// Y queda activa, como Activa por omisión: ninguna ventana marca active (Emisión de Boleta da PsC sólo con listas activas).
	static PriceList comoSuVentana(PriceList l) {
		l.active=1;
		boolean parcial=l.type==PriceList.PARTIAL;
		l.priorityMode=l.priority=parcial ? l.priority : l.priorityMode;
		l.visibleInProducts=l.showInItems=parcial ? l.showInItems : l.visibleInProducts;
		l.roundNet=l.roundNetPrices; l.roundGross=l.roundGrossPrices;
		l.weightedPricing=l.weightedPrices=l.weighted=l.quantityPricing=parcial ? l.weightedPrices : l.weightedPricing;
		return l;
	}

	// conPrecios: con el precio de cada producto de la lista (precioEnLista), bruto si sus precios incluyen IVA (las etiquetas de BarcodePrintDialog)
	public PriceList getPriceList(Usuario ID, int id, boolean conPrecios) throws CException {
		PriceList l=ficha(ID,new PriceList(),"SELECT Id, "+C_LISTA+" FROM ListaPrecios WHERE Id=?",id,"id, "+F_LISTA);
		if(l!=null) l.marginRules=leerRangos(ID,"ListaPrecios",id);
		if(l!=null && conPrecios) try {
			SCon.tomarConLect(ID);
			for(Integer p: Usuario_.get(ID,"SELECT IdProducto FROM PrecioLista WHERE IdListaPrecios=?",id).getIntsEnCol(0)) {
				BigDecimal[] precio=precioEnLista(ID,id,p);
				if(precio!=null) l.prices.put(p,precio[l.priceIncludesTax==1 ? 1 : 0]);
			}
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return l;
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
	// Lo que leen los vales de stock: si se ingresa el código del producto (opción ingresoCodigoVales) y su papel, listo para imprimir (en
	// puntos: la ventana lo pasa tal cual al impresor del vale). Sin bodega: la que traiga la dejaría fija; la ventana propone la por defecto.
	public facturacion.ent.DatosIniciales loadInitialData(Usuario ID) throws CException {
		facturacion.ent.DatosIniciales d=new facturacion.ent.DatosIniciales();
		d.useProductCode=d.codeEntry=d.mostrarCodigo=new CatalogService_().getIntOption(ID,"ingresoCodigoVales");
		d.formatoImpresion=new CatalogService_().getPaperLayout(ID);
		d.formatoImpresion.normalize(); // ValeEntradaDialogo la usa tal cual (sus medidas en puntos)
		d.printFormat=new CatalogService_().loadAdjustmentPrintSettings(ID); // el de los vales de ajuste (AdjustmentVoucherDialog2), en puntos
		d.printFormat.applyDefaults();
		facturacion.ent.PaperSettings s=new CatalogService_().getValeConfig(ID); // el de los vales de salida (ExitVoucherDialog), como el de entrada
		d.printSettings=papel(s.width,s.height,s.printArea,s.offsetX,s.offsetY,s.orientation,s.fontName,s.gridStyle,s.uppercase,s.headerText,s.footerText,s.signatures);
		return d;
	}
	public facturacion.ent.DatosIniciales getInitialData(Usuario ID) throws CException { return loadInitialData(ID); }
	// Los de la toma de inventario (TomaInventarioDialog): su papel, el de su ventana de impresión.
	public facturacion.ent.DatosIniciales getDatosIniciales(Usuario ID) throws CException {
		facturacion.ent.DatosIniciales d=loadInitialData(ID);
		facturacion.ent.PageLayout4 t=new CatalogService_().loadVoucherPrintConfig(ID);
		d.formatoImpresion=papel(t.paperWidth,t.paperHeight,t.printAreaHeight,t.adjustX,t.adjustY,t.orientation,t.fontName,t.gridDensity,t.uppercase,t.beforeText,t.afterText,t.signatures);
		return d;
	}
	static facturacion.ent.PaperLayout papel(int ancho, int alto, int area, int x, int y, int orientacion, String letra, int cuadriculado, int mayusculas, String antes, String despues, Vector firmas) {
		facturacion.ent.PaperLayout p=new facturacion.ent.PaperLayout();
		p.paperWidth=ancho; p.paperHeight=alto; p.printArea=area; p.adjustX=x; p.adjustY=y; p.orientation=orientacion; p.font=letra;
		p.gridDensity=cuadriculado; p.uppercase=mayusculas; p.beforeText=antes; p.afterText=despues; p.signatures=firmas;
		p.normalize();
		return p;
	}

	// la de un cliente sin lista propia (0): la por defecto de las facturas, como loadClientBalance
	public PriceList loadPriceList(Usuario ID, int id, boolean conPrecios) throws CException { return id==0 ? listaPorDefecto(ID,"listaFactura") : getPriceList(ID,id,conPrecios); }

	// La primera lista activa.
	public PriceList loadPriceList(Usuario ID, boolean conPrecios) throws CException {
		PriceList l=ficha(ID,new PriceList(),"SELECT Id, "+C_LISTA+" FROM ListaPrecios WHERE Activa=? ORDER BY Id",1,"id, "+F_LISTA);
		return l!=null && conPrecios ? getPriceList(ID,l.id,true) : l;
	}

	public void updatePriceList(Usuario ID, PriceList l) throws CException { grabarConRangos(ID,"ListaPrecios",C_LISTA,comoSuVentana(l),F_LISTA,l.marginRules); }
	public String obtenerNombreLista(Usuario ID, int id) throws CException { return getPriceListName(ID,id); }

	// La lista (la primera activa si id es -1 o no es una lista, como el id de la pantalla que pregunta) para el editor de precios.
	public PriceListResult findPriceListSelection(Usuario ID, int id) throws CException {
		PriceListResult r=new PriceListResult();
		r.priceList=id==-1 ? null : getPriceList(ID,id,false);
		if(r.priceList==null) r.priceList=loadPriceList(ID,false);
		r.classification=getClassification(ID,Usuario_.leer(ID,0,"SELECT COALESCE(MIN(Id), 0) FROM Clasificacion").getInt(0,0)); // la primera (PriceListViewDialog)
		if(r.classification==null) r.classification=new Classification();
		r.priceType=r.priceView=new CatalogService_().getPriceViewMode(ID);
		return r;
	}

	// Precio neto y bruto del producto en la lista según su modo, o null si la lista no lo tiene.
	static BigDecimal[] precioEnLista(Usuario ID, int idLista, int idProducto) throws Exception {
		Informe inf=Usuario_.get(ID,"SELECT p.Modo, p.PrecioNeto, p.PrecioBruto, p.Factor, p.Margen, l.IdListaBase, (SELECT CostoPromedio FROM Producto WHERE Id=p.IdProducto), (SELECT TipoIVA FROM Producto WHERE Id=p.IdProducto) "+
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
			BigDecimal bruto=inf.getInt(0,7)==1 ? neto : neto.multiply(BigDecimal.ONE.add(IVA)).setScale(0,RoundingMode.HALF_UP); // exento (TipoIVA 1): bruto igual al neto
			// con RedondeoNetos/RedondeoBrutos de la lista, cada precio se redondea según la Fórmula de Redondeo de Precios (RedondeoPreciosDialog)
			Informe r=Usuario_.get(ID,"SELECT l.RedondeoNetos, l.RedondeoBrutos, c.Datos FROM ListaPrecios l, ConfigImpresion c WHERE l.Id=? AND c.Nombre=?",idLista,"Redondeos:Vector");
			Vector reglas=r.size()==0 ? new Vector() : (Vector)CatalogService_.deserializar((byte[])r.get(0,2));
			return new BigDecimal[]{r.size()>0 && r.getInt(0,0)==1 ? PriceList.redondear(neto,reglas) : neto,r.size()>0 && r.getInt(0,1)==1 ? PriceList.redondear(bruto,reglas) : bruto};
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
			// pxc (el PxC de los documentos): el precio ponderado por el factor del tramo de la cantidad, en la tabla del producto (Producto.IdPrecioCantidad)
			Informe f=pxc && precio!=null && cantidad!=null ? Usuario_.get(ID,"SELECT r.Factor FROM RangoFactor r, Producto p "+
					"WHERE r.IdTabla=p.IdPrecioCantidad AND p.Id=? AND r.Desde<=? ORDER BY r.Desde DESC",idProducto,cantidad) : new Informe();
			if(f.size()>0) {
				boolean multiplica=Usuario_.get(ID,"SELECT Nombre FROM Opcion WHERE Nombre=? AND Texto=?","modoFactorPrecio","M").size()>0;
				precio=new BigDecimal[]{ponderar(precio[0],(BigDecimal)f.get(0,0),multiplica),ponderar(precio[1],(BigDecimal)f.get(0,0),multiplica)};
			}
			SCon.liberarCon(ID);
			if(precio!=null) {
				p.net=precio[0];
				p.gross=precio[1];
				p.unitPrice=preciosConIva==1 ? p.gross : p.net;
			}
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return p;
	}

	// El precio por el factor del ponderamiento según cantidad (modo "M", getPriceFactorMode), o dividido por él; en pesos.
	static BigDecimal ponderar(BigDecimal precio, BigDecimal factor, boolean multiplica) {
		return multiplica ? precio.multiply(factor).setScale(0,RoundingMode.HALF_UP) : precio.divide(factor,0,RoundingMode.HALF_UP);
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

	// Fija, para los productos (sus ids) en la lista, el modo y sus valores; luego manda lo que la ventana eligió (QUÉ MANDARÁ: margen, precio o delta;
	// -1, "Que siga igual como está": el modo que la línea tenía), con el precio que esos valores dan (mandar).
	static void fijarPrecios(Usuario ID, Vector productos, int idLista, int modo, BigDecimal neto, BigDecimal bruto, BigDecimal factor, BigDecimal margen, int manda)
			throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: productos) {
				Informe antes=Usuario_.get(ID,"SELECT Modo FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",idLista,o);
				// sin tocar el resto de la línea (su descuento máximo, su oferta)
				Usuario_.ejecutar(ID,"MERGE INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, Factor, Margen) KEY(IdListaPrecios, IdProducto) VALUES(?, ?, ?, ?, ?, ?, ?)",
						idLista,o,modo,neto,bruto,factor,margen);
				int m=manda>0 ? manda : manda==-1 && antes.size()>0 ? antes.getInt(0,0) : modo;
				if(m!=modo) mandar(ID,idLista,o,m);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void savePrices(Usuario ID, Object productos, Object idLista, BigDecimal neto, BigDecimal bruto, int modo) throws CException {
		fijarPrecios(ID,(Vector)productos,(Integer)idLista,PriceList.MODE_PRICE,neto,bruto,BigDecimal.ONE,BigDecimal.ZERO,modo);
	}

	public void saveDelta(Usuario ID, Object productos, Object idLista, BigDecimal factor, int modo) throws CException {
		fijarPrecios(ID,(Vector)productos,(Integer)idLista,PriceList.MODE_DELTA,BigDecimal.ZERO,BigDecimal.ZERO,factor,BigDecimal.ZERO,modo);
	}

	public void saveMargin(Usuario ID, Object productos, Object idLista, BigDecimal margen, int modo) throws CException {
		fijarPrecios(ID,(Vector)productos,(Integer)idLista,PriceList.MARGIN_MODE,BigDecimal.ZERO,BigDecimal.ZERO,BigDecimal.ONE,margen,modo);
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

	public void removeSpecialPrice(Usuario ID, int idCliente, int idProducto) throws CException {
		Usuario_.escribir(ID,0,"DELETE FROM PrecioEspecial WHERE IdCliente=? AND IdProducto=?",idCliente,idProducto);
	}

	// Las líneas con producto cuyo stock en la bodega no alcanza: código, descripción, cantidad, stock y lo que falta.
	public Informe stockShortages(Usuario ID, Vector lineas, int idBodega, boolean p3) throws CException {
		Informe resp=new Informe(new String[]{"Código","Descripción","Cantidad","Stock","Faltante"}); // las columnas de la tabla de Falta Stock, como checkStock
		for(Object o: lineas) {
			DocumentLine l=(DocumentLine)o;
			if(l.productId==0 || Usuario_.leer(ID,0,"SELECT 1 FROM Producto WHERE Id=? AND ControlStock=0",l.productId).size()>0) continue; // un servicio no falta
			BigDecimal stock=new BigDecimal(""+Usuario_.leer(ID,0,"SELECT COALESCE(SUM(Cantidad), 0) FROM MovimientoStock WHERE IdProducto=? AND IdBodega=?",l.productId,idBodega).get(0,0));
			if(stock.compareTo(l.quantity)<0) resp.agregarComoFila(l.code.length()>0 ? l.code : l.productCode,l.description,l.quantity,stock,l.quantity.subtract(stock));
		}
		return resp;
	}

	// La nota de venta (u otro pedido) con sus líneas; null si no existe. Tipo 0, una nota de venta: DocumentDialog y GuideDialog2 pasan el type y el
	// kind de la que eligieron, y SalesNoteSelectDialog da su tipo sólo como documentType.
	public facturacion.ent.NotaVentaResultado findSaleNote(Usuario ID, long numero, int tipo, int idCliente) throws CException {
		NotaVenta n=despachoNota(ID,nota(buscar(ID,numero,tipo!=0 ? tipo : DocumentTypes.SALES_NOTE,0)));
		if(n==null) return null;
		facturacion.ent.NotaVentaResultado r=new facturacion.ent.NotaVentaResultado();
		r.note=n;
		n.voided=n.status;
		for(Object l: n.lines) if(Product2.isItem(((DocumentLine)l).lineType)) r.lines.add(l); // las que se eligen: las demás las toma enteras (getExtraLines)
		return r;
	}

	public facturacion.ent.BranchDocument findSalesNote(Usuario ID, long numero, int tipo, int idCliente) throws CException {
		facturacion.ent.NotaVentaResultado n=findSaleNote(ID,numero,tipo,idCliente);
		return n==null ? null : copiar(n,new facturacion.ent.BranchDocument());
	}

	// El documento (no vale de stock) de ese número, el último grabado; null si no hay.
	public CreditNote findDocumentByNumber(Usuario ID, int numero) throws CException {
		return buscarNota(ID,"Numero=? AND Tipo NOT IN (?, ?, ?, ?, ?) ORDER BY Id DESC",numero,DocumentTypes.ENTRY_VOUCHER,DocumentTypes.EXIT_VOUCHER,
				DocumentTypes.TRANSFER_VOUCHER,DocumentTypes.ADJUSTMENT_VOUCHER,DocumentTypes.INVENTORY_COUNT);
	}

	// El estado de una cotización (EstadoCotizacion): su nombre, y el que se le asigna (su número con o sin puntos).
	public String getClaimName(Usuario ID, int id) throws CException { return getCampo(ID,"EstadoCotizacion","Nombre","Id",id); }
	public void assignClaim(Usuario ID, Object idEstado, Object numero) throws CException {
		marcarCotizacion(ID,"IdEstadoCotizacion",Integer.parseInt((""+numero).replace(".","").trim()),((Number)idEstado).intValue());
	}


	// El logo de los documentos impresos: el primero por nombre de los logos de la empresa (Usuario_.setLogos), en la carpeta a la que el cliente
	// los copia del servidor (LogoSettingsDialog: datos/emp_RUT/logos); null si no hay.
	public String getRutaLogo(Usuario ID, int numero, int tipo) throws CException {
		Usuario_.verificar(ID,0);
		File[] logos=Usuario_.getDirLogos(ID).listFiles();
		if(logos==null || logos.length==0) return null;
		java.util.Arrays.sort(logos);
		return "datos"+File.separator+"emp_"+ID.idEmpresa+File.separator+"logos"+File.separator+logos[0].getName();
	}

	// Los documentos relacionados con la nota de venta (en uno u otro sentido), como claves.
	public Vector obtenerReferenciasNotaVenta(Usuario ID, long numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT o.Id FROM Documento d JOIN DocumentoRelacionado r ON d.Id IN (r.IdDocumento, r.IdRelacionado) JOIN Documento o "+
				"ON o.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Id<>d.Id WHERE d.Numero=? AND d.Tipo=? AND d.IdProveedor=0 ORDER BY o.Fecha, o.Id",numero,tipo);
		Vector<CreditNote> v=new Vector<CreditNote>();
		for(int i=0; i<inf.size(); i++) v.add(buscarNota(ID,"Id=?",inf.getInt(i,0)));
		return conTipo(v);
	}

	// Si cada producto de la guía cabe en lo que el documento (número y tipo) aún no tiene en otras guías vigentes relacionadas con él.
	public boolean dentroDeSaldo(Usuario ID, DispatchGuide g, int numero, int tipo) throws CException {
		java.util.Map<Integer,BigDecimal> cantidades=new java.util.HashMap<Integer,BigDecimal>();
		for(Object o: g.lines) if(((DocumentLine)o).productId!=0) cantidades.merge(((DocumentLine)o).productId,((DocumentLine)o).quantity,BigDecimal::add);
		for(java.util.Map.Entry<Integer,BigDecimal> e: cantidades.entrySet()) {
			Informe inf=Usuario_.leer(ID,0,"SELECT SUM(l.Cantidad)-COALESCE((SELECT SUM(x.Cantidad) FROM DocumentoRelacionado r JOIN Documento o ON o.Id IN (r.IdDocumento, "+
					"r.IdRelacionado) JOIN DetalleDocumento x ON x.IdDocumento=o.Id WHERE d.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Id NOT IN (d.Id, ?) AND o.Tipo IN (?, ?) "+
					"AND o.Nula=0 AND x.IdProducto=?), 0) FROM Documento d JOIN DetalleDocumento l ON l.IdDocumento=d.Id WHERE d.Numero=? AND d.Tipo=? AND d.IdProveedor=0 "+
					"AND l.IdProducto=? GROUP BY d.Id",g.id,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE,e.getKey(),numero,tipo,e.getKey());
			if(inf.size()==0 || inf.getBigDecimal(0,0).compareTo(e.getValue())<0) return false;
		}
		return true;
	}

	// Los clientes de una planilla (ClientImportDialog; Proveedor con los textos de sus columnas): uno nuevo con todos sus datos; uno cuyo RUT ya
	// existe es error (errorRepetido, antes de grabar ninguno) o cambia su condición de pago, crédito y bloqueo (pago) y sus demás datos (resto).
	// Sin crédito en la planilla queda el que tiene (uno nuevo, el por defecto de grabarCliente). El RUT queda con puntos, como lo graba la ficha.
	public void importClients(Usuario ID, Vector filas, boolean pago, boolean resto, boolean errorRepetido) throws CException {
		Vector<Integer> ids=new Vector<Integer>();
		for(Object o: filas) {
			String rut=((facturacion.ent.Proveedor)o).rut;
			Informe inf=rut.length()==0 ? new Informe() : Usuario_.leer(ID,0,"SELECT Id FROM Cliente WHERE "+RUT_SIMPLE+"=?",simple(rut));
			if(inf.size()>0 && errorRepetido) throw new CException("Ya existe un cliente con el RUT "+rut+".");
			ids.add(inf.size()==0 ? 0 : inf.getInt(0,0));
		}
		for(int i=0; i<filas.size(); i++) {
			facturacion.ent.Proveedor p=(facturacion.ent.Proveedor)filas.get(i);
			Client c=new Client();
			c.id=ids.get(i);
			if(c.id==0 || resto) {
				c.name=p.name; c.rut=reutil.Util.formatRut(p.rut); c.shortName=p.shortName; c.businessLine=p.businessLine; c.address=p.address; c.commune=p.commune;
				c.phone=p.phone; c.phone2=p.phone2; c.fax=p.fax; c.contact=p.contact; c.email=p.contactEmail; c.notes=p.observations;
				Informe v=Usuario_.leer(ID,0,"SELECT IdEmpleado FROM Vendedor WHERE Codigo=? AND Codigo<>''",p.sellerCode);
				c.sellerId=v.size()==0 ? 0 : v.getInt(0,0);
				c.id=grabarCliente(ID,c);
			}
			if(ids.get(i)==0 || pago) Usuario_.escribir(ID,0,"UPDATE Cliente SET IdCondicionPago=COALESCE((SELECT MIN(Id) FROM CondicionPago WHERE UPPER(Descripcion)=UPPER(?)), "+
					"IdCondicionPago), LimiteCredito=COALESCE(?, LimiteCredito), Bloqueado=? WHERE Id=?",p.paymentTerms.trim(),p.credit.length()==0 ? null : Long.valueOf(p.credit),
					p.blocked.startsWith("s") || p.blocked.equals("1") || p.blocked.equals("x") ? 1 : 0,c.id);
		}
	}

	public Vector listPrinters(Usuario ID) throws CException { return getPrinters(ID); }
	public Vector listWarehouses(Usuario ID, int nivel) throws CException { return getWarehouses(ID,nivel); }
	public void setSeller(Usuario ID, Vector clientes, int idVendedor) throws CException { marcar(ID,"UPDATE Cliente SET IdVendedor=? WHERE Id=?",clientes,idVendedor); }

	// ---- contactos de clientes (ContactoCliente) y de proveedores (ContactoProveedor)

	static final String C_CONTACTO="IdCliente, Nombre, Cargo, Departamento, Email, Fono1, Celular, Notas, Atencion";
	static final String F_CONTACTO="clientId, name, position, department, email, phone, mobile, notes, attention";
	// El de Datos de Contactos (Contact2): sus teléfonos y celular con los otros nombres, su segundo teléfono, su fax y su vigencia.
	static final String C_CONTACTO2=C_CONTACTO+", Fono2, Fax, Inactivo", F_CONTACTO2="clientId, name, position, department, email, phone1/phone, cell/mobile, notes, attention, phone2, fax, status";
	static final String C_CONTACTO_PROV="IdProveedor, Nombre, Cargo, Email, Fono, Celular, Notas", F_CONTACTO_PROV="clientId, name, position, email, phone, mobile, notes";

	public Contact findContact(Usuario ID, int id) throws CException { return ficha(ID,new Contact(),"SELECT Id, "+C_CONTACTO+" FROM ContactoCliente WHERE Id=?",id,"id, "+F_CONTACTO); }
	public int insertContact(Usuario ID, Object c) throws CException {
		return c instanceof Contact2 ? grabar(ID,"ContactoCliente",C_CONTACTO2,c,F_CONTACTO2) : grabar(ID,"ContactoCliente",C_CONTACTO,c,F_CONTACTO);
	}
	public void updateContact(Usuario ID, Object c) throws CException { insertContact(ID,c); }

	// Contactos del cliente: nombre, cargo, teléfono, email; su id en la columna extra id.
	public Informe getContacts(Usuario ID, int idCliente, int tipo) throws CException {
		// ClientContactSelectDialog: nombre, cargo y observación.
		Informe inf=Usuario_.leer(ID,0,"SELECT Nombre, Cargo, Notas, Id FROM ContactoCliente WHERE IdCliente=? ORDER BY Nombre",idCliente);
		inf.pasarAExtra(3,"id");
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

	// ---- proveedores (Proveedor; Inactivo 1 como status 1 de la ficha; TipoElectronico 1 mercado electrónico, 2 portal del SII), motivos de
	// compra (MotivoCompra), estados de cotizaciones (EstadoCotizacion) y direcciones especiales de despacho (DireccionDespacho)

	static final String C_PROVEEDOR="Rut, Nombre, NombreCorto, Giro, Direccion, IdComuna, IdPais, Fono, Fono2, Fax, Celular, Email, Contacto, IdCondicionPago, "
			+"Observaciones, Nacional, Inactivo, FonoOtro, Rubro, TipoElectronico, EmailXml, EmailPdf, NotasPago, NombreCheque, RutCheque";
	static final String F_PROVEEDOR="rut, name/businessName, shortName, business/businessLine/activity, address, communeId, countryId, phone1/fono1, phone2/fono2, fax, "
			+"cell/mobile, email, contact, paymentConditionId, notes/observaciones, nacional, status, phone, business, electronicType, xmlEmail, pdfEmail, paymentNotes, "
			+"chequeName, chequeRut";

	// La ficha con sus contactos, sucursales y últimos documentos (fecha, tipo, número; SupplierDialog abre el documento por los extras numero y tipo);
	// null si no existe.
	public Supplier2 getSupplierRecord(Usuario ID, int id) throws CException {
		Supplier2 p=ficha(ID,new Supplier2(),"SELECT Id, "+C_PROVEEDOR+" FROM Proveedor WHERE Id=?",id,"id, "+F_PROVEEDOR);
		if(p==null) return null;
		p.contacts=getSupplierContacts(ID,id);
		p.branches=new CatalogService_().getSupplierBranches(ID,id);
		p.lastDocs=Usuario_.leer(ID,0,"SELECT Fecha AS \"Fecha\", "+ReportService_.TIPO+" AS \"Tipo\", Numero AS \"Número\", d.Tipo FROM Documento d WHERE IdProveedor=? AND Nula=0"
			+" ORDER BY Fecha DESC, Id DESC LIMIT 10",id);
		p.lastDocs.pasarAFechas(0);
		p.lastDocs.copiarAExtra(2,"numero");
		p.lastDocs.pasarAExtra(3,"tipo");
		return p;
	}

	// Por RUT (con o sin puntos); null si no existe.
	public Supplier2 findSupplierByRut(Usuario ID, String rut) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM Proveedor WHERE REPLACE(Rut, '.', '')=REPLACE(?, '.', '')",rut);
		return inf.size()==0 ? null : getSupplierRecord(ID,inf.getInt(0,0));
	}

	// Con el permiso de proveedores; el RUT no se repite. Si el RUT está en el listado de facturadores electrónicos y la ficha no dice cómo
	// recibe, recibe por mercado electrónico en el e-mail de intercambio del listado.
	static int guardarProveedor(Usuario ID, Supplier2 p) throws CException {
		Usuario_.verificar(ID,CatalogService_.PERMISO_PROVEEDORES);
		Supplier2 otro=new DataAccess_().findSupplierByRut(ID,p.rut);
		if(p.rut.length()>0 && otro!=null && otro.id!=p.id) throw new CException("Ya existe un proveedor con el RUT "+p.rut+".");
		String email=emailFacturador(ID,p.rut);
		if(email!=null && p.electronicType==0) p.electronicType=1;
		if(email!=null && p.xmlEmail.length()==0) p.xmlEmail=email;
		p.nacional=p.countryId<=1 ? 1 : 0;
		return grabar(ID,"Proveedor",C_PROVEEDOR,p,F_PROVEEDOR);
	}

	public SaveResult2 createSupplier(Usuario ID, Supplier2 p) throws CException {
		p.id=0;
		SaveResult2 r=new SaveResult2();
		r.id=guardarProveedor(ID,p);
		r.electronicType=p.electronicType;
		r.xmlEmail=p.xmlEmail;
		return r;
	}

	public void updateSupplier(Usuario ID, Supplier2 p) throws CException { guardarProveedor(ID,p); }

	public void deleteSupplier(Usuario ID, int id) throws CException {
		Usuario_.verificar(ID,CatalogService_.PERMISO_PROVEEDORES);
		eliminarFicha(ID,"Proveedor",id,"SELECT Id FROM Documento WHERE IdProveedor=?","SELECT Id FROM Pago WHERE IdProveedor=?");
	}

	// proveedores: sus ids; activo 1 los deja vigentes, 0 no vigentes.
	public void setSuppliersActive(Usuario ID, Vector proveedores, int activo) throws CException { marcar(ID,"UPDATE Proveedor SET Inactivo=? WHERE Id=?",proveedores,activo==1 ? 0 : 1); }

	public String getCountryName(Usuario ID, int id) throws CException { return getCampo(ID,"Pais","Nombre","Id",id); }

	// Graba la ficha; si es la por defecto, las demás de la tabla dejan de serlo.
	static int grabarPorDefecto(Usuario ID, String tabla, String columnas, Object o, String campos, int porDefecto) throws CException {
		if(porDefecto==1) Usuario_.escribir(ID,0,"UPDATE "+tabla+" SET PorDefecto=0");
		return grabar(ID,tabla,columnas,o,campos);
	}

	static final String C_MOTIVO="Nombre, Observacion, PorDefecto, Inactivo", F_MOTIVO="name, observation, isDefault, inactive";

	public PurchaseReason findPurchaseReason(Usuario ID, int id) throws CException { return ficha(ID,new PurchaseReason(),"SELECT Id, "+C_MOTIVO+" FROM MotivoCompra WHERE Id=?",id,"id, "+F_MOTIVO); }
	public Vector findReasons(Usuario ID, int filtro) throws CException { return vigentes(ID,PurchaseReason.class,"MotivoCompra",C_MOTIVO,F_MOTIVO,filtro); }
	public int insertPurchaseReason(Usuario ID, PurchaseReason m) throws CException { return grabarPorDefecto(ID,"MotivoCompra",C_MOTIVO,m,F_MOTIVO,m.isDefault); }
	public void updatePurchaseReason(Usuario ID, PurchaseReason m) throws CException { grabarPorDefecto(ID,"MotivoCompra",C_MOTIVO,m,F_MOTIVO,m.isDefault); }
	public void deletePurchaseReason(Usuario ID, int id) throws CException { eliminarFicha(ID,"MotivoCompra",id,"SELECT Id FROM Documento WHERE IdMotivoCompra=?"); }

	static final String C_ESTADO_COT="Nombre, NombreCorto, PorDefecto, Inactivo", F_ESTADO_COT="nombre, nombreCorto, porDefecto, estado";

	public ItemCatalogo getQuoteStatus(Usuario ID, int id) throws CException { return ficha(ID,new ItemCatalogo(),"SELECT Id, "+C_ESTADO_COT+" FROM EstadoCotizacion WHERE Id=?",id,"id, "+F_ESTADO_COT); }
	public int insertQuoteStatus(Usuario ID, ItemCatalogo e) throws CException { return grabarPorDefecto(ID,"EstadoCotizacion",C_ESTADO_COT,e,F_ESTADO_COT,e.porDefecto); }
	public void updateQuoteStatus(Usuario ID, ItemCatalogo e) throws CException { grabarPorDefecto(ID,"EstadoCotizacion",C_ESTADO_COT,e,F_ESTADO_COT,e.porDefecto); }
	public void deleteQuoteStatus(Usuario ID, int id) throws CException { eliminarFicha(ID,"EstadoCotizacion",id,"SELECT Id FROM Documento WHERE IdEstadoCotizacion=?"); }

	// Marcas de una cotización (su número): congelado y fresco OK (1 sí, 0 no), el número de su guía interna y su estado comercial (Quote.statusIds).
	static void marcarCotizacion(Usuario ID, String columna, int numero, int valor) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET "+columna+"=? WHERE Numero=? AND Tipo=? AND IdProveedor=0",valor,numero,DocumentTypes.QUOTATION);
	}

	public void setFrozenOk(Usuario ID, int numero, int ok) throws CException { marcarCotizacion(ID,"CongeladoOk",numero,ok); }
	public void setFreshOk(Usuario ID, int numero, int ok) throws CException { marcarCotizacion(ID,"FrescoOk",numero,ok); }
	public void setInternalGuide(Usuario ID, int numero, int guia) throws CException { marcarCotizacion(ID,"GuiaInterna",numero,guia); }
	public void updateDocumentStatus(Usuario ID, int numero, int tipo, int estado) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET EstadoComercial=? WHERE Numero=? AND Tipo=? AND IdProveedor=0",estado,numero,tipo);
	}

	public void changeStatus(Usuario ID, Vector cotizaciones, int estado) throws CException { porDocumento(ID,cotizaciones,"UPDATE Documento SET EstadoComercial=? WHERE Id=?",estado); }

	static final String C_DIRECCION="Rut, Nombre, NombreCorto, Direccion, IdComuna, Fono1, Fono2, Fax, Celular, Contacto, Email, Giro, Observacion";
	static final String F_DIRECCION="rut, name/receiverName, shortName, address, comunaId, phone1, phone2, fax, cell, contact, email, business, observation";

	public DeliveryAddress getDispatchAddress(Usuario ID, int id) throws CException {
		return ficha(ID,new DeliveryAddress(),"SELECT Id, "+C_DIRECCION+" FROM DireccionDespacho WHERE Id=?",id,"id, "+F_DIRECCION);
	}

	public int insertDispatchAddress(Usuario ID, DeliveryAddress d) throws CException { return grabar(ID,"DireccionDespacho",C_DIRECCION,d,F_DIRECCION); }
	public void updateDispatchAddress(Usuario ID, DeliveryAddress d) throws CException { grabar(ID,"DireccionDespacho",C_DIRECCION,d,F_DIRECCION); }
	public void deleteDispatchAddress(Usuario ID, int id) throws CException { eliminarFicha(ID,"DireccionDespacho",id); }

	// ---- guías de recepción (GuiaRecepcion: la ropa que entrega un cliente, por número y tipo; sus líneas DetalleGuiaRecepcion) y lo que de
	// cada línea sale despachado en una línea de una guía de despacho (DespachoRecepcion); lo que queda es lo despachado restado de la cantidad

	static final String C_GUIA_REC="Fecha, IdCliente, IdHabitacion, Notas, RopaPersonal, Reproceso, Trabajada, Nula";
	static final String F_GUIA_REC="date/issueDate, clientId, roomId, notes, staffClothing, reprocess, worked, voided";

	public ReceptionGuide getReceptionGuide(Usuario ID, int numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero, Tipo, "+C_GUIA_REC+" FROM GuiaRecepcion WHERE Numero=? AND Tipo=?",numero,tipo);
		if(inf.size()==0) return null;
		ReceptionGuide g=llenar(new ReceptionGuide(),inf,0,"number, type/documentType, "+F_GUIA_REC);
		g.lines=fichas(ID,GuideLine.class,"lineNumber, productId/itemId, quantity/originalQuantity, reprocessQuantity, unitKilos, deliveredQuantity",
				"SELECT d.Linea, d.IdProducto, d.Cantidad, d.CantidadReproceso, d.KilosUnitarios, COALESCE((SELECT SUM(r.Cantidad) FROM DespachoRecepcion r WHERE "
				+"r.NumeroRecepcion=d.Numero AND r.TipoRecepcion=d.Tipo AND r.LineaRecepcion=d.Linea), 0) FROM DetalleGuiaRecepcion d WHERE d.Numero=? AND d.Tipo=? ORDER BY d.Linea",numero,tipo);
		for(Object o: g.lines) {
			GuideLine l=(GuideLine)o;
			l.stockQuantity=l.quantity.subtract(l.deliveredQuantity);
			l.totalKilos=l.quantity.multiply(l.unitKilos);
			g.totalKilos=g.totalKilos.add(l.totalKilos);
		}
		return g;
	}

	// Graba la guía con sus líneas (reemplaza las que tenía); nueva, su número no debe estar usado en su tipo.
	static void grabarGuiaRecepcion(Usuario ID, ReceptionGuide g, boolean nueva) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			boolean existe=Usuario_.get(ID,"SELECT Numero FROM GuiaRecepcion WHERE Numero=? AND Tipo=?",g.number,g.type).size()>0;
			if(nueva && existe) throw new CException("Ya existe la guía de recepción N° "+g.number+".");
			if(!nueva && !existe) throw new CException("No existe la guía de recepción N° "+g.number+".");
			if(g.date==null) g.date=new Fecha();
			Usuario_.ejecutar(ID,"DELETE FROM GuiaRecepcion WHERE Numero=? AND Tipo=?",g.number,g.type);
			Usuario_.ejecutar(ID,"DELETE FROM DetalleGuiaRecepcion WHERE Numero=? AND Tipo=?",g.number,g.type);
			Usuario_.ejecutar(ID,"INSERT INTO GuiaRecepcion(Numero, Tipo, "+C_GUIA_REC+") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",g.number,g.type,g.date.toInt(),g.clientId,
					g.roomId,g.notes,g.staffClothing,g.reprocess,g.worked,g.voided);
			for(int i=0; i<g.lines.size(); i++) {
				GuideLine l=(GuideLine)g.lines.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO DetalleGuiaRecepcion(Numero, Tipo, Linea, IdProducto, Cantidad, CantidadReproceso, KilosUnitarios) VALUES(?, ?, ?, ?, ?, ?, ?)",
						g.number,g.type,i+1,l.productId,l.quantity,l.reprocessQuantity,l.unitKilos);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void insertReceptionGuide(Usuario ID, ReceptionGuide g) throws CException { grabarGuiaRecepcion(ID,g,true); }
	public void updateReceptionGuide(Usuario ID, ReceptionGuide g) throws CException { grabarGuiaRecepcion(ID,g,false); }

	// Ejecuta las sentencias (cada una con numero y tipo como últimos parámetros) si la guía existe y su Nula es la pedida.
	static void enGuiaRecepcion(Usuario ID, int numero, int tipo, int nula, Object[]... sentencias) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Nula FROM GuiaRecepcion WHERE Numero=? AND Tipo=?",numero,tipo);
			if(inf.size()==0) throw new CException("No existe la guía de recepción N° "+numero+".");
			if(nula>=0 && inf.getInt(0,0)!=nula) throw new CException("La guía de recepción N° "+numero+(nula==1 ? " no está anulada." : " está anulada."));
			for(Object[] s: sentencias) {
				Object[] params=new Object[s.length+1];
				System.arraycopy(s,1,params,0,s.length-1);
				params[s.length-1]=numero;
				params[s.length]=tipo;
				Usuario_.ejecutar(ID,(String)s[0],params);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	static final String DE_LA_GUIA=" WHERE Numero=? AND Tipo=?", DE_LA_LINEA=" WHERE Linea=? AND Numero=? AND Tipo=?";

	public void deleteReceptionGuide(Usuario ID, int numero, int tipo) throws CException {
		enGuiaRecepcion(ID,numero,tipo,0,new Object[]{"DELETE FROM DespachoRecepcion WHERE NumeroRecepcion=? AND TipoRecepcion=?"},
				new Object[]{"DELETE FROM DetalleGuiaRecepcion"+DE_LA_GUIA},new Object[]{"DELETE FROM GuiaRecepcion"+DE_LA_GUIA});
	}

	public void deleteVoidedReceptionGuide(Usuario ID, int numero, int tipo) throws CException {
		enGuiaRecepcion(ID,numero,tipo,1,new Object[]{"DELETE FROM DetalleGuiaRecepcion"+DE_LA_GUIA},new Object[]{"DELETE FROM GuiaRecepcion"+DE_LA_GUIA});
	}

	// Anulada, lo que se había despachado de ella deja de contar.
	public void voidReceptionGuide(Usuario ID, int numero, int tipo) throws CException {
		enGuiaRecepcion(ID,numero,tipo,0,new Object[]{"DELETE FROM DespachoRecepcion WHERE NumeroRecepcion=? AND TipoRecepcion=?"},
				new Object[]{"UPDATE GuiaRecepcion SET Nula=1"+DE_LA_GUIA});
	}

	public void setReceptionGuideWorked(Usuario ID, int numero, int tipo, int trabajada) throws CException {
		enGuiaRecepcion(ID,numero,tipo,0,new Object[]{"UPDATE GuiaRecepcion SET Trabajada=?"+DE_LA_GUIA,trabajada});
	}

	public void changeReceptionGuideNumber(Usuario ID, int numero, int tipo, int nuevo) throws CException {
		if(getReceptionGuide(ID,nuevo,tipo)!=null) throw new CException("Ya existe la guía de recepción N° "+nuevo+".");
		enGuiaRecepcion(ID,numero,tipo,-1,new Object[]{"UPDATE DespachoRecepcion SET NumeroRecepcion=? WHERE NumeroRecepcion=? AND TipoRecepcion=?",nuevo},
				new Object[]{"UPDATE DetalleGuiaRecepcion SET Numero=?"+DE_LA_GUIA,nuevo},new Object[]{"UPDATE GuiaRecepcion SET Numero=?"+DE_LA_GUIA,nuevo});
	}

	// Una línea más al final, con los kilos unitarios de la última línea del mismo producto en otra guía.
	public void addReceptionGuideDetail(Usuario ID, int numero, int tipo, int idProducto, BigDecimal cantidad) throws CException {
		enGuiaRecepcion(ID,numero,tipo,0,new Object[]{"INSERT INTO DetalleGuiaRecepcion(IdProducto, Cantidad, KilosUnitarios, Linea, Numero, Tipo) SELECT ?, ?, "
				+"COALESCE((SELECT KilosUnitarios FROM DetalleGuiaRecepcion WHERE IdProducto=? ORDER BY Numero DESC LIMIT 1), 0), COALESCE(MAX(Linea), 0)+1, ?, ? "
				+"FROM DetalleGuiaRecepcion WHERE Numero=? AND Tipo=?",idProducto,cantidad,idProducto,numero,tipo});
	}

	// Las líneas que siguen suben un lugar; lo despachado de la línea deja de contar.
	public void deleteReceptionGuideDetail(Usuario ID, int numero, int tipo, int linea) throws CException {
		enGuiaRecepcion(ID,numero,tipo,0,new Object[]{"DELETE FROM DespachoRecepcion WHERE LineaRecepcion=? AND NumeroRecepcion=? AND TipoRecepcion=?",linea},
				new Object[]{"DELETE FROM DetalleGuiaRecepcion"+DE_LA_LINEA,linea},
				new Object[]{"UPDATE DespachoRecepcion SET LineaRecepcion=LineaRecepcion-1 WHERE LineaRecepcion>? AND NumeroRecepcion=? AND TipoRecepcion=?",linea},
				new Object[]{"UPDATE DetalleGuiaRecepcion SET Linea=Linea-1 WHERE Linea>? AND Numero=? AND Tipo=?",linea});
	}

	// La cantidad no baja de lo ya despachado de la línea; la de reproceso no pasa de la cantidad.
	public void updateReceptionGuideQuantity(Usuario ID, int numero, int tipo, int linea, BigDecimal cantidad) throws CException {
		ReceptionGuide g=getReceptionGuide(ID,numero,tipo);
		if(g!=null && linea<=g.lines.size() && cantidad.compareTo(((GuideLine)g.lines.get(linea-1)).deliveredQuantity)<0)
			throw new CException("La cantidad no puede ser menor que lo ya despachado.");
		enGuiaRecepcion(ID,numero,tipo,0,new Object[]{"UPDATE DetalleGuiaRecepcion SET Cantidad=?"+DE_LA_LINEA,cantidad,linea});
	}

	public void updateReprocessQuantity(Usuario ID, int numero, int tipo, int linea, BigDecimal cantidad) throws CException {
		enGuiaRecepcion(ID,numero,tipo,0,new Object[]{"UPDATE DetalleGuiaRecepcion SET CantidadReproceso=LEAST(?, Cantidad)"+DE_LA_LINEA,cantidad,linea});
	}

	// Lo despachado de una línea no pasa de lo que queda de ella.
	public void assignDispatchDetail(Usuario ID, Detalle d) throws CException {
		ReceptionGuide g=getReceptionGuide(ID,d.receptionNumber,d.receptionType);
		if(g==null || d.receptionLine<1 || d.receptionLine>g.lines.size()) throw new CException("No existe la línea de la guía de recepción.");
		if(d.quantity.compareTo(((GuideLine)g.lines.get(d.receptionLine-1)).stockQuantity)>0) throw new CException("La cantidad supera lo que queda por despachar de la línea.");
		enGuiaRecepcion(ID,d.receptionNumber,d.receptionType,0,new Object[]{"INSERT INTO DespachoRecepcion(NumeroGuia, TipoGuia, LineaGuia, Cantidad, LineaRecepcion, "
				+"NumeroRecepcion, TipoRecepcion) VALUES(?, ?, ?, ?, ?, ?, ?)",d.documentNumber,d.documentType,d.documentLine,d.quantity,d.receptionLine});
	}

	public String getRoomName(Usuario ID, int id) throws CException { return getCampo(ID,"Sala","Nombre","Id",id); }

	// ---- guías de despacho recibidas de un proveedor (ConsultaGuiaDespacho): la guía con sus documentos relacionados

	public GuiaConsulta findGuia(Usuario ID, long numero, int tipo, int idProveedor) throws CException {
		Invoice inv=buscar(ID,numero,tipo,idProveedor);
		if(inv==null) return null;
		GuiaConsulta r=new GuiaConsulta();
		r.guiaDespacho=copiar(inv,new DispatchGuide());
		r.guiaDespacho.tipo=inv.documentType;
		r.guiaDespacho.folio=inv.number; // las ventanas de guías recibidas nombran su número folio (claveDocumento)
		r.guiaDespacho.proveedor=inv.supplierId;
		r.guiaDespacho.observations=inv.comments; // sus Observaciones, la glosa (recibida)
		Informe inf=Usuario_.leer(ID,0,"SELECT Facturada, DireccionCliente FROM Documento WHERE Id=?",inv.id);
		r.guiaDespacho.facturada=inf.getInt(0,0);
		r.guiaDespacho.despachoA=""+inf.get(0,1); // su Despacho a y su Orden de Compra, que recibida guarda
		r.guiaDespacho.purchaseOrder=inv.purchaseOrderText;
		r.guiaDespacho.paymentCondition=inv.paymentTerms; // su Cond. de Pago, que recibida guarda
		r.guiaDespacho.sucursal=inv.branchId; // su Sucursal, con el nombre con que la lee y la cambia la Consulta
		r.relacionadas=findRelatedDocuments(ID,inv.id);
		return r;
	}

	public void saveGuia(Usuario ID, DispatchGuide g) throws CException {
		if(g.supplierId==0) g.supplierId=g.proveedor;
		if(g.sucursal!=0) g.branchId=g.sucursal;
		recibida(ID,g,guardarComo(ID,g,g.tipo).id);
	}

	public DispatchGuide getGuiaDespacho(Usuario ID, int numero, int tipo, int idProveedor) throws CException {
		GuiaConsulta c=findGuia(ID,numero,tipo,idProveedor);
		return c==null ? null : c.guiaDespacho;
	}

	// Los proveedores (sus ids) que tienen un documento de ese número y tipo; la clave del de uno de ellos.
	public Vector findSupplierIdsByNumber(Usuario ID, int numero, int tipo) throws CException { return proveedores(ID,"Numero=? AND Tipo=?",numero,tipo); }

	// Los proveedores de los documentos de compra que cumplen esa condición (los buscadores de documento: con más de uno, se elige).
	static Vector proveedores(Usuario ID, String condicion, Object... valores) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdProveedor FROM Documento WHERE "+condicion+" AND IdProveedor<>0 ORDER BY IdProveedor",valores);
		Vector<Integer> resp=new Vector<Integer>();
		for(int i=0; i<inf.size(); i++) resp.add(inf.getInt(i,0));
		return resp;
	}

	public CreditNote getDocumentByNumber(Usuario ID, int numero, int tipo, int idProveedor) throws CException {
		return buscarNota(ID,"Numero=? AND Tipo=? AND IdProveedor=?",numero,tipo,idProveedor);
	}

	// Un documento de compra por su N° Ref. como se escribió (InvoiceSearchDialog): la referencia de una invoice (DatosInvoice) o el número.
	static final String REFERENCIA="? IN (CAST(Numero AS VARCHAR), (SELECT i.Referencia FROM DatosInvoice i WHERE i.IdDocumento=Documento.Id)) AND Tipo=?";

	public Vector findSupplierIdsByReference(Usuario ID, String referencia, int tipo) throws CException { return proveedores(ID,REFERENCIA,referencia,tipo); }

	public CreditNote getDocumentByReference(Usuario ID, String referencia, int tipo, int idProveedor) throws CException {
		return buscarNota(ID,REFERENCIA+" AND IdProveedor=?",referencia,tipo,idProveedor);
	}

	// La nota de venta (NoteDetailDialog) con sus documentos relacionados; null si no existe.
	public SaleNoteRecord findSaleNote(Usuario ID, long numero, int tipo) throws CException {
		Invoice inv=buscar(ID,numero,tipo,0);
		if(inv==null) return null;
		SaleNoteRecord r=new SaleNoteRecord();
		r.nota=despachoNota(ID,copiar(inv,new NotaVenta()));
		r.nota.numero=inv.number;
		r.nota.tipo=inv.documentType; // Consulta de Nota de Venta la anula y la vuelve a leer por número y tipo
		r.nota.fechaEmision=inv.date;
		r.nota.anulada=inv.status;
		r.nota.referenciaId=Usuario_.leer(ID,0,"SELECT IdEstadoCotizacion FROM Documento WHERE Id=?",inv.id).getInt(0,0); // assignReference
		r.nota.cliente=ficha(ID,new facturacion.ent.Cliente(),"SELECT Id, Nombre, Email FROM Cliente WHERE Id=?",inv.clientId,"id, nombre, email"); // su "Despachamos A" y "=" leen la dirección del cliente por él
		r.documentos=findRelatedDocuments(ID,inv.id);
		r.nota.cotizacion=cotizaciones(inv.relatedDocuments); // su Cotización (Más Datos)
		// Estado: Ejecutada con un documento relacionado (una factura, boleta o guía que la toma; no su cotización), si no Pendiente, como filtra el Listado de Notas de Venta
		r.nota.estado=inv.relatedDocuments.size()==facturacion.ent.DocumentLink.ofType(inv.relatedDocuments,DocumentTypes.QUOTATION).size() ? NotaVenta.PENDING : NotaVenta.EXECUTED;
		return r;
	}

	// La referencia de facturación de una nota de venta (NoteDetailDialog): un estado de cotización (EstadoCotizacion) en Documento.IdEstadoCotizacion.
	public void assignReference(Usuario ID, Object idEstado, Object numero) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdEstadoCotizacion=? WHERE Numero=? AND Tipo=? AND IdProveedor=0",idEstado,Long.parseLong(""+numero),DocumentTypes.SALES_NOTE);
	}

	public String referenceName(Usuario ID, int id) throws CException { return getCampo(ID,"EstadoCotizacion","Nombre","Id",id); }

	// Los documentos de compra de ese número y tipo (FacturaDialog), uno por proveedor: número, proveedor (serie) e id (codigo).
	public Vector findDocumentsByNumber(Usuario ID, String numero, int tipo) throws CException {
		return fichas(ID,CreditNote.class,"codigo/id, numero/number, serie/providerId, docType/type","SELECT Id, Numero, IdProveedor, Tipo FROM Documento WHERE Numero=? AND Tipo=? "+
				"AND Compra=1 ORDER BY IdProveedor",Long.parseLong(numero.trim()),tipo);
	}

	// El precio especial del cliente para el producto (neto) y el último precio a que se le vendió ("" si nunca); sin precio especial, ninguna fila.
	public Informe getClientProductPrices(Usuario ID, int idCliente, int idProducto, int moneda) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT PrecioNeto FROM PrecioEspecial WHERE IdCliente=? AND IdProducto=?",idCliente,idProducto);
		Informe ultimos=getLastPrices(ID,idCliente,idProducto,0);
		Informe resp=new Informe(new String[]{"Precio","Último"});
		if(inf.size()>0) resp.agregarComoFila(inf.get(0,0),ultimos.size()==0 ? "" : ultimos.get(0,0));
		return resp;
	}

	// El logo que imprimen los documentos electrónicos (InvoicePrinter): el de los DTE, o el de los recibidos de proveedores; la ruta donde cada
	// computador guarda la copia de los logos del servidor (LogoSettingsDialog), o null si el servidor no lo tiene.
	public String getLogoPath(Usuario ID, int numero, int tipo, int idProveedor) throws CException {
		Usuario_.verificar(ID,0);
		String nombre=idProveedor!=0 ? "logo_dtes_provs" : "logo_dtes";
		File[] archivos=Usuario_.getDirLogos(ID).listFiles((dir,n) -> n.startsWith(nombre+"."));
		return archivos==null || archivos.length==0 ? null : "datos/emp_"+ID.idEmpresa+"/logos/"+archivos[0].getName();
	}

	// El logo de cada documento (número, tipo y proveedor) que se exporta con logos (SupplierInvoicePrinter).
	public Vector loadDetails(Usuario ID, Vector documentos) throws CException {
		Vector<String> v=new Vector<String>();
		for(Object o: documentos) v.add(getLogoPath(ID,(int)numero((CreditNote)o),((CreditNote)o).type,((CreditNote)o).supplierId));
		return v;
	}

	// Una orden de trabajo (o un documento del tipo) para la boleta (ReceiptDialog): la orden, sus líneas y su vehículo (Documento.IdVehiculo;
	// uno vacío si no tiene); null si no existe.
	public facturacion.ent.DocumentoResultado getWorkOrder(Usuario ID, long numero, int tipo) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.WorkOrder5 o=cs.getWorkOrder(ID,numero,tipo);
		if(o==null) return null;
		facturacion.ent.DocumentoResultado r=new facturacion.ent.DocumentoResultado();
		r.workOrder=o;
		for(Object l: o.lines) if(Product2.isItem(((DocumentLine)l).lineType)) r.lines.add(l); // las que se eligen: las demás las toma enteras (getExtraLines)
		Informe inf=Usuario_.leer(ID,0,"SELECT IdVehiculo, Nula FROM Documento WHERE Id=?",o.id);
		o.voided=inf.getInt(0,1);
		r.vehicle=inf.getInt(0,0)==0 ? new facturacion.ent.Vehicle() : cs.getVehicle(ID,inf.getInt(0,0));
		return r;
	}

	// Lo que un pago imputa a cada factura (FactoringDialog: PaymentAllocation con invoiceId) reemplaza lo que imputaba (savePayment).
	public void saveInvoiceAssignments(Usuario ID, int idPago, Vector imputaciones) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.Payment p=cs.getPayment(ID,idPago);
		if(p==null) throw new CException("No existe el pago "+idPago+".");
		p.allocations=imputaciones;
		cs.savePayment(ID,p);
	}

	// Cambia el producto de una línea (desde 1) de un documento de compra (id), y su movimiento de stock; con descripcion, también la descripción.
	public void updateDetail(Usuario ID, int idDocumento, int tipo, int linea, int idAnterior, int idNuevo, boolean descripcion) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe p=Usuario_.get(ID,"SELECT Codigo, Descripcion FROM Producto WHERE Id=?",idNuevo);
			if(p.size()==0) throw new CException("No existe el producto "+idNuevo+".");
			Informe l=Usuario_.get(ID,"SELECT Cantidad FROM DetalleDocumento WHERE IdDocumento=? AND Linea=? AND IdProducto=?",idDocumento,linea,idAnterior);
			if(l.size()==0) throw new CException("El documento no tiene ese producto en la línea "+linea+".");
			Usuario_.ejecutar(ID,"UPDATE DetalleDocumento SET IdProducto=?, Codigo=?, Descripcion=CASE WHEN ? THEN ? ELSE Descripcion END WHERE IdDocumento=? AND Linea=?",
					idNuevo,p.get(0,0),descripcion,p.get(0,1),idDocumento,linea);
			Usuario_.ejecutar(ID,"UPDATE MovimientoStock SET IdProducto=? WHERE IdDocumento=? AND IdProducto=? AND Cantidad=? LIMIT 1",idNuevo,idDocumento,idAnterior,l.get(0,0));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// La observación de una línea (desde 1) de un documento de venta (NotaVentaVersusVentaDialog).
	public void updateObservation(Usuario ID, long numero, int tipo, int linea, String observacion) throws CException {
		Usuario_.escribir(ID,0,"UPDATE DetalleDocumento SET Observacion=? WHERE Linea=? AND IdDocumento=(SELECT Id FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0)",
				observacion,linea,numero,tipo);
	}

	// El nombre del impuesto o retención de ese código que el total de una factura lleva como descuento (InvoicePrinter).
	public String getDiscountName(Usuario ID, String codigo) throws CException { return getCampo(ID,"Impuesto","Nombre","Codigo",codigo); }

	// El giro (actividad económica de la empresa, por su código) que imprime la boleta (ReceiptDialog).
	public String getGiroName(Usuario ID, Object codigo) throws CException { return getCampo(ID,"ActividadEmpresa","Nombre","Codigo",codigo); }

	// Antes de imprimir (InvoicePrinter2): un usuario con la excepción 7001 no imprime documentos.
	public void preparePrint(Usuario ID) throws CException {
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			boolean sinImprimir=Aut.ok(ID,7001);
			SCon.liberarCon(ID);
			if(sinImprimir) throw new CException("El usuario no puede imprimir documentos.");
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void deleteGuia(Usuario ID, int numero, int tipo, int idProveedor) throws CException { eliminar(ID,"Numero=? AND Tipo=? AND IdProveedor=?",numero,tipo,idProveedor); }

	public void setFacturada(Usuario ID, int numero, int tipo, int idProveedor, int facturada) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET Facturada=? WHERE Numero=? AND Tipo=? AND IdProveedor=?",facturada,numero,tipo,idProveedor);
	}

	public void addRelated(Usuario ID, int numero, int tipo, int idProveedor, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idProveedor,idRelacionado,true); }
	public void removeRelated(Usuario ID, int numero, int tipo, int idProveedor, int idRelacionado) throws CException { relacionar(ID,numero,tipo,idProveedor,idRelacionado,false); }

	// DTE que el registro del SII da como recibidos (ReceivedDteCheckDialog): los que no llegaron en XML a la casilla de intercambio
	// (DteRecibido), registered si está registrado a mano como documento de compra vigente de su proveedor (por RUT).
	public Vector checkReceivedDtes(Usuario ID, Vector dtes) throws CException {
		Vector<Object> sinXml=new Vector<Object>();
		for(Object o: dtes) {
			facturacion.ent.ReceivedDte d=(facturacion.ent.ReceivedDte)o;
			if(Usuario_.leer(ID,0,"SELECT Id FROM DteRecibido WHERE RutEmisor=REPLACE(?, '.', '') AND Tipo=? AND Folio=?",d.rut,d.docType,d.folio).size()>0) continue;
			d.registered=Usuario_.leer(ID,0,"SELECT d.Id FROM Documento d JOIN Proveedor p ON p.Id=d.IdProveedor WHERE REPLACE(p.Rut, '.', '')=REPLACE(?, '.', '') "
					+"AND d.Compra=1 AND d.Nula=0 AND d.Tipo=? AND d.Numero=?",d.rut,d.docType,d.folio).size()>0;
			sinXml.add(d);
		}
		return sinXml;
	}

	// ---- documentos de compra registrados sólo por sus montos (DocumentEditDialog: Invoice.bookData, sin líneas) para el libro de compras;
	// de uno ya registrado, lo pagado (Total-Saldo) se conserva

	static final String C_DOC_MONTOS="Tipo=?, Numero=?, IdProveedor=?, Fecha=?, IdPeriodoContable=?, Exento=?, Neto=?, IVA=?, IVANoRecuperable=?, OtrosImp=?, Saldo=?-(Total-Saldo), Total=?";

	static void grabarMontos(Usuario ID, Invoice d, int id) throws CException {
		facturacion.ent.PurchaseRecord b=d.bookData;
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int otro=getIdDocumento(ID,d.number,d.documentType,d.supplierId);
			if(otro!=0 && otro!=id) throw new CException("Ya existe el documento N° "+d.number+" del proveedor.");
			Usuario_.ejecutar(ID,"UPDATE Documento SET "+C_DOC_MONTOS+" WHERE Id=?",d.documentType,d.number,d.supplierId,d.issueDate.toInt(),d.accountingPeriodId,
					b.exemptAmount.longValue(),b.netAmount.longValue(),b.vatAmount.longValue(),b.nonRecoverableVat,b.lawTaxAmount.add(b.otherTaxes).longValue(),b.totalAmount.longValue(),
					b.totalAmount.longValue(),id);
			Usuario_.ejecutar(ID,"UPDATE RegistroCompra SET Datos=? WHERE IdDocumento=?",CatalogService_.serializar(b),id); // lo extra del libro guardado, con estos montos
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int insertDocument(Usuario ID, Invoice d) throws CException {
		if(findDocumentId(ID,d.number,d.supplierId,d.documentType)!=0) throw new CException("Ya existe el documento N° "+d.number+" del proveedor.");
		int id;
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			id=insertar(ID,"INSERT INTO Documento(Compra, Tipo, Numero, IdProveedor, Fecha) VALUES(1, ?, ?, ?, ?)",d.documentType,d.number,d.supplierId,d.issueDate.toInt());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		grabarMontos(ID,d,id);
		return id;
	}

	public void updateDocument(Usuario ID, Invoice d) throws CException { grabarMontos(ID,d,d.id); }

	// ---- documentos de venta elegidos en los listados (sus claves CreditNote: número y tipo): vendedor, chofer, modalidad de las guías y
	// las guías de una factura (relacionadas con ella; con marcar, también facturadas o no)

	static void porDocumento(Usuario ID, Vector claves, String sql, Object valor) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object o: claves) {
				CreditNote c=(CreditNote)o;
				int id=getIdDocumento(ID,c.number,c.type,0);
				if(id==0) throw new CException("No existe el documento N° "+c.number+".");
				Usuario_.ejecutar(ID,sql,valor,id);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void reassignSeller(Usuario ID, Vector docs, int idVendedor) throws CException { porDocumento(ID,docs,"UPDATE Documento SET IdVendedor=? WHERE Id=?",idVendedor); }
	public void updateDriver(Usuario ID, Vector docs, int idChofer) throws CException { porDocumento(ID,docs,"UPDATE Documento SET IdChofer=? WHERE Id=?",idChofer); }
	public void changeModality(Usuario ID, Vector guias, int modalidad) throws CException { porDocumento(ID,guias,"UPDATE Documento SET Modalidad=? WHERE Id=?",modalidad); }

	public void assignGuidesToInvoice(Usuario ID, Vector guias, int idFactura, boolean marcar) throws CException {
		porDocumento(ID,guias,"MERGE INTO DocumentoRelacionado(IdDocumento, IdRelacionado) KEY(IdDocumento, IdRelacionado) VALUES(?, ?)",idFactura); // como la factura hecha de ellas (guardar)
		if(marcar) porDocumento(ID,guias,"UPDATE Documento SET Facturada=? WHERE Id=?",1);
	}

	public void unassignGuidesFromInvoice(Usuario ID, Vector guias, int idFactura, boolean marcar) throws CException {
		porDocumento(ID,guias,"DELETE FROM DocumentoRelacionado WHERE ? IN (IdDocumento, IdRelacionado) AND ? IN (IdDocumento, IdRelacionado)",idFactura); // en uno u otro sentido
		if(marcar) porDocumento(ID,guias,"UPDATE Documento SET Facturada=? WHERE Id=?",0);
	}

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

	// Por tipo con rangos: autorizados, usados, disponibles y el siguiente; el tipo en la columna extra tipoDoc (el de papel del electrónico,
	// el que preselecciona el histórico, FolioRangeDialog).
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
			resp.agregarComoFila(DocumentTypes.nameOf(tipo),tipos.get(i,1)+" - "+tipos.get(i,2),autorizados,usados,autorizados-usados,siguiente,
				ELECTRONICO.entrySet().stream().filter(x -> x.getValue()==tipo).map(x -> x.getKey()).findFirst().orElse(tipo));
		}
		resp.pasarAExtra(6,"tipoDoc");
		return resp;
	}

	public long nextFolio(Usuario ID, int tipo, int idSucursal) throws CException { return getNextFolio(ID,tipo); }

	// ---- observaciones de empleados y sus tipos; la glosa de documentos

	static final String C_OBSERVACION="Fecha, IdEmpleado, Texto, IdTipo", F_OBSERVACION="date, employeeId, text, typeId";
	static final String C_TIPO_OBS="Nombre, NombreCorto, Descripcion, Caracter, Inactivo", F_TIPO_OBS="shortName/name, shortName, description, character, status";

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

	// La glosa de los DTE recibidos (ReceivedDocsDialog: sus ids).
	public void updateObservation(Usuario ID, Vector ids, String glosa) throws CException { marcar(ID,"UPDATE DteRecibido SET Glosa=? WHERE Id=?",ids,glosa); }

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

	// Productos: activos, inactivos (sin llevar stock) o con el indicador "se vende"; ids o fichas.
	public void markActive(Usuario ID, Vector productos) throws CException { marcar(ID,"UPDATE Producto SET Inactivo=? WHERE Id=?",productos,0); }
	public void markInactive(Usuario ID, Vector productos) throws CException { marcar(ID,"UPDATE Producto SET Inactivo=?, ControlStock=0 WHERE Id=?",productos,1); }
	public void setSellFlag(Usuario ID, Vector productos, int vende) throws CException { marcar(ID,"UPDATE Producto SET Vende=? WHERE Id=?",productos,vende); }
	// Elimina los que ningún documento ni movimiento de stock usa (con sus precios e imágenes); los demás quedan.
	public void deleteWherePossible(Usuario ID, Vector productos) throws CException {
		for(Object id: productos) if(Usuario_.leer(ID,0,"SELECT IdProducto FROM DetalleDocumento WHERE IdProducto=? UNION SELECT IdProducto FROM MovimientoStock WHERE IdProducto=?",id,id).size()==0)
			fundir(ID,((Number)id).intValue(),0,"DELETE FROM PrecioLista WHERE IdProducto=?","DELETE FROM PrecioEspecial WHERE IdProducto=?","DELETE FROM PrecioProveedor WHERE IdProducto=?",
					"DELETE FROM Imagen WHERE Dueno='Producto' AND IdDueno=?","DELETE FROM Producto WHERE Id=?");
	}

	// ---- la ficha de un producto (ProductDetailDialog): el producto con su stock por bodega, las bodegas, su precio neto y bruto en cada
	// lista (columna extra idLista), sus códigos para clientes, sus proveedores, su clasificación (columna extra idClasificacion) y su imagen
	public facturacion.ent.ProductData loadProductData(Usuario ID, int idProducto) throws CException {
		CatalogService_ catalogo=new CatalogService_();
		facturacion.ent.ProductData d=new facturacion.ent.ProductData();
		d.product=catalogo.getProduct(ID,idProducto);
		if(d.product==null) return d;
		d.product.images=catalogo.loadItems(ID,idProducto);
		d.product.stockLevels=fichas(ID,facturacion.ent.StockLevel.class,"warehouseId, stock","SELECT IdBodega, SUM(Cantidad) FROM MovimientoStock WHERE IdProducto=? GROUP BY IdBodega",idProducto);
		for(Object o: d.product.stockLevels) d.product.totalStock=d.product.totalStock.add(((facturacion.ent.StockLevel)o).stock);
		d.warehouses=getWarehouses(ID,DocumentTypes.ACTIVE);
		d.priceLists=Usuario_.leer(ID,0,"SELECT Nombre, Id FROM ListaPrecios ORDER BY Nombre");
		d.priceLists.agregarColumna("Neto",null);
		d.priceLists.agregarColumna("Bruto",null);
		for(int i=0; i<d.priceLists.size(); i++) {
			Price p=getPrice(ID,0,0,idProducto,d.priceLists.getInt(i,1),0,0,BigDecimal.ONE,false);
			d.priceLists.set(i,2,p.net);
			d.priceLists.set(i,3,p.gross);
		}
		d.priceLists.pasarAExtra(1,"idLista");
		d.priceLists.setTitulosColumnas(new String[]{"Lista","Neto","Bruto"});
		d.clientCodes=catalogo.loadClientCodes(ID,idProducto);
		d.suppliers=catalogo.loadSupplierPrices(ID,idProducto);
		d.classifications=new ReportService_().loadProductClassifications(ID,0,idProducto);
		Vector imagenes=getImages(ID,idProducto);
		d.image=imagenes.isEmpty() ? null : (Archivo)imagenes.get(0);
		return d;
	}

	// Las opciones de la ficha de productos (CatalogService_.saveProductOptions), si los productos nuevos llevan stock (opciones de stock) y
	// cómo se ven los precios en las listas (modoVistaPrecios).
	public facturacion.ent.ProductSettings loadProductSettings(Usuario ID) throws CException {
		CatalogService_ c=new CatalogService_();
		facturacion.ent.ProductSettings s=new facturacion.ent.ProductSettings();
		s.allowEmptyCode=c.getIntOption(ID,"opFProd_poderOmitirCodigo");
		s.descriptionFirst=c.getIntOption(ID,"opFProd_cursorEnDescripcion");
		s.autoCode=c.getIntOption(ID,"opFProd_codigoAuto");
		s.showCategoryField=c.getIntOption(ID,"opFProd_poderIndicarCategoria");
		s.categoryRequired=c.getIntOption(ID,"opFProd_categoriaObligatoria");
		facturacion.ent.ConfiguracionStock stock=c.obtenerOpcionesStock(ID);
		s.codeMode=stock==null ? 0 : stock.stockPorDefecto;
		s.priceListMode=c.getPriceViewMode(ID);
		return s;
	}

	// Productos con control de stock bajo su mínimo que aún no se ven (AlarmaVista 0), y en el anexo los ya vistos: n°, código, descripción, stock, mínimo y faltante; columna extra id (Long).
	public Informe getLowStockAlerts(Usuario ID, boolean porSucursal) throws CException {
		Informe[] listas=new Informe[2];
		for(int vista=0; vista<2; vista++) {
			listas[vista]=Usuario_.leer(ID,0,"SELECT ROWNUM(), p.Codigo, p.Descripcion, s.Cantidad, p.StockMin, p.StockMin-s.Cantidad, CAST(p.Id AS BIGINT) FROM Producto p, "+
					"(SELECT x.Id, COALESCE((SELECT SUM(m.Cantidad) FROM MovimientoStock m WHERE m.IdProducto=x.Id), 0) Cantidad FROM Producto x) s "+
					"WHERE s.Id=p.Id AND p.ControlStock=1 AND s.Cantidad<p.StockMin AND p.AlarmaVista=? ORDER BY p.Descripcion",vista);
			listas[vista].setTitulosColumnas(new String[]{"N°","Código","Descripción","Stock","Mínimo","Faltante"});
			listas[vista].pasarAExtra(6,"id");
		}
		listas[0].setInformeAnexo(listas[1]);
		return listas[0];
	}
	// Pasa los productos (ids) a la lista de alarmas vistas, o de vuelta.
	public void moveToLowerList(Usuario ID, Vector productos) throws CException { marcar(ID,"UPDATE Producto SET AlarmaVista=? WHERE Id=?",productos,1); }
	public void moveToUpperList(Usuario ID, Vector productos) throws CException { marcar(ID,"UPDATE Producto SET AlarmaVista=? WHERE Id=?",productos,0); }

	// ---- características de productos (Caracteristica; valueType 1: Sí/No) y sus valores alternativos (ValorAlternativo, en el orden de
	// NItem; uno compuesto representa a otros: ValorRepresentado); el valor de cada producto está en ProductoCaracteristica (CatalogService_)
	static final String C_CARAC="Codigo, Nombre, TipoValor, Inactivo", F_CARAC="code, name, valueType, inactive";

	public facturacion.ent.Characteristic getCharacteristic(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.Characteristic(),"SELECT Id, "+C_CARAC+" FROM Caracteristica WHERE Id=?",id,"id, "+F_CARAC);
	}
	public Object findCharacteristicByCode(Usuario ID, String codigo) throws CException {
		return ficha(ID,new facturacion.ent.Characteristic(),"SELECT Id, "+C_CARAC+" FROM Caracteristica WHERE Codigo=?",codigo,"id, "+F_CARAC);
	}
	public int insertCharacteristic(Usuario ID, facturacion.ent.Characteristic c) throws CException {
		if(findCharacteristicByCode(ID,c.code)!=null) throw new CException("Ya existe la característica de código "+c.code+".");
		return grabar(ID,"Caracteristica",C_CARAC,c,F_CARAC);
	}
	public void updateCharacteristic(Usuario ID, facturacion.ent.Characteristic c) throws CException { grabar(ID,"Caracteristica",C_CARAC,c,F_CARAC); }
	public void deleteCharacteristic(Usuario ID, int id) throws CException {
		eliminarFicha(ID,"Caracteristica",id,"SELECT IdProducto FROM ProductoCaracteristica WHERE IdCaracteristica=?","SELECT Id FROM ValorAlternativo WHERE IdCaracteristica=?");
	}
	public Vector getCharacteristics(Usuario ID, int filtro) throws CException { return vigentes(ID,facturacion.ent.Characteristic.class,"Caracteristica",C_CARAC,F_CARAC,filtro); }
	// Código y nombre, con el id en la columna extra id; según vigencia (2: todas).
	public Informe getCharacteristicsTable(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Codigo, Nombre, Id FROM Caracteristica WHERE ?=2 OR Inactivo=1-? ORDER BY Codigo",filtro,filtro);
		inf.setTitulosColumnas(new String[]{"Código","Nombre"});
		inf.pasarAExtra(2,"id");
		return inf;
	}

	// Valor y los valores que representa, con las columnas extra id, nItem y esCompuesto.
	public Informe getAlternativeValues(Usuario ID, int idCaracteristica) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT v.Valor, COALESCE((SELECT LISTAGG(r.Valor, ', ') WITHIN GROUP (ORDER BY r.NItem) FROM ValorRepresentado x JOIN ValorAlternativo r "+
				"ON r.Id=x.IdRepresentado WHERE x.IdValor=v.Id), ''), v.Id, v.NItem, CASEWHEN(EXISTS(SELECT * FROM ValorRepresentado x WHERE x.IdValor=v.Id), 1, 0) "+
				"FROM ValorAlternativo v WHERE v.IdCaracteristica=? ORDER BY v.NItem",idCaracteristica);
		inf.setTitulosColumnas(new String[]{"Valor","Valores que representa"});
		for(String extra: new String[]{"id","nItem","esCompuesto"}) inf.pasarAExtra(2,extra);
		return inf;
	}
	public facturacion.ent.AlternativeValue getAlternativeValue(Usuario ID, int id) throws CException {
		facturacion.ent.AlternativeValue v=ficha(ID,new facturacion.ent.AlternativeValue(),"SELECT Id, IdCaracteristica, NItem, Valor FROM ValorAlternativo WHERE Id=?",id,
				"id, characteristicId, itemNumber, value");
		Informe inf=Usuario_.leer(ID,0,"SELECT IdRepresentado FROM ValorRepresentado WHERE IdValor=?",id);
		for(int i=0; v!=null && i<inf.size(); i++) v.representedIds.add(inf.getInt(i,0));
		return v;
	}
	// Entra en la posición itemNumber (corre a los que siguen); con 0, al final.
	public void insertAlternativeValue(Usuario ID, facturacion.ent.AlternativeValue v) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(v.itemNumber>0) Usuario_.ejecutar(ID,"UPDATE ValorAlternativo SET NItem=NItem+1 WHERE IdCaracteristica=? AND NItem>=?",v.characteristicId,v.itemNumber);
			else v.itemNumber=Usuario_.get(ID,"SELECT COALESCE(MAX(NItem), 0)+1 FROM ValorAlternativo WHERE IdCaracteristica=?",v.characteristicId).getInt(0,0);
			v.id=SCon.getId(ID,"ValorAlternativo");
			Usuario_.ejecutar(ID,"INSERT INTO ValorAlternativo(Id, IdCaracteristica, NItem, Valor) VALUES(?, ?, ?, ?)",v.id,v.characteristicId,v.itemNumber,v.value);
			for(Object r: v.representedIds) Usuario_.ejecutar(ID,"INSERT INTO ValorRepresentado(IdValor, IdRepresentado) VALUES(?, ?)",v.id,r);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}
	public void deleteAlternativeValue(Usuario ID, int id) throws CException {
		eliminarFicha(ID,"ValorAlternativo",id,"SELECT IdProducto FROM ProductoCaracteristica pc JOIN Caracteristica c ON c.Id=pc.IdCaracteristica AND c.TipoValor<>1 WHERE pc.IdValor=?",
				"SELECT IdValor FROM ValorRepresentado WHERE IdRepresentado=?");
		Usuario_.escribir(ID,0,"DELETE FROM ValorRepresentado WHERE IdValor=?",id);
	}
	public void updateAlternativeValueText(Usuario ID, int idCaracteristica, int id, String valor) throws CException {
		Usuario_.escribir(ID,0,"UPDATE ValorAlternativo SET Valor=? WHERE Id=? AND IdCaracteristica=?",valor,id,idCaracteristica);
	}
	public void setRepresentedValues(Usuario ID, int idCaracteristica, int id, Vector representados) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM ValorRepresentado WHERE IdValor=?",id);
			for(Object r: representados) Usuario_.ejecutar(ID,"INSERT INTO ValorRepresentado(IdValor, IdRepresentado) VALUES(?, ?)",id,r);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- lo demás de cada producto en una lista de precios: oferta, descuento máximo (%), margen adicional (pesos), quién manda (Modo)

	// Ejecuta sql (valor si lo hay, lista, producto) para cada producto (sus ids).
	static void enLista(Usuario ID, String sql, int idLista, Vector productos, Object... valor) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object p: productos) Usuario_.ejecutar(ID,sql,valor.length==0 ? new Object[]{idLista,p} : new Object[]{valor[0],idLista,p});
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}
	public void markOffer(Usuario ID, int idLista, Vector productos) throws CException { enLista(ID,"UPDATE PrecioLista SET Oferta=? WHERE IdListaPrecios=? AND IdProducto=?",idLista,productos,1); }
	public void unmarkOffer(Usuario ID, int idLista, Vector productos) throws CException { enLista(ID,"UPDATE PrecioLista SET Oferta=? WHERE IdListaPrecios=? AND IdProducto=?",idLista,productos,0); }
	public void setMaxDiscount(Usuario ID, int idLista, Vector productos, BigDecimal porcentaje) throws CException {
		enLista(ID,"UPDATE PrecioLista SET DescuentoMax=? WHERE IdListaPrecios=? AND IdProducto=?",idLista,productos,porcentaje);
	}
	public void addExtraMargin(Usuario ID, Vector productos, int idLista, BigDecimal monto) throws CException {
		enLista(ID,"UPDATE PrecioLista SET MargenExtra=? WHERE IdListaPrecios=? AND IdProducto=?",idLista,productos,monto);
	}
	public void setDrivenBy(Usuario ID, Vector productos, int idLista, int modo) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object p: productos) mandar(ID,idLista,p,modo);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}
	// Quién manda cambia sin cambiar el precio: la línea guarda el que da hoy, con el margen sobre el costo y el factor sobre la lista base que lo dan.
	static void mandar(Usuario ID, int idLista, Object p, int modo) throws Exception {
		BigDecimal[] precio=precioEnLista(ID,idLista,((Number)p).intValue());
		if(precio==null) return;
		Informe inf=Usuario_.get(ID,"SELECT (SELECT CostoPromedio FROM Producto WHERE Id=?), IdListaBase FROM ListaPrecios WHERE Id=?",p,idLista);
		BigDecimal costo=inf.getBigDecimal(0,0), margen=null, factor=null;
		BigDecimal[] base=inf.getInt(0,1)==0 || inf.getInt(0,1)==idLista ? null : precioEnLista(ID,inf.getInt(0,1),((Number)p).intValue());
		if(costo!=null && costo.signum()>0 && precio[0].signum()>0) margen=Usuario_.get(ID,"SELECT Nombre FROM Opcion WHERE Nombre=? AND Texto=?","tipoMargenLista","D").size()>0
				? BigDecimal.ONE.subtract(costo.divide(precio[0],6,RoundingMode.HALF_UP)).movePointRight(2) : precio[0].divide(costo,6,RoundingMode.HALF_UP).subtract(BigDecimal.ONE).movePointRight(2);
		if(base!=null && base[0].signum()>0) factor=precio[0].divide(base[0],6,RoundingMode.HALF_UP);
		Usuario_.ejecutar(ID,"UPDATE PrecioLista SET Modo=?, PrecioNeto=?, PrecioBruto=?, Margen=COALESCE(?, Margen), Factor=COALESCE(?, Factor) WHERE IdListaPrecios=? AND IdProducto=? "
				+"AND Modo<>?",modo,precio[0],precio[1],margen,factor,idLista,p,modo);
	}
	public void removeProducts(Usuario ID, int idLista, Vector productos) throws CException {
		enLista(ID,"DELETE FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",idLista,productos);
	}


	// ---- lotes de productos (Lote: producto, número, código, vencimiento, observación)
	static final String C_LOTE="IdProducto, Numero, Codigo, Vencimiento, Observacion", F_LOTE="productId, lotNumber, code, expiryDate, observation";
	public int insertProductLot(Usuario ID, facturacion.ent.ProductLot l) throws CException { return grabar(ID,"Lote",C_LOTE,l,F_LOTE); }
	public void updateProductLot(Usuario ID, facturacion.ent.ProductLot l) throws CException { grabar(ID,"Lote",C_LOTE,l,F_LOTE); }
	public void deleteProductLot(Usuario ID, int id) throws CException { eliminarFicha(ID,"Lote",id); }

	// ---- listas de precios de otras empresas que se consultan (ListaPreciosOtraEmpresa)
	public Vector getCompanyPriceListLinks(Usuario ID) throws CException {
		return fichas(ID,facturacion.ent.CompanyPriceListLink.class,"companyId, priceListId","SELECT IdOtraEmpresa, IdListaPrecios FROM ListaPreciosOtraEmpresa ORDER BY 1, 2");
	}
	public void addCompanyPriceListLink(Usuario ID, facturacion.ent.CompanyPriceListLink v) throws CException {
		Usuario_.escribir(ID,0,"MERGE INTO ListaPreciosOtraEmpresa(IdOtraEmpresa, IdListaPrecios) KEY(IdOtraEmpresa, IdListaPrecios) VALUES(?, ?)",v.companyId,v.priceListId);
	}
	public void deleteCompanyPriceListLink(Usuario ID, int idEmpresa, int idLista) throws CException {
		Usuario_.escribir(ID,0,"DELETE FROM ListaPreciosOtraEmpresa WHERE IdOtraEmpresa=? AND IdListaPrecios=?",idEmpresa,idLista);
	}

	// La regla de descuento o de margen de cada producto en una lista de comisiones (ComisionProducto; sin regla propia, la de la lista).
	static void asignarRegla(Usuario ID, String columna, int idLista, Vector productos, int idRegla) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object p: productos) {
				Usuario_.ejecutar(ID,"MERGE INTO ComisionProducto(IdListaComisiones, IdProducto) KEY(IdListaComisiones, IdProducto) VALUES(?, ?)",idLista,p);
				Usuario_.ejecutar(ID,"UPDATE ComisionProducto SET "+columna+"=? WHERE IdListaComisiones=? AND IdProducto=?",idRegla,idLista,p);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}
	public void assignDiscountRule(Usuario ID, int idLista, Vector productos, int idRegla) throws CException { asignarRegla(ID,"IdReglaDescuento",idLista,productos,idRegla); }
	public void assignMarginRule(Usuario ID, int idLista, Vector productos, int idRegla) throws CException { asignarRegla(ID,"IdReglaMargen",idLista,productos,idRegla); }

	// Lo que la ventana de comisiones por producto muestra al abrirse: la lista de comisiones por defecto, la primera clasificación, la lista
	// de precios activa y cómo se ven los precios.
	public facturacion.ent.ListLookup loadCommissionDefaults(Usuario ID) throws CException {
		facturacion.ent.ListLookup l=new facturacion.ent.ListLookup();
		Informe inf=Usuario_.leer(ID,0,"SELECT COALESCE((SELECT MIN(Id) FROM ListaComisionesSP WHERE PorDefecto=1), 0), COALESCE((SELECT MIN(Id) FROM Clasificacion), 0)");
		l.commissionList=getCommissionList(ID,inf.getInt(0,0));
		l.classification=getClassification(ID,inf.getInt(0,1));
		if(l.classification==null) l.classification=new Classification();
		l.priceList=loadPriceList(ID,false);
		if(l.priceList==null) l.priceList=new PriceList();
		l.priceView=new CatalogService_().getPriceViewMode(ID);
		return l;
	}

	// Cambia el producto de una línea ya guardada (su documento y número de línea), y el de su movimiento de stock; con descripcion, también
	// toma el código y la descripción del producto nuevo (si no, sólo el código).
	public void assignInvoiceProduct(Usuario ID, DocumentLine l, int idProducto, boolean descripcion) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe p=Usuario_.get(ID,"SELECT Codigo, Descripcion FROM Producto WHERE Id=?",idProducto);
			if(p.size()==0) throw new CException("No existe el producto.");
			Informe viejo=Usuario_.get(ID,"SELECT IdProducto FROM DetalleDocumento WHERE IdDocumento=? AND Linea=?",l.documentId,l.lineNumber);
			if(viejo.size()==0) throw new CException("No existe la línea del documento.");
			Usuario_.ejecutar(ID,"UPDATE DetalleDocumento SET IdProducto=?, Codigo=?, Descripcion=CASEWHEN(?, ?, Descripcion) WHERE IdDocumento=? AND Linea=?",idProducto,p.get(0,0),
					descripcion,p.get(0,1),l.documentId,l.lineNumber);
			Usuario_.ejecutar(ID,"UPDATE MovimientoStock SET IdProducto=? WHERE IdDocumento=? AND IdProducto=?",idProducto,l.documentId,viejo.getInt(0,0));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// El producto referido en la línea (lineId) de una nota de crédito (su id); null: sin advertencias.
	public String changePurchaseProduct(Usuario ID, CreditNote n, int linea, int idProducto, boolean descripcion, boolean b) throws CException {
		DocumentLine l=new DocumentLine();
		l.documentId=n.id;
		l.lineNumber=linea;
		assignInvoiceProduct(ID,l,idProducto,descripcion);
		return null;
	}

	// El precio para el cliente: el suyo especial o el de su lista de precios (Cliente.IdListaPrecios); neto o bruto según modo (1 bruto).
	public Price findCustomerPrice(Usuario ID, Object idEmpresa, int idCliente, Object idProducto, Object modo, Object cantidad, boolean pxc) throws CException {
		return getPrice(ID,((Number)idEmpresa).intValue(),idCliente,((Number)idProducto).intValue(),listaCliente(ID,idCliente),0,((Number)modo).intValue(),
				new BigDecimal(""+cantidad),pxc);
	}
	// El precio neto de una línea: el especial del cliente o el de la lista.
	public Price priceForLine(Usuario ID, Object idSucursal, int idOrigen, Object idProducto, int idLista, int idCliente, int nivel, Object cantidad, boolean anterior,
			boolean stock) throws CException {
		return getPrice(ID,0,idCliente,((Number)idProducto).intValue(),idLista,0,0,new BigDecimal(""+cantidad),false);
	}

	// El producto con su precio neto y bruto en la lista (PriceChangeDialog da la lista y luego el producto), el modo en que se ingresan los precios
	// (neto, bruto o ambos; no quién manda) y su tasa de IVA (0 si es exento).
	public Product2 loadProductPrice(Usuario ID, int idLista, int idProducto) throws CException {
		Product2 p=new CatalogService_().getProduct(ID,idProducto);
		if(p==null) return null;
		Price precio=getPrice(ID,0,0,idProducto,idLista,0,0,BigDecimal.ONE,false);
		p.netPrice=precio.net;
		p.grossPrice=precio.gross;
		p.priceMode=new CatalogService_().getPriceMode(ID);
		p.taxRate=p.taxExempt==1 ? BigDecimal.ZERO : IVA.movePointRight(2);
		return p;
	}

	// Precios de ventas anteriores al cliente (sus facturas y boletas; del producto, o de código que empieza con el dado) en el período, más nuevas primero: tipo,
	// número, fecha, código, descripción, cantidad, precio y descuento (el porcentaje de su línea, "-10%" o "-12,5%", como lo lee Selección de Precio; vacío sin descuento).
	public Informe queryPrices(Usuario ID, Periodo periodo, int idCliente, int idProducto, int tipo, String codigo, boolean descripcionOficial) throws CException {
		ReportService_.Filtro f=ReportService_.ventas().y("d.Tipo NOT IN (55,56,60,61)").id("d.IdCliente",idCliente).id("dt.IdProducto",idProducto)
			.periodo("d.Fecha",periodo).si(codigo!=null,"(dt.Codigo LIKE ? OR UPPER("+(descripcionOficial ? "pr.Descripcion" : "dt.Descripcion")+") LIKE ?)",codigo+"%",
			"%"+(""+codigo).toUpperCase()+"%"); // el código, o la descripción de la ficha (oficial) o la del documento
		return ReportService_.informe(ID,"Precios Anteriores","SELECT "+ReportService_.TIPO+" AS \"Tipo\", d.Numero AS \"N°\", d.Fecha AS \"Fecha\", dt.Codigo AS \"Código\","
			+" dt.Descripcion AS \"Descripción\", dt.Cantidad AS \"Cantidad\", dt.Precio AS \"Precio\", CASEWHEN(dt.Descuento>0, '-'||REPLACE(TRIM(TRAILING '.' FROM TRIM(TRAILING '0' FROM CAST(CAST(dt.Descuento*100/NULLIF(dt.Cantidad*dt.Precio, 0) AS DECIMAL(18,2)) AS VARCHAR))), '.', ',')||'%', '') AS \"Descuento\""
			+" FROM DetalleDocumento dt JOIN Documento d ON d.Id=dt.IdDocumento LEFT JOIN Producto pr ON pr.Id=dt.IdProducto",f,"ORDER BY d.Fecha DESC, d.Id DESC",new String[]{"Fecha"});
	}

	// Un comprobante de pagos de su clase (kind): el siguiente número de la clase, con su fecha, proveedor, glosa y los pagos que abarca.
	public int insertVoucher(Usuario ID, facturacion.ent.Voucher v) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int n=Usuario_.get(ID,"SELECT COALESCE(MAX(Numero), 0)+1 FROM Comprobante WHERE Clase=?",v.kind).getInt(0,0);
			Usuario_.ejecutar(ID,"INSERT INTO Comprobante(Clase, Numero, Fecha, IdProveedor, Glosa) VALUES(?, ?, ?, ?, ?)",v.kind,n,(v.date==null ? new Fecha() : v.date).toInt(),
					v.supplierId,v.notes);
			for(Object p: v.paymentIds) Usuario_.ejecutar(ID,"INSERT INTO ComprobantePago(Clase, Numero, IdPago) VALUES(?, ?, ?)",v.kind,n,p);
			SCon.finTrans(ID);
			return n;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Los números de serie de una línea de un documento (SerieLinea) pasan a ser los dados.
	public void saveSerials(Usuario ID, int idDocumento, int linea, Vector ids, Vector numeros) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM SerieLinea WHERE IdDocumento=? AND Linea=?",idDocumento,linea);
			for(Object n: numeros) Usuario_.ejecutar(ID,"INSERT INTO SerieLinea(IdDocumento, Linea, Serie) VALUES(?, ?, ?)",idDocumento,linea,""+n);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// El nombre de un impuesto por su código.
	public String findDescription(Usuario ID, String codigoImpuesto) throws CException { return getCampo(ID,"Impuesto","Nombre","Codigo",codigoImpuesto); }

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
	// Un depósito en efectivo (DeCaja 1) con las cajas de que sale (DepositoCaja).
	public int insertDeposit(Usuario ID, Deposit d) throws CException {
		d.id=grabar(ID,"Deposito",C_DEPOSITO,d,F_DEPOSITO);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"UPDATE Deposito SET DeCaja=1, Usuario=COALESCE(NULLIF(Usuario, ''), ?), FechaRegistro=COALESCE(FechaRegistro, ?) WHERE Id=?",ID.nick,new Fecha().toInt(),d.id);
			Usuario_.ejecutar(ID,"DELETE FROM DepositoCaja WHERE IdDeposito=?",d.id);
			for(int i=0; i<d.items.size(); i++) {
				facturacion.ent.DepositItem it=(facturacion.ent.DepositItem)d.items.get(i);
				Usuario_.ejecutar(ID,"INSERT INTO DepositoCaja(IdDeposito, Linea, IdCuenta, Monto) VALUES(?, ?, ?, ?)",d.id,i+1,it.accountId,it.amount);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return d.id;
	}
	public void updateDeposit(Usuario ID, Deposit d) throws CException { insertDeposit(ID,d); }
	public Deposit findDeposit(Usuario ID, int id) throws CException {
		Deposit d=ficha(ID,new Deposit(),"SELECT Id, "+C_DEPOSITO+" FROM Deposito WHERE Id=?",id,"id, "+F_DEPOSITO);
		if(d!=null) d.items=fichas(ID,facturacion.ent.DepositItem.class,"accountId, amount","SELECT IdCuenta, Monto FROM DepositoCaja WHERE IdDeposito=? ORDER BY Linea",id);
		if(d!=null) d.amount=d.amount.setScale(0,RoundingMode.HALF_UP); // en pesos, como lo lee Abono en Cuenta (BankDeposit): DepositDialog2 lo muestra y lo valida entero
		return d;
	}
	public void deleteDeposit(Usuario ID, int id) throws CException {
		eliminarFicha(ID,"Deposito",id);
		Usuario_.escribir(ID,0,"DELETE FROM DepositoCaja WHERE IdDeposito=?",id);
	}
	public void eliminarDeposito(Usuario ID, int id) throws CException { deleteDeposit(ID,id); }
	public void removeDeposito(Usuario ID, int id) throws CException { deleteDeposit(ID,id); }

	public void cambiarCuentaDepositos(Usuario ID, Vector depositos, int idCuenta) throws CException { marcar(ID,"UPDATE Deposito SET IdCuenta=? WHERE Id=?",depositos,idCuenta); }

	public void cambiarFechaDepositos(Usuario ID, Vector depositos, Fecha fecha) throws CException { marcar(ID,"UPDATE Deposito SET Fecha=? WHERE Id=?",depositos,fecha.toInt()); }

	// Deposita los cheques recibidos (pagos vigentes, por cobrar) en la cuenta: el depósito es por su suma y ellos quedan cobrados en su fecha.
	public int depositarCheques(Usuario ID, Deposit d, Vector cheques) throws CException {
		if(d.date==null) d.date=new Fecha();
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			d.id=SCon.getId(ID,"Deposito");
			d.amount=BigDecimal.ZERO;
			for(Object c: cheques) {
				Informe inf=Usuario_.get(ID,"SELECT Monto FROM Pago WHERE Id=? AND Nulo=0 AND Cobrado=0 AND IdCliente<>0",((Number)c).intValue());
				if(inf.size()==0) throw new CException("El cheque (pago "+c+") no existe, está nulo o ya se cobró.");
				d.amount=d.amount.add(new BigDecimal(inf.get(0,0).toString()));
				Usuario_.ejecutar(ID,"UPDATE Pago SET Cobrado=1, FechaCobro=?, IdDeposito=? WHERE Id=?",d.date.toInt(),d.id,((Number)c).intValue());
			}
			Usuario_.ejecutar(ID,"INSERT INTO Deposito(Id, "+C_DEPOSITO+", Usuario, FechaRegistro) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",d.id,d.date.toInt(),d.destinationId,d.amount,d.kind,d.observation,d.receiptNumber,ID.nick,new Fecha().toInt());
			SCon.finTrans(ID);
			return d.id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Un cobro con la fecha de hoy, su cuenta de destino y el depósito en que se depositó (si los tiene); null si no existe o está eliminado.
	public facturacion.ent.PaymentInfo getPaymentInfo(Usuario ID, int id) throws CException {
		facturacion.ent.PaymentInfo i=new facturacion.ent.PaymentInfo();
		if((i.payment=new CatalogService_().getPayment(ID,id))==null) return null;
		i.currentDate=new Fecha();
		if(i.payment.instrument.accountId!=0) i.destinationAccount=getBankAccount(ID,i.payment.instrument.accountId);
		// CustomerPaymentDialog lee en allocations las cuentas de destino (los documentos los pide aparte): la del pago, por su monto.
		i.payment.allocations.clear();
		if(i.payment.instrument.accountId!=0) {
			facturacion.ent.AccountAllocation a=new facturacion.ent.AccountAllocation();
			a.accountId=i.payment.instrument.accountId;
			a.amount=i.payment.amount;
			i.payment.allocations.add(a);
		}
		if(i.payment.detail==null) i.payment.instrument=null; // efectivo, descuento u otro (getPayment): CustomerPaymentDialog los lee sin instrumento
		Informe inf=Usuario_.leer(ID,0,"SELECT IdDeposito FROM Pago WHERE Id=?",id);
		if(inf.getInt(0,0)!=0) i.destinationAccount=getBankAccount(ID,(i.deposit=findDeposit(ID,inf.getInt(0,0))).destinationId);
		return i;
	}

	// ---- pruebas de una cuenta de correo (CuentaEmail): un e-mail enviado por SMTP, la entrada por POP3 o IMAP con su usuario y clave

	private CuentaEmail cuentaCorreo(Usuario ID, int id) throws CException {
		CuentaEmail c=getEmailAccount(ID,id);
		if(c==null) throw new CException("No existe la cuenta de correo "+id+".");
		return c;
	}

	public void sendTestEmail(Usuario ID, int idCuenta, String para, String asunto) throws CException {
		try { reutil.Mail.postMail(cuentaCorreo(ID,idCuenta),para,asunto,"Correo de prueba enviado por "+ID.nick+" el "+new Fecha()+" a las "+new reutil.Hora().getHMS()+"."); }
		catch(CException e) { throw e; } catch(Exception e) { throw CException.get(e); }
	}

	public void testPop3Login(Usuario ID, int idCuenta) throws CException {
		try { reutil.Mail.getInfEmails(cuentaCorreo(ID,idCuenta),1,new Fecha()); }
		catch(CException e) { throw e; } catch(Exception e) { throw CException.get(e); }
	}

	public void testImapLogin(Usuario ID, int idCuenta) throws CException {
		CuentaEmail c=cuentaCorreo(ID,idCuenta);
		try {
			javax.mail.Store store=javax.mail.Session.getInstance(new java.util.Properties()).getStore("imaps");
			store.connect(c.hostImap,c.puertoImap>0 ? c.puertoImap : 993,c.email,c.password);
			store.close();
		} catch(Exception e) { throw CException.get(e); }
	}

	// ---- factoring de cheques recibidos (Factoring Tipo 1; sus cheques en ItemFactoring, en su orden): el monto de los documentos es la suma
	// de sus cheques; un cheque no está en dos; uno cuyo pago se anuló queda desechado (desechoId: su pago)

	static final String C_FACTORING="Fecha, IdProveedor, NumeroOperacion, CodigoInterno, MontoDoctos, Gastos, MontoCobrar, Observaciones, ReciboTerminado",
			F_FACTORING="fecha, proveedorId, nroOperacion, codigoInterno, montoDoctos, gastos, montoCobrar, observaciones, reciboTerminado";

	public facturacion.ent.FactoringDatos getFactoringDatos(Usuario ID, int id) throws CException {
		facturacion.ent.Factoring f=ficha(ID,new facturacion.ent.Factoring(),"SELECT Id, "+C_FACTORING+" FROM Factoring WHERE Id=? AND Tipo=1",id,"id, "+F_FACTORING);
		if(f==null) return null;
		facturacion.ent.FactoringDatos d=new facturacion.ent.FactoringDatos();
		d.factoring=f;
		f.items=fichas(ID,facturacion.ent.FactoringItem.class,"id, pagoId, monto, cobrado, devuelto, desechoId","SELECT i.Id, i.IdPago, i.Monto, i.Cobrado, i.Devuelto, "
				+"CASE WHEN COALESCE(p.Nulo, 1)=1 THEN i.IdPago ELSE 0 END FROM ItemFactoring i LEFT JOIN Pago p ON p.Id=i.IdPago WHERE i.IdFactoring=? ORDER BY i.Orden",id);
		CatalogService_ cs=new CatalogService_();
		for(Object o: f.items) {
			facturacion.ent.FactoringItem i=(facturacion.ent.FactoringItem)o;
			d.pagos.add(i.desechoId>0 ? cs.getDeletedPayment(ID,i.pagoId) : cs.getPayment(ID,i.pagoId));
		}
		d.pagosRecibidos=cs.getPagosFactoring(ID,id);
		return d;
	}

	// Con sus cheques.
	public int insertFactoring(Usuario ID, facturacion.ent.Factoring f) throws CException {
		f.id=0;
		f.id=grabar(ID,"Factoring",C_FACTORING,f,F_FACTORING);
		for(Object o: f.items) agregarCheque(ID,f.id,((facturacion.ent.FactoringItem)o).pagoId);
		return f.id;
	}

	// Los datos de la operación (de cheques, o de facturas: FactoringOperation); sus ítems se cambian aparte.
	public void updateFactoring(Usuario ID, Object f) throws CException {
		int id=f instanceof facturacion.ent.FactoringOperation ? grabar(ID,"Factoring",C_FACT_FACTURAS,f,F_FACT_FACTURAS) : grabar(ID,"Factoring",C_FACTORING,f,F_FACTORING);
		Usuario_.escribir(ID,0,MONTO_DOCTOS,id,id);
	}

	static final String C_FACT_FACTURAS=C_FACTORING+", Contacto, DireccionFactoring, EmailContacto, EmailFactoring, FonoContacto",
			F_FACT_FACTURAS="fecha, proveedorId, numeroOperacion, codigoInterno, montoDoctos, gastos, montoCobrar, observaciones, reciboConfirmado, contacto, "
			+"direccionFactoring, emailContacto, emailFactoring, fonoContacto";
	static final String MONTO_DOCTOS="UPDATE Factoring SET MontoDoctos=(SELECT COALESCE(SUM(Monto), 0) FROM ItemFactoring WHERE IdFactoring=?) WHERE Id=?";

	// Sus facturas dejan de estar factorizadas.
	public void deleteFactoring(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"UPDATE Documento SET Factorizada=0 WHERE Id IN (SELECT IdDocumento FROM ItemFactoring WHERE IdFactoring=?)",id);
			Usuario_.ejecutar(ID,"DELETE FROM ItemFactoring WHERE IdFactoring=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM Factoring WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Un cheque recibido vigente que no está en otro factoring, al final.
	public void agregarCheque(Usuario ID, int idFactoring, int idPago) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Monto FROM Pago WHERE Id=? AND Nulo=0 AND IdCliente<>0 AND MedioPago='CH'",idPago);
			if(inf.size()==0) throw new CException("El pago "+idPago+" no es un cheque recibido vigente.");
			if(Usuario_.get(ID,"SELECT IdFactoring FROM ItemFactoring WHERE IdPago=?",idPago).size()>0) throw new CException("El cheque "+idPago+" ya está en un factoring.");
			Usuario_.ejecutar(ID,"INSERT INTO ItemFactoring(Id, IdFactoring, Orden, IdPago, Monto) VALUES(?, ?, (SELECT COALESCE(MAX(Orden), 0)+1 FROM ItemFactoring "
					+"WHERE IdFactoring=?), ?, ?)",SCon.getId(ID,"ItemFactoring"),idFactoring,idFactoring,idPago,inf.get(0,0));
			Usuario_.ejecutar(ID,MONTO_DOCTOS,idFactoring,idFactoring);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void quitarCheque(Usuario ID, int idFactoring, int idPago, int idDesecho) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM ItemFactoring WHERE IdFactoring=? AND IdPago=?",idFactoring,idPago);
			Usuario_.ejecutar(ID,MONTO_DOCTOS,idFactoring,idFactoring);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Cambia de lugar el ítem con el anterior (paso -1) o el siguiente (1).
	static void moverItem(Usuario ID, int idFactoring, int idItem, int paso) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT o.Id, o.Orden, i.Orden FROM ItemFactoring i, ItemFactoring o WHERE i.Id=? AND o.IdFactoring=? AND o.Orden"+(paso<0 ? "<" : ">")
					+"i.Orden ORDER BY o.Orden "+(paso<0 ? "DESC" : "")+" LIMIT 1",idItem,idFactoring);
			if(inf.size()==0) throw new CException("No hay un ítem "+(paso<0 ? "antes" : "después")+" de éste.");
			Usuario_.ejecutar(ID,"UPDATE ItemFactoring SET Orden=? WHERE Id=?",inf.getInt(0,1),idItem);
			Usuario_.ejecutar(ID,"UPDATE ItemFactoring SET Orden=? WHERE Id=?",inf.getInt(0,2),inf.getInt(0,0));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void subirItem(Usuario ID, int idFactoring, int idItem) throws CException { moverItem(ID,idFactoring,idItem,-1); }
	public void bajarItem(Usuario ID, int idFactoring, int idItem) throws CException { moverItem(ID,idFactoring,idItem,1); }

	// Los ítems del factoring (por los ids de sus cheques, IdPago, o de sus facturas, IdDocumento): cobrados o no, devueltos por el factoring
	// o no, su vencimiento.
	static void marcarItems(Usuario ID, String columna, Object valor, int idFactoring, String porId, Vector ids) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object p: ids) Usuario_.ejecutar(ID,"UPDATE ItemFactoring SET "+columna+"=? WHERE IdFactoring=? AND "+porId+"=?",valor,idFactoring,((Number)p).intValue());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void marcarCobrados(Usuario ID, int idFactoring, Vector pagos) throws CException { marcarItems(ID,"Cobrado",1,idFactoring,"IdPago",pagos); }
	public void marcarNoCobrados(Usuario ID, int idFactoring, Vector pagos) throws CException { marcarItems(ID,"Cobrado",0,idFactoring,"IdPago",pagos); }
	public void marcarDevueltos(Usuario ID, int idFactoring, Vector pagos) throws CException { marcarItems(ID,"Devuelto",1,idFactoring,"IdPago",pagos); }
	public void marcarNoDevueltos(Usuario ID, int idFactoring, Vector pagos) throws CException { marcarItems(ID,"Devuelto",0,idFactoring,"IdPago",pagos); }
	public void setReciboTerminado(Usuario ID, int id, boolean terminado) throws CException { Usuario_.escribir(ID,0,"UPDATE Factoring SET ReciboTerminado=? WHERE Id=?",terminado ? 1 : 0,id); }

	// ---- factoring de facturas (Factoring Tipo 2, con los datos de contacto; sus facturas en ItemFactoring): una factura cedida queda
	// factorizada (Documento.Factorizada) y se cede por su saldo, salvo que se cambie el monto

	static final String F_DETALLE_FACT="facturaId, montoCesion, pagadaCliente, devuelta, vencimiento";

	public int createFactoring(Usuario ID, facturacion.ent.FactoringOperation f) throws CException {
		f.id=0;
		f.id=grabar(ID,"Factoring",C_FACT_FACTURAS,f,F_FACT_FACTURAS);
		Usuario_.escribir(ID,0,"UPDATE Factoring SET Tipo=2 WHERE Id=?",f.id);
		for(Object o: f.lines) addDocument(ID,f.id,((facturacion.ent.FactoringDetail)o).facturaId);
		for(Object o: f.lines) if(((facturacion.ent.FactoringDetail)o).vencimiento!=null) // el vencimiento dado antes de guardarla (Cbiar Vencto, la original + cantidad de días)
			setDueDate(ID,f.id,((facturacion.ent.FactoringDetail)o).vencimiento,reutil.Util.vector(((facturacion.ent.FactoringDetail)o).facturaId));
		return f.id;
	}

	// La operación, sus facturas (con su vencimiento, total, lo pagado, si está nula o factorizada) y los pagos que las abonan; el vencimiento de
	// cesión de una factura es el suyo mientras no se cambie (Montos por Factura lo muestra).
	public facturacion.ent.FactoringSnapshot loadFactoring(Usuario ID, int id) throws CException {
		facturacion.ent.FactoringOperation f=ficha(ID,new facturacion.ent.FactoringOperation(),"SELECT Id, "+C_FACT_FACTURAS+" FROM Factoring WHERE Id=? AND Tipo=2",id,
				"id, "+F_FACT_FACTURAS);
		if(f==null) return null;
		facturacion.ent.FactoringSnapshot r=new facturacion.ent.FactoringSnapshot();
		r.factoring=f;
		f.lines=fichas(ID,facturacion.ent.FactoringDetail.class,F_DETALLE_FACT,"SELECT IdDocumento, Monto, Cobrado, Devuelto, COALESCE(Vencimiento, (SELECT NULLIF(d.FechaVencimiento, 0) FROM Documento d "
				+"WHERE d.Id=ItemFactoring.IdDocumento)) FROM ItemFactoring WHERE IdFactoring=? ORDER BY Orden",id);
		Vector ids=new Vector();
		for(Object o: f.lines) ids.add(((facturacion.ent.FactoringDetail)o).facturaId);
		r.facturas=loadInvoicesForPrint(ID,ids);
		r.pagos=new CatalogService_().loadFactoringPayments(ID,id,false);
		return r;
	}

	// Las facturas de esos ids, como findInvoice más su vencimiento, total, lo pagado y si está nula o factorizada.
	public Vector loadInvoicesForPrint(Usuario ID, Vector ids) throws CException {
		Vector<Invoice> v=new Vector<Invoice>();
		for(Object id: ids) {
			Informe inf=Usuario_.leer(ID,0,"SELECT Numero, Tipo, IdProveedor, NULLIF(FechaVencimiento, 0), Total-Saldo, Nula, Factorizada, Total FROM Documento WHERE Id=?",id);
			if(inf.size()==0) throw new CException("No existe el documento "+id+".");
			Invoice doc=llenar(buscar(ID,inf.getLong(0,0),inf.getInt(0,1),inf.getInt(0,2)),inf,0,"number, docType, supplierId, dueDate, montoPagado, anulada, factorizada");
			doc.montoDocumento.valor=BigDecimal.valueOf(inf.getLong(0,7));
			v.add(doc);
		}
		return v;
	}

	// Cedida por su saldo; no si está nula o ya factorizada.
	public void addDocument(Usuario ID, Object idFactoring, Object factura) throws CException {
		int idDoc=factura instanceof Invoice ? ((Invoice)factura).id : ((Number)factura).intValue();
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"UPDATE Documento SET Factorizada=1 WHERE Id=? AND Nula=0 AND Factorizada=0",idDoc)==0)
				throw new CException("El documento "+idDoc+" no existe, está nulo o ya está factorizado.");
			Usuario_.ejecutar(ID,"INSERT INTO ItemFactoring(Id, IdFactoring, Orden, IdDocumento, Monto) VALUES(?, ?, (SELECT COALESCE(MAX(Orden), 0)+1 FROM ItemFactoring "
					+"WHERE IdFactoring=?), ?, (SELECT Saldo FROM Documento WHERE Id=?))",SCon.getId(ID,"ItemFactoring"),idFactoring,idFactoring,idDoc,idDoc);
			Usuario_.ejecutar(ID,MONTO_DOCTOS,idFactoring,idFactoring);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void removeDocument(Usuario ID, int idFactoring, int idDoc) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(Usuario_.ejecutar(ID,"DELETE FROM ItemFactoring WHERE IdFactoring=? AND IdDocumento=?",idFactoring,idDoc)>0)
				Usuario_.ejecutar(ID,"UPDATE Documento SET Factorizada=0 WHERE Id=?",idDoc);
			Usuario_.ejecutar(ID,MONTO_DOCTOS,idFactoring,idFactoring);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void setAmount(Usuario ID, int idFactoring, int idDoc, long monto) throws CException {
		marcarItems(ID,"Monto",monto,idFactoring,"IdDocumento",reutil.Util.vector(idDoc));
		Usuario_.escribir(ID,0,MONTO_DOCTOS,idFactoring,idFactoring);
	}

	public void setPaidByClient(Usuario ID, int idFactoring, Vector docs) throws CException { marcarItems(ID,"Cobrado",1,idFactoring,"IdDocumento",docs); }
	public void setUnpaid(Usuario ID, int idFactoring, Vector docs) throws CException { marcarItems(ID,"Cobrado",0,idFactoring,"IdDocumento",docs); }
	public void setReturned(Usuario ID, int idFactoring, Vector docs) throws CException { marcarItems(ID,"Devuelto",1,idFactoring,"IdDocumento",docs); }
	public void setNotReturned(Usuario ID, int idFactoring, Vector docs) throws CException { marcarItems(ID,"Devuelto",0,idFactoring,"IdDocumento",docs); }
	public void setDueDate(Usuario ID, int idFactoring, Fecha fecha, Vector docs) throws CException { marcarItems(ID,"Vencimiento",fecha.toInt(),idFactoring,"IdDocumento",docs); }

	// El vencimiento de cada factura (o su fecha) más los días.
	public void setDueDatePlusDays(Usuario ID, int idFactoring, int dias, Vector docs) throws CException {
		for(Object d: docs) {
			Informe inf=Usuario_.leer(ID,0,"SELECT CASE WHEN FechaVencimiento=0 THEN Fecha ELSE FechaVencimiento END FROM Documento WHERE Id=?",d);
			if(inf.size()>0) marcarItems(ID,"Vencimiento",reutil.UtilFechas.sumarDias(new Fecha(inf.getInt(0,0)),dias).toInt(),idFactoring,"IdDocumento",reutil.Util.vector(d));
		}
	}

	// Dirección y e-mail del proveedor.
	public Vector supplierContactData(Usuario ID, int idProveedor) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Direccion, Email FROM Proveedor WHERE Id=?",idProveedor);
		return new Vector<String>(inf.size()==0 ? java.util.List.of("","") : java.util.List.of(""+inf.get(0,0),""+inf.get(0,1)));
	}

	// Nombre del usuario, fono de la sucursal y e-mail de su empleado.
	public Vector ownContactData(Usuario ID) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT u.Nombre, COALESCE(s.Fono, ''), COALESCE(e.Email, '') FROM Usuario u LEFT JOIN Empleado e ON e.Id=u.IdEmpleado "
				+"LEFT JOIN Sucursal s ON s.Id=e.IdSucursal WHERE u.Nick=?",ID.nick);
		return new Vector<String>(inf.size()==0 ? java.util.List.of("","","") : java.util.List.of(""+inf.get(0,0),""+inf.get(0,1),""+inf.get(0,2)));
	}

	// ---- caja diaria de un día y sucursal (0: todas): lo cobrado ese día (cobros vigentes a clientes) por medio de pago, según a qué se
	// imputó: documentos del día (Hoy), de otros días (OtrosDias), anticipos (Adelanto) o sobrantes (Sobrante); los descuentos (DE) no son
	// dinero. Los documentos de venta emitidos (por tipo del SII), si el día está cerrado, su observación, los cheques al día anteriores en
	// cartera y los pagos de factorings sin imputar; y sus listados (el primer total de cada uno, su monto).

	static final java.util.Map<String,String> MEDIOS=java.util.Map.of("EF","efectivo","TC","tarjetasCredito","TD","tarjetasDebito","VV","valesVista",
			"TR","transferencias","DEF","depositoEfectivo");
	static final String[] RANGOS={"30","Facturas","33","FacturasElectronicas","32","FacturasExentas","34","FacturasExentasElectronicas","35","Boletas",
			"39","BoletasElectronicas","38","BoletasExentas","41","BoletasExentasElectronicas","48","BoletasTarjeta","60","NotasCredito","61","NotasCreditoElectronicas",
			"55","NotasDebito","56","NotasDebitoElectronicas"};

	// Suma v al campo (int, long o Long) de la ficha.
	static void sumar(Object o, String campo, long v) throws CException {
		try {
			Field f=o.getClass().getField(campo);
			if(f.getType()==int.class) f.setInt(o,f.getInt(o)+(int)v);
			else if(f.getType()==long.class) f.setLong(o,f.getLong(o)+v);
			else f.set(o,(f.get(o)==null ? 0 : (Long)f.get(o))+v);
		} catch(ReflectiveOperationException e) { throw CException.get(e); }
	}

	public facturacion.ent.CajaRegistro getCaja(Usuario ID, int p, int idSucursal, Fecha fecha) throws CException {
		facturacion.ent.CajaRegistro c=new facturacion.ent.CajaRegistro();
		int dia=fecha.toInt();
		Informe inf=Usuario_.leer(ID,0,"SELECT Medio, Cheque, Destino, SUM(Monto) FROM (SELECT p.MedioPago Medio, CASEWHEN(p.FechaCheque>p.Fecha, 'chequesAFecha', "
				+"'chequesAlDia') Cheque, CASE WHEN d.Tipo=? THEN 'Adelanto' WHEN d.Tipo=? THEN 'Sobrante' WHEN d.Fecha=p.Fecha THEN 'Hoy' ELSE 'OtrosDias' END Destino, x.Monto "
				+"FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago JOIN Documento d ON d.Id=x.IdDocumento WHERE p.Fecha=? AND p.Nulo=0 AND p.IdCliente<>0 AND "
				+"p.MedioPago<>'DE' AND (?<=0 OR p.IdSucursal=?)) t GROUP BY Medio, Cheque, Destino",DocumentTypes.ADVANCE,
				DocumentTypes.SURPLUS,dia,idSucursal,idSucursal);
		for(int i=0; i<inf.size(); i++) {
			String medio=""+inf.get(i,0);
			sumar(c,(medio.equals("CH") ? ""+inf.get(i,1) : MEDIOS.getOrDefault(medio,"otros"))+inf.get(i,2),inf.getLong(i,3));
		}
		inf=Usuario_.leer(ID,0,"SELECT Tipo, MIN(Numero), MAX(Numero), COUNT(*), SUM(CASE WHEN "+ReportService_.SIN_BOLETA_FACTURADA+" THEN Total ELSE 0 END) FROM Documento d "
				+"WHERE Fecha=? AND Compra=0 AND Nula=0 AND (?<=0 OR IdSucursal=?) "
				+"GROUP BY Tipo",dia,idSucursal,idSucursal);
		java.util.List<String> rangos=java.util.Arrays.asList(RANGOS);
		for(int i=0; i<inf.size(); i++) {
			int k=rangos.indexOf(""+inf.getInt(i,0));
			if(k<0 || k%2==1) continue;
			String nombre=RANGOS[k+1], clase=nombre.startsWith("Facturas") ? "Facturas" : nombre.startsWith("Boletas") ? "Boletas" : nombre.startsWith("NotasCredito") ? "NotasCredito" : "NotasDebito";
			try { c.getClass().getField("rango"+nombre).set(c,inf.get(i,1)+" - "+inf.get(i,2)); } catch(ReflectiveOperationException e) { throw CException.get(e); }
			if(!clase.startsWith("Notas")) sumar(c,"cantidad"+clase,inf.getLong(i,3));
			sumar(c,"total"+clase,inf.getLong(i,4));
		}
		inf=Usuario_.leer(ID,0,"SELECT (SELECT Cierre FROM CierreDiario WHERE Dia=? ORDER BY Id DESC LIMIT 1), (SELECT Observacion FROM CajaDiaria WHERE Dia=?), "
				+"(SELECT SUM(Monto) FROM Pago WHERE MedioPago='CH' AND IdCliente<>0 AND Nulo=0 AND Cobrado=0 AND Fecha<? AND FechaCheque<=? AND (?<=0 OR IdSucursal=?)), "
				+"(SELECT SUM(Monto) FROM Pago p WHERE IdFactoring<>0 AND Fecha=? AND Nulo=0 AND NOT EXISTS(SELECT 1 FROM PagoDocumento x WHERE x.IdPago=p.Id))",
				dia,dia,dia,dia,idSucursal,idSucursal,dia);
		c.cerrada=inf.get(0,0)==null ? 0 : inf.getInt(0,0);
		c.observaciones=inf.get(0,1)==null ? "" : ""+inf.get(0,1);
		c.chequesCartera=""+(inf.get(0,2)==null ? 0 : inf.getLong(0,2));
		c.factoringsNoAsignados=inf.get(0,3)==null ? 0 : inf.getInt(0,3);
		c.descontarGastosEfectivo=new CatalogService_().getIntOption(ID,"restarGastosCaja");
		c.depositos=fichas(ID,facturacion.ent.Deposito.class,"id, fecha, idBanco, monto, sucursal","SELECT Id, Fecha, IdBanco, CAST(Monto AS BIGINT), Sucursal FROM Deposito "
				+"WHERE DeCaja=1 AND Fecha=? ORDER BY Id",dia);
		return c;
	}

	// Un depósito del efectivo de la caja (se quita con removeDeposito).
	public void addDeposito(Usuario ID, facturacion.ent.Deposito d) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"INSERT INTO Deposito(Id, Fecha, Monto, DeCaja, IdBanco, Sucursal, Usuario, FechaRegistro) VALUES(?, ?, ?, 1, ?, ?, ?, ?)",
					d.id=SCon.getId(ID,"Deposito"),d.fecha.toInt(),d.monto,d.idBanco,d.sucursal==null ? "" : d.sucursal,ID.nick,new Fecha().toInt());
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void setCajaObservacion(Usuario ID, Fecha fecha, String texto) throws CException {
		Usuario_.escribir(ID,0,"MERGE INTO CajaDiaria(Dia, Observacion) KEY(Dia) VALUES(?, ?)",fecha.toInt(),texto);
	}

	// Un listado de cobros del día con su monto como primer total.
	static Informe cobrosDelDia(Usuario ID, String titulo, String condicion, int idSucursal, Fecha fecha) throws CException {
		Informe inf=ReportService_.informe(ID,titulo,"SELECT p.Id AS \"Pago\", COALESCE(c.Nombre, '') AS \"Cliente\", p.NumeroCheque AS \"N° Cheque\", NULLIF(p.FechaCheque, 0) AS \"Fecha Cheque\","
			+" COALESCE(b.Nombre, '') AS \"Banco\", p.Monto AS \"Monto\", p.MedioPago AS \"Tipo\" FROM Pago p LEFT JOIN Cliente c ON c.Id=p.IdCliente LEFT JOIN Banco b ON b.Id=p.IdBanco",
			new ReportService_.Filtro().y("p.Fecha=?",fecha.toInt()).y("p.Nulo=0").y("p.IdCliente<>0").si(idSucursal>0,"p.IdSucursal=?",idSucursal).y(condicion),"ORDER BY p.Id",
			new String[]{"Fecha Cheque"},"Monto");
		inf.agregarTotal("Monto",inf.getTotalColumna("Monto"));
		return inf;
	}

	// Cheques a fecha recibidos ese día que pagan documentos del día (Vd) o de otros días.
	static final String DOC_DEL_DIA="EXISTS(SELECT 1 FROM PagoDocumento x JOIN Documento d ON d.Id=x.IdDocumento WHERE x.IdPago=p.Id AND d.Fecha=p.Fecha)";

	public Informe getChequesVd(Usuario ID, int p, int idSucursal, Fecha fecha) throws CException {
		return cobrosDelDia(ID,"Cheques a Fecha (ventas del día)","p.MedioPago='CH' AND p.FechaCheque>p.Fecha AND "+DOC_DEL_DIA,idSucursal,fecha);
	}

	public Informe getChequesNoVd(Usuario ID, int p, int idSucursal, Fecha fecha) throws CException {
		return cobrosDelDia(ID,"Cheques a Fecha (otros días)","p.MedioPago='CH' AND p.FechaCheque>p.Fecha AND NOT "+DOC_DEL_DIA,idSucursal,fecha);
	}

	// Los cobros que no son por ventas: sin documentos imputados (otros ingresos) o de otros medios que no son dinero (otros pagos).
	public Informe getOtrosIngresos(Usuario ID, int p, int idSucursal, Fecha fecha) throws CException {
		return cobrosDelDia(ID,"Otros Ingresos","NOT EXISTS(SELECT 1 FROM PagoDocumento x WHERE x.IdPago=p.Id)",idSucursal,fecha);
	}

	public Informe getOtrosPagos(Usuario ID, int p, int idSucursal, Fecha fecha) throws CException {
		Informe inf=cobrosDelDia(ID,"Otros Pagos","p.MedioPago IN ('DE', 'OT')",idSucursal,fecha);
		inf.copiarAExtra(0,"idPago");
		return inf;
	}

	// Ventas del día con saldo (el crédito otorgado: su saldo es el primer total).
	public Informe getVentasCredito(Usuario ID, int p, int idSucursal, Fecha fecha) throws CException {
		Informe inf=ReportService_.informe(ID,"Ventas a Crédito","SELECT d.Tipo AS \"Tipo\", d.Numero AS \"Número\", COALESCE(c.Nombre, '') AS \"Cliente\", d.Total AS \"Total\","
			+" d.Saldo AS \"Saldo\", NULLIF(d.FechaVencimiento, 0) AS \"Vence\", COALESCE(s.Nombre, '') AS \"Sucursal\", d.Tipo, d.IdCliente FROM Documento d LEFT JOIN Cliente c ON c.Id=d.IdCliente"
			+" LEFT JOIN Sucursal s ON s.Id=d.IdSucursal",new ReportService_.Filtro().y("d.Fecha=?",fecha.toInt()).y("d.Compra=0").y("d.Nula=0").y("d.Saldo>0")
			.y("d.Tipo IN (30, 32, 33, 34, 35, 38, 39, 41, 48, 55, 56)").y(ReportService_.SIN_BOLETA_FACTURADA).si(idSucursal>0,"d.IdSucursal=?",idSucursal),"ORDER BY d.Tipo, d.Numero",new String[]{"Vence"},"Total","Saldo");
		for(int i=0; i<inf.size(); i++) inf.set(i,0,DocumentTypes.getAbbreviation(inf.getInt(i,0)));
		ReportService_.extras(inf,"tipoDoc","idCliente");
		inf.agregarTotal("Saldo",inf.getTotalColumna("Saldo"));
		return inf;
	}

	// Gastos (pagos con Gasto 1) del día: el primer total es lo pagado en efectivo, el segundo el total; y por cuenta contable.
	public Informe getEgresos(Usuario ID, int p, int idSucursal, Fecha fecha) throws CException {
		Informe inf=ReportService_.informe(ID,"Egresos","SELECT p.Id AS \"Id\", COALESCE(t.Nombre, '') AS \"Tipo Gasto\", COALESCE(cc.Nombre, '') AS \"Centro Costo\","
			+" p.MedioPago AS \"Medio\", p.NumeroCheque AS \"N° Doc.\", p.Monto AS \"Monto\", COALESCE(pv.Nombre, '') AS \"Proveedor\", p.Descripcion AS \"Descripción\","
			+" p.Usuario AS \"Usuario\" FROM Pago p LEFT JOIN TipoGasto t ON t.Id=p.IdTipoGasto LEFT JOIN CentroCosto cc ON cc.Id=p.IdCentroCosto LEFT JOIN Proveedor pv ON"
			+" pv.Id=p.IdProveedor",new ReportService_.Filtro().y("p.Fecha=?",fecha.toInt()).y("p.Nulo=0").y("p.Gasto=1").si(idSucursal>0,"p.IdSucursal=?",idSucursal),
			"ORDER BY p.Id",new String[0],"Monto");
		long efectivo=0;
		for(int i=0; i<inf.size(); i++) if("EF".equals(""+inf.get(i,3))) efectivo+=inf.getLong(i,5);
		inf.agregarTotal("Efectivo",efectivo);
		inf.agregarTotal("Total",inf.getTotalColumna("Monto"));
		return inf;
	}

	public Informe getEgresosCuenta(Usuario ID, int p, int idSucursal, Fecha fecha) throws CException {
		return ReportService_.informe(ID,"Egresos por Cuenta","SELECT COALESCE(cc.Nombre, '') AS \"Cuenta\", COUNT(*) AS \"Gastos\", SUM(p.Monto) AS \"Monto\" FROM Pago p"
			+" LEFT JOIN CuentaContable cc ON cc.Id=p.IdCuentaContable",new ReportService_.Filtro().y("p.Fecha=?",fecha.toInt()).y("p.Nulo=0").y("p.Gasto=1")
			.si(idSucursal>0,"p.IdSucursal=?",idSucursal),"GROUP BY cc.Nombre ORDER BY 1",new String[0],"Monto");
	}

	// ---- gastos: un pago con Gasto 1 (el id del gasto es el de su pago) con su tipo, centro de costo, cuenta, descripción, rendición,
	// proveedor, documento, concepto y quién lo autoriza; sus partes por sucursal en GastoSucursal. Eliminado queda nulo, como el pago.
	static final String C_GASTO="IdTipoGasto, IdCentroCosto, IdCuentaContable, Descripcion, IdRendicion, NombreProveedor, TipoDocto, NumeroDocto, IdConcepto, IdAutoriza";
	static final String F_GASTO="expenseTypeId, costCenterId, accountId, description, settlementId, provider, documentType/docType, documentNumber/docNumber, conceptId, authorizerId/authorizedBy";

	public facturacion.ent.Expense findExpense(Usuario ID, int id) throws CException {
		facturacion.ent.Expense g=ficha(ID,new facturacion.ent.Expense(),"SELECT Id, Fecha, Monto, "+C_GASTO+" FROM Pago WHERE Id=? AND Gasto=1 AND Nulo=0",id,"id, date, amount, "+F_GASTO);
		if(g!=null) g.branchAllocations=fichas(ID,facturacion.ent.BranchAllocation.class,"branchId, amount","SELECT IdSucursal, Monto FROM GastoSucursal WHERE IdPago=? ORDER BY IdSucursal",id);
		return g;
	}

	public Vector insertExpense(Usuario ID, facturacion.ent.Expense g, facturacion.ent.Payment p) throws CException {
		if(p==null) p=new facturacion.ent.Payment();
		p.id=0;
		g.id=null;
		updateExpense(ID,g,p);
		Vector v=new Vector();
		v.add(g.id);
		v.add(g.id);
		return v;
	}

	public void updateExpense(Usuario ID, facturacion.ent.Expense g, facturacion.ent.Payment p) throws CException {
		if(p==null) p=new CatalogService_().getPayment(ID,g.id);
		if(g.id!=null) p.id=g.id;
		p.amount=g.amount;
		p.date=g.date;
		g.id=new CatalogService_().savePayment(ID,p);
		Object[] valores=valores(g,F_GASTO,2);
		valores[valores.length-1]=g.id;
		valores[valores.length-2]=g.branchAllocations.isEmpty() ? 0 : ((facturacion.ent.BranchAllocation)g.branchAllocations.get(0)).branchId;
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"UPDATE Pago SET Gasto=1, "+String.join("=?, ",C_GASTO.split(", "))+"=?, IdSucursal=? WHERE Id=?",valores);
			Usuario_.ejecutar(ID,"DELETE FROM GastoSucursal WHERE IdPago=?",g.id);
			for(Object o: g.branchAllocations) {
				facturacion.ent.BranchAllocation a=(facturacion.ent.BranchAllocation)o;
				Usuario_.ejecutar(ID,"INSERT INTO GastoSucursal(IdPago, IdSucursal, Monto) VALUES(?, ?, ?)",g.id,a.branchId,a.amount);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void deleteExpense(Usuario ID, Integer id) throws CException { new CatalogService_().deletePayment(ID,id); }

	// nombres: el código de un banco, el motivo de una lista de pagos, el código de un lote; los últimos tickets; lo entregado de una línea de guía; precios de entregas; la ficha de un lote
	public String getBankCode(Usuario ID, int id) throws CException { return getCampo(ID,"Banco","Codigo","Id",id); }
	public String getMotivoName(Usuario ID, int id) throws CException { return getCampo(ID,"MotivoListaPagosV","Nombre","Id",id); }
	public String getLotName(Usuario ID, int id) throws CException { return getCampo(ID,"Lote","Codigo","Id",id); }

	// Lo entregado de una línea (desde 1) de la guía, si es menos que su cantidad; buscar lo lee (sin él, todo).
	public void setDeliveredQuantity(Usuario ID, int numero, int tipo, int linea, BigDecimal cantidad) throws CException {
		Usuario_.escribir(ID,0,"UPDATE DetalleDocumento SET Entregada=? WHERE IdDocumento=(SELECT Id FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=0) AND Linea=?",
				cantidad,numero,tipo,linea);
	}

	// El resto del producto: lo que falta entregar de cada línea de guía entregada en parte, las más antiguas primero (DocumentDialog lo despacha).
	static final String RESTO="SELECT dd.IdDocumento, dd.Linea, dd.Cantidad-dd.Entregada, d.Numero, d.Tipo FROM DetalleDocumento dd JOIN Documento d ON d.Id=dd.IdDocumento "
			+"WHERE dd.IdProducto=? AND dd.Entregada IS NOT NULL AND dd.Cantidad>dd.Entregada AND d.Nula=0 ORDER BY d.Fecha, d.Id, dd.Linea";
	public Vector getRemainders(Usuario ID, int idProducto) throws CException {
		Informe inf=Usuario_.leer(ID,0,RESTO,idProducto);
		Vector<facturacion.ent.Detalle> v=new Vector<facturacion.ent.Detalle>();
		for(int i=0; i<inf.size(); i++) {
			facturacion.ent.Detalle r=new facturacion.ent.Detalle();
			r.documentLine=inf.getInt(i,1);
			r.quantity=(BigDecimal)inf.get(i,2);
			r.documentNumber=inf.getLong(i,3);
			r.documentType=inf.getInt(i,4);
			v.add(r);
		}
		return v;
	}

	// Una línea despachada del resto (su origen REMAINDER_SOURCE) se da por entregada en esas líneas, hasta su cantidad.
	static void entregarResto(Usuario ID, DocumentLine l) throws SQLException {
		boolean resto=false;
		if(l.sources!=null) for(Object o: l.sources) resto=resto || o instanceof facturacion.ent.SourceDocument && ((facturacion.ent.SourceDocument)o).docType==DocumentTypes.REMAINDER_SOURCE;
		if(!resto) return;
		Informe inf=Usuario_.get(ID,RESTO,l.productId);
		BigDecimal falta=l.quantity;
		for(int i=0; i<inf.size() && falta.signum()>0; i++) {
			BigDecimal parte=falta.min((BigDecimal)inf.get(i,2));
			Usuario_.ejecutar(ID,"UPDATE DetalleDocumento SET Entregada=Entregada+? WHERE IdDocumento=? AND Linea=?",parte,inf.getInt(i,0),inf.getInt(i,1));
			falta=falta.subtract(parte);
		}
	}

	// El precio bruto y el % de descuento del producto en las entregas programadas dadas.
	public void updateDeliveryPrices(Usuario ID, Vector entregas, int idProducto, BigDecimal precio, BigDecimal descuento) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object e: entregas) Usuario_.ejecutar(ID,"UPDATE EntregaProgramadaDetalle SET Precio=?, Descuento=? WHERE IdEntrega=? AND IdProducto=?",precio,descuento,e,idProducto);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public facturacion.ent.ProductLot getProductLot(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.ProductLot(),"SELECT Id, "+C_LOTE+" FROM Lote WHERE Id=?",id,"id, "+F_LOTE);
	}

	// ---- cargos en cuentas bancarias (CargoCuenta, como los depósitos: quién y cuándo lo registró); cuentas de caja (CuentaBancaria.Tipo 1),
	// caja chica (2) y bancos (3), y la cuenta por omisión de las ventanas (PorDefecto 1); bancos vigentes (Inactivo 0)

	static final String C_CARGO="Fecha, IdCuenta, Monto, Tipo, Descripcion, Usuario, FechaRegistro", F_CARGO="date, account, amount, type, description, user, registeredDate";

	public facturacion.ent.Charge getCharge(Usuario ID, int id) throws CException {
		facturacion.ent.Charge c=ficha(ID,new facturacion.ent.Charge(),"SELECT Id, "+C_CARGO+" FROM CargoCuenta WHERE Id=?",id,"id, "+F_CARGO);
		if(c!=null) c.amount=c.amount.setScale(0,RoundingMode.HALF_UP); // en pesos, como el depósito (findDeposit): BankChargeDialog lo muestra y lo valida entero
		return c;
	}

	public int insertCharge(Usuario ID, facturacion.ent.Charge c) throws CException {
		c.user=ID.nick;
		c.registeredDate=new Fecha();
		return grabar(ID,"CargoCuenta",C_CARGO,c,F_CARGO);
	}

	public void updateCharge(Usuario ID, facturacion.ent.Charge c) throws CException { grabar(ID,"CargoCuenta",C_CARGO,c,F_CARGO); }
	public void deleteCharge(Usuario ID, int id) throws CException { eliminarFicha(ID,"CargoCuenta",id); }

	// ---- giros desde cuentas bancarias (los cargos de CargoCuenta); lo que un documento envía y retira de botellones y dispensadores
	// (MovimientoEnvases, una fila por documento) y su siniestro, que guardar y buscar graban y leen; la factura de un siniestro; las
	// solicitudes de registro de factura (DialogoDetalleSolicitud: un documento DocumentTypes.SRF de un cliente, sólo por sus montos y su
	// período contable); textos de notas; los lotes de un producto; el precio de venta de una guía; la fecha límite de emisión

	public facturacion.ent.Giro getGiro(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.Giro(),"SELECT Id, Fecha, IdCuenta, Monto, Descripcion, Usuario, FechaRegistro FROM CargoCuenta WHERE Id=?",id,
				"id, date, account, amount, description, user, registeredDate");
	}

	static final String C_ENVASES="BotEnviados, BotRetBuenos, BotRetMalos, DispFijoEnv, DispFijoRet, DispComodatoEnv, DispComodatoRet, DispVariableEnv, DispVariableRet";

	// Los otros impuestos de un documento de compra, uno a uno (facturacion.ent.Discount: cuál, su monto y si da crédito fiscal), en vez de los que tenía.
	static void impuestosDocumento(Usuario ID, int id, Vector impuestos) throws SQLException {
		Usuario_.ejecutar(ID,"DELETE FROM ImpuestoDocumento WHERE IdDocumento=?",id);
		for(Object o: impuestos) Usuario_.ejecutar(ID,"MERGE INTO ImpuestoDocumento(IdDocumento, IdImpuesto, Monto, CreditoFiscal) KEY(IdDocumento, IdImpuesto) VALUES(?, ?, ?, ?)",
				id,((facturacion.ent.Discount)o).id,((facturacion.ent.Discount)o).amount.longValue(),((facturacion.ent.Discount)o).fiscalCredit);
	}

	// El siniestro, el canal de venta, si sus precios llevan IVA y los botellones y dispensadores del documento; al leerlo, también su período contable y otros impuestos.
	// Sus otros impuestos uno a uno (los de "+ IMP." de la factura recibida: cuál, su monto y si da crédito fiscal), que el libro de compras suma.
	static void guardarExtra(Usuario ID, int id, Invoice doc) throws SQLException, CException {
		Usuario_.ejecutar(ID,"UPDATE Documento SET Siniestro=?, IdCanalVenta=?, PreciosConIva=? WHERE Id=?",doc.claimNumber,doc.salesChannelId,doc.withVat(),id);
		impuestosDocumento(ID,id,doc.totals.extraTaxes);
		// el IVA retenido de una factura de compra y sus retenciones (Venta con Factura-de-Compra recibida, Factura de Compra emitida por cliente)
		Usuario_.ejecutar(ID,"UPDATE Documento SET IVARetenido=?, Retenciones=? WHERE Id=?",doc.totals.withheldVat,CatalogService_.serializar(doc.totals.withholdings),id);
		Usuario_.ejecutar(ID,"DELETE FROM MovimientoEnvases WHERE IdDocumento=?",id);
		if(doc.bottleMovements.isEmpty() && doc.dispenserMovements.isEmpty()) return;
		facturacion.ent.BotellonesMovimiento b=doc.bottleMovements.isEmpty() ? new facturacion.ent.BotellonesMovimiento() : (facturacion.ent.BotellonesMovimiento)doc.bottleMovements.get(0);
		facturacion.ent.DispensadorMovimiento d=doc.dispenserMovements.isEmpty() ? new facturacion.ent.DispensadorMovimiento() : (facturacion.ent.DispensadorMovimiento)doc.dispenserMovements.get(0);
		Usuario_.ejecutar(ID,"INSERT INTO MovimientoEnvases(IdDocumento, "+C_ENVASES+") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",id,b.sent,b.returnedGood,b.returnedBad,
				d.fixedRentSent,d.fixedRentReturned,d.loanSent,d.loanReturned,d.variableRentSent,d.variableRentReturned);
	}

	// Lo que una factura recibida lleva en Más Datos: su centro de costo (el primero, suyo o de sus líneas), motivo y cuenta, que los informes de compras
	// leen, y lo que su ventana (PurchaseInvoiceDialog2) vuelve a leer al rehacerla o registrar otra similar (los centros de costo de cada línea); leerExtra
	// y buscar lo leen. Su centro de costo, su O. de Compra y su Cotización también con los nombres con que los escriben las demás ventanas de compra
	// (costCenterId: la nota de FE DE ERRATAS, sin líneas, y las facturas-de-compra; purchaseOrder, quotation), y su Despacho a (Factura de Compra
	// emitida por cliente).
	static void guardarMasDatos(Usuario ID, Invoice doc) throws CException {
		Vector cc=doc.getCostCenterIds();
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdCentroCosto=?, IdMotivoCompra=?, IdCuentaContable=?, IdConcepto=?, OrdenCompra=?, Atencion=?, Comentario=?, Cotizacion=?, "
				+"Guias=?, DireccionCliente=? WHERE Id=?",cc.isEmpty() ? doc.costCenterId : cc.get(0),doc.motiveId,doc.accountId,doc.conceptId,
				doc.purchaseOrderText.length()>0 ? doc.purchaseOrderText : doc.purchaseOrder,doc.attention,doc.comment,doc.quote.length()>0 ? doc.quote : doc.quotation,
				doc.guideNumbers,doc.dispatchTo,doc.id);
		for(int i=0; i<doc.lines.size(); i++) Usuario_.escribir(ID,0,"UPDATE DetalleDocumento SET CentrosCosto=? WHERE IdDocumento=? AND Linea=?",
				CatalogService_.serializar(((DocumentLine)doc.lines.get(i)).costCenterLines),doc.id,i+1);
	}

	static void leerExtra(Usuario ID, Invoice doc) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Siniestro, m."+C_ENVASES.replace(", ",", m.")+", d.IdPeriodoContable, d.OtrosImp, d.IdCanalVenta, d.IdCentroCosto, d.IdMotivoCompra, "
				+"d.IdCuentaContable, d.IdConcepto, d.OrdenCompra, d.Atencion, d.Comentario, d.Cotizacion, d.Guias, d.PreciosConIva, d.IdRemate, d.CondicionPagoTexto FROM Documento d LEFT JOIN MovimientoEnvases m ON m.IdDocumento=d.Id "
				+"WHERE d.Id=?",doc.id);
		doc.claimNumber=""+inf.get(0,0);
		doc.costCenterId=inf.getInt(0,13); doc.motiveId=inf.getInt(0,14); doc.accountId=inf.getInt(0,15); doc.conceptId=inf.getInt(0,16);
		doc.purchaseOrderText=""+inf.get(0,17); doc.attention=""+inf.get(0,18); doc.comment=""+inf.get(0,19); doc.quote=""+inf.get(0,20); doc.guideNumbers=""+inf.get(0,21);
		doc.salesChannelId=inf.getInt(0,12);
		doc.remateId=doc.auctionId=inf.getInt(0,23); // una liquidación: su remate (auctionId en la Consulta de Liquidación) y su Cond. de Pago escrita
		doc.paymentTerms=doc.condPago=""+inf.get(0,24); // condPago: la de la Consulta de Solicitud de Nota de Crédito
		// sus precios con IVA, con los nombres con que los leen las ventanas que lo retoman (y las de la nota de venta, la O.T. y la orden de compra)
		doc.pricesWithIva=doc.pricesWithVat=doc.priceMode=doc.vatIncluded=doc.preciosConIva=inf.getInt(0,22);
		doc.periodId=doc.accountingPeriodId=doc.periodoId=inf.getInt(0,10); // periodoId: el de la Consulta de Solicitud de Nota de Crédito
		doc.totals.impuestoLey=doc.totals.additionalTaxes=BigDecimal.valueOf(inf.getLong(0,11));
		// y uno a uno, como los da la ventana de "+ IMP." (Discount), con lo que de ellos da crédito fiscal
		Informe imp=Usuario_.leer(ID,0,"SELECT IdImpuesto, Monto, CreditoFiscal FROM ImpuestoDocumento WHERE IdDocumento=? ORDER BY IdImpuesto",doc.id);
		for(int i=0; i<imp.size(); i++) {
			facturacion.ent.Discount t=new facturacion.ent.Discount(new DataAccess_().getTax(ID,imp.getInt(i,0)));
			t.amount=BigDecimal.valueOf(imp.getLong(i,1));
			if((t.fiscalCredit=imp.getInt(i,2))==1) doc.totals.creditableExtraTax=doc.totals.creditableExtraTax.add(t.amount);
			doc.totals.extraTaxes.add(t);
		}
		Informe r=Usuario_.leer(ID,0,"SELECT IVARetenido, Retenciones FROM Documento WHERE Id=?",doc.id);
		doc.totals.withheldVat=BigDecimal.valueOf(r.getLong(0,0));
		if(r.get(0,1)!=null) doc.totals.withholdings=(Vector)CatalogService_.deserializar((byte[])r.get(0,1));
		if(inf.get(0,1)==null) return;
		facturacion.ent.BotellonesMovimiento b=new facturacion.ent.BotellonesMovimiento();
		facturacion.ent.DispensadorMovimiento d=new facturacion.ent.DispensadorMovimiento();
		b.sent=inf.getInt(0,1); b.returnedGood=inf.getInt(0,2); b.returnedBad=inf.getInt(0,3);
		d.fixedRentSent=inf.getInt(0,4); d.fixedRentReturned=inf.getInt(0,5); d.loanSent=inf.getInt(0,6); d.loanReturned=inf.getInt(0,7);
		d.variableRentSent=inf.getInt(0,8); d.variableRentReturned=inf.getInt(0,9);
		if(b.hasData()) doc.bottleMovements.add(b);
		if(d.hasData()) doc.dispenserMovements.add(d);
	}

	// La última factura de venta con ese siniestro o relacionada con un documento que lo tiene (nota de venta, guía, orden de trabajo); null si no hay.
	public Invoice findInvoiceBySiniestro(Usuario ID, String siniestro) throws CException {
		if(siniestro==null || siniestro.trim().length()==0) return null;
		Informe inf=Usuario_.leer(ID,0,"SELECT f.Numero, f.Tipo FROM Documento f WHERE f.Compra=0 AND f.Tipo IN (?, ?, ?, ?) AND (f.Siniestro=? OR EXISTS(SELECT 1 FROM "
				+"DocumentoRelacionado r JOIN Documento o ON o.Id IN (r.IdDocumento, r.IdRelacionado) AND o.Id<>f.Id WHERE f.Id IN (r.IdDocumento, r.IdRelacionado) "
				+"AND o.Siniestro=?)) ORDER BY f.Fecha DESC, f.Id DESC",DocumentTypes.FACTURA,DocumentTypes.EXEMPT_INVOICE,DocumentTypes.ELECTRONIC_INVOICE,
				DocumentTypes.ELECTRONIC_EXEMPT_INVOICE,siniestro.trim(),siniestro.trim());
		return inf.size()==0 ? null : buscar(ID,inf.getLong(0,0),inf.getInt(0,1),0);
	}

	// Su número no se repite en su tipo; de una ya registrada, lo pagado (Total-Saldo) se conserva.
	static int grabarSolicitudRegistro(Usuario ID, Invoice f) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			int otro=getIdDocumento(ID,f.number,f.docType,0);
			if(otro!=0 && otro!=f.id) throw new CException("Ya existe "+DocumentTypes.nameOf(f.docType)+" N° "+f.number+".");
			if(f.id==0) f.id=insertar(ID,"INSERT INTO Documento(Tipo, Numero, Fecha) VALUES(?, ?, ?)",f.docType,f.number,f.fechaEmision.toInt());
			if(Usuario_.ejecutar(ID,"UPDATE Documento SET Tipo=?, Numero=?, IdCliente=?, Fecha=?, IdPeriodoContable=?, Exento=?, Neto=?, IVA=?, OtrosImp=?, "
					+"Saldo=?-(Total-Saldo), Total=? WHERE Id=? AND Compra=0",f.docType,f.number,f.clientId,f.fechaEmision.toInt(),f.periodId,f.totals.exempt,
					f.totals.net,f.totals.vat,f.totals.impuestoLey,f.totals.total,f.totals.total,f.id)==0) throw new CException("No existe el documento "+f.id+".");
			SCon.finTrans(ID);
			return f.id;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public int agregarFactura(Usuario ID, Invoice f) throws CException {
		f.id=0;
		return grabarSolicitudRegistro(ID,f);
	}

	public void modificarFactura(Usuario ID, Invoice f) throws CException { grabarSolicitudRegistro(ID,f); }

	// La de ese número (folio), tipo y cliente (su id; 0 si no hay): la que el listado de solicitudes de registro abre.
	public int buscarFolio(Usuario ID, long numero, int tipo, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT COALESCE(MAX(Id), 0) FROM Documento WHERE Compra=0 AND Numero=? AND Tipo=? AND IdCliente=?",numero,tipo,idCliente);
		return inf.getInt(0,0);
	}

	// Las notas de un documento (su glosa) y las notas adicionales de un ticket (un texto de PlantillaDescripcion); "" si no hay.
	public String getNotes(Usuario ID, int idDocumento) throws CException { return getCampo(ID,"Documento","Glosa","Id",idDocumento); }
	public String getExtraNotes(Usuario ID, int id) throws CException { return getCampo(ID,"PlantillaDescripcion","Texto","Id",id); }

	// Los lotes del producto cuyo código u observación contiene el texto: vencimiento, stock (lo que mueven las líneas a que saveLots
	// asignó el lote: DetalleDocumento.Lotes su código) y el id en la columna extra Id.
	public Informe getProductLots(Usuario ID, int idProducto, String texto) throws CException {
		String t="%"+(texto==null ? "" : texto.toUpperCase())+"%";
		Informe inf=Usuario_.leer(ID,0,"SELECT COALESCE(l.Vencimiento, 0), (SELECT COALESCE(SUM(m.Cantidad), 0) FROM MovimientoStock m JOIN DetalleDocumento d ON "
				+"d.IdDocumento=m.IdDocumento AND d.IdProducto=m.IdProducto WHERE m.IdProducto=l.IdProducto AND d.Lotes=l.Codigo), l.Id FROM Lote l WHERE l.IdProducto=? "
				+"AND (UPPER(l.Codigo) LIKE ? OR UPPER(l.Observacion) LIKE ?) ORDER BY 1, l.Id",idProducto,t,t);
		inf.setTitulosColumnas(new String[]{"Fecha Vcto","Stock","Id"});
		inf.pasarAFechas(0);
		inf.pasarAExtra(2,"Id");
		return inf;
	}

	// El de la lista de precios del cliente de la guía (o su precio especial).
	public Price findSalePrice(Usuario ID, int idCliente, String categoria, int idProducto, int p4, int numero, int idNota, BigDecimal cantidad, boolean pxc) throws CException {
		return findCustomerPrice(ID,0,idCliente,idProducto,0,cantidad,pxc);
	}

	// La fecha desde la que las ventanas de documentos piden confirmar la fecha de emisión (la opción fechaLimite; null: nunca).
	public facturacion.ent.Parametros leerParametros(Usuario ID) throws CException {
		facturacion.ent.Parametros p=new facturacion.ent.Parametros();
		p.fechaLimite=new CatalogService_().getDateParameter(ID,"fechaLimite");
		return p;
	}

	// code: la cuenta que elige Transferencia interna entre Bancos; bankCode: el código de su banco, del que esa ventana muestra el nombre
	static final String CUENTA="SELECT Id, "+C_CUENTA+", (SELECT b.Codigo FROM Banco b WHERE b.Id=CuentaBancaria.IdBanco) FROM CuentaBancaria ",
			CAMPOS_CUENTA="id/accountId/code, "+F_CUENTA+", bankCode";

	// La primera cuenta vigente del tipo; sin ella, el error dice cuál falta.
	static BankAccount cuentaDeTipo(Usuario ID, int tipo, String nombre) throws CException {
		Vector<BankAccount> v=fichas(ID,BankAccount.class,CAMPOS_CUENTA,CUENTA+"WHERE Tipo=? AND Inactiva=0 ORDER BY Id",tipo);
		if(v.isEmpty()) throw new CException("No existe la cuenta de "+nombre+".");
		return v.get(0);
	}

	public BankAccount findCashAccount(Usuario ID) throws CException { return cuentaDeTipo(ID,BankAccount.TYPE_CASH,"CAJA"); }
	public BankAccount findPettyCashAccount(Usuario ID) throws CException { return cuentaDeTipo(ID,2,"CAJA CHICA"); }

	// null si ninguna está marcada.
	public BankAccount getDefaultAccount(Usuario ID) throws CException {
		Vector<BankAccount> v=fichas(ID,BankAccount.class,CAMPOS_CUENTA,CUENTA+"WHERE PorDefecto=1 AND Inactiva=0 ORDER BY Id");
		return v.isEmpty() ? null : v.get(0);
	}

	// Las cuentas de los tipos dados, vigentes (1), no vigentes (0) o todas (2).
	public Vector getAccounts(Usuario ID, Vector tipos, int filtro) throws CException {
		Vector<Object> p=new Vector<Object>(tipos);
		p.add(filtro);
		p.add(filtro);
		return fichas(ID,BankAccount.class,CAMPOS_CUENTA,CUENTA+"WHERE Tipo IN ("+"?, ".repeat(tipos.size())+"-1) AND (?=2 OR Inactiva=1-?) ORDER BY Tipo, Numero",p.toArray());
	}

	// "CAJA", "CAJA CHICA", o el banco y el número de la cuenta.
	public String getAccountDescription(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT CASE c.Tipo WHEN 1 THEN 'CAJA' WHEN 2 THEN 'CAJA CHICA' ELSE CONCAT(COALESCE(b.Nombre, ''), ' - ', c.Numero) END "
				+"FROM CuentaBancaria c LEFT JOIN Banco b ON b.Id=c.IdBanco WHERE c.Id=?",id);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// Código y nombre, con el id en la columna extra id, según vigencia.
	public Informe getBanks(Usuario ID, int filtro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Codigo, Nombre, Id FROM Banco WHERE ?=2 OR Inactivo=1-? ORDER BY Codigo",filtro,filtro);
		inf.pasarAExtra(2,"id");
		return inf;
	}

	public Object findBankByCode(Usuario ID, String codigo) throws CException {
		return ficha(ID,new Bank(),"SELECT Id, "+C_BANCO+" FROM Banco WHERE Codigo=?",codigo,"id, "+F_BANCO);
	}

	// ---- plan de cuentas: por vigencia, por número

	public Vector getAccounts(Usuario ID, int filtro) throws CException { return vigentes(ID,facturacion.ent.Account.class,"CuentaContable",C_PLAN,F_PLAN,filtro); }

	public Object findAccountByNumber(Usuario ID, int numero) throws CException {
		return ficha(ID,new facturacion.ent.Account(),"SELECT Id, "+C_PLAN+" FROM CuentaContable WHERE Numero=?",numero,"id, "+F_PLAN);
	}

	// ---- estados y motivos de las listas de pagos (reutil.Concepto; PorDefecto 1: el que se propone)

	static final String C_LISTA_CONCEPTO="Nombre, Observacion, PorDefecto, Inactivo", F_LISTA_CONCEPTO="nombre, obs, porDefecto, inactivo";

	public reutil.Concepto getPaymentListStatus(Usuario ID, int id) throws CException {
		return ficha(ID,new reutil.Concepto(),"SELECT Id, "+C_LISTA_CONCEPTO+" FROM EstadoListaPagosV WHERE Id=?",id,"id, "+F_LISTA_CONCEPTO);
	}

	public reutil.Concepto getDefaultEstado(Usuario ID) throws CException {
		return ficha(ID,new reutil.Concepto(),"SELECT Id, "+C_LISTA_CONCEPTO+" FROM EstadoListaPagosV WHERE PorDefecto=? ORDER BY Id",1,"id, "+F_LISTA_CONCEPTO);
	}

	public int insertPaymentListStatus(Usuario ID, reutil.Concepto c) throws CException { return grabar(ID,"EstadoListaPagosV",C_LISTA_CONCEPTO,c,F_LISTA_CONCEPTO); }
	public void updatePaymentListStatus(Usuario ID, reutil.Concepto c) throws CException { grabar(ID,"EstadoListaPagosV",C_LISTA_CONCEPTO,c,F_LISTA_CONCEPTO); }
	public void deletePaymentListStatus(Usuario ID, int id) throws CException { eliminarFicha(ID,"EstadoListaPagosV",id,"SELECT Id FROM ListaPagos WHERE IdEstado=?"); }

	public reutil.Concepto getPaymentListMotive(Usuario ID, int id) throws CException {
		return ficha(ID,new reutil.Concepto(),"SELECT Id, "+C_LISTA_CONCEPTO+" FROM MotivoListaPagosV WHERE Id=?",id,"id, "+F_LISTA_CONCEPTO);
	}

	public reutil.Concepto getDefaultMotivo(Usuario ID) throws CException {
		return ficha(ID,new reutil.Concepto(),"SELECT Id, "+C_LISTA_CONCEPTO+" FROM MotivoListaPagosV WHERE PorDefecto=? ORDER BY Id",1,"id, "+F_LISTA_CONCEPTO);
	}

	public int insertPaymentListMotive(Usuario ID, reutil.Concepto c) throws CException { return grabar(ID,"MotivoListaPagosV",C_LISTA_CONCEPTO,c,F_LISTA_CONCEPTO); }
	public void updatePaymentListMotive(Usuario ID, reutil.Concepto c) throws CException { grabar(ID,"MotivoListaPagosV",C_LISTA_CONCEPTO,c,F_LISTA_CONCEPTO); }
	public void deletePaymentListMotive(Usuario ID, int id) throws CException { eliminarFicha(ID,"MotivoListaPagosV",id,"SELECT Id FROM ListaPagos WHERE IdMotivo=?"); }

	// ---- listas de pagos (ListaPagos con su estado y motivo, quién y cuándo la registró; sus pagos en ListaPagosPago)

	static final String C_LISTA_PAGOS="Fecha, IdEstado, IdMotivo, Titulo, Observacion, FechaRegistro, HoraRegistro, UsuarioRegistro",
			F_LISTA_PAGOS="date, estadoId, motivoId, title, observations, registerDate, registerTime, registerUser";

	public facturacion.ent.Lista getChequeList(Usuario ID, int id) throws CException {
		facturacion.ent.Lista l=ficha(ID,new facturacion.ent.Lista(),"SELECT Id, "+C_LISTA_PAGOS+" FROM ListaPagos WHERE Id=?",id,"id, "+F_LISTA_PAGOS);
		if(l==null) return null;
		Informe inf=Usuario_.leer(ID,0,"SELECT IdPago FROM ListaPagosPago WHERE IdLista=? ORDER BY IdPago",id);
		for(int i=0; i<inf.size(); i++) l.paymentRefs.add(inf.getInt(i,0));
		return l;
	}

	public facturacion.ent.Lista getLista(Usuario ID, int id) throws CException { return getChequeList(ID,id); }

	public int insertChequeList(Usuario ID, facturacion.ent.Lista l) throws CException {
		l.registerDate=new Fecha();
		l.registerTime=new reutil.Hora().getHMS();
		l.registerUser=ID.nick;
		l.id=0;
		updateChequeList(ID,l);
		return l.id;
	}

	// Sus pagos: los de paymentRefs (ids o Payment).
	public void updateChequeList(Usuario ID, facturacion.ent.Lista l) throws CException {
		l.id=grabar(ID,"ListaPagos",C_LISTA_PAGOS,l,F_LISTA_PAGOS);
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM ListaPagosPago WHERE IdLista=?",l.id);
			for(Object p: l.paymentRefs) Usuario_.ejecutar(ID,"MERGE INTO ListaPagosPago(IdLista, IdPago) VALUES(?, ?)",l.id,
					p instanceof Number ? ((Number)p).intValue() : p.getClass().getField("id").getInt(p));
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void deleteChequeList(Usuario ID, int id) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM ListaPagosPago WHERE IdLista=?",id);
			Usuario_.ejecutar(ID,"DELETE FROM ListaPagos WHERE Id=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Cheques recibidos (pagos): la fecha en que pasaron por caja.
	public void setCashDeskDate(Usuario ID, Vector pagos, Fecha fecha) throws CException { marcar(ID,"UPDATE Pago SET FechaCaja=? WHERE Id=?",pagos,fecha==null ? 0 : fecha.toInt()); }

	// ---- contactos de cobranza con un cliente (ContactoCobranza; el modo es un ModoContactoCliente): quién y cuándo lo registró

	static final String C_CONTACTO_COB="IdCliente, IdContacto, IdEmpleado, IdModo, Fecha, Hora, Observaciones, FechaRegistro, Usuario",
			F_CONTACTO_COB="idCliente, idContacto, idEmpleado, idModo, fecha, hora, observaciones, fechaRegistro, usuario";

	public facturacion.ent.ContactoCobranza obtenerContactoCobranza(Usuario ID, int id) throws CException {
		facturacion.ent.ContactoCobranza c=ficha(ID,new facturacion.ent.ContactoCobranza(),"SELECT Id, "+C_CONTACTO_COB+" FROM ContactoCobranza WHERE Id=?",id,
				"id, "+F_CONTACTO_COB);
		if(c!=null) c.modo=getModoName(ID,c.idModo);
		return c;
	}

	public int agregarContactoCobranza(Usuario ID, facturacion.ent.ContactoCobranza c) throws CException {
		c.usuario=ID.nick;
		c.fechaRegistro=new Fecha()+" "+new reutil.Hora().getHMS();
		c.id=0;
		return grabar(ID,"ContactoCobranza",C_CONTACTO_COB,c,F_CONTACTO_COB);
	}

	public void modificarContactoCobranza(Usuario ID, facturacion.ent.ContactoCobranza c) throws CException { grabar(ID,"ContactoCobranza",C_CONTACTO_COB,c,F_CONTACTO_COB); }
	public void eliminarContactoCobranza(Usuario ID, int id) throws CException { eliminarFicha(ID,"ContactoCobranza",id); }

	// Lo que muestra la gestión de cobranza de un cliente: su último contacto, sus pagos por retirar y sus futuros contactos pendientes; null
	// si el cliente no existe.
	public facturacion.ent.ClienteGestiones getClienteGestiones(Usuario ID, int idCliente) throws CException {
		facturacion.ent.ClienteGestiones g=new facturacion.ent.ClienteGestiones();
		if((g.cliente=getClient(ID,idCliente))==null) return null;
		g.gestion=gestionVecina(ID,"IdCliente=?","DESC",idCliente);
		g.disponibles=new CatalogService_().getPagosDisponibles(ID,idCliente);
		g.agendados=getContactosAgendados(ID,idCliente);
		return g;
	}

	// El contacto del cliente más cercano según fecha, hora e id en el orden dado, entre los que cumplen cond.
	static facturacion.ent.ContactoCobranza gestionVecina(Usuario ID, String cond, String orden, Object... params) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM ContactoCobranza c WHERE "+cond+" ORDER BY Fecha "+orden+", Hora "+orden+", Id "+orden+" LIMIT 1",params);
		return inf.size()==0 ? null : new DataAccess_().obtenerContactoCobranza(ID,inf.getInt(0,0));
	}

	static final String DESPUES="(Fecha, Hora, Id)>(SELECT Fecha, Hora, Id FROM ContactoCobranza WHERE Id=?) AND IdCliente=(SELECT IdCliente FROM ContactoCobranza WHERE Id=?)";

	public facturacion.ent.ContactoCobranza getGestionSiguiente(Usuario ID, int id) throws CException { return gestionVecina(ID,DESPUES,"",id,id); }
	public facturacion.ent.ContactoCobranza getGestionAnterior(Usuario ID, int id) throws CException { return gestionVecina(ID,DESPUES.replace(")>(",")<("),"DESC",id,id); }

	// Los futuros contactos (SeguimientoCobranza, los de insertFollowUp) pendientes del cliente, por fecha.
	public Vector getContactosAgendados(Usuario ID, int idCliente) throws CException {
		return fichas(ID,facturacion.ent.CollectionFollowUp.class,"id, clientId, contactId, date, time, modeId, subject/asunto, notes, obsAdicional, status, user, registeredDate",
				"SELECT Id, IdCliente, IdContacto, Fecha, Hora, IdModo, Asunto, Notas, ObsAdicional, Estado, Usuario, FechaRegistro FROM SeguimientoCobranza WHERE IdCliente=? AND "
				+"Estado=? ORDER BY Fecha, Hora",idCliente,facturacion.ent.FollowUpStatus.PENDING);
	}

	// ---- situación de crédito de un cliente: su límite; el saldo de sus documentos de venta vigentes, vencido o no (el vencimiento, o si no
	// la fecha); sus notas de crédito por aplicar, notas de venta y cotizaciones con saldo; sus cheques por cobrar (sumados si la opción
	// chequesIncluded está), y sus diez últimas ventas

	public facturacion.ent.CustomerCredit getCreditSituation(Usuario ID, int idCliente) throws CException {
		int hoy=new Fecha().toInt(), nc1=DocumentTypes.CREDIT_NOTE, nc2=DocumentTypes.ELECTRONIC_CREDIT_NOTE, nv=DocumentTypes.SALES_NOTE, cot=DocumentTypes.QUOTATION;
		String deuda="Tipo NOT IN (?, ?, ?, ?) AND (CASE WHEN FechaVencimiento=0 THEN Fecha ELSE FechaVencimiento END)";
		Informe inf=Usuario_.leer(ID,0,"SELECT (SELECT LimiteCredito FROM Cliente WHERE Id=?), SUM(CASE WHEN "+deuda+"<? THEN Saldo ELSE 0 END), "
				+"SUM(CASE WHEN "+deuda+">=? THEN Saldo ELSE 0 END), SUM(CASE WHEN Tipo IN (?, ?) THEN Saldo ELSE 0 END), SUM(CASE WHEN Tipo=? THEN Saldo ELSE 0 END), "
				+"SUM(CASE WHEN Tipo=? THEN Saldo ELSE 0 END), (SELECT SUM(Monto) FROM Pago WHERE IdCliente=? AND MedioPago='CH' AND Cobrado=0 AND Nulo=0) "
				+"FROM Documento d WHERE IdCliente=? AND Compra=0 AND Nula=0 AND Tipo NOT IN (?, ?, ?, ?) AND "+ReportService_.SIN_BOLETA_FACTURADA,idCliente,nc1,nc2,nv,cot,hoy,nc1,nc2,nv,cot,hoy,nc1,nc2,nv,cot,
				idCliente,idCliente,DocumentTypes.REQUEST,DocumentTypes.PURCHASE_ORDER,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE);
		facturacion.ent.CustomerCredit c=new facturacion.ent.CustomerCredit();
		BigDecimal[] v=new BigDecimal[7];
		for(int i=0; i<7; i++) v[i]=inf.get(0,i)==null ? BigDecimal.ZERO : new BigDecimal(inf.get(0,i).toString());
		c.maxCredit=v[0]; c.overdue=v[1]; c.notDue=v[2]; c.creditNotes=v[3]; c.pendingSalesNotes=v[4]; c.openQuotes=v[5]; c.cheques=v[6];
		c.includeCheques=new CatalogService_().getIntOption(ID,"chequesIncluded")==1;
		c.recentSales=Usuario_.leer(ID,0,"SELECT Tipo, Numero, Fecha, Total, Tipo FROM Documento WHERE IdCliente=? AND Compra=0 AND Nula=0 AND Tipo NOT IN (?, ?, ?, ?) "
				+"ORDER BY Fecha DESC, Id DESC LIMIT 10",idCliente,DocumentTypes.REQUEST,DocumentTypes.PURCHASE_ORDER,cot,nv);
		for(int i=0; i<c.recentSales.size(); i++) c.recentSales.set(i,0,DocumentTypes.nameOf(c.recentSales.getInt(i,0)));
		c.recentSales.setTitulosColumnas(new String[]{"Tipo","Número","Fecha","Total","tipoDoc"});
		c.recentSales.pasarAFechas(2);
		c.recentSales.pasarAExtra(4,"tipoDoc");
		return c;
	}

	// Rehace el saldo de los documentos de venta del cliente: su total menos lo que le imputan sus pagos vigentes (a sus notas de crédito, sus descuentos).
	public void calculateBalance(Usuario ID, int idCliente) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento d SET Saldo=Total-COALESCE((SELECT SUM(x.Monto) FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago WHERE x.IdDocumento=d.Id "
				+"AND p.Nulo=0), 0)"+CatalogService_.APLICADO_NOTA+" WHERE IdCliente=? AND Compra=0 AND Nula=0",idCliente);
	}

	// El centro de costo (CentroCosto; uno sin nombre para el 0 de una solicitud sin él) y la cuenta (CuentaBancaria, su número como entero) de un cuadre de fondos.
	public CentroCosto obtenerCentroCosto(Usuario ID, int id) throws CException {
		return id==0 ? new CentroCosto() : ficha(ID,new CentroCosto(),"SELECT Id, Codigo, Nombre, Inactivo FROM CentroCosto WHERE Id=?",id,"id, codigo/code, nombre/description, status");
	}

	public facturacion.ent.CuentaBanco obtenerCuentaBanco(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.CuentaBanco(),"SELECT Id, IdBanco, Tipo, CAST(NULLIF(REGEXP_REPLACE(Numero, '[^0-9]', ''), '') AS BIGINT) FROM CuentaBancaria WHERE Id=?",
				id,"id, bancoId, tipo, numero");
	}

	// La forma de entrega de una solicitud de fondos (FormaEntregaFondos).
	public facturacion.ent.DeliveryForm findDelivery(Usuario ID, long id) throws CException {
		return ficha(ID,new facturacion.ent.DeliveryForm(),"SELECT Id, Nombre FROM FormaEntregaFondos WHERE Id=?",id,"id, name");
	}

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
			// el libro 1 no se crea: las ventanas de libros lo tienen por el de documentos sin libro (no lo cierran, reabren ni declaran)
			Usuario_.ejecutar(ID,"INSERT INTO Libro(Id, Tipo, Desde, Hasta, Estado) VALUES(?, ?, ?, ?, ?)",Math.max(2,SCon.getId(ID,"Libro")),tipo,p.fechaIni.toInt(),
					p.fechaFin.toInt(),ABIERTO);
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

	public void crearLibroGuias(Usuario ID, reutil.Mes mes) throws CException { crearLibro(ID,GUIAS,mes.getPeriodo()); }

	// Los documentos de un libro l (los de sus listados, y en el de ventas también las boletas).
	static final String DOCS_LIBRO=ReportService_.DOCS_LIBRO+" OR (l.Tipo=1 AND d.Compra=0 AND d.Tipo IN (35,38,39,41,48))";

	// El XML del libro: carátula, resumen por tipo de documento (cantidad, anulados y montos de los vigentes) y un detalle por documento.
	static String xmlLibro(Usuario ID, int idLibro) throws CException {
		Informe l=Usuario_.leer(ID,0,"SELECT Tipo, Desde FROM Libro WHERE Id=?",idLibro);
		if(l.size()==0) throw new CException("No existe el libro "+idLibro+".");
		Informe d=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Numero, d.Fecha, d.Nula, COALESCE(p.Rut, c.Rut, ''), COALESCE(p.Nombre, c.Nombre, ''), d.Exento, d.Neto, d.IVA, d.Total "
				+"FROM Libro l JOIN Documento d ON d.Fecha BETWEEN l.Desde AND l.Hasta AND ("+DOCS_LIBRO+") LEFT JOIN Proveedor p ON p.Id=d.IdProveedor "
				+"LEFT JOIN Cliente c ON c.Id=d.IdCliente WHERE l.Id=? ORDER BY d.Tipo, d.Numero",idLibro);
		String raiz=l.getInt(0,0)==GUIAS ? "LibroGuia" : "LibroCompraVenta", periodo=fechaSII(l.getInt(0,1)).substring(0,7);
		StringBuilder detalle=new StringBuilder(), resumen=new StringBuilder();
		long[] t=new long[6];
		for(int i=0; i<d.size(); i++) {
			boolean nula=d.getInt(i,3)==1;
			detalle.append("<Detalle><TpoDoc>"+d.get(i,0)+"</TpoDoc><NroDoc>"+d.get(i,1)+"</NroDoc>"+(nula ? "<Anulado>A</Anulado>" : "")+"<FchDoc>"+fechaSII(d.getInt(i,2))
					+"</FchDoc><RUTDoc>"+(""+d.get(i,4)).replace(".","")+"</RUTDoc><RznSoc>"+Servidor.xml(d.get(i,5))+"</RznSoc><MntExe>"+d.get(i,6)+"</MntExe><MntNeto>"
					+d.get(i,7)+"</MntNeto><MntIVA>"+d.get(i,8)+"</MntIVA><MntTotal>"+d.get(i,9)+"</MntTotal></Detalle>");
			t[nula ? 1 : 0]++;
			for(int k=2; k<6 && !nula; k++) t[k]+=d.getLong(i,k+4);
			if(i==d.size()-1 || d.getInt(i+1,0)!=d.getInt(i,0)) {
				resumen.append("<TotalesPeriodo><TpoDoc>"+d.get(i,0)+"</TpoDoc><TotDoc>"+t[0]+"</TotDoc><TotAnulado>"+t[1]+"</TotAnulado><TotMntExe>"+t[2]+"</TotMntExe><TotMntNeto>"
						+t[3]+"</TotMntNeto><TotMntIVA>"+t[4]+"</TotMntIVA><TotMntTotal>"+t[5]+"</TotMntTotal></TotalesPeriodo>");
				t=new long[6];
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><"+raiz+" version=\"1.0\"><EnvioLibro><Caratula><RutEmisorLibro>"+ID.idEmpresa.replace(".","")
				+"</RutEmisorLibro><PeriodoTributario>"+periodo+"</PeriodoTributario>"+(raiz.equals("LibroGuia") ? "" : "<TipoOperacion>"
				+(l.getInt(0,0)==COMPRAS ? "COMPRA" : "VENTA")+"</TipoOperacion>")+"<TipoLibro>MENSUAL</TipoLibro><TipoEnvio>TOTAL</TipoEnvio></Caratula><ResumenPeriodo>"
				+resumen+"</ResumenPeriodo>"+detalle+"</EnvioLibro></"+raiz+">";
	}

	// El XML de un libro declarado (o por rectificar); null mientras no se declara.
	public byte[] getBookXml(Usuario ID, int idLibro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Estado FROM Libro WHERE Id=?",idLibro);
		if(inf.size()>0 && inf.getInt(0,0)!=DECLARADO && inf.getInt(0,0)!=POR_RECTIFICAR) return null;
		return xmlLibro(ID,idLibro).getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	// El XML del libro de guías en su estado actual, con su nombre de archivo.
	public Archivo buildBookXml(Usuario ID, Libro libro, Vector v, int p3, Vector p4) throws CException {
		return new Archivo("libroGuias_"+Usuario_.leer(ID,0,"SELECT Desde/100 FROM Libro WHERE Id=?",libro.id).get(0,0)+".xml",
				xmlLibro(ID,libro.id).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	// Elimina los documentos del libro abierto que el SII rechazó (su último envío rechazado), con sus envíos (para pruebas).
	public void deleteRejected(Usuario ID, int idLibro) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Id FROM Libro l JOIN Documento d ON d.Fecha BETWEEN l.Desde AND l.Hasta AND ("+DOCS_LIBRO+") WHERE l.Id=? AND l.Estado=? "
				+"AND (SELECT e.Estado FROM EnvioSII e WHERE e.IdDocumento=d.Id AND e.IdFactoring=0 ORDER BY e.Id DESC LIMIT 1)<0",idLibro,ABIERTO);
		for(int i=0; i<inf.size(); i++) {
			eliminar(ID,"Id=?",inf.getInt(i,0));
			Usuario_.escribir(ID,0,"DELETE FROM EnvioSII WHERE IdDocumento=?",inf.getInt(i,0));
		}
	}

	// ---- impresoras (Impresora) y la cola de impresión (IMPRESION: lo que un puesto pide imprimir en otro)

	static final String C_IMPRESORA="Nombre, NombreCompleto, Descripcion, Ruta, ModoDriver, Fuente, PorteLetra, AjusteX, AjusteY, AjusteED, FF";
	static final String F_IMPRESORA="nombre, nombreCompleto, descripcion, ruta, modoDriver, fuente, porteLetra, ajusteX, ajusteY, ajusteED, ff";

	// Con sus codificaciones de matriz de puntos (CodigoImpresora: IdCodigo e IdCodigoLibros) en cod y codLibros.
	public Impresora getPrinter(Usuario ID, int id) throws CException {
		Impresora i=ficha(ID,new Impresora(),"SELECT Id, "+C_IMPRESORA+" FROM Impresora WHERE Id=?",id,"id, "+F_IMPRESORA);
		if(i==null) return null;
		Informe inf=Usuario_.leer(ID,0,"SELECT IdCodigo, IdCodigoLibros FROM Impresora WHERE Id=?",id);
		i.cod=loadPrinterConfig(ID,inf.getInt(0,0));
		i.codLibros=loadPrinterConfig(ID,inf.getInt(0,1));
		return i;
	}
	public String getPrinterName(Usuario ID, int id) throws CException { return getCampo(ID,"Impresora","Nombre","Id",id); }
	public int insertPrinter(Usuario ID, Impresora i) throws CException {
		int id=grabar(ID,"Impresora",C_IMPRESORA,i,F_IMPRESORA);
		Usuario_.escribir(ID,0,"UPDATE Impresora SET IdCodigo=?, IdCodigoLibros=? WHERE Id=?",i.cod==null ? 0 : i.cod.id,i.codLibros==null ? 0 : i.codLibros.id,id);
		return id;
	}
	public void updatePrinter(Usuario ID, Impresora i) throws CException { insertPrinter(ID,i); }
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

	// ---- cilindros (Cilindro: su Z y su estado). El Z es uno: la medida que se escribe en Mantención de Z Cilindros y toma la orden de
	// etiquetas, el z que lista y busca el selector. Estado 0 es activo (así lo guarda la Mantención); el selector pide
	// DocumentTypes.ACTIVE (1), INACTIVE (0) o ALL (2).

	static final String C_CILINDRO="Z, Estado", F_CILINDRO="measure/z, status";

	public Cylinder getCylinder(Usuario ID, int id) throws CException { return ficha(ID,new Cylinder(),"SELECT Id, "+C_CILINDRO+" FROM Cilindro WHERE Id=?",id,"id, "+F_CILINDRO); }
	public Object findCylinderByZ(Usuario ID, Object z) throws CException { return ficha(ID,new Cylinder(),"SELECT Id, "+C_CILINDRO+" FROM Cilindro WHERE Z=?",z,"id, "+F_CILINDRO); }
	public Vector getCylinders(Usuario ID, int estado) throws CException { return fichas(ID,Cylinder.class,"id, "+F_CILINDRO,"SELECT Id, "+C_CILINDRO+" FROM Cilindro WHERE ?=2 OR Estado=1-? ORDER BY Z",estado,estado); }
	public int addCylinder(Usuario ID, Cylinder c) throws CException { return grabar(ID,"Cilindro",C_CILINDRO,c,F_CILINDRO); }
	public void updateCylinder(Usuario ID, Cylinder c) throws CException { grabar(ID,"Cilindro",C_CILINDRO,c,F_CILINDRO); }
	public void deleteCylinder(Usuario ID, int id) throws CException { eliminarFicha(ID,"Cilindro",id); }

	public int insertPriceList(Usuario ID, PriceList l) throws CException { return grabarConRangos(ID,"ListaPrecios",C_LISTA,comoSuVentana(l),F_LISTA,l.marginRules); }
	public String getProductName(Usuario ID, int id) throws CException { return getCampo(ID,"Producto","Descripcion","Id",id); }

	// Las claves (CreditNote: id, número, tipo...) de los documentos relacionados con el de ese número y tipo (la tabla: findRelatedDocuments).
	public Vector getRelatedDocuments(Usuario ID, int numero, int tipo) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT IdRelacionado FROM DocumentoRelacionado WHERE IdDocumento=? ORDER BY IdRelacionado",findDocumentId(ID,numero,0,tipo));
		Vector<CreditNote> resp=new Vector<CreditNote>();
		for(int i=0; i<inf.size(); i++) resp.add(findCreditNote(ID,inf.getInt(i,0)));
		return resp;
	}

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
	// Lo que lee el impresor de las cartas (PreviewPager): el papel (mm), su ajuste (en puntos), la letra, el texto superior, el logo, la firma
	// del vendedor (0 en el recuadro superior; 1 línea, 2 "Atentamente:", 3 ambos) y el pie de una línea que guarda su ventana de impresión.
	public facturacion.ent.PrintSettings getCoverLetterPrintSettings(Usuario ID) throws CException {
		CoverLetterPrintConfig c=getCoverLetterPrintConfig(ID);
		facturacion.ent.PrintSettings s=new facturacion.ent.PrintSettings();
		s.pageWidth=c.paperWidth; s.pageHeight=c.paperHeight; s.landscape=c.landscape;
		s.offsetX=reutil.UtilI.getPixeles(c.adjustX); s.offsetY=reutil.UtilI.getPixeles(c.adjustY);
		s.fontName=c.fontName; s.fontSize=c.fontSize; s.headerText=c.headerText; s.showLogo=c.printLogo;
		s.signatureMode=new int[] {0,2,1,3}[c.signerPosition]; s.signaturePosition=c.signerOnLeft;
		s.useFooterText=c.footerSingleLine; s.footerText=c.footerLine;
		return s;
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
	public void deleteFundsDeliveryMethod(Usuario ID, int id) throws CException { eliminarFicha(ID,"FormaEntregaFondos",id,"SELECT Id FROM SolicitudFondos WHERE IdFormaEntrega=?"); }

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
	// Las listas que esta empresa deja ver a la empresa del RUT dado (Listas de Precios vistas desde otras Empresas: ListaPreciosOtraEmpresa).
	public Vector findPriceLists(Usuario ID, String idEmpresa) throws CException {
		return fichas(ID,PriceList.class,"id, "+F_LISTA,"SELECT Id, "+C_LISTA+" FROM ListaPrecios WHERE Id IN (SELECT a.IdListaPrecios FROM ListaPreciosOtraEmpresa a "+
				"JOIN OtraEmpresa o ON o.Id=a.IdOtraEmpresa WHERE o.Rut=?) ORDER BY Nombre",idEmpresa);
	}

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

	// Las fórmulas por nombre, para buscarlas (FormulaRangosDialog: su id y nombre, como AssignmentTarget).
	public Vector obtenerFormulasRangos(Usuario ID) throws CException {
		return fichas(ID,facturacion.ent.AssignmentTarget.class,"id, name","SELECT Id, Nombre FROM FormulaRangos ORDER BY Nombre");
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

	// Como DeliveryForm, que DeliveryFormDialog lista y devuelve a Solicitud de Fondos y a Mantención de Formas de Entrega.
	static final String F_FORMA=F_FORMA_ENTREGA.replace("description/nombre","description/nombre/name");
	public Vector listDeliveryForms(Usuario ID, int filtro) throws CException { return vigentes(ID,facturacion.ent.DeliveryForm.class,"FormaEntregaFondos",C_FORMA_ENTREGA,F_FORMA,filtro); }
	public Object getDeliveryForm(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.DeliveryForm(),"SELECT Id, "+C_FORMA_ENTREGA+" FROM FormaEntregaFondos WHERE Id=?",id,"id, "+F_FORMA);
	}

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

	// ---- copia de productos (sus ids) con su precio (modo y valores) de una lista de precios a otra, y con descuento su % máx. de descuento: los que
	// la otra no tiene se agregan (agregar) y los que tiene se reemplazan (reemplazar), sin quienManda con el precio copiado bajo el modo que tenían

	static void copiarLista(Usuario ID, int origen, int destino, Vector productos, boolean agregar, boolean reemplazar, boolean descuento, boolean quienManda) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(Object id: productos) {
				Informe antes=Usuario_.get(ID,"SELECT Modo FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",destino,id);
				boolean esta=antes.size()>0;
				if(esta ? !reemplazar : !agregar) continue;
				if(!esta) Usuario_.ejecutar(ID,"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo) VALUES(?, ?, 0)",destino,id);
				Usuario_.ejecutar(ID,"UPDATE PrecioLista d SET (Modo, PrecioNeto, PrecioBruto, Factor, Margen, DescuentoMax)=(SELECT o.Modo, o.PrecioNeto, o.PrecioBruto, o.Factor, o.Margen, "+
						"CASE WHEN ? THEN o.DescuentoMax ELSE d.DescuentoMax END FROM PrecioLista o WHERE o.IdListaPrecios=? AND o.IdProducto=d.IdProducto) WHERE d.IdListaPrecios=? AND d.IdProducto=?",
						descuento,origen,destino,id);
				if(esta && !quienManda) mandar(ID,destino,id,antes.getInt(0,0));
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Los precios de los productos que la lista destino ya tiene.
	public void copiarPrecios(Usuario ID, int origen, int destino, Vector productos, boolean descuento, boolean quienManda) throws CException {
		copiarLista(ID,origen,destino,productos,false,true,descuento,quienManda);
	}

	// Los productos que la lista destino no tiene; con actualizarPrecio, también el precio de los que tiene.
	public void copiarProductos(Usuario ID, int origen, int destino, Vector productos, boolean actualizarPrecio, boolean descuento, boolean quienManda) throws CException {
		copiarLista(ID,origen,destino,productos,true,actualizarPrecio,descuento,quienManda);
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

	// El del mes de la fecha; las ventanas de documentos lo usan tal cual, así que el primer documento del mes lo crea.
	public AccountingPeriod buscarPeriodo(Usuario ID, Fecha fecha) throws CException {
		AccountingPeriod p=periodo(ID,"Anio*100+Mes=?",fecha.toInt()/100);
		if(p!=null) return p;
		p=new AccountingPeriod();
		p.year=fecha.toInt()/10000;
		p.month=fecha.toInt()/100%100;
		guardarPeriodo(ID,p);
		return periodo(ID,"Anio*100+Mes=?",fecha.toInt()/100);
	}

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

	// El id del documento de una clave (CreditNote): su documentId o docId, o el de su número (como en numero: InvoiceListDialog5 lo da en id), tipo y proveedor.
	static int idDocumento(Usuario ID, CreditNote c) throws SQLException {
		for(int id: new int[]{c.documentId,c.docId}) if(id!=0) return id;
		return getIdDocumento(ID,numero(c),c.docType!=0 ? c.docType : c.documentType!=0 ? c.documentType : c.type,Math.max(c.supplierId,c.providerId));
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
	// El documento de la empresa con su línea N° linea (desde 1).
	static Invoice conLinea(Usuario ID, long numero, int tipo, int linea) throws CException {
		Invoice doc=buscar(ID,numero,tipo,0);
		if(doc==null) throw new CException("No existe el documento N° "+numero+".");
		if(linea<1 || linea>doc.lines.size()) throw new CException("El documento N° "+numero+" no tiene la línea "+linea+".");
		return doc;
	}
	public void deleteLine(Usuario ID, long numero, int tipo, int linea) throws CException {
		Invoice doc=conLinea(ID,numero,tipo,linea);
		doc.lines.remove(linea-1);
		guardar(ID,doc);
	}

	// la guía recibida de órdenes de compra (relacionados) queda relacionada con cada una, como la factura recibida (savePurchaseInvoice)
	public void saveDocument(Usuario ID, DispatchGuide g, Vector movimientos, Vector relacionados) throws CException {
		int id=guardar(ID,copiar(g,new Invoice()),movimientos).id;
		recibida(ID,g,id);
		for(facturacion.ent.DocRef r: (Vector<facturacion.ent.DocRef>)relacionados) relacionar(ID,r.number,r.type,r.supplierId,id,true);
	}
	// Una guía recibida (Guía de Despacho recibida; su Consulta, Guardar): su Comentario (Datos Guía), como el de guardarDespacho, y sus Observaciones,
	// la glosa del documento como las de las compras, que findGuia le vuelve a dar; y su Atención, su Orden de Compra y su Despacho a (los de la Consulta,
	// purchaseOrder y despachoA, o los de su emisión, orderRef y dispatchTo) y su Cond. de Pago, que findGuia también lee.
	static void recibida(Usuario ID, DispatchGuide g, int id) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET Comentario=?, Glosa=?, Atencion=?, OrdenCompra=?, DireccionCliente=?, CondicionPagoTexto=? WHERE Id=?",g.comment,g.observations,g.attention,
				g.purchaseOrder.length()>0 ? g.purchaseOrder : g.orderRef,g.despachoA.length()>0 ? g.despachoA : g.dispatchTo,g.paymentCondition,id);
	}
	// Lo que Documento.DatosOrden guarda de una boleta: sus textos inicial y final (Emisión de Boleta, "agregar texto inicial" / "agregar texto al final").
	static final String DATOS_BOLETA="initialText, finalText";
	// Los pagos de la boleta (ReceiptDialog; sin medio, efectivo) quedan imputados a ella hasta su saldo (lo demás es vuelto), sólo la primera vez
	// que se guarda. Con "Emitir BOLETA" su paso de stock manda lo que saca de cada bodega (salidas), que guardar mueve; sin ellas mueve sus líneas que llevan stock, salvo
	// un C.P.E.: sin salidas lo manda la segunda ventana de una boleta pagada con y sin tarjeta (ReceiptDialog.loadReceipt), cuyas líneas salen con la
	// boleta de la primera (el C.P.E. pagado sólo con tarjeta manda las de su paso de stock).
	public SaveResult saveReceipt(Usuario ID, Invoice doc, Vector pagos, Vector salidas) throws CException {
		// el documento del que sale (relatedDocuments: la cotización, las notas de venta o la orden de trabajo) queda relacionado y facturado, como el de
		// una factura que "Queda facturada"; lo que ya movió el stock (la orden) no lo mueve otra vez
		for(Object o: doc.relatedDocuments) if(o instanceof CreditNote) { ((CreditNote)o).state=1; doc.references.add(o); }
		SaveResult r=guardar(ID,doc,salidas.isEmpty() && doc.documentType!=DocumentTypes.CARD_RECEIPT ? null : salidas);
		// su Comentario, lo de Más Datos (Atención, Centro de Costo, Cotización, Despacho a, Orden de Compra) y sus textos inicial y final (DATOS_BOLETA), que getBoleta le vuelve a dar
		Usuario_.escribir(ID,0,"UPDATE Documento SET Atencion=?, IdCentroCosto=?, Comentario=?, Cotizacion=?, DireccionCliente=?, OrdenCompra=?, DatosOrden=? WHERE Id=?",doc.attention,doc.costCenterId,
				doc.comment,doc.quotation,doc.dispatchTo,doc.purchaseOrder,CatalogService_.serializar(valores(doc,DATOS_BOLETA,0)),r.id);
		if(Usuario_.leer(ID,0,"SELECT 1 FROM PagoDocumento WHERE IdDocumento=?",r.id).size()>0) return r;
		for(Object o: pagos) {
			facturacion.ent.Payment p=(facturacion.ent.Payment)o;
			BigDecimal saldo=BigDecimal.valueOf(Usuario_.leer(ID,0,"SELECT Saldo FROM Documento WHERE Id=?",r.id).getLong(0,0));
			if(saldo.signum()<=0 || p.amount.signum()<=0) continue;
			p.id=0;
			p.clientId=doc.clientId;
			if(p.type.length()==0) p.type="EF";
			p.amount=p.amount.min(saldo);
			facturacion.ent.PaymentAllocation a=new facturacion.ent.PaymentAllocation();
			a.documentId=r.id;
			a.amount=p.amount;
			p.allocations.clear();
			p.allocations.add(a);
			new CatalogService_().savePayment(ID,p);
		}
		return r;
	}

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

	// El CAF llega comprimido (reutil.ZIP), como lo mandan las ventanas de carga de folios.
	public FolioRange2 saveFolioRange(Usuario ID, byte[] datos) throws CException {
		try { return cargarCAF(ID,reutil.ZIP.getDescomprimido(datos),false); }
		catch(java.io.IOException | java.util.zip.DataFormatException e) { throw new CException("El archivo no es un CAF válido: "+e.getMessage()); }
	}
	public FolioRange2 loadFolioRange(Usuario ID, byte[] datos) throws CException { return saveFolioRange(ID,datos); }

	// Vuelve a cargar el CAF de un rango ya cargado (lo reemplaza).
	public void repairFolioRange(Usuario ID, String xml) throws CException { cargarCAF(ID,xml.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),true); }

	// Rangos cargados del tipo (todos con -1), autorizados en el período: documento, desde, hasta, usados, fecha del CAF y sucursal.
	public Informe listFolioRanges(Usuario ID, int orden, Periodo p, int tipo) throws CException {
		tipo=ELECTRONICO.getOrDefault(tipo,tipo); // la ventana filtra por el tipo en papel; sólo los electrónicos tienen CAF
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

	public facturacion.ent.ClientSummary getContactItem(Usuario ID, int id) throws CException { return getClientSummary(ID,id); }
	public int insertContactItem(Usuario ID, facturacion.ent.ClientSummary c) throws CException { return insertClientSummary(ID,c); }
	public void updateContactItem(Usuario ID, facturacion.ent.ClientSummary c) throws CException { updateClientSummary(ID,c); }
	public void deleteContactItem(Usuario ID, int id) throws CException { deleteClientSummary(ID,id); }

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
	public void registerNullInvoice(Usuario ID, int numero, int tipo, Fecha fecha, int idSucursal, int idProveedor) throws CException { registrarNulo(ID,numero,tipo,fecha,idSucursal); }
	public void registerVoidedCreditNote(Usuario ID, int numero, int tipo, Fecha fecha, int idSucursal, int idProveedor) throws CException { registrarNulo(ID,numero,tipo,fecha,idSucursal); }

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
				"UPDATE ContactoConCliente SET IdCliente=? WHERE IdCliente=?","UPDATE Sala SET IdCliente=? WHERE IdCliente=?",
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
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero, Fecha, IdCliente, IdVendedor, Nula, Items, Contacto FROM CartaPresentacion WHERE Numero=?",numero);
		if(inf.size()==0) return null;
		CartaPresentacion c=llenar(new CartaPresentacion(),inf,0,"numero, fechaEmision/issueDate, idCliente, sellerId, estado/status");
		if(inf.get(0,5)!=null) c.items=(Vector)CatalogService_.deserializar((byte[])inf.get(0,5));
		c.contacto=inf.get(0,6)==null ? new facturacion.ent.Contacto() : (facturacion.ent.Contacto)CatalogService_.deserializar((byte[])inf.get(0,6));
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
			if(c.contacto!=null) Usuario_.ejecutar(ID,"UPDATE CartaPresentacion SET Contacto=? WHERE Numero=?",CatalogService_.serializar(c.contacto),c.numero);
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
		return ficha(ID,new CategoryInfo(),"SELECT Id, "+C_CATEGORIA_COT+" FROM CategoriaCotizacion WHERE Id=?",id,"id, "+F_CATEGORIA_COT);
	}

	// Las categorías de la clasificación, cada una con sus subcategorías (children), por nombre.
	public Vector getCategoryTree(Usuario ID, int idClasificacion) throws CException {
		return conSubcategorias(ID,fichas(ID,Category.class,"id, "+F_CATEGORIA,"SELECT Id, "+C_CATEGORIA+" FROM Categoria WHERE IdClasificacion=? ORDER BY Nombre",idClasificacion));
	}

	static Vector<Category> conSubcategorias(Usuario ID, Vector<Category> v) throws CException {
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
				int id=insertar(ID,"INSERT INTO Documento(Compra, Numero, Tipo, Fecha, FechaVencimiento, IdCliente, IdCondicionPago, Exento, Neto, IVA, OtrosImp, Total, Saldo, Nula, "
						+"OrdenCompra, Usuario, HoraRegistro) VALUES(0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",f.number,f.type,fecha,
						cp.size()==0 ? fecha : reutil.UtilFechas.sumarDias(new Fecha(fecha),cp.getInt(0,1)).toInt(),
						idCliente,cp.size()==0 ? 0 : cp.getInt(0,0),f.exempt,f.net,f.vat,f.extraTax,f.total,f.total,f.rut.length()==0 ? 1 : 0,f.purchaseOrder.trim(),
						ID.nick,new reutil.Hora().getHMS()); // quién la importó y su hora (su FechaRegistro, la del día), como guardar
				if(f.rut.length()==0) marcarNulo(ID,id,new reutil.FechaHora().toLong()); // la fila nula, con quién y cuándo, como registrarNulo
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
		String email=emailFacturador(ID,doc.proveedor==null ? "" : doc.proveedor.rut.trim());
		return email==null ? "" : email;
	}

	// El e-mail de intercambio del RUT (con o sin puntos) en el listado de facturadores electrónicos, o null si no está.
	static String emailFacturador(Usuario ID, String rut) throws CException {
		rut=rut.replace(".","");
		Informe inf=Usuario_.leer(ID,0,"SELECT Email FROM FacturadorElectronico WHERE CAST(Rut AS VARCHAR)=?",rut.contains("-") ? rut.substring(0,rut.indexOf('-')) : rut);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	// El e-mail de intercambio del cliente según el listado de facturadores electrónicos ("" si no está).
	public String getClientDteEmail(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT f.Email FROM Cliente c JOIN FacturadorElectronico f ON f.Rut=CAST(REPLACE(SUBSTRING(c.Rut, 1, LOCATE('-', c.Rut)-1), '.', '') AS INT) "
				+"WHERE c.Id=? AND LOCATE('-', c.Rut)>1",idCliente);
		return inf.size()==0 ? "" : ""+inf.get(0,0);
	}

	// ---- intercambio de DTE por e-mail con otros contribuyentes, por la casilla de intercambio de la empresa (getMailConfig): los DTE
	// recibidos de proveedores (DteRecibido) y las respuestas enviadas y recibidas (RespuestaDte), en el XML del SII (sin firma digital)

	// Los correos de la casilla desde el inicio del período (a lo más cuantos): N°, asunto, remitente y fecha.
	public Informe readReceipts(Usuario ID, int idCuenta, int cuantos, Periodo periodo) throws CException {
		try { return reutil.Mail.getInfEmails(cuentaCorreo(ID,idCuenta),cuantos,periodo==null ? null : periodo.fechaIni); }
		catch(CException e) { throw e; } catch(Exception e) { throw CException.get(e); }
	}

	// Relee los correos del período y carga sus XML adjuntos (en ISO-8859-1, o UTF-8 si lo declaran): los DTE de cada EnvioDTE (uno ya
	// cargado no se repite) y las respuestas de otros contribuyentes a los DTE enviados (RespuestaDTE y EnvioRecibos).
	public void requestReread(Usuario ID, int idCuenta, Periodo periodo) throws CException {
		Vector<reutil.EmailRecibido> emails;
		try { emails=reutil.Mail.getEmails(cuentaCorreo(ID,idCuenta),-1,periodo); }
		catch(CException e) { throw e; } catch(Exception e) { throw CException.get(e); }
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			for(reutil.EmailRecibido m: emails) for(Archivo a: m.adjuntos) {
				String xml=new String(a.datos,"ISO-8859-1");
				cargarXml(ID,xml.matches("(?s)<\\?xml[^>]*encoding=\"(?i:utf-8)\".*") ? new String(a.datos,"UTF-8") : xml,1,m.emailRemitente);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Los DTE de un EnvioDTE y las respuestas de un RespuestaDTE o EnvioRecibos; recibida 0: una respuesta de la empresa enviada a email. Rut
	// de una respuesta: la otra parte (quien responde, o el emisor del DTE al que la empresa responde).
	static void cargarXml(Usuario ID, String xml, int recibida, String email) throws SQLException {
		if(xml.contains("<EnvioDTE")) {
			int envio=Usuario_.get(ID,"SELECT COALESCE(MAX(IdEnvio), 0)+1 FROM DteRecibido").getInt(0,0);
			for(String dte: partes(xml,"DTE")) {
				int tipo=Integer.parseInt(entre(dte,"TipoDTE").trim());
				long folio=Long.parseLong(entre(dte,"Folio").trim());
				if(Usuario_.get(ID,"SELECT Id FROM DteRecibido WHERE RutEmisor=? AND Tipo=? AND Folio=?",entre(dte,"RUTEmisor"),tipo,folio).size()>0) continue;
				Usuario_.ejecutar(ID,"INSERT INTO DteRecibido(IdEnvio, Tipo, Folio, RutEmisor, RazonSocial, Fecha, Exento, Neto, IVA, Total, FechaCarga, Xml) "
						+"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",envio,tipo,folio,entre(dte,"RUTEmisor"),entre(dte,"RznSoc"),fechaXml(entre(dte,"FchEmis")),
						cifra(entre(dte,"MntExe")),cifra(entre(dte,"MntNeto")),cifra(entre(dte,"IVA")),cifra(entre(dte,"MntTotal")),new Fecha().toInt(),dte);
			}
		}
		String[] contacto={entre(xml,"NmbContacto"),entre(xml,"FonoContacto"),entre(xml,"MailContacto")};
		for(String r: partes(xml,"RecepcionDTE")) respuesta(ID,recibida,xml,r,"TipoDTE",0,entre(r,"EstadoRecepDTE"),entre(r,"RecepDTEGlosa"),contacto,email);
		for(String r: partes(xml,"ResultadoDTE")) respuesta(ID,recibida,xml,r,"TipoDTE",2,entre(r,"EstadoDTE"),entre(r,"EstadoDTEGlosa"),contacto,email);
		for(String r: partes(xml,"DocumentoRecibo")) respuesta(ID,recibida,xml,r,"TipoDoc",1,"0","Recinto: "+entre(r,"Recinto"),contacto,email);
	}

	static void respuesta(Usuario ID, int recibida, String xml, String r, String tagTipo, int clase, String estado, String glosa, String[] contacto, String email)
			throws SQLException {
		int tipo=Integer.parseInt(entre(r,tagTipo).trim());
		long folio=Long.parseLong(entre(r,"Folio").trim());
		String rut=recibida==1 ? entre(xml,"RutResponde") : entre(r,"RUTEmisor");
		if(recibida==1 && Usuario_.get(ID,"SELECT Id FROM RespuestaDte WHERE Recibida=1 AND Tipo=? AND Folio=? AND Rut=? AND Clase=?",tipo,folio,rut,clase).size()>0) return;
		Usuario_.ejecutar(ID,"INSERT INTO RespuestaDte(Recibida, Tipo, Folio, Rut, Clase, Estado, Glosa, NombreContacto, FonoContacto, EmailContacto, Email, Fecha) "
				+"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",recibida,tipo,folio,rut,clase,(int)cifra(estado),glosa,contacto[0],contacto[1],contacto[2],email,new Fecha().toInt());
	}

	// Cada <tag ...>...</tag> del XML, en orden.
	static Vector<String> partes(String xml, String tag) {
		Vector<String> v=new Vector<String>();
		java.util.regex.Matcher m=java.util.regex.Pattern.compile("<"+tag+"[ >].*?</"+tag+">",java.util.regex.Pattern.DOTALL).matcher(xml);
		while(m.find()) v.add(m.group());
		return v;
	}
	static BigDecimal decimal(String s) { return s.trim().length()==0 ? BigDecimal.ZERO : new BigDecimal(s.trim()); }
	static long cifra(String s) { return decimal(s).longValue(); }
	static int fechaXml(String s) { return Integer.parseInt(s.trim().replace("-","")); }
	static String fechaXml(Fecha f) { return String.format("%04d-%02d-%02d",f.año,f.mes,f.dia); }

	// Un e-mail desde la casilla de intercambio de la empresa con el archivo adjunto.
	static void enviarArchivo(Usuario ID, Vector<String> para, String asunto, String texto, String responderA, Archivo a) throws CException {
		CuentaEmail c=new DataAccess_().getMailConfig(ID);
		if(c.id==0) throw new CException("No se ha indicado el e-mail de intercambio de la empresa (Datos de la Empresa).");
		try {
			File f=new File(java.nio.file.Files.createTempDirectory("adjunto").toFile(),a.nombre);
			java.nio.file.Files.write(f.toPath(),a.datos);
			try { reutil.Mail.postMail(c,para,asunto,texto,responderA,reutil.Util.vector(f)); } finally { f.delete(); f.getParentFile().delete(); }
		} catch(Exception e) { throw CException.get(e); }
	}

	// Envía el XML de una respuesta (como archivo nombre) al e-mail de intercambio del proveedor, y la anota.
	static void responder(Usuario ID, String para, String nombre, String xml, String asunto) throws CException {
		if(para==null || para.length()==0) throw new CException("El proveedor no está en el listado de facturadores electrónicos: no tiene e-mail de intercambio.");
		try { enviarArchivo(ID,reutil.Util.vector(para),asunto,asunto+".",null,new Archivo(nombre,xml.getBytes("ISO-8859-1"))); }
		catch(java.io.UnsupportedEncodingException e) { throw CException.get(e); }
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			cargarXml(ID,xml,0,para);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	static String caratula(Usuario ID, String rutRecibe) {
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Caratula version=\"1.0\"><RutResponde>"+ID.idEmpresa.replace(".","")+"</RutResponde><RutRecibe>"
				+rutRecibe+"</RutRecibe>";
	}

	// Acuse de recibo de mercaderías (EnvioRecibos, Ley 19.983) de la factura de compra, por cada línea del recibo con su recinto.
	public void sendReceiptAcknowledgement(Usuario ID, facturacion.ent.Receipt r, int idSucursal, Invoice doc) throws CException {
		String rut=getCampo(ID,"Proveedor","Rut","Id",doc.supplierId).replace(".",""), ts=new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date());
		String firma=getEmpresa(ID).rutRepLegal.replace(".",""); // el RUT del certificado (RUT Certificado de Datos de la Empresa)
		StringBuilder x=new StringBuilder(caratula(ID,rut).replace("<Caratula","<EnvioRecibos xmlns=\"http://www.sii.cl/SiiDte\" version=\"1.0\"><SetRecibos ID=\"SR1\"><Caratula"));
		x.append("<TmstFirmaEnv>").append(ts).append("</TmstFirmaEnv></Caratula>");
		for(Object o: r.lines) {
			facturacion.ent.ReceiptLine l=(facturacion.ent.ReceiptLine)o;
			x.append("<Recibo version=\"1.0\"><DocumentoRecibo ID=\"R").append(l.number).append("\"><TipoDoc>").append(l.invoiceType).append("</TipoDoc><Folio>").append(l.number)
				.append("</Folio><FchEmis>").append(fechaXml(l.invoiceDate)).append("</FchEmis><RUTEmisor>").append(rut).append("</RUTEmisor><RUTRecep>")
				.append(ID.idEmpresa.replace(".","")).append("</RUTRecep><MntTotal>").append(doc.totals.total.longValue()).append("</MntTotal><Recinto>")
				.append(Servidor.xml(l.place.replaceAll(",\\s*$",""))).append("</Recinto><RutFirma>").append(firma).append("</RutFirma><Declaracion>El acuse de recibo que se "
				+"declara en este acto, de acuerdo a lo dispuesto en la letra b) del Art. 4, y la letra c) del Art. 5 de la Ley 19.983, acredita que la entrega de "
				+"mercaderias o servicio(s) prestado(s) ha(n) sido recibido(s).</Declaracion><TmstFirmaRecibo>").append(l.receiptDate==null ? ts : fechaXml(l.receiptDate)+ts.substring(10)).append("</TmstFirmaRecibo></DocumentoRecibo></Recibo>");
		}
		responder(ID,emailFacturador(ID,rut),"EnvioRecibos_"+doc.number+".xml",x.append("</SetRecibos></EnvioRecibos>").toString(),"Acuse de recibo de "
				+DocumentTypes.nameOf(doc.documentType)+" N° "+doc.number);
	}

	// Rechazo comercial (RespuestaDTE, ResultadoDTE con el estado y la glosa de cada respuesta) de la factura de compra, al e-mail indicado.
	public void enviarRechazo(Usuario ID, int idEmpresa, Invoice doc, facturacion.ent.Envio e) throws CException {
		String rut=getCampo(ID,"Proveedor","Rut","Id",doc.supplierId).replace(".","");
		StringBuilder x=new StringBuilder(caratula(ID,rut).replace("<Caratula","<RespuestaDTE xmlns=\"http://www.sii.cl/SiiDte\" version=\"1.0\"><Resultado ID=\"R1\"><Caratula"));
		x.append("<IdRespuesta>").append(doc.id).append("</IdRespuesta><NroDetalles>").append(e.respuestas.size()).append("</NroDetalles><NmbContacto>")
			.append(Servidor.xml(e.nombreContacto)).append("</NmbContacto><FonoContacto>").append(Servidor.xml(e.fonoContacto)).append("</FonoContacto><MailContacto>")
			.append(Servidor.xml(e.emailContacto)).append("</MailContacto><TmstFirmaResp>").append(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()))
			.append("</TmstFirmaResp></Caratula>");
		for(Object o: e.respuestas) {
			facturacion.ent.RespuestaDte r=(facturacion.ent.RespuestaDte)o;
			x.append("<ResultadoDTE><TipoDTE>").append(doc.documentType).append("</TipoDTE><Folio>").append(doc.number).append("</Folio><FchEmis>").append(fechaXml(doc.date))
				.append("</FchEmis><RUTEmisor>").append(rut).append("</RUTEmisor><RUTRecep>").append(ID.idEmpresa.replace(".","")).append("</RUTRecep><MntTotal>")
				.append(doc.totals.total.longValue()).append("</MntTotal><CodEnvio>").append(doc.id).append("</CodEnvio><EstadoDTE>").append(r.tipoRespuesta)
				.append("</EstadoDTE><EstadoDTEGlosa>").append(Servidor.xml(r.glosa)).append("</EstadoDTEGlosa></ResultadoDTE>");
		}
		responder(ID,e.emailDestinatario,"RespuestaDTE_"+doc.number+".xml",x.append("</Resultado></RespuestaDTE>").toString(),"Rechazo comercial de "
				+DocumentTypes.nameOf(doc.documentType)+" N° "+doc.number);
	}

	// El emisor de un documento recibido: su RUT y su nombre.
	static facturacion.ent.Issuer emisor(Object rut, Object nombre) { facturacion.ent.Issuer e=new facturacion.ent.Issuer(); e.rut=""+rut; e.name=""+nombre; return e; }

	// El DTE recibido con sus líneas (de su XML) y su proveedor por RUT (supplierId 0 si no está); null si no existe.
	public Invoice loadReceivedDte(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Tipo, Folio, RutEmisor, RazonSocial, Fecha, Exento, Neto, IVA, Total, Xml, "
				+"COALESCE((SELECT MIN(p.Id) FROM Proveedor p WHERE REPLACE(p.Rut, '.', '')=RutEmisor), 0) FROM DteRecibido WHERE Id=?",id);
		if(inf.size()==0) return null;
		Invoice d=new Invoice();
		d.id=id;
		d.documentType=d.docType=d.type=inf.getInt(0,0);
		d.number=(int)inf.getLong(0,1);
		d.folio=""+d.number;
		d.emisor=emisor(inf.get(0,2),inf.get(0,3));
		d.date=d.issueDate=d.fechaEmision=new Fecha(inf.getInt(0,4));
		d.totals.exempt=BigDecimal.valueOf(inf.getLong(0,5));
		d.totals.net=BigDecimal.valueOf(inf.getLong(0,6));
		d.totals.vat=BigDecimal.valueOf(inf.getLong(0,7));
		d.totals.total=BigDecimal.valueOf(inf.getLong(0,8));
		d.supplierId=inf.getInt(0,10);
		for(String det: partes(""+inf.get(0,9),"Detalle")) {
			DocumentLine l=new DocumentLine();
			l.code=entre(det,"VlrCodigo");
			l.description=entre(det,"NmbItem");
			l.quantity=decimal(entre(det,"QtyItem"));
			l.unitPrice=decimal(entre(det,"PrcItem"));
			l.total=decimal(entre(det,"MontoItem"));
			d.lines.add(l);
		}
		return d;
	}

	public Vector loadReceivedDtes(Usuario ID, Vector ids) throws CException {
		Vector<Invoice> v=new Vector<Invoice>();
		for(Object id: ids) v.add(loadReceivedDte(ID,((Number)id).intValue()));
		return v;
	}

	// Registra el DTE recibido como documento de compra por sus montos (status 1), o lo enlaza con su registro anterior: el suyo (2) o uno
	// ingresado a mano del proveedor con su tipo y número (3); si la fecha o el total no coinciden no lo enlaza (4 y 5). period: año y mes
	// del período contable del documento (1000000 sin período).
	public facturacion.ent.RegistrationResult registerReceivedDte(Usuario ID, int id) throws CException {
		facturacion.ent.RegistrationResult r=new facturacion.ent.RegistrationResult();
		Invoice d=loadReceivedDte(ID,id);
		if(d==null) return r;
		int previo=Usuario_.leer(ID,0,"SELECT IdDocumento FROM DteRecibido WHERE Id=?",id).getInt(0,0);
		int idDoc=previo!=0 ? previo : findDocumentId(ID,d.number,d.supplierId,d.documentType);
		if(idDoc==0) {
			if(d.supplierId==0) throw new CException("El emisor RUT "+d.emisor.rut+" ("+d.emisor.name+") no está ingresado como proveedor.");
			d.bookData=new facturacion.ent.PurchaseRecord();
			d.bookData.exemptAmount=d.totals.exempt;
			d.bookData.netAmount=d.totals.net;
			d.bookData.vatAmount=d.totals.vat;
			d.bookData.totalAmount=d.totals.total;
			Informe p=Usuario_.leer(ID,0,"SELECT Id FROM PeriodoContable WHERE Anio=? AND Mes=?",d.date.año,d.date.mes);
			d.accountingPeriodId=p.size()==0 ? 0 : p.getInt(0,0);
			idDoc=insertDocument(ID,d);
			r.status=1;
		} else {
			Informe x=Usuario_.leer(ID,0,"SELECT Fecha, Total FROM Documento WHERE Id=?",idDoc);
			boolean igual=x.getInt(0,0)==d.date.toInt() && x.getLong(0,1)==d.totals.total.longValue();
			r.status=previo!=0 ? (igual ? 2 : 4) : (igual ? 3 : 5);
			if(!igual) return r;
		}
		Usuario_.escribir(ID,0,"UPDATE DteRecibido SET IdDocumento=? WHERE Id=?",idDoc,id);
		Informe p=Usuario_.leer(ID,0,"SELECT pc.Anio*100+pc.Mes FROM Documento d JOIN PeriodoContable pc ON pc.Id=d.IdPeriodoContable WHERE d.Id=?",idDoc);
		r.period=p.size()==0 ? 1000000 : p.getInt(0,0);
		return r;
	}

	// Nombre, fono y e-mail de contacto de una respuesta recibida.
	public Vector<String> getContactInfo(Usuario ID, int id, String rut) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT NombreContacto, FonoContacto, EmailContacto FROM RespuestaDte WHERE Id=?",id);
		Vector<String> v=new Vector<String>();
		for(int i=0; i<3; i++) v.add(inf.size()==0 ? "" : ""+inf.get(0,i));
		return v;
	}

	// El proveedor de una guía de despacho recibida (loadSupplierData) con la cabecera que toma la guía: su condición de pago.
	public facturacion.ent.DocumentData loadDocumentData(Usuario ID, int idProveedor, int tipo) throws CException {
		facturacion.ent.DocumentData d=loadSupplierData(ID,idProveedor,tipo);
		if(d!=null) {
			d.header=new DispatchGuide();
			d.header.paymentCondition=d.paymentCondition.name;
		}
		return d;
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
	// Despacho por Traslado entre Bodegas (GuideDialog2): la guía de su tipo (tipo), que saca lo de su paso de stock (movimientos: MissingItem, cuánto de cada
	// producto y de qué bodega; sin ella, la de origen) de la bodega de origen y lo entra a la de destino (una dependencia, sin bodega, no mueve stock); sin él
	// (la opción "Emitir GUÍA" sin marcar), nada
	public SaveResult saveDispatch(Usuario ID, DispatchGuide g, Vector movimientos) throws CException {
		codigos(ID,g.lines);
		SaveResult r=guardarComo(ID,g,g.tipo);
		Usuario_.escribir(ID,0,"DELETE FROM MovimientoStock WHERE IdDocumento=?",r.id);
		// su bodega (Bodega del Listado de Guías): la de origen, o la de destino si sale de una dependencia; y adónde fue (Despacho a del listado, Despachamos A
		// de su consulta): la dirección y comuna del lugar de destino, como las llenó la ventana; y su Atención y Comentario
		Usuario_.escribir(ID,0,"UPDATE Documento SET IdBodega=?, DireccionCliente=?, Atencion=?, Comentario=? WHERE Id=?",g.originWarehouseId!=0 ? g.originWarehouseId : g.destWarehouseId,
				g.transport.destinationAddress.length()==0 ? "" : g.transport.destinationAddress+", "+g.transport.destinationComuna,g.attention,g.comment,r.id);
		// y en DatosOrden, como una guía a un cliente (DATOS_GUIA), su transporte y sus Texto Inicio y Texto Fin (headerText y footerText), que guia le vuelve a dar
		g.initialText=g.headerText; g.finalText=g.footerText;
		Usuario_.escribir(ID,0,"UPDATE Documento SET DatosOrden=? WHERE Id=?",CatalogService_.serializar(valores(g,DATOS_GUIA,0)),r.id);
		for(Object o: movimientos) {
			facturacion.ent.MissingItem m=(facturacion.ent.MissingItem)o;
			int bodega=m.warehouseId>0 ? m.warehouseId : g.originWarehouseId!=0 ? g.originWarehouseId : g.destWarehouseId; // sin origen, el paso es el de la entrada
			for(int[] b: new int[][]{{g.originWarehouseId!=0 ? bodega : 0,-1},{g.originWarehouseId!=0 ? g.destWarehouseId : bodega,1}}) if(b[0]!=0)
				Usuario_.escribir(ID,0,MOVER_STOCK,r.id,r.saveDate.toInt(),b[0],m.quantity.multiply(BigDecimal.valueOf(b[1])),BigDecimal.ZERO,m.productId);
		}
		return r;
	}
	// Las líneas de una cotización son las de sus secciones, y sus descuentos y recargos (los de la sección 0).
	public SaveResult saveQuote(Usuario ID, Quote q, boolean b) throws CException {
		Invoice inv=copiar(q,new Invoice());
		inv.lines=q.getLines();
		inv.lines.addAll(q.getAdjustments());
		inv.paymentConditionId=q.paymentTermsId; // la cotización nombra su condición de pago paymentTermsId
		if(inv.documentType==0) inv.documentType=DocumentTypes.QUOTATION;
		Quote previa=inv.number==0 ? null : getQuote(ID,inv.number,inv.documentType);
		// el contacto que corrigió Consulta de Cotización (en contact; Emisión de Cotización lo corrige en address) va a su dirección
		if(previa!=null && !(q.contact.name+"|"+q.contact.email+"|"+q.contact.phone+"|"+q.contact.department).equals(previa.contact.name+"|"+previa.contact.email+"|"+previa.contact.phone+"|"+previa.contact.department)) {
			q.address.contactName=q.contact.name; q.address.contactEmail=q.contact.email; q.address.contactPhone=q.contact.phone; q.address.department=q.contact.department;
		}
		// su Estado Producto(s) y "Primera fila del texto es Título": Emisión de Cotización los escribe en productState y firstLineIsTitle, Consulta de Cotización los corrige en productStatus y firstRowTitle
		if(previa==null || q.productStatus.equals(previa.productStatus)) q.productStatus=q.productState;
		if(previa==null || q.firstRowTitle==previa.firstRowTitle) q.firstRowTitle=q.firstLineIsTitle;
		SaveResult r=guardar(ID,inv);
		// su moneda, y sus secciones (título, subtotal propio) y tablas (formato, columnas) con sólo las medidas, la URL ficha técnica y la descripción extendida
		// de sus líneas (DocumentLine.dimensionsOf, que DetalleDocumento no guarda): cuántas lleva cada tabla, de las guardadas en orden; su Lugar y su Cond. de
		// Entrega (Más Datos), como los de una nota de venta;
		// y su dirección con su contacto y sus otros Más Datos y Notas (DATOS_COT), serializados
		Vector secciones=new Vector(q.sections.subList(1,q.sections.size()));
		for(Object s: secciones) for(Object t: ((facturacion.ent.QuoteGroup)s).tables) {
			Vector v=((facturacion.ent.ItemGroup)t).lines;
			for(int k=0; k<v.size(); k++) v.set(k,new DocumentLine().dimensionsOf((DocumentLine)v.get(k)));
		}
		Usuario_.escribir(ID,0,"UPDATE Documento SET Totaliza=?, Moneda=?, Secciones=?, LugarEntrega=?, CondicionEntrega=?, DatosOrden=? WHERE Id=?",q.totalize,q.currency,CatalogService_.serializar(secciones),
				q.deliveryPlace,q.deliveryTerms,CatalogService_.serializar(valores(q,DATOS_COT,0)),r.id);
		if(previa!=null) guardarRevision(ID,r.id,previa.revision,previa);
		return r;
	}

	// Lo que Documento.DatosOrden guarda de una cotización: su dirección con su contacto, Estado Producto(s), Fecha de Entrega, Referencia, INMEDIATA, Notas con
	// "Primera fila del texto es Título", Orden de Compra con su fecha y las Observaciones de Consulta de Cotización.
	static final String DATOS_COT="address, productStatus, deliveryDate, reference, immediateDelivery, notes, firstRowTitle, purchaseOrder, purchaseOrderDate, observations";

	// Con su "Despachamos A" (shipTo), su lugar de entrega (deliveryPlace), su Cond. de Entrega (deliveryTerms), su centro de costo, su Orden de Compra y demás
	// Más Datos (DATOS_NOTA) y su moneda, que despachoNota y buscar vuelven a leer.
	public SaveResult saveSalesNote(Usuario ID, NotaVenta nv, boolean b) throws CException {
		SaveResult r=guardarComo(ID,nv,DocumentTypes.SALES_NOTE);
		guardarDespachoNota(ID,r.id,nv.shipTo,nv.deliveryPlace,nv.costCenterId,nv.deliveryTerms,nv.purchaseOrder,valores(nv,DATOS_NOTA.replaceAll("/\\w+",""),0));
		Usuario_.escribir(ID,0,"UPDATE Documento SET Moneda=? WHERE Id=?",nv.currency,r.id);
		// y relacionada con la cotización de que se hizo (Más Datos, Cotización), como la que le agrega su consulta (Documentos relacionados, Cotización)
		for(String c: nv.quoteNumbers.split("\\D+")) {
			int id=c.length()==0 ? 0 : findDocumentId(ID,Long.parseLong(c),0,DocumentTypes.QUOTATION);
			if(id!=0) relacionar(ID,r.number,DocumentTypes.SALES_NOTE,id,true);
		}
		return r;
	}

	// El "Despachamos A" de una nota de venta (el texto de la dirección, como la guía guarda la suya): el de Emisión de Nota de Venta (shipTo) y el de
	// Consulta de Nota de Venta (despacho); su Lugar de Entrega (deliveryPlace y lugarEntrega), su Centro de Costo, su Orden de Compra (por la que la buscan
	// sus listados) y sus demás Más Datos (DATOS_NOTA, serializados), con su Fecha de Entrega también en FechaEntrega (0: INMEDIATA o sin ella), por la que
	// la muestran y filtran sus listados. En otro documento DireccionCliente es otra cosa (la dirección que imprime una O.T.): no se toca.
	static void guardarDespachoNota(Usuario ID, int id, String despacho, String lugar, int centro, String entrega, String ordenCompra, Object[] datos) throws CException {
		Usuario_.escribir(ID,0,"UPDATE Documento SET DireccionCliente=?, LugarEntrega=?, IdCentroCosto=?, CondicionEntrega=?, OrdenCompra=?, DatosOrden=?, FechaEntrega=? WHERE Id=? AND Tipo=?",
				despacho,lugar,centro,entrega,ordenCompra,CatalogService_.serializar(datos),datos[2]==null ? 0 : datos[2],id,DocumentTypes.SALES_NOTE);
	}
	// Los Más Datos de una nota de venta que Documento.DatosOrden guarda: Atención, Fecha de la Orden de Compra, Fecha de Entrega, INMEDIATA, Fecha y Hora de
	// llegada de la O.C.; cada uno con el nombre con que lo escribe y lee Emisión de Nota de Venta y, tras la barra, Consulta de Nota de Venta; y los de sólo
	// Consulta de Nota de Venta: "datos de cliente han sido verificados" y "Se emitirá" (BOLETA o FACTURA).
	static final String DATOS_NOTA="contact/atencion, purchaseOrderDate/fechaOrden, deliveryDate, immediateDelivery, orderArrivalDate/fechaLlegadaOc, orderArrivalTime/horaLlegadaOc, "
			+"clienteVerificado, tipoDocSolicitado";

	// El "Despachamos A" de la nota de venta (DireccionCliente; el de otro documento no lo es), con los nombres con que lo leen Emisión de Nota de Venta
	// al rehacerla (shipTo, shippingAddress) y Consulta de Nota de Venta (despacho, direccionDespacho), y lo mismo su lugar de entrega (deliveryPlace,
	// lugarEntrega), su Cond. de Entrega (deliveryTerms, condicionEntrega) y el texto de su condición de pago (IdCondicionPago: paymentTermsText, condicionPago);
	// y su moneda (currency, la de Emisión de Nota de Venta; moneda, la de Consulta de Nota de Venta); y su Orden de Compra y sus demás Más Datos (DATOS_NOTA).
	static NotaVenta despachoNota(Usuario ID, NotaVenta n) throws CException {
		Informe inf=n==null || n.documentType!=DocumentTypes.SALES_NOTE ? null : Usuario_.leer(ID,0,"SELECT DireccionCliente, LugarEntrega, CondicionEntrega, Moneda, OrdenCompra FROM Documento WHERE Id=?",n.id);
		if(inf!=null) { n.purchaseOrder=""+inf.get(0,4); CatalogService_.datosOrden(ID,n,n.number,n.documentType,DATOS_NOTA); }
		String d=inf==null ? "" : ""+inf.get(0,0);
		if(d.length()>0) { n.shipTo=n.despacho=d; n.shippingAddress.active=n.direccionDespacho.activa=1; }
		if(inf!=null) { n.deliveryPlace=n.lugarEntrega=""+inf.get(0,1); n.deliveryTerms=n.condicionEntrega=""+inf.get(0,2); n.paymentTermsText=n.condicionPago=new DataAccess_().getPaymentConditionName(ID,n.paymentConditionId); }
		if(inf!=null && (n.currency=n.moneda=inf.getInt(0,3))!=reutil.Util.MONEDA_PESOS) n.recalculate(); // en otra moneda, sus líneas y totales con sus decimales (se guardan enteros), como getQuote
		// lo despachado de cada línea: lo relacionado con ella en guías vigentes (relacionarConNotas), que Consulta de Nota de Venta resta en Pendiente
		inf=inf==null ? null : Usuario_.leer(ID,0,"SELECT r.Linea, SUM(r.Cantidad) FROM RelacionLinea r JOIN Documento g ON g.Id=r.IdRelacionado WHERE r.IdDocumento=? AND g.Tipo IN (?, ?) "
				+"AND g.Nula=0 GROUP BY r.Linea",n.id,DocumentTypes.DISPATCH_GUIDE,DocumentTypes.ELECTRONIC_DISPATCH_GUIDE);
		for(int i=0; inf!=null && i<inf.size(); i++) ((DocumentLine)n.lines.get(inf.getInt(i,0)-1)).cantidadDespachada=(BigDecimal)inf.get(i,1);
		return n;
	}

	public Invoice buscarFactura(Usuario ID, long numero, int tipo) throws CException { return buscar(ID,numero,tipo,0); }

	// El documento de ese id, o null; uno de compra con su folio y su proveedor (los muestran el acuse de recibo y el rechazo comercial).
	public Invoice getFactura(Usuario ID, int id) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Numero, Tipo, IdProveedor FROM Documento WHERE Id=?",id);
		Invoice doc=inf.size()==0 ? null : buscar(ID,inf.getLong(0,0),inf.getInt(0,1),inf.getInt(0,2));
		if(doc!=null) doc.purchaseRecord=doc.bookData=registroCompra(ID,doc);
		if(doc!=null && doc.supplierId!=0 && (doc.supplier=new CatalogService_().getSupplier(ID,doc.supplierId))!=null) {
			doc.folio=""+doc.number;
			doc.tipoDocumento=""+doc.documentType;
			doc.proveedor=new facturacion.ent.Proveedor();
			doc.proveedor.rut=doc.supplier.rut;
			doc.proveedor.name=doc.supplier.name;
		}
		return doc;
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
		if(tipo==DocumentTypes.WAREHOUSE_TYPE) return getWarehouses(ID,DocumentTypes.ACTIVE);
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
		r.guide=guia(ID,inv);
		r.guide.invoiced=Usuario_.leer(ID,0,"SELECT Facturada FROM Documento WHERE Id=?",inv.id).getInt(0,0);
		// cada línea con las de notas de venta que despacha (relacionarConNotas: la de la nota con la suya), su Det.NV
		inf=Usuario_.leer(ID,0,"SELECT r.LineaRelacionada, n.Numero, r.Linea FROM RelacionLinea r JOIN Documento n ON n.Id=r.IdDocumento AND n.Tipo=? JOIN DetalleDocumento l "
				+"ON l.IdDocumento=r.IdRelacionado AND l.Linea=r.LineaRelacionada WHERE r.IdRelacionado=? ORDER BY n.Numero, r.Linea",DocumentTypes.NOTA_VENTA,inv.id);
		for(int i=0; i<inf.size(); i++) {
			facturacion.ent.NoteLineRef n=new facturacion.ent.NoteLineRef();
			n.docType=DocumentTypes.NOTA_VENTA; n.number=inf.getInt(i,1); n.lineNumber=inf.getInt(i,2);
			((DocumentLine)r.guide.lines.get(inf.getInt(i,0)-1)).noteLines.add(n);
		}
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

	// ---- documentos electrónicos: su estado ante el SII (su PDF es el guardado, getStoredPdf)

	// El estado en el SII del documento (por el puente 005_reutil2): recibido con sus datos (DOK) listo, aún no recibido (FAU) pendiente,
	// cualquier otro (datos que no coinciden, anulado...) error. Sin certificado o sin puente, la CException lo dice.
	public int getDocumentStatus(Usuario ID, CreditNote clave) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Numero, d.Fecha, d.Total, c.Rut FROM Documento d LEFT JOIN Cliente c ON c.Id=d.IdCliente WHERE d.Id=?",clave.id);
		if(inf.size()==0) throw new CException("No existe el documento N° "+clave.number+".");
		String r;
		try {
			SIIComI sii=puenteSII();
			r=sii.getEstadoDte(ID.idEmpresa,ID.idEmpresa,inf.get(0,4)==null ? "" : ""+inf.get(0,4),inf.getInt(0,0),((Number)inf.get(0,1)).longValue(),
					new Fecha(inf.getInt(0,2)),((Number)inf.get(0,3)).longValue(),tokenSII(ID,sii));
		} catch(CException e) { throw e; }
		catch(Exception e) { throw new CException("No se pudo consultar el SII: "+e.getMessage()); }
		String estado=entre(r,"ESTADO");
		if(estado.equals("DOK")) return facturacion.ent.DocumentStatus.DONE;
		if(estado.equals("FAU")) return facturacion.ent.DocumentStatus.PENDING;
		if(estado.startsWith("-") || estado.matches("\\d+")) throw new CException("SII: "+entre(r,"GLOSA")+" ("+estado+")");
		return facturacion.ent.DocumentStatus.ERROR;
	}

	// Los datos del timbre electrónico (TED) del documento, que el cliente dibuja como PDF417: DD (emisor, tipo, folio, fecha, receptor, monto,
	// primer ítem, el CAF del rango del folio y la hora del timbre) firmado (FRMT, SHA1withRSA) con la llave privada del CAF (RSASK). La
	// opción (ElectronicPrinter pide la 3) no cambia el timbre.
	public String getBarraVenta(Usuario ID, int idDocumento, int opcion) throws CException {
		Informe d=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Numero, d.Fecha, d.Total, COALESCE(c.Rut, ''), COALESCE(c.Nombre, ''), "
				+"COALESCE((SELECT Descripcion FROM DetalleDocumento WHERE IdDocumento=d.Id ORDER BY Linea LIMIT 1), '') "
				+"FROM Documento d LEFT JOIN Cliente c ON c.Id=d.IdCliente WHERE d.Id=?",idDocumento);
		if(d.size()==0) throw new CException("No existe el documento.");
		long folio=((Number)d.get(0,1)).longValue();
		Informe r=Usuario_.leer(ID,0,"SELECT Caf FROM RangoFolios WHERE Tipo=? AND Desde<=? AND Hasta>=? AND Caf<>''",d.getInt(0,0),folio,folio);
		if(r.size()==0) throw new CException("No hay CAF cargado para el folio N° "+folio+" (tipo "+d.getInt(0,0)+").");
		String caf=(String)r.get(0,0);
		Fecha fe=new Fecha(d.getInt(0,2));
		String dd="<DD><RE>"+ID.idEmpresa.replace(".","")+"</RE><TD>"+d.getInt(0,0)+"</TD><F>"+folio+"</F><FE>"+String.format("%04d-%02d-%02d",fe.año,fe.mes,fe.dia)
				+"</FE><RR>"+(""+d.get(0,4)).replace(".","")+"</RR><RSR>"+Servidor.xml(corto(""+d.get(0,5)))+"</RSR><MNT>"+d.get(0,3)+"</MNT><IT1>"
				+Servidor.xml(corto(""+d.get(0,6)))+"</IT1>"+caf.substring(caf.indexOf("<CAF"),caf.indexOf("</CAF>")+6)+"<TSTED>"
				+new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date())+"</TSTED></DD>";
		try {
			java.security.KeyPair llaves=(java.security.KeyPair)new org.bouncycastle.openssl.PEMReader(new java.io.StringReader(entre(caf,"RSASK")),null,"SunJCE","SunRsaSign").readObject();
			java.security.Signature firma=java.security.Signature.getInstance("SHA1withRSA");
			firma.initSign(llaves.getPrivate());
			firma.update(dd.getBytes("ISO-8859-1"));
			return "<TED version=\"1.0\">"+dd+"<FRMT algoritmo=\"SHA1withRSA\">"+java.util.Base64.getEncoder().encodeToString(firma.sign())+"</FRMT></TED>";
		} catch(Exception e) { throw new CException("El CAF del folio N° "+folio+" no tiene una llave privada (RSASK) válida: "+e.getMessage()); }
	}

	static String corto(String s) { return s.length()>40 ? s.substring(0,40) : s; }

	// El puente del SII: "SIICom<puerto>" en hostSIICom:puertoSIICom (config_servidor.txt).
	static SIIComI puenteSII() throws CException {
		String puerto=Servidor.config.getProperty("puertoSIICom");
		String url="rmi://"+Servidor.config.getProperty("hostSIICom")+":"+puerto+"/SIICom"+puerto;
		try { return (SIIComI)java.rmi.Naming.lookup(url); }
		catch(Exception e) { throw new CException("El puente del SII ("+url+") no responde."); }
	}

	// Token del SII: su semilla firmada (XML-DSig envuelta, con la llave pública y el certificado) con el certificado digital de la empresa.
	static String tokenSII(Usuario ID, SIIComI sii) throws Exception {
		File f=new File(Servidor.carpetaDatos,"emp_"+ID.idEmpresa+File.separator+"certificado.p12");
		if(!f.exists()) throw new CException("La empresa no tiene certificado digital (certificado.p12 en su carpeta del servidor).");
		reutil.DatosParaFirmar dpf=new reutil.DatosParaFirmar(f,Servidor.config.getProperty("claveCertificado").toCharArray());
		javax.xml.parsers.DocumentBuilderFactory dbf=javax.xml.parsers.DocumentBuilderFactory.newDefaultInstance();
		dbf.setNamespaceAware(true);
		org.w3c.dom.Document d=dbf.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(
				"<getToken><item><Semilla>"+entre(sii.getSeed(),"SEMILLA")+"</Semilla></item></getToken>")));
		XMLSignatureFactory fs=XMLSignatureFactory.getInstance("DOM");
		Reference ref=fs.newReference("",fs.newDigestMethod(DigestMethod.SHA256,null),
				java.util.List.of(fs.newTransform(Transform.ENVELOPED,(TransformParameterSpec)null)),null,null);
		SignedInfo si=fs.newSignedInfo(fs.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,(C14NMethodParameterSpec)null),
				fs.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",null),java.util.List.of(ref));
		KeyInfoFactory kif=fs.getKeyInfoFactory();
		KeyInfo ki=kif.newKeyInfo(java.util.List.of(kif.newKeyValue(dpf.cert.getPublicKey()),kif.newX509Data(java.util.List.of(dpf.cert))));
		fs.newXMLSignature(si,ki).sign(new DOMSignContext(dpf.priKey,d.getDocumentElement()));
		java.io.StringWriter w=new java.io.StringWriter();
		javax.xml.transform.TransformerFactory.newDefaultInstance().newTransformer().transform(new javax.xml.transform.dom.DOMSource(d),new javax.xml.transform.stream.StreamResult(w));
		String r=sii.getToken(w.toString());
		if(r.indexOf("<TOKEN>")<0) throw new CException("El SII no dio token: "+entre(r,"GLOSA")+" ("+entre(r,"ESTADO")+")");
		return entre(r,"TOKEN");
	}

	// El texto de la primera etiqueta <tag> de una respuesta del SII ("" si no está).
	static String entre(String s, String tag) {
		int i=s.indexOf("<"+tag+">"), j=s.indexOf("</"+tag+">");
		return i<0 || j<i ? "" : s.substring(i+tag.length()+2,j);
	}

	// ---- envíos al SII (EnvioSII: el EnvioDTE de un documento o el AEC de la cesión de una factura a un factoring, subido por HTTP al
	// SII de hostSII:puertoSII con el token del puente; el estado es uno de facturacion.ent.EstadoEnvio)

	static final int ENVIADO=4, ACEPTADO=7, RECHAZADO=-4;
	static final String ESTADO_ENVIO="CASE e.Estado WHEN 4 THEN 'Enviado' WHEN 7 THEN CASE e.Reparos WHEN 1 THEN 'Aceptado con reparos' ELSE 'Aceptado' END "
			+"WHEN -4 THEN 'Rechazado' ELSE CAST(e.Estado AS VARCHAR) END";

	static String fechaSII(int f) { return String.format("%04d-%02d-%02d",f/10000,f/100%100,f%100); }

	// El EnvioDTE del documento: encabezado (emisor, receptor, totales), sus líneas y su timbre (getBarraVenta).
	static String xmlDTE(Usuario ID, int idDoc) throws CException {
		Informe d=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Numero, d.Fecha, COALESCE(c.Rut, ''), COALESCE(c.Nombre, ''), d.Neto, d.Exento, d.IVA, d.Total "
				+"FROM Documento d LEFT JOIN Cliente c ON c.Id=d.IdCliente WHERE d.Id=?",idDoc);
		if(d.size()==0) throw new CException("No existe el documento.");
		StringBuilder sb=new StringBuilder("<DTE version=\"1.0\"><Documento><Encabezado><IdDoc><TipoDTE>"+d.get(0,0)+"</TipoDTE><Folio>"+d.get(0,1)+"</Folio><FchEmis>"
				+fechaSII(d.getInt(0,2))+"</FchEmis></IdDoc><Emisor><RUTEmisor>"+ID.idEmpresa.replace(".","")+"</RUTEmisor></Emisor><Receptor><RUTRecep>"
				+(""+d.get(0,3)).replace(".","")+"</RUTRecep><RznSocRecep>"+Servidor.xml(d.get(0,4))+"</RznSocRecep></Receptor><Totales><MntNeto>"+d.get(0,5)
				+"</MntNeto><MntExe>"+d.get(0,6)+"</MntExe><IVA>"+d.get(0,7)+"</IVA><MntTotal>"+d.get(0,8)+"</MntTotal></Totales></Encabezado>");
		Informe l=Usuario_.leer(ID,0,"SELECT Linea, Descripcion, Cantidad, Precio, Total FROM DetalleDocumento WHERE IdDocumento=? ORDER BY Linea",idDoc);
		for(int i=0; i<l.size(); i++) sb.append("<Detalle><NroLinDet>"+l.get(i,0)+"</NroLinDet><NmbItem>"+Servidor.xml(l.get(i,1))+"</NmbItem><QtyItem>"
				+((BigDecimal)l.get(i,2)).stripTrailingZeros().toPlainString()+"</QtyItem><PrcItem>"+((BigDecimal)l.get(i,3)).stripTrailingZeros().toPlainString()
				+"</PrcItem><MontoItem>"+l.get(i,4)+"</MontoItem></Detalle>");
		return "<EnvioDTE version=\"1.0\"><SetDTE>"+sb+new DataAccess_().getBarraVenta(ID,idDoc,0)+"</Documento></DTE></SetDTE></EnvioDTE>";
	}

	// El AEC de la cesión de la factura al factoring (su proveedor es el cesionario), con los datos de contacto de la operación.
	static String xmlAEC(Usuario ID, int idDoc, int idFactoring) throws CException {
		Informe d=Usuario_.leer(ID,0,"SELECT d.Tipo, d.Numero, d.Fecha, COALESCE(c.Rut, ''), d.Total, i.Monto, COALESCE(i.Vencimiento, d.FechaVencimiento), "
				+"COALESCE(p.Rut, ''), COALESCE(p.Nombre, ''), f.DireccionFactoring, f.EmailFactoring, f.Contacto, f.FonoContacto, f.EmailContacto "
				+"FROM ItemFactoring i JOIN Factoring f ON f.Id=i.IdFactoring JOIN Documento d ON d.Id=i.IdDocumento LEFT JOIN Cliente c ON c.Id=d.IdCliente "
				+"LEFT JOIN Proveedor p ON p.Id=f.IdProveedor WHERE i.IdDocumento=? AND i.IdFactoring=?",idDoc,idFactoring);
		if(d.size()==0) throw new CException("El documento no está en el factoring.");
		String rut=ID.idEmpresa.replace(".",""), cesionario=(""+d.get(0,7)).replace(".","");
		return "<AEC version=\"1.0\"><DocumentoAEC><Caratula><RutCedente>"+rut+"</RutCedente><RutCesionario>"+cesionario+"</RutCesionario><NmbContacto>"
				+Servidor.xml(d.get(0,11))+"</NmbContacto><FonoContacto>"+Servidor.xml(d.get(0,12))+"</FonoContacto><MailContacto>"+Servidor.xml(d.get(0,13))
				+"</MailContacto></Caratula><Cesiones><Cesion><DocumentoCesion><SeqCesion>1</SeqCesion><IdDTE><TipoDTE>"+d.get(0,0)+"</TipoDTE><RUTEmisor>"+rut
				+"</RUTEmisor><RUTReceptor>"+(""+d.get(0,3)).replace(".","")+"</RUTReceptor><Folio>"+d.get(0,1)+"</Folio><FchEmis>"+fechaSII(d.getInt(0,2))
				+"</FchEmis><MntTotal>"+d.get(0,4)+"</MntTotal></IdDTE><Cedente><RUT>"+rut+"</RUT></Cedente><Cesionario><RUT>"+cesionario+"</RUT><RazonSocial>"
				+Servidor.xml(d.get(0,8))+"</RazonSocial><Direccion>"+Servidor.xml(d.get(0,9))+"</Direccion><eMail>"+Servidor.xml(d.get(0,10))
				+"</eMail></Cesionario><MontoCesion>"+d.get(0,5)+"</MontoCesion><UltimoVencimiento>"+fechaSII(d.getInt(0,6))
				+"</UltimoVencimiento></DocumentoCesion></Cesion></Cesiones></DocumentoAEC></AEC>";
	}

	// Sube el archivo al SII (multipart, como el formulario de upload, con la cookie TOKEN) y devuelve su respuesta (RECEPCION).
	static String subirSII(Usuario ID, String xml) throws CException {
		try {
			String token=tokenSII(ID,puenteSII()), rut=ID.idEmpresa.replace(".",""), limite="----EnvioSII"+System.currentTimeMillis();
			java.net.HttpURLConnection c=(java.net.HttpURLConnection)new java.net.URL(Servidor.config.getProperty("protocoloSII")+"://"+Servidor.config.getProperty("hostSII")+":"
					+Servidor.config.getProperty("puertoSII")+"/cgi_dte/UPL/DTEUpload").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Cookie","TOKEN="+token);
			c.setRequestProperty("Content-Type","multipart/form-data; boundary="+limite);
			StringBuilder sb=new StringBuilder();
			String[][] campos={{"rutSender",rut.split("-")[0]},{"dvSender",rut.substring(rut.length()-1)},{"rutCompany",rut.split("-")[0]},{"dvCompany",rut.substring(rut.length()-1)}};
			for(String[] p: campos) sb.append("--"+limite+"\r\nContent-Disposition: form-data; name=\""+p[0]+"\"\r\n\r\n"+p[1]+"\r\n");
			sb.append("--"+limite+"\r\nContent-Disposition: form-data; name=\"archivo\"; filename=\"envio.xml\"\r\nContent-Type: text/xml\r\n\r\n"
					+"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+xml+"\r\n--"+limite+"--\r\n");
			c.getOutputStream().write(sb.toString().getBytes("UTF-8"));
			return new String(c.getInputStream().readAllBytes(),"UTF-8");
		} catch(CException e) { throw e; }
		catch(Exception e) { throw new CException("No se pudo enviar al SII: "+e.getMessage()); }
	}

	// Envía (idEnvio 0: un envío nuevo) o reenvía el documento, o su cesión al factoring; devuelve el id del envío. Si el SII no lo
	// recibe (STATUS distinto de 0), queda rechazado con su detalle.
	static int enviarSII(Usuario ID, int idEnvio, int idDoc, int idFactoring) throws CException {
		String r=subirSII(ID,idFactoring==0 ? xmlDTE(ID,idDoc) : xmlAEC(ID,idDoc,idFactoring));
		boolean ok=entre(r,"STATUS").equals("0");
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			if(idEnvio==0) Usuario_.ejecutar(ID,"INSERT INTO EnvioSII(Id, IdDocumento, IdFactoring, Fecha, Estado) VALUES(?, ?, ?, 0, 0)",idEnvio=SCon.getId(ID,"EnvioSII"),idDoc,idFactoring);
			Usuario_.ejecutar(ID,"UPDATE EnvioSII SET Fecha=?, Hora=?, TrackId=?, Estado=?, Glosa=?, Reparos=0 WHERE Id=?",new Fecha().toInt(),new reutil.Hora().getHMS(),
					ok ? Long.parseLong(entre(r,"TRACKID")) : 0,ok ? ENVIADO : RECHAZADO,ok ? "" : entre(r,"DETAIL"),idEnvio);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return idEnvio;
	}

	// El envío del documento electrónico de venta recién guardado (el que ya tiene, si se guarda otra vez). Si no se puede enviar (sin CAF,
	// certificado o SII), el envío queda rechazado con la razón y el documento guardado.
	static int enviarAlGuardar(Usuario ID, int idDoc) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM EnvioSII WHERE IdDocumento=? AND IdFactoring=0 ORDER BY Id DESC LIMIT 1",idDoc);
		if(inf.size()>0) return inf.getInt(0,0);
		try { return enviarSII(ID,0,idDoc,0); }
		catch(CException e) {
			try {
				SCon.iniTrans(ID);
				Aut.verificar(ID,0);
				int id=SCon.getId(ID,"EnvioSII");
				Usuario_.ejecutar(ID,"INSERT INTO EnvioSII(Id, IdDocumento, Fecha, Hora, Estado, Glosa) VALUES(?, ?, ?, ?, ?, ?)",id,idDoc,new Fecha().toInt(),
						new reutil.Hora().getHMS(),RECHAZADO,""+e.getMessage());
				SCon.finTrans(ID);
				return id;
			} catch(Exception x) { throw SCon.cancelarOp(ID,x); }
		}
	}

	// Un documento (Invoice, nota o guía) al SII.
	public void sendToSii(Usuario ID, Object doc) throws CException {
		enviarSII(ID,0,doc instanceof DispatchGuide ? ((DispatchGuide)doc).id : ((Invoice)doc).id,0);
	}

	// Reenvía los envíos (ids de EnvioSII), cada uno con los datos actuales de su documento.
	public void reenviarAlSII(Usuario ID, Vector ids) throws CException {
		Usuario_.verificar(ID,700);
		for(Object id: ids) {
			Informe inf=Usuario_.leer(ID,0,"SELECT IdDocumento, IdFactoring FROM EnvioSII WHERE Id=?",id);
			if(inf.size()>0) enviarSII(ID,((Number)id).intValue(),inf.getInt(0,0),inf.getInt(0,1));
		}
	}

	// El estado del envío; uno enviado se consulta al SII por su TrackId (el puente, getEstadoEnvio): procesado (EOK, EPR) queda aceptado,
	// con reparos (RPR, RLV) aceptado con su glosa como reparos, y rechazado (RSC, RFR, RCT, RPT, RCH, RCO) con su glosa; otro, sigue enviado.
	public int getEstadoEnvio(Usuario ID, int idEnvio) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT TrackId, Estado FROM EnvioSII WHERE Id=?",idEnvio);
		if(inf.size()==0) throw new CException("No existe el envío N° "+idEnvio+".");
		if(inf.getInt(0,1)!=ENVIADO) return inf.getInt(0,1);
		String r;
		try {
			SIIComI sii=puenteSII();
			r=sii.getEstadoEnvio(ID.idEmpresa,""+inf.get(0,0),tokenSII(ID,sii));
		} catch(CException e) { throw e; }
		catch(Exception e) { throw new CException("No se pudo consultar el SII: "+e.getMessage()); }
		String e=entre(r,"ESTADO");
		boolean reparos=java.util.List.of("RPR","RLV").contains(e);
		int estado=reparos || java.util.List.of("EOK","EPR").contains(e) ? ACEPTADO : java.util.List.of("RSC","RFR","RCT","RPT","RCH","RCO").contains(e) ? RECHAZADO : ENVIADO;
		if(estado!=ENVIADO) Usuario_.escribir(ID,0,"UPDATE EnvioSII SET Estado=?, Reparos=?, Glosa=? WHERE Id=?",estado,reparos ? 1 : 0,estado==ACEPTADO && !reparos ? "" : entre(r,"GLOSA"),idEnvio);
		return estado;
	}

	// Los reparos del SII a un envío aceptado con reparos (vacío si no tiene), uno por línea de su glosa.
	public Vector obtenerReparos(Usuario ID, int idEnvio) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Glosa FROM EnvioSII WHERE Id=? AND Reparos=1",idEnvio);
		return inf.size()==0 ? new Vector() : new Vector<String>(java.util.List.of(((String)inf.get(0,0)).split("\n")));
	}

	// Rechazado por el SII: su último envío (sin contar cesiones), consultado si aún está enviado, quedó rechazado. Sólo uno así se anula
	// directamente (las notas de crédito y débito, InvoiceDialog).
	public boolean isRejected(Usuario ID, int idDoc) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM EnvioSII WHERE IdDocumento=? AND IdFactoring=0 ORDER BY Id DESC LIMIT 1",idDoc);
		return inf.size()>0 && getEstadoEnvio(ID,inf.getInt(0,0))<0;
	}

	// Acuses de recibo (ley 19.983) de los documentos de compra (número, tipo y su proveedor en id; -1 cualquiera): el EnvioRecibos de cada uno
	// (sendReceiptAcknowledgement) al e-mail de intercambio de su proveedor (listado de facturadores electrónicos).
	public void sendReceipts(Usuario ID, Vector docs) throws CException {
		for(Object o: docs) {
			CreditNote c=(CreditNote)o;
			Informe d=Usuario_.leer(ID,0,"SELECT IdProveedor FROM Documento WHERE Compra=1 AND Numero=? AND Tipo=? AND (IdProveedor=? OR ?=-1)",c.number,c.type,c.id,c.id);
			if(d.size()==0) throw new CException("No existe el documento de compra N° "+c.number+".");
			Invoice doc=buscar(ID,c.number,c.type,d.getInt(0,0));
			facturacion.ent.Receipt r=new facturacion.ent.Receipt();
			facturacion.ent.ReceiptLine l=new facturacion.ent.ReceiptLine();
			l.number=doc.number;
			l.invoiceType=l.documentType=doc.documentType;
			l.invoiceDate=doc.date;
			r.lines.add(l);
			sendReceiptAcknowledgement(ID,r,0,doc);
		}
	}

	// El XML (EnvioDTE, xmlDTE) del documento de venta por e-mail desde la casilla de intercambio, al e-mail indicado o (null) al del receptor.
	public void sendXmlMail(Usuario ID, CreditNote c, String email) throws CException {
		Informe d=Usuario_.leer(ID,0,"SELECT Id, IdCliente, Numero, Tipo FROM Documento WHERE Id=? OR (?=0 AND Numero=? AND Tipo=? AND IdProveedor=0)",c.id,c.id,c.number,c.type);
		if(d.size()==0) throw new CException("No existe el documento N° "+c.number+".");
		if(email==null || email.length()==0) email=getReceiverEmail(ID,d.getInt(0,1));
		if(email==null || email.length()==0) throw new CException("El receptor no tiene e-mail.");
		String asunto=DocumentTypes.nameOf(d.getInt(0,3))+" N° "+d.get(0,2);
		try {
			enviarArchivo(ID,reutil.Util.vector(email),asunto,"Se adjunta el XML de "+asunto+".",null,new Archivo("DTE_"+d.get(0,3)+"_"+d.get(0,2)+".xml",
					("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"+xmlDTE(ID,d.getInt(0,0))).getBytes("ISO-8859-1")));
		} catch(java.io.UnsupportedEncodingException e) { throw CException.get(e); }
	}

	// El origen de cada línea de una solicitud de nota de crédito (CreditNoteRequestDialog: sus LineDetail en references, la línea de la factura,
	// o de otro documento, que corrige), en RelacionLinea; getRegistro lo devuelve.
	static void guardarOrigenes(Usuario ID, Invoice doc) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Usuario_.ejecutar(ID,"DELETE FROM RelacionLinea WHERE IdDocumento=?",doc.id);
			for(int i=0; i<doc.lines.size(); i++) for(Object o: ((DocumentLine)doc.lines.get(i)).references) {
				facturacion.ent.LineDetail d=(facturacion.ent.LineDetail)o;
				facturacion.ent.DetailKey k=d.invoiceNumber>0 ? new facturacion.ent.DetailKey(d.invoiceNumber,d.invoiceType,d.invoiceLine)
						: new facturacion.ent.DetailKey(d.documentNumber,d.documentType,d.documentLine);
				relacionarLineas(ID,doc.id,i+1,idDeLinea(ID,k),k.itemNumber,d.quantity,false);
			}
			for(int i=0; i<doc.lines.size(); i++) { // la factura dada a una línea sin detalles ("asignar Factura..": invoiceNumber), sin línea (0)
				DocumentLine l=(DocumentLine)doc.lines.get(i);
				if(l.references.isEmpty() && l.invoiceNumber>0) relacionarLineas(ID,doc.id,i+1,getIdDocumento(ID,l.invoiceNumber,l.invoiceType,0),0,BigDecimal.ZERO,false);
			}
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// La solicitud de nota de crédito (SolicitudNotaCredito) con quién la registró, su estado, su modalidad y la nota de crédito asignada; formato 1 muestra
	// la columna de código (la opción de facturas que lee la ventana de solicitudes, getCompanySettings). null si no existe.
	public facturacion.ent.DocumentoRegistro getRegistro(Usuario ID, long numero, int tipo) throws CException {
		Invoice s=buscar(ID,numero,tipo,0);
		if(s==null) return null;
		Informe inf=Usuario_.leer(ID,0,"SELECT Usuario, EstadoSolicitud, NumeroNC, TipoNC, Modalidad FROM Documento WHERE Id=?",s.id);
		s.usuario=""+inf.get(0,0);
		s.estado=inf.getInt(0,1);
		s.notaCreditoNumero=inf.getLong(0,2);
		s.notaCreditoTipo=inf.getInt(0,3);
		s.modality=inf.getInt(0,4);
		CatalogService_.datosOrden(ID,s,numero,tipo,CatalogService_.DATOS_SOLICITUD); // lo que saveRequest guarda de sus Más Datos y su texto de FE DE ERRATAS
		// el origen de cada línea (guardarOrigenes): en references, como lo escribe su ventana, y en details, donde lo lee la consulta (Det.Orig)
		inf=Usuario_.leer(ID,0,"SELECT r.Linea, f.Numero, f.Tipo, r.LineaRelacionada, r.Cantidad FROM RelacionLinea r JOIN Documento f ON f.Id=r.IdRelacionado WHERE r.IdDocumento=? "
				+"ORDER BY r.Linea, f.Id",s.id);
		for(int i=0; i<inf.size(); i++) {
			DocumentLine l=(DocumentLine)s.lines.get(inf.getInt(i,0)-1);
			if(inf.getInt(i,3)==0) { l.invoiceNumber=l.origenNumero=inf.getInt(i,1); l.invoiceType=l.origenTipo=inf.getInt(i,2); continue; } // la factura de una línea sin detalles: en su ventana y en la consulta (Det.Orig)
			facturacion.ent.LineDetail d=new facturacion.ent.LineDetail();
			if(DocumentTypes.isInvoice(inf.getInt(i,2))) { d.invoiceNumber=inf.getInt(i,1); d.invoiceType=inf.getInt(i,2); d.invoiceLine=inf.getInt(i,3); }
			else { d.documentNumber=inf.getLong(i,1); d.documentType=inf.getInt(i,2); d.documentLine=inf.getInt(i,3); }
			d.primarioNumero=inf.getInt(i,1); d.primarioTipo=inf.getInt(i,2); d.primarioLinea=""+inf.getInt(i,3);
			d.quantity=inf.getBigDecimal(i,4);
			l.references.add(d);
			l.details=l.references;
		}
		facturacion.ent.DocumentoRegistro r=new facturacion.ent.DocumentoRegistro();
		r.solicitud=s;
		r.formato=new CatalogService_().getIntOption(ID,"campoCodigoRapidoNCDV");
		return r;
	}

	// El logo con que se imprime el DTE recibido de ese id (el de los DTE de proveedores, getLogoPath); null si no existe o no hay logo.
	public String getLogoPathById(Usuario ID, int id) throws CException {
		Invoice d=loadReceivedDte(ID,id);
		return d==null ? null : getLogoPath(ID,d.number,d.documentType,d.supplierId!=0 ? d.supplierId : -1);
	}

	// El logo de cada DTE recibido (ids), para imprimirlos (SupplierInvoicePrinter).
	public Vector loadDocumentData(Usuario ID, Vector ids) throws CException {
		Vector<String> v=new Vector<String>();
		for(Object id: ids) v.add(getLogoPathById(ID,((Number)id).intValue()));
		return v;
	}

	// (Re)verificación en el SII de los DTE recibidos (ReceivedDocsDialog): cada uno queda por verificar ('p') y, uno a uno aparte, con el
	// estado que da el SII (getEstadoDte por el puente; si no se puede consultar, sigue 'p'). Su avance se consulta y se cancela por su id.
	static final java.util.Map<Long,reutil.VerificationProgress> VERIFICACIONES=new java.util.concurrent.ConcurrentHashMap<Long,reutil.VerificationProgress>();
	static final java.util.concurrent.atomic.AtomicLong ULTIMA_VERIFICACION=new java.util.concurrent.atomic.AtomicLong();

	public long startVerification(Usuario ID, Vector ids) throws CException {
		for(Object id: ids) Usuario_.escribir(ID,0,"UPDATE DteRecibido SET EstadoSII='p' WHERE Id=?",id);
		long n=ULTIMA_VERIFICACION.incrementAndGet();
		reutil.VerificationProgress p=new reutil.VerificationProgress();
		VERIFICACIONES.put(n,p);
		Thread t=new Thread(() -> {
			for(Object id: ids) {
				if(!VERIFICACIONES.containsKey(n)) return;
				try { verificarDte(ID,((Number)id).intValue()); } catch(Exception e) {}
				synchronized(p) { p.processed++; }
			}
			synchronized(p) { p.complete=true; }
		},"verificacion"+n);
		t.setDaemon(true);
		t.start();
		return n;
	}

	static void verificarDte(Usuario ID, int id) throws Exception {
		Informe inf=Usuario_.leer(ID,0,"SELECT RutEmisor, Tipo, Folio, Fecha, Total FROM DteRecibido WHERE Id=?",id);
		if(inf.size()==0) return;
		SIIComI sii=puenteSII();
		String r=sii.getEstadoDte(""+inf.get(0,0),ID.idEmpresa,ID.idEmpresa,inf.getInt(0,1),inf.getLong(0,2),new Fecha(inf.getInt(0,3)),inf.getLong(0,4),tokenSII(ID,sii));
		Usuario_.escribir(ID,0,"UPDATE DteRecibido SET EstadoSII=? WHERE Id=?",entre(r,"ESTADO"),id);
	}

	public reutil.VerificationProgress getVerificationProgress(Usuario ID, long id) throws CException {
		Usuario_.verificar(ID,0);
		reutil.VerificationProgress p=VERIFICACIONES.get(id), r=new reutil.VerificationProgress();
		if(p==null) throw new CException("No existe la verificación N° "+id+".");
		synchronized(p) {
			r.processed=p.processed;
			r.complete=p.complete;
		}
		if(r.complete) VERIFICACIONES.remove(id);
		return r;
	}

	public void cancelVerification(Usuario ID, long id) throws CException {
		Usuario_.verificar(ID,0);
		VERIFICACIONES.remove(id);
	}

	// ---- el factoring ante el SII: la cesión (AEC) de cada factura de la operación, y sus envíos

	// Envía la cesión de cada factura de la operación que aún no tiene un envío de cesión vigente (no rechazado).
	public void registerSii(Usuario ID, int idFactoring) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT i.IdDocumento FROM ItemFactoring i WHERE i.IdFactoring=? AND i.IdDocumento<>0 AND NOT EXISTS(SELECT 1 FROM EnvioSII e "
				+"WHERE e.IdDocumento=i.IdDocumento AND e.IdFactoring=i.IdFactoring AND e.Estado>=0) ORDER BY i.Orden",idFactoring);
		if(inf.size()==0) throw new CException("No hay facturas por ceder en la operación.");
		for(int i=0; i<inf.size(); i++) enviarSII(ID,0,inf.getInt(i,0),idFactoring);
	}

	// Los envíos de cesión de la operación (los enviados, consultados antes al SII): id, fecha, hora, tipo, número, monto cedido, TrackId,
	// estado y glosa.
	public Informe loadSiiTable(Usuario ID, int idFactoring) throws CException {
		Informe env=Usuario_.leer(ID,0,"SELECT Id FROM EnvioSII WHERE IdFactoring=? AND Estado=?",idFactoring,ENVIADO);
		for(int i=0; i<env.size(); i++) getEstadoEnvio(ID,env.getInt(i,0));
		Informe inf=Usuario_.leer(ID,0,"SELECT e.Id, e.Fecha, e.Hora, d.Tipo, d.Numero, i.Monto, e.TrackId, "+ESTADO_ENVIO+", e.Glosa FROM EnvioSII e "
				+"JOIN Documento d ON d.Id=e.IdDocumento JOIN ItemFactoring i ON i.IdDocumento=e.IdDocumento AND i.IdFactoring=e.IdFactoring WHERE e.IdFactoring=? ORDER BY e.Id",idFactoring);
		inf.setTitulosColumnas(new String[]{"Id","Fecha","Hora","Tipo","Número","Monto","TrackId","Estado","Glosa"});
		inf.pasarAFechas(1);
		return inf;
	}

	// Rehace el saldo de las facturas (ids): su total menos lo que le imputan sus pagos vigentes.
	public void refreshInvoiceStates(Usuario ID, Vector ids) throws CException {
		for(Object id: ids) Usuario_.escribir(ID,0,"UPDATE Documento d SET Saldo=Total-COALESCE((SELECT SUM(x.Monto) FROM PagoDocumento x JOIN Pago p ON p.Id=x.IdPago "
				+"WHERE x.IdDocumento=d.Id AND p.Nulo=0), 0) WHERE Id=? AND Nula=0",id);
	}

	// ---- lugares de entrega de clientes (LugarEntregaCliente)

	static final String C_LUGAR="Nombre, IdCliente, Direccion, IdComuna, Tipo, Comentario, PorDefectoDespacho, PorDefectoFacturacion";
	static final String F_LUGAR="name, clientId, address, comunaId/locationId, typeId, comment, defaultDispatch, defaultBilling";

	public facturacion.ent.DeliveryPlace findDeliveryPlace(Usuario ID, int id) throws CException {
		return ficha(ID,new facturacion.ent.DeliveryPlace(),"SELECT Id, "+C_LUGAR+", (SELECT IdCiudad FROM Comuna WHERE Id=l.IdComuna) FROM LugarEntregaCliente l WHERE Id=?",id,"id, "+F_LUGAR+", cityId");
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
	// Cuentas contables y, por la misma llamada, cuentas de correo (CuentaEmail: una que se modifica con la clave en blanco conserva la anterior).
	public int insertAccount(Usuario ID, Object c) throws CException {
		if(c instanceof CuentaEmail && ((CuentaEmail)c).id>0 && ((CuentaEmail)c).password.length()==0) ((CuentaEmail)c).password=getEmailAccount(ID,((CuentaEmail)c).id).password;
		return c instanceof CuentaEmail ? grabar(ID,"CuentaEmail",C_CORREO,c,F_CORREO) : grabar(ID,"CuentaContable",C_PLAN,c,F_PLAN);
	}
	public void updateAccount(Usuario ID, Object c) throws CException { insertAccount(ID,c); }

	static final String C_CORREO="Email, Password, Host, ProtTransporte, Smtps, Puerto, ConfiarSSL, StartTLS, HostPop3, Pop3s, PuertoPop3, Inactiva, HostImap, PuertoImap",
			F_CORREO="email, password, host, protTransporte, smtps, puerto, confiarSSL, startTLS, hostPop3, pop3s, puertoPop3, inactiva, hostImap, puertoImap";
	public CuentaEmail getEmailAccount(Usuario ID, int id) throws CException {
		return ficha(ID,new CuentaEmail(),"SELECT Id, "+C_CORREO+" FROM CuentaEmail WHERE Id=?",id,"id, "+F_CORREO);
	}
	// La cuenta de intercambio de documentos electrónicos de la empresa (Empresa.IdEmailFE, Datos de la Empresa); una vacía mientras no se
	// ha indicado, y la ventana que la lee permite elegir otra.
	public CuentaEmail getMailConfig(Usuario ID) throws CException {
		CuentaEmail c=getEmailAccount(ID,Usuario_.leer(ID,0,"SELECT IdEmailFE FROM Empresa").getInt(0,0));
		return c==null ? new CuentaEmail() : c;
	}
	public void deleteAccount(Usuario ID, int id) throws CException {
		eliminarFicha(ID,"CuentaContable",id,"SELECT Id FROM Documento WHERE IdCuentaContable=?","SELECT Id FROM Pago WHERE IdCuentaContable=?");
	}
	// Mantención de Cuentas de E-mail, Eliminar.
	public void deleteEmailAccount(Usuario ID, int id) throws CException { eliminarFicha(ID,"CuentaEmail",id); }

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
		c.marginMode=cs.getListMarginType(ID); // "Tipo Margen de Lista de Precios": el de la etiqueta "m:" de las ventanas de cotizaciones, notas de venta y boletas
		c.printSettings=cs.loadQuoteSettings(ID);
		c.printSettings.applyDefaults(); // la ventana de cotizaciones lo pasa tal cual a su vista previa (QuotePrinter3)
		c.exchangeEmail=getMailConfig(ID).email; // el cotejo de DTE recibidos lo muestra
		return c;
	}
	// Guía de Despacho recibida: con "Registrar GUÍA DE DESPACHO recibida" (stockMode 1) mueve stock, con su paso de stock, que con más de una bodega
	// (pendingGuides, como la nombra la ventana) deja elegir en cuál entra (Usar otra bodega).
	public facturacion.ent.Config loadConfig(Usuario ID) throws CException {
		facturacion.ent.Config c=getConfig(ID);
		c.stockMode=new CatalogService_().obtenerOpcionesStock(ID).registrarGuia;
		c.pendingGuides=getWarehouses(ID,DocumentTypes.ACTIVE);
		// Gasto (ExpenseDialog): sus opciones (Opciones sobre Gastos), y la caja de origen que deja elegida (1 caja, 2 caja chica; otra: ninguna)
		CatalogService_ cs=new CatalogService_();
		c.requiresCostCenter=op(cs,ID,"ccGastoOblig")==1;
		c.requiresExpenseType=op(cs,ID,"tipoGastoOblig")==1;
		c.printEnabled=op(cs,ID,"imprimirPagoGasto")==1;
		int caja=op(cs,ID,"tipoCuentaGastosPorDefecto");
		if(caja==facturacion.ent.CashBox.MAIN || caja==facturacion.ent.CashBox.SMALL) {
			c.defaultCashBox=new facturacion.ent.CashBox();
			c.defaultCashBox.type=caja;
		}
		return c;
	}

	// Facturas y guías: tipo de guía por defecto, formato electrónico y de guía, el tipo de cambio del día.
	public facturacion.ent.Settings2 loadSettings(Usuario ID, int idSucursal) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.Settings2 c=new facturacion.ent.Settings2();
		c.defaultGuideType=cs.getDefaultGuideType(ID);
		c.checkStock=op(cs,ID,"mostrarAvisoSinStockEnPasoDetallesG");
		c.guidesFlag=op(cs,ID,"campoCodigoRapidoGV"); // Despacho a Cliente: su campo CÓDIGO:
		c.checkboxDefault=op(cs,ID,"usarUltimoPrecio"); // U.P. marcado
		c.controlStock=cs.obtenerOpcionesStock(ID).emitirFactura;
		c.startStep=cs.obtenerOpcionesStock(ID).emitirGuia; // 1: la guía mueve stock (opciones de stock, "Emitir GUÍA DE DESPACHO"), con su paso de Actualización de Stock
		c.electronicConfig=c.formatoElectronico=cs.getConfigImpresion(ID);
		c.electronicConfig.prepare(); // las ventanas de guías lo pasan tal cual a su vista previa (ElectronicPrinter)
		c.layout=cs.loadGuideLayout(ID);
		c.rateDate=new Fecha();
		c.rate=cs.priceOf(ID,c.rateDate);
		return c;
	}
	public facturacion.ent.Settings2 loadConfig(Usuario ID, Object idSucursal) throws CException { return loadSettings(ID,idSucursal instanceof Number ? ((Number)idSucursal).intValue() : 0); }

	// Notas de crédito recibidas (Registro de Nota de Crédito recibida): si mueven stock ("Registrar NOTA CRÉDITO recibida") y las bodegas vigentes.
	public facturacion.ent.Settings3 loadSettings(Usuario ID) throws CException {
		facturacion.ent.Settings3 c=new facturacion.ent.Settings3();
		c.stockMode=new CatalogService_().obtenerOpcionesStock(ID).registrarNotaCredito;
		c.extendedColumns=op(new CatalogService_(),ID,"colCodigoEnPantalla"); // su columna Código (Opciones sobre documentos de compra)
		c.warehouses=getWarehouses(ID,DocumentTypes.ACTIVE);
		return c;
	}

	// Boletas: las opciones de boleta, el formato y la bodega del usuario.
	public facturacion.ent.Settings getSettings(Usuario ID, Object idSucursal) throws CException {
		CatalogService_ cs=new CatalogService_();
		facturacion.ent.Settings c=new facturacion.ent.Settings();
		c.clientMode=op(cs,ID,"permitirOmitirClienteBV"); // 0: "Debe indicar el Cliente."
		c.indice=op(cs,ID,"noPedirClienteBV"); // 1: cada boleta nueva pasa sola su paso del cliente
		c.showCustomerPanel=op(cs,ID,"codigoRapidoBV"); // el campo CÓDIGO bajo los detalles
		c.priceByClient=op(cs,ID,"mostrarPreciosAlBuscarPOSB"); // la búsqueda de productos con sus precios en la lista
		c.genericProducts=op(cs,ID,"pedirProductoPrimeroBV"); // el producto antes que la cantidad
		c.paymentButtonsMode=op(cs,ID,"subdividirBotonDescuento"); // "Dcto en %" y "Dcto en $" en vez de "Descuento"
		c.documentType=cs.getDefaultReceiptType(ID);
		c.channelRequired=op(cs,ID,"indicarCanalVentaB");
		// con la opción, la casilla de confirmación se muestra y cada boleta nueva la deja sin marcar
		c.askChannel=c.channelConfirmOff=op(cs,ID,"confirmarCanalVentaB");
		c.askPaymentCondition=c.condPagoOff=op(cs,ID,"confirmarCPBV");
		c.checkStock=op(cs,ID,"mostrarAvisoSinStockEnPasoDetallesB");
		c.paymentRequired=op(cs,ID,"avisarAlTerminarSinPagoBV");
		c.mode=cs.obtenerOpcionesStock(ID).emitirBoleta; // 1: la boleta mueve stock ("Emitir BOLETA" de Opciones de Stock), con su paso de stock
		c.items=getWarehouses(ID,DocumentTypes.ACTIVE); // las bodegas: con más de una, su paso de stock deja elegir de cuál sale (Usar otra bodega)
		c.printSettings=cs.getConfigImpresion(ID);
		c.format=cs.getReceiptFormat(ID);
		c.marginMode=cs.getListMarginType(ID);
		c.paymentCondition=ficha(ID,new PaymentCondition(),CONDICION+"WHERE PorDefectoBoletas=? ORDER BY Id",1,CAMPOS_CONDICION);
		c.defaultPriceList=listaPorDefecto(ID,"listaBoleta"); // la de la caja, para el cliente genérico
		Informe canal=Usuario_.leer(ID,0,"SELECT Id FROM CanalVenta WHERE BoletaPorDefecto=? AND Inactivo=0 ORDER BY Id",1);
		c.defaultPaymentType=canal.size()==0 ? 0 : canal.getInt(0,0);
		c.branch=cs.getBranch(ID,idSucursal instanceof Number ? ((Number)idSucursal).intValue() : 0);
		c.fontIndex=c.format.fontIndex;
		c.warehouse=findWarehouseByUser(ID,ID.nick);
		c.currentPeriod=buscarPeriodo(ID,new Fecha());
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
		Balance generico=loadClientBalance(ID,1,DocumentTypes.SALES_NOTE,0); // sin cliente la nota es del genérico (1): su lista y su condición de pago
		c.defaultPriceList=generico.globalPriceList;
		c.defaultPaymentTerms=generico.paymentCondition;
		c.confirmCostCenter=op(cs,ID,"confCCostoNV");
		c.requireCostCenter=op(cs,ID,"indicarCCostoNV");
		c.checkStock=op(cs,ID,"avisarFaltaStockNV");
		c.marginMode=cs.getListMarginType(ID);
		c.showNetCost=cs.loadUserOptions(ID).showCost; // "ver costo al registrar documentos de venta" (Opciones de Usuario): el Costo Neto Prod. y su margen
		c.lastPriceFirst=op(cs,ID,"usarUltimoPrecio");
		c.previewLayout=cs.getSalesNoteFormat(ID);
		c.previewLayout.initialize(); // la ventana de notas de venta lo pasa tal cual a su vista previa (InvoicePrinter3)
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

	// Producto, cantidad y total (con su descuento) de una línea revisada, y si su precio se pondera por cantidad (PxC; sí, salvo que la línea diga que no).
	private static Object[] lineaRevisada(Object o) {
		if(o instanceof facturacion.ent.PriceCheckLine) {
			facturacion.ent.PriceCheckLine l=(facturacion.ent.PriceCheckLine)o;
			return new Object[]{l.productId,l.quantity,l.total,true};
		}
		facturacion.ent.DetalleSolicitud l=(facturacion.ent.DetalleSolicitud)o;
		return new Object[]{l.productId,l.quantity,l.total,l.pxc};
	}

	private static facturacion.ent.Cobranza cobranza(String... titulos) {
		facturacion.ent.Cobranza c=new facturacion.ent.Cobranza();
		c.details.setTitulosColumnas(titulos);
		return c;
	}

	private static void cerrarCobranza(facturacion.ent.Cobranza c) {
		int n=8;
		c.details.pasarAExtra(n+2,"tipo"); // el TipoItem del producto: PriceAuthDialog abre con él su ficha (0) o la de servicios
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
			Informe inf=Usuario_.leer(ID,0,"SELECT Codigo, TipoItem FROM Producto WHERE Id=? AND ControlStock=1",e.getKey());
			if(inf.size()==0) continue;
			BigDecimal stock=stock(ID,e.getKey());
			if(stock.compareTo(e.getValue())<0) c.details.agregarComoFila(++i,e.getValue(),inf.get(0,0),stock,e.getValue().subtract(stock),"","","",e.getKey(),0,inf.get(0,1));
		}
		cerrarCobranza(c);
		return c;
	}

	// Las líneas cuyo total queda bajo el de la lista del cliente (su precio especial o su lista; la primera activa si no tiene; ponderado según la cantidad si la línea va con PxC) menos el
	// descuento máximo permitido (en %; si es null, el del producto en la lista: PrecioLista.DescuentoMax); los totales normal y mínimo del documento, y el aviso si su total queda bajo el mínimo.
	public facturacion.ent.Cobranza checkPrices(Usuario ID, int tipo, int idSucursal, Vector lineas, int idCliente, int preciosConIva, BigDecimal iva, BigDecimal descuentoMax) throws CException {
		int idLista=listaCliente(ID,idCliente);
		int idParcial=Usuario_.leer(ID,0,"SELECT COALESCE(MAX(IdListaParcial), 0) FROM Cliente WHERE Id=?",idCliente).getInt(0,0); // su lista parcial manda sobre la lista (getPrice)
		BigDecimal factorMin=descuentoMax==null ? BigDecimal.ONE : BigDecimal.ONE.subtract(descuentoMax.movePointLeft(2));
		facturacion.ent.Cobranza c=cobranza("N°","Cantidad","Código","Precio","Total","Precio lista","Total lista","Total mínimo");
		BigDecimal total=BigDecimal.ZERO;
		for(int i=0; i<lineas.size(); i++) {
			Object[] l=lineaRevisada(lineas.get(i));
			int idProducto=(Integer)l[0];
			BigDecimal q=(BigDecimal)l[1], t=(BigDecimal)l[2];
			total=total.add(t);
			if(idProducto<=0 || q.signum()<=0) continue;
			BigDecimal precio=getPrice(ID,0,idCliente,idProducto,idLista,idParcial,preciosConIva,q,(Boolean)l[3]).unitPrice;
			facturacion.ent.ItemLine enLista=descuentoMax==null ? getItemLine(ID,idLista,idProducto) : null; // sin descuento dado, el máximo del producto en la lista
			BigDecimal factor=enLista==null ? factorMin : BigDecimal.ONE.subtract(enLista.maxDiscount.movePointLeft(2));
			BigDecimal normal=precio.multiply(q).setScale(0,RoundingMode.HALF_UP), minimo=normal.multiply(factor).setScale(0,RoundingMode.HALF_UP);
			c.normalTotal=c.normalTotal.add(normal);
			c.minimumTotal=c.minimumTotal.add(minimo);
			if(t.compareTo(minimo)<0) c.details.agregarComoFila(i+1,q,"",t.divide(q,2,RoundingMode.HALF_UP),t,precio,normal,minimo,idProducto,0,
				Usuario_.leer(ID,0,"SELECT TipoItem FROM Producto WHERE Id=?",idProducto).get(0,0));
		}
		if(total.compareTo(c.minimumTotal)<0) c.totalMessage="El total del documento es menor que el mínimo permitido ("+c.minimumTotal.toPlainString()+").";
		cerrarCobranza(c);
		return c;
	}

	// La lista de precios del cliente; sin una propia, la primera activa (0 si no hay ninguna).
	static int listaCliente(Usuario ID, int idCliente) throws CException {
		Informe cli=Usuario_.leer(ID,0,"SELECT IdListaPrecios FROM Cliente WHERE Id=?",idCliente);
		int idLista=cli.size()==0 ? 0 : cli.getInt(0,0);
		if(idLista==0) { PriceList l=new DataAccess_().loadPriceList(ID,false); idLista=l==null ? 0 : l.id; }
		return idLista;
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
			Informe inf=Usuario_.get(ID,"SELECT Modo, Factor, Margen, DescuentoMax, MargenExtra FROM PrecioLista WHERE IdListaPrecios=? AND IdProducto=?",idLista,idProducto);
			if(inf.size()>0) {
				l=new facturacion.ent.ItemLine();
				l.listId=idLista;
				l.mode=l.priceListType=l.drivenBy=inf.getInt(0,0);
				l.factor=(BigDecimal)inf.get(0,1);
				l.margin=(BigDecimal)inf.get(0,2);
				l.maxDiscount=(BigDecimal)inf.get(0,3); // y lo demás que muestra PriceListEditorDialog: descuento máximo, margen adicional, % delta
				l.extraValue=(BigDecimal)inf.get(0,4);
				l.delta=l.factor.subtract(BigDecimal.ONE).movePointRight(2).stripTrailingZeros().toPlainString();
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
		Vector<Employee> v=fichas(ID,Employee.class,"id/employeeId/code, "+F_EMPLEADO,"SELECT Id, "+C_EMPLEADO+" FROM Empleado WHERE REPLACE(REPLACE(UPPER(Rut), '.', ''), '-', '')=?",
				rut.toUpperCase().replace(".","").replace("-","").trim());
		return v.size()==0 ? null : v.get(0);
	}

	// ---- impuestos (Impuesto; Inactivo como inactive); su lista: código, nombre y descripción con el id en la columna extra Id, según vigencia
	// (1 vigentes, 0 no vigentes, 2 todos) y clase (-1 todas)

	static final String C_IMPUESTO="Codigo, Nombre, Descripcion, Tasa, Tipo, Clase, Exento, CreditoFiscal, CodigoSII, Etiqueta, Inactivo";
	// Su código es el del SII (TaxDialog lo pide como siiCode, las líneas de impuestos lo agrupan por code); adicional (0, un porcentaje) o
	// específico (1, un monto): TaxDialog lo da como type, la lista filtra y el libro de compras lee su clase (kind).
	static final String F_IMPUESTO="code/siiCode, name, description, rate, type/kind, kind/type, exempt, fiscalCredit, siiCode/code, label, inactive";

	// Quita el impuesto adicional de los productos dados (sus Id) que lo tienen (ProductListDialog2; permiso de productos 103).
	public void unassignTax(Usuario ID, Vector ids, int idImpuesto) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,103);
			for(Object id: ids) Usuario_.ejecutar(ID,"UPDATE Producto SET IdImpuestoAdicional=0 WHERE Id=? AND IdImpuestoAdicional=?",((Number)id).intValue(),idImpuesto);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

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
