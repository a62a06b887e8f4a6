/*
 * Shows a modal prompt for a liquidation invoice number, normal or electronic, that looks up the
 * whole record and keeps its number, type and id. The constructor runs initSelection, which builds
 * the widgets and chooses the starting radio, and shows the window only when that returns true.
 * submit is reached from Aceptar or Enter. It validates the text as a long, fetches the record
 * through AppContext.DataAccess.findLiqInvoice and copies the record's own number, type and id
 * before closing. Cancel and window closing dispose without storing, so getNumber and
 * getDocumentType stay -1.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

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

public class LiquidationInvoiceDialog extends javax.swing.JDialog
    implements ActionListener, ItemListener, WindowListener {

    /**
     * Results start at -1 and are only replaced by values read from a found record.
     */
    private long number = -1;
    private int type = -1;
    private int documentKey = -1;
    /**
     * When false, submit refuses records whose status is 0; the field starts true.
     */
    private boolean allowVoided = true;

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
     * If initSelection returns false, the dialog is disposed and never shown.
     */
    public LiquidationInvoiceDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        if (!initSelection()) {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    /**
     * buildUi runs first so the radios exist before one is selected. The method returns false only
     * if that selection throws.
     */
    private boolean initSelection() {
        buildUi();
        try {
            // Compares the two DocumentTypes constants. If they are equal, Normal is selected;
            // otherwise Electrónica is, replacing the Normal default that buildUi set.
            if (facturacion.ent.DocumentTypes.electronicLiqInvoice == facturacion.ent.DocumentTypes.liqInvoice) {
                normalRadio.setSelected(true);
            } else {
                electronicRadio.setSelected(true);
            }
        } catch (Exception e) {
            return false;
        }
        numberField.requestFocus();
        return true;
    }

    private void buildUi() {
        typeGroup = new ButtonGroup();
        panel = new JPanel();
        typeLabel = new JLabel();
        acceptButton = new JButton();
        numberLabel = new JLabel();
        cancelButton = new JButton();
        normalRadio = new JRadioButton();
        electronicRadio = new JRadioButton();
        numberField = new JTextField();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese N° de Liq-Factura");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panel.setPreferredSize(new Dimension(180, 200));
        panel.setLayout(new AbsoluteLayout());

        typeLabel.setText("TIPO de documento :");
        typeLabel.setVerticalAlignment(SwingConstants.TOP);
        typeLabel.setVerticalTextPosition(SwingConstants.TOP);
        panel.add(typeLabel, new AbsoluteConstraints(18, 18, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        panel.add(acceptButton, new AbsoluteConstraints(63, 144, -1, -1));

        numberLabel.setText("Número :");
        panel.add(numberLabel, new AbsoluteConstraints(18, 81, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        panel.add(cancelButton, new AbsoluteConstraints(144, 144, -1, -1));

        typeGroup.add(normalRadio);
        // Normal starts selected, so one radio in the group is on before initSelection decides.
        normalRadio.setSelected(true);
        normalRadio.setText("Normal");
        normalRadio.addItemListener(this);
        panel.add(normalRadio, new AbsoluteConstraints(54, 45, -1, -1));

        typeGroup.add(electronicRadio);
        electronicRadio.setText("Electrónica");
        electronicRadio.addItemListener(this);
        panel.add(electronicRadio, new AbsoluteConstraints(126, 45, -1, -1));

        numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        numberField.addActionListener(this);
        panel.add(numberField, new AbsoluteConstraints(90, 99, 81, -1));

        getContentPane().add(panel, new AbsoluteConstraints(0, 0, 234, 180));

        pack();
    }

    /**
     * Aceptar passes its event to submit, while Enter goes through onFieldAction with null. submit
     * never reads its argument, so both paths behave the same.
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
     * Each focus helper checks isSelected, so only the radio that became selected sends focus to
     * the number field.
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
     * Example: 4500 with Normal selected fetches liqInvoice 4500. A null result warns "NO EXISTE"
     * with the type name and N°4500 and keeps the dialog open. Otherwise the record's number, type
     * and id are stored and the dialog closes.
     */
    private void submit(ActionEvent event) {
        // The text is validated as a long rather than an int, which fits the long number field and
        // the long passed to findLiqInvoice.
        if (!reutil.Validador.esLong(this.numberField.getText(), 1L)) {
            UtilI.showWarning(this, "Ingrese un número");
            return;
        }
        long typedNumber = Long.parseLong(this.numberField.getText());
        int docType = facturacion.ent.DocumentTypes.liqInvoice;
        if (this.electronicRadio.isSelected()) {
            docType = facturacion.ent.DocumentTypes.electronicLiqInvoice;
        }
        // The lookup returns a CreditNote record, and null means nothing matched.
        facturacion.ent.CreditNote found;
        try {
            found = AppContext.DataAccess.findLiqInvoice(AppContext.Session, typedNumber, docType);
        } catch (Exception e) {
            // A thrown lookup error is shown, and the dialog stays open with its results
            // unchanged.
            UtilI.showError(this, e);
            return;
        }
        if (found == null) {
            UtilI.showWarning(this, "NO EXISTE " + facturacion.ent.DocumentTypes.getName(docType)
                + " N°" + typedNumber);
            return;
        }
        // This check runs only when allowVoided is false. A status of 0 is what this dialog
        // reports as ANULADA.
        if (!this.allowVoided && found.status == 0) {
            UtilI.showWarning(this, "La " + facturacion.ent.DocumentTypes.getName(docType)
                + " N°" + typedNumber + " está ANULADA");
            return;
        }
        // The values come from the record rather than the typed text, so number and type reflect
        // what was actually found.
        this.number = found.number;
        this.type = found.type;
        this.documentKey = found.id;
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Closes without setting any result field.
     */
    private void cancel(ActionEvent event) {
        this.setVisible(false);
        this.dispose();
    }

    public long getNumber() {
        return this.number;
    }

    /**
     * Returns the type of the found record, or -1 when nothing was accepted.
     */
    public int getDocumentType() {
        return this.type;
    }

    private void closeDialog(WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }
}
