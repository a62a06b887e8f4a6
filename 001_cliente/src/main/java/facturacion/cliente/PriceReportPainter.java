package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;

import reutil.UtilI;

/**
 * Paints a document's header block: the coloured field boxes, a frame round the labels, and one "label:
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
        // The frame covers the label rows plus 6. For example, with startY 100, 5 rows and
        // labelLineSpacing 12, height is 166 and the frame is 66 tall.
        int height = 6 + y + owner.settings.rowCount() * owner.settings.labelLineSpacing;
        pageWriter.drawRect(owner.marginLeft, y, owner.settings.pageWidth - 2 * owner.marginLeft, height - y);
        for(int i = 0; i < owner.settings.labels.size(); i++){
            facturacion.ent.LabelEntry label = (facturacion.ent.LabelEntry)owner.settings.labels.get(i);
            // skip labels that do not apply to this document
            if(label.labelId == 17 && (owner.documento.createdBy.length() == 0 ||
                    owner.documento.createdBy.equalsIgnoreCase(owner.documento.seller.name)))
                continue;
            // Label 14, tipo de traslado, is printed only on dispatch guides.
            if(!facturacion.ent.DocumentTypes.isDispatchGuide(owner.documento.documentType) && label.labelId == 14)
                continue;
            // Kind 16 is printed only on credit notes and receipts.
            if(!facturacion.ent.DocumentTypes.isCreditNote(owner.documento.documentType) && !facturacion.ent.DocumentTypes.isReceipt(owner.documento.documentType) && label.labelId == 16)
                continue;
            // Baseline of the label's row: 1 plus startY plus row times rowHeight.
            int fontAscent = 1 + y + label.row * owner.settings.labelLineSpacing;
            if(label.bold == 1)
                pageWriter.setFont(new Font("Tahoma", 1, owner.settings.labelFontSize));
            else
                pageWriter.setFont(new Font("Tahoma", 0, owner.settings.labelFontSize));
            // A label's own text takes precedence over the default text for its kind and document
            // type.
            if(label.customName.length() > 0)
                pageWriter.drawString(label.customName, label.labelX, fontAscent);
            else
                pageWriter.drawString(facturacion.ent.ConfigImpresion.labelName(label.labelId, owner.documento.documentType), label.labelX, fontAscent);
            pageWriter.setFont(new Font("Tahoma", 0, owner.settings.labelFontSize));
            pageWriter.drawString(":", label.contentX - 4, fontAscent);
            String valueToDraw = facturacion.ent.ConfigImpresion.valorCampo(owner.documento, label.labelId);
            if(owner.settings.uppercase == 1)
                valueToDraw = valueToDraw.toUpperCase();
            // This replaces the value after upper-casing, so owner.texto is always printed as it
            // is.
            if(label.labelId == 18)
                valueToDraw = owner.texto;
            // The value of a bold label is drawn in the plain font.
            if(label.bold == 1)
                pageWriter.setFont(new Font("Tahoma", 0, owner.settings.labelFontSize));
            pageWriter.drawString(valueToDraw, label.contentX, fontAscent);
        }

    }

    @Override
    public int getAlto(reutil.GraficoTexto pageWriter, int startY) {
        // Six more than the frame drawn above, as a gap below the block.
        return owner.settings.rowCount() * owner.settings.labelLineSpacing + 12;
    }
}
