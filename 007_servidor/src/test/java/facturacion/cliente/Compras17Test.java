package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Lo que las órdenes de compra no tomaban (issue 132 item 5): los Más Datos de la orden en su Consulta, contra el servidor prendido aquí.
class Compras17Test {

	@TempDir static Path carpeta;

	// El proveedor Aceros y el empleado Juan Perez (el Solicitante de Compras16Test.ordenEmitida).
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal Ltda', '78.450.120-5')",
				"INSERT INTO Empleado(Id, Nombre) VALUES(3, 'Juan Perez')");
	}

	// Issue 132 item 5. Una orden de Emisión de Orden de Compra en su Consulta, Modificar: Atención "Juan Soto", Cond. de Entrega "Despacho en camion",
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
}
