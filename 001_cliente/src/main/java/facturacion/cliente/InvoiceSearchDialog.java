/*
 * Finds a received invoice either by its reference number or by its internal ID, for one of four
 * invoice types chosen with radio buttons, and keeps the found document's identifiers. Aceptar
 * insists that exactly one of the two fields is filled and dispatches to searchByReference or
 * searchById. Enter in either field calls that field's search directly, and each search hands over
 * to the other when its own field is empty. A reference search resolves the supplier first, asking
 * the user through SupplierSelectDialog when the lookup does not settle on one; an ID search
 * leaves supplierId at -1. loadInvoice then uses the stored values to fetch the full invoice.
 */
package facturacion.cliente;

import java.awt.Dimension;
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
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;


/**
 * A single instance listens to its buttons, both text fields and its own window, and
 * actionPerformed routes each event by its source.
 */
public class InvoiceSearchDialog extends JDialog implements ActionListener, WindowListener {

	private JButton acceptButton;
	private JLabel referenceLabel;
	private JPanel panel;
	private JTextField referenceField;
	private ButtonGroup typeGroup;
	private JRadioButton invoiceRadio;
	private JRadioButton exemptRadio;
	private JRadioButton electronicRadio;
	private JRadioButton exemptElectronicRadio;
	private JLabel hintLabel;
	private JTextField internalIdField;
	private JLabel internalIdLabel;
	/**
	 * The search results: all stay -1 until a search succeeds, and each success path disposes the
	 * dialog right after setting them.
	 */
	private int documentType = -1;
	/**
	 * Holds cn.number on the reference path and the typed ID on the ID path; loadInvoice passes it
	 * on as the lookup key.
	 */
	private long internalId = -1;
	private int branchCode = -1;
	/**
	 * Holds the found document's id: cn.id on the reference path, the result of findIdByInternalId
	 * on the ID path.
	 */
	private int referenceNumber = -1;
	private int supplierId = -1;
	private JButton cancelButton;
	
	
	public InvoiceSearchDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		this.initComponents();
		this.referenceField.requestFocus();
		UtilI.showWindow(this);
	}
      
    private void initComponents() {
        this.typeGroup = new ButtonGroup();
        this.panel = new JPanel();
        this.internalIdLabel = new JLabel();
        this.acceptButton = new JButton();
        this.referenceLabel = new JLabel();
        this.cancelButton = new JButton();
        this.referenceField = new JTextField();
        this.hintLabel = new JLabel();
        this.internalIdField = new JTextField();
        // FACTURA starts selected, matching the INVOICE fallback in selectedType.
        this.invoiceRadio = new JRadioButton("FACTURA", true);
        this.exemptRadio = new JRadioButton("FACTURA EXENTA");
        this.electronicRadio = new JRadioButton("FACTURA ELECTR\u00d3NICA");
        this.exemptElectronicRadio = new JRadioButton("FACTURA EXENTA ELECTR\u00d3NICA");
        setDefaultCloseOperation(this.DISPOSE_ON_CLOSE);
        setTitle("Ingrese N\u00b0 de la Invoice");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        this.panel.setPreferredSize(new Dimension(180, 200));
        this.panel.setLayout(new AbsoluteLayout());
        this.internalIdLabel.setText("ID interno :");
        this.internalIdLabel.setVerticalAlignment(1);
        this.internalIdLabel.setVerticalTextPosition(1);
        this.panel.add(this.internalIdLabel, new AbsoluteConstraints(18, 108, -1, -1));
        this.acceptButton.setText("Aceptar");
        this.acceptButton.addActionListener(this);
        this.panel.add(this.acceptButton, new AbsoluteConstraints(108, 180, -1, -1));
        this.referenceLabel.setText("N\u00famero Ref.:");
        this.panel.add(this.referenceLabel, new AbsoluteConstraints(18, 54, -1, -1));
        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.panel.add(this.cancelButton, new AbsoluteConstraints(189, 180, -1, -1));
        this.referenceField.setHorizontalAlignment(4);
        this.referenceField.addActionListener(this);
        this.panel.add(this.referenceField, new AbsoluteConstraints(99, 72, 81, -1));
        this.hintLabel.setText("Favor busque por N\u00b0Ref. o ID");
        this.panel.add(this.hintLabel, new AbsoluteConstraints(18, 18, -1, -1));
        this.internalIdField.setHorizontalAlignment(4);
        this.internalIdField.addActionListener(this);
        this.panel.add(this.internalIdField, new AbsoluteConstraints(99, 126, 81, -1));
        this.typeGroup.add(this.electronicRadio);
        this.panel.add(this.electronicRadio, new AbsoluteConstraints(198, 50, -1, -1));
        this.typeGroup.add(this.exemptElectronicRadio);
        this.panel.add(this.exemptElectronicRadio, new AbsoluteConstraints(198, 74, -1, -1));
        this.typeGroup.add(this.invoiceRadio);
        this.panel.add(this.invoiceRadio, new AbsoluteConstraints(198, 98, -1, -1));
        this.typeGroup.add(this.exemptRadio);
        this.panel.add(this.exemptRadio, new AbsoluteConstraints(198, 122, -1, -1));
        getContentPane().add(this.panel, new AbsoluteConstraints(0, 0, 450, 216));
        pack();
    }
    
	public void actionPerformed(ActionEvent evt) {
		// Enter in a text field goes to that field's own search, which skips the both-filled check
		// that submit makes: with both fields filled, Enter in the reference field searches by
		// reference.
		if (evt.getSource()==this.acceptButton) this.submit(evt);
		else if (evt.getSource()==this.cancelButton) this.onCancel(evt);
		else if (evt.getSource()==this.referenceField) this.onReferenceAction(evt);
		else if (evt.getSource()==this.internalIdField) this.onIdAction(evt);
	}
	
	public void windowActivated(WindowEvent evt) {}
	public void windowClosed(WindowEvent evt) {}
	public void windowClosing(WindowEvent evt) {
		if (evt.getSource()==this) this.onClose(evt);
	}
	public void windowDeactivated(WindowEvent evt) {}
	public void windowDeiconified(WindowEvent evt) {}
	public void windowIconified(WindowEvent evt) {}
	public void windowOpened(WindowEvent evt) {}
	
	private void onReferenceAction(ActionEvent evt) {
		this.searchByReference();
	}
	
	private void searchByReference() {
		int type;
		UtilI.commitEdits(this);
		// With the reference empty, the ID field is tried instead, and if both are empty nothing
		// happens; searchById hands back only when its own field is empty, so the two never call
		// each other in a loop.
		if (this.referenceField.getText().length()==0) {
			if (this.internalIdField.getText().length()==0) return;
			this.searchById();
			return;
		}
		String sii = this.referenceField.getText();
		type = this.selectedType();
		Vector r;
		try {
			// The vector holds Integer supplier ids having a document with this reference and
			// type; its size picks the branch below.
			r = AppContext.DataAccess.findSupplierIdsByReference(AppContext.Session, sii, type);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if (r.size()==0) {
			UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.getName(type)+" "+sii);
			return;
		}
		if (r.size()==1) {
			CreditNote cn;
			try {
				cn = AppContext.DataAccess.getDocumentByReference(AppContext.Session, sii, type, ((Integer) r.get(0)).intValue());
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			if (cn!=null) {
				this.referenceNumber = cn.id;
				this.internalId = cn.number;
				this.documentType = cn.type;
				this.branchCode = cn.branchCode;
				// The supplier id is kept so loadInvoice can take the findInvoice path, which
				// needs it.
				this.supplierId = ((Integer) r.get(0)).intValue();
				this.setVisible(false);
				this.dispose();
				return;
			}
		}
		// several matches (or none loaded): let the user pick the supplier
		SupplierSelectDialog psd = new SupplierSelectDialog(this, true);
		// -1 from getSelectedId means the supplier dialog closed without a choice; focus returns
		// to the reference field and this dialog stays open.
		if (psd.getSelectedId()==-1) this.referenceField.requestFocus();
		else {
			CreditNote cn;
			try {
				cn = AppContext.DataAccess.getDocumentByReference(AppContext.Session, sii, type, psd.getSelectedId());
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			// A null document here shows no message and leaves the dialog open with the stored
			// values unchanged.
			if (cn==null) return;
			this.referenceNumber = cn.id;
			this.internalId = cn.number;
			this.documentType = cn.type;
			this.branchCode = cn.branchCode;
			this.supplierId = psd.getSelectedId();
			this.setVisible(false);
			this.dispose();
		}
	}	
	
	private void searchById() {
		UtilI.commitEdits(this);
		if (this.internalIdField.getText().length()==0) {
			if (this.referenceField.getText().length()==0) return;
			this.searchByReference();
			return;
		}
		// Text rejected by Validador.esInt shows a message and keeps the dialog open.
		if (!Validador.esInt(this.internalIdField.getText(), 1)) {
			UtilI.showMessage(this, "Ingrese un n\u00famero correcto");
			return;
		}
		long ii = Long.parseLong(this.internalIdField.getText());
		int type = this.selectedType();
		try {
			// findIdByInternalId answers -1 when no document matches, which the next check treats
			// as not found; the result overwrites referenceNumber even then.
			this.referenceNumber = AppContext.DataAccess.findIdByInternalId(AppContext.Session, ii, type);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if (this.referenceNumber==-1) {
			UtilI.showMessage(this, "NO EXISTE Invoice con ID "+ii);
			return;
		}
		// The typed ID and selected type are kept, while branchCode and supplierId are not
		// touched, so a successful ID search leaves supplierId at -1 for loadInvoice.
		this.internalId = ii;
		this.documentType = type;
		this.setVisible(false);
		this.dispose();
	}
	
	
	private void submit(ActionEvent evt) {
		UtilI.commitEdits(this);
		// Aceptar requires exactly one filled field: both empty or both filled each show a warning
		// and keep the dialog open.
		if (this.referenceField.getText().length()==0&&this.internalIdField.getText().length()==0) {
			UtilI.showWarning(this, "Ingrese n\u00famero de referencia o id con el cual identificar");
			return;
		}
		if (this.referenceField.getText().length()!=0&&this.internalIdField.getText().length()!=0) {
			UtilI.showWarning(this, "Rellene s\u00f3lo una casilla por favor");
			return;
		}
		if (this.referenceField.getText().length()>0) this.searchByReference();
		else this.searchById();
	}
	
	private void onCancel(ActionEvent evt) {
		this.setVisible(false);
		this.dispose();
	}	
	
	public int getDocumentType() {
		return this.documentType;
	}
	
	public long getInternalId() {
		return this.internalId;
	}
	
	// The supplier of the invoice found by reference number; -1 until then (the ID search leaves it).
	public int getSupplierId() {
		return this.supplierId;
	}
	
	// The invoice found, by either field: the reference search gives its number and supplier, the ID
	// search its internal ID and leaves the supplier at -1.
	public facturacion.ent.Invoice loadInvoice() throws Exception {
		if (this.supplierId==-1) return AppContext.DataAccess.findInvoiceById(AppContext.Session, this.internalId, this.documentType).invoice;
		return AppContext.DataAccess.findInvoice(AppContext.Session, this.internalId, this.documentType, this.supplierId);
	}
	
	// The type of the selected radio: the received invoice types (FACTURA by default).
	private int selectedType() {
		if (this.electronicRadio.isSelected()) return DocumentTypes.ELECTRONIC_INVOICE;
		if (this.exemptElectronicRadio.isSelected()) return DocumentTypes.ELECTRONIC_EXEMPT_INVOICE;
		if (this.exemptRadio.isSelected()) return DocumentTypes.EXEMPT_INVOICE;
		return DocumentTypes.INVOICE;
	}
	
	
	private void onClose(WindowEvent evt) {
		this.setVisible(false);
		this.dispose();
	}
	
	private void onIdAction(ActionEvent evt) {
		this.searchById();
	}
	
}
