/*
 * Maintains equipment-status records (Equipment2), each holding a name and an active flag, through
 * the getEquipmentStatus, insert, update and delete calls of AppContext.DataAccess. The mode field
 * steers the form: handlers set it, and refreshButtons derives every enabled and editable state
 * from it together with registro.id. cargar fills the controls from registro, save writes them
 * back and stores the record, and getResult hands the last saved record to whoever opened the
 * dialog. With cerrarAlGuardar true, the dialog always starts in adding mode and disposes itself
 * as soon as the mode leaves 3.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Equipment2;
import reutil.UtilI;

public class EstadoEquipoDialog extends JDialog implements ActionListener, WindowListener {

    // 1 = sin registro, 2 = registro cargado, 3 = agregando, 4 = modificando
    private int mode;
    /**
     * Replaced by cargar with the fetched record. If a load fails while it is still null, cargar
     * sets it to an empty Equipment2 instead.
     */
    private Equipment2 registro;
    // cierra el dialogo en cuanto deja de estar agregando
    private boolean cerrarAlTerminar;
    /**
     * Set only after a successful save and never cleared.
     */
    private Object resultado;
    private JButton btnAgregar;
    private JButton btnBuscar;
    private JButton btnCancelar;
    private JButton btnEliminar;
    private JButton btnGuardar;
    private JButton btnModificar;
    private ButtonGroup grupo;
    private JCheckBox chkActivo;
    private JLabel lblNombre;
    private JPanel panelDatos;
    private JPanel panelBotones;
    private JTextField txtNombre;

    /**
     * Frame-owned, so initialize gets id -1 and false, and this dialog never closes itself on
     * save.
     */
    public EstadoEquipoDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        this.initialize(-1, false);
    }

    /**
     * cerrarAlGuardar is passed to initialize, which stores it after buildUi and before any mode
     * change reads it.
     */
    public EstadoEquipoDialog(JDialog parent, boolean modal, int idRegistro, boolean cerrarAlGuardar) {
        super(parent, modal);
        this.initialize(idRegistro, cerrarAlGuardar);
    }

    /**
     * Any id other than -1 gives mode 2, even when the load fails, because cargar reports no
     * result. When cerrarAlGuardar is set, the requested record is loaded first and then replaced
     * by onAgregar's blank one, so the dialog opens in mode 3.
     */
    private void initialize(int idRegistro, boolean cerrarAlGuardar) {
        this.buildUi();
        this.cerrarAlTerminar = cerrarAlGuardar;
        this.cargar(idRegistro);
        if (idRegistro != -1) {
            this.mode = 2;
        } else {
            this.mode = 1;
        }
        if (cerrarAlGuardar) {
            this.onAgregar((ActionEvent) null);
        }
        this.refreshButtons();
        UtilI.showWindow(this);
    }

    /**
     * Beyond the mode table, Modificar and Eliminar also need a non-zero registro.id. For example,
     * mode 2 with id 5 enables Buscar, Agregar, Modificar and Eliminar, while mode 2 with id 0
     * enables only Buscar and Agregar. With cerrarAlTerminar set, any mode except 3 disposes the
     * dialog here, and in that case the controls are not updated.
     */
    private void refreshButtons() {
        if (this.cerrarAlTerminar && this.mode != 3) {
            this.setVisible(false);
            this.dispose();
            return;
        }
        this.btnBuscar.setEnabled(this.mode == 2 || this.mode == 1);
        this.btnAgregar.setEnabled(this.mode == 2 || this.mode == 1);
        this.btnCancelar.setEnabled(this.mode == 3 || this.mode == 4);
        this.btnModificar.setEnabled(this.mode == 2 && this.registro.id != 0);
        this.btnGuardar.setEnabled(this.mode == 3 || this.mode == 4);
        this.btnEliminar.setEnabled(this.mode == 2 && this.registro.id != 0);
        this.chkActivo.setEnabled(this.mode == 3 || this.mode == 4);
        this.txtNombre.setEditable(this.mode == 3 || this.mode == 4);
    }

    /**
     * An id of -1 gives an empty form and a new Equipment2. On a load failure the error is shown,
     * and registro and the fields keep their previous values, with a new Equipment2 when there is none.
     */
    private void cargar(int idRegistro) {
        if (idRegistro == -1) {
            this.registro = new Equipment2();
            this.chkActivo.setSelected(false);
            this.txtNombre.setText("");
            return;
        }
        try {
            this.registro = AppContext.DataAccess.getEquipmentStatus(AppContext.Session, idRegistro);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            // Makes sure registro is never left null by a failed first load.
            if (this.registro == null) {
                this.registro = new Equipment2();
            }
            return;
        }
        this.chkActivo.setSelected(this.registro.estado == 0);
        this.txtNombre.setText(this.registro.name);
    }

    /**
     * Every control, the button row included, sits on panelDatos at absolute positions; a -1 size
     * means preferred size.
     */
    private void buildUi() {
        this.grupo = new ButtonGroup();
        this.panelDatos = new JPanel();
        this.lblNombre = new JLabel();
        this.txtNombre = new JTextField();
        this.panelBotones = new JPanel();
        this.btnBuscar = new JButton();
        this.btnEliminar = new JButton();
        this.btnAgregar = new JButton();
        this.btnModificar = new JButton();
        this.btnGuardar = new JButton();
        this.btnCancelar = new JButton();
        this.chkActivo = new JCheckBox();
        // 2 is WindowConstants.DISPOSE_ON_CLOSE.
        this.setDefaultCloseOperation(2);
        this.setTitle("Mantenci\u00f3n de Estados de Equipos");
        this.addWindowListener(this);
        this.getContentPane().setLayout(new AbsoluteLayout());
        this.panelDatos.setLayout(new AbsoluteLayout());
        this.lblNombre.setText("Nombre");
        this.panelDatos.add(this.lblNombre, new AbsoluteConstraints(27, 45, -1, -1));
        this.txtNombre.addActionListener(this);
        this.panelDatos.add(this.txtNombre, new AbsoluteConstraints(108, 45, 315, -1));
        this.btnBuscar.setText("Buscar");
        this.btnBuscar.addActionListener(this);
        this.panelBotones.add(this.btnBuscar);
        this.btnEliminar.setText("Eliminar");
        this.btnEliminar.addActionListener(this);
        this.panelBotones.add(this.btnEliminar);
        this.btnAgregar.setText("Agregar");
        this.btnAgregar.addActionListener(this);
        this.panelBotones.add(this.btnAgregar);
        this.btnModificar.setText("Modificar");
        this.btnModificar.addActionListener(this);
        this.panelBotones.add(this.btnModificar);
        this.btnGuardar.setText("Guardar");
        this.btnGuardar.addActionListener(this);
        this.panelBotones.add(this.btnGuardar);
        this.btnCancelar.setText("Cancelar");
        this.btnCancelar.addActionListener(this);
        this.panelBotones.add(this.btnCancelar);
        this.panelDatos.add(this.panelBotones, new AbsoluteConstraints(0, 81, 495, 36));
        this.chkActivo.setText("Activo");
        this.panelDatos.add(this.chkActivo, new AbsoluteConstraints(423, 9, -1, -1));
        this.getContentPane().add(this.panelDatos, new AbsoluteConstraints(0, 0, 495, 126));
        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches by source identity. Only the name field and the six buttons are handled here.
        if (e.getSource() == this.txtNombre) {
            this.onNombreEnter(e);
        } else if (e.getSource() == this.btnBuscar) {
            this.onBuscar(e);
        } else if (e.getSource() == this.btnEliminar) {
            this.onEliminar(e);
        } else if (e.getSource() == this.btnAgregar) {
            this.onAgregar(e);
        } else if (e.getSource() == this.btnModificar) {
            this.onModificar(e);
        } else if (e.getSource() == this.btnGuardar) {
            this.onGuardar(e);
        } else if (e.getSource() == this.btnCancelar) {
            this.onCancelar(e);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * Hides and disposes the dialog when it is the window being closed; resultado is kept for the
     * caller.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            this.closeDialog(e);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * save has no mode check of its own, so Enter is acted on only while the field is editable,
     * which is in modes 3 and 4.
     */
    private void onNombreEnter(ActionEvent e) {
        if (this.txtNombre.isEditable() == false) {
            return;
        }
        this.save();
    }

    /**
     * The lookup returns an Object, which is null when nothing was picked. The record is fetched
     * again by its id, and the mode becomes 2 even if that fetch fails.
     */
    private void onBuscar(ActionEvent e) {
        EquipmentStatusDialog dlg = new EquipmentStatusDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        this.cargar(((Equipment2)dlg.getSelected()).id);
        this.mode = 2;
        this.refreshButtons();
    }

    /**
     * cargar(-1) clears Activo, so it is ticked afterwards to make new statuses active. Focus goes
     * to the only text field.
     */
    private void onAgregar(ActionEvent e) {
        this.cargar(-1);
        this.chkActivo.setSelected(true);
        this.mode = 3;
        this.refreshButtons();
        this.txtNombre.requestFocus();
    }

    private void onModificar(ActionEvent e) {
        this.mode = 4;
        this.refreshButtons();
    }

    /**
     * Deletes registro.id after confirmation. A failure keeps mode 2 with the error shown; success
     * clears the form to mode 1.
     */
    private void onEliminar(ActionEvent e) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de eliminarlo?")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteEquipmentStatus(AppContext.Session, this.registro.id);
        }
        catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        this.cargar(-1);
        this.mode = 1;
        this.refreshButtons();
    }

    /**
     * A cancelled modification reloads the record by id and returns to mode 2 without checking
     * whether the reload worked. A cancelled addition clears the form to mode 1.
     */
    private void onCancelar(ActionEvent e) {
        if (this.mode == 4) {
            this.cargar(this.registro.id);
            this.mode = 2;
        } else {
            this.cargar(-1);
            this.mode = 1;
        }
        this.refreshButtons();
    }

    private void onGuardar(ActionEvent e) {
        this.save();
    }

    /**
     * Reached from Guardar, which is enabled in modes 3 and 4, and from Enter while the name field
     * is editable. An empty name shows a warning and stops the save before registro changes.
     */
    private void save() {
        UtilI.commitEdits(this);
        if (this.txtNombre.getText().length() == 0) {
            UtilI.showWarning(this, "Indique el NOMBRE");
            return;
        }
        // estado starts at 0 (active) and becomes 1 only when Activo is clear.
        this.registro.estado = 0;
        if (!this.chkActivo.isSelected()) {
            this.registro.estado = 1;
        }
        this.registro.name = this.txtNombre.getText();
        try {
            // Mode 3 inserts and keeps the returned id, so the next save of this record updates
            // it. Any exception shows the error and leaves the mode as it was.
            if (this.mode == 3) {
                this.registro.id = AppContext.DataAccess.insertEquipmentStatus(AppContext.Session, this.registro);
            } else {
                AppContext.DataAccess.updateEquipmentStatus(AppContext.Session, this.registro);
            }
        }
        catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        // resultado is set only after the insert or update succeeded. Mode 2 then lets
        // refreshButtons close a close-on-finish dialog.
        this.resultado = this.registro;
        this.mode = 2;
        this.refreshButtons();
    }

    /**
     * Returns the last saved Equipment2 typed as Object, or null if no save succeeded.
     */
    public Object getResult() {
        return this.resultado;
    }

    private void closeDialog(WindowEvent e) {
        this.setVisible(false);
        this.dispose();
    }

}
