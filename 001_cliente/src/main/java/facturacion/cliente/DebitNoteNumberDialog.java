/*
 * Swing modal-capable dialog that asks for a debit note number and a document type, and resolves
 * them to a stored document. The constructor builds the form, preselects the radio button matching
 * the session's default document type, focuses the number field and shows the window. Aceptar, or
 * Enter in the number field, runs accept(), which validates the text, reads the chosen type from
 * the radio group, and looks up the document id through AppContext.DataAccess. Only a successful
 * lookup fills the selection fields and closes the dialog; callers then read them through the
 * getters, which return -1 after a cancel or close.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;

public class DebitNoteNumberDialog extends JDialog implements ActionListener, ItemListener, WindowListener {

	/**
	 * Selection results start at -1 and are written together only by a successful accept(), so a
	 * caller sees either a full match or all -1 values.
	 */
	private long selectedNumber = -1;
	private int selectedType = -1;
	private int selectedId = -1;
	private boolean allowVoided = true;

	/**
	 * Creates new form DebitNoteNumberDialog
	 */
	public DebitNoteNumberDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
		try {
			// Permitir seleccionar el default document type
			int type = AppContext.CatalogService.getDefaultDocumentType(AppContext.Session);
			// Any default type other than NORMAL, ELECTRONICA or EXPORTACION lands in the final
			// else, so the export-electronic button is the fallback selection.
			if (type == DocumentTypes.NORMAL) {
				rbNormal.setSelected(true);
			}
			else
			if (type == DocumentTypes.ELECTRONICA) {
				rbElectronica.setSelected(true);
			}
			else
			if (type == DocumentTypes.EXPORTACION) {
				rbExportacion.setSelected(true);
			}
			else {
				rbExportElectronica.setSelected(true);
			}
		}
		catch (Exception ex) {
			// If the default type cannot be read the dialog is disposed before it is ever shown,
			// leaving every selection at -1.
			UtilI.showError(this, ex);
			dispose();
			return;
		}
		// Focus goes to the number field before the window is shown, so the user can type right
		// away.
		txtNumber.requestFocus();
		UtilI.showWindow(this);
	}
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
		typeGroup = new ButtonGroup();
		panelMain = new JPanel();
		lblType = new JLabel();
		btnAccept = new JButton();
		lblNumber = new JLabel();
		btnCancel = new JButton();
		rbNormal = new JRadioButton();
		rbElectronica = new JRadioButton();
		txtNumber = new JTextField();
		rbExportacion = new JRadioButton();
		rbExportElectronica = new JRadioButton();
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Ingrese N° de Nota de Débito");
		addWindowListener(this);
		
		getContentPane().setLayout(new AbsoluteLayout());
		
		panelMain.setPreferredSize(new Dimension(180, 200));
		panelMain.setLayout(new AbsoluteLayout());
		
		lblType.setText("TIPO de documento :");
		lblType.setVerticalAlignment(SwingConstants.TOP);
		lblType.setVerticalTextPosition(SwingConstants.TOP);
		panelMain.add(lblType, new AbsoluteConstraints(18, 18, -1, -1));
		
		btnAccept.setText("Aceptar");
		btnAccept.addActionListener(this);
		panelMain.add(btnAccept, new AbsoluteConstraints(108, 180, -1, -1));
		
		lblNumber.setText("Número :");
		panelMain.add(lblNumber, new AbsoluteConstraints(18, 108, -1, -1));
		
		btnCancel.setText("Cancelar");
		btnCancel.addActionListener(this);
		panelMain.add(btnCancel, new AbsoluteConstraints(189, 180, -1, -1));
		
		typeGroup.add(rbNormal);
		// rbNormal is preselected before its item listener is attached at the next lines, so this
		// initial selection fires no focus event; the constructor may then override it with the
		// session default.
		rbNormal.setSelected(true);
		rbNormal.setText("Normal");
		rbNormal.addItemListener(this);
		panelMain.add(rbNormal, new AbsoluteConstraints(45, 45, -1, -1));
		
		typeGroup.add(rbElectronica);
		rbElectronica.setText("Electrónica");
		rbElectronica.addItemListener(this);
		panelMain.add(rbElectronica, new AbsoluteConstraints(135, 45, -1, -1));
		
		txtNumber.setHorizontalAlignment(JTextField.RIGHT);
		txtNumber.addActionListener(this);
		panelMain.add(txtNumber, new AbsoluteConstraints(90, 126, 81, -1));
		
		typeGroup.add(rbExportacion);
		rbExportacion.setText("Exportación");
		rbExportacion.addItemListener(this);
		panelMain.add(rbExportacion, new AbsoluteConstraints(45, 72, -1, -1));
		
		typeGroup.add(rbExportElectronica);
		rbExportElectronica.setText("Export.Electrónica");
		rbExportElectronica.addItemListener(this);
		panelMain.add(rbExportElectronica, new AbsoluteConstraints(135, 72, -1, -1));
		
		getContentPane().add(panelMain, new AbsoluteConstraints(0, 0, 279, 216));
		
		pack();
		// </editor-fold>
	}//GEN-END:initComponents

	@Override
	public void actionPerformed(ActionEvent evt) {//GEN-FIRST:event_actionPerformed
		// One listener serves all three sources; Enter in the number field is routed the same way
		// as the Aceptar button.
		if (evt.getSource() == btnAccept) {
			accept(evt);
		}
		else if (evt.getSource() == btnCancel) {
			cancel(evt);
		}
		else if (evt.getSource() == txtNumber) {
			onNumberSubmitted(evt);
		}
	}//GEN-LAST:event_actionPerformed

	@Override
	public void itemStateChanged(ItemEvent evt) {//GEN-FIRST:event_itemStateChanged
		// Each radio button routes to its own handler, which only moves focus to the number field.
		if (evt.getSource() == rbNormal) {
			focusIfNormalSelected(evt);
		}
		else if (evt.getSource() == rbElectronica) {
			focusIfElectronicaSelected(evt);
		}
		else if (evt.getSource() == rbExportacion) {
			focusIfExportacionSelected(evt);
		}
		else if (evt.getSource() == rbExportElectronica) {
			focusIfExportElectronicaSelected(evt);
		}
	}//GEN-LAST:event_itemStateChanged

	@Override
	public void windowActivated(WindowEvent evt) {
	}
	@Override
	public void windowClosed(WindowEvent evt) {
	}
	@Override
	public void windowClosing(WindowEvent evt) {//GEN-FIRST:event_windowClosing
		// Closing the window goes through closeDialog, which leaves the selection untouched at -1.
		if (evt.getSource() == this) {
			closeDialog(evt);
		}
	}//GEN-LAST:event_windowClosing

	@Override
	public void windowDeactivated(WindowEvent evt) {
	}
	@Override
	public void windowDeiconified(WindowEvent evt) {
	}
	@Override
	public void windowIconified(WindowEvent evt) {
	}
	@Override
	public void windowOpened(WindowEvent evt) {
	}
	private void focusIfElectronicaSelected(ItemEvent evt) {
		// An ItemListener gets both the deselect and the select event when the choice changes, so
		// the isSelected test makes only the newly chosen button move focus.
		if (rbElectronica.isSelected()) txtNumber.requestFocus();
	}
	private void focusIfNormalSelected(ItemEvent evt) {
		if (rbNormal.isSelected()) txtNumber.requestFocus();
	}
	private void onNumberSubmitted(ActionEvent evt) {
		// Enter in the number field submits like Aceptar; accept ignores its event argument, so
		// null is passed.
		accept(null);
	}
	private void accept(ActionEvent evt) {
		// Text that Validador.esInt rejects shows a warning and returns with the dialog still open
		// and nothing changed.
		if (!Validador.esInt(txtNumber.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese un número");
			return;
		}
		int number = Integer.parseInt(txtNumber.getText());
		// NORMAL is the default and is kept when rbNormal is the selected button, because none of
		// the three tests below match.
		int type = DocumentTypes.NORMAL;
		if (rbElectronica.isSelected()) {
			type = DocumentTypes.ELECTRONICA;
		}
		else
		if (rbExportacion.isSelected()) {
			type = DocumentTypes.EXPORTACION;
		}
		else
		if (rbExportElectronica.isSelected()) {
			type = DocumentTypes.EXPORT_ELECTRONICA;
		}
		int docId = -1;
		try {
			docId = AppContext.DataAccess.findDocumentId(AppContext.Session, number, type);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// A returned id of zero or less means no such document; for example typing 125 with
		// Electrónica selected and getting 0 back warns "NO EXISTE" with the type name and
		// "N°125", and the dialog stays open for another try.
		if (docId <= 0) {
			UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.typeName(type)+" N°"+number);
			return;
		}
		// The typed number and chosen type are stored alongside the id, then the dialog hides and
		// disposes so the caller can read the getters.
		selectedNumber = number;
		selectedType = type;
		selectedId = docId;
		setVisible(false);
		dispose();
	}
	private void cancel(ActionEvent evt) {
		// Cancel closes without touching the selection fields, so the getters keep returning -1.
		setVisible(false);
		dispose();
	}
	/**
	 * Returns the accepted number, or -1 when the dialog ended without a successful lookup.
	 */
	public long getSelectedNumber() {
		return selectedNumber;
	}
	public int getSelectedType() {
		return selectedType;
	}
	/**
	 * Closes the dialog
	 */
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}
	private void focusIfExportacionSelected(ItemEvent evt) {
		if (rbExportacion.isSelected()) txtNumber.requestFocus();
	}
	private void focusIfExportElectronicaSelected(ItemEvent evt) {
		if (rbExportElectronica.isSelected()) txtNumber.requestFocus();
	}
	

	// Variables declaration//GEN-BEGIN:variables
	private JButton btnAccept;
	private JButton btnCancel;
	private ButtonGroup typeGroup;
	private JLabel lblType;
	private JLabel lblNumber;
	private JPanel panelMain;
	private JRadioButton rbElectronica;
	private JRadioButton rbExportacion;
	private JRadioButton rbExportElectronica;
	private JRadioButton rbNormal;
	private JTextField txtNumber;
	// End of variables declaration//GEN-END:variables

}
