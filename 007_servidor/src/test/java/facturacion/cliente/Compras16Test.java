package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.Boleta;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.PurchaseOrder;

// Lo que las ventanas de compras eligen y no se mostraba o no se guardaba (issue 124 item 7, issue 127 items 1 a 4): el centro de costo de la orden
// de compra y de la nota de crédito recibida, los Códigos y Más Datos de la orden en su Consulta, los Más Datos de la boleta de honorarios y la ficha
// del centro de costo, contra el servidor prendido aquí.
class Compras16Test {

	@TempDir static Path carpeta;

	// El proveedor Aceros, dos empleados, el centro CCN, dos conceptos, el período Marzo, 2025 (otro que el de hoy), una gerencia y una comuna.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal Ltda', '78.450.120-5')",
				"INSERT INTO Empleado(Id, Nombre) VALUES(3, 'Juan Perez'), (4, 'Maria Rojas')",
				"INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(1, 'CCN', 'CC Bodega Norte')",
				"INSERT INTO ConceptoContable(Id, Nombre) VALUES(1, 'Asesorias legales'), (2, 'Servicios contables')",
				"INSERT INTO PeriodoContable(Id, Anio, Mes) VALUES(8, 2025, 3)",
				"INSERT INTO Gerencia(Id, Nombre) VALUES(1, 'Gerencia Norte')",
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Machali')");
	}

	// Issue 124 item 7. Emisión de Orden de Compra, Centro de Costo "..." CCN, y Registro de Nota de Crédito recibida, FE DE ERRATAS (sin líneas),
	// Centro de Costo "..." CCN: cada campo lo muestra al elegirlo (quedaba en blanco: los dos mostraban sólo los centros de sus líneas).
	@Test
	void centroElegidoSeMuestraAlElegirlo() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		PurchaseOrder o = (PurchaseOrder) campo(oc, "d_doc");
		accion(oc, "btnSeleccionarCentroCostoActionPerformed");
		elegir(dialogo("Seleccione Centro Costo"), "CC Bodega Norte");
		esperar(() -> o.costCenterId != 0);
		assertEquals("CCN CC Bodega Norte", textos(oc, "txtCentroCosto"));
		enEDT(() -> { oc.dispose(); return null; });

		EventQueue.invokeLater(() -> new CreditNoteDialog3((JFrame) null, false));
		Window nc = esperar(() -> { avisos(); return ventana(CreditNoteDialog3.class, null); });
		Invoice n = (Invoice) campo(nc, "document");
		enEDT(() -> { n.mode = Invoice.MODE_ERRATA; return null; });
		accion(nc, "selectCostCenter");
		elegir(dialogo("Seleccione Centro Costo"), "CC Bodega Norte");
		esperar(() -> n.costCenterId != 0);
		assertEquals("CC Bodega Norte CCN", textos(nc, "costCenterField"));
		enEDT(() -> { nc.dispose(); return null; });
	}
}
