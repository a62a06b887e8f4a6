package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Fecha;
import reutil.Informe;

// El IVA no recuperable de la factura recibida en el libro y Generar PDF un archivo por documento, contra el servidor prendido aquí (el
// vencimiento de la guía recibida de fecha cambiada: Entidades20Test.guiaRecibidaImprimeSuFechaCambiada).
class Compras21Test {

	@TempDir static Path carpeta;

	// Los proveedores Distribuidora Andina (51) y Ferreteria Tarapaca (52) y el libro de compras de diciembre de 2026 (2).
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Distribuidora Andina Ltda', '76.086.428-5'), "
				+ "(52, 'Ferreteria Tarapaca SpA', '77.654.321-7')", "INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(2, 2, 20261201, 20261231)");
	}

	// La factura recibida de ese tipo, número y proveedor (1 × 10.000 del 5-12-2026), con ese IVA no recuperable, guardada como la guarda Registro de
	// Factura recibida (savePurchaseInvoice).
	static void factura(int tipo, int numero, int proveedor, long ivaNoRec) throws Exception {
		Invoice f = new Invoice();
		f.documentType = tipo;
		f.number = numero;
		f.supplierId = proveedor;
		f.date = new Fecha(20261205);
		f.lines.add(linea("1", "10000"));
		f.totals.nonRecoverableVat = ivaNoRec;
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), new Vector());
	}

	// FE 5002 (10.000 / 1.900) con "IVA no rec" 1.900: el libro de diciembre le da IVA rec 0 / IVA no rec 1.900 (daba 1.900 / 0) y leída
	// otra vez lo trae.
	@Test
	void ivaNoRecuperableDeLaFacturaRecibidaEnElLibro() throws Exception {
		factura(DocumentTypes.ELECTRONIC_INVOICE, 5002, 51, 1900);
		Informe b = AppContext.ReportService.purchaseBookDocuments(AppContext.Session, 0, -1, null, 2, -1, false);
		int i = 0;
		while (b.getLong(i, b.getNCol("Número")) != 5002) i++;
		assertEquals("0 1900 1900", b.get(i, b.getNCol("IVA rec")) + " " + b.get(i, b.getNCol("IVA no rec")) + " "
				+ AppContext.DataAccess.getInvoice(AppContext.Session, 5002, DocumentTypes.ELECTRONIC_INVOICE, 51).totals.nonRecoverableVat);
	}

	// Listado de Facturas, NC/ND y BH recibidas, FAC 7001 de Tarapaca y FE 5001 de Andina elegidas, Generar PDF, "No": un archivo por cada
	// una, con el RUT de su proveedor (NullPointerException: basica.emisor is null, ningún archivo).
	@Test
	void generarPdfUnArchivoPorDocumento() throws Exception {
		factura(DocumentTypes.INVOICE, 7001, 52, 0);
		factura(DocumentTypes.ELECTRONIC_INVOICE, 5001, 51, 0);
		File destino = Files.createDirectories(carpeta.resolve("pdf")).toFile();
		EventQueue.invokeLater(() -> new FacturasListadoDialog((JFrame) null, false));
		Window l = dialogo("Listado de Facturas, Notas de Cr\u00e9dito/D\u00e9bito y Boletas de Honorarios recibidas");
		EventQueue.invokeLater(((AbstractButton) campo(l, "consultarButton"))::doClick);
		JTable t = (JTable) campo(l, "documentsTable");
		esperar(() -> t.getRowCount() > 0);
		enEDT(() -> {
			for (int f = 0; f < t.getRowCount(); f++)
				if (Arrays.asList("7001", "5001").contains("" + t.getValueAt(f, t.getColumnModel().getColumnIndex("N\u00famero")))) t.addRowSelectionInterval(f, f);
			return null;
		});
		accion(l, "generatePdf");
		responder("Desea un archivo PDF con todos", null, "No");
		Window d = dialogo("Donde guardar?");
		enEDT(() -> { JFileChooser c = (JFileChooser) buscar(d, h -> h instanceof JFileChooser); c.setSelectedFile(destino); c.approveSelection(); return null; });
		String archivos = esperar(() -> {
			avisos();
			String[] n = destino.list();
			Arrays.sort(n);
			return n.length == 2 ? String.join(" ", n) : null;
		});
		assertEquals("FAC_05-12-2026_Nro7001_77.654.3217.pdf FE_05-12-2026_Nro5001_76.086.4285.pdf", archivos);
		responder("Listo.", null, "OK");
		enEDT(() -> { l.dispose(); return null; });
	}

	// Generar PDF en un archivo, con logos de los DTE (modo detallado), de la FAC 7002 de Tarapaca de 60 líneas, de más de una página: el PDF se
	// escribe (ArrayIndexOutOfBoundsException: el logo de la página 2 se buscaba como el de un segundo documento).
	@Test
	void pdfConLogosDeUnaFacturaDeVariasPaginas() throws Exception {
		reutil.SCon.ejecutarAparte(AppContext.Session, "UPDATE Opcion SET Valor=1 WHERE Nombre='showDteLogos'");
		try {
			Invoice f = new Invoice();
			f.documentType = DocumentTypes.INVOICE;
			f.number = 7002;
			f.supplierId = 52;
			f.date = new Fecha(20261205);
			for (int i = 0; i < 60; i++) f.lines.add(linea("1", "1000"));
			AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), new Vector());
			Vector facturas = new Vector(Arrays.asList(AppContext.DataAccess.getInvoice(AppContext.Session, 7002, DocumentTypes.INVOICE, 52)));
			File pdf = carpeta.resolve("FAC_7002.pdf").toFile();
			Object[] r = new Object[1];
			EventQueue.invokeLater(() -> {
				SupplierInvoicePrinter p = new SupplierInvoicePrinter(null);
				p.setItemsWithDescriptions(facturas, new Vector(Arrays.asList((Object) null)));
				try { p.saveAsPdf(pdf.getPath()); r[0] = p.getPageCount(); } catch (Exception e) { r[0] = e; }
			});
			assertEquals(2, esperar(() -> { avisos(); return r[0]; }));
		} finally {
			reutil.SCon.ejecutarAparte(AppContext.Session, "UPDATE Opcion SET Valor=0 WHERE Nombre='showDteLogos'");
		}
	}
}
