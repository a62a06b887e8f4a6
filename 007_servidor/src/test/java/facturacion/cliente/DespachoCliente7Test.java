package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.ConfiguracionStock;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import reutil.SCon;

// Despacho a Cliente: su paso de stock según las opciones de stock, sus dos "...", la guía hecha de nuevo con su vendedor
// y el stock que mueve una guía con la opción apagada, contra el servidor prendido aquí.
class DespachoCliente7Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', "
				+ "'Los Militares 5150', 1, 'Construcción', 10000000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 1)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'BN', 'BODEGA NORTE')", "INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, 2, 5, 5)",
				"INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Vera Soto')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'V7')");
	}

	// Configuración > Opciones de Stock, "Emitir GUÍA DE DESPACHO".
	static void guiaMueveStock(int emitir) throws Exception {
		ConfiguracionStock o = new ConfiguracionStock();
		o.emitirGuia = emitir;
		AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, o);
	}

	// Con "Emitir GUÍA DE DESPACHO", Más Datos > Siguiente lleva a Actualización de Stock, donde se elige la bodega (iba directo a Impresión: la
	// configuración de la ventana no traía startStep; y con él el servidor leía el tipo de la guía como el id de un documento), con la línea del producto
	// (la línea agregada con "Producto" no llevaba el id del producto, y el paso la dejaba fuera).
	@Test
	void conLaOpcionLaGuiaPasaPorActualizacionDeStock() throws Exception {
		guiaMueveStock(1);
		Window d = Despachos6Test.masDatos();
		clic(d, "Siguiente >");
		assertNotNull(esperar(() -> (Integer) campo(d, "currentStep") == 3), "Actualización de Stock");
		assertEquals(1, ((java.util.Vector) campo(campo(d, "actualizadorStock"), "allocations")).size(), "la línea del producto, por asignar a una bodega");
		enEDT(() -> { d.dispose(); return null; });
	}

	// Con 5 Taladros en NORTE, "Usar otra bodega" > BODEGA NORTE deja la línea en NORTE y quita "EL STOCK ACTUAL ES INSUFICIENTE" (quedaba: la
	// etiqueta contaba toda salida repartida, no las que quedan sin bodega).
	@Test
	void otraBodegaConStockQuitaElAvisoDeStockInsuficiente() throws Exception {
		guiaMueveStock(1);
		Window d = Despachos6Test.masDatos();
		clic(d, "Siguiente >");
		esperar(() -> (Integer) campo(d, "currentStep") == 3);
		accion(d, "selectPaymentMethod");
		elegir(dialogo("Seleccione Bodega"), "BODEGA NORTE");
		assertNotNull(esperar(() -> !((javax.swing.JLabel) campo(d, "infoLabel68")).isVisible()), "sin EL STOCK ACTUAL ES INSUFICIENTE");
		enEDT(() -> { d.dispose(); return null; });
	}

	// El "..." de "Despachar documento..." (paso 1) abre Cotización / Nota de Venta / Guía similar / REHACER (abría el menú de los detalles).
	@Test
	void despacharDocumentoAbreSuMenu() throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		JButton b = (JButton) campo(d, "actionButton48");
		enEDT(() -> { b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 3, 3, 1, false, MouseEvent.BUTTON1)); return null; });
		javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu) campo(d, "popupMenu");
		assertTrue(enEDT(() -> menu.isVisible()));
		enEDT(() -> { menu.setVisible(false); d.dispose(); return null; });
	}

	static DispatchGuide guia(int numero) {
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.PAPER_GUIDE;
		g.number = numero;
		g.clientId = 2;
		g.bodegaId = 2;
		facturacion.ent.DocumentLine l = linea("2", "10000");
		l.productId = 5;
		g.lines.add(l);
		return g;
	}

	// "Guía de Despacho (hacer otra SIMILAR)" de una guía del vendedor Vera Soto despachada a una sucursal: se carga con su cliente y sus líneas (se
	// detenía en blanco: el cliente de la guía no se cargaba), Vendedor lo muestra y la nueva guía es suya (quedaba vacío: la guía leída no traía
	// officeId, que la ventana lee, y su nombre se buscaba entre las sucursales), y "Despachamos A" trae la dirección (la ventana leía deliveryAddress,
	// la guía leída la trae en shipToText).
	@Test
	void otraSimilarConservaElVendedor() throws Exception {
		DispatchGuide g = guia(71);
		g.officeId = g.sellerId = 7;
		g.deliveryAddress = "Av. Kennedy 9000, Providencia";
		AppContext.DataAccess.guardarGuia(AppContext.Session, g, new Vector());
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		accion(d, "onLoadDocument");
		Window n = dialogo("Ingrese N\u00b0 de Gu\u00eda");
		enEDT(() -> { ((JTextField) campo(n, "numberField")).setText("71"); return null; });
		clic(n, "Aceptar");
		esperar(() -> ((DispatchGuide) campo(d, "document")).lines.size() == 1);
		assertEquals("Vera Soto 7 Av. Kennedy 9000, Providencia", esperar(() -> ((JTextField) campo(d, "officeField")).getText() + " "
				+ ((DispatchGuide) campo(d, "document")).sellerId + " " + ((JTextField) campo(d, "campoDireccion")).getText()));
		enEDT(() -> { d.dispose(); return null; });
	}

	// La Atención de Más Datos (la ventana la da en referenceText) vuelve en Consulta de Guía de Despacho emitida (volvía vacía).
	@Test
	void atencionVuelveEnLaConsulta() throws Exception {
		DispatchGuide g = guia(73);
		g.referenceText = "Sra. Vera";
		AppContext.DataAccess.guardarGuia(AppContext.Session, g, new Vector());
		Window c = ConsultaGuia7Test.consulta(g);
		String atencion = textos(c, "attentionField");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("Sra. Vera", atencion);
	}

	// Listado de Guías > Facturar: Emisión de Factura muestra el Código de la línea de la guía, que la ventana nombra por productCode (quedaba vacío).
	@Test
	void facturaDeLaGuiaMuestraElCodigo() throws Exception {
		DispatchGuide g = guia(74);
		((facturacion.ent.DocumentLine) g.lines.get(0)).productCode = "P1";
		AppContext.DataAccess.guardarGuia(AppContext.Session, g, new Vector());
		EventQueue.invokeLater(() -> new InvoiceDialog3((javax.swing.JDialog) null, false, new facturacion.ent.CreditNote(74, DocumentTypes.PAPER_GUIDE)));
		Window f = dialogo("Emisi\u00f3n de Factura");
		Object codigo = enEDT(() -> ((javax.swing.JTable) campo(f, "linesTable")).getValueAt(0, 0));
		enEDT(() -> { f.dispose(); return null; });
		assertEquals("P1", codigo);
	}

	// Con "Emitir GUÍA DE DESPACHO" apagada la guía no mueve stock (la ventana no da movimientos; el servidor sacaba igual lo despachado de su bodega).
	@Test
	void sinLaOpcionLaGuiaNoMueveStock() throws Exception {
		guiaMueveStock(0);
		int id = AppContext.DataAccess.guardarGuia(AppContext.Session, guia(72), new Vector()).id;
		assertEquals(0, SCon.getAparte(AppContext.Session, "SELECT Id FROM MovimientoStock WHERE IdDocumento=" + id).size());
	}

	// Emitir Guías de las entregas programadas elegidas: la guía de la entrega lleva a su cliente (quedaba sin cliente: su sucursal se buscaba entre
	// las de un cliente vacío, y nada lo cargaba).
	@Test
	void guiaDeEntregaProgramadaLlevaSuCliente() throws Exception {
		facturacion.ent.Delivery e = new facturacion.ent.Delivery();
		e.clientId = 2;
		e.days.add(1);
		e.addLine(linea("2", "10000"));
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(AppContext.DataAccess.insertDelivery(AppContext.Session, e));
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JDialog) null, false, ids));
		Window d = dialogo("Despacho a Cliente");
		accion(d, "onClearClient");
		assertEquals("2 Constructora Los Robles Ltda", esperar(() -> ((facturacion.ent.Client) campo(d, "client")).id == 2
				? "2 " + ((JTextField) campo(d, "communeField")).getText() : null));
		enEDT(() -> { d.dispose(); return null; });
	}

	// Una guía por traslado interno con las etiquetas que la Configuración de Impresión de Facturas Electrónicas exige (Señor(es), RUT, Giro,
	// Dirección, Condición de Pago y Tipo de Traslado): se dibuja al emitirla (su toInvoice, que dibuja Despacho a Cliente), y su Tipo de Traslado
	// sale también al imprimirla otra vez (el documento leído del servidor). Cada pintada daba NullPointerException: las etiquetas leían un
	// cliente que el documento no trae; y el Tipo de Traslado quedaba vacío.
	@Test
	void guiaSeDibujaConSusEtiquetas() throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.tipo = g.documentType = DocumentTypes.PAPER_GUIDE;
		g.clientId = 2;
		g.customer = AppContext.DataAccess.getClient(AppContext.Session, 2);
		g.modalidad = DispatchGuide.INTERNAL_TRANSFER;
		g.lines.add(linea("1", "10000"));
		long n = AppContext.DataAccess.guardarGuia(AppContext.Session, g, new Vector()).number;
		facturacion.ent.ConfigImpresion cfg = new facturacion.ent.ConfigImpresion();
		for (int id : new int[] { 1, 2, 3, 4, 9, 14 }) {
			facturacion.ent.LabelEntry e = new facturacion.ent.LabelEntry();
			e.labelId = id;
			e.row = cfg.labels.size() + 1;
			cfg.labels.add(e);
		}
		cfg.prepare();
		ElectronicPrinter[] p = new ElectronicPrinter[1];
		EventQueue.invokeLater(() -> p[0] = new ElectronicPrinter((javax.swing.JDialog) null, null, cfg));
		responder("La versi\u00f3n de evaluaci\u00f3n no imprime este documento.", null, "OK");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(cfg.pageWidth, cfg.pageHeight, java.awt.image.BufferedImage.TYPE_INT_RGB);
		enEDT(() -> { p[0].setGuide(g); return p[0].print(img.getGraphics(), new java.awt.print.PageFormat(), 0); });
		facturacion.ent.Invoice otraVez = AppContext.DataAccess.loadDocument(AppContext.Session, (int) n, g.tipo);
		assertEquals("Constructora Los Robles Ltda TRASLADO INTERNO TRASLADO INTERNO", facturacion.ent.ConfigImpresion.valorCampo(g.toInvoice(), 1) + " "
				+ facturacion.ent.ConfigImpresion.valorCampo(g.toInvoice(), 14) + " " + facturacion.ent.ConfigImpresion.valorCampo(otraVez, 14));
	}
}
