package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Discount;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Fecha;
import reutil.Informe;

// Las declaraciones de ingreso (Documentos especiales de compra, DIN) en el libro de compras y sus otros impuestos de "+datos para libro",
// contra el servidor prendido aquí.
class Din19Test {

	@TempDir static Path carpeta;

	// El proveedor, los libros de compras de octubre y noviembre de 2026 y los impuestos bebidas adic.10% (el 1, con crédito fiscal) y oro adic.15% (el 2).
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Importadora del Pacifico Ltda', '76.086.428-5')",
				"INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(2, 2, 20261001, 20261031), (3, 2, 20261101, 20261130)",
				"INSERT INTO Impuesto(Id, Codigo, Nombre, Tasa, Clase, CreditoFiscal, CodigoSII) VALUES(1, '27', 'bebidas adic.10%', 10, 1, 1, '27'), (2, '23', 'oro adic.15%', 15, 1, 0, '23')");
	}

	// La DIN de ese número, neto y fecha guardada como la deja su ventana (DocumentEditDialog.guardar: sus montos en bookData, IVA 19 %, y el id que le da
	// insertDocument).
	static Invoice din(int numero, long neto, int fecha) throws Exception {
		Invoice d = new Invoice();
		d.documentType = DocumentTypes.DIN;
		d.number = numero;
		d.supplierId = 2;
		d.issueDate = new Fecha(fecha);
		d.bookData.netAmount = BigDecimal.valueOf(neto);
		d.bookData.vatAmount = BigDecimal.valueOf(neto * 19 / 100);
		d.bookData.totalAmount = d.bookData.netAmount.add(d.bookData.vatAmount);
		d.id = AppContext.DataAccess.insertDocument(AppContext.Session, d);
		return d;
	}

	// DIN 3001001 (400.000 + 76.000) y 3001002 (250.000 + 47.500) de noviembre de 2026: Listado de Libros de Compra y Venta le da al libro de
	// noviembre 2 documentos, 773.500, la búsqueda por número halla la 3001001, la ventana del libro la muestra con los totales de DIN y un doble clic
	// en ella la abre en su ventana (0 documentos, 0, nada hallado, ni fila ni total; y el doble clic en la fila no abría nada); su filtro por número
	// la deja sola (cada tecla daba ClassCastException: leía el nombre del proveedor como número).
	@Test
	void libroDeComprasConLasDin() throws Exception {
		din(3001001, 400000, 20261110);
		din(3001002, 250000, 20261115);
		Informe l = AppContext.ReportService.listBooks(AppContext.Session, 0, false, 2026, true, false);
		assertEquals("Noviembre, 2026 2 773500", l.get(1, 0) + " " + l.get(1, 2) + " " + l.get(1, 3));
		assertEquals(1, AppContext.ReportService.searchPurchaseBooks(AppContext.Session, 0, -1, null, 3001001).size());
		EventQueue.invokeLater(() -> new PurchaseBookDialog((JDialog) null, false, 3));
		Window b = dialogo("Documentos en Libro de Compra");
		JTable t = (JTable) campo(b, "documentsTable"), tot = (JTable) campo(b, "totalsTable");
		enEDT(() -> { ((javax.swing.JTextField) campo(b, "searchField")).setText("3001001"); return null; }); // "filtrar por número o proveedor"
		assertEquals(1, (int) enEDT(() -> t.getRowCount()));
		Boletas6Test.dobleClick(t, ListadoFC10Test.fila(t, "3001001"));
		assertEquals("DIN 2 773500", enEDT(() -> tot.getValueAt(0, 0) + " " + tot.getValueAt(0, 1) + " " + tot.getValueAt(0, 16)));
		assertEquals("3001001", textos(dialogo("Documentos especiales de compra (DIN y SRF)"), "txtNumero"));
		enEDT(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
	}

	// DIN 3001003 (100.000 + 19.000) con "+datos para libro" bebidas adic.10% 8.000 (con crédito) y oro adic.15% 3.000 (sin él), guardado
	// como lo deja su ventana: Listado de Declaraciones de Ingreso le da "+ Imp" 11.000 y el libro de compras +Imp(sc) 3.000 y +Imp(cc) 8.000 (0, 0
	// y 0: quedaban sólo en el registro del libro); tras Modificar, Total 130.000, Guardar, siguen así y la DIN vuelve con ese total (119.000).
	@Test
	void otrosImpuestosDeLaDin() throws Exception {
		Invoice d = AppContext.DataAccess.getFactura(AppContext.Session, din(3001003, 100000, 20261020).id);
		for (int i = 1; i <= 2; i++) { // PurchaseBookExtraDialog: Agregar, el impuesto, su monto; Guardar
			Discount t = new Discount(AppContext.DataAccess.getTax(AppContext.Session, i));
			t.amount = new BigDecimal(i == 1 ? 8000 : 3000);
			d.purchaseRecord.taxLines.add(t);
		}
		d.purchaseRecord.otherTaxes = new BigDecimal(11000);
		AppContext.DataAccess.updatePurchaseRecord(AppContext.Session, d.getKey(), d.purchaseRecord);
		assertEquals("11000 3000 8000", impuestos(3001003));
		d.bookData.totalAmount = new BigDecimal(130000);
		AppContext.DataAccess.updateDocument(AppContext.Session, d);
		assertEquals("11000 3000 8000 130000", impuestos(3001003) + " " + AppContext.DataAccess.getFactura(AppContext.Session, d.id).bookData.totalAmount);
	}

	// El "+ Imp" de la DIN de ese número en Listado de Declaraciones de Ingreso y sus +Imp(sc) y +Imp(cc) en el libro de compras.
	static String impuestos(long numero) throws Exception {
		Informe l = AppContext.ReportService.getDinListing(AppContext.Session, 0, -1, null, -1, -1, -1, false, null);
		Informe b = AppContext.ReportService.purchaseBookDocuments(AppContext.Session, 0, -1, null, 2, -1, false);
		String s = "";
		for (int i = 0; i < l.size(); i++) if (l.getLong(i, l.getNCol("Número")) == numero) s += l.get(i, l.getNCol("+ Imp"));
		for (int i = 0; i < b.size(); i++) if (b.getLong(i, b.getNCol("Número")) == numero) s += " " + b.get(i, b.getNCol("+Imp(sc)")) + " " + b.get(i, b.getNCol("+Imp(cc)"));
		return s;
	}
}
