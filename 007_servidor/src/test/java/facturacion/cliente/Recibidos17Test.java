package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Invoice;

// Los documentos de compra recibidos (issue 133 item 7): los recargos internos de la factura recibida, contra el servidor prendido aquí.
class Recibidos17Test {

	@TempDir static Path carpeta;

	// Dos conceptos de recargo interno y el producto P3 (el 5, el de linea).
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO ConceptoRecargo(Id, Nombre) VALUES(1, 'FLETE'), (2, 'SEGURO')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P3', 'Caja de tornillos')");
	}

	// Issue 133 item 7. Registro de Factura recibida, 2 x 5.000 y 4 x 2.500, "agregar recargos internos...": cada línea muestra su neto (10.000; era
	// 0); "en $" con FLETE 100 Unitario en la primera y SEGURO 500 Total en la segunda: 10.200 "$100(u)" y 10.500 "$500(t)" (Datos del Recargo interno
	// se cerraba sin mostrarse: leía el concepto en su descripción, vacía; y el Unitario se contaba una vez).
	@Test
	void recargosInternosUnitarioYTotal() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		Invoice d = (Invoice) campo(w, "document");
		enEDT(() -> { d.addLine(linea("2", "5000")); d.addLine(linea("4", "2500")); return null; });
		EventQueue.invokeLater(((AbstractButton) campo(w, "surchargeItem"))::doClick);
		Window r = dialogo("Recargos Internos para aumentar valor de Costo en el Stock");
		JTable t = (JTable) campo(r, "detailTable");
		assertEquals("10000 10000", enEDT(() -> t.getValueAt(0, 6) + " " + t.getValueAt(1, 6)));
		String[][] recargos = {{"FLETE", "unitRadio", "100"}, {"SEGURO", "totalRadio", "500"}};
		for (int f = 0; f < 2; f++) {
			int fila = f;
			enEDT(() -> { t.setRowSelectionInterval(fila, fila); return null; });
			accion(r, "addDetailAmount");
			elegir(dialogo("Seleccione Concepto"), recargos[f][0]);
			Window v = dialogo("Datos del Recargo interno");
			enEDT(() -> {
				((JRadioButton) campo(v, recargos[fila][1])).setSelected(true);
				((JTextField) campo(v, "amountField")).setText(recargos[fila][2]);
				return null;
			});
			clic(v, "Aceptar");
			esperar(() -> !v.isShowing());
		}
		assertEquals("10200 $100(u) 10500 $500(t)", esperar(() -> "".equals(t.getValueAt(1, 7)) ? null
				: t.getValueAt(0, 6) + " " + t.getValueAt(0, 7) + " " + t.getValueAt(1, 6) + " " + t.getValueAt(1, 7)));
		enEDT(() -> { r.dispose(); w.dispose(); return null; });
	}
}
