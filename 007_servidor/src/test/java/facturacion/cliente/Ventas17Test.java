package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.SCon;

// Lo que las ventanas de ventas muestran de la nota anterior, del cliente, de sus
// listas y lugares de entrega y de las opciones guardadas, contra el servidor prendido aquí.
class Ventas17Test {

	@TempDir static Path carpeta;

	// Rio Claro, de Machali (ciudad RANCAGUA), con la lista parcial "Parcial Constructoras" y su lugar de entrega en Talca (ciudad TALCA); LISTA BASE
	// y la parcial con "Permite ponderamiento de precios según cantidad".
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Ciudad(Id, Nombre) VALUES(1, 'RANCAGUA'), (2, 'TALCA')",
				"INSERT INTO Comuna(Id, Nombre, IdCiudad) VALUES(1, 'Machali', 1), (2, 'Talca', 2)",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, IdListaParcial) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1', 'Camino Coya 1200', 1, "
						+ "'Construccion', 2)",
				"INSERT INTO LugarEntregaCliente(Id, Nombre, IdCliente, Direccion, IdComuna) VALUES(1, 'Obra Talca', 2, 'Ruta 115 km 3', 2)",
				"INSERT INTO ListaPrecios(Id, Nombre, Tipo, Ponderable) VALUES(2, 'Parcial Constructoras', 1, 1)", "UPDATE ListaPrecios SET Ponderable=1 WHERE Id=1");
	}

	// La opción guardada con ese nombre y valor, como la guarda su ventana de opciones.
	static void opcion(String nombre, int valor) throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "MERGE INTO Opcion(Nombre, Valor) KEY(Nombre) VALUES('" + nombre + "', " + valor + ")");
	}

	// Emisión de Nota de Venta con Cond. de Entrega, Lugar de Entrega, Fecha de Entrega y O.C. con su fecha en Más Datos: la nota
	// siguiente (Cancelar, que empieza otra como TERMINAR) los trae vacíos (quedaban los de la anterior, que la nota nueva no tiene).
	@Test
	void notaSiguienteSinLosMasDatosDeLaAnterior() throws Exception {
		EventQueue.invokeLater(() -> new SalesNoteDialog((JFrame) null, false));
		Window w = dialogo("Emisi\u00f3n de Nota de Venta");
		String[] campos = { "deliveryTermsField", "deliveryPlaceField", "deliveryDateField", "purchaseOrderField", "purchaseDateField" };
		String[] valores = { "Retira en bodega", "Obra Talca norte", "29-12-2026", "OC-501", "15-12-2026" };
		enEDT(() -> { for (int i = 0; i < campos.length; i++) ((JTextField) campo(w, campos[i])).setText(valores[i]); return null; });
		accion(w, "cancelActionPerformed");
		String leidos = textos(w, campos);
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("", leidos);
	}

	// Factura de Compra (emitida por cliente), BUSCAR Rio Claro: Parcial muestra su lista parcial (vacía: el servidor no daba
	// IdListaParcial).
	@Test
	void facturaDeCompraDeClienteMuestraSuListaParcial() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog4((JFrame) null, false));
		Window w = esperar(() -> { avisos(); return ventana(PurchaseInvoiceDialog4.class, null); });
		accion(w, "searchClient");
		elegir(dialogo("Seleccione Cliente"), "Constructora Rio Claro SpA");
		assertNotNull(esperar(() -> campo(w, "globalPriceList")), "el cliente cargado");
		String parcial = textos(w, "partialPriceListField");
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("Parcial Constructoras", parcial);
	}

	// Emisión de Cotización de Rio Claro con LISTA BASE ponderable: PxC habilitada y marcada (deshabilitada: la ventana lee
	// quantityPricing, que el servidor no daba).
	@Test
	void cotizacionConListaPonderableUsaPxC() throws Exception {
		EventQueue.invokeLater(() -> new QuoteDialog((JFrame) null, false));
		Window c = dialogo("Cotizaci\u00f3n");
		clic(c, "BUSCAR");
		elegir(dialogo("Seleccione Cliente"), "Constructora Rio Claro SpA");
		assertNotNull(esperar(() -> campo(c, "globalPriceList")), "el cliente cargado");
		String pxc = enEDT(() -> { AbstractButton b = (AbstractButton) campo(c, "pxcCheck"); return b.isEnabled() + " " + b.isSelected(); });
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("true true", pxc);
	}

	// Emisión de Orden de Trabajo por Horas de Rio Claro: su Dirección lleva la ciudad del cliente, y la de su lugar de entrega
	// ("l.e.") la del lugar (quedaban "Camino Coya 1200, " y "Ruta 115 km 3, ": el servidor no daba cityId).
	@Test
	void ordenPorHorasConLaCiudadDeLaDireccion() throws Exception {
		Window d = OrdenesTrabajo9Test.ordenPorHoras();
		String cliente = textos(d, "txtAddress");
		accion(d, "pickContact");
		elegir(dialogo("Seleccione Lugar de Entrega"), "Ruta 115 km 3");
		String lugar = textos(d, "txtAddress");
		enEDT(() -> { d.dispose(); return null; });
		assertEquals("Camino Coya 1200, RANCAGUA | Ruta 115 km 3, TALCA", cliente + " | " + lugar);
	}

	// Con "Permitir omitir Cliente", Emisión de Nota de Venta sin cliente, Siguiente: pasa a los datos de venta con la lista del
	// cliente genérico (no pasaba: NullPointerException, el servidor no daba la lista ni la condición de pago por defecto).
	@Test
	void notaDeVentaSinCliente() throws Exception {
		opcion("omitirClienteNV", 1);
		EventQueue.invokeLater(() -> new SalesNoteDialog((JFrame) null, false));
		Window w = dialogo("Emisi\u00f3n de Nota de Venta");
		clic(w, "Siguiente >");
		String lista = esperar(() -> (Integer) campo(w, "wizardStep") == 1 ? ((JTextField) campo(w, "globalListField")).getText() : null);
		enEDT(() -> { w.dispose(); return null; });
		opcion("omitirClienteNV", 0);
		assertEquals("LISTA BASE", lista);
	}

	// "Usar Modalidad Campo Código Rápido" (Opciones de Guías de Despacho) y "priorizar último precio" (Opciones sobre Documentos de
	// Venta): Despacho a Cliente muestra su campo CÓDIGO: con U.P. marcada, y Emisión de Nota de Venta U.P. marcada (ninguna: el servidor no las daba).
	@Test
	void codigoRapidoYUltimoPrecio() throws Exception {
		opcion("campoCodigoRapidoGV", 1);
		opcion("usarUltimoPrecio", 1);
		EventQueue.invokeLater(() -> new DocumentDialog((JFrame) null, false));
		Window g = dialogo("Despacho a Cliente");
		String guia = enEDT(() -> ((java.awt.Component) campo(g, "detailPanel")).isVisible() + " " + ((AbstractButton) campo(g, "batchCheck")).isSelected());
		EventQueue.invokeLater(() -> new SalesNoteDialog((JFrame) null, false));
		Window n = dialogo("Emisi\u00f3n de Nota de Venta");
		String nota = enEDT(() -> "" + ((AbstractButton) campo(n, "lastPriceCheck")).isSelected());
		enEDT(() -> { g.dispose(); n.dispose(); return null; });
		opcion("campoCodigoRapidoGV", 0);
		opcion("usarUltimoPrecio", 0);
		assertEquals("true true true", guia + " " + nota);
	}
}
