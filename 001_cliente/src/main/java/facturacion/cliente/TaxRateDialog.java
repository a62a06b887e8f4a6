/*
 * Lets the user view and change two percentages, the IVA rate and the honorarios rate, both read
 * from and saved through AppContext.CatalogService. loadRates fills the fields and enters view
 * mode, and edit makes the fields editable. Save checks both values before storing either, then
 * copies them into the static DocumentTypes fields. Cancel simply reloads.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

public class TaxRateDialog extends JDialog implements ActionListener {
    // 2: consultando, 4: modificando
    private int mode = 1;

    
    /**
     * The title and the two labels set in initComponents are overwritten here with text built from
     * Util.nombreIVA, so the displayed tax name comes from that value.
     */
    public TaxRateDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("Actualización de "+Util.nombreIVA+" e Imp. a Honorarios.");
        ivaLabel.setText(Util.nombreIVA + " Actual");
        warningLabel.setText(
            "Al modificar el % de " +
            Util.nombreIVA +
            " se podrían modificar los precios.");
        loadRates();
        UtilI.showWindow( this);
    }
    
    
    /**
     * Both rates are fetched before either field changes, so a failure on the second leaves the
     * fields as they were. Cancel also calls this to discard typed values, and the values are
     * shown through Util.quitarCeros and Util.formatPlain.
     */
    private void loadRates() {
        BigDecimal taxRate;
        BigDecimal honorariosRate;
        try {
            taxRate = AppContext.CatalogService.getIvaRate(AppContext.Session);
            honorariosRate = AppContext.CatalogService.getHonorariosRate(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        ivaField.setText(Util.formatPlain(Util.quitarCeros(taxRate, 0)));
        honorariosField.setText(Util.formatPlain(Util.quitarCeros(honorariosRate, 0)));
        mode = 2;
        updateControls();
    }
    
   
    /**
     * Only modify mode makes the fields editable and enables save and cancel; edit is available
     * only in view mode.
     */
    private void updateControls() {
        ivaField.setEditable(mode == 4);
        honorariosField.setEditable(mode == 4);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 4);
        cancelButton.setEnabled(mode == 4);
    }


    
    /**
     * Fields start read-only and right-aligned; the warning and note labels explain how a rate
     * change affects gross and net prices.
     */
    private void initComponents() {
        ivaPanel = new JPanel();
        ivaLabel = new JLabel();
        ivaPercentLabel = new JLabel();
        ivaField = new JTextField();
        buttonPanel = new JPanel();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        honorariosLabel = new JLabel();
        honorariosField = new JTextField();
        honorariosPercentLabel = new JLabel();
        warningLabel = new JLabel();
        grossNoteLabel = new JLabel();
        netNoteLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Actualización de IVA e Imp. a Honorarios");
        getContentPane().setLayout(new AbsoluteLayout());

        ivaPanel.setLayout(new AbsoluteLayout());

        ivaLabel.setText("IVA Actual");
        ivaPanel.add(ivaLabel, new AbsoluteConstraints(54, 36, -1, -1));

        ivaPercentLabel.setText("%");
        ivaPanel.add(ivaPercentLabel, new AbsoluteConstraints(225, 36, -1, -1));

        ivaField.setEditable(false);
        ivaField.setHorizontalAlignment( SwingConstants.RIGHT);
        ivaPanel.add(ivaField, new AbsoluteConstraints(162, 36, 63, -1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        ivaPanel.add(buttonPanel, new AbsoluteConstraints(0, 189, 360, 36));

        honorariosLabel.setText("Imp. Honorarios");
        ivaPanel.add(honorariosLabel, new AbsoluteConstraints(54, 63, -1, -1));

        honorariosField.setEditable(false);
        honorariosField.setHorizontalAlignment( SwingConstants.RIGHT);
        ivaPanel.add(honorariosField, new AbsoluteConstraints(162, 63, 63, -1));

        honorariosPercentLabel.setText("%");
        ivaPanel.add(honorariosPercentLabel, new AbsoluteConstraints(225, 63, -1, -1));

        warningLabel.setForeground(new Color(255, 0, 80));
        warningLabel.setText("Al modificar el % de IVA se podrían modificar los precios:");
        ivaPanel.add(warningLabel, new AbsoluteConstraints(18, 99, -1, -1));

        grossNoteLabel.setText("Si usted maneja precios brutos, cambiarán los precios netos.");
        ivaPanel.add(grossNoteLabel, new AbsoluteConstraints(27, 126, -1, -1));

        netNoteLabel.setText("Si usted maneja precios netos, cambiarán los precios brutos.");
        ivaPanel.add(netNoteLabel, new AbsoluteConstraints(27, 144, -1, -1));

        getContentPane().add(ivaPanel, new AbsoluteConstraints(0, 0, 360, 234));

        pack();
    }

    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == editButton)
            onEdit(e);
        else if (e.getSource() == saveButton)
            onSave(e);
        else if (e.getSource() == cancelButton)
            onCancel(e);
    }
    
    /**
     * Re-reads the stored rates, which replaces the typed values and returns to view mode.
     */
    private void onCancel(ActionEvent e) {
        loadRates();
    }
    
    /**
     * Each field must pass Validador.esPorcentaje with at most two decimals before anything is
     * saved, so an invalid honorarios value also stops the IVA save.
     */
    private void onSave(ActionEvent e) {
        // IVA
        if (!Validador.esPorcentaje(ivaField.getText(), 2, false, false))
        {
            UtilI.showMessage( this,
                                          "Ingrese un porcentaje correcto de IVA (por ejemplo, 19,5). " +
                                          "Máximo 2 decimales.");
            return;
        }
        BigDecimal ivaRate = Util.toBigDecimal(ivaField.getText());
        
        // imp. honorarios
        if (!Validador.esPorcentaje(honorariosField.getText(), 2, false, false))
        {
            UtilI.showMessage( this,
                                          "Ingrese un porcentaje correcto de Impuesto a Honorarios (por ejemplo, 10). " +
                                          "Máximo 2 decimales.");
            return;
        }
        BigDecimal honorariosRate = Util.toBigDecimal(honorariosField.getText());

        // guardar
        try {
            // The IVA rate is sent first; if the honorarios call then throws, the first value has
            // already been sent, the error is shown and the dialog stays in modify mode.
            AppContext.CatalogService.saveIvaRate(AppContext.Session, ivaRate);
            AppContext.CatalogService.saveHonorariosRate(AppContext.Session, honorariosRate);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // actualizar los valores en memoria global
        DocumentTypes.ivaRate = ivaRate;
        // The static DocumentTypes copies change only after both saves succeed, so other client
        // code reading them picks up the new rates without a reload.
        DocumentTypes.honorariosRate = honorariosRate;
        mode = 2;
        updateControls();
    }
    
    /**
     * Makes both fields editable and puts the cursor in the IVA field.
     */
    private void onEdit(ActionEvent e) {
        mode = 4;
        updateControls();
        ivaField.requestFocus();
    }

    private JButton cancelButton;
    private JButton saveButton;
    private JButton editButton;
    private JLabel grossNoteLabel;
    private JLabel ivaPercentLabel;
    private JLabel honorariosLabel;
    private JLabel honorariosPercentLabel;
    private JLabel netNoteLabel;
    private JPanel ivaPanel;
    private JPanel buttonPanel;
    private JLabel ivaLabel;
    private JLabel warningLabel;
    private JTextField honorariosField;
    private JTextField ivaField;

}
