/*
 * Loads the adjustment-voucher print settings from AppContext.CatalogService into a tabbed Swing
 * dialog, lets the user edit them, and saves them back through the same service. The dialog works
 * as a small state machine kept in the mode field. loadSettings fills the controls and switches to
 * read-only, onModify makes the controls editable, and onSave validates, copies the values into
 * the shared printSettings object and persists it. onCancel reloads from the service.
 * updateControlStates turns the current mode into enabled or editable flags, and every transition
 * calls it afterwards.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.PrintSettings2;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialogo que define la configuracion de impresion de vales de ajuste.
 */
public class PrintConfigDialog8 extends JDialog implements ActionListener, ItemListener {
    /**
     * Mode 1 is the state before any successful load: every control is disabled, including
     * Modificar, so nothing can touch a null printSettings. Mode 2 is read-only with only
     * Modificar enabled, and mode 4 is editing with Guardar, Cancelar and Definir enabled.
     */
    private int mode = 1;	//	2:solo lectura 4:modificable
    /**
     * Holds the one settings object being shown. onSave and onDefineSignatures change it in place,
     * and only loadSettings replaces it.
     */
    private PrintSettings2 printSettings = null;

    private JButton cancelButton;
	private JButton defineSignaturesButton;
    private ButtonGroup extraGroup1;
	private JButton saveButton;
    private JButton modifyButton;
	private JComboBox gridCombo;
    private JComboBox fontCombo;
    private JCheckBox uppercaseCheck;
    private JLabel orientationLabel;
    private JLabel fontLabel;
	private JLabel printAreaLabel;
    private JLabel noteLabel;
	private JLabel gridLabel;
	private JLabel adjustLabel;
    private JLabel paperLabel;
    private JPanel detailsPanel;
    private JPanel buttonPanel;
    private JPanel generalPanel;
	private JPanel signaturesTabPanel;
	private JPanel signaturesPanel;
    private JPanel signatureButtonPanel;
    private JPanel headerPanel;
    private JPanel contentPanel;
    private JPanel footerPanel;
    private JPanel stylePanel;
    private JPanel pageSettingsPanel;
    private JScrollPane headerScroll;
    private JScrollPane footerScroll;
    private JScrollPane signaturesScroll;
    private JTabbedPane tabbedPane;
    private ButtonGroup extraGroup2;
    private ButtonGroup orientationGroup;
    private JRadioButton horizontalRadio;
    private JRadioButton verticalRadio;
    private JTable signaturesTable;
    private JTextField offsetXField;
    private JTextField offsetYField;
	private JTextField paperWidthField;
    private JTextField paperHeightField;
	private JTextArea footerTextArea;
	private JTextArea headerTextArea;
	private JTextField printAreaField;

	/**
	 * Builds the widgets, fills the font list, loads the stored settings, and only then hands the
	 * dialog to UtilI.showWindow.
	 */
	public PrintConfigDialog8(JFrame frame, boolean modal) {
	    super(frame, modal);
	    initComponents();
	    // The fonts must be added before loadSettings. Otherwise setSelectedItem(fontName) would
	    // find no matching item, and a non-editable JComboBox ignores items that are not in its
	    // model.
	    fontCombo.addItem("Helvetica");
	    fontCombo.addItem("MS Sans Serif");
	    fontCombo.addItem("Tahoma");
	    fontCombo.addItem("Times New Roman");
	    loadSettings();
		UtilI.showWindow(this);
	}

