/*
 * A Swing dialog that lists invoices and credit and debit notes, filtered by optional criteria,
 * together with a totals table. Each "..." button opens a picker, stores the chosen entity or
 * period in a field, shows it in a read-only text box and ticks the matching checkbox. Each
 * checkbox listener unticks its box again while its entity is null, so a ticked filter always has
 * a value behind it. reloadTable reads the ticked filters and flags, fetches the listing from the
 * report service, fills both tables and refreshes button states. Double-clicking a row opens the
 * document, and the row actions change the data and then reload while keeping the scroll position.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.border.TitledBorder;

import facturacion.ent.Aseguramiento;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener, and each handler method dispatches by
 * comparing the event source with the component fields.
 */
public class InvoiceListDialog7 extends JDialog implements ActionListener, ItemListener, MouseListener
{
	/**
	 * Mode codes for the three-argument constructor; any other value shows the dialog with no
	 * preset filter and no initial query.
	 */
	public static int MODE_OVERDUE=1;
	public static int MODE_CLIENT=2;
	public static int MODE_UNPAID=3;

	/**
	 * Selected filter values, null until a picker returns something; each one backs the checkbox
	 * with the same role, and reloadTable dereferences it only while that checkbox is ticked.
	 */
	private Client cli;
	private Sucursal branch;
	private Periodo issuePeriod;
	private Periodo duePeriod;
	private Seller seller;
	private Periodo paymentPeriod;
	private Aseguramiento assurance;

	/**
	 * Result of the last successful query; it stays null until then, export is enabled only when
	 * it is set, and row lookups for opening and row actions read from it.
	 */
	private Informe listing;

	private javax.swing.JButton assuranceButton;
	private javax.swing.JButton assignBranchButton;
	private javax.swing.JButton clientButton;
	private javax.swing.JButton queryButton;
	private javax.swing.JButton removeExemptButton;
	private javax.swing.JButton issuePeriodButton;
	private javax.swing.JButton exportButton;
	private javax.swing.JButton paymentPeriodButton;
	private javax.swing.JButton branchButton;
	private javax.swing.JButton dueButton;
	private javax.swing.JButton sellerButton;
	private javax.swing.JComboBox orderCombo;
	private javax.swing.JCheckBox assuranceCheck;
	private javax.swing.JCheckBox clientCheck;
	private javax.swing.JCheckBox longFormatCheck;
	private javax.swing.JCheckBox includeFactoredCheck;
	private javax.swing.JCheckBox showBranchCheck;
	private javax.swing.JCheckBox issueCheck;
	private javax.swing.JCheckBox paymentCheck;
	private javax.swing.JCheckBox dueCheck;
	private javax.swing.JCheckBox unpaidOnlyCheck;
	private javax.swing.JCheckBox branchCheck;
	private javax.swing.JCheckBox overdueCheck;
	private javax.swing.JCheckBox dueOrChequeCheck;
	private javax.swing.JCheckBox sellerCheck;
	private javax.swing.JLabel orderLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel optionsPanel;
	private javax.swing.JPanel documentsPanel;
	private javax.swing.JPanel filterPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel southPanel;
	private javax.swing.JScrollPane totalsScroll;
	private javax.swing.JScrollPane filterScroll;
	private javax.swing.JPanel documentsButtonPanel;
	private javax.swing.JScrollPane documentsScroll;
	private javax.swing.JTable documentsTable;
	private javax.swing.JTable totalsTable;
	private javax.swing.JTextField assuranceField;
	private javax.swing.JTextField clientField;
	private javax.swing.JTextField issuePeriodField;
	private javax.swing.JTextField paymentPeriodField;
	private javax.swing.JTextField duePeriodField;
	private javax.swing.JTextField branchField;
	private javax.swing.JTextField sellerField;

	/**
	 * Muestra informes de Facturas y otros documentos.
	 */
	public InvoiceListDialog7(JFrame parent,boolean modal)
	{
		// Components are built before showWindow so the dialog appears fully laid out.
		super(parent,modal);

		initComponents();

		UtilI.showWindow(this);
	}

