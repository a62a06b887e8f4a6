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

// Emisión de Orden de Compra: la orden siguiente sin los Más Datos de la anterior, una orden en EUROS con sus
// centavos en la ventana, de vuelta del servidor y en su listado, y una vuelta a PESOS, contra el servidor prendido aquí.
class Ordenes18Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal Ltda', '78.450.120-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Plancha de acero 2mm')");
	}

	// Más Datos con Cond. de Entrega, Cotización, Departamento, Fecha de Entrega y Lugar de Entrega: la orden siguiente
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

	// Moneda "..." EUROS, P1 × 3 a 10,55, GUARDAR: la ventana muestra 31,65 / 6,01 / 37,66 y la orden vuelve así, su línea sin
	// descuento (eran 32,00 / 6,00 / 38,00 y el redondeo de la línea guardado como "% desc -1%"), también en el Listado de Órdenes de Compra (32 / 6 / 38).
	@Test
	void ordenEnEurosConservaSusCentavos() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		PurchaseOrder o = (PurchaseOrder) campo(oc, "d_doc");
		enEDT(() -> { o.supplierId = 51; o.addLine(linea("3", "10.55")); return null; });
		moneda(oc, o, reutil.Util.MONEDA_EUR);
		String ventana = textos(oc, "txtNeto", "txtIva", "txtTotal");
		enEDT(() -> { ((PurchaseOrderPrinter) campo(oc, "d_ppp")).loadOrder(o); oc.dispose(); return null; }); // la vista previa de su último paso
		int n = AppContext.CatalogService.guardarOrdenCompra(AppContext.Session, o, null, false).number; // como la graba su GUARDAR
		PurchaseOrder r = AppContext.CatalogService.obtenerOrdenCompra(AppContext.Session, n, DocumentTypes.PURCHASE_ORDER);
		reutil.Informe l = AppContext.ReportService.listPurchaseOrders(AppContext.Session, 0, 0, null, 0, false, false, false, false); // Listado de Órdenes de Compra
		int f = 0;
		while (l.getInt(f, 1) != n) f++;
		assertEquals("31,65 6,01 37,66 | 31.65 6.01 37.66 0 | 31.65 6.01 37.66", ventana + " | " + r.totals.net + " " + r.totals.vat + " " + r.totals.total + " "
				+ ((DocumentLine) r.lines.get(0)).discountPercent.signum() + " | " + l.get(f, 4) + " " + l.get(f, 5) + " " + l.get(f, 6));
	}

	// Moneda EUROS, su vista previa, Moneda PESOS otra vez, P1 × 3 a 1.234,5, GUARDAR: la orden vuelve en PESOS, 3.704 / 704 / 4.408
	// (volvía en EUROS, 3.703,50 / 703,67 / 4.407,17).
	@Test
	void ordenDeVueltaEnPesos() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		PurchaseOrder o = (PurchaseOrder) campo(oc, "d_doc");
		enEDT(() -> { o.supplierId = 51; o.addLine(linea("3", "1234.5")); return null; });
		moneda(oc, o, reutil.Util.MONEDA_EUR);
		enEDT(() -> { ((PurchaseOrderPrinter) campo(oc, "d_ppp")).loadOrder(o); return null; });
		moneda(oc, o, reutil.Util.MONEDA_PESOS);
		enEDT(() -> { ((PurchaseOrderPrinter) campo(oc, "d_ppp")).loadOrder(o); oc.dispose(); return null; });
		int n = AppContext.CatalogService.guardarOrdenCompra(AppContext.Session, o, null, false).number;
		PurchaseOrder r = AppContext.CatalogService.obtenerOrdenCompra(AppContext.Session, n, DocumentTypes.PURCHASE_ORDER);
		assertEquals("0 3704 704 4408", r.moneda + " " + r.totals.net + " " + r.totals.vat + " " + r.totals.total);
	}

	// Su "..." de Moneda, eligiendo la moneda m.
	static void moneda(Window oc, PurchaseOrder o, int m) throws Exception {
		accion(oc, "btnMonedaActionPerformed");
		Window d = dialogo("Seleccione el Tipo de Moneda");
		enEDT(() -> { ((JList<?>) buscar(d, h -> h instanceof JList)).setSelectedIndex(m); return null; });
		paso(d, "Aceptar");
		esperar(() -> o.moneda == m);
	}
}
