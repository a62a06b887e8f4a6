/*
 * Shows the documents of one sales book and drives that book through its states: pick a date,
 * generate, close, reopen, declare, move documents and manage the rectification code. The picked
 * date goes to the data service to fetch libro. cargarDatos then fetches the document report into
 * datos, re-reads libro and fills both tables. Most actions call the service with libro.id, reload
 * through cargarDatos and finish with actualizarEstadoBotones. That method derives the state
 * buttons from libro.estado, datos, the row selection and two permissions, and
 * LibroSelectionListener calls it again whenever the selection settles.
 */
package facturacion.cliente;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Libro;
import facturacion.ent.LibroVenta;
import reutil.VObtFecha;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Permiso;
import reutil.UtilI;

/** Cuadro de diálogo para mostrar los documentos de un libro de venta
 */
public class LibroVentaDialog
  extends JDialog
  implements ActionListener, MouseListener
{
  // values
  private facturacion.ent.LibroVenta libro; // selected one
  /**
   * Null until the first successful cargarDatos, and export and every book-state button need it.
   * It is replaced on each reload and is not cleared when a date with no book is picked.
   */
  private reutil.Informe datos; // report for libros

  // locales
  private reutil.Fecha libroId = null; // fecha del libro seleccionado

  /**
   * Passing -1 makes inicializar skip the book lookup, so the dialog opens empty and the user
   * picks a date with btnFecha. If inicializar returns false, the dialog is disposed instead of
   * shown.
   */
  public LibroVentaDialog(JFrame padre, boolean modal)
  {
    super(padre, modal);
    if (inicializar(-1))
      UtilI.showWindow(this);
    else
      dispose();
  }
  /**
   * The selection listener is added after construirComponentes because tablaDocumentos is created
   * there. Given an id other than -1, this loads that book and its report at once; a failed lookup
   * shows the error and returns false so the constructor disposes the dialog.
   */
  private boolean inicializar(int idLibro)
  {
    construirComponentes();
    itemBorrarRechazados.setVisible(false); // hidden, only for testing
    // With libro and datos still null, this call disables export and all book-state buttons and
    // hides the state label.
    actualizarEstadoBotones();
    // setup listener
    tablaDocumentos.getSelectionModel()
      .addListSelectionListener(new LibroSelectionListener(this));
    // obtener el libro si fue pasado
    if (idLibro != -1)
    {
      try
      {
        libro = AppContext.DataAccess.getLibroPorId(AppContext.Session, idLibro);
      } catch (Exception ex)
      {
        UtilI.showError(this, ex);
        return false;
      }
      // The field shows libro's string form; a later date choice overwrites it with the picked
      // date.
      campoFecha.setText("" + libro);
      cargarDatos();
      actualizarEstadoBotones();
    } // if idLibro given
    // ok
    return true;
  } // inicializar

  /** called when 'libro', the report or the selected rows change */
  final void actualizarEstadoBotones()
  {
    // State rules come first and permission checks after, and the permission checks can only turn
    // buttons off, so a button is enabled only when both its state rule and its permission allow
    // it. Example: a book in estado 2 with datos loaded enables Reabrir, but without permission
    // 695 it is disabled again below even when 692 is granted.
    btnExportar.setEnabled(datos != null);
    // -1 when no row is selected; only the move button depends on it, which is why the selection
    // listener calls this method.
    int idxselrow = tablaDocumentos.getSelectedRow();
    // control state buttons
    btnCerrarLibro.setEnabled(datos != null && libro != null && libro.estado == 1); // abierto
    // Reopen accepts three states, and reabrirLibro branches on which one it finds: 2 asks for an
    // authorization code, 5 asks to confirm corrections, and 3 goes straight to the service.
    btnReabrir.setEnabled(datos != null && libro != null && (libro.estado == 3 || libro.estado == 2 || libro.estado == 5));
    btnDeclarar.setEnabled(datos != null && libro != null && libro.estado == 3); // CERRADO
    etiquetaEstado.setVisible(libro != null);
    // mover documentos
    btnMoverDocs.setEnabled(idxselrow != -1 && libro != null &&
      (libro.id == 1 || libro.estado == 1)); // doc selec
    // The move button is hidden on every call, whatever enabled state was computed just above.
    btnMoverDocs.setVisible(false); // hide move
    // codAut para Rectificacion
    etiquetaCodAut.setVisible((libro != null && libro.codAutRectificacion.length() > 0));
    itemModificarRectificacion.setEnabled((libro != null && libro.codAutRectificacion.length() > 0) &&
      (libro.estado == 1 || libro.estado == 3)); // abierto o cerrado
    itemCancelarRectificacion.setEnabled((libro != null && libro.codAutRectificacion.length() > 0) &&
      (libro.estado == 1 || libro.estado == 3)); // abierto o cerrado
    // check permissions
    if (!Permiso.ok(692)) // Cerrar y Reabrir LibroVenta
    {
      btnCerrarLibro.setEnabled(false);
      btnReabrir.setEnabled(false);
      btnMoverDocs.setEnabled(false);
    }
    if (!Permiso.ok(695)) // Declarar LibroVenta
    {
      btnDeclarar.setEnabled(false);
      // Without 695, reopening a declared (2) or correction (5) book is blocked too, while
      // reopening a closed (3) book still depends only on permission 692.
      if (libro != null && (libro.estado == 2 || libro.estado == 5))
        btnReabrir.setEnabled(false);
      itemModificarRectificacion.setEnabled(false);
    }
    // Cancelling a rectification stays available with either permission and is disabled only when
    // both are missing.
    if (!Permiso.ok(692) && !Permiso.ok(695)) // both!
      itemCancelarRectificacion.setEnabled(false);
  } // actualizarEstadoBotones

  /** Construye los componentes del formulario.
   * Se llama desde inicializar.
   */
    private void construirComponentes() {//GEN-BEGIN:initComponents

        menuContextual = new javax.swing.JPopupMenu();
        itemModificarRectificacion = new javax.swing.JMenuItem();
        itemCancelarRectificacion = new javax.swing.JMenuItem();
        itemBorrarRechazados = new javax.swing.JMenuItem();
        panelPrincipal = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        panelCampos = new javax.swing.JPanel();
        panelBotones = new javax.swing.JPanel();
        btnConsultar = new javax.swing.JButton();
        btnExportar = new javax.swing.JButton();
        btnGenerar = new javax.swing.JButton();
        etiquetaFecha = new javax.swing.JLabel();
        campoFecha = new javax.swing.JTextField();
        btnFecha = new javax.swing.JButton();
        etiquetaEstado = new javax.swing.JLabel();
        etiquetaCodAut = new javax.swing.JLabel();
        panelTotales = new javax.swing.JPanel();
        scrollTotales = new javax.swing.JScrollPane();
        tablaTotales = new javax.swing.JTable();
        panelDocumentos = new javax.swing.JPanel();
        panelPie = new javax.swing.JPanel();
        panelMoverDocs = new javax.swing.JPanel();
        btnMoverDocs = new javax.swing.JButton();
        panelAcciones = new javax.swing.JPanel();
        btnInformar = new javax.swing.JButton();
        btnCerrarLibro = new javax.swing.JButton();
        btnReabrir = new javax.swing.JButton();
        btnDeclarar = new javax.swing.JButton();
        btnOpciones = new javax.swing.JButton();
        pestanas = new javax.swing.JTabbedPane();
        scrollDocumentos = new javax.swing.JScrollPane();
        tablaDocumentos = new javax.swing.JTable();

        itemModificarRectificacion.setText("modificar c\u00f3digo aut.rectificaci\u00f3n");
        itemModificarRectificacion.addActionListener(this);

        menuContextual.add(itemModificarRectificacion);

        itemCancelarRectificacion.setText("cancelar rectificaci\u00f3n");
        itemCancelarRectificacion.addActionListener(this);

        menuContextual.add(itemCancelarRectificacion);

        itemBorrarRechazados.setText("borrar rechazados (pruebas)");
        itemBorrarRechazados.addActionListener(this);

        menuContextual.add(itemBorrarRechazados);

        // Closing the window disposes the dialog, the same end the constructor uses when
        // inicializar fails.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Doumentos en Libro de Venta");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(792, 500));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelOpciones.setAlignmentX(0.0F);
        panelOpciones.setAlignmentY(0.0F);
        panelOpciones.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
        panelOpciones.setMinimumSize(new java.awt.Dimension(738, 155));
        panelOpciones.setPreferredSize(new java.awt.Dimension(738, 140));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        panelCampos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);

        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);

        panelBotones.add(btnExportar);

        btnGenerar.setText("Generar");
        btnGenerar.addActionListener(this);

        panelBotones.add(btnGenerar);

        panelCampos.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 306, 27));

        etiquetaFecha.setText("Fecha");
        panelCampos.add(etiquetaFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        // Read-only, so the date changes only through btnFecha and seleccionarLibro, which keeps
        // libroId and the shown date in step.
        campoFecha.setEditable(false);
        panelCampos.add(campoFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 153, -1));

        btnFecha.setText("...");
        btnFecha.addActionListener(this);

        panelCampos.add(btnFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 27, -1, -1));

        etiquetaEstado.setText("estado");
        panelCampos.add(etiquetaEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 0, -1, -1));

        etiquetaCodAut.setText("C\u00f3d.Aut.:");
        panelCampos.add(etiquetaCodAut, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        panelOpciones.add(panelCampos, java.awt.BorderLayout.WEST);

        panelTotales.setPreferredSize(new java.awt.Dimension(350, 100));
        panelTotales.setLayout(new java.awt.BorderLayout());

        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Concepto", "Valor"
            }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelTotales.add(scrollTotales, java.awt.BorderLayout.CENTER);

        panelOpciones.add(panelTotales, java.awt.BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelDocumentos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Documentos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelDocumentos.setAlignmentX(0.0F);
        panelDocumentos.setAlignmentY(0.0F);
        panelDocumentos.setLayout(new java.awt.BorderLayout());

        panelPie.setLayout(new java.awt.BorderLayout());

        btnMoverDocs.setText("Mover Docs seleccionados a..");
        btnMoverDocs.addActionListener(this);

        panelMoverDocs.add(btnMoverDocs);

        panelPie.add(panelMoverDocs, java.awt.BorderLayout.WEST);

        btnInformar.setText("Informar");
        btnInformar.addActionListener(this);

        panelAcciones.add(btnInformar);

        btnCerrarLibro.setText("Cerrar Libro");
        btnCerrarLibro.addActionListener(this);

        panelAcciones.add(btnCerrarLibro);

        btnReabrir.setText("Reabrir Libro");
        btnReabrir.addActionListener(this);

        panelAcciones.add(btnReabrir);

        btnDeclarar.setText("Declarar Libro");
        btnDeclarar.addActionListener(this);

        panelAcciones.add(btnDeclarar);

        btnOpciones.setText("...");
        // Registered as a mouse listener rather than an action listener, so the popup opens on
        // press at the pointer position; actionPerformed has no branch for this button.
        btnOpciones.addMouseListener(this);

        panelAcciones.add(btnOpciones);

        panelPie.add(panelAcciones, java.awt.BorderLayout.EAST);

        panelDocumentos.add(panelPie, java.awt.BorderLayout.SOUTH);

        // Starts with no columns; cargarDatos fills it from the report through UtilI.fillTable.
        tablaDocumentos.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Table clicks feed the double-click edit in editarDocumentoSeleccionado.
        tablaDocumentos.addMouseListener(this);

        scrollDocumentos.setViewportView(tablaDocumentos);

        pestanas.addTab("Boletas electr\u00f3nicas y Notas de Cr\u00e9dito relacionadas", scrollDocumentos);

        panelDocumentos.add(pestanas, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelDocumentos, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes set above, such as 792 by 500 for the
        // main panel.
        pack();
    }//GEN-END:initComponents

  /** listen to action events */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Dispatch is by source identity; each of the twelve components given this as action listener
    // in construirComponentes has exactly one branch here.
    if (e.getSource() == btnConsultar)
      consultar(e);
    else if (e.getSource() == btnExportar)
      verInformeConsumoFolios(e);
    else if (e.getSource() == btnGenerar)
      generarLibro(e);
    else if (e.getSource() == btnFecha)
      seleccionarLibro(e);
    else if (e.getSource() == btnMoverDocs)
      moverDocumentos(e);
    else if (e.getSource() == btnInformar)
      informar(e);
    else if (e.getSource() == btnCerrarLibro)
      cerrarLibro(e);
    else if (e.getSource() == btnReabrir)
      reabrirLibro(e);
    else if (e.getSource() == btnDeclarar)
      declararLibro(e);
    else if (e.getSource() == itemModificarRectificacion)
      modificarCodigoRectificacion(e);
    else if (e.getSource() == itemCancelarRectificacion)
      cancelarRectificacion(e);
      else if (e.getSource() == itemBorrarRechazados)
        borrarRechazados(e);
  } // actionPerformed
  @Override
  public void mouseClicked(MouseEvent e)
  {
    // Every click on the table arrives here; editarDocumentoSeleccionado keeps only double clicks.
    if (e.getSource() == tablaDocumentos)
      editarDocumentoSeleccionado(e);
  }
  @Override
  public void mouseEntered(MouseEvent e) {} // do nothing
  @Override
  public void mouseExited(MouseEvent e) {} // do nothing
  @Override
  public void mousePressed(MouseEvent e)
  {
    // Only a press on btnOpciones opens the menu; presses elsewhere are ignored.
    if (e.getSource() == btnOpciones)
      mostrarMenuContextual(e);
  }
  @Override
  public void mouseReleased(MouseEvent e) {} // do nothing

  // ---------------------------------------------- Listeners
  /** open document selected for editing */
  private void editarDocumentoSeleccionado(MouseEvent e)
  {
    // only double click for edit
    if (e.getClickCount() != 2)
      return;
    int idxselrow = tablaDocumentos.getSelectedRow();
    // With nothing selected there is nothing to open. Otherwise the table row index is used
    // directly as a row of datos, so this relies on the table showing the report's rows in the
    // same order; column 2 gives the document number.
    if (idxselrow == -1)
      return; // nothing
    // get document and open formulario
    long doc = datos.getLong(idxselrow, 2);
    int tipo = datos.getExtraInt(idxselrow, "tipo");
    // Client-bearing types and TIPO_CON_CLIENTE both open the record with the row's idCliente
    // extra; any other type opens it with only the number and type.
    if (DocumentTypes.hasClient(tipo))
      InvoiceHelper.openRecordDialogWithIndex(this, false, doc, tipo,
        datos.getExtraInt(idxselrow,"idCliente").intValue());
    else if (tipo == DocumentTypes.TIPO_CON_CLIENTE)
      InvoiceHelper.openRecordDialogWithIndex(this, false, doc, tipo,
        datos.getExtraInt(idxselrow,"idCliente").intValue());
    else
      InvoiceHelper.openRecordDialog(this, false, doc, tipo);
  } // editarDocumentoSeleccionado

  // ----------------------------------------- actions
  /** action exportar (informe de consumo de folios) */
  private void verInformeConsumoFolios(ActionEvent e)
  {
    try
    {
      // Works on the report already loaded, since Exportar is enabled only while datos is
      // non-null; an error is shown and nothing else changes.
      datos.exportar(this, "Informe_ConsumoFolios.html");
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
  } // verInformeConsumoFolios

  /** action consultar (document records for libro and show) */
  private void consultar(ActionEvent e)
  {
    // Reloads the report for the current libro; with no libro, cargarDatos only warns.
    cargarDatos();
    actualizarEstadoBotones();
  } // consultar

    /** cargar documentos a la tabla */
    private void cargarDatos()
    {
      // A missing book stops here with a warning, leaving datos and both tables as they were.
      if (libro == null)
      {
        UtilI.showWarning(this, "Indique libro");
          return;
      }
      // get report
      try
      {
        // The report is fetched first and the book is then re-read by its date, so the state and
        // rectification code shown match the server after any action. If the second call fails,
        // datos already holds the new report but the tables are not refilled.
        datos = AppContext.ReportService.getDocumentosLibro(AppContext.Session, 0,
          (Periodo) null, libro.id);
        // reget libro (to get new codigoAutorizacion and estado)
        libro = AppContext.DataAccess.getLibroPorFecha(AppContext.Session, libro.fecha);
        // show codigo aut libro and estado
        etiquetaEstado.setText("Estado: " + Libro.stateName(libro.estado));
        etiquetaCodAut.setText("C\u00f3d.Aut.Rec: " + libro.codAutRectificacion);
      } catch (Exception ex)
      {
        UtilI.showError(this, ex);
        return; // fail
      }
      // print columns to table
      int[] anchos =
      { 7, 11, 10, 17, 11, 9, 9, 9, 8, 9, 9, 9, 9, 9 };
      // The documents table gets 14 per-column values and the totals table 12, both with 740; the
      // totals rows come from datos.getInfTotales.
      UtilI.fillTable(tablaDocumentos, anchos, datos, 740);
      // print totals
      int[] anchosTotales =
      { 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11 };
      // The button refresh at the end runs only on success, so callers call
      // actualizarEstadoBotones again to cover the early returns above.
      UtilI.fillTable(tablaTotales, anchosTotales, datos.getInfTotales(), 740);
      // update buttons
      actualizarEstadoBotones();
    } // cargarDatos

  /** action 'cerrarLibro' */
  private void cerrarLibro(ActionEvent e)
  {
    // Reachable only for an open book (estado 1) with a report loaded and permission 692. After
    // success, estado is set to 3 locally before the reload; because cargarDatos re-reads the
    // book, that local value lasts only if the report fetch fails.
    try
    {
      // delegate server to close libro
      AppContext.DataAccess.cerrarLibro(AppContext.Session, libro.id);
    } catch (Exception ex)
    {
      // On failure nothing local changes.
      UtilI.showError(this, ex);
      return; // fail
    }
    // estado cerrado
    libro.estado = 3;
    // cargar documentos for libro (with new est/cod autorizacion)
    cargarDatos();
    // update buttons
    actualizarEstadoBotones();
  } // cerrarLibro

  /** action 'seleccionarLibro' (choose other libro) */
  private void seleccionarLibro(ActionEvent e)
  {
    // select DATE (diaLibro)
    VObtFecha dialog = new VObtFecha(this, true);
    // get returns null when the date picker is cancelled, and nothing changes then.
    Fecha fechaSel = dialog.get();
    if (fechaSel == null)
    {
      // cancelled
      return;
    }
    // get libro from server (may be null if none exists)
    try
    {
      // libro is replaced even when no book exists for the date. In that case the method returns
      // below without reloading tables, so they keep showing the previous book.
      libro = AppContext.DataAccess.getLibroPorFecha(AppContext.Session, fechaSel);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return; // fail
    }
    // libroId and the date field are updated even when no book exists for the date, which is what
    // lets Generar create a book for that date.
    libroId = fechaSel;
    campoFecha.setText("" + fechaSel);
    // With no book, the refresh disables the book actions, but Exportar stays enabled because
    // datos still holds the previous report.
    if (libro == null)
    {
      // no existe libro para la fecha
      actualizarEstadoBotones();
      return;
    }
    // cargar documentos for libro (with new est/cod autorizacion)
    cargarDatos();
    // update buttons
    actualizarEstadoBotones();
  } // seleccionarLibro

  /** action 'reabrirLibro' */
  private void reabrirLibro(ActionEvent e)
  {
    // The flags and the code tell the service which kind of reopening this is: estado 2 sends
    // declarando with the typed code, estado 5 sends modificandoComprados, and estado 3 sends both
    // flags false with an empty code.
    boolean declarando = false;
    boolean modificandoComprados = false;
    String codigo = "";
    // case declarado (requires cod aut SII)
    if (libro.estado == 2)
    {
      if (!UtilI.confirm(this, "Se reabrir\u00e1 este libro para hacer las" +
        " modificaciones que desee y volver a enviar libro.\n\n" +
        "Recuerde que deber\u00e1 pedir un c\u00f3digo de autorizaci\u00f3n en" +
        " p\u00e1gina del SII para poder reenviar el libro.\n\nDesea continuar?"))
        return;
      // get cod aut SII
      codigo = UtilI.askText(this, "C\u00f3digo de Autorizaci\u00f3n?\n\nIntroduzca con cuidado.", false);
      // Only null counts as a cancel; any other returned text is sent as the code.
      if (codigo == null)
        return; // cancelado por usuario
      declarando = true;
    } // if
    // case abierto for correcciones
    else if (libro.estado == 5)
    {
      if (!UtilI.confirm(this, "Se reabrir\u00e1 este libro para hacer" +
        " correcciones y volver a enviar libro.\nDesea continuar?"))
        return;
      modificandoComprados = true;
    }
    // delegate server to open libro
    try
    {
      // On failure the book and the tables stay as they were; on success the reload takes the new
      // state from the server.
      AppContext.DataAccess.reabrirLibro(AppContext.Session, libro.id, declarando, codigo, modificandoComprados);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return; // fail
    }
    // cargar documentos for libro (with new est/cod autorizacion)
    cargarDatos();
    // update buttons
    actualizarEstadoBotones();
  } // reabrirLibro

  /** action 'declararLibro' (envía la declaración) */
  private void declararLibro(ActionEvent e)
  {
    // Enabled only for a closed book (estado 3) with permission 695, and the user must confirm
    // before anything is sent.
    if (!UtilI.confirm(this, "Est\u00e1 seguro de enviar la declaraci\u00f3n?"))
      return;
    // delegate server
    try
    {
      AppContext.DataAccess.declararLibro(AppContext.Session, libro.id);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return; // fail
    }
    // Once the message is shown, the reload displays whatever state the server now reports for the
    // book.
    UtilI.showTextDialog(this, true, "Ok, el archivo se encuentra en proceso de env\u00edo");
    // show new modified states (buttons)
    cargarDatos();
    // update buttons
    actualizarEstadoBotones();
  } // declararLibro

  /** action moverDocumentos to other libro */
  private void moverDocumentos(ActionEvent e)
  {
    // obtener los ids de documentos selected
    Vector strids = obtenerIdsDocumentosSeleccionados();
    // abrir selector de libro
    SeleccionLibroVenta dialog = new SeleccionLibroVenta(this, true, true, false);
    // The selected ids are collected before the book chooser opens, and its result is read right
    // after construction, with null meaning cancel. A non-null result is cast to Libro, and the
    // documents move to that book's id.
    if (dialog.getResultado() == null)
    {
      // cancelado por el usuario
      return;
    }
    // obtener libro seleccionado
    Libro selLibro = (Libro)dialog.getResultado();
    // delegate server
    try
    {
      // On success the current book is reloaded, so the table reflects the move.
      AppContext.DataAccess.moverDocumentos(AppContext.Session, strids,
        selLibro.id);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    // refresh libro
    cargarDatos();
    // update buttons
    actualizarEstadoBotones();
  } // moverDocumentos
  
  /** show menu contextual */
  private void mostrarMenuContextual(MouseEvent e)
  {
    // The menu appears at the press point, given in btnOpciones's coordinates.
    menuContextual.show((Component) e.getSource(), e.getX(), e.getY());
  }

  /** modificar codigo autorizacion rectificacion 
   */
  private void modificarCodigoRectificacion(ActionEvent e)
  {
    // ask for new cod aut
    String newcod = UtilI.askText(LibroVentaDialog.this,
      "C\u00f3digo Autorizaci\u00f3n para Rectificaci\u00f3n?", libro.codAutRectificacion, false);
    // The current code is offered as the initial text, and null from askText means cancel.
    if (newcod == null)
      return; // cancelled
    // call delegate
    try
    {
      AppContext.DataAccess.setRectificationCode(AppContext.Session, libro.id, newcod);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    // reassign and refresh
    libro.codAutRectificacion = newcod;
    // The book is updated locally instead of reloaded. An empty new code hides this label and
    // disables both rectification items in the refresh that follows.
    etiquetaCodAut.setText("C\u00f3d.Aut.: " + libro.codAutRectificacion);
    actualizarEstadoBotones();
  }// modificarCodigoRectificacion

  /** borrar los documentos rechazados (ONLY FOR TESTING) */
  private void borrarRechazados(ActionEvent e)
  {
    // delegate server
    try
    {
      // Its menu item is hidden from inicializar on. When reachable, this asks the service to
      // delete the book's rejected documents and then reloads.
      AppContext.DataAccess.deleteRejected(AppContext.Session, libro.id);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    // refresh libro
    cargarDatos();
    // update buttons
    actualizarEstadoBotones();
  }// borrarRechazados
  
  /** action cancelar rectificacion */
  private void cancelarRectificacion(ActionEvent e)
  {
    // Enabled when a rectification code exists, the book is open or closed, and the user holds at
    // least one of permissions 692 and 695.
    if (!UtilI.confirm(this, "Se cancelar\u00e1 la rectificaci\u00f3n." +
      "\n\nSi se hicieron cambios al libro despu\u00e9s de iniciar" +
      " la rectificaci\u00f3n, \u00e9stos se deshacer\u00e1n." +
      "\n\nDesea continuar?"))
      return;
    // call delegate
    try
    {
      // On success the book is reloaded, so the rectification label and items follow the server's
      // result.
      AppContext.DataAccess.cancelRectification(AppContext.Session, libro.id);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    // refresh libro
    cargarDatos();
    // update buttons
    actualizarEstadoBotones();
  }// cancelarRectificacion
  
  /** action informar (sin acción) */
  private void informar(ActionEvent e)
  {
  }// informar
  
  /** action generarLibro (para la fecha seleccionada)
   */
  private void generarLibro(ActionEvent e)
  {
    // Uses the picked date in libroId rather than libro, so a book can be created for a date that
    // has none yet.
    if (this.libroId == null)
    {
      UtilI.showWarning(this, "Indique fecha");
      return;
    }
    // This local libro shadows the field, and only its two dates reach the service, as a one-day
    // Periodo from libroId to libroId.
    LibroVenta libro = new LibroVenta();
    libro.fechaInicio = this.libroId;
    libro.fechaFin = this.libroId;
    libro.estado = 1;
    libro.contador = 0;
    // delegate server
    try
    {
      // Nothing is reloaded after success: the field libro is unchanged, so Consultar keeps using
      // it, or keeps warning while it is null, until a date is picked again.
      AppContext.DataAccess.createSalesBook(AppContext.Session, new Periodo(libro.fechaInicio, libro.fechaFin));
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
  }// generarLibro

//---------------------------------------------------------------
// Values
//---------------------------------------------------------------
  /** ids de los documentos seleccionados */
  private Vector obtenerIdsDocumentosSeleccionados()
  {
    // Holds the idDoc extra of each row index returned by UtilI.getSelectedRows, read from datos
    // as in editarDocumentoSeleccionado; it stays empty when no row is selected.
    Vector strids = new Vector();
    // recorrer las filas selected
    int[] idxsel = UtilI.getSelectedRows(tablaDocumentos);
    for (int i = 0; i < idxsel.length; i++)
    {
      int selrow = idxsel[i];
      strids.add(datos.getExtraInt(selrow,"idDoc"));
    }
    return strids;
  }// obtenerIdsDocumentosSeleccionados

    // Variables declaration
    private JButton btnCerrarLibro;
    private JButton btnConsultar;
    private JButton btnDeclarar;
    private JButton btnExportar;
    private JButton btnFecha;
    private JButton btnOpciones;
    private JButton btnMoverDocs;
    private JButton btnReabrir;
    private JButton btnInformar;
    private JButton btnGenerar;
    private JLabel etiquetaFecha;
    private JPanel panelPrincipal;
    private JPanel panelDocumentos;
    private JPanel panelBotones;
    private JPanel panelOpciones;
    private JPanel panelCampos;
    private JPanel panelMoverDocs;
    private JPanel panelAcciones;
    private JPanel panelPie;
    private JPanel panelTotales;
    private JScrollPane scrollTotales;
    private JTabbedPane pestanas;
    private JLabel etiquetaCodAut;
    private JLabel etiquetaEstado;
    private JMenuItem itemCancelarRectificacion;
    private JMenuItem itemBorrarRechazados;
    private JMenuItem itemModificarRectificacion;
    private JPopupMenu menuContextual;
    private JScrollPane scrollDocumentos;
    /**
     * Its row indexes are read as row indexes of datos, so its rows must stay in report order.
     */
    private JTable tablaDocumentos;
    private JTable tablaTotales;
    private JTextField campoFecha;
    // End of variables declaration
}// LibroVentaDialog
