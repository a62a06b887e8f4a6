package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Invoice;
import reutil.SCon;

// Emisión y Consulta de Boleta contra el servidor prendido aquí, como en Boletas15Test y Boletas16Test, de cuyas ayudas se sirve.
class Boletas17Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Martillo carpintero')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, TipoItem) VALUES(6, 'S1', 'Instalación', 4)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 6, 0, 5000, 5950)");
	}

	// La boleta de 2 Martillos (23.800) pagada con TC 10.000 y efectivo 13.800, partida: Consulta de Boleta muestra del C.P.E.
	// (10.000, guardado primero) y de la boleta (13.800) el SubTotal 23.800, su Total más su Dcto global con IVA (daba 21.597 y 22.203: el Total más
	// el descuento neto).
	@Test
	void partesDeBoletaPartidaMuestranSuSubTotal() throws Exception {
		Window[] v = Boletas15Test.partida(false);
		Invoice d = (Invoice) campo(v[0], "document"), c = (Invoice) campo(v[1], "document");
		esperar(() -> c.id != 0);
		for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
		reutil.Informe partes = SCon.getAparte(AppContext.Session, "SELECT Numero, Tipo FROM Documento WHERE Id IN (" + d.id + ", " + c.id + ") ORDER BY Id");
		String leidos = "";
		for (int i = 0; i < partes.size(); i++) {
			int n = partes.getInt(i, 0), tipo = partes.getInt(i, 1);
			EventQueue.invokeLater(() -> new ReceiptViewDialog((javax.swing.JDialog) null, false, n, tipo));
			Window w = dialogo("Consulta de Boleta");
			esperar(() -> ((javax.swing.JTextField) campo(w, "totalField")).getText().length() > 0);
			leidos += textos(w, "subtotalField", "totalField") + " | ";
			enEDT(() -> { w.dispose(); return null; });
		}
		assertEquals("23800 10.000 | 23800 13.800 | ", leidos);
	}

	// La boleta de 2 Martillos (23.800), EFECTIVO JUSTO: su pago es efectivo, TOTAL EFECTIVO 23.800 y TOTAL OTRAS FORMAS 0
	// (el pago iba sin tipo: 0 y 23.800).
	@Test
	void efectivoJustoEsEfectivo() throws Exception {
		Window b = boletaEnPago();
		paso(b, "EFECTIVO JUSTO");
		esperar(() -> !boton(b, "EFECTIVO JUSTO").isShowing());
		String leidos = textos(b, "txtTotalEfectivo", "txtTotalOtrasFormas");
		enEDT(() -> { b.dispose(); return null; });
		assertEquals("23.800 0", leidos);
	}

	// BOLETA EXENTA de Los Robles con 2 Martillos y el servicio S1 (5.000): el servicio entra exento, SubTotal y Total 25.000, y
	// Siguiente pasa a la falta de crédito (el servicio entraba afecto, los totales mostraban sólo su neto, 5.000, y Siguiente decía "En Boleta
	// EXENTA no debe haber NETO.").
	@Test
	void boletaExentaConProductoYServicio() throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JFrame) null, false, 0));
		Window b = dialogo("Emisión de Boleta");
		cliente(b, "BUSCAR");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(b, "rbBoletaExenta")).setSelected(true); return null; });
		paso(b, "Siguiente >");
		paso(b, "Producto");
		cantidad("2");
		elegir(dialogo("Seleccione Producto"), "P1");
		paso(dialogo("Detalle del Producto en el Documento"), "Aceptar");
		paso(b, "Servicio");
		cantidad("1");
		elegir(dialogo("Seleccione Servicio"), "S1");
		paso(dialogo("Detalle del Servicio en el Documento"), "Aceptar");
		esperar(() -> ((JTable) campo(b, "tablaDetalles")).getRowCount() == 2);
		String totales = textos(b, "txtSubtotal", "txtTotal");
		paso(b, "Siguiente >");
		Window credito = esperar(() -> ventana(javax.swing.JDialog.class, "Saldo de CRÉDITO INSUFICIENTE"));
		for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
		assertEquals("25000 25000", totales);
		assertNotNull(credito, "la falta de crédito, tras el paso de las líneas");
	}

	// Con "Permitir OMITIR CLIENTE", "Usar Modalidad Campo Código Rápido", "Al agregar detalle, preguntar Producto primero" y
	// "Mostrar Precios al Buscar Producto/Servicio" (Opciones sobre Boletas de Venta) y "Subdividir botón de descuento en % y $" (Opciones sobre
	// Documentos de Venta): Emisión de Boleta pasa sin cliente a sus líneas, con el campo CÓDIGO y "Dcto en %" y "Dcto en $", y Producto abre la
	// búsqueda, con el precio, sin pedir antes la cantidad (ninguna se leía: "Debe indicar el Cliente."); P1 en el campo CÓDIGO entra a su precio
	// neto, 10.000, como las demás líneas (entraba a 11.900).
	@Test
	void opcionesDeEmisionDeBoleta() throws Exception {
		opciones(1);
		try {
			EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JFrame) null, false, 0));
			Window b = dialogo("Emisión de Boleta");
			paso(b, "Siguiente >");
			assertNotNull(esperar(() -> boton(b, "Servicio").isShowing()), "las líneas, sin cliente");
			String leidos = enEDT(() -> ((javax.swing.JPanel) campo(b, "customerPanel")).isShowing() + " " + boton(b, "Dcto en %").isShowing() + " "
					+ boton(b, "Dcto en $").isShowing() + " " + boton(b, "Descuento").isShowing());
			paso(b, "Producto");
			Window s = dialogo("Seleccione Producto");
			JTable t = (JTable) buscar(s, h -> h instanceof JTable);
			leidos += " " + esperar(() -> t.getRowCount() > 0 ? t.getColumnName(4) + " " + t.getValueAt(0, 4) : null);
			paso(s, "Cancelar");
			escribir(b, "txtCodigo", "P1");
			accion(b, "agregarProductoPorCodigo");
			JTable d = (JTable) campo(b, "tablaDetalles");
			leidos += " " + esperar(() -> d.getRowCount() == 1 ? d.getValueAt(0, 4) : null);
			for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
			assertEquals("true true true false $ Precio U. 10000 10.000", leidos);
		} finally {
			opciones(0);
		}
	}

	// Esas cinco opciones marcadas (1) o no (0), como las guardan sus ventanas.
	static void opciones(int valor) throws Exception {
		for (String o : new String[] {"permitirOmitirClienteBV", "codigoRapidoBV", "pedirProductoPrimeroBV", "mostrarPreciosAlBuscarPOSB", "subdividirBotonDescuento"})
			SCon.ejecutarAparte(AppContext.Session, "MERGE INTO Opcion(Nombre, Valor) KEY(Nombre) VALUES('" + o + "', " + valor + ")");
	}
}
