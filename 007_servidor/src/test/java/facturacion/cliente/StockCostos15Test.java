package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.dobleClick;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import reutil.Fecha;

// El stock escrito en Stock de Productos, el reparto de una entrada, la orden de compra de una solicitud, los listados de vales, el costo manual en
// las vistas con Costos y la entrega de las notas de venta, contra el servidor prendido aquí. BODEGA SUR (2) junto a la principal (1),
// Juan Bodega (11) y Maria Recibe (12); P1 costo 5.000, P2 costo 1.000; P3 con 16 en la principal y 5,5 en SUR. Vales: VE 1 (principal, P1 20,5 y
// P2 30,25), VE 2 (SUR, bodeguero Juan Bodega, P1 5,75 y P2 10), VT 1 (principal a SUR, Juan Bodega, retira Maria Recibe, P1 2,5 y P2 6,75) y VT 2
// (SUR a principal, Maria Recibe, retira Juan Bodega, P1 1,5 y P2 3).
class StockCostos15Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new Fecha().toInt();
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.123.456-0'), (4, 'Comercial Andes Sur SpA', '78.123.456-7')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(3, 'Aceros del Sur Ltda', '76.111.222-8')",
				"INSERT INTO Bodega(Id, Codigo, Nombre, IdSucursal) VALUES(2, 'SUR', 'BODEGA SUR', 1)",
				"INSERT INTO Empleado(Id, Nombre) VALUES(11, 'Juan Bodega'), (12, 'Maria Recibe')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio, CostoReferencia, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 5000, 5000, 1), "
				+ "(7, 'P2', 'Disco corte metal', 1000, 1000, 1), (8, 'P3', 'Broca concreto 10mm', 800, 800, 1)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900), (1, 7, 0, 2500, 2975)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(0, " + hoy + ", 1, 8, 16), (0, " + hoy + ", 2, 8, 5.5)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdBodega, IdBodegaDestino, IdBodeguero, IdRetira, Total, Saldo) VALUES(101, 1006, 1, " + hoy
				+ ", 1, 0, 0, 0, 132750, 0), (102, 1006, 2, " + hoy + ", 2, 0, 11, 12, 38750, 0)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Costo, Total, IdBodega) VALUES(101, 1, 5, 20.5, 5000, 5000, 102500, 1), "
				+ "(101, 2, 7, 30.25, 1000, 1000, 30250, 1), (102, 1, 5, 5.75, 5000, 5000, 28750, 2), (102, 2, 7, 10, 1000, 1000, 10000, 2)");
		// los traspasos como los guarda su ventana (TransferVoucherDialog2.save): Quien Retira en carrierId
		int[][] vt = {{1, 2, 11, 12}, {2, 1, 12, 11}};
		String[][] cantidades = {{"2.5", "6.75"}, {"1.5", "3"}};
		for (int i = 0; i < 2; i++) {
			facturacion.ent.TransferVoucher v = new facturacion.ent.TransferVoucher();
			v.originId = vt[i][0];
			v.destinationId = vt[i][1];
			v.keeperId = vt[i][2];
			v.carrierId = vt[i][3];
			for (int k = 0; k < 2; k++) {
				facturacion.ent.VoucherDetail d = new facturacion.ent.VoucherDetail();
				d.lineNumber = k + 1;
				d.productId = k == 0 ? 5 : 7;
				d.quantity = new BigDecimal(cantidades[i][k]);
				d.originId = v.originId;
				d.destinationId = v.destinationId;
				v.details.add(d);
			}
			AppContext.CatalogService.saveVoucher(AppContext.Session, v);
		}
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// Inventario > Stock > Stock de Productos sin Bodega, "Al doble click, permitir modificar stock", P3 (21,5) a 40: el listado muestra 40, y por
	// bodega la principal 34,5 y SUR 5,5 (sumaba los 40 a lo que había, 61,5, en una bodega -1 que ninguna bodega ve).
	@Test
	void stockSinBodegaQuedaEnLaBodegaPorDefecto() throws Exception {
		EventQueue.invokeLater(() -> new StockReportDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Stock de Productos");
		String antes = stock(w, null);
		enEDT(() -> { ((AbstractButton) campo(w, "chkModificarStock")).setSelected(true); return null; });
		JTable t = (JTable) campo(w, "tablaStock");
		dobleClick(t, enEDT(() -> filaDe(t, "P3")));
		responder("Indique el STOCK del ítem", "40", "OK");
		assertEquals("21.5 | 40 | 34.5 | 5.5", antes + " | " + stock(w, null) + " | " + stock(w, "BODEGA PRINCIPAL") + " | " + stock(w, "BODEGA SUR"));
	}

	// El paso de stock de una entrada (Guía de Despacho recibida, "ENTRADAS de Ítems a BODEGA"), una línea de 3 x P2: 1,1235 se rechaza con hasta 3
	// decimales, y 1,123 en la principal y 1,877 en SUR se aceptan tal cual (pedía hasta 6, y Aceptar no hacía nada: setScale(3) lanzaba
	// ArithmeticException).
	@Test
	void repartoDeEntradaConDecimales() throws Exception {
		DocumentLine l = new DocumentLine();
		l.productId = 7;
		l.quantity = new BigDecimal(3);
		StockAllocator s = new StockAllocator(new Vector(java.util.List.of(l)), new Vector(), true);
		EventQueue.invokeLater(() -> new StockInDialog((javax.swing.JDialog) null, false, s, 0));
		Window d = dialogo("Modificación de generación de actualización de stock");
		JTable t = (JTable) campo(d, "table");
		dobleClick(t, 0);
		responder("Indique el stock que entrará", "1,1235", "OK");
		responder("Ingrese un número desde 0, con hasta 3 decimales.", null, "OK");
		responder("Indique el stock que entrará", "1,123", "OK");
		esperar(() -> new BigDecimal("1.123").compareTo((BigDecimal) t.getValueAt(0, 2)) == 0);
		dobleClick(t, 1);
		responder("Indique el stock que entrará", "1,877", "OK");
		esperar(() -> new BigDecimal("1.877").compareTo((BigDecimal) t.getValueAt(1, 2)) == 0);
		clic(d, "Aceptar");
		esperar(() -> !d.isShowing());
		String r = "";
		for (Object o : (Vector<?>) campo(d, "details")) r += ((facturacion.ent.MissingItem) o).warehouseId + ":" + ((facturacion.ent.MissingItem) o).quantity.toPlainString() + " ";
		assertEquals("true 1:1.123 2:1.877 ", campo(d, "accepted") + " " + r);
	}

	// Compras > Emisión de Orden de Compra desde la Solicitud de Cotización de P1 x 5,5 y P2 x 2,25: el editor de la línea (doble click) muestra 5,5 y,
	// con el precio 5.000, la orden neta es 5,5 x 5.000 = 27.500 (la mostraba 6 y la guardaba así, 30.000).
	@Test
	void ordenDeUnaSolicitudConservaLaCantidad() throws Exception {
		facturacion.ent.SolicitudCotizacion s = new facturacion.ent.SolicitudCotizacion();
		s.supplierId = 3;
		s.issueDate = new Fecha();
		for (String[] c : new String[][] {{"5.5", "5", "Taladro percutor"}, {"2.25", "7", "Disco corte metal"}}) {
			DocumentLine l = linea(c[0], "0");
			l.productId = Integer.parseInt(c[1]);
			l.description = c[2];
			s.addLine(l);
		}
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(AppContext.CatalogService.saveRequest(AppContext.Session, s, false));
		EventQueue.invokeLater(() -> new OrdenCompraDialog((javax.swing.JDialog) null, false, ids));
		Window oc = dialogo("Orden de Compra");
		facturacion.ent.PurchaseOrder o = (facturacion.ent.PurchaseOrder) campo(oc, "d_doc");
		esperar(() -> o.lines.size() == 2);
		dobleClick((JTable) campo(oc, "tablaDetalles"), 0);
		Window e = dialogo("Detalle del Producto en el Documento");
		String cantidad = enEDT(() -> ((JTextField) campo(e, "quantityField")).getText());
		enEDT(() -> { ((JTextField) campo(e, "priceField")).setText("5000"); return null; });
		clic(e, "Aceptar");
		esperar(() -> !e.isShowing());
		assertEquals("5,5 5.5 27.500", cantidad + " " + ((DocumentLine) o.lines.get(0)).quantity.stripTrailingZeros().toPlainString() + " " + textos(oc, "txtNeto"));
	}

	// Inventario > Consumo de Materiales (y los demás vales), el editor de la línea (Detalle del Movimiento) de P1 x 0,75: muestra 0,75 (mostraba 1 y
	// así lo guardaba al Aceptar).
	@Test
	void editorDeLineaDeValeConservaLaCantidad() throws Exception {
		facturacion.ent.VoucherDetail d = new facturacion.ent.VoucherDetail();
		d.productId = 5;
		d.warehouseId = 1;
		d.quantity = new BigDecimal("0.75");
		EventQueue.invokeLater(() -> new VoucherDetailDialog((javax.swing.JDialog) null, false, DocumentTypes.detailType, d, 3));
		Window e = dialogo("Detalle del Movimiento");
		assertEquals("0,75", enEDT(() -> ((JTextField) campo(e, "quantityField")).getText()));
		enEDT(() -> { e.dispose(); return null; });
	}

	// Inventario > Listado de Vales de Entrada y de Vales de Traspaso, con sus líneas: Cantidad suma 66,5 y 13,75 (decían 67 y 14).
	@Test
	void totalesDeValesConDecimales() throws Exception {
		EventQueue.invokeLater(() -> new EntryVoucherListDialog((javax.swing.JFrame) null, false));
		String entrada = vales(dialogo("Listado de Vales de Entrada"), null, null, "runQuery", "resultsTable", "totalsTable");
		EventQueue.invokeLater(() -> new ListadoValesTraspasoDialog((javax.swing.JFrame) null, false));
		String traspaso = vales(dialogo("Listado de Vales de Traspaso"), null, null, "consultar", "tablaVales", "tablaTotales");
		assertEquals("1 1 2 2 | Cantidad 66.5", entrada);
		assertEquals("1 1 2 2 | Cantidad 13.75", traspaso);
	}

	// Los mismos listados, Bodeguero Juan Bodega (Vales de Entrada), Bodega Destino SUR y Quien Retira Juan Bodega (Traspasos): sólo el VE 2, el VT 1 y
	// el VT 2 (listaban todos; el traspaso no guardaba quien retira, que su ventana da en carrierId).
	@Test
	void filtrosDeBodegueroYBodegaDestino() throws Exception {
		EventQueue.invokeLater(() -> new EntryVoucherListDialog((javax.swing.JFrame) null, false));
		String entrada = vales(dialogo("Listado de Vales de Entrada"), "chooseCustodian", "Juan Bodega", "runQuery", "resultsTable", "totalsTable");
		EventQueue.invokeLater(() -> new ListadoValesTraspasoDialog((javax.swing.JFrame) null, false));
		String traspaso = vales(dialogo("Listado de Vales de Traspaso"), "seleccionarBodegaDestino", "BODEGA SUR", "consultar", "tablaVales", "tablaTotales");
		EventQueue.invokeLater(() -> new ListadoValesTraspasoDialog((javax.swing.JFrame) null, false));
		traspaso += " / " + vales(dialogo("Listado de Vales de Traspaso"), "seleccionarQuienRetira", "Juan Bodega", "consultar", "tablaVales", "tablaTotales");
		assertEquals("2 2 | Cantidad 15.75", entrada);
		assertEquals("1 1 | Cantidad 9.25 / 2 2 | Cantidad 4.5", traspaso);
	}

	// Inventario > Vale de Ajuste con Bodeguero Juan Bodega (su ventana lo da como employeeId, AdjustmentVoucherDialog2) y el Listado de Vales de Ajuste
	// por ese Bodeguero: lo lista (se guardaba sin bodeguero y el listado no filtraba por él).
	@Test
	void valeDeAjustePorSuBodeguero() throws Exception {
		facturacion.ent.AdjustmentVoucher a = new facturacion.ent.AdjustmentVoucher();
		a.employeeId = 11;
		facturacion.ent.VoucherDetail d = new facturacion.ent.VoucherDetail();
		d.productId = 7;
		d.warehouseId = 1;
		d.quantity = new BigDecimal("2.5");
		a.addDetail(d);
		int n = AppContext.CatalogService.saveAdjustment(AppContext.Session, a);
		reutil.Informe juan = AppContext.ReportService.listAdjustmentVouchers(AppContext.Session, null, 0, 11, true);
		reutil.Informe maria = AppContext.ReportService.listAdjustmentVouchers(AppContext.Session, null, 0, 12, true);
		assertEquals(n + " 0", juan.getInt(0, 1) + " " + maria.size());
	}

	// Emisión de Vale de Salida: título, observaciones y Bodeguero Juan Bodega, Cancelar: el vale nuevo no muestra nada de ellos (mostraba el
	// bodeguero, sin su id en el vale, y el título y las observaciones se grababan en el siguiente).
	@Test
	void valeDeSalidaCanceladoQuedaEnBlanco() throws Exception {
		EventQueue.invokeLater(() -> new ExitVoucherDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Emisión de Vale de Salida");
		enEDT(() -> {
			((JTextField) campo(w, "titleField")).setText("Retiro para obra");
			((javax.swing.JTextArea) campo(w, "observationsArea")).setText("Urgente");
			return null;
		});
		accion(w, "keeperButtonActionPerformed");
		elegir(dialogo("Seleccione Empleado"), "Juan Bodega");
		JTextField bodeguero = (JTextField) campo(w, "keeperField");
		assertEquals("Juan Bodega", esperar(() -> bodeguero.getText().isEmpty() ? null : bodeguero.getText()));
		accion(w, "cancelButtonActionPerformed");
		assertEquals("||", enEDT(() -> ((JTextField) campo(w, "titleField")).getText() + "|" + ((javax.swing.JTextArea) campo(w, "observationsArea")).getText()
				+ "|" + ((JTextField) campo(w, "keeperField")).getText()));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Con el filtro elegido (si elegir no es null: el botón y la fila de su buscador), Consultar: los números de las líneas listadas y el total Cantidad.
	static String vales(Window w, String elegir, String fila, String consultar, String lineas, String totales) throws Exception {
		if (elegir != null) {
			accion(w, elegir);
			Window b = dialogo(fila.startsWith("BODEGA") ? "Seleccione Bodega" : "Seleccione Empleado");
			elegir(b, fila);
			esperar(() -> !b.isShowing());
		}
		accion(w, consultar);
		JTable l = (JTable) campo(w, lineas), t = (JTable) campo(w, totales);
		esperar(() -> t.getRowCount() > 1);
		return enEDT(() -> {
			String s = "";
			for (int f = 0; f < l.getRowCount(); f++) s += l.getValueAt(f, 1) + " ";
			w.dispose();
			return s + "| " + t.getValueAt(1, 0) + " " + t.getValueAt(1, 1);
		});
	}

	// Listado de Facturas y Boletas, vista con Costos, y Listado de Notas de Venta, vista con Costos: una boleta y una nota de P1 x 1 (costo 5.000) y
	// P2 x 1 (1.000) cuestan 6.000, margen 6.500; tras Costo Manual > Asignar 4.500 a P1, 5.500 y 7.000 (seguían 6.000: el costo no leía el manual);
	// tras Quitar, de nuevo 6.000.
	@Test
	void costoYMargenConCostoManual() throws Exception {
		Invoice b = new Invoice();
		b.documentType = DocumentTypes.BOLETA;
		b.clientId = 2;
		b.date = new Fecha();
		NotaVenta nv = new NotaVenta();
		nv.clientId = 2;
		nv.date = b.date;
		for (int p : new int[] {5, 7}) {
			DocumentLine l = new DocumentLine();
			l.catalogId = l.productId = p;
			l.quantity = BigDecimal.ONE;
			l.unitPrice = new BigDecimal(p == 5 ? 10000 : 2500);
			b.addDetail(l);
			nv.addDetail(l);
		}
		long boleta = AppContext.DataAccess.saveReceipt(AppContext.Session, b, new Vector(), new Vector()).number;
		long nota = AppContext.DataAccess.saveSalesNote(AppContext.Session, nv, false).number;
		EventQueue.invokeLater(() -> new InvoiceCostListDialog((javax.swing.JFrame) null, false));
		String costos = costos(dialogo("Listado de Facturas y Boletas, vista con Costos"), "queryDocuments", "invoicesTable", boleta);
		EventQueue.invokeLater(() -> new SalesNoteCostDialog((javax.swing.JFrame) null, false));
		assertEquals("6000 6500 | 5500 7000 | 6000 6500", costos);
		assertEquals(costos, costos(dialogo("Listado de Notas de Venta, vista con Costos"), "queryButtonPressed", "notesTable", nota));
	}

	// Consultar, elegir el documento de ese número y leer su Costo y Margen; luego Asignar 4.500 a su primera línea, y Quitar.
	static String costos(Window w, String consultar, String documentos, long numero) throws Exception {
		JTable d = (JTable) campo(w, documentos), l = (JTable) campo(w, "detailsTable");
		accion(w, consultar);
		fila(d, 2, "" + numero);
		java.util.concurrent.Callable<String> costo = () -> d.getValueAt(d.getSelectedRow(), d.getColumnModel().getColumnIndex("Costo")) + " "
				+ d.getValueAt(d.getSelectedRow(), d.getColumnModel().getColumnIndex("Margen"));
		esperar(() -> l.getRowCount() == 2);
		String r = enEDT(costo);
		enEDT(() -> { l.setRowSelectionInterval(0, 0); return null; });
		accion(w, "assignManualCost");
		responder("Costo (unitario neto)", "4500", "OK");
		esperar(() -> "MAN".equals(l.getValueAt(0, 7)));
		r += " | " + enEDT(costo);
		enEDT(() -> { l.setRowSelectionInterval(0, 0); return null; });
		accion(w, "removeManualCost");
		esperar(() -> "PRO".equals(l.getValueAt(0, 7)));
		return r + " | " + enEDT(costo);
	}

	// Notas de Venta de Comercial Andes Sur: la 1 con Fecha de Entrega 30-12-2026 (P1 x 1), la 2 INMEDIATA (P2 x 2). Listado de Notas de Venta, vista
	// Despachos: Entrega 30-12-2026 e Inmediata (ambas decían su fecha de emisión, la de vencimiento); Consolidado Productos Pendientes de Venta del
	// cliente, Período Entrega 29 al 31-12-2026: P1 x 1, y "o sin fecha entrega": P2 x 2 (ninguno: filtraban por el vencimiento).
	@Test
	void entregaDeNotasDeVenta() throws Exception {
		long[] n = new long[2];
		for (int i = 0; i < 2; i++) {
			NotaVenta nv = new NotaVenta();
			nv.clientId = 4;
			nv.date = new Fecha();
			DocumentLine l = new DocumentLine();
			l.catalogId = l.productId = i == 0 ? 5 : 7;
			l.quantity = new BigDecimal(i + 1);
			l.unitPrice = new BigDecimal(i == 0 ? 10000 : 2500);
			nv.addDetail(l);
			if (i == 0) nv.deliveryDate = new Fecha(20261230);
			else nv.immediateDelivery = 1;
			n[i] = AppContext.DataAccess.saveSalesNote(AppContext.Session, nv, false).number;
		}
		EventQueue.invokeLater(() -> new SalesDispatchListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Notas de Venta, vista Despachos");
		accion(w, "queryButtonPressed");
		JTable t = (JTable) campo(w, "notesTable");
		String entregas = esperar(() -> {
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) for (long x : n)
				if (("" + x).equals("" + t.getValueAt(f, 1))) s += t.getValueAt(f, t.getColumnModel().getColumnIndex("Entrega")) + " ";
			return s.isEmpty() ? null : s;
		});
		assertEquals(new Fecha(20261230) + " Inmediata ", entregas);
		EventQueue.invokeLater(() -> new PendingProductsDialog((javax.swing.JFrame) null, false));
		Window p = dialogo("Consolidado Productos Pendientes de Venta");
		assertEquals("P1 1 | P2 2", pendientes(p, new reutil.Periodo(new Fecha(20261229), new Fecha(20261231)), false) + " | " + pendientes(p, null, true));
	}

	// Del cliente 4, con ese Período Entrega (null: sin él) y "o sin fecha entrega", Consultar: el código y la cantidad de cada producto.
	static String pendientes(Window p, reutil.Periodo entrega, boolean sinFecha) throws Exception {
		return enEDT(() -> {
			for (String[] c : new String[][] {{"cliente", "clientCheck"}, {"deliveryPeriod", "deliveryCheck"}}) {
				java.lang.reflect.Field f = p.getClass().getDeclaredField(c[0]);
				f.setAccessible(true);
				f.set(p, c[0].equals("cliente") ? AppContext.DataAccess.getClient(AppContext.Session, 4) : entrega);
				((AbstractButton) campo(p, c[1])).setSelected(true);
			}
			((AbstractButton) campo(p, "noDeliveryDateCheck")).setSelected(sinFecha);
			((AbstractButton) campo(p, "queryButton")).doClick();
			JTable t = (JTable) campo(p, "consolidatedTable");
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) s += (s.isEmpty() ? "" : " ") + t.getValueAt(f, 0) + " " + t.getValueAt(f, 2);
			return s;
		});
	}

	// Con la bodega elegida (null: sin bodega), Consultar y el Stock de P3.
	static String stock(Window w, String bodega) throws Exception {
		if (bodega != null) {
			accion(w, "btnBodegaActionPerformed");
			elegir(dialogo("Seleccione Bodega"), bodega);
		}
		return enEDT(() -> {
			for (String c : new String[] {"chkDuracionStock", "chkCantidadVendida", "chkSoloCantidadVendida"}) ((AbstractButton) campo(w, c)).setSelected(false);
			((AbstractButton) campo(w, "btnConsultar")).doClick();
			JTable t = (JTable) campo(w, "tablaStock");
			return "" + t.getValueAt(filaDe(t, "P3"), t.getColumnModel().getColumnIndex("Stock"));
		});
	}

	static int filaDe(JTable t, String codigo) {
		for (int f = 0; f < t.getRowCount(); f++) if (codigo.equals("" + t.getValueAt(f, t.getColumnModel().getColumnIndex("Código")))) return f;
		return -1;
	}
}
