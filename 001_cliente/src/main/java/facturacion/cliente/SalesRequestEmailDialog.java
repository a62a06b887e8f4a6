package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.UtilI;

/**
 * Diálogo para configurar las direcciones de correo electrónico de las Solicitudes en Línea
 * para Ventas Especiales:
 *
 *	- E-mail remitente por sucursal, para venta a precios bajos, venta sin crédito o ambos conceptos.
 *	- E-mail destinatario de cada usuario autorizador.
 */

public class SalesRequestEmailDialog extends JDialog implements ActionListener, KeyListener, MouseListener
{

	private JPanel mainPanel, sucursalTablePanel, userTablePanel;
	private JScrollPane sucursalScrollPane, userScrollPane;
	private JButton bothButton, noCreditButton, lowPriceButton, assignEmailButton;
	private ButtonGroup buttonGroup;
	private JPanel userButtonPanel, sucursalButtonPanel;
	private JTable sucursalTable, userTable;
	private JLabel senderAssignLabel, usersLabel, sucursalSenderLabel;

	private reutil.Informe sucursalData = null;	// Catálogo de e-mails remitentes por sucursal
	private reutil.Informe userData = null;	// Catálogo de usuarios autorizadores
	/**
	 * Starts at 1, which is neither MODE_WAITING nor MODE_DELETE. loadData sets MODE_WAITING only
	 * when both catalogs load.
	 */
	private int mode = 1;	// Modo de trabajo actual
	
	/**
	 * Builds the GUI, wires selection tracking, loads both catalogs and shows the dialog. A load
	 * failure is reported, but the dialog is still shown.
	 */
	public SalesRequestEmailDialog(JFrame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();	// Creación de la instancia en memoria del despliegue de la GUI
		// The selection listeners need the tables that initComponents creates. They are attached
		// before loadData so that selection changes from filling the tables update the buttons.
		sucursalTable.getSelectionModel().addListSelectionListener(new EmailTableSelectionListener(this));
		userTable.getSelectionModel().addListSelectionListener(new UserTableSelectionListener(this));
		loadData();	// Solicitud de catálogos y llenado de datos a las tablas desplegadas
		UtilI.showWindow(this);
	}

	/**
	 * Fetches both catalogs in one request. On any failure it shows the error and returns, leaving
	 * the placeholder models, the initial mode and the button states untouched.
	 */
	private void loadData()
	{
		// Solicitar catálogos con datos:
		try
		{
			reutil.Valores configData = facturacion.app.AppContext.CatalogService.getSalesRequestEmails(facturacion.app.AppContext.Session);
			sucursalData = configData.getInf("infEmailsSuc");
			userData = configData.getInf("infEmailsUsuarios");
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}

		// Llenar tablas y establecer tamaños de columna de acuerdo a anchos especificados
		setSucursalColumnWidths();
		setUserColumnWidths();

		// Establecer modo de trabajo original:
		mode = MODE_WAITING;

		// Actualizar estados de botones:
		updateButtonStates();
	}
	
	///////////////////////////////////////////////////

	private static final int MODE_DELETE = 4;

	///////////////////////////////////////////////////

	/**
	 * Actualiza habilitación de los botones de acuerdo al registro seleccionado en los catálogos de sucursales y usuarios.
	 */
	final void updateButtonStates()
	{
		// getSelectedRow returns -1 when nothing is selected. The three sucursal buttons act on
		// every selected row, so one selected row is enough to enable them.
		int sucursalRow = sucursalTable.getSelectedRow();
		int userRow = userTable.getSelectedRow();
		lowPriceButton.setEnabled(sucursalRow != -1);
		noCreditButton.setEnabled(sucursalRow != -1);
		bothButton.setEnabled(sucursalRow != -1);
		assignEmailButton.setEnabled(userRow != -1);
	}
	
	/**
	 * Llena la tabla de direcciones de correo electrónico asociadas a sucursales y define el tamaño de sus columnas.
	 */
	private void setSucursalColumnWidths()
	{
		// Column 1 holds the low-price sender and column 2 the no-credit sender, as written by the
		// apply methods. The three widths sum to 100.
		int []COLUMN_WIDTHS = { 24, 38, 38 };
		UtilI.fillTable(sucursalTable, COLUMN_WIDTHS, sucursalData);
	}

