/*
 * Draws the top part of a printed document and reports how tall that part is. dibujar paints an
 * optional logo and a framed box holding the company R.U.T., the upper-cased document type name
 * and the document number. It then draws the S.I.I. unit name below the box, followed by each
 * configured text item. getAlto repeats the logo, box and text-item geometry without drawing to
 * find the lowest point. Both methods take all positions and sizes from owner.settings and the
 * document from owner.documento.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.TextItem;
import reutil.GraficoTexto;
import reutil.Util;
import reutil.UtilI;

/**
 * Paints the logo, the boxed document header and the configured text items
 * at the top of a printed document.
 */
class HeaderPainter extends reutil.SeccionDocLibre {

    /**
     * Every position below goes through settings.aPixeles, from millimetres to points. The
     * header box is 60 by 32 mm with its corner at (145, 14).
     */
    final ElectronicPrinter owner;

    /**
     * Keeps the printer whose settings, documento and marginBottom both methods read.
     */
    HeaderPainter(ElectronicPrinter owner) {
        super();
        this.owner = owner;
    }

    /**
     * startX is not used, because every x comes from settings. x, y and width serve as scratch
     * values, so they are recomputed from settings before each text block.
     */
    public void dibujar(GraficoTexto writer, int startX) {
        int x = owner.settings.aPixeles(145);
        int y = owner.settings.aPixeles(14);
        int width = owner.settings.aPixeles(60);
        int height = owner.settings.aPixeles(32);

        // The logo is drawn only when printLogo is 1 and a logo is loaded. It is drawn at natural
        // size if it fits both limits; otherwise it is scaled to fit them.
        if (owner.settings.printLogo == 1 && DocumentTypes.dteTopLogo != null) {
            if (DocumentTypes.dteTopLogo.getWidth() <= owner.settings.logoMaxWidth
                    && DocumentTypes.dteTopLogo.getHeight() <= owner.settings.logoMaxHeight) {
                writer.drawImage(DocumentTypes.dteTopLogo,
                        owner.settings.logoX,
                        owner.settings.logoY);
            } else {
                Dimension dimension = Util.getPorteImgParaRecuadro(
                        DocumentTypes.dteTopLogo,
                        owner.settings.logoMaxWidth,
                        owner.settings.logoMaxHeight);

                writer.drawImage(DocumentTypes.dteTopLogo,
                        owner.settings.logoX,
                        owner.settings.logoY,
                        dimension.width,
                        dimension.height);

            }
        }

        // With cornerColor 3 all header text is black. With cornerColor 1 both text and frame are red.
        // Any other mode gives red text inside a black frame.
        if (owner.settings.cornerColor != 3) {
            writer.setColor(Color.RED);
        } else {
            writer.setColor(Color.BLACK);
        }

        writer.setFont(new Font("Tahoma", Font.BOLD, 11));

        String rutText = "R.U.T.: " + AppContext.Company.rut;
        int rutWidth = UtilI.textWidth(rutText, writer);
        // Text is centred in the box by taking the box midpoint minus half the text width. For
        // example, with x 100, width 60 and text 20 wide, (100+100+60)/2 - 20/2 gives 120.
        int rutX = ((x + x + width) / 2) - ((rutWidth + 0) / 2);

        writer.drawString(
                rutText,
                rutX,
                y + owner.settings.aPixeles(6));

        // The type name is wrapped to the box width minus 4. A single line is drawn 16 units below
        // the box top plus 2. A wrapped name draws only its first two lines, at 13 and 19 units
        // down plus 2.
        Vector<String> docCommand = UtilI.getLineas(DocumentTypes.nombre(owner.documento.type).toUpperCase(), writer.getFont(), width - 4);
        String buf;

        if (docCommand.size() == 1) {
            buf = docCommand.get(0);
            int w = UtilI.textWidth(buf, writer);
            x = ((x + x + width) / 2) - (w / 2);
            y = y + owner.settings.aPixeles(16) + 2;
            writer.drawString(buf, x, y);
        } else {
            buf = docCommand.get(0);
            String buf2 = docCommand.get(1);
            int w = UtilI.textWidth(buf, writer);
            int lineX = ((x + x + width) / 2) - (w / 2);
            writer.drawString(buf, lineX, y + owner.settings.aPixeles(13) + 2);

            w = UtilI.textWidth(buf2, writer);
            lineX = ((x + x + width) / 2) - (w / 2);
            writer.drawString(buf2, lineX, y + owner.settings.aPixeles(19) + 2);
        }

        // The one-line branch above moved x and y, so the box geometry is read again before the
        // number is centred 28 units below the box top.
        buf = "N° " + Util.getCifraConPuntos(owner.documento.number);
        x = owner.settings.aPixeles(145);
        y = owner.settings.aPixeles(14);
        width = owner.settings.aPixeles(60);
        height = owner.settings.aPixeles(32);

        int w = UtilI.textWidth(buf, writer);
        x = ((x + x + width) / 2) - (w / 2);
        y = y + owner.settings.aPixeles(28);
        writer.drawString(buf, x, y);

        buf = "S.I.I. - " + owner.settings.siiUnitName;
        w = UtilI.textWidth(buf, writer);
        x = owner.settings.aPixeles(145);
        y = owner.settings.aPixeles(14);
        width = owner.settings.aPixeles(60);
        x = ((x + x + width) / 2) - (w / 2);
        // The unit name is centred on the box and sits 5 units below the box's bottom edge.
        y = y + height + owner.settings.aPixeles(5);
        writer.drawString(buf, x, y);

        if (owner.settings.cornerColor != 1) {
            writer.setColor(Color.BLACK);
        } else {
            writer.setColor(Color.RED);
        }

        // The second rectangle is inset by one on every side, which doubles the frame line.
        writer.drawRect(
                owner.settings.aPixeles(145),
                owner.settings.aPixeles(14),
                owner.settings.aPixeles(60),
                owner.settings.aPixeles(32));

        writer.drawRect(
                owner.settings.aPixeles(145) + 1,
                owner.settings.aPixeles(14) + 1,
                owner.settings.aPixeles(60) - 2,
                owner.settings.aPixeles(32) - 2);

        int textY = owner.settings.aPixeles(14) + owner.settings.aPixeles(32) + owner.settings.aPixeles(5);

        writer.setColor(Color.black);

        for (int i = 0; i < owner.settings.texts.size(); i++) {

            TextItem item = (TextItem) owner.settings.texts.get(i);

            // Items with a negative color are not drawn.
            if (item.color < 0) {
                continue;
            }

            // Each item sets its own color, and its own Tahoma font, bold when bold is 1 and plain
            // otherwise, at its own size. It is then drawn 2 units right of its x.
            writer.setColor(UtilI.getColor(item.color));

            if (item.bold == 1) {
                writer.setFont(new Font("Tahoma", Font.BOLD, item.fontSize));
            } else {
                writer.setFont(new Font("Tahoma", Font.PLAIN, item.fontSize));
            }

            writer.drawString(item.text,
                    item.x + 2,
                    item.y);

            if (item.y > textY) {
                textY = item.y;
            }
        }
    }

