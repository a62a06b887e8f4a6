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

// Contra el servidor prendido aquí: FAC 1 (Id 71) de Constructora Andina SpA (2), P1 2 x 10.000, vence el 20-12 y se paga
// el 23-12 (23.800); FAC 2 (Id 72) de Comercial Sur Ltda (3), S1 (servicio) 1 x 5.000, vence el 20-12 y se paga el 27-12 (5.950); este año.
class Informes22Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int a = java.time.LocalDate.now().getYear() * 10000;
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.086.428-5'),"
				+ " (3, 'Comercial Sur Ltda', '78.345.120-4')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, TipoItem) VALUES(5, 'P1', 'Taladro percutor', 0), (6, 'S1', 'Instalación', 4)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, Neto, IVA, Total) VALUES(71, 30, 1, " + (a + 1220) + ", "
				+ (a + 1220) + ", 2, 20000, 3800, 23800), (72, 30, 2, " + (a + 1220) + ", " + (a + 1220) + ", 3, 5000, 950, 5950)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(71, 1, 5, 2, 10000, 20000), (72, 1, 6, 1, 5000, 5000)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(81, 1, " + (a + 1223) + ", 2, 'EF', 23800), (82, 2, " + (a + 1227)
				+ ", 3, 'EF', 5950)",
				"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(81, 71, 23800), (82, 72, 5950)");
	}

	// Las filas de la tabla (esas columnas) al Consultar, y lo que abre el doble click en cada fila: la ventana de ese título y el texto de su campo.
	static String filasYFichas(Window w, String tabla, int[] columnas, String[] titulos, String campo) throws Exception {
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, tabla);
		String s = ProgramaTest.esperar(() -> {
			String f = "";
			for (int r = 0; r < t.getRowCount(); r++) for (int c : columnas) f += t.getValueAt(r, c) + (c == columnas[columnas.length - 1] ? ", " : " ");
			return f.isEmpty() ? null : f;
		});
		for (int r = 0; r < titulos.length; r++) {
			Boletas6Test.dobleClick(t, r);
			Window d = dialogo(titulos[r]);
			s += "| " + textos(d, campo);
			ProgramaTest.enEDT(() -> { d.dispose(); return null; });
		}
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
		return s;
	}

	// Ventas por Cliente por Mes: el doble click abre la ficha del cliente de cada fila (NullPointerException: el informe no daba IdCliente).
	@Test
	void ventasPorClientePorMesAbreCadaCliente() throws Exception {
		EventQueue.invokeLater(() -> new SalesByClientMonthDialog((javax.swing.JFrame) null, false));
		assertEquals("Constructora Andina SpA 20000, Comercial Sur Ltda 5000, | Constructora Andina SpA| Comercial Sur Ltda", filasYFichas(
				dialogo("Ventas por Cliente por Mes"), "dataTable", new int[] {0, 13}, new String[] {"Datos de Clientes", "Datos de Clientes"}, "nameField"));
	}

	// Total de Pagos por Producto: el doble click abre la ficha del servicio S1 y la del producto P1 (NullPointerException: sin IdProducto ni
	// tipo, que la ventana lee como Long).
	@Test
	void pagosPorProductoAbreCadaFicha() throws Exception {
		EventQueue.invokeLater(() -> new ProductPaymentTotalsDialog((javax.swing.JFrame) null, false));
		assertEquals("S1 5950, P1 23800, | S1| P1", filasYFichas(dialogo("Informe de Total de Pagos por Producto"), "resultTable", new int[] {0, 2},
				new String[] {"Ficha de Servicios", "Detalles del Producto"}, "codeField"));
	}

	// Promedio Días de Atraso: 7 y 3 días, y el doble click abre la ficha del cliente de cada fila (NullPointerException: sin IdCliente).
	@Test
	void diasDeAtrasoAbreCadaCliente() throws Exception {
		EventQueue.invokeLater(() -> new AverageDaysLateReportDialog((javax.swing.JFrame) null, false));
		assertEquals("Comercial Sur Ltda 7, Constructora Andina SpA 3, | Comercial Sur Ltda| Constructora Andina SpA", filasYFichas(
				dialogo("Informe de Promedio Días de Atraso por Cliente"), "dataTable", new int[] {2, 3}, new String[] {"Datos de Clientes", "Datos de Clientes"},
				"nameField"));
	}
}
