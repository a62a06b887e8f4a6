package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import reutil.Informe;

// Notas de venta con la orden de compra y la guía hechas de ellas, la orden de compra emitida de una solicitud de cotización a un proveedor y la
// observación de pago de las órdenes: Informe de Detalles de Notas de Venta versus Órdenes de Compra, Listado de Notas
// de Venta vista Despachos, Listado de Solicitudes de Cotización para emitir Orden de Compra y Listado de Órdenes de Compra vista c/Obs. de Pago.
class NotasOrdenes11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Santiago')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, LimiteCredito) VALUES(2, 'Grafica Sur Ltda', '78.345.120-4', 'Av. Matta 100', 1, 10000000)",
				"INSERT INTO Proveedor(Id, Nombre, Rut, Contacto) VALUES(3, 'Tintas del Pacifico Ltda', '78.456.123-2', 'Luis Mena')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Tinta offset negra 1kg'), (6, 'P2', 'Plancha aluminio 510x400')");
	}

	// Nota de venta de Grafica Sur: P1 1 x 8.000 y P2 4 x 2.500, como la guarda Emisión de Nota de Venta.
	static long nota() throws Exception {
		facturacion.ent.NotaVenta n = new facturacion.ent.NotaVenta();
		n.clientId = 2;
		n.lines.add(linea("1", "8000"));
		DocumentLine p2 = linea("4", "2500");
		p2.productId = 6;
		n.lines.add(p2);
		return AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
	}

	// La orden de compra que la ventana guarda con Siguiente > y Listo!, y su número.
	static long guardada(Window oc) throws Exception {
		paso(oc, "Siguiente >");
		esperar(() -> ((JButton) campo(oc, "btnListo")).isEnabled());
		paso(oc, "Listo!");
		esperar(() -> (Boolean) campo(oc, "d_guardada"));
		long n = ((facturacion.ent.PurchaseOrder) campo(oc, "d_doc")).numero;
		enEDT(() -> { oc.dispose(); return null; });
		return n;
	}

	// Emisión de Orden de Compra a Tintas del Pacifico, "Hacer orden a partir de..." > Nota de Venta nuestra, Guardar: en el Informe de Detalles de
	// Notas de Venta versus Órdenes de Compra las dos líneas de la nota quedan Relacionadas con la orden, línea a línea (quedaban Pendientes: las
	// referencias N°det.NV de sus líneas no se guardaban); la orden no cuenta la nota como recibida (su pendiente sigue 1 y 4) ni la relación sale en el
	// informe versus Ventas.
	@Test
	void ordenDeNotaDeVentaRelacionaSusLineas() throws Exception {
		long nv = nota();
		EventQueue.invokeLater(() -> new OrdenCompraDialog((javax.swing.JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		clic(oc, "BUSCAR");
		elegir(dialogo("Seleccione Proveedor"), "Tintas del Pacifico Ltda");
		accion(oc, "mitNotaVentaActionPerformed");
		responder("N\u00famero de Nota de Venta", "" + nv, "OK");
		esperar(() -> ((facturacion.ent.PurchaseOrder) campo(oc, "d_doc")).lines.size() == 2);
		long numero = guardada(oc);
		Informe r = AppContext.ReportService.saleDetailsVersusPurchases(AppContext.Session, 0, -1, null, -1, -1, -1, null, false, -1, nv, 0, false);
		assertEquals("Relacionado " + numero + " 1 1 Relacionado " + numero + " 2 4", celdas(r, 0, "Estado", "N° Rel.", "Línea Rel.", "Cant. Rel.") + " "
				+ celdas(r, 1, "Estado", "N° Rel.", "Línea Rel.", "Cant. Rel."));
		facturacion.ent.PurchaseOrder o = AppContext.CatalogService.getPurchaseOrder(AppContext.Session, numero, DocumentTypes.PURCHASE_ORDER);
		assertEquals("1 4", ((DocumentLine) o.lines.get(0)).pendingQuantity.stripTrailingZeros() + " " + ((DocumentLine) o.lines.get(1)).pendingQuantity.stripTrailingZeros());
		Informe v = AppContext.ReportService.getDetailsReport(AppContext.Session, 0, -1, null, -1, -1, -1, null, false, -1, 0, false, -1, nv, false);
		assertEquals("Pendiente", celdas(v, 0, "Estado"));
	}

	// Despacho a Cliente, "Despachar documento..." > Nota de Venta, sólo su línea 1 (P1 1), guardada: en el Listado de Notas de Venta vista Despachos
	// (18 columnas, corto 12) la nota lleva la guía, 5 pedidos, 1 despachado y 4 pendientes (daba la lista de notas, sin guías); su Consulta la
	// muestra relacionada, con P1 despachado y P2 4 pendiente, y la guía sigue en el Listado de Guías Por Facturar (la nota no la factura).
	@Test
	void guiaDeNotaDeVentaEnLaVistaDespachos() throws Exception {
		long nv = nota();
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		java.lang.reflect.Method m = DocumentDialog.class.getDeclaredMethod("agregarNotaPorNumero", long.class, int.class, boolean.class, int.class);
		m.setAccessible(true);
		EventQueue.invokeLater(() -> { try { m.invoke(d, nv, DocumentTypes.SALES_NOTE, true, -1); } catch (Exception e) { throw new RuntimeException(e); } });
		Window inc = dialogo("Seleccione Detalles de la Nota de Venta N\u00b0" + nv);
		JTable t = (JTable) campo(inc, "sourceTable");
		esperar(() -> t.getRowCount() == 2);
		enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		esperar(() -> ((JButton) campo(inc, "includeSelectedButton")).isEnabled());
		clic(inc, "Incluir los seleccionados");
		paso(inc, "Aceptar");
		DispatchGuide g = (DispatchGuide) campo(d, "document");
		esperar(() -> g.lines.size() == 1);
		g.documentType = DocumentTypes.PAPER_GUIDE;
		long guia = AppContext.DataAccess.guardarGuia(AppContext.Session, g, new Vector()).number;
		enEDT(() -> { d.dispose(); return null; });
		Informe l = AppContext.ReportService.salesNotesVsDispatches(AppContext.Session, 0, -1, -1, null, -1, false);
		assertEquals(guia + " 5 1 4 " + nv, celdas(l, fila(l, nv), "Guías", "Cant.", "Despachado", "Pendiente") + " " + l.getExtraInt(fila(l, nv), "nDocNV"));
		assertEquals("18 12", l.getNCols() + " " + AppContext.ReportService.salesNotesVsDispatches(AppContext.Session, 0, -1, -1, null, -1, true).getNCols());
		facturacion.ent.SaleNoteRecord c = AppContext.DataAccess.findSaleNote(AppContext.Session, nv, DocumentTypes.SALES_NOTE);
		assertEquals("" + guia, "" + c.documentos.get(0, 2));
		assertEquals("1 0", ((DocumentLine) c.nota.lines.get(0)).cantidadDespachada.stripTrailingZeros() + " " + ((DocumentLine) c.nota.lines.get(1)).cantidadDespachada);
		Informe porFacturar = AppContext.ReportService.listDispatchGuides(AppContext.Session, 0, -1, null, -1, false, false, false, true, -1L, -1, -1, -1, false, false, false, false);
		assertTrue(fila(porFacturar, guia) >= 0);
	}

	// La fila del informe con ese número en la columna N° (o Número).
	static int fila(Informe l, long numero) {
		int c = l.getNCol("N\u00b0") >= 0 ? l.getNCol("N\u00b0") : l.getNCol("N\u00famero");
		for (int i = 0; i < l.size(); i++) if (l.getLong(i, c) == numero) return i;
		return -1;
	}

	// Los valores de esas columnas de la fila, separados por espacios.
	static String celdas(Informe l, int fila, String... cols) {
		StringBuilder t = new StringBuilder();
		for (String c : cols) {
			Object v = l.get(fila, l.getNCol(c));
			t.append(t.length() == 0 ? "" : " ").append(v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).stripTrailingZeros().toPlainString() : v);
		}
		return t.toString();
	}

	// Solicitud de Cotización a Proveedor a Tintas del Pacifico (Atención: Marta Rios, CONTADO), P2 5, y en el Listado de Solicitudes "Emitir Orden
	// de Compra...": la orden se abre con la línea de la solicitud, su contacto y su condición de pago (NullPointerException: la solicitud leída no
	// traía datosContacto) y se guarda y se lista.
	@Test
	void ordenDeCompraDeUnaSolicitud() throws Exception {
		facturacion.ent.SolicitudCotizacion s = new facturacion.ent.SolicitudCotizacion();
		s.supplierId = 3;
		s.issueDate = new reutil.Fecha();
		s.contactInfo.contact = "Marta Rios";
		s.paymentCondition = "CONTADO";
		DocumentLine l = linea("5", "0");
		l.productId = 6;
		s.addLine(l);
		int solicitud = AppContext.CatalogService.saveRequest(AppContext.Session, s, false);
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(solicitud);
		EventQueue.invokeLater(() -> new OrdenCompraDialog((javax.swing.JDialog) null, false, ids));
		Window oc = dialogo("Orden de Compra");
		assertEquals("Marta Rios CONTADO 1", esperar(() -> ((JTextField) campo(oc, "txtContacto")).getText() + " " + ((JTextField) campo(oc, "txtCondicionPago")).getText() + " "
				+ ((facturacion.ent.PurchaseOrder) campo(oc, "d_doc")).lines.size()));
		long numero = guardada(oc);
		assertTrue(fila(AppContext.ReportService.listOrders(AppContext.Session, 0, 3, null, -1, false, true, false), numero) >= 0);
	}

	// Listado de Órdenes de Compra, vista c/Obs. de Pago ("por aprobar": la orden no se aprobó), "Modif.Obs Pago" en una orden: la observación sale en la novena columna (no había).
	@Test
	void observacionDePagoEnElListado() throws Exception {
		facturacion.ent.PurchaseOrder o = new facturacion.ent.PurchaseOrder();
		o.supplierId = 3;
		o.lines.add(linea("10", "5000"));
		facturacion.ent.SaveResult r = AppContext.CatalogService.savePurchaseOrder(AppContext.Session, o, new Vector(), false);
		AppContext.CatalogService.setPaymentNote(AppContext.Session, r.id, o.revision, "Pagar con cheque a 30 dias");
		Informe l = AppContext.ReportService.listOrders(AppContext.Session, 0, 3, null, -1, false, false, true);
		assertEquals("Pagar con cheque a 30 dias", l.get(fila(l, r.number), 8));
	}
}
