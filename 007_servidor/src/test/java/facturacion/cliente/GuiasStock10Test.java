package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;

// Listado de Guías de Despacho con las guías a un proveedor, el reparto del paso de stock de la Factura de Compra (emitida por cliente) y Stock de
// Productos Faltantes, contra el servidor prendido aquí como en VentasVentanasTest, de cuyas ayudas se sirve.
class GuiasStock10Test {

	@TempDir static Path carpeta;

	// P1 25 (mínimo 30) y P3 5 (mínimo 10) sin ventas; P2 3, con 6 vendidos hoy en la FAC 1; P4 20, sin mínimo ni ventas.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Proveedor(Id, Nombre, Rut, Direccion, IdComuna) VALUES(3, 'Distribuidora Sur Ltda', '78.450.120-5', 'Av. Matta 100', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, StockMin, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 30, 1), (7, 'P2', 'Disco corte metal', 0, 1),"
				+ " (8, 'P3', 'Broca 8 mm', 10, 1), (9, 'P4', 'Lija fina', 0, 1)",
				"INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'BN', 'BODEGA NORTE'), (3, 'BS', 'BODEGA SUR')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente) VALUES(900, 30, 1, CAST(FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') AS INT), 0)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(0, 20200101, 1, 5, 25), (0, 20200101, 1, 7, 9),"
				+ " (0, 20200101, 1, 8, 5), (0, 20200101, 1, 9, 20), (900, CAST(FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') AS INT), 1, 7, -6)");
	}

	// Despacho a Proveedor, una devolución a Distribuidora Sur guardada en la ventana; Listado de Guías de Despacho, Consultar: la guía lleva a su
	// receptor en Cliente y RUT (venían vacíos: el listado leía sólo IdCliente, y la guía guarda al proveedor en IdProveedorReceptor).
	@Test
	void guiaAProveedorSeListaConSuReceptor() throws Exception {
		String numero = DespachoProveedor9Test.despacho(0, null);
		EventQueue.invokeLater(() -> new GuiaDespachoListDialog((javax.swing.JFrame) null, false));
		Window l = dialogo("Listado de Guías de Despacho");
		JTable t = (JTable) campo(l, "tablaGuias");
		accion(l, "consultar");
		String fila = esperar(() -> t.getRowCount() == 1 ? t.getValueAt(0, 2) + " " + t.getValueAt(0, 4) + " " + t.getValueAt(0, 5) : null);
		enEDT(() -> { l.dispose(); return null; });
		assertEquals(numero + " Distribuidora Sur Ltda 78.450.120-5", fila);
	}

	// Factura de Compra (emitida por cliente), con "Registrar FACTURA-DE-COMPRA recibida": P1 2 y P2 3 en su paso de stock (SALIDAS de Ítems de
	// BODEGA), doble click en P1: el reparto dice "Cantidad que sale", y 2 desde BODEGA SUR, que no tiene P1, se rechaza (abría el de entradas, que
	// decía "Cantidad que entra" y lo tomaba).
	@Test
	void salidaDeFacturaDeCompraDeClienteSeReparteComoSalida() throws Exception {
		facturacion.ent.ConfiguracionStock c = AppContext.CatalogService.obtenerOpcionesStock(AppContext.Session);
		c.registrarFacturaCompra = 1;
		AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, c);
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog4((javax.swing.JFrame) null, false));
		Window w = esperar(() -> { avisos(); return ventana(PurchaseInvoiceDialog4.class, null); });
		enEDT(() -> {
			PasosStockBodegas9Test.taladrosYDiscos((facturacion.ent.Invoice) campo(w, "invoice"));
			String[] campos = {"exemptField", "netField", "vatField", "extraTaxField", "totalField", "withheldVatField", "unwithheldVatField"};
			String[] valores = {"0", "13000", "2470", "0", "15470", "2470", "0"};
			for (int i = 0; i < campos.length; i++) ((javax.swing.JTextField) campo(w, campos[i])).setText(valores[i]);
			PasosStockBodegas9Test.enPaso(w, 2);
			return null;
		});
		accion(w, "onNextClicked");
		responder("¿Son correctos los totales", null, "Yes");
		JTable t = (JTable) campo(w, "stockTable");
		assertNotNull(esperar(() -> t.getRowCount() == 2), "el paso de stock");
		dobleClick(t, 0);
		Window r = dialogo("Modificación de generación de actualización de stock");
		JTable s = (JTable) campo(r, "table");
		String columna = enEDT(() -> s.getColumnName(2));
		int sur = esperar(() -> { for (int f = 0; f < s.getRowCount(); f++) if (("" + s.getValueAt(f, 0)).equals("BODEGA SUR")) return f; return null; });
		dobleClick(s, sur);
		cantidad("2");
		responder("La cantidad sobrepasa el stock", null, "OK");
		String repartido = enEDT(() -> "" + s.getValueAt(sur, 2));
		enEDT(() -> { r.dispose(); w.dispose(); return null; });
		assertEquals("Cantidad que sale 0", columna + " " + repartido);
	}

	// Inventario > Stock > Stock de Productos Faltantes, con sus opciones de entrada (ventas de 3 meses, stock para 2 meses, "o bajo stock mínimo"):
	// P1 y P3, sin ventas y bajo su mínimo, faltan 5 cada uno; P2, 2 al mes y con 3, le falta 1 para 2 meses; P4 no falta (no listaba nada: se pedía
	// venta y además estar bajo el mínimo, y no había columna de faltante).
	@Test
	void faltantesListaLoQueFaltaVendidoONo() throws Exception {
		EventQueue.invokeLater(() -> new StockReportDialog((javax.swing.JFrame) null, false, true));
		Window w = esperar(() -> ventana(StockReportDialog.class, null));
		JTable t = (JTable) campo(w, "tablaStock");
		String filas = esperar(() -> {
			if (t.getRowCount() == 0) return null;
			int c = t.getColumnModel().getColumnIndex("Faltante");
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) s += (s.isEmpty() ? "" : " ") + t.getValueAt(f, 0) + " " + t.getValueAt(f, 4) + " " + t.getValueAt(f, c);
			return s;
		});
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("P3 5 5 P2 3 1 P1 25 5", filas);
	}
}
