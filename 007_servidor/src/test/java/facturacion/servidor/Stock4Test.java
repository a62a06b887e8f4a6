package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.CreditNote;
import facturacion.ent.DebtItem;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.InventoryCount;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.ValeEntrada;
import facturacion.ent.VoucherDetail;
import facturacion.ent.VoucherRevision;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Revisiones y búsquedas de vales de stock, faltas de stock por bodega, saldo de una nota en guías, deudas y pagos retenidos de proveedores,
// contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class Stock4Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "44.444.444-4");
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(1, 'P1', 'Perno', 1)", "INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(2, 'P2', 'Tuerca', 1)");
		SCon.ejecutarAparte(admin, "MERGE INTO Bodega(Id, Codigo, Nombre) KEY(Id) VALUES(1, 'B1', 'Central')", "INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'B2', 'Sala')");
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Ferretería', '76.543.210-K')", "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1237)");
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 515)", "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 130)");
	}

	static VoucherDetail detalle(int producto, int bodega, String cantidad) {
		VoucherDetail d = new VoucherDetail();
		d.productId = producto;
		d.warehouseId = bodega;
		d.quantity = new BigDecimal(cantidad);
		d.unitCost = new BigDecimal("100");
		return d;
	}

	static DocumentLine linea(int producto, String cantidad, String precio) {
		DocumentLine l = new DocumentLine();
		l.productId = producto;
		l.code = "P" + producto;
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		return l;
	}

	// La revisión 0 es el vale como se grabó; guardar una revisión le pone sus líneas (y su stock) al vale y la deja como la última.
	@Test
	void revisionDelDetalleDeUnValeDeEntrada() throws Exception {
		ValeEntrada v = new ValeEntrada();
		v.lines.add(detalle(1, 1, "4"));
		int n = cs.saveStockEntry(admin, v);
		VoucherRevision r = cs.getLastRevision(admin, n);
		assertEquals(0, r.number);
		assertEquals(1, r.details.size());
		r.addDetail(detalle(2, 1, "3"));
		assertEquals(1, cs.saveRevision(admin, r));
		assertEquals(2, cs.getRevision(admin, n, 1).details.size());
		assertEquals(1, cs.getRevision(admin, n, 0).details.size());
		assertNull(cs.getRevision(admin, n, 2));
		assertEquals(1, cs.getLastRevision(admin, n).number);
		assertEquals(2, cs.obtenerValeEntrada(admin, n).lines.size());
		assertEquals(0, da.stockShortages(admin, new Vector<Object>(java.util.List.of(linea(2, "3", "0"))), 1, false).size());
		assertEquals(1, da.stockShortages(admin, new Vector<Object>(java.util.List.of(linea(2, "3", "0"))), 2, false).size());
	}

	// El vale de entrada relacionado con una factura de compra se encuentra por el RUT del proveedor, el tipo y el número de la factura.
	@Test
	void valeDeEntradaDeUnaFacturaDeCompra() throws Exception {
		Invoice f = new Invoice();
		f.documentType = 33;
		f.number = 501;
		f.supplierId = 1;
		f.lines.add(linea(1, "2", "500"));
		da.saveInvoice(admin, f);
		ValeEntrada v = new ValeEntrada();
		v.lines.add(detalle(1, 1, "2"));
		int n = cs.saveStockEntry(admin, v);
		SCon.ejecutarAparte(admin, "INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) SELECT f.Id, v.Id FROM Documento f, Documento v WHERE f.Numero=501 "
				+ "AND f.Tipo=33 AND v.Numero=" + n + " AND v.Tipo=" + DocumentTypes.ENTRY_VOUCHER);
		ValeEntrada leido = cs.findPurchaseEntryVoucher(admin, "76543210-k", 33, 501);
		assertEquals(n, leido.numero);
		assertEquals(1, leido.detailCount);
		assertNull(cs.findPurchaseEntryVoucher(admin, "11.111.111-1", 33, 501));
		assertEquals(n, cs.findFolio(admin, 501, 33, 1));
	}

	// Una guía cabe en el saldo de su nota de venta mientras sus cantidades no pasan lo que la nota no tiene en otras guías.
	@Test
	void guiaDentroDelSaldoDeLaNotaDeVenta() throws Exception {
		NotaVenta n = new NotaVenta();
		n.lines.add(linea(1, "5", "100"));
		da.saveNote(admin, n);
		DispatchGuide g = new DispatchGuide();
		g.lines.add(linea(1, "3", "100"));
		assertTrue(da.dentroDeSaldo(admin, g, 1, DocumentTypes.SALES_NOTE));
		g.lines.add(linea(1, "3", "100"));
		assertFalse(da.dentroDeSaldo(admin, g, 1, DocumentTypes.SALES_NOTE));
	}

	// Las deudas con el proveedor llevan la clave que imputa el pago; lo pagado de más va a su documento de sobrante; una factura retenida
	// sale en los documentos con pago retenido.
	@Test
	void deudasPagoYRetencionDeUnProveedor() throws Exception {
		Invoice f = new Invoice();
		f.documentType = 33;
		f.number = 777;
		f.supplierId = 1;
		f.lines.add(linea(2, "1", "1000"));
		da.saveInvoice(admin, f);
		Vector deudas = cs.getSupplierDebts(admin, 1, true, false);
		DebtItem d = null;
		for (Object o : deudas) if (((DebtItem) o).number == 777) d = (DebtItem) o;
		assertEquals(1190, d.total.intValue());
		Payment p = new Payment();
		p.supplierId = 1;
		p.amount = new BigDecimal(1500);
		PaymentAllocation a = new PaymentAllocation();
		a.amount = new BigDecimal(1190);
		a.debtKey = d.key;
		PaymentAllocation sobra = new PaymentAllocation();
		sobra.amount = new BigDecimal(310);
		sobra.debtKey = cs.getSurplusDebtKey(admin, 1);
		p.allocations.add(a);
		p.allocations.add(sobra);
		cs.savePayment(admin, p);
		for (Object o : cs.getSupplierDebts(admin, 1, true, false)) assertNotEquals(777, ((DebtItem) o).number);
		CreditNote c = new CreditNote(777, 33);
		c.supplierId = 1;
		cs.setPaymentRetention(admin, new Vector<Object>(java.util.List.of(c)), 1);
		assertEquals(1, rs.listPurchaseDocuments(admin, 0, 1, null, null, null, true, false, false, false, true).size());
	}

	// El N° de orden de un vale en el listado de StockMovementDialog2, por número y tipo.
	static int orden(int numero, int tipo) throws Exception {
		Informe inf = rs.listVouchers(admin, 0, null, null, null, -1, -1, false, false, null);
		for (int i = 0; i < inf.size(); i++)
			if ((Integer) inf.getExtra(i, "nVale") == numero && (Integer) inf.getExtra(i, "tipoVale") == tipo) return (Integer) inf.get(i, 0);
		return -1;
	}

	// Subir un vale un lugar lo deja antes del que lo precedía, y bajarlo lo devuelve.
	@Test
	void valesDeStockReordenados() throws Exception {
		ValeEntrada a = new ValeEntrada();
		a.lines.add(detalle(1, 2, "1"));
		int na = cs.saveStockEntry(admin, a);
		ValeEntrada b = new ValeEntrada();
		b.lines.add(detalle(1, 2, "1"));
		int nb = cs.saveStockEntry(admin, b);
		int oa = orden(na, DocumentTypes.ENTRY_VOUCHER), ob = orden(nb, DocumentTypes.ENTRY_VOUCHER);
		assertEquals(oa + 1, ob);
		Vector<Object> claves = new Vector<Object>(java.util.List.of(new CreditNote(nb, DocumentTypes.ENTRY_VOUCHER)));
		cs.moveVouchersUp(admin, claves, 1);
		assertEquals(oa, orden(nb, DocumentTypes.ENTRY_VOUCHER));
		assertEquals(ob, orden(na, DocumentTypes.ENTRY_VOUCHER));
		Informe detalle = rs.listVouchers(admin, 0, null, null, null, -1, -1, true, false, null); // con detalle, el mismo N° de orden
		int vistas = 0;
		for (int i = 0; i < detalle.size(); i++) if ((Integer) detalle.getExtra(i, "nVale") == nb && (Integer) detalle.getExtra(i, "tipoVale") == DocumentTypes.ENTRY_VOUCHER) {
			assertEquals(oa, detalle.get(i, 0));
			vistas++;
		}
		assertEquals(1, vistas);
		cs.moveVouchersDown(admin, claves, 5);
		assertTrue(orden(nb, DocumentTypes.ENTRY_VOUCHER) > orden(na, DocumentTypes.ENTRY_VOUCHER));
	}

	// Un vale de entrada de un producto de costo de referencia 100, con ese costo o con otro.
	static int entrada(int producto, String cantidad, String costo) throws Exception {
		ValeEntrada v = new ValeEntrada();
		v.lines.add(detalle(producto, 1, cantidad));
		((VoucherDetail) v.lines.get(0)).unitCost = new BigDecimal(costo);
		return cs.saveStockEntry(admin, v);
	}

	// Stock Histórico hasta un N° de orden: el stock y el costo promedio hasta ese vale, no los de hoy.
	@Test
	void stockHistoricoHastaUnNumeroDeOrden() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, CostoReferencia) VALUES(11, 'P11', 'Broca', 100)");
		int n = entrada(11, "10", "100");
		entrada(11, "10", "300");
		Informe inf = rs.getStockHistorico(admin, 0, null, orden(n, DocumentTypes.ENTRY_VOUCHER), -1, 0, -1, -1, 11, null, false, 0, false, true, false, false, -1, -1);
		assertEquals(0, new BigDecimal(10).compareTo(new BigDecimal("" + inf.get(0, inf.getNCol("Stock")))));
		assertEquals(0, new BigDecimal(100).compareTo(new BigDecimal("" + inf.get(0, inf.getNCol("Costo Unit.")))));
		assertEquals(1000L, ((Number) inf.get(0, inf.getNCol("Costo Total"))).longValue());
	}

	// Costo promedio (10 a 100, salida de 10, 10 a 300): subir la segunda entrada antes de la salida lo deja en 200 (y la salida ve 20 antes de ella,
	// S.Ant. de Historial); anularla, en 100.
	@Test
	void costoPromedioSegunElOrdenDeLosVales() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, CostoReferencia) VALUES(12, 'P12', 'Lija', 100)");
		entrada(12, "10", "100");
		facturacion.ent.ValeSalida s = new facturacion.ent.ValeSalida();
		s.details.add(detalle(12, 1, "10"));
		int salida = cs.saveExitVoucher(admin, s);
		int n = entrada(12, "10", "300");
		String costo = "SELECT CostoPromedio FROM Producto WHERE Id=12";
		assertEquals(0, new BigDecimal(300).compareTo(SCon.getAparte(admin, costo).getBigDecimal(0, 0)));
		cs.moveVouchersUp(admin, new Vector<Object>(java.util.List.of(new CreditNote(n, DocumentTypes.ENTRY_VOUCHER))), 1);
		assertEquals(0, new BigDecimal(200).compareTo(SCon.getAparte(admin, costo).getBigDecimal(0, 0)));
		assertEquals("20", ((VoucherDetail) cs.getVale(admin, salida).details.get(0)).stockBefore);
		cs.anularValeEntrada(admin, n);
		assertEquals(0, new BigDecimal(100).compareTo(SCon.getAparte(admin, costo).getBigDecimal(0, 0)));
	}

	// Fundir dos tomas de inventario: la segunda toma el par producto-bodega que sólo tenía la primera, y la primera queda anulada.
	@Test
	void tomasDeInventarioFundidas() throws Exception {
		InventoryCount t1 = new InventoryCount();
		t1.details.add(detalle(1, 1, "7"));
		t1.details.add(detalle(2, 1, "9"));
		int n1 = cs.saveTomaInventario(admin, t1);
		InventoryCount t2 = new InventoryCount();
		t2.details.add(detalle(1, 1, "8"));
		int n2 = cs.saveTomaInventario(admin, t2);
		// su N° de orden en el listado de vales, que trae las tomas de inventario
		cs.mergeInventoryCounts(admin, orden(n1, DocumentTypes.INVENTORY_COUNT), orden(n2, DocumentTypes.INVENTORY_COUNT));
		InventoryCount fundida = cs.getInventoryCount(admin, n2);
		assertEquals(2, fundida.details.size());
		assertEquals(0, new BigDecimal(8).compareTo(((facturacion.ent.DetalleToma) fundida.details.get(0)).quantity));
		assertEquals(1, cs.getInventoryCount(admin, n1).annulled);
	}

	// Importar clientes de una planilla: uno nuevo queda con su crédito y con el RUT con puntos, como lo graba la ficha, también con dígito 0 (quedaba sin ellos, y Seleccione
	// Cliente no lo hallaba por RUT); el repetido da error si se pide, y si no cambia sólo lo indicado.
	@Test
	void clientesImportadosDeUnaPlanilla() throws Exception {
		facturacion.ent.Proveedor p = new facturacion.ent.Proveedor();
		p.rut = "76200004-0";
		p.name = "Comercial Sur";
		p.credit = "50000";
		da.importClients(admin, new Vector<facturacion.ent.Proveedor>(java.util.List.of(p)), false, false, false);
		assertThrows(reutil.CException.class, () -> da.importClients(admin, new Vector<facturacion.ent.Proveedor>(java.util.List.of(p)), true, true, true));
		p.name = "Otro nombre";
		p.credit = "90000";
		da.importClients(admin, new Vector<facturacion.ent.Proveedor>(java.util.List.of(p)), true, false, false);
		Informe c = SCon.getAparte(admin, "SELECT Nombre, LimiteCredito FROM Cliente WHERE Rut='76.200.004-0'");
		assertEquals(1, c.size());
		assertEquals("Comercial Sur", c.get(0, 0));
		assertEquals(90000L, ((Number) c.get(0, 1)).longValue());
	}

	// El stock de una bodega, sólo de los productos del proveedor y con stock positivo, valorizado al costo.
	@Test
	void stockDeUnaBodegaConLosProductosDeUnProveedor() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(3, 'P3', 'Clavo')", "INSERT INTO PrecioProveedor(IdProducto, IdProveedor) VALUES(3, 1)");
		ValeEntrada v = new ValeEntrada();
		v.lines.add(detalle(3, 2, "5"));
		cs.saveStockEntry(admin, v);
		Informe inf = rs.getStockReport(admin, 0, 2, -1, 1, -1, null, true, false, false, false, 0, true, false, false, 0, true, "");
		assertEquals(1, inf.size());
		assertEquals("P3", inf.get(0, 0));
		assertEquals(0, new BigDecimal(5).compareTo(new BigDecimal("" + inf.get(0, inf.getNCol("Stock")))));
	}

	// Las comunas de un sector de despacho, con su id como extra.
	@Test
	void comunasDeUnSectorDeDespacho() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO SectorDespacho(Id, Nombre) VALUES(1, 'Norte')", "MERGE INTO Comuna(Id, Nombre, IdSector) KEY(Id) VALUES(901, 'Arica', 1)");
		SCon.ejecutarAparte(admin, "MERGE INTO Comuna(Id, Nombre, IdSector) KEY(Id) VALUES(902, 'Chillán', 0)");
		Informe inf = rs.buildReport(admin, 0, 1, -1, null, null);
		assertEquals(1, inf.size());
		assertEquals("Arica", inf.get(0, 0));
		assertEquals(901L, inf.getExtraLong(0, "idComuna").longValue());
	}

	// Una factura con una línea bajo el precio de lista menos su descuento máximo sale en las ventas con precios muy bajos.
	@Test
	void ventaConPrecioMuyBajo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO ListaPrecios(Id, Nombre) VALUES(5, 'Detalle')", "INSERT INTO Cliente(Id, Nombre, IdListaPrecios) VALUES(5, 'Cliente Cinco', 5)");
		SCon.ejecutarAparte(admin, "INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, DescuentoMax) VALUES(5, 2, 0, 1000, 10)");
		for (String precio : new String[] { "950", "850" }) {
			Invoice f = new Invoice();
			f.documentType = 33;
			f.clientId = 5;
			f.lines.add(linea(2, "1", precio));
			da.saveInvoice(admin, f);
		}
		Informe inf = rs.getLowPriceReport(admin, 0, -1, null, 5, null, false);
		assertEquals(1, inf.size());
		assertEquals(850L, ((Number) SCon.getAparte(admin, "SELECT Neto FROM Documento WHERE Tipo=33 AND Numero=" + inf.get(0, 2)).get(0, 0)).longValue());
	}
}
