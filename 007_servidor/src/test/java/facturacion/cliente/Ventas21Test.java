package facturacion.cliente;

import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Informe;

// Issue 155 ítems 3 y 5 contra el servidor prendido aquí: Constructora Andina SpA (2) y P1 (Id 5, costo de referencia 12.000).
class Ventas21Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.086.428-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoReferencia) VALUES(5, 'P1', 'Taladro percutor', 12000)");
	}

	// Ítem 3. Nota de débito de P1 por CORRECCIÓN DE PRECIO (1 x 5.000) y por CORRECCIÓN DE CANTIDAD (1 x 20.000), como las guarda su ventana: en la
	// vista con Costos la de precio no lleva costo y la de cantidad el de P1 (ambas llevaban 12.000).
	@Test
	void notaDeDebitoDePrecioSinCosto() throws Exception {
		String costos = "";
		for (int modalidad : new int[] {Invoice.PRICE_CORRECTION, Invoice.QUANTITY_CORRECTION}) {
			Invoice n = new Invoice();
			n.documentType = DocumentTypes.DEBIT_NOTE;
			n.modality = modalidad;
			n.clientId = 2;
			n.lines.add(linea("1", modalidad == Invoice.PRICE_CORRECTION ? "5000" : "20000"));
			AppContext.DataAccess.saveDocument(AppContext.Session, n, new Vector());
		}
		Informe inf = AppContext.ReportService.buildCostReport(AppContext.Session, 1, -1, -1, null, -1, -1, 0, -1, -1, true);
		for (int i = 0; i < inf.size(); i++) if ("ND".equals(inf.get(i, 0))) costos += inf.get(i, 2) + ":" + inf.get(i, 5) + " ";
		assertEquals("1:0 2:12000 ", costos);
	}
}
