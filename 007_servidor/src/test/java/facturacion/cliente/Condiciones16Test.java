package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.SolicitudCotizacion;

// Lo que una ventana escribe y vuelve a mostrar y el servidor no guardaba: una condición de pago y la de proveedores nuevos,
// los códigos de una solicitud de cotización y el usuario registrador de las solicitudes de nota de crédito.
class Condiciones16Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.123.456-0')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(3, 'Aceros del Sur Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')");
	}

	// El elemento de la lista del diálogo que empieza con ese texto, elegido, y Aceptar.
	static void enLista(Window w, String lista, String texto) throws Exception {
		JList<?> l = (JList<?>) campo(w, lista);
		assertNotNull(esperar(() -> { for (int i = 0; i < l.getModel().getSize(); i++) if (("" + l.getModel().getElementAt(i)).startsWith(texto)) { l.setSelectedIndex(i); return true; }
				return null; }), texto);
		paso(w, "Aceptar");
	}

	// Definición de Condiciones de Pago, Agregar: "Credito 30 dias", Crédito, 30 días, Medio de Pago Cheque, "En Boletas de Venta" y "Para Proveedores
	// nuevos", Guardar; otra vez la ventana, Buscar: Crédito, Cheque y las dos marcas (volvían sin tipo, sin medio y sin marcas: el servidor guardaba
	// sólo descripción, días, la marca de otros documentos y código). Datos de Proveedores, Agregar: el proveedor nuevo parte con ella (partía con
	// CONTADO, la de otros documentos de venta).
	@Test
	void condicionDePagoReabiertaYDeProveedorNuevo() throws Exception {
		EventQueue.invokeLater(() -> new PaymentTermDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Definición de Condiciones de Pago");
		accion(d, "addTerm");
		enEDT(() -> { ((JRadioButton) campo(d, "radioCredit")).setSelected(true); ((JTextField) campo(d, "txtDays")).setText("30");
			((JTextField) campo(d, "txtDescription")).setText("Credito 30 dias"); ((JCheckBox) campo(d, "chkBoletas")).setSelected(true);
			((JCheckBox) campo(d, "chkNewSuppliers")).setSelected(true); return null; });
		accion(d, "pickMethod");
		enLista(dialogo("Seleccione Medio de Pago"), "listaMedios", "Cheque");
		accion(d, "saveTerm");
		esperar(() -> ((javax.swing.JButton) campo(d, "btnEdit")).isEnabled() ? true : null);
		enEDT(() -> { d.dispose(); return null; });
		EventQueue.invokeLater(() -> new PaymentTermDialog((javax.swing.JFrame) null, false));
		Window r = dialogo("Definición de Condiciones de Pago");
		accion(r, "searchTerm");
		elegir(dialogo("Seleccione Condición de Pago"), "Credito 30 dias");
		esperar(() -> ((JTextField) campo(r, "txtDescription")).getText().isEmpty() ? null : true);
		assertEquals("true Cheque true true", enEDT(() -> ((JRadioButton) campo(r, "radioCredit")).isSelected() + " " + ((JTextField) campo(r, "txtPaymentMethod")).getText()
				+ " " + ((JCheckBox) campo(r, "chkBoletas")).isSelected() + " " + ((JCheckBox) campo(r, "chkNewSuppliers")).isSelected()));
		enEDT(() -> { r.dispose(); return null; });
		EventQueue.invokeLater(() -> new SupplierDialog((javax.swing.JFrame) null, false));
		Window p = esperar(() -> ventana(SupplierDialog.class, null));
		accion(p, "newSupplier");
		assertEquals("Credito 30 dias", esperar(() -> { String c = ((JTextField) campo(p, "paymentCondField")).getText(); return c.isEmpty() ? null : c; }));
		enEDT(() -> { p.dispose(); return null; });
	}

	// Solicitud de Cotización a Proveedor con el código "Interno" marcado (showInternalCode); Consulta de Solicitud de Cotización: Interno marcado;
	// Modificar, "de Proveedor" marcado, Guardar; la Consulta otra vez: los dos marcados (volvían sin marcar: ni la solicitud ni su Consulta los guardaban).
	@Test
	void codigosDeLaSolicitudDeCotizacion() throws Exception {
		SolicitudCotizacion s = new SolicitudCotizacion();
		s.supplierId = 3;
		s.issueDate = new reutil.Fecha();
		s.showInternalCode = 1;
		facturacion.ent.DocumentLine l = linea("5", "0");
		l.productId = 5;
		s.addLine(l);
		int n = AppContext.CatalogService.saveRequest(AppContext.Session, s, false);
		assertEquals("true false", codigos(n, false));
		assertEquals("true true", codigos(n, true));
		assertEquals("true true", codigos(n, false));
	}

	// Consulta de Solicitud de Cotización de ese número: Interno y de Proveedor; al modificarla, antes Modificar, "de Proveedor" marcado y Guardar.
	static String codigos(int numero, boolean modificar) throws Exception {
		EventQueue.invokeLater(() -> new ConsultaSolicitudCotizacion((javax.swing.JDialog) null, false, numero));
		Window c = dialogo("Consulta de Solicitud de Cotización");
		esperar(() -> ((JTextField) campo(c, "txtNumero")).getText().isEmpty() ? null : true);
		if (modificar) {
			accion(c, "modify");
			esperar(() -> (int) campo(c, "estado") == 4 ? true : null);
			enEDT(() -> { ((JCheckBox) campo(c, "chkProveedor")).setSelected(true); return null; });
			accion(c, "save");
			esperar(() -> (int) campo(c, "estado") == 2 ? true : null);
		}
		String r = enEDT(() -> ((JCheckBox) campo(c, "chkInterno")).isSelected() + " " + ((JCheckBox) campo(c, "chkProveedor")).isSelected());
		enEDT(() -> { c.dispose(); return null; });
		return r;
	}

	// Solicitud de nota de crédito 1 registrada por ADMIN y 2 por VENDE2 (agregado como lo agrega Usuarios y Permisos); Listado de Solicitudes de
	// Notas de Crédito con Usuario Registrador VENDE2: sólo la 2; con ADMIN: sólo la 1 (salían las dos: el servidor no usaba el usuario).
	@Test
	void solicitudesDeNotaDeCreditoPorUsuarioRegistrador() throws Exception {
		reutil.Usuario2 u = new reutil.Usuario2();
		u.nick = "VENDE2";
		u.nombre = "Vendedor Dos";
		u.setPassword("clave22");
		AppContext.AuthService.agregar(AppContext.Session, u, new Vector<reutil.Permiso>(), new Vector<reutil.HoraConexion>(), new Vector<String>(),
				new Vector<reutil.OtraEmpresa>(), new Vector<reutil.OtraEmpresa>(), new Vector<reutil.IntString>(), new Vector<reutil.IntString>());
		reutil.Usuario v = new reutil.Usuario();
		v.nick = "VENDE2";
		v.setPassword("clave22");
		v.idEmpresa = AppContext.Session.idEmpresa;
		int uno = solicitudNC(AppContext.Session);
		int dos = solicitudNC(AppContext.AuthService.getPorUsuario(v));
		EventQueue.invokeLater(() -> new CreditNoteListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Solicitudes de Notas de Crédito");
		assertEquals("" + dos, listadoPor(w, "VENDE2"));
		assertEquals("" + uno, listadoPor(w, "ADMIN"));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Una solicitud de nota de crédito del cliente 2 por corrección de precio, 10.000 + IVA, registrada con esa sesión; su número.
	static int solicitudNC(reutil.Usuario sesion) throws Exception {
		Invoice d = new Invoice();
		d.documentType = DocumentTypes.CREDIT_NOTE_REQUEST;
		d.clientId = 2;
		d.date = new reutil.Fecha();
		d.modality = Invoice.PRICE_CORRECTION;
		d.lines.add(linea("1", "10000"));
		return AppContext.CatalogService.saveRequest(sesion, d);
	}

	// Usuario Registrador "..." > ese usuario, Consultar: los números listados.
	static String listadoPor(Window w, String usuario) throws Exception {
		JTable t = (JTable) campo(w, "requestsTable");
		accion(w, "pickRegisteredBy");
		enLista(dialogo("Seleccione Usuario"), "userList", usuario + " ");
		Object antes = enEDT(() -> t.getModel());
		accion(w, "runQuery");
		return esperar(() -> { if (t.getModel() == antes) return null; StringBuilder s = new StringBuilder();
			for (int i = 0; i < t.getRowCount(); i++) s.append(s.length() == 0 ? "" : " ").append(t.getValueAt(i, 2)); return s.toString(); });
	}
}
