package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.dobleClick;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;

// Los C.P.E. en más listas de ventas, con los documentos y el libro de Informes18Test: BOLE 1 (neto 40.000), BOLE 3 (11.597) y el
// C.P.E. 2 (8.403) de (oficina); BOLE 2 y el C.P.E. 1 (20.000 cada uno) de Rosa Vidal, y su C.P.E. 3 (5.000), que una factura tomó ("Queda facturada?").
class Informes19Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		Informes18Test.carpeta = carpeta;
		Informes18Test.conectar();
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Rosa Vidal')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'RV')");
		SCon.ejecutarAparte(AppContext.Session, "UPDATE Documento SET IdVendedor=CASE WHEN Id IN (72, 73) THEN 7 ELSE 1 END", "INSERT INTO Documento(Id, Tipo, Numero, "
				+ "Fecha, IdCliente, Neto, IVA, Total, IdVendedor, Facturada) VALUES(76, 48, 3, " + new Fecha().toInt() + ", 2, 5000, 950, 5950, 7, 1)");
	}

	static int libro() throws Exception {
		return ((Number) SCon.getAparte(AppContext.Session, "SELECT MAX(Id) FROM Libro").get(0, 0)).intValue();
	}

	// Listado de Vendedores: (oficina) 3 documentos, 60.000, y Rosa Vidal 2, 40.000 (sin los C.P.E.: 2 por 51.597 y 1 por 20.000; con el
	// facturado, Rosa 3 por 45.000); el XML del libro declarado da los tres C.P.E., neto 33.403 (sólo daba las boletas).
	@Test
	void cpeEnVendedoresYEnElXmlDelLibro() throws Exception {
		Informe v = AppContext.ReportService.listSellers(AppContext.Session, 0, null);
		String s = "";
		for (int i = 0; i < v.size(); i++) s += v.get(i, 2) + " " + v.get(i, 3) + " " + v.get(i, 4) + " | ";
		AppContext.DataAccess.closeBook(AppContext.Session, libro());
		AppContext.DataAccess.declareBook(AppContext.Session, libro());
		String xml = new String(AppContext.DataAccess.getBookXml(AppContext.Session, libro()), StandardCharsets.UTF_8);
		assertEquals("(oficina) 3 60000 | Rosa Vidal 2 40000 | 3 33403", s + xml.replaceAll(".*<TpoDoc>48</TpoDoc><TotDoc>(\\d+)<.*?<TotMntNeto>(\\d+)<.*", "$1 $2"));
	}

	// Más listas con el C.P.E. como una boleta: con BOLE 2 pagada 5.000 en efectivo y el C.P.E. 1 10.000 con tarjeta, y el stock que sacaron BOLE 1,
	// BOLE 2, el C.P.E. 1 y BOLE 3 (el C.P.E. 2 sale con ella): Stock de Productos, Vendido 5; Deuda del Cliente 32.600; Totales de Ventas, Compras, IVA
	// 100.000; Detalles de Ventas con guías 4 líneas, 100.000; Listado de Facturas, NC y ND 5 documentos (sin el C.P.E. 3, facturado); Cobros por Vendedor
	// sobre boletas 15.000; Pago Masivo de boletas 2 (sin los C.P.E.: 4, 18.800, 71.597, 3 por 80.000, 3, 5.000 y 1).
	@Test
	void cpeEnStockDeudaTotalesDetallesListadoCobrosYPagoMasivo() throws Exception {
		int hoy = new Fecha().toInt();
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad, IdDocumento) VALUES(" + hoy + ", 1, 5, -2, 71), (" + hoy
				+ ", 1, 5, -1, 72), (" + hoy + ", 1, 5, -1, 73), (" + hoy + ", 1, 5, -1, 74)", "UPDATE Documento SET Saldo=Total-CASE Id WHEN 72 THEN 5000 ELSE 10000 END"
				+ " WHERE Id IN (72, 73)");
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(91, 1, " + hoy + ", 2, 'EF', 5000), (92, 2, " + hoy
				+ ", 2, 'TC', 10000)", "INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(91, 72, 5000), (92, 73, 10000)");
		Informe st = AppContext.ReportService.generateStock(AppContext.Session, 0, -1, -1, -1, -1, "P1", false, false, false, false, false, -1, false, false, false, 0,
				false, -1, true, false, false, 3, 0, false, false, false, false);
		Informe dv = AppContext.ReportService.salesDetails(AppContext.Session, 0, -1, -1, null, -1, -1, -1, -1, null, false, -1, 0, true, null, false);
		assertEquals("5 32600 100000 4 100000 5 15000 2", st.getTotalColumna("Vendido") + " "
				+ AppContext.ReportService.getClientDebt(AppContext.Session, 2, true, true, -1).getTotal(0) + " "
				+ AppContext.ReportService.totalesVentasComprasIva(AppContext.Session, -1, null, null, true).getTotalColumna("Ventas") + " " + dv.size() + " "
				+ dv.getTotalColumna("Total") + " " + AppContext.ReportService.listarDocumentos(AppContext.Session, 0, -1, null, -1, -1, -1, false).size() + " "
				+ AppContext.ReportService.totalPaymentsBySeller(AppContext.Session, 0, null, null, -1, true, false, -1, null, 1).getTotalColumna("Monto") + " "
				+ AppContext.ReportService.listarDocumentos(AppContext.Session, 0, -1, null, null, null, -1, false, false, false, false, -1, false, true, false, false, false).size());
	}

	// Documentos en Libro de Boletas: un doble clic en BOLE 1 y en el C.P.E. 1 abre la Consulta de Boleta de cada uno (en el C.P.E. no abría nada).
	@Test
	void dobleClicEnElCpeDelLibroAbreSuConsulta() throws Exception {
		int id = libro();
		EventQueue.invokeLater(() -> new LibroBoletasDialog(new javax.swing.JDialog(), false, id));
		JTable t = (JTable) campo(dialogo("Documentos en Libro de Boletas"), "docsTable");
		String s = "";
		for (String tipo : new String[] {"BOLE", "CPE"}) {
			int fila = enEDT(() -> { int r = 0; while (!tipo.equals(t.getValueAt(r, 0))) r++; return r; });
			dobleClick(t, fila);
			Window c = dialogo("Consulta de Boleta");
			esperar(() -> ((JTextField) campo(c, "totalField")).getText().length() > 0);
			s += textos(c, "docTypeField", "numberField", "totalField") + " | ";
			enEDT(() -> { c.dispose(); return null; });
		}
		assertEquals("Boleta Electrónica 1 47.600 | Comprobante de Pago Electrónico 1 23.800 | ", s);
	}
}
