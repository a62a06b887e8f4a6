package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.MissingItem;

// El paso de stock de las ventanas de compras y notas, con BODEGA NORTE y SUR grabadas como las graba Mantención de Bodegas, contra
// el servidor prendido aquí como en VentasVentanasTest, de cuyas ayudas se sirve.
class PasosStockBodegas9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Distribuidora Sur Ltda', '78.450.120-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 1), (7, 'P2', 'Disco corte metal', 1)");
		for (String[] b : new String[][] {{"BN", "BODEGA NORTE"}, {"BS", "BODEGA SUR"}}) {
			facturacion.ent.Warehouse w = new facturacion.ent.Warehouse();
			w.code = b[0];
			w.name = b[1];
			AppContext.DataAccess.insertWarehouse(AppContext.Session, w);
		}
		facturacion.ent.ConfiguracionStock c = AppContext.CatalogService.obtenerOpcionesStock(AppContext.Session);
		c.registrarFactura = 1;
		AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, c);
	}

	// P1 2 × 5.000 y P2 3 × 1.000 en las líneas de la factura de la ventana.
	static void taladrosYDiscos(facturacion.ent.Invoice f) {
		for (int[] p : new int[][] {{5, 2, 5000}, {7, 3, 1000}}) {
			DocumentLine l = new DocumentLine();
			l.productId = p[0];
			l.quantity = new BigDecimal(p[1]);
			l.unitPrice = new BigDecimal(p[2]);
			f.addDetail(l);
		}
	}

	// El paso de la ventana puesto en ese número.
	static void enPaso(Window w, int n) throws Exception {
		java.lang.reflect.Field f = w.getClass().getDeclaredField("step");
		f.setAccessible(true);
		f.setInt(w, n);
	}

	// Emisión de Factura-de-Compra, paso de stock, "Usar otra bodega en primera instancia" > BODEGA NORTE: sus entradas van a NORTE, 2 y 3 (quedaban
	// en PRINCIPAL: la elección sólo reordena las bodegas del paso, que tenía sólo la por omisión).
	@Test
	void facturaDeCompraUsaLaOtraBodega() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog3((javax.swing.JFrame) null, false));
		Window fc = esperar(() -> { avisos(); return ventana(PurchaseInvoiceDialog3.class, null); });
		enEDT(() -> { taladrosYDiscos((facturacion.ent.Invoice) campo(fc, "invoice")); enPaso(fc, 2); return null; });
		accion(fc, "goNext");
		JTable t = (JTable) campo(fc, "stockTable");
		assertNotNull(esperar(() -> t.getRowCount() == 2), "el paso de stock");
		accion(fc, "pickStockWarehouse");
		elegir(dialogo("Seleccione Bodega"), "BODEGA NORTE");
		String filas = esperar(() -> filas(t, 2, 3).contains("PRINCIPAL") ? null : filas(t, 2, 3));
		enEDT(() -> { fc.dispose(); return null; });
		assertEquals("BODEGA NORTE 2 BODEGA NORTE 3", filas);
	}

	// Registro de Factura recibida, paso de stock, "Usar otra bodega…" > NORTE y doble click en P1, repartido NORTE 1 / SUR 1: el paso lo muestra y
	// manda lo repartido (daba NullPointerException en StockAllocator.buildUpdateTable y quedaba NORTE 2: el paso no conocía SUR).
	@Test
	void facturaRecibidaRepartidaEntreBodegas() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((javax.swing.JFrame) null, false));
		Window fr = esperar(() -> { avisos(); return ventana(PurchaseInvoiceDialog2.class, null); });
		enEDT(() -> {
			taladrosYDiscos((facturacion.ent.Invoice) campo(fr, "document"));
			String[][] totales = {{"exemptField", "0"}, {"netField", "13000"}, {"ivaField", "2470"}, {"surchargeField", "0"}, {"totalField", "15470"}};
			for (String[] c : totales) ((javax.swing.JTextField) campo(fr, c[0])).setText(c[1]);
			for (String c : new String[] {"emissionDateBox", "paymentCondBox"}) ((javax.swing.JCheckBox) campo(fr, c)).setSelected(true);
			enPaso(fr, 2);
			return null;
		});
		java.lang.reflect.Method siguiente = PurchaseInvoiceDialog2.class.getDeclaredMethod("nextStep");
		siguiente.setAccessible(true);
		EventQueue.invokeLater(() -> { try { siguiente.invoke(fr); } catch (Exception e) { throw new RuntimeException(e); } });
		responder("¿Son correctos los totales", null, "Yes");
		JTable t = (JTable) campo(fr, "stockTable");
		assertNotNull(esperar(() -> t.getRowCount() == 2), "el paso de stock");
		norteYRepartido(fr, "selectWarehouse", t);
		String filas = esperar(() -> t.getRowCount() == 3 ? filas(t, 2, 3) : null);
		String enviadas = "";
		for (Object o : ((StockAllocator) campo(fr, "stockUpdate")).copyUpdates())
			enviadas += (enviadas.isEmpty() ? "" : " ") + ((MissingItem) o).productId + ":" + ((MissingItem) o).warehouseId + ":" + ((MissingItem) o).quantity.intValue();
		int norte = bodega("BODEGA NORTE"), sur = bodega("BODEGA SUR");
		enEDT(() -> { fr.dispose(); return null; });
		assertEquals("BODEGA NORTE 1 BODEGA SUR 1 BODEGA NORTE 3", filas);
		assertEquals("5:" + norte + ":1 5:" + sur + ":1 7:" + norte + ":3", enviadas);
	}

	// Registro de Nota de Crédito (devolución) y de Débito (corrección de cantidad) recibida, Guía de Despacho recibida y Factura de Compra (emitida por
	// cliente), con su opción marcada: P1 2 y P2 3 (13.000 / 2.470 / 15.470) pasan a su paso de stock, "Usar otra bodega…" > NORTE y doble click en
	// P1, repartido NORTE 1 / SUR 1: el paso lo muestra (daba NullPointerException en StockAllocator.buildUpdateTable y quedaba NORTE 2: su paso tenía
	// sólo la bodega por omisión, o la elegida).
	@Test
	void registrosRecibidosRepartenEntreBodegas() throws Exception {
		facturacion.ent.ConfiguracionStock c = AppContext.CatalogService.obtenerOpcionesStock(AppContext.Session);
		c.registrarNotaCredito = c.registrarNotaDebito = c.registrarGuia = c.registrarFacturaCompra = 1;
		AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, c);
		for (String b : new String[] {"BODEGA NORTE", "BODEGA SUR"}) // lo que sacan las que son salidas
			reutil.SCon.ejecutarAparte(AppContext.Session, "INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, " + bodega(b) + ", 5, 10), (20200101, " + bodega(b) + ", 7, 10)");
		// cada ventana: su clase, su paso de datos, su documento, sus totales (exento, neto, IVA, impuestos, total), su Siguiente y su "Usar otra bodega…"
		Object[][] ventanas = {
			{CreditNoteDialog3.class, 1, "document", "exemptField netField vatField extraTaxField totalField", "advanceStep", "addCharge"},
			{DebitNoteDialog3.class, 1, "debitNote", "exemptField netField vatField taxExtraField totalField", "goNext", "addWarehouseEntry"},
			{DispatchNoteDialog.class, 1, "dispatchNote", "exemptField netField ivaField taxField totalField", "goNext", "chooseWarehouse"},
			{PurchaseInvoiceDialog4.class, 2, "invoice", "exemptField netField vatField extraTaxField totalField withheldVatField unwithheldVatField", "onNextClicked", "selectStockWarehouse"}};
		String repartidos = "";
		for (Object[] v : ventanas) {
			Class<?> clase = (Class<?>) v[0];
			EventQueue.invokeLater(() -> { try { clase.getConstructor(javax.swing.JFrame.class, boolean.class).newInstance(null, false); } catch (Exception e) { throw new RuntimeException(e); } });
			Window w = esperar(() -> { avisos(); return ventana(clase, null); });
			enEDT(() -> {
				Object doc = campo(w, (String) v[2]);
				if (doc instanceof facturacion.ent.Invoice) { ((facturacion.ent.Invoice) doc).mode = facturacion.ent.Invoice.MODE_RETURN; ((facturacion.ent.Invoice) doc).modality = facturacion.ent.Invoice.MODALITY_QUANTITY; }
				facturacion.ent.Invoice f = new facturacion.ent.Invoice();
				taladrosYDiscos(f);
				((Vector) doc.getClass().getField("lines").get(doc)).addAll(f.lines);
				String[] campos = ((String) v[3]).split(" "), valores = {"0", "13000", "2470", "0", "15470", "2470", "0"};
				for (int i = 0; i < campos.length; i++) ((javax.swing.JTextField) campo(w, campos[i])).setText(valores[i]);
				for (java.lang.reflect.Field x : clase.getDeclaredFields()) if (x.getName().startsWith("issueDateConfirm")) { x.setAccessible(true); ((javax.swing.JCheckBox) x.get(w)).setSelected(true); }
				enPaso(w, (Integer) v[1]);
				return null;
			});
			accion(w, (String) v[4]);
			if (clase != DispatchNoteDialog.class) responder("¿Son correctos los totales", null, "Yes");
			JTable t = (JTable) campo(w, "stockTable");
			assertNotNull(esperar(() -> t.getRowCount() == 2), "el paso de stock de " + clase.getSimpleName());
			norteYRepartido(w, (String) v[5], t);
			repartidos += "|" + enEDT(() -> filas(t, 2, 3));
			enEDT(() -> { w.dispose(); return null; });
		}
		assertEquals("|BODEGA NORTE 1 BODEGA SUR 1 BODEGA NORTE 3".repeat(4), repartidos);
	}

	// "Usar otra bodega…" (la acción de la ventana) > BODEGA NORTE, y doble click en la primera fila de su paso de stock, repartida NORTE 1 / SUR 1, Aceptar.
	static void norteYRepartido(Window w, String otraBodega, JTable t) throws Exception {
		accion(w, otraBodega);
		elegir(dialogo("Seleccione Bodega"), "BODEGA NORTE");
		esperar(() -> filas(t, 2, 3).equals("BODEGA NORTE 2 BODEGA NORTE 3"));
		dobleClick(t, 0);
		Window r = dialogo("Modificación de generación de actualización de stock");
		JTable s = (JTable) campo(r, "table");
		for (int f = 0; f < 3; f++) {
			if (("" + s.getValueAt(f, 0)).equals("BODEGA PRINCIPAL")) continue;
			int fila = f;
			dobleClick(s, fila);
			cantidad("1");
			esperar(() -> ("" + s.getValueAt(fila, 2)).equals("1"));
		}
		paso(r, "Aceptar");
		esperar(() -> !r.isShowing());
	}

	static int bodega(String nombre) throws Exception {
		return reutil.SCon.getAparte(AppContext.Session, "SELECT Id FROM Bodega WHERE Nombre='" + nombre + "'").getInt(0, 0);
	}

	// Emisión de Nota de Débito: sus bodegas son las vigentes, NORTE y SUR (grabadas sin sucursal) con PRINCIPAL, y muestra "Usar otra bodega…"
	// (tenía sólo PRINCIPAL: la consulta comparaba la sucursal pedida con 0, no la de la bodega).
	@Test
	void notaDeDebitoListaLasBodegasVigentes() throws Exception {
		String nombres = "";
		for (Object o : AppContext.DataAccess.loadCompanyConfig(AppContext.Session, DocumentTypes.currentBranch.id).warehouses)
			nombres += (nombres.isEmpty() ? "" : ", ") + ((facturacion.ent.Warehouse) o).name;
		assertEquals("BODEGA NORTE, BODEGA PRINCIPAL, BODEGA SUR", nombres);
	}

	// Guía de Despacho recibida 802 con Comentario "Guia 802 Biobio", Observaciones, Atención, Despacho a y Orden de Compra, guardada como la guarda su
	// ventana: Consulta de Guía de Despacho recibida los muestra (venían vacíos: guardar no escribe el Comentario ni las Observaciones; Atención, Despacho a
	// y Orden de Compra no los guardaba nadie); cambiados en la Consulta (Modificar, Guardar), también.
	@Test
	void guiaRecibidaGuardaComentarioYObservaciones() throws Exception {
		facturacion.ent.DispatchGuide g = new facturacion.ent.DispatchGuide();
		g.documentType = DocumentTypes.GUIDE;
		g.number = 802;
		g.supplierId = 51;
		g.lines.add(linea("2", "3900"));
		g.comment = "Guia 802 Biobio";
		g.observations = "Entregar en bodega";
		g.attention = "Sr. Rojas";
		g.dispatchTo = "patio norte";
		g.orderRef = "OC-802";
		AppContext.DataAccess.saveDocument(AppContext.Session, g, new Vector(), new Vector());
		facturacion.ent.DispatchGuide c = AppContext.DataAccess.findGuia(AppContext.Session, 802, DocumentTypes.GUIDE, 51).guiaDespacho;
		assertEquals("Guia 802 Biobio|Entregar en bodega|Sr. Rojas|patio norte|OC-802", c.comment + "|" + c.observations + "|" + c.attention + "|" + c.despachoA + "|" + c.purchaseOrder);
		c.comment = "Guia 802 revisada";
		c.observations = "Recibida conforme";
		c.attention = "Sra. Diaz";
		c.despachoA = "patio sur";
		c.purchaseOrder = "OC-802-B";
		AppContext.DataAccess.saveGuia(AppContext.Session, c);
		c = AppContext.DataAccess.findGuia(AppContext.Session, 802, DocumentTypes.GUIDE, 51).guiaDespacho;
		assertEquals("Guia 802 revisada|Recibida conforme|Sra. Diaz|patio sur|OC-802-B", c.comment + "|" + c.observations + "|" + c.attention + "|" + c.despachoA + "|" + c.purchaseOrder);
	}
}
