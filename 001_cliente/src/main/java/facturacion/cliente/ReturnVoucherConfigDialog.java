/*
 * Edits and saves the print layout for return vouchers. The layout includes the title text,
 * position and size, font, sheet orientation and dimensions, offsets, the text printed before and
 * after the details, uppercase details, and the total height. The constructor builds the widgets
 * and fills the two combos. It then loads the settings object from the catalog service and shows
 * it read-only. The mode field drives which controls are usable. Edit switches to editing. Save
 * validates every field, writes the values back into the same settings object and sends it to the
 * service. Cancel reloads from the service, which discards unsaved edits. Every change of mode or
 * orientation ends in updateEnabledState.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for all three buttons and both orientation radios. The event methods
 * route each event by comparing its source with the widget fields.
 */
public class ReturnVoucherConfigDialog extends JDialog implements ActionListener, ItemListener {

    // 2 = viewing, 4 = editing
    private int mode = 1;
    /**
     * Holds the object returned by the last successful load. saveSettings writes into this same
     * instance and passes it back to the service. It stays null if the first load fails, and in
     * that case mode stays 1, so the save button is never enabled.
     */
    private facturacion.ent.PageMetrics settings = null;

    /**
     * Both combos are filled before loadSettings runs, so that its setSelectedItem calls can find
     * a matching entry.
     */
    public ReturnVoucherConfigDialog(JFrame screen, boolean modal) {
        super(screen, modal);
        buildLayout();

        fontCombo.addItem("Arial");
        fontCombo.addItem("Helvetica");
        fontCombo.addItem("MS Sans Serif");
        fontCombo.addItem("Tahoma");
        fontCombo.addItem("Times New Roman");

        // Sizes 8 to 24 are listed as two-digit strings: 8 becomes "08" and 12 stays "12".
        // loadSettings pads the stored size the same way so the strings match. On save,
        // Integer.parseInt("08") turns the choice back into 8.
        for (int i = 8; i <= 24; i++) {
            String s = "" + i;
            if (i < 10) {
                s = "0" + s;
            }
            sizeCombo.addItem(s);
        }

        loadSettings();
        UtilI.showWindow(this);
    }


