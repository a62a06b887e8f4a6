/*
 * Dialog that lets the user pick one record from the list returned by
 * AppContext.DataAccess.listarLibrosGuiasDespacho, narrowed by a search field, and hands that
 * record out through getResultado. inicializar builds the widgets, wires the listeners, loads and
 * fills the table, then shows the window. buscar keeps the full listing in datosOriginales, and
 * llenarTabla copies the rows that match the search text into datosFiltrados, which backs the
 * table. Accepting by button, Enter or double click all go through seleccionarRegistro, which
 * reads the row's Id, fetches the record with findBook and closes. Cancelling or closing the
 * window leaves resultado unset.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

// Clase SeleccionGuiaDespacho
public class SeleccionGuiaDespacho extends JDialog
                                   implements ActionListener, KeyListener, MouseListener, WindowListener
{
  /**
   * Holds what findBook returned for the accepted row. It stays null when the dialog is cancelled
   * or closed, or when the lookup throws.
   */
  private Object resultado;

  //Data
  private Informe datosOriginales = null;
  /**
   * Holds the rows of datosOriginales that passed the current filter, in table order. tablaLibros
   * row indexes are used directly as indexes into it, and each row carries its Id as an extra.
   */
  private Informe datosFiltrados  = null;

  /**
   * Both flags are passed unchanged to the listing call in buscar. They stay false unless the
   * constructor sets them.
   */
  private boolean soloActivos = false;
  private boolean soloVigentes = false;

  /**
   * Holds the search text at the last successful load. buscar checks the new text against it to
   * choose between re-filtering and reloading.
   */
  private String textoBusquedaAnterior = "";

// C O N S T R U C T O R S  //////////////////////////////////////////////

  public SeleccionGuiaDespacho(JDialog dialog, boolean modal, boolean activos, boolean vigentes)
  {
    super(dialog, modal);

    this.soloActivos = activos;
    this.soloVigentes = vigentes;

    // Runs last so the flags are already set when inicializar triggers the first buscar and its
    // data load.
    inicializar();
  }


  private void inicializar()
  {
    // The components must exist before anything below touches tablaLibros or campoBusqueda.
    construirComponentes();

    // Registered before the first fill, so the Accept button follows every settled selection
    // change from then on.
    tablaLibros.getSelectionModel().addListSelectionListener(new ListenerSeleccionGuia(this));
    campoBusqueda.getDocument().addDocumentListener(new SearchDocumentListener(this));

    // Does the initial load and fill. actualizarBotones runs afterwards, so Accept starts disabled
    // while no row is selected.
    buscar();
    actualizarBotones();
    campoBusqueda.requestFocus();
    // Shown only once the table is filled and focus has been requested for the search field.
    UtilI.showWindow(this);
  }

