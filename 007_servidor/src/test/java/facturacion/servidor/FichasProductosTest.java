package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.AlternativeValue;
import facturacion.ent.Category;
import facturacion.ent.Characteristic;
import facturacion.ent.Subcategory;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Las ventanas de Fichas > Productos (características, clasificación, ...) con el servidor sobre H2 temporal.
class FichasProductosTest {

	@TempDir static Path carpeta;
	static Usuario admin;
	static DataAccess_ datos = new DataAccess_();

	@BeforeAll
	static void prender() throws Exception {
		admin = new Prueba(carpeta, "77.777.777-7").admin;
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Id<>300");
	}

	// Un valor compuesto guarda los valores que representa (Características y el selector de valores los muestran en su segunda columna).
	@Test
	void valorCompuesto() throws Exception {
		Characteristic c = new Characteristic();
		c.name = "Color";
		c.valueType = 2;
		int id = datos.insertCharacteristic(admin, c);
		AlternativeValue rojo = new AlternativeValue();
		rojo.characteristicId = id;
		rojo.value = "Rojo";
		datos.insertAlternativeValue(admin, rojo);
		AlternativeValue bicolor = new AlternativeValue();
		bicolor.characteristicId = id;
		bicolor.value = "Bicolor";
		bicolor.representedIds.add(rojo.id);
		datos.insertAlternativeValue(admin, bicolor);
		Informe inf = datos.getAlternativeValues(admin, id);
		assertEquals("Rojo", inf.get(1, 1));
		assertEquals(1, inf.getExtraInt(1, "esCompuesto"));
		assertEquals("Bicolor", new CatalogService_().listCharacteristicValues(admin, id, 0).get(1, 0)); // el selector de valores, igual
	}

	// La primera categoría de una empresa nueva no es la 1 ("* sin clasificar *", sin subcategorías) y nace con su subcategoría
	// "* sin clasificar *", a la que van los productos que se le agregan.
	@Test
	void categoriaNueva() throws Exception {
		Category c = new Category();
		c.name = "HERRAMIENTAS";
		c.classificationId = 1;
		int id = datos.insertCategory(admin, c);
		assertNotEquals(1, id);
		Category leida = Category.findById(datos.getCategories(admin, 1), id);
		assertEquals("* sin clasificar *", ((Subcategory) leida.subcategories.get(0)).name);
	}

	// La ficha del producto da una fila por clasificación, también sin categoría: la ventana cambia la categoría con doble clic en ella;
	// y el producto trae su código interno.
	@Test
	void clasificacionesDeLaFicha() throws Exception {
		facturacion.ent.Product2 p = new facturacion.ent.Product2();
		p.code = "SINCAT";
		p.description = "Sin categoría";
		int id = new CatalogService_().insertProduct(admin, p, 0, 0);
		Informe inf = datos.loadProductData(admin, id).classifications;
		assertEquals("GENERAL", inf.get(0, 0));
		assertEquals(1, inf.getExtraInt(0, "idClasificacion"));
		assertEquals("SINCAT", new CatalogService_().getProduct(admin, id).internalCode); // el código que lee Impresión de Códigos de Barra
	}

	// Ficha de Descuentos: un descuento en pesos guarda sus montos (la ficha los da en netAmount y grossAmount) y el selector lo vuelve a
	// leer con getItem como recargo o descuento (daba un tipo de equipo).
	@Test
	void descuentoEnPesos() throws Exception {
		CatalogService_ catalogo = new CatalogService_();
		facturacion.ent.Product2 d = new facturacion.ent.Product2();
		d.itemType = 2;
		d.description = "Descuento fijo";
		d.netAmount = new java.math.BigDecimal("1000");
		d.grossAmount = new java.math.BigDecimal("1190");
		int id = catalogo.insertDiscount(admin, d, -1, -1);
		facturacion.ent.Product2 leido = catalogo.getItem(admin, id);
		assertEquals("Descuento fijo", leido.description);
		assertEquals(0, new java.math.BigDecimal("1000").compareTo(leido.amountWithoutVat));
		assertEquals(0, new java.math.BigDecimal("1190").compareTo(leido.amountWithVat));
	}

	// Ficha de Servicios: un servicio (kind 4) guarda se vende, costo, exención y su precio de venta, y se busca y vuelve a leer como servicio.
	@Test
	void servicio() throws Exception {
		CatalogService_ catalogo = new CatalogService_();
		facturacion.ent.Product2 s = new facturacion.ent.Product2();
		s.kind = 4;
		s.code = "SRV";
		s.description = "Instalación";
		s.forSale = 1;
		s.cost = new java.math.BigDecimal("2000");
		s.taxInfo.exempt = 1;
		s.netPrice = s.grossPrice = new java.math.BigDecimal("5000");
		int id = catalogo.insertProduct(admin, s, 0, 0);
		assertEquals(id, ((facturacion.ent.Product2) catalogo.listServices(admin, 2).get(0)).id);
		facturacion.ent.Product2 leido = catalogo.getProduct(admin, id);
		assertEquals(4, leido.type);
		assertEquals(1, leido.forSale);
		assertEquals(1, leido.taxInfo.exempt);
		assertEquals(0, new java.math.BigDecimal("2000").compareTo(leido.cost));
		assertEquals(0, new java.math.BigDecimal("5000").compareTo(leido.netPrice));
		assertEquals(0, new java.math.BigDecimal("5000").compareTo(((facturacion.ent.ItemLine) leido.priceLines.get(0)).netPrice));
	}
}
