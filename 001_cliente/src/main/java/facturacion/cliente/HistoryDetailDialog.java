/*
 * Lets the user edit one history entry (a Movimiento) in a dialog. The constructor works on
 * movement.copy(), fills the date, comment and state fields from it, and then shows the window.
 * The date and state buttons open picker dialogs whose choices go straight into that copy and are
 * echoed in the read-only fields. Saving needs a non-empty comment, stores the formatted comment
 * and exposes the copy through getResult, while cancelling or closing the window leaves the result
 * null. Mode 2 makes the whole dialog read-only.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Equipment2;
import facturacion.ent.Movimiento;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Util;
import reutil.UtilI;

/**
 * Captura el detalle del ingreso al historial
 */
public class HistoryDetailDialog extends JDialog implements ActionListener {

    /**
     * Only the value 2 is tested. It turns off comment editing and every button in
     * refreshControls, and any other value leaves the dialog editable.
     */
    private int mode;
    /**
     * Object returned by movement.copy(). Every edit in this dialog goes to it rather than to the
     * movement argument.
     */
    private Movimiento record;

    /**
     * Stays null until saveRecord succeeds and then refers to record, so a null from getResult
     * means the dialog ended without saving.
     */
    private Movimiento result;

    public HistoryDetailDialog(JDialog parent, boolean modal, Movimiento movement, int mode) {
        super(parent, modal);

        this.record = movement.copy();
        this.mode = mode;

        this.initComponents();
        // An entry without a date starts on a new Fecha, so the date field and the date picker
        // always have a value to show.
        if (this.record.date == null) {
            this.record.date = new Fecha();
        }

        this.dateField.setText("" + this.record.date);
        this.commentArea.setText(Util.toDisplayText(this.record.comment));
        String ret = "";
        // A stateId of 0 counts as no state. The field is left empty and the data layer is not
        // called.
        if (this.record.stateId != 0) {
            try {
                ret = AppContext.DataAccess.getStateName(AppContext.Session, this.record.stateId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
        this.stateField.setText(ret);

        this.refreshControls();
        this.commentArea.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Called once, from the constructor. Nothing changes mode afterwards, so the states set here
     * hold for the dialog's whole life.
     */
    private void refreshControls() {
        this.commentArea.setEditable(this.mode != 2);
        this.dateButton.setEnabled(this.mode != 2);
        this.stateButton.setEnabled(this.mode != 2);
        this.saveButton.setEnabled(this.mode != 2);
        this.cancelButton.setEnabled(this.mode != 2);
    }

    /**
     * Builds the components on absolute layouts with fixed pixel positions. It registers this
     * dialog as the action listener of all four buttons, which actionPerformed tells apart by
     * event source.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.buttonGroup = new ButtonGroup();
        this.mainPanel = new JPanel();
        this.dateLabel = new JLabel();
        this.stateLabel = new JLabel();
        this.dateField = new JTextField();
        this.stateField = new JTextField();
        this.commentLabel = new JLabel();
        this.dateButton = new JButton();
        this.scrollPane = new JScrollPane();
        this.commentArea = new JTextArea();
        this.buttonPanel = new JPanel();
        this.saveButton = new JButton();
        this.cancelButton = new JButton();
        this.stateButton = new JButton();
        this.getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Detalle del Historial del Equipo");
        this.mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        this.dateLabel.setText("Fecha");
        this.mainPanel.add(this.dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

        this.stateLabel.setText("Estado");
        this.mainPanel.add(this.stateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, -1, -1));

        this.dateField.setEditable(false);
        this.mainPanel.add(this.dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, 90, -1));

        this.stateField.setEditable(false);
        this.mainPanel.add(this.stateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 225, 189, -1));

        this.commentLabel.setText("Comentario");
        this.mainPanel.add(this.commentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        this.dateButton.setText("...");
        this.dateButton.addActionListener(this);

        this.mainPanel.add(this.dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 18, -1, -1));

        this.commentArea.setColumns(20);
        this.commentArea.setRows(5);
        this.scrollPane.setViewportView(this.commentArea);

        this.mainPanel.add(this.scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, 459, 171));

        // FlowLayout alignment 2 is FlowLayout.RIGHT, so the save and cancel buttons line up
        // against the panel's right edge.
        this.buttonPanel.setLayout(new FlowLayout(2, 7, 5));

        this.saveButton.setText("Guardar");
        this.saveButton.addActionListener(this);

        this.buttonPanel.add(this.saveButton);

        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);

        this.buttonPanel.add(this.cancelButton);

        this.mainPanel.add(this.buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 279, 243, 36));

        this.stateButton.setText("...");
        this.stateButton.addActionListener(this);

        this.mainPanel.add(this.stateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 225, -1, -1));

        this.getContentPane().add(this.mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 594, 315));

        this.pack();
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.dateButton) {
            this.pickDate(e);
        } else if (e.getSource() == this.saveButton) {
            this.saveClicked(e);
        } else if (e.getSource() == this.cancelButton) {
            this.close(e);
        } else if (e.getSource() == this.stateButton) {
            this.pickState(e);
        }
    }

    private void close(ActionEvent e) {
        this.setVisible(false);
        this.dispose();
    }

    private void saveClicked(ActionEvent e) {
        this.saveRecord();
    }

    private void pickDate(ActionEvent e) {
        VObtFecha d = new VObtFecha(this, true, this.record.date);
        // A null from the picker leaves the current date and its field unchanged.
        if (d.get() == null) {
            return;
        }
        this.record.date = d.get();
        this.dateField.setText("" + this.record.date);
        this.commentArea.requestFocus();
    }

    private void pickState(ActionEvent e) {
        EquipmentStatusDialog d = new EquipmentStatusDialog(this, true);
        // A null selection leaves the state untouched. Otherwise only the id goes into the record,
        // and the name is only displayed.
        if (d.getSelected() == null) {
            return;
        }
        Equipment2 estate = (Equipment2) d.getSelected();
        this.record.stateId = estate.id;
        this.stateField.setText(estate.name);
        this.saveButton.requestFocus();
    }

    private void saveRecord() {
        UtilI.commitEdits(this);

        // Only an empty string is rejected, so a comment made of spaces passes this check.
        if (this.commentArea.getText().length() == 0) {
            UtilI.showMessage(this, "Indique el COMENTARIO");
            return;
        }
        // The record stores the Util.formatear form of the text, while the constructor shows the
        // stored comment through Util.toDisplayText.
        this.record.comment = Util.formatear(this.commentArea.getText());

        // This is the only place result is assigned, so getResult returns non-null only after a
        // successful save.
        this.result = this.record;

        this.setVisible(false);
        this.dispose();
    }

    public Movimiento getResult() {
        return this.result;
    }
    private ButtonGroup buttonGroup;
    private JPanel mainPanel;
    private JLabel dateLabel;
    private JLabel stateLabel;
    private JTextField dateField;
    private JTextField stateField;
    private JLabel commentLabel;
    private JButton dateButton;
    private JScrollPane scrollPane;
    private JTextArea commentArea;
    private JPanel buttonPanel;
    private JButton saveButton;
    private JButton cancelButton;
    private JButton stateButton;
}
