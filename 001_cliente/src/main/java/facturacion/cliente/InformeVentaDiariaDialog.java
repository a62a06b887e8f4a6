/*
 * Dialog that queries daily sales per branch for one month and shows the result in two tables. The
 * month starts at the current one and can be changed with a month picker. A pair of radio buttons
 * chooses whether amounts are without or with IVA. Consultar sends the month and the IVA mode to
 * the report service, stores the returned report, fills the totals and detail tables, and enables
 * Exportar. Exportar writes that same stored report, so it is only available after a query
 * succeeds.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

import reutil.UtilI;

public class InformeVentaDiariaDialog extends JDialog implements ActionListener, MouseListener {
    
    /**
     * Last successful report; null until Consultar succeeds, which keeps Exportar disabled.
     */
    private reutil.Informe resultado;
    /**
     * Month being reported; passed to the picker as its starting value and to the report service
     * as the query month.
     */
    private reutil.Mes fecha;
 
    public InformeVentaDiariaDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents(); 

        reutil.Fecha f = new reutil.Fecha();        
        // Builds the default month from the current date.
        fecha = new reutil.Mes(f);
        
        txtMes.setText(fecha+"");
       
        habilitarExportar();
        UtilI.showWindow(this);
    }
    
    private void habilitarExportar(){
        // Runs once at construction and again after each successful query.
        btnExportar.setEnabled( resultado != null );
    }
     
    private void initComponents() {

         grupoIva = new ButtonGroup();
         grupoAuxiliar = new ButtonGroup();
         panelPrincipal = new JPanel();
         panelTotales = new JPanel();
         scrollTotales = new JScrollPane();
         tablaTotales = new JTable();
         panelOpciones = new JPanel();
         panelFiltros = new JPanel();
         panelBotones = new JPanel();
         btnConsultar = new JButton();
         btnExportar = new JButton();
         panelIva = new JPanel();
         lblVista = new JLabel();
         rbSinIva = new JRadioButton();
         rbConIva = new JRadioButton();
         txtMes = new JTextField();
         btnFecha = new JButton();
         lblMes = new JLabel();
         scrollDetalle = new JScrollPane();
         tablaDetalle = new JTable();

         setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
         setTitle("Informe Venta Diaria por Sucursal");

         panelPrincipal.setPreferredSize(new Dimension(770, 510));
         panelPrincipal.setLayout(new BorderLayout());

         panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Venta por Sucursal", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
         panelTotales.setLayout(new BorderLayout());

         tablaTotales.setModel(new DefaultTableModel(
             new Object [][] {

             },
             new String [] {

             }
         ));
         // Clicks on the totals table are routed through mouseClicked below.
         tablaTotales.addMouseListener(this);
         scrollTotales.setViewportView(tablaTotales);

         panelTotales.add(scrollTotales, BorderLayout.CENTER);

         panelPrincipal.add(panelTotales, BorderLayout.CENTER);

         panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
         panelOpciones.setPreferredSize(new Dimension(673, 138));
         panelOpciones.setLayout(new BorderLayout());

         panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

         panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

         btnConsultar.setText("Consultar");
         btnConsultar.addActionListener(this);
         panelBotones.add(btnConsultar);

         btnExportar.setText("Exportar");
         btnExportar.addActionListener(this);
         panelBotones.add(btnExportar);

         panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 432, 27));

         panelIva.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

         lblVista.setText("Vista $ Venta");
         panelIva.add(lblVista, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 4, -1, -1));

         // The group keeps exactly one of the two IVA options selected, and s/IVA is the initial
         // choice.
         grupoIva.add(rbSinIva);
         rbSinIva.setSelected(true);
         rbSinIva.setText("s/IVA");
         panelIva.add(rbSinIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 0, -1, -1));

         grupoIva.add(rbConIva);
         rbConIva.setText("c/IVA");
         panelIva.add(rbConIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 0, -1, -1));

         panelFiltros.add(panelIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 45, 324, 27));

         txtMes.setEditable(false);
         panelFiltros.add(txtMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 18, 162, -1));

         btnFecha.setText("...");
         btnFecha.addActionListener(this);
         panelFiltros.add(btnFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 18, -1, -1));

         lblMes.setText("Mes");
         panelFiltros.add(lblMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

         panelOpciones.add(panelFiltros, BorderLayout.WEST);

         scrollDetalle.setPreferredSize(new Dimension(225, 402));
         tablaDetalle.setModel(new DefaultTableModel(
             new Object [][] {

             },
             new String [] {

             }
         ));
         scrollDetalle.setViewportView(tablaDetalle);

         panelOpciones.add(scrollDetalle, BorderLayout.EAST);

         panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

         getContentPane().add(panelPrincipal, BorderLayout.CENTER);

         pack();
     }

     @Override
     public void actionPerformed(ActionEvent e) {
        if( e.getSource() == btnConsultar ) {
            consultar(e);
        } else
        if( e.getSource() == btnExportar ) {
            exportar(e);
        } else
        if( e.getSource() == btnFecha ) {
            seleccionarFecha(e);
        }
     }

     @Override
     public void mouseClicked(MouseEvent e) {
        // Only clicks on the totals table are forwarded; other sources are ignored.
        if( e.getSource() == tablaTotales ) {
            alClickTablaTotales(e);
        } 
     }

     @Override
     public void mouseEntered(MouseEvent e) {
         
     }
    
     @Override
     public void mouseExited(MouseEvent e) {
    
     }

     @Override
     public void mousePressed(MouseEvent e) {
    
     }

     @Override
     public void mouseReleased(MouseEvent e) {
    
     }

     private void exportar(ActionEvent evt) {
        try {
            // Exports under a fixed file name and shows any failure in an error dialog.
            resultado.exportar(this, "Informe_VentaDiariaPorSucursal.html");
        } catch(Exception ex) {
            UtilI.showError(this, ex);
        }
    }

     private void alClickTablaTotales(MouseEvent evt) {

     }

    private void consultar(ActionEvent evt) {

        // SIN_IVA is the default, so an unselected c/IVA button always means amounts without IVA.
        int iva = facturacion.ent.DocumentTypes.SIN_IVA;
        if( rbConIva.isSelected() ){
            iva = facturacion.ent.DocumentTypes.CON_IVA;
        }
        try {
     // The second argument is a fixed 0 rather than a choice made in the dialog. A failure leaves
     // the previous report and tables unchanged.
     resultado = facturacion.app.AppContext.ReportService.informeVentaDiariaPorSucursal(facturacion.app.AppContext.Session,0, fecha, iva);
        } catch(Exception e) {
            UtilI.showError(this,e);
            return;
        }
        

        // The number of columns varies with the report, so the width array is sized from it. Every
        // width ends up as 10: with 5 columns the array is {10,10,10,10,10}.
        int[] tot_anchos = new int[resultado.getNCols()];
        tot_anchos[0] = 10;
        for(int n=1; n<tot_anchos.length; n++)
           tot_anchos[n] = 10;
        tot_anchos[tot_anchos.length-1] = 10;
        
        UtilI.fillTable(tablaTotales, tot_anchos, resultado, 740);
        int[] det_anchos = { 60, 40 };
        // The detail table shows the report's totals section with two column widths.
        UtilI.fillTable(tablaDetalle,det_anchos,resultado.getInfTotales());
        habilitarExportar();
    }

     private void seleccionarFecha(java.awt.event.ActionEvent evt)  {
         reutil.VObtMes w;
        
        // The picker opens on the current month; a null result means no change, so the previous
        // month is kept.
        w = new reutil.VObtMes(this, true, fecha);
        if(  w.get()==null ) return;
        fecha = w.get();
        txtMes.setText(fecha+"");
    }
     // Variables declaration
     private JButton btnConsultar;
     private JButton btnExportar;
     private ButtonGroup grupoIva;
     private ButtonGroup grupoAuxiliar;
     private JButton btnFecha;
     private JLabel lblVista;
     private JLabel lblMes;
     private JPanel panelPrincipal;
     private JPanel panelTotales;
     private JPanel panelOpciones;
     private JPanel panelFiltros;
     private JPanel panelBotones;
     private JPanel panelIva;
     private JScrollPane scrollDetalle;
     private JRadioButton rbConIva;
     private JRadioButton rbSinIva;
     private JScrollPane scrollTotales;
     private JTable tablaTotales;
     private JTable tablaDetalle;
     private JTextField txtMes;
     // End of variables declaration
     
 }
