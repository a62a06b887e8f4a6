/*
 * Shows a dialog that lists documents sent to the SII, filtered by send period, emission period
 * and SII state, and lets the user export the list, copy a send id, read reparos or resend
 * selected rows. Consultar gathers the filters and asks AppContext.ReportService for a
 * reutil.Informe. It keeps that result in listado and fills both tables from it. The row actions
 * read listado at the selected table row index, so listado must be the result the table is
 * showing. habilitarBotones runs after each state change and from the selection listener, keeping
 * the buttons in step with listado, the selection and a permission check.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.UtilI;

/**
 * Acts as its own ActionListener, ItemListener and MouseListener; each handler dispatches on the
 * event source to one private method.
 */
public class ListadoEnviosSII extends JDialog implements ActionListener,ItemListener,MouseListener {

    /**
     * Chosen periods: the constructor presets rangoEnvio, while rangoEmision stays null until
     * picked through its button. A null range forces its checkbox off.
     */
    private Periodo rangoEnvio,rangoEmision;
    /**
     * Result of the last successful query; it is null until then, which keeps Exportar disabled
     * and the table empty.
     */
    private reutil.Informe listado;




    /**
     * Builds the widgets, hooks table selection changes to habilitarBotones, presets the send
     * period and turns its filter on before showing the window.
     */
    public ListadoEnviosSII(JFrame parent, boolean modal) {
        super(parent,modal);
        initComponents();



        tablaEnvios.getSelectionModel().addListSelectionListener(new ListadoSeleccionListener(this));
        
        // dv is a new Fecha with its day set to 1; the send range runs from dv shifted by -1
        // through UtilFechas.sumarDias up to a fresh Fecha.
        Fecha dv=new Fecha();
        dv.dia=1;

        rangoEnvio= new Periodo(UtilFechas.sumarDias(dv,-1) ,new Fecha());
        txtRangoEnvio.setText("" + rangoEnvio);
        // Checking the box is allowed here because rangoEnvio is already non-null, so
        // desmarcarPeriodoEnvio will not undo it.
        chkPeriodoEnvio.setSelected(true);

        // At this point listado is null and no row is selected, so Exportar, copiar Id, ver
        // Reparos and reenviar all start disabled.
        habilitarBotones();


        UtilI.showWindow(this,1058,-1);
    }

    
    
