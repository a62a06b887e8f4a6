package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;

// Guías de despacho: los textos y el vehículo de Despacho a Proveedor, y los Otros Doc.Referidos de Despacho a Cliente,
// guardados y vueltos a abrir en la Consulta de Guía de Despacho emitida, contra el servidor prendido aquí.
class GuiasProveedor16Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Proveedor(Id, Nombre, Rut, Direccion, IdComuna) VALUES(3, 'Distribuidora Sur Ltda', '78.450.120-5', 'Av. Matta 100', 1)",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, "
				+ "'Construcción', 10000000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Caja de tornillos')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 2000, 2380)",
				"INSERT INTO VehiculoDespacho(Id, Patente, Modelo) VALUES(1, 'ABCD12', 'Camion Hyundai HD78'), (2, 'XYZW34', 'Furgon Peugeot Partner')",
				"INSERT INTO TipoDocReferencia(Id, Codigo, Nombre, Estado) VALUES(1, 'CON', 'Contrato', 0), (2, 'HES', 'Hoja de Entrada de Servicio', 0)");
	}

	// Despacho a Proveedor: la guía por devolución al proveedor 3 con P1 1 x 2.000, en su paso de detalles.
	static Window despacho() throws Exception {
		DocumentLine l = linea("1", "2000");
		l.description = "Caja de tornillos";
		return DespachoProveedor9Test.detalles(l);
	}

	// La guía guardada con el número que la ventana ofrece, abierta en la Consulta de Guía de Despacho emitida.
	static Window guardarYConsultar(Window d) throws Exception {
		while ((Integer) campo(d, "paso") < 4) {
			int p = (Integer) campo(d, "paso");
			paso(d, "Siguiente >");
			esperar(() -> (Integer) campo(d, "paso") > p);
		}
		DispatchGuide g = new DispatchGuide();
		g.number = Integer.parseInt(DespachoProveedor9Test.guardar(d));
		g.documentType = DocumentTypes.PAPER_GUIDE;
		return ConsultaGuia7Test.consulta(g);
	}

	// El texto que pide ese botón (su editor, con ese título), escrito y aceptado.
	static void texto(Window d, String accion, String titulo, String texto) throws Exception {
		accion(d, accion);
		Window e = dialogo(titulo);
		enEDT(() -> { ((javax.swing.JTextArea) buscar(e, h -> h instanceof javax.swing.JTextArea)).setText(texto); return null; });
		clic(e, "Aceptar");
		esperar(() -> !e.isShowing());
	}

	// Las filas de la tabla en la columna de ese título, separadas por "|".
	static String columna(JTable t, String titulo) throws Exception {
		return enEDT(() -> {
			TableModel m = t.getModel();
			StringBuilder s = new StringBuilder();
			for (int c = 0; c < m.getColumnCount(); c++)
				for (int r = 0; titulo.equals(m.getColumnName(c)) && r < m.getRowCount(); r++) s.append(r == 0 ? "" : "|").append(m.getValueAt(r, c));
			return s.toString();
		});
	}

	// Despacho a Proveedor, Texto Inicio "Devolucion por falla de fabrica" y Texto Fin "Retira transportista del proveedor": la tabla de detalles los
	// muestra antes y después de la línea, con su Total vacío, y la Consulta de la guía guardada también (las dos mostraban sólo la línea: la ventana
	// leía las líneas guardadas, sin los textos, y el servidor no los guardaba).
	@Test
	void textosDeLaGuiaAProveedor() throws Exception {
		Window d = despacho();
		texto(d, "btnTextoInicioActionPerformed", "Texto al inicio de detalles", "Devolucion por falla de fabrica");
		texto(d, "btnTextoFinActionPerformed", "Texto al final de detalles", "Retira transportista del proveedor");
		String filas = "Devolucion por falla de fabrica|Caja de tornillos|Retira transportista del proveedor";
		assertEquals(filas, columna((JTable) campo(d, "tablaDetalles"), "Descripción"));
		assertEquals("|2.000|", columna((JTable) campo(d, "tablaDetalles"), "Total")); // las filas de texto, sin total ("null" en ellas)
		Window c = guardarYConsultar(d);
		String consulta = columna((JTable) campo(c, "detailsTable"), "\u00cdtem");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals(filas, consulta);
	}

	// Despacho a Proveedor, Más Datos, Vehículo "..." > XYZW34: la Consulta de la guía guardada lo muestra (Vehículo quedaba vacío: la ventana lo da
	// como vehiculoId y el servidor guardaba sólo vehicleId).
	@Test
	void vehiculoDeLaGuiaAProveedor() throws Exception {
		Window d = despacho();
		paso(d, "Siguiente >");
		esperar(() -> (Integer) campo(d, "paso") == 2);
		accion(d, "btnVehiculoActionPerformed");
		elegir(dialogo("Seleccione Veh\u00edculo"), "XYZW34");
		Window c = guardarYConsultar(d);
		String vehiculo = textos(c, "vehicleField");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("XYZW34 Furgon Peugeot Partner", vehiculo);
	}

	// Despacho a Cliente, Más Datos, Otros Doc.Referidos "..." con CON 555 y HES 4500 (fecha HOY): la guía se guarda y su Consulta los muestra (Siguiente
	// paraba con "Error en sector 2: Anulacion cannot be cast to DispatchGuideLine": la ventana los ponía entre las referencias que la hoja lee como
	// guías, y el servidor no los guardaba).
	@Test
	void guiaAClienteConOtrosDocumentosReferidos() throws Exception {
		Window d = Despachos6Test.masDatos();
		for (String[] r : new String[][] {{"CON", "555"}, {"HES", "4500"}}) {
			accion(d, "addLine");
			elegir(dialogo("Seleccione Tipo de Documento"), r[0]);
			Window e = dialogo("Datos del Documento Referido");
			accion(e, "pickDate");
			clic(esperar(() -> ventana(reutil.VObtFecha.class, null)), "HOY");
			esperar(() -> ((JTextField) campo(e, "dateField")).getText().length() > 0);
			enEDT(() -> { ((JTextField) campo(e, "numberField")).setText(r[1]); return null; });
			clic(e, "Aceptar");
			esperar(() -> !e.isShowing());
		}
		Window c = ConsultaGuia7Test.consulta(ConsultaGuia7Test.guardar(d));
		String referidos = textos(c, "relatedDocsField");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("CON 555, HES 4500", referidos);
	}
}
