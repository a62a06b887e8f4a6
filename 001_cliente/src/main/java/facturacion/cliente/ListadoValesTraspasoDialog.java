/*
 * Lists transfer vouchers filtered by up to five optional criteria: origin warehouse, destination
 * warehouse, issue period, storekeeper and the person who withdraws. Each criterion pairs a
 * checkbox with a value picked in a selection dialog, and the item handlers untick any box whose
 * value is still null, so a ticked box always has a value when consultar reads it. consultar turns
 * unticked criteria into -1 ids or a null period, asks ReportService.listTransfers for an Informe,
 * and fills the voucher and totals tables from it. That stored Informe drives both the Export
 * button and the double-click that opens a voucher.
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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Employee;
import facturacion.ent.Warehouse;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listado de vales de traspaso.
 */
public class ListadoValesTraspasoDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

  public ListadoValesTraspasoDialog (JFrame padre, boolean modal) {
    super(padre, modal);
    inicializar();
  }

  /**
   * Filter values behind the checkboxes; each stays null until picked and is never set back to
   * null, so unticking a box keeps its value and ticking it again works without a new pick.
   */
  private Warehouse bodegaOrigen;
  private Warehouse bodegaDestino;
  private Periodo periodo;
  private Employee bodeguero;
  private Employee quienRetira;
  /**
   * Result of the last successful query; null until then, and its nullness alone decides whether
   * Export is enabled.
   */
  private Informe resultados;

  private void inicializar () {
    // Order matters: the components must exist before habilitarExportar and the warehouse preset
    // touch buttons and fields, and the preset must be in place before UtilI.showWindow runs.
    construirComponentes();
    // No query has run yet, so resultados is null and Export starts disabled.
    habilitarExportar();
    if (!Permiso.ok(582)) {
      try {
        // If this lookup throws, the dialog is hidden and disposed and centering is skipped. The
        // caller still receives the disposed instance.
        // A user who is no storekeeper has no warehouse of his own: nothing is preloaded.
        bodegaOrigen = AppContext.currentUser == null ? null : AppContext.DataAccess.findWarehouse(AppContext.Session, AppContext.currentUser.warehouseId);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        setVisible(false);
        dispose();
        return;
      }
      // The user's warehouse fills both origin and destination but only origin is ticked;
      // destination can later be ticked directly, because its value is no longer null.
      if (bodegaOrigen != null) {
        bodegaDestino = bodegaOrigen;
        txtBodegaOrigen.setText(bodegaOrigen.name);
        txtBodegaDestino.setText(bodegaDestino.name);
        chkBodegaOrigen.setSelected(true);
      }
    }
    UtilI.showWindow(this);
  }

  /**
   * The state depends only on resultados, so any caller may refresh it as often as it likes
   * without side effects.
   */
  private void habilitarExportar () {
    btnExportar.setEnabled(resultados != null);
  }

  private void construirComponentes () { // GEN-BEGIN:initComponents
    panelContenido = new JPanel();
    panelOpciones = new JPanel();
    scrollTotales = new JScrollPane();
    tablaTotales = new JTable();
    panelFiltros = new JPanel();
    btnQuienRetira = new JButton();
    btnBodeguero = new JButton();
    txtBodeguero = new JTextField();
    btnPeriodo = new JButton();
    txtPeriodo = new JTextField();
    txtQuienRetira = new JTextField();
    chkBodeguero = new JCheckBox();
    chkPeriodo = new JCheckBox();
    chkQuienRetira = new JCheckBox();
    txtBodegaDestino = new JTextField();
    btnBodegaDestino = new JButton();
    chkBodegaDestino = new JCheckBox();
    chkBodegaOrigen = new JCheckBox();
    txtBodegaOrigen = new JTextField();
    btnBodegaOrigen = new JButton();
    panelBotones = new JPanel();
    btnConsultar = new JButton();
    btnExportar = new JButton();
    chkSoloDetalles = new JCheckBox();
    lblOrdenamiento = new JLabel();
    cmbOrdenamiento = new JComboBox<>();
    panelVales = new JPanel();
    scrollVales = new JScrollPane();
    tablaVales = new JTable();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Listado de Vales de Traspaso");
    panelContenido.setPreferredSize(new Dimension(770, 510));
    panelContenido.setLayout(new BorderLayout());

    panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
    panelOpciones.setPreferredSize(new Dimension(484, 265));
    panelOpciones.setLayout(new BorderLayout());

    scrollTotales.setPreferredSize(new Dimension(235, 402));

    tablaTotales.setModel(new DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    scrollTotales.setViewportView(tablaTotales);

    panelOpciones.add(scrollTotales, BorderLayout.EAST);

    panelFiltros.setLayout(new AbsoluteLayout());

    btnQuienRetira.setText("...");
    btnQuienRetira.addActionListener(this);
    panelFiltros.add(btnQuienRetira, new AbsoluteConstraints(378, 144, -1, -1));

    btnBodeguero.setText("...");
    btnBodeguero.addActionListener(this);
    panelFiltros.add(btnBodeguero, new AbsoluteConstraints(378, 117, -1, -1));

    txtBodeguero.setEditable(false);
    panelFiltros.add(txtBodeguero, new AbsoluteConstraints(135, 117, 243, -1));

    btnPeriodo.setText("...");
    btnPeriodo.addActionListener(this);
    panelFiltros.add(btnPeriodo, new AbsoluteConstraints(306, 36, -1, -1));

    txtPeriodo.setEditable(false);
    panelFiltros.add(txtPeriodo, new AbsoluteConstraints(135, 36, 171, -1));

    txtQuienRetira.setEditable(false);
    panelFiltros.add(txtQuienRetira, new AbsoluteConstraints(135, 144, 243, -1));

    chkBodeguero.setText("Bodeguero");
    chkBodeguero.addItemListener(this);
    panelFiltros.add(chkBodeguero, new AbsoluteConstraints(9, 117, -1, -1));

    chkPeriodo.setText("Per\u00edodo Emisi\u00f3n");
    chkPeriodo.addItemListener(this);
    panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 36, -1, -1));

    chkQuienRetira.setText("Quien Retira");
    chkQuienRetira.addItemListener(this);
    panelFiltros.add(chkQuienRetira, new AbsoluteConstraints(9, 144, -1, -1));

    txtBodegaDestino.setEditable(false);
    panelFiltros.add(txtBodegaDestino, new AbsoluteConstraints(135, 90, 243, -1));

    btnBodegaDestino.setText("...");
    btnBodegaDestino.addActionListener(this);
    panelFiltros.add(btnBodegaDestino, new AbsoluteConstraints(378, 90, -1, -1));

    chkBodegaDestino.setText("Bodega Destino");
    chkBodegaDestino.addItemListener(this);
    panelFiltros.add(chkBodegaDestino, new AbsoluteConstraints(9, 90, -1, -1));

    chkBodegaOrigen.setText("Bodega Origen");
    chkBodegaOrigen.addItemListener(this);
    panelFiltros.add(chkBodegaOrigen, new AbsoluteConstraints(9, 63, -1, -1));

    txtBodegaOrigen.setEditable(false);
    panelFiltros.add(txtBodegaOrigen, new AbsoluteConstraints(135, 63, 243, -1));

    btnBodegaOrigen.setText("...");
    btnBodegaOrigen.addActionListener(this);
    panelFiltros.add(btnBodegaOrigen, new AbsoluteConstraints(378, 63, -1, -1));

    panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

    btnConsultar.setText("Consultar");
    btnConsultar.addActionListener(this);
    panelBotones.add(btnConsultar);

    btnExportar.setText("Exportar");
    btnExportar.addActionListener(this);
    panelBotones.add(btnExportar);

    panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 207, 261, 27));

    // Starts ticked, so each query sends soloConDetalle as true until the user unticks it.
    chkSoloDetalles.setSelected(true);
    chkSoloDetalles.setText("Vales s\u00f3lo c/detalles");
    panelFiltros.add(chkSoloDetalles, new AbsoluteConstraints(9, 171, -1, -1));

    lblOrdenamiento.setText("Ordenamiento");
    panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

    // The position in this list is the sort option consultar sends: 0 number, 1 date then number,
    // 2 date, origin, destination, number; reordering the entries changes what each choice
    // requests.
    cmbOrdenamiento.setModel(new DefaultComboBoxModel<>(new String[] { "Número", "Fecha->Número", "Fecha->Bodega Origen->Bodega Destino->Número" }));
    panelFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(135, 9, 288, -1));

    panelOpciones.add(panelFiltros, BorderLayout.WEST);

    panelContenido.add(panelOpciones, BorderLayout.NORTH);

    panelVales.setBorder(BorderFactory.createTitledBorder(null, "Vales de Traspaso", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
    panelVales.setLayout(new BorderLayout());

    tablaVales.setModel(new DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    // Only the voucher table gets key and mouse listeners; the totals table reacts to neither.
    tablaVales.addKeyListener(this);
    tablaVales.addMouseListener(this);
    scrollVales.setViewportView(tablaVales);

    panelVales.add(scrollVales, BorderLayout.CENTER);

    panelContenido.add(panelVales, BorderLayout.CENTER);

    getContentPane().add(panelContenido, BorderLayout.CENTER);

    pack();
  }// GEN-END:initComponents

  /**
   * Routes each button to its handler by comparing the event source with the button fields; any
   * other source is ignored.
   */
  @Override
  public void actionPerformed (ActionEvent e) {
    if (e.getSource() == btnQuienRetira) {
      seleccionarQuienRetira(e);
    }
    else if (e.getSource() == btnBodeguero) {
      seleccionarBodeguero(e);
    }
    else if (e.getSource() == btnPeriodo) {
      seleccionarPeriodo(e);
    }
    else if (e.getSource() == btnBodegaDestino) {
      seleccionarBodegaDestino(e);
    }
    else if (e.getSource() == btnBodegaOrigen) {
      seleccionarBodegaOrigen(e);
    }
    else if (e.getSource() == btnConsultar) {
      consultar(e);
    }
    else if (e.getSource() == btnExportar) {
      exportarInforme(e);
    }
  }

  /**
   * Both ticks and unticks arrive here; each validar method changes something only when its value
   * is still null, and then it just undoes the tick.
   */
  @Override
  public void itemStateChanged (ItemEvent e) {
    if (e.getSource() == chkBodeguero) {
      validarBodeguero(e);
    }
    else if (e.getSource() == chkPeriodo) {
      validarPeriodo(e);
    }
    else if (e.getSource() == chkQuienRetira) {
      validarQuienRetira(e);
    }
    else if (e.getSource() == chkBodegaDestino) {
      validarBodegaDestino(e);
    }
    else if (e.getSource() == chkBodegaOrigen) {
      validarBodegaOrigen(e);
    }
  }

  @Override
  public void keyPressed (final KeyEvent e) {
    // no hay necesidad
  }

  /**
   * Any key released while the voucher table has focus re-evaluates the Export state.
   */
  @Override
  public void keyReleased (final KeyEvent e) {
    if (e.getSource() == tablaVales) {
      alSoltarTeclaTabla(e);
    }
  }

  @Override
  public void keyTyped (final KeyEvent e) {
    // no hay necesidad
  }

  @Override
  public void mouseClicked (MouseEvent e) {
    if (e.getSource() == tablaVales) {
      abrirVale(e);
    }
  }

  @Override
  public void mouseEntered (MouseEvent e) {
  // no hay necesidad
  }

  @Override
  public void mouseExited (MouseEvent e) {
  // no hay necesidad
  }

  @Override
  public void mousePressed (MouseEvent e) {
  // no hay necesidad
  }

  @Override
  public void mouseReleased (MouseEvent e) {
  // no hay necesidad
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton btnBodegaDestino;
  private JButton btnBodegaOrigen;
  private JButton btnBodeguero;
  private JButton btnConsultar;
  private JButton btnExportar;
  private JButton btnPeriodo;
  private JButton btnQuienRetira;
  private JComboBox cmbOrdenamiento;
  private JCheckBox chkBodegaDestino;
  private JCheckBox chkBodegaOrigen;
  private JCheckBox chkBodeguero;
  private JCheckBox chkSoloDetalles;
  private JCheckBox chkPeriodo;
  private JCheckBox chkQuienRetira;
  private JLabel lblOrdenamiento;
  private JPanel panelContenido;
  private JPanel panelOpciones;
  private JPanel panelVales;
  private JPanel panelFiltros;
  private JPanel panelBotones;
  private JScrollPane scrollTotales;
  private JScrollPane scrollVales;
  private JTable tablaVales;
  private JTable tablaTotales;
  private JTextField txtBodegaDestino;
  private JTextField txtBodegaOrigen;
  private JTextField txtBodeguero;
  private JTextField txtPeriodo;
  private JTextField txtQuienRetira;
// End of variables declaration//GEN-END:variables

  private void seleccionarBodegaOrigen (ActionEvent e) {
    // The chooser is created with modal true and its result is read right after; null leaves the
    // previous warehouse, text and checkbox untouched.
    WarehouseSelectDialog ws = new WarehouseSelectDialog(this, true);
    if (ws.getResult() == null) return;
    bodegaOrigen = (Warehouse)ws.getResult();
    txtBodegaOrigen.setText(bodegaOrigen.name);
    // The value is stored before ticking, so validarBodegaOrigen, fired by this tick, finds a
    // value and keeps the box ticked.
    chkBodegaOrigen.setSelected(true);
  }

  /**
   * Undoes a tick made before any warehouse was picked; unticking is never blocked.
   */
  private void validarBodegaOrigen (ItemEvent e) {
    if (bodegaOrigen == null) chkBodegaOrigen.setSelected(false);
  }

  private void validarBodegaDestino (ItemEvent e) {
    if (bodegaDestino == null) chkBodegaDestino.setSelected(false);
  }

  private void seleccionarBodegaDestino (ActionEvent e) {
    WarehouseSelectDialog ws = new WarehouseSelectDialog(this, true);
    if (ws.getResult() == null) return;
    bodegaDestino = (Warehouse)ws.getResult();
    txtBodegaDestino.setText(bodegaDestino.name);
    chkBodegaDestino.setSelected(true);
  }

  private void validarQuienRetira (ItemEvent e) {
    if (quienRetira == null) chkQuienRetira.setSelected(false);
  }

  /**
   * Same pick-then-tick order as the warehouse pickers, using the employee chooser; a null
   * selection changes nothing.
   */
  private void seleccionarQuienRetira (ActionEvent e) {
    EmployeeSelectDialog es = new EmployeeSelectDialog(this, true);
    if (es.getSelectedEmployee() == null) return;
    quienRetira = es.getSelectedEmployee();
    txtQuienRetira.setText(quienRetira.name);
    chkQuienRetira.setSelected(true);
  }

  /**
   * Only a double click on a selected row opens anything; the selected row index goes straight
   * into the Informe, its column 1 is cast to int as the voucher id, and the voucher dialog is
   * created with modal false.
   */
  private void abrirVale (MouseEvent e) {
    if (e.getClickCount() != 2) return;
    if (resultados != null) {
      int visOrigen = tablaVales.getSelectedRow();
      if (visOrigen == -1) {
        return;
      }
      int idVale = (int)resultados.get(visOrigen, 1);
      new TransferVoucherDialog(this, false, idVale);
    }
  }

  private void alSoltarTeclaTabla (KeyEvent e) {
    habilitarExportar();
  }

  /**
   * Reachable only through Export, which is enabled only while resultados is non-null; a failure
   * while writing the HTML report is shown to the user instead of propagating.
   */
  private void exportarInforme (ActionEvent e) {
    try {
      resultados.exportar(this, "Informe_ListadoValesTraspaso.html");
    } catch (Exception ex) {
      UtilI.showError(this, ex);
    }
  }

  private void validarBodeguero (ItemEvent e) {
    if (bodeguero == null) {
      chkBodeguero.setSelected(false);
    }
  }

  private void validarPeriodo (ItemEvent e) {
    if (periodo == null) {
      chkPeriodo.setSelected(false);
    }
  }

  /**
   * The current period is handed to the chooser as its starting value; a null answer changes
   * nothing, otherwise the field shows the Periodo's string form.
   */
  private void seleccionarPeriodo (ActionEvent e) {
    VObtPeriodo ps = new VObtPeriodo(this, null, periodo);
    if (ps.get() == null) {
      return;
    }
    periodo = ps.get();
    txtPeriodo.setText(periodo + "");
    chkPeriodo.setSelected(true);
  }

  /**
   * Values are read only for ticked boxes, relying on the rule that a ticked box has a non-null
   * value; unticked criteria go out as -1 or a null period. Example: origin 5 ticked,
   * only-with-details ticked, sort index 1 gives listTransfers(session, 1, null, 5, -1, -1, -1,
   * true).
   */
  private void consultar (ActionEvent e) {
    // This local shadows the periodo field, so an unticked period sends null while the chosen
    // period stays stored for later.
    Periodo periodo = null;
    int idBodegaOrigen = -1, idBodegaDestino = -1, idBodeguero = -1, idQuienRetira = -1;
    if (chkBodegaOrigen.isSelected()) {
      idBodegaOrigen = bodegaOrigen.id;
    }
    if (chkBodegaDestino.isSelected()) {
      idBodegaDestino = bodegaDestino.id;
    }
    if (chkPeriodo.isSelected()) {
      periodo = this.periodo;
    }
    if (chkBodeguero.isSelected()) {
      idBodeguero = bodeguero.id;
    }
    if (chkQuienRetira.isSelected()) {
      idQuienRetira = quienRetira.id;
    }
    // Without permission 582 the user's warehouse must match the origin or the destination filter.
    // Example: user warehouse 3, origin 5 ticked, destination unticked gives 3≠5 and 3≠-1, so the
    // query is refused. With neither box ticked both ids are -1, so it is always refused unless
    // the user's warehouse id is -1. A user who is no storekeeper has no warehouse: always refused.
    if (!Permiso.ok(582)) {
      if (AppContext.currentUser == null || AppContext.currentUser.warehouseId != idBodegaOrigen && AppContext.currentUser.warehouseId != idBodegaDestino) {
        UtilI.showMessage(this, "Sólo puede consultar respecto a su propia bodega (como origen o destino)");
        return;
      }
    }
    boolean soloConDetalle = chkSoloDetalles.isSelected();
    try {
      resultados = AppContext.ReportService.listTransfers(AppContext.Session, cmbOrdenamiento.getSelectedIndex(), periodo, idBodegaOrigen, idBodegaDestino, idBodeguero, idQuienRetira, soloConDetalle);
    } catch (Exception ex) {
      // On failure resultados and both tables keep the previous query's content, so Export still
      // exports the last good result.
      UtilI.showError(this, ex);
      return;
    }
    // Widths for the voucher table's columns; the totals table is then filled from the Informe's
    // own totals, and Export is re-evaluated once the new result is stored.
    int[] anchos = { 10, 9, 16, 16, 49 };
    UtilI.fillTable(this.tablaVales, anchos, resultados);
    this.scrollVales.getViewport().setViewPosition(new Point(0, 1000000));
    int[] anchosTotales = { 60, 40 };
    UtilI.fillTable(this.tablaTotales, anchosTotales, resultados.getInfTotales());
    habilitarExportar();
  }

  /**
   * Same pick-then-tick order for the storekeeper; a null selection keeps the previous value.
   */
  private void seleccionarBodeguero (ActionEvent e) {
    EmployeeSelectDialog es = new EmployeeSelectDialog(this, true);
    if (es.getSelectedEmployee() == null) {
      return;
    }
    bodeguero = es.getSelectedEmployee();
    txtBodeguero.setText(bodeguero.name);
    chkBodeguero.setSelected(true);
  }

}
