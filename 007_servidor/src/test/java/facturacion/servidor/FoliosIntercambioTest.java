package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ReceivedDte;
import reutil.SCon;
import reutil.Usuario;

// Facturación Electrónica: rangos de folios (CAF) y el cotejo de DTE recibidos, como los usan sus ventanas, contra el servidor prendido en
// puertos libres con H2 en una carpeta temporal.
class FoliosIntercambioTest {

	static final String RUT = "66.666.666-6";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static Usuario admin;
	static Prueba p;

	@BeforeAll
	static void prender() throws Exception {
		p = new Prueba(carpeta, RUT);
		da = p.da; admin = p.admin;
	}

	// FolioRangeDialog: su filtro "Factura" (el tipo en papel) lista los CAF de factura electrónica.
	@Test
	void rangosCafPorTipoEnPapel() throws Exception {
		String caf = "<AUTORIZACION><CAF><DA><RE>" + RUT + "</RE><TD>33</TD><RNG><D>101</D><H>150</H></RNG><FA>2026-12-15</FA></DA></CAF></AUTORIZACION>";
		da.saveFolioRange(admin, reutil.ZIP.getComprimido(caf.getBytes("ISO-8859-1")));
		reutil.Informe inf = da.listFolioRanges(admin, 0, null, DocumentTypes.INVOICE);
		assertEquals(1, inf.size());
		assertEquals(101, inf.getInt(0, 1));
	}

	// ReceivedDteCheckDialog: muestra el e-mail de intercambio; del registro del SII devuelve sólo los DTE cuyo XML no llegó, marcando los
	// registrados a mano.
	@Test
	void cotejoDeDteRecibidos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO CuentaEmail(Id, Email) VALUES(9001, 'dte@empresa.cl')", "UPDATE Empresa SET IdEmailFE=9001",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(9101, 'Emisor', '22.222.222-2')");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(9102, 1, 33, 7001, 20261201, 9101), "
				+ "(9103, 1, 33, 7003, 20261201, 9101)",
				"INSERT INTO DteRecibido(IdEnvio, Tipo, Folio, RutEmisor, Fecha, FechaCarga) VALUES(1, 33, 7001, '22222222-2', 20261201, 20261201)");
		assertEquals("dte@empresa.cl", da.getConfig(admin).exchangeEmail);
		Vector<ReceivedDte> v = new Vector<ReceivedDte>();
		for (long folio : new long[] {7001, 7002, 7003}) {
			ReceivedDte d = new ReceivedDte();
			d.rut = "22.222.222-2";
			d.docType = 33;
			d.folio = folio;
			v.add(d);
		}
		Vector r = da.checkReceivedDtes(admin, v);
		assertEquals(2, r.size());
		assertEquals(7002, ((ReceivedDte) r.get(0)).folio);
		assertFalse(((ReceivedDte) r.get(0)).registered);
		assertTrue(((ReceivedDte) r.get(1)).registered);
	}

	// Listado de Solicitudes-de-Registro-de-Factura: una SRF grabada como DialogoDetalleSolicitud (sin sucursal) lista "SRF" y una sucursal
	// vacía.
	@Test
	void solicitudRegistroSinSucursal() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(9201, 'Receptor', '33.333.333-3')");
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.docType = DocumentTypes.SRF;
		f.number = 101;
		f.clientId = 9201;
		f.fechaEmision = new reutil.Fecha(15, 12, 2026);
		f.totals.net = new java.math.BigDecimal(10000);
		f.totals.vat = new java.math.BigDecimal(1900);
		f.totals.total = new java.math.BigDecimal(11900);
		da.agregarFactura(admin, f);
		reutil.Informe inf = p.rs.listSolicitudesRegistro(admin, 0, 9201, null, -1, -1, null);
		assertEquals("SRF", inf.get(0, inf.getNCol("Doc.")));
		assertEquals("", inf.get(0, inf.getNCol("Sucursal")));
	}

	// Opciones de Facturas de Venta: en una empresa nueva el tipo de factura es la Factura que Emisión de Factura emite (sin él, la ventana
	// marcaba EXENTA ELEC.).
	@Test
	void tipoFacturaInicial() throws Exception {
		assertEquals(DocumentTypes.FACTURA, da.getInvoiceSettings(admin).getInt("tipoFacturaPD"));
	}
}
