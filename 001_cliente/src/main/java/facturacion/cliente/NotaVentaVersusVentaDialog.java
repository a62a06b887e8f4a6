/*
 * Builds a Swing dialog that reports sale-note lines against the invoices, dispatch guides and
 * receipts they are linked to, and lets the user edit those links. The filter controls feed
 * cargarDetalles, which asks AppContext.ReportService for an Informe and stores it in modelo. That
 * call also fills both tables, highlights rows and records the column layout in idItem and
 * columnaObservacion. Every row action reads its keys from modelo at the selected row, calls
 * AppContext.DataAccess, and then reloads with cargarDetalles(false). A report must therefore have
 * loaded before any row action can run. actualizarEstadoBotones keeps each button and menu item in
 * step with the selection, the row's state and the user's permissions.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.DetailKey;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.TextEditor;
import reutil.Util;
import reutil.UtilI;

public class NotaVentaVersusVentaDialog extends JDialog
                                        implements ActionListener,
                                        ItemListener, MouseListener{

  /**
   * Last values picked in the filter dialogs. They are kept when their check box is cleared, so
   * ticking the box again reuses the earlier pick, and cargarDetalles reads them only while the
   * matching check box is selected.
   */
  private Client cliente;
  private Periodo periodo;
  /**
   * Only one of categoria and categoriaAlterna is non-null at a time, because seleccionarCategoria
   * clears the other. cargarDetalles relies on this when it chooses which id to send.
   */
  private Category categoria;
  private Subcategory categoriaAlterna;
  private Product2 item;
  private Seller vendedor;
  /**
   * Report from the last successful query, or null before the first one. Every row action reads
   * row data from it, and botonExportar stays disabled while it is null.
   */
  private Informe modelo;
  /**
   * Item filter id used by the last successful load, with -1 meaning no item filter. It picks the
   * column layout: without an item filter the report has two extra columns, so the indices read
   * from modelo shift by two (for example, quantity is column 14 instead of 12).
   */
  private int idItem=-1;
  /**
   * Pending-only flag of the last successful load, not the current check box state. It is kept so
   * that exportar describes the report actually shown.
   */
  private boolean soloPendientes=false;
  /**
   * Column index of the observation text in the current layout: 19 with an item filter, 21
   * without. It stays -1 until the first load.
   */
  private int columnaObservacion=-1;

  /**
   * The components must exist before listeners are added to the table's selection model. Both
   * listeners receive every selection change of tablaDetalles.
   */
  public NotaVentaVersusVentaDialog(JFrame parent, boolean modal) {
    super(parent,modal);
    this.construirComponentes();
    this.tablaDetalles.getSelectionModel().addListSelectionListener
      (new ReportTableSelectionListener(this));
    this.tablaDetalles.getSelectionModel().addListSelectionListener
      (new ReportFilterSelectionListener(this));
    // The table is still empty here, so no row is selected and modelo, which is still null, is
    // never read. The call only disables the row actions and the export button.
    this.actualizarEstadoBotones();
    // The item listener is already attached, so this false-to-true change runs alCambiarCodigo,
    // which refreshes the buttons and moves focus to campoCodigo.
    this.checkCodigo.setSelected(true);
    // The window is shown last, after all state and listeners are ready.
    UtilI.showWindow(this,true);
  }

  /**
   * Recomputes which controls are usable from three inputs: the selected row, two flags read from
   * modelo, and two permission checks. A row only reaches the flags when a table is filled, which
   * only happens after modelo has been assigned.
   */
  final void actualizarEstadoBotones(){
    this.botonExportar.setEnabled(this.modelo!=null);
    int fila=this.tablaDetalles.getSelectedRow();
    boolean partidaActiva=false;
    boolean yaVendido=false;
    if (fila!=-1){
      // The flag columns sit two places later when the report has no item filter. With idItem -1,
      // the active flag is column 16 and the status text is column 15. With an item filter they
      // are columns 14 and 13.
      if (this.idItem==-1){
        partidaActiva=this.modelo.getBoolean(fila,16);
        // Status is compared as text, so any cell whose string form begins with "Vendi" counts as
        // already sold. For example, a cell reading "Vendido" disables the quantity and unlink
        // buttons.
        yaVendido=(this.modelo.get(fila,15)+"")
          .startsWith("Vendi");
      }
      else{
        partidaActiva=this.modelo.getBoolean(fila,14);
        yaVendido=(this.modelo.get(fila,13)+"")
          .startsWith("Vendi");
      }
    }
    // A link's quantity can be changed or the link removed only on an active line that is not yet
    // sold. Adding a link or opening the marking menu needs just a selected row.
    this.botonModificarCantidad.setEnabled(fila!=-1 && partidaActiva && !yaVendido);
    this.botonEliminarRelacion.setEnabled(fila!=-1 && partidaActiva && !yaVendido);
    this.itemFactura.setEnabled(fila!=-1);
    this.itemBoleta.setEnabled(fila!=-1);
    this.itemGuia.setEnabled(fila!=-1);
    this.botonAgregarRelacion.setEnabled(fila!=-1);
    this.itemMarcarTodo.setEnabled(fila!=-1);
    this.itemMarcarCantidad.setEnabled(fila!=-1);
    // Undoing a forced sale needs a row whose status already reads as sold.
    this.itemDeshacerMarca.setEnabled(fila!=-1 && yaVendido);
    this.botonVerObservacion.setEnabled(fila!=-1);
    this.botonModificarObservacion.setEnabled(fila!=-1);
    
    // The permission checks run after the row-based settings, so they can only disable controls,
    // never enable them. Without permission 816 every link-changing and marking action is off,
    // even with a row selected.
    if (!Permiso.ok(816)){
      this.botonModificarCantidad.setEnabled(false);
      this.botonEliminarRelacion.setEnabled(false);
      this.itemFactura.setEnabled(false);
      this.itemBoleta.setEnabled(false);
      this.itemGuia.setEnabled(false);
      this.itemMarcarTodo.setEnabled(false);
      this.itemMarcarCantidad.setEnabled(false);
      this.itemDeshacerMarca.setEnabled(false);
    }
    // Editing the observation has its own permission check. Viewing it does not.
    if (!Permiso.ok(175))
      this.botonModificarObservacion.setEnabled(false);
  }
  
  /**
   * Creates and places every component. The filter panel uses absolute coordinates, while the
   * detail and option panels use Border and Flow layouts. Most controls register this dialog as
   * their listener, and the dispatch methods below route events by source identity.
   */
  private void construirComponentes(){
    this.grupoIva = new ButtonGroup();
    this.grupoDescripcion = new ButtonGroup();
    this.menuEmitir = new JPopupMenu();
    this.itemFactura = new JMenuItem();
    this.itemGuia = new JMenuItem();
    this.itemBoleta = new JMenuItem();
    this.grupoFormato = new ButtonGroup();
    this.menuMarcar = new JPopupMenu();
    this.itemMarcarTodo = new JMenuItem();
    this.itemMarcarCantidad = new JMenuItem();
    this.itemDeshacerMarca = new JMenuItem();
    this.panelPrincipal = new JPanel();
    this.panelDetalles = new JPanel();
    this.scrollDetalles = new JScrollPane();
    this.tablaDetalles = new JTable();
    this.panelBotonesDetalle = new JPanel();
    this.labelSobreDetalle = new JLabel();
    this.botonAgregarRelacion = new JButton();
    this.botonModificarCantidad = new JButton();
    this.botonEliminarRelacion = new JButton();
    this.botonVerObservacion = new JButton();
    this.botonModificarObservacion = new JButton();
    this.botonDetalles = new JButton();
    this.panelOpciones = new JPanel();
    this.panelFiltros = new JPanel();
    this.botonCliente = new JButton();
    this.campoCliente = new JTextField();
    this.botonPeriodo = new JButton();
    this.campoPeriodo = new JTextField();
    this.checkPeriodo = new JCheckBox();
    this.checkCliente = new JCheckBox();
    this.botonItem = new JButton();
    this.campoItem = new JTextField();
    this.checkItem = new JCheckBox();
    this.labelOrdenamiento = new JLabel();
    this.labelVistaPrecios = new JLabel();
    this.checkCategoria = new JCheckBox();
    this.campoCategoria = new JTextField();
    this.botonCategoria = new JButton();
    this.panelAcciones = new JPanel();
    this.botonConsultar = new JButton();
    this.botonExportar = new JButton();
    this.checkVendedor = new JCheckBox();
    this.campoVendedor = new JTextField();
    this.botonVendedor = new JButton();
    this.checkCodigo = new JCheckBox();
    this.campoCodigo = new JTextField();
    this.radioDescDocumento = new JRadioButton();
    this.radioDescOficial = new JRadioButton();
    this.ordenamiento = new JComboBox();
    this.checkSoloPendientes = new JCheckBox();
    this.panelFormato = new JPanel();
    this.labelFormato = new JLabel();
    this.radioFormatoCorto = new JRadioButton();
    this.radioFormatoLargo = new JRadioButton();
    this.checkNumFactura = new JCheckBox();
    this.campoNumFactura = new JTextField();
    this.panelIva = new JPanel();
    this.radioIvaTalCual = new JRadioButton();
    this.radioIvaSinIva = new JRadioButton();
    this.radioIvaConIva = new JRadioButton();
    this.checkNumNotaVenta = new JCheckBox();
    this.campoNumNotaVenta = new JTextField();
    this.scrollResumen = new JScrollPane();
    this.tablaResumen = new JTable();

    // The three "emitir" items open different number dialogs. Each one then leads to the same
    // select-line, ask-quantity and addRelation sequence.
    this.itemFactura.setText("Factura...");
    this.itemFactura.addActionListener(this);
    this.menuEmitir.add(this.itemFactura);

    this.itemGuia.setText("Gu\u00eda Despacho...");
    this.itemGuia.addActionListener(this);
    this.menuEmitir.add(this.itemGuia);

    this.itemBoleta.setText("Boleta...");
    this.itemBoleta.addActionListener(this);
    this.menuEmitir.add(this.itemBoleta);

    this.itemMarcarTodo.setText("marcar a la fuerza como ya vendido todo(s) el(los) saldo(s)");
    this.itemMarcarTodo.addActionListener(this);
    this.menuMarcar.add(this.itemMarcarTodo);

    this.itemMarcarCantidad.setText("marcar a la fuerza como vendido s\u00f3lo una cantidad espec\u00edfica");
    this.itemMarcarCantidad.addActionListener(this);
    this.menuMarcar.add(this.itemMarcarCantidad);

    this.itemDeshacerMarca.setText("deshacer marcado a la fuerza de ya vendido");
    this.itemDeshacerMarca.addActionListener(this);
    this.menuMarcar.add(this.itemDeshacerMarca);

    // DISPOSE_ON_CLOSE frees the dialog when it closes, so no state carries over to the next
    // opening.
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setTitle("Informe de Detalles de Notas de Venta versus Ventas");
    this.panelPrincipal.setPreferredSize(new java.awt.Dimension(794, 510));
    this.panelPrincipal.setLayout(new BorderLayout());

    this.panelDetalles.setBorder(BorderFactory.createTitledBorder(null,
      "Detalles de Notas de Venta",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION,
      new java.awt.Font("Tahoma",0,11),
      new java.awt.Color(0,0,255)));
    this.panelDetalles.setLayout(new BorderLayout());

    // Both tables start with an empty model until the first query replaces it through
    // UtilI.fillTable.
    this.tablaDetalles.setModel(new DefaultTableModel(new Object[][]{},new
      String[]{}));
    // The mouse listener on the table is used only for double-click detection in abrirDetalle.
    this.tablaDetalles.addMouseListener(this);
    this.scrollDetalles.setViewportView(this.tablaDetalles);
    this.panelDetalles.add(this.scrollDetalles, "Center");

    this.panelBotonesDetalle.setLayout(new FlowLayout(FlowLayout.RIGHT,5,1));
    this.labelSobreDetalle.setText("Sobre detalle de N.V. seleccionado :");
    this.panelBotonesDetalle.add(this.labelSobreDetalle);

    // This button has both a mouse listener and an action listener. mousePressed shows the emit
    // popup at the press point, while its action maps to alAgregarRelacion.
    this.botonAgregarRelacion.setText("Agregar relaci\u00f3n c/Factura/Gu\u00eda/Boleta");
    this.botonAgregarRelacion.addMouseListener(this);
    this.botonAgregarRelacion.addActionListener(this);
    this.panelBotonesDetalle.add(this.botonAgregarRelacion);

    this.botonModificarCantidad.setText("Modificar cantidad relacionada");
    this.botonModificarCantidad.addActionListener(this);
    this.panelBotonesDetalle.add(this.botonModificarCantidad);

    this.botonEliminarRelacion.setText("Eliminar relaci\u00f3n");
    this.botonEliminarRelacion.addActionListener(this);
    this.panelBotonesDetalle.add(this.botonEliminarRelacion);

    this.botonVerObservacion.setText("Ver Obs");
    this.botonVerObservacion.addActionListener(this);
    this.panelBotonesDetalle.add(this.botonVerObservacion);

    this.botonModificarObservacion.setText("Modif.Obs");
    this.botonModificarObservacion.addActionListener(this);
    this.panelBotonesDetalle.add(this.botonModificarObservacion);

    // botonDetalles has only a mouse listener, so its marking popup opens on press, and keyboard
    // activation does nothing.
    this.botonDetalles.setText("...");
    this.botonDetalles.addMouseListener(this);
    this.panelBotonesDetalle.add(this.botonDetalles);
    this.panelDetalles.add(this.panelBotonesDetalle, "South");
    this.panelPrincipal.add(this.panelDetalles, "Center");

    this.panelOpciones.setBorder(BorderFactory.createTitledBorder(null,
      "Opciones y Total",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION,
      new java.awt.Font("Tahoma",0,11),
      new java.awt.Color(0,0,255)));
    this.panelOpciones.setPreferredSize(new java.awt.Dimension(673, 292));
    this.panelOpciones.setLayout(new BorderLayout());

    this.panelFiltros.setLayout(new AbsoluteLayout());
    this.botonCliente.setText("...");
    this.botonCliente.addActionListener(this);
    this.panelFiltros.add(this.botonCliente,new AbsoluteConstraints(423, 36, -1, -1));

    // The filter text fields that hold a picked object are read-only. Their contents can change
    // only through the "..." dialogs.
    this.campoCliente.setEditable(false);
    this.panelFiltros.add(this.campoCliente,new AbsoluteConstraints(135, 36, 288, -1));
    this.botonPeriodo.setText("...");
    this.botonPeriodo.addActionListener(this);
    this.panelFiltros.add(this.botonPeriodo,new AbsoluteConstraints(306, 63, -1, -1));

    this.campoPeriodo.setEditable(false);
    this.panelFiltros.add(this.campoPeriodo,new AbsoluteConstraints(135, 63, 171, -1));
    this.checkPeriodo.setText("Per\u00edodo");
    this.checkPeriodo.addItemListener(this);
    this.panelFiltros.add(this.checkPeriodo,new AbsoluteConstraints(9, 63, -1, -1));

    this.checkCliente.setText("Cliente");
    this.checkCliente.addItemListener(this);
    this.panelFiltros.add(this.checkCliente,new AbsoluteConstraints(9, 36, -1, -1));

    this.botonItem.setText("...");
    this.botonItem.addActionListener(this);
    this.panelFiltros.add(this.botonItem,new AbsoluteConstraints(423, 117, -1, -1));

    this.campoItem.setEditable(false);
    this.panelFiltros.add(this.campoItem,new AbsoluteConstraints(135, 117, 288, -1));

    this.checkItem.setText("\u00cdtem");
    this.checkItem.addItemListener(this);
    this.panelFiltros.add(this.checkItem,new AbsoluteConstraints(9, 117, -1, -1));

    this.labelOrdenamiento.setText("Ordenamiento");
    this.panelFiltros.add(this.labelOrdenamiento,new AbsoluteConstraints(27, 9, -1, -1));

    this.labelVistaPrecios.setText("Vista de Precios");
    this.panelFiltros.add(this.labelVistaPrecios,new AbsoluteConstraints(27, 202, -1, -1));

    this.checkCategoria.setText("Categor\u00eda");
    this.checkCategoria.addItemListener(this);
    this.panelFiltros.add(this.checkCategoria,new AbsoluteConstraints(9, 90, -1, -1));

    this.campoCategoria.setEditable(false);
    this.panelFiltros.add(this.campoCategoria,new AbsoluteConstraints(135, 90, 288, -1));

    this.botonCategoria.setText("...");
    this.botonCategoria.addActionListener(this);
    this.panelFiltros.add(this.botonCategoria,new AbsoluteConstraints(423, 90, -1, -1));
    this.panelAcciones.setLayout(new FlowLayout(FlowLayout.LEFT,5,1));
    this.botonConsultar.setText("Consultar");
    this.botonConsultar.addActionListener(this);
    this.panelAcciones.add(this.botonConsultar);

    this.botonExportar.setText("Exportar");
    this.botonExportar.addActionListener(this);
    this.panelAcciones.add(this.botonExportar);

    this.panelFiltros.add(this.panelAcciones,new AbsoluteConstraints(0, 234, 225, 27));
    this.checkVendedor.setText("Vendedor");
    this.checkVendedor.addItemListener(this);
    this.panelFiltros.add(this.checkVendedor,new AbsoluteConstraints(9, 144, -1, -1));
    this.campoVendedor.setEditable(false);
    this.panelFiltros.add(this.campoVendedor,new AbsoluteConstraints(135, 144, 288, -1));
    this.botonVendedor.setText("...");
    this.botonVendedor.addActionListener(this);
    this.panelFiltros.add(this.botonVendedor,new AbsoluteConstraints(423, 144, -1, -1));
    this.checkCodigo.setText("C\u00f3digo / desc.");
    this.checkCodigo.addItemListener(this);
    this.panelFiltros.add(this.checkCodigo,new AbsoluteConstraints(9, 171, -1, -1));
    // Pressing Enter in this field fires an ActionEvent, which runs a new query. The same applies
    // to the invoice-number and sale-note-number fields.
    this.campoCodigo.addActionListener(this);
    this.panelFiltros.add(this.campoCodigo,new AbsoluteConstraints(135, 171, 117, -1));

    // These two radio buttons choose whether the code or description filter matches the
    // description written on the document or the official description. cargarDetalles sends
    // radioDescOficial.isSelected() as that flag.
    this.grupoDescripcion.add(this.radioDescDocumento);
    this.radioDescDocumento.setSelected(true);
    this.radioDescDocumento.setText("desc.en doc.");
    this.radioDescDocumento.addItemListener(this);
    this.panelFiltros.add(this.radioDescDocumento,new AbsoluteConstraints(342, 171, -1, -1));

    this.grupoDescripcion.add(this.radioDescOficial);
    this.radioDescOficial.setText("desc.oficial");
    this.radioDescOficial.addItemListener(this);
    this.panelFiltros.add(this.radioDescOficial,new AbsoluteConstraints(252, 171, -1, -1));

    // The selected index is passed unchanged to getDetailsReport as the sort code, so the order of
    // these entries must match what the service expects. Indices 0 to 2 (note number and the two
    // date-first orders) also decide whether a fresh query scrolls back to the top.
    this.ordenamiento.setModel(new DefaultComboBoxModel(new String[]{"N\u00b0Nota Venta","Fecha->N\u00famero",
      "Fecha->Producto(desc.oficial)","Fecha->Producto(desc.en doc.)","Producto(desc.oficial)->N\u00famero",
      "Producto(desc.en doc.)->N\u00famero","Cliente->N\u00famero"}));
    this.panelFiltros.add(this.ordenamiento,new AbsoluteConstraints(135, 9, 288, -1));
    // Pending-only starts selected, as do the invoice-number and note-number checks. Those number
    // filters take effect only when their field is non-empty.
    this.checkSoloPendientes.setSelected(true);
    this.checkSoloPendientes.setText("s\u00f3lo Pendientes");
    this.panelFiltros.add(this.checkSoloPendientes,new AbsoluteConstraints(441, 189, -1, -1));

    this.panelFormato.setLayout(new FlowLayout(FlowLayout.CENTER,5,0));
    this.labelFormato.setText("formato:  ");
    this.panelFormato.add(this.labelFormato);

    this.grupoFormato.add(this.radioFormatoCorto);
    this.radioFormatoCorto.setSelected(true);
    this.radioFormatoCorto.setText("corto");
    this.panelFormato.add(this.radioFormatoCorto);

    this.grupoFormato.add(this.radioFormatoLargo);
    this.radioFormatoLargo.setText("largo");
    this.panelFormato.add(this.radioFormatoLargo);

    this.panelFiltros.add(this.panelFormato,new AbsoluteConstraints(225, 234, 216, 27));

    this.checkNumFactura.setSelected(true);
    this.checkNumFactura.setText("N\u00b0Factura/G/B:");
    this.checkNumFactura.addItemListener(this);
    this.panelFiltros.add(this.checkNumFactura,new AbsoluteConstraints(441, 216, -1, -1));
    this.campoNumFactura.addActionListener(this);
    this.panelFiltros.add(this.campoNumFactura,new AbsoluteConstraints(459, 243, 81, -1));
    this.panelIva.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    // The VAT radios map to DocumentTypes.PRICES_AS_IS, PRICES_WITHOUT_VAT and PRICES_WITH_VAT in
    // cargarDetalles. Prices "tal cual" (as is) is the default.
    this.grupoIva.add(this.radioIvaTalCual);
    this.radioIvaTalCual.setSelected(true);
    this.radioIvaTalCual.setText("tal cual");
    this.panelIva.add(this.radioIvaTalCual);
    this.grupoIva.add(this.radioIvaSinIva);
    this.radioIvaSinIva.setText("sin iva");
    this.panelIva.add(this.radioIvaSinIva);
    this.grupoIva.add(this.radioIvaConIva);
    this.radioIvaConIva.setText("con iva");
    this.panelIva.add(this.radioIvaConIva);
    this.panelFiltros.add(this.panelIva,new AbsoluteConstraints(126, 198, 252, 27));
    this.checkNumNotaVenta.setSelected(true);
    this.checkNumNotaVenta.setText("N\u00b0Nota Venta");
    this.checkNumNotaVenta.addItemListener(this);
    this.panelFiltros.add(this.checkNumNotaVenta,new AbsoluteConstraints(567, 216, -1, -1));
    this.campoNumNotaVenta.addActionListener(this);
    this.panelFiltros.add(this.campoNumNotaVenta,new AbsoluteConstraints(585, 243, 81, -1));
    this.panelOpciones.add(this.panelFiltros, "West");
    this.scrollResumen.setPreferredSize(new java.awt.Dimension(228, 402));
    // This summary table is filled from modelo.getInfTotales() after each successful load.
    this.tablaResumen.setModel(new DefaultTableModel(new Object[][]{},new
      String[]{}));
    this.scrollResumen.setViewportView(this.tablaResumen);
    this.panelOpciones.add(this.scrollResumen, "East");

    this.panelPrincipal.add(this.panelOpciones, "North");
    this.getContentPane().add(this.panelPrincipal, "Center");

    this.pack();
  }

  /**
   * Routes action events by comparing the source with each component field. The order of the
   * checks does not matter because every source appears once.
   */
  @Override
  public void actionPerformed(ActionEvent e){
    if (e.getSource()==this.botonAgregarRelacion)
      this.alAgregarRelacion(e);
    else if (e.getSource()==this.botonModificarCantidad)
      this.modificarCantidadRelacionada(e);
    else if (e.getSource()==this.botonEliminarRelacion)
      this.eliminarRelacion(e);
    else if (e.getSource()==this.botonModificarObservacion)
      this.modificarObservacion(e);
    else if (e.getSource()==this.botonCliente)
      this.seleccionarCliente(e);
    else if (e.getSource()==this.botonPeriodo)
      this.seleccionarPeriodo(e);
    else if (e.getSource()==this.botonItem)
      this.seleccionarItem(e);
    else if (e.getSource()==this.botonCategoria)
      this.seleccionarCategoria(e);
    else if (e.getSource()==this.botonConsultar)
      this.alConsultar(e);
    else if (e.getSource()==this.botonExportar)
      this.exportar(e);
    else if (e.getSource()==this.botonVendedor)
      this.seleccionarVendedor(e);
    else if (e.getSource()==this.campoCodigo)
      this.alConfirmarCodigo(e);
    else if (e.getSource()==this.campoNumFactura)
      this.alConfirmarNumFactura(e);
    else if (e.getSource()==this.campoNumNotaVenta)
      this.alConfirmarNumNotaVenta(e);
    else if (e.getSource()==this.itemFactura)
      this.relacionarFactura(e);
    else if (e.getSource()==this.itemGuia)
      this.relacionarGuia(e);
    else if (e.getSource()==this.itemBoleta)
      this.relacionarBoleta(e);
    else if (e.getSource()==this.itemMarcarTodo)
      this.marcarTodoVendido(e);
    else if (e.getSource()==this.itemMarcarCantidad)
      this.marcarVendidoCantidad(e);
    else if (e.getSource()==this.itemDeshacerMarca)
      this.desmarcarVendidoForzado(e);
    else if (e.getSource()==this.botonVerObservacion)
      this.verObservacion(e);
  }
  /**
   * Item events arrive for both selection and deselection. Each handler checks the current state
   * itself.
   */
  @Override
  public void itemStateChanged(ItemEvent e){
    if (e.getSource()==this.checkPeriodo)
      this.alCambiarPeriodo(e);
    else if (e.getSource()==this.checkCliente)
      this.alCambiarCliente(e);
    else if (e.getSource()==this.checkItem)
      this.alCambiarItem(e);
    else if (e.getSource()==this.checkCategoria)
      this.alCambiarCategoria(e);
    else if (e.getSource()==this.checkVendedor)
      this.alCambiarVendedor(e);
    else if (e.getSource()==this.checkCodigo)
      this.alCambiarCodigo(e);
    else if (e.getSource()==this.radioDescDocumento)
      this.alCambiarDescDocumento(e);
    else if (e.getSource()==this.radioDescOficial)
      this.alCambiarDescOficial(e);
    else if (e.getSource()==this.checkNumFactura)
      this.alCambiarCheckFactura(e);
    else if (e.getSource()==this.checkNumNotaVenta)
      this.alCambiarCheckNotaVenta(e);
  }
  @Override
  public void mouseClicked(MouseEvent e){
    // Only clicks on the detail table are handled here. abrirDetalle ignores anything but a double
    // click.
    if (e.getSource()==this.tablaDetalles)
      this.abrirDetalle(e);
  }
  @Override
  public void mouseEntered(MouseEvent e){}
  @Override
  public void mouseExited(MouseEvent e){}
  /**
   * Opening the popups on press, rather than on click, lets the menu appear while the button is
   * still held down.
   */
  @Override
  public void mousePressed(MouseEvent e){
    if (e.getSource()==this.botonAgregarRelacion)
      this.mostrarMenuEmitir(e);
    else if (e.getSource()==this.botonDetalles)
      this.mostrarMenuMarcar(e);
  }
  @Override
  public void mouseReleased(MouseEvent e){}

  /**
   * If the dialog returns null, nothing was chosen, and the earlier seller and check state stay as
   * they were. On a pick, the seller's user name is shown and the filter is switched on.
   */
  private void seleccionarVendedor(ActionEvent e){
    SellerSelectionDialog dialog=
      new SellerSelectionDialog(this,true);
    if (dialog.getSelected()==null)
      return;
    this.vendedor=(Seller)dialog.getSelected();
    this.campoVendedor.setText(this.vendedor.user.name);
    this.checkVendedor.setSelected(true);
  }
  /**
   * Unticking always passes through this guard. Ticking is undone while no seller has been picked,
   * which keeps the invariant that a selected checkVendedor means vendedor is non-null.
   */
  private void alCambiarVendedor(ItemEvent e){
    if (this.vendedor==null)
      this.checkVendedor.setSelected(false);
  }
  /**
   * The tree can return either a category node or a subcategory node. The chosen kind is stored
   * and the other field is cleared, so exactly one is set after a successful pick.
   */
  private void seleccionarCategoria(ActionEvent e){
    CategoryTreeDialog dialog=
      new CategoryTreeDialog(this,true);
    if (dialog.getSelected()==null)
      return;
    if (dialog.isCategoryNode()){
      this.categoria=(Category)dialog.getSelected();
      this.categoriaAlterna=null;
    }
    else{
      this.categoriaAlterna=(Subcategory)dialog.getSelected();
      this.categoria=null;
    }
    this.campoCategoria.setText(dialog.getSelectedText());
    this.checkCategoria.setSelected(true);
  }
  /**
   * The check stays on only if one of the two category fields is set. cargarDetalles depends on
   * that when it reads categoria or else categoriaAlterna.
   */
  private void alCambiarCategoria(ItemEvent e){
    if (this.categoria==null && this.categoriaAlterna==null)
      this.checkCategoria.setSelected(false);
  }
  /**
   * The item's string form is shown in the field, and its id is sent as the item filter, which
   * also switches the column layout.
   */
  private void seleccionarItem(ActionEvent e){
    SelectItemDialog dialog=
      new SelectItemDialog(this,true);
    if (dialog.getSelection()==null)
      return;
    this.item=dialog.getSelection();
    this.campoItem.setText(this.item+"");
    this.checkItem.setSelected(true);
  }
  private void alCambiarItem(ItemEvent e){
    if (this.item==null)
      this.checkItem.setSelected(false);
  }
  /**
   * Like the other filter checks, the period and client boxes cannot stay ticked until a value
   * exists, so cargarDetalles can read this.periodo and this.cliente safely while they are ticked.
   */
  private void alCambiarPeriodo(ItemEvent e){
    if (this.periodo==null)
      this.checkPeriodo.setSelected(false);
  }
  private void alCambiarCliente(ItemEvent e){
    if (this.cliente==null)
      this.checkCliente.setSelected(false);
  }
  /**
   * The third argument is true when the shown report was not pending-only, or when permission 850
   * is missing. Only a pending-only report exported by a user with that permission gets false. Any
   * failure is shown to the user instead of being thrown.
   */
  private void exportar(ActionEvent e){
    try{
      this.modelo.exportar(this,
                       "Informe_DetallesNV.html",
                       !this.soloPendientes ||
                       !Permiso.ok(850));
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
    }
  }
  /**
   * The current period is passed to the dialog as its starting value. A null result leaves the
   * filter as it was.
   */
  private void seleccionarPeriodo(ActionEvent e){
    VObtPeriodo dialog=
      new VObtPeriodo(this,null,this.periodo);
    if (dialog.get()==null)
      return;
    this.periodo=dialog.get();
    this.campoPeriodo.setText(this.periodo+"");
    this.checkPeriodo.setSelected(true);
  }
  private void seleccionarCliente(ActionEvent e){
    ClientSelectDialog dialog=
      new ClientSelectDialog(this,true,true);
    if (dialog.getResult()==null)
      return;
    this.cliente=(Client)dialog.getResult();
    this.campoCliente.setText(this.cliente.name);
    this.checkCliente.setSelected(true);
  }
  /**
   * The sale note's document id comes from column 2 and its type from the row's "tipoDoc" extra
   * value. The detail window is opened non-modal, so this report stays usable behind it.
   */
  private void abrirDetalle(MouseEvent e){
    if (e.getClickCount()!=2)
      return;
    int fila=this.tablaDetalles.getSelectedRow();
    if (fila==-1)
      return;
    long id_doc=this.modelo.getLong(fila,2);
    int tipo_doc=this.modelo.getExtraInt(fila,"tipoDoc");
    new NoteDetailDialog(this,false,id_doc,tipo_doc);
  }
  private void alConsultar(ActionEvent e){
    this.consultar();
  }
  /**
   * Refreshes the buttons and, when the code filter is turned on, focuses its field so the user
   * can type and press Enter straight away.
   */
  private void alCambiarCodigo(ItemEvent e){
    this.actualizarEstadoBotones();
    if (this.checkCodigo.isSelected())
      this.campoCodigo.requestFocus();
  }
  private void alConfirmarCodigo(ActionEvent e){
    this.consultar();
  }
  /**
   * Item events fire for the deselected radio too, so focus moves only for the one that became
   * selected.
   */
  private void alCambiarDescOficial(ItemEvent e){
    if (this.radioDescOficial.isSelected())
      this.campoCodigo.requestFocus();
  }
  private void alCambiarDescDocumento(ItemEvent e){
    if (this.radioDescDocumento.isSelected())
      this.campoCodigo.requestFocus();
  }
  /**
   * Key of the link shown on the selected row. The sale-note side comes from columns 2 and 4 with
   * the "tipoDoc" extra value, and the related document comes from columns 16 and 17 with the
   * "tipoDocRel" extra value. The confirmation names the related line, document type and number
   * before anything is deleted.
   */
  private void eliminarRelacion(ActionEvent e){
    int fila=this.tablaDetalles.getSelectedRow();
    long id=this.modelo.getLong(fila,2);
    int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
    int nroLineaNV=this.modelo.getInt(fila,4);
    long id_rel=this.modelo.getLong(fila,16);
    int tipo_doc_rel=this.modelo.getExtraInt(fila,"tipoDocRel");
    int nroLineaRel=this.modelo.getInt(fila,17);
    if (!UtilI.confirm
      (this,
       "Está SEGURO de dejar de relacionar el detalle de nota de venta seleccionado\n"+
       "con el detalle N°"+nroLineaRel+" de la "+DocumentTypes.getName(tipo_doc_rel)+" N°"+id_rel+"?\n\n"+
       "(la relación indicada en la pura fila)"))
      return;
    // If the deletion fails, the error is shown and the table is not reloaded. On success the
    // reload passes false, which keeps the current scroll position.
    try{
      AppContext.DataAccess.deleteRelation
        (AppContext.Session,
         id,tipoDoc,nroLineaNV,
         id_rel,tipo_doc_rel,nroLineaRel);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    this.cargarDetalles(false);
  }
  private void mostrarMenuEmitir(MouseEvent e){
    this.menuEmitir.show(e.getComponent(),e.getX(),e.getY());
  }
  /**
   * Runs a chain of dialogs in which any cancel stops without changes: receipt number (-1 means
   * cancelled), then the line on that receipt (null means cancelled), then the quantity (null
   * means cancelled). The quantity prompt starts at the chosen line's full quantity.
   */
  private void relacionarBoleta(ActionEvent e){
    int fila=this.tablaDetalles.getSelectedRow();
    long id=this.modelo.getLong(fila,2);
    int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
    int nroDet=this.modelo.getInt(fila,4);
    BoletaDialog f=new BoletaDialog(this,true);
    if (f.getNumero()==-1)
      return;
    long nroDocRel=f.getNumero();
    int tipoDocRel=f.getTipo();
    DetailSelectDialog g=
      new DetailSelectDialog(this,true,nroDocRel,tipoDocRel);
    if (g.getSelectedDetail()==null)
      return;
    BigDecimal cantRel=
      UtilI.askDecimal(this,
                      "Cantidad?",
                      Util.formatPlain(g.getSelectedDetail().quantity),0,false,6);
    if (cantRel==null)
      return;
    try{
      // The link joins the sale-note line (id, type, line number) with the line chosen in
      // DetailSelectDialog, for the quantity the user entered.
      AppContext.DataAccess.addRelation
        (AppContext.Session,
         new DetailKey(id,tipoDoc,nroDet),
         g.getSelectedItem(),
         cantRel);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    this.cargarDetalles(false);
  }
  /**
   * The quantity prompt starts from the linked amount in column 18. The user must confirm the new
   * figure, shown with thousands separators, before updateRelationQuantity receives both line
   * keys.
   */
  private void modificarCantidadRelacionada(ActionEvent e){
    int fila=this.tablaDetalles.getSelectedRow();
    long id=this.modelo.getLong(fila,2);
    int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
    int nroLineaNV=this.modelo.getInt(fila,4);
    long id_rel=this.modelo.getLong(fila,16);
    int tipo_doc_rel=this.modelo.getExtraInt(fila,"tipoDocRel");
    int nroLineaRel=this.modelo.getInt(fila,17);
    BigDecimal cant=
      UtilI.askDecimal(this,
                      "Cantidad en doc.venta?",
                      Util.formatPlain(this.modelo.getBigDecimal(fila,18)),0,false,6);
    if (cant==null)
      return;
    if (!UtilI.confirm
      (this,
       "Está SEGURO de modificar la cantidad asignada a "+Util.getCifraConPuntos(cant)+"?"))
      return;
    try{
      AppContext.DataAccess.updateRelationQuantity
        (AppContext.Session,
         new DetailKey(id,tipoDoc,nroLineaNV),
         new DetailKey(id_rel,tipo_doc_rel,nroLineaRel),
         cant);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    this.cargarDetalles(false);
  }
  /**
   * Uses the same cancel-at-any-step chain as relacionarBoleta, but the related number and type
   * come from SalesInvoiceDialog.
   */
  private void relacionarFactura(ActionEvent e){
    int fila=this.tablaDetalles.getSelectedRow();
    long id=this.modelo.getLong(fila,2);
    int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
    int nroDet=this.modelo.getInt(fila,4);
    SalesInvoiceDialog f=new SalesInvoiceDialog(this,true);
    if (f.getInvoiceNumber()==-1)
      return;
    long nroDocRel=f.getInvoiceNumber();
    int tipoDocRel=f.getDocType();
    DetailSelectDialog g=
      new DetailSelectDialog(this,true,nroDocRel,tipoDocRel);
    if (g.getSelectedDetail()==null)
      return;
    DocumentLine dd=g.getSelectedDetail();
    BigDecimal cantRel=null;
    // Only the prompt text depends on the related type. Invoices and receipts are asked what was
    // sold ("vendió"), and any other type is asked what was dispatched ("despachó"). Both prompts
    // produce the same addRelation call.
    if (!DocumentTypes.isInvoice(tipoDocRel) &&
        !DocumentTypes.isReceipt(tipoDocRel)){
      cantRel=
        UtilI.askDecimal(this,
                        "Cantidad del detalle de N.V. que se despachó ahí? " +
                        "(en "+DocumentTypes.getName(tipoDocRel)+" N°"+nroDocRel+")",
                        Util.formatPlain(dd.quantity),0,false,6);
    }
    else{
      cantRel=
        UtilI.askDecimal(this,
                        "Cantidad del detalle de N.V. que se vendió ahí? " +
                        "(en "+DocumentTypes.getName(tipoDocRel)+" N°"+nroDocRel+")",
                        Util.formatPlain(dd.quantity),0,false,6);
    }
    if (cantRel==null)
      return;
    try{
      AppContext.DataAccess.addRelation
        (AppContext.Session,
         new DetailKey(id,tipoDoc,nroDet),
         g.getSelectedItem(),
         cantRel);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    this.cargarDetalles(false);
  }
  /**
   * Uses the same chain again, starting from GuideNumberDialog. A returned number of -1 means the
   * user cancelled.
   */
  private void relacionarGuia(ActionEvent e){
    int fila=this.tablaDetalles.getSelectedRow();
    long id=this.modelo.getLong(fila,2);
    int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
    int nroDet=this.modelo.getInt(fila,4);
    GuideNumberDialog f=new GuideNumberDialog(this,true);
    if (f.getGuideNumber()==-1)
      return;
    long nroDocRel=f.getGuideNumber();
    int tipoDocRel=f.getGuideType();
    DetailSelectDialog g=
      new DetailSelectDialog(this,true,nroDocRel,tipoDocRel);
    if (g.getSelectedDetail()==null)
      return;
    BigDecimal cantRel=
      UtilI.askDecimal(this,
                      "Cantidad?",
                      Util.formatPlain(g.getSelectedDetail().quantity),0,false,6);
    if (cantRel==null)
      return;
    try{
      AppContext.DataAccess.addRelation
        (AppContext.Session,
         new DetailKey(id,tipoDoc,nroDet),
         g.getSelectedItem(),
         cantRel);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    this.cargarDetalles(false);
  }
  private void alAgregarRelacion(ActionEvent e){
  }
  /**
   * Acts only on the lead selected row. The prompt starts at that row's quantity, read from column
   * 14 or 12 depending on the layout of the last load, and forceSoldQuantity records the entered
   * figure for the line.
   */
  private void marcarVendidoCantidad(ActionEvent e){
    int fila=this.tablaDetalles.getSelectedRow();
    long id_doc=this.modelo.getLong(fila,2);
    int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
    int nroLineaNV=this.modelo.getInt(fila,4);
    BigDecimal cant=
      UtilI.askDecimal(this,
                      "Cantidad total del detalle a terminar a la " +
                      "Fuerza?",
                      Util.formatPlain(
                      this.modelo.getBigDecimal
                      (fila,this.indiceColumnaCantidad())),
                      0,false,6);
    if (cant==null)
      return;
    try{
      AppContext.DataAccess.forceSoldQuantity
        (AppContext.Session,
         new DetailKey(id_doc,tipoDoc,nroLineaNV),cant);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    this.cargarDetalles(false);
  }
  /**
   * Builds the keys from every selected row before asking for confirmation, and sends them
   * together in one forceSold call. If the user cancels, nothing is sent.
   */
  private void marcarTodoVendido(ActionEvent e){
    Vector v=new Vector();
    int[] filas=UtilI.getSelectedRows(this.tablaDetalles);
    for (int i=0;i<filas.length;i++){
      int fila=filas[i];
      long id_doc=this.modelo.getLong(fila,2);
      int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
      int nroLineaNV=this.modelo.getInt(fila,4);
      v.add(new DetailKey(id_doc,tipoDoc,nroLineaNV));
    }
    if (!UtilI.confirm
      (this,
       "Todos los detalles seleccionados se marcarán a la fuerza "+
       "como ya vendidos. Está SEGURO?"))
      return;
    try{
      AppContext.DataAccess.forceSold(AppContext.Session,v);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    this.cargarDetalles(false);
  }
  /**
   * Mirrors marcarTodoVendido: all selected row keys go to undoForceSold in a single call once the
   * user confirms.
   */
  private void desmarcarVendidoForzado(ActionEvent e){
    Vector v=new Vector();
    int[] filas=UtilI.getSelectedRows(this.tablaDetalles);
    for (int i=0;i<filas.length;i++){
      int fila=filas[i];
      long id_doc=this.modelo.getLong(fila,2);
      int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
      int nroLineaNV=this.modelo.getInt(fila,4);
      v.add(new DetailKey(id_doc,tipoDoc,nroLineaNV));
    }
    if (!UtilI.confirm
      (this,
       "A todos los detalles seleccionados se les quitará la marca de "+
       "vendido a la fuerza. Está SEGURO?"))
      return;
    try{
      AppContext.DataAccess.undoForceSold(AppContext.Session,v);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    this.cargarDetalles(false);
  }
  private void mostrarMenuMarcar(MouseEvent e){
    this.menuMarcar.show(e.getComponent(),e.getX(),e.getY());
  }
  /**
   * Enter in either number field triggers a full query. Validation of the typed number happens
   * inside cargarDetalles.
   */
  private void alConfirmarNumFactura(ActionEvent e){
    this.consultar();
  }
  private void alConfirmarNumNotaVenta(ActionEvent e){
    this.consultar();
  }
  private void alCambiarCheckFactura(ItemEvent e){
    if (this.checkNumFactura.isSelected())
      this.campoNumFactura.requestFocus();
  }
  private void alCambiarCheckNotaVenta(ItemEvent e){
    if (this.checkNumNotaVenta.isSelected())
      this.campoNumNotaVenta.requestFocus();
  }
  /**
   * The current observation is read from the column recorded by the last load and offered for
   * editing. A null result from TextEditor means the edit was cancelled, so nothing is saved.
   */
  private void modificarObservacion(ActionEvent e){
    int fila=this.tablaDetalles.getSelectedRow();
    String obs=(""+this.modelo.get(fila,this.columnaObservacion));
    String nuevaObs=
      new TextEditor
      (this,true,"Observación?",obs,4,true).getText();
    if (nuevaObs==null)
      return;
    long id=this.modelo.getLong(fila,2);
    int tipoDoc=this.modelo.getExtraInt(fila,"tipoDoc");
    int nroDetalle=this.modelo.getInt(fila,4);
    try{
      AppContext.DataAccess.updateObservation
        (AppContext.Session,
         id,tipoDoc,nroDetalle,
         nuevaObs);
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
    }
    // The reload runs before the button refresh. This way, state that depends on permissions and
    // the selection is computed against the new modelo.
    this.cargarDetalles(false);
    this.actualizarEstadoBotones();
  }
  /**
   * Shows the selected row's observation in a TextEditor window and does not use its result, so
   * nothing is saved from here.
   */
  private void verObservacion(ActionEvent e){
    int fila=this.tablaDetalles.getSelectedRow();
    String obs=(""+this.modelo.get(fila,this.columnaObservacion));
    new TextEditor
      (this,true,"Observación?",obs,2,true);
  }

  /**
   * Returns the quantity column for the layout of the last successful load: 14 without an item
   * filter and 12 with one. This is the same two-column shift used for the other indices.
   */
  private int indiceColumnaCantidad(){
    if (this.idItem==-1)
      return 14;
    return 12;
  }

  /**
   * A user-started query scrolls back to the top where the ordering allows it. Reloads after edits
   * call cargarDetalles(false) so the user's place in the table is kept.
   */
  private void consultar(){
    this.cargarDetalles(true);
  }
  
  /**
   * Collects the active filters, asks the report service for a new Informe, then rebuilds both
   * tables and the highlights. If validation fails or the service throws, it returns early and
   * leaves modelo, idItem and soloPendientes unchanged, so the old table stays consistent with
   * them.
   */
  private void cargarDetalles(boolean resetearScroll){
    // Pending edits are committed before any field text is read.
    UtilI.commitEdits(this);
    // -1 and null act as "no filter" values for every parameter not switched on. For example, with
    // only checkCliente ticked, every other id stays -1 and periodo and codigo stay null.
    int id_cat=-1;
    int id_subcategoría=-1;
    if (this.checkCategoria.isSelected()){
      if (this.categoria!=null)
        id_cat=this.categoria.id;
      else
        id_subcategoría=this.categoriaAlterna.id;
    }
    int id_cliente=-1;
    Periodo periodo=null;
    int id_item=-1;
    String codigo=null;
    int id_vendedor=-1;
    int tipo_vista=DocumentTypes.PRICES_AS_IS;
    if (this.checkCliente.isSelected())
      id_cliente=this.cliente.id;
    if (this.checkPeriodo.isSelected())
      periodo=this.periodo;
    if (this.checkItem.isSelected())
      id_item=this.item.id;
    // No guard exists for the code filter, so a ticked box with an empty field sends an empty
    // string, not null.
    if (this.checkCodigo.isSelected())
      codigo=this.campoCodigo.getText();
    if (this.checkVendedor.isSelected())
      id_vendedor=this.vendedor.user.id;
    if (this.radioIvaSinIva.isSelected())
      tipo_vista=DocumentTypes.PRICES_WITHOUT_VAT;
    else if (this.radioIvaConIva.isSelected())
      tipo_vista=DocumentTypes.PRICES_WITH_VAT;
    // An empty field means the filter is not applied, even when its box is ticked. Text that is
    // present must pass Validador.esInt before it is parsed. For example, "1234" becomes 1234L,
    // while "12a" shows a message, focuses the field and cancels the query.
    long nroFactura=-1;
    if (this.checkNumFactura.isSelected() &&
        this.campoNumFactura.getText().length()>0){
      if (!Validador.esInt(this.campoNumFactura.getText(),1))
      {
        UtilI.showMessage(this,"Indique un correcto N° de Factura, Guía o Boleta "+
                                         "relacionado");
        this.campoNumFactura.requestFocus();
        return;
      }
      nroFactura=
        Long.parseLong(this.campoNumFactura.getText());
    }
    long nroNotaVenta=-1;
    if (this.checkNumNotaVenta.isSelected() &&
        this.campoNumNotaVenta.getText().length()>0){
      if (!Validador.esInt
          (this.campoNumNotaVenta.getText(),1))
      {
        UtilI.showMessage(this,"Indique un correcto N° de Nota de Venta");
        this.campoNumNotaVenta.requestFocus();
        return;
      }
      nroNotaVenta=
        Long.parseLong(this.campoNumNotaVenta.getText());
    }
    try{
      this.modelo=AppContext.ReportService.getDetailsReport
        (AppContext.Session,
         this.ordenamiento.getSelectedIndex(),
         id_cliente,
         periodo,
         id_cat,
         id_subcategoría,
         id_item,
         codigo,
         this.radioDescOficial.isSelected(),
         id_vendedor,
         tipo_vista,
         this.checkSoloPendientes.isSelected(),
         nroFactura,
         nroNotaVenta,
         this.radioFormatoCorto.isSelected());

    }
    catch(Exception e){
      UtilI.showError(this,e);
      return;
    }
    // These two fields are updated only after the service succeeded, so they always describe the
    // report now held in modelo.
    this.idItem=id_item;
    this.soloPendientes=this.checkSoloPendientes.isSelected();
    // definir anchos de columnas y columnas relevantes según el formato:
    int indiceColumnaVendido=-1;
    int indiceDesde=-1;
    // Four layouts result from format (short or long) times item filter (present or absent). The
    // short arrays have 20 or 22 entries, and the long ones add 12 more, giving 32 or 34. The
    // two-entry gap explains why the sold, "desde" and observation indices are two higher without
    // an item filter (14, 19 and 21 instead of 12, 17 and 19).
    if (this.radioFormatoCorto.isSelected()){
      if (id_item!=-1){
        int[] anchoColumnas=new int[]{5,9,8,18,6,9,
                                      20,4,9,
                                      7,9,4,9,
                                      8,9,8,9,
                                      9,10,35};
        UtilI.fillTable(this.tablaDetalles,anchoColumnas,this.modelo,740);
        indiceColumnaVendido=12;
        indiceDesde=17;
        this.columnaObservacion=19;
      }
      else{
        int[] anchoColumnas=new int[]{5,9,8,14,6,9,
                                      13,12,17,4,8,
                                      6,9,4,9,
                                      8,9,8,9,
                                      9,10,35};
        UtilI.fillTable(this.tablaDetalles,anchoColumnas,this.modelo,740);
        indiceColumnaVendido=14;
        indiceDesde=19;
        this.columnaObservacion=21;
      }
    }
    else{
      if (id_item!=-1){
        int[] anchoColumnas=new int[]{5,9,8,18,6,9,
                                      20,4,9,
                                      7,9,4,9,
                                      8,9,8,9,
                                      9,10,35,
                                      14,9,10,
                                      16,16,9,7,
                                      11,10,9,13,11};
        UtilI.fillTable(this.tablaDetalles,anchoColumnas,this.modelo,740);
        indiceColumnaVendido=12;
        indiceDesde=17;
        this.columnaObservacion=19;
      }
      else{
        int[] anchoColumnas=new int[]{5,9,8,14,6,9,
                                      13,12,17,4,8,
                                      6,9,4,9,
                                      8,9,8,9,
                                      9,10,35,
                                      14,9,10,
                                      16,16,9,7,
                                      11,10,9,13,11};
        UtilI.fillTable(this.tablaDetalles,anchoColumnas,this.modelo,740);
        indiceColumnaVendido=14;
        indiceDesde=19;
        this.columnaObservacion=21;
      }
    }
    // Only orderings 0 to 2 reset the scroll. Other orderings keep the viewport where it was, even
    // on a fresh query.
    if (resetearScroll && this.ordenamiento.getSelectedIndex()<=2)
      UtilI.scrollToTop(this.scrollDetalles);
    // destacar a la fuerza o definitivamente vendido:
    int i;
    // Every row whose sold flag is true gets that cell highlighted, and the "desde" cell is then
    // examined.
    for (i=0;i<this.modelo.size();i++)
    {
      if (this.modelo.getBoolean(i,indiceColumnaVendido)){
        UtilI.highlightRow(this.modelo,
                           this.tablaDetalles,i,indiceColumnaVendido);
        // destacar:
        if (this.modelo.get(i,indiceDesde)
            instanceof Fecha){
          Fecha faf=
            this.modelo.getFecha
            (i,indiceDesde);
          if (faf.compareTo(this.modelo.getFechaGen())<0)
            UtilI.highlightRow
              (this.modelo,this.tablaDetalles,i,
               indiceDesde);
          else if (faf.compareTo(this.modelo.getFechaGen())==0)
            UtilI.highlightRow
              (this.modelo,this.tablaDetalles,i,
               indiceDesde);
        }
        else if ((this.modelo.get(i,indiceDesde)+"")
                 .toLowerCase().startsWith("inme"))
        {
          Fecha fe=
            this.modelo.getFecha
            (i,1);  // de la nota venta
          if (fe.compareTo(this.modelo.getFechaGen())<0)
            UtilI.highlightRow(this.modelo,this.tablaDetalles,i,
                               indiceDesde);
          else
            UtilI.highlightRow(this.modelo,this.tablaDetalles,i,
                               indiceDesde);
        }
      }
    }
    // The summary table has two columns, filled from the report's totals, and is replaced on every
    // successful load.
    int[] anchoColumnas=new int[]{62,38};
    UtilI.fillTable(this.tablaResumen,anchoColumnas,this.modelo.getInfTotales());
    // Buttons are refreshed last because they read flags from the new modelo at whatever row is
    // still selected.
    this.actualizarEstadoBotones();
  }

  /**
   * Component fields created in construirComponentes. The dispatch methods compare event sources
   * against them, so each must refer to the instance that has the listener attached.
   */
  private ButtonGroup grupoIva,grupoDescripcion;
  private JButton botonAgregarRelacion,botonCategoria,
    botonCliente,botonConsultar,botonEliminarRelacion,
    botonPeriodo,botonExportar,botonDetalles,
    botonModificarCantidad,botonModificarObservacion,
    botonItem,botonVendedor,botonVerObservacion;
  private JComboBox ordenamiento;
  private JCheckBox checkCategoria,checkCliente,checkCodigo,
    checkNumFactura,checkNumNotaVenta,checkPeriodo,
    checkItem,checkSoloPendientes,checkVendedor;
  private JLabel labelOrdenamiento,labelSobreDetalle,
    labelFormato;
  private JLabel labelVistaPrecios;
  private JMenuItem itemDeshacerMarca,itemBoleta,itemFactura,
    itemGuia,itemMarcarCantidad,itemMarcarTodo;
  private JPopupMenu menuEmitir,menuMarcar;
  private ButtonGroup grupoFormato;
  private JPanel panelPrincipal,panelDetalles,
    panelOpciones,panelFiltros,panelAcciones,
    panelBotonesDetalle,panelFormato,panelIva;
  private JRadioButton radioDescDocumento,radioDescOficial,radioFormatoCorto,
    radioFormatoLargo,
    radioIvaConIva,radioIvaSinIva,radioIvaTalCual;
  private JScrollPane scrollDetalles,scrollResumen;
  private JTextField campoCategoria,campoCliente,campoCodigo,
    campoNumFactura,campoNumNotaVenta,campoPeriodo,
    campoItem,campoVendedor;
  private JTable tablaDetalles,tablaResumen;
}