	/**
	 * Llena la tabla de direcciones de correo electrónico asociadas a usuarios y define el tamaño de sus columnas.
	 */
	private void setUserColumnWidths()
	{
		// Column 1 holds the user's e-mail, as written by assignUserEmail. The two widths sum to
		// 100.
		int []COLUMN_WIDTHS = { 41, 59 };
		UtilI.fillTable(userTable, COLUMN_WIDTHS, userData);
	}

	private void initComponents()
	{
		buttonGroup = new ButtonGroup();
		mainPanel = new JPanel();
		userTablePanel = new JPanel();
		userScrollPane = new JScrollPane();
		userTable = new JTable();
		userButtonPanel = new JPanel();
		assignEmailButton = new JButton();
		usersLabel = new JLabel();
		sucursalTablePanel = new JPanel();
		sucursalScrollPane = new JScrollPane();
		sucursalTable = new JTable();
		sucursalButtonPanel = new JPanel();
		senderAssignLabel = new JLabel();
		lowPriceButton = new JButton();
		noCreditButton = new JButton();
		bothButton = new JButton();
		sucursalSenderLabel = new JLabel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Solicitudes en Línea para Ventas Especiales, por E-mail");
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		userTablePanel.setLayout(new BorderLayout());

		// This placeholder model is filled from userData by setUserColumnWidths once the catalog
		// loads.
		userTable.setModel(new DefaultTableModel(
			new Object [][] {
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null}
			},
			new String [] {
				"Title 1", "Title 2", "Title 3", "Title 4"
			}
		));
		// This dialog handles mouse and key events itself, telling the tables apart by comparing
		// the event source.
		userTable.addMouseListener(this);
		userTable.addKeyListener(this);
		userScrollPane.setViewportView(userTable);

		userTablePanel.add(userScrollPane, BorderLayout.CENTER);

		userButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

		assignEmailButton.setText("Asignar e-mail...");
		assignEmailButton.addActionListener(this);
		userButtonPanel.add(assignEmailButton);

		userTablePanel.add(userButtonPanel, BorderLayout.SOUTH);

		mainPanel.add(userTablePanel, new AbsoluteConstraints(27, 225, 576, 207));

		usersLabel.setText("E-mails destinatarios, de usuarios autorizadores: (sólo se muestran usuarios con permiso)");
		// A width and height of -1 let AbsoluteLayout use the label's preferred size.
		mainPanel.add(usersLabel, new AbsoluteConstraints(27, 207, -1, -1));

		sucursalTablePanel.setLayout(new BorderLayout());

