package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// Los datos de las ventanas de compras (issue 118): sus buscadores de período, centro de costo y concepto, y lo que guardan y se vuelve a leer,
// contra el servidor prendido aquí.
class Compras15Test {

	@TempDir static Path carpeta;

	// Dos proveedores, un cliente, dos centros de costo, dos conceptos, la cuenta 5101, el período Marzo, 2025 (otro que el de hoy) y un empleado.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal Ltda', '78.450.120-5'), (52, 'Pinturas Maipo SpA', '76.111.222-8')",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(1, 'CCN', 'CC Bodega Norte'), (2, 'CSV', 'CC Sala Ventas')",
				"INSERT INTO ConceptoContable(Id, Nombre) VALUES(1, 'Compra de materiales'), (2, 'Compra de pinturas')",
				"INSERT INTO CuentaContable(Id, Nombre, Numero) VALUES(1, 'Materiales de construccion', 5101)",
				"INSERT INTO PeriodoContable(Id, Anio, Mes) VALUES(8, 2025, 3)",
				"INSERT INTO Empleado(Id, Nombre) VALUES(3, 'Juan Perez')");
	}

	// El período con ese nombre elegido en Seleccione Período Contable, y Aceptar.
	static void periodo(Window d, String nombre) throws Exception {
		JList<?> l = (JList<?>) campo(d, "periodList");
		assertNotNull(esperar(() -> {
			for (int i = 0; i < l.getModel().getSize(); i++) if (nombre.equals("" + l.getModel().getElementAt(i))) { l.setSelectedIndex(i); return true; }
			return null;
		}), nombre);
		paso(d, "Aceptar");
	}

	// Compras > Compras > Registro de Factura recibida, "..." de Período Contable, Centro de Costo y Concepto Contable: cada uno abre su lista y toma
	// el ya existente elegido, Marzo, 2025, CCN y Compra de materiales (el del período abría los períodos semanales y daba ClassCastException; los
	// otros, el formulario de uno nuevo). Factura de Compra (emitida por cliente), "..." de Centro de Costo: toma CSV de la lista.
	@Test
	void facturasDeCompraTomanPeriodoCentroYConceptoDeSusListas() throws Exception {
		DocumentTypes.currentBranch = new facturacion.ent.Branch();
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		Invoice d = (Invoice) campo(w, "document");
		enEDT(() -> { d.addLine(linea("20", "2500")); return null; }); // el centro elegido va a sus líneas, de donde se muestra
		accion(w, "selectPeriod");
		periodo(dialogo("Seleccione Per\u00edodo Contable"), "Marzo, 2025");
		accion(w, "selectCostCenter");
		elegir(dialogo("Seleccione Centro Costo"), "CC Bodega Norte");
		accion(w, "selectConcept");
		elegir(dialogo("Seleccione Concepto Contable"), "Compra de materiales");
		esperar(() -> !((JTextField) campo(w, "conceptField")).getText().isEmpty());
		assertEquals("Marzo, 2025 CCN CC Bodega Norte Compra de materiales 8 1 1", textos(w, "periodField", "costCenterField", "conceptField") + " " + d.periodId + " "
				+ d.costCenterId + " " + d.conceptId);
		enEDT(() -> { w.dispose(); return null; });

		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog4((JFrame) null, false));
		Window f = esperar(() -> { avisos(); return ventana(PurchaseInvoiceDialog4.class, null); });
		accion(f, "selectCostCenter");
		elegir(dialogo("Seleccione Centro Costo"), "CC Sala Ventas");
		esperar(() -> !((JTextField) campo(f, "costCenterField")).getText().isEmpty());
		assertEquals("CC Sala Ventas 2", textos(f, "costCenterField") + " " + ((Invoice) campo(f, "invoice")).costCenterId);
		enEDT(() -> { f.dispose(); return null; });
	}
}
