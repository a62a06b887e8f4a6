package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.SCon;

// Guías de despacho guardadas y leídas de vuelta: su condición de pago,
// su bodega y las bodegas de un traslado, contra el servidor prendido aquí.
class Guias7Test {

	@TempDir static Path carpeta;
	static DispatchGuide guia;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes'), (2, 'Providencia')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, 10000000)",
				"INSERT INTO SucursalCliente(Id, IdCliente, Nombre, Direccion, IdComuna) VALUES(1, 2, 'Obra Vitacura', 'Av. Kennedy 9000', 2)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Bodega(Id, Codigo, Nombre, Direccion, IdComuna) VALUES(2, 'BN', 'BODEGA NORTE', 'Av. Recoleta 2000', 2)",
				"INSERT INTO CondicionPago(Id, Descripcion, Dias) VALUES(9, 'CREDITO 30 DIAS', 30)");
		// Despacho a Cliente despachado a la sucursal del cliente, con Cond. Pago CREDITO 30 DIAS
		Window d = Despachos6Test.masDatos();
		accion(d, "selectDispatchGuide");
		elegir(dialogo("Seleccione Direcci\u00f3n"), "Av. Kennedy 9000");
		accion(d, "selectClient");
		elegir(dialogo("Seleccione Condici\u00f3n de Pago"), "CREDITO 30 DIAS");
		guia = ConsultaGuia7Test.guardar(d);
	}

	// Consulta de Guía de Despacho emitida: Cond. Pago muestra la condición con que se emitió (quedaba vacía: el servidor no guardaba paymentTermId
	// ni guia la leía).
	@Test
	void consultaMuestraLaCondicionDePago() throws Exception {
		Window c = ConsultaGuia7Test.consulta(guia);
		assertEquals("CREDITO 30 DIAS", esperar(() -> { String t = ((JTextField) campo(c, "paymentConditionField")).getText(); return t.isEmpty() ? null : t; }));
		enEDT(() -> { c.dispose(); return null; });
	}

	static DispatchGuide conP1(DispatchGuide g) {
		facturacion.ent.DocumentLine l = linea("2", "10000");
		l.productId = 5;
		g.lines.add(l);
		return g;
	}

	// Listado de Guías de Despacho (largo), Bodega: la guía de Despacho a Cliente sacada de la BODEGA NORTE en su paso de stock, y el traslado de una
	// dependencia a la BODEGA NORTE, muestran BODEGA NORTE (mostraban la bodega por omisión: el servidor no leía bodegaId y el traslado no daba la suya),
	// y lo despachado sale de la BODEGA NORTE.
	@Test
	void listadoMuestraLaBodegaDeCadaGuia() throws Exception {
		DispatchGuide g = conP1(new DispatchGuide());
		g.clientId = 2;
		g.documentType = DocumentTypes.PAPER_GUIDE;
		g.bodegaId = 2;
		facturacion.ent.ConfiguracionStock o = new facturacion.ent.ConfiguracionStock();
		o.emitirGuia = 1; // la guía mueve stock (Opciones de Stock)
		AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, o);
		int id = AppContext.DataAccess.guardarGuia(AppContext.Session, g, PasosStock9Test.norte()).id; // su paso de stock: 2 de P1 de NORTE
		DispatchGuide t = conP1(new DispatchGuide());
		t.tipo = DocumentTypes.PAPER_GUIDE;
		t.destWarehouseId = 2;
		AppContext.DataAccess.saveDispatch(AppContext.Session, t, new Vector());
		Informe inf = AppContext.ReportService.listDispatchGuides(AppContext.Session, 0, -1, null, -1, false, false, false, false, -1L, -1, -1, -1, false, false, false, false);
		StringBuilder b = new StringBuilder();
		for (int r = 0; r < inf.size(); r++) if (inf.getInt(r, 2) != guia.number) b.append(inf.get(r, 12)).append("; ");
		assertEquals("BODEGA NORTE; BODEGA NORTE; ", b.toString());
		assertEquals("2 -2", SCon.getAparte(AppContext.Session, "SELECT IdBodega||' '||CAST(Cantidad AS INT) FROM MovimientoStock WHERE IdDocumento=" + id).get(0, 0));
	}

	// Despacho por Traslado entre Bodegas, rehacer o hacer otra similar de un traslado de la BODEGA NORTE a una dependencia: la guía leída trae su bodega
	// de origen (la ventana la tomaba por una dependencia sin nombre: el servidor no daba originWarehouseId ni destWarehouseId).
	@Test
	void trasladoLeidoTraeSusBodegas() throws Exception {
		DispatchGuide t = conP1(new DispatchGuide());
		t.tipo = DocumentTypes.PAPER_GUIDE;
		t.originWarehouseId = 2;
		long n = AppContext.DataAccess.saveDispatch(AppContext.Session, t, PasosStock9Test.norte()).number; // su paso de stock: 2 de P1 de NORTE
		DispatchGuide leida = AppContext.DataAccess.findDispatch(AppContext.Session, n, DocumentTypes.PAPER_GUIDE);
		assertEquals("2 0", leida.originWarehouseId + " " + leida.destWarehouseId);
	}

	// Guía de Despacho recibida, Producto: P1 x 2 elegido abre su editor de línea con la descripción del producto (la abría vacía, y Aceptar pedía
	// "Debe ingresar una descripción"), como la línea de Registro de Factura recibida.
	@Test
	void guiaRecibidaLineaDeProductoTraeSuDescripcion() throws Exception {
		EventQueue.invokeLater(() -> new DispatchNoteDialog((javax.swing.JFrame) null, false));
		Window g = dialogo("Gu\u00eda de Despacho recibida");
		try {
			accion(g, "addProduct");
			cantidad("2");
			elegir(dialogo("Seleccione Producto"), "P1");
			Window e = dialogo("Detalle del Producto en el Documento");
			assertEquals("Taladro percutor", enEDT(() -> ((JTextArea) campo(e, "descriptionArea")).getText()));
			enEDT(() -> { e.dispose(); return null; });
		} finally { enEDT(() -> { g.dispose(); return null; }); }
	}
}
