package facturacion.servidor;

import static facturacion.servidor.Prueba.campo;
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
import facturacion.ent.AccountBalance;
import facturacion.ent.BankAccount;
import facturacion.ent.CashTransfer;
import facturacion.ent.Charge;
import facturacion.ent.ContactoCobranza;
import facturacion.ent.FollowUpStatus;
import facturacion.ent.Lista;
import facturacion.ent.Payment;
import facturacion.ent.RequestLine;
import facturacion.ent.Solicitud;
import reutil.CException;
import reutil.Concepto;
import reutil.Fecha;
import reutil.Hora;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Caja, bancos, cheques, cobranza y fondos, como los usa el cliente (Naming.lookup), contra el servidor prendido en puertos libres con H2
// en una carpeta temporal.
class PagosTest {

	static final String RUT = "44.444.444-4";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Banco(Id, Codigo, Nombre) VALUES(5, '037', 'Santander')",
				"INSERT INTO CuentaBancaria(Id, IdBanco, Numero, Tipo, PorDefecto) VALUES(3, 5, '123-4', 3, 1)");
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(9, 'Rosa')");
	}

	// Cargo en cuenta bancaria: guardado (con quién lo registró), leído, cambiado y eliminado.
	@Test
	void cargoEnCuenta() throws Exception {
		Charge c = new Charge();
		c.account = 3;
		c.type = 1;
		c.date = new Fecha(20261201);
		c.amount = new BigDecimal("15000");
		c.description = "Comisión";
		c.id = da.insertCharge(admin, c);
		Charge leido = da.getCharge(admin, c.id);
		assertEquals("ADMIN", leido.user);
		assertEquals(0, new BigDecimal("15000").compareTo(leido.amount));
		leido.description = "Mantención";
		da.updateCharge(admin, leido);
		assertEquals("Mantención", da.getCharge(admin, c.id).description);
		da.deleteCharge(admin, c.id);
		assertNull(da.getCharge(admin, c.id));
	}

	// Traspaso de caja chica a caja: las cuentas se hallan por su tipo; uno a la misma cuenta se rechaza.
	@Test
	void traspasoEntreCajas() throws Exception {
		BankAccount caja = da.findCashAccount(admin), chica = da.findPettyCashAccount(admin);
		assertEquals(1, caja.id);
		assertEquals(2, chica.id);
		CashTransfer t = new CashTransfer();
		t.originAccountId = chica.id;
		t.destinationAccountId = caja.id;
		t.date = new Fecha(20261202);
		t.amount = 8000;
		t.id = cs.insertCashTransfer(admin, t);
		assertEquals(8000, cs.findCashTransfer(admin, t.id).amount);
		assertEquals(2, cs.findCashTransfer(admin, t.id).originAccountId);
		t.destinationAccountId = chica.id;
		assertThrows(CException.class, () -> cs.updateCashTransfer(admin, t));
		assertEquals(3, da.getDefaultAccount(admin).id);
		Vector<Integer> tipos = new Vector<Integer>();
		tipos.add(1);
		tipos.add(2);
		assertEquals(2, da.getAccounts(admin, tipos, 1).size());
		assertEquals("Santander - 123-4", da.getAccountDescription(admin, 3));
	}

	// Correcciones de saldo de una cuenta, por fecha.
	@Test
	void correccionesDeSaldo() throws Exception {
		AccountBalance b = new AccountBalance();
		b.accountId = 3;
		b.date = new Fecha(20261110);
		b.balance = 500000;
		cs.insertBalance(admin, b);
		b.id = 0;
		b.date = new Fecha(20261001);
		b.balance = 300000;
		b.id = cs.insertBalance(admin, b);
		Vector v = cs.getBalanceCorrections(admin, 3);
		assertEquals(2, v.size());
		assertEquals(300000, ((AccountBalance) v.get(0)).initialBalance);
		cs.removeBalance(admin, b.id);
		assertNull(cs.findBalance(admin, b.id));
	}

	// Solicitud de fondos con sus cuentas: guardada, hallada, listada por empleado y por cuenta; no entrega más que lo pedido.
	@Test
	void solicitudDeFondos() throws Exception {
		Solicitud s = new Solicitud();
		s.date = new Fecha(20261205);
		s.employeeId = 9;
		s.amount = 40000;
		s.project = "Feria";
		RequestLine l = new RequestLine();
		l.accountId = 2;
		l.amount = 25000L;
		s.lines.add(l);
		s.id = cs.insertRequest(admin, s);
		Solicitud leida = cs.findRequest(admin, s.id);
		assertEquals("Feria", leida.project);
		assertEquals(25000L, ((RequestLine) leida.lines.get(0)).amount);
		Informe inf = cs.listFundRequests(admin, 9);
		assertEquals(1, inf.size());
		assertEquals(s.id, ((Integer) inf.getExtra(0, "Id")).intValue());
		Periodo diciembre = new Periodo(new Fecha(20261201), new Fecha(20261231));
		assertEquals(1, rs.listFundRequests(admin, 0, diciembre, 0, 2, 0, false).size());
		assertEquals(0, rs.listFundRequests(admin, 0, diciembre, 0, 3, 0, false).size());
		l.amount = 50000L;
		assertThrows(CException.class, () -> cs.updateRequest(admin, s));
		cs.deleteRequest(admin, s.id);
		assertNull(cs.findRequest(admin, s.id));
	}

	// Lista de pagos con su estado por omisión y sus pagos; la plaza y el cobro de un cheque en una cuenta.
	@Test
	void listaDePagosYCheques() throws Exception {
		Concepto estado = new Concepto();
		estado.nombre = "En cartera";
		estado.porDefecto = 1;
		estado.id = da.insertPaymentListStatus(admin, estado);
		assertEquals("En cartera", da.getDefaultEstado(admin).nombre);
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(70, 70, 20261203, 1, 'CH', 9000)");
		Lista lista = new Lista();
		lista.title = "Cheques de diciembre";
		lista.estadoId = estado.id;
		lista.paymentRefs.add(70);
		lista.id = da.insertChequeList(admin, lista);
		assertEquals("ADMIN", da.getChequeList(admin, lista.id).registerUser);
		assertEquals(70, da.getChequeList(admin, lista.id).paymentRefs.get(0));
		assertThrows(CException.class, () -> da.deletePaymentListStatus(admin, estado.id));
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(70);
		cs.registerCollection(admin, ids, new Fecha(20261210), 3);
		assertEquals(3, ((Payment) cs.getListPayments(admin, ids).get(0)).detail.accountId);
		da.deleteChequeList(admin, lista.id);
		assertNull(da.getChequeList(admin, lista.id));
	}

	// Gestión de cobranza de un cliente: sus contactos (con hora y modo) en orden, el último primero; sus futuros contactos y retiros pendientes.
	@Test
	void gestionDeCobranza() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO ModoContactoCliente(Id, NombreCorto) VALUES(4, 'Teléfono')", "MERGE INTO Cliente(Id, Nombre) VALUES(1, 'Ana')");
		ContactoCobranza c = new ContactoCobranza();
		c.idCliente = 1;
		c.idEmpleado = 9;
		c.idModo = 4;
		c.fecha = new Fecha(20261211);
		c.hora = new Hora(103000);
		int primero = da.agregarContactoCobranza(admin, c);
		c.hora = new Hora(160000);
		int segundo = da.agregarContactoCobranza(admin, c);
		ContactoCobranza leido = da.obtenerContactoCobranza(admin, primero);
		assertEquals(103000, leido.hora.getSQL());
		assertEquals("ADMIN", leido.usuario);
		facturacion.ent.ClienteGestiones g = da.getClienteGestiones(admin, 1);
		assertEquals(segundo, g.gestion.id);
		assertEquals(primero, da.getGestionAnterior(admin, segundo).id);
		assertEquals(segundo, da.getGestionSiguiente(admin, primero).id);
		assertNull(da.getGestionSiguiente(admin, segundo));
		SCon.ejecutarAparte(admin, "INSERT INTO SeguimientoCobranza(Id, IdCliente, Fecha, Estado) VALUES(1, 1, 20261220, 1)",
				"INSERT INTO SeguimientoCobranza(Id, IdCliente, Fecha, Estado) VALUES(2, 1, 20261220, 2)");
		FollowUpStatus r = new FollowUpStatus();
		r.clientId = 1;
		r.availableDate = new Fecha(20261215);
		r.status = FollowUpStatus.PENDING;
		cs.addWithdrawal(admin, r);
		g = da.getClienteGestiones(admin, 1);
		assertEquals(1, g.agendados.size());
		assertEquals(1, g.disponibles.size());
		da.eliminarContactoCobranza(admin, segundo);
		assertNull(da.obtenerContactoCobranza(admin, segundo));
	}

	// Crédito: la situación del cliente (vencido, no vencido, notas de crédito, límite) y la solicitud de venta sin crédito que se autoriza.
	@Test
	void creditoDelCliente() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, LimiteCredito) VALUES(2, 'Luis', 100000)");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Tipo, Numero, Fecha, FechaVencimiento, IdCliente, Total, Saldo) VALUES(33, 501, 20200101, 20200131, 2, 30000, 30000)",
				"INSERT INTO Documento(Tipo, Numero, Fecha, FechaVencimiento, IdCliente, Total, Saldo) VALUES(33, 502, 20200101, 29991231, 2, 20000, 20000)");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(61, 9, 20200105, 2, 5000, 5000)");
		facturacion.ent.CustomerCredit c = da.getCreditSituation(admin, 2);
		assertEquals(0, c.overdue.compareTo(new BigDecimal(30000)));
		assertEquals(0, c.notDue.compareTo(new BigDecimal(20000)));
		assertEquals(0, c.creditNotes.compareTo(new BigDecimal(5000)));
		assertEquals(55000, c.getMaxNewSale());
		assertEquals(3, c.recentSales.size());
		facturacion.ent.AuthorizationRequest r = new facturacion.ent.AuthorizationRequest(null, "ADMIN", "cliente antiguo");
		r.requestedAmount = 70000;
		r.id = cs.sendAuthorizationRequest(admin, r);
		assertEquals(0, cs.pollAuthorization(admin, r.id).status);
		facturacion.ent.AuthorizationResponse a = new facturacion.ent.AuthorizationResponse();
		a.requestId = r.id;
		a.responseType = facturacion.ent.AuthorizationRequest.AUTHORIZED;
		a.amount = 60000;
		cs.respondAuthorization(admin, a);
		a = cs.pollAuthorization(admin, r.id);
		assertEquals(facturacion.ent.AuthorizationRequest.STATUS_ACCEPTED, a.status);
		assertEquals(60000, a.amount);
		assertEquals("ADMIN", a.reviewer);
	}

	// Pago de más: el exceso queda como sobrante del cliente (el documento que Registro de Pago sobre Factura de Venta pide con el cliente) y se
	// reasigna a otra deuda; la combinación de deudas que calza con un monto.
	@Test
	void sobranteYDeudas() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(3, 'Eva')");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(801, 33, 801, 20261101, 3, 1000, 1000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(802, 33, 802, 20261102, 3, 700, 700)");
		Vector<Integer> clientes = new Vector<Integer>();
		clientes.add(3);
		Vector v = cs.findDebtsMatchingAmount(admin, clientes, new BigDecimal(700));
		assertEquals(802, ((facturacion.ent.DebtItem) ((facturacion.ent.DeudaCliente) v.get(0)).documents.get(0)).docId);
		Payment p = new Payment();
		p.clientId = 3;
		p.type = "EF";
		p.date = new Fecha(20261201);
		p.amount = new BigDecimal(1500);
		facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
		a.debtId = 801;
		a.amount = new BigDecimal(1000);
		p.allocations.add(a);
		a = new facturacion.ent.PaymentAllocation();
		a.debtId = cs.getFirstDebtId(admin, 3);
		a.amount = new BigDecimal(500);
		p.allocations.add(a);
		p.id = cs.savePayment(admin, p);
		assertEquals(500L, cs.getAdvanceAndSurplusTotals(admin, 3).get(1));
		assertEquals(1, cs.getPendingDebts(admin, 3, false, true).size());
		a = new facturacion.ent.PaymentAllocation();
		a.debtId = 802;
		a.amount = new BigDecimal(400);
		Vector<Object> nuevas = new Vector<Object>();
		nuevas.add(a);
		cs.reassignSurplus(admin, p.id, nuevas);
		da.calculateBalance(admin, 3);
		assertEquals(0L, cs.getAdvanceAndSurplusTotals(admin, 3).get(1));
		assertEquals(0, new BigDecimal(300).compareTo(((facturacion.ent.DebtItem) cs.getPendingDebts(admin, 3, false, true).get(0)).getPending()));
	}

	// DESCUENTO/NC: el descuento baja el saldo de su nota de crédito en su monto (el selector ya no la ofrece), también al rehacer los saldos del
	// cliente (Consulta de Deuda); modificado se aplica una vez, con su nuevo monto; eliminado se lo devuelve.
	@Test
	void descuentoConNotaDeCredito() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(812, 61, 812, 20261102, 4, 11900, 11900)");
		Payment p = new Payment();
		p.clientId = 4;
		Payment nota = new Payment();
		nota.amount = new BigDecimal(11900);
		nota.creditNoteId = 812;
		p.setDiscount(nota);
		p.id = cs.savePayment(admin, p);
		assertEquals(812, cs.getPayment(admin, p.id).creditNoteId);
		da.calculateBalance(admin, 4);
		assertEquals(0, cs.getClientCreditNotes(admin, 4).size());
		p.amount = new BigDecimal(5000);
		cs.savePayment(admin, p);
		assertEquals(5000L, cs.getClientCreditNotes(admin, 4).getLong(0, 4)); // Aplicado
		cs.deletePayment(admin, p.id);
		assertEquals(0L, cs.getClientCreditNotes(admin, 4).getLong(0, 4));
	}

	// Depósito de cheques recibidos: por su suma, y cada cheque queda cobrado con su depósito; pago de documentos por su saldo desde una cuenta.
	@Test
	void depositoDeChequesYPagoDeDocumentos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(91, 91, 20261203, 1, 'CH', 3000)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(92, 92, 20261203, 1, 'CH', 4500)");
		facturacion.ent.Deposit d = new facturacion.ent.Deposit();
		d.destinationId = 3;
		d.receiptNumber = 7788;
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(91);
		ids.add(92);
		int id = da.depositarCheques(admin, d, ids);
		assertEquals(0, new BigDecimal(7500).compareTo(da.findDeposit(admin, id).amount));
		assertEquals(id, da.getPaymentInfo(admin, 92).deposit.id);
		assertEquals(5, da.getPaymentInfo(admin, 92).destinationAccount.bankId); // la cuenta del depósito (Pago de Cliente lee su banco)
		assertThrows(CException.class, () -> da.depositarCheques(admin, d, ids));
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra, Total, Saldo) VALUES(901, 30, 55, 20261101, 8, 1, 12000, 12000)");
		Vector<facturacion.ent.DocRef> docs = new Vector<facturacion.ent.DocRef>();
		docs.add(new facturacion.ent.DocRef(55, 30));
		docs.get(0).supplierId = 8;
		cs.registerPayments(admin, docs, "pago proveedor", new Fecha(20261212), 3);
		Vector pagos = cs.getInvoicePayments(admin, 55, 30);
		assertEquals(1, pagos.size());
		assertEquals(0, new BigDecimal(12000).compareTo(((Payment) pagos.get(0)).amount));
	}

	// Listado de Cheques Recibidos, "Quitar F.Cobro" de un cheque depositado: sale de su depósito, que baja a 0, y depositado otra vez el banco lo
	// abona una sola vez (476.000, no 952.000).
	@Test
	void chequeSinFechaDeCobroSaleDeSuDeposito() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(93, 3301, 20261203, 1, 'CH', 476000)");
		facturacion.ent.Deposit d = new facturacion.ent.Deposit();
		d.destinationId = 3;
		Vector<Integer> ids = new Vector<Integer>(java.util.List.of(93));
		int primero = da.depositarCheques(admin, d, ids);
		cs.clearCollectionDate(admin, ids);
		int segundo = da.depositarCheques(admin, d, ids);
		assertEquals("0|476000", da.findDeposit(admin, primero).amount.intValue() + "|" + da.findDeposit(admin, segundo).amount.intValue());
	}

	// Traspaso de lo cobrado a una nota de venta a la factura que la despacha, con el sobrante al cliente; el detalle de lo imputado.
	@Test
	void traspasoDePagoDeNotaDeVenta() throws Exception {
		int nv = facturacion.ent.DocumentTypes.SALES_NOTE;
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(4, 'Teo')", "INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(951, 950)");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(950, " + nv + ", 77, 20261101, 4, 5000, 5000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(951, 33, 78, 20261105, 4, 3000, 3000)");
		Payment p = new Payment();
		p.clientId = 4;
		p.type = "EF";
		p.date = new Fecha(20261102);
		p.amount = new BigDecimal(5000);
		facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
		a.documentId = 950;
		a.amount = p.amount;
		p.allocations.add(a);
		p.id = cs.savePayment(admin, p);
		Informe pagos = cs.findRemainingOrderPayments(admin, 77, nv);
		assertEquals(p.id, pagos.getInt(0, 0));
		assertEquals(951, cs.findOrderInvoices(admin, 77, nv).getInt(0, 1));
		assertThrows(CException.class, () -> cs.transferOrderPayment(admin, p.id, 950, 951, 33, new BigDecimal(6000), new BigDecimal(3000), new BigDecimal(3000)));
		cs.transferOrderPayment(admin, p.id, 950, 951, 33, new BigDecimal(3500), new BigDecimal(3000), new BigDecimal(500));
		assertEquals(0, BigDecimal.ZERO.compareTo(cs.getDocumentBalance(admin, 78, 33)));
		assertEquals(0, new BigDecimal(1500).compareTo(new BigDecimal(cs.findRemainingOrderPayments(admin, 77, nv).get(0, 6).toString())));
		assertEquals(500L, cs.getAdvanceAndSurplusTotals(admin, 4).get(1));
		assertEquals(1, cs.paymentDetail(admin, 0, 4, null, -1, false, true, false).size());
		assertEquals(2, cs.paymentDetail(admin, 0, 4, null, -1, false, false, true).size());
	}

	// Factoring de cheques: guardado con sus cheques (el monto es su suma), un cheque no entra en dos, se reordenan, se marcan y se quitan.
	@Test
	void factoringDeCheques() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(81, 81, 20261203, 1, 'CH', 1000)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(82, 82, 20261203, 1, 'CH', 2500)");
		facturacion.ent.Factoring f = new facturacion.ent.Factoring();
		f.fecha = new Fecha(20261204);
		f.proveedorId = 8;
		facturacion.ent.FactoringItem item = new facturacion.ent.FactoringItem();
		item.pagoId = 81;
		f.addItem(item);
		f.id = da.insertFactoring(admin, f);
		da.agregarCheque(admin, f.id, 82);
		assertThrows(CException.class, () -> da.agregarCheque(admin, f.id, 81));
		facturacion.ent.FactoringDatos d = da.getFactoringDatos(admin, f.id);
		assertEquals(3500, d.factoring.montoDoctos);
		assertEquals(82, ((Payment) d.pagos.get(1)).id);
		da.subirItem(admin, f.id, ((facturacion.ent.FactoringItem) d.factoring.items.get(1)).id);
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(81);
		da.marcarCobrados(admin, f.id, ids);
		d = da.getFactoringDatos(admin, f.id);
		assertEquals(82, ((facturacion.ent.FactoringItem) d.factoring.items.get(0)).pagoId);
		assertEquals(1, ((facturacion.ent.FactoringItem) d.factoring.items.get(1)).cobrado);
		Payment delFactoring = new Payment();
		delFactoring.supplierId = 8;
		delFactoring.type = "TR";
		delFactoring.amount = new BigDecimal(3300);
		delFactoring.subdocumentId = f.id;
		cs.insertPayment(admin, delFactoring);
		assertEquals(1, da.getFactoringDatos(admin, f.id).pagosRecibidos.size());
		da.quitarCheque(admin, f.id, 82, 0);
		assertEquals(1000, da.getFactoringDatos(admin, f.id).factoring.montoDoctos);
		assertEquals(1, rs.listarChequesFactorizados(admin, 0, -1, 8, null, null, null, false, false).size());
		assertEquals(0, rs.listarChequesFactorizados(admin, 0, -1, 8, null, null, null, true, false).size());
		da.deleteFactoring(admin, f.id);
		assertNull(da.getFactoringDatos(admin, f.id));
	}

	// Factoring de facturas: cada factura se cede por su saldo y queda factorizada (no entra en otro); su vencimiento y cobro; al quitarla
	// deja de estarlo.
	@Test
	void factoringDeFacturas() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, Total, Saldo) VALUES(971, 33, 971, 20261101, 20261201, 1, 9000, 6000)");
		facturacion.ent.FactoringOperation f = new facturacion.ent.FactoringOperation();
		f.fecha = new Fecha(20261205);
		f.proveedorId = 8;
		facturacion.ent.FactoringDetail det = new facturacion.ent.FactoringDetail();
		det.facturaId = 971;
		f.addLine(det);
		f.id = da.createFactoring(admin, f);
		assertThrows(CException.class, () -> da.addDocument(admin, f.id, 971));
		Vector<Integer> docs = new Vector<Integer>();
		docs.add(971);
		da.setDueDatePlusDays(admin, f.id, 10, docs);
		da.setPaidByClient(admin, f.id, docs);
		facturacion.ent.FactoringSnapshot r = da.loadFactoring(admin, f.id);
		det = (facturacion.ent.FactoringDetail) r.factoring.lines.get(0);
		assertEquals(6000, det.montoCesion);
		assertEquals(20261211, det.vencimiento.toInt());
		assertEquals(1, det.pagadaCliente);
		assertEquals(6000, r.factoring.montoDoctos);
		facturacion.ent.Invoice inv = (facturacion.ent.Invoice) r.facturas.get(0);
		assertEquals(1, inv.factorizada);
		assertEquals(0, new BigDecimal(9000).compareTo(inv.montoDocumento.valor));
		da.removeDocument(admin, f.id, 971);
		da.addDocument(admin, f.id, 971);
		da.deleteFactoring(admin, f.id);
		assertNull(da.loadFactoring(admin, f.id));
		assertEquals(0, ((facturacion.ent.Invoice) da.loadInvoicesForPrint(admin, docs).get(0)).factorizada);
	}

	// Cuadre de fondos: las solicitudes cuadradas dejan de estar por rendir (y no entran en otro); al eliminarlo vuelven a estarlo. Una solicitud
	// sin centro de costo se muestra; la rendición cuadrada se lee cuadrada.
	@Test
	void cuadreDeFondos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(12, 'Pía')");
		Solicitud s = new Solicitud();
		s.date = new Fecha(20261206);
		s.employeeId = 12;
		s.amount = 10000;
		int primera = cs.insertRequest(admin, s);
		assertEquals("", da.obtenerCentroCosto(admin, s.costCenterId).nombre); // Cuadre de Rendiciones la muestra sin centro de costo
		s.id = 0;
		s.amount = 5000;
		cs.insertRequest(admin, s);
		assertEquals(2, cs.obtenerSolicitudes(admin, 12).size());
		facturacion.ent.Cuadre c = new facturacion.ent.Cuadre();
		c.fecha = new Fecha(20261210);
		facturacion.ent.FondoRendir f = new facturacion.ent.FondoRendir();
		f.cuentaId = 3;
		f.monto = 2000;
		c.fondos.add(f);
		Vector<Integer> sols = new Vector<Integer>();
		sols.add(primera);
		c.id = cs.insertarCuadre(admin, c, sols, new Vector());
		c = cs.obtenerCuadre(admin, c.id);
		assertEquals(primera, ((Solicitud) c.solicitudes.get(0)).id);
		assertEquals(2000, ((facturacion.ent.FondoRendir) c.fondos.get(0)).monto);
		assertEquals(1, cs.listFundRequests(admin, 12).size());
		facturacion.ent.Cuadre otro = new facturacion.ent.Cuadre();
		assertThrows(CException.class, () -> cs.insertarCuadre(admin, otro, sols, new Vector()));
		facturacion.ent.Rendicion r = new facturacion.ent.Rendicion();
		r.idEmpleado = 12;
		r.fecha = new Fecha(20261208);
		r.folio = "R-1";
		r.monto = 8000;
		facturacion.ent.RendicionDetalle det = new facturacion.ent.RendicionDetalle();
		det.idSolicitud = primera;
		det.monto = 8000;
		r.detalles.add(det);
		r.id = cs.agregarRendicion(admin, r);
		assertEquals(8000, ((facturacion.ent.RendicionDetalle) cs.getRendition(admin, r.id).detalles.get(0)).monto);
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra, Total, Saldo, IdRendicion) VALUES(995, 33, 4411, 20261207, 8, 1, 8000, 0, "
				+ r.id + ")");
		Informe docs = cs.getDocumentosRendicion(admin, r.id);
		assertEquals(8000, docs.getTotalColumna(3));
		cs.quitarFactura(admin, r.id, 4411, 33, ((Integer) docs.getExtra(0, "IdProveedor")).intValue());
		assertEquals(0, cs.getDocumentosRendicion(admin, r.id).size());
		Vector<Integer> rens = new Vector<Integer>();
		rens.add(r.id);
		Vector<Integer> otras = new Vector<Integer>();
		otras.add(((Solicitud) cs.obtenerSolicitudes(admin, 12).get(0)).id);
		int segundo = cs.insertarCuadre(admin, new facturacion.ent.Cuadre(), otras, rens);
		assertEquals(1, cs.getRendition(admin, r.id).estadoCuadre); // Rendición de Fondos: Ver Cuadre y Descuadrar, no agregar documentos
		assertEquals(0, rs.listFundReports(admin, 0, null, 12, true).size());
		assertThrows(CException.class, () -> cs.modificarRendicion(admin, r));
		cs.descuadrarRendicion(admin, r.id);
		assertNull(cs.obtenerCuadre(admin, segundo));
		assertEquals(1, rs.listFundReports(admin, 0, null, 12, true).size());
		cs.eliminarCuadre(admin, c.id);
		assertEquals(2, cs.listFundRequests(admin, 12).size());
		assertEquals(1234, da.obtenerCuentaBanco(admin, 3).numero);
	}

	// Caja diaria: lo cobrado el día por medio, según se imputó a ventas del día, de otros días o a sobrante; las facturas emitidas; los
	// cheques a fecha y el crédito otorgado como primer total de sus listados; la observación y el cierre del día.
	@Test
	void cajaDiaria() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(5, 'Lía')");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(990, 33, 140, 20261215, 5, 5000, 5000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(991, 33, 120, 20261101, 5, 3000, 3000)");
		Fecha dia = new Fecha(20261215);
		Payment p = new Payment();
		p.clientId = 5;
		p.type = "EF";
		p.date = dia;
		p.amount = new BigDecimal(4500);
		facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
		a.documentId = 990;
		a.amount = new BigDecimal(4000);
		p.allocations.add(a);
		a = new facturacion.ent.PaymentAllocation();
		a.debtId = cs.getSurplusDebtId(admin, 5);
		a.amount = new BigDecimal(500);
		p.allocations.add(a);
		cs.savePayment(admin, p);
		p = new Payment();
		p.clientId = 5;
		p.type = "CH";
		p.date = dia;
		p.amount = new BigDecimal(3000);
		p.detail = new facturacion.ent.PaymentDetail();
		p.detail.chequeDate = new Fecha(20270115);
		a = new facturacion.ent.PaymentAllocation();
		a.documentId = 991;
		a.amount = p.amount;
		p.allocations.add(a);
		cs.savePayment(admin, p);
		da.setCajaObservacion(admin, dia, "sin novedad");
		facturacion.ent.Deposito dep = new facturacion.ent.Deposito();
		dep.fecha = dia;
		dep.monto = 4000L;
		da.addDeposito(admin, dep);
		da.closeDay(admin, dia);
		facturacion.ent.CajaRegistro c = da.getCaja(admin, 0, 0, dia);
		assertEquals(4000, c.efectivoHoy);
		assertEquals(500, c.efectivoSobrante);
		assertEquals(3000L, c.chequesAFechaOtrosDias);
		assertEquals(1, c.cantidadFacturas);
		assertEquals("140 - 140", c.rangoFacturasElectronicas);
		assertEquals(1, c.cerrada);
		assertEquals("sin novedad", c.observaciones);
		assertEquals(4000L, ((facturacion.ent.Deposito) c.depositos.get(0)).monto);
		assertEquals(3000L, da.getChequesNoVd(admin, 0, 0, dia).getTotal(0));
		assertEquals(0, da.getChequesVd(admin, 0, 0, dia).size());
		assertEquals(1000L, da.getVentasCredito(admin, 0, 0, dia).getTotal(0));
	}

	// Informe de Total de Pagos por Categoría / por Producto: "todo" (ni boletas ni otros) toma los pagos de todos los documentos.
	@Test
	void totalDePagosPorCategoriaYProductoConTodo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(7701, 'T7701', 'Taladro')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, Neto, Total) VALUES(7701, 33, 7701, 20260210, 1000, 1190)");
		SCon.ejecutarAparte(admin, "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(7701, 1, 7701, 1, 1000, 1000)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(7701, 7701, 20260211, 1, 'EF', 595)");
		SCon.ejecutarAparte(admin, "INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(7701, 7701, 595)");
		Periodo febrero = new Periodo(2, 2026);
		assertEquals(595L, rs.paymentsByCategory(admin, 0, -1, febrero, null, -1, false, false, -1).getTotalColumna("Monto"));
		assertEquals(595L, rs.queryProductPaymentTotals(admin, 0, -1, febrero, null, -1, false, false, -1, -1, "T7701").getTotalColumna("Monto"));
	}

	// Liquidación: se guarda con su mandante (un cliente), que la Consulta de Liquidación y el listado muestran como su cliente.
	@Test
	void liquidacionConSuMandante() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, EsMandante) VALUES(7702, 'Agrícola Sur', 1)");
		facturacion.ent.Invoice liq = new facturacion.ent.Invoice();
		liq.documentType = facturacion.ent.DocumentTypes.SETTLEMENT_INVOICE;
		liq.mandanteId = 7702;
		liq.date = new Fecha(20260212);
		int n = da.saveInvoice(admin, liq).number;
		assertEquals(7702, da.getInvoice(admin, n, facturacion.ent.DocumentTypes.SETTLEMENT_INVOICE).clientId);
	}

	// Estado de Pago de Factura de Proveedor: el monto de la factura y lo pagado; el detalle de su pago.
	@Test
	void estadoDePagoDeFacturaDeProveedor() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo) VALUES(7703, 1, 30, 4521, 20260213, 77, 150000, 28500, 178500, 128500)");
		facturacion.ent.Invoice f = da.findInvoice(admin, 4521, 30, 77);
		assertEquals(178500, f.totals.amount.intValue());
		assertEquals(50000, f.totalPaid.intValue());
		// Detalle de Pagos Efectuados: el documento pagado como extra, sin columna vacía
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdProveedor, MedioPago, Monto) VALUES(7703, 7703, 20260214, 77, 'EF', 50000)",
				"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(7703, 7703, 50000)");
		Informe detalle = rs.queryPaymentDetails(admin, 0, 77, null, -1, false, false);
		assertEquals(10, detalle.getNCols());
		assertEquals(7703, detalle.getExtra(0, "idDoc"));
	}

	// Pago a proveedor en efectivo: sin documento bancario (Pago a Proveedor lo muestra como efectivo); el cobro en efectivo a la caja sigue
	// dando su cuenta, sin instrumento; ambos con la fecha en que se registraron. Eliminado conserva sus documentos (listado, su filtro por N° y Pago Eliminado) y devuelve el saldo;
	// borrado, ya no. Los listados de eliminados separan los emitidos de los recibidos.
	@Test
	void pagoEnEfectivoEliminadoConSusDocumentos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(9801, 1, 30, 9801, 20261210, 98, 11900, 11900)");
		Payment p = new Payment();
		p.supplierId = 98;
		p.type = "EF";
		p.amount = new BigDecimal(8000);
		facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
		a.documentId = 9801;
		a.amount = p.amount;
		p.allocations.add(a);
		int id = cs.savePayment(admin, p);
		assertNull(cs.getPayment(admin, id).detail);
		assertEquals("" + new Fecha(), "" + cs.getPayment(admin, id).regDate); // Datos Control de Pago a Proveedor
		Payment cobro = new Payment();
		cobro.clientId = 1;
		cobro.type = "EF";
		cobro.amount = new BigDecimal(100);
		facturacion.ent.AccountAllocation caja = new facturacion.ent.AccountAllocation();
		caja.accountId = 1;
		cobro.allocations.add(caja);
		int idCobro = cs.savePayment(admin, cobro);
		Payment enCaja = da.getPaymentInfo(admin, idCobro).payment; // Pago de Cliente: sin instrumento, TIPO DE PAGO: EFECTIVO
		assertEquals(1, ((facturacion.ent.AccountAllocation) enCaja.allocations.get(0)).accountId);
		assertNull(enCaja.instrument);
		assertEquals("" + new Fecha(), "" + enCaja.registerDate); // y de Pago de Cliente
		cs.deletePayment(admin, id);
		assertEquals(0, da.findInvoice(admin, 9801, 30, 98).totalPaid.intValue());
		Informe eliminados = rs.listDeletedPayments(admin, 0, -1, 98, null, -1, null, 9801, false, false, false, false, true, null, null);
		assertEquals(1, eliminados.size());
		assertEquals("9801", "" + eliminados.get(0, 8));
		cs.deletePayment(admin, idCobro);
		assertNull(da.getPaymentInfo(admin, idCobro)); // Pago de Cliente: "El pago indicado (ya) NO EXISTE"
		for (boolean recibidos : new boolean[] {false, true}) { // Emitidos: el pago al proveedor; Recibidos: el cobro
			eliminados = rs.listDeletedPayments(admin, 0, -1, -1, null, -1, null, -1, recibidos, false, false, false, true, null, null);
			assertEquals(1, eliminados.size());
			assertEquals(recibidos ? idCobro : id, (int) eliminados.getExtraInt(0, "id"));
		}
		facturacion.ent.PaymentLine l = (facturacion.ent.PaymentLine) cs.getDeletedPayment(admin, id).lines.get(0);
		assertEquals(9801, l.number);
		assertEquals(0, new BigDecimal(8000).compareTo(l.paidAmount));
		assertEquals(0, new BigDecimal(8000).compareTo(l.payment)); // la columna Pago de Listado de Pagos Recibidos Eliminados
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(id);
		ids.add(idCobro);
		cs.purgeDeletedPayments(admin, ids);
		assertEquals(0, cs.getPaymentDocuments(admin, id).size());
	}

	// Listado de Pagos Emitidos Eliminados: el doble clic abre el pago eliminado al proveedor (PagoProveedorDialog) con los documentos que pagaba,
	// su cheque con el número de la cuenta y cuándo se registró; su Eliminar (permiso 725) lo borra definitivamente.
	@Test
	void pagoEmitidoEliminadoAbiertoDesdeSuListado() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre) VALUES(9811, 'Distribuidora Sur')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(9811, 1, 30, 9811, 20261210, 9811, 11900, 11900)");
		Payment p = new Payment();
		p.supplierId = 9811;
		p.type = "CH";
		p.detail = new facturacion.ent.PaymentDetail();
		p.detail.accountId = 3;
		p.detail.number = "4455";
		p.amount = new BigDecimal(8000);
		facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
		a.documentId = 9811;
		a.amount = p.amount;
		p.allocations.add(a);
		int id = cs.savePayment(admin, p);
		cs.deletePayment(admin, id);
		assertNull(cs.getPayment(admin, id)); // Pago a Proveedor: "El pago indicado (ya) NO EXISTE"; su ventana de eliminado sigue con su cheque
		reutil.Permiso borrar = new reutil.Permiso();
		borrar.idPermiso = 725;
		borrar.siono = 1;
		reutil.Permiso.permisos.add(borrar);
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		facturacion.app.AppContext.ReportService = rs;
		try {
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.DeletedPaymentsDialog((javax.swing.JFrame) null, true));
			java.awt.Window lista = ventana(facturacion.cliente.DeletedPaymentsDialog.class);
			((javax.swing.JTextField) campo(lista, "docNumberField")).setText("9811");
			java.awt.EventQueue.invokeAndWait(((javax.swing.AbstractButton) campo(lista, "queryButton"))::doClick);
			javax.swing.JTable t = (javax.swing.JTable) campo(lista, "paymentsTable");
			assertEquals(1, t.getRowCount());
			java.awt.EventQueue.invokeLater(() -> {
				t.setRowSelectionInterval(0, 0);
				t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			});
			java.awt.Window pago = ventana(facturacion.cliente.PagoProveedorDialog.class);
			assertNotNull(pago);
			assertEquals("Distribuidora Sur", ((javax.swing.JTextField) campo(pago, "proveedorField")).getText());
			javax.swing.JTable docs = (javax.swing.JTable) campo(pago, "docsTable");
			assertEquals(1, docs.getRowCount());
			assertEquals("9811", "" + docs.getValueAt(0, 1));
			assertEquals("TIPO DE PAGO: CHEQUE", ((javax.swing.JLabel) campo(pago, "tipoPagoLabel")).getText());
			assertEquals("4455", "" + ((javax.swing.JTable) campo(pago, "detalleTable")).getValueAt(0, 0));
			assertEquals("123-4", "" + ((javax.swing.JTable) campo(pago, "detalleTable")).getValueAt(0, 1)); // N°Cuenta
			assertEquals("" + new Fecha(), ((javax.swing.JTextField) campo(pago, "fechaRegistroField")).getText());
			assertEquals(8, ((javax.swing.JTextField) campo(pago, "horaRegistroField")).getText().length());
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) campo(pago, "deleteButton"))::doClick);
			javax.swing.JOptionPane[] si = new javax.swing.JOptionPane[1];
			for (int i = 0; i < 100 && si[0] == null; i++, Thread.sleep(100))
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
						si[0] = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
			java.awt.EventQueue.invokeAndWait(() -> si[0].setValue(javax.swing.JOptionPane.YES_OPTION));
			for (int i = 0; i < 100 && pago.isShowing(); i++) Thread.sleep(100);
			assertNull(cs.getDeletedPayment(admin, id));
		} finally {
			reutil.Permiso.permisos.remove(borrar);
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose(); });
		}
	}

	// Depósito de cheques y en efectivo: quién y cuándo lo registró, como el abono; el listado los halla por el período de registro.
	@Test
	void depositosConSuRegistro() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(9802, 9802, 20261203, 1, 'CH', 700)");
		facturacion.ent.Deposit d = new facturacion.ent.Deposit();
		d.destinationId = 3;
		d.receiptNumber = 98021;
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(9802);
		da.depositarCheques(admin, d, ids);
		facturacion.ent.Deposit e = new facturacion.ent.Deposit();
		e.date = new Fecha(20261203);
		e.destinationId = 3;
		e.amount = new BigDecimal(300);
		e.receiptNumber = 98022;
		da.insertDeposit(admin, e);
		Periodo hoy = new Periodo(new Fecha(), new Fecha());
		for (long n : new long[] {98021, 98022}) {
			Informe l = rs.listadoDepositos(admin, 0, -1, null, -1, -1, n, true, 0, hoy);
			assertEquals(1, l.size());
			assertEquals("ADMIN", l.get(0, 5));
		}
	}

	// El nombre de una cuenta: la contable por su id; la de caja o banco que se elige (Movimientos en Cuenta, Listado de Cheques) por la suya.
	@Test
	void nombreDeCuentaContableYDeCajaOBanco() throws Exception {
		SCon.ejecutarAparte(admin, "MERGE INTO CuentaContable(Id, Nombre) VALUES(1, 'Gastos Generales')");
		assertEquals("Gastos Generales", da.getAccountName(admin, 1));
		assertEquals("CAJA", da.getAccountName(admin, da.getBankAccount(admin, 1)));
		assertEquals("Santander - 123-4", da.getAccountName(admin, da.getBankAccount(admin, 3)));
	}

	// La ventana de la clase, ya visible (hasta 10 s).
	static java.awt.Window ventana(Class<?> clase) throws Exception {
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (java.awt.Window w : java.awt.Window.getWindows()) if (clase.isInstance(w) && w.isShowing()) return w;
		return null;
	}

	// Elige la fila 0 de la tabla y acepta, en la ventana de selección.
	static void elegir(java.awt.Window w, String tabla, String boton) throws Exception {
		javax.swing.JTable t = (javax.swing.JTable) campo(w, tabla);
		javax.swing.AbstractButton b = (javax.swing.AbstractButton) campo(w, boton);
		java.awt.EventQueue.invokeAndWait(() -> t.setRowSelectionInterval(0, 0));
		java.awt.EventQueue.invokeLater(b::doClick);
		for (int i = 0; i < 100 && w.isShowing(); i++) Thread.sleep(100);
	}

	// Pago Masivo (de clientes y de proveedores): la cuenta se elige entre los bancos (la caja no tiene banco) y se muestra con su número; Totales
	// de Gastos por Tipo muestra el centro de costo elegido por su nombre.
	@Test
	void ventanasDePagoMasivoYTotalesDeGastos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(98, 'ON1', 'Obra Norte')");
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		facturacion.app.AppContext.ReportService = rs;
		try {
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.MassPaymentDialog(null, true));
			java.awt.Window pago = ventana(facturacion.cliente.MassPaymentDialog.class);
			javax.swing.JTextField cuenta = (javax.swing.JTextField) campo(pago, "txtCuenta");
			assertEquals("Santander - 123-4", cuenta.getText());
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) campo(pago, "btnCuenta"))::doClick);
			java.awt.Window cuentas = ventana(facturacion.cliente.AccountSelectDialog.class);
			assertEquals(1, ((javax.swing.JTable) campo(cuentas, "table")).getRowCount());
			cuenta.setText("");
			elegir(cuentas, "table", "acceptButton");
			for (int i = 0; i < 100 && cuenta.getText().isEmpty(); i++) Thread.sleep(100); // la ventana lo escribe tras cerrarse la lista
			assertEquals("Santander - 123-4", cuenta.getText());
			java.awt.EventQueue.invokeAndWait(pago::dispose);
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.ListadoPagosDialog(null, true)); // el de proveedores, igual
			java.awt.Window proveedores = ventana(facturacion.cliente.ListadoPagosDialog.class);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) campo(proveedores, "btnCuenta"))::doClick);
			assertEquals(1, ((javax.swing.JTable) campo(ventana(facturacion.cliente.AccountSelectDialog.class), "table")).getRowCount());
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose(); });
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.TypeTotalsDialog(null, true));
			java.awt.Window totales = ventana(facturacion.cliente.TypeTotalsDialog.class);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) campo(totales, "btnCostCenter"))::doClick);
			elegir(ventana(facturacion.cliente.CostCenterDialog2.class), "resultTable", "acceptButton");
			javax.swing.JTextField centro = (javax.swing.JTextField) campo(totales, "txtCostCenter");
			for (int i = 0; i < 100 && centro.getText().isEmpty(); i++) Thread.sleep(100); // también tras cerrarse la lista
			assertEquals("Obra Norte", centro.getText());
		} finally {
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose(); });
		}
	}
}
