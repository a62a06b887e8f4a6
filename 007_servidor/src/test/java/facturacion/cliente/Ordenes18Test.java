package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PurchaseOrder;

// Emisión de Orden de Compra (issue 140 items 1 y 2): la orden siguiente sin los Más Datos de la anterior, y una orden en EUROS con sus
// centavos en la ventana y de vuelta del servidor, contra el servidor prendido aquí.
class Ordenes18Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal Ltda', '78.450.120-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Plancha de acero 2mm')");
	}

	// Issue 140 item 1. Más Datos con Cond. de Entrega, Cotización, Departamento, Fecha de Entrega y Lugar de Entrega: la orden siguiente
	// (Cancelar, que empieza otra como TERMINAR) los trae vacíos (quedaban los de la anterior, que la orden nueva no tiene).
	@Test
	void ordenSiguienteSinLosMasDatosDeLaAnterior() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		String[] campos = { "txtCondicionEntrega", "txtCotizacion", "txtDepartamento", "txtFechaEntrega", "txtLugarEntrega" };
		String[] valores = { "Despacho OC3", "COT-503", "Compras OC3", "27-12-2026", "Obra OC3" };
		enEDT(() -> { for (int i = 0; i < campos.length; i++) ((JTextField) campo(oc, campos[i])).setText(valores[i]); return null; });
		accion(oc, "btnCancelarActionPerformed");
		String leidos = textos(oc, campos);
		enEDT(() -> { oc.dispose(); return null; });
		assertEquals("", leidos);
	}

	// Issue 140 item 2. Moneda "..." EUROS, P1 × 3 a 10,55, GUARDAR: la ventana muestra 31,65 / 6,01 / 37,66 y la orden vuelve así, su línea sin
	// descuento (eran 32,00 / 6,00 / 38,00 y el redondeo de la línea guardado como "% desc -1%"), también en el Listado de Órdenes de Compra (32 / 6 / 38).
	@Test
	void ordenEnEurosConservaSusCentavos() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		PurchaseOrder o = (PurchaseOrder) campo(oc, "d_doc");
		enEDT(() -> { o.supplierId = 51; o.addLine(linea("3", "10.55")); return null; });
		accion(oc, "btnMonedaActionPerformed");
		Window m = dialogo("Seleccione el Tipo de Moneda");
		enEDT(() -> { ((JList<?>) buscar(m, h -> h instanceof JList)).setSelectedIndex(reutil.Util.MONEDA_EUR); return null; });
		paso(m, "Aceptar");
		esperar(() -> o.moneda == reutil.Util.MONEDA_EUR);
		String ventana = textos(oc, "txtNeto", "txtIva", "txtTotal");
		enEDT(() -> { ((PurchaseOrderPrinter) campo(oc, "d_ppp")).loadOrder(o); oc.dispose(); return null; }); // la vista previa de su último paso
		int n = AppContext.CatalogService.guardarOrdenCompra(AppContext.Session, o, null, false).number; // como la graba su GUARDAR
		PurchaseOrder r = AppContext.CatalogService.obtenerOrdenCompra(AppContext.Session, n, DocumentTypes.PURCHASE_ORDER);
		reutil.Informe l = AppContext.ReportService.listPurchaseOrders(AppContext.Session, 0, 0, null, 0, false, false, false, false); // Listado de Órdenes de Compra
		assertEquals("31,65 6,01 37,66 | 31.65 6.01 37.66 0 | 31.65 6.01 37.66", ventana + " | " + r.totals.net + " " + r.totals.vat + " " + r.totals.total + " "
				+ ((DocumentLine) r.lines.get(0)).discountPercent.signum() + " | " + l.get(0, 4) + " " + l.get(0, 5) + " " + l.get(0, 6));
	}
}
