package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DocumentLine;
import facturacion.ent.SolicitudCotizacion;
import facturacion.ent.Supplier2;
import reutil.SCon;

// El giro de un proveedor modificado en su ficha y el código de las líneas de una solicitud de cotización, como los
// guardan y leen sus ventanas, contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class ProveedoresSolicitudes14Test {

	@TempDir static Path carpeta;
	static Prueba p;

	@BeforeAll
	static void prender() throws Exception {
		p = new Prueba(carpeta, "55.555.555-5");
		for (String c : new String[] {"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Id<>300",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')"}) SCon.ejecutarAparte(p.admin, c);
	}

	// Fichas > Proveedores > Datos de Proveedores: Aceros del Sur grabado con Giro "Venta de aceros", releído y modificado a "Importacion de metales":
	// Listado de Proveedores (corto y largo) y su vista c/info de Fact.Electrónica dan el nuevo (daban el viejo: la ficha releída lo traía también en
	// businessLine, que se grababa primero como Giro).
	@Test
	void giroModificadoEsElListado() throws Exception {
		Supplier2 s = new Supplier2();
		s.rut = "76.111.222-8";
		s.name = "Aceros del Sur Ltda";
		s.business = "Venta de aceros";
		int id = p.da.createSupplier(p.admin, s).id;
		Supplier2 f = p.da.getSupplierRecord(p.admin, id);
		f.business = "Importacion de metales";
		p.da.updateSupplier(p.admin, f);
		assertEquals("Importacion de metales", p.da.getSupplierRecord(p.admin, id).business);
		for (reutil.Informe l : new reutil.Informe[] {p.rs.listSuppliers(p.admin, 0, null, "Aceros", false, false), p.rs.listSuppliers(p.admin, 0, null, "Aceros", false, true),
				p.rs.listSuppliers(p.admin, 0, "Aceros", null, 2, false, false, false)})
			assertEquals("Importacion de metales", l.get(0, l.getNCol("Giro")));
	}

	// Solicitud de Cotización a Proveedor, P1 × 5 (la línea lleva su código como productCode, como la arma la ventana): releída para Emitir Orden de
	// Compra, la línea trae Código P1 (volvía vacío, y la orden mostraba "(*)").
	@Test
	void solicitudGuardaElCodigoDeSusLineas() throws Exception {
		SolicitudCotizacion s = new SolicitudCotizacion();
		s.numero = 1;
		s.proveedor = 1;
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.productCode = "P1";
		l.description = "Taladro percutor";
		l.quantity = new BigDecimal("5");
		s.lines.add(l);
		p.cs.saveQuoteRequest(p.admin, s);
		assertEquals("P1", ((DocumentLine) p.cs.getQuoteRequest(p.admin, s.numero).lines.get(0)).code);
	}
}