    /**
     * Package-visible so ListadoSeleccionListener can call it; each button is recomputed from a
     * fresh read of the selected row.
     */
    final void habilitarBotones(){
        btnExportar.setEnabled(listado!=null);
        
        int sel=tablaEnvios.getSelectedRow();
        btnCopiarId.setEnabled(sel!=-1);
        // The && short-circuit keeps listado from being read when no row is selected, for example
        // right after construction while listado is null. The button is on only if the row's extra
        // value conReparos equals 1.
        btnVerReparos.setEnabled(sel!=-1 && listado.getExtraInt(sel,"conReparos")==1);
        btnReenviar.setEnabled(sel!=-1);

        // Runs last so that, without permission 700, the resend button stays off whatever the
        // selection.
        if (!Permiso.ok(700))
            btnReenviar.setEnabled(false);

    }
    
    

    
    
    
    /**
     * Layout: options and totals on top, the sends table in the centre and row actions at the
     * bottom. Every button and checkbox registers this dialog as its listener.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        grupoEstado=new ButtonGroup();//GEN-HEADEREND:initComponents
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelCentroOpciones = new JPanel();
        panelBotonesConsulta = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        scrollFiltros = new JScrollPane();
        panelFiltros = new JPanel();
        lblEstadoSII = new JLabel();
        chkPeriodoEmision = new JCheckBox();
        chkPeriodoEnvio = new JCheckBox();
        lblOrdenamiento = new JLabel();
        cmbOrden = new JComboBox<>();
        txtRangoEnvio = new JTextField();
        txtRangoEmision = new JTextField();
        radioPorRecibir = new JRadioButton();
        radioPorProcesar = new JRadioButton();
        radioPorRecibirOProcesar = new JRadioButton();
        btnRangoEmision = new JButton();
        btnRangoEnvio = new JButton();
        radioRechazado = new JRadioButton();
        radioAceptado = new JRadioButton();
        radioTodos = new JRadioButton();
        radioNoAceptado = new JRadioButton();
        lblCiclo = new JLabel();
        panelEnvios = new JPanel();
        scrollEnvios = new JScrollPane();
        tablaEnvios = new JTable();
        panelAcciones = new JPanel();
        btnCopiarId = new JButton();
        btnReenviar = new JButton();
        btnVerReparos = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Envíos al SII");

        panelPrincipal.setPreferredSize(new Dimension(794, 510));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        panelOpciones.setPreferredSize(new Dimension(484, 230));
        panelOpciones.setLayout(new BorderLayout());

        scrollTotales.setPreferredSize(new Dimension(235, 402));

        // Both tables start with an empty model; consultar replaces their contents through
        // UtilI.fillTable.
        tablaTotales.setModel(new DefaultTableModel(
                                new Object [][] {

                                },
                                new String [] {

                                }
                                ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, BorderLayout.EAST);

        panelCentroOpciones.setPreferredSize(new Dimension(490, 123));
        panelCentroOpciones.setLayout(new BorderLayout());

        panelBotonesConsulta.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotonesConsulta.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotonesConsulta.add(btnExportar);

        panelCentroOpciones.add(panelBotonesConsulta, BorderLayout.SOUTH);

        scrollFiltros.setBorder(null);
        scrollFiltros.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // AbsoluteLayout places the filter widgets at fixed pixel positions, so moving or adding
        // one means editing its constraints by hand.
        panelFiltros.setLayout(new AbsoluteLayout());

        lblEstadoSII.setText("Estado SII:");
        panelFiltros.add(lblEstadoSII, new AbsoluteConstraints(27, 96, -1, -1));

        chkPeriodoEmision.setText("Período Emisión DTE");
        chkPeriodoEmision.addItemListener(this);
        panelFiltros.add(chkPeriodoEmision, new AbsoluteConstraints(0, 63, -1, -1));

        chkPeriodoEnvio.setText("Período Envío");
        chkPeriodoEnvio.addItemListener(this);
        panelFiltros.add(chkPeriodoEnvio, new AbsoluteConstraints(0, 36, -1, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(18, 9, -1, -1));

        // Only one ordering is offered, so consultar always sends index 0 unless entries are added
        // here.
        cmbOrden.setModel(new DefaultComboBoxModel<>(new String[] { "N°Envío" }));
        panelFiltros.add(cmbOrden, new AbsoluteConstraints(135, 9, 153, -1));

        // The range fields are read-only; ranges change only through the "..." buttons and
        // VObtPeriodo.
        txtRangoEnvio.setEditable(false);
        panelFiltros.add(txtRangoEnvio, new AbsoluteConstraints(135, 36, 171, -1));

        txtRangoEmision.setEditable(false);
        panelFiltros.add(txtRangoEmision, new AbsoluteConstraints(135, 63, 171, -1));

        // All seven state radios share grupoEstado, so only one state filter can be selected at a
        // time.
        grupoEstado.add(radioPorRecibir);
        radioPorRecibir.setText("por recibir");
        panelFiltros.add(radioPorRecibir, new AbsoluteConstraints(135, 90, -1, -1));

        grupoEstado.add(radioPorProcesar);
        radioPorProcesar.setText("por procesar");
        panelFiltros.add(radioPorProcesar, new AbsoluteConstraints(216, 90, -1, -1));

        grupoEstado.add(radioPorRecibirOProcesar);
        radioPorRecibirOProcesar.setText("por recibir o por procesar");
        panelFiltros.add(radioPorRecibirOProcesar, new AbsoluteConstraints(315, 90, -1, -1));

        btnRangoEmision.setText("...");
        btnRangoEmision.addActionListener(this);
        panelFiltros.add(btnRangoEmision, new AbsoluteConstraints(306, 63, -1, -1));

        btnRangoEnvio.setText("...");
        btnRangoEnvio.addActionListener(this);
        panelFiltros.add(btnRangoEnvio, new AbsoluteConstraints(306, 36, -1, -1));

        grupoEstado.add(radioRechazado);
        radioRechazado.setText("rechazado");
        panelFiltros.add(radioRechazado, new AbsoluteConstraints(135, 117, -1, -1));

        grupoEstado.add(radioAceptado);
        radioAceptado.setText("aceptado");
        panelFiltros.add(radioAceptado, new AbsoluteConstraints(216, 117, -1, -1));

        grupoEstado.add(radioTodos);
        // radioTodos is the default and has no flag of its own; when it is selected, every state
        // flag that consultar passes is false.
        radioTodos.setSelected(true);
        radioTodos.setText("todos");
        panelFiltros.add(radioTodos, new AbsoluteConstraints(387, 117, -1, -1));

        grupoEstado.add(radioNoAceptado);
        radioNoAceptado.setText("no aceptado");
        panelFiltros.add(radioNoAceptado, new AbsoluteConstraints(297, 117, -1, -1));

        lblCiclo.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        lblCiclo.setText("CICLO:   por recibir -> por procesar -> aceptado (o rechazado)");
        panelFiltros.add(lblCiclo, new AbsoluteConstraints(54, 153, -1, -1));

        scrollFiltros.setViewportView(panelFiltros);

        panelCentroOpciones.add(scrollFiltros, BorderLayout.CENTER);

        panelOpciones.add(panelCentroOpciones, BorderLayout.CENTER);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelEnvios.setBorder(BorderFactory.createTitledBorder(null, "Envíos al SII", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        panelEnvios.setLayout(new BorderLayout());

        tablaEnvios.setModel(new DefaultTableModel(
                                new Object [][] {

                                },
                                new String [] {

                                }
                                ));
        // Mouse events on this table drive the double-click detail view in abrirDetalle.
        tablaEnvios.addMouseListener(this);
        scrollEnvios.setViewportView(tablaEnvios);

        panelEnvios.add(scrollEnvios, BorderLayout.CENTER);

        panelPrincipal.add(panelEnvios, BorderLayout.CENTER);

        panelAcciones.setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 4));

        btnCopiarId.setText("copiar Id de Envío al portapapeles");
        btnCopiarId.addActionListener(this);
        panelAcciones.add(btnCopiarId);

        btnReenviar.setText("reenviar al SII");
        btnReenviar.addActionListener(this);
        panelAcciones.add(btnReenviar);

        btnVerReparos.setText("ver Reparos");
        btnVerReparos.addActionListener(this);
        panelAcciones.add(btnVerReparos);

        panelPrincipal.add(panelAcciones, BorderLayout.SOUTH);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    /**
     * Routes by identity of the event source; a new button needs both addActionListener(this) and
     * a branch here.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==btnConsultar) consultar(e);
        else if (e.getSource()==btnExportar) exportar(e);
        else if (e.getSource()==btnRangoEmision) seleccionarRangoEmision(e);
        else if (e.getSource()==btnRangoEnvio) seleccionarRangoEnvio(e);
        else if (e.getSource()==btnCopiarId) copiarIdEnvio(e);
        else if (e.getSource()==btnVerReparos) verReparos(e);
        else if (e.getSource()==btnReenviar) reenviar(e);
    }

    /**
     * Both checkboxes route to a guard that unchecks them while their range is still null.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource()==chkPeriodoEmision) desmarcarPeriodoEmision(e);
        else if (e.getSource()==chkPeriodoEnvio) desmarcarPeriodoEnvio(e);
    }

    /**
     * Only the sends table registers this listener; the remaining MouseListener callbacks below do
     * nothing.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource()==tablaEnvios) abrirDetalle(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    
    
    
    /**
     * Opens the record only on a double click with a selected row, and only when the row's boolean
     * column 2 is true. The id comes from column 5 and the type from the extra value tipoDoc.
     */
    private void abrirDetalle(MouseEvent e) {
        if (e.getClickCount()!=2) return;
        
        int sel=tablaEnvios.getSelectedRow();
        if (sel==-1) return;
        
        long idDoc=listado.getLong(sel, 5);
        int tipo=listado.getExtraInt(sel,"tipoDoc");

        if (listado.getBoolean(sel, 2))
            InvoiceHelper.openRecordDialog(this,false, idDoc,tipo);
    }

    
    
