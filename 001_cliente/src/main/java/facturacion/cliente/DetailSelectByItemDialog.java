/*
 * Shows the lines of one stored document in a table and lets the user pick one of them. The
 * constructor builds the widgets and adds a selection listener that enables Aceptar only while a
 * row is selected. It then loads the document's lines into the shared details vector, renders one
 * table row per line and shows the dialog. Aceptar, Enter on the table and a double click all go
 * through confirmSelection, which maps the selected row back to the same index in details, stores
 * that line and disposes the dialog. Cancelar and the window's close box dispose it without
 * storing anything, so both getters then return null.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import facturacion.ent.DetailKey;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class DetailSelectByItemDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener
{
  /**
   * Lines of the loaded document, in the same order as the table rows; confirmSelection relies on
   * table row i having been built from details.get(i).
   */
  private Vector details;
  /**
   * Set only by confirmSelection just before the dialog is disposed; it stays null after
   * cancelling or closing the window.
   */
  private DocumentLine selected = null;

  public DetailSelectByItemDialog( JDialog parent, boolean modal, long documentId, int documentTypeId, int itemTypeId )
  {
    super( parent, modal );
    initComponents();
    // Added after initComponents because the table only exists from then on; the listener keeps
    // Aceptar in step with later selection changes.
    table.getSelectionModel().addListSelectionListener( new DetailSelectByItemDialogListener( this ) );
    loadDetails( documentId, documentTypeId, itemTypeId );
    // Sets the button state once after loading, because no selection event has been delivered yet.
    updateAcceptButton();
    UtilI.showWindow( this );
  }

  /**
   * Package-private so the selection listener can call it; getSelectedRow returns -1 when no row
   * is selected, which disables the button.
   */
  final void updateAcceptButton()
  {
    acceptButton.setEnabled( table.getSelectedRow() != -1 );
  }

  private void loadDetails( long documentId, int documentTypeId, int itemTypeId )
  {
    try
    {
      // The document type decides which collection of the found document becomes details:
      // getDetails for sales, getDetailLines for stock documents and getLines for every other
      // type.
      if( DocumentTypes.isSale( documentTypeId ))
        details = facturacion.app.AppContext.DataAccess.findDocument( facturacion.app.AppContext.Session, documentId, documentTypeId ).getDetails();
      else if( DocumentTypes.isStock( documentTypeId ))
        details = facturacion.app.AppContext.DataAccess.findDocument( facturacion.app.AppContext.Session, documentId, documentTypeId ).getDetailLines();
      else
        details = facturacion.app.AppContext.DataAccess.findDocument( facturacion.app.AppContext.Session, documentId, documentTypeId ).getLines();
    }
    catch( Exception e )
    {
      // On failure the error is shown and no rows are added, so the table keeps its empty
      // placeholder model.
      UtilI.showError( this, e );
      return;
    }

    DocumentLine line;
    Informe repData = new Informe();
    String itemName = null;
    String desc = null;
    String str;

    for( int i = 0; i < details.size(); ++i )
    {
      line = (DocumentLine) details.get( i );

      // Columns are 0 number or line kind, 1 quantity, 2 item name, 3 unit price or adjustment
      // percent, 4 discount percent and 5 total; numbering is 1-based, so the first line shows
      // "1.-".
      Object[] plainrow = new Object[ 6 ];
      plainrow[ 0 ] = new Integer( i + 1 ) + ".-";
      // Product lines show their quantity, unit price and total; any other line blanks quantity
      // and price, and only types 1 and 2 replace the number label and fill the total.
      if( Product2.isProduct( line.lineType ))
      {
        plainrow[ 1 ] = line.quantity;
        plainrow[ 3 ] = line.unitPrice;
        plainrow[ 5 ] = line.total;
      }
      else
      {
        plainrow[ 1 ] = "";
        plainrow[ 3 ] = "";

        // Type 2 is shown as a discount whose total is negated for display, so a stored total of
        // 500 appears as -500; a tax type code of 1 switches the label to the exempt form.
        if( line.lineType == 2 )
        {
          plainrow[ 0 ] = "Descuento (neto)";

          if( line.taxType.code == 1 )
            plainrow[ 0 ] = "Descuento (exento)";

          plainrow[ 5 ] = line.total.negate();

          // compareTo is used instead of equals so that a zero with any scale, such as 0.00,
          // counts as zero and no percentage is shown.
          if( line.adjustmentPercent.compareTo( new BigDecimal( "0" ) ) != 0 )
            plainrow[ 3 ] = "-" + Util.getCifraConPuntos( line.adjustmentPercent, 0 ) + "%";
        }
        else if( line.lineType == 1 )
        {
          // Type 1 is shown as a surcharge, laid out like a discount except that the total and the
          // percentage keep their sign.
          plainrow[ 0 ] = "Recargo (neto)";

          if( line.taxType.code == 1 )
            plainrow[ 0 ] = "Recargo (exento)";

          plainrow[ 5 ] = line.total;

          if( line.adjustmentPercent.compareTo( new BigDecimal( "0" ) ) != 0 )
            plainrow[ 3 ] = Util.getCifraConPuntos( line.adjustmentPercent, 0 ) + "%";
        }
      }

      // Starts from the name stored on the line; lines whose catalogId is 0 skip the catalog
      // lookup and show that name unchanged.
      itemName = line.itemName;

      if( line.catalogId != 0 )
      {
        try
        {
          // One catalog call per linked line; if any call fails the error is shown and loading
          // stops before the table is filled, so no rows appear.
          str = facturacion.app.AppContext.CatalogService.getItemName( facturacion.app.AppContext.Session, line.catalogId );
        }
        catch( Exception e )
        {
          UtilI.showError( this, e );
          return;
        }

        // mark lines whose name differs from the catalog item's name
        if( !str.equals( line.itemName ))
          itemName = "(*)" + line.itemName;
      }

      plainrow[ 2 ] = itemName;

      // Column 4 stays blank unless the line has a nonzero discount percentage, which is shown
      // with a trailing "%".
      desc = "";
      if( line.discountPercent.compareTo( new BigDecimal( "0" ) ) != 0 )
        desc = Util.getCifraConPuntos( line.discountPercent, 0 ) + "%";
      plainrow[ 4 ] = desc;

      // Rows are appended in details order, which keeps table row indexes equal to details
      // indexes.
      repData.agregarFila( Util.toVector( plainrow ));
    }

    String headers[] = { "No.", "Cantidad", "Ítem", "Precio Unit.", "% desc", "Total" };

    repData.setTitulosColumnas( headers );
    // Only quantity (column 1) and unit price (column 3) get column types; columns 1, 3, 4 and 5
    // are the ones passed to formatearCifras.
    repData.setTipoCol( 1, Informe.COL_CANT );
    repData.setTipoCol( 3, Informe.COL_PREC );

    int align[] = { 1, 3, 4, 5 };
    repData.formatearCifras( align );

    // Relative widths for the six columns, summing to 100; the item name column gets the largest
    // share.
    int widths[] = { 6, 11, 53, 11, 8, 11 };
    UtilI.fillTable( table, widths, repData );
  }

  private void initComponents()
  {
    mainPanel = new JPanel();
    scrollPane = new JScrollPane();
    table = new JTable();
    buttonPanel = new JPanel();
    acceptButton = new JButton();
    cancelButton = new JButton();
    instructionLabel = new JLabel();

    // The close box disposes the dialog; windowClosing also routes to closeDialog, and neither
    // path sets selected.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle("Seleccione Detalle");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // Placeholder model with four empty rows and no columns, in place until loadDetails fills the
    // table.
    table.setModel(new DefaultTableModel(new Object [][] { {}, {}, {}, {} }, new String [] {}));
    // The dialog itself handles the table's mouse and key events, which is how double click and
    // Enter confirm a row.
    table.addMouseListener(this);
    table.addKeyListener(this);
    scrollPane.setViewportView(table);

    mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 39, 690, 225));

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);
    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 279, 234, 36));

    instructionLabel.setFont(new Font("Tahoma", 1, 11));
    instructionLabel.setForeground(new Color(0, 0, 255));
    instructionLabel.setText("Seleccione el detalle que corresponde :");
    mainPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 730, 315));

    pack();
  }

  @Override
  public void actionPerformed(java.awt.event.ActionEvent event)
  {
    // One listener serves both buttons, so the event source decides between confirming and
    // cancelling.
    if(event.getSource() == acceptButton)
        confirm(event);
      else if(event.getSource() == cancelButton)
        cancel(event);
  }

  @Override
  public void keyPressed(java.awt.event.KeyEvent event)
  {
    if(event.getSource() == table)
      confirmOnEnter(event);
  }

  @Override
  public void keyReleased(java.awt.event.KeyEvent keyEvent)
  {
  }

  @Override
  public void keyTyped(java.awt.event.KeyEvent keyEvent)
  {
  }

  @Override
  public void mouseClicked(java.awt.event.MouseEvent event)
  {
    if(event.getSource() == table)
      confirmOnDoubleClick(event);
  }

  @Override
  public void mouseEntered(java.awt.event.MouseEvent mouseEvent)
  {
  }

  @Override
  public void mouseExited(java.awt.event.MouseEvent mouseEvent)
  {
  }

  @Override
  public void mousePressed(java.awt.event.MouseEvent mouseEvent)
  {
  }

  @Override
  public void mouseReleased(java.awt.event.MouseEvent mouseEvent)
  {
  }

  @Override
  public void windowActivated(java.awt.event.WindowEvent windowEvent)
  {
  }

  @Override
  public void windowClosed(java.awt.event.WindowEvent windowEvent)
  {
  }

  @Override
  public void windowClosing(java.awt.event.WindowEvent event)
  {
    if(event.getSource() == this)
      closeDialog(event);
  }

  @Override
  public void windowDeactivated(java.awt.event.WindowEvent windowEvent)
  {
  }

  @Override
  public void windowDeiconified(java.awt.event.WindowEvent windowEvent)
  {
  }

  @Override
  public void windowIconified(java.awt.event.WindowEvent windowEvent)
  {
  }

  @Override
  public void windowOpened(java.awt.event.WindowEvent windowEvent)
  {
  }

  private void confirmOnEnter( KeyEvent event )
  {
    // Only the Enter key confirms; any other key is ignored here.
    if( event.getKeyCode() != KeyEvent.VK_ENTER )
      return;

    confirmSelection();
  }

  private void confirmOnDoubleClick( MouseEvent event )
  {
    // Exactly two clicks confirm; a single click only changes the selection and a third click in
    // the same sequence is ignored.
    if( event.getClickCount() != 2 )
      return;

    confirmSelection();
  }

  private void confirm( ActionEvent event )
  {
    confirmSelection();
  }

  private void cancel( ActionEvent event )
  {
    // Disposes without touching selected, so callers see null from both getters.
    setVisible( false );
    dispose();
  }

  private void confirmSelection()
  {
    int row = table.getSelectedRow();
    // With no row selected nothing happens and the dialog stays open; this matters for Enter and
    // double click, which are not gated by the disabled Aceptar button.
    if( row == -1 )
      return;

    // Valid because table row i was built from details.get(i).
    selected = (DocumentLine) details.get( row );

    setVisible( false );
    dispose();
  }

  public DocumentLine getSelectedDetail()
  {
    return selected;
  }

  public DetailKey getSelectedItem()
  {
    // Returns null after cancel or close; otherwise it returns the key of the chosen line.
    if( selected == null )
      return null;

    return selected.getKey();
  }

  private void closeDialog(java.awt.event.WindowEvent evt)
  {
    setVisible( false );
    dispose();
  }

  private JButton acceptButton;
  private JButton cancelButton;
  private JLabel instructionLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JScrollPane scrollPane;
  private JTable table;
}
