package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// La impresión de la factura recibida, contra el servidor prendido aquí.
class Impresion19Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Distribuidora Andina Ltda', '76.086.428-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')");
	}

	// Registro de Factura recibida, FE 1001 del 5-3-2026 (1 x 10.000) guardada, Imprimir: su impresora (InvoicePrinter) arma la hoja con "Fecha Emisión"
	// 5 de marzo de 2026 (la ventana da la fecha en emissionDate y la hoja la leía en issueDate: "Problema", NullPointerException).
	@Test
	void facturaRecibidaSeImprimeConSuFecha() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		Invoice d = (Invoice) campo(w, "document");
		enEDT(() -> {
			d.supplierId = 2;
			d.documentType = DocumentTypes.ELECTRONIC_INVOICE;
			d.number = 1001;
			d.emissionDate = new reutil.Fecha(20260305); // su botón de la Emisión (selectEmissionDate)
			d.addLine(linea("1", "10000"));
			return null;
		});
		accion(w, "save");
		esperar(() -> (Boolean) campo(w, "finished") ? true : null);
		InvoicePrinter[] p = new InvoicePrinter[1];
		EventQueue.invokeLater(() -> (p[0] = new InvoicePrinter((javax.swing.JDialog) w, null)).loadInvoice(d)); // printInvoice, hasta la impresora
		Object fecha = esperar(() -> {
			avisos();
			for (Window v : Window.getWindows())
				if (v.isShowing() && v instanceof Dialog && "Problema".equals(((Dialog) v).getTitle())) return ((JTextArea) buscar(v, h -> h instanceof JTextArea)).getText();
			if (p[0] == null || p[0].pageRenderer == null) return null;
			Object documento = ((Vector<?>) campo(((Vector<?>) campo(p[0].pageRenderer, "secciones")).get(1), "secciones")).lastElement(); // a la derecha del proveedor
			return ((reutil.SeccionDocTabla) documento).tabla.getInf().get(2, 1);
		});
		assertEquals("5 de Marzo de 2026", fecha);
		enEDT(() -> { w.dispose(); return null; });
	}
}
