/*
 * Builds a dialog that lets the user pick an employee and optional filters (a period, an
 * observation type, a character choice), asks the report service for that employee's record sheet
 * and shows it in a detail table and a totals table. Field state links the steps: empleado must be
 * set before Consultar can query, and datos, stored by a successful query, is what the row
 * double-click, the HTML export and the PDF output all read. The dialog is itself the action, item
 * and mouse listener for its components and routes each event by comparing the event source with
 * the component fields. Export and PDF stay disabled until a query has stored a result.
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
import java.io.File;

import javax.swing.BorderFactory;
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Employee;
import facturacion.ent.ObservationType;
import reutil.Periodo;
import reutil.PosisImpBasic;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Clase HojaVidaDialog
 * Dialogo para consultar, exportar y generar en PDF la hoja de vida de un empleado.
 */
public class HojaVidaDialog extends JDialog implements ActionListener, ItemListener, MouseListener{

    /* CAMPOS */
    private Employee empleado;
    /**
     * Last period chosen in the picker. It stays set even when chkPeriodo is unchecked, and is
     * handed to the picker as its starting value the next time it opens.
     */
    private Periodo periodo;
    /**
     * Read only when chkTipoObservacion is checked; validarTipoObservacion unchecks that box while
     * this is null, which keeps generarHojaVida from reading the id of a null reference.
     */
    private ObservationType tipoObservacion;
    /**
     * Result of the latest successful query, null until the first one. A failed query throws
     * before the assignment, so the previous result stays in place.
     */
    private Informe datos;

    /* BOTONES */
    private JButton btnConsultar;
    private JButton btnBuscarPeriodo;
    private JButton btnBuscarEmpleado;
    private JButton btnExportar;
    private JButton btnGenerarPdf;
    /**
     * Makes the three character radio buttons exclusive; with rbNegativo preselected, exactly one
     * is always selected when generarHojaVida reads them.
     */
    private ButtonGroup grupoCaracter;
    private JButton btnBuscarTipoObservacion;
    
    /* CASILLAS Y ETIQUETAS */
    private JCheckBox chkCaracter;
    private JCheckBox chkPeriodo;
    private JCheckBox chkTipoObservacion;
    private JLabel lblEmpleado;
       
    /* PANELES */
    private JPanel panelPrincipal;
    private JPanel panelHojaVida;
    private JPanel panelBotones;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelCaracter;
    
    /* BARRAS DE DESPLAZAMIENTO */
    private JScrollPane scrollTotales;

    /* BOTONES DE OPCION */
    private JRadioButton rbNegativo;
    private JRadioButton rbNeutral;
    private JRadioButton rbPositivo;

    /* BARRAS DE DESPLAZAMIENTO */
    private JScrollPane scrollHojaVida;

    /* TABLAS */
    private JTable tablaHojaVida;
    private JTable tablaTotales;

    /* CAJAS DE TEXTOS */
    private JTextField txtEmpleado;
    private JTextField txtPeriodo;
    private JTextField txtTipoObservacion;

    /*
     * Contructor
     * @param padre Ventana Padre.
     * @param esModal Indica si esta ventana será modal.
     */
    public HojaVidaDialog(JFrame padre, boolean esModal) {
        // initComponents must run before actualizarBotones, because the buttons it enables or
        // disables are created there.
        super(padre, esModal);
        initComponents();
        actualizarBotones();
        UtilI.showWindow(this);
    }

    /*
     * Actualiza el estado (activo/inactivo) de los botones.
     */
    private void actualizarBotones() {
        // Both actions read datos, so they are enabled exactly when a result is stored. Choosing
        // another employee does not clear datos, so they stay enabled with the earlier result.
        btnGenerarPdf.setEnabled(datos != null);
        btnExportar.setEnabled(datos != null);
    }

