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

// Venta con Factura-de-Compra recibida: la retención de IVA que se le indica y sus listados, contra el servidor prendido aquí.
class FacturaCompraCliente9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Retencion(Id, CodigoSII, Nombre, Descripcion, Porcentaje) VALUES(1, '15', 'IVA RETENIDO PARCIAL', 'Retencion parcial de IVA', 50)",
				// una factura de venta de hoy al mismo cliente (el listado de documentos parte con el período de las últimas semanas)
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(900, 33, 101, " + new reutil.Fecha().toInt() + ", 2, 1000, 190, 1190, 1190)");
	}

	// La factura-de-compra con ese número, neto e IVA en Venta con Factura-de-Compra recibida, y en "ver" la retención IVA RETENIDO PARCIAL por ese
	// monto en pesos: el diálogo de retenciones con su fila, aún abierto.
	static Window[] conRetencion(String numero, String neto, String iva, String retenido) throws Exception {
		enEDT(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; }); // las que dejó otra prueba
		EventQueue.invokeLater(() -> new FacturaCompraDialog(null, false, 3));
		Window f = dialogo("Venta con Factura-de-Compra recibida");
		enEDT(() -> {
			((JTextField) campo(f, "txtNumero")).setText(numero);
			((facturacion.ent.Invoice) campo(f, "factura")).issueDate = new reutil.Fecha();
			((JTextField) campo(f, "txtNeto")).setText(neto);
			((JTextField) campo(f, "txtIva")).setText(iva);
			return null;
		});
		accion(f, "seleccionarCliente");
		elegir(dialogo("Seleccione Cliente"), "Constructora Los Robles Ltda");
		javax.swing.JLabel ver = (javax.swing.JLabel) campo(f, "lblVerRetenciones");
		EventQueue.invokeLater(() -> ver.dispatchEvent(new java.awt.event.MouseEvent(ver, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		Window r = dialogo("Retención(es) en el documento");
		paso(r, "Agregar");
		elegir(dialogo("Seleccione Retención"), "IVA RETENIDO PARCIAL");
		Window v = dialogo("Valor de Retención");
		enEDT(() -> { ((javax.swing.JCheckBox) campo(v, "calculateCheckBox")).setSelected(false); return null; });
		javax.swing.JButton monto = (javax.swing.JButton) campo(v, "amountButton");
		EventQueue.invokeLater(monto::doClick);
		responder("Monto impuesto?", retenido, "OK");
		paso(v, "Aceptar");
		esperar(() -> !v.isShowing());
		return new Window[] {f, r};
	}

	// Una retención de IVA de 50 % (código SII 15) por 950 sobre 10.000 + 1.900: su fila muestra su Código SII, su Tasa y su monto, y al cerrar el
	// diálogo el IVA retenido es 950 (Retencion no era un TaxWithholding: ClassCastException en FacturaCompraDialog:637 y quedaba 0; la fila mostraba
	// 0, sin tasa ni monto).
	@Test
	void retencionDeIvaDaSuMonto() throws Exception {
		Window[] w = conRetencion("501", "10000", "1900", "950");
		JTable t = (JTable) campo(w[1], "tablaRetenciones");
		assertEquals("15 IVA RETENIDO PARCIAL 50 950", enEDT(() -> filas(t, 0, 1, 3, 4)));
		paso(w[1], "Aceptar");
		JTextField retenido = (JTextField) campo(w[0], "txtRetencion");
		esperar(() -> "950".equals(retenido.getText()));
		assertEquals("950", textos(w[0], "txtRetencion"));
		enEDT(() -> { w[0].dispose(); return null; });
	}

	// Guardada, la factura-de-compra 502 (20.000 / 3.800, total 21.900) está en Listado de Facturas-de-Compra recibidas de Clientes y en Listado de
	// Facturas, NC y ND emitidas, y Facturas-de-Compra recibidas, con sus cifras (ninguno listaba los tipos 45 y 46); la factura de venta 101 sigue sólo
	// en el segundo.
	@Test
	void facturaDeCompraGuardadaSeLista() throws Exception {
		Window[] w = conRetencion("502", "20000", "3800", "1900");
		paso(w[1], "Aceptar");
		esperar(() -> !w[1].isShowing());
		enEDT(() -> { ((JTextField) campo(w[0], "txtTotal")).setText("21900"); return null; });
		paso(w[0], "Guardar");
		assertNotNull(esperar(() -> !((javax.swing.JButton) campo(w[0], "btnGuardar")).isEnabled()), "guardada");
		enEDT(() -> { w[0].dispose(); return null; });

		EventQueue.invokeLater(() -> new InvoiceListDialog3(null, false));
		Window l = dialogo("Listado de Facturas-de-Compra");
		paso(l, "Consultar");
		JTable t = (JTable) campo(l, "invoiceTable");
		assertEquals("FC 502 Constructora Los Robles Ltda 20000 3800 21900", esperar(() -> t.getRowCount() > 0 ? filas(t, 0, 2, 3, 7, 8, 9) : null));
		enEDT(() -> { l.dispose(); return null; });

		EventQueue.invokeLater(() -> new SalesListingDialog(null, false));
		Window s = dialogo("Listado de Facturas, Notas Crédito y Débito emitidas, y Facturas-de-Compra recibidas");
		paso(s, "Consultar");
		JTable d = (JTable) campo(s, "tablaDocumentos");
		assertEquals("FE 101 Constructora Los Robles Ltda 1000 190 1190 | FC 502 Constructora Los Robles Ltda 20000 3800 21900",
				esperar(() -> d.getRowCount() > 1 ? filas(d, 0, 2, 3, 6, 7, 8) : null));
		enEDT(() -> { s.dispose(); return null; });
	}

	// Esas columnas de cada fila de la tabla, separadas por espacios, y las filas por " | ".
	static String filas(JTable t, int... cols) {
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < t.getRowCount(); r++) {
			if (r > 0) s.append(" |");
			for (int c : cols) s.append(s.length() == 0 ? "" : " ").append(("" + t.getValueAt(r, c)).trim());
		}
		return s.toString();
	}
}
