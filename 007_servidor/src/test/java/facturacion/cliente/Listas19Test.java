package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Listado de Asignaciones Cliente - Lista de Precios con las listas parciales de los clientes, contra el servidor prendido aquí.
class Listas19Test {

	@TempDir static Path carpeta;

	// Rio Claro con la lista parcial "Parcial Constructoras" y sin lista global propia; Andina con la global "Lista Mayorista" y la misma parcial;
	// Juan Perez sin ninguna.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO ListaPrecios(Id, Nombre, Tipo) VALUES(2, 'Parcial Constructoras', 1), (3, 'Lista Mayorista', 0)",
				"INSERT INTO Cliente(Id, Nombre, Rut, IdListaPrecios, IdListaParcial) VALUES(2, 'Constructora Rio Claro Ltda', '76.111.222-8', 0, 2),"
				+ " (3, 'Constructora Andina SpA', '77.222.333-1', 3, 2), (4, 'Juan Perez Soto', '12.345.678-5', 0, 0)");
	}

	// Ordenado por Lista de Precios y Cliente, sin filtro muestra la lista global (o la por defecto) y la parcial de cada cliente, y la cuenta de
	// clientes; filtrado por la lista parcial, sus dos clientes; por la global, Andina (mostraba sólo la global: todas "(por defecto)" salvo
	// Andina, y la lista parcial no daba filas).
	@Test
	void asignacionesConLaListaParcial() throws Exception {
		EventQueue.invokeLater(() -> new ClientAssignDialog((JFrame) null, false));
		Window w = dialogo("Listado de Asignaciones Cliente - Lista de Precios");
		enEDT(() -> { ((JComboBox<?>) campo(w, "orderCombo")).setSelectedIndex(3); return null; });
		String leidas = consulta(w) + " : " + enEDT(() -> ((reutil.Informe) campo(w, "resultSet")).getTotal("Clientes"));
		for (String lista : new String[] { "Parcial Constructoras", "Lista Mayorista" }) {
			accion(w, "pickPriceList");
			Listas18Test.listaElegida(lista);
			leidas += " || " + consulta(w);
		}
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("(cliente genérico) (por defecto) Global | Constructora Rio Claro Ltda (por defecto) Global | Juan Perez Soto (por defecto) Global |"
				+ " Constructora Andina SpA Lista Mayorista Global | Constructora Andina SpA Parcial Constructoras Parcial |"
				+ " Constructora Rio Claro Ltda Parcial Constructoras Parcial : 4"
				+ " || Constructora Andina SpA Parcial Constructoras Parcial | Constructora Rio Claro Ltda Parcial Constructoras Parcial"
				+ " || Constructora Andina SpA Lista Mayorista Global", leidas);
	}

	// Consultar: cliente, lista y asignación de cada fila.
	static String consulta(Window w) throws Exception {
		clic(w, "Consultar");
		return enEDT(() -> FacturaCompraCliente9Test.filas((JTable) campo(w, "table"), 1, 3, 4));
	}
}
