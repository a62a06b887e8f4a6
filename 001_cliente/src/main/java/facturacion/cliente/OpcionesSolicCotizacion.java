/*
 * Shows a dialog for the folio numbering and currency options of quotation requests, loaded from
 * and saved through AppContext.CatalogService. cargar reads four values: the folio start, the
 * folio increment and two on/off options stored as 1 or 0. It copies them into two text fields and
 * two check boxes. estado drives an edit cycle in which Modificar unlocks the widgets, Guardar
 * validates both numbers and sends all four values in one call, and Cancelar reloads the stored
 * values. actualizarEstado is the one place that maps estado to what is editable and which buttons
 * are enabled.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.UtilI;

public class OpcionesSolicCotizacion extends JDialog implements ActionListener {

    /**
     * Starts at ESTADOINICIAL; the constructor reaches CARGADO only if cargar succeeds.
     */
    private int estado = ESTADOINICIAL;
    private static final int ESTADOINICIAL = 1;
    private static final int CARGADO = 2;
    private static final int MODIFICADO = 4;

    public OpcionesSolicCotizacion(JFrame parent, boolean modal) {
        super(parent, modal);
        inicializarComponentes();

        cargar();

        UtilI.showWindow(this);
    }

    /**
     * Cargar estado de opciones desde los servicios.
     */
    private void cargar() {
        int valor;
        int incremento;
        int opcionTipoMoneda;
        int confirmarTipoMoneda;
        // All four reads must succeed before any widget is touched. If one throws, the error is
        // shown and the fields and estado keep their previous values.
        try {
            valor = AppContext.CatalogService.obtenerInicioFolioSC(AppContext.Session);
            incremento = AppContext.CatalogService.obtenerIncrementoFolioSC(AppContext.Session);
            // Options are looked up by name and come back as ints; only 1 counts as on.
            opcionTipoMoneda = AppContext.CatalogService.obtenerOpcion(AppContext.Session,
                    "opcionTipoMonedaSC");
            confirmarTipoMoneda = AppContext.CatalogService.obtenerOpcion(AppContext.Session,
                    "confirmarTipoMonedaSC");
	    }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // The concatenation turns the int into text, e.g. 100 becomes "100".
        campoInicio.setText("" + valor);

        campoIncremento.setText("" + incremento);

        // Any value other than 1, such as 0 or 2, leaves the box cleared.
        chkOtraMoneda.setSelected(opcionTipoMoneda == 1);
        chkObligarMoneda.setSelected(confirmarTipoMoneda == 1);

        estado = CARGADO;
        actualizarEstado();
    }

    /**
     * Text fields and check boxes are editable only in MODIFICADO; in CARGADO only Modificar is
     * enabled, and in ESTADOINICIAL no button is.
     */
    private void actualizarEstado() {
        campoInicio.setEditable(estado == MODIFICADO);
        campoIncremento.setEditable(estado == MODIFICADO);
        chkOtraMoneda.setEnabled(estado == MODIFICADO);
        chkObligarMoneda.setEnabled(estado == MODIFICADO);

        botonModificar.setEnabled(estado == CARGADO);
        botonGuardar.setEnabled(estado == MODIFICADO);
        botonCancelar.setEnabled(estado == MODIFICADO);
    }

    private void inicializarComponentes() {
        grupoBotones = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelBotones = new JPanel();
        botonModificar = new JButton();
        botonGuardar = new JButton();
        botonCancelar = new JButton();
        pestanas = new JTabbedPane();
        panelFolio = new JPanel();
        panelFolioInterior = new JPanel();
        etiquetaInicio = new JLabel();
        etiquetaIncremento = new JLabel();
        campoInicio = new JTextField();
        campoIncremento = new JTextField();
        chkOtraMoneda = new JCheckBox();
        chkObligarMoneda = new JCheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones de Solic. de Cotizaciones");
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        panelBotones.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 5));

        botonModificar.setText("Modificar");
        botonModificar.addActionListener(this);
        panelBotones.add(botonModificar);

        botonGuardar.setText("Guardar");
        botonGuardar.addActionListener(this);
        panelBotones.add(botonGuardar);

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelBotones.add(botonCancelar);

        // The button bar sits below the tab pane, which spans y 0 to 288, at y 297.
        panelPrincipal.add(panelBotones, new AbsoluteConstraints(0, 297, 306, 36));

        panelFolio.setLayout(new AbsoluteLayout());

        // The titled border groups the two folio fields; the font and colour only style the title.
        panelFolioInterior.setBorder(BorderFactory.createTitledBorder(null, "Truncado de Folio", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelFolioInterior.setLayout(new AbsoluteLayout());

        etiquetaInicio.setText("Inicio de Numeración");
        panelFolioInterior.add(etiquetaInicio, new AbsoluteConstraints(27, 36, -1, -1));

        etiquetaIncremento.setText("Incremento");
        panelFolioInterior.add(etiquetaIncremento, new AbsoluteConstraints(27, 63, -1, -1));

        campoInicio.setHorizontalAlignment(SwingConstants.RIGHT);
        panelFolioInterior.add(campoInicio, new AbsoluteConstraints(162, 36, 54, -1));

        campoIncremento.setHorizontalAlignment(SwingConstants.RIGHT);
        panelFolioInterior.add(campoIncremento, new AbsoluteConstraints(162, 63, 54, -1));

        panelFolio.add(panelFolioInterior, new AbsoluteConstraints(18, 27, 270, 99));

        chkOtraMoneda.setText("Dar opción de usar otro tipo de moneda.");
        panelFolio.add(chkOtraMoneda, new AbsoluteConstraints(27, 162, -1, -1));

        chkObligarMoneda.setText("Obligar a usuario a especificar la moneda.");
        panelFolio.add(chkObligarMoneda, new AbsoluteConstraints(27, 189, -1, -1));

        pestanas.addTab("Folio y Otros", panelFolio);

        panelPrincipal.add(pestanas, new AbsoluteConstraints(0, 0, 306, 288));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 306, 333));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Picks the handler by comparing the source with each button field; other sources are
        // ignored.
        if (e.getSource() == botonModificar) {
            modificar(e);
	    }
        else if (e.getSource() == botonGuardar) {
            guardar(e);
	    }
        else if (e.getSource() == botonCancelar) {
            cancelar(e);
        }
    }

    /**
     * Reloads the stored values and discards edits. If the reload fails, estado stays MODIFICADO
     * and the edited values remain.
     */
    private void cancelar(ActionEvent e) {
        cargar();
    }

    /**
     * Guardar los datos del formulario.
     */
    private void guardar(ActionEvent e) {
        // Both numbers must pass Validador.esInt with argument 1 before parsing, so text it
        // rejects never reaches Integer.parseInt. The first failing field stops the save with a
        // warning, and nothing is sent.
        if (!Validador.esInt(campoInicio.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese un inicio de numeración de folio correcto.");
            return;
        }

        if (!Validador.esInt(campoIncremento.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese un incremento de folio correcto.");
            return;
        }

        int inicio = Integer.parseInt(campoInicio.getText());
        int incremento = Integer.parseInt(campoIncremento.getText());
        // Check boxes map to 1 or 0; for example, with the first box ticked and the second clear,
        // the service receives 1 and 0.
        int opcionTipoMoneda = chkOtraMoneda.isSelected() ? 1 : 0;
        int confirmarTipoMoneda = chkObligarMoneda.isSelected() ? 1 : 0;

        // One call stores all four values. On error, estado stays MODIFICADO so the user can
        // correct the values and retry.
        try {
            AppContext.CatalogService.guardarOpcionesSC(AppContext.Session,
                    inicio, incremento,
                    opcionTipoMoneda, confirmarTipoMoneda);
	    }
        catch (Exception ex) {
           UtilI.showError(this, ex);
           return;
	    }

        estado = CARGADO;
        actualizarEstado();
    }

    /**
     * Only unlocks the widgets; nothing is read or stored until Guardar or Cancelar.
     */
    private void modificar(ActionEvent e) {
        estado = MODIFICADO;
        actualizarEstado();
    }

    private JButton botonCancelar;
    private ButtonGroup grupoBotones;
    private JButton botonGuardar;
    private JButton botonModificar;
    private JCheckBox chkObligarMoneda;
    private JCheckBox chkOtraMoneda;
    private JLabel etiquetaInicio;
    private JLabel etiquetaIncremento;
    private JPanel panelFolio;
    private JPanel panelBotones;
    private JPanel panelFolioInterior;
    private JPanel panelPrincipal;
    private JTabbedPane pestanas;
    private JTextField campoIncremento;
    private JTextField campoInicio;
}
