/*
 * Lays out, previews, prints and exports to PDF a cover letter (CartaPresentacion) using the
 * cover-letter PrintSettings loaded in the constructor. setLetter stores the letter, looks up its
 * seller and calls refresh, which rebuilds the section layout (header, letter data table,
 * recipient, paragraphs, signature, footer) and the page list. showPreview, print and exportPdf
 * all depend on that layout and page list, so setLetter must run before any of them. paintPage
 * draws one page and is shared by the Printable print callback and the PDF export. The margins,
 * config and layout are shared state that every drawing path reads.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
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
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.CartaPresentacion;
import facturacion.ent.CoverLetterItem;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.PrintSettings;
import facturacion.ent.Units;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.SeccionDocPiePagina;
import reutil.ManejadorSeccionesDoc;
import reutil.TextoRico;
import reutil.Informe;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTitulo;
import reutil.Util;
import reutil.UtilI;

public class PreviewPager implements Printable{
    public PrintSettings config;
    /**
     * Horizontal margins in scaled units; buildLayout uses them to set section widths, and
     * paintPage uses them to draw the border.
     */
    public int marginLeft = Units.scale(13+40);
    public int marginRight = Units.scale(13+4);
    public int marginTop = Units.scale(15);
    public boolean enabled = false;
    private JDialog owner;
    private JPanel previewPanel;
    int previewWidth;
    int previewHeight;
    CartaPresentacion letter;
    private Employee seller;
    public ManejadorSeccionesDoc layout;
    /**
     * Page list from the layout; its size is the page count that print and exportPdf iterate over.
     */
    private Vector pages = new Vector();
    int currentPage = 0;
    boolean active = false;
    
    /**
     * Refuses to run in the evaluation version; otherwise opens a non-modal scrollable window, at
     * most 798x540, holding a full-size page panel.
     */
    public void showPreview(boolean draft){
        if (UtilI.versionEvaluacion){
            UtilI.showMessage((Window) owner,"La versión de evaluación no imprime este documento.");
            return;
        }
        JDialog w = new JDialog(owner,"Preview impresión.",false);
        JScrollPane sp = new JScrollPane();
        w.add(sp);
        w.setSize(Math.min(config.x+31,798),Math.min(config.y+31,540));
        PanelPagina pa = new PanelPagina(this,w,false,draft);
        pa.setPreferredSize(new Dimension(config.x,config.y));
        sp.setViewportView(pa);
        sp.getVerticalScrollBar().setUnitIncrement(20);
        UtilI.showWindow((Window) w);
        w.repaint();
    }

    public void setCurrentPage(int p){
        currentPage = p;
    }
    
    public int getCurrentPage() {
        return currentPage;
    }
    
    public int getPageCount(){
        return pages.size();
    }
    
    /**
     * Resets seller and reloads it only when sellerId is non-zero; a lookup failure shows the
     * error and leaves seller null, which drops the seller row and the signature from the layout.
     */
    public void setLetter(CartaPresentacion letter) {
        this.letter = letter;
        seller = null;
        if (letter.sellerId != 0) {
            try{
                seller = AppContext.DataAccess.getEmployee(AppContext.Session,letter.sellerId);
            }catch (Exception e){UtilI.showError(owner,e);}
        }
        currentPage = 0;
        refresh();
    }
    
    /**
     * Rebuilds the layout from the current config and letter, then takes the page list from it;
     * the preview panel exists only when the constructor received a panel.
     */
    public void refresh(){
        buildLayout();
        pages = layout.getNItemsPorPagina();
        if (previewPanel != null) previewPanel.repaint();
    }
    
    /**
     * Builds all body sections in top-to-bottom order into vbs, then hands them with the header
     * and footer to ManejadorSeccionesDoc for pagination.
     */
    private void buildLayout() {
        Vector vbs = new Vector();
        
        //encabezado
        SeccionDocTitulo header = new SeccionDocTitulo(marginLeft, config.x-marginRight);
        
        header.setFuenteArriba(new Font(config.fontName, Font.PLAIN, config.fontSize));
        header.setTexto(config.headerText);
        header.setIniTextoArriba(config.headerOffsetX, config.headerOffsetY);
        header.setAlignment(config.headerAlignment);
        
        header.setBorder(config.showHeaderBox == 1);
        header.setUnderline(config.showHeaderLine == 1);
        if (DocumentTypes.logo != null && config.showLogo == 1)
            header.setLogo(owner, DocumentTypes.logo);
        header.setCompact(config.compactHeader == 1);
        
        //datos de la carta
        Informe rd = new Informe();
        rd.inicializarColumnas(2);
        rd.setNegritaCol(1,true);
        rd.setAlignCol(1,Util.DERECHA);
        
        // A letter number of 0 prints an empty number cell.
        String n1;
        if (letter.numero != 0)       
            rd.agregarComoFila(new Object[] {"Carta No.",""+letter.numero});
        else
            rd.agregarComoFila(new Object[] {"Carta No.",""});
            
        n1 = reutil.UtilFechas.getFechaEnPal(letter.issueDate);
        rd.agregarComoFila(new Object[] {"Fecha Emisión",n1});
        // The seller appears in this table only when signatureMode is 0; a nonzero mode shows the
        // seller as a signature instead, so the seller never appears in both places.
        if (config.signatureMode == 0 && letter.sellerId != 1 && seller != null)
            rd.agregarComoFila(new Object[] {"Vendedor",seller.name});
        
        // The data table sits in a right-aligned block ending at the right margin, split 33/67
        // between label and value.
        int twid = config.x-marginRight - Units.scale(40+44);
        
        TablaDoc tb = new TablaDoc(rd);
        tb.setFuenteDetalles(new Font(config.fontName,Font.PLAIN,10));
        tb.setPosis(Util.splitColumns(twid,config.x-marginRight,new int[] {33,67}));
        tb.estiloRayas = 13;
        tb.agregarCeldaEnNegrita(0,0);
        tb.agregarCeldaEnNegrita(0,1);
        // This must use the same condition as the seller row above, because rd.size()-1 is assumed
        // to be the seller row.
        if (config.signatureMode == 0 && letter.sellerId != 1 && seller != null)
            tb.agregarCeldaEnNegrita(rd.size()-1,0);
        
        SeccionDocTabla admfact = new SeccionDocTabla(twid,config.x-marginRight);
        admfact.setFonts(new Font(config.fontName,Font.BOLD,10),new Font(config.fontName,Font.PLAIN,10));
        admfact.setTabla(tb);
        vbs.add(admfact);
        
        //destinatario
        SeccionDocTextoRico clDestino = new SeccionDocTextoRico(marginLeft, config.x-marginRight);
        
        Vector textos = new Vector();
        
        TextoRico greeting = new TextoRico();
        greeting.tipoLetra = config.fontName;
        greeting.porteLetra = 12;
        greeting.texto = "Estimado(s) Señor(es)://";
        textos.add(greeting);
        
        TextoRico recipient = greeting.clon();
        recipient.negrita = 1;
        recipient.texto = letter.client.name+"//";
        textos.add(recipient);
        
        // Department and attention lines are added only when non-empty and reuse the bold
        // recipient style.
        if (letter.client.department.length() != 0) {
            TextoRico p = recipient.clon();
            p.texto = "Departamento : " + letter.client.department+"//";
            textos.add(p);
        }
        
        if (letter.client.attention.length() != 0) {
            TextoRico p = recipient.clon();
            p.texto = "Atención Sr./Srta. : " + letter.client.attention+"//";
            textos.add(p);
        }
        
        // se copia del saludo para no heredar el estilo del destinatario
        TextoRico p = greeting.clon();
        p.texto = "//PRESENTE";
        p.align = 1;
        textos.add(p);
        
        clDestino.setTextos(textos);
        vbs.add(clDestino);
        
        // items
        SeccionDocTextoRico items = new SeccionDocTextoRico(marginLeft,config.x-marginRight);
        // The paragraphs are built from clon() results rather than the letter's items, and line
        // spacing is processed on that list, before splitPorSP turns it into the sections added to
        // the layout.
        Vector lts2 = new Vector();
        for (Iterator it = letter.items.iterator();it.hasNext();) {
            CoverLetterItem i = (CoverLetterItem)it.next();
            lts2.add(i.paragraph.clon());
        }
        TextoRico.procesarInterlineado(lts2);
        
        items.setTextos(lts2);
        vbs.addAll(items.splitPorSP());
        
        //firma
        Vector ps = new Vector();
        // At most one signature is built, and only for a nonzero signatureMode with a loaded
        // seller; the line is drawn for LINE or BOTH, and the closing text is set for TEXT or
        // BOTH.
        if (config.signatureMode != 0 && letter.sellerId != 1 && seller != null) {
            boolean vs = config.signatureMode == PrintSettings.SIGNATURE_LINE
                        || config.signatureMode == PrintSettings.SIGNATURE_BOTH;
            String closing = "";
            if (config.signatureMode == PrintSettings.SIGNATURE_TEXT)
                closing = "Atentamente:";
            else if (config.signatureMode == PrintSettings.SIGNATURE_BOTH)
                closing = "Atentamente:";
            
            Vector lns = new Vector();
            lns.add(seller.name);
            lns.add("Ejecutivo de Cuentas");
            FirmaDoc sb = new FirmaDoc(closing, vs, lns);
            
            // Position 1 puts the signature at the left margin; any other value puts it 140 units
            // left of the right margin.
            if (config.signaturePosition == 1)
                sb.setX(marginLeft+5);
            else
                sb.setX(config.x-marginRight-140);
            ps.add(sb);
        }
        if (ps.size() != 0) {
            SeccionDocFirmas c = new SeccionDocFirmas(marginLeft + 5,
                                         config.x - marginRight - 5);
            c.setFuente(new Font(config.fontName, Font.PLAIN, 11));
            for (Iterator it = ps.iterator();it.hasNext();) 
                c.agregarFirma((FirmaDoc)it.next());
            vbs.add(c);
        }
        
        //pie de pagina
        SeccionDocPiePagina footer = new SeccionDocPiePagina(marginLeft, config.x-marginRight);
        footer.setFuente(new Font(config.fontName, Font.PLAIN, 9));
        footer.setLogoAbajoDer(DocumentTypes.footerImage);
        // Config text is used only when useFooterText is 1; otherwise the default footer text is
        // used.
        if (config.useFooterText == 1)
            footer.setTextoAlPie(config.footerText);
        else
            footer.setTextoAlPie(config.defaultFooterText);
        
        layout = new ManejadorSeccionesDoc(vbs, header, footer, marginTop,
                               config.y - marginTop);
        
    }

    /**
     * Loads the print settings and, when a panel is given, inserts a preview panel sized to fit
     * the page's aspect ratio inside it.
     */
    public PreviewPager(JDialog owner, JPanel panel) {
        
        this.owner = owner;
        try{
            this.config = AppContext.DataAccess.getCoverLetterPrintSettings(AppContext.Session);
        }catch (Exception e){UtilI.showError(owner,e);}
        if (UtilI.versionEvaluacion){
            UtilI.showMessage((Window) owner,"La versión de evaluación no imprime este documento.");
        }
        config.applyDefaults();
        
        if (panel == null) return;
        
        previewPanel = new PanelPagina(this,owner,true,false);
        panel.add(previewPanel,0);
        owner.pack();
        
        int spx = previewPanel.getSize().width;
        int spy = previewPanel.getSize().height;
        
        int tpx = config.x;
        int tpy = config.y; // tamaño real de pagina
        
        // Compares the aspect ratios by cross-multiplying; e.g. panel 300x500 and page 600x800
        // give 300000 > 240000, so the width binds: 299 wide by 299*800/600 = 398 high; panel
        // 400x500 gives 300000 <= 320000, so 499 high by 499*600/800 = 374 wide.
        if (spy * tpx > tpy * spx) {
            // pegar por el costado
            previewWidth = spx - 1;
            previewHeight = (tpy * previewWidth) / tpx;
            
        } else {
            // pegar por la parte de abajo
            previewHeight = spy - 1;
            previewWidth = (previewHeight * tpx) / tpy;    
        }
        
        previewPanel.setPreferredSize(new Dimension(previewWidth,
                                                        previewHeight));
        panel.setLayout(new FlowLayout());
        previewPanel.repaint();
    }
    
    /**
     * The same -1 key selects both direct printing with the stored printer list and the printer
     * name; returns false on the evaluation version or on any printing exception.
     */
    public boolean printDocument(){
        if (UtilI.versionEvaluacion){
            UtilI.showMessage((Window) owner,"La versión de evaluación no imprime este documento.");
            return false;
        }
        try{
            if (DocumentTypes.directPrintTypes.contains(-1)) {
                Vector vz = AppContext.DataAccess.getPrinters(AppContext.Session);
                reutil.Imprimidor.imprimeGT("Carta de Presentación "+letter.numero,this,vz,new reutil.Impresora(),new reutil.Papel(config.x,config.y,config.landscape==1),DocumentTypes.getPrinterName(-1),true);
            } else
                reutil.Imprimidor.imprime(owner,"Carta de Presentación "+letter.numero, this,config.x,config.y,config.landscape==1,DocumentTypes.getPrinterName(-1));
            return true;
        }catch(Exception ex){
            UtilI.showError(owner,ex);
            return false;
        }
    }

    /**
     * pi is zero-based, so with 2 pages pi 2 gives 3 > 2 and NO_SUCH_PAGE.
     */
    public int print(Graphics g, PageFormat pf, int pi) 
                     throws PrinterException {
        
        if (pi + 1 > pages.size()) {
            return Printable.NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D) g;
        
        int dx = config.x;
        int dy = config.y;
        
        // The paper is set to the configured page size with the whole page imageable, then drawing
        // is shifted by the configured offsets and clipped to the page.
        Paper p = new Paper();
        p.setSize(dx*1.0, dy*1.0);
        p.setImageableArea(0*1.0,0*1.0,dx*1.0,dy*1.0);
        
        pf.setPaper(p);
        g2.translate(config.offsetX, config.offsetY);
        g2.setClip(0,0,dx,dy);
        
        paintPage(g2,pi);

        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Draws the fixed decorations first, with side images 130 units apart and the watermark
     * centred plus 30 to the right, then the rounded border, then page pi of the layout on top.
     */
    final void paintPage(Graphics2D g2, int pi) {
        g2.setColor(Color.black);
        if (DocumentTypes.sideImage1 != null)
            g2.drawImage(DocumentTypes.sideImage1, null, PrintSettings.scale(50-40), 40);
        if (DocumentTypes.sideImage2 != null)
            g2.drawImage(DocumentTypes.sideImage2, null, PrintSettings.scale(50-40), 170);
        if (DocumentTypes.sideImage3 != null)
            g2.drawImage(DocumentTypes.sideImage3, null, PrintSettings.scale(50-40), 300);
        if (DocumentTypes.sideImage4 != null)
            g2.drawImage(DocumentTypes.sideImage4, null, PrintSettings.scale(50-40), 430);
        if (DocumentTypes.sideImage5 != null)
            g2.drawImage(DocumentTypes.sideImage5, null, PrintSettings.scale(50-40), 560);
        if (DocumentTypes.sideImage6 != null)
            g2.drawImage(DocumentTypes.sideImage6, null, PrintSettings.scale(50-40), 690);
        if (DocumentTypes.watermark != null)
            g2.drawImage(DocumentTypes.watermark, null, (config.x - 
                DocumentTypes.watermark.getWidth()) / 2 + 30,
                (config.y - DocumentTypes.watermark.getHeight()) / 2);
            
        g2.drawRoundRect(marginLeft-4, marginTop-3, 
                         config.x-marginLeft-marginRight+40-21, 
                         config.y-2*marginTop+6, 8, 8);
        
        layout.dibujar(g2, marginTop, pi);
        
    }
    
    /**
     * Writes one PDF page per layout page, calling newPage before every page except the first;
     * each page is painted into a full-size template through paintPage and placed at the origin.
     */
    public void exportPdf(String path) throws Exception{
        Document document = new Document(new Rectangle(config.x,config.y));
        PdfWriter writer = PdfWriter.getInstance(document,new FileOutputStream(path));
        document.open();
        PdfContentByte canvas = writer.getDirectContent();
        for (int i = 0; i < getPageCount(); i++) {
            if (i!=0) document.newPage();
            PdfTemplate pd = canvas.createTemplate(config.x,config.y);
            Graphics2D g2d = pd.createGraphics(config.x,config.y,new DefaultFontMapper());
            paintPage(g2d,i);
            g2d.dispose();
            canvas.addTemplate(pd,0,0);
        }
        document.close();
    }
}
