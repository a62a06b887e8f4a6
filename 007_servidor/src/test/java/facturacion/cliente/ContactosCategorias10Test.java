package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;

// Categorías de cotizaciones y el Informe de Contactos c/Clientes.
class ContactosCategorias10Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO ModoContactoCliente(Id, NombreCorto, Descripcion) VALUES(1, 'VIS', 'Visita a terreno')");
	}

	// Mantención de Categorías de Cotizaciones: "Obras mayores" (Activa) y "Retail" (sin Activa) guardadas; Buscar, Ambos, Retail, Modificar a
	// "Retail y tiendas", Guardar: el selector lista las dos así (cada Guardar terminaba en un error "classificationId": insertCategory grababa la
	// categoría de cotización como una de productos, y el selector leía las de productos); Eliminar "Obras mayores" la borra a ella y no a la
	// categoría de productos "* sin clasificar *", de su mismo Id 1.
	@Test
	void categoriasDeCotizacionSeGuardanListanYModifican() throws Exception {
		EventQueue.invokeLater(() -> new QuoteCategoryDialog((JFrame) null, true));
		Window m = dialogo("Mantención de Categorías de Cotizaciones");
		for (String n : new String[] {"Obras mayores", "Retail"}) {
			paso(m, "Agregar");
			enEDT(() -> {
				((JTextField) campo(m, "txtName")).setText(n);
				((JCheckBox) campo(m, "chkActive")).setSelected(n.equals("Obras mayores"));
				return null;
			});
			paso(m, "Guardar");
			esperar(() -> boton(m, "Modificar").isEnabled());
		}
		paso(m, "Buscar");
		Window s = dialogo("Seleccione Categoría");
		clic(s, "Ambos");
		elegir(s, "Retail");
		paso(m, "Modificar");
		enEDT(() -> { ((JTextField) campo(m, "txtName")).setText("Retail y tiendas"); return null; });
		paso(m, "Guardar");
		esperar(() -> boton(m, "Modificar").isEnabled());
		paso(m, "Buscar");
		Window s2 = dialogo("Seleccione Categoría");
		clic(s2, "Ambos");
		assertEquals("Obras mayores, Retail y tiendas", esperar(() -> {
			JTable t = (JTable) campo(s2, "table");
			return t.getRowCount() == 2 ? t.getValueAt(0, 0) + ", " + t.getValueAt(1, 0) : null;
		}));
		elegir(s2, "Obras mayores");
		paso(m, "Eliminar");
		responder("Está seguro", null, "Yes");
		esperar(() -> !boton(m, "Modificar").isEnabled());
		assertEquals(1, AppContext.DataAccess.getQuoteCategories(AppContext.Session, 2).size());
		assertNotNull(AppContext.DataAccess.getCategory(AppContext.Session, 1), "la categoría de productos 1, del mismo Id, queda");
		enEDT(() -> { m.dispose(); return null; });
	}

	// Informe de Contactos c/Clientes, Modo Gestión "...": elegido VIS, el campo muestra "Visita a terreno" (mostraba
	// "facturacion.ent.ClientSummary@…": ClientSummary, que reemplazó a ContactItem, no daba su texto).
	@Test
	void informeDeContactosMuestraElModoElegido() throws Exception {
		EventQueue.invokeLater(() -> new ContactosClientesDialog((JFrame) null, true));
		Window w = dialogo("Informe de Contactos c/Clientes");
		accion(w, "seleccionarModo");
		elegir(dialogo("Seleccione Modo de Contacto con Cliente"), "VIS");
		assertEquals("Visita a terreno", textos(w, "campoModo"));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Con 806 y sin 807, Consultar los contactos de todos los vendedores sin período da la tabla (el informe se negaba: pedía las dos).
	@Test
	void conEl806SinEl807SeListanTodosLosVendedores() throws Exception {
		reutil.Permiso sin807 = new reutil.Permiso();
		sin807.idPermiso = 807;
		reutil.Permiso.permisos.add(0, sin807);
		try {
			EventQueue.invokeLater(() -> new ContactosClientesDialog((JFrame) null, true));
			Window w = dialogo("Informe de Contactos c/Clientes");
			clic(w, "Consultar");
			assertNotNull(esperar(() -> campo(w, "datos")), "el informe se consulta");
			enEDT(() -> { w.dispose(); return null; });
		} finally {
			reutil.Permiso.permisos.remove(sin807);
		}
	}
}
