/*
 * Shows a dialog that lists invoices, filtered by optional branch, period, client and seller, with
 * a totals table and the lines of the selected invoice. Each "..." button opens a selection
 * dialog, stores the chosen entity in a field and ticks its checkbox. A checkbox can't stay ticked
 * while its entity field is null. search turns the ticked filters into ids (or -1/null when
 * unused), stores the resulting Informe in report, fills the invoice and totals tables and enables
 * export. Row selection reaches loadSelectedInvoice through TableSelectionListener19, which caches
 * the invoice and refills the detail table. A double-click opens that cached invoice in a separate
 * dialog.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for buttons, checkboxes and the invoice table, and dispatches each
 * event by comparing its source with the widget fields.
 */
public class InvoiceListDialog3 extends JDialog implements ActionListener, ItemListener, MouseListener
{
    /**
     * Client, period, seller and branch hold the last value picked for each filter. They stay set
     * when their checkbox is cleared, so re-ticking reuses them.
     */
    private Client client;
    private Periodo period;
    private Seller seller;
    private Sucursal branch;
    /**
     * Result of the last successful search, null until then; export and row selection depend on
     * it.
     */
    private Informe report;
    /**
     * Invoice currently shown in the detail table, kept so reselecting the same row doesn't reload
     * it.
     */
    private Invoice invoice;

    public InvoiceListDialog3(JFrame parent, boolean modal)
    {
        super(parent, modal);

        initComponents();

        // Registered after initComponents, because invoiceTable is created there.
        invoiceTable.getSelectionModel().addListSelectionListener(new TableSelectionListener19(this));

        // Without this permission the seller filter is fixed to the current user's seller, and its
        // checkbox and button are disabled so it can't be changed or cleared.
        if (!Permiso.ok(105))
        {
            try
            {
                seller = AppContext.CatalogService.getSellerForUser(AppContext.Session, AppContext.Session.idEmpleado);
            }
            catch (Exception exc)
            {
                UtilI.showError(this, exc);
                // On failure the constructor returns before updateExportButton and
                // UtilI.showWindow run.
                return;
            }
            sellerField.setText(seller.person.name);
            sellerCheck.setSelected(true);
            sellerCheck.setEnabled(false);
            sellerButton.setEnabled(false);
        }
        // report is still null here, so this disables export until a search succeeds.
        updateExportButton();
        UtilI.showWindow(this, 880, -1);
    }

    final void updateExportButton()
    {
        // Called after each search and each selection change, so the button tracks whether report
        // exists.
        exportButton.setEnabled(report != null);
    }

