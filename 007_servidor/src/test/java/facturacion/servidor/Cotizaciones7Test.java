package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Quote;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;
import reutil.UtilFechas;

// Listado de Cotizaciones sobre cotizaciones guardadas como las guarda su ventana, contra el servidor prendido en puertos libres.
class Cotizaciones7Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "66.666.666-6");
		da = p.da; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Mora', '1-9')");
	}

	// Una cotización del cliente 2 emitida hoy que vence en esos días (negativos: ya vencida), con ese estado (Cambiar Estado del listado).
	static int cotizacion(int dias, int estado) throws Exception {
		Quote q = new Quote();
		q.clientId = 2;
		q.date = q.issueDate = new Fecha();
		q.dueDate = UtilFechas.sumarDias(q.date, dias);
		q.initSections(0, 0, 0, 0);
		int n = da.saveQuote(admin, q, false).number;
		Vector<CreditNote> v = new Vector<CreditNote>();
		v.add(new CreditNote(n, DocumentTypes.QUOTE)); // el número, de la columna 2 del listado
		if (estado > 0) da.changeStatus(admin, v, estado);
		return n;
	}

	// Los números que lista con ese estado (índice de Quote.statusIds, -1 todos), esos días de saldo de validez (-1 sin ellos) y vencidas.
	static String lista(int dias, boolean vencidas, int estado) throws Exception {
		Informe inf = rs.listQuotations(admin, 0, -1, -1, null, -1, dias, vencidas, estado, -1, true);
		String s = "";
		for (int i = 0; i < inf.size(); i++) s += (s.isEmpty() ? "" : " ") + inf.get(i, 2);
		return s;
	}

	// Estado (Pendiente, Facturada, Rechazada) y "c/saldo validez hasta N días" / "vencidas" listan sólo las cotizaciones que cumplen (listaba todas).
	@Test
	void listadoFiltraPorEstadoYSaldoDeValidez() throws Exception {
		int vigente = cotizacion(10, 0), vencida = cotizacion(-3, 0), rechazada = cotizacion(30, Quote.REJECTED), facturada = cotizacion(5, Quote.INVOICED);
		assertEquals(vigente + " " + vencida + " " + rechazada + " " + facturada, lista(-1, false, -1));
		assertEquals(vigente + " " + vencida, lista(-1, false, 0));
		assertEquals("" + rechazada, lista(-1, false, Quote.REJECTED));
		assertEquals("" + facturada, lista(-1, false, Quote.INVOICED));
		assertEquals(vigente + " " + facturada, lista(15, false, -1));
		assertEquals(vigente + " " + vencida + " " + facturada, lista(15, true, -1));
		assertEquals("" + vencida, lista(-1, true, -1));
	}
}
