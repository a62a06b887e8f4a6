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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class SalesDetailReport2 extends JDialog implements ActionListener, ItemListener, MouseListener {
    private Client client;
    private Periodo period;
    private Category itemRecord;
    private Subcategory docRecord;
    private Product2 item;
    private Seller seller;
    private Informe report;
    private JButton categoryButton;
    private JButton clientButton;
    private JButton queryButton;
    private JButton periodButton;
    private JButton exportButton;
    private ButtonGroup buttonGroup;
    private JButton itemButton;
    private JButton sellerButton;
    private JCheckBox categoryCheck;
    private JCheckBox clientCheck;
    private JCheckBox codeCheck;
    private JCheckBox includeGuidesCheck;
    private JCheckBox periodCheck;
    private JCheckBox itemCheck;
    private JCheckBox sellerCheck;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel detailsPanel;
    private JPanel optionsPanel;
    private JPanel filtersPanel;
    private JPanel buttonsPanel;
    private JScrollPane detailScroll;
    private JScrollPane totalsScroll;
    private JTable detailTable;
    private JTable totalsTable;
    private JTextField categoryField;
    private JTextField clientField;
    private JTextField codeField;
    private JTextField itemField;
    private JTextField periodField;
    private JTextField sellerField;
    private JComboBox orderCombo;

    public SalesDetailReport2(JFrame parent, boolean modal) {
        super(parent, modal);
        this.initComponents();
        // Runs after initComponents because it reads the buttons and fields created there.
        this.updateControls();
        UtilI.setupWindow(this, true);
    }

    /**
     * Export is enabled only once a query has succeeded, and the code field is editable only while
     * its box is checked.
     */
    private void updateControls() {
        this.exportButton.setEnabled(report != null);
        this.codeField.setEditable(this.codeCheck.isSelected());
    }

    private void initComponents() {
        this.buttonGroup = new ButtonGroup();
        this.mainPanel = new JPanel();
        this.detailsPanel = new JPanel();
        this.detailScroll = new JScrollPane();
        this.detailTable = new JTable();
        this.optionsPanel = new JPanel();
        this.filtersPanel = new JPanel();
        this.clientButton = new JButton();
        this.clientField = new JTextField();
        this.periodButton = new JButton();
        this.periodField = new JTextField();
        this.periodCheck = new JCheckBox();
        this.clientCheck = new JCheckBox();
        this.itemButton = new JButton();
        this.itemField = new JTextField();
        this.itemCheck = new JCheckBox();
        this.orderCombo = new JComboBox();
        this.orderLabel = new JLabel();
        this.categoryCheck = new JCheckBox();
        this.categoryField = new JTextField();
        this.categoryButton = new JButton();
        this.buttonsPanel = new JPanel();
        this.queryButton = new JButton();
        this.exportButton = new JButton();
        this.sellerCheck = new JCheckBox();
        this.sellerField = new JTextField();
        this.sellerButton = new JButton();
        this.codeCheck = new JCheckBox();
        this.codeField = new JTextField();
        this.includeGuidesCheck = new JCheckBox();
        this.totalsScroll = new JScrollPane();
        this.totalsTable = new JTable();

        // 2 is DISPOSE_ON_CLOSE, so closing the dialog releases it instead of hiding it.
        this.setDefaultCloseOperation(2);
        this.setTitle("Informe de Detalles de Ventas, vista c/Costos");

        this.mainPanel.setPreferredSize(new Dimension(770, 510));
        this.mainPanel.setLayout(new BorderLayout());

        this.detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Ventas", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.detailsPanel.setLayout(new BorderLayout());

        this.detailTable.setModel(new DefaultTableModel(new Object[0][], new String[]{}));
        this.detailTable.addMouseListener(this);
        this.detailScroll.setViewportView(this.detailTable);

        this.detailsPanel.add(this.detailScroll, "Center");

        this.mainPanel.add(this.detailsPanel, "Center");

        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.optionsPanel.setPreferredSize(new Dimension(673, 291));
        this.optionsPanel.setLayout(new BorderLayout());

        this.filtersPanel.setLayout(new AbsoluteLayout());

        this.clientButton.setText("...");
        this.clientButton.addActionListener(this);
        this.filtersPanel.add(this.clientButton, new AbsoluteConstraints(423, 36, -1, -1));

        this.clientField.setEditable(false);
        this.filtersPanel.add(this.clientField, new AbsoluteConstraints(135, 36, 288, -1));

        this.periodButton.setText("...");
        this.periodButton.addActionListener(this);
        this.filtersPanel.add(this.periodButton, new AbsoluteConstraints(306, 63, -1, -1));

        this.periodField.setEditable(false);
        this.filtersPanel.add(this.periodField, new AbsoluteConstraints(135, 63, 171, -1));

        this.periodCheck.setText("Período");
        this.periodCheck.addItemListener(this);
        this.filtersPanel.add(this.periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        this.clientCheck.setText("Cliente");
        this.clientCheck.addItemListener(this);
        this.filtersPanel.add(this.clientCheck, new AbsoluteConstraints(9, 36, -1, -1));

        this.itemButton.setText("...");
        this.itemButton.addActionListener(this);
        this.filtersPanel.add(this.itemButton, new AbsoluteConstraints(423, 117, -1, -1));

        this.itemField.setEditable(false);
        this.filtersPanel.add(this.itemField, new AbsoluteConstraints(135, 117, 288, -1));

        this.itemCheck.setText("Ítem");
        this.itemCheck.addItemListener(this);
        this.filtersPanel.add(this.itemCheck, new AbsoluteConstraints(9, 117, -1, -1));

        this.orderCombo.setModel(new DefaultComboBoxModel(new String[]{"Fecha->Tipo Doc.->Número", "Tipo Doc->Número", "Fecha->Ítem(desc.en ficha)", "Fecha->Ítem(desc.en doc)", "Ítem(desc. en ficha)->Tipo Doc.->Número", "Ítem(desc. en doc)->Tipo Doc.->Número", "Cliente->Tipo Doc.->Número", "% Margen->Fecha->Tipo Doc->Número", "% Margen->Tipo Doc->Número"}));
        this.filtersPanel.add(this.orderCombo, new AbsoluteConstraints(135, 9, 216, -1));

        this.orderLabel.setText("Ordenamiento");
        this.filtersPanel.add(this.orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        this.categoryCheck.setText("Categoría");
        this.categoryCheck.addItemListener(this);
        this.filtersPanel.add(this.categoryCheck, new AbsoluteConstraints(9, 90, -1, -1));

        this.categoryField.setEditable(false);
        this.filtersPanel.add(this.categoryField, new AbsoluteConstraints(135, 90, 288, -1));

        this.categoryButton.setText("...");
        this.categoryButton.addActionListener(this);
        this.filtersPanel.add(this.categoryButton, new AbsoluteConstraints(423, 90, -1, -1));

        // 0 is FlowLayout.LEFT, with a 5-pixel horizontal and 1-pixel vertical gap.
        this.buttonsPanel.setLayout(new FlowLayout(0, 5, 1));

        this.queryButton.setText("Consultar");
        this.queryButton.addActionListener(this);
        this.buttonsPanel.add(this.queryButton);

        this.exportButton.setText("Exportar");
        this.exportButton.addActionListener(this);
        this.buttonsPanel.add(this.exportButton);

        this.filtersPanel.add(this.buttonsPanel, new AbsoluteConstraints(0, 234, 360, 27));

        this.sellerCheck.setText("Vendedor");
        this.sellerCheck.addItemListener(this);
        this.filtersPanel.add(this.sellerCheck, new AbsoluteConstraints(9, 171, -1, -1));

        this.sellerField.setEditable(false);
        this.filtersPanel.add(this.sellerField, new AbsoluteConstraints(135, 171, 288, -1));

        this.sellerButton.setText("...");
        this.sellerButton.addActionListener(this);
        this.filtersPanel.add(this.sellerButton, new AbsoluteConstraints(423, 171, -1, -1));

        // The code filter starts active, with its field editable.
        this.codeCheck.setSelected(true);
        this.codeCheck.setText("Código / Desc.");
        this.codeCheck.addItemListener(this);
        this.filtersPanel.add(this.codeCheck, new AbsoluteConstraints(9, 144, -1, -1));
        // Pressing Enter in the code field runs the query directly.
        this.codeField.addActionListener(this);

        this.filtersPanel.add(this.codeField, new AbsoluteConstraints(135, 144, 171, -1));

        // Guides still to be invoiced are included unless this box is cleared.
        this.includeGuidesCheck.setSelected(true);
        this.includeGuidesCheck.setText("Incluir Guías por facturar");
        this.filtersPanel.add(this.includeGuidesCheck, new AbsoluteConstraints(9, 198, -1, -1));

        this.optionsPanel.add(this.filtersPanel, "West");

        this.totalsScroll.setPreferredSize(new Dimension(225, 402));
        this.totalsTable.setModel(new DefaultTableModel(new Object[0][], new String[]{}));
        this.totalsScroll.setViewportView(this.totalsTable);

        this.optionsPanel.add(this.totalsScroll, "East");

        this.mainPanel.add(this.optionsPanel, "North");

        this.getContentPane().add(this.mainPanel, "Center");

        this.pack();
    }

    /**
     * One listener serves every button and the code field, so the event source decides the
     * handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.clientButton) {
            this.chooseClient(e);
        } else if (e.getSource() == this.periodButton) {
            this.choosePeriod(e);
        } else if (e.getSource() == this.itemButton) {
            this.chooseItem(e);
        } else if (e.getSource() == this.categoryButton) {
            this.chooseCategory(e);
        } else if (e.getSource() == this.queryButton) {
            this.query(e);
        } else if (e.getSource() == this.exportButton) {
            this.exportReport(e);
        } else if (e.getSource() == this.sellerButton) {
            this.chooseSeller(e);
        } else if (e.getSource() == this.codeField) {
            this.onCodeFieldAction(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == this.periodCheck) {
            this.onPeriodToggled(e);
        } else if (e.getSource() == this.clientCheck) {
            this.onClientToggled(e);
        } else if (e.getSource() == this.itemCheck) {
            this.onItemToggled(e);
        } else if (e.getSource() == this.categoryCheck) {
            this.onCategoryToggled(e);
        } else if (e.getSource() == this.sellerCheck) {
            this.onSellerToggled(e);
        } else if (e.getSource() == this.codeCheck) {
            this.onCodeToggled(e);
        }
    }

    /**
     * Only the detail table registers this listener. Clicks are passed on, and the handler ignores
     * all but double-clicks.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == this.detailTable) {
            this.onDetailDoubleClick(e);
        }
    }

    /**
     * The remaining mouse callbacks are required by MouseListener and do nothing.
     */
    @Override
    public void mouseEntered(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
    }

    /**
     * A cancelled dialog leaves the previous seller and checkbox state unchanged.
     */
    private void chooseSeller(ActionEvent e) {
        SellerSelectionDialog dlg = new SellerSelectionDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        // The seller is stored before the box is checked, because checking it calls
        // onSellerToggled, which would clear the box while seller is still null.
        this.seller = (Seller) dlg.getSelected();
        this.sellerField.setText(this.seller.person.name);
        this.sellerCheck.setSelected(true);
    }

    // A filter can only stay checked once a value has been chosen for it
    private void onSellerToggled(ItemEvent e) {
        // Unchecking keeps the chosen seller, so checking the box again reuses it. Clearing the
        // box here fires another event that changes nothing, so it does not loop.
        if (this.seller == null) {
            this.sellerCheck.setSelected(false);
        }
    }

    /**
     * After a choice exactly one of itemRecord (a category) and docRecord (a subcategory) is set,
     * and the other is cleared. runQuery relies on this.
     */
    private void chooseCategory(ActionEvent e) {
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        if (dialog.isCategoryNode()) {
            this.itemRecord = (Category) dialog.getSelected();
            this.docRecord = null;
        } else {
            this.docRecord = (Subcategory) dialog.getSelected();
            this.itemRecord = null;
        }
        this.categoryField.setText(dialog.getSelectedText());
        this.categoryCheck.setSelected(true);
    }

    /**
     * The box may stay checked only while a category or subcategory has been chosen.
     */
    private void onCategoryToggled(ItemEvent e) {
        if (this.itemRecord == null && this.docRecord == null) {
            this.categoryCheck.setSelected(false);
        }
    }

    /**
     * The item is stored before the box is checked, for the same reason as in chooseSeller.
     */
    private void chooseItem(ActionEvent e) {
        SelectItemDialog dialog = new SelectItemDialog(this, true);
        if (dialog.getSelection() == null) {
            return;
        }
        this.item = dialog.getSelection();
        this.itemField.setText("" + this.item);
        this.itemCheck.setSelected(true);
    }

    private void onItemToggled(ItemEvent e) {
        if (this.item == null) {
            this.itemCheck.setSelected(false);
        }
    }

    /**
     * Checking Período before any period is chosen clears the box again.
     */
    private void onPeriodToggled(ItemEvent e) {
        if (this.period == null) {
            this.periodCheck.setSelected(false);
        }
    }

    /**
     * Checking Cliente before any client is chosen clears the box again.
     */
    private void onClientToggled(ItemEvent e) {
        if (this.client == null) {
            this.clientCheck.setSelected(false);
        }
    }

    /**
     * Only reachable once a query has succeeded, because the export button stays disabled until
     * then.
     */
    private void exportReport(ActionEvent e) {
        try {
            this.report.exportar(this, "Informe_DetallesDeVentas.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void choosePeriod(ActionEvent e) {
        // The current period is passed in so the dialog opens with the last choice.
        VObtPeriodo dlg = new VObtPeriodo(this, null, this.period);
        if (dlg.get() == null) {
            return;
        }
        // Stored before the box is checked so the toggle handler keeps it checked.
        this.period = dlg.get();
        this.periodField.setText("" + this.period);
        this.periodCheck.setSelected(true);
    }

    private void chooseClient(ActionEvent e) {
        ClientSelectDialog dlg = new ClientSelectDialog(this, true, true);
        if (dlg.getResult() == null) {
            return;
        }
        // Stored before the box is checked so the toggle handler keeps it checked.
        this.client = (Client) dlg.getResult();
        this.clientField.setText(this.client.name);
        this.clientCheck.setSelected(true);
    }

    /**
     * With no row sorter on the table, the selected view row is the same as the report row it is
     * looked up by.
     */
    private void onDetailDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = this.detailTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The report exists here because the table only has rows after a successful query. Both
        // columns are cast to Integer, so they must hold integer values.
        InvoiceHelper.openDialogForKind(this, false, (Integer) this.report.getExtra(row, "IdProducto"), (Integer) this.report.getExtra(row, "tipoProducto"));
    }

    private void query(ActionEvent e) {
        this.runQuery();
    }

    /**
     * Every filter left unset is sent as -1 (or null for period and code), so the service gets one
     * argument per possible filter.
     */
    private void runQuery() {
        int nodeId;
        int categoryId;
        UtilI.setWaitCursor(this);
        categoryId = -1;
        nodeId = -1;
        // A checked category box always has exactly one of itemRecord and docRecord set, so this
        // picks categoryId or nodeId and leaves the other at -1.
        if (this.categoryCheck.isSelected()) {
            if (this.itemRecord != null) {
                categoryId = this.itemRecord.id;
            } else {
                nodeId = this.docRecord.id;
            }
        }
        int clientId = -1;
        Periodo period = null;
        int idItem = -1;
        String code = null;
        int sellerId = -1;
        int currencyId = DocumentTypes.DEFAULT_CURRENCY;
        if (this.clientCheck.isSelected()) {
            clientId = this.client.id;
        }
        if (this.periodCheck.isSelected()) {
            period = this.period;
        }
        if (this.itemCheck.isSelected()) {
            idItem = this.item.id;
        }
        // An empty code field counts as no code filter even with the box checked.
        if (this.codeCheck.isSelected() && this.codeField.getText().length() > 0) {
            code = this.codeField.getText();
        }
        // The seller filter sends the id of the seller's person, not anything stored on Seller
        // itself.
        if (this.sellerCheck.isSelected()) {
            sellerId = this.seller.person.id;
        }
        try {
            // The combo's selected index is sent as the sort order, so the order of the combo
            // entries must match what the service expects for each index.
            this.report = AppContext.ReportService.getSalesDetailReport(
                AppContext.Session,
                this.orderCombo.getSelectedIndex(),
                clientId,
                period,
                categoryId,
                nodeId,
                idItem,
                code,
                true,
                sellerId,
                currencyId,
                false,
                this.includeGuidesCheck.isSelected()
            );
        } catch (Exception ex) {
            // On failure the earlier report and both tables stay as they were, and the export
            // button keeps its previous state.
            UtilI.showError(this, ex);
            return;
        }
        // These widths are listed in detail-column order, so adding, removing or reordering the
        // report's columns means revisiting this list.
        int[] width = {7, 10, 8, 19, 8, 11, 16, 21, 9, 5, 10, 4, 9, 9, 9, 9, 7, 17};
        UtilI.fillTable(this.detailTable, width, report, 740);
        // Two widths for the totals table, which shows the report's totals.
        int[] width2 = {60, 40};
        UtilI.fillSummaryTable(this.totalsTable, width2, report.getInfTotales());
        updateControls();
    }

    /**
     * Focus moves to the code field only when the filter is switched on.
     */
    private void onCodeToggled(ItemEvent e) {
        this.updateControls();
        if (this.codeCheck.isSelected()) {
            this.codeField.requestFocus();
        }
    }

    private void onCodeFieldAction(ActionEvent e) {
        this.runQuery();
    }

}
