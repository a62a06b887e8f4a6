package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Delivery;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemGroup;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;

// Órdenes de Producción y Equipos, órdenes de trabajo y entregas programadas: los selectores de Estado de Equipo y de Tipo de Herramienta
// con sus nombres, el Tipo de la herramienta, la O.T. desde presupuesto con el contacto y la cotización, el Listado de Órdenes de Trabajo vista
// c/N° Cotización y el Lugar de Entrega de una entrega a la dirección del cliente.
class ProduccionOrdenes11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1', 'Camino Coya 1200')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')");
	}

	// Seleccione Estado de Equipo (Buscar de Mantención de Estados de Equipos) lista "Operativo", el estado guardado como lo guarda su ventana
	// (listaba "facturacion.ent.Equipment2@…": la ficha no tenía toString).
	@Test
	void selectorDeEstadosMuestraSusNombres() throws Exception {
		facturacion.ent.Equipment2 e = new facturacion.ent.Equipment2();
		e.name = "Operativo";
		AppContext.DataAccess.insertEquipmentStatus(AppContext.Session, e);
		EventQueue.invokeLater(() -> new EquipmentStatusDialog((javax.swing.JDialog) null, true));
		Window s = dialogo("Seleccione Estado de Equipo");
		assertEquals("Operativo", enEDT(() -> "" + ((JList<?>) campo(s, "itemList")).getModel().getElementAt(0)));
		enEDT(() -> { s.dispose(); return null; });
	}

	// Mantención de Herramientas, Agregar: el selector de tipos lista "Troquel rotativo", guardado como lo guarda Mantención de Tipos de Herramientas
	// (listaba "facturacion.ent.ItemRecord@…"), y elegido, Tipo lo muestra (quedaba vacío: la ventana muestra el description del tipo, que el servidor
	// leía de una columna Descripcion que nada escribe).
	@Test
	void herramientaMuestraElTipoElegido() throws Exception {
		facturacion.ent.ItemRecord t = new facturacion.ent.ItemRecord();
		t.name = "Troquel rotativo";
		AppContext.CatalogService.insertItemRecord(AppContext.Session, t);
		EventQueue.invokeLater(() -> new ToolMaintenanceDialog((JFrame) null, true));
		Window m = dialogo("Mantención de Herramientas");
		paso(m, "Agregar");
		Window s = dialogo("Seleccione Tipo de Equipo");
		JList<?> l = (JList<?>) campo(s, "equipmentList");
		assertEquals("Troquel rotativo", enEDT(() -> { l.setSelectedIndex(0); return "" + l.getSelectedValue(); }));
		paso(s, "Aceptar");
		assertEquals("Troquel rotativo", esperar(() -> { String x = ((JTextField) campo(m, "typeField")).getText(); return x.isEmpty() ? null : x; }));
		enEDT(() -> { m.dispose(); return null; });
	}

	// Orden de Trabajo desde Presupuesto, CARGAR de la cotización guardada con su contacto (Más Datos de Emisión de Cotización): la orden muestra
	// contacto, e-mail, fono y departamento (NullPointerException en loadBudget: getQuote no daba clientData, ni guardaba el contacto), y guardada
	// queda con su cotización: la búsqueda de órdenes por cotización la encuentra.
	@Test
	void ordenDesdeCotizacionTraeSuContactoYQuedaConElla() throws Exception {
		Quote q = new Quote();
		q.clientId = 2;
		q.sellerId = 1; // (oficina), como la deja Emisión de Cotización sin vendedor
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("1", "35000"), (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		q.address.contactName = "Juan Perez";
		q.address.contactEmail = "juan@rioclaro.cl";
		q.address.contactPhone = "72 2334455";
		q.address.department = "Obras";
		int cotizacion = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		Window[] w = new Window[1];
		EventQueue.invokeLater(() -> w[0] = new WorkOrderDialog5((JFrame) null, false));
		Window d = esperar(() -> { avisos(); return w[0]; });
		accion(d, "loadBudget");
		responder("N\u00famero de Presupuesto?", "" + cotizacion, "OK");
		esperar(() -> campo(d, "budget"));
		assertEquals("Juan Perez juan@rioclaro.cl 72 2334455 Obras", textos(d, "contactField", "emailField", "phoneField", "departmentField"));
		for (int n = 1; n <= 3; n++) { // Datos OT, Más Datos, Impresión
			int p = n;
			paso(d, "Siguiente >");
			esperar(() -> { avisos(); return (Integer) campo(d, "step") == p; });
		}
		paso(d, "Guardar");
		facturacion.ent.WorkOrder2 o = (facturacion.ent.WorkOrder2) campo(d, "workOrder");
		esperar(() -> o.number != 0);
		assertEquals(o.number, AppContext.CatalogService.findWorkOrdersByQuote(AppContext.Session, cotizacion, DocumentTypes.COTIZACION).get(0).number);
		enEDT(() -> { d.dispose(); return null; });
	}

	// Listado de Órdenes de Trabajo, vista c/N° Cotización: con N° Cotización 7 lista sólo la orden de etiquetas hecha de ella, con su número en la
	// columna 1 y la cotización en la 2; con su N° O.T., sólo la otra; y el doble clic abre la orden (ClassCastException: la columna 1 era la fecha; la
	// lista era la de todas las órdenes, sin cotización y sin filtrar por ninguno de los dos números). La versión de evaluación no la deja revisar.
	@Test
	void ordenesConCotizacionSeFiltranYSeAbren() throws Exception {
		for (int cotizacion : new int[] {7, 0}) { // como la guarda Emisión de Orden de Trabajo de Etiquetas: cargada de la cotización 7, y a mano
			facturacion.ent.WorkOrder3 o = new facturacion.ent.WorkOrder3();
			o.clientId = 2;
			o.quoteNumber = cotizacion;
			o.type = DocumentTypes.WORK_ORDER;
			AppContext.CatalogService.saveWorkOrder(AppContext.Session, o);
		}
		EventQueue.invokeLater(() -> new ListadoOrdenesDialog2((JFrame) null, true));
		Window v = dialogo("Listado de \u00d3rdenes de Trabajo");
		JTable t = (JTable) campo(v, "tablaOrdenes");
		enEDT(() -> { ((JTextField) campo(v, "txtCotizacion")).setText("7"); return null; });
		paso(v, "Consultar");
		esperar(() -> t.getRowCount() == 1);
		Object ot = enEDT(() -> t.getValueAt(0, 1));
		assertEquals(7, (int) enEDT(() -> t.getValueAt(0, 2)));
		enEDT(() -> { ((JTextField) campo(v, "txtCotizacion")).setText(""); ((JTextField) campo(v, "txtNumeroOT")).setText("" + ((Integer) ot + 1)); return null; });
		paso(v, "Consultar");
		assertEquals("" + ((Integer) ot + 1), esperar(() -> t.getRowCount() == 1 && !ot.equals(t.getValueAt(0, 1)) ? "" + t.getValueAt(0, 1) : null));
		EventQueue.invokeLater(() -> {
			t.setRowSelectionInterval(0, 0);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		responder("En versi\u00f3n de evaluaci\u00f3n no puede revisar Orden de Trabajo", null, "OK");
		enEDT(() -> { v.dispose(); return null; });
	}

	// Detalles y Listado de Entregas Programadas: la entrega a la dirección del cliente (sucursal 0, como la guarda Entrega Programada) lleva en
	// Lugar de Entrega "Camino Coya 1200" (vacío: sólo se buscaba entre las sucursales).
	@Test
	void entregaALaDireccionDelClienteMuestraSuLugar() throws Exception {
		Delivery d = new Delivery();
		d.clientId = 2;
		d.days.add(1);
		DocumentLine l = linea("2", "35000");
		d.addLine(l);
		AppContext.DataAccess.insertDelivery(AppContext.Session, d);
		reutil.Informe i = AppContext.ReportService.queryDeliveryDetails(AppContext.Session, 0, -1, -1, null, false, false);
		reutil.Informe e = AppContext.ReportService.listScheduledDeliveries(AppContext.Session, 0, -1, -1, null, false, false);
		assertEquals("Camino Coya 1200 Camino Coya 1200", i.get(0, i.getNCol("Lugar de Entrega")) + " " + e.get(0, e.getNCol("Lugar de Entrega")));
	}
}
