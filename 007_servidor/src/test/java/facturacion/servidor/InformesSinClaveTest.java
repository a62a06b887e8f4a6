package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Ventas sin vendedor (0 o la oficina, 1) y de productos sin categoría.
class InformesSinClaveTest {

	@TempDir static Path carpeta;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "55.555.555-5");
		DataAccessI da = p.da; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(1, 'SC01', 'Suelto')");
		for (int vendedor = 0; vendedor <= 1; vendedor++) {
			Invoice f = InformesVentasTest.documento(DocumentTypes.ELECTRONIC_INVOICE, 1, 0, new int[] {1}, new int[] {1}, new int[] {1000});
			f.sellerId = vendedor;
			da.saveInvoice(admin, f);
		}
	}

	// Totales Mensuales por Vendedor: los documentos sin vendedor (0) y los de la oficina (1) en una fila, la de la oficina.
	@Test
	void sinVendedorYOficinaEnUnaFila() throws Exception {
		Informe inf = rs.monthlySellerTotals(admin, 0, null, null, -1);
		assertEquals(1, inf.size());
		assertEquals(1, (int) inf.getExtraInt(0, "idVendedor"));
		assertEquals(2000, inf.getLong(0, inf.getNCol("Total")));
		assertEquals(1, rs.monthlySellerTotals(admin, 0, null, null, 1).size());
	}

	// Ventas por Categoría de una clasificación cuenta los productos sin categoría, como la de por mes.
	@Test
	void productosSinCategoria() throws Exception {
		Informe inf = rs.generarInformeCategorias(admin, 0, 1, -1, null, -1, -1, 0);
		assertEquals("(sin categoría)", inf.get(0, 0));
		assertEquals(2000, inf.getTotalLong("Total"));
	}
}
