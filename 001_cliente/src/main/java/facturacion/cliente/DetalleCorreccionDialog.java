/*
 * Shows the saved revisions of a cost correction (Correccion) and lets the user draft a new one.
 * Revisions come from AppContext.CatalogService: the latest one on open, then neighbours by number
 * through the < and > buttons. Each load replaces the revision field and redraws the header fields
 * and the detail table through mostrarRevision and cargarDetalles. Starting a new revision reloads
 * the latest one, bumps its number and switches estado to 3, where detail rows can be added,
 * edited, scaled or deleted in memory until guardarActionPerformed sends them to the service.
 * Every change of estado or selection is followed by actualizarEstado, which decides which
 * controls are enabled.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Correccion;
import facturacion.ent.CorrectionDetail;
import facturacion.ent.Product2;
import facturacion.ent.Revision;
import reutil.UtilFechas;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class DetalleCorreccionDialog extends JDialog implements ActionListener, KeyListener, MouseListener {
    // 2: consulta de revisiones, 3: nueva revisión en edición
    private int estado;
    /**
     * When true, the dialog is opened only to draft one revision: actualizarEstado disposes it as
     * soon as estado leaves 3, that is, after Guardar or Cancelar.
     */
    private boolean nuevaRevision = false;
    /**
     * The caller's object; this dialog writes numRevisiones back into it after loading the latest
     * revision and after saving.
     */
    private Correccion correccion;
    /**
     * The revision on screen. Loads replace it, while edits in estado 3 change its detail list in
     * place. It must be non-null before actualizarEstado or cargarDetalles run, since both
     * dereference it.
     */
    private Revision revision;
    private JButton botonNuevaRevision;
    private JButton botonAgregarItem;
    private JButton botonCancelar;
    private JButton botonSiguiente;
    private JButton botonGuardar;
    private JButton botonAnterior;
    private JButton botonOpciones;
    private JButton botonModificar;
    private JLabel etiquetaNumDoc;
    private JLabel etiquetaUsuario;
    private JLabel etiquetaFecha;
    private JLabel etiquetaTipoDoc;
    private JLabel etiquetaRevision;
    private JPanel panelPrincipal;
    private JPanel panelDetalles;
    private JMenuItem itemMultiplicar;
    private JPanel panelBotonesRevision;
    private JPanel panelBotonesDetalles;
    private JPopupMenu menuContextual;
    private JScrollPane panelDesplazable;
    private JTable tablaDetalles;
    private JTextField campoFecha;
    private JTextField campoRevision;
    private JTextField campoNumDoc;
    private JTextField campoTipoDoc;
    private JTextField campoUsuario;

    /** Creates new form DetalleCorreccionDialog */
    public DetalleCorreccionDialog(JDialog padre, boolean modal, Correccion correccion, boolean nuevaRevision) {
        super(padre, modal);
        this.correccion = correccion;
        this.nuevaRevision = nuevaRevision;
        inicializar();
    }

    private void inicializar() {
        initComponents();
        // The listener calls actualizarEstado after each settled selection change, which keeps
        // Modificar and the multiply item in step with the selected row.
        tablaDetalles.getSelectionModel().addListSelectionListener(new OyenteSeleccionDetalles(this));

        campoNumDoc.setText(""+correccion.number);
        // In new-revision mode the dialog goes straight into estado 3. Otherwise it shows the
        // latest revision for browsing, and if that load fails the dialog is disposed before it is
        // ever shown.
        if( nuevaRevision )
            nuevaRevision();
        else {
            if( !cargarRevisionActual() ) {
                dispose();
                return;
            }
            estado = 2;
            actualizarEstado();
        }        
        UtilI.showWindow(this);
    }

    /**
     * Derives the enabled state of each control from estado, the selected row and the revision
     * numbers. Example: with numRevisiones 3, viewing revision 1 enables both < and >. At revision
     * 3 only < stays enabled, and at revision 0 only >.
     */
    final void actualizarEstado() {
        if( nuevaRevision && (estado != 3) ) {
            setVisible(false);
            dispose();
            return;
        }

        // A new revision can be started only while browsing (estado 2) and only when the
        // correction's own estado is 0.
        botonNuevaRevision.setEnabled( estado == 2 && correccion.estado == 0 );
        botonCancelar.setEnabled( estado == 3 || estado == 4 );
        botonGuardar.setEnabled( estado == 3 || estado == 4 );
        panelBotonesDetalles.setVisible( estado == 3 || estado == 4 );

        // getSelectedRow gives -1 when nothing is selected, which keeps Modificar and the multiply
        // item disabled, so their handlers get a real row.
        int indiceSeleccion = tablaDetalles.getSelectedRow();

        botonAgregarItem.setEnabled( estado == 3 );
        botonModificar.setEnabled( (estado == 3) && (indiceSeleccion != -1) );

        botonAnterior.setEnabled( (estado == 2) && (revision.numero > 0) );
        botonSiguiente.setEnabled( (estado == 2) && (revision.numero < correccion.numRevisiones) );

        itemMultiplicar.setEnabled( (estado == 3 || estado == 4) && indiceSeleccion != -1 );

        // sin el permiso 730 solo se permite una nueva revisión con el permiso 731 y una corrección de hoy
        if( estado == 2 && !Permiso.ok(730) && !( Permiso.ok(731) && UtilFechas.esHoy(correccion.date) ) )
            botonNuevaRevision.setEnabled(false);
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Each control is placed at fixed AbsoluteLayout coordinates and registers this dialog as
        // its listener. actionPerformed, keyPressed, mouseClicked and mousePressed then route
        // events by comparing the source with these fields.
        menuContextual = new JPopupMenu();
        itemMultiplicar = new JMenuItem();
        panelPrincipal = new JPanel();
        etiquetaNumDoc = new JLabel();
        campoNumDoc = new JTextField();
        panelDetalles = new JPanel();
        panelDesplazable = new JScrollPane();
        tablaDetalles = new JTable();
        panelBotonesDetalles = new JPanel();
        botonAgregarItem = new JButton();
        botonModificar = new JButton();
        etiquetaRevision = new JLabel();
        campoRevision = new JTextField();
        panelBotonesRevision = new JPanel();
        botonNuevaRevision = new JButton();
        botonGuardar = new JButton();
        botonCancelar = new JButton();
        botonOpciones = new JButton();
        etiquetaUsuario = new JLabel();
        campoUsuario = new JTextField();
        etiquetaFecha = new JLabel();
        campoFecha = new JTextField();
        botonAnterior = new JButton();
        botonSiguiente = new JButton();
        etiquetaTipoDoc = new JLabel();
        campoTipoDoc = new JTextField();

        itemMultiplicar.setText("multiplicar costos por factor...");
        itemMultiplicar.addActionListener(this);

        menuContextual.add(itemMultiplicar);

        // Closing the window disposes it without calling guardarActionPerformed, so an unsaved
        // draft is dropped.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Correcci\u00f3n Detalles de Correcci\u00f3n de Costo");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        etiquetaNumDoc.setFont(new java.awt.Font("Tahoma", 1, 12));
        etiquetaNumDoc.setText("N\u00b0 Doc");
        panelPrincipal.add(etiquetaNumDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 9, -1, -1));

        campoNumDoc.setEditable(false);
        panelPrincipal.add(campoNumDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 27, 72, -1));

        panelDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelDetalles.setLayout(new BorderLayout());

        // An empty starting model; cargarDetalles replaces the contents through UtilI.fillTable.
        tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        tablaDetalles.addKeyListener(this);
        tablaDetalles.addMouseListener(this);

        panelDesplazable.setViewportView(tablaDetalles);

        panelDetalles.add(panelDesplazable, BorderLayout.CENTER);

        panelBotonesDetalles.setLayout(new FlowLayout(FlowLayout.RIGHT));

        botonAgregarItem.setText("Agregar");
        botonAgregarItem.addActionListener(this);

        panelBotonesDetalles.add(botonAgregarItem);

        botonModificar.setText("Modificar");
        botonModificar.addActionListener(this);

        panelBotonesDetalles.add(botonModificar);

        panelDetalles.add(panelBotonesDetalles, BorderLayout.SOUTH);

        panelPrincipal.add(panelDetalles, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, 774, 234));

        etiquetaRevision.setFont(new java.awt.Font("Tahoma", 1, 12));
        etiquetaRevision.setText("N\u00b0 Revisi\u00f3n");
        panelPrincipal.add(etiquetaRevision, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 9, -1, -1));

        campoRevision.setEditable(false);
        panelPrincipal.add(campoRevision, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 27, 72, -1));

        panelBotonesRevision.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        botonNuevaRevision.setText("Agregar");
        botonNuevaRevision.addActionListener(this);

        panelBotonesRevision.add(botonNuevaRevision);

        botonGuardar.setText("Guardar");
        botonGuardar.addActionListener(this);

        panelBotonesRevision.add(botonGuardar);

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);

        panelBotonesRevision.add(botonCancelar);

        botonOpciones.setText("...");
        // The options button listens for mouse presses, not actions, so the popup menu can open at
        // the press point.
        botonOpciones.addMouseListener(this);

        panelBotonesRevision.add(botonOpciones);

        panelPrincipal.add(panelBotonesRevision, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 360, 603, 27));

        etiquetaUsuario.setText("Usuario");
        panelPrincipal.add(etiquetaUsuario, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 315, -1, -1));

        campoUsuario.setEditable(false);
        panelPrincipal.add(campoUsuario, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 315, 99, -1));

        etiquetaFecha.setFont(new java.awt.Font("Tahoma", 1, 12));
        etiquetaFecha.setText("Fecha");
        panelPrincipal.add(etiquetaFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 9, -1, -1));

        campoFecha.setEditable(false);
        panelPrincipal.add(campoFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 27, 90, -1));

        botonAnterior.setText("<");
        botonAnterior.addActionListener(this);

        panelPrincipal.add(botonAnterior, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 27, -1, -1));

        botonSiguiente.setText(">");
        botonSiguiente.addActionListener(this);

        panelPrincipal.add(botonSiguiente, new org.netbeans.lib.awtextra.AbsoluteConstraints(738, 27, -1, -1));

        etiquetaTipoDoc.setFont(new java.awt.Font("Tahoma", 1, 12));
        etiquetaTipoDoc.setText("Tipo Doc");
        panelPrincipal.add(etiquetaTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        campoTipoDoc.setEditable(false);
        campoTipoDoc.setText("Correcci\u00f3n de Costo");
        panelPrincipal.add(campoTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 144, -1));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 396));

        pack();
    }//GEN-END:initComponents

    /**
     * One entry point for all buttons and the multiply menu item. Events reach their handler by
     * source identity, and any other source is ignored.
     */
    public void actionPerformed(ActionEvent ev) {
        if( ev.getSource() == botonNuevaRevision )
            nuevaRevisionActionPerformed(ev);
        else if( ev.getSource() == botonGuardar )
            guardarActionPerformed(ev);
        else if( ev.getSource() == botonCancelar )
            cancelarActionPerformed(ev);
        else if( ev.getSource() == botonAnterior )
            anteriorActionPerformed(ev);
        else if( ev.getSource() == botonSiguiente )
            siguienteActionPerformed(ev);
        else if( ev.getSource() == itemMultiplicar )
            multiplicarActionPerformed(ev);
        else if( ev.getSource() == botonAgregarItem )
            agregarItemActionPerformed(ev);
        else if( ev.getSource() == botonModificar )
            modificarActionPerformed(ev);
    }

    /**
     * Only key presses on the detail table are handled.
     */
    public void keyPressed(KeyEvent ev) {
        if( ev.getSource() == tablaDetalles )
            tablaDetallesKeyPressed(ev);
    }

    public void keyReleased(KeyEvent ev) {
    }

    public void keyTyped(KeyEvent ev) {
    }

    /**
     * Clicks on the table are forwarded here, and tablaDetallesMouseClicked keeps only double
     * clicks.
     */
    public void mouseClicked(MouseEvent ev) {
        if( ev.getSource() == tablaDetalles )
            tablaDetallesMouseClicked(ev);
    }

    public void mouseEntered(MouseEvent ev) {
    }

    public void mouseExited(MouseEvent ev) {
    }

    public void mousePressed(MouseEvent ev) {
        if( ev.getSource() == botonOpciones )
            botonOpcionesMousePressed(ev);
    }

    public void mouseReleased(MouseEvent ev) {
    }

