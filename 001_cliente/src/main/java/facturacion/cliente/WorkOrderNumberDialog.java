/*
 * Dialog that resolves a work order either by its own number or through a quote number. accept()
 * checks the order field first and the quote field second, then calls acceptOrder() or
 * acceptQuote(). acceptOrder() looks up the order directly with findCreditNote. acceptQuote()
 * first confirms the quote exists, then loads the work orders linked to it and takes the only one
 * or lets the user pick among several. Both paths fill the same selection fields before closing
 * the dialog, and callers read the number and type through the getters, which return -1 when
 * nothing was chosen.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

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
import reutil.VObtCualquierCosa;
import reutil.Validador;
import reutil.UtilI;

public class WorkOrderNumberDialog extends JDialog implements ActionListener, WindowListener {

	/**
	 * Selection results share the -1 sentinel until one of the two accept paths succeeds; both
	 * paths write all four together.
	 */
	private long selectedNumber = -1;
	private int selectedType = -1;
	private int selectedId = -1;
	private int selectedStatus = -1;
	private boolean allowVoided = true;

	/**
	 * Creates new form WorkOrderNumberDialog
	 */
	public WorkOrderNumberDialog(JDialog parent, boolean modal) {
		// Focus starts in the work order field, the first of the two alternative inputs.
		super(parent, modal);
		initComponents();
		txtOrderNumber.requestFocus();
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
		btnCancel = new JButton();
		txtOrderNumber = new JTextField();
		lblOrderNumber = new JLabel();
		lblQuoteNumber = new JLabel();
		txtQuoteNumber = new JTextField();
		lblArrowLeft = new JLabel();
		lblArrowRight = new JLabel();
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Ingrese N° de Orden de Trabajo");
		addWindowListener(this);
		
		getContentPane().setLayout(new AbsoluteLayout());
		
		panelMain.setPreferredSize(new Dimension(180, 200));
		panelMain.setLayout(new AbsoluteLayout());
		
		btnAccept.setText("Aceptar");
		btnAccept.addActionListener(this);
		panelMain.add(btnAccept, new AbsoluteConstraints(144, 207, -1, -1));
		
		btnCancel.setText("Cancelar");
		btnCancel.addActionListener(this);
		panelMain.add(btnCancel, new AbsoluteConstraints(225, 207, -1, -1));
		
		txtOrderNumber.setHorizontalAlignment(JTextField.RIGHT);
		txtOrderNumber.addActionListener(this);
		panelMain.add(txtOrderNumber, new AbsoluteConstraints(135, 54, 81, -1));
		
		lblOrderNumber.setForeground(new Color(0, 0, 255));
		lblOrderNumber.setText("Indique N° ORDEN DE TRABAJO:");
		panelMain.add(lblOrderNumber, new AbsoluteConstraints(18, 18, -1, -1));
		
		lblQuoteNumber.setForeground(new Color(0, 0, 255));
		lblQuoteNumber.setText("o N° COTIZACIÓN:");
		panelMain.add(lblQuoteNumber, new AbsoluteConstraints(18, 99, -1, -1));
		
		txtQuoteNumber.setHorizontalAlignment(JTextField.RIGHT);
		txtQuoteNumber.addActionListener(this);
		panelMain.add(txtQuoteNumber, new AbsoluteConstraints(135, 135, 81, -1));
		
		lblArrowLeft.setFont(new Font("Tahoma", 1, 11));
		lblArrowLeft.setText("<-");
		panelMain.add(lblArrowLeft, new AbsoluteConstraints(216, 54, -1, -1));
		
		lblArrowRight.setFont(new Font("Tahoma", 1, 11));
		lblArrowRight.setText("->");
		panelMain.add(lblArrowRight, new AbsoluteConstraints(117, 54, -1, -1));
		
		getContentPane().add(panelMain, new AbsoluteConstraints(0, 0, 315, 243));
		
		pack();
		// </editor-fold>
	}//GEN-END:initComponents

	@Override
	public void actionPerformed(ActionEvent evt) {//GEN-FIRST:event_actionPerformed
		// Enter in the order field goes through accept() and its field precedence, while Enter in
		// the quote field calls acceptQuote() directly and ignores the order field.
		if (evt.getSource() == btnAccept) {
			accept(evt);
		}
		else if (evt.getSource() == btnCancel) {
			cancel(evt);
		}
		else if (evt.getSource() == txtOrderNumber) {
			onNumberSubmitted(evt);
		}
		else if (evt.getSource() == txtQuoteNumber) {
			onQuoteSubmitted(evt);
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
		accept(null);
	}
	private void accept(ActionEvent evt) {
		UtilI.showWindow(this);
		// A filled order field wins even when the quote field is also filled, and when both are
		// empty the order path runs so an empty form is checked as an order number.
		if (txtOrderNumber.getText().length() != 0) {
			// Aceptar orden de t.
			acceptOrder();
		}
		else if (txtQuoteNumber.getText().length() != 0) {
			// Aceptar quote
			acceptQuote();
		}
		else
			acceptOrder();
	}
	private void acceptOrder() {
		// A rejected order number returns focus to the order field so the user can correct it.
		if (!Validador.esInt(txtOrderNumber.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese un número");
			txtOrderNumber.requestFocus();
			return;
		}
		int number = Integer.parseInt(txtOrderNumber.getText());
		// The type is fixed, since this path only looks up work orders.
		int type = DocumentTypes.ORDEN_TRABAJO;
		CreditNote rec = null;
		try {
			// Buscar el documento
			rec = AppContext.DataAccess.findCreditNote(AppContext.Session, number, type);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// A null result means no work order has that number; the dialog stays open for another
		// try.
		if (rec == null) {
			UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.typeName(type)+" N°"+number);
			return;
		}
		// Si no se pueden seleccionar documentos anulados
		if (!allowVoided && rec.status == 0) {
			UtilI.showWarning(this, "La "+DocumentTypes.typeName(type)+" N°"+number+" está ANULADA");
			return;
		}
		// Unlike the quote path, this stores the typed number and the fixed type rather than
		// values read from the record.
		selectedNumber = number;
		selectedType = type;
		selectedId = rec.id;
		selectedStatus = rec.status;
		setVisible(false);
		dispose();
	}
	private void acceptQuote() {
		// Validation of the quote text happens before any lookup, so bad input makes no call to
		// DataAccess.
		if (!Validador.esInt(txtQuoteNumber.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese un número");
			return;
		}
		int number = Integer.parseInt(txtQuoteNumber.getText());
		boolean b = false;
		try {
			// Ver si existe la cotización
			b = AppContext.DataAccess.exists(AppContext.Session, number, DocumentTypes.COTIZACION);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		if (!b) {
			UtilI.showWarning(this, "NO EXISTE la cotización indicada.");
			return;
		}
		// Buscar ordenes de t. asociadas a la cotización
		Vector<CreditNote> v = null;
		try {
			v = AppContext.CatalogService.findWorkOrdersByQuote(
				AppContext.Session,
				number,
				DocumentTypes.COTIZACION);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// An existing quote with no linked work orders reports that and leaves the dialog open.
		if (v.size() == 0) {
			UtilI.showMessage(this, "NO EXISTE Orden de Trabajo relacionada a esa cotización.");
			return;
		}
		// With exactly one linked order the choice is made without asking; for example a quote
		// with a single order 88 selects 88 and closes at once.
		if (v.size() == 1) {
			selectedNumber = v.get(0).number;
			selectedType = v.get(0).type;
			selectedId = v.get(0).id;
			selectedStatus = v.get(0).status;
			setVisible(false);
			dispose();
			return;
		}
		// With two or more linked orders the user picks one in a list dialog; a null result means
		// no pick, and this dialog stays open.
		VObtCualquierCosa dlg = new VObtCualquierCosa(this, true, "Seleccione O.T.", v);
		if (dlg.get() == null)
			return;
		// Seleccionó una O. T. -> Obtener # de O. T.
		CreditNote rec = (CreditNote) dlg.get();
		// The picked item is cast back to CreditNote because the list was built from CreditNote
		// records.
		selectedNumber = rec.number;
		selectedType = rec.type;
		selectedId = rec.id;
		selectedStatus = rec.status;
		setVisible(false);
		dispose();
	}
	private void cancel(ActionEvent evt) {
		// Cancel leaves all selection fields at -1 unless a lookup already succeeded.
		setVisible(false);
		dispose();
	}
	/**
	 * Returns the chosen work order number, or -1 when none was selected.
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
	private void onQuoteSubmitted(ActionEvent evt) {
		// Enter in the quote field always takes the quote path, even if an order number is also
		// filled in.
		acceptQuote();
	}
	

	// Variables declaration//GEN-BEGIN:variables
	private JButton btnAccept;
	private JButton btnCancel;
	private ButtonGroup typeGroup;
	private JLabel lblOrderNumber;
	private JLabel lblQuoteNumber;
	private JLabel lblArrowLeft;
	private JLabel lblArrowRight;
	private JPanel panelMain;
	private JTextField txtQuoteNumber;
	private JTextField txtOrderNumber;
	// End of variables declaration//GEN-END:variables

}
