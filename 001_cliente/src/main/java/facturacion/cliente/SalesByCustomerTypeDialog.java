/*
 * Shows a dialog that totals sales by customer type, with sort order, an optional period and a
 * price view with or without IVA. The period is picked in a separate period dialog and stored in
 * `period`. The period checkbox is only let stay checked once a period exists. "Consultar"
 * collects the options, asks `AppContext.ReportService` for a report and loads its rows into the
 * main table and its totals into the side table. "Exportar" stays disabled until a query has
 * produced a report, then writes that report to an HTML file.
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
import facturacion.ent.DocumentTypes;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class SalesByCustomerTypeDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Last period chosen in the picker, null until the first pick. It is kept when the box is
     * unchecked, so checking the box again reuses it without reopening the picker.
     */
    private Periodo period;
    /**
     * Result of the last successful query. Null until then, and `updateExportButton` enables
     * export only when it is non-null.
     */
    private Informe report;

    private JButton consultButton;
    private JButton periodButton;
    private JButton exportButton;
    private ButtonGroup ivaGroup;
    private JComboBox sortCombo;
    private JCheckBox periodCheckBox;
    private JLabel sortLabel;
    private JPanel mainPanel;
    private JPanel totalsPanel;
    private JPanel optionsPanel;
    private JPanel formPanel;
    private JScrollPane sideScroll;
    private JLabel priceLabel;
    private JRadioButton withIvaRadio;
    private JRadioButton withoutIvaRadio;
    private JScrollPane tableScroll;
    private JTable totalsTable;
    private JTable sideTable;
    private JTextField periodField;

    public SalesByCustomerTypeDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // The components must exist before `updateExportButton` touches `exportButton`. At this
        // point `report` is still null, so export starts disabled.
        initComponents();
        updateExportButton();
        UtilI.showWindow(this);
    }

    /**
     * Called after construction and after each successful query, so the button follows whether a
     * report exists.
     */
    private void updateExportButton() {
        exportButton.setEnabled(report != null);
    }

    private void initComponents() {

        ivaGroup = new ButtonGroup();
        mainPanel = new JPanel();
        totalsPanel = new JPanel();
        tableScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsPanel = new JPanel();
        formPanel = new JPanel();
        consultButton = new JButton();
        periodButton = new JButton();
        periodField = new JTextField();
        exportButton = new JButton();
        periodCheckBox = new JCheckBox();
        sortCombo = new JComboBox<>();
        sortLabel = new JLabel();
        priceLabel = new JLabel();
        withoutIvaRadio = new JRadioButton();
        withIvaRadio = new JRadioButton();
        sideScroll = new JScrollPane();
        sideTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Ventas por Tipo de Cliente");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Tipo Cliente", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new java.awt.BorderLayout());

        // Starts with no rows and no columns. `runQuery` fills the table from the report through
        // `UtilI.fillTable`.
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

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 166));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        // AbsoluteConstraints are x, y, width and height. A -1 keeps the component's preferred
        // size.
        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        formPanel.add(consultButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 108, -1, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        formPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        periodField.setEditable(false);
        formPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        formPanel.add(exportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 108, -1, -1));

        periodCheckBox.setText("Período");
        periodCheckBox.addItemListener(this);
        formPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        // The item's position is what reaches the service: `getSelectedIndex` gives 0 for "Monto"
        // and 1 for "Cliente".
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Monto", "Cliente" }));
        formPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 170, -1));

        sortLabel.setText("Ordenamiento");
        formPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        priceLabel.setText("Vista de Precios");
        formPanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 72, -1, -1));

        // The group makes the two radios exclusive. Preselecting "sin iva" means one is always
        // selected, so `runQuery` can test only `withIvaRadio`.
        ivaGroup.add(withoutIvaRadio);
        withoutIvaRadio.setSelected(true);
        withoutIvaRadio.setText("sin iva");
        formPanel.add(withoutIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, -1, -1));

        ivaGroup.add(withIvaRadio);
        withIvaRadio.setText("con iva");
        formPanel.add(withIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 72, -1, -1));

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
        // One listener serves all three buttons and tells them apart by event source.
        if (ae.getSource() == consultButton) {
            runQuery(ae);
        } else if (ae.getSource() == periodButton) {
            choosePeriod(ae);
        } else if (ae.getSource() == exportButton) {
            showReport(ae);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == periodCheckBox) {
            clearPeriodCheck(ie);
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == totalsTable) {
            handleTableClick(me);
        }
    }

    /**
     * `MouseListener` requires these methods. Only clicks on the totals table are routed anywhere.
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

    // The period box cannot stay checked until a period has been chosen.
    private void clearPeriodCheck(ItemEvent ie) {
        // Unchecking here fires `itemStateChanged` again with the box unchecked. Swing sends no
        // further event for an unchanged state, so this does not loop. It guarantees that a
        // checked box means `period` is non-null.
        if (period == null) {
            periodCheckBox.setSelected(false);
        }
    }

    private void showReport(ActionEvent ae) {
        try {
            // Reached only when `report` is non-null, because the button stays disabled until a
            // query succeeds.
            report.exportar(this, "Informe_VentasPorTipoCliente.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void choosePeriod(ActionEvent ae) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, period);
        // A null result leaves the stored period, the field and the checkbox as they were.
        if (dialog.get() == null) {
            return;
        }
        // `period` must be set before the box is checked. Otherwise the item listener would still
        // see null and uncheck it at once.
        period = dialog.get();
        periodField.setText("" + period);
        periodCheckBox.setSelected(true);
    }

    private void handleTableClick(MouseEvent me) {
    }

    private void runQuery(ActionEvent ae) {
        Periodo selectedPeriod = null;
        // A chosen period is sent only while its box is checked. Otherwise null is passed, even if
        // a period was picked earlier.
        if (periodCheckBox.isSelected()) {
            selectedPeriod = period;
        }
        int documentType = DocumentTypes.WITHOUT_IVA;
        if (withIvaRadio.isSelected()) {
            documentType = DocumentTypes.WITH_IVA;
        }
        try {
            // Arguments are the session, the sort index (0 or 1), the optional period and the IVA
            // document type.
            report = AppContext.ReportService.salesByCustomerType(
                    AppContext.Session,
                    sortCombo.getSelectedIndex(),
                    selectedPeriod,
                    documentType
            );
        } catch (Exception ex) {
            // On failure `report` and both tables keep their previous content, and the export
            // button is left as it was.
            UtilI.showError(this, ex);
            return;
        }
        // One width per column of each table, and each set sums to 100. The second call fills the
        // side table from the report's totals part.
        int[] widths = new int[]{70, 15, 15};
        UtilI.fillTable(totalsTable, widths, report);
        widths = new int[]{60, 40};
        UtilI.fillTable(sideTable, widths, report.getInfTotales());
        // Runs last so the button reflects the report just stored.
        updateExportButton();
    }
}
