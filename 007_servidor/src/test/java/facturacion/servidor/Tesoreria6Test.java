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
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Tesorería e informes, como los usa el cliente (Naming.lookup), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class Tesoreria6Test {

	static final String RUT = "62.062.062-2";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Banco(Id, Codigo, Nombre) VALUES(62, '012', 'Banco Estado')",
				"INSERT INTO CuentaBancaria(Id, IdBanco, Numero, Tipo) VALUES(63, 62, '630', 3), (64, 62, '640', 3)");
	}

	// Un cobro del cliente (o el pago del factoring) de monto, imputado al documento idDoc (0: a ninguno), a la cuenta idCuenta.
	static Payment pago(int idCliente, String medio, int monto, int idDoc, int idCuenta) {
		Payment p = new Payment();
		p.clientId = idCliente;
		p.type = medio;
		p.date = new Fecha(20261210);
		p.amount = new BigDecimal(monto);
		p.detail = new facturacion.ent.PaymentDetail();
		p.detail.accountId = idCuenta;
		if (idDoc > 0) {
			PaymentAllocation a = new PaymentAllocation();
			a.documentId = idDoc;
			a.amount = p.amount;
			p.allocations.add(a);
		}
		return p;
	}

	// Una operación de factoring de esa factura.
	static int factoringDe(int idFactura) throws Exception {
		facturacion.ent.FactoringOperation f = new facturacion.ent.FactoringOperation();
		f.fecha = new Fecha(20261210);
		f.proveedorId = 69;
		facturacion.ent.FactoringDetail det = new facturacion.ent.FactoringDetail();
		det.facturaId = idFactura;
		f.addLine(det);
		return da.createFactoring(admin, f);
	}

	// Registro de Pagos a Proveedores, "ver docs: todo" (ni normales ni órdenes): la factura FE 7002 y la OC 1 del proveedor, con su deuda (no nada).
	@Test
	void deudasConProveedorEnTodoSonDocumentosYOrdenes() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(611, 1, 33, 7002, 20261201, 61, 35700, 35700), "
				+ "(612, 1, " + DocumentTypes.PURCHASE_ORDER + ", 1, 20261202, 61, 23800, 23800)");
		assertEquals(1, cs.getSupplierDebts(admin, 61, true, false).size());
		Vector todo = cs.getSupplierDebts(admin, 61, false, false);
		assertEquals(2, todo.size());
		assertEquals("7002 1", ((facturacion.ent.DebtItem) todo.get(0)).number + " " + ((facturacion.ent.DebtItem) todo.get(1)).number);
	}

	// Factoring de Facturas, "Pago(s) del Factoring a nosotros": el pago que registra (PaymentRecordDialog: la operación en documentId) y no el
	// cobro que el cliente hizo antes a la factura cedida.
	@Test
	void factoringDeFacturasListaElPagoDelFactoringYNoElDelCliente() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(621, 33, 621, 20261201, 62, 119000, 119000)");
		cs.savePayment(admin, pago(62, "TR", 40000, 621, 0));
		int f = factoringDe(621);
		Payment delFactoring = pago(0, "TR", 100000, 0, 0);
		delFactoring.documentId = f;
		int id = cs.insertPayment(admin, delFactoring);
		Vector pagos = cs.loadFactoringPayments(admin, f, false);
		assertEquals(1, pagos.size());
		assertEquals(id, ((Payment) pagos.get(0)).id);
		assertEquals(id, ((Payment) da.loadFactoring(admin, f).pagos.get(0)).id);
	}

	// Lo que pagan a nosotros el factoring de facturas (documentId) y el de cheques (subdocumentId) entra a la cuenta: abono en Movimientos en
	// Cuenta y saldo a favor en Totales en Caja, Bancos y Otros (se contaba como cargo: -100.000 y -20.000).
	@Test
	void pagoDelFactoringEsAbonoEnLaCuenta() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(631, 33, 631, 20261201, 63, 119000, 119000)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto, FechaCheque) VALUES(632, 632, 20261201, 63, 'CH', 23800, 20270115)");
		Payment facturas = pago(0, "TR", 100000, 0, 63);
		facturas.documentId = factoringDe(631);
		cs.insertPayment(admin, facturas);
		facturacion.ent.Factoring ch = new facturacion.ent.Factoring();
		ch.fecha = new Fecha(20261210);
		ch.proveedorId = 69;
		facturacion.ent.FactoringItem item = new facturacion.ent.FactoringItem();
		item.pagoId = 632;
		ch.addItem(item);
		Payment cheques = pago(0, "TR", 20000, 0, 64);
		cheques.subdocumentId = da.insertFactoring(admin, ch);
		cs.insertPayment(admin, cheques);
		Informe m = rs.getAccountMovements(admin, 0, 63, null, false, false);
		assertEquals("100000 0 100000", m.getLong(0, 4) + " " + m.getLong(0, 5) + " " + m.getLong(0, 6));
		m = rs.getAccountMovements(admin, 0, 64, null, false, false);
		assertEquals("20000 0 20000", m.getLong(0, 4) + " " + m.getLong(0, 5) + " " + m.getLong(0, 6));
		Informe bancos = cs.cashBankTotals(admin, new Fecha(20261231)).bancos;
		String saldos = "";
		for (int i = 0; i < bancos.size(); i++) if (("" + bancos.get(i, 0)).startsWith("6")) saldos += bancos.get(i, 0) + " " + bancos.getLong(i, 2) + " ";
		assertEquals("630 100000 640 20000 ", saldos);
	}

	// Informe de Ventas por Ítem "con iva" (ItemSalesReport manda la vista en tipoDoc): la factura con su IVA, 2 x 5.950; "sin iva", 2 x 5.000.
	@Test
	void ventasPorItemConIvaSumaLoVendidoConIva() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(641, 'P641', 'Martillo')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(641, 33, 641, 20261201, 64, 10000, 1900, 11900, 11900)");
		SCon.ejecutarAparte(admin, "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(641, 1, 641, 2, 5000, 10000)");
		Informe con = rs.getItemSales(admin, 0, -1, -1, null, -1, 641, -1, null, DocumentTypes.WITH_TAX, -1, -1);
		assertEquals("2 11900 5950", con.getLong(0, 2) + " " + con.getLong(0, 3) + " " + con.getLong(0, 4));
		Informe sin = rs.getItemSales(admin, 0, -1, -1, null, -1, 641, -1, null, DocumentTypes.WITHOUT_TAX, -1, -1);
		assertEquals("2 10000 5000", sin.getLong(0, 2) + " " + sin.getLong(0, 3) + " " + sin.getLong(0, 4));
	}

	// Informe de Ventas por Ítem, Ordenamiento [Monto, Ítem (nombre), Ítem (código), Cantidad] (ItemSalesReport manda el índice del combo): "Monto"
	// ordenaba por nombre, "Ítem (nombre)" por código e "Ítem (código)" por monto.
	@Test
	void ventasPorItemOrdenaComoSuCombo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(651, 'B651', 'Martillo'), (652, 'C652', 'Tornillo'), (653, 'D653', 'Alicate')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(651, 33, 651, 20261201, 65, 225000, 42750, 267750, 267750)");
		SCon.ejecutarAparte(admin, "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(651, 1, 651, 500, 100, 50000), "
				+ "(651, 2, 652, 1000, 100, 100000), (651, 3, 653, 3, 25000, 75000)");
		String[] esperado = {"C652 D653 B651", "D653 B651 C652", "B651 C652 D653", "C652 B651 D653"};
		String[] visto = new String[4];
		for (int orden = 0; orden < 4; orden++) {
			Informe v = rs.getItemSales(admin, orden, -1, 65, null, -1, -1, -1, null, DocumentTypes.WITHOUT_TAX, -1, -1);
			visto[orden] = v.get(0, 0) + " " + v.get(1, 0) + " " + v.get(2, 0);
		}
		assertArrayEquals(esperado, visto);
	}

	// Pago de Cliente abierto en el pago de un factoring a nosotros: el pago nombra su operación, de facturas o de cheques ("ver datos" decía
	// NO EXISTE y el aviso quedaba con su texto de diseño); abierto en el cheque del cliente puesto en el factoring de cheques, "FACTORING DE ID"
	// de esa operación (decía SIN COBRAR/DEPOSITAR).
	@Test
	void pagoDelFactoringNombraSuOperacion() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(671, 33, 671, 20261201, 67, 119000, 119000)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto, FechaCheque) VALUES(672, 672, 20261201, 67, 'CH', 23800, 20270115)");
		Payment facturas = pago(0, "EF", 100000, 0, 0);
		facturas.documentId = factoringDe(671);
		int idFacturas = cs.insertPayment(admin, facturas);
		facturacion.ent.Factoring ch = new facturacion.ent.Factoring();
		ch.fecha = new Fecha(20261210);
		ch.proveedorId = 69;
		facturacion.ent.FactoringItem item = new facturacion.ent.FactoringItem();
		item.pagoId = 672;
		ch.addItem(item);
		Payment cheques = pago(0, "EF", 20000, 0, 0);
		cheques.subdocumentId = da.insertFactoring(admin, ch);
		int idCheques = cs.insertPayment(admin, cheques);
		Payment p = da.getPaymentInfo(admin, idFacturas).payment;
		assertEquals(facturas.documentId + " 0", p.invoiceFactoringId + " " + p.chequeFactoringId);
		p = da.getPaymentInfo(admin, idCheques).payment;
		assertEquals("0 " + cheques.subdocumentId, p.invoiceFactoringId + " " + p.chequeFactoringId);
		assertEquals(cheques.subdocumentId, da.getPaymentInfo(admin, 672).payment.factoringId);
	}

	// Listado de Pagos de Clientes: el cobro tiene el vendedor y la sucursal del documento que paga, y por ellos se filtra (daba 0 pagos).
	@Test
	void listadoDePagosPorVendedorYSucursalDeLoPagado() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(661, 'Carla Diaz'), (662, 'Juan Perez')",
				"INSERT INTO Sucursal(Id, Codigo, Nombre) VALUES(66, 'SR1', 'Sucursal Rancagua')");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVendedor, IdSucursal, Total, Saldo) VALUES"
				+ "(661, 35, 661, 20261210, 66, 661, 1, 11900, 11900), (662, 35, 662, 20261210, 66, 662, 66, 23800, 23800)");
		cs.savePayment(admin, pago(66, "EF", 11900, 661, 0));
		cs.savePayment(admin, pago(66, "EF", 23800, 662, 0));
		Informe v = rs.listPayments(admin, 0, -1, 66, null, -1, -1, 661, -1, null, 0, false, false, false, false, true, null, null, null, null);
		assertEquals(1, v.size());
		assertEquals("11900 Carla Diaz CASA MATRIZ", v.getLong(0, v.getNCol("Monto")) + " " + v.get(0, v.getNCol("Vendedor")) + " " + v.get(0, v.getNCol("Sucursal")));
		Informe s = rs.listPayments(admin, 0, 66, 66, null, -1, -1, -1, -1, null, 0, false, false, false, false, true, null, null, null, null);
		assertEquals(1, s.size());
		assertEquals("23800 Juan Perez Sucursal Rancagua", s.getLong(0, s.getNCol("Monto")) + " " + s.get(0, s.getNCol("Vendedor")) + " " + s.get(0, s.getNCol("Sucursal")));
	}

	// Opciones… "Restar gastos en efectivo" (restarGastosCaja) llega a Caja Diaria como descontarGastosEfectivo.
	@Test
	void cajaDiariaRestaGastosSegunLaOpcion() throws Exception {
		Fecha dia = new Fecha(20261210);
		cs.saveCashBoxOptions(admin, 1, 0);
		assertEquals(1, da.getCaja(admin, 0, 0, dia).descontarGastosEfectivo);
		cs.saveCashBoxOptions(admin, 0, 0);
		assertEquals(0, da.getCaja(admin, 0, 0, dia).descontarGastosEfectivo);
	}
}
