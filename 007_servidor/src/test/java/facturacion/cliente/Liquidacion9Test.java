package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// Tesorería > Pagos > Liquidación (SettlementDialog) con un mandante y un remate, su Consulta y su Listado, contra el servidor prendido aquí.
class Liquidacion9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut, EsMandante) VALUES(71, 'Agricola Los Robles SpA', '76.086.428-5', 1)",
				"INSERT INTO Remate(Id, Numero, Fecha, Codigo, Comentario, TituloActa, Liquidacion) VALUES(71, 1, 20261201, 'R1', 'Remate de diciembre', 'Acta', 1)");
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// La liquidación hecha en su ventana hasta el paso de impresión: el mandante, el tipo (su radio), el remate, la Cond. de Pago y las especies
	// (cantidad y valor total, su precio unitario es 0).
	static Window liquidacion(String tipo, String pago, String... especies) throws Exception {
		EventQueue.invokeLater(() -> new SettlementDialog((JFrame) null, true));
		Window w = dialogo("Liquidación");
		clic(w, "BUSCAR");
		elegir(dialogo("Seleccione Mandante"), "Agricola Los Robles SpA");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(w, tipo)).setSelected(true); return null; });
		paso(w, "Siguiente >");
		enEDT(() -> { ((JTextField) campo(w, "paymentField")).setText(pago); return null; });
		EventQueue.invokeLater(() -> { try { ((javax.swing.JButton) campo(w, "remateButton")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
		elegir(dialogo("Seleccione Remate"), "Remate de diciembre");
		for (int i = 0; i < especies.length; i += 3) {
			String cantidad = especies[i], total = especies[i + 1], descripcion = especies[i + 2];
			clic(w, "Especie(s)");
			Window e = dialogo("Detalle en el Documento");
			enEDT(() -> {
				((JTextField) campo(e, "quantityField")).setText(cantidad);
				((JTextField) campo(e, "totalField")).setText(total);
				((javax.swing.JTextArea) campo(e, "descriptionArea")).setText(descripcion);
				return null;
			});
			clic(e, "...");
			Window t = dialogo("Seleccione el Tipo de Documento");
			enEDT(() -> { ((javax.swing.JList) buscar(t, h -> h instanceof javax.swing.JList)).setSelectedIndex(0); return null; });
			paso(t, "Aceptar");
			paso(e, "Guardar");
			esperar(() -> !e.isShowing());
		}
		return w;
	}

	// Guardada en su paso de impresión: su número.
	static int guardar(Window w) throws Exception {
		paso(w, "Siguiente >");
		paso(w, "Siguiente >");
		return guardada(w).number;
	}

	// Guardar en el paso de impresión, hasta que se puede imprimir: la liquidación de la ventana.
	static Invoice guardada(Window w) throws Exception {
		paso(w, "Guardar");
		esperar(() -> ((javax.swing.JButton) campo(w, "printButton")).isEnabled());
		return (Invoice) campo(w, "settlement");
	}

	// Dos especies de 150.000 y 50.000 (1 x 100.000 y 2 por 50.000): la ventana, su vista previa, lo guardado y el Listado de Liquidaciones las suman
	// a 150.000 / 28.500 / 178.500. SpeciesDialog da el valor de la línea en netTotal, sin precio unitario, y DocumentLine.gross no lo leía: todo era 0;
	// la vista previa (InvoicePrinter2) leía la fecha en date, que la ventana no llena (issueDate): NullPointerException. Guardada otra vez como la
	// lee su consulta, sus especies conservan su valor (sus líneas leídas no lo llevaban en netTotal: quedaban en 0).
	@Test
	void especiesSumanEnLaVentanaLoGuardadoYElListado() throws Exception {
		Window w = liquidacion("invoiceRegisterRadio", "contado", "1", "100000", "Tractor usado lote 1", "2", "50000", "Camioneta lote 2");
		assertEquals("150000 28500 178500", textos(w, "netTotalField", "ivaTotalField", "totalField"));
		paso(w, "Siguiente >");
		paso(w, "Siguiente >");
		esperar(() -> ((JTextField) campo(w, "numberField")).getText().length() > 0);
		InvoicePrinter2 impresora = (InvoicePrinter2) campo(w, "printer");
		enEDT(() -> impresora.print(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics(), new java.awt.print.PageFormat(), 0));
		int n = guardada(w).number;
		Invoice l = AppContext.DataAccess.findDocument(AppContext.Session, n, DocumentTypes.SETTLEMENT_INVOICE);
		assertEquals("150000 28500 178500", l.totals.net + " " + l.totals.vat + " " + l.totals.total);
		assertEquals("100000 50000", ((DocumentLine) l.lines.get(0)).total + " " + ((DocumentLine) l.lines.get(1)).total);
		reutil.Informe lista = AppContext.ReportService.listadoLiquidaciones(AppContext.Session, 0, 0, null, false, false);
		String filas = "";
		for (int r = 0; r < lista.size(); r++) filas += lista.get(r, 0) + " " + lista.get(r, 1) + " " + lista.get(r, lista.getNCol("Total")) + ";";
		assertTrue(filas.contains("LF " + n + " 178500;"), filas);
		AppContext.DataAccess.saveDocument(AppContext.Session, l); // guardada otra vez como la lee su consulta (Consulta de Liquidación, Modificar, Guardar)
		l = AppContext.DataAccess.findDocument(AppContext.Session, n, DocumentTypes.SETTLEMENT_INVOICE);
		assertEquals("178500 100000 50000", l.totals.total + " " + ((DocumentLine) l.lines.get(0)).total + " " + ((DocumentLine) l.lines.get(1)).total);
	}

	// Una LIQUIDACIÓN(registro) (3 por 45.000 y 1 por 5.000) se guarda, lista y consulta como Liquidación, no como LIQUIDACIÓN-FACTURA: DocumentTypes daba
	// a las dos el código 40 (se guardaba y listaba como "LF"); el doble clic del Listado de Liquidaciones abre la Consulta de Liquidación con su número
	// (pasaba su id, "No existe Liquidación número ...").
	@Test
	void liquidacionSeGuardaListaYConsultaComoLiquidacion() throws Exception {
		int n = guardar(liquidacion("settlementRegisterRadio", "contado", "3", "45000", "Lote de herramientas", "1", "5000", "Caja de repuestos"));
		EventQueue.invokeLater(() -> new LiquidacionesDialog((JFrame) null, true));
		Window l = dialogo("Listado de Liquidaciones");
		clic(l, "Consultar");
		JTable t = (JTable) campo(l, "tablaLiquidaciones");
		Integer fila = esperar(() -> {
			for (int r = 0; r < t.getRowCount(); r++) if ("LIQ".equals(t.getValueAt(r, 0)) && ("" + n).equals("" + t.getValueAt(r, 1))) return r;
			return null;
		});
		assertNotNull(fila, "LIQ " + n + " en el Listado de Liquidaciones");
		enEDT(() -> { t.setRowSelectionInterval(fila, fila); return null; });
		EventQueue.invokeLater(() -> t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, t.getCellRect(fila, 0, true).y + 2, 2, false)));
		Window c = dialogo("Consulta de Liquidación");
		esperar(() -> ((JTextField) campo(c, "totalField")).getText().length() > 0);
		assertEquals("Liquidación " + n + " 59500", textos(c, "documentField", "numberField", "totalField"));
	}

	// Consulta de Liquidación: el Remate (su código) y la Cond. de Pago escrita en la liquidación, también cambiada con Modificar, Guardar. No se
	// guardaban (remateId, paymentTerms), su Guardar no guardaba la Cond. de Pago, y Definición de Remates no da nombre al remate.
	@Test
	void consultaMuestraRemateYCondicionDePago() throws Exception {
		int n = guardar(liquidacion("invoiceRegisterRadio", "30 dias", "1", "100000", "Tractor usado lote 1"));
		EventQueue.invokeLater(() -> new InvoiceDialog((JFrame) null, false, n, DocumentTypes.SETTLEMENT_INVOICE));
		Window c = dialogo("Consulta de Liquidación");
		esperar(() -> ((JTextField) campo(c, "totalField")).getText().length() > 0);
		assertEquals("R1 30 dias 119000", textos(c, "auctionField", "paymentTermsField", "totalField"));
		paso(c, "Modificar");
		enEDT(() -> { ((JTextField) campo(c, "paymentTermsField")).setText("60 dias"); return null; });
		paso(c, "Guardar");
		esperar(() -> !((JTextField) campo(c, "paymentTermsField")).isEditable());
		Invoice l = AppContext.DataAccess.findDocument(AppContext.Session, n, DocumentTypes.SETTLEMENT_INVOICE);
		assertEquals("71 60 dias", l.auctionId + " " + l.paymentTerms);
	}
}
