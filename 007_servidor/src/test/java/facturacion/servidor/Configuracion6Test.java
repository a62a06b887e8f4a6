package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.ent.Cargo;
import facturacion.ent.Client;
import facturacion.ent.DetailLine;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.FolioRange;
import facturacion.ent.Invoice;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Opciones sobre Crédito, Listado de Empleados, Carga de Rangos de Folios, Acuse de Recibo y Respaldo alternativo, por los métodos del servidor
// que llaman sus ventanas, contra el servidor en puertos libres con H2 temporal.
class Configuracion6Test {

	static final String RUT = "66.666.666-6";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(21, 'Distribuidora Tres', '33.333.333-3')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P5', 'Tornillos caja')");
	}

	// Una factura recibida de la Distribuidora Tres, con una línea "Tornillos caja" repartida en el centro de costo 4.
	static Invoice recibida(int numero) throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.number = numero;
		f.supplierId = 21;
		f.warehouseId = 1;
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.code = "P5";
		l.description = "Tornillos caja";
		l.quantity = BigDecimal.TEN;
		l.unitPrice = new BigDecimal("1000");
		DetailLine cc = new DetailLine();
		cc.costCenterId = 4;
		cc.quantity = BigDecimal.TEN;
		l.costCenterLines.add(cc);
		f.lines.add(l);
		da.savePurchaseInvoice(admin, f, new Vector(), new Vector());
		return da.findInvoice(admin, numero, DocumentTypes.ELECTRONIC_INVOICE, 21);
	}

	// Con el crédito por defecto 500.000 guardado en Opciones sobre Crédito, el cliente que se crea después tiene ese crédito (tenía 0 y su primera venta
	// pedía autorización por crédito insuficiente); modificarlo no se lo cambia.
	@Test
	void clienteNuevoTomaElCreditoPorDefecto() throws Exception {
		reutil.Valores v = cs.getCreditOptions(admin);
		v.set("creditoPD", Long.valueOf(500000));
		cs.saveCreditOptions(admin, v);
		Client c = new Client();
		c.name = "Ferretería Uno";
		c.rut = "11.111.112-K";
		c.id = da.createClient(admin, c);
		assertEquals(500000, da.getCreditSituation(admin, c.id).maxCredit.intValue());
		da.setCreditLimit(admin, new Vector<Integer>(java.util.List.of(c.id)), 80000);
		c.name = "Ferretería Uno Ltda";
		da.updateClient(admin, c);
		assertEquals(80000, da.getCreditBalance(admin, c.id));
	}

	// Listado de Empleados filtrado por Cargo "Vendedor": lista a quien tiene ese cargo (listaba al empleado cuyo id era el del cargo).
	@Test
	void listadoDeEmpleadosPorCargo() throws Exception {
		Cargo vendedor = new Cargo();
		vendedor.name = "Vendedor";
		vendedor.id = da.insertCargo(admin, vendedor);
		Employee maria = new Employee();
		maria.name = "María Soto";
		da.insertEmployee(admin, maria);
		Employee juan = new Employee();
		juan.name = "Juan Pérez";
		EmployeeAssignment a = new EmployeeAssignment();
		a.cargo = vendedor;
		a.code = "V01";
		juan.cargos.add(a);
		da.insertEmployee(admin, juan);
		Informe inf = new ReportService_().buildEmployeeReport(admin, 0, -1, vendedor.id, false);
		assertEquals("[Juan Pérez]", inf.getDatosCol(1).toString());
	}

	// Carga de Rangos de Folios: la fila de resumen del CAF de Factura Electrónica (33) lleva el tipo en papel (30), el que el histórico preselecciona.
	@Test
	void resumenDeFoliosLlevaElTipoQuePreseleccionaElHistorico() throws Exception {
		FolioRange r = new FolioRange();
		r.docType = DocumentTypes.ELECTRONIC_CREDIT_NOTE;
		r.from = 1;
		r.to = 10;
		da.addRange(admin, r);
		Informe inf = da.getFolioSummary(admin);
		assertEquals(DocumentTypes.CREDIT_NOTE, inf.getExtraInt(0, "tipoDoc").intValue());
	}

	// Acuse de Recibo de una factura recibida: su línea trae el ítem que muestra su tabla (quedaba en blanco).
	@Test
	void acuseDeReciboMuestraElItem() throws Exception {
		Invoice f = da.getFactura(admin, recibida(501).id);
		assertEquals("Tornillos caja", ((DocumentLine) f.lines.get(0)).item);
	}

	// Respaldo alternativo de un Período: cada CSV empieza con los nombres de sus columnas, y los centros de costo de la línea van en hexadecimal,
	// que se vuelve a leer (salían como "[B@…" y sin títulos).
	@Test
	void respaldoAlternativoSeVuelveALeer() throws Exception {
		recibida(502);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(da.fetchBackupAlt(admin, Periodo.hoy()).datos));
		String detalle = null;
		for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;)
			if (e.getName().endsWith("DetalleDocumento.csv")) detalle = new String(zip.readAllBytes(), "UTF-8");
		String[] filas = detalle.split("\r?\n");
		java.util.List<String> titulos = java.util.Arrays.asList(filas[0].toUpperCase().split("\t"));
		String[] linea = filas[filas.length - 1].split("\t", -1);
		assertEquals("Tornillos caja", linea[titulos.indexOf("DESCRIPCION")]);
		Vector cc = (Vector) CatalogService_.deserializar(java.util.HexFormat.of().parseHex(linea[titulos.indexOf("CENTROSCOSTO")]));
		assertEquals(4, ((DetailLine) cc.get(0)).costCenterId);
	}
}
