/*
 * A modal Swing dialog that shows and edits one supplier purchase price record (PrecioProveedor)
 * for a product. The constructor calls unir(false) on the record, builds the components, and looks
 * up the product and supplier names. It then fills the price, discount, code and note fields,
 * applies the editing rules for the action mode and shows the window. Pressing Enter in any text
 * field, or clicking Save, runs commit(). commit() validates the input, writes it back into the
 * same record, calls unir(true), stores the record as the result and disposes the dialog. Callers
 * read getResult() after the dialog closes; it stays null if nothing was committed.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.PrecioProveedor;
import facturacion.ent.Product2;
import facturacion.ent.Supplier2;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener for every button and text field, so all events go to
 * actionPerformed, which sends each one to a handler by its source component.
 */
public class PurchasePriceDialog extends JDialog  implements ActionListener
{
    /**
     * Mode code: 2 makes the dialog view only (Save and Cancel disabled). 3 and 4 make price, code
     * and note editable. Any other value keeps Save enabled but leaves those fields read-only.
     */
    private int action;
    /**
     * The caller's record, changed in place: the search handlers write ids into it at once, and
     * commit overwrites its price, discount, code and note.
     */
    private PrecioProveedor detail;
    /**
     * Set only by a commit that passes every check, so null means cancelled, closed or a failed
     * lookup.
     */
    private PrecioProveedor result = null;        
    
    public PurchasePriceDialog( JDialog parent, boolean modal, PrecioProveedor det, int action )
    {
        super( parent, modal );
        this.detail = det;
        // Called before any field is read, and paired with unir(true) in commit after the edited
        // values are written back.
        det.unir(false);
        this.action = action;
        initComponents();
        // A productId of 0 means no product. If the name lookup throws, the error is shown and the
        // dialog is disposed before showWindow, so the caller gets a null result.
        if( det.productId != 0 )
        {
            String productName = "";
            try {
                productName = AppContext.DataAccess.getProductName( AppContext.Session, det.productId );
            } catch( Exception e )
            {
                UtilI.showError( this, e );
                dispose();
                return;
            }
            this.productField.setText( productName );
        }
        // The supplier counts as set only when its id is positive; commit applies the same tests
        // to both ids, so an unset id here also blocks saving.
        if( det.supplierId > 0 )
        {
            String supplierName = "";
            try {
                supplierName = AppContext.CatalogService.getSupplierName( AppContext.Session, det.supplierId );
            } catch (Exception e) 
            {
                UtilI.showError( this, e );
                dispose();
                return;
            }
            this.supplierField.setText( supplierName );            
        }
        // A zero price is treated as not entered and the field stays blank. The discount is shown
        // only when both price and discount are non-zero, so a blank discount field reaches commit
        // as zero.
        if( det.price.compareTo( BigDecimal.ZERO ) != 0 )
        {
            UtilI.setFieldText( priceField, Util.formatPlain(Util.quitarCeros(det.price)) );
            if( det.discount.compareTo( BigDecimal.ZERO ) != 0 )
            {
                discountField.setText( Util.formatPlain(det.discount) );
            }
        }
        this.codeField.setText( det.code );
        this.noteField.setText( det.note );
        this.refreshState();
        // In view-only mode no field takes focus. Otherwise the price text is selected, so typing
        // replaces it.
        if( action != 2 )
        {
            priceField.requestFocus();
            priceField.selectAll();
        }
        // The window is shown only after every field is filled and the mode rules are applied, so
        // the user never sees partly loaded values.
        UtilI.showWindow( this );
    }
    
    private void refreshState()
    {
        // Both search buttons are always hidden, so the product and supplier stay as the record
        // brought them and the two search handlers cannot be triggered from this screen.
        this.productSearchButton.setVisible( false );
        this.supplierSearchButton.setVisible( false );
        // The discount field is not touched here and keeps its default editable state in every
        // mode.
        this.priceField.setEditable( this.action == 3 || this.action == 4 );
        this.codeField.setEditable( this.action == 3 || this.action == 4 );
        this.noteField.setEditable( this.action == 3 || this.action == 4 );
        this.saveButton.setEnabled( this.action != 2 );
        this.cancelButton.setEnabled( this.action != 2 );
    }
    
