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
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Archivo;
import reutil.CException;
import reutil.CosasNuevasCache;
import reutil.Periodo;
import reutil.SCon;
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
		assertEquals(new BigDecimal("4000.00"), f.totals.net);
		assertEquals(new BigDecimal("760.00"), f.totals.iva);
		assertEquals(new BigDecimal("4760.00"), f.totals.total);
		assertEquals("Tornillo", ((DocumentLine) f.lines.get(0)).description);
		assertEquals(100000 - 4760, da.getCreditBalance(admin, 1));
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

	// El respaldo de un período trae los log SQL escritos en él.
	@Test
	void respaldoDelPeriodo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Marca(Id, Nombre) VALUES(1, 'Acme')");
		Archivo a = da.fetchBackup(admin, Periodo.hoy());
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(a.datos));
		assertNotNull(zip.getNextEntry());
	}
}
