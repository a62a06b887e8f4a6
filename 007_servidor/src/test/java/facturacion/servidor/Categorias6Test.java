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
import facturacion.ent.Category;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import reutil.SCon;
import reutil.Usuario;

// Categorías de productos y la revisión de precios, como las llaman la Ficha de Producto, Clasificación de Productos y Emisión de Boleta.
class Categorias6Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "66.666.666-6");
		da = p.da; cs = p.cs; admin = p.admin;
		SCon.ejecutarAparte(admin, "MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Descripcion NOT LIKE '*EXCEP%'");
	}

	// Una categoría de GENERAL (la clasificación 1) con una subcategoría, como las agrega Clasificación de Productos.
	static Subcategory categoria(String nombre, String sub) throws Exception {
		Category c = new Category();
		c.name = nombre;
		c.classificationId = 1;
		Subcategory s = new Subcategory();
		s.name = sub;
		s.categoryId = da.insertCategory(admin, c);
		s.id = cs.insertSubcategory(admin, s);
		return s;
	}

	// Ficha de Producto, Agregar con una subcategoría elegida en el selector de categoría (la ficha manda la categoría en -1): el producto
	// queda en la categoría de la subcategoría, y Clasificación de Productos lo lista bajo ambas.
	@Test
	void productoConSubcategoriaQuedaEnSuCategoria() throws Exception {
		Subcategory electricas = categoria("Herramientas", "Electricas");
		Product2 p = new Product2();
		p.code = "T100";
		p.description = "Taladro percutor";
		int id = cs.insertProduct(admin, p, -1, electricas.id);
		assertEquals(id, cs.getClassifiedProducts(admin, electricas.categoryId, 0, 2, false, new Vector()).getExtraInt(0, "id").intValue());
		assertEquals("T100", cs.getClassifiedProducts(admin, electricas.categoryId, electricas.id, 2, false, new Vector()).get(0, 0));
	}

	// Clasificación de Productos, Renombrar una categoría (la ventana manda sólo su id y nombre): queda en su clasificación con el nuevo nombre.
	@Test
	void categoriaRenombradaQuedaEnSuClasificacion() throws Exception {
		Subcategory s = categoria("Medicion", "Huinchas");
		Category nueva = new Category();
		nueva.id = s.categoryId;
		nueva.name = "Medicion y Trazado";
		da.updateCategory(admin, nueva);
		Category leida = Category.findById(da.getCategories(admin, 1), s.categoryId);
		assertNotNull(leida);
		assertEquals("Medicion y Trazado", leida.name);
	}

	// Emisión de Boleta, Siguiente: la línea al precio ponderado por cantidad (C200 1.200, 0,95 desde 5: 6 x 1.140) no está bajo el precio
	// de lista, y el mínimo del documento es su total (6.840, no 7.200).
	@Test
	void precioPonderadoNoEsPrecioBajo() throws Exception {
		for (String c : new String[] {"INSERT INTO Producto(Id, Codigo, Descripcion, IdPrecioCantidad) VALUES(60, 'C200', 'Cinta metrica', 60)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 60, 0, 1200, 1428)",
				"INSERT INTO TablaFactor(Id, Nombre) VALUES(60, 'Volumen')", "INSERT INTO RangoFactor(IdTabla, Desde, Factor) VALUES(60, 0, 1), (60, 5, 0.95)",
				"INSERT INTO Cliente(Id, Nombre, IdListaPrecios) VALUES(60, 'Rio Claro', 1)"})
			SCon.ejecutarAparte(admin, c);
		facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
		l.productId = 60;
		l.quantity = new BigDecimal("6");
		l.unitPrice = da.getPrice(admin, 0, 60, 60, 1, 0, 0, l.quantity, true).unitPrice; // el de la línea con PxC
		Vector<facturacion.ent.DetalleSolicitud> lineas = new Vector<facturacion.ent.DetalleSolicitud>();
		lineas.add(new facturacion.ent.DetalleSolicitud(l));
		assertEquals(6840, lineas.get(0).total.intValue());
		facturacion.ent.Cobranza c = da.checkPrices(admin, 39, 1, lineas, 60, 0, null);
		assertEquals(0, c.details.size());
		assertEquals(6840, c.minimumTotal.intValue());
		assertFalse(c.requiereAutorizacion());
	}
}
