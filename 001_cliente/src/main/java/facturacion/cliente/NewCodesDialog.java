/*
 * Lets the user deal with document lines whose code has no catalog product. Each line is a table
 * row, and rows already linked to a product get an "ok" mark. The constructor keeps the caller's
 * Vector of DocumentLine objects, and every action writes productId, code and description straight
 * into those objects, so the caller sees the results through its own Vector. Option 1 registers
 * every unlinked line and closes the dialog. Options 2 to 4 act on the selection and then rebuild
 * the table and the button states, which the selection listener also refreshes. A productId of 0
 * marks a line as still unlinked throughout.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.Product2;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class NewCodesDialog extends JDialog
implements ActionListener, WindowListener
{
    /**
     * Caller's Vector of DocumentLine, stored by reference. The code uses the same index for a
     * table row and for the element it shows, because fillTable writes the "ok" mark of element i
     * into row i.
     */
    private Vector optionRows;

    /**
     * The components must exist before fillTable writes to codesTable. The selection listener is
     * attached after the first fill, and updateButtons then sets the starting state: with no
     * selected row, options 2 to 4 are disabled.
     */
    public NewCodesDialog(JDialog owner, boolean isModalFlag, Vector rows)
    {
        super(owner, isModalFlag);
        initComponents();
        optionRows = rows;
        fillTable();

        ListSelectionModel model = codesTable.getSelectionModel();
        ListSelectionListener listener = new NewCodesSelectionListener(this);
        model.addListSelectionListener(listener);
        updateButtons();
        UtilI.showWindow(this); // center dialog
    }

    /**
     * Options 2 to 4 are enabled only when the first selected row is still unlinked (productId 0);
     * option 1 and the close button are never changed here. getSelectedRow gives -1 with no
     * selection, and the row != -1 check catches that before the Vector lookup.
     */
    final void updateButtons()
    {
        int row = codesTable.getSelectedRow();
        option2Button.setEnabled(row != -1 && ((DocumentLine)optionRows.get(row)).productId == 0);
        option3Button.setEnabled(row != -1 && ((DocumentLine)optionRows.get(row)).productId == 0);
        option4Button.setEnabled(row != -1 && ((DocumentLine)optionRows.get(row)).productId == 0);
    }

    /**
     * Rebuilds the whole table from optionRows and appends an "ok?" column. If building the detail
     * model throws, the error is shown and the table keeps its previous contents.
     */
    private void fillTable()
    {
        Informe report;
        try
        {
            report = InvoiceHelper.buildDetailModel(
                optionRows, true, Informe.N_DEC_MIN_VISTOS_PREC, false);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // The appended column is the last one, so getNCols() - 1 addresses it below. Only rows
        // with a positive productId are written: with productIds {0, 57}, only row 1 gets "ok".
        report.agregarColumna("ok?", "");

        for (int i = 0; i < optionRows.size(); i++)
        {
            final int productId = ((DocumentLine)optionRows.get(i)).productId;
            if (productId > 0)
            {
                report.set(i, report.getNCols() - 1, "ok");
            }
        }

        // Widths for the columns from left to right, handed to UtilI.fillTable together with the
        // report.
        int[] columnWidths = new int[] { 5, 11, 12, 37, 11, 8, 11, 5};
        UtilI.fillTable(codesTable, columnWidths, report);
    }

    private void initComponents()
    {
        optionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        headerLabel = new JLabel();
        closeButton = new JButton();
        optionsPanel = new JPanel();
        option1Button = new JButton();
        option1Label = new JLabel();
        option2Button = new JButton();
        option2Label = new JLabel();
        option3Button = new JButton();
        option3Label = new JLabel();
        option4Button = new JButton();
        option4Label = new JLabel();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        codesTable = new JTable();
        detailLabel = new JLabel();
        actionLabel = new JLabel();

        // With DO_NOTHING_ON_CLOSE and an empty onWindowClosing, the window's close control leaves
        // the dialog open, so within this class the user leaves through the close button or option
        // 1.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("C\u00f3digos Nuevos");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        headerLabel.setFont(new Font("Tahoma", 1, 11));
        headerLabel.setText("El documento menciona C\u00d3DIGOS NO REGISTRADOS. Puede que se trate de productos nuevos.");
        mainPanel.add(headerLabel, new AbsoluteConstraints(27, 18, -1, -1));

        closeButton.setText("Listo/Cerrar");
        closeButton.addActionListener(this);
        mainPanel.add(closeButton, new AbsoluteConstraints(684, 468, -1, -1));

        optionsPanel.setLayout(new AbsoluteLayout());

        option1Button.setText("OPCI\u00d3N 1:");
        option1Button.addActionListener(this);
        optionsPanel.add(option1Button, new AbsoluteConstraints(18, 18, -1, -1));

        option1Label.setText("Registrar todos como productos nuevos autom\u00e1ticamente.");
        optionsPanel.add(option1Label, new AbsoluteConstraints(117, 18, -1, -1));

        option2Button.setText("OPCI\u00d3N 2:");
        option2Button.addActionListener(this);
        optionsPanel.add(option2Button, new AbsoluteConstraints(18, 54, -1, -1));

        option2Label.setText("(seleccionar fila(s) y) registrar como producto(s) nuevo(s) autom\u00e1ticamente.");
        optionsPanel.add(option2Label, new AbsoluteConstraints(117, 54, -1, -1));

        option3Button.setText("OPCI\u00d3N 3:");
        option3Button.addActionListener(this);
        optionsPanel.add(option3Button, new AbsoluteConstraints(18, 90, -1, -1));

        option3Label.setText("(seleccionar fila y) registrar como un producto nuevo manualmente.");
        optionsPanel.add(option3Label, new AbsoluteConstraints(117, 90, -1, -1));

        option4Button.setText("OPCI\u00d3N 4:");
        option4Button.addActionListener(this);
        optionsPanel.add(option4Button, new AbsoluteConstraints(18, 126, -1, -1));

        option4Label.setText("(seleccionar fila y) indicar que se trata de un producto ya registrado.");
        optionsPanel.add(option4Label, new AbsoluteConstraints(117, 126, -1, -1));

        mainPanel.add(optionsPanel, new AbsoluteConstraints(126, 306, 585, 153));

        tablePanel.setLayout(new BorderLayout());

        codesTable.setModel(new DefaultTableModel(
            new Object [][]
            {
                new Object[0],
                new Object[0],
                new Object[0],
                new Object[0]
            },
            new String []
            {

            }
        ));
        tableScroll.setViewportView(codesTable);

        tablePanel.add(tableScroll, BorderLayout.CENTER);

        mainPanel.add(tablePanel, new AbsoluteConstraints(27, 63, 747, 198));

        detailLabel.setFont(new Font("Tahoma", 1, 11));
        detailLabel.setText("El detalle de los c\u00f3digos nuevos es el siguiente:");
        mainPanel.add(detailLabel, new AbsoluteConstraints(27, 36, -1, -1));

        actionLabel.setFont(new Font("Tahoma", 1, 12));
        actionLabel.setText("->  ->  Indique qu\u00e9 acci\u00f3n tomar:");
        mainPanel.add(actionLabel, new AbsoluteConstraints(27, 279, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 792, 504));

        pack();
    }

/**
 * Dispatches by comparing the event source with each button, since this one listener is registered
 * on all five buttons.
 */
public void actionPerformed(ActionEvent e)
{
    if (e.getSource() == closeButton)
    {
        closeDialog(e);
    }
    else if (e.getSource() == option1Button)
    {
        registerAllNew(e);
    }
    else if (e.getSource() == option2Button)
    {
        registerSelectedNew(e);
    }
    else if (e.getSource() == option3Button)
    {
        editRow(e);
    }
    else if (e.getSource() == option4Button)
    {
        markAsRegistered(e);
    }
}

public void windowActivated(WindowEvent e)
{
}

public void windowClosed(WindowEvent e)
{
}

/**
 * Close requests for this dialog go to onWindowClosing, which does nothing, so the dialog stays
 * open.
 */
public void windowClosing(WindowEvent e)
{
    if (e.getSource() == NewCodesDialog.this)
    {
        onWindowClosing(e);
    }
}

public void windowDeactivated(WindowEvent e)
{
}

public void windowDeiconified(WindowEvent e)
{
}

public void windowIconified(WindowEvent e)
{
}

public void windowOpened(WindowEvent e)
{
}

/**
 * Closes at once when no line has productId 0. Otherwise the user must confirm leaving lines
 * unregistered, and declining keeps the dialog open. The scan stops at the first line with
 * productId 0.
 */
private void closeDialog(ActionEvent e)
{
        boolean anyUnregistered = false;
        for (int i = 0; i < optionRows.size(); i++)
        {
            DocumentLine row = (DocumentLine)optionRows.get(i);
            if (row.productId == 0)
            {
                anyUnregistered = true;
                break;
            }
        }

        if (anyUnregistered)
        {
            if (!UtilI.confirm(this, "Est\u00e1 seguro de cerrar? no se han" +
                " registrado todos los productos."))
            {
                return;
            }
        }

        // cerrar
        setVisible(false);
        dispose();
}

private void onWindowClosing(WindowEvent e)
{
}

/**
 * Opens an editor prefilled with the selected line's code, description and unit price:
 * ProductDetailDialog when lineType is 0, ComplexProductEditor for any other lineType. A null
 * result means the editor was cancelled, and the line stays as it was. The button is enabled only
 * with a selected unlinked row, so row is not -1 here.
 */
private void editRow(ActionEvent e)
{
    int row = codesTable.getSelectedRow();
    DocumentLine line = (DocumentLine)optionRows.get(row);
    Product2 product;
    if (line.lineType == 0)
    {
        // producto
        ProductDetailDialog d = new ProductDetailDialog(this, true,
            line.code, line.description, line.unitPrice);
        if (d.getResult() == null)
        {
            return;
        }
        product = (Product2)d.getResult();
    }
    else
    {
        // servicio
        ComplexProductEditor d = new ComplexProductEditor(this, true,
            line.code, line.description, line.unitPrice);
        if (d.getResult() == null)
        {
            return;
        }
        product = (Product2)d.getResult();
    }
    
    // Only id, code and description are copied back; unitPrice keeps the line's value. A nonzero
    // id makes updateButtons treat the line as linked, and fillTable marks it "ok" when the id is
    // positive.
    line.productId = product.id;
    line.code = product.code;
    line.description = product.description;

    // actualizar tabla
    fillTable();
    updateButtons();
}

/**
 * Sends every line with productId 0 to CatalogService.createProducts in one call, then closes
 * without refreshing the table. If creation throws, no line is changed and the dialog stays open.
 */
private void registerAllNew(ActionEvent e)
{
    Vector selectedProducts = new Vector();
    for (int i = 0; i < optionRows.size(); i++)
    {
        DocumentLine line = (DocumentLine)optionRows.get(i);
        if (line.productId == 0)
        {
            // crear entrada en el catalogo
            selectedProducts.add(line);
        }
    }

    Vector newIds;
    try
    {
        newIds = AppContext.CatalogService.createProducts(
            AppContext.Session, selectedProducts);
    }
    catch (Exception ex)
    {
        UtilI.showError(this, ex);
        return;
    }

    // colocar IDs en cada linea
    for (int i = 0; i < selectedProducts.size(); i++)
    {
        DocumentLine line = (DocumentLine)selectedProducts.get(i);
        // Ids are paired with lines by position, which requires createProducts to return one
        // Integer per line in the order sent. Example: sending lines A and B and getting [310,
        // 311] gives A id 310 and B id 311.
        line.productId = (Integer)newIds.get(i);

        // Code and description are reloaded from the catalog for each new id. If one lookup
        // throws, the loop stops and the dialog stays open: earlier lines are fully updated, the
        // failing line has its new id but its old code and description, and later lines are
        // untouched.
        try
        {
            line.code = AppContext.CatalogService.getProductCode(
                AppContext.Session, line.productId);
            line.description = AppContext.CatalogService.getProductDescription(
                AppContext.Session, line.productId);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
    }

    // cerrar
    setVisible(false);
    dispose();
}

/**
 * Works like registerAllNew, but only for the selected rows, skipping those that already have a
 * product id; afterwards the table and buttons are rebuilt and the dialog stays open.
 * getSelectedRows returns every selected row, while updateButtons checks only the first one.
 */
private void registerSelectedNew(ActionEvent e)
{
    // obtener filas seleccionadas
    Vector selectedProducts = new Vector();
    int[] selections = codesTable.getSelectedRows();
    for (int i = 0; i < selections.length; i++)
    {
        int selectedRow = selections[i];
        DocumentLine line = (DocumentLine)optionRows.get(selectedRow);
        if (line.productId == 0)
        {
            // crear entrada en el catalogo
            selectedProducts.add(line);
        }
    }

    Vector newIds;
    try
    {
        newIds = AppContext.CatalogService.createProducts(
            AppContext.Session, selectedProducts);
    }
    catch (Exception ex)
    {
        UtilI.showError(this, ex);
        return;
    }

    // colocar IDs en cada producto seleccionado
    for (int i = 0; i < selectedProducts.size(); i++)
    {
        DocumentLine line = (DocumentLine)selectedProducts.get(i);
        // Same positional pairing of returned ids with sent lines as in registerAllNew.
        line.productId = (Integer)newIds.get(i);

        try
        {
            line.code = AppContext.CatalogService.getProductCode(
                AppContext.Session, line.productId);
            line.description = AppContext.CatalogService.getProductDescription(
                AppContext.Session, line.productId);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
    }

    // actualizar tabla
    fillTable();
    updateButtons();
}

/**
 * Links the selected line to a product already in the catalog. The product is chosen in
 * ProductSearchDialog when lineType is 0, or in ServiceSearchDialog otherwise, and a null
 * selection means the search was cancelled. The line takes the found product's id, code and
 * description.
 */
private void markAsRegistered(ActionEvent e)
{
    DocumentLine lineToMark = (DocumentLine)optionRows.get(
        codesTable.getSelectedRow());

    Product2 product;
    if (lineToMark.lineType == 0)
    {
        // producto
        ProductSearchDialog d = new ProductSearchDialog(this, true);
        if (d.getSelectedProduct() == null)
        {
            return;
        }
        product = d.getSelectedProduct();
    }
    else
    {
        // servicio
        ServiceSearchDialog d = new ServiceSearchDialog(this, true);
        if (d.getResult() == null)
        {
            return;
        }
        product = d.getResult();
    }

    lineToMark.productId = product.id;
    lineToMark.code = product.code;
    lineToMark.description = product.description;

    // actualizar la tabla
    fillTable();
    updateButtons();
}
    private ButtonGroup optionGroup;
    private JButton closeButton;
    private JButton option1Button;
    private JButton option2Button;
    private JButton option3Button;
    private JButton option4Button;
    private JLabel headerLabel;
    private JLabel option1Label;
    private JLabel actionLabel;
    private JLabel option3Label;
    private JLabel detailLabel;
    private JLabel option4Label;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel tablePanel;
    private JScrollPane tableScroll;
    private JLabel option2Label;
    private JTable codesTable;
}
