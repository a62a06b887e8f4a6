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
		conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Martillo carpintero')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO PrecioEspecial(IdCliente, IdProducto, PrecioNeto, PrecioBruto) VALUES(2, 5, 8000, 9520)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, TipoItem) VALUES(6, 'S1', 'Instalación', 4)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 6, 0, 15000, 17850)",
				"INSERT INTO PrecioEspecial(IdCliente, IdProducto, PrecioNeto, PrecioBruto) VALUES(2, 6, 12000, 14280)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, TipoIVA) VALUES(7, 'P3', 'Libro técnico', 1)", // exento
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 7, 0, 3000, 3000)",
				"INSERT INTO Marca(Id, Nombre) VALUES(1, 'Toyota')", "INSERT INTO Modelo(Id, Nombre) VALUES(1, 'Hilux')",
				"INSERT INTO Vehiculo(Id, Patente, IdMarca, IdModelo, IdCliente, Anio) VALUES(1, 'ABCD-12', 1, 1, 2, 2019)",
				"INSERT INTO RecargoDescuento(Id, Tipo, Descripcion, Porcentaje, Neto, Bruto, AplicaA, Base) VALUES(1, 2, 'Descuento 10%', 10, 0, 0, 0, 1), "
				+ "(2, 2, 'Descuento fijo 1000', 0, 1000, 1190, 2, 1), (3, 1, 'Recargo flete 5%', 5, 0, 0, 2, 0)");
	}

	// El servidor prendido aquí en puertos libres con H2 en la carpeta, los datos de la prueba escritos como ADMIN (que tiene todos los permisos), y
	// AppContext conectado como lo conecta Programa.connect.
	static void conectar(Path carpeta, String... datos) throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); }); // las ventanas que dejó otra clase de pruebas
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
		SCon.ejecutarAparte(admin, "MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Descripcion NOT LIKE '*EXCEP%'");
		for (String c : datos)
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

	// OT de Vehículo impresa: junto al texto del detalle va el cuadro de totales, la de la ventana y la guardada que se vuelve a leer (la que imprime
	// Listado de OT de Vehículos > Generar PDF), con el kilometraje y la dirección que la ventana le dio.
	@Test
	void ordenDeVehiculoImprimeSusTotales() throws Exception {
		facturacion.ent.WorkOrder5 o = orden();
		o.mileage = 84500;
		o.destinatario.address = "Los Militares 5150";
		String totales = "[NETO $, 32.000][19% IVA $, 6.080][TOTAL $, 38.080]", impreso = impreso(o);
		assertTrue(impreso.contains(totales), impreso);
		int n = AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, o, false);
		facturacion.ent.WorkOrder5 leida = AppContext.CatalogService.getWorkOrder(AppContext.Session, n, facturacion.ent.DocumentTypes.WORK_ORDER);
		impreso = impreso(leida);
		assertTrue(impreso.contains(totales) && impreso.contains("[Kilometraje, 84.500]"), impreso);
		assertEquals("Los Militares 5150", leida.destinatario.address);
	}

	// OT de Vehículo con "Precios c/IVA" (preciosConIva): sus 32.000 llevan su IVA, 26.891 + 5.109, y así se guarda y se lee de nuevo (se guardaba
	// como neto, 32.000 + 6.080, y volvía sin la marca).
	@Test
	void ordenDeVehiculoConPreciosConIva() throws Exception {
		facturacion.ent.WorkOrder5 o = orden();
		o.preciosConIva = 1;
		int n = AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, o, false);
		facturacion.ent.WorkOrder5 leida = AppContext.CatalogService.getWorkOrder(AppContext.Session, n, facturacion.ent.DocumentTypes.WORK_ORDER);
		leida.recalcular();
		assertEquals("[26891, 5109, 32000] 26891", SCon.getAparte(AppContext.Session, "SELECT Neto, IVA, Total FROM Documento WHERE Tipo="
				+ facturacion.ent.DocumentTypes.WORK_ORDER + " AND Numero=" + n).getFila(0) + " " + leida.totals.net);
	}

	// OT de Vehículo con un descuento de 10 % (línea tipo 2 con su porcentaje, la ficha 1): se guarda con los totales de la ventana, 32.000 − 3.200, y
	// leída de nuevo (para modificar, el PDF y el detalle del listado) cada línea vuelve con su clase: el servicio impreso bajo "Servicios:" y con su
	// cantidad y total en el listado, el descuento con su % y su base (1, sobre lo ya descontado: la leída con 0 lo tomaba del monto original).
	@Test
	void ordenDeVehiculoGuardadaConservaLaClaseDeSusLineas() throws Exception {
		facturacion.ent.WorkOrder5 o = orden();
		DocumentLine d = new DocumentLine();
		d.productId = 1;
		d.lineType = 2;
		d.percent = BigDecimal.TEN;
		d.applyBase = 1;
		d.quantity = BigDecimal.ONE;
		o.agregarDetalle(d);
		assertEquals(28800, o.totals.net.intValue());
		int n = AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, o, false);
		facturacion.ent.WorkOrder5 leida = AppContext.CatalogService.getWorkOrder(AppContext.Session, n, facturacion.ent.DocumentTypes.WORK_ORDER);
		String impreso = impreso(leida);
		assertTrue(impreso.contains("[Servicios:][Instalación, 02, 24.000]") && impreso.contains("[NETO $, 28.800][19% IVA $, 5.472][TOTAL $, 34.272]"), impreso);
		DocumentLine l = (DocumentLine) leida.lines.get(2);
		assertEquals("2 2 10 1", l.lineType + " " + l.categoria + " " + l.percent.toPlainString() + " " + l.applyBase); // categoria: la clase que lee Consulta de Solicitud de N.C.
		JTable t = new JTable(); // el detalle del Listado de Órdenes de Trabajo de Vehículos: el servicio con su cantidad y total
		InvoiceHelper.loadDetailTable(null, t, leida.lines, true);
		assertEquals("2 24.000", t.getValueAt(1, 1) + " " + t.getValueAt(1, 6));
	}

	// Emisión de Nota de Débito, Factura…: Seleccione Detalles muestra la línea de un servicio (tipo 4, como se graba y se lee) con su cantidad y
	// total, como la de un producto (Product2.isProduct; las dejaba en blanco y "null").
	@Test
	void seleccioneDetallesMuestraElServicio() throws Exception {
		facturacion.ent.WorkOrder5 o = orden();
		EventQueue.invokeLater(() -> new SelectDetailsDialog((javax.swing.JDialog) null, true, o.lines));
		Window s = dialogo("Seleccione Detalles");
		JTable t = (JTable) campo(s, "detailTable");
		assertEquals("2 24000", ProgramaTest.enEDT(() -> t.getValueAt(1, 1) + " " + t.getValueAt(1, 6)));
		ProgramaTest.enEDT(() -> { s.dispose(); return null; });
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
		String impreso = impreso(o); // el recuadro de totales, con el SubTotal y cada descuento y recargo (no se veían hasta grabarla)
		assertTrue(impreso.contains("[SubTotal $, 32.000][Recargo flete 5% $, 1.600]"), impreso);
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

	// Emisión de Orden de Compra, Producto exento (P3): su editor (LineItemDialog) lo muestra exento y lo que se elige allí cuenta: neto, 3 x 1.000 al neto.
	@Test
	void ordenDeCompraConProductoExento() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((javax.swing.JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		accion(oc, "btnAgregarProductoActionPerformed");
		cantidad("3");
		elegir(dialogo("Seleccione Producto"), "P3");
		Window e = dialogo("Detalle del Producto en el Documento");
		assertTrue(ProgramaTest.enEDT(() -> ((javax.swing.JRadioButton) campo(e, "exemptRadio")).isSelected()));
		ProgramaTest.enEDT(() -> { ((javax.swing.JRadioButton) campo(e, "netRadio")).setSelected(true); ((JTextField) campo(e, "priceField")).setText("1000"); return null; });
		clic(e, "Aceptar");
		ProgramaTest.esperar(() -> ((facturacion.ent.PurchaseOrder) campo(oc, "d_doc")).lines.size() == 1);
		assertEquals("3.000 0", textos(oc, "txtNeto", "txtExento"));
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
		assertEquals("Descuento 10% 36000 4000 false", ProgramaTest.enEDT(() -> ((DocumentLine) f.lines.get(1)).description + " " + f.totals.net + " "
				+ ((JTextField) campo(w, "campoDescuentoGlobal")).getText() + " "
				+ java.util.Arrays.stream(Window.getWindows()).anyMatch(x -> x.isShowing() && x instanceof Dialog
						&& "Detalle del Descuento en el Documento".equals(((Dialog) x).getTitle()))));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Registro de Invoice, "Registrar a partir de… > Orden de Compra": la orden con un descuento muestra sus líneas (la de descuento traía su
	// impuesto sólo como tax y la tabla lo lee como taxType: NullPointerException y la tabla vacía).
	@Test
	void invoiceDesdeOrdenDeCompraConDescuento() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(15, 'Maderas del Sur', '76.111.222-8')");
		facturacion.ent.PurchaseOrder o = new facturacion.ent.PurchaseOrder();
		o.supplierId = 15;
		o.addLine(linea("4", "10000"));
		o.addLine(descuento("Descuento 10%", "10", "0"));
		long n = AppContext.CatalogService.savePurchaseOrder(AppContext.Session, o, null, false).number;
		EventQueue.invokeLater(() -> new RegistroFactura((javax.swing.JFrame) null, false));
		Window w = dialogo("Registro de Invoice");
		java.lang.reflect.Method cargar = RegistroFactura.class.getDeclaredMethod("cargarDesdeOrdenCompra", int.class);
		cargar.setAccessible(true);
		ProgramaTest.enEDT(() -> cargar.invoke(w, (int) n));
		JTable t = (JTable) campo(w, "tablaDetalle");
		assertEquals("2 Descuento (neto)", ProgramaTest.enEDT(() -> t.getRowCount() + " " + t.getValueAt(1, 0)));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Factura-de-Compra, Agregar Guías y Cargar Detalles: la guía recibida del proveedor se carga (se buscaba sin proveedor: NullPointerException)
	// y da su línea "según guía 803" (la referencia de la guía, un DocRef, se leía como CreditNote: ClassCastException).
	@Test
	void facturaDeCompraCargaLaGuiaRecibida() throws Exception {
		facturacion.ent.DispatchGuide g = new facturacion.ent.DispatchGuide();
		g.number = 803;
		g.documentType = facturacion.ent.DocumentTypes.ELECTRONIC_DISPATCH_GUIDE;
		g.supplierId = 14;
		DocumentLine l = new DocumentLine();
		l.description = "Cinta metrica 5m";
		l.quantity = new BigDecimal(4);
		l.unitPrice = new BigDecimal(1300);
		g.lines.add(l);
		AppContext.DataAccess.saveDocument(AppContext.Session, g, new Vector(), new Vector());
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog3((javax.swing.JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		((facturacion.ent.Supplier2) campo(w, "supplier")).id = 14;
		EventQueue.invokeLater(((javax.swing.AbstractButton) campo(w, "addGuidesButton"))::doClick);
		Window guias = dialogo("Seleccione Guías");
		JTable t = (JTable) ProgramaTest.buscar(guias, h -> h instanceof JTable);
		ProgramaTest.esperar(() -> t.getRowCount() == 1);
		ProgramaTest.enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		clic(guias, "Aceptar");
		ProgramaTest.esperar(() -> !guias.isShowing());
		EventQueue.invokeLater(((javax.swing.AbstractButton) campo(w, "loadDetailsButton"))::doClick);
		facturacion.ent.Invoice f = (facturacion.ent.Invoice) campo(w, "invoice");
		assertEquals("Cinta metrica 5m (según guía 803)", ProgramaTest.esperar(() -> f.lines.isEmpty() ? null : ((DocumentLine) f.lines.get(0)).description));
		ProgramaTest.enEDT(() -> { for (Window v : Window.getWindows()) v.dispose(); return null; });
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
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(17, 'D2', 'Disco corte 115')");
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
		assertNotNull(ProgramaTest.esperar(() -> SCon.getAparte(AppContext.Session, "SELECT 1 FROM PrecioEspecial WHERE IdProducto=17").size() == 0 ? "" : null));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// El producto de ese código elegido en el buscador que abre el botón Producto, con esa cantidad: su editor de línea.
	static Window producto(Window w, String cantidad, String codigo) throws Exception {
		clic(w, "Producto");
		cantidad(cantidad);
		elegir(dialogo("Seleccione Producto"), codigo);
		return dialogo("Detalle del Producto en el Documento");
	}

	// Emisión de Cotización: el producto exento (P3, 3.000) cuenta como exento junto a 2 x P1 (precio especial 8.000): exento 3.000, neto 16.000, IVA 3.040.
	@Test
	void cotizacionConProductoExento() throws Exception {
		EventQueue.invokeLater(() -> new QuoteDialog((javax.swing.JFrame) null, false));
		Window c = dialogo("Cotización");
		cliente(c, "BUSCAR");
		clic(c, "Siguiente >");
		ProgramaTest.esperar(() -> { avisos(); return ProgramaTest.buscar(c, h -> h.isShowing() && h instanceof javax.swing.AbstractButton
				&& "Producto".equals(((javax.swing.AbstractButton) h).getText())); });
		avisos();
		clic(producto(c, "2", "P1"), "Aceptar");
		clic(producto(c, "1", "P3"), "Aceptar");
		assertEquals("3000|16000|3040|22040", ProgramaTest.esperar(() -> {
			facturacion.ent.Totals t = ((facturacion.ent.Quote) campo(c, "quote")).totals;
			return t.net.add(t.exempt).intValue() == 19000 ? t.exempt + "|" + t.net + "|" + t.vat + "|" + t.total : null;
		}));
		ProgramaTest.enEDT(() -> { c.dispose(); return null; });
	}

	// Despacho a Cliente con U.P.: el producto trae el precio y el % de descuento de la última venta al cliente (10.000 − 10 %), a la fecha de la guía.
	@Test
	void despachoConUltimoPrecio() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Providencia')",
				"UPDATE Cliente SET Direccion='Los Militares 5150', IdComuna=1, Giro='Construcción' WHERE Id=2");
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.documentType = facturacion.ent.DocumentTypes.FACTURA;
		f.clientId = 2;
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.code = "P1";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(10000);
		l.discountPercent = BigDecimal.TEN;
		f.lines.add(l);
		AppContext.DataAccess.saveInvoice(AppContext.Session, f);
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		clic(d, "Siguiente >");
		ProgramaTest.esperar(() -> ProgramaTest.buscar(d, h -> h.isShowing() && h instanceof javax.swing.AbstractButton
				&& "Producto".equals(((javax.swing.AbstractButton) h).getText())));
		ProgramaTest.enEDT(() -> { ((javax.swing.JCheckBox) campo(d, "batchCheck")).setSelected(true); return null; });
		Window editor = producto(d, "1", "P1");
		DocumentLine linea = (DocumentLine) campo(editor, "sourceLine");
		assertEquals("10000|10", linea.unitPrice.intValue() + "|" + linea.discountPercent.intValue());
		clic(editor, "Aceptar"); // su Descto, a la vista en una guía de venta (su kind, la modalidad que le da la ventana), queda en la línea: 9.000
		assertNotNull(ProgramaTest.esperar(() -> ((facturacion.ent.DispatchGuide) campo(d, "document")).totals.net.intValue() == 9000), "la guía con 9.000");
		ProgramaTest.enEDT(() -> { d.dispose(); return null; });
	}

	// Despacho a Cliente: Saldo Crédito muestra el del cliente, su límite (500.000, el que da Asignar Crédito) menos lo que debe (mostraba 0: leía otro saldo,
	// que nadie llenaba).
	@Test
	void despachoMuestraElSaldoDeCredito() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "MERGE INTO Comuna(Id, Nombre) VALUES(5, 'Machalí')", // lo que el despacho pide del cliente
				"UPDATE Cliente SET Direccion='Av. Libertador 123', IdComuna=5, LimiteCredito=500000 WHERE Id=2");
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		clic(d, "Siguiente >");
		String saldo = reutil.Util.getCifraConPuntos(AppContext.DataAccess.getCreditBalance(AppContext.Session, 2));
		assertEquals(saldo, ProgramaTest.esperar(() -> { String s = ((JTextField) campo(d, "textField46")).getText(); return saldo.equals(s) ? s : null; }));
		ProgramaTest.enEDT(() -> { d.dispose(); return null; });
	}

	// Emisión de Boleta, Descuento del catálogo: el 10 % abre el editor de descuentos (abría el de productos, sin precio) y resta 3.200 de los 32.000;
	// la ventana muestra SubTotal 32.000, Dcto global 3.200 y Total 28.800 (mostraba 28.800, 0 y 28.800), y numera la línea del servicio (tipo 4: "null").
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
		assertEquals("32000 3200 0 28800", textos(b, "txtSubtotal", "txtDescuentoGlobal", "txtRecargoGlobal", "txtTotal"));
		assertEquals("2.-", ProgramaTest.enEDT(() -> "" + ((JTable) campo(b, "tablaDetalles")).getValueAt(1, 0)));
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

	// Cotización con un descuento de 1.000 y un recargo de 5 % del catálogo (su sección 0), guardada: se lee con ellos (su consulta muestra el Rcgo
	// global, globalCharge, 1.500) y Emisión de Nota de Venta, desde Cotización…, los toma: 3 x 10.000 − 1.000 + 1.500 = 30.500 / 5.795 / 36.295
	// (se grababan sólo sus líneas, 35.700, y la nota y la boleta toman sólo las líneas).
	@Test
	void notaDeVentaDesdeCotizacionConDescuentoYRecargo() throws Exception {
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("3", "10000"), (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0));
		q.addAdjustment(descuento("Descuento fijo 1000", "0", "1000"));
		DocumentLine recargo = descuento("Recargo flete 5%", "5", "0");
		recargo.lineType = 1;
		q.addAdjustment(recargo);
		int n = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		facturacion.ent.Totals t = AppContext.DataAccess.getQuote(AppContext.Session, n, facturacion.ent.DocumentTypes.QUOTE).totals;
		assertEquals("1500 36295", t.globalCharge + " " + t.total);
		Window w = notaDeVenta();
		EventQueue.invokeLater(((javax.swing.JMenuItem) campo(w, "fromQuoteItem"))::doClick);
		responder("Número de Cotización", "" + n, "OK");
		assertEquals(36295, (int) esperar(() -> { int total = ((facturacion.ent.NotaVenta) campo(w, "salesNote")).totals.total.intValue(); return total > 0 ? total : null; }));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Solicitud de Cotización a Proveedor, Ítem Libre: la línea agregada ya cuenta en los totales (quedaban en 0 hasta otro cambio): 2 x 5.000.
	@Test
	void solicitudDeCotizacionCuentaLaLineaAgregada() throws Exception {
		EventQueue.invokeLater(() -> new SolicitudCotizacionDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Solicitud de Cotización");
		accion(w, "addFreeItem");
		Window e = dialogo("Detalle del Producto en el Documento");
		ProgramaTest.enEDT(() -> {
			((JTextField) campo(e, "quantityField")).setText("2");
			((JTextField) campo(e, "priceField")).setText("5000");
			((javax.swing.JTextArea) campo(e, "descriptionArea")).setText("Tablas de pino");
			return null;
		});
		clic(e, "Aceptar");
		ProgramaTest.esperar(() -> ((facturacion.ent.SolicitudCotizacion) campo(w, "request")).lines.size() == 1);
		assertEquals("10.000 1.900 11.900", textos(w, "netField", "vatField", "totalField"));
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

	// Consulta de Nota de Venta: la nota grabada con un descuento de 10 % (línea tipo 2) vuelve con su Dcto global, 4.000 de 40.000 (volvía 0).
	@Test
	void notaDeVentaLeidaConSuDescuento() throws Exception {
		facturacion.ent.NotaVenta n = new facturacion.ent.NotaVenta();
		n.clientId = 2;
		n.lines.add(linea("4", "10000"));
		DocumentLine d = new DocumentLine();
		d.lineType = 2;
		d.percent = BigDecimal.TEN;
		d.quantity = BigDecimal.ONE;
		n.lines.add(d);
		int numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		facturacion.ent.NotaVenta leida = AppContext.DataAccess.findSaleNote(AppContext.Session, numero, facturacion.ent.DocumentTypes.SALES_NOTE).nota;
		assertEquals("4000 36000", leida.totals.descuentoGlobal + " " + leida.totals.net);
	}

	// Emisión de Nota de Venta, Servicio: su línea es de servicio (tipo 4, el de su ficha: entraba como producto, y así se editaba y grababa) y
	// cuenta en los totales: 12.000 (el precio especial de Los Robles).
	@Test
	void notaDeVentaConServicio() throws Exception {
		Window w = notaDeVenta();
		accion(w, "addServiceActionPerformed");
		cantidad("1");
		elegir(dialogo("Seleccione Servicio"), "S1");
		clic(dialogo("Detalle del Servicio en el Documento"), "Aceptar");
		facturacion.ent.NotaVenta n = (facturacion.ent.NotaVenta) campo(w, "salesNote");
		assertEquals("4 12000", ProgramaTest.esperar(() -> n.lines.size() == 1 ? ((DocumentLine) n.lines.get(0)).lineType + " " + n.totals.net.intValue() : null));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Nota de Venta, Producto exento (P3): su editor lo muestra exento (mostraba "neto") y lo que se elige allí cuenta: neto, 3.000 al neto.
	@Test
	void notaDeVentaConProductoExento() throws Exception {
		Window w = notaDeVenta();
		accion(w, "addProductActionPerformed");
		cantidad("1");
		elegir(dialogo("Seleccione Producto"), "P3");
		Window e = dialogo("Detalle del Producto en el Documento");
		assertTrue(ProgramaTest.enEDT(() -> ((javax.swing.JRadioButton) campo(e, "exemptRadio")).isSelected()));
		ProgramaTest.enEDT(() -> { ((javax.swing.JRadioButton) campo(e, "netRadio")).setSelected(true); return null; });
		clic(e, "Aceptar");
		ProgramaTest.esperar(() -> ((facturacion.ent.NotaVenta) campo(w, "salesNote")).lines.size() == 1);
		assertEquals("3.000 0", textos(w, "netField", "exemptField"));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Nota de Venta, Descuento del catálogo con "Pedir a usuario confirmar valor": abre su editor aunque traiga su % (no lo abría).
	@Test
	void notaDeVentaPideConfirmarElDescuento() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO RecargoDescuento(Id, Tipo, Descripcion, Porcentaje, Neto, Bruto, AplicaA, Base, ConfirmarValor) "
				+ "VALUES(9, 2, 'Descuento a confirmar 5%', 5, 0, 0, 0, 1, 1)");
		Window w = notaDeVenta();
		accion(w, "discountActionPerformed");
		elegir(dialogo("Seleccione Descuento"), "Descuento a confirmar 5%");
		clic(dialogo("Detalle del Descuento en el Documento"), "Cancelar");
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Nota de Venta para Los Robles (con la dirección y la comuna que pide), elegido en su buscador: su lista de precios lista para agregar líneas.
	static Window notaDeVenta() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "MERGE INTO Comuna(Id, Nombre) VALUES(5, 'Machalí')", "UPDATE Cliente SET Direccion='Av. Libertador 123', IdComuna=5 WHERE Id=2");
		EventQueue.invokeLater(() -> new SalesNoteDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Emisión de Nota de Venta");
		cliente(w, "BUSCAR");
		ProgramaTest.esperar(() -> campo(w, "globalPriceList"));
		return w;
	}

	// Registro de Factura recibida, "Precios c/IVA": 5 x 25.000 + 10 x 1.200 llevan su IVA, en la ventana y al grabar: 115.126 + 21.874 = 137.000.
	@Test
	void facturaRecibidaConPreciosConIva() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((javax.swing.JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		facturacion.ent.Invoice f = conPreciosConIva(w, "document", "pricesWithIvaBox", "netField", "ivaField", "totalField");
		f.documentType = facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE;
		f.number = 601;
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), new Vector());
		assertEquals("[115126, 21874, 137000]", "" + SCon.getAparte(AppContext.Session, "SELECT Neto, IVA, Total FROM Documento WHERE Numero=601").getFila(0));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Factura-de-Compra, Servicio: la línea de S1 es un servicio (tipo 4), y se edita en el editor de servicios (el servidor daba su tipo
	// sin itemType, que la ventana lee: quedaba como producto).
	@Test
	void facturaDeCompraConServicio() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog3((javax.swing.JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		facturacion.ent.Invoice f = (facturacion.ent.Invoice) campo(w, "invoice");
		accion(w, "addFreeItem");
		cantidad("1");
		elegir(dialogo("Seleccione Servicio"), "S1");
		Window e = dialogo("Detalle del Servicio en el Documento");
		ProgramaTest.enEDT(() -> { ((JTextField) campo(e, "priceField")).setText("20000"); return null; });
		clic(e, "Aceptar");
		ProgramaTest.esperar(() -> f.lines.size() == 1);
		assertEquals(4, ((DocumentLine) f.lines.get(0)).lineType);
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Factura-de-Compra, "Precios c/IVA" (priceMode): lo mismo, en la ventana y al grabar.
	@Test
	void facturaDeCompraConPreciosConIva() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog3((javax.swing.JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		facturacion.ent.Invoice f = conPreciosConIva(w, "invoice", "pricesWithTaxCheck", "netField", "vatField", "totalField");
		f.documentType = facturacion.ent.DocumentTypes.FACTURA_COMPRA;
		f.number = 602;
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), 0L, 0);
		assertEquals("[115126, 21874, 137000]", "" + SCon.getAparte(AppContext.Session, "SELECT Neto, IVA, Total FROM Documento WHERE Numero=602").getFila(0));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// La factura de la ventana (su campo factura) con 5 x 25.000 + 10 x 1.200 y su caja "Precios c/IVA" marcada: sus campos de totales leen
	// 115.126 + 21.874 = 137.000; queda del proveedor 1, con fecha de hoy.
	static facturacion.ent.Invoice conPreciosConIva(Window w, String factura, String caja, String... totales) throws Exception {
		facturacion.ent.Invoice f = (facturacion.ent.Invoice) campo(w, factura);
		ProgramaTest.enEDT(() -> {
			f.lines.add(linea("5", "25000"));
			f.lines.add(linea("10", "1200"));
			((javax.swing.JCheckBox) campo(w, caja)).setSelected(true);
			return null;
		});
		assertEquals("115126 21874 137000", textos(w, totales));
		f.supplierId = 1;
		f.date = new reutil.Fecha();
		return f;
	}

	// Registro de Nota de Débito, "Precios c/IVA" (pricesWithVat), y luego 5 x 25.000 + 10 x 1.200: llevan su IVA, 115.126 + 21.874 = 137.000.
	@Test
	void notaDeDebitoConPreciosConIva() throws Exception {
		EventQueue.invokeLater(() -> new DebitNoteDialog3((javax.swing.JFrame) null, false));
		Window w = dialogo("Registro de Nota de Débito");
		facturacion.ent.Invoice f = (facturacion.ent.Invoice) campo(w, "debitNote");
		java.lang.reflect.Method refrescar = w.getClass().getDeclaredMethod("refreshTotals");
		refrescar.setAccessible(true);
		ProgramaTest.enEDT(() -> {
			((javax.swing.JCheckBox) campo(w, "taxIncludedBox")).setSelected(true);
			f.addLine(linea("5", "25000"));
			f.addLine(linea("10", "1200"));
			return refrescar.invoke(w);
		});
		assertEquals("115126 21874 137000", textos(w, "netField", "vatField", "totalField"));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Registro de Nota de Débito, Descuento del catálogo: Dcto global muestra el 10 % de 40.000 (quedaba en 0).
	@Test
	void notaDeDebitoMuestraElDescuentoGlobal() throws Exception {
		EventQueue.invokeLater(() -> new DebitNoteDialog3((javax.swing.JFrame) null, false));
		Window w = dialogo("Registro de Nota de Débito");
		facturacion.ent.Invoice f = (facturacion.ent.Invoice) campo(w, "debitNote");
		ProgramaTest.enEDT(() -> { f.addLine(linea("4", "10000")); return null; });
		accion(w, "addDiscount");
		elegir(dialogo("Seleccione Descuento"), "Descuento 10%");
		ProgramaTest.esperar(() -> f.lines.size() == 2);
		assertEquals("4000 36000", textos(w, "globalDiscountField", "netField"));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

	// Lista de Precios para Emitir > Boleta (PriceListDialog4: una nota sin grabar, sin cliente ni sucursal, con el producto de cada línea en
	// catalogId) abre la boleta con las líneas de la nota, cada una con su producto, y el cliente elegido en la lista, que el paso 1 toma.
	@Test
	void boletaDeLaListaDePrecios() throws Exception {
		Window b = boletaDeNota();
		facturacion.ent.Invoice d = (facturacion.ent.Invoice) campo(b, "document");
		assertEquals("2|5|23800", d.clientId + "|" + ((DocumentLine) d.lines.get(0)).productId + "|" + d.totals.total);
		ProgramaTest.enEDT(() -> { b.dispose(); return null; });
	}

	// Una nota sin grabar con 2 x Martillo (10.000), como la arma PriceListDialog4.
	static facturacion.ent.NotaVenta martillos() {
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.date = new reutil.Fecha();
		DocumentLine l = new DocumentLine();
		l.catalogId = 5;
		l.quantity = new BigDecimal(2);
		l.unitPrice = new BigDecimal(10000);
		nota.addDetail(l);
		return nota;
	}

	// Emisión de Boleta con esa nota (2 Martillos, o la dada) para Los Robles, en el paso de sus líneas.
	static Window boletaDeNota() throws Exception {
		return boletaDeNota(martillos());
	}

	static Window boletaDeNota(facturacion.ent.NotaVenta nota) throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, 2, nota));
		Window b = dialogo("Emisión de Boleta");
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		return b;
	}

	// La misma boleta en el paso de pagos: el cliente no tiene crédito, y se prosigue con la venta.
	static Window boletaEnPago() throws Exception {
		return boletaHasta(martillos(), "TRANSFERENCIA");
	}

	// La boleta de esa nota, pasada la falta de crédito, hasta que se ve ese botón ("Cambiar Modo": el paso de stock, con "Emitir BOLETA").
	static Window boletaHasta(facturacion.ent.NotaVenta nota, String texto) throws Exception {
		Window b = boletaDeNota(nota);
		paso(b, "Siguiente >");
		paso(dialogo("Saldo de CRÉDITO INSUFICIENTE"), "Proseguir con la Venta nomás");
		paso(dialogo("Crédito sobrepasado"), "Cerrar");
		paso(b, "Siguiente >");
		esperar(() -> boton(b, texto).isShowing());
		return b;
	}

	// Pulsa el botón con ese texto cuando se muestra.
	static void paso(Window w, String texto) throws Exception {
		assertNotNull(esperar(() -> buscar(w, h -> h.isShowing() && h instanceof javax.swing.AbstractButton && texto.equals(((javax.swing.AbstractButton) h).getText()))), texto);
		clic(w, texto);
	}

	// Contesta con ese botón la pregunta (JOptionPane) que empieza así, escribiendo antes el texto que pide, si lo pide.
	static void responder(String pregunta, String texto, String boton) throws Exception {
		javax.swing.JOptionPane p = esperar(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && buscar(w, h -> h instanceof javax.swing.JOptionPane && ("" + ((javax.swing.JOptionPane) h).getMessage()).startsWith(pregunta)) != null)
					return (javax.swing.JOptionPane) buscar(w, h -> h instanceof javax.swing.JOptionPane);
			return null;
		});
		assertNotNull(p, pregunta);
		if (texto != null) enEDT(() -> { ((JTextField) buscar(p, h -> h instanceof JTextField)).setText(texto); return null; });
		clic(javax.swing.SwingUtilities.getWindowAncestor(p), boton);
	}

	// La fila que tiene ese texto en una tabla del diálogo, elegida, y Aceptar. Las listas que buscan en su hilo (Seleccione Cliente, Producto,
	// Vendedor) pueden filtrar otra vez lo ya buscado y dejar la tabla sin fila elegida antes de Aceptar: se elige de nuevo.
	static void elegir(Window w, String texto) throws Exception {
		JTable[] t = new JTable[1];
		for (int vez = 0; vez < 10; vez++) {
			assertNotNull(esperar(() -> buscar(w, h -> {
				if (h instanceof JTable) for (int r = 0; r < ((JTable) h).getRowCount(); r++) for (int c = 0; c < ((JTable) h).getColumnCount(); c++)
					if (texto.equals("" + ((JTable) h).getValueAt(r, c))) { ((JTable) h).setRowSelectionInterval(r, r); t[0] = (JTable) h; return true; }
				return false;
			})), texto);
			paso(w, "Aceptar");
			if (!"sin fila".equals(ProgramaTest.esperar(() -> !w.isShowing() ? "cerrada" : t[0].getSelectedRow() == -1 ? "sin fila" : null))) return;
		}
	}

	// Emisión de Boleta, PASO 4 "Corregir…" tras Guardar: la boleta se renumera con su tipo (el que la ventana lleva en documentType); changeNumber
	// leía type, 0, y el servidor decía "No existe el documento".
	@Test
	void boletaGuardadaSeCorrigeDeNumero() throws Exception {
		Window b = boletaEnPago();
		paso(b, "Siguiente >");
		paso(b, "Guardar");
		facturacion.ent.Invoice d = (facturacion.ent.Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		paso(b, "Corregir...");
		responder("Nuevo número", "907", "OK");
		responder("Está seguro", null, "Yes");
		responder("Desea al mismo tiempo ANULAR", null, "No");
		assertNotNull(esperar(() -> ((Number) SCon.getAparte(AppContext.Session, "SELECT Numero FROM Documento WHERE Id=" + d.id).get(0, 0)).intValue() == 907), "N° 907");
		enEDT(() -> { b.dispose(); return null; });
	}

	// Emisión de Boleta, BOLETA C/IVA ELECTRÓNICA con facturación electrónica: Guardar la graba por su camino, con el folio que le da el servidor (el N°
	// escrito en el PASO 1 no vale); persistDocument leía el tipo como type, 0, y la grababa como una de papel, con el N° 907.
	@Test
	void boletaElectronicaTomaElFolioDelServidor() throws Exception {
		int siguiente = ((Number) SCon.getAparte(AppContext.Session, "SELECT COALESCE(MAX(Numero), 0)+1 FROM Documento WHERE Tipo=39").get(0, 0)).intValue();
		AppContext.electronicInvoicing = true;
		facturacion.ent.NotaVenta nota = martillos();
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, 2, nota));
		Window b = dialogo("Emisión de Boleta");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(b, "rbBoletaConIvaElectronica")).setSelected(true); return null; });
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		paso(b, "Siguiente >");
		paso(dialogo("Saldo de CRÉDITO INSUFICIENTE"), "Proseguir con la Venta nomás");
		paso(dialogo("Crédito sobrepasado"), "Cerrar");
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "TRANSFERENCIA").isShowing());
		paso(b, "Siguiente >");
		enEDT(() -> { ((JTextField) campo(b, "txtNumeroBoleta")).setText("907"); return null; });
		paso(b, "Guardar");
		facturacion.ent.Invoice d = (facturacion.ent.Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		AppContext.electronicInvoicing = false;
		assertEquals(siguiente + "|39", SCon.getAparte(AppContext.Session, "SELECT Numero||'|'||Tipo FROM Documento WHERE Id=" + d.id).get(0, 0));
		enEDT(() -> { b.dispose(); return null; });
	}

	// O.T. de Vehículo, PASO 3 Boleta (y Emisión de Boleta, Emitir a partir de… > Orden de Trabajo): la boleta se abre con cada línea de la orden una
	// vez, 32.000 + IVA; ReceiptDialog leía el tipo de la clave de la orden como documentType, que el constructor de CreditNote no daba (se cerraba
	// sin más), Seleccione Detalles el tipo de cambio de la orden, que el servidor no le daba (NullPointerException), y el servicio llegaba elegido
	// y otra vez entre las líneas que van enteras (66.640).
	@Test
	void boletaDeUnaOrdenDeTrabajo() throws Exception {
		int n = AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, orden(), false);
		facturacion.ent.CreditNote clave = AppContext.CatalogService.getWorkOrder(AppContext.Session, n, facturacion.ent.DocumentTypes.WORK_ORDER).getReferencia();
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, clave));
		dialogo("Confirmación");
		responder("La Orden de Trabajo N°" + n + " NO ESTÁ", null, "Yes");
		paso(dialogo("Seleccione Detalles de la Orden de Trabajo N°" + n), "TODO");
		Window b = dialogo("Emisión de Boleta");
		assertEquals(38080, ((facturacion.ent.Invoice) campo(b, "document")).totals.total.intValue());
		enEDT(() -> { b.dispose(); return null; });
	}

	// Emisión de Boleta, Emitir a partir de… > Nota de Venta, TODO: la boleta toma cada línea de la nota una vez, 20.000 − 10 % + IVA = 21.420; el
	// servidor daba a elegir también el descuento, que la boleta agrega entero (getExtraLines), y se restaba dos veces (19.040).
	@Test
	void boletaDeUnaNotaDeVentaConDescuento() throws Exception {
		facturacion.ent.NotaVenta nv = martillos();
		nv.clientId = 2;
		nv.addDetail(descuento("Descuento 10%", "10", "0"));
		int n = AppContext.DataAccess.saveSalesNote(AppContext.Session, nv, false).number;
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JFrame) null, false, 0));
		Window b = dialogo("Emisión de Boleta");
		EventQueue.invokeLater(((javax.swing.JMenuItem) campo(b, "itemNotaVenta"))::doClick);
		elegir(dialogo("Seleccione Nota de Venta"), "" + n);
		paso(dialogo("Seleccione Detalles de la Nota de Venta N°" + n), "TODO");
		facturacion.ent.Invoice d = (facturacion.ent.Invoice) campo(b, "document");
		assertNotNull(esperar(() -> d.totals.total.intValue() == 21420), "la boleta con 21.420, no " + d.totals.total);
		enEDT(() -> { b.dispose(); return null; });
	}

	// Un descuento del catálogo en una nota (tipo de línea 2), en % o en pesos.
	static DocumentLine descuento(String nombre, String porcentaje, String monto) {
		DocumentLine l = new DocumentLine();
		l.lineType = 2;
		l.description = nombre;
		l.percent = new BigDecimal(porcentaje);
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(monto);
		return l;
	}

	// Emisión de Boleta pagada por TRANSFERENCIA (20.000, N° 778899) y TARJ.CRÉDITO (3.800, Número Op. 1111): la grilla muestra cada medio, su
	// número y su monto, y de la transferencia el banco y la cuenta de destino (quedaban en blanco), y lo grabado paga la boleta con esos números
	// (la transferencia quedaba sin medio ni monto, y los números en 0).
	@Test
	void boletaPagadaPorTransferenciaYTarjeta() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "MERGE INTO Banco(Id, Codigo, Nombre) VALUES(12, '12', 'Banco Estado')");
		SCon.ejecutarAparte(AppContext.Session, "MERGE INTO CuentaBancaria(Id, IdBanco, Numero, Tipo) VALUES(30, 12, '2345678901', 3)");
		Window b = boletaEnPago();
		paso(b, "TRANSFERENCIA");
		Window w = dialogo("Datos de la Transferencia");
		paso(w, "...");
		elegir(dialogo("Seleccione Cuenta"), "2345678901");
		enEDT(() -> { ((JTextField) campo(w, "amountField")).setText("20000"); ((JTextField) campo(w, "numberField")).setText("778899"); return null; });
		paso(w, "Aceptar");
		esperar(() -> !w.isShowing());
		paso(b, "TARJ.CRÉDITO"); // el segundo pago pide primero la cuenta
		elegir(dialogo("Seleccione Cuenta"), "2345678901");
		Window tc = dialogo("Datos del Pago con T.Crédito");
		enEDT(() -> { ((JTextField) campo(tc, "amountField")).setText("3800"); ((JTextField) campo(tc, "operationField")).setText("1111"); return null; });
		paso(tc, "Aceptar");
		esperar(() -> !tc.isShowing());
		JTable t = (JTable) campo(b, "tablaPagos");
		assertEquals("TR Banco Estado 2345678901 778899 20000, TC 1111 3800", enEDT(() -> t.getValueAt(0, 0) + " " + t.getValueAt(0, 1) + " " + t.getValueAt(0, 3) + " "
				+ t.getValueAt(0, 4) + " " + t.getValueAt(0, 6) + ", "
				+ t.getValueAt(1, 0) + " " + t.getValueAt(1, 4) + " " + t.getValueAt(1, 6)));
		paso(b, "Siguiente >");
		responder("Ha pagado con tarjeta", null, "OK");
		paso(b, "Guardar");
		responder("Como hay pagos con y sin tarjeta", null, "OK"); // la boleta de la transferencia y el C.P.E. de la tarjeta
		facturacion.ent.Invoice d = (facturacion.ent.Invoice) campo(b, "document");
		esperar(() -> { avisos(); return d.id != 0; });
		reutil.Informe inf = SCon.getAparte(AppContext.Session, "SELECT p.MedioPago, p.NumeroCheque, p.Monto, d.Saldo FROM Pago p JOIN PagoDocumento x ON x.IdPago=p.Id "
				+ "JOIN Documento d ON d.Id=x.IdDocumento WHERE d.Id IN (" + d.id + ", (SELECT MAX(Id) FROM Documento WHERE Tipo=48 AND Id<" + d.id + ")) ORDER BY p.Id DESC");
		String grabado = "";
		for (int r = 0; r < inf.size(); r++) grabado += inf.get(r, 0) + " " + inf.get(r, 1) + " " + ((Number) inf.get(r, 2)).intValue() + " " + ((Number) inf.get(r, 3)).intValue() + ", ";
		assertEquals("TR 778899 20000 0, TC 1111 3800 0, ", grabado);
		for (Window v : Window.getWindows()) enEDT(() -> { v.dispose(); return null; });
	}

	// Emisión de Boleta, Boleta (REHACER)… de una boleta sin clasificación, ELIMINAR: la boleta se borra y vuelve al formulario con su número,
	// como dice la opción (ANULAR la rehace con otro); leer el nombre de la clasificación 0 paraba todo en un "Problema", y ELIMINAR la anulaba.
	@Test
	void boletaSinClasificacionSeRehaceConSuNumero() throws Exception {
		int n = boletaDesde("itemBoletaRehacer", 2);
		Window b = dialogo("Emisión de Boleta");
		paso(dialogo("Seleccione opción"), "ELIMINAR");
		assertNotNull(esperar(() -> (Boolean) campo(b, "confirmed")), "rehecha con su número");
		assertEquals(n + "|0", ((facturacion.ent.Invoice) campo(b, "document")).number + "|"
				+ SCon.getAparte(AppContext.Session, "SELECT COUNT(*) FROM Documento WHERE Tipo=35 AND Numero=" + n).get(0, 0));
		enEDT(() -> { b.dispose(); return null; });
	}

	// Una boleta grabada de ese cliente con 2 x Martillo, pedida en Emisión de Boleta por ese ítem de Emitir a partir de…; su número.
	static int boletaDesde(String item, int cliente) throws Exception {
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.documentType = facturacion.ent.DocumentTypes.BOLETA;
		f.clientId = cliente;
		f.date = new reutil.Fecha();
		f.lines.addAll(martillos().lines);
		int n = AppContext.DataAccess.saveReceipt(AppContext.Session, f, new Vector(), new Vector()).number;
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JFrame) null, false, 0));
		Window b = dialogo("Emisión de Boleta");
		EventQueue.invokeLater(((javax.swing.JMenuItem) campo(b, item))::doClick);
		Window w = dialogo("Ingrese N° de Boleta");
		enEDT(() -> { ((JTextField) campo(w, "campoNumero")).setText("" + n); return null; });
		paso(w, "Aceptar");
		return n;
	}

	// Emisión de Boleta, Boleta (hacer otra SIMILAR)… de una boleta del cliente genérico (y REHACER): la forma vuelve a la lista de la caja y toma
	// sus líneas, 23.800; la configuración de boletas llegaba sin lista por defecto (NullPointerException: nada se cargaba, y REHACER la anulaba).
	@Test
	void boletaDelClienteGenericoSeHaceSimilar() throws Exception {
		boletaDesde("itemBoletaSimilar", 1);
		Window b = dialogo("Emisión de Boleta");
		responder("Debe indicar el Cliente", null, "OK"); // el cliente es obligatorio (noPedirClienteBV 0), y la boleta se copia igual
		assertNotNull(esperar(() -> ((facturacion.ent.Invoice) campo(b, "document")).totals.total.intValue() == 23800), "la boleta con 23.800");
		enEDT(() -> { b.dispose(); return null; });
	}

	// Despacho a Cliente, Despachar documento… > Nota de Venta: la nota elegida se encuentra (SalesNoteSelectDialog da su tipo como documentType,
	// DocumentDialog la pide con type: 0) y se abre en Seleccione Detalles, que lee su tipo de cambio (la nota llegaba sin él, también a la boleta)
	// y muestra el nombre de cada línea (el servidor lo daba sólo como description: "(*)"); TODO trae sus líneas a la guía, cada una con su nota y
	// línea de origen (NV n-1; se mostraban 00-1), su descuento de 1.000 entero (DocumentLine.adjust tomaba sólo los de %) y el de 10 % sobre lo
	// ya descontado (Base 1, que la nota guarda: lo tomaba de los 20.000): 20.000 − 1.000 − 1.900 = 17.100 + IVA.
	@Test
	void notaDeVentaSeDespacha() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "MERGE INTO Comuna(Id, Nombre) VALUES(5, 'Machalí')"); // lo que el despacho pide del cliente
		SCon.ejecutarAparte(AppContext.Session, "UPDATE Cliente SET Direccion='Av. Libertador 123', IdComuna=5 WHERE Id=2");
		facturacion.ent.NotaVenta nv = martillos();
		nv.clientId = 2;
		((DocumentLine) nv.lines.get(0)).description = "Martillo carpintero";
		nv.addDetail(descuento("Descuento fijo 1000", "0", "1000"));
		DocumentLine diez = descuento("Descuento 10%", "10", "0");
		diez.applyBase = 1;
		nv.addDetail(diez);
		int n = AppContext.DataAccess.saveSalesNote(AppContext.Session, nv, false).number;
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window g = dialogo("Despacho a Cliente");
		javax.swing.JMenuItem nota = (javax.swing.JMenuItem) campo(g, "menuItem7");
		EventQueue.invokeLater(nota::doClick);
		elegir(dialogo("Seleccione Nota de Venta"), "" + n);
		Window s = dialogo("Seleccione Detalles de la Nota de Venta N°" + n);
		String item = enEDT(() -> "" + ((JTable) campo(s, "sourceTable")).getValueAt(0, 3));
		paso(s, "TODO");
		assertNotNull(esperar(() -> ((facturacion.ent.DispatchGuide) campo(g, "document")).totals.total.intValue() == 20349), "la guía con 20.349");
		assertEquals("Martillo carpintero NV" + n + "-1", item + " " + enEDT(() -> ((JTable) campo(g, "itemTable")).getValueAt(0, 1)));
		enEDT(() -> { g.dispose(); return null; });
	}

	// Despacho por Traslado entre Bodegas, Nota de Venta…: la nota elegida se encuentra (GuideDialog2 la pide con su kind, que SalesNoteSelectDialog no
	// da: 0, que el servidor toma como nota de venta) y TODO trae sus líneas a la guía y a su tabla (cada fila quedaba en una celda: Index out of bounds).
	@Test
	void trasladoEntreBodegasDeUnaNotaDeVenta() throws Exception {
		facturacion.ent.NotaVenta nv = martillos();
		nv.clientId = 2;
		nv.addDetail(descuento("Descuento fijo 1000", "0", "1000"));
		int n = AppContext.DataAccess.saveSalesNote(AppContext.Session, nv, false).number;
		EventQueue.invokeLater(() -> new GuideDialog2((javax.swing.JFrame) null, false));
		Window g = dialogo("Despacho");
		EventQueue.invokeLater(((javax.swing.JMenuItem) campo(g, "menuSaleNote"))::doClick);
		elegir(dialogo("Seleccione Nota de Venta"), "" + n);
		paso(dialogo("Seleccione Detalles de la Nota de Venta N°" + n), "TODO");
		JTable t = (JTable) campo(g, "tblDetails");
		assertEquals("2 Descuento (neto)", esperar(() -> t.getRowCount() == 2 ? t.getValueAt(0, 1) + " " + t.getValueAt(1, 0) : null));
		enEDT(() -> { g.dispose(); return null; });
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

	// La ficha del producto 5 abierta, con la fila 0 de esa tabla elegida y el botón pulsado.
	static ProductDetailDialog fichaDelProducto(String tabla, String boton) throws Exception {
		EventQueue.invokeLater(() -> new ProductDetailDialog((javax.swing.JDialog) null, false, 5));
		ProductDetailDialog ficha = (ProductDetailDialog) esperar(() -> ventana(ProductDetailDialog.class, null));
		JTable t = (JTable) campo(ficha, tabla);
		esperar(() -> t.getRowCount() == 1);
		enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		EventQueue.invokeLater(((javax.swing.AbstractButton) campo(ficha, boton))::doClick);
		return ficha;
	}

	// Ficha del producto > Proveedores > Modificar: se abre con el precio, el código HS-4410 y la observación del proveedor (no se abría: ClassCastException),
	// y Guardar los deja.
	@Test
	void fichaDeProductoModificaSuProveedor() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(12, 'Importadora Sur', '78.450.120-5')",
				"INSERT INTO PrecioProveedor(IdProducto, IdProveedor, PrecioNeto, CodigoProveedor, Observacion) VALUES(5, 12, 4200, 'HS-4410', 'Caja individual')");
		ProductDetailDialog ficha = fichaDelProducto("suppliersTable", "editSupplierButton");
		Window precio = dialogo("Proveedor para el Producto");
		assertEquals("4200 HS-4410 Caja individual", enEDT(() -> ((JTextField) campo(precio, "priceField")).getText() + " " + ((JTextField) campo(precio, "codeField")).getText()
				+ " " + ((JTextField) campo(precio, "noteField")).getText()));
		clic(precio, "Guardar");
		esperar(() -> !precio.isShowing());
		assertEquals("[4200.0000, HS-4410, Caja individual]", "" + SCon.getAparte(AppContext.Session, "SELECT PrecioNeto, CodigoProveedor, Observacion FROM PrecioProveedor "
				+ "WHERE IdProducto=5").getFila(0));
		enEDT(() -> { ficha.dispose(); return null; });
	}

	// Ficha del producto > Códigos x Cliente > Modificar Código: pregunta partiendo del código AND-TAL-650 (no preguntaba: ClassCastException) y graba el nuevo.
	@Test
	void fichaDeProductoModificaElCodigoDelCliente() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO CodigoCliente(IdProducto, IdCliente, Codigo) VALUES(5, 2, 'AND-TAL-650')");
		ProductDetailDialog ficha = fichaDelProducto("clientCodesTable", "editClientCodeButton");
		Window w = dialogo("");
		JTextField codigo = (JTextField) esperar(() -> ProgramaTest.buscar(w, h -> h instanceof JTextField));
		assertEquals("AND-TAL-650", enEDT(codigo::getText));
		enEDT(() -> { codigo.setText("AND-TP650"); return null; });
		clic(w, "OK");
		assertNotNull(esperar(() -> SCon.getAparte(AppContext.Session, "SELECT 1 FROM CodigoCliente WHERE IdProducto=5 AND Codigo='AND-TP650'").size() > 0 ? true : null));
		enEDT(() -> { ficha.dispose(); return null; });
	}

	// Lista de Precios (modificación) > Precio directo (abierto con la lista y el producto, como lo abre setDirectPrice): parte de 9000 / 10710, el precio
	// fijo del producto (mostraba el del producto con el id de la lista, con puntos de miles que Aceptar leía como decimales), y el neto tecleado da su bruto.
	@Test
	void precioDirectoParteDelPrecioDeLaFila() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(9, 'TAL-01', 'Taladro')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 9, " + facturacion.ent.PriceList.MODE_PRICE + ", 9000, 10710)");
		EventQueue.invokeLater(() -> new PriceChangeDialog((javax.swing.JDialog) null, true, 1, false, 9));
		PriceChangeDialog d = (PriceChangeDialog) esperar(() -> ventana(PriceChangeDialog.class, null));
		JTextField neto = (JTextField) campo(d, "netField");
		assertEquals("9000 10710", enEDT(() -> neto.getText() + " " + ((JTextField) campo(d, "grossField")).getText()));
		enEDT(() -> { neto.setText("10000"); return null; });
		clic(d, "Aceptar");
		esperar(() -> !d.isShowing());
		assertEquals("10000 11900", d.getNetPrice() + " " + d.getGrossPrice());
	}

	// Datos de Vendedores: la comisión de 2,5 % vuelve como 2,5 (mostraba 3, que Guardar grababa).
	@Test
	void vendedorMuestraSuComisionConDecimales() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Empleado(Id, Nombre, Rut) VALUES(7, 'Maria Lopez Vera', '9.876.543-3')",
				"INSERT INTO Vendedor(IdEmpleado, Codigo, PorcComision) VALUES(7, 'V01', 2.5)");
		EventQueue.invokeLater(() -> new SellerDialog((javax.swing.JDialog) null, false, 7, false));
		SellerDialog ficha = (SellerDialog) esperar(() -> ventana(SellerDialog.class, null));
		assertEquals("2,5", esperar(() -> { String c = ((JTextField) campo(ficha, "commissionPercentField")).getText(); return c.isEmpty() ? null : c; }));
		enEDT(() -> { ficha.dispose(); return null; });
	}

	// Datos de Vendedores, Agregar: "Seleccione Vendedor" ofrece sólo los empleados que aún no son vendedores (ofrecía todos, y Guardar con uno que ya
	// lo era terminaba en el error de clave primaria de Vendedor).
	@Test
	void agregarVendedorOfreceLosQueAunNoLoSon() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Empleado(Id, Nombre) VALUES(21, 'Ana Vendedora'), (22, 'Beto Rojas')",
				"INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(21, 'V21')");
		EventQueue.invokeLater(() -> new SellerDialog((javax.swing.JDialog) null, false, 0, true));
		Window lista = dialogo("Seleccione Vendedor");
		reutil.Informe r = (reutil.Informe) esperar(() -> campo(lista, "searchResult"));
		String nombres = "";
		for (int i = 0; i < r.size(); i++) nombres += r.get(i, 1) + ";";
		assertTrue(nombres.contains("Beto Rojas") && !nombres.contains("Ana Vendedora"), nombres);
		clic(lista, "Cancelar");
		Window ficha = esperar(() -> ventana(SellerDialog.class, null));
		enEDT(() -> { ficha.dispose(); return null; });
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
