/*
 * Shows and edits the electronic billing settings that are read from and written to
 * AppContext.CatalogService. The settings are three on/off options, the reply-to and copy
 * addresses, an invoice footer text, two notice addresses and a per-document-type table of alarm
 * thresholds. The constructor builds the widgets, loads the stored values into them and shows the
 * dialog, or disposes it if loading throws. The mode field decides which controls are active:
 * after loading everything is read-only except "Modificar", which switches to editing; "Guardar"
 * validates, saves and returns to read-only; "Cancelar" drops edits by reloading. Thresholds are
 * edited in place in the alarms vector by double-clicking a row, and are stored only together with
 * the other settings on save.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.DocumentTypes;
import reutil.AlarmEntry;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ElectronicBillingOptionsDialog extends JDialog implements ActionListener, MouseListener {
	/**
	 * Starts as MODE_LOADED, so every control, including the edit button, stays disabled until
	 * loadSettings succeeds and switches to MODE_DISPLAYED.
	 */
	private int mode = MODE_LOADED;

	/**
	 * Mode values are only compared with ==, never combined as bits; MODE_LOADED is the state
	 * before any stored values are in the widgets.
	 */
	private static final int MODE_LOADED = 1;
	private static final int MODE_DISPLAYED = 2;
	private static final int MODE_EDITING = 4;
	/**
	 * AlarmEntry objects from loadAlarms. fillAlarmTable shows them in vector order, onTableClick
	 * edits them by that same row index, and onSave hands the whole vector back to saveSettings.
	 */
	private Vector alarms;
	private JButton cancelButton;
	private JButton saveButton;
	private JButton editButton;
	private JCheckBox importCheckBox;
	private JCheckBox printCheckBox;
	private JCheckBox stampCheckBox;

	private JCheckBox normalizeOrderCheckBox;

	private JLabel sendInfoLabel1;
	private JLabel fewFoliosWarningLabel1;
	private JLabel fewFoliosWarningLabel2;
	private JLabel fewFoliosWarningLabel3;
	private JLabel certInfoLabel;
	private JLabel certEmailLabel;
	private JLabel certWarningLabel1;
	private JLabel certWarningLabel2;
	private JLabel certWarningLabel3;
	private JLabel certExpiryLabel;

	private JLabel normalizeNoteLabel1;
	private JLabel sendInfoLabel2;
	private JLabel normalizeNoteLabel2;
	private JLabel normalizeNoteLabel3;
	private JLabel normalizeNoteLabel4;
	private JLabel copyToLabel;
	private JLabel replyToLabel;
	private JLabel doubtsLabel;
	private JLabel importNoteLabel;
	private JLabel footerLabel;
	private JLabel fewFoliosInfoLabel;
	private JLabel fewFoliosEmailLabel;
	private JLabel thresholdLabel;
	private JPanel sendPdfPanel;
	private JPanel buttonPanel;
	private JPanel mainPanel;
	private JPanel optionsPanel;
	private JPanel fewFoliosPanel;
	private JPanel tablePanel;
	private JPanel certPanel;
	private JScrollPane tableScroll;
	private JScrollPane footerScroll;
	private JPanel otherPanel;
	private JTabbedPane tabbedPane;
	private JTable alarmTable;
	private JTextField copyToField;
	private JTextField fewFoliosEmailField;
	private JTextField certEmailField;
	private JTextArea footerArea;
	private JTextField replyToField;

	/**
	 * loadSettings writes into the widgets, so initComponents must run first; if loading fails the
	 * dialog is disposed without ever being shown.
	 */
	public ElectronicBillingOptionsDialog(JFrame parent, boolean modal) {
		super(parent, modal);

		initComponents();
		// the "otros" tab is built but not shown
		tabbedPane.remove(otherPanel);
		// UtilI.showWindow is reached only when every stored value was read without an exception.
		if (!loadSettings()) {
			dispose();
		} else {
			UtilI.showWindow(this);
		}
	}

	/**
	 * Reads every stored value before touching any widget, so a failing read leaves the fields as
	 * they were and returns false after showing the error. onCancel also calls it to throw away
	 * unsaved edits: on success alarms is replaced by a freshly loaded vector, which drops any
	 * threshold changes made by double-click.
	 */
	private boolean loadSettings() {
		String replyTo;
		int print;
		int imp;
		String fewFoliosEmail;
		String certEmail;
		String copyTo;
		String footer;
		int sign;
		// not read from the stored settings
		int normalize = 0;
		try {
			replyTo = facturacion.app.AppContext.CatalogService.getString(facturacion.app.AppContext.Session, "responderAPDF");
			print = facturacion.app.AppContext.CatalogService.getInt(facturacion.app.AppContext.Session, "impFESinEnvio");
			imp = facturacion.app.AppContext.CatalogService.getInt(facturacion.app.AppContext.Session, "impAutoDTE");
			fewFoliosEmail = facturacion.app.AppContext.CatalogService.getText(facturacion.app.AppContext.Session, "emailDestPocosFolios");
			certEmail = facturacion.app.AppContext.CatalogService.getText(facturacion.app.AppContext.Session, "emailDestVencCert");
			alarms = facturacion.app.AppContext.CatalogService.loadAlarms(facturacion.app.AppContext.Session);
			copyTo = facturacion.app.AppContext.CatalogService.getString(facturacion.app.AppContext.Session, "emailsCopiaPDFsDTE");
			footer = facturacion.app.AppContext.CatalogService.getString(facturacion.app.AppContext.Session, "firmaPDFFacturas");
			sign = facturacion.app.AppContext.CatalogService.getStampFlag(facturacion.app.AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		// A stored int selects its check box only when it is exactly 1; any other value, such as 0
		// or 2, leaves the box cleared.
		printCheckBox.setSelected(print == 1);
		importCheckBox.setSelected(imp == 1);
		stampCheckBox.setSelected(sign == 1);
		replyToField.setText("" + replyTo);
		copyToField.setText(copyTo);
		// Util.toDisplayText is applied here and Util.formatear on the way back in onSave, so the
		// footer is converted in both directions between its stored and shown forms.
		footerArea.setText(Util.toDisplayText(footer));
		fewFoliosEmailField.setText(fewFoliosEmail);
		certEmailField.setText(certEmail);
		fillAlarmTable();
		normalizeOrderCheckBox.setSelected(normalize == 1);
		// Setting MODE_DISPLAYED here also ends editing when called from onCancel, and
		// updateEnabledState then locks every field again.
		mode = MODE_DISPLAYED;
		updateEnabledState();

		return true;
	}

	/**
	 * Every input is active only in MODE_EDITING and "Modificar" only in MODE_DISPLAYED, so in
	 * MODE_LOADED nothing at all is active. Text fields use setEditable rather than setEnabled, so
	 * their contents stay readable and selectable while locked.
	 */
	private void updateEnabledState() {
		printCheckBox.setEnabled(mode == MODE_EDITING);
		importCheckBox.setEnabled(mode == MODE_EDITING);
		stampCheckBox.setEnabled(mode == MODE_EDITING);
		replyToField.setEditable(mode == MODE_EDITING);
		copyToField.setEditable(mode == MODE_EDITING);
		footerArea.setEditable(mode == MODE_EDITING);
		fewFoliosEmailField.setEditable(mode == MODE_EDITING);
		certEmailField.setEditable(mode == MODE_EDITING);
		normalizeOrderCheckBox.setEnabled(mode == MODE_EDITING);

		editButton.setEnabled(mode == MODE_DISPLAYED);
		saveButton.setEnabled(mode == MODE_EDITING);
		cancelButton.setEnabled(mode == MODE_EDITING);
	}

	/**
	 * Rebuilds the whole table from alarms on every call, one row per entry in vector order, so
	 * table row i always shows alarms element i. Example: entries with thresholds 10 and -1
	 * produce rows {name, 10} and {name, ""}.
	 */
	private void fillAlarmTable() {
		Informe rd = new Informe();
		AlarmEntry ae;
		for (int j = 0; j < alarms.size(); j++) {
			ae = (AlarmEntry) alarms.get(j);
			// a threshold of -1 means no warning
			if (ae.threshold == -1) {
				rd.agregarComoFila(new Object[] { DocumentTypes.getName(ae.documentType), "" });
			} else {
				rd.agregarComoFila(new Object[] { DocumentTypes.getName(ae.documentType), Integer.valueOf(ae.threshold) });
			}
		}
		// Headers are set after the rows are added; column index 1 is the threshold column passed
		// to formatearCifras.
		rd.setTitulosColumnas(new String[] { "Tipo Doc", "Cantidad alarma" });
		rd.formatearCifras(new int[] { 1 });
		// fillTable replaces the four-column placeholder model that initComponents installed.
		UtilI.fillTable(alarmTable, new int[] { 69, 31 }, rd);
	}

	/**
	 * Lays out every tab with absolute pixel positions. Five tabs are added here and the
	 * constructor then removes "otros", so normalizeOrderCheckBox exists and goes through
	 * loadSettings and onSave but is never visible.
	 */
	private void initComponents() {
		mainPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		optionsPanel = new JPanel();
		importCheckBox = new JCheckBox();
		importNoteLabel = new JLabel();
		printCheckBox = new JCheckBox();
		stampCheckBox = new JCheckBox();
		sendPdfPanel = new JPanel();
		sendInfoLabel1 = new JLabel();
		this.sendInfoLabel2 = new JLabel();
		this.doubtsLabel = new JLabel();
		this.replyToLabel = new JLabel();
		this.replyToField = new JTextField();
		this.copyToLabel = new JLabel();
		this.copyToField = new JTextField();
		this.footerLabel = new JLabel();
		this.footerScroll = new JScrollPane();
		this.footerArea = new JTextArea();
		this.fewFoliosPanel = new JPanel();
		this.fewFoliosInfoLabel = new JLabel();
		this.fewFoliosEmailLabel = new JLabel();
		this.fewFoliosEmailField = new JTextField();
		this.tablePanel = new JPanel();
		this.tableScroll = new JScrollPane();
		this.alarmTable = new JTable();
		this.thresholdLabel = new JLabel();
		this.fewFoliosWarningLabel1 = new JLabel();
		this.fewFoliosWarningLabel2 = new JLabel();
		this.fewFoliosWarningLabel3 = new JLabel();
		this.certPanel = new JPanel();
		this.certInfoLabel = new JLabel();
		this.certEmailLabel = new JLabel();
		this.certEmailField = new JTextField();
		this.certWarningLabel1 = new JLabel();
		this.certWarningLabel2 = new JLabel();
		this.certWarningLabel3 = new JLabel();
		this.certExpiryLabel = new JLabel();
		this.otherPanel = new JPanel();
		this.normalizeOrderCheckBox = new JCheckBox();

		this.normalizeNoteLabel1 = new JLabel();
		this.normalizeNoteLabel2 = new JLabel();
		this.normalizeNoteLabel3 = new JLabel();
		this.normalizeNoteLabel4 = new JLabel();
		this.buttonPanel = new JPanel();
		this.editButton = new JButton();
		this.saveButton = new JButton();
		this.cancelButton = new JButton();

		// 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window releases the dialog without
		// saving or asking for confirmation.
		setDefaultCloseOperation(2);
		setTitle("Opciones sobre Facturación electrónica");
		getContentPane().setLayout(new AbsoluteLayout());

		this.mainPanel.setLayout(new BorderLayout());

		this.optionsPanel.setLayout(new AbsoluteLayout());

		this.importCheckBox.setText("importar DTEs de e-mail de intercambio automáticamente");
		this.optionsPanel.add(this.importCheckBox, new AbsoluteConstraints(27, 63, -1, -1));

		this.importNoteLabel.setText("(se hace aprox. cada 30 minutos)");
		this.optionsPanel.add(this.importNoteLabel, new AbsoluteConstraints(45, 90, -1, -1));

		this.printCheckBox.setText("poder imprimir DTE emitido aunque aún no se haya enviado al SII");
		this.optionsPanel.add(this.printCheckBox, new AbsoluteConstraints(27, 108, -1, -1));

		this.stampCheckBox.setText("incluir el Timbre en impresión de DTEs recibidos");
		this.optionsPanel.add(this.stampCheckBox, new AbsoluteConstraints(27, 135, -1, -1));

		this.tabbedPane.addTab("opciones", this.optionsPanel);

		this.sendPdfPanel.setLayout(new AbsoluteLayout());

		this.sendInfoLabel1.setText("Los envíos de los PDF de los documentos tributarios emitidos,");
		this.sendPdfPanel.add(this.sendInfoLabel1, new AbsoluteConstraints(18, 18, -1, -1));

		this.sendInfoLabel2.setText("se harán con el e-mail de intercambio oficial, pero el receptor");
		this.sendPdfPanel.add(this.sendInfoLabel2, new AbsoluteConstraints(18, 36, -1, -1));

		this.doubtsLabel.setText("en caso de dudas, debe responder al sgte correo de la empresa:");
		this.sendPdfPanel.add(this.doubtsLabel, new AbsoluteConstraints(18, 54, -1, -1));

		this.replyToLabel.setText("E-mail dudas envío DTEs: (campo \"Responder A\")");
		this.sendPdfPanel.add(this.replyToLabel, new AbsoluteConstraints(36, 81, -1, -1));
		this.sendPdfPanel.add(this.replyToField, new AbsoluteConstraints(36, 99, 234, -1));

		this.copyToLabel.setText("Enviar correo c/copia a: (hasta 3 e-mails separados por coma)");
		this.sendPdfPanel.add(this.copyToLabel, new AbsoluteConstraints(36, 126, -1, -1));
		this.sendPdfPanel.add(this.copyToField, new AbsoluteConstraints(36, 144, 351, -1));

		this.footerLabel.setText("Texto parte inferior en FACTURAS:");
		this.sendPdfPanel.add(this.footerLabel, new AbsoluteConstraints(36, 171, -1, -1));

		this.footerArea.setColumns(20);
		// Style 0 is Font.PLAIN; a monospaced font lets the user line up the footer text by
		// column.
		this.footerArea.setFont(new Font("Monospaced", 0, 12));
		this.footerArea.setRows(5);
		this.footerScroll.setViewportView(this.footerArea);

		this.sendPdfPanel.add(this.footerScroll, new AbsoluteConstraints(36, 189, 369, 72));

		this.tabbedPane.addTab("envío PDF", this.sendPdfPanel);

		this.fewFoliosPanel.setLayout(new AbsoluteLayout());

		this.fewFoliosInfoLabel.setText("Se puede avisar por e-mail cuando queden pocos folios disponibles.");
		this.fewFoliosPanel.add(this.fewFoliosInfoLabel, new AbsoluteConstraints(18, 18, -1, -1));

		this.fewFoliosEmailLabel.setText("E-mail destinatario del aviso:");
		this.fewFoliosPanel.add(this.fewFoliosEmailLabel, new AbsoluteConstraints(18, 36, -1, -1));
		this.fewFoliosPanel.add(this.fewFoliosEmailField, new AbsoluteConstraints(135, 54, 234, -1));

		this.tablePanel.setLayout(new BorderLayout());

		// Placeholder model only; fillAlarmTable replaces it once the settings are loaded.
		this.alarmTable.setModel(new DefaultTableModel(
				new Object[][] { { null, null, null, null }, { null, null, null, null }, { null, null, null, null },
						{ null, null, null, null } }, new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		// The dialog itself listens for clicks, and mouseClicked forwards those from this table to
		// onTableClick.
		this.alarmTable.addMouseListener(this);
		this.tableScroll.setViewportView(this.alarmTable);

		this.tablePanel.add(this.tableScroll, "Center");

		this.fewFoliosPanel.add(this.tablePanel, new AbsoluteConstraints(18, 99, 351, 99));

		this.thresholdLabel.setText("Cantidad en la cual ya se avisará: (doble click p/modificar)");
		this.fewFoliosPanel.add(this.thresholdLabel, new AbsoluteConstraints(18, 81, -1, -1));

		this.fewFoliosWarningLabel1.setForeground(new Color(255, 0, 0));
		this.fewFoliosWarningLabel1.setText("El correo se titulará \"ADVERTENCIA: hay pocos folios de...\"");
		this.fewFoliosPanel.add(this.fewFoliosWarningLabel1, new AbsoluteConstraints(18, 216, -1, -1));

		this.fewFoliosWarningLabel2.setForeground(new Color(255, 0, 0));
		this.fewFoliosWarningLabel2
				.setText("Cuando le llegue NO lo marque como SPAM, ya que eso podría perjudicar");
		this.fewFoliosPanel.add(this.fewFoliosWarningLabel2, new AbsoluteConstraints(18, 234, -1, -1));

		this.fewFoliosWarningLabel3.setForeground(new Color(255, 0, 0));
		this.fewFoliosWarningLabel3.setText("sus propios envíos de facturas electrónicas a clientes.");
		this.fewFoliosPanel.add(this.fewFoliosWarningLabel3, new AbsoluteConstraints(18, 252, -1, -1));

		this.tabbedPane.addTab("pocos folios", this.fewFoliosPanel);

		this.certPanel.setLayout(new AbsoluteLayout());

		this.certInfoLabel.setText("Se puede avisar por e-mail cuando el certificado digital que se usa");
		this.certPanel.add(this.certInfoLabel, new AbsoluteConstraints(18, 45, -1, -1));

		this.certEmailLabel.setText("E-mail destinatario del aviso:");
		this.certPanel.add(this.certEmailLabel, new AbsoluteConstraints(18, 81, -1, -1));
		this.certPanel.add(this.certEmailField, new AbsoluteConstraints(135, 99, 234, -1));

		this.certWarningLabel1.setForeground(new Color(255, 0, 0));
		this.certWarningLabel1.setText("El correo se titulará \"ADVERTENCIA: el Certificado Digital está...\"");
		this.certPanel.add(this.certWarningLabel1, new AbsoluteConstraints(18, 216, -1, -1));

		this.certWarningLabel2.setForeground(new Color(255, 0, 0));
		this.certWarningLabel2
				.setText("Cuando le llegue NO lo marque como SPAM, ya que eso podría perjudicar");
		this.certPanel.add(this.certWarningLabel2, new AbsoluteConstraints(18, 234, -1, -1));

		this.certWarningLabel3.setForeground(new Color(255, 0, 0));
		this.certWarningLabel3.setText("sus propios envíos de facturas electrónicas a clientes.");
		this.certPanel.add(this.certWarningLabel3, new AbsoluteConstraints(18, 252, -1, -1));

		this.certExpiryLabel.setText("para firmar digitalmente facturas y otros, esté pronto a vencer.");
		this.certPanel.add(this.certExpiryLabel, new AbsoluteConstraints(18, 63, -1, -1));

		this.tabbedPane.addTab("vencimiento certificado", this.certPanel);

		this.otherPanel.setLayout(new AbsoluteLayout());

		this.normalizeOrderCheckBox.setText("normalizar campo orden de compra");
		this.otherPanel.add(this.normalizeOrderCheckBox, new AbsoluteConstraints(36, 63, -1, -1));

		this.normalizeNoteLabel1.setText("(lo deja sólo con letras y números en los XML generados)");
		this.otherPanel.add(this.normalizeNoteLabel1, new AbsoluteConstraints(63, 90, -1, -1));

		this.normalizeNoteLabel2.setText("el día 4 de abril de 2016 el SII rechazó DTEs que no cumplían");
		this.otherPanel.add(this.normalizeNoteLabel2, new AbsoluteConstraints(63, 108, -1, -1));

		this.normalizeNoteLabel3.setText("con esto (por error) y situación podría llegar a repetirse");
		this.otherPanel.add(this.normalizeNoteLabel3, new AbsoluteConstraints(63, 126, -1, -1));

		this.normalizeNoteLabel4.setText("otra vez (poco probable).");
		this.otherPanel.add(this.normalizeNoteLabel4, new AbsoluteConstraints(63, 144, -1, -1));

		this.tabbedPane.addTab("otros", this.otherPanel);

		this.mainPanel.add(this.tabbedPane, "Center");

		// Alignment 1 is FlowLayout.CENTER, with 12-pixel horizontal and 8-pixel vertical gaps
		// between buttons.
		this.buttonPanel.setLayout(new FlowLayout(1, 12, 8));

		this.editButton.setText("Modificar");
		this.editButton.addActionListener(this);
		this.buttonPanel.add(this.editButton);

		this.saveButton.setText("Guardar");
		this.saveButton.addActionListener(this);
		this.buttonPanel.add(this.saveButton);

		this.cancelButton.setText("Cancelar");
		this.cancelButton.addActionListener(this);
		this.buttonPanel.add(this.cancelButton);

		this.mainPanel.add(this.buttonPanel, "South");

		// The pack() call that follows sizes the dialog to fit this 450 by 342 main panel.
		getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 450, 342));

		pack();
	}

	/**
	 * One listener serves all three buttons, so events are dispatched by source; events from any
	 * other source are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == this.editButton) {
			onEdit(evt);
		} else if (evt.getSource() == this.saveButton) {
			onSave(evt);
		} else if (evt.getSource() == this.cancelButton) {
			onCancel(evt);
		}
	}

	/**
	 * Only clicks on alarmTable are handled; onTableClick then uses the click count to detect a
	 * double-click.
	 */
	@Override
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == this.alarmTable) {
			onTableClick(evt);
		}
	}

	/**
	 * The remaining MouseListener callbacks are required by the interface and do nothing.
	 */
	@Override
	public void mouseEntered(MouseEvent evt) {
	}

	@Override
	public void mouseExited(MouseEvent evt) {
	}

	@Override
	public void mousePressed(MouseEvent evt) {
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
	}

	/**
	 * The result of loadSettings is ignored. If reloading fails, the error is shown, the mode
	 * stays MODE_EDITING and the edited values remain in the fields.
	 */
	private void onCancel(ActionEvent evt) {
		loadSettings();
	}

	/**
	 * Validates in a fixed order and stops at the first failure, showing a message and focusing
	 * that field while staying in editing mode; values are saved only when every check passes. The
	 * reply-to, few-folios and certificate addresses are required and must pass Validador.esEmail,
	 * while the copy list may be empty and otherwise must pass Validador.sonEmails.
	 */
	private void onSave(ActionEvent evt) {
		// Check boxes are stored as 1 when selected and 0 otherwise, the same encoding
		// loadSettings reads back.
		int print = this.printCheckBox.isSelected() ? 1 : 0;
		int imp = this.importCheckBox.isSelected() ? 1 : 0;
		int sign = this.stampCheckBox.isSelected() ? 1 : 0;

		if (this.replyToField.getText().length() == 0) {
			UtilI.showMessage(this, "Indique e-mail envío dudas.");
			this.replyToField.requestFocus();
			return;
		}

		if (!Validador.esEmail(this.replyToField.getText())) {
			UtilI.showMessage(this, "Ha indicado un e-mail incorrecto en e-mail envío dudas.");
			this.replyToField.requestFocus();
			return;
		}

		// An empty copy field skips validation entirely and is saved as an empty string.
		if ((this.copyToField.getText().length() > 0) && (!Validador.sonEmails(this.copyToField.getText()))) {
			UtilI.showMessage(this, "Indique correctamente el E-mail destinatario de copia de correo de envío de PDFs");
			this.copyToField.requestFocus();
			return;
		}

		if (this.fewFoliosEmailField.getText().length() == 0) {
			UtilI.showMessage(this, "Indique e-mail destinatario de aviso de pocos folios.");
			this.fewFoliosEmailField.requestFocus();
			return;
		}

		if (!Validador.esEmail(this.fewFoliosEmailField.getText())) {
			UtilI.showMessage(this, "Ha indicado un e-mail incorrecto en e-mail destinatario de aviso de pocos folios.");
			this.fewFoliosEmailField.requestFocus();
			return;
		}

		if (this.certEmailField.getText().length() == 0) {
			UtilI.showMessage(this, "Indique e-mail destinatario de aviso de vencimiento del certificado.");
			this.certEmailField.requestFocus();
			return;
		}

		if (!Validador.esEmail(this.certEmailField.getText())) {
			UtilI.showMessage(this, "Ha indicado un e-mail incorrecto en e-mail destinatario aviso vencimiento del certificado.");
			this.certEmailField.requestFocus();
			return;
		}

		String replyTo = this.replyToField.getText();
		String copyTo = this.copyToField.getText();
		// The footer is converted with Util.formatear before storage; loadSettings applies
		// Util.toDisplayText when reading it back.
		String footer = Util.formatear(this.footerArea.getText());
		String fewFoliosEmail = this.fewFoliosEmailField.getText();
		String certEmail = this.certEmailField.getText();
		int normalize = this.normalizeOrderCheckBox.isSelected() ? 1 : 0;
		try {
			// alarms carries any threshold changes made by double-click, and this call is the only
			// place they reach storage.
			facturacion.app.AppContext.CatalogService.saveSettings(facturacion.app.AppContext.Session, print, imp, sign, replyTo, copyTo, footer, fewFoliosEmail, certEmail,
					normalize, this.alarms);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.mode = MODE_DISPLAYED;
		updateEnabledState();
	}

	/**
	 * Only unlocks the inputs; nothing is copied or reloaded, so "Cancelar" relies on loadSettings
	 * to restore the stored values.
	 */
	private void onEdit(ActionEvent evt) {
		this.mode = MODE_EDITING;
		updateEnabledState();
	}

	/**
	 * Acts only on a double-click over a selected row while not in MODE_DISPLAYED. In practice
	 * this means editing mode, because loadSettings sets MODE_DISPLAYED before the dialog is
	 * shown.
	 */
	private void onTableClick(MouseEvent evt) {
		int i;
		if (this.mode == MODE_DISPLAYED) {
			return;
		}
		i = this.alarmTable.getSelectedRow();
		// getClickCount() reaches 2 on the second click of a double-click, so the first click only
		// selects the row and returns here.
		if ((i == -1) || (evt.getClickCount() != 2)) {
			return;
		}
		// A null result means no number was given, and the threshold is left unchanged.
		Integer threshold = UtilI.askInteger(this, "Cantidad? (indique un -1 para no avisar)", (Object) null, -1);
		if (threshold == null) {
			return;
		}
		// Row index i is used directly as the vector index, which holds because fillAlarmTable
		// adds rows in vector order. Example: entering 20 on row 1 sets alarms element 1 to 20,
		// while entering -1 turns that warning off and its cell shows empty after the redraw.
		int newThreshold = threshold;
		((AlarmEntry) this.alarms.get(i)).threshold = newThreshold;
		fillAlarmTable();
	}
}
