package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Invoice;
import reutil.SCon;

// Emisión y Consulta de Boleta contra el servidor prendido aquí, como en Boletas6Test, de cuyas ayudas se sirve.
class Boletas15Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Martillo carpintero')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Rosa Vidal')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'RV')");
	}

	// Boleta C/IVA electrónica de 2 Martillos con Comentario "Boleta mixta", en efectivo, en su último paso: la vista previa se dibuja
	// entera (daba NullPointerException en ParteTransporte, que con un comentario lee el transporte: el de la boleta era null, y la página
	// quedaba cortada tras las líneas).
	@Test
	void vistaPreviaDeBoletaElectronicaSeDibujaEntera() throws Exception {
		Window b = electronica();
		escribir(b, "txtComentario", "Boleta mixta");
		hastaMasDatos(b);
		paso(b, "Siguiente >");
		paso(b, "EFECTIVO JUSTO");
		paso(b, "Guardar");
		javax.swing.JPanel p = (javax.swing.JPanel) campo(b, "panelPreviewElectronica");
		assertNotNull(campo(campo(b, "pageFitter"), "documento"), "la boleta en la vista previa");
		enEDT(() -> { java.awt.image.BufferedImage i = new java.awt.image.BufferedImage(600, 800, java.awt.image.BufferedImage.TYPE_INT_RGB);
			p.setSize(600, 800); p.doLayout(); p.paint(i.getGraphics()); return null; });
		enEDT(() -> { b.dispose(); return null; });
	}

	// La boleta electrónica pagada con TC 10.000 y efectivo 13.800, partida: en la primera ventana (la de efectivo, boleta electrónica),
	// Corregir… 950 la renumera (buscaba una boleta no electrónica: "No existe el documento").
	@Test
	void boletaPartidaSeCorrigeEnSuPrimeraVentana() throws Exception {
		Window[] v = partida(false);
		Invoice d = (Invoice) campo(v[0], "document");
		paso(v[0], "Corregir...");
		responder("Nuevo número", "950", "OK");
		responder("Está seguro", null, "Yes");
		responder("Desea al mismo tiempo ANULAR", null, "No");
		Object leido = esperar(() -> { avisos(); return "39|950".equals(SCon.getAparte(AppContext.Session, "SELECT Tipo||'|'||Numero FROM Documento WHERE Id=" + d.id).get(0, 0)) ? true : null; });
		for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
		assertNotNull(leido, "boleta electrónica 950");
	}

	// La boleta partida con la vendedora Rosa Vidal (elegida en Más Datos): la segunda ventana (el C.P.E.) muestra en Más Datos su período,
	// el de la primera, y su vendedora (Período Contable quedaba vacío y Vendedor decía "(oficina)").
	@Test
	void segundaVentanaMuestraSuPeriodoYVendedor() throws Exception {
		Window[] v = partida(true);
		String periodo = textos(v[0], "txtPeriodoContable"), leidos = textos(v[1], "txtPeriodoContable", "txtVendedor");
		for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
		assertFalse(periodo.isEmpty());
		assertEquals(periodo + " Rosa Vidal", leidos);
	}

	// Atención "Pedro Test" escrita en Más Datos, de vuelta al cliente y elegido otra vez: Atención queda, y Canal de Venta muestra el
	// canal del cliente (Atención se vaciaba: tomaba el canal del cliente).
	@Test
	void clienteElegidoOtraVezDejaAtencion() throws Exception {
		Window b = boletaDeNota();
		hastaMasDatos(b);
		escribir(b, "txtAtencion", "Pedro Test");
		for (int i = 0; i < 2; i++) paso(b, "< Atrás");
		esperar(() -> boton(b, "BUSCAR").isShowing());
		cliente(b, "BUSCAR");
		assertNotNull(esperar(() -> ((javax.swing.JTextField) campo(b, "txtNombre")).getText().equals("Constructora Los Robles Ltda") ? true : null));
		String leidos = textos(b, "txtAtencion", "txtCanalVenta");
		enEDT(() -> { b.dispose(); return null; });
		assertEquals("Pedro Test ", leidos);
	}

	// Consulta de Boleta, Modificar: Atención, Cotización, Despacho a, O.C. y Comentario nuevos, Guardar; reabierta los muestra todos
	// (Cotización, Despacho a y O.C. volvían como antes: saveInvoice no los grababa).
	@Test
	void consultaDeBoletaGuardaSusCincoDatos() throws Exception {
		int n = boleta(0);
		Window c = consultaDeBoleta(n);
		enEDT(() -> { ((javax.swing.JButton) campo(c, "btnModify")).doClick(); return null; });
		String[][] datos = {{"attentionField", "Maria Soto MOD"}, {"quoteField", "8"}, {"dispatchField", "Bodega Centro MOD"}, {"orderField", "OC-889-MOD"},
				{"commentField", "Segunda boleta MOD"}};
		for (String[] s : datos) escribir(c, s[0], s[1]);
		enEDT(() -> { ((javax.swing.JButton) campo(c, "btnSave")).doClick(); c.dispose(); return null; });
		Window d = consultaDeBoleta(n);
		String leidos = textos(d, "attentionField", "quoteField", "dispatchField", "orderField", "commentField");
		enEDT(() -> { d.dispose(); return null; });
		assertEquals("Maria Soto MOD 8 Bodega Centro MOD OC-889-MOD Segunda boleta MOD", leidos);
	}

	// Emisión de Boleta de 2 Martillos (23.800) para Los Robles como BOLETA C/IVA ELECTRÓNICA, en el paso de sus líneas.
	static Window electronica() throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog(new javax.swing.JDialog(), false, 2, martillos()));
		Window b = dialogo("Emisión de Boleta");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(b, "rbBoletaConIvaElectronica")).setSelected(true); return null; });
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		return b;
	}

	// Esa boleta (con la vendedora Rosa Vidal, elegida en Más Datos, o no) pagada con TC 10.000 y efectivo 13.800 y guardada: la primera ventana
	// (la boleta de efectivo, guardada) y la segunda (el C.P.E.).
	static Window[] partida(boolean vendedora) throws Exception {
		Window b = electronica();
		hastaMasDatos(b);
		if (vendedora) {
			EventQueue.invokeLater(((javax.swing.JButton) campo(b, "btnBuscarVendedor"))::doClick);
			elegir(dialogo("Seleccione Vendedor"), "Rosa Vidal");
			esperar(() -> ((javax.swing.JTextField) campo(b, "txtVendedor")).getText().length() > 0);
		}
		paso(b, "Siguiente >");
		if ("stock".equals(esperar(() -> boton(b, "TARJ.CRÉDITO").isShowing() ? "pagos" : boton(b, "Cambiar Modo").isShowing() ? "stock" : null))) paso(b, "Siguiente >"); // con "Emitir BOLETA", su paso de stock
		pagoPartido(b);
		Invoice d = (Invoice) campo(b, "document");
		assertNotNull(esperar(() -> { avisos(); return d.id != 0; }), "la boleta guardada");
		Window c = esperar(() -> { for (Window w : Window.getWindows()) if (w != b && w.isShowing() && w instanceof java.awt.Dialog && "Emisión de Boleta".equals(((java.awt.Dialog) w).getTitle())) return w; return null; });
		return new Window[] {b, c};
	}

	// Paga 10.000 con TC (cuenta CAJA) y 13.800 en efectivo, y la guarda: la boleta se parte en una boleta y un C.P.E.
	static void pagoPartido(Window b) throws Exception {
		paso(b, "TARJ.CRÉDITO");
		Window t = dialogo("Datos del Pago con T.Crédito");
		escribir(t, "amountField", "10000");
		clic(t, "...");
		elegir(dialogo("Seleccione Cuenta"), "CAJA");
		paso(t, "Aceptar");
		paso(b, "EFECTIVO");
		Window e = dialogo("Ingrese el Monto");
		escribir(e, "montoField", "13800");
		paso(e, "Aceptar");
		paso(b, "Siguiente >");
		paso(b, "Guardar");
		responder("Como hay pagos con y sin tarjeta", null, "OK");
	}
}
