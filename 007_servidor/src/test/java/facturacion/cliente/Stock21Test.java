package facturacion.cliente;

import static facturacion.cliente.Stock20Test.movido;
import static facturacion.cliente.VentasVentanasTest.linea;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;

// El stock de las guías contra el servidor prendido aquí, con los datos de Stock20Test: P1 (Id 5) lleva stock; BODEGA NORTE (Id 2);
// "Emitir GUÍA" marcada.
class Stock21Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		Stock20Test.carpeta = carpeta;
		Stock20Test.conectar();
	}

	// Despacho a Cliente de 3 P1 y traslado de PRINCIPAL a NORTE de 4 P1, cada paso de stock cambiado a 2; leídas y guardadas otra vez sin
	// cambio (Consulta de Guía de Despacho emitida, Modificar, Guardar): siguen moviendo 2 (movían 3, y 4 / 4).
	@Test
	void guardadaDeNuevoMueveLoDeSuPaso() throws Exception {
		String movido = "";
		for (int traslado = 0; traslado <= 1; traslado++) {
			DispatchGuide g = new DispatchGuide();
			g.tipo = g.documentType = DocumentTypes.PAPER_GUIDE;
			g.clientId = 2 - 2 * traslado;
			g.bodegaId = 1;
			g.originWarehouseId = traslado;
			g.destWarehouseId = 2 * traslado;
			g.lines.add(linea("" + (3 + traslado), "10000"));
			StockAllocator paso = new StockAllocator(g.lines, new Vector(), false);
			paso.useWarehouse(DocumentTypes.defaultWarehouse);
			paso.setItemQuantity(0, new BigDecimal(2));
			long n = (traslado == 1 ? AppContext.DataAccess.saveDispatch(AppContext.Session, g, paso.copyUpdates())
					: AppContext.DataAccess.guardarGuia(AppContext.Session, g, paso.copyUpdates())).number;
			g = AppContext.DataAccess.loadGuide(AppContext.Session, n, g.tipo, 0);
			AppContext.DataAccess.saveGuide(AppContext.Session, g);
			movido += movido(g.id) + " ";
		}
		assertEquals("5:1:-2 5:1:-2,5:2:2 ", movido);
	}

	// "Advertencia de Falta de Stock" de Despacho a Cliente y la del traslado, 20 P1 con su código en productCode (como los agregan las ventanas)
	// y 3 S1: su Código es P1 (vacío); la del traslado sin S1 y con las columnas de su tabla (la ventana caía sin ellas).
	@Test
	void faltaDeStockConSuCodigo() throws Exception {
		DocumentLine l = linea("20", "10000");
		l.productCode = "P1";
		Vector v = new Vector(java.util.List.of(l, Stock20Test.s1("3")));
		reutil.Informe t = AppContext.DataAccess.stockShortages(AppContext.Session, v, 1, false);
		assertEquals("P1 P1 1 Faltante", AppContext.DataAccess.checkStock(AppContext.Session, v).get(0, 0) + " " + t.get(0, 0) + " " + t.size() + " "
				+ t.getModeloTabla().getColumnName(4));
	}

	// Asignación de Lotes de Vencimiento de un vale de entrada (línea 1, 10 P1): Modificar, Agregar Lote, 4 del lote L-7401, Guardar; Modificar,
	// Eliminar Lote, Cancelar: la línea vuelve a su lote guardado (Guardar caía al guardar la copia de las líneas).
	@Test
	void lotesGuardadosVuelvenAlCancelar() throws Exception {
		for (String c : new String[] { "INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(7401, 1006, 7401, 20261221)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(7401, 1, 5, 10, 0, 0)",
				"INSERT INTO Lote(Id, IdProducto, Numero, Codigo, Vencimiento) VALUES(7401, 5, 1, 'L-7401', 20270630)" })
			reutil.SCon.ejecutarAparte(AppContext.Session, c);
		facturacion.ent.ValeEntrada vale = new facturacion.ent.ValeEntrada();
		vale.id = 7401;
		facturacion.ent.VoucherDetail d = new facturacion.ent.VoucherDetail();
		d.productId = 5;
		d.quantity = BigDecimal.TEN;
		d.line = 1;
		vale.lines.add(d);
		java.awt.EventQueue.invokeLater(() -> new LotAssignmentDialog((javax.swing.JDialog) null, false, vale));
		java.awt.Window w = VentasVentanasTest.dialogo("Asignación de Lotes de Vencimiento");
		javax.swing.JTable t = (javax.swing.JTable) VentasVentanasTest.campo(w, "detailTable");
		ProgramaTest.enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		VentasVentanasTest.paso(w, "Modificar");
		VentasVentanasTest.paso(w, "Agregar Lote");
		VentasVentanasTest.responder("Cantidad?", "4", "OK");
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Lote Vencimiento"), "30-06-2027");
		VentasVentanasTest.paso(w, "Guardar");
		javax.swing.JButton modificar = (javax.swing.JButton) VentasVentanasTest.campo(w, "editButton");
		assertNotNull(ProgramaTest.esperar(() -> modificar.isEnabled() ? true : null), "guardado");
		VentasVentanasTest.paso(w, "Modificar");
		javax.swing.JTable l = (javax.swing.JTable) VentasVentanasTest.campo(w, "lotsTable");
		ProgramaTest.esperar(() -> l.isEnabled() && l.getRowCount() == 1 ? true : null);
		ProgramaTest.enEDT(() -> { l.setRowSelectionInterval(0, 0); return null; });
		VentasVentanasTest.paso(w, "Eliminar Lote");
		VentasVentanasTest.paso(w, "Cancelar");
		assertEquals("L-7401", ProgramaTest.esperar(() -> modificar.isEnabled() ? "" + t.getValueAt(0, t.getColumnCount() - 1) : null));
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
	}

}
