package facturacion.servidor;

import static facturacion.servidor.Prueba.campo;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.cliente.PriceListDialog2;
import facturacion.ent.AssignmentTarget;
import facturacion.ent.FactorRange;
import reutil.Informe;
import reutil.SCon;

// Listas de precios (Fichas > Listas de Precios), contra el servidor en puertos libres con H2 temporal.
class ListasPreciosTest {

	@TempDir static Path carpeta;
	static Prueba p;

	@BeforeAll
	static void prender() throws Exception {
		p = new Prueba(carpeta, "55.555.555-5");
	}

	// Ponderamiento "Mayorista" (desde 0 x 1, desde 10 x 0,9): el informe de precios según cantidad trae un precio por tramo y el id del producto
	// oculto; el precio de un documento con PxC y 12 unidades es el ponderado, sin PxC o con 5 unidades el de la lista; con modo "D" se divide.
	@Test
	void preciosSegunCantidad() throws Exception {
		AssignmentTarget t = new AssignmentTarget();
		t.name = "Mayorista";
		for (String[] d : new String[][] {{"0", "1"}, {"10", "0.9"}}) {
			FactorRange r = new FactorRange();
			r.fromQuantity = new BigDecimal(d[0]);
			r.factor = new BigDecimal(d[1]);
			t.ranges.add(r);
		}
		t.id = p.cs.insertPriceFactorTable(p.admin, t);
		SCon.ejecutarAparte(p.admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(901, 'TOR-1', 'Tornillo')",
				"UPDATE Producto SET IdPrecioCantidad=" + t.id + " WHERE Id=901",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 901, 1, 1000, 1190)");
		Informe inf = p.rs.pricesByQuantity(p.admin, 1, t.id, -1, -1, 0);
		assertEquals(4, inf.getNCols());
		assertEquals("Desde 10", inf.getTitulo(3));
		assertEquals(0, new BigDecimal("900").compareTo(inf.getBigDecimal(0, 3)));
		assertEquals(901, inf.getExtraInt(0, "IdProducto"));
		assertEquals(0, new BigDecimal("1071").compareTo(p.da.getPrice(p.admin, 0, 0, 901, 1, 0, 1, new BigDecimal("12"), true).unitPrice));
		assertEquals(0, new BigDecimal("1000").compareTo(p.da.getPrice(p.admin, 0, 0, 901, 1, 0, 0, new BigDecimal("12"), false).unitPrice));
		assertEquals(0, new BigDecimal("1000").compareTo(p.da.getPrice(p.admin, 0, 0, 901, 1, 0, 0, new BigDecimal("5"), true).unitPrice));
		// el cliente genérico (sin lista propia) toma la primera activa, por su precio y en la lista de precios para emitir (sólo la vista pedida)
		assertEquals(901, p.cs.getProduct(p.admin, 901).catalogId);
		assertEquals(0, new BigDecimal("900").compareTo(p.da.findCustomerPrice(p.admin, 0, 1, 901, 0, 12, true).unitPrice));
		Informe lista = p.rs.priceListReport(p.admin, 0, 1, -1, -1, -1, -1, -1, false, "TOR", facturacion.ent.DocumentTypes.PRICES_NET, true, true, false);
		assertEquals(1, lista.size());
		assertEquals(-1, lista.getNCol("Bruto"));
		assertEquals(0, lista.getExtraInt(0, "tipo")); // sin control de stock abre su ficha (no la de recargos)
		SCon.ejecutarAparte(p.admin, "UPDATE Opcion SET Texto='D' WHERE Nombre='modoFactorPrecio'");
		assertEquals(0, new BigDecimal("1111").compareTo(p.da.getPrice(p.admin, 0, 0, 901, 1, 0, 0, new BigDecimal("12"), true).unitPrice));
	}

