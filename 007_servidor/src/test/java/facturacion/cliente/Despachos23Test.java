package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.SCon;

// Contra el servidor prendido aquí: Despacho a Cliente, VENTA YA FACTURADA, con "Emitir GUÍA DE DESPACHO", y las fichas de
// dos listas de productos. FAC 1 (Id 71) P1 1 x 10.000 no movió stock; BOL 5 (Id 72) P1 1 x 10.000 sí (su salida de 1). P1 tiene 20 en BODEGA
// PRINCIPAL; S1 es un servicio. Ambos en LISTA BASE.
class Despachos23Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Machali')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', "
				+ "'Los Militares 5150', 1, 'Construcción', 10000000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock, TipoItem) VALUES(5, 'P1', 'Taladro percutor', 1, 0), (6, 'S1', 'Instalación', 0, 4)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 1, 10000, 11900), (1, 6, 1, 15000, 17850)",
				"INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, 1, 5, 20)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(71, 30, 1, 20261220, 2, 10000, 1900, 11900),"
				+ " (72, 35, 5, 20261220, 2, 10000, 1900, 11900)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Total) VALUES"
				+ "(71, 1, 5, 'P1', 'Taladro percutor', 1, 10000, 10000), (72, 1, 5, 'P1', 'Taladro percutor', 1, 10000, 10000)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(72, 20261220, 1, 5, -1)");
		DespachoCliente7Test.guiaMueveStock(1);
	}

	// Despacho a Cliente de la venta elegida con ese "..." (pickSourceDocument: "-> Factura :", selectReferenceBoleta: "-> Boleta :"), sus líneas
	// cargadas, hasta Actualización de Stock; la ventana.
	static Window hastaElStock(String accion, String titulo, String campo, String numero) throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		enEDT(() -> { ((javax.swing.AbstractButton) campo(d, "radioButton6")).doClick(); return null; });
		accion(d, accion);
		Window n = dialogo(titulo);
		enEDT(() -> { ((JTextField) campo(n, campo)).setText(numero); return null; });
		clic(n, "Aceptar");
		paso(d, "Siguiente >");
		return d;
	}

	static int movido(int idDocumento) throws Exception {
		return SCon.getAparte(AppContext.Session, "SELECT COALESCE(SUM(-Cantidad), 0) FROM MovimientoStock WHERE IdDocumento=" + idDocumento).getInt(0, 0);
	}

	static int guardar(Window d) throws Exception {
		paso(d, "Siguiente >");
		paso(d, "Guardar");
		assertNotNull(esperar(() -> (Boolean) campo(d, "confirmed") ? true : null), "la guía guardada");
		int id = ((facturacion.ent.DispatchGuide) campo(d, "document")).id;
		enEDT(() -> { d.dispose(); return null; });
		return id;
	}

	// FAC 1, que no movió stock: el paso de stock saca su P1 (Problema "null": el servidor buscaba el tipo de la guía como el id de un documento), la
	// guía se guarda (ArrayIndexOutOfBoundsException: la referencia se leía de guideLines, vacía), relacionada con la factura, y saca 1 de P1.
	@Test
	void guiaDeFacturaPasaPorElStockYSeGuarda() throws Exception {
		Window d = hastaElStock("pickSourceDocument", "Ingrese N\u00b0 de Factura", "invoiceField", "1");
		responder("Desea cargar a la gu\u00eda los detalles", null, "Yes");
		paso(d, "Siguiente >");
		paso(d, "Siguiente >");
		assertNotNull(esperar(() -> (Integer) campo(d, "currentStep") == 3), "Actualización de Stock");
		assertEquals(1, ((java.util.Vector) campo(campo(d, "actualizadorStock"), "allocations")).size(), "P1 por sacar");
		int id = guardar(d);
		assertEquals(1, movido(id));
		assertEquals(1, SCon.getAparte(AppContext.Session, "SELECT 1 FROM DocumentoRelacionado WHERE " + id + " IN (IdDocumento, IdRelacionado) AND 71 IN (IdDocumento, "
				+ "IdRelacionado)").size(), "relacionada con FAC 1");
		// Lo que despacha ya está facturado, y el Listado de Guías de Despacho "Por Facturar" no la lista (quedaba por facturar)
		long numero = SCon.getAparte(AppContext.Session, "SELECT Numero FROM Documento WHERE Id=" + id).getLong(0, 0);
		reutil.Informe porFacturar = AppContext.ReportService.listDispatchGuides(AppContext.Session, 0, -1, null, -1, false, false, true, 0, -1, -1, -1);
		for (int i = 0; i < porFacturar.size(); i++) assertNotEquals(numero, ((Number) porFacturar.get(i, 2)).longValue(), "la GD " + numero + " por facturar");
	}

	// "Despachar documento... Nota de Venta" con la NV 9, de otro día: la toma quien no tiene la restricción 7004 ("*EXCEP: no facturar
	// ni boletear notas de venta que no sean del día"; la rechazaba a todos los demás) y la rechaza a quien la tiene.
	@Test
	void notaDeOtroDiaSegunLaRestriccion7004() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(73, 1001, 9, 20200101, 2, 10000, 1900, 11900)");
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Total) VALUES"
				+ "(73, 1, 5, 'P1', 'Taladro percutor', 1, 10000, 10000)");
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		java.lang.reflect.Method agregar = DocumentDialog.class.getDeclaredMethod("agregarNotaPorNumero", long.class, int.class, boolean.class, int.class);
		agregar.setAccessible(true);
		Object[] tomada = new Object[1];
		EventQueue.invokeLater(() -> { try { tomada[0] = agregar.invoke(d, 9L, 1001, false, -1); } catch (Exception e) { tomada[0] = e; } });
		assertEquals("true", esperar(() -> tomada[0] == null ? null : "" + tomada[0]), "la NV 9 sin la restricción");
		reutil.Permiso restriccion = new reutil.Permiso();
		restriccion.idPermiso = 7004;
		restriccion.siono = 1;
		reutil.Permiso.permisos.add(0, restriccion);
		try {
			tomada[0] = null;
			EventQueue.invokeLater(() -> { try { tomada[0] = agregar.invoke(d, 9L, 1001, false, -1); } catch (Exception e) { tomada[0] = e; } });
			responder("La Nota de Venta tiene fecha", null, "OK");
			assertEquals("false", esperar(() -> tomada[0] == null ? null : "" + tomada[0]), "la NV 9 con la restricción");
		} finally {
			reutil.Permiso.permisos.remove(restriccion);
			enEDT(() -> { d.dispose(); return null; });
		}
	}

	// BOL 5, que ya sacó su P1: "Mover stock" deja nada por sacar y la guía, relacionada con la boleta, no lo saca otra vez (la línea de la boleta
	// entre las referencias no la relacionaba, y el servidor movía sus líneas).
	@Test
	void guiaDeBoletaQueMovioNoLoMueveOtraVez() throws Exception {
		Window d = hastaElStock("selectReferenceBoleta", "Ingrese N\u00b0 de Boleta", "campoNumero", "5");
		clic(dialogo("La BOL YA MOVI\u00d3 STOCK. Qu\u00e9 hacer?"), "Mover stock");
		responder("Desea cargar a la gu\u00eda los detalles", null, "Yes");
		paso(d, "Siguiente >");
		paso(d, "Siguiente >");
		assertNotNull(esperar(() -> (Integer) campo(d, "currentStep") == 3), "Actualización de Stock");
		int id = guardar(d);
		assertEquals(0, movido(id));
		assertEquals(1, SCon.getAparte(AppContext.Session, "SELECT 1 FROM DocumentoRelacionado WHERE " + id + " IN (IdDocumento, IdRelacionado) AND 72 IN (IdDocumento, "
				+ "IdRelacionado)").size(), "relacionada con BOL 5");
	}

	// Lista de Precios (modificación) y Listado de Productos, vista c/Materias Primas: el doble click abre la ficha de la fila, la del
	// servicio S1 y la del producto P1 (no abría nada: el abridor de documentos, que no abre ninguno de esos tipos).
	@Test
	void listasDeProductosAbrenSuFicha() throws Exception {
		String[] fichas = {"Ficha de Servicios", "Detalles del Producto"};
		EventQueue.invokeLater(() -> new PriceListEditorDialog((javax.swing.JFrame) null, false));
		assertEquals("S1, P1, | S1| P1", Informes22Test.filasYFichas(dialogo("Lista de Precios (modificación)"), "priceTable", new int[] {2}, fichas, "codeField"));
		EventQueue.invokeLater(() -> new ProductListDialog((javax.swing.JFrame) null, false));
		assertEquals("S1, P1, | S1| P1", Informes22Test.filasYFichas(dialogo("Listado de Productos"), "productsTable", new int[] {0}, fichas, "codeField"));
	}
}