    /*
     * Crea y distribuye los componentes del formulario.
     */
    private void initComponents() {
        // Every component is created first, since the configuration below adds listeners and nests
        // panels through these fields.
        grupoCaracter = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        txtEmpleado = new JTextField();
        chkPeriodo = new JCheckBox();
        btnBuscarPeriodo = new JButton();
        txtPeriodo = new JTextField();
        btnBuscarEmpleado = new JButton();
        panelBotones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        btnGenerarPdf = new JButton();
        lblEmpleado = new JLabel();
        chkTipoObservacion = new JCheckBox();
        chkCaracter = new JCheckBox();
        txtTipoObservacion = new JTextField();
        btnBuscarTipoObservacion = new JButton();
        panelCaracter = new JPanel();
        rbPositivo = new JRadioButton();
        rbNegativo = new JRadioButton();
        rbNeutral = new JRadioButton();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelHojaVida = new JPanel();
        scrollHojaVida = new JScrollPane();
        tablaHojaVida = new JTable();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Hoja de Vida");
        panelPrincipal.setPreferredSize(new Dimension(766, 521));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setAlignmentX(0.0F);
        panelOpciones.setAlignmentY(0.0F);
        // Width is Integer.MAX_VALUE, so only the height is capped.
        panelOpciones.setMaximumSize(new Dimension(2147483647, 150));
        panelOpciones.setMinimumSize(new Dimension(738, 155));
        panelOpciones.setPreferredSize(new Dimension(738, 193));
        panelOpciones.setLayout(new BorderLayout());

        // Filter controls sit at fixed pixel positions; a width or height of -1 in
        // AbsoluteConstraints means the component's preferred size.
        panelFiltros.setLayout(new AbsoluteLayout());

        // Not editable, so the text only changes through the picker and stays matched with
        // empleado.
        txtEmpleado.setEditable(false);
        panelFiltros.add(txtEmpleado, new AbsoluteConstraints(135, 9, 270, -1));

        chkPeriodo.setText("Período");
        // The listener undoes a check while no period has been picked yet.
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(18, 36, -1, -1));