	/**
	 * Presets one filter according to mode and runs the query before the window is shown, so the
	 * first view already holds results.
	 */
	public InvoiceListDialog7(JFrame parent,boolean modal,int mode)
	{
		super(parent,modal);

		initComponents();

		if(mode==MODE_OVERDUE)
		{
			overdueCheck.setSelected(true);
			reload();
		}
		else if(mode==MODE_CLIENT)
		{
			// The picker is modal, so getResult is read only after the user closes it.
			ClientSelectDialog dialog=new ClientSelectDialog(this,true);

			// Cancelling the picker in client mode disposes the dialog and returns before
			// showWindow, so nothing is displayed.
			if(dialog.getResult()==null)
			{
				dispose();
				return;
			}

			cli=(Client)dialog.getResult();

			clientField.setText(cli.name);
			clientCheck.setSelected(true);
			reload();
		}
		else if(mode==MODE_UNPAID)
		{
			unpaidOnlyCheck.setSelected(true);
			reload();
		}

		UtilI.showWindow(this);
	}

	private void initComponents()
	{
		buildComponents();

		// The overdue-or-pending-cheque check and the row-action panel start hidden; an unseen
		// unticked check still sends false to the query.
		dueOrChequeCheck.setVisible(false);
		documentsButtonPanel.setVisible(false);

		// The order of these entries matters: reloadTable passes the selected index as the
		// ordering code, so index 0 is type then number and index 3 is due date then type then
		// number; reordering changes the ordering the service receives.
		orderCombo.addItem("Tipo Doc.->Número");
		orderCombo.addItem("Cliente->Fecha Venc.");
		orderCombo.addItem("Monto");
		orderCombo.addItem("Fecha Venc.->Tipo Doc.->Número");

		// The include-factored option is hidden when factoring is disabled; it then stays unticked
		// and sends false.
		if(!facturacion.app.AppContext.factoringEnabled)
		{
			includeFactoredCheck.setVisible(false);
		}

		updateButtonStates();
	}

	/**
	 * Enables each button from current state: export needs a listing, the branch picker needs a
	 * chosen client, and the row actions need a selected row (getSelectedRow returns -1 when none
	 * is selected).
	 */
	private void updateButtonStates()
	{
		exportButton.setEnabled(listing!=null);
		branchButton.setEnabled(cli!=null);

		int row=documentsTable.getSelectedRow();
		assignBranchButton.setEnabled((row!=-1));
		removeExemptButton.setEnabled((row!=-1));

		// The permission checks run after the selection checks, so a missing permission disables
		// the button even when a row is selected.
		if(!Permiso.ok(20000))
		{
			assignBranchButton.setEnabled(false);
		}

		if(!Permiso.ok(20001))
		{
			removeExemptButton.setEnabled(false);
		}
	}

