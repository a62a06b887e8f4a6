/*
 * Asks for a request number and looks up the matching document with
 * AppContext.DataAccess.findCreditNote, with the type fixed to DocumentTypes.REQUEST. On success
 * it stores the document's number and type, then closes. Aceptar and Enter in the field both run
 * accept. Cancelar and the window close button only dispose, so the stored values stay at -1.
 * Callers read getSelectedId and getSelectedKind to tell a found document from a cancelled dialog.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;

public class RequestNumberDialog extends javax.swing.JDialog implements ActionListener, WindowListener {
    
    /**
     * These stay -1 until accept finds a document. The getters return them unchanged after a
     * cancel or close, so -1 means nothing was selected.
     */
    private long selectedId = -1;
    private int selectedKind = -1;
    private int selectedState = -1;
    /**
     * Starts true and nothing in this class changes it, so accept skips the voided-status check as
     * it stands.
     */
    private boolean allowVoided = true;

    /** Creates new form RequestNumberDialog */
    public RequestNumberDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        numberField.requestFocus();
        UtilI.showWindow(this);
    }

    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        numberLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        numberField = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese N\u00b0 Solicitud");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setPreferredSize(new java.awt.Dimension(180, 200));
        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 90, -1, -1));

        numberLabel.setText("N\u00famero :");
        contentPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, -1, -1));

        numberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // A text field's ActionListener fires on Enter, so typing a number and pressing Enter
        // accepts without clicking.
        numberField.addActionListener(this);

        contentPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 45, 81, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 234, 126));

        pack();
    }
    
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == acceptButton) {
            accept(evt);
        }
        else if (evt.getSource() == cancelButton) {
            cancel(evt);
        }
        else if (evt.getSource() == numberField) {
            onFieldAction(evt);
        }
    }
    
    public void windowActivated(WindowEvent evt) {
    }
    
    public void windowClosed(WindowEvent evt) {
    }
    
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            onWindowClosing(evt);
        }
    }
    
    public void windowDeactivated(WindowEvent evt) {
    }
    
    public void windowDeiconified(WindowEvent evt) {
    }
    
    public void windowIconified(WindowEvent evt) {
    }
    
    public void windowOpened(WindowEvent evt) {
    }
    
    private void onFieldAction(ActionEvent evt) {
        // Passes null because accept does not use its event argument.
        accept(null);
    }
    
    private void accept(ActionEvent evt) {
        // Valido y devuelvo
        if (!Validador.esInt(numberField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese un número");
            return;
        }
        int number = Integer.parseInt(numberField.getText());
        int docType = DocumentTypes.REQUEST;
        CreditNote creditNote = null;
        try {
            // The parsed int is widened to long for the lookup.
            creditNote = AppContext.DataAccess.findCreditNote(
                    AppContext.Session, (long)number, docType);
        }
        catch (Exception e) {
            // A lookup failure shows the error and keeps the dialog open, with the stored values
            // untouched.
            UtilI.showError(this, e);
            return;
        }
        if (creditNote == null) {
            // The warning names the type through DocumentTypes.getName and gives the number; for
            // 25 it ends with "N°25".
            UtilI.showWarning(this, "NO EXISTE " + DocumentTypes.getName(docType) + " N°" + number);
            return;
        }
        if (!allowVoided) {
            // A status of 0 is the case reported as voided, but it is checked only when
            // allowVoided is false.
            if (creditNote.status == 0) {
                UtilI.showWarning(this, "La " + DocumentTypes.getName(docType) +
                        " N°" + number + " está ANULADA");
                return;
            }
        }
        
        // The stored id is the record's number field, as returned by the lookup, rather than the
        // raw typed text.
        selectedId = creditNote.number;
        selectedKind = creditNote.type;
        selectedState = creditNote.state;
        
        setVisible(false);
        dispose();
    }
    
    private void cancel(ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    
    public long getSelectedId() {
        return selectedId;
    }
    
    public int getSelectedKind() {
        return selectedKind;
    }
    
    private void onWindowClosing(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JTextField numberField;
    
}