        btnBuscarPeriodo.setText("...");
        btnBuscarPeriodo.addActionListener(this);
        panelFiltros.add(btnBuscarPeriodo, new AbsoluteConstraints(297, 36, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new AbsoluteConstraints(135, 36, 162, -1));

        btnBuscarEmpleado.setText("...");
        btnBuscarEmpleado.addActionListener(this);
        panelFiltros.add(btnBuscarEmpleado, new AbsoluteConstraints(405, 9, -1, -1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotones.add(btnExportar);

        btnGenerarPdf.setText("Generar PDF");
        btnGenerarPdf.addActionListener(this);
        panelBotones.add(btnGenerarPdf);

        panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 135, 450, 27));

        lblEmpleado.setText("Empleado");
        panelFiltros.add(lblEmpleado, new AbsoluteConstraints(36, 9, -1, -1));

        chkTipoObservacion.setText("Tipo observación");
        chkTipoObservacion.addItemListener(this);
        panelFiltros.add(chkTipoObservacion, new AbsoluteConstraints(18, 63, -1, -1));

        chkCaracter.setText("Carácter");
        panelFiltros.add(chkCaracter, new AbsoluteConstraints(18, 90, -1, -1));

        txtTipoObservacion.setEditable(false);
        panelFiltros.add(txtTipoObservacion, new AbsoluteConstraints(135, 63, 162, -1));

        btnBuscarTipoObservacion.setText("...");
        btnBuscarTipoObservacion.addActionListener(this);
        panelFiltros.add(btnBuscarTipoObservacion, new AbsoluteConstraints(297, 63, -1, -1));

        panelCaracter.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        grupoCaracter.add(rbPositivo);
        rbPositivo.setText("positivo");
        rbPositivo.addItemListener(this);
        panelCaracter.add(rbPositivo);

        grupoCaracter.add(rbNegativo);
        // Selected before its listener is attached two lines below, so this default does not check
        // chkCaracter and the character filter starts off.
        rbNegativo.setSelected(true);
        rbNegativo.setText("negativo");
        rbNegativo.addItemListener(this);
        panelCaracter.add(rbNegativo);

        grupoCaracter.add(rbNeutral);
        rbNeutral.setText("neutral");
        rbNeutral.addItemListener(this);
        panelCaracter.add(rbNeutral);

        panelFiltros.add(panelCaracter, new AbsoluteConstraints(126, 90, 288, 27));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        scrollTotales.setPreferredSize(new Dimension(230, 402));

        // Empty model with no columns; generarHojaVida fills it after a query.
        tablaTotales.setModel(new DefaultTableModel(new Object [][] {

        }, new String [] {

        }));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelHojaVida.setBorder(BorderFactory.createTitledBorder(null, "Hoja de Vida", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelHojaVida.setAlignmentX(0.0F);
        panelHojaVida.setAlignmentY(0.0F);
        panelHojaVida.setLayout(new BorderLayout());

        tablaHojaVida.setModel(new DefaultTableModel(new Object [][] {

        }, new String [] {

        }));
        // Double-clicks on a row open that observation's detail.
        tablaHojaVida.addMouseListener(this);
        scrollHojaVida.setViewportView(tablaHojaVida);

        panelHojaVida.add(scrollHojaVida, BorderLayout.CENTER);

        panelPrincipal.add(panelHojaVida, BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evento) {
        // Events are matched by object identity with the source; an event from any other component
        // does nothing.
        if (evento.getSource() == btnBuscarPeriodo) {
            this.seleccionarPeriodo(evento);
        } else if (evento.getSource() == btnBuscarEmpleado) {
            this.seleccionarEmpleado(evento);
        } else if (evento.getSource() == btnConsultar) {
            this.generarHojaVida(evento);
        } else if (evento.getSource() == btnGenerarPdf) {
            this.generarPdf(evento);
        } else if (evento.getSource() == btnExportar) {
            this.exportar(evento);
        } else if (evento.getSource() == btnBuscarTipoObservacion) {
            this.seleccionarTipoObservacion(evento);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent evento) {
        // Check boxes and radio buttons both arrive here. chkCaracter is not registered, so its
        // changes never reach this method.
        if (evento.getSource() == chkPeriodo) {
            this.validarPeriodo(evento);
        } else if (evento.getSource() == chkTipoObservacion) {
            this.validarTipoObservacion(evento);
        } else if (evento.getSource() == rbPositivo) {
            this.alSeleccionarPositivo(evento);
        } else if (evento.getSource() == rbNegativo) {
            this.alSeleccionarNegativo(evento);
        } else if (evento.getSource() == rbNeutral) {
            this.alSeleccionarNeutral(evento);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent evento) {
        // Single clicks also arrive here; abrirDetalle filters on the click count.
        if (evento.getSource() == tablaHojaVida) {
            this.abrirDetalle(evento);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent evento) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent evento) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent evento) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent evento) {
    }

    /*
     * Ventana auxiliar para seleccionar empleado
     * @param evento Este evento indica que se debe seleccionar un empleado.
     */
    private void seleccionarEmpleado(ActionEvent evento) {
        // The selection is read right after construction, so the picker is expected to block until
        // closed; a null selection returns early and keeps the current employee.
        EmployeeSelectDialog dialogo = new EmployeeSelectDialog(this, true);
        if (dialogo.getSelectedEmployee() == null) {
            return;
        }
        this.empleado = dialogo.getSelectedEmployee();
        // The tables and datos still hold the previous employee's result until Consultar runs
        // again.
        this.txtEmpleado.setText(this.empleado.name);
        this.actualizarBotones();
    }

    /*
     * Metodo abrirDetalle
     * Despliega en ObservationDialog la observación seleccionada con doble clic
     * @param evento Este evento indica la observación.
     */
    private void abrirDetalle(MouseEvent evento) {
        // Acts only on a double-click with a selected row. The view row index is used directly as
        // the row of datos, so double-clicking the second row gives fila 1 and opens the Id stored
        // for row 1.
        if (evento.getClickCount() != 2 || tablaHojaVida.getSelectedRow() == -1) {
            return;
        }
        int fila = tablaHojaVida.getSelectedRow();
        if (fila == -1) {
            return;
        }
        // The Id extra is cast to Integer and unboxed; the detail window is created non-modal, so
        // several can be open beside this dialog.
        int observacionId = (Integer)this.datos.getExtra(fila, "Id");
        new ObservationDialog(this, false, observacionId);
    }

    /*
     * Exporta
     * Exporta un archivo en formato .HTML
     * @param evento Este evento debe ser motivo de exportar archivo.
     */
    private void exportar(ActionEvent evento) {
        try {
            // Reached only once datos is set, since the button is disabled before that; any
            // exception is shown in a dialog instead of propagating.
            this.datos.exportar(this, "Informe_HojaVida.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /*
     * Impide marcar el filtro de PERIODO si aún no se ha seleccionado un periodo.
     */
    private void validarPeriodo(ItemEvent evento) {
        // Runs on both check and uncheck. Forcing the box off raises one more event, and that one
        // changes nothing because the box is already off.
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /*
     * Metodo seleccionarPeriodo
     * Abre el diálogo para seleccionar el PERIODO y activa su filtro
     * @param evento Este evento indica la acción de seleccionar un periodo.
     */
    private void seleccionarPeriodo(ActionEvent evento) {
        // A null result means nothing was chosen, and the field, the filter box and periodo are
        // left as they were.
        VObtPeriodo dialogoPeriodo = new VObtPeriodo(this, null, periodo);
        if(dialogoPeriodo.get() == null){
        	return;
        }
        this.periodo = dialogoPeriodo.get();
        this.txtPeriodo.setText(""+periodo);
        // Choosing a period turns its filter on; validarPeriodo then sees a non-null period and
        // lets the check stand.
        this.chkPeriodo.setSelected(true);
    }

    /*
     * Metodo generarHojaVida
     * En base a los criterios se genera la hoja de vida del empleado.
     * @param evento Este evento indica la acción de consultar la información.
     */
    private void generarHojaVida(ActionEvent evento) {
        if (this.empleado == null) {
            UtilI.showMessage(this, "Seleccione el empleado");
            return;
        }
        // Each filter is sent only when its box is checked; otherwise the service receives null
        // for the period and -1 for type or character. With only Carácter checked and positivo
        // selected, the call gets null, -1 and Util.POSITIVE.
        Periodo subperiodo = null;
        if (this.chkPeriodo.isSelected()) {
            subperiodo = this.periodo;
        }
        int tipo = -1;
        if (this.chkTipoObservacion.isSelected()) {
            tipo = this.tipoObservacion.id;
        }
        int caracter = -1;
        if (this.chkCaracter.isSelected()) {
            // Neutral is the fallback branch, taken when neither positivo nor negativo is
            // selected.
            if (this.rbPositivo.isSelected()) {
                caracter = Util.POSITIVE;
            } else if (this.rbNegativo.isSelected()) {
                caracter = Util.NEGATIVE;
            } else {
                caracter = Util.NEUTRAL;
            }
        }
        try {
            // On an exception the method returns before touching the tables, so they and the
            // buttons keep the previous state.
            this.datos = AppContext.ReportService.consultarHojaVida(AppContext.Session, this.empleado.id, subperiodo, tipo, caracter);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Widths for the three detail columns and the two totals columns; each set sums to 100.
        int[] anchos = {11, 15, 74};
        UtilI.fillTable(tablaHojaVida, anchos, datos);
        int[] anchos1 = {60, 40};
        UtilI.fillTable(tablaTotales, anchos1, datos.getInfTotales());
        // Enables export and PDF now that datos holds a result.
        this.actualizarBotones();
    }

    /*
     * Metodo generarPdf
     * Este metodo exporta al archivo tipo .PDF y lo abre
     * @param evento Este evento indica la acción de crear el PDF.
     */
    private void generarPdf(ActionEvent evento) {
        PosisImpBasic paginaConfig = new PosisImpBasic();
        paginaConfig.tipoLetra = "Tahoma";
        paginaConfig.porteX = 215;
        paginaConfig.porteY = 278;
        // setData must come before exportPdf, which renders datos with the page settings above.
        facturacion.cliente.ReportPrinter impresor = new ReportPrinter(this, null);
        impresor.setData(datos, paginaConfig);
        try {
            // The file name is fixed inside the work directory, so each run overwrites the
            // previous PDF.
            impresor.exportPdf(Util.getWorkDir()+File.separator+"hoja_vida.pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Opened only after a successful export, since any exception returns early.
        UtilI.openFile(Util.getWorkDir()+File.separator+"hoja_vida.pdf");
    }

    /*
     * Metodo alSeleccionarPositivo
     * Selecciona caracter positivo
     * @param evento Selecciona el caracter.
     */
    private void alSeleccionarPositivo(ItemEvent evento) {
        // Runs on both selection and deselection; only a selection checks chkCaracter, so
        // switching between radio buttons never turns the filter off.
        if (this.rbPositivo.isSelected()) {
            this.chkCaracter.setSelected(true);
        }
    }

    /*
     * Metodo alSeleccionarNegativo
     * Selecciona caracter negativo
     * @param evento Selecciona el caracter.
     */
    private void alSeleccionarNegativo(ItemEvent evento) {
        // Same rule as for positivo: choosing negativo turns the character filter on.
        if (this.rbNegativo.isSelected()) {
            this.chkCaracter.setSelected(true);
        }
    }

    /*
     * Metodo alSeleccionarNeutral
     * Selecciona caracter nuetral
     * @param evento Selecciona el caracter.
     */
    private void alSeleccionarNeutral(ItemEvent evento) {
        // Same rule again: choosing neutral turns the character filter on.
        if (this.rbNeutral.isSelected()) {
            this.chkCaracter.setSelected(true);
        }
    }

    /*
     * Metodo seleccionarTipoObservacion
     * Acción del botón de tipo de observación; no realiza ninguna acción.
     * @param evento Este evento indica la acción de seleccionar el tipo de observación
     */
    private void seleccionarTipoObservacion(ActionEvent evento) {
    }

    /*
     * Metodo validarTipoObservacion
     * Impide marcar el filtro si aún no se ha seleccionado un tipo de observación
     * @param evento Valida el tipo de observación
     */
    private void validarTipoObservacion(ItemEvent evento) {
        // Same guard as validarPeriodo: a check made while no type has been chosen is undone at
        // once.
        if (tipoObservacion == null) {
            chkTipoObservacion.setSelected(false);
        }
    }

}
