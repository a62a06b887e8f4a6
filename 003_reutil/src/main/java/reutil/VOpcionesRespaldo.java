/*
 * Collects the options for a backup: its type, which of the given companies to include and an
 * optional password, and keeps them for the caller after the dialog closes. The constructor fills
 * the company list, preselects its entries, syncs the password field and shows the window. Guardar
 * validates the choices, copies the selected companies and the password into fields and finally
 * sets tipo, which marks the dialog as accepted. Cancelar and closing the window leave tipo at -1,
 * so callers should check acepto() before reading getTipo(), getEmpresasARespaldar() or
 * getPassword().
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class VOpcionesRespaldo extends JDialog implements ActionListener, WindowListener, ItemListener {
  /**
   * These values are stored in tipo by Guardar and returned by getTipo().
   */
  public static int NORMAL = 1;         // un respaldo normal.
  public static int COPIA_CONSULTA = 2; // copia para consulta.
  
  private int tipo = -1; // -1=en blanco.
  /**
   * Refilled from the list selection on each Guardar press; getEmpresasARespaldar hands out this
   * same vector.
   */
  private Vector<Empresa> empresasARespaldar = new Vector<>();
  private String password = null;  // por defecto, sin password.
  
  public VOpcionesRespaldo(JFrame padre, boolean modal, Vector<Empresa> empresas) {
    super(padre, modal);
    initComponents();
    listaEmpresas.setListData(empresas);
    // seleccionar todas por defecto.
    listaEmpresas.addSelectionInterval(0,  empresas.size()-1);
    actualizarHabilitaciones();
    UtilI.showWindow(this);
  }
  
    private void actualizarHabilitaciones() {
        // The password field is editable only while SÍ is selected; its text is kept when
        // switching to NO, but Guardar then ignores it.
        txtPassword.setEditable(rbtnPassSI.isSelected());
    }

   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {
      btnGrTipo = new javax.swing.ButtonGroup();
      btnGrPass = new javax.swing.ButtonGroup();
      jPanel1 = new javax.swing.JPanel();
      jLabel2 = new javax.swing.JLabel();
      jPanel2 = new javax.swing.JPanel();
      btnGuardar = new javax.swing.JButton();
      btnCancelar = new javax.swing.JButton();
      jLabel4 = new javax.swing.JLabel();
      jPanel3 = new javax.swing.JPanel();
      rbtnNormal = new javax.swing.JRadioButton();
      rbtnCopiaConsulta = new javax.swing.JRadioButton();
      jScrollPane1 = new javax.swing.JScrollPane();
      listaEmpresas = new javax.swing.JList<>();
      jLabel1 = new javax.swing.JLabel();
      jLabel3 = new javax.swing.JLabel();
      jLabel5 = new javax.swing.JLabel();
      jPanel4 = new javax.swing.JPanel();
      rbtnPassNO = new javax.swing.JRadioButton();
      rbtnPassSI = new javax.swing.JRadioButton();
      txtPassword = new javax.swing.JTextField();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Opciones para el Respaldo");
      addWindowListener(this);
      getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      jLabel2.setForeground(new java.awt.Color(0, 0, 255));
      jLabel2.setText("Empresas incluidas en el respaldo:");
      jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

      jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 1));

      btnGuardar.setText("Guardar");
      btnGuardar.addActionListener(this);
      jPanel2.add(btnGuardar);

      btnCancelar.setText("Cancelar");
      btnCancelar.addActionListener(this);
      jPanel2.add(btnCancelar);

      jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 333, 423, 36));

      jLabel4.setForeground(new java.awt.Color(0, 0, 255));
      jLabel4.setText("Tipo de respaldo:");
      jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

      btnGrTipo.add(rbtnNormal);
      rbtnNormal.setText("Normal");
      jPanel3.add(rbtnNormal);

      btnGrTipo.add(rbtnCopiaConsulta);
      // Because this option starts selected, Guardar yields COPIA_CONSULTA unless the user picks
      // Normal.
      rbtnCopiaConsulta.setSelected(true);
      rbtnCopiaConsulta.setText("Copia para consulta");
      jPanel3.add(rbtnCopiaConsulta);

      jPanel1.add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 63, 288, 36));

      jScrollPane1.setViewportView(listaEmpresas);

      jPanel1.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, 387, 90));

      jLabel1.setText("(en copia consulta se reconfigura el servidor para funcionar LOCAL.)");
      jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

      jLabel3.setText("(puede seleccionar sólo las que desee respaldar.)");
      jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

      jLabel5.setForeground(new java.awt.Color(0, 0, 255));
      jLabel5.setText("Ponerle password?");
      jPanel1.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));

      btnGrPass.add(rbtnPassNO);
      // With NO selected at start, the password field is read-only and the password stays null.
      rbtnPassNO.setSelected(true);
      rbtnPassNO.setText("NO");
      // Both radio buttons get the listener because each fires on select and on deselect; the
      // handlers act only for the button that became selected.
      rbtnPassNO.addItemListener(this);
      jPanel4.add(rbtnPassNO);

      btnGrPass.add(rbtnPassSI);
      rbtnPassSI.setText("SÍ :");
      rbtnPassSI.addItemListener(this);
      jPanel4.add(rbtnPassSI);

      txtPassword.setText("LAYLAFACTU");
      txtPassword.setPreferredSize(new java.awt.Dimension(100, 20));
      jPanel4.add(txtPassword);

      jPanel1.add(jPanel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 270, 333, 27));

      getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 423, 369));

      pack();
   }// </editor-fold>//GEN-END:initComponents

  /**
   * Dispatches on the event source, since the dialog is the single listener for both buttons.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == btnGuardar) {
      btnGuardarActionPerformed(evt);
    }
    else if (evt.getSource() == btnCancelar) {
      btnCancelarActionPerformed(evt);
    }
  }

  public void itemStateChanged(ItemEvent evt) {
    if (evt.getSource() == rbtnPassNO) {
      rbtnPassNOItemStateChanged(evt);
    }
    else if (evt.getSource() == rbtnPassSI) {
      rbtnPassSIItemStateChanged(evt);
    }
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowClosing(WindowEvent evt) {
    if (evt.getSource() == this) {
      closeDialog(evt);
    }
  }

  public void windowDeactivated(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowOpened(WindowEvent evt) {
  }
// Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton btnCancelar;
   private javax.swing.ButtonGroup btnGrPass;
   private javax.swing.ButtonGroup btnGrTipo;
   private javax.swing.JButton btnGuardar;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JLabel jLabel3;
   private javax.swing.JLabel jLabel4;
   private javax.swing.JLabel jLabel5;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanel3;
   private javax.swing.JPanel jPanel4;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JList<Empresa> listaEmpresas;
   private javax.swing.JRadioButton rbtnCopiaConsulta;
   private javax.swing.JRadioButton rbtnNormal;
   private javax.swing.JRadioButton rbtnPassNO;
   private javax.swing.JRadioButton rbtnPassSI;
   private javax.swing.JTextField txtPassword;
   // End of variables declaration//GEN-END:variables

    private void btnCancelarActionPerformed(ActionEvent evt) {
    // Forces acepto() to false before the dialog closes.
    tipo = -1;
    setVisible(false);
    dispose();
  }

    private void btnGuardarActionPerformed(ActionEvent evt) {
		// The checks run in this order: at least one company, then the password text against
		// Validador.palabraNormal, then its length. Any failure shows a message and returns with
		// the dialog still open and tipo unchanged.
		int[] isels = listaEmpresas.getSelectedIndices();
    if (isels.length == 0) {
			UtilI.showMessage(this, "Indique al menos una empresa");
			return;
		}
		// Cleared first so a repeated press does not append duplicates. The vector is filled
		// before the password checks, so after a rejected password it already holds the new
		// selection while acepto() is still false.
		empresasARespaldar.clear();
		for(int i=0; i<isels.length; i++) {
			empresasARespaldar.add(listaEmpresas.getModel().getElementAt(isels[i]));
		}
    // verificar que el password sea válido, si es que se ingresó uno.
    password = null;
		if (rbtnPassSI.isSelected()) {
			// Trimmed before checking, so surrounding spaces neither count toward the length nor
			// reach the caller.
			password = txtPassword.getText().trim();
			if (!Validador.palabraNormal(password)) {
        UtilI.showError(this, "Ingrese un password sólo con letras, números, guiones y underscores(_)");
        return;
      }
      // For example, "abc12" has 5 characters and is rejected, while "abc123" passes.
      if (password.length() < 6) {
        UtilI.showError(this, "El password debe tener al menos 6 caracteres");
        return;
      }
		}
    // tipo is set only after every check has passed, and that is what makes acepto() true.
    tipo = NORMAL;
		if (rbtnCopiaConsulta.isSelected()) {
			tipo = COPIA_CONSULTA;
		}
    setVisible(false);
    dispose();
  }
  
  public boolean acepto() {
    // True only after a Guardar press that passed every check.
    return (tipo != -1);
  }
  
  public int getTipo() {
    return tipo;
  }
  
  public Vector<Empresa> getEmpresasARespaldar() {
    // Returns the internal vector itself, so changes made by the caller affect the dialog's state.
    return empresasARespaldar;
  }
  
  public String getPassword() {
    return password;
  }
  
  /**
   * Leaves tipo as it is, which is -1 unless Guardar has already succeeded.
   */
  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }

    private void rbtnPassSIItemStateChanged(ItemEvent evt) {
      // Moving focus to the field lets the user type the password right after choosing SÍ.
      if (rbtnPassSI.isSelected()) {
        actualizarHabilitaciones();
        txtPassword.requestFocus();
      }
    }

    private void rbtnPassNOItemStateChanged(ItemEvent evt) {
      if (rbtnPassNO.isSelected())
        actualizarHabilitaciones();
    }
}
