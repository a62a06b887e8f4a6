package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.TransferVoucher;
import facturacion.ent.ValeEntrada;
import facturacion.ent.ValeSalida;
import reutil.Util;
import reutil.UtilI;

/**
 * <p>Clase para corregir el producto referido por una nota de crédito.</p>*/

public class ReferredProductFixAltDialog extends JDialog implements ActionListener, WindowListener {
    /**
     * Becomes true only after changeSalesProduct returns without throwing. It is never reset, so
     * one dialog confirms the change at most once.
     */
    private boolean done=false;
    /**
     * Stays null until a product different from the referred one is picked. Later picks replace it
     * until confirmation.
     */
    private Product2 selectedProduct;
    /**
     * Stays false until confirmation, then holds the state of the SÍ radio at that moment.
     */
    private boolean modifyDescription;
    /**
     * This is the line whose product is replaced. Here ownerCode, documentType, salesNumber and
     * lineId locate the note and its vouchers.
     */
    private DocumentLine referredProduct;
    private JButton confirmButton;
    private JButton stockButton;
    private ButtonGroup choiceGroup;
    private JButton productButton;
    private JLabel codeLabel;
    private JLabel stockLabel;
    private JLabel hintLabel1;
    private JLabel hintLabel2;
    private JLabel modifyLabel;
    private JLabel descriptionLabel;
    private JLabel selectLabel;
    private JLabel statsLabel;
    private JLabel noteLabel1;
    private JLabel confirmLabel;
    private JLabel finalCodeLabel;
    private JLabel finalDescriptionLabel;
    private JPanel referredPanel;
    private JPanel finalPanel;
    private JScrollPane referredScroll;
    private JScrollPane finalScroll;
    private JPanel mainPanel;
    private JRadioButton noRadio;
    private JRadioButton yesRadio;
    private JTextField referredCodeField;
    private JTextField finalCodeField;
    private JTextArea referredDescriptionArea;
    private JTextArea finalDescriptionArea;

