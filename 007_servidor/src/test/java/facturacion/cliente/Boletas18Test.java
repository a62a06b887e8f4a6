package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Invoice;
import reutil.SCon;

// Emisión de Boleta contra el servidor prendido aquí, como en Boletas17Test, de cuyos datos y ayudas se sirve.
class Boletas18Test {

	@TempDir static Path carpeta;

	// Los datos de Boletas17Test (Los Robles; P1, 10.000, y el servicio S1, 5.000), en la carpeta de ésta.
	@BeforeAll
	static void conectar() throws Exception {
		Boletas17Test.carpeta = carpeta;
		Boletas17Test.conectar();
	}

	@AfterEach
	void cerrar() throws Exception {
		for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
	}

	// BOLETA C/IVA de Los Robles, P1 (10.000) y el servicio S1 (5.000) hecho "exento" en su ventana: el servicio va exento,
	// total 16.900 (quedaba afecto: 17.850).
	@Test
	void servicioExentoEnBoletaConIva() throws Exception {
		Window b = boleta("rbBoletaConIva");
		p1(b);
		Window s = servicio(b);
		enEDT(() -> { ((JRadioButton) campo(s, "exemptRadio")).setSelected(true); return null; });
		paso(s, "Aceptar");
		esperar(() -> ((JTable) campo(b, "tablaDetalles")).getRowCount() == 2);
		assertEquals(16900, ((Invoice) campo(b, "document")).totals.total.intValue());
	}

	// BOLETA EXENTA con S1: su ventana abre en "exento" (abría en "neto"); hecho "neto" allí, Siguiente dice "En Boleta EXENTA
	// sólo debe indicar detalles EXENTOS."
	@Test
	void servicioDeBoletaExentaAbreExento() throws Exception {
		Window b = boleta("rbBoletaExenta"), s = servicio(b);
		boolean exento = enEDT(() -> ((JRadioButton) campo(s, "exemptRadio")).isSelected());
		enEDT(() -> { ((JRadioButton) campo(s, "netRadio")).setSelected(true); return null; });
		paso(s, "Aceptar");
		paso(b, "Siguiente >");
		responder("En Boleta EXENTA sólo debe indicar detalles EXENTOS.", null, "OK");
		assertTrue(exento, "exento al abrir");
	}

	// La boleta de 2 Martillos (23.800) pagada con OTRO: su fila es de Tipo OT y va en TOTAL OTRAS FORMAS; sin comentario
	// Siguiente pide uno, y con el escrito en COMENTARIO se guarda como OT con él (iba sin tipo, sin pedirlo, y se guardaba como efectivo, EF).
	@Test
	void pagoOtroPideComentarioYSeGuardaComoOtro() throws Exception {
		Window b = boletaEnPago();
		paso(b, "OTRO");
		paso(dialogo("Ingrese el Monto"), "Aceptar");
		JTable pagos = (JTable) campo(b, "tablaPagos");
		esperar(() -> pagos.getRowCount() == 1);
		String leidos = pagos.getValueAt(0, 0) + " " + textos(b, "txtTotalEfectivo", "txtTotalOtrasFormas");
		paso(b, "Siguiente >");
		responder("Para el tipo de pago 'OTRO', debe indicar un comentario explicativo.", null, "OK");
		enEDT(() -> { pagos.setRowSelectionInterval(0, 0); ((JTextField) campo(b, "txtComentarioPago")).setText("vale corporativo"); return null; });
		paso(b, "Siguiente >");
		paso(b, "Guardar");
		Invoice d = (Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		reutil.Informe p = SCon.getAparte(AppContext.Session, "SELECT p.MedioPago, p.Descripcion FROM Pago p JOIN PagoDocumento a ON a.IdPago=p.Id WHERE a.IdDocumento=" + d.id);
		assertEquals("OT 0 23.800 | OT VALE CORPORATIVO", leidos + " | " + p.get(0, 0) + " " + p.get(0, 1));
	}

	// BOLETA EXENTA ELECTRÓNICA con P1: la línea entra exenta y Siguiente pasa a la falta de crédito
	// (decía "TODOS los productos y servicios en el documento son EXENTOS, el tipo del documento entonces debe ser EXENTO.").
	@Test
	void boletaExentaElectronicaPasaSusLineas() throws Exception {
		Window b = boleta("rbBoletaExentaElectronica");
		p1(b);
		paso(b, "Siguiente >");
		dialogo("Saldo de CRÉDITO INSUFICIENTE");
	}

	// Emisión de Boleta para Los Robles con esa modalidad, en el paso de sus líneas.
	static Window boleta(String modalidad) throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JFrame) null, false, 0));
		Window b = dialogo("Emisión de Boleta");
		cliente(b, "BUSCAR");
		enEDT(() -> { ((JRadioButton) campo(b, modalidad)).setSelected(true); return null; });
		paso(b, "Siguiente >");
		return b;
	}

	// P1 agregado con Producto, aceptado en su ventana.
	static void p1(Window b) throws Exception {
		paso(b, "Producto");
		cantidad("1");
		elegir(dialogo("Seleccione Producto"), "P1");
		paso(dialogo("Detalle del Producto en el Documento"), "Aceptar");
	}

	// S1 agregado con Servicio: su ventana, "Detalle del Servicio en el Documento".
	static Window servicio(Window b) throws Exception {
		paso(b, "Servicio");
		cantidad("1");
		elegir(dialogo("Seleccione Servicio"), "S1");
		return dialogo("Detalle del Servicio en el Documento");
	}
}
