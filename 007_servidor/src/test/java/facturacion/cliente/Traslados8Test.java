package facturacion.cliente;

import static facturacion.cliente.ConsultaGuia7Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import reutil.SCon;

// Despacho por Traslado entre Bodegas de la dependencia BODEGA PRINCIPAL a la BODEGA NORTE, guardado como lo guarda GuideDialog2
// (la dirección y comuna del destino, de fillPartyFromRecord), y su Consulta de Guía de Despacho emitida; y traslados entre la BODEGA NORTE y la SUR.
class Traslados8Test {

	@TempDir static Path carpeta;
	static DispatchGuide traslado;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 1)",
				"INSERT INTO Bodega(Id, Codigo, Nombre) VALUES(2, 'BN', 'BODEGA NORTE'), (3, 'BS', 'BODEGA SUR')");
		traslado = Guias7Test.conP1(new DispatchGuide());
		traslado.tipo = traslado.documentType = DocumentTypes.PAPER_GUIDE;
		traslado.transport.destinationAddress = "Av. Apoquindo 4500";
		traslado.transport.destinationComuna = "Las Condes";
		facturacion.ent.SaveResult r = AppContext.DataAccess.saveDispatch(AppContext.Session, traslado, new Vector());
		traslado.number = (int) r.number;
		traslado.id = r.id;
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
		assertEquals(0, SCon.getAparte(AppContext.Session, "SELECT COUNT(*) FROM MovimientoStock WHERE IdDocumento=" + traslado.id).getInt(0, 0));
		assertEquals(0, SCon.getAparte(AppContext.Session, "SELECT IdBodega FROM Documento WHERE Numero=" + traslado.number).getInt(0, 0));
	}

	// Un traslado de la BODEGA NORTE a la BODEGA SUR con su línea cambiada de 2 a 3 (Consulta, Modificar, la línea, Guardar): la guía da el nuevo total
	// (se quedaba en 20.000 hasta reabrirla) y su salida y su entrada pasan a 3 (quedaban en 2).
	@Test
	void lineaCambiadaMueveSuCantidad() throws Exception {
		DispatchGuide t = Guias7Test.conP1(new DispatchGuide());
		t.tipo = t.documentType = DocumentTypes.PAPER_GUIDE;
		t.originWarehouseId = 2;
		t.destWarehouseId = 3;
		DispatchGuide g = AppContext.DataAccess.loadGuide(AppContext.Session, AppContext.DataAccess.saveDispatch(AppContext.Session, t, PasosStock9Test.norte()).number, t.tipo, 0);
		facturacion.ent.DocumentLine l = (facturacion.ent.DocumentLine) g.lines.get(0);
		l.quantity = new java.math.BigDecimal(3);
		g.setDetail(l, 0);
		assertEquals(30000, g.totals.net.intValue());
		AppContext.DataAccess.saveGuide(AppContext.Session, g);
		assertEquals("2 -3; 3 3; ", SCon.getAparte(AppContext.Session, "SELECT LISTAGG(IdBodega||' '||CAST(Cantidad AS INT)||'; ', '') WITHIN GROUP (ORDER BY IdBodega) "
				+ "FROM MovimientoStock WHERE IdDocumento=" + g.id).get(0, 0));
	}

	// El traslado guarda el Código de su línea, que la ventana nombra por productCode (quedaba vacío, y la factura de la guía lo mostraba vacío).
	@Test
	void lineaGuardaSuCodigo() throws Exception {
		DispatchGuide t = Guias7Test.conP1(new DispatchGuide());
		t.tipo = t.documentType = DocumentTypes.PAPER_GUIDE;
		((facturacion.ent.DocumentLine) t.lines.get(0)).productCode = "P1";
		int id = AppContext.DataAccess.saveDispatch(AppContext.Session, t, new Vector()).id;
		assertEquals("P1", SCon.getAparte(AppContext.Session, "SELECT Codigo FROM DetalleDocumento WHERE IdDocumento=" + id).get(0, 0));
	}

	// El comentario y la atención del traslado vuelven en su consulta, y los escritos allí con Modificar, Guardar también (volvían vacíos).
	@Test
	void comentarioYAtencionQuedan() throws Exception {
		DispatchGuide t = Guias7Test.conP1(new DispatchGuide());
		t.tipo = t.documentType = DocumentTypes.PAPER_GUIDE;
		t.comment = "GU\u00cdA POR TRASLADO, NO CONSTITUYE VENTA";
		t.attention = "Sr. Rojas";
		t.number = (int) AppContext.DataAccess.saveDispatch(AppContext.Session, t, new Vector()).number;
		Window c = consulta(t);
		assertEquals("GU\u00cdA POR TRASLADO, NO CONSTITUYE VENTA Sr. Rojas", enEDT(() -> ((JTextField) campo(c, "commentField")).getText() + " " + ((JTextField) campo(c, "attentionField")).getText()));
		pulsar(c, "btnEdit");
		enEDT(() -> { ((JTextField) campo(c, "commentField")).setText("Entrega parcial"); ((JTextField) campo(c, "attentionField")).setText("Sra. Vera"); return null; });
		pulsar(c, "btnSave");
		enEDT(() -> { c.dispose(); return null; });
		Window d = consulta(t);
		assertEquals("Entrega parcial Sra. Vera", enEDT(() -> ((JTextField) campo(d, "commentField")).getText() + " " + ((JTextField) campo(d, "attentionField")).getText()));
		enEDT(() -> { d.dispose(); return null; });
	}
}
