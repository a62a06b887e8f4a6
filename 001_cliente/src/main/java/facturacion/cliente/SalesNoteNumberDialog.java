/*
 * Dialog that asks for a sales note number and resolves it to a stored document through
 * AppContext.DataAccess.findCreditNote with the fixed NOTA_VENTA type. The constructor builds the
 * form, focuses the number field and shows the window. Aceptar, or Enter in the field, runs
 * accept(), which validates the text, performs the lookup, may refuse a note with status 0 when
 * voided documents are not allowed, and on success copies the record's number, type and id into
 * fields before closing. Callers read the number and id through getters, which return -1 if no
 * note was accepted.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;

public class SalesNoteNumberDialog extends JDialog implements ActionListener, WindowListener {

	/**
	 * Selection results stay at -1 until accept() finds a note; cancel and close leave them
	 * unchanged.
	 */
	private long selectedNumber = -1;
	private int selectedType = -1;
	private int selectedId = -1;
	private boolean allowVoided = true;

	/**
	 * Creates new form SalesNoteNumberDialog
	 */
	public SalesNoteNumberDialog(JDialog parent, boolean modal) {
		// The number field gets focus before the window is shown.
		super(parent, modal);
		initComponents();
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
		btnAccept = new JButton();
		lblNumber = new JLabel();
		btnCancel = new JButton();
		txtNumber = new JTextField();
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Ingrese N° de Nota Venta");
		addWindowListener(this);
		
		getContentPane().setLayout(new AbsoluteLayout());
		
		panelMain.setPreferredSize(new Dimension(180, 200));
		panelMain.setLayout(new AbsoluteLayout());
		
		btnAccept.setText("Aceptar");
		btnAccept.addActionListener(this);
		panelMain.add(btnAccept, new AbsoluteConstraints(63, 99, -1, -1));
		
		lblNumber.setText("Número :");
		panelMain.add(lblNumber, new AbsoluteConstraints(18, 36, -1, -1));
		
		btnCancel.setText("Cancelar");
		btnCancel.addActionListener(this);
		panelMain.add(btnCancel, new AbsoluteConstraints(144, 99, -1, -1));
		
		txtNumber.setHorizontalAlignment(JTextField.RIGHT);
		txtNumber.addActionListener(this);
		panelMain.add(txtNumber, new AbsoluteConstraints(90, 54, 81, -1));
		
		getContentPane().add(panelMain, new AbsoluteConstraints(0, 0, 234, 144));
		
		pack();
		// </editor-fold>
	}//GEN-END:initComponents

	@Override
	public void actionPerformed(ActionEvent evt) {//GEN-FIRST:event_actionPerformed
		// Enter in the number field is routed the same way as the Aceptar button.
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
	public void windowActivated(WindowEvent evt) {
	}
	@Override
	public void windowClosed(WindowEvent evt) {
	}
	@Override
	public void windowClosing(WindowEvent evt) {//GEN-FIRST:event_windowClosing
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
	private void onNumberSubmitted(ActionEvent evt) {
		// accept ignores its event argument, so null is passed.
		accept(null);
	}
	private void accept(ActionEvent evt) {
		// Rejected text shows a warning and returns without changing any field, leaving the dialog
		// open.
		if (!Validador.esInt(txtNumber.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese un número");
			return;
		}
		int number = Integer.parseInt(txtNumber.getText());
		int type = DocumentTypes.NOTA_VENTA;
		// rec stays local, so a failed or refused lookup never reaches the selection fields.
		CreditNote rec = null;
		try {
			// Buscar el documento
			rec = AppContext.DataAccess.findCreditNote(AppContext.Session, number, type);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// A null result means no sales note has that number; the warning names the type and number
		// and the user can retry.
		if (rec == null) {
			UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.typeName(type)+" N°"+number);
			return;
		}
		// Si no se pueden seleccionar documentos anulados
		if (!allowVoided && rec.status == 0) {
			// A status of 0 marks the note as voided here; it is refused without touching the
			// selection fields.
			UtilI.showWarning(this, "La "+DocumentTypes.typeName(type)+" N°"+number+" está ANULADA");
			return;
		}
		// Values are copied from the stored record rather than from the typed text.
		selectedNumber = rec.number;
		selectedType = rec.type;
		selectedId = rec.id;
		setVisible(false);
		dispose();
	}
	private void cancel(ActionEvent evt) {
		setVisible(false);
		dispose();
	}
	/**
	 * Returns the accepted note's number, or -1 when none was accepted.
	 */
	public long getSelectedNumber() {
		return selectedNumber;
	}
	/**
	 * Returns the accepted note's record id, or -1 when none was accepted.
	 */
	public int getSelectedId() {
		return selectedId;
	}
	/**
	 * Closes the dialog
	 */
	private void closeDialog(WindowEvent evt) {
		// Closing the window leaves the selection at -1 unless a lookup already succeeded.
		setVisible(false);
		dispose();
	}
	

	// Variables declaration//GEN-BEGIN:variables
	private JButton btnAccept;
	private JButton btnCancel;
	private ButtonGroup typeGroup;
	private JLabel lblNumber;
	private JPanel panelMain;
	private JTextField txtNumber;
	// End of variables declaration//GEN-END:variables

}
