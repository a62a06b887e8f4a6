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

// El listado combinado de facturas, notas y facturas-de-compra: cada fila abre su documento aunque otro tenga por Id su número.
class ListadoFilas10Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new reutil.Fecha().toInt();
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Ferreteria Norte Ltda', '77.111.222-6')",
				"INSERT INTO Retencion(Id, CodigoSII, Nombre, Descripcion, Porcentaje) VALUES(1, '15', 'IVA RETENIDO PARCIAL', 'Retencion parcial de IVA', 50)",
				// la factura 1 guardada con Id 6, la factura 6 del mismo cliente con Id 7, y la factura-de-compra 501 emitida al proveedor 2
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdProveedor, Compra, Neto, IVA, Total, Saldo) VALUES(6, 30, 1, " + hoy + ", 2, 0, 0, 6000, 1140, 7140, 7140), "
				+ "(7, 30, 6, " + hoy + ", 2, 0, 0, 100, 19, 119, 119), (8, 45, 501, " + hoy + ", 0, 2, 1, 2000, 380, 2380, 2380)");
	}

	// Venta con Factura-de-Compra recibida, FC 501 del cliente 2 (10.000 / 1.900, IVA retenido 950, total 10.950) guardada, Modificar, Neto 12.345 y
	// Cancelar: vuelve con Neto 10.000 y su retenido (volvía la factura-de-compra 501 emitida al proveedor 2, 2.000 / 380 / 2.380: se buscaba primero
	// como proveedor el cliente que da la ventana).
	@Test
	void facturaDeCompraDelClienteNoEsLaDelProveedor() throws Exception {
		Window[] w = FacturaCompraCliente9Test.conRetencion("501", "10000", "1900", "950");
		paso(w[1], "Aceptar");
		esperar(() -> !w[1].isShowing());
		enEDT(() -> { ((javax.swing.JTextField) campo(w[0], "txtTotal")).setText("10950"); return null; });
		paso(w[0], "Guardar");
		esperar(() -> boton(w[0], "Modificar").isEnabled());
		paso(w[0], "Modificar");
		enEDT(() -> { ((javax.swing.JTextField) campo(w[0], "txtNeto")).setText("12345"); return null; });
		paso(w[0], "Cancelar");
		esperar(() -> !"12345".equals(((javax.swing.JTextField) campo(w[0], "txtNeto")).getText()));
		assertEquals("10000 1900 950 10950", textos(w[0], "txtNeto", "txtIva", "txtRetencion", "txtTotal"));
		enEDT(() -> { w[0].dispose(); return null; });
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
