/*
 * Edits the list of price rounding ranges, each a starting amount (desde) and a rounding step
 * (intervalo), shown in a two-column table. The list is loaded from and saved to
 * AppContext.CatalogService as a whole. Between load and save, every change happens only in the
 * rangos vector, which ordenarRangos keeps sorted by desde and refrescarTabla redraws. modo gates
 * the buttons: Modificar enters editing, Guardar saves and returns to consulta, and Cancelar
 * reloads. Row selection changes reach actualizarBotones through RowSelectionListener2.
 */
package facturacion.cliente;

import facturacion.ent.DocumentTypes;
import facturacion.ent.RedondeoPrecios;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.Informe;
import reutil.UtilI;

public class RedondeoPreciosDialog extends JDialog implements ActionListener,MouseListener {
    /**
     * Only 1, 2 and 4 are assigned in this class; actualizarBotones treats 3 and 4 alike as
     * editing.
     */
    private int modo=1; //1=cargando, 2=consulta, 3=edicion, 4=dlg fila edicion
    /**
     * RedondeoPrecios items in the same order as the table rows, so a selected row index is used
     * directly as an index here. Stays null if the first load fails.
     */
    private Vector rangos;
    private String[] columnas={"Desde","Intervalo (5, 10, 100, etc.)"};
    /**
     * The selection listener is attached before loading, so every later selection change refreshes
     * the buttons. If cargarRangos fails, modo stays 1 and every button except help stays
     * disabled.
     */
    public RedondeoPreciosDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        initComponents();
        tablaRangos.getSelectionModel().addListSelectionListener(new RowSelectionListener2(this));
        cargarRangos();
        actualizarBotones();
        UtilI.showWindow(this);
    }
    
    /**
     * Package-private so RowSelectionListener2 can call it. The row buttons need both edit mode
     * and a selected row, which keeps onEliminar from running with row -1.
     */
    final void actualizarBotones() {
        modificarButton.setEnabled(modo==2);
        guardarButton.setEnabled(modo==3 || modo==4);
        cancelarButton.setEnabled(modo==3 || modo==4);
        agregarButton.setEnabled(modo==3 || modo==4);
        modificarRangoButton.setEnabled(agregarButton.isEnabled() && tablaRangos.getSelectedRow()!=-1);
        eliminarButton.setEnabled(agregarButton.isEnabled() && tablaRangos.getSelectedRow()!=-1);
    }
    /**
     * On failure the error is shown and rangos, the table and modo are left as they were; on
     * success the dialog switches to consulta (modo 2).
     */
    private void cargarRangos() {
        try {
            rangos=AppContext.CatalogService.obtenerRedondeos(AppContext.Session);
        } catch(Exception e) {
            UtilI.showError(this,e);
            return;
        }
        refrescarTabla();
        modo=2;
        actualizarBotones();
    }
    /**
     * Rebuilds the whole table from rangos each time, one row per range in vector order, so row
     * indexes keep matching vector indexes.
     */
    private void refrescarTabla() {
        Informe tabla=new Informe(columnas);
        tabla.formatearCifras(new int[] {0,1});
        for(int i=0;i<rangos.size();i++) {
            RedondeoPrecios r=(RedondeoPrecios)rangos.get(i);
            Vector v=new Vector();
            v.add(r.desde);
            v.add(r.intervalo);
            tabla.agregarFila(v);
        }
        int[] columnWidth={50,50};
        UtilI.fillTable(tablaRangos,columnWidth,tabla);
    }
    /**
     * Absolute layout: the table in the middle, the row buttons beneath it, the edit buttons at
     * the bottom and the help button at the top right. All buttons, and mouse clicks on the table,
     * are routed to this dialog.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        panelPrincipal = new javax.swing.JPanel();
        panelBotonesEdicion = new javax.swing.JPanel();
        modificarButton = new javax.swing.JButton();
        guardarButton = new javax.swing.JButton();
        cancelarButton = new javax.swing.JButton();
        etiquetaRedondeos = new javax.swing.JLabel();
        scrollTabla = new javax.swing.JScrollPane();
        tablaRangos = new JTable();
        panelBotonesRango = new javax.swing.JPanel();
        eliminarButton = new javax.swing.JButton();
        agregarButton = new javax.swing.JButton();
        modificarRangoButton = new javax.swing.JButton();
        ayudaButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Fórmula de Redondeo de Precios");
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        modificarButton.setText("Modificar");
        modificarButton.addActionListener(this);

        panelBotonesEdicion.add(modificarButton);

        guardarButton.setText("Guardar");
        guardarButton.addActionListener(this);

        panelBotonesEdicion.add(guardarButton);

        cancelarButton.setText("Cancelar");
        cancelarButton.addActionListener(this);

        panelBotonesEdicion.add(cancelarButton);

        panelPrincipal.add(panelBotonesEdicion, new AbsoluteConstraints(0, 252, 450, 36));

        etiquetaRedondeos.setText("Redondeos según monto:");
        panelPrincipal.add(etiquetaRedondeos, new AbsoluteConstraints(18, 18, -1, -1));

        // Empty placeholder model; refrescarTabla supplies the real rows and titles through
        // UtilI.fillTable.
        tablaRangos.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Desde", "Factor"
            }
        ));
        tablaRangos.addMouseListener(this);
        scrollTabla.setViewportView(tablaRangos);

        panelPrincipal.add(scrollTabla, new AbsoluteConstraints(18, 36, 414, 144));

        panelBotonesRango.setLayout(new FlowLayout(FlowLayout.RIGHT));

        eliminarButton.setText("Eliminar");
        eliminarButton.addActionListener(this);

        panelBotonesRango.add(eliminarButton);

        agregarButton.setText("Agregar");
        agregarButton.addActionListener(this);

        panelBotonesRango.add(agregarButton);

        modificarRangoButton.setText("Modificar");
        modificarRangoButton.addActionListener(this);

        panelBotonesRango.add(modificarRangoButton);

        panelPrincipal.add(panelBotonesRango, new AbsoluteConstraints(99, 180, 342, 30));

        ayudaButton.setText("?");
        ayudaButton.addActionListener(this);

        panelPrincipal.add(ayudaButton, new AbsoluteConstraints(396, 9, -1, -1));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 450, 297));

        pack();
    }//GEN-END:initComponents

    /**
     * Dispatches by event source, with one branch per button; events from any other source are
     * ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == modificarButton) {
            onModificar(e);
        } else if (e.getSource() == guardarButton) {
            onGuardar(e);
        } else if (e.getSource() == cancelarButton) {
            onCancelar(e);
        } else if (e.getSource() == eliminarButton) {
            onEliminar(e);
        } else if (e.getSource() == agregarButton) {
            onAgregar(e);
        } else if (e.getSource() == modificarRangoButton) {
            onModificarRangoClick(e);
        } else if (e.getSource() == ayudaButton) {
            mostrarAyuda(e);
        }
    } 
    
    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (e.getSource() == tablaRangos) {
            onTablaClick(e);
        }
    } 
    
    public void mouseEntered(java.awt.event.MouseEvent e) {
    } 
    
    public void mouseExited(java.awt.event.MouseEvent e) {
    } 
    
    public void mousePressed(java.awt.event.MouseEvent e) {
    } 
    
    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    private void mostrarAyuda(java.awt.event.ActionEvent e) {
        UtilI.showMessage(this,"Por ejemplo, un intervalo de 10, desde $100 pesos, indica que\nsi el precio de algún producto que esté dado por MARGEN (en vez de precio fijo)\nresulta ser originalmente igual o superior a $100, este precio se redondeará de 10 en 10\nO sea, un $104 se convierte en $100, un $108 se convierte en $110, etc.\n\nSólo se activa si en la lista de precios la opción también está activada.");
    }
    
    private void onModificarRangoClick(java.awt.event.ActionEvent e) {//GEN-FIRST:event_modificarRangoButton
        modificarRango();    
    }//GEN-LAST:event_modificarRangoButton

    /**
     * Both prompts start from the current values. Cancelling either one leaves the range
     * untouched, because the fields are assigned only after both answers. The list is re-sorted
     * because the new desde may move the row.
     */
    private void modificarRango() {
        int r=tablaRangos.getSelectedRow();
        if(r==-1) return;
        RedondeoPrecios redondeo=(RedondeoPrecios)rangos.get(r);
        BigDecimal montoMinimo=UtilI.askDecimal(this,"Monto mínimo?",redondeo.desde,0L,true,DocumentTypes.MONTO_MAXIMO);
        if(montoMinimo==null) return;
        Integer intervalo=UtilI.askInteger(this,"Intervalo?",Integer.valueOf(redondeo.intervalo),5);
        if(intervalo==null) return;
        redondeo.desde=montoMinimo;
        redondeo.intervalo=intervalo;
        ordenarRangos();
        refrescarTabla();
        actualizarBotones();
    }
    /**
     * Relies on actualizarBotones enabling Eliminar only when a row is selected; the removal stays
     * local until Guardar.
     */
    private void onEliminar(java.awt.event.ActionEvent e) {//GEN-FIRST:event_eliminarButton
        rangos.remove(tablaRangos.getSelectedRow());
        refrescarTabla();
        actualizarBotones();
    
    }//GEN-LAST:event_eliminarButton

    /**
     * Amounts are compared with compareTo, so 100 and 100.00 count as the same desde, and the
     * second one is refused before the interval is asked for. A new range is appended and then
     * sorted into place.
     */
    private void onAgregar(java.awt.event.ActionEvent e) {//GEN-FIRST:event_agregarButton
        BigDecimal montoMinimo=UtilI.askDecimal(this,"Monto mínimo?","",0L,true,DocumentTypes.MONTO_MAXIMO);
        if(montoMinimo==null) return;
        Iterator i=rangos.iterator();
        while(i.hasNext()) {
            RedondeoPrecios r=(RedondeoPrecios)i.next();
            if(r.desde.compareTo(montoMinimo)==0) {
                UtilI.showWarning(this,"El monto mínimo ya está agregado");
                return;
            }
        }
        Integer intervalo=UtilI.askInteger(this,"Intervalo?",(Object) null,5);
        if(intervalo==null) return;
        RedondeoPrecios redondeo=new RedondeoPrecios();
        redondeo.desde=montoMinimo;
        redondeo.intervalo=intervalo;
        rangos.add(redondeo);
        ordenarRangos();
        refrescarTabla();
        actualizarBotones();
    }//GEN-LAST:event_agregarButton

    /**
     * Enters editing (modo 4), which also enables double-click editing in onTablaClick.
     */
    private void onModificar(java.awt.event.ActionEvent e) {//GEN-FIRST:event_modificarButton
        modo=4;
        actualizarBotones();
    }//GEN-LAST:event_modificarButton

    /**
     * Discards local edits by reloading from the service; cargarRangos already sets modo 2 on
     * success. If the reload fails, modo is not 2, so the method returns and the dialog stays in
     * editing with its local list.
     */
    private void onCancelar(java.awt.event.ActionEvent e) {//GEN-FIRST:event_cancelarButton
        cargarRangos();
        if(modo!=2) return;
        modo=2;
        actualizarBotones();
    }//GEN-LAST:event_cancelarButton

    /**
     * An empty list is refused. The whole vector is saved in one call, and on error the dialog
     * stays in editing so the local changes are kept.
     */
    private void onGuardar(java.awt.event.ActionEvent e) {//GEN-FIRST:event_guardarButton
        UtilI.commitEdits(this);
        if(rangos.size()==0) {
            UtilI.showMessage(this,"Debe indicar algún rango");
            return;
        }
        try {
            AppContext.CatalogService.guardarRedondeos(AppContext.Session,rangos);
        } catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        modo=2;
        actualizarBotones();
    }//GEN-LAST:event_guardarButton
    
    /**
     * A double-click edits the selected row only while modo is 4; in any other mode clicks are
     * ignored.
     */
    private void onTablaClick(java.awt.event.MouseEvent e) {
        if(e.getClickCount()==2 && modo==4) {
            modificarRango();
            return;
        }
    }
    
    /**
     * In-place bubble sort. When an adjacent pair is out of order, the right element is inserted
     * before the left one and its old copy, now two places on, is removed. For example, [300, 100]
     * becomes [100, 300, 100] after add(0, 100), then [100, 300] after remove(2). Equal amounts
     * are never swapped.
     */
    public void ordenarRangos() { //orden: "desde" ascendente
        for(int i=1;i<rangos.size();i++){
            for(int j=0;j<rangos.size()-i;j++){
                if(((RedondeoPrecios)rangos.get(j)).desde.compareTo(((RedondeoPrecios)rangos.get(j+1)).desde)>0) {
                    rangos.add(j,rangos.get(j+1));
                    rangos.remove(j+2);
                }
            }
        }
    }
    
        
    
    
    private javax.swing.JButton agregarButton;
    private javax.swing.JButton ayudaButton;
    private javax.swing.JButton cancelarButton;
    private javax.swing.JButton eliminarButton;
    private javax.swing.JLabel etiquetaRedondeos;
    private javax.swing.JButton guardarButton;
    private javax.swing.JButton modificarButton;
    private javax.swing.JButton modificarRangoButton;
    private javax.swing.JPanel panelBotonesEdicion;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelBotonesRango;
    private javax.swing.JScrollPane scrollTabla;
    private javax.swing.JTable tablaRangos;
    // End of variables declaration//GEN-END:variables
    
}
