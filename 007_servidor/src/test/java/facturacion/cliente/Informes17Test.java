package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import reutil.Fecha;
import reutil.Informe;

// Los movimientos de un C.P.E. en los informes de stock, el tipo de margen de los informes de rentabilidad y la etiqueta "m:" de la nota de venta,
// contra el servidor prendido aquí. Constructora Los Robles Ltda (2), P1 (costo promedio 10.000, con stock); BOLE 3 (P1 2 x
// 15.000: venta 30.000, costo 20.000) y el C.P.E. 2 (P1 x 1, pagado sólo con tarjeta), cada uno con su salida de stock.
class Informes17Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new Fecha().toInt();
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio, CostoReferencia, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 10000, 10000, 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total, Nula) VALUES(71, 39, 3, " + hoy + ", 2, 30000, 5700, 35700, 0),"
				+ " (72, 48, 2, " + hoy + ", 2, 15000, 2850, 17850, 0)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Costo, Total) VALUES(71, 1, 5, 'P1',"
				+ " 'Taladro percutor', 2, 15000, 10000, 30000), (72, 1, 5, 'P1', 'Taladro percutor', 1, 15000, 10000, 15000)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(71, " + hoy + ", 1, 5, -2), (72, " + hoy + ", 1, 5, -1)");
	}

	// Inventario > Movimiento Total de Stock por Producto (todos los tipos) e Historial de Movimientos de Stock (al detalle): el C.P.E.
	// cuenta con las facturas y boletas: Salidas 3, Neto -3, Stock Final -3; el detalle lista BOLE 3 y CPE 2 (Salidas 2 con Stock Final -3, y sin el
	// C.P.E.: la lista de tipos de "facturas/boletas" no tenía el 48).
	@Test
	void cpeEnLosMovimientosDeStock() throws Exception {
		Informe m = AppContext.ReportService.stockMovementByProduct(AppContext.Session, 0, 0, -1, null, -1, -1, 5, null, false, false, true, true, true, true,
				true, true);
		String s = "";
		for (String c : new String[] {"Salidas", "Neto", "Stock Final"}) s += m.getBigDecimal(0, m.getNCol(c)).intValue() + " ";
		assertEquals("3 -3 -3 ", s);
		Informe d = AppContext.ReportService.stockMovementDetail(AppContext.Session, 0, -1, null, -1, -1, 5, null, false, false, true, true, true, true, true,
				true, false, false, true, 0, 0);
		s = "";
		for (int f = 0; f < d.size(); f++) s += d.get(f, 1) + " " + d.get(f, 2) + " " + d.getBigDecimal(f, d.getNCol("Salida")).intValue() + " ";
		assertEquals("BOLE 3 2 CPE 2 1 ", s);
	}

	// Informe Rentabilidad por Categoría y por Producto, BOLE 3 (venta 30.000, costo 20.000): % Margen 50,0 sobre el costo con "Tipo Margen
	// en Informes Rentabilidad" "Se multiplica" y 33,3 sobre la venta con "Se divide" (daba 33,3 con ambos: no leía tipoMargenInforme).
	@Test
	void rentabilidadSegunTipoDeMargen() throws Exception {
		String s = "";
		for (String tipo : new String[] {"M", "D"}) {
			AppContext.CatalogService.saveMarginTypes(AppContext.Session, "M", "M", tipo, false);
			Informe c = AppContext.ReportService.profitabilityByCategory(AppContext.Session, 0, -1, null, -1, -1, true, true, 0, true);
			Informe p = AppContext.ReportService.buildProductReport(AppContext.Session, 0, -1, null, -1, -1, -1, -1, true, true, 0, true);
			s += tipo + " " + c.get(0, c.getNCol("% Margen")) + " " + p.get(0, p.getNCol("% Margen")) + " ";
		}
		assertEquals("M 50.0 50.0 D 33.3 33.3 ", s);
	}

	// Con "ver costo al registrar documentos de venta" (Opciones de Usuario), Emisión de Nota de Venta desde la Cotización con P1 2 x
	// 15.000: Costo Neto Prod. a la vista, "m: 50,0%" con "Tipo Margen de Lista de Precios" "Se multiplica" y "m: 33,3%" con "Se divide" (el panel
	// oculto y "m: 0,0%": nada daba marginMode, y PriceList.marginPercent con un int devolvía cero).
	@Test
	void etiquetaDeMargenDeLaNotaDeVenta() throws Exception {
		facturacion.ent.UserPreferences u = AppContext.CatalogService.loadUserOptions(AppContext.Session);
		u.showCost = 1;
		AppContext.CatalogService.saveUserOptions(AppContext.Session, u);
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		DocumentLine l = linea("2", "15000");
		l.productId = 5;
		q.addLine(l, (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0));
		int n = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		String s = "";
		for (String tipo : new String[] {"M", "D"}) {
			AppContext.CatalogService.saveMarginTypes(AppContext.Session, tipo, "M", "M", false);
			Window w = notaDeVenta();
			EventQueue.invokeLater(((javax.swing.JMenuItem) campo(w, "fromQuoteItem"))::doClick);
			responder("Número de Cotización", "" + n, "OK");
			s += esperar(() -> "20.000".equals(((javax.swing.JTextField) campo(w, "netCostField")).getText()) ? ((JLabel) campo(w, "marginLabel")).getText()
					: null) + " " + enEDT(() -> ((java.awt.Component) campo(w, "netCostPanel")).isVisible()) + " ";
			enEDT(() -> { w.dispose(); return null; });
		}
		assertEquals("m: 50,0% true m: 33,3% true ", s);
	}
}