	// La empresa deja ver a otra (por su RUT) sólo las listas que le asignó; su lista de precios trae sólo el precio de la vista pedida.
	@Test
	void listaDePreciosParaOtraEmpresa() throws Exception {
		SCon.ejecutarAparte(p.admin, "INSERT INTO ListaPrecios(Id, Nombre) VALUES(2, 'MAYORISTA')", "INSERT INTO OtraEmpresa(Id, Rut, Nombre) VALUES(1, '76.543.210-3', 'Ferreteria')",
				"INSERT INTO ListaPreciosOtraEmpresa(IdOtraEmpresa, IdListaPrecios) VALUES(1, 2)");
		java.util.Vector listas = p.da.findPriceLists(p.admin, "76.543.210-3");
		assertEquals(1, listas.size());
		assertEquals("MAYORISTA", ((facturacion.ent.PriceList) listas.get(0)).name);
		assertEquals(0, p.da.findPriceLists(p.admin, "11.111.111-1").size());
		Informe inf = p.rs.buildReport(p.admin, 0, 1, -1, -1, -1, -1, false, null, facturacion.ent.DocumentTypes.WITH_TAX, true, true, false, -1, -1, false, null);
		assertEquals(-1, inf.getNCol("Neto"));
		assertTrue(inf.getNCol("Bruto") >= 0);
	}

	// Una boleta al cliente genérico (sin lista: la primera activa) con 2 x 800 bajo el mínimo 2 x 1000 menos 10% sale en el listado de precios muy bajos.
	@Test
	void boletaConPrecioBajoAlClienteSinLista() throws Exception {
		SCon.ejecutarAparte(p.admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(902, 'TUE-2', 'Tuerca')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, DescuentoMax) VALUES(1, 902, 1, 1000, 1190, 10)");
		SCon.ejecutarAparte(p.admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, Total) VALUES(700, 39, 1, 20261215, 1, 1600, 1904)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(700, 1, 902, 2, 800, 1600)");
		p.da.savePrices(p.admin, new java.util.Vector(java.util.List.of(902)), 1, new BigDecimal("1000"), new BigDecimal("1190"), 0); // el precio de nuevo: el descuento máximo queda
		Informe inf = p.rs.getLowPriceReport(p.admin, 0, -1, null, -1, null, false);
		assertEquals(1, inf.size());
		assertEquals(1800L, ((Number) inf.get(0, inf.getNCol("Mínimo"))).longValue());
	}

