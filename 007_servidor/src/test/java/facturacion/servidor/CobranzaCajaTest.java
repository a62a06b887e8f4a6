package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.BankAccount;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Tesorería > Cobranza y Caja y Bancos: lo que sus ventanas leen de los cobros, cheques, factorings, cuentas y gastos.
class CobranzaCajaTest {

	static final String RUT = "66.666.666-6";
	@TempDir static Path carpeta;
	static ReportService_ rs = new ReportService_();
	static DataAccess_ da = new DataAccess_();
	static CatalogService_ cs = new CatalogService_();
	static Usuario admin;

	static void sql(String... cs) throws Exception {
		for (String c : cs) SCon.ejecutarAparte(admin, c);
	}

	// Cliente 1 con FE 10 (vendedor 5, neto 1000, total 1190), boleta 11 (vendedor 5, total 500) y NC 12 con saldo 100; una factura de
	// compra 13 del mismo número; cobros: 1190 en efectivo a la FE, 500 a la boleta, 300 de la compra.
	@BeforeAll
	static void prender() throws Exception {
		admin = new Prueba(carpeta, RUT).admin;
		String doc = "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, IdProveedor, IdVendedor, Neto, Total, Saldo) VALUES(";
		String pago = "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, IdProveedor, MedioPago, Monto) VALUES(";
		for (String c : new String[] {"MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Ana', '1-9')", "INSERT INTO Empleado(Id, Nombre) VALUES(5, 'Pedro')",
				"INSERT INTO Vendedor(IdEmpleado) VALUES(5)", "INSERT INTO Empleado(Id, Nombre) VALUES(6, 'Rosa')",
				doc + "10, 0, 33, 10, 20261201, 20261201, 1, 0, 5, 1000, 1190, 0)", doc + "11, 0, 39, 11, 20261202, 20261202, 1, 0, 5, 420, 500, 0)",
				doc + "12, 0, 61, 12, 20261203, 20261203, 1, 0, 0, 84, 100, 100)", doc + "13, 1, 33, 10, 20261204, 20261204, 0, 1, 0, 252, 300, 0)",
				pago + "1, 1, 20261205, 1, 0, 'EF', 1190)", pago + "2, 2, 20261205, 1, 0, 'EF', 500)", pago + "3, 3, 20261205, 0, 1, 'EF', 300)",
				"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(1, 10, 1190), (2, 11, 500), (3, 13, 300)"}) sql(c);
	}

	// Informe de Total de Pagos Recibidos por Vendedor: "todo" son todos los cobros de ventas (no los pagos de compras), "boletas" las boletas,
	// "otros" las facturas; sin IVA, en la proporción del neto.
	@Test
	void cobrosPorVendedor() throws Exception {
		assertEquals(1690, rs.totalPaymentsBySeller(admin, 0, null, null, 5, false, false, -1, null, 1).getLong(0, 2));
		assertEquals(500, rs.totalPaymentsBySeller(admin, 0, null, null, 5, true, false, -1, null, 1).getLong(0, 2));
		assertEquals(1190, rs.totalPaymentsBySeller(admin, 0, null, null, 5, false, true, -1, null, 1).getLong(0, 2));
		assertEquals(1000, rs.totalPaymentsBySeller(admin, 0, null, null, 5, false, true, -1, null, 0).getLong(0, 2));
	}

	// Listado de Factorings abre el factoring de facturas (Tipo 2) de la columna 0; los de cheques (Tipo 1) son del otro listado.
	@Test
	void factoringsDeFacturas() throws Exception {
		sql("INSERT INTO Factoring(Id, Tipo, Fecha, MontoDoctos) VALUES(4, 2, 20261206, 1190), (5, 1, 20261206, 500)",
				"INSERT INTO ItemFactoring(Id, IdFactoring, Orden, IdDocumento, Monto) VALUES(1, 4, 1, 10, 1190)");
		Informe f = rs.listFactorings(admin, 0, 1, -1, null, false, true);
		assertEquals(1, f.size());
		assertEquals(4, f.get(0, 0));
		assertEquals(1190, f.getLong(0, 9)); // no pagada por el cliente
		assertEquals(5, rs.buildFactoringReport(admin, 0, -1, -1, null, false, false).get(0, 0));
		// Factoring de Facturas cede la factura que busca por su monto, menos lo pagado, y rechaza la ya factorizada
		sql("UPDATE Documento SET Factorizada=1, Saldo=190 WHERE Id=10");
		facturacion.ent.Invoice fe = da.findInvoice(admin, 10, 33);
		assertEquals(1190, fe.montoDocumento.valor.longValue());
		assertEquals(1000, fe.montoPagado.longValue());
		assertEquals(1, fe.factorizada);
		sql("UPDATE Documento SET Factorizada=0, Saldo=0 WHERE Id=10");
	}

