package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.Fecha;
import reutil.Informe;
import reutil.Periodo;

// Los C.P.E. en los informes de ventas, contra el servidor prendido aquí. Constructora Rio Claro SpA (2), P1 (costo 10.000) a 20.000 neto:
// BOLE 1 (P1 x 2, 47.600), BOLE 2 (P1 x 1, 23.800), el C.P.E. 1 pagado sólo con tarjeta (P1 x 1, 23.800) y una boleta pagada con tarjeta y efectivo
// (P1 x 1, 23.800) partida en BOLE 3 (13.800) y el C.P.E. 2 (10.000), cada parte con la línea de P1 y el descuento de la otra (ReceiptDialog).
class Informes18Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new Fecha().toInt();
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '76.086.428-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio, CostoReferencia, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 10000, 10000, 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(71, 39, 1, " + hoy + ", 2, 40000, 7600, 47600), (72, 39, 2, "
				+ hoy + ", 2, 20000, 3800, 23800), (73, 48, 1, " + hoy + ", 2, 20000, 3800, 23800), (74, 39, 3, " + hoy + ", 2, 11597, 2203, 13800), (75, 48, 2, "
				+ hoy + ", 2, 8403, 1597, 10000)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Costo, Total, TipoLinea) VALUES(71, 1, 5, 'Taladro percutor',"
				+ " 2, 20000, 10000, 40000, 0), (72, 1, 5, 'Taladro percutor', 1, 20000, 10000, 20000, 0), (73, 1, 5, 'Taladro percutor', 1, 20000, 10000, 20000, 0),"
				+ " (74, 1, 5, 'Taladro percutor', 1, 20000, 10000, 20000, 0), (74, 2, 0, 'Descto Valor CPE', 1, 8403, 0, 8403, 2),"
				+ " (75, 1, 5, 'Taladro percutor', 1, 20000, 10000, 20000, 0), (75, 2, 0, 'Descto Valor Boleta/CPE', 1, 11597, 0, 11597, 2)");
		AppContext.DataAccess.createBook(AppContext.Session, new Periodo(new Fecha(hoy / 100 * 100 + 1), new Fecha(hoy)));
	}

	// Informe Rentabilidad por Producto, por Categoría y Márgenes por Cliente: Venta 100.000 (5 x 20.000), Costo 50.000; Listado de
	// Boletas (sus dos vistas) y Listado de Libros de Boletas: 5 documentos, 119.000 (sin los C.P.E.: 80.000 y 3 por 85.200; con las líneas del C.P.E. 2,
	// que salen con BOLE 3: 120.000).
	@Test
	void cpeEnLosInformesDeVentas() throws Exception {
		String s = "";
		for (Informe m : new Informe[] {AppContext.ReportService.buildProductReport(AppContext.Session, 0, -1, null, -1, -1, -1, -1, true, true, 0, true),
				AppContext.ReportService.profitabilityByCategory(AppContext.Session, 0, -1, null, -1, -1, true, true, 0, true),
				AppContext.ReportService.customerMargins(AppContext.Session, 0, -1, -1, null, -1, -1, true)})
			s += m.get(0, m.getNCol("Venta")) + " " + m.get(0, m.getNCol("Costo")) + " ";
		Informe b = AppContext.ReportService.listReceipts(AppContext.Session, 0, -1, null, -1, -1, -1, null);
		Informe p = AppContext.ReportService.listReceiptsWithPayments(AppContext.Session, 0, -1, null, -1, false);
		Informe l = AppContext.ReportService.listBooks(AppContext.Session, 0, true, 0);
		s += b.size() + " " + b.getTotalColumnaBD(b.getNCol("Total")) + " " + p.size() + " " + p.getTotalColumnaBD(p.getNCol("Total")) + " "
				+ l.get(0, l.getNCol("Documentos")) + " " + l.get(0, l.getNCol("Total"));
		assertEquals("100000 50000 100000 50000 100000 50000 5 119000 5 119000 5 119000", s);
	}
}
