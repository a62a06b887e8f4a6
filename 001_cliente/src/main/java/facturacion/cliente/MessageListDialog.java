/*
 * Shows a dialog that lists messages filtered by period, sending user and receiving user, with a
 * totals table beside the filters. Each "..." button opens a picker, stores the choice and ticks
 * the matching checkbox. Consultar, and a successful Eliminar, run search, which passes the ticked
 * filters to ReportService.listMessages, keeps the Informe in resultados and refills both tables.
 * Eliminar deletes the messages of the selected rows by their "id" extras and then re-runs search.
 * refreshButtons is called after each query, on key release and from MessageSelectionRefresher; it
 * enables Eliminar only while a row is selected and hides it when Permiso.ok(728) is false.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Usuario2;
import reutil.UtilI;

/**
 * Handles its own button, checkbox, key and mouse events, routing each one by comparing the event
 * source with its fields.
 */
public class      MessageListDialog
extends           JDialog
implements        ActionListener, ItemListener, KeyListener, MouseListener
{
  /**
   * Last period chosen; it is used as a filter only while checkPeriodo is ticked.
   */
  private Periodo         periodo;
  /**
   * Sending user chosen with the picker. The query filters by its nick, while the text field shows
   * its nombre.
   */
  private Usuario2              remitente;
  /**
   * Receiving user, used in the same way as remitente.
   */
  private Usuario2              destino;
  /**
   * Result of the last successful search, or null before one. Its rows line up with the rows of
   * tablaMensajes, so selected row indexes can read the "id" extras.
   */
  private Informe        resultados;
  private JButton           botonConsultar;
  private JButton           botonEliminar;
  private JButton           botonExportar;
  private JButton           botonPeriodo;
  private JButton           botonDestino;
  private JButton           botonRemitente;
  private JCheckBox         checkPeriodo;
  private JCheckBox         checkDestino;
  private JCheckBox         checkRemitente;
  private JPanel            panelPrincipal;
  private JPanel            panelOpciones;
  private JPanel            panelMensajes;
  private JPanel            panelFiltros;
  private JPanel            panelBotones;
  private JPanel            panelAcciones;
  private JScrollPane       scrollTotales;
  private JScrollPane       scrollMensajes;
  private JTable            tablaMensajes;
  private JTable            tablaTotales;
  private JTextField        campoPeriodo;
  private JTextField        campoDestino;
  private JTextField        campoRemitente;

  // ------------------------------------------------------------------------------------ CONSTRUCTORS
  public MessageListDialog(JFrame parent, boolean modal)
  {
    // Both constructors differ only in the type of owner and share the same setup.
    super(parent,modal);
    buildLayoutAndListeners();
  }

  public MessageListDialog(JDialog parent,boolean modal)
  {
    super(parent,modal);
    buildLayoutAndListeners();
  }

  /**
   * The selection listener is registered only after buildComponents has created tablaMensajes. The
   * initial button state is set before UtilI.showWindow displays the dialog.
   */
  private void buildLayoutAndListeners()
  {
    buildComponents();

    //  refresca los botones cada vez que cambia la selección de la tabla
    tablaMensajes.getSelectionModel().addListSelectionListener(new MessageSelectionRefresher(this));

    //  el botón Exportar queda oculto
    botonExportar.setVisible(false);

    refreshButtons();
    UtilI.showWindow(this);
  }

  /**
   * Package-visible so that MessageSelectionRefresher can call it. The permission check runs last,
   * so when Permiso.ok(728) is false Eliminar stays disabled and hidden whatever the selection.
   */
  final void refreshButtons()
  {
    // Exportar's enabled state keeps following resultados even while the button is hidden.
    botonExportar.setEnabled(resultados!=null);

    //  getSelectedRow() devuelve -1 si no hay ninguna fila seleccionada
    int fila= tablaMensajes.getSelectedRow();
    botonEliminar.setEnabled(fila!=-1);

    if (!Permiso.ok(728))
    {
      botonEliminar.setEnabled(false);
      botonEliminar.setVisible(false);
    }

  }

  // ----------------------------------------------------------------------------------------- LAYOUT
  private void buildComponents()
  {
    // Creates every widget, then nests them: the filters at absolute positions on the west of the
    // top panel with the totals table on its east, and the message table in the centre with
    // Eliminar below it.
    panelPrincipal= new JPanel();
    panelOpciones= new JPanel();
    scrollTotales= new JScrollPane();
    tablaTotales= new JTable();
    panelFiltros= new JPanel();
    botonPeriodo= new JButton();
    campoPeriodo= new JTextField();
    checkPeriodo= new JCheckBox();
    campoRemitente= new JTextField();
    botonRemitente= new JButton();
    panelBotones= new JPanel();
    botonConsultar= new JButton();
    botonExportar= new JButton();
    checkRemitente= new JCheckBox();
    checkDestino= new JCheckBox();
    campoDestino= new JTextField();
    botonDestino= new JButton();
    panelMensajes= new JPanel();
    scrollMensajes= new JScrollPane();
    tablaMensajes= new JTable();
    panelAcciones= new JPanel();
    botonEliminar= new JButton();

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Listado de Mensajes");

    panelPrincipal.setPreferredSize(new Dimension(770, 510));
    panelPrincipal.setLayout(new BorderLayout());

    panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    panelOpciones.setPreferredSize(new Dimension(484, 156));
    panelOpciones.setLayout(new BorderLayout());

    scrollTotales.setPreferredSize(new Dimension(235, 402));

    tablaTotales.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
    scrollTotales.setViewportView(tablaTotales);

    panelOpciones.add(scrollTotales, BorderLayout.EAST);

    panelFiltros.setLayout(new AbsoluteLayout());

    botonPeriodo.setText("...");
    botonPeriodo.addActionListener(this);
    panelFiltros.add(botonPeriodo, new AbsoluteConstraints(306, 9, -1, -1));

    campoPeriodo.setEditable(false);
    panelFiltros.add(campoPeriodo, new AbsoluteConstraints(135, 9, 171, -1));

    checkPeriodo.setText("Período");
    checkPeriodo.addItemListener(this);
    panelFiltros.add(checkPeriodo, new AbsoluteConstraints(9, 9, -1, -1));

    campoRemitente.setEditable(false);
    panelFiltros.add(campoRemitente, new AbsoluteConstraints(135, 36, 225, -1));

    botonRemitente.setText("...");
    botonRemitente.addActionListener(this);
    panelFiltros.add(botonRemitente, new AbsoluteConstraints(360, 36, -1, -1));

    // Alignment 0 is FlowLayout.LEFT, with 5-pixel horizontal and 1-pixel vertical gaps.
    panelBotones.setLayout(new FlowLayout(0, 5, 1));

    botonConsultar.setText("Consultar");
    botonConsultar.addActionListener(this);
    panelBotones.add(botonConsultar);

    botonExportar.setText("Exportar");
    botonExportar.addActionListener(this);
    panelBotones.add(botonExportar);

    panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 99, 288, 27));

    checkRemitente.setText("Usuario remitente");
    checkRemitente.addItemListener(this);
    panelFiltros.add(checkRemitente, new AbsoluteConstraints(9, 36, -1, -1));

    checkDestino.setText("Usuario destino");
    checkDestino.addItemListener(this);
    panelFiltros.add(checkDestino, new AbsoluteConstraints(9, 63, -1, -1));

    campoDestino.setEditable(false);
    panelFiltros.add(campoDestino, new AbsoluteConstraints(135, 63, 225, -1));

    botonDestino.setText("...");
    botonDestino.addActionListener(this);
    panelFiltros.add(botonDestino, new AbsoluteConstraints(360, 63, -1, -1));
    panelOpciones.add(panelFiltros, BorderLayout.WEST);

    panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

    panelMensajes.setBorder(BorderFactory.createTitledBorder(null, "Mensajes", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    panelMensajes.setLayout(new BorderLayout());

    tablaMensajes.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
    tablaMensajes.addKeyListener(this);
    tablaMensajes.addMouseListener(this);
    scrollMensajes.setViewportView(tablaMensajes);

    panelMensajes.add(scrollMensajes, BorderLayout.CENTER);

    // Alignment 2 is FlowLayout.RIGHT, which puts Eliminar at the right edge under the table.
    panelAcciones.setLayout(new FlowLayout(2, 5, 2));

    botonEliminar.setText("Eliminar");
    botonEliminar.addActionListener(this);
    panelAcciones.add(botonEliminar);

    panelMensajes.add(panelAcciones, BorderLayout.SOUTH);

    panelPrincipal.add(panelMensajes, BorderLayout.CENTER);

    getContentPane().add(panelPrincipal, BorderLayout.CENTER);

    pack();
  }

  // ---------------------------------------------------------------------------------------- ESCUCHA
  public void actionPerformed(ActionEvent ev)
  {
    if      (ev.getSource()==botonPeriodo)     selectPeriod(ev);
    else if (ev.getSource()==botonRemitente)   selectSender(ev);
    else if (ev.getSource()==botonConsultar)   onQuery(ev);
    else if (ev.getSource()==botonExportar)    exportReport(ev);
    else if (ev.getSource()==botonEliminar)    deleteSelected(ev);
    else if (ev.getSource()==botonDestino)     selectRecipient(ev);
  }

  public void itemStateChanged(ItemEvent ev)
  {
    if      (ev.getSource()==checkPeriodo)    periodChecked(ev);
    else if (ev.getSource()==checkRemitente)   senderChecked(ev);
    else if (ev.getSource()==checkDestino)   recipientChecked(ev);
  }

  public void keyPressed(KeyEvent ev)
  {
  }

  public void keyTyped(KeyEvent ev)
  {
  }

  public void keyReleased(KeyEvent ev)
  {
    // Re-evaluates Eliminar after keyboard moves. The selection listener also refreshes on the
    // same change.
    if (ev.getSource()==tablaMensajes)
      tableKeyReleased(ev);
  }

  public void mouseClicked(MouseEvent ev)
  {
    if (ev.getSource()==tablaMensajes)
      tableClicked(ev);
  }

  public void mousePressed(MouseEvent ev)
  {
  }

  public void mouseReleased(MouseEvent ev)
  {
  }

  public void mouseEntered(MouseEvent ev)
  {
  }

  public void mouseExited(MouseEvent ev)
  {
  }    

  // --------------------------------------------------------------------------------------- METODOS
  private void selectSender(ActionEvent ev)
  {
    UsuarioSelectionDialog  seleccion= new UsuarioSelectionDialog(this,true);
    // A null user means the picker closed without a choice, so the earlier sender and checkbox are
    // kept.
    if (seleccion.getSelectedUser()==null)
      return;
    // Stored before the box is ticked, since ticking runs senderChecked, which unticks the box
    // while remitente is null.
    remitente= seleccion.getSelectedUser();
    campoRemitente.setText(remitente.nombre);
    checkRemitente.setSelected(true);
  }

  private void tableClicked(MouseEvent ev)
  {
    //  con doble click abre el mensaje de la fila seleccionada
    if (ev.getClickCount()==2 && resultados!=null)
    {
      int fila= tablaMensajes.getSelectedRow();
      // A double click with no row selected does nothing.
      if (fila==-1)
        return;
      // The message id comes from the row's hidden "id" extra, not from a visible column.
      int idMensaje= resultados.getExtraInt(fila,"id");
      new MensajeDialog(this, false, idMensaje);
    }
  }

  private void tableKeyReleased(KeyEvent ev)
  {
    refreshButtons();
  }

  private void exportReport(ActionEvent ev)
  { try { resultados.exportar(this, "Informe_ListadoMensajes.html"); }
    catch(Exception e) { UtilI.showError(this,e); }
  }

  private void periodChecked(ItemEvent ev)
  {
    // Ticking the box without a chosen period is undone immediately.
    if (periodo==null) checkPeriodo.setSelected(false);
  }

  private void selectPeriod(ActionEvent ev)
  {
    //  el checkbox.selected no cambia solo. para configurar el selected hacer setSelected(valor)
    VObtPeriodo            seleccion= new VObtPeriodo(this,null,periodo);
    // Null means the picker was left without a period, so nothing changes.
    if (seleccion.get()==null)
      return;
    periodo= seleccion.get();

    campoPeriodo.setText(""+periodo);
    checkPeriodo.setSelected(true);
  }

  private void onQuery(ActionEvent ev)
  {
    search();
  }

    private void search() {
	UtilI.commitEdits(this);
	String rem= null;
        String dest= null;
	Periodo per= null;
	if(checkPeriodo.isSelected()) per= periodo;
	// Each filter is null unless its box is ticked. The checked handlers keep a box ticked only
	// once its user or period is set, so the nick reads happen only with a user present.
	if(checkRemitente.isSelected()) rem= remitente.nick;
	if(checkDestino.isSelected()) dest= destino.nick;

	// On failure the error is shown and the previous result and tables stay as they were.
	try { resultados= AppContext.ReportService.listMessages( AppContext.Session, 0,per,rem,dest); }

	catch(Exception ex) { UtilI.showError(this,ex); return; }

	// Five relative column widths adding up to 100.
	int[] ancho= { 10,  6,                     16,   16,                         52  };
	UtilI.fillTable(tablaMensajes, ancho, resultados);

	// Moves the view to a very large y position so that the end of the list is shown.
	JViewport  hola= scrollMensajes.getViewport();
	hola.setViewPosition(new Point(0, 1000000));

	int[] ancho2= { 60,  40 };
	UtilI.fillTable(tablaTotales, ancho2, resultados.getInfTotales());
	// Updates Exportar and Eliminar for the new result.
	refreshButtons();
    }

    private void senderChecked(ItemEvent ev) {
	if(remitente==null) { checkRemitente.setSelected(false); }
    }

    private void deleteSelected(ActionEvent ev) {
	// Every selected row is deleted, not only the first; the "id" extras are collected for all of
	// them.
	int[] seleccion= tablaMensajes.getSelectedRows();
	Vector<Integer> ids= resultados.getExtrasInt(seleccion, "id");

	// On failure the error is shown and the list is not refreshed. On success the search re-runs
	// with the current filters, so the deleted rows disappear.
	try { AppContext.DataAccess.deleteMessages( AppContext.Session, ids); }
	catch(Exception ex) { UtilI.showError(this,ex); return; }
	search();
    }

    private void recipientChecked(ItemEvent ev) {
	// Same rule as for the sender: the box is unticked while no recipient has been chosen.
	if(destino==null) { checkDestino.setSelected(false); }
    }

    private void selectRecipient(ActionEvent ev) {
	UsuarioSelectionDialog  seleccion= new UsuarioSelectionDialog(this,true);
	if (seleccion.getSelectedUser()==null)
	    return;
	// Stored before the box is ticked, so recipientChecked keeps it ticked.
	destino= seleccion.getSelectedUser();
	campoDestino.setText(destino.nombre);
	checkDestino.setSelected(true);
    }

}
