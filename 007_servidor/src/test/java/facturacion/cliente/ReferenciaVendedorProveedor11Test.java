package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;

// El tipo de documento de referencia con su nombre en Otros Doc.Referidos, la lista de comisiones por defecto del vendedor nuevo, y los
// proveedores activos e inactivos en sus dos listados.
class ReferenciaVendedorProveedor11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Empleado(Id, Nombre, Rut) VALUES(7, 'Maria Lopez Vera', '9.876.543-3')",
				"INSERT INTO ListaComisionesSP(Id, Nombre, PorDefecto) VALUES(1, 'COMISIONES 2026', 0), (2, 'COMISIONES 2027', 1)",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(11, 'Aceros del Cachapoal Ltda', '78.450.120-5')",
				"INSERT INTO Proveedor(Id, Nombre, Rut, Inactivo) VALUES(12, 'Ferreteria Antigua Ltda', '79.333.444-3', 1)");
	}

	// Otros Doc.Referidos, "Tipo Doc": OCC "Orden de compra cliente" agregado desde el buscador, y luego elegido de su lista, se ve "OCC - Orden de
	// compra cliente" (se veía "OCC - ": la mantención graba el nombre y el buscador muestra la descripción, que nadie grababa); la referencia
	// impresa lo lee igual.
	@Test
	void tipoDeReferenciaConSuNombre() throws Exception {
		EventQueue.invokeLater(() -> new ReferenceDocDialog((javax.swing.JDialog) null, true));
		paso(dialogo("Seleccione Tipo de Documento"), "Agregar Nuevo");
		Window m = dialogo("Mantención de Tipos de Documento especiales para referencia");
		enEDT(() -> { ((JTextField) campo(m, "txtCode")).setText("OCC"); ((JTextField) campo(m, "txtName")).setText("Orden de compra cliente");
			((javax.swing.JCheckBox) campo(m, "chkActive")).setSelected(true); return null; });
		paso(m, "Guardar");
		Window r = dialogo("Datos del Documento Referido");
		assertEquals("OCC - Orden de compra cliente", textos(r, "typeField"));
		enEDT(() -> { r.dispose(); return null; });
		EventQueue.invokeLater(() -> new ReferenceDocDialog((javax.swing.JDialog) null, true));
		elegir(dialogo("Seleccione Tipo de Documento"), "OCC");
		Window r2 = dialogo("Datos del Documento Referido");
		assertEquals("OCC - Orden de compra cliente", textos(r2, "typeField"));
		enEDT(() -> { r2.dispose(); return null; });
		assertEquals("Orden de compra cliente", AppContext.CatalogService.getTypeDescription(AppContext.Session, "OCC"));
	}

	// Datos de Vendedores, Agregar Maria Lopez Vera (V01) con COMISIONES 2027 "por defecto para Vendedores nuevos": su lista asignada es ésa (quedaba
	// vacía, con lista 0), y la conserva tras Modificar y Guardar.
	@Test
	void vendedorNuevoTomaLaListaPorDefecto() throws Exception {
		EventQueue.invokeLater(() -> new SellerDialog((javax.swing.JFrame) null, false));
		Window f = esperar(() -> ventana(SellerDialog.class, null));
		paso(f, "Agregar");
		Window lista = dialogo("Seleccione Vendedor");
		esperar(() -> campo(lista, "searchResult")); // su búsqueda, que la lista puede repetir y que borraría lo elegido antes
		elegir(lista, "Maria Lopez Vera");
		enEDT(() -> { ((JTextField) campo(f, "codeField")).setText("V01"); return null; });
		paso(f, "Guardar");
		assertEquals("COMISIONES 2027", esperar(() -> { String l = ((JTextField) campo(f, "commissionListField")).getText(); return l.isEmpty() ? null : l; }));
		paso(f, "Modificar");
		paso(f, "Guardar");
		esperar(() -> boton(f, "Modificar").isEnabled());
		assertEquals(2, AppContext.CatalogService.getSeller(AppContext.Session, 7).commissionListId);
		enEDT(() -> { f.dispose(); return null; });
	}

	// Listado de Proveedores, vista c/info de Fact.Electrónica, c/Fact.Electrónica? todos: Activos, Inactivos y Ambos dan 1, 1 y 2 proveedores (daban 2 siempre); y el Listado de
	// Proveedores sin y con "Incluir Inactivos", 1 y 2.
	@Test
	void proveedoresSegunSiEstanActivos() throws Exception {
		EventQueue.invokeLater(() -> new SupplierListDialog2(null, false));
		Window l = dialogo("Listado de Proveedores, vista c/info de Fact.Electrónica");
		enEDT(() -> { boton(l, "todos").setSelected(true); return null; }); // con o sin facturación electrónica
		assertEquals("1 1 2", filas(l, "listData", "Activos") + " " + filas(l, "listData", "Inactivos") + " " + filas(l, "listData", "Ambos"));
		EventQueue.invokeLater(() -> new SupplierListDialog(null, false));
		Window c = dialogo("Listado de Proveedores");
		assertEquals("1 2", filas(c, "suppliers", null) + " " + filas(c, "suppliers", "Incluir Inactivos"));
		enEDT(() -> { l.dispose(); c.dispose(); return null; });
	}

	// Los proveedores que Consultar lista con esa opción marcada (null: ninguna).
	static int filas(Window l, String listado, String opcion) throws Exception {
		java.lang.reflect.Field f = l.getClass().getDeclaredField(listado);
		f.setAccessible(true);
		enEDT(() -> { f.set(l, null); if (opcion != null) boton(l, opcion).setSelected(true); return null; });
		paso(l, "Consultar");
		return esperar(() -> (reutil.Informe) f.get(l)).size();
	}
}
