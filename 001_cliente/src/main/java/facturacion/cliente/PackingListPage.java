/*
 * Draws the fixed header of a packing-list page: two horizontal rules, the title, the order name,
 * and labelled dispatch-number and date values. Every position, the page width, the margin and the
 * font family come from the shared DocumentPrinter, and the text values come from its orderInfo
 * and document.
 */
package facturacion.cliente;

import java.awt.Font;

import reutil.GraficoTexto;
import reutil.SeccionDocLibre;

class PackingListPage extends SeccionDocLibre {
	
	final DocumentPrinter report;
	
	PackingListPage(DocumentPrinter report, int pageCount) {
		super(pageCount);
		this.report = report;
	}
	
	public void dibujar(GraficoTexto pageWriter, int pageNumbers) {
		// Both rules run from the left margin to the page width minus that same margin, so they
		// stay symmetric if the margin changes.
		pageWriter.drawLine(report.marginLeft,
			report.format.toUnits(22),
			report.format.pageWidth -
			report.marginLeft,
			report.format.toUnits(22));

		pageWriter.drawLine(report.marginLeft,
			report.format.toUnits(37),
			report.format.pageWidth -
			report.marginLeft,
			report.format.toUnits(37));

		pageWriter.setFont(new Font(report.format.fontName,
			Font.PLAIN, 14));

		pageWriter.drawString("Lista de Empaque",
			report.format.toUnits(41),
			report.format.toUnits(28));

		pageWriter.setFont(new Font(report.format.fontName,
			Font.BOLD, 10));

		pageWriter.drawString(report.orderInfo.name,
			report.format.toUnits(32),
			report.format.toUnits(35));

		pageWriter.setFont(new Font(report.format.fontName,
			Font.BOLD, 9));
		pageWriter.drawString("Guía Despacho",
			report.format.toUnits(130),
			report.format.toUnits(27));
		pageWriter.drawString("Fecha",
			report.format.toUnits(130),
			report.format.toUnits(32));

		pageWriter.setFont(new Font(report.format.fontName,
			Font.PLAIN, 9));

		// A dispatch number of zero or less prints no value, though its label above is still
		// drawn.
		if (report.document.dispatchNumber > 0)
			pageWriter.drawString("" + report.document.dispatchNumber,
				report.format.toUnits(160),
				report.format.toUnits(27));

		pageWriter.drawString("" + report.document.date,
			report.format.toUnits(160),
			report.format.toUnits(32));
	}
	
}
