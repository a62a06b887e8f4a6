/*
 * Dialog that asks for a purchase order number and fetches the matching record through
 * AppContext.DataAccess. Either constructor builds the form, focuses the number field and shows
 * the window. Aceptar, or Enter in the field, runs accept(), which validates the text, looks the
 * record up with the fixed ORDEN_COMPRA type, and may refuse a record whose state is 0 when voided
 * documents are not allowed. The found record is kept in one field, and the number and type
 * getters derive their values from it, returning -1 when it is null.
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
import javax.swing.JFrame;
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

public class PurchaseOrderNumberDialog extends JDialog implements ActionListener, WindowListener {

	/**
	 * Holds the accepted record; null means nothing was selected, which the getters turn into -1.
	 */
	private CreditNote selectedRecord = null;
	private boolean allowVoided = true;

	/**
	 * Creates new form PurchaseOrderNumberDialog
	 */
	public PurchaseOrderNumberDialog(JFrame parent, boolean modal) {
		// Two constructors accept a frame or a dialog as parent; both run the same build, focus
		// and show steps.
		super(parent, modal);
		initComponents();
		txtNumber.requestFocus();
		UtilI.showWindow(this);
	}
	public PurchaseOrderNumberDialog(JDialog parent, boolean modal) {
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
		setTitle("Ingrese N° Orden de Compra");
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
		// Closing the window leaves selectedRecord null unless an earlier accept succeeded.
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
		// Text that Validador.esInt rejects shows a warning and keeps the dialog open.
		if (!Validador.esInt(txtNumber.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese un número");
			return;
		}
		int number = Integer.parseInt(txtNumber.getText());
		// The document type is fixed here, since this dialog only looks up purchase orders.
		int type = DocumentTypes.ORDEN_COMPRA;
		try {
			// Buscar el documento
			selectedRecord = AppContext.DataAccess.findPurchaseOrder(AppContext.Session, number, type, -1);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// The lookup result is assigned straight to selectedRecord, so a miss leaves it null and
		// the getters report -1.
		if (selectedRecord == null) {
			UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.typeName(type)+" N°"+number);
			return;
		}
		// Si no se pueden seleccionar documentos anulados
		if (!allowVoided && selectedRecord.state == 0) {
			// The field must be cleared here because the getters read selectedRecord directly;
			// without this a refused voided record would still be returned to the caller.
			selectedRecord = null;
			UtilI.showWarning(this, "La "+DocumentTypes.typeName(type)+" N°"+number+" está ANULADA");
			return;
		}
		// Reached only with a non-null record that passed the voided check, so closing now hands a
		// valid selection to the caller.
		setVisible(false);
		dispose();
	}
	private void cancel(ActionEvent evt) {
		setVisible(false);
		dispose();
	}
	public long getSelectedNumber() {
		// For example, after accepting order 37 this returns the record's number field; after a
		// cancel it returns -1.
		return (selectedRecord != null) ? selectedRecord.number : -1;
	}
	public int getSelectedType() {
		return (selectedRecord != null) ? selectedRecord.type : -1;
	}
	public CreditNote getSelectedRecord() {
		return selectedRecord;
	}
	/**
	 * Closes the dialog
	 */
	private void closeDialog(WindowEvent evt) {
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
