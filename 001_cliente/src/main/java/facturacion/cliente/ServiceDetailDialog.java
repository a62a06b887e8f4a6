/*
 * Edits the description and value of one service line of a document. The constructor builds the
 * widgets, fills them from the object returned by item.copy(), applies the mode and permission
 * rules in updateState, then shows the window. Aceptar, or Enter in the value field, runs save,
 * which validates the input, writes it back into that object and stores it as the result; Cancelar
 * or closing leaves the result null. Pressing F1 in the description appends a chosen comment
 * template.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.Boleta;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DocumentLine;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ServiceDetailDialog extends javax.swing.JDialog implements ActionListener, KeyListener {

    /**
     * Holds one of the MODE_ constants as passed in. Any other value leaves the description
     * editable, the value read-only and all three buttons enabled, with no permission checks.
     */
    private int mode;

    /**
     * Stays null unless save succeeds, so a null from getResult means the dialog was cancelled or
     * closed.
     */
    private Object result = null;

    /**
     * LOCKED makes both fields read-only and disables all three buttons, Cancelar included.
     * POSIBLE and ALLOWED both open the value field and differ in which permission checks can lock
     * the description.
     */
    private static final int MODE_LOCKED_PRICE = 2;
    private static final int MODE_POSIBLE_PRICE_CHANGE = 3;
    private static final int MODE_ALLOWED_PRICE_CHANGE = 4;

    private DocumentLine line;

    /** Creates new form ServiceDetailDialog */
    public ServiceDetailDialog(JDialog parent, boolean modal, DocumentLine item, Boleta doc, int modo) {
        super(parent, modal);
        initComponents();

        // The dialog edits the object returned by item.copy(), and that same object is what
        // getResult hands back.
        line = item.copy();
        this.mode = modo;

        // The value field is filled only for a nonzero value, rounded to
        // Informe.N_DEC_MIN_VISTOS_PREC decimals; a zero leaves it blank for the user to type.
        if (item.value.compareTo(BigDecimal.ZERO) != 0) {
            valueField.setText(Util.formatPlain(Util.round(line.value, Informe.N_DEC_MIN_VISTOS_PREC)));
        }
        String original = Util.toDisplayText(line.description);
        descriptionArea.setText(original);

        updateState();

        descriptionArea.requestFocus();

        // A service id of 0 hides the default-description and view-data controls, since both
        // actions look data up by line.serviceId.
        if (line.serviceId == 0) {
            loadDefaultButton.setVisible(false);
            defaultLabel.setVisible(false);
            viewDataButton.setVisible(false);
            viewDataLabel.setVisible(false);
        }

        UtilI.showWindow(this);
    }

    /**
     * Sets editability from the mode first; permissions can then only take more away. In POSIBLE
     * mode, a line with a service loses description editing and the default button when both 425
     * and 431 fail; in ALLOWED mode, the same happens when 423 fails. The value field is never
     * touched by these checks.
     */
    private void updateState() {
        descriptionArea.setEditable(mode != MODE_LOCKED_PRICE);
        valueField.setEditable((mode == MODE_ALLOWED_PRICE_CHANGE) ||
            (mode == MODE_POSIBLE_PRICE_CHANGE)
            );

        acceptButton.setEnabled(mode != MODE_LOCKED_PRICE);
        cancelButton.setEnabled(mode != MODE_LOCKED_PRICE);
        loadDefaultButton.setEnabled(mode != MODE_LOCKED_PRICE);

        if (mode == MODE_POSIBLE_PRICE_CHANGE) {
            if (line.serviceId != 0) {
                if (!Permiso.ok(425) &&
                    !Permiso.ok(431)) {
                    descriptionArea.setEditable(false);
                    loadDefaultButton.setEnabled(false);
                }
            }
        }
        if (mode == MODE_ALLOWED_PRICE_CHANGE) {
            if (!Permiso.ok(423)) {
                descriptionArea.setEditable(false);
                loadDefaultButton.setEnabled(false);
            }
        }
    }

    /**
     * Enter in the value field saves exactly as Aceptar does.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == valueField) {
            onValueEnter(evt);
        } else if (evt.getSource() == loadDefaultButton) {
            onLoadDefault(evt);
        } else if (evt.getSource() == viewDataButton) {
            onShowData(evt);
        }
    }

    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == descriptionArea) {
            onDescriptionKey(evt);
        }
    }

    public void keyReleased(KeyEvent evt) {}

    public void keyTyped(KeyEvent evt) {}

    /**
     * Opens ComplexProductEditor for the line's service; nothing from it is read back.
     */
    private void onShowData(ActionEvent evt) {
        new ComplexProductEditor(this, true, this.line.serviceId);
    }

    /**
     * Replaces, rather than appends to, the description with the catalog text for line.serviceId;
     * on a lookup error the current text is kept.
     */
    private void onLoadDefault(ActionEvent evt) {
        String description;
        try {
            description = AppContext.CatalogService
                    .getDescription(AppContext.Session, line.serviceId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        descriptionArea.setText(Util.toDisplayText(description));
    }

    /**
     * Only F1 acts, and only while the description is editable, so locked states cannot add
     * templates. The chosen text is appended at the end, not at the caret.
     */
    private void onDescriptionKey(KeyEvent evt) {
        if (descriptionArea.isEditable() == false) {
            return;
        }

        if (evt.getKeyCode() != KeyEvent.VK_F1) {
            return;
        }

        CommentChooser dialog = new CommentChooser(this, true);
        if (dialog.getSelection() == null) {
            return;
        }

        DescriptionTemplate template = (DescriptionTemplate) dialog.getSelection();

        descriptionArea.setText(descriptionArea.getText() +
            Util.toDisplayText(template.text));

        descriptionArea.requestFocus();
    }

    private void onValueEnter(ActionEvent evt) {
        save();
    }

    /**
     * Closes without setting result, so getResult stays null.
     */
    private void onCancel(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void onAccept(ActionEvent evt) {
        save();
    }

    /**
     * The value text must first pass Validador.esLong with 1L. The description is then replaced in
     * the area by its Util.formatear form before the empty check, so even a rejected save leaves
     * the formatted text visible.
     */
    private void save() {
        UtilI.commitEdits(this);

        // validar valor
        if (!Validador.esLong(valueField.getText(), 1L)) {
            UtilI.showWarning(this, "Ingrese el valor. Sin decimales.");
            return;
        }

        // limpiar texto
        descriptionArea.setText(Util.formatear(descriptionArea.getText()));
        if (descriptionArea.getText().length() == 0) {
            UtilI.showWarning(this, "Debe ingresar una descripción");
            return;
        }

        // Only after both checks pass are the description and value written into line, so a
        // rejected save leaves line as it was loaded.
        line.description = descriptionArea.getText();
        line.value = Util.toBigDecimal(valueField.getText());

        result = line;

        setVisible(false);
        dispose();
    }

    /**
     * Returns the edited DocumentLine after a successful save, otherwise null; callers must cast
     * it.
     */
    public Object getResult() {
        return result;
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code
    // ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Absolute layout. The description area starts read-only until updateState decides, and
        // its key listener plus the value field's action listener are what route F1 and Enter to
        // this dialog's handlers.
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        valueField = new javax.swing.JTextField();
        currencyLabel = new javax.swing.JLabel();
        valueLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        descriptionArea = new javax.swing.JTextArea();
        descriptionLabel = new javax.swing.JLabel();
        loadDefaultButton = new javax.swing.JButton();
        defaultLabel = new javax.swing.JLabel();
        viewDataButton = new javax.swing.JButton();
        viewDataLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Detalle del Servicio en el Documento");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        valueField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        valueField.addActionListener(this);
        mainPanel.add(valueField, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 36, 80,
                -1));

        currencyLabel.setText("$");
        mainPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 36,
                -1, -1));

        valueLabel.setText("Valor");
        mainPanel.add(valueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 18, -1,
                -1));

        descriptionArea.setEditable(false);
        descriptionArea
                .setFont(new java.awt.Font("Monospaced", 0, 12));
        descriptionArea.setLineWrap(true);
        descriptionArea.addKeyListener(this);
        scrollPane.setViewportView(descriptionArea);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 460,
                150));

        descriptionLabel.setText("Descripción");
        mainPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18,
                -1, -1));

        loadDefaultButton.setText("...");
        loadDefaultButton.addActionListener(this);
        mainPanel.add(loadDefaultButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18,
                198, -1, -1));

        defaultLabel.setText("Usar descripción por defecto del servicio");
        mainPanel.add(defaultLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 198, -1,
                -1));

        viewDataButton.setText("...");
        viewDataButton.addActionListener(this);
        mainPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225,
                -1, -1));

        viewDataLabel.setText("Ver datos del servicio");
        mainPanel.add(viewDataLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 225,
                -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(
                java.awt.FlowLayout.RIGHT, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 234,
                243, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0,
                621, 270));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;

    private javax.swing.ButtonGroup buttonGroup;

    private javax.swing.JPanel buttonPanel;

    private javax.swing.JButton cancelButton;

    private javax.swing.JLabel currencyLabel;

    private javax.swing.JLabel defaultLabel;

    private javax.swing.JTextArea descriptionArea;

    private javax.swing.JLabel descriptionLabel;

    private javax.swing.JButton loadDefaultButton;

    private javax.swing.JPanel mainPanel;

    private javax.swing.JScrollPane scrollPane;

    private javax.swing.JTextField valueField;

    private javax.swing.JLabel valueLabel;

    private javax.swing.JButton viewDataButton;

    private javax.swing.JLabel viewDataLabel;

    // End of variables declaration//GEN-END:variables

}
