package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemGroup;
import facturacion.ent.NotaVenta;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;
import reutil.Fecha;

// Los Más Datos de la cotización y de la nota de venta, guardados y leídos de nuevo donde el programa los muestra.
class MasDatosVenta14Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Machali')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1', 'Camino Coya 1200', 1, 'Construcción')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO Empleado(Id, Nombre, Rut) VALUES(2, 'Carla Diaz Mena', '12.345.678-5')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(2, 'CDM')");
	}

	// Cotización 1 de Rio Claro (P1 1 x 35.000) con Más Datos y Notas como los llena Emisión de Cotización: su número.
	static int cotizacion() throws Exception {
		Quote q = new Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("1", "35000"), (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		q.address.contactName = "Juan Perez";
		q.productState = "Nuevo sellado";
		q.deliveryDate = new Fecha(28, 12, 2026);
		q.reference = "Ampliacion bodega";
		q.notes = "Obra bodega norte";
		q.firstLineIsTitle = 1;
		q.purchaseOrder = "OC-3030";
		q.purchaseOrderDate = new Fecha(10, 12, 2026);
		return AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
	}

	// Sus Notas y si su primera fila es título (notesArea, firstRowTitleCheck), como las muestran las ventanas de cotizaciones.
	static String notas(Window w) throws Exception {
		return enEDT(() -> ((JTextComponent) campo(w, "notesArea")).getText() + " " + ((AbstractButton) campo(w, "firstRowTitleCheck")).isSelected());
	}

	// Estado Producto(s), Fecha de Entrega, Referencia, Notas con "Primera fila del texto es Título" y Orden de Compra con su fecha, guardados en
	// Emisión de Cotización, vuelven en Consulta de Cotización (volvían vacíos: saveQuote no los guardaba); Estado y título corregidos allí (productStatus,
	// firstRowTitle) vuelven en la cotización reabierta para modificar, que los lee en productState y firstLineIsTitle; su vendedora, Carla Diaz, queda
	// (tomaba el vendedor del cliente, que al guardar reemplazaba al de la cotización).
	@Test
	void cotizacionDevuelveSusMasDatos() throws Exception {
		int numero = cotizacion();
		EventQueue.invokeLater(() -> new QuotationDialog((javax.swing.JDialog) null, false, numero));
		Window c = dialogo("Consulta de Cotizaci\u00f3n");
		esperar(() -> ((JTextField) campo(c, "referenceField")).getText().length() > 0);
		String consulta = textos(c, "productStatusField", "deliveryDateField", "referenceField", "purchaseOrderField", "purchaseOrderDateField") + " | " + notas(c);
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("Nuevo sellado 28-12-2026 Ampliacion bodega OC-3030 10-12-2026 | Obra bodega norte true", consulta);
		Quote q = AppContext.DataAccess.getQuote(AppContext.Session, numero, DocumentTypes.QUOTE);
		q.productStatus = "Usado revisado";
		q.firstRowTitle = 0;
		q.sellerId = 2;
		AppContext.DataAccess.saveQuote(AppContext.Session, q, false);
		EventQueue.invokeLater(() -> new QuoteDialog((javax.swing.JDialog) null, false, numero));
		Window e = dialogo("Cotizaci\u00f3n");
		esperar(() -> ((JTextField) campo(e, "referenceField")).getText().length() > 0);
		String emision = textos(e, "productStateField", "deliveryDateField", "referenceField", "purchaseOrderField") + " | " + notas(e) + " | "
				+ ((Quote) campo(e, "quote")).sellerId;
		enEDT(() -> { e.dispose(); return null; });
		assertEquals("Usado revisado 28-12-2026 Ampliacion bodega OC-3030 | Obra bodega norte false | 2", emision);
	}

	// La nota de venta hecha desde la cotización trae su contacto como Atención (vacía: la ventana lo lee en contact.attention,
	// getQuote lo daba en contact.name), su Fecha de Entrega y su Orden de Compra con su fecha.
	@Test
	void notaDesdeCotizacionTraeAtencionYFechas() throws Exception {
		int numero = cotizacion();
		EventQueue.invokeLater(() -> new SalesNoteDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.QUOTE));
		Window w = dialogo("Emisi\u00f3n de Nota de Venta");
		esperar(() -> ((JTextField) campo(w, "quoteField")).getText().length() > 0);
		String nota = textos(w, "contactField", "deliveryDateField", "purchaseOrderField", "purchaseDateField");
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("Juan Perez 28-12-2026 OC-3030 10-12-2026", nota);
	}

	// Atención, Fecha de Entrega, INMEDIATA, Orden de Compra con su Fecha Orden, Fecha llegada OC y Hora de una nota de venta guardada en Emisión
	// vuelven en Consulta de Nota de Venta (vacíos: saveSalesNote no los guardaba); corregidos y guardados allí (atencion, fechaOrden...), vuelven en la
	// nota reabierta en Emisión (contact, purchaseOrderDate...).
	@Test
	void notaDeVentaDevuelveSusMasDatos() throws Exception {
		NotaVenta n = martillos();
		n.clientId = 2;
		n.contact = "Pedro Rojas";
		n.deliveryDate = new Fecha(29, 12, 2026);
		n.purchaseOrder = "OC-777";
		n.purchaseOrderDate = new Fecha(15, 12, 2026);
		n.orderArrivalDate = new Fecha(16, 12, 2026);
		n.orderArrivalTime = new reutil.Hora(10, 30, 0);
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		esperar(() -> ((JTextField) campo(c, "txtNumero")).getText().equals("" + numero));
		String consulta = textos(c, "txtAtencion", "txtFechaEntrega", "txtOrdenCompra", "txtFechaOrden", "txtFechaLlegada", "txtHoraLlegada");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("Pedro Rojas 29-12-2026 OC-777 15-12-2026 16-12-2026 10:30", consulta);
		NotaVenta m = AppContext.DataAccess.getSalesNote(AppContext.Session, numero, DocumentTypes.SALES_NOTE);
		m.atencion = "Ana Diaz";
		m.fechaOrden = new Fecha(14, 12, 2026);
		m.deliveryDate = null;
		m.immediateDelivery = 1;
		AppContext.DataAccess.saveNote(AppContext.Session, m);
		NotaVenta r = AppContext.DataAccess.getSalesNote(AppContext.Session, numero, DocumentTypes.SALES_NOTE);
		assertEquals("Ana Diaz 14-12-2026 null 1 OC-777 16-12-2026 10:30", r.contact + " " + r.purchaseOrderDate + " " + r.deliveryDate + " " + r.immediateDelivery + " "
				+ r.purchaseOrder + " " + r.orderArrivalDate + " " + r.orderArrivalTime);
	}
}
