/*
 * Paints one page of a StatementPrinter onto a panel and turns clicks into navigation. It reads
 * the owner's pageSetup, preview size, data and currentPage. In scaled mode the page is shrunk to
 * the preview size and a click calls owner.showPreview(false). Otherwise the page is drawn at
 * panel size, clicks step currentPage forward when multiPage is set, and a click on the last page
 * closes the hosting dialog.
 */
package facturacion.cliente;

class PagePreviewPanel extends javax.swing.JPanel implements java.awt.event.MouseListener
    {
    private javax.swing.JDialog dialog;
    private boolean scaled;
    private boolean multiPage;
    final StatementPrinter owner;

    public PagePreviewPanel(StatementPrinter owner, javax.swing.JDialog dialog, boolean scaled, boolean multiPage)
        {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.scaled = scaled;
        this.multiPage = multiPage;
        addMouseListener(this);
        }

    @Override
    public void paintComponent(java.awt.Graphics g)
        {
        // Get graphics context:
        java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;

        g2d.setColor(java.awt.Color.WHITE);
        g2d.fillRect(0, 0, getWidth(), getHeight());

        // Scale:
        int width = owner.pageSetup.porteX;
        int height = owner.pageSetup.porteY;
        if (scaled)
            {
            // Maps page units onto the preview area. For example, porteX 1000 with previewWidth
            // 250 gives a factor of 0.25, so the border drawn below at page size appears 250
            // pixels wide.
            g2d.scale(owner.previewWidth * 1.0 / width, owner.previewHeight * 1.0 / height);
            }
        else
            {
            // Unscaled, the border follows the panel's own size instead of the page setup.
            width = getWidth();
            height = getHeight();
            }

        // Draw a border around the page:
        g2d.setColor(java.awt.Color.BLACK);
        g2d.drawLine(0, 0, width - 1, 0);
        g2d.drawLine(0, height - 1, width - 1 , height - 1);
        g2d.drawLine(0, 0, 0, height - 1);
        g2d.drawLine(width - 1, 0, width - 1, height - 1);

        // Paint current page on panel:
        if (owner.data != null)
            { owner.paintPage(g2d, owner.currentPage); }
        }

    @Override public void mouseClicked(java.awt.event.MouseEvent event)
        {
        if (scaled)
            {
            owner.showPreview(false);
            }
        else
            {
            // Advances only while another page exists. With 3 pages, clicks move 0 to 1, then 1 to
            // 2, and the third click closes the dialog. currentPage is not reset here.
            if (multiPage && owner.currentPage+1 < owner.getPageCount())
                {
                owner.currentPage++;
                repaint();
                return;
                }
            // Hide preview:
            dialog.setVisible(false);
            dialog.dispose();
            }
        }
    @Override public void mouseEntered(java.awt.event.MouseEvent event)
        { }
    @Override public void mouseExited(java.awt.event.MouseEvent event)
        { }
    @Override public void mousePressed(java.awt.event.MouseEvent event)
        { }
    @Override public void mouseReleased(java.awt.event.MouseEvent event)
        { }
    }