	// Movimientos en Cuenta: el depósito, el gasto pagado desde la cuenta (que abre el gasto), el cargo y el traspaso, con el saldo.
	@Test
	void movimientosDeLaCuenta() throws Exception {
		sql("INSERT INTO CuentaBancaria(Id, Tipo) VALUES(7, 3)",
				"INSERT INTO Deposito(Id, Fecha, IdCuenta, Monto) VALUES(1, 20261201, 7, 1000)",
				"INSERT INTO Pago(Id, Numero, Fecha, Gasto, IdCuenta, Monto) VALUES(80, 80, 20261202, 1, 7, 300)",
				"INSERT INTO CargoCuenta(Id, Fecha, IdCuenta, Monto) VALUES(1, 20261203, 7, 50)",
				"INSERT INTO TraspasoCuenta(Id, Fecha, IdCuentaOrigen, IdCuentaDestino, Monto) VALUES(1, 20261204, 7, 1, 100)");
		Informe m = rs.getAccountMovements(admin, 0, 7, null, false, false);
		assertEquals(4, m.size());
		assertEquals(80, m.getExtraInt(1, "IdGasto"));
		assertEquals(1, m.getExtraInt(2, "IdCargo"));
		assertEquals(1, m.getExtraInt(3, "IdTransferenciaInt"));
		assertEquals(550, m.getLong(3, 6));
		// un depósito en efectivo desde la caja: entra al banco (abre el depósito) y sale de la caja
		facturacion.ent.Deposit dep = new facturacion.ent.Deposit();
		dep.date = new Fecha(20261205);
		dep.destinationId = 7;
		dep.amount = new BigDecimal(200);
		facturacion.ent.DepositItem it = new facturacion.ent.DepositItem();
		it.accountId = 1;
		it.amount = new BigDecimal(200);
		dep.items.add(it);
		int idDep = da.insertDeposit(admin, dep);
		assertEquals(1, da.findDeposit(admin, idDep).items.size());
		m = rs.getAccountMovements(admin, 0, 7, null, false, false);
		assertEquals(idDep, m.getExtraInt(4, "idDeposito"));
		assertEquals(750, m.getLong(4, 6));
		// la caja: los cobros y el pago en efectivo sin cuenta (1190 + 500 - 300) y el depósito hecho desde ella (200)
		Informe caja = rs.getAccountMovements(admin, 0, 1, new reutil.Periodo(new Fecha(20261205), new Fecha(20261205)), false, false);
		assertEquals(4, caja.size());
		assertEquals(1190, caja.getLong(3, 6));
		// Totales en Caja: la caja y la caja chica son lo de sus cuentas (con el traspaso de 100 a la caja y uno de 40 de la caja a la caja chica)
		sql("INSERT INTO TraspasoCuenta(Id, Fecha, IdCuentaOrigen, IdCuentaDestino, Monto) VALUES(2, 20261205, 1, 2, 40)");
		facturacion.ent.CashBankTotals t = cs.cashBankTotals(admin, new Fecha(20261205));
		assertEquals(1250, t.caja);
		assertEquals(40, t.cajaChica);
		Informe bancos = cs.cashBankTotals(admin, new Fecha(20261231)).bancos;
		boolean esta = false;
		for (int i = 0; i < bancos.size(); i++) esta |= bancos.getLong(i, 2) == 750;
		assertTrue(esta);
	}

	// Movimientos en Cuenta, con cualquiera de las dos casillas Proyectar: el cheque a fecha del 20-01-2027 de un pago del 10-12 va en su fecha,
	// aunque pase del período (la primera lo dejaba fuera; la segunda, en la fecha del pago).
	@Test
	void chequeAFechaProyectado() throws Exception {
		sql("INSERT INTO CuentaBancaria(Id, Tipo) VALUES(8, 3)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, MedioPago, IdCuenta, FechaCheque, Monto) VALUES(81, 81, 20261210, 1, 'CH', 8, 20270120, 119)");
		reutil.Periodo diciembre = new reutil.Periodo(new Fecha(20261201), new Fecha(20261215));
		for (boolean futuros : new boolean[] {false, true})
			assertEquals("20-01-2027", "" + rs.getAccountMovements(admin, 0, 8, diciembre, !futuros, futuros).get(0, 0));
	}

