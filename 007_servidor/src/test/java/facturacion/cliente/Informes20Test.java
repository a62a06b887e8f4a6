package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.Informe;

// Contra el servidor prendido aquí. Constructora Andina SpA (2): BOL 1 (23.800) y BOL 2 (11.900, pagada 5.000) facturadas
// ("Queda facturada?") en FAC 2 y FAC 1 (pagada 10.000), y ND 1 (5.950); Comercial Bio Bio Ltda (3): BOL 3 (P1 13.000 + P2 4.500, pagada 10.000) y BOL 4.
class Informes20Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.086.428-5'), (3, 'Comercial Bio Bio Ltda', '77.123.456-9')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor'), (6, 'P2', 'Broca acero')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo, Facturada) VALUES(71, 35, 1, 20261210, 2, 20000, 3800, 23800, 0, 1),"
				+ " (72, 35, 2, 20261212, 2, 10000, 1900, 11900, 6900, 1), (73, 30, 1, 20261219, 2, 10000, 1900, 11900, 1900, 0), (74, 30, 2, 20261215, 2, 20000, 3800,"
				+ " 23800, 23800, 0), (75, 56, 1, 20261218, 2, 5000, 950, 5950, 5950, 0), (76, 35, 3, 20261203, 3, 17500, 3325, 20825, 10825, 0), (77, 35, 4, 20261201, 3,"
				+ " 10000, 1900, 11900, 0, 0)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Costo, Total) VALUES(71, 1, 5, 1, 20000, 12000, 20000), (72, 1, 6, 1, 10000,"
				+ " 4000, 10000), (73, 1, 6, 1, 10000, 4000, 10000), (74, 1, 5, 1, 20000, 12000, 20000), (76, 1, 5, 1, 13000, 12000, 13000), (76, 2, 6, 1, 4500, 4000, 4500),"
				+ " (77, 1, 6, 1, 10000, 4000, 10000)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(91, 1, 20261219, 2, 'EF', 10000), (92, 2, 20261203, 3, 'EF', 10000), (93, 3, 20261212, 2,"
				+ " 'EF', 5000)", "INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(91, 73, 10000), (92, 76, 10000), (93, 72, 5000)");
	}

	static String filas(Informe inf, int tipo, int numero) {
		String s = "";
		for (int i = 0; i < inf.size(); i++) s += inf.get(i, tipo) + " " + inf.get(i, numero) + ", ";
		return s;
	}

	// La boleta facturada se vende en su factura: Listado de Facturas, NC y ND 5 documentos, Saldo 42.475; Consulta de Deuda de Andina 31.650
	// y su saldo crédito -31.650 (con BOL 1 y BOL 2: 7, 49.375, 38.550 y -38.550).
	@Test
	void boletaFacturadaFueraDelListadoYDeLaDeuda() throws Exception {
		Informe l = AppContext.ReportService.listarDocumentos(AppContext.Session, 0, -1, null, -1, -1, -1, false);
		assertEquals("5 42475 31650 -31650", l.size() + " " + l.getTotalColumna("Saldo") + " " + AppContext.ReportService.getClientDebt(AppContext.Session, 2, true, true, -1)
				.getTotal(0) + " " + AppContext.DataAccess.getCreditBalance(AppContext.Session, 2));
	}

	// Cada posición del combo de Ordenamiento de las dos ventanas, con fechas, tipos, clientes, totales y márgenes en otro orden.
	@Test
	void ordenesDelListadoYDeLaVistaConCostos() throws Exception {
		String s = "";
		for (int o = 0; o < 3; o++) s += filas(AppContext.ReportService.listarDocumentos(AppContext.Session, o, -1, null, -1, -1, -1, false), 0, 2) + "| ";
		for (int o = 0; o < 5; o++) s += filas(AppContext.ReportService.buildCostReport(AppContext.Session, o, -1, -1, null, -1, -1, 0, -1, -1, true), 0, 2) + "| ";
		assertEquals("FAC 1, FAC 2, BOL 3, BOL 4, NDE 1, | FAC 2, FAC 1, BOL 4, BOL 3, NDE 1, | BOL 4, BOL 3, FAC 2, NDE 1, FAC 1, | BOL 4, BOL 3, FAC 2, FAC 1, "
				+ "| FAC 1, FAC 2, BOL 3, BOL 4, | BOL 3, BOL 4, FAC 1, FAC 2, | BOL 4, FAC 1, FAC 2, BOL 3, | FAC 1, BOL 4, FAC 2, BOL 3, | ", s);
	}

	// Informe de Deudas por Cliente: las facturas y la nota de débito con saldo (las boletas no).
	@Test
	void deudasPorClienteConLaNotaDeDebito() throws Exception {
		assertEquals("FAC 2, NDE 1, FAC 1, ", filas(AppContext.ReportService.getDebtsByClient(AppContext.Session, 0, -1, null, null, -1, -1, -1, false), 2, 5));
	}

	// Cobros s/iva redondeados una vez: por Vendedor (10.000 + 10.000 + 5.000) / 1,19 = 21.008,40; por Categoría 25.000; por Producto P1 7.428,57
	// y P2 17.571,43 (de a fila: 21.007, 24.999, 7.428).
	@Test
	void cobrosSinIvaRedondeadosUnaVez() throws Exception {
		Informe p = AppContext.ReportService.queryProductPaymentTotals(AppContext.Session, 1, -1, null, null, -1, false, false, -1, -1, null);
		assertEquals("21008 25000 P1 7429, P2 17571, ", AppContext.ReportService.totalPaymentsBySeller(AppContext.Session, 0, null, null, -1, false, false, -1, null, 0)
				.getTotalColumna("Monto") + " " + AppContext.ReportService.paymentsByCategory(AppContext.Session, 0, -1, null, null, -1, false, false, -1)
				.getTotalColumna("Monto") + " " + filas(p, 0, 2));
	}

	// Lo que Andina debe, sin BOL 2 (6.900), 31.650 como su Consulta de Deuda, en Registro de Pagos de Clientes (getDebtInfo;
	// "Calzar Monto" de 6.900 ya no la halla), Pago Masivo, Estado de Cuenta "sólo con valor pendiente>0" y Situación de Crédito.
	@Test
	void boletaFacturadaFueraDeLasDeudasPorPagar() throws Exception {
		java.math.BigDecimal d = java.math.BigDecimal.ZERO;
		for (Object o : AppContext.CatalogService.getDebtInfo(AppContext.Session, 2, true, true, false, -1).debts) d = d.add(((facturacion.ent.DebtItem) o).getPending());
		Informe e = AppContext.ReportService.clientAccountStatement(AppContext.Session, 0, 2, null, -1, true, false, true, -1, -1, -1, false);
		facturacion.ent.CustomerCredit c = AppContext.DataAccess.getCreditSituation(AppContext.Session, 2);
		assertEquals("31650 0 31650 31650 31650", d + " " + AppContext.CatalogService.findDebtsMatchingAmount(AppContext.Session, new java.util.Vector<Object>(
				java.util.List.of(2)), new java.math.BigDecimal(6900)).size() + " " + AppContext.ReportService.listarDocumentos(AppContext.Session, 0, 2, null, null, null, -1,
				false, false, false, false, -1, true, true, false, true, false).getTotalColumna("Saldo") + " " + (e.getTotalColumna("Cargos") - e.getTotalColumna("Abonos"))
				+ " " + c.overdue.add(c.notDue));
	}
}
