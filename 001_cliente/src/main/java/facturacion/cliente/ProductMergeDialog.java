/*
 * Lets the user pick two products, one to be removed and one to take over its references, and then
 * asks the catalog service to delete-and-merge them or to move only the first one's history. Each
 * of the two "..." buttons opens a ProductSearchDialog and stores the chosen product in
 * productToDelete or productToAbsorb. These two fields are shared by the selection handlers and by
 * both action handlers. Each action requires both products to be set and a confirmation before it
 * calls the service. After success only the deleted side is cleared, so the absorbing product can
 * receive further merges without being chosen again.
 */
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
import facturacion.ent.Product2;
import reutil.UtilI;

/** Diálogo que permite eliminar/fundir productos.
 */
public class ProductMergeDialog extends JDialog
                            implements ActionListener, WindowListener{
  /** crea diálogo solicitando ventana padre y modalidad */
  public ProductMergeDialog(JFrame parentFrame, boolean modal) {
    super(parentFrame, modal);
    // initComponents must run before the two setVisible(false) calls, because the button and label
    // fields are null until it assigns them.
    initComponents();
    // The "Sólo Fundir" button and its explanatory note are hidden right after layout, so the
    // dialog is first shown with only the delete-and-merge action visible.
    onlyMergeButton.setVisible(false);
    transferNoteLabel.setVisible(false);
    // Showing comes last so the window appears fully built, with the hidden widgets already
    // hidden.
    UtilI.showWindow(this);
  }

  /** inicia los componentes gráficos */
  private void initComponents() {//GEN-BEGIN:initComponents
    // Every widget is created before any is configured or added, since later steps add labels into
    // panels and panels into mainPanel.
    mainPanel = new JPanel();
    selectDeleteLabel = new JLabel();
    explanationLabel = new JLabel();
    selectAbsorbLabel = new JLabel();
    descriptionLabel1 = new JLabel();
    absorbField = new JTextField();
    deleteField = new JTextField();
    deleteSelectButton = new JButton();
    absorbSelectButton = new JButton();
    historyLabel1 = new JLabel();
    historyLabel2 = new JLabel();
    descriptionNoteLabel = new JLabel();
    stockNoteLabel2 = new JLabel();
    descriptionLabel2 = new JLabel();
    warningPanel1 = new JPanel();
    warningLabel1 = new JLabel();
    warningPanel2 = new JPanel();
    warningLabel2 = new JLabel();
    stockLabel1 = new JLabel();
    stockLabel2 = new JLabel();
    mergeButton = new JButton();
    onlyMergeButton = new JButton();
    transferNoteLabel = new JLabel();

    setTitle("Eliminar y Fundir Productos");
    addWindowListener(this);

    // With AbsoluteLayout, each add call gives AbsoluteConstraints(x, y, width, height), where -1
    // keeps the component's preferred size.
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    selectDeleteLabel.setText("Seleccione producto a ser eliminado :");
    mainPanel.add(selectDeleteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, -1, -1));

    explanationLabel.setText("\"Eliminar y fundir\" consiste en eliminar un producto, sin embargo,");
    mainPanel.add(explanationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    selectAbsorbLabel.setText("Seleccione el producto que absorverá al anterior :");
    mainPanel.add(selectAbsorbLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

    descriptionLabel1.setText("Recuerde que dichos documentos permiten usar una descripción");
    mainPanel.add(descriptionLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

    // Both text fields are read-only, so their text changes only through the selection handlers
    // and always mirrors the stored product or is empty.
    absorbField.setEditable(false);
    // Fields are 315 wide starting at x 18, so they end at x 333, which is exactly where the
    // matching "..." buttons are placed.
    mainPanel.add(absorbField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, 315, -1));

    deleteField.setEditable(false);
    mainPanel.add(deleteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, 315, -1));

    deleteSelectButton.setText("...");
    deleteSelectButton.addActionListener(this);
    mainPanel.add(deleteSelectButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 216, -1, -1));

    absorbSelectButton.setText("...");
    absorbSelectButton.addActionListener(this);
    mainPanel.add(absorbSelectButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 261, -1, -1));

    historyLabel1.setText("su historial no se elimina del todo, ya que los documentos que");
    mainPanel.add(historyLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

    historyLabel2.setText("lo mencionaban, ahora mencionarán otro producto y no aquel.");
    mainPanel.add(historyLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

    descriptionNoteLabel.setText("Note que esto no modifica el texto en la descripción del producto");
    mainPanel.add(descriptionNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

    stockNoteLabel2.setText("en una factura, cotización, etc., sólo se reasigna internamente.");
    mainPanel.add(stockNoteLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

    descriptionLabel2.setText("distinta a la descripción por defecto del producto de todas formas.");
    mainPanel.add(descriptionLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

    // Font style 1 is bold, and Color(255, 0, 0) is pure red.
    warningLabel1.setFont(new java.awt.Font("Tahoma", 1, 12));
    warningLabel1.setForeground(new java.awt.Color(255, 0, 0));
    warningLabel1.setText("¡¡ ESTA OPERACIÓN NO ES REVERSIBLE !!");
    warningPanel1.add(warningLabel1);

    // The two warning panels sit at y 297 and y 405, above and below the block made of the merge
    // button (333), the merge-only button (360) and its note (387).
    mainPanel.add(warningPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 297, 396, 27));

    warningLabel2.setFont(new java.awt.Font("Tahoma", 1, 12));
    warningLabel2.setForeground(new java.awt.Color(255, 0, 0));
    warningLabel2.setText("¡¡ ESTA OPERACIÓN NO ES REVERSIBLE !!");
    warningPanel2.add(warningLabel2);

    mainPanel.add(warningPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 405, 396, 27));

    stockLabel1.setText("Los únicos productos no eliminables son los que han llevado stock,");
    mainPanel.add(stockLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, -1, -1));

    stockLabel2.setText("y los que se mencionen en registro de documentos eliminados.");
    mainPanel.add(stockLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

    mergeButton.setText("Eliminar y Fundir");
    mergeButton.addActionListener(this);
    mainPanel.add(mergeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 333, -1, -1));

    onlyMergeButton.setText("Sólo Fundir");
    onlyMergeButton.addActionListener(this);
    mainPanel.add(onlyMergeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 360, -1, -1));

    transferNoteLabel.setText("2a opción no elimina primer producto, pero no traspasa historial de stock.");
    mainPanel.add(transferNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 387, -1, -1));

    // The 405 by 441 content area is what pack() uses to size the dialog.
    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 405, 441));

    pack();

  }//GEN-END:initComponents


  /** The controller method actionPerformed processes all action performed events for this dialog.
   * @param e - the ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // Dispatch compares the event source by identity against the four buttons that registered this
    // dialog as listener; any other source is ignored.
    if (e.getSource() == mergeButton) mergeProducts(e);
    else if (e.getSource() == deleteSelectButton) selectDeleteProduct(e);
    else if (e.getSource() == absorbSelectButton) selectAbsorbProduct(e);
    else if (e.getSource() == onlyMergeButton) transferHistory(e);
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
    // Only closing events from this dialog itself trigger hiding and disposal.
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

  /** escoger producto que absorverá al otro */
  private void selectAbsorbProduct(ActionEvent e){
    // The selection is read as soon as the search dialog returns; a null result leaves the
    // previous product and field text unchanged.
    ProductSearchDialog dialog = new ProductSearchDialog(this, true);
    if (dialog.getSelectedProduct()==null) return;
    productToAbsorb = dialog.getSelectedProduct();
    // The field shows the product's description, not its id.
    absorbField.setText(productToAbsorb.description);
  }

  /** escoger producto a ser eliminado */
  private void selectDeleteProduct(ActionEvent e){
    ProductSearchDialog dialog = new ProductSearchDialog(this, true);
    if (dialog.getSelectedProduct()==null) return;
    productToDelete = dialog.getSelectedProduct();
    deleteField.setText(productToDelete.description);
  }

  /** eliminar y fundir */
  private void mergeProducts(ActionEvent e){
    // The checks run in a fixed order: product to delete, then absorbing product, then
    // confirmation. This way the service is never called with a missing id, and the first missing
    // choice is the one reported.
    if (productToDelete==null){
      UtilI.showMessage(this, "Seleccione producto a ser eliminado.");
      return;
    }
    if (productToAbsorb==null){
      UtilI.showMessage(this, "Seleccione producto que absorverá al otro.");
      return;
    }
    if (!UtilI.confirm(this, "Está SEGURO? El primer producto indicado se eliminará definitivamente!"))
      return;
    try{
      // The session and both ids are passed to the service. Any exception is shown to the user and
      // returns early, leaving both selections in place so the user can retry.
      AppContext.CatalogService.deleteAndMergeProducts(
        AppContext.Session, productToDelete.id, productToAbsorb.id);
    }catch(Exception ex){
      UtilI.showError(this, ex);
      return;
    }
    // Only the deleted product is cleared, because it no longer exists; productToAbsorb and its
    // field stay set so more products can be merged into it in a row.
    productToDelete = null;
    deleteField.setText("");
  }

  /** Closes the dialog */
  private void closeDialog(WindowEvent e) {
    // The dialog is hidden first, then disposed to release its native window resources.
    setVisible(false); dispose();
  }

    /** traspasa sólamente su historial */
  private void transferHistory(ActionEvent e) {
    // The preconditions are the same as for mergeProducts, with messages that say the first
    // product loses its history and the second takes it, except stock.
    if (productToDelete==null){
      UtilI.showMessage(this, "Seleccione primer producto (que perderá su historial).");
      return;
    }
    if (productToAbsorb==null){
      UtilI.showMessage(this, "Seleccione producto que absorverá el historial del otro(excepto stock).");
      return;
    }
    if (!UtilI.confirm(this, "Está SEGURO? El historial del primer producto será reasignado al segundo!"))
      return;
    try{
      // According to the dialog's own note, this keeps the first product but does not move its
      // stock history to the second.
      AppContext.CatalogService.transferProductHistory(
        AppContext.Session, productToDelete.id, productToAbsorb.id);
    }catch(Exception ex){
      UtilI.showError(this, ex);
      return;
    }
    // Clearing matches mergeProducts: only the source product is reset, and the target stays
    // selected.
    productToDelete = null;
    deleteField.setText("");
  }

  /**
   * Widget fields are assigned only inside initComponents and must not be used before it runs.
   */
  private JButton mergeButton;//GEN-BEGIN:variables
  private JButton absorbSelectButton;
  private JButton deleteSelectButton;
  /**
   * Kept as a field so the constructor can hide it after layout and actionPerformed can recognize
   * it as an event source.
   */
  private JButton onlyMergeButton;
  private JLabel selectDeleteLabel;
  private JLabel stockNoteLabel2;
  private JLabel descriptionLabel2;
  private JLabel stockLabel1;
  private JLabel stockLabel2;
  private JLabel explanationLabel;
  private JLabel warningLabel1;
  private JLabel selectAbsorbLabel;
  private JLabel historyLabel1;
  private JLabel descriptionLabel1;
  private JLabel warningLabel2;
  private JLabel historyLabel2;
  private JLabel descriptionNoteLabel;
  private JPanel mainPanel;
  private JPanel warningPanel1;
  private JPanel warningPanel2;
  private JLabel transferNoteLabel;
  private JTextField absorbField;
  private JTextField deleteField;
  //GEN-END:variables

  private Product2 productToDelete, productToAbsorb;

}
