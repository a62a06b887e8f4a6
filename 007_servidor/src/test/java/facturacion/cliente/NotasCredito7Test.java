package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Payment;
import reutil.Informe;
import reutil.SCon;

// Los listados de notas de crédito, vista c/info de pagos, contra el servidor prendido aquí en puertos libres.
class NotasCredito7Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal', '76.543.210-3')",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(100, 'T100', 'Taladro percutor 650W')");
	}

	// Una nota de crédito de T100 1 × 10.000 del cliente o del proveedor; aplicada, con un DESCUENTO/NC de 5.000 que la nombra.
	static void nota(int tipo, int numero, int cliente, int proveedor, boolean aplicada) throws Exception {
		Invoice n = new Invoice();
		n.documentType = tipo;
		n.number = numero;
		n.clientId = cliente;
		n.supplierId = proveedor;
		n.modality = n.mode = Invoice.MODALITY_PRICE;
		DocumentLine l = new DocumentLine();
		l.productId = 100;
		l.description = "Taladro percutor 650W";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(10000);
		n.lines.add(l);
		if (proveedor > 0) AppContext.DataAccess.saveCreditNote(AppContext.Session, n, new Vector());
		else AppContext.DataAccess.saveInvoice(AppContext.Session, n);
		if (!aplicada) return;
		Payment p = new Payment(), descuento = new Payment();
		p.clientId = cliente;
		p.supplierId = proveedor;
		descuento.amount = new BigDecimal(5000);
		descuento.creditNoteId = SCon.getAparte(AppContext.Session, "SELECT Id FROM Documento WHERE Numero=" + numero + " AND Tipo=" + tipo).getInt(0, 0);
		p.setDiscount(descuento);
		AppContext.CatalogService.savePayment(AppContext.Session, p);
	}

	// Listado de Notas de Crédito de Compras: Ver Pago sólo en la nota con pago, NCE 9101 (en la columna 6 iba el IVA: habilitado en todas), y la línea
	// de NCE 9102 con el código de su producto y sin "(*)" (quedaban vacío y "(*)Taladro percutor 650W").
	@Test
	void compras() throws Exception {
		nota(DocumentTypes.ELECTRONIC_CREDIT_NOTE, 9101, 0, 51, true);
		nota(DocumentTypes.ELECTRONIC_CREDIT_NOTE, 9102, 0, 51, false);
		EventQueue.invokeLater(() -> new CreditNotePurchaseListDialog(null, false));
		Window l = VentasVentanasTest.dialogo("Listado de Notas de Crédito de Compras, vista c/info de pagos");
		VentasVentanasTest.clic(l, "Consultar");
		JTable notas = (JTable) VentasVentanasTest.campo(l, "notesTable"), detalle = (JTable) VentasVentanasTest.campo(l, "detailTable");
		JButton verPago = (JButton) VentasVentanasTest.campo(l, "viewPaymentButton");
		assertNotNull(esperar(() -> notas.getRowCount() == 2));
		enEDT(() -> { notas.setRowSelectionInterval(1, 1); return null; });
		assertEquals("9102 false T100 Taladro percutor 650W", enEDT(() -> notas.getValueAt(1, 2) + " " + verPago.isEnabled() + " " + detalle.getValueAt(0, 1) + " " + detalle.getValueAt(0, 2)));
		enEDT(() -> { notas.setRowSelectionInterval(0, 0); return null; });
		assertTrue(enEDT(verPago::isEnabled));
		EventQueue.invokeLater(l::dispose);
	}

	// Listado de Notas de Crédito de Ventas: la columna 6 que lee Ver Pago (CreditNoteListDialog4) dice si la nota tiene pago: NC 9201 sí, NC 9202 no
	// (era el IVA).
	@Test
	void ventas() throws Exception {
		nota(DocumentTypes.ELECTRONIC_CREDIT_NOTE, 9201, 2, 0, true);
		nota(DocumentTypes.ELECTRONIC_CREDIT_NOTE, 9202, 2, 0, false);
		Informe nc = AppContext.ReportService.buildCreditNoteReport(AppContext.Session, 0, 2, -1, null, false);
		assertEquals("9201 true 9202 false", nc.get(0, 2) + " " + nc.getBoolean(0, 6) + " " + nc.get(1, 2) + " " + nc.getBoolean(1, 6));
	}
}