    /**
     * Builds the layout: a filter panel with absolute coordinates and a totals table on top,
     * invoices in the centre, details at the bottom. All three tables start with empty models that
     * UtilI.fillTable later replaces.
     */
    private void initComponents()
    {
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        filtersPanel = new JPanel();
        exportButton = new JButton();
        searchButton = new JButton();
        sellerField = new JTextField();
        sellerCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        clientCheck = new JCheckBox();
        clientField = new JTextField();
        clientButton = new JButton();
        periodButton = new JButton();
        periodField = new JTextField();
        sellerButton = new JButton();
        branchCheck = new JCheckBox();
        branchField = new JTextField();
        branchButton = new JButton();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        invoicesPanel = new JPanel();
        invoicesScroll = new JScrollPane();
        invoiceTable = new JTable();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas-de-Compra");

        mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        optionsPanel.setPreferredSize(new java.awt.Dimension(738, 182));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        exportButton.setText("Exportar");
        // Every button routes through actionPerformed and every checkbox through itemStateChanged,
        // so new widgets must also be added to those dispatchers.
        exportButton.addActionListener(this);
        filtersPanel.add(exportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 126, -1, -1));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        filtersPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, -1, -1));

        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 288, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filtersPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        filtersPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        clientField.setEditable(false);
        filtersPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 288, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        filtersPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 63, -1, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filtersPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

        periodField.setEditable(false);
        filtersPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 90, -1, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);
        filtersPanel.add(branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        branchField.setEditable(false);
        filtersPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        filtersPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 9, -1, -1));

        optionsPanel.add(filtersPanel, BorderLayout.WEST);

        totalsScroll.setPreferredSize(new java.awt.Dimension(230, 402));

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        invoicesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Facturas-de-Compra", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        invoicesPanel.setAlignmentX(0.0F);
        invoicesPanel.setAlignmentY(0.0F);
        invoicesPanel.setLayout(new java.awt.BorderLayout());

        invoiceTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Used only for the double-click in openInvoiceDetail; selection changes come from the
        // separate list selection listener.
        invoiceTable.addMouseListener(this);
        invoicesScroll.setViewportView(invoiceTable);

        invoicesPanel.add(invoicesScroll, BorderLayout.CENTER);

        mainPanel.add(invoicesPanel, BorderLayout.CENTER);

        detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de la Factura-de-compra seleccionada", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailPanel.setAlignmentX(0.0F);
        detailPanel.setAlignmentY(0.0F);
        detailPanel.setMaximumSize(new java.awt.Dimension(2147483647, 155));
        detailPanel.setMinimumSize(new java.awt.Dimension(35, 155));
        detailPanel.setPreferredSize(new java.awt.Dimension(464, 144));
        detailPanel.setLayout(new java.awt.BorderLayout());

        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        mainPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Exactly one handler runs per event; an unknown source does nothing.
        if (e.getSource() == exportButton)
            exportReport(e);
        else if (e.getSource() == searchButton)
            search(e);
        else if (e.getSource() == clientButton)
            pickClient(e);
        else if (e.getSource() == periodButton)
            pickPeriod(e);
        else if (e.getSource() == sellerButton)
            pickSeller(e);
        else if (e.getSource() == branchButton)
            pickBranch(e);
        return;
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Fires on both selecting and deselecting; each handler acts only when its entity is still
        // null.
        if (e.getSource() == sellerCheck)
            onSellerToggled(e);
        else if (e.getSource() == periodCheck)
            onPeriodToggled(e);
        else if (e.getSource() == clientCheck)
            onClientToggled(e);
        else if (e.getSource() == branchCheck)
            onBranchToggled(e);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == invoiceTable)
            openInvoiceDetail(e);
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    private void onSellerToggled(ItemEvent e)
    {
        // Stops the filter from being ticked before a seller is picked, because search reads
        // seller.person.id whenever the box is ticked. Clearing the box here fires a second event,
        // but seller is still null, so it just unticks again.
        if (seller == null)
        {
            sellerCheck.setSelected(false);
            return;
        }
    }

    /**
     * A null selection means nothing was chosen, and the previous seller and checkbox state are
     * kept.
     */
    private void pickSeller(ActionEvent e)
    {
        SellerSelectionDialog seldlg;

        seldlg = new SellerSelectionDialog(this, true);
        if (seldlg.getSelected() == null)
            return;
        seller = (Seller)seldlg.getSelected();
        sellerField.setText(seller.person.name);
        sellerCheck.setSelected(true);
    }

    /**
     * Loads the invoice for the selected row, or clears it when there is no selection or no
     * report, then refills the detail table.
     */
    final void loadSelectedInvoice()
    {
        int i;

        // The view row index is used directly as the report row, so the table rows must stay in
        // report order.
        i = invoiceTable.getSelectedRow();
        if (report != null && i != -1)
        {
            long     l;
            int      t;
            int      c;

            // The invoice key is the number in report column 2 plus the "Tipo" and "IdCliente"
            // extras stored with the row.
            l = report.getLong(i, 2);
            t = (Integer)report.getExtra(i, "Tipo");
            c = (Integer)report.getExtra(i, "IdCliente");
            // the selected invoice is already loaded
            if (invoice != null && invoice.number == l &&
                invoice.type == t && invoice.clientId == c)
                return;
            try
            {
                invoice = AppContext.DataAccess.loadInvoice(AppContext.Session, l, t, c);
            }
            catch (Exception exc)
            {
                UtilI.showError(this, exc);
                // On a load error the previous invoice stays cached and the detail table isn't
                // refilled.
                return;
            }
        }
        else
            invoice = null;
        fillDetailTable();
    }

    /**
     * Builds the detail table from invoice. The local report shadows the field, so the exportable
     * listing is untouched.
     */
    private void fillDetailTable()
    {
        String[] columns;
        Informe report;
        int[] widths;

        columns = new String[]{"Cantidad", "Ítem", "Precio Unit.", "% desc", "Total"};
        report = new Informe(columns);
        report.setTipoCol(0, Informe.COL_CANT);
        report.setTipoCol(2, Informe.COL_PREC);
        // Columns 0, 2, 3 and 4 (quantity, price, discount, total) are formatted as figures; the
        // item text in column 1 is not.
        report.formatearCifras(new int[]{0, 2, 3, 4});

        // With no invoice, the table is reset to the headers with no rows.
        if (invoice == null)
        {
            widths = new int[]{11, 60, 11, 7, 11};
            UtilI.fillTable(detailTable, widths, report);
            return;
        }

        Vector         lns;
        Object[][]     data;
        DocumentLine   ln;
        String        dname;

        lns = invoice.getLines();
        data = new Object[lns.size()][5];
        for (int i = 0; i < lns.size(); i++)
        {
            ln = (DocumentLine)lns.get(i);
            // Lines whose type carries no quantity show blank quantity and unit price cells.
            if (Product2.hasQuantity(ln.lineType))
            {
                data[i][0] = ln.quantity; // Cantidad
                data[i][2] = ln.unitPrice; // Precio unitario
            }
            else
                data[i][2] = data[i][0] = "";
            data[i][1] = ln.description; // ítem
            try
            {
                // One catalogue lookup per line. On failure the method returns before setDatos and
                // fillTable, so the table keeps its previous contents.
                dname = AppContext.CatalogService.getProductName(AppContext.Session, ln.productId);
            }
            catch (Exception exc)
            {
                UtilI.showError(this, exc);
                return;
            }
            // mark lines whose description differs from the catalogue name
            if (!dname.equalsIgnoreCase(ln.description))
                data[i][1] = "(*)" + ln.description;
            data[i][3] = ""; // descuento
            // compareTo is used instead of equals, so a zero discount is blank whatever its scale
            // (0 and 0.00 both). A non-zero value is shown with zero decimal places and a "%"
            // suffix.
            if (ln.discount.compareTo(new BigDecimal("0")) != 0)
                data[i][3] = Util.getCifraConPuntos(ln.discount, 0) + "%";
            data[i][4] = ln.total; // total
        }
        report.setDatos(data);
        widths = new int[]{11, 60, 11, 7, 11};
        UtilI.fillTable(detailTable, widths, report);
    }

    private void openInvoiceDetail(MouseEvent e)
    {
        // A single click has already loaded the invoice through the selection listener, so a
        // double-click opens the cached one; if loading failed, invoice may be null and nothing
        // opens.
        if (e.getClickCount() != 2 || invoice == null)
            return;
        new InvoiceDetailDialog(this, false, invoice.number, invoice.type, invoice.clientId);
    }

    private void exportReport(ActionEvent e)
    {
        try
        {
            // Reached only while report is non-null, because updateExportButton disables the
            // button otherwise.
            report.exportar(this, "Informe_ListadoFacturasCV.html");
        }
        catch (Exception exc)
        {
            UtilI.showError(this, exc);
            return;
        }
    }

    private void onClientToggled(ItemEvent e)
    {
        if (client == null)
        {
            clientCheck.setSelected(false);
            return;
        }
    }

    private void onPeriodToggled(ItemEvent e)
    {
        if (period == null)
        {
            periodCheck.setSelected(false);
            return;
        }
    }

    private void pickPeriod(ActionEvent e)
    {
        VObtPeriodo dlg;

        // The current period is passed as the starting value. A null result keeps the existing
        // period.
        dlg = new VObtPeriodo(this, null, period);
        if (dlg.get() == null)
            return;
        period = dlg.get();
        // The field shows the period's string form.
        periodField.setText(period + "");
        periodCheck.setSelected(true);
    }

    private void search(ActionEvent e)
    {
        // -1 for ids and null for the period mean that filter is not applied.
        int cid = -1;
        int sid = -1;
        int bid = -1;
        Periodo per = null;

        // Each entity is read only when its box is ticked. The toggle handlers and the
        // constructor's seller lock make sure a ticked box has a non-null entity.
        if (clientCheck.isSelected())
            cid = client.id;
        if (periodCheck.isSelected())
            per = period;
        if (sellerCheck.isSelected())
            sid = seller.person.id;
        if (branchCheck.isSelected())
            bid = branch.id;
        try
        {
            report = AppContext.ReportService.listInvoices(AppContext.Session,
                0, cid, per, sid, bid);
        }
        catch (Exception exc)
        {
            // A failed search keeps the previous report and tables unchanged.
            UtilI.showError(this, exc);
            return;
        }
        int[] twidths = {6, 9, 8, 15, 9, 8, 9, 9, 9, 9, 8, 9};
        // The twelve widths match the listing's columns; 740 is passed to fillTable as well.
        UtilI.fillTable(invoiceTable, twidths, report, 740);
        // The very large y offset scrolls to the end of the list, so the last rows are visible
        // after each search.
        invoicesScroll.getViewport().setViewPosition(new Point(0, 1000000));
        int[] twidths0 = {60, 40};
        // Totals come from the same report, so the two tables always match one search.
        UtilI.fillTable(totalsTable, twidths0, report.getInfTotales());
        updateExportButton();
    }

    // CLIENTE
    private void pickClient(ActionEvent e)
    {
        // A null result keeps the previous client; otherwise the client is stored and the filter
        // ticked.
        facturacion.cliente.ClientSelectDialog dlg;

        dlg = new facturacion.cliente.ClientSelectDialog(this, true);
        if (dlg.getResult() == null)
            return;
        client = (Client)dlg.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }

    private void onBranchToggled(ItemEvent e)
    {
        // Blocks ticking before a branch is picked, since search reads branch.id when the box is
        // ticked.
        if (branch == null)
        {
            branchCheck.setSelected(false);
            return;
        }
    }

    private void pickBranch(ActionEvent e)
    {
        // A null result keeps the previous branch and checkbox state.
        SeleccionSucursalDialog branchdlg;

        branchdlg = new SeleccionSucursalDialog(this, true);
        if (branchdlg.obtenerSucursal() == null)
            return;
        branch = (Sucursal)branchdlg.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheck.setSelected(true);
    }

    /**
     * Widgets are created in initComponents and referenced by the event dispatchers through these
     * fields.
     */
    private JButton clientButton;
    private JButton searchButton;
    private JButton periodButton;
    private JButton exportButton;
    private JButton branchButton;
    private JButton sellerButton;
    private JCheckBox clientCheck;
    private JCheckBox periodCheck;
    private JCheckBox branchCheck;
    private JCheckBox sellerCheck;
    private JPanel mainPanel;
    private JPanel invoicesPanel;
    private JPanel detailPanel;
    private JPanel optionsPanel;
    private JPanel filtersPanel;
    private JScrollPane totalsScroll;
    private JScrollPane detailScroll;
    private JScrollPane invoicesScroll;
    private JTable detailTable;
    private JTable invoiceTable;
    private JTable totalsTable;
    private JTextField clientField;
    private JTextField periodField;
    private JTextField branchField;
    private JTextField sellerField;
}