	/**
	 * Creates and places every component; the filter rows use absolute coordinates spaced 27
	 * pixels apart vertically (9, 36, 63 and so on), so a new row has to fit that grid.
	 */
	private void buildComponents()
	{
		mainPanel = new javax.swing.JPanel();
		optionsPanel = new javax.swing.JPanel();
		totalsScroll = new javax.swing.JScrollPane();
		totalsTable = new javax.swing.JTable();
		southPanel = new javax.swing.JPanel();
		filterScroll = new javax.swing.JScrollPane();
		filterPanel = new javax.swing.JPanel();
		sellerButton = new javax.swing.JButton();
		clientButton = new javax.swing.JButton();
		clientField = new javax.swing.JTextField();
		issuePeriodButton = new javax.swing.JButton();
		issuePeriodField = new javax.swing.JTextField();
		dueButton = new javax.swing.JButton();
		duePeriodField = new javax.swing.JTextField();
		sellerField = new javax.swing.JTextField();
		orderCombo = new javax.swing.JComboBox();
		orderLabel = new javax.swing.JLabel();
		clientCheck = new javax.swing.JCheckBox();
		issueCheck = new javax.swing.JCheckBox();
		dueCheck = new javax.swing.JCheckBox();
		sellerCheck = new javax.swing.JCheckBox();
		unpaidOnlyCheck = new javax.swing.JCheckBox();
		includeFactoredCheck = new javax.swing.JCheckBox();
		longFormatCheck = new javax.swing.JCheckBox();
		overdueCheck = new javax.swing.JCheckBox();
		paymentPeriodField = new javax.swing.JTextField();
		paymentCheck = new javax.swing.JCheckBox();
		paymentPeriodButton = new javax.swing.JButton();
		branchCheck = new javax.swing.JCheckBox();
		branchField = new javax.swing.JTextField();
		branchButton = new javax.swing.JButton();
		showBranchCheck = new javax.swing.JCheckBox();
		assuranceCheck = new javax.swing.JCheckBox();
		assuranceField = new javax.swing.JTextField();
		assuranceButton = new javax.swing.JButton();
		dueOrChequeCheck = new javax.swing.JCheckBox();
		buttonPanel = new javax.swing.JPanel();
		queryButton = new javax.swing.JButton();
		exportButton = new javax.swing.JButton();
		documentsPanel = new javax.swing.JPanel();
		documentsScroll = new javax.swing.JScrollPane();
		documentsTable = new javax.swing.JTable();
		documentsButtonPanel = new javax.swing.JPanel();
		assignBranchButton = new javax.swing.JButton();
		removeExemptButton = new javax.swing.JButton();

		// Closing the window disposes the dialog rather than hiding it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Facturas y Notas de Crédito y Débito");
		mainPanel.setPreferredSize(new java.awt.Dimension(788, 510));

		mainPanel.setLayout(new java.awt.BorderLayout());

		optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,"Opciones y Totales",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new java.awt.Font("Tahoma",0,11),new java.awt.Color(0,0,255)));
		optionsPanel.setAlignmentX(0.0F);
		optionsPanel.setAlignmentY(0.0F);
		optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647,245));
		optionsPanel.setMinimumSize(new java.awt.Dimension(493,245));
		optionsPanel.setPreferredSize(new java.awt.Dimension(493,250));
		optionsPanel.setLayout(new java.awt.BorderLayout());

		totalsScroll.setPreferredSize(new java.awt.Dimension(230,140));
		totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][]{}, new String [] { }));
		totalsScroll.setViewportView(totalsTable);

		optionsPanel.add(totalsScroll,java.awt.BorderLayout.EAST);

		southPanel.setLayout(new java.awt.BorderLayout());

		filterScroll.setBorder(null);
		filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		sellerButton.setText("...");
		sellerButton.addActionListener(this);

		filterPanel.add(sellerButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(432,117,-1, -1));

		clientButton.setText("...");
		clientButton.addActionListener(this);

		filterPanel.add(clientButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(432,36,-1, -1));

		clientField.setEditable(false);
		filterPanel.add(clientField,new org.netbeans.lib.awtextra.AbsoluteConstraints(144,36,288,-1));

		issuePeriodButton.setText("...");
		issuePeriodButton.addActionListener(this);

		filterPanel.add(issuePeriodButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(315,63,-1, -1));

		issuePeriodField.setEditable(false);
		filterPanel.add(issuePeriodField,new org.netbeans.lib.awtextra.AbsoluteConstraints(144,63,171,-1));

		dueButton.setText("...");
		dueButton.addActionListener(this);

		filterPanel.add(dueButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(315,90,-1, -1));

		duePeriodField.setEditable(false);
		filterPanel.add(duePeriodField,new org.netbeans.lib.awtextra.AbsoluteConstraints(144,90,171,-1));

		sellerField.setEditable(false);
		filterPanel.add(sellerField,new org.netbeans.lib.awtextra.AbsoluteConstraints(144,117,288,-1));

		filterPanel.add(orderCombo,new org.netbeans.lib.awtextra.AbsoluteConstraints(144,9,207,-1));

		orderLabel.setText("Ordenamiento");

		filterPanel.add(orderLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(27,9,-1, -1));

		clientCheck.setText("Cliente");
		clientCheck.addItemListener(this);

		filterPanel.add(clientCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,36,-1, -1));

		issueCheck.setText("Período Emisión");
		issueCheck.addItemListener(this);

		filterPanel.add(issueCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,63,-1, -1));

		dueCheck.setText("Período Vencimiento");
		dueCheck.addItemListener(this);

		filterPanel.add(dueCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,90,-1, -1));

		sellerCheck.setText("Vendedor");
		sellerCheck.addItemListener(this);

		filterPanel.add(sellerCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,117,-1, -1));

		// These three checks have no item listener; their state is read only when a query runs.
		unpaidOnlyCheck.setText("Sólo Documentos con Deuda");
		filterPanel.add(unpaidOnlyCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,171,-1, -1));

		includeFactoredCheck.setText("Incluir Factorizadas");
		filterPanel.add(includeFactoredCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(189,171,-1, -1));

		// Long format is ticked by default, so the first query uses the long column set.
		longFormatCheck.setSelected(true);
		longFormatCheck.setText("formato largo");
		filterPanel.add(longFormatCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(378,171,-1, -1));

		overdueCheck.setText("Vencidas");
		overdueCheck.addItemListener(this);

		filterPanel.add(overdueCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(369,90,-1, -1));

		paymentPeriodField.setEditable(false);
		filterPanel.add(paymentPeriodField,new org.netbeans.lib.awtextra.AbsoluteConstraints(144,144,171,-1));

		paymentCheck.setText("Período Pago Real");
		paymentCheck.addItemListener(this);

		filterPanel.add(paymentCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,144,-1, -1));

		paymentPeriodButton.setText("...");
		paymentPeriodButton.addActionListener(this);

		filterPanel.add(paymentPeriodButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(315,144,-1, -1));

		branchCheck.setText("Sucursal Cliente");
		branchCheck.addItemListener(this);

		filterPanel.add(branchCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,198,-1, -1));

		branchField.setEditable(false);
		filterPanel.add(branchField,new org.netbeans.lib.awtextra.AbsoluteConstraints(144,198,288,-1));

		branchButton.setText("...");
		branchButton.addActionListener(this);

		filterPanel.add(branchButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(432,198,-1, -1));

		showBranchCheck.setText("mostrar sucursal cliente");
		showBranchCheck.addItemListener(this);

		filterPanel.add(showBranchCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,252,-1, -1));

		assuranceCheck.setText("Aseguramiento");
		assuranceCheck.addItemListener(this);

		filterPanel.add(assuranceCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,225,-1, -1));

		assuranceField.setEditable(false);
		filterPanel.add(assuranceField,new org.netbeans.lib.awtextra.AbsoluteConstraints(144,225,288,-1));

		assuranceButton.setText("...");
		assuranceButton.addActionListener(this);

		filterPanel.add(assuranceButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(432,225,-1, -1));

		dueOrChequeCheck.setText("Venc.o c/cheq.pdte");
		dueOrChequeCheck.setToolTipText("Vencidas o bien, con saldo pendiente y con condición de pago indicando cheque contra entrega.");
		dueOrChequeCheck.addItemListener(this);

		filterPanel.add(dueOrChequeCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(369,63,-1, -1));

		filterScroll.setViewportView(filterPanel);

		southPanel.add(filterScroll,java.awt.BorderLayout.CENTER);

		buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT,5,1));

		queryButton.setText("Consultar");
		queryButton.addActionListener(this);

		buttonPanel.add(queryButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);

		buttonPanel.add(exportButton);

		southPanel.add(buttonPanel,java.awt.BorderLayout.SOUTH);

		optionsPanel.add(southPanel,java.awt.BorderLayout.CENTER);

		mainPanel.add(optionsPanel,java.awt.BorderLayout.NORTH);

		documentsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,"Documentos",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new java.awt.Font("Tahoma",0,11),new java.awt.Color(0,0,255)));
		documentsPanel.setAlignmentX(0.0F);
		documentsPanel.setAlignmentY(0.0F);
		documentsPanel.setLayout(new java.awt.BorderLayout());

		documentsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][]{}, new String [] { }));
		// Registered on the documents table so that a double-click opens the clicked document.
		documentsTable.addMouseListener(this);

		documentsScroll.setViewportView(documentsTable);

		documentsPanel.add(documentsScroll,java.awt.BorderLayout.CENTER);

		documentsButtonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT,5,1));

		assignBranchButton.setText("Asignar otra sucursal...");
		assignBranchButton.addActionListener(this);

		documentsButtonPanel.add(assignBranchButton);

		removeExemptButton.setText("Eliminar F.Exentas");
		removeExemptButton.addActionListener(this);

		documentsButtonPanel.add(removeExemptButton);

		documentsPanel.add(documentsButtonPanel,java.awt.BorderLayout.SOUTH);

		mainPanel.add(documentsPanel,java.awt.BorderLayout.CENTER);

		getContentPane().add(mainPanel,java.awt.BorderLayout.CENTER);

		pack();
	}

	/**
	 * Routes each button click to its handler by identity of the source component; unmatched
	 * sources are ignored.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getSource()==sellerButton)
		{
			pickSeller(evt);
		}
		else if(evt.getSource()==clientButton)
		{
			pickClient(evt);
		}
		else if(evt.getSource()==issuePeriodButton)
		{
			pickIssueDate(evt);
		}
		else if(evt.getSource()==dueButton)
		{
			pickDueDate(evt);
		}
		else if(evt.getSource()==paymentPeriodButton)
		{
			pickPaymentDate(evt);
		}
		else if(evt.getSource()==branchButton)
		{
			pickBranch(evt);
		}
		else if(evt.getSource()==assuranceButton)
		{
			pickAssurance(evt);
		}
		else if(evt.getSource()==queryButton)
		{
			onQuery(evt);
		}
		else if(evt.getSource()==exportButton)
		{
			exportReport(evt);
		}
		else if(evt.getSource()==assignBranchButton)
		{
			assignBranch(evt);
		}
		else if(evt.getSource()==removeExemptButton)
		{
			removeExempt(evt);
		}
	}

	/**
	 * Runs on both select and deselect; each handler checks the state it cares about, so a
	 * programmatic setSelected that changes a box re-enters here once without looping.
	 */
	public void itemStateChanged(ItemEvent evt)
	{
		if(evt.getSource()==clientCheck)
		{
			onClientToggled(evt);
		}
		else if(evt.getSource()==issueCheck)
		{
			onIssueToggled(evt);
		}
		else if(evt.getSource()==dueCheck)
		{
			onDueToggled(evt);
		}
		else if(evt.getSource()==sellerCheck)
		{
			onSellerToggled(evt);
		}
		else if(evt.getSource()==overdueCheck)
		{
			onOverdueToggled(evt);
		}
		else if(evt.getSource()==paymentCheck)
		{
			onPaymentToggled(evt);
		}
		else if(evt.getSource()==branchCheck)
		{
			onBranchToggled(evt);
		}
		else if(evt.getSource()==showBranchCheck)
		{
			onFilterChanged(evt);
		}
		else if(evt.getSource()==assuranceCheck)
		{
			onAssuranceToggled(evt);
		}
		else if(evt.getSource()==dueOrChequeCheck)
		{
			onDueOrChequeToggled(evt);
		}
	}

	/**
	 * Only clicks on the documents table are handled; openDocument itself filters for
	 * double-clicks.
	 */
	public void mouseClicked(MouseEvent evt)
	{
		if(evt.getSource()==documentsTable)
		{
			openDocument(evt);
		}
	}

	/**
	 * Empty MouseListener methods that the interface requires.
	 */
	public void mouseEntered(MouseEvent evt)
	{
	}

	public void mouseExited(MouseEvent evt)
	{
	}

	public void mousePressed(MouseEvent evt)
	{
	}

	public void mouseReleased(MouseEvent evt)
	{
	}

	/**
	 * Reverts a tick on the seller filter while no seller has been picked.
	 */
	private void onSellerToggled(ItemEvent evt)
	{
		if(seller==null)
		{
			sellerCheck.setSelected(false);
		}
	}

	/**
	 * Cancelling the picker keeps the previous seller and checkbox state; a pick replaces the
	 * seller and ticks the filter.
	 */
	private void pickSeller(ActionEvent evt)
	{
		SellerSelectionDialog dialog=new SellerSelectionDialog(this,true);

		if(dialog.getSelected()==null)
		{
			return;
		}

		seller=(Seller)dialog.getSelected();

		sellerField.setText(seller.person.name);
		sellerCheck.setSelected(true);
	}

	/**
	 * Opens the document on a double-click of a selected row, using the "Número" column value and
	 * the row's hidden "Tipo" and "idCliente" extras from the current listing.
	 */
	private void openDocument(MouseEvent evt)
	{
		if(evt.getClickCount()!=2)
		{
			return;
		}

		int row=documentsTable.getSelectedRow();

		if(row==(-1))
		{
			return;
		}

		int col=listing.getNCol("Número");

		InvoiceHelper.openRecordDialogWithIndex(this,false,listing.getLong(row,col),((Integer)listing.getExtra(row,"Tipo")).intValue(),listing.getExtraInt(row,"idCliente").intValue());
	}

	private void exportReport(ActionEvent evt)
	{
		try
		{
			// The listing is exported with this file name; any failure is shown to the user
			// instead of being thrown.
			listing.exportar(this,"Informe_ListadoFacturasVentaConPagos.html");
		}
		catch(Exception e)
		{
			UtilI.showError(this,e);
		}
	}

	/**
	 * Reverts a tick on the client filter while no client is chosen.
	 */
	private void onClientToggled(ItemEvent evt)
	{
		if(cli==null)
		{
			clientCheck.setSelected(false);
		}
	}

	private void onIssueToggled(ItemEvent evt)
	{
		if(issuePeriod==null)
		{
			issueCheck.setSelected(false);
		}
	}

	private void onDueToggled(ItemEvent evt)
	{
		if(duePeriod==null)
		{
			dueCheck.setSelected(false);
		}
	}

	private void pickDueDate(ActionEvent evt)
	{
		// The current due period is passed in as the starting value, and a null result means the
		// user cancelled, leaving the old period in place.
		VObtPeriodo dialog=new VObtPeriodo(this,null,duePeriod);

		if(dialog.get()==null)
		{
			return;
		}

		duePeriod=dialog.get();
		duePeriodField.setText(duePeriod+"");
		dueCheck.setSelected(true);
	}

	/**
	 * Same flow as the due period picker, applied to the issue period.
	 */
	private void pickIssueDate(ActionEvent evt)
	{
		VObtPeriodo dialog=new VObtPeriodo(this,null,issuePeriod);

		if(dialog.get()==null)
		{
			return;
		}

		issuePeriod=dialog.get();
		issuePeriodField.setText(issuePeriod+"");
		issueCheck.setSelected(true);
	}

	private void onQuery(ActionEvent evt)
	{
		reload();
	}

	/**
	 * A full reload scrolls back to the top; row actions call reloadTable(false) to keep their
	 * place instead.
	 */
	private void reload()
	{
		reloadTable(true);
	}

	/**
	 * Ids stay -1 and periods stay null for unticked filters, and these values are what the
	 * service receives for any filter that is not applied.
	 */
	private void reloadTable(boolean resetPosition)
	{
		int idCliente=-1;
		int idVendedor=-1;
		int idSucursal=-1;
		int idAseguramiento=-1;
		int ordenamiento;
		Periodo periodoEmision=null;
		Periodo periodoVencimiento=null;
		Periodo periodoPagoReal=null;
		boolean sinSaldoIncluido=false;
		boolean soloVencidas;
		boolean soloCheque;
		boolean incluirFactorizadas;
		boolean incluirSucursal;

		sinSaldoIncluido=unpaidOnlyCheck.isSelected();

		// A branch filter forces the client filter on, so the client id is sent along with the
		// branch id; the branch was picked from that client's branches, and the branch button is
		// only enabled once a client exists.
		if(branchCheck.isSelected())
		{
			clientCheck.setSelected(true);
		}

		/*
		 * Filtrar por cliente, si se desea.
		 */
		if(clientCheck.isSelected())
		{
			idCliente=cli.id;
		}

		/*
		 * Filtrar por período de emisión, si se desea.
		 */
		if(issueCheck.isSelected())
		{
			periodoEmision=issuePeriod;
		}

		/*
		 * Filtrar por período de vencimiento, si se desea.
		 */
		if(dueCheck.isSelected())
		{
			periodoVencimiento=duePeriod;
		}

		/*
		 * Filtrar por vendedor, si se desea.
		 */
		if(sellerCheck.isSelected())
		{
			idVendedor=seller.person.id;
		}

		/*
		 * Filtrar por sucursal, si se desea.
		 */
		if(branchCheck.isSelected())
		{
			idSucursal=this.branch.id;
		}

		/*
		 * Filtrar por idAseguramiento, si se desea.
		 */
		if(assuranceCheck.isSelected())
		{
			idAseguramiento=assurance.id;
		}

		/*
		 * Filtrar por período de pago real, si se desea.
		 */
		if(paymentCheck.isSelected())
		{
			periodoPagoReal=paymentPeriod;
		}

		ordenamiento=orderCombo.getSelectedIndex();
		soloVencidas=overdueCheck.isSelected();
		soloCheque=dueOrChequeCheck.isSelected();
		incluirFactorizadas=includeFactoredCheck.isSelected();
		incluirSucursal=showBranchCheck.isSelected();

		/*
		 * Cargar listado.
		 */
		try
		{
			// All filter values go to the report service in one call; on failure the error is
			// shown and the previous tables, listing and button states stay as they were.
			listing=facturacion.app.AppContext.ReportService.getInvoiceListing(facturacion.app.AppContext.Session,ordenamiento,idCliente,periodoEmision,periodoVencimiento,null,idVendedor,periodoPagoReal,sinSaldoIncluido,soloVencidas,soloCheque,incluirFactorizadas,idSucursal,idAseguramiento,incluirSucursal,longFormatCheck.isSelected());
		}
		catch(Exception e)
		{
			UtilI.showError(this,e);
			return;
		}

		/*
		 * Mostrar listado.
		 */
		if(longFormatCheck.isSelected()) // Si Formato Largo
		{
			// In long format the payment-condition column is dropped before filling, so each width
			// array has exactly one entry per remaining column.
			if(incluirSucursal) // Si Sucursal Incluida
			{
				// Remover campo de Condición de Pago.
				listing.eliminarColumna("Cond.Pago",true);

				// With the branch column there are 18 widths; the 15 in seventh place is the
				// branch column, and without it the array has 17 entries.
				int[] lengths={6,10,10,9,25,11,15,9,9,8,5,9,10,10,10,11,13,11};

				UtilI.fillTable(documentsTable,lengths,listing,740);
			}
			else // Si Sucursal No Incluida
			{
				// Remover campo de Condición de Pago.
				listing.eliminarColumna("Cond.Pago",true);

				int[] lengths={6,10,10,9,25,11,9,9,8,5,9,10,10,10,11,13,11};

				UtilI.fillTable(documentsTable,lengths,listing,740);
			}
		}
		else // Si Formato Corto
		{
			if(incluirSucursal) // Si Sucursal Incluida
			{
				// Short format keeps its columns as returned; the branch column again adds a 15 in
				// seventh place, giving 10 widths instead of 9.
				int[] lengths={6,10,10,9,25,11,15,9,9,22};

				UtilI.fillTable(documentsTable,lengths,listing,740);
			}
			else // Si Sucursal No Incluida
			{
				int[] lengths={6,10,10,9,25,11,9,9,22};

				UtilI.fillTable(documentsTable,lengths,listing,740);
			}
		}

		// Passing false keeps the user's scroll position after an edit made from the table.
		if(resetPosition)
		{
			UtilI.scrollToTop(documentsScroll);
		}

		// The totals table has two columns, sized 60 and 40.
		int[] lengths={60,40};

		UtilI.fillTable(totalsTable,lengths,listing.getInfTotales());

		// Runs after the listing is replaced so that export becomes enabled and row-action state
		// matches the new, unselected table.
		updateButtonStates();
	}

	/**
	 * A newly picked client enables the branch picker and clears any branch, because the old
	 * branch belonged to the previous client.
	 */
	private void pickClient(ActionEvent evt)
	{
		ClientSelectDialog dialog=new ClientSelectDialog(this,true);

		if(dialog.getResult()==null)
		{
			return;
		}

		cli=(Client)dialog.getResult();

		clientField.setText(cli.name);
		clientCheck.setSelected(true);

		updateButtonStates();

		branch=null;
		branchField.setText("");
		branchCheck.setSelected(false);
	}

	/**
	 * Reverts a tick on the payment period filter while no period has been chosen.
	 */
	private void onPaymentToggled(ItemEvent evt)
	{
		if(paymentPeriod==null)
		{
			paymentCheck.setSelected(false);
		}
	}

	private void pickPaymentDate(ActionEvent evt)
	{
		// Same flow as the other period pickers, but it passes true instead of null as the second
		// argument.
		VObtPeriodo dialog=new VObtPeriodo(this,true,paymentPeriod);

		if(dialog.get()==null)
		{
			return;
		}

		paymentPeriod=dialog.get();

		paymentPeriodField.setText(paymentPeriod+"");
		paymentCheck.setSelected(true);
	}

	/**
	 * Reverts a tick on the branch filter while no branch has been chosen.
	 */
	private void onBranchToggled(ItemEvent evt)
	{
		if(branch==null)
		{
			branchCheck.setSelected(false);
		}
	}

	/**
	 * Offers only branches of the current client; the button is enabled only once a client is set,
	 * so cli is non-null here.
	 */
	private void pickBranch(ActionEvent evt)
	{
		String ubigeo;

		SeleccionClienteDialog dialog=new SeleccionClienteDialog(this,true,cli.id,true);

		if(dialog.obtenerSucursal()==null)
		{
			return;
		}

		// The previous branch is kept so that a failed place-name lookup can restore it, leaving
		// branch, text box and checkbox consistent.
		Sucursal previous=branch;
		branch=dialog.obtenerSucursal();

		try
		{
			ubigeo=facturacion.app.AppContext.DataAccess.getUbigeoDescription(facturacion.app.AppContext.Session,branch.idComuna);
		}
		catch(Exception e)
		{
			branch=previous;
			UtilI.showError(this,e);
			return;
		}

		// The field shows the address followed by the place description fetched for the branch's
		// comuna id.
		branchField.setText(branch.direccion+", "+ubigeo);
		branchCheck.setSelected(true);

		updateButtonStates();
	}

	/**
	 * Toggling "show client branch" only refreshes buttons; the extra column appears or disappears
	 * on the next query.
	 */
	private void onFilterChanged(ItemEvent evt)
	{
		updateButtonStates();
	}

	/**
	 * Builds one CreditNote per selected row from column 3 and the row's type, and requires every
	 * row to belong to one client; for example rows with client ids 5, 5 and 7 stop at the third
	 * row with a warning and nothing is changed.
	 */
	private void assignBranch(ActionEvent evt)
	{
		Vector vector=new Vector();

		int[] rows=documentsTable.getSelectedRows();

		for(int i=0;i<rows.length;i++)
		{
			int row=rows[i];

			int idCliente=listing.getExtraInt(row,"idCliente").intValue();
			int idFactura=((Integer)listing.getInt(row,3)).intValue();
			int tipo=((Integer)listing.getExtra(row,"Tipo")).intValue();

			if(vector.size()>0&&
					idCliente!=((CreditNote)vector.firstElement()).clientId)
			{
				UtilI.showWarning(this,"Ha seleccionado documentos de distintos clientes.");
				return;
			}

			CreditNote hf=new CreditNote(idFactura,tipo);

			hf.clientId=idCliente;

			vector.add(hf);
		}

		// The branch picker is limited to the shared client of the collected documents.
		SeleccionClienteDialog dialog=new SeleccionClienteDialog(this,true,((CreditNote)vector.firstElement()).clientId,true);

		if(dialog.obtenerSucursal()==null)
		{
			return;
		}

		// This local variable shadows the field, so the dialog's branch filter is not changed by
		// the assignment.
		Sucursal branch=dialog.obtenerSucursal();

		try
		{
			facturacion.app.AppContext.DataAccess.assignBranch(facturacion.app.AppContext.Session,vector,branch.id);
		}
		catch(Exception e)
		{
			UtilI.showError(this,e);
			return;
		}

		// Reloads with the same filters and keeps the scroll position so the user stays near the
		// edited rows.
		reloadTable(false);
	}

	/**
	 * Asks for confirmation first, then sends every selected row as a CreditNote built from column
	 * 3 and the row's type extra; this method does not filter out any rows before the call.
	 */
	private void removeExempt(ActionEvent evt)
	{
		if(!UtilI.confirm(this,"Desea eliminar todas las facturas exentas entre las seleccionadas?"))
		{
			return;
		}

		Vector vector=new Vector();

		int[] rows=UtilI.getSelectedRows(documentsTable);

		for(int i=0;i<rows.length;i++)
		{
			int row=rows[i];

			int idFactura=listing.getInt(row,3);
			int tipo=listing.getExtraInt(row,"tipo").intValue();

			vector.add(new CreditNote(idFactura,tipo));
		}

		try
		{
			facturacion.app.AppContext.DataAccess.deleteExemptInvoices(facturacion.app.AppContext.Session,vector);
		}
		catch(Exception e)
		{
			UtilI.showError(this,e);
			return;
		}

		// The success message is shown before the reload, and a failure returns early without
		// reloading.
		UtilI.showMessage(this,"Listo.");

		reloadTable(false);
	}

	/**
	 * Reverts a tick on the insurance filter while no insurance has been chosen.
	 */
	private void onAssuranceToggled(ItemEvent evt)
	{
		if(assurance==null)
		{
			assuranceCheck.setSelected(false);
		}
	}

	private void pickAssurance(ActionEvent evt)
	{
		InsuranceSelectDialog picker=new InsuranceSelectDialog(this,true);

		if(picker.getSelectedEntity()==null)
		{
			return;
		}

		assurance=picker.getSelectedEntity();

		// The text box shows the entity's string form.
		assuranceField.setText(assurance+"");
		assuranceCheck.setSelected(true);
	}

	/**
	 * Overdue and overdue-or-pending-cheque are kept mutually exclusive; unticking the other box
	 * fires its handler, which does nothing on deselection, so the change does not cascade.
	 */
	private void onOverdueToggled(ItemEvent evt)
	{
		if(overdueCheck.isSelected())
		{
			dueOrChequeCheck.setSelected(false);
		}
	}

	/**
	 * The mirror of onOverdueToggled: ticking this box clears the overdue check.
	 */
	private void onDueOrChequeToggled(ItemEvent evt)
	{
		if(dueOrChequeCheck.isSelected())
		{
			overdueCheck.setSelected(false);
		}
	}
}