//--------------------------------------------------------------
    private void cargarDetalles() {
        // Rebuilds the detail table from revision.getDetalles(), one row per detail in list order.
        // Code and description are looked up per product through the catalog service. Row i
        // therefore stands for detail i, which the edit handlers rely on when they index the list
        // with the selected row.
        String columnas[] = { "Código", "Descripción", "Costo U. Neto" };
        Informe listado = new Informe(columnas);
        // Column 2, the unit cost, is formatted as a figure.
        listado.formatearCifras(new int[] { 2 });
        Vector detalles = revision.getDetalles();
        for( int i = 0; i < detalles.size(); i++ ) {
            Vector fila = new Vector();
            CorrectionDetail item = (CorrectionDetail) detalles.get(i);
            String codigo;
            String nombre;
            try {
                // There are two service calls per detail. If either throws, the error is shown and
                // the method returns before fillTable, so the table keeps its previous rows.
                codigo = AppContext.CatalogService.getProductCode(AppContext.Session, item.productId);
                nombre = AppContext.CatalogService.getProductDescription(AppContext.Session, item.productId);
            } catch(Exception ex) { UtilI.showError(this, ex); return; }
            fila.add(codigo);
            fila.add(nombre);
            fila.add(item.costoUnitario);
            listado.agregarFila(fila);
        }
        int anchos[] = { 15, 75, 10 };
        UtilI.fillTable(tablaDetalles, anchos, listado);
    }

    private boolean cargarRevisionActual() {
        Revision revision;
        try {
            // Fetches the newest revision of this correction. Its number is then stored as the
            // revision count, which is the upper bound for the > button in actualizarEstado.
            revision = AppContext.CatalogService.getUltimaRevision(AppContext.Session, (long) correccion.number);
        } catch(Exception ex) { UtilI.showError(this, ex); return false; }
        this.revision = revision;
        correccion.numRevisiones = revision.numero;
        mostrarRevision();
        return true;
    }

    private boolean cargarRevision(int num_revision) {
        Revision revision;
        try {
            // Fetches one revision by number, and a null result is reported as a missing revision.
            // On both failure paths the previously shown revision stays in the field.
            revision = AppContext.CatalogService.getRevisionCorreccion(AppContext.Session, correccion.number, num_revision);
        } catch(Exception ex) { UtilI.showError(this, ex); return false; }
        if( revision == null ) {
            UtilI.showMessage(this, "NO EXISTE Revisión N°"+num_revision);
            return false;
        }
        this.revision = revision;
        mostrarRevision();
        return true;
    }

    private void recargarDetalles() {
        // Re-enables every component of the dialog before the table is filled.
        UtilI.enableComponents(this, true);
        cargarDetalles();
    }

    private void mostrarRevision() {
        recargarDetalles();
        // A revision with id 0 gets only the table, and the header fields keep whatever they
        // showed before.
        if( revision.id == 0 )
            return;
        campoTipoDoc.setText( "Corrección de Costo" );
        campoNumDoc.setText(""+correccion.number);
        campoFecha.setText(""+revision.fecha);
        // Revision number 0 shows N/A; any higher number is shown as is.
        campoRevision.setText("N/A");
        if( revision.numero > 0 ) 
            campoRevision.setText(""+revision.numero);
        // A null user leaves the previous user text in place.
        if( revision.usuario != null )
            campoUsuario.setText(revision.usuario);
        // cargarDetalles runs a second time here, after the run made by recargarDetalles.
        refrescarTabla();
    }

    private void refrescarTabla() {
        cargarDetalles();
    }

    private void guardarActionPerformed(ActionEvent ev) {
        // Pushes any pending edit in the dialog's components into their values before the revision
        // is sent.
        UtilI.commitEdits(this);
        try {
            // The service returns the stored revision number, which replaces the locally bumped
            // one and becomes the new revision count. If the call throws, estado stays 3, so the
            // draft can be saved again or cancelled.
            revision.numero = AppContext.CatalogService.guardarRevision(AppContext.Session, revision);
        } catch(Exception ex) { UtilI.showError(this, ex); return; }
        if( revision.numero > 0 )
            campoRevision.setText(""+revision.numero);
        correccion.numRevisiones = revision.numero;
        estado = 2;
        // In new-revision mode this call disposes the dialog, because estado is no longer 3.
        actualizarEstado();
    }

    private void cancelarActionPerformed(ActionEvent ev) {
        // Drops the draft by replacing revision with a fresh load of the latest saved revision.
        cargarRevisionActual();
        estado = 2;
        actualizarEstado();
    }

    private void tablaDetallesKeyPressed(KeyEvent ev) {
        // Deleting rows is allowed only in the edit states.
        if( !(estado == 3 || estado == 4) )
            return;
        if( ev.getKeyCode() != 127 ) // delete
            return;

        // Only the first selected row is removed, even when several rows are selected.
        int indiceSeleccion = tablaDetalles.getSelectedRow();
        if( indiceSeleccion == -1 )
            return;

        // The table is rebuilt so rows stay aligned with the detail list.
        revision.quitarDetalle(indiceSeleccion);
        cargarDetalles();
        actualizarEstado();
    }

    private void tablaDetallesMouseClicked(MouseEvent ev) {
        // A double click on a row opens that product's detail dialog in any estado, including
        // plain browsing.
        if( ev.getClickCount() != 2 )
            return;
        int indiceSeleccion = tablaDetalles.getSelectedRow();
        if( indiceSeleccion == -1 )
            return;
        CorrectionDetail item = (CorrectionDetail) revision.detalles.get(indiceSeleccion);
        new ProductDetailDialog(this, false, item.productId);
    }

