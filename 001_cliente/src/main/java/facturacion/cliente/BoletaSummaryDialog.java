/*
 * Shows and edits the boleta summary for one document type and the period given by ano. The
 * constructor loads the record through AppContext.DataAccess, or starts a blank one. It then fills
 * the six text fields and applies the editable flag to the fields and buttons. Saving runs
 * validateAndSave, which parses every field, checks the count against the cancelled count and the
 * amounts against the document type, then stores the record and closes. Deleting asks for
 * confirmation and removes the record by its id and type. The summary and docType fields are set
 * in the constructor and read by every later action.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Permite registrar la cantidad de boletas e informar su valor total.
 *
 */

public class BoletaSummaryDialog extends javax.swing.JDialog implements ActionListener, WindowListener {

    // Propiedades de esta clase :
    private facturacion.ent.BoletaSummary summary;
    /**
     * Document type code passed in. It picks the title, decides whether net and IVA may be edited,
     * chooses which amount rule validateAndSave applies, and gives the name shown when confirming
     * a delete.
     */
    private int docType;
    /**
     * When false, every field and all three buttons are disabled, so the dialog only displays. It
     * can still be closed from the window frame through windowClosing.
     */
    private boolean editable = false;

    //** CONSTRUCTORES **//
    public BoletaSummaryDialog(javax.swing.JDialog parent, boolean modal, int ano, boolean ed, int dt) {
        super(parent,modal);
        // Must run first, because everything below writes to the fields and labels it creates.
        initComponents();
        
        docType = dt;
        
        // Kept for applyEditState, which runs only after the loading step below.
        editable = ed;
        
        // Exempt types lock net and IVA here. applyEditState repeats the same rule later, so both
        // agree whatever ed is.
        if (facturacion.ent.DocumentTypes.isExempt(dt)) {
            setTitle("Resumen de Boletas EXENTAS");
            titleLabel.setText("Totales c/r a Boletas EXENTAS");
            netField.setEditable(false);
            ivaField.setEditable(false);
        } else if (dt == facturacion.ent.DocumentTypes.BOLETA_AFECTA) {
            setTitle("Resumen de Boletas Afectas");
            titleLabel.setText("Totales c/r a Boletas afectas");
        } else {
            setTitle("Resumen de Comprobantes de Pago Electrónico");
            titleLabel.setText("Totales c/r a Comprobantes de Pago Electrónico");
        }

        // If loading fails, the dialog is disposed and the constructor returns before showWindow,
        // so it never appears.
        try {
            summary = facturacion.app.AppContext.DataAccess.getBoletaSummary(facturacion.app.AppContext.Session,ano,dt);
        } catch (Exception e) {
            reutil.UtilI.showError(this,e);
            dispose();
            return;
        }

        // No stored record: a new summary is built for this type with id set to ano. The fields
        // stay blank, so the user enters every value.
        if (summary == null) {
            summary = new facturacion.ent.BoletaSummary(dt);
            summary.id = ano;

        } else {
            countField.setText("" + summary.count);
            cancelledField.setText("" + summary.cancelled);
            exemptField.setText("" + summary.exempt);
            netField.setText("" + summary.net);
            ivaField.setText("" + summary.iva);
            totalField.setText("" + summary.total);        
        }

        // Runs after the title block, so the editable flag has the last word on every field and
        // button.
        applyEditState();

        countField.requestFocus();

        // Opened last, once the summary is loaded and the edit state applied.
        reutil.UtilI.showWindow(this);
    }

    /**
     * Net and IVA need both the editable flag and a non-exempt type. For example, with ed true and
     * an exempt type, count, cancelled, exempt and total are editable but net and IVA are not.
     * Cancel is disabled together with save and delete when not editable.
     */
    private void applyEditState() {
        countField.setEditable(editable);
        cancelledField.setEditable(editable);
        exemptField.setEditable(editable);
        netField.setEditable(editable && !facturacion.ent.DocumentTypes.isExempt(docType));
        ivaField.setEditable(editable && !facturacion.ent.DocumentTypes.isExempt(docType));
        totalField.setEditable(editable);
        deleteButton.setEnabled(editable);
        saveButton.setEnabled(editable);
        cancelButton.setEnabled(editable);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        cancelledLabel = new javax.swing.JLabel();
        noteLabel = new javax.swing.JLabel();
        countField = new javax.swing.JTextField();
        countLabel = new javax.swing.JLabel();
        exemptLabel = new javax.swing.JLabel();
        cancelledField = new javax.swing.JTextField();
        exemptField = new javax.swing.JTextField();
        netLabel = new javax.swing.JLabel();
        ivaLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        currencyExemptLabel = new javax.swing.JLabel();
        currencyNetLabel = new javax.swing.JLabel();
        netField = new javax.swing.JTextField();
        ivaField = new javax.swing.JTextField();
        currencyIvaLabel = new javax.swing.JLabel();
        currencyTotalLabel = new javax.swing.JLabel();
        totalField = new javax.swing.JTextField();
        titleLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        deleteButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        asteriskLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Resumen de Boletas");
        // Closing from the frame goes through windowClosing, which only hides and disposes the
        // dialog without saving.
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelledLabel.setText("Cantidad anuladas");
        mainPanel.add(cancelledLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 81, -1, -1));

