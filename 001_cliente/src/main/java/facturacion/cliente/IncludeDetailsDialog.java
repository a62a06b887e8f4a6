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

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemRef;
import facturacion.ent.NotaVenta;
import facturacion.ent.WorkOrder5;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for buttons, table keys and clicks, and window closing; each
 * handler dispatches on the event source to one of the private methods below.
 */
public class IncludeDetailsDialog
    extends JDialog
    implements ActionListener, KeyListener, MouseListener, WindowListener
{
    private JButton acceptButton;
    private JButton cancelButton;
    private JButton allButton;
    private JButton includeSelectedButton;
    private JButton includeAllButton;
    private JLabel instructionLabel;
    private JLabel noteLabel;
    private JLabel correctionLabel;
    private JLabel acceptHintLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel includePanel;
    private JPanel allPanel;
    private JScrollPane sourceScroll;
    private JScrollPane correctionScroll;
    private JTable correctionTable;
    private JTable sourceTable;

    /**
     * Source lines, each a DocumentLine. Row indexes of sourceTable are used directly as indexes
     * into this vector, so both must stay in the same order.
     */
    private Vector items = null;

    /**
     * Copies chosen so far, kept in the order shown in correctionTable; editQuantity and
     * removeSelectedRow rely on that row-to-index match.
     */
    private Vector addedItems = new Vector();

    // Salida
    private Vector resultItems = null;

    // Datos del documento
    private int decimalPlaces, priceMode;
    /**
     * These document settings are captured at construction. decimalPlaces drives every price and
     * total format, and all three feed DocumentLine.calculate when a quantity is edited.
     */
    private BigDecimal exchangeRate;

    /**
     * The reference from toReference is used only for the title; decimals, price mode and exchange
     * rate come from the note and its settings.
     */
    public IncludeDetailsDialog(JDialog parent, boolean modal, NotaVenta nv,
        Vector items )

    {
        super(parent, modal);
        initialize( nv.toReference(),
            nv.decimalPlaces, nv.priceMode, nv.settings.exchangeRate, items );
    }

    /**
     * Same as the NotaVenta form, except that the reference comes from getReferencia.
     */
    public IncludeDetailsDialog(JDialog parent, boolean modal, WorkOrder5
        workOrder, Vector items)
    {
        super(parent, modal);
        initialize( workOrder.getReferencia(),
            workOrder.decimalPlaces, workOrder.priceMode, workOrder.settings.exchangeRate,
            items);
    }

    /**
     * Order matters here. Components must exist before the title and selection listener are set,
     * and items must be assigned before fillSourceTable and updateButtons read it.
     * UtilI.showWindow is called last so that it receives a fully filled dialog.
     */
    private void initialize(CreditNote doc, int formDecimalPlaces, int formPriceMode,
        BigDecimal formExchangeRate, Vector items)
    {
        buildComponents();
        setTitle("Seleccione Detalles de la "+ DocumentTypes.label(doc.type) +
            " N\u00b0"+doc.number );

        this.decimalPlaces = formDecimalPlaces;
        this.priceMode    = formPriceMode;
        this.exchangeRate   = formExchangeRate;

        // Re-evaluates the buttons whenever the source selection settles.
        sourceTable.getSelectionModel().addListSelectionListener( new
            IncludeDetailsListener(this) );

        this.items = items;
        fillSourceTable();
        fillCorrectionTable();
        updateButtons();
        UtilI.showWindow(this);
    }

    final void updateButtons()
    {
        includeSelectedButton.setEnabled( sourceTable.getSelectedRow() != -1 );
        includeAllButton.setEnabled(
            this.items.size() > 0 &&
            addedItems.size() == 0);
        acceptButton.setEnabled(addedItems.size() > 0);
    }

    // Usa la variable 'items' de la clase
    private void fillSourceTable()
    {
        Vector entries = this.items;

        // Builds an Informe with seven columns per line, then hands it with relative column widths
        // to UtilI.fillTable.
        Informe data = new Informe();
        for (int i = 0; i < entries.size(); i++)
        {
            DocumentLine di = (DocumentLine) entries.get(i);
            Object[] row = new Object[7];
            row[0] = di.lineNumber+".-";
            row[1] = di.quantity;
            row[2] = di.code;
            row[3] = di.itemName;
            row[4] = Util.formatPrice( di.unitPrice, decimalPlaces, Informe.N_DEC_MIN_VISTOS_PREC );
            row[6] = Util.getCifraConPuntos( di.total, decimalPlaces );
            // Product-linked lines show the catalog's current code. The stored name is prefixed
            // with (*) when it differs from the catalog name.
            if (di.productId != 0) {
                String code;
                String name;
                try {
                    code = AppContext.CatalogService.getProductCode(AppContext.Session, di.productId);
                    name = AppContext.CatalogService.getProductName(AppContext.Session, di.productId);
                } catch (Exception e) {
                    // On a catalog failure the error is shown and the method returns before
                    // UtilI.fillTable, so the table keeps its previous contents.
                    UtilI.showError(this, e);
                    return;
                }
                row[2] = code;
                if (!name.equals(di.itemName))
                    row[3] = "(*)" + di.itemName;
            }
            row[5] = "";
            // A nonzero percentage takes precedence over a fixed amount. For discountPercent 10
            // the cell is "-", then 10 formatted with no decimals, then "%". Only when the
            // percentage is zero is discountAmount shown, as a price. Both fields are called with
            // compareTo, so neither may be null.
            if (di.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                row[5] = "-" + Util.getCifraConPuntos(di.discountPercent, 0) + "%";
            else if (di.discountAmount.compareTo(BigDecimal.ZERO) != 0 )
                row[5] = "-" + Util.formatPrice( di.discountAmount, decimalPlaces,
                    Informe.N_DEC_MIN_VISTOS_PREC );
            data.agregarFila( Util.toVector(row) );
        }
        data.setTitulosColumnas(new String[] {
            "No.", "Cantidad", "C\u00f3digo", "\u00cdtem", "Precio Unit.", "desc",
            "Total"});
        data.setAlignCol(1, Util.IZQUIERDA);
        data.setAlignCol(4,Util.DERECHA);
        data.formatearCifras(new int[] { 1,4,5,6});
        // Relative column widths
        int[] wd = new int[] { 5,10,13,44,10,8,10 };
        // Actually fill the given table
        UtilI.fillTable(sourceTable, wd, data);
    }

    /**
     * Mirrors fillSourceTable for addedItems, but column 0 comes from the first ItemRef, so every
     * added line must carry at least one. As there, a catalog failure leaves the table as it was.
     */
    private void fillCorrectionTable()
    {
        Vector entries = this.addedItems;

        Informe data = new Informe();
        for (int i = 0; i < entries.size(); i++)
        {
            DocumentLine di = (DocumentLine) entries.get(i);
            Object[] row = new Object[7];
            // Shows the origin line number recorded in the reference, not the copy's own
            // lineNumber.
            row[0] = ((ItemRef) di.itemRefs.get(0)).lineNumber+".-";
            row[1] = di.quantity;
            row[2] = di.code;
            row[3] = di.itemName;
            row[4] = Util.formatPrice( di.unitPrice, decimalPlaces, Informe.N_DEC_MIN_VISTOS_PREC );
            row[6] = Util.getCifraConPuntos( di.total, decimalPlaces );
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
            if (di.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                row[5] = "-" + Util.getCifraConPuntos(di.discountPercent, 0) + "%";
            else if (di.discountAmount.compareTo(BigDecimal.ZERO) != 0 )
                row[5] = "-" + Util.formatPrice( di.discountAmount, decimalPlaces,
                    Informe.N_DEC_MIN_VISTOS_PREC );
            data.agregarFila( Util.toVector(row) );
        }
        // "No.orig." es el n° de línea del ítem origen
        data.setTitulosColumnas(new String[] {
            "No.orig.", "Cantidad", "C\u00f3digo", "\u00cdtem", "Precio Unit.", "desc",
            "Total"});
        data.setAlignCol(1, Util.IZQUIERDA);
        data.setAlignCol(4,Util.DERECHA);
        data.formatearCifras(new int[] { 1,4,5,6});
        // Relative column widths
        int[] wd = new int[] { 7,10,13,42,10,8,10 };
        // Actually fill the given table
        UtilI.fillTable(correctionTable, wd, data);
    }

    /**
     * Creates every widget, registers this dialog as their listener and places them at absolute
     * coordinates inside a 792 by 477 panel. This must run before anything touches the tables or
     * buttons.
     */
    private void buildComponents()
    {
        mainPanel = new JPanel();
        sourceScroll = new JScrollPane();
        sourceTable = new JTable();
        buttonPanel = new JPanel();
        acceptHintLabel = new JLabel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        instructionLabel = new JLabel();
        includePanel = new JPanel();
        includeSelectedButton = new JButton();
        includeAllButton = new JButton();
        noteLabel = new JLabel();
        correctionLabel = new JLabel();
        correctionScroll = new JScrollPane();
        correctionTable = new JTable();
        allPanel = new JPanel();
        allButton = new JButton();

        // Listener connections
        addWindowListener(this);
        acceptButton.addActionListener(this);
        cancelButton.addActionListener(this);
        includeSelectedButton.addActionListener(this);
        includeAllButton.addActionListener(this);
        sourceTable.addMouseListener(this);
        sourceTable.addKeyListener(this);
        correctionTable.addMouseListener( this );
        correctionTable.addKeyListener( this );
        allButton.addActionListener(this);
        // Setting properties
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Detalles");
        // Layout
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Layout
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        // Setting properties
        sourceTable.setModel(new DefaultTableModel(new Object[][] {
            { },
            { },
            { },
            { }
        }, new String[] {
        }));
        // The placeholder model with four empty rows is replaced once fillSourceTable calls
        // UtilI.fillTable; the same applies to the correction table further down.
        sourceScroll.setViewportView(sourceTable);
        // Adding child
        mainPanel.add(sourceScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 57, 756, 153));
        // Layout definition
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        // Setting properties
        acceptHintLabel.setText("presione Aceptar cuando haya terminado ->   ");
        // Adding child
        buttonPanel.add(acceptHintLabel);
        // Setting properties
        acceptButton.setText("Aceptar");
        // Adding child
        buttonPanel.add(acceptButton);
        // Setting properties
        cancelButton.setText("Cancelar");
        // Adding child
        buttonPanel.add(cancelButton);
        // Adding child
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 441, 504, 27));
        // Setting properties
        instructionLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        instructionLabel.setForeground(new Color(0, 0, 255));
        instructionLabel.setText("1.- INDIQUE QU\u00c9 DETALLES SE INCLUYEN (seleccione uno o m\u00e1s y use bot\u00f3n \"Incluir\")");
        // Adding child
        mainPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
        // Layout definition
        includePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        // Setting properties
        includeSelectedButton.setText("Incluir los seleccionados");
        // Adding child
        includePanel.add(includeSelectedButton);
        // Setting properties
        includeAllButton.setText("Incluir Todos");
        // Adding child
        includePanel.add(includeAllButton);
        // Adding child
        mainPanel.add(includePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 216, 360, 36));
        // Setting properties
        noteLabel.setText("Al hacer esto se ir\u00e1n copiando en la tabla de abajo.");
        // Adding child
        mainPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));
        // Setting properties
        correctionLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        correctionLabel.setForeground(new Color(0, 0, 255));
        correctionLabel.setText("2.- AHORA (SI PROCEDE) CORRIJA CANTIDADES QUE EFECTIVAMENTE SE INCLUYEN (con doble click)");
        // Adding child
        mainPanel.add(correctionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));
        // Setting properties
        correctionTable.setModel(new DefaultTableModel(new Object[][] {
            { },
            { },
            { },
            { }
        }, new String[] {
        }));
        correctionScroll.setViewportView(correctionTable);
        // Adding child
        mainPanel.add(correctionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, 756, 153));
        // Layout definition
        allPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        // Setting properties
        allButton.setText("TODO");
        // Adding child
        allPanel.add(allButton);
        // Adding child
        mainPanel.add(allPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 9, 99, 36));
        // Adding child
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 477));
        pack();
    }

    // Listener implementation -------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == acceptButton) accept(e);
        else if (e.getSource() == cancelButton) cancel(e);
        else if (e.getSource() == includeSelectedButton) includeSelectedClick(e);
        else if (e.getSource() == includeAllButton) includeAll(e);
        else if (e.getSource() == allButton) acceptAll(e);
    }
    public void keyPressed( KeyEvent e )
    {
        // Enter in the source table accepts the dialog with the lines already added; it does not
        // include the highlighted row. Delete in the correction table removes a row.
        if (e.getSource() == sourceTable) acceptOnEnter(e);
        else if (e.getSource() == correctionTable) removeSelectedRow(e);
    }
    public void keyReleased( KeyEvent e ) {}
    public void keyTyped( KeyEvent e ) {}

    public void mouseClicked( MouseEvent e )
    {
        // A double click in the source table includes rows, while one in the correction table
        // edits a quantity.
        if (e.getSource() == sourceTable) includeOnDoubleClick(e);
        else if (e.getSource() == correctionTable) editQuantity(e);
    }
    public void mouseEntered( MouseEvent e ) {}
    public void mouseExited( MouseEvent e ) {}
    public void mousePressed( MouseEvent e ) {}
    public void mouseReleased( MouseEvent e ) {}

    public void windowActivated( WindowEvent e ) {}
    public void windowClosed( WindowEvent e ) {}
    public void windowClosing( WindowEvent e )
    {
        // Closing from the title bar only disposes the dialog. resultItems is never set on this
        // path, so getResult returns null.
        if (e.getSource() == this) closeDialog(e);
    }
    public void windowDeactivated( WindowEvent e ) {}
    public void windowDeiconified( WindowEvent e ) {}
    public void windowIconified( WindowEvent e ) {}
    public void windowOpened( WindowEvent e ) {}

    // Other listeners ---------------------------------------------------------

    private void acceptOnEnter( KeyEvent e )
    {
        // 10 is KeyEvent.VK_ENTER; every other key is ignored.
        if (e.getKeyCode() != 10) return;
        acceptSelection();
    }

    private void includeOnDoubleClick( MouseEvent e )
    {
        // Only the second click of a double click includes rows; single clicks just move the
        // selection.
        if (e.getClickCount() != 2) return;
        includeSelected();
    }

    private void accept( ActionEvent e ) { acceptSelection(); }

    private void cancel( ActionEvent e )
    {
        // Discards the added lines. resultItems is left unset, so getResult returns null.
        addedItems.clear();
        this.setVisible(false);
        this.dispose();
    }

    private void acceptSelection()
    {
        // With nothing added resultItems stays null, so the caller sees the same result as a
        // cancel. When set, it is the very addedItems vector.
        if ( addedItems.size() > 0) resultItems = addedItems;
        this.setVisible(false);
        this.dispose();
    }

    public Vector getResult() { return this.resultItems; }

    private void closeDialog( WindowEvent e )
    {
        this.setVisible(false);
        this.dispose();
    }

    private void includeSelectedClick( ActionEvent e )
    {
        includeSelected();
    }

    private void includeAll( ActionEvent e )
    {
        // This guard keeps an end index of -1 from reaching setRowSelectionInterval. The range
        // assumes the table has exactly one row per item.
        if (items.size() == 0) return;
        this.sourceTable.setRowSelectionInterval(0, this.items.size()-1);
        includeSelected();
    }

    private void editQuantity( MouseEvent e )
    {
        // The selected table row also serves as the index into addedItems.
        int row = this.correctionTable.getSelectedRow();
        if ( row == -1 ) return;
        if (e.getClickCount() == 2)
        {
            DocumentLine item = (DocumentLine) addedItems.get(row);
            // The prompt is prefilled with the current quantity, with trailing zeros removed.
            BigDecimal n = UtilI.askDecimal( this, "Cantidad a Incluir?",
                Util.formatPlain(Util.quitarCeros(item.quantity)), 0L, false, 6);
            // Null means the prompt was dismissed, and the line stays unchanged.
            if (n == null) return;
            // Only reductions or the same value pass. With quantity 5, entering 3 is kept, while 7
            // is refused with a message and nothing changes.
            if (n.compareTo( item.quantity ) > 0)
            {
                UtilI.showMessage( this, "S\u00f3lo puede disminuir la cantidad, "+
                "no aumentarla.");
                return;
            }
            // The line and its first ItemRef both get the new quantity. calculate then recomputes
            // the line with the dialog's decimals, price mode and exchange rate before the table
            // is redrawn.
            item.quantity = n;
            ((ItemRef) item.itemRefs.get(0)).quantity = n;
            item.calculate(this.decimalPlaces, this.priceMode, this.exchangeRate);
            fillCorrectionTable();
            updateButtons();
        }
    }

    private void removeSelectedRow( KeyEvent e )
    {
        // 127 is KeyEvent.VK_DELETE.
        if (e.getKeyCode() != 127) return;
        int row = this.correctionTable.getSelectedRow();
        if ( row == -1 ) return;
        // Removing by table row works because addedItems and the correction table rows share one
        // order.
        addedItems.remove(row);
        fillCorrectionTable();
        updateButtons();
    }

    private void acceptAll( ActionEvent e )
    {
        // Builds the result straight from the source lines, skipping addedItems and any corrected
        // quantities. Each copy gets an ItemRef carrying the full original quantity. With no
        // source lines the result is an empty vector, not null.
        resultItems = new Vector();
        for (int i = 0; i < items.size(); i++)
        {
            DocumentLine item = (DocumentLine) items.get(i);
            DocumentLine di2 = item.copy();
            ItemRef iref = new ItemRef();
            iref.documentId = item.documentId;
            iref.documentType = item.documentType;
            iref.docType = item.documentType; // type and number as the origin columns show them (documentId is its record's)
            iref.documentNumber = iref.number = item.docNumber;
            iref.lineNumber = item.lineNumber;
            iref.quantity = item.quantity;
            di2.itemRefs.add(iref);
            resultItems.add(di2);
        }
        this.setVisible(false);
        this.dispose();
    }

    private void includeSelected()
    {
        // These are source-table row indexes, used directly as indexes into items. An empty or
        // missing selection does nothing.
        int[] rows = UtilI.getSelectedRows(this.sourceTable);
        if (rows == null || rows.length == 0) return;

        // Validar que no haya duplicado la línea del ítem
        for (int i = 0; i < rows.length; i++)
        {
            int ind = rows[i];
            DocumentLine item = (DocumentLine) items.get( ind );
            for (int j = 0; j < addedItems.size(); j++)
            {
                DocumentLine di2 = (DocumentLine) addedItems.get(j);
                // A lineNumber match against any added line aborts the whole inclusion. If 3 rows
                // are selected and one is already added, none of them is added.
                if (item.lineNumber == di2.lineNumber)
                {
                    UtilI.showMessage( this, "Ya est\u00e1 agregado el n\u00famero "+
                        "de \u00edtem n\u00b0"+item.lineNumber);
                    return;
                }
            }
        }

        // This second pass runs only after every selected row has passed the check. Each copy gets
        // one ItemRef holding the origin document id, type, number, line and quantity.
        for (int i = 0; i < rows.length; i++)
        {
            int ind = rows[i];
            DocumentLine item = (DocumentLine) items.get( ind );

            DocumentLine di2 = item.copy();
            ItemRef iref = new ItemRef();
            iref.documentId = item.documentId;
            iref.documentType = item.documentType;
            iref.docType = item.documentType; // type and number as the origin columns show them (documentId is its record's)
            iref.documentNumber = iref.number = item.docNumber;
            iref.lineNumber = item.lineNumber;
            iref.quantity = item.quantity;
            di2.itemRefs.add(iref);
            addedItems.add(di2);
        }
        fillSourceTable();
        fillCorrectionTable();
        updateButtons();
    }
}