// M E T H O D S  ////////////////////////////////////////////////////////

  final void actualizarBotones()
  {
    // Accept is enabled only while a row is selected. This lets aceptar call seleccionarRegistro
    // without checking for -1. ListenerSeleccionGuia calls this after each finished selection
    // change.
    botonAceptar.setEnabled(tablaLibros.getSelectedRow() != -1);
  }

  /**************************************************************************
  * Buscar
  **************************************************************************/
  final void buscar()
  {
    // Reads the whole search field. If reading fails, the error is shown and nothing changes.
    String texto = "";

    try
    {
      texto = campoBusqueda.getDocument().getText(0, campoBusqueda.getDocument().getLength());
    }
    catch(Exception e)
    {
      UtilI.showError(this, e);
      return;
    }

    // Con datos ya cargados solo se vuelve a filtrar la tabla
    if ((datosOriginales != null) && (texto.indexOf(textoBusquedaAnterior) != -1))
    {
      // The listing is fetched again only when nothing is loaded yet or the text no longer
      // contains the text of the last load. For example, after loading with "20", typing "202"
      // only re-filters, while deleting back to "2" ("2".indexOf("20") is -1) reloads.
      llenarTabla();
      return;
    }

    try
    {
      // On an exception the error is shown and datosOriginales keeps its previous value, so the
      // table is not refilled.
      datosOriginales = AppContext.DataAccess.listarLibrosGuiasDespacho(AppContext.Session, soloActivos, this.soloVigentes);
    }
    catch(Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    // A null listing hides the table and its label, then returns before llenarTabla, which would
    // dereference datosOriginales.
    if (datosOriginales == null)
    {
      scrollTabla.setVisible(false);
      etiquetaLista.setVisible(false);
      return;
    }

    // Made visible again in case an earlier null listing hid them.
    scrollTabla.setVisible(true);
    etiquetaLista.setVisible(true);

    // Recorded only after a successful load, so the next call can tell a narrowing edit from one
    // that needs a reload.
    textoBusquedaAnterior = texto;
    llenarTabla();
  }


  /**************************************************************************
  * Llenar Tabla
  **************************************************************************/
  private void llenarTabla()
  {
    // A fresh Informe on every call, so old matches never accumulate. datosOriginales is non-null
    // here, because buscar calls this only after a load produced it.
    datosFiltrados = new Informe();
    Vector fila;
    String razonSocial;
    boolean encontrado;
    int i;
    String texto = "";

    try
    {
      texto = campoBusqueda.getDocument().getText(0, campoBusqueda.getDocument().getLength());
    }
    catch(Exception exc)
    {
      UtilI.showError(this, exc);
      return;
    }

    // Only the typed text goes through Util.formatear and Util.formatearMay; the row text below is
    // used as read.
    texto = Util.formatearMay(Util.formatear(texto));

    for(i = 0; i < datosOriginales.size(); i++)
    {
      // Columns 0 and 1, joined by a space, are the only text tested against the search. Column 2
      // is shown but never searched.
      razonSocial = "" + datosOriginales.get(i, 0) + " " + datosOriginales.get(i, 1);

      encontrado = false;
      // The result of Util.matches for the normalised text and this row is the whole filter rule.
      if (Util.matches(texto, razonSocial)) encontrado = true;

      if (encontrado)
      {
        fila = new Vector();

        // Columns 0 to 2, plus the row's Id extra as a fourth value, form one row. Source order is
        // preserved.
        fila.add(datosOriginales.get(i, 0));
        fila.add(datosOriginales.get(i, 1));
        fila.add(datosOriginales.get(i, 2));
        fila.add(datosOriginales.getExtra(i, "Id"));

        datosFiltrados.agregarFila(fila);
      }
    }

    // Hands index 3, the appended Id, to pasarAExtra under the key "Id". seleccionarRegistro later
    // reads that same key with getExtraInt.
    datosFiltrados.pasarAExtra(3, "Id");
    datosFiltrados.setTitulosColumnas(new String[] { "Mes", "Año", "Estado" });

    // There is one width per titled column, and the three add up to 100.
    int[] anchos = {45, 21, 34};
    UtilI.fillTable(tablaLibros, anchos, datosFiltrados);
    // Scrolls back to the top after each refill, so the first matches are in view.
    UtilI.scrollToTop(scrollTabla);
  }

  /**************************************************************************
  * Construir Ventana
  **************************************************************************/
  private void construirComponentes()
  {
// %%% BEGIN:COMPONENT_INIT %%%
    grupoBotones = new ButtonGroup();
    // Every widget is created first because the layout code below refers to each of them.
    panelPrincipal = new JPanel();
    etiquetaLista = new JLabel();
    campoBusqueda = new JTextField();
    etiquetaBusqueda = new JLabel();
    scrollTabla = new JScrollPane();
    tablaLibros = new JTable();
    panelBotones = new JPanel();
    botonAceptar = new JButton();
    botonCancelar = new JButton();

    //<editor-fold defaultstate="collapsed" desc=" UI Initialization ">
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Libro de Guías Despacho Electrónicas");
    // The dialog listens to its own window events, so windowClosing can route to cerrarVentana.
    addWindowListener(this);

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    etiquetaLista.setText("o seleccione de la lista :");
    panelPrincipal.add(etiquetaLista, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

    // Key presses in the search field reach keyPressed, where Down moves into the table.
    campoBusqueda.addKeyListener(this);

    panelPrincipal.add(campoBusqueda, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

    etiquetaBusqueda.setText("Busque por mes o año :");
    panelPrincipal.add(etiquetaBusqueda, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    // This empty two-column model is what the table holds until llenarTabla passes its own titles
    // and widths to UtilI.fillTable.
    tablaLibros.setModel(new DefaultTableModel(
      new Object [][] {},
      new String [] {
        "RUT", "Razón Social"
      }
    ));
    // Enter and double click on the table both lead to seleccionarRegistro, through keyPressed and
    // mouseClicked.
    tablaLibros.addKeyListener(this);
    tablaLibros.addMouseListener(this);

    scrollTabla.setViewportView(tablaLibros);

    panelPrincipal.add(scrollTabla, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 270, 324));

    panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 8, 5));

    botonAceptar.setText("Aceptar");
    botonAceptar.addActionListener(this);

    panelBotones.add(botonAceptar);

    botonCancelar.setText("Cancelar");
    botonCancelar.addActionListener(this);

    panelBotones.add(botonCancelar);

    panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 405, 243, 36));

    getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 306, 450));

    // pack sizes the dialog from the absolute constraints above, with the main panel placed at 306
    // by 450.
    pack();
    //</editor-fold>
