package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;

// Ventanas de listados contra el servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class Listados6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '76.111.222-8'), (3, 'Ferreteria El Clavo Ltda', '77.333.444-5')",
				"MERGE INTO TipoCliente(Id, Nombre) KEY(Id) VALUES(7, 'Mayorista')");
	}

	// Listado de Clientes, Cambiar Tipo a Mayorista de El Clavo: la ventana lo muestra en su columna Tipo, y el RUT queda en la suya.
	@Test
	void cambiarTipoLoMuestraEnLaColumnaTipo() throws Exception {
		EventQueue.invokeLater(() -> new CustomerListDialog((javax.swing.JFrame) null, false));
		Window lista = VentasVentanasTest.dialogo("Listado de Clientes");
		VentasVentanasTest.clic(lista, "Consultar");
		JTable t = (JTable) VentasVentanasTest.campo(lista, "clientsTable");
		int fila = esperar(() -> {
			for (int r = 0; r < t.getRowCount(); r++) if ("Ferreteria El Clavo Ltda".equals("" + t.getValueAt(r, 1))) { t.setRowSelectionInterval(r, r); return r; }
			return null;
		});
		JButton cambiar = (JButton) VentasVentanasTest.campo(lista, "changeTypeButton");
		EventQueue.invokeLater(cambiar::doClick);
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Tipo de Cliente"), "Mayorista");
		int tipo = enEDT(() -> { for (int c = 0; c < t.getColumnCount(); c++) if ("Tipo".equals(t.getColumnName(c))) return c; return -1; });
		assertEquals("Mayorista", esperar(() -> "Mayorista".equals("" + t.getValueAt(fila, tipo)) ? "Mayorista" : null));
		assertEquals("77.333.444-5", enEDT(() -> "" + t.getValueAt(fila, 0)));
		enEDT(() -> { lista.dispose(); return null; });
	}
}
