package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemGroup;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;
import reutil.SCon;

// Lo que las ventanas de cotizaciones, de nota de venta y de O.T. de vehículo escriben y vuelven a mostrar, guardado y leído de nuevo
// donde el programa lo muestra, contra el servidor prendido aquí.
class Cotizaciones16Test {

	@TempDir static Path carpeta;
	static Programa p;

	// La ventana principal, con la que se abre la de O.T. de vehículo, y los datos de la prueba.
	@BeforeAll
	static void entrar() throws Exception {
		p = ProgramaTest.entrar(carpeta);
		for (String c : new String[] {"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 12500, 14875)",
				"INSERT INTO CondicionPago(Id, Descripcion, Dias) VALUES(50, 'CREDITO 60 DIAS', 60)",
				"INSERT INTO Marca(Id, Nombre) VALUES(1, 'Toyota')", "INSERT INTO Modelo(Id, Nombre) VALUES(1, 'Hilux')",
				"INSERT INTO Vehiculo(Id, Patente, IdMarca, IdModelo, IdCliente, Anio) VALUES(1, 'ABCD-12', 1, 1, 2, 2020)",
				"MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Descripcion NOT LIKE '*EXCEP%'"})
			SCon.ejecutarAparte(AppContext.Session, c);
		reutil.Permiso.permisos = AppContext.AuthService.getPermisos(AppContext.Session);
	}

