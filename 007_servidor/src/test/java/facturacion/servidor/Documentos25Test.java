package facturacion.servidor;

import static facturacion.servidor.Filtros15Test.columna;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.CException;
import reutil.Fecha;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Como las ventanas piden al servidor prendido en puertos libres. Proveedor Importadora (2501), cliente Constructora (2501),
// centro de costo N7 Obra Norte.
class Documentos25Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static facturacion.app.CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "47.474.747-4");
		da = p.da; rs = p.rs; cs = p.cs; admin = p.admin;
		for (String sql : new String[] {"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2501, 'Importadora', '76.500.500-5')",
			"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2501, 'Constructora', '76.100.100-1')",
			"INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(2521, 'N7', 'Obra Norte')"})
			SCon.ejecutarAparte(admin, sql);
	}

	// 177.4. Registro de Invoice con el Centro de Costo de Más Datos (costCenterId): Totales por Centro de Costo la cuenta en su centro, no "(sin centro)".
	@Test
	void invoiceEnSuCentroDeCosto() throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		f.supplierId = 2501;
		f.referenceNumber = "INV-78";
		f.date = new Fecha(20261220);
		f.costCenterId = 2521;
		DocumentLine l = new DocumentLine();
		l.description = "Taladro";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = l.total = new BigDecimal(3000);
		f.lines.add(l);
		da.saveInvoice(admin, f, new Vector(), new Vector(), new Vector());
		Informe inf = rs.getCostCenterTotals(admin, 0, -1, -1, -1, new Periodo(new Fecha(20261220)), null, true);
		assertEquals("N7 3000", columna(inf, 0) + " " + columna(inf, inf.getNCol("Total")));
	}

	// 178.3. Registro de Factura Nula, "Nueva" (y el número anterior de un documento renumerado con anular): Documentos Tributarios Anulados y Eliminados los
	// encuentra por Período Eliminación y Usuario eliminador, y el detalle dice quién y cuándo.
	@Test
	void nuloRegistradoConFechaYUsuario() throws Exception {
		da.registerNullInvoice(admin, 7, DocumentTypes.INVOICE, new Fecha(20261220), 1, -1);
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente) VALUES(30, 8, 20261220, 2501)");
		da.changeDocumentNumber(admin, 8, DocumentTypes.INVOICE, 9, true);
		Periodo hoy = new Periodo(new Fecha());
		Informe inf = rs.listDeletedDocuments(admin, 0, -1, -1, null, hoy, -1, null, "ADMIN", true, false);
		int id = SCon.getAparte(admin, "SELECT Id FROM Documento WHERE Tipo=30 AND Numero=7").getInt(0, 0);
		facturacion.ent.SalesDocument nulo = da.getVoidedDocument(admin, id);
		assertEquals("7 8 | A A | ADMIN ADMIN | ADMIN " + new Fecha(), Informes24Test.nulos(inf) + " | " + nulo.deletedBy + " " + nulo.deletedDate);
	}

	// 178.4, 181.2 y 184.2. Consulta de Boleta, Eliminar: la boleta pagada en dos pagos sólo suyos se elimina y ambos pagos quedan nulos; la de un pago que
	// abarca otra boleta no. Pagos Recibidos Eliminados muestra y filtra los dos por la boleta eliminada, y su detalle la lista (salían sin documentos).
	@Test
	void boletaPagadaEliminadaConSusPagos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(2541, 35, 4, 20261220, 2501, 35700, 0), "
			+ "(2542, 35, 5, 20261220, 2501, 1000, 0), (2543, 35, 6, 20261220, 2501, 1000, 0)");
		SCon.ejecutarAparte(admin, "INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(2540, 3, 20261220, 2501, 'EF', 5000), "
			+ "(2541, 1, 20261220, 2501, 'EF', 30700), (2542, 2, 20261220, 2501, 'EF', 2000)");
		SCon.ejecutarAparte(admin, "INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(2540, 2541, 5000), (2541, 2541, 30700), (2542, 2542, 1000), (2542, 2543, 1000)");
		da.deleteDocument(admin, 4, DocumentTypes.BOLETA);
		assertThrows(CException.class, () -> da.deleteDocument(admin, 5, DocumentTypes.BOLETA));
		// los pagos 2540 y 2541 (de la BOL 4) y 2542 (de las BOL 5 y 6): si están nulos y si la boleta del mismo Id sigue
		Informe inf = SCon.getAparte(admin, "SELECT Nulo, (SELECT COUNT(*) FROM Documento WHERE Id=Pago.Id) FROM Pago WHERE Id>2539 ORDER BY Id");
		assertEquals("1 1 0 | 0 0 1", columna(inf, 0) + " | " + columna(inf, 1));
		inf = rs.listDeletedPayments(admin, 0, -1, -1, null, -1, null, 4, true, false, false, false, true, null, null);
		facturacion.ent.PaymentLine l = (facturacion.ent.PaymentLine) cs.getDeletedPayment(admin, 2540).lines.get(0);
		assertEquals("4 4 | 4 5000", columna(inf, inf.getNCol("Documentos")) + " | " + l.number + " " + l.payment.intValue());
	}
}
