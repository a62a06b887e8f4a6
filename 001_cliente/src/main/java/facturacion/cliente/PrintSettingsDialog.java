/*
 * Edits a PageSetup record that is read and written through AppContext.CatalogService and holds
 * orientation, page size in mm, X/Y offsets, font name and size, and two free texts. The
 * constructor builds the widgets, fills the font and size combos, disables everything through
 * updateControls, then loads the record and shows the window. The loaded PageSetup stays in the
 * settings field; saveSettings validates the inputs, copies them into that same object and sends
 * it back. An int state moves between view (2) and edit (4). The orientation radios, through
 * itemStateChanged, swap the width and height texts and decide which of the two is editable.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.PageSetup;

public class PrintSettingsDialog extends javax.swing.JDialog implements
		ActionListener, ItemListener {

	/** Creates new form PrintSettingsDialog */
	public PrintSettingsDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		fontCombo.addItem("Tahoma");
		fontCombo.addItem("Times New Roman");
		sizeCombo.addItem("07");
		sizeCombo.addItem("08");
		sizeCombo.addItem("09");
		sizeCombo.addItem("10");
		// This runs while state is still 1, so every input and button is disabled until a load
		// succeeds; a failed load leaves the dialog in that locked state.
		updateControls();
		loadSettings();
		reutil.UtilI.showWindow(this);
	}

	/**
	 * The orientation radio is selected before the size fields are filled, because selecting a
	 * radio fires itemStateChanged, which swaps the width and height texts; writing the stored
	 * sizes afterwards overwrites that swap. State 2, and with it the edit button, is reached only
	 * after this method or a save succeeds, so settings is set whenever Guardar can be clicked.
	 */
	private void loadSettings() {
		try {
			settings = AppContext.CatalogService
					.getPageSetup(AppContext.Session);
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}
		// Orientation 1 shows as horizontal; any other value shows as vertical.
		if (settings.orientation == 1) {
			horizontalRadio.setSelected(true);
		} else {
			verticalRadio.setSelected(true);
		}
		companyArea.setText(reutil.Util.toDisplayText(settings.companyText));
		observationsArea
				.setText(reutil.Util.toDisplayText(settings.observationsText));
		widthField.setText(settings.pageWidth + "");
		heightField.setText(settings.pageHeight + "");
		// Offsets of 0 appear as empty fields, and readInt turns an empty field back into 0 on
		// save.
		setFieldValue(adjustXField, settings.offsetX);
		setFieldValue(adjustYField, settings.offsetY);
		fontCombo.setSelectedItem(settings.fontName);
		// Pads sizes below 10 with a leading zero to match the combo items, so 8 selects "08". A
		// size outside 7 to 10 matches no item, and the non-editable combo keeps its current
		// selection.
		if (settings.fontSize < 10)
			sizeCombo.setSelectedItem("0" + settings.fontSize);
		else
			sizeCombo.setSelectedItem(settings.fontSize + "");
		state = 2;
		updateControls();
	}

	private void updateControls() {
		fontCombo.setEnabled(state == 4);
		sizeCombo.setEnabled(state == 4);
		companyArea.setEditable(state == 4);
		observationsArea.setEditable(state == 4);
		horizontalRadio.setEnabled(state == 4);
		verticalRadio.setEnabled(state == 4);
		// Only one dimension can be typed: width when horizontal, height when vertical. The other
		// one is set to 216 whenever the radio changes.
		widthField.setEditable(state == 4 && horizontalRadio.isSelected());
		heightField.setEditable(state == 4 && verticalRadio.isSelected());
		adjustXField.setEditable(state == 4);
		adjustYField.setEditable(state == 4);
		editButton.setEnabled(state == 2);
		saveButton.setEnabled(state == 4);
		cancelButton.setEnabled(state == 4);
	}

	private void initComponents() {
		emptyGroup = new javax.swing.ButtonGroup();
		orientationGroup = new javax.swing.ButtonGroup();
		spareGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		tabs = new javax.swing.JTabbedPane();
		generalPanel = new javax.swing.JPanel();
		fontPanel = new javax.swing.JPanel();
		styleLabel = new javax.swing.JLabel();
		fontCombo = new javax.swing.JComboBox();
		sheetPanel = new javax.swing.JPanel();
		widthLabel = new javax.swing.JLabel();
		widthField = new javax.swing.JTextField();
		heightField = new javax.swing.JTextField();
		adjustLabel = new javax.swing.JLabel();
		adjustXField = new javax.swing.JTextField();
		adjustYField = new javax.swing.JTextField();
		horizontalRadio = new javax.swing.JRadioButton();
		verticalRadio = new javax.swing.JRadioButton();
		orientationLabel = new javax.swing.JLabel();
		textsPanel = new javax.swing.JPanel();
		companyPanel = new javax.swing.JPanel();
		companyScroll = new javax.swing.JScrollPane();
		companyArea = new javax.swing.JTextArea();
		observationsPanel = new javax.swing.JPanel();
		observationsScroll = new javax.swing.JScrollPane();
		observationsArea = new javax.swing.JTextArea();
		fontSizePanel = new javax.swing.JPanel();
		sizeCombo = new javax.swing.JComboBox();
		sizeLabel = new javax.swing.JLabel();
		buttonPanel = new javax.swing.JPanel();
		editButton = new javax.swing.JButton();
		saveButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Configuraci\u00f3n de Impresi\u00f3n de \u00d3rdenes de Trabajo");
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		generalPanel.setLayout(new AbsoluteLayout());

		fontPanel
				.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
						"Tipo de Letra en el documento",
						javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
						javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
								"Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		fontPanel.setLayout(new AbsoluteLayout());

		styleLabel.setText("Estilo");
		fontPanel.add(styleLabel, new AbsoluteConstraints(36, 27, -1,
				-1));

		fontPanel.add(fontCombo, new AbsoluteConstraints(108, 27, 171,
				-1));

		generalPanel.add(fontPanel, new AbsoluteConstraints(135, 252,
				324, 63));

		sheetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				"Hoja", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
						"Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		sheetPanel.setLayout(new AbsoluteLayout());

		widthLabel.setText("Porte (mm)");
		sheetPanel.add(widthLabel, new AbsoluteConstraints(27, 90, -1,
				-1));

		widthField.setHorizontalAlignment(4);
		sheetPanel.add(widthField, new AbsoluteConstraints(108, 90, 45,
				-1));

		heightField.setHorizontalAlignment(4);
		sheetPanel.add(heightField, new AbsoluteConstraints(162, 90, 45,
				-1));

		adjustLabel.setText("Ajuste X, Y");
		sheetPanel.add(adjustLabel, new AbsoluteConstraints(27, 117, -1,
				-1));

		adjustXField.setHorizontalAlignment(4);
		sheetPanel.add(adjustXField, new AbsoluteConstraints(108, 117,
				45, -1));

		adjustYField.setHorizontalAlignment(4);
		sheetPanel.add(adjustYField, new AbsoluteConstraints(162, 117,
				45, -1));

		orientationGroup.add(horizontalRadio);
		horizontalRadio.setText("Horizontal");
		horizontalRadio.addItemListener(this);
		sheetPanel.add(horizontalRadio,
				new AbsoluteConstraints(126, 54, -1, -1));

		orientationGroup.add(verticalRadio);
		verticalRadio.setText("Vertical");
		verticalRadio.addItemListener(this);
		sheetPanel.add(verticalRadio, new AbsoluteConstraints(54, 54, -1,
				-1));

		orientationLabel.setText("Imprimir en Orientaci\u00f3n :");
		sheetPanel.add(orientationLabel, new AbsoluteConstraints(27, 27,
				-1, -1));

		generalPanel.add(sheetPanel, new AbsoluteConstraints(171, 72,
				243, 153));

		tabs.addTab("General", generalPanel);

		textsPanel.setLayout(new AbsoluteLayout());

		companyPanel
				.setBorder(javax.swing.BorderFactory
						.createTitledBorder(
								null,
								"Datos de su Empresa a mostrar arriba a la izquierda :",
								javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
								javax.swing.border.TitledBorder.DEFAULT_POSITION,
								new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(
										0, 0, 255)));
		companyPanel.setLayout(new java.awt.BorderLayout());

		companyArea.setFont(new java.awt.Font("Courier", 0, 12));
		companyArea.setLineWrap(true);
		companyScroll.setViewportView(companyArea);

		companyPanel.add(companyScroll, java.awt.BorderLayout.CENTER);

		textsPanel.add(companyPanel, new AbsoluteConstraints(9, 18,
				549, 117));

		observationsPanel
				.setBorder(javax.swing.BorderFactory
						.createTitledBorder(
								null,
								"Texto con Observaciones generales :",
								javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
								javax.swing.border.TitledBorder.DEFAULT_POSITION,
								new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(
										0, 0, 255)));
		observationsPanel.setLayout(new java.awt.BorderLayout());

		observationsArea.setFont(new java.awt.Font("Courier", 0, 10));
		observationsArea.setLineWrap(true);
		observationsScroll.setViewportView(observationsArea);

		observationsPanel
				.add(observationsScroll, java.awt.BorderLayout.CENTER);

		textsPanel.add(observationsPanel, new AbsoluteConstraints(9,
				144, 549, 171));

		fontSizePanel
				.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
						"Sobre letra en observaciones:",
						javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
						javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
								"Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		fontSizePanel.setLayout(new AbsoluteLayout());

		fontSizePanel.add(sizeCombo, new AbsoluteConstraints(198, 27,
				54, -1));

		sizeLabel.setText("Porte de la letra");
		fontSizePanel.add(sizeLabel, new AbsoluteConstraints(18, 27, -1,
				-1));

		textsPanel.add(fontSizePanel, new AbsoluteConstraints(18, 333,
				333, 63));

		tabs.addTab("Textos", textsPanel);

		mainPanel.add(tabs, new AbsoluteConstraints(0, 0, 576, 441));

		buttonPanel.setLayout(new java.awt.FlowLayout(2, 5, 1));

		editButton.setText("Modificar");
		editButton.addActionListener(this);
		buttonPanel.add(editButton);

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, new AbsoluteConstraints(171, 450,
				405, 36));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0,
				585, 486));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == editButton)
			enterEditMode(event);
		else if (event.getSource() == saveButton)
			saveSettings(event);
		else if (event.getSource() == cancelButton)
			onCancelClicked(event);
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		// The radios share a ButtonGroup, so events arrive both for the radio that becomes
		// selected and for the one that is deselected. The handlers swap texts only for the
		// selected one, but both refresh editability.
		if (event.getSource() == horizontalRadio)
			onHorizontalSelected(event);
		else if (event.getSource() == verticalRadio)
			onVerticalSelected(event);
	}

	/**
	 * Moving to vertical carries the current width text into height and fixes width at 216. For
	 * example, width 279 and height 216 become width 216 and height 279. onHorizontalSelected does
	 * the mirror swap, so toggling back gives width 279 and height 216 again.
	 */
	private void onVerticalSelected(ItemEvent event) {
		if (verticalRadio.isSelected()) {
			String temp = widthField.getText();
			widthField.setText("216");
			heightField.setText(temp);
		}
		updateControls();
	}

	private void onHorizontalSelected(ItemEvent event) {
		if (horizontalRadio.isSelected()) {
			String temp = heightField.getText();
			heightField.setText("216");
			widthField.setText(temp);
		}
		updateControls();
	}

	private void onCancelClicked(ActionEvent event) {
		loadSettings();
	}

	/**
	 * Validation stops at the first failure, and nothing is written to settings until every check
	 * passes. A rejected save therefore leaves the loaded record untouched and the dialog in edit
	 * mode.
	 */
	private void saveSettings(ActionEvent event) {
		reutil.UtilI.commitEdits(this);
		if (validatePorte(widthField, heightField, "Porte"))
			return;
		// An empty offset is allowed and saved as 0. Otherwise X must pass reutil.Validador.esInt
		// with the range -150 to 150, and Y, below, with -200 to 200.
		if (adjustXField.getText().length() != 0
				&& !reutil.Validador.esInt(adjustXField.getText(), -150, 150)) {
			reutil.UtilI
					.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
			return;
		}
		if (adjustYField.getText().length() != 0
				&& !reutil.Validador.esInt(adjustYField.getText(), -200, 200)) {
			reutil.UtilI
					.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
			return;
		}
		// Horizontal stores orientation 1 and vertical stores 0, the values loadSettings reads
		// back.
		settings.orientation = 0;
		if (horizontalRadio.isSelected())
			settings.orientation = 1;
		// These parses rely on the checks above: width and height were accepted by validatePorte,
		// and each offset is either empty or accepted by esInt.
		settings.pageWidth = readInt(widthField);
		settings.pageHeight = readInt(heightField);
		settings.offsetX = readInt(adjustXField);
		settings.offsetY = readInt(adjustYField);
		settings.fontName = fontCombo.getSelectedItem() + "";
		// Size text such as "08" parses to 8, undoing the padding added in loadSettings.
		settings.fontSize = Integer.parseInt(sizeCombo.getSelectedItem() + "");
		settings.companyText = reutil.Util.formatear(companyArea.getText());
		settings.observationsText = reutil.Util
				.formatear(observationsArea.getText());
		// If the service call fails, the edited values remain in settings but state stays 4, so
		// the user can retry or cancel. Cancelar replaces settings with a fresh copy from the
		// service.
		try {
			AppContext.CatalogService.savePageSetup(AppContext.Session, settings);
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}
		state = 2;
		updateControls();
	}

	/** Returns true when the size cannot be saved (both empty or not positive integers). */
	private boolean validatePorte(JTextField width, JTextField height,
			String lbl) {
		// When both fields are empty, the save is abandoned without any message.
		if (width.getText().length() == 0 && height.getText().length() == 0)
			return true;
		// Reached when at least one field has text; lbl is used only in the message.
		if (!reutil.Validador.esInt(width.getText(), 1)
				|| !reutil.Validador.esInt(height.getText(), 1)) {
			reutil.UtilI.showMessage(this, "Deben haber enteros positivos en "
					+ lbl);
			return true;
		}
		return false;
	}

	/**
	 * Empty text maps to 0; any other text goes straight to Integer.parseInt, so callers validate
	 * it first.
	 */
	private int readInt(javax.swing.JTextField field) {
		if (field.getText().length() == 0)
			return 0;
		else
			return Integer.parseInt(field.getText());
	}

	private void setFieldValue(JTextField field, int value) {
		if (value == 0)
			field.setText("");
		else
			field.setText(value + "");
	}

	private void enterEditMode(ActionEvent event) {
		state = 4;
		updateControls();
	}

	/**
	 * 1 before a successful load, 2 for viewing, 4 for editing.
	 */
	private int state = 1;

	/**
	 * Holds the record last returned by getPageSetup. saveSettings writes the edited values into
	 * this same object before passing it to savePageSetup.
	 */
	private PageSetup settings = null;

	private javax.swing.JButton cancelButton;

	private javax.swing.ButtonGroup emptyGroup;

	private javax.swing.JButton saveButton;

	private javax.swing.JButton editButton;

	private javax.swing.JComboBox sizeCombo;

	private javax.swing.JComboBox fontCombo;

	private javax.swing.JLabel orientationLabel;

	private javax.swing.JLabel styleLabel;

	private javax.swing.JLabel sizeLabel;

	private javax.swing.JLabel adjustLabel;

	private javax.swing.JLabel widthLabel;

	private javax.swing.JPanel textsPanel;

	private javax.swing.JPanel buttonPanel;

	private javax.swing.JPanel generalPanel;

	private javax.swing.JPanel fontSizePanel;

	private javax.swing.JPanel companyPanel;

	private javax.swing.JPanel mainPanel;

	private javax.swing.JPanel observationsPanel;

	private javax.swing.JPanel fontPanel;

	private javax.swing.JPanel sheetPanel;

	private javax.swing.JScrollPane companyScroll;

	private javax.swing.JScrollPane observationsScroll;

	private javax.swing.JTabbedPane tabs;

	private javax.swing.ButtonGroup spareGroup;

	private javax.swing.ButtonGroup orientationGroup;

	private javax.swing.JRadioButton horizontalRadio;

	private javax.swing.JRadioButton verticalRadio;

	private javax.swing.JTextField adjustXField;

	private javax.swing.JTextField adjustYField;

	private javax.swing.JTextArea observationsArea;

	private javax.swing.JTextArea companyArea;

	private javax.swing.JTextField widthField;

	private javax.swing.JTextField heightField;
}
