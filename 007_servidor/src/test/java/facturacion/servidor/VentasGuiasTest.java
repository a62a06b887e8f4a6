package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemGroup;
import facturacion.ent.QuoteGroup;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Guías de despacho, cotizaciones, órdenes de trabajo, solicitudes de cotización e ingresos de equipos como los guardan y leen sus ventanas
// (Ventas), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class VentasGuiasTest {

	static final String RUT = "45.454.545-4";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(3, 'Obras Sur', '12.345.678-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(8, 'P8', 'Martillo')", "INSERT INTO Empleado(Id, Nombre) VALUES(6, 'Pedro')");
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Vera')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'V7')");
	}

	static DocumentLine linea(String cantidad, String precio) {
		DocumentLine l = new DocumentLine();
		l.description = "Martillo";
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		return l;
	}

	// Una guía guarda su modalidad, su chofer y su vehículo y el producto de su línea por su código; se lee así por número (getDispatchGuide)
	// y en su consulta (loadGuide, con su cliente como receptor); un cliente con RUT lo lleva como propio.
	@Test
	void guiaConTrasladoChoferVehiculoYProducto() throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.DISPATCH_GUIDE;
		g.clientId = 3;
		g.number = 31;
		g.modalidad = DispatchGuide.MODALIDAD_VENTA;
		g.transporte.driverId = 6;
		g.vehicleId = 4;
		DocumentLine l = linea("2", "1000");
		l.productCode = "P8";
		g.lines.add(l);
		da.guardarGuia(admin, g, new java.util.Vector());
		DispatchGuide leida = da.getDispatchGuide(admin, 31, DocumentTypes.DISPATCH_GUIDE);
		assertEquals(DispatchGuide.MODALIDAD_VENTA, leida.modalidad);
		assertEquals(6, leida.shipping.driverId);
		assertEquals(6, leida.transporte.driverId);
		assertEquals(4, leida.vehicleId);
		assertEquals(8, ((DocumentLine) leida.lines.get(0)).productId);
		assertEquals("Obras Sur", da.loadGuide(admin, 31, DocumentTypes.DISPATCH_GUIDE).guide.receiver.name);
		assertEquals(1, da.getClient(admin, 3).rutType);
	}

	// Despacho por Traslado entre Bodegas (GuideDialog2, saveDispatch): la guía se guarda con su tipo (tipo; se guardaba con el tipo 0, que su consulta
	// no encuentra) y lleva lo despachado de la bodega de origen a la de destino (sacaba de la bodega por omisión y no entraba a ninguna).
	@Test
	void guiaDeTrasladoEntreBodegas() throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.tipo = DocumentTypes.PAPER_GUIDE;
		g.number = 51;
		g.originWarehouseId = 71;
		g.destWarehouseId = 72;
		DocumentLine l = linea("2", "1000");
		l.productId = 8;
		g.lines.add(l);
		facturacion.ent.MissingItem m = new facturacion.ent.MissingItem(); // su paso de stock: los 2 de la bodega de origen
		m.productId = 8;
		m.warehouseId = 71;
		m.quantity = l.quantity;
		int id = da.saveDispatch(admin, g, new java.util.Vector(java.util.List.of(m))).id;
		assertNotNull(da.getDispatchGuide(admin, 51, DocumentTypes.PAPER_GUIDE));
		Informe inf = SCon.getAparte(admin, "SELECT IdBodega||' '||CAST(Cantidad AS INT) FROM MovimientoStock WHERE IdDocumento=" + id + " ORDER BY IdBodega");
		assertEquals("71 -2, 72 2", inf.get(0, 0) + ", " + inf.get(1, 0));
	}

	// Una cotización guarda su condición de pago y si totaliza, y se lee con sus líneas en la tabla de su primera sección y su cliente; el
	// cliente trae su condición como término (cotizaciones) y como términos (notas de venta).
	@Test
	void cotizacionConCondicionLineasYCliente() throws Exception {
		facturacion.ent.Balance b = da.loadClientBalance(admin, 3, DocumentTypes.QUOTATION, 0);
		assertEquals("CONTADO", b.paymentTerm.name);
		assertEquals("CONTADO", da.getClientAccount(admin, 3, DocumentTypes.SALES_NOTE, 0).paymentTerms.text);
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.docType = DocumentTypes.QUOTATION;
		q.clientId = 3;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("3", "500"), (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		q.setPaymentTerms(b.paymentTerm, null);
		q.totalize = 1;
		int n = da.saveQuote(admin, q, false).number;
		facturacion.ent.Quote leida = da.getQuote(admin, n, DocumentTypes.QUOTATION);
		assertEquals(1, leida.getLines().size());
		assertEquals(b.paymentTerm.id, leida.paymentTermsId);
		assertEquals(1, leida.totalize);
		assertEquals("Obras Sur", leida.client.name);
		assertEquals(1785, leida.totals.total.intValue());
	}

	// Una cotización de un producto con impuesto adicional (10 %), con la línea como la arma QuoteDialog, lo suma como la factura: 10.000 + IVA
	// 1.900 + 1.000 = 12.900 en la ventana (+ Imp. otherTaxes) y guardada, y su consulta lo muestra.
	@Test
	void cotizacionConImpuestoAdicional() throws Exception {
		VentasFacturasTest.impuestoAdicional(admin, "271", 28);
		facturacion.ent.Product2 p = cs.getProduct(admin, 28);
		DocumentLine l = linea("1", "10000");
		l.productId = p.id;
		l.tax = new facturacion.ent.Impuesto(p.taxType);
		l.taxes = new facturacion.ent.Impuesto(p.taxes);
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.docType = DocumentTypes.QUOTATION;
		q.clientId = 3;
		q.initSections(0, 0, 0, 0);
		q.addLine(l, (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		assertEquals("1000|12900", q.totals.otherTaxes + "|" + q.totals.total);
		facturacion.ent.Quote leida = da.getQuote(admin, da.saveQuote(admin, q, false).number, DocumentTypes.QUOTATION);
		assertEquals("1000|12900", leida.totals.otherTaxes + "|" + leida.totals.total);
	}

	// Las órdenes de trabajo guardan las líneas de sus secciones (y se leen en la primera) y la de un vehículo su vehículo; su listado da la
	// fecha y el número (entero) que su ventana abre.
	@Test
	void ordenesDeTrabajoConLineasYVehiculo() throws Exception {
		facturacion.ent.WorkOrder2 o = new facturacion.ent.WorkOrder2();
		o.clientId = 3;
		o.initialize(0, 0, 0, 0);
		o.addLine(linea("2", "1000"), (ItemGroup) ((QuoteGroup) o.sections.get(1)).tables.get(0));
		int n = cs.saveWorkOrder(admin, o, false);
		assertEquals(1, cs.getWorkOrder(admin, n).getLines().size());
		facturacion.ent.WorkOrder5 v = new facturacion.ent.WorkOrder5();
		v.clientId = 3;
		v.vehicleId = 5;
		v.agregarDetalle(linea("1", "4000"));
		assertEquals(4760, v.totals.total.intValue());
		int nv = cs.guardarOrdenTrabajo(admin, v, false);
		assertEquals(5, cs.getWorkOrder(admin, nv, DocumentTypes.WORK_ORDER).vehicleId);
		Informe lista = rs.listWorkOrders(admin, 0, -1, null, 0);
		int f = 0;
		while (!Integer.valueOf(n).equals(lista.get(f, 1))) f++; // el número, entero (otras pruebas guardan más órdenes)
		assertEquals(2380, lista.getLong(f, lista.getNCol("Total")));
	}

	// Una solicitud de cotización sin proveedor se lista con las demás (número entero en la columna 1); un número de ingreso registrado nulo
	// se lista como los ingresos anulados; los candidatos a vendedor son los empleados que aún no lo son; los pendientes con IVA lo suman.
	@Test
	void solicitudIngresoNuloVendedoresYPendientesConIva() throws Exception {
		facturacion.ent.Quotation s = new facturacion.ent.Quotation();
		s.issueDate = new reutil.Fecha(20261210);
		s.lines.add(linea("4", "0"));
		int n = cs.saveQuotation(admin, s);
		Informe lista = rs.buildRequestList(admin, 0, -1, null);
		assertEquals(n, lista.get(0, 1));
		da.registerNullIngreso(admin, 9, new reutil.Fecha(20261210));
		Informe ingresos = rs.listEquipmentIntakes(admin, 0, -1, -1, null, -1, null, -1, -1, -1, -1, -1);
		assertEquals("*** NULO ***", ingresos.get(0, ingresos.getNCol("Cliente")));
		Informe candidatos = da.searchEmployees(admin, 2, "", facturacion.ent.Employee.KIND_SELLER, false);
		assertEquals(1, candidatos.size());
		assertEquals("Pedro", candidatos.get(0, 1));
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.clientId = 3;
		DocumentLine l = linea("1", "1000");
		l.productId = 8;
		nota.lines.add(l);
		da.saveSalesNote(admin, nota, false);
		Informe pendientes = rs.consolidatedPendingProducts(admin, 0, -1, null, -1, -1, -1, false, 0, false, true, DocumentTypes.PRICE_WITH_VAT, -1, null, false);
		assertEquals(1190, pendientes.getLong(0, pendientes.getNCol("Total")));
	}

	// Listado de O.T. por Vendedor: la ventana quita la columna 4 de las 8 filas y abre el número (entero) de la columna 1; de los totales
	// por vendedor (4 columnas) quita las columnas 2 y 1.
	@Test
	void ordenesDeTrabajoPorVendedor() throws Exception {
		facturacion.ent.WorkOrder4 o = new facturacion.ent.WorkOrder4(); // con kilos y totales: líneas sin precio, neto, IVA (tax) y total escritos
		o.clientId = 3;
		o.number = 77;
		o.lines.add(linea("2", "0"));
		o.totals.net = new BigDecimal(26000);
		o.totals.tax = new BigDecimal(4940);
		o.totals.total = new BigDecimal(30940);
		cs.saveWorkOrder(admin, o);
		Informe lista = rs.listarOrdenesTrabajo(admin, 0, -1, 3, null, -1, true);
		int fila = 0;
		while (!Integer.valueOf(77).equals(lista.get(fila, 1))) fila++;
		assertEquals(30940, lista.getLong(fila, lista.getNCol("Total")));
		assertEquals(4940, lista.getLong(fila, lista.getNCol("IVA")));
		assertEquals(8, lista.getNCols());
		for (int i = 0; i < lista.size(); i++) assertTrue(lista.get(i, 1) instanceof Integer);
		Informe totales = lista.getInfTotales();
		assertEquals(4, totales.getNCols());
		long suma = 0;
		for (int i = 0; i < lista.size(); i++) suma += lista.getLong(i, lista.getNCol("Total"));
		assertEquals(suma, totales.size() == 0 ? 0 : totales.getLong(0, 3));
	}

	// Las consultas que el listado abre por número y tipo reciben su tipo (guía: tipo; nota de venta: tipo, con que la anula); las líneas leídas
	// nombran su documento como lo anotan la nota de débito (documentFolio) y la solicitud de nota de crédito (docNumber, docType).
	@Test
	void guiaYNotaDeVentaConSuTipoYLineasConSuDocumento() throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.DISPATCH_GUIDE;
		g.clientId = 3;
		g.number = 41;
		g.lines.add(linea("1", "1000"));
		da.guardarGuia(admin, g, new java.util.Vector());
		DispatchGuide leida = da.getDispatchGuide(admin, 41, DocumentTypes.DISPATCH_GUIDE);
		assertEquals(DocumentTypes.DISPATCH_GUIDE, leida.tipo);
		DocumentLine l = (DocumentLine) leida.lines.get(0);
		assertEquals(41, l.docNumber);
		assertEquals(DocumentTypes.DISPATCH_GUIDE, l.docType);
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.clientId = 3;
		nota.lines.add(linea("1", "1000"));
		int n = da.saveSalesNote(admin, nota, false).number;
		assertEquals(DocumentTypes.NOTA_VENTA, da.findSaleNote(admin, n, DocumentTypes.NOTA_VENTA).nota.tipo);
	}

	// Entrega Programada: cada línea agregada o cambiada tiene su total y la entrega el suyo, la suma que da su listado; leída, igual; su editor
	// de líneas muestra la descripción del producto.
	@Test
	void entregaProgramadaConTotales() throws Exception {
		facturacion.ent.Delivery e = new facturacion.ent.Delivery();
		e.clientId = 3;
		e.addLine(linea("2", "10000"));
		e.addLine(linea("2", "6000"));
		e.setLine(linea("1", "6000"), 1);
		assertEquals(26000, e.totals.total.intValue());
		int id = da.insertDelivery(admin, e);
		facturacion.ent.Delivery leida = da.loadDelivery(admin, id);
		assertEquals(20000, ((DocumentLine) leida.lines.get(0)).total.intValue());
		assertEquals(26000, leida.totals.total.intValue());
		Informe lista = rs.listScheduledDeliveries(admin, 0, 3, -1, null, false, false);
		assertEquals(26000, lista.getLong(0, lista.getNCol("Total")));
		// su editor de líneas abre con la descripción del producto, la que pone su botón "..."
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.CatalogService = cs;
		DocumentLine l = linea("1", "1000");
		l.productId = 8;
		l.description = "";
		String[] texto = new String[1];
		java.awt.EventQueue.invokeAndWait(() -> {
			try {
				facturacion.cliente.ProductLineDialog d = new facturacion.cliente.ProductLineDialog(null, false, l, e, 3);
				texto[0] = ((javax.swing.JTextArea) Prueba.campo(d, "descriptionArea")).getText();
				d.dispose();
			} catch (Exception ex) { throw new RuntimeException(ex); }
		});
		assertEquals("Martillo", texto[0]);
	}

	// Una empresa nueva trae lo que las ventanas reservan al id 1: la oficina (empleado y vendedor, RUT "(oficina)": sin vendedor, sin chofer) y
	// el cliente genérico; el buscador de empleados da la oficina sólo si se pide.
	@Test
	void oficinaYClienteGenericoReservados() throws Exception {
		assertEquals("(cliente genérico)", da.getClient(admin, 1).name);
		assertEquals(0, da.searchEmployees(admin, 2, "ofic", facturacion.ent.Employee.KIND_EMPLOYEE, false).size());
		assertEquals("(oficina)", da.searchEmployees(admin, 2, "ofic", facturacion.ent.Employee.KIND_EMPLOYEE, true).get(0, 0));
	}
}
