package facturacion.cliente;

import static facturacion.cliente.GuiasCliente16Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DispatchGuide;

// Guías de despacho (issue 132, ítems 2 a 4; issue 134, ítem 5): lo que Despacho a Cliente y Despacho por Traslado entre Bodegas escriben de una guía
// con un nombre y leen con otro, contra el servidor prendido aquí.
class Guias17Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, "
				+ "'Construcción', 10000000)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Bodega(Id, Codigo, Nombre, Direccion, IdComuna) VALUES(2, 'BN', 'BODEGA NORTE', 'Av. Recoleta 2000', 1)");
	}

	// Ítem 2. Consulta de Guía de Despacho emitida, Modificar, Chofer "Pedro Chofer", Guardar; Despacho a Cliente, REHACER, ELIMINAR: Más Datos muestra
	// el Chofer, y la guía guardada otra vez lo tiene en su Consulta (volvía vacío: Despacho a Cliente lo lleva en transporte.contacto, la Consulta en
	// driverText).
	@Test
	void choferVuelveAlRehacer() throws Exception {
		DispatchGuide g = ConsultaGuia7Test.guardar(Despachos6Test.masDatos());
		modificar(g, c -> enEDT(() -> { ((JTextField) campo(c, "driverField")).setText("Pedro Chofer"); return null; }));
		Window r = rehacer(g);
		String rehecho = texto(r, "clientField");
		Window c = ConsultaGuia7Test.consulta(ConsultaGuia7Test.guardar(r));
		String consulta = texto(c, "driverField");
		cerrar(c);
		assertEquals("Pedro Chofer|Pedro Chofer", rehecho + "|" + consulta);
	}
}
