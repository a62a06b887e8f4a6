package facturacion.servidor;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import facturacion.ent.Bank;
import facturacion.ent.BankAccount;
import facturacion.ent.Brand;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.Client;
import facturacion.ent.Contact2;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import facturacion.ent.SaveResult;
import facturacion.ent.Warehouse;
import reutil.Archivo;
import reutil.Aut;
import reutil.CException;
import reutil.Comuna;
import reutil.CosasNuevasCache;
import reutil.Fecha;
import reutil.Impresora;
import reutil.Informe;
import reutil.Periodo;
import reutil.Region;
import reutil.SCon;
import reutil.Sucursal;
import reutil.TransferArchivoGrande;
import reutil.Usuario;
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

	// Parte i de un respaldo grande (Usuario_.getRespaldoDatos2 entrega la parte 0 y el id).
	public byte[] getBackupPart(Usuario ID, long idArchivoGrande, int i) throws CException {
		Usuario_.verificar(ID,Usuario_.PERMISO_ADMIN);
		try { return TransferArchivoGrande.getParteTransf(idArchivoGrande,i); } catch(Exception e) { throw CException.get(e); }
	}

	// Las transacciones de un período: un zip con los log SQL de la empresa (LogSQL, respaldos/emp_RUT) escritos en él.
	public Archivo fetchBackup(Usuario ID, Periodo periodo) throws CException {
		Usuario_.verificar(ID,Usuario_.PERMISO_ADMIN);
		SCon.actLogs();
		File dir=new File(Servidor.carpetaDatos,"respaldos"+File.separator+"transacciones_"+System.currentTimeMillis());
		File[] logs=new File("respaldos"+File.separator+"emp_"+ID.idEmpresa).listFiles();
		try {
			dir.mkdirs();
			if(logs!=null) for(File f: logs) {
				int fecha=new Fecha(f.lastModified()).toInt();
				if(fecha>=periodo.fechaIni.toInt() && fecha<=periodo.fechaFin.toInt())
					java.nio.file.Files.copy(f.toPath(),new File(dir,f.getName()).toPath());
			}
			File zip=new File(dir.getPath()+".zip");
			ZIP.zipearDir(dir.getPath(),zip.getPath());
			for(File f: dir.listFiles()) f.delete();
			dir.delete();
			Archivo resp=new Archivo(zip,Archivo.TIPO_BINARIO);
			resp.nombre="transacciones_"+ID.idEmpresa+"_"+periodo.fechaIni.toInt()+"_"+periodo.fechaFin.toInt()+".zip";
			zip.delete();
			return resp;
		} catch(Exception e) { throw CException.get(e); }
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

	// Signo del stock que mueve un documento: las compras y las notas de crédito entran, las guías y ventas salen.
	static int signoStock(Invoice doc) {
		int t=doc.documentType;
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
				if(l.productId!=0) Usuario_.ejecutar(ID,"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdProducto, IdBodega, Cantidad) VALUES(?, ?, ?, ?, ?)",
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

	static long siguienteNumero(Usuario ID, int tipo) throws SQLException {
		return Usuario_.get(ID,"SELECT COALESCE(MAX(Numero), 0)+1 FROM Documento WHERE Tipo=? AND IdProveedor=0",tipo).getLong(0,0);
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
	public void voidDocument(Usuario ID, int numero, int tipo, int idProveedor) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,0);
			Informe inf=Usuario_.get(ID,"SELECT Id, Nula, Fecha FROM Documento WHERE Numero=? AND Tipo=? AND IdProveedor=?",numero,tipo,Math.max(idProveedor,0));
			if(inf.size()==0) throw new CException("No existe el documento N° "+numero+".");
			if(inf.getInt(0,1)==1) throw new CException("El documento N° "+numero+" YA está ANULADO.");
			if(!Aut.ok(ID,130) && !(Aut.ok(ID,131) && inf.getInt(0,2)==new Fecha().toInt())) throw new CException("El usuario no tiene permiso para anular el documento.");
			Usuario_.ejecutar(ID,"UPDATE Documento SET Nula=1 WHERE Id=?",inf.getInt(0,0));
			Usuario_.ejecutar(ID,"DELETE FROM MovimientoStock WHERE IdDocumento=?",inf.getInt(0,0));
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
	public CreditNote findCreditNote(Usuario ID, int numero, int tipo) throws CException { return buscarNota(ID,"Numero=? AND Tipo=? AND IdProveedor=0",numero,tipo); }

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

	// Productos de las líneas sin stock suficiente (en todas las bodegas): código, descripción, pedido, stock, faltante.
	public Informe checkStock(Usuario ID, Vector lineas) throws CException {
		Informe resp=new Informe();
		for(Object o: lineas) {
			DocumentLine l=(DocumentLine)o;
			BigDecimal stock=(BigDecimal)Usuario_.leer(ID,0,"SELECT COALESCE(SUM(Cantidad), 0) FROM MovimientoStock WHERE IdProducto=?",l.productId).get(0,0);
			if(stock.compareTo(l.quantity)<0) resp.agregarComoFila(l.code,l.description,l.quantity,stock,l.quantity.subtract(stock));
		}
		return resp;
	}

	// Límite de crédito del cliente menos lo que debe: total no pagado de sus documentos de venta vigentes (las notas de crédito restan).
	public long getCreditBalance(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT c.LimiteCredito - COALESCE((SELECT SUM(CASE WHEN d.Tipo IN (?, ?) THEN -d.Saldo ELSE d.Saldo END) "+
				"FROM Documento d WHERE d.IdCliente=c.Id AND d.Compra=0 AND d.Nula=0), 0) FROM Cliente c WHERE c.Id=?",
				DocumentTypes.CREDIT_NOTE,DocumentTypes.ELECTRONIC_CREDIT_NOTE,idCliente);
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
				else if(f.getType()==String.class) f.set(o,x==null ? "" : ""+x);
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

	static final String CLIENTE="SELECT c.Id, c.Nombre, c.Rut, c.Direccion, c.IdComuna, (SELECT Nombre FROM Comuna WHERE Id=c.IdComuna), c.Giro, c.Fono, c.Fono2, c.Email, c.IdVendedor, c.Bloqueado, c.Inactivo FROM Cliente c WHERE c.Id=?";
	static final String CAMPOS_CLIENTE="id, name/nombre, rut, address/direccion, communeId/comunaId, commune, businessLine/giro, phone, phone2, email, sellerId, accessType, estado";

	public Client getClient(Usuario ID, int id) throws CException {
		Client c=ficha(ID,new Client(),CLIENTE,id,CAMPOS_CLIENTE);
		if(c!=null) c.branches=getClientBranches(ID,id);
		return c;
	}

	public Client loadClient(Usuario ID, int id) throws CException { return getClient(ID,id); }

	// Sucursales de un cliente (reutil.Sucursal, idPersona el cliente); la casa matriz primero.
	public Vector getClientBranches(Usuario ID, int idCliente) throws CException {
		return fichas(ID,Sucursal.class,"id, idPersona, nombre, direccion, idComuna, fono1, email",
				"SELECT Id, IdCliente, Nombre, Direccion, IdComuna, Fono, Email FROM SucursalCliente WHERE IdCliente=? ORDER BY CasaMatriz DESC, Id",idCliente);
	}

	public Vector getBranches(Usuario ID, int idCliente) throws CException { return getClientBranches(ID,idCliente); }

	public int getHeadOfficeBranchId(Usuario ID, int idCliente) throws CException {
		Informe inf=Usuario_.leer(ID,0,"SELECT Id FROM SucursalCliente WHERE IdCliente=? AND CasaMatriz=1",idCliente);
		return inf.size()==0 ? 0 : inf.getInt(0,0);
	}

	// Una sucursal de la empresa.
	public Sucursal getBranch(Usuario ID, int id) throws CException {
		return ficha(ID,new Sucursal(),"SELECT Id, Nombre FROM Sucursal WHERE Id=?",id,"id, nombre");
	}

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

	public Warehouse findWarehouse(Usuario ID, int id) throws CException {
		return ficha(ID,new Warehouse(),"SELECT Id, Codigo, Nombre, IdSucursal, Direccion, IdComuna, Inactiva FROM Bodega WHERE Id=?",id,"id, code, name/description, branchId, address, comunaId, status");
	}

	public Bank getBank(Usuario ID, int id) throws CException {
		return ficha(ID,new Bank(),"SELECT Id, Codigo, Nombre FROM Banco WHERE Id=?",id,"id, code, name");
	}

	public BankAccount getBankAccount(Usuario ID, int id) throws CException {
		return ficha(ID,new BankAccount(),"SELECT Id, IdBanco, Numero, Nombre, Tipo, Moneda, Inactiva FROM CuentaBancaria WHERE Id=?",id,
				"id/accountId, bankId, number, name/description, type/kind, currency, inactive");
	}

	public BankAccount getAccount(Usuario ID, int id) throws CException { return getBankAccount(ID,id); }

	public Employee getEmployee(Usuario ID, int id) throws CException {
		return ficha(ID,new Employee(),"SELECT Id, Nombre, Rut, Email, IdSucursal, Inactivo FROM Empleado WHERE Id=?",id,"id/employeeId, name/fullName, rut, email, branchId, inactive");
	}

	public CostCenter getCostCenter(Usuario ID, int id) throws CException {
		return ficha(ID,new CostCenter(),"SELECT Id, Codigo, Nombre, IdCliente, IdVendedor, Inactivo FROM CentroCosto WHERE Id=?",id,"id/centerId, code, name/description, clientId, sellerId, inactive");
	}

	public Classification getClassification(Usuario ID, int id) throws CException {
		return ficha(ID,new Classification(),"SELECT Id, Nombre FROM Clasificacion WHERE Id=?",id,"id/classificationId, name");
	}

	public Category getCategory(Usuario ID, int id) throws CException {
		return ficha(ID,new Category(),"SELECT Id, Nombre, IdClasificacion FROM Categoria WHERE Id=?",id,"id, name, classificationId");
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
		return fichas(ID,Impresora.class,"id, nombre, nombreCompleto","SELECT Id, Nombre, Nombre FROM Impresora ORDER BY Nombre");
	}

	static final String BODEGA="SELECT Id, Codigo, Nombre, IdSucursal, Direccion, IdComuna, Inactiva FROM Bodega ";
	static final String CAMPOS_BODEGA="id, code, name/nombre/description, branchId, address, communeId/comunaId, status";

	// Las bodegas vigentes.
	public Vector getWarehouses(Usuario ID, int nivel) throws CException { return fichas(ID,Warehouse.class,CAMPOS_BODEGA,BODEGA+"WHERE Inactiva=0 ORDER BY Nombre"); }
	public Vector getWarehouses(Usuario ID, String alcance) throws CException { return getWarehouses(ID,0); }

	// La primera bodega vigente de la sucursal del empleado, o null.
	public Warehouse getUserWarehouse(Usuario ID, int idEmpleado) throws CException {
		Vector<Warehouse> v=fichas(ID,Warehouse.class,CAMPOS_BODEGA,BODEGA+"WHERE Inactiva=0 AND IdSucursal=(SELECT IdSucursal FROM Empleado WHERE Id=?) ORDER BY Id",idEmpleado);
		return v.size()==0 ? null : v.get(0);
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
}
