package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Characteristic;
import facturacion.ent.DocumentLine;
import reutil.Informe;
import reutil.SCon;

// Una característica Sí/No, la revisión de precios de la boleta y el Listado de Precios dados muy Bajos, los precios de las etiquetas y la Última Venta
// de un producto. M100 va por margen (costo 5.000, 50 %: 7.500 neto) y D400 a precio fijo 2.000, ambos con "% Máx.Descto" 10 en la primera
// lista (mínimos 6.750 y 1.800); L200 no está en ella y sólo se contó en una Toma de Inventario. BOL 3 (id 5): M100 a 6.000; BOL 4: M100 a 7.000; BOL 5: D400 a 1.500.
class PreciosProductos10Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.123.456-0')",
				"INSERT INTO Categoria(Id, Nombre, IdClasificacion) VALUES(5, 'Herramientas', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdCategoria, CostoPromedio) VALUES(10, 'M100', 'Martillo carpintero 16oz', 5, 5000), "
				+ "(11, 'D400', 'Destornillador paleta 6mm', 5, 1500), (12, 'L200', 'Llave ajustable 10 pulgadas', 5, 8000)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, Margen, DescuentoMax) VALUES(1, 10, 3, 50, 10)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto, DescuentoMax) VALUES(1, 11, 1, 2000, 2380, 10)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, Total) VALUES(5, 35, 3, 20261215, 1, 6000, 7140), (904, 35, 4, 20261216, 1, 7000, 8330), "
				+ "(905, 35, 5, 20261217, 1, 1500, 1785), (906, 1010, 1, 20261218, 0, 0, 0)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(5, 1, 10, 1, 6000, 6000), (904, 1, 10, 1, 7000, 7000), "
				+ "(905, 1, 11, 1, 1500, 1500), (906, 1, 12, 6, 0, 0), (906, 2, 10, 10, 0, 0)");
	}

	// Clasificación de Productos y Otros, c/Características, doble clic en AIS (hecha Sí/No en Características Posibles: valueType 1) con M100
	// elegido: ofrece Sí / No / No aplica, y "Sí" le queda (abría la lista de valores, vacía: el kind llegaba en type, 0).
	@Test
	void caracteristicaSiNoSeAsignaConSuOpcion() throws Exception {
		Characteristic c = new Characteristic();
		c.code = "AIS";
		c.name = "Mango aislado";
		c.valueType = 1;
		int id = AppContext.DataAccess.insertCharacteristic(AppContext.Session, c);
		EventQueue.invokeLater(() -> new ProductClassificationDialog2((javax.swing.JFrame) null, false));
		elegir(dialogo("Seleccione Característica(s)"), "AIS");
		Window w = dialogo("Clasificación de Productos y Otros");
		JTree arbol = (JTree) campo(w, "categoryTree");
		JTable productos = (JTable) campo(w, "productsTable"), asignar = (JTable) campo(w, "assignTable");
		enEDT(() -> {
			arbol.expandRow(0);
			for (int r = 0; r < arbol.getRowCount(); r++)
				if (arbol.getPathForRow(r).getLastPathComponent() instanceof Category) arbol.setSelectionRow(r);
			return null;
		});
		fila(productos, 0, "M100");
		fila(asignar, 0, "AIS");
		java.lang.reflect.Method m = w.getClass().getDeclaredMethod("assignCharacteristic", java.awt.event.MouseEvent.class);
		m.setAccessible(true);
		EventQueue.invokeLater(() -> { try { m.invoke(w, new java.awt.event.MouseEvent(asignar, 500, 0, 0, 0, 0, 2, false)); } catch (Exception e) { throw new RuntimeException(e); } });
		Window s = dialogo("Seleccione opción");
		enEDT(() -> { ((JList<?>) buscar(s, h -> h instanceof JList)).setSelectedIndex(0); return null; });
		paso(s, "Aceptar");
		assertEquals("1", "" + esperar(() -> {
			Informe v = SCon.getAparte(AppContext.Session, "SELECT IdValor FROM ProductoCaracteristica WHERE IdProducto=10 AND IdCaracteristica=" + id);
			return v.size() > 0 ? v.get(0, 0) : null;
		}));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Características Posibles, Buscar, código "MNG" y Enter: la característica queda cargada (el buscador se cerraba sin darla, como al cancelar).
	@Test
	void caracteristicaBuscadaPorCodigoSeCarga() throws Exception {
		Characteristic c = new Characteristic();
		c.code = "MNG";
		c.name = "Mango de goma";
		AppContext.DataAccess.insertCharacteristic(AppContext.Session, c);
		EventQueue.invokeLater(() -> new CharacteristicDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Características Posibles con que pueden contar Productos");
		accion(w, "onSearch");
		Window s = dialogo("Seleccione Característica");
		enEDT(() -> { ((javax.swing.JTextField) campo(s, "searchField")).setText("MNG"); return null; });
		accion(s, "searchByCode");
		javax.swing.JTextField codigo = (javax.swing.JTextField) campo(w, "codeField");
		assertEquals("MNG", esperar(() -> codigo.getText().isEmpty() ? null : codigo.getText()));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Importación de Imágenes de Productos con una carpeta cuyo M100.jpg no es una imagen: M100 conserva la imagen que tenía (se borraba antes de
	// leer el archivo); con un M100.jpg que sí lo es, queda sólo ella (ClassCastException: las imágenes del producto llegaban como archivos).
	@Test
	void imagenIlegibleNoBorraLaDelProducto(@TempDir Path dir) throws Exception {
		java.io.File foto = dir.resolve("foto.jpg").toFile(), carpetaImagenes = dir.resolve("imagenes").toFile();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", foto);
		reutil.Archivo a = new reutil.Archivo();
		a.cargar(foto);
		AppContext.DataAccess.saveProductImage(AppContext.Session, 10, a);
		carpetaImagenes.mkdir();
		byte[] basura = new byte[70000];
		java.util.Arrays.fill(basura, (byte) 7);
		java.nio.file.Files.write(new java.io.File(carpetaImagenes, "M100.jpg").toPath(), basura);
		EventQueue.invokeLater(() -> new ImageImportDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Importación de Imágenes de Productos");
		enEDT(() -> { ((javax.swing.JTextField) campo(w, "folderField")).setText(carpetaImagenes.getPath()); return null; });
		accion(w, "onLoadClicked");
		Window error = esperar(() -> {
			for (Window v : Window.getWindows())
				if (v.isShowing() && v != w && v instanceof java.awt.Dialog) return v;
			return null;
		});
		assertNotNull(error, "el archivo ilegible se avisa");
		assertEquals(1, AppContext.CatalogService.getProductImages(AppContext.Session, 10).size());
		enEDT(() -> { error.dispose(); return null; });
		java.nio.file.Files.copy(foto.toPath(), new java.io.File(carpetaImagenes, "M100.jpg").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		accion(w, "onLoadClicked");
		responder("Listo. 1 imágenes cargadas", null, "OK");
		Vector imagenes = AppContext.CatalogService.getProductImages(AppContext.Session, 10);
		assertEquals(1, imagenes.size());
		assertEquals("M100.jpg", AppContext.DataAccess.loadImage(AppContext.Session, ((facturacion.ent.EmployeePhoto) imagenes.get(0)).id).nombre);
		enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Boleta, M100 a 6.000, Siguiente: "Hay Precios MUY BAJOS" da el mínimo de M100 con su 10 % permitido, 6.750 (daba 7.500: el
	// mínimo era el precio de lista entero, sin el descuento máximo del producto).
	@Test
	void boletaRevisaConElDescuentoMaximoDelProducto() throws Exception {
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.date = new reutil.Fecha();
		DocumentLine l = new DocumentLine();
		l.catalogId = 10;
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(6000);
		nota.addDetail(l);
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, 2, nota));
		Window b = dialogo("Emisión de Boleta");
		try {
			paso(b, "Siguiente >");
			esperar(() -> boton(b, "Servicio").isShowing());
			paso(b, "Siguiente >");
			Window p = dialogo("Hay Precios MUY BAJOS");
			assertEquals("6.750", textos(p, "minTotalField"));
			enEDT(() -> { p.dispose(); return null; });
		} finally { enEDT(() -> { b.dispose(); return null; }); }
	}

	// Listado de Precios dados muy Bajos, Consultar: BOL 3 (M100 por margen a 6.000) sale con su mínimo 6.750, junto a BOL 5 (1.800); BOL 4, a 7.000,
	// no (BOL 3 no salía: el mínimo se tomaba del PrecioNeto guardado, 0 en un precio por margen).
	@Test
	void listadoMideLosPreciosPorMargen() throws Exception {
		Informe inf = AppContext.ReportService.getLowPriceReport(AppContext.Session, 0, -1, null, -1, null, false);
		StringBuilder filas = new StringBuilder();
		for (int i = 0; i < inf.size(); i++) filas.append(inf.get(i, 2)).append(' ').append(inf.get(i, inf.getNCol("Mínimo"))).append(' ');
		assertEquals("3 6750 5 1800 ", filas.toString());
	}

	// El mismo listado, BOL 3 y luego BOL 5 elegidas: la tabla de sus líneas muestra M100 con 6.000 usados contra 6.750 mínimos, y luego D400 con 1.500
	// contra 1.800 (quedaba vacía: las líneas leídas no traían su total usado ni su mínimo; y BOL 5 mostraba las de BOL 3, cuyo id es 5: la ventana
	// comparaba el número elegido con el id del documento ya leído).
	@Test
	void listadoMuestraLasLineasDeLaVentaElegida() throws Exception {
		EventQueue.invokeLater(() -> new LowPriceReportDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Precios dados muy Bajos");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "invoicesTable"), d = (JTable) campo(w, "detailTable");
		StringBuilder lineas = new StringBuilder();
		for (String n : new String[] {"3", "5"}) {
			fila(t, 2, n);
			lineas.append(esperar(() -> d.getRowCount() == 1 && !lineas.toString().contains("" + d.getValueAt(0, 2)) ? d.getValueAt(0, 2) + " " + d.getValueAt(0, 4) + " "
					+ d.getValueAt(0, 5) + " " : null));
		}
		assertEquals("M100 6000 6750 D400 1500 1800 ", lineas.toString());
		enEDT(() -> { w.dispose(); return null; });
	}

	// Impresión de Códigos de Barra de M100 y L200 con "Incluir Precios de Lista" (la primera lista, neta): la etiqueta de M100 lleva "$ 7.500" y la
	// de L200, que no está en la lista, ningún precio (todas decían "$ 0").
	@Test
	void etiquetasLlevanElPrecioDeLaLista() throws Exception {
		reutil.ConfigImpCB papel = new reutil.ConfigImpCB();
		papel.nombre = "Etiquetas A4 3x8";
		papel.porteX = 210;
		papel.porteY = 297;
		papel.porteEtiqX = new BigDecimal(70);
		papel.porteEtiqY = new BigDecimal(37);
		papel.nCols = 3;
		papel.nFilas = 8;
		AppContext.DataAccess.insertPrintSettings(AppContext.Session, papel);
		Vector lineas = new Vector();
		for (int p : new int[] {10, 12}) {
			DocumentLine l = new DocumentLine();
			l.productId = p;
			l.quantity = BigDecimal.ONE;
			lineas.add(l);
		}
		EventQueue.invokeLater(() -> new BarcodePrintDialog((javax.swing.JDialog) null, false, lineas));
		Window w = dialogo("Impresión de Códigos de Barra");
		enEDT(() -> { ((JCheckBox) campo(w, "includePricesBox")).setSelected(true); return null; });
		Vector<?> etiquetas = (Vector<?>) campo(campo(w, "pager"), "cbs");
		assertEquals("[$ 7.500, ]", "" + enEDT(() -> etiquetas.stream().map(e -> ((reutil.CodigoBarras) e).textoExtra).toList()));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Listado de Productos: Última Venta de M100 es la de BOL 4 (16-12-2026), no la de su Toma de Inventario; L200, sólo contado, no tiene (daba la
	// fecha de la toma, 18-12-2026).
	@Test
	void ultimaVentaCuentaSoloVentas() throws Exception {
		Informe inf = AppContext.ReportService.listProducts(AppContext.Session, 0, null, null, -1, -1, -1, null, 2, false, false, false, false);
		StringBuilder ventas = new StringBuilder();
		for (int i = 0; i < inf.size(); i++) ventas.append(inf.get(i, 0)).append(' ').append(inf.get(i, inf.getNCol("Última Venta"))).append(' ');
		assertEquals("D400 17-12-2026 L200 null M100 16-12-2026 ", ventas.toString());
	}
}
