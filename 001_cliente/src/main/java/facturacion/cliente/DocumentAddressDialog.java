/*
 * Shows, in a read-only Swing dialog, the client address as printed on a stored document and the
 * client branch assigned to it internally, and lets a user re-point that branch. The constructor
 * stores the document and calls setupDialog. setupDialog builds the widgets, checks permissions
 * against the server date to decide whether the Modify button stays enabled, fills the fields and
 * shows the window. The Close and Modify buttons both report to actionPerformed. modifyAddress
 * lets the user pick a branch, saves it through AppContext.DataAccess, then updates the in-memory
 * document and the internal-branch fields.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CartaPresentacion;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Quote;
import facturacion.ent.SolicitudCotizacion;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.Permiso;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener, so one actionPerformed method handles both buttons and
 * tells them apart by event source.
 */
public class DocumentAddressDialog extends JDialog implements ActionListener {

    /**
     * Only saleDocument is set here; every other document field keeps its default value. The
     * dialog builds, fills and shows itself before the constructor returns.
     */
    public DocumentAddressDialog(JDialog parent, boolean modal, Invoice sd) {
        super(parent, modal);
        saleDocument = sd;
        setupDialog();
    }

    /**
     * The order matters: buildComponents must run first because the permission checks disable
     * modifyButton and fillFields writes into the text fields. The window is shown only at the
     * end, after the fields are filled.
     */
    private void setupDialog() {
        buildComponents();

        Fecha today;
        // The server's date is used, not the local clock, for the "same day" permission tests
        // below. If it cannot be read, the error is shown and the dialog is disposed before it is
        // ever made visible.
        try {
            today = AppContext.DataAccess.getToday(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }

        // Modifying is only allowed with the general permission, or the limited one for the current period
        if (creditNote != null) {
            // Each check uses a pair of permission codes: holding the first allows modifying;
            // holding only the second allows it only when the document date equals today exactly.
            // For example, a user with only the second code looking at a document from yesterday
            // gets compareTo != 0, so the button is disabled. The button stays enabled whenever no
            // branch matches.
            if (!Permiso.ok(602) &&
                !(Permiso.ok(603) &&
                creditNote.date.compareTo(today) == 0))
                modifyButton.setEnabled(false);
        } else if (saleDocument != null &&
            DocumentTypes.isInvoice(saleDocument.docType)) {
            if (!Permiso.ok(100) &&
                !(Permiso.ok(101) &&
                saleDocument.date.compareTo(today) == 0))
                modifyButton.setEnabled(false);
        } else if (saleDocument != null &&
            DocumentTypes.isPurchaseInvoice(saleDocument.docType)) {
            if (!Permiso.ok(1350) &&
                !(Permiso.ok(1351) &&
                saleDocument.date.compareTo(today) == 0))
                modifyButton.setEnabled(false);
        } else if (saleDocument != null &&
            DocumentTypes.isReceipt(saleDocument.docType)) {
            if (!Permiso.ok(130) &&
                !(Permiso.ok(131) &&
                saleDocument.date.compareTo(today) == 0))
                modifyButton.setEnabled(false);
        } else if (serviceOrder != null) {
            if (!Permiso.ok(810) &&
                !(Permiso.ok(811) &&
                UtilFechas.esMesActual(serviceOrder.date)) &&
                !(Permiso.ok(800) &&
                addressEditable && UtilFechas.esMesActual(saleDocument.date)))
                modifyButton.setEnabled(false);
        }

        // This runs even when the button was disabled, so users without permission still see the
        // data.
        fillFields();
        UtilI.showWindow(this);
    }

    /**
     * Fills the upper "printed" fields from the document's stored address copy. For document kinds
     * that carry a branch id, it also looks up that branch and its commune name for the lower
     * "internal" fields. The first non-null document field, in declaration order, decides which
     * branch runs.
     */
    private void fillFields() {
        if (invoiceClient != null) {
            direccionField.setText(invoiceClient.clientAddress.street);
            comunaField.setText(invoiceClient.clientAddress.commune);
            fonoField.setText(invoiceClient.clientAddress.phone);
            faxField.setText(invoiceClient.clientAddress.fax);
            celularField.setText(invoiceClient.clientAddress.mobile);
        } else if (dispatchGuide != null) {
            direccionField.setText(dispatchGuide.clientAddress.street);
            comunaField.setText(dispatchGuide.clientAddress.commune);
            fonoField.setText(dispatchGuide.clientAddress.phone);
            faxField.setText(dispatchGuide.clientAddress.fax);
            celularField.setText(dispatchGuide.clientAddress.mobile);
        } else if (saleDocument != null) {
            Sucursal branch;
            String comuna;
            // For invoice types, the printed section comes from clientAddress with all five
            // fields. Every other sale-document type uses contactAddress and sets only street,
            // commune and phone, so fax and mobile stay empty.
            if (DocumentTypes.isInvoice(saleDocument.docType)) {
                direccionField.setText(saleDocument.clientAddress.street);
                comunaField.setText(saleDocument.clientAddress.commune);
                fonoField.setText(saleDocument.clientAddress.phone);
                faxField.setText(saleDocument.clientAddress.fax);
                celularField.setText(saleDocument.clientAddress.mobile);
                try {
                    // Two lookups are chained: branchId gives a Sucursal, and its idComuna gives
                    // the commune name. If either fails, the error is shown and the method
                    // returns, leaving the printed fields filled and the internal ones blank.
                    branch = AppContext.DataAccess.getBranch(
                               AppContext.Session, saleDocument.clientAddress.branchId);
                    comuna = AppContext.DataAccess.getCommuneName(
                               AppContext.Session, branch.idComuna);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            } else {
                direccionField.setText(saleDocument.contactAddress.street);
                comunaField.setText(saleDocument.contactAddress.commune);
                fonoField.setText(saleDocument.contactAddress.phone);
                try {
                    branch = AppContext.DataAccess.getBranch(
                               AppContext.Session, saleDocument.contactAddress.branchId);
                    comuna = AppContext.DataAccess.getCommuneName(
                               AppContext.Session, branch.idComuna);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
            // An empty branch name is shown as "Casa Matriz". For example, nombre "" gives length
            // 0, so the placeholder text replaces it.
            nombreField.setText(branch.nombre);
            if (branch.nombre.length() == 0)
                nombreField.setText("Casa Matriz");
            direccionInternaField.setText(branch.direccion);
            comunaInternaField.setText(comuna);
        } else if (creditNote != null) {
            direccionField.setText(creditNote.clientAddress.street);
            comunaField.setText(creditNote.clientAddress.commune);
            fonoField.setText(creditNote.clientAddress.phone);
            faxField.setText(creditNote.clientAddress.fax);
            celularField.setText(creditNote.clientAddress.mobile);
            Sucursal branch;
            String comuna;
            try {
                branch = AppContext.DataAccess.getBranch(
                           AppContext.Session, creditNote.clientAddress.branchId);
                comuna = AppContext.DataAccess.getCommuneName(
                           AppContext.Session, branch.idComuna);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            nombreField.setText(branch.nombre);
            if (branch.nombre.length() == 0)
                nombreField.setText("Casa Matriz");
            direccionInternaField.setText(branch.direccion);
            comunaInternaField.setText(comuna);
        } else if (serviceOrder != null) {
            direccionField.setText(serviceOrder.clientAddress.street);
            comunaField.setText(serviceOrder.clientAddress.commune);
            fonoField.setText(serviceOrder.clientAddress.phone);
            faxField.setText(serviceOrder.clientAddress.fax);
            celularField.setText(serviceOrder.clientAddress.mobile);
            Sucursal branch;
            String comuna;
            try {
                branch = AppContext.DataAccess.getBranch(
                           AppContext.Session, serviceOrder.clientAddress.branchId);
                comuna = AppContext.DataAccess.getCommuneName(
                           AppContext.Session, branch.idComuna);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            nombreField.setText(branch.nombre);
            if (branch.nombre.length() == 0)
                nombreField.setText("Casa Matriz");
            direccionInternaField.setText(branch.direccion);
            comunaInternaField.setText(comuna);
        } else if (quote != null) {
            direccionField.setText(quote.clientAddress.street);
            comunaField.setText(quote.clientAddress.commune);
            fonoField.setText(quote.clientAddress.phone);
            faxField.setText(quote.clientAddress.fax);
            celularField.setText(quote.clientAddress.mobile);
        } else if (receipt != null) {
            direccionField.setText(receipt.clientAddress.street);
            comunaField.setText(receipt.clientAddress.commune);
            fonoField.setText(receipt.clientAddress.phone);
            faxField.setText(receipt.clientAddress.fax);
            celularField.setText(receipt.clientAddress.mobile);
        }
    }

    /**
     * The layout is absolute with fixed pixel positions, and the rows are 27 px apart. For
     * example, the address row is at y=45 and the commune row at y=72, down to mobile at 153. The
     * internal section follows the same spacing from 216 to 270.
     */
    private void buildComponents() {
        contentPanel = new JPanel();
        celularLabel = new JLabel();
        celularField = new JTextField();
        faxLabel = new JLabel();
        faxField = new JTextField();
        fonoField = new JTextField();
        fonoLabel = new JLabel();
        comunaLabel = new JLabel();
        comunaField = new JTextField();
        direccionLabel = new JLabel();
        direccionField = new JTextField();
        closeButton = new JButton();
        printedBranchLabel = new JLabel();
        assignedBranchLabel = new JLabel();
        nombreLabel = new JLabel();
        direccionInternaLabel = new JLabel();
        comunaInternaLabel = new JLabel();
        nombreField = new JTextField();
        direccionInternaField = new JTextField();
        comunaInternaField = new JTextField();
        modifyButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Datos de Dirección en Documento");
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());
        celularLabel.setText("Celular");
        contentPanel.add(celularLabel, new AbsoluteConstraints(27, 153, -1, -1));

        // Every text field is non-editable. The only way to change the assigned branch is the
        // Modify button and the selection dialog it opens.
        celularField.setEditable(false);
        contentPanel.add(celularField, new AbsoluteConstraints(108, 153, 100, -1));

        faxLabel.setText("Fax");
        contentPanel.add(faxLabel, new AbsoluteConstraints(27, 126, -1, -1));

        faxField.setEditable(false);
        contentPanel.add(faxField, new AbsoluteConstraints(108, 126, 100, -1));

        fonoField.setEditable(false);
        contentPanel.add(fonoField, new AbsoluteConstraints(108, 99, 100, -1));

        fonoLabel.setText("Fono");
        contentPanel.add(fonoLabel, new AbsoluteConstraints(27, 99, -1, -1));

        comunaLabel.setText("Comuna");
        contentPanel.add(comunaLabel, new AbsoluteConstraints(27, 72, -1, -1));

        comunaField.setEditable(false);
        contentPanel.add(comunaField, new AbsoluteConstraints(108, 72, 180, -1));

        direccionLabel.setText("Direccion");
        contentPanel.add(direccionLabel, new AbsoluteConstraints(27, 45, -1, -1));

        direccionField.setEditable(false);
        contentPanel.add(direccionField, new AbsoluteConstraints(108, 45, 320, -1));

        closeButton.setText("Cerrar");
        // Both buttons register this dialog as their listener; actionPerformed routes by source.
        closeButton.addActionListener(this);
        contentPanel.add(closeButton, new AbsoluteConstraints(369, 315, -1, -1));

        printedBranchLabel.setForeground(new Color(0, 0, 255));
        printedBranchLabel.setText("SUCURSAL DE CLIENTE IMPRESA/ORIGINAL EN EL DOCUMENTO:");
        contentPanel.add(printedBranchLabel, new AbsoluteConstraints(18, 18, -1, -1));

        assignedBranchLabel.setForeground(new Color(0, 0, 255));
        assignedBranchLabel.setText("SUCURSAL DE CLIENTE ASIGNADA INTERNAMENTE:");
        contentPanel.add(assignedBranchLabel, new AbsoluteConstraints(18, 189, -1, -1));

        nombreLabel.setText("Nombre");
        contentPanel.add(nombreLabel, new AbsoluteConstraints(27, 216, -1, -1));

        direccionInternaLabel.setText("Dirección");
        contentPanel.add(direccionInternaLabel, new AbsoluteConstraints(27, 243, -1, -1));

        comunaInternaLabel.setText("Comuna");
        contentPanel.add(comunaInternaLabel, new AbsoluteConstraints(27, 270, -1, -1));

        nombreField.setEditable(false);
        contentPanel.add(nombreField, new AbsoluteConstraints(108, 216, 180, -1));

        direccionInternaField.setEditable(false);
        contentPanel.add(direccionInternaField, new AbsoluteConstraints(108, 243, 315, -1));

        comunaInternaField.setEditable(false);
        contentPanel.add(comunaInternaField, new AbsoluteConstraints(108, 270, 180, -1));

        modifyButton.setText("Modificar...");
        modifyButton.addActionListener(this);
        // The Modify button sits on the internal branch name row, next to the field it changes.
        contentPanel.add(modifyButton, new AbsoluteConstraints(288, 216, -1, -1));

        // The content panel is fixed at 450x351 in the content pane. pack() then sizes the window
        // around it.
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 450, 351));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Events from any other source are ignored.
        if (ev.getSource() == closeButton)
            closeDialog(ev);
        else if (ev.getSource() == modifyButton)
            modifyAddress(ev);
    }

    /**
     * Hiding before disposing closes the window; DISPOSE_ON_CLOSE gives the same result when the
     * title-bar close is used.
     */
    private void closeDialog(ActionEvent ev) {
        setVisible(false);
        dispose();
    }

    /**
     * Each branch follows the same steps: let the user pick a branch of the document's client,
     * resolve id 0 to the head office id, persist the change, fetch the commune name, then update
     * the in-memory document and the internal fields. Which branch runs depends on creditNote
     * first, then the saleDocument type tests, then serviceOrder. The printed-address fields at
     * the top are not rewritten here.
     */
    private void modifyAddress(ActionEvent ev) {
        SeleccionClienteDialog dlg;
        if (creditNote != null) {
            // A null result from obtenerSucursal is treated as no selection, and the method
            // returns with nothing saved or changed.
            dlg = new SeleccionClienteDialog(this, true, creditNote.clientId, true);
            if (dlg.obtenerSucursal() == null)
                return;
            // The user decides whether the document's printed street and commune should also take
            // the new branch's values. The answer goes both to the data layer and to the in-memory
            // update below.
            boolean modifyDescription =
                UtilI.confirm(this,
                "Modificar descripción también?");
            Sucursal addr = dlg.obtenerSucursal();
            // A branch id of 0 stands for the head office; resolve its real id
            if (addr.id == 0) {
                try {
                    addr.id = AppContext.DataAccess.getHeadOfficeBranchId(
                                            AppContext.Session, creditNote.clientId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
            String comuna2;
            try {
                // The in-memory document is changed only after both the save and the commune
                // lookup succeed. Any exception shows an error and returns before lines that touch
                // creditNote.
                AppContext.DataAccess.updateInvoiceBranch(
                                        AppContext.Session, creditNote.number, creditNote.docType, addr.id,
                                        modifyDescription);
                comuna2 = AppContext.DataAccess.getCommuneName(
                                              AppContext.Session, addr.idComuna);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            // The branch id is always updated. Street, communeId and commune are copied only when
            // the user confirmed, keeping the in-memory copy in step with what was sent to
            // updateInvoiceBranch.
            creditNote.clientAddress.branchId = addr.id;
            if (modifyDescription) {
                creditNote.clientAddress.street = addr.direccion;
                creditNote.clientAddress.communeId = addr.idComuna;
                creditNote.clientAddress.commune = comuna2;
            }
            // The internal fields show the chosen branch, with an empty name displayed as "Casa
            // Matriz", as in fillFields.
            nombreField.setText(addr.nombre);
            if (addr.nombre.length() == 0)
                nombreField.setText("Casa Matriz");
            direccionInternaField.setText(addr.direccion);
            comunaInternaField.setText(comuna2);
        } else if (saleDocument != null &&
            DocumentTypes.isInvoice(saleDocument.docType)) {
            // Invoices follow the same steps as credit notes, keyed by saleDocument.number and
            // docType.
            dlg = new SeleccionClienteDialog(this, true, saleDocument.clientId, true);
            if (dlg.obtenerSucursal() == null)
                return;
            boolean modifyDescription =
                UtilI.confirm(this,
                "Modificar descripción también?");
            Sucursal addr = dlg.obtenerSucursal();
            if (addr.id == 0) {
                try {
                    addr.id = AppContext.DataAccess.getHeadOfficeBranchId(
                                            AppContext.Session, saleDocument.clientId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
            String comuna;
            try {
                AppContext.DataAccess.updateInvoiceBranch(
                                        AppContext.Session, saleDocument.number, saleDocument.docType,
                                        addr.id, modifyDescription);
                comuna = AppContext.DataAccess.getCommuneName(
                                            AppContext.Session, addr.idComuna);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            saleDocument.clientAddress.branchId = addr.id;
            if (modifyDescription) {
                saleDocument.clientAddress.street = addr.direccion;
                saleDocument.clientAddress.communeId = addr.idComuna;
                saleDocument.clientAddress.commune = comuna;
            }
            nombreField.setText(addr.nombre);
            if (addr.nombre.length() == 0)
                nombreField.setText("Casa Matriz");
            direccionInternaField.setText(addr.direccion);
            comunaInternaField.setText(comuna);
        } else if (saleDocument != null &&
            DocumentTypes.isPurchaseInvoice(saleDocument.docType)) {
            // For purchase invoices no confirmation is asked: modifyDescription is fixed at false,
            // so the description-copy block below never runs. The save uses
            // updatePurchaseInvoiceBranch, which also receives the clientId.
            dlg = new SeleccionClienteDialog(this, true, saleDocument.clientId, true);
            if (dlg.obtenerSucursal() == null)
                return;
            boolean modifyDescription = false;
            Sucursal addr = dlg.obtenerSucursal();
            if (addr.id == 0) {
                try {
                    addr.id = AppContext.DataAccess.getHeadOfficeBranchId(
                                            AppContext.Session, saleDocument.clientId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
            String comuna;
            try {
                AppContext.DataAccess.updatePurchaseInvoiceBranch(
                                        AppContext.Session, saleDocument.number, saleDocument.docType,
                                        saleDocument.clientId, addr.id, modifyDescription);
                comuna = AppContext.DataAccess.getCommuneName(
                                            AppContext.Session, addr.idComuna);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            // In this branch the new branch id is stored on contactAddress, the address fillFields
            // reads for non-invoice types.
            saleDocument.contactAddress.branchId = addr.id;
            if (modifyDescription) {
                saleDocument.clientAddress.street = addr.direccion;
                saleDocument.clientAddress.communeId = addr.idComuna;
                saleDocument.clientAddress.commune = comuna;
            }
            nombreField.setText(addr.nombre);
            if (addr.nombre.length() == 0)
                nombreField.setText("Casa Matriz");
            direccionInternaField.setText(addr.direccion);
            comunaInternaField.setText(comuna);
        } else if (saleDocument != null &&
            DocumentTypes.isReceipt(saleDocument.docType)) {
            // Receipts ask for confirmation and save through updateInvoiceBranch like invoices.
            // The in-memory branch id, however, goes to contactAddress.
            dlg = new SeleccionClienteDialog(this, true, saleDocument.clientId, true);
            if (dlg.obtenerSucursal() == null)
                return;
            boolean modifyDescription =
                UtilI.confirm(this,
                "Modificar descripción también?");
            Sucursal addr = dlg.obtenerSucursal();
            if (addr.id == 0) {
                try {
                    addr.id = AppContext.DataAccess.getHeadOfficeBranchId(
                                            AppContext.Session, saleDocument.clientId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
            String comuna;
            try {
                AppContext.DataAccess.updateInvoiceBranch(
                                        AppContext.Session, saleDocument.number, saleDocument.docType,
                                        addr.id, modifyDescription);
                comuna = AppContext.DataAccess.getCommuneName(
                                            AppContext.Session, addr.idComuna);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            saleDocument.contactAddress.branchId = addr.id;
            if (modifyDescription) {
                saleDocument.clientAddress.street = addr.direccion;
                saleDocument.clientAddress.communeId = addr.idComuna;
                saleDocument.clientAddress.commune = comuna;
            }
            nombreField.setText(addr.nombre);
            if (addr.nombre.length() == 0)
                nombreField.setText("Casa Matriz");
            direccionInternaField.setText(addr.direccion);
            comunaInternaField.setText(comuna);
        } else if (serviceOrder != null) {
            // For service orders modifyDescription is fixed at true, so no prompt appears and
            // street, commune id and commune are always copied in memory. updateOrderBranch takes
            // no description flag.
            dlg = new SeleccionClienteDialog(this, true, serviceOrder.clientId, true);
            if (dlg.obtenerSucursal() == null)
                return;
            boolean modifyDescription = true;
            Sucursal addr = dlg.obtenerSucursal();
            if (addr.id == 0) {
                try {
                    addr.id = AppContext.DataAccess.getHeadOfficeBranchId(
                                            AppContext.Session, serviceOrder.clientId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
            String comuna;
            try {
                AppContext.DataAccess.updateOrderBranch(
                                       AppContext.Session, serviceOrder.number, serviceOrder.docType, addr.id);
                comuna = AppContext.DataAccess.getCommuneName(
                                            AppContext.Session, addr.idComuna);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            serviceOrder.clientAddress.branchId = addr.id;
            if (modifyDescription) {
                serviceOrder.clientAddress.street = addr.direccion;
                serviceOrder.clientAddress.communeId = addr.idComuna;
                serviceOrder.clientAddress.commune = comuna;
            }
            nombreField.setText(addr.nombre);
            if (addr.nombre.length() == 0)
                nombreField.setText("Casa Matriz");
            direccionInternaField.setText(addr.direccion);
            comunaInternaField.setText(comuna);
        }
    }

    /**
     * These document fields are each tested for null to pick the document kind. fillFields checks
     * them in declaration order, while setupDialog and modifyAddress check creditNote before
     * saleDocument and serviceOrder.
     */
    private Quote invoiceClient;
    private PurchaseOrder dispatchGuide;
    private Invoice saleDocument;
    private DispatchGuide creditNote;
    private NotaVenta serviceOrder;
    private CartaPresentacion quote;
    private SolicitudCotizacion receipt;

    /**
     * Read only by the service-order permission check in setupDialog.
     */
    private boolean addressEditable = false;

    /**
     * Fields created in buildComponents. The Internal-named fields show the assigned branch, and
     * the others show the printed address.
     */
    private JButton closeButton;
    private JButton modifyButton;
    private JLabel printedBranchLabel;
    private JLabel comunaInternaLabel;
    private JLabel fonoLabel;
    private JLabel assignedBranchLabel;
    private JLabel nombreLabel;
    private JLabel direccionInternaLabel;
    private JLabel celularLabel;
    private JLabel direccionLabel;
    private JLabel comunaLabel;
    private JLabel faxLabel;
    private JPanel contentPanel;
    private JTextField celularField;
    private JTextField comunaField;
    private JTextField comunaInternaField;
    private JTextField direccionField;
    private JTextField direccionInternaField;
    private JTextField faxField;
    private JTextField fonoField;
    private JTextField nombreField;
}
