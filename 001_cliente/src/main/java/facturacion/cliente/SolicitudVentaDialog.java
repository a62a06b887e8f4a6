/*
 * Presents a request to sell below the allowed prices and lets the user authorize or reject it, or
 * decline to answer by closing the window. The constructor loads the requester and client names
 * and sends the document's lines to DataAccess.checkPrices. It then fills the returned Informe
 * with product names and shows it in the table, together with the requested, normal and minimum
 * totals. Answers are built as AuthResponse objects keyed by the request id and sent through
 * CatalogService.respondRequest, and the dialog disposes itself only when that call succeeds.
 * Double-clicking a table row opens the product's view, and selection changes call refreshView
 * through TableSelectionListener11.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.AuthRequest;
import facturacion.ent.AuthResponse;
import facturacion.ent.Cobranza;
import facturacion.ent.DetalleSolicitud;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import reutil.MiCellRenderer;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

@SuppressWarnings("serial")
public class SolicitudVentaDialog extends JDialog 
	implements ActionListener, MouseListener, WindowListener
{
	/**
	 * The request under review. It is set only after both name lookups succeed, and each answer
	 * reads its id.
	 */
	private AuthRequest solicitud;
	/**
	 * Result of the price check: the offending detail rows, the normal and minimum totals, and a
	 * total message.
	 */
	private Cobranza resultado;
	/**
	 * Same object as resultado.details. The constructor writes product names into its column 2,
	 * and onTableClick reads each row's "idProducto" and "tipo" extras.
	 */
	private Informe detalleModel;
	
	public SolicitudVentaDialog (JFrame parent, boolean modal,
		AuthRequest solicitud_)
	{
		super (parent, modal);
		
		initComponents();
		
		// Load visual info about the request
		documentTypeValueLabel.setText (
			DocumentTypes.getName (solicitud_.documento.type));
			
		// Query for more information about the document,
		// to prepare our display for it.
		
		try {
			// Both names are fetched before anything else. A failure in either shows the error,
			// disposes the dialog and returns early, leaving solicitud, resultado and detalleModel
			// null.
			String nombreUsuario = 
				AppContext.AuthService.getNombrePorId (AppContext.Session, solicitud_.idUsuario);
			requesterValueLabel.setText (nombreUsuario);
					
			String nombreCliente = 
				AppContext.DataAccess.getClientName (AppContext.Session, solicitud_.documento.clientId);
			clientValueLabel.setText (nombreCliente);
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			dispose();
			return;
		}
			
		solicitud = solicitud_;
		
		// An empty observation shows "-no hay-" in place of the "ninguna." default. A null
		// observacion throws NullPointerException, because length() is called directly.
		if (solicitud_.observacion.length() != 0) {
			observationValueLabel.setText (solicitud_.observacion);
		}
		else {
			observationValueLabel.setText ("-no hay-");
		}
		
		// Check the document details and its total against the
		// allowed prices.
		
		final Vector<DetalleSolicitud> ds = new Vector<DetalleSolicitud>();
		// Each detail is wrapped in its own DetalleSolicitud, in the document's order. The cast
		// requires every element of getDetalles() to be a DocumentLine.
		for (int i=0; i < solicitud_.documento.getDetalles().size(); ++i) {
			ds.add (new DetalleSolicitud ((DocumentLine) solicitud_.documento.getDetalles().get(i)));
		}
		
		try {
			// The whole Vector is checked together with the document type, number, client, IVA
			// mode and discount. A failure here also disposes and returns, before the selection
			// listener is added or the table is filled.
			resultado = AppContext.DataAccess.checkPrices (
				AppContext.Session,
				solicitud_.documento.type, solicitud_.documento.number, ds, 
				solicitud_.documento.clientId, 
				solicitud_.documento.modoIva, 
				solicitud_.documento.totals.discount);
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			dispose();
			return;
		}
		
		// Prepare the list with the details
		detalleModel = resultado.details;
		// The listener only forwards completed selection changes to refreshView.
		itemsTable.getSelectionModel().addListSelectionListener (
			new TableSelectionListener11 (this));
			
		// Fill in the column with the product names.
		
		for (int i=0; i < detalleModel.size(); ++i) {
			// Every row must carry an "idProducto" extra, or intValue() below throws
			// NullPointerException. Names are fetched with one call per row, so n rows make n
			// calls, and the first failure abandons the whole dialog.
			Integer idProducto = 
				detalleModel.getExtraInt (i, "idProducto");
			
			String nombreProducto;
			
			try {
				nombreProducto = AppContext.CatalogService.getProductName (
					AppContext.Session, idProducto.intValue());
			}
			catch (Exception e) {
				UtilI.showError (this, e);
				dispose();
				return;
			}
				
			// Column 2 is the product-name column, which also gets the widest width (30) below.
			detalleModel.set (i, 2, nombreProducto);
		}
			
		// Eight widths, given in column order, for UtilI.fillTable.
		int anchos[] = { 7, 9, 30, 11, 8, 12, 11, 12 };
			
		// The colouring has to come after fillTable, because the casts below require the renderers
		// the table returns for columns 3 and 4 to be MiCellRenderer instances. Any other renderer
		// makes the cast throw ClassCastException.
		UtilI.fillTable (itemsTable, anchos, detalleModel);
		
		// Make the two price columns appear red
		for (int i=0; i < detalleModel.size(); ++i) {
			((MiCellRenderer)
				itemsTable.getCellRenderer (i, 3)).
						agregarColorLetra (i, 3, Color.RED);
						
			((MiCellRenderer)
				itemsTable.getCellRenderer (i, 4)).
						agregarColorLetra (i, 4, Color.RED);
		}
		
		// With an empty totalMessage, the status label keeps its "SÍ está OK" default text and the
		// red check is skipped.
		if (resultado.totalMessage.length() != 0) {
			totalStatusLabel.setText (resultado.totalMessage);
			
			// Make the requested total appear red
			if (solicitud_.documento.getTotal()
				.compareTo (resultado.minimumTotal) < 0) 
			{
				// Red only when the total is strictly below the minimum. For example, 9.000
				// against 10.000 gives a negative compareTo, while an equal total stays black. The
				// comparison always uses getTotal(), whichever figure the IVA mode shows below.
				requestedTotalField.setForeground (Color.RED);
			}
		}
			
		// A modoIva of 1 shows the total with IVA; any other value shows net plus exempt, so net
		// 10.000 and exempt 2.000 display as 12.000. The note under the totals states which kind
		// of value is shown.
		if (solicitud_.documento.modoIva == 1) {
			requestedTotalField.setText (
				Util.getCifraConPuntos (
					solicitud_.documento.totals.total));
			valuesNoteLabel.setText ("(valores c/iva)");
		}
		else {
			requestedTotalField.setText (
				Util.getCifraConPuntos (
					solicitud_.documento.totals.net
					.add (solicitud_.documento.totals.exempt)));
			valuesNoteLabel.setText ("(valores netos)");
		}
		
		// The normal and minimum totals are displayed as checkPrices returned them, under the same
		// values note.
		normalTotalField.setText (
			Util.getCifraConPuntos (resultado.normalTotal));

		minimumTotalField.setText (
			Util.getCifraConPuntos (resultado.minimumTotal));
		
		// refreshView runs once before showWindow, and again on each completed selection change.
		refreshView();
		UtilI.showWindow (this);
	}
	
	/**
	 * The empty body is package-visible and final, so TableSelectionListener11 in the same package
	 * can call it.
	 */
	final void refreshView ()
	{
	}
	
	private void initComponents() 
	{
		mainPanel = new JPanel ();
		tableScroll = new JScrollPane ();
		itemsTable = new JTable ();
		lowValueLabel = new JLabel ();
		totalSituationLabel = new JLabel ();
		totalStatusLabel = new JLabel ();
		option1Label = new JLabel ();
		authorizeButton = new JButton ();
		option2Label = new JLabel ();
		rejectMessageField = new JTextField ();
		rejectHintLabel = new JLabel ();
		rejectButton = new JButton ();
		actionPromptLabel = new JLabel ();
		observationLabel = new JLabel ();
		observationValueLabel = new JLabel ();
		documentTypeLabel = new JLabel ();
		documentTypeValueLabel = new JLabel ();
		requesterLabel = new JLabel ();
		requesterValueLabel = new JLabel ();
		warningLabel = new JLabel ();
		clientLabel = new JLabel ();
		clientValueLabel = new JLabel ();
		totalsPanel = new JPanel ();
		minimumTotalField = new JTextField ();
		valuesNoteLabel = new JLabel ();
		minimumTotalCurrency = new JLabel ();
		minimumTotalLabel = new JLabel ();
		normalTotalLabel = new JLabel ();
		requestedTotalLabel = new JLabel ();
		requestedTotalCurrency = new JLabel ();
		normalTotalCurrency = new JLabel ();
		normalTotalField = new JTextField ();
		requestedTotalField = new JTextField ();

		// With DO_NOTHING_ON_CLOSE, the close button only reaches onClose, and the window
		// disappears only if the no-reply answer succeeds.
		setDefaultCloseOperation (javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle ("Solicitud de Venta a Precios Bajos.");
		addWindowListener (this);
		getContentPane().setLayout (new org.netbeans.lib.awtextra.AbsoluteLayout());

		mainPanel.setLayout (new org.netbeans.lib.awtextra.AbsoluteLayout());

		// The table starts with an empty model that has no columns; the constructor fills it later
		// through UtilI.fillTable.
		itemsTable.setModel (new DefaultTableModel (
			new Object [][] {

			},
			new String [] {

			}

		));
		
		// Clicks are routed to this dialog so that a double click can open the product behind a
		// row.
		itemsTable.addMouseListener (this);

		tableScroll.setViewportView (itemsTable);

		mainPanel.add (tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 90, 756, 135));

		lowValueLabel.setForeground (new java.awt.Color (0, 0, 255));
		lowValueLabel.setText ("Detalles con valor debajo de lo permitido:");
		mainPanel.add (lowValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 72, -1, -1));

		totalSituationLabel.setForeground (new java.awt.Color (0, 0, 255));
		totalSituationLabel.setText ("Situación del Total del Documento:");
		mainPanel.add (totalSituationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 234, -1, -1));

		totalStatusLabel.setText ("El Total del documento SÍ está OK.");
		mainPanel.add (totalStatusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (45, 261, -1, -1));

		option1Label.setText ("OPCIÓN 1:");
		mainPanel.add (option1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints (198, 396, -1, -1));

		authorizeButton.setText ("AUTORIZAR");
		authorizeButton.addActionListener (this);

		mainPanel.add (authorizeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (279, 394, -1, -1));

		option2Label.setText ("OPCIÓN 2:");
		mainPanel.add (option2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints (198, 432, -1, -1));

		mainPanel.add (rejectMessageField, new org.netbeans.lib.awtextra.AbsoluteConstraints (279, 450, 369, -1));

		rejectHintLabel.setText ("Rechazar. Puede indicar mensaje opcional para el facturador.");
		mainPanel.add (rejectHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (279, 432, -1, -1));

		rejectButton.setText ("RECHAZAR");
		rejectButton.addActionListener (this);

		mainPanel.add (rejectButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (648, 450, -1, -1));

		actionPromptLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		actionPromptLabel.setForeground (new java.awt.Color (255, 0, 0));
		actionPromptLabel.setText ("-> -> INDIQUE QUÉ HACER: ");
		mainPanel.add (actionPromptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (252, 342, -1, -1));

		observationLabel.setForeground (new java.awt.Color (0, 0, 255));
		observationLabel.setText ("Observación indicada por el facturador:");
		mainPanel.add (observationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 288, -1, -1));

		observationValueLabel.setText ("ninguna.");
		mainPanel.add (observationValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (45, 315, -1, -1));

		documentTypeLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		documentTypeLabel.setForeground (new java.awt.Color (0, 0, 255));
		documentTypeLabel.setText ("TIPO DOCUMENTO:");
		mainPanel.add (documentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 18, -1, -1));

		documentTypeValueLabel.setFont (new java.awt.Font ("Tahoma", 1, 12));
		documentTypeValueLabel.setText ("     ");
		mainPanel.add (documentTypeValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (153, 18, -1, -1));

		requesterLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		requesterLabel.setForeground (new java.awt.Color (0, 0, 255));
		requesterLabel.setText ("USUARIO SOLICITANDO VENTA:");
		mainPanel.add (requesterLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (360, 18, -1, -1));

		requesterValueLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		requesterValueLabel.setText ("     ");
		mainPanel.add (requesterValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (567, 18, -1, -1));

		warningLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		warningLabel.setForeground (new java.awt.Color (255, 0, 0));
		warningLabel.setText ("Mientras usted está en esta pantalla, nadie más puede atender la solicitud. Si no va a responder, ciérrela.");
		mainPanel.add (warningLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 495, -1, -1));

		clientLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		clientLabel.setForeground (new java.awt.Color (0, 0, 255));
		clientLabel.setText ("CLIENTE REFERIDO:");
		mainPanel.add (clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (18, 45, -1, -1));

		clientValueLabel.setFont (new java.awt.Font ("Tahoma", 1, 11));
		clientValueLabel.setText ("        ");
		mainPanel.add (clientValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (153, 45, -1, -1));

		totalsPanel.setLayout (new org.netbeans.lib.awtextra.AbsoluteLayout());

		minimumTotalField.setEditable (false);
		minimumTotalField.setHorizontalAlignment (javax.swing.SwingConstants.RIGHT);
		totalsPanel.add (minimumTotalField, new org.netbeans.lib.awtextra.AbsoluteConstraints (99, 63, 90, -1));

		valuesNoteLabel.setText ("(valores netos)");
		totalsPanel.add (valuesNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (99, 90, -1, -1));

		minimumTotalCurrency.setText ("$");
		totalsPanel.add (minimumTotalCurrency, new org.netbeans.lib.awtextra.AbsoluteConstraints (90, 63, -1, -1));

		minimumTotalLabel.setText ("Total mínimo");
		totalsPanel.add (minimumTotalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (0, 63, -1, -1));

		normalTotalLabel.setText ("Total normal");
		totalsPanel.add (normalTotalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (0, 36, -1, -1));

		requestedTotalLabel.setText ("Total solicitado");
		totalsPanel.add (requestedTotalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (0, 9, -1, -1));

		requestedTotalCurrency.setText ("$");
		totalsPanel.add (requestedTotalCurrency, new org.netbeans.lib.awtextra.AbsoluteConstraints (90, 9, -1, -1));

		normalTotalCurrency.setText ("$");
		totalsPanel.add (normalTotalCurrency, new org.netbeans.lib.awtextra.AbsoluteConstraints (90, 36, -1, -1));

		normalTotalField.setEditable (false);
		normalTotalField.setHorizontalAlignment (javax.swing.SwingConstants.RIGHT);
		totalsPanel.add (normalTotalField, new org.netbeans.lib.awtextra.AbsoluteConstraints (99, 36, 90, -1));

		requestedTotalField.setEditable (false);
		requestedTotalField.setHorizontalAlignment (javax.swing.SwingConstants.RIGHT);
		totalsPanel.add (requestedTotalField, new org.netbeans.lib.awtextra.AbsoluteConstraints (99, 9, 90, -1));

		// The totals panel sits at a fixed 198 by 108 area to the right, below the table, with its
		// three fields stacked at y 9, 36 and 63.
		mainPanel.add (totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints (585, 225, 198, 108));

		getContentPane().add (mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints (0, 0, 792, 522));

		pack();
	}
	
	/**
	 * Only two buttons exist here. With no no-reply button, closing the window is the only way to
	 * send NO_RESPONSE.
	 */
	public void actionPerformed(ActionEvent i_ae) 
	{
		if (i_ae.getSource() == authorizeButton) {
			onAuthorize (i_ae);
		}
		else if (i_ae.getSource() == rejectButton) {
			onReject (i_ae);
		}
	}

	public void mouseClicked(MouseEvent i_me) 
	{
		// Only clicks on itemsTable are handled; the other mouse callbacks are required by
		// MouseListener and do nothing.
		if (i_me.getSource() == itemsTable) {
			onTableClick (i_me);
		}
	}

	public void mouseEntered(MouseEvent i_me) 
	{
		// nothing
	}

	public void mouseExited(MouseEvent i_me) 
	{
		// nothing
	}

	public void mousePressed(MouseEvent i_me) 
	{
		// nothing
	}

	public void mouseReleased(MouseEvent i_me) 
	{
		// nothing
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
	
	private void onTableClick (MouseEvent e)
	{
		// The selected view row index is used directly as the detalleModel row, so the two match
		// only while the table is neither sorted nor filtered.
		int selected = itemsTable.getSelectedRow();
		
		// A double click on a row opens the product's details.
		int clicks = e.getClickCount();
		// Only a click count of exactly 2 on a selected row acts. Single clicks, a count of 3, or
		// no selection (-1) fall through and do nothing.
		if (selected != -1 && clicks == 2) {
			int idProducto = 
				detalleModel.getExtraInt (selected, "idProducto").intValue();
					
			Integer tipoProducto = 
				detalleModel.getExtraInt (selected, "tipo");
						
			// A "tipo" of 0 opens ProductDetailDialog; any other value opens ComplexProductEditor.
			// Both get this dialog, false and the product id.
			if (tipoProducto.intValue() == 0) {
				new ProductDetailDialog (this, false, idProducto);
			}
			else {
				new ComplexProductEditor (this, false, idProducto);
			}
			
			return;
		}
	}
	
	private void onAuthorize (ActionEvent a)
	{
		// The answer carries the request id, the AUTHORIZE code and the message field text run
		// through Util.formatear. On failure the error is shown and the dialog stays open.
		AuthResponse r = new AuthResponse();
		r.idSolicitud = solicitud.id;
		r.respuesta = AuthRequest.AUTHORIZE;
		r.mensaje = Util.formatear (rejectMessageField.getText());
		
		try {
			AppContext.CatalogService.respondRequest (AppContext.Session, r);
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
	
	private void onReject (ActionEvent a)
	{
		// Same flow as onAuthorize, with AuthRequest.REJECT and the same formatted message.
		AuthResponse r = new AuthResponse();
		r.idSolicitud = solicitud.id;
		r.respuesta = AuthRequest.REJECT;
		r.mensaje = Util.formatear (rejectMessageField.getText());
		
		try {
			AppContext.CatalogService.respondRequest (AppContext.Session, r);
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			return;
		}
		
		setVisible (false);
		dispose();
	}
	
	private void sendNoResponse ()
	{
		// Reached only from onClose. It sends NO_RESPONSE with whatever the message field holds,
		// formatted like the other answers, and a failed call leaves the window open.
		AuthResponse r = new AuthResponse();
		r.idSolicitud = solicitud.id;
		r.respuesta = AuthRequest.NO_RESPONSE;
		r.mensaje = Util.formatear (rejectMessageField.getText());
		
		try {
			AppContext.CatalogService.respondRequest (AppContext.Session, r);
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			return;
		}
		
		setVisible (false);
		dispose();
	}
	
	/**
	 * Created in initComponents; the constructor fills the value labels, total fields and table
	 * afterwards.
	 */
	private JButton authorizeButton;
	private JButton rejectButton;
	private JLabel lowValueLabel;
	private JLabel requesterLabel;
	private JLabel requestedTotalLabel;
	private JLabel normalTotalLabel;
	private JLabel requestedTotalCurrency;
	private JLabel normalTotalCurrency;
	private JLabel minimumTotalLabel;
	private JLabel minimumTotalCurrency;
	private JLabel warningLabel;
	private JLabel clientLabel;
	private JLabel totalSituationLabel;
	private JLabel actionPromptLabel;
	private JLabel observationLabel;
	private JLabel option1Label;
	private JLabel option2Label;
	private JLabel rejectHintLabel;
	private JLabel documentTypeLabel;
	private JPanel mainPanel;
	private JPanel totalsPanel;
	private JScrollPane tableScroll;
	private JLabel clientValueLabel;
	private JLabel totalStatusLabel;
	private JLabel observationValueLabel;
	private JLabel documentTypeValueLabel;
	private JLabel requesterValueLabel;
	private JLabel valuesNoteLabel;
	private JTable itemsTable;
	private JTextField rejectMessageField;
	private JTextField minimumTotalField;
	private JTextField normalTotalField;
	private JTextField requestedTotalField;

}
