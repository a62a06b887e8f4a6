/*
 * Lays out a sale ticket with Java2D and feeds the same drawing both to a printer, through the
 * Printable interface, and to PreviewPanel9 panels on screen. loadSale fetches the seller,
 * customer and note texts for a Quote, sizes the page height to the content with computeHeight,
 * refits the embedded thumbnail and repaginates. drawPage is the single layout routine: print
 * calls it after shifting and clipping for the printer, and PreviewPanel9.paintComponent calls it
 * after scaling. pageSetup, the thumbnail size scaledWidth/scaledHeight and pageIndex are shared
 * with the preview panels. loadSale must run before printing, since drawPage dereferences sale and
 * customer.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Quote;
import facturacion.ent.Units;
import reutil.UtilFechas;
import reutil.ManejadorSeccionesDoc;
import reutil.PosisImpBasic;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

public class SaleTicketPrinter implements Printable
{
    /**
     * Page geometry and layout flags; porteX and porteY serve as the page width and height in
     * drawing units, and every loadSale rewrites porteY.
     */
    public PosisImpBasic pageSetup;
    public int marginLeft=Units.scale(3);
    public int marginRight=Units.scale(3);
    public int topOffset=Units.scale(2);

    public boolean previewing=false;

    private JDialog dialog;

    private JPanel container;
    private JPanel preview;

    /**
     * Thumbnail size in pixels, set by the aspect fit in attachPanels and loadSale and read by
     * PreviewPanel9 to build its scale factor.
     */
    int scaledWidth;
    int scaledHeight;

    Quote sale;
    private Employee seller;
    private Client customer;

    private String notes="";
    private String extraNotes="";

    public ManejadorSeccionesDoc paginator;
    private Vector pages=new Vector();
    /**
     * Page shown by the preview; reset to 0 by each loadSale and advanced by PreviewPanel9 clicks.
     */
    int pageIndex=0;

    /**
     * Opens a non-modal, scrollable preview at natural scale and returns its panel, or null when
     * UtilI.versionEvaluacion is set. The modal argument becomes the panel's multiPage flag, which
     * decides whether clicks page forward or close the dialog.
     */
    public PreviewPanel9 showPreview(boolean modal)
    {
        if (UtilI.versionEvaluacion)
        {
            UtilI.showWarning((java.awt.Window)dialog, "La versión de evaluación no imprime este documento.");
            return null;
        }

        JDialog dlg=new JDialog(dialog,"Preview impresión.",false);

        JScrollPane spDetails=new JScrollPane();
        dlg.add(spDetails);

        // The window is the page plus a frame, capped at 798 by 540 pixels: a 79 by 100 page gives
        // 115 by 140, while a page 900 units tall is held to 540 and scrolls.
        dlg.setSize(new Dimension(
            Math.min(pageSetup.porteX+12*3, 798),
            Math.min(pageSetup.porteY+40, 540)
            ));

            PreviewPanel9 panel=new PreviewPanel9(this, dlg, false, modal);

            panel.setPreferredSize(new Dimension(pageSetup.porteX, pageSetup.porteY));
            spDetails.setViewportView(panel);
            spDetails.getVerticalScrollBar().setUnitIncrement(20);

            UtilI.showWindow((java.awt.Window)dlg);
            
            dlg.repaint();

            return panel;
    }

    /**
     * A ticket is always a single page; print and PreviewPanel9 both bound their page index by
     * this.
     */
    public int getPageCount()
    {
        return 1;
    }

    /**
     * The order of steps matters: the sale and its related records must be in place before
     * computeHeight, the new height must exist before the thumbnail is refitted, and repaginate
     * comes last. A failed lookup is reported and the method carries on; seller or customer keep
     * their earlier values if their lookup throws.
     */
    public void loadSale(Quote sale)
    {
        this.sale=sale;
        extraNotes="";
        notes="";
        try
        {
            this.seller=AppContext.DataAccess.getEmployee(AppContext.Session, sale.sellerId);
            this.customer=AppContext.DataAccess.getClient(AppContext.Session, sale.customerId);
            // An id of 0 means there is no note record, so the text stays empty.
            if (sale.notesId!=0L)
            {
                notes=AppContext.DataAccess.getNotes(AppContext.Session, sale.notesId);
            }
            if (sale.extraNotesId!=0L)
            {
                extraNotes=AppContext.DataAccess.getExtraNotes(AppContext.Session, sale.extraNotesId);
            }
        }
        catch (Exception ex)
        {
            UtilI.showError(dialog, ex);
        }

        pageIndex=0;
        // Fits the page height to this sale's content instead of the constructor's fixed value.
        pageSetup.porteY=computeHeight();

        if (container!=null)
        {
            // With BorderLayout, the new panel is stretched over the container (index 0 with no
            // constraint lands in the center), so after pack its size is the space available for
            // the thumbnail.
            container.remove(preview);
            container.setLayout(new BorderLayout());

            preview=new PreviewPanel9(this, dialog, true, false);
            container.add(preview,0);

            dialog.pack();
            int w=preview.getSize().width;
            int h=preview.getSize().height;

            int ww=pageSetup.porteX;
            int hh=pageSetup.porteY;

            // Fit the page into the panel keeping its aspect ratio
            if (h*ww>hh*w)
            {
                // The area is taller relative to the page, so width limits the scale. Example: a
                // 200 by 300 area and a 79 by 100 page give 23700 > 20000, so the thumbnail is 199
                // wide and 199*100/79 = 251 tall.
                scaledWidth=w-1;
                scaledHeight=scaledWidth*hh/ww;
            }
            else
            {
                // Height limits the scale. Example: a 400 by 300 area gives 23700 < 40000, so the
                // thumbnail is 299 tall and 299*79/100 = 236 wide.
                scaledHeight=h-1;
                scaledWidth=scaledHeight*ww/hh;
            }

            preview.setPreferredSize(new Dimension(scaledWidth, scaledHeight));

            // FlowLayout now honors the preferred size just set, so the second pack shrinks the
            // panel to the fitted thumbnail.
            container.setLayout(new FlowLayout());
            dialog.pack();
            preview.repaint();
        }

        repaginate();
    }

    /**
     * Rebuilds the row list and a ManejadorSeccionesDoc spanning from topOffset over a height of
     * porteY minus topOffset. It keeps that object's getNItemsPorPagina result in pages and
     * repaints the thumbnail if one exists.
     */
    public void repaginate()
    {
        Vector r=new Vector();
        fillLines(r);

        paginator=new ManejadorSeccionesDoc(r,topOffset, pageSetup.porteY-topOffset);

        pages=paginator.getNItemsPorPagina();

        if (preview!=null) preview.repaint();
    }

    /**
     * Starts with a fixed 79 by 100 ticket and the seller and customer rows enabled; loadSale
     * later replaces the height. attachPanels reads porteX and porteY for the thumbnail fit, so
     * they are set before it runs.
     */
    public SaleTicketPrinter(JDialog dlg, JPanel container)
    {
        pageSetup = new PosisImpBasic();
        pageSetup.conVendedor=1;
        pageSetup.conRutCliente=1;

	pageSetup.porteX=79*1;
	pageSetup.porteY=100-0;
	pageSetup.ajusteX=-3;
	pageSetup.ajusteY=1-2;

        pageSetup.convertir();

        attachPanels(dlg,container);
    }

    /**
     * Performs the same aspect fit as loadSale for the initial page; with the default 79 by 100
     * page and a 400 by 300 area, the thumbnail is 236 by 299. The warning under
     * UtilI.versionEvaluacion does not stop the setup, and a null container skips the thumbnail
     * entirely.
     */
    private void attachPanels(JDialog dialog, final JPanel container)
    {
        this.dialog=dialog;
        this.container=container;

        if (UtilI.versionEvaluacion)
        {
            UtilI.showWarning((java.awt.Window)dialog, "La versión de evaluación no imprime tickets.");
        }

        if (container==null)
            return;

        preview=new PreviewPanel9(this, dialog,true,false);
        container.add(preview,0);

        dialog.pack();
        int w=preview.getSize().width;
        int h=preview.getSize().height;

        int ww=pageSetup.porteX;
        int hh=pageSetup.porteY;

        // Fit the page into the panel keeping its aspect ratio
        if (h*ww>hh*w)
        {
            scaledWidth=w-1;
            scaledHeight=scaledWidth*hh/ww;
        } else
        {
            scaledHeight=h-1;
            scaledWidth=scaledHeight*ww/hh;
        }

        preview.setPreferredSize(new Dimension(scaledWidth, scaledHeight));

        container.setLayout(new FlowLayout());
        preview.repaint();
    }

    /**
     * Passes a null printer name and no prompt; returns false when printing is blocked or fails.
     */
    public boolean printTicket()
    {
        return sendToPrinter(null,false);
    }

    /**
     * Hands this Printable to Imprimidor.imprime with a title built from sale.number, the page
     * size, an orientation flag taken from orientacionH equal to 1, and the printer name. Any
     * exception is shown in a dialog and turned into false, so callers see only the boolean.
     */
    public boolean sendToPrinter(String printer, boolean prompt)
    {

        if (UtilI.versionEvaluacion)
        {
            UtilI.showWarning((java.awt.Window)dialog, "La versión de evaluación no imprime este documento.");
            return false;
        }

        try
        {
            Imprimidor.imprime(dialog,"Ticket Venta "+sale.number, this, pageSetup.porteX, pageSetup.porteY, pageSetup.orientacionH==1, printer);

            return true;
        }
        catch (Exception ex)
        {
            UtilI.showError(dialog,ex);
            return false;
        }
    }

    // Printable
    @Override
    public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException
    {
        // Follows the Printable contract: any index from getPageCount upward answers NO_SUCH_PAGE,
        // which ends the job after page 0.
        if (pageIndex + 1 > getPageCount())
            return NO_SUCH_PAGE;

        Graphics2D g2d=(Graphics2D)g;

        int iw=pageSetup.porteX;
        int ih=pageSetup.porteY;

        // The paper and its imageable area both match the ticket size, with no margin.
        Paper paper=new Paper();
        paper.setSize(iw*1.0, ih*1.0);
        paper.setImageableArea(0,0,iw*1.0,ih*1.0);
        format.setPaper(paper);
        
        // Shifts by the ajusteX and ajusteY adjustments, then clips to the page so nothing is
        // drawn past the ticket edges.
        g2d.translate(pageSetup.ajusteX,pageSetup.ajusteY);
        g2d.setClip(0,0,iw,ih);
        drawPage(g2d,pageIndex);

        return PAGE_EXISTS;
    }

    private void fillLines(Vector rows)
    {
    }

    /**
     * Estimates the height drawPage fills, using its step sizes. Each line adds scale(8)+3 when
     * its description wraps to one line of width scale(59), otherwise scale(11)+5. Then come the
     * notes block, the optional seller and customer rows, and a fixed scale(60) for the totals.
     * Example: two one-line items, no notes and both rows on give 2*(s8+3) + s8+1 + 2*s5 + s60 -
     * 1, where sN is Units.scale(N).
     */
    private int computeHeight()
    {
        int r=0;

        // Uses the same 8 point font as drawPage's descriptions and notes, so wrap counts, and
        // therefore heights, agree.
        final Font f=new Font("Tahoma",Font.PLAIN,8);

        // Rows
        for (int i=0;i<sale.getLines().size();i++)
        {
            String de=((DocumentLine)sale.getLines().get(i)).description;
            Vector detailRows=UtilI.getLineas(de, f, Units.scale(59));
            if (detailRows.size()==1) r+=Units.scale(8)+3;
            else
                r+=Units.scale(11)+5;
        }
  
        // This local text shadows the notes field. It joins the delivery date, address and
        // conditions with "//", so deliveryAddress and deliveryConditions must be non-null.
        String notes="";
        if (sale.deliveryDate!=null)
        {
          if (notes.length()!=0) notes+="//";
          notes+="Fecha Entrega :  " + sale.deliveryDate;
        }
        if (sale.deliveryAddress.length()!=0)
        {
          if (notes.length()!=0) notes+="//";
          notes+="Dirección Entrega :  " + sale.deliveryAddress;
        }
        if (sale.deliveryConditions.length()!=0)
        {
          if (notes.length()!=0) notes+="//";
          notes+="Cond. de Entrega :  " + sale.deliveryConditions;
        }
        if (notes.length()>0)
        {
            Vector notesRows=UtilI.getLineas(notes,f,pageSetup.porteX-marginRight-marginLeft-5);
            // A block of n wrapped lines takes scale(4) per line after the first, plus 4. A single
            // line, or no notes at all, reserves scale(8)+1, as drawPage does for the bare
            // "Observaciones" line.
            if (notesRows.size()>=2)
            r+=(Units.scale(4)*(notesRows.size()-1)+4);
            else r+=(Units.scale(8)+1);
        }
        else r+=(Units.scale(8)+1);

        if (pageSetup.conVendedor==1)
        {
          r+=Units.scale(5);
        }
        if (pageSetup.conRutCliente==1)
        {
          r+=Units.scale(5);
        }

        // Totals
        r+=(Units.scale(60));

        return r-1;
    }

    /**
     * Draws the ticket top to bottom with one running y cursor, rtt, which each section advances
     * before the next. x positions are offsets from marginLeft, and right-aligned values end 3
     * units inside porteX minus marginRight. customer is always dereferenced, and seller is
     * dereferenced when conVendedor is 1.
     */
    void drawPage(Graphics2D g2d, int pageIndex)
    {
        g2d.setColor(Color.black);

        // Draw sale logo if any
        if (DocumentTypes.logo!=null)
        {
            int headerHeight=DocumentTypes.logo.getHeight();

            int headerWidth=DocumentTypes.logo.getWidth();

            int headerTop=topOffset;
            // Centers the logo horizontally at half the page width minus half the image width; the
            // dialog serves as the image observer.
            g2d.drawImage(DocumentTypes.logo,(pageSetup.porteX/2-headerWidth/2),headerTop,dialog);
        }

        // Draw header (quotation validity, issuer, sale number, date, seller, customer)
        g2d.setFont(new Font("Tahoma", Font.BOLD, 6));
        if (DocumentTypes.isQuotation(sale.type))
        {
          int ty=Units.scale(7);
          // Validity is the day difference between validUntil and the sale date, as computed by
          // UtilFechas.getDiasDif.
          String str = "** COTIZACIÓN **  (validez "+UtilFechas.getDiasDif(sale.validUntil, sale.date)+" días)";
          g2d.drawString(str, marginLeft+Units.scale(26), ty);
        }

        int stt=Units.scale(10)+Units.scale(3);
        g2d.setFont(new Font("Tahoma", Font.PLAIN, 8));
        int rtt=stt+Units.scale(6);

        if (sale.issuer!=null) g2d.drawString(sale.issuer.getName(), marginLeft+2, rtt);

        g2d.setFont(new Font("Tahoma", Font.BOLD, 13));
        if (sale.number>0)
        {
          String str ="N° "+sale.number;
          // Right-aligned by subtracting the text width, and placed six units below the issuer
          // line.
          g2d.drawString(str, pageSetup.porteX-marginRight-3-UtilI.textWidth(str,g2d), rtt+6);
        }
        
        g2d.setFont(new Font("Tahoma", Font.PLAIN, 8));
        rtt+=Units.scale(7);
        g2d.drawString(sale.date+"",marginLeft+2, rtt);
        String payStr="Cond.Pago : "+sale.paymentConditions;
        g2d.drawString(payStr, pageSetup.porteX-marginRight-3-UtilI.textWidth(payStr,g2d), rtt);
        if (pageSetup.conVendedor==1)
        {
          rtt+=Units.scale(5);
          g2d.drawString("Vendedor : "+seller.name,marginLeft+2, rtt);
        }

        g2d.setFont(new Font("Tahoma", Font.BOLD, 8));
        rtt+=Units.scale(5);
        if (pageSetup.conRutCliente==1)
        {
            // Customer ids of 1 or less print the label without a code; the name follows on its
            // own row.
            if (sale.customerId>1)
                g2d.drawString("Cliente : "+customer.code,marginLeft+2, rtt);
              else
                  g2d.drawString("Cliente : ",marginLeft+2, rtt);
            rtt+=Units.scale(5);
            g2d.drawString(customer.name,marginLeft+2, rtt);
        }
        else
          g2d.drawString("Cliente : "+customer.name,marginLeft+2, rtt);
        g2d.setFont(new Font("Tahoma", Font.PLAIN, 8));
        rtt+=Units.scale(3);

        // Column headers
        g2d.drawLine(marginLeft, rtt, pageSetup.porteX-marginRight, rtt);
        g2d.drawLine(marginLeft, rtt+2, pageSetup.porteX-marginRight, rtt+2);

        rtt+=(Units.scale(3)+2);
        g2d.drawString("Cod.",2+marginLeft, rtt);
        g2d.drawString("Producto",2+marginLeft+Units.scale(12), rtt);
        rtt+=(Units.scale(3)+2);
        g2d.drawString("Cant.",2+marginLeft+Units.scale(12), rtt);
        g2d.drawString("Unidad",2+marginLeft+Units.scale(24), rtt);
        g2d.drawString("Precio",2+marginLeft+Units.scale(42), rtt);
        g2d.drawString("Subtotal",2+marginLeft+Units.scale(57), rtt);
        rtt+=Units.scale(1);
        g2d.drawLine(marginLeft, rtt, pageSetup.porteX-marginRight, rtt);
        g2d.drawLine(marginLeft, rtt+2, pageSetup.porteX-marginRight, rtt+2);

        for (int i2 = 0; i2 < sale.getLines().size(); i2++) {
            DocumentLine dl=(DocumentLine)sale.getLines().get(i2);

            int sy=rtt+Units.scale(4)+1;
            String id=dl.code;
            g2d.setFont(new Font("Tahoma", Font.PLAIN, 7));
            g2d.drawString(id, 1+marginLeft, sy);

            // Description, at most two lines
            g2d.setFont(new Font("Tahoma", Font.PLAIN, 8));
            Vector v=UtilI.getLineas(dl.description, g2d.getFont(), Units.scale(59));
            // Only the first two wrapped lines are drawn, matching the at most two lines
            // computeHeight reserves. The second line sits scale(3)+2 lower, and the quantity row
            // goes the same distance below the last line drawn.
            for (int i = 0; i < v.size() && i<2; i++)
            {
                if (i==1) sy+=Units.scale(3)+2;
                g2d.drawString((String)v.get(i), 2+marginLeft+Units.scale(12), sy);
            }
            rtt=sy+Units.scale(3)+2;

            id=Util.getCifraConPuntos(Util.quitarCeros(dl.quantity));
            // Quantities of up to 6 characters start at the column; longer ones shift left by half
            // their width, centering them on it.
            if (id.length()<=6)
                g2d.drawString(id, 2+marginLeft+Units.scale(12), rtt);
            else
            {
                int waux = UtilI.textWidth(id, g2d);
                g2d.drawString(id, 2+marginLeft+Units.scale(12)-waux/2, rtt);
            }

            id=""+dl.unit;
                // Units are cut to 6 characters to fit their column.
                if (id.length()>6) id=id.substring(0,6);
            if (id.length()<=6)
                g2d.drawString(id, 2+marginLeft+Units.scale(24), rtt);
            else
            {
                int waux = UtilI.textWidth(id, g2d);
                g2d.drawString(id, 2+marginLeft+Units.scale(24)-waux/2, rtt);
            }

            g2d.drawString(Util.getCifraConPuntos(Util.round(dl.unitPrice, 0))
                , 2+marginLeft+Units.scale(42), rtt);
            g2d.drawString(Util.getCifraConPuntos(dl.subtotal)
                , 2+marginLeft+Units.scale(56), rtt);

            // Separator line for items except last
            if (i2<sale.getLines().size()-1)
            {
                // A double rule starting at the product column separates items; the last item gets
                // the full-width rule below instead.
                rtt+=Units.scale(1);
                g2d.drawLine(marginLeft+Units.scale(12), rtt, pageSetup.porteX-marginRight, rtt);
                g2d.drawLine(marginLeft+Units.scale(12), rtt+2, pageSetup.porteX-marginRight, rtt+2);
            }
        }

        rtt+=(Units.scale(2)+1);
        g2d.drawLine(marginLeft, rtt, pageSetup.porteX-marginRight, rtt);

        rtt+=Units.scale(3);
        
        // Uses the same parts as computeHeight's notes, but with the address before the date,
        // separated by "//".
        String notes="";
        if (sale.deliveryAddress.length()!=0)
        {
          if (notes.length()!=0) notes+="//";
          notes+="Dirección Entrega :  " + sale.deliveryAddress;
        }
        if (sale.deliveryDate!=null)
        {
          if (notes.length()!=0) notes+="//";
          notes+="Fecha Entrega :  " + sale.deliveryDate;
        }
        if (sale.deliveryConditions.length()!=0)
        {
          if (notes.length()!=0) notes+="//";
          notes+="Cond. de Entrega :  " + sale.deliveryConditions;
        }
  
        // --NOTAS ADICIONALES--
        if (notes.length()!=0)
        {
          Vector v=UtilI.getLineas(notes,g2d.getFont(), pageSetup.porteX-marginRight-marginLeft-5);

          for (int i = 0; i < v.size(); i++)
          {
              String str=(String)v.get(i);

              // Note lines are spaced scale(4) apart from the cursor, and the cursor then moves by
              // the same amount computeHeight reserved.
              g2d.drawString(str, marginLeft+2, rtt+i*Units.scale(4));
          }
          if (v.size()==1) rtt+=(Units.scale(8)+1);
          else rtt+=(Units.scale(4)*(v.size()-1)+4);
        }
        else
        {
          String str="Observaciones:";
          g2d.drawString(str, marginLeft+2, rtt);
          rtt+=(Units.scale(8)+1);
        }
        
        g2d.drawLine(marginLeft, rtt, pageSetup.porteX-marginRight, rtt);

        rtt+=Units.scale(3);
        // The weight line appears only when the weight is positive.
        if (sale.totals.weight.compareTo(BigDecimal.ZERO)>0)
        {
          g2d.drawString("Kilos :  "+ Util.getCifraConPuntos(sale.totals.weight,2), marginLeft+2, rtt);
        }
        
        g2d.setFont(new Font("Tahoma", Font.BOLD, 11));
        
          // Labels end at tIndent, 41 scaled units past the left margin, while amounts end at the
          // right margin, so both columns line up across rows.
          int tIndent=marginLeft+2+Units.scale(41);
          
          rtt+=Units.scale(5);
          // The discount row is skipped when the discount is zero, but the cursor still advances
          // below it, so TOTAL keeps the same position either way.
          if (sale.totals.discount.compareTo(BigDecimal.ZERO)!=0)
          {
            g2d.drawString("DESCUENTO",tIndent-UtilI.textWidth("DESCUENTO",g2d), rtt);
            g2d.drawString(Util.getCifraConPuntos(sale.totals.discount), pageSetup.porteX-marginRight-3-UtilI.textWidth(Util.getCifraConPuntos(sale.totals.discount),g2d), rtt);
          }
          rtt+=Units.scale(5);

          g2d.drawString("TOTAL",tIndent-UtilI.textWidth("TOTAL",g2d), rtt);
          
          g2d.drawString(Util.getCifraConPuntos(sale.totals.total), pageSetup.porteX-marginRight-3-UtilI.textWidth(Util.getCifraConPuntos(sale.totals.total),g2d), rtt);
        }
}
