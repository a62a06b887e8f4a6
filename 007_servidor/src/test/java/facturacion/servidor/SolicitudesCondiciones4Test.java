package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.PaymentAllocation;
import reutil.CException;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Solicitudes de nota de crédito, condiciones de pago, pagos retenidos e imputaciones de pagos, por los servicios del servidor prendido en
// puertos libres con H2 en una carpeta temporal.
class SolicitudesCondiciones4Test {

	static final String RUT = "55.555.555-5";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 907)",
				"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 909)");
	}

	static Informe leer(String sql) throws Exception { return SCon.getAparte(admin, sql); }

	// Una solicitud guardada queda a nombre de quien la registró, cambia de estado y recibe sólo una nota de crédito que existe.
	@Test
	void solicitudConEstadoYNotaAsignada() throws Exception {
		Invoice s = new Invoice();
		s.documentType = DocumentTypes.CREDIT_NOTE_REQUEST;
		s.clientId = 1;
		DocumentLine l = new DocumentLine();
		l.description = "Devolución";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(1000);
		s.lines.add(l);
		int n = cs.saveRequest(admin, s);
		cs.cambiarEstadoSolicitud(admin, n, DocumentTypes.CREDIT_NOTE_REQUEST, 1);
		assertThrows(CException.class, () -> cs.asignarNotaCredito(admin, n, DocumentTypes.CREDIT_NOTE_REQUEST, 7, 61));
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(61, 7, 20261201, 1, 1190, 1190)");
		cs.asignarNotaCredito(admin, n, DocumentTypes.CREDIT_NOTE_REQUEST, 7, 61);
		Informe inf = leer("SELECT Usuario, EstadoSolicitud, NumeroNC, TipoNC FROM Documento WHERE Tipo=" + DocumentTypes.CREDIT_NOTE_REQUEST + " AND Numero=" + n);
		assertEquals("ADMIN", inf.get(0, 0));
		assertEquals(1, inf.getInt(0, 1));
		assertEquals(7, inf.getInt(0, 2));
		assertEquals(61, inf.getInt(0, 3));
	}

	// Retener el pago de una factura de compra (con el permiso 1237) la pone en el listado de las con pago retenido; liberarlo la saca.
	@Test
	void pagoRetenidoEnElListado() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(1, 33, 41, 20261201, 8, 500, 500)",
				"INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Total, Saldo) VALUES(1, 33, 42, 20261201, 8, 900, 900)");
		Vector v = new Vector();
		CreditNote f = new CreditNote(41L, 33);
		f.supplierId = 8;
		v.add(f);
		assertThrows(CException.class, () -> cs.setPaymentRetained(admin, v, 1));
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1237)");
		cs.setPaymentRetained(admin, v, 1);
		assertEquals(1, rs.listPurchaseInvoices(admin, 0, 8, null, null, false, false, true, false).size());
		cs.setPaymentRetained(admin, v, 0);
		assertEquals(0, rs.listPurchaseInvoices(admin, 0, 8, null, null, false, false, true, false).size());
	}

	// Las imputaciones nuevas de un pago reemplazan las que tenía: cada factura vuelve a deber lo que ya no se le imputa.
	@Test
	void imputacionesDeUnPagoReemplazanLasAnteriores() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(901, 33, 901, 20261101, 3, 1000, 1000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(902, 33, 902, 20261102, 3, 700, 700)");
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.clientId = 3;
		p.type = "EF";
		p.amount = new BigDecimal(1000);
		p.allocations.add(imputacion(901, 1000));
		int id = cs.savePayment(admin, p);
		Vector v = new Vector();
		v.add(imputacion(901, 600));
		v.add(imputacion(902, 400));
		da.saveInvoiceAssignments(admin, id, v);
		Informe inf = leer("SELECT Saldo FROM Documento WHERE Id IN (901, 902) ORDER BY Id");
		assertEquals(400, inf.getInt(0, 0));
		assertEquals(300, inf.getInt(1, 0));
	}

	static PaymentAllocation imputacion(int idFactura, int monto) {
		PaymentAllocation a = new PaymentAllocation();
		a.invoiceId = idFactura;
		a.amount = new BigDecimal(monto);
		return a;
	}
}