    /**
     * Must follow the same layout as paint(). The bottom edge is the lowest of these: box bottom
     * plus 5 units, the lowest text item, or the logo bottom. Four units of padding are added and
     * owner.marginBottom is subtracted.
     */
    public int getAlto(GraficoTexto graphics, int startX) {
        System.out.println("getAlto parte rec.arriba INI");

        int y;
        int alturaLogo;
        int altoRecuadro;

        // The logo bottom is logoY plus the drawn height. That is the natural height when the logo
        // fits both limits, otherwise the height of the size fitted into them.
        y = owner.settings.aPixeles(14);
        altoRecuadro = owner.settings.aPixeles(32);

        if (owner.settings.printLogo == 1 && DocumentTypes.dteTopLogo != null) {
            if (DocumentTypes.dteTopLogo.getWidth() <= owner.settings.logoMaxWidth
                    && DocumentTypes.dteTopLogo.getHeight() <= owner.settings.logoMaxHeight) {
                alturaLogo = owner.settings.logoY
                        + DocumentTypes.dteTopLogo.getHeight();
            } else {

                Dimension dimensiones = Util.getPorteImgParaRecuadro(
                        DocumentTypes.dteTopLogo.getWidth(),
                        DocumentTypes.dteTopLogo.getHeight(),
                        owner.settings.logoMaxWidth,
                        owner.settings.logoMaxHeight);

                alturaLogo = owner.settings.logoY + dimensiones.height;
            }
        } else {
            alturaLogo = 0;
        }

        int textY = y
                + altoRecuadro
                + owner.settings.aPixeles(5);

        // When settings has no label 15, 9 more units are reserved below the box.
        if (!owner.settings.hasLabel(15)) {
            textY += owner.settings.aPixeles(9);
        }

        // Every text item counts here, whatever its color.
        for (int i = 0; i < owner.settings.texts.size(); i++) {
            TextItem item = (TextItem) owner.settings.texts.get(i);

            if (item.y > textY) {
                textY = item.y;
            }
        }

        if (alturaLogo > textY) {
            textY = alturaLogo;
        }

        System.out.println("getAlto parte rec.arriba FIN");
        // For example, with a lowest point of 200, aPixeles(4) giving 11 and marginBottom 5, the
        // result is 206.
        return textY
                + owner.settings.aPixeles(4)
                - owner.marginBottom;

    }
}
