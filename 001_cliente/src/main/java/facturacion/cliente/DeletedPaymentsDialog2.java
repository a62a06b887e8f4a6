/*
 * Lets a user filter, list, inspect, export and permanently purge deleted received payments. The
 * '...' pickers store a customer, period or user in a field and tick the matching filter box, and
 * a box cannot stay ticked while its value is null. search() turns the ticked filters into
 * arguments for the report service, keeps the returned Informe in paymentsData, and fills the
 * payments and totals tables from it. Selecting a row in the payments table goes through
 * loadSelectedPayment, which fetches that deleted payment and fills the details table. Purging the
 * selected rows reruns search() so the list reflects the change.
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment2;
import facturacion.ent.PaymentLine;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Usuario2;
import reutil.UtilI;

/**
 * The dialog is the single action, item, key and mouse listener for its own controls, and each
 * handler routes an event by comparing its source against the component fields.
 */
public class DeletedPaymentsDialog2 extends JDialog
                                    implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Customer picked through ClientSelectDialog; search() reads it only while customerCheck is
     * ticked, and unticking the box keeps it for reuse.
     */
    private Client customer;
    /**
     * Emission period last chosen in VObtPeriodo; it is also passed back to VObtPeriodo as the
     * initial value the next time the picker opens.
     */
    private Periodo emissionPeriod;
    private Periodo eliminationPeriod;
    /**
     * Deleting user chosen in UsuarioSelectionDialog; search() sends its nick, not the whole
     * object.
     */
    private Usuario2 user;
    /**
     * Result of the last successful search, null until the first one. Rows of the payments table
     * are read by their index in it, and each payment id comes from its extra value "id".
     */
    private Informe paymentsData;
    /**
     * Deleted payment whose lines fill the details table; kept so that reselecting the same row
     * does not call the service again.
     */
    private Payment2 selectedPayment;

    /**
     * Building, wiring and showing the dialog all happen here, so a caller only needs to construct
     * it.
     */
    public DeletedPaymentsDialog2(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize();
    }

    /**
     * The selection listener can only be attached after buildComponents has created paymentsTable.
     * refreshButtons runs before the window is shown, so export and delete start disabled because
     * there is no data and no selected row.
     */
    private void initialize() {
        buildComponents();
        paymentsTable.getSelectionModel().addListSelectionListener(
              new PaymentTableSelectionListener(this));
        refreshButtons();
        UtilI.showWindow(this);
    }

    /**
     * Export needs a search result and delete needs a selected row. When Permiso.ok(723) is false
     * the delete button is hidden, and nothing in this class makes it visible again.
     */
    final void refreshButtons() {
        exportButton.setEnabled(paymentsData!=null);
        int row = paymentsTable.getSelectedRow();
        deleteButton.setEnabled(row!=-1);

        if (!Permiso.ok(723))
            deleteButton.setVisible(false);
    }

    /**
     * Called by PaymentTableSelectionListener after each settled selection change. With no data or
     * no selected row, it clears the cached payment and empties the details table.
     */
    final void loadSelectedPayment() {
        int row = paymentsTable.getSelectedRow();

        deleteButton.setEnabled(row!=-1);

        if (paymentsData==null || row==-1) {
            selectedPayment = null;
            showPaymentDetails();
            return;
        }

        // The selected view row index is used directly as the row index into paymentsData.
        int id = paymentsData.getExtraInt(row, "id");

        // If the row holds the payment that is already loaded, no service call is made and the
        // details table is left as it is.
        if (selectedPayment != null)
            if (selectedPayment.id == id)
                return;

        try {
            selectedPayment = AppContext.CatalogService.getDeletedPayment(AppContext.Session, id);
        } catch (Exception ex) {
            // On a failed fetch, selectedPayment and the details table keep the previous payment.
            UtilI.showError(this, ex);
            return;
        }

        showPaymentDetails();
    }

    /**
     * Builds a new five-column Informe every time, so lines from the previous payment never remain
     * in the table.
     */
    private void showPaymentDetails() {
        String[] colNames =
                new String[] {"Doc.", "Número", "Fecha emisión", "Monto", "Pago"};
        // Equal relative widths, one per column in colNames.
        int[] colPreferredSizes = {20,        20,         20,        20,      20};
        Informe data = new Informe(colNames);
        // Indexes 1, 3 and 4 are the Número, Monto and Pago columns; Doc. and Fecha emisión are
        // not included.
        data.formatearCifras(new int[] {1, 3, 4 });

        if (selectedPayment == null) {
            // Filling the table with the empty report clears any lines that were shown before.
            UtilI.fillTable(detailsTable, colPreferredSizes, data);
            return;
        }

        for (int i = 0; i < selectedPayment.lines.size(); i++) {
            PaymentLine pl = (PaymentLine) selectedPayment.lines.get(i);
            // Each PaymentLine becomes one row, with its document type reduced through
            // DocumentTypes.shortName.
            data.agregarComoFila(new Object[] {DocumentTypes.shortName(pl.docType), pl.number, pl.issueDate, pl.amount, pl.payment});
        }

        UtilI.fillTable(detailsTable, colPreferredSizes, data);
    }

    /**
     * Creates every component and places it. The filters use fixed AbsoluteLayout coordinates, and
     * the three tables start with empty models that UtilI.fillTable replaces later.
     */
    private void buildComponents() {
        formatGroup = new ButtonGroup();
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filtersPanel = new JPanel();
        customerButton = new JButton();
        customerField = new JTextField();
        emissionButton = new JButton();
        emissionField = new JTextField();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        customerCheck = new JCheckBox();
        emissionCheck = new JCheckBox();
        userField = new JTextField();
        userButton = new JButton();
        docNumberCheck = new JCheckBox();
        searchButtonsPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();
        eliminationCheck = new JCheckBox();
        eliminationField = new JTextField();
        eliminationButton = new JButton();
        docNumberField = new JTextField();
        userCheck = new JCheckBox();
        formatLabel = new JLabel();
        shortFormatRadio = new JRadioButton();
        longFormatRadio = new JRadioButton();
        helpButton = new JButton();
        paymentsPanel = new JPanel();
        paymentsScroll = new JScrollPane();
        paymentsTable = new JTable();
        deleteButtonsPanel = new JPanel();
        deleteButton = new JButton();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();

        // Closing the window disposes of it instead of only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Pagos Recibidos Eliminados");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new Dimension(484, 235));
        optionsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(235, 402));

        totalsTable.setModel(new DefaultTableModel(
            new Object [0][],
            new String [] {
                
            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        filtersPanel.setLayout(new AbsoluteLayout());

        customerButton.setText("...");
        customerButton.addActionListener(this);
        filtersPanel.add(customerButton, new AbsoluteConstraints(423, 90, -1, -1));

        // The customer, emission, elimination and user text fields are read-only, so their values
        // can only come from the '...' pickers.
        customerField.setEditable(false);
        filtersPanel.add(customerField, new AbsoluteConstraints(135, 90, 288, -1));

        emissionButton.setText("...");
        emissionButton.addActionListener(this);
        filtersPanel.add(emissionButton, new AbsoluteConstraints(306, 36, -1, -1));

        emissionField.setEditable(false);
        filtersPanel.add(emissionField, new AbsoluteConstraints(135, 36, 171, -1));

        // The selected index of this combo is sent to the report service as the ordering, so the
        // order of these entries matters: 0 is elimination date then time, 1 is payment ID and 2
        // is amount.
        orderCombo.setModel(new DefaultComboBoxModel(new String[] { "Fecha elim.->Hora elim.", "ID Pago", "Monto" }));
        filtersPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 171, -1));

        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        customerCheck.setText("Cliente");
        customerCheck.addItemListener(this);
        filtersPanel.add(customerCheck, new AbsoluteConstraints(9, 90, -1, -1));

        emissionCheck.setText("Período Emisión");
        emissionCheck.addItemListener(this);
        filtersPanel.add(emissionCheck, new AbsoluteConstraints(9, 36, -1, -1));

        userField.setEditable(false);
        filtersPanel.add(userField, new AbsoluteConstraints(135, 144, 171, -1));

        userButton.setText("...");
        userButton.addActionListener(this);
        filtersPanel.add(userButton, new AbsoluteConstraints(306, 144, -1, -1));

        // The document-number filter starts ticked, so a number typed into the field filters at
        // once; an empty field is ignored by search().
        docNumberCheck.setSelected(true);
        docNumberCheck.setText("N°Documento");
        docNumberCheck.addItemListener(this);
        filtersPanel.add(docNumberCheck, new AbsoluteConstraints(9, 117, -1, -1));

        searchButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        searchButtonsPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        searchButtonsPanel.add(exportButton);

        filtersPanel.add(searchButtonsPanel, new AbsoluteConstraints(0, 180, 207, 27));

        eliminationCheck.setText("Período Eliminación");
        eliminationCheck.addItemListener(this);
        filtersPanel.add(eliminationCheck, new AbsoluteConstraints(9, 63, -1, -1));

        eliminationField.setEditable(false);
        filtersPanel.add(eliminationField, new AbsoluteConstraints(135, 63, 171, -1));

        eliminationButton.setText("...");
        eliminationButton.addActionListener(this);
        filtersPanel.add(eliminationButton, new AbsoluteConstraints(306, 63, -1, -1));

        // Pressing Enter in the document-number field runs a search, the same as the Consultar
        // button.
        docNumberField.addActionListener(this);
        filtersPanel.add(docNumberField, new AbsoluteConstraints(135, 117, 81, -1));

        userCheck.setText("Usuario eliminador");
        userCheck.addItemListener(this);
        filtersPanel.add(userCheck, new AbsoluteConstraints(9, 144, -1, -1));

        formatLabel.setText("formato:");
        filtersPanel.add(formatLabel, new AbsoluteConstraints(270, 184, -1, -1));

        // Short and long formats are mutually exclusive through formatGroup. The choice changes
        // both the data requested and the column widths used in search().
        formatGroup.add(shortFormatRadio);
        shortFormatRadio.setSelected(true);
        shortFormatRadio.setText("corto");
        filtersPanel.add(shortFormatRadio, new AbsoluteConstraints(324, 180, -1, -1));

        formatGroup.add(longFormatRadio);
        longFormatRadio.setText("largo");
        filtersPanel.add(longFormatRadio, new AbsoluteConstraints(387, 180, -1, -1));

        helpButton.setText("*");
        helpButton.addActionListener(this);
        filtersPanel.add(helpButton, new AbsoluteConstraints(423, 144, -1, -1));

        optionsPanel.add(filtersPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        paymentsPanel.setBorder(BorderFactory.createTitledBorder(null, "Pagos Eliminados", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        paymentsPanel.setLayout(new BorderLayout());

        paymentsTable.setModel(new DefaultTableModel(
            new Object [0][],
            new String [] {
                
            }
        ));
        // Key releases and clicks on the table are routed through keyReleased and mouseClicked.
        paymentsTable.addKeyListener(this);
        paymentsTable.addMouseListener(this);
        paymentsScroll.setViewportView(paymentsTable);

        paymentsPanel.add(paymentsScroll, BorderLayout.CENTER);

        deleteButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        deleteButtonsPanel.add(deleteButton);

        paymentsPanel.add(deleteButtonsPanel, BorderLayout.SOUTH);

        mainPanel.add(paymentsPanel, BorderLayout.CENTER);

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles del Pago seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        detailsPanel.setAlignmentX(0.0F);
        detailsPanel.setAlignmentY(0.0F);
        detailsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 155));
        detailsPanel.setMinimumSize(new Dimension(35, 155));
        detailsPanel.setPreferredSize(new Dimension(464, 105));
        detailsPanel.setLayout(new BorderLayout());

        detailsTable.setModel(new DefaultTableModel(
            new Object [0][],
            new String [] {
                
            }
        ));
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, BorderLayout.CENTER);

        mainPanel.add(detailsPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes above, for example 770x510 for mainPanel.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Sources not listed here are ignored.
        if(event.getSource() == customerButton)
            customerButtonPressed(event);
        else if (event.getSource() == emissionButton)
            emissionButtonPressed(event);
        else if (event.getSource() == userButton)
            userButtonPressed(event);
        else if (event.getSource() == searchButton)
            searchButtonPressed(event);
        else if (event.getSource() == exportButton)
            exportButtonPressed(event);
        else if (event.getSource() == eliminationButton)
            eliminationButtonPressed(event);
        else if (event.getSource() == (docNumberField))
            docNumberFieldAction(event);
        else if (event.getSource() == helpButton)
            helpButtonPressed(event);
        else if (event.getSource() == deleteButton)
            deleteButtonPressed(event);
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Each checkbox handler unticks its box when no value has been chosen. That
        // setSelected(false) fires this method once more, but it then finds the box already
        // unticked, so the chain ends.
        if (event.getSource() == customerCheck)
            customerCheckChanged(event);
        else if (event.getSource() == emissionCheck)
            emissionCheckChanged(event);
        else if (event.getSource() == docNumberCheck)
            docNumberCheckChanged(event);
        else if (event.getSource() == eliminationCheck)
            eliminationCheckChanged(event);
        else if (event.getSource() == userCheck)
            userCheckChanged(event);
    }

    /**
     * Required by KeyListener; nothing is done on key press.
     */
    @Override
    public void keyPressed(KeyEvent event) {

    }

    @Override
    public void keyReleased(KeyEvent event) {
        // Refreshing on key release makes the delete button follow selection changes made with the
        // keyboard.
        if (event.getSource() == paymentsTable)
            paymentsTableKeyReleased(event);
    }

    @Override
    public void keyTyped(KeyEvent event) {

    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Only clicks on the payments table are handled.
        if (event.getSource() == paymentsTable)
            paymentsTableClicked(event);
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
     * Ticking the document-number box moves focus to its field so the number can be typed right
     * away.
     */
    private void docNumberCheckChanged(ItemEvent event) {
        if (docNumberCheck.isSelected())
            docNumberField.requestFocus();
    }

    private void userButtonPressed(ActionEvent event) {
        // The dialog is opened as modal; a null selection means the user chose nothing, and the
        // previous user is kept.
        UsuarioSelectionDialog i = new UsuarioSelectionDialog(this, true);

        if (i.getSelectedUser() == null) return;

        user = i.getSelectedUser();

        userField.setText(user.nombre);
        userCheck.setSelected(true);
    }

    /**
     * A double-click opens a non-modal DeletedPaymentDialog for the clicked row's payment id. This
     * needs both data and a selected row.
     */
    private void paymentsTableClicked(MouseEvent event) {
        if (event.getClickCount() == 2 && paymentsData != null) {
            int row = paymentsTable.getSelectedRow();
            if (row == -1) return;

            int id = paymentsData.getExtraInt(row, "id");

            new DeletedPaymentDialog(this, false, id);
        }
    }

    private void paymentsTableKeyReleased(KeyEvent event) {
        refreshButtons();
    }

    private void exportButtonPressed(ActionEvent event) {
        try {
            // Export is only enabled once paymentsData holds a search result, and any failure is
            // reported in an error box.
            paymentsData.exportar(this, "Informe_ListadoPagosVEliminados.html");
        }
        catch(Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Ticking the box before any customer has been picked is reverted.
     */
    private void customerCheckChanged(ItemEvent event) {
        if (customer == null)
            customerCheck.setSelected(false);
    }

    private void emissionCheckChanged(ItemEvent event) {
        if (emissionPeriod == null)
            emissionCheck.setSelected(false);
    }

    private void emissionButtonPressed(ActionEvent event) {
        // The current period is passed in as the picker's starting value; a null result means
        // cancel, and the previous period and box state stay unchanged.
        VObtPeriodo i = new VObtPeriodo(this, null, emissionPeriod);

        if (i.get() == null) return;

        emissionPeriod = i.get();

        emissionField.setText("" + emissionPeriod);
        emissionCheck.setSelected(true);
    }

    private void searchButtonPressed(ActionEvent event) {
        search();
    }

    /**
     * Builds the filter arguments from the ticked boxes, queries the report service, and refills
     * the payments and totals tables. If validation or the service fails, paymentsData and both
     * tables keep their previous contents.
     */
    private void search() {

        UtilI.commitEdits(this);

        // Filters whose boxes are unticked keep these defaults (-1 or null) in the call below.
        int id_c = -1;
        int id_fp = -1; 
        Periodo emi = null;
        Periodo del = null;
        int seq = -1;
        // This local user holds only the nick and hides the user field, which is why the field is
        // read below as this.user.
        String user = null;

        // The box can only be ticked while customer is non-null, because customerCheckChanged
        // reverts it otherwise; the same holds for the other filters.
        if (customerCheck.isSelected()) id_c = customer.id;
        if (emissionCheck.isSelected()) emi = emissionPeriod;
        if (eliminationCheck.isSelected()) del = eliminationPeriod;

        // The number is only used when the box is ticked and the field is not empty. Text that
        // fails Validador.esInt, such as "12a", shows a warning, refocuses the field and stops the
        // search.
        if (docNumberCheck.isSelected()
                && docNumberField.getText().length()!=0) {
            if (!Validador.esInt(docNumberField.getText(), 1)) {
                UtilI.showWarning(this, "Ingrese un N° Documento válido");
                docNumberField.requestFocus();
                return;
            }

            seq = Integer.parseInt(docNumberField.getText());
        }

        if (userCheck.isSelected()) user = this.user.nick;

        try {
            // true: the received (client) payments; Pagos Emitidos Eliminados passes false.
            paymentsData = AppContext.ReportService.listDeletedPayments(AppContext.Session,
                    orderCombo.getSelectedIndex(), -1, id_c, emi, -1, null, seq, true, false, false, false, shortFormatRadio.isSelected(), del, user);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // The width arrays have 9 entries for the short format and 13 for the long one, matching
        // the format flag sent to the service. Only the long layout passes the extra 740 argument.
        if (shortFormatRadio.isSelected()) {
            int[] colPreferredSizes = {13, 8, 10, 5, 4, 25, 5, 10, 20};
            UtilI.fillTable(paymentsTable, colPreferredSizes, paymentsData);
        }
        else {
            int[] colPreferredSizes = {13, 8, 10, 5, 4, 25, 5, 10, 20, 10, 11, 13, 23};
            UtilI.fillTable(paymentsTable, colPreferredSizes, paymentsData, 740);
        }

        // scroll to the end of the list
        paymentsScroll.getViewport().setViewPosition(new Point(0, 1000000));

        // The totals come from the same result through getInfTotales, shown in two columns at
        // 60/40.
        int[] totalsColSizes = {60, 40};
        UtilI.fillTable(totalsTable, totalsColSizes, paymentsData.getInfTotales());

        // Enables export now that paymentsData is set.
        refreshButtons();
    }

    private void customerButtonPressed(ActionEvent event) {
        // A null result means the dialog was closed without a choice; otherwise the result is cast
        // to Client.
        ClientSelectDialog i = new ClientSelectDialog(this, true);

        if (i.getResult() == null) return;

        customer = (Client) i.getResult();

        customerField.setText(customer.name);
        customerCheck.setSelected(true);
    }

    private void eliminationCheckChanged(ItemEvent event) {
        if (eliminationPeriod == null)
            eliminationCheck.setSelected(false);
    }

    private void eliminationButtonPressed(ActionEvent event) {
        // Works like the emission picker, but for eliminationPeriod and its own box.
        VObtPeriodo i = new VObtPeriodo(this, null, eliminationPeriod);

        if (i.get() == null) return;

        eliminationPeriod = i.get();

        eliminationField.setText("" + eliminationPeriod);
        eliminationCheck.setSelected(true);
    }

    private void docNumberFieldAction(ActionEvent event) {
        search();
    }

    private void userCheckChanged(ItemEvent event) {
        if (user == null)
            userCheck.setSelected(false);
    }

    /**
     * Explains that a deleted payment keeps related data as it was at deletion time, and that IDs
     * can be reused.
     */
    private void helpButtonPressed(ActionEvent event) {
        UtilI.showMessage(this,
        "Note que parte de la información relacionada se conserva tal y como se encontraba al momento de eliminar el pago,\n" +
        "y puede que no coincida con información actual, que puede haberse cambiado o corregido.\n\n" +
        "Esto incluye los datos de facturas y notas de crédito relacionadas.\n\n" +
        "Además, tanto un Pago como una operación de Factoring se pueden borrar y crear otro con la misma ID.");
    }

    /**
     * Collects the ids of every selected row before asking for confirmation. After a successful
     * purge it reruns search() with the same filters so the purged rows disappear; on failure the
     * list is left as it was.
     */
    private void deleteButtonPressed(ActionEvent event) {
        Vector ids = selectedPaymentIds();

        if (!UtilI.confirm(this, "Está SEGURO de eliminar definitivamente todos los registros seleccionados?"))
            return;

        try {
            AppContext.CatalogService.purgeDeletedPayments(AppContext.Session, ids);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        search();
    }

    /**
     * Returns one Integer per selected row, in the order of getSelectedRows, read from the "id"
     * value of paymentsData.
     */
    private Vector selectedPaymentIds() {
        Vector v = new Vector();
        int[] rows = paymentsTable.getSelectedRows();

        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            int id = paymentsData.getExtraInt(row, "id");
            v.add(new Integer(id));
        }

        return v;
    }

    /**
     * Component fields are all assigned in buildComponents, which must run before any method that
     * uses them.
     */
    private ButtonGroup formatGroup;
    private JButton helpButton;
    private JButton customerButton;
    private JButton searchButton;
    private JButton deleteButton;
    private JButton exportButton;
    private JButton eliminationButton;
    private JButton emissionButton;
    private JButton userButton;
    private JComboBox orderCombo;
    private JCheckBox customerCheck;
    private JCheckBox docNumberCheck;
    private JCheckBox eliminationCheck;
    private JCheckBox emissionCheck;
    private JCheckBox userCheck;
    private JLabel formatLabel;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel paymentsPanel;
    private JPanel filtersPanel;
    private JPanel searchButtonsPanel;
    private JPanel detailsPanel;
    private JPanel deleteButtonsPanel;
    private JScrollPane totalsScroll;
    private JScrollPane detailsScroll;
    private JRadioButton shortFormatRadio;
    private JRadioButton longFormatRadio;
    private JScrollPane paymentsScroll;
    private JTable detailsTable;
    private JTable paymentsTable;
    private JTable totalsTable;
    private JTextField customerField;
    private JTextField docNumberField;
    private JTextField eliminationField;
    private JTextField emissionField;
    private JTextField userField;
}