    /**
     * Copies each stored value into its control. On success it ends in read-only mode 2.
     */
    private void loadSettings(){

        try {
            printSettings = AppContext.CatalogService.loadAdjustmentPrintSettings(AppContext.Session);
        }
        catch (Exception e) {
            // If loading fails, printSettings and mode are left as they were. On the first load,
            // mode 1 therefore disables everything. On a cancel from mode 4, the dialog stays
            // editable with the previous values.
            UtilI.showError(this, e);
            updateControlStates();
            return;
        }

        /*	Hoja y estilo	*/
        if (printSettings.orientation == 1) horizontalRadio.setSelected(true);
        else verticalRadio.setSelected(true);

		// A blank print-area field means "same as paper height". For example, height 279 and area
		// 279 show blank, while area 140 shows 140. onSave turns a blank back into the paper
		// height.
		printAreaField.setText("");
		if (printSettings.paperHeight != printSettings.printAreaSize) printAreaField.setText(""+printSettings.printAreaSize);

        // The combo index maps to a grid style. Index 0 is style 0, index 1 is
        // ESTILORAYAS_SOLO1RAYA, and every other stored value shows as index 2, which onSave
        // writes back as ESTILORAYAS_NINGUNARAYA.
        if (printSettings.gridStyle == 0) gridCombo.setSelectedIndex(0);
		else if (printSettings.gridStyle == TablaDoc.ESTILORAYAS_SOLO1RAYA) gridCombo.setSelectedIndex(1);
		else gridCombo.setSelectedIndex(2);

		/*	Detalles	*/
		headerTextArea.setText(Util.toDisplayText(printSettings.headerText));
        footerTextArea.setText(Util.toDisplayText(printSettings.footerText));

        // The paper sizes must be set after the orientation radio. Selecting a radio fires
        // itemStateChanged, which swaps and overwrites these two fields, and these lines then put
        // back the stored values.
        paperWidthField.setText(""+printSettings.paperWidth);
        paperHeightField.setText(""+printSettings.paperHeight);
        // Offsets use setIntField, so a stored 0 shows as blank. Paper sizes are written raw, so a
        // 0 paper size shows as "0".
        setIntField(offsetXField, printSettings.offsetX);
        setIntField(offsetYField, printSettings.offsetY);
        // If the stored font is not one of the listed items, the selection stays on the current
        // font. A later save then writes that font instead.
        fontCombo.setSelectedItem(printSettings.fontName);
        uppercaseCheck.setSelected(printSettings.uppercaseDetails == 1);

		fillSignaturesTable();

        mode = 2;
		updateControlStates();
    }

	/**
	 * Every control follows the mode. Editing controls are active only in mode 4, and Modificar
	 * only in mode 2, so in mode 1 nothing can be pressed.
	 */
	private void updateControlStates() {
	    fontCombo.setEnabled(mode == 4);
	    uppercaseCheck.setEnabled(mode == 4);
	    headerTextArea.setEditable(mode == 4);
	    footerTextArea.setEditable(mode == 4);
	    horizontalRadio.setEnabled(mode == 4);
	    verticalRadio.setEnabled(mode == 4);
		printAreaField.setEditable(mode == 4);
        gridCombo.setEnabled(mode == 4);
	    paperWidthField.setEditable(mode == 4);
	    paperHeightField.setEditable(mode == 4);
	    offsetXField.setEditable(mode == 4);
	    offsetYField.setEditable(mode == 4);
		defineSignaturesButton.setEnabled(mode == 4);
	    modifyButton.setEnabled(mode == 2);
	    saveButton.setEnabled(mode == 4);
	    cancelButton.setEnabled(mode == 4);
	}

	/**
	 * Rebuilds the table from printSettings.signatures, one row per entry, with the label in the
	 * first column and the content in the second. It is called after a load and after the
	 * signatures are redefined.
	 */
	private void fillSignaturesTable() {
		Informe reportData = new Informe(new String[]{ "Nombre", "Cargo" });
		for (EtiqCont signature : (Vector<EtiqCont>) printSettings.signatures) {
			Vector row = new Vector();
			row.add(signature.etiqueta);
			row.add(signature.contenido);
			reportData.agregarFila(row);
		}
        // Each column gets half of the width hint, 50 and 50.
        int[] widths = new int[] { 50, 50 };
		UtilI.fillTable(signaturesTable, widths, reportData);
	}

