package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DebtItem;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Registro de Pagos a Proveedores contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class DeudasProveedor7Test {

	@TempDir static Path carpeta;

	// GDE 801 (C200 6 × 1.300) facturada entera por FE 5102: la deuda es la factura, 9.282, la misma de Consulta de Deuda con Proveedor (se listaba
	// también la guía: 18.564).
	@Test
	void guiaFacturadaNoEsDeuda() throws Exception {
		Prueba p = new Prueba(carpeta, "46.464.646-6");
		SCon.ejecutarAparte(p.admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(52, 'Ferreteria Biobio', '78.456.123-2')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(201, 'C200', 'Cinta metrica 5m')");
		DispatchGuide g = new DispatchGuide();
		g.number = 801;
		g.documentType = DocumentTypes.ELECTRONIC_DISPATCH_GUIDE;
		g.supplierId = 52;
		g.lines.add(Compras6Test.linea(201, 6, 1300));
		p.da.saveDocument(p.admin, g, new Vector(), new Vector());
		Invoice f = Compras6Test.factura(5102, Compras6Test.linea(201, 6, 1300));
		f.supplierId = 52;
		f.addGuideRef(new facturacion.ent.DocRef(801, g.documentType));
		((facturacion.ent.GuideRef) f.guideRefs.get(0)).invoiced = 1;
		p.da.savePurchaseInvoice(p.admin, f, new Vector(), new Vector(), new Vector());
		Vector deudas = p.cs.getSupplierDebts(p.admin, 52, true, false);
		assertEquals("1 5102", deudas.size() + " " + ((DebtItem) deudas.get(0)).number);
		assertEquals(p.rs.getDebts(p.admin, 52).getTotal(0), ((DebtItem) deudas.get(0)).total.longValue());
	}
}
