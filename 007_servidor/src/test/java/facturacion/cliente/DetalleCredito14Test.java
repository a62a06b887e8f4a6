package facturacion.cliente;

import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;

// Configuración > Opciones > Opciones sobre Crédito, "Al vender, mostrar detalle de crédito al:" en Emisión de Boleta, Despacho a Cliente, Emisión de
// Nota de Venta y Emisión de Cotización.
class DetalleCredito14Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro) VALUES(2, 'Sin Credito SpA', '77.981.340-1', 'Av. Apoquindo 100', 1, 'Construccion')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"UPDATE CondicionPago SET ExentaCredito=1"); // CONTADO eximida de necesidad de crédito: la venta sin crédito sólo avisa
	}

	static final String[] TITULOS = { "Emisión de Boleta", "Emisión de Nota de Venta", "Despacho a Cliente", "Cotización" };

	// Con esa opción grabada, la ventana de ese título, abierta como la abre su menú (sola), con el cliente sin crédito elegido en su buscador.
	static Window conElCliente(int cuando, int ventana) throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) if (w instanceof Dialog) w.dispose(); });
		reutil.Valores v = new reutil.Valores();
		v.set("cuandoMostrarDetalleCredito", Integer.valueOf(cuando)); // lo que graba Opciones sobre Crédito
		AppContext.CatalogService.saveCreditOptions(AppContext.Session, v);
		Runnable[] abrir = { () -> new ReceiptDialog((javax.swing.JFrame) null, false, 0), () -> new SalesNoteDialog((javax.swing.JFrame) null, false),
				() -> new DocumentDialog((javax.swing.JFrame) null, false), () -> new QuoteDialog((javax.swing.JFrame) null, false) };
		EventQueue.invokeLater(abrir[ventana]);
		Window w = dialogo(TITULOS[ventana]);
		clic(w, "BUSCAR");
		elegir(dialogo("Seleccione Cliente"), "Sin Credito SpA");
		ProgramaTest.esperar(() -> ProgramaTest.buscar(w, h -> h instanceof javax.swing.JTextField && "Sin Credito SpA".equals(((javax.swing.JTextField) h).getText())));
		return w;
	}

	static boolean situacion() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog && "Situación de CRÉDITO".equals(((Dialog) w).getTitle())) return true;
		return false;
	}

	// "Seleccionar el cliente.": las cuatro ventanas abren la Situación de CRÉDITO del cliente al elegirlo (ninguna la abría: el servidor no daba el
	// modo y las constantes con que se compara eran otras).
	@Test
	void alSeleccionarElCliente() throws Exception {
		for (int i = 0; i < TITULOS.length; i++) {
			conElCliente(DocumentTypes.CREDIT_DETAIL_ON_CLIENT, i);
			Window s = dialogo("Situación de CRÉDITO");
			assertEquals("Sin Credito SpA", ProgramaTest.enEDT(() -> ((javax.swing.JTextField) campo(s, "customerField")).getText()), TITULOS[i]);
		}
	}

	// "Pasarse en el monto.": no se abre al elegir el cliente, y sí al pasarse de su crédito (0) con 2 x P1, en Emisión de Boleta (mostraba el texto
	// "Crédito sobrepasado": comparaba con el modo de abrirla al elegir el cliente) y en Emisión de Nota de Venta.
	@Test
	void alPasarseEnElMonto() throws Exception {
		for (int i = 0; i < 2; i++) {
			Window w = conElCliente(DocumentTypes.CREDIT_DETAIL_ON_EXCEED, i);
			paso(w, "Siguiente >");
			ProgramaTest.esperar(() -> ProgramaTest.boton(w, "Producto").isShowing());
			Window e = producto(w, "2", "P1");
			clic(e, "Aceptar");
			ProgramaTest.esperar(() -> !e.isShowing());
			assertFalse(ProgramaTest.enEDT(() -> situacion()), TITULOS[i]);
			paso(w, "Siguiente >");
			assertNotNull(ProgramaTest.esperar(() -> situacion()), TITULOS[i]);
		}
	}
}
