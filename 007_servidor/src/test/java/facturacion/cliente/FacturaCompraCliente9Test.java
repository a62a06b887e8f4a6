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

// Venta con Factura-de-Compra recibida (issue 87, ítem 3): la retención de IVA que se le indica, contra el servidor prendido aquí.
class FacturaCompraCliente9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Retencion(Id, CodigoSII, Nombre, Descripcion, Porcentaje) VALUES(1, '15', 'IVA RETENIDO PARCIAL', 'Retencion parcial de IVA', 50)");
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
