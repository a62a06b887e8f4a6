package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// Calzar Monto, el Listado de Asignaciones y la hoja de la factura y de la guía recibidas, contra el servidor prendido aquí.
class Entidades20Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO ListaPrecios(Id, Nombre, Tipo) VALUES(2, 'Parcial Constructoras', 1), (3, 'Lista Mayorista', 0)",
				"INSERT INTO Cliente(Id, Nombre, Rut, IdListaPrecios, IdListaParcial) VALUES(2, 'Constructora Rio Claro Ltda', '76.111.222-8', 0, 2),"
				+ " (3, 'Constructora Andina SpA', '77.222.333-1', 3, 0)", "INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Iquique')",
				"INSERT INTO Proveedor(Id, Nombre, Rut, Giro, Direccion, IdComuna) VALUES(51, 'Distribuidora Andina Ltda', '76.086.428-5', 'Ferretería',"
				+ " 'Sotomayor 550', 1)", "INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Saldo) VALUES(30, 1, 20261219, 3, 10000, 1900, 11900,"
				+ " 6900), (30, 2, 20261219, 3, 20000, 3800, 23800, 13800), (30, 3, 20261219, 2, 20000, 3800, 23800, 20700)");
	}

	// Doble clic en la fila de Rio Claro y en la de Andina: abre la ficha de cada uno (ClassCastException: Long cannot be cast to Integer); y Rio Claro
	// elegido, "Asignar Lista Global" con Lista Mayorista: queda con ella.
	@Test
	void dobleClicAbreElClienteYLosBotonesAsignan() throws Exception {
		EventQueue.invokeLater(() -> new ClientAssignDialog((JFrame) null, false));
		ClientAssignDialog w = (ClientAssignDialog) dialogo("Listado de Asignaciones Cliente - Lista de Precios");
		Listas19Test.consulta(w);
		JTable t = (JTable) campo(w, "table");
		String abiertos = "";
		for (String cliente : new String[] { "Constructora Rio Claro Ltda", "Constructora Andina SpA" }) {
			fila(t, 1, cliente);
			enEDT(() -> { w.mouseClicked(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)); return null; });
			Window c = dialogo("Datos de Clientes");
			abiertos += enEDT(() -> ((JTextField) campo(c, "nameField")).getText()) + " | ";
			enEDT(() -> { c.dispose(); return null; });
		}
		fila(t, 1, "Constructora Rio Claro Ltda");
		accion(w, "assignGlobal");
		Listas18Test.listaElegida("Lista Mayorista");
		assertEquals("Constructora Rio Claro Ltda | Constructora Andina SpA | ", abiertos);
		assertTrue(esperar(() -> FacturaCompraCliente9Test.filas(t, 1, 3, 4).contains("Constructora Rio Claro Ltda Lista Mayorista Global")));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Estado de Cuentas de Clientes, las dos filas de Andina y la de Rio Claro elegidas, "Calzar Monto" 20.700: calzan FAC 1 + FAC 2
	// de Andina (6.900 + 13.800), una vez, y FAC 3 de Rio Claro (ClassCastException: Integer cannot be cast to Long, sin preguntar el monto; luego
	// Andina dos veces, una por fila).
	@Test
	void calzarMontoConLosClientesElegidos() throws Exception {
		EventQueue.invokeLater(() -> new ClientAccountStatementDialog((JFrame) null, false));
		Window w = dialogo("Informe de Estado de Cuentas de Clientes");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "accountTable");
		esperar(() -> t.getRowCount() == 3);
		enEDT(() -> { t.setRowSelectionInterval(0, 2); return null; });
		clic(w, "Calzar Monto");
		responder("Monto?", "20700", "OK");
		Window d = dialogo("Consulta de Deuda");
		assertEquals("Constructora Andina SpA 2 | Constructora Rio Claro Ltda 1", enEDT(() -> FacturaCompraCliente9Test.filas((JTable) campo(d, "summaryTable"), 0, 1)));
		enEDT(() -> { d.dispose(); w.dispose(); return null; });
	}

	// Listado de Facturas, NC/ND y BH recibidas > Generar PDF de la FE 5001: la hoja (InvoicePrinter) lleva Proveedor, RUT, Giro y Comuna (vacíos).
	@Test
	void facturaRecibidaImprimeSuProveedor() throws Exception {
		Invoice f = Compras6Test.nota(DocumentTypes.ELECTRONIC_INVOICE, 5001);
		AppContext.DataAccess.saveDocument(AppContext.Session, f, new Vector());
		facturacion.ent.CreditNote k = new facturacion.ent.CreditNote();
		k.number = 5001;
		k.type = DocumentTypes.ELECTRONIC_INVOICE;
		k.supplierId = 51;
		Invoice leida = (Invoice) AppContext.DataAccess.loadInvoices(AppContext.Session, new Vector<Object>(java.util.List.of(k))).get(0);
		String h = hoja(p -> p.loadInvoice(leida));
		assertTrue(h.startsWith("Proveedor: Distribuidora Andina Ltda | RUT: 76.086.428-5 | Giro: Ferretería | Dirección: Sotomayor 550 | Comuna: Iquique |"), h);
	}

	// Consulta de Guía de Despacho recibida, GE 501 del 2-12-2026 (sin días de pago), Modificar, fecha 10-12-2026, Guardar, "Enviar PDF por e-mail…" en
	// la misma ventana: la hoja lleva la nueva y vence ese día (llevaba 2 de Diciembre de 2026; vencía el 2, su primera fecha).
	@Test
	void guiaRecibidaImprimeSuFechaCambiada() throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.ELECTRONIC_DISPATCH_GUIDE;
		g.number = 501;
		g.supplierId = 51;
		g.date = new reutil.Fecha(20261202);
		g.lines = Compras6Test.nota(g.documentType, 501).lines;
		AppContext.DataAccess.saveDocument(AppContext.Session, g, new Vector(), new Vector());
		EventQueue.invokeLater(() -> new ConsultaGuiaDespacho((JDialog) null, false, 501, g.documentType, 51));
		Window c = esperar(() -> ventana(ConsultaGuiaDespacho.class, null));
		accion(c, "modificar");
		enEDT(() -> { ((DispatchGuide) campo(c, "guia")).date = new reutil.Fecha(20261210); return null; }); // cambiarFecha
		accion(c, "guardar");
		DispatchGuide guia = enEDT(() -> (DispatchGuide) campo(c, "guia"));
		String h = hoja(p -> p.loadDeliveryNote(guia));
		enEDT(() -> { c.dispose(); return null; });
		assertTrue(h.contains("Fecha Emisión: 10 de Diciembre de 2026") && h.contains("Fecha Vencimiento: 10 de Diciembre de 2026"), h);
	}

	// La hoja que arma InvoicePrinter con lo que carga: las filas de las tablas del proveedor y del documento.
	static String hoja(Consumer<InvoicePrinter> carga) throws Exception {
		InvoicePrinter[] p = new InvoicePrinter[1];
		EventQueue.invokeLater(() -> carga.accept(p[0] = new InvoicePrinter((JDialog) null, null)));
		return esperar(() -> {
			avisos();
			if (p[0] == null || p[0].pageRenderer == null) return null;
			String t = "";
			for (Object s : (Vector<?>) campo(((Vector<?>) campo(p[0].pageRenderer, "secciones")).get(1), "secciones")) {
				reutil.Informe inf = ((reutil.SeccionDocTabla) s).tabla.getInf();
				for (int i = 0; i < inf.size(); i++) t += inf.get(i, 0) + ": " + inf.get(i, 1) + " | ";
			}
			return t;
		});
	}
}
