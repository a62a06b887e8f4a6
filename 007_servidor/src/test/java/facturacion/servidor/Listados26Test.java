package facturacion.servidor;

import static facturacion.servidor.Filtros15Test.columna;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Como las ventanas piden al servidor prendido en puertos libres. Cliente Constructora (2601).
class Listados26Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "48.484.848-4");
		da = p.da; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2601, 'Constructora', '76.100.100-1')");
	}

	// 181.3. Listado de Productos, vista c/Costos, "Período Venta": P5, vendido en la BOL 1, sí; Q6 (sólo en la NV 3), R7 (sólo en una cotización) y C10
	// (sólo en un vale de entrada) del mismo día, no.
	@Test
	void periodoVentaSoloVentas() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(2631, 'P5', 'Perno'), (2632, 'Q6', 'Clavo'), (2633, 'R7', 'Remache'), (2634, 'C10', 'Tornillo')");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente) VALUES(2631, 35, 1, 20261220, 2601), (2632, 1001, 3, 20261220, 2601),"
			+ " (2633, 1002, 4, 20261220, 2601), (2634, 1006, 5, 20261220, 0)");
		SCon.ejecutarAparte(admin, "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) SELECT Id, 1, Id, 'x', 1, 10, 10"
			+ " FROM Documento WHERE Id BETWEEN 2631 AND 2634");
		Informe inf = rs.listProductsWithCosts(admin, 0, new Periodo(new reutil.Fecha(20261220)), null, -1, -1, -1, null, null, false, false, true);
		assertEquals("P5", columna(inf, 0));
	}

	// 181.4. Anulados y Eliminados, detalle de la BOL 2 eliminada (VoidedDocumentDialog), Eliminar: sale de la lista, como la anulada.
	@Test
	void eliminarDesdeElDetalle() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(2641, 35, 2, 20261220, 2601, 1000, 1000)");
		da.deleteDocument(admin, 2, DocumentTypes.BOLETA);
		da.deleteVoidedDocument(admin, 2641);
		assertEquals(0, rs.listDeletedDocuments(admin, 0, -1, -1, null, null, -1, null, null, true, false).size());
	}

	// 184.4. Listado de Notas de Venta, "Facturas": la NV 7, despachada en la GD 7 y facturada en la FAC 8, dice 8; la NV 9, sólo despachada en la GD 9,
	// nada (salían también los números de sus guías).
	@Test
	void facturasDeLaNotaSinSusGuias() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente) VALUES(2651, 1001, 7, 20261219, 2601), (2652, 50, 7, 20261219, 2601),"
			+ " (2653, 33, 8, 20261219, 2601), (2654, 1001, 9, 20261219, 2601), (2655, 50, 9, 20261219, 2601)");
		SCon.ejecutarAparte(admin, "INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(2652, 2651), (2653, 2651), (2655, 2654)");
		Informe inf = rs.listNotes(admin, 0, -1, 2601, new Periodo(new reutil.Fecha(20261219)), -1, -1, 0, 0, 0, 0, null, true);
		assertEquals("8 null", columna(inf, inf.getNCol("Facturas")));
	}
}
