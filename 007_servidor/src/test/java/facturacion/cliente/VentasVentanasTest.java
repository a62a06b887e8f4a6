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
				"INSERT INTO Vehiculo(Id, Patente, IdMarca, IdModelo, IdCliente, Anio) VALUES(1, 'ABCD-12', 1, 1, 2, 2019)",
				"INSERT INTO RecargoDescuento(Id, Tipo, Descripcion, Porcentaje, Neto, Bruto, AplicaA, Base) VALUES(1, 2, 'Descuento 10%', 10, 0, 0, 0, 1), "
				+ "(2, 2, 'Descuento fijo 1000', 0, 1000, 1190, 2, 1), (3, 1, 'Recargo flete 5%', 5, 0, 0, 2, 0)"})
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
		elegir(dialogo("Seleccione Cliente"), "Constructora Los Robles Ltda"); // (la ficha de clientes puede haber grabado otro)
	}

	// La fila con ese texto elegida en la lista del buscador, y Aceptar.
	static void elegir(Window w, String fila) throws Exception {
		JTable t = (JTable) ProgramaTest.buscar(w, h -> h instanceof JTable);
		ProgramaTest.esperar(() -> t.getRowCount() >= 2);
		ProgramaTest.enEDT(() -> {
			for (int r = 0; r < t.getRowCount(); r++) for (int c = 0; c < t.getColumnCount(); c++)
				if (fila.equals("" + t.getValueAt(r, c))) t.setRowSelectionInterval(r, r);
			return null;
		});
		clic(w, "Aceptar");
		ProgramaTest.esperar(() -> !w.isShowing());
	}

	// La acción (un método de la ventana que recibe el ActionEvent de su botón), como la dispara su botón.
	static void accion(Window w, String metodo) throws Exception {
		java.lang.reflect.Method m = w.getClass().getDeclaredMethod(metodo, java.awt.event.ActionEvent.class);
		m.setAccessible(true);
		EventQueue.invokeLater(() -> { try { m.invoke(w, (Object) null); } catch (Exception e) { throw new RuntimeException(e); } });
	}

	// Los textos de esos campos de la ventana, separados por espacios.
	static String textos(Window w, String... campos) throws Exception {
		return ProgramaTest.enEDT(() -> {
			StringBuilder t = new StringBuilder();
			for (String c : campos) t.append(t.length() == 0 ? "" : " ").append(((JTextField) campo(w, c)).getText());
			return t.toString();
		});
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

	// O.T. de Vehículo, Descuento y Recargo del catálogo (Ficha de Descuentos, de Recargos) como los agrega la ventana (EmisionOrdenTrabajo
	// .agregarItemDesdeCatalogo: la ficha de getItem, su tipo y porcentaje, generarDetalles): sobre los 32.000 de la orden el 10 % y los 1.000 se restan y
	// el 5 % (de los ítems: su Base es el monto original) se suma, 32.000 − 3.200 − 1.000 + 1.600 = 29.400; entraban como productos de 0.
	@Test
	void ordenDeVehiculoConDescuentosYRecargoDelCatalogo() throws Exception {
		facturacion.ent.WorkOrder5 o = orden();
		for (int id = 1; id <= 3; id++) {
			facturacion.ent.Product2 p = AppContext.CatalogService.getItem(AppContext.Session, id);
			DocumentLine l = new DocumentLine();
			l.quantity = BigDecimal.ONE;
			l.lineType = p.type;
			l.percent = p.percent;
			for (Object d : o.generarDetalles(l, p)) o.agregarDetalle((DocumentLine) d);
		}
		assertEquals("29400 5586 34986", o.totals.net + " " + o.totals.vat + " " + o.totals.total);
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

	// Emisión de Orden de Compra, Descuento y Recargo del catálogo (btnAgregarDescuento, btnAgregarRecargo: createChargeLines): sobre 4 x 10.000 el 10 % y
	// los 1.000 se restan y el 5 % se suma, 40.000 − 4.000 − 1.000 + 2.000 = 37.000, Dcto global 5.000 y Rcgo global 2.000 (entraban en 0).
	@Test
	void ordenDeCompraConDescuentosYRecargoDelCatalogo() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((javax.swing.JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		facturacion.ent.PurchaseOrder o = (facturacion.ent.PurchaseOrder) campo(oc, "d_doc");
		ProgramaTest.enEDT(() -> { o.addLine(linea("4", "10000")); return null; });
		for (String d : new String[] {"Descuento 10%", "Descuento fijo 1000"}) {
			accion(oc, "btnAgregarDescuentoActionPerformed");
			elegir(dialogo("Seleccione Descuento"), d);
		}
		accion(oc, "btnAgregarRecargoActionPerformed");
		Window recargos = dialogo("Seleccione Recargo");
		JTable t = (JTable) ProgramaTest.buscar(recargos, h -> h instanceof JTable);
		ProgramaTest.esperar(() -> t.getRowCount() == 1);
		ProgramaTest.enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		clic(recargos, "Aceptar");
		ProgramaTest.esperar(() -> !recargos.isShowing());
		assertEquals("37.000 7.030 44.030 5.000 2.000", textos(oc, "txtNeto", "txtIva", "txtTotal", "txtDescuentoGlobal", "txtRecargoGlobal"));
		ProgramaTest.enEDT(() -> { oc.dispose(); return null; });
	}

	// Emisión de Orden de Compra, "Precios c/IVA": 5 x 25.000 + 10 x 1.200 llevan su IVA: 115.126 + 21.874 = 137.000 (eran el neto).
	@Test
	void ordenDeCompraConPreciosConIva() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((javax.swing.JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		facturacion.ent.PurchaseOrder o = (facturacion.ent.PurchaseOrder) campo(oc, "d_doc");
		ProgramaTest.enEDT(() -> {
			o.lines.add(linea("5", "25000"));
			o.lines.add(linea("10", "1200"));
			((javax.swing.JCheckBox) campo(oc, "chkPreciosConIva")).setSelected(true);
			return null;
		});
		assertEquals("115.126 21.874 137.000", textos(oc, "txtNeto", "txtIva", "txtTotal"));
		ProgramaTest.enEDT(() -> { oc.dispose(); return null; });
	}

	// Registro de Invoice, Descuento del catálogo (agregarDescuento; la línea la arma buildLines): el 10 % entra con su nombre y sin abrir el editor, que
	// lo pedía (la línea venía sin descripción y sin su porcentaje en factor, el nombre con que la ventana ve que tiene monto): 40.000 − 4.000.
	@Test
	void invoiceConDescuentoDelCatalogo() throws Exception {
		EventQueue.invokeLater(() -> new RegistroFactura((javax.swing.JFrame) null, false));
		Window w = dialogo("Registro de Invoice");
		facturacion.ent.Invoice f = (facturacion.ent.Invoice) campo(w, "factura");
		ProgramaTest.enEDT(() -> { f.addLine(linea("4", "10000")); return null; });
		accion(w, "agregarDescuento");
		elegir(dialogo("Seleccione Descuento"), "Descuento 10%");
		assertEquals("Descuento 10% 36000 false", ProgramaTest.enEDT(() -> ((DocumentLine) f.lines.get(1)).description + " " + f.totals.net + " "
				+ java.util.Arrays.stream(Window.getWindows()).anyMatch(x -> x.isShowing() && x instanceof Dialog
						&& "Detalle del Descuento en el Documento".equals(((Dialog) x).getTitle()))));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Registro de Pagos a Proveedores: la nota de crédito recibida 9101 (11.900) no es deuda con el proveedor; DESCUENTO/NC, "...", la ofrece
	// y la deja elegida con su saldo.
	@Test
	void descuentoConLaNotaDeCreditoDelProveedor() throws Exception {
		facturacion.ent.Invoice nc = new facturacion.ent.Invoice();
		nc.documentType = facturacion.ent.DocumentTypes.ELECTRONIC_CREDIT_NOTE;
		nc.number = 9101;
		nc.supplierId = 8;
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(10000);
		nc.lines.add(l);
		AppContext.DataAccess.saveInvoice(AppContext.Session, nc);
		assertEquals(0, AppContext.CatalogService.getSupplierDebts(AppContext.Session, 8, true, false).size());
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.supplierId = 8;
		EventQueue.invokeLater(() -> new DiscountAltDialog((javax.swing.JDialog) null, true, p, 3));
		Window w = dialogo("Datos del Descuento");
		clic(w, "...");
		Window notas = dialogo("Seleccione Nota de Crédito");
		JTable t = (JTable) ProgramaTest.buscar(notas, h -> h instanceof JTable);
		ProgramaTest.esperar(() -> t.getRowCount() == 1);
		ProgramaTest.enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		clic(notas, "Aceptar");
		JTextField monto = (JTextField) campo(w, "montoField");
		assertEquals("11900", ProgramaTest.esperar(() -> monto.getText().length() > 0 ? monto.getText() : null));
		assertEquals("NCE9101", ((JTextField) campo(w, "notaField")).getText());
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

	// Emisión de Boleta, Descuento del catálogo: el 10 % abre el editor de descuentos (abría el de productos, sin precio) y resta 3.200 de los 32.000.
	@Test
	void boletaConDescuentoDelCatalogo() throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JFrame) null, false, 0));
		Window b = dialogo("Emisión de Boleta");
		facturacion.ent.Invoice d = (facturacion.ent.Invoice) campo(b, "document");
		ProgramaTest.enEDT(() -> { d.lines.addAll(orden().lines); return null; });
		accion(b, "addBlankItem");
		elegir(dialogo("Seleccione Descuento"), "Descuento 10%");
		Window editor = dialogo("Detalle del Descuento en el Documento");
		clic(editor, "Aceptar");
		ProgramaTest.esperar(() -> !editor.isShowing());
		assertEquals("28800 5472 34272", ProgramaTest.enEDT(() -> d.totals.net + " " + d.totals.vat + " " + d.totals.total));
		ProgramaTest.enEDT(() -> { b.dispose(); return null; });
	}

	// Emisión de Cotización: la línea de un servicio (tipo 4) cuenta su total (quedaba en 0) y el 10 % del catálogo se le resta: 12.000 (el precio especial de Los Robles) − 1.200.
	@Test
	void cotizacionConServicioYDescuento() throws Exception {
		EventQueue.invokeLater(() -> new QuoteDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Cotización");
		cliente(w, "BUSCAR");
		clic(w, "Siguiente >");
		ProgramaTest.esperar(() -> { avisos(); return ProgramaTest.buscar(w, h -> h.isShowing() && h instanceof javax.swing.AbstractButton
				&& "Servicio".equals(((javax.swing.AbstractButton) h).getText())); });
		clic(w, "Servicio");
		cantidad("1");
		elegir(dialogo("Seleccione Servicio"), "S1");
		clic(dialogo("Detalle del Servicio en el Documento"), "Aceptar");
		clic(w, "Descto");
		elegir(dialogo("Seleccione Descuento"), "Descuento 10%");
		assertEquals("10.800 2.052 12.852", textos(w, "netField", "ivaField", "totalField"));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Una línea del producto 5 con esa cantidad y precio.
	static DocumentLine linea(String cantidad, String precio) {
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		return l;
	}

	// Emisión de Nota de Venta, "Precios c/IVA": sus 20.000 + 11.900 llevan su IVA, en la ventana y al grabar: 26.807 + 5.093 = 31.900 (eran el neto).
	@Test
	void notaDeVentaConPreciosConIva() throws Exception {
		EventQueue.invokeLater(() -> new SalesNoteDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Emisión de Nota de Venta");
		facturacion.ent.NotaVenta n = (facturacion.ent.NotaVenta) campo(w, "salesNote");
		ProgramaTest.enEDT(() -> {
			n.lines.add(linea("1", "20000"));
			n.lines.add(linea("1", "11900"));
			((javax.swing.JCheckBox) campo(w, "vatIncludedCheck")).setSelected(true);
			return null;
		});
		assertEquals("26.807 5.093 31.900", textos(w, "netField", "vatField", "totalField"));
		n.clientId = 2;
		int numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		assertEquals("[26807, 5093, 31900]", "" + SCon.getAparte(AppContext.Session, "SELECT Neto, IVA, Total FROM Documento WHERE Tipo="
				+ facturacion.ent.DocumentTypes.SALES_NOTE + " AND Numero=" + numero).getFila(0));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Registro de Factura recibida, "Precios c/IVA": 5 x 25.000 + 10 x 1.200 llevan su IVA, en la ventana y al grabar: 115.126 + 21.874 = 137.000.
	@Test
	void facturaRecibidaConPreciosConIva() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((javax.swing.JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		facturacion.ent.Invoice f = (facturacion.ent.Invoice) campo(w, "document");
		ProgramaTest.enEDT(() -> {
			f.lines.add(linea("5", "25000"));
			f.lines.add(linea("10", "1200"));
			((javax.swing.JCheckBox) campo(w, "pricesWithIvaBox")).setSelected(true);
			return null;
		});
		assertEquals("115126 21874 137000", textos(w, "netField", "ivaField", "totalField"));
		f.supplierId = 1;
		f.documentType = facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE;
		f.number = 601;
		f.date = new reutil.Fecha();
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), new Vector());
		assertEquals("[115126, 21874, 137000]", "" + SCon.getAparte(AppContext.Session, "SELECT Neto, IVA, Total FROM Documento WHERE Numero=601").getFila(0));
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
