/*
 * Builds and shows a profitability report over purchase detail lines, filtered optionally by
 * period, category or subcategory, and product, in a short or long column format. Each filter
 * checkbox is backed by a field that its picker sets before checking the box, and the item
 * listener unchecks any box whose field is still null. Consultar turns the checked filters into
 * ids and a period, asks AppContext.ReportService for an Informe, then fills the results and
 * totals tables and enables Exportar. Double-clicking a row opens the product detail dialog, and
 * Exportar saves the current report as HTML.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog listens to its own buttons, filter checkboxes and results table, telling them apart
 * by event source.
 */
public class PurchaseProfitDialog extends JDialog implements ActionListener,ItemListener,MouseListener{
    /**
     * Filter choices, null until picked and replaced by later picks; seleccionarCategoria never
     * leaves categoria and familia both set.
     */
    private Periodo periodo;
  private Category categoria;
  private Subcategory familia;
  private Product2 producto;
  /**
   * Report from the last successful query; while null, Exportar stays disabled.
   */
  private Informe informe;
  public PurchaseProfitDialog(JFrame parent,boolean modal){
      super(parent,modal);
      initComponents();
      this.actualizarEstadoExportar();
      UtilI.showWindow(this);
   }  
  /**
   * Enables Exportar only while a report exists; called at construction and after each successful
   * query.
   */
  private void actualizarEstadoExportar(){
     this.btnExportar.setEnabled(this.informe!=null);
  }

