package facturacion.cliente;

import static facturacion.cliente.VentasVentanasTest.*;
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
import facturacion.ent.Invoice;
import reutil.SCon;

// El stock de un servicio y el de los traslados contra el servidor prendido aquí, con los datos de Boletas17Test: P1 (Id 5) lleva stock,
// el servicio S1 (Id 6) no; BODEGA NORTE (Id 2); Opciones de Stock "Emitir BOLETA" y "Emitir GUÍA" marcadas.
class Stock20Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		Boletas17Test.carpeta = carpeta;
		Boletas17Test.conectar();
		SCon.ejecutarAparte(AppContext.Session, "UPDATE Producto SET ControlStock=1 WHERE Id=5", "INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'BN', 'BODEGA NORTE')");
		facturacion.ent.ConfiguracionStock o = new facturacion.ent.ConfiguracionStock();
		o.emitirBoleta = o.emitirGuia = 1;
		AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, o);
	}

	// La boleta de S1 sola y la guía de Despacho a Cliente de 3 S1 solas, con su paso de stock vacío (el que muestran): S1 no sale (salía 1 y 3
	// de PRINCIPAL); la de P1 con un paso vacío (como la de Consulta, sin paso) sigue sacando P1.
	@Test
	void boletaYGuiaDeUnServicioNoLoMueven() throws Exception {
		Invoice b = new Invoice();
		b.documentType = DocumentTypes.BOLETA;
		b.clientId = 2;
		b.lines.add(s1("1"));
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.PAPER_GUIDE;
		g.clientId = 2;
		g.bodegaId = 1;
		g.lines.add(s1("3"));
		String movido = movido(AppContext.DataAccess.saveReceipt(AppContext.Session, b, new Vector(), new Vector()).id) + " "
				+ movido(AppContext.DataAccess.guardarGuia(AppContext.Session, g, new Vector()).id);
		g.lines.add(linea("2", "10000"));
		g.number = 0;
		assertEquals("- - 5:1:-2", movido + " " + movido(AppContext.DataAccess.guardarGuia(AppContext.Session, g, new Vector()).id));
	}

	// Despacho por Traslado entre Bodegas de 4 P1 y 4 S1 de PRINCIPAL a NORTE, su paso de stock (el de GuideDialog2) con P1 cambiado a 3: salen
	// 3 P1 de PRINCIPAL y entran 3 a NORTE; con "Emitir GUÍA" sin marcar (el Vector vacío que manda), nada (movía las 4 de cada línea). Leídos (REHACER,
	// otra similar), ambos traen PRINCIPAL y NORTE (el sin paso, sin movimientos, no traía bodegas).
	@Test
	void trasladoMueveLoDeSuPaso() throws Exception {
		String movido = "";
		for (int conPaso = 1; conPaso >= 0; conPaso--) {
			DispatchGuide t = new DispatchGuide();
			t.tipo = t.documentType = DocumentTypes.PAPER_GUIDE;
			t.originWarehouseId = 1;
			t.destWarehouseId = 2;
			t.lines.add(linea("4", "10000"));
			t.lines.add(s1("4"));
			StockAllocator paso = new StockAllocator(t.lines, new Vector(), false);
			paso.useWarehouse(DocumentTypes.defaultWarehouse);
			paso.setItemQuantity(0, new BigDecimal(3));
			facturacion.ent.SaveResult r = AppContext.DataAccess.saveDispatch(AppContext.Session, t, conPaso == 1 ? paso.copyUpdates() : new Vector());
			t = AppContext.DataAccess.findDispatch(AppContext.Session, r.number, t.tipo);
			movido += movido(r.id) + " " + t.originWarehouseId + ">" + t.destWarehouseId + " ";
		}
		assertEquals("5:1:-3,5:2:3 1>2 - 1>2 ", movido);
	}

	// "Advertencia de Falta de Stock" de 3 S1 y 20 P1 nombra P1 solo (nombraba también S1).
	@Test
	void faltaDeStockSinElServicio() throws Exception {
		Vector lineas = new Vector(java.util.List.of(s1("3"), linea("20", "10000")));
		((DocumentLine) lineas.get(1)).code = "P1";
		reutil.Informe falta = AppContext.DataAccess.checkStock(AppContext.Session, lineas);
		assertEquals("1 P1", falta.size() + " " + falta.get(0, 0));
	}

	static DocumentLine s1(String cantidad) {
		DocumentLine l = linea(cantidad, "5000");
		l.productId = 6;
		l.code = "S1";
		l.lineType = 4;
		return l;
	}

	// Producto:bodega:cantidad de cada movimiento del documento, o "-".
	static String movido(int id) throws Exception {
		return "" + SCon.getAparte(AppContext.Session, "SELECT COALESCE(LISTAGG(IdProducto||':'||IdBodega||':'||CAST(Cantidad AS INT), ',') WITHIN GROUP (ORDER BY IdProducto, "
				+ "Cantidad), '-') FROM MovimientoStock WHERE IdDocumento=" + id).get(0, 0);
	}
}
