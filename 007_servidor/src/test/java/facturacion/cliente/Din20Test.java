package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.Discount;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.PurchaseRecord;
import reutil.Informe;

// "+datos para libro" de las DIN y el libro de compras, contra el servidor prendido aquí.
class Din20Test {

	@TempDir static Path carpeta;

	// El proveedor 2, los libros de compras de octubre (2) y noviembre (3) de 2026, una guía y una boleta de honorarios recibidas de noviembre, y los
	// impuestos joyas adic.15% (el 1, sin crédito fiscal) y bebidas adic.10% (el 2, con él).
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Importadora del Pacifico Ltda', '76.086.428-5')",
				"INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(2, 2, 20261001, 20261031), (3, 2, 20261101, 20261130)",
				"INSERT INTO Documento(Compra, Tipo, Numero, IdProveedor, Fecha, Neto, IVA, Total) VALUES(1, 52, 6001, 2, 20261108, 20000, 3800, 23800), "
						+ "(1, 1017, 701, 2, 20261109, 0, 0, 50000)",
				"INSERT INTO Impuesto(Id, Codigo, Nombre, Tasa, Clase, CreditoFiscal, CodigoSII) VALUES(1, '23', 'joyas adic.15%', 15, 1, 0, '23'), (2, '27', 'bebidas adic.10%', 10, 1, 1, '27')");
	}

	// DIN 3001101 con Cigarros Puros 1.000, Cigarrillos 2.000, Tabaco Elaborado 500 e Imp.Vehículos 4.000 y DIN 3001102 con Activo Fijo
	// 100.000 / 19.000 e Imp.Vehículos 4.000 guardados en "+datos para libro": el libro de octubre los da en su fila y en el total de DIN (todo 0).
	@Test
	void libroConActivoFijoTabacosYVehiculos() throws Exception {
		for (int n = 3001101; n <= 3001102; n++) {
			Invoice f = AppContext.DataAccess.getFactura(AppContext.Session, Din19Test.din(n, 400000, 20261010).id);
			PurchaseRecord r = f.purchaseRecord;
			if (n == 3001101) { r.cigars = 1000; r.cigarettes = 2000; r.processedTobacco = 500; }
			else { r.fixedAssetNet = new BigDecimal(100000); r.fixedAssetVat = new BigDecimal(19000); }
			r.vehicleTax = 4000;
			AppContext.DataAccess.updatePurchaseRecord(AppContext.Session, f.getKey(), r);
		}
		Informe b = AppContext.ReportService.purchaseBookDocuments(AppContext.Session, 0, -1, null, 2, -1, false);
		assertEquals("0 0 1000 2000 500 4000 | 100000 19000 1000 2000 500 8000", seis(b, 0) + " | " + seis(b.getInfTotales(), 0));
	}

	// Las seis columnas de "+datos para libro" (Neto Act.Fijo ... Imp.Vehículo) de esa fila.
	static String seis(Informe b, int fila) {
		String s = "";
		for (int c = b.getNCol("Neto Act.Fijo"); c <= b.getNCol("Imp.Vehículo"); c++) s += (s.isEmpty() ? "" : " ") + b.get(fila, c);
		return s;
	}

	// Información extra para Libro Compras sobre la DIN 3001201 recién guardada en su ventana (Neto 400.000), Modificar: Neto Activo Fijo
	// 500.000 rechazado, 100.000 / 19.000 guardado (lo rechazaba: comparaba con el neto 0); reabierta, 50.000 / 9.500 guardado.
	@Test
	void activoFijoDeLaDin() throws Exception {
		Invoice d = Din19Test.din(3001201, 400000, 20260910);
		activoFijo(d, "500000", "95000");
		responder("Indique un correcto neto de ACTIVO FIJO, no puede ser superior al del documento.", null, "OK");
		Window w = activoFijo(null, "100000", "19000");
		assertNotNull(esperar(() -> ((AbstractButton) campo(w, "modifyButton")).isEnabled()), "no se guardó");
		enEDT(() -> { w.dispose(); return null; });
		Window v = activoFijo(AppContext.DataAccess.getFactura(AppContext.Session, d.id), "50000", "9500");
		assertNotNull(esperar(() -> ((AbstractButton) campo(v, "modifyButton")).isEnabled()), "no se guardó reabierta");
		enEDT(() -> { v.dispose(); return null; });
		assertEquals(50000, AppContext.DataAccess.getFactura(AppContext.Session, d.id).purchaseRecord.fixedAssetNet.intValue());
	}

	// "+datos para libro" de la DIN (null: la ventana ya abierta), Modificar si se abre, el neto y el IVA de activo fijo, Guardar.
	static Window activoFijo(Invoice d, String neto, String iva) throws Exception {
		if (d != null) EventQueue.invokeLater(() -> new PurchaseBookExtraDialog((JDialog) null, false, d));
		Window w = dialogo("Información extra para Libro Compras");
		if (d != null) clic(w, "Modificar");
		esperar(() -> ((JTextField) campo(w, "fixedAssetNetField")).isEditable());
		enEDT(() -> { ((JTextField) campo(w, "fixedAssetNetField")).setText(neto); ((JTextField) campo(w, "fixedAssetVatField")).setText(iva); return null; });
		clic(w, "Guardar");
		return w;
	}

	// Libro de noviembre con la guía 6001, la boleta de honorarios 701 y la DIN 3001301: "comparar con documentos registrados" da la DIN y,
	// registrada su fila ("registrar documento(s)"), ninguno (3 y 2: también la guía y la boleta, que el libro no toma).
	@Test
	void compararSinGuiasNiBoletasDeHonorarios() throws Exception {
		Din19Test.din(3001301, 100000, 20261110);
		int antes = AppContext.DataAccess.unregisteredDocumentsReport(AppContext.Session, 3).size();
		Vector<CreditNote> filas = new Vector<>();
		filas.add(new CreditNote(2, 3001301, DocumentTypes.DIN));
		AppContext.DataAccess.registerDocuments(AppContext.Session, 3, filas);
		assertEquals("1 0", antes + " " + AppContext.DataAccess.unregisteredDocumentsReport(AppContext.Session, 3).size());
	}

	// DIN 3001401 (100.000) con joyas 3.000 (sin crédito) y bebidas 8.000 (con él) en "+datos para libro"; el libro marca joyas con crédito
	// ("Indicar si impuesto da o no crédito fiscal", Sí): "+datos para libro" la muestra "Sí" y Modificar / Guardar sin cambios deja el libro en
	// +Imp(sc) 0 / +Imp(cc) 11.000 (mostraba "no" y lo volvía a 3.000 / 8.000).
	@Test
	void creditoFiscalDelLibroEnLaDin() throws Exception {
		Invoice f = AppContext.DataAccess.getFactura(AppContext.Session, Din19Test.din(3001401, 100000, 20261015).id);
		for (int i = 1; i <= 2; i++) {
			Discount t = new Discount(AppContext.DataAccess.getTax(AppContext.Session, i));
			t.amount = new BigDecimal(i == 1 ? 3000 : 8000);
			t.fiscalCredit = i - 1;
			f.purchaseRecord.taxLines.add(t);
		}
		AppContext.DataAccess.updatePurchaseRecord(AppContext.Session, f.getKey(), f.purchaseRecord);
		Vector<CreditNote> filas = new Vector<>();
		filas.add(new CreditNote(2, 3001401, DocumentTypes.DIN));
		AppContext.DataAccess.setTaxCredit(AppContext.Session, filas, 1, 1);
		Invoice d = AppContext.DataAccess.getFactura(AppContext.Session, f.id);
		EventQueue.invokeLater(() -> new PurchaseBookExtraDialog((JDialog) null, false, d));
		Window w = dialogo("Información extra para Libro Compras");
		assertEquals("Sí", enEDT(() -> ((JTable) campo(w, "taxTable")).getValueAt(0, 6)));
		clic(w, "Modificar");
		clic(w, "Guardar");
		assertNotNull(esperar(() -> ((AbstractButton) campo(w, "modifyButton")).isEnabled()));
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("11000 0 11000", Din19Test.impuestos(3001401));
	}

	// La DIN 3001501 (400.000) en su ventana, "+datos para libro", Modificar, Activo Fijo 100.000 / 19.000,
	// Guardar, cerrar; "+datos para libro" otra vez en la misma ventana muestra 100.000 (mostraba 0: el registro de antes de la primera).
	@Test
	void datosParaLibroOtraVezEnLaMismaVentana() throws Exception {
		Invoice d = Din19Test.din(3001501, 400000, 20260915);
		EventQueue.invokeLater(() -> new DocumentEditDialog((JDialog) null, false, d.id));
		JLabel l = (JLabel) campo(dialogo("Documentos especiales de compra (DIN y SRF)"), "lblDatosLibro");
		Runnable abrir = () -> l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		EventQueue.invokeLater(abrir);
		clic(dialogo("Información extra para Libro Compras"), "Modificar");
		Window w = activoFijo(null, "100000", "19000");
		assertNotNull(esperar(() -> ((AbstractButton) campo(w, "modifyButton")).isEnabled()), "no se guardó");
		enEDT(() -> { w.dispose(); return null; });
		EventQueue.invokeLater(abrir);
		Window x = dialogo("Información extra para Libro Compras");
		String neto = enEDT(() -> ((JTextField) campo(x, "fixedAssetNetField")).getText());
		enEDT(() -> { for (Window o : Window.getWindows()) o.dispose(); return null; });
		assertEquals("100000", neto);
	}

	// DIN 3001601 (250.000 / 47.500) con IVA no recuperable 5.000 guardado en "+datos para libro": el libro de octubre le da IVA rec 42.500 e IVA no
	// rec 5.000 (47.500 y 0 hasta Modificar / Guardar de la DIN).
	@Test
	void ivaNoRecuperableDeLaDinEnElLibro() throws Exception {
		Invoice f = AppContext.DataAccess.getFactura(AppContext.Session, Din19Test.din(3001601, 250000, 20261020).id);
		f.purchaseRecord.nonRecoverableVat = 5000;
		AppContext.DataAccess.updatePurchaseRecord(AppContext.Session, f.getKey(), f.purchaseRecord);
		Informe b = AppContext.ReportService.purchaseBookDocuments(AppContext.Session, 0, -1, null, 2, -1, false);
		int i = 0;
		while (b.getLong(i, b.getNCol("Número")) != 3001601) i++;
		assertEquals("42500 5000", b.get(i, b.getNCol("IVA rec")) + " " + b.get(i, b.getNCol("IVA no rec")));
	}
}
