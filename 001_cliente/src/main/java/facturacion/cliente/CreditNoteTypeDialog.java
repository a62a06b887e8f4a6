/*
 * Shows a modal prompt that asks for a credit note number and one of four types (normal,
 * electronic, export, export electronic) and checks that the note exists. Before showing the
 * window, the constructor selects the radio that matches the default type from
 * AppContext.CatalogService. Aceptar and Enter in the number field both run submit. submit maps
 * the selected radio to a DocumentTypes constant, calls AppContext.DataAccess.findCreditNoteId
 * and, on a positive answer, stores the number, the type and that answer before closing. Cancel
 * and window closing dispose without storing anything, leaving every getter at -1.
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

public class CreditNoteTypeDialog extends javax.swing.JDialog
    implements ActionListener, ItemListener, WindowListener {

    /**
     * Each result stays -1 until submit succeeds. number is a long, but submit fills it from an
     * int parse.
     */
    private long number = -1;
    private int type = -1;
    /**
     * Holds the positive value that findCreditNoteId returned for the accepted note.
     */
    private int count = -1;
    private boolean unusedFlag = true;

    private JButton acceptButton;
    private JButton cancelButton;
    private ButtonGroup typeGroup;
    private JLabel typeLabel;
    private JLabel numberLabel;
    private JPanel panel;
    private JRadioButton electronicRadio;
    private JRadioButton exportRadio;
    private JRadioButton exportElectronicRadio;
    private JRadioButton normalRadio;
    private JTextField numberField;

    /**
     * buildUi selects Normal first, and the catalog default then overrides that choice.
     */
    public CreditNoteTypeDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        buildUi();
        try {
            // The last else catches every other value, so any default type that is not creditNote,
            // electronicCreditNote or exportCreditNote selects the export electronic radio.
            int docType = AppContext.CatalogService.getDefaultCreditNoteType(AppContext.Session);
            if (docType == facturacion.ent.DocumentTypes.creditNote) {
                this.normalRadio.setSelected(true);
            } else if (docType == facturacion.ent.DocumentTypes.electronicCreditNote) {
                this.electronicRadio.setSelected(true);
            } else if (docType == facturacion.ent.DocumentTypes.exportCreditNote) {
                this.exportRadio.setSelected(true);
            } else {
                this.exportElectronicRadio.setSelected(true);
            }
        } catch (Exception e) {
            dispose();
            return;
        }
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
        electronicRadio = new JRadioButton();
        numberField = new JTextField();
        exportRadio = new JRadioButton();
        exportElectronicRadio = new JRadioButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese N° de Nota de Crédito");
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
        panel.add(acceptButton, new AbsoluteConstraints(108, 189, -1, -1));

        numberLabel.setText("Número :");
        panel.add(numberLabel, new AbsoluteConstraints(18, 108, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        panel.add(cancelButton, new AbsoluteConstraints(189, 189, -1, -1));

        typeGroup.add(normalRadio);
        // Normal starts selected, so one radio in the group is on even before the catalog default
        // is applied.
        normalRadio.setSelected(true);
        normalRadio.setText("Normal");
        normalRadio.addItemListener(this);
        panel.add(normalRadio, new AbsoluteConstraints(45, 45, -1, -1));

        typeGroup.add(electronicRadio);
        electronicRadio.setText("Electrónica");
        electronicRadio.addItemListener(this);
        panel.add(electronicRadio, new AbsoluteConstraints(135, 45, -1, -1));

        numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        numberField.addActionListener(this);
        panel.add(numberField, new AbsoluteConstraints(90, 126, 81, -1));

        typeGroup.add(exportRadio);
        exportRadio.setText("Exportación");
        exportRadio.addItemListener(this);
        panel.add(exportRadio, new AbsoluteConstraints(45, 72, -1, -1));

        typeGroup.add(exportElectronicRadio);
        exportElectronicRadio.setText("Export.Electrónica");
        exportElectronicRadio.addItemListener(this);
        panel.add(exportElectronicRadio, new AbsoluteConstraints(135, 72, -1, -1));

        getContentPane().add(panel, new AbsoluteConstraints(0, 0, 279, 225));

        pack();
    }

    /**
     * Aceptar calls submit with its own event, while Enter goes through onFieldAction, which
     * passes null. submit never reads its argument, so both paths behave the same.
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
     * All four radios report here. Each helper refocuses the number field only when its own radio
     * became selected, which ignores the deselection event that the previously selected radio also
     * fires.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == this.normalRadio) {
            this.focusOnNormal(event);
        } else if (event.getSource() == this.electronicRadio) {
            this.focusOnElectronic(event);
        } else if (event.getSource() == this.exportRadio) {
            this.focusOnExport(event);
        } else if (event.getSource() == this.exportElectronicRadio) {
            this.focusOnExportElectronic(event);
        }
    }

    @Override
    public void windowActivated(WindowEvent event) {
    }

    @Override
    public void windowClosed(WindowEvent event) {
    }

    /**
     * Reacts only to events from this dialog itself, and closes without touching the result
     * fields.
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
     * Example: 2031 with Exportación selected looks up exportCreditNote 2031. A result of 0 or
     * less warns "NO EXISTE" with the type name and N°2031 and leaves the dialog open. A result
     * such as 17 stores 2031, exportCreditNote and 17, then closes.
     */
    private void submit(ActionEvent event) {
        // Text that Validador.esInt does not accept is refused here, before Integer.parseInt sees
        // it.
        if (!reutil.Validador.esInt(this.numberField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese un número");
            return;
        }
        int parsed = Integer.parseInt(this.numberField.getText());
        // Starts at creditNote and is overwritten by whichever other radio is selected. With
        // Normal selected no branch matches, so creditNote stays.
        int docType = facturacion.ent.DocumentTypes.creditNote;
        if (this.electronicRadio.isSelected()) {
            docType = facturacion.ent.DocumentTypes.electronicCreditNote;
        } else if (this.exportRadio.isSelected()) {
            docType = facturacion.ent.DocumentTypes.exportCreditNote;
        } else if (this.exportElectronicRadio.isSelected()) {
            docType = facturacion.ent.DocumentTypes.exportElectronicCreditNote;
        }
        int result;
        try {
            // The parsed int is widened to long for the lookup.
            result = AppContext.DataAccess.findCreditNoteId(AppContext.Session, (long) parsed, docType);
        } catch (Exception e) {
            // A thrown lookup error is shown, and the dialog stays open with its results
            // unchanged.
            UtilI.showError(this, e);
            return;
        }
        // Zero and negative results both count as not found.
        if (result <= 0) {
            UtilI.showWarning(this, "NO EXISTE "
                + facturacion.ent.DocumentTypes.getName(docType) + " N°" + parsed);
            return;
        }
        this.number = parsed;
        this.type = docType;
        this.count = result;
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

    /**
     * Returns the accepted note number, or -1 when nothing was accepted.
     */
    public long getNumber() {
        return this.number;
    }

    public int getDocType() {
        return this.type;
    }

    /**
     * Returns the value findCreditNoteId gave for the accepted note, or -1 when nothing was
     * accepted.
     */
    public int getCount() {
        return this.count;
    }

    private void closeDialog(WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Like the other focus helpers, this acts only when its radio is the one that became selected.
     */
    private void focusOnExport(ItemEvent event) {
        if (this.exportRadio.isSelected()) {
            this.numberField.requestFocus();
        }
    }

    private void focusOnExportElectronic(ItemEvent event) {
        if (this.exportElectronicRadio.isSelected()) {
            this.numberField.requestFocus();
        }
    }
}