    /**
     * The dialog shows itself as the last step of construction. Callers read isDone,
     * getSelectedProduct and isModifyDescription once it returns.
     */
    public ReferredProductFixAltDialog(JDialog parent, boolean modal, DocumentLine referredProduct) {
        super(parent, modal);
        
        // Components must exist before the referred product is displayed and before updateButtons
        // touches them.
        initComponents();
        //
        // guarda el producto referido por la nota de crédito...
        //
        this.referredProduct = referredProduct;
        //
        // despliega la información del producto referido...
        //
        try {
            referredCodeField.setText(AppContext.CatalogService.getProductCode(
                AppContext.Session, referredProduct.productId));
            //
            referredDescriptionArea.setText(
                    Util.toDisplayText(AppContext.CatalogService.getProductDescription(
                    AppContext.Session, referredProduct.productId)));
        } catch (Exception e) {
            // On failure the dialog is disposed without being shown, so callers see isDone false
            // and a null product.
            UtilI.showError(this, e);            
            dispose();
            return;
        }
        //
        // habilita/deshabilita los botones de acuerdo al avance de la operación de la nota de crédito...
        //
        updateButtons();
        // Called last so the window opens with the referred product filled in and only step 1
        // enabled.
        UtilI.showWindow(this);
    }// fin del constructor
    //
    private void updateButtons() {
        //
        // habilita/deshabilita los botones de acuerdo al avance
        // de la nota de crédito...
        //
        productButton.setEnabled(!done);
        // Confirm and the radios need both an unconfirmed change and a chosen product. Once done
        // is true, only the stock button remains enabled.
        confirmButton.setEnabled(!done && selectedProduct!=null);
        yesRadio.setEnabled(!done && selectedProduct!=null);
        noRadio.setEnabled(!done && selectedProduct!=null);
        // Stock correction is offered only after the product change has been stored.
        stockButton.setEnabled(done);
    }// fin del método updateButtons
    //
    private void initComponents() {//GEN-BEGIN:initComponents

        // Every component sits at a fixed pixel x, y, and a width or height of -1 keeps its
        // preferred size. Moving a step means editing these coordinates by hand.
        choiceGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        referredPanel = new javax.swing.JPanel();
        codeLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        referredCodeField = new javax.swing.JTextField();
        referredScroll = new javax.swing.JScrollPane();
        referredDescriptionArea = new javax.swing.JTextArea();
        selectLabel = new javax.swing.JLabel();
        confirmLabel = new javax.swing.JLabel();
        confirmButton = new javax.swing.JButton();
        finalPanel = new javax.swing.JPanel();
        finalCodeLabel = new javax.swing.JLabel();
        finalDescriptionLabel = new javax.swing.JLabel();
        finalCodeField = new javax.swing.JTextField();
        finalScroll = new javax.swing.JScrollPane();
        finalDescriptionArea = new javax.swing.JTextArea();
        statsLabel = new javax.swing.JLabel();
        noteLabel1 = new javax.swing.JLabel();
        stockLabel = new javax.swing.JLabel();
        hintLabel1 = new javax.swing.JLabel();
        hintLabel2 = new javax.swing.JLabel();
        stockButton = new javax.swing.JButton();
        modifyLabel = new javax.swing.JLabel();
        yesRadio = new javax.swing.JRadioButton();
        noRadio = new javax.swing.JRadioButton();
        productButton = new javax.swing.JButton();

        // The close button disposes the dialog, and windowClosing also hides and disposes it.
        // Closing early keeps whatever the result fields already hold.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Corrección de Producto referido");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setPreferredSize(new java.awt.Dimension(180, 200));
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        referredPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Producto referido actualmente", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),new java.awt.Color(0, 0, 255)));
        referredPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        codeLabel.setText("Código");
        referredPanel.add(codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        descriptionLabel.setText("Descripción");
        referredPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        referredCodeField.setEditable(false);
        referredPanel.add(referredCodeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, 108, -1));

        referredDescriptionArea.setColumns(20);
        referredDescriptionArea.setEditable(false);
        referredDescriptionArea.setRows(3);
        referredScroll.setViewportView(referredDescriptionArea);

        referredPanel.add(referredScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 54, 378, 54));

        mainPanel.add(referredPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 486, 117));

        confirmLabel.setForeground(new java.awt.Color(0, 0, 255));
        confirmLabel.setText("3.- CONFIRMAR");
        mainPanel.add(confirmLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

        confirmButton.setText("CONFIRMAR");
        confirmButton.addActionListener(this);
        mainPanel.add(confirmButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 405, -1, -1));

        finalPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Producto definitivo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        finalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        finalCodeLabel.setText("Código");
        finalPanel.add(finalCodeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        finalDescriptionLabel.setText("Descripción");
        finalPanel.add(finalDescriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        finalCodeField.setEditable(false);
        finalPanel.add(finalCodeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, 108, -1));

        finalDescriptionArea.setColumns(20);
        finalDescriptionArea.setEditable(false);
        finalDescriptionArea.setRows(3);
        finalScroll.setViewportView(finalDescriptionArea);

        finalPanel.add(finalScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 54, 378, 54));

        mainPanel.add(finalPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, 486, 117));

        // The note spans two labels: this one is the first line at y 342 and statsLabel the second
        // at y 360.
        noteLabel1.setText("(Si NO modifica la descripción, de todas formas para efectos de");
        mainPanel.add(noteLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 342, -1, -1));

        statsLabel.setText("la estadística de ventas, el producto que se considera es el definitivo.)");
        mainPanel.add(statsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 360, -1, -1));

        stockLabel.setForeground(new java.awt.Color(0, 0, 255));
        stockLabel.setText("4.- CORREGIR STOCK (opcional)");
        mainPanel.add(stockLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, -1, -1));

        hintLabel1.setText("Borre lo que no corresponde, agregue lo que sí, etc.");
        mainPanel.add(hintLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 468, -1, -1));

        hintLabel2.setText("Si no corrije el stock, quedará tal y como está...");
        mainPanel.add(hintLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 486, -1, -1));

        stockButton.setText("CORREGIR STOCK...");
        stockButton.addActionListener(this);
        mainPanel.add(stockButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 441, -1, -1));

        selectLabel.setForeground(new java.awt.Color(0, 0, 255));
        selectLabel.setText("1.- SELECCIONAR OTRO PRODUCTO");
        mainPanel.add(selectLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));

        modifyLabel.setForeground(new java.awt.Color(0, 0, 255));
        modifyLabel.setText("2.- MODIFICAR DESCRIPCIÓN TAMBIÉN?");
        modifyLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        modifyLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        mainPanel.add(modifyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 297, -1, -1));

        // Both radios share choiceGroup, so exactly one is selected. NO is selected by default,
        // matching modifyDescription's default of false.
        choiceGroup.add(yesRadio);
        yesRadio.setText("SÍ");
        mainPanel.add(yesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 315, -1, -1));

        choiceGroup.add(noRadio);
        noRadio.setSelected(true);
        noRadio.setText("NO");
        mainPanel.add(noRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 315, -1, -1));

        productButton.setText("Producto...");
        productButton.addActionListener(this);
        mainPanel.add(productButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 270, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 504, 504));

        pack();
    }//GEN-END:initComponents
