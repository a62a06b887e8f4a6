/*
 * Shows a client's past prices in a table, filtered by an optional period, by a previously sold
 * product or service and by a code or description text, and returns the row the user confirms as a
 * Price. The constructor fills the filters from its arguments, runs one query through buscar and
 * then shows the window. Each buscar replaces tablaModelo and refills tablaPrecios from it, so
 * table row indices and model rows stay aligned, and confirmarSeleccion relies on that when it
 * reads the selected row. The dialog is its own listener for buttons, checkboxes, mouse and window
 * events, and dispatches on the event source. getSeleccion stays null unless a row is confirmed.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Price;
import facturacion.ent.Product2;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class SeleccionPrecioDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener, WindowListener {
    /**
     * Chosen price. Cancel and window close set it back to null, so a null from getSeleccion means
     * no row was confirmed.
     */
    private Price seleccion=null;
    /**
     * Result of the last successful query. Its rows match tablaPrecios row indices, and
     * confirmarSeleccion reads column 6 as the unit price and column 7 as the discount text.
     */
    private Informe tablaModelo;
    /**
     * Date range sent to the query only while periodoCheck is ticked. cambiarPeriodo replaces it.
     */
    private Periodo periodo = new Periodo(new Fecha(),new Fecha());
    /**
     * Only the id of this Client is used; it carries the client id into every query.
     */
    private Client criterio = new Client();
    /**
     * Stays null until a product is preset or picked. alCambiarProducto refuses to keep
     * productoCheck ticked while it is null, so buscar can read its id.
     */
    private Product2 ventaAnterior = null;
    /**
     * Same rule as ventaAnterior, but for servicioCheck and the service picker.
     */
    private Product2 servicioSeleccionado = null;
    /**
     * Passed unchanged to queryPrices on every search.
     */
    private int tipo=0;
    /**
     * A non-zero medio presets the filter: tipoMedio 0 treats it as a product id, and any other
     * value treats it as a service id. If the name lookup fails, the dialog is disposed and
     * returns before any search or display.
     */
    public SeleccionPrecioDialog(javax.swing.JDialog parent, boolean modal, int clienteId, int medio, int tipo, int tipoMedio){
        super(parent,modal);
        initComponents();
        this.tipo=tipo;
        criterio.id=clienteId;
        if( medio!=0 ){
            if( tipoMedio==0 ){
                //es un producto
                ventaAnterior =new Product2();
                ventaAnterior.id=medio;
                try{
                    ventaAnterior.description=AppContext.CatalogService.getProductName(AppContext.Session,ventaAnterior.id);
                }
                catch(Exception ex){
                    UtilI.showError(this,ex);
                    dispose();
                    return;
                }
                campoProducto.setText(ventaAnterior.description);
                // Ticking the box fires alCambiarProducto, which unticks servicioCheck. The box
                // stays ticked because ventaAnterior is already set.
                productoCheck.setSelected(true);
            }
            else{
                //es un servicio
                servicioSeleccionado = new Product2();
                servicioSeleccionado.id=medio;
                try{
                    servicioSeleccionado.description=AppContext.CatalogService.getProductName(AppContext.Session,servicioSeleccionado.id);
                }
                catch(Exception ex){
                    UtilI.showError(this,ex);
                    dispose();
                    return;
                }
                campoServicio.setText(servicioSeleccionado.description);
                // Mirrors the product case: alCambiarServicio runs and unticks productoCheck.
                servicioCheck.setSelected(true);
            }
        }
//Inicia en 2 anhios antes de la fecha actual
        periodo.fechaIni=UtilFechas.sumarDias(new Fecha(),-730);
        // After going back 730 days, the day is forced to 1 so the range begins on the first day
        // of that month.
        periodo.fechaIni.dia=1;
        periodo.fechaFin=new Fecha();
        campoPeriodo.setText(""+periodo);
        // Registered after initComponents so that every later selection change re-evaluates the
        // Aceptar button.
        tablaPrecios.getSelectionModel().addListSelectionListener(new TablaSeleccionListener2(this));
        buscar();
        // Evaluated after the first search so it reflects the freshly filled table.
        actualizarEstadoAceptar();
        UtilI.showWindow(this);
    }
    /**
     * Package-visible so TablaSeleccionListener2 can call it on each settled selection change.
     */
    final void actualizarEstadoAceptar(){
        aceptarButton.setEnabled( tablaPrecios.getSelectedRow()!=-1 );
    }
    /**
     * Turns the widgets into query arguments. An unticked period gives null, no ticked product or
     * service gives -1, and an unticked or empty code box gives null. For example, with
     * productoCheck ticked and ventaAnterior.id 42, the query receives 42.
     */
    private void buscar(){
        UtilI.commitEdits(this);
        Periodo periodo2=null;
        if( periodoCheck.isSelected() ){
            periodo2=periodo;
        }
        int ventaAnteriorId=-1;
        // Product wins over service if both were ticked, though the item handlers keep them
        // mutually exclusive.
        if( productoCheck.isSelected() ){
            ventaAnteriorId=ventaAnterior.id;
        }
        else if( servicioCheck.isSelected() ){
            ventaAnteriorId=servicioSeleccionado.id;
        }
        String codigo=null;
        if( codigoCheck.isSelected() ){
            // Empty text is sent exactly like an unticked box, as a null code.
            if( campoBusqueda.getText().length()!=0 ){
                codigo=campoBusqueda.getText();
            }
        }
        try{
            // The state of the desc.oficial radio is passed as the final flag.
            tablaModelo = AppContext.DataAccess.queryPrices(AppContext.Session,periodo2,criterio.id,ventaAnteriorId,tipo,codigo,descOficialRadio.isSelected());
        }
        catch(Exception ex){
            UtilI.showError(this,ex);
            // On failure both tablaModelo and the table keep their previous contents, so they stay
            // in sync.
            return;
        }
        // Eight relative column widths handed to fillTable together with the model.
        int[] anchos = new int[]{7,10,9,9,23,24,10,8};
        UtilI.fillTable( tablaPrecios, anchos, tablaModelo );
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        grupoPrecio = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        scrollTabla = new javax.swing.JScrollPane();
        tablaPrecios = new javax.swing.JTable();
        aviso = new javax.swing.JLabel();
        panelBotones = new javax.swing.JPanel();
        aceptarButton = new javax.swing.JButton();
        cancelarButton = new javax.swing.JButton();
        periodoCheck = new javax.swing.JCheckBox();
        codigoCheck = new javax.swing.JCheckBox();
        actualizarButton = new javax.swing.JButton();
        campoPeriodo = new javax.swing.JTextField();
        periodoButton = new javax.swing.JButton();
        descOficialRadio = new javax.swing.JRadioButton();
        descEnDocRadio = new javax.swing.JRadioButton();
        campoBusqueda = new javax.swing.JTextField();
        campoProducto = new javax.swing.JTextField();
        productoButton = new javax.swing.JButton();
        productoCheck = new javax.swing.JCheckBox();
        servicioCheck = new javax.swing.JCheckBox();
        campoServicio = new javax.swing.JTextField();
        servicioButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Selección de Precio");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        tablaPrecios.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        tablaPrecios.addMouseListener(this);

        scrollTabla.setViewportView(tablaPrecios);

        panelPrincipal.add(scrollTabla, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, 684, 153));

        aviso.setForeground(new java.awt.Color(0, 0, 255));
        aviso.setText("->Puede SELECCIONAR VENTA ANTERIOR para usar el mismo PRECIO:");
        panelPrincipal.add(aviso, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(1, 5, 1));

        aceptarButton.setText("Aceptar");
        aceptarButton.addActionListener(this);

        panelBotones.add(aceptarButton);

        cancelarButton.setText("Cancelar");
        cancelarButton.addActionListener(this);

        panelBotones.add(cancelarButton);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 342, 252, 27));

        periodoCheck.setSelected(true);
        periodoCheck.setText("Período");
        panelPrincipal.add(periodoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        codigoCheck.setSelected(true);
        codigoCheck.setText("Código/Desc.");
        codigoCheck.addItemListener(this);

        panelPrincipal.add(codigoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        actualizarButton.setText("Actualizar");
        actualizarButton.addActionListener(this);

        panelPrincipal.add(actualizarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

        campoPeriodo.setEditable(false);
        panelPrincipal.add(campoPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 18, 171, -1));

        periodoButton.setText("...");
        periodoButton.addActionListener(this);

        panelPrincipal.add(periodoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 18, -1, -1));

        grupoPrecio.add(descOficialRadio);
        descOficialRadio.setText("desc.oficial");
        panelPrincipal.add(descOficialRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 99, -1, -1));

        grupoPrecio.add(descEnDocRadio);
        descEnDocRadio.setSelected(true);
        descEnDocRadio.setText("desc.en doc.");
        panelPrincipal.add(descEnDocRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 99, -1, -1));

        campoBusqueda.addActionListener(this);

        panelPrincipal.add(campoBusqueda, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 99, 135, -1));

        campoProducto.setEditable(false);
        panelPrincipal.add(campoProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, 288, -1));

        productoButton.setText("...");
        productoButton.addActionListener(this);

        panelPrincipal.add(productoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 45, -1, -1));

        productoCheck.setText("Producto");
        productoCheck.addItemListener(this);

        panelPrincipal.add(productoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        servicioCheck.setText("Servicio");
        servicioCheck.addItemListener(this);

        panelPrincipal.add(servicioCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        campoServicio.setEditable(false);
        panelPrincipal.add(campoServicio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, 288, -1));

        servicioButton.setText("...");
        servicioButton.addActionListener(this);

        panelPrincipal.add(servicioButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 72, -1, -1));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 720, 378));

        pack();
    }//GEN-END:initComponents
    
    @Override
    public void actionPerformed(ActionEvent evt) {//GEN-FIRST:event_actionPerformed
        if( evt.getSource()==aceptarButton ){
            aceptar(evt);
        }
        else if( evt.getSource()==cancelarButton ){
            cancelar(evt);
        }
        else if( evt.getSource()==periodoButton ){
            cambiarPeriodo(evt);
        }
        else if( evt.getSource()==campoBusqueda ){
            // Pressing Enter in the search field runs a new search.
            buscarPorTexto(evt);
        }
        else if( evt.getSource()==productoButton ){
            cambiarProducto(evt);
        }
        else if( evt.getSource()==servicioButton ){
            cambiarServicio(evt);
        }
        else if( evt.getSource()==actualizarButton ){
            actualizar(evt);
        }

    }//GEN-LAST:event_actionPerformed
    
    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_itemStateChanged
        if( evt.getSource()==codigoCheck ){
            alCambiarCodigo(evt);
        }
        else if( evt.getSource()==productoCheck ){
            alCambiarProducto(evt);
        }
        else if( evt.getSource()==servicioCheck ){
            alCambiarServicio(evt);
        }
    }//GEN-LAST:event_itemStateChanged
    
    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mouseClicked
        if( evt.getSource()==tablaPrecios ){
            alDobleClick(evt);
        }
    }//GEN-LAST:event_mouseClicked
    
    @Override
    public void mouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mouseEntered
    }//GEN-LAST:event_mouseEntered
    
    @Override
    public void mouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mouseExited
    }//GEN-LAST:event_mouseExited
    
    @Override
    public void mousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mousePressed
    }//GEN-LAST:event_mousePressed
    
    @Override
    public void mouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mouseReleased
    }//GEN-LAST:event_mouseReleased
    
    @Override
    public void windowActivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowActivated
    }//GEN-LAST:event_windowActivated
    
    @Override
    public void windowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowClosed
    }//GEN-LAST:event_windowClosed
    
    @Override
    public void windowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowClosing
        if( evt.getSource()==this ){
            cerrar(evt);
        }
    }//GEN-LAST:event_windowClosing
    
    @Override
    public void windowDeactivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowDeactivated
    }//GEN-LAST:event_windowDeactivated
    
    @Override
    public void windowDeiconified(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowDeiconified
    }//GEN-LAST:event_windowDeiconified
    
    @Override
    public void windowIconified(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowIconified
    }//GEN-LAST:event_windowIconified
    
    @Override
    public void windowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_windowOpened
    }//GEN-LAST:event_windowOpened
    
    /**
     * A single click only selects a row; a second click confirms it.
     */
    private void alDobleClick(java.awt.event.MouseEvent evt){
        if( evt.getClickCount()!=2 ){
            return;
        }
        confirmarSeleccion();
    }
    
    private void aceptar(java.awt.event.ActionEvent evt){
        confirmarSeleccion();
    }
    
    /**
     * Builds the Price from the selected row. Column 6 is cast directly to BigDecimal. Column 7 is
     * turned into text and only sets a discount when it starts with "-". A trailing "%" makes it a
     * percent discount, and anything else makes it an amount discount.
     */
    private void confirmarSeleccion(){
        if( tablaPrecios.getSelectedRow()==-1 ){
            return;
        }
        int fila=tablaPrecios.getSelectedRow();
        seleccion=new Price();
        seleccion.unitPrice=(BigDecimal)tablaModelo.get(fila,6);
        String s=""+tablaModelo.get(fila,7);
        
        if( s.startsWith("-") ){
            if( s.endsWith("%") ){
                // Strips the sign and the "%", removes "." thousands separators and turns the
                // decimal comma into a point. For example, "-1.250,5%" becomes 1250.5.
                seleccion.percentDiscount=new BigDecimal(
                    s.substring(1,s.length()-1).replace(".","").replace(",",".")
                );
            }
            else{
                // Only the sign is stripped here. For example, "-15,00" becomes an amountDiscount
                // of 15.00.
                seleccion.amountDiscount=new BigDecimal(
                    s.substring(1,s.length()).replace(".","").replace(",",".")
                );
            }
        }
        setVisible(false);
        dispose();
    }
    
    private void cancelar(java.awt.event.ActionEvent evt){
        // Clearing the field guarantees that a cancelled dialog reports no choice.
        seleccion=null;
        setVisible(false);
        dispose();
    }
    
    public Price getSeleccion(){
        return seleccion;
    }
    
    /**
     * Closing the window is handled exactly like Cancelar.
     */
    private void cerrar(java.awt.event.WindowEvent evt){
        seleccion=null;
        setVisible(false);
        dispose();
    }
    
    /**
     * A null from the period picker means it was cancelled and nothing changes. A new period ticks
     * periodoCheck but runs no search until Actualizar or Enter is used.
     */
    private void cambiarPeriodo(java.awt.event.ActionEvent evt){
        VObtPeriodo dlg2=new VObtPeriodo(this,null,periodo);
        if( dlg2.get()==null ){
            return;
        }
        periodo=dlg2.get();
        campoPeriodo.setText(""+periodo);
        periodoCheck.setSelected(true);
    }
    
    private void buscarPorTexto(java.awt.event.ActionEvent evt){
        buscar();
    }
    
    /**
     * A null result leaves the current product filter untouched. Ticking productoCheck here fires
     * alCambiarProducto, which clears the service filter.
     */
    private void cambiarProducto(java.awt.event.ActionEvent evt){
        ProductSearchDialog dlg2 = new ProductSearchDialog(this,true);
        if( dlg2.getSelectedProduct()==null ){
            return;
        }
        ventaAnterior=dlg2.getSelectedProduct();
        campoProducto.setText(""+ventaAnterior);
        productoCheck.setSelected(true);
    }
    
    /**
     * Runs on every tick change, including those made by code. It unticks the box when no product
     * is chosen, keeps product and service exclusive, and moves focus to the search field when the
     * box ends up unticked.
     */
    private void alCambiarProducto(java.awt.event.ItemEvent evt){
        if( ventaAnterior ==null ){
            productoCheck.setSelected(false);
        }
        if( productoCheck.isSelected() ){
            servicioCheck.setSelected(false);
        }
        else{
            campoBusqueda.requestFocus();
        }
    }
    
    private void alCambiarCodigo(java.awt.event.ItemEvent evt){
        if( codigoCheck.isSelected() ){
            campoBusqueda.requestFocus();
        }
    }
    
    /**
     * Mirror of alCambiarProducto for the service checkbox.
     */
    private void alCambiarServicio(java.awt.event.ItemEvent evt){
        if( servicioSeleccionado==null ){
            servicioCheck.setSelected(false);
        }
        if( servicioCheck.isSelected() ){
            productoCheck.setSelected(false);
        }
        else{
            campoBusqueda.requestFocus();
        }
    }
    
    /**
     * Same flow as cambiarProducto, using the service picker and its getResult.
     */
    private void cambiarServicio(java.awt.event.ActionEvent evt){
        ServiceSearchDialog dlg2=new ServiceSearchDialog(this,true);
        if( dlg2.getResult()==null ){
            return;
        }
        servicioSeleccionado = dlg2.getResult();
        campoServicio.setText(""+servicioSeleccionado);
        servicioCheck.setSelected(true);
    }
    
    private void actualizar(java.awt.event.ActionEvent evt){
        buscar();
    }
    // <editor-fold defaultstate="collapsed" desc=" Generated Variables ">//GEN-BEGIN:variables
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton aceptarButton;
    private javax.swing.JButton actualizarButton;
    private javax.swing.JLabel aviso;
    private javax.swing.JTextField campoBusqueda;
    private javax.swing.JTextField campoPeriodo;
    private javax.swing.JTextField campoProducto;
    private javax.swing.JTextField campoServicio;
    private javax.swing.JButton cancelarButton;
    private javax.swing.JCheckBox codigoCheck;
    private javax.swing.JRadioButton descEnDocRadio;
    private javax.swing.JRadioButton descOficialRadio;
    private javax.swing.ButtonGroup grupoPrecio;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JButton periodoButton;
    private javax.swing.JCheckBox periodoCheck;
    private javax.swing.JButton productoButton;
    private javax.swing.JCheckBox productoCheck;
    private javax.swing.JScrollPane scrollTabla;
    private javax.swing.JButton servicioButton;
    private javax.swing.JCheckBox servicioCheck;
    private javax.swing.JTable tablaPrecios;
    // End of variables declaration//GEN-END:variables
}
