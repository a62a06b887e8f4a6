/*
 * Maintains quote-status catalog records (ItemCatalogo) in a form with a short name, a name and
 * two flags, and loads, adds, modifies, saves and deletes them through AppContext.DataAccess with
 * AppContext.Session. The integer mode drives the form: each handler sets mode and then calls
 * refreshButtons, which alone decides which buttons are enabled and which fields are editable.
 * cargar copies registro into the controls, and save copies the controls back into registro before
 * inserting or updating it. When the dialog is opened by another dialog with id -1 and
 * cerrarAlGuardar true, it starts in adding mode and closes itself as soon as a save or a cancel
 * takes it out of that mode. After it closes, getResult holds the saved record, or null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.UtilI;
import reutil.ItemCatalogo;

public class EstadoCotizacionAltDialog extends JDialog implements ActionListener, WindowListener {
	// 1 = sin registro, 2 = registro cargado, 3 = agregando, 4 = modificando
	private int mode;
	/**
	 * The record on screen. cargar replaces it, save fills it from the controls, and Eliminar and
	 * a cancelled modification both use its id.
	 */
	private ItemCatalogo registro;
        // cierra el dialogo en cuanto deja de estar agregando
        private boolean cerrarAlTerminar = false;
        /**
         * Set only after a successful insert or update and never cleared, so it stays null when
         * nothing was saved.
         */
        private Object resultado = null;

	/**
	 * cerrarAlTerminar must be assigned before initialize, because initialize reads it to choose
	 * adding mode and refreshButtons reads it to decide whether to close.
	 */
	public EstadoCotizacionAltDialog(JDialog parent, boolean modal, int idRegistro, boolean cerrarAlGuardar) {
		super(parent, modal);

                this.cerrarAlTerminar = cerrarAlGuardar;
		this.initialize(idRegistro);		
	}
        
        /**
         * Frame-owned form that starts empty in mode 1. cerrarAlTerminar keeps its false default,
         * so this dialog never closes itself after a save.
         */
        public EstadoCotizacionAltDialog(JFrame parent, boolean modal)
	{
		super(parent, modal);
		this.initialize(-1);
	}
        
        /**
         * buildUi must run first, because cargar writes into the controls it creates. For a given
         * id, a successful load gives mode 2 and a failed load gives mode 1. Id -1 gives an empty
         * form in mode 1, or goes straight to adding through onAgregar when cerrarAlTerminar is
         * set. If cerrarAlTerminar is set and an id other than -1 is given, the mode is 1 or 2, so
         * refreshButtons disposes the dialog here, before UtilI.showWindow runs.
         */
        private void initialize(int idRegistro) {
		this.buildUi();
		boolean cargado = this.cargar(idRegistro);

		if(idRegistro != -1) {
			this.mode = cargado ? 2 : 1;
		} else {
			this.mode = 1;
                        if(cerrarAlTerminar)
                        {
                            this.onAgregar(null);
                        }
		}
	
		this.refreshButtons();
		UtilI.showWindow(this);
	}
        
        /**
         * Buscar and Agregar are enabled only when idle (mode 1 or 2), and Modificar and Eliminar
         * only with a loaded record (mode 2). Guardar, Cancelar, both check boxes and both text
         * fields are enabled only while adding or modifying (mode 3 or 4). Every mode change
         * passes through here, so a close-on-finish dialog in any mode other than 3 is disposed
         * here and its controls are left untouched.
         */
        private void refreshButtons() {
            if(this.cerrarAlTerminar && this.mode != 3)
            {
                this.setVisible(false);
                this.dispose();

                return;
            }

            this.btnBuscar.setEnabled((this.mode == 2 || this.mode == 1));
            this.btnAgregar.setEnabled((this.mode == 2 || this.mode == 1));
            this.btnCancelar.setEnabled((this.mode == 3 || this.mode == 4));
            this.btnModificar.setEnabled((this.mode == 2));
            this.btnGuardar.setEnabled((this.mode == 3 || this.mode == 4));
            this.btnEliminar.setEnabled((this.mode == 2));
            this.chkActivo.setEnabled((this.mode == 3 || this.mode == 4));
            this.chkPorDefecto.setEnabled((this.mode == 3 || this.mode == 4));
            this.txtNombreCorto.setEditable((this.mode == 3 || this.mode == 4));
            this.txtNombre.setEditable((this.mode == 3 || this.mode == 4));	
	}
        
        /**
         * Id -1 starts a new ItemCatalogo, blanks every control and returns true. For any other id
         * the record is fetched. If the fetch throws, the error is shown and false is returned,
         * and registro and the controls keep their previous values.
         */
        private boolean cargar(int idRegistro) {
		if(idRegistro == -1) {
			this.registro = new ItemCatalogo();
			this.chkActivo.setSelected(false);
                        this.chkPorDefecto.setSelected(false);
                        this.txtNombreCorto.setText("");
			this.txtNombre.setText("");
			return true;
		}

		try {
			this.registro = AppContext.DataAccess.getQuoteStatus(AppContext.Session, idRegistro);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}

                // A stored estado of 0 ticks Activo and any other value clears it. A porDefecto of
                // 1 ticks Por Defecto.
                this.chkActivo.setSelected(this.registro.estado == 0);
                this.chkPorDefecto.setSelected(this.registro.porDefecto == 1);
                this.txtNombreCorto.setText(this.registro.nombreCorto);
		this.txtNombre.setText(this.registro.nombre);
		return true;
	}
        
        /**
         * Lays out every control at absolute positions; a width or height of -1 in
         * AbsoluteConstraints means the component's preferred size. Both text fields and all six
         * buttons send their ActionEvents to this dialog.
         */
        private void buildUi() {
            this.panelPrincipal = new JPanel();
            this.tabs = new JTabbedPane();
            this.panelDatos = new JPanel();
            this.lblNombre = new JLabel();
            this.txtNombre = new JTextField();
            this.chkActivo = new JCheckBox();
            this.lblNombreCorto = new JLabel();
            this.txtNombreCorto = new JTextField();
            this.chkPorDefecto = new JCheckBox();
            this.panelBotones = new JPanel();
            this.btnBuscar = new JButton();
            this.btnEliminar = new JButton();
            this.btnAgregar = new JButton();
            this.btnModificar = new JButton();
            this.btnGuardar = new JButton();
            this.btnCancelar = new JButton();
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setTitle("Estados de Cotización");
            this.addWindowListener(this);
            this.getContentPane().setLayout(new AbsoluteLayout());
            this.panelPrincipal.setLayout(new AbsoluteLayout());
            this.panelDatos.setLayout(new AbsoluteLayout());
            this.lblNombre.setText("Nombre");
            this.panelDatos.add(this.lblNombre, new AbsoluteConstraints(27, 63, -1, -1));
            this.txtNombre.addActionListener(this);
            this.panelDatos.add(this.txtNombre, new AbsoluteConstraints(108, 63, 333, -1));
            this.chkActivo.setText("Activo");
            this.panelDatos.add(this.chkActivo, new AbsoluteConstraints(450, 9, -1, -1));
            this.lblNombreCorto.setText("Nombre corto");
            this.panelDatos.add(this.lblNombreCorto, new AbsoluteConstraints(27, 36, -1, -1));
            this.txtNombreCorto.addActionListener(this);
            this.panelDatos.add(this.txtNombreCorto, new AbsoluteConstraints(108, 36, 144, -1));
            this.chkPorDefecto.setText("Por Defecto");
            this.panelDatos.add(this.chkPorDefecto, new AbsoluteConstraints(351, 9, -1, -1));
            this.tabs.addTab("Datos", this.panelDatos);
            this.panelPrincipal.add(this.tabs, new AbsoluteConstraints(0, 0, 531, 135));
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
            this.panelPrincipal.add(this.panelBotones, new AbsoluteConstraints(0, 153, 531, 36));
            this.getContentPane().add(this.panelPrincipal, new AbsoluteConstraints(0, 0, -1, 198));
            this.pack();
        }
        
        /**
         * Dispatches by comparing the event source with each control by identity, so pressing
         * Enter in either text field saves in the same way as Guardar. Events from any other
         * source are ignored.
         */
        public void actionPerformed(ActionEvent e) {
            if(e.getSource() == this.txtNombre)
            {
                this.onNombreEnter(e);
            } 
            else if(e.getSource() == this.txtNombreCorto)
            {
                this.onNombreCortoEnter(e);
            }
            else if(e.getSource() == this.btnBuscar) 
            {
                this.onBuscar(e);
            } 
            else if(e.getSource() == this.btnEliminar) 
            {
                this.onEliminar(e);
            } 
            else if(e.getSource() == this.btnAgregar) 
            {
                this.onAgregar(e);
            } 
            else if(e.getSource() == this.btnModificar) 
            {
                this.onModificar(e);
            } 
            else if(e.getSource() == this.btnGuardar) 
            {
                this.onGuardar(e);
            } 
            else if(e.getSource() == this.btnCancelar) 
            {
                this.onCancelar(e);
            }
	}
	/**
	 * Only windowClosing reacts; the other WindowListener methods are empty because the interface
	 * requires them.
	 */
	public void windowActivated(WindowEvent windowEvent) {
	}
	
	public void windowClosed(WindowEvent windowEvent) {
	}
	
	/**
	 * Hides and disposes the dialog when it is the window being closed. resultado is left as it
	 * is, so the caller still gets the last saved record or null.
	 */
	public void windowClosing(WindowEvent windowEvent) {
		if(windowEvent.getSource() == this) {
			this.closeDialog(windowEvent);
		}
	}
	
	public void windowDeactivated(WindowEvent windowEvent) {
	}
	
	public void windowDeiconified(WindowEvent windowEvent) {
	}
	
	public void windowIconified(WindowEvent windowEvent) {
	}
	
	public void windowOpened(WindowEvent windowEvent) {
	}
        
        private void onNombreEnter(ActionEvent e) {
            this.save();
	}
        
        /**
         * Opens a modal ServiceLookupDialog, where a selected id of -1 means no choice was made.
         * Mode becomes 2 only if cargar succeeds, so a failed load keeps the previous mode and
         * record.
         */
        private void onBuscar(ActionEvent e) {
            ServiceLookupDialog dlg = new ServiceLookupDialog(this, true);
            if(dlg.getSelectedId() == -1) {
		return;
            }
            if(!this.cargar(dlg.getSelectedId())) {
		return;
            }
		
            this.mode = 2;
            this.refreshButtons();
	}
        
        /**
         * cargar(-1) clears Activo, so Activo must be ticked after it, which makes new statuses
         * active by default. Focus then goes to the short name, the first field that save checks.
         */
        private void onAgregar(ActionEvent e) {
            this.cargar(-1);
            this.chkActivo.setSelected(true);
            this.mode = 3;
            this.refreshButtons();
            this.txtNombreCorto.requestFocus();
	}
        
        /**
         * Only switches the mode. save later sees that the mode is not 3 and updates the loaded
         * registro in place.
         */
        private void onModificar(ActionEvent e) {
            this.mode = 4;
            this.refreshButtons();
	}
        
        /**
         * Eliminar is enabled only in mode 2, so registro.id is the loaded record. If the delete
         * fails, the error is shown and the record stays loaded in mode 2; if it succeeds, the
         * form is cleared to mode 1.
         */
        private void onEliminar(ActionEvent e) {
            if(!UtilI.confirm(this, "ESTÁ SEGURO de eliminarlo?")) {
                return;
            }
		
            try {
                AppContext.DataAccess.deleteQuoteStatus(AppContext.Session,registro.id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
		
            this.cargar(-1);
            this.mode = 1;
		
            this.refreshButtons();
	}
        
        /**
         * Cancelling a modification reloads the stored record by id, which discards the edits, and
         * returns to mode 2. If that reload fails, the method returns early and the dialog stays
         * in mode 4. Cancelling an addition clears the form back to mode 1.
         */
        private void onCancelar(ActionEvent e) {
            if(this.mode == 4) {
                if(!this.cargar(this.registro.id)) {
                    return;
                }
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
         * Guardar is enabled only in modes 3 and 4, so this check makes Enter in a name field do
         * nothing while browsing.
         */
        private void save() {
            if(!this.btnGuardar.isEnabled()) {
                return;
            }
		
            UtilI.commitEdits(this);
            // An empty short name shows a message and puts focus back in that field. This is a
            // length check, so text made only of spaces passes it.
            if(this.txtNombreCorto.getText().length() == 0) {
                UtilI.showMessage(this, "Debe indicar un NOMBRE CORTO");
                this.txtNombreCorto.requestFocus();
                return;
            }
		
            // UtilI.warnIfEmpty returns true when it has warned, and that stops the save before
            // registro is touched.
            if(UtilI.warnIfEmpty(this, this.txtNombre, "Debe indicar un NOMBRE")) {
                return;
            }
		
            // If Activo is ticked, estado is stored as 0, otherwise 1; if Por Defecto is ticked,
            // porDefecto is stored as 1, otherwise 0. These are the same values cargar reads back.
            this.registro.estado = this.chkActivo.isSelected() ? 0 : 1;
            this.registro.porDefecto = this.chkPorDefecto.isSelected() ? 1 : 0;
            this.registro.nombreCorto = this.txtNombreCorto.getText();
            this.registro.nombre = this.txtNombre.getText();
		
            try {
                // Mode 3 inserts and keeps the returned id in registro, so a later Modificar
                // followed by Guardar updates that same record. Mode 4 updates by the loaded id.
                // If either call throws, the error is shown and the mode stays unchanged so the
                // user can try again.
                if(this.mode == 3) {
                    this.registro.id = AppContext.DataAccess.insertQuoteStatus(AppContext.Session, this.registro);
                } else {
                    AppContext.DataAccess.updateQuoteStatus(AppContext.Session,this.registro);
                }
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
		
            this.resultado = this.registro;
		
            // Returning to mode 2 also makes refreshButtons close a close-on-finish dialog, which
            // leaves resultado ready for the caller.
            this.mode = 2;
            this.refreshButtons();
	}
        
        /**
         * Returns the last saved ItemCatalogo typed as Object, or null when no save succeeded.
         */
        public Object getResult() {
            return this.resultado;
	}
        
        private void closeDialog(WindowEvent windowEvent) {
		this.setVisible(false);
		this.dispose();
	}

    /**
     * Enter in the short-name field saves under the same Guardar check as Enter in the name field.
     */
    private void onNombreCortoEnter(ActionEvent e) {
            this.save();
    }
    private JButton btnAgregar;
    private JButton btnBuscar;
    private JButton btnCancelar;
    private JButton btnEliminar;
    private JButton btnGuardar;
    private JButton btnModificar;
    private JCheckBox chkActivo;
    private JCheckBox chkPorDefecto;
    private JLabel lblNombre;
    private JLabel lblNombreCorto;
    private JPanel panelDatos;
    private JPanel panelBotones;
    private JPanel panelPrincipal;
    private JTabbedPane tabs;
    private JTextField txtNombre;
    private JTextField txtNombreCorto;

}
