/*
 * Loads one giro by id through AppContext.DataAccess, looks up the name of its bank account and
 * shows the values in non-editable fields split over two tabs. If the giro is missing or a lookup
 * fails, the dialog shows a message and is disposed before it is ever made visible. Otherwise
 * UtilI.showWindow displays it. The only action is the close button.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.Giro;
import reutil.Util;
import reutil.UtilI;

/**
 * Shows one withdrawal (giro) from a bank account, read only: date, account, amount, description,
 * and who registered it when. Opened from the giro listing and the account movements.
 */
public class GiroDialog extends JDialog implements ActionListener {
    /**
     * Set once by loadGiro. No other method reads it.
     */
    private Giro giro;

    public GiroDialog(JDialog padre, boolean modal, int giroId) {
        super(padre, modal);
        initComponents();
        // Disposing here returns before showWindow, so a failed load never shows an empty dialog.
        if (!loadGiro(giroId)) {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    private boolean loadGiro(int giroId) {
        BankAccount account;
        try {
            // A null result means no giro has that id. It is reported by message rather than as an
            // error.
            giro = AppContext.DataAccess.getGiro(AppContext.Session, giroId);
            if (giro == null) {
                UtilI.showMessage(this, "No existe el giro " + giroId + ".");
                return false;
            }
            // The account is looked up by the giro's account id. A failure here also ends the
            // load, because both lookups share one catch.
            account = AppContext.DataAccess.getBankAccount(AppContext.Session, giro.account);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // The fields are filled only after both lookups succeed, so a failed load never leaves a
        // half-filled form.
        dateField.setText("" + giro.date);
        // With no matching account, the field is left blank rather than failing.
        accountField.setText(account == null ? "" : account.name);
        // The amount is shown through Util.getCifraConPuntos and right-aligned by initComponents.
        amountField.setText(Util.getCifraConPuntos(giro.amount));
        descriptionField.setText(giro.description);
        registeredDateField.setText("" + giro.registeredDate);
        userField.setText(giro.user);
        return true;
    }

    private void initComponents() {
        JTabbedPane tabbedPane = new JTabbedPane();
        JPanel dataPanel = new JPanel();
        JPanel controlPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        dateField = new JTextField();
        accountField = new JTextField();
        amountField = new JTextField();
        descriptionField = new JTextField();
        registeredDateField = new JTextField();
        userField = new JTextField();
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Giro desde Cuenta Bancaria");
        // AbsoluteLayout places each component at fixed pixel coordinates, so every row below
        // passes its own y position and width.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        addRow(dataPanel, "Fecha", dateField, 18, 90);
        addRow(dataPanel, "Cuenta", accountField, 45, 180);
        addRow(dataPanel, "Monto $", amountField, 72, 90);
        addRow(dataPanel, "Descripción", descriptionField, 99, 324);
        amountField.setHorizontalAlignment(JTextField.RIGHT);
        tabbedPane.addTab("Datos", dataPanel);

        controlPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        // The control tab starts its rows lower (y 54) than the data tab (y 18).
        addRow(controlPanel, "Fecha Registro", registeredDateField, 54, 126);
        addRow(controlPanel, "Usuario (ag)", userField, 81, 126);
        tabbedPane.addTab("Datos Control", controlPanel);

        // The tabs take the top 180 pixels; the button strip sits directly below at y 180, with
        // the same 504-pixel width.
        getContentPane().add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 504, 180));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
        closeButton.setText("Cerrar");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 504, 36));
        pack();
    }

    /**
     * Each row puts the label at x 18 and the field at x 135 with the given width. A height of -1
     * means the preferred size. Every field is made read-only here, so callers need not do it.
     */
    private void addRow(JPanel panel, String label, JTextField field, int y, int width) {
        JLabel l = new JLabel(label);
        panel.add(l, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, y, -1, -1));
        field.setEditable(false);
        panel.add(field, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, y, width, -1));
    }

    /**
     * Only the close button registers this listener, so any other source is ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == closeButton) {
            setVisible(false);
            dispose();
        }
    }

    private JTextField dateField;
    private JTextField accountField;
    private JTextField amountField;
    private JTextField descriptionField;
    private JTextField registeredDateField;
    private JTextField userField;
    private JButton closeButton;
}
