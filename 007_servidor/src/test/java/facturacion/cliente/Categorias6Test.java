package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Cargo;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;

// Ventanas de empleados contra el servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class Categorias6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta);
	}

	// Datos de Empleados abierto en un empleado con dos cargos: cada línea de la lista Cargos dice su cargo y su código.
	@Test
	void listaDeCargosMuestraCargoYCodigo() throws Exception {
		Employee e = new Employee();
		e.name = "Maria Lopez Vera";
		for (String[] c : new String[][] {{"Jefe de Bodega", "JB1"}, {"Vendedor Terreno", "VT1"}}) {
			EmployeeAssignment a = new EmployeeAssignment();
			a.cargo = new Cargo();
			a.cargo.name = c[0];
			a.cargo.id = AppContext.DataAccess.insertCargo(AppContext.Session, a.cargo);
			a.code = c[1];
			e.cargos.add(a);
		}
		int id = AppContext.DataAccess.insertEmployee(AppContext.Session, e);
		EventQueue.invokeLater(() -> new EmployeeDetailDialog((javax.swing.JDialog) null, false, id));
		EmployeeDetailDialog d = (EmployeeDetailDialog) ProgramaTest.esperar(() -> ProgramaTest.ventana(EmployeeDetailDialog.class, null));
		String lineas = ProgramaTest.enEDT(() -> {
			JList l = (JList) VentasVentanasTest.campo(d, "cargoList");
			StringBuilder t = new StringBuilder();
			for (int i = 0; i < l.getModel().getSize(); i++)
				t.append(((JLabel) l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(i), i, false, false)).getText()).append('|');
			d.dispose();
			return t.toString();
		});
		assertEquals("Jefe de Bodega (JB1)|Vendedor Terreno (VT1)|", lineas);
	}
}