    /**
     * Creates and places every control and registers the listeners; both tables start with empty
     * models that consultar replaces.
     */
    private void initComponents(){ 

        grupoIva=new ButtonGroup();
        grupoColumnas=new ButtonGroup();
        panelPrincipal=new JPanel();
        panelResultados=new JPanel();
        scrollResultados=new JScrollPane();
        tablaResultados=new JTable();
        panelOpciones=new JPanel();
        panelFiltros=new JPanel();
        btnCategoria=new JButton();
        btnPeriodo=new JButton();
        txtProducto=new JTextField();
        txtCategoria=new JTextField();
        txtPeriodo=new JTextField();
        btnProducto=new JButton();
        panelBotones=new JPanel();
        btnConsultar=new JButton();
        btnExportar=new JButton();
        panelVista=new JPanel();
        lblVista=new JLabel();
        radioConIva=new JRadioButton();
        radioSinIva=new JRadioButton();
        chkPeriodo=new JCheckBox();
        chkCategoria=new JCheckBox();
        chkProducto=new JCheckBox();
        radioLargo=new JRadioButton();
        radioCorto=new JRadioButton();
        lblFormato=new JLabel();
        scrollLateral=new JScrollPane();
        tablaLateral=new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe Rentabilidad por Detalle de Compra");

        panelPrincipal.setPreferredSize(new Dimension(770,510));
        panelPrincipal.setLayout(new BorderLayout());
        panelResultados.setBorder(BorderFactory.createTitledBorder(null,"Rentabilidad",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font("Tahoma",0,11),new Color(0,0,255)));
        panelResultados.setLayout(new BorderLayout());

        // Being empty, the table has no selectable row before the first query, which stops
        // abrirDetalleProducto before it reaches the null informe.
        tablaResultados.setModel(new DefaultTableModel(new Object[][]{},new String[]{}));
        tablaResultados.addMouseListener(this);
        scrollResultados.setViewportView(tablaResultados);

        panelResultados.add(scrollResultados,BorderLayout.CENTER);

        panelPrincipal.add(panelResultados,BorderLayout.CENTER);

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null,"Opciones y Total",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font("Tahoma",0,11),new Color(0,0,255)));
        panelOpciones.setPreferredSize(new Dimension(673,210));
        panelOpciones.setLayout(new BorderLayout());

        panelFiltros.setLayout(new AbsoluteLayout());

        btnCategoria.setText("...");
        btnCategoria.addActionListener(this);

        panelFiltros.add(btnCategoria,new AbsoluteConstraints(414,36,-1,-1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);

        panelFiltros.add(btnPeriodo,new AbsoluteConstraints(297,9,-1,-1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo,new AbsoluteConstraints(135,9,162,-1));

        txtCategoria.setEditable(false);
        panelFiltros.add(txtCategoria,new AbsoluteConstraints(135,36,279,-1));

        txtProducto.setEditable(false);
        panelFiltros.add(txtProducto,new AbsoluteConstraints(135,63,279,-1));

        btnProducto.setText("...");
        btnProducto.addActionListener(this);

        panelFiltros.add(btnProducto,new AbsoluteConstraints(414,63,-1,-1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);

        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);

        panelBotones.add(btnExportar);

        panelFiltros.add(panelBotones,new AbsoluteConstraints(0,153,432,27));

        panelVista.setLayout(new AbsoluteLayout());
        lblVista.setText("Vista $ Venta");
        panelVista.add(lblVista,new AbsoluteConstraints(27,4,-1,-1));

        // The radio names are the reverse of their labels: radioConIva shows s/IVA and is the
        // default, radioSinIva shows c/IVA. consultar sends GROSS only when radioSinIva, the c/IVA
        // button, is selected.
        grupoIva.add(radioConIva);
        radioConIva.setSelected(true);
        radioConIva.setText("s/IVA");
        panelVista.add(radioConIva,new AbsoluteConstraints(135,0,-1,-1));

        grupoIva.add(radioSinIva);
        radioSinIva.setText("c/IVA");
        panelVista.add(radioSinIva,new AbsoluteConstraints(198,0,-1,-1));

        panelFiltros.add(panelVista,new AbsoluteConstraints(0,90,315,27));

        chkPeriodo.setText("Período");
        chkPeriodo.addItemListener(this);

        panelFiltros.add(chkPeriodo,new AbsoluteConstraints(9,9,-1,-1));

        chkCategoria.setText("Categoría");
        chkCategoria.addItemListener(this);

        panelFiltros.add(chkCategoria,new AbsoluteConstraints(9,36,-1,-1));

        chkProducto.setText("Producto");
        chkProducto.addItemListener(this);

        panelFiltros.add(chkProducto,new AbsoluteConstraints(9,63,-1,-1));

        // grupoColumnas chooses the column format; radioCorto is the default, and its state is
        // sent to the service and also picks the width array in consultar.
        grupoColumnas.add(radioLargo);
        radioLargo.setText("largo");
        panelFiltros.add(radioLargo,new AbsoluteConstraints(198,117,-1,-1));

        grupoColumnas.add(radioCorto);
        radioCorto.setSelected(true);
        radioCorto.setText("corto");
        panelFiltros.add(radioCorto,new AbsoluteConstraints(135,117,-1,-1));

        lblFormato.setText("formato columnas:");
        panelFiltros.add(lblFormato,new AbsoluteConstraints(27,119,-1,-1));

        panelOpciones.add(panelFiltros,BorderLayout.WEST);

        scrollLateral.setPreferredSize(new Dimension(225,402));

        tablaLateral.setModel(new DefaultTableModel(new Object[][]{},new String[]{}));
        scrollLateral.setViewportView(tablaLateral);

        panelOpciones.add(scrollLateral,BorderLayout.EAST);

        panelPrincipal.add(panelOpciones,BorderLayout.NORTH);

        getContentPane().add(panelPrincipal,BorderLayout.CENTER);

        pack();
    }
    private ButtonGroup grupoIva;
    private ButtonGroup grupoColumnas;
    private JButton btnCategoria;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JButton btnProducto;
    private JCheckBox chkCategoria;
    private JCheckBox chkPeriodo;
    private JCheckBox chkProducto;
    private JLabel lblFormato;
    private JLabel lblVista;
    private JPanel panelPrincipal;
    private JPanel panelResultados;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JScrollPane scrollLateral;
    private JPanel panelVista;
    private JRadioButton radioSinIva;
    private JRadioButton radioCorto;
    private JRadioButton radioLargo;
    private JRadioButton radioConIva;
    private JScrollPane scrollResultados;
    private JTable tablaResultados;
    private JTable tablaLateral;
    private JTextField txtCategoria;
    private JTextField txtPeriodo;
    private JTextField txtProducto;

    /**
     * Each button here opens the picker its name says, dispatched by event source.
     */
    public void actionPerformed(ActionEvent e){
        if(e.getSource()==this.btnCategoria){seleccionarCategoria(e);
        }else if(e.getSource()==this.btnPeriodo){seleccionarPeriodo(e);
        }else if(e.getSource()==this.btnProducto){seleccionarProducto(e);
        }else if(e.getSource()==this.btnConsultar){consultar(e);
        }else if(e.getSource()==this.btnExportar){exportar(e);
        }
    }

    /**
     * Each filter checkbox change runs its validator, which undoes a check with no value behind
     * it.
     */
    public void itemStateChanged(ItemEvent e){
        if(e.getSource()==this.chkPeriodo){validarPeriodo(e);
        }else if(e.getSource()==this.chkCategoria){validarCategoria(e);
        }else if(e.getSource()==this.chkProducto){validarProducto(e);
        }

    }

    /**
     * Only the results table registers this listener; the other mouse callbacks exist for the
     * interface and do nothing.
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
   * A cancelled search changes nothing. The product is stored before the box is checked, so
   * validarProducto keeps the check.
   */
  private void seleccionarProducto(ActionEvent e) {
    ProductSearchDialog dlg=new ProductSearchDialog(this,true);
    if(dlg.getSelectedProduct()==null){return;}
    this.producto=dlg.getSelectedProduct();
    this.txtProducto.setText(""+this.producto);
    this.chkProducto.setSelected(true);
  }

    /**
     * Reached only while Exportar is enabled, so informe is non-null; export failures are shown in
     * an error dialog.
     */
    private void exportar(ActionEvent event){
      try{
         this.informe.exportar(this,"Informe_Rentab_DetCompra.html");
     }catch(Exception e){UtilI.showError(this,e);}
  }
  /**
   * Sets exactly one of categoria or familia from the tree pick and clears the other, which
   * consultar relies on to choose the id it sends.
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
   * The picker receives the current period; a null result keeps the previous one.
   */
  private void seleccionarPeriodo(ActionEvent e){
    VObtPeriodo dlg=new VObtPeriodo(this,null,this.periodo);
    if(dlg.get()==null){return;}
    this.periodo=dlg.get();
    this.txtPeriodo.setText(""+this.periodo);
    this.chkPeriodo.setSelected(true);
  }
    /**
     * Double-clicks only. The selected view row is used directly as the report row for getExtra,
     * so the table rows must stay in report order, and the unboxed IdProducto must be present.
     */
    private void abrirDetalleProducto(MouseEvent event){
      if(event.getClickCount()!=2){return;}
      int fila=this.tablaResultados.getSelectedRow();
      if(fila==-1){return;}
      int idproducto=(Integer)this.informe.getExtra(fila,"IdProducto");
      new ProductDetailDialog(this,false,idproducto);
  }
  /**
   * This dialog has no branch or seller filter, so idsucursal and idvendedor stay -1 and the
   * ordering argument is fixed at 0. Example: with Período and Producto checked, the service gets
   * the stored period and the product id, with both category ids -1.
   */
  private void consultar(ActionEvent e){
    int idsucursal=-1;
    int idcategoria=-1;
    int idfamilia=-1;
    if(this.chkCategoria.isSelected()){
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
    int ivatype=DocumentTypes.NET;
    // The c/IVA button (radioSinIva) selects GROSS; the default s/IVA button leaves NET.
    if(this.radioSinIva.isSelected()){ivatype=DocumentTypes.GROSS;} 
    // On failure the error is shown and nothing else changes, since informe is only reassigned
    // when the call returns.
    try{
      this.informe=AppContext.ReportService.buildPurchaseDetailReport(
              AppContext.Session,0,idsucursal,periodo,idcategoria,idfamilia,idproducto,
              idvendedor,ivatype,this.radioCorto.isSelected());
    }catch(Exception err){UtilI.showError(this,err);return;}
    // the long format has more columns than the short one
    if(this.radioCorto.isSelected()){
      // Thirteen widths for the short format.
      int[] anchos={9,10,10,20,9,10,10,10,10,10,10,7,20};
      UtilI.fillTable(this.tablaResultados,anchos,this.informe,740);
    }else{
      // Sixteen widths for the long format, three more than the short one. The array must match
      // the format the report was built with, which holds because both reads of radioCorto happen
      // within this call.
      int[] anchos={9,10,10,20,9,10,10,10,6,9,10,10,10,10,7,20};
      UtilI.fillTable(this.tablaResultados,anchos,this.informe,740);
    }
    int[] anchoResumen={60,40};
    // The side table gets the totals part of the same report in two columns, after which Exportar
    // is enabled.
    UtilI.fillTable(this.tablaLateral,anchoResumen,this.informe.getInfTotales());
    this.actualizarEstadoExportar();
  }
  /**
   * Each validator unchecks its box while its field is null. setSelected(false) raises one more
   * event, which then finds the box already clear and does nothing.
   */
  private void validarPeriodo(ItemEvent e){
      if(this.periodo==null){this.chkPeriodo.setSelected(false);}
  }
  private void validarCategoria(ItemEvent e){
      if(this.categoria==null&&this.familia==null){this.chkCategoria.setSelected(false);}
  }
  private void validarProducto(ItemEvent e){
      if(this.producto==null){this.chkProducto.setSelected(false);}
  }

}
