/*
 * Shows a read-only summary of a sales-note request (number, registration time, registering user
 * and observation) and lets the user answer it with authorize, reject or no reply. The constructor
 * builds the widgets, fills them from the NotaVenta and from the auth service, and then shows the
 * window. Each answer goes to AppContext.DataAccess.respondNotaVenta with the note's numero and
 * idLocal and a DocumentKind. A successful answer hides and disposes the dialog; a failed one
 * shows the error and leaves the dialog open for another attempt. Closing the window counts as a
 * no-reply answer.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentKind;
import facturacion.ent.NotaVenta;
import reutil.Util;
import reutil.UtilI;

@SuppressWarnings("serial")
public class RespuestaNotaVentaDialog extends JDialog implements ActionListener, WindowListener
{
	/**
	 * The request being answered. It is assigned only after the user-name lookup succeeds, and all
	 * three answer paths read its numero and idLocal.
	 */
	private NotaVenta nota;
	private JDialog parent;
	
	/**
	 * All loading happens here, and the last step is UtilI.showWindow. If a lookup fails, the
	 * dialog is disposed and is never centered.
	 */
	public RespuestaNotaVentaDialog (JDialog parent, boolean modal, NotaVenta solicitud)
	{
		super (parent, modal);
		this.parent = parent;
		loadNota (solicitud);
	}
	
	/**
	 * initComponents must run first, because every label written below is created there. The
	 * registered-by name is the only remote lookup, and a failure returns before nota is assigned
	 * or showWindow is reached.
	 */
	private void loadNota (NotaVenta solicitud)
	{
		initComponents();
		
		numeroValueLabel.setText (Util.getCifraConPuntos (solicitud.numero));
		// Date and time are concatenated exactly as the entity holds them, giving "(registrada el
		// <date> a las <hora> hrs.)".
		registeredAtLabel.setText ("(registrada el " + solicitud.date + " a las " + solicitud.hora + " hrs.)");
		
		try {
			String nombreUsuario = 
				AppContext.AuthService.getNombrePorId (AppContext.Session, solicitud.idUsuario);
			
			registeredByValueLabel.setText (nombreUsuario);
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			dispose();
			return;
		}
		
		this.nota = solicitud;
		
		// An empty observation shows "-no hay-" in place of the "ninguna." default set in
		// initComponents. A null observacion throws NullPointerException here, because length() is
		// called on it directly.
		if (solicitud.observacion.length() != 0) {
			observationValueLabel.setText (solicitud.observacion);
		}
		else {
			observationValueLabel.setText ("-no hay-");
		}
		
		// afterLoad has an empty body, so showing the window is the only step left after it.
		afterLoad ();
		
		UtilI.showWindow (this);
	}
	
	private void afterLoad ()
	{ }
	
	private void initComponents() 
	{
		contentPanel = new JPanel ();
		numeroNotaLabel = new JLabel ();
		option1Label = new JLabel ();
		authorizeButton = new JButton ();
		option2Label = new JLabel ();
		messageField = new JTextField ();
		rejectHintLabel = new JLabel ();
		rejectButton = new JButton ();
		actionPromptLabel = new JLabel ();
		observationLabel = new JLabel ();
		observationValueLabel = new JLabel ();
		option3Label = new JLabel ();
		noReplyButton = new JButton ();
		registeredByLabel = new JLabel ();
		registeredByValueLabel = new JLabel ();
		warningLabel = new JLabel ();
		numeroValueLabel = new JLabel ();
		registeredAtLabel = new JLabel ();

		// With DO_NOTHING_ON_CLOSE the close button does not dismiss the dialog by itself.
		// windowClosing routes to onClose, and the dialog goes away only if the no-reply answer is
		// sent successfully.
		setDefaultCloseOperation (javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle ("Respuesta a Solicitud de Nota de Venta");
		addWindowListener (this);
		// Both the content pane and contentPanel use AbsoluteLayout, so each widget sits at the
		// fixed x and y given in its AbsoluteConstraints.
		getContentPane().setLayout (new org.netbeans.lib.awtextra.AbsoluteLayout());

		contentPanel.setLayout (new org.netbeans.lib.awtextra.AbsoluteLayout());

		numeroNotaLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		numeroNotaLabel.setForeground (new java.awt.Color (0, 0, 255));
		numeroNotaLabel.setText ("NÚMERO NOTA VENTA:");
		contentPanel.add (numeroNotaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 18, -1, -1));

		option1Label.setText ("OPCIÓN 1:");
		contentPanel.add (option1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints (63, 198, -1, -1));

		authorizeButton.setText ("AUTORIZAR");
		authorizeButton.addActionListener (this);

		contentPanel.add (authorizeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (144, 198, -1, -1));

		option2Label.setText ("OPCIÓN 2:");
		contentPanel.add (option2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints (63, 234, -1, -1));

		// messageField is placed under the reject hint, but its text is sent with both the
		// authorize and the reject answers.
		contentPanel.add (messageField, new org.netbeans.lib.awtextra.AbsoluteConstraints (144, 252, 369, -1));

		rejectHintLabel.setText ("Rechazar. Puede indicar mensaje opcional para el facturador.");
		contentPanel.add (rejectHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (144, 234, -1, -1));

		rejectButton.setText ("RECHAZAR");
		rejectButton.addActionListener (this);

		contentPanel.add (rejectButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (513, 252, -1, -1));

		actionPromptLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		actionPromptLabel.setForeground (new java.awt.Color (255, 0, 0));
		actionPromptLabel.setText ("-> -> INDIQUE QUÉ HACER: ");
		contentPanel.add (actionPromptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (99, 153, -1, -1));

		observationLabel.setForeground (new java.awt.Color (0, 0, 255));
		observationLabel.setText ("Observación indicada por el facturador:");
		contentPanel.add (observationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (54, 81, -1, -1));

		observationValueLabel.setText ("ninguna.");
		contentPanel.add (observationValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (81, 108, -1, -1));

		option3Label.setText ("OPCIÓN 3:");
		contentPanel.add (option3Label, new org.netbeans.lib.awtextra.AbsoluteConstraints (63, 297, -1, -1));

		noReplyButton.setText ("No Responder");
		noReplyButton.addActionListener (this);

		contentPanel.add (noReplyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (144, 297, -1, -1));

		registeredByLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		registeredByLabel.setForeground (new java.awt.Color (0, 0, 255));
		registeredByLabel.setText ("USUARIO QUE REGISTRÓ:");
		contentPanel.add (registeredByLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 45, -1, -1));

		registeredByValueLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		registeredByValueLabel.setText ("...");
		contentPanel.add (registeredByValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (207, 45, -1, -1));

		warningLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		warningLabel.setForeground (new java.awt.Color (255, 0, 0));
		warningLabel.setText ("Observación: mientras usted está en esta pantalla, nadie más puede atender esta solicitud.");
		contentPanel.add (warningLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 351, -1, -1));

		numeroValueLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		numeroValueLabel.setText ("...");
		contentPanel.add (numeroValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (207, 18, -1, -1));

		registeredAtLabel.setText ("()");
		contentPanel.add (registeredAtLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (297, 18, -1, -1));

		// The panel is given a fixed 621 by 378 area, and pack() then sizes the dialog around it.
		getContentPane().add (contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints (0, 0, 621, 378));

		pack();
	}
	
	/**
	 * This dialog is the single listener for all three buttons, so it dispatches by comparing the
	 * event source with each one. Events from any other source are ignored.
	 */
	public void actionPerformed(ActionEvent i_ae) 
	{
		if (i_ae.getSource() == authorizeButton) {
			onAuthorize (i_ae);
		}
		else if (i_ae.getSource() == rejectButton) {
			onReject (i_ae);
		}
		else if (i_ae.getSource() == noReplyButton) {
			onNoReply (i_ae);
		}
	}

	public void windowActivated(WindowEvent i_we) 
	{
		// nothing
	}

	public void windowClosed(WindowEvent i_we) 
	{
		// nothing
	}

	public void windowClosing(WindowEvent i_we) 
	{
		// Only a close request on this dialog itself triggers the no-reply answer.
		if (i_we.getSource() == this) {
			onClose (i_we);
		}
	}

	public void windowDeactivated(WindowEvent i_we) 
	{
		// nothing
	}

	public void windowDeiconified(WindowEvent i_we) 
	{
		// nothing
	}

	public void windowIconified(WindowEvent i_we) 
	{
		// nothing
	}

	public void windowOpened(WindowEvent i_we) 
	{
		// nothing
	}
	
	private void onAuthorize (ActionEvent a)
	{
		// Edits are committed before messageField is read, so the message sent is the text as it
		// stands once the commit is done.
		UtilI.commitEdits (this);
		
		String mensaje = messageField.getText();
		
		try {
			// On failure the error is shown and the dialog stays open, so the user can retry or
			// pick another option.
			AppContext.DataAccess.respondNotaVenta (AppContext.Session, 
				nota.numero, nota.idLocal, DocumentKind.AUTHORIZE, mensaje);
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			return;
		}
		
		setVisible (false);
		dispose();
	}
	
	private void onClose (WindowEvent w)
	{
		sendNoResponse();
	}
	
	/**
	 * Same flow as onAuthorize, with DocumentKind.REJECT; the optional message is the one the
	 * reject hint describes.
	 */
	private void onReject (ActionEvent a)
	{
		UtilI.commitEdits (this);
		
		String mensaje = messageField.getText();
		
		try {
			AppContext.DataAccess.respondNotaVenta (AppContext.Session, 
				nota.numero, nota.idLocal, DocumentKind.REJECT, mensaje);
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			return;
		}
		
		setVisible (false);
		dispose();
	}
	
	private void onNoReply (ActionEvent a)
	{
		sendNoResponse();
	}
	
	/**
	 * Shared by the No Responder button and the window close. It always sends an empty message,
	 * ignoring messageField, and disposes only after the call succeeds.
	 */
	private void sendNoResponse ()
	{
		try {
			AppContext.DataAccess.respondNotaVenta (AppContext.Session, 
				nota.numero, nota.idLocal, DocumentKind.NO_RESPONSE, "");
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			return;
		}
		
		setVisible (false);
		dispose();
	}
	
	/**
	 * Created in initComponents; loadNota later writes the numero, registered-at, registered-by
	 * and observation value labels.
	 */
	private JButton authorizeButton;
	private JButton noReplyButton;
	private JButton rejectButton;
	private JLabel numeroNotaLabel;
	private JLabel registeredByLabel;
	private JLabel warningLabel;
	private JLabel actionPromptLabel;
	private JLabel observationLabel;
	private JLabel option3Label;
	private JLabel option1Label;
	private JLabel option2Label;
	private JLabel rejectHintLabel;
	private JPanel contentPanel;
	private JLabel numeroValueLabel;
	private JLabel observationValueLabel;
	private JLabel registeredAtLabel;
	private JLabel registeredByValueLabel;
	private JTextField messageField;

}
