/*
 * Asks for a guide number and kind (Normal or Electrónica), looks the document up with
 * AppContext.DataAccess.findCreditNote and keeps its number, type and id for the three getters.
 * The constructor first builds the components and asks AppContext.CatalogService for the default
 * guide type to preselect. If that call fails, the dialog is disposed without being shown. Aceptar
 * and Enter in the number field both run submit. The stored values change only on a successful
 * lookup, so -1 in all three means nothing was chosen.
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;



public class GuideNumberDialog extends JDialog implements ActionListener, ItemListener, WindowListener {

	private ButtonGroup typeGroup;
	private JButton acceptButton;
	private JLabel numberLabel;
	private JPanel panel;
	private JRadioButton electronicRadio;
	private JLabel typeLabel;
	private JRadioButton normalRadio;
	private JTextField numberField;
	
	/**
	 * Kept as a long because submit validates with Validador.esLong and parses with
	 * Long.parseLong.
	 */
	private long guideNumber = -1;
	private int guideType = -1;
	private int guideId = -1;
	private JButton cancelButton;
	
	/**
	 * When false, submit rejects documents whose state is 0 with a warning instead of keeping
	 * them.
	 */
	private boolean allowVoided = true;

	public GuideNumberDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		// selectDefaultType returns false only when the default-type lookup threw; the error was
		// already shown, so the dialog is dropped unseen.
		if (!this.selectDefaultType()) this.dispose();
		else UtilI.showWindow(this);
	}
	
	private boolean selectDefaultType() {
		// The components must exist before the radios can be selected below, so building them
		// comes first.
		this.initComponents();
		try {
			int dt = AppContext.CatalogService.getDefaultGuideType(AppContext.Session);
			// Any default other than NORMAL_GUIDE selects Electrónica; the listeners are already
			// attached, so this selection also reaches itemStateChanged.
			if (dt==DocumentTypes.NORMAL_GUIDE) this.normalRadio.setSelected(true);
				else this.electronicRadio.setSelected(true);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		this.numberField.requestFocus();
		return true;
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
        super.setTitle("Ingrese N\u00b0 de Gu\u00EDa");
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
        this.panel.add(this.acceptButton, new AbsoluteConstraints(63, 144, -1, -1));
        this.numberLabel.setText("N\u00famero :");
        this.panel.add(this.numberLabel, new AbsoluteConstraints(18, 81, -1, -1));
        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.panel.add(this.cancelButton, new AbsoluteConstraints(144, 144, -1, -1));
        this.typeGroup.add(this.normalRadio);
        // Normal is preselected here, but selectDefaultType overrides it with the catalog default
        // right after.
        this.normalRadio.setSelected(true);
        this.normalRadio.setText("Normal");
        this.normalRadio.addItemListener(this);
        this.panel.add(this.normalRadio, new AbsoluteConstraints(54, 45, -1, -1));
        this.typeGroup.add(this.electronicRadio);
        this.electronicRadio.setText("Electrónica");
        this.electronicRadio.addItemListener(this);
        this.panel.add(this.electronicRadio, new AbsoluteConstraints(126, 45, -1, -1));
        this.numberField.setHorizontalAlignment(4);
        this.numberField.addActionListener(this);
        this.panel.add(this.numberField, new AbsoluteConstraints(90, 99, 81, -1));
        super.getContentPane().add(this.panel, new AbsoluteConstraints(0, 0, 234, 180));
        pack();
    }
    
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource()==this.acceptButton) this.submit(evt);
		else if (evt.getSource()==this.cancelButton) this.onCancel(evt);
		else if (evt.getSource()==this.numberField) this.onFieldAction(evt);
	}
	
	public void itemStateChanged(ItemEvent evt) {
		// Both radios share one ButtonGroup, so a change raises events for the deselected and the
		// selected radio; the handlers act only on the selected one.
		if (evt.getSource()==this.normalRadio) this.onNormalSelected(evt);
		else if (evt.getSource()==this.electronicRadio) this.onElectronicSelected(evt);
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
	
	private void onElectronicSelected(ItemEvent evt) {
		if (this.electronicRadio.isSelected()) this.numberField.requestFocus();
	}

	private void onNormalSelected(ItemEvent evt) {
		if (this.normalRadio.isSelected()) this.numberField.requestFocus();
	}
	
	private void onFieldAction(ActionEvent evt) {
		// Enter in the field submits like Aceptar; submit does not read its event argument.
		this.submit(null);
	}
	
	
	private void submit(ActionEvent evt) {
		// Text rejected by Validador.esLong shows a warning and leaves the dialog open with the
		// stored values untouched.
		if (!Validador.esLong(this.numberField.getText(), 1L)) {
			UtilI.showWarning(this, "Ingrese un n\u00famero");
			return;
		}
		long number = Long.parseLong(this.numberField.getText());
		int type = DocumentTypes.NORMAL_GUIDE;
		if (this.electronicRadio.isSelected()) type = DocumentTypes.ELECTRONIC_GUIDE;
		CreditNote cn;
		try {
			// A null result means no document has that number and type; a thrown exception is
			// shown and also keeps the dialog open.
			cn = AppContext.DataAccess.findCreditNote(AppContext.Session, number, type);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if (cn==null) {
			UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.getName(type)+" N\u00b0"+number);
		    return;
		}
		// a state of 0 marks a voided document
		if (!this.allowVoided && cn.state==0) {
			UtilI.showWarning(this, "La "+DocumentTypes.getName(type)+" N\u00b0"+number+" est\u00E1 ANULADA");
			return;
		}
		// The values come from the loaded document rather than the typed text, and are set
		// together just before the dialog is disposed.
		this.guideNumber = cn.number;
		this.guideType = cn.type;
		this.guideId = cn.id;
		this.setVisible(false);
		this.dispose();
	}	
	
	private void onCancel(ActionEvent evt) {
		this.setVisible(false);
		this.dispose();
	}	
	
	public long getGuideNumber() { return this.guideNumber; }
	public int getGuideType() { return this.guideType; }
	public int getGuideId() { return this.guideId; }

	private void onClose(WindowEvent evt) {
		this.setVisible(false);
		this.dispose();
	}
	
}
