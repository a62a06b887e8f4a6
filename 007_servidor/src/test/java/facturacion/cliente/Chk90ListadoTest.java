package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// El listado combinado de facturas, notas y facturas-de-compra: cada fila abre su documento aunque otro tenga por Id su número (issue 90, ítem 2).
class Chk90ListadoTest {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new reutil.Fecha().toInt();
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.123.456-0')",
				// la factura 1 guardada con Id 6, y la factura 6 del mismo cliente con Id 7
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(6, 30, 1, " + hoy + ", 2, 6000, 1140, 7140, 7140), "
				+ "(7, 30, 6, " + hoy + ", 2, 100, 19, 119, 119)");
	}

	// Listado de Facturas, Notas Crédito y Débito emitidas, y Facturas-de-Compra recibidas: elegida la factura 1 (Id 6), el doble clic en la factura 6
	// abría Consulta de Factura N° 1, 7.140 (y el detalle seguía siendo el de la 1): la ventana comparaba el número de la fila (columna 2) con el Id del
	// documento ya leído y, por ser iguales, no leía la factura 6.
	@Test
	void otraFilaConElNumeroDelIdAbreLaSuya() throws Exception {
		EventQueue.invokeLater(() -> new SalesListingDialog(null, false));
		Window s = dialogo("Listado de Facturas, Notas Crédito y Débito emitidas, y Facturas-de-Compra recibidas");
		paso(s, "Consultar");
		JTable d = (JTable) campo(s, "tablaDocumentos");
		int uno = ListadoFC10Test.fila(d, "1"), seis = ListadoFC10Test.fila(d, "6");
		enEDT(() -> { d.setRowSelectionInterval(uno, uno); return null; });
		Boletas6Test.dobleClick(d, seis);
		Window c = dialogo("Consulta de Factura");
		assertEquals("6 119", textos(c, "numberField", "totalField"));
		enEDT(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
	}
}
