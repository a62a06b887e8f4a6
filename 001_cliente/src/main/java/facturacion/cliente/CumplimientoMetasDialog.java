/*
 * Lets the user pick a month range and, optionally, one seller, then fetches a goal-compliance
 * report from the report service and shows its rows in the center table and its totals in the
 * small table on the right. The dialog listens to its own controls, and actionPerformed,
 * itemStateChanged and mouseClicked route each event by source to one private handler. The chosen
 * values live in mesInicial, mesFinal and vendedor, and each check box only stays ticked while its
 * value is set. The last report is kept in reporte, which drives export, the seller detail on
 * double click and the export button's state.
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
import javax.swing.table.DefaultTableModel;

public class CumplimientoMetasDialog
  extends JDialog
  implements ActionListener, ItemListener, MouseListener
{
    /**
     * Export is enabled only once a query has stored a report, which also keeps exportar from
     * running with a null reporte.
     */
    private void actualizarEstado()
  {
    this.btnExportar.setEnabled(this.reporte != null);
  }
  
  /**
   * Both bounds default to the current month, taken from fresh reutil.Fecha instances. The months
   * are assigned before the boxes are ticked, because each tick runs a listener that would untick
   * its box while its month was still null; chkProyectar has no listener, so ticking it needs no
   * preparation.
   */
  public CumplimientoMetasDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    
    inicializarComponentes();
    
    this.mesInicial = new reutil.Mes(new reutil.Fecha().mes, new reutil.Fecha().año);
    
    this.mesFinal = new reutil.Mes(new reutil.Fecha().mes, new reutil.Fecha().año);
    
    this.campoMesInicial.setText(this.mesInicial + "");
    this.campoMesFinal.setText(this.mesFinal + "");
    
    this.chkMesInicial.setSelected(true);
    this.chkMesFinal.setSelected(true);
    this.chkProyectar.setSelected(true);
    
    actualizarEstado();
    
    reutil.UtilI.showWindow(this);
  }
  
  
  /**
   * Builds the filter panel at absolute coordinates, the summary table on the right of the top
   * panel and the main report table in the center. Only tablaTotales gets a mouse listener, so
   * only its rows can open a seller.
   */
  private void inicializarComponentes()
  {
    this.panelPrincipal = new JPanel();
    this.panelOpciones = new JPanel();
    this.panelFiltros = new JPanel();
    this.campoMesFinal = new JTextField();
    this.chkMesFinal = new JCheckBox();
    this.chkMesInicial = new JCheckBox();
    this.btnBuscarMesInicial = new JButton();
    this.campoMesInicial = new JTextField();
    this.btnBuscarMesFinal = new JButton();
    this.panelBotones = new JPanel();
    this.btnConsultar = new JButton();
    this.btnExportar = new JButton();
    this.chkVendedor = new JCheckBox();
    this.campoVendedor = new JTextField();
    this.btnBuscarVendedor = new JButton();
    this.lblOrdenamiento = new JLabel();
    this.comboOrdenamiento = new JComboBox();
    this.chkProyectar = new JCheckBox();
    this.scrollResumen = new JScrollPane();
    this.tablaResumen = new JTable();
    this.panelTotales = new JPanel();
    this.scrollTotales = new JScrollPane();
    this.tablaTotales = new JTable();
    
    setDefaultCloseOperation(2);
    setTitle("Cumplimiento de Metas por Vendedor");
    
    this.panelPrincipal.setPreferredSize(new Dimension(766, 521));
    this.panelPrincipal.setLayout(new BorderLayout());
    
    this.panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    
    this.panelOpciones.setAlignmentX(0.0F);
    this.panelOpciones.setAlignmentY(0.0F);
    this.panelOpciones.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
    this.panelOpciones.setMinimumSize(new Dimension(738, 155));
    this.panelOpciones.setPreferredSize(new Dimension(738, 220));
    this.panelOpciones.setLayout(new BorderLayout());
    
    this.panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    
    this.campoMesFinal.setEditable(false);
    this.panelFiltros.add(this.campoMesFinal, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 162, -1));
    
    this.chkMesFinal.setText("Mes Final");
    this.chkMesFinal.addItemListener(this);
    this.panelFiltros.add(this.chkMesFinal, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));
    
    this.chkMesInicial.setText("Mes Inicial");
    this.chkMesInicial.addItemListener(this);
    this.panelFiltros.add(this.chkMesInicial, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));
    
    this.btnBuscarMesInicial.setText("...");
    this.btnBuscarMesInicial.addActionListener(this);
    this.panelFiltros.add(this.btnBuscarMesInicial, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));
    
    this.campoMesInicial.setEditable(false);
    this.panelFiltros.add(this.campoMesInicial, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 162, -1));
    
    this.btnBuscarMesFinal.setText("...");
    this.btnBuscarMesFinal.addActionListener(this);
    this.panelFiltros.add(this.btnBuscarMesFinal, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 63, -1, -1));
    
    // FlowLayout alignment 0 is LEFT, with 5 pixels between the buttons and 1 pixel above and
    // below them.
    this.panelBotones.setLayout(new FlowLayout(0, 5, 1));
    
    this.btnConsultar.setText("Consultar");
    this.btnConsultar.addActionListener(this);
    this.panelBotones.add(this.btnConsultar);
    
    this.btnExportar.setText("Exportar");
    this.btnExportar.addActionListener(this);
    this.panelBotones.add(this.btnExportar);
    
    this.panelFiltros.add(this.panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 162, 342, 27));
    
    this.chkVendedor.setText("Vendedor");
    this.chkVendedor.addItemListener(this);
    this.panelFiltros.add(this.chkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));
    
    this.campoVendedor.setEditable(false);
    this.panelFiltros.add(this.campoVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 261, -1));
    
    this.btnBuscarVendedor.setText("...");
    this.btnBuscarVendedor.addActionListener(this);
    this.panelFiltros.add(this.btnBuscarVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 90, -1, -1));
    
    this.lblOrdenamiento.setText("Ordenamiento");
    this.panelFiltros.add(this.lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1, -1));
    
    // The selected index, 0 for month then seller and 1 for seller then month, is passed to the
    // service as the ordering.
    this.comboOrdenamiento.setModel(new DefaultComboBoxModel(new String[] { "Mes->Vendedor", "Vendedor->Mes" }));
    
    this.panelFiltros.add(this.comboOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 162, -1));
    
    this.chkProyectar.setText("Proyectar para mes actual");
    // This box has no listener. It is read only when querying, where it sets both the service flag
    // and the column layout.
    this.panelFiltros.add(this.chkProyectar, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));
    
    this.panelOpciones.add(this.panelFiltros, "West");
    
    this.scrollResumen.setPreferredSize(new Dimension(230, 402));
    
    this.tablaResumen.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    this.scrollResumen.setViewportView(this.tablaResumen);
    
    this.panelOpciones.add(this.scrollResumen, "East");
    
    this.panelPrincipal.add(this.panelOpciones, "North");
    
    this.panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    
    this.panelTotales.setAlignmentX(0.0F);
    this.panelTotales.setAlignmentY(0.0F);
    this.panelTotales.setLayout(new BorderLayout());
    
    this.tablaTotales.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    this.tablaTotales.addMouseListener(this);
    this.scrollTotales.setViewportView(this.tablaTotales);
    
    this.panelTotales.add(this.scrollTotales, "Center");
    
    this.panelPrincipal.add(this.panelTotales, "Center");
    
    getContentPane().add(this.panelPrincipal, "Center");
    
    pack();
  }
  

  private JButton btnBuscarMesInicial;
  /**
   * Routes each button action by its source; an unmatched source does nothing.
   */
  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getSource() == this.btnBuscarMesInicial) { seleccionarMesInicial(evt);
    } else if (evt.getSource() == this.btnBuscarMesFinal) { seleccionarMesFinal(evt);
    } else if (evt.getSource() == this.btnConsultar) { consultar(evt);
    } else if (evt.getSource() == this.btnExportar) { exportar(evt);
    } else if (evt.getSource() == this.btnBuscarVendedor) seleccionarVendedor(evt);
  }
  
  public void itemStateChanged(ItemEvent evt) {
    if (evt.getSource() == this.chkMesFinal) { onChkMesFinal(evt);
    } else if (evt.getSource() == this.chkMesInicial) { actualizarCheckMesInicial(evt);
    } else if (evt.getSource() == this.chkVendedor) actualizarCheckVendedor(evt);
  }
  
  public void mouseClicked(MouseEvent evt) {
    if (evt.getSource() == this.tablaTotales) { abrirDetalleVendedor(evt);
    }
  }
  
  public void mouseEntered(MouseEvent evt) {}
  
  public void mouseExited(MouseEvent evt) {}
  
  public void mousePressed(MouseEvent evt) {}
  
  public void mouseReleased(MouseEvent evt) {}
  
  /**
   * Refuses a tick while mesFinal is null, so a ticked box always comes with a month for
   * consultar.
   */
  private void onChkMesFinal(ItemEvent evt) {
    if (this.mesFinal == null) {
      this.chkMesFinal.setSelected(false);
    }
  }
  
  /**
   * The selector opens at the current end month, and a null result keeps the previous month. The
   * month is stored before the tick, so onChkMesFinal accepts it.
   */
  private void seleccionarMesFinal(ActionEvent evt) {
    reutil.VObtMes selector = new reutil.VObtMes(this, true, this.mesFinal);
    
    if (selector.get() == null) { return;
    }
    this.mesFinal = selector.get();
    this.campoMesFinal.setText(this.mesFinal + "");
    this.chkMesFinal.setSelected(true);
  }
  
  /**
   * Acts only on a double click with a row selected. The row index is looked up in reporte, whose
   * idVendedor extra gives the seller shown in a non-modal dialog; rows exist only after a query
   * has set reporte.
   */
  private void abrirDetalleVendedor(MouseEvent evt) {
    if ((evt.getClickCount() != 2) || (this.tablaTotales.getSelectedRow() == -1)) { return;
    }
    JTable tabla = this.tablaTotales;
    reutil.Informe datos = this.reporte;
    int i = tabla.getSelectedRow();
    int j = datos.getExtraInt(i, "idVendedor");
    new SellerDialog(this, false, j, false);

  }
  
  /**
   * Passes Informe_CumplimientosPorVendedor.html as the file name. Any exception is shown to the
   * user instead of propagating.
   */
  private void exportar(ActionEvent evt)
  {
    try {
      this.reporte.exportar(this, "Informe_CumplimientosPorVendedor.html");
    }
    catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
    }
  }
  
  private void actualizarCheckMesInicial(ItemEvent evt) {
    if (this.mesInicial == null) { this.chkMesInicial.setSelected(false);
    }
  }
  
  /**
   * Works like seleccionarMesFinal for the start month: a null result changes nothing, and the
   * month is stored before the tick.
   */
  private void seleccionarMesInicial(ActionEvent evt)
  {
    reutil.VObtMes selector = new reutil.VObtMes(this, true, this.mesInicial);
    
    if (selector.get() == null) { return;
    }
    this.mesInicial = selector.get();
    this.campoMesInicial.setText(this.mesInicial + "");
    this.chkMesInicial.setSelected(true);
  }
  
  private reutil.Informe reporte;
  
  /**
   * An unticked month becomes null and an unticked seller becomes -1, meaning no filter. For
   * example, with only the start month ticked, desde is that month, hasta is null and i is -1. If
   * the service throws, the error is shown, and reporte and both tables keep the previous result.
   */
  private void consultar(ActionEvent evt) {
    reutil.Mes desde = null;
    reutil.Mes hasta = null;
    int i = -1;
    
    if (this.chkMesInicial.isSelected()) desde = this.mesInicial;
    if (this.chkMesFinal.isSelected()) hasta = this.mesFinal;
    // The seller tick is kept only while vendedor is set, so vendedor.id is available here.
    if (this.chkVendedor.isSelected()) i = this.vendedor.id;
    try {
      this.reporte = facturacion.app.AppContext.ReportService.getGoalCompliance(facturacion.app.AppContext.Session, this.comboOrdenamiento.getSelectedIndex(), desde, hasta, i, this.chkProyectar.isSelected());
    }
    catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
      return;
    }
    
    int[] anchos;
    // Projection adds two columns, 11 and 9 wide, taken from the third column, which drops from 45
    // to 25, so both width sets sum to 100.
    if (this.chkProyectar.isSelected()) {
      anchos = new int[] { 13, 11, 25, 11, 11, 9, 11, 9 };
      
      reutil.UtilI.fillTable(this.tablaTotales, anchos, this.reporte);
    }
    else {
      anchos = new int[] { 13, 11, 45, 11, 11, 9 };
      
      reutil.UtilI.fillTable(this.tablaTotales, anchos, this.reporte);
    }
    
    // Desplaza la tabla hasta la última fila
    this.scrollTotales.getViewport().setViewPosition(new Point(0, 1000000));
    
    // The summary table on the right receives the report's totals part, split 60 to 40.
    int[] anchosResumen = { 60, 40 };
    
    reutil.UtilI.fillTable(this.tablaResumen, anchosResumen, this.reporte.getInfTotales());
    
    actualizarEstado();
  }
  
  /**
   * The bounds of the month range; each is sent only while its box is ticked.
   */
  private reutil.Mes mesInicial;
  private reutil.Mes mesFinal;
  /**
   * Unticks the seller box until a seller has been chosen, keeping the rule that consultar relies
   * on.
   */
  private void actualizarCheckVendedor(ItemEvent evt) {
    if (this.vendedor == null) { this.chkVendedor.setSelected(false);
    }
  }
  
  /**
   * A null selection keeps the previous seller. vendedor is set before the tick, so
   * actualizarCheckVendedor keeps the box ticked.
   */
  private void seleccionarVendedor(ActionEvent evt) {
    EmployeeSelectDialog localEmployeeDialog = new EmployeeSelectDialog(this, true, true);
    
    if (localEmployeeDialog.getSelectedEmployee() == null) { return;
    }
    this.vendedor = localEmployeeDialog.getSelectedEmployee();
    this.campoVendedor.setText(this.vendedor.name);
    this.chkVendedor.setSelected(true);
  }
  
  private facturacion.ent.Employee vendedor;
  private JButton btnBuscarMesFinal;
  private JButton btnBuscarVendedor;
  private JButton btnConsultar;
  private JButton btnExportar;
  private JComboBox comboOrdenamiento;
  private JCheckBox chkMesFinal;
  private JCheckBox chkMesInicial;
  private JCheckBox chkProyectar;
  private JCheckBox chkVendedor;
  private JLabel lblOrdenamiento;
  private JPanel panelPrincipal;
  private JPanel panelTotales;
  private JPanel panelBotones;
  private JPanel panelOpciones;
  private JPanel panelFiltros;
  private JScrollPane scrollResumen;
  private JScrollPane scrollTotales;
  private JTable tablaTotales;
  private JTable tablaResumen;
  private JTextField campoMesFinal;
  private JTextField campoMesInicial;
  private JTextField campoVendedor;
}
