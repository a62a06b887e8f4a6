package facturacion.cliente;

import static facturacion.cliente.GuiasCliente16Test.*;
import static facturacion.cliente.GuiasProveedor16Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;

// Guías de despacho: lo que Despacho a Cliente y Despacho por Traslado entre Bodegas escriben de una guía
// con un nombre y leen con otro, contra el servidor prendido aquí.
class Guias17Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, "
				+ "'Construcción', 10000000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(6, 'P2', 'Caja de tornillos')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 6, 0, 2000, 2380)",
				"INSERT INTO Bodega(Id, Codigo, Nombre, Direccion, IdComuna) VALUES(2, 'BN', 'BODEGA NORTE', 'Av. Recoleta 2000', 1)");
	}

	// Consulta de Guía de Despacho emitida, Modificar, Chofer "Pedro Chofer", Guardar; Despacho a Cliente, REHACER, ELIMINAR: Más Datos muestra
	// el Chofer, y la guía guardada otra vez lo tiene en su Consulta (volvía vacío: Despacho a Cliente lo lleva en transporte.contacto, la Consulta en
	// driverText).
	@Test
	void choferVuelveAlRehacer() throws Exception {
		DispatchGuide g = ConsultaGuia7Test.guardar(Despachos6Test.masDatos());
		modificar(g, c -> enEDT(() -> { ((JTextField) campo(c, "driverField")).setText("Pedro Chofer"); return null; }));
		Window r = rehacer(g);
		String rehecho = texto(r, "clientField");
		Window c = ConsultaGuia7Test.consulta(ConsultaGuia7Test.guardar(r));
		String consulta = texto(c, "driverField");
		cerrar(c);
		assertEquals("Pedro Chofer|Pedro Chofer", rehecho + "|" + consulta);
	}

	// Despacho a Cliente, "..." del detalle, texto inicial "Entrega en obra" y texto final "Recibe bodeguero": el detalle los muestra antes y
	// después de la línea, y también la Consulta de la guía guardada y REHACER (mostraban sólo la línea: la ventana los escribe en headerText y
	// footerText y dibujaba sus filas de las líneas guardadas, sin ellos; el servidor no los guardaba).
	@Test
	void textosDeLaGuiaACliente() throws Exception {
		Window d = Despachos6Test.masDatos();
		texto(d, "editHeaderText", "Texto al inicio de detalles", "Entrega en obra");
		texto(d, "editFooterText", "Texto al final de detalles", "Recibe bodeguero");
		String detalle = columna((JTable) campo(d, "itemTable"), "\u00cdtem");
		DispatchGuide g = ConsultaGuia7Test.guardar(d);
		Window c = ConsultaGuia7Test.consulta(g);
		String consulta = columna((JTable) campo(c, "detailsTable"), "\u00cdtem");
		cerrar(c);
		Window r = rehacer(g);
		String rehecho = columna((JTable) campo(r, "itemTable"), "\u00cdtem");
		cerrar(r);
		assertEquals("Entrega en obra|Taladro percutor|Recibe bodeguero".repeat(3), detalle + consulta + rehecho);
	}

	// Con el texto inicial a la vista: "<- mover detalle hacia arriba" sobre la fila de la segunda línea la sube sobre la primera (tomaba la fila
	// por la posición de la línea y movía otra).
	@Test
	void moverDetalleBajoElTextoInicial() throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		clic(d, "Siguiente >");
		for (String codigo : new String[] { "P1", "P2" }) {
			Despachos6Test.aLaVista(d, "Producto");
			clic(producto(d, "1", codigo), "Aceptar");
		}
		esperar(() -> ((DispatchGuide) campo(d, "document")).lines.size() == 2);
		texto(d, "editHeaderText", "Texto al inicio de detalles", "Entrega en obra");
		JTable t = (JTable) campo(d, "itemTable");
		enEDT(() -> { t.setRowSelectionInterval(2, 2); return null; });
		accion(d, "moveRowUp");
		esperar(() -> ((DocumentLine) ((DispatchGuide) campo(d, "document")).lines.get(0)).productId == 6);
		String detalle = columna(t, "\u00cdtem") + " " + enEDT(() -> t.getSelectedRow());
		cerrar(d);
		assertEquals("Entrega en obra|Caja de tornillos|Taladro percutor 1", detalle);
	}

	// Despacho por Traslado entre Bodegas a la BODEGA NORTE, Texto Inicio "Reposicion de stock" y Texto Fin "Recibe jefe de bodega": el detalle
	// los muestra antes y después de la línea, con su Total vacío, y REHACER de la guía guardada los trae (mostraba sólo la línea: la ventana leía las
	// líneas guardadas, sin los textos, y saveDispatch no los guardaba).
	@Test
	void textosDelTraslado() throws Exception {
		Window w = Despachos6Test.traslado();
		JTable t = (JTable) campo(w, "tblDetails");
		texto(w, "onAddStartText", "Texto al inicio de detalles", "Reposicion de stock");
		texto(w, "onAddEndText", "Texto al final de detalles", "Recibe jefe de bodega");
		String detalle = columna(t, "Descripci\u00f3n") + " " + columna(t, "Total");
		clic(w, "Siguiente >");
		esperar(() -> ((JTextField) campo(w, "txtAttention")).isShowing());
		clic(w, "Siguiente >");
		paso(w, "Guardar");
		esperar(() -> (Boolean) campo(w, "saved"));
		long numero = ((DispatchGuide) campo(w, "dispatch")).number;
		cerrar(w);
		EventQueue.invokeLater(() -> new GuideDialog2((javax.swing.JFrame) null, false));
		Window r = dialogo("Despacho");
		accion(r, "onReopenDispatch");
		Window n = dialogo("Ingrese N\u00b0 de Gu\u00eda");
		enEDT(() -> { ((JTextField) campo(n, "numberField")).setText("" + numero); return null; });
		clic(n, "Aceptar");
		paso(dialogo("Seleccione opci\u00f3n"), "ELIMINAR");
		JTable tr = (JTable) campo(r, "tblDetails");
		esperar(() -> tr.getRowCount() == 3);
		String rehecho = columna(tr, "Descripci\u00f3n");
		cerrar(r);
		assertEquals("Reposicion de stock|Taladro percutor|Recibe jefe de bodega |30.000| Reposicion de stock|Taladro percutor|Recibe jefe de bodega", detalle + " " + rehecho);
	}

	// Despacho a Cliente, P1 1 x 10.000 con "Precios c/IVA" (8.403 + 1.597 = 10.000): la guía se guarda por 10.000, la factura
	// hecha de ella (Listado de Guías > Facturar, Emitir) también, y "hacer otra SIMILAR" la trae con Precios c/IVA marcado y 10.000 (se guardaba y
	// facturaba como neta, 11.900, y SIMILAR la traía sin marcar: la ventana lo escribe en taxed, lo lee en applyTax, y la factura no lo tomaba).
	@Test
	void guiaConPreciosConIva() throws Exception {
		Window d = Despachos6Test.masDatos();
		enEDT(() -> { ((javax.swing.JCheckBox) campo(d, "applyTaxCheck")).setSelected(true); return null; });
		DispatchGuide g = ConsultaGuia7Test.guardar(d);
		EventQueue.invokeLater(() -> new InvoiceDialog3((javax.swing.JDialog) null, false, new facturacion.ent.CreditNote(g.number, g.documentType)));
		Window f = dialogo("Emisi\u00f3n de Factura");
		clic(f, "Emitir");
		responder("Se emiti\u00f3 la Factura", null, "OK");
		facturacion.ent.Invoice factura = (facturacion.ent.Invoice) campo(f, "authContext");
		Object totales = reutil.SCon.getAparte(facturacion.app.AppContext.Session, "SELECT LISTAGG(Total, ' ') WITHIN GROUP (ORDER BY Id) FROM Documento WHERE Id="
				+ g.id + " OR Numero=" + factura.number + " AND Tipo=" + factura.documentType).get(0, 0);
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window s = dialogo("Despacho a Cliente");
		accion(s, "onLoadDocument");
		Window n = dialogo("Ingrese N\u00b0 de Gu\u00eda");
		enEDT(() -> { ((JTextField) campo(n, "numberField")).setText("" + g.number); return null; });
		clic(n, "Aceptar");
		esperar(() -> ((DispatchGuide) campo(s, "document")).totals.total.signum() > 0);
		String similar = enEDT(() -> ((javax.swing.JCheckBox) campo(s, "applyTaxCheck")).isSelected() + " " + ((DispatchGuide) campo(s, "document")).totals.total);
		cerrar(s);
		assertEquals("10000 10000 true 10000", totales + " " + similar);
	}
}
