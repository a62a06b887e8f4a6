/*
 * Runs a query for collection totals grouped by due month and shows the result in two tables, with
 * optional export. The user can pick a start month and an end month through picker dialogs, and a
 * checkbox beside each one decides whether that bound is used. A third checkbox limits the results
 * to months that have a balance. The Consultar button sends the active bounds and that flag to
 * AppContext.ReportService, and the returned Informe fills the detail table and the summary table.
 * The dialog keeps the last Informe, and Exportar stays disabled until a query has succeeded.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import reutil.Mes;
import reutil.VObtMes;
import reutil.Informe;
import reutil.UtilI;

public class CobrosPorMesDialog extends JDialog
    implements ActionListener, ItemListener, MouseListener
{
    /**
     * Months picked through VObtMes. Each stays null until the picker returns a value, and once
     * set it is never cleared. A month's checkbox can only stay selected while its month is
     * non-null.
     */
    private Mes mesInicial;
    private Mes mesFinal;
    /**
     * Result of the last successful query. It is null until then, and its null state decides
     * whether Exportar is enabled.
     */
    private Informe reporte;
    
    /**
     * initComponents must run before updateExportButton, which uses exportarButton.
     * UtilI.showWindow is called last so the window is only shown once it is fully built and the
     * button state is set.
     */
    public CobrosPorMesDialog(JFrame padre, boolean modal) {
        super(padre,modal);
        initComponents();
        updateExportButton();
        UtilI.showWindow(this);
    }

    /**
     * Called at construction and after each successful query. This keeps the export path
     * unreachable from the button while reporte is null.
     */
    private void updateExportButton() {
        exportarButton.setEnabled( reporte!=null );
    }

    private JButton consultarButton;
    private JButton exportarButton;
    private ButtonGroup periodoGroup;
    private JButton mesFinalButton;
    private JButton mesInicialButton;
    private JCheckBox mesFinalCheck;
    private JCheckBox mesInicialCheck;
    private JCheckBox soloConSaldoCheck;
    private JLabel fefLabel;
    private JLabel fefNoteLabel;
    private JPanel mainPanel;
    private JPanel totalesPanel;
    private JPanel buttonPanel;
    private JPanel opcionesPanel;
    private JPanel filtrosPanel;
    private JScrollPane resumenScroll;
    private JScrollPane totalesScroll;
    private JTable totalesTable;
    private JTable resumenTable;
    private JTextField mesFinalField;
    private JTextField mesInicialField;

    /**
     * Builds the component tree and registers this dialog as the only listener. The filter
     * checkboxes report item changes, the four buttons report actions, and the totals table
     * reports mouse events. The filter controls use fixed x/y positions, so moving one widget
     * usually means moving its neighbours too.
     */
    private void initComponents() {
        periodoGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        opcionesPanel = new javax.swing.JPanel();
        filtrosPanel = new javax.swing.JPanel();
        mesFinalField = new javax.swing.JTextField();
        mesFinalCheck = new javax.swing.JCheckBox();
        mesInicialCheck = new javax.swing.JCheckBox();
        mesInicialButton = new javax.swing.JButton();
        mesInicialField = new javax.swing.JTextField();
        mesFinalButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        consultarButton = new javax.swing.JButton();
        exportarButton = new javax.swing.JButton();
        soloConSaldoCheck = new javax.swing.JCheckBox();
        fefLabel = new javax.swing.JLabel();
        fefNoteLabel = new javax.swing.JLabel();
        resumenScroll = new javax.swing.JScrollPane();
        resumenTable = new javax.swing.JTable();
        totalesPanel = new javax.swing.JPanel();
        totalesScroll = new javax.swing.JScrollPane();
        totalesTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales de Cobros por Mes de Vencimiento");

        mainPanel.setPreferredSize(new Dimension(766, 521));
        mainPanel.setLayout(new java.awt.BorderLayout());

        opcionesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        opcionesPanel.setAlignmentX(0.0F);
        opcionesPanel.setAlignmentY(0.0F);
        opcionesPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
        opcionesPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        opcionesPanel.setPreferredSize(new java.awt.Dimension(738, 165));
        opcionesPanel.setLayout(new java.awt.BorderLayout());

        // With AbsoluteLayout, each AbsoluteConstraints gives x, y, width and height. A -1 keeps
        // the component's preferred size in that dimension.
        filtrosPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The month fields are read-only and only written by the pickers, so the text always
        // matches mesInicial or mesFinal.
        mesFinalField.setEditable(false);
        filtrosPanel.add(mesFinalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 162, -1));

        mesFinalCheck.setText("Mes Final");
        mesFinalCheck.addItemListener(this);
        filtrosPanel.add(mesFinalCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        mesInicialCheck.setText("Mes Inicial");
        mesInicialCheck.addItemListener(this);
        filtrosPanel.add(mesInicialCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        mesInicialButton.setText("...");
        mesInicialButton.addActionListener(this);
        filtrosPanel.add(mesInicialButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, -1, -1));

        mesInicialField.setEditable(false);
        filtrosPanel.add(mesInicialField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 162, -1));

        mesFinalButton.setText("...");
        mesFinalButton.addActionListener(this);
        filtrosPanel.add(mesFinalButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        consultarButton.setText("Consultar");
        consultarButton.addActionListener(this);
        buttonPanel.add(consultarButton);

        exportarButton.setText("Exportar");
        exportarButton.addActionListener(this);
        buttonPanel.add(exportarButton);

        filtrosPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 108, 234, 27));

        // Starts selected. runQuery passes its state straight through as the last argument of
        // totalesCobrosPorMes.
        soloConSaldoCheck.setSelected(true);
        soloConSaldoCheck.setText("Ver sólo meses con saldo");
        filtrosPanel.add(soloConSaldoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        fefLabel.setText("FEF = Facturas en Factoring. El monto de referencia");
        filtrosPanel.add(fefLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 81, -1, -1));

        fefNoteLabel.setText("no incluye el de facturas en factoring.");
        filtrosPanel.add(fefNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 99, -1, -1));

        opcionesPanel.add(filtrosPanel, BorderLayout.WEST);

        resumenScroll.setPreferredSize(new Dimension(230, 402));

        // Starts with no rows or columns. runQuery fills it through UtilI.fillTable with the
        // Informe's totals.
        resumenTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        resumenScroll.setViewportView(resumenTable);

        opcionesPanel.add(resumenScroll, BorderLayout.EAST);

        mainPanel.add(opcionesPanel, BorderLayout.NORTH);

        totalesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        totalesPanel.setAlignmentX(0.0F);
        totalesPanel.setAlignmentY(0.0F);
        totalesPanel.setLayout(new java.awt.BorderLayout());

        totalesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalesTable.addMouseListener(this);
        totalesScroll.setViewportView(totalesTable);

        totalesPanel.add(totalesScroll, BorderLayout.CENTER);

        mainPanel.add(totalesPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Dispatches by comparing the event source against each button.
     */
    public void actionPerformed(ActionEvent ev) {
        if(ev.getSource()==mesInicialButton) pickMesInicial(ev);
        else if(ev.getSource()==mesFinalButton) pickMesFinal(ev);
        else if(ev.getSource()==consultarButton) runQuery(ev);
        else if(ev.getSource()==exportarButton) exportReport(ev);
    }

    /**
     * Fires both when a box is checked and when it is unchecked. The handlers only act when the
     * matching month is unset.
     */
    public void itemStateChanged(ItemEvent ev) { 
        if(ev.getSource()==mesFinalCheck) uncheckMesFinalIfUnset(ev);
        else if(ev.getSource()==mesInicialCheck) uncheckMesInicialIfUnset(ev);
    }

    public void mouseClicked(MouseEvent ev) { 
        if(ev.getSource()==totalesTable) onTableClicked(ev);
    }
    public void mouseEntered(MouseEvent ev) { }
    public void mouseExited(MouseEvent ev) { }
    public void mousePressed(MouseEvent ev) { }
    public void mouseReleased(MouseEvent ev) { }

    /**
     * A box checked with no month chosen is switched straight back off. The nested item event that
     * this causes finds the box already off and changes nothing.
     */
    private void uncheckMesFinalIfUnset(ItemEvent ev)
    {
        if( mesFinal==null ) 
            mesFinalCheck.setSelected(false);
    }

    /**
     * The picker opens preset to the current value. A null result means no choice, and it leaves
     * the month, field and checkbox unchanged. The month is stored before the box is checked, so
     * the item listener sees a non-null month and does not undo the check.
     */
    private void pickMesFinal(ActionEvent ev)
    {
        VObtMes picker = new VObtMes(this,true,mesFinal);
        if( picker.get()==null ) return;
        mesFinal = picker.get();
        mesFinalField.setText(""+mesFinal);
        mesFinalCheck.setSelected(true);
    }

    private void onTableClicked(MouseEvent ev) { }

    /**
     * Only reachable through Exportar, which is enabled only when reporte is non-null. Any failure
     * is shown to the user in a dialog instead of propagating.
     */
    private void exportReport(ActionEvent ev)
    { 
        try {
            reporte.exportar(this,"Informe_"+"TotalesCobrosPorMesVencimiento.html");
        }
        catch(Exception err) { UtilI.showError(this,err); }
    }

    private void uncheckMesInicialIfUnset(ItemEvent ev)
    {
        if( mesInicial==null ) 
            mesInicialCheck.setSelected(false);
    }

    /**
     * Same flow as pickMesFinal, applied to the start month.
     */
    private void pickMesInicial(ActionEvent ev)
    {
        VObtMes picker = new VObtMes(this,true,mesInicial);
        if( picker.get()==null ) return;
        mesInicial = picker.get();
        mesInicialField.setText(""+mesInicial);
        mesInicialCheck.setSelected(true);
    }

    /**
     * An unchecked box turns into a null bound, even if a month was picked earlier. The value in
     * the field is kept so that checking the box again reuses it.
     */
    private void runQuery(ActionEvent ev)
    {
        Mes ini = null;
        Mes fin = null;
        if( mesInicialCheck.isSelected() ) 
        {
            ini = mesInicial;
        }
        if( mesFinalCheck.isSelected() ) 
        {
            fin = mesFinal;
        }

        // If the service throws, the method returns before touching the tables. reporte and the
        // export button keep their previous state.
        try {
            reporte = AppContext.ReportService.totalesCobrosPorMes
                (AppContext.Session,ini,fin,soloConSaldoCheck.isSelected() );
        }
        catch(Exception err) { UtilI.showError(this,err); return; }
        // Column widths handed to UtilI.fillTable: seven for the detail grid and, further down,
        // two for the summary grid.
        int[] widths = {15,12,16,14,15,16,12};
        UtilI.fillTable( totalesTable, widths, reporte );
        // The very large y offset scrolls the viewport toward the last rows of the freshly filled
        // table.
        totalesScroll.getViewport().setViewPosition(new Point(0,1000000));
        int[] wd = {60,40};
        UtilI.fillTable( resumenTable, wd, reporte.getInfTotales() );
        // Runs after reporte is replaced, so Exportar becomes enabled after the first successful
        // query.
        updateExportButton();
    }

}
