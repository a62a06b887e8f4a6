/*
 * Lays out an Informe as a stack of document sections (optional logo, a header text block,
 * optional filter and totals tables, the detail table and optional signatures) and draws them page
 * by page into any Graphics2D. refresh builds the sections and hands them to
 * ManejadorSeccionesDoc, whose per-page item counts give the page count. The embedded thumbnail,
 * the separate real-size preview, the printer callback print and the PDF export all draw through
 * the private imprime, so they show the same pages. setDatos must run before any drawing, printing
 * or export, because manejSecciones and the page counts only exist after refresh. Page size and
 * font come from pif, which starts at 215 by 279 with Tahoma.
 */
package reutil;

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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Passed as the Printable to Imprimidor.imprime, so the print system calls print once per page
 * index.
 */
public class ImprimidorInforme implements Printable {

    // margenes del informe
  public int MARGEN_H = UtilI.getPixeles(14);//margen horizontal
  public int MARGEN_V = UtilI.getPixeles(14);//margen vertical

    // componentes de la ventana
  private JDialog padre;
  private JPanel panelPreview;
  /**
   * Size of the scaled thumbnail, computed in construir to keep the page's aspect ratio;
   * PanelPreview uses it as the target of its scale.
   */
  private int anchoPreview, altoPreview;

    // componentes en funcionamiento
  private Informe inf;
  public ManejadorSeccionesDoc manejSecciones;
  /**
   * One entry per page, taken from manejSecciones.getNItemsPorPagina; its size is the page count
   * used by getNPaginas, print, the preview clicks and guardarEnPDF, and it stays empty until
   * refresh runs.
   */
  private Vector<Integer> nDets = new Vector<Integer>();//nro de dets. por pág.

    // tamaño, opciones de impresión
  public PosisImpBasic pif;

    // formato
  private String leyendaArriba = null;
  private int porteLetraDetalles = 8;
  private int porteLetraTitulo = 12;
  private int estiloRayasDetalles = TablaDoc.ESTILORAYAS_SOLO_HORIZONTALES;
  private Vector<EtiqCont> firmas = new Vector<EtiqCont>();
  private BufferedImage imgLogo = null;


  //inicializar ---------------------------------------------------------------- 

  public void setPorteLetraDetalles(int porte) {
    porteLetraDetalles = porte;
  }

  public void setTitleFontSize(int porte) {
    porteLetraTitulo = porte;
  }

  public void setTableStyle(int estilo) {
    estiloRayasDetalles = estilo;
  }

  /**
   * Stored only; the signature appears after the next refresh or setDatos, since sections are
   * rebuilt there.
   */
  public void agregarFirma(String linea1, String linea2) {
    EtiqCont f=new EtiqCont();
    f.etiqueta = linea1;
    f.contenido = linea2;
    firmas.add(f);
  }

  /**
   * muestra una ventana preview en tamaño real.
   */
  public void mostrarPreviewAparte(final boolean cambiaPagina) {
    JDialog diag = new JDialog(padre, "Preview impresión.", false);
    JScrollPane scr = new JScrollPane();
    diag.add(scr);
    
    // Page size plus 31 for scrollbars and border, capped at 798 by 540, so larger pages are seen
    // by scrolling.
    diag.setSize(Math.min(pif.porteX+31, 798), Math.min(pif.porteY+31, 540));
    
    // Not scaled, so the page is drawn at real size; cambiaPagina decides whether a click advances
    // the page or closes the window.
    PanelPreview panel = new PanelPreview(diag, false, cambiaPagina);
    panel.setPreferredSize(new Dimension(pif.porteX, pif.porteY));
    scr.setViewportView(panel);
    scr.getVerticalScrollBar().setUnitIncrement(20);
    
    UtilI.showWindow(diag);
    diag.repaint();
  }

    // muestra la página "nPagina" dentro del panel
    private int nPaginaPreview = 0;

    public void setNPaginaPreview(int nPagina) {
      nPaginaPreview = nPagina;
    }

    public int getNPaginaPreview() {
      return nPaginaPreview;
    }

    public int getNPaginas() {
      return nDets.size();
    }

  /**
   * Works in two modes: a scaled thumbnail inside the caller's panel (aEscala true) or the
   * real-size content of a separate dialog.
   */
  class PanelPreview extends JPanel implements MouseListener {
    private JDialog padre;
    private boolean aEscala;
    private boolean cambiaPagina;
    
    public PanelPreview(JDialog padre, boolean aEscala, boolean cambiaPagina) {
      this.padre = padre;
      this.aEscala = aEscala;
      this.cambiaPagina = cambiaPagina;
      addMouseListener(this);
    }

