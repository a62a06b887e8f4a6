/*
 * Saves four quotations with distinct clients, sellers and totals, then lists them with each of
 * the three sort indexes and checks that the numbers in column 2 come back in the expected order,
 * built from the numbers saveQuote returned.
 */
package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.Quote;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;

// Listado de Cotizaciones, Ordenamiento: el índice del combo de QuotationListDialog (Cotización, Vendedor->Cotización, Cliente->Cotización).
class CotizacionesOrden7Test {

	@TempDir static Path carpeta;

	// Vendedor->Cotización ordenaba por cliente y Cliente->Cotización por total.
	@Test
	void ordenamientoSigueAlCombo() throws Exception {
		Prueba p = new Prueba(carpeta, "66.666.666-6");
		SCon.ejecutarAparte(p.admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Zeta', '1-9'), (3, 'Alfa', '2-7')");
		SCon.ejecutarAparte(p.admin, "INSERT INTO Empleado(Id, Nombre, Rut) VALUES(7, 'Ana', '3-5'), (8, 'Bruno', '4-3')");
		// The totals all differ, so a sort by total would give num[3] num[0] num[2] num[1] and
		// match no expected order.
		int[][] cots = {{2, 7, 100}, {3, 8, 300}, {2, 8, 200}, {3, 7, 50}}; // cliente, vendedor, total
		String n = "";
		for (int[] c : cots) {
			Quote q = new Quote();
			q.clientId = c[0];
			q.sellerId = c[1];
			q.date = q.issueDate = q.dueDate = new Fecha();
			q.totals.total = BigDecimal.valueOf(c[2]);
			q.initSections(0, 0, 0, 0);
			n += p.da.saveQuote(p.admin, q, false).number + " ";
		}
		// split drops the trailing empty string left by the final space, leaving exactly four
		// numbers.
		String[] num = n.split(" ");
		// By seller, Ana (7) gives 0,3, then Bruno (8) gives 1,2. By client name, Alfa (id 3)
		// gives 1,3, then Zeta (id 2) gives 0,2, the reverse of an id sort.
		String[] esperado = {num[0] + " " + num[1] + " " + num[2] + " " + num[3], num[0] + " " + num[3] + " " + num[1] + " " + num[2],
			num[1] + " " + num[3] + " " + num[0] + " " + num[2]};
		for (int orden = 0; orden < 3; orden++) {
			Informe inf = p.rs.listQuotations(p.admin, orden, -1, -1, null, -1, -1, false, -1, -1, true);
			String s = "";
			for (int i = 0; i < inf.size(); i++) s += (s.isEmpty() ? "" : " ") + inf.get(i, 2);
			assertEquals(esperado[orden], s, "orden " + orden);
		}
	}
}
