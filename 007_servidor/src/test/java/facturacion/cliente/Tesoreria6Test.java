package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;

// Ventanas de informes contra el servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class Tesoreria6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Categoria(Id, Nombre, IdClasificacion) VALUES(51, 'Herramientas', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria) VALUES(51, 'P1', 'Martillo', 51), (52, 'P2', 'Tornillos', 0)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, Neto, IVA, Total) VALUES(51, 33, 51, 20261201, 36000, 6840, 42840)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(51, 1, 51, 6, 5000, 30000), (51, 2, 52, 3, 2000, 6000)",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(61, 'Comercial Sur SpA', '77.222.333-1'), (62, 'Constructora Andina Ltda', '76.111.111-6')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(69, 'Factoring Sur S.A.', '96.555.444-0')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, Total, Saldo) VALUES(61, 33, 61, 20261201, 20261231, 61, 119000, 119000), "
				+ "(62, 33, 62, 20261202, 20270115, 62, 238000, 238000)");
	}

	// Factoring de Facturas, Modificar Asignación del pago del factoring (Montos por Factura): cada factura con su monto cedido y su vencimiento, y
	// "Repartir el $" divide el pago en proporción a lo cedido (leía 0 y null, y repartir daba ArithmeticException: / by zero). Guardado y abierto
	// otra vez, muestra lo asignado a cada factura y se guarda igual (mostraba 0; repartido otra vez, Guardar decía "El monto indicado suma $ 600000 en vez de $ 300000").
	@Test
	void montosPorFacturaDelFactoringRepartenLoCedido() throws Exception {
		facturacion.ent.FactoringOperation f = new facturacion.ent.FactoringOperation();
		f.fecha = new reutil.Fecha(20261210);
		f.proveedorId = 69;
		for (int idFactura : new int[] {61, 62}) {
			facturacion.ent.FactoringDetail det = new facturacion.ent.FactoringDetail();
			det.facturaId = idFactura;
			f.addLine(det);
		}
		int id = AppContext.DataAccess.createFactoring(AppContext.Session, f);
		facturacion.ent.Payment pago = new facturacion.ent.Payment();
		pago.type = "EF";
		pago.date = new reutil.Fecha(20261210);
		pago.amount = new java.math.BigDecimal(300000);
		pago.documentId = id; // como lo registra PaymentRecordDialog
		int idPago = AppContext.CatalogService.insertPayment(AppContext.Session, pago);
		java.awt.EventQueue.invokeLater(() -> new FactoringDialog((javax.swing.JDialog) null, false, id));
		Window w = VentasVentanasTest.dialogo("Factoring de Facturas");
		JTable pagos = (JTable) VentasVentanasTest.campo(w, "tablaPagosFactoring");
		ProgramaTest.esperar(() -> pagos.getRowCount() == 1);
		ProgramaTest.enEDT(() -> { ((javax.swing.JTabbedPane) VentasVentanasTest.campo(w, "pestanasDetalle")).setSelectedIndex(1); pagos.setRowSelectionInterval(0, 0); return null; });
		VentasVentanasTest.clic(w, "Modificar Asignación");
		Window m = VentasVentanasTest.dialogo("Montos por Factura");
		JTable t = (JTable) VentasVentanasTest.campo(m, "table");
		assertEquals("31-12-2026 119000 15-01-2027 238000", ProgramaTest.enEDT(() -> t.getValueAt(0, 4) + " " + t.getValueAt(0, 5) + " " + t.getValueAt(1, 4) + " " + t.getValueAt(1, 5)));
		ProgramaTest.enEDT(() -> { t.selectAll(); return null; });
		VentasVentanasTest.clic(m, "Repartir el $");
		ProgramaTest.esperar(() -> !"0".equals("" + t.getValueAt(1, 6)));
		assertEquals("100000 200000", ProgramaTest.enEDT(() -> t.getValueAt(0, 6) + " " + t.getValueAt(1, 6)));
		VentasVentanasTest.clic(m, "Guardar");
		ProgramaTest.esperar(() -> !m.isShowing());
		ProgramaTest.enEDT(() -> { pagos.setRowSelectionInterval(0, 0); return null; });
		VentasVentanasTest.clic(w, "Modificar Asignación");
		Window m2 = ProgramaTest.esperar(() -> ProgramaTest.ventana(InvoiceAssignmentDialog.class, "Montos por Factura"));
		JTable t2 = (JTable) VentasVentanasTest.campo(m2, "table");
		assertEquals("100000 200000", ProgramaTest.enEDT(() -> t2.getValueAt(0, 6) + " " + t2.getValueAt(1, 6)));
		VentasVentanasTest.clic(m2, "Guardar");
		assertEquals(Boolean.TRUE, ProgramaTest.esperar(() -> !m2.isShowing()));
		String asignado = "";
		for (Object a : AppContext.CatalogService.getPayment(AppContext.Session, idPago).allocations)
			asignado += ((facturacion.ent.PaymentAllocation) a).documentId + " " + ((facturacion.ent.PaymentAllocation) a).amount + " ";
		assertEquals("61 100000 62 200000 ", asignado);
		ProgramaTest.enEDT(() -> { m2.dispose(); w.dispose(); return null; });
	}

	// Informe de Ventas por Categoría, Ver Gráfico: el gráfico de sus dos filas se dibuja (su serie sin nombre daba NullPointerException en cada
	// pintada y la ventana quedaba en blanco), con un punto por categoría.
	@Test
	void ventasPorCategoriaDibujaSuGrafico() throws Exception {
		java.awt.EventQueue.invokeLater(() -> new VentasCategoriaDialog((javax.swing.JFrame) null, false));
		Window w = VentasVentanasTest.dialogo("Informe de Ventas por Categoría");
		VentasVentanasTest.clic(w, "Consultar");
		JTable t = (JTable) VentasVentanasTest.campo(w, "tablaResumen");
		ProgramaTest.esperar(() -> t.getRowCount() == 2);
		VentasVentanasTest.clic(w, "Ver Gráfico");
		Window g = VentasVentanasTest.dialogo("Gráfico");
		BufferedImage img = new BufferedImage(720, 400, BufferedImage.TYPE_INT_RGB);
		ProgramaTest.enEDT(() -> { g.paint(img.getGraphics()); return null; });
		reutil.GraficoTiempo grafico = (reutil.GraficoTiempo) VentasVentanasTest.campo(g, "grafico");
		assertEquals("(sin categoría) Herramientas", grafico.gds.get(0).datos.get(0).nombre + " " + grafico.gds.get(0).datos.get(1).nombre);
		ProgramaTest.enEDT(() -> { g.dispose(); w.dispose(); return null; });
	}
}