    public void paintComponent(Graphics g2) {
      Graphics2D g = (Graphics2D) g2;

      g.setColor(Color.WHITE);
      g.fillRect(0, 0, getWidth(), getHeight());
  
      int ancho = pif.porteX;
      int alto = pif.porteY;

      // Scale factors shrink page coordinates to the thumbnail, e.g. a page 215 wide drawn into a
      // 107-wide preview uses 107/215, about 0.498; the border is then drawn in page coordinates,
      // while unscaled panels use their own size because they sit in a scroll pane.
      if (aEscala)
        g.scale(anchoPreview*1.0/ancho, altoPreview*1.0/alto);
      else {
        ancho = getWidth(); alto = getHeight();//es un jscrollpane
      }

      // bordo
      g.setColor(Color.BLACK);
      g.drawLine(0, 0, ancho-1, 0);
      g.drawLine(0, alto-1, ancho-1, alto-1);
      g.drawLine(0, 0, 0, alto-1);
      g.drawLine(ancho-1, 0, ancho-1, alto-1);
      
      // inf is null until setDatos, and manejSecciones is null then too, so nothing but the border
      // is drawn before data arrives.
      if(inf != null) imprime(g, nPaginaPreview);
    }

	  public void mouseClicked(MouseEvent mouseEvent) {
      // A thumbnail click opens the real-size window; in that window, with cambiaPagina, each
      // click moves one page forward until the last page, after which (or without cambiaPagina)
      // the click hides and disposes the window.
      if (aEscala)
        mostrarPreviewAparte(false);
      else if (cambiaPagina && nPaginaPreview+1 < getNPaginas()) {
        nPaginaPreview++;
        repaint();
      } else {
        padre.setVisible(false);
        padre.dispose();
      }
	  }
	  public void mouseEntered(MouseEvent mouseEvent) {}
	  public void mouseExited(MouseEvent mouseEvent) {}
	  public void mousePressed(MouseEvent mouseEvent) {}
	  public void mouseReleased(MouseEvent mouseEvent) {}
  }
  
  public void setDatos(Informe inf) {
    setDatos(inf, null);
  }

  /**
   * al informe hay que ponerle en sus propiedades:<br>
   * inf.fechaGen<br>
   * inf.horaGen
   */
  public void setDatos(Informe inf, PosisImpBasic pif) {
    this.inf = inf;
    nPaginaPreview = 0;
    if (pif != null) {
      this.pif = pif;
      // A given pif replaces the default options and is converted here, just as construir converts
      // the default one.
      pif.convertir();
    }
    refresh();
  }
  
  /**
   * Rebuilds every section from inf and the current format settings, so font size, table style and
   * signatures set earlier take effect only here; sections fill the vertical space between
   * MARGEN_V and porteY minus MARGEN_V.
   */
  public void refresh() {
    Vector<SeccionDocImp> secciones = new Vector<SeccionDocImp>();
    agregarContenido(secciones);
    manejSecciones =
        new ManejadorSeccionesDoc(secciones, null, null,
        MARGEN_V, pif.porteY - MARGEN_V);
    nDets = manejSecciones.getNItemsPorPagina();
    // panelPreview exists only when the constructor received a panel.
    if (panelPreview != null)
      panelPreview.repaint();
  }

  public ImprimidorInforme(JDialog padre,
                           JPanel panel,
                           String leyendaArriba) {
    construir(padre, panel, leyendaArriba, null);
  }

  public ImprimidorInforme(JDialog padre,
                           JPanel panel,
                           String leyendaArriba,
                           BufferedImage imgLogo) {
    construir(padre, panel, leyendaArriba, imgLogo);
  }

  /**
   * Sets the default options first, so refresh and printing work even when no panel is given.
   */
  private void construir(JDialog padre,
                         JPanel panel,
                         String leyendaArriba,
                         BufferedImage imgLogo) {

    this.padre = padre;
    this.leyendaArriba = leyendaArriba;
    this.imgLogo = imgLogo;
    // opciones por default
    pif = new PosisImpBasic();
    pif.porteX = 215;
    pif.porteY = 279;
    pif.tipoLetra = "Tahoma";
    
    pif.convertir();

    // Without a panel there is no thumbnail, but the object can still print and export.
    if (panel == null) return;

    // crea el panel preview
    panelPreview = new PanelPreview(padre, true, false);
    panel.add(panelPreview, 0);

    // pack gives panelPreview a real size before it is measured below.
    padre.pack();

    // tamaño eventual al que se ajustará el preview en pantalla
    int ancho = panelPreview.getSize().width;
    int alto = panelPreview.getSize().height;
    // Compares aspect ratios by cross-multiplying: if the panel is relatively taller than the
    // page, width limits the thumbnail. E.g. panel 300 by 500 with page 215 by 279: 500*215=107500
    // > 279*300=83700, so anchoPreview=299 and altoPreview=279*299/215=388.
    if (alto * pif.porteX > pif.porteY * ancho) {
      anchoPreview = ancho - 1;
      altoPreview = (pif.porteY) * anchoPreview / pif.porteX;
    } else {
      altoPreview = alto - 1;
      anchoPreview = (pif.porteX) * altoPreview / pif.porteY;
    }
    panelPreview.setPreferredSize(new Dimension(anchoPreview, altoPreview));
    // FlowLayout keeps the thumbnail at its preferred size instead of stretching it over the
    // panel.
    panel.setLayout(new FlowLayout());
    panelPreview.repaint();
  }

