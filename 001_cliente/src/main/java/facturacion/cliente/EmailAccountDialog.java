/*
 * Swing dialog for viewing, searching, adding, modifying, deleting and testing stored e-mail
 * accounts used for sending by SMTP and, when electronic invoicing is on, for reading by POP3 or
 * IMAP. An integer mode drives the whole dialog: each action handler changes mode and then calls
 * updateButtonStates, which enables or locks the buttons and fields to match. loadAccount fills
 * the form from storage or clears it, and saveAccount validates the form, copies it into the
 * shared account object and inserts or updates it through AppContext.DataAccess. In select-only
 * use the dialog opens straight into adding and closes itself as soon as the mode leaves adding,
 * so a caller reads getResult afterwards to get the saved account or null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.CuentaEmail;
import reutil.Validador;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, the two Enter-driven text fields and window
 * events, so all event routing goes through actionPerformed and windowClosing below.
 */
public class EmailAccountDialog extends JDialog implements ActionListener, WindowListener {

    private int mode;//1:Sin Registro / 2:Mostrar/Consultar / 3:Agregando / 4:Modificando

    /**
     * Working account: loadAccount replaces it and saveAccount edits it in place, and its id is
     * what delete, cancel-from-modify and the three test buttons act on. It stays null only when
     * the first load in the id-taking constructor fails.
     */
    private CuentaEmail account;

    /**
     * Set only after a successful insert or update, and only to the account object itself; it
     * stays null if the user closes or cancels without saving, which is how callers tell the two
     * apart.
     */
    private java.lang.Object result;

    /**
     * When true the dialog is a one-shot add form: updateButtonStates disposes it as soon as mode
     * is anything but 3, that is, right after a save (mode 2) or a cancel (mode 1).
     */
    private boolean selectOnly = false;

    /**
     * Builds the form, then either starts a new account when selectOnly is set (emailAccountId is
     * then ignored) or loads emailAccountId, where -1 gives an empty form.
     */
    public EmailAccountDialog(JDialog parent, boolean modal, int emailAccountId, boolean selectOnly) {
        super(parent, modal);
        this.selectOnly = selectOnly;
        result = null;
        // Components must exist before the tab removal and the loading below touch them.
        initComponents();

        // the read tab is only kept for electronic invoicing
        if (!AppContext.electronicInvoicing) {
            if (AppContext.readEnabled) {
            }
            // Removing readPanel only hides the POP3/IMAP tab; its fields still exist, so
            // loadAccount and saveAccount keep reading and writing them.
            tabs.remove(readPanel);
        }

        if (selectOnly) {
            // Entering mode 3 here is what keeps updateButtonStates from disposing a select-only
            // dialog at once.
            beginNewAccount();
        } else {
            loadAccount(emailAccountId);
            mode = 1;
            // An id of -1, or one whose lookup fails, means no account is shown (mode 1); any other
            // id means a loaded account (mode 2).
            if (emailAccountId != -1 && account != null) {
                mode = 2;
            }
            updateButtonStates();
        }
        // Called last so the window appears with the mode and the button states already set.
        UtilI.showWindow(this);
    }

    /**
     * Frame-owned variant for general maintenance: selectOnly keeps its false default, and it
     * always starts on an empty form in mode 1, where only Buscar and Agregar are enabled.
     */
    public EmailAccountDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        result = null;
        initComponents();

        // the read tab is only kept for electronic invoicing
        if (!AppContext.electronicInvoicing) {
            if (AppContext.readEnabled) {
            }
            tabs.remove(readPanel);
        }

        loadAccount(-1);
        mode = 1;
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Maps the current mode onto the UI and is called after every mode change. Modes 1 and 2 allow
     * Buscar and Agregar; mode 2 also allows Modificar, Eliminar and the three tests, which need a
     * stored account id; modes 3 and 4 unlock the inputs plus Guardar and Cancelar and lock the
     * rest. The transport field is not touched here because it is never editable.
     */
    private void updateButtonStates() {
        // In select-only use any mode other than adding means the single add has finished, saved
        // or cancelled, so the dialog closes instead of showing the browse buttons.
        if (selectOnly && mode != 3) {
            this.setVisible(false);
            dispose();
            return;
        }
        activeCheck.setEnabled(mode == 3 || mode == 4);
        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2);
        testSendButton.setEnabled(mode == 2);
        testPop3Button.setEnabled(mode == 2);
        testImapButton.setEnabled(mode == 2);

