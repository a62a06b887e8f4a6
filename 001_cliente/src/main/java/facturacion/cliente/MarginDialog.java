/*
 * Asks for a margin percentage and for which value should govern the price (margin, price, delta,
 * or leave as it is). The caller reads both through getMargin and getSelection once the dialog has
 * been disposed. The constructor pre-fills the field with the given margin, enables the delta
 * choice only when enableDelta is true, and shows the window. Accept, or Enter in the field, runs
 * commit, which checks the text according to mode, stores margin and selection, and disposes the
 * dialog. Cancel and window close dispose it without touching either value.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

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
import facturacion.ent.PriceList;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

public class MarginDialog extends JDialog
												implements ActionListener, ItemListener, WindowListener {

	/**
	 * Null until a commit succeeds; the constructor's margin argument only pre-fills the text
	 * field and is never stored here, so a cancelled dialog returns null.
	 */
	private BigDecimal margin = null;

	/**
	 * A PriceList mode constant after commit, or -1 when the dialog was cancelled or closed, or
	 * when "keep as is" was chosen.
	 */
	private int selection = -1;

	/**
	 * Selects which check commit applies: 0 and 4 are validated, and any other value lets the text
	 * through unchecked.
	 */
	private int mode = -1;

	public MarginDialog(JDialog parent, boolean modal, BigDecimal margin, int mode,
		boolean enableDelta) {
		super(parent, modal);
		// Components must exist before the field and the delta button are used below.
		initComponents();
		this.mode = mode;
		if (margin != null) {
			// Trailing zeros are stripped for display, and the text is selected so the first
			// keystroke replaces it.
			UtilI.setDecimal(marginField, Util.quitarCeros(margin));
			marginField.selectAll();
		}
		// When false the delta option cannot be picked, so commit can only yield margin, price or
		// -1.
		deltaButton.setEnabled(enableDelta);
		UtilI.showWindow(this);
	}

	private void initComponents() {
		buttonGroup= new ButtonGroup();
		contentPanel= new JPanel();
		marginLabel= new JLabel();
		instructionLabel= new JLabel();
		marginField= new JTextField();
		percentLabel= new JLabel();
		marginButton= new JRadioButton();
		priceButton= new JRadioButton();
		keepButton= new JRadioButton();
		buttonPanel= new JPanel();
		acceptButton= new JButton();
		cancelButton= new JButton();
		deltaButton= new JRadioButton();

		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("Modificación de MARGEN");
		this.addWindowListener(this);

		getContentPane().setLayout(new AbsoluteLayout());

		contentPanel.setPreferredSize(new java.awt.Dimension(180, 200));
		contentPanel.setLayout(new AbsoluteLayout());

		marginLabel.setText("Indique el MARGEN a usar :");
		marginLabel.setVerticalAlignment(SwingConstants.TOP);
		marginLabel.setVerticalTextPosition(SwingConstants.TOP);
		contentPanel.add(marginLabel, new AbsoluteConstraints(18, 18, -1, -1));

		instructionLabel.setText("Indique QUÉ MANDARÁ (margen o precio)");
		contentPanel.add(instructionLabel, new AbsoluteConstraints(18, 90, -1, -1));

		marginField.setHorizontalAlignment(SwingConstants.RIGHT);
		marginField.addActionListener(this);
		contentPanel.add(marginField, new AbsoluteConstraints(153, 45, 45, -1));

		percentLabel.setText("%");
		contentPanel.add(percentLabel, new AbsoluteConstraints(198, 45, -1, -1));

		buttonGroup.add(marginButton);
		marginButton.setText("El MARGEN");
		marginButton.addItemListener(this);
		contentPanel.add(marginButton, new AbsoluteConstraints(72, 117, -1, -1));

		buttonGroup.add(priceButton);
		priceButton.setText("El PRECIO");
		priceButton.addItemListener(this);
		contentPanel.add(priceButton, new AbsoluteConstraints(72, 144, -1, -1));

		buttonGroup.add(keepButton);
		// Keep is preselected, so accepting without choosing an option gives selection -1.
		keepButton.setSelected(true);
		keepButton.setText("Que siga igual como está.");
		keepButton.addItemListener(this);
		contentPanel.add(keepButton, new AbsoluteConstraints(72, 198, -1, -1));

		buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);
		buttonPanel.add(acceptButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		contentPanel.add(buttonPanel, new AbsoluteConstraints(99, 252, 225, 36));

		// Delta shares the group but has no item listener, so choosing it does not reselect the
		// field text.
		buttonGroup.add(deltaButton);
		deltaButton.setText("El DELTA");
		contentPanel.add(deltaButton, new AbsoluteConstraints(72, 171, -1, -1));

		getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 324, 288));

		pack();
	}

	/**
	 * Enter in the margin field and the accept button both end in commit.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() ==  marginField) {
			onMarginEntered(e);
		} else if (e.getSource() ==  acceptButton) {
			onAccept(e);
		} else if (e.getSource() ==  cancelButton) {
			onCancel(e);
		}

	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == marginButton) {
			onMarginSelected(e);
		} else if (e.getSource() ==  priceButton) {
			onPriceSelected (e);
		} else if (e.getSource() ==  keepButton) {
			onKeepSelected(e);
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Runs alongside DISPOSE_ON_CLOSE; both paths leave the dialog disposed and the result fields
	 * untouched.
	 */
	public void windowClosing(WindowEvent e) {
		if (e.getSource() ==  this) {
			closeDialog(e);
		}
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	private JButton acceptButton;

	private JButton cancelButton;

	private javax.swing.ButtonGroup buttonGroup;

	private JLabel percentLabel;

	private JLabel marginLabel;

	private JLabel instructionLabel;

	private JPanel buttonPanel;

	private JPanel contentPanel;

	private JRadioButton deltaButton;

	private JRadioButton keepButton;

	private JRadioButton marginButton;

	private JRadioButton priceButton;

	private JTextField marginField;

	private void onAccept(ActionEvent e) {
			commit();
	}

	/**
	 * A failed check shows an error and returns with the dialog still open, so the user can
	 * correct the value and try again.
	 */
	private void commit() {
		// mode 0 requires a non-negative margin, mode 4 allows down to -100
		if (mode == 0
			&& !Validador.esBD(marginField.getText(),0L,true, 2)) {
			UtilI.showError(this,"Indique un correcto margen, máximo 2 decimales.");
			return;
		} else if (mode == 4
			&& !Validador.esBD(marginField.getText(),-100L,true, 2)) {
			UtilI.showError(this,"Indique un correcto margen, máximo 2 decimales.");
			return;
		}

		// For modes other than 0 and 4, this takes whatever UtilI.getDecimal makes of the raw
		// text.
		margin = UtilI.getDecimal(marginField);

		if (marginButton.isSelected()) {
			selection = PriceList.MODE_MARGIN;
		} else if (priceButton.isSelected()) {
			selection = PriceList.MODE_PRICE;
		} else if (deltaButton.isSelected()) {
			selection = PriceList.MODE_DELTA;
		} else {
			// Reached when "keep as is" is the selected button.
			selection = -1;
		}

		setVisible(false);
		dispose();

	}

	private void onCancel(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	/**
	 * Null unless commit succeeded.
	 */
	public BigDecimal getMargin() {
		return margin;
	}

	public int getSelection() {
		return selection;
	}

	private void closeDialog(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	private void onMarginEntered(ActionEvent e) {
		commit();
	}

	/**
	 * Item events fire on both select and deselect; the isSelected check acts only on selection,
	 * as in the two handlers below.
	 */
	private void onMarginSelected(ItemEvent e) {
		if (marginButton.isSelected()) {
			marginField.selectAll();
		}
	}

	private void onPriceSelected(ItemEvent e) {
		if (priceButton.isSelected()) {
			marginField.selectAll();
		}
	}

	private void onKeepSelected(ItemEvent e) {
		if (keepButton.isSelected()) {
			marginField.selectAll();
		}
	}

}
