package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.Fecha;
import reutil.Informe;
import reutil.Periodo;

// Lo que se lee de vuelta de una característica Sí/No y el filtro "Período c/Venta" del Listado de Productos.
// A300 y D400 tienen AIS (Sí/No): A300 "Sí" (1), D400 "No" (0). M100 se vendió en BOL 1 (17-12-2026) y sólo se contó en una Toma de Inventario el 20-12-2026.
class CaracteristicasVentas10Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Categoria(Id, Nombre, IdClasificacion) VALUES(5, 'Herramientas', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria) VALUES(10, 'M100', 'Martillo carpintero 16oz', 5), (11, 'A300', 'Alicate universal', 5), "
				+ "(12, 'D400', 'Destornillador paleta 6mm', 5)",
				"INSERT INTO Caracteristica(Id, Codigo, Nombre, TipoValor) VALUES(7, 'AIS', 'Mango aislado', 1)",
				"INSERT INTO ProductoCaracteristica(IdProducto, IdCaracteristica, IdValor) VALUES(11, 7, 1), (12, 7, 0)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, Total) VALUES(900, 35, 1, 20261217, 1, 7000, 8330), (901, 1010, 2, 20261220, 0, 0, 0)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(900, 1, 10, 1, 7000, 7000), (901, 1, 10, 10, 0, 0)");
	}

	// Clasificación de Productos y Otros, c/Características, columna AIS: A300, a quien se le dio "Sí", lo muestra "Sí", y D400 "No" (mostraban 1 y 0:
	// el servidor leía el tipo 1 como numérico y daba el número guardado).
	@Test
	void caracteristicaSiNoSeLeeComoSeDio() throws Exception {
		Informe inf = AppContext.CatalogService.getClassifiedProducts(AppContext.Session, 5, 0, 2, false, new Vector<>(java.util.List.of(7)));
		StringBuilder filas = new StringBuilder();
		for (int i = 0; i < inf.size(); i++) filas.append(inf.get(i, 0)).append(' ').append(inf.get(i, 2)).append(' ');
		assertEquals("A300 Sí D400 No M100  ", filas.toString());
	}

	// Listado de Productos, "Período c/Venta" del 20-12-2026: no hay ventas ese día, no sale ningún producto (salía M100, sólo contado en la Toma de ese día).
	@Test
	void periodoConVentaCuentaSoloVentas() throws Exception {
		Informe inf = AppContext.ReportService.listProducts(AppContext.Session, 0, new Periodo(new Fecha(20261220)), null, -1, -1, -1, null, 2, false, false, false, false);
		assertEquals(0, inf.size());
	}
}
