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
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import reutil.SCon;

// Despacho a Proveedor: las guías a un proveedor, cada una con su número, y el stock que devuelve desde otra bodega,
// contra el servidor prendido aquí.
class DespachoProveedor9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Proveedor(Id, Nombre, Rut, Direccion, IdComuna) VALUES(3, 'Distribuidora Sur Ltda', '78.450.120-5', 'Av. Matta 100', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 1)",
				"INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'BN', 'BODEGA NORTE')",
				"INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, 1, 5, 20), (20200101, 2, 5, 10)");
	}

	// Una guía de papel por devolución al proveedor 3 de P1 2 x 5.000, hecha en la ventana hasta su paso de impresión (con "Emitir GUÍA DE DESPACHO",
	// su paso de stock, donde "Usar otra bodega" elige esa bodega), y guardada con el número que la ventana ofrece, que devuelve.
	static String despacho(int emitirGuia, String bodega) throws Exception {
		DespachoCliente7Test.guiaMueveStock(emitirGuia);
		Window d = detalles(linea("2", "5000"));
		paso(d, "Siguiente >");
		esperar(() -> (Integer) campo(d, "paso") == 2);
		paso(d, "Siguiente >");
		esperar(() -> (Integer) campo(d, "paso") >= 3);
		if (bodega != null) {
			accion(d, "btnOtraBodegaActionPerformed");
			elegir(dialogo("Seleccione Bodega"), bodega);
			paso(d, "Siguiente >");
		}
		return guardar(d);
	}

	// Despacho a Proveedor: la guía de papel por devolución al proveedor 3, en su paso de detalles con esa línea.
	static Window detalles(facturacion.ent.DocumentLine l) throws Exception {
		EventQueue.invokeLater(() -> new DespachoDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Proveedor");
		enEDT(() -> {
			java.lang.reflect.Method m = DespachoDialog.class.getDeclaredMethod("cargarProveedor", int.class);
			m.setAccessible(true);
			m.invoke(d, 3);
			((javax.swing.JRadioButton) campo(d, "radioGuia")).setSelected(true);
			((javax.swing.JRadioButton) campo(d, "radioDevolucion")).setSelected(true);
			return null;
		});
		paso(d, "Siguiente >");
		esperar(() -> (Integer) campo(d, "paso") == 1);
		enEDT(() -> { ((DispatchGuide) campo(d, "guia")).agregarDetalle(l); return null; });
		return d;
	}

	// La guía, pasada a su paso de impresión, guardada con el número que la ventana ofrece, que devuelve.
	static String guardar(Window d) throws Exception {
		esperar(() -> (Integer) campo(d, "paso") == 4);
		String numero = enEDT(() -> ((JTextField) campo(d, "txtNumeroGuia")).getText());
		paso(d, "Guardar");
		esperar(() -> ((DispatchGuide) campo(d, "guia")).id != 0);
		enEDT(() -> { d.dispose(); return null; });
		return numero;
	}

	static long stock(int bodega) throws Exception {
		return SCon.getAparte(AppContext.Session, "SELECT SUM(Cantidad) FROM MovimientoStock WHERE IdProducto=5 AND IdBodega=" + bodega).getLong(0, 0);
	}

	// Dos guías seguidas toman los números 1 y 2 que la ventana ofrece, y Consulta de Guía de Despacho emitida halla la primera con el proveedor
	// como su receptor (decía "NO EXISTE": la guía se guardaba como recibida del proveedor, de tipo 0 y número 1, y la segunda la reemplazaba).
	@Test
	void cadaGuiaConSuNumeroSeConsulta() throws Exception {
		int primera = Integer.parseInt(despacho(0, null));
		assertEquals(primera + 1, Integer.parseInt(despacho(0, null)));
		DispatchGuide g = new DispatchGuide();
		g.number = primera;
		g.documentType = DocumentTypes.PAPER_GUIDE;
		Window c = ConsultaGuia7Test.consulta(g);
		String receptor = textos(c, "clientNameField");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("Distribuidora Sur Ltda", receptor);
	}

	// Con "Emitir GUÍA DE DESPACHO" y BODEGA NORTE elegida en su paso de stock, la devolución saca 2 de NORTE y no toca PRINCIPAL (entraba 2 a
	// PRINCIPAL: guardarGuia no usaba los movimientos de la ventana y la guía con proveedor contaba como una compra).
	@Test
	void devolucionSaleDeLaBodegaElegida() throws Exception {
		long principal = stock(1), norte = stock(2);
		despacho(1, "BODEGA NORTE");
		assertEquals(principal + " " + (norte - 2), stock(1) + " " + stock(2));
	}
}
