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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Dialog that queries purchases grouped by purchase reason, with optional supplier and period
 * filters and a without or with VAT price view. It shows the grouped rows in one table and the
 * report totals in a second one.
 */
public class ComprasPorMotivoReport extends JDialog implements ActionListener, ItemListener {

    public ComprasPorMotivoReport(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // No report exists yet, so export starts disabled and becomes enabled only after the first
        // successful query.
        updateExportButton();
        UtilI.initWindow(this);
    }

    /**
     * Export is enabled only while a report is loaded, so exportar never runs with a null informe.
     */
    private void updateExportButton() {
        exportarButton.setEnabled(informe != null);
    }

    private void initComponents() {
        priceGroup = new ButtonGroup();
        otherGroup = new ButtonGroup();
        mainPanel = new JPanel();
        totalsPanel = new JPanel();
        totalsScrollPane = new JScrollPane();
        totalsTable = new JTable();
        optionsPanel = new JPanel();
        formPanel = new JPanel();
        proveedorButton = new JButton();
        proveedorNameField = new JTextField();
        periodoButton = new JButton();
        periodoField = new JTextField();
        periodoCheckBox = new JCheckBox();
        proveedorCheckBox = new JCheckBox();
        ordenCombo = new JComboBox();
        ordenLabel = new JLabel();
        priceLabel = new JLabel();
        sinIvaRadio = new JRadioButton();
        conIvaRadio = new JRadioButton();
        buttonPanel = new JPanel();
        consultarButton = new JButton();
        exportarButton = new JButton();
        noteLabel = new JLabel();
        resultScrollPane = new JScrollPane();
        resultTable = new JTable();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Compras por Motivo");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());
        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Motivo de Compra", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        totalsPanel.setLayout(new BorderLayout());
        // Both tables start with no rows or columns until loadReport fills them.
        totalsTable.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                }));
        totalsScrollPane.setViewportView(totalsTable);
        totalsPanel.add(totalsScrollPane, BorderLayout.CENTER);
        mainPanel.add(totalsPanel, BorderLayout.CENTER);
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(673, 187));
        optionsPanel.setLayout(new BorderLayout());
        formPanel.setLayout(new AbsoluteLayout());
        proveedorButton.setText("...");
        proveedorButton.addActionListener(this);
        formPanel.add(proveedorButton, new AbsoluteConstraints(414, 36, -1, -1));
        proveedorNameField.setEditable(false);
        formPanel.add(proveedorNameField, new AbsoluteConstraints(135, 36, 279, -1));
        periodoButton.setText("...");
        periodoButton.addActionListener(this);
        formPanel.add(periodoButton, new AbsoluteConstraints(306, 63, -1, -1));
        periodoField.setEditable(false);
        formPanel.add(periodoField, new AbsoluteConstraints(135, 63, 171, -1));
        periodoCheckBox.setText("Período");
        periodoCheckBox.addItemListener(this);
        formPanel.add(periodoCheckBox, new AbsoluteConstraints(9, 63, -1, -1));
        proveedorCheckBox.setText("Proveedor");
        proveedorCheckBox.addItemListener(this);
        formPanel.add(proveedorCheckBox, new AbsoluteConstraints(9, 36, -1, -1));
        // The service receives the selected index, not the text. Index 0 is "Motivo de Compra" and
        // 1 is "Monto", so reordering these entries changes what is requested.
        ordenCombo.setModel(new DefaultComboBoxModel(new String[]{"Motivo de Compra", "Monto"}));
        formPanel.add(ordenCombo, new AbsoluteConstraints(135, 9, 171, -1));
        ordenLabel.setText("Ordenamiento");
        formPanel.add(ordenLabel, new AbsoluteConstraints(36, 9, -1, -1));
        priceLabel.setText("Vista de Precios");
        formPanel.add(priceLabel, new AbsoluteConstraints(36, 90, -1, -1));
        // "sin iva" is preselected and both radios share one group, so exactly one price view is
        // always selected.
        priceGroup.add(sinIvaRadio);
        sinIvaRadio.setSelected(true);
        sinIvaRadio.setText("sin iva");
        formPanel.add(sinIvaRadio, new AbsoluteConstraints(135, 90, -1, -1));
        priceGroup.add(conIvaRadio);
        conIvaRadio.setText("con iva");
        formPanel.add(conIvaRadio, new AbsoluteConstraints(216, 90, -1, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
        consultarButton.setText("Consultar");
        consultarButton.addActionListener(this);
        buttonPanel.add(consultarButton);
        exportarButton.setText("Exportar");
        exportarButton.addActionListener(this);
        buttonPanel.add(exportarButton);
        formPanel.add(buttonPanel, new AbsoluteConstraints(0, 132, 387, 27));
        noteLabel.setText("informe no incluye aún invoices");
        formPanel.add(noteLabel, new AbsoluteConstraints(342, 90, -1, -1));
        optionsPanel.add(formPanel, BorderLayout.WEST);
        resultScrollPane.setPreferredSize(new Dimension(225, 402));
        resultTable.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                }));
        resultScrollPane.setViewportView(resultTable);
        optionsPanel.add(resultScrollPane, BorderLayout.EAST);
        mainPanel.add(optionsPanel, BorderLayout.NORTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource() == proveedorButton) {
            chooseProveedor(evt);
        } else if (evt.getSource() == periodoButton) {
            choosePeriodo(evt);
        } else if (evt.getSource() == consultarButton) {
            onConsultar(evt);
        } else if (evt.getSource() == exportarButton) {
            exportar(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == periodoCheckBox) {
            onPeriodoToggled(evt);
        } else if (evt.getSource() == proveedorCheckBox) {
            onProveedorToggled(evt);
        }
    }

    // a filter stays unchecked until a value for it has been chosen
    private void onPeriodoToggled(ItemEvent evt) {
        // Unchecking fires itemStateChanged once more. That second call finds the box already
        // unchecked, and Swing raises no event for an unchanged state, so this does not loop. Once
        // a period is stored the box toggles freely and the period is kept while it is unchecked.
        if (periodo == null) {
            periodoCheckBox.setSelected(false);
        }
    }

    private void onProveedorToggled(ItemEvent evt) {
        if (proveedor == null) {
            proveedorCheckBox.setSelected(false);
        }
    }

    private void exportar(ActionEvent evt) {
        try {
            informe.exportar(this, "Informe_ComprasPorMotivoCompra.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void choosePeriodo(ActionEvent evt) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, periodo);

        // A null period leaves the earlier period, its text and the checkbox as they were.
        if (dialog.get() == null) {
            return;
        }
        // The period must be stored before the box is checked below. Checking it runs
        // onPeriodoToggled, which would uncheck it again while periodo is still null.
        periodo = dialog.get();

        periodoField.setText("" + periodo);
        periodoCheckBox.setSelected(true);
    }

    private void chooseProveedor(ActionEvent evt) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);

        // A null selection leaves the earlier supplier, its name and the checkbox unchanged.
        if (dialog.getSelected() == null) {
            return;
        }
        // The supplier is stored before the box is checked, for the same reason as in
        // choosePeriodo.
        proveedor = (Supplier2) dialog.getSelected();

        proveedorNameField.setText(proveedor.name);
        proveedorCheckBox.setSelected(true);
    }

    private void onConsultar(ActionEvent evt) {
        loadReport();
    }

    private void loadReport() {
        // -1 means no supplier filter and a null period means no period filter. The local periodo
        // shadows the field, so a period chosen earlier is not sent while its box is unchecked.
        int idProveedor = -1;
        Periodo periodo = null;

        if (proveedorCheckBox.isSelected()) {
            // A checked box implies proveedor is non-null, because the box can stay checked only
            // after a supplier has been stored.
            idProveedor = proveedor.id;
        }

        if (periodoCheckBox.isSelected()) {
            periodo = this.periodo;
        }

        int tipoPrecio = DocumentTypes.PRECIO_SIN_IVA;

        if (conIvaRadio.isSelected()) {
            tipoPrecio = DocumentTypes.PRECIO_CON_IVA;
        }
        try {
            informe = AppContext.ReportService.comprasPorMotivo(AppContext.Session, ordenCombo.getSelectedIndex(), idProveedor, periodo, tipoPrecio);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The widths add up to 100: 80 + 20 here and 60 + 40 for the totals table.
        int[] porcentajesAncho = {80, 20};
        UtilI.fillTable(totalsTable, porcentajesAncho, informe);

        int[] TAMS2 = {60, 40};
        UtilI.fillTable(resultTable, TAMS2, informe.getInfTotales());
        // This is reached only after a successful query, so export becomes available once the
        // first report loads.
        updateExportButton();
    }
    private Supplier2 proveedor;
    private Periodo periodo;
    private Informe informe;
    private JButton consultarButton;
    private JButton periodoButton;
    private JButton exportarButton;
    private ButtonGroup priceGroup;
    private JButton proveedorButton;
    private JComboBox ordenCombo;
    private JCheckBox periodoCheckBox;
    private JCheckBox proveedorCheckBox;
    private JLabel ordenLabel;
    private JLabel noteLabel;
    private JPanel mainPanel;
    private JPanel totalsPanel;
    private JPanel optionsPanel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JScrollPane totalsScrollPane;
    private JLabel priceLabel;
    private ButtonGroup otherGroup;
    private JRadioButton conIvaRadio;
    private JRadioButton sinIvaRadio;
    private JScrollPane resultScrollPane;
    private JTable totalsTable;
    private JTable resultTable;
    private JTextField periodoField;
    private JTextField proveedorNameField;
}
