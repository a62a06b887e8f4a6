/*
 * Dialog that gathers filters for a dispenser billing report, runs the query and shows the results
 * in two tables. The filters are an optional client, an optional customer type, a month period and
 * a sort order. Clicking Consultar reads those filters and calls the report service. It stores the
 * returned report in resultado, fills the totals and detail tables from it, and enables Exportar.
 * Exportar and a double-click on a totals row both read that same stored report, so they only make
 * sense after a successful query. The client and customer-type checkboxes stay checked only once
 * their selection dialogs have supplied a value, which lets consultar read the chosen ids without
 * further checks.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InformeDispensadoresArriendoDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
    
    /**
     * Last successful report: shared by consultar, exportar and abrirDetalleCliente; stays null
     * until the first query succeeds.
     */
    private reutil.Informe resultado;
    /**
     * Client picked through the selection dialog; kept even when the checkbox is unchecked, so
     * re-checking reuses it.
     */
    private facturacion.ent.Client cliente;
    /**
     * Month being reported; starts at the current month and is replaced only when the period
     * picker returns a value.
     */
    private reutil.Periodo periodo;
    /**
     * Customer type picked through the search dialog; same lifetime rules as cliente.
     */
    private facturacion.ent.CustomerType tipoCliente;
 
    public InformeDispensadoresArriendoDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // Components must exist before the period text and the export button are touched below.
        initComponents(); 

        reutil.Fecha f = new reutil.Fecha();
        // Defaults the period to the month and year of the current date taken from reutil.Fecha.
        periodo = new reutil.Periodo(f.mes, f.año);
        txtPeriodo.setText(periodo+"");
       
        // No report exists yet, so Exportar starts disabled.
        habilitarExportar();
        reutil.UtilI.showWindow(this);
    }
    
    private void habilitarExportar(){
        // Called at construction and after each successful query; a failed query returns before
        // reaching it, so the button keeps its previous state.
        btnExportar.setEnabled( resultado != null );
    }
     
    private void initComponents() {

         grupoBotones = new javax.swing.ButtonGroup();
 
         panelPrincipal = new javax.swing.JPanel();
         panelTotales = new javax.swing.JPanel();
         scrollTotales = new javax.swing.JScrollPane();
         tablaTotales = new javax.swing.JTable();
         panelOpciones = new javax.swing.JPanel();
         panelFiltros = new javax.swing.JPanel();
 
         btnCliente = new javax.swing.JButton();
         txtCliente = new javax.swing.JTextField();
 
         btnPeriodo = new javax.swing.JButton();
         txtPeriodo = new javax.swing.JTextField();
 
         chkCliente = new javax.swing.JCheckBox();
         comboOrden = new javax.swing.JComboBox();
         lblOrdenamiento = new javax.swing.JLabel();

         panelBotones = new javax.swing.JPanel();
         btnConsultar = new javax.swing.JButton();
         btnExportar = new javax.swing.JButton();
         txtTipoCliente = new javax.swing.JTextField();
         chkTipoCliente = new javax.swing.JCheckBox();
         btnTipoCliente = new javax.swing.JButton();
         lblMes = new javax.swing.JLabel();
         scrollDetalle = new javax.swing.JScrollPane();
         tablaDetalle = new javax.swing.JTable();

         setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
         setTitle("Informe para Facturación de Dispensadores en Arriendo Variable");

         panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
         panelPrincipal.setLayout(new java.awt.BorderLayout());

         panelTotales.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales por Cliente", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
         panelTotales.setLayout(new java.awt.BorderLayout());

         // Both tables start with empty models; consultar replaces their contents on every
         // successful query.
         tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
             new Object [][] {

             },
             new String [] {

             }
         ));
         // The dialog itself listens for clicks so that a double-click on a row can open that
         // client.
         tablaTotales.addMouseListener(this);
         scrollTotales.setViewportView(tablaTotales);

         panelTotales.add(scrollTotales, java.awt.BorderLayout.CENTER);

         panelPrincipal.add(panelTotales, java.awt.BorderLayout.CENTER);

         panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
         panelOpciones.setPreferredSize(new java.awt.Dimension(673, 190));
         panelOpciones.setLayout(new java.awt.BorderLayout());

         panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

         btnCliente.setText("...");
         btnCliente.addActionListener(this);
         panelFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 36, -1, -1));

         txtCliente.setEditable(false);
         panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 279, -1));

         btnPeriodo.setText("...");
         btnPeriodo.addActionListener(this);
         panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));
 
         txtPeriodo.setEditable(false);
         panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

         chkCliente.setText("Cliente");
         chkCliente.addItemListener(this); 
         panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

         // Only the selected index of this combo is sent to the report service: 0 for ordering by
         // name, 1 for ordering by RUT.
         comboOrden.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Cliente(nombre)", "Cliente(RUT)" }));
         panelFiltros.add(comboOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 170, -1));

         lblOrdenamiento.setText("Ordenamiento");
         panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

         panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

         btnConsultar.setText("Consultar");
         btnConsultar.addActionListener(this);
         panelBotones.add(btnConsultar);

         btnExportar.setText("Exportar");
         btnExportar.addActionListener(this);
         panelBotones.add(btnExportar);

         panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, 270, 27));

         txtTipoCliente.setEditable(false);
         panelFiltros.add(txtTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

         chkTipoCliente.setText("Tipo Cliente");
         
         chkTipoCliente.addItemListener(this);
         panelFiltros.add(chkTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

         btnTipoCliente.setText("...");
         btnTipoCliente.addActionListener(this);
         panelFiltros.add(btnTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

         lblMes.setText("Mes");
         panelFiltros.add(lblMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 94, -1, -1));

         panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

         scrollDetalle.setPreferredSize(new java.awt.Dimension(225, 402));
         tablaDetalle.setModel(new javax.swing.table.DefaultTableModel(
             new Object [][] {

             },
             new String [] {

             }
         ));
         scrollDetalle.setViewportView(tablaDetalle);

         panelOpciones.add(scrollDetalle, java.awt.BorderLayout.EAST);

         panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

         getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

         pack();
     }

     @Override
     public void actionPerformed(java.awt.event.ActionEvent e) {
        if( e.getSource() == btnCliente ) {
            seleccionarCliente(e);
        } else
        if( e.getSource() == btnPeriodo ) {
            seleccionarPeriodo(e);
        } else
        if( e.getSource() == btnConsultar ) {
            consultar(e);
        } else
        if( e.getSource() == btnExportar ) {
            exportar(e);
        } else
        if( e.getSource() == btnTipoCliente ) {
            seleccionarTipoCliente(e);
        }
     }

     @Override
     public void itemStateChanged(java.awt.event.ItemEvent e) {
        if( e.getSource() == chkCliente ) {
            alCambiarCliente(e);
        } else
        if( e.getSource() == chkTipoCliente ) {
            alCambiarTipoCliente(e);
        }
    }  

     @Override
     public void mouseClicked(java.awt.event.MouseEvent e) {
        if( e.getSource() == tablaTotales ) {
            abrirDetalleCliente(e);
        } 
     }

     /**
      * The remaining MouseListener methods are required by the interface and do nothing.
      */
     @Override
     public void mouseEntered(java.awt.event.MouseEvent e) {
         
     }
    
     @Override
     public void mouseExited(java.awt.event.MouseEvent e) {
    
     }

     @Override
     public void mousePressed(java.awt.event.MouseEvent e) {
    
     }

     @Override
     public void mouseReleased(java.awt.event.MouseEvent e) {
    
     }

     // The client filter can only stay checked once a client has been chosen
     private void alCambiarCliente(java.awt.event.ItemEvent evt) {

         // Unchecking here fires another item event, which finds the box already unchecked and
         // stops.
         if (cliente == null) {
             chkCliente.setSelected(false);           
         }
     }
     
    private void exportar(ActionEvent evt) {
        try {
            // Writes the stored report under a fixed file name; any failure is shown to the user
            // instead of propagating.
            resultado.exportar(this, "Informe_InfParaFacturacionDispEnAVXSucursal.html");
        } catch(Exception ex) {
            reutil.UtilI.showError(this, ex);
        }
    }

    private void seleccionarPeriodo(java.awt.event.ActionEvent evt)  {
           reutil.VObtMes w;
        // A null initial value is passed, unlike the daily-sales dialog, which passes its current
        // month.
        w = new reutil.VObtMes(this, true, null);
        // A null result means the picker was closed without a choice, so the previous period is
        // kept.
        if(  w.get()==null ) return;
        periodo = w.get().getPeriodo();
        txtPeriodo.setText(periodo+"");
    }

    private void seleccionarCliente(java.awt.event.ActionEvent evt) {
        ClientSelectDialog dlg = new ClientSelectDialog(this,true,true);
        if( dlg.getResult() == null ) return;
        // The client must be assigned before the box is checked, or alCambiarCliente would see
        // null and uncheck it again.
        cliente = (facturacion.ent.Client) dlg.getResult();
        txtCliente.setText(cliente.name);
        chkCliente.setSelected(true);
    }

    private void abrirDetalleCliente(java.awt.event.MouseEvent evt) {
        // Single clicks only select the row; the client dialog opens on exactly two clicks.
        if( evt.getClickCount() != 2 ) return;
        int f = tablaTotales.getSelectedRow();
        // -1 means no row is selected.
        if( f == -1 ) return;
        // The client id is read from the report's extra data for the same row index, not from a
        // visible column.
        int idCliente =  (Integer) resultado.getExtra(f,"IdCliente");
        // The client dialog is non-modal, so the report stays usable while it is open.
        new ClientDialog(this,false,idCliente,false);
    }

    private void consultar(java.awt.event.ActionEvent evt) {
        // The period is captured once, so a later change in the picker does not affect this call.
        reutil.Periodo per_dlg = periodo;
        // -1 means no filter
        int idCliente = -1;
        // The checkbox rules guarantee cliente is set whenever the box is checked. For example,
        // client 42 checked and type unchecked sends idCliente 42 and idTipoCliente -1.
        if( chkCliente.isSelected() ){
            idCliente = cliente.id;
        }
        int idTipoCliente = -1;
        if( chkTipoCliente.isSelected() ){
            idTipoCliente = tipoCliente.id;
        }
        try {
            // On failure resultado keeps the previous report and the tables are left untouched.
            resultado = facturacion.app.AppContext.ReportService.informeFacturacionDispensadores(facturacion.app.AppContext.Session,comboOrden.getSelectedIndex(), per_dlg, idCliente, idTipoCliente);
        } catch(Exception e) {
            reutil.UtilI.showError(this,e);
            return;
        }
        // Eight widths for the totals table columns, passed together with the report to fillTable.
        int[] tot_anchos = { 11, 25, 17, 9, 9, 9, 11, 9 };
        reutil.UtilI.fillTable(tablaTotales, tot_anchos, resultado, 740);
        int[] det_anchos = { 60, 40 };
        // The detail table shows the report's totals section with two column widths.
        reutil.UtilI.fillTable(tablaDetalle,det_anchos,resultado.getInfTotales());
        habilitarExportar();
    }

    // The customer type filter can only stay checked once a type has been chosen
    private void alCambiarTipoCliente(java.awt.event.ItemEvent evt) {
     // As with the client box, the recursive event from unchecking changes nothing further.
     if (tipoCliente == null) {
            chkTipoCliente.setSelected(false);

        }
    }

    private void seleccionarTipoCliente(java.awt.event.ActionEvent evt) {
        // The selection returned by this search dialog is used as a customer type.
        ClientSearchDialog dlg = new ClientSearchDialog(this,true);
        if( dlg.getSelectedItem() == null ) return;
        // Assigned before checking the box, for the same reason as in seleccionarCliente.
        tipoCliente = (facturacion.ent.CustomerType) dlg.getSelectedItem();
        txtTipoCliente.setText(tipoCliente.name);
        chkTipoCliente.setSelected(true);
    }
     // Variables declaration
     private javax.swing.JButton btnCliente;
     private javax.swing.JButton btnConsultar;
     private javax.swing.JButton btnExportar;
     private javax.swing.ButtonGroup grupoBotones;
     private javax.swing.JButton btnPeriodo;
     private javax.swing.JButton btnTipoCliente;
     private javax.swing.JComboBox comboOrden;
     private javax.swing.JCheckBox chkCliente;
     private javax.swing.JCheckBox chkTipoCliente;
     private javax.swing.JLabel lblOrdenamiento;
     private javax.swing.JLabel lblMes;
     private javax.swing.JPanel panelPrincipal;
     private javax.swing.JPanel panelTotales;
     private javax.swing.JPanel panelOpciones;
     private javax.swing.JPanel panelFiltros;
     private javax.swing.JPanel panelBotones;
     private javax.swing.JScrollPane scrollDetalle;
     private javax.swing.JScrollPane scrollTotales;
     private javax.swing.JTable tablaTotales;
     private javax.swing.JTable tablaDetalle;
     private javax.swing.JTextField txtCliente;
     private javax.swing.JTextField txtPeriodo;
     private javax.swing.JTextField txtTipoCliente;
     // End of variables declaration
     
 }
