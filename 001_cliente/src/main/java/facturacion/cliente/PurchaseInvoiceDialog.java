/*
 * Asks for a purchase document number and a type, either electronic or paper, and resolves the
 * pair to one stored record id. Callers read the result through getDocType, getNumber and
 * getRecordId once the dialog has been dismissed. Aceptar and Enter in the number field both lead
 * into searchInvoice, while Cancelar and closing the window only hide and dispose. Only a
 * successful lookup writes the three result fields, so they stay at -1 after a cancel, a close or
 * a failed search. Lookups go through AppContext.DataAccess with the shared AppContext.Session,
 * and a modal ClientSelectDialog settles the case where one number matches several records.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

public class PurchaseInvoiceDialog extends JDialog implements ActionListener, ItemListener,
        WindowListener {
    
    /**
     * These are the dialog's results. A value of -1 in each means no document was chosen, which is
     * what a caller sees after Cancel, after closing the window, or after every search failed.
     */
    private int docType;
    private int number;
    private int recordId;
    
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JRadioButton electronicRadio;
    private javax.swing.JRadioButton nonElectronicRadio;
    private javax.swing.JTextField numberField;
    
    // The types the radios choose: a Factura-de-Compra unless a caller asks for others (a received invoice).
    private int electronicType = facturacion.ent.DocumentTypes.ELECTRONIC_PURCHASE_INVOICE, paperType = facturacion.ent.DocumentTypes.PURCHASE_INVOICE;

    /**
     * This constructor lets a caller point the two radios at other document types and replace the
     * title. setTitle runs after initComponents so that it overrides the default title set there.
     */
    public PurchaseInvoiceDialog(JDialog parent, boolean modal, int electronicType, int paperType, String title) {
        super(parent, modal);
        this.electronicType = electronicType;
        this.paperType = paperType;
        docType = number = recordId = -1;
        initComponents();
        setTitle(title);
        numberField.requestFocus();
        reutil.UtilI.showWindow(this);
    }

    /**
     * This constructor keeps the default purchase-invoice types and the title that initComponents
     * sets.
     */
    public PurchaseInvoiceDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        
        docType =-1;
        number = -1;
        recordId = -1;
        initComponents();
        numberField.requestFocus();
        reutil.UtilI.showWindow(this);
    }
    
    private void initComponents()
    {
        typeGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        typeLabel = new javax.swing.JLabel();
        acceptButton = new javax.swing.JButton();
        numberLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        numberField = new javax.swing.JTextField();
        electronicRadio = new javax.swing.JRadioButton();
        nonElectronicRadio = new javax.swing.JRadioButton();
        
        // Closing the window disposes it. windowClosing also routes to close, so either path
        // leaves the result fields as they were.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese N° de la Factura-de-Compra");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        contentPanel.setPreferredSize(new java.awt.Dimension(180, 200));
        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        typeLabel.setText("TIPO de documento :");
        typeLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        typeLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        contentPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));
        
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 171, -1, -1));
        
        numberLabel.setText("Número :");
        contentPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));
        
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 171, -1, -1));
        
        numberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Enter in the number field fires an action event that actionPerformed routes to
        // confirmNumber, so pressing Enter searches exactly as Aceptar does.
        numberField.addActionListener(this);
        contentPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 135, 81, -1));
        
        typeGroup.add(electronicRadio);
        // Electronic starts selected, so if the user never clicks a radio the search uses
        // electronicType.
        electronicRadio.setSelected(true);
        electronicRadio.setText("Electrónica");
        electronicRadio.addItemListener(this);
        contentPanel.add(electronicRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 54, -1, -1));
        
        typeGroup.add(nonElectronicRadio);
        nonElectronicRadio.setText("NO Electrónica");
        nonElectronicRadio.addItemListener(this);
        contentPanel.add(nonElectronicRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 81, -1, -1));
        
        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 279, 207));
        
        pack();
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == acceptButton) {
            searchInvoice(e);
        } else if (e.getSource() == cancelButton) {
            cancel(e);
        } else if(e.getSource() == numberField) {
            confirmNumber(e);
        }
    }

    /**
     * Item events arrive both for the radio losing selection and for the one gaining it. Each
     * handler checks isSelected, so the focus request is made for the newly chosen radio.
     */
    public void itemStateChanged(ItemEvent e) {
        if(e.getSource() == electronicRadio) {
            focusNumberIfElectronic(e);
        } else if (e.getSource() == nonElectronicRadio) {
            focusNumberIfNonElectronic(e);
        }
    }
    
    public void windowActivated(WindowEvent e) {}
    
    public void windowClosed(WindowEvent e) {}
    
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            close(e);
        }
    }
    
    public void windowDeactivated(WindowEvent e) {}
    
    public void windowDeiconified(WindowEvent e) {}
    
    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}
    
    private void focusNumberIfNonElectronic(ItemEvent e) {
        if (nonElectronicRadio.isSelected()) {
            numberField.requestFocus();
        }
    }
    
    private void focusNumberIfElectronic(ItemEvent e) {
        if (electronicRadio.isSelected()) {
            numberField.requestFocus();
        }
    }
    
    private void confirmNumber(ActionEvent e) {
        // searchInvoice never reads its event argument, so null is passed.
        searchInvoice((ActionEvent) null);
    }
    
    private void searchInvoice(ActionEvent e) {
        // A rejected entry shows a warning and keeps the dialog open with no result written.
        if (!reutil.Validador.esInt(numberField.getText(), 1)) {
            reutil.UtilI.showWarning(this, "Ingrese un número");
            return;
        }
        
        int invoiceNumber = Integer.parseInt(numberField.getText());
        // This local shadows the field of the same name. The field itself is only written once a
        // single record has been settled on.
        int docType;
        
        if (electronicRadio.isSelected()) {
            docType = electronicType;
        } else {
            docType = paperType;
        }
        
        Vector vect;
        try {
            // The returned Vector holds Integer record ids, as the cast and the contains check
            // below rely on. An exception is shown to the user and leaves the dialog open.
            vect = facturacion.app.AppContext.DataAccess.findPurchaseInvoiceIds(facturacion.app.AppContext.Session, invoiceNumber,
                    docType);
        } catch (Exception ex) {
            reutil.UtilI.showError(this,ex);
            return;
        }
        
        // The size of the Vector decides the path. Zero ids warns and stays open, one id is taken
        // directly, and more than one falls through to choosing a client.
        if (vect.size() == 0) {
            reutil.UtilI.showWarning(this, "No existe " + facturacion.ent.DocumentTypes.getName(docType) + " "
                    + invoiceNumber);
            return;
        } else if (vect.size() == 1) {
            // Si existe el numero de factura
            this.number = invoiceNumber;
            this.docType = docType;
            this.recordId = ((Integer) vect.get(0)).intValue();
            
            setVisible(false);
            dispose();
            return;
        }
        
        // Si existen más de una factura con el mismo número

        ClientSelectDialog customerPick = new ClientSelectDialog(this, true);
        // A null result from the client picker leaves the dialog open, with focus back on the
        // number field so the user can try again.
        if (customerPick.getResult() == null) {
            numberField.requestFocus();
            return;
        }
        int pickedId = ((facturacion.ent.Client) customerPick.getResult()).invoiceId;
        // Example: number 150 returns ids [7, 12]. A client whose invoiceId is 12 yields recordId
        // 12, while a client with 9 shows the warning and nothing is recorded. contains compares
        // by equals, so the boxed pickedId matches an equal Integer in the Vector.
        if (!vect.contains(Integer.valueOf(pickedId))) {
            reutil.UtilI.showWarning(this, "El cliente elegido no tiene " + facturacion.ent.DocumentTypes.getName(docType) + " "
                    + invoiceNumber);
            numberField.requestFocus();
            return;
        }
        this.number = invoiceNumber;
        this.docType = docType;
        // The picked Client carries an invoice id, which becomes the result only when it is one
        // of the invoices found with this number.
        this.recordId = pickedId;
        
        setVisible(false);
        dispose();
    }
    
    /**
     * Cancel hides and disposes without touching the result fields, so every getter keeps
     * returning -1.
     */
    private void cancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }
    
    /**
     * The getters are meaningful only after the dialog is gone. A value of -1 means nothing was
     * selected.
     */
    public int getDocType() {
        return docType;
    }
    
    public int getNumber() {
        return number;
    }
    
    public int getRecordId() {
        return recordId;
    }
    
    /**
     * Reached from windowClosing, this behaves the same as cancel.
     */
    private void close(WindowEvent e) {
        setVisible(false);
        dispose();
    }
}