  /**
   * imprime el informe.
   */
  public boolean imprime() {
    try {
      Imprimidor.imprime(padre, inf.getTitulo(), this,
                         pif.porteX, pif.porteY, pif.orientacionH == 1,
                         null);
    } catch (Exception ex) {
      UtilI.showError(padre, ex);
      return false;
    }
    return true;
  }

  public int print(Graphics g2, PageFormat pf, int nPagina)
      throws PrinterException {

    // Returning NO_SUCH_PAGE ends the print job, e.g. with 3 pages indices 0 to 2 are printed and
    // index 3 stops.
    if (nPagina+1 > getNPaginas()) return NO_SUCH_PAGE;
    
    Graphics2D g = (Graphics2D) g2;
    int ancho = pif.porteX;
    int largo = pif.porteY;

    // Paper is the page size with the whole area imageable; the report's own margins come from
    // MARGEN_H and MARGEN_V.
    Paper p = new Paper();
    p.setSize(ancho*1.0, largo*1.0);
    p.setImageableArea(0.0, 0.0,
                       ancho*1.0, largo*1.0);
    pf.setPaper(p);

    // The pif offsets shift the drawing for the printer's position, and the clip keeps it within
    // one page.
    g.translate(pif.ajusteX, pif.ajusteY);//ajuste de posición de la impresora
    g.setClip(0, 0, ancho, largo);
    imprime(g, nPagina);
    
    return PAGE_EXISTS;
  }

  // impresion por graphics g ---------------------------------------------

