/*
 * Shows a dialog where the user picks optional filters (branch, date period, accounting period,
 * client), an ordering and a CC-column option, then fetches a report from AppContext.ReportService
 * and fills a documents table and a totals table from it. Selected table rows become lightweight
 * CreditNote carriers through selectedDocuments. Those carriers feed the bulk accounting-period
 * and branch changes and PDF generation through ElectronicPrinter. The dialog is its own listener
 * for buttons, checkboxes, table clicks and the PDF popup menu. The shared report field stays null
 * until the first successful query, and table row i is always read back from report row i.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Client;
import facturacion.ent.ConfigImpresion;
import facturacion.ent.CreditNote;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class InvoiceListDialog5 extends JDialog implements ActionListener, ItemListener, MouseListener
{
    /**
     * Filter values set only by the picker dialogs. Each stays null until first chosen, and the
     * matching toggle handler unchecks its checkbox while the value is null, so a checked filter
     * always has a value behind it.
     */
    private Client customer;
    private Periodo period;
    private AccountingPeriod accountingPeriod;
    private Sucursal branch;
    /**
     * Result of the last successful query. Double-click, export, selectedDocuments and the row
     * actions all index it by the documents table's row numbers, so it is only replaced together
     * with a table refill in loadDocuments.
     */
    private Informe report;
    private javax.swing.JButton clientButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton exportButton;
    /**
     * Groups togetherRadio and separateRadio; generatePdfs reads togetherRadio to choose between
     * one combined PDF and one file per document.
     */
    private javax.swing.ButtonGroup copyModeGroup;
    /**
     * Uses a mouse listener rather than an action listener, so a press opens the popup menu at the
     * pointer instead of acting directly.
     */
    private javax.swing.JButton generatePdfButton;
    private javax.swing.JButton changeAccountingPeriodButton;
    private javax.swing.JButton changeBranchButton;
    private javax.swing.JButton accountingPeriodButton;
    private javax.swing.JButton branchButton;
    /**
     * The selected index, not the text, is passed to createReport as the ordering, so reordering
     * the items changes which ordering the service receives.
     */
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JCheckBox clientCheck;
    /**
     * Read when the query runs: it is passed to the report service and also picks the 12-column or
     * 10-column width layout.
     */
    private javax.swing.JCheckBox showCcCheck;
    private javax.swing.JCheckBox accountingPeriodCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JCheckBox branchCheck;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel documentsPanel;
    private javax.swing.JPanel queryPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel actionsPanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JMenuItem viewPdfCedibleItem;
    private javax.swing.JMenuItem viewPdfNormalItem;
    private javax.swing.JMenuItem viewPdfBothItem;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JRadioButton togetherRadio;
    private javax.swing.JRadioButton separateRadio;
    private javax.swing.JScrollPane documentsScroll;
    private javax.swing.JTable documentsTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField accountingPeriodField;
    private javax.swing.JTextField periodField;
    private javax.swing.JTextField branchField;

    /**
     * Builds the widgets, wires selection tracking and shows the dialog; no query runs until the
     * user presses the query button.
     */
    public InvoiceListDialog5(JFrame parent, boolean modal)
    {
        super(parent, modal);

        initComponents();

        // Every settled selection change recomputes which row actions are enabled.
        documentsTable.getSelectionModel().addListSelectionListener(new SelectionOwnerListenerA(this));

        // Only one of the two buttons is visible: with periods enabled the accounting-period
        // change is hidden, otherwise PDF generation is hidden.
        if (facturacion.app.AppContext.periodsEnabled)
          changeAccountingPeriodButton.setVisible(false);
        else
          generatePdfButton.setVisible(false);

        // At this point report is null and no row is selected, so export and every row action
        // start disabled.
        updateButtonStates();

        UtilI.showWindow(this);
    }

    /**
     * Same setup as the other constructor, plus an options string: "p" in either case opens the
     * period picker before the dialog is shown, and null or any other value is ignored.
     */
    public InvoiceListDialog5(JFrame parent, boolean modal, String options)
    {
        super(parent, modal);

        initComponents();

        documentsTable.getSelectionModel().addListSelectionListener(new SelectionOwnerListenerB(this));

        updateButtonStates();

        if (facturacion.app.AppContext.periodsEnabled)
          changeAccountingPeriodButton.setVisible(false);
        else
          generatePdfButton.setVisible(false);

        if (options != null)
        {
          // choosePeriod accepts a null event, so it can be called here without a user action.
          if (options.equalsIgnoreCase("p"))
            choosePeriod(null);
        }

        UtilI.showWindow(this);
    }

    /**
     * Package-private so the selection listener classes can call it. Export needs a report, and
     * the row actions need at least one selected row (getSelectedRow returns -1 when none is
     * selected).
     */
    final void updateButtonStates()
    {
        exportButton.setEnabled(report != null);

        int row = documentsTable.getSelectedRow();

        changeAccountingPeriodButton.setEnabled(row != -1);
        changeBranchButton.setEnabled(row != -1);
        generatePdfButton.setEnabled(row != -1);

        viewPdfNormalItem.setEnabled(row != -1);
        viewPdfCedibleItem.setEnabled(row != -1);
        viewPdfBothItem.setEnabled(row != -1);

        // The permission checks run last, so a missing permission disables its button even when
        // rows are selected.
        if (!reutil.Permiso.ok(793))
          changeAccountingPeriodButton.setEnabled(false);
        if (!reutil.Permiso.ok(796))
          changeBranchButton.setEnabled(false);
    }


    private void initComponents()
    {
        // Builds and lays out every widget. Each interactive component registers this dialog as
        // its listener, and the handlers dispatch on the event source.
        this.popupMenu = new JPopupMenu();
        this.viewPdfNormalItem = new JMenuItem();
        this.viewPdfCedibleItem = new JMenuItem();
        this.viewPdfBothItem = new JMenuItem();
        this.copyModeGroup = new ButtonGroup();
        this.mainPanel = new JPanel();
        this.optionsPanel = new JPanel();
        this.filterPanel = new JPanel();
        this.periodCheck = new JCheckBox();
        this.clientCheck = new JCheckBox();
        this.clientField = new JTextField();
        this.clientButton = new JButton();
        this.periodButton = new JButton();
        this.periodField = new JTextField();
        this.orderLabel = new JLabel();
        this.orderCombo = new JComboBox<>();
        this.accountingPeriodCheck = new JCheckBox();
        this.accountingPeriodField = new JTextField();
        this.accountingPeriodButton = new JButton();
        this.queryPanel = new JPanel();
        this.queryButton = new JButton();
        this.exportButton = new JButton();
        this.branchCheck = new JCheckBox();
        this.branchField = new JTextField();
        this.branchButton = new JButton();
        this.showCcCheck = new JCheckBox();
        this.totalsScroll = new JScrollPane();
        this.totalsTable = new JTable();
        this.documentsPanel = new JPanel();
        this.documentsScroll = new JScrollPane();
        this.documentsTable = new JTable();
        this.actionsPanel = new JPanel();
        this.hintLabel = new JLabel();
        this.changeAccountingPeriodButton = new JButton();
        this.changeBranchButton = new JButton();
        this.generatePdfButton = new JButton();
        this.togetherRadio = new JRadioButton();
        this.separateRadio = new JRadioButton();

        // All three popup items go through actionPerformed and end in generatePdfs with different
        // normal and cedible flags.
        this.viewPdfNormalItem.setText("ver PDF copia normal");
        this.viewPdfNormalItem.addActionListener(this);
        this.popupMenu.add(this.viewPdfNormalItem);

        this.viewPdfCedibleItem.setText("ver PDF copia cedible");
        this.viewPdfCedibleItem.addActionListener(this);
        this.popupMenu.add(this.viewPdfCedibleItem);

        this.viewPdfBothItem.setText("ver PDF copia normal y cedible");
        this.viewPdfBothItem.addActionListener(this);
        this.popupMenu.add(this.viewPdfBothItem);

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Listado de Facturas y Notas de Crédito/Débito");
        this.mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
        this.mainPanel.setLayout(new java.awt.BorderLayout());
        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        this.optionsPanel.setAlignmentX(0.0F);
        this.optionsPanel.setAlignmentY(0.0F);
        this.optionsPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
        this.optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        this.optionsPanel.setPreferredSize(new java.awt.Dimension(738, 212));
        this.optionsPanel.setLayout(new BorderLayout());

        this.filterPanel.setLayout(new AbsoluteLayout());

        this.periodCheck.setText("Período");
        // Item listeners on the filter checkboxes let the toggle handlers undo a check when no
        // filter value has been chosen yet.
        this.periodCheck.addItemListener(this);
        this.filterPanel.add(this.periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        this.clientCheck.setText("Cliente");
        this.clientCheck.addItemListener(this);
        this.filterPanel.add(this.clientCheck, new AbsoluteConstraints(9, 117, -1, -1));

        // The filter text fields are read-only; their text only changes when a picker returns a
        // value.
        this.clientField.setEditable(false);
        this.filterPanel.add(this.clientField, new AbsoluteConstraints(144, 117, 288, -1));

        this.clientButton.setText("...");
        this.clientButton.addActionListener(this);
        this.filterPanel.add(this.clientButton, new AbsoluteConstraints(432, 117, -1, -1));

        this.periodButton.setText("...");
        this.periodButton.addActionListener(this);
        this.filterPanel.add(this.periodButton, new AbsoluteConstraints(315, 63, -1, -1));

        this.periodField.setEditable(false);
        this.filterPanel.add(this.periodField, new AbsoluteConstraints(144, 63, 171, -1));

        this.orderLabel.setText("Ordenamiento");
        this.filterPanel.add(this.orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        this.orderCombo.setModel(new DefaultComboBoxModel<>(new String[]
          { "Tipo Doc.->Número", "Tipo Doc.->Fecha->Número", "Fecha->Tipo Doc.->Número" }));
        this.filterPanel.add(this.orderCombo, new AbsoluteConstraints(144, 9, 216, -1));

        this.accountingPeriodCheck.setText("Período Contable");
        this.accountingPeriodCheck.addItemListener(this);
        this.filterPanel.add(this.accountingPeriodCheck, new AbsoluteConstraints(9, 90, -1, -1));

        this.accountingPeriodField.setEditable(false);
        this.filterPanel.add(this.accountingPeriodField, new AbsoluteConstraints(144, 90, 171, -1));

        this.accountingPeriodButton.setText("...");
        this.accountingPeriodButton.addActionListener(this);
        this.filterPanel.add(this.accountingPeriodButton, new AbsoluteConstraints(315, 90, -1, -1));

        // FlowLayout alignment 0 is LEFT; the actions panel below uses 2, which is RIGHT.
        this.queryPanel.setLayout(new FlowLayout(0, 5, 0));

        this.queryButton.setText("Consultar");
        this.queryButton.addActionListener(this);
        this.queryPanel.add(this.queryButton);

        this.exportButton.setText("Exportar");
        this.exportButton.addActionListener(this);
        this.queryPanel.add(this.exportButton);

        this.filterPanel.add(this.queryPanel, new AbsoluteConstraints(0, 153, 216, 27));

        this.branchCheck.setText("Sucursal");
        this.branchCheck.addItemListener(this);
        this.filterPanel.add(this.branchCheck, new AbsoluteConstraints(9, 36, -1, -1));

        this.branchField.setEditable(false);
        this.filterPanel.add(this.branchField, new AbsoluteConstraints(144, 36, 171, -1));

        this.branchButton.setText("...");
        this.branchButton.addActionListener(this);
        this.filterPanel.add(this.branchButton, new AbsoluteConstraints(315, 36, -1, -1));

        this.showCcCheck.setText("mostrar CC");
        this.filterPanel.add(this.showCcCheck, new AbsoluteConstraints(387, 36, -1, -1));

        this.optionsPanel.add(this.filterPanel, java.awt.BorderLayout.WEST);

        this.totalsScroll.setPreferredSize(new java.awt.Dimension(240, 402));

        // Both tables start with empty models; UtilI.fillTable replaces their content after each
        // query.
        this.totalsTable.setModel(new DefaultTableModel(new Object[][]
          {

          }
          , new String[]
          {

          }
        ));
        this.totalsScroll.setViewportView(this.totalsTable);

        this.optionsPanel.add(this.totalsScroll, java.awt.BorderLayout.EAST);

        this.mainPanel.add(this.optionsPanel, java.awt.BorderLayout.NORTH);

        this.documentsPanel.setBorder(BorderFactory.createTitledBorder(null, "Documentos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        this.documentsPanel.setAlignmentX(0.0F);
        this.documentsPanel.setAlignmentY(0.0F);
        this.documentsPanel.setLayout(new java.awt.BorderLayout());

        this.documentsTable.setModel(new DefaultTableModel(new Object[][]
          {

          }
          , new String[]
          {

          }
        ));
        this.documentsTable.addMouseListener(this);
        this.documentsScroll.setViewportView(this.documentsTable);

        this.documentsPanel.add(this.documentsScroll, java.awt.BorderLayout.CENTER);

        this.actionsPanel.setLayout(new FlowLayout(2, 5, 1));

        this.hintLabel.setText("puede seleccionar facturas y:");
        this.actionsPanel.add(this.hintLabel);

        this.changeAccountingPeriodButton.setText("Modificar Per.Contable");
        this.changeAccountingPeriodButton.addActionListener(this);
        this.actionsPanel.add(this.changeAccountingPeriodButton);

        this.changeBranchButton.setText("Modificar Sucursal");
        this.changeBranchButton.addActionListener(this);
        this.actionsPanel.add(this.changeBranchButton);

        this.generatePdfButton.setText("Generar PDF(s)");
        this.generatePdfButton.addMouseListener(this);
        this.actionsPanel.add(this.generatePdfButton);

        // Combined output is the default mode.
        this.copyModeGroup.add(this.togetherRadio);
        this.togetherRadio.setSelected(true);
        this.togetherRadio.setText("juntos");
        this.actionsPanel.add(this.togetherRadio);

        this.copyModeGroup.add(this.separateRadio);
        this.separateRadio.setText("por sep.");
        this.actionsPanel.add(this.separateRadio);

        this.documentsPanel.add(this.actionsPanel, java.awt.BorderLayout.SOUTH);

        this.mainPanel.add(this.documentsPanel, java.awt.BorderLayout.CENTER);

        this.getContentPane().add(this.mainPanel, java.awt.BorderLayout.CENTER);

        this.pack();
    }

    /**
     * Dispatches on the source's identity. A source that matches none of the branches is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == clientButton)
            chooseClient(e);
        else if (e.getSource() == periodButton)
            choosePeriod(e);
        else if (e.getSource() == accountingPeriodButton)
            chooseAccountingPeriod(e);
        else if (e.getSource() == queryButton)
            query(e);
        else if (e.getSource() == exportButton)
            exportReport(e);
        else if (e.getSource() == branchButton)
            chooseBranch(e);
        else if (e.getSource() == changeAccountingPeriodButton)
            changeAccountingPeriod(e);
        else if (e.getSource() == changeBranchButton)
            changeBranch(e);
        else if (e.getSource() == viewPdfNormalItem)
          viewNormalPdf(e);
        else if (e.getSource() == viewPdfCedibleItem)
          viewCediblePdf(e);
        else if (e.getSource() == viewPdfBothItem)
          viewBothPdf(e);
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == periodCheck)
            onPeriodToggled(e);
        else if (e.getSource() == clientCheck)
            onClientToggled(e);
        else if (e.getSource() == accountingPeriodCheck)
            onAccountingPeriodToggled(e);
        else if (e.getSource() == branchCheck)
            onBranchToggled(e);
    }

    /**
     * Only the documents table registers this listener for clicks; the PDF button is handled on
     * press instead.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == documentsTable)
            onDocumentRowClick(e);
    }

    public void mouseEntered(MouseEvent e)
    {

    }

    public void mouseExited(MouseEvent e)
    {

    }

    public void mousePressed(MouseEvent e)
    {
      if (e.getSource() == generatePdfButton)
          showPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e)
    {

    }

    /**
     * The picker is queried right after it is constructed; a null selection means no choice and
     * leaves the current filter untouched.
     */
    private void chooseAccountingPeriod(ActionEvent e)
    {
        AccountingPeriodPicker picker = new AccountingPeriodPicker(this, true);

        if (picker.getSelected() == null)
            return;

        // The value is assigned before the checkbox is checked because checking fires
        // onAccountingPeriodToggled, which would uncheck it again while accountingPeriod is still
        // null.
        accountingPeriod = ((AccountingPeriod) picker.getSelected());
        accountingPeriodField.setText("" + accountingPeriod);
        accountingPeriodCheck.setSelected(true);
    }

    private void onAccountingPeriodToggled(ItemEvent e)
    {
        if (accountingPeriod == null)
            accountingPeriodCheck.setSelected(false);
    }

    /**
     * Opens a detail dialog on a double-click over a selected row. Single clicks and clicks with
     * no selected row do nothing.
     */
    private void onDocumentRowClick(MouseEvent e)
    {
        int row = documentsTable.getSelectedRow();

        if (e.getClickCount() != 2 || row == -1)
            return;

        // The document type comes from the report's extra "Tipo" value and the id from column 2 of
        // the same report row.
        int documentType = (Integer) report.getExtra(row, "Tipo");
        int documentId = (Integer) report.getInt(row, 2);

        // Invoice types open the invoice detail dialog and credit-note types the credit-note
        // dialog; every other type falls through to the debit-note dialog.
        if (DocumentTypes.isInvoice(documentType))
            new InvoiceDetailDialog(this, false, documentId, documentType);
        else if (DocumentTypes.isCreditNote(documentType))
            new CreditNoteDialog(this, false, documentId, documentType);
        else
            new DebitNoteDialog(this, false, documentId, documentType);
    }

    /**
     * Only reachable while report is non-null, because updateButtonStates disables the button
     * until a query succeeds. Failures are shown to the user and not rethrown.
     */
    private void exportReport(ActionEvent e)
    {
        try {
            report.exportar(this, "Informe_ListadoFacturasYNotasCDVenta.html");
        }
        catch (Exception err)
        {
            UtilI.showError(this, err);
        }
    }

    private void onClientToggled(ItemEvent e)
    {
        if (customer == null)
            clientCheck.setSelected(false);
    }
    private void onPeriodToggled(ItemEvent e)
    {
        if (period == null)
            periodCheck.setSelected(false);
    }

    /**
     * The period dialog is seeded with the current period. Cancelling leaves period, the field and
     * the checkbox unchanged.
     */
    private void choosePeriod(ActionEvent e)
    {
        VObtPeriodo dlg = new VObtPeriodo(this, null, period);

        if (dlg.get() == null)
            return;

        period = dlg.get();
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    private void query(ActionEvent e)
    {
      reloadDocuments();
    }

    private void reloadDocuments()
    {
      loadDocuments(true);
    }

    /**
     * Builds the filter arguments from the checkboxes, fetches a new report and refills both
     * tables. scrollDown is true after a user query and false after a branch change.
     */
    private void loadDocuments(boolean scrollDown)
    {
        // -1 and null mean "no filter". A value chosen earlier but now unchecked is not sent; for
        // example a chosen client with its box unchecked still sends idCustomer -1.
        int idCustomer = -1;
        Periodo period = null;
        int idAccountingPeriod = -1;
        int idBranch = -1;

        if (clientCheck.isSelected())
            idCustomer = customer.id;

        if (periodCheck.isSelected())
            period = this.period;

        if (accountingPeriodCheck.isSelected())
          idAccountingPeriod = accountingPeriod.id;

        if (branchCheck.isSelected())
            idBranch = branch.id;

        try {
            report = AppContext.ReportService.createReport(AppContext.Session, orderCombo.getSelectedIndex(),
                    idCustomer, period, idAccountingPeriod, idBranch, showCcCheck.isSelected());
        }
        catch (Exception err)
        {
            // On failure the previous report and table contents stay in place.
            UtilI.showError(this, err);
            return;
        }

        if (showCcCheck.isSelected())
        {
          // With CC shown the report has two more columns, so this layout has 12 widths against 10
          // without it.
          int[] widths = { 6, 10, 9, 19, 11, 9, 9, 9, 9, 9, 11, 23 };

          UtilI.fillTable(documentsTable, widths, report, 740);
        }
        else
        {
          int[] widths = { 6, 10, 9, 19, 11, 9, 9, 9, 9, 9 };

          UtilI.fillTable(documentsTable, widths, report);
        }

        // jump to the last rows
        if (scrollDown)
          documentsScroll.getViewport().setViewPosition(new java.awt.Point(0, 1000000));

        // The totals table has two columns, sized 60 to 40.
        int[] widths = { 60, 40 };

        UtilI.fillTable(totalsTable, widths, report.getInfTotales());

        // Recomputed because report is now non-null and the refill changes the table's selection.
        updateButtonStates();
    }

    private void chooseClient(ActionEvent e)
    {
        ClientSelectDialog dlg = new ClientSelectDialog(this, true);

        if (dlg.getResult() == null)
            return;

        // customer is set before checking the box so onClientToggled sees a non-null value and
        // keeps the check.
        customer = (Client) dlg.getResult();
        clientField.setText(customer.name);
        clientCheck.setSelected(true);
    }

    private void onBranchToggled(ItemEvent e)
    {
        if (branch == null)
            branchCheck.setSelected(false);
    }

    private void chooseBranch(ActionEvent e)
    {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);

        if (dlg.obtenerSucursal() == null)
            return;

        // Same order as chooseClient: the value first, then the checkbox, so onBranchToggled keeps
        // it checked.
        branch = (Sucursal) dlg.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheck.setSelected(true);
    }

    /**
     * Moves every selected document to an accounting period chosen in a picker, after
     * confirmation. The selection is captured before the picker opens.
     */
    private void changeAccountingPeriod(ActionEvent e)
    {
        Vector docs;
        AccountingPeriodPicker dlg;
        AccountingPeriod p;

        docs = selectedDocuments();
        dlg = new AccountingPeriodPicker(this, true);

        if (dlg.getSelected() == null)
            return;

        p = ((AccountingPeriod) dlg.getSelected());

        // Cancelling the confirmation aborts before any service call.
        if (!UtilI.confirm(this, "Está seguro de pasar todos los documentos seleccionados al período contable de " +
                dlg.getSelected() + "?"))
            return;

        try {
            AppContext.CatalogService.changeAccountingPeriod(AppContext.Session, docs, p.id);
        }
        catch (Exception err)
        {
            UtilI.showError(this, err);
            return;
        }

        // Unlike changeBranch, no reload follows, so the rows keep showing their previous values
        // until the next query.
        UtilI.showMessage(this, "Listo.");
    }
    /**
     * Assigns every selected document to a branch chosen in a picker, after confirmation, then
     * reloads the listing.
     */
    private void changeBranch(ActionEvent e)
    {
        Vector docs;
        SeleccionSucursalDialog dlg;
        // This local shadows the branch filter field, so the filter stays as it was.
        Sucursal branch;

        docs = selectedDocuments();
        dlg = new SeleccionSucursalDialog(this, true);

        if (dlg.obtenerSucursal() == null)
            return;

        branch = (Sucursal) dlg.obtenerSucursal();

        if (!UtilI.confirm(this, "Está seguro de asignar todos los documentos seleccionados a la " +
                "sucursal " + branch.nombre + "?"))
            return;

        try {
            AppContext.DataAccess.assignBranch(AppContext.Session, docs, branch.id);
        }
        catch (Exception err)
        {
            UtilI.showError(this, err);
            return;
        }

        UtilI.showMessage(this, "Listo.");

        // Reloads with the same filters without jumping to the last rows.
        loadDocuments(false);
        updateButtonStates();
    }

    private void showPopupMenu(MouseEvent e)
    {
      popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * These three handlers pass the copy flags (normal, cedible) to generatePdfs as (true, false),
     * (false, true) and (true, true).
     */
    private void viewNormalPdf(ActionEvent e)
    {
      generatePdfs(true, false);
    }

    private void viewCediblePdf(ActionEvent e)
    {
      generatePdfs(false, true);
    }

    private void viewBothPdf(ActionEvent e)
    {
      generatePdfs(true, true);
    }

    /**
     * Builds one ElectronicPrinter per selected document and writes them as a single PDF, which is
     * then opened, or as one file per document in a folder the user picks.
     */
    private void generatePdfs(boolean normal, boolean cedible)
    {
      boolean together;
      int[] rows;
      Vector docs;
      java.util.Vector<Invoice> invoices;
      java.util.Vector<ElectronicPrinter> printPreviews;
      ConfigImpresion cfg;
      Invoice invoice;
      ElectronicPrinter preview;

      together = togetherRadio.isSelected();

      // More than 100 selected rows are refused before anything loads; for example, 120 rows shows
      // the message with 120 and returns.
      if ((rows = UtilI.getSelectedRows(documentsTable)).length > 100)
      {
          UtilI.showMessage(this, "Por favor reduzca la seleccion a máximo 100 filas (ha seleccionado " +
                      rows.length + ")");
          return;
      }

      File targetDir = null;
      // In separate mode the folder is asked for first, so cancelling it returns before any data
      // is loaded.
      if (!together)
      {
        targetDir = UtilI.chooseDirectory(this, "Donde guardar?");
        if (targetDir == null)
          return;
      }

      docs = selectedDocuments();

      try {

        invoices = AppContext.DataAccess.loadInvoices(AppContext.Session, docs);
        cfg = AppContext.CatalogService.getPrintConfig(AppContext.Session);
        // The print configuration is prepared once and shared by every preview built below.
        cfg.prepare();

      }
      catch (Exception err)
      {
          UtilI.showError(this, err);
          return;
      }

      printPreviews = new java.util.Vector<ElectronicPrinter>();

      for (int i = 0; i < invoices.size(); i++)
      {
        invoice = invoices.get(i);

        preview = new ElectronicPrinter(this, null, cfg);
        preview.setDocument(invoice);

        // In normal mode the preview is added here; in cedible-only mode it is added in the else
        // branch below, so each document appears exactly once in either mode.
        if (normal)
          printPreviews.add(preview);

        if (!cedible)
        {
          preview.setPages(1, false);
        }
        else
        {
          // decide whether this document gets a cedible copy
          boolean isCedible = true;

          // Only invoices that are not cancelled and dispatch guides that are neither sent nor
          // received get a cedible copy; every other type gets none.
          if (DocumentTypes.isInvoice(invoice.type))
          {
            if (invoice.status == Invoice.STATUS_CANCELLED)
              isCedible = false;

          }
          else if (DocumentTypes.isDispatchGuide(invoice.type))
          {
            if (invoice.status == DispatchGuide.STATE_SENT ||
                invoice.status == DispatchGuide.STATE_RECEIVED)
              isCedible = false;
          }
          else
            isCedible = false;

          // For example, a cancelled invoice in both-copies mode gets setPages(1, false), while a
          // valid invoice in cedible-only mode gets setPages(0, true).
          if (normal)
            preview.setPages(1, isCedible);
          else
          {
            printPreviews.add(preview);
            preview.setPages(0, isCedible);
          }
        }
      }

      if (together)
      {
        // Combined output goes to the work directory as documentos.pdf; when exactly one document
        // is selected, it is named prefix_number.pdf after that document instead.
        String pdfFileName = Util.getWorkDir() +
                             File.separator + "documentos.pdf";

        if (invoices.size() == 1)
          pdfFileName = Util.getWorkDir() +
                        File.separator + DocumentTypes.prefixOf(invoices.get(0).type) + "_" + invoices.get(0).number + ".pdf";

        try {
          ElectronicPrinter.writePdfAll(new File(pdfFileName), printPreviews);
        }
        catch (Exception err)
        {
          UtilI.showError(this, err);
          return;
        }

        UtilI.openFile(pdfFileName);
      }
      else
      {
        // Each document is written to the chosen folder as prefix_number.pdf. The first failure
        // stops the loop, and files already written stay on disk.
        for (int i = 0; i < printPreviews.size(); i++)
        {
          preview = printPreviews.get(i);

          File targetFile = new File(targetDir.getPath() +
                                     File.separator + DocumentTypes.prefixOf(preview.getDocument().type) + "_" + preview.getDocument().number + ".pdf");

          try {
            ElectronicPrinter.writeSinglePdf(targetFile, preview);
          }
          catch (Exception err)
          {
            UtilI.showError(this, err);
            return;
          }
        }

        UtilI.showMessage(this, "Listo.");
      }
    }

    /**
     * Turns the selected rows into CreditNote objects that only carry an id (column 2), a type and
     * idDoc as a string. These are the document references passed to the bulk services. An empty
     * selection gives an empty vector.
     */
    private Vector selectedDocuments()
    {
        Vector docs;
        int[] rows;
        CreditNote doc;
        int row;

        docs = new Vector();
        rows = UtilI.getSelectedRows(documentsTable);

        for (int i = 0; i < rows.length; i++)
        {
            row = rows[i];
            doc = new CreditNote();
            doc.id = report.getInt(row, 2);
            doc.type = report.getExtraInt(row, "tipo");
            doc.idDoc = "" + report.getExtraInt(row, "idDoc");
            docs.add(doc);
        }

        return docs;
    }
}
