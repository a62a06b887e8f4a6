package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.PrintProfile;
import reutil.CuentaEmail;
import reutil.SCon;

// Mantención de Cuentas de E-mail y de Perfiles de Impresión, manejadas como un usuario contra el servidor prendido aquí en puertos libres, con
// AppContext conectado como lo conecta Programa.connect.
class Configuracion6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Impresora(Id, Nombre) VALUES(3, 'LPT Caja')");
	}

	// Mantención de Cuentas de E-mail, Eliminar > Yes: la cuenta de correo se va y la cuenta contable del mismo id ("1101 Caja General") queda
	// (se eliminaba ésta y la de correo seguía).
	@Test
	void eliminarCuentaDeEmailNoTocaElPlanDeCuentas() throws Exception {
		facturacion.ent.Account caja = new facturacion.ent.Account();
		caja.name = "Caja General";
		caja.number = 1101;
		int idCaja = AppContext.DataAccess.insertAccount(AppContext.Session, caja);
		CuentaEmail c = new CuentaEmail();
		c.email = "ventas@ferreteria.cl";
		c.host = "smtp.ferreteria.cl";
		int id = AppContext.DataAccess.insertAccount(AppContext.Session, c);
		EventQueue.invokeLater(() -> new EmailAccountDialog((javax.swing.JDialog) null, false, id, false));
		Window w = dialogo("Mantención de Cuentas de E-mail");
		paso(w, "Eliminar");
		responder("Está seguro", null, "Yes");
		assertNotNull(esperar(() -> SCon.getAparte(AppContext.Session, "SELECT Id FROM CuentaEmail WHERE Id=" + id).size() == 0), "la cuenta de correo eliminada");
		assertEquals("Caja General", AppContext.DataAccess.getChartAccount(AppContext.Session, idCaja).name);
		enEDT(() -> { w.dispose(); return null; });
	}

	// Mantención de Perfiles de Impresión, Agregar: la tabla trae una fila por documento, a las que se asigna la impresora, y Guardar graba el perfil
	// (la tabla quedaba vacía y Guardar siempre decía "Indique impresora para TODOS los documentos."); Buscar lo lista con su sucursal bajo
	// Sucursal y su nombre bajo Nombre.
	@Test
	void perfilNuevoSeGuardaConSusImpresoras() throws Exception {
		EventQueue.invokeLater(() -> new PrintProfileDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Mantención de Perfiles de Impresión");
		paso(w, "Agregar");
		JTable t = (JTable) campo(w, "printerTable");
		assertNotNull(esperar(() -> t.getRowCount() == 16), "una fila por documento");
		enEDT(() -> { ((JTextField) campo(w, "nameField")).setText("Perfil Caja"); t.selectAll(); return null; });
		paso(w, "...");
		elegir(dialogo("Seleccione Sucursal"), "CASA MATRIZ");
		paso(w, "asignar Impresora...");
		elegir(dialogo("Seleccione Impresora"), "LPT Caja");
		paso(w, "Guardar");
		PrintProfile p = (PrintProfile) campo(w, "profile");
		assertNotNull(esperar(() -> p.id > 0), "el perfil grabado");
		PrintProfile leido = AppContext.CatalogService.getPrintProfile(AppContext.Session, p.id);
		assertEquals("Perfil Caja 3 3", leido.name + " " + leido.printerId01 + " " + leido.printerId16);
		paso(w, "Buscar");
		Window s = dialogo("Seleccione Perfil de Impresión");
		JTable perfiles = (JTable) campo(s, "table");
		assertEquals("CASA MATRIZ | Perfil Caja", esperar(() -> perfiles.getRowCount() == 1 ? perfiles.getValueAt(0, 0) + " | " + perfiles.getValueAt(0, 1) : null));
		enEDT(() -> { s.dispose(); w.dispose(); return null; });
	}

	// Seleccione Empleado (el de Datos de Vendedores, Bodegueros y Empleados), el nombre completo de un empleado listado y Enter: lo elige, como
	// su RUT (leía la columna 2, que la fila ya no tiene: IndexOutOfBoundsException, y no pasaba nada).
	@Test
	void empleadoElegidoPorSuNombre() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Empleado(Id, Nombre, Rut) VALUES(8, 'Pedro Soto Vera', '15.222.333-1')");
		EventQueue.invokeLater(() -> new EmployeeSelectDialog((javax.swing.JDialog) null, false));
		Window w = dialogo("Seleccione Empleado");
		JTextField buscar = (JTextField) campo(w, "searchField");
		enEDT(() -> { buscar.setText("Pedro Soto Vera"); return null; });
		assertNotNull(esperar(() -> ((JTable) campo(w, "resultsTable")).getRowCount() == 1), "el empleado listado");
		EventQueue.invokeLater(buscar::postActionEvent);
		assertNotNull(esperar(() -> !w.isShowing()), "elegido");
		assertEquals(8, ((EmployeeSelectDialog) w).getSelectedId());
	}
	// Configuración de Impresión de Cotizaciones, Modificar, Cuadriculado "muy poco" (interlineado 4, 1a línea 10/10, porte 216x280), Guardar: vuelve a abrir con "muy poco" (se guardaba como "poco").
	@Test
	void cuadriculadoMuyPocoDeLasCotizaciones() throws Exception {
		EventQueue.invokeLater(() -> new QuotePrintSettingsDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Configuración de Impresión de Cotizaciones");
		paso(w, "Modificar");
		enEDT(() -> {
			((javax.swing.JComboBox) campo(w, "gridCombo")).setSelectedIndex(2);
			((JTextField) campo(w, "lineSpacingField")).setText("4");
			((JTextField) campo(w, "firstLineXField")).setText("10");
			((JTextField) campo(w, "firstLineYField")).setText("10");
			((JTextField) campo(w, "paperWidthField")).setText("216");
			((JTextField) campo(w, "paperHeightField")).setText("280");
			return null;
		});
		paso(w, "Guardar");
		assertNotNull(esperar(() -> AppContext.CatalogService.loadQuoteSettings(AppContext.Session).gridStyle == reutil.TablaDoc.ESTILORAYAS_NINGUNARAYA ? "" : null));
		enEDT(() -> { w.dispose(); return null; });
		EventQueue.invokeLater(() -> new QuotePrintSettingsDialog((javax.swing.JFrame) null, false));
		Window otra = dialogo("Configuración de Impresión de Cotizaciones");
		assertEquals(2, ((javax.swing.JComboBox) campo(otra, "gridCombo")).getSelectedIndex());
		enEDT(() -> { otra.dispose(); return null; });
	}

	// Usuarios y Permisos con varias empresas, ADMIN con acceso a las listas de precios de Ferreteria Norte y al stock de Comercial Sur: muestra
	// sólo esas (mostraba las listas de precios de todas las empresas, y Guardar se las daba al usuario).
	@Test
	void accesosDelUsuarioAOtrasEmpresas() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO OtraEmpresa(Id, Rut, Nombre) VALUES(1, '76.222.333-1', 'Ferreteria Norte'), (2, '76.444.555-2', 'Comercial Sur')");
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO AccesoListaPreciosOE(IdUsuario, IdOtraEmpresa) VALUES('ADMIN', 1)");
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO AccesoStockOE(IdUsuario, IdOtraEmpresa) VALUES('ADMIN', 2)");
		AppContext.multiCompany = true;
		try {
			EventQueue.invokeLater(() -> new UserPermissionsDialog2((javax.swing.JDialog) null, false, "ADMIN", false));
			Window w = dialogo("Usuarios y Permisos");
			javax.swing.JList<?> precios = (javax.swing.JList<?>) campo(w, "priceListList"), stock = (javax.swing.JList<?>) campo(w, "stockList");
			assertEquals("Ferreteria Norte | Comercial Sur", enEDT(() -> {
				String r = "";
				for (int i = 0; i < precios.getModel().getSize(); i++) r += ((reutil.OtraEmpresa) precios.getModel().getElementAt(i)).nombre + " ";
				r += "|";
				for (int i = 0; i < stock.getModel().getSize(); i++) r += " " + ((reutil.OtraEmpresa) stock.getModel().getElementAt(i)).nombre;
				w.dispose();
				return r;
			}));
		} finally {
			AppContext.multiCompany = false;
		}
	}
}
