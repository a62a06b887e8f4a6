package facturacion.cliente;

import java.awt.FlowLayout;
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

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.LineDetail;
import facturacion.ent.Product2;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener, and each handler dispatches on the event source.
 */
public class SelectDetailsDialog
    extends JDialog
    implements ActionListener, KeyListener, MouseListener, WindowListener
{
    private JButton acceptButton;
    private JButton cancelButton;
    private JButton allButton;
    private JLabel instructionLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;
    private JLabel noteLabel;
    private JTable detailTable;

    /**
     * Source lines, each a DocumentLine; table rows map one to one onto these indexes.
     */
    private Vector items = null;

    /**
     * Stays null until collectSelected runs with at least one selected row.
     */
    private Vector selectedItems = null;

    /**
     * kind is compared with Invoice.KIND_K and Invoice.KIND_P only to choose the second
     * instruction line.
     */
    public SelectDetailsDialog(JDialog parent, boolean modal, Vector items, int
        kind)

    {
        super(parent, modal);
        setItems(items,kind);
    }

    /**
     * Passes kind 0 to setItems.
     */
    public SelectDetailsDialog(JDialog parent, boolean modal, Vector items)
    {
        super(parent, modal);
        setItems(items,0);
    }

    private void setItems(Vector items, int kind)
    {
        buildComponents();
        // For those two kinds, the note about correcting quantities is replaced with a reminder to
        // enter the price difference afterwards.
        if (kind == Invoice.KIND_K || kind == Invoice.KIND_P)
            noteLabel.setText("2.- Posteriormente, no olvide indicar la diferencia de precio, "+
                "modificando el detalle.");
        detailTable.getSelectionModel().addListSelectionListener( new
            SelectDetailsListener(this) );

        // items must be set before fillTable and updateButtons read it, and the window is shown
        // last.
        this.items = items;
        fillTable();
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Aceptar is enabled only while at least one row is selected.
     */
    final void updateButtons()
    {
        acceptButton.setEnabled( detailTable.getSelectedRow() != -1 );
    }

    private void fillTable()
    {
        Vector entries = this.items;

        Informe data = new Informe();
        for (int i = 0; i < entries.size(); i++)
        {
            DocumentLine di = (DocumentLine) entries.get(i);
            Object[] row = new Object[7];
            // Rows are numbered by position rather than by the stored line number, so the first
            // row reads "1.-".
            row[0] = (i + 1)+".-";
            // Product lines show quantity, unit price and total as stored. Other lines leave
            // quantity and unit price blank and get a label in column 0.
            if (Product2.isProduct(di.lineType))
            {
                row[1] = di.quantity;
                row[4] = di.unitPrice;
                row[6] = di.total;
            }
            else
            {
                // A non-product line of a type other than 1 or 2 keeps its position label and
                // leaves the total cell unset.
                row[1] = "";
                row[4] = "";
                // type 2 = descuento, 1 = recargo; tax kind 1 = exento
                if (di.lineType == 2)
                {
                    row[0] = "Descuento (neto)";
                    if (di.tax.kind == 1) row[0] = "Descuento (exento)";
                    // Discount totals are negated for display, and a nonzero percent goes into the
                    // unit price column. Percent 5 shows as "-", then 5 formatted with no
                    // decimals, then "%".
                    row[6] = di.total.negate();
                    if (di.percent.compareTo(new BigDecimal("0")) != 0)
                        row[4]= "-"+Util.getCifraConPuntos(di.percent,0)+"%";
                }
                else if (di.lineType == 1)
                {
                    // Surcharges keep the sign of their total and show the percent without a
                    // minus.
                    row[0] = "Recargo (neto)";
                    if (di.tax.kind == 1) row[0] = "Recargo (exento)";
                    row[6] = di.total;
                    if (di.percent.compareTo(new BigDecimal("0")) != 0)
                        row[4]= Util.getCifraConPuntos(di.percent,0)+"%";
                }

            }
            row[2] = di.code;
            row[3] = di.itemName;
            // Product-linked lines show the catalog code and mark a changed name with (*). A
            // catalog failure shows the error and stops before the table is filled.
            if (di.productId != 0) {
                String code;
                String name;
                try {
                    code = AppContext.CatalogService.getProductCode(AppContext.Session, di.productId);
                    name = AppContext.CatalogService.getProductName(AppContext.Session, di.productId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
                row[2] = code;
                if (!name.equals(di.itemName))
                    row[3] = "(*)" + di.itemName;
            }
            row[5] = "";
            // A nonzero percentage takes precedence. Otherwise the fixed amount is rounded to zero
            // decimals with Util.round and shown with a leading minus.
            if (di.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                row[5] = "-" + Util.getCifraConPuntos(di.discountPercent, 0) + "%";
            else if (di.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                row[5] = "-" + Util.getCifraConPuntos(Util.round(di.discountAmount, 0));
            data.agregarFila( Util.toVector(row) );
        }
        data.setTitulosColumnas(new String[] {
            "No.", "Cantidad", "C\u00f3digo", "\u00cdtem", "Precio Unit.", "desc",
            "Total"});
        data.setAlignCol(1, Util.IZQUIERDA);
        data.setAlignCol(4,Util.DERECHA);
        data.formatearCifras(new int[] { 1,4,5,6});
        // Relative column widths
        int[] wd = new int[] { 6,10,13,41,11,8,11 };
        // Actually fill the given table
        UtilI.fillTable(detailTable, wd, data);
    }

    /**
     * Creates the widgets, registers this dialog as listener and places them absolutely in a 792
     * by 387 panel; allButton is wired further down, where it is configured.
     */
    private void buildComponents()
    {
        mainPanel = new JPanel();
        scrollPane = new JScrollPane();
        detailTable = new JTable();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        instructionLabel = new JLabel();
        allButton = new JButton();
        noteLabel = new JLabel();

        // Listener connections
        addWindowListener(this);
        acceptButton.addActionListener(this);
        cancelButton.addActionListener(this);
        detailTable.addMouseListener(this);
        detailTable.addKeyListener(this);
        // Setting properties
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Detalles");
        // Layout
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Layout
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        // Setting properties
        detailTable.setModel(new DefaultTableModel(new Object[][] {
            { },
            { },
            { },
            { }
        }, new String[] {
        }));
        // The placeholder model is replaced when fillTable calls UtilI.fillTable.
        scrollPane.setViewportView(detailTable);
        // Adding child
        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 66, 747, 279));
        // Layout definition
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        // Setting properties
        acceptButton.setText("Aceptar");
        // Adding child
        buttonPanel.add(acceptButton);
        // Setting properties
        cancelButton.setText("Cancelar");
        // Adding child
        buttonPanel.add(cancelButton);
        // Adding child
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 351, 234, 36));
        // Setting properties
        instructionLabel.setText("1.- Seleccione los detalles que correspondan y presione Aceptar : (o use bot\u00f3n 'Todos' si son todos)");
        // Adding child
        mainPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
        // Setting properties
        allButton.setText("Todos");
        allButton.addActionListener(this);
        // Adding child
        mainPanel.add(allButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 351, -1, -1));
        // Setting properties
        noteLabel.setText("2.- Posteriormente, si es necesario, corrija la cantidad en el o los detalles");
        // Adding child
        mainPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));
        // Adding child
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 387));
        pack();
    }

    // Listener implementation -------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == acceptButton) confirm(e);
        else if (e.getSource() == cancelButton) cancel(e);
        else if (e.getSource() == allButton) selectAllAndConfirm(e);
    }
    public void keyPressed( KeyEvent e )
    {
        // Enter in the table confirms the current selection.
        if (e.getSource() == detailTable) confirmOnEnter(e);
    }
    public void keyReleased( KeyEvent e ) {}
    public void keyTyped( KeyEvent e ) {}

    public void mouseClicked( MouseEvent e )
    {
        // A double click confirms at once with the current selection, which may span several rows.
        if (e.getSource() == detailTable) confirmOnDoubleClick(e);
    }
    public void mouseEntered( MouseEvent e ) {}
    public void mouseExited( MouseEvent e ) {}
    public void mousePressed( MouseEvent e ) {}
    public void mouseReleased( MouseEvent e ) {}

    public void windowActivated( WindowEvent e ) {}
    public void windowClosed( WindowEvent e ) {}
    public void windowClosing( WindowEvent e )
    {
        // Closing from the title bar leaves selectedItems untouched.
        if (e.getSource() == this) closeDialog(e);
    }
    public void windowDeactivated( WindowEvent e ) {}
    public void windowDeiconified( WindowEvent e ) {}
    public void windowIconified( WindowEvent e ) {}
    public void windowOpened( WindowEvent e ) {}

    // Other listeners ---------------------------------------------------------

    private void confirmOnEnter( KeyEvent e )
    {
        // 10 is KeyEvent.VK_ENTER.
        if (e.getKeyCode() != 10) return;
        collectSelected();
    }

    private void confirmOnDoubleClick( MouseEvent e )
    {
        if (e.getClickCount() != 2) return;
        collectSelected();
    }

    private void confirm( ActionEvent e ) { collectSelected(); }

    private void cancel( ActionEvent e )
    {
        // selectedItems is not set here, so getSelectedItems returns null unless an earlier
        // confirmation stored a result.
        this.setVisible(false);
        this.dispose();
    }

    private void collectSelected()
    {
        // getSelectedRows gives indexes in ascending order, used directly as indexes into items.
        int[] rows = detailTable.getSelectedRows();
        // With no selection the dialog stays open and selectedItems keeps its previous value.
        if (rows.length == 0) return;
        selectedItems = new Vector(); 
        for (int i = 0; i < rows.length; i++)
        {
            DocumentLine item = (DocumentLine) items.get(rows[i]);
            DocumentLine di2 = item.copy();
            // REALIZA LA REFERENCIA AL DOCUMENTO POR ORIGEN Y DESTINO
            LineDetail det = new LineDetail();
            if ( DocumentTypes.isSource(item.documentType) )
            {
                det.sourceId = item.documentId;
                det.sourceType = item.documentType;
                det.sourceLine = item.lineNumber;
            }
            else
            {
                det.targetId = item.documentId;
                det.targetType = item.documentType;
                det.targetLine = item.lineNumber;
            }
            selectedItems.add(di2);
        }
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Null after a cancel or close; otherwise the copies of the selected lines in table order.
     */
    public Vector getSelectedItems() { return selectedItems; }

    private void closeDialog( WindowEvent e )
    {
        this.setVisible(false);
        this.dispose();
    }

    private void selectAllAndConfirm( ActionEvent e )
    {
        // On an empty table selectAll selects nothing, so collectSelected returns early and the
        // dialog stays open.
        this.detailTable.selectAll();
        collectSelected();
    }
    
}
