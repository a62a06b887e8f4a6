package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;
import reutil.Usuario;

// Notas de crédito que no rebajan el IVA y facturas buscadas por su id interno, por "DataAccess" contra el servidor prendido en
// puertos libres con H2 en una carpeta temporal.
class NotasFacturasTest {

	static final String RUT = "55.555.555-5";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; admin = p.admin;
		SCon.ejecutarAparte(admin, "MERGE INTO Cliente(Id, Nombre) VALUES(1, 'Juan Pérez')");
	}

	static Invoice documento(int tipo) {
		Invoice d = new Invoice();
		d.documentType = tipo;
		d.clientId = 1;
		DocumentLine l = new DocumentLine();
		l.description = "Tornillo";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal("1000");
		d.lines.add(l);
		return d;
	}

	// Una nota de crédito que deja de rebajar el IVA lo guarda entero como no rebajado, y lo vuelve a 0 al rebajarlo otra vez.
	@Test
	void notaDeCreditoQueNoRebajaElIva() throws Exception {
		long numero = da.saveInvoice(admin, documento(DocumentTypes.CREDIT_NOTE)).number;
		da.setReducesVat(admin, (int) numero, DocumentTypes.CREDIT_NOTE, false);
		Invoice nc = da.findCreditNoteRecord(admin, numero, DocumentTypes.CREDIT_NOTE).note;
		assertEquals(190, nc.totals.vatNotReduced.intValue());
		da.setReducesVat(admin, (int) numero, DocumentTypes.CREDIT_NOTE, true);
		assertEquals(0, da.findCreditNoteRecord(admin, numero, DocumentTypes.CREDIT_NOTE).note.totals.vatNotReduced.signum());
	}

	// Una factura se encuentra por su id interno sólo con su tipo; si no, -1.
	@Test
	void facturaPorSuIdInterno() throws Exception {
		int id = da.saveInvoice(admin, documento(DocumentTypes.INVOICE)).id;
		assertEquals(id, da.findIdByInternalId(admin, id, DocumentTypes.INVOICE));
		assertEquals(-1, da.findIdByInternalId(admin, id, DocumentTypes.CREDIT_NOTE));
	}

	// Una solicitud de nota de crédito reenviada con el mismo requestId (tras perder la conexión) vuelve con su número sin guardarse otra vez.
	@Test
	void solicitudDeNotaDeCreditoReenviadaNoSeDuplica() throws Exception {
		Invoice s = documento(DocumentTypes.CREDIT_NOTE_REQUEST);
		s.requestId = 777;
		int numero = cs.saveRequest(admin, s);
		s.number = 0;
		assertEquals(numero, cs.saveRequest(admin, s));
		Invoice otra = documento(DocumentTypes.CREDIT_NOTE_REQUEST);
		otra.requestId = 778;
		assertEquals(numero + 1, cs.saveRequest(admin, otra));
	}

	// La solicitud de nota de crédito toma de las opciones de facturas su tipo de nota de crédito por omisión.
	@Test
	void opcionesDeLaEmpresaParaLaSolicitud() throws Exception {
		assertEquals(0, da.getCompanySettings(admin).creditNoteType);
		SCon.ejecutarAparte(admin, "INSERT INTO Opcion(Nombre, Valor) VALUES('tipoNotaCreditoPD', 61)");
		assertEquals(DocumentTypes.ELECTRONIC_CREDIT_NOTE, da.getCompanySettings(admin).creditNoteType);
	}

	// Las notas de débito de una sucursal ven sólo sus bodegas activas, y su tipo por omisión es el de las opciones de facturas.
	@Test
	void configuracionDeLasNotasDeDebitoDeUnaSucursal() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Bodega(Id, Codigo, Nombre, IdSucursal) VALUES(2, 'B2', 'BODEGA NORTE', 2)",
				"INSERT INTO Opcion(Nombre, Valor) VALUES('tipoNotaDebitoPD', 56)");
		facturacion.ent.CompanyConfig c = da.loadCompanyConfig(admin, 1);
		assertEquals(1, c.warehouses.size());
		assertEquals(2, da.loadCompanyConfig(admin, 0).warehouses.size());
		assertEquals(DocumentTypes.ELECTRONIC_DEBIT_NOTE, c.defaultDocType);
	}

	// El cobro de una boleta registra sólo hasta su saldo (el resto es vuelto) y la deja pagada.
	@Test
	void cobroDeUnaBoletaConVuelto() throws Exception {
		Invoice b = documento(DocumentTypes.RECEIPT);
		long numero = da.saveInvoice(admin, b).number;
		int idPago = cs.registerPayment(admin, "" + numero, DocumentTypes.RECEIPT, 1, new BigDecimal("5000"));
		assertEquals(1190, cs.getPayment(admin, idPago).amount.intValue());
		assertEquals(1190, da.getInvoice(admin, numero, DocumentTypes.RECEIPT).paidAmount.intValue());
	}

	// Las opciones de los documentos de venta se guardan y vuelven, con una fila por sucursal y su hora si la tiene.
	@Test
	void opcionesDeDocumentosDeVentaConHoraPorSucursal() throws Exception {
		java.util.Vector<Object> horas = new java.util.Vector<Object>();
		horas.add(new reutil.BranchTime(1, new reutil.Hora(183000)));
		horas.add(new reutil.BranchTime(2, null));
		cs.saveSettings(admin, 1, new BigDecimal("12.5"), 0, 1, 0, horas);
		reutil.Valores v = cs.getSalesDocOptions(admin);
		assertEquals(1, v.getInt("usarUltimoPrecio"));
		assertEquals(new BigDecimal("12.5"), v.getBigDecimal("minimoMargenVentas"));
		reutil.Informe h = v.getInf("infConfFecha");
		assertEquals(1, h.size());
		assertEquals(183000, h.getHora(0, 1).getSQL());
		cs.saveSettings(admin, 1, new BigDecimal("12.5"), 0, 1, 0, new java.util.Vector<Object>());
		assertNull(cs.getSalesDocOptions(admin).getInf("infConfFecha").getHora(0, 1));
		assertEquals(1, h.getExtraInt(0, "idSucursal"));
	}
}