//
// @formatter:off
    public void actionPerformed(ActionEvent e) {
        // One listener serves all three buttons and dispatches by source identity. The order of
        // the tests does not matter because the sources are distinct.
        if(e.getSource()==confirmButton)confirmChange(e);
        else if(e.getSource()==stockButton)fixStock(e);
        else if(e.getSource()==productButton)selectProduct(e);
    }// fin del método actionPerformed

    public void windowActivated(WindowEvent e) {

    }// fin del método windowActivated

    public void windowClosed(WindowEvent e) {

    }// fin del método windowClosed

    public void windowClosing(WindowEvent e) {
        //
        // cierra la ventana presionada...
        //
        if(e.getSource()==this)closeWindow(e);
    }// fin del método windowClosing

    public void windowDeactivated(WindowEvent e) {
    }//fin del método windowDeactivated

    public void windowDeiconified(WindowEvent e) {

    }// fin del método windowDeiconified

    public void windowIconified(WindowEvent e) {
    }// fin del método windowIconified

    public void windowOpened(WindowEvent e) {

    }// fin del método windowOpened
// @formatter:on    
    //
    private void closeWindow(WindowEvent e) {
        //
        // cierra la ventana...
        //
        this.setVisible(false);
        this.dispose();
    }// fin del método closeWindow
    //
    private void confirmChange(ActionEvent e) {
        //
        // sustituye el producto referenciado, de acuerdo con lo indicado por el usuario...
        //
        // valida que ya haya seleccionado el producto definitivo...
        //
        if(selectedProduct==null) {
            // Repeats the check that updateButtons already applies to the confirm button.
            UtilI.showMessage(this,"Indique el producto definitivo.");
            return;
        }
        //
        // toma la instrucción de modificar la descripción o no...
        //
        this.modifyDescription=yesRadio.isSelected();
        //
        // crea una nota de crédito "fantasma" para buscar la nota de crédito
        // en los datos que está a punto de modificar...
        //
        CreditNote creditNote=new CreditNote();
        //
        creditNote.ownerCode=referredProduct.ownerCode;
        // Only the key fields are filled; the sales side uses salesNumber where the purchase
        // dialog uses purchaseNumber.
        creditNote.documentType=referredProduct.documentType;
        creditNote.salesNumber=referredProduct.salesNumber;
        //
        // le ordena al objeto de acceso a datos que cambie el producto referido...
        //
        String s;
        try {
            // If this throws, done stays false and the buttons are unchanged, so the user can
            // retry or pick another product.
            s=AppContext.DataAccess.changePurchaseProduct(AppContext.Session, 
                creditNote,
                referredProduct.lineId,
                selectedProduct.id, modifyDescription, false);
        } catch (Exception ex) {
            //
            // notifica la excepción...
            //
            UtilI.showError(this,ex);
            return;
        }
        // A non-null result is a message shown as a warning, and the change still counts as done.
        if(s!=null)UtilI.showWarning(this, s);
        //
        // indica que se terminó el cambio de producto...
        //
        done=true;
        //
        // desactiva los botones que ya se procesaron...
        //
        this.updateButtons();
    }// fin del método confirmChange
    //
    private void fixStock(ActionEvent e) {
        //
        // abre el formulario de acuerdo al tipo de comprobante...
        //
        if(DocumentTypes.isReturnType(referredProduct.documentType)) {
            //
            // busca el vale de entrada de stock relacionado...
            //
            ValeEntrada valeEntrada;
            // On the sales side the mapping is reversed from purchases. Return documents are
            // matched to an entry voucher, and every other type first to an exit voucher.
            try {
                valeEntrada=AppContext.CatalogService.findSalesEntryVoucher(
                    AppContext.Session, 
                    referredProduct.ownerCode,referredProduct.documentType,referredProduct.salesNumber);
            }catch (Exception ex) {
                //
                // notifica la excepción...
                //
                UtilI.showError(this, ex);
                return;
            }
            // Null means the return has no stock voucher. The dialog stays open and done is
            // unaffected.
            if(valeEntrada==null) {
                UtilI.showError(this, "No hay vale de stock relacionado");
                return;
            }
            //
            // conserva el tamaño original de la tabla...
            //
            int tamañoOriginal=valeEntrada.detailCount;
            //
            // abre la forma de revisiones del detalle del vale de entrada...
            //
            new RevisionesDialog(this, true, valeEntrada,true);
            //
            // verifica el número de detalles del vale...
            //
            if(valeEntrada.detailCount>tamañoOriginal) {
                // The count was taken before the modal revision form opened on this same voucher.
                // Only added lines close the dialog: 3 before and 3 after leaves it open.
                UtilI.showMessage(this, "Listo.");
                setVisible(false);
                dispose();                
            }
        } else {
            //
            // otro documento; busca el vale de salida de stock relacionado...
            //
            ValeSalida valeSalida;
            // A missing exit voucher is not an error yet. Transfer documents get a second lookup
            // below.
            try {
                valeSalida=AppContext.CatalogService.findSalesExitVoucher(
                    AppContext.Session, 
                    referredProduct.ownerCode,referredProduct.documentType,referredProduct.salesNumber);
            }catch (Exception ex) {
                //
                // notifica la excepción...
                //
                UtilI.showError(this, ex);
                return;
            }
            // The dialog closes only when the correction form added lines to this same voucher
            // object.
            if(valeSalida!=null) {
                //
                // conserva el tamaño original de la tabla...
                //
                int tamañoOriginal=valeSalida.detailCount;
                //
                // abre la forma de corrección de vale de salida...
                //
                new CorreccionDetalleVale(this, true, valeSalida,true);
                //
                // verifica el número de detalles del vale...
                //
                if(valeSalida.detailCount>tamañoOriginal) {
                    UtilI.showMessage(this, "Listo.");
                    setVisible(false);
                    dispose();                
                    return;
                }
            }else if(DocumentTypes.isTransferType(referredProduct.documentType)) {
                //
                // busca el vale de traslado o de entrada relacionado...
                //
                Object v;
                //
                try {
                    // This lookup uses only ownerCode and documentType, without salesNumber. The
                    // result may be a transfer voucher or an entry voucher.
                    v=AppContext.CatalogService.findStockVoucher(
                        AppContext.Session,
                        referredProduct.ownerCode,referredProduct.documentType);
                } catch (Exception ex) {
                    //
                    // notifica la excepción...
                    //
                    UtilI.showError(this,ex);
                    return;
                }
                // Null here means neither kind of voucher exists for the transfer.
                if(v==null) {
                    UtilI.showError(this, "No hay vale de stock relacionado");
                    return;
                }
                // Anything that is not a TransferVoucher is handled as an entry voucher.
                if(v instanceof TransferVoucher) {
                    //
                    // conserva el tamaño original de la tabla...
                    //
                    TransferVoucher valeTraslado=(TransferVoucher) v;
                    // The count is taken before the modal correction form runs on the same object,
                    // and it is compared afterwards.
                    int tamañoOriginal=valeTraslado.detailCount;
                    //
                    // abre la forma de corrección del vale de traslado...
                    //
                    new VoucherCorrectionDialog(this,true, 
                            (TransferVoucher) v,true);
                    //
                    // verifica el número de detalles del vale...
                    //
                    if(valeTraslado.detailCount>tamañoOriginal) {
                        // Closes only when lines were added, as in the other branches.
                        UtilI.showMessage(this, "Listo.");
                        setVisible(false);
                        dispose();                
                    }
                } else {
                    //
                    // conserva el tamaño original de la tabla...
                    //
                    ValeEntrada valeEntrada=(ValeEntrada) v;
                    // The count is taken before the revision form runs on the same object, and it
                    // is compared afterwards.
                    int tamañoOriginal=valeEntrada.detailCount;
                    //
                    // abre la forma de revisiones de vale...
                    //
                    new RevisionesDialog(this, true, 
                            (ValeEntrada) v,true);
                    //
                    // verifica el número de detalles del vale...
                    //
                    if(valeEntrada.detailCount>tamañoOriginal) {
                        // Closes only when lines were added, as in the other branches.
                        UtilI.showMessage(this, "Listo.");
                        setVisible(false);
                        dispose();                
                    }
                }
            }else{
                //
                // no hay vale relacionado; no puede hacerse nada...
                //
                UtilI.showError(this, "No hay vale de stock relacionado");
                // The document is neither linked to an exit voucher nor a transfer, so there is
                // nothing to correct.
                return;
            }
        }
    }// fin del método fixStock
    //
    private void selectProduct(ActionEvent e) {
        //
        // busca el producto definitivo...
        //
        ProductSearchDialog productSearchDialog=
            new ProductSearchDialog(this,true);
        // The search dialog is read right after construction. A null result means nothing was
        // chosen, and any earlier selection is kept.
        if(productSearchDialog.getSelectedProduct()==null)return;
        //
        // obtiene el producto...
        //
        Product2 product=productSearchDialog.getSelectedProduct();
        //
        // valida que sea diferente al que ya está referenciado...
        //
        if(product.id==referredProduct.productId) {
            // Picking the referred product again is rejected without touching selectedProduct, so
            // confirm keeps its previous state.
            UtilI.showMessage(this,
                "Ha seleccionado el mismo producto que ya está referenciado.");
            return;
        }
        //
        // guarda el producto...
        //
        this.selectedProduct=product;
        //
        // despliega el producto en la pantalla...
        //
        finalCodeField.setText(product.code);
        // This only updates the display; nothing is stored until confirmation.
        finalDescriptionArea.setText(
                Util.toDisplayText(product.description));
        //
        // habilita/deshabilita los botones de acuerdo al avance de la 
        // operación de la nota de crédito...
        //
        updateButtons();
    }// fin del método selectProduct
    //
    /**
     * Método de acceso al estatus de la operación.
     * @return El estado de la operación.*/

    public boolean isDone() {
        // True only after a successful changeSalesProduct call.
        return this.done;
    }// fin del método isDone
    //
    /**
     * Método de acceso al producto definitivo.
     * @return Instancia de "Product2".*/

    public Product2 getSelectedProduct() {
        // Can be non-null while isDone is false if a product was picked but the dialog was closed
        // before confirming.
        return this.selectedProduct;
    }// fin del método getSelectedProduct
    //
    /**
     * Método de acceso al estatus de modificar o no la descripción del producto referido por la nota de crédito.
     * <p>Por default, la descripción no es modificada.</p>
     * @return Instrucción del usuario de modificar o no la descripción del producto referido por la nota de crédito.*/

    public boolean isModifyDescription() {
        // Reflects the radio only as of confirmation, and is false if the change was never
        // confirmed.
        return this.modifyDescription;
    }// fin del método isModifyDescription
}
