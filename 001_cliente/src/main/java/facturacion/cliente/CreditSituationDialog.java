/*
 * Shows a read-only summary of one customer's credit standing. The constructor loads the
 * customer's name and credit figures through AppContext.DataAccess, writes each amount into a
 * non-editable field, fills the recent-sales table and only then shows the dialog. Every figure
 * comes from the single customerCredit object loaded at construction, and nothing reloads it
 * afterwards. Which rows stay visible, and the formula text under the totals, follow that object's
 * include flags. Double-clicking a recent sale opens its record through InvoiceHelper, and the two
 * small buttons minimize or maximize the dialog through reutil.UtilI.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class CreditSituationDialog extends JDialog implements ActionListener, MouseListener, WindowListener {

	/**
	 * Credit snapshot loaded once in the constructor. The field setup reads it, and so does
	 * onSalesRowClick, which takes a row's record values from its recentSales. If loading fails it
	 * stays null, but the dialog is disposed on that path before any handler can run.
	 */
	private facturacion.ent.CustomerCredit customerCredit;   
	
	/**
	 * Widgets are built first so every field exists before data is written into it; calling
	 * setText before initComponents would hit null fields. customerId is the key for both lookups.
	 */
	public CreditSituationDialog(JDialog parent, boolean modal, int unusedId, int customerId) {
		super(parent, modal);
		initComponents();

        // Declared outside the try so the value is still in scope when the customer field is
        // filled after the try.
        String name; 
		// Both reads share one try. If either fails, the error is shown, and the dialog is
		// disposed and never shown.
		try {
			name = (facturacion.app.AppContext.DataAccess.getClientName(facturacion.app.AppContext.Session, customerId));
			customerCredit = facturacion.app.AppContext.DataAccess.getCreditSituation(facturacion.app.AppContext.Session, customerId);
		} catch (Exception ex) {
			reutil.UtilI.showError(this, ex);
			dispose();
			return;
		}
        customerField.setText(name);

        // Both flags are set on the loaded object before any field is filled. The
        // includeSalesNotes value set here decides the formula branch further down, so that branch
        // always sees false.
        customerCredit.includeQuotes = false;  
        customerCredit.includeSalesNotes = false;
        
        // Each stored amount is passed through reutil.Util.getCifraConPuntos before display, and
        // every field gets text even if its row is hidden later.
        overdueField.setText(reutil.Util.getCifraConPuntos(customerCredit.overdue));
        unexpiredField.setText(reutil.Util.getCifraConPuntos(customerCredit.notDue));
        chequesField.setText(reutil.Util.getCifraConPuntos(customerCredit.cheques));
        pendingSalesNotesField.setText(reutil.Util.getCifraConPuntos(customerCredit.pendingSalesNotes));
        quotesField.setText(reutil.Util.getCifraConPuntos(customerCredit.openQuotes));
        
        creditNotesField.setText(reutil.Util.getCifraConPuntos(customerCredit.creditNotes));
        // The total pending and the maximum new sale are computed by the credit object's methods,
        // not read from stored fields. getMaxNewSale is called again below for the colour test.
        totalPendingField.setText(reutil.Util.getCifraConPuntos(customerCredit.getTotalPending()));
        maxCreditField.setText(reutil.Util.getCifraConPuntos(customerCredit.maxCredit));
        maxNewSaleField.setText(reutil.Util.getCifraConPuntos(customerCredit.getMaxNewSale()));

        // Four column widths for the sales table, handed to reutil.UtilI.fillTable with the
        // recentSales data.
        int[] widths = { 15,22,28,25 };
		// The table rows are filled in recentSales order. onSalesRowClick depends on this, because
		// it uses the selected table row directly as a recentSales row index.
		reutil.UtilI.fillTable(salesTable, widths, customerCredit.recentSales);
		
        // A result of 0 or below, say -1200, turns the figure red and hides the note under the
        // totals. A positive result such as 500 keeps the default colour and leaves the note
        // visible.
        if (customerCredit.getMaxNewSale() <= 0) {
            maxNewSaleField.setForeground(Color.red);
            maxSaleNoteLabel.setVisible(false);
        }

        // open quotes are never shown
        quotesLabel.setVisible(false);
        quotesSign.setVisible(false);
        quotesField.setVisible(false);
 
        // Four formula texts are possible, one for each combination of includeSalesNotes and
        // includeCheques. includeCheques is never set here, so its value comes from the loaded
        // data. Because includeSalesNotes was cleared above, the else branch is the one that runs.
        if (customerCredit.includeSalesNotes) {
            if (customerCredit.includeCheques) {
                totalPendingFormulaLabel.setText("Total Pendiente = (Pdte Vencido) + (Pdte No Vencido) + (Cheques en Cartera) + ($ N.V. Pendientes) - (N. de Crédito a Favor)");
            } else {
                totalPendingFormulaLabel.setText("Total Pendiente = (Pdte Vencido) + (Pdte No Vencido) + ($ N.V. Pendientes) - (N. de Crédito a Favor)");
            }
        } else {
            if (customerCredit.includeCheques) {
                totalPendingFormulaLabel.setText("Total Pendiente = (Pendiente Vencido) + (Pendiente No Vencido) + (Cheques en Cartera) - (Notas de Crédito a Favor)");
            } else {
                totalPendingFormulaLabel.setText("Total Pendiente = (Pendiente Vencido) + (Pendiente No Vencido) - (Notas de Crédito a Favor)");
            }
            
            // Hides all three widgets of the pending sales notes row (label, $ sign and field),
            // even though the field already received its text.
            pendingSalesNotesLabel.setVisible(false);
            pendingNotesSign.setVisible(false);
            pendingSalesNotesField.setVisible(false);
        }

        refresh();  
        // Called only after every field, the formula label and the table are filled.
        reutil.UtilI.showWindow(this);
	}
	
	private void refresh() {

	}
	
    /**
     * Creates every widget and places it at fixed pixel positions with AbsoluteLayout.
     * AbsoluteConstraints take x, y, width and height, and a width or height of -1 means the
     * component's preferred size. The dialog registers itself as the listener for the window, the
     * table's mouse events and both buttons, and the interface methods below route those events.
     */
    private void initComponents() {
        contentPanel = new javax.swing.JPanel();
        salesScroll = new javax.swing.JScrollPane();
        salesTable = new javax.swing.JTable();
        customerLabel = new javax.swing.JLabel();
        recentSalesLabel = new javax.swing.JLabel();
        customerField = new javax.swing.JTextField();
        overdueLabel = new javax.swing.JLabel();
        overdueSign = new javax.swing.JLabel();
        unexpiredSign = new javax.swing.JLabel();
        unexpiredLabel = new javax.swing.JLabel();
        totalPendingSign = new javax.swing.JLabel();
        totalPendingLabel = new javax.swing.JLabel();
        maxCreditLabel = new javax.swing.JLabel();
        creditNotesSign = new javax.swing.JLabel();
        maxNewSaleField = new javax.swing.JTextField();
        chequesField = new javax.swing.JTextField();
        quotesField = new javax.swing.JTextField();
        overdueField = new javax.swing.JTextField();
        creditSituationLabel = new javax.swing.JLabel();
        creditNotesLabel = new javax.swing.JLabel();
        quotesSign = new javax.swing.JLabel();
        pendingSalesNotesField = new javax.swing.JTextField();
        maxCreditSign = new javax.swing.JLabel();
        maxNewSaleLabel = new javax.swing.JLabel();
        maxNewSaleSign = new javax.swing.JLabel();
        maxCreditField = new javax.swing.JTextField();
        maxSaleNoteLabel = new javax.swing.JLabel();
        chequesLabel = new javax.swing.JLabel();
        chequesSign = new javax.swing.JLabel();
        unexpiredField = new javax.swing.JTextField();
        totalPendingFormulaLabel = new javax.swing.JLabel();
        quotesLabel = new javax.swing.JLabel();
        creditNotesField = new javax.swing.JTextField();
        minimizeButton = new javax.swing.JButton();
        maximizeButton = new javax.swing.JButton();
        pendingSalesNotesLabel = new javax.swing.JLabel();
        pendingNotesSign = new javax.swing.JLabel();
        totalPendingField = new javax.swing.JTextField();

        // Closing the window disposes the dialog. windowClosing also runs closeWindow, which hides
        // it and disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Situación de CRÉDITO");
        // windowClosing checks that the event's source is this dialog before acting.
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Starts with no rows and no columns. The constructor replaces this content with
        // recentSales through fillTable.
        salesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks on the table are what let a double-click open a sale.
        salesTable.addMouseListener(this);
        salesScroll.setViewportView(salesTable);

        // The sales list sits to the right of the amounts column, at x 270 and y 90, 279 by 153
        // pixels.
        contentPanel.add(salesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 279, 153));

        // Section headings use pure blue (0, 0, 255).
        customerLabel.setForeground(new java.awt.Color(0, 0, 255));
        customerLabel.setText("CLIENTE");
        contentPanel.add(customerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        recentSalesLabel.setForeground(new java.awt.Color(0, 0, 255));
        recentSalesLabel.setText("Últimas Ventas al Cliente:");
        contentPanel.add(recentSalesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 63, -1, -1));

        customerField.setEditable(false);
        contentPanel.add(customerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 252, -1));

        overdueLabel.setText("Pendiente Vencido");
        contentPanel.add(overdueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        overdueSign.setText("$");
        contentPanel.add(overdueSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 90, -1, -1));

        unexpiredSign.setText("$");
        contentPanel.add(unexpiredSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 117, -1, -1));

        totalPendingSign.setText("$");
        contentPanel.add(totalPendingSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 225, -1, -1));

        unexpiredLabel.setText("Pendiente No Vencido");
        contentPanel.add(unexpiredLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        totalPendingLabel.setText("=>Total Pendiente");
        contentPanel.add(totalPendingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, -1, -1));

        maxCreditLabel.setText("Máx. Crédito Asignado");
        contentPanel.add(maxCreditLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));

        creditNotesSign.setText("$");
        contentPanel.add(creditNotesSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 198, -1, -1));

        // The amount rows share one grid: labels at x 18, a $ sign at x 153 and a right-aligned
        // field at x 162, 72 wide. The rows step 27 pixels apart at y 90, 117, 144, 171, 198, 225,
        // 252 and 279.
        overdueField.setEditable(false);
        overdueField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(overdueField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 72, -1));

        unexpiredField.setEditable(false);
        unexpiredField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(unexpiredField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 72, -1));

        totalPendingField.setEditable(false);
        totalPendingField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(totalPendingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 225, 72, -1));

        maxCreditField.setEditable(false);
        maxCreditField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(maxCreditField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 252, 72, -1));

        creditSituationLabel.setForeground(new java.awt.Color(0, 0, 255));
        creditSituationLabel.setText("Situación de Crédito:");
        contentPanel.add(creditSituationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        creditNotesLabel.setText("Notas de Crédito a Favor");
        contentPanel.add(creditNotesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, -1, -1));

        // The quotes row sits in the right-hand column at y 279. The constructor hides its label,
        // sign and field.
        quotesSign.setText("$");
        contentPanel.add(quotesSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 279, -1, -1));

        creditNotesField.setEditable(false);
        creditNotesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(creditNotesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 198, 72, -1));

        maxCreditSign.setText("$");
        contentPanel.add(maxCreditSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 252, -1, -1));

        maxNewSaleLabel.setText("=>Máximo Nueva Venta");
        contentPanel.add(maxNewSaleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, -1, -1));

        maxNewSaleSign.setText("$");
        contentPanel.add(maxNewSaleSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 279, -1, -1));

        maxNewSaleField.setEditable(false);
        maxNewSaleField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(maxNewSaleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 279, 72, -1));

        // Placed at y 342, below the formula label. The constructor hides it when the maximum new
        // sale is 0 or less.
        maxSaleNoteLabel.setText("(si venta es mayor a \"Máximo Nueva Venta\", o ésta es negativa, cliente debiera dejar abonado)");
        contentPanel.add(maxSaleNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 342, -1, -1));

        chequesLabel.setText("Cheques en Cartera");
        contentPanel.add(chequesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, -1, -1));

        chequesSign.setText("$");
        contentPanel.add(chequesSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 144, -1, -1));

        chequesField.setEditable(false);
        chequesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(chequesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 144, 72, -1));

        // Placeholder text, replaced in the constructor by one of four full formulas.
        totalPendingFormulaLabel.setText("Total Pendiente = ");
        contentPanel.add(totalPendingFormulaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

        quotesLabel.setText("Cotizaciones Abiertas");
        contentPanel.add(quotesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 279, -1, -1));

        quotesField.setEditable(false);
        quotesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(quotesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 279, 72, -1));

        // Font style 1 is Font.BOLD.
        minimizeButton.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        minimizeButton.setText("_");
        minimizeButton.addActionListener(this);
        contentPanel.add(minimizeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        maximizeButton.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        maximizeButton.setText("^");
        maximizeButton.addActionListener(this);
        contentPanel.add(maximizeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 9, -1, -1));

        pendingSalesNotesLabel.setText("Notas de Vta Pdtes");
        contentPanel.add(pendingSalesNotesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 171, -1, -1));

        pendingNotesSign.setText("$");
        contentPanel.add(pendingNotesSign, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 171, -1, -1));

        pendingSalesNotesField.setEditable(false);
        pendingSalesNotesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(pendingSalesNotesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 171, 72, -1));

        // The content panel is placed at the origin with a fixed 567 by 369 size, and pack() then
        // sizes the dialog around it.
        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 567, 369));

        pack();
    }
	
	/**
	 * Routes each button press by its source; any other source is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == minimizeButton) {
			minimize(e);
		} else if (e.getSource() == maximizeButton) { 
			maximize(e);
		}
	}

	/**
	 * Only clicks from the sales table are acted on.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == salesTable) {
			onSalesRowClick(e);
		}
	}

	public void mouseEntered(MouseEvent evt) {}

	public void mouseExited(MouseEvent evt) {}

	public void mousePressed(MouseEvent evt) {}

	public void mouseReleased(MouseEvent evt) {}

	public void windowActivated(WindowEvent evt) {}

	public void windowClosed(WindowEvent evt) {}

	/**
	 * Closes only for events whose source is this dialog.
	 */
	public void windowClosing(WindowEvent e) {
		if (e.getSource() == this) {
			closeWindow(e);
		}
	}

	public void windowDeactivated(WindowEvent evt) {}

	public void windowDeiconified(WindowEvent evt) {}

	public void windowIconified(WindowEvent evt) {}

	public void windowOpened(WindowEvent evt) {}
	
	/**
	 * A single click only selects a row; a double click opens it. row is -1 when nothing is
	 * selected, and the method returns early then. The record is looked up from the int in column
	 * 1 of that recentSales row, widened to long, together with the row's extra value stored under
	 * tipoDoc.
	 */
	private void onSalesRowClick(MouseEvent e) {  
		int row = salesTable.getSelectedRow();
		if (row == -1) return;
		if (e.getClickCount() == 2) {
			InvoiceHelper.openRecordDialog(this, false, (long) customerCredit.recentSales.getInt(row, 1), customerCredit.recentSales.getExtraInt(row, "tipoDoc").intValue());
		}
	}
	
	/**
	 * Hides the dialog and then disposes it, which releases its native window resources.
	 */
	private void closeWindow(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	/**
	 * Delegates to reutil.UtilI, passing this dialog.
	 */
	private void minimize(ActionEvent e) {
		reutil.UtilI.minimize(this);
	}
	
	private void maximize(ActionEvent e) {
		reutil.UtilI.maximize(this);
	}
	
    /**
     * Widgets created in initComponents; the constructor and the handlers use them only after it
     * has run.
     */
    private javax.swing.JLabel chequesLabel;
    private javax.swing.JTextField chequesField;
    private javax.swing.JLabel chequesSign;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JTextField creditNotesField;
    private javax.swing.JLabel creditNotesLabel;
    private javax.swing.JLabel creditNotesSign;
    private javax.swing.JLabel creditSituationLabel;
    private javax.swing.JTextField customerField;
    private javax.swing.JLabel customerLabel;
    private javax.swing.JButton maximizeButton;
    private javax.swing.JTextField maxCreditField;
    private javax.swing.JLabel maxCreditLabel;
    private javax.swing.JLabel maxCreditSign;
    private javax.swing.JTextField maxNewSaleField;
    private javax.swing.JLabel maxNewSaleLabel;
    private javax.swing.JLabel maxNewSaleSign;
    private javax.swing.JLabel maxSaleNoteLabel;
    private javax.swing.JButton minimizeButton;
    private javax.swing.JTextField overdueField;
    private javax.swing.JLabel overdueLabel;
    private javax.swing.JLabel overdueSign;
    private javax.swing.JLabel pendingNotesSign;
    private javax.swing.JTextField pendingSalesNotesField;
    private javax.swing.JLabel pendingSalesNotesLabel;
    private javax.swing.JTextField quotesField;
    private javax.swing.JLabel quotesLabel;
    private javax.swing.JLabel quotesSign;
    private javax.swing.JLabel recentSalesLabel;
    private javax.swing.JScrollPane salesScroll;
    private javax.swing.JTable salesTable;
    private javax.swing.JTextField totalPendingField;
    private javax.swing.JLabel totalPendingFormulaLabel;
    private javax.swing.JLabel totalPendingLabel;
    private javax.swing.JLabel totalPendingSign;
    private javax.swing.JTextField unexpiredField;
    private javax.swing.JLabel unexpiredLabel;
    private javax.swing.JLabel unexpiredSign;
}
