package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Invoice;
import facturacion.ent.Retencion;

// La factura-de-compra 501 de dos clientes, abierta desde sus dos listados y desde el libro de ventas.
class ListadosFC11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.123.456-0'), "
				+ "(3, 'Comercial Pacifico SpA', '77.111.222-6')", "INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(1, 1, 20000101, 20991231)");
		// guardadas como las guarda Venta con Factura-de-Compra recibida: 10.000 / 1.900 con 950 retenido (10.950), y 5.000 / 950 con 475 (5.475)
		for (long[] f : new long[][] {{2, 10000, 1900, 950}, {3, 5000, 950, 475}}) {
			Invoice d = new Invoice();
			d.documentType = facturacion.ent.DocumentTypes.FACTURA_COMPRA;
			d.number = 501;
			d.clientId = (int) f[0];
			d.issueDate = new reutil.Fecha();
			d.totals.net = BigDecimal.valueOf(f[1]);
			d.totals.vat = BigDecimal.valueOf(f[2]);
			d.totals.withheldVat = BigDecimal.valueOf(f[3]);
			d.totals.total = BigDecimal.valueOf(f[1] + f[2] - f[3]);
			Retencion r = new Retencion();
			r.name = "IVA RETENIDO PARCIAL";
			r.amount = BigDecimal.valueOf(f[3]);
			d.totals.withholdings.add(r);
			AppContext.DataAccess.saveInvoice(AppContext.Session, d, new Vector(), new Vector(), new Vector());
		}
	}

	// Listado de Facturas-de-Compra recibidas de Clientes: el doble clic en la FC 501 de Pacifico abría en Consulta de Factura la de Andina (10.950: se
	// buscaba por número y tipo); y en Listado de Facturas, NC y ND emitidas, y Facturas-de-Compra recibidas, su Retención(es) mostraba los 950 de
	// Andina (la fila se leía por número y tipo, y el panel tomaba el cliente por una fila).
	@Test
	void cadaClienteAbreSuFacturaDeCompra() throws Exception {
		EventQueue.invokeLater(() -> new InvoiceListDialog3(null, false));
		Window l = dialogo("Listado de Facturas-de-Compra");
		paso(l, "Consultar");
		JTable t = (JTable) campo(l, "invoiceTable");
		Boletas6Test.dobleClick(t, fila(t, "Comercial Pacifico SpA"));
		Window c = dialogo("Consulta de Factura");
		assertEquals("501 5.475", textos(c, "numberField", "totalField"));
		enEDT(() -> { c.dispose(); l.dispose(); return null; });

		EventQueue.invokeLater(() -> new SalesListingDialog(null, false));
		Window s = dialogo("Listado de Facturas, Notas Crédito y Débito emitidas, y Facturas-de-Compra recibidas");
		paso(s, "Consultar");
		JTable d = (JTable) campo(s, "tablaDocumentos");
		Boletas6Test.dobleClick(d, fila(d, "Comercial Pacifico SpA"));
		JTable r = (JTable) campo(dialogo("Retención(es) en Factura de Compra"), "tablaRetenciones");
		assertEquals("475", enEDT(() -> "" + r.getValueAt(0, 1)));
		enEDT(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
	}

	// Listado de Libros de Compra y Venta, el libro de ventas: el doble clic en la FC 501 de Pacifico mostraba en Retención(es) los 950 de Andina (la
	// ventana da el cliente sólo a los tipos con cliente, y una factura-de-compra no lo era).
	@Test
	void elLibroDeVentasAbreLaDeCadaCliente() throws Exception {
		EventQueue.invokeLater(() -> new LibroVentasDialog(null, false, 1));
		Window l = dialogo("Documentos en Libro de Venta");
		JTable t = (JTable) campo(l, "docsTable");
		Boletas6Test.dobleClick(t, fila(t, "Comercial Pacifico SpA"));
		JTable r = (JTable) campo(dialogo("Retención(es) en Factura de Compra"), "tablaRetenciones");
		assertEquals("475", enEDT(() -> "" + r.getValueAt(0, 1)));
		enEDT(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
	}

	// La fila de la tabla del cliente de la columna 3 (cuando ya está listada).
	static int fila(JTable t, String cliente) throws Exception {
		return esperar(() -> {
			for (int i = 0; i < t.getRowCount(); i++) if (cliente.equals("" + t.getValueAt(i, 3))) return i;
			return null;
		});
	}
}
