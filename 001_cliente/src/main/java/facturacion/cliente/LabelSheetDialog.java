/*
 * Lets the user browse, create, modify and delete stored barcode label-sheet print settings
 * (ConfigImpCB records) in one Swing dialog. A mode field with four values (view, edit, add,
 * modify) drives updateEnabledState, which unlocks the inputs and the Save and Cancel buttons only
 * while adding or modifying. loadRecord copies a record from AppContext.DataAccess into the
 * controls. onSaveClicked validates the controls, writes them back into the same current object,
 * and then inserts or updates it. actionPerformed sends each click to a handler that changes the
 * mode, reloads or clears the form, and then refreshes the enabled state. Because
 * updateEnabledState reads current, loadRecord must assign current before the first refresh.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import reutil.Validador;
import reutil.ConfigImpCB;
import reutil.Util;
import reutil.UtilI;

/**
 * Diálogo para configuración de la impresión de códigos de barras en hojas de
 * etiquetas.
 */
public class LabelSheetDialog extends JDialog implements ActionListener,
		WindowListener {

	/** Modos del formulario */
	private static final int VIEW_MODE = 1;

	/**
	 * A record picked through search, or just saved, is shown read-only. Modify and Delete are
	 * available, but no field can be edited.
	 */
	private static final int EDIT_MODE = 2;

	/**
	 * A blank form is being filled in for a new record. Save inserts it and keeps the id that the
	 * insert returns.
	 */
	private static final int ADD_MODE = 3;

	/**
	 * A loaded record is being edited. Save updates it, and Cancel reloads it from storage,
	 * dropping the edits.
	 */
	private static final int MODIFY_MODE = 4;

	/**
	 * Holds one of the four mode constants. Every handler that changes it then calls
	 * updateEnabledState, so the controls match the new mode.
	 */
	private int mode;

	/**
	 * The record shown in the form. Each reset replaces it with a fresh ConfigImpCB, so it is set
	 * once the constructor has run. Its id selects the row to reload, update or delete, and
	 * onSaveClicked overwrites its fields in place before writing.
	 */
	private ConfigImpCB current;

	private JButton btnAdd;

	private JButton btnSearch;

	private JButton btnCancel;

	private JButton btnDelete;

	private JTextField fieldColumns;

	/**
	 * The only text field with an action listener. Pressing Enter in it asks for a save.
	 */
	private JTextField fieldSheetHeight;

	private JTextField fieldSheetWidth;

	private JTextField fieldLabelHeight;

	private JTextField fieldLabelWidth;

	private JTextField fieldFirstY;

	private JTextField fieldFirstX;

	private JTextField fieldSpacingV;

	private JTextField fieldSpacingH;

	private JTextField fieldRows;

	private JTextField fieldName;

	private JLabel labelMarginRight;

	/**
	 * Its items run from 5 to 10, so the selected index is the stored left margin minus 5.
	 */
	private JComboBox marginLeftBox;

	private JLabel labelText1;

	private JLabel labelText2;

	private JLabel labelText3;

	private JTextField fieldText3;

	private JTextField fieldText2;

	private JTextField fieldText1;

	private JComboBox text1SizeBox;

	private JComboBox text2SizeBox;

	private JComboBox text3SizeBox;

	private JLabel labelFontSize;

	/**
	 * Selected by its text rather than by an offset, because the density items are not consecutive
	 * numbers.
	 */
	private JComboBox densityBox;

	private JLabel labelDensity;

	private JRadioButton radioYes;

	private JRadioButton radioNo;

	private JLabel labelUnitP2;

	private JButton btnSave;

	private JLabel labelUnitP1;

	/**
	 * Its items run from 5 to 12, so the index is the stored right margin minus 5.
	 */
	private JComboBox marginRightBox;

	private JButton btnModify;

	/**
	 * Stores porDefecto as 1 when checked and 0 when not. It can only be toggled while current is
	 * not already the default record.
	 */
	private JCheckBox defaultCheck;
	
	private JPanel panelMain;

	private JPanel panelButtons;

	private JPanel panelTexts;

	private JPanel panelSheet;

	private JPanel panelBarcode;

	private JPanel panelYesNo;
	
	private JLabel labelRows;

	private JLabel labelFirstPos;

	private JLabel labelSpacing;
	
	private JLabel labelColumns;
	
	private JLabel labelSheetSize;
	
	private JLabel labelSepRow2;
	
	private JLabel labelSepRow3;
	
	private JLabel labelUnitsHint;
	
	private JLabel labelSepRow4;

	private JLabel labelSepRow0;
	
	private JLabel labelLabelSize;
	
	private JLabel labelCornerHint;
	
	private JLabel labelDescRows;
	
	private JLabel labelName;

	private JCheckBox codeBold;

	private JLabel labelCode;

	private JLabel labelDescription;

	private JCheckBox descBold;

	private JComboBox descSizeBox;

	/**
	 * Its items start at 7, while the other font-size lists start at 6, so the code size uses an
	 * offset of 7.
	 */
	private JComboBox codeSizeBox;

	private JCheckBox text3Bold;

	private JCheckBox text2Bold;

	private JCheckBox text1Bold;

	/**
	 * The selected index itself is stored as the number of description rows: 0 for "no imprimir"
	 * up to 3.
	 */
	private JComboBox drawRowsBox;
	
	private JLabel labelDrawBarcode;
	
	private JLabel labelMarginLeft;

	/**
	 * Creates new dialog
	 * 
	 * @param parent
	 *            frame pariente
	 * @param modal
	 *            indica si el dialogo es modal o no
	 */
	public LabelSheetDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		mode = VIEW_MODE;
		// Starts from a blank record, which also assigns current. updateEnabledState reads
		// current.porDefecto, so this call must stay before the refresh on the next line.
		loadRecord( -1);
		updateEnabledState();
		// The window is shown only after the form has been cleared and its controls locked for
		// view mode.
		UtilI.showWindow(this);
	}

	/** Actualiza el estado enabled/disabled de los controles */

	private void updateEnabledState() {
		// Search and Add are offered only in view or edit mode. A pending add or modify must
		// therefore be saved or cancelled before another record can be loaded.
		btnSearch.setEnabled(mode == EDIT_MODE
				|| mode == VIEW_MODE);
		
		btnAdd.setEnabled(mode == EDIT_MODE
				|| mode == VIEW_MODE);
		// Cancel and Save exist only while an edit is in progress, which means add or modify mode.
		btnCancel.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		
		// Modify and Delete need a loaded record, and only edit mode guarantees one.
		btnModify.setEnabled(mode == EDIT_MODE);
		btnSave.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		
		btnDelete.setEnabled(mode == EDIT_MODE);
		
		// A record that is already the default cannot lose that flag here. Example: a stored
		// record with porDefecto 1 keeps its box checked but disabled in modify mode, so saving
		// writes 1 again.
		defaultCheck.setEnabled((mode == ADD_MODE
				|| mode == MODIFY_MODE)
				&& current.porDefecto == 0);
		
		// Text fields use setEditable rather than setEnabled, so in view and edit mode their
		// contents stay readable but cannot be changed.
		fieldName.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldSheetWidth.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldSheetHeight.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldFirstX.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldFirstY.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldLabelWidth.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldLabelHeight.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldSpacingH.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldSpacingV.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldRows.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldColumns.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		
		// Radio buttons, combo boxes and check boxes are locked with setEnabled, under the same
		// add-or-modify rule.
		radioYes.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		radioNo.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		drawRowsBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		
		fieldText1.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldText2.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		fieldText3.setEditable(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		
		codeSizeBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		descSizeBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		text1SizeBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		text2SizeBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		text3SizeBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		
		text1Bold.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		text2Bold.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		text3Bold.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		codeBold.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		descBold.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		
		densityBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		marginLeftBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
		marginRightBox.setEnabled(mode == ADD_MODE
				|| mode == MODIFY_MODE);
	}

	/**
	 * Carga un registro de la base de datos y asigna los valores a los controles
	 * 
	 * @param id
	 *            identificador del registro a cargar
	 */
	
	private void loadRecord(int id) {
		// An id of -1 means reset. A new empty ConfigImpCB replaces current and every choice
		// control returns to its default.
		if (id == -1) {
			current = new ConfigImpCB();
			UtilI.clearFields(this, true);
			defaultCheck.setSelected(false);
			radioYes.setSelected(true);
			// Defaults: index 2 of the rows box is "2 filas", code size index 1 is "8", and
			// description size index 2 is "8".
			drawRowsBox.setSelectedIndex(2);
			codeSizeBox.setSelectedIndex(1);
			descSizeBox.setSelectedIndex(2);
			codeBold.setSelected(false);
			descBold.setSelected(false);
			// Density index 1 is "96", and index 2 of each extra-text size box is "8".
			densityBox.setSelectedIndex(1);
			text1SizeBox.setSelectedIndex(2);
			text2SizeBox.setSelectedIndex(2);
			text3SizeBox.setSelectedIndex(2);
			text1Bold.setSelected(false);
			text2Bold.setSelected(false);
			text3Bold.setSelected(false);
			return;
		}
		// Resets first, so a failed lookup below leaves a blank form. It also means any control
		// the record does not set, such as an extra text size of 0, keeps its default.
		loadRecord( -1);
		try {
			// Replaces current with the stored record fetched by id.
			this.current = AppContext.DataAccess.findPrintSettings(AppContext.Session, id);
		} catch (Exception e) {
			// On failure the form stays blank with a fresh current, and the mode is forced back to
			// view. This overrides whatever mode the caller set before calling.
			UtilI.showError(this, e);
			mode = VIEW_MODE;
			return;
		}
		defaultCheck.setSelected(current.porDefecto == 1);
		fieldName.setText(current.nombre);
		// Sheet sizes are integers and are shown by string concatenation. The decimal values below
		// go through Util.formatPlain.
		fieldSheetWidth.setText(current.porteX + "");
		fieldSheetHeight.setText(current.porteY + "");
		fieldFirstX.setText(Util.formatPlain(current.primeraX));
		fieldFirstY.setText(Util.formatPlain(current.primeraY));
		fieldLabelWidth.setText(Util.formatPlain(current.porteEtiqX));
		fieldLabelHeight.setText(Util.formatPlain(current.porteEtiqY));
		fieldSpacingH.setText(Util.formatPlain(current.espacioX));
		fieldSpacingV.setText(Util.formatPlain(current.espacioY));
		fieldRows.setText(current.nFilas + "");
		fieldColumns.setText(current.nCols + "");
		
		// Any value other than 1 selects "no".
		if (current.imprimirBarras == 1) {
			radioYes.setSelected(true);
		} else {
			radioNo.setSelected(true);
		}
		// setSelectedItem needs the exact string. On a non-editable combo box, a density missing
		// from the list leaves the reset default "96" selected.
		densityBox.setSelectedItem(current.density + "");
		// Example: a stored left margin of 7 selects index 2, the item "7". For the index to
		// exist, stored margins must lie within the box ranges: 5 to 10 on the left, 5 to 12 on
		// the right.
		marginLeftBox.setSelectedIndex(current.marginLeft - 5);
		marginRightBox.setSelectedIndex(current.marginRight - 5);
		// The stored count of description lines (0 to 3) maps straight to the rows box index.
		drawRowsBox.setSelectedIndex(current.nLineasDescripcion);
		// Code sizes start at 7 and description sizes at 6. A code size of 9 gives index 2, while
		// a description size of 9 gives index 3.
		codeSizeBox.setSelectedIndex(current.porteLetraCodigo - 7);
		descSizeBox.setSelectedIndex(current.porteLetraDescripcion - 6);
		codeBold.setSelected(current.enNegritaCodigo == 1);
		descBold.setSelected(current.enNegritaDescripcion == 1);
		fieldText1.setText(current.textoAdic1);
		fieldText2.setText(current.textoAdic2);
		fieldText3.setText(current.textoAdic3);
		// A stored size of 0 or less means unset, so the reset default index 2 ("8") stays.
		// Example: a size of 10 selects index 4.
		if (current.porteLetraAdic1 > 0) {
			text1SizeBox.setSelectedIndex(current.porteLetraAdic1 - 6);
		}
		if (current.porteLetraAdic2 > 0) {
			text2SizeBox.setSelectedIndex(current.porteLetraAdic2 - 6);
		}
		if (current.porteLetraAdic3 > 0) {
			text3SizeBox.setSelectedIndex(current.porteLetraAdic3 - 6);
		}
		text1Bold.setSelected(current.enNegritaAdic1 == 1);
		text2Bold.setSelected(current.enNegritaAdic2 == 1);
		text3Bold.setSelected(current.enNegritaAdic3 == 1);
	}
	/**
	 * Groups radioYes and radioNo so that selecting one deselects the other. Saving reads only
	 * radioYes.
	 */
	private ButtonGroup yesNoGroup;
	
	/**
	 * Builds every control and places it at fixed pixel positions using the NetBeans
	 * AbsoluteLayout. The combo item lists created here define the index offsets that loadRecord
	 * relies on.
	 */
	private void initComponents() {
		yesNoGroup = new javax.swing.ButtonGroup();
		panelMain = new javax.swing.JPanel();
		panelButtons = new javax.swing.JPanel();
		btnSearch = new javax.swing.JButton();
		btnDelete = new javax.swing.JButton();
		btnAdd = new javax.swing.JButton();
		btnModify = new javax.swing.JButton();
		btnSave = new javax.swing.JButton();
		btnCancel = new javax.swing.JButton();
		defaultCheck = new javax.swing.JCheckBox();
		panelTexts = new javax.swing.JPanel();
		labelText1 = new javax.swing.JLabel();
		labelText2 = new javax.swing.JLabel();
		labelText3 = new javax.swing.JLabel();
		fieldText3 = new javax.swing.JTextField();
		fieldText2 = new javax.swing.JTextField();
		fieldText1 = new javax.swing.JTextField();
		text1SizeBox = new javax.swing.JComboBox();
		text2SizeBox = new javax.swing.JComboBox();
		text3SizeBox = new javax.swing.JComboBox();
		text3Bold = new javax.swing.JCheckBox();
		text2Bold = new javax.swing.JCheckBox();
		text1Bold = new javax.swing.JCheckBox();
		labelFontSize = new javax.swing.JLabel();
		descBold = new javax.swing.JCheckBox();
		descSizeBox = new javax.swing.JComboBox();
		codeSizeBox = new javax.swing.JComboBox();
		codeBold = new javax.swing.JCheckBox();
		labelCode = new javax.swing.JLabel();
		labelDescription = new javax.swing.JLabel();
		panelSheet = new javax.swing.JPanel();
		labelSepRow2 = new javax.swing.JLabel();
		labelSepRow3 = new javax.swing.JLabel();
		labelColumns = new javax.swing.JLabel();
		labelSepRow0 = new javax.swing.JLabel();
		labelUnitsHint = new javax.swing.JLabel();
		labelCornerHint = new javax.swing.JLabel();
		fieldColumns = new javax.swing.JTextField();
		fieldSheetHeight = new javax.swing.JTextField();
		fieldSheetWidth = new javax.swing.JTextField();
		fieldLabelHeight = new javax.swing.JTextField();
		fieldRows = new javax.swing.JTextField();
		fieldLabelWidth = new javax.swing.JTextField();
		fieldFirstX = new javax.swing.JTextField();
		fieldSpacingH = new javax.swing.JTextField();
		fieldSpacingV = new javax.swing.JTextField();
		fieldFirstY = new javax.swing.JTextField();
		labelRows = new javax.swing.JLabel();
		labelFirstPos = new javax.swing.JLabel();
		labelSpacing = new javax.swing.JLabel();
		labelDensity = new javax.swing.JLabel();
		labelLabelSize = new javax.swing.JLabel();
		labelSheetSize = new javax.swing.JLabel();
		labelSepRow4 = new javax.swing.JLabel();
		fieldName = new javax.swing.JTextField();
		panelBarcode = new javax.swing.JPanel();
		labelDrawBarcode = new javax.swing.JLabel();
		panelYesNo = new javax.swing.JPanel();
		radioYes = new javax.swing.JRadioButton();
		radioNo = new javax.swing.JRadioButton();
		drawRowsBox = new javax.swing.JComboBox();
		labelDescRows = new javax.swing.JLabel();
		labelName = new javax.swing.JLabel();
		densityBox = new javax.swing.JComboBox();
		marginLeftBox = new javax.swing.JComboBox();
		marginRightBox = new javax.swing.JComboBox();
		labelMarginRight = new javax.swing.JLabel();
		labelMarginLeft = new javax.swing.JLabel();
		labelUnitP1 = new javax.swing.JLabel();
		labelUnitP2 = new javax.swing.JLabel();
		
		// Closing the window disposes it. The dialog also listens to its own window events, so
		// windowClosing can route to closeDialog.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Configuración de Impresión en Papel para Códigos de Barras");
		addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		panelMain.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		// Each button registers this dialog as its listener, and actionPerformed tells them apart
		// by event source.
		btnSearch.setText("Buscar");
		btnSearch.addActionListener(this);
		panelButtons.add(btnSearch);
		btnDelete.setText("Eliminar");
		btnDelete.addActionListener(this);
		panelButtons.add(btnDelete);
		btnAdd.setText("Agregar");
		btnAdd.addActionListener(this);
		panelButtons.add(btnAdd);
		btnModify.setText("Modificar");
		btnModify.addActionListener(this);
		panelButtons.add(btnModify);
		btnSave.setText("Guardar");
		btnSave.addActionListener(this);
		panelButtons.add(btnSave);
		btnCancel.setText("Cancelar");
		btnCancel.addActionListener(this);
		panelButtons.add(btnCancel);
		panelMain.add(panelButtons, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 432, 585,
				36));
		defaultCheck.setText("por defecto");
		defaultCheck
				.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0,
						0));
		defaultCheck.setMargin(new Insets(0, 0, 0, 0));
		panelMain.add(defaultCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 9, -1,
				-1));
		panelTexts.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				"textos a imprimir", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		panelTexts.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		labelText1.setText("texto 1");
		panelTexts.add(labelText1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));
		labelText2.setText("texto 2");
		panelTexts.add(labelText2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));
		labelText3.setText("texto 3");
		panelTexts.add(labelText3, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));
		panelTexts.add(fieldText3, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 135, 288, -1));
		panelTexts.add(fieldText2, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 108, 288, -1));
		panelTexts.add(fieldText1, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 81, 288, -1));
		text1SizeBox.setMaximumRowCount(16);
		// Font sizes run from 6 to 12, so the index is the size minus 6. The description box and
		// all three extra-text boxes use the same list.
		text1SizeBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"6", "7", "8", "9", "10", "11", "12"
		}));
		panelTexts.add(text1SizeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 81, 54, -1));
		text2SizeBox.setMaximumRowCount(16);
		text2SizeBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"6", "7", "8", "9", "10", "11", "12"
		}));
		panelTexts.add(text2SizeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 108, 54, -1));
		text3SizeBox.setMaximumRowCount(16);
		text3SizeBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"6", "7", "8", "9", "10", "11", "12"
		}));
		panelTexts.add(text3SizeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 135, 54, -1));
		text3Bold.setText("en negrita");
		panelTexts.add(text3Bold, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 135, -1, -1));
		text2Bold.setText("en negrita");
		panelTexts.add(text2Bold, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 108, -1, -1));
		text1Bold.setText("en negrita");
		panelTexts.add(text1Bold, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 81, -1, -1));
		labelFontSize.setText("porte letra");
		panelTexts.add(labelFontSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 9, -1,
				-1));
		descBold.setText("en negrita");
		panelTexts.add(descBold, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 54, -1, -1));
		descSizeBox.setMaximumRowCount(16);
		descSizeBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"6", "7", "8", "9", "10", "11", "12"
		}));
		panelTexts.add(descSizeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 54, 54, -1));
		codeSizeBox.setMaximumRowCount(16);
		// Code sizes begin at 7, one higher than the other size lists, which is why loadRecord
		// subtracts 7 for this box.
		codeSizeBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"7", "8", "9", "10", "11", "12"
		}));
		panelTexts.add(codeSizeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 27, 54, -1));
		codeBold.setText("en negrita");
		panelTexts.add(codeBold, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 27, -1, -1));
		labelCode.setText("-  CÓDIGO - ");
		panelTexts.add(labelCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 27, -1, -1));
		labelDescription.setText("- DESCRIPCIÓN -");
		panelTexts.add(labelDescription, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 54, -1,
				-1));
		panelMain.add(panelTexts, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 243, 549, 171));
		panelSheet.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		panelSheet.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		labelSepRow4.setText(",");
		panelSheet.add(labelSepRow4, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 126, -1,
				-1));
		labelSepRow3.setText(",");
		panelSheet.add(labelSepRow3, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 99, -1,
				-1));
		labelSepRow2.setText(",");
		panelSheet.add(labelSepRow2, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 72, -1,
				-1));
		labelSepRow0.setText(",");
		panelSheet.add(labelSepRow0, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 45, -1,
				-1));
		labelUnitsHint.setText("(horizontal, vertical, en mm)");
		panelSheet.add(labelUnitsHint, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 36,
				-1, -1));
		labelCornerHint.setText("(esquina superior izquierda)");
		panelSheet.add(labelCornerHint, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 90,
				-1, -1));
		panelSheet
				.add(fieldSpacingV, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 117, 45, -1));
		panelSheet.add(fieldFirstY, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 90, 45,
				-1));
		panelSheet.add(fieldLabelHeight, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 63,
				45, -1));
		// Enter in the sheet-height field fires an ActionEvent, which actionPerformed routes to
		// onFieldEnter.
		fieldSheetHeight.addActionListener(this);
		panelSheet
				.add(fieldSheetHeight, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 36, 45, -1));
		panelSheet.add(fieldSheetWidth, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 45, -1));
		panelSheet
				.add(fieldLabelWidth, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 45, -1));
		panelSheet.add(fieldFirstX, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 90, 45, -1));
		panelSheet.add(fieldColumns, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 144, 45, -1));
		panelSheet
				.add(fieldSpacingH, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 117, 45, -1));
		panelSheet
				.add(fieldRows, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 171, 45, -1));
		labelRows.setText("Filas");
		panelSheet.add(labelRows, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 171, -1, -1));
		labelColumns.setText("Columnas");
		panelSheet.add(labelColumns, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, -1,
				-1));
		labelSpacing.setText("Espacio entre et.");
		panelSheet.add(labelSpacing, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1,
				-1));
		labelFirstPos.setText("Pos. 1a etiq.");
		panelSheet.add(labelFirstPos, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1,
				-1));
		labelSheetSize.setText("Porte Hoja");
		panelSheet.add(labelSheetSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1,
				-1));
		labelLabelSize.setText("Porte c/etiqueta");
		panelSheet.add(labelLabelSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1,
				-1));
		labelName.setText("Nombre");
		panelSheet.add(labelName, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
		panelSheet.add(fieldName, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 9, 288, -1));
		panelMain
				.add(panelSheet, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 432, 207));
		panelBarcode.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		panelBarcode.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		labelDrawBarcode.setText("Dibujar Código Barras?");
		panelBarcode.add(labelDrawBarcode, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9,
				-1, -1));
		panelYesNo.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
		// Both radio buttons join yesNoGroup, which makes them mutually exclusive.
		yesNoGroup.add(radioYes);
		radioYes.setText("sí");
		panelYesNo.add(radioYes);
		yesNoGroup.add(radioNo);
		radioNo.setText("no");
		panelYesNo.add(radioNo);
		panelBarcode.add(panelYesNo, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 3, 117, 27));
		// Item order matters: the selected index is saved directly as nLineasDescripcion.
		drawRowsBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"no imprimir", "1 fila", "2 filas", "3 filas"
		}));
		panelBarcode
				.add(drawRowsBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 36, 108, -1));
		labelDescRows.setText("N°Filas para Descripción?");
		panelBarcode.add(labelDescRows, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1,
				-1));
		labelDensity.setText("Densidad");
		panelBarcode.add(labelDensity, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1,
				-1));
		// Density items are saved by parsing the selected text, and loaded by matching that text.
		densityBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"86", "96", "106", "120", "144", "150"
		}));
		panelBarcode.add(densityBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 63, 54, -1));
		// The left-margin items start at 5, which is the offset loadRecord subtracts.
		marginLeftBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"5", "6", "7", "8", "9", "10"
		}));
		panelBarcode.add(marginLeftBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 90, 54,
				-1));
		// The right margin also starts at 5 but reaches 12, two steps beyond the left list.
		marginRightBox.setModel(new javax.swing.DefaultComboBoxModel(new String [] {
				"5", "6", "7", "8", "9", "10", "11", "12"
		}));
		panelBarcode.add(marginRightBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 117,
				54, -1));
		labelMarginRight.setText("Margen der");
		panelBarcode.add(labelMarginRight, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117,
				-1, -1));
		labelMarginLeft.setText("Margen izq");
		panelBarcode.add(labelMarginLeft, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90,
				-1, -1));
		labelUnitP1.setText("(p)");
		panelBarcode.add(labelUnitP1, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 90, -1,
				-1));
		labelUnitP2.setText("(p)");
		panelBarcode.add(labelUnitP2, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 117, -1,
				-1));
		panelMain
				.add(panelBarcode, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 81, 306, 153));
		getContentPane()
				.add(panelMain, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 783, 477));
		// Sizes the window to its content before the constructor shows it.
		pack();
	}

	/**
	 * Procesa el evento correspondiente al clic sobre los controles Button
	 * 
	 * @param e
	 *            evento disparado por clic sobre un control Button
	 */

	public void actionPerformed(ActionEvent e) {
		// Dispatch compares the event source by identity. Events from any other source are
		// ignored.
		if (e.getSource() == btnSearch) {
			onSearchClicked(e);
		} else if (e.getSource() == btnDelete) {
			onDeleteClicked(e);
		} else if (e.getSource() == btnAdd) {
			onAddClicked(e);
		} else if (e.getSource() == btnModify) {
			onModifyClicked(e);
		} else if (e.getSource() == btnSave) {
			onSaveClicked(e);
		} else if (e.getSource() == btnCancel) {
			onCancelClicked(e);
		} else if (e.getSource() == fieldSheetHeight) {
			// Only the sheet-height text field reaches this branch.
			onFieldEnter(e);
		}
	}

	/**
	 * Captura los eventos de manejo de ventana del formulario.
	 * 
	 * @param e
	 *            evento disparado por manejo del formulario
	 */

	public void windowActivated(WindowEvent e) {
	}

	/**
	 * Captura los eventos de manejo de ventana del formulario.
	 * 
	 * @param e
	 *            evento disparado por manejo del formulario
	 */

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Captura los eventos de manejo de ventana del formulario.
	 * 
	 * @param e
	 *            evento disparado por manejo del formulario
	 */

	public void windowClosing(WindowEvent e) {
		// Only close events coming from this dialog itself are handled.
		if (e.getSource() == this) {
			closeDialog(e);
		}
	}

	/**
	 * Captura los eventos de manejo de ventana del formulario.
	 * 
	 * @param e
	 *            evento disparado por manejo del formulario
	 */

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Captura los eventos de manejo de ventana del formulario.
	 * 
	 * @param e
	 *            evento disparado por manejo del formulario
	 */

	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * Captura los eventos de manejo de ventana del formulario.
	 * 
	 * @param e
	 *            evento disparado por manejo del formulario
	 */

	public void windowIconified(WindowEvent e) {
	}

	/**
	 * Captura los eventos de manejo de ventana del formulario.
	 * 
	 * @param e
	 *            evento disparado por manejo del formulario
	 */

	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Opens BarcodeConfigDialog and reads its result right after construction.
	 */
	private void onSearchClicked(ActionEvent e) {
		// Consulta, búsqueda y selección de registro
		BarcodeConfigDialog d = new BarcodeConfigDialog(this, true);
		// A null result means nothing was chosen, so the form and mode stay as they were.
		if (d.getResult() == null)
			return;
		// The chosen record is used only for its id. loadRecord then fetches the full record from
		// storage again.
		this.current = (ConfigImpCB) d.getResult();
		// The mode is set before loading, so a failed load can switch it back to view before the
		// refresh.
		mode = EDIT_MODE;
		loadRecord(current.id);
		updateEnabledState();
	}

	/**
	 * Saves only when Save is enabled, meaning add or modify mode. onSaveClicked ignores its event
	 * argument, which is why null is passed.
	 */
	private void onFieldEnter(ActionEvent e) {
		if (btnSave.isEnabled())
			onSaveClicked(null);
	}

	private void onAddClicked(ActionEvent e) {
		// Se limpian todoslos valores
		loadRecord( -1);
		// Switches to add mode right after the reset. The defaults below are applied on top of the
		// cleared form.
		mode = ADD_MODE;
		updateEnabledState();
		// Position and spacing start at 0. Density index 1 is "96", right margin index 4 is "9",
		// and left margin index 2 is "7".
		fieldFirstX.setText("0");
		fieldFirstY.setText("0");
		fieldSpacingH.setText("0");
		fieldSpacingV.setText("0");
		densityBox.setSelectedIndex(1);
		marginRightBox.setSelectedIndex(4);
		marginLeftBox.setSelectedIndex(2);
		// Moves the cursor to the name, which is the first value the save checks.
		fieldName.requestFocus();
	}

	private void onModifyClicked(ActionEvent e) {
		// Only reachable from edit mode. The loaded values stay as they are, and the fields simply
		// become editable.
		mode = MODIFY_MODE;
		updateEnabledState();
	}

	private void onDeleteClicked(ActionEvent e) {
		// Declining the confirmation leaves everything unchanged.
		if (!UtilI.confirm(this, "Está seguro de eliminarla?"))
			return;
		try {
			// Deletes the row by current.id. On error the record stays shown and the mode stays
			// edit.
			AppContext.DataAccess.deletePrintSettings(AppContext.Session, current.id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// After a successful delete, the form returns to a blank view.
		loadRecord( -1);
		mode = VIEW_MODE;
		updateEnabledState();
	}

	private void onCancelClicked(ActionEvent e) {
		// Cancelling a modify goes back to edit mode and reloads the record.
		if (mode == MODIFY_MODE) {
			mode = EDIT_MODE;
			// Reloading from storage drops the edits. It also undoes any values that a failed save
			// had already copied into current.
			loadRecord(current.id);
		} else {
			// Cancelling an add discards the form and returns to a blank view.
			loadRecord( -1);
			mode = VIEW_MODE;
		}
		updateEnabledState();
	}

	private void onSaveClicked(ActionEvent e) {
		// The checks below run in form order and stop at the first failure with a warning, leaving
		// mode and current unchanged. An empty name is rejected first.
		UtilI.commitEdits(this);
		// Validar
		if (fieldName.getText().length() == 0) {
			UtilI.showWarning(this, "Debe indicar un nombre");
			return;
		}
		// Sheet width, sheet height, rows and columns are checked with Validador.esInt before
		// being parsed as int below. Positions, label sizes and spacings are checked with
		// Validador.esBD and converted with Util.toBigDecimal.
		if (!Validador.esInt(fieldSheetWidth.getText(), 5)) {
			UtilI.showWarning(this,
					"Debe indicar el tamaño horizontal de la hoja en mm.");
			return;
		}
		if (!Validador.esInt(fieldSheetHeight.getText(), 5)) {
			UtilI.showWarning(this,
					"Debe indicar el tamaño vertical de la hoja en mm.");
			return;
		}
		if (!Validador.esBD(fieldFirstX.getText(), 0L, true, 2)) {
			UtilI.showWarning(this,
					"Debe indicar la posición de la primera etiqueta en mm, máximo 2 decimales.");
			return;
		}
		if (!Validador.esBD(fieldFirstY.getText(), 0L, true, 2)) {
			UtilI.showWarning(this,
					"Debe indicar la posición de la primera etiqueta en mm, máximo 2 decimales.");
			return;
		}
		if (!Validador.esBD(fieldLabelWidth.getText(), 5L, true, 2)) {
			UtilI
					.showWarning(this,
							"Debe indicar el tamaño horizontal de c/unidad en mm, máximo 2 decimales.");
			return;
		}
		if (!Validador.esBD(fieldLabelHeight.getText(), 5L, true, 2)) {
			UtilI
					.showWarning(this,
							"Debe indicar el tamaño vertical de c/unidad en mm, máximo 2 decimales.");
			return;
		}
		if (!Validador.esBD(fieldSpacingH.getText(), 0L, true, 2)) {
			UtilI
					.showWarning(
							this,
							"Debe indicar la cantidad de espacio horizontal entre etiquetas en mm, máximo 2 decimales.");
			return;
		}
		if (!Validador.esBD(fieldSpacingV.getText(), 0L, true, 2)) {
			UtilI
					.showWarning(
							this,
							"Debe indicar la cantidad de espacio vertical entre etiquetas en mm, máximo 2 decimales.");
			return;
		}
		if (!Validador.esInt(fieldRows.getText(), 1)) {
			UtilI.showWarning(this, "Debe indicar la cantidad de filas en la hoja.");
			return;
		}
		if (!Validador.esInt(fieldColumns.getText(), 1)) {
			UtilI.showWarning(this,
					"Debe indicar la cantidad de columnas en la hoja.");
			return;
		}
		// Actualizar parametros de impresion actual
		current.porDefecto = 0;
		// porDefecto is first cleared to 0 and set to 1 only when the box is ticked.
		if (defaultCheck.isSelected()) {
			current.porDefecto = 1;
		}
		// Values are copied into current itself, so current carries the edits even if the write
		// below fails.
		current.nombre = fieldName.getText();
		current.porteX = Integer.parseInt(fieldSheetWidth.getText());
		current.porteY = Integer.parseInt(fieldSheetHeight.getText());
		current.primeraX = Util.toBigDecimal(fieldFirstX.getText());
		current.primeraY = Util.toBigDecimal(fieldFirstY.getText());
		current.porteEtiqX = Util.toBigDecimal(fieldLabelWidth.getText());
		current.porteEtiqY = Util.toBigDecimal(fieldLabelHeight.getText());
		current.espacioX = Util.toBigDecimal(fieldSpacingH.getText());
		current.espacioY = Util.toBigDecimal(fieldSpacingV.getText());
		current.nFilas = Integer.parseInt(fieldRows.getText());
		current.nCols = Integer.parseInt(fieldColumns.getText());
		// Combo items are strings, so appending "" and parsing recovers the number. Example: "96"
		// becomes 96.
		current.density = Integer.parseInt(densityBox.getSelectedItem() + "");
		current.marginLeft = Integer.parseInt(marginLeftBox.getSelectedItem() + "");
		current.marginRight = Integer.parseInt(marginRightBox.getSelectedItem() + "");
		
		
		// The radio choice is stored as 1 for yes and 0 for no.
		current.imprimirBarras = radioYes.isSelected() ? 1 : 0;
		// The rows box index is stored as the count: index 2, "2 filas", saves 2.
		current.nLineasDescripcion = drawRowsBox.getSelectedIndex();
		
		current.textoAdic1 = fieldText1.getText();
		current.textoAdic2 = fieldText2.getText();
		current.textoAdic3 = fieldText3.getText();
		
		current.porteLetraCodigo = Integer.parseInt(codeSizeBox.getSelectedItem() + "");
		current.porteLetraDescripcion = Integer.parseInt(descSizeBox.getSelectedItem() + "");
		// All three extra sizes are saved from their boxes even when the matching text is empty,
		// so a reload selects those sizes again.
		current.porteLetraAdic1 = Integer.parseInt(text1SizeBox.getSelectedItem() + "");
		current.porteLetraAdic2 = Integer.parseInt(text2SizeBox.getSelectedItem() + "");
		current.porteLetraAdic3 = Integer.parseInt(text3SizeBox.getSelectedItem() + "");
		
		// Each bold check box is stored as 1 when checked and 0 when not.
		current.enNegritaCodigo = codeBold.isSelected() ? 1 : 0;
		current.enNegritaDescripcion = descBold.isSelected() ? 1 : 0;
		current.enNegritaAdic1 = text1Bold.isSelected() ? 1 : 0;
		current.enNegritaAdic2 = text2Bold.isSelected() ? 1 : 0;
		current.enNegritaAdic3 = text3Bold.isSelected() ? 1 : 0;
		
		try {
			// In add mode the returned id is kept on current, so a later modify, delete or cancel
			// targets the new row. Otherwise the row is updated by current.id.
			if (mode == ADD_MODE) {
				current.id = AppContext.DataAccess.insertPrintSettings(AppContext.Session, current);
			} else {
				AppContext.DataAccess.updatePrintSettings(AppContext.Session, current);
			}
		} catch (Exception ex) {
			// On failure the mode stays add or modify, so the user can correct the values and
			// retry.
			UtilI.showError(this, ex);
			return;
		}
		// After a successful write, the record is shown read-only in edit mode without being
		// reloaded.
		mode = EDIT_MODE;
		updateEnabledState();
	}

	private void closeDialog(WindowEvent e) {
		// Hides the dialog, then disposes it to release its window resources.
		setVisible(false);
		dispose();
	}

}