    /**
     * Lays out the three tabs (General, Detalles y Totales and Firmas) and the bottom button row
     * with fixed AbsoluteLayout coordinates. It registers this dialog as listener for the four
     * buttons and the two orientation radios.
     */
    private void initComponents() {
        extraGroup1 = new ButtonGroup();
        orientationGroup = new ButtonGroup();
        extraGroup2 = new ButtonGroup();
        contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        generalPanel = new JPanel();
        stylePanel = new JPanel();
        fontCombo = new JComboBox<String>();
        fontLabel = new JLabel();
        gridLabel = new JLabel();
        gridCombo = new JComboBox<String>();
        pageSettingsPanel = new JPanel();
        paperLabel = new JLabel();
        paperWidthField = new JTextField();
        paperHeightField = new JTextField();
        adjustLabel = new JLabel();
        offsetXField = new JTextField();
        offsetYField = new JTextField();
        horizontalRadio = new JRadioButton();
        verticalRadio = new JRadioButton();
        orientationLabel = new JLabel();
		printAreaLabel = new JLabel();
		printAreaField = new JTextField();
        noteLabel = new JLabel();
        detailsPanel = new JPanel();
        headerPanel = new JPanel();
        headerScroll = new JScrollPane();
        headerTextArea = new JTextArea();
        footerPanel = new JPanel();
        footerScroll = new JScrollPane();
        footerTextArea = new JTextArea();
        uppercaseCheck = new JCheckBox();
		signaturesTabPanel = new JPanel();
        signaturesPanel = new JPanel();
        signaturesScroll = new JScrollPane();
        signaturesTable = new JTable();
        signatureButtonPanel = new JPanel();
		defineSignaturesButton = new JButton();
		buttonPanel = new JPanel();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();


        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuraci\u00f3n de Impresi\u00f3n de Vales de Ajuste");
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        generalPanel.setLayout(new AbsoluteLayout());

        stylePanel.setBorder(BorderFactory.createTitledBorder(null, "Estilo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        stylePanel.setLayout(new AbsoluteLayout());

        stylePanel.add(fontCombo, new AbsoluteConstraints(135, 27, 162, -1));

        fontLabel.setText("Tipo de Letra");
        stylePanel.add(fontLabel, new AbsoluteConstraints(27, 27, -1, -1));

        gridLabel.setText("Cuadriculado");
        stylePanel.add(gridLabel, new AbsoluteConstraints(27, 54, -1, -1));

        // The order of these three labels must match the index-to-style mapping in loadSettings
        // and onSave.
        gridCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"mucho", "poco", "muy poco"}));
        stylePanel.add(gridCombo, new AbsoluteConstraints(135, 54, 99, -1));

        generalPanel.add(stylePanel, new AbsoluteConstraints(135, 261, 324, 90));

