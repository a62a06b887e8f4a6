/*
 * Draws a page-sized background image inside a page border, together with the owner's guide
 * content, and lets the user drag the image to set its offset. In scaled mode the whole page is
 * drawn shrunk to the owner's scaledWidth by scaledHeight, and mouse positions are mapped back to
 * page units, so offsets are always stored in page coordinates. A click on the scaled panel opens
 * a full-size preview through the owner and copies the current offset into it. A click on the
 * unscaled panel closes the dialog that hosts it.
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

class DraggableImagePanel extends JPanel implements MouseListener, MouseMotionListener
{
    BufferedImage image = null;
    /**
     * Position of the image's top-left corner in page units, changed by dragging.
     */
    int offsetX = 0, offsetY = 0;
    JDialog dialog;
    boolean scaled;
    boolean dragging = false;
    /**
     * Grab point relative to the image offset, recorded on mouse press.
     */
    int dragStartX = 0, dragStartY = 0;
    final DispatchSheet owner;

    public DraggableImagePanel(DispatchSheet argOwner, JDialog argDialog, boolean argScaled)
    {
        super();
        owner = argOwner;
        dialog = argDialog;
        scaled = argScaled;

        // The background is scaled once, to the page size from the owner's layout, so its pixels
        // match page units.
        image = Util.getImagenEscalada(DocumentTypes.backgroundImage,
            argOwner.layout.pageWidth, argOwner.layout.pageHeight);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void paintComponent(Graphics g)
    {
        Graphics2D gr = (Graphics2D)g;

        gr.setColor(Color.WHITE);
        gr.fillRect(0, 0, getWidth(), getHeight());

        int pw = owner.layout.pageWidth;
        int ph = owner.layout.pageHeight;
        if(scaled)
        {
            // For example, an 800-unit page shown 200 pixels wide gives a factor of 0.25, so
            // everything drawn after this uses page coordinates.
            gr.scale((owner.scaledWidth * 1.0) / pw,
                (owner.scaledHeight * 1.0) / ph);
        }else
        {
            // Unscaled, the border follows the panel's own size instead of the page size.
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
        if(owner.guia != null)
            owner.paintGuia(gr, new reutil.GraficoTexto(owner.printSettings));
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if(scaled)
        {
            // A null panel means no preview was shown, so no offset is copied.
            DraggableImagePanel panel = owner.showPreview();
            if(panel == null)
                return;
            // The preview starts with the image where the user left it in the thumbnail.
            panel.offsetX = offsetX;
            panel.offsetY = offsetY;
        }else
        {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e)
    {
        dragging = true;
        int x = e.getX();
        int y = e.getY();
        // map screen coordinates back to page coordinates
        if(scaled)
        {
            // Multiplying before dividing keeps integer precision: x 50 on a panel 200 wide for an
            // 800-unit page gives 50*800/200 = 200.
            x = (x * owner.layout.pageWidth) /
                owner.scaledWidth;
            y = (y * owner.layout.pageHeight) /
                owner.scaledHeight;
        }
        // Storing the grab point relative to the offset keeps the image from jumping to the cursor
        // when a drag starts.
        dragStartX = x - offsetX;
        dragStartY = y - offsetY;
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        dragging = false;
    }

    @Override
    public void mouseMoved(MouseEvent evt) {}

    @Override
    public void mouseDragged(MouseEvent e)
    {
        if(!dragging)
            return;
        int x = e.getX();
        int y = e.getY();
        if(scaled)
        {
            x = (x * owner.layout.pageWidth) /
                owner.scaledWidth;
            y = (y * owner.layout.pageHeight) /
                owner.scaledHeight;
        }
        // The new offset keeps the original grab point under the cursor; a press at 200 with
        // offset 30 gives a start of 170, so moving to 250 sets the offset to 80.
        offsetX = x - dragStartX;
        offsetY = y - dragStartY;

        repaint();
    }

}
