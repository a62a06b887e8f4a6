/*
 * Lists vehicles filtered by work-order period, client, brand, model and plate text, and both
 * Consultar and Enter in the plate field run cargarVehiculos. Period, client, brand and model each
 * pair a checkbox with a value from a chooser, and the item handlers untick any box whose value is
 * null; the plate filter instead depends only on whether its text is non-empty.
 * ReportService.listVehicles returns an Informe that fills the vehicle and totals tables, enables
 * Export and supplies the "id" extra a double-click uses to open a vehicle. Brand and model are
 * kept consistent: a new brand clears the model, and a model from another brand unticks the brand.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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
import facturacion.ent.Brand;
import facturacion.ent.Client;
import facturacion.ent.Model;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class ListadoVehiculosDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

  public ListadoVehiculosDialog (JFrame padre, boolean modal) {
    super(padre, modal);
    this.construirComponentes();
    // The listener needs tablaVehiculos, so it is attached only after construirComponentes; it
    // re-evaluates Export each time a row selection settles.
    this.tablaVehiculos.getSelectionModel().addListSelectionListener(new ListadoVehiculosSelectionListener(this));
    habilitarExportar();
    // Focus is requested for the plate field, where Enter also starts a query.
    this.txtPatente.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Filter values behind the checkboxes; each is null until chosen, and modelo goes back to null
   * whenever a new brand is picked.
   */
  private Periodo periodoOt;
  private Brand marca;
  private Model modelo;
  private Client cliente;
  private Informe resultados;

  /**
   * Package-private and final so ListadoVehiculosSelectionListener can call it; the state depends
   * only on resultados, so calls from the pickers change nothing before the first query.
   */
  final void habilitarExportar () {
    this.btnExportar.setEnabled(resultados != null);
  }

  private void construirComponentes () { // GEN-BEGIN:initComponents
    grupoBotones1 = new ButtonGroup();
    grupoBotones2 = new ButtonGroup();
    panelContenido = new JPanel();
    panelOpciones = new JPanel();
    scrollTotales = new JScrollPane();
    tablaTotales = new JTable();
    panelFiltros = new JPanel();
    btnCliente = new JButton();
    btnPeriodoOt = new JButton();
    txtPeriodoOt = new JTextField();
    txtCliente = new JTextField();
    cmbOrdenamiento = new JComboBox<>();
    lblOrdenamiento = new JLabel();
    chkPeriodoOt = new JCheckBox();
    chkCliente = new JCheckBox();
    panelBotones = new JPanel();
    btnConsultar = new JButton();
    btnExportar = new JButton();
    chkPatente = new JCheckBox();
    txtPatente = new JTextField();
    chkMarca = new JCheckBox();
    chkModelo = new JCheckBox();
    txtMarca = new JTextField();
    txtModelo = new JTextField();
    btnMarca = new JButton();
    btnModelo = new JButton();
    panelVehiculos = new JPanel();
    scrollVehiculos = new JScrollPane();
    tablaVehiculos = new JTable();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Listado de Vehículos");
    panelContenido.setPreferredSize(new Dimension(794, 510));
    panelContenido.setLayout(new BorderLayout());

    panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
    panelOpciones.setPreferredSize(new Dimension(484, 234));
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

    btnCliente.setText("...");
    btnCliente.addActionListener(this);
    panelFiltros.add(btnCliente, new AbsoluteConstraints(423, 63, -1, -1));

    btnPeriodoOt.setText("...");
    btnPeriodoOt.addActionListener(this);
    panelFiltros.add(btnPeriodoOt, new AbsoluteConstraints(315, 36, -1, -1));

    txtPeriodoOt.setEditable(false);
    panelFiltros.add(txtPeriodoOt, new AbsoluteConstraints(144, 36, 171, -1));

    txtCliente.setEditable(false);
    panelFiltros.add(txtCliente, new AbsoluteConstraints(144, 63, 279, -1));

    // The selected index is the sort option sent to listVehicles: 0 plate, 1 brand, model, plate.
    cmbOrdenamiento.setModel(new DefaultComboBoxModel<>(new String[] { "Patente", "Marca->Modelo->Patente" }));
    panelFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(144, 9, 153, -1));

    lblOrdenamiento.setText("Ordenamiento");
    panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

    chkPeriodoOt.setText("Período OT");
    chkPeriodoOt.addItemListener(this);
    panelFiltros.add(chkPeriodoOt, new AbsoluteConstraints(9, 36, -1, -1));

    chkCliente.setText("Cliente");
    chkCliente.addItemListener(this);
    panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 63, -1, -1));

    panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    btnConsultar.setText("Consultar");
    btnConsultar.addActionListener(this);
    panelBotones.add(btnConsultar);

    btnExportar.setText("Exportar");
    btnExportar.addActionListener(this);
    panelBotones.add(btnExportar);

    panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 180, 414, 27));

    // Starts ticked; ticking it moves focus to the plate field, but cargarVehiculos sends
    // non-empty text whether or not this box is ticked.
    chkPatente.setSelected(true);
    chkPatente.setText("Patente");
    chkPatente.addItemListener(this);
    panelFiltros.add(chkPatente, new AbsoluteConstraints(9, 144, -1, -1));

    // Enter in the plate field fires an ActionEvent that actionPerformed routes to
    // alPresionarEnterBusqueda, the same query as Consultar.
    txtPatente.addActionListener(this);
    panelFiltros.add(txtPatente, new AbsoluteConstraints(144, 144, 171, -1));

    chkMarca.setText("Marca");
    chkMarca.addItemListener(this);
    panelFiltros.add(chkMarca, new AbsoluteConstraints(9, 90, -1, -1));

    chkModelo.setText("Modelo");
    chkModelo.addItemListener(this);
    panelFiltros.add(chkModelo, new AbsoluteConstraints(9, 117, -1, -1));

    txtMarca.setEditable(false);
    panelFiltros.add(txtMarca, new AbsoluteConstraints(144, 90, 171, -1));

    txtModelo.setEditable(false);
    panelFiltros.add(txtModelo, new AbsoluteConstraints(144, 117, 171, -1));

    btnMarca.setText("...");
    btnMarca.addActionListener(this);
    panelFiltros.add(btnMarca, new AbsoluteConstraints(315, 90, -1, -1));

    btnModelo.setText("...");
    btnModelo.addActionListener(this);
    panelFiltros.add(btnModelo, new AbsoluteConstraints(315, 117, -1, -1));

    panelOpciones.add(panelFiltros, BorderLayout.WEST);

    panelContenido.add(panelOpciones, BorderLayout.NORTH);

    panelVehiculos.setBorder(BorderFactory.createTitledBorder(null, "Vehículos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
    panelVehiculos.setLayout(new BorderLayout());

    tablaVehiculos.setModel(new DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    tablaVehiculos.addMouseListener(this);
    scrollVehiculos.setViewportView(tablaVehiculos);

    panelVehiculos.add(scrollVehiculos, BorderLayout.CENTER);

    panelContenido.add(panelVehiculos, BorderLayout.CENTER);

    getContentPane().add(panelContenido, BorderLayout.CENTER);

    pack();
  }// GEN-END:initComponents

  /**
   * Routes buttons and the plate field to their handlers by comparing the event source with the
   * fields; any other source is ignored.
   */
  @Override
  public void actionPerformed (ActionEvent e) {
    if (e.getSource() == this.btnCliente) {
      seleccionarCliente(e);
    }
    else if (e.getSource() == this.btnPeriodoOt) {
      seleccionarPeriodoOt(e);
    }
    else if (e.getSource() == this.btnConsultar) {
      buscarVehiculos(e);
    }
    else if (e.getSource() == this.btnExportar) {
      exportarInforme(e);
    }
    else if (e.getSource() == this.btnModelo) {
      seleccionarModelo(e);
    }
    else if (e.getSource() == this.btnMarca) {
      seleccionarMarca(e);
    }
    else if (e.getSource() == this.txtPatente) {
      alPresionarEnterBusqueda(e);
    }
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private ButtonGroup grupoBotones1;
  private ButtonGroup grupoBotones2;
  private JButton btnCliente;
  private JButton btnConsultar;
  private JButton btnExportar;
  private JButton btnMarca;
  private JButton btnModelo;
  private JButton btnPeriodoOt;
  private JComboBox cmbOrdenamiento;
  private JCheckBox chkCliente;
  private JCheckBox chkMarca;
  private JCheckBox chkModelo;
  private JCheckBox chkPatente;
  private JCheckBox chkPeriodoOt;
  private JLabel lblOrdenamiento;
  private JPanel panelContenido;
  private JPanel panelOpciones;
  private JPanel panelVehiculos;
  private JPanel panelFiltros;
  private JPanel panelBotones;
  private JScrollPane scrollTotales;
  private JScrollPane scrollVehiculos;
  private JTable tablaVehiculos;
  private JTable tablaTotales;
  private JTextField txtCliente;
  private JTextField txtMarca;
  private JTextField txtModelo;
  private JTextField txtPatente;
  private JTextField txtPeriodoOt;
// End of variables declaration//GEN-END:variables

  @Override
  public void itemStateChanged (ItemEvent e) {
    // Both ticks and unticks arrive here; the validar methods only undo a tick whose value is
    // null, while the plate box only moves focus.
    if (e.getSource() == this.chkPeriodoOt) {
      validarPeriodoOt(e);
    }
    else if (e.getSource() == chkCliente) {
      validarCliente(e);
    }
    else if (e.getSource() == chkMarca) {
      validarMarca(e);
    }
    else if (e.getSource() == chkModelo) {
      validarModelo(e);
    }
    else if (e.getSource() == chkPatente) {
      enfocarPatente(e);
    }
  }

  private void validarCliente (ItemEvent e) {
    if (cliente == null) {
      chkCliente.setSelected(false);
    }
  }

  /**
   * The client chooser is created with modal true and read right after; the value is stored before
   * the tick so validarCliente keeps the box ticked.
   */
  private void seleccionarCliente (ActionEvent e) {
    ClientSelectDialog cs = new ClientSelectDialog(this, true);
    if (cs.getResult() == null) {
      return;
    }
    cliente = (Client)cs.getResult();
    txtCliente.setText(cliente.name);
    chkCliente.setSelected(true);
  }

  @Override
  public void mouseClicked (MouseEvent e) {
    if (e.getSource() == this.tablaVehiculos) {
      abrirVehiculo(e);
    }
  }

  @Override
  public void mouseEntered (MouseEvent e) {
    // no hará nada
  }

  @Override
  public void mouseExited (MouseEvent e) {
    // no hará nada
  }

  @Override
  public void mousePressed (MouseEvent e) {
    // no hará nada
  }

  @Override
  public void mouseReleased (MouseEvent e) {
    // no hará nada
  }

  /**
   * The table has no rows before the first query, so a selected row means resultados is set; the
   * view row index is used directly to fetch the "id" extra, cast to int.
   */
  private void abrirVehiculo (MouseEvent e) {
    if (e.getClickCount() != 2) {
      return;
    }
    int visOrigen = this.tablaVehiculos.getSelectedRow();
    if (visOrigen == -1) {
      return;
    }
    int idVehiculo = (int)resultados.getExtra(visOrigen, "id");
    new VehicleEditDialog(this, false, idVehiculo, false);
  }

  /**
   * Any failure while writing the HTML report is shown to the user rather than propagated.
   */
  private void exportarInforme (ActionEvent e) {
    try {
      this.resultados.exportar(this, "Informe_ListadoVehiculos.html");
    } catch (Exception ex) {
      UtilI.showError(this, ex);
    }
  }

  private void validarPeriodoOt (ItemEvent e) {
    if (periodoOt == null) {
      this.chkPeriodoOt.setSelected(false);
    }
  }

  /**
   * The current period is the chooser's starting value; the Export refresh here has no effect on
   * its own, since only resultados decides it.
   */
  private void seleccionarPeriodoOt (ActionEvent e) {
    VObtPeriodo ps = new VObtPeriodo(this, null, periodoOt);
    if (ps.get() == null) {
      return;
    }
    periodoOt = ps.get();
    this.txtPeriodoOt.setText(periodoOt + "");
    this.chkPeriodoOt.setSelected(true);
    habilitarExportar();
  }

  private void buscarVehiculos (ActionEvent e) {
    cargarVehiculos();
  }

  /**
   * Ticked boxes are read directly because they always carry a value; empty plate text sends null.
   * Example: client 12 ticked, plate text ABC, sort 0 gives listVehicles(session, 0, null, 12, -1,
   * -1, "ABC").
   */
  private void cargarVehiculos () {
    UtilI.commitEdits(this);
    // Shadows the periodOt field, so an unticked period sends null while the chosen period stays
    // stored.
    Periodo periodoOt = null;
    int clienteId = -1;
    int marcaId = -1;
    int modeloId = -1;
    String patente = null;
    if (this.chkPeriodoOt.isSelected()) {
      periodoOt = this.periodoOt;
    }
    if (this.chkCliente.isSelected()) {
      clienteId = cliente.id;
    }
    if (this.chkMarca.isSelected()) {
      marcaId = this.marca.id;
    }
    if (this.chkModelo.isSelected()) {
      modeloId = modelo.id;
    }
    if (this.txtPatente.getText().length() > 0) {
      patente = txtPatente.getText();
    }
    try {
      resultados = AppContext.ReportService.listVehicles(AppContext.Session, this.cmbOrdenamiento.getSelectedIndex(), periodoOt, clienteId, marcaId, modeloId, patente);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    int[] anchosVehiculos = { 9, 10, 13, 18, 6, 12, 12, 9, 7, 10 };
    UtilI.fillTable(this.tablaVehiculos, anchosVehiculos, resultados, 740);
    int[] anchosTotales = { 60, 40 };
    UtilI.fillTable(this.tablaTotales, anchosTotales, resultados.getInfTotales());
    habilitarExportar();
  }

  /**
   * The brand id is passed to the model chooser only while brand is ticked; otherwise -1 goes
   * instead.
   */
  private void seleccionarModelo (ActionEvent e) {
    int marcaId = -1;
    if (this.chkMarca.isSelected()) {
      marcaId = this.marca.id;
    }
    ModelSelectionDialog ms = new ModelSelectionDialog(this, true, marcaId);
    if (ms.getSelected() == null) {
      return;
    }
    this.modelo = (Model)ms.getSelected();
    this.txtModelo.setText(this.modelo.name);
    this.chkModelo.setSelected(true);
    // Example: brand 4 ticked and a model with brandId 7 picked unticks the brand, so the query
    // never pairs brand 4 with a model of brand 7; with brand unticked marcaId is -1 and the check
    // is skipped. The brand value and text are kept.
    if (marcaId > 0 && marcaId != this.modelo.brandId) {
      this.chkMarca.setSelected(false);
    }
    habilitarExportar();
  }

  /**
   * Picking a brand clears the model's value, text and tick; modelo is nulled before the untick,
   * so validarModelo finds nothing to undo and the box stays unticked.
   */
  private void seleccionarMarca (ActionEvent e) {
    MarcaSelectionDialog ms = new MarcaSelectionDialog(this, true);
    if (ms.getSeleccionado() == null) {
      return;
    }
    this.marca = (Brand)ms.getSeleccionado();
    this.txtMarca.setText(this.marca.name);
    this.chkMarca.setSelected(true);
    habilitarExportar();
    this.modelo = null;
    this.txtModelo.setText("");
    this.chkModelo.setSelected(false);
  }

  private void validarMarca (ItemEvent e) {
    if (this.marca == null) {
      this.chkMarca.setSelected(false);
    }
  }

  private void validarModelo (ItemEvent e) {
    if (this.modelo == null) {
      this.chkModelo.setSelected(false);
    }
  }

  /**
   * Only a tick moves focus; unticking leaves the field and its text as they are, and that text is
   * still sent by the next query.
   */
  private void enfocarPatente (ItemEvent e) {
    if (this.chkPatente.isSelected()) {
      this.txtPatente.requestFocus();
    }
  }

  private void alPresionarEnterBusqueda (ActionEvent e) {
    cargarVehiculos();
  }

}
