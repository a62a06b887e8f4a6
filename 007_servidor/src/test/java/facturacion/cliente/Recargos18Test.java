package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.Invoice;

// Los recargos internos de Registro de Factura recibida (issue 140 item 4): los "en %" y los globales, contra el servidor prendido aquí.
class Recargos18Test {

	@TempDir static Path carpeta;

	// Los conceptos de recargo interno, el proveedor 3 y sus productos P3 y P4 (5 y 6), que llevan stock.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO ConceptoRecargo(Id, Nombre) VALUES(1, 'ARANCEL'), (2, 'BODEGAJE'), (3, 'FLETE'), (4, 'SEGURO')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(3, 'Distribuidora Sur Ltda', '77.123.456-9')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(5, 'P3', 'Caja de tornillos', 1), (6, 'P4', 'Tarugo plastico 8mm', 1)");
	}

	// Issue 140 item 4. Registro de Factura recibida, 2 x 5.000 y 4 x 2.500, "agregar recargos internos...": "en %" de la segunda línea (ARANCEL 6 %)
	// y los globales "en %" (BODEGAJE 10 %) y "en $" (FLETE 1.000) eligen su concepto en Seleccione Concepto (abrían Seleccione Recargo, y su
	// Product2 daba ClassCastException): Total Neto 10.000 + 1.000 + 500 y 10.000 + 600 + 1.000 + 500.
	@Test
	void recargosEnPorcentajeYGlobales() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		Invoice d = (Invoice) campo(w, "document");
		enEDT(() -> { d.addLine(linea("2", "5000")); d.addLine(linea("4", "2500")); return null; });
		EventQueue.invokeLater(((AbstractButton) campo(w, "surchargeItem"))::doClick);
		Window r = dialogo("Recargos Internos para aumentar valor de Costo en el Stock");
		JTable t = (JTable) campo(r, "detailTable");
		enEDT(() -> { t.setRowSelectionInterval(1, 1); return null; });
		String[][] pasos = {{"addDetailPercent", "ARANCEL", "Porcentaje? (%)", "6"}, {"addGlobalPercent", "BODEGAJE", "Porcentaje del neto? (%)", "10"},
				{"addGlobalAmount", "FLETE", "Total NETO? ($)", "1000"}};
		for (String[] p : pasos) {
			accion(r, p[0]);
			elegir(dialogo("Seleccione Concepto"), p[1]);
			responder(p[2], p[3], "OK");
		}
		assertEquals("11500 12100 6%", esperar(() -> ((JTable) campo(r, "globalTable")).getRowCount() < 2 ? null
				: t.getValueAt(0, 6) + " " + t.getValueAt(1, 6) + " " + t.getValueAt(1, 7)));
		enEDT(() -> { r.dispose(); w.dispose(); return null; });
	}
}