	// Deuda por cliente: la columna 9 son las notas de crédito a favor del cliente (StatementPrinter); Consulta de Deuda de Cliente: la
	// deuda en el primer total, lo sin aplicar de la nota en el extra saldo y los cheques sin cobrar en las columnas que recorta.
	@Test
	void deudaDelCliente() throws Exception {
		sql("UPDATE Documento SET Saldo=190 WHERE Id=10",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, NumeroCheque, Monto) VALUES(90, 90, 20261207, 1, 'CH', '777', 50)");
		Informe d = rs.getDebtsByClient(admin, 0, -1, null, null, -1, -1, -1, true);
		assertEquals(100, d.getLong(0, 9));
		assertEquals("Cheques en Cartera", d.getTitulo(10));
		assertEquals(190L, rs.getClientDebt(admin, 1, true, true, -1).getTotal(0));
		assertEquals(100, rs.getUnappliedCreditNotes(admin, 0, 1, -1, null, true).getExtraLong(0, "saldo"));
		Informe ch = rs.getChecks(admin, 0, -1, -1, null, null, 1, 0, "CH", null, null, -1, false);
		assertEquals(12, ch.getNCols());
		assertEquals("777", ch.get(0, 5));
		sql("UPDATE Documento SET Saldo=0 WHERE Id=10");
	}

