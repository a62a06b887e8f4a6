package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.ent.DatosIniciales;
import reutil.Impresora;
import reutil.UtilI;
import reutil.Usuario;

// Configuración de Impresión: lo que guarda cada ventana llega al impresor de su documento, por "DataAccess" y "CatalogService" contra el
// servidor en puertos libres con H2 temporal.
class ImpresionTest {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "55.555.555-5");
		da = p.da; cs = p.cs; admin = p.admin;
	}

	// Impresoras para documentos tributarios: una impresora directa vuelve con su ajuste y sus codificaciones; una por driver con su letra.
	@Test
	void laImpresoraGuardaModoLetraAjusteYCodificaciones() throws Exception {
		reutil.CodImp c = new reutil.CodImp();
		c.nombre = "EPSON LX";
		c.codigosIni = "27 64";
		c.id = da.insertPrinterConfig(admin, c);
		Impresora i = new Impresora();
		i.nombre = "MATRIZ";
		i.ajusteX = 2;
		i.ajusteY = -3;
		i.ff = 1;
		i.cod = i.codLibros = c;
		int id = da.insertPrinter(admin, i);
		Impresora leida = da.getPrinter(admin, id);
		assertEquals(0, leida.modoDriver);
		assertEquals(2, leida.ajusteX);
		assertEquals(-3, leida.ajusteY);
		assertEquals(1, leida.ff);
		assertEquals("EPSON LX", leida.cod.nombre);
		assertEquals("EPSON LX", leida.codLibros.nombre);
		leida.modoDriver = 1;
		leida.fuente = "Tahoma";
		leida.porteLetra = 11;
		leida.cod = leida.codLibros = null;
		da.updatePrinter(admin, leida);
		leida = da.getPrinter(admin, id);
		assertEquals(1, leida.modoDriver);
		assertEquals("Tahoma", leida.fuente);
		assertEquals(11, leida.porteLetra);
		assertNull(leida.cod);
	}

	// Vales de ajuste, salida, entrada y tomas de inventario, y comprobantes de egreso: el papel, el ajuste y la letra de su ventana de
	// impresión son los de su vista previa (en puntos).
	@Test
	void cadaValeYElEgresoSeImprimenConElFormatoDeSuVentana() throws Exception {
		facturacion.ent.PrintSettings2 ajuste = cs.loadAdjustmentPrintSettings(admin);
		ajuste.paperWidth = 210;
		ajuste.fontName = "Tahoma";
		cs.saveAdjustmentPrintSettings(admin, ajuste);
		facturacion.ent.PaperSettings salida = cs.getValeConfig(admin);
		salida.width = 200;
		salida.offsetX = 5;
		salida.headerText = "SALIDA";
		cs.saveValeConfig(admin, salida);
		facturacion.ent.PageLayout4 toma = cs.loadVoucherPrintConfig(admin);
		toma.paperHeight = 140;
		toma.fontName = "Times New Roman";
		cs.saveVoucherPrintConfig(admin, toma);
		facturacion.ent.PaperLayout entrada = cs.getEntryVoucherPrintConfig(admin);
		entrada.adjustY = 4;
		entrada.font = "Tahoma";
		entrada.beforeText = "ENTRADA";
		cs.saveEntryVoucherPrintConfig(admin, entrada);
		facturacion.ent.PrintConfig egreso = cs.load(admin);
		egreso.paperWidth = 216;
		egreso.paperHeight = 140;
		egreso.adjustX = 3;
		cs.save(admin, egreso);

		assertEquals(UtilI.getPixeles(210), da.loadInitialData(admin).printFormat.pageWidth);
		assertEquals("Tahoma", cs.loadPrintSettings(admin).fontName);
		DatosIniciales d = da.getInitialData(admin);
		assertEquals(UtilI.getPixeles(200), d.printSettings.width);
		assertEquals(UtilI.getPixeles(5), d.printSettings.offsetX);
		assertEquals("SALIDA", d.printSettings.headerText);
		assertEquals(UtilI.getPixeles(4), d.formatoImpresion.offsetY);
		assertEquals("Tahoma", d.formatoImpresion.fontName);
		assertEquals("ENTRADA", d.formatoImpresion.headerText);
		d = da.getDatosIniciales(admin);
		assertEquals(UtilI.getPixeles(140), d.formatoImpresion.height);
		assertEquals("Times New Roman", d.formatoImpresion.fontName);
		facturacion.ent.PrintLayout2 l = cs.getPrintLayout(admin);
		assertEquals(UtilI.getPixeles(140), l.paperHeight);
		assertEquals(UtilI.getPixeles(3), l.offsetX);
	}

	// Cartas de presentación: la letra, el texto superior y la firma "Atte. y espacio para firma" de su ventana llegan a su impresor.
	@Test
	void laCartaDePresentacionSeImprimeConElFormatoDeSuVentana() throws Exception {
		facturacion.ent.CoverLetterPrintConfig c = da.getCoverLetterPrintConfig(admin);
		c.paperWidth = 216;
		c.paperHeight = 140;
		c.fontName = "Times New Roman";
		c.headerText = "FERRETERIA";
		c.signerPosition = facturacion.ent.Units.SIGNER_BOTTOM_REGARDS_SIGNATURE;
		da.saveCoverLetterPrintConfig(admin, c);
		facturacion.ent.PrintSettings s = da.getCoverLetterPrintSettings(admin);
		s.applyDefaults();
		assertEquals(UtilI.getPixeles(140), s.y);
		assertEquals("Times New Roman", s.fontName);
		assertEquals("FERRETERIA", s.headerText);
		assertEquals(facturacion.ent.PrintSettings.SIGNATURE_BOTH, s.signatureMode);
	}

	// Configuración de Impresión de Listados de Órdenes de Trabajo (ListadoOrdenesDialog) guarda el porte de los detalles en detailFontSize:
	// la orden de trabajo (WorkOrderPrinter6) imprime sus líneas con ese porte (itemFontSize).
	@Test
	void laOrdenDeTrabajoUsaElPorteDeDetallesDeSuVentana() throws Exception {
		facturacion.ent.WorkOrderConfig c = cs.loadWorkOrderListConfig(admin);
		c.detailFontSize = 11;
		cs.saveWorkOrderListConfig(admin, c);
		assertEquals(11, da.obtenerConfiguracionOrden(admin).workOrderConfig.itemFontSize);
	}

	// Configuración de Impresión de Comprobantes de Pagos emitidos guarda su "Porte letra" en fontSize, la de Pagos recibidos en fontPitch:
	// el comprobante de pago (PaymentPrinter) arma su cuerpo con ese porte, el de los recibidos para el pago de un cliente. La versión de
	// evaluación avisa que no imprime (el aviso se cierra aquí) y deja armar el comprobante.
	@Test
	void elComprobanteDePagoUsaElPorteDeLetraDeSuVentana() throws Exception {
		facturacion.ent.PrintConfig5 emitidos = cs.getPaymentPrintConfig(admin);
		emitidos.fontSize = 10;
		emitidos.headerFontSize = 14;
		cs.savePaymentPrintConfig(admin, emitidos);
		facturacion.ent.PrintConfig6 recibidos = cs.readPaymentPrintConfig(admin);
		recibidos.fontPitch = 11;
		recibidos.fontSize = 13;
		cs.savePaymentPrintConfig(admin, recibidos);
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		int[] porte = new int[4];
		Thread t = new Thread(() -> {
			facturacion.cliente.PaymentPrinter pp = new facturacion.cliente.PaymentPrinter(null, null);
			porte[0] = pp.document.bodyFontSize;
			porte[2] = pp.document.legalFontSize;
			facturacion.ent.Payment pago = new facturacion.ent.Payment();
			pago.clientId = 1;
			pp.setPayment(pago);
			porte[1] = pp.document.bodyFontSize;
			porte[3] = pp.document.legalFontSize;
		});
		t.start();
		while (t.isAlive()) { // cierra los avisos
			java.awt.EventQueue.invokeAndWait(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) if (w.isShowing() && w instanceof javax.swing.JDialog) w.dispose();
			});
			t.join(200);
		}
		assertEquals("10|11|14|13", porte[0] + "|" + porte[1] + "|" + porte[2] + "|" + porte[3]); // cuerpo y texto superior
	}
}
