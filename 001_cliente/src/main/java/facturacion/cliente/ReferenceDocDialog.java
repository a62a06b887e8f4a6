/*
 * Collects the data of a referenced document into an Anulacion: a document type, a number, a date
 * and an optional reason. The constructor opens the type picker at once and disposes the dialog
 * unshown if no type was picked. After that the keyboard flow goes type, number, then Enter opens
 * the date picker, then reason, then Enter validates. getResult returns the Anulacion only after
 * validateAndAccept succeeds; it returns null after cancel or window close.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import facturacion.ent.DocType;
import reutil.VObtFecha;
import reutil.UtilI;

public class ReferenceDocDialog extends javax.swing.JDialog implements ActionListener, WindowListener {

    /**
     * Filled step by step: docTypeCode by pickDocType, date by pickDate, number and reason in
     * validateAndAccept.
     */
    private facturacion.ent.Anulacion document = new facturacion.ent.Anulacion();
    /**
     * Set to 3 by the constructor. updateEnabled enables controls only for modes 3 and 4.
     */
    private int mode = 3;
    private java.lang.Object result = null;
    /**
     * Set true before the first updateEnabled call, which then checks it together with mode.
     */
    private boolean loading = false;

    /**
     * Crea un nuevo cuadro de di\u00e1logo ReferenceDocDialog.
     * 
     * @param parent La ventana padre
     * @param modal ignorado; el cuadro de di\u00e1logo siempre es modal
     */
    public ReferenceDocDialog(final javax.swing.JDialog parent, final boolean modal) {
        super(parent, true);
        initComponents();
        this.mode = 3;
        this.loading = true;
        updateEnabled();
        // The event argument is not used, so null is passed. typeField stays empty unless a type
        // was chosen, which the check below relies on.
        pickDocType((ActionEvent) null);

        if (typeField.getText().length() == 0) {
            dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /**
     * Habilita / deshabilita los campos y controles cuando de acuerdo a los par\u00e1metros recibidos en el estado actual
     * y el modo en el que se est\u00e1 usando el cuadro de di\u00e1logo.
     */
    private void updateEnabled() {
        // With the constructor's mode 3 this early exit is skipped and all six controls become
        // enabled or editable.
        if (loading && !(mode == 3)) {
            setVisible(false);
            dispose();
            return;
        }
        typeButton.setEnabled((mode == 4 || mode == 3));
        dateButton.setEnabled((mode == 4 || mode == 3));
        numberField.setEditable((mode == 3 || mode == 4));
        reasonField.setEditable((mode == 3 || mode == 4));
        acceptButton.setEnabled(mode == 4 || mode == 3);
        cancelButton.setEnabled(mode == 4 || mode == 3);
    }

    // GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed"
    // desc=" Generated Code ">
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        reasonLabel = new javax.swing.JLabel();
        reasonField = new javax.swing.JTextField();
        dateLabel = new javax.swing.JLabel();
        numberLabel = new javax.swing.JLabel();
        numberField = new javax.swing.JTextField();
        dateField = new javax.swing.JTextField();
        dateButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        typeLabel = new javax.swing.JLabel();
        typeField = new javax.swing.JTextField();
        typeButton = new javax.swing.JButton();
        optionalLabel = new javax.swing.JLabel();

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Datos del Documento Referido");
        this.addWindowListener(this);

        this.getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        reasonLabel.setText("Motivo");
        mainPanel.add(reasonLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

        reasonField.addActionListener(this);

        mainPanel.add(reasonField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 108, 234, -1));

        dateLabel.setText("Fecha Doc");
        mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        numberLabel.setText("N\u00famero");
        mainPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        numberField.addActionListener(this);

        mainPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 110, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 108, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);

        mainPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 81, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 162, 234, 36));

        typeLabel.setText("Tipo Doc");
        mainPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        typeField.setEditable(false);
        mainPanel.add(typeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 234, -1));

        typeButton.setText("...");
        typeButton.addActionListener(this);

        mainPanel.add(typeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 27, -1, -1));

        optionalLabel.setText("(opcional)");
        mainPanel.add(optionalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 108, -1, -1));

        this.getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 414, 207));

        pack();
    }// </editor-fold>
    // GEN-END:initComponents

    /**
     * {@inheritDoc }
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        if (evt.getSource() == reasonField) {
            validateOnEnter(evt);
        } else if (evt.getSource() == numberField) {
            // Enter in the number field goes straight to the date picker.
            pickDateOnEnter(evt);
        } else if (evt.getSource() == dateButton) {
            pickDate(evt);
        } else if (evt.getSource() == acceptButton) {
            accept(evt);
        } else if (evt.getSource() == cancelButton) {
            cancel(evt);
        } else if (evt.getSource() == typeButton) {
            pickDocType(evt);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void windowActivated(final WindowEvent evt) {
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void windowClosed(final WindowEvent evt) {
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void windowClosing(final WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void windowDeactivated(final WindowEvent evt) {
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void windowDeiconified(final WindowEvent evt) {
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void windowIconified(final WindowEvent evt) {
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void windowOpened(final WindowEvent evt) {
    }

    /**
     * Modifica la fecha del documento cuando se presiona [Intro] en el n\u00famero de documento.
     * 
     * @param evt
     */
    private void pickDateOnEnter(final ActionEvent evt) {
        pickDate((ActionEvent) null);
    }

    /**
     * Cuadro de di\u00e1logo para mostrar y modificar la fecha del documento.
     * 
     * @param evt
     */
    private void pickDate(final ActionEvent evt) {
        // The picker opens on the current document date. A null answer keeps the previous date and
        // field text.
        final VObtFecha dialog = new VObtFecha(this, true, document.date);
        if (dialog.get() == null) {
            return;
        }
        document.date = dialog.get();
        // dateField is not editable, so this line is the only place it gets text;
        // validateAndAccept uses that text to tell whether a date was picked.
        dateField.setText("" + document.date);
        // Focus moves on to the reason field, where Enter triggers validation.
        reasonField.requestFocus();
    }

    /**
     * Valida y acepta al presionar [Intro] en el motivo.
     * 
     * @param evt
     */
    private void validateOnEnter(final ActionEvent evt) {
        validateAndAccept();
    }

    /**
     * Cancela el cuadro de di\u00e1logo (ocult\u00e1ndolo y elimin\u00e1ndolo).
     * 
     * @param evt
     */
    private void cancel(final ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Acepta el cuadro de di\u00e1logo (luego de validar sus datos).
     * 
     * @param evt
     */
    private void accept(final ActionEvent evt) {
        validateAndAccept();
    }

    /**
     * Valida los datos y cierra (y libera) este cuadro de di\u00e1logo aceptando los datos.
     */
    private void validateAndAccept() {
        UtilI.commitEdits(this);
        // The checks run in order: date first, then number. The reason may be empty but must be at
        // most 28 characters.
        if (dateField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique la fecha del documento referido");
            return;
        }
        if (numberField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique el n\u00famero del documento referido");
            return;
        }
        document.number = numberField.getText();
        document.reason = reasonField.getText();
        // For example, a 30-character reason shows a warning and keeps the dialog open with result
        // still null. The number and reason are already copied into document by then.
        if (document.reason.length() > 28) {
            UtilI.showWarning(this, "S\u00f3lo hasta 28 caracteres en el motivo favor.");
            reasonField.requestFocus();
            return;
        }
        // result is assigned only here, after every check has passed.
        result = document;
        setVisible(false);
        dispose();
    }

    /**
     * Obtiene el documento de anulaci\u00f3n o referencia resultante del cuadro de di\u00e1logo.
     * 
     * @return Documento de anulaci\u00f3n o referencia
     */
    public facturacion.ent.Anulacion getResult() {
        // Null unless the dialog was accepted.
        return (facturacion.ent.Anulacion) result;
    }

    /**
     * Cierra (y libera) este cuadro de di\u00e1logo.
     * 
     * @param evt
     */
    private void closeDialog(final WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Cuadro de di\u00e1logo para seleccionar un tipo de documento.
     * 
     * @param evt
     */
    private void pickDocType(final ActionEvent evt) {
        final DocumentSearchDialog dialog = new DocumentSearchDialog(this, true);
        // A null selection keeps any previously chosen type and its text.
        if (dialog.getSelectedEntity() == null) {
            return;
        }
        final DocType doctype = dialog.getSelectedEntity();
        // The field shows "code - description", while document keeps only the code.
        typeField.setText(doctype.code + " - " + doctype.description);
        document.docTypeCode = doctype.code;
        numberField.requestFocus();
    }

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton dateButton;
    private javax.swing.JButton typeButton;
    private javax.swing.JLabel optionalLabel;
    private javax.swing.JLabel reasonLabel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField dateField;
    private javax.swing.JTextField reasonField;
    private javax.swing.JTextField numberField;
    private javax.swing.JTextField typeField; // End of variables declaration//GEN-END:variables

}
