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

// Lo que las ventanas de compras eligen y no se mostraba o no se guardaba: el centro de costo de la orden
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

	// Emisión de Orden de Compra, Centro de Costo "..." CCN, y Registro de Nota de Crédito recibida, FE DE ERRATAS (sin líneas),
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

	// Emisión de Orden de Compra de Aceros (2 × 11.000) con Solicitante "..." Juan Perez, Cond. de Pago CONTADO, Lugar de Entrega "Bodega Machali" y
	// los Códigos "Principal" y "de Proveedor" como se den, GUARDAR: su número.
	static int ordenEmitida(boolean principal, boolean proveedor) throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		PurchaseOrder o = (PurchaseOrder) campo(oc, "d_doc");
		enEDT(() -> {
			o.supplierId = 51;
			o.addLine(linea("2", "11000"));
			o.condicionPago = "CONTADO"; // lo que su paso 3 toma de sus campos
			o.lugarEntrega = "Bodega Machali";
			((JCheckBox) campo(oc, "chkCodigoPrincipal")).setSelected(principal);
			((JCheckBox) campo(oc, "chkCodigoProveedor")).setSelected(proveedor);
			return null;
		});
		accion(oc, "btnSeleccionarSolicitanteActionPerformed");
		elegir(dialogo("Seleccione Empleado"), "Juan Perez");
		esperar(() -> o.solicitanteId != 0);
		enEDT(() -> { ((PurchaseOrderPrinter) campo(oc, "d_ppp")).loadOrder(o); return null; }); // la vista previa de su último paso, donde se guarda
		java.lang.reflect.Method guardar = OrdenCompraDialog.class.getDeclaredMethod("guardarOrden");
		guardar.setAccessible(true);
		EventQueue.invokeLater(() -> { try { guardar.invoke(oc); } catch (Exception e) { throw new RuntimeException(e); } });
		assertNotNull(esperar(() -> o.numero != 0), "guardada");
		enEDT(() -> { oc.dispose(); return null; });
		return o.numero;
	}

	// La Consulta de Orden de Compra de esa orden, como la abre el doble clic de Listado de Órdenes de Compra.
	static Window consulta(int numero) throws Exception {
		EventQueue.invokeLater(() -> new PurchaseOrderDialog((JDialog) null, false, numero, DocumentTypes.PURCHASE_ORDER));
		Window c = dialogo("Consulta de Orden de Compra");
		esperar(() -> ((JTextField) campo(c, "supplierField")).getText().length() > 0);
		return c;
	}

	// Emisión de Orden de Compra con "Principal" y "de Proveedor": su Consulta los muestra marcados; desmarcado "Principal" allí
	// con Modificar, Guardar, "otra Orden de Compra (para modificar)" la trae sólo con "de Proveedor" (ninguno quedaba guardado: las dos ventanas los
	// mostraban sin marcar).
	@Test
	void codigosDeLaOrdenDeCompraQuedanGuardados() throws Exception {
		int n = ordenEmitida(true, true);
		Window c = consulta(n);
		assertEquals("true true", enEDT(() -> ((JCheckBox) campo(c, "mainCodeBox")).isSelected() + " " + ((JCheckBox) campo(c, "supplierCodeBox")).isSelected()));
		accion(c, "enterModify");
		esperar(() -> (Integer) campo(c, "state") == 4);
		enEDT(() -> { ((JCheckBox) campo(c, "mainCodeBox")).setSelected(false); return null; });
		accion(c, "saveOrder");
		esperar(() -> (Integer) campo(c, "state") == 2);
		enEDT(() -> { c.dispose(); return null; });

		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		Object nueva = campo(oc, "d_doc");
		EventQueue.invokeLater(((AbstractButton) campo(oc, "mitOtraOrdenModificar"))::doClick);
		responder("N\u00famero de Orden?", "" + n, "OK");
		esperar(() -> campo(oc, "d_doc") != nueva);
		assertEquals("false true", enEDT(() -> ((JCheckBox) campo(oc, "chkCodigoPrincipal")).isSelected() + " "
				+ ((JCheckBox) campo(oc, "chkCodigoProveedor")).isSelected()));
		enEDT(() -> { oc.dispose(); return null; });
	}

	// La misma orden en su Consulta, Más Datos: Solicitante Juan Perez, Cond. de Pago CONTADO y Lugar de Entrega "Bodega Machali";
	// el Solicitante cambiado allí a Maria Rojas con Modificar, Guardar, vuelve así (los tres se mostraban vacíos y el cambio se perdía).
	@Test
	void consultaDeOrdenDeCompraLeeYGuardaSuSolicitante() throws Exception {
		int n = ordenEmitida(false, false);
		Window c = consulta(n);
		assertEquals("Juan Perez CONTADO Bodega Machali", textos(c, "requesterField", "paymentField", "deliveryPlaceField"));
		accion(c, "enterModify");
		accion(c, "chooseRequester");
		elegir(dialogo("Seleccione Empleado"), "Maria Rojas");
		esperar(() -> ((JTextField) campo(c, "requesterField")).getText().startsWith("Maria"));
		accion(c, "saveOrder");
		esperar(() -> (Integer) campo(c, "state") == 2);
		enEDT(() -> { c.dispose(); return null; });
		Window otra = consulta(n);
		assertEquals("Maria Rojas CONTADO Bodega Machali", textos(otra, "requesterField", "paymentField", "deliveryPlaceField"));
		enEDT(() -> { otra.dispose(); return null; });
	}

	// Registro de Boleta de Honorarios recibida, BH 101 de Aceros (100.000) con Concepto Contable "Asesorias legales", Comentario,
	// Descripción y Período Contable Marzo, 2025: su Consulta los muestra; el Concepto cambiado allí con Modificar a "Servicios contables", Guardar,
	// vuelve así (se mostraban vacíos, el período "null", y el cambio se perdía).
	@Test
	void boletaDeHonorariosGuardaSusMasDatos() throws Exception {
		EventQueue.invokeLater(() -> new RegistroBoletaHonorarios((JFrame) null, false));
		Window r = dialogo("Registro de Boleta de Honorarios recibida");
		Boleta b = (Boleta) campo(r, "boleta");
		enEDT(() -> {
			b.supplierId = 51; // lo que sus pasos 1 y 2 toman
			b.number = 101;
			b.tipoDocumento = DocumentTypes.BOLETA_HONORARIOS;
			DocumentLine l = new DocumentLine();
			l.description = "Asesoria legal diciembre";
			l.value = new BigDecimal("100000");
			b.agregarDetalle(l);
			((JTextField) campo(r, "campoComentario")).setText("Comentario BH101");
			((JTextField) campo(r, "campoDescripcion")).setText("Descripcion BH101");
			java.lang.reflect.Field paso = RegistroBoletaHonorarios.class.getDeclaredField("paso");
			paso.setAccessible(true);
			paso.setInt(r, 2);
			return null;
		});
		accion(r, "seleccionarConcepto");
		elegir(dialogo("Seleccione Concepto Contable"), "Asesorias legales");
		accion(r, "seleccionarContribuyente");
		Compras15Test.periodo(dialogo("Seleccione Per\u00edodo Contable"), "Marzo, 2025");
		esperar(() -> b.idConcepto != 0 && b.idPeriodo == 8);
		accion(r, "avanzar");
		responder("La boleta de honorarios ha sido guardada", null, "No");
		enEDT(() -> { r.dispose(); return null; });

		EventQueue.invokeLater(() -> new ReceiptQueryDialog((JDialog) null, false, 101, DocumentTypes.BOLETA_HONORARIOS, 51));
		Window q = dialogo("Consulta de Boleta de Honorarios recibida");
		esperar(() -> ((JTextField) campo(q, "periodField")).getText().length() > 0);
		assertEquals("Asesorias legales Comentario BH101 Descripcion BH101 Marzo, 2025", textos(q, "conceptField", "commentField", "descriptionField", "periodField"));
		accion(q, "enableEditing");
		accion(q, "chooseConcept");
		elegir(dialogo("Seleccione Concepto Contable"), "Servicios contables");
		esperar(() -> ((Boleta) campo(q, "receipt")).conceptId == 2);
		accion(q, "saveTotals");
		responder("\u00bfLos totales est\u00e1n correctos?", null, "Yes");
		esperar(() -> (Integer) campo(q, "state") == 2);
		enEDT(() -> { q.dispose(); return null; });
		EventQueue.invokeLater(() -> new ReceiptQueryDialog((JDialog) null, false, 101, DocumentTypes.BOLETA_HONORARIOS, 51));
		Window otra = dialogo("Consulta de Boleta de Honorarios recibida");
		esperar(() -> ((JTextField) campo(otra, "periodField")).getText().length() > 0);
		assertEquals("Servicios contables Comentario BH101", textos(otra, "conceptField", "commentField"));
		enEDT(() -> { otra.dispose(); return null; });
	}

	// Definición de Centros de Costo, CC01 "Obra Norte" con Gerencia Norte, Dirección "Av Matta 100", Comuna Machali y
	// Observaciones "nota uno", Guardar: Buscar lo lista con su dirección y lo trae con los cuatro (volvían vacíos).
	@Test
	void centroDeCostoGuardaGerenciaDireccionComunaYObservaciones() throws Exception {
		EventQueue.invokeLater(() -> new CostCenterDialog((JFrame) null, false));
		Window w = dialogo("Definici\u00f3n de Centros de Costo");
		accion(w, "onNew");
		enEDT(() -> {
			((JTextField) campo(w, "txtCode")).setText("CC01");
			((JTextField) campo(w, "txtName")).setText("Obra Norte");
			((JTextField) campo(w, "txtAddress")).setText("Av Matta 100");
			((javax.swing.JTextArea) campo(w, "txtNotes")).setText("nota uno");
			facturacion.ent.CostCenter c = (facturacion.ent.CostCenter) campo(w, "costCenter");
			c.managementId = 1; // lo que dan sus buscadores de Gerencia y Comuna
			c.communeId = 1;
			return null;
		});
		accion(w, "onSave");
		esperar(() -> (Integer) campo(w, "mode") == 2);
		accion(w, "search");
		Window b = dialogo("Seleccione Centro Costo");
		JTable t = (JTable) buscar(b, h -> h instanceof JTable);
		assertEquals("Av Matta 100", esperar(() -> { for (int f = 0; f < t.getRowCount(); f++) if ("CC01".equals(t.getValueAt(f, 0))) return t.getValueAt(f, 2); return null; }));
		elegir(b, "CC01");
		assertEquals("Gerencia Norte Av Matta 100 Machali nota uno", textos(w, "txtManager", "txtAddress", "txtCommune") + " "
				+ enEDT(() -> ((javax.swing.JTextArea) campo(w, "txtNotes")).getText()));
		enEDT(() -> { w.dispose(); return null; });
	}
}