  private void agregarContenido(Vector<SeccionDocImp> secciones) {
    
    // Sections are added in the order they appear down the page.
    if (imgLogo != null) {
      SeccionDocTitulo secTitulo = new SeccionDocTitulo(MARGEN_H, pif.porteX - MARGEN_H);
      if (imgLogo != null)
        secTitulo.setLogo(padre, imgLogo);
      secciones.add(secTitulo);
    }
    
    SeccionDocTextoRico secTit;
    secTit = new SeccionDocTextoRico(MARGEN_H, pif.porteX - MARGEN_H);

    TextoRico tr;
    
    if (leyendaArriba != null && leyendaArriba.length() > 0) {
      tr = new TextoRico(leyendaArriba+"//");
      tr.align = Util.IZQUIERDA;
      tr.porteLetra = 7;
      tr.tipoLetra = pif.tipoLetra;
      secTit.agregar(tr);
    }

    // Generation date and time always appear; setDatos expects inf to carry them.
    tr = new TextoRico(inf.getFechaGen() + ", " + inf.getHoraGen()+"//");
    tr.align = Util.IZQUIERDA;
    tr.porteLetra = 7;
    tr.tipoLetra = pif.tipoLetra;
    secTit.agregar(tr);

    tr = new TextoRico(inf.getTitulo());
    tr.align = Util.IZQUIERDA;
    tr.negrita = 1;
    tr.porteLetra = porteLetraTitulo;
    tr.tipoLetra = pif.tipoLetra;
    secTit.agregar(tr);

    if(inf.getSubTitulo() != null && inf.getSubTitulo().length() != 0) {
      tr = new TextoRico("//"+inf.getSubTitulo());
      tr.align = Util.IZQUIERDA;
      tr.negrita = 1;
      tr.porteLetra = 11;
      tr.tipoLetra = pif.tipoLetra;
      secTit.agregar(tr);
    }

    secTit.calcLayout();
    secciones.add(secTit);

    SeccionDocTabla secFiltros;
    
    // Filters become a borderless three-column table (label, colon, value) with widths 120, 4 and
    // 170, where label and value may wrap.
    if (inf.getFiltros().size()!=0) {
      Informe infFiltros = new Informe();
      infFiltros.inicializarColumnas(3);
      infFiltros.setMultiLinea(0, true);
      infFiltros.setMultiLinea(2, true);
      infFiltros.setAlignsCol(new int [] {
        Util.IZQUIERDA, Util.CENTRO, Util.IZQUIERDA
      });
      infFiltros.setAnchoCol(0, 120);
      infFiltros.setAnchoCol(1, 4);
      infFiltros.setAnchoCol(2, 170);

      for (int i = 0; i < inf.getFiltros().size(); i++) {
        String izq = "" + inf.getFiltros().get(i).etiqueta;
        String der = "" + inf.getFiltros().get(i).contenido;
        infFiltros.agregarComoFila(izq, ":", der);
      }

      secFiltros = new SeccionDocTabla(MARGEN_H, 290);
      secFiltros.setFonts(new Font(pif.tipoLetra, Font.BOLD, 9),
                          new Font(pif.tipoLetra, Font.PLAIN, 8));
      TablaDoc tabla = new TablaDoc(infFiltros);
      tabla.setEstiloRayas(TablaDoc.ESTILORAYAS_NINGUNARAYA);
      tabla.calcPosis(MARGEN_H);
      tabla.incY = 11;
      secFiltros.setTabla(tabla);
      secciones.add(secFiltros);
    }

    SeccionDocTabla secTot;
    
    Informe inf2 = inf.getInfTotales();
    
    // Totals use the first two columns of each row of getInfTotales, right-aligned values, and are
    // skipped when it has no rows.
    if (inf2.size() > 0) {
      Informe infTot = new Informe();
      infTot.inicializarColumnas(3);
      infTot.setMultiLinea(0, true);
      infTot.setAlignsCol(new int [] {
        Util.IZQUIERDA, Util.CENTRO, Util.DERECHA
      });
      for (int i = 0; i < inf2.size(); i++) {
        infTot.agregarComoFila(inf2.get(i, 0), ":", inf2.get(i, 1));
      }
      infTot.setAnchoCol(0, 120);
      infTot.setAnchoCol(1, 4);
      infTot.setAnchoCol(2, 70);
      
      secTot = new SeccionDocTabla(MARGEN_H, 190);
      secTot.setFonts(new Font(pif.tipoLetra, Font.BOLD, 9),
                      new Font(pif.tipoLetra, Font.ITALIC, 8));
      TablaDoc tablaTot = new TablaDoc(infTot);
      tablaTot.setEstiloRayas(TablaDoc.ESTILORAYAS_NINGUNARAYA);
      tablaTot.calcPosis(MARGEN_H);
      tablaTot.incY = 11;
      secTot.setTabla(tablaTot);
      secciones.add(secTot);
    }

    agregarContenidoDetalles(secciones);

    Vector<FirmaDoc> firmas = new Vector<FirmaDoc>();    
    // Signatures are placed side by side 137 apart, e.g. the second starts at MARGEN_H+137; empty
    // label or content lines are left out.
    for (int i=0; i < this.firmas.size(); i++) {
      EtiqCont ec = this.firmas.get(i);
      Vector<String> textos = new Vector<String>();
      if (ec.etiqueta.length() != 0) textos.add(ec.etiqueta);
      if (ec.contenido.length() != 0) textos.add(ec.contenido);
      FirmaDoc f = new FirmaDoc("", true, textos);
      f.setX(MARGEN_H + (i * 137));
      firmas.add(f);
    }
    if (firmas.size() != 0) {
      SeccionDocFirmas secFirmas = new SeccionDocFirmas(MARGEN_H, pif.porteX - MARGEN_H);
      secFirmas.setFuente(new Font(pif.tipoLetra, Font.PLAIN, 9));
      for (FirmaDoc f : firmas)
        secFirmas.agregarFirma(f);
      secciones.add(secFirmas);
    }
  }

