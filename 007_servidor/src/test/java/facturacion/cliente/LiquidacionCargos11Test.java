package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DocumentTypes;

// Consulta de Liquidación de una liquidación con cargos (gastos de publicidad y de grúa), contra el servidor prendido aquí.
class LiquidacionCargos11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut, EsMandante) VALUES(71, 'Agricola Los Robles SpA', '76.086.428-5', 1)",
				"INSERT INTO Remate(Id, Numero, Fecha, Codigo, Comentario, TituloActa, Liquidacion) VALUES(71, 1, 20261201, 'R1', 'Remate de diciembre', 'Acta', 1)");
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// LIQUIDACIÓN-FACTURA de 1 especie por 100.000 (119.000) con "Aviso radio comunal" $ 15.000 neto y "Grua traslado" $ 40.000 exento: su Consulta
	// muestra lo que mostró su ventana, Neto C. 15.000, IVA C. 2.850, Exento C. 40.000, Cargos 57.850, Total 61.150 y Especies 119.000. Los cargos no se
	// leían (Cargos 0, sin Neto C.) y Especies restaba los cargos del total: 61.150, o -3.300 tras editar una línea.
	@Test
	void consultaMuestraLosCargosYLasEspecies() throws Exception {
		Window w = Liquidacion9Test.liquidacion("invoiceRegisterRadio", "contado", "1", "100000", "Tractor usado lote 1");
		GastosCostos11Test.gastoNuevo(w, "Gasto Publicidad", "Seleccione Gasto por Publicidad", "Detalles de Gastos x Publicidad", "Aviso radio comunal", "15000", false);
		GastosCostos11Test.gastoNuevo(w, "Gasto Grúa", "Seleccione Gasto de Grúa", "Detalles de Movimiento Grúa", "Grua traslado", "40000", true);
		int n = Liquidacion9Test.guardar(w);
		EventQueue.invokeLater(() -> new InvoiceDialog((JFrame) null, false, n, DocumentTypes.SETTLEMENT_INVOICE));
		Window c = dialogo("Consulta de Liquidación");
		esperar(() -> ((JTextField) campo(c, "totalField")).getText().length() > 0);
		assertEquals("15000 2850 40000 57850 61150 119000",
				textos(c, "netChargeField", "ivaChargeField", "exemptChargeField", "chargesField", "totalField", "speciesField"));
	}
}
