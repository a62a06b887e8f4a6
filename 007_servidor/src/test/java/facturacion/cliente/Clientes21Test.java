package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.Client;

// La ficha de clientes, contra el servidor prendido aquí.
class Clientes21Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Ciudad(Id, Nombre) VALUES(1, 'IQUIQUE')", "INSERT INTO Comuna(Id, Nombre, IdCiudad) VALUES(1, 'Alto Hospicio', 1)",
				"INSERT INTO Comuna(Id, Nombre, IdCiudad) VALUES(2, 'Iquique', 1)");
	}

	// Datos de Clientes (NUEVO), Comuna "Villa Inventada", Grabar: "Debe indicar la comuna", como las otras fichas (se grababa sin comuna); con
	// "alto hospicio" se graba y vuelve con su comuna y su Ciudad; modificada a "Iquique", vuelve con Iquique (quedaba la de antes).
	@Test
	void fichaDeClienteRechazaComunaQueNoExiste() throws Exception {
		EventQueue.invokeLater(() -> new ClientDialog((JDialog) null, false, -1, true));
		ClientDialog ficha = (ClientDialog) esperar(() -> ventana(ClientDialog.class, null));
		enEDT(() -> { ((JTextField) campo(ficha, "nameField")).setText("Comercial Tamarugal SpA"); ((JTextField) campo(ficha, "communeField")).setText("Villa Inventada"); return null; });
		clic(ficha, "Grabar");
		responder("Debe indicar la comuna", null, "OK");
		enEDT(() -> { ((JTextField) campo(ficha, "communeField")).setText("alto hospicio"); return null; });
		clic(ficha, "Grabar");
		assertNotNull(esperar(() -> !ficha.isShowing()), "la ficha se cierra al grabar");
		Client c = (Client) ficha.getResult();
		EventQueue.invokeLater(() -> new ClientDialog((JDialog) null, false, c.id, false, true));
		ClientDialog otra = (ClientDialog) esperar(() -> ventana(ClientDialog.class, null));
		enEDT(() -> { ((JTextField) campo(otra, "communeField")).setText("Iquique"); return null; });
		clic(otra, "Grabar");
		esperar(() -> !otra.isShowing());
		assertEquals("Alto Hospicio IQUIQUE | Iquique", c.commune + " " + c.city + " | " + ((Client) otra.getResult()).commune);
	}
}
