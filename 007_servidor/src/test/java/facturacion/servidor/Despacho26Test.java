package facturacion.servidor;

import static facturacion.servidor.VentasGuiasTest.linea;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.NotaVenta;

// Como las ventanas piden al servidor prendido en puertos libres.
class Despacho26Test {

	@TempDir Path carpeta;

	// 181.1. Despacho a Cliente, "Despachar documento..." > Nota de Venta: la NV de 2 y 3 sigue pendiente tras la guía de su línea 1 y la de 2 de su
	// línea 2 (salía de la lista con la primera guía), y deja de estarlo cuando una tercera despacha el resto.
	@Test
	void notaDespachadaEnPartesSiguePendiente() throws Exception {
		Prueba p = new Prueba(carpeta, "26.262.626-2");
		NotaVenta n = new NotaVenta();
		n.lines.add(linea("2", "1000"));
		n.lines.add(linea("3", "1000"));
		long nv = p.da.saveSalesNote(p.admin, n, false).number;
		String[] cantidades = {"2", "2", "1"};
		for (int i = 0; i < 3; i++) {
			DispatchGuide g = new DispatchGuide();
			g.documentType = DocumentTypes.DISPATCH_GUIDE;
			DocumentLine l = linea(cantidades[i], "1000");
			facturacion.ent.ItemRef r = new facturacion.ent.ItemRef(); // como la da Incluir Detalles de Despacho a Cliente
			r.documentType = DocumentTypes.NOTA_VENTA;
			r.documentNumber = nv;
			r.lineNumber = i == 0 ? 1 : 2;
			r.quantity = l.quantity;
			l.itemRefs.add(r);
			g.lines.add(l);
			p.da.guardarGuia(p.admin, g, new Vector());
			assertEquals(i < 2 ? 1 : 0, p.da.listNotasVenta(p.admin, 0, -1, null, -1, nv, null).size());
		}
	}
}
