package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Emisión de Boleta contra el servidor prendido aquí, como en Boletas15Test.
class Boletas20Test {

	@TempDir static Path carpeta;

	// Con el C.P.E. 1 ya guardado, BOLETA C/IVA de 2 Martillos (23.800) pagada con TC 10.000 y efectivo 13.800: tras "Se ha cambiado el
	// tipo documento a => Comprobante Pago Electrónico" se parte en la boleta 1 de 13.800 en efectivo y el C.P.E. 2 de 10.000 con TC (se guardaba
	// entera como un C.P.E., el efectivo dentro).
	@Test
	void boletaConIvaPagadaConTarjetaYEfectivoSeParte() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Martillo carpintero')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)");
		Boletas19Test.guardada(DocumentTypes.CARD_RECEIPT, new Vector<DocumentLine>(java.util.List.of(linea("1", "10000"))));
		EventQueue.invokeLater(() -> new ReceiptDialog(new javax.swing.JDialog(), false, 2, martillos()));
		Window b = dialogo("Emisión de Boleta");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(b, "rbBoletaConIva")).setSelected(true); return null; });
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		hastaMasDatos(b);
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "TRANSFERENCIA").isShowing());
		enEDT(() -> {
			for (String[] p : new String[][] {{"TC", "10000"}, {"", "13800"}}) {
				facturacion.ent.Payment pago = new facturacion.ent.Payment();
				pago.type = p[0];
				pago.setAmount(new java.math.BigDecimal(p[1]));
				((Vector) campo(b, "payments")).add(pago);
			}
			return null;
		});
		paso(b, "Siguiente >");
		responder("Ha pagado con tarjeta", null, "OK");
		paso(b, "Guardar");
		responder("Como hay pagos con y sin tarjeta", null, "OK");
		Invoice d = (Invoice) campo(b, "document");
		assertNotNull(esperar(() -> { avisos(); return d.id != 0; }), "la boleta guardada");
		Object guardados = SCon.getAparte(AppContext.Session, "SELECT LISTAGG(d.Tipo||' '||d.Numero||' '||d.Total||' '||p.MedioPago||' '||x.Monto, ', ') WITHIN GROUP "
				+ "(ORDER BY d.Id) FROM Documento d JOIN PagoDocumento x ON x.IdDocumento=d.Id JOIN Pago p ON p.Id=x.IdPago").get(0, 0);
		for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
		assertEquals("48 2 10000 TC 10000, 35 1 13800 EF 13800", guardados);
	}
}