	// Cotización 1 de Rio Claro con P1 x 1 (35.000), cuya línea lleva esa URL ficha técnica y descripción extendida: su número.
	static int cotizacion(String url, String extendida) throws Exception {
		Quote q = new Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		DocumentLine l = linea("1", "35000");
		l.techSheetUrl = url;
		l.extendedDescription = extendida;
		q.addLine(l, (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		return AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
	}

	// Emisión de Cotización, "otra Cotización (para modificar)", la línea abierta otra vez: su pestaña Descripción extendida muestra la URL
	// y la descripción extendida con que se guardó (vacías: saveQuote guardaba de cada línea sólo sus medidas).
	@Test
	void lineaDeCotizacionReabiertaTraeUrlYDescripcionExtendida() throws Exception {
		int numero = cotizacion("http://fichas.ejemplo.cl/p1.pdf", "Taladro 800W con maletin");
		EventQueue.invokeLater(() -> new QuoteDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Cotizaci\u00f3n");
		accion(w, "loadQuoteToEdit");
		responder("N\u00famero de Cotizaci\u00f3n?", "" + numero, "OK");
		DocumentLine l = esperar(() -> ((Quote) campo(w, "quote")).getLines().isEmpty() ? null : (DocumentLine) ((Quote) campo(w, "quote")).getLines().get(0));
		EventQueue.invokeLater(() -> ((QuoteDialog) w).observar(null, TreeViewPanel.KIND_ITEM, l));
		Window e = dialogo("Detalle del Producto en el Documento");
		String leidos = enEDT(() -> ((JTextComponent) campo(e, "urlField")).getText() + " | " + ((JTextComponent) campo(e, "extDescArea")).getText());
		enEDT(() -> { e.dispose(); w.dispose(); return null; });
		assertEquals("http://fichas.ejemplo.cl/p1.pdf | Taladro 800W con maletin", leidos);
	}

	// Consulta de Cotización, "Documentos relacionados y Observaciones": la Guía Interna 1 elegida con su Modificar, y Observaciones
	// guardadas con Modificar, Guardar: la cotización abierta de nuevo muestra ambas (vacías: getQuote daba la guía como guideNumber, y DATOS_COT no
	// guardaba las observaciones).
	@Test
	void consultaDeCotizacionTraeGuiaInternaYObservaciones() throws Exception {
		int numero = cotizacion("", "");
		facturacion.ent.GuideRecord g = new facturacion.ent.GuideRecord();
		g.clientId = 2;
		g.workDetail = "Instalacion porton";
		int guia = AppContext.CatalogService.insertInternalGuide(AppContext.Session, g);
		EventQueue.invokeLater(() -> new QuotationDialog((javax.swing.JDialog) null, false, numero));
		Window c = dialogo("Consulta de Cotizaci\u00f3n");
		EventQueue.invokeLater(() -> { try { ((AbstractButton) campo(c, "editDocumentButton")).doClick(); } catch (Exception x) { throw new RuntimeException(x); } });
		elegir(dialogo("Seleccione Gu\u00eda Interna"), "Instalacion porton");
		assertNotNull(esperar(() -> ((JTextComponent) campo(c, "guideField")).getText().equals("" + guia)), "la guía elegida");
		enEDT(() -> { ((AbstractButton) campo(c, "editButton")).doClick(); ((JTextComponent) campo(c, "observationsArea")).setText("Llamar antes de despachar");
			((AbstractButton) campo(c, "saveButton")).doClick(); return null; });
		assertNotNull(esperar(() -> (Integer) campo(c, "mode") == 2), "la cotización guardada");
		enEDT(() -> { c.dispose(); return null; });
		EventQueue.invokeLater(() -> new QuotationDialog((javax.swing.JDialog) null, false, numero));
		Window d = dialogo("Consulta de Cotizaci\u00f3n");
		String leidos = textos(d, "guideField") + " | " + enEDT(() -> ((JTextComponent) campo(d, "observationsArea")).getText());
		enEDT(() -> { d.dispose(); return null; });
		assertEquals(guia + " | Llamar antes de despachar", leidos);
	}

	// Consulta de Nota de Venta, Modificar, "datos de cliente han sido verificados" y "Se emitirá" FACTURA, Guardar: la nota abierta de nuevo
	// los muestra (volvía sin marca ni botón: ni saveNote ni DATOS_NOTA los guardaban).
	@Test
	void consultaDeNotaDeVentaGuardaVerificadoYSeEmitira() throws Exception {
		facturacion.ent.NotaVenta n = martillos();
		n.clientId = 2;
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		clic(c, "Modificar");
		assertNotNull(esperar(() -> (Integer) campo(c, "mode") == 4), "en modificación");
		enEDT(() -> { ((AbstractButton) campo(c, "chkVerified")).setSelected(true); ((AbstractButton) campo(c, "rbFactura")).setSelected(true); return null; });
		clic(c, "Guardar");
		assertNotNull(esperar(() -> (Integer) campo(c, "mode") == 2), "la nota guardada");
		enEDT(() -> { c.dispose(); return null; });
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window d = dialogo("Consulta de Nota de Venta");
		assertNotNull(esperar(() -> ((JTextComponent) campo(d, "txtNumero")).getText().equals("" + numero)));
		String leidos = enEDT(() -> ((AbstractButton) campo(d, "chkVerified")).isSelected() + " " + ((AbstractButton) campo(d, "rbFactura")).isSelected() + " "
				+ ((AbstractButton) campo(d, "rbBoleta")).isSelected());
		enEDT(() -> { d.dispose(); return null; });
		assertEquals("true true false", leidos);
	}

	// Una Emisión de Orden de Trabajo de Vehículo nueva con la O.T. de ese número cargada por su "Emitir a partir de..." (metodo: desdeOrdenModificar,
	// "para modificar"; desdeOrdenNueva, "hacer nueva").
	static Window ordenDesde(String metodo, int numero) throws Exception {
		EventQueue.invokeLater(() -> new EmisionOrdenTrabajo(p, false));
		Window w = dialogo("Emisi\u00f3n de Orden de Trabajo");
		accion(w, metodo);
		responder("N\u00famero de Orden de Trabajo?", "" + numero, "OK");
		assertNotNull(esperar(() -> ((JTextComponent) campo(w, "campoPatente")).getText().equals("ABCD-12")), "el vehículo de la O.T. " + numero);
		return w;
	}

	// O.T. 1 (4 x 12.500, 59.500) con Cond. Pago CREDITO 60 DIAS y Más Datos, abierta "para modificar": muestra su condición y sus Más Datos
	// (CONTADO, la del cliente, y Más Datos vacíos: guardarOrdenTrabajo guardaba sólo vehículo, kilometraje y dirección, y la ventana cargaba las
	// condiciones del cliente); "hacer nueva" desde ella trae su Cond. Pago (vacía), y la O.T. así hecha y guardada la trae al abrirla (vacía: la
	// condición que la ventana rehace lleva sólo su descripción, y WorkOrder5 mostraba su nombre).
	@Test
	void ordenDeVehiculoReabiertaTraeCondPagoYMasDatos() throws Exception {
		facturacion.ent.WorkOrder5 o = ordenVacia();
		o.agregarDetalle(linea("4", "12500"));
		assertEquals(59500, o.totals.total.intValue());
		o.setCondicionPago(AppContext.DataAccess.getPaymentCondition(AppContext.Session, 50), null);
		o.deliveryCondition = "Retira en taller";
		o.cotizacion = "COT-15";
		o.lugarEntrega = "Taller Machali";
		o.entregaInmediata = 1;
		o.purchaseOrder = "OC-77";
		int numero = AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, o, false);
		Window w = ordenDesde("desdeOrdenModificar", numero);
		String leidos = textos(w, "campoCondPago", "campoCondEntrega", "campoCotizacion", "campoLugarEntrega", "campoOrdenCompra") + " "
				+ enEDT(() -> ((AbstractButton) campo(w, "checkInmediata")).isSelected());
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("CREDITO 60 DIAS Retira en taller COT-15 Taller Machali OC-77 true", leidos);
		Window n = ordenDesde("desdeOrdenNueva", numero);
		assertEquals("CREDITO 60 DIAS", textos(n, "campoCondPago"));
		for (String b : new String[] {"Siguiente >", "Siguiente >", "Siguiente >", "Guardar"}) paso(n, b);
		facturacion.ent.WorkOrder5 copia = (facturacion.ent.WorkOrder5) campo(n, "ordenTrabajo");
		assertNotNull(esperar(() -> copia.number != 0), "la O.T. hecha desde la " + numero);
		enEDT(() -> { n.dispose(); return null; });
		Window r = ordenDesde("desdeOrdenModificar", copia.number);
		String condicion = textos(r, "campoCondPago");
		enEDT(() -> { r.dispose(); return null; });
		assertEquals("CREDITO 60 DIAS", condicion);
	}
}