        noteLabel.setText("(*) n° de boletas emitidas, incluyendo anuladas.");
        mainPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, -1, -1));

        countField.setFont(new java.awt.Font("Tahoma", 1, 11));
        countField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(countField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 54, 90, -1));

        countLabel.setText("Cantidad de boletas");
        mainPanel.add(countLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 54, -1, -1));

        exemptLabel.setText("Exento");
        mainPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 108, -1, -1));

        cancelledField.setFont(new java.awt.Font("Tahoma", 1, 11));
        cancelledField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Only the cancelled field listens for Enter, which submits the form the same way as the
        // save button.
        cancelledField.addActionListener(this);
        mainPanel.add(cancelledField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 81, 90, -1));

        exemptField.setFont(new java.awt.Font("Tahoma", 1, 11));
        exemptField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 108, 90, -1));

        netLabel.setText("Neto");
        mainPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 135, -1, -1));

        ivaLabel.setText("IVA");
        mainPanel.add(ivaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 162, -1, -1));

        totalLabel.setText("Total");
        mainPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 189, -1, -1));

        currencyExemptLabel.setText("$");
        mainPanel.add(currencyExemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 108, -1, -1));

        currencyNetLabel.setText("$");
        mainPanel.add(currencyNetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 135, -1, -1));

        netField.setFont(new java.awt.Font("Tahoma", 1, 11));
        netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 135, 90, -1));

        ivaField.setFont(new java.awt.Font("Tahoma", 1, 11));
        ivaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(ivaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 162, 90, -1));

        currencyIvaLabel.setText("$");
        mainPanel.add(currencyIvaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 162, -1, -1));

        currencyTotalLabel.setText("$");
        mainPanel.add(currencyTotalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 189, -1, -1));

        totalField.setFont(new java.awt.Font("Tahoma", 1, 11));
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 189, 90, -1));

        titleLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        titleLabel.setText("...");
        mainPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 18, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 8, 5));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 261, 342, 36));

        asteriskLabel.setText("(*)");
        mainPanel.add(asteriskLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 54, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 351, 306));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Routes each event source to its handler by identity; sources not listed are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelledField) {
            submit(e);
        } else if (e.getSource() == deleteButton) {
            delete(e);
        } else if (e.getSource() == saveButton) {
            save(e);
        } else if (e.getSource() == cancelButton) {
            close(e);
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Closing the window discards any edits; nothing is saved.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            close(e);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    private void close(ActionEvent e) {
        
        setVisible(false);
        
        dispose();
        
    }
    
    private void save(ActionEvent e) {
        validateAndSave();
    }
    
    /**
     * Shared by the save button and Enter in the cancelled field. Validation stops at the first
     * failure: it warns, focuses the offending field and leaves the dialog open. The record is
     * written, and the dialog closed, only once every check passes.
     */
    private void validateAndSave() {
        
        reutil.UtilI.commitEdits(this);

        // Fields are checked in screen order (count, cancelled, exempt, net, IVA, total), each
        // with Validador.esInt and the same second argument.
        if (!reutil.Validador.esInt(countField.getText(),0)) {
            reutil.UtilI.showWarning(this,"Ingrese una cantidad de boletas correcta.");
            countField.requestFocus();
            return;
        }

        if (!reutil.Validador.esInt(cancelledField.getText(),0)) {
            reutil.UtilI.showWarning(this,"Ingrese una cantidad de boletas anuladas correcta.");
            cancelledField.requestFocus();
            return;
        }

        if (!reutil.Validador.esInt(exemptField.getText(),0)) {
            reutil.UtilI.showWarning(this,"Ingrese un monto exento correcto, 0 si no hay.");
            exemptField.requestFocus();
            return;
        }

        if (!reutil.Validador.esInt(netField.getText(),0)) {
            reutil.UtilI.showWarning(this,"Ingrese un monto neto correcto, 0 si no hay.");
            netField.requestFocus();
            return;
        }

        if (!reutil.Validador.esInt(ivaField.getText(),0)) {
            reutil.UtilI.showWarning(this,"Ingrese un monto de IVA correcto, 0 si no hay.");
            ivaField.requestFocus();
            return;
        }

        if (!reutil.Validador.esInt(totalField.getText(),0)) {
            reutil.UtilI.showWarning(this,"Ingrese un monto total correcto, 0 si no hay.");
            totalField.requestFocus();
            return;
        }

        // The summary is written before the cross-field checks, so a rejected attempt leaves these
        // values in it. The next save reads all six fields again before storing anything. Counts
        // are read as ints, amounts as longs.
        summary.count = reutil.UtilI.getInt(countField);
        summary.cancelled = reutil.UtilI.getInt(cancelledField);
        summary.exempt = reutil.UtilI.getLong(exemptField);
        summary.net = reutil.UtilI.getLong(netField);
        summary.iva = reutil.UtilI.getLong(ivaField);
        summary.total = reutil.UtilI.getLong(totalField);
                
        // Cancelled may not exceed count. If all documents are cancelled, every amount must be
        // zero. Otherwise exempt types must have no net or IVA, and other types need both nonzero.
        // For example, count 10, cancelled 10, total 500 is rejected, and so is an affected type
        // with count 10, cancelled 2, net 1000, IVA 0.
        if (summary.count < summary.cancelled) {
            reutil.UtilI.showWarning(this,"Cantidad de documentos total no puede ser menor a la cantidad de documentos anulados");
            return;
        } else if (summary.count == summary.cancelled) {
            if (summary.net > 0 || summary.exempt > 0 || summary.iva > 0 || summary.total > 0) {
                reutil.UtilI.showWarning(this,"Si todos los documentos están anulados, no pueden haber montos.");
                return;
            }
        } else if (summary.count > summary.cancelled) {
            // Only positive net or IVA is refused here, so an exempt type with zero in both
            // passes.
            if (facturacion.ent.DocumentTypes.isExempt(docType)) {
                if (summary.net > 0 || summary.iva > 0) {
                    reutil.UtilI.showWarning(this,"Tipo de documento EXENTO no puede tener neto ni iva");
                    return;
                }
            } else {
                if (summary.net == 0 || summary.iva == 0) {
                    reutil.UtilI.showWarning(this,"Tipo de documento AFECTO debe tener neto e iva");
                    return;
                }                
            }
        }

        // A failed save keeps the dialog open with the entered values, so the user can retry.
        try {
            facturacion.app.AppContext.DataAccess.saveBoletaSummary(facturacion.app.AppContext.Session,summary);
        } catch (Exception e) {
            reutil.UtilI.showError(this,e);
            return;
        }

        setVisible(false);

        dispose();

    }

    /**
     * Same as close(ActionEvent): hides and disposes with no save.
     */
    private void close(WindowEvent e) {
        setVisible(false);
        dispose();
    }
    
    private void submit(ActionEvent e) {
        validateAndSave();
    }
    
    /**
     * The confirmation names the document type through DocumentTypes.getName. Declining leaves
     * everything unchanged.
     */
    private void delete(ActionEvent e) {
        
        if (!reutil.UtilI.confirm(this,"Está seguro de eliminar esta información?\n\n(indicando que no hubo ventas con " + facturacion.ent.DocumentTypes.getName(docType) + " en el período)")) {
            return;
        }
        
        try {
            // Removes the record by the summary's id and type, which come either from the loaded
            // record or from the new summary built with dt and ano. On error the dialog stays
            // open.
            facturacion.app.AppContext.DataAccess.deleteBoletaSummary(facturacion.app.AppContext.Session,summary.id,summary.type);
        } catch (Exception ex) {
            reutil.UtilI.showError(this,ex);
            return;
        }
        
        // Reports success before closing.
        reutil.UtilI.showMessage(this,"Listo");

        setVisible(false);

        dispose();

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel asteriskLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField cancelledField;
    private javax.swing.JLabel cancelledLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel currencyExemptLabel;
    private javax.swing.JLabel currencyIvaLabel;
    private javax.swing.JLabel currencyNetLabel;
    private javax.swing.JLabel currencyTotalLabel;
    private javax.swing.JTextField countField;
    private javax.swing.JLabel countLabel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JLabel exemptLabel;
    private javax.swing.JTextField exemptField;
    private javax.swing.JTextField ivaField;
    private javax.swing.JLabel ivaLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel netLabel;
    private javax.swing.JTextField netField;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JTextField totalField;
    private javax.swing.JLabel totalLabel;
    // End of variables declaration//GEN-END:variables
}
