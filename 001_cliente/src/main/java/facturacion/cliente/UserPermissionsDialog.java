/*
 * Shows and edits the two settings labelled Verificar Estación and Verificar Horarios de Conexión,
 * held by AppContext.AuthService. loadValues reads both flags and enters viewing mode; Modificar
 * enables the two checkboxes, Guardar writes both in one setOpcionesPermisos call, and Cancelar
 * rereads them. With no text input, saving has no validation step, and updateControls alone maps
 * editState to widget states.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

/**
 * Listens to its own three buttons and dispatches by event source.
 */
public class UserPermissionsDialog extends JDialog implements ActionListener {

    // 2 while viewing, 4 while editing
    private int editState = 1;
    private JButton cancelButton;
    private JButton saveButton;
    private JButton modifyButton;
    private JCheckBox stationCheckCheckbox;
    private JCheckBox scheduleCheck;
    private JLabel noteLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;

    /**
     * The checkboxes must exist before loadValues sets them, and the window is shown only after
     * loading.
     */
    public UserPermissionsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        loadValues();
        UtilI.showWindow(this);
    }

    /**
     * Both reads finish before any checkbox changes, so a failure shows the error and leaves the
     * form and editState as they were.
     */
    private void loadValues() {
        int stationCheckValue, scheduleCheckValue;
        try {
            stationCheckValue = AppContext.AuthService.getVerificarEstacion(AppContext.Session);
            scheduleCheckValue = AppContext.AuthService.getVerificarHorario(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // A flag shows checked only for a stored value of exactly 1; any other value shows
        // unchecked and is saved back as 0.
        stationCheckCheckbox.setSelected(stationCheckValue == 1);
        scheduleCheck.setSelected(scheduleCheckValue == 1);
        editState = 2;
        updateControls();
    }

    /**
     * The checkboxes, Guardar and Cancelar work only in editing state 4; Modificar only in viewing
     * state 2.
     */
    private void updateControls() {
        stationCheckCheckbox.setEnabled(editState == 4);
        scheduleCheck.setEnabled(editState == 4);
        modifyButton.setEnabled(editState == 2);
        saveButton.setEnabled(editState == 4);
        cancelButton.setEnabled(editState == 4);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        stationCheckCheckbox = new JCheckBox();
        scheduleCheck = new JCheckBox();
        noteLabel = new JLabel();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Opciones de Permisos de Usuario");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        buttonPanel.setLayout(new FlowLayout(1, 12, 5));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        // The button row sits at y 135 across the full 315-pixel width of mainPanel.
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 135, 315, 36));

        // The station checkbox is placed below scheduleCheck, at y 54 against 27; the asterisk in
        // its text ties it to noteLabel.
        stationCheckCheckbox.setText("Verificar Estación(*)");
        mainPanel.add(stationCheckCheckbox, new AbsoluteConstraints(36, 54, -1, -1));

        scheduleCheck.setText("Verificar Horarios de Conexión");
        mainPanel.add(scheduleCheck, new AbsoluteConstraints(36, 27, -1, -1));

        noteLabel.setText("(*) Sólo si los computadores usan IP fija.");
        mainPanel.add(noteLabel, new AbsoluteConstraints(18, 99, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 315, 180));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == modifyButton) onModify(ev);
        else if (ev.getSource() == saveButton) onSave(ev);
        else if (ev.getSource() == cancelButton) onCancel(ev);
    }

    /**
     * Rereads the stored flags; on failure the error is shown and the dialog stays in editing
     * mode.
     */
    private void onCancel(ActionEvent ev) {
        loadValues();
    }

    /**
     * Each checkbox maps to 1 when checked and 0 otherwise; the service call takes the station
     * flag before the schedule flag. On error the dialog stays in editing mode.
     */
    private void onSave(ActionEvent ev) {
        int stationOptionValue = 0;
        if (stationCheckCheckbox.isSelected()) stationOptionValue = 1;
        int scheduleOptionValue = 0;
        if (scheduleCheck.isSelected()) scheduleOptionValue = 1;
        try {
            AppContext.AuthService.setOpcionesPermisos(AppContext.Session, stationOptionValue, scheduleOptionValue);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Back to viewing without rereading, since the checkboxes already show the saved state.
        editState = 2;
        updateControls();
    }

    private void onModify(ActionEvent ev) {
        editState = 4;
        updateControls();
    }
}
