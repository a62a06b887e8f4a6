/*
 * Shows a read-only snapshot of cash, bank and other money totals, and exports the same figures as
 * an HTML report. The constructor builds the Swing components and fetches one CashBankTotals
 * object from AppContext.CatalogService. It copies that object's values into non-editable text
 * fields and the bank table, and nothing refreshes them afterwards. The object stays in the totals
 * field and the export reads that same object, so the report matches the screen. Closing by the
 * Cerrar button or by the window frame hides and disposes the dialog.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.CashBankTotals;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for both buttons and for window events, so actionPerformed and
 * windowClosing route events by comparing their source with the fields created in buildUi.
 */
public class CashBankTotalsDialog extends JDialog implements ActionListener, WindowListener
{
	/**
	 * Holds the result of the single service call made in loadData. It stays null if that call
	 * throws, which is why loadData disables the export button on that path.
	 */
	private CashBankTotals totals;
	
    /**
     * The order matters. buildUi must create every component before loadData writes into the
     * fields or disables exportButton, or those calls would hit null references. showWindow runs
     * last so the dialog appears already filled.
     */
    public CashBankTotalsDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        buildUi();
        loadData();
        postInit();
        UtilI.showWindow(this);
    }

    /**
     * Fetches the totals for a new Fecha() through AppContext.Session and pushes each amount into
     * its field, formatting every one with Util.getCifraConPuntos. If the service call throws, it
     * shows the error, disables Exportar and returns false; otherwise it returns true.
     */
    private boolean loadData()
    {
    	try {
			totals=AppContext.CatalogService.cashBankTotals(AppContext.Session,new Fecha());
		} catch (Exception e1) {
			UtilI.showError(this,e1);
			exportButton.setEnabled(false);
			return false;
		}
		// Gives one width per bank column; exportReport reads columns 0, 1 and 2 of the same data.
		// The three values add up to 100.
		int[] widths={32,37,31};
		UtilI.fillTable(this.bancosTable,widths,totals.bancos);
		this.cajaField.setText(Util.getCifraConPuntos(totals.caja));
		this.cajaChicaField.setText(Util.getCifraConPuntos(totals.cajaChica));
		this.valesVistaField.setText(Util.getCifraConPuntos(totals.valesVista));
		this.chequesDiaField.setText(Util.getCifraConPuntos(totals.chequesDia));
		this.chequesFechaField.setText(Util.getCifraConPuntos(totals.chequesFecha));
		// The total comes from totals.total() and is not added up here, so the dialog shows
		// whatever that method computes.
		this.totalField.setText(Util.getCifraConPuntos(totals.total()));
		// The uncashed-cheque amount is split at 30 days into two fields, matching the labels "A
		// 30 días o menos" and "A más de 30 días" set in buildUi.
		this.menos30DiasField.setText(Util.getCifraConPuntos(totals.menos30Dias));
		this.mas30DiasField.setText(Util.getCifraConPuntos(totals.mas30Dias));
		this.otrosIngresosField.setText(Util.getCifraConPuntos(totals.otrosIngresos));
		this.tarjetaCreditoField.setText(Util.getCifraConPuntos(totals.tarjetaCredito));
		this.otrosEgresosField.setText(Util.getCifraConPuntos(totals.otrosEgresos));
		return true;
	}
    
    private void postInit()
    {
    }

    /**
     * Lays out every panel with absolute positions. In each titled panel, labels sit at x=18, the
     * "$" sign at x=117 and the right-aligned read-only field at x=126 with width 81. Rows are 27
     * pixels apart, so the CAJA panel uses y = 27, 54, 81, 108, 135, 162. The main panel is placed
     * at 612 by 423 in the content pane before pack() sizes the dialog.
     */
    private void buildUi()
    {
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        exportButton = new JButton();
        closeButton = new JButton();
        cajaPanel = new JPanel();
        cajaLabel = new JLabel();
        cajaField = new JTextField();
        cajaChicaLabel = new JLabel();
        valesVistaLabel = new JLabel();
        valesVistaField = new JTextField();
        chequesDiaLabel = new JLabel();
        chequesDiaField = new JTextField();
        chequesFechaField = new JTextField();
        chequesFechaLabel = new JLabel();
        totalLabel = new JLabel();
        totalField = new JTextField();
        cajaChicaField = new JTextField();
        cajaCurrencyLabel = new JLabel();
        cajaChicaCurrencyLabel = new JLabel();
        valesVistaCurrencyLabel = new JLabel();
        chequesDiaCurrencyLabel = new JLabel();
        chequesFechaCurrencyLabel = new JLabel();
        totalCurrencyLabel = new JLabel();
        bancosPanel = new JPanel();
        bancosScrollPane = new JScrollPane();
        bancosTable = new JTable();
        otrosIngresosPanel = new JPanel();
        otrosIngresosLabel = new JLabel();
        otrosIngresosField = new JTextField();
        otrosIngresosCurrencyLabel = new JLabel();
        otrosEgresosPanel = new JPanel();
        tarjetaCreditoLabel = new JLabel();
        otrosEgresosLabel = new JLabel();
        tarjetaCreditoField = new JTextField();
        otrosEgresosField = new JTextField();
        tarjetaCurrencyLabel = new JLabel();
        otrosEgresosCurrencyLabel = new JLabel();
        chequesEmitidosPanel = new JPanel();
        mas30DiasLabel = new JLabel();
        mas30DiasField = new JTextField();
        mas30CurrencyLabel = new JLabel();
        menos30DiasLabel = new JLabel();
        menos30CurrencyLabel = new JLabel();
        menos30DiasField = new JTextField();

        // Disposal on the frame's close button is also done by windowClosing, which is registered
        // two lines below.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales en Caja, Bancos y Otros");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        buttonPanel.add(exportButton);

        closeButton.setText("Cerrar");
        closeButton.addActionListener(this);

        buttonPanel.add(closeButton);

        // Places the panel at x=369 with width 234, so its right edge is at 603, close to the
        // 612-wide main panel's edge, and FlowLayout.RIGHT pushes both buttons against it.
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 387, 234, 36));

        cajaPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales en CAJA", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        cajaPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cajaLabel.setText("Caja");
        cajaPanel.add(cajaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        cajaField.setEditable(false);
        cajaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        cajaPanel.add(cajaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 27, 81, -1));

        cajaChicaLabel.setText("Caja Chica");
        cajaPanel.add(cajaChicaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        valesVistaLabel.setText("Vales Vista");
        cajaPanel.add(valesVistaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        valesVistaField.setEditable(false);
        valesVistaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        cajaPanel.add(valesVistaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 81, 81, -1));

        chequesDiaLabel.setText("Cheques al Día");
        cajaPanel.add(chequesDiaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

        chequesDiaField.setEditable(false);
        chequesDiaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        cajaPanel.add(chequesDiaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 108, 81, -1));

        chequesFechaField.setEditable(false);
        chequesFechaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        cajaPanel.add(chequesFechaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 135, 81, -1));

        chequesFechaLabel.setText("Cheques a Fecha");
        cajaPanel.add(chequesFechaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

        totalLabel.setText("Total");
        cajaPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        cajaPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 162, 81, -1));

        cajaChicaField.setEditable(false);
        cajaChicaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        cajaPanel.add(cajaChicaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, 81, -1));

        cajaCurrencyLabel.setText("$");
        cajaPanel.add(cajaCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, -1, -1));

        cajaChicaCurrencyLabel.setText("$");
        cajaPanel.add(cajaChicaCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, -1, -1));

        valesVistaCurrencyLabel.setText("$");
        cajaPanel.add(valesVistaCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, -1, -1));

        chequesDiaCurrencyLabel.setText("$");
        cajaPanel.add(chequesDiaCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 108, -1, -1));

        chequesFechaCurrencyLabel.setText("$");
        cajaPanel.add(chequesFechaCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 135, -1, -1));

        totalCurrencyLabel.setText("$");
        cajaPanel.add(totalCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 162, -1, -1));

        mainPanel.add(cajaPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 234, 198));

        bancosPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales en BANCOS", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        bancosPanel.setLayout(new java.awt.BorderLayout());

        // Starts the table with a placeholder model of four empty rows and no columns. loadData
        // fills the table through UtilI.fillTable only when the service call succeeds.
        bancosTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                new Object [0],
                new Object [0],
                new Object [0],
                new Object [0]
            },
            new String [] {

            }
        ));
        bancosScrollPane.setViewportView(bancosTable);

        bancosPanel.add(bancosScrollPane, java.awt.BorderLayout.CENTER);

        // Puts the bank panel to the right of the CAJA panel at x=270. The uncashed-cheques panel
        // sits below it at y=180, and the other-expenses panel sits on the left at y=306.
        mainPanel.add(bancosPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 18, 324, 153));

        otrosIngresosPanel.setBorder(BorderFactory.createTitledBorder(null, "Otros ingresos SIN DESTINO registrado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        otrosIngresosPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        otrosIngresosLabel.setText("Otros");
        otrosIngresosPanel.add(otrosIngresosLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        otrosIngresosField.setEditable(false);
        otrosIngresosField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        otrosIngresosPanel.add(otrosIngresosField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 81, -1));

        otrosIngresosCurrencyLabel.setText("$");
        otrosIngresosPanel.add(otrosIngresosCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, -1, -1));

        mainPanel.add(otrosIngresosPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 234, 72));

        otrosEgresosPanel.setBorder(BorderFactory.createTitledBorder(null, "Otros egresos SIN ORIGEN registrado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        otrosEgresosPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        tarjetaCreditoLabel.setText("Tarj. de Crédito");
        otrosEgresosPanel.add(tarjetaCreditoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        otrosEgresosLabel.setText("Otros");
        otrosEgresosPanel.add(otrosEgresosLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        tarjetaCreditoField.setEditable(false);
        tarjetaCreditoField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        otrosEgresosPanel.add(tarjetaCreditoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 81, -1));

        otrosEgresosField.setEditable(false);
        otrosEgresosField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        otrosEgresosPanel.add(otrosEgresosField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 81, -1));

        tarjetaCurrencyLabel.setText("$");
        otrosEgresosPanel.add(tarjetaCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, -1, -1));

        otrosEgresosCurrencyLabel.setText("$");
        otrosEgresosPanel.add(otrosEgresosCurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, -1, -1));

        mainPanel.add(otrosEgresosPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 306, 234, 99));

        chequesEmitidosPanel.setBorder(BorderFactory.createTitledBorder(null, "Cheques emitidos que no han sido cobrados", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        chequesEmitidosPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mas30DiasLabel.setText("A más de 30 días");
        chequesEmitidosPanel.add(mas30DiasLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        mas30DiasField.setEditable(false);
        mas30DiasField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        chequesEmitidosPanel.add(mas30DiasField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 81, -1));

        mas30CurrencyLabel.setText("$");
        chequesEmitidosPanel.add(mas30CurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, -1, -1));

        menos30DiasLabel.setText("A 30 días o menos");
        chequesEmitidosPanel.add(menos30DiasLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        menos30CurrencyLabel.setText("$");
        chequesEmitidosPanel.add(menos30CurrencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, -1, -1));

        menos30DiasField.setEditable(false);
        menos30DiasField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        chequesEmitidosPanel.add(menos30DiasField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 81, -1));

        mainPanel.add(chequesEmitidosPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 180, 324, 99));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 612, 423));

        pack();
    }

    /**
     * Routes clicks by source identity: Exportar goes to exportReport and Cerrar goes to close.
     * Any other source is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == exportButton)
        {
            exportReport(e);
        }
        else if (e.getSource() == closeButton)
        {
            close(e);
        }
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    /**
     * Reacts only when the event comes from this dialog itself, then hides and disposes it through
     * closeWindow.
     */
    public void windowClosing(WindowEvent e)
    {
        if (e.getSource() == this)
        {
            closeWindow(e);
        }
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    /**
     * Handles the Cerrar button by releasing the dialog's window resources and hiding it. The
     * window-frame close goes through closeWindow instead.
     */
    private void close(ActionEvent event)
    {
        this.dispose();
        this.setVisible(false);
    }

    /**
     * Writes the values shown on screen as two-column rows (concept, value), with a row of two
     * empty strings as a separator between groups. It passes the raw amounts, not the formatted
     * strings from the fields. Export errors are shown to the user and not thrown on. It runs only
     * while exportButton is enabled, which means loadData stored a totals object.
     */
    private void exportReport(ActionEvent event)
    {
        Informe report=new Informe("Totales en Caja, Banco y otros");
        report.setTitulosColumnas(new String[]{"Concepto","Valor"});
        report.agregarComoFila(new Object[]{"Caja",totals.caja});
        report.agregarComoFila(new Object[]{"Caja Chica",totals.cajaChica});
        report.agregarComoFila(new Object[]{"Vales Vista",totals.valesVista});
        report.agregarComoFila(new Object[]{"Cheques al día",totals.chequesDia});
        report.agregarComoFila(new Object[]{"Cheques a fecha",totals.chequesFecha });
        report.agregarComoFila(new Object[]{"Total",totals.total()});
        report.agregarComoFila(new Object[]{"",""});
        report.agregarComoFila(new Object[]{"Otros ingresos sin destino registrado",totals.otrosIngresos });
        report.agregarComoFila(new Object[]{"",""});
        // Adds one row per bank entry, joining column 1 and column 0 as "concept - code" with
        // column 2 as the value. For example, a row with code 12 and concept "Cuenta" becomes
        // "Cuenta - 12".
        for (int r=0;r<totals.bancos.size();r++){
    		String code=""+totals.bancos.get(r,0);
    		String concept=""+totals.bancos.get(r,1);
    		report.agregarComoFila(new Object[]{concept+" - "+code,totals.bancos.get(r,2)});
    	}
        // Adds the separator after the bank block only when there were bank rows, so an empty list
        // does not leave two blank rows in a row.
        if (totals.bancos.size()>0)
        	report.agregarComoFila(new Object[]{"",""});
        report.agregarComoFila(new Object[]{"Cheques emitidos sin cobrarse a <=30d",totals.menos30Dias });
        report.agregarComoFila(new Object[]{"Cheques emitidos sin cobrarse a >30d",totals.mas30Dias });
        report.agregarComoFila(new Object[]{"",""});
        report.agregarComoFila(new Object[]{"Otros egresos sin origen registrado",totals.otrosEgresos });
        try {
			report.exportar(this,"informe_totales_caja_y_otros.html");
		} catch (Exception e) {
			UtilI.showError(this,e);
		}
    }

    /**
     * Runs from windowClosing and hides the dialog before disposing it.
     */
    private void closeWindow(WindowEvent event)
    {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * These components are created in buildUi. After construction only the text fields,
     * bancosTable and the two buttons are used again, by loadData and actionPerformed.
     */
    private javax.swing.JButton closeButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JLabel cajaChicaLabel;
    private javax.swing.JLabel otrosIngresosLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel cajaCurrencyLabel;
    private javax.swing.JLabel cajaChicaCurrencyLabel;
    private javax.swing.JLabel valesVistaCurrencyLabel;
    private javax.swing.JLabel chequesDiaCurrencyLabel;
    private javax.swing.JLabel chequesFechaCurrencyLabel;
    private javax.swing.JLabel totalCurrencyLabel;
    private javax.swing.JPanel otrosEgresosPanel;
    private javax.swing.JPanel cajaPanel;
    private javax.swing.JLabel otrosIngresosCurrencyLabel;
    private javax.swing.JLabel otrosEgresosLabel;
    private javax.swing.JLabel tarjetaCurrencyLabel;
    private javax.swing.JLabel otrosEgresosCurrencyLabel;
    private javax.swing.JLabel mas30DiasLabel;
    private javax.swing.JLabel mas30CurrencyLabel;
    private javax.swing.JLabel menos30DiasLabel;
    private javax.swing.JLabel menos30CurrencyLabel;
    private javax.swing.JLabel cajaLabel;
    private javax.swing.JLabel tarjetaCreditoLabel;
    private javax.swing.JLabel chequesDiaLabel;
    private javax.swing.JLabel chequesFechaLabel;
    private javax.swing.JLabel valesVistaLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel bancosPanel;
    private javax.swing.JPanel otrosIngresosPanel;
    private javax.swing.JPanel chequesEmitidosPanel;
    private javax.swing.JScrollPane bancosScrollPane;
    private javax.swing.JTable bancosTable;
    private javax.swing.JTextField cajaField;
    private javax.swing.JTextField cajaChicaField;
    private javax.swing.JTextField chequesFechaField;
    private javax.swing.JTextField chequesDiaField;
    private javax.swing.JTextField menos30DiasField;
    private javax.swing.JTextField mas30DiasField;
    private javax.swing.JTextField otrosIngresosField;
    private javax.swing.JTextField otrosEgresosField;
    private javax.swing.JTextField tarjetaCreditoField;
    private javax.swing.JTextField totalField;
    private javax.swing.JTextField valesVistaField;
}
