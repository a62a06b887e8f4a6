package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Emisión de Orden de Compra (issue 140): la orden siguiente sin los Más Datos de la anterior, contra el servidor prendido aquí.
class Ordenes18Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal Ltda', '78.450.120-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Plancha de acero 2mm')");
	}

	// Issue 140 item 1. Más Datos con Cond. de Entrega, Cotización, Departamento, Fecha de Entrega y Lugar de Entrega: la orden siguiente
	// (Cancelar, que empieza otra como TERMINAR) los trae vacíos (quedaban los de la anterior, que la orden nueva no tiene).
	@Test
	void ordenSiguienteSinLosMasDatosDeLaAnterior() throws Exception {
		EventQueue.invokeLater(() -> new OrdenCompraDialog((JFrame) null, false));
		Window oc = dialogo("Orden de Compra");
		String[] campos = { "txtCondicionEntrega", "txtCotizacion", "txtDepartamento", "txtFechaEntrega", "txtLugarEntrega" };
		String[] valores = { "Despacho OC3", "COT-503", "Compras OC3", "27-12-2026", "Obra OC3" };
		enEDT(() -> { for (int i = 0; i < campos.length; i++) ((JTextField) campo(oc, campos[i])).setText(valores[i]); return null; });
		accion(oc, "btnCancelarActionPerformed");
		String leidos = textos(oc, campos);
		enEDT(() -> { oc.dispose(); return null; });
		assertEquals("", leidos);
	}
}
