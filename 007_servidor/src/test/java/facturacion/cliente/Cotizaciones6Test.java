package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemGroup;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;
import reutil.SCon;

// Emisión de Cotización: el menú del detalle, los formatos de sus tablas, la línea de total digitado y lo que la cotización guardada
// conserva, contra el servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class Cotizaciones6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)");
	}

	// Emisión de Cotización en su paso Datos Cotización, con el cliente 2.
	static Window cotizacion() throws Exception {
		EventQueue.invokeLater(() -> new QuoteDialog((javax.swing.JFrame) null, false));
		Window c = dialogo("Cotización");
		cliente(c, "BUSCAR");
		clic(c, "Siguiente >");
		esperar(() -> { avisos(); return buscar(c, h -> h.isShowing() && h instanceof AbstractButton && "Producto".equals(((AbstractButton) h).getText())); });
		avisos();
		return c;
	}

	// La primera tabla de la cotización de la ventana, elegida en su detalle, con esos ítems de su menú Formato... marcados.
	static ItemGroup formato(Window c, String... items) throws Exception {
		return enEDT(() -> {
			ItemGroup t = (ItemGroup) ((QuoteGroup) ((Quote) campo(c, "quote")).sections.get(1)).tables.get(0);
			((TreeViewPanel) campo(c, "detailSelection")).selectSub(t);
			for (String i : items) ((AbstractButton) campo(c, i)).doClick();
			return t;
		});
	}

	// Los títulos y filas de cada tabla de líneas que arma ese QuotePrinter3 (el del detalle de la ventana o el de su vista previa).
	static String tablas(QuotePrinter3 p) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Object o : (Vector<?>) campo(p.layout, "secciones")) {
			reutil.Informe f = o instanceof reutil.SeccionDocTabla ? ((reutil.SeccionDocTabla) o).tabla.getInf() : null;
			if (f == null || f.getNCol("Descripción") < 0) continue;
			s.append(java.util.Arrays.toString(f.getTitulos()));
			for (int r = 0; r < f.size(); r++) s.append(f.getFilaParaImpresion(f.getFila(r)));
		}
		return s.toString();
	}

	// Clic derecho sobre la línea del detalle, con la marca de menú emergente (isPopupTrigger) al presionar, como la da X11: se abre el menú
	// del detalle (Eliminar, Subir, Bajar...). Sólo lo pedía al soltar, donde la trae Windows.
	@Test
	void detalleAbreSuMenuConElClicDerechoAlPresionar() throws Exception {
		Window c = cotizacion();
		try {
			clic(producto(c, "1", "P1"), "Aceptar");
			TreeViewPanel arbol = (TreeViewPanel) campo(c, "detailSelection");
			reutil.XY2 r = esperar(() -> {
				for (Object o : (Vector<?>) campo(arbol, "rows")) if (((Vector<?>) o).get(0) instanceof DocumentLine) return (reutil.XY2) ((Vector<?>) o).get(1);
				return null;
			});
			JPopupMenu menu = (JPopupMenu) campo(c, "detailPopup");
			assertTrue(enEDT(() -> {
				int x = (int) ((r.x1 + 5) * 1.2), y = (int) ((r.y1 + r.y2) * 0.6); // el zoom del detalle, 1.2
				arbol.dispatchEvent(new MouseEvent(arbol, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
				arbol.dispatchEvent(new MouseEvent(arbol, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON3));
				return menu.isVisible() && arbol.getSelectedItem() != null;
			}));
		} finally { enEDT(() -> { c.dispose(); return null; }); }
	}

	// Formato... de una tabla: "Cantidad, Descripción, Total" con Columna Código se dibuja en el detalle con Código, Cantidad, Descripción y
	// Monto, y "Descripción, Precio (ESTÁNDAR 2)" en la vista previa con su precio (el detalle dibujaba siempre el ESTÁNDAR 1 sin código, y la
	// vista previa la tabla ESTÁNDAR 2 sólo con su descripción: la tomaba por una de sólo descripción).
	@Test
	void tablasSeDibujanConSuFormatoYSuColumnaCodigo() throws Exception {
		Window c = cotizacion();
		try {
			formato(c, "fmtDescTotalItem", "columnCodeItem");
			String arbol = esperar(() -> tablas(((TreeViewPanel) campo(c, "detailSelection")).renderer));
			assertTrue(arbol.startsWith("[Código, Cantidad, Descripción, Monto]"), arbol);
			ItemGroup t = formato(c, "fmtDescPriceItem", "columnCodeItem"); // la misma tabla, aún vacía, en ESTÁNDAR 2 y sin código
			clic(c, "Producto");
			elegir(dialogo("Seleccione Producto"), "P1");
			Window e = dialogo("Detalle del Producto en el Documento");
			enEDT(() -> { ((JTextField) campo(e, "priceField")).setText("5000"); return null; });
			clic(e, "Aceptar");
			esperar(() -> t.lines.size() == 1);
			QuotePrinter3 vista = (QuotePrinter3) campo(c, "pager");
			assertEquals("[Descripción, Precio U.][Taladro percutor, 5.000]", enEDT(() -> { vista.loadQuote((Quote) campo(c, "quote")); return tablas(vista); }));
		} finally { enEDT(() -> { c.dispose(); return null; }); }
	}

	// Una tabla "Cantidad, Descripción, Total" con P1 x 1 y su total 10.000 digitado: la ventana lo cuenta (10.000 / 1.900 / 11.900; quedaba en 0),
	// se guarda con él (sin descuento) y la cotización leída de nuevo lo vuelve a contar.
	@Test
	void lineaConTotalDigitadoCuentaYSeGuardaConEl() throws Exception {
		Window c = cotizacion();
		try {
			formato(c, "fmtDescTotalItem");
			Window e = producto(c, "1", "P1");
			enEDT(() -> { ((JTextField) campo(e, "priceField")).setText("10000"); return null; });
			clic(e, "Aceptar");
			Quote q = (Quote) campo(c, "quote");
			esperar(() -> q.getLines().size() == 1);
			assertEquals("10.000 1.900 11.900", textos(c, "netField", "ivaField", "totalField"));
			int n = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
			assertEquals("[10000, 0.0000]", "" + SCon.getAparte(AppContext.Session, "SELECT l.Total, l.Descuento FROM DetalleDocumento l JOIN Documento d ON d.Id=l.IdDocumento WHERE d.Tipo="
					+ DocumentTypes.QUOTE + " AND d.Numero=" + n).getFila(0));
			Quote leida = AppContext.DataAccess.getQuote(AppContext.Session, n, DocumentTypes.QUOTE);
			leida.recalculate();
			assertEquals(10000, leida.totals.net.intValue());
		} finally { enEDT(() -> { c.dispose(); return null; }); }
	}

	// Sus secciones y tablas, y las líneas de cada una: "[título subtotal propio (formato código líneas)...]".
	static String forma(Quote q) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < q.sections.size(); i++) {
			QuoteGroup g = (QuoteGroup) q.sections.get(i);
			s.append('[').append(g.title).append(' ').append(g.ownSubtotal);
			for (Object o : g.tables) {
				ItemGroup t = (ItemGroup) o;
				s.append(" (").append(t.format).append(' ').append(t.showCode);
				for (Object l : t.lines) s.append(' ').append(((DocumentLine) l).total);
				s.append(')');
			}
			s.append(']');
		}
		return s.toString();
	}

	// Cotización en DÓLARES con la sección "Herramientas" (subtotal propio) de dos tablas, una "Cantidad, Descripción, Total" con Columna Código
	// y una ESTÁNDAR 2: guardada, se lee (para modificar, Consulta) en DÓLARES y con sus secciones, tablas y líneas en su lugar, y así de nuevo
	// tras modificarla (volvía en PESOS, con todas sus líneas en la primera tabla de la primera sección).
	@Test
	void cotizacionGuardadaConservaSuMonedaSeccionesYTablas() throws Exception {
		Quote q = new Quote();
		q.clientId = 2;
		q.currency = reutil.Util.MONEDA_USD;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("2", "1500"), (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		QuoteGroup s = new QuoteGroup();
		s.title = "Herramientas";
		s.ownSubtotal = 1;
		ItemGroup total = new ItemGroup(), precio = new ItemGroup();
		total.format = ItemGroup.FORMAT_QTY_DESC_TOTAL;
		total.showCode = 1;
		precio.format = ItemGroup.FORMAT_DESC_PRICE;
		s.tables.add(total);
		s.tables.add(precio);
		q.addSection(s);
		q.addLine(linea("1", "20000"), total);
		q.addLine(linea("1", "5000"), precio);
		q.addLine(linea("3", "1000"), precio);
		String forma = "[ 0 (0 0 3000.00)][Herramientas 1 (1 1 20000.00) (6 0 5000.00 3000.00)]"; // los totales de línea con los centavos del dólar
		int n = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		Quote leida = AppContext.DataAccess.getQuote(AppContext.Session, n, DocumentTypes.QUOTE);
		assertEquals(reutil.Util.MONEDA_USD + forma, leida.currency + forma(leida));
		AppContext.DataAccess.saveQuote(AppContext.Session, leida, false);
		leida = AppContext.DataAccess.getQuote(AppContext.Session, n, DocumentTypes.QUOTE);
		assertEquals(reutil.Util.MONEDA_USD + forma, leida.currency + forma(leida));
	}

	// Los totales (SubTotal de sección) que arma ese QuotePrinter3: "texto total" de cada uno.
	static String subtotales(QuotePrinter3 p) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Object o : (Vector<?>) campo(p.layout, "secciones"))
			if (o instanceof reutil.SeccionDocTotal) s.append('[').append(((reutil.SeccionDocTotal) o).texto).append(' ').append(((reutil.SeccionDocTotal) o).total).append(']');
		return s.toString();
	}

	// Botón Sección, "Herramientas" con su propio subtotal SÍ, y en ella P1 x 2 y P1 x 1 (10.000), tras P1 x 1 en "Sin título": el detalle y la
	// vista previa dibujan bajo "Herramientas" su SubTotal $ 30.000, la suma de sus líneas (no lo dibujaban: la ventana lo marca en ownSubtotal,
	// la hoja lo lee en showSubtotal, y nada sumaba su subtotal).
	@Test
	void seccionConSubtotalPropioLoDibujaConLaSumaDeSusLineas() throws Exception {
		Window c = cotizacion();
		try {
			clic(producto(c, "1", "P1"), "Aceptar");
			clic(c, "Sección");
			Window d = dialogo("Sección de Detalles");
			enEDT(() -> { ((JTextField) campo(d, "tituloField")).setText("Herramientas"); ((AbstractButton) campo(d, "siRadio")).setSelected(true); return null; });
			clic(d, "Aceptar");
			Quote q = (Quote) campo(c, "quote");
			esperar(() -> q.sections.size() == 3);
			clic(producto(c, "2", "P1"), "Aceptar");
			clic(producto(c, "1", "P1"), "Aceptar");
			esperar(() -> ((ItemGroup) ((QuoteGroup) q.sections.get(2)).tables.get(0)).lines.size() == 2);
			assertEquals("[SubTotal $ 30000]", esperar(() -> { String s = subtotales(((TreeViewPanel) campo(c, "detailSelection")).renderer); return s.length() > 0 ? s : null; }));
			QuotePrinter3 vista = (QuotePrinter3) campo(c, "pager");
			assertEquals("[SubTotal $ 30000]", enEDT(() -> { vista.loadQuote(q); return subtotales(vista); }));
		} finally { enEDT(() -> { c.dispose(); return null; }); }
	}

	// Tabla "Dimensiones, M2" ($ x M2): P1 x 2 de 200 x 150 cms (6 M2) a 10.000 el M2. La vista previa dibuja sus Dimensiones y sus M2 (las dejaba
	// en blanco: el editor las escribe en dimensionsText, dimWidth..., meters y la hoja las lee en dimensionText, width..., area) y su Monto,
	// 60.000: los M2 por el precio por M2 (era 2 x 10.000); guardada y leída de nuevo, conserva sus medidas y su total (DetalleDocumento no las
	// guarda: volvían sin ellas y por 20.000).
	@Test
	void tablaPorM2DibujaSusMedidasLasCobraYLasGuarda() throws Exception {
		Window c = cotizacion();
		try {
			ItemGroup t = formato(c, "fmtDimM2Item");
			Window e = producto(c, "2", "P1");
			enEDT(() -> { ((JTextField) campo(e, "measurementsField")).setText("200 x 150"); return null; });
			clic(e, "Aceptar");
			esperar(() -> t.lines.size() == 1);
			Quote q = (Quote) campo(c, "quote");
			assertEquals("60.000 11.400 71.400", textos(c, "netField", "ivaField", "totalField"));
			QuotePrinter3 vista = (QuotePrinter3) campo(c, "pager");
			String fila = "200 x 150 cms, 06, Taladro percutor, 10.000, 60.000]";
			assertTrue(enEDT(() -> { vista.loadQuote(q); return tablas(vista); }).endsWith(fila), enEDT(() -> tablas(vista)));
			int n = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
			Quote leida = AppContext.DataAccess.getQuote(AppContext.Session, n, DocumentTypes.QUOTE);
			leida.recalculate();
			assertEquals(60000, leida.totals.net.intValue());
			assertTrue(enEDT(() -> { vista.loadQuote(leida); return tablas(vista); }).endsWith(fila), enEDT(() -> tablas(vista)));
		} finally { enEDT(() -> { c.dispose(); return null; }); }
	}
}
