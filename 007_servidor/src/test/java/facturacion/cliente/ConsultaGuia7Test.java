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

import facturacion.ent.DispatchGuide;

// Consulta y Listado de Guías de Despacho emitidas, con la guía hecha en Despacho a Cliente y despachada a la sucursal del cliente.
class ConsultaGuia7Test {

	@TempDir static Path carpeta;
	static DispatchGuide guia;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes'), (2, 'Providencia')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, "
				+ "'Construcción', 10000000)",
				"INSERT INTO SucursalCliente(Id, IdCliente, Nombre, Direccion, IdComuna) VALUES(1, 2, 'Obra Vitacura', 'Av. Kennedy 9000', 2)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)");
		Window d = Despachos6Test.masDatos();
		accion(d, "selectDispatchGuide");
		elegir(dialogo("Seleccione Direcci\u00f3n"), "Av. Kennedy 9000");
		guia = guardar(d);
	}

	// Despacho a Cliente, Siguiente y Guardar: la guía guardada.
	static DispatchGuide guardar(Window d) throws Exception {
		clic(d, "Siguiente >");
		paso(d, "Guardar");
		assertNotNull(esperar(() -> (Boolean) campo(d, "confirmed") ? true : null), "la guía guardada");
		enEDT(() -> { d.dispose(); return null; });
		return (DispatchGuide) campo(d, "document");
	}

	// La Consulta de Guía de Despacho emitida de esa guía, con su "Despachamos A" cargado.
	static Window consulta(DispatchGuide g) throws Exception {
		EventQueue.invokeLater(() -> new DetailSelectionPanel((javax.swing.JDialog) null, false, g.number, g.documentType));
		Window c = dialogo("Consulta de Gu\u00eda de Despacho");
		esperar(() -> ("" + g.number).equals(((JTextField) campo(c, "numberField")).getText()));
		return c;
	}

	static String despacho(Window c) throws Exception {
		return enEDT(() -> ((javax.swing.JCheckBox) campo(c, "chkShipTo")).isSelected() + " " + ((JTextField) campo(c, "shipToAddressField")).getText());
	}

	static void pulsar(Window c, String boton) throws Exception {
		enEDT(() -> { ((javax.swing.JButton) campo(c, boton)).doClick(); return null; });
	}

	// "Despachamos A" marcado con la dirección a que se despachó la guía, y "=" da la dirección del cliente con su comuna (quedaba sin marcar y vacío,
	// y "=" daba "0, ").
	@Test
	void consultaMuestraADondeSeDespacho() throws Exception {
		Window c = consulta(guia);
		assertEquals("true Av. Kennedy 9000, Providencia", despacho(c));
		pulsar(c, "btnEdit");
		pulsar(c, "btnCopyAddress");
		assertEquals("true Los Militares 5150, Las Condes", despacho(c));
		enEDT(() -> { c.dispose(); return null; });
	}

	// Una guía despachada al cliente: Modificar, "Despachamos A" y "..." con la sucursal del cliente: queda en el campo (daba "Problema": comuna is null)
	// y la guía se guarda y se abre despachada allí.
	@Test
	void modificarDespachoALaSucursal() throws Exception {
		DispatchGuide g = guardar(Despachos6Test.masDatos());
		Window c = consulta(g);
		pulsar(c, "btnEdit");
		enEDT(() -> { ((javax.swing.JCheckBox) campo(c, "chkShipTo")).setSelected(true); return null; });
		accion(c, "pickShipTo");
		elegir(dialogo("Seleccione Direcci\u00f3n"), "Av. Kennedy 9000");
		esperar(() -> ((JTextField) campo(c, "shipToAddressField")).getText().contains("Kennedy"));
		assertEquals("true Av. Kennedy 9000, Providencia", despacho(c));
		pulsar(c, "btnSave");
		esperar(() -> !((javax.swing.JButton) campo(c, "btnSave")).isEnabled());
		enEDT(() -> { c.dispose(); return null; });
		Window otra = consulta(g);
		assertEquals("true Av. Kennedy 9000, Providencia", despacho(otra));
		enEDT(() -> { otra.dispose(); return null; });
	}

	// Listado de Guías de Despacho, "mostrar direcciones": tras las columnas del formato (10 corto, 13 largo) van "Sucursal Cli" y "Despacho a", las dos
	// de 20 que la ventana dimensiona (seguía con 10 y 13 columnas).
	@Test
	void listadoMuestraLasDirecciones() throws Exception {
		EventQueue.invokeLater(() -> new GuiaDespachoListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Gu\u00edas de Despacho");
		JTable t = (JTable) campo(w, "tablaGuias");
		enEDT(() -> { ((javax.swing.JCheckBox) campo(w, "chkDirecciones")).setSelected(true); return null; });
		for (String formato : new String[] {"rbCorto", "rbLargo"}) {
			enEDT(() -> { ((javax.swing.JRadioButton) campo(w, formato)).setSelected(true); t.setModel(new javax.swing.table.DefaultTableModel()); return null; });
			clic(w, "Consultar");
			int n = "rbCorto".equals(formato) ? 12 : 15;
			assertNotNull(esperar(() -> t.getColumnCount() == n && t.getRowCount() > 0 ? true : null), formato);
			assertEquals("Sucursal Cli|Despacho a|Av. Kennedy 9000, Providencia", enEDT(() -> {
				for (int r = 0; r < t.getRowCount(); r++)
					if (("" + guia.number).equals("" + t.getValueAt(r, 2)))
						return t.getColumnName(n - 2) + "|" + t.getColumnName(n - 1) + "|" + t.getValueAt(r, n - 1);
				return null;
			}), formato);
		}
		enEDT(() -> { w.dispose(); return null; });
	}

	static String texto(Window w, String campo) throws Exception {
		return enEDT(() -> ((JTextField) campo(w, campo)).getText());
	}

	// Despacho a Cliente con N° Bultos 4, O.Compra OC-999 con su Fecha Orden (HOY) y Siniestro N° SIN-55, guardada: la
	// Consulta de Guía muestra sus 4 bultos, y "Guía de Despacho (REHACER)" > ELIMINAR la vuelve a cargar con sus bultos, su siniestro y su fecha de
	// orden con su "x" (volvían vacíos: el servidor no guardaba los bultos, guardaba el siniestro de claimNumber y no de dispatchPlace, y REHACER leía
	// la fecha de installments).
	@Test
	void guiaVuelveConBultosSiniestroYFechaOrden() throws Exception {
		Window d = Despachos6Test.masDatos();
		enEDT(() -> { ((JTextField) campo(d, "amountField")).setText("4"); ((JTextField) campo(d, "campoOrdenCompra")).setText("OC-999");
			((JTextField) campo(d, "campoLugarDespacho")).setText("SIN-55"); return null; });
		accion(d, "selectReference");
		clic(esperar(() -> ventana(reutil.VObtFecha.class, null)), "HOY");
		esperar(() -> ((javax.swing.JButton) campo(d, "actionButton60")).isEnabled());
		DispatchGuide g = guardar(d);
		Window c = consulta(g);
		String bultos = texto(c, "packagesField");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("4", bultos);
		EventQueue.invokeLater(() -> new DocumentDialog((javax.swing.JFrame) null, false));
		Window r = dialogo("Despacho a Cliente");
		accion(r, "onReissueDocument");
		Window n = dialogo("Ingrese N\u00b0 de Gu\u00eda");
		enEDT(() -> { ((JTextField) campo(n, "numberField")).setText("" + g.number); return null; });
		clic(n, "Aceptar");
		paso(dialogo("Seleccione opci\u00f3n"), "ELIMINAR");
		assertNotNull(esperar(() -> "OC-999".equals(((JTextField) campo(r, "campoOrdenCompra")).getText())), "la guía cargada otra vez");
		String leidos = texto(r, "amountField") + " " + texto(r, "campoLugarDespacho") + " " + texto(r, "campoCuotas") + " "
				+ enEDT(() -> ((javax.swing.JButton) campo(r, "actionButton60")).isEnabled());
		enEDT(() -> { r.dispose(); return null; });
		assertEquals("4 SIN-55 " + new reutil.Fecha() + " true", leidos);
	}

	// Consulta de Guía de Despacho emitida, Modificar, Nombre Recibidor "Juan Recibidor GD-1" y RUT Recibidor 12.345.678-5,
	// Guardar: reabierta los muestra (volvían vacíos: el servidor no los guardaba).
	@Test
	void consultaGuardaElRecibidor() throws Exception {
		DispatchGuide g = DespachoCliente7Test.guia(81);
		facturacion.app.AppContext.DataAccess.guardarGuia(facturacion.app.AppContext.Session, g, new java.util.Vector());
		Window c = consulta(g);
		pulsar(c, "btnEdit");
		enEDT(() -> { ((JTextField) campo(c, "receiverNameField")).setText("Juan Recibidor GD-1"); ((JTextField) campo(c, "receiverRutField")).setText("12.345.678-5");
			return null; });
		pulsar(c, "btnSave");
		esperar(() -> !((javax.swing.JButton) campo(c, "btnSave")).isEnabled());
		enEDT(() -> { c.dispose(); return null; });
		Window otra = consulta(g);
		String leidos = textos(otra, "receiverNameField", "receiverRutField");
		enEDT(() -> { otra.dispose(); return null; });
		assertEquals("Juan Recibidor GD-1 12.345.678-5", leidos);
	}
}