    private void exportar(ActionEvent e) {
        try{
            // Relies on Exportar being enabled only once listado is set; any failure is shown in
            // an error dialog.
            listado.exportar(this,"Informe_ListadoEnviosAlSII.html");
        }
        catch (Exception ex){UtilI.showError(this,ex);}
    }

    /**
     * Unchecking here fires another item event that finds the box already off and changes nothing,
     * so the guard cannot loop.
     */
    private void desmarcarPeriodoEnvio(ItemEvent e) {
        if (rangoEnvio==null) chkPeriodoEnvio.setSelected(false);
    }

    private void seleccionarRangoEnvio(ActionEvent e) {
        // VObtPeriodo opens with the current range; a null result means the choice was cancelled,
        // and the old range stays.
        VObtPeriodo pd=new VObtPeriodo(this,null,rangoEnvio);
        if (pd.get()==null) return;
        
        rangoEnvio=pd.get();
        txtRangoEnvio.setText(""+rangoEnvio);
        // The box is checked only after the range is stored, so the guard in desmarcarPeriodoEnvio
        // does not revert it.
        chkPeriodoEnvio.setSelected(true);
        habilitarBotones();
    }

    /**
     * Button entry point; reenviar also calls the no-argument form to refresh after resending.
     */
    private void consultar(ActionEvent e) {consultar();
    }
    private void consultar(){
        // Commits pending edits in the dialog before the filter values are read.
        UtilI.commitEdits(this);
        
        // A period reaches the service only when its checkbox is on; otherwise null is passed for
        // it.
        Periodo envio=null,emision=null;
        if (chkPeriodoEnvio.isSelected()) envio=rangoEnvio;
        if (chkPeriodoEmision.isSelected()) emision=rangoEmision;
        
        try{
            // On failure the error is shown and the method returns before touching the tables, so
            // listado and both tables keep the previous result.
            listado=AppContext.ReportService.listarEnviosSII(AppContext.Session,cmbOrden.getSelectedIndex(),envio,emision,-1,
                radioPorRecibir.isSelected(),radioPorProcesar.isSelected(),
                radioPorRecibirOProcesar.isSelected(),
                radioRechazado.isSelected(),radioAceptado.isSelected(),
                radioNoAceptado.isSelected());

        }
        catch (Exception ex){UtilI.showError(this,ex); return;}

        // Twelve widths for the sends table are passed to UtilI.fillTable with the new listado,
        // and the table then scrolls back to the top.
        int w[]={7,10,3,22,7,9,9,13,16,10,9,12};
        UtilI.fillTable(tablaEnvios,w,listado,740);
        UtilI.scrollToTop(scrollEnvios);

        int w2[]={60,40};
        // The totals table is filled from the summary that the same Informe provides through
        // getInfTotales.
        UtilI.fillTable(tablaTotales,w2,listado.getInfTotales());

        // Re-evaluated now that listado is set, so Exportar turns on and the row buttons match the
        // reloaded table.
        habilitarBotones();
    }

