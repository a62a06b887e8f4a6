package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Cylinder;
import facturacion.ent.WorkOrder3;

// Emisión de Orden de Trabajo de Etiquetas y sus Z Cilindros: el cilindro hecho en Mantención de Z Cilindros (su medida) es el Z
// que el selector lista y busca y el que toma la orden.
class OrdenEtiquetas9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Prensa(Id, Nombre) VALUES(1, 'Prensa Mark Andy 2200')", "INSERT INTO Sustrato(Id, Nombre) VALUES(1, 'Papel couche adhesivo')");
	}

	// Seleccione Z Cilindros > Agregar Nueva, 96 con Activo marcado, Guardar: la orden toma Z 96 (NullPointerException en pickZCylinders, dientes null),
	// con su desarrollo 96 x 3,175 = 304,8 y la repetición de 2 repeticiones 152,4; Guardar la deja con su número en el Listado de Órdenes de Trabajo.
	@Test
	void cilindroNuevoDaSuZALaOrdenQueSeGuarda() throws Exception {
		EventQueue.invokeLater(() -> new WorkOrderDialog3((JFrame) null, true, true));
		responder("Cargar de Cotización?", null, "No");
		Window ot = dialogo("Consulta de Orden de Trabajo");
		accion(ot, "pickZCylinders");
		paso(dialogo("Seleccione Z Cilindros"), "Agregar Nueva");
		Window m = dialogo("Mantención de Z Cilindros");
		enEDT(() -> { ((JTextField) campo(m, "measureField")).setText("96"); return null; });
		paso(m, "Guardar");
		esperar(() -> !m.isShowing());
		WorkOrder3 o = (WorkOrder3) campo(ot, "workOrder");
		enEDT(() -> {
			o.clientId = 2;
			o.pressId = 1;
			o.substrateId = 1;
			((JComboBox<?>) campo(ot, "comboShape")).setSelectedIndex(1);
			((JRadioButton) campo(ot, "rbYes")).setSelected(true);
			String[][] campos = {{"fieldColors", "1"}, {"fieldWidth", "80"}, {"fieldAdvance", "100"}, {"fieldBands", "3"}, {"fieldRepetitions", "2"},
					{"fieldMeters", "330"}, {"fieldRequestedLabels", "5000"}};
			for (String[] c : campos) ((JTextField) campo(ot, c[0])).setText(c[1]);
			return null;
		});
		assertEquals("96 304,800 152,400", textos(ot, "fieldZCylinders", "fieldDevelopment", "fieldRepetition"));
		accion(ot, "addPantone");
		responder("Pantone", "PMS 286 C", "OK");
		esperar(() -> o.pantones.size() == 1);
		paso(ot, "Guardar");
		assertNotNull(esperar(() -> ((JTextField) campo(ot, "fieldOrderNumber")).getText().length() > 0), "el número de la orden guardada");
		reutil.Informe l = AppContext.ReportService.listWorkOrders(AppContext.Session, 0, -1, null, -1);
		assertEquals(1, l.size());
		assertTrue(("" + l.getFila(0)).contains(textos(ot, "fieldOrderNumber") + ", Constructora Rio Claro SpA"), "" + l.getFila(0));
		enEDT(() -> { ot.dispose(); return null; });
	}

	// Mantención de Z Cilindros, 120 con Activo marcado y 104 sin marcar: Seleccione Z Cilindros lista el 120 en Activos, el 104 en Inactivos y los dos
	// en Ambos (no listaba ninguno: el servidor leía Activos como Estado 1, y la Medida de texto daba "Can not set java.math.BigDecimal field"), y
	// "104" + Enter lo encuentra ("No se encuentra cilindro con ese Z.": lo buscaba en una columna Z vacía).
	@Test
	void cilindrosSeListanPorSuEstadoYSeBuscanPorSuZ() throws Exception {
		EventQueue.invokeLater(() -> new CylinderDialog((JFrame) null, true));
		Window m = dialogo("Mantención de Z Cilindros");
		for (String z : new String[] {"120", "104"}) {
			paso(m, "Agregar");
			enEDT(() -> {
				((JTextField) campo(m, "measureField")).setText(z);
				((JCheckBox) campo(m, "activeCheckBox")).setSelected(z.equals("120"));
				return null;
			});
			paso(m, "Guardar");
			esperar(() -> boton(m, "Agregar").isEnabled());
		}
		enEDT(() -> { m.dispose(); return null; });
		EventQueue.invokeLater(() -> new CylinderDialog2((javax.swing.JDialog) null, true));
		CylinderDialog2 s = (CylinderDialog2) dialogo("Seleccione Z Cilindros");
		JTable t = (JTable) campo(s, "resultTable");
		StringBuilder listas = new StringBuilder();
		for (String filtro : new String[] {"Activos", "Inactivos", "Ambos"}) {
			clic(s, filtro);
			listas.append(enEDT(() -> {
				StringBuilder z = new StringBuilder(" " + filtro + ":");
				for (int i = 0; i < t.getRowCount(); i++) z.append(' ').append(t.getValueAt(i, 0));
				return z;
			}));
		}
		assertTrue(listas.toString().matches(" Activos:( 96)? 120 Inactivos: 104 Ambos:( 96)? 104 120"), listas.toString()); // (el 96 de la otra prueba)
		EventQueue.invokeLater(() -> {
			try {
				JTextField b = (JTextField) campo(s, "searchField");
				b.setText("104");
				b.postActionEvent();
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		esperar(() -> !s.isShowing());
		Cylinder c = (Cylinder) s.getResult();
		assertEquals("104 1", c.measure + " " + c.status);
	}
}
