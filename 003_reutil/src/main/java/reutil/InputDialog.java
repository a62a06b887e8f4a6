package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Dialog que pide un texto con una pregunta, un valor inicial y una ayuda del formato esperado
 * bajo el campo. getValue() lo entrega tras mostrarse modal, o null si se canceló o cerró.
 */
public class InputDialog extends javax.swing.JDialog implements ActionListener {
  private String valor = null;
  private boolean formatear;
  private javax.swing.JButton btnAceptar;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JLabel lblPregunta;
  private javax.swing.JLabel lblFormato;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JTextField txtValor;

  /** formatear: el texto se entrega con Util.formatear; si no, sólo sin blancos a los lados. */
  public InputDialog(JDialog padre, boolean modal, String titulo, String pregunta, String valorInicial,
                     boolean formatear, String formato) {
    super(padre, modal);
    this.formatear = formatear;
    initComponents();
    setTitle(titulo);
    lblPregunta.setText(pregunta);
    lblFormato.setText(formato == null ? "" : formato);
    txtValor.setText(valorInicial == null ? "" : valorInicial);
    txtValor.selectAll();
    txtValor.requestFocus();
    UtilI.showWindow(this);
  }

  private void initComponents() {
    jPanel1 = new javax.swing.JPanel();
    jPanel2 = new javax.swing.JPanel();
    lblPregunta = new javax.swing.JLabel();
    lblFormato = new javax.swing.JLabel();
    txtValor = new javax.swing.JTextField();
    btnAceptar = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    jPanel1.add(lblPregunta, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 280, -1));
    // Enter en el campo acepta, igual que Aceptar.
    txtValor.addActionListener(this);
    jPanel1.add(txtValor, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 32, 280, -1));
    lblFormato.setFont(new java.awt.Font("Tahoma", 2, 10));
    jPanel1.add(lblFormato, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 56, 280, -1));

    jPanel2.setLayout(new java.awt.FlowLayout(2));
    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    jPanel2.add(btnAceptar);
    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    jPanel2.add(btnCancelar);
    jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 76, 280, 36));

    getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 300, 115));
    pack();
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == btnAceptar || evt.getSource() == txtValor) {
      valor = formatear ? Util.formatear(txtValor.getText()) : txtValor.getText().trim();
    }
    setVisible(false);
    dispose();
  }

  /** PRE: este diálogo es modal. */
  public String getValue() {
    return valor;
  }
}