    private void seleccionarRangoEmision(ActionEvent e) {
        // Same flow as seleccionarRangoEnvio, for the emission period; this is the only place
        // rangoEmision becomes non-null.
        VObtPeriodo pd=new VObtPeriodo(this,null,rangoEmision);
        if (pd.get()==null) return;

        rangoEmision=pd.get();
        txtRangoEmision.setText(""+rangoEmision);
        chkPeriodoEmision.setSelected(true);
        habilitarBotones();
    }

    /**
     * Because rangoEmision starts null, checking this box before a range is picked unchecks it at
     * once.
     */
    private void desmarcarPeriodoEmision(ItemEvent e) {
        if (rangoEmision==null) chkPeriodoEmision.setSelected(false);
    }

    
    
    
    /**
     * Locates the column by its header text rather than a fixed index.
     */
    private void copiarIdEnvio(ActionEvent e) {
        int sel=tablaEnvios.getSelectedRow();
        int cid=listado.getNCol("Id Envío SII");
        
        String txt=""+listado.get(sel,cid);
        try{
            // If the clipboard fails, the id is shown in a text dialog so it can be copied by
            // hand, and the success message is skipped.
            UtilI.copyToClipboard(txt);
        }
        catch (Exception ex){
            UtilI.showTextDialog(this,false,"no se pudo copiar al portapapeles lo sgte:\n"+txt);
            return;
        }
        UtilI.showMessage(this,"Listo. Id Envío en portapapeles.\n\n"+txt);
    }
    
    
    
    
    /**
     * Loads the reparos for the id in column 0 of the selected row and joins them with blank
     * lines, so [A, B] shows A, a blank line, then B. An empty list shows nothing.
     */
    private void verReparos(ActionEvent e) {
        int sel=tablaEnvios.getSelectedRow();
        int idDoc=listado.getInt(sel,0);
        
        Vector v;
        try{
            v=AppContext.DataAccess.obtenerReparos(AppContext.Session,idDoc);
        }
        catch (Exception ex){UtilI.showError(this,ex); return;}
        if (v.size()==0) return;
        
        String txt=(String)v.get(0);
        for (int i=1;i<v.size();i++)
            txt+="\n\n"+(String)v.get(i);
        
        UtilI.showTextDialog(this,false,txt);
    }

    
    
    
    /**
     * Collects the column-0 ids of every selected row, not only the lead row, and sends them to
     * reenviarAlSII in one call.
     */
    private void reenviar(ActionEvent e) {
        Vector v=new Vector();
        int sel[]=UtilI.getSelectedRows(tablaEnvios);
        for (int i=0;i<sel.length;i++)
            v.add(listado.getInt(sel[i],0));
        
        // More than 20 rows asks for confirmation first: 21 rows prompt, while 20 go straight
        // through.
        if (v.size()>20)
            if (!UtilI.confirm(this,"Está seguro de reenviar tantos documentos?")) return;

        try{
            AppContext.DataAccess.reenviarAlSII(AppContext.Session,v);
        }
        catch (Exception ex){UtilI.showError(this,ex); return;}

        // Requeries so the table shows states after the resend; consultar already re-evaluates the
        // buttons, and the next call repeats that.
        consultar();
        habilitarBotones();
    }

    
    
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnConsultar;
    private JButton btnCopiarId;
    private JButton btnExportar;
    /**
     * Groups the seven state radios; radioTodos is its default selection.
     */
    private ButtonGroup grupoEstado;
    private JButton btnRangoEmision;
    private JButton btnRangoEnvio;
    private JButton btnReenviar;
    private JButton btnVerReparos;
    private JComboBox cmbOrden;
    private JCheckBox chkPeriodoEmision;
    private JCheckBox chkPeriodoEnvio;
    private JLabel lblCiclo;
    private JLabel lblEstadoSII;
    private JLabel lblOrdenamiento;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelEnvios;
    private JPanel panelCentroOpciones;
    private JPanel panelBotonesConsulta;
    private JPanel panelAcciones;
    private JPanel panelFiltros;
    private JScrollPane scrollTotales;
    private JScrollPane scrollFiltros;
    private JRadioButton radioRechazado;
    private JRadioButton radioAceptado;
    private JRadioButton radioNoAceptado;
    private JRadioButton radioPorProcesar;
    private JRadioButton radioPorRecibir;
    private JRadioButton radioPorRecibirOProcesar;
    private JRadioButton radioTodos;
    private JScrollPane scrollEnvios;
    private JTable tablaEnvios;
    private JTable tablaTotales;
    private JTextField txtRangoEmision;
    private JTextField txtRangoEnvio;
    // End of variables declaration//GEN-END:variables

}
