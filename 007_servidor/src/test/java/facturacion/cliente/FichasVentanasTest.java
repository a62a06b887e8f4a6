package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.servidor.Servidor;
import reutil.SCon;
import reutil.Usuario;

// Fichas abiertas como las abre el programa, contra el servidor prendido aquí (los servicios y la sesión de ADMIN en AppContext).
class FichasVentanasTest {

	@TempDir static Path carpeta;

	@BeforeAll
	static void prender() throws Exception {
		Properties config = Servidor.leerConfig(carpeta.resolve("no_existe.txt").toString());
		int puerto = puertoLibre();
		config.setProperty("puertoRMI", "" + puerto);
		config.setProperty("puertoDatos", "" + puertoLibre());
		config.setProperty("carpetaDatos", carpeta.toString());
		config.setProperty("rutEmpresa", "47.474.747-4");
		config.setProperty("claveAdmin", "admin99");
		Servidor.iniciar(config);
		AppContext.Session = new Usuario();
		AppContext.Session.nick = "ADMIN";
		AppContext.Session.setPassword("admin99");
		AppContext.Session.idEmpresa = "47.474.747-4";
		AppContext.DataAccess = (DataAccessI) Naming.lookup("rmi://localhost:" + puerto + "/DataAccess");
		AppContext.CatalogService = (CatalogServiceI) Naming.lookup("rmi://localhost:" + puerto + "/CatalogService");
	}

	static Object campo(Object o, String nombre) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(o);
	}

	// Datos de Clientes (NUEVO): un RUT con dígito verificador errado se rechaza como en las otras fichas; el correcto se graba con puntos.
	@Test
	void fichaDeClienteRechazaRutErrado() throws Exception {
		EventQueue.invokeLater(() -> new ClientDialog((JDialog) null, false, -1, true));
		ClientDialog ficha = (ClientDialog) esperar(() -> ventana(ClientDialog.class, null));
		enEDT(() -> { ((JTextField) campo(ficha, "rutField")).setText("76.345.678-4"); ((JTextField) campo(ficha, "nameField")).setText("Comercial Norte"); return null; });
		EventQueue.invokeLater(() -> boton(ficha, "Grabar").doClick());
		Window aviso = esperar(() -> ventana(JDialog.class, "Información"));
		assertNotNull(aviso, "el aviso");
		assertEquals("El RUT no es correcto", enEDT(() -> ((JOptionPane) buscar(aviso, h -> h instanceof JOptionPane)).getMessage()));
		enEDT(() -> { aviso.dispose(); ((JTextField) campo(ficha, "rutField")).setText("76345678-1"); return null; });
		EventQueue.invokeLater(() -> boton(ficha, "Grabar").doClick());
		assertNotNull(esperar(() -> !ficha.isShowing()), "la ficha se cierra al grabar");
		assertEquals("76.345.678-1", AppContext.DataAccess.getClient(AppContext.Session, 2).rut);
	}

	// Ficha Vehículo (Patente y Modelo): Buscar abre la lista de los vehículos de despacho, los que la ficha graba, y carga el elegido.
	@Test
	void fichaVehiculoEncuentraLoGrabado() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO VehiculoDespacho(Id, Patente, Modelo) VALUES(5, 'KLRT-45', 'Hyundai Porter')");
		EventQueue.invokeLater(() -> new VehicleBasicDialog((JFrame) null, false));
		VehicleBasicDialog ficha = (VehicleBasicDialog) esperar(() -> ventana(VehicleBasicDialog.class, null));
		EventQueue.invokeLater(() -> boton(ficha, "Buscar").doClick());
		Window lista = esperar(() -> ventana(VehicleSelectDialogSimple.class, null));
		assertNotNull(lista, "la lista de vehículos de despacho");
		enEDT(() -> { ((JTable) buscar(lista, h -> h instanceof JTable)).setRowSelectionInterval(0, 0); boton(lista, "Aceptar").doClick(); return null; });
		assertEquals("KLRT-45", esperar(() -> { String p = ((JTextField) campo(ficha, "plateField")).getText(); return p.isEmpty() ? null : p; }));
	}
}
