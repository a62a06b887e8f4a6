package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Delivery;
import facturacion.ent.DocumentLine;

// Guías de Despacho: la guía de recepción con su tipo y su habitación, las direcciones de despacho especiales guardadas y
// el código de cada línea de las entregas programadas.
class Recepcion10Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')", "INSERT INTO Sala(Id, IdCliente, Nombre) VALUES(1, 2, 'Hab 101')",
				"INSERT INTO DireccionDespacho(Id, Rut, Nombre, Direccion) VALUES(1, '77.981.340-1', 'Obra Coya Rio Claro', 'Camino Coya 1200'),"
				+ " (2, '77.981.340-1', 'Bodega Machali Rio Claro', 'Av San Juan 455')");
	}

	// Emisión de Guía de Recepción: Rio Claro, "Ropa de PASAJERO", Hab 101, número 1, 2 × P1, Guardar. Tipo Guía decía "Documento 1018"
	// (DocumentTypes no nombraba los tipos 1018 y 1019), y la guía guardada y el Listado de Guías de Recepción dejaban vacía la Habitación
	// (su nombre se leía de una tabla Habitacion que nada escribe, no de Sala, donde se guardan las habitaciones).
	@Test
	void guiaGuardadaMuestraSuTipoYSuHabitacion() throws Exception {
		EventQueue.invokeLater(() -> new ReceivingGuideDialog((JFrame) null, true, 3));
		elegir(dialogo("Seleccione Cliente"), "Constructora Rio Claro SpA");
		Window tipo = dialogo("Seleccione tipo de ingreso");
		enEDT(() -> { ((JList<?>) buscar(tipo, h -> h instanceof JList)).setSelectedIndex(0); return null; });
		paso(tipo, "Aceptar");
		elegir(dialogo("Seleccione Habitación"), "HAB 101"); // (el selector la muestra en mayúsculas)
		responder("Número de Guía de Recepción?", "1", "OK");
		Window g = dialogo("Guía de Recepción");
		enEDT(() -> { ((JTextField) campo(g, "quantityField")).setText("2"); return null; });
		paso(g, "Agregar Ítem");
		elegir(dialogo("Seleccione Producto"), "P1");
		esperar(() -> ((JTable) campo(g, "detailTable")).getRowCount() == 1);
		paso(g, "Guardar");
		esperar(() -> Integer.valueOf(2).equals(campo(g, "mode")));
		assertEquals("Guía de Recepción de Pasajero Hab 101", textos(g, "typeField", "roomField"));
		reutil.Informe l = AppContext.ReportService.listReceptionGuides(AppContext.Session, 0, -1, null, -1, false, false, false, false, false, false);
		assertEquals("Hab 101", l.get(0, l.getNCol("Habitación")));
		enEDT(() -> { g.dispose(); return null; });
	}

	// Mantención de Direcciones de Despacho Especiales, Buscar: el selector (el mismo de las guías) lista las dos direcciones guardadas y la elegida
	// se carga (listaba una fila en blanco, la casa matriz: getDeliveryAddresses leía las sucursales de la empresa).
	@Test
	void direccionesEspecialesSeListanYSeEligen() throws Exception {
		EventQueue.invokeLater(() -> new SpecialDispatchAddressDialog((JFrame) null, true));
		Window m = dialogo("Mantención de Direcciones de Despacho Especiales");
		paso(m, "Buscar");
		Window s = dialogo("Seleccione Dirección de Despacho");
		assertEquals(2, (int) enEDT(() -> ((JTable) campo(s, "table")).getRowCount()));
		elegir(s, "Obra Coya Rio Claro");
		assertEquals("Camino Coya 1200", esperar(() -> { String t = ((JTextField) campo(m, "addressField")).getText(); return t.isEmpty() ? null : t; }));
		enEDT(() -> { m.dispose(); return null; });
	}

	// Entrega Programada de 2 × P1 con la línea como la arma DeliveryScheduleDialog (producto y descripción, sin código): Detalles de Entregas
	// Programadas muestra P1 en Código (vacío: leía el código guardado de la línea, que ninguna ventana llena).
	@Test
	void detallesDeEntregasMuestranElCodigo() throws Exception {
		Delivery d = new Delivery();
		d.clientId = 2;
		d.days.add(1);
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.description = "Taladro percutor";
		l.quantity = new BigDecimal("2");
		l.unitPrice = new BigDecimal("35000");
		d.addLine(l);
		AppContext.DataAccess.insertDelivery(AppContext.Session, d);
		reutil.Informe i = AppContext.ReportService.queryDeliveryDetails(AppContext.Session, 0, -1, -1, null, false, false);
		assertEquals("P1", i.get(0, i.getNCol("Código")));
	}

	// Mantención de Habitaciones de Rio Claro: Agregar "Hab 102" con activa desmarcada, Guardar: la sala queda inactiva (el check no pasaba a la
	// habitación, y se guardaba activa).
	@Test
	void habitacionSinActivaSeGuardaInactiva() throws Exception {
		EventQueue.invokeLater(() -> new RoomDialog((JFrame) null, false, 2));
		Window m = dialogo("Mantención de Habitaciones");
		paso(m, "Agregar");
		enEDT(() -> { ((JTextField) campo(m, "roomField")).setText("Hab 102"); ((javax.swing.JCheckBox) campo(m, "activeBox")).setSelected(false); return null; });
		paso(m, "Guardar");
		esperar(() -> Integer.valueOf(2).equals(campo(m, "mode")));
		assertEquals("1", "" + reutil.SCon.getAparte(AppContext.Session, "SELECT Inactivo FROM Sala WHERE Nombre='Hab 102'").get(0, 0));
		enEDT(() -> { m.dispose(); return null; });
	}
}
