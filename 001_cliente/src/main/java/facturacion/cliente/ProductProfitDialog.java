/*
 * Builds and shows a per-product profitability report with optional filters for branch, period,
 * category or subcategory, product and seller. Each filter is a checkbox backed by a field that
 * one of the "..." pickers fills. A checkbox only stays checked while its field is non-null: each
 * picker stores its choice before checking the box, and the item listener unchecks any box whose
 * field is still null. Consultar turns the checked filters into ids (-1 for none) and a period,
 * asks AppContext.ReportService for an Informe, fills the results and totals tables from it, and
 * enables Exportar. Double-clicking a result row opens that product's detail dialog, and Exportar
 * writes the current Informe to an HTML file.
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is itself the listener for every button, filter checkbox and the results table, and
 * actionPerformed, itemStateChanged and mouseClicked tell them apart only by event source.
 */
public class ProductProfitDialog extends JDialog implements ActionListener,ItemListener,MouseListener{
	  /**
	   * Current filter choices, each null until its picker returns a value and replaced by a later
	   * pick; seleccionarCategoria keeps categoria and familia from both being set.
	   */
	  private Sucursal sucursal;
	  private Periodo periodo;
  private Category categoria;
  private Subcategory familia;
  private Product2 producto;
  private Seller vendedor;
  /**
   * Report from the last successful query; it stays null until then, which keeps Exportar disabled
   * and is what abrirDetalleProducto and exportar read.
   */
  private Informe informe;
  public ProductProfitDialog(JFrame parent,boolean modal){
      super(parent,modal);
      initComponents();
      // With prices that include VAT the sale-price view starts on c/IVA. Otherwise the view
      // choice is hidden, and radioSinIva, selected in initComponents, stays on, so consultar
      // always sends NET.
      if(AppContext.PricesWithVat){this.radioConIva.setSelected(true);
      }else{
          this.panelVista.setVisible(false);
          this.lblVista.setVisible(false);
      }
      // No report exists yet, so this leaves Exportar disabled until the first successful query.
      this.actualizarEstadoExportar();
      UtilI.showWindow(this);
   }  
  /**
   * Called at construction and after each successful query, so the button tracks whether informe
   * has been built.
   */
  private void actualizarEstadoExportar(){
     this.btnExportar.setEnabled(this.informe!=null);
  }

