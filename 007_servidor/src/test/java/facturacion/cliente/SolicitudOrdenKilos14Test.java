package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// Lo escrito en una solicitud de nota de crédito y una O.T. c/Kilos y Totales, guardado y vuelto a leer en su consulta o al cargarla de nuevo
// (la guía de despacho recibida, en PasosStockBodegas9Test).
class SolicitudOrdenKilos14Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Machali')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1', 'Av. Libertador 1200', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'T100', 'Taladro percutor 650W')");
	}

	// Registro de Solicitud de Nota de Crédito, FE DE ERRATAS, con su texto, Comentario, Atención, Despacho a, Facturas rel. y O. de Compra: su
	// Consulta los muestra, y de nuevo tras Modificar / Guardar con otros (volvían vacíos: el servidor guardaba de la solicitud sólo su glosa, y la
	// emisión escribía el texto, el despacho y las facturas con otros nombres que los que lee la consulta; Guardar leía la modalidad en mode).
	@Test
	void solicitudGuardaSusMasDatosYSuTexto() throws Exception {
		EventQueue.invokeLater(() -> new CreditNoteRequestDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Registro de Solicitud de Nota de Crédito");
		clic(w, "BUSCAR");
		elegir(dialogo("Seleccione Cliente"), "Constructora Rio Claro SpA");
		esperar(() -> ((JTextField) campo(w, "clientNameField")).getText().isEmpty() ? null : true);
		enEDT(() -> { ((javax.swing.JRadioButton) campo(w, "errataRadio")).doClick(); return null; });
		paso(w, "Siguiente >");
		esperar(() -> ((JTextArea) campo(w, "erratasText")).isShowing() ? true : null);
		enEDT(() -> { ((JTextArea) campo(w, "erratasText")).setText("errata: donde dice RUT 1 debe decir RUT 2"); ((JTextField) campo(w, "commentField")).setText("comentario SNC"); return null; });
		paso(w, "Siguiente >");
		esperar(() -> ((JTextField) campo(w, "attentionField")).isShowing() ? true : null);
		enEDT(() -> {
			((JTextField) campo(w, "attentionField")).setText("Sr. Perez");
			((JTextField) campo(w, "dispatchField")).setText("bodega sur");
			((JTextField) campo(w, "referencesField")).setText("FAC 901, 902");
			((JTextField) campo(w, "purchaseOrderField")).setText("OC-77");
			return null;
		});
		paso(w, "Siguiente >");
		paso(w, "Guardar");
		Invoice d = (Invoice) campo(w, "document");
		esperar(() -> d.number != 0 ? true : null);
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("errata: donde dice RUT 1 debe decir RUT 2|comentario SNC Sr. Perez bodega sur FAC 901, 902 OC-77", solicitud(d.number, false));
		String nuevos = "errata corregida|comentario 2 Sr. Soto patio FAC 903 OC-88";
		assertEquals(nuevos, solicitud(d.number, true));
		assertEquals(nuevos, solicitud(d.number, false));
	}

	static final String[] CAMPOS = {"txtComentario", "txtAtencion", "txtDespacho", "txtFacturasRelac", "txtOrdenCompra"};

	// Consulta de Solicitud de Nota de Crédito de ese número: su texto y sus campos; al modificarla, antes Modificar, otros y Guardar.
	static String solicitud(int numero, boolean modificar) throws Exception {
		EventQueue.invokeLater(() -> new SolicitudNotaCredito((javax.swing.JDialog) null, false, numero, DocumentTypes.CREDIT_NOTE_REQUEST));
		Window s = dialogo("Solicitud de Nota Crédito");
		if (modificar) {
			accion(s, "modificar");
			enEDT(() -> {
				((JTextArea) campo(s, "comentarioArea")).setText("errata corregida");
				String[] v = {"comentario 2", "Sr. Soto", "patio", "FAC 903", "OC-88"};
				for (int i = 0; i < CAMPOS.length; i++) ((JTextField) campo(s, CAMPOS[i])).setText(v[i]);
				return null;
			});
			accion(s, "guardar");
			esperar(() -> ((javax.swing.JButton) campo(s, "btnModificar")).isEnabled() ? true : null);
		}
		String r = enEDT(() -> ((JTextArea) campo(s, "comentarioArea")).getText()) + "|" + textos(s, CAMPOS);
		enEDT(() -> { s.dispose(); return null; });
		return r;
	}

	// Emisión de Orden de Trabajo c/Kilos y Totales: T100 1 con 1 kilo, Neto 25.000 / 4.750 / 29.750, Atención y Referencia, guardada como OT 1;
	// "¿CARGAR DATOS DE OTRA O.T.?" N° 1 la trae con sus Kilos, su Atención y su Referencia (volvían vacíos: el servidor no guardaba sus Más Datos
	// ni los kilos de sus líneas).
	@Test
	void ordenConKilosSeCargaEntera() throws Exception {
		EventQueue.invokeLater(() -> new WorkOrderDialog6(null, false));
		Window ot = dialogo("Orden de Trabajo");
		clic(ot, "BUSCAR");
		elegir(dialogo("Seleccione Cliente"), "Constructora Rio Claro SpA");
		paso(ot, "Siguiente >");
		paso(ot, "Producto");
		cantidad("1");
		elegir(dialogo("Seleccione Producto"), "T100");
		Window linea = dialogo("Detalle del Producto en el Documento");
		enEDT(() -> { ((JTextField) campo(linea, "weightField")).setText("1"); return null; });
		clic(linea, "Aceptar");
		JTable t = (JTable) campo(ot, "itemsTbl2");
		esperar(() -> t.getRowCount() == 1 ? true : null);
		enEDT(() -> { ((JTextField) campo(ot, "netoTf")).setText("25000"); ((JTextField) campo(ot, "taxTf")).setText("4750"); ((JTextField) campo(ot, "totalTf")).setText("29750"); return null; });
		paso(ot, "Siguiente >");
		esperar(() -> ((JTextField) campo(ot, "contactoTf")).isShowing() ? true : null);
		enEDT(() -> { ((JTextField) campo(ot, "contactoTf")).setText("atencion OT6"); ((JTextField) campo(ot, "ordenCompTf")).setText("referencia OT6"); return null; });
		paso(ot, "Siguiente >");
		paso(ot, "Guardar");
		paso(ot, "TERMINAR");
		responder("No ha impreso", null, "Yes");
		accion(ot, "loadOrderNumber");
		responder("Número de Orden de Trabajo", "1", "OK");
		assertEquals("1", "" + esperar(() -> t.getRowCount() == 1 ? t.getValueAt(0, 2) : null));
		assertEquals("atencion OT6 referencia OT6", textos(ot, "contactoTf", "ordenCompTf"));
		enEDT(() -> { ot.dispose(); return null; });
	}
}
