package facturacion.cliente;

import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Informe;

// Contra el servidor prendido aquí: Constructora Andina SpA (2) y P1 (Id 5, costo de referencia 12.000).
class Ventas21Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.086.428-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoReferencia) VALUES(5, 'P1', 'Taladro percutor', 12000)");
	}

	// Nota de débito de P1 por CORRECCIÓN DE PRECIO (1 x 5.000) y por CORRECCIÓN DE CANTIDAD (1 x 20.000), como las guarda su ventana: en la
	// vista con Costos la de precio no lleva costo y la de cantidad el de P1 (ambas llevaban 12.000); en sus líneas, la de precio no tiene Tipo Costo
	// (decía REF) y la de cantidad REF.
	@Test
	void notaDeDebitoDePrecioSinCosto() throws Exception {
		String costos = "";
		for (int modalidad : new int[] {Invoice.PRICE_CORRECTION, Invoice.QUANTITY_CORRECTION}) {
			Invoice n = new Invoice();
			n.documentType = DocumentTypes.DEBIT_NOTE;
			n.modality = modalidad;
			n.clientId = 2;
			n.lines.add(linea("1", modalidad == Invoice.PRICE_CORRECTION ? "5000" : "20000"));
			AppContext.DataAccess.saveDocument(AppContext.Session, n, new Vector());
		}
		Informe inf = AppContext.ReportService.buildCostReport(AppContext.Session, 1, -1, -1, null, -1, -1, 0, -1, -1, true);
		for (int i = 0; i < inf.size(); i++) if ("ND".equals(inf.get(i, 0))) costos += inf.get(i, 2) + ":" + inf.get(i, 5) + ":"
				+ ((DocumentLine) AppContext.DataAccess.loadStandaloneDocument(AppContext.Session, (Integer) inf.get(i, 2), DocumentTypes.DEBIT_NOTE).lines.get(0)).costType + " ";
		assertEquals("1:0:0 2:12000:" + DocumentTypes.COST_REFERENCE + " ", costos);
	}

	// FAC de BOL 1 con "Queda facturada?" (Ingrese N° de Ticket): su Consulta de Factura muestra la boleta, facturada (la tabla venía vacía:
	// los documentos relacionados iban a guideRefs sólo en una compra).
	@Test
	void consultaDeFacturaMuestraSuBoleta() throws Exception {
		Invoice b = new Invoice(), f = new Invoice();
		b.documentType = DocumentTypes.BOLETA;
		f.documentType = DocumentTypes.FACTURA;
		b.clientId = f.clientId = 2;
		b.lines.add(linea("1", "20000"));
		f.lines.add(linea("1", "20000"));
		CreditNote bol = new CreditNote(AppContext.DataAccess.saveReceipt(AppContext.Session, b, new Vector(), new Vector()).number, DocumentTypes.BOLETA);
		bol.state = 1;
		f.references.add(bol);
		int fac = AppContext.DataAccess.saveInvoice(AppContext.Session, f).number;
		EventQueue.invokeLater(() -> new InvoiceDetailDialog((javax.swing.JDialog) null, false, fac, DocumentTypes.FACTURA));
		Window w = dialogo("Consulta de Factura");
		JTable t = (JTable) campo(w, "guidesTable");
		String filas = ProgramaTest.enEDT(() -> t.getRowCount() == 0 ? "" : t.getValueAt(0, 0) + " " + t.getValueAt(0, 1) + " " + t.getValueAt(0, 2) + " " + t.getRowCount());
		ProgramaTest.enEDT(() -> { w.dispose(); return null; });
		assertEquals("Boleta " + bol.number + " true 1", filas);
	}
}
