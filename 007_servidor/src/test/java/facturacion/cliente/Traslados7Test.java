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

// Guías de despacho contra el servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class Traslados7Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, 10000000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Bodega(Id, Codigo, Nombre, Direccion, IdComuna) VALUES(2, 'BN', 'BODEGA NORTE', 'Av. Recoleta 2000', 1)");
	}

	// Despacho por Traslado entre Bodegas, "..." de "Desde / Hacia la siguiente dependencia": la bodega elegida queda como el lugar de la guía, con su nombre
	// (el buscador da una Warehouse, que la ventana toma como DeliveryAddress: ClassCastException y el campo vacío).
	@Test
	void trasladoTomaLaBodegaElegidaComoDependencia() throws Exception {
		EventQueue.invokeLater(() -> new GuideDialog2((javax.swing.JFrame) null, false));
		Window w = dialogo("Despacho");
		for (String[] b : new String[][] {{"btnDestPlace", "txtDestPlace"}, {"btnOriginPlace", "txtOriginPlace"}}) {
			EventQueue.invokeLater(((javax.swing.JButton) campo(w, b[0]))::doClick);
			elegir(dialogo("Seleccione Bodega"), "BODEGA NORTE");
			JTextField t = (JTextField) campo(w, b[1]);
			assertEquals("BODEGA NORTE", esperar(() -> t.getText().isEmpty() ? null : t.getText()));
		}
		enEDT(() -> { w.dispose(); return null; });
	}

	// Despacho a Cliente con O.Compra y su fecha: la hoja de la guía se dibuja con la O.Compra (fallaba en el sector 2: la O.Compra iba, como Anulacion,
	// a las referencias que la hoja lee como DispatchGuideLine).
	@Test
	void guiaConOrdenDeCompraSeDibuja() throws Exception {
		Window d = Despachos6Test.masDatos();
		enEDT(() -> { ((JTextField) campo(d, "campoOrdenCompra")).setText("OC778"); return null; });
		accion(d, "selectReference");
		clic(esperar(() -> ventana(reutil.VObtFecha.class, null)), "HOY");
		assertNotNull(esperar(() -> ((javax.swing.JButton) campo(d, "actionButton60")).isEnabled() ? true : null), "la fecha");
		clic(d, "Siguiente >");
		DispatchSheet hoja = (DispatchSheet) campo(d, "detailsPanel");
		assertNotNull(esperar(() -> campo(hoja, "guia")), "la guía en la hoja de impresión");
		StringBuilder dibujado = new StringBuilder();
		java.awt.image.BufferedImage pagina = new java.awt.image.BufferedImage(612, 792, java.awt.image.BufferedImage.TYPE_INT_RGB);
		enEDT(() -> {
			hoja.paintContent(pagina.createGraphics(), new reutil.GraficoTexto((reutil.Impresora) campo(hoja, "printSettings")) {
				@Override public void drawString(String s, int x, int y) { dibujado.append('[').append(s).append(']'); super.drawString(s, x, y); }
			});
			return null;
		});
		assertTrue(dibujado.toString().contains("[OC778]"), dibujado.toString());
		enEDT(() -> { d.dispose(); return null; });
	}
}
