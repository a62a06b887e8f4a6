package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.Informe;

// Contra el servidor prendido aquí. Constructora Andina SpA (2), todo el 19-12-2026: BOL 1 (11.900, pagada) facturada en FAC 1,
// BOL 2 (23.800, pagada 5.000 y 8.800), BOL 3 (11.900, pagada 5.000) facturada en FAC 2 (pagada 10.000); un pago de 10.000 va 8.800 a BOL 2 y 1.200 a FAC 1.
// Lo que Andina debe: BOL 2 10.000 + FAC 1 10.700 + FAC 2 1.900 = 22.600; sin boletas 12.600.
class Caja21Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.086.428-5')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo, Facturada) VALUES(71, 35, 1, 20261219, 2, 10000, 1900, 11900, 0, 1),"
				+ " (72, 35, 2, 20261219, 2, 20000, 3800, 23800, 10000, 0), (73, 35, 3, 20261219, 2, 10000, 1900, 11900, 6900, 1), (74, 30, 1, 20261219, 2, 10000, 1900,"
				+ " 11900, 10700, 0), (75, 30, 2, 20261219, 2, 10000, 1900, 11900, 1900, 0)",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(91, 1, 20261219, 2, 'EF', 11900), (92, 2, 20261219, 2, 'EF', 5000),"
				+ " (93, 3, 20261219, 2, 'EF', 5000), (94, 4, 20261219, 2, 'EF', 10000), (95, 5, 20261219, 2, 'EF', 10000)",
				"INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(91, 71, 11900), (92, 72, 5000), (93, 73, 5000), (94, 75, 10000), (95, 72, 8800), (95, 74, 1200)");
	}

	// Estado de Cuentas, sin filtro (con los pagos) y "sólo con valor pendiente>0", con y sin "Incluir Boletas": el saldo y las filas (con los pagos
	// sin boletas, sólo lo pagado en las facturas). Antes: "29500/10 22600/3 22600/3 22600/3".
	@Test
	void incluirBoletasYSaldoDeLaDeuda() throws Exception {
		String s = "";
		for (boolean pendientes : new boolean[] {false, true}) for (boolean boletas : new boolean[] {true, false}) {
			Informe e = AppContext.ReportService.clientAccountStatement(AppContext.Session, 0, 2, null, -1, pendientes, false, boletas, -1, -1, -1, false);
			s += (e.getTotalColumna("Cargos") - e.getTotalColumna("Abonos")) + "/" + e.size() + " ";
		}
		assertEquals("22600/6 12600/4 22600/3 12600/2 ", s);
	}

	// Caja Diaria: Total Ventas (boletas + facturas) BOL 2 23.800 + FAC 1 y FAC 2 23.800, con 3 boletas emitidas (1 - 3); Monto Crédito Otorgado
	// 22.600 (antes 71.400 y 29.500, con BOL 1 y BOL 3 junto a sus facturas).
	@Test
	void cajaSinLaBoletaFacturada() throws Exception {
		facturacion.ent.CajaRegistro c = AppContext.DataAccess.getCaja(AppContext.Session, 0, -1, new reutil.Fecha(20261219));
		assertEquals("47600 3 1 - 3 22600", (c.totalBoletas + c.totalFacturas) + " " + c.cantidadBoletas + " " + c.rangoBoletas + " "
				+ AppContext.DataAccess.getVentasCredito(AppContext.Session, 0, -1, new reutil.Fecha(20261219)).getTotal(0));
	}
}
