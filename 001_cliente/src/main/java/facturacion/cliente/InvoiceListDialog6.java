/*
 * Builds a Swing dialog that lists sales invoices through a filter form, runs the query in
 * ReportService.listInvoices, and shows the rows and a totals table, with export and a
 * double-click that opens one invoice. Each filter keeps its value in a field that only a chooser
 * button sets, and it has a checkbox that an item listener keeps unticked while that field is
 * null. As a result, search only reads values that have been chosen. Each constructor calls
 * initialize first, which builds the widgets and may lock the seller filter or fail. Some
 * constructors then call search, and UtilI.showWindow runs last, only if nothing failed.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import reutil.UtilI;

public class InvoiceListDialog6 extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Client chosen in the client chooser, or null until one is picked. While it is null the
     * client checkbox cannot stay ticked and the branch button stays disabled.
     */
    private facturacion.ent.Client client;
    /**
     * Branch of the current client. chooseClient clears it whenever the client changes, so it
     * never refers to another client's branch.
     */
    private reutil.Sucursal branch;
    private reutil.Periodo issueDateRange;
    private reutil.Periodo dueDateRange;
    private facturacion.ent.Seller seller;
    private reutil.Periodo paymentDateRange;
    /**
     * Report from the most recent successful search, null before the first one. Export, the
     * double-click handler and the totals table all read it.
     */
    private reutil.Informe results;

    private javax.swing.JButton clientButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton issueDateButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton paymentDateButton;
    private javax.swing.JButton branchButton;
    private javax.swing.JButton dueDateButton;
    private javax.swing.JButton sellerButton;
    /**
     * Its selected index is passed as is to listInvoices, so the order in which initialize adds
     * the four items fixes what each index means.
     */
    private javax.swing.JComboBox sortCombo;
    private javax.swing.JCheckBox clientCheck;
    private javax.swing.JCheckBox longFormatCheck;
    private javax.swing.JCheckBox includeFactoredCheck;
    private javax.swing.JCheckBox issueDateCheck;
    private javax.swing.JCheckBox paymentDateCheck;
    private javax.swing.JCheckBox dueDateCheck;
    private javax.swing.JCheckBox onlyDebtCheck;
    private javax.swing.JCheckBox branchCheck;
    private javax.swing.JCheckBox overdueCheck;
    private javax.swing.JCheckBox pendingChequeCheck;
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel invoicesPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel controlsPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JScrollPane filterScroll;
    private javax.swing.JScrollPane invoicesScroll;
    private javax.swing.JTable invoicesTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField issueDateField;
    private javax.swing.JTextField paymentDateField;
    private javax.swing.JTextField dueDateField;
    private javax.swing.JTextField branchField;
    private javax.swing.JTextField sellerField;

    /**
     * If initialize fails, the dialog is disposed and the constructor returns before
     * UtilI.showWindow, so the window is never set up.
     */
    public InvoiceListDialog6(JFrame aCaller, boolean aModal) {

        super(aCaller, aModal);

        // When initialize returns false the dialog is disposed before it is shown. Here no search
        // runs and the overdue box is left unticked.
        if (!initialize(false)) {
            dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /**
     * Ticks the overdue box when checkOverdue is true and then runs the query at once. When it is
     * false the dialog opens empty, the same as the two-argument constructor.
     */
    public InvoiceListDialog6(JFrame caller, boolean modal, boolean checkOverdue) {

        super(caller, modal);

        if (!initialize(checkOverdue)) {
            dispose();
            return;
        }

        if (checkOverdue) {
            search();
        }

        UtilI.showWindow(this);
    }

    /**
     * When askClient is true the client chooser opens before this dialog is shown, and cancelling
     * it disposes this dialog without ever showing it. The query runs in every case that gets past
     * initialize, whatever checkOverdue is.
     */
    public InvoiceListDialog6(JFrame caller, boolean modal, boolean checkOverdue, boolean askClient) {
        super(caller, modal);

        if (!initialize(checkOverdue)) {
            dispose();
            return;
        }
        
        if (askClient) {
            
            facturacion.cliente.ClientSelectDialog clientDialog =
                new facturacion.cliente.ClientSelectDialog(this, true);
        
            if (clientDialog.getResult() == null) {
                dispose();
                return;
            }
                
            // The client is stored before the checkbox is ticked. Otherwise the item listener
            // would still see a null client and untick the box again.
            client = (facturacion.ent.Client) clientDialog.getResult();
            clientField.setText(client.name);
            clientCheck.setSelected(true);
        }
        
        search();

        UtilI.showWindow(this);
    }

    /**
     * Returns false in two cases: the seller lookup throws, or no seller matches the session
     * employee. Each constructor then disposes the dialog. When it succeeds, every control is in
     * its starting state but no query has run.
     */
    private boolean initialize(boolean checkOverdue) {

        initComponents();

        // The box stays hidden, so the user cannot tick it. Its value is still read and passed to
        // listInvoices in search.
        pendingChequeCheck.setVisible(false);

        // These labels describe the orderings, but only the index reaches the service, so any new
        // item must be appended in the position the service expects.
        sortCombo.addItem("Tipo Doc.->Número");
        sortCombo.addItem("Cliente->Tipo Doc.->Número");
        sortCombo.addItem("Monto");
        sortCombo.addItem("Fecha Vencimiento->Tipo Doc.->Número");

        // When factoring is off the box is hidden. It starts unticked, so search then always sends
        // false for it.
        if (!facturacion.app.AppContext.factoringEnabled) {
            includeFactoredCheck.setVisible(false);
        }

        // without this permission the list is restricted to the current user's seller
        if (!reutil.Permiso.ok(115)) {

            try {
                // Looks up the seller record that belongs to the session's employee id. Its name
                // fills the seller field, and search later sends its person id.
                seller =
                    facturacion.app.AppContext.CatalogService.findSeller(
                    facturacion.app.AppContext.Session,
                    facturacion.app.AppContext.Session.idEmpleado);
            } catch (Exception e) {

                UtilI.showError(this, e);

                return false;
            }
            // A null here means the user has neither the permission nor a linked seller, so the
            // dialog refuses to open.
            if (seller == null) {
                UtilI.showMessage(this, "No tiene permiso.");
                return false;
            }

            sellerField.setText(seller.person.name);
            sellerCheck.setSelected(true);

            // Disabling both the box and its button keeps the seller filter fixed to this seller.
            // resetSellerCheck never clears it because seller is non-null.
            sellerCheck.setEnabled(false);
            sellerButton.setEnabled(false);
        }

        if (checkOverdue) {
            overdueCheck.setSelected(true);
        }

        // At startup results and client are both null, so export and the branch button start
        // disabled.
        updateButtonStates();

        return true;
    }

    /**
     * Enables export once a report exists and the branch chooser once a client is known, because
     * chooseBranch needs client.id. Call it after changing either field.
     */
    private void updateButtonStates() {
        exportButton.setEnabled(results != null);
        branchButton.setEnabled(client != null);
    }

    /**
     * Builds the widget tree. The options panel sits at the top, with the filters and buttons in
     * the centre and the totals on the right, and the invoice table fills the centre. Every button
     * reports to actionPerformed. Every checkbox except the debt, factoring and long-format boxes
     * reports to itemStateChanged; those three are only read when search runs.
     */
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        controlsPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        filterScroll = new javax.swing.JScrollPane();
        filterPanel = new javax.swing.JPanel();
        sellerButton = new javax.swing.JButton();
        clientButton = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        issueDateButton = new javax.swing.JButton();
        issueDateField = new javax.swing.JTextField();
        dueDateButton = new javax.swing.JButton();
        dueDateField = new javax.swing.JTextField();
        sellerField = new javax.swing.JTextField();
        sortCombo = new javax.swing.JComboBox();
        sortLabel = new javax.swing.JLabel();
        clientCheck = new javax.swing.JCheckBox();
        issueDateCheck = new javax.swing.JCheckBox();
        dueDateCheck = new javax.swing.JCheckBox();
        sellerCheck = new javax.swing.JCheckBox();
        onlyDebtCheck = new javax.swing.JCheckBox();
        overdueCheck = new javax.swing.JCheckBox();
        includeFactoredCheck = new javax.swing.JCheckBox();
        longFormatCheck = new javax.swing.JCheckBox();
        paymentDateCheck = new javax.swing.JCheckBox();
        paymentDateField = new javax.swing.JTextField();
        paymentDateButton = new javax.swing.JButton();
        branchCheck = new javax.swing.JCheckBox();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        pendingChequeCheck = new javax.swing.JCheckBox();
        invoicesPanel = new javax.swing.JPanel();
        invoicesScroll = new javax.swing.JScrollPane();
        invoicesTable = new javax.swing.JTable();

        // Closing the window disposes the dialog rather than hiding it, so each listing is a fresh
        // instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas");
        mainPanel.setPreferredSize(new java.awt.Dimension(788, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        // A width of Integer.MAX_VALUE with a height capped at 245 lets the options panel stretch
        // sideways but not down, so the extra height goes to the invoice table.
        optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 245));
        optionsPanel.setMinimumSize(new java.awt.Dimension(493, 245));
        optionsPanel.setPreferredSize(new java.awt.Dimension(493, 251));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(230, 140));
        // Starts as an empty model with no columns. Results appear only after search fills it
        // through UtilI.fillTable.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        controlsPanel.setLayout(new java.awt.BorderLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);

        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        buttonPanel.add(exportButton);

        controlsPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        filterScroll.setBorder(null);
        // The filter widgets sit at fixed pixel coordinates, and the surrounding scroll pane
        // supplies scrollbars when the dialog is smaller than this layout.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerButton.setText("...");
        sellerButton.addActionListener(this);

        filterPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 117, -1, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);

        filterPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, -1, -1));

        // The text fields are read-only displays. They change only through the chooser buttons, so
        // the shown text always matches the stored filter value.
        clientField.setEditable(false);
        filterPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 288, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);

        filterPanel.add(issueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        issueDateField.setEditable(false);
        filterPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);

        filterPanel.add(dueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        dueDateField.setEditable(false);
        filterPanel.add(dueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        sellerField.setEditable(false);
        filterPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 288, -1));

        filterPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 216, -1));

        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);

        filterPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        issueDateCheck.setText("Período Emisión");
        issueDateCheck.addItemListener(this);

        filterPanel.add(issueDateCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        dueDateCheck.setText("Período Vencimiento");
        dueDateCheck.addItemListener(this);

        filterPanel.add(dueDateCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);

        filterPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        onlyDebtCheck.setText("sólo Facturas con Deuda");
        filterPanel.add(onlyDebtCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        overdueCheck.setText("Vencidas");
        overdueCheck.addItemListener(this);

        filterPanel.add(overdueCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 90, -1, -1));

        includeFactoredCheck.setText("Incluir Factorizadas");
        filterPanel.add(includeFactoredCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 171, -1, -1));

        // Long format is on by default, so a search run from a constructor uses the 16-column
        // width set.
        longFormatCheck.setSelected(true);
        longFormatCheck.setText("formato largo");
        filterPanel.add(longFormatCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 162, -1, -1));

        paymentDateCheck.setText("Período Pago Real");
        paymentDateCheck.addItemListener(this);

        filterPanel.add(paymentDateCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        paymentDateField.setEditable(false);
        filterPanel.add(paymentDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 144, 171, -1));

        paymentDateButton.setText("...");
        paymentDateButton.addActionListener(this);

        filterPanel.add(paymentDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 144, -1, -1));

        branchCheck.setText("Sucursal Cliente");
        branchCheck.addItemListener(this);

        filterPanel.add(branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

        branchField.setEditable(false);
        filterPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 198, 288, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        filterPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 198, -1, -1));

        pendingChequeCheck.setText("Venc.o c/cheq.pdte");
        pendingChequeCheck.setToolTipText("Vencidas o bien, con saldo pendiente y con condición de pago indicando cheque contra entrega.");
        pendingChequeCheck.addItemListener(this);

        filterPanel.add(pendingChequeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 63, -1, -1));

        filterScroll.setViewportView(filterPanel);

        controlsPanel.add(filterScroll, java.awt.BorderLayout.CENTER);

        optionsPanel.add(controlsPanel, java.awt.BorderLayout.CENTER);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        invoicesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Facturas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        invoicesPanel.setAlignmentX(0.0F);
        invoicesPanel.setAlignmentY(0.0F);
        invoicesPanel.setLayout(new java.awt.BorderLayout());

        invoicesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // The table listener only matters for double-clicks, which openInvoice filters.
        invoicesTable.addMouseListener(this);

        invoicesScroll.setViewportView(invoicesTable);

        invoicesPanel.add(invoicesScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(invoicesPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes, mainly the main panel's 788 by 510.
        pack();
    }

// <editor-fold defaultstate="collapsed" desc=" Listeners ">
  public void actionPerformed(ActionEvent aEvent) {

    // Sends each button to its handler by comparing the event source with the stored component
    // references. A button not listed here does nothing.
    if (aEvent.getSource() == queryButton) {
      onSearch(aEvent);
    } else if (aEvent.getSource() == exportButton) {
      exportReport(aEvent);
    } else if (aEvent.getSource() == sellerButton) {
      chooseSeller(aEvent);
    } else if (aEvent.getSource() == clientButton) {
      chooseClient(aEvent);
    } else if (aEvent.getSource() == issueDateButton) {
      chooseIssueDate(aEvent);
    } else if (aEvent.getSource() == dueDateButton) {
      chooseDueDate(aEvent);
    } else if (aEvent.getSource() == paymentDateButton) {
        choosePaymentDate(aEvent);
    } else if (aEvent.getSource() == branchButton) {
        chooseBranch(aEvent);
    }
  }

  public void itemStateChanged(ItemEvent aEvent) {

    // Each reset handler runs on both ticking and unticking. A box whose value has never been
    // chosen is forced back off, and that setSelected(false) fires no further event because the
    // state no longer changes.
    if (aEvent.getSource() == clientCheck) {
      resetClientCheck(aEvent);
    } else if (aEvent.getSource() == issueDateCheck) {
      resetIssueDateCheck(aEvent);
    } else if (aEvent.getSource() == dueDateCheck) {
      resetDueDateCheck(aEvent);
    } else if (aEvent.getSource() == sellerCheck) {
      resetSellerCheck(aEvent);
    } else if (aEvent.getSource() == overdueCheck) {
        // The overdue and pending-cheque boxes are kept mutually exclusive through this branch and
        // the last one.
        uncheckPendingIfOverdue(aEvent);
    } else if (aEvent.getSource() == paymentDateCheck) {
        resetPaymentDateCheck(aEvent);
    } else if (aEvent.getSource() == branchCheck) {
        resetBranchCheck(aEvent);
    } else if (aEvent.getSource() == pendingChequeCheck) {
        uncheckOverdueIfPending(aEvent);
    }
  }

  public void mouseClicked(MouseEvent aEvent) {

    // Only the invoice table is checked, although the dialog registers itself on no other
    // component for mouse events. The check keeps extra registrations harmless.
    if (aEvent.getSource() == invoicesTable) {
      openInvoice(aEvent);
    }
  }

  public void mouseEntered(MouseEvent aEvent) {
  }

  public void mouseExited(MouseEvent aEvent) {
  }

  public void mousePressed(MouseEvent aEvent) {
  }

  public void mouseReleased(MouseEvent aEvent) {
  }// </editor-fold>

  /**
   * Unticks the seller box if no seller has been chosen. When initialize has locked the seller,
   * seller is non-null, so the box stays ticked.
   */
  private void resetSellerCheck(ItemEvent aEvent) {

    if (seller == null) {
      sellerCheck.setSelected(false);
    }
  }

  /**
   * The choice is read right after the dialog is built, and a null choice leaves the current
   * seller and box untouched. The seller is stored before the box is ticked so that
   * resetSellerCheck accepts the tick.
   */
  private void chooseSeller(ActionEvent aEvent) {

    facturacion.cliente.SellerSelectionDialog sellerDialog =
            new facturacion.cliente.SellerSelectionDialog(this, true);

    if (sellerDialog.getSelected() == null) {
      return;
    }

    seller = (facturacion.ent.Seller) sellerDialog.getSelected();
    sellerField.setText(seller.person.name);
    sellerCheck.setSelected(true);
  }

  /**
   * Opens an invoice on a double-click only. It reads the invoice number from the Número column
   * and the document type from the row's Tipo extra, using the table's selected row index directly
   * as the report row index.
   */
  private void openInvoice(MouseEvent aEvent) {

    if (aEvent.getClickCount() != 2) {
      return;
    }

    int row = invoicesTable.getSelectedRow();

    if (row == -1) {
      return;
    }

    int column = results.getNCol("Número");

    long id = results.getLong(row, column);
    int typeId = ((Integer) results.getExtra(row, "Tipo")).intValue();

    // Opens the detail dialog without modality, so several invoices can be open beside this list.
    new facturacion.cliente.InvoiceDetailDialog(this, false, id, typeId);
  }

  /**
   * Writes the current report under the suggested file name. Export is enabled only once results
   * is non-null, and any failure is shown to the user and leaves the dialog unchanged.
   */
  private void exportReport(ActionEvent aEvent) {

    try {
      results.exportar(this,
              "Informe_ListadoFacturasVentaConPagos.html");
    } catch (Exception e) {

      UtilI.showError(this, e);

      return;
    }
  }

  private void resetClientCheck(ItemEvent aEvent) {

    if (client == null) {
      clientCheck.setSelected(false);
    }
  }

  private void resetIssueDateCheck(ItemEvent aEvent) {

    if (issueDateRange == null) {
      issueDateCheck.setSelected(false);
    }
  }

  private void resetDueDateCheck(ItemEvent aEvent) {

    if (dueDateRange == null) {
      dueDateCheck.setSelected(false);
    }
  }

  /**
   * Passes the current due range as the dialog's starting value. A null result, meaning nothing
   * was chosen, keeps both the old range and the box state.
   */
  private void chooseDueDate(ActionEvent aEvent) {

    reutil.VObtPeriodo dateDialog =
        new reutil.VObtPeriodo(this, null, dueDateRange);

    if (dateDialog.get() == null) {
      return;
    }

    dueDateRange = dateDialog.get();
    // Concatenating with an empty string shows the range's toString form in the field.
    dueDateField.setText("" + dueDateRange);
    dueDateCheck.setSelected(true);
  }

  /**
   * Works like chooseDueDate but for the issue-date range.
   */
  private void chooseIssueDate(ActionEvent aEvent) {

    reutil.VObtPeriodo dateDialog =
        new reutil.VObtPeriodo(this, null, issueDateRange);

    if (dateDialog.get() == null) {
      return;
    }

    issueDateRange = dateDialog.get();
    issueDateField.setText("" + issueDateRange);
    issueDateCheck.setSelected(true);
  }

  private void onSearch(ActionEvent aEvent) {
      search();
  }

  /**
   * Builds the query arguments from the boxes. An unticked id filter sends -1 and an unticked
   * period filter sends null. The result then fills both tables. Local variables shadow the period
   * fields, which is why those fields are read through this.
   */
  private void search() {

        // A branch filter needs a client filter. For example, with Sucursal ticked and Cliente
        // unticked, Cliente is ticked here and both client.id and branch.id are sent.
        if (branchCheck.isSelected()) {
            clientCheck.setSelected(true);
        }

        int clientId = -1;
        int sellerId = -1;
        reutil.Periodo issueDateRange = null;
        reutil.Periodo dueDateRange = null;
        boolean onlyDebt = onlyDebtCheck.isSelected();
        boolean overdue = overdueCheck.isSelected();

        if (clientCheck.isSelected()) {
            // Safe to dereference because the client box can only stay ticked while client is
            // non-null, and a branch can only exist after a client was chosen.
            clientId = client.id;
        }

        if (issueDateCheck.isSelected()) {
            issueDateRange = this.issueDateRange;
        }

        if (dueDateCheck.isSelected()) {
            dueDateRange = this.dueDateRange;
        }

        if (sellerCheck.isSelected()) {
            // Sends the seller's person id, not any id of the seller record itself.
            sellerId = seller.person.id;
        }

        int branchId = -1;

        if (branchCheck.isSelected()) {
            branchId = branch.id;
        }
        reutil.Periodo paymentDateRange = null;

        if (paymentDateCheck.isSelected()) {
            paymentDateRange = this.paymentDateRange;
        }

        // If the call throws, the error is shown and the previous results and tables stay as they
        // were.
        try {
            results = facturacion.app.AppContext.ReportService.listInvoices(
                    facturacion.app.AppContext.Session,
                    sortCombo.getSelectedIndex(),
                    clientId, issueDateRange, dueDateRange,
                    sellerId, paymentDateRange,
                    branchId, onlyDebt, overdue,
                    pendingChequeCheck.isSelected(),
                    includeFactoredCheck.isSelected(),
                    longFormatCheck.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The long format has 16 columns and the short one has 8, so each width array must match
        // the column count of the matching format. Cond.Pago is set to multi-line before the table
        // is filled.
        if (longFormatCheck.isSelected()) {

            results.setMultiLinea(results.getNCol("Cond.Pago"), true);

            int widths[] = {6, 10, 10, 9, 25, 9, 9, 8, 5, 9, 10, 10, 10, 11, 13, 11};

            UtilI.fillTable(invoicesTable, widths, results, 740);
        } else {

            int widths[] = {6, 10, 10, 9, 25, 9, 9, 22};

            UtilI.fillTable(invoicesTable, widths, results);
        }

        // scroll to the last rows of the list
        invoicesScroll.getViewport().setViewPosition(new Point(0, 1000000));

        // The totals report is shown as two columns in a 60 to 40 width ratio.
        int widths[] = {60, 40};

        UtilI.fillTable(totalsTable, widths, results.getInfTotales());

        // Enables export now that a report exists.
        updateButtonStates();
    }

  /**
   * Choosing a different client clears any branch, because a branch is picked from one client's
   * list. Cancelling the chooser leaves client, branch and both boxes as they were.
   */
  private void chooseClient(ActionEvent aEvent) {

    facturacion.cliente.ClientSelectDialog clientDialog =
            new facturacion.cliente.ClientSelectDialog(this, true);

    if (clientDialog.getResult() == null) {
      return;
    }

    client = (facturacion.ent.Client) clientDialog.getResult();
    clientField.setText(client.name);
    clientCheck.setSelected(true);

    updateButtonStates();
    
    branch = null;
    branchField.setText("");
    branchCheck.setSelected(false);
  }

  private void resetPaymentDateCheck(ItemEvent aEvent) {

    if (paymentDateRange == null) {
      paymentDateCheck.setSelected(false);
    }
  }

  /**
   * Works like the other period choosers, but passes true rather than null as the second argument
   * to VObtPeriodo.
   */
  private void choosePaymentDate(ActionEvent aEvent) {
    
    reutil.VObtPeriodo dateDialog =
        new reutil.VObtPeriodo(this, true, paymentDateRange);

    if (dateDialog.get() == null) {
      return;
    }

    paymentDateRange = dateDialog.get();
    paymentDateField.setText("" + paymentDateRange);
    paymentDateCheck.setSelected(true);
  }

  private void resetBranchCheck(ItemEvent aEvent) {

    if (branch == null) {
      branchCheck.setSelected(false);
    }
  }

  /**
   * Reachable only while client is non-null, because updateButtonStates disables the button
   * otherwise. It lists the branches of that client and then fetches the chosen branch's telephone
   * by its code for display.
   */
  private void chooseBranch(ActionEvent aEvent) {

    facturacion.cliente.SeleccionClienteDialog branchDialog =
        new facturacion.cliente.SeleccionClienteDialog(this, true, client.id, true);

    if (branchDialog.obtenerSucursal() == null) {
      return;
    }

    branch = branchDialog.obtenerSucursal();

    String telephone;

    try {
      telephone =
          facturacion.app.AppContext.DataAccess.getTelephone(
          facturacion.app.AppContext.Session,
          branch.codigo);
    } catch (Exception e) {

      // When the telephone lookup fails, the error is shown and the field and box are not updated,
      // but branch already holds the new choice.
      UtilI.showError(this, e);

      return;
    }

    branchField.setText(branch.nombre + ", " + telephone);
    branchCheck.setSelected(true);

    updateButtonStates();
  }

    /**
     * Ticking the pending-cheque box unticks overdue. Unticking it changes nothing, and the
     * overdue listener then sees its own box off and does nothing either.
     */
    private void uncheckOverdueIfPending(ItemEvent itemEvent) {
        if (pendingChequeCheck.isSelected()) {
            overdueCheck.setSelected(false);
        }
    }

    /**
     * The mirror of uncheckOverdueIfPending. Ticking overdue clears the pending-cheque box, so at
     * most one of the two is ever sent as true.
     */
    private void uncheckPendingIfOverdue(ItemEvent itemEvent) {
        if (overdueCheck.isSelected()) {
            pendingChequeCheck.setSelected(false);
        }
    }
}
