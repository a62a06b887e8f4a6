package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;

// Ventanas de informes (issue 62) contra el servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class Tesoreria6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Categoria(Id, Nombre, IdClasificacion) VALUES(51, 'Herramientas', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria) VALUES(51, 'P1', 'Martillo', 51), (52, 'P2', 'Tornillos', 0)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, Neto, IVA, Total) VALUES(51, 33, 51, 20261201, 36000, 6840, 42840)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(51, 1, 51, 6, 5000, 30000), (51, 2, 52, 3, 2000, 6000)");
	}

	// Informe de Ventas por Categoría, Ver Gráfico: el gráfico de sus dos filas se dibuja (su serie sin nombre daba NullPointerException en cada
	// pintada y la ventana quedaba en blanco), con un punto por categoría.
	@Test
	void ventasPorCategoriaDibujaSuGrafico() throws Exception {
		java.awt.EventQueue.invokeLater(() -> new VentasCategoriaDialog((javax.swing.JFrame) null, false));
		Window w = VentasVentanasTest.dialogo("Informe de Ventas por Categoría");
		VentasVentanasTest.clic(w, "Consultar");
		JTable t = (JTable) VentasVentanasTest.campo(w, "tablaResumen");
		ProgramaTest.esperar(() -> t.getRowCount() == 2);
		VentasVentanasTest.clic(w, "Ver Gráfico");
		Window g = VentasVentanasTest.dialogo("Gráfico");
		BufferedImage img = new BufferedImage(720, 400, BufferedImage.TYPE_INT_RGB);
		ProgramaTest.enEDT(() -> { g.paint(img.getGraphics()); return null; });
		reutil.GraficoTiempo grafico = (reutil.GraficoTiempo) VentasVentanasTest.campo(g, "grafico");
		assertEquals("(sin categoría) Herramientas", grafico.gds.get(0).datos.get(0).nombre + " " + grafico.gds.get(0).datos.get(1).nombre);
		ProgramaTest.enEDT(() -> { g.dispose(); w.dispose(); return null; });
	}
}