	// Un cheque de PaymentDialog (su fecha y plaza en ChequeDialog) se lee con ellas; Pago de Cliente ve en allocations la cuenta de destino
	// y, al guardar desde ahí, el cobro conserva sus documentos.
	@Test
	void chequeYCuentaDeDestino() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(14, 33, 14, 20261208, 1, 100, 100)");
		Payment p = new Payment();
		p.clientId = 1;
		p.type = "CH";
		p.amount = new BigDecimal(100);
		p.detail = new facturacion.ent.PaymentDetail();
		p.detail.date = new Fecha(20261220);
		p.detail.plaza = "SANTIAGO";
		p.detail.number = "123";
		p.detail.account = "555666";
		p.detail.accountId = 2;
		PaymentAllocation a = new PaymentAllocation();
		a.documentId = 14;
		a.amount = new BigDecimal(100);
		p.allocations.add(a);
		int id = cs.savePayment(admin, p);
		Payment leido = cs.getPayment(admin, id);
		assertEquals(20261220, leido.detail.chequeDate.toInt());
		assertEquals("SANTIAGO", leido.detail.plaza);
		assertEquals("555666", leido.detail.accountNumber);
		assertEquals(123, leido.detail.numero);
		assertEquals("CH", leido.kind);
		Payment enVentana = da.getPaymentInfo(admin, id).payment;
		assertEquals(2, ((facturacion.ent.AccountAllocation) enVentana.allocations.get(0)).accountId);
		enVentana.comment = "revisado";
		cs.savePayment(admin, enVentana);
		Payment guardado = cs.getPayment(admin, id);
		assertEquals(1, guardado.allocations.size());
		assertEquals(14, ((PaymentAllocation) guardado.allocations.get(0)).documentId);
		assertEquals("555666", guardado.detail.account);
	}

	// Una empresa nueva tiene su caja y su caja chica; una cuenta de Definición de Cuentas Bancarias es de banco (Tipo 3), con sus cuentas por omisión.
	@Test
	void cajasYCuentas() throws Exception {
		assertEquals("CAJA", da.findCashAccount(admin).name);
		assertEquals(2, da.findPettyCashAccount(admin).type);
		assertEquals(1, da.getBankAccount(admin, 1).cashType); // Transferencia interna entre Cajas muestra CAJA por él (si no, CAJA CHICA)
		BankAccount c = new BankAccount();
		c.type = 1; // corriente
		c.number = "00-1";
		c.defaultChequePayments = 1;
		int id = da.insertBankAccount(admin, c);
		BankAccount leida = da.getBankAccount(admin, id);
		assertEquals(3, leida.type);
		assertEquals("00-1", leida.name);
		assertEquals("00-1", leida.numero); // la Cuenta Origen de Listado de Cheques Emitidos
		assertEquals(id, leida.code); // la que Transferencia interna entre Bancos traspasa
		assertEquals(1, leida.defaultChequePayments);
		// Transferencia interna entre Bancos muestra el banco por el bankCode de la cuenta
		sql("INSERT INTO Banco(Id, Codigo, Nombre) VALUES(8, '012', 'Banco Estado')", "UPDATE CuentaBancaria SET IdBanco=8 WHERE Id=" + id);
		assertEquals("Banco Estado", da.getBankName(admin, da.getBankAccount(admin, id).bankCode));
		// Movimientos en Cuenta abre en Transferencia interna entre Bancos el traspaso guardado ahí (el tipo especial), no el de Caja a Caja Chica
		facturacion.ent.CashTransfer t = new facturacion.ent.CashTransfer(), caja = new facturacion.ent.CashTransfer();
		t.type = facturacion.ent.CashTransfer.TYPE_BANK_TRANSFER;
		t.date = new Fecha(20261229);
		t.originAccount = id;
		t.destinationAccount = caja.destinationAccountId = 2;
		t.amount = caja.amount = 10;
		cs.insertTransfer(admin, t);
		caja.date = new Fecha(20261230);
		caja.originAccountId = 1;
		cs.insertCashTransfer(admin, caja);
		Informe m = rs.getAccountMovements(admin, 0, 2, new reutil.Periodo(new Fecha(20261229), new Fecha(20261230)), false, false);
		assertEquals(facturacion.ent.CashTransfer.SPECIAL_TRANSFER, m.getExtraInt(0, "tipoTransferencia"));
		assertNotEquals(facturacion.ent.CashTransfer.SPECIAL_TRANSFER, m.getExtraInt(1, "tipoTransferencia"));
	}

	// Cheques Emitidos: el banco del cheque a un proveedor o de un gasto es el de la cuenta propia en que se giró; Cheques Recibidos: el banco
	// es el del cheque, y la cuenta de destino, la del depósito en que se depositó. Ambos filtran sin cobrar (0) y cobrados (1).
	@Test
	void bancoYCuentaDeLosCheques() throws Exception {
		sql("INSERT INTO Banco(Id, Codigo, Nombre) VALUES(30, '030', 'Banco Estado'), (31, '031', 'Banco Santander')",
				"INSERT INTO CuentaBancaria(Id, IdBanco, Numero, Tipo) VALUES(30, 30, '2345678901', 3)", "MERGE INTO Cliente(Id, Nombre, Rut) VALUES(30, 'Rio Claro', '2-7')",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, IdBanco, NumeroCheque, Monto) VALUES(130, 130, 20261215, 30, 'CH', 31, '3301', 200)");
		Payment p = new Payment();
		p.supplierId = 30;
		p.type = "CH";
		p.amount = new BigDecimal(476);
		p.detail = new facturacion.ent.PaymentDetail();
		p.detail.number = "7788";
		p.detail.accountId = 30;
		cs.savePayment(admin, p);
		assertEquals("Banco Estado", rs.listarChequesEmitidos(admin, 0, -1, null, null, 30, 0, Payment.TIPO_AMBOS, null, "7788").get(0, 3));
		assertEquals(0, rs.listarChequesEmitidos(admin, 0, -1, null, null, 30, 1, Payment.TIPO_AMBOS, null, "7788").size()); // sin cobrar: no está entre los cobrados
		// "Marcar como Cobrado" manda el id de la columna 0
		cs.actualizarFechaCobro(admin, new java.util.Vector<>(java.util.List.of(rs.listarChequesEmitidos(admin, 0, -1, null, null, 30, 0, Payment.TIPO_AMBOS, null, "7788").getInt(0, 0))), new Fecha(20261218));
		assertEquals(1, rs.listarChequesEmitidos(admin, 0, -1, null, null, 30, 1, Payment.TIPO_AMBOS, null, "7788").size());
		facturacion.ent.Expense g = new facturacion.ent.Expense();
		g.date = new Fecha(20261215);
		g.amount = new BigDecimal(12000);
		p.id = 0;
		p.supplierId = 0;
		p.detail.number = "7791";
		da.insertExpense(admin, g, p);
		assertEquals("Banco Estado", rs.listarChequesEmitidos(admin, 0, -1, null, null, -1, -1, Payment.TIPO_GASTOS, null, "7791").get(0, 3)); // de gastos
		facturacion.ent.Deposit d = new facturacion.ent.Deposit();
		d.destinationId = 30;
		da.depositarCheques(admin, d, new java.util.Vector<Object>(java.util.List.of(130)));
		Informe r = rs.queryChecks(admin, 0, -1, 30, null, null, -1, 1, null, null, null, -1, false); // depositado: entre los cobrados
		assertEquals(1, r.size());
		assertEquals("Banco Santander", r.get(0, 3));
	}

	// Una forma de entrega de fondos en uso por una solicitud no se elimina (FundRequestDialog la lee al abrirla).
	@Test
	void formaDeEntregaEnUso() throws Exception {
		sql("INSERT INTO FormaEntregaFondos(Id, Nombre) VALUES(1, 'Transferencia')",
				"INSERT INTO SolicitudFondos(Id, Fecha, IdEmpleado, IdFormaEntrega, Monto) VALUES(1, 20261201, 5, 1, 1000)");
		assertThrows(reutil.CException.class, () -> da.deleteFundsDeliveryMethod(admin, 1));
		assertEquals("Transferencia", da.findDelivery(admin, 1).name);
		// DeliveryFormDialog la lista y la devuelve como la leen Solicitud de Fondos (DeliveryForm) y Mantención de Formas de Entrega (CentroCosto)
		assertEquals("Transferencia", ((facturacion.ent.DeliveryForm) da.listDeliveryForms(admin, 2).get(0)).name);
		assertEquals(1, ((facturacion.ent.CentroCosto) da.getDeliveryForm(admin, 1)).id);
	}

	// El contacto de un cliente de Datos de Contactos (Contact2) es el Contact que toman las ventanas de cobranza; Datos de Vendedores elige
	// entre los empleados que aún no son vendedores, las demás entre todos; Listado de Documentos con Vendedor da el número en la columna 2.
	@Test
	void contactosYVendedores() throws Exception {
		facturacion.ent.Contact2 c = new facturacion.ent.Contact2();
		c.clientId = 1;
		c.name = "Maria";
		c.phone1 = "22334455";
		int id = da.insertContact(admin, c);
		facturacion.ent.Contact leido = da.getContact(admin, id);
		assertEquals("22334455", leido.phone);
		assertEquals(1, leido.clientId);
		assertEquals(1, da.searchEmployees(admin, 1, "", facturacion.ent.Employee.KIND_SELLER, false).size()); // Rosa
		assertEquals(2, da.searchEmployees(admin, 1, "", facturacion.ent.Employee.KIND_EMPLOYEE, false).size());
		Informe docs = rs.listDocumentsWithSellers(admin, 0, 5, -1, null, true);
		assertEquals(10L, docs.getLong(0, 2));
		assertEquals(33, docs.getExtraInt(0, "tipo"));
	}

	// Rendición de Fondos: el monto es el de los gastos que rinde (el vale que se agrega después de guardarla), con su documento y proveedor.
	@Test
	void rendicionDeFondos() throws Exception {
		sql("INSERT INTO Rendicion(Id, Fecha, IdEmpleado, Folio, Monto) VALUES(1, 20261210, 5, '1', 0)",
				"INSERT INTO Pago(Id, Numero, Fecha, Gasto, IdRendicion, TipoDocto, NumeroDocto, NombreProveedor, Monto) VALUES(70, 70, 20261210, 1, 1, "
				+ facturacion.ent.DocumentTypes.VALE + ", 3001, 'Sodimac', 120)");
		assertEquals(120, cs.getRendition(admin, 1).monto);
		assertEquals(120, rs.listFundReports(admin, 0, null, -1, false).getLong(0, 3));
		Informe docs = cs.getDocumentosRendicion(admin, 1);
		assertEquals("Sodimac", docs.get(0, 1));
		assertEquals(facturacion.ent.DocumentTypes.VALE, docs.getExtraInt(0, "Tipo"));
	}

	// Caja Diaria de todas las sucursales (-1, la casilla sin marcar): el cobro en efectivo de una factura de otro día.
	@Test
	void cajaDiariaDeTodasLasSucursales() throws Exception {
		sql("INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(20, 33, 20, 20270101, 1, 400, 0)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(100, 100, 20270105, 1, 'EF', 400)",
				"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(100, 20, 400)");
		assertEquals(400, da.getCaja(admin, 0, -1, new Fecha(20270105)).efectivoOtrosDias);
	}

	// Correcciones de Saldos: el saldo inicial de la caja a una fecha es su saldo ese día, más lo que entra después, en Movimientos en Cuenta y
	// Totales en Caja (lo anterior, el cobro de 400 del 5, no cuenta).
	@Test
	void saldoInicialDeLaCaja() throws Exception {
		sql("INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(101, 101, 20270103, 1, 'EF', 400), (102, 102, 20270111, 1, 'EF', 30)");
		facturacion.ent.AccountBalance b = new facturacion.ent.AccountBalance();
		b.accountId = 1;
		b.date = new Fecha(20270110);
		b.balance = 50000;
		cs.insertBalance(admin, b);
		assertEquals(50030, cs.cashBankTotals(admin, new Fecha(20270111)).caja);
		Informe m = rs.getAccountMovements(admin, 0, 1, new reutil.Periodo(new Fecha(20270110), new Fecha(20270111)), false, false);
		assertEquals(2, m.size());
		assertEquals(50030, m.getLong(1, 6));
	}
}
