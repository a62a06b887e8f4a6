/*
 * Edits the movement guide printing options: whether the user is offered to print the guide, the
 * person who signs it, and the printer configuration to use. The constructor builds the controls,
 * loads current values in leer and shows the window. As in the other option dialogs, modo switches
 * between viewing and editing, and activarGUI sets which controls are enabled. The pconf field
 * links the three steps: leer loads it, the "..." button replaces it, and Guardar sends its id.
 */
package facturacion.cliente;

import static facturacion.app.AppContext.CatalogService;
import static facturacion.app.AppContext.Session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;

import reutil.UtilI;

public class PrintGuideOptionsDialog extends javax.swing.JDialog implements ActionListener, ItemListener
{
  private int modo=1;    // 1 hasta la primera lectura, luego Normal o Modif
  /**
   * Null when printing is off, when nothing is configured or before a choice is made; Guardar
   * refuses to save with printing on while it is null.
   */
  private reutil.CodImp pconf=null;
  
  private static final int Normal=2;  // en modo Normal solo se puede ver info
  private static final int Modif=4;

  /** Creates new form PrintGuideOptionsDialog */
  public PrintGuideOptionsDialog(JFrame parent, boolean modal)
  {
    super(parent, modal);
    inicComponentes();
    
    leer();
    UtilI.showWindow(this);
  }
  
  private void leer()
  {
    boolean imprimirGuias;
    String personaFirma="";
    // Cleared before reading so that turning the option off, or a failed read, does not keep a
    // configuration chosen earlier.
    pconf=null;
    
    try {
// leer config sobre negocio
      imprimirGuias=CatalogService.getMovementGuideOption(Session)==1;
      // Signer and printer are read only when the option is on; otherwise the fields show an empty
      // signer and no printer.
      if ( imprimirGuias ) {
        personaFirma=CatalogService.getMovementGuideSigner(Session);
        pconf=CatalogService.getMovementGuidePrinter(Session);
      }
    } catch (Exception e) { UtilI.showError(this, e); return; }

    chkImprimirGuias.setSelected(imprimirGuias);
    twPersFirma.setText(personaFirma);
    if ( pconf != null )
      twImpresora.setText(pconf.nombre);
    else
      twImpresora.setText("");

    modo=Normal;
    activarGUI();
  }
  
  /**
   * The signer field and the printer button are usable only while editing with the option checked.
   * twImpresora is never editable and only shows pconf's name.
   */
  private void activarGUI() {
    chkImprimirGuias.setEnabled(modo == Modif);
    twPersFirma.setEditable(modo==Modif && chkImprimirGuias.isSelected());    
    btnEleImpre.setEnabled(modo==Modif && chkImprimirGuias.isSelected());
    
    btnModificar.setEnabled(modo==Normal);
    btnGrabar.setEnabled(modo == Modif);
    btnCancelar.setEnabled(modo == Modif);
  }

  private void inicComponentes()
  {
    grupo = new javax.swing.ButtonGroup();
    pnGeneral = new javax.swing.JPanel();
    pnCenter = new javax.swing.JPanel();
    btnModificar = new javax.swing.JButton();
    btnGrabar = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();
    chkImprimirGuias = new javax.swing.JCheckBox();
    twPersFirma = new javax.swing.JTextField();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    twImpresora = new javax.swing.JTextField();
    btnEleImpre = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones sobre Guía de Movimientos por Factura recibida");
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    pnGeneral.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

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

    pnGeneral.add(pnCenter, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 306, 36));

    chkImprimirGuias.setText("Dar opción de imprimir guía de movimientos.");
    // Ticking or unticking reruns activarGUI so the signer field and printer button follow the
    // checkbox at once.
    chkImprimirGuias.addItemListener(this);
    pnGeneral.add(chkImprimirGuias, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

    pnGeneral.add(twPersFirma, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 81, 180, -1));

    jLabel1.setText("persona que firma:");
    pnGeneral.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 63, -1, -1));

    jLabel2.setText("tipo de impresora de puntos a usar:");
    pnGeneral.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 108, -1, -1));

    twImpresora.setEditable(false);
    pnGeneral.add(twImpresora, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 126, 180, -1));

    btnEleImpre.setText("...");
    btnEleImpre.addActionListener(this);
    pnGeneral.add(btnEleImpre, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 126, -1, -1));

    getContentPane().add(pnGeneral, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 306, 225));

    pack();
  }

  public void actionPerformed(ActionEvent e) {
    if ( e.getSource() == btnModificar )
      btnModificar_actPerfo(e);
    else if ( e.getSource() == btnGrabar )
      btnGrabar_actPerfo(e);
    else if ( e.getSource() == btnCancelar )
      btnCancelar_actPerfo(e);
    else if ( e.getSource() == btnEleImpre )
      btnEleImpre_actPerfo(e);
  }

  public void itemStateChanged(ItemEvent e) {
    if ( e.getSource() == chkImprimirGuias )
      chkImprimirGuias_isChang(e);
  }

  private void chkImprimirGuias_isChang(ItemEvent e)
  {
    activarGUI();
  }
  /**
   * With printing off, 0, an empty signer and id -1 are saved whatever the fields show. With
   * printing on, a printer must have been chosen, but the signer may be empty.
   */
  private void btnGrabar_actPerfo(ActionEvent e)
  {
    UtilI.commitEdits(this);
    int imprimirGuias;
    String personaFirma="";
    int idpconf=-1;
    
    imprimirGuias = 0;
    if ( chkImprimirGuias.isSelected() ) {
      imprimirGuias = 1;
      personaFirma=twPersFirma.getText();
      if ( pconf == null ) {
        UtilI.showMessage(this, "Indique configuración de impresora a usar");        
        return;
      }
      idpconf=pconf.id;
    }

    try {
      CatalogService.saveMovementGuideOptions(Session, imprimirGuias, personaFirma, idpconf);
    } catch (Exception ee) {
      UtilI.showError(this, ee); return;
    }
    // Returns to viewing only after a successful save; on error the dialog stays editable.
    modo=Normal;
    activarGUI();
  }

  private void btnModificar_actPerfo(ActionEvent e)
  {
    modo=Modif;
    activarGUI();
  }

  /**
   * Discards edits, including a newly picked printer, by reloading from the service.
   */
  private void btnCancelar_actPerfo(ActionEvent e)
  {
    leer();
  }
  private void btnEleImpre_actPerfo(ActionEvent e)
  {
    // The picker is modal, so its result is ready here; a null result keeps the previous printer.
    PrinterEncodingDialog dg=new PrinterEncodingDialog(this, true);
    if ( dg.getResult() == null ) return;
    pconf=(reutil.CodImp)dg.getResult();
    twImpresora.setText(pconf.nombre);
    activarGUI();
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton btnCancelar;
  private javax.swing.JButton btnEleImpre;
  private javax.swing.JButton btnGrabar;
  private javax.swing.JButton btnModificar;
  private javax.swing.JCheckBox chkImprimirGuias;
  private javax.swing.ButtonGroup grupo;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JPanel pnCenter;
  private javax.swing.JPanel pnGeneral;
  private javax.swing.JTextField twImpresora;
  private javax.swing.JTextField twPersFirma;
  // End of variables declaration//GEN-END:variables

}
