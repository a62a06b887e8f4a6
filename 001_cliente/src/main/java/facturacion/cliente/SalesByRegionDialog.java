/*
 * Shows a dialog that lists sales grouped by region or by commune. Up to five optional filters
 * narrow it: client, customer type, period, seller and a region-or-commune node. Each filter has a
 * read-only field, a "..." button that opens a picker and a checkbox. A pick stores the value,
 * shows it and checks the box. The item listener unchecks any box whose value is still null, so a
 * checked box always has a value behind it. "Consultar" turns each checked filter into an id, or
 * -1 when unchecked, and passes them with the sort, IVA and grouping options to
 * `AppContext.ReportService`. It then fills the main and side tables and enables "Exportar", which
 * writes the report to an HTML file.
 */
package facturacion.cliente;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class SalesByRegionDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Each filter value below stays null until its picker returns something. It is kept when its
     * box is unchecked, so checking the box again reuses it.
     */
    private Client client;
    private Periodo period;
    private Employee seller;
    /**
     * At most one of `region` and `commune` is non-null after a pick, because `chooseRegion`
     * clears the other.
     */
    private Category region;
    private Subcategory commune;
    private CustomerType customerType;
    /**
     * Result of the last successful query. Null until then, and it decides whether export is
     * enabled.
     */
    private Informe report;

    private JButton regionButton;
    private JButton clientButton;
    private JButton queryButton;
    private JButton periodButton;
    private JButton exportButton;
    private ButtonGroup regionGroup;
    private ButtonGroup ivaGroup;
    private JButton customerTypeButton;
    private JButton sellerButton;
    private JComboBox sortCombo;
    private JCheckBox regionCheckBox;
    private JCheckBox clientCheckBox;
    private JCheckBox periodCheckBox;
    private JCheckBox customerTypeCheckBox;
    private JCheckBox sellerCheckBox;
    private JLabel sortLabel;
    private JLabel hintLabel;
    private JPanel mainPanel;
    private JPanel totalsPanel;
    private JPanel optionsPanel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JScrollPane sideScroll;
    private JLabel priceLabel;
    private JRadioButton communeRadio;
    private JRadioButton regionRadio;
    private JRadioButton withIvaRadio;
    private JRadioButton withoutIvaRadio;
    private JScrollPane tableScroll;
    private JTable totalsTable;
    private JTable sideTable;
    private JTextField regionField;
    private JTextField clientField;
    private JTextField periodField;
    private JTextField customerTypeField;
    private JTextField sellerField;

    public SalesByRegionDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // The components must exist before `updateExportButton` reads `exportButton`. `report` is
        // still null here, so export starts disabled.
        initComponents();
        updateExportButton();
        UtilI.showWindow(this);
    }

    private void updateExportButton() {
        exportButton.setEnabled(report != null);
    }

    private void initComponents() {

        ivaGroup = new ButtonGroup();
        regionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        totalsPanel = new JPanel();
        tableScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsPanel = new JPanel();
        formPanel = new JPanel();
        regionButton = new JButton();
        clientButton = new JButton();
        clientField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        regionField = new JTextField();
        regionCheckBox = new JCheckBox();
        periodCheckBox = new JCheckBox();
        clientCheckBox = new JCheckBox();
        sortCombo = new JComboBox<>();
        sortLabel = new JLabel();
        priceLabel = new JLabel();
        withoutIvaRadio = new JRadioButton();
        withIvaRadio = new JRadioButton();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        customerTypeField = new JTextField();
        customerTypeCheckBox = new JCheckBox();
        customerTypeButton = new JButton();
        sellerButton = new JButton();
        sellerCheckBox = new JCheckBox();
        sellerField = new JTextField();
        hintLabel = new JLabel();
        regionRadio = new JRadioButton();
        communeRadio = new JRadioButton();
        sideScroll = new JScrollPane();
        sideTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Ventas por Región o Comuna");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Ventas por Región/Comuna", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new java.awt.BorderLayout());

        // Starts with no rows and no columns. `runQuery` rebuilds it from the report.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsTable.addMouseListener(this);
        tableScroll.setViewportView(totalsTable);

        totalsPanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(totalsPanel, java.awt.BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 289));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        // AbsoluteConstraints are x, y, width and height, with -1 meaning preferred size. Filter
        // rows sit 27 px apart at y = 9, 36, 63, 90, 117 and 144.
        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        regionButton.setText("...");
        regionButton.addActionListener(this);
        formPanel.add(regionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 144, -1, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        formPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 36, -1, -1));

        clientField.setEditable(false);
        formPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 279, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        formPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

        periodField.setEditable(false);
        formPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

        regionField.setEditable(false);
        formPanel.add(regionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 279, -1));

        regionCheckBox.setText("Categoría");
        regionCheckBox.addItemListener(this);
        formPanel.add(regionCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        periodCheckBox.setText("Período");
        periodCheckBox.addItemListener(this);
        formPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        clientCheckBox.setText("Cliente");
        clientCheckBox.addItemListener(this);
        formPanel.add(clientCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        // The selected position, 0 for "Monto" and 1 for the name, is the sort value sent to the
        // service.
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Monto", "Nombre Región/Comuna" }));
        formPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 170, -1));

        sortLabel.setText("Ordenamiento");
        formPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        priceLabel.setText("Vista de Precios");
        formPanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 175, -1, -1));

        // "sin iva" is preselected, so one IVA radio is always on and `runQuery` only needs to
        // test `withIvaRadio`.
        ivaGroup.add(withoutIvaRadio);
        withoutIvaRadio.setSelected(true);
        withoutIvaRadio.setText("sin iva");
        formPanel.add(withoutIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, -1, -1));

        ivaGroup.add(withIvaRadio);
        withIvaRadio.setText("con iva");
        formPanel.add(withIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 171, -1, -1));

        // Both action buttons share one panel placed below the radio rows, at y = 234 and 405 px
        // wide.
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 234, 405, 27));

        customerTypeField.setEditable(false);
        formPanel.add(customerTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        customerTypeCheckBox.setText("Tipo Cliente");
        customerTypeCheckBox.addItemListener(this);
        formPanel.add(customerTypeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        customerTypeButton.setText("...");
        customerTypeButton.addActionListener(this);
        formPanel.add(customerTypeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        formPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

        sellerCheckBox.setText("Vendedor");
        sellerCheckBox.addItemListener(this);
        formPanel.add(sellerCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        sellerField.setEditable(false);
        formPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 279, -1));

        hintLabel.setText("ver por que?");
        formPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 198, -1, -1));

        // A second, independent group chooses the grouping. "comuna" is preselected, so exactly
        // one of the two radios is on when its flags are read in `runQuery`.
        regionGroup.add(regionRadio);
        regionRadio.setText("región");
        formPanel.add(regionRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, -1, -1));

        regionGroup.add(communeRadio);
        communeRadio.setSelected(true);
        communeRadio.setText("comuna");
        formPanel.add(communeRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 198, -1, -1));

        optionsPanel.add(formPanel, java.awt.BorderLayout.WEST);

        sideScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        sideTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        sideScroll.setViewportView(sideTable);

        optionsPanel.add(sideScroll, java.awt.BorderLayout.EAST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // One listener handles all seven buttons by comparing the event source. Each branch opens
        // a picker, runs the query or exports.
        if (ae.getSource() == regionButton) {
            chooseRegion(ae);
        } else if (ae.getSource() == clientButton) {
            chooseClient(ae);
        } else if (ae.getSource() == periodButton) {
            choosePeriod(ae);
        } else if (ae.getSource() == queryButton) {
            onQueryClick(ae);
        } else if (ae.getSource() == exportButton) {
            showReport(ae);
        } else if (ae.getSource() == customerTypeButton) {
            chooseCustomerType(ae);
        } else if (ae.getSource() == sellerButton) {
            chooseSeller(ae);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == regionCheckBox) {
            clearRegionCheck(ie);
        } else if (ie.getSource() == periodCheckBox) {
            clearPeriodCheck(ie);
        } else if (ie.getSource() == clientCheckBox) {
            clearClientCheck(ie);
        } else if (ie.getSource() == customerTypeCheckBox) {
            clearCustomerTypeCheck(ie);
        } else if (ie.getSource() == sellerCheckBox) {
            clearSellerCheck(ie);
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == totalsTable) {
            handleTableClick(me);
        }
    }

    /**
     * Required by `MouseListener`. Only clicks on the totals table are forwarded.
     */
    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    // A filter box cannot stay checked until a value has been chosen for it.
    private void clearRegionCheck(ItemEvent ie) {
        // The region filter has a value if either a region or a commune was picked. Both are
        // tested because `chooseRegion` keeps only one of them.
        if (region == null && commune == null) {
            regionCheckBox.setSelected(false);
        }
    }

    private void clearPeriodCheck(ItemEvent ie) {
        // Unchecking fires this listener again with the box unchecked. Swing sends no event for an
        // unchanged state, so this does not loop.
        if (period == null) {
            periodCheckBox.setSelected(false);
        }
    }

    private void clearClientCheck(ItemEvent ie) {
        if (client == null) {
            clientCheckBox.setSelected(false);
        }
    }

    private void showReport(ActionEvent ae) {
        try {
            // Reachable only after a successful query, since the button is disabled while `report`
            // is null.
            report.exportar(this, "Informe_VentasPorRegionOComuna.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void chooseRegion(ActionEvent ae) {
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
        // A null selection leaves the previous region or commune, the field and the checkbox
        // untouched.
        if (dialog.getSelected() == null) {
            return;
        }
        // A category node becomes the region and a subcategory node the commune. The other one is
        // set to null so `runQuery` sends only one of the two ids.
        if (dialog.isCategoryNode()) {
            region = (Category) dialog.getSelected();
            commune = null;
        } else {
            commune = (Subcategory) dialog.getSelected();
            region = null;
        }
        regionField.setText(dialog.getSelectedText());
        // Checked after the value is stored, so `clearRegionCheck` finds a non-null value and
        // keeps the box on.
        regionCheckBox.setSelected(true);
    }

    private void choosePeriod(ActionEvent ae) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, period);
        if (dialog.get() == null) {
            return;
        }
        // `period` must be set before checking the box, or the item listener would uncheck it
        // again.
        period = dialog.get();
        periodField.setText("" + period);
        periodCheckBox.setSelected(true);
    }

    private void chooseClient(ActionEvent ae) {
        ClientSelectDialog clientDialog = new ClientSelectDialog(this, true, true);
        // A null result keeps the earlier client. Otherwise the result is cast to `Client` and its
        // name shown.
        if (clientDialog.getResult() == null) {
            return;
        }
        client = (Client) clientDialog.getResult();
        clientField.setText(client.name);
        clientCheckBox.setSelected(true);
    }

    private void handleTableClick(MouseEvent me) {
    }

    private void onQueryClick(ActionEvent ae) {
        runQuery();
    }

    private void runQuery() {
        // Filters that are not checked are passed as -1 (or null for the period).
        int regionId = -1;
        int communeId = -1;
        // The item listener keeps the box checked only when region or commune is set. Because
        // `chooseRegion` keeps just one, exactly one id is filled. For example, a commune with id
        // 7 gives regionId -1 and communeId 7.
        if (regionCheckBox.isSelected()) {
            if (region != null) {
                regionId = region.id;
            } else {
                communeId = commune.id;
            }
        }
        Periodo selectedPeriod = null;
        int clientId = -1;
        // A period picked earlier is ignored while its box is unchecked, and null is sent.
        if (periodCheckBox.isSelected()) {
            selectedPeriod = period;
        }
        if (clientCheckBox.isSelected()) {
            // Safe to dereference while checked: `clearClientCheck` never lets the box stay on
            // with a null client. The same holds for `customerType` and `seller` below.
            clientId = client.id;
        }
        int customerTypeId = -1;
        if (customerTypeCheckBox.isSelected()) {
            customerTypeId = customerType.id;
        }
        int sellerId = -1;
        if (sellerCheckBox.isSelected()) {
            sellerId = seller.id;
        }
        int documentType = DocumentTypes.WITHOUT_IVA;
        if (withIvaRadio.isSelected()) {
            documentType = DocumentTypes.WITH_IVA;
        }
        try {
            // Argument order is the session, sort index, period, client, region, commune, customer
            // type, seller, IVA document type, a fixed -1, then the commune and region grouping
            // flags.
            report = AppContext.ReportService.salesByRegion(
                    AppContext.Session,
                    sortCombo.getSelectedIndex(),
                    selectedPeriod,
                    clientId,
                    regionId,
                    communeId,
                    customerTypeId,
                    sellerId,
                    documentType,
                    -1,
                    communeRadio.isSelected(),
                    regionRadio.isSelected()
            );
        } catch (Exception ex) {
            // On failure the previous `report` and table contents stay, and the export button is
            // not touched.
            UtilI.showError(this, ex);
            return;
        }
        // Widths for the three columns of the main table and the two of the side table, each set
        // summing to 100. The side table is filled from the report's totals part.
        int[] widths = new int[]{6, 80, 14};
        UtilI.fillTable(totalsTable, widths, report);
        widths = new int[]{56, 44};
        UtilI.fillTable(sideTable, widths, report.getInfTotales());
        // Runs after `report` is replaced so export is enabled for the new result.
        updateExportButton();
    }

    private void clearCustomerTypeCheck(ItemEvent ie) {
        if (customerType == null) {
            customerTypeCheckBox.setSelected(false);
        }
    }

    private void chooseCustomerType(ActionEvent ae) {
        ClientSearchDialog dialog = new ClientSearchDialog(this, true);
        if (dialog.getSelectedItem() == null) {
            return;
        }
        // The picker's selection is cast to `CustomerType`, and its name is shown in the field.
        customerType = (CustomerType) dialog.getSelectedItem();
        customerTypeField.setText(customerType.name);
        // Checking the box after storing `customerType` lets `clearCustomerTypeCheck` see a value
        // and leave it checked.
        customerTypeCheckBox.setSelected(true);
    }

    private void chooseSeller(ActionEvent ae) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        // The selection is cast to `Employee`. The box is checked only after `seller` is set, so
        // the item listener keeps it on.
        seller = (Employee) dialog.getSelected();
        sellerField.setText(seller.name);
        sellerCheckBox.setSelected(true);
    }

    private void clearSellerCheck(ItemEvent ie) {
        // Keeps `runQuery` from reading `seller.id` while no seller has been chosen.
        if (seller == null) {
            sellerCheckBox.setSelected(false);
        }
    }
}