	// El precio de compra que deja PurchasePriceDialog (precio, código, observación) se guarda y la lista de precios de compra lo trae en las columnas 4 a 6 con quién es.
	@Test
	void listaDePreciosDeCompra() throws Exception {
		SCon.ejecutarAparte(p.admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(903, 'CLA-9', 'Clavo')", "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(41, 'Aceros', '76.111.111-6')");
		facturacion.ent.PrecioProveedor pp = new facturacion.ent.PrecioProveedor();
		pp.productId = 903;
		pp.supplierId = 41;
		pp.price = new BigDecimal("550");
		pp.code = "AS-77";
		pp.note = "caja de 100";
		p.cs.updatePurchasePrice(p.admin, pp);
		Informe inf = p.rs.buildPriceReport(p.admin, 0, 41, -1, -1, -1, null, false);
		assertEquals(0, new BigDecimal("550").compareTo(inf.getBigDecimal(0, 4)));
		assertEquals("caja de 100", inf.get(0, 6));
		assertEquals("AS-77", inf.get(0, 3));
		assertEquals(903, inf.getExtraInt(0, "idProducto"));
		assertEquals(41, inf.getExtraInt(0, "idProveedor"));
	}

	// Listas de Precios de Compra > Modificar Precio (editPrice no da el código del proveedor): 4.200 a 4.300 deja el código HS-4410 (lo borraba).
	@Test
	void modificarPrecioDeCompraDejaElCodigo() throws Exception {
		SCon.ejecutarAparte(p.admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(905, 'TAL-05', 'Taladro')", "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(42, 'Importadora', '78.450.120-5')",
				"INSERT INTO PrecioProveedor(IdProducto, IdProveedor, PrecioNeto, CodigoProveedor) VALUES(905, 42, 4200, 'HS-4410')");
		facturacion.ent.PrecioProveedor pp = new facturacion.ent.PrecioProveedor();
		pp.productId = 905;
		pp.supplierId = 42;
		pp.price = new BigDecimal("4300");
		p.cs.updatePurchasePrice(p.admin, pp);
		assertEquals("[4300.0000, HS-4410]", "" + SCon.getAparte(p.admin, "SELECT PrecioNeto, CodigoProveedor FROM PrecioProveedor WHERE IdProducto=905").getFila(0));
	}

	// Lista de Precios (modificación), Modificar QM: por margen (costo 6.000 + 50 %) pasa a SU PRECIO a 9.000 / 10.710 (daba 0 / 0); fijo a 10.000, pasa
	// a SU MARGEN a 10.000 (su margen era 0: daba el costo).
	@Test
	void quienMandaCambiaSinCambiarElPrecio() throws Exception {
		SCon.ejecutarAparte(p.admin, "INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(906, 'TAL-06', 'Taladro', 6000)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Margen) VALUES(1, 906, " + facturacion.ent.PriceList.MARGIN_MODE + ", 50)");
		java.util.Vector ids = new java.util.Vector(java.util.List.of(906));
		p.da.setDrivenBy(p.admin, ids, 1, facturacion.ent.PriceList.DRIVEN_BY_PRICE);
		facturacion.ent.Price precio = p.da.getPrice(p.admin, 0, 0, 906, 1, 0, 0, BigDecimal.ONE, false);
		assertEquals("9000 10710", precio.net.intValue() + " " + precio.gross.intValue());
		p.da.savePrices(p.admin, ids, 1, new BigDecimal("10000"), new BigDecimal("11900"), 0);
		p.da.setDrivenBy(p.admin, ids, 1, facturacion.ent.PriceList.DRIVEN_BY_MARGIN);
		assertEquals(10000, p.da.getPrice(p.admin, 0, 0, 906, 1, 0, 0, BigDecimal.ONE, false).net.intValue());
	}

	// Copiar Productos a otra Lista: TAL (fijo a 9.000, Máx.Desc. 10) a MAYORISTA (derivada, por su delta) con "y % Máx. de Descuento" llega con su 10 (daba 0);
	// sin "y QM" sigue por su delta, que da el precio copiado; con "y QM", fijo.
	@Test
	void copiarProductosConSuDescuentoMaximoYQuienManda() throws Exception {
		SCon.ejecutarAparte(p.admin, "INSERT INTO ListaPrecios(Id, Nombre, IdListaBase) VALUES(7, 'MAYOR', 1)", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(907, 'TAL-07', 'Taladro')");
		SCon.ejecutarAparte(p.admin, "INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, DescuentoMax) VALUES(1, 907, 1, 9000, 10710, 10)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Factor) VALUES(7, 907, 2, 0.9)");
		java.util.Vector ids = new java.util.Vector(java.util.List.of(907));
		String fila = "SELECT Modo, DescuentoMax FROM PrecioLista WHERE IdListaPrecios=7 AND IdProducto=907";
		p.da.copiarProductos(p.admin, 1, 7, ids, true, true, false);
		assertEquals("[2, 10.0000] 9000", SCon.getAparte(p.admin, fila).getFila(0) + " " + p.da.getPrice(p.admin, 0, 0, 907, 7, 0, 0, BigDecimal.ONE, false).net.intValue());
		p.da.copiarProductos(p.admin, 1, 7, ids, true, true, true);
		assertEquals("[1, 10.0000] 9000", SCon.getAparte(p.admin, fila).getFila(0) + " " + p.da.getPrice(p.admin, 0, 0, 907, 7, 0, 0, BigDecimal.ONE, false).net.intValue());
	}

	// Un precio por margen (costo 695 + 50% = 1043) en una lista que redondea netos, con la fórmula desde 0 de 10 en 10 y desde 1000 de 50 en 50: 1050 neto;
	// el bruto (1241) no se redondea porque la lista no lo pide.
	@Test
	void redondeoDePreciosPorMargen() throws Exception {
		java.util.Vector reglas = new java.util.Vector();
		for (int[] d : new int[][] {{0, 10}, {1000, 50}}) {
			facturacion.ent.RedondeoPrecios r = new facturacion.ent.RedondeoPrecios();
			r.desde = new BigDecimal(d[0]);
			r.intervalo = d[1];
			reglas.add(r);
		}
		p.cs.guardarRedondeos(p.admin, reglas);
		SCon.ejecutarAparte(p.admin, "INSERT INTO ListaPrecios(Id, Nombre, RedondeoNetos) VALUES(3, 'REDONDEA', 1)", "INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(904, 'BAR-1', 'Barra', 695)");
		SCon.ejecutarAparte(p.admin, "INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Margen) VALUES(3, 904, " + facturacion.ent.PriceList.MARGIN_MODE + ", 50)");
		facturacion.ent.Price precio = p.da.getPrice(p.admin, 0, 0, 904, 3, 0, 0, BigDecimal.ONE, false);
		assertEquals(0, new BigDecimal("1050").compareTo(precio.net));
		assertEquals(0, new BigDecimal("1241").compareTo(precio.gross));
	}

	// La fórmula guardada se encuentra por su nombre al buscar (FormulaRangosDialog), y no las tablas de ponderamiento.
	@Test
	void formulasDeArriendoSeBuscan() throws Exception {
		facturacion.ent.FormulaRangos f = new facturacion.ent.FormulaRangos();
		f.nombre = "ARR";
		f.id = p.da.agregarFormulaRangos(p.admin, f);
		java.util.Vector v = p.da.obtenerFormulasRangos(p.admin);
		assertEquals(1, v.size());
		assertEquals(f.id, ((AssignmentTarget) v.get(0)).id);
		assertEquals("ARR", v.get(0).toString());
	}

	// Modificación de Costo, Margen y Precio (CostMarginDialog) takes its margin type from getCurrencyCode: the list margin type saved in Opciones de Precios.
	@Test
	void tipoDeMargenDeLaFichaDePrecios() throws Exception {
		String antes = p.cs.getListMarginType(p.admin);
		p.cs.saveMarginTypes(p.admin, "D", "M", "M", true);
		assertEquals("D", p.cs.getCurrencyCode(p.admin));
		p.cs.saveMarginTypes(p.admin, antes, "M", "M", true);
	}

	// Definición de Listas de Precios GLOBALES (PriceListDialog2): las Diferencias de una lista derivada, -12,5 % para productos y -5 % para
	// servicios, se guardan como los factores 0,875 y 0,95, y la lista vuelve a abrir con ellas.
	@Test
	void lasDiferenciasDeUnaListaDerivadaSeGuardan() throws Exception {
		SCon.ejecutarAparte(p.admin, "INSERT INTO ListaPrecios(Id, Nombre, IdListaBase, FactorProductos, FactorServicios, DescuentoMaximo) VALUES(6, 'DERIVADA', 1, 1, 1, 5)");
		AppContext.Session = p.admin;
		AppContext.DataAccess = p.da;
		PriceListDialog2[] d = new PriceListDialog2[1];
		EventQueue.invokeAndWait(() -> {
			try {
				d[0] = new PriceListDialog2(null, false, 6);
				((javax.swing.JButton) campo(d[0], "botonModificar")).doClick();
				((javax.swing.JTextField) campo(d[0], "differencePField")).setText("-12,5");
				((javax.swing.JTextField) campo(d[0], "differenceSField")).setText("-5");
				((javax.swing.JButton) campo(d[0], "botonGuardar")).doClick();
				d[0].dispose();
				d[0] = new PriceListDialog2(null, false, 6);
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		facturacion.ent.PriceList l = p.da.loadPriceList(p.admin, 6, false);
		assertEquals(0, new BigDecimal("0.875").compareTo(l.productFactor));
		assertEquals(0, new BigDecimal("0.95").compareTo(l.serviceFactor));
		assertEquals("-12,5", ((javax.swing.JTextField) campo(d[0], "differencePField")).getText());
		assertEquals("-5", ((javax.swing.JTextField) campo(d[0], "differenceSField")).getText());
		// a zero margin reads back as 0 (not 0,0000, which Guardar refuses as more than 2 decimals)
		assertEquals("0", ((javax.swing.JTextField) campo(d[0], "marginPField")).getText());
		// LISTA BASE cargada en la misma ventana no trae la Lista Base de la derivada, que haría a Guardar pedirle una
		EventQueue.invokeAndWait(() -> {
			try {
				java.lang.reflect.Method m = PriceListDialog2.class.getDeclaredMethod("cargarLista", int.class);
				m.setAccessible(true);
				m.invoke(d[0], 1);
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		assertEquals("", ((javax.swing.JTextField) campo(d[0], "baseField")).getText());
		d[0].dispose();
	}
}
