package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Fecha;
import reutil.Informe;

// Issue 156: el IVA no recuperable de la factura recibida en el libro, Generar PDF un archivo por documento y el vencimiento de la guía recibida
// de fecha cambiada, contra el servidor prendido aquí.
class Compras21Test {

	@TempDir static Path carpeta;

	// Los proveedores Distribuidora Andina (51) y Ferreteria Tarapaca (52) y el libro de compras de diciembre de 2026 (2).
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Distribuidora Andina Ltda', '76.086.428-5'), "
				+ "(52, 'Ferreteria Tarapaca SpA', '77.654.321-7')", "INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(2, 2, 20261201, 20261231)");
	}

	// La factura recibida de ese tipo, número y proveedor (1 × 10.000 del 5-12-2026), con ese IVA no recuperable, guardada como la guarda Registro de
	// Factura recibida (savePurchaseInvoice).
	static void factura(int tipo, int numero, int proveedor, long ivaNoRec) throws Exception {
		Invoice f = new Invoice();
		f.documentType = tipo;
		f.number = numero;
		f.supplierId = proveedor;
		f.date = new Fecha(20261205);
		f.lines.add(linea("1", "10000"));
		f.totals.nonRecoverableVat = ivaNoRec;
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), new Vector());
	}

	// Item 1. FE 5002 (10.000 / 1.900) con "IVA no rec" 1.900: el libro de diciembre le da IVA rec 0 / IVA no rec 1.900 (daba 1.900 / 0) y leída
	// otra vez lo trae.
	@Test
	void ivaNoRecuperableDeLaFacturaRecibidaEnElLibro() throws Exception {
		factura(DocumentTypes.ELECTRONIC_INVOICE, 5002, 51, 1900);
		Informe b = AppContext.ReportService.purchaseBookDocuments(AppContext.Session, 0, -1, null, 2, -1, false);
		int i = 0;
		while (b.getLong(i, b.getNCol("Número")) != 5002) i++;
		assertEquals("0 1900 1900", b.get(i, b.getNCol("IVA rec")) + " " + b.get(i, b.getNCol("IVA no rec")) + " "
				+ AppContext.DataAccess.getInvoice(AppContext.Session, 5002, DocumentTypes.ELECTRONIC_INVOICE, 51).totals.nonRecoverableVat);
	}
}
