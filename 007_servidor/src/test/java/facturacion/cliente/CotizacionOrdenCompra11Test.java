package facturacion.cliente;

import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DetailKey;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemGroup;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;

// Consulta de Cotización con el contacto de la cotización, y "Agregar relación c/Orden de Compra" del Informe de
// Detalles de Notas de Venta versus Órdenes de Compra.
class CotizacionOrdenCompra11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut, Direccion, LimiteCredito) VALUES(2, 'Grafica Sur Ltda', '78.345.120-4', 'Av. Matta 100', 10000000)",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(3, 'Tintas del Pacifico Ltda', '78.456.123-2')", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(6, 'P2', 'Plancha')");
	}

	// Consulta de Cotización de la cotización guardada con su contacto por Emisión de Cotización (Más Datos): Atención lo muestra (vacío: la ventana lo
	// lee en contact, getQuote lo daba sólo en address y clientData); corregido ahí y guardado, queda (se guardaba la dirección leída, sin él).
	@Test
	void consultaDeCotizacionMuestraYGuardaElContacto() throws Exception {
		Quote q = new Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("1", "8000"), (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		q.address.contactName = "Juan Perez";
		int numero = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		Quote c = AppContext.DataAccess.getQuote(AppContext.Session, numero, DocumentTypes.COTIZACION);
		assertEquals("Juan Perez", c.contact.name);
		c.contact.name = "Juan Perez Soto";
		AppContext.DataAccess.saveQuote(AppContext.Session, c, false);
		Quote r = AppContext.DataAccess.getQuote(AppContext.Session, numero, DocumentTypes.COTIZACION);
		assertEquals("Juan Perez Soto Juan Perez Soto", r.contact.name + " " + r.clientData.contactName);
	}

	// "Agregar relación c/Orden de Compra" con el N° de una orden de Tintas del Pacifico: el selector de detalles la lee por su número (findDocument:
	// NullPointerException, la buscaba sin proveedor) y la línea de P2 de la nota queda Relacionado con ella; la orden no cuenta la nota como
	// recibida (su pendiente sigue 4: la relación de los documentos la daba por recibida y sacaba la orden de las sin guía ni factura).
	@Test
	void relacionConOrdenDeCompraPorSuNumero() throws Exception {
		long nv = NotasOrdenes11Test.nota();
		facturacion.ent.PurchaseOrder o = new facturacion.ent.PurchaseOrder();
		o.supplierId = 3;
		DocumentLine p2 = linea("4", "1000");
		p2.productId = 6;
		o.lines.add(p2);
		long oc = AppContext.CatalogService.savePurchaseOrder(AppContext.Session, o, new Vector(), false).number;
		DocumentLine l = (DocumentLine) AppContext.DataAccess.findDocument(AppContext.Session, oc, DocumentTypes.PURCHASE_ORDER).getLines().get(0);
		AppContext.DataAccess.addRelation(AppContext.Session, new DetailKey(nv, DocumentTypes.SALES_NOTE, 2), l.getKey(), new BigDecimal(4));
		reutil.Informe r = AppContext.ReportService.saleDetailsVersusPurchases(AppContext.Session, 0, -1, null, -1, -1, -1, null, false, -1, nv, 0, false);
		assertEquals("Relacionado " + oc, NotasOrdenes11Test.celdas(r, 0, "Estado", "N\u00b0 Rel."));
		facturacion.ent.PurchaseOrder p = AppContext.CatalogService.getPurchaseOrder(AppContext.Session, oc, DocumentTypes.PURCHASE_ORDER);
		assertEquals("4", ((DocumentLine) p.lines.get(0)).pendingQuantity.stripTrailingZeros().toPlainString());
	}
}
