package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Retencion;
import reutil.Fecha;
import reutil.Informe;
import reutil.Usuario;

// Los totales de un documento recibido, como los mandan sus ventanas, contra el servidor prendido en puertos libres
// con H2 en una carpeta temporal.
class TotalesRecibidos10Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "46.464.646-4");
		da = p.da; rs = p.rs; admin = p.admin;
	}

	// El documento de ese tipo y número con sus líneas (cantidad, precio) y los totales que la ventana manda: neto, IVA, IVA retenido y total.
	static Invoice documento(int tipo, int numero, long[][] lineas, long neto, long iva, long retenido, long total) {
		Invoice d = new Invoice();
		d.documentType = tipo;
		d.number = numero;
		d.date = d.issueDate = new Fecha();
		for (long[] l : lineas) {
			DocumentLine x = new DocumentLine();
			x.quantity = BigDecimal.valueOf(l[0]);
			x.unitPrice = BigDecimal.valueOf(l[1]);
			d.lines.add(x);
		}
		d.totals.net = BigDecimal.valueOf(neto);
		d.totals.vat = BigDecimal.valueOf(iva);
		d.totals.withheldVat = BigDecimal.valueOf(retenido);
		d.totals.total = BigDecimal.valueOf(total);
		return d;
	}

	// Factura de Compra (emitida por cliente), PurchaseInvoiceDialog4: P1 2 x 10.000 y P2 3 x 2.500 (27.500 / 5.225) con IVA retenido 5.225, total 27.500,
	// y la retención IVA RETENIDO PARCIAL (código 15) por 5.225 que elige Venta con Factura-de-Compra recibida. Se guardaba con Total y Saldo 32.725 (guardar
	// rehacía el total como neto + IVA: al cliente se le cobraban 5.225 de más) y sin su IVA retenido ni sus retenciones (la vista Retención(es) vacía).
	@Test
	void facturaDeCompraDeClienteGuardaSuRetencion() throws Exception {
		Invoice fc = documento(DocumentTypes.ELECTRONIC_PURCHASE_INVOICE, 501, new long[][] {{2, 10000}, {3, 2500}}, 27500, 5225, 5225, 27500);
		fc.clientId = 2;
		Retencion r = new Retencion();
		r.name = "IVA RETENIDO PARCIAL";
		r.amount = new BigDecimal(5225);
		fc.totals.withholdings.add(r);
		da.savePurchaseInvoice(admin, fc, new Vector(), new Vector());
		Invoice leida = da.findDocument(admin, 501, DocumentTypes.ELECTRONIC_PURCHASE_INVOICE);
		assertEquals("27500 0 5225", leida.totals.total + " " + leida.paidAmount + " " + leida.totals.withheldVat); // Total, Total-Saldo
		assertEquals("IVA RETENIDO PARCIAL 5225", ((Retencion) leida.totals.withholdings.get(0)).name + " " + ((Retencion) leida.totals.withholdings.get(0)).amount);
	}

	// Registro de Factura recibida, PurchaseInvoiceDialog2: FAC 9001 con 10 x 1.000 (10.000 / 1.900 / 11.900) y Total digitado 12.000 (aceptada la diferencia
	// de $100), y FAC 9002 con 2 x 5.000 y Neto digitado 10.500 (1.995 / 12.495). Guardar rehacía ambas como 10.000 / 1.900 / 11.900, y Totales Descuadrados
	// no listaba nada; ahora cada una guarda sus totales (y su saldo: la deuda con el proveedor) y el informe lista la 9002 con su diferencia de 500.
	@Test
	void facturaRecibidaGuardaSusTotalesDigitados() throws Exception {
		Invoice f1 = documento(DocumentTypes.INVOICE, 9001, new long[][] {{10, 1000}}, 10000, 1900, 0, 12000);
		Invoice f2 = documento(DocumentTypes.INVOICE, 9002, new long[][] {{2, 5000}}, 10500, 1995, 0, 12495);
		for (Invoice f : new Invoice[] {f1, f2}) {
			f.supplierId = 7;
			da.savePurchaseInvoice(admin, f, new Vector(), new Vector(), new Vector());
		}
		Invoice l1 = da.getInvoice(admin, 9001, DocumentTypes.INVOICE, 7), l2 = da.getInvoice(admin, 9002, DocumentTypes.INVOICE, 7);
		assertEquals("10000 1900 12000 0 | 10500 1995 12495 0", l1.totals.net + " " + l1.totals.vat + " " + l1.totals.total + " " + l1.paidAmount + " | "
				+ l2.totals.net + " " + l2.totals.vat + " " + l2.totals.total + " " + l2.paidAmount);
		Informe td = rs.getUnreconciledTotals(admin, 0, -1, -1, null, null, -1, -1, 1);
		assertEquals("9002 10500 10000 500", td.size() == 1 ? td.get(0, 3) + " " + td.get(0, 6) + " " + td.get(0, 7) + " " + td.get(0, 8) : "filas: " + td.size());
	}
}
