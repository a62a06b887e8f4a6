package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import reutil.UtilI;

/** Diálogo que permite eliminar/fundir clientes.
 */
public class ClientMergeDialog extends JDialog
                            implements ActionListener, WindowListener{
  /** crea diálogo solicitando ventana padre y modalidad */
  public ClientMergeDialog(JFrame parentFrame, boolean modal) {
    // Builds every component before the dialog is shown, so all fields and listeners exist by the
    // time the user can act on it.
    super(parentFrame, modal);
    initComponents();
    UtilI.showWindow(this);
  }

  /** inicia los componentes gráficos */
  private void initComponents() {//GEN-BEGIN:initComponents
    mainPanel = new JPanel();
    selectDeleteLabel = new JLabel();
    explanationLabel = new JLabel();
    mergeButton = new JButton();
    selectAbsorbLabel = new JLabel();
    absorbField = new JTextField();
    deleteField = new JTextField();
    deleteSelectButton = new JButton();
    absorbSelectButton = new JButton();
    historyLabel1 = new JLabel();
    historyLabel2 = new JLabel();
    rutLabel = new JLabel();
    warningPanel1 = new JPanel();
    warningLabel1 = new JLabel();
    warningPanel2 = new JPanel();
    warningLabel2 = new JLabel();
    pendingLabel1 = new JLabel();
    pendingLabel2 = new JLabel();

    setTitle("Eliminar y Fundir Clientes");
    // Routes the window close box to closeDialog, which hides and disposes the dialog.
    addWindowListener(this);

    // Both layouts use fixed pixel positions; a width or height of -1 in the constraints means the
    // component's preferred size.
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    selectDeleteLabel.setText("Seleccione cliente a ser eliminado :");
    mainPanel.add(selectDeleteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 171, -1, -1));

    explanationLabel.setText("\"Eliminar y fundir\" consiste en eliminar un cliente, sin embargo,");
    mainPanel.add(explanationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    mergeButton.setText("Eliminar y Fundir");
    mergeButton.addActionListener(this);
    mainPanel.add(mergeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 315, -1, -1));

    selectAbsorbLabel.setText("Seleccione el cliente que absorverá al anterior :");
    mainPanel.add(selectAbsorbLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, -1, -1));

    absorbField.setEditable(false);
    mainPanel.add(absorbField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, 315, -1));

    deleteField.setEditable(false);
    mainPanel.add(deleteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, 315, -1));

    deleteSelectButton.setText("...");
    deleteSelectButton.addActionListener(this);
    mainPanel.add(deleteSelectButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 189, -1, -1));

    absorbSelectButton.setText("...");
    absorbSelectButton.addActionListener(this);
    mainPanel.add(absorbSelectButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 243, -1, -1));

    historyLabel1.setText("su historial no se elimina del todo, ya que los documentos que");
    mainPanel.add(historyLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

    historyLabel2.setText("están asignados a él, ahora se asignarán a otro cliente.");
    mainPanel.add(historyLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

    rutLabel.setText("Esto es sólo para clientes que NO TIENEN RUT registrado.");
    mainPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

    warningLabel1.setFont(new java.awt.Font("Tahoma", 1, 12));
    warningLabel1.setForeground(new java.awt.Color(255, 0, 0));
    warningLabel1.setText("¡¡ ESTA OPERACIÓN NO ES REVERSIBLE !!");
    warningPanel1.add(warningLabel1);

    mainPanel.add(warningPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(1, 279, 396, 27));

    warningLabel2.setFont(new java.awt.Font("Tahoma", 1, 12));
    warningLabel2.setForeground(new java.awt.Color(255, 0, 0));
    warningLabel2.setText("¡¡ ESTA OPERACIÓN NO ES REVERSIBLE !!");
    warningPanel2.add(warningLabel2);

    mainPanel.add(warningPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 342, 396, 27));

    pendingLabel1.setText("Esto está pensado por si el mismo cliente se registra 2 veces,");
    mainPanel.add(pendingLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

    pendingLabel2.setText("lo cual es posible ya que no todos los documentos piden el RUT.");
    mainPanel.add(pendingLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 405, 387));

    pack();

  }//GEN-END:initComponents


  /** The controller method actionPerformed processes all action performed events for this dialog.
   * @param e - the ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // Each button registers this dialog as its listener, so the source is compared by identity to
    // pick the handler.
    if (e.getSource() == mergeButton) mergeClients(e);
    else if (e.getSource() == deleteSelectButton) selectDeleteClient(e);
    else if (e.getSource() == absorbSelectButton) selectAbsorbClient(e);
  }

  /** The controller method windowActivated processes all window activated events for this dialog.
   * @param e - the WindowEvent
   */
  public void windowActivated(WindowEvent e) {
  }

  /** The controller method windowClosed processes all window closed events for this dialog.
   * @param e - the WindowEvent
   */
  public void windowClosed(WindowEvent e) {
  }

  /** The controller method windowClosing processes all window closing events for this dialog.
   * @param e - the WindowEvent
   */
  public void windowClosing(WindowEvent e) {
    // Only this dialog's own closing event triggers disposal.
    if (e.getSource() == this) closeDialog(e);
  }

  /** The controller method windowDeactivated processes all window deactivated events for this dialog.
   * @param e - the WindowEvent
   */
  public void windowDeactivated(WindowEvent e) {
  }

  /** The controller method windowDeiconified processes all window deiconified events for this dialog.
   * @param e - the WindowEvent
   */
  public void windowDeiconified(WindowEvent e) {
  }

  /** The controller method windowIconified processes all window iconified events for this dialog.
   * @param e - the WindowEvent
   */
  public void windowIconified(WindowEvent e) {
  }

  /** The controller method windowOpened processes all window opened events for this dialog.
   * @param e - the WindowEvent
   */
  public void windowOpened(WindowEvent e) {
  }

  /** escoger cliente que absorverá al otro */
  private void selectAbsorbClient(ActionEvent e){
    // The result is read right after the picker is constructed, so the modal picker must have
    // finished its selection when its constructor returns.
    ClientSelectDialog dialog = new ClientSelectDialog(this, true);
    // A null result (nothing picked) keeps the previous selection and its field as they were.
    if (dialog.getResult()==null) return;
    clientToAbsorb = (Client)dialog.getResult();
    absorbField.setText(clientToAbsorb.name);
  }

  /** escoger cliente a ser eliminado */
  private void selectDeleteClient(ActionEvent e){
    ClientSelectDialog dialog = new ClientSelectDialog(this, true);
    if (dialog.getResult()==null) return;
    clientToDelete = (Client)dialog.getResult();
    deleteField.setText(clientToDelete.name);
  }

  /** eliminar y fundir */
  private void mergeClients(ActionEvent e){
    // Both clients must be chosen before the irreversible operation is offered, and then the user
    // must confirm.
    if (clientToDelete==null){
      UtilI.showMessage(this, "Seleccione cliente a ser eliminado.");
      return;
    }
    if (clientToAbsorb==null){
      UtilI.showMessage(this, "Seleccione cliente que absorverá al otro.");
      return;
    }
    if (!UtilI.confirm(this, "Está SEGURO? El primer cliente indicado se eliminará definitivamente!"))
      return;
    try{
      // The argument order matters: the first id is the client removed, the second the one that
      // receives its documents.
      AppContext.DataAccess.deleteAndMergeClients(
        AppContext.Session, clientToDelete.id, clientToAbsorb.id);
    }catch(Exception ex){
      // On failure both selections stay, so the user can retry without picking again.
      UtilI.showError(this, ex);
      return;
    }
    // After a successful merge both selections and fields are cleared, so the removed client
    // cannot be sent again.
    clientToDelete = null;
    clientToAbsorb = null;
    deleteField.setText(""); absorbField.setText("");
  }

  /** Closes the dialog */
  private void closeDialog(WindowEvent e) {
    // Hiding and then disposing releases the dialog's window resources.
    setVisible(false); dispose();
  }

  private JButton mergeButton;//GEN-BEGIN:variables
  private JButton absorbSelectButton;
  private JButton deleteSelectButton;
  private JLabel selectDeleteLabel;
  private JLabel pendingLabel2;
  private JLabel explanationLabel;
  private JLabel warningLabel1;
  private JLabel selectAbsorbLabel;
  private JLabel historyLabel1;
  private JLabel pendingLabel1;
  private JLabel warningLabel2;
  private JLabel historyLabel2;
  private JLabel rutLabel;
  private JPanel mainPanel;
  private JPanel warningPanel1;
  private JPanel warningPanel2;
  private JTextField absorbField;
  private JTextField deleteField;
  //GEN-END:variables

  private Client clientToDelete, clientToAbsorb;

}
