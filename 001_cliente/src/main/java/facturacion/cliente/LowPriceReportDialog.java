/*
 * Lists invoices and receipts that contain items billed below their minimum total. The optional
 * filters are branch, period, customer and user, plus a flag to show only sales whose whole total
 * is too low. queryReport fills the document table and the totals table from
 * AppContext.ReportService. A settled row selection makes RowSelectionHandler call
 * loadSelectedInvoice, which loads that document into the cached invoice field and lists its
 * below-minimum product lines in the detail table. A double click then opens the cached document
 * in an invoice or receipt viewer. Each filter value is stored before its checkbox is ticked, and
 * the item listener unticks boxes whose value was never chosen.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Usuario2;
import reutil.UtilI;

/**
 * Informe con productos facturados por debajo del valor mínimo.
 */
public class LowPriceReportDialog extends JDialog implements ActionListener, ItemListener,
        MouseListener {

    /**
     * These four fields hold filter values chosen through the '...' buttons. Each is null until
     * first chosen, is never cleared, and is used by queryReport only while its checkbox is
     * ticked.
     */
    private Client customer;
    private Periodo period;
    private Usuario2 user;
    private Sucursal branch;
    /**
     * Holds the latest successful query result and stays null until then. It drives the export
     * button, and loadSelectedInvoice needs it to map a row to a document.
     */
    private Informe report;
    /**
     * Si está seleccionado, se mostrará el detalle del documento.
     */
    private Invoice invoice;
    private JButton customerButton;
    private JButton queryButton;
    private JButton periodButton;
    private JButton exportButton;
    private JButton branchButton;
    private JButton userButton;
    private JCheckBox customerCheck;
    private JCheckBox periodCheck;
    private JCheckBox onlyLowTotalCheck;
    private JCheckBox branchCheck;
    private JCheckBox userCheck;
    private JPanel mainPanel;
    private JPanel invoicesPanel;
    private JPanel detailPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JScrollPane optionsScroll;
    private JScrollPane detailScroll;
    private JScrollPane invoicesScroll;
    private JTable detailTable;
    private JTable invoicesTable;
    private JTable totalsTable;
    private JTextField customerField;
    private JTextField periodField;
    private JTextField branchField;
    private JTextField userField;

    /**
     * The selection listener can only be attached after initComponents has created invoicesTable.
     * It also refreshes the export button on each settled selection change.
     */
    public LowPriceReportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        invoicesTable.getSelectionModel().addListSelectionListener(new RowSelectionHandler(this));
        updateExportButton();
        UtilI.showWindow(this);
    }

    /**
     * Habilita el botón de exportación si hay un reporte generado.
     */
    final void updateExportButton() {
        // Package-visible because RowSelectionHandler calls it, along with this constructor and
        // queryReport.
        exportButton.setEnabled(report != null);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the layout: the options strip on top holds the filters on the left and the totals
        // table on the right, the document table fills the centre, and the detail table sits at
        // the bottom. The filter rows use y 9 for branch, 36 for period, 63 for customer and 90
        // for user, and the low-total flag sits at 117. The buttons sit at y 153.
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        filterPanel = new JPanel();
        userField = new JTextField();
        userCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        customerCheck = new JCheckBox();
        customerField = new JTextField();
        customerButton = new JButton();
        periodButton = new JButton();
        periodField = new JTextField();
        userButton = new JButton();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        branchCheck = new JCheckBox();
        branchField = new JTextField();
        branchButton = new JButton();
        onlyLowTotalCheck = new JCheckBox();
        optionsScroll = new JScrollPane();
        totalsTable = new JTable();
        invoicesPanel = new JPanel();
        invoicesScroll = new JScrollPane();
        invoicesTable = new JTable();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Precios dados muy Bajos");

        mainPanel.setPreferredSize(new Dimension(766, 521));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new Dimension(738, 155));
        optionsPanel.setPreferredSize(new Dimension(738, 211));
        optionsPanel.setLayout(new BorderLayout());

        filterPanel.setLayout(new AbsoluteLayout());

        userField.setEditable(false);
        filterPanel.add(userField, new AbsoluteConstraints(144, 90, 288, -1));

        userCheck.setText("Usuario");
        userCheck.addItemListener(this);
        filterPanel.add(userCheck, new AbsoluteConstraints(9, 90, -1, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new AbsoluteConstraints(9, 36, -1, -1));

        customerCheck.setText("Cliente");
        customerCheck.addItemListener(this);
        filterPanel.add(customerCheck, new AbsoluteConstraints(9, 63, -1, -1));

        customerField.setEditable(false);
        filterPanel.add(customerField, new AbsoluteConstraints(144, 63, 288, -1));

        customerButton.setText("...");
        customerButton.addActionListener(this);
        filterPanel.add(customerButton, new AbsoluteConstraints(432, 63, -1, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(315, 36, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(144, 36, 171, -1));

        userButton.setText("...");
        userButton.addActionListener(this);
        filterPanel.add(userButton, new AbsoluteConstraints(432, 90, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 153, 369, 27));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);
        filterPanel.add(branchCheck, new AbsoluteConstraints(9, 9, -1, -1));

        branchField.setEditable(false);
        filterPanel.add(branchField, new AbsoluteConstraints(144, 9, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        filterPanel.add(branchButton, new AbsoluteConstraints(315, 9, -1, -1));

        // This box has no item listener because it carries no chosen value; queryReport reads its
        // state directly.
        onlyLowTotalCheck.setText("Ver sólo ventas con monto TOTAL muy bajo.");
        filterPanel.add(onlyLowTotalCheck, new AbsoluteConstraints(9, 117, -1, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        optionsScroll.setPreferredSize(new Dimension(230, 402));

        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(totalsTable);

        optionsPanel.add(optionsScroll, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        invoicesPanel.setBorder(BorderFactory.createTitledBorder(null, "Facturas y Boletas c/Valores muy Bajos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        invoicesPanel.setAlignmentX(0.0F);
        invoicesPanel.setAlignmentY(0.0F);
        invoicesPanel.setLayout(new BorderLayout());

        invoicesTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double clicks on this table open the cached document through mouseClicked.
        invoicesTable.addMouseListener(this);
        invoicesScroll.setViewportView(invoicesTable);

        invoicesPanel.add(invoicesScroll, BorderLayout.CENTER);

        mainPanel.add(invoicesPanel, BorderLayout.CENTER);

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailPanel.setAlignmentX(0.0F);
        detailPanel.setAlignmentY(0.0F);
        detailPanel.setMaximumSize(new Dimension(2147483647, 155));
        detailPanel.setMinimumSize(new Dimension(35, 155));
        detailPanel.setPreferredSize(new Dimension(464, 120));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        mainPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Dispatches on the identity of the button that fired the event; any other source is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == customerButton) {
            chooseCustomer(e);
        } else if (e.getSource() == periodButton) {
            choosePeriod(e);
        } else if (e.getSource() == userButton) {
            chooseUser(e);
        } else if (e.getSource() == queryButton) {
            queryReport(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == branchButton) {
            chooseBranch(e);
        }
    }

    /**
     * Runs on both ticking and unticking; each reset method only acts when its value was never
     * chosen.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == userCheck) {
            resetUserCheck(event);
        } else if (event.getSource() == periodCheck) {
            resetPeriodCheck(event);
        } else if (event.getSource() == customerCheck) {
            resetCustomerCheck(event);
        } else if (event.getSource() == branchCheck) {
            resetBranchCheck(event);
        }
    }

    /**
     * Abre la Factura seleccionada en la lista.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        // Only the documents table registers this dialog as a mouse listener.
        if (event.getSource() == invoicesTable) {
            openSelectedDocument(event);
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

    /**
     * Si no se selecciona nunca un usuario, se desmarca el CheckBox.
     */
    private void resetUserCheck(ItemEvent event) {
        // Keeps the box consistent with the field, so queryReport can read user.nick whenever the
        // box is ticked.
        if (user == null) {
            userCheck.setSelected(false);
        }
    }

    /**
     * Se muestra un diálogo para elegir el usuario que realizó la venta.
     */
    private void chooseUser(ActionEvent event) {
        // A null result keeps the previous user. Otherwise the user is stored before ticking, so
        // the item listener leaves the box ticked.
        UsuarioSelectionDialog userDialog = new UsuarioSelectionDialog(this, true);
        if (userDialog.getSelectedUser() == null) {
            return;
        } else {
            user = userDialog.getSelectedUser();
            userField.setText(user.nombre);
            userCheck.setSelected(true);
        }
    }

    /**
     * Se muestra el detalle del documento seleccionado en la tabla.
     */
    final void loadSelectedInvoice() {
        // With no report or no selected row, the cache is cleared and the detail table gets an
        // empty model.
        int row = invoicesTable.getSelectedRow();
        if (report == null || row < 0) {
            invoice = null;
            fillDetailTable();
            return;
        }
        // Cargar el documento mostrado en la fila seleccionada:
        int invoiceId = (Integer) report.get(row, 2);
        // The document number comes from column 2 of the report row and its type from the "tipo"
        // extra value. Both must match the cached document to skip a reload.
        int invoiceType = (Integer) report.getExtra(row, "tipo");
        // Verificar si el documento ya estaba cargado en memoria:
        if (invoice == null || invoice.number != invoiceId || invoice.type != invoiceType) {
            // Reloads only when the selection points to another document. Reselecting number 120
            // of the cached type is served from memory without refilling the detail. A load error
            // shows the message and keeps the previous document and detail.
            try {
                if (DocumentTypes.isInvoice(invoiceType)) {
                    invoice = AppContext.DataAccess.loadInvoice(AppContext.Session, (long) invoiceId, invoiceType);
                } else {
                    invoice = AppContext.DataAccess.loadInvoice(AppContext.Session, (long) invoiceId, invoiceType);
                }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // The detail is refilled only after a successful reload.
            fillDetailTable();
        }
    }

    /**
     * Llena la tabla con el detalle del documento seleccionado.
     */
    private void fillDetailTable() {
        // These seven headers fix the order in which each row built below is filled.
        String[] cols = {"N°Ítem", "Cantidad", "Código", "Descripción", "Total Usado", "Total Mínimo", "Tipo Monto"};
        Informe model = new Informe(cols);
        model.setTipoCol(1, Informe.COL_CANT);
        model.formatearCifras(new int[]{1, 4, 5, 6});
        // Anchuras de columnas:
        int[] widths = {7, 10, 13, 34, 12, 12, 12};
        // With no document the table still receives the empty model, so it no longer shows the
        // previous document's lines.
        if (invoice == null) {
            UtilI.fillTable(detailTable, widths, model);
            return;
        }
        Vector data = invoice.getLines();
        // Walks every document line, skipping those that are not products.
        for (int i = 0; i < data.size(); i++) {
            DocumentLine dl = (DocumentLine) data.get(i);
            if (!Product2.isProduct(dl.lineType)) {
                continue;
            }
            // Only lines whose used total is strictly below the minimum are listed; a line equal
            // to its minimum is left out.
            if (dl.usedTotal.compareTo(dl.minimumTotal) < 0) {
                Object[] row = new Object[7];
                // The item number is the line's 1-based position among all document lines, skipped
                // ones included, so numbering can have gaps. For example, a service at index 0 and
                // a low-priced product at index 1 show a single row numbered 2.
                row[0] = i + 1;
                row[1] = dl.quantity;
                // Obtener el código y nombre original del ítem:
                String code, itemName;
                // Each listed line makes two catalog lookups. A failure shows the error and
                // returns before fillTable, so the detail table keeps its previous contents.
                try {
                    code = AppContext.CatalogService.getProductCode(AppContext.Session, dl.productId);
                    itemName = AppContext.CatalogService.getProductName(AppContext.Session, dl.productId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                row[2] = code;
                row[3] = dl.description;
                // (*) marks a line whose description differs from the catalog name, ignoring case.
                // A catalog name "Perno" with the line text "PERNO" stays unmarked, while "Perno
                // largo" becomes "(*)Perno largo".
                if (!itemName.equalsIgnoreCase(dl.description)) {
                    row[3] = "(*)" + dl.description;
                }
                row[4] = dl.usedTotal;
                row[5] = dl.minimumTotal;
                // amountType 1 is labelled Bruto; every other value, including 0, is labelled
                // Neto.
                switch (invoice.amountType) {
                    case 1:
                        row[6] = "Bruto";
                        break;
                    default:
                        row[6] = "Neto";
                }
                model.agregarComoFila(row);
            }
        }
        UtilI.fillTable(detailTable, widths, model);
    }

    private void openSelectedDocument(MouseEvent event) {
        // Works on the cached document, not on the clicked row, so with nothing loaded a double
        // click does nothing.
        if (event.getClickCount() != 2 || invoice == null) {
            return;
        }
        // DocumentTypes.isInvoice picks the viewer: invoices open in InvoiceDetailDialog and all
        // other types in ReceiptViewDialog.
        if (DocumentTypes.isInvoice(invoice.type)) {
            new InvoiceDetailDialog(this, false, invoice.number, invoice.type);
        } else {
            new ReceiptViewDialog(this, false, invoice.number, invoice.type);
        }
    }

    /**
     * Exporta un archivo HTML con el resultado de la consulta.
     */
    private void exportReport(ActionEvent actionEvent) {
        // report is non-null here because the export button is enabled only once a query has
        // succeeded.
        try {
            report.exportar(this, "Informe_ListadoPreciosMuyBajos.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Deselecciona la opción si no se seleccionó un cliente.
     */
    private void resetCustomerCheck(ItemEvent e) {
        if (customer == null) {
            customerCheck.setSelected(false);
        }
    }

    private void resetPeriodCheck(ItemEvent e) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * Se muestra un diálogo para elegir el período deseado.
     */
    private void choosePeriod(ActionEvent e) {
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, period);
        if (periodDialog.get() == null) {
            return;
        } else {
            period = periodDialog.get();
            periodField.setText("" + period);
            periodCheck.setSelected(true);
        }
    }

    /**
     * Obtiene los datos filtrados del reporte según los parámetros indicados.
     */
    private void queryReport(ActionEvent event) {
        // Each filter falls back to its unfiltered value when its box is unticked: -1 for the
        // customer and branch ids, and null for the user and the period. The user filter is sent
        // as the user's nick, not as an id.
        int customerId = -1;
        String user = null;
        Periodo period = null;
        if (userCheck.isSelected()) {
            user = this.user.nick;
        }
        if (customerCheck.isSelected()) {
            customerId = customer.id;
        }
        if (periodCheck.isSelected()) {
            period = this.period;
        }
        if (userCheck.isSelected()) {
            user = this.user.nick;
        }
        int branchId = -1;
        if (branchCheck.isSelected()) {
            branchId = branch.id;
        }
        // On failure the error is shown and the method returns, leaving the previous report, both
        // tables and the export button unchanged.
        try {
            report = AppContext.ReportService.getLowPriceReport(AppContext.Session, 0, branchId, period, customerId, user, onlyLowTotalCheck.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        //Ajustar los anchos de las columnas:
        int[] widths = {9, 6, 9, 10, 33, 10, 12, 11};
        // Eight widths in column order that add up to 100.
        UtilI.fillTable(invoicesTable, widths, report);

        //Llevar la barra de scroll al final:
        invoicesScroll.getViewport().setViewPosition(new Point(0, 1000000));

        //Llenar la tabla de totales y ajustar el ancho de las columnas:
        int[] widthsTotales = {60, 40};
        // The totals table is filled from the sub-report returned by getInfTotales, with two
        // widths adding up to 100.
        UtilI.fillTable(totalsTable, widthsTotales, report.getInfTotales());

        //Habilitar el botón exportar si se generó un reporte:
        updateExportButton();
    }

    /**
     * Selecciona el cliente.
     */
    private void chooseCustomer(ActionEvent e) {
        // A null result keeps the previous customer. Otherwise the customer is stored before
        // ticking, so the item listener keeps the box ticked.
        ClientSelectDialog dialog = new ClientSelectDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        } else {
            customer = (Client) dialog.getResult();
            customerField.setText(customer.name);
            customerCheck.setSelected(true);
        }
    }

    /**
     * Si no se seleccionó una sucursal, se desmarca el CheckBox.
     */
    private void resetBranchCheck(ItemEvent event) {
        // Keeps branch non-null whenever the box is ticked, which queryReport relies on when it
        // reads branch.id.
        if (branch == null) {
            branchCheck.setSelected(false);
        }
    }

    /**
     * Muestra el diálogo de sucursales.
     */
    private void chooseBranch(ActionEvent event) {
        SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this, true);
        if (branchDialog.obtenerSucursal() == null) {
            return;
        }
        // The result is cast to Sucursal and stored before the box is ticked, so the item listener
        // sees a value and keeps the box ticked.
        branch = (Sucursal) branchDialog.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheck.setSelected(true);
    }
}
