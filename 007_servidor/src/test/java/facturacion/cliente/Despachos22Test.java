package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;

// El doble click en las filas de los informes de guías, notas de venta y bodegueros, y en el aviso de falta de stock, contra el
// servidor prendido aquí: Los Robles (2); P1 (5) y P2 (7) llevan stock (no tienen), S1 (8) es un servicio; los vehículos de despacho KJTR45 (1) y
// HBCL22 (2); GD 1 con KJTR45 (P1 3 x 10.000, P2 4 x 2.500), GD 2 con HBCL22 (P1 2 x 10.000), GD 3 sin vehículo (P2 5 x 2.500); NV 1 (P2 5, P1 2)
// y NV 2 (P1 1); los bodegueros Pedro Soto Rojas (11, B01, BODEGA PRINCIPAL) y Marta Lagos Pino (12, B02, BODEGA NORTE).
class Despachos22Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Machalí')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Av. Kennedy 123', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock, TipoItem) VALUES(5, 'P1', 'Taladro percutor', 1, 0), (7, 'P2', 'Broca acero', 1, 0),"
				+ " (8, 'S1', 'Instalación de equipos', 0, 4)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900), (1, 8, 0, 15000, 17850)",
				"INSERT INTO VehiculoDespacho(Id, Patente, Modelo) VALUES(1, 'KJTR45', 'Hyundai HD65'), (2, 'HBCL22', 'Mercedes Atego')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVehiculo, Neto, IVA, Total, Saldo) VALUES(71, 50, 1, 20261220, 2, 1, 40000, 7600, 47600, 0),"
				+ " (72, 50, 2, 20261220, 2, 2, 20000, 3800, 23800, 0), (73, 50, 3, 20261220, 2, 0, 12500, 2375, 14875, 0),"
				+ " (81, 1001, 1, 20261220, 2, 0, 32500, 6175, 38675, 38675), (82, 1001, 2, 20261220, 2, 0, 10000, 1900, 11900, 11900)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Total) VALUES(71, 1, 5, 'P1', 'Taladro percutor', 3, 10000,"
				+ " 30000), (71, 2, 7, 'P2', 'Broca acero', 4, 2500, 10000), (72, 1, 5, 'P1', 'Taladro percutor', 2, 10000, 20000), (73, 1, 7, 'P2', 'Broca acero', 5, 2500,"
				+ " 12500), (81, 1, 5, 'P1', 'Taladro percutor', 2, 10000, 20000), (81, 2, 7, 'P2', 'Broca acero', 5, 2500, 12500), (82, 1, 5, 'P1', 'Taladro percutor', 1,"
				+ " 10000, 10000)",
				"INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'BN', 'BODEGA NORTE')",
				"INSERT INTO Empleado(Id, Nombre, Rut, Email, IdSucursal) VALUES(11, 'Pedro Soto Rojas', '12.345.678-5', 'psoto@ferreterialosandes.cl', 1),"
				+ " (12, 'Marta Lagos Pino', '15.678.901-1', 'mlagos@ferreterialosandes.cl', 1)",
				"INSERT INTO Bodeguero(IdEmpleado, Codigo, IdBodega, Notas) VALUES(11, 'B01', 1, 'Turno mañana'), (12, 'B02', 2, 'Turno tarde')");
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// La ventana de esa clase abierta, Consultar con ese botón: la columna 0 y la c de cada fila de esa tabla; luego el doble click en la fila f.
	static String filas(Class<? extends Window> ventana, String titulo, String boton, String tabla, int c, int f) throws Exception {
		EventQueue.invokeLater(() -> { try { ventana.getConstructor(JFrame.class, boolean.class).newInstance(null, false); } catch (Exception e) { throw new RuntimeException(e); } });
		Window w = dialogo(titulo);
		EventQueue.invokeLater(((AbstractButton) campo(w, boton))::doClick);
		JTable t = (JTable) campo(w, tabla);
		String s = esperar(() -> {
			String r = "";
			for (int i = 0; i < t.getRowCount(); i++) r += t.getValueAt(i, 0) + " " + t.getValueAt(i, c) + ", ";
			return r.isEmpty() ? null : r;
		});
		Boletas6Test.dobleClick(t, f);
		return s;
	}

	// Totales Despachados por Vehículo: el doble click en HBCL22 abre su Ficha Vehículo (NullPointerException: no venía el extra IdVehiculo).
	@Test
	void totalesPorVehiculoAbrenElVehiculo() throws Exception {
		String filas = filas(DispatchedTotalsDialog.class, "Informe de Totales Despachados por Vehículo", "btnSearch", "totalsTable", 1, 1);
		assertEquals("KJTR45 40000, HBCL22 20000, (sin vehículo) 12500, | HBCL22 Mercedes Atego", filas + "| " + textos(dialogo("Ficha Vehículo"), "plateField", "modelField"));
	}

	// Despachos por Ítem: el doble click en P1 abre su ficha (NullPointerException: no venía el extra IdProducto).
	@Test
	void despachosPorItemAbrenElProducto() throws Exception {
		String filas = filas(InformeDespachosPorItem.class, "Informe de Despachos por Ítem", "btnConsultar", "tablaItems", 3, 1);
		assertEquals("P2 22500, P1 50000, | P1", filas + "| " + textos(dialogo("Detalles del Producto"), "codeField"));
	}

	// Consolidado Productos Pendientes de Venta (c/IVA): el doble click en P1 abre su ficha (NullPointerException: no venía el extra idProducto).
	@Test
	void pendientesAbrenElProducto() throws Exception {
		String filas = filas(PendingProductsDialog.class, "Consolidado Productos Pendientes de Venta", "queryButton", "consolidatedTable", 3, 1);
		assertEquals("P2 14875, P1 35700, | P1", filas + "| " + textos(dialogo("Detalles del Producto"), "codeField"));
	}

	// Despacho a Cliente de 3 P1 sin stock, Siguiente: en "Hay Precios MUY BAJOS" el doble click en P1 abre su ficha, y la revisión de precios
	// da a S1 bajo su precio su tipo 4, con que la ventana abre la Ficha de Servicios (NullPointerException: ninguna de las dos daba el extra tipo).
	@Test
	void faltaDeStockAbreElProducto() throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		clic(d, "Siguiente >");
		Despachos6Test.aLaVista(d, "Producto");
		clic(producto(d, "3", "P1"), "Aceptar");
		esperar(() -> ((facturacion.ent.DispatchGuide) campo(d, "document")).lines.size() == 1);
		clic(d, "Siguiente >");
		Boletas6Test.dobleClick((JTable) campo(dialogo("Hay Precios MUY BAJOS"), "table"), 0);
		DocumentLine s1 = linea("1", "9000");
		s1.productId = 8;
		Vector<Object> lineas = new Vector<>(java.util.List.of(new facturacion.ent.DetalleSolicitud(s1)));
		assertEquals("P1 4", textos(dialogo("Detalles del Producto"), "codeField") + " "
				+ AppContext.DataAccess.checkPrices(AppContext.Session, 1001, 1, lineas, 2, 0, null, (BigDecimal) null).details.getExtraInt(0, "tipo"));
	}

	// Listado de Bodegueros: el doble click en Pedro Soto Rojas abre sus Datos de Bodegueros (NullPointerException: no venía el extra idBodeguero).
	@Test
	void bodeguerosAbrenElBodeguero() throws Exception {
		String filas = filas(ListadoBodegueros.class, "Listado de Bodegueros", "btnConsultar", "tablaBodegueros", 2, 1);
		assertEquals("15.678.901-1 Marta Lagos Pino, 12.345.678-5 Pedro Soto Rojas, | B01 Pedro Soto Rojas",
				filas + "| " + textos(dialogo("Datos de Bodegueros"), "codeField", "nameField"));
	}
}
