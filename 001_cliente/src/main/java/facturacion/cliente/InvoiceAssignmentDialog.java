package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.BranchAllocation;
import facturacion.ent.DebtItem;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentAllocation;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The InvoiceAssignmentDialog is a
 * dialog window that allows the user to assign a given money quantity
 * to one or more Invoice records.
 */
public class InvoiceAssignmentDialog extends JDialog
   implements ActionListener, KeyListener, MouseListener, WindowListener
{

	// Customer to which money assignment will be made
	private int clientId;

	// Invoices to which money can be assigned
	private Vector invoices;

	// Amount assigned to each Invoice
	private Vector assignments = new Vector(); 

	// Total amount to assign
	private java.math.BigDecimal totalAmount 	
		= java.math.BigDecimal.ZERO;

	// Mode (2 = read only)
	private int mode = 3;
 
	// Start Dialog
	public InvoiceAssignmentDialog(JDialog parent, boolean modal,
			int clientId, java.util.Vector invoices,
			java.util.Vector assignments, java.math.BigDecimal totalAmount, 
				int mode)
	{
		super (parent, modal);

		// Must run first: the listener registration and the totalField and table calls below need
		// the components.
		initComponents();

		// Add selection listener to table
		table.getSelectionModel()
			.addListSelectionListener(new InvoiceSelectionListener(this));

		// Fill attributes with available data
		this.mode = mode;
		// mode is set before updateButtons reads it. With mode 2 the editing buttons and cancel
		// are disabled, and editAmount returns at once.
		this.clientId = clientId;

		this.totalAmount = totalAmount;
		// Kept by reference. Table row i is built from element i of this list, in order.
		// findAssignment, editAmount, removeAmountButtonPressed and splitAmount all use table row
		// indexes as indexes into this list.
		this.invoices = invoices;
		// Each entry is replaced by its copy(), so edits go to the copies. getAssignments hands
		// this list back only after a successful save.
		this.assignments = new Vector();
		
		// Copy all elements from "assignments" to be modified
		for (int i = 0; i < assignments.size(); i ++)
		{
			BranchAllocation assignment = 
				(BranchAllocation)assignments.get(i);
			
			// Copy to this list
			this.assignments.add(assignment.copy());
		} 
		
		// Load window attributes
		totalField.setText(Util.getCifraConPuntos(totalAmount));

		// Load dialog screen
		loadTable();

		// Update buttons
		updateButtons();

		// Center screen
		UtilI.showWindow(this);
	}

	/**
	 * Package-private so InvoiceSelectionListener can call it. Split needs at least two selected
	 * rows. Save depends only on having assignments, so it stays enabled in read-only mode; cancel
	 * does not.
	 */
	final void updateButtons()
	{
		int[] selRow = table.getSelectedRows();

		assignButton.setEnabled(
			  mode != 2 && selRow.length != 0);
		removeAmountButton.setEnabled(
			  mode != 2 && selRow.length != 0);
              
		splitButton.setEnabled(
			  mode != 2 && selRow.length > 1);
        
		saveButton.setEnabled(assignments.size() > 0);

		cancelButton.setEnabled(mode != 2);
	}

	// Busca si existe abono para la factura entregada.
	private BranchAllocation findAssignment(int n)
	{
		// Get Invoice id
		int invoiceId = ((DebtItem)invoices.get(n)).id;

		for (int i = 0; i < assignments.size(); i ++)
		{
			// Compare rows
			BranchAllocation p =
				(BranchAllocation)assignments.get(i); 

			// Compare Invoice id
			if (p.invoiceId == invoiceId)
				return(p);  
		} 

		// No match
		return(null);
	}

	// Create and fill table of available debt Items.
	private void loadTable()
	{
		// Columns
		String[] cols = { "Cliente", "Doc.", "N\u00famero", "Fecha", 
						"Fech.Vcto Ces", "Monto Cesi\u00f3n", "Monto a asignar" };

		Informe model = new Informe(cols);

		// Numeric columns
		int numericCols[] = { 2, 5, 6 };
		// Columns 2, 5 and 6 are the number, the cession amount and the amount to assign.
		model.formatearCifras(numericCols);

		// Add items
		for (int i = 0; i < invoices.size(); i ++)
		{
			DebtItem p = 
				(DebtItem)invoices.get(i);

			Vector v = new Vector();
			
			// Get name for client id
			String clName;
			try
			{
				// One lookup per invoice. If any lookup fails, the error is shown and the method
				// returns before fillTable, so the table is not refilled.
				clName = AppContext.DataAccess.getClientName(
					AppContext.Session, p.clientId);

			}
			catch (Exception e)
			{
				UtilI.showError(this, e);
				return;
			}
			v.add(clName);
			v.add(DocumentTypes.getDocumentName(p.documentType));
			v.add(new Long(p.number));
			v.add(p.date);
			v.add(p.dueDate);
			v.add(p.amount);
			
			// Check for an assigned value for this Invoice
			BranchAllocation p1 = findAssignment(i);
			
			// Invoices without an entry show 0.
			if (p1 != null)
				v.add(p1.amount);
			else 
				v.add(new Integer(0));
			
			// Add new row
			model.agregarFila(v);
		}

		// Set column width
		int[] perc = new int[] { 33, 8, 10, 11, 11, 13, 14 };
		// 33 + 8 + 10 + 11 + 11 + 13 + 14 = 100 percent.
		UtilI.fillTable(table, perc, model);

		saveButton.requestFocus();
	}

	private void initComponents()
	{
		this.contentPanel = new javax.swing.JPanel();
		this.scrollPane = new javax.swing.JScrollPane();
		this.table = new javax.swing.JTable();
		this.actionPanel = new javax.swing.JPanel();
		this.saveButton = new javax.swing.JButton();
		this.cancelButton = new javax.swing.JButton();
		this.buttonPanel = new javax.swing.JPanel();
		this.selectedLabel = new javax.swing.JLabel();
		this.removeAmountButton = new javax.swing.JButton();
		this.assignButton = new javax.swing.JButton();
		this.splitButton = new javax.swing.JButton();
		this.instructionLabel = new javax.swing.JLabel();
		this.hintLabel = new javax.swing.JLabel();
		this.totalLabel = new javax.swing.JLabel();
		this.dollarLabel = new javax.swing.JLabel();
		this.totalField = new javax.swing.JTextField();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Montos por Factura");
		addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		table.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
				));

		table.addKeyListener(this);
		table.addMouseListener(this);
		scrollPane.setViewportView(table);

		contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 65, 711, 216));

		actionPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);

		actionPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		actionPanel.add(cancelButton);

		contentPanel.add(actionPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 342, 414, 36));

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

		selectedLabel.setText("A factura(s) seleccionada(s):");
		buttonPanel.add(selectedLabel);

		removeAmountButton.setText("Quitar $");
		removeAmountButton.addActionListener(this);

		buttonPanel.add(removeAmountButton);

		assignButton.setText("Asignar $...");
		assignButton.addActionListener(this);

		buttonPanel.add(assignButton);

		splitButton.setText("Repartir el $");
		splitButton.addActionListener(this);

		buttonPanel.add(splitButton);

		contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 288, 720, 36));

		instructionLabel.setText("Indique cuanto monto por Factura.");
		contentPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

		hintLabel.setText("Puede hacer doble click para modificar monto.");
		contentPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

		totalLabel.setText("Monto a Repartir");
		contentPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 36, -1, -1));

		dollarLabel.setText("$");
		contentPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(630, 36, -1, -1));

		totalField.setEditable(false);
		totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		contentPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(639, 36, 90, -1));

		getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 747, 378));

		pack();
	}
    
	// Variables declaration
	private javax.swing.JButton saveButton;
	private javax.swing.JButton assignButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JTable table;
	private javax.swing.JButton removeAmountButton;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JButton splitButton;
	private javax.swing.JPanel actionPanel;
	private javax.swing.JTextField totalField;
	private javax.swing.JLabel dollarLabel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JLabel hintLabel;
	private javax.swing.JLabel instructionLabel;
	private javax.swing.JLabel selectedLabel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JLabel totalLabel;
	// End of variables declaration

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
        if (e.getSource() == saveButton)
            saveButtonPressed(e);
        else if (e.getSource() == cancelButton)
            cancelButtonPressed(e);
        else if (e.getSource() == removeAmountButton)
            removeAmountButtonPressed(e);
        else if (e.getSource() == assignButton)
            assignButtonPressed(e);
        else if (e.getSource() == splitButton)
            splitButtonPressed(e);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(java.awt.event.KeyEvent e)
	{
        if (e.getSource() == table)
            tableKeyPressed(e);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(java.awt.event.KeyEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(java.awt.event.KeyEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(java.awt.event.MouseEvent e)
	{
        if (e.getSource() == table)
            tableMouseClicked(e);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(java.awt.event.MouseEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(java.awt.event.MouseEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(java.awt.event.MouseEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(java.awt.event.MouseEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(java.awt.event.WindowEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(java.awt.event.WindowEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(java.awt.event.WindowEvent e)
	{
        if (e.getSource() == this)
            closeWindow(e);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(java.awt.event.WindowEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(java.awt.event.WindowEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(java.awt.event.WindowEvent e)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(java.awt.event.WindowEvent e)
	{

	}

	/**
	 * Called after key pressed.
	 * 
	 * @param ke
	 */
	private void tableKeyPressed(java.awt.event.KeyEvent ke)
	{
		// If key is ENTER then process event
		if (ke.getKeyCode() == KeyEvent.VK_ENTER
				&& table.getSelectedRow() != -1)
		{
			// Enter and double click both lead to editAmount, which returns at once in read-only
			// mode.
			editAmount();
           
			return;
		}  
	}

	/**
	 * Called after mouse clicked in table.
	 * 
	 * @param me
	 */
	private void tableMouseClicked(java.awt.event.MouseEvent me)
	{
		// If double clicked, then process event
		if (me.getClickCount() == 2
				&& table.getSelectedRow() != -1)
		{
			editAmount();
			
			return;
		}
	}

	/**
	 * Called after OK button pressed.
	 * 
	 * @param ae
	 */
	private void saveButtonPressed(ActionEvent ae)
	{
		// Check that we have at least one Invoice to assign
		// given amount.
		if (assignments.size() == 0)
		{
			// Repeats the rule in updateButtons that disables Save when the list is empty.
			UtilI.showMessage(this, "Debe indicar los montos correspondientes a cada factura.");

			return;
		}

		// Validación para montos.
		java.math.BigDecimal total = java.math.BigDecimal.ZERO;
		Vector newAssignments = new Vector();

		// Converted into PaymentAllocation records for saving. assignments itself is left as it is
		// for getAssignments.
		for (Iterator i = assignments.iterator(); i.hasNext();)
		{
			BranchAllocation p =
				(BranchAllocation)i.next();

			// Copy to PaymentAllocation
			PaymentAllocation allocation =
				new PaymentAllocation();
			
			allocation.invoiceId = p.invoiceId;
			allocation.amount = p.amount;
			
			newAssignments.add(allocation);

			// Sum amounts
			total = total.add(p.amount);
		}

		// Check that sum is equal to amount indicated by user.
		if (this.totalAmount.compareTo(total) != 0)
		{
			UtilI.showMessage(this, "El monto indicado suma $ "
				+ Util.round(total, 0)
				+ " en vez de $ " + Util.round(this.totalAmount, 0));

			return;
		}

		// Create relation
		try
		{
			// On failure saved stays false and the dialog stays open, so the user can try again.
			AppContext.DataAccess.saveInvoiceAssignments(
				AppContext.Session, clientId, newAssignments);
		}
		catch (Exception e)
		{
			UtilI.showError(this, e);
			
			return;
		}

		// Accept and close this dialog
		this.saved = true;
		// saved is set only after a successful save. Cancel and window close leave it false.
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Whether the assignments were saved.
	 */
	private boolean saved = false;
	
	/**
	 * Called after cancel button pressed.
	 * 
	 * @param ae
	 */
	private void cancelButtonPressed(ActionEvent ae)
	{
		// Close dialog
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Returns the assignments if they were saved, else null.
	 * 
	 * @return
	 */
	public Vector getAssignments()
	{
		// Returns the internal list of copies, including all edits, or null when nothing was
		// saved.
		return(saved? assignments : null);
	}

	/**
	 * Called after "x" on window header pressed.
	 * 
	 * @param wevt
	 */
	private void closeWindow(WindowEvent wevt)
	{
		// Close dialog
		this.setVisible(false);
		this.dispose();
	}
	
	/**
	 * Called after "Asignar $..." button pressed.
	 * 
	 * @param ae
	 */
	private void assignButtonPressed(ActionEvent ae)
	{
		editAmount();
	}

	/**
	 * Edit monto.
	 */
	private void editAmount()
	{
		// Check if this screen is editable
		if (mode == 2)
			return;
		
		// Get existing records
		int[] rows = table.getSelectedRows();

		// If one Invoice was selected, then offer current value as 
		// default
		BranchAllocation p = null;

		// A default is offered only in two cases: a single selected row that already has an
		// amount, or a list holding just one invoice, which gets the rounded total.
		if (rows.length == 1)
			p = findAssignment(rows[0]);

		java.math.BigDecimal currentValue = null;

		if (p != null)
			currentValue = p.amount;
		else if (invoices.size() == 1)
			currentValue = Util.round(totalAmount, 0);

		// Ask user for value
		java.math.BigDecimal amount = UtilI.askDecimal(this,
			"Monto?", currentValue, 0,
				false, Util.AMOUNT_FORMAT);

		// Si se canceló
		if (amount == null)
			return;

		// Set amount for each selected invoice
		for (int i = 0; i < rows.length; i ++)
		{
			// The same amount goes to every selected invoice. Zero removes their entries through
			// setAmount.
			int row = rows[i];

			// Get associated invoice
			DebtItem inv =
				(DebtItem)invoices.get(row);

			// Adjust amount in assignment list
			setAmount(inv.id, amount);
		}

		// Refresh screen
		loadTable();

		// Update buttons
		updateButtons();
	}

	/**
	 * Called after "Quitar $" button pressed.
	 * 
	 * @param ae
	 */
	private void removeAmountButtonPressed(ActionEvent ae)
	{
		// Get existing records
		int[] rows = table.getSelectedRows();

		// Set amount for each selected invoice
		for (int i = 0; i < rows.length; i ++)
		{
			// Setting zero removes an existing entry (see setAmount).
			int row = rows[i];

			// Get associated invoice
			DebtItem inv =
				(DebtItem)invoices.get(row);

			// Adjust amount in assignment list
			setAmount(inv.id, java.math.BigDecimal.ZERO);
		}

		// Refresh screen
		loadTable();

		// Update buttons
		updateButtons();
	}

	/**
	 * Called after "Repartir el $" button pressed.
	 * 
	 * @param ae
	 */
	private void splitButtonPressed(ActionEvent ae)
	{
		// Split quantity in all selected Invoices proportional to available
		// quantity in each one of them
		splitAmount(totalAmount);
	}

	/**
	 * Split amount over all invoices selected by user.
	 * 
	 * @param totalAmount
	 */
	private void splitAmount(java.math.BigDecimal totalAmount)
	{
		// Reset amounts
		for (int i = 0; i < invoices.size(); i ++)
		{
			// Get associated invoice
			DebtItem inv =
				(DebtItem)invoices.get(i);

			// Adjust amount in assignment list
			setAmount(inv.id, java.math.BigDecimal.ZERO);
		}

		// Calculate total available in invoices 
		java.math.BigDecimal invoiceSub = java.math.BigDecimal.ZERO;
		
		// Every invoice in the list was reset above, not only the selected ones.
		int[] selRows = table.getSelectedRows();
		for (int k = 0; k < selRows.length; k ++)
		{
			DebtItem inv =
				(DebtItem)invoices.get(selRows[k]);
				
			// The divisor sums only the selected invoices. If that sum is zero,
			// divide throws ArithmeticException.
			invoiceSub = invoiceSub.add(inv.amount);
		}
		
		// Get existing records
		java.math.BigDecimal remaining = totalAmount;
		// Example: a total of 100 split over three selected invoices of 1 each. invoiceSub is 3,
		// so each of the first two gets 1*100/3 = 33.33, rounded at scale 0 with HALF_UP to 33.
		// The last gets the remaining 34, so the selected amounts add up exactly to totalAmount.
		int[] rows = table.getSelectedRows();

		// With a single selected row only the last-item branch runs, and it assigns the whole
		// total.
		for (int i = 0; i < rows.length; i ++)
		{
			// Select invoice record
			DebtItem inv =
				(DebtItem)invoices.get(rows[i]);

			// If last item, then end with exactly the remaining amount
			if (i == rows.length - 1)
			{
				// Adjust amount in assignment list
				setAmount(inv.id, remaining);
			}
			else
			{
				// Calculate amount to assign to this invoice
				java.math.BigDecimal amount =
					inv.amount.multiply(totalAmount)
						.divide(invoiceSub, 0, java.math.BigDecimal.ROUND_HALF_UP);

				// Adjust amount in assignment list
				setAmount(inv.id, amount);

				// Reduce remaining amount
				remaining = remaining.subtract(amount);
			} 
		}

		// Refresh screen
		loadTable(); 		

		// Update buttons
		updateButtons();
	}

	/**
	 * Adjust amount assigned to Invoice in "assignments" list.
	 * 
	 * @param invoiceId its id
	 * @param amount
	 */
	private void setAmount(int invoiceId, java.math.BigDecimal amount)
	{
		// Find if assignment already exists in list 
		for (int j = 0; j < assignments.size(); j ++)
		{
			// get existing Invoice
			BranchAllocation ass =
				(BranchAllocation)assignments.get(j);
			
			// Whenever a match is found
			if (ass.invoiceId == invoiceId)
			{
				// If amount is zero remove assignment, else adjust it.
				if (amount.compareTo(java.math.BigDecimal.ZERO) == 0)
				{
					// Delete
					assignments.remove(j);
				}
				else
				{
					// Adjust amount.
					ass.amount = amount;
				}
				
				// Exit
				return;
			}
		}
			
		// A zero amount with no previous match adds nothing
		if (amount.compareTo(java.math.BigDecimal.ZERO) == 0)
			return;

		// Create a new record, if no exist previous match
		BranchAllocation ass =
			new BranchAllocation();

		// When no entry exists, one is appended with the given non-zero amount. An existing
		// entry set to zero is removed instead. The loop returns right after a match, so there is
		// at most one entry per invoiceId and the shifted indexes after a removal are never
		// visited.
		ass.invoiceId = invoiceId;
		ass.amount = amount;

		assignments.add(ass);
	}
}
