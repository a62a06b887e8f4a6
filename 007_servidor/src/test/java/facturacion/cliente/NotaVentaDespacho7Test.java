package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;

// El "Despachamos A" de una nota de venta en su Consulta, contra el servidor prendido aquí.
class NotaVentaDespacho7Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes'), (2, 'Providencia')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, 10000000)",
				"INSERT INTO SucursalCliente(Id, IdCliente, Nombre, Direccion, IdComuna) VALUES(1, 2, 'Obra Vitacura', 'Av. Kennedy 9000', 2)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')");
	}

	// Consulta de Nota de Venta de una nota nueva de Los Robles, y "Despachamos A" "..." con la fila de esa dirección: el texto del campo.
	static String despachoElegido(Window c, String direccion) throws Exception {
		accion(c, "pickShipTo");
		elegir(dialogo("Seleccione Direcci\u00f3n"), direccion);
		JTextField campo = (JTextField) campo(c, "txtDespacho");
		return esperar(() -> campo.getText().startsWith(direccion) ? campo.getText() : null);
	}

	static Window consulta(long numero) throws Exception {
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		return dialogo("Consulta de Nota de Venta");
	}

	static long nota() throws Exception {
		facturacion.ent.NotaVenta n = new facturacion.ent.NotaVenta();
		n.clientId = 2;
		n.lines.add(linea("1", "10000"));
		return AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
	}

	// La dirección propia del cliente está en la lista (no estaba) y da su calle y su comuna (daba "Los Militares 5150, ": su fila no llevaba el id de la comuna).
	@Test
	void direccionPropiaConSuComuna() throws Exception {
		Window c = consulta(nota());
		assertEquals("Los Militares 5150, Las Condes", despachoElegido(c, "Los Militares 5150"));
		enEDT(() -> { c.dispose(); return null; });
	}

	// Modificar, la sucursal del cliente y Guardar: la nota se abre despachada allí (saveNote no guardaba el "Despachamos A").
	@Test
	void consultaGuardaElDespacho() throws Exception {
		long numero = nota();
		Window c = consulta(numero);
		clic(c, "Modificar");
		despachoElegido(c, "Av. Kennedy 9000");
		clic(c, "Guardar");
		esperar(() -> !((javax.swing.JButton) campo(c, "btnGuardar")).isEnabled());
		enEDT(() -> { c.dispose(); return null; });
		Window otra = consulta(numero);
		assertEquals("Av. Kennedy 9000, Providencia", enEDT(() -> ((JTextField) campo(otra, "txtDespacho")).getText()));
		enEDT(() -> { otra.dispose(); return null; });
	}
}