    /**
     * Creates and places every control and registers this dialog as listener. The result and
     * summary tables start with empty models that consultar later fills.
     */
    private void initComponents(){ 

        grupoIva=new ButtonGroup();
        grupoOrdenamiento=new ButtonGroup();
        panelPrincipal=new JPanel();
        panelResultados=new JPanel();
        scrollResultados=new JScrollPane();
        tablaResultados=new JTable();
        panelOpciones=new JPanel();
        panelFiltros=new JPanel();
        btnProducto=new JButton();
        btnCategoria=new JButton();
        txtPeriodo=new JTextField();
        txtCategoria=new JTextField();
        comboOrden=new JComboBox<String>();
        lblOrden=new JLabel();
        txtVendedor=new JTextField();
        btnVendedor=new JButton();
        txtProducto=new JTextField();
        btnPeriodo=new JButton();
        panelBotones=new JPanel();
        btnConsultar=new JButton();
        btnExportar=new JButton();
        chkSucursal=new JCheckBox();
        txtSucursal=new JTextField();
        btnSucursal=new JButton();
        chkPeriodo=new JCheckBox();
        chkCategoria=new JCheckBox();
        chkProducto=new JCheckBox();
        chkVendedor=new JCheckBox();
        lblTipoItem=new JLabel();
        panelTipoItem=new JPanel();
        radioProductos=new JRadioButton();
        radioServicios=new JRadioButton();
        radioAmbos=new JRadioButton();
        panelVista=new JPanel();
        radioSinIva=new JRadioButton();
        radioConIva=new JRadioButton();
        lblVista=new JLabel();
        chkExcluirAnuladas=new JCheckBox();
        scrollLateral=new JScrollPane();
        tablaLateral=new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe Rentabilidad por Producto");

        panelPrincipal.setPreferredSize(new Dimension(770,510));
        panelPrincipal.setLayout(new BorderLayout());

        panelResultados.setBorder(BorderFactory.createTitledBorder(null, "Rentabilidad", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelResultados.setLayout(new BorderLayout());

        // With an empty model no row can be selected before the first query, so
        // abrirDetalleProducto returns before it would touch the null informe.
        tablaResultados.setModel(new DefaultTableModel(new Object [][] {}, new String []{}));
        tablaResultados.addMouseListener(this);
        scrollResultados.setViewportView(tablaResultados);

        panelResultados.add(scrollResultados, BorderLayout.CENTER);

        panelPrincipal.add(panelResultados, BorderLayout.CENTER);

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(673, 292));
        panelOpciones.setLayout(new BorderLayout());

        panelFiltros.setLayout(new AbsoluteLayout());

        // btnProducto sits beside txtCategoria (row y=90), and actionPerformed sends it to the
        // category picker.
        btnProducto.setText("...");
        btnProducto.addActionListener(this);
        panelFiltros.add(btnProducto, new AbsoluteConstraints(414, 90, -1, -1));

        // btnCategoria sits beside txtPeriodo (row y=63) and opens the period picker.
        btnCategoria.setText("...");
        btnCategoria.addActionListener(this);
        panelFiltros.add(btnCategoria, new AbsoluteConstraints(297, 63, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new AbsoluteConstraints(135, 63, 162, -1));

        txtCategoria.setEditable(false);
        panelFiltros.add(txtCategoria, new AbsoluteConstraints(135, 90, 279, -1));

        // The selected index is what consultar sends as the ordering argument: 0 for description,
        // 1 for code, 2 for profitability percentage, in the order of this model.
        comboOrden.setModel(new DefaultComboBoxModel<String>(new String [] {"Producto(descripción)", "Producto(código)", "% Rentabilidad"}));
        panelFiltros.add(comboOrden, new AbsoluteConstraints(135, 9, 162, -1));

        lblOrden.setText("Ordenamiento");
        panelFiltros.add(lblOrden, new AbsoluteConstraints(36, 9, -1, -1));

        txtVendedor.setEditable(false);
        panelFiltros.add(txtVendedor, new AbsoluteConstraints(135, 144, 279, -1));

        btnVendedor.setText("...");
        btnVendedor.addActionListener(this);
        panelFiltros.add(btnVendedor, new AbsoluteConstraints(414, 144, -1, -1));

        txtProducto.setEditable(false);
        panelFiltros.add(txtProducto, new AbsoluteConstraints(135, 117, 279, -1));

        // btnPeriodo sits beside txtProducto (row y=117) and opens the product picker.
        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelFiltros.add(btnPeriodo, new AbsoluteConstraints(414, 117, -1, -1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotones.add(btnExportar);

        panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 234, 432, 27));

        chkSucursal.setText("Sucursal");
        // Every filter checkbox reports to itemStateChanged, whose validators undo a check that
        // has no chosen value behind it.
        chkSucursal.addItemListener(this);
        panelFiltros.add(chkSucursal, new AbsoluteConstraints(9, 36, -1, -1));

        txtSucursal.setEditable(false);
        panelFiltros.add(txtSucursal, new AbsoluteConstraints(135, 36, 162, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);
        panelFiltros.add(btnSucursal, new AbsoluteConstraints(297, 36, -1, -1));

        chkPeriodo.setText("Período");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 63, -1, -1));

        chkCategoria.setText("Categoría");
        chkCategoria.addItemListener(this);
        panelFiltros.add(chkCategoria, new AbsoluteConstraints(9, 90, -1, -1));

        chkProducto.setText("Producto");
        chkProducto.addItemListener(this);
        panelFiltros.add(chkProducto, new AbsoluteConstraints(9, 117, -1, -1));

        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new AbsoluteConstraints(9, 144, -1, -1));

        lblTipoItem.setText("Tipo ítem");
        panelFiltros.add(lblTipoItem, new AbsoluteConstraints(27, 176, -1, -1));

        panelTipoItem.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 1));

        // grupoOrdenamiento holds the item-type radios. consultar sends radioProductos and
        // radioServicios as two separate flags, so choosing "ambos" sends both as false.
        grupoOrdenamiento.add(radioProductos);
        radioProductos.setSelected(true);
        radioProductos.setText("productos");
        panelTipoItem.add(radioProductos);

        grupoOrdenamiento.add(radioServicios);
        radioServicios.setText("servicios");
        panelTipoItem.add(radioServicios);

        grupoOrdenamiento.add(radioAmbos);
        radioAmbos.setText("ambos");
        panelTipoItem.add(radioAmbos);

        panelFiltros.add(panelTipoItem, new AbsoluteConstraints(126, 171, 324, 27));

        panelVista.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 1));

        // grupoIva: radioSinIva is the default and maps to DocumentTypes.NET in consultar,
        // radioConIva maps to GROSS.
        grupoIva.add(radioSinIva);
        radioSinIva.setSelected(true);
        radioSinIva.setText("s/IVA");
        panelVista.add(radioSinIva);

        grupoIva.add(radioConIva);
        radioConIva.setText("c/IVA");
        panelVista.add(radioConIva);

        panelFiltros.add(panelVista, new AbsoluteConstraints(126, 198, 207, 27));

        lblVista.setText("Vista $ Venta");
        panelFiltros.add(lblVista, new AbsoluteConstraints(27, 203, -1, -1));

        // Checked by default; its state is passed as the last argument to buildProductReport.
        chkExcluirAnuladas.setSelected(true);
        chkExcluirAnuladas.setText("Excluir anuladas");
        panelFiltros.add(chkExcluirAnuladas, new AbsoluteConstraints(360, 198, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        scrollLateral.setPreferredSize(new Dimension(225, 402));

        tablaLateral.setModel(new DefaultTableModel(new Object [][] {}, new String []{}));
        scrollLateral.setViewportView(tablaLateral);

        panelOpciones.add(scrollLateral, BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }
    private ButtonGroup grupoIva;
    private ButtonGroup grupoOrdenamiento;
    private JButton btnProducto;
    private JButton btnConsultar;
    private JButton btnCategoria;
    private JButton btnExportar;
    private JButton btnPeriodo;
    private JButton btnSucursal;
    private JButton btnVendedor;
    private JComboBox comboOrden;
    private JCheckBox chkCategoria;
    private JCheckBox chkExcluirAnuladas;
    private JCheckBox chkPeriodo;
    private JCheckBox chkProducto;
    private JCheckBox chkSucursal;
    private JCheckBox chkVendedor;
    private JLabel lblOrden;
    private JLabel lblTipoItem;
    private JPanel panelPrincipal;
    private JPanel panelResultados;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JPanel panelTipoItem;
    private JRadioButton radioAmbos;
    private JScrollPane scrollLateral;
    private JLabel lblVista;
    private JPanel panelVista;
    private JRadioButton radioConIva;
    private JRadioButton radioSinIva;
    private JRadioButton radioProductos;
    private JRadioButton radioServicios;
    private JScrollPane scrollResultados;
    private JTable tablaResultados;
    private JTable tablaLateral;
    private JTextField txtCategoria;
    private JTextField txtPeriodo;
    private JTextField txtProducto;
    private JTextField txtSucursal;
    private JTextField txtVendedor;

    /**
     * Routes each button by event source. The button names differ from the pickers they open:
     * btnProducto opens categories, btnCategoria periods and btnPeriodo products, each matching
     * the text field it is placed next to.
     */
    public void actionPerformed(ActionEvent e){
        if(e.getSource()==this.btnProducto){seleccionarCategoria(e);
        }else if(e.getSource()==this.btnCategoria){seleccionarPeriodo(e);
        }else if(e.getSource()==this.btnVendedor){seleccionarVendedor(e);
        }else if(e.getSource()==this.btnPeriodo){seleccionarProducto(e);
        }else if(e.getSource()==this.btnConsultar){consultar(e);
        }else if(e.getSource()==this.btnExportar){exportar(e);
        }else if(e.getSource()==this.btnSucursal){seleccionarSucursal(e);
        }
    }

    /**
     * Each validator acts only when its backing field is null. Its setSelected(false) raises one
     * more event, and that second run finds the box already clear and changes nothing.
     */
    public void itemStateChanged(ItemEvent e){
        if(e.getSource()==this.chkSucursal){validarSucursal(e);
        }else if(e.getSource()==this.chkPeriodo){validarPeriodo(e);
        }else if(e.getSource()==this.chkCategoria){validarCategoria(e);
        }else if(e.getSource()==this.chkProducto){validarProducto(e);
        }else if(e.getSource()==this.chkVendedor){validarVendedor(e);
        }

    }

    /**
     * Only the results table is registered, and only clicks are used; the other MouseListener
     * callbacks are required by the interface and do nothing.
     */
    public void mouseClicked(MouseEvent e){
        if(e.getSource()==this.tablaResultados){
            abrirDetalleProducto(e);
        }
    }

    public void mouseEntered(MouseEvent e){}

    public void mouseExited(MouseEvent e){}

    public void mousePressed(MouseEvent e){}

    public void mouseReleased(MouseEvent e){}

  /**
   * A cancelled search (null result) leaves the previous product and checkbox untouched. The
   * product is stored before the box is checked, so validarProducto sees a non-null value and
   * keeps the check.
   */
  private void seleccionarProducto(ActionEvent e) {
    ProductSearchDialog dlg=new ProductSearchDialog(this,true);
    if(dlg.getSelectedProduct()==null){return;}
    this.producto=dlg.getSelectedProduct();
    this.txtProducto.setText(""+this.producto);
    this.chkProducto.setSelected(true);
  }
  /**
   * Same pattern for the seller. The text field shows the seller's person name, and consultar
   * later filters by persona.id rather than by an id of the seller itself.
   */
  private void seleccionarVendedor(ActionEvent e){
    SellerSelectionDialog dlg=new SellerSelectionDialog(this,true);
    if(dlg.getSelected()==null){return;}
    this.vendedor=(Seller)dlg.getSelected();
    this.txtVendedor.setText(this.vendedor.persona.name);
    this.chkVendedor.setSelected(true);
  }
    /**
     * Reached only while Exportar is enabled, that is with a non-null informe. Any failure from
     * the export is shown in an error dialog instead of propagating.
     */
    private void exportar(ActionEvent event){
      try{
         this.informe.exportar(this,"Informe_Rentab_Prod.html");
     }catch(Exception e){UtilI.showError(this,e);}
  }

  /**
   * A tree pick is either a category or a subcategory. The other field is cleared so at most one
   * is non-null, and consultar relies on that to choose which id to send.
   */
  private void seleccionarCategoria(ActionEvent e){
    CategoryTreeDialog dlg=new CategoryTreeDialog(this,true);
    if(dlg.getSelected()==null){return;}
    if(dlg.isCategoryNode()){
      this.categoria=(Category)dlg.getSelected();
      this.familia=null;
      this.txtCategoria.setText(this.categoria.name);
    }else{
      this.categoria=null;
      this.familia=(Subcategory)dlg.getSelected();
      this.txtCategoria.setText(this.familia.name);
    }
    this.chkCategoria.setSelected(true);
  }
  /**
   * The period picker is given the current period; a null result keeps the old period and checkbox
   * state.
   */
  private void seleccionarPeriodo(ActionEvent e){
    VObtPeriodo dlg=new VObtPeriodo(this,null,this.periodo);
    if(dlg.get()==null){return;}
    this.periodo=dlg.get();
    this.txtPeriodo.setText(""+this.periodo);
    this.chkPeriodo.setSelected(true);
  }
    /**
     * Acts on double-clicks only. The selected view row goes straight to getExtra as a report row,
     * so table rows must stay in the order the Informe filled them. The IdProducto value is
     * unboxed, so it must be present for the row. The detail dialog opens non-modal.
     */
    private void abrirDetalleProducto(MouseEvent event){
      if(event.getClickCount()!=2){return;}
      int fila=this.tablaResultados.getSelectedRow();
      if(fila==-1){return;}
      int idproducto=(Integer)this.informe.getExtra(fila,"IdProducto");
      new ProductDetailDialog(this,false,idproducto);
  }
  /**
   * Translates the checked filters into service arguments, using -1 for any id filter that is off
   * and null for no period. Example: with only Categoría checked and a subcategory picked,
   * idcategoria stays -1 and idfamilia becomes that subcategory's id; with nothing checked every
   * id is -1.
   */
  private void consultar(ActionEvent e){
    int idsucursal=-1;
    if(this.chkSucursal.isSelected()){idsucursal=this.sucursal.id;}
    int idcategoria=-1;
    int idfamilia=-1;
    if(this.chkCategoria.isSelected()){
        // A checked box implies one of the two is non-null, since seleccionarCategoria always sets
        // exactly one and validarCategoria unchecks the box otherwise.
        if(this.categoria!=null){idcategoria=this.categoria.id;
        }else{
           idfamilia=this.familia.id;
        }
    }
    Periodo periodo=null;
    if(this.chkPeriodo.isSelected()){
        periodo=this.periodo;
    }
    int idproducto=-1;
    if(this.chkProducto.isSelected()){idproducto=this.producto.id;}
    int idvendedor=-1;
    if(this.chkVendedor.isSelected()){idvendedor=this.vendedor.persona.id;}
    int ivatype=DocumentTypes.NET;
    if(this.radioConIva.isSelected()){ivatype=DocumentTypes.GROSS;} 
 
    // If the service throws, the error is shown and the method returns before informe is
    // reassigned, so the previous report, both tables and the Exportar state stay as they were.
    try{
      this.informe=AppContext.ReportService.buildProductReport(
              AppContext.Session,this.comboOrden.getSelectedIndex(),
              idsucursal,periodo,idcategoria,idfamilia,idproducto,
              idvendedor,this.radioProductos.isSelected(),this.radioServicios.isSelected(),ivatype,this.chkExcluirAnuladas.isSelected());
    }catch(Exception err){UtilI.showError(this,err);return;}
    // Seven column widths for fillTable, one per column of the product report.
    int[] anchos={12,36,11,10,11,10,10};
    UtilI.fillTable(this.tablaResultados,anchos,this.informe);
    int[] anchoResumen={60,40};
    // The side table shows the totals part of the same report, in two columns.
    UtilI.fillTable(this.tablaLateral,anchoResumen,this.informe.getInfTotales());
    // informe is now set, so this enables Exportar.
    this.actualizarEstadoExportar();
  }
  /**
   * Unchecks Sucursal while no branch has been picked; the validators below apply the same rule to
   * their own fields.
   */
  private void validarSucursal(ItemEvent e){
      if(this.sucursal==null){this.chkSucursal.setSelected(false);}
  }
  /**
   * Stores the branch before checking the box, so validarSucursal keeps the check; a cancelled
   * picker changes nothing.
   */
  private void seleccionarSucursal(ActionEvent e) {
    SeleccionSucursalDialog dlg=new SeleccionSucursalDialog(this,true);
    if(dlg.obtenerSucursal()==null){return;}
    this.sucursal=(Sucursal)dlg.obtenerSucursal();
    this.txtSucursal.setText(this.sucursal.nombre);
    this.chkSucursal.setSelected(true);
  }
  private void validarPeriodo(ItemEvent e){
      if(this.periodo==null){this.chkPeriodo.setSelected(false);}
  }
  private void validarCategoria(ItemEvent e){
      if(this.categoria==null&&this.familia==null){this.chkCategoria.setSelected(false);}
  }
  private void validarProducto(ItemEvent e){
      if(this.producto==null){this.chkProducto.setSelected(false);}
  }
  private void validarVendedor(ItemEvent e){
      if(this.vendedor==null){this.chkVendedor.setSelected(false);}
  }

}
