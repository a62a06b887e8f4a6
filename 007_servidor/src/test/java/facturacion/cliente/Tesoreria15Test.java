package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Payment;
import facturacion.ent.PaymentDetail;
import reutil.SCon;

// Tesorería: pagos reabiertos con otra cuenta, las columnas de los listados de pagos y de gastos, un depósito de cheques desde
// Movimientos en Cuenta, el Monto Doctos. de los factorings, la cuenta de un pago con tarjeta y la fecha de un cheque, contra el servidor
// prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class Tesoreria15Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Banco(Id, Codigo, Nombre) VALUES(71, '001', 'Banco de Chile'), (72, '012', 'Banco Estado')",
				"INSERT INTO CuentaBancaria(Id, IdBanco, Numero, Nombre, Tipo) VALUES(71, 71, '00123456789', '00123456789', 3), "
				+ "(72, 72, '2345678901', '2345678901', 3), (73, 0, '1', 'CAJA', 1)",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(71, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Proveedor(Id, Nombre) VALUES(71, 'Aceros del Cachapoal Ltda')");
	}

	// Listado de Pagos a Proveedores, un vale vista (12.000) y una transferencia (18.000) desde Banco de Chile, reabiertos: en Modificar, el doble
	// click en su fila, Cuenta origen Banco Estado, Aceptar, Guardar: la fila de Pago a Proveedor, el pago guardado y el reabierto quedan en Banco
	// Estado. Seguían en Banco de Chile: el detalle reabierto trae la cuenta anterior con todos sus nombres y la ventana cambia sólo originAccountId.
	@Test
	void pagoAProveedorCambiaSuCuentaDeOrigen() throws Exception {
		for (String[] medio : new String[][] { { "VV", "Datos del Vale Vista", "12000" }, { "TR", "Datos de la Transferencia", "18000" } }) {
			Payment p = new Payment();
			p.supplierId = 71;
			if (medio[0].equals("VV")) p.setVoucher(PagosReabiertos14Test.detalle(71, "VVP-601", 12000)); // como lo deja SupplierPaymentDialog
			else p.setTransfer(PagosReabiertos14Test.detalle(71, "TRP-701", 18000));
			int id = AppContext.CatalogService.savePayment(AppContext.Session, p);
			EventQueue.invokeLater(() -> new ProviderPaymentDialog((JDialog) null, false, id));
			Window w = VentasVentanasTest.dialogo("Pago a Proveedor");
			JTable t = (JTable) VentasVentanasTest.campo(w, "detailTable");
			VentasVentanasTest.paso(w, "Modificar");
			Boletas6Test.dobleClick(t, 0);
			Window d = VentasVentanasTest.dialogo(medio[1]);
			assertEquals(medio[2], VentasVentanasTest.textos(d, "amountField"));
			VentasVentanasTest.accion(d, "browseOriginAccount");
			VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Cuenta"), "2345678901");
			VentasVentanasTest.clic(d, "Aceptar");
			ProgramaTest.esperar(() -> !d.isShowing());
			assertEquals("2345678901 Banco Estado", ProgramaTest.enEDT(() -> t.getValueAt(0, 1) + " " + t.getValueAt(0, 2)), medio[0]);
			VentasVentanasTest.paso(w, "Guardar");
			assertNotNull(ProgramaTest.esperar(() -> AppContext.CatalogService.getPayment(AppContext.Session, id).detail.originAccountId == 72), medio[0]);
			ProgramaTest.enEDT(() -> { w.dispose(); return null; });
		}
	}

	// La columna con ese título en la fila cuya columna 0 es ese texto.
	static String celda(JTable t, String fila, String columna) throws Exception {
		return ProgramaTest.esperar(() -> {
			for (int c = 0; c < t.getColumnCount(); c++)
				if (columna.equals(t.getColumnName(c)))
					for (int r = 0; r < t.getRowCount(); r++) if (fila.equals("" + t.getValueAt(r, 0))) return "" + t.getValueAt(r, c);
			return null;
		});
	}

	// Listado de Pagos a Proveedores, vista larga: la Cuenta de una transferencia desde Banco Estado es su número (decía 72, el id de la cuenta).
	@Test
	void listadoLargoDePagosMuestraLaCuenta() throws Exception {
		Payment p = new Payment();
		p.supplierId = 71;
		p.setTransfer(PagosReabiertos14Test.detalle(72, "TRP-801", 9000));
		int id = AppContext.CatalogService.savePayment(AppContext.Session, p);
		EventQueue.invokeLater(() -> new PaymentListDialog2((javax.swing.JFrame) null, false, 71));
		Window w = VentasVentanasTest.dialogo("Listado de Pagos");
		ProgramaTest.enEDT(() -> { ((javax.swing.JRadioButton) VentasVentanasTest.campo(w, "longRadio")).setSelected(true); return null; });
		VentasVentanasTest.clic(w, "Consultar");
		assertEquals("2345678901", celda((JTable) VentasVentanasTest.campo(w, "paymentTable"), "" + id, "Cuenta"));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Listado de Gastos, vista larga: el Proveedor de un gasto es el Prestador escrito en él (decía null: se leía del proveedor por su id, 0).
	@Test
	void listadoLargoDeGastosMuestraElPrestador() throws Exception {
		facturacion.ent.Expense g = new facturacion.ent.Expense();
		g.date = new reutil.Fecha();
		g.amount = new java.math.BigDecimal(23800);
		g.description = "Flete despacho";
		g.provider = "Aceros del Cachapoal Ltda"; // como lo deja ExpenseDialog con el Prestador escrito
		Payment p = new Payment();
		p.typeCode = "EF";
		facturacion.ent.AccountPayment caja = new facturacion.ent.AccountPayment();
		caja.cashBoxType = 73;
		caja.amount = g.amount;
		p.accountPayments.add(caja);
		int id = (Integer) AppContext.DataAccess.insertExpense(AppContext.Session, g, p).get(0);
		EventQueue.invokeLater(() -> new ExpenseListDialog((javax.swing.JFrame) null, false));
		Window w = VentasVentanasTest.dialogo("Listado de Gastos");
		ProgramaTest.enEDT(() -> { ((javax.swing.JRadioButton) VentasVentanasTest.campo(w, "longFormatRadio")).setSelected(true); return null; });
		VentasVentanasTest.clic(w, "Consultar");
		assertEquals("Aceros del Cachapoal Ltda", celda((JTable) VentasVentanasTest.campo(w, "expensesTable"), "" + id, "Proveedor"));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Un cheque de cliente (100.000) como lo deja Pago de Cliente.
	static int cheque(int monto) throws Exception {
		Payment p = new Payment();
		p.clientId = 71;
		PaymentDetail d = new PaymentDetail(); // los seis datos de ChequeDialog
		d.amount = new java.math.BigDecimal(monto);
		d.bankId = 71;
		d.account = "66554433";
		d.number = "3301";
		d.date = new reutil.Fecha(20271220);
		d.plaza = "Rancagua";
		p.setCheque(d);
		return AppContext.CatalogService.savePayment(AppContext.Session, p);
	}

	// Movimientos en Cuenta 2345678901, el depósito de un cheque recibido (100.000, boleta 7701) con doble click: se abre Depósito de Cheques con
	// su boleta (se abría Abono en Cuenta Bancaria, con Tipo vacío).
	@Test
	void depositoDeChequesSeAbreDesdeMovimientos() throws Exception {
		facturacion.ent.Deposit d = new facturacion.ent.Deposit(); // como lo deja DialogoDeposito
		d.date = new reutil.Fecha();
		d.destinationId = 72;
		d.kind = 2;
		d.receiptNumber = 7701;
		AppContext.DataAccess.depositarCheques(AppContext.Session, d, new java.util.Vector<>(java.util.List.of(cheque(100000))));
		EventQueue.invokeLater(() -> new AccountMovementsDialog((javax.swing.JFrame) null, false));
		Window w = VentasVentanasTest.dialogo("Movimientos en Cuenta");
		VentasVentanasTest.accion(w, "chooseAccount");
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Cuenta"), "2345678901");
		VentasVentanasTest.clic(w, "Consultar");
		JTable t = (JTable) VentasVentanasTest.campo(w, "movementsTable");
		int fila = ProgramaTest.esperar(() -> { for (int r = 0; r < t.getRowCount(); r++) if ("7701".equals("" + t.getValueAt(r, 2))) return r; return null; });
		Boletas6Test.dobleClick(t, fila);
		Window dep = VentasVentanasTest.dialogo("Depósito de Cheques");
		assertEquals("7701 2345678901", VentasVentanasTest.textos(dep, "txtBoleta", "txtCuenta").replace("Banco Estado - ", ""));
		ProgramaTest.enEDT(() -> { dep.dispose(); w.dispose(); return null; });
	}

	// Monto Doctos. de la ventana cuando ya dice eso; si no, null.
	static String montoDoctos(Window w, String monto) throws Exception {
		String t = ((javax.swing.JTextField) VentasVentanasTest.campo(w, "txtMontoDoctos")).getText();
		return t.equals(monto) ? t : null;
	}

	// Factoring de Cheques y de Facturas, nuevos: al agregar un cheque de 20.000 o una factura de 16.065, Monto Doctos. los suma, y al quitar el
	// cheque lo resta (decía 0 hasta reabrirlo).
	@Test
	void factoringSumaElMontoDeSusDocumentos() throws Exception {
		int pago = cheque(20000);
		EventQueue.invokeLater(() -> new FactoringDialog2((javax.swing.JFrame) null, false));
		Window w = VentasVentanasTest.dialogo("Factoring de Cheques");
		VentasVentanasTest.clic(w, "Agregar Cheque");
		VentasVentanasTest.responder("ID Pago?", "" + pago, "OK");
		assertEquals("20.000", ProgramaTest.esperar(() -> montoDoctos(w, "20.000")));
		JTable cheques = (JTable) VentasVentanasTest.campo(w, "tablaCheques"); // quitado con Supr, vuelve a 0
		ProgramaTest.enEDT(() -> { cheques.setRowSelectionInterval(0, 0); cheques.dispatchEvent(new java.awt.event.KeyEvent(cheques,
				java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED)); return null; });
		assertEquals("0", ProgramaTest.esperar(() -> montoDoctos(w, "0")));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });

		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(7101, 30, 7101, 20261215, 71, "
				+ "13500, 2565, 16065, 16065)"); // factura con IVA
		EventQueue.invokeLater(() -> new FactoringDialog((javax.swing.JFrame) null, false));
		Window f = VentasVentanasTest.dialogo("Factoring de Facturas");
		VentasVentanasTest.clic(f, "Agregar Factura");
		Window n = VentasVentanasTest.dialogo("Ingrese N° de Factura");
		ProgramaTest.enEDT(() -> { ((javax.swing.JRadioButton) VentasVentanasTest.campo(n, "conIvaRadio")).setSelected(true); return null; });
		Boletas6Test.escribir(n, "invoiceField", "7101");
		VentasVentanasTest.clic(n, "Aceptar");
		assertEquals("16065", ProgramaTest.esperar(() -> montoDoctos(f, "16065")));
		ProgramaTest.enEDT(() -> { f.dispose(); return null; });
	}

	// Los factorings (N°) que lista Consultar.
	static String factorings(Window w) throws Exception {
		JTable t = (JTable) VentasVentanasTest.campo(w, "factoringsTable");
		ProgramaTest.enEDT(() -> { t.setModel(new javax.swing.table.DefaultTableModel()); return null; });
		VentasVentanasTest.clic(w, "Consultar");
		return ProgramaTest.esperar(() -> {
			String n = "";
			for (int r = 0; r < t.getRowCount(); r++) if (("" + t.getValueAt(r, 0)).matches("\\d+")) n += (n.isEmpty() ? "" : " ") + t.getValueAt(r, 0);
			return t.getColumnCount() > 0 ? n : null;
		});
	}

	// Listado de Factorings de Cheques: el factoring 7201 (Aceros del Cachapoal) con un cheque del cliente 71 y el 7202 (Factoring Sur) con uno
	// de Áridos (73). Cliente Áridos da el 7202, Proveedor Aceros del Cachapoal el 7201, y los dos juntos ninguno (el cliente iba, por su id, en
	// el argumento del proveedor: no daba ninguno, y con los dos quedaba sólo el proveedor).
	@Test
	void factoringsDeChequesPorClienteYProveedor() throws Exception {
		int pago = cheque(30000);
		for (String c : new String[] { "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(73, '\u00c1ridos Cachapoal', '79.345.678-6')",
				"INSERT INTO Proveedor(Id, Nombre) VALUES(72, 'Factoring Sur')",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(7202, 7202, 20261215, 73, 'CH', 40000)",
				"INSERT INTO Factoring(Id, Tipo, Fecha, IdProveedor, MontoDoctos) VALUES(7201, 1, 20261215, 71, 30000), (7202, 1, 20261215, 72, 40000)",
				"INSERT INTO ItemFactoring(Id, IdFactoring, Orden, IdPago, Monto) VALUES(7201, 7201, 1, " + pago + ", 30000), (7202, 7202, 1, 7202, 40000)" })
			SCon.ejecutarAparte(AppContext.Session, c);
		EventQueue.invokeLater(() -> new ChequeFactoringsDialog((javax.swing.JFrame) null, false));
		Window w = VentasVentanasTest.dialogo("Listado de Factorings de Cheques");
		facturacion.ent.Client aridos = AppContext.DataAccess.getClient(AppContext.Session, 73); // como lo deja la ficha de clientes al elegirlo
		ProgramaTest.enEDT(() -> {
			java.lang.reflect.Field f = w.getClass().getDeclaredField("client");
			f.setAccessible(true);
			f.set(w, aridos);
			((javax.swing.JCheckBox) VentasVentanasTest.campo(w, "clientCheckBox")).setSelected(true);
			return null;
		});
		assertEquals("7202", factorings(w));
		VentasVentanasTest.accion(w, "chooseSupplier");
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Proveedor"), "Aceros del Cachapoal Ltda");
		assertEquals("", factorings(w));
		ProgramaTest.enEDT(() -> { ((javax.swing.JCheckBox) VentasVentanasTest.campo(w, "clientCheckBox")).setSelected(false); return null; });
		assertEquals("7201", factorings(w));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });

		// Listado de Cheques Factorizados, Proveedor Factoring Sur: sólo el cheque del 7202 (el proveedor elegido no se mandaba: salían los dos).
		EventQueue.invokeLater(() -> new ChequesFactorizadosDialog((javax.swing.JFrame) null, false));
		Window l = VentasVentanasTest.dialogo("Listado de Cheques Factorizados");
		VentasVentanasTest.accion(l, "seleccionarProveedor");
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Proveedor"), "Factoring Sur");
		VentasVentanasTest.clic(l, "Consultar");
		JTable t = (JTable) VentasVentanasTest.campo(l, "tablaCheques");
		assertEquals("7202", ProgramaTest.esperar(() -> t.getRowCount() == 1 ? "" + t.getValueAt(0, 1) : null));
		ProgramaTest.enEDT(() -> { l.dispose(); return null; });

		// Listado de Facturas Factorizadas, Proveedor Factoring Sur: sólo la factura 7302, la que cedió a él (el proveedor no se mandaba).
		for (String c : new String[] { "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo, Factorizada) VALUES(7301, 33, 7301, 20261215, 71, "
				+ "50000, 50000, 1), (7302, 33, 7302, 20261215, 71, 60000, 60000, 1)", "INSERT INTO Factoring(Id, Tipo, Fecha, IdProveedor, MontoDoctos) VALUES(7203, "
				+ "2, 20261216, 71, 50000), (7204, 2, 20261216, 72, 60000)", "INSERT INTO ItemFactoring(Id, IdFactoring, Orden, IdDocumento, Monto) VALUES(7203, 7203, "
				+ "1, 7301, 50000), (7204, 7204, 1, 7302, 60000)" })
			SCon.ejecutarAparte(AppContext.Session, c);
		EventQueue.invokeLater(() -> new FactoredInvoiceListDialog((javax.swing.JFrame) null, false));
		Window fa = VentasVentanasTest.dialogo("Listado de Facturas Factorizadas");
		VentasVentanasTest.accion(fa, "chooseSupplier");
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Proveedor"), "Factoring Sur");
		VentasVentanasTest.clic(fa, "Consultar");
		JTable ft = (JTable) VentasVentanasTest.campo(fa, "invoiceTable");
		assertEquals("7302", ProgramaTest.esperar(() -> ft.getRowCount() == 1 ? "" + ft.getValueAt(0, 3) : null));
		ProgramaTest.enEDT(() -> { fa.dispose(); return null; });
	}

	// Registro de Pagos de Clientes, TARJ.CRÉDITO a Banco Estado: Cuenta destino dice "Banco Estado - 2345678901" al elegirla y al reabrir el pago
	// (decía "Banco Estado - 2345678901 - 2345678901").
	@Test
	void tarjetaMuestraSuCuentaUnaVez() throws Exception {
		EventQueue.invokeLater(() -> new CardPaymentDialog((JDialog) null, true, new java.math.BigDecimal(30000)));
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Cuenta"), "2345678901");
		Window w = VentasVentanasTest.dialogo("Datos del Pago con T.Crédito");
		assertEquals("Banco Estado - 2345678901", VentasVentanasTest.textos(w, "accountField"));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });

		EventQueue.invokeLater(() -> new CardPaymentDialog((JDialog) null, true, PagosReabiertos14Test.detalle(72, "OP-9911", 30000), false));
		Window r = VentasVentanasTest.dialogo("Datos del Pago con T.Crédito");
		assertEquals("Banco Estado - 2345678901", VentasVentanasTest.textos(r, "accountField"));
		ProgramaTest.enEDT(() -> { r.dispose(); return null; });
	}

	// Pago de Cliente, un cheque reabierto, Modificar, su ventana, otra plaza, Aceptar: la fila muestra su Fecha Cheque (quedaba vacía hasta Guardar).
	// Pago a Proveedor, nuestro cheque reabierto, Modificar, su ventana, Fecha HOY, Aceptar, Guardar: se guarda con la fecha nueva (quedaba la anterior).
	@Test
	void chequeReabiertoMuestraYGuardaSuFecha() throws Exception {
		int id = cheque(25000);
		EventQueue.invokeLater(() -> new CustomerPaymentDialog((JDialog) null, false, id));
		Window w = VentasVentanasTest.dialogo("Pago de Cliente");
		VentasVentanasTest.paso(w, "Modificar");
		JTable t = (JTable) VentasVentanasTest.campo(w, "instrumentTable");
		Boletas6Test.dobleClick(t, 0);
		Window ch = VentasVentanasTest.dialogo("Datos del Cheque.");
		Boletas6Test.escribir(ch, "plazaField", "Rengo");
		VentasVentanasTest.clic(ch, "Aceptar");
		ProgramaTest.esperar(() -> !ch.isShowing());
		assertEquals("Rengo " + new reutil.Fecha(20271220), ProgramaTest.enEDT(() -> t.getValueAt(0, 4) + " " + t.getValueAt(0, 2)));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });

		Payment p = new Payment();
		p.supplierId = 71;
		PaymentDetail d = PagosReabiertos14Test.detalle(72, "8001", 15000); // como lo deja ChequeAccountDialog
		d.date = new reutil.Fecha(20271220);
		p.setCheque(d);
		int idProv = AppContext.CatalogService.savePayment(AppContext.Session, p);
		EventQueue.invokeLater(() -> new ProviderPaymentDialog((JDialog) null, false, idProv));
		Window w2 = VentasVentanasTest.dialogo("Pago a Proveedor");
		VentasVentanasTest.paso(w2, "Modificar");
		Boletas6Test.dobleClick((JTable) VentasVentanasTest.campo(w2, "detailTable"), 0);
		Window ch2 = VentasVentanasTest.dialogo("Datos del Cheque.");
		VentasVentanasTest.accion(ch2, "openDateDialog");
		VentasVentanasTest.clic(VentasVentanasTest.dialogo("Indique la fecha"), "HOY");
		VentasVentanasTest.clic(ch2, "Aceptar");
		ProgramaTest.esperar(() -> !ch2.isShowing());
		VentasVentanasTest.paso(w2, "Guardar");
		reutil.Fecha hoy = new reutil.Fecha();
		assertNotNull(ProgramaTest.esperar(() -> hoy.compareTo(AppContext.CatalogService.getPayment(AppContext.Session, idProv).detail.chequeDate) == 0),
				"" + AppContext.CatalogService.getPayment(AppContext.Session, idProv).detail.chequeDate);
		ProgramaTest.enEDT(() -> { w2.dispose(); return null; });
	}
}