  /**
   * Builds a copy of inf's rows in which numeric columns are turned into text: trailing zeros
   * trimmed to minDec, shortened to maxDec, then written with thousands separators.
   */
  private void agregarContenidoDetalles(Vector<SeccionDocImp> secciones) {
    
    SeccionDocTabla sd = new SeccionDocTabla(MARGEN_H, pif.porteX - MARGEN_H);
    sd.setElastica(false);
    sd.setFonts(new Font(pif.tipoLetra, Font.BOLD, 9),
                new Font(pif.tipoLetra, Font.PLAIN, porteLetraDetalles));
    
    Informe infDets = new Informe();
    infDets.inicializarColumnas(inf.getNCols());
    
    for (int i = 0; i < inf.size(); i++) {
      
      // antes de agregar a la fila, aquí haremos eventuales abreviaciones
      Vector fila = new Vector(inf.getFila(i));
      
      for (int j = 0; j < fila.size(); j++) {//para cada columna de la fila a add
        
        PropCol pc = inf.getPC(j);
        
        // Only columns marked formatearCifra with content are converted, and a value that
        // getBigDecimal cannot read is left as it was.
        if (pc.formatearCifra && inf.tieneAlgo(i, j)) {//si es cifra y no está vacía
          BigDecimal num = inf.getBigDecimal(i, j);
          if (num != null) {
            num = Util.quitarCeros(num, pc.minDec);
            num = Util.abreviar(num, pc.maxDec);
            fila.set(j, Util.getCifraConPuntos(num));
          }
        }
      }
      infDets.agregarFila(fila);
    }
    
    for (int i = 0; i < inf.getNCols(); i++) {
      // Each column's PropCol is cloned, so switching numeric columns to right alignment does not
      // change inf's own settings.
      PropCol pc = inf.getPC(i).clon();
      infDets.setPC(i, pc);
      infDets.setMultiLinea(i, true);
      if (pc.formatearCifra) {
        pc.align = Util.DERECHA;
      }
    }

    TablaDoc tablaDets = new TablaDoc(infDets);
    tablaDets.calcPosis(sd.iniX);

    tablaDets.setEstiloRayas(estiloRayasDetalles);
    tablaDets.incY = 11;
    // With no detail rows the row step is zero.
    if (infDets.size() == 0) tablaDets.incY = 0;

    sd.setTabla(tablaDets);
    secciones.add(sd);
  }
  

  /**
   * imprime los datos en el Graphics2D g
   */
  private void imprime(Graphics2D g, int nPagina) {
    
    g.setColor(Color.black);

    // Every output (thumbnail, real-size preview, printer and PDF) draws through this call,
    // starting at the top margin.
    manejSecciones.dibujar(g, MARGEN_V, nPagina);
  }

  // imprime -------------------

  public boolean setDatosYGeneraPDF(final JDialog padre, final Informe inf, final String nomArchivo) {

    // Runs under a VProgreso window: any exception is kept in error, and termino is set only after
    // both pagination and file writing succeed.
    class GeneracionPDF extends ProgresoAccesible {
      ImprimidorInforme imp; Informe inf; String nomArchivo;
      public GeneracionPDF(ImprimidorInforme imp, Informe inf, String nomArchivo) {
        super("Exportación a PDF", "paso 1 de 2: compaginando...", false);
        this.imp = imp; this.inf = inf; this.nomArchivo = nomArchivo;
      }
      public void run() {
        try {

          long tiempoAntes = System.currentTimeMillis();
          
          setDatos(inf);

          setNombreSubTarea("paso 2 de 2: escribiendo archivo...");
          long tiempo2 = System.currentTimeMillis();
          System.out.println("gen.pdf en "+(tiempo2 - tiempoAntes));
          
          guardarEnPDF(nomArchivo);
          System.out.println("escr.pdf en "+(System.currentTimeMillis() - tiempo2));

        } catch (Exception e) {
          error = e; return;
        }
        termino = true;
      }
    };

    GeneracionPDF tarea = new GeneracionPDF(this, inf, nomArchivo);

    VProgreso v = new VProgreso(padre, true, tarea);
    // The file is opened only when the task finished without error.
    if (v.terminoOk()) UtilI.openFile(nomArchivo);
    return v.terminoOk();
  }

  /**
   * Writes one PDF page per entry in nDets, each the size of pif, drawn through the same imprime;
   * refresh must have run first.
   */
  public void guardarEnPDF(String nomArchivo) throws Exception {

    // escritura a disco
    Document docu =  new Document(new Rectangle(pif.porteX, pif.porteY));
    PdfWriter writer = PdfWriter.getInstance(docu, new FileOutputStream(nomArchivo));
    docu.open();

    // templates sirven para guardar páginas compaginadas y ajustadas a cada página 
    final PdfContentByte cb = writer.getDirectContent();
    
    for(int i = 0; i < getNPaginas(); i++) {
      
      // A new page is started before every page but the first, so no blank page is added.
      if (i != 0) docu.newPage();
      
      PdfTemplate tp = cb.createTemplate(pif.porteX, pif.porteY);
      Graphics2D g2 = tp.createGraphics(pif.porteX, pif.porteY, new DefaultFontMapper()); 
      
      imprime(g2, i);
      
      g2.dispose();
      
      // Each page is drawn into its own template and placed at the origin of the current page.
      cb.addTemplate(tp, 0, 0);
    }

    docu.close();
  }
}
