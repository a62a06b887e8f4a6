package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// El + IMP de una factura recibida al registrar otra similar, el impuesto adicional de un producto en Emisión de Factura-de-Compra, las
// Observaciones de Consulta de Factura abierta desde el listado de facturas-de-compra, y el origen (Det.Orig) de la línea de una solicitud de
// nota de crédito.
class ImpuestoAdicional11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new reutil.Fecha().toInt();
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Aceros del Cachapoal Ltda', '78.450.120-5')",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Impuesto(Id, Nombre, Tasa, Tipo, Clase) VALUES(1, 'adic.5%', 5, 2, 2)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdImpuestoAdicional) VALUES(5, 'T100', 'Taladro percutor 650W', 1), (6, 'C200', 'Cinta metrica 5m', 0)",
				// la factura 7101 recibida con + IMP 500 digitado; la factura 1 al cliente; la factura-de-compra 601 del cliente, con sus observaciones
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, OtrosImp, Total, Saldo) VALUES(900, 1, 30, 7101, " + hoy + ", 2, 10000, 1900, 500, 12400, 12400)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo, Glosa) VALUES(901, 30, 1, " + hoy + ", 2, 9200, 1748, 10948, 10948, ''), "
				+ "(902, 45, 601, " + hoy + ", 2, 10000, 1900, 10900, 10900, 'FC cliente 601 observaciones')",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(900, 1, 6, 5, 800, 4000), (900, 2, 6, 5, 1200, 6000), "
				+ "(901, 1, 5, 1, 6000, 6000), (901, 2, 6, 4, 800, 3200)");
	}

	// Registro de Factura recibida, FAC 7101 guardada con + IMP 500 (Neto 10.000, IVA 1.900, Total 12.400): "registrar otra SIMILAR" la trae con su
	// + IMP y su total (traía + IMP 0 y Total 11.900: la ventana lee y escribe el + IMP como extraTax, que el servidor no guardaba ni daba, y el total
	// salía de sus líneas).
	@Test
	void facturaRecibidaConSuImpuestoAdicional() throws Exception {
		DocumentTypes.currentBranch = new facturacion.ent.Branch();
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((javax.swing.JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		EventQueue.invokeLater(((AbstractButton) campo(w, "invoiceSimilarItem"))::doClick);
		Window b = dialogo("Ingrese N° de la Invoice");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(b, "invoiceRadio")).setSelected(true); ((JTextField) campo(b, "referenceField")).setText("7101"); return null; });
		paso(b, "Aceptar");
		esperar(() -> !"0".equals(((JTextField) campo(w, "totalField")).getText()));
		assertEquals("500 12400", textos(w, "surchargeField", "totalField"));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Factura-de-Compra, T100 (adic. 5 %) 2 x 5.000: la línea toma el impuesto del producto como new Impuesto(data.taxProfile) y la factura
	// lleva + IMP 500 y total 12.400 (la ficha copiaba taxProfile antes de agregarle su impuesto adicional, e Impuesto(TaxProfile) sólo tomaba la
	// exención: + IMP 0, total 11.900).
	@Test
	void facturaDeCompraConElImpuestoDelProducto() throws Exception {
		DocumentLine detail = new DocumentLine();
		detail.quantity = new BigDecimal(2);
		detail.unitPrice = new BigDecimal(5000);
		detail.tax = new facturacion.ent.Impuesto(AppContext.CatalogService.getProduct(AppContext.Session, 5).taxProfile);
		detail.taxes = detail.tax;
		Invoice invoice = new Invoice();
		invoice.addLine(detail);
		assertEquals("500 12400", invoice.totals.additionalTaxes + " " + invoice.totals.total);
	}

	// Listado de Facturas-de-Compra recibidas de Clientes, doble clic en la FC 601: Consulta de Factura muestra sus Observaciones (vacías: leía
	// observations, y el servidor las da como su glosa, comments).
	@Test
	void consultaDeFacturaConSusObservaciones() throws Exception {
		EventQueue.invokeLater(() -> new InvoiceListDialog3(null, false));
		Window l = dialogo("Listado de Facturas-de-Compra");
		paso(l, "Consultar");
		JTable t = (JTable) campo(l, "invoiceTable");
		Boletas6Test.dobleClick(t, ListadoFC10Test.fila(t, "601"));
		Window c = dialogo("Consulta de Factura");
		assertEquals("FC cliente 601 observaciones", enEDT(() -> ((javax.swing.JTextArea) campo(c, "notesArea")).getText()));
		enEDT(() -> { c.dispose(); l.dispose(); return null; });
	}

	// Registro de Solicitud de Nota de Crédito, la línea 2 de la FAC 1 (2 de 4) tomada como la toma la ventana (su LineDetail en references): en
	// Consulta de Solicitud de Nota de Crédito la línea muestra "FAC1-2" en Det.Orig (vacío: el servidor no guardaba el origen de la línea).
	@Test
	void solicitudConElOrigenDeSuLinea() throws Exception {
		Invoice factura = AppContext.DataAccess.getInvoice(AppContext.Session, 1, DocumentTypes.INVOICE);
		DocumentLine line = (DocumentLine) factura.getDetails().get(1);
		line.quantity = new BigDecimal(2);
		facturacion.ent.LineDetail det = new facturacion.ent.LineDetail();
		det.quantity = line.quantity;
		det.invoiceNumber = line.docNumber;
		det.invoiceType = line.docType;
		det.invoiceLine = line.lineNumber;
		line.references.add(det);
		Invoice solicitud = new Invoice();
		solicitud.documentType = DocumentTypes.CREDIT_NOTE_REQUEST;
		solicitud.clientId = 2;
		solicitud.addLine(line);
		int numero = AppContext.CatalogService.saveRequest(AppContext.Session, solicitud);
		EventQueue.invokeLater(() -> new SolicitudNotaCredito((javax.swing.JDialog) null, false, numero, DocumentTypes.CREDIT_NOTE_REQUEST));
		Window s = dialogo("Solicitud de Nota Crédito");
		JTable t = (JTable) campo(s, "tablaLineas");
		assertEquals("FAC1-2", esperar(() -> t.getRowCount() == 0 ? null : t.getValueAt(0, 1)));
		enEDT(() -> { s.dispose(); return null; });
	}
}
