/*
 * A dialog that queries a supplier's purchase price list through AppContext.ReportService and lets
 * the user add, remove or change entries through AppContext.CatalogService. consultar copies the
 * filter widgets into the criteria fields. cargarPrecios queries with those fields plus the
 * current sort index and fills the prices table and the totals table. Add, remove and modify each
 * reload through cargarPrecios, so they reuse the criteria of the last query. The dialog itself
 * listens to its buttons, checkboxes, text field and table clicks, dispatching by event source.
 * SeleccionListener and every reload call actualizarEstado to re-enable buttons from the current
 * supplier, result, selection and permission.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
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

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.PrecioProveedor;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class SupplierPriceListDialog
    extends JDialog
    implements ActionListener, ItemListener, MouseListener {
  /**
   * Current picks from the lookup dialogs; they only affect the query once consultar copies them
   * into the id fields below.
   */
  private Classification clasificacion;
  private Supplier2 proveedor;
  private Category categoria;
  private Subcategory subcategoria;

  /**
   * Result of the last successful query, null until then, which keeps Agregar and Exportar
   * disabled; each row carries an extra "Id" value read as the product id.
   */
  private Informe resultados;

  /**
   * Criteria snapshot from the last consultar call, reused by every reload so add, remove and
   * modify refresh the same list even if the widgets changed since; -1 or null is sent when a
   * filter is not used.
   */
  private int proveedorId = -1;
  private int clasificacionId = -1;
  private int categoriaId = -1;
  private int subcategoriaId = -1;
  private String filtroTexto = null;
  private boolean incluirNoAsignados = false;
  private boolean incluirInactivos = false;

  private JButton botonAgregar;
  private JButton botonBuscarCategoria;
  private JButton botonBuscarClasificacion;
  private JButton botonConsultar;
  private JButton botonExportar;
  private ButtonGroup grupoOrden;
  private ButtonGroup grupoFiltro;
  private JButton botonModificar;
  private JButton botonBuscarProveedor;
  private JButton botonQuitar;
  private JComboBox comboOrden;
  private JCheckBox checkCategoria;
  private JCheckBox checkCodigo;
  private JCheckBox checkInactivos;
  private JCheckBox checkNoAsignados;
  private JLabel lblOrden;
  private JLabel lblProveedor;
  private JLabel lblClasificacion;
  private JPanel panelPrincipal;
  private JPanel panelBotonesPrecios;
  private JPanel panelOpciones;
  private JPanel panelBotonesInferior;
  private JPanel panelPrecios;
  private JPanel panelBotonesConsulta;
  private JPanel panelFiltros;
  private JPanel panelIzquierdo;
  private JScrollPane scrollOpciones;
  private JScrollPane scrollFiltros;
  private JScrollPane scrollPrecios;
  private JTable tablaPrecios;
  private JTable tablaOpciones;
  private JTextField categoriaField;
  private JTextField clasificacionField;
  private JTextField textoField;
  private JTextField proveedorField;



  /**
   * Opens without a preset supplier, so Consultar stays disabled until one is picked.
   */
  public SupplierPriceListDialog(JFrame frame, boolean modal) {
    super(frame, modal);
    inicializar((Supplier2)null);
  }

  public SupplierPriceListDialog(JDialog owner, boolean modal, Supplier2 supplier) {
    super(owner, modal);
    inicializar(supplier);
  }

  /**
   * Builds the widgets, sizes the window, loads classification 1 as the default and applies the
   * optional preset supplier before showing the dialog.
   */
  private void inicializar(Supplier2 supplier) {
    construirComponentes();
    // On screens at least 1024 pixels wide, the dialog's first child (its root pane in Swing) is
    // enlarged to 1018x510 and the window repacked.
    if (Toolkit.getDefaultToolkit().getScreenSize().width >= 1024) {
      Component panel = getComponent(0);
      panel.setPreferredSize(new Dimension(1018, 510));
      this.pack();
    }

    tablaPrecios.getSelectionModel().addListSelectionListener(new SeleccionListener(this));

    // consultar reads clasificacion.id, so a failed load of the default classification closes the
    // dialog before it is ever shown.
    try {
      clasificacion = AppContext.DataAccess.getClassification(AppContext.Session, 1);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      dispose();
      return;
    }
    clasificacionField.setText(clasificacion.name);

    if (supplier != null) {
      proveedor = supplier;
      proveedorField.setText(proveedor.name);
    }

    // Runs before the checkbox change below; selecting checkCodigo fires itemStateChanged, which
    // refreshes the buttons again and moves focus to the text field.
    actualizarEstado();

    checkCodigo.setSelected(true);

    UtilI.showWindow(this);
  }

  /**
   * Consultar needs a supplier, and Exportar and Agregar need a loaded result. Modificar needs a
   * selected row. Quitar also needs a value in column 5 of that row, the column modificarPrecio
   * reads as the price.
   */
  final void actualizarEstado() {
    botonConsultar.setEnabled(proveedor!= null);
    botonExportar.setEnabled(this.resultados != null);

    int fila = tablaPrecios.getSelectedRow();
    botonAgregar.setEnabled(resultados!= null);
    botonQuitar.setEnabled(fila != -1 && resultados.tieneAlgo(fila, 5));
    botonModificar.setEnabled(fila != -1);

    // Editing the price list requires permission 782
    if (!Permiso.ok(782)) {
      botonAgregar.setEnabled(false);
      botonModificar.setEnabled(false);
      botonQuitar.setEnabled(false);
    }
  }

  /**
   * Creates and lays out every widget and registers the dialog as listener on the buttons, the two
   * filter checkboxes, the text field and the prices table; both tables start with empty models
   * until the first query.
   */
  private void construirComponentes() {
    grupoOrden = new ButtonGroup();
    grupoFiltro = new ButtonGroup();
    panelPrincipal = new JPanel();
    panelOpciones = new JPanel();
    scrollOpciones = new JScrollPane();
    tablaOpciones = new JTable();
    panelIzquierdo = new JPanel();
    scrollFiltros = new JScrollPane();
    panelFiltros = new JPanel();
    lblOrden = new JLabel();
    lblProveedor = new JLabel();
    proveedorField = new JTextField();
    botonBuscarProveedor = new JButton();
    categoriaField = new JTextField();
    botonBuscarCategoria = new JButton();
    checkCategoria = new JCheckBox();
    checkInactivos = new JCheckBox();
    checkCodigo = new JCheckBox();
    textoField = new JTextField();
    checkNoAsignados = new JCheckBox();
    lblClasificacion = new JLabel();
    clasificacionField = new JTextField();
    botonBuscarClasificacion = new JButton();
    comboOrden = new JComboBox();
    panelBotonesConsulta = new JPanel();
    botonConsultar = new JButton();
    botonExportar = new JButton();
    panelPrecios = new JPanel();
    scrollPrecios = new JScrollPane();
    tablaPrecios = new JTable();
    panelBotonesInferior = new JPanel();
    panelBotonesPrecios = new JPanel();
    botonAgregar = new JButton();
    botonQuitar = new JButton();
    botonModificar = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Listas de Precios de Compra por Proveedor");
    panelPrincipal.setPreferredSize(new Dimension(792, 500));
    panelPrincipal.setLayout(new BorderLayout());

    panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones",
        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma",
        Font.PLAIN, 11), new Color(0, 0, 255)));
    panelOpciones.setPreferredSize(new Dimension(738, 198));
    panelOpciones.setLayout(new BorderLayout());

    scrollOpciones.setPreferredSize(new Dimension(225, 402));
    tablaOpciones.setModel(new DefaultTableModel(new Object[][] {
        
    }, new String[] {
        
    }));
    scrollOpciones.setViewportView(tablaOpciones);

    panelOpciones.add(scrollOpciones, BorderLayout.EAST);

    panelIzquierdo.setPreferredSize(new Dimension(500, 410));
    panelIzquierdo.setLayout(new BorderLayout());

    scrollFiltros.setBorder(null);

    // Filter widgets sit at fixed pixel positions: labels and checkboxes on the left, fields from
    // x 135, each lookup button right after its field.
    panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblOrden.setText("Ordenamiento");
    panelFiltros.add(lblOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

    lblProveedor.setText("Proveedor");
    panelFiltros.add(lblProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

    proveedorField.setEditable(false);
    panelFiltros.add(proveedorField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 261, -1));

    botonBuscarProveedor.setText("...");
    botonBuscarProveedor.addActionListener(this);
    panelFiltros.add(botonBuscarProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 36, -1, -1));

    categoriaField.setEditable(false);
    panelFiltros.add(categoriaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 261, -1));

    botonBuscarCategoria.setText("...");
    botonBuscarCategoria.addActionListener(this);
    panelFiltros.add(botonBuscarCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 63, -1, -1));

    checkCategoria.setText("Categoría");
    checkCategoria.addItemListener(this);
    panelFiltros.add(checkCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

    // checkInactivos and checkNoAsignados have no listener; their state is only read when
    // consultar runs.
    checkInactivos.setText("Incluir productos inactivos");
    panelFiltros.add(checkInactivos, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

    checkCodigo.setText("Código / desc.");
    checkCodigo.addItemListener(this);
    panelFiltros.add(checkCodigo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

    // Pressing Enter in the text field runs the query directly.
    textoField.addActionListener(this);
    panelFiltros.add(textoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 135, -1));

    checkNoAsignados.setText("Ver incluso productos no asignados");
    panelFiltros.add(checkNoAsignados, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

    lblClasificacion.setText("Clasificación");
    panelFiltros.add(lblClasificacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

    clasificacionField.setEditable(false);
    panelFiltros.add(clasificacionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 135, -1));

    botonBuscarClasificacion.setText("...");
    botonBuscarClasificacion.addActionListener(this);
    panelFiltros.add(botonBuscarClasificacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 171, -1, -1));

    // The selected index, 0 to 3 in this order, is passed as the sort argument on every load.
    comboOrden.setModel(new DefaultComboBoxModel(new String[] {
        "Producto(descripción)",
        "Producto(código)", "Categoría->Subcategoría->Descripción", "Categoría->Subcategoría->Código"
    }));
    panelFiltros.add(comboOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 261, -1));

    scrollFiltros.setViewportView(panelFiltros);

    panelIzquierdo.add(scrollFiltros, BorderLayout.CENTER);

    panelBotonesConsulta.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

    botonConsultar.setText("Consultar");
    botonConsultar.addActionListener(this);
    panelBotonesConsulta.add(botonConsultar);

    botonExportar.setText("Exportar");
    botonExportar.addActionListener(this);
    panelBotonesConsulta.add(botonExportar);

    panelIzquierdo.add(panelBotonesConsulta, BorderLayout.SOUTH);

    panelOpciones.add(panelIzquierdo, BorderLayout.WEST);

    panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

    panelPrecios.setBorder(BorderFactory.createTitledBorder(null, "Precios",
        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma",
        Font.PLAIN, 11), new Color(0, 0, 255)));
    panelPrecios.setLayout(new BorderLayout());

    tablaPrecios.setModel(new DefaultTableModel(new Object[][] {
        
    }, new String[] {
        
    }));
    tablaPrecios.addMouseListener(this);
    scrollPrecios.setViewportView(tablaPrecios);

    panelPrecios.add(scrollPrecios, BorderLayout.CENTER);

    panelBotonesInferior.setLayout(new BorderLayout());

    botonAgregar.setText("Agregar Producto");
    botonAgregar.addActionListener(this);
    panelBotonesPrecios.add(botonAgregar);

    botonQuitar.setText("Quitar Producto");
    botonQuitar.addActionListener(this);
    panelBotonesPrecios.add(botonQuitar);

    botonModificar.setText("Modificar Precio/Observación");
    botonModificar.addActionListener(this);
    panelBotonesPrecios.add(botonModificar);

    panelBotonesInferior.add(panelBotonesPrecios, BorderLayout.EAST);

    panelPrecios.add(panelBotonesInferior, BorderLayout.SOUTH);

    panelPrincipal.add(panelPrecios, BorderLayout.CENTER);

    getContentPane().add(panelPrincipal, BorderLayout.CENTER);

    this.pack();
  }

  /**
   * Dispatches by comparing the event source with each widget; any other source is ignored.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == botonBuscarProveedor) {
      buscarProveedor(e);
    }
    else if (e.getSource() == botonBuscarCategoria) {
      buscarCategoria(e);
    }
    else if (e.getSource() == botonConsultar) {
      consultarPresionado(e);
    }
    else if (e.getSource() == botonExportar) {
      exportar(e);
    }
    else if (e.getSource() == textoField) {
      textoIngresado(e);
    }
    else if (e.getSource() == botonAgregar) {
      agregarProducto(e);
    }
    else if (e.getSource() == botonQuitar) {
      quitarProducto(e);
    }
    else if (e.getSource() == botonModificar) {
      modificarPrecio(e);
    }
    else if (e.getSource() == botonBuscarClasificacion) {
      buscarClasificacion(e);
    }
  }

  /**
   * Only the category and code checkboxes are registered for item events.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == checkCategoria) {
      categoriaCambiada(e);
    }
    else if (e.getSource() == checkCodigo) {
      codigoCambiado(e);
    }
  }

  /**
   * Only clicks on the prices table are handled; the empty methods below just satisfy
   * MouseListener.
   */
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == tablaPrecios) {
      tablaPreciosClic(e);
    }
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}



  /**
   * Reachable only once a result exists, because Exportar is disabled while resultados is null;
   * write errors are shown, not thrown.
   */
  private void exportar(ActionEvent e) {
    try {
      this.resultados.exportar(this, "Informe_ListaPreciosCompraProveedor.html");
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
    }
  }

  /**
   * A double click on a selected row opens a non-modal product detail dialog for the row's "Id"
   * extra; single clicks and clicks with nothing selected do nothing.
   */
  private void tablaPreciosClic(MouseEvent e) {
    if (e.getClickCount() != 2) {
      return;
    }

    if (tablaPrecios.getSelectedRow() == -1) {
      return;
    }

    int fila = tablaPrecios.getSelectedRow();
    int productoId = (Integer)this.resultados.getExtra(fila, "Id");
    new ProductDetailDialog(this, false, productoId);
  }

  /**
   * Also fires when buscarCategoria checks the box, but by then a category or subcategory is set,
   * so the box stays checked.
   */
  private void categoriaCambiada(ItemEvent e) {
    // The category filter cannot stay checked without a chosen category
    if (categoria == null && subcategoria == null) {
      checkCategoria.setSelected(false);
    }
  }

  /**
   * Keeps exactly one of categoria and subcategoria, depending on the node type picked in the
   * tree; cancelling the tree dialog leaves the previous choice untouched.
   */
  private void buscarCategoria(ActionEvent e) {
    CategoryTreeDialog dialogo = new CategoryTreeDialog(this, true);
    if (dialogo.getSelected() == null) {
      return;
    }

    if (dialogo.isCategoryNode()) {
      categoria = (Category) dialogo.getSelected();
      subcategoria = null;
    }
    else {
      subcategoria = (Subcategory) dialogo.getSelected();
      categoria = null;
    }
    categoriaField.setText(dialogo.getSelectedText());
    // Must follow the assignments above: checking the box fires categoriaCambiada, which would
    // uncheck it if both were still null.
    checkCategoria.setSelected(true);
    textoField.requestFocus();
  }

  private void consultarPresionado(ActionEvent e) {
    consultar();
  }

  /**
   * A missing supplier stops with a message before any criteria field is changed; otherwise every
   * criterion is reset and refilled from the widgets, then the list is loaded.
   */
  private void consultar() {
    if (proveedor == null) {
      UtilI.showMessage(this, "Indique PROVEEDOR");
      return;
    }

    UtilI.commitEdits(this);

    clasificacionId = clasificacion.id;

    categoriaId = -1;
    subcategoriaId = -1;
    filtroTexto = null;
    // categoriaCambiada keeps the box unchecked unless a category or subcategory is set, so the
    // else branch has a subcategory; picking a subcategory with id 7 sends categoriaId -1 and
    // subcategoriaId 7.
    if (checkCategoria.isSelected()) {
      if (categoria != null) {
        categoriaId = categoria.id;
      }
      else {
        subcategoriaId = subcategoria.id;
      }
    }

    proveedorId = proveedor.id;

    // Empty text sends null, the same as leaving the code filter off.
    if (checkCodigo.isSelected()) {
      if (textoField.getText().length() != 0) {
        filtroTexto = textoField.getText();
      }
    }

    incluirNoAsignados = checkNoAsignados.isSelected();
    incluirInactivos = checkInactivos.isSelected();

    cargarPrecios();
  }

  /**
   * Uses the stored criteria but the live sort index. On failure the error is shown and the
   * previous result and tables stay as they were.
   */
  private void cargarPrecios() {
    try {
      resultados =
          AppContext.ReportService.getSupplierPriceList(AppContext.Session,
                                                        comboOrden.getSelectedIndex(),
                                                        proveedorId,
                                                        clasificacionId,
                                                        categoriaId,
                                                        subcategoriaId,
                                                        filtroTexto,
                                                        incluirNoAsignados,
                                                        incluirInactivos);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // Nine relative widths, one per column of the price result; the totals table gets two.
    int[] anchos = {12, 11, 12, 38, 11, 11, 7, 12, 21};
    UtilI.fillTable(tablaPrecios, anchos, resultados, 740);

    int[] anchos2 = {60, 40};
    UtilI.fillTable(tablaOpciones, anchos2, resultados.getInfTotales());

    actualizarEstado();
  }

  /**
   * Only changes the chosen supplier and enables Consultar; proveedorId, used by add, remove and
   * modify, changes at the next query.
   */
  private void buscarProveedor(ActionEvent e) {
    SupplierDialog dialogo = new SupplierDialog(this, true, -1, true);
    if (dialogo.getSelected() == null) {
      return;
    }

    proveedor = (Supplier2) dialogo.getSelected();
    proveedorField.setText("" + proveedor);
    actualizarEstado();
    textoField.requestFocus();
  }

  /**
   * Removes the row's product from the supplier of the last query, after confirmation. The same
   * row index is then reselected after the reload when it still exists.
   */
  private void quitarProducto(ActionEvent e) {
    if (!UtilI.confirm(this, "Está seguro?")) {
      return;
    }

    int fila = tablaPrecios.getSelectedRow();
    int producto = (Integer) resultados.getExtra(fila, "Id");

    try {
      // A failed delete shows the error and skips the reload, leaving the table as it was.
      AppContext.CatalogService.deleteSupplierPrice(AppContext.Session, producto, proveedorId);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    cargarPrecios();
    if (fila < tablaPrecios.getRowCount()) {
      tablaPrecios.setRowSelectionInterval(fila, fila);
    }
  }

  /**
   * Prefills a price record from the selected row: column 5 as price, column 6 as secondary price
   * only when it holds a value, and columns 7 and 8 as reference and observation, with null read
   * as an empty string.
   */
  private void modificarPrecio(ActionEvent e) {
    int fila = tablaPrecios.getSelectedRow();
    PrecioProveedor datos = new PrecioProveedor();
    datos.productId = (Integer) resultados.getExtra(fila, "id");
    datos.supplierId = proveedorId;
    datos.price = resultados.getBigDecimal(fila, 5);
    if (resultados.tieneAlgo(fila, 6)) {
      datos.secondaryPrice = resultados.getBigDecimal(fila, 6);
    }
    datos.reference = resultados.get(fila, 7) == null ? "" : "" + resultados.get(fila, 7);
    datos.observation = resultados.get(fila, 8) == null ? "" : "" + resultados.get(fila, 8);

    PurchasePriceDialog dialogoPrecio = new PurchasePriceDialog(this, true, datos, 4);
    // A null result means the price dialog was closed without confirming, so nothing is saved.
    if (dialogoPrecio.getResult() == null) {
      return;
    }

    datos = dialogoPrecio.getResult();

    try {
      AppContext.CatalogService.updateSupplierPrice(AppContext.Session, datos);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // Reselects the row at the same index after the reload.
    cargarPrecios();
    tablaPrecios.setRowSelectionInterval(fila, fila);
  }

  /**
   * Picks a product, asks for its price with a record holding only the product and supplier ids,
   * and inserts it for the supplier of the last query; cancelling either dialog stops without
   * saving.
   */
  private void agregarProducto(ActionEvent e) {
    ProductSearchDialog dialogoProducto = new ProductSearchDialog(this, true);
    if (dialogoProducto.getSelectedProduct() == null) {
      return;
    }

    Product2 producto = dialogoProducto.getSelectedProduct();
    PrecioProveedor datos = new PrecioProveedor();
    datos.productId = producto.id;
    datos.supplierId = proveedorId;

    PurchasePriceDialog dialogoPrecio = new PurchasePriceDialog(this, true, datos, 3);
    if (dialogoPrecio.getResult() == null) {
      return;
    }

    datos = dialogoPrecio.getResult();

    try {
      AppContext.CatalogService.insertSupplierPrice(AppContext.Session, datos);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    cargarPrecios();
    actualizarEstado();
  }

  /**
   * Refreshes the buttons and, when the code filter is turned on, puts the cursor in the text
   * field.
   */
  private void codigoCambiado(ItemEvent e) {
    actualizarEstado();
    if (checkCodigo.isSelected()) {
      textoField.requestFocus();
    }
  }

  private void textoIngresado(ActionEvent e) {
    consultar();
  }

  /**
   * Only replaces the stored classification; the list is not reloaded, and the new one applies at
   * the next query.
   */
  private void buscarClasificacion(ActionEvent e) {
    ClassificationListDialog dialogo = new ClassificationListDialog(this, true);
    if (dialogo.getSelectedValue() == null) {
      return;
    }

    clasificacion = dialogo.getSelectedValue();
    clasificacionField.setText(clasificacion.name);
  }
}
