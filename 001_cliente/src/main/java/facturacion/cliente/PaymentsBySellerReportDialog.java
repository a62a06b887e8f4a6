/*
 * Collects the filter conditions for a report of payments received per assigned seller, runs it
 * through AppContext.ReportService.totalPaymentsBySeller, and shows the detail rows in resultTable
 * and the totals in summaryTable. The payment period, document period and seller are picked in
 * separate dialogs and kept in fields. Each one's check box decides whether it is sent, and a box
 * cannot stay ticked while its value is null. The last successful result is held in report, which
 * enables Export and supplies the document id when a row is double-clicked.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/** Informe de total de pagos recibidos por vendedor (ver Employee) asignado a las ventas. */
public class PaymentsBySellerReportDialog extends JDialog implements ActionListener, ItemListener, MouseListener 
{
	// Para obtener condiciones del reporte
	private Periodo paymentPeriod;    // el período sobre el cual consultar los pagos
    /**
     * Null until selectDocumentPeriod stores a choice, and only sent to the report while
     * documentPeriodCheck is ticked.
     */
    private Periodo documentPeriod;   // el período sobre el cual consultar los documentos de los pagos
    private Periodo liquidityPeriod;  // liquidez es período de depósito o cobro caja para cheques y vales vista (cuando FormaPago)
    /**
     * Set only by selectSeller. Its id is sent only while sellerCheck is ticked, and that box
     * unticks itself while this is null.
     */
    private Employee seller;              // vendedor (el documento)

	/**
	 * Null until the first query succeeds, so Export starts disabled. It is reassigned only when
	 * the service call returns, so a failed later query leaves the previous result in place.
	 */
	private Informe report;               // reporte con datos del resultado del reporte completo
	
    /**
     * Builds the widgets, disables Export because no report exists yet, then displays the dialog.
     */
    public PaymentsBySellerReportDialog(JFrame parent, boolean modal) 
	{
		super(parent, modal);
		this.initComponents();
		// Must follow initComponents, since exportButton is created there.
		updateExportState();

		UtilI.showWindow(this);
    }

	/**
	 * Called at construction and after each successful query, so Export is usable only when there
	 * is a result to write.
	 */
	private void updateExportState() 
	{
        exportButton.setEnabled(this.report != null);
	}

	/**
     * Inicializa los elementos de la interfaz 
     */
    private void initComponents() 
    {
        // Creates every widget before any layout is done. The results panel goes in CENTER, and
        // the options panel goes in NORTH with filters on its WEST side and the summary table on
        // its EAST side.
        documentTypeGroup = new ButtonGroup();
        valueViewGroup = new ButtonGroup();
        mainPanel = new JPanel();
        sellerPaymentsPanel = new JPanel();
        resultScroll = new JScrollPane();
        resultTable = new JTable();
        optionsPanel = new JPanel();
        filtersPanel = new JPanel();
        paymentPeriodButton = new JButton();
        paymentPeriodField = new JTextField();
        orderComboBox = new JComboBox();
        orderLabel = new JLabel();
        documentPeriodField = new JTextField();
        documentPeriodButton = new JButton();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        sellerField = new JTextField();
        sellerCheck = new JCheckBox();
        sellerButton = new JButton();
        paymentPeriodCheck = new JCheckBox();
        documentPeriodCheck = new JCheckBox();
        paidOnLabel = new JLabel();
        documentTypePanel = new JPanel();
        invoiceRadio = new JRadioButton();
        otherRadio = new JRadioButton();
        allRadio = new JRadioButton();
        liquidityPeriodCheck = new JCheckBox();
        liquidityPeriodField = new JTextField();
        liquidityPeriodButton = new JButton();
        footnoteButton = new JButton();
        valueViewLabel = new JLabel();
        valueViewPanel = new JPanel();
        grossRadio = new JRadioButton();
        netOfVatRadio = new JRadioButton();
        commissionCheck = new JCheckBox();
        commissionField = new JTextField();
        commissionLabel = new JLabel();
        summaryScroll = new JScrollPane();
        summaryTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Total de Pagos Recibidos por Vendedor asignado a Ventas");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());
        sellerPaymentsPanel.setBorder(BorderFactory.createTitledBorder(null, "Pagos por Vendedor", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        sellerPaymentsPanel.setLayout(new BorderLayout());

        // Starts with no rows or columns. The columns are created later by UtilI.fillTable from
        // the report.
        resultTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                
            }
        ));
        // The dialog itself handles clicks, and mouseClicked forwards only those coming from this
        // table.
        resultTable.addMouseListener(this);
        resultScroll.setViewportView(resultTable);
        sellerPaymentsPanel.add(resultScroll, BorderLayout.CENTER);

