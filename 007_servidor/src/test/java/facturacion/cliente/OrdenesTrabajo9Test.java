package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.WorkOrderRules;

// Órdenes de trabajo por horas y desde presupuesto, contra el servidor prendido aquí.
class OrdenesTrabajo9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Pedro Rojas Diaz')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'V01')");
		// Opciones sobre Órdenes de Trabajo: Valor Hora Normal 12.000, mínimo 2 horas en días hábiles
		WorkOrderRules r = new WorkOrderRules();
		r.hourlyRate = 12000;
		r.minWeekdayHours = 2;
		AppContext.CatalogService.saveWorkOrderRules(AppContext.Session, r, 1);
	}

	// Emisión de Orden de Trabajo por Horas, con el cliente elegido.
	static Window ordenPorHoras() throws Exception {
		Window[] d = new Window[1];
		EventQueue.invokeLater(() -> d[0] = new WorkOrderDialog2((javax.swing.JFrame) null, false, true));
		elegir(dialogo("Seleccione Cliente"), "Constructora Rio Claro SpA");
		return esperar(() -> d[0]);
	}

	// La hora dada en el TimePicker que abre esa acción.
	static void hora(Window d, String accion, String titulo, String h, String m) throws Exception {
		accion(d, accion);
		Window p = dialogo(titulo);
		enEDT(() -> {
			((JTextField) campo(p, "txtHora")).setText(h);
			((JTextField) campo(p, "txtMinuto")).setText(m);
			return null;
		});
		clic(p, "Aceptar");
		esperar(() -> !p.isShowing());
	}

	// Una orden nueva muestra la Hora Normal de las reglas, 12000 (mostraba "null": la ventana leía hourRate y la de reglas guarda hourlyRate).
	@Test
	void horaNormalDeLasReglas() throws Exception {
		Window d = ordenPorHoras();
		assertEquals("12000", textos(d, "txtNormalRate"));
		enEDT(() -> { d.dispose(); return null; });
	}

	// Una orden por horas (Salida 09:00, Llegada 12:30 a 12.000 la hora: 42.000) se lista con su total y vuelve entera al releerla (Modificar,
	// Cancelar): se listaba con Total 0 (guardar lo saca de las líneas, y no tiene) y volvía sin sus horas, valor hora, empleado ni "Recibido por".
	@Test
	void ordenPorHorasGuardaSuTotalYSusDatos() throws Exception {
		Window d = ordenPorHoras();
		hora(d, "pickExitTime", "Hora Salida?", "9", "0");
		hora(d, "pickArrivalTime", "Hora Llegada?", "12", "30");
		accion(d, "pickEmployee");
		elegir(dialogo("Seleccione Empleado"), "Pedro Rojas Diaz");
		enEDT(() -> { ((JTextField) campo(d, "txtReceivedBy")).setText("Marta Soto"); return null; });
		accion(d, "saveOrder");
		esperar(() -> (Integer) campo(d, "mode") == 2);
		String numero = "" + ((facturacion.ent.WorkOrder) campo(d, "order")).number;
		reutil.Informe l = AppContext.ReportService.listWorkOrders(AppContext.Session, 0, -1, null, -1);
		String total = null;
		for (int i = 0; i < l.size(); i++) if (numero.equals("" + l.get(i, 1))) total = "" + l.get(i, 3);
		assertEquals("42000", total, "Listado de Órdenes de Trabajo");
		accion(d, "enterModify");
		accion(d, "cancelEdit");
		assertEquals("09:00 12:30 12000 42000 Marta Soto Pedro Rojas Diaz", textos(d, "txtExitHour", "txtArrivalHour", "txtNormalRate", "txtTotal", "txtReceivedBy", "txtEmployee"));
		enEDT(() -> { d.dispose(); return null; });
	}

	// La orden impresa (WorkOrderPrinter3: el PDF que envía por e-mail; Preview e Imprimir, que la versión de evaluación rehúsa) lleva en HORA NORMAL $ el valor hora de la orden, 12.000 (imprimía 0: leía
	// hourlyRate de la orden, y la ventana le da hourRate).
	@Test
	void ordenPorHorasImprimeSuHoraNormal() throws Exception {
		Window d = ordenPorHoras();
		hora(d, "pickExitTime", "Hora Salida?", "9", "0");
		facturacion.ent.WorkOrder o = (facturacion.ent.WorkOrder) campo(d, "order");
		WorkOrderPrinter3[] p = new WorkOrderPrinter3[1];
		EventQueue.invokeLater(() -> (p[0] = new WorkOrderPrinter3((javax.swing.JDialog) d, null)).setOrder(o));
		esperar(() -> { avisos(); return p[0] != null && p[0].layout != null; });
		enEDT(() -> { d.dispose(); return null; });
		assertEquals("12.000", fila(campo(p[0].layout, "secciones"), "HORA NORMAL $"));
	}

	// El valor de la fila de ese título en las tablas de las secciones (y las de sus grupos) de un documento impreso.
	static String fila(Object secciones, String titulo) throws Exception {
		for (Object s : (java.util.Vector<?>) secciones) {
			if (s instanceof reutil.SeccionDocTabla t) {
				reutil.Informe f = t.tabla.getInf();
				for (int i = 0; i < f.size(); i++) if (titulo.equals(f.get(i, 0))) return "" + f.get(i, 1);
			} else if (s instanceof reutil.SeccionDocAgrupH || s instanceof reutil.SeccionDocAgrupV) {
				String v = fila(campo(s, "secciones"), titulo);
				if (v != null) return v;
			}
		}
		return null;
	}

	// Orden de Trabajo desde Presupuesto, "¿REHACER/MODIFICAR O.T.?": la O.T. guardada con Más Datos Atención Marta Soto, marta@rioclaro.cl, O.C.
	// OC-778 y Referencia vuelve con ellos (volvían vacíos: saveWorkOrder la guardaba como Invoice, donde clientData es otro tipo, y guardar no escribe
	// ni su O.C. ni su referencia).
	@Test
	void ordenDesdePresupuestoVuelveConSusMasDatos() throws Exception {
		facturacion.ent.WorkOrder2 o = new facturacion.ent.WorkOrder2();
		o.initialize(0, 0, 0, 0);
		o.clientId = 2;
		o.sellerId = 7;
		o.issueDate = new reutil.Fecha();
		facturacion.ent.DocumentLine l = linea("3", "45000");
		l.productId = 0;
		l.description = "Instalacion porton corredera";
		o.addLine(l, (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) o.sections.get(1)).tables.get(0));
		o.clientData.contactName = "Marta Soto";
		o.clientData.email = "marta@rioclaro.cl";
		o.purchaseOrder = "OC-778";
		o.reference = "Ref porton norte";
		int numero = AppContext.CatalogService.saveWorkOrder(AppContext.Session, o, false); // como la guarda su paso Impresión
		Window[] w = new Window[1];
		EventQueue.invokeLater(() -> w[0] = new WorkOrderDialog5((javax.swing.JFrame) null, false));
		Window d = esperar(() -> { avisos(); return w[0]; }); // tras "La versión de evaluación no imprime este documento."
		accion(d, "loadOrder");
		responder("N\u00famero de O.T.?", "" + numero, "OK");
		esperar(() -> ((facturacion.ent.WorkOrder2) campo(d, "workOrder")).number == numero);
		assertEquals("Marta Soto marta@rioclaro.cl OC-778 Ref porton norte", textos(d, "contactField", "emailField", "purchaseOrderField", "referenceField"));
		enEDT(() -> { d.dispose(); return null; });
	}

	// Anulada, la orden por horas se relee NULA y sin Modificar ni Anular (volvía como vigente: findWorkOrder no le daba su estado).
	@Test
	void ordenPorHorasAnuladaVuelveNula() throws Exception {
		Window d = ordenPorHoras();
		hora(d, "pickExitTime", "Hora Salida?", "8", "0");
		accion(d, "saveOrder");
		esperar(() -> (Integer) campo(d, "mode") == 2);
		accion(d, "annulOrder");
		responder("Est\u00e1 seguro de ANULAR", null, "Yes");
		esperar(() -> ((JTextField) campo(d, "txtClient")).getText().startsWith("***"));
		assertEquals("***  N U L A  ***", textos(d, "txtClient"));
		assertFalse(enEDT(() -> ((javax.swing.JButton) campo(d, "btnModify")).isEnabled() || ((javax.swing.JButton) campo(d, "btnAnnul")).isEnabled()));
		enEDT(() -> { d.dispose(); return null; });
	}
}