    /**
     * If the service call throws, the error is shown and the fields and mode are left as they
     * were. A failed first load keeps mode 1, where updateEnabledState disables every control,
     * including the edit button.
     */
    private void loadSettings() {
        try {
            this.settings = facturacion.app.AppContext.CatalogService.loadReturnVoucherConfig(facturacion.app.AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            updateEnabledState();
            return;
        }

        titleField.setText(this.settings.title);

        // setIntField shows a stored 0 as an empty field, and readIntField reads an empty field
        // back as 0.
        setIntField(positionXField, this.settings.titleX);
        setIntField(positionYField, this.settings.titleY);

        // Any orientation other than 1 selects the vertical radio. Selecting a radio fires
        // itemStateChanged, whose handler overwrites the sheet fields. That is why the sheet width
        // and height are written after this step: the stored values must win.
        if (this.settings.orientation == 1) {
            horizontalRadio.setSelected(true);
        } else {
            verticalRadio.setSelected(true);
        }

        textBeforeArea.setText(Util.toDisplayText(this.settings.textBefore));
        textAfterArea.setText(Util.toDisplayText(this.settings.textAfter));

        // Unlike the fields filled through setIntField, this one shows 0 as "0" rather than
        // leaving it blank.
        totalHeightField.setText("" + this.settings.totalHeight);

        setIntField(porteHorizontalField, this.settings.sheetWidth);
        setIntField(porteVerticalField, this.settings.sheetHeight);

        setIntField(adjustXField, this.settings.adjustX);
        setIntField(adjustYField, this.settings.adjustY);

        // JComboBox leaves the current selection unchanged when the item is not in its list. A
        // font name outside the five listed, or a size outside 8 to 24, therefore shows whatever
        // was selected before.
        fontCombo.setSelectedItem(this.settings.fontName);
        if (this.settings.fontSize < 10) {
            sizeCombo.setSelectedItem("0" + this.settings.fontSize);
        } else {
            sizeCombo.setSelectedItem("" + this.settings.fontSize);
        }

        uppercaseCheckBox.setSelected(this.settings.uppercaseDetails == 1);

        // Viewing mode is entered only after every field has been filled from a successful load.
        this.mode = 2;

        updateEnabledState();
    }


    /**
     * Mode 4 unlocks the inputs, save and cancel, while mode 2 unlocks only the edit button. Any
     * other mode, such as the initial 1, locks everything. Only the sheet field matching the
     * chosen orientation is editable: width when horizontal, height when vertical. The other field
     * holds the fixed 216 set by the orientation handlers.
     */
    private void updateEnabledState() {

        fontCombo.setEnabled(this.mode == 4);
        sizeCombo.setEnabled(this.mode == 4);
        uppercaseCheckBox.setEnabled(this.mode == 4);

        titleField.setEditable(this.mode == 4);

        positionXField.setEditable(this.mode == 4);
        positionYField.setEditable(this.mode == 4);

        textBeforeArea.setEditable(this.mode == 4);
        textAfterArea.setEditable(this.mode == 4);

        totalHeightField.setEditable(this.mode == 4);

        horizontalRadio.setEnabled(this.mode == 4);
        verticalRadio.setEnabled(this.mode == 4);

        porteHorizontalField.setEditable(this.mode == 4 && this.horizontalRadio.isSelected());
        porteVerticalField.setEditable(this.mode == 4 && this.verticalRadio.isSelected());

        adjustXField.setEditable(this.mode == 4);
        adjustYField.setEditable(this.mode == 4);

        editButton.setEnabled(this.mode == 2);
        saveButton.setEnabled(this.mode == 4);
        cancelButton.setEnabled(this.mode == 4);
    }



    /**
     * Places every widget at fixed pixel coordinates with AbsoluteLayout and wires the listeners.
     * Because both radios are in orientationGroup, selecting one deselects the other, and item
     * events fire for both.
     */
    private void buildLayout() {
      extraButtonGroup = new ButtonGroup();
      orientationGroup = new ButtonGroup();
      spareButtonGroup = new ButtonGroup();
      mainPanel = new JPanel();
      tabbedPane = new JTabbedPane();
      generalPanel = new JPanel();
      titlePanel = new JPanel();
      sizeLabel = new JLabel();
      sizeCombo = new JComboBox();
      positionLabel = new JLabel();
      positionXField = new JTextField();
      positionYField = new JTextField();
      titleLabel = new JLabel();
      titleField = new JTextField();
      fontPanel = new JPanel();
      styleLabel = new JLabel();
      fontCombo = new JComboBox();
      sheetPanel = new JPanel();
      porteLabel = new JLabel();
      porteHorizontalField = new JTextField();
      porteVerticalField = new JTextField();
      adjustLabel = new JLabel();
      adjustXField = new JTextField();
      adjustYField = new JTextField();
      horizontalRadio = new JRadioButton();
      verticalRadio = new JRadioButton();
      orientationLabel = new JLabel();
      detailsPanel = new JPanel();
      textBeforePanel = new JPanel();
      textBeforeScroll = new JScrollPane();
      textBeforeArea = new JTextArea();
      textAfterPanel = new JPanel();
      textAfterScroll = new JScrollPane();
      textAfterArea = new JTextArea();
      uppercaseCheckBox = new JCheckBox();
      totalHeightLabel = new JLabel();
      totalHeightField = new JTextField();
      pageNoteLabel = new JLabel();
      buttonPanel = new JPanel();
      editButton = new JButton();
      saveButton = new JButton();
      cancelButton = new JButton();

      getContentPane().setLayout(new AbsoluteLayout());

      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Configuración de Impresión de Vales de Devolución");
      mainPanel.setLayout(new AbsoluteLayout());

      generalPanel.setLayout(new AbsoluteLayout());

      titlePanel.setLayout(new AbsoluteLayout());

      titlePanel.setBorder(BorderFactory.createTitledBorder(null, "Título del documento", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      sizeLabel.setText("Tamaño");
      titlePanel.add(sizeLabel, new AbsoluteConstraints(27, 90, -1, -1));
      titlePanel.add(sizeCombo, new AbsoluteConstraints(117, 90, 45, -1));

      positionLabel.setText("Posición (mm)");
      titlePanel.add(positionLabel, new AbsoluteConstraints(27, 63, -1, -1));

      positionXField.setHorizontalAlignment(SwingConstants.RIGHT);
      titlePanel.add(positionXField, new AbsoluteConstraints(117, 63, 45, -1));

      positionYField.setHorizontalAlignment(SwingConstants.RIGHT);
      titlePanel.add(positionYField, new AbsoluteConstraints(171, 63, 45, -1));

      titleLabel.setText("Título");
      titlePanel.add(titleLabel, new AbsoluteConstraints(27, 36, -1, -1));
      titlePanel.add(titleField, new AbsoluteConstraints(117, 36, 207, -1));

      generalPanel.add(titlePanel, new AbsoluteConstraints(126, 18, 351, 135));

      fontPanel.setLayout(new AbsoluteLayout());

      fontPanel.setBorder(BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      styleLabel.setText("Estilo");
      fontPanel.add(styleLabel, new AbsoluteConstraints(36, 27, -1, -1));
      fontPanel.add(fontCombo, new AbsoluteConstraints(108, 27, 171, -1));

      generalPanel.add(fontPanel, new AbsoluteConstraints(135, 324, 324, 63));

      sheetPanel.setLayout(new AbsoluteLayout());

      sheetPanel.setBorder(BorderFactory.createTitledBorder("Hoja"));
      porteLabel.setText("Porte (mm)");
      sheetPanel.add(porteLabel, new AbsoluteConstraints(27, 90, -1, -1));

      porteHorizontalField.setHorizontalAlignment(SwingConstants.RIGHT);
      sheetPanel.add(porteHorizontalField, new AbsoluteConstraints(108, 90, 45, -1));

      porteVerticalField.setHorizontalAlignment(SwingConstants.RIGHT);
      sheetPanel.add(porteVerticalField, new AbsoluteConstraints(162, 90, 45, -1));

      adjustLabel.setText("Ajuste X, Y");
      sheetPanel.add(adjustLabel, new AbsoluteConstraints(27, 117, -1, -1));

      adjustXField.setHorizontalAlignment(SwingConstants.RIGHT);
      sheetPanel.add(adjustXField, new AbsoluteConstraints(108, 117, 45, -1));

      adjustYField.setHorizontalAlignment(SwingConstants.RIGHT);
      sheetPanel.add(adjustYField, new AbsoluteConstraints(162, 117, 45, -1));

      orientationGroup.add(horizontalRadio);
      horizontalRadio.setText("Horizontal");
      horizontalRadio.addItemListener(this);

      sheetPanel.add(horizontalRadio, new AbsoluteConstraints(126, 54, -1, -1));

      orientationGroup.add(verticalRadio);
      verticalRadio.setText("Vertical");
      verticalRadio.addItemListener(this);

      sheetPanel.add(verticalRadio, new AbsoluteConstraints(54, 54, -1, -1));

      orientationLabel.setText("Imprimir en Orientación :");
      sheetPanel.add(orientationLabel, new AbsoluteConstraints(27, 27, -1, -1));

      generalPanel.add(sheetPanel, new AbsoluteConstraints(180, 162, 243, 153));

      tabbedPane.addTab("General", generalPanel);

      detailsPanel.setLayout(new AbsoluteLayout());

      textBeforePanel.setLayout(new BorderLayout());

      textBeforePanel.setBorder(BorderFactory.createTitledBorder("Texto ANTES de detalles :"));
      textBeforeArea.setFont(new Font("Courier", 0, 12));
      textBeforeArea.setLineWrap(true);
      textBeforeScroll.setViewportView(textBeforeArea);

      textBeforePanel.add(textBeforeScroll, "Center");

      detailsPanel.add(textBeforePanel, new AbsoluteConstraints(9, 18, 549, 144));

      textAfterPanel.setLayout(new BorderLayout());

      textAfterPanel.setBorder(BorderFactory.createTitledBorder("Texto DESPUÉS de detalles y totales :"));
      textAfterArea.setFont(new Font("Courier", 0, 12));
      textAfterArea.setLineWrap(true);
      textAfterScroll.setViewportView(textAfterArea);

      textAfterPanel.add(textAfterScroll, "Center");

      detailsPanel.add(textAfterPanel, new AbsoluteConstraints(9, 171, 549, 144));

      uppercaseCheckBox.setText("Imprimir detalles en Mayúsculas");
      detailsPanel.add(uppercaseCheckBox, new AbsoluteConstraints(18, 324, -1, -1));

      totalHeightLabel.setText("Altura del TOTAL del doc.");
      detailsPanel.add(totalHeightLabel, new AbsoluteConstraints(18, 369, -1, -1));

      totalHeightField.setHorizontalAlignment(SwingConstants.RIGHT);
      detailsPanel.add(totalHeightField, new AbsoluteConstraints(189, 369, 54, -1));

      pageNoteLabel.setText("(suponiendo que todo cabe en 1 página)");
      detailsPanel.add(pageNoteLabel, new AbsoluteConstraints(252, 369, -1, -1));

      tabbedPane.addTab("Detalles y Totales", detailsPanel);

      mainPanel.add(tabbedPane, new AbsoluteConstraints(9, 9, 567, 432));

      // Alignment 2 is FlowLayout.RIGHT, so the buttons sit right-aligned with gaps of 5
      // horizontally and 1 vertically.
      buttonPanel.setLayout(new FlowLayout(2, 5, 1));

      editButton.setText("Modificar");
      editButton.addActionListener(this);

      buttonPanel.add(editButton);

      saveButton.setText("Guardar");
      saveButton.addActionListener(this);

      buttonPanel.add(saveButton);

      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);

      buttonPanel.add(cancelButton);

      mainPanel.add(buttonPanel, new AbsoluteConstraints(171, 450, 405, -1));

      getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 585, 486));

      pack();
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is compared by reference against the button fields, so events from any other
        // source are ignored.
        if (e.getSource() == editButton) {
            onEdit(e);
        } else if (e.getSource() == saveButton) {
            saveSettings(e);
        } else if (e.getSource() == cancelButton) {
            onCancel(e);
        }

    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        // A radio change sends a deselect event to one handler and a select event to the other.
        // Each handler swaps values only when its own radio is selected, so exactly one swap
        // happens per change.
        if (e.getSource() == horizontalRadio) {
            onHorizontalChanged(e);
        } else if (e.getSource() == verticalRadio) {
            onVerticalChanged(e);
        }
    }


    // Swaps the sheet dimensions when the orientation changes
    private void onVerticalChanged(ItemEvent e) {
        // Example: when horizontal with width "140" and height "216", choosing vertical sets width
        // to "216" and height to "140". The entered length moves into the field that is now
        // editable.
        if (this.verticalRadio.isSelected()) {
            String x = this.porteHorizontalField.getText();
            this.porteHorizontalField.setText("216");
            this.porteVerticalField.setText(x);
        }
        updateEnabledState();
    }


    /**
     * Mirror of the vertical handler. With width "216" and height "140", choosing horizontal gives
     * width "140" and height "216".
     */
    private void onHorizontalChanged(ItemEvent e) {
        if (this.horizontalRadio.isSelected()) {
            String x = this.porteVerticalField.getText();
            this.porteVerticalField.setText("216");
            this.porteHorizontalField.setText(x);
        }
        updateEnabledState();
    }


    /**
     * Reloads from the service instead of restoring a local copy. On success this drops all
     * unsaved edits and returns to viewing mode. On failure the dialog stays in editing mode.
     */
    private void onCancel(ActionEvent e) {
        loadSettings();
    }


    /**
     * All checks run before the first assignment to settings, so a rejected save leaves the object
     * untouched and the dialog still in editing mode. If the service call fails after the
     * assignments, the in-memory object already holds the new values while the mode stays 4.
     */
    private void saveSettings(ActionEvent e) {

        // Called before any field is read, so the values read below come after this call.
        UtilI.commitEdits(this);

        String title = Util.formatear(this.titleField.getText());
        String before = Util.formatear(this.textBeforeArea.getText());
        String after = Util.formatear(this.textAfterArea.getText());

        if (hasInvalidPair(positionXField, positionYField, "Posición del título")) {
            return;
        }

        // hasInvalidPair accepts two empty position fields, so this separate check is what makes a
        // title position mandatory.
        if (this.positionXField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar la posición del título.");
            return;
        }
        // Uses the same esInt(text, 1) check that hasInvalidPair reports as requiring positive
        // integers. This also guarantees the Integer.parseInt of this field further down succeeds.
        if (!reutil.Validador.esInt(this.totalHeightField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese una altura correcta para el total del documento.");
            return;
        }

        if (hasInvalidPair(porteHorizontalField, porteVerticalField, "Porte")) {
            return;
        }

        // An empty adjustment is allowed and is stored as 0 by readIntField. A non-empty X value
        // must pass esInt with bounds -150 and 150, and Y uses -200 and 200.
        if (this.adjustXField.getText().length() != 0) {
            if (!reutil.Validador.esInt(this.adjustXField.getText(), -150, 150)) {
                UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
                return;
            }
        }

        if (this.adjustYField.getText().length() != 0) {
            if (!reutil.Validador.esInt(this.adjustYField.getText(), -200, 200)) {
                UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
                return;
            }
        }

        // The stored encoding is 1 for horizontal and 0 for vertical, which matches how
        // loadSettings reads it back.
        this.settings.orientation = 0;
        if (this.horizontalRadio.isSelected()) {
            this.settings.orientation = 1;
        }

        this.settings.sheetWidth = readIntField(porteHorizontalField);
        this.settings.sheetHeight = readIntField(porteVerticalField);
        this.settings.adjustX = readIntField(adjustXField);
        this.settings.adjustY = readIntField(adjustYField);
        this.settings.fontName = "" + this.fontCombo.getSelectedItem();
        this.settings.uppercaseDetails = 0;

        if (this.uppercaseCheckBox.isSelected()) {
            this.settings.uppercaseDetails = 1;
        }

        this.settings.title = title;
        this.settings.titleX = readIntField(positionXField);
        this.settings.titleY = readIntField(positionYField);
        // The size combo only holds the two-digit strings built in the constructor, so this parse
        // always receives a number such as "08" or "16".
        this.settings.fontSize = Integer.parseInt("" + this.sizeCombo.getSelectedItem());
        this.settings.textAfter = after;
        this.settings.textBefore = before;
        this.settings.totalHeight = Integer.parseInt(this.totalHeightField.getText());

        try {
            facturacion.app.AppContext.CatalogService.saveReturnVoucherConfig(facturacion.app.AppContext.Session, this.settings);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.mode = 2;
        updateEnabledState();

    }

    /**
     * Returns true, after showing an error, when the pair is partly or wrongly filled. Two empty
     * fields count as valid and are later stored as 0. Example: X = "10" and Y = "" fails because
     * esInt rejects the empty Y, so the message names the label and the save stops.
     */
    private boolean hasInvalidPair(JTextField first, JTextField second, String label) {
        if (first.getText().length() == 0
            && second.getText().length() == 0) {
            return false;
        }

        if (!reutil.Validador.esInt(first.getText(), 1)
            || !reutil.Validador.esInt(second.getText(), 1)) {
            UtilI.showError(this, "Deben haber enteros positivos en " + label);
            return true;
        }
        return false;
    }

    /**
     * Relies on the validation in saveSettings having already rejected non-numeric text. An empty
     * field yields 0, which is the value setIntField shows as blank.
     */
    private int readIntField(JTextField field) {
        if (field.getText().length() == 0) {
            return 0;
        }
        return Integer.parseInt(field.getText());
    }

    /**
     * 0 is displayed as an empty field, so values that were never set appear blank rather than as
     * "0".
     */
    private void setIntField(JTextField field, int value) {
        if (value == 0) {
            field.setText("");
        } else {
            field.setText("" + value);
        }
    }


    /**
     * Only switches mode. The fields keep their current values until they are saved or cancelled.
     */
    private void onEdit(ActionEvent e) {
        this.mode = 4;
        updateEnabledState();
    }




    /**
     * Each widget is created in buildLayout, which the constructor calls before any other method
     * reads these fields.
     */
    private JButton cancelButton;
    private ButtonGroup extraButtonGroup;
    private JButton saveButton;
    private JButton editButton;
    private JComboBox sizeCombo;
    private JComboBox fontCombo;
    private JCheckBox uppercaseCheckBox;
    private JLabel totalHeightLabel;
    private JLabel orientationLabel;
    private JLabel titleLabel;
    private JLabel styleLabel;
    private JLabel sizeLabel;
    private JLabel positionLabel;
    private JLabel adjustLabel;
    private JLabel porteLabel;
    private JLabel pageNoteLabel;
    private JPanel detailsPanel;
    private JPanel buttonPanel;
    private JPanel generalPanel;
    private JPanel titlePanel;
    private JPanel textBeforePanel;
    private JPanel mainPanel;
    private JPanel textAfterPanel;
    private JPanel fontPanel;
    private JPanel sheetPanel;
    private JScrollPane textBeforeScroll;
    private JScrollPane textAfterScroll;
    private JTabbedPane tabbedPane;
    private ButtonGroup spareButtonGroup;
    private ButtonGroup orientationGroup;
    private JRadioButton horizontalRadio;
    private JRadioButton verticalRadio;
    private JTextField adjustXField;
    private JTextField adjustYField;
    private JTextField porteHorizontalField;
    private JTextField porteVerticalField;
    private JTextArea textAfterArea;
    private JTextArea textBeforeArea;
    private JTextField titleField;
    private JTextField positionXField;
    private JTextField positionYField;
    private JTextField totalHeightField;
}
