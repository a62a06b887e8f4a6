/*
 * Composes and sends a user message. Construction builds the form, immediately asks for a
 * recipient through a modal picker, and shows the dialog only if one was chosen. recipient holds
 * the picked id and is read by sendMessage. sendMessage builds a reutil.Mensaje with the formatted
 * body, the session user as sender and the subject, then hands it to the data-access service.
 * Cancel and closing the window both dispose the dialog; a failed send keeps it open.
 */
package facturacion.cliente;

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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import reutil.Util;
import reutil.UtilI;

public class SendMessageDialog extends JDialog implements ActionListener, WindowListener {
	/**
	 * Null until the picker returns an id. A later pick replaces it, while a cancelled pick keeps
	 * the current value.
	 */
	public String recipient = null;
	private int state = 1;

	private boolean initialized;

	private void refreshState() {
	}

	public SendMessageDialog(JFrame parent, boolean modal) {
		super(parent, modal);

		buildLayout();

		initialized = true;

		// With no recipient, the dialog is disposed and the constructor returns before showWindow,
		// so the user never sees it.
		if (!chooseRecipient()) {
			dispose();
			return;
		}

		messageArea.requestFocus();

		UtilI.showWindow(this);
	}

	/**
	 * recipient is still null at this point during construction, so the result depends only on
	 * this pick.
	 */
	private boolean chooseRecipient() {
		browseRecipient(null);

		if (recipient == null)
			return false;

		state = 3;
		refreshState();
		return true;
	}

	private ButtonGroup buttonGroup;
	private JButton browseButton;
	private JButton cancelButton;
	private JPanel buttonPanel;
	private JPanel contentPanel;
	private JLabel messageLabel;
	private JScrollPane messageScrollPane;
	private JPanel messagePanel;
	private JTextField recipientField;
	private JLabel recipientLabel;
	private JButton sendButton;
	private JLabel subjectLabel;
	private JTextField subjectField;
	private JLabel warningLabel;
	private JLabel optionalLabel;
	private JTextArea messageArea;

	private void buildLayout() {

		buttonGroup = new ButtonGroup();

		contentPanel = new JPanel();
		recipientLabel = new JLabel();
		subjectLabel = new JLabel();
		messageLabel = new JLabel();
		recipientField = new JTextField();
		browseButton = new JButton();
		subjectField = new JTextField();
		buttonPanel = new JPanel();
		sendButton = new JButton();
		cancelButton = new JButton();
		messagePanel = new JPanel();
		messageScrollPane = new JScrollPane();
		messageArea = new JTextArea();
		warningLabel = new JLabel();
		optionalLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Envío de Mensaje");
		// Lets windowClosing route the title-bar close through close.
		addWindowListener(this);

		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		contentPanel.setPreferredSize(new java.awt.Dimension(180, 200));
		contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		recipientLabel.setText("Destinatario");
		contentPanel.add(recipientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

		subjectLabel.setText("Asunto");
		contentPanel.add(subjectLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

		messageLabel.setText("Mensaje");
		contentPanel.add(messageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

		// Not editable, so the recipient can only change through the browse button and the picker.
		recipientField.setEditable(false);
		contentPanel.add(recipientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 234, -1));

		browseButton.setText("...");
		browseButton.addActionListener(this);
		contentPanel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 27, -1, -1));

		contentPanel.add(subjectField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 234, -1));

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

		sendButton.setText("Enviar");
		sendButton.addActionListener(this);
		buttonPanel.add(sendButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 216, 216, 36));

		messagePanel.setLayout(new java.awt.BorderLayout());

		messageArea.setColumns(20);
		messageArea.setFont(new java.awt.Font("Monospaced", 0, 11));
		messageArea.setLineWrap(true);
		messageArea.setRows(5);
		messageScrollPane.setViewportView(messageArea);

		messagePanel.add(messageScrollPane, java.awt.BorderLayout.CENTER);

		contentPanel.add(messagePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 333, 99));

		warningLabel.setForeground(new java.awt.Color(255, 0, 0));
		warningLabel.setText("Advertencia: sus mensajes son grabados.");
		contentPanel.add(warningLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

		optionalLabel.setText("(opcional)");
		contentPanel.add(optionalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 54, -1, -1));

		getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 459, 252));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == browseButton) {
			browseRecipient(e);
		} else if (e.getSource() == sendButton) {
			sendMessage(e);
		} else if (e.getSource() == cancelButton) {
			close(e);
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Reacts only to closing events raised by this dialog itself.
		if (e.getSource() == this)
			close(e);
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	private void close(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	private void close(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	private void sendMessage(ActionEvent e) {
		UtilI.commitEdits(this);

		// The body is run through Util.formatear before sending, and the recipient is the id from
		// the picker, not the displayed name.
		reutil.Mensaje message = new reutil.Mensaje(Util.formatear(messageArea.getText()),
				recipient);

		// The sender is the nick of the current session. The subject is sent as typed and may be
		// empty, since the form marks it as optional.
		message.idUsuarioOrig = facturacion.app.AppContext.Session.nick;
		message.tema = subjectField.getText();

		try {
			facturacion.app.AppContext.DataAccess.sendMessage(facturacion.app.AppContext.Session, message);
		} catch (Exception ke) {

			// On failure the error is shown and the dialog stays open with its text intact, so the
			// user can try again.
			UtilI.showError(this, ke);
			return;
		}

		setVisible(false);
		dispose();
	}

	private void browseRecipient(ActionEvent e) {
		// The picker is modal, so its selection is read only after the user closes it.
		RecipientPickerDialog dialog = new RecipientPickerDialog(this, true, -1);

		// A null id means nothing was picked; the current recipient and the field text stay
		// unchanged.
		if (dialog.getSelectedId() == null)
			return;

		recipient = dialog.getSelectedId();
		recipientField.setText(dialog.getSelectedName());
		refreshState();
	}

}
