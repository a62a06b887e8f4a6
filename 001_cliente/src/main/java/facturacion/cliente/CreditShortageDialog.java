/*
 * Shows a dialog when a client's credit balance does not cover a sale, offering to fix the
 * document, go ahead with the sale, or ask for authorization online or by e-mail. Each constructor
 * turns its document into an Invoice, binds it and shows the dialog. Sending a request registers
 * it with the catalog service and starts a background thread running run(), which polls until the
 * request is accepted, rejected or stopped. The volatile flags pending, stopped and authorized are
 * shared between that thread and the Swing event thread, which gets every UI change through
 * invokeLater. The caller reads isAuthorized and getAuthorizedAmount once the dialog has closed.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import facturacion.app.AppContext;
import facturacion.ent.AuthorizationRequest;
import facturacion.ent.AuthorizationResponse;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.Quote;
import reutil.Validador;
import reutil.Permiso;
import reutil.VObtPassword;
import reutil.Util;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class CreditShortageDialog extends JDialog implements ActionListener, WindowListener, Runnable
{

    /**
     * Parent dialog, kept as the parent of the non-modal window that shows a rejection message.
     */
    private JDialog owner;
    /**
     * The document in Invoice form. It supplies the prefilled amount, client id, document type and
     * issuer code, and the fallback authorized amount.
     */
    private Invoice sale;
    /**
     * Last request the server accepted, or null if none was sent. The poller reads its id, and
     * getAuthorizedAmount returns its authorizedAmount.
     */
    private AuthorizationRequest request;
    /**
     * Result flag read by isAuthorized. It is volatile because the poller thread can set it.
     */
    private volatile boolean authorized = false;
    /**
     * User id returned by the server for the authorization key typed in proceedWithSale.
     */
    private String authKey = null;
    /**
     * True from a successful send until the poller exits. It decides which buttons are enabled in
     * updateControls.
     */
    private volatile boolean pending = false;
    /**
     * Set by cancelPendingRequest to make the poller exit at its next check. The poller clears it
     * again on the way out.
     */
    private volatile boolean stopped = false;
    private JButton proceedButton;
    private JButton fixDocumentButton;
    private JButton cancelRequestButton;
    private JButton emailRequestButton;
    private JButton sendRequestButton;
    private JButton viewCreditInfoButton;
    private JLabel requiredAmountLabel;
    private JLabel dollarLabel;
    private JLabel instructionLabel;
    private JLabel shortageLabel;
    private JLabel option1Label;
    private JLabel option2Label;
    private JLabel requestAuthLabel;
    private JLabel option3Label;
    private JPanel contentPanel;
    private JLabel statusLabel;
    private JLabel authStatusLabel;
    private JTextField amountField;
    private JTextField messageField;

    /**
     * Binds the invoice as it is, keeping its own document type and issuer code. If bindSale
     * returns false, the dialog is disposed without being shown.
     */
    public CreditShortageDialog(
            JDialog owner,
            boolean modal,
            Invoice sale)
    {

        super(owner, modal);
        this.buildUi();
        this.owner = owner;

        boolean ok = this.bindSale(sale);
        if (!ok)
        {
            this.setVisible(false);
            this.dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /**
     * The converted guide keeps the guide's document type, but its issuer code is replaced with
     * the current branch id.
     */
    public CreditShortageDialog(
            JDialog owner,
            boolean modal,
            DispatchGuide sale)
    {

        super(owner, modal);
        this.buildUi();
        this.owner = owner;
        Invoice inv = sale.toInvoice();
        inv.documentType = sale.documentType;
        inv.issuerCode = DocumentTypes.currentBranch.id;
        boolean ok = this.bindSale(inv);
        if (!ok)
        {
            this.setVisible(false);
            this.dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    /**
     * A sales note is bound as an invoice whose document type is forced to NOTA_VENTA and whose
     * issuer is the current branch.
     */
    public CreditShortageDialog(
            JDialog owner,
            boolean modal,
            NotaVenta sale)
    {

        super(owner, modal);
        this.buildUi();
        this.owner = owner;
        Invoice inv = sale.toInvoice();
        inv.documentType = DocumentTypes.NOTA_VENTA;
        inv.issuerCode = DocumentTypes.currentBranch.id;
        boolean ok = this.bindSale(inv);
        if (!ok)
        {
            this.setVisible(false);
            this.dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    /**
     * A quote is bound as an invoice whose document type is forced to QUOTE and whose issuer is
     * the current branch.
     */
    public CreditShortageDialog(
            JDialog owner,
            boolean modal,
            Quote sale)
    {

        super(owner, modal);
        this.buildUi();
        this.owner = owner;
        Invoice inv = sale.toInvoice();
        inv.documentType = DocumentTypes.QUOTE;
        inv.issuerCode = DocumentTypes.currentBranch.id;
        boolean ok = this.bindSale(inv);
        if (!ok)
        {
            this.setVisible(false);
            this.dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    /**
     * Must run after buildUi, because it writes into the amount and message fields.
     */
    private boolean bindSale(Invoice sale)
    {

        this.sale = sale;
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 0.00 would not count as zero. For a zero total the field stays empty, and the send
        // methods then keep whatever requestedAmount the AuthorizationRequest constructor set.
        if (sale.totals.total.compareTo(BigDecimal.ZERO) != 0)
        {
            this.amountField.setText("" + sale.totals.total);
        }
        this.updateControls();
        this.messageField.requestFocus();
        return true;
    }

    // Polls the server until the request is accepted, rejected or cancelled.
    @Override
    public void run()
    {

        // Runs on the poller thread, so the status text goes through showStatus rather than
        // touching the label directly.
        this.showStatus("Esperando que alguien vea solicitud...");
        while (true)
        {
            // Sleeps 2400 ms before every poll and checks stopped only after the sleep. A cancel
            // therefore takes effect within about 2.4 seconds.
            Util.pausa(2400);
            if (this.stopped)
            {
                this.showStatus("");
                break;
            }
            AuthorizationResponse response;
            try
            {
                response = AppContext.CatalogService.pollAuthorization(AppContext.Session, this.request.id);
            } catch (Exception ex)
            {
                // A failed poll is not reported to the user. It waits 20 more seconds, about 22.4
                // s in all, before trying again.
                Util.pausa(20000);
                continue;
            }
            // Null means no reviewer has answered yet, so the waiting text is shown again.
            if (response == null)
            {
                this.showStatus("Esperando que alguien vea solicitud...");
                continue;
            }
            if (response.status == AuthorizationRequest.STATUS_ACCEPTED)
            {
                // pending is cleared through refreshControls before the modal messages, so the
                // buttons update even though the dialog then closes.
                this.pending = false;
                this.refreshControls();
                if (response.message.length() != 0)
                {

                    // Compares the granted amount with the requested one. For example, if 100000
                    // was asked and 60000 granted, the text names the granted amount as formatted
                    // by Util.getCifraConPuntos.
                    if (response.amount >= this.request.requestedAmount)
                    {
                        UtilI.showTextDialog(
                                this,
                                true,
                                "Solicitud Aceptada",
                                "Solicitud Aceptada.////Mensaje de quien autoriza:////" + response.message,
                                600,
                                400);
                    } else
                    {
                        UtilI.showTextDialog(
                                this,
                                true,
                                "Solicitud Aceptada",
                                "Solicitud Aceptada por $" + Util.getCifraConPuntos(response.amount) + ".////Mensaje de quien autoriza:////" + response.message,
                                600,
                                400);
                    }
                } else
                {
                    if (response.amount >= this.request.requestedAmount)
                    {
                        UtilI.showMessage(this, "Solicitud ACEPTADA");
                    } else
                    {
                        // Even in this branch, execution continues below and marks the request
                        // authorized, using the lower granted amount.
                        UtilI.showMessage(this, "Solicitud RECHAZADA. Sólo se autoriza $" + Util.getCifraConPuntos(response.amount));
                    }
                }
                // Sets the result from the poller thread before disposing. getAuthorizedAmount
                // then returns response.amount. This path returns early and skips the reset after
                // the loop.
                this.authorized = true;
                this.request.authorizedAmount = response.amount;
                this.setVisible(false);
                this.dispose();
                return;
            } else if (response.status == AuthorizationRequest.STATUS_REJECTED)
            {
                // On rejection the dialog stays open, so the user can still fix the document,
                // proceed or send a new request.
                this.pending = false;
                this.refreshControls();
                this.authorized = false;
                if (response.message.length() != 0)
                {
                    this.showStatus("Solicitud Rechazada por " + response.reviewer + ". Observación en nueva ventana.");
                    // A reviewer message opens in a non-modal window on the owner, and the status
                    // line points the user to it.
                    UtilI.showTextDialog(this.owner, false, "Solicitud RECHAZADA", response.message, 500, 200);
                } else
                {
                    this.showStatus("Solicitud Rechazada por " + response.reviewer + "...");
                    UtilI.showError(this, "Solicitud RECHAZADA");
                }
                break;
            } else if (response.status == AuthorizationRequest.STATUS_SHOWN)
            {
                // This only updates the label and keeps polling. Statuses other than accepted,
                // rejected and shown are ignored.
                this.showStatus("Solicitud mostrada a usuario " + response.reviewer + "...");
            }
        }
        // Reached after a rejection or a stop. It resets pending and stopped so a later send
        // starts a fresh poller and the controls re-enable.
        this.pending = false;
        this.stopped = false;
        this.refreshControls();
    }

    /**
     * Text is final so the anonymous Runnable can capture it. The label update is queued on the
     * event thread because the poller calls this.
     */
    private void showStatus(final String text)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                statusLabel.setText(text);
            }
        });
    }

    /**
     * Lets the poller thread reapply the control states on the event thread.
     */
    private void refreshControls()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                updateControls();
            }
        });
    }

    /**
     * Must run on the event thread. The send buttons and cancel button are opposite sides of
     * pending, and the fields and status label follow the send button's state.
     */
    private void updateControls()
    {

        this.sendRequestButton.setEnabled(!this.pending);
        this.emailRequestButton.setEnabled(!this.pending);
        this.cancelRequestButton.setEnabled(this.pending);
        this.authStatusLabel.setVisible(this.sendRequestButton.isEnabled());
        this.messageField.setEditable(this.sendRequestButton.isEnabled());
        this.amountField.setEditable(this.sendRequestButton.isEnabled());
        // With permission 794, both send buttons, both fields and the status label are turned off
        // whatever pending is. Such users can proceed without a key in proceedWithSale. The cancel
        // button is not touched here.
        if (Permiso.ok(794))
        {
            this.sendRequestButton.setEnabled(false);
            this.emailRequestButton.setEnabled(false);
            this.authStatusLabel.setVisible(false);
            this.messageField.setEditable(false);
            this.amountField.setEditable(false);
        }
    }

    /**
     * Builds every component on absolute coordinates and registers this dialog as the listener of
     * every button; actionPerformed sorts the events by source.
     */
    private void buildUi()
    {
        this.contentPanel = new JPanel();
        this.requiredAmountLabel = new JLabel();
        this.option1Label = new JLabel();
        this.fixDocumentButton = new JButton();
        this.option2Label = new JLabel();
        this.messageField = new JTextField();
        this.requestAuthLabel = new JLabel();
        this.sendRequestButton = new JButton();
        this.option3Label = new JLabel();
        this.proceedButton = new JButton();
        this.instructionLabel = new JLabel();
        this.statusLabel = new JLabel();
        this.authStatusLabel = new JLabel();
        this.cancelRequestButton = new JButton();
        this.amountField = new JTextField();
        this.dollarLabel = new JLabel();
        this.shortageLabel = new JLabel();
        this.viewCreditInfoButton = new JButton();
        this.emailRequestButton = new JButton();
        // 2 is DISPOSE_ON_CLOSE. The window listener added next still runs cancelAndClose through
        // windowClosing.
        this.setDefaultCloseOperation(2);
        this.setTitle("Saldo de CRÉDITO INSUFICIENTE");
        this.addWindowListener(this);
        this.getContentPane().setLayout(new AbsoluteLayout());
        this.contentPanel.setLayout(new AbsoluteLayout());
        this.requiredAmountLabel.setForeground(new Color(0, 0, 255));
        this.requiredAmountLabel.setText("MONTO VENTA REQUERIDO:");
        this.contentPanel.add(this.requiredAmountLabel, new AbsoluteConstraints(324, 234, -1, -1));
        this.option1Label.setText("OPCIÓN 1:");
        this.contentPanel.add(this.option1Label, new AbsoluteConstraints(144, 126, -1, -1));
        this.fixDocumentButton.setText("Corregir Documento");
        this.fixDocumentButton.addActionListener(this);
        this.contentPanel.add(this.fixDocumentButton, new AbsoluteConstraints(216, 126, -1, -1));
        this.option2Label.setText("OPCIÓN 2:");
        this.contentPanel.add(this.option2Label, new AbsoluteConstraints(387, 126, -1, -1));
        this.contentPanel.add(this.messageField, new AbsoluteConstraints(216, 207, 369, -1));
        this.requestAuthLabel.setText("PEDIR AUTORIZACIÓN en línea. Puede indicar mensaje opcional para quien revise:");
        this.contentPanel.add(this.requestAuthLabel, new AbsoluteConstraints(216, 189, -1, -1));
        this.sendRequestButton.setText("Enviar Solicitud");
        this.sendRequestButton.addActionListener(this);
        this.contentPanel.add(this.sendRequestButton, new AbsoluteConstraints(585, 234, -1, -1));
        this.option3Label.setText("OPCIÓN 3:");
        this.contentPanel.add(this.option3Label, new AbsoluteConstraints(144, 189, -1, -1));
        this.proceedButton.setText("Proseguir con la Venta nomás");
        this.proceedButton.addActionListener(this);
        this.contentPanel.add(this.proceedButton, new AbsoluteConstraints(459, 126, -1, -1));
        // Style 1 is Font.BOLD.
        this.instructionLabel.setFont(new Font("Tahoma", 1, 11));
        this.instructionLabel.setForeground(new Color(255, 0, 0));
        this.instructionLabel.setText("-> -> INDIQUE QUÉ HACER: ");
        this.contentPanel.add(this.instructionLabel, new AbsoluteConstraints(297, 81, -1, -1));
        this.statusLabel.setText("     ");
        this.contentPanel.add(this.statusLabel, new AbsoluteConstraints(216, 306, -1, -1));
        this.authStatusLabel.setForeground(new Color(0, 0, 255));
        this.authStatusLabel.setText("Estado de la Autorización en línea:");
        this.contentPanel.add(this.authStatusLabel, new AbsoluteConstraints(27, 270, -1, -1));
        this.cancelRequestButton.setText("Cancelar Solicitud");
        this.cancelRequestButton.addActionListener(this);
        this.contentPanel.add(this.cancelRequestButton, new AbsoluteConstraints(657, 315, -1, -1));
        // 4 is SwingConstants.RIGHT, which right-aligns the amount.
        this.amountField.setHorizontalAlignment(4);
        this.contentPanel.add(this.amountField, new AbsoluteConstraints(495, 234, 90, -1));
        this.dollarLabel.setText("$");
        this.contentPanel.add(this.dollarLabel, new AbsoluteConstraints(486, 234, -1, -1));
        this.shortageLabel.setFont(new Font("Tahoma", 1, 11));
        this.shortageLabel.setText("LE FALTA SALDO DE CRÉDITO AL CLIENTE.");
        this.contentPanel.add(this.shortageLabel, new AbsoluteConstraints(27, 27, -1, -1));
        this.viewCreditInfoButton.setText("Ver Info de Crédito");
        this.viewCreditInfoButton.addActionListener(this);
        this.contentPanel.add(this.viewCreditInfoButton, new AbsoluteConstraints(639, 18, -1, -1));
        this.emailRequestButton.setText("Enviar Solicitud por E-mail");
        this.emailRequestButton.addActionListener(this);
        this.contentPanel.add(this.emailRequestButton, new AbsoluteConstraints(585, 261, -1, -1));
        // The panel has a fixed size of 792x351, and pack fits the dialog around it.
        this.getContentPane().add(this.contentPanel, new AbsoluteConstraints(0, 0, 792, 351));
        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {

        // Dispatches on the identity of the source. Events from any other source are ignored.
        if (evt.getSource() == fixDocumentButton)
        {
            closeWithoutChanges(evt);
        } else if (evt.getSource() == sendRequestButton)
        {
            sendRequest(evt);
        } else if (evt.getSource() == proceedButton)
        {
            proceedWithSale(evt);
        } else if (evt.getSource() == cancelRequestButton)
        {
            cancelRequest(evt);
        } else if (evt.getSource() == viewCreditInfoButton)
        {
            viewCreditInfo(evt);
        } else if (evt.getSource() == emailRequestButton)
        {
            sendRequestByEmail(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent evt)
    {

    }

    @Override
    public void windowClosed(WindowEvent evt)
    {

    }

    @Override
    public void windowClosing(WindowEvent evt)
    {

        // Closing the window cancels any request on the server and leaves authorized as it was, so
        // it stays false unless something already set it.
        if (evt.getSource() == this)
        {
            cancelAndClose(evt);
        }

    }

    @Override
    public void windowDeactivated(WindowEvent evt)
    {

    }

    @Override
    public void windowDeiconified(WindowEvent evt)
    {

    }

    @Override
    public void windowIconified(WindowEvent evt)
    {

    }

    @Override
    public void windowOpened(WindowEvent evt)
    {

    }

    private void proceedWithSale(ActionEvent evt)
    {
        // Users without permission 794 must enter a registered authorization key to proceed.

        if (!Permiso.ok(794))
        {
            // A null key means the user dismissed the prompt. The dialog stays open and nothing
            // changes.
            String key = new VObtPassword(this, true, "Clave de Autorización?").get();
            if (key == null)
            {
                return;
            }
            String userId = null;
            try
            {
                // The server maps the key to a user id. An exception is shown and leaves the
                // dialog open. A null id means the key is unknown.
                userId = AppContext.AuthService.getIdPorClaveVentaSinCredito(AppContext.Session, key);
            } catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            if (userId == null)
            {
                UtilI.showError(this, "Clave no registrada. Verifique mayúsculas/minúsculas");
                this.proceedButton.requestFocus();
                return;
            }
            // The id is also recorded as authorizedBy on the request, if one was sent.
            this.authKey = userId;
            if (this.request != null)
            {
                this.request.authorizedBy = userId;
            }
        }
        this.confirmSale();
    }

    /**
     * Cancels any pending request so the server drops it and the poller stops. The sale is then
     * treated as fully approved: the requested amount becomes the authorized amount, or the sale
     * total is used when no request exists.
     */
    private void confirmSale()
    {
        if (this.pending)
        {
            this.cancelPendingRequest();
        }
        if (this.request != null)
        {
            this.request.authorizedAmount = this.request.requestedAmount;
        }
        this.authorized = true;
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Closes without approving, so isAuthorized stays false. A pending request is cancelled first
     * so it does not stay open on the server.
     */
    private void closeWithoutChanges(ActionEvent evt)
    {

        if (this.pending)
        {
            this.cancelPendingRequest();
        }
        this.setVisible(false);
        this.dispose();
    }

    public boolean isAuthorized()
    {

        return this.authorized;
    }

    /**
     * Returns the request's authorizedAmount once any request has been sent. Otherwise it returns
     * the sale total truncated by longValue, so 15000.75 gives 15000.
     */
    public long getAuthorizedAmount()
    {

        if (this.request != null)
        {
            return this.request.authorizedAmount;
        }
        return this.sale.totals.total.longValue();
    }

    /**
     * Calls cancelPendingRequest unconditionally. With no request, that call only sets stopped.
     */
    private void cancelAndClose(WindowEvent evt)
    {
        this.cancelPendingRequest();
        this.setVisible(false);
        this.dispose();
    }

    private void sendRequest(ActionEvent evt)
    {
        // Commits pending text-field edits before the message and amount are read.
        UtilI.commitEdits(this);
        AuthorizationRequest r = new AuthorizationRequest(this.sale, AppContext.Session.nick, this.messageField.getText());
        if (this.amountField.getText().length() != 0)
        {
            // A non-empty amount that fails validation puts focus back on the field and sends
            // nothing.
            if (!Validador.esLong(this.amountField.getText(), 1L))
            {
                UtilI.showError(this, "Indique un correcto MONTO REQUERIDO");
                this.amountField.requestFocus();
                return;
            }
            r.requestedAmount = Util.getLong(this.amountField.getText());
        }
        try
        {
            // The server assigns the id later used for polling and cancelling. On failure, request
            // and pending are left unchanged.
            r.id = AppContext.CatalogService.sendAuthorizationRequest(AppContext.Session, r);
        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        // request and pending are set before the thread starts, so the poller sees the new id, and
        // updateControls disables both send buttons.
        this.request = r;
        this.pending = true;
        Thread t = new Thread(this);
        t.start();
        this.updateControls();
    }

    private void cancelRequest(ActionEvent evt)
    {

        this.cancelPendingRequest();
        this.updateControls();
    }

    /**
     * Opens a non-modal credit view for this client and document type and changes no state here.
     */
    private void viewCreditInfo(ActionEvent evt)
    {

        new CreditSituationDialog(this, false, this.sale.documentType, this.sale.clientId);
    }

    private void sendRequestByEmail(ActionEvent evt)
    {
        UtilI.commitEdits(this);

        // The user first picks an authorizer, limited to the sale's issuer. A null selection
        // aborts before any request is built.
        AuthorizerPickerAltDialog dlg0 = new AuthorizerPickerAltDialog(this, true, this.sale.issuerCode);
        if (dlg0.getSelectedId() == null)
        {
            return;
        }
        String authorizerId = dlg0.getSelectedId();

        AuthorizationRequest r = new AuthorizationRequest(this.sale, AppContext.Session.nick, this.messageField.getText());
        if (this.amountField.getText().length() != 0)
        {
            if (!Validador.esLong(this.amountField.getText(), 1L))
            {
                UtilI.showError(this, "Indique un correcto MONTO REQUERIDO");
                this.amountField.requestFocus();
                return;
            }
            r.requestedAmount = Util.getLong(this.amountField.getText());
        }
        try
        {
            // Works like sendRequest, except the server is also told which authorizer to e-mail.
            // The same poller then tracks the returned id.
            r.id = AppContext.CatalogService.emailAuthorizationRequest(AppContext.Session, r, authorizerId);
        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        this.request = r;
        this.pending = true;
        UtilI.showMessage(this, "Solicitud enviada");
        Thread t = new Thread(this);
        t.start();
        this.updateControls();
    }

    /**
     * Sets stopped whether or not the server cancel succeeds, and returns false after showing the
     * error on failure. pending is not cleared here: the poller clears it when it exits, so the
     * buttons change up to about 2.4 seconds later.
     */
    private boolean cancelPendingRequest()
    {
        if (this.request != null)
        {
            try
            {
                AppContext.CatalogService.cancelAuthorizationRequest(AppContext.Session, this.request.id);
            } catch (Exception ex)
            {
                UtilI.showError(this, ex);
                this.stopped = true;
                return false;
            }
        }
        this.stopped = true;
        return true;
    }

}