		sucursalTable.setModel(new DefaultTableModel(
			new Object [][] {
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null}
			},
			new String [] {
				"Title 1", "Title 2", "Title 3", "Title 4"
			}
		));
		sucursalTable.addMouseListener(this);
		sucursalTable.addKeyListener(this);
		sucursalScrollPane.setViewportView(sucursalTable);

		sucursalTablePanel.add(sucursalScrollPane, BorderLayout.CENTER);

		sucursalButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

		senderAssignLabel.setText("Asignar e-mail remitente de solicitud de venta:");
		sucursalButtonPanel.add(senderAssignLabel);

		lowPriceButton.setText("a precios bajos");
		lowPriceButton.addActionListener(this);
		sucursalButtonPanel.add(lowPriceButton);

		noCreditButton.setText("sin crédito");
		noCreditButton.addActionListener(this);
		sucursalButtonPanel.add(noCreditButton);

		bothButton.setText("ambos");
		bothButton.addActionListener(this);
		sucursalButtonPanel.add(bothButton);

		sucursalTablePanel.add(sucursalButtonPanel, BorderLayout.SOUTH);

		mainPanel.add(sucursalTablePanel, new AbsoluteConstraints(27, 36, 576, 144));

		sucursalSenderLabel.setText("E-mail remitente de mensaje solicitud, por Sucursal:");
		mainPanel.add(sucursalSenderLabel, new AbsoluteConstraints(27, 18, -1, -1));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 630, 450));

		pack();
	}
	
	///////////////////////////////////////////////////////////
	// Implementación de la interfaz ActionListener
	///////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Events are dispatched by comparing the source with each button; a source that matches
		// none of the four buttons is ignored.
		if(e.getSource() == assignEmailButton)
			assignUserEmail(e);
		else if(e.getSource() == lowPriceButton)
			applyLowPrice(e);
		else if(e.getSource() == noCreditButton)
			applyNoCredit(e);
		else if(e.getSource() == bothButton)
			applyBoth(e);
	}

	///////////////////////////////////////////////////////////
	// Implementación de la interfaz KeyListener
	///////////////////////////////////////////////////////////

	@Override
	public void keyPressed(KeyEvent e)
	{
		if(e.getSource() == userTable)
			handleUserKeyPress(e);
		else if(e.getSource() == sucursalTable)
			handleSucursalKeyPress(e);
	}

	@Override
	public void keyReleased(KeyEvent e) { }
	@Override
	public void keyTyped(KeyEvent e) { }

	///////////////////////////////////////////////////////////
	// Implementación de la interfaz MouseListener
	///////////////////////////////////////////////////////////

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if(e.getSource() == userTable)
			handleUserTableClick(e);
		else if(e.getSource() == sucursalTable)
			openSucursalDetail(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) { }
	@Override
	public void mouseExited(MouseEvent e) { }
	@Override
	public void mousePressed(MouseEvent e) { }
	@Override
	public void mouseReleased(MouseEvent e) { }
	
	///////////////////////////////////////////////////

	private void assignUserEmail(ActionEvent evt)
	{
		// A null e-mail means no address was entered, so nothing is sent or changed.
		reutil.VObtEmail emailDialog = new reutil.VObtEmail(this, true);
		if(emailDialog.get() == null) return;
		String emailValue = emailDialog.get();

		// updateButtonStates enables this button only while a user row is selected.
		int index = userTable.getSelectedRow();
		// The concatenation turns the id into a String; a null id becomes the text "null".
		String idUsuario = "" + userData.getExtra(index, "idUsuario");

		try
		{
			facturacion.app.AppContext.AuthService.setEmailAutEnLinea(facturacion.app.AppContext.Session, idUsuario, emailValue);
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}

		// userData is changed only after the server accepts the address, so a failed call leaves
		// the table showing the old value.
		userData.set(index, 1, emailValue);
		// Refills the user table from userData so the new address shows.
		setUserColumnWidths();

		updateButtonStates();
	}

	///////////////////////////////////////////////////

	/**
	 * Evento de clic en la tabla de usuarios. Por el momento, nada.
	 */
	private void handleUserTableClick(MouseEvent e)
	{
		if(userTable.getSelectedRow() == -1 || e.getClickCount() != 2) return;
	}

	/**
	 * Abre una instancia del diálogo de sucursales por doble clic en el catálogo de sucursales.
	 */
	private void openSucursalDetail(MouseEvent e)
	{
		int selectedRow = sucursalTable.getSelectedRow();
		// Acts only on a double click while a row is selected and the catalog has loaded.
		if(selectedRow == -1 || e.getClickCount() != 2 || sucursalData == null) return;

		int idSucursal = sucursalData.getExtraInt(selectedRow, "idSucursal");
		// The branch dialog is opened non-modal, so this dialog stays usable while it is open.
		new BranchDialog(this, false, idSucursal);
	}

	/**
	 * Evento de tecla presionada en el catálogo de sucursales. Por el momento, nada.
	 */
	private void handleSucursalKeyPress(KeyEvent e)
	{
		// Sólo en modo de eliminación:
		if(mode != MODE_DELETE) return;

		// Sólo atender la tecla Supr:
		if(e.getKeyCode() != KeyEvent.VK_DELETE)
			return;

		int selectedRow = sucursalTable.getSelectedRow();
	}

	/**
	 * Evento de tecla presionada en el catálogo de usuarios.
	 */
	private void handleUserKeyPress(KeyEvent e)
	{
		// Sólo en modo de eliminación:
		if(mode != MODE_DELETE) return;

		// Sólo atender la tecla Supr:
		if(e.getKeyCode() != KeyEvent.VK_DELETE)
			return;

		// Omitir si no hay registro seleccionado
		int selectedRow = userTable.getSelectedRow();
		if(selectedRow == -1) return;

		updateButtonStates();
	}
	
	///////////////////////////////////////////////////

	private void applyLowPrice(ActionEvent evt)
	{
		// A null result means no account was chosen, and nothing changes.
		EmailSelectDialog emailSelectDialog = new EmailSelectDialog(this, true);
		if(emailSelectDialog.getResult() == null) return;

		reutil.CuentaEmail emailSelection = emailSelectDialog.getResult();

		// Obtener vector de IDs de sucursal seleccionados para asignar EMAIL:
		int []selectedRows = sucursalTable.getSelectedRows();
		// Every selected branch gets the same sender. The view row indices are used directly to
		// read sucursalData.
		Vector<Integer> vectorIdsSucursal = new Vector<Integer>();
		for(int i = 0; i < selectedRows.length; i++)
		{
			int rowIndex = selectedRows[i];
			vectorIdsSucursal.add(sucursalData.getExtraInt(rowIndex, "idSucursal"));
		}

		// Solicitar actualización de la columna correspondiente de la tabla:
		try {
			// The server receives the account id, while the table shows the account's address.
			facturacion.app.AppContext.CatalogService.setLowPriceSenderEmail(facturacion.app.AppContext.Session, vectorIdsSucursal, emailSelection.id);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		// Local column 1 is written only after the server call succeeds; a failure leaves the old
		// values shown.
		for(int i = 0; i < selectedRows.length; i++)
		{
			int rowIndex = selectedRows[i];
			sucursalData.set(rowIndex, 1, emailSelection.email);
		}
		
		// Refills the sucursal table from sucursalData so the new addresses show.
		setSucursalColumnWidths();
		updateButtonStates();
	}
	
	/**
	 * Same flow as applyLowPrice, but it stores the no-credit sender in column 2.
	 */
	private void applyNoCredit(ActionEvent evt)
	{
		EmailSelectDialog emailSelectDialog = new EmailSelectDialog(this, true);
		if(emailSelectDialog.getResult() == null) return;

		reutil.CuentaEmail emailSelection = emailSelectDialog.getResult();

		// Obtener vector de IDs de sucursal seleccionados para asignar EMAIL:
		int []selectedRows = sucursalTable.getSelectedRows();
		Vector<Integer> vectorIdsSucursal = new Vector<Integer>();
		for(int i = 0; i < selectedRows.length; i++)
		{
			int rowIndex = selectedRows[i];
			vectorIdsSucursal.add(sucursalData.getExtraInt(rowIndex, "idSucursal"));
		}

		// Solicitar actualización de la columna correspondiente de la tabla:
		try {
			facturacion.app.AppContext.CatalogService.setNoCreditSenderEmail(facturacion.app.AppContext.Session, vectorIdsSucursal, emailSelection.id);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		for(int i = 0; i < selectedRows.length; i++)
		{
			int rowIndex = selectedRows[i];
			sucursalData.set(rowIndex, 2, emailSelection.email);
		}
		
		setSucursalColumnWidths();
		updateButtonStates();
	}

	/**
	 * Same flow, using one account as both the low-price and the no-credit sender.
	 */
	private void applyBoth(ActionEvent evt)
	{
		EmailSelectDialog emailSelectDialog = new EmailSelectDialog(this, true);
		if(emailSelectDialog.getResult() == null) return;

		reutil.CuentaEmail emailSelection = emailSelectDialog.getResult();

		// Obtener vector de IDs de sucursal seleccionados para asignar EMAIL:
		int []selectedRows = sucursalTable.getSelectedRows();
		Vector<Integer> vectorIdsSucursal = new Vector<Integer>();
		for(int i = 0; i < selectedRows.length; i++)
		{
			int rowIndex = selectedRows[i];
			vectorIdsSucursal.add(sucursalData.getExtraInt(rowIndex, "idSucursal"));
		}

		// Solicitar actualización de la columna correspondiente de la tabla:
		try {
			// A single call sets both senders, so columns 1 and 2 are updated together or not at
			// all.
			facturacion.app.AppContext.CatalogService.setSenderEmails(facturacion.app.AppContext.Session, vectorIdsSucursal, emailSelection.id);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		for(int i = 0; i < selectedRows.length; i++)
		{
			int rowIndex = selectedRows[i];
			sucursalData.set(rowIndex, 1, emailSelection.email);
			sucursalData.set(rowIndex, 2, emailSelection.email);
		}
		
		setSucursalColumnWidths();
		updateButtonStates();
	}
	
	///////////////////////////////////////////////////////////
	// Constantes startup
	///////////////////////////////////////////////////////////

	private static final int MODE_WAITING = 2;	// Mostrar catálogos; esperar pulsaciones de botones o modificaciones de tabla en curso.

}
