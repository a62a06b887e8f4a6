package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Archivo;
import reutil.CException;
import reutil.CosasNuevasCache;
import reutil.Periodo;
import reutil.SCon;
import reutil.Sucursal;
import reutil.Usuario;

// "DataAccess" como lo usa el cliente (Naming.lookup), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class DataAccessTest {

	static final String RUT = "33.333.333-3";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static Usuario admin;

	static int puertoLibre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	@BeforeAll
	static void prender() throws Exception {
		Properties config = Servidor.leerConfig(carpeta.resolve("no_existe.txt").toString());
		int puerto = puertoLibre();
		config.setProperty("puertoRMI", "" + puerto);
		config.setProperty("puertoDatos", "" + puertoLibre());
		config.setProperty("carpetaDatos", carpeta.toString());
		config.setProperty("rutEmpresa", RUT);
		config.setProperty("claveAdmin", "admin99");
		Servidor.iniciar(config);
		da = (DataAccessI) Naming.lookup("rmi://localhost:" + puerto + "/DataAccess");
		admin = new Usuario();
		admin.nick = "ADMIN";
		admin.setPassword("admin99");
		admin.ip = "";
		admin.idEmpresa = RUT;
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, LimiteCredito) VALUES(1, 'Juan Pérez', 100000)",
				"INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(1, 'B1', 'Central')");
	}

	// Lo que StartupLoader lee al partir: las filas de catálogo del caché, con sus nombres.
	@Test
	void catalogosDelCacheYSusNombres() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Banco(Id, Codigo, Nombre) VALUES(7, '012', 'Banco Estado')");
		SCon.ejecutarAparte(admin, "INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'B2', 'Sala')");
		CosasNuevasCache c = da.getCosasNuevasCache(admin, 0, 0L);
		assertTrue(c.detalles.stream().anyMatch(d -> d.idTabla == 2 && d.id == 2));
		assertEquals("Banco Estado", da.getBankName(admin, 7));
		assertEquals("Banco Estado", da.getBankName(admin, "012"));
		assertEquals("Central", da.getWarehouseName(admin, 1));
		assertEquals("", da.getClientName(admin, 99));
		assertEquals(0, da.countSaleRequests(admin));
	}

	static Invoice factura(String cantidad, String precio) {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.clientId = 1;
		f.warehouseId = 1;
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.code = "P5";
		l.description = "Tornillo";
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		f.lines.add(l);
		return f;
	}

	// Una factura se numera, se calculan sus totales, mueve stock, se encuentra de nuevo y se anula una sola vez.
	@Test
	void facturaGuardadaEncontradaYAnulada() throws Exception {
		Invoice compra = factura("10", "500");
		compra.documentType = DocumentTypes.ELECTRONIC_PURCHASE_INVOICE;
		compra.supplierId = 3;
		compra.number = 777;
		da.savePurchaseInvoice(admin, compra, new Vector(), new Vector());
		assertNotNull(da.findInvoice(admin, 777, DocumentTypes.ELECTRONIC_PURCHASE_INVOICE, 3));

		long n = da.getNextFolio(admin, DocumentTypes.ELECTRONIC_INVOICE);
		assertEquals(n, da.saveInvoice(admin, factura("4", "1000")).number);
		Invoice f = da.findDocument(admin, n, DocumentTypes.ELECTRONIC_INVOICE);
		assertEquals(4000, f.totals.net.intValue());
		assertEquals(760, f.totals.iva.intValue());
		assertEquals(4760, f.totals.total.intValue());
		assertEquals("Tornillo", ((DocumentLine) f.lines.get(0)).description);
		assertEquals(100000 - 4760, da.getCreditBalance(admin, 1));
		assertEquals(1190, ((BigDecimal) da.getLastPrices(admin, 1, 5, 1).get(0, 0)).intValue());
		assertEquals(0, da.checkStock(admin, factura("6", "1").lines).size());
		assertEquals(1, da.checkStock(admin, factura("7", "1").lines).size());
		assertNull(da.findDocument(admin, n + 1, DocumentTypes.ELECTRONIC_INVOICE));

		CException e = assertThrows(CException.class, () -> da.voidDocument(admin, (int) n, DocumentTypes.ELECTRONIC_INVOICE, -1));
		assertEquals("El usuario no tiene permiso para anular el documento.", e.getMessage());
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 131)");
		da.voidDocument(admin, (int) n, DocumentTypes.ELECTRONIC_INVOICE, -1);
		assertEquals(1, da.findDocument(admin, n, DocumentTypes.ELECTRONIC_INVOICE).status);
		assertEquals(100000, da.getCreditBalance(admin, 1));
		assertEquals(0, da.checkStock(admin, factura("10", "1").lines).size());
		e = assertThrows(CException.class, () -> da.voidDocument(admin, (int) n, DocumentTypes.ELECTRONIC_INVOICE, -1));
		assertEquals("El documento N° " + n + " YA está ANULADO.", e.getMessage());
	}

	// Un documento renumerado deja anulado su folio anterior, y se relaciona con otro.
	@Test
	void renumeradoYRelacionado() throws Exception {
		int tipo = DocumentTypes.DEBIT_NOTE;
		Invoice nota = factura("1", "100");
		nota.documentType = tipo;
		nota.number = 50;
		da.saveDocument(admin, nota);
		CException e = assertThrows(CException.class, () -> da.changeDocumentNumber(admin, 50, tipo, 50, true));
		assertEquals("Ya existe el documento N° 50.", e.getMessage());
		da.changeDocumentNumber(admin, 50, tipo, 51, true);
		assertEquals(1, da.findDocument(admin, 50, tipo).status);
		Invoice f = da.findDocument(admin, 51, tipo);
		assertEquals(0, f.status);
		Invoice otra = factura("1", "100");
		otra.documentType = tipo;
		da.saveDocument(admin, otra);
		da.linkDocument(admin, 51, tipo, da.findDocument(admin, 52, tipo).id);
		assertEquals(52, ((Number) da.findRelatedDocuments(admin, f.id).get(0, 2)).intValue());
		da.deleteDocument(admin, 52, tipo);
		assertFalse(da.existsDocument(admin, 52, tipo));
		assertEquals(0, da.findRelatedDocuments(admin, f.id).size());
	}

	// La ficha de un cliente trae su comuna y su casa matriz; bloquearlo queda en su ficha.
	@Test
	void fichaDeCliente() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Comuna(Id, Nombre) VALUES(3, 'Ñuñoa')",
				"INSERT INTO Cliente(Id, Nombre, Rut, IdComuna) VALUES(2, 'Ana Díaz', '9.999.999-9', 3)",
				"INSERT INTO SucursalCliente(Id, IdCliente, Nombre, CasaMatriz) VALUES(4, 2, 'Matriz', 1)");
		Client c = da.getClient(admin, 2);
		assertEquals("9.999.999-9", c.rut);
		assertEquals("Ñuñoa", c.commune);
		assertEquals("Matriz", ((Sucursal) c.branches.get(0)).nombre);
		assertEquals(4, da.getHeadOfficeBranchId(admin, 2));
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(2);
		da.setBlocked(admin, ids, true);
		assertEquals(1, da.getClient(admin, 2).accessType);
		assertNull(da.getClient(admin, 99));
	}

	// El respaldo de un período trae los log SQL escritos en él.
	@Test
	void respaldoDelPeriodo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Marca(Id, Nombre) VALUES(1, 'Acme')");
		Archivo a = da.fetchBackup(admin, Periodo.hoy());
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(a.datos));
		assertNotNull(zip.getNextEntry());
	}
}
