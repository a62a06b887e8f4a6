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

// Contra el servidor prendido aquí: Constructora Los Robles Ltda (2) con los contactos Ana Rojas y Bruno Díaz, Comercial
// Tamarugal SpA (3) con Carla Soto; el mandante Agrícola Santa Rita Ltda (4) con BOL 1, BOL 2 y FAC 1; el vendedor Pedro Vendedor Uno (3) con
// las cotizaciones 1 (Los Robles, de ayer) y 2 (Tamarugal, de hoy).
class Fichas22Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new reutil.Fecha().toInt(), ayer = reutil.UtilFechas.sumarDias(new reutil.Fecha(), -1).toInt();
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre) VALUES(2, 'Constructora Los Robles Ltda'), (3, 'Comercial Tamarugal SpA')",
				"INSERT INTO ContactoCliente(Id, Nombre, IdCliente, Email) VALUES(11, 'Ana Rojas', 2, 'arojas@robles.cl'), (12, 'Bruno Díaz', 2, 'bdiaz@robles.cl'),"
				+ " (13, 'Carla Soto', 3, 'csoto@tamarugal.cl')",
				"INSERT INTO Cliente(Id, Nombre, EsMandante) VALUES(4, 'Agrícola Santa Rita Ltda', 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(81, 35, 1, 20261217, 4, 10000, 1900, 11900),"
				+ " (82, 35, 2, 20261218, 4, 20000, 3800, 23800), (83, 30, 1, 20261219, 4, 20000, 3800, 23800)",
				"INSERT INTO Empleado(Id, Nombre) VALUES(3, 'Pedro Vendedor Uno')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(3, 'V01')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, IdVendedor, Neto, IVA, Total) VALUES(91, 1002, 1, " + ayer + ", " + ayer
				+ ", 2, 3, 20000, 3800, 23800), (92, 1002, 2, " + hoy + ", " + hoy + ", 3, 3, 36000, 6840, 42840)");
	}

	// Listado de Contactos, Consultar, doble click en Carla Soto y en Bruno Díaz: cada uno abre su ficha de contacto (NullPointerException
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

	// Datos de Mandantes, "Últimos Documentos Tributarios": FAC 1, BOL 2, BOL 1; doble click en BOL 2 abre su Consulta de Boleta y en FAC 1
	// su Consulta de Factura (ClassCastException Long a Integer en MandanteDialog: la columna 2 era el total y no había extra Tipo).
	@Test
	void ultimosDocumentosDelMandanteAbrenElDocumento() throws Exception {
		EventQueue.invokeLater(() -> new MandanteDialog((javax.swing.JDialog) null, false, 4, false));
		Window w = dialogo("Datos de Mandantes");
		JTable t = (JTable) campo(w, "tablaUltimosDocs");
		String filas = ProgramaTest.esperar(() -> {
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) s += t.getValueAt(f, 0) + " " + t.getValueAt(f, 2) + ", ";
			return s.isEmpty() ? null : s;
		});
		Boletas6Test.dobleClick(t, 1);
		Window b = dialogo("Consulta de Boleta");
		filas += "| " + textos(b, "numberField", "clientField");
		ProgramaTest.enEDT(() -> { b.dispose(); return null; });
		Boletas6Test.dobleClick(t, 0);
		Window f = dialogo("Consulta de Factura");
		filas += " | " + textos(f, "typeField", "numberField");
		ProgramaTest.enEDT(() -> { f.dispose(); w.dispose(); return null; });
		assertEquals("FAC 1, BOL 2, BOL 1, | 2 Agrícola Santa Rita Ltda | Factura 1", filas);
	}

	// Datos de Vendedores, "Últimas Cotizaciones" (2 y 1): doble click en cada una abre su Consulta de Cotización (ClassCastException Fecha a
	// Integer en SellerDialog: la columna 1 era la fecha).
	@Test
	void ultimasCotizacionesDelVendedorAbrenLaCotizacion() throws Exception {
		EventQueue.invokeLater(() -> new SellerDialog((javax.swing.JDialog) null, false, 3, false));
		Window w = dialogo("Datos de Vendedores");
		JTable t = (JTable) campo(w, "quotesTable");
		String abiertas = ProgramaTest.esperar(() -> t.getRowCount() == 2 ? "" : null);
		for (int fila = 0; fila < 2; fila++) {
			Boletas6Test.dobleClick(t, fila);
			Window c = dialogo("Consulta de Cotización");
			abiertas += t.getValueAt(fila, 1) + ": " + textos(c, "numberField", "clientField") + ", ";
			ProgramaTest.enEDT(() -> { c.dispose(); return null; });
		}
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
		assertEquals("2: 2 Comercial Tamarugal SpA, 1: 1 Constructora Los Robles Ltda, ", abiertas);
	}
}
