package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;

// Guías de Despacho (issue 92, ítems 1 a 4): la guía de recepción con su tipo y su habitación, las direcciones de despacho especiales guardadas y
// el código de cada línea de las entregas programadas.
class Recepcion10Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')", "INSERT INTO Sala(Id, IdCliente, Nombre) VALUES(1, 2, 'Hab 101')");
	}

	// Emisión de Guía de Recepción: Rio Claro, "Ropa de PASAJERO", Hab 101, número 1, 2 × P1, Guardar. Tipo Guía decía "Documento 1018"
	// (DocumentTypes no nombraba los tipos 1018 y 1019), y la guía guardada y el Listado de Guías de Recepción dejaban vacía la Habitación
	// (su nombre se leía de una tabla Habitacion que nada escribe, no de Sala, donde se guardan las habitaciones).
	@Test
	void guiaGuardadaMuestraSuTipoYSuHabitacion() throws Exception {
		EventQueue.invokeLater(() -> new ReceivingGuideDialog((JFrame) null, true, 3));
		elegir(dialogo("Seleccione Cliente"), "Constructora Rio Claro SpA");
		Window tipo = dialogo("Seleccione tipo de ingreso");
		enEDT(() -> { ((JList<?>) buscar(tipo, h -> h instanceof JList)).setSelectedIndex(0); return null; });
		paso(tipo, "Aceptar");
		elegir(dialogo("Seleccione Habitación"), "HAB 101"); // (el selector la muestra en mayúsculas)
		responder("Número de Guía de Recepción?", "1", "OK");
		Window g = dialogo("Guía de Recepción");
		enEDT(() -> { ((JTextField) campo(g, "quantityField")).setText("2"); return null; });
		paso(g, "Agregar Ítem");
		elegir(dialogo("Seleccione Producto"), "P1");
		esperar(() -> ((JTable) campo(g, "detailTable")).getRowCount() == 1);
		paso(g, "Guardar");
		esperar(() -> Integer.valueOf(2).equals(campo(g, "mode")));
		assertEquals("Guía de Recepción de Pasajero Hab 101", textos(g, "typeField", "roomField"));
		reutil.Informe l = AppContext.ReportService.listReceptionGuides(AppContext.Session, 0, -1, null, -1, false, false, false, false, false, false);
		assertEquals("Hab 101", l.get(0, l.getNCol("Habitación")));
		enEDT(() -> { g.dispose(); return null; });
	}
}
