package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.ItemGroup;
import facturacion.ent.NotaVenta;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;
import reutil.SCon;

// Emisión de Cotización en DÓLARES y Emisión de Boleta sin PsC, el detalle del Listado de Cotizaciones, contra el servidor prendido aquí en puertos libres, con AppContext
// conectado como lo conecta Programa.connect.
class Cotizaciones7Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdPrecioCantidad) VALUES(60, 'C200', 'Cinta metrica', 60)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 60, 0, 1200, 1428)",
				"INSERT INTO TablaFactor(Id, Nombre) VALUES(60, 'Volumen')", "INSERT INTO RangoFactor(IdTabla, Desde, Factor) VALUES(60, 0, 1), (60, 10, 0.95)");
	}

	// Emisión de Cotización, Moneda "..." DÓLARES y P1 x 1 a 50,00: IVA 9,50 y total 59,50 (el IVA se redondeaba a unidades: 10,00 y 60,00).
	@Test
	void cotizacionEnDolaresLlevaIvaConCentavos() throws Exception {
		Window c = Cotizaciones6Test.cotizacion();
		try {
			accion(c, "chooseCurrency");
			Window m = dialogo("Seleccione el Tipo de Moneda");
			enEDT(() -> { ((JList<?>) buscar(m, h -> h instanceof JList)).setSelectedIndex(1); return null; });
			paso(m, "Aceptar");
			Window e = producto(c, "1", "P1");
			enEDT(() -> { ((JTextField) campo(e, "priceField")).setText("50"); return null; });
			clic(e, "Aceptar");
			Quote q = (Quote) campo(c, "quote");
			esperar(() -> q.getLines().size() == 1);
			assertEquals("50,00 9,50 59,50", textos(c, "netField", "ivaField", "totalField"));
		} finally { enEDT(() -> { c.dispose(); return null; }); }
	}

	// Emisión de Boleta con PsC sin marcar, C200 x 12 a 1.150 (la lista da 1.200; con PsC, 1.140): Siguiente la muestra en "Hay Precios MUY BAJOS"
	// con Precio lista 1.200 y el mínimo sin ponderar, 14.400 (se revisaba siempre con el precio ponderado, y pasaba).
	@Test
	void boletaSinPsCRevisaElPrecioSinPonderar() throws Exception {
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.date = new reutil.Fecha();
		DocumentLine l = new DocumentLine();
		l.catalogId = 60;
		l.quantity = new BigDecimal(12);
		l.unitPrice = new BigDecimal(1150);
		nota.addDetail(l);
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, 2, nota));
		Window b = dialogo("Emisión de Boleta");
		try {
			enEDT(() -> { ((JCheckBox) campo(b, "applyTaxBox")).setSelected(false); return null; });
			paso(b, "Siguiente >");
			esperar(() -> boton(b, "Servicio").isShowing());
			paso(b, "Siguiente >");
			Window p = dialogo("Hay Precios MUY BAJOS");
			JTable t = (JTable) campo(p, "table");
			assertEquals("1200 14.400", enEDT(() -> t.getValueAt(0, t.getColumn("Precio lista").getModelIndex())) + " " + textos(p, "minTotalField"));
			enEDT(() -> { p.dispose(); return null; });
		} finally { enEDT(() -> { b.dispose(); return null; }); }
	}

	// Listado de Cotizaciones, Consultar, la cotización elegida: su detalle marca "(*)" la línea de P1 cuya descripción se cambió y la del Ítem Libre, no la
	// de P1 con su nombre (marcaba todas: las líneas leídas no traían su itemId, y se comparaban con el nombre del ítem 0, "").
	@Test
	void listadoMarcaSoloLaDescripcionQueNoEsLaDelItem() throws Exception {
		Quote q = new Quote();
		q.clientId = 2;
		q.date = q.issueDate = q.dueDate = new reutil.Fecha();
		q.initSections(0, 0, 0, 0);
		for (String d : new String[] {"Taladro percutor", "Taladro percutor con maletin", "Flete menor"}) {
			DocumentLine l = linea("1", "10000");
			l.productId = d.startsWith("Taladro") ? 5 : 0;
			l.description = d;
			q.addLine(l, (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		}
		int n = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		EventQueue.invokeLater(() -> new QuotationListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Cotizaciones");
		try {
			clic(w, "Consultar");
			JTable t = (JTable) campo(w, "quotationsTable"), d = (JTable) campo(w, "detailTable");
			fila(t, 2, "" + n);
			assertEquals("Taladro percutor / (*)Taladro percutor con maletin / (*)Flete menor", esperar(() -> {
				if (d.getRowCount() != 3) return null;
				int c = d.getColumnModel().getColumnIndex("Descripción");
				return d.getValueAt(0, c) + " / " + d.getValueAt(1, c) + " / " + d.getValueAt(2, c);
			}));
		} finally { enEDT(() -> { w.dispose(); return null; }); }
	}

	// Listado de Cotizaciones, la cotización elegida y "Emitir Nota Venta": Emisión de Nota de Venta se abre con su cliente y su línea (se abría
	// vacía: recibía el id y el número de la cotización donde pide su número y su tipo).
	@Test
	void listadoEmiteNotaDeVentaDeLaCotizacion() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "MERGE INTO Comuna(Id, Nombre) VALUES(5, 'Machalí')", "UPDATE Cliente SET Direccion='Av. Libertador 123', IdComuna=5 WHERE Id=2");
		Quote q = new Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		DocumentLine l = linea("3", "10000");
		l.productId = 5;
		q.addLine(l, (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		int numero = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		EventQueue.invokeLater(() -> new QuotationListDialog((javax.swing.JFrame) null, false));
		Window c = dialogo("Listado de Cotizaciones");
		clic(c, "Consultar");
		JTable t = (JTable) campo(c, "quotationsTable");
		fila(t, 2, "" + numero);
		esperar(() -> campo(c, "selectedQuotation"));
		clic(c, "Emitir Nota Venta");
		Window n = dialogo("Emisión de Nota de Venta");
		try {
			NotaVenta nota = (NotaVenta) campo(n, "salesNote");
			esperar(() -> nota.lines.size() == 1);
			assertEquals("Constructora Los Robles Ltda 1", textos(n, "nameField") + " " + nota.lines.size());
		} finally { enEDT(() -> { n.dispose(); c.dispose(); return null; }); }
	}
}
