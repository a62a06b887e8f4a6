/*
 * Swing dialog for viewing and editing the print settings of exit vouchers, kept in a single
 * PaperSettings object fetched from AppContext.CatalogService. The constructor builds the widgets,
 * fills the font list and calls loadFields, which copies the stored settings into the controls and
 * switches to viewing mode. The state field decides which controls are enabled, and
 * updateControlStates is re-run after every change to it. Modificar switches to editing. Guardar
 * validates every field before copying them into config and saving it, and Cancelar reloads from
 * the service. Signatures are edited in a separate modal dialog that replaces config.signatures.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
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
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.PaperSettings;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One object acts as both the action and the item listener for its own buttons and radios, and it
 * dispatches each event by comparing the event source.
 */
public class ValePrintConfigDialog extends JDialog implements ActionListener, ItemListener {
	// 2 = viewing, 4 = editing
	private int                   state = 1;
	/**
	 * Replaced on each successful load. onSave and onDefineSignatures change this same instance in
	 * place, and Save sends it back to the service.
	 */
	private PaperSettings  config = null;
	private JButton               cancelButton;
	private JButton               defineButton;
	private ButtonGroup           spareGroup;
	private JButton               saveButton;
	private JButton               editButton;
	private JComboBox             sizeCombo;
	private JComboBox             fontCombo;
	private JCheckBox             uppercaseCheck;
	private JLabel                orientationLabel;
	private JLabel                fontLabel;
	private JLabel                printAreaLabel;
	private JLabel                noteLabel;
	private JLabel                gridLabel;
	private JLabel                adjustLabel;
	private JLabel                paperLabel;
	private JPanel                detailsPanel;
	private JPanel                buttonPanel;
	private JPanel                generalPanel;
	private JPanel                signaturesPanel;
	private JPanel                signaturesGroupPanel;
	private JPanel                definePanel;
	private JPanel                beforePanel;
	private JPanel                contentPanel;
	private JPanel                afterPanel;
	private JPanel                stylePanel;
	private JPanel                pagePanel;
	private JScrollPane           beforeScroll;
	private JScrollPane           afterScroll;
	private JScrollPane           tableScroll;
	private JTabbedPane           tabs;
	private ButtonGroup           buttonGroup;
	private ButtonGroup           orientationGroup;
	private JRadioButton          horizontalRadio;
	private JRadioButton          verticalRadio;
	private JTable                signaturesTable;
	private JTextField            adjustXField;
	private JTextField            adjustYField;
	private JTextField            paperWidthField;
	private JTextField            paperHeightField;
	private JTextArea             afterText;
	private JTextArea             beforeText;
	private JTextField            printAreaField;
	/**
	 * initComponents must run first because it creates fontCombo. The fonts are added before
	 * loadFields so that setSelectedItem can find the stored font name.
	 */
	public ValePrintConfigDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		this.initComponents();
		fontCombo.addItem("Helvetica");
		fontCombo.addItem("MS Sans Serif");
		fontCombo.addItem("Tahoma");
		fontCombo.addItem("Times New Roman");
		this.loadFields();
		UtilI.showWindow(this);
	}
	
	private void loadFields() {
		// If loading fails, the error is shown and config, the fields and state all keep their
		// previous values, so a failed Cancel leaves the dialog in editing mode.
		try {
			config = AppContext.CatalogService.getValeConfig(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(
				this, e
			);
			return;
		}
		// Orientation 1 means horizontal and any other value means vertical. Selecting a radio
		// fires its item handler, which swaps the size fields, so the width and height must be
		// written after this step to overwrite that swap.
		if (config.orientation == 1)
			horizontalRadio.setSelected(true);
		else
			verticalRadio.setSelected(true);
		
		// The print area is shown only when it differs from the sheet height. A value equal to the
		// height means the full sheet and is left blank, which onSave turns back into the height;
		// for example, height 280 with area 140 shows "140", and area 280 shows blank.
		printAreaField.setText("");
		
		if (config.height != config.printArea)
			printAreaField.setText(
				"" + config.printArea
			);
		 	
		// Grid style 0 maps to index 0, ESTILORAYAS_SOLO1RAYA maps to index 1, and any other value
		// maps to index 2, which onSave stores as ESTILORAYAS_NINGUNARAYA.
		if (config.gridStyle == 0)
			sizeCombo.setSelectedIndex(0);
		else if (config.gridStyle == TablaDoc.ESTILORAYAS_SOLO1RAYA)
			sizeCombo.setSelectedIndex(1);
		else
			sizeCombo.setSelectedIndex(2);
		
		// Header and footer text pass through Util.toDisplayText when loaded, and through
		// Util.formatear in onSave.
		beforeText.setText(
			Util.toDisplayText(
				config.headerText
			)
		);		
		
		afterText.setText(
			Util.toDisplayText(
				config.footerText
			)
		);
		
		// Width and height are shown as plain numbers, including 0, unlike the offsets, which
		// setIntField leaves blank when they are zero.
		paperWidthField.setText(
			"" + config.width
		);
		
		paperHeightField.setText(
			"" + config.height
		);
		
		setIntField(
			adjustXField, config.offsetX
		);
		
		setIntField(
			adjustYField, config.offsetY
		);
		
		
		
		fontCombo.setSelectedItem(
			config.fontName
		);
		
		uppercaseCheck.setSelected(
			config.uppercase == 1
		);
		
		refreshSignaturesTable();
		
		// Viewing mode is set only after every field has loaded.
		this.state = 2;
		this.updateControlStates();
	}
	
	/**
	 * All editable controls and Definir are active only in state 4, and Modificar only in state 2,
	 * so in state 1 nothing is enabled.
	 */
	private void updateControlStates() {
		fontCombo.setEnabled(state == 4);
		uppercaseCheck.setEnabled(state == 4);
		beforeText.setEditable(state == 4);
		afterText.setEditable(state == 4);
		horizontalRadio.setEnabled(state == 4);
		verticalRadio.setEnabled(state == 4);
		printAreaField.setEditable(state == 4);
		sizeCombo.setEnabled(state == 4);
		paperWidthField.setEditable(state == 4);
		paperHeightField.setEditable(state == 4);
		adjustXField.setEditable(state == 4);
		adjustYField.setEditable(state == 4);		
		defineButton.setEnabled(state == 4);
		
		editButton.setEnabled(state == 2);
		saveButton.setEnabled(state == 4);
		cancelButton.setEnabled(state == 4);
	}
	
	/**
	 * Rebuilds the signature grid from config.signatures as one Nombre/Cargo row per EtiqCont,
	 * using its etiqueta and contenido, then hands the report to UtilI.fillTable.
	 */
	private void refreshSignaturesTable() {
		Informe report = new Informe(
			new String[] {
				"Nombre", "Cargo"
			}
		);
		
		for(EtiqCont a : (Vector<EtiqCont>) config.signatures) {
			Vector row = new Vector();
			row.add(a.etiqueta);
			row.add(a.contenido);			
			report.agregarFila(row);
		}
			
		// Two equal widths, one for each of the two columns.
		int[] widths = new int[] { 50, 50 };
		UtilI.fillTable(
			this.signaturesTable, widths , report
		);
	}
	
	/**
	 * Builds three tabs (General, Detalles y Totales, Firmas) with absolute positioning and
	 * registers this dialog as the listener for both radios and all four buttons.
	 */
	private void initComponents() {
		spareGroup = new ButtonGroup();
		orientationGroup = new ButtonGroup();
		buttonGroup = new ButtonGroup();
		contentPanel = new JPanel();
		tabs = new JTabbedPane();
		generalPanel = new JPanel();
		stylePanel = new JPanel();
		fontCombo = new JComboBox();
		fontLabel = new JLabel();
		gridLabel = new JLabel();
		sizeCombo = new JComboBox();
		pagePanel = new JPanel();
		paperLabel = new JLabel();
		paperWidthField = new JTextField();
		paperHeightField = new JTextField();
		adjustLabel = new JLabel();
		adjustXField = new JTextField();
		adjustYField = new JTextField();
		horizontalRadio = new JRadioButton();
		verticalRadio = new JRadioButton();
		orientationLabel = new JLabel();
		printAreaLabel = new JLabel();
		printAreaField = new JTextField();
		noteLabel = new JLabel();
		detailsPanel = new JPanel();
		beforePanel = new JPanel();
		beforeScroll = new JScrollPane();
		beforeText = new JTextArea();
		afterPanel = new JPanel();
		afterScroll = new JScrollPane();
		afterText = new JTextArea();
		uppercaseCheck = new JCheckBox();
		signaturesPanel = new JPanel();
		signaturesGroupPanel = new JPanel();
		tableScroll = new JScrollPane();
		signaturesTable = new JTable();
		definePanel = new JPanel();
		defineButton = new JButton();
		buttonPanel = new JPanel();
		editButton = new JButton();
		saveButton = new JButton();
		cancelButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Configuración de Impresión de Vales de Salida");
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		stylePanel.setBorder(BorderFactory.createTitledBorder(
			null, "Estilo", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)
		)
	);
		stylePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		stylePanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 162, -1));
		fontLabel.setText("Tipo de Letra");
		stylePanel.add(fontLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));
		gridLabel.setText("Cuadriculado");
		stylePanel.add(gridLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));
		sizeCombo.setModel(new DefaultComboBoxModel(new String[] { "mucho", "poco", "muy poco" }));
		stylePanel.add(sizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 99, -1));
		generalPanel.add(stylePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 261, 324, 90));
		pagePanel.setBorder(BorderFactory.createTitledBorder(
			null, "Hoja", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)
		)
	);
		pagePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		paperLabel.setText("Porte (mm)");
		pagePanel.add(paperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));
		// Alignment 4 is SwingConstants.RIGHT, so numbers are right-aligned.
		paperWidthField.setHorizontalAlignment(4);
		pagePanel.add(paperWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));
		paperHeightField.setHorizontalAlignment(4);
		pagePanel.add(paperHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));
		adjustLabel.setText("Ajuste X, Y");
		pagePanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));
		adjustXField.setHorizontalAlignment(4);
		pagePanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 144, 45, -1));
		adjustYField.setHorizontalAlignment(4);
		pagePanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 144, 45, -1));
		orientationGroup.add(horizontalRadio);
		horizontalRadio.setText("Horizontal");
		// Because this listener is registered, selections made from code in loadFields also
		// trigger the swap handlers.
		horizontalRadio.addItemListener(this);
		pagePanel.add(horizontalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));
		orientationGroup.add(verticalRadio);
		verticalRadio.setText("Vertical");
		verticalRadio.addItemListener(this);
		pagePanel.add(verticalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 54, -1, -1));
		orientationLabel.setText("Imprimir en Orientación :");
		pagePanel.add(orientationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));
		printAreaLabel.setText("Porte área impresión(*)");
		pagePanel.add(printAreaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));
		printAreaField.setHorizontalAlignment(4);
		pagePanel.add(printAreaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));
		generalPanel.add(pagePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 36, 243, 180));
		noteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
		generalPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));
		tabs.addTab("General", generalPanel);

		detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		beforePanel.setBorder(BorderFactory.createTitledBorder("Texto ANTES de detalles :"));
		beforePanel.setLayout(new BorderLayout());
		beforeText.setFont(new java.awt.Font("Courier", 0, 12));
		beforeText.setLineWrap(true);

		beforeScroll.setViewportView(beforeText);
		beforePanel.add(beforeScroll, "Center");
		detailsPanel.add(beforePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 549, 144));
		afterPanel.setBorder(
			BorderFactory.createTitledBorder("Texto DESPUÉS de detalles y totales :")
		);

		afterPanel.setLayout(new BorderLayout());
		afterText.setFont(new java.awt.Font("Courier", 0, 12));
		afterText.setLineWrap(true);

		afterScroll.setViewportView(afterText);
		afterPanel.add(afterScroll, "Center");
		detailsPanel.add(afterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, 549, 144));
		uppercaseCheck.setText("Imprimir detalles en Mayúsculas");
		detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

		tabs.addTab("Detalles y Totales", detailsPanel);

		signaturesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		signaturesGroupPanel.setBorder(BorderFactory.createTitledBorder("Firmas"));
		signaturesGroupPanel.setLayout(new BorderLayout());
		signaturesTable.setModel(
			new DefaultTableModel(
				new Object[][] {
					
				},
				new String[] {
					"Etiqueta", "Contenido"
				}
			)
		);

		tableScroll.setViewportView(signaturesTable);
		signaturesGroupPanel.add(tableScroll, "Center");
		// FlowLayout alignment 1 is CENTER; the button bar below uses 2, which is RIGHT.
		definePanel.setLayout(new java.awt.FlowLayout(1, 5, 1));
		defineButton.setText("Definir...");
		defineButton.addActionListener(this);

		definePanel.add(defineButton);
		signaturesGroupPanel.add(definePanel, "South");
		signaturesPanel.add(
			signaturesGroupPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 360, 216)
		);

		tabs.addTab("Firmas", signaturesPanel);
		contentPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 432));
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
		contentPanel.add(
			buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 450, 405, -1)
		);

		getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 486));
		pack();
	}
	@Override
	public void actionPerformed(ActionEvent evt) {
		// An event from any other source is ignored.
		if (evt.getSource() == defineButton)
			onDefineSignatures(evt);
		else
		if (evt.getSource() == editButton)
			onEdit(evt);
		else
		if (evt.getSource() == saveButton)
			onSave(evt);
		else
		if (evt.getSource() == cancelButton)
			onCancel(evt);
	}
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Both the selected and the deselected events arrive here, and each handler acts only when
		// its own radio is now the selected one.
		if (evt.getSource() == horizontalRadio)
			onHorizontalSelected(evt);
		else
		if (evt.getSource() == verticalRadio)
			onVerticalSelected(evt);
	}
	// Swaps width and height, fixing one side at 216 mm
	private void onVerticalSelected(ItemEvent evt) {
		// Example: width 280 and height 216 become width 216 and height 280.
		if (verticalRadio.isSelected()) {
			String tmp = paperWidthField.getText();
			paperWidthField.setText("216");
			paperHeightField.setText(tmp);
		}
		updateControlStates();
	}
	private void onHorizontalSelected(ItemEvent evt) {
		// Mirror of the vertical case: width 216 and height 280 become height 216 and width 280.
		if (horizontalRadio.isSelected()) {
			String tmp = paperHeightField.getText();
			paperHeightField.setText("216");
			paperWidthField.setText(tmp);
		}
		updateControlStates();
	}
	/**
	 * Discards edits by reloading from the service. This also reverts signatures changed through
	 * Definir, since config is replaced, and it returns the dialog to viewing mode.
	 */
	private void onCancel(ActionEvent evt) {
		loadFields();
	}
	private void onSave(ActionEvent evt) {
		// Called before any field is read.
		UtilI.commitEdits(this);
		
		String beforeValue = Util.formatear(
			beforeText.getText()
		);
		String afterValue = Util.formatear(
			afterText.getText()
		);
		
		// Every check runs before config is touched, so a rejected save leaves the in-memory
		// settings unchanged. validatePaperSize returns true when it has shown an error.
		if (validatePaperSize(paperWidthField, paperHeightField, "Porte"))
			return;
		// The same field is passed twice so the print area is checked alone: blank passes, and
		// otherwise it must be a positive integer.
		if (validatePaperSize(printAreaField, printAreaField, "Porte área impresión"))
			return;
		
		// Blank offsets are allowed and become 0. Filled ones must pass Validador.esInt with a
		// range of -150 to 150 for X and -200 to 200 for Y, and a failure shows a warning rather
		// than an error.
		if (adjustXField.getText().length() != 0) {
			if (!Validador.esInt(adjustXField.getText(), -150, 150)) {
				UtilI.showWarning(
					this, "Ingrese una cantidad correcta en el Ajuste +X."
				);
				return;
			}
		}
		
		if (adjustYField.getText().length() != 0) {
			if (!Validador.esInt(adjustYField.getText(), -200, 200)) {
				UtilI.showWarning(
					this, "Ingrese una cantidad correcta en el Ajuste +Y."
				);
				return;
			}
		}
		
		// Stores 0 for vertical and 1 for horizontal, the inverse of the test in loadFields.
		config.orientation = 0;
		if (horizontalRadio.isSelected())
			config.orientation = 1;
		
		config.width = parseIntField(paperWidthField);
		config.height = parseIntField(paperHeightField);
		config.offsetX = parseIntField(adjustXField);
		config.offsetY = parseIntField(adjustYField);
		// A blank print area is stored as the sheet height, which makes loadFields show it blank
		// again.
		config.printArea = printAreaField.getText().length() != 0 ? parseIntField(printAreaField) : config.height;
		
		// Inverse of the grid mapping in loadFields.
		if (sizeCombo.getSelectedIndex() == 0)
			config.gridStyle = 0;
		else
		if (sizeCombo.getSelectedIndex() == 1)
			config.gridStyle = TablaDoc.ESTILORAYAS_SOLO1RAYA;
		else
			config.gridStyle = TablaDoc.ESTILORAYAS_NINGUNARAYA;
					
		config.fontName = "" + fontCombo.getSelectedItem();
		
		config.uppercase = 0;
		if (uppercaseCheck.isSelected())
			config.uppercase = 1;
		
		config.footerText = afterValue;
		config.headerText = beforeValue;
		
		// If saving fails, config has already been changed in memory and the dialog stays in
		// editing mode so the user can retry or cancel.
		try {
			AppContext.CatalogService.saveValeConfig(
				AppContext.Session, config
			);
		} catch (Exception e) {
			UtilI.showError(
				this, e
			);
			return;
		}
		
		state = 2;
		updateControlStates();
	}
	
	/**
	 * Returns false when both fields are blank or both pass Validador.esInt with a lower bound of
	 * 1. Otherwise it shows an error naming the caption and returns true.
	 */
	private boolean validatePaperSize(JTextField widthField, JTextField heightField, String caption) {
		
		if (widthField.getText().length() == 0 && heightField.getText().length() == 0)
			return false;
		
		if (
			Validador.esInt(widthField.getText(), 1)
			&&
			Validador.esInt(heightField.getText(), 1)
		)
			return false;
		
		UtilI.showError(
			this, "Deben haber enteros positivos en "+caption
		);	
		return true;
		
	}
	
	/**
	 * Blank text gives 0. Any other text goes to Integer.parseInt, which throws
	 * NumberFormatException if it is not an integer, so onSave validates each field before this is
	 * called.
	 */
	private int parseIntField(JTextField field) {
		if (field.getText().length() == 0) return 0;
		return Integer.parseInt(field.getText());
	}
	
	/**
	 * Inverse of parseIntField for display: 0 is shown as an empty field.
	 */
	private void setIntField(JTextField field, int value) {
		if (value == 0)
			field.setText("");
		else
			field.setText(
				"" + value
			);
	}
	
	/**
	 * Only the mode changes, because the fields already hold the loaded values.
	 */
	private void onEdit(ActionEvent evt) {
		this.state = 4;
		this.updateControlStates();
	}
	
	/**
	 * Opens a modal editor seeded with the current signatures, the Nombre/Cargo titles and one
	 * flag per column. A null result leaves everything as it was. Otherwise the new list replaces
	 * config.signatures in memory only, and it is persisted by Guardar or discarded by Cancelar.
	 */
	private void onDefineSignatures(ActionEvent evt) {
		VObtEtiqConts dialog = new VObtEtiqConts(
			this, true, config.signatures,
			new String[] { "Nombre", "Cargo" },
			new boolean[] { false, true }
		);
		if (dialog.get() == null)
			return;
		
		config.signatures = dialog.get();	
		refreshSignaturesTable();
	}
}
