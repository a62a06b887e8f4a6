/*
 * Read-only dialog that shows a client's debt. The upper table lists the client groups from the
 * given rows, and the lower table lists the documents of the selected group. A summary selection
 * reloads the detail through DeudaConsultaSelectionListener. Double-clicking a summary row records
 * it for getSelected and closes the dialog when a client is shown. Double-clicking a detail row
 * opens that document. Everything is built and displayed from the constructor, so callers read
 * getSelected after the dialog returns.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DebtItem;
import facturacion.ent.DeudaCliente;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class DeudaConsultaDialog extends JDialog implements MouseListener, WindowListener {

    /**
     * Both constructors differ only in the parent window type and share init.
     */
    public DeudaConsultaDialog(JFrame frame, boolean modal, int idCliente, BigDecimal amount, Vector rows) {
        super(frame, modal);
        summaryModel = null;
        detailModel = null;
        init(idCliente, amount, rows);
    }

    public DeudaConsultaDialog(JDialog dialog, boolean modal, int idCliente, BigDecimal amount, Vector rows) {
        super(dialog, modal);
        summaryModel = null;
        detailModel = null;
        init(idCliente, amount, rows);
    }

    /**
     * Builds the widgets, fills the client name and amount, loads the summary, then shows the
     * window. An idCliente of -1 means no single client, so the client widgets and the
     * double-click hint are hidden.
     */
    private void init(int idCliente, BigDecimal amount, Vector rows) {
        this.rows = rows;
        initComponents();
        amountField.setText(Util.getCifraConPuntos(amount));
        if(idCliente != -1) {
            String clientName = "";
            // A lookup failure or a null name disposes the dialog before the summary is loaded or
            // shown.
            try {
                clientName = AppContext.DataAccess.getClientName(AppContext.Session, idCliente);
            } catch(Exception e) {
                UtilI.showError(this, e);
                dispose();
                return;
            }
            if(clientName == null) {
                dispose();
                return;
            }
            clientField.setText(clientName);
        } else {
            hintLabel.setVisible(false);
            clientField.setVisible(false);
            clientLabel.setVisible(false);
        }
        loadSummary();
        // The listener is added after loadSummary, so filling the summary table does not trigger a
        // detail load.
        summaryTable.getSelectionModel().addListSelectionListener(new DeudaConsultaSelectionListener(this));
        onLoaded();
        UtilI.showWindow(this);
    }

    /**
     * Builds one summary row per DeudaCliente in rows: client name, document count, and oldest and
     * newest issue and due dates.
     */
    private void loadSummary() {
        summaryModel = new Informe();
        for(int i = 0; i < rows.size(); i++) {
            DeudaCliente row = (DeudaCliente)rows.get(i);
            String clientName = "";
            try {
                clientName = AppContext.DataAccess.getClientName(AppContext.Session, row.clientId);
            } catch(Exception e) {
                UtilI.showError(this, e);
                return;
            }
            Object o[] = {
                clientName, Integer.valueOf(row.documents.size()), row.getOldestIssueDate(), row.getNewestIssueDate(), row.getOldestDueDate(), row.getNewestDueDate()
            };
            summaryModel.agregarComoFila(o);
        }

        String header[] = {
            "Cliente", "Cant.Doc.", "F.emis.+ antigua", "F.emis.+ nueva", "F.vcto + antigua", "F.vcto + nueva"
        };
        summaryModel.setTitulosColumnas(header);
        // The six widths line up with the six header titles.
        int width[] = {
            22, 14, 16, 16, 16, 16
        };
        UtilI.fillTable(summaryTable, width, summaryModel);
    }

    /**
     * Rebuilds the detail table from the summary row currently selected. With no selection, the
     * table gets headers only.
     */
    final void loadDetail() {
        String header[] = {
            "Doc.", "N\u00FAmero", "Fecha Emisi\u00F3n", "Fecha Vencto", "Monto", "Saldo"
        };
        detailModel = new Informe();
        int width[] = {
            10, 18, 18, 18, 18, 18
        };
        int i = summaryTable.getSelectedRow();
        if(i == -1) {
            detailModel.setTitulosColumnas(header);
            UtilI.fillTable(detailTable, width, detailModel);
            return;
        }
        // The summary row index is used directly as the index into rows, because loadSummary adds
        // rows in the same order.
        DeudaCliente row = (DeudaCliente)rows.get(i);
        for(i = 0; i < row.documents.size(); i++) {
            DebtItem d = (DebtItem)row.documents.get(i);
            // Seven values per row: the first is docId, which becomes hidden below. The last is
            // the balance, amount minus paid, so an amount of 10000 with 2500 paid shows 7500.
            Object o[] = {
                Integer.valueOf(d.docId), DocumentTypes.getAbbreviation(d.docType), Long.valueOf(d.number), d.issueDate, d.dueDate, d.amount, d.amount.subtract(d.paid)
            };
            detailModel.agregarComoFila(o);
        }

        // Moves column 0 into a hidden extra named idDoc, leaving six visible columns to match the
        // six titles. onDetailClick reads the document id back from this extra.
        detailModel.pasarAExtra(0, "idDoc");
        detailModel.setTitulosColumnas(header);
        // After the move, indices 4 and 5 are Monto and Saldo, the columns passed to
        // formatearCifras.
        detailModel.formatearCifras(new int[] {
            4, 5
        });
        UtilI.fillTable(detailTable, width, detailModel);
    }

    /**
     * Called after the summary load and after each detail reload.
     */
    final void onLoaded() {
    }

    /**
     * Returns null unless a summary row was double-clicked.
     */
    public DeudaCliente getSelected() {
        return selected;
    }

    private void initComponents() {
        mainPanel = new JPanel();
        clientField = new JTextField();
        summaryScroll = new JScrollPane();
        summaryTable = new JTable();
        calcesLabel = new JLabel();
        clientLabel = new JLabel();
        detailLabel = new JLabel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        amountLabel = new JLabel();
        amountField = new JTextField();
        hintPanel = new JPanel();
        hintLabel = new JLabel();
        currencyLabel = new JLabel();
        // Value 2 is WindowConstants.DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(2);
        setTitle("Consulta de Deuda");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        clientField.setEditable(false);
        mainPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 18, 288, -1));
        summaryTable.addMouseListener(this);
        summaryScroll.setViewportView(summaryTable);
        mainPanel.add(summaryScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, 621, 135));
        calcesLabel.setForeground(new Color(0, 0, 255));
        calcesLabel.setText("-> CALCES :");
        mainPanel.add(calcesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));
        clientLabel.setBackground(new Color(255, 0, 102));
        clientLabel.setForeground(new Color(0, 0, 255));
        clientLabel.setText("CLIENTE");
        mainPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
        detailLabel.setForeground(new Color(0, 0, 255));
        detailLabel.setText("DETALLE DEL CALCE SELECCIONADO :");
        mainPanel.add(detailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));
        // The detail table starts with four empty rows and no columns until loadDetail replaces
        // its content.
        detailTable.setModel(new DefaultTableModel(new Object[][] {
            new Object[0], new Object[0], new Object[0], new Object[0]
        }, new String[0]));
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);
        mainPanel.add(detailScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, 621, 171));
        amountLabel.setForeground(new Color(0, 0, 255));
        amountLabel.setText("MONTO");
        mainPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));
        amountField.setEditable(false);
        mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 45, 72, -1));
        // FlowLayout alignment 2 is RIGHT, which pushes the hint text to the panel's right edge.
        hintPanel.setLayout(new FlowLayout(2, 5, 1));
        hintLabel.setFont(new Font("Tahoma", 1, 12));
        hintLabel.setForeground(new Color(255, 0, 255));
        hintLabel.setText("Haga DOBLE CLICK en el calce para confirmar.");
        hintPanel.add(hintLabel);
        mainPanel.add(hintPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 72, 423, 27));
        currencyLabel.setForeground(new Color(0, 0, 255));
        currencyLabel.setText("$");
        mainPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 45, -1, -1));
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 657, 459));
        pack();
    }

    /**
     * One listener serves both tables; the event source decides which handler runs.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if(event.getSource() == summaryTable)
            onSummaryClick(event);
        else
        if(event.getSource() == detailTable)
            onDetailClick(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void windowActivated(WindowEvent event) {
    }

    @Override
    public void windowClosed(WindowEvent event) {
    }

    /**
     * Closing by the window button goes through the same hide-and-dispose path.
     */
    @Override
    public void windowClosing(WindowEvent event) {
        if(event.getSource() == this)
            closeDialog(event);
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
    }

    @Override
    public void windowDeiconified(WindowEvent event) {
    }

    @Override
    public void windowIconified(WindowEvent event) {
    }

    @Override
    public void windowOpened(WindowEvent event) {
    }

    private void closeDialog(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * A double click always records the row in selected. The dialog closes only when the client
     * field has text, so in the idCliente -1 case it stays open.
     */
    private void onSummaryClick(MouseEvent event) {
        int i = summaryTable.getSelectedRow();
        if(i == -1)
            return;
        if(event.getClickCount() != 2) {
            return;
        } else {
            selected = (DeudaCliente)rows.get(i);
            if(clientField.getText().length() == 0) {
                return;
            } else {
                setVisible(false);
                dispose();
                return;
            }
        }
    }

    /**
     * On a double click, opens the document whose id is kept in the hidden idDoc extra of the
     * clicked row, as a non-modal window.
     */
    private void onDetailClick(MouseEvent event) {
        int i = detailTable.getSelectedRow();
        if(i == -1)
            return;
        if(event.getClickCount() != 2) {
            return;
        } else {
            int j = detailModel.getExtraInt(i, "idDoc").intValue();
            InvoiceHelper.openDocumentById(this, false, j);
            return;
        }
    }

    /**
     * The DeudaCliente list given by the caller; its order defines the summary row order.
     */
    private Vector rows;
    private Informe summaryModel;
    private Informe detailModel;
    private DeudaCliente selected;
    private JLabel currencyLabel;
    private JLabel detailLabel;
    private JScrollPane summaryScroll;
    private JScrollPane detailScroll;
    private JLabel clientLabel;
    private JTextField amountField;
    private JTextField clientField;
    private JLabel calcesLabel;
    private JPanel mainPanel;
    private JTable summaryTable;
    private JTable detailTable;
    private JLabel hintLabel;
    private JLabel amountLabel;
    private JPanel hintPanel;
}
