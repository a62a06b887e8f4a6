package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.*;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Invoice;
import reutil.SCon;

// Emisión y Consulta de Boleta (issue 114) contra el servidor prendido aquí, como en Boletas6Test, de cuyas ayudas se sirve.
class Boletas15Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Martillo carpintero')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)");
	}

	// Ítem 1. Boleta C/IVA electrónica de 2 Martillos con Comentario "Boleta mixta", en efectivo, en su último paso: la vista previa se dibuja
	// entera (daba NullPointerException en ParteTransporte, que con un comentario lee el transporte: el de la boleta era null, y la página
	// quedaba cortada tras las líneas).
	@Test
	void vistaPreviaDeBoletaElectronicaSeDibujaEntera() throws Exception {
		Window b = electronica();
		escribir(b, "txtComentario", "Boleta mixta");
		hastaMasDatos(b);
		paso(b, "Siguiente >");
		paso(b, "EFECTIVO JUSTO");
		paso(b, "Guardar");
		javax.swing.JPanel p = (javax.swing.JPanel) campo(b, "panelPreviewElectronica");
		assertNotNull(campo(campo(b, "pageFitter"), "documento"), "la boleta en la vista previa");
		enEDT(() -> { java.awt.image.BufferedImage i = new java.awt.image.BufferedImage(600, 800, java.awt.image.BufferedImage.TYPE_INT_RGB);
			p.setSize(600, 800); p.doLayout(); p.paint(i.getGraphics()); return null; });
		enEDT(() -> { b.dispose(); return null; });
	}

	// Emisión de Boleta de 2 Martillos (23.800) para Los Robles como BOLETA C/IVA ELECTRÓNICA, en el paso de sus líneas.
	static Window electronica() throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog(new javax.swing.JDialog(), false, 2, martillos()));
		Window b = dialogo("Emisión de Boleta");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(b, "rbBoletaConIvaElectronica")).setSelected(true); return null; });
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		return b;
	}

}
