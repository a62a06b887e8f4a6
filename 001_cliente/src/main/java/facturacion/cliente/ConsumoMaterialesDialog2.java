/*
 * Lets the user filter material consumption by work site, by product category or subcategory and
 * by description text, then fetches a report from the report service and shows it in two tables:
 * the detail rows in the center and their totals on the right. The dialog listens to its own
 * controls, and actionPerformed, itemStateChanged, keyReleased and mouseClicked each compare the
 * event source against the controls and route to one private handler. The chosen filter entities
 * live in obra, categoria and producto, and each check box only stays ticked while its entity is
 * set. The last fetched report is kept in reporte, which feeds export, the product detail on
 * double click and the export button's enabled state.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.table.DefaultTableModel;

public class ConsumoMaterialesDialog2
  extends JDialog
  implements ActionListener, ItemListener, KeyListener, MouseListener
{
    /**
     * Recomputes enabled states after anything that may change them. Export is possible only once
     * a report exists, which also keeps exportar from running with a null reporte. The valorized
     * check box is only ever disabled here, so once it is turned off for missing permission it
     * stays off for the life of the dialog.
     */
    private void actualizarEstado()
  {
    JTable tabla = this.tablaConsumo;
    int i = tabla.getSelectedRow();
    this.btnExportar.setEnabled(this.reporte != null);
    // Sin el permiso 502 no se puede ver el consumo valorizado
    if (!reutil.Permiso.ok(502)) {
      this.chkValorizado.setEnabled(false);
    }
  }
  
  
  /**
   * Builds the controls first, because actualizarEstado reads btnExportar and chkValorizado, and
   * applies the initial enabled states before the window is shown.
   */
  public ConsumoMaterialesDialog2(JFrame parent, boolean modal) {
    super(parent, modal);
    
    
    initComponents();
    
    actualizarEstado();
    
    reutil.UtilI.showWindow(this);
  }
  
  
  /**
   * Creates and lays out every control: the filters sit at absolute coordinates on the left of the
   * top panel, the totals sit on its right, and the consumption table fills the center. Each
   * interactive control registers this dialog as its listener, which is what lets the dispatch
   * methods below compare event sources.
   */
  private void initComponents()
  {
    this.panelPrincipal = new JPanel();
    this.panelOpciones = new JPanel();
    this.scrollTotales = new JScrollPane();
    this.tablaTotales = new JTable();
    this.panelFiltros = new JPanel();
    this.btnBuscarProducto = new JButton();
    this.campoProducto = new JTextField();
    this.campoObra = new JTextField();
    this.btnBuscarObra = new JButton();
    this.comboOrdenamiento = new JComboBox();
    this.campoDescripcion = new JTextField();
    this.btnExportar = new JButton();
    this.btnConsultar = new JButton();
    this.chkDescripcion = new JCheckBox();
    this.chkCategoria = new JCheckBox();
    this.chkObra = new JCheckBox();
    this.lblOrdenamiento = new JLabel();
    this.chkValorizado = new JCheckBox();
    this.panelConsumo = new JPanel();
    this.scrollConsumo = new JScrollPane();
    this.tablaConsumo = new JTable();
    
    // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the dialog releases it rather than hiding
    // it.
    setDefaultCloseOperation(2);
    setTitle("Consumo de Materiales");
    
    this.panelPrincipal.setPreferredSize(new Dimension(770, 510));
    this.panelPrincipal.setLayout(new BorderLayout());
    
    this.panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    
    this.panelOpciones.setMaximumSize(new Dimension(Integer.MAX_VALUE, 220));
    this.panelOpciones.setMinimumSize(new Dimension(475, 220));
    this.panelOpciones.setPreferredSize(new Dimension(475, 219));
    this.panelOpciones.setLayout(new BorderLayout());
    
    this.scrollTotales.setPreferredSize(new Dimension(225, 402));
    
    this.tablaTotales.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    this.scrollTotales.setViewportView(this.tablaTotales);
    
    this.panelOpciones.add(this.scrollTotales, "East");
    
    this.panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    
    this.btnBuscarProducto.setText("...");
    this.btnBuscarProducto.addActionListener(this);
    // In AbsoluteConstraints, a width or height of -1 means the component's preferred size.
    this.panelFiltros.add(this.btnBuscarProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 63, -1, -1));
    
    this.campoProducto.setEditable(false);
    this.panelFiltros.add(this.campoProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 279, -1));
    
    this.campoObra.setEditable(false);
    this.panelFiltros.add(this.campoObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 135, -1));
    
    this.btnBuscarObra.setText("...");
    this.btnBuscarObra.addActionListener(this);
    this.panelFiltros.add(this.btnBuscarObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 36, -1, -1));
    
    // The selected index, 0 for name and 1 for code, is passed unchanged to the report service as
    // the ordering.
    this.comboOrdenamiento.setModel(new DefaultComboBoxModel(new String[] { "Producto (nombre)", "Producto (código)" }));
    this.panelFiltros.add(this.comboOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 180, -1));
    
    this.campoDescripcion.setEditable(false);
    // Pressing Enter in the description field fires an action event, which runs the same query as
    // Consultar.
    this.campoDescripcion.addActionListener(this);
    this.panelFiltros.add(this.campoDescripcion, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 140, -1));
    
    this.btnExportar.setText("Exportar");
    this.btnExportar.addActionListener(this);
    this.panelFiltros.add(this.btnExportar, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 162, -1, -1));
    
    this.btnConsultar.setText("Consultar");
    this.btnConsultar.addActionListener(this);
    this.panelFiltros.add(this.btnConsultar, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 162, -1, -1));
    
    this.chkDescripcion.setText("Descripción");
    this.chkDescripcion.addItemListener(this);
    this.panelFiltros.add(this.chkDescripcion, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));
    
    this.chkCategoria.setText("Categoría");
    this.chkCategoria.addItemListener(this);
    this.panelFiltros.add(this.chkCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));
    
    this.chkObra.setText("Obra");
    this.chkObra.addItemListener(this);
    this.panelFiltros.add(this.chkObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));
    
    this.lblOrdenamiento.setText("Ordenamiento");
    this.panelFiltros.add(this.lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));
    
    this.chkValorizado.setText("ver Valorizado");
    this.panelFiltros.add(this.chkValorizado, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));
    
    this.panelOpciones.add(this.panelFiltros, "West");
    
    this.panelPrincipal.add(this.panelOpciones, "North");
    
    this.panelConsumo.setBorder(BorderFactory.createTitledBorder("Consumo"));
    this.panelConsumo.setLayout(new BorderLayout());
    
    // The table starts with an empty model, so getSelectedRow returns -1 until a query fills it.
    this.tablaConsumo.setModel(new DefaultTableModel(new Object[0][], new String[0]));
    this.tablaConsumo.addKeyListener(this);
    this.tablaConsumo.addMouseListener(this);
    this.scrollConsumo.setViewportView(this.tablaConsumo);
    
    this.panelConsumo.add(this.scrollConsumo, "Center");
    
    this.panelPrincipal.add(this.panelConsumo, "Center");
    
    getContentPane().add(this.panelPrincipal, "Center");
    
    pack();
  }
  
  private JButton btnBuscarProducto;
  /**
   * Routes each button or field action by comparing the event source; any source not listed is
   * ignored.
   */
  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getSource() == this.btnBuscarProducto) { seleccionarProducto(evt);
    } else if (evt.getSource() == this.btnBuscarObra) { seleccionarObra(evt);
    } else if (evt.getSource() == this.campoDescripcion) { consultar(evt);
    } else if (evt.getSource() == this.btnExportar) { exportar(evt);
    } else if (evt.getSource() == this.btnConsultar) { consultar2(evt);
    }
  }
  
  public void itemStateChanged(ItemEvent evt) {
    if (evt.getSource() == this.chkDescripcion) { habilitarDescripcion(evt);
    } else if (evt.getSource() == this.chkCategoria) { actualizarCheckCategoria(evt);
    } else if (evt.getSource() == this.chkObra) { actualizarCheckObra(evt);
    }
  }
  
  public void keyPressed(KeyEvent evt) {}
  
  public void keyReleased(KeyEvent evt) {
    if (evt.getSource() == this.tablaConsumo) { actualizarEstadoTabla(evt);
    }
  }
  
  public void keyTyped(KeyEvent evt) {}
  
  public void mouseClicked(MouseEvent evt) {
    if (evt.getSource() == this.tablaConsumo) { abrirDetalleProducto(evt);
    }
  }
  
  public void mouseEntered(MouseEvent evt) {}
  
  public void mouseExited(MouseEvent evt) {}
  
  public void mousePressed(MouseEvent evt) {}
  
  public void mouseReleased(MouseEvent evt) {}
  
  /**
   * The query does not need the event, so it runs with null.
   */
  private void consultar(ActionEvent evt) {
    consultar2((ActionEvent)null);
  }
  

  /**
   * The description field accepts typing only while its check box is ticked, and focus moves there
   * so the user can type at once.
   */
  private void habilitarDescripcion(ItemEvent evt)
  {
    if (this.chkDescripcion.isSelected()) {
      this.campoDescripcion.setEditable(true);
      this.campoDescripcion.requestFocus();
    } else {
      this.campoDescripcion.setEditable(false);
    }
  }
  
  /**
   * The selection dialog's result is read right after it is constructed; a null result leaves the
   * previous work site and tick untouched. obra is assigned before chkObra is ticked, because the
   * tick fires actualizarCheckObra, which would untick the box again while obra was still null.
   */
  private void seleccionarObra(ActionEvent evt) {
    CostCenterDialog2 localObraDialog = new CostCenterDialog2(this, true, true);
    
    if (localObraDialog.getResult() == null) { return;
    }
    this.obra = ((facturacion.ent.CostCenter)localObraDialog.getResult());
    this.campoObra.setText(this.obra.name);
    this.chkObra.setSelected(true);
    
    actualizarEstado();
  }
  
  private facturacion.ent.CostCenter obra;
  
  /**
   * Refuses a tick while no work site has been chosen. This keeps the rule that a ticked chkObra
   * means a non-null obra, which consultar2 relies on when it reads obra.id.
   */
  private void actualizarCheckObra(ItemEvent evt)
  {
    if (this.obra == null) {
      this.chkObra.setSelected(false);
    }
    actualizarEstado();
  }
  
  /**
   * Acts only on a double click with a row selected. The row index maps to the same row of
   * reporte, whose IdProducto extra gives the product id shown in a non-modal detail dialog; the
   * table is filled only from reporte, so a selected row means reporte is set.
   */
  private void abrirDetalleProducto(MouseEvent evt) {
    if (evt.getClickCount() != 2) { return;
    }
    JTable tabla = this.tablaConsumo;
    int i = tabla.getSelectedRow();
    if (i == -1) { return;
    }
    int j = ((Integer)this.reporte.getExtra(i, "IdProducto")).intValue();
    new ProductDetailDialog(this, false, j);

  }
  
  private void actualizarEstadoTabla(KeyEvent evt)
  {
    actualizarEstado();
  }
  
  private reutil.Informe reporte;
  
  /**
   * Passes Informe_Consumo.html as the file name. Any exception is shown to the user instead of
   * propagating.
   */
  private void exportar(ActionEvent evt) {
    try {
      this.reporte.exportar(this, "Informe_Consumo.html");
    }
    catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
    }
  }
  
  /**
   * Unticks the category box while neither a category nor a subcategory has been picked, so
   * consultar2 can always read one of them when the box is ticked.
   */
  private void actualizarCheckCategoria(ItemEvent evt) {
    if ((this.categoria == null) && (this.producto == null)) {
      this.chkCategoria.setSelected(false);
    }
  }
  
  /**
   * Turns the ticked filters into service arguments, with -1 for no id and null for no
   * description, then fetches the report and fills both tables. For example, with category 7
   * ticked and the work site unticked, k is -1, i is 7 and j is -1. If the service throws, the
   * error is shown and the method returns before reporte is assigned, so the previous result stays
   * on screen.
   */
  private void consultar2(ActionEvent evt)
  {
    int i = -1;
    int j = -1;
    
    // Only seleccionarProducto sets categoria and producto, and it clears one whenever it sets the
    // other, so only one of i and j gets an id.
    if (this.chkCategoria.isSelected()) {
      if (this.categoria != null) {
        i = this.categoria.id;
      } else {
        j = this.producto.id;
      }
    }
    int k = -1;
    
    String str = null;
    
    if (this.chkObra.isSelected()) {
      k = this.obra.id;
    }
    if (this.chkDescripcion.isSelected()) {
      // The text is sent exactly as typed, even when it is empty.
      str = this.campoDescripcion.getText();
    }
    try
    {
      this.reporte = facturacion.app.AppContext.ReportService.getMaterialConsumption(facturacion.app.AppContext.Session, this.comboOrdenamiento.getSelectedIndex(), k, i, j, str, this.chkValorizado.isSelected());
    }
    catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
      return;
    }
    
    int[] anchos;
    // The valorized layout has six columns instead of five. The extra 11 is taken from the second
    // column, which drops from 55 to 44, so both width sets still sum to 100.
    if (this.chkValorizado.isSelected()) {
      anchos = new int[] { 12, 44, 11, 11, 11, 11 };
      
      reutil.UtilI.fillTable(this.tablaConsumo, anchos, this.reporte);
    } else {
      anchos = new int[] { 12, 55, 11, 11, 11 };
      
      reutil.UtilI.fillTable(this.tablaConsumo, anchos, this.reporte);
    }
    // The totals table receives the report's separate totals part, split 60 to 40 between its two
    // columns.
    int[] anchosTotales = { 60, 40 };
    
    reutil.UtilI.fillTable(this.tablaTotales, anchosTotales, this.reporte.getInfTotales());
    
    actualizarEstado();
  }
  
  /**
   * Picks either a category node or a subcategory, and keeps the two fields mutually exclusive so
   * consultar2 knows which id to send. The fields are set before the tick, so
   * actualizarCheckCategoria sees a selection and keeps the box ticked.
   */
  private void seleccionarProducto(ActionEvent evt) {
    CategoryTreeDialog localProductoDialog = new CategoryTreeDialog(this, true);
    
    if (localProductoDialog.getSelected() == null) { return;
    }
    if (localProductoDialog.isCategoryNode()) {
      this.categoria = ((facturacion.ent.Category)localProductoDialog.getSelected());
      this.producto = null;
    } else {
      this.producto = ((facturacion.ent.Subcategory)localProductoDialog.getSelected());
      this.categoria = null;
    }
    this.campoProducto.setText(localProductoDialog.getSelectedText());
    this.chkCategoria.setSelected(true);
  }
  
  private facturacion.ent.Category categoria;
  private facturacion.ent.Subcategory producto;
  private JButton btnBuscarObra;
  private JButton btnConsultar;
  private JButton btnExportar;
  private JComboBox comboOrdenamiento;
  private JCheckBox chkCategoria;
  private JCheckBox chkObra;
  private JCheckBox chkDescripcion;
  private JCheckBox chkValorizado;
  private JLabel lblOrdenamiento;
  private JPanel panelPrincipal;
  private JPanel panelOpciones;
  private JPanel panelConsumo;
  private JPanel panelFiltros;
  private JScrollPane scrollTotales;
  private JScrollPane scrollConsumo;
  private JTable tablaConsumo;
  private JTable tablaTotales;
  private JTextField campoProducto;
  private JTextField campoObra;
  private JTextField campoDescripcion;
}
