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

// Listado de Facturas y Notas de Crédito/Débito, c/PDFs y Período Contable (InvoiceListDialog5) contra el servidor prendido aquí: Constructora Andina
// SpA (2) con BOL 1 (Id 71), FAC 5 (Id 72) y NC 1 (Id 73).
class Listado21Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.086.428-5')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(71, 35, 1, 20261219, 2, 20000, 3800, 23800),"
				+ " (72, 30, 5, 20261219, 2, 20000, 3800, 23800), (73, 60, 1, 20261219, 2, 5000, 950, 5950)");
	}

	// Consultar lista la factura y la nota de crédito, sin la boleta, y el doble click en la factura abre su Consulta de Factura (daba
	// NullPointerException: el informe no traía el extra Tipo, y en la columna 2 iba la fecha, no el número).
	@Test
	void dobleClickAbreLaFactura() throws Exception {
		EventQueue.invokeLater(() -> new InvoiceListDialog5((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Facturas y Notas de Crédito/Débito");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "documentsTable");
		String filas = ProgramaTest.esperar(() -> {
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) s += t.getValueAt(f, 0) + " " + t.getValueAt(f, 2) + ", ";
			return s.isEmpty() ? null : s;
		});
		Boletas6Test.dobleClick(t, 0);
		assertEquals("FAC 5, NC 1, | Factura 5", filas + "| " + textos(dialogo("Consulta de Factura"), "typeField", "numberField"));
	}
}
