package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.RematesCostos10Test.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Remate;
import reutil.Fecha;
import reutil.Periodo;

// El Último Costo recalculado, la Orden de Trabajo de Etiquetas listada por su Fecha Ingreso, el Tipo Doc Liquidado de una especie y el remate
// con su fecha borrada, contra el servidor prendido aquí.
class RematesCostos11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, DATOS);
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// Registro de Factura recibida de P1 (2 x 8.000) y P2 (10 x 2.000) que mueve stock, y otra sin mover stock (opción sin marcar) de P1 a 9.000 y P2 a
	// 5.000. P1 con Último Costo queda en 9.000 tras "asignar ubicación" (Stock de Productos) y P2, puesto en Último Costo después, toma 5.000: el costo
	// recalculado sólo leía las entradas de stock (8.000 y 2.000), y el guardado, la compra.
	@Test
	void ultimoCostoRecalculadoTomaLaCompraQueNoMueveStock() throws Exception {
		Vector<Integer> p1 = new Vector<>(java.util.List.of(5)), p2 = new Vector<>(java.util.List.of(7)), ambos = new Vector<>(java.util.List.of(5, 7));
		AppContext.CatalogService.changeCostMethod(AppContext.Session, p1, 1);
		compra(105, null, "2", "8000", "10", "2000");
		compra(106, new Vector(), "1", "9000", "1", "5000");
		AppContext.CatalogService.assignLocation(AppContext.Session, ambos, "Pasillo 3");
		AppContext.CatalogService.changeCostMethod(AppContext.Session, p2, 1);
		Vector<?> costos = AppContext.CatalogService.getCurrentCosts(AppContext.Session, ambos);
		assertEquals("9000 5000", ((BigDecimal) costos.get(0)).intValue() + " " + ((BigDecimal) costos.get(1)).intValue());
	}

	// Emisión de Orden de Trabajo de Etiquetas con Fecha Ingreso 15-12-2026, Guardar: Listado de Órdenes de Trabajo la lista con esa fecha y en ese
	// período (se guardaba con la fecha del día: guardarComo no hallaba la fecha de la orden, que es entryDate).
	@Test
	void ordenDeEtiquetasSeListaPorSuFechaIngreso() throws Exception {
		ordenDeEtiquetas(new Fecha(20261215));
		reutil.Informe lista = AppContext.ReportService.listWorkOrders(AppContext.Session, 0, -1, new Periodo(new Fecha(20261215)), -1);
		assertEquals("1 15-12-2026", lista.size() + " " + lista.get(0, 0));
	}

	// Liquidación con una especie de Tipo Doc Liquidado "Factura Electrónica", guardada: leída por su Consulta, la especie lo trae (no se guardaba:
	// su editor volvía vacío y no dejaba Guardar, "Indique el tipo de documento(s) relacionado(s)").
	@Test
	void especieGuardaSuTipoDocLiquidado() throws Exception {
		int n = Liquidacion9Test.guardar(Liquidacion9Test.liquidacion("settlementRegisterRadio", "contado", "1", "10000", "Bomba de agua"));
		Invoice l = AppContext.DataAccess.findDocument(AppContext.Session, n, DocumentTypes.SETTLEMENT);
		assertEquals(DocumentTypes.TYPE_E_INVOICE, ((DocumentLine) l.lines.get(0)).liquidatedDocType);
	}

	// Definición de Remates: R3 con fecha, Guardar; Modificar, "x", Guardar: queda sin fecha y con su número (updateRemate volvía a poner la guardada).
	@Test
	void remateQuedaSinLaFechaBorrada() throws Exception {
		Window w = remateNuevo("R3", new Fecha(20261210));
		for (String b : new String[] {"Guardar", "Modificar", "x", "Guardar"}) paso(w, b);
		assertNotNull(esperar(() -> boton(w, "Modificar").isEnabled()), "guardado sin fecha");
		Remate r = AppContext.CatalogService.getRemate(AppContext.Session, ((Remate) campo(w, "remate")).id);
		assertEquals("2 null", r.number + " " + r.date);
	}
}
