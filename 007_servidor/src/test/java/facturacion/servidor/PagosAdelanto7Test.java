package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Listado de Pagos de Clientes, "Ver pagos con: adelanto / sobrante", como lo usa el cliente, contra el servidor de pruebas.
class PagosAdelanto7Test {

	@TempDir static Path carpeta;

	// Un cobro de montos imputados a documentos (idDoc, monto, ...), como lo guarda Pago de Cliente.
	static int pago(CatalogServiceI cs, Usuario admin, long... imputado) throws Exception {
		Payment p = new Payment();
		p.clientId = 3;
		p.type = "EF";
		p.date = new Fecha();
		p.amount = BigDecimal.ZERO;
		p.detail = new facturacion.ent.PaymentDetail();
		for (int i = 0; i < imputado.length; i += 2) {
			PaymentAllocation a = new PaymentAllocation();
			a.debtId = (int) imputado[i];
			a.amount = BigDecimal.valueOf(imputado[i + 1]);
			p.amount = p.amount.add(a.amount);
			p.allocations.add(a);
		}
		return cs.savePayment(admin, p);
	}

	// El adelanto se imputa al documento de anticipo y el sobrante al de sobrante (PaymentDialog): "adelanto" listaba 0 pagos (buscaba uno sin
	// documentos) y "sobrante" tampoco hallaba el suyo (buscaba monto mayor que lo imputado). El adelanto, sin documento ni vendedor el usuario ni
	// el cliente, va con (oficina), como sus documentos (quedaba sin vendedor).
	@Test
	void adelantoYSobranteSeListan() throws Exception {
		Prueba t = new Prueba(carpeta, "68.368.368-3");
		SCon.ejecutarAparte(t.admin, "INSERT INTO Cliente(Id, Nombre) VALUES(3, 'Comercial Sur')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(700, 33, 3, 20261201, 3, 119000, 119000)");
		int adelanto = pago(t.cs, t.admin, t.cs.getAdvanceDebtId(t.admin, 3), 30000);
		pago(t.cs, t.admin, 700, 50000);
		int sobrante = pago(t.cs, t.admin, 700, 69000, t.cs.getSurplusDebtId(t.admin, 3), 11000);
		String vistos = "";
		for (boolean conSobrante : new boolean[] {false, true}) {
			Informe inf = t.rs.listPayments(t.admin, 0, -1, -1, null, -1, -1, -1, -1, null, 0, false, false, !conSobrante, conSobrante, true, null, null, null, null);
			for (int i = 0; i < inf.size(); i++) vistos += " " + inf.get(i, 0) + (conSobrante ? "" : " " + inf.get(i, 8));
		}
		assertEquals(" " + adelanto + " (oficina) " + sobrante, vistos);
	}
}
