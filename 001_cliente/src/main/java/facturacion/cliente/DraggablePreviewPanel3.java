/*
 * Draws the form's background image at a movable offset inside a page-sized frame, then lets the
 * owner draw the quote on top. In scaled mode the graphics are scaled from page units to the
 * owner's preview size, so the image, border and quote all use page coordinates. Press, drag and
 * click handlers share offsetX/offsetY and the drag anchor, converting mouse pixels to page units
 * through toPageX/toPageY. A scaled click asks the owner for a full preview and copies the current
 * offset into it.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JPanel;

import facturacion.ent.DocumentTypes;
import reutil.Util;

/**
 * Shows the quote over the form's background image, which can be dragged, with the offset kept in
 * page units. A click in scaled mode opens a full preview at the same offset; an unscaled click
 * closes its dialog.
 */
class DraggablePreviewPanel3 extends JPanel implements MouseListener, MouseMotionListener
{
    BufferedImage image = null;
    /**
     * Image origin in page units. It is changed only by dragging or copied in from a thumbnail
     * click.
     */
    int offsetX = 0, offsetY = 0;
    JDialog dialog;
    boolean scaled;
    boolean dragging = false;
    /**
     * Distance in page units from the image origin to the press point, so the image keeps its grip
     * point under the cursor instead of jumping.
     */
    int dragStartX = 0, dragStartY = 0;
    final TicketPreviewHost owner;

    public DraggablePreviewPanel3(TicketPreviewHost argOwner, JDialog argDialog, boolean argScaled)
    {
        super();
        owner = argOwner;
        dialog = argDialog;
        scaled = argScaled;

        if(DocumentTypes.backgroundImage != null)
            image = Util.getImagenEscalada(DocumentTypes.backgroundImage,
                argOwner.pageLayout.pageWidth, argOwner.pageLayout.pageHeight);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void paintComponent(Graphics g)
    {
        Graphics2D gr = (Graphics2D)g;

        gr.setColor(Color.WHITE);
        gr.fillRect(0, 0, getWidth(), getHeight());

        int pw = owner.pageLayout.pageWidth;
        int ph = owner.pageLayout.pageHeight;
        // Maps page units onto the preview area, e.g. pageWidth 600 and previewWidth 150 give a
        // factor of 0.25.
        if(scaled)
            gr.scale((owner.previewWidth * 1.0) / pw, (owner.previewHeight * 1.0) / ph);
        else
        {
            // Unscaled, the border follows the panel's real size rather than the page size.
            pw = getWidth();
            ph = getHeight();
        }

        gr.setColor(Color.BLACK);
        if(image != null)
            gr.drawImage(image, null, offsetX, offsetY);
        gr.drawLine(0, 0, pw-1, 0);
        gr.drawLine(0, ph-1, pw-1, ph-1);
        gr.drawLine(0, 0, 0, ph-1);
        gr.drawLine(pw-1, 0, pw-1, ph-1);
        if(owner.quote != null)
            owner.drawQuote(gr);
    }

    public void mouseClicked(MouseEvent e)
    {
        if(scaled)
        {
            // The owner may return no panel; then there is no offset to carry over.
            DraggablePreviewPanel3 panel = owner.showPreview();
            if(panel == null)
                return;
            panel.offsetX = offsetX;
            panel.offsetY = offsetY;
        }else
        {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e)
    {
        dragging = true;
        // Example with scaled, pageWidth 600 and previewWidth 150: press at x=40 gives page x 160;
        // with offsetX 20 the anchor is 140, and dragging to x=50 gives 200-140=60.
        dragStartX = toPageX(e.getX()) - offsetX;
        dragStartY = toPageY(e.getY()) - offsetY;
    }

    public void mouseReleased(MouseEvent e)
    {
        dragging = false;
    }

    public void mouseMoved(MouseEvent e) {}

    public void mouseDragged(MouseEvent e)
    {
        if(!dragging)
            return;
        offsetX = toPageX(e.getX()) - dragStartX;
        offsetY = toPageY(e.getY()) - dragStartY;
        repaint();
    }

    // screen coordinates back to page coordinates
    private int toPageX(int x)
    {
        // Multiplying before dividing keeps integer precision, e.g. x=3 gives 3*600/150=12; the
        // result is truncated.
        return scaled ? x * owner.pageLayout.pageWidth / owner.previewWidth : x;
    }

    private int toPageY(int y)
    {
        return scaled ? y * owner.pageLayout.pageHeight / owner.previewHeight : y;
    }
}
