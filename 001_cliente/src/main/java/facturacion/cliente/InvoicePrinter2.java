/*
 * Lays out an invoice on a template of fixed coordinates and sends it to one of three outputs.
 * These are a Java2D print job through print, a scaled preview panel or preview dialog built with
 * DragImagePanel, or a text page writer through generateOutput. Each path ends in drawDocument. It
 * reads the current Invoice, template and fontSpec, draws every field at the template's
 * coordinates through a GraficoTexto writer, and flushes graphics output. A template, print
 * settings and font must be in place, and setDocument must supply the invoice before drawing. The
 * static defaults serve wrapTextDefault only after loadTemplates has run.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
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
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.SavedDocument;
import facturacion.ent.TaxLine2;
import facturacion.ent.Template;
import reutil.Impresora;
import reutil.UtilFechas;
import reutil.GraficoTexto;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

// This class is responsible for printing an invoice.
//
// Modes of operation:
//   1) Printed
//   2) Drawn on a screen
//   3) Written through the page writer only (no graphics)
public class InvoicePrinter2  implements Printable
{

  // The items it'll be printing will be given by #setDocument.
  // The panel is the panel in which the preview will be sized.

  Template template;
  /**
   * Supplies the ajusteX/ajusteY offsets and modoDriver that decide where and how output goes. The
   * setters store it through clon(), while the two-argument constructor assigns the default
   * printer directly.
   */
  Impresora printSettings;

  JDialog dialog;

  JPanel container;
  /**
   * Preview drawn inside container. layoutPreview creates it once, and setDocument repaints it
   * when the invoice changes.
   */
  JPanel preview;
  /**
   * Preview size in pixels, fitted by layoutPreview to the template's aspect ratio.
   */
  int previewWidth;
  int previewHeight;

  Invoice document;

  // text printed in the extra text area of the template,
  // set by the calling class.
  String extraText="";

  /**
   * Font name, size and text encoding used for every drawn string. It is built from the print
   * settings and a font index, and must be set before drawDocument or the wrap methods run.
   */
  FontSpec fontSpec;

  private String caption = null;

  /**
   * Opens a non-modal scrollable dialog that shows the page at full template size. The dialog adds
   * 31 pixels to each page dimension, capped at 700 by 540. Returns null without showing anything
   * in the evaluation version.
   */
  public DragImagePanel openPreview()
  {
    if (UtilI.versionEvaluacion)
    {
      UtilI.showMessage((Window) dialog,"La versión de evaluación no imprime en liquidaciones-doc.");
      return null;
    }

    JDialog dialogV=new JDialog(dialog,"Preview impresión.",false);
    JScrollPane scrollPane=new JScrollPane();

    dialogV.add(scrollPane);
    dialogV.setSize(Math.min(template.pageWidth+31,700),Math.min(template.pageHeight+31,540));

    DragImagePanel view=new DragImagePanel(this,dialogV,false);
    view.setPreferredSize(new Dimension(template.pageWidth,template.pageHeight));
    scrollPane.setViewportView(view);
    scrollPane.getVerticalScrollBar().setUnitIncrement(20);
    UtilI.showWindow((Window) dialogV);
    dialogV.repaint();

    return view;
  }


  /**
   * Clearing extraText here means callers must set any extra text after this call.
   */
  public void  setDocument(Invoice document)
  {
    this.document=document;
    this.extraText="";

    if (preview!=null)preview.repaint();
  }

  /**
   * Takes an explicit font index instead of the template's, so it works before template is
   * assigned, as the saved-document constructor needs.
   */
  public void  setPrintSettingsAndFont(Impresora printSettings,int font)
  {
    this.printSettings=printSettings.clon();
    this.fontSpec=InvoiceHelper.buildSummary(printSettings,font);
    
  }

  // sets the settings and builds the font of the current template
  public void  setPrintSettings(Impresora printSettings)
  {
    this.printSettings=printSettings.clon();
    // Reads template.font, so template must be assigned before this call; loadDefaults keeps that
    // order.
    this.fontSpec=InvoiceHelper.buildSummary(printSettings,template.font);

  }

    private void loadDefaults()
    {
      // load the default template and print settings,
      // and build the font summary that will be used for it.
      try
      {
        template=AppContext.CatalogService.loadTemplate(AppContext.Session);
        template.prepare();
        // Runs only after the template is prepared, because setPrintSettings reads its font. An
        // exception in any of these steps is shown in a dialog and leaves the later fields unset.
        setPrintSettings(DocumentTypes.getPrinter(DocumentTypes.DEFAULT).clon());
      }
      catch (Exception e)
      {
        UtilI.showError(dialog,e);
      }
    }



    // Constructor that inits from a saved document
    public InvoicePrinter2(JDialog dialog,JPanel container,SavedDocument sdb1)
    {
      // A null saved document falls back to the session template. Otherwise the saved template and
      // font are used with the default printer settings. Either way the preview is attached
      // afterwards.
      if (sdb1==null)
        loadDefaults();
      else
      {
        try
         {
          // Runs before template is assigned, which works because the font index comes from the
          // saved document and not from template.
          setPrintSettingsAndFont(DocumentTypes.getPrinter(DocumentTypes.DEFAULT),sdb1.font);
          template=sdb1.template;
         }
         catch (Exception e)
         {
           UtilI.showError(dialog,e);
         }
      }
      attachPanel(dialog,container);
    }

    /**
     * Loads and prepares the session template and takes the default printer settings without
     * clon(). fontSpec is not built here, so one of the setters must run before drawing or
     * wrapping. If the template fails to load, the error is shown and no preview is created.
     */
    public  InvoicePrinter2(JDialog dialog,JPanel container)
    {
      if (UtilI.versionEvaluacion)
    	  UtilI.showMessage((Window) dialog,"La versión de evaluación no imprime en este documento.");

      this.dialog=dialog;
      this.container=container;
      
      try
      {
    	  template=AppContext.CatalogService.loadTemplate(AppContext.Session);
      }
      catch (Exception e)
      {
    	  UtilI.showError(dialog,e);
    	  return;
      }
      template.prepare();

      this.printSettings=DocumentTypes.getPrinter(DocumentTypes.DEFAULT);
      layoutPreview();
    }


    /**
     * Shows the evaluation notice but still stores the dialog and container and builds the
     * preview.
     */
    private void  attachPanel(JDialog dialog,JPanel container)
    {
    	if (UtilI.versionEvaluacion)
    		UtilI.showMessage((Window) dialog,"La versión de evaluación no imprime en facturas.");
    	
      this.dialog=dialog;
      this.container=container;
      layoutPreview();
    }

  private void  layoutPreview()
  {
    // Creates the preview panel inside the given container
    // and sizes it to the template proportions.
    if (container!=null)
    {

    // Created only once; later calls just refit the size. pack() gives the new panel a real size
    // before it is measured below.
    if (preview==null)
    {
      preview=new DragImagePanel(this,dialog,true);
      container.add(preview,0);
      dialog.pack();
    }

    int pw=preview.getSize().width;
    int ph=preview.getSize().height;

    int tw=template.pageWidth;
    int th=template.pageHeight;

    // Compares aspect ratios by cross-multiplying instead of dividing. If the panel is relatively
    // taller than the page, width limits; otherwise height does. E.g. a 400x300 panel with an
    // 800x1000 page: 300*800=240000 is not above 1000*400=400000, so height becomes 299 and width
    // 800*299/1000=239.
    if ((ph*tw)>(th*pw))
    {
      previewWidth=pw-1;
      previewHeight=((th*previewWidth)/tw);
    }
    else
    {
      previewHeight=ph-1;
      previewWidth=((tw*previewHeight)/th);
    }

    preview.setPreferredSize(new Dimension(previewWidth,previewHeight));
    container.setLayout(new FlowLayout());

    preview.repaint();

    }

  }



  /******************************************************************
   * Default template and font used to wrap text with #wrapTextDefault,
   * #wrapTextToTemplate and #wrapTextAt wrap with this printer's own.
   *******************************************************************/
  private static Template defaultTemplate;
  private static FontSpec defaultFontSpec;
  private static Font defaultFont;

  /**
   * Chooses the main or alternate catalog template by document type and builds the default font
   * with font index 1. Must run before wrapTextDefault, which reads these static fields.
   */
  static public void loadTemplates(int documentType) throws Exception
  {
      if (DocumentTypes.usesMainTemplate(documentType))
        defaultTemplate =AppContext.CatalogService.loadTemplate(AppContext.Session);
      else
        defaultTemplate =AppContext.CatalogService.loadAlternateTemplate(AppContext.Session);

      defaultTemplate.prepare();
      defaultFontSpec=InvoiceHelper.buildSummary(DocumentTypes.getPrinter(DocumentTypes.DEFAULT),1);
      defaultFont=new Font(defaultFontSpec.name,Font.PLAIN,defaultFontSpec.size);
  }


  /**
   * Wraps text to the width of the default template's description column.
   */
  static public Vector  wrapTextDefault(String text)
  {
      return UtilI.getLineas(defaultFontSpec.encode(text),defaultFont,defaultTemplate.descriptionRight-defaultTemplate.descriptionLeft,DocumentTypes.getPrinter(DocumentTypes.DEFAULT));
  }

  /**
   * Wraps to this printer's description column, descriptionRight minus descriptionLeft, with the
   * current fontSpec. drawDocument uses it for item descriptions.
   */
  public Vector  wrapTextToTemplate(String text)
  {
    Font font=new Font(fontSpec.name,Font.PLAIN,fontSpec.size);
    
    return UtilI.getLineas(fontSpec.encode(text),font,template.descriptionRight-template.descriptionLeft,printSettings);
  }

  /**
   * Same wrapping for any given width; drawDocument uses it for the extra text area.
   */
  public Vector  wrapTextAt(String text,int width)
  {
    Font font=new Font(fontSpec.name,Font.PLAIN,fontSpec.size);
    return UtilI.getLineas(fontSpec.encode(text),font,width,printSettings);
  }


   /**
    * Returns false in the evaluation version or when preparePrint fails. It draws only when
    * modoDriver is 0: drawDocument runs with no Graphics2D, and the writer's go() then emits the
    * page for the template's page height. In other modes nothing is drawn here and true is
    * returned.
    */
   public boolean generateOutput()
   {
     if(UtilI.versionEvaluacion)
     {
         UtilI.showMessage((Window) dialog,"La versión de evaluación no imprime en este documento.");
         return false;
     }

     try
     {
        AppContext.DataAccess.preparePrint(AppContext.Session);

     }
     catch (Exception e)
     {
       UtilI.showError(dialog,e);
       return false;
     }

    if (printSettings.modoDriver==0)
    {
        // write the page through the page writer
        GraficoTexto writer=new GraficoTexto(printSettings);
        drawDocument(null,writer);
        try {
				writer.go(printSettings,template.pageHeight);
		} catch (Exception e) {
			UtilI.showError(dialog, e);
			return false;
		}
    }

    return true;
  }

  // Draws the page into the given page format, and prints

  @Override
  public int  print(Graphics graphics, PageFormat pageFormat, int pi)
    throws PrinterException
    {
      // only a single page is printed
      if (pi>0)
        return NO_SUCH_PAGE;

      // Single-page printing. It forces the page format's paper to the template size with a full
      // imageable area, shifts the origin by the user's adjustment, clips to the page and draws.
      Graphics2D g2d = (Graphics2D)graphics;

      int template_width=template.pageWidth;
      int template_height=template.pageHeight;

      Paper paper=new Paper();
      paper.setSize(template_width*1.0,template_height*1.0);
      paper.setImageableArea(0,0,template_width*1.0,template_height*1.0);

      pageFormat.setPaper(paper);


      // 720/254 equals 72/25.4, which converts millimetres into the 1/72-inch units of Java2D
      // printing. E.g. an adjustment of 10 gives about 28 points.
      g2d.translate(printSettings.ajusteX*720/254,printSettings.ajusteY*720/254);



      // Keeps anything drawn past the template's bounds off the page.
      g2d.setClip(0,0,template_width,template_height);
      drawDocument(g2d,new GraficoTexto( printSettings));

    return Printable.PAGE_EXISTS;
    }


  private int  lineY(int line)
  {
    return (template.itemsTop + template.lineHeight.multiply(new BigDecimal(line)).intValue());
  }


  /**************************************************************************
   * Draws the invoice.
   * g2d is null when the output only goes through the page writer.
   * A template position of 3000 marks a cell that is not used.
   **************************************************************************/
  void  drawDocument(Graphics2D g2d,GraficoTexto writer)
  {

    // Binds the writer to g2d before any drawString, so every call below uses the same target.
    writer.setGraphics(g2d);

  
    // A copy, so the reordering for layout 1 below leaves the invoice's own line list unchanged.
    Vector lines=new Vector(document.getLines());

    writer.drawString(""+document.date,template.dateX,template.dateY);
    writer.drawString(""+document.reference,template.referenceX,template.referenceY);
    writer.drawString(""+document.date.dia,template.dayX,template.dayY);
    writer.drawString(fontSpec.encode(UtilFechas.meses[document.date.mes]),template.monthX,template.monthY);
    // Last digit of the year for one-digit year cells. The next cell gets the last two characters
    // of the year text.
    writer.drawString(""+document.date.año%10,template.yearDigitX,template.yearDigitY);
    String tempCheck=""+document.date.año;
    writer.drawString(tempCheck.substring(tempCheck.length()-2),template.shortYearX,template.shortYearY);
    writer.drawString(""+document.date.año ,template.yearX,template.yearY);
    writer.drawString(fontSpec.encode(document.customer.name),template.nameX,template.nameY);
    writer.drawString(fontSpec.encode(document.customer.taxId),template.taxIdX,template.taxIdY);
    // With no district cell, address and district share the address cell, joined by a comma.
    if (template.districtX!=3000)
    {
      writer.drawString(fontSpec.encode(document.customer.address),template.addressX,template.addressY);
      writer.drawString(fontSpec.encode(document.customer.district),template.districtX,template.districtY);
    }
    else
      // one cell used for more data..
      writer.drawString(fontSpec.encode(document.customer.address+", "+document.customer.district),template.addressX,template.addressY);

    writer.drawString(fontSpec.encode(document.customer.city) ,template.cityX,template.cityY);
    writer.drawString(document.customer.phone           ,template.phoneX,template.phoneY);
    writer.drawString(document.customer.fax,template.faxX,template.faxY);
    writer.drawString(document.customer.cellPhone           ,template.cellPhoneX,template.cellPhoneY);
    writer.drawString(fontSpec.encode(document.customer.giro),template.businessX,template.businessY);
    // A zero order number leaves the cell blank.
    if (document.orderNumber!=0)
      writer.drawString(""+document.orderNumber    ,template.orderX,template.orderY);
    writer.drawString(fontSpec.encode(document.salesCondition)      ,template.conditionX,template.conditionY);
    
    writer.drawString(fontSpec.encode(document.seller)      ,template.sellerX,template.sellerY);

    // write the extra text set by the caller, if the template has a place for it.
    if (extraText.length()!=0 && template.extraLeft!=3000)
    {
      Vector str=wrapTextAt(extraText,template.extraRight-template.extraLeft);

      // Keeps at most extraMaxLines lines and appends ... to the last one kept. E.g. 5 wrapped
      // lines with a limit of 3 drop 2, and the third prints with ... added. Rows sit 12 units
      // apart, starting at extraTop.
      if (str.size()>template.extraMaxLines)
      {
        // drop the lines that don't fit and mark the cut
        int linesOff=str.size()-template.extraMaxLines;
        for (int i=0;i<linesOff;i++)
          str.remove(str.size()-1);
        str.set(str.size()-1,(String)str.lastElement()+"...");
      }

      for (int k=0;k<str.size();k++)
      {
        int y=template.extraTop+k*12;
        writer.drawString((String)str.get(k),template.extraLeft,y);
      }
    }

    drawItems:
    {

      // Scans from the end, so only the last untaxed line is moved; any other untaxed lines keep
      // their places.
      if (template.layout==1)
      {
        // For indented templates the last untaxed line is moved to the end.
        for (int i=lines.size()-1;i>=0 ;i--)
        {
          DocumentLine l=(DocumentLine)lines.get(i);

          if (l.taxType.id ==0)
          {
            lines.removeElementAt(i);
            lines.add(l);
            break;
          }
        }
      }

      // i walks the line list while k counts printed rows. Lines whose tax type isn't printable
      // take no row, because k is undone, but numbering still uses i+1, so a skipped line leaves a
      // gap in the numbers. After each line k advances by its count of wrapped description rows.
      // E.g. a description wrapping to 3 rows at k=2 fills rows 2 to 4, and the next line starts
      // at 5.
      for (int i=0,k=0;i<lines.size();i++,k++)
      {
        int abs_y=lineY(k);

        DocumentLine line=(DocumentLine)lines.get(i);
        if (!Product2.isPrintableTax(line.taxType ))
        {
          k--;
          continue;
        }

        writer.drawString(""+(i+1)+".-",template.indexX,abs_y);
        int qty=line.getQuantity();
        // Zero or negative quantities leave the quantity cell empty.
        if (qty>0)
          writer.drawString(""+qty,template.quantityX,abs_y);

        String pstr;
        // Measures below 10 get a leading 0 before the formatted figure.
        if (line.measure.compareTo(new BigDecimal(10))<0)
          pstr="0"+Util.getCifraConPuntos(line.measure,Informe.N_DEC_MIN_VISTOS_CANT)+".-";
        else
          pstr=""+Util.getCifraConPuntos(line.measure,Informe.N_DEC_MIN_VISTOS_CANT)+".-";

        writer.drawString(pstr,template.measureX,abs_y);

        // unit price
        pstr = Util.getCifraConPuntos(line.unitPrice,Informe.N_DEC_MIN_VISTOS_PREC);
        // Right-aligned: x is the column's right edge minus the text width measured with the
        // current graphics and settings.
        writer.drawString(pstr,template.priceRight-UtilI.textWidth(pstr,g2d,printSettings),abs_y);

        // line amount
        pstr=Util.getCifraConPuntos(line.amount);
        writer.drawString(pstr,template.amountRight-UtilI.textWidth(pstr,g2d,printSettings),abs_y);

        // the description may be wrapped over several lines.
        Vector vl=wrapTextToTemplate(fontSpec.encode(line.description));
        for (int alVl=0;alVl<vl.size();alVl++)
           writer.drawString(fontSpec.encode((String)vl.get(alVl)),template.descriptionLeft,lineY(k+alVl));

        //draw lines over runs of empty lines
        if (template.layout==1 && g2d!=null)
        {

          for (int ali=0;ali<vl.size();ali++)
          {
            String lstr=(String)vl.get(ali);

            if (lstr.length()==0)
            {
              int from=ali;
              int to=ali;
              // to=ali is the loop body, so to ends on the run's last empty row and ali on the
              // first non-empty one.
              while (++ali<vl.size() && ((String)vl.get(ali)).length()==0)

              to=ali;
              int fy=lineY(k+from-1);
              g2d.drawLine(template.descriptionLeft,2+fy,template.descriptionRight-40,lineY(k+to));
            }
          }
          // last line.
          if (i==lines.size()-1)
            g2d.drawLine(template.descriptionLeft,2+lineY(k+vl.size()-1),template.descriptionRight-40,template.itemsBottom);
        }

        k+=vl.size()-1;
      }
    }

    totales:
    {
      // A nonzero exempt total goes to the template's exempt cell. When exemptX is 3000 the totals
      // column further down also lists it.
      if (document.totals.exempt.compareTo(BigDecimal.ZERO)!=0)
      {
        writer.drawString(fontSpec.encode("Total exento $"),template.exemptLabelX- UtilI.textWidth( fontSpec.encode("Total exento $"),g2d,printSettings) ,template.exemptLabelY);
        writer.drawString(Util.getCifraConPuntos(document.totals.exempt),template.exemptX-UtilI.textWidth(Util.getCifraConPuntos(document.totals.exempt),g2d,printSettings),template.exemptY);
      }

    // end totales
    }

    total:
    {
      {
        // left and width are the right edges for labels and values in the totals column. Rows
        // stack upward from totalsBottom, each one subtracting totalsLineHeight, so the first row
        // drawn is the lowest.
        int left=template.totalsLabelRight;
        int width=template.totalsValueRight;
        int current_y=template.totalsBottom;

        // kind 0 gets the plain labels; any other kind uses the alternate wording throughout this
        // block.
        if (document.totals.kind==0)
          writer.drawString(fontSpec.encode("Total $"),template.totalLabelX-UtilI.textWidth(fontSpec.encode("Total $"),g2d,printSettings),template.totalLabelY);
        else
          writer.drawString(fontSpec.encode("Total a Pagar $"),template.totalLabelX-UtilI.textWidth(fontSpec.encode("Total a Pagar $"),g2d,printSettings),template.totalLabelY);


        // this is the big number next to total.
        writer.drawString(Util.getCifraConPuntos(document.totals.subtotal.longValue()-document.totals.deductions.longValue()),template.totalX-UtilI.textWidth(Util.getCifraConPuntos( document.totals.subtotal.longValue()-document.totals.deductions.longValue()),g2d,printSettings),template.totalY);
        // The big total above is subtotal minus deductions, each truncated to whole units by
        // longValue. The rate prints with no decimals and a percent sign, and is reused in the VAT
        // labels.
        String totalTax=Util.getCifraConPuntos(document.totals.taxRate,0)+"%";
        writer.drawString(totalTax,template.rateX-UtilI.textWidth(totalTax,g2d,printSettings),template.rateY);

        // Deduction detail appears only when deductions are nonzero and deductionsMode is 0. Taxed
        // lines are listed in reverse list order and untaxed ones are skipped. After the A DEDUCIR
        // header the gap grows to 7/4 of a row; e.g. a row height of 16 leaves 28.
        if (document.totals.deductions.signum()!=0 && template.deductionsMode==0)
        {
          // deductions and taxes, drawn upwards from the totals position

          writer.drawString(fontSpec.encode("Total a Deducir $"),(left-UtilI.textWidth(fontSpec.encode("Total a Deducir $"),g2d,printSettings)),current_y);
          writer.drawString(           Util.getCifraConPuntos(document.totals.deductions       ),(width-UtilI.textWidth(Util.getCifraConPuntos( document.totals.deductions  ),g2d,printSettings)),current_y);
          current_y-=template.totalsLineHeight;
          writer.drawString(totalTax+" IVA $",(left-UtilI.textWidth(totalTax+" IVA $",g2d,printSettings)),current_y);
          writer.drawString(           Util.getCifraConPuntos(document.totals.vat   ),(width-UtilI.textWidth(Util.getCifraConPuntos( document.totals.vat   ),g2d,printSettings)),current_y);

          current_y-=template.totalsLineHeight;
          // Draw the deductible taxes
          for (int i=lines.size()-1;i>=0;i--)
          {
            DocumentLine dl=(DocumentLine)lines.get(i);
            if (dl.taxType.id ==0)
              continue;

            writer.drawString(fontSpec.encode(dl.description)+" $",(left-UtilI.textWidth(fontSpec.encode(dl.description)+" $",g2d,printSettings)),current_y);
            writer.drawString(Util.getCifraConPuntos(dl.amount),(width-UtilI.textWidth(Util.getCifraConPuntos(  dl.amount),g2d,printSettings)),current_y);
            current_y-=template.totalsLineHeight;
          }
          writer.drawString("A DEDUCIR :",(left-UtilI.textWidth("A DEDUCIR :",g2d,printSettings)),current_y);
          current_y-=template.totalsLineHeight*7/4;
        }

        if (document.totals.kind==0)
          writer.drawString(fontSpec.encode("Sub Total $"),(left-UtilI.textWidth(fontSpec.encode("Sub Total $"),g2d,printSettings)),current_y);
        else
          writer.drawString(fontSpec.encode("Saldo Neto $"),(left-UtilI.textWidth(fontSpec.encode("Saldo Neto $"),g2d,printSettings)),current_y);


        writer.drawString(Util.getCifraConPuntos(document.totals.subtotal     ),(width-UtilI.textWidth(Util.getCifraConPuntos( document.totals.subtotal   ),g2d,printSettings)),current_y);


        current_y-=template.totalsLineHeight;
        if (document.totals.kind==0)
          writer.drawString(totalTax+" IVA $",(left-UtilI.textWidth(totalTax+" IVA $",g2d,printSettings)),current_y);
        else
          writer.drawString(fontSpec.encode(totalTax+" IVA retenido $"),(left-UtilI.textWidth(fontSpec.encode(totalTax+" IVA retenido $"),g2d,printSettings)),current_y);

        writer.drawString(Util.getCifraConPuntos(document.totals.vatCharged       ),(width-UtilI.textWidth(Util.getCifraConPuntos(document.totals.vatCharged          ),g2d,printSettings)),current_y);

        current_y-=template.totalsLineHeight;
        // Tax lines are computed from the invoice's own line list, not the reordered copy, using
        // the country setting and the invoice's rate.
        Vector vTaxes   =TaxLine2.compute(Util.pais,
                                             document.getLines()
                                             ,0
                                            ,document.totals.taxRate );

        for (int i=0;i<vTaxes.size();i++)
        {
          TaxLine2 tl=(TaxLine2)vTaxes.get(i);
          writer.drawString(fontSpec.encode(tl.name)+" $",(left-UtilI.textWidth(fontSpec.encode(tl.name)+" $",g2d,printSettings)),current_y);
          writer.drawString(Util.getCifraConPuntos(tl.amount),(width-UtilI.textWidth(Util.getCifraConPuntos( tl.amount),g2d,printSettings)),current_y);
          current_y-=template.totalsLineHeight;
        }

        // kind 0 ends with the net; otherwise the top row is net plus VAT charged.
        if (document.totals.kind==0)
        {
          writer.drawString(fontSpec.encode("Neto $"),(left-UtilI.textWidth(fontSpec.encode("Neto $"),g2d,printSettings)),current_y);
          writer.drawString(Util.getCifraConPuntos(document.totals.net),(width-UtilI.textWidth(Util.getCifraConPuntos( document.totals.net),g2d,printSettings)),current_y);

          current_y-=template.totalsLineHeight;
        }
        else
        {
          writer.drawString(fontSpec.encode("Total $"),(left-UtilI.textWidth(fontSpec.encode("Total $"),g2d,printSettings)),current_y);
          writer.drawString(Util.getCifraConPuntos(document.totals.net.longValue()+document.totals.vatCharged)   ,(width-UtilI.textWidth(Util.getCifraConPuntos( document.totals.net.longValue()+document.totals.vatCharged),g2d,printSettings)),current_y);
          current_y-=template.totalsLineHeight;
        }

        // exempt total goes here when the template has no cell for it
        if (document.totals.exempt.compareTo(BigDecimal.ZERO)!=0
            && template.exemptX==3000)
        {
          String pstr=fontSpec.encode("Total exento $");
          writer.drawString(pstr                                     ,(left-UtilI.textWidth(pstr,g2d,printSettings)),current_y);
          writer.drawString(Util.getCifraConPuntos(document.totals.exempt)          ,(width-UtilI.textWidth(Util.getCifraConPuntos( document.totals.exempt),g2d,printSettings)),current_y);
          current_y-=template.totalsLineHeight;
        }
      }

    }

    // Notes are drawn as one string, with no wrapping.
    if (document.notes.length()!=0)
    {
      writer.drawString(fontSpec.encode(document.notes),template.notesX,template.notesY);
    }

    footerRight:
    {
    // Footer cells for net, grand total (net plus VAT charged) and VAT, each right-aligned to its
    // cell.
    long netTotal=document.getNetTotal().longValue();
    long totalTotal=netTotal+document.totals.vatCharged;

    writer.drawString(Util.getCifraConPuntos(netTotal)   ,template.netX-UtilI.textWidth(Util.getCifraConPuntos(netTotal),g2d,printSettings),template.netY);
    writer.drawString(Util.getCifraConPuntos(totalTotal    ),template.grandTotalX-UtilI.textWidth(Util.getCifraConPuntos(totalTotal    ),g2d,printSettings),template.grandTotalY);
    writer.drawString(Util.getCifraConPuntos(document.totals.vatCharged    ),template.vatX-UtilI.textWidth(Util.getCifraConPuntos(document.totals.vatCharged      ),g2d,printSettings),template.vatY);

    String subTotaleccccL="";
    String subTotalT="";

    long netto=document.totals.itemsNet+document.totals.extrasNet;
    long taxes=document.totals.deductions.longValue();

    // Only the first paid line is used.
    Vector po=document.getPaidLines();
    DocumentLine pp=null;
    if (po.size()>0)pp=(DocumentLine)po.get(0);
    
    long   netoXpagar;
    long   ivaPagado=0;
    long   ivaNoPagado;
    long   netoPagado=0;

    // Without a paid line the paid cells show 0 and the whole items-plus-extras net is due. With
    // one, its amount is subtracted from that net, and getPaidVat is subtracted from the VAT. E.g.
    // net 1000, paid 400, VAT 190 and paid VAT 76 give a due net of 600, a due VAT of 114 and a
    // due total of 714.
    if (pp==null)
    {
      writer.drawString("0",template.paidNetX-UtilI.textWidth("0",g2d,printSettings),template.paidNetY);
      writer.drawString("0",template.paidVatX    -UtilI.textWidth("0",g2d,printSettings),template.paidVatY);
      netoXpagar=netto;
    }
    else
    {
      ivaPagado=document.getPaidVat();
      subTotaleccccL=Util.getCifraConPuntos(ivaPagado);
      writer.drawString(subTotaleccccL,template.paidVatX      -UtilI.textWidth(subTotaleccccL,g2d,printSettings),template.paidVatY);
      netoPagado=pp.amount.longValue();
      netoXpagar=document.totals.itemsNet+document.totals.extrasNet-netoPagado;
      subTotalT=Util.getCifraConPuntos(pp.rate,0)+"%";
      writer.drawString(subTotalT,template.paidRateX-UtilI.textWidth(subTotalT,g2d,printSettings),template.paidRateY);

      subTotaleccccL=Util.getCifraConPuntos(pp.amount);
      writer.drawString(subTotaleccccL,template.paidNetX-UtilI.textWidth(subTotaleccccL,g2d,printSettings),template.paidNetY);

    }

    subTotaleccccL=Util.getCifraConPuntos(netoXpagar);
    ivaNoPagado=document.totals.vat.longValue()-ivaPagado;
    subTotalT=Util.getCifraConPuntos(ivaNoPagado);

    writer.drawString(subTotaleccccL,template.dueNetX-UtilI.textWidth(subTotaleccccL,g2d,printSettings),template.dueNetY);
    writer.drawString(subTotalT,template.dueVatX-UtilI.textWidth(subTotalT,g2d,printSettings),template.dueVatY);

    writer.drawString(Util.getCifraConPuntos(netoXpagar+document.totals.vat.longValue()-ivaPagado)
             ,template.dueTotalX-UtilI.textWidth(Util.getCifraConPuntos(netoXpagar+document.totals.vat.longValue()-ivaPagado),g2d,printSettings),template.dueTotalY);
    // The deductions cell shows the deductions total truncated to whole units.
    writer.drawString(Util.getCifraConPuntos(taxes)
             ,template.deductionsX-UtilI.textWidth(Util.getCifraConPuntos(taxes),g2d,printSettings),template.deductionsY);

    }

    footerBottom:
    {
    // the total in words, split over two lines when it doesn't fit
    String total=fontSpec.encode(Util.amountInWords(document.totals.subtotal.longValue()-document.totals.deductions.longValue()));
    // Ends with .- and starts with SON: when wordsPrefix is 1. The words spell subtotal minus
    // deductions, the same figure as the big total.
    total+=".-";
    if (template.wordsPrefix==1)
      total="SON: "+total;

    if (template.wordsLine2X!=3000)
    {
      boolean oneLine=false;
      int rem_byte=total.length();
      while (rem_byte>=0)
      {
        String aux=total.substring(0,rem_byte);
        int first_half_bytes=UtilI.textWidth(aux,g2d,printSettings);

        if( first_half_bytes>template.wordsRight-template.wordsX)
        {
          rem_byte--;
          continue;
        }
        if (rem_byte==total.length() || rem_byte==0)
        {
          // single line.
          writer.drawString(total,template.wordsX,template.wordsY);
          oneLine=true;
        }
        break;
      }

      if (!oneLine)
      {
        // cut at the last space that fits.
        for (;rem_byte>=0 && total.charAt(rem_byte)!=' ';rem_byte--)
          ;
        writer.drawString(total.substring(0,rem_byte),template.wordsX,template.wordsY);
        writer.drawString(total.substring(rem_byte+1),template.wordsLine2X,template.wordsLine2Y);
      }
    }
    else
      writer.drawString(total,template.wordsX,template.wordsY);

    }

    // Only graphics output is flushed here. Page-writer output is emitted by the caller, as
    // generateOutput does with writer.go.
    if (g2d!=null)
    {
      writer.go(g2d);
    }


  }

  // END drawDocument();



}
