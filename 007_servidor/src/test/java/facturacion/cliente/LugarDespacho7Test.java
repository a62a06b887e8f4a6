package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DocumentTypes;

// "Despachamos A" "...", OTRO LUGAR: un lugar de entrega nuevo, de un tipo, para el cliente.
class LugarDespacho7Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes'), (2, 'Providencia')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, 10000000)",
				"INSERT INTO TipoLugarEntregaCliente(Id, Nombre) VALUES(1, 'BODEGA'), (2, 'OBRA')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)");
	}

	// Despacho a Cliente, Más Datos, "..." > OTRO LUGAR: el tipo OBRA elegido de su lista, la dirección y la comuna; Guardar deja el lugar en
	// "Despachamos A", y el lugar queda del cliente con su dirección, comuna y tipo (elegir el tipo daba ClassCastException: la lista da
	// DeliveryPlaceType, leído como DeliveryPlace2 y PlaceType; y el tipo se grababa de kind, que nada llena).
	@Test
	void otroLugarDeUnTipoQuedaEnLaGuiaYDelCliente() throws Exception {
		Window d = Despachos6Test.masDatos();
		accion(d, "selectDispatchGuide");
		clic(dialogo("Seleccione Direcci\u00f3n"), "OTRO LUGAR");
		Window l = dialogo("Lugares de Entrega de Productos y Servicios al Cliente");
		accion(l, "chooseType");
		Window t = dialogo("Seleccione Tipo de Lugar de Entrega");
		esperar(() -> { JList<?> j = (JList<?>) buscar(t, h -> h instanceof JList); j.setSelectedIndex(1); return "OBRA".equals("" + j.getSelectedValue()); });
		paso(t, "Aceptar");
		esperar(() -> !t.isShowing());
		enEDT(() -> { ((JTextField) campo(l, "addressField")).setText("Camino Lo Boza 120"); return null; });
		accion(l, "chooseComuna");
		elegir(dialogo("Seleccione Comuna"), "Providencia");
		clic(l, "Guardar");
		assertNotNull(esperar(() -> ((JTextField) campo(d, "campoDireccion")).getText().startsWith("Camino") ? true : null), "Despachamos A");
		assertEquals("Camino Lo Boza 120, Providencia", enEDT(() -> ((JTextField) campo(d, "campoDireccion")).getText()));
		reutil.Informe lugares = AppContext.DataAccess.getDispatchPlaces(AppContext.Session, 2, DocumentTypes.ALL);
		int fila = 0;
		while (!"Otro".equals(lugares.get(fila, 0))) fila++;
		DeliveryPlace p = AppContext.DataAccess.findDeliveryPlace(AppContext.Session, (Integer) lugares.getExtra(fila, "id"));
		assertEquals("Camino Lo Boza 120 2 OBRA", p.address + " " + p.comunaId + " " + AppContext.CatalogService.findName(AppContext.Session, p.typeId));
		enEDT(() -> { d.dispose(); return null; });
	}
}
