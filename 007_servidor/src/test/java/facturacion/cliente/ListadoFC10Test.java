package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// La factura-de-compra recibida de un cliente y los documentos del listado combinado, abiertos desde sus listados.
class ListadoFC10Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new reutil.Fecha().toInt();
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Retencion(Id, CodigoSII, Nombre, Descripcion, Porcentaje) VALUES(1, '15', 'IVA RETENIDO PARCIAL', 'Retencion parcial de IVA', 50)",
				// la factura 101 guardada con Id 900, y la factura-de-compra 503 del cliente (sin proveedor), de hoy
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(900, 33, 101, " + hoy + ", 2, 1000, 190, 1190, 1190), "
				+ "(901, 45, 503, " + hoy + ", 2, 4000, 760, 4380, 4380)");
	}

	// Venta con Factura-de-Compra recibida, FC 501 de Constructora Los Robles (10.000 / 1.900, IVA retenido 950, total 10.950) guardada: Modificar,
	// Neto 12.345 y Cancelar la recarga con Neto 10.000, y en Listado de Facturas-de-Compra recibidas de Clientes el doble clic la abre en Consulta de
	// Factura (no se hallaba: findInvoice y loadInvoice de cuatro argumentos leían el cliente como proveedor, y la del cliente se guarda sin él).
	@Test
	void facturaDeCompraSeHallaPorSuCliente() throws Exception {
		Window[] w = FacturaCompraCliente9Test.conRetencion("501", "10000", "1900", "950");
		paso(w[1], "Aceptar");
		esperar(() -> !w[1].isShowing());
		enEDT(() -> { ((JTextField) campo(w[0], "txtTotal")).setText("10950"); return null; });
		paso(w[0], "Guardar");
		esperar(() -> boton(w[0], "Modificar").isEnabled());
		paso(w[0], "Modificar");
		enEDT(() -> { ((JTextField) campo(w[0], "txtNeto")).setText("12345"); return null; });
		paso(w[0], "Cancelar");
		esperar(() -> "10000".equals(((JTextField) campo(w[0], "txtNeto")).getText()));
		assertEquals("10000 1900 10950", textos(w[0], "txtNeto", "txtIva", "txtTotal"));
		enEDT(() -> { w[0].dispose(); return null; });

		EventQueue.invokeLater(() -> new InvoiceListDialog3(null, false));
		Window l = dialogo("Listado de Facturas-de-Compra");
		paso(l, "Consultar");
		Boletas6Test.dobleClick((JTable) campo(l, "invoiceTable"), fila((JTable) campo(l, "invoiceTable"), "501"));
		Window c = dialogo("Consulta de Factura");
		assertEquals("501 10.950", textos(c, "numberField", "totalField"));
		enEDT(() -> { c.dispose(); l.dispose(); return null; });
	}

	// Listado de Facturas, NC y ND emitidas, y Facturas-de-Compra recibidas: el doble clic en la factura 101 (Id 900) la abre en Consulta de Factura
	// ("No existe Factura Electrónica N° 900.": se pasaba su Id como número), y en la factura-de-compra 503 abre sus Retención(es) (no abría nada).
	@Test
	void cadaFilaAbreSuDocumento() throws Exception {
		EventQueue.invokeLater(() -> new SalesListingDialog(null, false));
		Window s = dialogo("Listado de Facturas, Notas Crédito y Débito emitidas, y Facturas-de-Compra recibidas");
		paso(s, "Consultar");
		JTable d = (JTable) campo(s, "tablaDocumentos");
		Boletas6Test.dobleClick(d, fila(d, "101"));
		Window c = dialogo("Consulta de Factura");
		assertEquals("101 1.190", textos(c, "numberField", "totalField"));
		Boletas6Test.dobleClick(d, fila(d, "503"));
		dialogo("Retención(es) en Factura de Compra");
		enEDT(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
	}

	// La fila de la tabla con ese número en la columna 2 (cuando ya está listada).
	static int fila(JTable t, String numero) throws Exception {
		return esperar(() -> {
			for (int r = 0; r < t.getRowCount(); r++) if (numero.equals(("" + t.getValueAt(r, 2)).trim())) return r;
			return null;
		});
	}
}
