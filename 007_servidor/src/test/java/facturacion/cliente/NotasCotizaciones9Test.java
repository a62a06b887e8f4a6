package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemGroup;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;

// La nota de venta anulada y su cotización, la nota en DÓLARES hecha de una cotización, y el Comentario de Despacho a Cliente, contra el
// servidor prendido aquí.
class NotasCotizaciones9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, 'Construcción')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Martillo carpintero')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)");
	}

	// Una cotización de Los Robles con esa línea, en esa moneda, guardada como la guarda Emisión de Cotización: su número.
	static int cotizacion(DocumentLine l, int moneda) throws Exception {
		Quote q = new Quote();
		q.clientId = 2;
		q.currency = moneda;
		q.initSections(0, 0, 0, 0);
		q.addLine(l, (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		return AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
	}

	// Emisión de Nota de Venta desde esa cotización (Listado de Cotizaciones, "Emitir Nota Venta"), con la cotización ya cargada.
	static Window notaDesde(int cotizacion) throws Exception {
		EventQueue.invokeLater(() -> new SalesNoteDialog((javax.swing.JDialog) null, false, cotizacion, DocumentTypes.QUOTE));
		Window w = dialogo("Emisi\u00f3n de Nota de Venta");
		assertEquals("" + cotizacion, esperar(() -> ((JTextField) campo(w, "quoteField")).getText().length() > 0 ? ((JTextField) campo(w, "quoteField")).getText() : null));
		return w;
	}

	// La nota hecha de una cotización y luego anulada (Consulta de Nota de Venta, Anular) ya no la toma: la cotización se hace otra nota (decía "YA TIENE
	// nota de venta asociada", pues getQuote daba también los documentos relacionados nulos).
	@Test
	void notaAnuladaDejaLibreSuCotizacion() throws Exception {
		int cotizacion = cotizacion(linea("1", "10000"), reutil.Util.MONEDA_PESOS);
		facturacion.ent.NotaVenta n = martillos();
		n.clientId = 2;
		n.quoteNumbers = "" + cotizacion;
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		AppContext.DataAccess.voidNote(AppContext.Session, numero, DocumentTypes.SALES_NOTE);
		Window w = notaDesde(cotizacion);
		enEDT(() -> { w.dispose(); return null; });
	}

	// Cotización en DÓLARES, Ítem Libre 2 x 138,00 con Descto 5 %: la nota hecha de ella muestra, guarda (Consulta de Nota de Venta) y lista (Listado de
	// Notas de Venta) sus 262,20 / 49,82 / 312,02 (la ventana redondeaba la línea a 262 y daba 262,00 / 50,00 / 312,00; la nota no guardaba su moneda).
	@Test
	void notaEnDolaresConservaSusCentavos() throws Exception {
		DocumentLine l = new DocumentLine();
		l.description = "Arriendo andamio";
		l.quantity = new BigDecimal(2);
		l.unitPrice = new BigDecimal("138.00");
		l.discountPercent = new BigDecimal(5);
		Window w = notaDesde(cotizacion(l, reutil.Util.MONEDA_USD));
		String emision = textos(w, "netField", "vatField", "totalField");
		facturacion.ent.NotaVenta n = (facturacion.ent.NotaVenta) campo(w, "salesNote");
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		enEDT(() -> { w.dispose(); return null; });
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		esperar(() -> ((JTextField) campo(c, "txtNumero")).getText().equals("" + numero));
		String consulta = textos(c, "txtNeto", "txtIva", "txtTotal");
		enEDT(() -> { c.dispose(); return null; });
		reutil.Informe inf = AppContext.ReportService.listNotes(AppContext.Session, 0, -1, 2, null, -1, -1, 0, 0, -1, -1, null, true);
		javax.swing.table.TableModel m = inf.getModeloTabla(); // lo que muestra la tabla del listado (UtilI.fillTable)
		int f = inf.size() - 1;
		assertEquals("262,20 49,82 312,02 | 262,20 49,82 312,02 | 262.20/49.82/312.02", emision + " | " + consulta + " | " + m.getValueAt(f, 4) + "/"
				+ m.getValueAt(f, 5) + "/" + m.getValueAt(f, 6));
	}

	// Despacho a Cliente, Comentario "Entrega parcial" (la ventana lo da en searchText): vuelve en Consulta de Guía de Despacho emitida y en "Guía de
	// Despacho (hacer otra SIMILAR)" (volvía vacío: el servidor guardaba sólo comment, que esta ventana no llena, y no daba searchText); con su
	// Atención (referenceText), que SIMILAR también traía vacía.
	@Test
	void comentarioVuelveEnLaConsultaYEnOtraSimilar() throws Exception {
		DispatchGuide g = DespachoCliente7Test.guia(81);
		g.bodegaId = 0;
		g.searchText = "Entrega parcial";
		g.referenceText = "Sra. Vera";
		AppContext.DataAccess.guardarGuia(AppContext.Session, g, new Vector());
		Window c = ConsultaGuia7Test.consulta(g);
		String consulta = textos(c, "commentField");
		enEDT(() -> { c.dispose(); return null; });
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		accion(d, "onLoadDocument");
		Window n = dialogo("Ingrese N\u00b0 de Gu\u00eda");
		enEDT(() -> { ((JTextField) campo(n, "numberField")).setText("81"); return null; });
		clic(n, "Aceptar");
		esperar(() -> ((DispatchGuide) campo(d, "document")).lines.size() == 1);
		String similar = textos(d, "campoBusqueda", "referenceField");
		enEDT(() -> { d.dispose(); return null; });
		assertEquals("Entrega parcial | Entrega parcial Sra. Vera", consulta + " | " + similar);
	}
}
