package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;

// Una factura nula en la Solicitud de Nota de Crédito (issue 139 item 7), contra el servidor prendido aquí.
class Notas18Test {

	@TempDir static Path carpeta;

	// Rio Claro con su FAC 7301 (anulada en Registro de Factura Nula) y la FAC 7302 registrada NULA.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Machali')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna) VALUES(71, 'Constructora Rio Claro SpA', '77.981.340-1', 'Camino Coya 1200', 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(7301, 30, 7301, 20261218, 71, 20000, 3800, 23800, 23800)");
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
}
