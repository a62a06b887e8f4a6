/*
 * Lets the user pick sales notes from a list and returns each one as a CreditNote typed
 * SALES_NOTE. The note list is loaded once into allNotas. applyFilters rebuilds filteredNotas from
 * it using the number and purchase-order fields and the client, period and seller checkboxes, then
 * redraws tablaNotas, so a table row index is used as a filteredNotas row index. Selecting a row
 * fetches that note and shows its lines in tablaDetalle. Enter, a double click, the Accept button,
 * or Enter in either search field fills selectedResults and disposes the dialog, after which
 * callers read getSelectedNota or getSelectedNotas.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.NotaVenta;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for every control; each callback compares the event source with the
 * fields and forwards to a private handler.
 */
public class SalesNoteSelectDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
  /**
   * Client chosen with the filter button; null until one is picked, and chkCliente is forced back
   * off while it is null.
   */
  private Client selectedCliente;
  /**
   * Date range for the issue-date filter; chkPeriodo follows the same null rule as chkCliente.
   */
  private Periodo selectedPeriodo;
  /**
   * Seller for the seller filter; chkVendedor cannot stay checked while this is null.
   */
  private Seller selectedVendedor;
  /**
   * allNotas is the full list from loadNotas and is only read afterwards; filteredNotas is the
   * subset shown in tablaNotas, and both start as the same object.
   */
  private Informe allNotas, filteredNotas;
  /**
   * Note whose lines fill tablaDetalle; kept so that reselecting the same number skips the fetch.
   */
  private NotaVenta selectedNota;
  /**
   * CreditNote results appended by the accept paths; never cleared, and handed to callers as is.
   */
  private Vector selectedResults = new Vector();
  /**
   * Read only by selectByOrdenCompra, where it decides whether several notes sharing one purchase
   * order may all be returned.
   */
  private boolean allowMultiple = false;
  private javax.swing.JButton btnAceptar;
  private javax.swing.JButton btnCliente;
  private javax.swing.JButton btnPeriodo;
  private javax.swing.JButton btnVendedor;
  private javax.swing.JCheckBox chkCliente;
  private javax.swing.JCheckBox chkPeriodo;
  private javax.swing.JCheckBox chkVendedor;
  private javax.swing.JLabel lblNumero;
  private javax.swing.JLabel lblLista;
  private javax.swing.JLabel lblOrdenCompra;
  private javax.swing.JPanel panelPrincipal;
  private javax.swing.JPanel panelLista;
  private javax.swing.JPanel panelBotones;
  private javax.swing.JPanel panelFiltros;
  private javax.swing.JScrollPane scrollDetalle;
  private javax.swing.JPanel panelDetalle;
  private javax.swing.JScrollPane scrollLista;
  private javax.swing.JTable tablaDetalle;
  private javax.swing.JTable tablaNotas;
  private javax.swing.JTextField txtCliente;
  private javax.swing.JTextField txtNumero;
  private javax.swing.JTextField txtOrdenCompra;
  private javax.swing.JTextField txtPeriodo;
  private javax.swing.JTextField txtVendedor;


  public SalesNoteSelectDialog(JDialog parent, boolean modal)
  {
    super(parent, modal);
    initialize();
  }

  /**
   * Same as the two-argument constructor, but records allowMultiple before initialize runs.
   */
  public SalesNoteSelectDialog(JDialog parent, boolean modal, boolean allowMultiple)
  {
    super(parent, modal);
    this.allowMultiple = allowMultiple;
    initialize();
  }

  /**
   * Listeners are attached only after buildComponents has created the table and fields, and
   * updateAcceptButton runs first so Accept starts disabled. If loadNotas fails, the error has
   * already been shown and the dialog is disposed before UtilI.showWindow is reached.
   */
  private void initialize()
  {
    buildComponents();
    updateAcceptButton();

    tablaNotas.getSelectionModel().addListSelectionListener(new NotaSelectionListener(this));
    txtNumero.getDocument().addDocumentListener(new SearchDocumentListener(this));
    txtOrdenCompra.getDocument().addDocumentListener(new SearchDocumentListener(this));
    if (!loadNotas()) {
        dispose();
        return;
    }

    txtNumero.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Accept is enabled only while tablaNotas has a selected row; -1 means none.
   */
  final void updateAcceptButton()
  {
    int selectedRow = tablaNotas.getSelectedRow();
    btnAceptar.setEnabled(selectedRow != -1);
  }

  /**
   * Loads the full note for the selected table row, taking the note number from column 1 of
   * filteredNotas. With no row or no list, selectedNota is cleared and the detail table is
   * emptied.
   */
  final void onNotaSelected()
  {
    int row = tablaNotas.getSelectedRow();
    if (filteredNotas == null || row == -1) {
      selectedNota = null;
      fillDetalle();
      return;
    }
    long notaId = filteredNotas.getLong(row, 1);
    int tipo = DocumentTypes.SALES_NOTE;
    // Same number and type as the note already shown, so there is nothing to fetch or redraw.
    if (selectedNota != null && selectedNota.number == notaId && selectedNota.documentType == tipo) {
      return;
    }
    try {
      selectedNota = AppContext.DataAccess.getNotaVenta(AppContext.Session, notaId, tipo);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    fillDetalle();
  }

  /**
   * Renders selectedNota's lines into tablaDetalle as seven columns: label, quantity, code,
   * description, unit price, discount and total. With no note, only the headers are shown.
   */
  private void fillDetalle()
  {
    String[] columns = {" ", "Cantidad", "Codigo", "Descripción", "Precio U.", "desc", "Total"};
    Informe detalles = new Informe(columns);
    detalles.setTipoCol(1, Informe.COL_CANT);
    detalles.setTipoCol(4, Informe.COL_PREC);
    detalles.formatearCifras(new int[]{1, 4, 5, 6});
    if (selectedNota == null) {
      int[] widths = {5, 9, 13, 45, 10, 8, 10};
      UtilI.fillTable(tablaDetalle, widths, detalles);
      return;
    }
    Vector lineas = selectedNota.getLines();
    Object[][] data = new Object[lineas.size()][7];
    for (int i = 0; i < lineas.size(); i++) {
      DocumentLine linea = (DocumentLine)lineas.get(i);
      // Product lines get a running label, e.g. the third line (i = 2) shows "3.-", plus quantity,
      // unit price at the note's decimals, and total.
      if (Product2.isProduct(linea.lineType)) {
        data[i][0] = i + 1 + ".-";
        data[i][1] = linea.quantity;
        data[i][4] = Util.formatPrice(linea.unitPrice, selectedNota.decimals, Informe.N_DEC_MIN_VISTOS_PREC);
        data[i][6] = Util.getSValorTotalPantalla(linea.total, selectedNota.decimals);
      } else {
        data[i][4] = data[i][1] = "";
        if (linea.lineType == 2) {
          data[i][0] = "DES";
          data[i][6] = "-" + Util.getSValorTotalPantalla(linea.total, selectedNota.decimals);
        } else {
          data[i][0] = "REC";
          data[i][6] = Util.getSValorTotalPantalla(linea.total, selectedNota.decimals);
        }
      }
      String codigo;
      String nombre;
      try {
        // Code and catalogue name are fetched for each line; if either lookup fails, the error is
        // shown and the method returns before setDatos, so tablaDetalle is not refilled.
        codigo = AppContext.CatalogService.getProductCode(AppContext.Session, linea.productId);
        nombre = AppContext.CatalogService.getProductName(AppContext.Session, linea.productId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      data[i][2] = codigo;
      data[i][3] = linea.description;
      // A description that differs from the catalogue name, ignoring case, gets a (*) prefix.
      if (!nombre.equalsIgnoreCase(linea.description)) {
        data[i][3] = "(*)" + linea.description;
      }
      data[i][5] = "";
      // A non-zero percentage discount takes precedence over an amount discount and is shown with
      // a minus sign, no decimals and a % sign; when both are zero the column stays blank.
      if (linea.discountPercent.compareTo(java.math.BigDecimal.ZERO) != 0) {
        data[i][5] = "-" + Util.getCifraConPuntos(linea.discountPercent, 0) + "%";
      } else if (linea.discountAmount.compareTo(java.math.BigDecimal.ZERO) != 0) {
        data[i][5] = "-" + Util.formatPrice(linea.discountAmount, selectedNota.decimals, Informe.N_DEC_MIN_VISTOS_PREC);
      }
    }
    detalles.setDatos(data);
    int[] widths = {5, 9, 13, 45, 10, 8, 10};
    UtilI.fillTable(tablaDetalle, widths, detalles);
  }
  /**
   * Creates every control and places it at absolute coordinates; the dialog registers itself as
   * action, item, key and mouse listener on the fields, buttons, checkboxes and notes table.
   */
  private void buildComponents()
  {
    panelPrincipal = new javax.swing.JPanel();
    panelDetalle = new javax.swing.JPanel();
    scrollDetalle = new javax.swing.JScrollPane();
    tablaDetalle = new javax.swing.JTable();
    lblNumero = new javax.swing.JLabel();
    txtNumero = new javax.swing.JTextField();
    lblLista = new javax.swing.JLabel();
    lblOrdenCompra = new javax.swing.JLabel();
    txtOrdenCompra = new javax.swing.JTextField();
    panelFiltros = new javax.swing.JPanel();
    btnVendedor = new javax.swing.JButton();
    btnCliente = new javax.swing.JButton();
    txtCliente = new javax.swing.JTextField();
    btnPeriodo = new javax.swing.JButton();
    txtPeriodo = new javax.swing.JTextField();
    txtVendedor = new javax.swing.JTextField();
    chkCliente = new javax.swing.JCheckBox();
    chkPeriodo = new javax.swing.JCheckBox();
    chkVendedor = new javax.swing.JCheckBox();
    panelLista = new javax.swing.JPanel();
    scrollLista = new javax.swing.JScrollPane();
    tablaNotas = new javax.swing.JTable();
    panelBotones = new javax.swing.JPanel();
    btnAceptar = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Seleccione Nota de Venta");
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
    panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelDetalle.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de la Nota de Venta seleccionada", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    panelDetalle.setAlignmentX(0.0F);
    panelDetalle.setAlignmentY(0.0F);
    panelDetalle.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 155));
    panelDetalle.setMinimumSize(new java.awt.Dimension(35, 155));
    panelDetalle.setPreferredSize(new java.awt.Dimension(464, 115));
    panelDetalle.setLayout(new java.awt.BorderLayout());

    // Both tables start with an empty model that has no columns; their contents are set later
    // through UtilI.fillTable.
    tablaDetalle.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    scrollDetalle.setViewportView(tablaDetalle);

    panelDetalle.add(scrollDetalle, BorderLayout.CENTER);

    panelPrincipal.add(panelDetalle, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 369, 765, 126));

    lblNumero.setText("Busque por N° de Nota Venta, o Nombre Cliente :");
    panelPrincipal.add(lblNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    txtNumero.addActionListener(this);
    txtNumero.addKeyListener(this);

    panelPrincipal.add(txtNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 108, -1));

    lblLista.setText("o seleccione de la lista :");
    panelPrincipal.add(lblLista, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

    lblOrdenCompra.setText("o Número de Orden de Compra:");
    panelPrincipal.add(lblOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

    txtOrdenCompra.addActionListener(this);
    txtOrdenCompra.addKeyListener(this);

    panelPrincipal.add(txtOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 108, -1));

    panelFiltros.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtros"));
    panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    btnVendedor.setText("...");
    btnVendedor.addActionListener(this);

    panelFiltros.add(btnVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 81, -1, -1));

    btnCliente.setText("...");
    btnCliente.addActionListener(this);

    panelFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 27, -1, -1));

    txtCliente.setEditable(false);

    panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 27, 288, -1));

    btnPeriodo.setText("...");
    btnPeriodo.addActionListener(this);

    panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 54, -1, -1));

    txtPeriodo.setEditable(false);

    panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 54, 171, -1));

    txtVendedor.setEditable(false);

    panelFiltros.add(txtVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 81, 288, -1));

    chkCliente.setText("Cliente");
    chkCliente.addItemListener(this);

    panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

    chkPeriodo.setText("Período Emisión");
    chkPeriodo.addItemListener(this);

    panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

    chkVendedor.setText("Vendedor");
    chkVendedor.addItemListener(this);

    panelFiltros.add(chkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

    panelPrincipal.add(panelFiltros, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 0, 495, 117));

    panelLista.setLayout(new java.awt.BorderLayout());

    tablaNotas.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    tablaNotas.addMouseListener(this);
    tablaNotas.addKeyListener(this);

    scrollLista.setViewportView(tablaNotas);

    panelLista.add(scrollLista, BorderLayout.CENTER);

    panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);

    panelBotones.add(btnAceptar);

    panelLista.add(panelBotones, BorderLayout.SOUTH);

    panelPrincipal.add(panelLista, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, 765, 234));

    getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 795, 500));

    pack();
  }

  /**
   * Enter in txtNumero or txtOrdenCompra fires an action event, which is how those fields trigger
   * a direct selection.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == txtNumero) {
      selectByNumero(e);
    } else if (e.getSource() == txtOrdenCompra) {
      selectByOrdenCompra(e);
    } else if (e.getSource() == btnVendedor) {
      chooseVendedor(e);
    } else if (e.getSource() == btnCliente) {
      chooseCliente(e);
    } else if (e.getSource() == btnPeriodo) {
      choosePeriodo(e);
    } else if (e.getSource() == btnAceptar) {
      onAccept(e);
    }
  }

  /**
   * Item events also fire when code calls setSelected and the state changes, so the choose methods
   * rely on this path to run applyFilters after ticking a checkbox.
   */
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    if (e.getSource() == chkCliente) {
      onClienteToggled(e);
    } else if (e.getSource() == chkPeriodo) {
      onPeriodoToggled(e);
    } else if (e.getSource() == chkVendedor) {
      onVendedorToggled(e);
    }
  }

  /**
   * The Down arrow in either search field moves into the list, and Enter in the table accepts.
   */
  @Override
  public void keyPressed(KeyEvent e)
  {
    if (e.getSource() == txtNumero) {
      moveSelectionDown(e);
    } else if (e.getSource() == txtOrdenCompra) {
      moveSelectionDownFromField(e);
    } else if (e.getSource() == tablaNotas) {
      onTableEnter(e);
    }
  }

  @Override
  public void keyReleased(KeyEvent e)
  {
    if (e.getSource() == tablaNotas) {
      onTableKeyReleased(e);
    }
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (e.getSource() == tablaNotas) {
      onTableDoubleClick(e);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * A box ticked with no seller chosen is unticked at once; that fires this handler again, which
   * then changes nothing. Otherwise ticking or unticking reapplies the filters, and applyFilters
   * reads the checkbox state itself.
   */
  private void onVendedorToggled(ItemEvent e)
  {
    if (selectedVendedor == null) {
      chkVendedor.setSelected(false);
    } else {
      applyFilters();
    }
  }
  /**
   * Opens the seller picker, and a cancelled pick changes nothing. Ticking the box runs
   * applyFilters through onVendedorToggled; if the box was already ticked, no item event would
   * fire, so applyFilters is called directly.
   */
  private void chooseVendedor(ActionEvent e)
  {
    SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
    if (dialog.getSelected() == null) return;
    selectedVendedor = (Seller)dialog.getSelected();
    txtVendedor.setText(selectedVendedor.person.name);
    if (!chkVendedor.isSelected()) {
      chkVendedor.setSelected(true);
    } else {
      applyFilters();
    }
  }
  /**
   * Accepts only on exactly two clicks and with a note already loaded.
   */
  private void onTableDoubleClick(MouseEvent e)
  {
    if ((e.getClickCount() != 2) || (selectedNota == null)) return;
    acceptSelection();
  }

  private void onTableKeyReleased(KeyEvent evt)
  {
    updateAcceptButton();
  }

  /**
   * Applies the same rule as onVendedorToggled to the client checkbox.
   */
  private void onClienteToggled(ItemEvent e)
  {
    if (selectedCliente == null) {
      chkCliente.setSelected(false);
    } else {
      applyFilters();
    }
  }
  private void onPeriodoToggled(ItemEvent e)
  {
    if (selectedPeriodo == null) {
      chkPeriodo.setSelected(false);
    } else {
      applyFilters();
    }
  }
  /**
   * Opens the period picker seeded with the current period; the rest mirrors chooseVendedor.
   */
  private void choosePeriodo(ActionEvent e)
  {
    VObtPeriodo dialog = new VObtPeriodo(this, null, selectedPeriodo);
    if (dialog.get() == null) return;
    selectedPeriodo = dialog.get();
    txtPeriodo.setText("" + selectedPeriodo);
    if (!chkPeriodo.isSelected()) {
      chkPeriodo.setSelected(true);
    } else {
      applyFilters();
    }
  }
  /**
   * Fetches the note list once. On failure it shows the error and returns false, so initialize
   * disposes the dialog.
   */
  private boolean loadNotas()
  {
    Informe notas;
    try {
        notas = AppContext.DataAccess.listNotasVenta(AppContext.Session, 0, -1, null, -1, -1L, null);
    } catch (Exception e) {
        UtilI.showError(this, e);
        return false;
    }
    int[] widths = {9, 8, 29, 5, 10, 16, 10, 13};
    UtilI.fillTable(tablaNotas, widths, notas);
    filteredNotas = notas;
    allNotas = notas;
    return true;
  }

  /**
   * Rebuilds filteredNotas from allNotas and refreshes the table. A row is kept only if it passes
   * every active criterion: purchase-order prefix in column 6, client and seller ids from the row
   * extras, issue date in column 0 within the period bounds inclusive, and the number criterion
   * below.
   */
  final void applyFilters() {
    String nroNota;
    String ordenCompra;
    try {
        // Document.getText can throw; any failure aborts the refresh and leaves the table as it
        // was.
        nroNota = Util.formatear(txtNumero.getDocument().getText(0, txtNumero.getDocument().getLength()));
        ordenCompra = Util.formatear(txtOrdenCompra.getDocument().getText(0, txtOrdenCompra.getDocument().getLength()));
    } catch (Exception e) {
        UtilI.showError(this, e);
        return;
    }
    // Normalised, upper-cased form of the number field, used for both the numeric match and the
    // text match.
    String nroNotaPlain = Util.formatear(Util.formatearMay(nroNota));

    int idCliente = -1;
    int idVendedor = -1;
    Periodo rangoFechas = null;
    long nro = -1L;
    String tmpOrdenCompra = null;

    // The checkbox state, not the stored selections, decides which filters apply; the toggle
    // handlers ensure a checked box has a non-null selection behind it.
    if (chkCliente.isSelected())
        idCliente = selectedCliente.id;
    if (chkPeriodo.isSelected())
        rangoFechas = selectedPeriodo;
    if (chkVendedor.isSelected())
        idVendedor = selectedVendedor.person.id;
    // Only input accepted by Validador.esLong is parsed; anything else leaves nro at -1, so only
    // the text match applies.
    if (nroNotaPlain.length() > 0 && Validador.esLong(nroNotaPlain, 1L))
        nro = Long.parseLong(nroNotaPlain);
    if (ordenCompra.length() > 0)
        tmpOrdenCompra = ordenCompra;

    // A fresh report with the column setup of allNotas receives the matching rows.
    filteredNotas = new Informe();
    filteredNotas.copiarProps(allNotas);
    filteredNotas.formatearCifras(new int[] {1, 4});
    // For each Nota in the list of all notas
    for (int i = 0; i < allNotas.size(); i++) {
        boolean match = true;

        // Each branch only clears match, so the chain acts as a logical AND: a later test runs
        // only when the earlier active filters passed.
        if (tmpOrdenCompra != null && !("" + allNotas.get(i, 6)).startsWith("" + tmpOrdenCompra)) {
            match = false;
        } else if (idCliente != -1 && allNotas.getExtraLong(i, "idCliente").intValue() != idCliente) {
            match = false;
        } else if (idVendedor != -1 && allNotas.getExtraLong(i, "idVendedor").intValue() != idVendedor) {
            match = false;
        } else if (rangoFechas != null) {
            Fecha fecha = allNotas.getFecha(i, 0);
            if (fecha.compareTo(rangoFechas.fechaIni) < 0 || fecha.compareTo(rangoFechas.fechaFin) > 0)
                match = false;
        }

        // Criterio para el numero de documento
        if (match && nroNotaPlain.length() > 0) {
            // Keeps the row if its number in column 1 starts with the typed digits, otherwise if
            // Util.matches accepts column 2. E.g. typing 12 keeps notes 12, 120 and 1205, while
            // typing letters skips the prefix test.
            if (!(nro != -1L && ("" + allNotas.getLong(i, 1)).startsWith("" + nro))) {
                if (!Util.matches(nroNotaPlain, "" + allNotas.get(i, 2)))
                    match = false;
            }
        }

        if (match)
            filteredNotas.agregarFila(allNotas.getFila(i));
    }

    int[] widths = {9, 8, 29, 5, 10, 16, 10, 13};
    UtilI.fillTable(tablaNotas, widths, filteredNotas);
    updateAcceptButton();
  }

  /**
   * Turns each selected row into a CreditNote holding the number from column 1 of filteredNotas
   * and type SALES_NOTE, then closes. With no row selected nothing happens.
   */
  private void acceptSelection() {
    int[] selectedRows = UtilI.getSelectedRows(tablaNotas);
    if (selectedRows.length == 0)
        return;
    for (int i = 0; i < selectedRows.length; i++) {
        int index = selectedRows[i];
        CreditNote res = new CreditNote();
        res.number = filteredNotas.getLong(index, 1);
    	res.documentType = DocumentTypes.SALES_NOTE;
    	selectedResults.add(res);
    }
    setVisible(false);
    dispose();
  }

  /**
   * Returns the first result, or null when the dialog closed without a choice.
   */
  public CreditNote getSelectedNota() {
      return selectedResults.size() == 0 ? null : (CreditNote)selectedResults.get(0);
  }

  /**
   * Returns the internal vector itself.
   */
  public Vector getSelectedNotas() {
      return selectedResults;
  }

  /**
   * Opens the client picker; the rest mirrors chooseVendedor for the client filter.
   */
  private void chooseCliente(ActionEvent e)
  {
    ClientSelectDialog dialog = new ClientSelectDialog(this, true);
    if (dialog.getResult() == null) return;
    selectedCliente = (Client)dialog.getResult();
    txtCliente.setText(selectedCliente.name);
    if (!chkCliente.isSelected()) {
      chkCliente.setSelected(true);
    } else {
      applyFilters();
    }
  }

  /**
   * Enter in the number field looks for an exact match only among the rows currently shown, so a
   * note hidden by active filters is reported as missing. The first match is returned and the
   * dialog closes.
   */
  private void selectByNumero(ActionEvent e)
  {
    // Pending edits are committed before the text is read.
    UtilI.commitEdits(this);
    if (!Validador.esLong(txtNumero.getText(), 1L)) {
      UtilI.showWarning(this, "Indique un número correto");
      txtNumero.requestFocus();
      return;
    }
    long nro = Long.parseLong(txtNumero.getText());
    for (int i = 0; i < filteredNotas.size(); i++) {
        long numero = filteredNotas.getLong(i, 1);
        if (numero == nro) {
            selectedResults.add(new CreditNote(numero, DocumentTypes.SALES_NOTE));
            setVisible(false);
            dispose();
            return;
        }
    }
    UtilI.showWarning(this, "No hay Nota de Venta pendiente registrada con el número " + nro);
  }

  /**
   * Enter in the purchase-order field needs a case-insensitive exact match on column 6 among the
   * shown rows, unlike the prefix filter. One match is returned; several are returned only when
   * allowMultiple is true, otherwise a warning is shown and the dialog stays open.
   */
  private void selectByOrdenCompra(ActionEvent e)
  {
    UtilI.commitEdits(this);
    if (txtOrdenCompra.getText().length() == 0) return;
    String ordenCompra = "" + txtOrdenCompra.getText();
    Vector matchingNotas = new Vector();
    for (int i = 0; i < filteredNotas.size(); i++) {
        if (ordenCompra.equalsIgnoreCase("" + filteredNotas.get(i, 6)))
            matchingNotas.add(Long.valueOf(filteredNotas.getLong(i, 1)));
    }
    if (matchingNotas.size() == 0) {
        UtilI.showWarning(this, "No hay Nota de Venta pendiente que registre Orden de Compra relacionada " + ordenCompra);
        return;
    }
    if (matchingNotas.size() > 1 && !allowMultiple) {
        UtilI.showWarning(this, "Hay MÁS DE UNA Nota de Venta pendiente que registra Orden de Compra relacionada " + ordenCompra);
        return;
    }
    for (int i = 0; i < matchingNotas.size(); i++)
        selectedResults.add(new CreditNote(((Long) matchingNotas.get(i)).longValue(), DocumentTypes.SALES_NOTE));
    setVisible(false);
    dispose();
  }
  /**
   * The Down arrow selects the first row when none is selected, otherwise the next row, stopping
   * at the last, and moves focus to the table either way. E.g. with 3 rows and row index 2
   * selected, the selection stays on 2.
   */
  private void moveSelectionDown(KeyEvent e) {
    if (filteredNotas != null && e.getKeyCode() == KeyEvent.VK_DOWN) {
      int selectedRow = tablaNotas.getSelectedRow();
      if (selectedRow == -1) {
        if (filteredNotas.size() > 0)
          tablaNotas.setRowSelectionInterval(0, 0);
      } else if (selectedRow < filteredNotas.size() - 1) {
        tablaNotas.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
      }
      tablaNotas.requestFocus();
    }
  }

  /**
   * Behaves like moveSelectionDown, but for the purchase-order field.
   */
  private void moveSelectionDownFromField(KeyEvent e) {
    if (filteredNotas != null && e.getKeyCode() == KeyEvent.VK_DOWN) {
      int selectedRow = tablaNotas.getSelectedRow();
      if (selectedRow == -1) {
        if (filteredNotas.size() > 0)
          tablaNotas.setRowSelectionInterval(0, 0);
      } else if (selectedRow < filteredNotas.size() - 1) {
        tablaNotas.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
      }
      tablaNotas.requestFocus();
    }
  }
  /**
   * Key code 10 is Enter; it accepts only when a row is selected.
   */
  private void onTableEnter(KeyEvent evt) {
    if ((evt.getKeyCode() != 10) || (tablaNotas.getSelectedRow() == -1)) return;
    acceptSelection();
  }

  /**
   * The Accept button takes the same path as Enter and a double click.
   */
  private void onAccept(ActionEvent e)
  {
    acceptSelection();
  }
}
