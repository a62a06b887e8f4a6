/*
 * Runs the client end to end against a server started in the test, and holds the static helpers
 * that other test classes import. `entrar` starts the server on free ports with its data in the
 * temporary folder, writes `config_rmi.txt` for the client, starts `Launcher`, logs in as ADMIN
 * and waits for the main window. The test then opens several dialogs in turn. Each step starts the
 * action with `invokeLater` and polls with `esperar` until the expected window or field appears.
 */
package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.servidor.Servidor;
import reutil.ConectorCliente;

// El cliente como lo arranca el README (Launcher) contra el servidor prendido aquí: login de ADMIN,
// la carga habilita los menús, y Archivo > Cambiar Contraseña abre su ventana.
class ProgramaTest {

	@TempDir static Path carpeta;

	/**
	 * Binding to port 0 lets the OS choose a free port. The socket is closed on return, so the
	 * server can bind that number.
	 */
	static int puertoLibre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	/**
	 * Polls about 30 seconds (300 tries, 100 ms apart), evaluating `c` on the EDT each time. Null
	 * and `Boolean.FALSE` both mean not ready, so it serves lookups and boolean conditions alike.
	 * It returns null on timeout.
	 */
	static <T> T esperar(Callable<T> c) throws Exception {
		for (int i = 0; i < 300; i++) {
			T t = enEDT(c);
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * `invokeAndWait` blocks until `c` has run on the EDT, so this must not be called from the EDT
	 * itself. The one-slot array carries the result out of the lambda. Checked exceptions are
	 * rethrown wrapped.
	 */
	static <T> T enEDT(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		EventQueue.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); } });
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	/**
	 * Depth-first search that returns the first match in component order, or null. A `JMenu` is
	 * searched through `getMenuComponents`, since its items live in its popup rather than among
	 * its children.
	 */
	static Component buscar(Container c, Predicate<Component> p) {
		for (Component h : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (p.test(h)) return h;
			if (h instanceof Container && (h = buscar((Container) h, p)) != null) return h;
		}
		return null;
	}

	static AbstractButton boton(Container c, String texto) {
		return (AbstractButton) buscar(c, h -> h instanceof AbstractButton && texto.equals(((AbstractButton) h).getText()));
	}

	/**
	 * The title is read by casting to `JDialog`. A non-null `titulo` therefore requires `tipo` to
	 * be `JDialog` or a subclass.
	 */
	static Window ventana(Class<?> tipo, String titulo) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && tipo.isInstance(w) && (titulo == null || titulo.equals(((JDialog) w).getTitle())))
				return w;
		return null;
	}

	// El servidor prendido aquí en puertos libres con H2 en la carpeta, y el cliente arrancado como lo arranca el README (Launcher), con el login
	// de ADMIN: su ventana principal, ya habilitada por la carga.
	static Programa entrar(Path carpeta) throws Exception {
		// No file is written at that path, so the properties start from whatever `leerConfig`
		// returns without a file. The lines below override the ports, the data folder and the
		// admin password.
		Properties config = Servidor.leerConfig(carpeta.resolve("no_existe.txt").toString());
		int puerto = puertoLibre();
		config.setProperty("puertoRMI", "" + puerto);
		config.setProperty("puertoDatos", "" + puertoLibre());
		config.setProperty("carpetaDatos", carpeta.toString());
		config.setProperty("claveAdmin", "admin99");
		Servidor.iniciar(config);
		// The client reads the server address from this file in the working directory, so it must
		// be written before `Launcher` runs.
		try (FileWriter w = new FileWriter("config_rmi.txt")) { w.write("localhost:" + puerto + "\n\n"); }
		// This snapshot keeps windows left open by earlier tests from being taken as the new login
		// or main window.
		List<Window> antes = Arrays.asList(Window.getWindows());
		EventQueue.invokeLater(new Launcher());
		Window login = esperar(() -> {
			for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof ConectorCliente && !antes.contains(w)) return w;
			return null;
		});
		assertNotNull(login, "la ventana de conexión");
		// `JPasswordField` extends `JTextField`, so it is excluded to find the user field.
		EventQueue.invokeLater(() -> {
			((JTextField) buscar(login, h -> h instanceof JTextField && !(h instanceof JPasswordField) && h.isShowing())).setText("ADMIN");
			((JTextField) buscar(login, h -> h instanceof JPasswordField && h.isShowing())).setText("admin99");
			boton(login, "Iniciar").doClick();
		});
		// The test treats an enabled `miInvoices` as the sign that loading has finished.
		return esperar(() -> {
			for (Window w : Window.getWindows()) if (w instanceof Programa && !antes.contains(w) && ((Programa) w).miInvoices.isEnabled()) return (Programa) w;
			return null;
		});
	}

	@Test
	void entraComoAdminYAbreUnaVentanaDelMenu() throws Exception {
		Programa p = entrar(carpeta);
		assertNotNull(p, "la ventana principal habilitada tras la carga");
		// The company RUT is the first space-separated token of the label.
		assertEquals("11.111.111-1", enEDT(() -> p.companyLabel.getText()).split(" ")[0]);

		// Archivo > Recuperar Respaldos > Respaldo de un Libro: el libro se elige de la lista de libros (el primero se guarda con Id 2).
		facturacion.app.AppContext.DataAccess.createSalesBook(facturacion.app.AppContext.Session, reutil.Periodo.hoy());
		EventQueue.invokeLater(() -> boton(p.getJMenuBar().getMenu(0), "Respaldo de un Libro...").doClick());
		Window libros = esperar(() -> ventana(JDialog.class, "Seleccione Libro de Venta"));
		assertNotNull(libros, "la lista de libros");
		// Exactly one sales book was created just above, so the list must show one row.
		assertEquals(1, (int) enEDT(() -> ((JTable) buscar(libros, h -> h instanceof JTable)).getRowCount()));
		EventQueue.invokeLater(libros::dispose);

		// Acuse de Recibo: el recinto elegido de una bodega lleva su dirección.
		facturacion.ent.Warehouse w = new facturacion.ent.Warehouse();
		w.name = "BODEGA NORTE";
		w.address = "Camino Lo Boza 500";
		facturacion.app.AppContext.DataAccess.insertWarehouse(facturacion.app.AppContext.Session, w);
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.supplier = new facturacion.ent.Supplier2();
		EventQueue.invokeLater(() -> new ReceiptAcknowledgementDialog((JDialog) null, true, 0, 33, f));
		Window acuse = esperar(() -> ventana(JDialog.class, "Acuse de Recibo según Ley 19.983"));
		EventQueue.invokeLater(() -> boton(acuse, "Bodega...").doClick());
		Window bodegas = esperar(() -> ventana(JDialog.class, "Seleccione Bodega"));
		JTable t = (JTable) buscar(bodegas, h -> h instanceof JTable);
		EventQueue.invokeLater(() -> {
			// Column 1 holds the warehouse name. Selecting the row and clicking Aceptar in the
			// same EDT task keeps that order.
			for (int i = 0; i < t.getRowCount(); i++) if ("BODEGA NORTE".equals(t.getValueAt(i, 1))) t.setRowSelectionInterval(i, i);
			boton(bodegas, "Aceptar").doClick();
		});
		assertNotNull(esperar(() -> buscar(acuse, h -> h instanceof JTextField && "BODEGA NORTE, Camino Lo Boza 500".equals(((JTextField) h).getText()))));
		EventQueue.invokeLater(acuse::dispose);

		// Compras > Emisión de Factura-de-Compra: su "Pago..." abre el pago de la factura guardada (abierta modal, la ventana tomaba por JDialog
		// la principal, su dueña).
		reutil.SCon.ejecutarAparte(facturacion.app.AppContext.Session, "INSERT INTO Proveedor(Id, Nombre) VALUES(61, 'Aceros Sur')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(6101, 1, 45, 1, 20261215, 61, 23800, 23800)",
				"MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Descripcion NOT LIKE '*EXCEP%'");
		// Permissions were granted straight in the database, so the client-side copy is reloaded
		// before opening the purchase menu.
		reutil.Permiso.permisos = facturacion.app.AppContext.AuthService.getPermisos(facturacion.app.AppContext.Session);
		EventQueue.invokeLater(() -> boton(p.getJMenuBar().getMenu(2), "Emisión de Factura-de-Compra...").doClick());
		Window fc = esperar(() -> { VentasVentanasTest.avisos(); return ventana(PurchaseInvoiceDialog3.class, null); });
		EventQueue.invokeLater(() -> {
			try {
				// Number 1, type 45 and supplier 61 match document 6101 inserted above, so the
				// payment dialog opens on that saved invoice.
				facturacion.ent.Invoice fc1 = (facturacion.ent.Invoice) VentasVentanasTest.campo(fc, "invoice");
				fc1.number = 1;
				fc1.documentType = 45;
				fc1.supplierId = 61;
				// The handler is private, so it is reached by reflection, with a null event.
				java.lang.reflect.Method m = PurchaseInvoiceDialog3.class.getDeclaredMethod("openPaymentDialog", java.awt.event.ActionEvent.class);
				m.setAccessible(true);
				m.invoke(fc, (Object) null);
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		assertNotNull(esperar(() -> ventana(JDialog.class, "Registro de Pago sobre Documento")), "el pago de la factura");
		EventQueue.invokeLater(fc::dispose);

		EventQueue.invokeLater(() -> boton(p.getJMenuBar().getMenu(0), "Cambiar Contraseña...").doClick());
		assertNotNull(esperar(() -> ventana(JDialog.class, "Modificación de Contraseña")), "la ventana abierta desde el menú");
	}
}
