/*
 * Shows, read-only, the street, commune, phone, fax and mobile values from the address of a
 * document object passed to a constructor. Each constructor takes a different document type,
 * stores it in its own field and calls initialize. initialize builds the form, copies the address
 * values into the fields and then shows the window, in that order, so the text is in place before
 * the dialog appears. The only action is the close button, which actionPerformed routes to onClose
 * to hide and dispose the dialog.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.ent.CartaPresentacion;
import facturacion.ent.DispatchGuide;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Quote;
import facturacion.ent.SolicitudCotizacion;
import facturacion.ent.WorkOrder4;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class AddressDialog extends JDialog implements ActionListener {

    /**
     * Each constructor assigns just one of these document references and the rest stay null.
     * fillFields copies from whichever one it finds non-null first.
     */
    private Quote customer;
    private PurchaseOrder supplier;
    private Invoice invoice;
    private DispatchGuide order;
    private NotaVenta branch;
    private CartaPresentacion contact;
    private SolicitudCotizacion shipment;
    private WorkOrder4 warehouse;
    private JButton closeButton;
    private JLabel phoneLabel;
    private JLabel mobileLabel;
    private JLabel addressLabel;
    private JLabel communeLabel;
    private JLabel faxLabel;
    private JPanel mainPanel;
    private JTextField mobileField;
    private JTextField communeField;
    private JTextField addressField;
    private JTextField faxField;
    private JTextField phoneField;

    /**
     * The caller becomes the owner dialog, and modal is passed straight to JDialog, so a modal
     * instance blocks input to the caller while it is open.
     */
    public AddressDialog(JDialog caller, boolean modal, Quote customer) {
        super(caller, modal);
        this.customer = customer;
        this.initialize();
    }

    public AddressDialog(JDialog caller, boolean modal, PurchaseOrder supplier) {
        super(caller, modal);
        this.supplier = supplier;
        this.initialize();
    }

    public AddressDialog(JDialog caller, boolean modal, Invoice invoice) {
        super(caller, modal);
        this.invoice = invoice;
        initialize();
    }

    public AddressDialog(JDialog caller, boolean modal, DispatchGuide order) {
        super(caller, modal);
        this.order = order;
        this.initialize();
    }

    public AddressDialog(JDialog caller, boolean modal, NotaVenta branch) {
        super(caller, modal);
        this.branch = branch;
        this.initialize();
    }

    public AddressDialog(JDialog caller, boolean modal,
            SolicitudCotizacion shipment) {
        super(caller, modal);
        this.shipment = shipment;
        this.initialize();
    }

    public AddressDialog(JDialog caller, boolean modal,
            WorkOrder4 warehouse) {
        super(caller, modal);
        this.warehouse = warehouse;
        this.initialize();
    }

    /**
     * Order matters here. buildUi creates the text fields that fillFields writes into, so
     * reversing the two calls would write into null fields. Showing comes last so the dialog
     * appears already filled.
     */
    private void initialize() {
        this.buildUi();
        this.fillFields();
        UtilI.showWindow(this);
    }

    /**
     * Tests the references in a fixed order and copies from the first non-null one. Because a
     * constructor sets only one, at most one branch runs. If the object passed to the constructor
     * was null, no branch runs and all five fields stay empty.
     */
    private void fillFields() {
        if (customer != null) {
            addressField.setText(customer.address.street);
            communeField.setText(customer.address.commune);
            phoneField.setText(customer.address.phone);
            faxField.setText(customer.address.fax);
            mobileField.setText(customer.address.mobile);
        } else if (supplier != null) {
            addressField.setText(supplier.address.street);
            communeField.setText(supplier.address.commune);
            phoneField.setText(supplier.address.phone);
            faxField.setText(supplier.address.fax);
            mobileField.setText(supplier.address.mobile);
        } else if (invoice != null) {
            addressField.setText(invoice.address.street);
            communeField.setText(invoice.address.commune);
            phoneField.setText(invoice.address.phone);
            faxField.setText(invoice.address.fax);
            mobileField.setText(invoice.address.mobile);
        } else if (order != null) {
            addressField.setText(order.address.street);
            communeField.setText(order.address.commune);
            phoneField.setText(order.address.phone);
            faxField.setText(order.address.fax);
            mobileField.setText(order.address.mobile);
        } else if (branch != null) {
            addressField.setText(branch.address.street);
            communeField.setText(branch.address.commune);
            phoneField.setText(branch.address.phone);
            faxField.setText(branch.address.fax);
            mobileField.setText(branch.address.mobile);
        } else if (contact != null) {
            addressField.setText(contact.address.street);
            communeField.setText(contact.address.commune);
            phoneField.setText(contact.address.phone);
            faxField.setText(contact.address.fax);
            mobileField.setText(contact.address.mobile);
        } else if (shipment != null) {
            addressField.setText(shipment.address.street);
            communeField.setText(shipment.address.commune);
            phoneField.setText(shipment.address.phone);
            faxField.setText(shipment.address.fax);
            mobileField.setText(shipment.address.mobile);
        } else if (warehouse != null) {
            addressField.setText(warehouse.address.street);
            communeField.setText(warehouse.address.commune);
            phoneField.setText(warehouse.address.phone);
            faxField.setText(warehouse.address.fax);
            mobileField.setText(warehouse.address.mobile);
        }
    }

    /**
     * Creates the components and places them by absolute pixel position. Labels sit at x 18 and
     * fields at x 99, in rows 27 pixels apart from y 27 (address) to y 135 (mobile), with the
     * close button below at y 162. A width or height of -1 keeps the component's preferred size.
     */
    private void buildUi() {
        mainPanel = new JPanel();
        mobileLabel = new JLabel();
        mobileField = new JTextField();
        faxLabel = new JLabel();
        faxField = new JTextField();
        phoneField = new JTextField();
        phoneLabel = new JLabel();
        communeLabel = new JLabel();
        communeField = new JTextField();
        addressLabel = new JLabel();
        addressField = new JTextField();
        closeButton = new JButton();

        getContentPane().setLayout(new AbsoluteLayout());

        // DISPOSE_ON_CLOSE releases the dialog when the window's own close control is used, which
        // matches what the close button does.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Datos de Dirección en Documento");
        mainPanel.setLayout(new AbsoluteLayout());

        mobileLabel.setText("Celular");
        mainPanel.add(mobileLabel, new AbsoluteConstraints(18, 135, -1, -1));

        // Every text field is made non-editable, so the dialog only displays the document's
        // address and never changes it.
        mobileField.setEditable(false);
        mainPanel
                .add(mobileField, new AbsoluteConstraints(99, 135, 100, -1));

        faxLabel.setText("Fax");
        mainPanel.add(faxLabel, new AbsoluteConstraints(18, 108, -1, -1));

        faxField.setEditable(false);
        mainPanel.add(faxField, new AbsoluteConstraints(99, 108, 100, -1));

        phoneField.setEditable(false);
        mainPanel.add(phoneField, new AbsoluteConstraints(99, 81, 100, -1));

        phoneLabel.setText("Fono");
        mainPanel.add(phoneLabel, new AbsoluteConstraints(18, 81, -1, -1));

        communeLabel.setText("Comuna");
        mainPanel.add(communeLabel, new AbsoluteConstraints(18, 54, -1, -1));

        communeField.setEditable(false);
        mainPanel
                .add(communeField, new AbsoluteConstraints(99, 54, 180, -1));

        addressLabel.setText("Direccion");
        mainPanel.add(addressLabel, new AbsoluteConstraints(18, 27, -1, -1));

        addressField.setEditable(false);
        mainPanel.add(addressField, new AbsoluteConstraints(99, 27, 320, -1));

        closeButton.setText("Cerrar");
        // The dialog is its own listener, and actionPerformed compares the event source to find
        // this button.
        closeButton.addActionListener(this);
        mainPanel.add(closeButton, new AbsoluteConstraints(360, 162, -1, -1));

        // The panel is fixed at 441 by 198 pixels, and pack sizes the dialog around it.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 441, 198));

        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == closeButton) {
            this.onClose(evt);
        }
    }

    /**
     * Hides the window first, then disposes it to release its native resources.
     */
    private void onClose(ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }
}
