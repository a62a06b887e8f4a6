/*
 * Shows a dialog for viewing and changing one stored customer group that some profitability
 * reports leave out by default. The constructor builds the widgets, loads the current group
 * through AppContext.DataAccess into grupoCliente, and then shows the window. The picker and the x
 * button replace or clear grupoCliente. estado drives an edit cycle: Modificar unlocks selection,
 * Guardar sends the group id through AppContext.CatalogService, and Cancelar reloads from the data
 * layer, which discards an unsaved choice. Each path that changes estado or grupoCliente ends in
 * actualizarBotones.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import facturacion.app.AppContext;
import facturacion.ent.ExcludedClient;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class OpcionesInformesRentabilidad extends JDialog implements ActionListener {

    /**
     * Starts at ESTADOINICIAL, where actualizarBotones enables no button, so if the first load
     * fails the dialog stays fully locked.
     */
    private int estado = ESTADOINICIAL;
    /**
     * The three states are only compared with ==, so 1, 2 and 4 act as distinct codes, never as
     * combined flags.
     */
    private static final int ESTADOINICIAL = 1;
    private static final int CARGADO = 2;
    private static final int MODIFICADO = 4;
    /**
     * The group shown and to be saved; null means no group is excluded, which guardar sends as id
     * -1.
     */
    private ExcludedClient grupoCliente = null;

    public OpcionesInformesRentabilidad(JFrame parent, boolean modal) {
        super(parent, modal);
        inicializarComponentes();

        cargarGrupo();

        UtilI.showWindow(this);
    }

    /**
     * Puts the stored group into grupoCliente and moves to CARGADO. If the fetch throws,
     * grupoCliente and estado keep their old values, so a failed reload from Cancelar leaves the
     * dialog in MODIFICADO with the unsaved choice still on screen.
     */
    private void cargarGrupo() {
        try {
            grupoCliente = AppContext.DataAccess.obtenerGrupoClienteExcluido(AppContext.Session);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            actualizarBotones();
            return;
        }

        // Clearing first makes a null group show an empty field instead of the previous name.
        campoGrupo.setText("");
        if (grupoCliente != null) {
            campoGrupo.setText(grupoCliente.name);
        }

        estado = CARGADO;
        actualizarBotones();
    }

    /**
     * Quitar needs both MODIFICADO and a group, so it greys out right after the group is removed;
     * in CARGADO only Modificar is usable.
     */
    private void actualizarBotones() {
        botonSeleccionar.setEnabled(estado == MODIFICADO);
        botonQuitar.setEnabled(estado == MODIFICADO && grupoCliente != null);
        botonModificar.setEnabled(estado == CARGADO);
        botonGuardar.setEnabled(estado == MODIFICADO);
        botonCancelar.setEnabled(estado == MODIFICADO);
    }

    private void inicializarComponentes() {
        grupoBotones = new ButtonGroup();
        panelContenido = new JPanel();
        panelBotones = new JPanel();
        botonModificar = new JButton();
        botonGuardar = new JButton();
        botonCancelar = new JButton();
        campoGrupo = new JTextField();
        botonSeleccionar = new JButton();
        etiquetaExcluir = new JLabel();
        etiquetaIndique = new JLabel();
        etiquetaInformes = new JLabel();
        botonQuitar = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Informes de Rentabilidad");
        getContentPane().setLayout(new AbsoluteLayout());

        panelContenido.setLayout(new AbsoluteLayout());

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

        panelContenido.add(panelBotones, new AbsoluteConstraints(0, 162, 333, 36));

        campoGrupo.setEditable(false);
        // Read-only, so the name changes only through the picker, the x button or a reload; the -1
        // height lets AbsoluteLayout use the preferred height.
        panelContenido.add(campoGrupo, new AbsoluteConstraints(27, 99, 225, -1));

        botonSeleccionar.setText("...");
        botonSeleccionar.addActionListener(this);
        panelContenido.add(botonSeleccionar, new AbsoluteConstraints(252, 99, -1, -1));

        etiquetaExcluir.setText("si desea por defecto excluir un grupo de clientes,");
        panelContenido.add(etiquetaExcluir, new AbsoluteConstraints(27, 45, -1, -1));

        etiquetaIndique.setText("indíquelo:");
        panelContenido.add(etiquetaIndique, new AbsoluteConstraints(27, 63, -1, -1));

        etiquetaInformes.setText("En algunos informes de rentabilidad,");
        panelContenido.add(etiquetaInformes, new AbsoluteConstraints(27, 27, -1, -1));

        botonQuitar.setText("x");
        botonQuitar.addActionListener(this);
        panelContenido.add(botonQuitar, new AbsoluteConstraints(306, 99, -1, -1));

        getContentPane().add(panelContenido, new AbsoluteConstraints(0, 0, 360, 207));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Picks the handler by comparing the event source with each button field by reference; any
        // other source is ignored.
        if (e.getSource() == botonModificar) {
            modificar(e);
        }
        else if (e.getSource() == botonGuardar) {
            guardar(e);
        }
        else if (e.getSource() == botonCancelar) {
            cancelar(e);
        }
        else if (e.getSource() == botonSeleccionar) {
            seleccionarGrupo(e);
        }
        else if (e.getSource() == botonQuitar) {
            quitarGrupo(e);
        }
    }

    private void cancelar(ActionEvent e) {
        cargarGrupo();
    }

    /**
     * Saves only the group id. If the service throws, estado stays MODIFICADO so the user can
     * retry or cancel.
     */
    private void guardar(ActionEvent e) {
        UtilI.commitEdits(this);

        // -1 stands for no group; for example, pressing x and then Guardar sends -1.
        int idGrupo = -1;
        if (grupoCliente != null) {
            idGrupo = grupoCliente.id;
        }

        try {
            AppContext.CatalogService.guardarGrupoClienteExcluido(AppContext.Session, idGrupo);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        estado = CARGADO;
        actualizarBotones();
    }

    private void modificar(ActionEvent e) {
        estado = MODIFICADO;
        actualizarBotones();
    }

    /**
     * The picker's result replaces grupoCliente only when it is non-null; a null result keeps the
     * current group. The cast requires the picker to return an ExcludedClient.
     */
    private void seleccionarGrupo(ActionEvent e) {
        CustomerGroupPickerDialog dialogo = new CustomerGroupPickerDialog(this, true);
        if (dialogo.getResult() == null)
            return;

        grupoCliente = (ExcludedClient)dialogo.getResult();

        campoGrupo.setText(grupoCliente.name);
        // Refreshing here makes Quitar available now that a group is set.
        actualizarBotones();
    }

    private void quitarGrupo(ActionEvent e) {
        // Only the in-memory choice is cleared; nothing is stored until Guardar.
        grupoCliente = null;
        campoGrupo.setText("");
        actualizarBotones();
    }

    private JButton botonCancelar;
    private ButtonGroup grupoBotones;
    private JButton botonSeleccionar;
    private JButton botonGuardar;
    private JButton botonModificar;
    private JButton botonQuitar;
    private JLabel etiquetaExcluir;
    private JLabel etiquetaIndique;
    private JLabel etiquetaInformes;
    private JPanel panelContenido;
    private JPanel panelBotones;
    private JTextField campoGrupo;
}
