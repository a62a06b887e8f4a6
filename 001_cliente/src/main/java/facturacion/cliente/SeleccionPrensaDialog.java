/*
 * Lets the user pick a press entry from a list filtered by status and by part of its name, or
 * create a new one, and exposes the choice through getResultado. cargarDatos fetches the full list
 * for the chosen status into datos, and llenarTabla rebuilds the table from datos using the
 * current search text, keeping each row's id as a hidden extra under "Id". Confirming resolves
 * that id through CatalogService.getPress. Keyboard use runs from the search field (Down enters
 * the table) to the table (Enter confirms). resultado is assigned only right before the dialog
 * closes, so it stays null after cancel or window close.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemLista;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SeleccionPrensaDialog extends javax.swing.JDialog implements ActionListener,ItemListener,KeyListener,MouseListener,WindowListener {
    /**
     * Set only by confirmarSeleccion or agregarNueva, each time immediately before disposing.
     */
    private Object resultado;
    /**
     * Raw Vector that llenarTabla iterates as ItemLista. It starts empty so that a rebuild before
     * any load gives an empty table.
     */
    private Vector datos=new Vector();
    /**
     * Null until the first llenarTabla. Its rows match tablaResultados row indices and carry the
     * ids that confirmarSeleccion needs.
     */
    private Informe modelo=null;
    public SeleccionPrensaDialog(javax.swing.JDialog parent, boolean modal){
        super(parent,modal);
        inicializarDialogo();
    }
    
    /**
     * Order matters: components first, then the selection and document listeners, the data load
     * and the button state, and focus goes to the search field just before the window is shown.
     */
    private void inicializarDialogo(){
        initComponents();
        tablaResultados.getSelectionModel().addListSelectionListener(new SeleccionPrensaListener(this));
        campoBusqueda.getDocument().addDocumentListener(new SearchDocumentListener(this));
        cargarDatos();
        actualizarBotones();
        campoBusqueda.requestFocus();
        UtilI.showWindow(this);
    }
    
    /**
     * Package-visible for SeleccionPrensaListener. Aceptar needs a selected row. Agregar Nueva is
     * disabled when Permiso.ok rejects code 821, and nothing here enables it again.
     */
    final void actualizarBotones(){
        aceptarButton.setEnabled(tablaResultados.getSelectedRow()!=-1);
        if( !Permiso.ok(821) ){
            nuevoButton.setEnabled(false);
        }
    }
    
    private void cargarDatos(){
        // Active is the default. The grupoFiltro radio group lets only one of the three radios be
        // selected.
        int tipo=DocumentTypes.ACTIVE;
        if( inactivasRadio.isSelected() ){
            tipo=DocumentTypes.INACTIVE;
        }
        else if( ambasRadio.isSelected() ){
            tipo=DocumentTypes.BOTH;
        }
        try{
            datos=AppContext.CatalogService.findItems(AppContext.Session,tipo);
        }
        catch(Exception ex){
            UtilI.showError(this,ex);
            // On failure the previous datos and table are kept as they were.
            return;
        }
        llenarTabla();
    }
    
    /**
     * Package-visible. It rebuilds the single-column model from datos using the current search
     * text, so it can run again at any time without another fetch.
     */
    final void llenarTabla(){
        String[] s=new String[]{"Nombre"};
        modelo=new Informe(s);
        String filtro;
        try{
            // Reading the whole document text can throw, and a failure leaves the previous table
            // in place.
            filtro=campoBusqueda.getDocument().getText(0,campoBusqueda.getDocument().getLength());
        }
        catch( Exception ex ){
            UtilI.showError(this,ex);
            return;
        }
        // The filter is normalised with Util.formatearMay before being tested against each name.
        filtro=Util.formatearMay(Util.formatearMay(filtro));
        for( ItemLista item : (Vector<ItemLista>)datos ){
            boolean coincide=false;
            if( Util.matches(filtro,item.name) ){
                coincide=true;
            }
            if( coincide ){
                // Each row holds the name and then the id. Column 1 is handed to pasarAExtra under
                // "Id", the same key that confirmarSeleccion reads with getExtraInt.
                Vector linea=new Vector();
                linea.add( item.name );
                linea.add( item.id );
                modelo.agregarFila(linea);
            }
        }
        modelo.pasarAExtra(1,"Id");
        // One width for the single visible Nombre column.
        int[] anchos=new int[]{100};
        UtilI.fillTable( tablaResultados, anchos, modelo );
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        grupoFiltro = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        cancelarButton = new javax.swing.JButton();
        aceptarButton = new javax.swing.JButton();
        nuevoButton = new javax.swing.JButton();
        etiquetaLista = new javax.swing.JLabel();
        campoBusqueda = new javax.swing.JTextField();
        etiquetaBusqueda = new javax.swing.JLabel();
        panelContenedor = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        activasRadio = new javax.swing.JRadioButton();
        inactivasRadio = new javax.swing.JRadioButton();
        ambasRadio = new javax.swing.JRadioButton();
        scrollTabla = new javax.swing.JScrollPane();
        tablaResultados = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Prensa");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelarButton.setText("Cancelar");
        cancelarButton.addActionListener(this);

        panelPrincipal.add(cancelarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 468, -1, -1));

        aceptarButton.setText("Aceptar");
        aceptarButton.addActionListener(this);

        panelPrincipal.add(aceptarButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 468, -1, -1));

        nuevoButton.setText("Agregar Nueva");
        nuevoButton.addActionListener(this);

        panelPrincipal.add(nuevoButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        etiquetaLista.setText("o seleccione de la lista :");
        panelPrincipal.add(etiquetaLista, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        campoBusqueda.addActionListener(this);
        // Key events here drive alPresionarAbajo. The document listener added in
        // inicializarDialogo is registered separately.
        campoBusqueda.addKeyListener(this);

        panelPrincipal.add(campoBusqueda, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        etiquetaBusqueda.setText("Busque por parte del nombre :");
        panelPrincipal.add(etiquetaBusqueda, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        panelContenedor.setLayout(new java.awt.FlowLayout(2, 5, 1));

        panelOpciones.setLayout(new java.awt.FlowLayout(1, 5, 1));

        grupoFiltro.add(activasRadio);
        activasRadio.setSelected(true);
        activasRadio.setText("Activas");
        activasRadio.addItemListener(this);

        panelOpciones.add(activasRadio);

        grupoFiltro.add(inactivasRadio);
        inactivasRadio.setText("Inactivas");
        inactivasRadio.addItemListener(this);

        panelOpciones.add(inactivasRadio);

        grupoFiltro.add(ambasRadio);
        ambasRadio.setText("Ambas");
        ambasRadio.addItemListener(this);

        panelOpciones.add(ambasRadio);

        panelContenedor.add(panelOpciones);

        panelPrincipal.add(panelContenedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 432, 351, -1));

        tablaResultados.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descripción", "Stock"
            }
        ));
        // Key presses in the table go to alPresionarEnter.
        tablaResultados.addKeyListener(this);
        tablaResultados.addMouseListener(this);

        scrollTabla.setViewportView(tablaResultados);

        panelPrincipal.add(scrollTabla, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 414, 351));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 450, 504));

        pack();
    }//GEN-END:initComponents
    
    @Override
    public void actionPerformed(ActionEvent evt) {//GEN-FIRST:event_actionPerformed
        if( evt.getSource()==cancelarButton ){
            cancelar(evt);
        }
        else if( evt.getSource()==aceptarButton ){
            aceptar(evt);
        }
        else if( evt.getSource()==nuevoButton ){
            agregarNueva(evt);
        }
        else if( evt.getSource()==campoBusqueda ){
            alEscribirBusqueda(evt);
        }
        
    }//GEN-LAST:event_actionPerformed
    
    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_itemStateChanged
        if( evt.getSource()==activasRadio ){
            alCambiarActivas(evt);
        }
        else if( evt.getSource()==inactivasRadio ){
            alCambiarInactivas(evt);
        }
        else if( evt.getSource()==ambasRadio ){
            alCambiarAmbas(evt);
        }
    }//GEN-LAST:event_itemStateChanged
    
    @Override
    public void keyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_keyPressed
        // Down in the search field moves into the table, and Enter in the table confirms.
        if( evt.getSource()==campoBusqueda ){
            alPresionarAbajo(evt);
        }
        else if( evt.getSource()==tablaResultados ){
            alPresionarEnter(evt);
        }
    }//GEN-LAST:event_keyPressed
    
    @Override
    public void keyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_keyReleased
    }//GEN-LAST:event_keyReleased
    
    @Override
    public void keyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_keyTyped
    }//GEN-LAST:event_keyTyped
    
    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mouseClicked
        if( evt.getSource()==tablaResultados ){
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
    
    private void alDobleClick(java.awt.event.MouseEvent evt){
        if( evt.getClickCount()!=2 ){
            return;
        }
        confirmarSeleccion();
    }
    
    /**
     * Only Enter on a selected row confirms; any other key is ignored.
     */
    private void alPresionarEnter(java.awt.event.KeyEvent evt){
        if( evt.getKeyCode()!=KeyEvent.VK_ENTER ){
            return;
        }
        if( tablaResultados.getSelectedRow()==-1 ){
            return;
        }
        confirmarSeleccion();
    }
    
    /**
     * Switching radios fires one event for the radio being deselected and one for the radio being
     * selected. The isSelected guard makes sure the reload runs only once per switch.
     */
    private void alCambiarAmbas(java.awt.event.ItemEvent evt){
        if( ambasRadio.isSelected() ){
            cargarDatos();
            actualizarBotones();
            campoBusqueda.requestFocus();
        }
    }
    
    /**
     * Same guard as alCambiarAmbas, for the inactive filter.
     */
    private void alCambiarInactivas(java.awt.event.ItemEvent evt){
        if( inactivasRadio.isSelected() ){
            cargarDatos();
            actualizarBotones();
            campoBusqueda.requestFocus();
        }
    }
    
    /**
     * Same guard as alCambiarAmbas, for the active filter.
     */
    private void alCambiarActivas(java.awt.event.ItemEvent evt){
        if( activasRadio.isSelected() ){
            cargarDatos();
            actualizarBotones();
            campoBusqueda.requestFocus();
        }
    }
    
    /**
     * With no selection it selects the first row, if there is one. Otherwise it moves down one row
     * and stops at the last: with 3 rows and row 2 selected, the selection stays on row 2. Focus
     * then moves to the table so the next Enter reaches alPresionarEnter.
     */
    private void alPresionarAbajo(java.awt.event.KeyEvent evt){
        if( evt.getKeyCode()!=KeyEvent.VK_DOWN ){
            return;
        }
        int fila=tablaResultados.getSelectedRow();
        if( fila==-1 ){
            if( modelo!=null && modelo.size()>0 ){
                tablaResultados.setRowSelectionInterval(0,0);
            }
        }
        else{
            if( fila<modelo.size()-1 ){
                tablaResultados.setRowSelectionInterval(fila+1,fila+1);
            }
        }
        tablaResultados.requestFocus();
    }
    
    /**
     * Looks up the hidden id of the selected row and fetches the full press. If the fetch fails,
     * an error is shown and the dialog stays open with resultado unchanged.
     */
    private void confirmarSeleccion(){
        int fila=tablaResultados.getSelectedRow();
        if( fila==-1 ){
            return;
        }
        int idx=modelo.getExtraInt(fila,"Id");
        try{
            resultado=AppContext.CatalogService.getPress(AppContext.Session,idx);
        }
        catch( Exception ex ){
            UtilI.showError(this,ex);
            return;
        }
        setVisible(false);
        dispose();
    }
    
    private void alEscribirBusqueda(java.awt.event.ActionEvent evt){
        return;
    }
    
    /**
     * A null from PressDialog means nothing was created, so this dialog stays open. Otherwise the
     * new entry becomes the result and the dialog closes.
     */
    private void agregarNueva(java.awt.event.ActionEvent evt){
        PressDialog dlg=new PressDialog(this,true,-1,true);
        if( dlg.getResult()==null ){
            return;
        }
        resultado=dlg.getResult();
        setVisible(false);
        dispose();
    }
    
    private void aceptar(java.awt.event.ActionEvent evt){
        confirmarSeleccion();
    }
    
    /**
     * resultado is not cleared here, but it is still null because it is only assigned right before
     * a closing confirm.
     */
    private void cancelar(java.awt.event.ActionEvent evt){
        setVisible(false);
        dispose();
    }
    
    public Object getResultado(){
        return resultado;
    }
    
    /**
     * Closing the window behaves exactly like Cancelar.
     */
    private void cerrar(java.awt.event.WindowEvent evt){
        setVisible(false);
        dispose();
    }
    // <editor-fold defaultstate="collapsed" desc=" Generated Variables ">//GEN-BEGIN:variables
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton activasRadio;
    private javax.swing.JButton aceptarButton;
    private javax.swing.JRadioButton ambasRadio;
    private javax.swing.JTextField campoBusqueda;
    private javax.swing.JButton cancelarButton;
    private javax.swing.JLabel etiquetaBusqueda;
    private javax.swing.JLabel etiquetaLista;
    private javax.swing.JRadioButton inactivasRadio;
    private javax.swing.ButtonGroup grupoFiltro;
    private javax.swing.JButton nuevoButton;
    private javax.swing.JPanel panelContenedor;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JScrollPane scrollTabla;
    private javax.swing.JTable tablaResultados;
    // End of variables declaration//GEN-END:variables
    
}
