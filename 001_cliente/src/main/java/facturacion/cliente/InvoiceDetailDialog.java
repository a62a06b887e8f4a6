/*
 * Fetches one invoice through AppContext.DataAccess.findInvoice using number, type and client id.
 * A lookup error or a missing invoice shows a message and disposes the dialog before it is ever
 * displayed. Otherwise showInvoice fills the header fields, the read-only lines table and the
 * guide-reference table, and refresh sets the two card buttons from the selected line and the
 * client id. The lines table gets a FourthTableSelectionListener. The buttons open
 * ProductDetailDialog or ClientDialog.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.GuideRef;
import facturacion.ent.Invoice;
import reutil.Util;
import reutil.UtilI;

/**
 * Consulta de Factura: shows an issued sales invoice, found by number and document type (a
 * Factura-de-Compra received from a client, also by its client: idCliente, 0 for any), read
 * only. A selected line opens its product card; the client button opens the client card.
 */
public class InvoiceDetailDialog extends JDialog implements ActionListener {

    /**
     * Set once in the constructor. Every later method assumes it is non-null.
     */
    private Invoice invoice;

    public InvoiceDetailDialog(JDialog parent, boolean modal, long number, int type) {
        this(parent, modal, number, type, 0);
    }

    public InvoiceDetailDialog(JDialog parent, boolean modal, long number, int type, int idCliente) {
        super(parent, modal);
        initComponents();
        // Error and not-found both dispose and return before showWindow, so no empty dialog
        // appears.
        try {
            invoice = AppContext.DataAccess.findInvoice(AppContext.Session, number, type, idCliente);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        if (invoice == null) {
            UtilI.showMessage(this, "No existe " + DocumentTypes.getName(type) + " N° " + number + ".");
            dispose();
            return;
        }
        showInvoice();
        refresh();
        UtilI.showWindow(this);
    }

    private void showInvoice() {
        typeField.setText(DocumentTypes.getName(invoice.documentType));
        numberField.setText("" + invoice.number);
        dateField.setText(invoice.date == null ? "" : invoice.date.toString());
        dueDateField.setText(invoice.dueDate == null ? "" : invoice.dueDate.toString());
        try {
            // If the client name lookup fails, the error is shown and the field stays empty while
            // the rest is still filled.
            clientField.setText(AppContext.DataAccess.getClientName(AppContext.Session, invoice.clientId));
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
        notesArea.setText(invoice.observations.length() > 0 ? invoice.observations : invoice.comments); // as Consulta de Factura-de-Compra (InvoiceDetailDialog2): the server gives them as its comments

        // Every cell is made non-editable.
        DefaultTableModel model = new DefaultTableModel(
                new Object[] { "Código", "Descripción", "Cantidad", "Precio", "Total" }, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
        };
        // Rows are added in list order, so a table row index is also an index into invoice.lines.
        for (int i = 0; i < invoice.lines.size(); i++) {
            DocumentLine l = (DocumentLine) invoice.lines.get(i);
            // A missing price or total shows blank. For lineType 2 the total is negated, so 500
            // shows as -500.
            model.addRow(new Object[] { l.code, l.description, l.quantity, l.unitPrice == null ? "" : Util.getCifraConPuntos(l.unitPrice),
                    l.total == null ? "" : Util.getCifraConPuntos(l.lineType == 2 ? l.total.negate() : l.total) }); // a discount takes off
        }
        linesTable.setModel(model);
        totalField.setText(Util.getCifraConPuntos(invoice.totals.total));

        // One row per guide reference. Facturada is TRUE only when invoiced equals 1.
        Object[][] guides = new Object[invoice.guideRefs.size()][];
        for (int i = 0; i < guides.length; i++) {
            GuideRef g = (GuideRef) invoice.guideRefs.get(i);
            guides[i] = new Object[] { DocumentTypes.getName(g.type), "" + g.number, Boolean.valueOf(g.invoiced == 1) };
        }
        guidesTable.setModel(new BooleanColumnTableModel2(this, guides, new Object[] { "Documento", "Número", "Facturada" }));
    }

    /** Enables the buttons for the selected line. */
    void refresh() {
        // getSelectedRow gives -1 with nothing selected, which disables the product button.
        int row = linesTable.getSelectedRow();
        // Lines with no positive product id have no card to open.
        productButton.setEnabled(row != -1 && ((DocumentLine) invoice.lines.get(row)).productId > 0);
        // Client id 0 or less has no card to open, so the button stays disabled.
        clientButton.setEnabled(invoice.clientId > 0);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == productButton) {
            // The button is enabled only for a selected line with a product id, so reading the
            // selected row here is valid.
            new ProductDetailDialog(this, false, ((DocumentLine) invoice.lines.get(linesTable.getSelectedRow())).productId);
        } else if (e.getSource() == clientButton) {
            new ClientDialog(this, false, invoice.clientId, false);
        } else if (e.getSource() == closeButton) {
            setVisible(false);
            dispose();
        }
    }

    /**
     * The label sits 2 pixels lower than its field, and the field starts 90 pixels right of the
     * label. A height of -1 means the preferred height. The returned field is always read-only.
     */
    private JTextField addField(JPanel panel, String label, int x, int y, int width) {
        panel.add(new JLabel(label), new AbsoluteConstraints(x, y + 2, -1, -1));
        JTextField field = new JTextField();
        field.setEditable(false);
        panel.add(field, new AbsoluteConstraints(x + 90, y, width, -1));
        return field;
    }

    /**
     * Each button reports to this dialog's actionPerformed, which tells them apart by source.
     */
    private JButton addButton(JPanel panel, String text, int x, int y) {
        JButton button = new JButton(text);
        button.addActionListener(this);
        panel.add(button, new AbsoluteConstraints(x, y, -1, -1));
        return button;
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Factura");
        getContentPane().setLayout(new AbsoluteLayout());

        JPanel mainPanel = new JPanel(new AbsoluteLayout());
        typeField = addField(mainPanel, "Documento", 10, 10, 200);
        numberField = addField(mainPanel, "Número", 320, 10, 100);
        dateField = addField(mainPanel, "Fecha", 10, 35, 100);
        dueDateField = addField(mainPanel, "Vencimiento", 320, 35, 100);
        clientField = addField(mainPanel, "Cliente", 10, 60, 420);

        linesTable = new JTable();
        linesTable.getSelectionModel().addListSelectionListener(new FourthTableSelectionListener(this));
        mainPanel.add(new JScrollPane(linesTable), new AbsoluteConstraints(10, 90, 620, 200));
        guidesTable = new JTable();
        // The guide table sits at y 390, below the button row at 355.
        mainPanel.add(new JScrollPane(guidesTable), new AbsoluteConstraints(10, 390, 620, 90));

        mainPanel.add(new JLabel("Observaciones"), new AbsoluteConstraints(10, 300, -1, -1));
        notesArea = new JTextArea();
        notesArea.setEditable(false);
        mainPanel.add(new JScrollPane(notesArea), new AbsoluteConstraints(100, 298, 300, 45));
        totalField = addField(mainPanel, "Total", 420, 298, 120);

        productButton = addButton(mainPanel, "Ver Producto", 10, 355);
        clientButton = addButton(mainPanel, "Ver Cliente", 130, 355);
        closeButton = addButton(mainPanel, "Cerrar", 550, 355);

        // The whole content is fixed at 640 by 490 pixels, and pack sizes the window to it.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 640, 490));
        pack();
    }

    private JTextField typeField;
    private JTextField numberField;
    private JTextField dateField;
    private JTextField dueDateField;
    private JTextField clientField;
    private JTextField totalField;
    private JTextArea notesArea;
    private JTable linesTable;
    private JTable guidesTable;
    private JButton productButton;
    private JButton clientButton;
    private JButton closeButton;
}