        mainPanel.add(sellerPaymentsPanel, BorderLayout.CENTER);
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 289));
        optionsPanel.setLayout(new BorderLayout());
        // Each widget is placed at a fixed x, y, and a width or height of -1 keeps the component's
        // preferred size.
        filtersPanel.setLayout(new AbsoluteLayout());
        paymentPeriodButton.setText("...");
        paymentPeriodButton.addActionListener(this);
        filtersPanel.add(paymentPeriodButton, new AbsoluteConstraints(306, 36, -1, -1));
        paymentPeriodField.setEditable(false);
        filtersPanel.add(paymentPeriodField, new AbsoluteConstraints(135, 36, 171, -1));
        // Only the selected index is sent to the service, so the order of these labels must match
        // the order codes it expects: 0 name, 1 RUT, 2 amount.
        orderComboBox.setModel(new DefaultComboBoxModel(new String[] { "Vendedor(nombre)", "Vendedor(RUT)", "Monto" }));
        filtersPanel.add(orderComboBox, new AbsoluteConstraints(135, 9, 170, -1));
        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
        documentPeriodField.setEditable(false);
        filtersPanel.add(documentPeriodField, new AbsoluteConstraints(135, 63, 171, -1));
        documentPeriodButton.setText("...");
        documentPeriodButton.addActionListener(this);
        filtersPanel.add(documentPeriodButton, new AbsoluteConstraints(306, 63, -1, -1));
        // A FlowLayout alignment of 0 is FlowLayout.LEFT, and the same value is used for the other
        // option panels.
        buttonPanel.setLayout(new FlowLayout(0, 5, 1));
        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);
        filtersPanel.add(buttonPanel, new AbsoluteConstraints(0, 234, 270, 27));
        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new AbsoluteConstraints(135, 117, 288, -1));
        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new AbsoluteConstraints(9, 117, -1, -1));
        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new AbsoluteConstraints(423, 117, -1, -1));
        paymentPeriodCheck.setText("Período Pagos");
        paymentPeriodCheck.addItemListener(this);
        filtersPanel.add(paymentPeriodCheck, new AbsoluteConstraints(9, 36, -1, -1));
        documentPeriodCheck.setText("Período Doc.");
        documentPeriodCheck.addItemListener(this);
        filtersPanel.add(documentPeriodCheck, new AbsoluteConstraints(9, 63, -1, -1));
        paidOnLabel.setText("Pagos sobre:");
        filtersPanel.add(paidOnLabel, new AbsoluteConstraints(27, 175, -1, -1));
        documentTypePanel.setLayout(new FlowLayout(0, 5, 1));
        documentTypeGroup.add(invoiceRadio);
        invoiceRadio.setText("boletas");
        documentTypePanel.add(invoiceRadio);
        documentTypeGroup.add(otherRadio);
        otherRadio.setText("otros");
        documentTypePanel.add(otherRadio);
        documentTypeGroup.add(allRadio);
        allRadio.setSelected(true);
        allRadio.setText("todo");
        documentTypePanel.add(allRadio);
        filtersPanel.add(documentTypePanel, new AbsoluteConstraints(126, 171, 270, 27));
        liquidityPeriodCheck.setText("Período Liquidez(*)");
        liquidityPeriodCheck.addItemListener(this);
        filtersPanel.add(liquidityPeriodCheck, new AbsoluteConstraints(9, 90, -1, -1));
        liquidityPeriodField.setEditable(false);
        filtersPanel.add(liquidityPeriodField, new AbsoluteConstraints(135, 90, 171, -1));
        liquidityPeriodButton.setText("...");
        liquidityPeriodButton.addActionListener(this);
        filtersPanel.add(liquidityPeriodButton, new AbsoluteConstraints(306, 90, -1, -1));
        footnoteButton.setText("(*)");
        footnoteButton.addActionListener(this);
        filtersPanel.add(footnoteButton, new AbsoluteConstraints(369, 90, -1, -1));
        valueViewLabel.setText("Vista valores");
        filtersPanel.add(valueViewLabel, new AbsoluteConstraints(27, 202, -1, -1));
        valueViewPanel.setLayout(new FlowLayout(0, 5, 1));
        valueViewGroup.add(grossRadio);
        grossRadio.setSelected(true);
        grossRadio.setText("brutos");
        valueViewPanel.add(grossRadio);
        valueViewGroup.add(netOfVatRadio);
        netOfVatRadio.setText("s/iva");
        valueViewPanel.add(netOfVatRadio);
        filtersPanel.add(valueViewPanel, new AbsoluteConstraints(126, 198, 342, 27));
        // Ticked by default, so a query asks for the commission column and requires a valid
        // percentage unless the user unticks it.
        commissionCheck.setSelected(true);
        commissionCheck.setText("Añadir columna con");
        filtersPanel.add(commissionCheck, new AbsoluteConstraints(9, 144, -1, -1));
        // Pressing Enter in this field fires an action event, which reruns the report with the new
        // percentage.
        commissionField.addActionListener(this);
        filtersPanel.add(commissionField, new AbsoluteConstraints(135, 144, 36, -1));
        commissionLabel.setText("% comisión");
        filtersPanel.add(commissionLabel, new AbsoluteConstraints(171, 147, -1, -1));
        optionsPanel.add(filtersPanel, BorderLayout.WEST);
        summaryScroll.setPreferredSize(new java.awt.Dimension(225, 402));
        summaryTable.setModel(new DefaultTableModel(
			new Object[][] {
			}, 
			new String[] {
			}
		));
        summaryScroll.setViewportView(summaryTable);
        optionsPanel.add(summaryScroll, BorderLayout.EAST);
        mainPanel.add(optionsPanel, BorderLayout.NORTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }

	/**
	 * Dispatches on the identity of the event source. Each widget that registered this dialog as
	 * its listener has its own handler.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == paymentPeriodButton)
			selectPaymentPeriod(evt);
		else if (evt.getSource() == documentPeriodButton)
			selectDocumentPeriod(evt);
		else if (evt.getSource() == queryButton)
			query(evt);
		else if (evt.getSource() == exportButton)
			exportReport(evt);
		else if (evt.getSource() == sellerButton)
			selectSeller(evt);
		else if (evt.getSource() == liquidityPeriodButton)
			selectLiquidityPeriod(evt);
		else if (evt.getSource() == footnoteButton)
			showLiquidityPeriodHelp(evt);
		else if (evt.getSource() == commissionField)
			commissionEntered(evt);
	}

	/**
	 * Each check-box handler only vetoes ticking when the matching value is missing, so a box
	 * stays ticked only after a value was chosen.
	 */
	public void itemStateChanged(ItemEvent evt)
	{
		if (evt.getSource() == sellerCheck)
			sellerCheckChanged(evt);
		else if (evt.getSource() == paymentPeriodCheck)
			paymentPeriodCheckChanged(evt);
		else if (evt.getSource() == documentPeriodCheck)
			documentPeriodCheckChanged(evt);
		else if (evt.getSource() == liquidityPeriodCheck)
			liquidityPeriodCheckChanged(evt);
	}

	/**
	 * Only clicks on resultTable matter. The other mouse methods are empty because the interface
	 * requires them.
	 */
	public void mouseClicked(MouseEvent evt)
	{
		if (evt.getSource() == resultTable)
			resultTableClicked(evt);
	}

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
	 * Opens the period dialog seeded with the current document period. A null result is taken as a
	 * cancel and leaves the period, the field and the check box unchanged.
	 */
	private void selectDocumentPeriod(ActionEvent evt)
	{
		VObtPeriodo periodDialog;

		periodDialog = new VObtPeriodo(this, null, documentPeriod);
		if (periodDialog.get() == null)
			return;
		this.documentPeriod = periodDialog.get();
		this.documentPeriodField.setText(documentPeriod + "");
		// The period is stored before ticking the box, because setSelected fires
		// documentPeriodCheckChanged, which would untick it again if documentPeriod were still
		// null.
		this.documentPeriodCheck.setSelected(true);
	}

	/**
	 * Reached only while Export is enabled, that is, once report is non-null. Any failure while
	 * writing the HTML file is shown to the user instead of propagating.
	 */
	private void exportReport(ActionEvent evt)
	{
		try
		{
			this.report.exportar(this, "Informe_TotalPagosPorVend.html");
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
		}
	}

	/**
	 * Same flow as selectDocumentPeriod, but for the payment period. A cancelled dialog keeps the
	 * previous choice.
	 */
	private void selectPaymentPeriod(ActionEvent evt)
	{
		VObtPeriodo periodDialog;

		periodDialog = new VObtPeriodo(this, null, paymentPeriod);
		if (periodDialog.get() == null)
			return;
		this.paymentPeriod = periodDialog.get();
		this.paymentPeriodField.setText(this.paymentPeriod + "");
		// Ticked last, so paymentPeriodCheckChanged sees a non-null period and lets the tick
		// stand.
		this.paymentPeriodCheck.setSelected(true);
	}

	private void query(ActionEvent evt)
	{
		runReport();
	}

	/**
	 * Shared by the Consultar button and Enter in the commission field. It turns the widget state
	 * into service arguments, then refills both tables from the new report.
	 */
	private void runReport()
	{
        UtilI.commitEdits(this);

		// An unticked filter is sent as null for a period or -1 for the seller, even if a value
		// was chosen earlier.
		Periodo paymentPeriodForReport = null;     // período sobre el cual consultar los pagos
		Periodo documentPeriodForReport = null;    // período sobre el cual consultar los documentos de los pagos
		int sellerId = -1;             // vendedor (el documento)
		if (this.paymentPeriodCheck.isSelected())
			paymentPeriodForReport = paymentPeriod;
		if (this.documentPeriodCheck.isSelected())
			documentPeriodForReport = this.documentPeriod;
		if (this.sellerCheck.isSelected())
			sellerId = seller.id;

		// obtiene y valida el % de comisión de vendedor, si se pidió la columna
    	BigDecimal commission = null;
    	if (commissionCheck.isSelected())
    	{
			// If validation fails, the method shows a message, focuses the field and returns
			// before any query, so the tables and the stored report stay as they were.
			if (!Validador.esBD(commissionField.getText(), 0L, false, 2))
			{
				UtilI.showMessage(this, "Favor indique un correcto % de comisión, máximo 2 decimales.");
				commissionField.requestFocus();
				return;
			}
			commission = UtilI.getDecimal(commissionField);
    	}

    	// Both view radios are in one group with "brutos" selected initially, so exactly one is
    	// selected and net-of-VAT is used only when "s/iva" is chosen.
    	int viewType = grossRadio.isSelected() ? DocumentTypes.VALUES_GROSS : DocumentTypes.VALUES_NET_OF_VAT;
		try
		{
			this.report = facturacion.app.AppContext.ReportService.totalPaymentsBySeller(
					facturacion.app.AppContext.Session, orderComboBox.getSelectedIndex(), paymentPeriodForReport, documentPeriodForReport, sellerId,
					invoiceRadio.isSelected(), otherRadio.isSelected(), -1, commission, viewType);
		}
		catch (Exception ex)
		{
			// On failure, the method returns before touching the tables or the Export state, so
			// the previous result remains visible and exportable.
			UtilI.showError(this, ex);
			return;
		}

		// poblar tabla de resultado con columnas con tamaños iniciales
		if (commission != null)
		{
			// Relative widths for the columns Fill Table builds. With a commission the report is
			// laid out in four columns, so the second column is narrowed from 77 to 65 to make
			// room for the commission column.
			int[] w1 = new int[] {11, 65, 12, 12};  // menor ancho a Vendedor, pues tiene además la columna de comisión
			UtilI.fillTable(resultTable, w1, report);
		}
		else
		{
			int[] w2 = new int[] {11, 77, 12};
			UtilI.fillTable(resultTable, w2, report);
		}

		// poblar resumen con columnas con tamaños iniciales
		int[] w3 = new int[] {55, 45};
		// The totals come from a separate report object, which fills the summary table with two
		// columns weighted 55 and 45.
		UtilI.fillTable(summaryTable, w3, report.getInfTotales());

		updateExportState();
		// Focus returns to the commission field, so the user can type another percentage and press
		// Enter to rerun at once.
		commissionField.requestFocus();
	}

	/**
	 * Also runs on unticking, where it does nothing. It reacts only to a tick while no seller has
	 * been chosen.
	 */
	private void sellerCheckChanged(ItemEvent evt)
	{
		if (seller == null)
            sellerCheck.setSelected(false);
	}

	private void selectSeller(ActionEvent evt)
	{
		EmployeeSelectDialog employeeDialog;

        // A null selection means the dialog was closed without choosing anyone, so the previous
        // seller and check state are kept.
        employeeDialog = new EmployeeSelectDialog(this, true, true);
        if (employeeDialog.getSelectedEmployee() == null)
			return;
        this.seller = employeeDialog.getSelectedEmployee();
        this.sellerField.setText(seller.name);
        // Ticked after seller is assigned, so sellerCheckChanged does not reject it.
        this.sellerCheck.setSelected(true);
	}

	private void paymentPeriodCheckChanged(ItemEvent evt)
	{
		if (paymentPeriod == null)
            paymentPeriodCheck.setSelected(false);
	}

	private void documentPeriodCheckChanged(ItemEvent evt)
	{
		if (documentPeriod == null)
            documentPeriodCheck.setSelected(false);
	}

	/**
	 * Opens the document behind a row on double-click. The selected view row is used directly as
	 * the report row index, so the table rows must be in the report's order.
	 */
	private void resultTableClicked(MouseEvent evt)
	{
		int index = 0;
		int invoiceId;
		
		index = resultTable.getSelectedRow();
		// The method ignores single clicks and clicks that leave no row selected (getSelectedRow
		// returns -1). Rows exist only after a successful query, so report is non-null past this
		// check.
		if (index == -1 || evt.getClickCount() != 2)
			return;

		// For example, a double-click on the third row gives index 2, which reads the hidden "id"
		// value of report row 2 and converts it to an int for the lookup.
		invoiceId = report.getExtraLong(index, "id").intValue(); 
		InvoiceHelper.openDocumentById(this, false, invoiceId);
	}

	private void showLiquidityPeriodHelp(ActionEvent evt)
	{
		UtilI.showTextDialog(this, false, "Período Liquidez(*)",
				"Para el caso de formas de pago:\n\n" +
				"Cheques y Vales Vista :   se refiere al período de depósito o cobro por caja (o sea no aparecen documentos en cartera).\n\n" +
				"Efectivo y otros :   se refiere al período normal (fecha del pago)\n\n" +
				"En el caso de facturas factorizadas, se cuenta el pago por el total, en la fecha de la operación de factoring.");
	}

	private void liquidityPeriodCheckChanged(ItemEvent evt)
	{
		if (liquidityPeriod == null)
            liquidityPeriodCheck.setSelected(false);
	}

	private void selectLiquidityPeriod(ActionEvent evt)
	{
		UtilI.showMessage(this, "Aún no implementado");
	}

	/**
	 * Lets Enter in the commission field rerun the whole report, validation included, without
	 * pressing Consultar.
	 */
	private void commissionEntered(ActionEvent evt)
	{
		runReport();
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton footnoteButton;
    private JButton queryButton;
    private JButton exportButton;
    private ButtonGroup documentTypeGroup;
    private ButtonGroup valueViewGroup;
    private JButton documentPeriodButton;
    private JButton liquidityPeriodButton;
    private JButton paymentPeriodButton;
    private JButton sellerButton;
    private JComboBox orderComboBox;
    private JCheckBox documentPeriodCheck;
    private JCheckBox liquidityPeriodCheck;
    private JCheckBox paymentPeriodCheck;
    private JCheckBox commissionCheck;
    private JCheckBox sellerCheck;
    private JLabel orderLabel;
    private JLabel valueViewLabel;
    private JLabel paidOnLabel;
    private JLabel commissionLabel;
    private JPanel mainPanel;
    private JPanel sellerPaymentsPanel;
    private JPanel optionsPanel;
    private JPanel filtersPanel;
    private JPanel buttonPanel;
    private JPanel documentTypePanel;
    private JPanel valueViewPanel;
    private JScrollPane summaryScroll;
    private JRadioButton invoiceRadio;
    private JRadioButton grossRadio;
    private JRadioButton netOfVatRadio;
    private JRadioButton otherRadio;
    private JRadioButton allRadio;
    private JScrollPane resultScroll;
    private JTable resultTable;
    private JTable summaryTable;
    private JTextField documentPeriodField;
    private JTextField liquidityPeriodField;
    private JTextField paymentPeriodField;
    private JTextField commissionField;
    private JTextField sellerField;
    // End of variables declaration//GEN-END:variables

}