        smtpsCheck.setEnabled(mode == 3 || mode == 4);
        emailField.setEditable(mode == 3 || mode == 4);
        passwordField.setEditable(mode == 3 || mode == 4);
        hostField.setEditable(mode == 3 || mode == 4);
        smtpPortField.setEditable(mode == 3 || mode == 4);
        trustSslCheck.setEnabled(mode == 3 || mode == 4);
        startTlsCheck.setEnabled(mode == 3 || mode == 4);
        pop3HostField.setEditable(mode == 3 || mode == 4);
        pop3PortField.setEditable(mode == 3 || mode == 4);
        pop3SslCheck.setEnabled(mode == 3 || mode == 4);
        imapHostField.setEditable(mode == 3 || mode == 4);
        imapPortField.setEditable(mode == 3 || mode == 4);
    }

    /**
     * With -1 it replaces account with a fresh object and clears the form to defaults; otherwise
     * it fetches the stored account and copies it into the form. A failed fetch shows the error
     * and returns early, leaving both account and the form unchanged.
     */
    private void loadAccount(int emailAccountId) {
        if (emailAccountId == -1) {
            account = new CuentaEmail();
            activeCheck.setSelected(false);
            emailField.setText("");
            passwordField.setText("");
            hostField.setText("");
            transportField.setText("");

            smtpsCheck.setSelected(false);// El checkbox SMTPS
            smtpPortField.setText("");
            trustSslCheck.setSelected(false);
            startTlsCheck.setSelected(false);

            pop3HostField.setText("");
            pop3PortField.setText("");
            // New accounts start with POP3s ticked, unlike every other checkbox here.
            pop3SslCheck.setSelected(true);

            imapHostField.setText("");
            imapPortField.setText("");

        } else {
            try {
                account = AppContext.DataAccess.getEmailAccount(AppContext.Session, emailAccountId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // The stored flag is inverted: inactiva 0 shows as Activa ticked, any other value as
            // unticked.
            activeCheck.setSelected(account.inactiva == 0);
            emailField.setText(account.email);
            // The stored password is never shown; the field is always blanked, which pairs with
            // the on-screen hint that a blank password keeps the previous one.
            passwordField.setText("");
            hostField.setText(account.host);
            transportField.setText(account.protTransporte);
            smtpsCheck.setSelected(account.smtps == 1);// si el correo es SMTPS
            smtpPortField.setText("");
            // A port of 0 or less shows as blank, matching saveAccount, which stores 0 for a blank
            // port; for example puerto 465 shows "465" and puerto 0 shows nothing.
            if (account.puerto > 0) {
                smtpPortField.setText("" + account.puerto);
            }
            trustSslCheck.setSelected(account.confiarSSL == 1);
            startTlsCheck.setSelected(account.startTLS == 1);

            pop3HostField.setText(account.hostPop3);
            pop3PortField.setText("");
            if (account.puertoPop3 > 0) {
                pop3PortField.setText("" + account.puertoPop3);
            }
            pop3SslCheck.setSelected(account.pop3s == 1);

            imapHostField.setText(account.hostImap);
            imapPortField.setText("");
            if (account.puertoImap > 0) {
                imapPortField.setText("" + account.puertoImap);
            }
        }
    }

    /**
     * Builds the two tabs and the button row with fixed AbsoluteLayout coordinates (a 558x270 tab
     * area over a 558x36 button row at y 288); moving a component means editing its x, y, width
     * and height by hand.
     */
    private void initComponents() {

        contentPanel = new JPanel();
        tabs = new JTabbedPane();
        smtpPanel = new JPanel();
        passwordLabel = new JLabel();
        hostLabel = new JLabel();
        hostField = new JTextField();
        transportField = new JTextField();
        transportLabel = new JLabel();
        smtpPortLabel = new JLabel();
        smtpPortField = new JTextField();
        activeCheck = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        passwordField = new JPasswordField();
        trustSslCheck = new JCheckBox();
        startTlsCheck = new JCheckBox();// iniciar transporte con TLS
        passwordHintLabel = new JLabel();
        hostHintLabel = new JLabel();
        smtpsCheck = new JCheckBox();// iniciar transporte con SSL.
        testSendButton = new JButton();
        smtpPortHintLabel = new JLabel();
        readPanel = new JPanel();
        noticeLabel = new JLabel();
        pop3HostLabel = new JLabel();
        pop3PortLabel = new JLabel();
        pop3HostField = new JTextField();
        pop3PortField = new JTextField();
        pop3SslCheck = new JCheckBox();
        pop3PortHintLabel = new JLabel();
        pop3HostHintLabel = new JLabel();
        testPop3Button = new JButton();
        invoiceNoticeLabel = new JLabel();
        imapHostLabel = new JLabel();
        imapPortLabel = new JLabel();
        imapPortField = new JTextField();
        imapHostField = new JTextField();
        imapHostHintLabel = new JLabel();
        testImapButton = new JButton();
        imapPortHintLabel = new JLabel();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing from the window frame disposes the dialog; windowClosing below also hides and
        // disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Cuentas de E-mail");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        smtpPanel.setLayout(new AbsoluteLayout());

        passwordLabel.setText("Password");
        smtpPanel.add(passwordLabel, new AbsoluteConstraints(27, 54, -1, -1));

        hostLabel.setText("Host");
        smtpPanel.add(hostLabel, new AbsoluteConstraints(27, 81, -1, -1));

        // Registering the text fields makes Enter in them reach actionPerformed; in the SMTP port
        // field that can trigger a save.
        hostField.addActionListener(this);
        smtpPanel.add(hostField, new AbsoluteConstraints(117, 81, 180, -1));

        // Transport is set only by code: "SMTP" for a new account, or the stored value when
        // loading.
        transportField.setEditable(false);
        smtpPanel.add(transportField, new AbsoluteConstraints(117, 108, 72, -1));

        transportLabel.setText("Prot.transporte");
        smtpPanel.add(transportLabel, new AbsoluteConstraints(27, 108, -1, -1));

        smtpPortLabel.setText("Puerto SMTP");
        smtpPanel.add(smtpPortLabel, new AbsoluteConstraints(27, 135, -1, -1));

        smtpPortField.addActionListener(this);
        smtpPanel.add(smtpPortField, new AbsoluteConstraints(117, 135, 72, -1));

        activeCheck.setText("Activa");
        smtpPanel.add(activeCheck, new AbsoluteConstraints(441, 9, -1, -1));

        emailLabel.setText("E-mail");
        smtpPanel.add(emailLabel, new AbsoluteConstraints(27, 27, -1, -1));

        smtpPanel.add(emailField, new AbsoluteConstraints(117, 27, 180, -1));

        smtpPanel.add(passwordField, new AbsoluteConstraints(117, 54, 180, -1));

        trustSslCheck.setText("Trust SSL");
        smtpPanel.add(trustSslCheck, new AbsoluteConstraints(117, 162, -1, -1));

        startTlsCheck.setText("Start TLS");
        smtpPanel.add(startTlsCheck, new AbsoluteConstraints(117, 189, -1, -1));

        passwordHintLabel.setText("(deje en blanco para conservar anterior)");
        smtpPanel.add(passwordHintLabel, new AbsoluteConstraints(297, 54, -1, -1));

        hostHintLabel.setText("(por ej.: smtp.gmail.com o mail.servidor.cl)");
        smtpPanel.add(hostHintLabel, new AbsoluteConstraints(297, 81, -1, -1));

        smtpsCheck.setText("SMTPS");
        smtpPanel.add(smtpsCheck, new AbsoluteConstraints(189, 108, -1, -1));

        testSendButton.setText("Probar Envío");
        testSendButton.addActionListener(this);
        smtpPanel.add(testSendButton, new AbsoluteConstraints(423, 180, -1, -1));

        smtpPortHintLabel.setText("(indíquelo si es que no es 587, por ejemplo, 465 o 25)");
        smtpPanel.add(smtpPortHintLabel, new AbsoluteConstraints(189, 135, -1, -1));

        tabs.addTab("Datos", smtpPanel);

        readPanel.setLayout(new AbsoluteLayout());

        noticeLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        noticeLabel.setText("Esta info es necesaria sólo para el e-mail de intercambio electrónico");
        readPanel.add(noticeLabel, new AbsoluteConstraints(27, 18, -1, -1));

        pop3HostLabel.setText("Host POP3");
        readPanel.add(pop3HostLabel, new AbsoluteConstraints(27, 72, -1, -1));

        pop3PortLabel.setText("Puerto POP3");
        readPanel.add(pop3PortLabel, new AbsoluteConstraints(27, 99, -1, -1));

        readPanel.add(pop3HostField, new AbsoluteConstraints(117, 72, 180, -1));

        readPanel.add(pop3PortField, new AbsoluteConstraints(117, 99, 72, -1));

        pop3SslCheck.setText("POP3s");
        readPanel.add(pop3SslCheck, new AbsoluteConstraints(117, 126, -1, -1));

        pop3PortHintLabel.setText("(indíquelo si es que no es 995)");
        readPanel.add(pop3PortHintLabel, new AbsoluteConstraints(189, 99, -1, -1));

        pop3HostHintLabel.setText("(por ej.: pop.gmail.com)");
        readPanel.add(pop3HostHintLabel, new AbsoluteConstraints(297, 72, -1, -1));

        testPop3Button.setText("Probar POP3");
        testPop3Button.addActionListener(this);
        readPanel.add(testPop3Button, new AbsoluteConstraints(423, 126, -1, -1));

        invoiceNoticeLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        invoiceNoticeLabel.setText("para la facturación electrónica.");
        readPanel.add(invoiceNoticeLabel, new AbsoluteConstraints(27, 36, -1, -1));

        imapHostLabel.setText("Host IMAP(ssl)");
        readPanel.add(imapHostLabel, new AbsoluteConstraints(27, 171, -1, -1));

        imapPortLabel.setText("Puerto IMAP");
        readPanel.add(imapPortLabel, new AbsoluteConstraints(27, 198, -1, -1));

        readPanel.add(imapPortField, new AbsoluteConstraints(117, 198, 72, -1));

        readPanel.add(imapHostField, new AbsoluteConstraints(117, 171, 180, -1));

        imapHostHintLabel.setText("(por ej. imap.googlemail.com)");
        readPanel.add(imapHostHintLabel, new AbsoluteConstraints(297, 171, -1, -1));

        testImapButton.setText("Probar IMAP");
        testImapButton.addActionListener(this);
        readPanel.add(testImapButton, new AbsoluteConstraints(423, 198, -1, -1));

        imapPortHintLabel.setText("(indíquelo si no es 993)");
        readPanel.add(imapPortHintLabel, new AbsoluteConstraints(189, 198, -1, -1));

        tabs.addTab("Datos para Lectura", readPanel);

        contentPanel.add(tabs, new AbsoluteConstraints(0, 0, 558, 270));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new AbsoluteConstraints(0, 288, 558, 36));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 558, 333));

        pack();
    }

    /**
     * Routes each event by comparing its source with the component references, so each listener
     * registration in initComponents needs a matching branch here; a source without one is
     * ignored.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == hostField) {
            onHostAction(event);
        } else if (event.getSource() == smtpPortField) {
            onSmtpPortAction(event);
        } else if (event.getSource() == testSendButton) {
            onTestSend(event);
        } else if (event.getSource() == testPop3Button) {
            onTestPop3(event);
        } else if (event.getSource() == testImapButton) {
            onTestImap(event);
        } else if (event.getSource() == searchButton) {
            onSearch(event);
        } else if (event.getSource() == deleteButton) {
            onDelete(event);
        } else if (event.getSource() == addButton) {
            onAdd(event);
        } else if (event.getSource() == editButton) {
            onEdit(event);
        } else if (event.getSource() == saveButton) {
            onSave(event);
        } else if (event.getSource() == cancelButton) {
            onCancel(event);
        }
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {
        // Only events for this dialog itself are handled; it hides and disposes without saving, so
        // result keeps whatever the last successful save set.
        if (event.getSource() == this) {
            closeDialog(event);
        }
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    private void onHostAction(java.awt.event.ActionEvent event) {

    }

    /**
     * Opens the selection dialog as modal; a null result means nothing was picked and the current
     * state stays. Otherwise the chosen account is reloaded from storage by its id, so the form
     * shows stored values, and mode becomes 2.
     */
    private void onSearch(java.awt.event.ActionEvent event) {
        EmailSelectDialog selectDlg = new EmailSelectDialog(this, true);
        if (selectDlg.getResult() == null) {
            return;
        }
        account = selectDlg.getResult();
        loadAccount(account.id);
        mode = 2;
        updateButtonStates();
    }

    private void onAdd(java.awt.event.ActionEvent event) {
        beginNewAccount();
    }

    /**
     * loadAccount(-1) runs first because it clears every field; the new-account defaults
     * (transport SMTP, Activa and Trust SSL ticked) come after it so they are not wiped.
     */
    private void beginNewAccount() {
        loadAccount(-1);
        transportField.setText("SMTP");
        mode = 3;
        updateButtonStates();
        activeCheck.setSelected(true);
        trustSslCheck.setSelected(true);
        emailField.requestFocus();
    }

    /**
     * Keeps the loaded values and only unlocks them; saveAccount then updates by the same account
     * id.
     */
    private void onEdit(java.awt.event.ActionEvent event) {
        mode = 4;
        updateButtonStates();
    }

    /**
     * Asks for confirmation, deletes by account id and resets to an empty form in mode 1 only on
     * success; a failure leaves the account shown in mode 2.
     */
    private void onDelete(java.awt.event.ActionEvent event) {
        if (UtilI.confirm(this, "Está seguro de eliminarla?") == false) {
            return;
        }
        try {
            AppContext.DataAccess.deleteEmailAccount(AppContext.Session, account.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadAccount(-1);
        mode = 1;
        updateButtonStates();
    }

    /**
     * From modify (4) it reloads the stored account by id, discarding the form edits and any
     * values a failed save already copied into account. From adding (3) it returns to an empty
     * form in mode 1, which in select-only use closes the dialog with a null result.
     */
    private void onCancel(java.awt.event.ActionEvent event) {
        if (mode == 4) {
            loadAccount(account.id);
            mode = 2;
        } else {
            loadAccount(-1);
            mode = 1;
        }
        updateButtonStates();
    }

    private void onSave(java.awt.event.ActionEvent event) {
        saveAccount();
    }

    /**
     * Validates in order (e-mail present, e-mail format, password when adding, host, SMTP port)
     * and stops at the first failure with a message and focus on that field. It then copies the
     * SMTP part into account, checks the POP3 and IMAP ports, copies the reading part, and inserts
     * in mode 3 or updates in mode 4. Only a successful store sets result and moves to mode 2.
     */
    private void saveAccount() {
        UtilI.commitEdits(this);
        /* Preliminary validations */
        if (emailField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar el E-MAIL");
            emailField.requestFocus();
            return;
        }
        if (Validador.esEmail(emailField.getText()) == false) {
            UtilI.showMessage(this, "Favor indique correctamente el E-MAIL");
            emailField.requestFocus();
            return;
        }
        // The password is required only when adding; when modifying, a blank field passes and
        // account.password is sent as an empty string.
        if (mode == 3 && passwordField.getPassword().length == 0) {
            UtilI.showMessage(this, "Debe indicar el PASSWORD");
            passwordField.requestFocus();
            return;
        }

        if (hostField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar el HOST");
            hostField.requestFocus();
            return;
        }

        // A blank port is allowed and stored as 0; a non-blank one must be an integer from 1 to
        // 65535, so "465" passes and "70000" or "abc" is rejected.
        if (smtpPortField.getText().length() > 0) {
            if (!Validador.esInt(smtpPortField.getText(), 1, 65535)) {
                UtilI.showWarning(this, "Si indicará el PUERTO, indique el correcto.");
                smtpPortField.requestFocus();
                return;
            }
        }
        /* set values */
        account.inactiva = 0;
        if (activeCheck.isSelected() == false) {
            account.inactiva = 1;
        }
        account.email = emailField.getText();
        account.password = "";
        if (passwordField.getPassword().length != 0) {
            account.password = new String(passwordField.getPassword());
        }
        account.host = hostField.getText();
        account.protTransporte = transportField.getText();
        account.smtps = smtpsCheck.isSelected() ? 1 : 0;
        account.confiarSSL = trustSslCheck.isSelected() ? 1 : 0;
        account.startTLS = startTlsCheck.isSelected() ? 1 : 0;
        account.puerto = 0;
        if (smtpPortField.getText().length() > 0) {
            // parseInt runs only on text that already passed the range check above for the same
            // field, so it never sees a non-numeric or out-of-range value.
            account.puerto = Integer.parseInt(smtpPortField.getText());
        }

        // Validar puertos
        if (pop3PortField.getText().length() > 0) {
            // These checks run after the SMTP values were written into account, so a bad POP3 or
            // IMAP port returns with account already partly changed, though nothing has been
            // stored.
            if (!Validador.esInt(pop3PortField.getText(), 1, 65535)) {
                UtilI.showWarning(this, "Si indicará el PUERTO POP3, indique el correcto");
                pop3PortField.requestFocus();
                return;
            }
        }

        if (imapPortField.getText().length() > 0) {
            if (!Validador.esInt(imapPortField.getText(), 1, 65535)) {
                UtilI.showWarning(this, "Si indicará el PUERTO IMAP, indique el correcto");
                imapPortField.requestFocus();
                return;
            }
        }

        // The reading values are copied whether or not the reading tab is shown, so with
        // electronic invoicing off they carry whatever loadAccount left in the hidden fields.
        account.hostPop3 = pop3HostField.getText();
        account.pop3s = pop3SslCheck.isSelected() ? 1 : 0;
        account.puertoPop3 = 0;
        if (pop3PortField.getText().length() > 0) {
            account.puertoPop3 = Integer.parseInt(pop3PortField.getText());
        }
        account.hostImap = imapHostField.getText();
        account.puertoImap = 0;
        if (imapPortField.getText().length() > 0) {
            account.puertoImap = Integer.parseInt(imapPortField.getText());
        }

        try {
            // Mode 3 inserts and keeps the returned id on account, so later delete, tests and
            // cancel use it; mode 4 updates by the existing id.
            if (mode == 3) {
                account.id = AppContext.DataAccess.insertAccount(AppContext.Session, account);
            } else {
                AppContext.DataAccess.updateAccount(AppContext.Session, account);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // result is the same object as account, so a later modify-and-save in this dialog writes
        // into the object a caller may already hold, until loadAccount replaces account.
        result = account;
        // Mode 2 unlocks the test buttons for the stored id and, in select-only use, makes
        // updateButtonStates close the dialog.
        mode = 2;
        updateButtonStates();
    }

    /**
     * Returns the last successfully saved account, or null if none was saved; it is typed Object,
     * so callers cast it.
     */
    public java.lang.Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    // Variables declaration - do not modify
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JButton testSendButton;
    private JButton testImapButton;
    private JButton testPop3Button;
    private JCheckBox activeCheck;
    private JCheckBox pop3SslCheck;
    private JCheckBox smtpsCheck;
    private JCheckBox startTlsCheck;
    private JCheckBox trustSslCheck;
    private JLabel passwordLabel;
    private JLabel pop3HostHintLabel;
    private JLabel pop3PortLabel;
    private JLabel smtpPortHintLabel;
    private JLabel noticeLabel;
    private JLabel invoiceNoticeLabel;
    private JLabel imapHostLabel;
    private JLabel imapPortHintLabel;
    private JLabel imapHostHintLabel;
    private JLabel hostLabel;
    private JLabel pop3PortHintLabel;
    private JLabel transportLabel;
    private JLabel smtpPortLabel;
    private JLabel passwordHintLabel;
    private JLabel hostHintLabel;
    private JLabel emailLabel;
    private JLabel pop3HostLabel;
    private JPanel smtpPanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JLabel imapPortLabel;
    private JPanel readPanel;
    private JTabbedPane tabs;
    private JTextField emailField;
    private JTextField hostField;
    private JTextField imapHostField;
    private JTextField pop3HostField;
    private JPasswordField passwordField;
    private JTextField transportField;
    private JTextField smtpPortField;
    private JTextField imapPortField;
    private JTextField pop3PortField;

    /**
     * Pressing Enter in the SMTP port field while adding or modifying runs the same save as the
     * Guardar button.
     */
    private void onSmtpPortAction(java.awt.event.ActionEvent e) {
        // The mode check keeps Enter from saving while browsing, when no add or modify is in
        // progress.
        if (mode == 3 || mode == 4) {
            saveAccount();
        }
    }

    /**
     * Asks for a recipient and a subject (defaulting to "Mensaje de Prueba"); a null or empty
     * answer to either aborts. The send goes by account id and so uses the stored settings, which
     * is why the button is enabled only in mode 2.
     */
    private void onTestSend(java.awt.event.ActionEvent event) {
        String destinatario = UtilI.askText(this, "E-mail destinatario?", "");
        if (destinatario == null || destinatario.length() == 0) {
            return;
        }
        String subject = UtilI.askText(this, "Asunto?", "Mensaje de Prueba");
        if (subject == null || subject.length() == 0) {
            return;
        }
        try {
            AppContext.DataAccess.sendTestEmail(AppContext.Session, account.id, destinatario, subject);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "E-mail ha sido enviado");
    }

    /**
     * Tests the POP3 login of the stored account by id; any exception is shown as an error,
     * otherwise "Lectura OK" is reported.
     */
    private void onTestPop3(java.awt.event.ActionEvent event) {
        try {
            AppContext.DataAccess.testPop3Login(AppContext.Session, account.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Lectura OK");
    }

    /**
     * Same as the POP3 test but for the IMAP login, again by stored account id and only reachable
     * in mode 2.
     */
    private void onTestImap(ActionEvent event) {
        try {
            AppContext.DataAccess.testImapLogin(AppContext.Session, account.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Lectura OK");
    }
}
