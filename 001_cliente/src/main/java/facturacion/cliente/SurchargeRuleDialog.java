/*
 * Edits a surcharge rule in a modal dialog that shows itself from its constructor: a day type, a
 * start and end time entered as separate hour and minute fields, and a percentage. A non-null
 * original pre-fills every control, while null opens a blank form. Pressing Enter in the end
 * minute or percentage field, or clicking Aceptar, runs validateAndSave. That method builds a new
 * SurchargeRule, so the original is never modified, and stores it in result only after every check
 * passes. Cancel and window close leave result null, which getResult returns.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SurchargeRuleDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * Held as an Object and cast back in getResult. It stays null until a rule passes validation.
     */
    private Object result;
    private JButton acceptButton;
    private JButton cancelButton;
    private JComboBox dayTypeCombo;
    private JLabel arrowLabel;
    private JLabel colonLabel;
    private JLabel colonLabel2;
    private JLabel dayTypeLabel;
    private JLabel surchargeLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField endHourField;
    private JTextField startHourField;
    private JTextField endMinuteField;
    private JTextField startMinuteField;
    private JTextField surchargeField;

    public SurchargeRuleDialog(javax.swing.JDialog parent, boolean modal, facturacion.ent.SurchargeRule original) {
        super(parent, modal);
        initComponents();

        if (original != null) {
            // dayType 1 selects Día Hábil and 2 selects Sábado. Any other value, not only 3,
            // selects Domingo.
            if (original.dayType == 1) {
                dayTypeCombo.setSelectedIndex(0);
            } else if (original.dayType == 2) {
                dayTypeCombo.setSelectedIndex(1);
            } else {
                dayTypeCombo.setSelectedIndex(2);
            }
            startHourField.setText("" + original.startTime.hora);
            startMinuteField.setText("" + original.startTime.minuto);
            endHourField.setText("" + original.endTime.hora);
            endMinuteField.setText("" + original.endTime.minuto);
            reutil.UtilI.setDecimal(this.surchargeField, original.percent);
        }

        reutil.UtilI.showWindow(this);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        startHourField = new JTextField();
        JLabel startHourLabel = new JLabel();
        startMinuteField = new JTextField();
        JLabel endHourLabel = new JLabel();
        endHourField = new JTextField();
        endMinuteField = new JTextField();
        arrowLabel = new JLabel();
        colonLabel = new JLabel();
        colonLabel2 = new JLabel();
        dayTypeCombo = new JComboBox<>();
        dayTypeLabel = new JLabel();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        surchargeLabel = new JLabel();
        surchargeField = new JTextField();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese el Lapso de tiempo");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        // Only endMinuteField and surchargeField get action listeners, so pressing Enter in the
        // start fields or the end hour field does nothing.
        mainPanel.add(startHourField, new AbsoluteConstraints(20, 90, 30, -1));
        startHourLabel.setText("Hora Inicio (H-M)");
        mainPanel.add(startHourLabel, new AbsoluteConstraints(20, 70, -1, -1));
        mainPanel.add(startMinuteField, new AbsoluteConstraints(70, 90, 30, -1));
        endHourLabel.setText("Hora Término (H-M)");
        mainPanel.add(endHourLabel, new AbsoluteConstraints(160, 70, -1, -1));
        mainPanel.add(endHourField, new AbsoluteConstraints(160, 90, 30, -1));
        endMinuteField.addActionListener(this);
        mainPanel.add(endMinuteField, new AbsoluteConstraints(210, 90, 30, -1));
        arrowLabel.setText("->");
        mainPanel.add(arrowLabel, new AbsoluteConstraints(130, 90, -1, -1));
        colonLabel.setText(":");
        mainPanel.add(colonLabel, new AbsoluteConstraints(60, 90, -1, -1));
        colonLabel2.setText(":");
        mainPanel.add(colonLabel2, new AbsoluteConstraints(200, 90, -1, -1));
        // A DefaultComboBoxModel built from an array selects its first item. A new rule therefore
        // defaults to Día Hábil, and the combo always has a selection.
        dayTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Día Hábil", "Sábado", "Domingo"}));
        mainPanel.add(dayTypeCombo, new AbsoluteConstraints(20, 40, 140, -1));
        dayTypeLabel.setText("Tipo de Día");
        mainPanel.add(dayTypeLabel, new AbsoluteConstraints(20, 20, -1, -1));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(9, 207, 252, 36));
        surchargeLabel.setText("% Recargo");
        mainPanel.add(surchargeLabel, new AbsoluteConstraints(18, 117, -1, -1));
        surchargeField.addActionListener(this);
        mainPanel.add(surchargeField, new AbsoluteConstraints(18, 135, 54, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 270, 252));
        pack();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == endMinuteField) {
            onEndMinuteEntered(evt);
        } else if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == surchargeField) {
            onSurchargeEntered(evt);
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

    private void onEndMinuteEntered(ActionEvent evt) {
        validateAndSave();
    }

    private void onCancel(ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    private void validateAndSave() {
        // esHora checks both hour-minute pairs before any parsing, so the parseInt calls below
        // only receive text it accepted.
        if (!reutil.UtilFechas.esHora(startHourField.getText(), startMinuteField.getText()) ||
                !reutil.UtilFechas.esHora(endHourField.getText(), endMinuteField.getText())) {
            reutil.UtilI.showMessage(this, "Ingrese horas válidas.");
            return;
        }

        facturacion.ent.SurchargeRule surcharge = new facturacion.ent.SurchargeRule();
        // Combo index 0, 1 and 2 maps to dayType 1, 2 and 3, the reverse of the constructor's
        // mapping.
        if (dayTypeCombo.getSelectedIndex() == 0) {
            surcharge.dayType = 1;
        } else if (dayTypeCombo.getSelectedIndex() == 1) {
            surcharge.dayType = 2;
        } else if (dayTypeCombo.getSelectedIndex() == 2) {
            surcharge.dayType = 3;
        }
        // Seconds are always 0 because the dialog has no seconds field.
        surcharge.startTime = new reutil.Hora(Integer.parseInt(startHourField.getText()),
                Integer.parseInt(startMinuteField.getText()), 0);
        surcharge.endTime = new reutil.Hora(Integer.parseInt(endHourField.getText()),
                Integer.parseInt(endMinuteField.getText()), 0);

        // The test uses <=, so a start and end that are equal are rejected as well.
        if (surcharge.endTime.getSegundos() <= surcharge.startTime.getSegundos()) {
            reutil.UtilI.showMessage(this, "Indique un correcto LAPSO DE TIEMPO");
            return;
        }

        // The percentage must pass esBD with 2 as its last argument, which matches the two-decimal
        // limit in the message. It is checked after the times, so time errors are reported first.
        if (!reutil.Validador.esBD(surchargeField.getText(), 0L, false, 2)) {
            reutil.UtilI.showMessage(this, "Indique correcto % recargo, máximo 2 decimales.");
            surchargeField.requestFocus();
            return;
        }
        surcharge.percent = reutil.UtilI.getDecimal(surchargeField);

        // result is set only here, after every check, and it holds a freshly built rule rather
        // than the caller's original.
        this.result = surcharge;
        this.setVisible(false);
        this.dispose();
    }

    private void onAccept(ActionEvent evt) {
        validateAndSave();
    }

    /**
     * Returns null if the dialog was cancelled or closed without a successful accept. Otherwise it
     * returns the newly built rule.
     */
    public facturacion.ent.SurchargeRule getResult() {
        return (facturacion.ent.SurchargeRule) result;
    }

    /**
     * Closing the window is handled the same way as cancelling.
     */
    private void onWindowClosing(WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    private void onSurchargeEntered(ActionEvent evt) {
        validateAndSave();
    }

}
