package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.SCon;

// Emisión de Boleta abierta con el botón Boleta de la ventana principal, contra el servidor prendido aquí.
class Split18Test {

	@TempDir static Path carpeta;

	// P1 x 1 (23.800) pagado con TC 10.000 y efectivo 13.800: guardada la boleta, el "Crédito sobrepasado" de la
	// segunda ventana (el C.P.E.) se cierra con un clic de verdad en Cerrar (la boleta, modal, bloqueaba al C.P.E., su hermana: sólo doClick servía).
	@Test
	void comprobanteDeBoletaPartidaTomaElClic() throws Exception {
		Programa p = ProgramaTest.entrar(carpeta);
		for (String c : new String[] {"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 20000, 23800)",
				"MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Descripcion NOT LIKE '*EXCEP%'"})
			SCon.ejecutarAparte(AppContext.Session, c);
		reutil.Permiso.permisos = AppContext.AuthService.getPermisos(AppContext.Session);
		EventQueue.invokeLater(p.boletaButton::doClick);
		Window b = dialogo("Emisión de Boleta");
		clic(b, "BUSCAR");
		Window s = dialogo("Seleccione Cliente");
		escribir(s, "searchField", "Robles");
		elegir(s, "Constructora Los Robles Ltda");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(b, "rbBoletaConIvaElectronica")).setSelected(true); return null; });
		paso(b, "Siguiente >");
		Boletas18Test.p1(b);
		hastaMasDatos(b);
		paso(b, "Siguiente >");
		Boletas15Test.pagoPartido(b);
		Window credito = esperar(() -> { avisos(); return ventana(javax.swing.JDialog.class, "Crédito sobrepasado"); });
		assertNotNull(credito, "el Crédito sobrepasado del C.P.E.");
		Point cerrar = enEDT(() -> { credito.toFront(); javax.swing.AbstractButton c = boton(credito, "Cerrar");
			Point q = c.getLocationOnScreen(); return new Point(q.x + c.getWidth() / 2, q.y + c.getHeight() / 2); });
		Thread.sleep(500);
		Robot r = new Robot();
		r.mouseMove(cerrar.x, cerrar.y);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		boolean cerrado = esperar(() -> !credito.isShowing()) != null;
		for (Window w : Window.getWindows()) if (w != p) enEDT(() -> { w.dispose(); return null; });
		assertTrue(cerrado, "Crédito sobrepasado cerrado con el clic");
	}
}
