package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.servidor.Servidor;
import reutil.SCon;
import reutil.Usuario;

// Ventanas de Ventas (y las fichas que abren) contra el servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class VentasVentanasTest {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		Properties config = Servidor.leerConfig(carpeta.resolve("no_existe.txt").toString());
		int puerto = ProgramaTest.puertoLibre();
		config.setProperty("puertoRMI", "" + puerto);
		config.setProperty("puertoDatos", "" + ProgramaTest.puertoLibre());
		config.setProperty("carpetaDatos", carpeta.toString());
		config.setProperty("claveAdmin", "admin99");
		Servidor.iniciar(config);
		Usuario admin = new Usuario();
		admin.nick = "ADMIN";
		admin.setPassword("admin99");
		admin.idEmpresa = config.getProperty("rutEmpresa");
		for (String c : new String[] {"MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Descripcion NOT LIKE '*EXCEP%'",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Martillo carpintero')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO PrecioEspecial(IdCliente, IdProducto, PrecioNeto, PrecioBruto) VALUES(2, 5, 8000, 9520)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, TipoItem) VALUES(6, 'S1', 'Instalación', 4)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 6, 0, 15000, 17850)",
				"INSERT INTO PrecioEspecial(IdCliente, IdProducto, PrecioNeto, PrecioBruto) VALUES(2, 6, 12000, 14280)",
				"INSERT INTO Marca(Id, Nombre) VALUES(1, 'Toyota')", "INSERT INTO Modelo(Id, Nombre) VALUES(1, 'Hilux')",
				"INSERT INTO Vehiculo(Id, Patente, IdMarca, IdModelo, IdCliente, Anio) VALUES(1, 'ABCD-12', 1, 1, 2, 2019)"})
			SCon.ejecutarAparte(admin, c);
		String url = "rmi://localhost:" + puerto + "/";
		AppContext.AuthService = (reutil.UsuarioI) Naming.lookup(url + "Usuario");
		AppContext.DataAccess = (facturacion.app.DataAccessI) Naming.lookup(url + "DataAccess");
		AppContext.CatalogService = (facturacion.app.CatalogServiceI) Naming.lookup(url + "CatalogService");
		AppContext.ReportService = (facturacion.app.ReportServiceI) Naming.lookup(url + "ReportService");
		AppContext.Session = AppContext.AuthService.getPorUsuario(admin);
		AppContext.Company = new reutil.Empresa();
		reutil.Permiso.permisos = AppContext.AuthService.getPermisos(AppContext.Session);
		AppContext.loadSettings();
		Programa.initCaches();
	}

	static Object campo(Object o, String nombre) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(o);
	}

	// El diálogo que se muestra con ese título, aceptando al pasar los avisos de que la versión de evaluación no imprime.
	static Window dialogo(String titulo) throws Exception {
		Window d = ProgramaTest.esperar(() -> {
			avisos();
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && titulo.equals(((Dialog) w).getTitle())) return w;
			return null;
		});
		StringBuilder otras = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog) otras.append(" [").append(((Dialog) w).getTitle()).append(']');
		assertNotNull(d, "la ventana [" + titulo + "] entre" + otras);
		return d;
	}

	static void avisos() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && ProgramaTest.buscar(w, h -> h instanceof javax.swing.JLabel
					&& ("" + ((javax.swing.JLabel) h).getText()).startsWith("La versión de evaluación no imprime")) != null)
				ProgramaTest.boton(w, "OK").doClick();
	}

	// El botón a la vista con ese texto.
	static void clic(Window w, String texto) {
		EventQueue.invokeLater(() -> ((javax.swing.AbstractButton) ProgramaTest.buscar(w, h -> h instanceof javax.swing.AbstractButton && h.isShowing()
				&& texto.equals(((javax.swing.AbstractButton) h).getText()))).doClick());
	}

	// El cliente 2 elegido en el buscador que abre ese botón.
	static void cliente(Window w, String boton) throws Exception {
		clic(w, boton);
		Window clientes = dialogo("Seleccione Cliente");
		JTable t = (JTable) ProgramaTest.buscar(clientes, h -> h instanceof JTable);
		ProgramaTest.esperar(() -> t.getRowCount() >= 2);
		ProgramaTest.enEDT(() -> { // la fila de Los Robles (la ficha de clientes puede haber grabado otro)
			for (int r = 0; r < t.getRowCount(); r++) for (int c = 0; c < t.getColumnCount(); c++)
				if ("Constructora Los Robles Ltda".equals("" + t.getValueAt(r, c))) t.setRowSelectionInterval(r, r);
			return null;
		});
		clic(clientes, "Aceptar");
		ProgramaTest.esperar(() -> !clientes.isShowing());
	}

	// La cantidad que piden (UtilI.askDecimal) y Aceptar.
	static void cantidad(String c) throws Exception {
		Window w = dialogo("");
		ProgramaTest.enEDT(() -> { ((JTextField) ProgramaTest.buscar(w, h -> h instanceof JTextField)).setText(c); return null; });
		clic(w, "OK");
	}

	// Emisión de O.T. de Vehículo, paso 3: sus líneas se valoran e imprimen, la de servicio (tipo 4, el de su ficha) bajo "Servicios:" y la de producto
	// bajo "Repuestos e Insumos:", en la letra de líneas por defecto (9; la 0 las dejaba en blanco); la cabecera imprime el año tal cual (sin punto).
	@Test
	void ordenDeVehiculoImprimeSusLineas() throws Exception {
		String impreso = impreso(orden());
		assertTrue(impreso.contains("[Año, 2019]"), impreso);
		assertTrue(impreso.contains("[Servicios:][Instalación, 02, 24.000]9[Repuestos e Insumos:][Martillo carpintero, 01, 8.000, 8.000]9"), impreso);
	}

	// OT de Vehículo impresa: junto al texto del detalle va el cuadro de totales, la de la ventana y la guardada que se vuelve a leer.
	@Test
	void ordenDeVehiculoImprimeSusTotales() throws Exception {
		facturacion.ent.WorkOrder5 o = orden();
		String totales = "[NETO $, 32.000][19% IVA $, 6.080][TOTAL $, 38.080]", impreso = impreso(o);
		assertTrue(impreso.contains(totales), impreso);
		int n = AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, o, false);
		impreso = impreso(AppContext.CatalogService.getWorkOrder(AppContext.Session, n, facturacion.ent.DocumentTypes.WORK_ORDER));
		assertTrue(impreso.contains(totales), impreso);
	}

	// Una O.T. de Vehículo de hoy, sin líneas, de Los Robles y su Hilux.
	static facturacion.ent.WorkOrder5 ordenVacia() {
		facturacion.ent.WorkOrder5 o = new facturacion.ent.WorkOrder5();
		o.clientId = 2;
		o.vehicleId = 1;
		o.fechaEmision = new reutil.Fecha();
		return o;
	}

	// Una orden del vehículo 1 con un servicio (2 x 12.000) y un producto (1 x 8.000), como la arma EmisionOrdenTrabajo.
	static facturacion.ent.WorkOrder5 orden() {
		facturacion.ent.WorkOrder5 o = ordenVacia();
		for (int id : new int[] {5, 6}) {
			DocumentLine l = new DocumentLine();
			l.productId = id;
			if (id == 6) l.lineType = 4; // el tipo del servicio, que le da EmisionOrdenTrabajo.agregarServicio
			l.description = id == 6 ? "Instalación" : "Martillo carpintero";
			l.quantity = new BigDecimal(id == 6 ? 2 : 1);
			l.unitPrice = new BigDecimal(id == 6 ? 12000 : 8000);
			o.agregarDetalle(l);
		}
		assertEquals(32000, o.totals.net.intValue());
		return o;
	}

	// Los textos y filas que WorkOrderPrinter6 arma para la orden; tras cada tabla de líneas, el tamaño de su letra.
	static String impreso(facturacion.ent.WorkOrder5 o) throws Exception {
		facturacion.ent.ConfiguracionOrden c = AppContext.DataAccess.obtenerConfiguracionOrden(AppContext.Session);
		WorkOrderPrinter6[] p = new WorkOrderPrinter6[1];
		EventQueue.invokeLater(() -> (p[0] = new WorkOrderPrinter6(null, null, c)).loadWorkOrder(o));
		ProgramaTest.esperar(() -> { avisos(); return p[0] != null && p[0].layout != null; });
		StringBuilder impreso = new StringBuilder();
		for (Object s : (Vector<?>) campo(p[0].layout, "secciones")) {
			if (s instanceof reutil.SeccionDocAgrupH) s = ((Vector<?>) campo(s, "secciones")).lastElement(); // la cabecera, a la derecha del cliente; los totales, del detalle
			if (s instanceof reutil.SeccionDocTextoSimple) impreso.append(((reutil.SeccionDocTextoSimple) s).lineas);
			if (!(s instanceof reutil.SeccionDocTabla)) continue;
			reutil.Informe f = ((reutil.SeccionDocTabla) s).tabla.getInf();
			for (int r = 0; r < f.size(); r++) impreso.append(f.getFilaParaImpresion(f.getFila(r)));
			if (f.getNCol("Descripción") >= 0) impreso.append(((java.awt.Font) campo(s, "fuenteDetalles")).getSize());
		}
		return impreso.toString();
	}

	// O.T. de Vehículo: el Descto 10 del servicio (DocumentLineDialog) y el −10 % del producto (discountPercent, como lo escribe su editor) cuentan
	// en la ventana y quedan en lo grabado y en lo que se lee de nuevo: 2 x 12.000 − 10 % + 8.000 − 10 % = 28.800 neto. U.P. ofrece ese 10 % como
	// el último descuento (no los 800 pesos), y la orden abierta para modificar, con el Descto del producto borrado, se graba sin él: 29.600.
	@Test
	void ordenDeVehiculoGrabaLosDescuentosDeSusLineas() throws Exception {
		facturacion.ent.WorkOrder5 o = ordenVacia();
		DocumentLine p = new DocumentLine(), s = new DocumentLine();
		p.productId = 5;
		p.quantity = BigDecimal.ONE;
		p.unitPrice = new BigDecimal(8000);
		p.discountPercent = BigDecimal.TEN;
		o.agregarDetalle(p);
		s.productId = 6;
		s.lineType = 4;
		s.description = "Instalación";
		s.quantity = new BigDecimal(2);
		s.unitPrice = new BigDecimal(12000);
		DocumentLineDialog[] d = new DocumentLineDialog[1];
		EventQueue.invokeLater(() -> d[0] = new DocumentLineDialog((javax.swing.JDialog) null, true, s, o, 3));
		Window linea = dialogo("Detalle del Servicio en el Documento");
		ProgramaTest.enEDT(() -> { ((JTextField) campo(linea, "discountField")).setText("10"); return null; });
		clic(linea, "Aceptar");
		o.agregarDetalle((DocumentLine) ProgramaTest.esperar(() -> d[0] == null ? null : d[0].getResult()));
		assertEquals(28800, o.totals.net.intValue());
		int n = AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, o, false);
		assertEquals("[28800, 5472, 34272]", "" + SCon.getAparte(AppContext.Session, "SELECT Neto, IVA, Total FROM Documento WHERE Tipo="
				+ facturacion.ent.DocumentTypes.WORK_ORDER + " AND Numero=" + n).getFila(0));
		JTable t = new JTable(); // leída de nuevo, en la tabla de líneas de los listados (Listado de Boletas, Seleccione Orden de Trabajo)
		InvoiceHelper.loadItemTable(null, t, AppContext.DataAccess.findDocument(AppContext.Session, n, facturacion.ent.DocumentTypes.WORK_ORDER), true);
		assertEquals("-10% 21.600", t.getValueAt(1, 4) + " " + t.getValueAt(1, 5));
		assertEquals("10", ((BigDecimal) AppContext.DataAccess.obtenerUltimoPrecio(AppContext.Session, 2, 5, 0).get(0, 1)).toPlainString()); // su U.P.
		facturacion.ent.WorkOrder5 leida = AppContext.CatalogService.obtenerOrdenTrabajo(AppContext.Session, n, facturacion.ent.DocumentTypes.WORK_ORDER);
		((DocumentLine) leida.lines.get(0)).discountPercent = BigDecimal.ZERO;
		AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, leida, true);
		assertEquals("29600", "" + SCon.getAparte(AppContext.Session, "SELECT Neto FROM Documento WHERE Tipo=" + facturacion.ent.DocumentTypes.WORK_ORDER
				+ " AND Numero=" + n).get(0, 0));
	}

	// Listado de Órdenes de Compra: la línea de una orden grabada a 9.000 − 10 % muestra "10%" en la tabla de líneas (mostraba sus pesos, "900%").
	@Test
	void listadoDeOrdenesDeCompraMuestraElDescuento() throws Exception {
		facturacion.ent.PurchaseOrder o = new facturacion.ent.PurchaseOrder();
		o.supplierId = 9;
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(9000);
		l.discountPercent = BigDecimal.TEN;
		o.addLine(l);
		AppContext.CatalogService.savePurchaseOrder(AppContext.Session, o, null, false);
		EventQueue.invokeLater(() -> new OrderListDialog2((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Órdenes de Compra");
		clic(w, "Consultar");
		JTable ordenes = (JTable) campo(w, "ordersTable"), lineas = (JTable) campo(w, "detailsTable");
		ProgramaTest.esperar(() -> ordenes.getRowCount() == 1);
		ProgramaTest.enEDT(() -> { ordenes.setRowSelectionInterval(0, 0); return null; });
		assertEquals("10%", "" + ProgramaTest.esperar(() -> lineas.getRowCount() == 1 ? lineas.getValueAt(0, 5) : null));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Orden de Compra, Bodega "...": la bodega elegida queda en el campo (el buscador da una Warehouse, que la orden tomaba como
	// BranchOffice: ClassCastException y el campo vacío).
	@Test
	void ordenDeCompraTomaLaBodegaElegida() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((javax.swing.JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		EventQueue.invokeLater(((javax.swing.AbstractButton) campo(oc, "btnSeleccionarBodega"))::doClick);
		Window bodegas = dialogo("Seleccione Bodega");
		JTable t = (JTable) campo(bodegas, "table");
		ProgramaTest.esperar(() -> t.getRowCount() > 0);
		ProgramaTest.enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		EventQueue.invokeLater(((javax.swing.AbstractButton) campo(bodegas, "acceptButton"))::doClick);
		JTextField bodega = (JTextField) campo(oc, "txtBodega");
		assertEquals(t.getValueAt(0, 1), ProgramaTest.esperar(() -> bodega.getText().isEmpty() ? null : bodega.getText()));
		ProgramaTest.enEDT(() -> { oc.dispose(); return null; });
	}

	// Registro de Pagos a Proveedores: la nota de crédito recibida 9101 (11.900) no es deuda con el proveedor; DESCUENTO/NC, "...", la ofrece
	// y la deja elegida con su saldo.
	@Test
	void descuentoConLaNotaDeCreditoDelProveedor() throws Exception {
		notaDeCredito(facturacion.ent.DocumentTypes.ELECTRONIC_CREDIT_NOTE, 9101, 0, 8);
		assertEquals(0, AppContext.CatalogService.getSupplierDebts(AppContext.Session, 8, true, false).size());
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.supplierId = 8;
		EventQueue.invokeLater(() -> new DiscountAltDialog((javax.swing.JDialog) null, true, p, 3));
		eligeLaNota("NCE9101");
	}

	// Registro de Pagos de Clientes y Pago de Cliente, DESCUENTO/NC, "...": ofrece la nota de crédito del cliente del pago y la deja elegida con
	// su saldo.
	@Test
	void descuentoConLaNotaDeCreditoDelCliente() throws Exception {
		notaDeCredito(facturacion.ent.DocumentTypes.CREDIT_NOTE, 9201, 2, 0);
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.clientId = 2;
		EventQueue.invokeLater(() -> new DiscountDialog((javax.swing.JDialog) null, true, p, 3));
		eligeLaNota("NC9201");
	}

	// Una nota de crédito de 11.900 (1 x 10.000 + IVA) del cliente o del proveedor.
	static void notaDeCredito(int tipo, int numero, int cliente, int proveedor) throws Exception {
		facturacion.ent.Invoice nc = new facturacion.ent.Invoice();
		nc.documentType = tipo;
		nc.number = numero;
		nc.clientId = cliente;
		nc.supplierId = proveedor;
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(10000);
		nc.lines.add(l);
		AppContext.DataAccess.saveInvoice(AppContext.Session, nc);
	}

	// Datos del Descuento, "...": la única nota ofrecida, elegida, da su número y su saldo (11.900).
	static void eligeLaNota(String nota) throws Exception {
		Window w = dialogo("Datos del Descuento");
		clic(w, "...");
		Window notas = dialogo("Seleccione Nota de Crédito");
		JTable t = (JTable) ProgramaTest.buscar(notas, h -> h instanceof JTable);
		ProgramaTest.esperar(() -> t.getRowCount() == 1);
		ProgramaTest.enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		clic(notas, "Aceptar");
		JTextField monto = (JTextField) campo(w, "montoField");
		assertEquals("11900", ProgramaTest.esperar(() -> monto.getText().length() > 0 ? monto.getText() : null));
		assertEquals(nota, ((JTextField) campo(w, "notaField")).getText());
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Caja Diaria: Exportar Resumen pregunta el formato del archivo (el informe del resumen, sin columnas, paraba en "this.propsCol is null").
	@Test
	void cajaDiariaExportaElResumen() throws Exception {
		EventQueue.invokeLater(() -> new CajaDiariaDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Caja Diaria");
		clic(w, "Consultar");
		ProgramaTest.esperar(() -> ProgramaTest.boton(w, "Exportar Resumen").isEnabled());
		clic(w, "Exportar Resumen");
		clic(dialogo("Exportar Informe"), "Cancelar");
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Registro de Nota de Crédito recibida, ANULACIÓN, botón "Factura": la FE 5001 del proveedor se halla por su número y la nota toma sus líneas
	// (se buscaba con el Id del documento como proveedor: nada cargaba y la anulación quedaba sin detalles).
	@Test
	void notaDeCreditoRecibidaTomaLasLineasDeLaFactura() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(13, 'Aceros del Pacifico', '78.456.123-2')");
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.documentType = facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE;
		f.number = 5001;
		f.supplierId = 13;
		DocumentLine l = new DocumentLine();
		l.description = "Taladro percutor";
		l.quantity = new BigDecimal(3);
		l.unitPrice = new BigDecimal(25000);
		f.lines.add(l);
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), new Vector());
		EventQueue.invokeLater(() -> new CreditNoteDialog3((javax.swing.JFrame) null, false));
		Window nc = dialogo("Registro de Nota de Crédito");
		facturacion.ent.Invoice d = (facturacion.ent.Invoice) campo(nc, "document");
		d.supplierId = 13;
		d.mode = facturacion.ent.Invoice.MODE_CANCELLATION;
		javax.swing.JButton factura = (javax.swing.JButton) campo(nc, "invoiceButton");
		EventQueue.invokeLater(factura::doClick);
		Window numero = dialogo("Ingrese N° de la Factura");
		ProgramaTest.enEDT(() -> { ((JTextField) campo(numero, "campoNumero")).setText("5001"); return null; });
		clic(numero, "Aceptar");
		assertEquals("Taladro percutor", ProgramaTest.esperar(() -> d.lines.size() == 1 ? ((DocumentLine) d.lines.get(0)).description : null));
		ProgramaTest.enEDT(() -> { nc.dispose(); return null; });
	}

	// Emisión de Vale de Entrada: la bodega se elige con su "..." (propone la por defecto); la bodega por defecto de la empresa la dejaba fija.
	@Test
	void valeDeEntradaEligeLaBodega() throws Exception {
		EventQueue.invokeLater(() -> new ValeEntradaDialogo((javax.swing.JFrame) null, false));
		Window v = dialogo("Emisión de Vale de Entrada");
		assertTrue(ProgramaTest.enEDT(() -> ((javax.swing.JButton) campo(v, "btnBuscarBodega")).isEnabled()));
		ProgramaTest.enEDT(() -> { v.dispose(); return null; });
	}

	// Registro de Pagos a Proveedores: 8.000 en efectivo sobre la FE de 11.900 con 5.000 asignados a mano ("asignar monto parcial arbitrario..")
	// imputan 5.000 a la factura y el sobrante de 3.000 al proveedor: el pago queda imputado entero (el sobrante era 8.000 − 11.900).
	@Test
	void pagoAProveedorConMontoParcialImputaElSobrante() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(14, 'Aceros del Cachapoal', '77.123.456-9')",
				"INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo) VALUES(1, 33, 7104, 20261215, 14, 10000, 1900, 11900, 11900)");
		EventQueue.invokeLater(() -> new SupplierPaymentDialog((javax.swing.JFrame) null, false, 14));
		Window w = dialogo("Registro de Pagos a Proveedores");
		JTable deudas = (JTable) campo(w, "selectedList");
		javax.swing.JMenuItem parcial = (javax.swing.JMenuItem) campo(w, "assignAmountMenuItem");
		ProgramaTest.enEDT(() -> { deudas.setRowSelectionInterval(0, 0); return null; });
		EventQueue.invokeLater(parcial::doClick);
		cantidad("5000");
		clic(w, "EFECTIVO");
		Window monto = dialogo("Ingrese el Monto");
		ProgramaTest.enEDT(() -> { ((JTextField) ProgramaTest.buscar(monto, h -> h instanceof JTextField)).setText("8000"); return null; });
		clic(monto, "Aceptar");
		clic(w, "Guardar");
		clic(dialogo("Confirmación"), "Yes");
		javax.swing.JLabel estado = (javax.swing.JLabel) campo(w, "statusLabel");
		ProgramaTest.esperar(() -> estado.getText().startsWith("Guardado"));
		assertEquals("8000", "" + SCon.getAparte(AppContext.Session, "SELECT SUM(pd.Monto) FROM PagoDocumento pd JOIN Pago p ON p.Id=pd.IdPago WHERE p.IdProveedor=14")
				.getBigDecimal(0, 0).intValue());
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de O.T. c/Kilos y Totales: los kilos escritos en la línea (WeightLineDialog) se ven en la columna Kilos.
	@Test
	void ordenConKilosMuestraLosKilos() throws Exception {
		EventQueue.invokeLater(() -> new WorkOrderDialog6(null, false));
		Window ot = dialogo("Orden de Trabajo");
		cliente(ot, "BUSCAR");
		clic(ot, "Siguiente >");
		ProgramaTest.esperar(() -> ProgramaTest.buscar(ot, h -> h.isShowing() && h instanceof javax.swing.AbstractButton
				&& "Texto libre".equals(((javax.swing.AbstractButton) h).getText())));
		clic(ot, "Texto libre");
		cantidad("2");
		Window linea = dialogo("Detalle del Producto en el Documento");
		ProgramaTest.enEDT(() -> {
			((JTextComponent) campo(linea, "descriptionArea")).setText("Flete");
			((JTextField) campo(linea, "weightField")).setText("3");
			return null;
		});
		clic(linea, "Aceptar");
		JTable t = (JTable) campo(ot, "itemsTbl2");
		assertEquals("3", "" + ProgramaTest.esperar(() -> t.getRowCount() == 1 ? t.getValueAt(0, 2) : null));
		ProgramaTest.enEDT(() -> { ot.dispose(); return null; });
	}

	// La fila de la tabla cuya columna c dice texto, elegida.
	static void fila(JTable t, int c, String texto) throws Exception {
		ProgramaTest.esperar(() -> t.getRowCount() > 0);
		ProgramaTest.enEDT(() -> {
			for (int r = 0; r < t.getRowCount(); r++) if (texto.equals("" + t.getValueAt(r, c))) t.setRowSelectionInterval(r, r);
			return null;
		});
	}

	// Registro de Pago sobre Factura-de-Compra, CHEQUE: el cheque es de una cuenta propia (ChequeAccountDialog, como en Registro de Pagos a
	// Proveedores): paga la factura (23.800) desde esa cuenta, y lo pagado de más (25.000) queda a favor del proveedor, no de un cliente 0.
	@Test
	void pagoConChequeDeFacturaDeCompra() throws Exception {
		for (String c : new String[] {"INSERT INTO Proveedor(Id, Nombre) VALUES(51, 'Aceros del Cachapoal')", "INSERT INTO Banco(Id, Nombre) VALUES(51, 'Banco Estado')",
				"INSERT INTO CuentaBancaria(Id, IdBanco, Numero, Tipo) VALUES(51, 51, '2345678901', 3)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(5101, 1, 45, 1, 20261215, 51, 23800, 23800)"})
			SCon.ejecutarAparte(AppContext.Session, c);
		EventQueue.invokeLater(() -> new PaymentDialog2((javax.swing.JFrame) null, false, 1, 45, 51));
		Window w = dialogo("Registro de Pago sobre Documento");
		clic(w, "CHEQUE");
		clic(dialogo("Indique la fecha"), "HOY");
		Window cuentas = dialogo("Seleccione Cuenta");
		fila((JTable) ProgramaTest.buscar(cuentas, h -> h instanceof JTable), 2, "2345678901");
		clic(cuentas, "Aceptar");
		Window cheque = dialogo("Datos del Cheque.");
		ProgramaTest.enEDT(() -> { ((JTextField) campo(cheque, "numberField")).setText("7792"); ((JTextField) campo(cheque, "amountField")).setText("25000"); return null; });
		clic(cheque, "Aceptar");
		ProgramaTest.esperar(() -> !cheque.isShowing());
		clic(w, "Guardar");
		clic(dialogo("Confirmación"), "Yes");
		ProgramaTest.esperar(() -> !w.isShowing());
		assertEquals("[51, 7792, 0]", "" + SCon.getAparte(AppContext.Session, "SELECT p.IdCuenta, p.NumeroCheque, d.Saldo FROM Pago p, Documento d WHERE p.IdProveedor=51 AND d.Id=5101").getFila(0));
		assertEquals("-1200", "" + SCon.getAparte(AppContext.Session, "SELECT Saldo FROM Documento WHERE IdProveedor=51 AND Tipo=" + facturacion.ent.DocumentTypes.SURPLUS).get(0, 0));
	}

	// Pago de Cliente, "asignar el adelanto...": el adelanto de un cobro en efectivo (30.000 de 50.000; su documento de adelanto es anterior a la
	// factura) se aplica a la factura, cuyo saldo baja de 229.900 a 199.900.
	@Test
	void adelantoDeUnCobroSeAsignaAUnaFactura() throws Exception {
		int adelanto = AppContext.CatalogService.getAdvanceDebtId(AppContext.Session, 2);
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(5201, 33, 5201, 20261215, 2, 249900, 249900)");
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.clientId = 2;
		p.type = "EF";
		p.amount = new BigDecimal(50000);
		for (int[] d : new int[][] {{5201, 20000}, {adelanto, 30000}}) {
			facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
			a.debtId = d[0];
			a.amount = new BigDecimal(d[1]);
			p.allocations.add(a);
		}
		int id = AppContext.CatalogService.savePayment(AppContext.Session, p);
		EventQueue.invokeLater(() -> new CustomerPaymentDialog((javax.swing.JDialog) null, false, id));
		Window w = dialogo("Pago de Cliente");
		EventQueue.invokeLater(() -> { try { ((javax.swing.JMenuItem) campo(w, "advanceMenuItem")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
		Window a = dialogo("Asignación de Adelanto");
		fila((JTable) campo(a, "tabla"), 1, "5201");
		ProgramaTest.esperar(() -> ProgramaTest.boton(a, "Guardar").isEnabled());
		clic(a, "Guardar");
		clic(dialogo("Información"), "OK");
		assertEquals("199900", "" + SCon.getAparte(AppContext.Session, "SELECT Saldo FROM Documento WHERE Id=5201").get(0, 0));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Datos de Proveedores > Más Contactos: el contacto en que se hace clic se puede eliminar (Eliminar se habilita con el clic).
	@Test
	void contactoDeProveedorSeElimina() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Proveedor(Id, Nombre) VALUES(52, 'Aceros Sur')",
				"INSERT INTO ContactoProveedor(Id, IdProveedor, Nombre) VALUES(521, 52, 'Pedro Araya'), (522, 52, 'Ana Rojas')");
		EventQueue.invokeLater(() -> new SupplierDialog((javax.swing.JDialog) null, false, 52, false));
		Window f = ProgramaTest.esperar(() -> ventana(SupplierDialog.class, null));
		JTable t = (JTable) campo(f, "contactsTable");
		fila(t, 0, "Ana Rojas");
		ProgramaTest.enEDT(() -> { t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)); return null; });
		assertTrue(ProgramaTest.enEDT(() -> ((javax.swing.JButton) campo(f, "deleteContactButton")).isEnabled()));
		EventQueue.invokeLater(() -> { try { ((javax.swing.JButton) campo(f, "deleteContactButton")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
		clic(dialogo("Confirmación"), "Yes");
		assertNotNull(ProgramaTest.esperar(() -> t.getRowCount() == 1), "la lista sin el contacto");
		assertEquals("Pedro Araya", "" + SCon.getAparte(AppContext.Session, "SELECT Nombre FROM ContactoProveedor WHERE IdProveedor=52").get(0, 0));
		ProgramaTest.enEDT(() -> { f.dispose(); return null; });
	}

	// Emisión de Boleta: la línea de un servicio (insertLine) ofrece el precio especial del cliente elegido (12.000), no el de la lista (15.000).
	@Test
	void boletaOfreceElPrecioEspecialDelCliente() throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JFrame) null, false, 0));
		Window b = dialogo("Emisión de Boleta");
		cliente(b, "BUSCAR");
		clic(b, "Siguiente >");
		ProgramaTest.esperar(() -> ProgramaTest.buscar(b, h -> h.isShowing() && h instanceof javax.swing.AbstractButton
				&& "Servicio".equals(((javax.swing.AbstractButton) h).getText())));
		clic(b, "Servicio");
		cantidad("1");
		Window servicios = dialogo("Seleccione Servicio");
		JTable ts = (JTable) ProgramaTest.buscar(servicios, h -> h instanceof JTable);
		ProgramaTest.esperar(() -> ts.getRowCount() == 1);
		ProgramaTest.enEDT(() -> { ts.setRowSelectionInterval(0, 0); return null; });
		clic(servicios, "Aceptar");
		Window linea = dialogo("Detalle del Servicio en el Documento");
		assertEquals("12000", ProgramaTest.enEDT(() -> ((JTextField) campo(linea, "priceField")).getText()));
		clic(linea, "Cancelar");
		ProgramaTest.enEDT(() -> { b.dispose(); return null; });
	}

	// Lista de Precios Especiales para Clientes: Quitar sobre el precio recién agregado (D2 a Los Robles, 900) lo borra sin Consultar antes (la fila
	// agregada no llevaba su cliente ni su vendedor, y Precio y Quitar fallaban).
	@Test
	void precioEspecialRecienAgregadoSeQuita() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(7, 'D2', 'Disco corte 115')");
		EventQueue.invokeLater(() -> new SpecialPriceListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Lista de Precios Especiales para Clientes");
		clic(w, "Consultar");
		javax.swing.JButton producto = (javax.swing.JButton) campo(w, "addProductButton");
		ProgramaTest.esperar(producto::isEnabled);
		clic(w, "Producto");
		Window productos = dialogo("Seleccione Producto");
		JTable tp = (JTable) ProgramaTest.buscar(productos, h -> h instanceof JTable);
		int d2 = ProgramaTest.esperar(() -> { for (int r = 0; r < tp.getRowCount(); r++) if ("D2".equals("" + tp.getValueAt(r, 0))) return r; return null; });
		ProgramaTest.enEDT(() -> { tp.setRowSelectionInterval(d2, d2); return null; });
		cliente(productos, "Aceptar");
		Window precio = dialogo("Precio Especial");
		ProgramaTest.enEDT(() -> { ((JTextField) campo(precio, "netField")).setText("900"); ((JTextField) campo(precio, "grossField")).setText("1071"); return null; });
		clic(precio, "Aceptar");
		ProgramaTest.esperar(() -> !precio.isShowing());
		clic(w, "Quitar");
		assertNotNull(ProgramaTest.esperar(() -> SCon.getAparte(AppContext.Session, "SELECT 1 FROM PrecioEspecial WHERE IdProducto=7").size() == 0 ? "" : null));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Lista de Precios para Emitir > Boleta (PriceListDialog4: una nota sin grabar, sin cliente ni sucursal, con el producto de cada línea en
	// catalogId) abre la boleta con las líneas de la nota, cada una con su producto, y el cliente elegido en la lista, que el paso 1 toma.
	@Test
	void boletaDeLaListaDePrecios() throws Exception {
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.date = new reutil.Fecha();
		DocumentLine l = new DocumentLine();
		l.catalogId = 5;
		l.quantity = new BigDecimal(2);
		l.unitPrice = new BigDecimal(10000);
		nota.addDetail(l);
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, 2, nota));
		Window b = dialogo("Emisión de Boleta");
		clic(b, "Siguiente >");
		ProgramaTest.esperar(() -> ProgramaTest.buscar(b, h -> h.isShowing() && h instanceof javax.swing.AbstractButton
				&& "Servicio".equals(((javax.swing.AbstractButton) h).getText())));
		facturacion.ent.Invoice d = (facturacion.ent.Invoice) campo(b, "document");
		assertEquals("2|5|23800", d.clientId + "|" + ((DocumentLine) d.lines.get(0)).productId + "|" + d.totals.total);
		ProgramaTest.enEDT(() -> { b.dispose(); return null; });
	}

	// Datos de Clientes (NUEVO): un RUT con dígito verificador errado se rechaza como en las otras fichas; el correcto se graba con puntos.
	@Test
	void fichaDeClienteRechazaRutErrado() throws Exception {
		EventQueue.invokeLater(() -> new ClientDialog((javax.swing.JDialog) null, false, -1, true));
		ClientDialog ficha = (ClientDialog) esperar(() -> ventana(ClientDialog.class, null));
		enEDT(() -> { ((JTextField) campo(ficha, "rutField")).setText("76.345.678-4"); ((JTextField) campo(ficha, "nameField")).setText("Comercial Norte"); return null; });
		EventQueue.invokeLater(() -> boton(ficha, "Grabar").doClick());
		Window aviso = esperar(() -> ventana(javax.swing.JDialog.class, "Información"));
		assertNotNull(aviso, "el aviso");
		assertEquals("El RUT no es correcto", enEDT(() -> ((javax.swing.JOptionPane) buscar(aviso, h -> h instanceof javax.swing.JOptionPane)).getMessage()));
		enEDT(() -> { aviso.dispose(); ((JTextField) campo(ficha, "rutField")).setText("76345678-1"); return null; });
		EventQueue.invokeLater(() -> boton(ficha, "Grabar").doClick());
		assertNotNull(esperar(() -> !ficha.isShowing()), "la ficha se cierra al grabar");
		assertEquals("76.345.678-1", SCon.getAparte(AppContext.Session, "SELECT Rut FROM Cliente WHERE Nombre='Comercial Norte'").get(0, 0));
	}

	// Ficha Vehículo (Patente y Modelo): Buscar abre la lista de los vehículos de despacho, los que la ficha graba, y carga el elegido.
	@Test
	void fichaVehiculoEncuentraLoGrabado() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO VehiculoDespacho(Id, Patente, Modelo) VALUES(5, 'KLRT-45', 'Hyundai Porter')");
		EventQueue.invokeLater(() -> new VehicleBasicDialog((javax.swing.JFrame) null, false));
		VehicleBasicDialog ficha = (VehicleBasicDialog) esperar(() -> ventana(VehicleBasicDialog.class, null));
		EventQueue.invokeLater(() -> boton(ficha, "Buscar").doClick());
		Window lista = esperar(() -> ventana(VehicleSelectDialogSimple.class, null));
		assertNotNull(lista, "la lista de vehículos de despacho");
		enEDT(() -> { ((JTable) buscar(lista, h -> h instanceof JTable)).setRowSelectionInterval(0, 0); boton(lista, "Aceptar").doClick(); return null; });
		assertEquals("KLRT-45", esperar(() -> { String p = ((JTextField) campo(ficha, "plateField")).getText(); return p.isEmpty() ? null : p; }));
	}
}
