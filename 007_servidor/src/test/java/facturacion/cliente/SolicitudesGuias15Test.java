package facturacion.cliente;

import static facturacion.cliente.NotasOrdenes11Test.guardada;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.SolicitudCotizacion;
import reutil.Informe;

// Lo que una ventana escribe con un nombre y otra lee con otro: la solicitud de cotización a un proveedor en su Consulta y en la orden
// de compra hecha de ella, la solicitud de nota de crédito, la guía de despacho recibida, la guía en consignación y el estado de la O.T. c/Kilos.
class SolicitudesGuias15Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Quilicura')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna) VALUES(2, 'Constructora Andina SpA', '76.123.456-0', 'Av. Los Leones 2200', 1)",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(3, 'Aceros del Sur Ltda', '76.111.222-8'), (4, 'Pernos del Norte SpA', '77.333.444-7')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor'), (6, 'P2', 'Disco corte metal')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 6, 0, 2000, 2380)",
				"INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, 1, 6, 30)",
				"INSERT INTO PeriodoContable(Id, Anio, Mes) VALUES(7, 2026, 12), (8, 2026, 11)",
				"INSERT INTO Sucursal(Id, Codigo, Nombre) VALUES(2, 'SN', 'SUCURSAL NORTE')");
	}

	// La solicitud de cotización a ese proveedor con una línea de ese producto y cantidad y su paso 2 (Más Datos), como la guarda Solicitud de
	// Cotización a Proveedor; su número.
	static int solicitud(int proveedor, int producto, String cantidad, String atencion, String entrega) throws Exception {
		SolicitudCotizacion s = new SolicitudCotizacion();
		s.supplierId = proveedor;
		s.issueDate = new reutil.Fecha();
		s.contactInfo.contact = atencion;
		s.contactInfo.department = atencion.isEmpty() ? "" : "Compras";
		s.deliveryTerms = entrega;
		s.deliveryPlace = entrega.isEmpty() ? "" : "Planta Quilicura";
		s.immediateDelivery = entrega.isEmpty() ? 0 : 1;
		s.warehouseId = 1;
		s.warehouseName = "BODEGA PRINCIPAL";
		facturacion.ent.DocumentLine l = linea(cantidad, "0");
		l.productId = producto;
		s.addLine(l);
		return AppContext.CatalogService.saveRequest(AppContext.Session, s, false);
	}

	static final String[] MAS_DATOS = {"txtAtencion", "txtDepartamento", "txtCondEntrega", "txtLugarEntrega", "txtBodega"};

	// Consulta de Solicitud de Cotización de ese número: sus Más Datos e INMEDIATA; al modificarla, antes Modificar, Cond. de Entrega "Despacho a
	// obra", INMEDIATA sin marcar y Guardar.
	static String consulta(int numero, boolean modificar) throws Exception {
		EventQueue.invokeLater(() -> new ConsultaSolicitudCotizacion((javax.swing.JDialog) null, false, numero));
		Window c = dialogo("Consulta de Solicitud de Cotización");
		esperar(() -> ((JTextField) campo(c, "txtNumero")).getText().isEmpty() ? null : true);
		if (modificar) {
			accion(c, "modify");
			enEDT(() -> { ((JTextField) campo(c, "txtCondEntrega")).setText("Despacho a obra"); ((JCheckBox) campo(c, "chkInmediata")).setSelected(false); return null; });
			accion(c, "save");
			esperar(() -> (int) campo(c, "estado") == 2 ? true : null);
		}
		String r = textos(c, MAS_DATOS) + " " + enEDT(() -> ((JCheckBox) campo(c, "chkInmediata")).isSelected());
		enEDT(() -> { c.dispose(); return null; });
		return r;
	}

	// Solicitud 1 a Aceros (P1 5, Atención "Juan Soto", Depto. Compras, Cond. de Entrega "Retiro en bodega", Planta Quilicura, INMEDIATA, BODEGA
	// PRINCIPAL) y solicitud 2 a Pernos (P2 4, sin contacto): la Consulta abre cada una con lo escrito (NullPointerException: la solicitud leída no
	// traía contacto, y sus Más Datos no se guardaban), y guarda lo que se cambia en ella; la orden de compra hecha de la 1 trae su contacto y su bodega.
	@Test
	void solicitudDeCotizacionEnSuConsultaYEnSuOrden() throws Exception {
		int uno = solicitud(3, 5, "5", "Juan Soto", "Retiro en bodega");
		int dos = solicitud(4, 6, "4", "", "");
		assertEquals("Juan Soto Compras Retiro en bodega Planta Quilicura BODEGA PRINCIPAL true", consulta(uno, false));
		assertEquals("BODEGA PRINCIPAL false", consulta(dos, false));
		assertEquals("Juan Soto Compras Despacho a obra Planta Quilicura BODEGA PRINCIPAL false", consulta(uno, true));
		assertEquals("Juan Soto Compras Despacho a obra Planta Quilicura BODEGA PRINCIPAL false", consulta(uno, false));
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(uno);
		EventQueue.invokeLater(() -> new OrdenCompraDialog((javax.swing.JDialog) null, false, ids));
		Window oc = dialogo("Orden de Compra");
		esperar(() -> ((JTextField) campo(oc, "txtBodega")).getText().isEmpty() ? null : true);
		assertEquals("Juan Soto BODEGA PRINCIPAL", textos(oc, "txtContacto", "txtBodega"));
		enEDT(() -> { oc.dispose(); return null; });
	}

	// Listado de Solicitudes de Cotización, para emitir Orden de Compra: la solicitud elegida > Emitir Orden de Compra, guardada; la columna Facturas de la
	// solicitud muestra la orden (quedaba vacía: el servidor no relacionaba la orden con las solicitudes que la ventana le da).
	@Test
	void ordenDeLaSolicitudSaleEnSuListado() throws Exception {
		int numero = solicitud(3, 5, "5", "Juan Soto", "Retiro en bodega");
		EventQueue.invokeLater(() -> new RequestListDialog((javax.swing.JFrame) null, false));
		Window l = dialogo("Listado de Solicitudes de Cotización");
		JTable t = (JTable) campo(l, "requestTable");
		accion(l, "search");
		int fila = esperar(() -> { for (int i = 0; i < t.getRowCount(); i++) if (("" + numero).equals("" + t.getValueAt(i, 1))) return i; return null; });
		enEDT(() -> { t.setRowSelectionInterval(fila, fila); return null; });
		accion(l, "issuePurchaseOrder");
		long orden = guardada(dialogo("Orden de Compra"));
		accion(l, "search");
		assertEquals("" + orden, esperar(() -> { int c = t.getColumnModel().getColumnIndex("Facturas"); Object v = t.getRowCount() > fila ? t.getValueAt(fila, c) : null;
				return v == null || ("" + v).isEmpty() ? null : "" + v; }));
		enEDT(() -> { l.dispose(); return null; });
	}

	// Una solicitud de nota de crédito del cliente 2 como la guarda Registro de Solicitud de Nota de Crédito: DEVOLUCIÓN de una línea, Período
	// Contable Diciembre 2026 (periodId) y Cond. Pago CONTADO (paymentTerms); su número.
	static int solicitudNC() throws Exception {
		Invoice d = new Invoice();
		d.documentType = DocumentTypes.CREDIT_NOTE_REQUEST;
		d.clientId = 2;
		d.date = new reutil.Fecha();
		d.modality = Invoice.MODALIDAD_DEVOLUCION;
		d.periodId = 7;
		d.paymentTerms = "CONTADO";
		d.lines.add(linea("2", "1200"));
		return AppContext.CatalogService.saveRequest(AppContext.Session, d);
	}

	// Consulta de Solicitud de Nota de Crédito de ese número: Período y Cond. Pago; al modificarla, antes Modificar, Cond. Pago "30 DIAS", Noviembre 2026
	// elegido en el "..." del Período y Guardar.
	static String consultaNC(int numero, boolean modificar) throws Exception {
		EventQueue.invokeLater(() -> new SolicitudNotaCredito((javax.swing.JDialog) null, false, numero, DocumentTypes.CREDIT_NOTE_REQUEST));
		Window s = dialogo("Solicitud de Nota Crédito");
		esperar(() -> ((Invoice) campo(s, "solicitud")).number == numero ? true : null);
		if (modificar) {
			accion(s, "modificar");
			enEDT(() -> { ((JTextField) campo(s, "txtCondPago")).setText("30 DIAS"); return null; });
			accion(s, "elegirPeriodo");
			Window p = dialogo("Seleccione Período Contable");
			javax.swing.JList<?> lista = (javax.swing.JList<?>) campo(p, "periodList");
			enEDT(() -> { for (int i = 0; i < lista.getModel().getSize(); i++) if (("" + lista.getModel().getElementAt(i)).startsWith("Noviembre")) lista.setSelectedIndex(i); return null; });
			paso(p, "Aceptar");
			accion(s, "guardar");
			esperar(() -> ((javax.swing.JButton) campo(s, "btnModificar")).isEnabled() ? true : null);
		}
		String r = textos(s, "txtPeriodo") + " | " + textos(s, "txtCondPago");
		enEDT(() -> { s.dispose(); return null; });
		return r;
	}

	// Registro de Solicitud de Nota de Crédito con Período Contable: su Consulta lo muestra, y guarda el que se elige en ella (volvía vacío: la emisión lo
	// da en periodId y la Consulta lo lee y lo escribe en periodoId).
	@Test
	void solicitudDeNotaDeCreditoConSuPeriodo() throws Exception {
		int n = solicitudNC();
		assertTrue(consultaNC(n, false).startsWith("Diciembre"), "el período de la emisión");
		assertTrue(consultaNC(n, true).startsWith("Noviembre"), "el elegido al modificar");
		assertTrue(consultaNC(n, false).startsWith("Noviembre"), "el elegido al modificar, releído");
	}

	// Registro de Solicitud de Nota de Crédito con Cond. Pago CONTADO: su Consulta la muestra, y guarda la que se da en ella (volvía vacía: la emisión la
	// da en paymentTerms y la Consulta la lee y la escribe en condPago; el servidor no guardaba ninguna).
	@Test
	void solicitudDeNotaDeCreditoConSuCondicionDePago() throws Exception {
		int n = solicitudNC();
		assertTrue(consultaNC(n, false).endsWith("| CONTADO"), "la de la emisión");
		assertTrue(consultaNC(n, true).endsWith("| 30 DIAS"), "la dada al modificar");
		assertTrue(consultaNC(n, false).endsWith("| 30 DIAS"), "la dada al modificar, releída");
	}

	// La guía de despacho recibida de ese número de Aceros, como la guarda Guía de Despacho recibida: Cond. de Pago CONTADO y CASA MATRIZ (branchId 1).
	static DispatchGuide guiaRecibida(int numero) throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.GUIA;
		g.number = numero;
		g.supplierId = 3;
		g.date = new reutil.Fecha();
		g.paymentCondition = "CONTADO";
		g.branchId = 1;
		g.lines.add(linea("3", "1200"));
		AppContext.DataAccess.saveDocument(AppContext.Session, g, new Vector(), new Vector());
		return g;
	}

	// Consulta de Guía de Despacho recibida de ese número de Aceros: Cond. de Pago y Sucursal; al modificarla, antes Modificar, Cond. de Pago "30 DIAS", la
	// SUCURSAL NORTE elegida en su "..." y Guardar.
	static String consultaGuia(int numero, boolean modificar) throws Exception {
		EventQueue.invokeLater(() -> new ConsultaGuiaDespacho((javax.swing.JDialog) null, false, numero, DocumentTypes.GUIA, 3));
		Window c = dialogo("Consulta de Guía de Despacho");
		esperar(() -> (int) campo(c, "estado") == 2 ? true : null);
		if (modificar) {
			accion(c, "modificar");
			enEDT(() -> { ((JTextField) campo(c, "txtCondPago")).setText("30 DIAS"); return null; });
			accion(c, "seleccionarSucursal");
			elegir(dialogo("Seleccione Sucursal"), "SUCURSAL NORTE");
			accion(c, "guardar");
			esperar(() -> ((javax.swing.JButton) campo(c, "btnModificar")).isEnabled() ? true : null);
		}
		String r = textos(c, "txtCondPago", "txtSucursal");
		enEDT(() -> { c.dispose(); return null; });
		return r;
	}

	// Guía de Despacho recibida 501 con Cond. de Pago CONTADO: su Consulta la muestra, y guarda la que se escribe en ella (volvía vacía: el servidor no la
	// guardaba ni la leía).
	@Test
	void guiaRecibidaConSuCondicionDePago() throws Exception {
		guiaRecibida(501);
		assertTrue(consultaGuia(501, false).startsWith("CONTADO "), "la de la emisión");
		assertTrue(consultaGuia(501, true).startsWith("30 DIAS "), "la escrita al modificar");
		assertTrue(consultaGuia(501, false).startsWith("30 DIAS "), "la escrita al modificar, releída");
	}

	// Guía de Despacho recibida 502 de CASA MATRIZ: su Consulta muestra la Sucursal, y guarda la que se elige en ella (volvía vacía: la Consulta la lee y la
	// escribe en sucursal, y el servidor la da y la guarda en branchId).
	@Test
	void guiaRecibidaConSuSucursal() throws Exception {
		guiaRecibida(502);
		assertTrue(consultaGuia(502, false).endsWith(" CASA MATRIZ"), "la de la emisión");
		assertTrue(consultaGuia(502, true).endsWith(" SUCURSAL NORTE"), "la elegida al modificar");
		assertTrue(consultaGuia(502, false).endsWith(" SUCURSAL NORTE"), "la elegida al modificar, releída");
	}

	// Despacho a Cliente CONSIGNACIÓN a Andina, P2 1: la Consulta de Guía de Despacho la muestra "por CONSIGNACIÓN" y el Listado de Guías la halla con
	// Consignación, no con Traslado (se guardaba con la modalidad 2, que ningún lector toma por consignación).
	@Test
	void guiaEnConsignacionSeGuardaComoTal() throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(d, "radioButton1")).doClick(); return null; });
		clic(d, "BUSCAR");
		elegir(dialogo("Seleccione Cliente"), "Constructora Andina SpA");
		clic(d, "Siguiente >");
		Despachos6Test.aLaVista(d, "Producto");
		clic(producto(d, "1", "P2"), "Aceptar");
		esperar(() -> ((DispatchGuide) campo(d, "document")).lines.size() == 1);
		clic(d, "Siguiente >");
		esperar(() -> ((JTextField) campo(d, "campoOrdenCompra")).isShowing());
		clic(d, "Siguiente >");
		paso(d, "Guardar");
		assertNotNull(esperar(() -> (Boolean) campo(d, "confirmed") ? true : null), "la guía guardada");
		DispatchGuide g = (DispatchGuide) campo(d, "document");
		enEDT(() -> { d.dispose(); return null; });
		EventQueue.invokeLater(() -> new DetailSelectionPanel((javax.swing.JDialog) null, false, g.number, g.documentType));
		Window c = dialogo("Consulta de Gu\u00eda de Despacho");
		assertEquals("por CONSIGNACI\u00d3N", esperar(() -> { String t = ((javax.swing.JLabel) campo(c, "modalityLabel")).getText(); return t == null || t.isEmpty() ? null : t; }));
		enEDT(() -> { c.dispose(); return null; });
		Informe consignacion = AppContext.ReportService.listDispatchGuides(AppContext.Session, 0, 0, null, -1, false, false, true, false, -1L, -1, -1, -1, false, true, false, false);
		Informe traslado = AppContext.ReportService.listDispatchGuides(AppContext.Session, 0, 0, null, -1, false, true, false, false, -1L, -1, -1, -1, false, true, false, false);
		assertEquals("1 0", consignacion.size() + " " + traslado.size());
	}

	// Consulta de Orden de Trabajo c/Kilos y Totales (refusada en la versión de evaluación): la orden facturada por una boleta viene Facturada
	// (WorkOrder4.STATUS_NAMES[status]); venía Pendiente, el estado de nula.
	@Test
	void ordenConKilosFacturadaSeVeFacturada() throws Exception {
		facturacion.ent.WorkOrder4 o = new facturacion.ent.WorkOrder4();
		o.clientId = 2;
		o.lines.add(linea("2", "10000"));
		AppContext.CatalogService.saveWorkOrder(AppContext.Session, (Object) o);
		int n = reutil.SCon.getAparte(AppContext.Session, "SELECT MAX(Numero) FROM Documento WHERE Tipo=" + DocumentTypes.WORK_ORDER).getInt(0, 0);
		assertEquals("Pendiente", facturacion.ent.WorkOrder4.STATUS_NAMES[AppContext.CatalogService.loadWorkOrder(AppContext.Session, n).status]);
		Invoice b = new Invoice();
		b.documentType = DocumentTypes.TICKET;
		b.clientId = 2;
		b.lines.add(linea("2", "10000"));
		int boleta = AppContext.DataAccess.saveDocument(AppContext.Session, b, new Vector()).id;
		AppContext.DataAccess.addRelatedDocument(AppContext.Session, n, DocumentTypes.WORK_ORDER, boleta);
		assertEquals("Facturada", facturacion.ent.WorkOrder4.STATUS_NAMES[AppContext.CatalogService.loadWorkOrder(AppContext.Session, n).status]);
	}

	// Registro de Boleta Nula, Nueva, Período Contable Noviembre 2026 y CASA MATRIZ elegidos, N° 9301, Registrar: la boleta nula queda en ese
	// período y esa sucursal (quedaba en el del mes de su fecha y sin sucursal).
	@Test
	void boletaNulaQuedaEnSuPeriodoYSucursal() throws Exception {
		EventQueue.invokeLater(() -> new VoidReceiptDialog((java.awt.Frame) null, false));
		Window w = dialogo("Registro de Boleta Nula");
		paso(w, "Nueva");
		accion(w, "openDocumentPicker");
		Window p = dialogo("Seleccione Período Contable");
		javax.swing.JList<?> lista = (javax.swing.JList<?>) campo(p, "periodList");
		enEDT(() -> { for (int i = 0; i < lista.getModel().getSize(); i++) if (("" + lista.getModel().getElementAt(i)).startsWith("Noviembre")) lista.setSelectedIndex(i); return null; });
		paso(p, "Aceptar");
		accion(w, "openBranchPicker");
		elegir(dialogo("Seleccione Sucursal"), "CASA MATRIZ");
		enEDT(() -> { ((JTextField) campo(w, "numberField")).setText("9301"); return null; });
		clic(w, "Registrar");
		responder("Se ha registrado", null, "OK");
		enEDT(() -> { w.dispose(); return null; });
		Informe d = reutil.SCon.getAparte(AppContext.Session, "SELECT IdPeriodoContable, IdSucursal FROM Documento WHERE Numero=9301");
		assertEquals("8 1", d.getInt(0, 0) + " " + d.getInt(0, 1));
	}

	// Registro de Guía de Despacho Nula, Nueva, Sucursal SUCURSAL NORTE, N° 9101, Registrar: el Listado de Documentos Tributarios Nulos con incluir
	// Guías y esa Sucursal la lista (la guía nula se guardaba sin su sucursal).
	@Test
	void guiaNulaQuedaEnSuSucursal() throws Exception {
		EventQueue.invokeLater(() -> new NullDispatchGuideDialog((java.awt.Frame) null, false));
		Window w = dialogo("Registro de Guía de Despacho Nula");
		paso(w, "Nueva");
		accion(w, "pickBranch");
		elegir(dialogo("Seleccione Sucursal"), "SUCURSAL NORTE");
		enEDT(() -> { ((JTextField) campo(w, "guideNumberField")).setText("9101"); return null; });
		clic(w, "Registrar");
		responder("Se ha registrado", null, "OK");
		enEDT(() -> { w.dispose(); return null; });

		EventQueue.invokeLater(() -> new NullDocumentsDialog((javax.swing.JFrame) null, false));
		Window l = dialogo("Listado de Documentos Tributarios Nulos");
		accion(l, "chooseBranch");
		elegir(dialogo("Seleccione Sucursal"), "SUCURSAL NORTE");
		enEDT(() -> { ((JCheckBox) campo(l, "includeGuidesCheckBox")).setSelected(true); return null; });
		clic(l, "Consultar");
		JTable t = (JTable) campo(l, "documentsTable");
		assertEquals("9101", esperar(() -> t.getRowCount() == 1 ? "" + t.getValueAt(0, 2) : null));
		enEDT(() -> { l.dispose(); return null; });
	}

	// Registro de Guía de Despacho Nula, Existente, Normal, N° 9201 de otro día: quien tiene el permiso 603 y no el 602 no la anula (se miraba la
	// fecha de la ventana, hoy, y no la de la guía).
	@Test
	void guiaDeOtroDiaNoSeAnulaConElPermiso603() throws Exception {
		reutil.SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Total) VALUES(50, 9201, 20200101, 2, 11900)");
		reutil.Permiso sin602 = new reutil.Permiso(), con603 = new reutil.Permiso();
		sin602.idPermiso = 602;
		con603.idPermiso = 603;
		con603.siono = 1;
		reutil.Permiso.permisos.add(0, sin602);
		reutil.Permiso.permisos.add(0, con603);
		EventQueue.invokeLater(() -> new NullDispatchGuideDialog((java.awt.Frame) null, false));
		Window w = dialogo("Registro de Guía de Despacho Nula");
		try {
			paso(w, "Existente");
			paso(w, "Normal");
			enEDT(() -> { ((JTextField) campo(w, "guideNumberField")).setText("9201"); return null; });
			clic(w, "Registrar");
			responder("No tiene permiso para anular", null, "OK");
		} finally {
			reutil.Permiso.permisos.remove(sin602);
			reutil.Permiso.permisos.remove(con603);
			enEDT(() -> { w.dispose(); return null; });
		}
	}

	// Ingrese N° de la Boleta, N° 77, que tienen dos proveedores: elegido Pernos del Norte SpA, queda su boleta (quedaba el id del proveedor).
	@Test
	void boletaRepetidaSeEligePorSuProveedor() throws Exception {
		reutil.SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Total) VALUES(1, 35, 77, 20261201, 3, 5000), "
				+ "(1, 35, 77, 20261202, 4, 7000)");
		int id = reutil.SCon.getAparte(AppContext.Session, "SELECT Id FROM Documento WHERE Numero=77 AND IdProveedor=4").getInt(0, 0);
		EventQueue.invokeLater(() -> new DocumentNumberDialog((javax.swing.JDialog) null, false));
		DocumentNumberDialog w = (DocumentNumberDialog) dialogo("Ingrese N° de la Boleta");
		paso(w, "Normal");
		enEDT(() -> { ((JTextField) campo(w, "numberField")).setText("77"); return null; });
		clic(w, "Aceptar");
		elegir(dialogo("Seleccione Proveedor"), "Pernos del Norte SpA");
		assertEquals(id, esperar(() -> w.getDocumentId() != -1 ? w.getDocumentId() : null));
	}

}
