package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;

import reutil.UtilI;

/**
 * Paints a document's header block: the coloured field boxes, a filled band, and one "label:
 * value" line per applicable label. It uses the owner's print settings.
 */
class PriceReportPainter extends reutil.SeccionDocLibre {

    final ElectronicPrinter owner;

    PriceReportPainter(ElectronicPrinter printPreview2){
        super();
        owner = printPreview2;
    }

    @Override
    public void dibujar(reutil.GraficoTexto pageWriter, int startY) {
        pageWriter.setColor(Color.black);
        for(int i = 0; i < owner.settings.fields.size(); i++){
            facturacion.ent.ReportField rf = (facturacion.ent.ReportField)owner.settings.fields.get(i);
            // A field with a negative colour index is not framed.
            if(rf.colorIndex >= 0) {
                pageWriter.setColor(UtilI.getColor(rf.colorIndex));
                pageWriter.drawRect(rf.x, rf.y, rf.width, rf.height);
            }
        }
        pageWriter.setColor(Color.black);
        int y = startY;
        // The band covers the label rows plus 6. For example, with startY 100, 5 rows and
        // rowHeight 12, height is 166 and the band is 66 tall.
        int height = 6 + y + owner.settings.rowCount() * owner.settings.rowHeight;
        pageWriter.fillRect(owner.marginX, y, owner.settings.pageWidth - 2 * owner.marginX, height - y);
        for(int i = 0; i < owner.settings.labels.size(); i++){
            facturacion.ent.LabelEntry label = (facturacion.ent.LabelEntry)owner.settings.labels.get(i);
            // skip labels that do not apply to this document
            if(label.kind == 17 && (owner.documento.carrier.length() == 0 ||
                    owner.documento.carrier.equalsIgnoreCase(owner.documento.seller.name)))
                continue;
            // Kind 14 is printed only on tickets.
            if(!facturacion.ent.DocumentTypes.isTicket(owner.documento.documentType) && label.kind == 14)
                continue;
            // Kind 16 is printed only on credit notes and receipts.
            if(!facturacion.ent.DocumentTypes.isCreditNote(owner.documento.documentType) && !facturacion.ent.DocumentTypes.isReceipt(owner.documento.documentType) && label.kind == 16)
                continue;
            // Baseline of the label's row: 1 plus startY plus row times rowHeight.
            int fontAscent = 1 + y + label.row * owner.settings.rowHeight;
            if(label.bold == 1)
                pageWriter.setFont(new Font("Tahoma", 1, owner.settings.fontSize));
            else
                pageWriter.setFont(new Font("Tahoma", 0, owner.settings.fontSize));
            // A label's own text takes precedence over the default text for its kind and document
            // type.
            if(label.text.length() > 0)
                pageWriter.drawString(label.text, label.x, fontAscent);
            else
                pageWriter.drawString(facturacion.ent.ConfigImpresion.getLabel(label.kind, owner.documento.documentType), label.x, fontAscent);
            pageWriter.setFont(new Font("Tahoma", 0, owner.settings.fontSize));
            pageWriter.drawString(":", label.valueX - 4, fontAscent);
            String valueToDraw = facturacion.ent.ConfigImpresion.getFieldValue(owner.documento, label.kind);
            if(owner.settings.upperCase == 1)
                valueToDraw = valueToDraw.toUpperCase();
            // This replaces the value after upper-casing, so owner.texto is always printed as it
            // is.
            if(label.kind == 18)
                valueToDraw = owner.texto;
            // The value of a bold label is drawn in the plain font.
            if(label.bold == 1)
                pageWriter.setFont(new Font("Tahoma", 0, owner.settings.fontSize));
            pageWriter.drawString(valueToDraw, label.valueX, fontAscent);
        }

    }

    @Override
    public int getAlto(reutil.GraficoTexto pageWriter, int startY) {
        // Six more than the band painted above, as a gap below the block.
        return owner.settings.rowCount() * owner.settings.rowHeight + 12;
    }
}
