package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Remate;
import facturacion.ent.WorkOrder3;

// Liquidación con una especie exenta, Definición de Remates, la Orden de Trabajo de Etiquetas releída y el método Último Costo, contra el
// servidor prendido aquí.
class RematesCostos10Test {

	@TempDir static Path carpeta;

	// El mandante, el remate R1, el cliente, la prensa, el sustrato, el proveedor y P1 y P2 (a 5.000) de estas pruebas y las de RematesCostos11Test.
	static final String[] DATOS = {"INSERT INTO Cliente(Id, Nombre, Rut, EsMandante) VALUES(71, 'Agricola Los Robles SpA', '76.086.428-5', 1)",
				"INSERT INTO Remate(Id, Numero, Fecha, Codigo, Comentario, TituloActa, Liquidacion) VALUES(71, 1, 20261201, 'R1', 'Remate de diciembre', 'Acta', 1)",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Prensa(Id, Nombre) VALUES(1, 'Prensa Mark Andy 2200')", "INSERT INTO Sustrato(Id, Nombre) VALUES(1, 'Papel couche adhesivo')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Distribuidora Sur Ltda', '78.450.120-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(5, 'P1', 'Taladro percutor', 5000), (7, 'P2', 'Disco corte metal', 5000)"};

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, DATOS);
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// Liquidación, LIQUIDACIÓN(registro), 1 especie por 10.000 Sujeto a IVA y 3 por 20.000 Exento (Factura Exenta): la ventana y lo guardado (que leen
	// su Consulta y el Listado de Liquidaciones) dan Exento 20.000 / Neto 10.000 / IVA 1.900 / Total 31.900, y la especie leída vuelve Exenta a su
	// editor. SpeciesDialog marca la exenta en taxInfo.type, que DocumentLine.isExemptLine no leía: 0 / 30.000 / 5.700 / 35.700.
	@Test
	void especieExentaNoLlevaIva() throws Exception {
		Window w = Liquidacion9Test.liquidacion("settlementRegisterRadio", "15 dias", "1", "10000", "Bomba de agua");
		clic(w, "Especie(s)");
		Window e = dialogo("Detalle en el Documento");
		enEDT(() -> {
			((JTextField) campo(e, "quantityField")).setText("3");
			((JTextField) campo(e, "totalField")).setText("20000");
			((javax.swing.JTextArea) campo(e, "descriptionArea")).setText("Herramientas usadas exentas");
			((javax.swing.JRadioButton) campo(e, "exemptRadio")).setSelected(true);
			return null;
		});
		clic(e, "...");
		Window t = dialogo("Seleccione el Tipo de Documento");
		enEDT(() -> { ((javax.swing.JList) buscar(t, h -> h instanceof javax.swing.JList)).setSelectedIndex(6); return null; });
		paso(t, "Aceptar");
		paso(e, "Guardar");
		esperar(() -> !e.isShowing());
		assertEquals("20000 10000 1900 31900", textos(w, "exemptTotalField", "netTotalField", "ivaTotalField", "totalField"));
		Invoice l = AppContext.DataAccess.findDocument(AppContext.Session, Liquidacion9Test.guardar(w), DocumentTypes.SETTLEMENT);
		assertEquals("20000 10000 1900 31900 1", l.totals.exempt + " " + l.totals.net + " " + l.totals.vat + " " + l.totals.total + " "
				+ ((DocumentLine) l.lines.get(1)).taxInfo.type);
	}

	// Definición de Remates: R2 sin fecha, Agregar, Guardar, Modificar, Guardar: se guarda otra vez con el número que le dio el servidor, sin fecha
	// (updateRemate escribía el 0 y la fecha nula de la ventana: Número 0 y "NULL not allowed for column FECHA").
	@Test
	void remateSinFechaSeModificaConSuNumero() throws Exception {
		Window w = remateNuevo("R2", null);
		for (String b : new String[] {"Guardar", "Modificar", "Guardar"}) {
			paso(w, b);
			String siguiente = b.equals("Guardar") ? "Modificar" : "Guardar";
			assertNotNull(esperar(() -> boton(w, siguiente).isEnabled()), b + " y luego " + siguiente);
		}
		Remate r = AppContext.CatalogService.getRemate(AppContext.Session, ((Remate) campo(w, "remate")).id);
		assertEquals("2 false", r.number + " " + (r.date != null));
	}

	// Definición de Remates, Agregar: el código, la fecha (null: sin fecha) y el Título Acta de la ventana.
	static Window remateNuevo(String codigo, reutil.Fecha fecha) throws Exception {
		EventQueue.invokeLater(() -> new RemateDialog((JFrame) null, false));
		Window w = dialogo("Definición de Remates");
		paso(w, "Agregar");
		enEDT(() -> {
			((Remate) campo(w, "remate")).date = fecha;
			((JTextField) campo(w, "fieldCode")).setText(codigo);
			((JTextField) campo(w, "fieldActaTitle")).setText("ACTA REMATE Cod " + codigo);
			return null;
		});
		return w;
	}

