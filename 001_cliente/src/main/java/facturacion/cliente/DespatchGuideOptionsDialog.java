/*
 * Shows and edits the despatch guide options: the default guide type, whether guides still
 * unbilled are listed at startup during the last N days of the month and for which users, and
 * several on/off display flags. The constructor builds the controls, fills them in leer from
 * CatalogService and DataAccess, and only then shows the window. The dialog switches between a
 * read-only mode and an edit mode through modo, and activarGUI recomputes which controls are
 * enabled after every switch. Guardar packs the controls and the vendedores list into one
 * saveDespatchGuideOptions call, while Cancelar throws away edits by calling leer again.
 */
package facturacion.cliente;

import static facturacion.app.AppContext.CatalogService;
import static facturacion.app.AppContext.DataAccess;
import static facturacion.app.AppContext.Session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JFrame;

import reutil.UtilI;

public class DespatchGuideOptionsDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
  /**
   * The values 2 and 4 are only ever compared for equality, never combined as bits.
   */
  private int modo=1;    // 1 hasta la primera lectura, luego Normal o Modif
  
  /** Usuarios para los que se listan las guías pendientes al iniciar */
  private Vector vendedores = new Vector();
  
  /**
   * Rebuilt from vendedores on every activarGrilla call, so table row n always matches vendedores
   * element n; deleting by selected row relies on this.
   */
  private reutil.Informe rdVendedores;

  private static final int Normal=2;  // en modo Normal solo se puede ver info
  private static final int Modif=4;

  /** Creates new form DespatchGuideOptionsDialog */
  public DespatchGuideOptionsDialog(JFrame parent, boolean modal)
  {
    super(parent, modal);
    inicComponentes();
    // The option stays hidden but leer still loads it and Guardar still writes it back, so the
    // stored value is kept as it was.
    chkImprimirComoTicket.setVisible(false);
    
    // Reading comes before showWindow so the dialog first appears already filled in.
    leer();
    UtilI.showWindow(this);
  }
  
  /**
   * All service reads sit in one try; on any exception the error is shown and the method returns
   * before the radio buttons, the days field, the grid and modo are set, although checkboxes read
   * before the failure keep their new values.
   */
  private void leer() {    
     int tipoGuiaDefecto;
     int diasAviso;

     try {
// leer config sobre negocio
       tipoGuiaDefecto=CatalogService.getDefaultGuideType(Session);
       diasAviso=CatalogService.getPendingGuideDays(Session);
        // The list is replaced by a fresh one from the data layer, which is why Cancelar also
        // undoes users added or removed in the grid.
        vendedores=DataAccess.getPendingGuideEmployees(Session);
// leer otros datos
        chkMostrarSinStok.setSelected(CatalogService.getIntOption(Session,"mostrarAvisoSinStockEnPasoDetallesG")==1);
        chkCodigoRapidoCliente.setSelected(CatalogService.getIntOption(Session,"campoCodigoRapidoGV")==1);
        chkMostrarCodigoEnDetalle.setSelected(CatalogService.getIntOption(Session,"colCodigoEnPantallaGV")==1);
        chkImprimirComoTicket.setSelected(CatalogService.getIntOption(Session,"imprimirComoTicketGV")==1);
     } catch (Exception e) { UtilI.showError(this, e); return; }

     // Any stored type other than DESPATCH_GUIDE selects the electronic button, so an unknown
     // value shows as ELECTRÓNICA.
     if ( tipoGuiaDefecto == facturacion.ent.DocumentTypes.DESPATCH_GUIDE )
       chkNormal.setSelected(true);
     else chkElectronico.setSelected(true);

     // The day count also serves as the on/off switch: 5 checks the box and shows "5", while 0 or
     // a negative value unchecks it and empties the field. Guardar writes 0 when the box is
     // unchecked, so the same rule applies when the value is read back.
     if ( diasAviso > 0 ) {
       chkAvisoFinMes.setSelected(true);
       twDias.setText(diasAviso+"");
     } else {
       chkAvisoFinMes.setSelected(false);
       twDias.setText("");
     }
// activar grilla
     activarGrilla();
     // Normal is set only after every control has its value, so activarGUI then locks them all for
     // viewing.
     modo=Normal;
     activarGUI();
  }
  
  /**
   * Every editable control is enabled only in Modif, and Modificar only in Normal. Agregar also
   * needs the startup listing checked, so users can only be added while that option is on.
   */
  private void activarGUI() {
    chkNormal.setEnabled(modo == Modif);
    chkElectronico.setEnabled(modo == Modif);
    chkAvisoFinMes.setEnabled(modo == Modif);
    chkMostrarSinStok.setEnabled(modo == Modif);
    chkCodigoRapidoCliente.setEnabled(modo == Modif);
    chkMostrarCodigoEnDetalle.setEnabled(modo == Modif);
    chkImprimirComoTicket.setEnabled(modo == Modif);
    
    twDias.setEditable(modo == Modif);
    
    btnAgVen.setEnabled(modo==Modif && chkAvisoFinMes.isSelected());
    btnModificar.setEnabled(modo==Normal);
    btnGrabar.setEnabled(modo == Modif);
    btnCancelar.setEnabled(modo == Modif);
  }

  /**
   * The report gets one visible column but each row carries two values; pasarAExtra keeps column 0
   * under the key "idEmpleado" so the double-click handler can read the id back by row with
   * getExtraInt while the table lists names.
   */
  private void activarGrilla() {
    String cNombres[]={"Nombre"};
    int anchos[]={100};

    rdVendedores = new reutil.Informe(cNombres);
    for ( int x=0; x<vendedores.size(); x++ ) {
      facturacion.ent.Employee v = (facturacion.ent.Employee)vendedores.get(x);
      rdVendedores.agregarComoFila(new Object[] {v.id, v.name});
    }
    // la primera columna guarda el id del empleado
    rdVendedores.pasarAExtra(0, "idEmpleado");

    UtilI.fillTable(twVendedores, anchos, rdVendedores);
  }
  
  /**
   * Lays out the controls with absolute positions and registers this dialog as the listener for
   * the four buttons, the startup-listing checkbox and the table, which is how every handler below
   * is reached.
   */
  private void inicComponentes()
  {
    grupo = new javax.swing.ButtonGroup();
    pnRecibos = new javax.swing.JPanel();
    pnCenter = new javax.swing.JPanel();
    btnModificar = new javax.swing.JButton();
    btnGrabar = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();
    pnAmbos = new javax.swing.JTabbedPane();
    jPanel3 = new javax.swing.JPanel();
    jPanel4 = new javax.swing.JPanel();
    chkElectronico = new javax.swing.JRadioButton();
    chkNormal = new javax.swing.JRadioButton();
    chkMostrarSinStok = new javax.swing.JCheckBox();
    chkCodigoRapidoCliente = new javax.swing.JCheckBox();
    chkMostrarCodigoEnDetalle = new javax.swing.JCheckBox();
    chkImprimirComoTicket = new javax.swing.JCheckBox();
    jPanel2 = new javax.swing.JPanel();
    lbTitulo = new javax.swing.JLabel();
    chkAvisoFinMes = new javax.swing.JCheckBox();
    lbDescri1 = new javax.swing.JLabel();
    lbDescri2 = new javax.swing.JLabel();
    twDias = new javax.swing.JTextField();
    jLabel1 = new javax.swing.JLabel();
    lbDescri = new javax.swing.JLabel();
    jPanel1 = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    twVendedores = new javax.swing.JTable();
    jPanel5 = new javax.swing.JPanel();
    btnAgVen = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones de Guías de Despacho");
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    pnRecibos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    pnCenter.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

    btnModificar.setText("Modificar");
    btnModificar.addActionListener(this);
    pnCenter.add(btnModificar);

    btnGrabar.setText("Guardar");
    btnGrabar.addActionListener(this);
    pnCenter.add(btnGrabar);

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    pnCenter.add(btnCancelar);

    pnRecibos.add(pnCenter, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 315, 414, 36));

    jPanel3.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tipo de Guía por defecto", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    jPanel4.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // Both radio buttons share grupo, so exactly one guide type is selected at any time; NORMAL
    // starts selected.
    grupo.add(chkElectronico);
    chkElectronico.setText("ELECTRÓNICA");
    jPanel4.add(chkElectronico, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, -1, -1));

    grupo.add(chkNormal);
    chkNormal.setSelected(true);
    chkNormal.setText("NORMAL");
    jPanel4.add(chkNormal, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 27, -1, -1));

    jPanel3.add(jPanel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 45, 261, 63));

    chkMostrarSinStok.setText("Detallar falta de Stock al terminar de agregar detalles");
    jPanel3.add(chkMostrarSinStok, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

    chkCodigoRapidoCliente.setText("Usar Modalidad Campo Código Rápido (en despacho a cliente)");
    jPanel3.add(chkCodigoRapidoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

    chkMostrarCodigoEnDetalle.setText("Mostrar columna Código en Detalles en Pantalla");
    jPanel3.add(chkMostrarCodigoEnDetalle, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

    chkImprimirComoTicket.setText("Imprimir como Ticket");
    jPanel3.add(chkImprimirComoTicket, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, -1, -1));

    pnAmbos.addTab("Opciones", jPanel3);

    jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lbTitulo.setText("en los");
    jPanel2.add(lbTitulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

    chkAvisoFinMes.setText("Listar guías pendientes al iniciar.");
    // The item listener lets ticking this box during editing re-enable Agregar and move focus to
    // the days field.
    chkAvisoFinMes.addItemListener(this);
    jPanel2.add(chkAvisoFinMes, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, -1, -1));

    lbDescri1.setText("Se refiere a que, al iniciar el programa, automáticamente se consulte");
    jPanel2.add(lbDescri1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

    lbDescri2.setText("el listado de guías de despacho emitidas que estén sin facturar,");
    jPanel2.add(lbDescri2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 72, -1, -1));

    twDias.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    jPanel2.add(twDias, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 90, 36, -1));

    jLabel1.setText("últimos días del mes,");
    jPanel2.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 90, -1, -1));

    lbDescri.setText("para los usuarios siguientes:");
    jPanel2.add(lbDescri, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

    jPanel1.setLayout(new java.awt.BorderLayout());

    // This placeholder model is only what the table holds until activarGrilla fills it from
    // vendedores.
    twVendedores.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null}
      },
      new String [] {
        "Title 1", "Title 2", "Title 3", "Title 4"
      }
    ));
    twVendedores.addMouseListener(this);
    twVendedores.addKeyListener(this);
    jScrollPane1.setViewportView(twVendedores);

    jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

    jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

    btnAgVen.setText("Agregar");
    btnAgVen.addActionListener(this);
    jPanel5.add(btnAgVen);

    jPanel1.add(jPanel5, java.awt.BorderLayout.SOUTH);

    jPanel2.add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 126, 351, 117));

    pnAmbos.addTab("Listar Guías al Iniciar", jPanel2);

    pnRecibos.add(pnAmbos, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 414, 297));

    getContentPane().add(pnRecibos, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 414, 360));

    pack();
  }

  /**
   * One listener serves all buttons; the event source decides which handler runs, and events from
   * other sources are ignored.
   */
  public void actionPerformed(ActionEvent e)
  {
    if ( e.getSource() == btnModificar )
      btnModificar_actPerfo(e);
    else if ( e.getSource() == btnGrabar )
      btnGrabar_actPerfo(e);
    else if ( e.getSource() == btnCancelar )
      btnCancelar_actPerfo(e);
    else if ( e.getSource() == btnAgVen )
      btnAgVen_actPerfo(e);
  }

  public void itemStateChanged(ItemEvent e)
  {
    if ( e.getSource() == chkAvisoFinMes )
      chkAvisoFinMes_isChang(e);
  }

  public void keyPressed(KeyEvent e) {
    if ( e.getSource() == twVendedores )
      twVendedores_keyPres(e);
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
    if ( e.getSource() == twVendedores )
      twVendedores_mouClic(e);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * commitEdits runs first so pending text edits reach the controls before they are read. The days
   * value is checked only when the listing is on: "0", "32" or non-numeric text shows a message
   * and nothing is saved. When the listing is off, 0 is sent, which leer later reads back as off.
   * Each checkbox becomes 1 or 0.
   */
  private void btnGrabar_actPerfo(ActionEvent e) {
    UtilI.commitEdits(this);
    int dias;
    int mostrarSinStock;
    int codigoRapido;
    Vector gNoImp; // ids de los usuarios de la lista
    int tipoGuia;
    int mostrarCodigoEnDtle;
    int imprimirComoTicket;
    
// validar
    dias=0;
    if ( chkAvisoFinMes.isSelected() ) {
      if ( !reutil.Validador.esInt(twDias.getText(), 1, 31) ) {
        UtilI.showMessage(this, "Ingrese número correcto entre 1 y 31");
        return;
      }
      // Reached only after esInt accepted the text as a number from 1 to 31.
      dias=Integer.parseInt(twDias.getText());
    }

    mostrarSinStock=0;
    if ( chkMostrarSinStok.isSelected()) mostrarSinStock=1;
    codigoRapido=0;
    if ( chkCodigoRapidoCliente.isSelected() ) codigoRapido=1;
    imprimirComoTicket=0;
    if ( chkImprimirComoTicket.isSelected() ) imprimirComoTicket=1;
    // Only employee ids are sent, in list order. Agregar does not check for repeats, so an
    // employee added twice is sent twice.
    gNoImp = new Vector();
    for (int n=0; n < vendedores.size(); n++) {
      facturacion.ent.Employee v = (facturacion.ent.Employee)vendedores.get(n);
      gNoImp.add(v.id);
    }
    // Starts from the normal type and switches to electronic only if that radio button is
    // selected.
    tipoGuia=facturacion.ent.DocumentTypes.DESPATCH_GUIDE;
    if ( chkElectronico.isSelected() ) tipoGuia=facturacion.ent.DocumentTypes.ELECTRONIC_DESPATCH_GUIDE;
    
    mostrarCodigoEnDtle=0;
    if ( chkMostrarCodigoEnDetalle.isSelected() ) mostrarCodigoEnDtle=1;

    try {
      CatalogService.saveDespatchGuideOptions(Session, dias, gNoImp, tipoGuia, mostrarSinStock, codigoRapido, mostrarCodigoEnDtle, imprimirComoTicket);
    } catch (Exception ee) {
      UtilI.showError(this, ee);
      return;
    }
    // The dialog returns to read-only mode only after a successful save; on an error it stays in
    // Modif so the user can correct the input and retry.
    modo=Normal;
    activarGUI();
  }
  
  private void btnModificar_actPerfo(ActionEvent e)
  {
    modo=Modif;
    activarGUI();
  }
  
  /**
   * Reloads everything from the service, which also restores the original user list and sets modo
   * back to Normal.
   */
  private void btnCancelar_actPerfo(ActionEvent e)
  {
    leer();
  }
  /**
   * Reacts only in Modif. During the first read modo is not Modif, so leer's setSelected is
   * ignored here; on Cancelar it may run, but leer calls activarGUI again after setting Normal.
   */
  private void chkAvisoFinMes_isChang(ItemEvent e)
  {
    if ( modo == Modif ) {
      activarGUI();
      if ( chkAvisoFinMes.isSelected() ) twDias.requestFocus();
    }
  }
  /**
   * The selection dialog is modal, so its result is ready when the constructor returns; a null
   * result (nothing chosen) leaves the list untouched. Otherwise the employee is appended, and the
   * grid and button states are rebuilt.
   */
  private void btnAgVen_actPerfo(ActionEvent e) {
    EmployeeSelectDialog eClie = new EmployeeSelectDialog(this, true);
    if ( eClie.getSelectedEmployee() != null ) {
      facturacion.ent.Employee v=eClie.getSelectedEmployee();
      vendedores.add(v);
      activarGrilla();
      activarGUI();
    }
  }
  
  /**
   * A double click on a selected row opens that employee's detail dialog, non-modal, in either
   * mode, using the id kept as an extra in the report; single clicks do nothing.
   */
  private void twVendedores_mouClic(MouseEvent e) {
    int x=twVendedores.getSelectedRow();
    if ( x != -1 ) {
      if ( e.getClickCount() == 2 ) {
        int id=rdVendedores.getExtraInt(x, "idEmpleado");
        EmployeeDetailDialog vDialogo = new EmployeeDetailDialog(this, false, id);
        return;
      }
    }
  }
  /**
   * Delete works only in Modif and with a row selected. It removes the element at the row index
   * from vendedores, which is valid because activarGrilla writes rows in list order. The change
   * stays in memory until Guardar.
   */
  private void twVendedores_keyPres(KeyEvent e) {
    if ( e.getKeyCode() != KeyEvent.VK_DELETE || modo != Modif ) return;
    int fila = twVendedores.getSelectedRow();
    if ( fila == -1 ) return;
    vendedores.remove(fila);
    activarGrilla();
    activarGUI();
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton btnAgVen;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JButton btnGrabar;
  private javax.swing.JButton btnModificar;
  private javax.swing.ButtonGroup grupo;
  private javax.swing.JCheckBox chkAvisoFinMes;
  private javax.swing.JCheckBox chkCodigoRapidoCliente;
  private javax.swing.JRadioButton chkElectronico;
  private javax.swing.JCheckBox chkImprimirComoTicket;
  private javax.swing.JCheckBox chkMostrarCodigoEnDetalle;
  private javax.swing.JCheckBox chkMostrarSinStok;
  private javax.swing.JRadioButton chkNormal;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JLabel lbDescri;
  private javax.swing.JLabel lbDescri1;
  private javax.swing.JLabel lbDescri2;
  private javax.swing.JLabel lbTitulo;
  private javax.swing.JTabbedPane pnAmbos;
  private javax.swing.JPanel pnCenter;
  private javax.swing.JPanel pnRecibos;
  private javax.swing.JTextField twDias;
  private javax.swing.JTable twVendedores;
  // End of variables declaration//GEN-END:variables

}
