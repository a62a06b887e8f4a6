package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// Una factura nula en la Solicitud de Nota de Crédito y la nota de crédito recibida registrada desde una Rendición de Fondos,
// contra el servidor prendido aquí.
class Notas18Test {

	@TempDir static Path carpeta;

	// Rio Claro con su FAC 7301 (anulada en Registro de Factura Nula), la FAC 7302 registrada NULA, el proveedor Aceros y la rendición 1 de Pedro Soto.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Machali')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna) VALUES(71, 'Constructora Rio Claro SpA', '77.981.340-1', 'Camino Coya 1200', 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(7301, 30, 7301, 20261218, 71, 20000, 3800, 23800, 23800)",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(71, 'Aceros del Cachapoal Ltda', '76.111.222-8')",
				"INSERT INTO Empleado(Id, Nombre) VALUES(5, 'Pedro Soto')",
				"INSERT INTO Rendicion(Id, Fecha, IdEmpleado, Folio) VALUES(1, 20261218, 5, '1')");
		AppContext.DataAccess.annulInvoice(AppContext.Session, 7301, DocumentTypes.INVOICE, -1);
		AppContext.DataAccess.registerNullInvoice(AppContext.Session, 7302, DocumentTypes.INVOICE, new reutil.Fecha(), 0, -1);
	}

	// Solicitud de Rio Claro, CORRECCIÓN DE PRECIO: el botón Factura y "asignar Factura.." de una línea Descuento omitido, con la FAC 7301 (de Rio Claro)
	// y la FAC 7302 (sin cliente), dicen que está ya ANULADA (la 7301 pasaba, la 7302 "NO es del MISMO CLIENTE": buscar no daba cancelled).
	@Test
	void solicitudRechazaLaFacturaNula() throws Exception {
		EventQueue.invokeLater(() -> new CreditNoteRequestDialog((JFrame) null, false));
		Window w = dialogo("Registro de Solicitud de Nota de Crédito");
		clic(w, "BUSCAR");
		elegir(dialogo("Seleccione Cliente"), "Constructora Rio Claro SpA");
		esperar(() -> ((JTextField) campo(w, "clientNameField")).getText().isEmpty() ? null : true);
		enEDT(() -> { ((javax.swing.JRadioButton) campo(w, "priceCorrectionRadio")).doClick(); return null; });
		paso(w, "Siguiente >");
		paso(w, "Descuento omitido");
		cantidad("1");
		Window e = dialogo("Detalle del Producto en el Documento");
		enEDT(() -> { ((JTextField) campo(e, "priceField")).setText("5000"); ((javax.swing.JTextArea) campo(e, "descriptionArea")).setText("Descuento omitido"); return null; });
		clic(e, "Aceptar");
		JTable t = (JTable) campo(w, "lineTable");
		esperar(() -> t.getRowCount() == 1 ? true : null);
		enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		for (String accion : new String[] {"addInvoice", "assignInvoice"})
			for (String n : new String[] {"7301", "7302"}) {
				accion(w, accion);
				Window f = dialogo("Ingrese N° de Factura");
				Boletas6Test.escribir(f, "invoiceField", n);
				clic(f, "Aceptar");
				responder(accion.equals("addInvoice") ? "Esa Factura N°" + n + " está ya ANULADA" : "Esa factura está ya ANULADA", null, "OK");
			}
		enEDT(() -> { w.dispose(); return null; });
	}

	// Rendición de Fondos 1, Agregar una N. Crédito (NCE 501, 2.380), una N. Débito (ND 4401, 9.520) y una Factura (FE 7010, 5.950), como las guardan
	// sus ventanas abiertas desde ella: las lista y su total es 9.520 + 5.950 - 2.380 = 13.090 (la nota no quedaba en ella: guardar no leía fundsId).
	@Test
	void rendicionRestaLaNotaDeCredito() throws Exception {
		Invoice nc = Tesoreria17Test.compra(DocumentTypes.ELECTRONIC_CREDIT_NOTE, 501, 2000), nd = Tesoreria17Test.compra(DocumentTypes.ELECTRONIC_DEBIT_NOTE, 4401, 8000),
				fe = Tesoreria17Test.compra(DocumentTypes.ELECTRONIC_INVOICE, 7010, 5000);
		nc.fundsId = 1; // CreditNoteDialog3(JDialog, boolean, Rendicion)
		AppContext.DataAccess.saveCreditNote(AppContext.Session, nc, new Vector());
		nd.fundsRenditionId = 1;
		AppContext.DataAccess.saveDebitNote(AppContext.Session, nd, new Vector());
		fe.renditionId = 1;
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, fe, new Vector(), new Vector(), new Vector());
		EventQueue.invokeLater(() -> new FondosRendicionDialog((JDialog) null, false, 1));
		Window w = dialogo("Rendición de Fondos");
		assertEquals("3 13.090", esperar(() -> { String r = ((JTable) campo(w, "tablaDocs")).getRowCount() + " " + ((JTextField) campo(w, "txtTotalDoc")).getText(); return r.startsWith("0") ? null : r; }));
		enEDT(() -> { w.dispose(); return null; });
	}
}
