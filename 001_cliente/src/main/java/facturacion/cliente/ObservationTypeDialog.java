/*
 * Swing dialog that maintains observation-type records, each with a short name, a description, an
 * active flag and a character of positive, negative or neutral, stored through
 * AppContext.DataAccess with AppContext.Session. The integer mode sets the form state: 1 empty, 2
 * a stored record shown, 3 adding, 4 editing. Handlers load or save item, set mode and call
 * updateButtons, which enables the inputs and buttons for that state. loadRecord and save
 * translate between the three radio buttons and the Util.POSITIVE, NEGATIVE and NEUTRAL constants.
 * With closeWhenDone the dialog opens in add mode, disposes itself after the first successful save
 * and exposes the record through getResult.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Util;
import reutil.UtilI;

public class ObservationTypeDialog extends JDialog implements ActionListener, WindowListener {

    // estado - modo (ver cada uno en su OnEvent)
    private int mode;

    // current item (update, save)
    private facturacion.ent.ObservationType item;

    /**
     * One-shot add mode; only the JDialog constructor can set it.
     */
    private boolean closeWhenDone;
    /**
     * Last successfully saved record; null until a save succeeds.
     */
    private Object result;

    public ObservationTypeDialog(JFrame owner, boolean modal) {
        super(owner, modal);

        // Opened from a frame, the dialog starts blank, loads no record and stays open after
        // saves.
        initialize(-1, false);
    }

    public ObservationTypeDialog(JDialog owner, boolean modal, int idSale, boolean closeWhenDone) {
        super(owner, modal);
        initialize(idSale, closeWhenDone);
    }

    private void initialize(int idSale, boolean closeWhenDone) {
        buildUi();

        // Set before onNew and updateButtons, which both depend on it.
        this.closeWhenDone = closeWhenDone;
        loadRecord(idSale);
        // A failed fetch leaves item at its initial null, so the form then starts in the empty
        // mode 1.
        if (idSale != -1 && item != null) {
            mode = 2;
        } else {
            mode = 1;
        }

        // closeWhenDone drops any loaded record and starts a new one in mode 3, which keeps
        // updateButtons from closing the dialog.
        if (closeWhenDone) {
            onNew(null);
        }

        updateButtons();
        UtilI.showWindow(this);
    }

    private void updateButtons() {
        // in closeWhenDone mode the dialog closes as soon as it leaves add mode
        if (closeWhenDone && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }

        // Search and add are usable only when no add or edit is pending.
        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);

        cancelButton.setEnabled(mode == 3 || mode == 4);
        // Edit and delete need a stored record on screen, that is mode 2.
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2);

        // Every input, including the three radio buttons, is editable only while adding or
        // editing.
        activeCheck.setEnabled(mode == 3 || mode == 4);
        shortNameField.setEditable(mode == 3 || mode == 4);
        descriptionField.setEditable(mode == 3 || mode == 4);
        positiveRadio.setEnabled(mode == 3 || mode == 4);
        negativeRadio.setEnabled(mode == 3 || mode == 4);
        neutralRadio.setEnabled(mode == 3 || mode == 4);
    }

    private void loadRecord(int idSale) {
        // -1 resets the form: a fresh ObservationType, empty texts, the active box off and neutral
        // as the default character.
        if (idSale == -1) {
            item = new facturacion.ent.ObservationType();

            activeCheck.setSelected(false);
            shortNameField.setText("");
            descriptionField.setText("");
            neutralRadio.setSelected(true);

            return;
        }

        try {
            item = facturacion.app.AppContext.DataAccess.getObservationType(facturacion.app.AppContext.Session, idSale);
        } catch (Exception ex) {
            // A failed fetch shows the error and leaves item and the fields as they were.
            UtilI.showError(this, ex);
            return;
        }

        // copy data
        activeCheck.setSelected(item.status == 0);
        shortNameField.setText(item.shortName);
        descriptionField.setText(item.description);
        // Any character other than Util.POSITIVE or Util.NEGATIVE shows as neutral; saving that
        // record then writes Util.NEUTRAL.
        if (item.character == Util.POSITIVE) positiveRadio.setSelected(true);
        else if (item.character == Util.NEGATIVE) negativeRadio.setSelected(true);
        else neutralRadio.setSelected(true);
    }

    private void buildUi() {
        typeGroup = new ButtonGroup();
        mainPanel = new JPanel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeCheck = new JCheckBox();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        characterLabel = new JLabel();
        characterPanel = new JPanel();
        positiveRadio = new JRadioButton();
        negativeRadio = new JRadioButton();
        neutralRadio = new JRadioButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Tipos de Observación en Hoja de Vida");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        // Fixed pixel positions; a -1 width or height means the component's preferred size.
        mainPanel.setLayout(new AbsoluteLayout());

        shortNameLabel.setText("Nombre corto");
        mainPanel.add(shortNameLabel, new AbsoluteConstraints(27, 36, -1, -1));

        // Only the short-name field gets the listener, so Enter saves from there but not from the
        // description field.
        shortNameField.addActionListener(this);
        mainPanel.add(shortNameField, new AbsoluteConstraints(126, 36, 135, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 5));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 144, 504, 36));

        activeCheck.setText("Activo");
        mainPanel.add(activeCheck, new AbsoluteConstraints(432, 9, -1, -1));

        descriptionLabel.setText("Descripción");
        mainPanel.add(descriptionLabel, new AbsoluteConstraints(27, 63, -1, -1));

        mainPanel.add(descriptionField, new AbsoluteConstraints(126, 63, 324, -1));

        characterLabel.setText("Carácter");
        mainPanel.add(characterLabel, new AbsoluteConstraints(27, 90, -1, -1));

        // The radio buttons sit left-aligned in characterPanel with no vertical gap.
        characterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        // Adding the three radios to typeGroup makes them mutually exclusive; neutral starts
        // selected, so one of them is selected from the start.
        typeGroup.add(positiveRadio);
        positiveRadio.setText("positivo");
        characterPanel.add(positiveRadio);

        typeGroup.add(negativeRadio);
        negativeRadio.setText("negativo");
        characterPanel.add(negativeRadio);

        typeGroup.add(neutralRadio);
        neutralRadio.setSelected(true);
        neutralRadio.setText("neutal");
        characterPanel.add(neutralRadio);

        mainPanel.add(characterPanel, new AbsoluteConstraints(117, 90, 315, 36));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 504, 180));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        // A shared listener serves all controls; the event source picks the handler.
        if (e.getSource() == shortNameField) {
            ObservationTypeDialog.this.onNameEnter(e);
        }
        else if (e.getSource() == searchButton) {
            ObservationTypeDialog.this.onSearch(e);
        }
        else if (e.getSource() == deleteButton) {
            ObservationTypeDialog.this.onDelete(e);
        }
        else if (e.getSource() == addButton) {
            ObservationTypeDialog.this.onNew(e);
        }
        else if (e.getSource() == editButton) {
            ObservationTypeDialog.this.onEdit(e);
        }
        else if (e.getSource() == saveButton) {
            ObservationTypeDialog.this.onSave(e);
        }
        else if (e.getSource() == cancelButton) {
            ObservationTypeDialog.this.onCancel(e);
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing from the title bar hides and disposes the dialog without saving.
        if (e.getSource() == this) {
            ObservationTypeDialog.this.closeDialog(e);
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

    private void onNameEnter(ActionEvent e) {
        // Enter saves only while the short name is editable, which is in modes 3 and 4.
        if (shortNameField.isEditable()) {
            save();
        }
    }

    private void onSearch(ActionEvent e) {
        // search records
        ObservationTypeDialog2 dlgSearch = new ObservationTypeDialog2(this, true);

        // user cancelled
        if (dlgSearch.getSelectedItem() == null) {
            return;
        }

        // getSelectedItem returns the typed record here, so its id is read directly and the record
        // is fetched again from the store.
        loadRecord(dlgSearch.getSelectedItem().id);

        mode = 2;
        updateButtons();
    }

    private void onNew(ActionEvent e) {
        // Starts from the blank state of loadRecord(-1), including the neutral character.
        loadRecord(-1);

        // a new or blank record shows the active checkbox checked by default
        activeCheck.setSelected(true);

        mode = 3;
        updateButtons();

        // Focus goes to the short name, so Enter there can save at once.
        shortNameField.requestFocus();
    }

    private void onEdit(ActionEvent e) {
        mode = 4;
        updateButtons();
    }

    private void onDelete(ActionEvent e) {
        // The delete runs only after the user confirms.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
        try {
            facturacion.app.AppContext.DataAccess.deleteObservationType(facturacion.app.AppContext.Session, item.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After a successful delete the form is blank in mode 1; on failure the record and the
        // mode are kept.
        loadRecord(-1);

        mode = 1;
        updateButtons();
    }

    private void onCancel(ActionEvent e) {
        // Cancelling an edit restores the stored record; cancelling an add clears the form.
        if (mode == 4) {
            loadRecord(item.id);
            mode = 2;
        } else {
            loadRecord(-1);
            mode = 1;
        }
        updateButtons();
    }

    private void onSave(ActionEvent e) {
        save();
    }

    private void save() {
        // Pending edits are committed before the fields are read.
        UtilI.commitEdits(this);
        // Only the short name is required; an empty description is saved as it is.
        if (shortNameField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar un NOMBRE.");
            return;
        }

        // A ticked box gives status 0, an unticked one gives 1.
        item.status = 0;
        if (!activeCheck.isSelected()) item.status = 1;

        item.shortName = shortNameField.getText();
        item.description = descriptionField.getText();

        // POSITIVE is the fallback: when neither the negative nor the neutral radio is selected,
        // the positive one is the selection in typeGroup, so both checks below fail and POSITIVE
        // is kept.
        item.character = Util.POSITIVE;
        if (negativeRadio.isSelected()) item.character = Util.NEGATIVE;
        else if (neutralRadio.isSelected()) item.character = Util.NEUTRAL;

        try {
            // Mode 3 inserts the record and stores the new id on item, so later saves of the same
            // record update it; mode 4 updates the existing record.
            if (mode == 3) {
                item.id = facturacion.app.AppContext.DataAccess.addObservationType(facturacion.app.AppContext.Session, item);
            } else {
                facturacion.app.AppContext.DataAccess.updateObservationType(facturacion.app.AppContext.Session, item);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Set only after the store call succeeds; on failure the mode and the typed values stay.
        result = item;

        mode = 2;
        // With closeWhenDone set, this call closes the dialog because mode is no longer 3.
        updateButtons();
    }

    /**
     * Returns the last saved ObservationType object, or null if nothing was saved.
     */
    public Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent e) {
        // Same effect as a title-bar close: the dialog is hidden and released without saving.
        setVisible(false);
        dispose();
    }

    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private ButtonGroup typeGroup;
    private JButton saveButton;
    private JButton editButton;
    private JCheckBox activeCheck;
    private JLabel shortNameLabel;
    private JLabel descriptionLabel;
    private JLabel characterLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel characterPanel;
    private JRadioButton negativeRadio;
    private JRadioButton neutralRadio;
    private JRadioButton positiveRadio;
    private JTextField descriptionField;
    private JTextField shortNameField;
}
