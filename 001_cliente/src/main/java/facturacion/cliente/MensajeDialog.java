package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Util;
import reutil.UtilI;

/**
 * Shows one message read-only. Eliminar is visible only with permission 728.
 */
public class MensajeDialog extends JDialog implements ActionListener, WindowListener
{
  /**
  * Muestra el mensaje existente con el id indicado.
  */
  public MensajeDialog(JDialog parentDialog, boolean modo, int mensajeId)
  {
    super(parentDialog, modo);
    initComponents();
    
    // If loading fails, or the message is gone, the dialog is disposed without ever being shown.
    try
    {
      mensaje = AppContext.DataAccess.findMessage(AppContext.Session, mensajeId);
    }
    catch (Exception ex)
    {
      UtilI.showException(this, ex);
      dispose();
      return;
    }
    // A null result is treated as stale data: the message was removed after the caller's list was
    // loaded.
    if (mensaje == null)
    {
      UtilI.showError(this, "YA NO EXISTE el mensaje referenciado. Usted est\u00e1"
        + " trabajando con informaci\u00f3n no actualizada. Favor repita operaci\u00f3n desde el principio.");
      dispose();
      return;
    }
    
    mostrarMensaje(mensaje);
  }
  
  
  /**
  * Muestra el mensaje proporcionado.
  */
  public MensajeDialog(JDialog owner, boolean modal, reutil.Mensaje mensaje)
  {
    super(owner, modal);
    initComponents();
    // The message is stored before display because eliminar needs mensaje.id.
    this.mensaje = mensaje;
    
    mostrarMensaje(mensaje);
  }

  
  /**
   * Fills the fields and then shows the dialog, so both constructors call it last. Any lookup
   * failure disposes the dialog without showing it.
   */
  private void mostrarMensaje(reutil.Mensaje mensaje)
  {
    try
    {
      // A null remitenteId means the message came from the system, so no sender lookup is made.
      // The recipient is always looked up.
      String nombreRemitente = "Sistema";
      if (mensaje.idUsuarioOrig != null)
        nombreRemitente = AppContext.AuthService.getNombrePorId(AppContext.Session, mensaje.idUsuarioOrig);
      String nombreDestinatario = AppContext.AuthService.getNombrePorId(AppContext.Session, mensaje.idUsuarioDest);
      
      // Only a missing recipient name counts as stale data. A null sender name is shown as it
      // comes.
      if (nombreDestinatario == null)
      {
        UtilI.showError(this, "Usted est\u00e1 trabajando con informaci\u00f3n no actualizada."
          + " Favor repita operaci\u00f3n desde el principio.");
        dispose();
        return;
      }
      
      txtRemitente.setText(nombreRemitente);
      txtDestinatario.setText(nombreDestinatario);
    }
    catch (Exception ex)
    {
      UtilI.showException(this, ex);
      dispose();
      return;
    }
    // Subject and body are set only after both name lookups succeed.
    txtAsunto.setText(mensaje.tema);
    txtCuerpo.setText(Util.toDisplayText(mensaje.mensaje));
    btnCerrar.requestFocus();
    // Visibility is decided before showDialog, so the button never appears and then disappears.
    btnEliminar.setVisible(reutil.Permiso.ok(728));
    UtilI.showDialog(this);
  }
  
  
  private void initComponents()
  { 
    panelPrincipal = new JPanel();
    lblRemitente = new JLabel();
    lblAsunto = new JLabel();
    lblMensaje = new JLabel();
    txtRemitente = new JTextField();
    txtAsunto = new JTextField();
    panelBoton = new JPanel();
    btnCerrar = new JButton();
    panelCuerpo = new JPanel();
    scrollMensaje = new JScrollPane();
    txtCuerpo = new JTextArea();
    lblDestinatario = new JLabel();
    txtDestinatario = new JTextField();
    btnEliminar = new JButton();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Mensaje");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());
    
    panelPrincipal.setPreferredSize(new Dimension(180, 200));
    panelPrincipal.setLayout(new AbsoluteLayout());
    
    lblRemitente.setText("Remitente");
    panelPrincipal.add(lblRemitente, new AbsoluteConstraints(18, 27, -1, -1));

    lblAsunto.setText("Asunto");
    panelPrincipal.add(lblAsunto, new AbsoluteConstraints(18, 81, -1, -1));

    lblMensaje.setText("Mensaje");
    panelPrincipal.add(lblMensaje, new AbsoluteConstraints(18, 108, -1, -1));

    txtRemitente.setEditable(false);
    txtRemitente.setFont(new java.awt.Font("Tahoma", 1, 11));
    
    panelPrincipal.add(txtRemitente, new AbsoluteConstraints(108, 27, 261, -1));

    txtAsunto.setEditable(false);
    txtAsunto.setFont(new java.awt.Font("Tahoma", 1, 11));
    
    panelPrincipal.add(txtAsunto, new AbsoluteConstraints(108, 81, 261, -1));

    panelBoton.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));

    btnCerrar.setText("Cerrar");
    btnCerrar.addActionListener(this);
    panelBoton.add(btnCerrar);

    panelPrincipal.add(panelBoton, new AbsoluteConstraints(351, 243, 117, 36));

    panelCuerpo.setLayout(new BorderLayout());

    txtCuerpo.setColumns(20);
    txtCuerpo.setEditable(false);
    txtCuerpo.setFont(new java.awt.Font("Monospaced", 0, 11));
    
    txtCuerpo.setLineWrap(true);
    txtCuerpo.setRows(5);
    scrollMensaje.setViewportView(txtCuerpo);

    panelCuerpo.add(scrollMensaje, BorderLayout.CENTER);

    panelPrincipal.add(panelCuerpo, new AbsoluteConstraints(108, 108, 351, 126));

    lblDestinatario.setText("Destinatario");
    panelPrincipal.add(lblDestinatario, new AbsoluteConstraints(18, 54, -1, -1));

    txtDestinatario.setEditable(false);
    panelPrincipal.add(txtDestinatario, new AbsoluteConstraints(108, 54, 261, -1));

    btnEliminar.setText("Eliminar");
    btnEliminar.addActionListener(this);
    panelPrincipal.add(btnEliminar, new AbsoluteConstraints(18, 243, -1, -1));

    getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 477, 279));

    pack();
  } 


  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == btnCerrar)
      cerrar(e);
    else if (e.getSource() == btnEliminar)
      eliminar(e);
  }

  public void windowActivated(WindowEvent e) {}

  public void windowClosed(WindowEvent e) {}

  public void windowClosing(WindowEvent e)
  {
    if (e.getSource() == this)
      cerrarVentana(e);
  }

  public void windowDeactivated(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowOpened(WindowEvent e) {}
  
  
  private void cerrar(ActionEvent e)
  {
    setVisible(false);
    dispose();
  }
  
  
  /**
   * Closing from the title bar behaves exactly like Cerrar.
   */
  private void cerrarVentana(WindowEvent e)
  {
    setVisible(false);
    dispose();
  }
  
  
  private void eliminar(ActionEvent e)
  {
    try
    {
      // If deletion fails the dialog stays open, so the user can retry or close it.
      AppContext.DataAccess.deleteMessage(AppContext.Session, mensaje.id);
    }
    catch (Exception ex)
    {
      UtilI.showException(this, ex);
      return;
    }
    setVisible(false);
    dispose();
  }
  
  
  private reutil.Mensaje mensaje;
  
  
  private JButton btnCerrar;
  private JButton btnEliminar;
  private JLabel lblRemitente;
  private JLabel lblAsunto;
  private JLabel lblMensaje;
  private JLabel lblDestinatario;
  private JPanel panelBoton;
  private JPanel panelCuerpo;
  private JScrollPane scrollMensaje;
  private JPanel panelPrincipal;
  private JTextField txtAsunto;
  private JTextField txtDestinatario;
  private JTextArea txtCuerpo;
  private JTextField txtRemitente;

}
