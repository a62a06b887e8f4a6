/*
 * Runs a query for totals of sales, purchases, VAT and expenses by accounting period, filtered by
 * branch and by a month range. It shows the resulting Informe in a detail table and a summary
 * table. Three filters (branch, start month, end month) each pair a picker button with a checkbox,
 * and a box can only stay selected once its value has been chosen. Consultar reads the checked
 * filters, calls AppContext.ReportService.totalesVentasComprasIva and keeps the returned Informe
 * for Exportar. A help button opens a fixed note about what the VAT figures leave out.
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import reutil.Mes;
import reutil.VObtMes;
import reutil.Informe;
import reutil.UtilI;

public class VentasComprasIvaDialog extends JDialog
    implements ActionListener, ItemListener, MouseListener
{
    /**
     * Picked months, both null until chosen through VObtMes. A month's checkbox only stays
     * selected while that month is non-null.
     */
    private Mes mesInicial;
    private Mes mesFinal;
    /**
     * Last successful result. While it is null, Exportar is disabled.
     */
    private Informe reporte;
    
    /**
     * tipoPanel is built in initComponents and then hidden here, so the period/document-date radio
     * buttons do not appear. initComponents has to come first because both tipoPanel and
     * exportarButton are created there.
     */
    public VentasComprasIvaDialog(JFrame padre, boolean modal) {
        super(padre,modal);
        initComponents();
        tipoPanel.setVisible(false);
        updateExportButton();
        UtilI.showWindow(this);
    }

    /**
     * Called at startup and after each successful query, so exportReport is only reachable from
     * the button once reporte exists.
     */
    private void updateExportButton() {
        exportarButton.setEnabled( reporte!=null );
    }

    private JButton consultarButton;
    private JButton exportarButton;
    private ButtonGroup periodoGroup;
    private JButton mesFinalButton;
    private JButton mesInicialButton;
    private JButton sucursalButton;
    private JCheckBox mesFinalCheck;
    private JCheckBox mesInicialCheck;
    private JCheckBox sucursalCheck;
    private JButton helpButton;
    private JLabel usarLabel;
    private JPanel mainPanel;
    private JPanel totalesPanel;
    private JPanel buttonPanel;
    private JPanel opcionesPanel;
    private JPanel filtrosPanel;
    private JScrollPane resumenScroll;
    private JPanel tipoPanel;
    private JRadioButton fechaRadio;
    private JRadioButton periodoRadio;
    private JScrollPane totalesScroll;
    private JTable totalesTable;
    private JTable resumenTable;
    private JTextField mesFinalField;
    private JTextField mesInicialField;
    private JTextField sucursalField;

    /**
     * Builds the component tree with this dialog as the listener for every control. There are six
     * action sources (four pickers or actions plus Consultar and Exportar), three item sources
     * (the filter checkboxes) and one mouse source (the totals table). Filter positions are
     * absolute coordinates in filtrosPanel.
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
        sucursalCheck = new javax.swing.JCheckBox();
        sucursalField = new javax.swing.JTextField();
        sucursalButton = new javax.swing.JButton();
        tipoPanel = new javax.swing.JPanel();
        usarLabel = new javax.swing.JLabel();
        periodoRadio = new javax.swing.JRadioButton();
        fechaRadio = new javax.swing.JRadioButton();
        helpButton = new javax.swing.JButton();
        resumenScroll = new javax.swing.JScrollPane();
        resumenTable = new javax.swing.JTable();
        totalesPanel = new javax.swing.JPanel();
        totalesScroll = new javax.swing.JScrollPane();
        totalesTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales de Ventas, Compras, IVAs y Gastos por Período Contable");

        mainPanel.setPreferredSize(new Dimension(766, 521));
        mainPanel.setLayout(new java.awt.BorderLayout());

        opcionesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        opcionesPanel.setAlignmentX(0.0F);
        opcionesPanel.setAlignmentY(0.0F);
        opcionesPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
        opcionesPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        opcionesPanel.setPreferredSize(new java.awt.Dimension(738, 165));
        opcionesPanel.setLayout(new java.awt.BorderLayout());

        // AbsoluteConstraints take x, y, width and height, where -1 means the component's
        // preferred size.
        filtrosPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mesFinalField.setEditable(false);
        filtrosPanel.add(mesFinalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 162, -1));

        mesFinalCheck.setText("Mes Final");
        mesFinalCheck.addItemListener(this);
        filtrosPanel.add(mesFinalCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        mesInicialCheck.setText("Mes Inicial");
        mesInicialCheck.addItemListener(this);
        filtrosPanel.add(mesInicialCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        mesInicialButton.setText("...");
        mesInicialButton.addActionListener(this);
        filtrosPanel.add(mesInicialButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 36, -1, -1));

        mesInicialField.setEditable(false);
        filtrosPanel.add(mesInicialField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 162, -1));

        mesFinalButton.setText("...");
        mesFinalButton.addActionListener(this);
        filtrosPanel.add(mesFinalButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 63, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        consultarButton.setText("Consultar");
        consultarButton.addActionListener(this);
        buttonPanel.add(consultarButton);

        exportarButton.setText("Exportar");
        exportarButton.addActionListener(this);
        buttonPanel.add(exportarButton);

        filtrosPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 108, 225, 27));

        // The branch row sits at the top (y 9), above the start and end month rows (y 36 and 63).
        sucursalCheck.setText("Sucursal");
        sucursalCheck.addItemListener(this);
        filtrosPanel.add(sucursalCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        // Read-only, and written only by pickSucursal with the chosen branch's name.
        sucursalField.setEditable(false);
        filtrosPanel.add(sucursalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 9, 207, -1));

        sucursalButton.setText("...");
        sucursalButton.addActionListener(this);
        filtrosPanel.add(sucursalButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 9, -1, -1));

        tipoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        usarLabel.setText("Usar:");
        tipoPanel.add(usarLabel);

        // Both radios share periodoGroup, so only one can be selected, and period is the default.
        periodoGroup.add(periodoRadio);
        periodoRadio.setSelected(true);
        periodoRadio.setText("período contable");
        tipoPanel.add(periodoRadio);

        periodoGroup.add(fechaRadio);
        fechaRadio.setText("fecha de documentos");
        tipoPanel.add(fechaRadio);

        filtrosPanel.add(tipoPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, 180, 27));

        // Its action is routed to showIvaNotice.
        helpButton.setText("?");
        helpButton.addActionListener(this);
        filtrosPanel.add(helpButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 63, -1, -1));

        opcionesPanel.add(filtrosPanel, BorderLayout.WEST);

        resumenScroll.setPreferredSize(new Dimension(230, 402));

        // Starts empty. runQuery fills it with the Informe's summary totals.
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
     * Routes each action by comparing its source with the six buttons.
     */
    public void actionPerformed(ActionEvent ev) {
        if(ev.getSource()==mesInicialButton) pickMesInicial(ev);
        else if(ev.getSource()==mesFinalButton) pickMesFinal(ev);
        else if(ev.getSource()==consultarButton) runQuery(ev);
        else if(ev.getSource()==exportarButton) exportReport(ev);
        else if(ev.getSource()==sucursalButton) pickSucursal(ev);
        else if(ev.getSource()==helpButton) showIvaNotice(ev);
    }

    /**
     * Routes checkbox changes. Each handler only reacts when its value has not been chosen yet.
     */
    public void itemStateChanged(ItemEvent ev) { 
        if(ev.getSource()==mesFinalCheck) uncheckMesFinalIfUnset(ev);
        else if(ev.getSource()==mesInicialCheck) uncheckMesInicialIfUnset(ev);
        else if(ev.getSource()==sucursalCheck) uncheckSucursalIfUnset(ev);
    }

    public void mouseClicked(MouseEvent ev) { 
        if(ev.getSource()==totalesTable) onTableClicked(ev);
    }
    public void mouseEntered(MouseEvent ev) { }
    public void mouseExited(MouseEvent ev) { }
    public void mousePressed(MouseEvent ev) { }
    public void mouseReleased(MouseEvent ev) { }

    /**
     * Checking the box with no month chosen unchecks it at once. The second item event this
     * triggers finds the box already off.
     */
    private void uncheckMesFinalIfUnset(ItemEvent ev)
    {
        if( mesFinal==null ) 
            mesFinalCheck.setSelected(false);
    }

    /**
     * A null result from the picker counts as a cancel. On success the month is stored before the
     * box is checked, so the item listener sees it set and leaves the check in place.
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
     * Safe to reach only through Exportar, which stays disabled until reporte exists. Errors are
     * reported in a dialog.
     */
    private void exportReport(ActionEvent ev)
    { 
        try {
            reporte.exportar(this,"Informe_"+"TotalesVCeIVAsPorPC.html");
        }
        catch(Exception err) { UtilI.showError(this,err); }
    }

    private void uncheckMesInicialIfUnset(ItemEvent ev)
    {
        if( mesInicial==null ) 
            mesInicialCheck.setSelected(false);
    }

    /**
     * Same as pickMesFinal but for the start month.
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
     * Turns the checked filters into arguments. An unchecked branch becomes -1, and unchecked
     * months become null, even when a value was picked before.
     */
    private void runQuery(ActionEvent ev)
    {
        int sucIndex = -1;
        // sucursal.id is read only when the box is selected. Because of the unchecking rule, that
        // means sucursal is non-null here.
        if( sucursalCheck.isSelected() ) sucIndex = sucursal.id;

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

        // The final argument is fixed at true. On an exception the method returns early, so the
        // tables and reporte stay as they were.
        try {
            reporte = AppContext.ReportService.totalesVentasComprasIva
                (AppContext.Session,sucIndex,ini,fin,true);
        }
        catch(Exception err) { UtilI.showError(this,err); return; }
        // Nine widths for the detail grid, passed with the report to UtilI.fillTable.
        int[] widths = {16,12,12,11,11,10,10,9,9};
        UtilI.fillTable( totalesTable, widths, reporte );
        // A huge y offset moves the viewport toward the bottom rows after refilling.
        totalesScroll.getViewport().setViewPosition(new Point(0,1000000));
        int[] wd = {60,40};
        UtilI.fillTable( resumenTable, wd, reporte.getInfTotales() );
        // Runs only after a successful call, which enables Exportar from then on.
        updateExportButton();
    }

    /**
     * Branch chosen through SeleccionSucursalDialog. It stays null until the first successful pick
     * and is never cleared after that.
     */
    private reutil.Sucursal sucursal;

    /**
     * Keeps the invariant that runQuery relies on: a selected sucursalCheck implies sucursal is
     * non-null.
     */
    private void uncheckSucursalIfUnset(ItemEvent ev)
    {
        if( sucursal==null ) 
            sucursalCheck.setSelected(false);
    }

    /**
     * obtenerSucursal is called once for the null check and again for the cast. The name goes into
     * the field, and the box is checked only after sucursal is assigned, so the item listener does
     * not revert it.
     */
    private void pickSucursal(ActionEvent ev)
    {
        SeleccionSucursalDialog picker = 
            new SeleccionSucursalDialog(this,true);
        if( picker.obtenerSucursal()==null ) return;
        sucursal = (reutil.Sucursal) picker.obtenerSucursal();
        sucursalField.setText(sucursal.nombre);
        sucursalCheck.setSelected(true);
    }

    /**
     * Opens a non-modal 700 by 300 text dialog with a fixed explanation of which VAT amounts the
     * totals leave out.
     */
    private void showIvaNotice(ActionEvent ev) {
        UtilI.showTextDialog( this, false, "Información", 
            "El IVA ventas no incluye IVA de Notas de Crédito que no rebajan IVA." +
            "\n\n" + "Tampoco IVA retenido de facturas-de-compra " +
            "recibidas." + "(por ventas)", 700, 300 );
    }

}
