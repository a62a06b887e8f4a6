/*
 * Queries the report service for payment totals grouped by category, shows them in two tables and
 * can export them to HTML. The constructor loads classification 1 as the default and shows the
 * window. The user can then pick a classification, a payment period, a document period and a
 * seller, each through its own selection dialog, and can set the ordering and the payment source.
 * A checkbox gates each optional filter, and it can only stay checked once its value exists.
 * Consultar builds the query from these fields and replaces the shared report, and Exportar writes
 * that same report.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Classification;
import facturacion.ent.Employee;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Informe de total de pagos por categoría.
 */
public class PaymentsByCategoryDialog extends JDialog implements ActionListener, ItemListener {

	/**
	 * Classification whose id is sent to every query. The constructor sets it and later picks
	 * replace it only with a non-null value, so it is set whenever the window is shown.
	 */
	private Classification branch;
	/**
	 * Last chosen payment period, null until picked. loadPayments reads it only while
	 * paymentPeriodCheckBox is selected.
	 */
	private Periodo paymentPeriod;
	/**
	 * Last chosen document period, null until picked. loadPayments reads it only while
	 * documentPeriodCheckBox is selected.
	 */
	private Periodo documentPeriod;
	/**
	 * Chosen seller, null until picked. Its id is sent only while sellerCheckBox is selected.
	 */
	private Employee seller;

	/**
	 * Result of the last successful query, null before the first one. A failed query keeps the
	 * previous value, and export is enabled exactly when this is non-null.
	 */
	private Informe report;

	/**
	 * Creates a new instance of PaymentsByCategoryDialog
	 * 
	 * @param parent
	 *            ventana padre
	 * @param model
	 *            true em caso de que la ventana sea modal
	 */
	public PaymentsByCategoryDialog(JFrame parent, boolean model) {
		// initComponents must run before the rest of the constructor, because the next steps write
		// to branchField and exportButton.
		super(parent, model);
		initComponents();

		try {
			branch = AppContext.DataAccess.getClassification(AppContext.Session, 1);
		} catch (Exception e) {
			// On a load failure the error is shown and the dialog disposed, and the return skips
			// showWindow.
			UtilI.showError(this, e);
			dispose();
			return;
		}

		branchField.setText(branch.name);
		// report is still null here, so Exportar starts disabled.
		updateState();
		UtilI.showWindow(this);
	}

	private void updateState() {
		exportButton.setEnabled(report != null);
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        sourceGroup = new ButtonGroup();
        mainPanel = new JPanel();
        periodPanel = new JPanel();
        reportScrollPane = new JScrollPane();
        reportTable = new JTable();
        optionsPanel = new JPanel();
        formPanel = new JPanel();
        paymentPeriodButton = new JButton();
        paymentPeriodField = new JTextField();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        documentPeriodField = new JTextField();
        documentPeriodButton = new JButton();
        branchField = new JTextField();
        classificationLabel = new JLabel();
        branchButton = new JButton();
        buttonPanel = new JPanel();
        consultButton = new JButton();
        exportButton = new JButton();
        sellerField = new JTextField();
        sellerCheckBox = new JCheckBox();
        sellerButton = new JButton();
        paymentPeriodCheckBox = new JCheckBox();
        documentPeriodCheckBox = new JCheckBox();
        sourceLabel = new JLabel();
        sourcePanel = new JPanel();
        boletasRadio = new JRadioButton();
        othersRadio = new JRadioButton();
        allRadio = new JRadioButton();
        optionsScrollPane = new JScrollPane();
        optionsTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Total de Pagos por Categoría");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        periodPanel.setBorder(BorderFactory.createTitledBorder(null, "Pagos por Categoría", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        periodPanel.setLayout(new BorderLayout());

        reportTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        reportScrollPane.setViewportView(reportTable);

        periodPanel.add(reportScrollPane, BorderLayout.CENTER);

        mainPanel.add(periodPanel, BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new Dimension(673, 237));
        optionsPanel.setLayout(new BorderLayout());

        // Components sit at fixed pixel positions. Rows at y 9, 36, 63, 90, 117 and 147 hold a
        // label or checkbox on the left, a field at x 135 and a "..." button right of the field.
        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        paymentPeriodButton.setText("...");
        paymentPeriodButton.addActionListener(this);
        formPanel.add(paymentPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        paymentPeriodField.setEditable(false);
        formPanel.add(paymentPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        // Index 0 is "Categoría" and 1 is "Monto". loadPayments sends the selected index as the
        // ordering argument.
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Categoría", "Monto" }));
        formPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 170, -1));

        orderLabel.setText("Ordenamiento");
        formPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        documentPeriodField.setEditable(false);
        formPanel.add(documentPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

        documentPeriodButton.setText("...");
        documentPeriodButton.addActionListener(this);
        formPanel.add(documentPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

        branchField.setEditable(false);
        formPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

        classificationLabel.setText("Clasificación");
        formPanel.add(classificationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        formPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        buttonPanel.add(consultButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 360, 27));

        sellerField.setEditable(false);
        formPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 288, -1));

        sellerCheckBox.setText("Vendedor");
        // The item listener lets resetSeller undo a check made while no seller has been chosen.
        sellerCheckBox.addItemListener(this);
        formPanel.add(sellerCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        formPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 117, -1, -1));

