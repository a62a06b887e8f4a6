package facturacion.cliente;

import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Issue 159 ítem 7 contra el servidor prendido aquí: Constructora Los Robles Ltda (2) con los contactos Ana Rojas y Bruno Díaz, Comercial
// Tamarugal SpA (3) con Carla Soto.
class Fichas22Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre) VALUES(2, 'Constructora Los Robles Ltda'), (3, 'Comercial Tamarugal SpA')",
				"INSERT INTO ContactoCliente(Id, Nombre, IdCliente, Email) VALUES(11, 'Ana Rojas', 2, 'arojas@robles.cl'), (12, 'Bruno Díaz', 2, 'bdiaz@robles.cl'),"
				+ " (13, 'Carla Soto', 3, 'csoto@tamarugal.cl')");
	}

	// Ítem 7. Listado de Contactos, Consultar, doble click en Carla Soto y en Bruno Díaz: cada uno abre su ficha de contacto (NullPointerException
	// en ContactsDialog: el informe no traía el extra "id").
	@Test
	void listadoDeContactosAbreElContacto() throws Exception {
		EventQueue.invokeLater(() -> new ContactsDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Contactos");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "contactsTable");
		String abiertos = ProgramaTest.esperar(() -> t.getRowCount() == 3 ? "" + t.getValueAt(0, 0) + ", " + t.getValueAt(2, 0) : null);
		for (int fila : new int[] {0, 2}) {
			Boletas6Test.dobleClick(t, fila);
			Window c = dialogo("Datos de Contactos");
			abiertos += " | " + textos(c, "nameField", "emailField");
			ProgramaTest.enEDT(() -> { c.dispose(); return null; });
		}
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
		assertEquals("Carla Soto (Comercial Tamarugal SpA), Bruno Díaz (Constructora Los Robles Ltda) | Carla Soto csoto@tamarugal.cl | Bruno Díaz bdiaz@robles.cl",
				abiertos);
	}
}
