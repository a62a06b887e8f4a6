package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Emisión de Boleta (issue 58 y 60) contra el servidor prendido aquí en puertos libres, como en VentasVentanasTest, de cuyas ayudas se sirve.
class Boletas6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Martillo carpintero')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)");
	}

	// PASO 4 tras "Corregir…" (boleta 907 de Los Robles, 23.800, sin pagos): Efectivo paga la boleta con su nuevo número y su cliente (leía el
	// número viejo, folio, y el cliente como customerId, 0: "No existe el documento"), y TC la abre con su cliente y ve que ya está pagada
	// (abría nada: NullPointerException por el cliente 0).
	@Test
	void boletaCorregidaSePagaConSuNuevoNumero() throws Exception {
		Window b = boletaEnPago();
		paso(b, "Siguiente >");
		paso(b, "Guardar");
		Invoice d = (Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		paso(b, "Corregir...");
		responder("Nuevo número", "907", "OK");
		responder("Está seguro", null, "Yes");
		responder("Desea al mismo tiempo ANULAR", null, "No");
		paso(b, "Efectivo");
		paso(dialogo("Ingrese Monto Recibido"), "Aceptar");
		assertEquals("907|2|23800", esperar(() -> { reutil.Informe p = SCon.getAparte(AppContext.Session, "SELECT d.Numero||'|'||p.IdCliente||'|'||p.Monto FROM Pago p "
				+ "JOIN PagoDocumento x ON x.IdPago=p.Id JOIN Documento d ON d.Id=x.IdDocumento WHERE d.Id=" + d.id); return p.size() > 0 ? "" + p.get(0, 0) : null; }));
		paso(b, "TC");
		responder("El documento ya está pagado", null, "OK");
		enEDT(() -> { b.dispose(); return null; });
	}

	// Emisión de Boleta de una nota de venta: Cond. Pago muestra la condición de la boleta (CONTADO, la de la configuración, la que se graba) y
	// Vencimiento su plazo, 0 días: el día de emisión (mostraba el nombre del cliente de la nota, y el vencimiento un día después: el id de la condición).
	@Test
	void boletaDeNotaMuestraSuCondicionDePago() throws Exception {
		Window b = boletaDeNota();
		String emision = textos(b, "txtEmision");
		assertEquals("CONTADO " + emision, textos(b, "txtCondPago", "txtVencimiento"));
		enEDT(() -> { b.dispose(); return null; });
	}

	// Boleta (hacer otra SIMILAR)… de una boleta del cliente genérico: el paso 1 la deja con el cliente 1 (tomaba el id del cliente en blanco, 0,
	// y se grababa sin cliente: ni en el listado de boletas ni en el de pagos).
	@Test
	void boletaSimilarDelClienteGenericoLoConserva() throws Exception {
		boletaDesde("itemBoletaSimilar", 1);
		Window b = dialogo("Emisión de Boleta");
		responder("Debe indicar el Cliente", null, "OK");
		Invoice d = (Invoice) campo(b, "document");
		assertNotNull(esperar(() -> d.totals.total.intValue() == 23800), "la boleta con 23.800");
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		assertEquals(1, d.clientId);
		enEDT(() -> { b.dispose(); return null; });
	}

	// La boleta que sale de una cotización (la nombra en relatedDocuments, como ReceiptDialog.saveDocument) la deja Facturada, como una factura
	// que "Queda facturada" (quedaba Pendiente, y se podía boletear otra vez sin la pregunta de "ya FACTURADA").
	@Test
	void boletaDeCotizacionLaDejaFacturada() throws Exception {
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("1", "10000"), (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0));
		int n = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.BOLETA;
		f.clientId = 2;
		f.date = new reutil.Fecha();
		f.lines.addAll(martillos().lines);
		f.relatedDocuments.add(AppContext.DataAccess.getQuote(AppContext.Session, n, DocumentTypes.QUOTE).toReference());
		AppContext.DataAccess.saveReceipt(AppContext.Session, f, new Vector(), new Vector());
		assertEquals(facturacion.ent.Quote.INVOICED, AppContext.DataAccess.getQuote(AppContext.Session, n, DocumentTypes.QUOTE).status);
	}

	// Emisión de Boleta, menú del detalle: "mover detalle hacia abajo" baja la primera línea y "hacia arriba" sube la última, con sus cantidades
	// 1, 2, 3 → 2, 1, 3 → 2, 3, 1 (iban al revés: la primera daba ArrayIndexOutOfBoundsException y se perdía).
	@Test
	void boletaMueveSusDetallesComoDicen() throws Exception {
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.date = new reutil.Fecha();
		for (String c : new String[] {"1", "2", "3"}) {
			DocumentLine l = linea(c, "10000");
			l.catalogId = 5;
			nota.addDetail(l);
		}
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, 2, nota));
		Window b = dialogo("Emisión de Boleta");
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		Invoice d = (Invoice) campo(b, "document");
		JTable t = (JTable) campo(b, "tablaDetalles");
		mover(b, t, 0, "itemMoverAbajo");
		mover(b, t, 2, "itemMoverArriba");
		assertEquals("2 3 1", enEDT(() -> { String s = ""; for (Object o : d.lines) s += (s.isEmpty() ? "" : " ") + ((DocumentLine) o).quantity.intValue(); return s; }));
		enEDT(() -> { b.dispose(); return null; });
	}

	// Esa fila elegida y ese ítem del menú del detalle.
	static void mover(Window b, JTable t, int fila, String item) throws Exception {
		JMenuItem m = (JMenuItem) campo(b, item);
		enEDT(() -> { t.setRowSelectionInterval(fila, fila); m.doClick(); return null; });
	}
}