    private void initComponents()
    {
        this.buttonGroup = new javax.swing.ButtonGroup();
        this.mainPanel = new javax.swing.JPanel();
        this.supplierLabel = new javax.swing.JLabel();
        this.productLabel = new javax.swing.JLabel();
        this.supplierField = new javax.swing.JTextField();
        this.productField = new javax.swing.JTextField();
        this.currencyLabel = new javax.swing.JLabel();
        this.priceField = new javax.swing.JTextField();
        this.priceLabel = new javax.swing.JLabel();
        this.netLabel = new javax.swing.JLabel();
        this.noteLabel = new javax.swing.JLabel();
        this.noteField = new javax.swing.JTextField();
        this.supplierSearchButton = new javax.swing.JButton();
        this.productSearchButton = new javax.swing.JButton();
        this.buttonPanel = new javax.swing.JPanel();
        this.saveButton = new javax.swing.JButton();
        this.cancelButton = new javax.swing.JButton();
        this.codeLabel = new javax.swing.JLabel();
        this.codeField = new javax.swing.JTextField();
        this.discountLabel = new javax.swing.JLabel();
        this.discountField = new javax.swing.JTextField();
        this.percentLabel = new javax.swing.JLabel();
        // Closing with the window frame disposes the dialog without going through commit, so
        // getResult() stays null just as with Cancel.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Proveedor para el Producto");
        // Components sit at fixed pixel coordinates, so moving or resizing one means editing its
        // AbsoluteConstraints by hand.
        this.getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        this.mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        this.supplierLabel.setText("Proveedor");
        this.mainPanel.add(this.supplierLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));
        this.productLabel.setText("Producto");
        this.mainPanel.add(this.productLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));
        this.supplierField.setEditable(false);
        this.mainPanel.add(this.supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, 288, -1));
        this.productField.setEditable(false);
        this.mainPanel.add(this.productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, 288, -1));
        this.currencyLabel.setText("$");
        this.mainPanel.add(this.currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 72, -1, -1));
        // Price, note, code and discount fields all register this listener, and their Enter
        // handlers all call commit, so Enter in any of them acts as Save.
        this.priceField.addActionListener(this);
        this.mainPanel.add(this.priceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 81, -1));
        this.priceLabel.setText("Precio Compra");
        this.mainPanel.add(this.priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));
        this.netLabel.setText("(neto)");
        this.mainPanel.add(this.netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 72, -1, -1));
        this.noteLabel.setText("Observaci\u00f3n");
        this.mainPanel.add(this.noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, -1, -1));
        this.noteField.addActionListener(this);
        this.mainPanel.add(this.noteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 153, 324, -1));
        this.supplierSearchButton.setText("...");
        this.supplierSearchButton.addActionListener(this);
        this.mainPanel.add(this.supplierSearchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 18, -1, -1));
        this.productSearchButton.setText("...");
        this.productSearchButton.addActionListener(this);
        this.mainPanel.add(this.productSearchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 45, -1, -1));
        this.saveButton.setText("Guardar");
        this.saveButton.addActionListener(this);
        this.buttonPanel.add(this.saveButton);
        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.buttonPanel.add(this.cancelButton);
        this.mainPanel.add(this.buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 198, 252, 36));
        this.codeLabel.setText("C\u00f3digo");
        this.mainPanel.add(this.codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));
        this.codeField.addActionListener(this);
        this.mainPanel.add(this.codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 126, 81, -1));
        this.discountLabel.setText(" -descto unit?");
        this.mainPanel.add(this.discountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));
        this.discountField.addActionListener(this);
        this.mainPanel.add(this.discountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 99, 45, -1));
        this.percentLabel.setText("%");
        this.mainPanel.add(this.percentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 99, -1, -1));
        this.getContentPane().add(this.mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 459, 234));
        this.pack();
    }    
    
    @Override
    public void actionPerformed( java.awt.event.ActionEvent event )
    {
        // Sources are compared by reference; an event from an unregistered component matches no
        // branch and is ignored.
        if( event.getSource() == priceField )
            onPriceEnter( event );
        else if( event.getSource() == noteField )
            onNoteEnter( event );
        else if( event.getSource() == supplierSearchButton )
            onSupplierSearch( event );
        else if( event.getSource() == productSearchButton )
            onProductSearch( event );
        else if( event.getSource() == saveButton )
            onSave( event );
        else if( event.getSource() == cancelButton )
            onCancel( event );
        else if( event.getSource() == codeField )
            onCodeEnter( event );
        else if( event.getSource() == discountField )
            onDiscountEnter( event );
    }
    
    private void onPriceEnter( java.awt.event.ActionEvent event )
    {
        this.commit();
    }

    /**
     * Closes without touching the record's price, discount, code or note and leaves result null.
     */
    private void onCancel( java.awt.event.ActionEvent event )
    {
        this.setVisible( false );
        this.dispose();
    }
    
    private void onSave( java.awt.event.ActionEvent event )
    {
        this.commit();
    }
    
    /**
     * The child dialog is modal, so getSelected() is read once it closes. A null selection leaves
     * the record unchanged; otherwise the supplier id is written into the record at once, before
     * any commit.
     */
    private void onSupplierSearch(java.awt.event.ActionEvent evt) 
    {
        SupplierSelectDialog supDialog = new SupplierSelectDialog( this, true );
        if( supDialog.getSelected() == null )
            return;
        Supplier2 sup = (Supplier2)supDialog.getSelected();
        this.detail.supplierId = sup.id;
        this.supplierField.setText( sup.name );
    }

    /**
     * Same flow as the supplier search: a chosen product's id goes straight into the record, and a
     * null selection changes nothing.
     */
    private void onProductSearch(java.awt.event.ActionEvent evt) {
        ProductSearchDialog prodDialog = new ProductSearchDialog( this, true );
        if( prodDialog.getSelectedProduct() == null )
            return;
        Product2 prod = prodDialog.getSelectedProduct();
        this.detail.productId = prod.id;
        this.productField.setText( prod.name );
    }
    
    private void onNoteEnter( java.awt.event.ActionEvent event )
    {
        this.commit();
    }
    
    private void onCodeEnter( java.awt.event.ActionEvent event )
    {
        this.commit();
    }
    
    private void onDiscountEnter( java.awt.event.ActionEvent event )
    {
        this.commit();
    }
    
    // Validates the input, copies it into the detail and closes the dialog
    private void commit()
    {
        // In view-only mode Save is disabled, so Enter in any field does nothing instead of
        // saving.
        if( !this.saveButton.isEnabled() )
            return;
        // Pending text edits are committed first, so the checks below read what the user actually
        // typed.
        UtilI.commitEdits( this );
        // Each failed check shows a message and returns with the dialog still open and the
        // record's price, discount, code and note unchanged.
        if( this.detail.productId == 0 )        
        {
            UtilI.showMessage( this, "Indique el PRODUCTO" );
            return; 
        }
        if( this.detail.supplierId <= 0 )
        {
            UtilI.showMessage( this, "Indique el PROVEEDOR" );
            return; 
        }
        if( !Validador.esBD( this.priceField.getText(), 0L, false, 6 ) )
        {
            UtilI.showMessage( this, "Indique un correcto PRECIO" );
            return; 
        }       
        // An empty discount field means zero. For example, typing 5 passes the percentage check
        // (two decimals at most) and stores 5; typing 5.125 is rejected with the message.
        BigDecimal discount = BigDecimal.ZERO;
        if( this.discountField.getText().length() > 0 )
        {            
            if( !Validador.esPorcentaje( this.discountField.getText(), 2, true, false ) )
            {
                UtilI.showMessage( this, "Indique un correcto % de descuento. M\u00e1ximo 2 decimales" );
                return;
            }
            discount = UtilI.getDecimal( this.discountField );
        }
        // The record is written only after every check has passed, so a rejected commit never
        // leaves it half updated.
        this.detail.discount = discount;
        this.detail.price = UtilI.getDecimal( this.priceField );
        this.detail.code = this.codeField.getText();
        this.detail.note = this.noteField.getText();
        this.detail.unir(true);
        // The result is the same object the caller passed in, not a copy.
        this.result = detail;
        this.setVisible( false );
        this.dispose();
        
    }
    
    /**
     * Returns null unless commit succeeded; otherwise returns the edited record passed to the
     * constructor.
     */
    public PrecioProveedor getResult() {
        return result;
    }

    private javax.swing.JButton cancelButton;

    private javax.swing.ButtonGroup buttonGroup;

    private javax.swing.JButton saveButton;

    private javax.swing.JButton productSearchButton;

    private javax.swing.JButton supplierSearchButton;

    private javax.swing.JLabel supplierLabel;

    private javax.swing.JLabel currencyLabel;

    private javax.swing.JLabel productLabel;

    private javax.swing.JLabel priceLabel;

    private javax.swing.JLabel netLabel;

    private javax.swing.JLabel noteLabel;

    private javax.swing.JLabel codeLabel;

    private javax.swing.JLabel discountLabel;
    
    private javax.swing.JLabel percentLabel;

    private javax.swing.JPanel mainPanel;

    private javax.swing.JPanel buttonPanel;

    private javax.swing.JTextField codeField;

    private javax.swing.JTextField noteField;

    private javax.swing.JTextField discountField;

    /**
     * Holds the net purchase price; on commit its text must pass the decimal check before it is
     * stored.
     */
    private javax.swing.JTextField priceField;

    private javax.swing.JTextField productField;

    /**
     * Read-only display of the supplier name; filled from the catalog lookup in the constructor or
     * from the supplier search.
     */
    private javax.swing.JTextField supplierField;
    
}
