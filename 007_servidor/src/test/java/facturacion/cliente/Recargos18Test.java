package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DetailSurcharge;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.GlobalSurcharge;
import facturacion.ent.Invoice;
import facturacion.ent.MissingItem;

// Los recargos internos de Registro de Factura recibida: los "en %" y los globales, y los guardados con la factura, que
// vuelven al registrar otra similar y van al costo de lo que entra a bodega, contra el servidor prendido aquí.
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

	// Registro de Factura recibida, 2 x 5.000 y 4 x 2.500, "agregar recargos internos...": "en %" de la segunda línea (ARANCEL 6 %)
	// y los globales "en %" (BODEGAJE 10 %) y "en $" (FLETE 1.000) eligen su concepto en Seleccione Concepto (abrían Seleccione Recargo, y su
	// Product2 daba ClassCastException): Total Neto 10.000 + 1.000 + 500 y 10.000 + 600 + 1.000 + 500.
	@Test
	void recargosEnPorcentajeYGlobales() throws Exception {
		Window[] ventanas = Recibidos17Test.recargosDeDosLineas();
		Window w = ventanas[0], r = ventanas[1];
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

	// FE de ese número del proveedor 3, guardada con Guardar de Registro de Factura recibida: 2 x 5.000 de P3 con FLETE $100 unitario y 4 x 2.500 de P4
	// con SEGURO $500 total y ARANCEL 6 %, globales BODEGAJE 10 % y FLETE $1.000; todo entra a la bodega 1.
	static void guardada(int numero) throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		Invoice d = (Invoice) campo(w, "document");
		enEDT(() -> {
			d.supplierId = 3;
			d.documentType = DocumentTypes.ELECTRONIC_INVOICE;
			d.number = numero;
			DocumentLine p3 = linea("2", "5000"), p4 = linea("4", "2500");
			p4.productId = 6;
			p3.surcharges.add(recargo(3, "0", "100", 1));
			p4.surcharges.add(recargo(4, "0", "500", 0));
			p4.surcharges.add(recargo(1, "6", "0", 0));
			d.addLine(p3);
			d.addLine(p4);
			d.addGlobalSurcharge(global(2, "10", "0"));
			d.addGlobalSurcharge(global(3, "0", "1000"));
			for (DocumentLine l : new DocumentLine[] {p3, p4}) {
				MissingItem m = new MissingItem();
				m.productId = l.productId;
				m.quantity = l.quantity;
				m.warehouseId = 1;
				((Vector) campo(w, "stockLines")).add(m);
			}
			return null;
		});
		accion(w, "save");
		esperar(() -> (Boolean) campo(w, "finished") ? true : null);
		enEDT(() -> { w.dispose(); return null; });
	}

	static DetailSurcharge recargo(int concepto, String porcentaje, String monto, int unitario) {
		DetailSurcharge s = new DetailSurcharge();
		s.conceptId = concepto;
		s.percent = new BigDecimal(porcentaje);
		s.amount = new BigDecimal(monto);
		s.amountType = unitario;
		s.process = 1;
		return s;
	}

	static GlobalSurcharge global(int concepto, String porcentaje, String monto) {
		GlobalSurcharge g = new GlobalSurcharge();
		g.conceptId = concepto;
		g.percent = new BigDecimal(porcentaje);
		g.amount = new BigDecimal(monto);
		g.process = 1;
		return g;
	}

	// La FE 1001 guardada con sus recargos: "registrar otra SIMILAR" trae los de sus líneas a la ventana de recargos (10.200 "$100(u)",
	// 11.100 "$500(t), 6%"), y la factura que lee la Consulta de Invoice trae los dos globales (se perdían todos al guardar).
	@Test
	void recargosGuardadosVuelven() throws Exception {
		guardada(1001);
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		accion(w, "useSimilarInvoice");
		Window b = dialogo("Ingrese N° de la Invoice");
		enEDT(() -> {
			((JRadioButton) campo(b, "electronicRadio")).setSelected(true);
			((JTextField) campo(b, "referenceField")).setText("1001");
			return null;
		});
		clic(b, "Aceptar");
		esperar(() -> ((Invoice) campo(w, "document")).lines.size() == 2 ? true : null);
		EventQueue.invokeLater(((AbstractButton) campo(w, "surchargeItem"))::doClick);
		Window r = dialogo("Recargos Internos para aumentar valor de Costo en el Stock");
		JTable t = (JTable) campo(r, "detailTable");
		int id = AppContext.DataAccess.findInvoice(AppContext.Session, 1001, DocumentTypes.ELECTRONIC_INVOICE, 3).id;
		Invoice leida = AppContext.DataAccess.findInvoiceById(AppContext.Session, id, DocumentTypes.ELECTRONIC_INVOICE).invoice;
		assertEquals("10200 $100(u) 11100 $500(t), 6% 2", enEDT(() -> t.getValueAt(0, 6) + " " + t.getValueAt(0, 7) + " " + t.getValueAt(1, 6) + " "
				+ t.getValueAt(1, 7) + " " + leida.globalSurcharges.size()));
		enEDT(() -> { r.dispose(); w.dispose(); return null; });
	}

	// Lo que entra a bodega con la FE 1002 toma su costo con los recargos internos: P3 (10.000 + 200 + 1.000 + 500) / 2 = 5.850,
	// P4 (10.000 + 500 + 600 + 1.000 + 500) / 4 = 3.150 (eran 5.000 y 2.500, sin ellos).
	@Test
	void recargosAlCosto() throws Exception {
		guardada(1002);
		assertEquals("5850 3150", AppContext.CatalogService.getProductPrice(AppContext.Session, 5).stripTrailingZeros().toPlainString() + " "
				+ AppContext.CatalogService.getProductPrice(AppContext.Session, 6).stripTrailingZeros().toPlainString());
	}
}
