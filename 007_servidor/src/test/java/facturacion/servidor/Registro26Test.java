package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.ent.DocumentTypes;
import facturacion.ent.InvoiceData;
import reutil.SCon;
import reutil.Usuario;

// Issue 181, ítems 5 y 6, como las ventanas piden al servidor prendido en puertos libres. VENDE2, otro usuario.
class Registro26Test {

	@TempDir static Path carpeta;
	static Prueba p;
	static DataAccessI da;
	static Usuario vende2 = new Usuario();

	@BeforeAll
	static void prender() throws Exception {
		p = new Prueba(carpeta, "26.262.626-2");
		da = p.da;
		vende2.nick = "VENDE2";
		vende2.setPassword("clave22");
		vende2.idEmpresa = p.admin.idEmpresa;
		SCon.ejecutarAparte(p.admin, "INSERT INTO Usuario(Nick, Password, Nombre) VALUES('VENDE2', '" + vende2.password + "', 'Vendedor Dos')",
			"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 130)");
	}

	// 181.5. Registro de Solicitud de N.C. Nula lee la solicitud (getInvoice) y compara quién la registró con el usuario (906): la de VENDE2 dice VENDE2 (salía "").
	@Test
	void solicitudDiceQuienLaRegistro() throws Exception {
		facturacion.ent.Invoice s = NotasFacturasTest.documento(DocumentTypes.CREDIT_NOTE_REQUEST);
		int n = p.cs.saveRequest(vende2, s);
		assertEquals("VENDE2", da.getInvoice(vende2, n, DocumentTypes.creditNoteRequestType).createdBy);
	}

	// 181.6. La FAC importada (Ingreso Masivo Facturas de VENTA) y anulada dice en su detalle de Anulados y Eliminados quién la registró y su hora (salían vacíos).
	@Test
	void importadaDiceQuienLaRegistro() throws Exception {
		InvoiceData f = new InvoiceData();
		f.number = 50;
		f.type = DocumentTypes.INVOICE;
		f.rut = "12.345.678-5";
		f.total = 1190;
		Vector v = new Vector();
		v.add(f);
		da.importInvoices(vende2, v, false);
		da.voidDocument(p.admin, 50, DocumentTypes.INVOICE, 0);
		facturacion.ent.SalesDocument d = da.getVoidedDocument(p.admin, p.rs.listDeletedDocuments(p.admin, 0, -1, -1, null, null, -1, null, null, true, false).getExtraInt(0, "id"));
		assertEquals("VENDE2 " + new reutil.Fecha(), d.createdBy + " " + d.createdDate);
		assertTrue(d.createdTime.matches("\\d\\d:\\d\\d:\\d\\d"), d.createdTime);
	}
}
