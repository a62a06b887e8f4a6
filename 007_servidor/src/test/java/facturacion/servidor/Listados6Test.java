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
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.ValeEntrada;
import facturacion.ent.ValeSalida;
import facturacion.ent.VoucherDetail;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Listados de ventas, guías, notas de débito y stock sobre documentos guardados como los guardan sus ventanas, contra el servidor prendido en puertos
// libres con H2 en una carpeta temporal.
class Listados6Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "66.666.666-6");
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		p.opcionesDeStock(1, 1); // sus facturas y boletas mueven stock
		for (String c : new String[] {"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Mora', '1-9'), (3, 'Zeta', '3-5'), (4, 'Alfa', '2-7')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(1, 'P1', 'Taladro', 10000), (3, 'P3', 'Libro técnico', 1000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio, ControlStock) VALUES(5, 'T100', 'Taladro percutor', 25000, 1)",
				"MERGE INTO Bodega(Id, Codigo, Nombre) KEY(Id) VALUES(1, 'B1', 'Principal')", "INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'B2', 'Norte')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Ferretería', '76.543.210-K')"})
			SCon.ejecutarAparte(admin, c);
	}

	static DocumentLine linea(int producto, int cantidad, int precio, boolean exenta) {
		DocumentLine l = new DocumentLine();
		l.productId = producto;
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		if (exenta) l.tax.exempt = 1; // como la deja el editor de líneas con un producto exento
		return l;
	}

	static Invoice documento(Invoice d, int tipo, int cliente, Fecha fecha, DocumentLine... lineas) {
		d.documentType = tipo;
		d.clientId = cliente;
		d.date = fecha;
		for (DocumentLine l : lineas) d.lines.add(l);
		return d;
	}

	static int fila(Informe inf, int col, Object valor) {
		for (int i = 0; i < inf.size(); i++) if (("" + valor).equals("" + inf.get(i, col))) return i;
		return -1;
	}

	// Informe de Detalles de Ventas con IVA, y a Precios Modificados tal cual son: la línea exenta (P3, 3.000) de una factura y de una boleta afectas
	// queda en 3.000; la afecta (P1, 10.000) lleva su IVA.
	@Test
	void lineaExentaSinIvaEnDetalleDeVentas() throws Exception {
		Fecha dia = new Fecha(3, 3, 2027);
		reutil.Periodo periodo = new reutil.Periodo(dia, dia);
		da.saveInvoice(admin, documento(new Invoice(), DocumentTypes.ELECTRONIC_INVOICE, 2, dia, linea(1, 2, 10000, false), linea(3, 1, 3000, true)));
		da.saveReceipt(admin, documento(new Invoice(), DocumentTypes.BOLETA, 2, dia, linea(1, 1, 10000, false), linea(3, 1, 3000, true)), new Vector(), new Vector());
		Informe conIva = rs.getSalesDetails(admin, 0, -1, -1, periodo, -1, -1, -1, -1, null, false, -1, DocumentTypes.WITH_TAX, false, null, false);
		assertEquals(4, conIva.size());
		for (int i = 0; i < conIva.size(); i++) {
			boolean exenta = "P3".equals(conIva.get(i, conIva.getNCol("Código")));
			assertEquals(exenta ? 3000 : 11900, conIva.getBigDecimal(i, conIva.getNCol("Precio")).intValue());
		}
		assertEquals(23800 + 11900 + 3000 + 3000, conIva.getTotalLong("Total"));
		Informe talCual = rs.getSalesDetails(admin, 0, -1, periodo, -1, -1, -1, null, false, -1, DocumentTypes.AS_IS, false, false);
		java.util.List<Integer> precios = new java.util.ArrayList<Integer>();
		for (int i = 0; i < talCual.size(); i++) precios.add(talCual.getBigDecimal(i, talCual.getNCol("Precio")).intValue());
		java.util.Collections.sort(precios);
		assertEquals("[3000, 3000, 10000, 11900]", "" + precios); // P3 de la factura y de la boleta, P1 de la factura y de la boleta
	}

	// Listado de Guías de Despacho, cada Ordenamiento del combo: por fecha de emisión, por nombre o RUT del cliente, y por cliente y O.Compra,
	// sucursal o despacho (que las guías no traen: luego por número).
	@Test
	void guiasOrdenadasComoElComboDelListado() throws Exception {
		int[][] guias = {{2, 12, 3000}, {3, 10, 1000}, {4, 14, 2000}}; // GD 1 Mora, GD 2 Zeta, GD 3 Alfa: cliente, día, precio
		for (int[] g : guias) { // como la graba Despacho a Cliente
			DispatchGuide guia = new DispatchGuide();
			guia.documentType = DocumentTypes.DISPATCH_GUIDE;
			guia.clientId = g[0];
			guia.date = new Fecha(g[1], 4, 2027);
			guia.modalidad = DispatchGuide.MODALIDAD_VENTA;
			guia.lines.add(linea(1, 1, g[2], false));
			da.guardarGuia(admin, guia, new Vector());
		}
		String[] esperados = {"1 2 3", "2 1 3", "3 1 2", "1 3 2", "3 1 2", "1 3 2", "3 1 2", "1 3 2", "3 1 2", "1 3 2", "3 1 2", "1 3 2", "1 2 3"};
		for (int orden = 0; orden < esperados.length; orden++) {
			Informe inf = rs.listDispatchGuides(admin, orden, -1, new reutil.Periodo(new Fecha(1, 4, 2027), new Fecha(30, 4, 2027)), -1, false, false, false, false, -1L, -1, -1, -1,
					false, true, false, false);
			StringBuilder numeros = new StringBuilder();
			for (int i = 0; i < inf.size(); i++) numeros.append(i == 0 ? "" : " ").append(inf.get(i, 2));
			assertEquals(esperados[orden], numeros.toString(), "orden " + orden);
		}
	}

	// Listado de Guías de Despacho, "Cliente (Nombre)->O.Compra" y "->Despacho a": dos guías de Mora con la O.Compra y la dirección de despacho que
	// les dio Despacho a Cliente (purchaseOrder, deliveryAddress) se ordenan por ellas, no por número.
	@Test
	void guiasDeUnClienteOrdenadasPorSuOrdenDeCompraYSuDespacho() throws Exception {
		String[][] guias = {{"OC-200", "Calle A 1"}, {"OC-100", "Calle B 2"}};
		int[] numeros = new int[2];
		for (int i = 0; i < 2; i++) {
			DispatchGuide guia = new DispatchGuide(); // como la graba Despacho a Cliente
			guia.documentType = DocumentTypes.DISPATCH_GUIDE;
			guia.clientId = 2;
			guia.date = new Fecha(9, 6, 2027);
			guia.modalidad = DispatchGuide.MODALIDAD_VENTA;
			guia.lines.add(linea(1, 1, 1000, false));
			guia.purchaseOrder = guias[i][0];
			guia.deliveryAddress = guias[i][1];
			numeros[i] = da.guardarGuia(admin, guia, new Vector()).number;
		}
		int[][] esperados = {{4, 1, 0}, {8, 0, 1}}; // orden del combo, y qué guía sale primero y segunda
		for (int[] e : esperados) {
			Informe inf = rs.listDispatchGuides(admin, e[0], 2, new reutil.Periodo(new Fecha(9, 6, 2027), new Fecha(9, 6, 2027)), -1, false, false, false, false, -1L, -1, -1, -1,
					false, true, false, false);
			assertEquals(numeros[e[1]] + " " + numeros[e[2]], inf.get(0, 2) + " " + inf.get(1, 2), "orden " + e[0]);
		}
	}

	// Listado de Notas de Débito, Modalidad: una nota por corrección de precio sale con "corr. precio" y con "ambas", no con otra modalidad.
	@Test
	void notaDeDebitoSeListaPorSuModalidad() throws Exception {
		Invoice nd = documento(new Invoice(), DocumentTypes.DEBIT_NOTE, 2, new Fecha(5, 5, 2027), linea(0, 1, 5000, false));
		nd.modality = Invoice.PRICE_CORRECTION;
		da.saveDocument(admin, nd, new Vector());
		assertEquals(1, rs.listDebitNotes(admin, 0, -1, null, null, -1, -1, Invoice.CORRECCION_PRECIO).size());
		assertEquals(0, rs.listDebitNotes(admin, 0, -1, null, null, -1, -1, Invoice.CORRECCION_CANTIDAD).size());
		assertEquals(0, rs.listDebitNotes(admin, 0, -1, null, null, -1, -1, Invoice.ANULACION_NC).size());
		assertEquals(1, rs.listDebitNotes(admin, 0, -1, null, null, -1, -1, -1).size());
	}

	// Historial de Movimientos al detalle: la venta de T100 (costo 25.000 al venderse, 30.000 hoy) al costo y al costo actual, en formato largo y corto.
	@Test
	void historialDeUnaVentaAlCostoYAlCostoActual() throws Exception {
		da.saveInvoice(admin, documento(new Invoice(), DocumentTypes.ELECTRONIC_INVOICE, 2, new Fecha(6, 6, 2027), linea(5, 1, 40000, false)));
		SCon.ejecutarAparte(admin, "UPDATE Producto SET CostoPromedio=30000 WHERE Id=5");
		for (boolean corto : new boolean[] {false, true}) {
			Informe alCosto = rs.stockMovementDetail(admin, 0, -1, null, -1, -1, 5, null, true, true, true, true, true, true, true, true, true, false, corto, -1, -1);
			assertEquals(1, alCosto.size());
			assertEquals(0, new BigDecimal(25000).compareTo(alCosto.getBigDecimal(0, alCosto.getNCol("Costo"))), "corto " + corto);
			Informe actual = rs.stockMovementDetail(admin, 0, -1, null, -1, -1, 5, null, true, true, true, true, true, true, true, true, false, true, corto, -1, -1);
			assertEquals(0, new BigDecimal(30000).compareTo(actual.getBigDecimal(0, actual.getNCol("Costo"))), "corto " + corto);
		}
	}

	// Stock Histórico de una bodega "con stock > 0": el producto que en ella queda en −1 no se lista; sin marcarlo, sí.
	@Test
	void stockHistoricoConStockPositivo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(7, 'C200', 'Cinta métrica')");
		ValeEntrada entrada = new ValeEntrada();
		VoucherDetail e = new VoucherDetail();
		e.productId = 7; e.warehouseId = 1; e.quantity = new BigDecimal(4); e.unitCost = new BigDecimal(1000);
		entrada.lines.add(e);
		cs.saveStockEntry(admin, entrada);
		ValeSalida salida = new ValeSalida();
		VoucherDetail s = new VoucherDetail();
		s.productId = 7; s.warehouseId = 2; s.quantity = BigDecimal.ONE; s.unitCost = new BigDecimal(1000);
		salida.details.add(s);
		cs.saveExitVoucher(admin, salida);
		assertEquals(0, rs.getStockHistorico(admin, 0, null, 0, 2, 0, -1, -1, 7, null, true, 0, false, false, false, false, -1, -1).size());
		assertEquals(1, rs.getStockHistorico(admin, 0, null, 0, 1, 0, -1, -1, 7, null, true, 0, false, false, false, false, -1, -1).size());
		Informe todos = rs.getStockHistorico(admin, 0, null, 0, 2, 0, -1, -1, 7, null, false, 0, false, false, false, false, -1, -1);
		assertEquals(-1, todos.getBigDecimal(0, todos.getNCol("Stock")).intValue());
	}

	// Movimiento Total de Stock por Producto por Mes, cada Ordenamiento: producto por nombre, por código, y categoría, subcategoría y nombre o código.
	@Test
	void movimientoPorMesOrdenadoComoElCombo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Categoria(Id, Nombre, IdClasificacion) VALUES(21, 'Alfa', 1), (22, 'Zeta', 1)",
				"INSERT INTO SubCategoria(Id, Nombre, IdCategoria) VALUES(21, 'Sub1', 21), (22, 'Sub2', 21)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria, IdSubCategoria, ControlStock) VALUES(31, 'M3', 'Cinta', 22, 0, 1), (32, 'M1', 'Taladro', 21, 22, 1),"
				+ " (33, 'M2', 'Pala', 21, 21, 1), (34, 'M0', 'Zapa', 21, 21, 1)");
		Invoice compra = documento(new Invoice(), DocumentTypes.ELECTRONIC_INVOICE, 0, new Fecha(7, 7, 2031), linea(31, 13, 100, false), linea(32, 3, 100, false),
				linea(33, 29, 100, false), linea(34, 1, 100, false));
		compra.supplierId = 1;
		compra.number = 901;
		da.saveInvoice(admin, compra);
		String[] esperados = {"Cinta Pala Taladro Zapa", "Zapa Taladro Pala Cinta", "Pala Zapa Taladro Cinta", "Zapa Pala Taladro Cinta"};
		for (int orden = 0; orden < esperados.length; orden++) {
			Informe inf = rs.SearchMovimientoStockPorProductoPorMes(admin, orden, 0, -1, 2031, -1, -1, -1);
			StringBuilder productos = new StringBuilder();
			for (int i = 0; i < inf.size(); i++) productos.append(i == 0 ? "" : " ").append(inf.get(i, 1));
			assertEquals(esperados[orden], productos.toString(), "orden " + orden);
			assertEquals(15, inf.getNCols()); // código, producto, los 12 meses y el total
			assertEquals(46, inf.getTotalColumnaBD(inf.getNCols() - 1).intValue());
		}
	}
}
