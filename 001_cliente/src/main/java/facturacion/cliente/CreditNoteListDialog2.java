/*
 * Shows a dialog that lists received credit notes, filtered by branch, issue period, supplier and
 * modality, with the lines of the selected note shown below the list. Each "..." button opens a
 * picker, stores the chosen value in a field and ticks the matching checkbox. Consultar turns the
 * ticked filters into arguments for ReportService.listCreditNotes, keeps the returned Informe in
 * resultados and fills the list and totals tables from it. Clicking a row, or releasing a key on
 * the list, loads that row's note through DataAccess into notaSeleccionada and refills the detail
 * table; a double click also opens the note in ConsultaNotaCreditoProveedor. Exportar is enabled
 * only once resultados holds a result.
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
import java.math.BigDecimal;
import java.util.Vector;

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
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Handles its own button, checkbox, key and mouse events; each handler routes the event by
 * comparing its source with the fields below.
 */
public class      CreditNoteListDialog2
extends           JDialog
implements        ActionListener, ItemListener, KeyListener, MouseListener
{
    /**
     * Last supplier picked with the "..." button. It stays null until one is chosen, and
     * supplierChecked unticks checkProveedor while it is null, so query reads proveedor.id only
     * after a pick.
     */
    private Supplier2 proveedor;
    /**
     * Last issue period picked. It is passed to the query only while checkPeriodo is ticked, and
     * it is handed back to the period picker as its starting value.
     */
    private Periodo      periodo;
    /**
     * Last branch picked through SeleccionSucursalDialog. Its id becomes the branch filter while
     * checkSucursal is ticked.
     */
    private Sucursal sucursal;
    /**
     * Result of the last successful query, or null before one. Its row indexes are those of
     * tablaListado, which loadDetail relies on to read the id in column 2 and the Tipo and
     * IdProveedor extras.
     */
    private Informe     resultados;
    /**
     * Note shown in the detail table, or null. Its id, type and supplierId also act as a cache
     * key, so selecting the same row again does not fetch the note a second time.
     */
    private Invoice notaSeleccionada;
    private JButton        botonConsultar;
    private JButton        botonPeriodo;    
    private JButton        botonExportar;
    private ButtonGroup    grupoModalidad;
    private JButton        botonProveedor;
    private JButton        botonSucursal;
    private JCheckBox      checkPeriodo;
    private JCheckBox          checkProveedor;
    private JCheckBox      checkSucursal;
    private JLabel         etiquetaModalidad;
    private JPanel         panelPrincipal;
    private JPanel         panelOpciones;
    private JPanel         panelFiltros;
    private JPanel         panelListado;
    private JPanel         panelDetalle;
    private JPanel         panelModalidad;
    private JScrollPane    scrollTotales;
    private JScrollPane    scrollDetalle;
    private JRadioButton   radioAnulada;
    private JRadioButton       radioCantidad;
    private JRadioButton   radioDevolucion;
    private JRadioButton   radioFechaError;
    private JRadioButton       radioPrecio;
    private JRadioButton   radioTodas;
    private JScrollPane    scrollListado;
    private JTable         tablaDetalle;
    private JTable         tablaListado;
    private JTable         tablaTotales;
    private JTextField     campoPeriodo;
    private JTextField         campoProveedor;
    private JTextField     campoSucursal;


  /**
   * Builds the widgets and disables Exportar, because resultados is still null, before handing the
   * dialog to UtilI.showWindow.
   */
  public CreditNoteListDialog2(JFrame parent, boolean modal)
  {
    super(parent,modal);
    buildComponents();

    refreshButtons();
    UtilI.showWindow(this);
  }

  /**
   * Exportar is usable only after a query has stored a result.
   */
  private void refreshButtons()
  {
    botonExportar.setEnabled(resultados!=null);  }

  // ----------------------------------------------------------------------------------------- LAYOUT
  private void buildComponents()
  {
    // Creates every widget first, then configures and nests them. The filters sit at absolute
    // positions on the west of the top panel with the totals table on its east, the note list
    // takes the centre and the detail table the bottom.
    grupoModalidad= new ButtonGroup();
    panelPrincipal= new JPanel();
    panelOpciones= new JPanel();
    scrollTotales= new JScrollPane();
    tablaTotales= new JTable();
    panelFiltros= new JPanel();
    botonProveedor= new JButton();
    campoProveedor= new JTextField();
    botonPeriodo= new JButton();
    campoPeriodo= new JTextField();
    botonExportar= new JButton();
    botonConsultar= new JButton();
    checkPeriodo= new JCheckBox();
    checkProveedor= new JCheckBox();
    checkSucursal= new JCheckBox();
    campoSucursal= new JTextField();
    botonSucursal= new JButton();
    etiquetaModalidad= new JLabel();
    panelModalidad= new JPanel();
    radioAnulada= new JRadioButton();
    radioDevolucion= new JRadioButton();
    radioCantidad= new JRadioButton();
    radioPrecio= new JRadioButton();
    radioFechaError= new JRadioButton();
    radioTodas= new JRadioButton();
    panelListado= new JPanel();
    scrollListado= new JScrollPane();
    tablaListado= new JTable();
    panelDetalle= new JPanel();
    scrollDetalle= new JScrollPane();
    tablaDetalle= new JTable();

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Listado de Notas de Crédito recibidas");
    panelPrincipal.setPreferredSize(new Dimension(792, 510));
    panelPrincipal.setLayout(new BorderLayout());

    panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    panelOpciones.setPreferredSize(new Dimension(493, 183));
    panelOpciones.setLayout(new BorderLayout());

    scrollTotales.setPreferredSize(new Dimension(225, 402));
    // Each table starts with an empty model; UtilI.fillTable later replaces its contents after a
    // query or a selection.
    tablaTotales.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
    scrollTotales.setViewportView(tablaTotales);

    panelOpciones.add(scrollTotales, BorderLayout.EAST);

    panelFiltros.setLayout(new AbsoluteLayout());

    botonProveedor.setText("...");
    // The dialog registers itself on each button and checkbox; actionPerformed and
    // itemStateChanged then dispatch by source.
    botonProveedor.addActionListener(this);
    panelFiltros.add(botonProveedor, new AbsoluteConstraints(432, 63, -1, -1));

    campoProveedor.setEditable(false);
    panelFiltros.add(campoProveedor, new AbsoluteConstraints(144, 63, 288, -1));

    botonPeriodo.setText("...");
    botonPeriodo.addActionListener(this);
    panelFiltros.add(botonPeriodo, new AbsoluteConstraints(315, 36, -1, -1));

    campoPeriodo.setEditable(false);
    panelFiltros.add(campoPeriodo, new AbsoluteConstraints(144, 36, 171, -1));

    botonExportar.setText("Exportar");
    botonExportar.addActionListener(this);
    panelFiltros.add(botonExportar, new AbsoluteConstraints(99, 126, -1, -1));

    botonConsultar.setText("Consultar");
    botonConsultar.addActionListener(this);
    panelFiltros.add(botonConsultar, new AbsoluteConstraints(9, 126, -1, -1));

    checkPeriodo.setText("Período Emisión");
    checkPeriodo.addItemListener(this);
    panelFiltros.add(checkPeriodo, new AbsoluteConstraints(9, 36, -1, -1));

    checkProveedor.setText("Proveedor");
    checkProveedor.addItemListener(this);
    panelFiltros.add(checkProveedor, new AbsoluteConstraints(9, 63, -1, -1));

    checkSucursal.setText("Sucursal");
    checkSucursal.addItemListener(this);
    panelFiltros.add(checkSucursal, new AbsoluteConstraints(9, 9, -1, -1));

    campoSucursal.setEditable(false);
    panelFiltros.add(campoSucursal, new AbsoluteConstraints(144, 9, 171, -1));

    botonSucursal.setText("...");
    botonSucursal.addActionListener(this);
    panelFiltros.add(botonSucursal, new AbsoluteConstraints(315, 9, -1, -1));

    etiquetaModalidad.setText("Modalidad:");
    panelFiltros.add(etiquetaModalidad, new AbsoluteConstraints(27, 95, -1, -1));

    // Alignment 0 is FlowLayout.LEFT, with a 2-pixel horizontal gap and no vertical gap.
    panelModalidad.setLayout(new FlowLayout(0, 2, 0));

    // All six modality radios share grupoModalidad, so only one can be selected. "todas" starts
    // selected and makes query send no modality filter.
    grupoModalidad.add(radioAnulada);
    radioAnulada.setText("anul");
    panelModalidad.add(radioAnulada);

    grupoModalidad.add(radioDevolucion);
    radioDevolucion.setText("devolución");
    panelModalidad.add(radioDevolucion);

    grupoModalidad.add(radioCantidad);
    radioCantidad.setText("cantidad");
    panelModalidad.add(radioCantidad);

    grupoModalidad.add(radioPrecio);
    radioPrecio.setText("precio");
    panelModalidad.add(radioPrecio);

    grupoModalidad.add(radioFechaError);
    radioFechaError.setText("f.err.");
    panelModalidad.add(radioFechaError);

    grupoModalidad.add(radioTodas);
    radioTodas.setSelected(true);
    radioTodas.setText("todas");
    panelModalidad.add(radioTodas);

    panelFiltros.add(panelModalidad, new AbsoluteConstraints(135, 90, 414, 27));
    panelOpciones.add(panelFiltros, BorderLayout.WEST);

    panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

    panelListado.setBorder(BorderFactory.createTitledBorder(null, "Listado de Notas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    panelListado.setLayout(new BorderLayout());

    tablaListado.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
    // The key and mouse listeners on the list are what load the detail of the selected note.
    tablaListado.addKeyListener(this);
    tablaListado.addMouseListener(this);
    scrollListado.setViewportView(tablaListado);

    panelListado.add(scrollListado, BorderLayout.CENTER);

    panelPrincipal.add(panelListado, BorderLayout.CENTER);

    panelDetalle.setBorder(BorderFactory.createTitledBorder("Detalle de la Nota"));
    panelDetalle.setPreferredSize(new Dimension(468, 130));
    panelDetalle.setLayout(new BorderLayout());

    tablaDetalle.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
    scrollDetalle.setViewportView(tablaDetalle);

    panelDetalle.add(scrollDetalle, BorderLayout.CENTER);

    panelPrincipal.add(panelDetalle, BorderLayout.SOUTH);

    getContentPane().add(panelPrincipal, BorderLayout.CENTER);

    pack();
  }

  // ---------------------------------------------------------------------------------------- ESCUCHA
  public void actionPerformed(ActionEvent ev)
  {
    if      (ev.getSource()==botonProveedor)        selectSupplier(ev);
    else if (ev.getSource()==botonPeriodo)        selectPeriod(ev);
    else if (ev.getSource()==botonExportar)    exportReport(ev);
    else if (ev.getSource()==botonConsultar)        query(ev);
    else if (ev.getSource()==botonSucursal)        selectBranch(ev);
  }

  public void itemStateChanged(ItemEvent ev)
  {
    if      (ev.getSource()==checkPeriodo)  periodChecked(ev);
    else if (ev.getSource()==checkProveedor)  supplierChecked(ev);
    else if (ev.getSource()==checkSucursal) branchChecked(ev);
  }

  public void keyPressed(KeyEvent ev)
  {
  }

  public void keyTyped(KeyEvent ev)
  {
  }

  public void keyReleased(KeyEvent ev)
  {
    // Acting on release means the table has already moved its selection for navigation keys, so
    // loadDetail reads the new row.
    if (ev.getSource()==tablaListado)
      tableKeyReleased(ev);
  }

  public void mouseClicked(MouseEvent ev)
  {
    // A click event arrives after press and release, by which point the table has updated its
    // selection.
    if (ev.getSource()==tablaListado)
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
  private void loadDetail()
  {
    // A row of -1 means nothing is selected. Both that and a missing result clear the detail
    // instead of reading from resultados.
    int numeroFila= tablaListado.getSelectedRow();
    if (resultados==null || numeroFila==-1)
    { notaSeleccionada= null;
      fillDetail();
      return;
    }

    // The id comes from visible column 2, while type and supplier come from hidden extras. The
    // cache check below treats a row with the same id but another supplier as a different note.
    int id= ((Integer)resultados.get(numeroFila,2)).intValue();
    int tipo= ((Integer)resultados.getExtra(numeroFila,"Tipo")).intValue();
    int idProveedor= ((Integer)resultados.getExtra(numeroFila,"IdProveedor")).intValue();

    if (notaSeleccionada!=null && notaSeleccionada.id==id && notaSeleccionada.type==tipo && notaSeleccionada.supplierId==idProveedor)
      return; // ya se cargo anteriormente este documento para el detalle

    // If the fetch fails, the error is shown and the previous note and detail stay on screen.
    try { notaSeleccionada= AppContext.DataAccess.getCreditNote( AppContext.Session,id,tipo,idProveedor); }
    catch(Exception ex) { UtilI.showError(this,ex); return; }

    fillDetail();
  }


  private void fillDetail()
  {
    // Builds the detail report: the quantity and unit-price columns get their own column types,
    // and every column except the item text gets number formatting.
    String[] cols= { "Cantidad","Ítem","Precio Unit.","% desc","Total" };
    Informe data= new Informe(cols);
    data.setTipoCol(0, Informe.COL_CANT);
    data.setTipoCol(2, Informe.COL_PREC);
    data.formatearCifras(new int[] { 0,2,3,4 });

    // With no note, the table is filled with headers only, which clears any earlier lines.
    if (notaSeleccionada==null)
    {
      // Relative widths, one per column, adding up to 100.
      int[] ancho= { 11, 60, 11, 7,         11 };
      UtilI.fillTable(tablaDetalle, ancho, data);
      return;
    }

    Vector<DocumentLine> lineas= notaSeleccionada.getLines();
    // One row per document line, with five cells matching cols.
    Object[][] datos= new Object[ lineas.size() ][5];

    for(int i=0; i<lineas.size(); ++i)
    {
      DocumentLine unDetalle= lineas.get(i);
      // Lines whose product type has no quantity, according to Product2.hasQuantity, get empty
      // quantity and price cells.
      if (Product2.hasQuantity( unDetalle.lineType))
      {
        datos[i][0]= unDetalle.quantity;
        datos[i][2]= unDetalle.unitPrice;
      }
      else datos[i][2]= datos[i][0]= "";

      datos[i][1]= unDetalle.description;

      //  si el producto tiene distinto nombre que el producto lógico, lo informa
      String itemNombre= "";
      // If the catalog lookup fails, the error is shown and the method returns before setDatos, so
      // the table keeps its previous contents.
      try { itemNombre=AppContext.CatalogService.getProductName( AppContext.Session, unDetalle.productId); }
      catch(Exception ex) { UtilI.showError(this,ex); return; }

      // The comparison ignores case, so "Tornillo" against "TORNILLO" gets no mark; any other
      // difference in wording adds the "(*)" prefix.
      if (!itemNombre.equalsIgnoreCase(unDetalle.description))
        datos[i][1]= "(*)" + unDetalle.description;

      datos[i][3]= "";
      // compareTo ignores scale, so a stored 0.00 counts as no discount and leaves the cell empty,
      // whereas equals against 0 would not match it.
      if (unDetalle.discountPercent.compareTo( new BigDecimal("0"))!=0)
        datos[i][3]= Util.getCifraConPuntos(unDetalle.discountPercent,0) + "%";

      datos[i][4]= unDetalle.total;
    } // for
    data.setDatos(datos);

    int[] ancho= { 11, 60, 11, 7, 11 };
    UtilI.fillTable(tablaDetalle, ancho, data);
  }


  // ---------------------------------------------------------------------------------------- ESCUCHA
  private void tableClicked(MouseEvent ev)
  {
    loadDetail();
    // The detail is loaded on every click. Only a double click with a note loaded also opens it in
    // ConsultaNotaCreditoProveedor, passing its id, type and supplier.
    if (ev.getClickCount()==2 && notaSeleccionada!=null)
    {
      new ConsultaNotaCreditoProveedor( this, false, notaSeleccionada.id, notaSeleccionada.type, notaSeleccionada.supplierId);
    }
  }

  private void tableKeyReleased(KeyEvent ev)
  {
    // Keyboard moves change the selected row, so the detail is reloaded and the buttons are
    // re-evaluated.
    loadDetail();
    refreshButtons();
  }

  /**
   * Reachable only while Exportar is enabled, which means after a query has stored resultados. The
   * report is exported under the given HTML file name.
   */
  private void exportReport(ActionEvent ev)
  { try { resultados.exportar(this,"Informe_ListadoNotasCreditoCompra.html"); }
    catch(Exception e) { UtilI.showError(this,e); }
  }

  private void supplierChecked(ItemEvent ev)
  {
    // Ticking the box without a chosen supplier is undone at once. The undo fires this listener
    // again with the box already clear, so it stops there.
    if (proveedor==null) checkProveedor.setSelected(false);
  }

  private void periodChecked(ItemEvent ev)
  {
    // Same rule for the period: the box cannot stay ticked before a period is chosen.
    if (periodo==null) checkPeriodo.setSelected(false);
  }

  private void selectPeriod(ActionEvent ev)
  {
    //  el checkbox.selected no cambia solo. para configurar el selected hacer setSelected(valor)
    VObtPeriodo            seleccion= new VObtPeriodo(this,null,periodo);
    // A null result means the picker was closed without a choice, so the previous period and
    // checkbox are left as they were.
    if (seleccion.get()==null)
      return;
    // The period is stored before the box is ticked, because ticking runs periodChecked, which
    // would untick the box again while periodo is null.
    periodo= seleccion.get();
    campoPeriodo.setText(""+periodo);
    checkPeriodo.setSelected(true);
  }

  private void query(ActionEvent ev)
  {
    // An id of -1 and a null period mean the filter is not applied. Each value is read only when
    // its box is ticked, and the checked handlers allow that only once a value exists.
    int proveedorId= -1;
    Periodo per= null;
    if (checkProveedor.isSelected())
      proveedorId= proveedor.id;
    if (checkPeriodo.isSelected())
      per= periodo;

    int sucursalId= -1;
    if (checkSucursal.isSelected())
      sucursalId= sucursal.id;

    // The radios are tested in turn. With "todas" selected none of them matches and modality stays
    // -1; choosing "precio", for example, sends Invoice.MODALITY_PRICE.
    int modalidad= -1;
    if (radioAnulada.isSelected())           modalidad= Invoice.MODALITY_CANCELLATION;
    else if (radioCantidad.isSelected())     modalidad= Invoice.MODALITY_QUANTITY;
    else if (radioDevolucion.isSelected())   modalidad= Invoice.MODALITY_RETURN;
    else if (radioPrecio.isSelected())       modalidad= Invoice.MODALITY_PRICE;
    else if (radioFechaError.isSelected())   modalidad= Invoice.MODALITY_ERROR;
    // If the service fails, the error is shown and the previous result and tables remain
    // unchanged.
    try { resultados= AppContext.ReportService.listCreditNotes( AppContext.Session, 0,proveedorId,per,null,sucursalId,modalidad); }
    catch(Exception ex) { UtilI.showError(this,ex); return; }

    // Ten relative column widths for the result, adding up to 100.
    int[] ancho= { 8, 9,     8,   19,           11,         9,9,9,9,9  };
    UtilI.fillTable(tablaListado, ancho, resultados);

    // Moves the view to a very large y position so that the end of the list is in view after
    // filling.
    JViewport  hola= scrollListado.getViewport();
    hola.setViewPosition(new Point(0, 1000000));

    int[] ancho2= { 60, 40 };
    // The totals table is filled from the summary report carried by the same result;
    // refreshButtons then enables Exportar.
    UtilI.fillTable(tablaTotales, ancho2, resultados.getInfTotales());
    refreshButtons();
  }

  private void selectSupplier(ActionEvent ev)
  {
    // The modal selector returns only when it is closed; getSelected is null if nothing was
    // chosen.
    SupplierSelectDialog  selectDialog= new SupplierSelectDialog(this,true);

    if (selectDialog.getSelected()==null)
      return;
    // Assigned before checkProveedor is ticked, so supplierChecked finds a supplier and leaves the
    // box ticked.
    proveedor= (Supplier2)selectDialog.getSelected();
    campoProveedor.setText(proveedor.name);
    checkProveedor.setSelected(true);
  }
  private void branchChecked(ItemEvent ev)
  {
    // Same rule as for supplier and period: the box cannot stay ticked before a branch is chosen.
    if (sucursal==null) checkSucursal.setSelected(false);
  }

  private void selectBranch(ActionEvent ev)
  {
    SeleccionSucursalDialog  selectDialog= new SeleccionSucursalDialog(this,true);
    if (selectDialog.obtenerSucursal()==null)
      return;
    // Stored before the box is ticked, for the same reason as in selectSupplier.
    sucursal= (Sucursal)selectDialog.obtenerSucursal();
    campoSucursal.setText(sucursal.nombre);
    checkSucursal.setSelected(true);
  }

}
