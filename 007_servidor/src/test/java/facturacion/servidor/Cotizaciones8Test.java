package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.DocumentLine;
import facturacion.ent.ItemGroup;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Util;

// Listado de Cotizaciones: los montos de una cotización en DÓLARES, guardada como la guarda su ventana; y su entrega.
class Cotizaciones8Test {

	@TempDir static Path carpeta;

	// Ítem Libre 1 x 5.000 en PESOS, 1 x 10,50 en DÓLARES y 1 x 10,50 con Descto 10 % en DÓLARES: la de dólares se listaba en unidades enteras, no con sus
	// centavos; y su línea, redondeada a 11 (Quote.recalculate) y ese redondeo guardado como descuento, se leía de vuelta como 12,00 / 2,28 / 14,28.
	// Su descuento de 1,05 se guardaba entero (1) y se leía como 9,52 %: 9,50 / 1,81 / 11,31.
	@Test
	void cotizacionEnDolaresSeListaConCentavos() throws Exception {
		Prueba p = new Prueba(carpeta, "66.666.666-6");
		SCon.ejecutarAparte(p.admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Mora', '1-9')");
		String[] precios = {"5000", "10.50", "10.50"}; // la primera en PESOS, las otras en DÓLARES, la última con Descto 10 %
		for (int i = 0; i < precios.length; i++) {
			Quote q = new Quote();
			q.clientId = 2;
			q.currency = i == 0 ? Util.MONEDA_PESOS : Util.MONEDA_USD;
			q.date = q.issueDate = q.dueDate = new Fecha();
			q.initSections(0, 0, 0, 0);
			DocumentLine l = new DocumentLine();
			l.quantity = BigDecimal.ONE;
			l.unitPrice = new BigDecimal(precios[i]);
			l.discountPercent = BigDecimal.valueOf(i == 2 ? 10 : 0);
			q.addLine(l, (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
			p.da.saveQuote(p.admin, q, false);
		}
		Informe inf = p.rs.listQuotations(p.admin, 0, -1, -1, null, -1, -1, false, -1, -1, true);
		javax.swing.table.TableModel m = inf.getModeloTabla(); // lo que muestra la tabla del listado (UtilI.fillTable)
		String s = "";
		for (int i = 0; i < inf.size(); i++) s += " " + m.getValueAt(i, 5) + "/" + m.getValueAt(i, 6) + "/" + m.getValueAt(i, 7);
		assertEquals(" 5000/950/5950 10.50/2.00/12.50 9.45/1.80/11.25", s);
	}

	// Más Datos de Emisión de Cotización: su Cond. de Entrega y su Lugar de Entrega vuelven con la cotización, como los lee Consulta de
	// Cotización (volvían vacíos: saveQuote no los guardaba ni getQuote los leía).
	@Test
	void cotizacionGuardaSuEntrega() throws Exception {
		Prueba p = new Prueba(carpeta, "77.777.777-7");
		SCon.ejecutarAparte(p.admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Mora', '1-9')");
		Quote q = new Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		DocumentLine l = new DocumentLine();
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(5000);
		q.addLine(l, (ItemGroup) ((QuoteGroup) q.sections.get(1)).tables.get(0));
		q.deliveryTerms = "Entrega en obra 48h";
		q.deliveryPlace = "Bodega central";
		Quote r = p.da.getQuote(p.admin, p.da.saveQuote(p.admin, q, false).number, facturacion.ent.DocumentTypes.QUOTATION);
		assertEquals("Entrega en obra 48h / Bodega central", r.deliveryTerms + " / " + r.deliveryPlace);
	}
}
