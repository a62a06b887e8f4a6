package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Payment;
import facturacion.ent.PaymentDetail;

// Pagos de clientes y a proveedores, depósitos en efectivo y cargos en cuenta, reabiertos y modificados, contra el
// servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class PagosReabiertos14Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Banco(Id, Codigo, Nombre) VALUES(71, '001', 'Banco de Chile'), (72, '012', 'Banco Estado')",
				"INSERT INTO CuentaBancaria(Id, IdBanco, Numero, Nombre, Tipo) VALUES(71, 71, '00123456789', 'Cte. Chile', 3), (72, 72, '2345678901', 'Cte. Estado', 3), "
				+ "(73, 0, '1', 'CAJA', 1)",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(71, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Proveedor(Id, Nombre) VALUES(71, 'Aceros del Cachapoal Ltda')");
	}

	// El detalle de un pago como lo dejan las ventanas de cada medio: su cuenta, su número y su monto.
	static PaymentDetail detalle(int cuenta, String numero, int monto) {
		PaymentDetail d = new PaymentDetail();
		d.accountId = d.originAccountId = cuenta;
		d.number = d.operation = numero;
		d.amount = new BigDecimal(monto);
		return d;
	}

	// Escribe ese texto en ese campo de la ventana.
	static void escribir(Window w, String campo, String texto) throws Exception {
		ProgramaTest.enEDT(() -> { ((JTextField) VentasVentanasTest.campo(w, campo)).setText(texto); return null; });
	}

	// La ventana reabierta muestra ese Monto; Modificar, ese campo con ese texto, Guardar.
	static void modificar(Window w, String monto, String campo, String texto) throws Exception {
		assertEquals(monto, VentasVentanasTest.textos(w, "amountField"));
		VentasVentanasTest.paso(w, "Modificar");
		escribir(w, campo, texto);
		VentasVentanasTest.paso(w, "Guardar");
	}

	// Listado de Pagos a Proveedores, una transferencia (cuenta de origen Banco Estado, banco de destino Banco de Chile, 18.000): Pago a Proveedor
	// muestra su banco de destino y, en Modificar, el doble click en su fila abre Datos de la Transferencia con su cuenta, su banco y su monto;
	// con otro número y sin banco de destino se muestra y se guarda así. Se abría sin cuenta ni monto ("Indique la cuenta de origen"), el banco
	// de destino no se guardaba y Pago a Proveedor seguía mostrando el anterior.
	// Un depósito en efectivo al proveedor (sólo su monto) se lee como tal (decía "TIPO DE PAGO :", sin nombre).
	@Test
	void pagoAProveedorSeReabreYModifica() throws Exception {
		Payment p = new Payment();
		p.supplierId = 71;
		PaymentDetail d = detalle(72, "TRP-701", 18000);
		d.destinationBankId = 71;
		p.setTransfer(d); // como lo deja SupplierPaymentDialog
		int id = AppContext.CatalogService.savePayment(AppContext.Session, p);
		EventQueue.invokeLater(() -> new ProviderPaymentDialog((JDialog) null, false, id));
		Window w = VentasVentanasTest.dialogo("Pago a Proveedor");
		JTable t = (JTable) VentasVentanasTest.campo(w, "detailTable");
		assertEquals("TRP-701 2345678901 Banco Estado Banco de Chile", ProgramaTest.enEDT(() -> t.getValueAt(0, 0) + " " + t.getValueAt(0, 1) + " "
				+ t.getValueAt(0, 2) + " " + t.getValueAt(0, 3)));
		VentasVentanasTest.paso(w, "Modificar");
		Boletas6Test.dobleClick(t, 0);
		Window tr = VentasVentanasTest.dialogo("Datos de la Transferencia");
		assertEquals("Banco Estado - 2345678901 Banco de Chile 18000", VentasVentanasTest.textos(tr, "originField", "bankField", "amountField"));
		escribir(tr, "numberField", "TRP-702");
		VentasVentanasTest.clic(tr, "x"); // sin banco de destino
		VentasVentanasTest.clic(tr, "Aceptar");
		ProgramaTest.esperar(() -> !tr.isShowing());
		assertEquals("TRP-702 ", ProgramaTest.enEDT(() -> t.getValueAt(0, 0) + " " + t.getValueAt(0, 3)));
		VentasVentanasTest.paso(w, "Guardar");
		assertNotNull(ProgramaTest.esperar(() -> "TRP-702".equals(AppContext.CatalogService.getPayment(AppContext.Session, id).detail.number)));
		Payment q = AppContext.CatalogService.getPayment(AppContext.Session, id);
		assertEquals("18000 72 0", q.amount + " " + q.detail.originAccountId + " " + q.detail.destinationBankId);
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });

		Payment dep = new Payment();
		dep.supplierId = 71;
		dep.setDeposit(new BigDecimal(8000)); // SupplierPaymentDialog: DEPÓSITO EFECTIVO sólo pide el monto
		int idDep = AppContext.CatalogService.savePayment(AppContext.Session, dep);
		EventQueue.invokeLater(() -> new ProviderPaymentDialog((JDialog) null, false, idDep));
		Window w2 = VentasVentanasTest.dialogo("Pago a Proveedor");
		assertEquals("TIPO DE PAGO: DEPÓSITO EFECTIVO", ProgramaTest.enEDT(() -> ((javax.swing.JLabel) VentasVentanasTest.campo(w2, "paymentTypeLabel")).getText()));
		ProgramaTest.enEDT(() -> { w2.dispose(); return null; });
	}

	// Listado de Pagos de Clientes, un pago con TARJ.CRÉDITO (Número Op. OP-778899, 5.000) en Modificar: el doble click en su fila abre Datos del
	// Pago con T.Crédito con su número y su monto; con otro número se guarda y vuelve con él. Se abría con ambos vacíos, y Aceptar decía "El monto
	// debe ser entero mayor que cero".
	@Test
	void tarjetaDeClienteSeReabreYModifica() throws Exception {
		Payment p = new Payment();
		p.clientId = 71;
		p.setCreditCard(detalle(71, "OP-778899", 5000)); // como lo deja CustomerPaymentDialog
		int id = AppContext.CatalogService.savePayment(AppContext.Session, p);
		EventQueue.invokeLater(() -> new CustomerPaymentDialog((JDialog) null, false, id));
		Window w = VentasVentanasTest.dialogo("Pago de Cliente");
		VentasVentanasTest.paso(w, "Modificar");
		Boletas6Test.dobleClick((JTable) VentasVentanasTest.campo(w, "instrumentTable"), 0);
		Window tc = VentasVentanasTest.dialogo("Datos del Pago con T.Crédito");
		assertEquals("OP-778899 5000", VentasVentanasTest.textos(tc, "operationField", "amountField"));
		escribir(tc, "operationField", "OP-778800");
		VentasVentanasTest.clic(tc, "Aceptar");
		ProgramaTest.esperar(() -> !tc.isShowing());
		VentasVentanasTest.paso(w, "Guardar");
		assertNotNull(ProgramaTest.esperar(() -> "OP-778800".equals(AppContext.CatalogService.getPayment(AppContext.Session, id).detail.number)));
		assertEquals("5000", "" + AppContext.CatalogService.getPayment(AppContext.Session, id).amount);
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Depósito en Efectivo de 120.000 y Cargo en Cuenta Bancaria de 4.500, reabiertos: su Monto se lee "120000" y "4500", y Modificar, otra
	// observación o descripción, Guardar, los guarda con su monto. Se leía "120000.00" / "4500.00", y Guardar decía "Ingrese un correcto MONTO" /
	// "Debe indicar un monto".
	@Test
	void depositoYCargoSeModificanConSuMonto() throws Exception {
		facturacion.ent.Deposit d = new facturacion.ent.Deposit();
		d.date = new reutil.Fecha(20261210);
		d.destinationId = 72;
		d.amount = new BigDecimal(120000);
		d.kind = 1;
		facturacion.ent.DepositItem caja = new facturacion.ent.DepositItem();
		caja.accountId = 73;
		caja.amount = new BigDecimal(120000);
		d.items.add(caja);
		int id = AppContext.DataAccess.insertDeposit(AppContext.Session, d);
		EventQueue.invokeLater(() -> new DepositDialog2((JDialog) null, false, id));
		Window w = VentasVentanasTest.dialogo("Depósito en Efectivo");
		modificar(w, "120000", "observationField", "Deposito MOD");
		assertNotNull(ProgramaTest.esperar(() -> "Deposito MOD".equals(AppContext.DataAccess.findDeposit(AppContext.Session, id).observation)));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });

		facturacion.ent.Charge c = new facturacion.ent.Charge();
		c.date = new reutil.Fecha(20261210);
		c.account = 72;
		c.amount = new BigDecimal(4500);
		c.type = 1;
		c.description = "Comision mensual";
		int idCargo = AppContext.DataAccess.insertCharge(AppContext.Session, c);
		EventQueue.invokeLater(() -> new BankChargeDialog((JDialog) null, false, idCargo, false));
		Window w2 = VentasVentanasTest.dialogo("Cargo en Cuenta Bancaria");
		modificar(w2, "4500", "descriptionField", "Comision MOD");
		assertNotNull(ProgramaTest.esperar(() -> "Comision MOD".equals(AppContext.DataAccess.getCharge(AppContext.Session, idCargo).description)));
		assertEquals("120000 4500", AppContext.DataAccess.findDeposit(AppContext.Session, id).amount + " "
				+ AppContext.DataAccess.getCharge(AppContext.Session, idCargo).amount);
		ProgramaTest.enEDT(() -> { w2.dispose(); return null; });
	}
}
