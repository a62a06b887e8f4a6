package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.ent.DocumentTypes;
import reutil.Usuario;

// Configuración > Impuestos y Opciones (tipos de documento de referencia), por "DataAccess" y "CatalogService" contra el servidor de las pruebas.
class ImpuestosOpcionesTest {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "55.555.555-5");
		da = p.da; cs = p.cs; admin = p.admin;
		reutil.SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 103)");
	}

	// La ventana graba el tipo activo con estado 0 (ReferenceDocTypeDialog); su buscador lo lista entre los activos, no entre los inactivos.
	@Test
	void elTipoDeDocumentoActivoSeListaEntreLosActivos() throws Exception {
		facturacion.ent.DocType t = new facturacion.ent.DocType();
		t.code = "HES";
		t.name = "Hoja de Entrada de Servicio";
		t.status = 0;
		cs.insertDocType(admin, t);
		assertEquals("HES", cs.listDocumentTypes(admin, null, DocumentTypes.STATUS_ACTIVE).get(0, 0));
		assertEquals(0, cs.listDocumentTypes(admin, null, DocumentTypes.STATUS_INACTIVE).size());
		assertEquals(1, cs.listDocumentTypes(admin, "entrada", DocumentTypes.STATUS_ALL).size());
	}

	// Opciones sobre Costos: el método de costo por defecto es el de los productos nuevos (1, último costo; 0, promedio ponderado).
	@Test
	void elProductoNuevoTomaElMetodoDeCostoPorDefecto() throws Exception {
		facturacion.ent.Product2 p = new facturacion.ent.Product2();
		p.code = "UC1";
		p.description = "Cemento 25 kg";
		cs.setDefaultCostMethod(admin, 1);
		int id = cs.insertProduct(admin, p, 0, 0);
		cs.setDefaultCostMethod(admin, 0);
		p.code = "PP1";
		int id2 = cs.insertProduct(admin, p, 0, 0);
		assertEquals("1|0", reutil.SCon.getAparte(admin, "SELECT MetodoCosto FROM Producto WHERE Id=" + id).getInt(0, 0) + "|"
				+ reutil.SCon.getAparte(admin, "SELECT MetodoCosto FROM Producto WHERE Id=" + id2).getInt(0, 0));
	}
}
