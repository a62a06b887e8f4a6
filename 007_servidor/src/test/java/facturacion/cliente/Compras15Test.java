package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Los datos de las ventanas de compras: sus buscadores de período, centro de costo y concepto, y lo que guardan y se vuelve a leer,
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

	// Los documentos de Listado de Facturas, NC/ND y BH recibidas con "mostrar CC" (y la cuenta contable o el período elegidos en sus buscadores, si
	// se dan): tipo, número y código de su centro de costo de cada fila, separadas por " |".
	static String recibidos(String cuenta, String periodo) throws Exception {
		EventQueue.invokeLater(() -> new FacturasListadoDialog((JFrame) null, false));
		Window l = dialogo("Listado de Facturas, Notas de Cr\u00e9dito/D\u00e9bito y Boletas de Honorarios recibidas");
		enEDT(() -> { ((AbstractButton) campo(l, "mostrarCcCheck")).doClick(); return null; });
		if (cuenta != null) {
			enEDT(() -> { ((AbstractButton) campo(l, "cuentaContableCheck")).doClick(); return null; });
			EventQueue.invokeLater(((AbstractButton) campo(l, "cuentaContableButton"))::doClick);
			elegir(dialogo("Seleccione Cuenta Contable"), cuenta);
		}
		if (periodo != null) {
			enEDT(() -> { ((AbstractButton) campo(l, "periodoContableCheck")).doClick(); return null; });
			EventQueue.invokeLater(((AbstractButton) campo(l, "periodoContableButton"))::doClick);
			periodo(dialogo("Seleccione Per\u00edodo Contable"), periodo);
		}
		EventQueue.invokeLater(((AbstractButton) campo(l, "consultarButton"))::doClick);
		JTable t = (JTable) campo(l, "documentsTable");
		String filas = esperar(() -> {
			if (t.getRowCount() == 0) return null;
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) for (String c : new String[] {"Tipo", "N\u00famero", "C\u00f3d. CC"})
				s += (s.isEmpty() ? "" : c.equals("Tipo") ? " | " : " ") + t.getValueAt(f, t.getColumnModel().getColumnIndex(c));
			return s;
		});
		enEDT(() -> { l.dispose(); return null; });
		return filas;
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

	// Ventas > Notas de Crédito > Registro de Nota de Crédito recibida, NCE 801 de Aceros (FE DE ERRATAS, sin líneas), y Registro de Nota de Débito
	// recibida, NDE 901 de Pinturas (1 × 3.000), cada una con su centro de costo, la cuenta 5101 y su concepto de sus buscadores, Atención, Comentario,
	// Facturas relac. y O. de Compra: el listado de recibidos las muestra con CCN y CSV, también filtrado por la cuenta 5101, y leídas como las lee su
	// Consulta traen sus Más Datos y el texto de FE DE ERRATAS (no se guardaba nada de eso: el listado las dejaba sin centro y fuera de la cuenta).
	@Test
	void notasRecibidasGuardanCentroCuentaYMasDatos() throws Exception {
		EventQueue.invokeLater(() -> new CreditNoteDialog3((JFrame) null, false));
		Window nc = esperar(() -> { avisos(); return ventana(CreditNoteDialog3.class, null); });
		Invoice n = (Invoice) campo(nc, "document");
		enEDT(() -> {
			n.documentType = DocumentTypes.ELECTRONIC_CREDIT_NOTE;
			n.number = 801;
			n.supplierId = 51;
			n.mode = Invoice.MODE_ERRATA;
			n.errataText = "Donde dice perfiles debe decir perfiles galvanizados";
			n.comment = "comentario NCR-801";
			n.attention = "Sr Rojas";
			n.relatedInvoices = "FE 7001";
			n.purchaseOrder = "OC-801";
			return null;
		});
		accion(nc, "selectCostCenter");
		elegir(dialogo("Seleccione Centro Costo"), "CC Bodega Norte");
		accion(nc, "selectAccount");
		elegir(dialogo("Seleccione Cuenta Contable"), "Materiales de construccion");
		accion(nc, "selectConcept");
		elegir(dialogo("Seleccione Concepto Contable"), "Compra de materiales");
		esperar(() -> n.conceptId != 0);
		enEDT(() -> { PasosStockBodegas9Test.enPaso(nc, 3); return null; });
		accion(nc, "advanceStep");
		responder("La nota de cr\u00e9dito ha sido guardada", null, "OK");

		EventQueue.invokeLater(() -> new DebitNoteDialog3((JFrame) null, false));
		Window nd = esperar(() -> { avisos(); return ventana(DebitNoteDialog3.class, null); });
		Invoice d = (Invoice) campo(nd, "debitNote");
		enEDT(() -> {
			d.documentType = DocumentTypes.ELECTRONIC_DEBIT_NOTE;
			d.number = 901;
			d.supplierId = 52;
			d.modality = Invoice.MODALITY_PRICE;
			d.addLine(linea("1", "3000"));
			d.comment = "comentario NDR-901";
			d.attention = "Sr Soto";
			d.relatedInvoices = "FE 7002";
			d.purchaseOrder = "OC-901";
			return null;
		});
		accion(nd, "chooseCostCenter");
		elegir(dialogo("Seleccione Centro Costo"), "CC Sala Ventas");
		accion(nd, "chooseAccount");
		elegir(dialogo("Seleccione Cuenta Contable"), "Materiales de construccion");
		esperar(() -> d.accountId != 0);
		enEDT(() -> { PasosStockBodegas9Test.enPaso(nd, 3); return null; });
		accion(nd, "goNext");
		responder("La nota de d\u00e9bito ha sido guardada", null, "No");
		enEDT(() -> { nc.dispose(); nd.dispose(); return null; });

		for (String cuenta : new String[] {null, "Materiales de construccion"}) {
			String filas = recibidos(cuenta, null);
			assertTrue(filas.contains("NDE 901 CSV") && filas.contains("NCE 801 CCN"), filas);
		}
		Invoice c = AppContext.DataAccess.loadPurchaseDocument(AppContext.Session, 801, DocumentTypes.ELECTRONIC_CREDIT_NOTE, 51).invoice;
		Invoice b = AppContext.DataAccess.loadPurchaseDocument(AppContext.Session, 901, DocumentTypes.ELECTRONIC_DEBIT_NOTE, 52).invoice;
		assertEquals("1 1 1 Sr Rojas comentario NCR-801 FE 7001 OC-801 Donde dice perfiles debe decir perfiles galvanizados | 2 1 Sr Soto comentario NDR-901 "
				+ "FE 7002 OC-901", c.costCenterId + " " + c.accountId + " " + c.conceptId + " " + c.attention + " " + c.comment + " " + c.relatedInvoices + " "
				+ c.purchaseOrder + " " + c.errataText + " | " + b.costCenterId + " " + b.accountId + " " + b.attention + " " + b.comment + " " + b.relatedInvoices
				+ " " + b.purchaseOrder);
	}

	// Registro de Nota de Débito recibida, NDE 903 de Aceros (1 × 1.000) con Período Contable "..." Marzo, 2025: el listado de recibidos filtrado por
	// ese período la muestra (quedaba en el período de su fecha: la ventana lo da en accountingPeriodId y el servidor leía sólo periodId).
	@Test
	void notaDeDebitoRecibidaQuedaEnElPeriodoElegido() throws Exception {
		EventQueue.invokeLater(() -> new DebitNoteDialog3((JFrame) null, false));
		Window nd = esperar(() -> { avisos(); return ventana(DebitNoteDialog3.class, null); });
		Invoice d = (Invoice) campo(nd, "debitNote");
		enEDT(() -> {
			d.documentType = DocumentTypes.ELECTRONIC_DEBIT_NOTE;
			d.number = 903;
			d.supplierId = 51;
			d.modality = Invoice.MODALITY_PRICE;
			d.addLine(linea("1", "1000"));
			d.relatedInvoices = "FE 7001";
			return null;
		});
		accion(nd, "choosePeriod");
		periodo(dialogo("Seleccione Per\u00edodo Contable"), "Marzo, 2025");
		esperar(() -> d.accountingPeriodId != 0);
		enEDT(() -> { PasosStockBodegas9Test.enPaso(nd, 3); return null; });
		accion(nd, "goNext");
		responder("La nota de d\u00e9bito ha sido guardada", null, "No");
		enEDT(() -> { nd.dispose(); return null; });
		assertEquals("NDE 903 null", recibidos(null, "Marzo, 2025"));
	}

	// Compras > Compras > Emisión de Factura-de-Compra, FC 3004 de Pinturas (4 × 2.500) con Centro de Costo "..." CSV y sus Más Datos (Atención,
	// Comentario, Cotización, Guías, O. de Compra): el listado de recibidos la muestra con CSV y sus textos quedan guardados (su guardado no guardaba
	// los Más Datos: CC vacío y ningún texto).
	@Test
	void facturaDeCompraEmitidaGuardaSuCentroYMasDatos() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog3((JFrame) null, false));
		Window w = esperar(() -> { avisos(); return ventana(PurchaseInvoiceDialog3.class, null); });
		Invoice f = (Invoice) campo(w, "invoice");
		enEDT(() -> {
			f.documentType = DocumentTypes.PURCHASE_INVOICE;
			f.supplierId = 52;
			f.addLine(linea("4", "2500"));
			f.attention = "Sr Soto"; // lo que su paso 3 toma de sus campos
			f.comment = "comentario FCE-3004";
			f.quote = "COT-3004";
			f.guideNumbers = "G-77";
			f.purchaseOrderText = "OC-3004";
			((JTextField) campo(w, "invoiceNumberField")).setText("3004");
			return null;
		});
		accion(w, "chooseCostCenter");
		elegir(dialogo("Seleccione Centro Costo"), "CC Sala Ventas");
		esperar(() -> f.costCenterId != 0);
		accion(w, "saveDocument");
		assertNotNull(esperar(() -> (Boolean) campo(w, "saved")), "guardada");
		enEDT(() -> { w.dispose(); return null; });
		String filas = recibidos(null, null);
		assertTrue(filas.contains("FC 3004 CSV"), filas);
		assertEquals("[Sr Soto, comentario FCE-3004, COT-3004, G-77, OC-3004]", "" + SCon.getAparte(AppContext.Session, "SELECT Atencion, Comentario, Cotizacion, Guias, "
				+ "OrdenCompra FROM Documento WHERE Numero=3004 AND Tipo=45 AND IdProveedor=52").getFila(0));
	}

	// Ventas > Facturas y Boletas > Factura de Compra (emitida por cliente), FC 3001 de Rio Claro (3 × 4.000) con Centro de Costo "..." CCN, Atención,
	// Cotización, Despacho a y O. de Compra: quedan guardados (su guardado los buscaba con otros nombres: purchaseOrderText, quote y los centros de sus
	// líneas; Despacho a, en ninguno).
	@Test
	void facturaDeCompraDeClienteGuardaSuCentroYMasDatos() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog4((JFrame) null, false));
		Window w = esperar(() -> { avisos(); return ventana(PurchaseInvoiceDialog4.class, null); });
		Invoice f = (Invoice) campo(w, "invoice");
		enEDT(() -> {
			f.documentType = DocumentTypes.ELECTRONIC_PURCHASE_INVOICE;
			f.number = 3001;
			f.clientId = 2;
			f.addLine(linea("3", "4000"));
			f.attention = "Sra Diaz"; // lo que su paso 3 toma de sus campos
			f.quotation = "COT-3001";
			f.dispatchTo = "Obra Machali";
			f.purchaseOrder = "OC-3001";
			return null;
		});
		accion(w, "selectCostCenter");
		elegir(dialogo("Seleccione Centro Costo"), "CC Bodega Norte");
		esperar(() -> f.costCenterId != 0);
		enEDT(() -> { PasosStockBodegas9Test.enPaso(w, 6); return null; });
		accion(w, "onNextClicked");
		responder("La factura ha sido guardada", null, "No");
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("[1, Sra Diaz, COT-3001, Obra Machali, OC-3001]", "" + SCon.getAparte(AppContext.Session, "SELECT IdCentroCosto, Atencion, Cotizacion, "
				+ "DireccionCliente, OrdenCompra FROM Documento WHERE Numero=3001 AND Tipo=46 AND IdCliente=2").getFila(0));
	}

	// Compras > Compras > Emisión de Orden de Compra, OC de Aceros (6 × 5.000) con Centro de Costo "..." CCN y Solicitante "..." Juan Perez, GUARDAR:
	// "otra Orden de Compra (para modificar)" la trae con los dos, y Listado de Órdenes de Compra con "mostrar CC" la lista con CCN (su guardado no los
	// guardaba: "* no clasificado *" y el CC nulo).
	@Test
	void ordenDeCompraGuardaSuCentroYSolicitante() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		facturacion.ent.PurchaseOrder o = (facturacion.ent.PurchaseOrder) campo(oc, "d_doc");
		enEDT(() -> { o.supplierId = 51; o.addLine(linea("6", "5000")); return null; });
		accion(oc, "btnSeleccionarCentroCostoActionPerformed");
		elegir(dialogo("Seleccione Centro Costo"), "CC Bodega Norte");
		accion(oc, "btnSeleccionarSolicitanteActionPerformed");
		elegir(dialogo("Seleccione Empleado"), "Juan Perez");
		esperar(() -> o.solicitanteId != 0);
		enEDT(() -> { ((PurchaseOrderPrinter) campo(oc, "d_ppp")).loadOrder(o); return null; }); // la vista previa de su último paso, donde se guarda
		java.lang.reflect.Method guardar = OrdenCompraDialog.class.getDeclaredMethod("guardarOrden");
		guardar.setAccessible(true);
		EventQueue.invokeLater(() -> { try { guardar.invoke(oc); } catch (Exception e) { throw new RuntimeException(e); } });
		assertNotNull(esperar(() -> o.numero != 0), "guardada");
		enEDT(() -> { oc.dispose(); return null; });
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false)); // otra ventana, sin lo elegido en la primera
		Window otra = dialogo("Orden de Compra");
		Object nueva = campo(otra, "d_doc");
		EventQueue.invokeLater(((AbstractButton) campo(otra, "mitOtraOrdenModificar"))::doClick);
		responder("N\u00famero de Orden?", "" + o.numero, "OK");
		esperar(() -> campo(otra, "d_doc") != nueva);
		assertEquals("CC Bodega Norte Juan Perez", textos(otra, "txtCentroCosto", "txtSolicitante"));
		enEDT(() -> { otra.dispose(); return null; });

		EventQueue.invokeLater(() -> new OrderListDialog2((JFrame) null, false));
		Window l = dialogo("Listado de \u00d3rdenes de Compra");
		enEDT(() -> { ((AbstractButton) campo(l, "showCostCenterCheck")).doClick(); return null; });
		clic(l, "Consultar");
		JTable t = (JTable) campo(l, "ordersTable");
		assertEquals(o.numero + " CCN", esperar(() -> t.getRowCount() == 0 ? null : t.getValueAt(0, 1) + " " + t.getValueAt(0, t.getColumnModel().getColumnIndex("C\u00f3d. CC"))));
		enEDT(() -> { l.dispose(); return null; });
	}
}
