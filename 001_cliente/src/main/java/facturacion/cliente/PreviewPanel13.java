/*
 * Draws the shared logos list on a white canvas in canvas pixel coordinates, in list order and
 * clipped to the canvas. On screen the drawing is scaled to the dialog's preview size and outlined
 * in black. renderImage draws the same content 1:1 without the outline, and both export and
 * printing use it.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;

import reutil.Util;

class PreviewPanel13 extends JPanel {
    JDialog ownerDialog;
    JPanel parentPanel; //TODO: ya quedo amuermor... no usar mas eso
    ArrayList logos;
    int zoom = 100;
    final LogoComposerDialog owner;
    public PreviewPanel13(LogoComposerDialog owner ,JDialog ownerDialog, JPanel mainPanel) {
        super();
        this.owner=owner;
        this.ownerDialog=ownerDialog;
        this.parentPanel=mainPanel;
    }

    public void setLogos(ArrayList logos) {
        this.logos = logos;
        repaint();
    }
    public void paintComponent(Graphics g) {
        paintLogos((Graphics2D)g, true, true);
    }
    /**
     * scale maps canvas coordinates to the preview size. For 755 x 130 drawn at 764 x 131, the
     * factors are about 1.012 and 1.008. The unscaled path applies zoom only when it differs from
     * 100.
     */
    public void paintLogos(Graphics2D g2, boolean scale, boolean border) {
        int width = owner.canvasWidth;
        int height = owner.canvasHeight;

         //debe escalar dependiendo el tamaño total, que sea un incremento o decremento
        //de lo normal 1:1... "el 100%""
         if (scale)
         g2.scale(owner.previewWidth*1.0/width, owner.previewHeight*1.0/height);
         else
         if (zoom != 100)
         g2.scale((double)zoom / 100d, (double)zoom / 100d);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, width, height);
        // Fill first, then clip, so logos moved past the canvas edges are cut off.
        g2.setClip(0, 0, width, height);
        for (int i = 0; i < logos.size(); i++) {
            Logo logo = (Logo)logos.get(i);

            // Each logo goes through Util.getImagenEscalada with its current width and height on
            // every paint, then is drawn at its x and y.
            g2.drawImage(Util.getImagenEscalada(logo.image, logo.width, logo.height), logo.x, logo.y, ownerDialog);
        }

        // dibujar contorno del canvas
        if (border) {
            g2.setColor(Color.BLACK);
            g2.drawLine(0, 0, width - 1, 0);
            g2.drawLine(0, height - 1, width - 1, height - 1);
            g2.drawLine(0, 0, 0, height - 1);
            g2.drawLine(width - 1, 0, width - 1, height - 1);
        }
    }
    public void exportPng(File file) throws IOException {
        ImageIO.write(renderImage(), "png", file);
    }
    public BufferedImage renderImage() {
        // RGB without alpha, so transparent areas of logos come out as the white fill.
        BufferedImage img = new BufferedImage(owner.canvasWidth, owner.canvasHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
        paintLogos(g2, false, false);
        return img;
    }

}
