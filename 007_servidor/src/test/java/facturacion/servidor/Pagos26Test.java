package facturacion.servidor;

import static facturacion.servidor.Filtros15Test.columna;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DocumentTypes;
import reutil.SCon;

// Issue 181, como las ventanas piden al servidor prendido en puertos libres.
class Pagos26Test {

	@TempDir static Path carpeta;

	// 181.2. Consulta de Boleta, Eliminar: la boleta pagada en dos pagos sólo suyos se elimina y ambos pagos quedan nulos.
	@Test
	void boletaEliminadaConSusDosPagos() throws Exception {
		Prueba p = new Prueba(carpeta, "48.484.848-4");
		SCon.ejecutarAparte(p.admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(2610, 35, 10, 20261220, 0, 11900, 0)");
		SCon.ejecutarAparte(p.admin, "INSERT INTO Pago(Id, Numero, Fecha, MedioPago, Monto) VALUES(2611, 1, 20261220, 'EF', 5000), (2612, 2, 20261220, 'EF', 6900)");
		SCon.ejecutarAparte(p.admin, "INSERT INTO PagoDocumento(IdPago, IdDocumento, Monto) VALUES(2611, 2610, 5000), (2612, 2610, 6900)");
		p.da.deleteDocument(p.admin, 10, DocumentTypes.BOLETA);
		assertEquals("1 1", columna(SCon.getAparte(p.admin, "SELECT Nulo FROM Pago ORDER BY Id"), 0));
	}
}
