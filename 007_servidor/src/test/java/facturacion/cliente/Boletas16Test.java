package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Emisión y Consulta de Boleta contra el servidor prendido aquí, como en Boletas6Test y Boletas15Test, de cuyas ayudas se sirve.
class Boletas16Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(5, 'P1', 'Martillo carpintero', 1)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)");
	}

	// Con "Emitir BOLETA" (Opciones de Stock) y 10 Martillos en la bodega por omisión, la boleta electrónica de 2 Martillos
	// (23.800) pagada con TC 10.000 y efectivo 13.800 se parte en la boleta y el C.P.E.: entre las dos sacan los 2 Martillos, los del paso de stock
	// de la boleta (sacaban 4: el C.P.E., que su ventana guarda sin salidas, volvía a sacar sus líneas).
	@Test
	void boletaPartidaSacaSuStockUnaVez() throws Exception {
		emitirBoleta(1);
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, "
				+ DocumentTypes.defaultWarehouse.id + ", 5, 10)");
		String salidas;
		try {
			Window[] v = Boletas15Test.partida(false);
			Invoice d = (Invoice) campo(v[0], "document"), c = (Invoice) campo(v[1], "document");
			salidas = "" + SCon.getAparte(AppContext.Session, "SELECT COALESCE(SUM(Cantidad), 0) FROM MovimientoStock WHERE IdDocumento IN (" + d.id + ", " + c.id + ")").get(0, 0);
		} finally {
			emitirBoleta(0);
			for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
		}
		assertEquals(-2, Double.parseDouble(salidas));
	}

	// Boleta de 2 Martillos con "agregar texto inicial" "Entrega obra Machali Uno" y "agregar texto al final" "Garantia seis
	// meses Uno": su detalle los muestra antes y después de sus líneas, y guardada, Consulta de Boleta también (ninguno se veía ni se guardaba).
	@Test
	void boletaMuestraYGuardaSusTextos() throws Exception {
		Window b = boletaDeNota();
		texto(b, "editStartText", "Texto al inicio de detalles", "Entrega obra Machali Uno");
		texto(b, "editEndText", "Texto al final de detalles", "Garantia seis meses Uno");
		String antes = items((JTable) campo(b, "tablaDetalles"));
		hastaMasDatos(b);
		paso(b, "Siguiente >");
		paso(b, "EFECTIVO JUSTO");
		paso(b, "Guardar");
		Invoice d = (Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		enEDT(() -> { b.dispose(); return null; });
		Window c = consultaDeBoleta(d.number);
		String despues = items((JTable) campo(c, "detailsTable"));
		enEDT(() -> { c.dispose(); return null; });
		String esperado = "Entrega obra Machali Uno | 2 | Garantia seis meses Uno";
		assertEquals(esperado, antes);
		assertEquals(esperado, despues);
	}

	// Ese texto escrito en el editor que abre esa acción del menú del detalle, y Aceptar.
	static void texto(Window b, String accion, String titulo, String texto) throws Exception {
		accion(b, accion);
		Window t = dialogo(titulo);
		enEDT(() -> { ((javax.swing.JTextArea) buscar(t, h -> h instanceof javax.swing.JTextArea)).setText(texto); return null; });
		paso(t, "Aceptar");
		esperar(() -> !t.isShowing());
	}

	// De cada fila de la tabla, separadas por " | ", su Cantidad (la tercera columna) o, en una fila sin ella (un texto), su Ítem (la cuarta).
	static String items(JTable t) throws Exception {
		return enEDT(() -> {
			String s = "";
			for (int r = 0; r < t.getRowCount(); r++) s += (r == 0 ? "" : " | ") + ("" + t.getModel().getValueAt(r, 2) + t.getModel().getValueAt(r, 3)).replaceFirst("^(\\d+).*", "$1").trim();
			return s;
		});
	}
}