        paymentPeriodCheckBox.setText("Período Pagos");
        paymentPeriodCheckBox.addItemListener(this);
        formPanel.add(paymentPeriodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        documentPeriodCheckBox.setText("Período Doc.");
        documentPeriodCheckBox.addItemListener(this);
        formPanel.add(documentPeriodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        sourceLabel.setText("Pagos sobre:");
        formPanel.add(sourceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 147, -1, -1));

        sourcePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        // The group keeps one of the three source buttons selected, and allRadio is selected at
        // start.
        sourceGroup.add(boletasRadio);
        boletasRadio.setText("boletas");
        sourcePanel.add(boletasRadio);

        sourceGroup.add(othersRadio);
        othersRadio.setText("otros");
        sourcePanel.add(othersRadio);

        sourceGroup.add(allRadio);
        allRadio.setSelected(true);
        allRadio.setText("todo");
        sourcePanel.add(allRadio);

        formPanel.add(sourcePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, 270, 27));

        optionsPanel.add(formPanel, BorderLayout.WEST);

        optionsScrollPane.setPreferredSize(new Dimension(225, 402));

        optionsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        optionsScrollPane.setViewportView(optionsTable);

        optionsPanel.add(optionsScrollPane, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

	@Override
	public void actionPerformed(ActionEvent e) {
		// Routes each click by comparing the event source with each button field. A source
		// matching no button is ignored.
		if (e.getSource() == paymentPeriodButton)
			choosePaymentPeriod(e);
		else if (e.getSource() == documentPeriodButton)
			chooseDocumentPeriod(e);
		else if (e.getSource() == branchButton)
			chooseBranch(e);
		else if (e.getSource() == consultButton)
			loadPayments(e);
		else if (e.getSource() == exportButton)
			showReport(e);
		else if (e.getSource() == sellerButton)
			chooseSeller(e);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Fires on both check and uncheck. The reset methods act only when the matching value is
		// still null, so unchecking a box always stands.
		if (e.getSource() == sellerCheckBox)
			resetSeller(e);
		else if (e.getSource() == paymentPeriodCheckBox)
			resetPaymentPeriod(e);
		else if (e.getSource() == documentPeriodCheckBox)
			resetDocumentPeriod(e);

	}

	private void chooseBranch(ActionEvent e) {
		ClassificationListDialog dialog = new ClassificationListDialog(this, true);
		// A null selection leaves the current classification and its field unchanged.
		if (dialog.getSelectedValue() == null)
			return;
		branch = dialog.getSelectedValue();
		branchField.setText(branch.name);
	}

	private void chooseDocumentPeriod(ActionEvent e) {
		// Passes the current documentPeriod as the starting value, which is null on first use.
		VObtPeriodo periodDialog = new VObtPeriodo(this, null, documentPeriod);
		if (periodDialog.get() == null)
			return;
		// The period is stored before the box is checked, so the item event that setSelected(true)
		// fires finds it non-null and resetDocumentPeriod keeps the check.
		documentPeriod = periodDialog.get();
		documentPeriodField.setText("" + documentPeriod);
		documentPeriodCheckBox.setSelected(true);
	}

	private void showReport(ActionEvent e) {
		try {
			// report is non-null here because Exportar is enabled only after a successful query.
			report.exportar(this, "Informe_TotalPagosPorCat.html");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	private void choosePaymentPeriod(ActionEvent e) {
		VObtPeriodo periodDialog = new VObtPeriodo(this, null, paymentPeriod);
		if (periodDialog.get() == null)
			return;
		paymentPeriod = periodDialog.get();
		paymentPeriodField.setText("" + paymentPeriod);
		paymentPeriodCheckBox.setSelected(true);
	}

	private void loadPayments(ActionEvent e) {
		// The values null and -1 are sent when the matching filter box is clear.
		Periodo range = null;
		Periodo sellRange = null;
		int sellerId = -1;

		// A selected box implies a non-null value, because the reset methods uncheck any box whose
		// value is missing. That is what makes seller.id below reachable only with a seller set.
		if (paymentPeriodCheckBox.isSelected())
			range = paymentPeriod;

		if (documentPeriodCheckBox.isSelected())
			sellRange = documentPeriod;

		if (sellerCheckBox.isSelected())
			sellerId = seller.id;

		try {
			report = AppContext.ReportService.paymentsByCategory(AppContext.Session, orderCombo.getSelectedIndex(), branch.id, range, sellRange, sellerId,
					boletasRadio.isSelected(), othersRadio.isSelected(), -1);
		} catch (Exception ex) {
			// On failure the tables, report and export state stay as the previous query left them.
			UtilI.showError(this, ex);
			return;
		}

		// Two widths summing to 100 for the main table. The totals table gets 60 and 40 from
		// report.getInfTotales().
		int[] widths = new int[] { 88, 12 };
		UtilI.fillTable(reportTable, widths, report);
		int[] optionsWidths = new int[] { 60, 40 };
		UtilI.fillTable(optionsTable, optionsWidths, report.getInfTotales());

		// report now holds the new result, so Exportar becomes enabled.
		updateState();
	}

	private void resetSeller(ItemEvent e) {
		// Undoes a check made with no seller chosen. The uncheck fires a second item event, which
		// finds the box already clear and changes nothing.
		if (seller == null)
			sellerCheckBox.setSelected(false);
	}

	private void chooseSeller(ActionEvent e) {
		EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true, true);
		if (dialog.getSelectedEmployee() == null)
			return;
		// The seller is stored before the box is checked, so resetSeller sees a value and leaves
		// the check in place.
		seller = dialog.getSelectedEmployee();
		sellerField.setText(seller.name);
		sellerCheckBox.setSelected(true);
	}

	private void resetPaymentPeriod(ItemEvent e) {
		// Same rule as resetSeller, applied to the payment period.
		if (paymentPeriod == null)
			paymentPeriodCheckBox.setSelected(false);
	}

	private void resetDocumentPeriod(ItemEvent e) {
		if (documentPeriod == null)
			documentPeriodCheckBox.setSelected(false);
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Variables declaration - do not modify">//GEN-BEGIN:variables
    private ButtonGroup sourceGroup;
    private JComboBox orderCombo;
    private JButton branchButton;
    private JButton consultButton;
    private JButton exportButton;
    private JButton documentPeriodButton;
    private JTextField branchField;
    private JTextField documentPeriodField;
    private JTextField paymentPeriodField;
    private JTextField sellerField;
    private JCheckBox documentPeriodCheckBox;
    private JCheckBox sellerCheckBox;
    private JLabel orderLabel;
    private JLabel classificationLabel;
    private JLabel sourceLabel;
    private JCheckBox paymentPeriodCheckBox;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel periodPanel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JPanel sourcePanel;
    private JScrollPane optionsScrollPane;
    private JScrollPane reportScrollPane;
    private JTable optionsTable;
    private JTable reportTable;
    private JButton sellerButton;
    private JButton paymentPeriodButton;
    private JRadioButton boletasRadio;
    private JRadioButton othersRadio;
    private JRadioButton allRadio;
    // End of variables declaration//GEN-END:variables
}
