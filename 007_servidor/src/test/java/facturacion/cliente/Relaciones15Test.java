package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Informe;

// La guía recibida hecha de una orden de compra: su relación con ella y su línea editada; el Tipo del Listado de Depósitos, contra el
// servidor prendido aquí.
class Relaciones15Test {

	@TempDir static Path carpeta;

	// Aceros del Cachapoal (proveedor 51) y Aceros del Sur (52, sin guías por facturar que avisar), P1 "Perno hex 10mm"; la cuenta Banco Estado
	// 2345678901 con el depósito de cheques 9201 (40.000, el cheque 4402) y el depósito en efectivo 9202 (12.000).
	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new reutil.Fecha().toInt();
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal Ltda', '78.450.120-5'), (52, 'Aceros del Sur', '76.888.999-6')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Perno hex 10mm')",
				"INSERT INTO CuentaBancaria(Id, Numero, Nombre) VALUES(30, '2345678901', '2345678901')",
				"INSERT INTO Deposito(Id, Fecha, IdCuenta, Monto, Tipo, Descripcion, NumeroComprobante, DeCaja) VALUES(31, " + hoy + ", 30, 40000, 2, 'Deposito cheque 4402', 9201, 0), (32, "
				+ hoy + ", 30, 12000, 1, 'Deposito efectivo', 9202, 1)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto, IdDeposito) VALUES(31, 4402, " + hoy + ", 0, 'CH', 40000, 31)");
	}

	// Una orden de compra de ese proveedor, P1 × 10 a 1.000 (10.000 / 1.900 / 11.900): su número.
	static long orden(int proveedor) throws Exception {
		facturacion.ent.PurchaseOrder o = new facturacion.ent.PurchaseOrder();
		o.supplierId = proveedor;
		facturacion.ent.DocumentLine l = linea("10", "1000");
		l.description = "Perno hex 10mm";
		o.lines.add(l);
		return AppContext.CatalogService.savePurchaseOrder(AppContext.Session, o, new Vector(), false).number;
	}

	// Guía de Despacho recibida, "Usar documento…" > Orden de Compra… con esa orden: la ventana con sus líneas.
	static Window guiaDeOrden(long oc) throws Exception {
		EventQueue.invokeLater(() -> new DispatchNoteDialog((javax.swing.JFrame) null, false));
		Window g = dialogo("Gu\u00eda de Despacho recibida");
		EventQueue.invokeLater(() -> { try { ((JMenuItem) campo(g, "loadOrderItem")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
		responder("N\u00famero de Orden de Compra", "" + oc, "OK");
		assertNotNull(esperar(() -> ((JTable) campo(g, "detailTable")).getRowCount() == 1), "la línea de la orden");
		return g;
	}

	// Guía recibida 701 de la OC con sus 10, guardada: la OC ya no sale en Listado de Órdenes de Compra "sin guía ni factura rel." y no le queda nada
	// por recibir, y la guía no la cuenta entre sus facturas (la guía quedaba sin relación: saveDocument no usaba las órdenes que la ventana manda).
	@Test
	void guiaRecibidaDeOrdenQuedaRelacionadaConElla() throws Exception {
		long oc = orden(51);
		Window g = guiaDeOrden(oc);
		try {
			enEDT(() -> { ((JRadioButton) campo(g, "guideRadio")).setSelected(true); ((JTextField) campo(g, "guideNumberField")).setText("701"); return null; });
			paso(g, "Siguiente >"); // detalle
			paso(g, "Siguiente >"); // más datos
			paso(g, "Siguiente >"); // el paso de stock se salta: observaciones
			paso(g, "Guardar");
			assertNotNull(esperar(() -> boton(g, "TERMINAR").isEnabled()), "guardada");
		} finally { enEDT(() -> { g.dispose(); return null; }); }
		Informe sinGuia = AppContext.ReportService.listPurchaseOrders(AppContext.Session, 0, 51, null, -1, false, true, true, false);
		assertEquals(-1, NotasOrdenes11Test.fila(sinGuia, oc));
		assertEquals(0, ((facturacion.ent.DocumentLine) AppContext.CatalogService.getPurchaseOrder(AppContext.Session, oc, DocumentTypes.PURCHASE_ORDER).lines.get(0))
				.pendingQuantity.signum());
		Informe guias = AppContext.ReportService.listarGuiasRecibidas(AppContext.Session, 0, 51, null, false, false, false, -1);
		assertEquals("701 null", guias.get(0, 2) + " " + guias.get(0, 6));
	}

	// La línea de la OC editada de 10 a 6 (doble click, Detalle del Producto en el Documento, Aceptar): 6 × 1.000 = 6.000, y los totales 6.000 / 1.140
	// / 7.140 (quedaban 10.000 / 1.900 / 11.900: DispatchGuide.replaceLine no recalculaba).
	@Test
	void lineaEditadaDeGuiaRecibidaRecalculaTotales() throws Exception {
		Window g = guiaDeOrden(orden(52));
		try {
			JTable t = (JTable) campo(g, "detailTable");
			Boletas6Test.dobleClick(t, 0);
			Window e = dialogo("Detalle del Producto en el Documento");
			enEDT(() -> { ((JTextField) campo(e, "quantityField")).setText("6"); return null; });
			paso(e, "Aceptar");
			String[] visto = new String[1];
			esperar(() -> (visto[0] = ((JTextField) campo(g, "netField")).getText() + " " + ((JTextField) campo(g, "ivaField")).getText() + " "
					+ ((JTextField) campo(g, "totalField")).getText() + " " + t.getValueAt(0, 5)).startsWith("6000"));
			assertEquals("6000 1140 7140 6.000", visto[0]);
		} finally { enEDT(() -> { g.dispose(); return null; }); }
	}

	// Tesorería > Caja y Bancos > Listado de Depósitos, Consultar: el Tipo de 9201 es "Depósito de Cheques" y el de 9202 "Depósito en Efectivo", los
	// nombres de su filtro Tipo (mostraba 2 y 1, los códigos).
	@Test
	void listadoDeDepositosMuestraElNombreDelTipo() throws Exception {
		EventQueue.invokeLater(() -> new ListadoDepositos((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Dep\u00f3sitos");
		try {
			clic(w, "Consultar");
			JTable t = (JTable) campo(w, "tablaListado");
			assertEquals("9201 Depósito de Cheques 9202 Depósito en Efectivo", esperar(() -> t.getRowCount() == 2
					? t.getValueAt(0, 1) + " " + t.getValueAt(0, 2) + " " + t.getValueAt(1, 1) + " " + t.getValueAt(1, 2) : null));
		} finally { enEDT(() -> { w.dispose(); return null; }); }
	}
}
