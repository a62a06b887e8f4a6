package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PurchaseOrder;

// Lo que las órdenes de compra y la numeración de documentos no tomaban: los Más Datos de la
// orden en su Consulta, el inicio y el incremento de las opciones de cada documento, y las opciones de moneda de la orden, contra el servidor prendido aquí.
class Compras17Test {

	@TempDir static Path carpeta;

	// El proveedor Aceros y el empleado Juan Perez (el Solicitante de Compras16Test.ordenEmitida).
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal Ltda', '78.450.120-5')",
				"INSERT INTO Empleado(Id, Nombre) VALUES(3, 'Juan Perez')");
	}

	// La orden de Aceros (1 × 1.000) en esa moneda, como la graba Emisión de Orden de Compra: su número.
	static int orden(int moneda) throws Exception {
		PurchaseOrder o = new PurchaseOrder();
		o.supplierId = 51;
		o.moneda = moneda;
		o.addLine(linea("1", "1000"));
		return AppContext.CatalogService.guardarOrdenCompra(AppContext.Session, o, null, false).number;
	}

	// Una orden de Emisión de Orden de Compra en su Consulta, Modificar: Atención "Juan Soto", Cond. de Entrega "Despacho en camion",
	// Cotización "COT-4411" e INMEDIATA, Guardar: su Consulta la vuelve a mostrar así (se perdían: la Consulta los lee y escribe con otros nombres que
	// los que guarda la emisión).
	@Test
	void consultaDeOrdenDeCompraLeeYGuardaSusMasDatos() throws Exception {
		int n = Compras16Test.ordenEmitida(false, false);
		Window c = Compras16Test.consulta(n);
		accion(c, "enterModify");
		esperar(() -> (Integer) campo(c, "state") == 4);
		enEDT(() -> {
			((JTextField) campo(c, "attentionField")).setText("Juan Soto");
			((JTextField) campo(c, "deliveryTermsField")).setText("Despacho en camion");
			((JTextField) campo(c, "quotationField")).setText("COT-4411");
			((JCheckBox) campo(c, "immediateBox")).setSelected(true);
			return null;
		});
		accion(c, "saveOrder");
		esperar(() -> (Integer) campo(c, "state") == 2);
		enEDT(() -> { c.dispose(); return null; });
		Window otra = Compras16Test.consulta(n);
		assertEquals("Juan Soto Despacho en camion COT-4411 true", textos(otra, "attentionField", "deliveryTermsField", "quotationField") + " "
				+ enEDT(() -> ((JCheckBox) campo(otra, "immediateBox")).isSelected()));
		enEDT(() -> { otra.dispose(); return null; });
	}

	// Opciones sobre Órdenes de Compra, Inicio 200 / Incremento 10: las órdenes 200 y 210 (daban 200 y 201); Opciones de Solic. de
	// Cotizaciones, Inicio 300: la solicitud 300 (daba 1); Opciones sobre Órdenes de Trabajo, Inicio de Numeración 300: la O.T. 300 (daba 1).
	@Test
	void documentosNumeradosSegunSusOpciones() throws Exception {
		AppContext.DataAccess.savePurchaseOrderConfig(AppContext.Session, 200, 10, 0, 0, 0, 0, new Vector(), new Vector(), new Vector(), 0, "", "", "");
		assertEquals(200, orden(reutil.Util.MONEDA_PESOS));
		assertEquals(210, orden(reutil.Util.MONEDA_PESOS));
		AppContext.CatalogService.guardarOpcionesSC(AppContext.Session, 300, 3, 0, 0);
		assertEquals(300, AppContext.DataAccess.getNextFolio(AppContext.Session, DocumentTypes.QUOTE_REQUEST));
		AppContext.CatalogService.saveNumberingOptions(AppContext.Session, 300, 30);
		assertEquals(300, AppContext.CatalogService.getNextWorkOrderNumber(AppContext.Session));
	}

	// Opciones sobre Órdenes de Compra con "Dar opción de usar otro tipo de moneda" y "Obligar a usuario a especificar la moneda":
	// Emisión de Orden de Compra muestra su Moneda, "..." y la confirmación (no se mostraban); una orden en DÓLARES vuelve así a su Consulta (en PESOS).
	@Test
	void ordenDeCompraEnOtraMoneda() throws Exception {
		AppContext.DataAccess.savePurchaseOrderConfig(AppContext.Session, 1, 1, 0, 0, 1, 1, new Vector(), new Vector(), new Vector(), 0, "", "", "");
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		assertEquals("true true true", enEDT(() -> ((JComponent) campo(oc, "txtMoneda")).isVisible() + " " + ((JComponent) campo(oc, "btnMoneda")).isVisible()
				+ " " + ((JComponent) campo(oc, "chkMonedaConfirmada")).isVisible()));
		enEDT(() -> { oc.dispose(); return null; });
		Window c = Compras16Test.consulta(orden(reutil.Util.MONEDA_USD));
		assertEquals("D\u00d3LARES", textos(c, "currencyField"));
		enEDT(() -> { c.dispose(); return null; });
	}
}
