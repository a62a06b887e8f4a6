/*
 * Shows collection totals grouped by sale month, optionally limited to a range of months, and can
 * export them to an HTML file. The user picks each bound month through a VObtMes dialog, but a
 * bound is applied only while its check box is ticked, and the item handlers untick any box whose
 * month was never chosen. runQuery reads the boxes, fetches an Informe from
 * AppContext.ReportService, fills the main totals table from it and the side table from its
 * getInfTotales(), then refreshes the export button. The report field is the state that querying
 * and exporting share.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;

import facturacion.app.AppContext;
import reutil.Mes;
import reutil.VObtMes;
import reutil.Informe;
import reutil.UtilI;

public class CollectionTotalsDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener 
{	
    /**
     * Both bounds stay null until picked and are never cleared, so unticking a box keeps its month
     * and ticking it again reuses that month.
     */
    private Mes initialMonth;
    private Mes finalMonth;
	/**
	 * Null until the first successful query; a failed query leaves the previous report in place,
	 * and it can still be exported.
	 */
	private Informe report;
	private JButton searchButton;
	private JButton exportButton;
	private javax.swing.ButtonGroup monthButtonGroup;
	private javax.swing.JButton finalMonthButton;
	private javax.swing.JButton initialMonthButton;
	private javax.swing.JCheckBox finalMonthCheck;
	private javax.swing.JCheckBox initialMonthCheck;
	private JCheckBox balanceOnlyCheck;
	private javax.swing.JLabel factoringNoteLabel;
	private javax.swing.JLabel referenceNoteLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel totalsPanel;
	private javax.swing.JPanel buttonsPanel;
	private javax.swing.JPanel optionsPanel;
	private javax.swing.JPanel filterPanel;
	private javax.swing.JScrollPane optionsScroll;
	private javax.swing.JScrollPane totalsScroll;
	private JTable totalsTable;
	private JTable optionsTable;
	private javax.swing.JTextField finalMonthField;
	private javax.swing.JTextField initialMonthField;

    /**
     * initComponents must run before updateExportButton, which reads exportButton;
     * UtilI.showWindow comes last so the dialog is fully built when shown.
     */
    public CollectionTotalsDialog(JFrame parent, boolean modal) 
	{
        super(parent, modal);
        initComponents();
		updateExportButton();		
        
        UtilI.showWindow(this); 
    }
    
	/**
	 * Export depends only on whether a report exists, so it starts disabled and is re-checked at
	 * the end of each successful runQuery.
	 */
	private void updateExportButton()
	{
		exportButton.setEnabled(report != null);
	}

    /**
     * Builds the filter panel with absolute positions, the side totals table to its right, and the
     * main totals table below; both tables start with empty models until runQuery fills them. Each
     * interactive component registers this dialog as its listener, which is how events reach the
     * dispatch methods.
     */
    private void initComponents() 
    {
        monthButtonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        finalMonthField = new javax.swing.JTextField();
        finalMonthCheck = new javax.swing.JCheckBox();
        initialMonthCheck = new javax.swing.JCheckBox();
        initialMonthButton = new javax.swing.JButton();
        initialMonthField = new javax.swing.JTextField();
        finalMonthButton = new javax.swing.JButton();
        buttonsPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        balanceOnlyCheck = new javax.swing.JCheckBox();
        factoringNoteLabel = new javax.swing.JLabel();
        referenceNoteLabel = new javax.swing.JLabel();
        optionsScroll = new javax.swing.JScrollPane();
        optionsTable = new javax.swing.JTable();
        totalsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales de Cobros por Mes de Venta");
        mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        optionsPanel.setPreferredSize(new java.awt.Dimension(738, 165));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        finalMonthField.setEditable(false);
        filterPanel.add(finalMonthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 162, -1));

        finalMonthCheck.setText("Mes Final");
        finalMonthCheck.addItemListener(this);
        filterPanel.add(finalMonthCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        initialMonthCheck.setText("Mes Inicial");
        initialMonthCheck.addItemListener(this);
        filterPanel.add(initialMonthCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        initialMonthButton.setText("...");
        initialMonthButton.addActionListener(this);
        filterPanel.add(initialMonthButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, -1, -1));

        initialMonthField.setEditable(false);
        filterPanel.add(initialMonthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 162, -1));

        finalMonthButton.setText("...");
        finalMonthButton.addActionListener(this);
        filterPanel.add(finalMonthButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));

        buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        buttonsPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonsPanel.add(exportButton);

        filterPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 108, 216, 27));

        // Has no listener; its state is read only when a query runs and is passed as the last
        // service argument.
        balanceOnlyCheck.setSelected(true);
        balanceOnlyCheck.setText("Ver sólo meses con saldo");
        filterPanel.add(balanceOnlyCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        factoringNoteLabel.setText("FEF = Facturas en Factoring. El monto de referencia");
        filterPanel.add(factoringNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 81, -1, -1));

        referenceNoteLabel.setText("no incluye el de facturas en factoring.");
        filterPanel.add(referenceNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 99, -1, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        optionsScroll.setPreferredSize(new java.awt.Dimension(230, 402));
        optionsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        optionsScroll.setViewportView(optionsTable);

        optionsPanel.add(optionsScroll, java.awt.BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setAlignmentX(0.0F);
        totalsPanel.setAlignmentY(0.0F);
        totalsPanel.setLayout(new java.awt.BorderLayout());

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        totalsTable.addMouseListener(this);
        totalsScroll.setViewportView(totalsTable);

        totalsPanel.add(totalsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(totalsPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
	
	/**
	 * Routes by comparing the event source with each button by identity, so a new button needs
	 * both a registration in initComponents and a branch here.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == initialMonthButton)
			chooseInitialMonth(event);
		else if (event.getSource() == finalMonthButton)
			chooseFinalMonth(event);
		else if (event.getSource() == searchButton)
			runQuery(event);
		else if (event.getSource() == exportButton)
			exportReport(event);
	}

	/**
	 * Also fires when the choose methods tick a box in code, not only on user clicks.
	 */
	public void itemStateChanged(ItemEvent event)
	{
		if (event.getSource() == finalMonthCheck)
			handleFinalMonthItem(event);
		else if (event.getSource() == initialMonthCheck)
			handleInitialMonthItem(event);
	}
	
	/**
	 * Refuses to leave the box ticked while no month exists; the nested deselect event re-enters
	 * here and stops, because the box is already off and Swing fires no event for an unchanged
	 * state.
	 */
	private void handleFinalMonthItem(ItemEvent event)
    {
        if (finalMonth == null)
            finalMonthCheck.setSelected(false);
    }
	
	/**
	 * A null result leaves the month, field and box unchanged. The month is stored before the box
	 * is ticked, so the item event from setSelected(true) finds a non-null month and keeps the
	 * tick; swapping the two lines would untick the box on the first choice.
	 */
	private void chooseFinalMonth(ActionEvent event)
    {
		VObtMes dialog=new VObtMes(this, true, finalMonth);	        
        if (dialog.get() == null)
            return;
		
		finalMonth = dialog.get();
		finalMonthField.setText(finalMonth+"");
		finalMonthCheck.setSelected(true);
    }

    private void handleTotalsClick(MouseEvent event)
    {
    }

    /**
     * Reachable only through the export button, which stays disabled while report is null; any
     * failure is shown and the dialog stays open.
     */
    private void exportReport(ActionEvent event)
    {
		try {
			report.exportar(this, "Informe_TotalesCobrosPorMesVenta.html");
		}
		catch(Exception e) {
			UtilI.showError(this, e);			
		}	
    }

    /**
     * Same untick rule as handleFinalMonthItem, applied to the lower bound.
     */
    private void handleInitialMonthItem(ItemEvent event)
    {
        if (initialMonth == null)
            initialMonthCheck.setSelected(false);
    }

	/**
	 * Mirrors chooseFinalMonth, using the same store-then-tick order.
	 */
	private void chooseInitialMonth(ActionEvent event)
    {
		VObtMes dialog=new VObtMes(this, true, initialMonth);	        
        if (dialog.get() == null)
            return;
		
		initialMonth = dialog.get();
		initialMonthField.setText(initialMonth+"");
		initialMonthCheck.setSelected(true);
    }

    /**
     * The other four mouse callbacks exist only to satisfy MouseListener.
     */
    public void mouseClicked(MouseEvent event)
    {
        if (event.getSource() == totalsTable)
            handleTotalsClick(event);
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    public void mouseExited(MouseEvent mouseevent)
    {
    }

    public void mousePressed(MouseEvent mouseevent)
    {
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    } 
	
	/**
	 * An unticked box sends null even when a month was chosen earlier; for example, with only the
	 * initial box ticked on month M, the service receives (M, null).
	 */
	private void runQuery(ActionEvent event) 
	{ 
		Mes initial = null;		
		if (initialMonthCheck.isSelected())
			initial = initialMonth;
		
		Mes last = null;
		if (finalMonthCheck.isSelected())
			last = finalMonth;
		
		// On failure the method returns before touching the tables, so the previous results and
		// export state remain.
		try {
			report = AppContext.ReportService.getCollectionTotalsBySaleMonth(AppContext.Session, initial, last, balanceOnlyCheck.isSelected());				
        }
        catch (Exception e) {
            UtilI.showError(this, e);
			return;
        }	
		
		// The main table gets seven widths and the side table two, each passed to UtilI.fillTable
		// with its data.
		int[] width={15,12,16,14,15,16,12};		
		UtilI.fillTable(totalsTable, width, report);
		
		// scroll to the last row
		totalsScroll.getViewport().setViewPosition(new Point(0, 1000000));
		
		int[] optionsWidth={60,40};
		UtilI.fillTable(optionsTable, optionsWidth, report.getInfTotales());
		
		// Runs only after a report was fetched and both tables were filled.
		updateExportButton();
	}
}
