/*
 * Asks for a reception guide number and its kind (Pasajero or Lencería), resolves it to a document
 * id through AppContext.DataAccess.findDocumentId and keeps the number, type and id for the
 * getters. Aceptar and Enter in the number field both run submit, while the radios only move focus
 * back to the field. The three values are set together, and only for a found document, just before
 * the dialog is disposed. -1 in them means the user cancelled or closed it.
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
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;


/**
 * One instance listens to its buttons, number field, radios and window, and dispatches each event
 * by its source.
 */
public class ReceptionGuideDialog extends JDialog implements ActionListener, ItemListener, WindowListener {

	private ButtonGroup typeGroup;
	private JButton acceptButton;
	private JLabel numberLabel;
	private JPanel panel;
	private JRadioButton lingerieRadio;
	private JLabel typeLabel;
	private JRadioButton passengerRadio;
	private JTextField numberField;
	
	/**
	 * -1 until submit finds a document; getGuideNumber returns the typed number, since the lookup
	 * yields only the id.
	 */
	private int guideNumber = -1;
	private int guideType = -1;
	private int guideId = -1;
	private JButton cancelButton;

	public ReceptionGuideDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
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
        this.passengerRadio = new JRadioButton();
        this.numberField = new JTextField();
        this.lingerieRadio = new JRadioButton();
        super.setDefaultCloseOperation(super.DISPOSE_ON_CLOSE);
        super.setTitle("Ingrese N\u00b0 de Gu\u00EDa de Recepci\u00F3n");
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
        this.panel.add(this.acceptButton, new AbsoluteConstraints(99, 162, -1, -1));
        this.numberLabel.setText("N\u00famero :");
        this.panel.add(this.numberLabel, new AbsoluteConstraints(18, 90, -1, -1));
        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.panel.add(this.cancelButton, new AbsoluteConstraints(180, 162, -1, -1));
        this.typeGroup.add(this.passengerRadio);
        // Pasajero is preselected before its listener is attached, so no focus event fires; it
        // also matches the PASSENGER_RECEPTION_GUIDE fallback in submit.
        this.passengerRadio.setSelected(true);
        this.passengerRadio.setText("Pasajero");
        this.passengerRadio.addItemListener(this);
        this.panel.add(this.passengerRadio, new AbsoluteConstraints(45, 45, -1, -1));
        this.numberField.setHorizontalAlignment(4);
        this.numberField.addActionListener(this);
        this.panel.add(this.numberField, new AbsoluteConstraints(99, 108, 81, -1));
        this.typeGroup.add(this.lingerieRadio);
        this.lingerieRadio.setText("Lencer\u00EDa");
        this.lingerieRadio.addItemListener(this);
        this.panel.add(this.lingerieRadio, new AbsoluteConstraints(126, 45, -1, -1));
        super.getContentPane().add(this.panel, new AbsoluteConstraints(0, 0, 270, -1));
        pack();
    }
    
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource()==this.acceptButton) this.submit(evt);
		else if (evt.getSource()==this.cancelButton) this.onCancel(evt);
		else if (evt.getSource()==this.numberField) this.onFieldAction(evt);
	}
	
	public void itemStateChanged(ItemEvent evt) {
		// The shared ButtonGroup raises an event for both the deselected and the selected radio;
		// each handler requests focus only when its own radio is selected.
		if (evt.getSource()==this.passengerRadio) this.onPassengerSelected(evt);
		else if (evt.getSource()==this.lingerieRadio) this.onLingerieSelected(evt);
	}
	
	public void windowActivated(WindowEvent evt) {}
	public void windowClosed(WindowEvent evt) {}
	public void windowClosing(WindowEvent evt) {
		// The close box ends the dialog like Cancelar, leaving the stored values as they were.
		if (evt.getSource()==this) this.onClose(evt);
	}
	public void windowDeactivated(WindowEvent evt) {}
	public void windowDeiconified(WindowEvent evt) {}
	public void windowIconified(WindowEvent evt) {}
	public void windowOpened(WindowEvent evt) {}
	
	private void onPassengerSelected(ItemEvent evt) {
		if (this.passengerRadio.isSelected()) this.numberField.requestFocus();
	}
	
	private void onFieldAction(ActionEvent evt) {
		// Enter in the number field acts as Aceptar; submit does not read its event argument.
		this.submit(null);
	}
	
	
	private void submit(ActionEvent evt) {
		// Rejected text shows a warning and puts focus back in the field, leaving the stored
		// values untouched.
		if (!Validador.esInt(this.numberField.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese un n\u00famero");
			this.numberField.requestFocus();
			return;
		}
		int number = Integer.parseInt(this.numberField.getText());
		int type = DocumentTypes.PASSENGER_RECEPTION_GUIDE;
		// Pasajero is the fallback type whenever Lencería is not selected.
		if (this.lingerieRadio.isSelected()) type = DocumentTypes.LINGERIE_RECEPTION_GUIDE;
		int id;
		try {
			// findDocumentId answers -1 when nothing matches the number and type, handled just
			// below; an exception is shown and keeps the dialog open.
			id = AppContext.DataAccess.findDocumentId(AppContext.Session, number, type);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if (id==-1) {
			UtilI.showWarning(this, "NO EXISTE "+DocumentTypes.getName(type)+" N\u00b0"+number);
		    return;
		}
		// The number is the typed value, the type follows the radio, and only the id comes from
		// the lookup.
		this.guideNumber = number;
		this.guideType = type;
		this.guideId = id;
		this.setVisible(false);
		this.dispose();
	}	
	
	private void onCancel(ActionEvent evt) {
		this.setVisible(false);
		this.dispose();
	}	
	
	public int getGuideNumber() { return this.guideNumber; }
	public int getGuideType() { return this.guideType; }
	public int getGuideId() { return this.guideId; }

	private void onClose(WindowEvent evt) {
		this.setVisible(false);
		this.dispose();
	}

	private void onLingerieSelected(ItemEvent evt) {
		if (this.lingerieRadio.isSelected()) this.numberField.requestFocus();		
	}
	
}
