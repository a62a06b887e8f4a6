package facturacion.cliente;

import static facturacion.cliente.ConsultaGuia7Test.consulta;
import static facturacion.cliente.ConsultaGuia7Test.guardar;
import static facturacion.cliente.ConsultaGuia7Test.pulsar;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DispatchGuide;

// Lo que la Consulta de Guía de Despacho emitida y Despacho a Cliente escriben de una guía y el servidor no guardaba.
class GuiasCliente16Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, "
				+ "'Construcción', 10000000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO EmpresaTransporte(Id, Nombre, NombreCorto) VALUES(1, 'Transportes Cordillera Ltda', 'Cordillera'), (2, 'Transportes Austral SpA', 'Austral')",
				"INSERT INTO VehiculoDespacho(Id, Patente, Modelo) VALUES(1, 'ABCD12', 'Camion Hyundai HD78')");
	}

	static void cerrar(Window w) throws Exception {
		enEDT(() -> { w.dispose(); return null; });
	}

	interface Cambios { void en(Window c) throws Exception; }

	// La Consulta de esa guía, Modificar, esos cambios, Guardar.
	static void modificar(DispatchGuide g, Cambios cambios) throws Exception {
		Window c = consulta(g);
		pulsar(c, "btnEdit");
		cambios.en(c);
		pulsar(c, "btnSave");
		esperar(() -> !((javax.swing.JButton) campo(c, "btnSave")).isEnabled());
		cerrar(c);
	}

	// Despacho a Cliente, "Guía de Despacho (REHACER)" de esa guía, ELIMINAR: la ventana en su paso de Más Datos.
	static Window rehacer(DispatchGuide g) throws Exception {
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window r = dialogo("Despacho a Cliente");
		accion(r, "onReissueDocument");
		Window n = dialogo("Ingrese N\u00b0 de Gu\u00eda");
		enEDT(() -> { ((JTextField) campo(n, "numberField")).setText("" + g.number); return null; });
		clic(n, "Aceptar");
		paso(dialogo("Seleccione opci\u00f3n"), "ELIMINAR");
		paso(r, "Siguiente >");
		assertNotNull(esperar(() -> ((JTextField) campo(r, "campoOrdenCompra")).isShowing() ? true : null), "Más Datos");
		return r;
	}

	// Consulta de Guía de Despacho emitida, Modificar, N° Boleto 1234, Costo Despacho 15000, Vehículo "Furgon Blanco GH-11" y Chofer "Pedro
	// Chofer" escritos, Fecha Recepción (HOY) y Observaciones "Entregar por porteria", Guardar: reabierta los muestra (volvían vacíos: el servidor no
	// los guardaba).
	@Test
	void consultaGuardaBoletoCostoVehiculoChoferRecepcionYObservaciones() throws Exception {
		DispatchGuide g = guardar(Despachos6Test.masDatos());
		modificar(g, c -> {
			accion(c, "pickReceiptDate");
			clic(esperar(() -> ventana(reutil.VObtFecha.class, null)), "HOY");
			esperar(() -> ((JTextField) campo(c, "receiptDateField")).getText().isEmpty() ? null : true);
			enEDT(() -> {
				((JTextField) campo(c, "ticketField")).setText("1234"); ((JTextField) campo(c, "dispatchCostField")).setText("15000");
				((JTextField) campo(c, "vehicleField")).setText("Furgon Blanco GH-11"); ((JTextField) campo(c, "driverField")).setText("Pedro Chofer");
				((javax.swing.JTextArea) campo(c, "observationsArea")).setText("Entregar por porteria");
				return null;
			});
		});
		Window otra = consulta(g);
		String leidos = textos(otra, "ticketField", "dispatchCostField", "vehicleField", "driverField", "receiptDateField") + " "
				+ enEDT(() -> ((javax.swing.JTextArea) campo(otra, "observationsArea")).getText());
		cerrar(otra);
		assertEquals("1234 15000 Furgon Blanco GH-11 Pedro Chofer " + new reutil.Fecha() + " Entregar por porteria", leidos);
	}

	// Despacho a Cliente, Más Datos, Medio Transporte "..." > Transportes Cordillera Ltda: la Consulta de la guía lo muestra (vacío: no se
	// guardaba); allí Modificar, Medio Transporte "..." > Transportes Austral SpA lo muestra (quedaba vacío: ClassCastException, CompanyEntry cannot
	// be cast to TransportCompany) y, guardada, REHACER lo muestra (vacío; y getCarrierName daba la patente del vehículo de ese número, ABCD12).
	@Test
	void medioTransporteVuelveEnLaConsultaYAlRehacer() throws Exception {
		Window d = Despachos6Test.masDatos();
		accion(d, "onSelectPayment");
		elegir(dialogo("Seleccione Empresa Transporte"), "Transportes Cordillera Ltda");
		DispatchGuide g = guardar(d);
		String[] medio = new String[2];
		modificar(g, c -> {
			medio[0] = texto(c, "transportField");
			accion(c, "pickTransport");
			elegir(dialogo("Seleccione Empresa Transporte"), "Transportes Austral SpA");
			medio[1] = esperar(() -> { String t = ((JTextField) campo(c, "transportField")).getText(); return t.contains("Austral") ? t : null; });
		});
		Window r = rehacer(g);
		String rehecho = texto(r, "campoPatente");
		cerrar(r);
		assertEquals("Transportes Cordillera Ltda|Transportes Austral SpA|Transportes Austral SpA", medio[0] + "|" + medio[1] + "|" + rehecho);
	}

	static String texto(Window w, String campo) throws Exception {
		return enEDT(() -> ((JTextField) campo(w, campo)).getText());
	}

	// La guía con Nombre y RUT Recibidor Ana Diaz / 12.345.678-5 (Consulta, Modificar), Despacho a Cliente, REHACER, ELIMINAR, Siguiente y
	// Guardar con su número: la Consulta los muestra (quedaban vacíos: la ventana los lleva como driverName y driverRut).
	@Test
	void rehacerConservaElRecibidor() throws Exception {
		DispatchGuide g = guardar(Despachos6Test.masDatos());
		modificar(g, c -> enEDT(() -> {
			((JTextField) campo(c, "receiverNameField")).setText("Ana Diaz"); ((JTextField) campo(c, "receiverRutField")).setText("12.345.678-5");
			return null;
		}));
		DispatchGuide rehecha = guardar(rehacer(g));
		Window c = consulta(rehecha);
		String leidos = textos(c, "receiverNameField", "receiverRutField");
		cerrar(c);
		assertEquals(g.number + " Ana Diaz 12.345.678-5", rehecha.number + " " + leidos);
	}
}
