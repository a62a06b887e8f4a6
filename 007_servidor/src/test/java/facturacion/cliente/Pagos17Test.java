package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Payment;
import facturacion.ent.PaymentDetail;
import reutil.SCon;

// Las opciones de Gastos y de Pagos de Venta y de Compra en las ventanas que gobiernan, contra el servidor prendido aquí en puertos
// libres, con AppContext conectado como lo conecta Programa.connect.
class Pagos17Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Banco(Id, Codigo, Nombre) VALUES(71, '001', 'Banco de Chile')",
				"INSERT INTO CuentaBancaria(Id, IdBanco, Numero, Nombre, Tipo) VALUES(71, 71, '00123456789', '00123456789', 3)",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(71, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(71, 'Aceros del Cachapoal Ltda', '78.450.120-5')");
	}

	// Opciones sobre Gastos: centro de costo obligatorio, dar opción de imprimir y caja chica de origen. Gasto muestra Preview, deja elegida Caja
	// Chica y pide el centro de costo (no los leía: sin Preview ni caja, y un gasto "* no clasificado *" pasaba).
	@Test
	void gastoLeeSusOpciones() throws Exception {
		AppContext.CatalogService.saveExpenseOptions(AppContext.Session, 1, 1, 0, 2);
		EventQueue.invokeLater(() -> new ExpenseDialog((JFrame) null, false));
		Window g = VentasVentanasTest.dialogo("Gasto");
		assertEquals("true true", ProgramaTest.enEDT(() -> ((javax.swing.JButton) VentasVentanasTest.campo(g, "previewButton")).isVisible() + " "
				+ ((javax.swing.JRadioButton) VentasVentanasTest.campo(g, "smallBoxRadio")).isSelected()));
		PagosReabiertos14Test.escribir(g, "amountField", "15000");
		PagosReabiertos14Test.escribir(g, "descriptionField", "Flete bodega");
		VentasVentanasTest.clic(g, "Guardar");
		VentasVentanasTest.responder("Debe indicar el CENTRO de COSTO", null, "OK");
		ProgramaTest.enEDT(() -> { g.dispose(); return null; });
	}

	// Un cheque sin número, como lo guardaba la ventana, reabierto en su ventana de pago: Modificar, doble click en su fila, Aceptar.
	static Window chequeSinNumero(Payment p, String ventana) throws Exception {
		PaymentDetail d = PagosReabiertos14Test.detalle(71, "", 25000);
		d.bankId = 71;
		d.account = "66554433";
		d.plaza = "Rancagua";
		d.date = new reutil.Fecha();
		p.setCheque(d);
		int id = AppContext.CatalogService.savePayment(AppContext.Session, p);
		EventQueue.invokeLater(() -> { if (p.clientId != 0) new CustomerPaymentDialog((JDialog) null, false, id); else new ProviderPaymentDialog((JDialog) null, false, id); });
		Window w = VentasVentanasTest.dialogo(ventana);
		VentasVentanasTest.paso(w, "Modificar");
		Boletas6Test.dobleClick((JTable) VentasVentanasTest.campo(w, p.clientId != 0 ? "instrumentTable" : "detailTable"), 0);
		Window ch = VentasVentanasTest.dialogo("Datos del Cheque.");
		VentasVentanasTest.clic(ch, "Aceptar");
		return ch;
	}

	// N° cheque obligatorio en Pagos de Venta y no en los de Compra: el cheque del cliente sin número no se acepta ("Indique el NÚMERO del
	// documento"), el nuestro sí (las reglas no se llenaban: ambos se aceptaban).
	@Test
	void chequeSinNumeroSegunSuOpcion() throws Exception {
		AppContext.CatalogService.saveSalePaymentOptions(AppContext.Session, 0, 0, 1, 0, 0, 0);
		AppContext.CatalogService.savePurchasePaymentOptions(AppContext.Session, 0, -1, 0, 0, 0);
		Payment c = new Payment();
		c.clientId = 71;
		chequeSinNumero(c, "Pago de Cliente");
		VentasVentanasTest.responder("Indique el NÚMERO del documento", null, "OK");
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		Payment p = new Payment();
		p.supplierId = 71;
		Window ch = chequeSinNumero(p, "Pago a Proveedor");
		assertNotNull(ProgramaTest.esperar(() -> !ch.isShowing()));
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// Pagos de Compra con "dar opción de imprimir" y caja chica de origen, y Pagos de Venta sin imprimir: Registro de Pagos a Proveedores, 11.900
	// en efectivo sobre la FE 7101, guardado, ofrece Imprimir y el pago sale de CAJA CHICA; Pago de Cliente no muestra Preview (no se leían:
	// sin Imprimir, y el pago iba a CAJA).
	@Test
	void pagoAProveedorLeeLasOpcionesDeCompra() throws Exception {
		AppContext.CatalogService.saveSalePaymentOptions(AppContext.Session, 0, 0, 0, 0, 0, 0);
		AppContext.CatalogService.savePurchasePaymentOptions(AppContext.Session, 0, 2, 1, 0, 0);
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo) VALUES(1, 33, 7101, 20261215, 71, 10000, 1900, 11900, 11900)");
		EventQueue.invokeLater(() -> new SupplierPaymentDialog((JFrame) null, false, 71));
		Window w = VentasVentanasTest.dialogo("Registro de Pagos a Proveedores");
		JTable deudas = (JTable) VentasVentanasTest.campo(w, "selectedList");
		ProgramaTest.enEDT(() -> { deudas.setRowSelectionInterval(0, 0); return null; });
		VentasVentanasTest.clic(w, "EFECTIVO");
		Window monto = VentasVentanasTest.dialogo("Ingrese el Monto");
		ProgramaTest.enEDT(() -> { ((JTextField) ProgramaTest.buscar(monto, h -> h instanceof JTextField)).setText("11900"); return null; });
		VentasVentanasTest.clic(monto, "Aceptar");
		VentasVentanasTest.paso(w, "Guardar");
		VentasVentanasTest.paso(w, "Imprimir");
		assertEquals("CAJA CHICA", "" + SCon.getAparte(AppContext.Session, "SELECT c.Nombre FROM Pago p JOIN CuentaBancaria c ON c.Id=p.IdCuenta WHERE p.IdProveedor=71 AND p.Monto=11900").get(0, 0));
		Payment c = new Payment();
		c.clientId = 71;
		c.setCash(new BigDecimal(5000));
		int id = AppContext.CatalogService.savePayment(AppContext.Session, c);
		EventQueue.invokeLater(() -> new CustomerPaymentDialog((JDialog) null, false, id));
		Window pc = VentasVentanasTest.dialogo("Pago de Cliente");
		assertFalse(ProgramaTest.enEDT(() -> ((javax.swing.JButton) VentasVentanasTest.campo(pc, "previewButton")).isVisible()));
		EventQueue.invokeAndWait(() -> { w.dispose(); pc.dispose(); });
	}

	// Número inicial 500 en Pagos de Venta y 800 en los de Compra: dos cobros y dos pagos a proveedor se numeran 500, 501 y 800, 801 (todos seguían
	// un solo MAX(Numero)+1).
	@Test
	void pagosNumeradosDesdeSusOpciones() throws Exception {
		AppContext.CatalogService.saveSalePaymentOptions(AppContext.Session, 500, 0, 0, 0, 0, 0);
		AppContext.CatalogService.savePurchasePaymentOptions(AppContext.Session, 800, -1, 0, 0, 0);
		StringBuilder numeros = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			Payment p = new Payment();
			if (i % 2 == 0) p.clientId = 71; else p.supplierId = 71;
			p.setCash(new BigDecimal(1000));
			int id = AppContext.CatalogService.savePayment(AppContext.Session, p);
			numeros.append(' ').append(SCon.getAparte(AppContext.Session, "SELECT Numero FROM Pago WHERE Id=" + id).get(0, 0));
		}
		assertEquals(" 500 800 501 801", numeros.toString());
	}
}
