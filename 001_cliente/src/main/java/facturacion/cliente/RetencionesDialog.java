/*
 * Shows and edits the withholdings (retenciones) of an invoice, working on documento.copy().
 * Agregar picks a withholding type in RetentionSelectDialog, sets its value in
 * RetentionValueDialog and appends it to the copy's withholdings, and Eliminar removes the
 * selected one. After each change cargarTabla rebuilds the table and actualizarEstado refreshes
 * the buttons. Only Aceptar publishes the edited list through getResultado; Cancelar or closing
 * the window leaves the result null.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.ent.Invoice;
import facturacion.ent.Retencion;
import facturacion.ent.Retention;
import reutil.Informe;
import reutil.UtilI;

public class RetencionesDialog extends JDialog implements ActionListener, WindowListener {
    /**
     * The working copy that all additions and removals go to.
     */
    private Invoice detalleDocumento;
    private Invoice documento;
    // modo 2: solo consulta, no se pueden agregar ni eliminar retenciones
    private int modo;

    /**
     * Stays null unless Aceptar is pressed, and then holds the copy's withholdings Vector itself.
     */
    private Vector resultado = null;
    private JButton botonAceptar;
    private JButton botonAgregar;
    private JButton botonCancelar;
    private JButton botonEliminar;
    private ButtonGroup grupoBotones;
    private JLabel etiquetaIvaTotal;
    private JLabel etiquetaMoneda;
    private JPanel panelPrincipal;
    private JPanel panelBotones;
    private JPanel panelInferior;
    private JPanel panelDetalle;
    private JPanel panelBotonesDetalle;
    private JScrollPane panelDesplazable;
    private JTable tablaRetenciones;
    private JTextField campoIvaTotal;

    /** Creates new form RetencionesDialog */
    public RetencionesDialog(JDialog padre, boolean modal, Invoice documento, int modo) {
        super(padre, modal);
        // initComponents must come first because it creates the table and text field used below.
        // The selection listener is added after the first fill, and actualizarEstado then sets the
        // starting button states.
        initComponents();
        this.modo = modo;
        this.documento = documento;
        detalleDocumento = documento.copy();
        // Shows the document's total VAT.
        campoIvaTotal.setText(String.valueOf(detalleDocumento.totals.vat));
        cargarTabla();
        tablaRetenciones.getSelectionModel().addListSelectionListener(new OyenteSeleccionRetenciones(this));
        actualizarEstado();
        UtilI.showWindow(this);
    }

    private void cargarTabla() {
        // Rebuilds the table from scratch out of the copy's withholdings, one row per entry in
        // list order. Row i is therefore withholding i, which eliminarActionPerformed relies on.
        Informe listado = new Informe();
        for( int i = 0; i < detalleDocumento.totals.withholdings.size(); i++ ) {
            Retencion detalle = (Retencion) detalleDocumento.totals.withholdings.get(i);
            BigDecimal valorMostrar = null;
            // The rate is shown only when it is positive. Example: a rate of 19 shows 19, while a
            // rate of 0 leaves the Tasa cell null.
            if( detalle.rate.compareTo(BigDecimal.ZERO) >0 )
                valorMostrar = detalle.rate;
            // The $ IVA total column gets an empty string on every row.
            listado.agregarComoFila(new Object[] { detalle.codigoSii, detalle.name, "", valorMostrar, detalle.amount } );
        }
        String titulos[] = new String[] { "Código SII", "Nombre", "$ IVA total", "Tasa(%)", "$ IVA ret." };
        listado.setTitulosColumnas(titulos);
        // Columns 2, 3 and 4 are formatted as figures.
        listado.formatearCifras(new int[] { 2,3,4 });
        int anchos[] = new int[] { 12, 52, 14, 10, 12 };        
        UtilI.fillTable(tablaRetenciones, anchos, listado);
    }

    /**
     * In modo 2 both Agregar and Eliminar are disabled. Otherwise Eliminar also needs a selected
     * row, which guarantees a valid index in eliminarActionPerformed.
     */
    final void actualizarEstado() {
        int indiceSeleccion = tablaRetenciones.getSelectedRow();
        botonAgregar.setEnabled((modo != 2) );
        botonEliminar.setEnabled( (modo != 2) && (indiceSeleccion != -1) );
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Each control sits at a fixed AbsoluteLayout position, and this dialog is registered as
        // both the action and the window listener.
        grupoBotones = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelBotones = new JPanel();
        botonAceptar = new JButton();
        botonCancelar = new JButton();
        panelDetalle = new JPanel();
        panelDesplazable = new JScrollPane();
        tablaRetenciones = new JTable();
        panelInferior = new JPanel();
        panelBotonesDetalle = new JPanel();
        botonAgregar = new JButton();
        botonEliminar = new JButton();
        etiquetaIvaTotal = new JLabel();
        campoIvaTotal = new JTextField();
        etiquetaMoneda = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Retención(es) en el documento");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));

        botonAceptar.setText("Aceptar");
        botonAceptar.addActionListener(this);

        panelBotones.add(botonAceptar);

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);

        panelBotones.add(botonCancelar);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 243, 630, 36));

        panelDetalle.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Retención(es) en el documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelDetalle.setLayout(new BorderLayout());

        // A starting model that cargarTabla replaces through UtilI.fillTable during construction.
        tablaRetenciones.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        panelDesplazable.setViewportView(tablaRetenciones);
        panelDetalle.add(panelDesplazable, BorderLayout.CENTER);

        panelInferior.setLayout(new BorderLayout());

        panelBotonesDetalle.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

        botonAgregar.setText("Agregar");
        botonAgregar.addActionListener(this);

        panelBotonesDetalle.add(botonAgregar);

        botonEliminar.setText("Eliminar");
        botonEliminar.addActionListener(this);

        panelBotonesDetalle.add(botonEliminar);

        panelInferior.add(panelBotonesDetalle, BorderLayout.WEST);

        panelDetalle.add(panelInferior, BorderLayout.SOUTH);

        panelPrincipal.add(panelDetalle, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 54, 612, 162));

        etiquetaIvaTotal.setText("IVA Total");
        panelPrincipal.add(etiquetaIvaTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 18, -1, -1));

        campoIvaTotal.setEditable(false);
        panelPrincipal.add(campoIvaTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 18, 81, -1));

        etiquetaMoneda.setText("$");
        panelPrincipal.add(etiquetaMoneda, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 18, -1, -1));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 630, 279));

        pack();
    }//GEN-END:initComponents

    /**
     * Dispatches each button by event source identity.
     */
    public void actionPerformed(ActionEvent ev) {
        if( ev.getSource() == botonAceptar )
            aceptarActionPerformed(ev);
        else if( ev.getSource() == botonCancelar )
            cancelarActionPerformed(ev);
        else if( ev.getSource() == botonAgregar )
            agregarActionPerformed(ev);
        else if( ev.getSource() == botonEliminar )
            eliminarActionPerformed(ev);
    }

    public void windowActivated(WindowEvent ev) {
    }

    public void windowClosed(WindowEvent ev) {
    }

    /**
     * Closing from the title bar goes through formWindowClosing, which, like Cancelar, leaves
     * resultado null.
     */
    public void windowClosing(WindowEvent ev) {
        if( ev.getSource() == this )
            formWindowClosing(ev);
    }

    public void windowDeactivated(WindowEvent ev) {
    }

    public void windowDeiconified(WindowEvent ev) {
    }

    public void windowIconified(WindowEvent ev) {
    }

    public void windowOpened(WindowEvent ev) {
    }

    private void aceptarActionPerformed(ActionEvent ev) {
        aceptar();
    }

    private void cancelarActionPerformed(ActionEvent ev) {
        setVisible(false);
        dispose();
    }

    private void aceptar() {
        // Pushes pending edits into their components before the list is taken.
        UtilI.commitEdits(this);
        // The list is handed over by reference, so the caller receives the same Vector this dialog
        // edited.
        resultado = detalleDocumento.totals.withholdings;
        setVisible(false);
        dispose();
    }

    public Vector getResultado() {
        return resultado;
    }

    private void formWindowClosing(WindowEvent ev) {
        setVisible(false);
        dispose();
    }

    private void agregarActionPerformed(ActionEvent ev) {
        RetentionSelectDialog pantalla = new RetentionSelectDialog(this, true);
        if( pantalla.getSelected() == null )
            return;
        Retention retencion = pantalla.getSelected();
        Retencion detalle = new Retencion(retencion);
        // The value dialog receives the chosen rate, the new Retencion and the document VAT as a
        // long. BigDecimal.longValue drops any fraction, so 1900.75 becomes 1900. A null result
        // adds nothing.
        RetentionValueDialog pantalla2 = new RetentionValueDialog(this, true, retencion.getTasa(), detalleDocumento.totals.vat.longValue(), detalle);
        if( pantalla2.getResult() == null ) {
            System.out.println("null");
            return;
        }
        // The detail returned by the value dialog replaces the one built from the selected type.
        detalle = pantalla2.getResult();
        detalleDocumento.totals.withholdings.add(detalle);
        cargarTabla();
        actualizarEstado();
    }

    private void eliminarActionPerformed(ActionEvent ev) {
        // Eliminar is enabled only with a selected row and a modo other than 2. Removal shifts
        // later entries down one index, and cargarTabla then rebuilds the rows to match.
        int indiceSeleccion = tablaRetenciones.getSelectedRow();
        detalleDocumento.totals.withholdings.remove(indiceSeleccion);
        cargarTabla();
        actualizarEstado();
    }
}
