package facturacion.cliente;

import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Consulta de Boleta y el paso de stock de la boleta contra el servidor prendido aquí, con los datos de Boletas17Test: P1 lleva stock
// ("¿Llevará Stock?" Sí) y cuesta 6.000; el servicio S1, 1.
class Boletas19Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		Boletas17Test.carpeta = carpeta;
		Boletas17Test.conectar();
		SCon.ejecutarAparte(AppContext.Session, "UPDATE Producto SET CostoPromedio=6000, ControlStock=1 WHERE Id=5");
		SCon.ejecutarAparte(AppContext.Session, "UPDATE Producto SET CostoReferencia=1 WHERE Id=6");
	}

	// La boleta de P1 y S1: Consulta de Boleta muestra su Costo Neto, 6.001 (mostraba 0).
	@Test
	void consultaDeBoletaMuestraSuCostoNeto() throws Exception {
		java.awt.Window c = Boletas6Test.consultaDeBoleta(guardada(DocumentTypes.BOLETA, p1YS1()));
		String leido = textos(c, "netCostField");
		ProgramaTest.enEDT(() -> { c.dispose(); return null; });
		assertEquals("6001", leido);
	}

	// El C.P.E. de una boleta partida (ReceiptDialog.loadReceipt: las líneas de la boleta y su "Descto Valor Boleta/CPE"): Costo
	// Neto 0, como lo cuentan los informes de rentabilidad, que dejan su P1 en la boleta (daba 6.000, el costo de la venta otra vez).
	@Test
	void cpeDeBoletaPartidaSinCostoNeto() throws Exception {
		DocumentLine d = linea("1", "5000");
		d.productId = 0;
		d.lineType = 2;
		d.description = "Descto Valor Boleta/CPE";
		int n = guardada(DocumentTypes.CARD_RECEIPT, new Vector<DocumentLine>(java.util.List.of(linea("1", "10000"), d)));
		assertEquals(0, AppContext.DataAccess.getBoleta(AppContext.Session, n, DocumentTypes.CARD_RECEIPT).document.totals.netCost.intValue());
	}

	// Visto al correr Totales por Centro de Costo. El Centro de Costo que Más Datos da a la boleta queda en ella: el Listado de Boletas la
	// filtra por él (se perdía: ninguna boleta tenía centro de costo).
	@Test
	void centroDeCostoDeLaBoleta() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(77, 'A2', 'Obra Norte')");
		int n = guardada(DocumentTypes.BOLETA, p1YS1(), 77);
		reutil.Informe obra = AppContext.ReportService.listReceipts(AppContext.Session, 0, -1, null, -1, -1, 77, null);
		assertEquals(1, obra.size());
		assertEquals(n, ((Number) obra.get(0, 2)).intValue());
	}

	// El número de la boleta de ese tipo de Los Robles con esas líneas, guardada como la deja Emisión de Boleta sin pagos ni paso de stock.
	static int guardada(int tipo, Vector<DocumentLine> lineas) throws Exception {
		return guardada(tipo, lineas, 0);
	}

	// Lo mismo, con ese Centro de Costo (0: ninguno) en Más Datos.
	static int guardada(int tipo, Vector<DocumentLine> lineas, int centroCosto) throws Exception {
		Invoice f = new Invoice();
		f.documentType = tipo;
		f.clientId = 2;
		f.date = new reutil.Fecha();
		f.lines.addAll(lineas);
		f.costCenterId = centroCosto;
		return AppContext.DataAccess.saveReceipt(AppContext.Session, f, new Vector(), new Vector()).number;
	}

	// El paso de stock de P1 y S1 (el de la boleta con "Emitir BOLETA", y el de las facturas, guías y notas) saca sólo P1 (sacaba
	// también el servicio, sin stock: "EL STOCK ACTUAL ES INSUFICIENTE").
	@Test
	void pasoDeStockSoloConLoQueLlevaStock() throws Exception {
		String salen = "";
		for (Object o : new StockAllocator(p1YS1(), new Vector(), true).copyUpdates()) salen += ((facturacion.ent.MissingItem) o).productId + " ";
		assertEquals("5 ", salen);
	}

	// Una línea de P1 (10.000) y una de S1 (5.000).
	static Vector<DocumentLine> p1YS1() {
		DocumentLine s = linea("1", "5000");
		s.productId = 6;
		return new Vector<DocumentLine>(java.util.List.of(linea("1", "10000"), s));
	}
}
