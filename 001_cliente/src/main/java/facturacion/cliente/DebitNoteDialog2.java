/*
 * Shows a modal prompt for a debit note number and a normal or electronic type, and resolves the
 * pair to one id. Aceptar and Enter both run submit, which queries
 * AppContext.DataAccess.findDebitNoteIds. When several records share the number, submit opens
 * SupplierSelectDialog so the user names the supplier. On success it fills type, number and
 * selectedId and closes. Cancel and window closing leave all three at -1, which is how callers can
 * tell that nothing was chosen.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.UtilI;

public class DebitNoteDialog2 extends javax.swing.JDialog
    implements ActionListener, ItemListener, WindowListener {

    /**
     * Each result field stays -1 until submit succeeds.
     */
    private int type = -1;
    private int number = -1;
    private int selectedId = -1;

    private JButton acceptButton;
    private JButton cancelButton;
    private ButtonGroup typeGroup;
    private JLabel typeLabel;
    private JLabel numberLabel;
    private JPanel panel;
    private JRadioButton electronicRadio;
    private JRadioButton normalRadio;
    private JTextField numberField;

    /**
     * Builds the widgets, moves focus to the number field and then hands the window to
     * UtilI.showWindow.
     */
    public DebitNoteDialog2(JDialog parent, boolean modal) {
        super(parent, modal);
        buildUi();
        this.numberField.requestFocus();
        UtilI.showWindow(this);
    }

    private void buildUi() {
        typeGroup = new ButtonGroup();
        panel = new JPanel();
        typeLabel = new JLabel();
        acceptButton = new JButton();
        numberLabel = new JLabel();
        cancelButton = new JButton();
        normalRadio = new JRadioButton();
        numberField = new JTextField();
        electronicRadio = new JRadioButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese N° de la Nota de Débito");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panel.setPreferredSize(new Dimension(180, 200));
        panel.setLayout(new AbsoluteLayout());

        typeLabel.setText("TIPO de documento :");
        typeLabel.setVerticalAlignment(SwingConstants.TOP);
        typeLabel.setVerticalTextPosition(SwingConstants.TOP);
        panel.add(typeLabel, new AbsoluteConstraints(18, 27, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        panel.add(acceptButton, new AbsoluteConstraints(108, 153, -1, -1));

        numberLabel.setText("Número :");
        panel.add(numberLabel, new AbsoluteConstraints(18, 90, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        panel.add(cancelButton, new AbsoluteConstraints(189, 153, -1, -1));

        typeGroup.add(normalRadio);
        normalRadio.setText("Normal");
        normalRadio.addItemListener(this);
        panel.add(normalRadio, new AbsoluteConstraints(63, 54, -1, -1));

        numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        numberField.addActionListener(this);
        panel.add(numberField, new AbsoluteConstraints(99, 108, 81, -1));

        typeGroup.add(electronicRadio);
        // Electronic starts selected, so submit looks up electronicDebitNote unless the user
        // switches to Normal.
        electronicRadio.setSelected(true);
        electronicRadio.setText("Electrónica");
        electronicRadio.addItemListener(this);
        panel.add(electronicRadio, new AbsoluteConstraints(153, 54, -1, -1));

        getContentPane().add(panel, new AbsoluteConstraints(0, 0, 279, 189));

        pack();
    }

    /**
     * Aceptar passes its event to submit, while Enter in the field goes through onFieldAction with
     * null. submit never reads its argument, so both paths behave the same.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.acceptButton) {
            this.submit(event);
        } else if (event.getSource() == this.cancelButton) {
            this.cancel(event);
        } else if (event.getSource() == this.numberField) {
            this.onFieldAction(event);
        }
    }

    /**
     * Each focus helper checks isSelected, so the deselection event from the other radio does not
     * move focus.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == this.normalRadio) {
            this.focusOnNormal(event);
        } else if (event.getSource() == this.electronicRadio) {
            this.focusOnElectronic(event);
        }
    }

    @Override
    public void windowActivated(WindowEvent event) {
    }

    @Override
    public void windowClosed(WindowEvent event) {
    }

    /**
     * Reacts only to events from this dialog itself, and closes without storing any result.
     */
    @Override
    public void windowClosing(WindowEvent event) {
        if (event.getSource() == this) {
            this.closeDialog(event);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
    }

    @Override
    public void windowDeiconified(WindowEvent event) {
    }

    @Override
    public void windowIconified(WindowEvent event) {
    }

    @Override
    public void windowOpened(WindowEvent event) {
    }

    private void focusOnElectronic(ItemEvent event) {
        if (this.electronicRadio.isSelected()) {
            this.numberField.requestFocus();
        }
    }

    private void focusOnNormal(ItemEvent event) {
        if (this.normalRadio.isSelected()) {
            this.numberField.requestFocus();
        }
    }

    private void onFieldAction(ActionEvent event) {
        this.submit((ActionEvent) null);
    }

    /**
     * Example: 88 with Normal selected queries debitNote 88. No match warns and keeps the dialog
     * open. One match such as [12] stores 88, debitNote and 12. Matches such as [12, 30] go to the
     * supplier dialog.
     */
    private void submit(ActionEvent event) {
        // Text that Validador.esInt does not accept is refused here, before Integer.parseInt sees
        // it.
        if (!reutil.Validador.esInt(this.numberField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese un número");
            return;
        }
        int parsed = Integer.parseInt(this.numberField.getText());
        int docType = facturacion.ent.DocumentTypes.debitNote;
        if (this.electronicRadio.isSelected()) {
            docType = facturacion.ent.DocumentTypes.electronicDebitNote;
        }
        Vector matches;
        try {
            // If the lookup throws, the error is shown and the dialog stays open with its results
            // untouched.
            matches = AppContext.DataAccess.findDebitNoteIds(AppContext.Session, parsed, docType);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (matches.size() == 0) {
            UtilI.showWarning(this, "No existe "
                + facturacion.ent.DocumentTypes.getName(docType) + " " + parsed);
            return;
        }
        if (matches.size() == 1) {
            this.number = parsed;
            this.type = docType;
            // The Vector holds Integer ids, and the single one becomes selectedId.
            this.selectedId = (Integer) matches.get(0);
            this.setVisible(false);
            this.dispose();
        } else {
            // Several debit notes share this number and type, so the user picks the supplier in a
            // modal dialog opened over this one.
            SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this, true);
            // No supplier was chosen, so focus goes back to the number field and nothing is
            // stored; the user can retry or cancel.
            if (supplierDialog.getSelected() == null) {
                this.numberField.requestFocus();
                return;
            }
            this.number = parsed;
            this.type = docType;
            // The result id is taken directly from the chosen Supplier2's id field.
            this.selectedId = ((facturacion.ent.Supplier2) supplierDialog.getSelected()).id;
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Closes without setting any result field.
     */
    private void cancel(ActionEvent event) {
        this.setVisible(false);
        this.dispose();
    }

    public int getDocType() {
        return this.type;
    }

    public int getNumber() {
        return this.number;
    }

    /**
     * Returns the single match or the chosen supplier's id, or -1 when nothing was accepted.
     */
    public int getSelectedId() {
        return this.selectedId;
    }

    private void closeDialog(WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }
}