//--------------------------------------------------------------
    private void nuevaRevisionActionPerformed(ActionEvent ev) {
        nuevaRevision();
    }

    private void anteriorActionPerformed(ActionEvent ev) {
        // The button is enabled only when numero is above 0, so the requested number is at least
        // 0. If the load fails, the current revision stays on screen.
        cargarRevision(revision.numero-1);
        estado = 2;
        actualizarEstado();
    }

    private void siguienteActionPerformed(ActionEvent ev) {
        // Enabled only while numero is below numRevisiones, so the target never passes the newest
        // revision number.
        cargarRevision(revision.numero+1);
        estado = 2;
        actualizarEstado();
    }

    private void botonOpcionesMousePressed(MouseEvent ev) {
        // Opens the popup with the multiply item at the press point on the button.
        menuContextual.show(ev.getComponent(), ev.getX(), ev.getY());
    }

    private void multiplicarActionPerformed(ActionEvent ev) {
        // A null answer leaves every detail unchanged.
        BigDecimal valor = UtilI.askDecimal(this, "Factor?", null, 0L, false, 2);
        if( valor == null )
            return;
        // Every selected row is scaled, not just the first.
        int indiceSeleccion[] = tablaDetalles.getSelectedRows();
        for( int i = 0; i < indiceSeleccion.length; i++ ) {
            int indiceActual = indiceSeleccion[i];
            CorrectionDetail detalle = (CorrectionDetail) revision.detalles.get(indiceActual);
            // Both unit and total cost are multiplied, then passed through Util.round with 6.
            // Example: a unit cost of 250.00 times a factor of 1.10 gives 275.0000 before
            // rounding.
            detalle.costoUnitario = detalle.costoUnitario.multiply(valor);            
            detalle.costoTotal = detalle.costoTotal.multiply(valor);
            detalle.costoUnitario = Util.round(detalle.costoUnitario, 6);
            detalle.costoTotal = Util.round(detalle.costoTotal, 6);
        }
        cargarDetalles();
        actualizarEstado();
    }

    private void agregarItemActionPerformed(ActionEvent ev) {
        // A null product means none was chosen, and nothing is added.
        ProductSearchDialog pantalla = new ProductSearchDialog(this, true);
        if( pantalla.getSelectedProduct() == null )
            return;
        Product2 producto = pantalla.getSelectedProduct();

        // No puede repetir códigos
        if( Util.estaAqui(producto.id, revision.getIdsProductos()) ) {
            UtilI.showWarning(this, "YA ESTÁ AGREGADO");
            return;
        }
        // Agrega los datos del producto seleccionado por el usuario
        CorrectionDetail detalle = new CorrectionDetail();
        detalle.productId = producto.id;

        // A null cost returns before agregarDetalle, so no half-filled detail enters the revision.
        // costoTotal is not set here.
        detalle.costoUnitario = UtilI.askDecimal(this, "Costo U. Neto?", null, 1L, true, 6);
        if( detalle.costoUnitario == null )
            return;
        revision.agregarDetalle(detalle);
        cargarDetalles();
        actualizarEstado();
        // Focus goes back to Agregar after the table is rebuilt.
        botonAgregarItem.requestFocus();
    }

    private void modificarActionPerformed(ActionEvent ev) {
        // Modificar is enabled only in estado 3 with a selected row, so indiceSeleccion is not -1
        // here.
        int indiceSeleccion = tablaDetalles.getSelectedRow();
        CorrectionDetail detalle = (CorrectionDetail) revision.getDetalles().get(indiceSeleccion);

        // The prompt starts from the current unit cost. Only costoUnitario is replaced; costoTotal
        // keeps its value.
        BigDecimal valor = UtilI.askDecimal(this, "Costo U. Neto?", Util.formatPlain(detalle.costoUnitario), 1L, true, 6);
        if( valor == null )
            return;
        detalle.costoUnitario = valor;
        cargarDetalles();
        actualizarEstado();
    }

//--------------------------------------------------------------
    private boolean nuevaRevision() {
        // A new revision starts from the latest saved one: it is reloaded from the service,
        // numbered one above it (latest 3 gives 4) and stamped with the session user, and it stays
        // local until Guardar. If the reload fails, nothing changes and false is returned.
        if( !cargarRevisionActual() )
            return false;
        revision.numero++;
        campoRevision.setText(""+revision.numero);
        campoUsuario.setText(AppContext.Session.nick);
        estado = 3;
        actualizarEstado();
        return true;
    }

}
