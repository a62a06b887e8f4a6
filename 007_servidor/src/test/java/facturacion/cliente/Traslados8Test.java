package facturacion.cliente;

import static facturacion.cliente.ConsultaGuia7Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import reutil.SCon;

// Despacho por Traslado entre Bodegas de la dependencia BODEGA PRINCIPAL a la BODEGA NORTE (issue 72, ítems 1 y 2), guardado como lo guarda GuideDialog2
// (la dirección y comuna del destino, de fillPartyFromRecord), y su Consulta de Guía de Despacho emitida.
class Traslados8Test {

	@TempDir static Path carpeta;
	static DispatchGuide traslado;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')");
		traslado = Guias7Test.conP1(new DispatchGuide());
		traslado.tipo = traslado.documentType = DocumentTypes.PAPER_GUIDE;
		traslado.transport.destinationAddress = "Av. Apoquindo 4500";
		traslado.transport.destinationComuna = "Las Condes";
		traslado.number = (int) AppContext.DataAccess.saveDispatch(AppContext.Session, traslado, new Vector()).number;
	}

	// "Despachamos A" muestra adónde fue (sin marcar y vacío: saveDispatch no guardaba el lugar).
	@Test
	void consultaMuestraAdondeFue() throws Exception {
		Window c = consulta(traslado);
		assertEquals("true Av. Apoquindo 4500, Las Condes", despacho(c));
		enEDT(() -> { c.dispose(); return null; });
	}

	// Hacia una dependencia sin dirección (la BODEGA PRINCIPAL de una empresa nueva) no queda adónde fue (quedaba ", ").
	@Test
	void sinDireccionNoQuedaDespacho() throws Exception {
		DispatchGuide g = Guias7Test.conP1(new DispatchGuide());
		g.tipo = g.documentType = DocumentTypes.PAPER_GUIDE;
		long id = AppContext.DataAccess.saveDispatch(AppContext.Session, g, new Vector()).id;
		assertEquals("", SCon.getAparte(AppContext.Session, "SELECT DireccionCliente FROM Documento WHERE Id=" + id).get(0, 0));
	}

	// Modificar y Guardar deja el stock como lo dejó el traslado, sin movimientos (sacaba P1 2 de la bodega por omisión), y sin bodega (le daba esa).
	@Test
	void guardarNoMueveStock() throws Exception {
		Window c = consulta(traslado);
		pulsar(c, "btnEdit");
		pulsar(c, "btnSave");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals(0, SCon.getAparte(AppContext.Session, "SELECT COUNT(*) FROM MovimientoStock").getInt(0, 0));
		assertEquals(0, SCon.getAparte(AppContext.Session, "SELECT IdBodega FROM Documento WHERE Numero=" + traslado.number).getInt(0, 0));
	}
}
