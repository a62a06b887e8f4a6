package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.MissingItem;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// La factura-de-compra (45, 46) que un cliente nos emite es una venta nuestra: Venta con Factura-de-Compra recibida con dos clientes y un mismo
// número, Consulta de Deuda de Cliente, lo Vendido de Stock de Productos (Faltantes) y los libros de ventas y de compras, contra el servidor prendido en
// puertos libres con H2 en una carpeta temporal.
class FacturasCompraClientes11Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "46.464.646-4");
		da = p.da; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.123.456-0'), (3, 'Comercial Pacifico SpA', '77.111.222-6')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(7, 'Distribuidora Sur Ltda', '78.450.120-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(22, 'P22', 'Disco corte metal')");
	}

	// La factura-de-compra del cliente (o, con proveedor, la nuestra) como la manda su ventana: neto, IVA, IVA retenido y total.
	static Invoice fc(int tipo, int numero, int cliente, long neto, long iva, long retenido, long total) {
		Invoice d = TotalesRecibidos10Test.documento(tipo, numero, new long[0][], neto, iva, retenido, total);
		d.clientId = cliente;
		return d;
	}

	// Venta con Factura-de-Compra recibida (FacturaCompraDialog, Guardar de un documento nuevo): la FC 501 de Andina (10.000 / 1.900, IVA retenido 950,
	// 10.950) y la FC 501 de Pacifico (5.000 / 950 / 475 / 5.475). La segunda se guardaba sobre la primera (guardar la hallaba por número, tipo y proveedor,
	// y ninguna tiene proveedor): cada una es ahora la de su cliente, su Cancelar (findInvoice con el cliente) la recarga y el listado muestra las dos.
	@Test
	void cadaClienteTieneSuFacturaDeCompra() throws Exception {
		da.saveInvoice(admin, fc(DocumentTypes.FACTURA_COMPRA, 501, 2, 10000, 1900, 950, 10950), new Vector(), new Vector(), new Vector());
		da.saveInvoice(admin, fc(DocumentTypes.FACTURA_COMPRA, 501, 3, 5000, 950, 475, 5475), new Vector(), new Vector(), new Vector());
		Invoice andina = da.findInvoice(admin, 501, DocumentTypes.FACTURA_COMPRA, 2), pacifico = da.findInvoice(admin, 501, DocumentTypes.FACTURA_COMPRA, 3);
		assertEquals("2 10950 950 | 3 5475 475", andina.clientId + " " + andina.totals.total + " " + andina.totals.withheldVat + " | "
				+ pacifico.clientId + " " + pacifico.totals.total + " " + pacifico.totals.withheldVat);
		Informe l = rs.listInvoices(admin, 0, -1, null, -1, -1);
		assertEquals("501 10950 | 501 5475", fila(l, 501, 0, "Total") + " | " + fila(l, 501, 1, "Total"));
	}

	// Consulta de Deuda de Cliente: con la factura 1 (8.925) y la FC 601 de Andina (27.500) POR PAGAR listaba sólo la factura (Total Deudas 8.925), mientras
	// su saldo crédito contaba ambas; la FC es una deuda del cliente.
	@Test
	void deudaDelClienteConSuFacturaDeCompra() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(30, 1, 20261201, 2, 7500, 1425, 8925, 8925)");
		da.saveInvoice(admin, fc(DocumentTypes.FACTURA_COMPRA, 601, 2, 27500, 5225, 5225, 27500), new Vector(), new Vector(), new Vector());
		Informe deuda = rs.getClientDebt(admin, 2, true, true, -1);
		da.calculateBalance(admin, 2);
		assertEquals(-da.getCreditBalance(admin, 2), ((Number) deuda.getTotal(0)).longValue());
		assertEquals("601 27500", fila(deuda, 601, 0, "Saldo"));
		// su doble clic la abre por su número y su tipo (extra tipo, que no estaba: NullPointerException en DeudaClienteDialog)
		assertTrue(java.util.stream.IntStream.range(0, deuda.size()).anyMatch(i -> deuda.getLong(i, 1) == 601 && deuda.getExtraInt(i, "tipo") == 45));
	}

	// Stock de Productos Faltantes, Vendido: la Factura de Compra (emitida por cliente) de P22 x 4, con su paso "SALIDAS de Ítems de BODEGA", sacaba P22
	// del stock pero no se contaba como vendida (Vendido 0).
	@Test
	void salidaDeLaFacturaDeCompraSeCuentaVendida() throws Exception {
		Invoice f = fc(DocumentTypes.FACTURA_COMPRA_ELECTRONICA, 801, 2, 10000, 1900, 1900, 10000);
		f.lines.add(new facturacion.ent.DocumentLine());
		((facturacion.ent.DocumentLine) f.lines.get(0)).productId = 22;
		((facturacion.ent.DocumentLine) f.lines.get(0)).quantity = new BigDecimal(4);
		((facturacion.ent.DocumentLine) f.lines.get(0)).unitPrice = new BigDecimal(2500);
		MissingItem s = new MissingItem();
		s.productId = 22;
		s.quantity = new BigDecimal(4);
		Vector salidas = new Vector();
		salidas.add(s);
		da.savePurchaseInvoice(admin, f, new Vector(), salidas);
		Informe st = rs.generateStock(admin, 0, -1, -1, -1, -1, "P22", false, false, false, false, false, -1, false, false, false, 0, false, 1,
				true, false, false, 3, 0, false, false, false, false);
		assertEquals("-4 4", st.getBigDecimal(0, st.getNCol("Stock")).intValue() + " " + st.getBigDecimal(0, st.getNCol("Vendido")).intValue());
	}

	// Libro de Ventas (Documentos en Libro de Venta) y Libro de Compras: la FC 3001 del cliente (IVA 1.900, retenido 1.500) y la FC 4001 (retenido 1.900)
	// no estaban en el de ventas, cuyas columnas IVA ret. e IVA no ret eran 0; en el de compras, nuestra FC 5001 a Distribuidora Sur (retenido 1.500)
	// daba IVA no ret 0, no 400 (la factura recibida 9101, que no retiene, lo deja en 0).
	@Test
	void librosConLasFacturasDeCompraYSuIvaRetenido() throws Exception {
		da.saveInvoice(admin, fc(DocumentTypes.FACTURA_COMPRA, 3001, 3, 10000, 1900, 1500, 10400), new Vector(), new Vector(), new Vector());
		da.saveInvoice(admin, fc(DocumentTypes.FACTURA_COMPRA, 4001, 3, 10000, 1900, 1900, 10000), new Vector(), new Vector(), new Vector());
		Informe v = rs.getDocumentosLibro(admin, 0, null, 0);
		assertEquals("3001 0 1500 400 | 4001 1900 0 0", fila(v, 3001, 0, "IVA ret.total", "IVA ret.parcial", "IVA no ret") + " | "
				+ fila(v, 4001, 0, "IVA ret.total", "IVA ret.parcial", "IVA no ret"));
		for (Invoice c : new Invoice[] {fc(DocumentTypes.FACTURA_COMPRA, 5001, 0, 10000, 1900, 1500, 10400), fc(DocumentTypes.INVOICE, 9101, 0, 10000, 1900, 0, 11900)}) {
			c.supplierId = 7;
			da.savePurchaseInvoice(admin, c, new Vector(), new Vector());
		}
		Informe c = rs.purchaseBookDocuments(admin, 0, -1, null, 0, -1, false);
		assertEquals("5001 400 | 9101 0", fila(c, 5001, 0, "IVA no ret") + " | " + fila(c, 9101, 0, "IVA no ret"));
	}

	// El número y esas columnas de la fila (la primera, o la n-ésima) del documento de ese número en el informe.
	static String fila(Informe inf, long numero, int n, String... cols) {
		for (int i = 0; i < inf.size(); i++) if (inf.getLong(i, inf.getNCol("Número")) == numero && n-- == 0) {
			String r = "" + numero;
			for (String c : cols) r += " " + ((Number) inf.get(i, inf.getNCol(c))).longValue();
			return r;
		}
		return "sin " + numero;
	}
}
