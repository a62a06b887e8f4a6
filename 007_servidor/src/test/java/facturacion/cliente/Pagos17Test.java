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

// Las opciones de Gastos y de Pagos de Venta y de Compra en las ventanas que gobiernan (issue 135), contra el servidor prendido aquí en puertos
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
}