	// Emisión de Orden de Trabajo de Etiquetas guardada (Rectángulo, 1 color, Ancho 80, Avance 100, Z 96, Papel couche adhesivo, un Pantone), Modificar,
	// Cancelar: vuelve entera (volvía con su número y cliente, Fecha Ingreso "null", Z 0, Sustrato "null" y sin Pantones: sólo se guardaba su encabezado).
	@Test
	void ordenDeEtiquetasVuelveEntera() throws Exception {
		Window ot = ordenDeEtiquetas(null);
		WorkOrder3 o = (WorkOrder3) campo(ot, "workOrder");
		paso(ot, "Modificar");
		paso(ot, "Cancelar");
		WorkOrder3 leida = esperar(() -> campo(ot, "workOrder") != o ? (WorkOrder3) campo(ot, "workOrder") : null);
		assertEquals(new reutil.Fecha() + " 1 80 100 96 500 Papel couche adhesivo OC-9001 1", textos(ot, "fieldEntryDate", "fieldColors", "fieldWidth",
				"fieldAdvance", "fieldZCylinders", "fieldMeters", "fieldSubstrate", "fieldPurchaseOrder") + " " + leida.pantones.size());
	}

	// La orden de etiquetas de Rio Claro con esa Fecha Ingreso (null: la de hoy), guardada: su ventana.
	static Window ordenDeEtiquetas(reutil.Fecha ingreso) throws Exception {
		EventQueue.invokeLater(() -> new WorkOrderDialog3((JFrame) null, true, true));
		responder("Cargar de Cotización?", null, "No");
		Window ot = dialogo("Consulta de Orden de Trabajo");
		WorkOrder3 o = (WorkOrder3) campo(ot, "workOrder");
		enEDT(() -> {
			if (ingreso != null) o.entryDate = ingreso;
			o.clientId = 2;
			o.pressId = 1;
			o.substrateId = 1;
			o.zCylinders = 96;
			((JComboBox<?>) campo(ot, "comboShape")).setSelectedIndex(1);
			((javax.swing.JRadioButton) campo(ot, "rbYes")).setSelected(true);
			String[][] campos = {{"fieldColors", "1"}, {"fieldWidth", "80"}, {"fieldAdvance", "100"}, {"fieldBands", "3"}, {"fieldRepetitions", "2"},
					{"fieldMeters", "500"}, {"fieldRequestedLabels", "5000"}, {"fieldPurchaseOrder", "OC-9001"}};
			for (String[] c : campos) ((JTextField) campo(ot, c[0])).setText(c[1]);
			return null;
		});
		accion(ot, "addPantone");
		responder("Pantone", "PMS 186 C", "OK");
		esperar(() -> o.pantones.size() == 1);
		paso(ot, "Guardar");
		assertNotNull(esperar(() -> boton(ot, "Modificar").isEnabled()), "la orden guardada");
		return ot;
	}

	// Registro de Factura recibida con "Registrar FACTURA recibida" sin marcar (su paso de stock vacío), P1 y P2 a 7.000: P1, con Último Costo (Listado de
	// Productos c/Costos, Modificar Método de Costeo), queda con costo 7.000 (seguía en 5.000: el costo sólo salía de las entradas de stock); P2, con el
	// promedio ponderado, sigue en 5.000.
	@Test
	void ultimoCostoTomaLaCompraQueNoMueveStock() throws Exception {
		Vector<Integer> p1 = new Vector<>(java.util.List.of(5)), ambos = new Vector<>(java.util.List.of(5, 7));
		AppContext.CatalogService.changeCostMethod(AppContext.Session, p1, 1);
		compra(104, new Vector(), "1", "7000", "1", "7000");
		Vector<?> costos = AppContext.CatalogService.getCurrentCosts(AppContext.Session, ambos);
		assertEquals("7000 5000", ((BigDecimal) costos.get(0)).intValue() + " " + ((BigDecimal) costos.get(1)).intValue());
	}

	// La factura recibida de Distribuidora Sur con P1 y P2 (cantidad y precio neto de cada uno); stock: su paso de stock (null: mueve sus líneas;
	// vacío: su opción sin marcar, nada).
	static void compra(int numero, Vector stock, String q1, String p1, String q2, String p2) throws Exception {
		Invoice f = new Invoice();
		f.supplierId = 51;
		f.documentType = DocumentTypes.INVOICE;
		f.number = numero;
		DocumentLine l1 = linea(q1, p1), l2 = linea(q2, p2);
		l1.productId = 5;
		l2.productId = 7;
		f.addDetail(l1);
		f.addDetail(l2);
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), stock, new Vector());
	}
}
