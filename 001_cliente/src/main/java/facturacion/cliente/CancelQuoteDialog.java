/*
 * Registers a quotation number as void, either by cancelling a quotation already stored or by
 * recording a new null quotation with a chosen issue date and branch. The two radio buttons pick
 * the mode, and updateLayout shows or hides the date and branch panel and resizes the window to
 * match. Enter in the number field and the Registrar button both lead to registerNullification,
 * except that Enter in new mode first opens the date dialog. The cotizacin and sucursal fields
 * keep what the pickers chose and are read only when a new null quotation is registered. Each
 * outcome is reported in a dialog, and after success the number field is cleared for the next
 * entry.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JDialog;

import facturacion.ent.DocumentTypes;
import facturacion.ent.Quote;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class CancelQuoteDialog extends JDialog implements ActionListener, ItemListener {
	/**
	 * Issue date for a new null quotation; it starts as a fresh Fecha in the constructor and is
	 * replaced only when the date dialog returns a non-null value.
	 */
	private reutil.Fecha cotizacin;
	/**
	 * Branch for a new null quotation; it starts at DocumentTypes.defaultBranch and changes only
	 * through openBranchSearch. Its nombre is shown in branchField and its id is sent when
	 * registering.
	 */
	private reutil.Sucursal sucursal;
	
	/** Creates new form CancelQuoteDialog */
	public CancelQuoteDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		
		// valores iniciales de fecha y sucursal
		cotizacin = new Fecha();
		// The field is read-only, so this text changes only through openQuoteSearch.
		quoteDateField.setText("" + cotizacin);
		sucursal = DocumentTypes.defaultBranch;
		branchField.setText(sucursal.nombre);
		
		// layout
		updateLayout();
		
		// request focus
		quoteNumberField.requestFocus();
		
		// final touches
		reutil.UtilI.showWindow(this);
	}
	
	/**
	 * Switches between the two layouts. In new mode the extra panel (y 162, height 99, so ending
	 * at 261) is shown, the button goes to y 260 and the window is 332 high. In existing mode the
	 * panel is hidden, the button moves up to y 165 where the panel would sit, and the window is
	 * 237 high. The constructor calls it once after initComponents, so the y 288 placed there is
	 * never what the user sees.
	 */
	private void updateLayout() {
		// if new quote
		extraPanel.setVisible(newRadio.isSelected());
		if (newRadio.isSelected()) {
			// move button below
			mainPanel.remove(registerButton);
			mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 260, -1, -1));
			// make window taller
			this.setSize(this.getWidth(), 332);
		} else {
			// move button above
			mainPanel.remove(registerButton);
			mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 165, -1, -1));
			// make window shorter
			this.setSize(this.getWidth(), 237);
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()//GEN-BEGIN:initComponents
	{
		typeGroup = new javax.swing.ButtonGroup();
		spareGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		quoteNumberLabel = new javax.swing.JLabel();
		quoteNumberField = new javax.swing.JTextField();
		registerButton = new javax.swing.JButton();
		extraPanel = new javax.swing.JPanel();
		branchLabel = new javax.swing.JLabel();
		branchField = new javax.swing.JTextField();
		branchSearchButton = new javax.swing.JButton();
		quoteSearchButton = new javax.swing.JButton();
		quoteDateField = new javax.swing.JTextField();
		dateLabel = new javax.swing.JLabel();
		extraDataLabel = new javax.swing.JLabel();
		typeQuestionLabel = new javax.swing.JLabel();
		newRadio = new javax.swing.JRadioButton();
		existingRadio = new javax.swing.JRadioButton();
		identifyLabel = new javax.swing.JLabel();
		
		// Closing only disposes the dialog; nothing is registered unless registerNullification
		// reaches its end.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Registro de Cotizaci\u00f3n Nula");
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		quoteNumberLabel.setText("N\u00b0Cotizaci\u00f3n");
		mainPanel.add(quoteNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 117, -1, -1));
		
		quoteNumberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		// The dialog itself listens to the number field, so Enter there arrives in
		// actionPerformed.
		quoteNumberField.addActionListener(this);
		mainPanel.add(quoteNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 90, -1));
		
		registerButton.setText("Registrar");
		registerButton.addActionListener(this);
		// This position is replaced by updateLayout, which the constructor calls right after
		// initComponents.
		mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 288, -1, -1));
		
		extraPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		branchLabel.setText("Sucursal");
		extraPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 63, -1, -1));
		
		branchField.setEditable(false);
		extraPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 162, -1));
		
		branchSearchButton.setText("...");
		branchSearchButton.addActionListener(this);
		extraPanel.add(branchSearchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 63, -1, -1));
		
		quoteSearchButton.setText("...");
		quoteSearchButton.addActionListener(this);
		extraPanel.add(quoteSearchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 36, -1, -1));
		
		quoteDateField.setEditable(false);
		quoteDateField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		extraPanel.add(quoteDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 90, -1));
		
		dateLabel.setText("Fecha Emisi\u00f3n");
		extraPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));
		
		extraDataLabel.setForeground(new java.awt.Color(0, 0, 255));
		extraDataLabel.setText("3.- INDIQUE M\u00c1S DATOS");
		extraPanel.add(extraDataLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));
		
		// The panel holds the date and branch controls that only new mode uses; updateLayout hides
		// it in existing mode.
		mainPanel.add(extraPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 162, 351, 99));
		
		typeQuestionLabel.setForeground(new java.awt.Color(0, 0, 255));
		typeQuestionLabel.setText("1.- Es NUEVA o EXISTENTE?");
		mainPanel.add(typeQuestionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
		
		typeGroup.add(newRadio);
		newRadio.setText("Nueva");
		// Both radios share typeGroup, so a switch fires a deselect on one radio and a select on
		// the other; each handler acts only when its own radio is selected.
		newRadio.addItemListener(this);
		mainPanel.add(newRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, -1, -1));
		
		typeGroup.add(existingRadio);
		// Existing mode is the default, which is why updateLayout starts with the short window.
		existingRadio.setSelected(true);
		existingRadio.setText("Existente");
		existingRadio.addItemListener(this);
		mainPanel.add(existingRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 45, -1, -1));
		
		identifyLabel.setForeground(new java.awt.Color(0, 0, 255));
		identifyLabel.setText("2.- IDENTIF\u00cdQUELA:");
		mainPanel.add(identifyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));
		
		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 369, 333));
		
		pack();
	}//GEN-END:initComponents
	
       
        // Eventos

		public void actionPerformed(ActionEvent e) {
			// Dispatches on the event source; all four sources registered this dialog as their
			// listener in initComponents.
			if (e.getSource() == quoteNumberField ) {
				this.onNumberEntered(e);
			} else if (e.getSource() == registerButton) {
				this.onRegisterClicked(e);
			} else if (e.getSource() == branchSearchButton) {
				this.openBranchSearch(e);
			} else if (e.getSource() == quoteSearchButton) {
				this.openQuoteSearch(e);
			}
		}
		
		public void itemStateChanged(ItemEvent e) {
			// Both radios report here for selection and deselection alike.
			if (e.getSource() == newRadio) {
				this.onNewSelected(e);
			} else if (e.getSource() == existingRadio) {
				this.onExistingSelected(e);
			}
		}
		
        
        // acciones
        
        private void onNumberEntered(ActionEvent e) {
			
			
			// In new mode Enter does not register: it opens the date dialog, which on a chosen
			// date moves focus to Registrar so that a second action commits. In existing mode
			// Enter registers at once.
			if (newRadio.isSelected()) {
				this.openQuoteSearch(null);
				
			} else {
				this.registerNullification();
			}
        }
        
		private void openQuoteSearch(ActionEvent e) {
			// The modal dialog starts from the current cotizacin; get() returning null means no
			// date was chosen, so the date and its field stay as they were.
			VObtFecha dialogoFecha = new VObtFecha(this, true, cotizacin);
			if (dialogoFecha.get() == null) return;
			cotizacin = dialogoFecha.get();
			quoteDateField.setText("" + cotizacin);
			// Focus goes to Registrar so that pressing it is the next step after picking a date.
			registerButton.requestFocus();
		}
        
        
        private void onRegisterClicked(ActionEvent e) {
			this.registerNullification();
        }
        
        /**
         * Validates the typed number, then either voids an existing quotation after a lookup, a
         * permission check and a confirmation, or stores a new null quotation with cotizacin and
         * sucursal. Each early return leaves the number in the field with a warning or error; only
         * reaching the end shows success and clears it.
         */
        private void registerNullification() {

			// requeridos
			if (quoteNumberField.getText().length() == 0) {
				UtilI.showWarning(this, "Ingrese el NÚMERO de la cotizaci\u00f3n.");
				quoteNumberField.requestFocus();
				return;
			}
			
			// digitos
			if (Validador.esInt(this.quoteNumberField.getText(), 1) == false) {
				UtilI.showWarning(this, "Ingrese el NÚMERO correcto de la cotizaci\u00f3n.");
				quoteNumberField.requestFocus();
				return;
			}

			// obtener datos
			int Numero     = Integer.parseInt(quoteNumberField.getText());
			// Only quotations are handled here; this one type drives the lookup, the messages, the
			// voiding and the new registration.
			int tipo = DocumentTypes.COTIZACION;
			
			// si la cotizacion ya EXISTE, obtener datos principales
			// si no existe, los obtenemos en el dialogo de fecha/sucursal
			if (newRadio.isSelected() == false) {
				Quote lacot = null;
				try {
					// A null result means no quotation of this number and type is stored.
					lacot = facturacion.app.AppContext.DataAccess.getQuote(facturacion.app.AppContext.Session, Numero, tipo);
					if (lacot == null) {
						UtilI.showWarning(this, "NO EXISTE " + DocumentTypes.getName(tipo) + " N°" + Numero +
								" registrada.");
						return;
					}
					// annulled 1 marks a quotation that is already cancelled (status is its
					// commercial state), and cancelling it again is refused.
					if (lacot.annulled == 1) { // ANULADA
						UtilI.showWarning(this, "La " + DocumentTypes.getName(tipo) + " N° "
								+ Numero
								+ " YA está ANULADA.");
						return;
					}
					
					// permiso
					if (Permiso.ok(750) == false) {
						// tiene el permiso simple?
						if (Permiso.ok(760)) {
							// es su propia cotizacion?
							if (facturacion.app.AppContext.Session.idEmpleado == lacot.employeeId) {
								// debe tener la tag a su empleado
								if (!facturacion.app.AppContext.CatalogService.tienePermisoVendedor(facturacion.app.AppContext.Session, lacot.employeeId)) {
									UtilI.showWarning(this, "No tiene permiso para anular la " + DocumentTypes.getName(tipo)
											+ " N° " + Numero);
									return;
								}
							} else {
								UtilI.showWarning(this, "No tiene permiso para anular la " + DocumentTypes.getName(tipo)
										+ " N° " + Numero);
								return;
							}
						} else {
							UtilI.showWarning(this, "No tiene permiso para anular la " + DocumentTypes.getName(tipo)
										+ " N° " + Numero);
							return;
						}
					}

					
					// buscar el nombre del cliente
					String clientName = facturacion.app.AppContext.DataAccess.getClientName(facturacion.app.AppContext.Session, lacot.clientId);
					
					///// CONFIRMACION -- para anulada
					if (UtilI.confirm(this,
							"Está seguro de ANULAR esta cotizaci\u00f3n?\n" + "\nConfirme también que haya seleccionado la cotizaci\u00f3n correcta:\n" + "\n" +
							DocumentTypes.getName(tipo) + " N° "
							+ Util.getCifraConPuntos((long) Numero) + "\n"
							+ "Fecha  : " + lacot.date + "\n"
							+ "Monto  : $ " + Util.getCifraConPuntos(lacot.totals.total) + "\n"
							+ "Cliente : " + clientName )
							== false) {
						return;
					}
					
					// ejecutar la anulacion
					facturacion.app.AppContext.DataAccess.voidDocument(facturacion.app.AppContext.Session, Numero, tipo, 0);
					
				} catch (Exception ex) {
					// Errors from the lookup, permission, name or void calls all end here with the
					// field kept as typed.
					UtilI.showError(this, ex);
					return;
				}
			} else { // insertar nueva
				// New mode stores a null quotation under the typed number with the chosen date and
				// branch id; no lookup for an existing number is made first.
				try {
					facturacion.app.AppContext.DataAccess.registerNullInvoice(facturacion.app.AppContext.Session, Numero, tipo, cotizacin, sucursal.id, 0);
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}
			}

			// registrado
			UtilI.showMessage(this, "Se ha registrado la " + DocumentTypes.getName(tipo) + " N°" 
					+ Numero + " como NULA.");
			// Clearing and refocusing lets the next number be typed straight away.
			quoteNumberField.setText("");
			quoteNumberField.requestFocus();
        }
        
		/**
		 * Modal branch picker; a null result keeps the current branch. On a choice the result is
		 * cast to reutil.Sucursal and its nombre is shown in the read-only field.
		 */
		private void openBranchSearch(ActionEvent e) {
			SeleccionSucursalDialog dialogo = new SeleccionSucursalDialog(this, true);
			if (dialogo.obtenerSucursal() == null) return;
			
			sucursal = (reutil.Sucursal) dialogo.obtenerSucursal();
			branchField.setText(sucursal.nombre);
		}
		
        /**
         * Runs only when newRadio became selected; the deselect event it also gets when the user
         * switches away is ignored, so updateLayout runs once per switch.
         */
        private void onNewSelected(ItemEvent e) {
			if (newRadio.isSelected()) {
				this.updateLayout();
				quoteNumberField.requestFocus();
			}
        }
        
        /**
         * Same rule as onNewSelected, for the existing mode.
         */
        private void onExistingSelected(ItemEvent e) {
			if (existingRadio.isSelected()) {
				this.updateLayout();
				quoteNumberField.requestFocus();
			}
        }
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton branchSearchButton;
	private javax.swing.JLabel branchLabel;
	private javax.swing.JLabel extraDataLabel;
	private javax.swing.JButton quoteSearchButton;
	private javax.swing.JLabel dateLabel;
	private javax.swing.JLabel quoteNumberLabel;
	private javax.swing.JButton registerButton;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JTextField quoteNumberField;
	private javax.swing.JTextField quoteDateField;
	private javax.swing.JLabel identifyLabel;
	private javax.swing.JPanel extraPanel;
	private javax.swing.JTextField branchField;
	private javax.swing.JLabel typeQuestionLabel;
	private javax.swing.JRadioButton newRadio;
	private javax.swing.JRadioButton existingRadio;
	/**
	 * Makes the two mode radios exclusive, which the item handlers rely on.
	 */
	private javax.swing.ButtonGroup typeGroup;
	private javax.swing.ButtonGroup spareGroup;
	// End of variables declaration//GEN-END:variables
	
}