        pageSettingsPanel.setBorder(BorderFactory.createTitledBorder(null, "Hoja", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        pageSettingsPanel.setLayout(new AbsoluteLayout());

        paperLabel.setText("Porte (mm)");
        pageSettingsPanel.add(paperLabel, new AbsoluteConstraints(27, 90, -1, -1));

        paperWidthField.setHorizontalAlignment(JTextField.RIGHT);
        pageSettingsPanel.add(paperWidthField, new AbsoluteConstraints(108, 90, 45, -1));

        paperHeightField.setHorizontalAlignment(JTextField.RIGHT);
        pageSettingsPanel.add(paperHeightField, new AbsoluteConstraints(162, 90, 45, -1));

        adjustLabel.setText("Ajuste X, Y");
        pageSettingsPanel.add(adjustLabel, new AbsoluteConstraints(27, 144, -1, -1));

        offsetXField.setHorizontalAlignment(JTextField.RIGHT);
        pageSettingsPanel.add(offsetXField, new AbsoluteConstraints(108, 144, 45, -1));

        offsetYField.setHorizontalAlignment(JTextField.RIGHT);
        pageSettingsPanel.add(offsetYField, new AbsoluteConstraints(162, 144, 45, -1));

        // Both radios share a ButtonGroup, so selecting one deselects the other, and each change
        // fires an ItemEvent for both buttons.
        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        horizontalRadio.addItemListener(this);
        pageSettingsPanel.add(horizontalRadio, new AbsoluteConstraints(126, 54, -1, -1));

        orientationGroup.add(verticalRadio);
        verticalRadio.setText("Vertical");
        verticalRadio.addItemListener(this);
        pageSettingsPanel.add(verticalRadio, new AbsoluteConstraints(54, 54, -1, -1));

        orientationLabel.setText("Imprimir en Orientaci\u00f3n :");
        pageSettingsPanel.add(orientationLabel, new AbsoluteConstraints(27, 27, -1, -1));

		printAreaLabel.setText("Porte \u00e1rea impresi\u00f3n(*)");
		pageSettingsPanel.add(printAreaLabel, new AbsoluteConstraints(27, 117, -1, -1));
		printAreaField.setHorizontalAlignment(JTextField.RIGHT);
		pageSettingsPanel.add(printAreaField, new AbsoluteConstraints(162, 117, 45, -1));

        generalPanel.add(pageSettingsPanel, new AbsoluteConstraints(171, 36, 243, 180));

        noteLabel.setText("(*) Porte \u00e1rea de impresi\u00f3n es opcional y es para que la impresi\u00f3n ocupe por ejemplo, media hoja.");
        generalPanel.add(noteLabel, new AbsoluteConstraints(27, 225, -1, -1));

        tabbedPane.addTab("General", generalPanel);

        detailsPanel.setLayout(new AbsoluteLayout());

        headerPanel.setBorder(BorderFactory.createTitledBorder("Texto ANTES de detalles :"));
        headerPanel.setLayout(new BorderLayout());

        headerTextArea.setFont(new Font("Courier", 0, 12));
        headerTextArea.setLineWrap(true);
        headerScroll.setViewportView(headerTextArea);

        headerPanel.add(headerScroll, BorderLayout.CENTER);

        detailsPanel.add(headerPanel, new AbsoluteConstraints(9, 27, 549, 144));

        footerPanel.setBorder(BorderFactory.createTitledBorder("Texto DESPU\u00c9S de detalles y totales :"));
        footerPanel.setLayout(new BorderLayout());

        footerTextArea.setFont(new Font("Courier", 0, 12));
        footerTextArea.setLineWrap(true);
        footerScroll.setViewportView(footerTextArea);

        footerPanel.add(footerScroll, BorderLayout.CENTER);

        detailsPanel.add(footerPanel, new AbsoluteConstraints(9, 189, 549, 144));

        uppercaseCheck.setText("Imprimir detalles en May\u00fasculas");
        detailsPanel.add(uppercaseCheck, new AbsoluteConstraints(18, 351, -1, -1));

        tabbedPane.addTab("Detalles y Totales", detailsPanel);

        signaturesTabPanel.setLayout(new AbsoluteLayout());

        signaturesPanel.setBorder(BorderFactory.createTitledBorder("Firmas"));
        signaturesPanel.setLayout(new BorderLayout());

        // This starts as an empty two-column model. fillSignaturesTable later fills the table
        // through UtilI.fillTable.
        final String[] colNames =  new String[]{ "Etiqueta", "Contenido"};
        Object[][] rows = new Object[0][];
        signaturesTable.setModel(new DefaultTableModel(rows, colNames));
        signaturesScroll.setViewportView(signaturesTable);

        signaturesPanel.add(signaturesScroll, BorderLayout.CENTER);

        signatureButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        defineSignaturesButton.setText("Definir...");
        defineSignaturesButton.addActionListener(this);
        signatureButtonPanel.add(defineSignaturesButton);

        signaturesPanel.add(signatureButtonPanel, BorderLayout.SOUTH);

        signaturesTabPanel.add(signaturesPanel, new AbsoluteConstraints(108, 72, 360, 216));

        tabbedPane.addTab("Firmas", signaturesTabPanel);

        contentPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 567, 432));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new AbsoluteConstraints(171, 450, 396, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 576, 486));

        pack();
    }

    /**
     * Dispatches by comparing the event source with each button field, so each button reaches
     * exactly one handler.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == defineSignaturesButton)
            onDefineSignatures(e);
        else if (e.getSource() == modifyButton)
            onModify(e);
        else if (e.getSource() == saveButton)
            onSave(e);
        else if (e.getSource() == cancelButton)
            onCancel(e);
    }

    /**
     * Both the selected and the deselected radio send events here. Each handler checks isSelected
     * so that only the newly selected orientation acts.
     */
    public void itemStateChanged(ItemEvent e) {

        if (e.getSource() == horizontalRadio)
            onHorizontalSelected(e);
        else if (e.getSource() == verticalRadio)
            onVerticalSelected(e);
    }

    /**
     * Switching to portrait moves the current width text into height and sets width to 216. For
     * example, width 279 and height 216 become width 216 and height 279.
     */
    private void onVerticalSelected(ItemEvent evt){

        if (verticalRadio.isSelected()){
            String t = paperWidthField.getText();
            paperWidthField.setText("216");
            paperHeightField.setText(t);
        }
        updateControlStates();
    }

    /**
     * This is the mirror of onVerticalSelected. Height 279 and width 216 become width 279 and
     * height 216, so the sheet's long side follows the orientation.
     */
    private void onHorizontalSelected(ItemEvent evt){

        if (horizontalRadio.isSelected()){
            String t = paperHeightField.getText();
            paperHeightField.setText("216");
            paperWidthField.setText(t);
        }
        updateControlStates();
    }

    /**
     * Discards all unsaved edits, including a redefined signature list, by reloading the stored
     * settings. This returns to mode 2 unless the load fails.
     */
    private void onCancel(ActionEvent evt){
        loadSettings();
    }

    /**
     * Validates all fields first, and returns with the dialog still in mode 4 on the first
     * failure. It then copies every value into printSettings and persists it. If persisting fails,
     * the in-memory object already holds the edited values and the dialog stays editable.
     */
    private void onSave(ActionEvent evt){

        // Runs before any field text is read, so the reads below see what the user last typed.
        UtilI.commitEdits(this);
        final String header = Util.formatear(headerTextArea.getText());
        final String footer = Util.formatear(footerTextArea.getText());
       
        // Both paper fields may be blank together. Otherwise each must pass Validador.esInt with
        // lower bound 1.
        if (validatePaperRange(paperWidthField, paperHeightField, "Porte"))
        	return;
        // Passing the same field twice makes this a single-field check: the print area is either
        // blank or a value accepted by Validador.esInt with lower bound 1.
        if (validatePaperRange(printAreaField, printAreaField, "Porte \u00e1rea impresi\u00f3n"))
            return;
        // Blank offsets are allowed and are stored as 0. A non-blank X must pass Validador.esInt
        // with bounds -150 and 150, and Y below with bounds -200 and 200.
        if (offsetXField.getText().length() != 0 && !Validador.esInt(offsetXField.getText(), -150, 150)){
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
            return;
        }
        if (offsetYField.getText().length() != 0 && !Validador.esInt(offsetYField.getText(), -200, 200)){
            UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
            return;
        }

        // Stored orientation is 1 for horizontal and 0 otherwise. loadSettings reads any value
        // other than 1 as vertical.
        printSettings.orientation = 0;
        if (horizontalRadio.isSelected()) printSettings.orientation = 1;

        printSettings.paperWidth = readIntField(paperWidthField);
        printSettings.paperHeight = readIntField(paperHeightField);
        printSettings.offsetX = readIntField(offsetXField);
        printSettings.offsetY = readIntField(offsetYField);
		// A blank print area is stored equal to the paper height. That keeps the round trip with
		// loadSettings, which shows that case as blank.
		printSettings.printAreaSize = printAreaField.getText().length() != 0 ? readIntField(printAreaField) : printSettings.paperHeight;

		if(gridCombo.getSelectedIndex() == 0) printSettings.gridStyle = 0;
		else if(gridCombo.getSelectedIndex() == 1) printSettings.gridStyle = TablaDoc.ESTILORAYAS_SOLO1RAYA;
		else printSettings.gridStyle = TablaDoc.ESTILORAYAS_NINGUNARAYA;

        // Concatenating with "" turns a null selection into the text "null" rather than a null
        // field.
        printSettings.fontName = "" + fontCombo.getSelectedItem();
        printSettings.uppercaseDetails = 0;
        if (uppercaseCheck.isSelected()) printSettings.uppercaseDetails = 1;
        printSettings.footerText = footer;
        printSettings.headerText = header;

        // guardar configuracion y firmas
        try {
			// Saves the whole object, including any signature list replaced in onDefineSignatures
			// since the last load.
			AppContext.CatalogService.saveAdjustmentPrintSettings(AppContext.Session, printSettings);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // Returns to read-only only after a successful save.
        mode = 2;
        updateControlStates();
    }

	/**
	 * Returns true when the input is invalid and a message has been shown, so callers return on
	 * true. Two blank fields are accepted.
	 */
	private boolean validatePaperRange(JTextField wField, JTextField hField,  String errorText){
		if (wField.getText().length() == 0 && hField.getText().length() == 0) return false;
		// Validation passes when both texts are integers accepted with minimum 1. If either one is
		// not, the message below is shown.
		if (!(!Validador.esInt(wField.getText(), 1) || !Validador.esInt(hField.getText(), 1))) return false;
		UtilI.showMessage(this, "Deben haber enteros positivos en " + errorText);
		return true;
	}

    /**
     * Blank text reads as 0, matching setIntField. Other text goes straight to Integer.parseInt,
     * so it relies on the validation in onSave having already run.
     */
    private int readIntField(JTextField f){
        if (f.getText().length() == 0) return 0;
        return Integer.parseInt(f.getText());
    }

    /**
     * Zero is shown as an empty field, so an unset offset displays as blank rather than "0".
     */
    private void setIntField(JTextField f, int n){
        if (n == 0) f.setText("");
        else  f.setText(""+n);
    }

    /**
     * Enters editing mode. Modificar is enabled only in mode 2, so a successful load must have
     * happened first.
     */
    private void onModify(ActionEvent evt){
        mode = 4;
        updateControlStates();
    }

    /**
     * Opens a modal editor on the current signatures, using the column titles "Nombre" and "Cargo"
     * and one flag per column.
     */
    private void onDefineSignatures(ActionEvent evt) {
        final VObtEtiqConts dlg =
                new VObtEtiqConts(this, true, printSettings.signatures, new String[]{ "Nombre", "Cargo" }, new boolean[]{ false, true });
        // A null result means the editor returned no list, and the current signatures are kept.
        if (dlg.get() == null) return;
        // This only changes the in-memory settings. The new list is persisted by Guardar, and
        // Cancelar discards it by reloading.
        printSettings.signatures = dlg.get();
        fillSignaturesTable();
    }
}
