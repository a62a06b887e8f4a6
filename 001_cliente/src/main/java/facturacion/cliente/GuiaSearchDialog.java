/*
 * Asks for a guide number and its kind (Normal or Electrónica) and loads the matching document
 * into result, which getResult hands back. The Aceptar button and Enter in the number field both
 * run submit. submit validates the text and asks AppContext.DataAccess for the supplier ids that
 * hold that number and type. It then either loads the single match or opens SupplierSelectDialog
 * to choose among several. Each way of closing (Aceptar with a found document, Cancelar, the
 * window close box) hides and disposes the dialog, and result stays null unless a document was
 * loaded.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import facturacion.ent.Supplier2;
import reutil.Validador;
import reutil.UtilI;


/**
 * The dialog is its own listener for its buttons, field, radios and window, so each handler
 * dispatches on the event source.
 */
public class GuiaSearchDialog extends JDialog implements ActionListener, ItemListener, WindowListener {

	private ButtonGroup typeGroup;
	private JButton acceptButton;
	private JLabel numberLabel;
	private JPanel panel;
	private JRadioButton electronicRadio;
	private JLabel typeLabel;
	private JRadioButton normalRadio;
	private JTextField numberField;
	
	/**
	 * Null until submit loads a document; a cancelled, empty or failed search leaves it null, so
	 * null means nothing was chosen.
	 */
	private CreditNote result=null;
	private JButton cancelButton;

	
	public GuiaSearchDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
		// Focus goes to the number field so the user can type and press Enter straight away.
		this.numberField.requestFocus();
		UtilI.showWindow(this);
	}
      
    private void initComponents() {
        this.typeGroup = new ButtonGroup();
        this.panel = new JPanel();
        this.typeLabel = new JLabel();
        this.acceptButton = new JButton();
        this.numberLabel = new JLabel();
        this.cancelButton = new JButton();
        this.normalRadio = new JRadioButton();
        this.electronicRadio = new JRadioButton();
        this.numberField = new JTextField();
        super.setDefaultCloseOperation(super.DISPOSE_ON_CLOSE);
        super.setTitle("Ingrese N\u00b0 de la Gu\u00eda");
        super.addWindowListener(this);
        super.getContentPane().setLayout(new AbsoluteLayout());
        this.panel.setPreferredSize(new Dimension(180, 200));
        this.panel.setLayout(new AbsoluteLayout());
        this.typeLabel.setText("TIPO de documento :");
        this.typeLabel.setVerticalAlignment(1);
        this.typeLabel.setVerticalTextPosition(1);
        this.panel.add(this.typeLabel, new AbsoluteConstraints(18, 18, -1, -1));
        this.acceptButton.setText("Aceptar");
        this.acceptButton.addActionListener(this);
        this.panel.add(this.acceptButton, new AbsoluteConstraints(54, 144, -1, -1));
        this.numberLabel.setText("N\u00famero :");
        this.panel.add(this.numberLabel, new AbsoluteConstraints(18, 81, -1, -1));
        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.panel.add(this.cancelButton, new AbsoluteConstraints(135, 144, -1, -1));
        this.typeGroup.add(this.normalRadio);
        this.normalRadio.setText("Normal");
        this.normalRadio.addItemListener(this);
        this.panel.add(this.normalRadio, new AbsoluteConstraints(54, 45, -1, -1));
        this.typeGroup.add(this.electronicRadio);
        // Electrónica is preselected before its item listener is attached, so this selection
        // raises no focus request.
        this.electronicRadio.setSelected(true);
        this.electronicRadio.setText("Electrónica");
        this.electronicRadio.addItemListener(this);
        this.panel.add(this.electronicRadio, new AbsoluteConstraints(126, 45, -1, -1));
        this.numberField.setHorizontalAlignment(4);
        this.numberField.addActionListener(this);
        this.panel.add(this.numberField, new AbsoluteConstraints(90, 99, 81, -1));
        super.getContentPane().add(this.panel, new AbsoluteConstraints(0, 0, 225, 180));
        pack();
    }
    
	public void actionPerformed(ActionEvent evt) {
		// Dispatches by event source because this one listener is registered on both buttons and
		// the number field.
		if (evt.getSource()==this.acceptButton) this.submit(evt);
		else if (evt.getSource()==this.cancelButton) this.onCancel(evt);
		else if (evt.getSource()==this.numberField) this.onFieldAction(evt);
	}
	
	public void itemStateChanged(ItemEvent evt) {
		// The ButtonGroup deselects the other radio when one is chosen, raising an event for both;
		// the handlers check isSelected so only the newly chosen radio moves focus.
		if (evt.getSource()==this.normalRadio) this.onNormalSelected(evt);
		else if (evt.getSource()==this.electronicRadio) this.onElectronicSelected(evt);
	}
	
	public void windowActivated(WindowEvent evt) {}
	public void windowClosed(WindowEvent evt) {}
	public void windowClosing(WindowEvent evt) {
		// The close box ends the dialog the same way as Cancelar, leaving result as it was.
		if (evt.getSource()==this) this.onClose(evt);
	}
	public void windowDeactivated(WindowEvent evt) {}
	public void windowDeiconified(WindowEvent evt) {}
	public void windowIconified(WindowEvent evt) {}
	public void windowOpened(WindowEvent evt) {}
	
	private void onElectronicSelected(ItemEvent evt) {
		if (this.electronicRadio.isSelected()) this.numberField.requestFocus();
	}

	private void onNormalSelected(ItemEvent evt) {
		if (this.normalRadio.isSelected()) this.numberField.requestFocus();
	}
	
	
	private void onFieldAction(ActionEvent evt) {
		// Enter in the number field behaves like Aceptar; submit ignores its event argument, so
		// null is passed.
		this.submit(null);
	}
	
	
	private void submit(ActionEvent evt) {
		// Text rejected by Validador.esInt shows a warning and keeps the dialog open with result
		// unchanged.
		if (!Validador.esInt(this.numberField.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese un n\u00famero");
			return;
		}
		int number = Integer.parseInt(this.numberField.getText());
		int type = DocumentTypes.NORMAL_GUIDE;
		// Normal is the fallback type whenever Electrónica is not selected.
		if (this.electronicRadio.isSelected()) type = DocumentTypes.ELECTRONIC_GUIDE;
		Vector r;
		try {
			// The returned vector holds Integer supplier ids, cast below; its size picks the
			// branch: 0 warns, 1 loads directly, more asks for a supplier.
			r = AppContext.DataAccess.findSupplierIdsByNumber(AppContext.Session, number, type);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if (r.size()==0) {
			UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.getName(type)+" "+number);
			return;
		}
		if (r.size()==1) {
			try {
				this.result = AppContext.DataAccess.getDocumentByNumber(AppContext.Session, number, type, ((Integer) r.get(0)).intValue());
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			this.setVisible(false);
			this.dispose();
			
		} else {
			// several matches share the number: let the user pick the supplier
			SupplierSelectDialog psd = new SupplierSelectDialog(this, true);
			// A null selection means the supplier dialog closed without a choice; focus returns to
			// the field and this dialog stays open for another try.
			if (psd.getSelected()==null) {
				this.numberField.requestFocus();
			} else {
				try {
				    this.result = AppContext.DataAccess.getDocumentByNumber(AppContext.Session, number, type, ((Supplier2) psd.getSelected()).id);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				this.setVisible(false);
				this.dispose();
			}
		}
	}	
	
	private void onCancel(ActionEvent evt) {
		this.setVisible(false);
		this.dispose();
	}	
	
	public CreditNote getResult() {
		return this.result;
	}
	
	
	private void onClose(WindowEvent evt) {
		this.setVisible(false);
		this.dispose();
	}
	
}
