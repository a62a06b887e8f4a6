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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.Employee;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class AverageDaysLateReportDialog extends JDialog implements ActionListener, ItemListener,
        MouseListener {

    /**
     * Each filter value stays null until it is picked in its dialog. Unticking a box keeps the
     * value, so ticking it again reuses the last choice.
     */
    private Client customer;
    private Periodo period;
    private Employee seller;
    private CustomerType customerType;
    /**
     * Null until the first successful query. A failed query leaves the previous report and tables
     * in place.
     */
    private Informe report;
    private JButton customerButton;
    private JButton queryButton;
    private JButton exportButton;
    private ButtonGroup buttonGroup;
    private JButton periodButton;
    private JButton customerTypeButton;
    private JButton sellerButton;
    private JComboBox orderCombo;
    private JCheckBox customerCheck;
    private JCheckBox periodCheck;
    private JCheckBox customerTypeCheck;
    private JCheckBox sellerCheck;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel tablePanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JScrollPane totalsScroll;
    private JScrollPane dataScroll;
    private JTable dataTable;
    private JTable totalsTable;
    private JTextField customerField;
    private JTextField periodField;
    private JTextField customerTypeField;
    private JTextField sellerField;

    public AverageDaysLateReportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        //Habilitar el botón de exportación si se tiene un reporte generado:
        updateExportButton();
        // The export button is enabled from this point only after a query succeeds.
        UtilI.initWindow(this);
    }

    private void updateExportButton() {
        exportButton.setEnabled(report != null);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tablePanel = new JPanel();
        dataScroll = new JScrollPane();
        dataTable = new JTable();
        optionsPanel = new JPanel();
        filterPanel = new JPanel();
        customerButton = new JButton();
        customerField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        periodCheck = new JCheckBox();
        customerCheck = new JCheckBox();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        customerTypeField = new JTextField();
        customerTypeCheck = new JCheckBox();
        customerTypeButton = new JButton();
        sellerButton = new JButton();
        sellerCheck = new JCheckBox();
        sellerField = new JTextField();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Promedio Días de Atraso por Cliente");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Promedio d\u00edas por Cliente", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        dataTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        dataTable.addMouseListener(this);
        dataScroll.setViewportView(dataTable);

        tablePanel.add(dataScroll, BorderLayout.CENTER);

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(673, 218));
        optionsPanel.setLayout(new BorderLayout());

        filterPanel.setLayout(new AbsoluteLayout());

        customerButton.setText("...");
        customerButton.addActionListener(this);
        filterPanel.add(customerButton, new AbsoluteConstraints(414, 36, -1, -1));

        customerField.setEditable(false);
        filterPanel.add(customerField, new AbsoluteConstraints(135, 36, 279, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(306, 90, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(135, 90, 171, -1));

        periodCheck.setText("Período Vencto");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new AbsoluteConstraints(9, 90, -1, -1));

        customerCheck.setText("Cliente");
        customerCheck.addItemListener(this);
        filterPanel.add(customerCheck, new AbsoluteConstraints(9, 36, -1, -1));

        // The item order fixes the index passed to the service: 0 for "Días Atraso" and 1 for
        // "Cliente".
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Días Atraso", "Cliente" }));
        filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 170, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 162, 405, 27));

        customerTypeField.setEditable(false);
        filterPanel.add(customerTypeField, new AbsoluteConstraints(135, 63, 171, -1));

        customerTypeCheck.setText("Tipo Cliente");
        customerTypeCheck.addItemListener(this);
        filterPanel.add(customerTypeCheck, new AbsoluteConstraints(9, 63, -1, -1));

        customerTypeButton.setText("...");
        customerTypeButton.addActionListener(this);
        filterPanel.add(customerTypeButton, new AbsoluteConstraints(306, 63, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filterPanel.add(sellerButton, new AbsoluteConstraints(414, 117, -1, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filterPanel.add(sellerCheck, new AbsoluteConstraints(9, 117, -1, -1));

        sellerField.setEditable(false);
        filterPanel.add(sellerField, new AbsoluteConstraints(135, 117, 279, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        totalsScroll.setPreferredSize(new Dimension(225, 402));

        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == customerButton) {
            chooseCustomer(event);
        } else if (event.getSource() == periodButton) {
            choosePeriod(event);
        } else if (event.getSource() == queryButton) {
            queryReport(event);
        } else if (event.getSource() == exportButton) {
            exportReport(event);
        } else if (event.getSource() == customerTypeButton) {
            chooseCustomerType(event);
        } else if (event.getSource() == sellerButton) {
            chooseSeller(event);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Each handler unticks its box while its value is null, so a ticked box always has a value
        // for queryReport. Setting false again fires no further event, so the calls cannot loop.
        if (event.getSource() == periodCheck) {
            resetPeriodCheck(event);
        } else if (event.getSource() == customerCheck) {
            resetCustomerCheck(event);
        } else if (event.getSource() == customerTypeCheck) {
            resetCustomerTypeCheck(event);
        } else if (event.getSource() == sellerCheck) {
            resetSellerCheck(event);
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Only the results table opens a detail dialog.
        if (event.getSource() == dataTable) {
            openCustomerDetail(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    private void resetPeriodCheck(ItemEvent event) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    private void resetCustomerCheck(ItemEvent event) {
        if (customer == null) {
            customerCheck.setSelected(false);
        }
    }

    /**
     * Exporta el informe a un archivo HTML.
     */
    private void exportReport(ActionEvent event) {
        try {
            report.exportar(this, "Informe_DiasAtrasoPorCliente.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Se muestra un diálogo para elegir el período deseado.
     */
    private void choosePeriod(ActionEvent e) {
        // The current period is passed in as the dialog's starting value. Cancelling leaves the
        // period and the box unchanged.
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, period);
        if (periodDialog.get() == null) {
            return;
        } else {
            // The period is set before the box is ticked, so resetPeriodCheck keeps the box
            // ticked.
            period = periodDialog.get();
            periodField.setText("" + period);
            periodCheck.setSelected(true);
        }
    }

    /**
     * Selecciona el cliente.
     */
    private void chooseCustomer(ActionEvent event) {
        ClientSelectDialog dialog = new ClientSelectDialog(this, true, true);
        if (dialog.getResult() == null) {
            return;
        } else {
            // The customer is set before the box is ticked, so resetCustomerCheck keeps the box
            // ticked.
            customer = (Client) dialog.getResult();
            customerField.setText(customer.name);
            customerCheck.setSelected(true);
        }
    }

    /**
     * Muestra un diálogo con los detalles del cliente seleccionado en la tabla.
     */
    private void openCustomerDetail(MouseEvent event) {
        // Single clicks are ignored.
        if (event.getClickCount() != 2) {
            return;
        }
        int row = dataTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // Rows exist only after a query has filled the table from report, so report is non-null
        // here. The customer id is read by the column name "IdCliente" and must be an Integer.
        int customerId = (Integer) report.getExtra(row, "IdCliente");
        new ClientDialog(this, false, customerId, false);
    }

    /**
     * Llama al servicio y trae el reporte con los parámetros indicados.
     */
    private void queryReport(ActionEvent event) {
        // A value of -1 for an id, or null for the period, means that filter is not applied.
        Periodo period = null;
        int clientId = -1;
        if (periodCheck.isSelected()) {
            period = this.period;
        }
        if (customerCheck.isSelected()) {
            // The reset handlers only allow this box to stay ticked once a customer is set.
            clientId = customer.id;
        }
        int customerTypeId = -1;
        if (customerTypeCheck.isSelected()) {
            customerTypeId = customerType.id;
        }
        int sellerId = -1;
        if (sellerCheck.isSelected()) {
            sellerId = seller.id;
        }
        // The order is sent as the combo's selected index.
        try {
            // Llamar al servicio:
            report = AppContext.ReportService.getDaysLateReport(AppContext.Session, orderCombo.getSelectedIndex(), period, clientId, customerTypeId, sellerId);
        } catch (Exception ex) {
            // On failure, report and both tables keep the previous results.
            UtilI.showError(this, ex);
            return;
        }
        // Cargar lo obtenido en las tablas de resultados:
        int[] dataWidths = {5, 11, 72, 12};
        // Four widths for the report's columns, adding up to 100.
        UtilI.fillTable(dataTable, dataWidths, report);
        // Tabla de totales:
        int[] totalsWidths = {60, 40};
        // The totals come from the same report as the rows above.
        UtilI.fillTable(totalsTable, totalsWidths, report.getInfTotales());
        // Habilitar el botón exportar si se tiene un reporte generado:
        updateExportButton();
    }

    private void resetCustomerTypeCheck(ItemEvent e) {
        if (customerType == null) {
            customerTypeCheck.setSelected(false);
        }
    }

    /**
     * Permite elegir un tipo de Cliente.
     */
    private void chooseCustomerType(ActionEvent e) {
        ClientSearchDialog dialog = new ClientSearchDialog(this, true);
        if (dialog.getSelectedItem() == null) {
            return;
        } else {
            // The type is set before the box is ticked, so resetCustomerTypeCheck keeps the box
            // ticked.
            customerType = (CustomerType) dialog.getSelectedItem();
            customerTypeField.setText(customerType.name);
            customerTypeCheck.setSelected(true);
        }
    }

    private void chooseSeller(ActionEvent e) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true, true);
        if (dialog.getSelectedEmployee() == null) {
            return;
        } else {
            // The seller is set before the box is ticked, so resetSellerCheck keeps the box
            // ticked.
            seller = dialog.getSelectedEmployee();
            sellerField.setText(seller.name);
            sellerCheck.setSelected(true);
        }
    }

    private void resetSellerCheck(ItemEvent e) {
        if (seller == null) {
            sellerCheck.setSelected(false);
        }
    }
}