// %%% END:COMPONENT_INIT %%%
  }

// E V E N T S  //////////////////////////////////////////////////////////

// ActionEvents ////////////////////////////////////////////////////////

  /**************************************************************************
  * Manejo de Acciones o Presiones
  **************************************************************************/
  public void actionPerformed(ActionEvent e)
  {
    // Both buttons share this listener; the event source decides between accepting and cancelling.
    if (e.getSource() == botonAceptar)
    {
      aceptar(e);
    }
    else if (e.getSource() == botonCancelar)
    {
      cancelar(e);
    }
  }
  

// KeyEvents ////////////////////////////////////////////////////////
  /**************************************************************************
  * Manejo Teclas Abajo - Enter
  **************************************************************************/
  public void keyPressed(KeyEvent e)
  {
    // One key listener serves both components: Down is handled in the search field, Enter in the
    // table.
    if (e.getSource() == campoBusqueda)
    {
      navegarConTeclado(e);
    }
    else if (e.getSource() == tablaLibros)
    {
      aceptarPorTeclado(e);
    }
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

// MouseEvents //////////////////////////////////////////////////////
  public void mouseClicked(MouseEvent e)
  {
    // Only clicks on the table matter here; aceptarPorRaton keeps just the double clicks.
    if (e.getSource() == tablaLibros)
    {
      aceptarPorRaton(e);
    }
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

// WindowEvents ///////////////////////////////////////////////////////
/**************************************************************************
  * Cerrando la Ventana
  **************************************************************************/

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowClosing(WindowEvent e)
  {
    // Only this dialog's own closing is handled, and it leaves resultado untouched.
    if (e.getSource() == this)
    {
      cerrarVentana(e);
    }
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowOpened(WindowEvent e)
  {
  }

// R U T I N A S ////////////////////////////////////////////////////

  /**************************************************************************
  * Aceptar libro con doble click en la lista
  **************************************************************************/
  private void aceptarPorRaton(MouseEvent e)
  {
    // Avoid executing other mouse events
    if (e.getClickCount() != 2) return;

    // A double click with no selected row does nothing. Otherwise the row selected by the first
    // click is accepted.
    if (tablaLibros.getSelectedRow() != -1)
    {
      seleccionarRegistro();
    }
  }
  
  /**************************************************************************
  * Aceptar libro presionando ENTER en la lista
  **************************************************************************/
  private void aceptarPorTeclado(KeyEvent e)
  {
    // Enter accepts only when a row is selected.
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      if (tablaLibros.getSelectedRow() != -1)
      {
        seleccionarRegistro();
      }
    }
  }

  /**************************************************************************
  * Bajar con la tecla ABAJO desde la busqueda hacia la lista
  **************************************************************************/
  private void navegarConTeclado(KeyEvent e)
  {
    // Down in the search field selects the first row when none is selected, otherwise the next
    // row. On the last row the selection stays: with 5 rows and row 4 selected, 4 < 4 fails. Focus
    // then moves to the table, so Enter is handled there.
    int fila;

    if (e.getKeyCode() == KeyEvent.VK_DOWN)
    {
      fila = tablaLibros.getSelectedRow();

      if (fila == -1)
      {
        // datosFiltrados is null until the first successful fill, hence the null check before
        // reading its size.
        if ((datosFiltrados != null) && (datosFiltrados.size() > 0)) tablaLibros.setRowSelectionInterval(0, 0);
      }
      else
      {
        if (fila < datosFiltrados.size()-1)
        tablaLibros.setRowSelectionInterval(fila+1, fila+1);
      }

      tablaLibros.requestFocus();
    }
  }

  /**************************************************************************
  * Aceptar la selección (click)
  **************************************************************************/
  private void aceptar(ActionEvent e)
  {
    // No selection check is needed, because the button is enabled only while a row is selected.
    seleccionarRegistro();
  }

  /**************************************************************************
  * Cancelar
  **************************************************************************/
  private void cancelar(ActionEvent e)
  {
    // Hides and releases the dialog without setting resultado, so getResultado returns null after
    // a cancel.
    setVisible(false);
    dispose();
    return;
  }


  /**
   * Maps the selected row to its Id extra, loads the record with findBook and closes. Callers make
   * sure a row is selected, since getSelectedRow returns -1 otherwise. If findBook throws, the
   * error is shown and the dialog stays open, so the user can retry or cancel.
   */
  private void seleccionarRegistro()
  {
    int idSeleccionado;
    int fila = tablaLibros.getSelectedRow();
    idSeleccionado = datosFiltrados.getExtraInt(fila, "Id");

    try
    {
      resultado = AppContext.DataAccess.findBook(AppContext.Session, idSeleccionado);
    }
    catch(Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    setVisible(false);
    dispose();
  }


  /**************************************************************************
  * Obtiene el Resultado
  **************************************************************************/
  public Object getResultado()
  {
    // Read after the dialog has closed. It holds findBook's return for the accepted row, or null
    // when nothing was accepted.
    return resultado;
  }

  /**************************************************************************
  * Cerrar la Ventana
  **************************************************************************/
  private void cerrarVentana(WindowEvent e)
  {
    // Cerrar la Ventana

    setVisible(false);
    // Same effect as cancelar: the dialog is hidden and released, and resultado is left unset.
    dispose();

    return;
  }

// V A R I A B L E S // D E C L A R A T I O N ////////////////////////////

// %%% BEGIN:DECLARATION %%%
  private JButton botonAceptar;
  private JButton botonCancelar;
  private ButtonGroup grupoBotones;
  private JLabel etiquetaBusqueda;
  private JPanel panelPrincipal;
  private JPanel panelBotones;
  private JLabel etiquetaLista;
  /**
   * Hidden together with etiquetaLista when the listing comes back null.
   */
  private JScrollPane scrollTabla;
  /**
   * Displays datosFiltrados. Its selection drives the Accept button and picks the row for
   * seleccionarRegistro.
   */
  private JTable tablaLibros;
  /**
   * Its full text drives both the reload decision in buscar and the filtering in llenarTabla.
   */
  private JTextField campoBusqueda;
// %%% END:DECLARATION %%%

}
