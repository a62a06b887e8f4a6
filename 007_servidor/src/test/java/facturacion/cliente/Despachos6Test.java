package facturacion.cliente;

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

import facturacion.app.AppContext;
import reutil.SCon;

// Despachos y notas de venta contra el servidor prendido aquí en puertos libres, con AppContext conectado como lo conecta Programa.connect.
class Despachos6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes'), (2, 'Providencia')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, LimiteCredito, NombreCorto, Notas) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', "
				+ "'Los Militares 5150', 1, 'Construcción', 10000000, 'Los Robles', 'Entregar por calle lateral')",
				"INSERT INTO SucursalCliente(Id, IdCliente, Nombre, Direccion, IdComuna) VALUES(1, 2, 'Obra Vitacura', 'Av. Kennedy 9000', 2)",
				"INSERT INTO LugarEntregaCliente(Id, IdCliente, Nombre, Direccion, IdComuna) VALUES(1, 2, 'Bodega Quilicura', 'Camino Lo Boza 120', 2)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Bodega(Id, Codigo, Nombre, Direccion, IdComuna) VALUES(2, 'BN', 'BODEGA NORTE', 'Av. Recoleta 2000', 2)");
	}

	// Despacho a Cliente, BUSCAR: la dirección del cliente queda en Dirección (quedaba vacía: la ventana lee street y el servidor llenaba sólo address),
	// y la guía se despacha a "Los Militares 5150, Las Condes" (no a ", Las Condes").
	@Test
	void despachoAClienteMuestraLaDireccionDelCliente() throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		assertEquals("Los Militares 5150 Las Condes", esperar(() -> { String t = ((JTextField) campo(d, "campoCalle")).getText() + " " + ((JTextField) campo(d, "campoCiudad")).getText(); return t.endsWith("Condes") ? t : null; }));
		enEDT(() -> { d.dispose(); return null; });
	}

	// Despacho a Cliente, BUSCAR: "Nombre corto" muestra el nombre corto del cliente y "Observaciones" sus observaciones (mostraban su giro y su dirección).
	@Test
	void despachoAClienteMuestraNombreCortoYObservacionesDelCliente() throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		assertEquals("Los Robles|Entregar por calle lateral", esperar(() -> { String t = ((JTextField) campo(d, "cityField")).getText() + "|"
				+ ((javax.swing.JTextArea) campo(d, "addressArea")).getText(); return t.length() > 1 ? t : null; }));
		enEDT(() -> { d.dispose(); return null; });
	}

	// Despacho a Cliente del cliente 2 con una línea de P1, en Más Datos.
	static Window masDatos() throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		clic(d, "Siguiente >");
		aLaVista(d, "Producto");
		clic(producto(d, "1", "P1"), "Aceptar");
		esperar(() -> ((facturacion.ent.DispatchGuide) campo(d, "document")).lines.size() == 1);
		clic(d, "Siguiente >");
		assertNotNull(esperar(() -> ((JTextField) campo(d, "campoOrdenCompra")).isShowing()), "Más Datos");
		return d;
	}

	// Despacho a Cliente, O.Compra con su "Fecha Orden" (HOY): la fecha puede quitarse con su "x" y la guía se guarda (la ventana decía siempre "Indique
	// Fecha de la Orden de Compra": el botón de la fecha la daba como dueDate y el paso la leía en purchaseOrderDate), y la Consulta de Guía de Despacho
	// la muestra con su O.Compra y su fecha.
	@Test
	void guiaConOrdenDeCompraSeGuardaConSuFecha() throws Exception {
		Window d = masDatos();
		enEDT(() -> { ((JTextField) campo(d, "campoOrdenCompra")).setText("OC-4512"); return null; });
		accion(d, "selectReference");
		clic(esperar(() -> ventana(reutil.VObtFecha.class, null)), "HOY");
		assertNotNull(esperar(() -> ((javax.swing.JButton) campo(d, "actionButton60")).isEnabled() ? true : null), "la fecha con su x para quitarla");
		clic(d, "Siguiente >");
		paso(d, "Guardar");
		assertNotNull(esperar(() -> (Boolean) campo(d, "confirmed") ? true : null), "la guía guardada");
		facturacion.ent.DispatchGuide g = (facturacion.ent.DispatchGuide) campo(d, "document");
		EventQueue.invokeLater(() -> new DetailSelectionPanel((javax.swing.JDialog) null, false, g.number, g.documentType));
		Window c = dialogo("Consulta de Gu\u00eda de Despacho");
		assertEquals("OC-4512 " + new reutil.Fecha(), esperar(() -> { String t = ((JTextField) campo(c, "orderNumberField")).getText() + " " + ((JTextField) campo(c, "orderDateField")).getText();
				return t.length() > 8 ? t : null; }));
		enEDT(() -> { c.dispose(); d.dispose(); return null; });
	}

	// Despacho a Cliente, Más Datos, "..." de "Despachamos A": Seleccione Dirección lista la sucursal del cliente y su lugar de entrega (con un lugar de
	// entrega fallaba: Index 4 out of bounds for length 4; la sucursal no salía); cada uno queda en "Despachamos A" y la guía se guarda despachada al
	// lugar (pedía "vuelva a seleccionar la dirección": la comparaba con su ciudad y no con su comuna).
	@Test
	void despachoALaSucursalOAlLugarDeEntregaDelCliente() throws Exception {
		Window d = masDatos();
		JTextField despacho = (JTextField) campo(d, "campoDireccion");
		for (String[] e : new String[][] {{"Av. Kennedy 9000", "Sucursal"}, {"Camino Lo Boza 120", "Otro"}}) {
			accion(d, "selectDispatchGuide");
			Window s = dialogo("Seleccione Direcci\u00f3n");
			JTable t = (JTable) campo(s, "addressTable");
			assertEquals(e[1], esperar(() -> { for (int r = 0; r < t.getRowCount(); r++) if (e[0].equals(t.getValueAt(r, 1))) return t.getValueAt(r, 0); return null; }));
			elegir(s, e[0]);
			assertEquals(e[0] + ", Providencia", esperar(() -> despacho.getText().startsWith(e[0]) ? despacho.getText() : null));
		}
		clic(d, "Siguiente >");
		paso(d, "Guardar");
		assertNotNull(esperar(() -> (Boolean) campo(d, "confirmed") ? true : null), "la guía guardada");
		int id = ((facturacion.ent.DispatchGuide) campo(d, "document")).id;
		assertEquals("Camino Lo Boza 120, Providencia", SCon.getAparte(AppContext.Session, "SELECT DireccionCliente FROM Documento WHERE Id=" + id).get(0, 0));
		enEDT(() -> { d.dispose(); return null; });
	}

	// Despacho por Traslado entre Bodegas, de la bodega por omisión a la BODEGA NORTE, con 3 P1 a 10.000 en su detalle.
	static Window traslado() throws Exception {
		EventQueue.invokeLater(() -> new GuideDialog2((javax.swing.JFrame) null, false));
		Window w = dialogo("Despacho");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(w, "radioOriginWarehouse")).setSelected(true); return null; });
		EventQueue.invokeLater(((javax.swing.JButton) campo(w, "btnDestWarehouse"))::doClick);
		elegir(dialogo("Seleccione Bodega"), "BODEGA NORTE");
		clic(w, "Siguiente >");
		Window editor = producto(w, "3", "P1");
		enEDT(() -> { ((JTextField) campo(editor, "priceField")).setText("10000"); return null; });
		clic(editor, "Aceptar");
		esperar(() -> ((JTable) campo(w, "tblDetails")).getRowCount() == 1);
		return w;
	}

	// Despacho por Traslado entre Bodegas desde la BODEGA PRINCIPAL (sin dirección ni comuna, como la deja la empresa nueva) a la BODEGA NORTE: "Más Datos"
	// pasa a la impresión (se detenía en "Problema": su región, la de la comuna 0, era null), y la hoja de la guía se dibuja con la fecha de la guía
	// (fallaba en el sector 2: la ventana da issueDate y la hoja lee date; luego, la guía no tiene cliente).
	@Test
	void trasladoDesdeBodegaSinComunaSeImprimeConSuFecha() throws Exception {
		Window w = traslado();
		clic(w, "Siguiente >"); // a Más Datos
		esperar(() -> ((javax.swing.JTextField) campo(w, "txtAttention")).isShowing());
		clic(w, "Siguiente >"); // a la impresión
		DispatchSheet hoja = (DispatchSheet) campo(w, "previewManager");
		assertNotNull(esperar(() -> campo(hoja, "guia")), "la guía en la hoja de impresión");
		StringBuilder dibujado = new StringBuilder();
		java.awt.image.BufferedImage pagina = new java.awt.image.BufferedImage(612, 792, java.awt.image.BufferedImage.TYPE_INT_RGB);
		enEDT(() -> {
			hoja.paintContent(pagina.createGraphics(), new reutil.GraficoTexto((reutil.Impresora) campo(hoja, "printSettings")) {
				@Override public void drawString(String s, int x, int y) { dibujado.append('[').append(s).append(']'); super.drawString(s, x, y); }
			});
			return null;
		});
		assertTrue(dibujado.toString().contains("[" + new reutil.Fecha() + "]"), dibujado.toString());
		enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Nota de Venta: con una fila del detalle elegida, Guardar y TERMINAR dejan la ventana con una nota nueva, sin guardar y de la sucursal
	// actual (updateButtons leía la fila elegida en la nota ya vacía y el resto de la vuelta a cero no se hacía).
	@Test
	void notaDeVentaTerminadaConUnaFilaElegidaVuelveACero() throws Exception {
		EventQueue.invokeLater(() -> new SalesNoteDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Emisión de Nota de Venta");
		cliente(w, "BUSCAR");
		esperar(() -> campo(w, "globalPriceList"));
		clic(w, "Siguiente >");
		aLaVista(w, "Producto");
		for (String c : new String[] {"2", "1"}) {
			accion(w, "addProductActionPerformed");
			cantidad(c);
			elegir(dialogo("Seleccione Producto"), "P1");
			clic(dialogo("Detalle del Producto en el Documento"), "Aceptar");
		}
		JTable t = (JTable) campo(w, "detailTable");
		esperar(() -> t.getRowCount() == 2);
		enEDT(() -> { t.setRowSelectionInterval(1, 1); return null; });
		clic(w, "Siguiente >");
		javax.swing.JCheckBox inmediata = (javax.swing.JCheckBox) campo(w, "immediateDeliveryCheck");
		assertNotNull(esperar(() -> inmediata.isShowing()));
		enEDT(() -> { inmediata.setSelected(true); return null; });
		clic(w, "Siguiente >");
		aLaVista(w, "Guardar");
		clic(w, "Guardar");
		assertNotNull(esperar(() -> (Boolean) campo(w, "saved")), "la nota guardada");
		clic(w, "TERMINAR");
		responder("No ha impreso", null, "Yes");
		assertEquals("false 1 0", esperar(() -> ((facturacion.ent.NotaVenta) campo(w, "salesNote")).clientId == 0 && (Integer) campo(w, "wizardStep") == 0
				? campo(w, "saved") + " " + ((facturacion.ent.NotaVenta) campo(w, "salesNote")).branchId + " " + ((JTextField) campo(w, "nameField")).getText().length() : null));
		enEDT(() -> { w.dispose(); return null; });
	}

	// El botón con ese texto, cuando se muestra.
	static void aLaVista(Window w, String texto) throws Exception {
		assertNotNull(esperar(() -> buscar(w, h -> h instanceof javax.swing.AbstractButton && h.isShowing() && texto.equals(((javax.swing.AbstractButton) h).getText()))), texto);
	}

	// Entrega Programada: la dirección del cliente lleva su comuna, "Los Militares 5150, Las Condes" (quedaba "Los Militares 5150, ": la ventana lee
	// districtId y el servidor llenaba sólo communeId).
	@Test
	void entregaProgramadaMuestraLaComunaDelCliente() throws Exception {
		EventQueue.invokeLater(() -> new DeliveryScheduleDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Entrega Programada");
		accion(w, "selectClient");
		elegir(dialogo("Seleccione Cliente"), "Constructora Los Robles Ltda");
		assertEquals("Los Militares 5150, Las Condes", esperar(() -> { String t = ((JTextField) campo(w, "addressField")).getText(); return t.length() > 0 ? t : null; }));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Entrega Programada, "otro": Seleccione Sucursal muestra la sucursal con su nombre bajo "Nombre" y su dirección bajo "Dirección" (estaban cruzados), y
	// la entrega queda con su dirección.
	@Test
	void entregaProgramadaEligeOtraSucursalPorNombreYDireccion() throws Exception {
		EventQueue.invokeLater(() -> new DeliveryScheduleDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Entrega Programada");
		accion(w, "selectClient");
		elegir(dialogo("Seleccione Cliente"), "Constructora Los Robles Ltda");
		esperar(() -> ((JTextField) campo(w, "addressField")).getText().length() > 0);
		accion(w, "selectAddress");
		Window s = dialogo("Seleccione Sucursal");
		JTable t = (JTable) campo(s, "tabla");
		assertEquals("Nombre Obra Vitacura | Direcci\u00f3n Av. Kennedy 9000", esperar(() -> t.getRowCount() == 1
				? t.getColumnName(1) + " " + t.getValueAt(0, 1) + " | " + t.getColumnName(2) + " " + t.getValueAt(0, 2) : null));
		elegir(s, "Obra Vitacura");
		assertEquals("Av. Kennedy 9000, Providencia", esperar(() -> { String a = ((JTextField) campo(w, "addressField")).getText(); return a.startsWith("Av.") ? a : null; }));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Entrega Programada, el detalle de un producto, "usar precio de venta": abre la Selección de Precio del cliente (ClassCastException: la entrega se
	// leía como una Nota de Venta).
	@Test
	void entregaProgramadaUsaPrecioDeVenta() throws Exception {
		facturacion.ent.Delivery e = new facturacion.ent.Delivery();
		e.clientId = 2;
		facturacion.ent.DocumentLine l = linea("1", "10000");
		EventQueue.invokeLater(() -> new ProductLineDialog((javax.swing.JDialog) null, false, l, e, 3));
		Window d = dialogo("Detalle del Producto en el Documento");
		accion(d, "pickUnitPrice");
		Window p = dialogo("Selecci\u00f3n de Precio");
		enEDT(() -> { p.dispose(); d.dispose(); return null; });
	}
}
