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
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Las listas de precios global y parcial de un cliente en Emisión de Boleta, Cotización y Nota de Venta, y la marca
// "Permite ponderamiento de precios según cantidad" de las Listas GLOBALES y PARCIALES, contra el servidor prendido aquí.
class Listas18Test {

	@TempDir static Path carpeta;

	// Los Robles con la lista parcial "Parcial Constructoras" (P1 a 30.000; en LISTA BASE, 35.000; P2 sólo en LISTA BASE), Juan Perez sin lista
	// parcial; LISTA BASE y la parcial ponderables y visibles, LISTA BASE con sus netos redondeados y la parcial con QM margen.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO ListaPrecios(Id, Nombre, Tipo, Ponderable, Visible, Prioridad) VALUES(2, 'Parcial Constructoras', 1, 1, 1, 3)",
				"UPDATE ListaPrecios SET Ponderable=1, Visible=1, RedondeoNetos=1 WHERE Id=1",
				"INSERT INTO Cliente(Id, Nombre, Rut, IdListaParcial) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 2), (3, 'Juan Perez Soto', '12.345.678-5', 0)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor'), (6, 'P2', 'Caja de tornillos')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 1, 35000, 41650), (2, 5, 1, 30000, 35700), (1, 6, 1, 4500, 5355)");
	}

	// Las listas que ofrece Seleccione Lista de Precios; la que tiene ese nombre, elegida y Aceptar (si no la ofrece, la ventana se cierra).
	static String listaElegida(String lista) throws Exception {
		Window d = dialogo("Seleccione Lista de Precios");
		return enEDT(() -> {
			JList<?> l = (JList<?>) campo(d, "priceList");
			String ofrece = "";
			for (int i = 0; i < l.getModel().getSize(); i++) {
				ofrece += "[" + l.getModel().getElementAt(i) + "]";
				if (lista.equals("" + l.getModel().getElementAt(i))) l.setSelectedIndex(i);
			}
			if (l.getSelectedIndex() >= 0) ((AbstractButton) campo(d, "acceptButton")).doClick();
			else d.dispose();
			return ofrece;
		});
	}

	// Emisión de Boleta de Juan Perez: Global LISTA BASE, Parcial vacío; el "..." de Parcial ofrece la lista parcial y la deja en Parcial; su
	// "x" la quita de Parcial (f362bc5e dio a los campos los nombres cambiados: LISTA BASE quedaba en Parcial; y el "..." de Parcial ofrecía las
	// listas globales, TYPE_SECONDARY 0).
	@Test
	void boletaMuestraYCambiaSuListaParcial() throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog((JFrame) null, false, 0));
		Window b = dialogo("Emisión de Boleta");
		clic(b, "BUSCAR");
		elegir(dialogo("Seleccione Cliente"), "Juan Perez Soto");
		paso(b, "Siguiente >");
		esperar(() -> ((JTextField) campo(b, "txtListaPreciosGlobal")).getText().length() + ((JTextField) campo(b, "txtListaPreciosParcial")).getText().length() > 0);
		String leidos = textos(b, "txtListaPreciosGlobal") + "|" + textos(b, "txtListaPreciosParcial");
		accion(b, "selectPriceList");
		leidos += " " + listaElegida("Parcial Constructoras") + " " + textos(b, "txtListaPreciosGlobal") + "|" + textos(b, "txtListaPreciosParcial");
		accion(b, "clearCustomer");
		esperar(() -> campo(b, "client2") == null);
		leidos += " " + textos(b, "txtListaPreciosGlobal") + "|" + textos(b, "txtListaPreciosParcial");
		enEDT(() -> { b.dispose(); return null; });
		assertEquals("LISTA BASE| [Parcial Constructoras] LISTA BASE|Parcial Constructoras LISTA BASE|", leidos);
	}

	// Seguimiento d. Despacho a Cliente de Los Robles (con dirección y comuna, que pide): Global LISTA BASE, Parcial su lista parcial; su "x" la quita
	// de Parcial y su "..." la ofrece y la deja allí (ofrecía las listas globales, PriceList.ORIGEN 0).
	@Test
	void despachoOfreceLaListaParcial() throws Exception {
		reutil.SCon.ejecutarAparte(facturacion.app.AppContext.Session, "MERGE INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"UPDATE Cliente SET Direccion='Av. Apoquindo 4500', IdComuna=1 WHERE Id=2");
		EventQueue.invokeLater(() -> new DocumentDialog((JFrame) null, false));
		Window d = dialogo("Despacho a Cliente");
		cliente(d, "BUSCAR");
		paso(d, "Siguiente >");
		esperar(() -> ((JTextField) campo(d, "primaryDocField")).getText().length() > 0);
		String leidos = textos(d, "primaryDocField") + "|" + textos(d, "secondaryDocField");
		accion(d, "clearRefA");
		esperar(() -> campo(d, "notaOrigen") == null);
		leidos += " " + textos(d, "primaryDocField") + "|" + textos(d, "secondaryDocField");
		accion(d, "selectRefA");
		leidos += " " + listaElegida("Parcial Constructoras") + " " + textos(d, "primaryDocField") + "|" + textos(d, "secondaryDocField");
		enEDT(() -> { d.dispose(); return null; });
		assertEquals("LISTA BASE|Parcial Constructoras LISTA BASE| [Parcial Constructoras] LISTA BASE|Parcial Constructoras", leidos);
	}

	// Emisión de Cotización de Los Robles: Parcial muestra su lista parcial, P1 entra a 30.000 y Listo! no lo toma por precio bajo (pasa a la
	// falta de crédito); Emisión de Nota de Venta también la muestra (el servidor no daba la lista parcial: Parcial vacío, P1 a 35.000; y revisaba los
	// precios sólo con LISTA BASE: "Hay Precios MUY BAJOS").
	@Test
	void cotizacionYNotaConLaListaParcialDelCliente() throws Exception {
		Window c = Cotizaciones6Test.cotizacion();
		String leidos = textos(c, "partialPriceListField");
		Window e = producto(c, "2", "P1");
		leidos += " " + textos(e, "priceField");
		clic(e, "Aceptar");
		esperar(() -> ((facturacion.ent.Quote) campo(c, "quote")).getLines().size() == 1);
		clic(c, "Listo!");
		Window siguiente = esperar(() -> { Window w = ventana(javax.swing.JDialog.class, "Hay Precios MUY BAJOS"); return w != null ? w : ventana(javax.swing.JDialog.class, "Saldo de CRÉDITO INSUFICIENTE"); });
		leidos += " " + ((java.awt.Dialog) siguiente).getTitle();
		for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
		Window n = notaDeVenta();
		leidos += " | " + textos(n, "partialListField");
		enEDT(() -> { n.dispose(); return null; });
		assertEquals("Parcial Constructoras 30000 Saldo de CRÉDITO INSUFICIENTE | Parcial Constructoras", leidos);
	}

	// La ventana que abre abrir, con la lista de ese nombre elegida con Buscar.
	static Window conLista(java.util.concurrent.Callable<Window> abrir, String lista) throws Exception {
		Window w = abrir.call();
		clic(w, "Buscar");
		listaElegida(lista);
		esperar(() -> boton(w, "Modificar").isEnabled());
		return w;
	}

	// Las marcas (casillas o botones de opción, "nombre=true|false") de la lista en su ventana, puestas así con Modificar y Guardar, como se leen al
	// abrirla de nuevo.
	static String marcaGuardada(java.util.concurrent.Callable<Window> abrir, String lista, String... marcas) throws Exception {
		Window w = conLista(abrir, lista);
		clic(w, "Modificar");
		esperar(() -> boton(w, "Guardar").isEnabled());
		for (String m : marcas) enEDT(() -> { ((AbstractButton) campo(w, m.split("=")[0])).setSelected(Boolean.parseBoolean(m.split("=")[1])); return null; });
		clic(w, "Guardar");
		esperar(() -> !boton(w, "Guardar").isEnabled());
		enEDT(() -> { w.dispose(); return null; });
		Window v = conLista(abrir, lista);
		String leidas = "";
		for (String m : marcas) leidas += (leidas.isEmpty() ? "" : " ") + enEDT(() -> ((AbstractButton) campo(v, m.split("=")[0])).isSelected());
		enEDT(() -> { v.dispose(); return null; });
		return leidas;
	}

	// Definición de Listas de Precios GLOBALES (LISTA BASE) y PARCIALES (Parcial Constructoras), ponderables: desmarcada, guardada y abierta
	// de nuevo queda desmarcada; marcada otra vez, marcada (la desmarca no se guardaba: de los cuatro nombres de Ponderable, leídos en 1, el servidor
	// guardaba el primero distinto de 0).
	@Test
	void ponderableSeDesmarcaYSeMarca() throws Exception {
		String leidos = marcaGuardada(Listas18Test::global, "LISTA BASE", "cbPonderable=false") + " "
				+ marcaGuardada(Listas18Test::global, "LISTA BASE", "cbPonderable=true") + " | "
				+ marcaGuardada(Listas18Test::parcial, "Parcial Constructoras", "weightedPricesCheck=false") + " "
				+ marcaGuardada(Listas18Test::parcial, "Parcial Constructoras", "weightedPricesCheck=true");
		assertEquals("false true | false true", leidos);
	}

	static Window global() throws Exception {
		EventQueue.invokeLater(() -> new PriceListDialog2((JFrame) null, false, -1));
		return dialogo("Definición de Listas de Precios GLOBALES");
	}

	static Window parcial() throws Exception {
		EventQueue.invokeLater(() -> new PartialPriceListDialog((JFrame) null, false));
		return dialogo("Definición de Listas de Precios PARCIALES");
	}

	// Lista de Precios (modificación), "Copiar Productos a otra Lista..." de P2 (sólo en LISTA BASE, 4.500): el destino
	// ofrece también la lista parcial y P2 entra en ella a 4.500 (ofrecía sólo las listas globales, TIPO_LISTA 0: ninguna ventana daba productos a
	// una lista parcial).
	@Test
	void copiarProductosAUnaListaParcial() throws Exception {
		EventQueue.invokeLater(() -> new CopiarProductosDialog((javax.swing.JDialog) null, true, 1, new java.util.Vector<>(java.util.List.of(6))));
		assertEquals("[LISTA BASE][Parcial Constructoras]", listaElegida("Parcial Constructoras"));
		clic(dialogo("Copia de Productos seleccionados a otra Lista"), "Copiar");
		responder("Listo.", null, "OK");
		assertEquals(0, new java.math.BigDecimal(4500).compareTo(facturacion.app.AppContext.DataAccess.getItemLine(facturacion.app.AppContext.Session, 2, 6).netPrice));
	}

	// Seguimiento b. Las mismas ventanas: LISTA BASE en "No se muestra" y sin "Precios Netos", Parcial Constructoras en "No se muestra" y QM
	// "Precio", guardadas y abiertas de nuevo, quedan así (volvían "Siempre se muestra", con netos y QM margen: de los nombres de Visible,
	// RedondeoNetos y Prioridad, leídos iguales, el servidor guardaba el primero distinto de 0 y no el que escribe la ventana).
	@Test
	void visibilidadRedondeoYPrioridadSeGuardan() throws Exception {
		assertEquals("true false | true true", marcaGuardada(Listas18Test::global, "LISTA BASE", "notShownRadio=true", "cbNetos=false") + " | "
				+ marcaGuardada(Listas18Test::parcial, "Parcial Constructoras", "hiddenRadio=true", "priceRadio=true"));
	}

	// Seguimiento c. Definición de Listas de Precios PARCIALES, Agregar (Lista BASE) "Parcial Nueva", Guardar, Modificar, Guardar: queda activa,
	// como pide Emisión de Boleta para dar PsC (quedaba con Activa 0: ninguna ventana marca active).
	@Test
	void listaNuevaQuedaActiva() throws Exception {
		Window w = parcial();
		clic(w, "Agregar");
		paso(dialogo("Lista Base o Derivada?"), "Aceptar");
		esperar(() -> boton(w, "Guardar").isEnabled());
		enEDT(() -> { ((JTextField) campo(w, "nameField")).setText("Parcial Nueva"); ((JTextField) campo(w, "productMarginField")).setText("20"); return null; });
		for (String b : new String[] { "Guardar", "Modificar", "Guardar" }) {
			clic(w, b);
			esperar(() -> boton(w, "Guardar").isEnabled() == b.equals("Modificar"));
		}
		int id = ((facturacion.ent.PriceList) campo(w, "priceList")).id;
		enEDT(() -> { w.dispose(); return null; });
		int activa = facturacion.app.AppContext.DataAccess.getPriceList(facturacion.app.AppContext.Session, id, false).active;
		facturacion.app.AppContext.DataAccess.deletePriceList(facturacion.app.AppContext.Session, id); // las otras pruebas ofrecen sólo Parcial Constructoras
		assertEquals(1, activa);
	}
}
