/*
 * Shows two tables of per-document-type totals for one sales book. The first holds the totals to
 * declare, which the user edits; the second holds the totals computed from the receipts registered
 * in the program. loadData fetches both vectors of BoletaSummary through AppContext.DataAccess and
 * rebuilds both tables. Each action that changes data (double-click edit, copy, delete) ends by
 * calling loadData and updateButtons again. The copy and delete buttons are enabled only while a
 * row of the declare table is selected and the dialog was opened in edit mode, and
 * BookRowSelectionListener keeps them in step with the selection.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.BoletaSummary;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.UtilI;

/**
 * Acts as its own listener for buttons, table clicks and window closing, dispatching each event by
 * comparing its source with the component fields.
 */
public class SalesBookDialog extends JDialog implements ActionListener, MouseListener, WindowListener {
    
    /**
     * Both vectors hold BoletaSummary entries, and the declare table's selected row indices are
     * used directly as indices into them.
     */
    private Vector declaredTotals = new Vector();     // Totales del formulario
    private Vector registeredTotals = new Vector();   // Totales de las boletas registradas
    
    private int bookId;
    /**
     * When false, copy and delete stay disabled, and the flag is passed on to BoletaSummaryDialog.
     */
    private boolean editMode = false;
    
    
    public SalesBookDialog(JDialog parent, boolean modal, int idLibro, boolean editMode) {
        super(parent, modal);
        initComponents();
        
        
        // Eventos de selección de tabla
        declareTable.getSelectionModel().addListSelectionListener(new BookRowSelectionListener(this));
        
        this.bookId = idLibro;
        this.editMode = editMode;
        
        // If loading fails, the error has already been shown and the dialog is disposed before it
        // is ever displayed, so showWindow below is skipped.
        if (! loadData()) {
            dispose();
            return;
        }
        // Called explicitly because no selection event has fired yet; with no row selected,
        // getSelectedRow gives -1 and both buttons start disabled.
        this.updateButtons();
        
        UtilI.showWindow(this);
    }
    
    
    /**
     * Returns false after showing the error; the constructor uses that result to abort, while the
     * reload calls after edit, copy and delete ignore it.
     */
    private boolean loadData() {
        
        try {
            System.out.println("qaqa idLibro=" + bookId);
            Vector declared = AppContext.DataAccess.declaredTotals(AppContext.Session, bookId);
            Vector registered = AppContext.DataAccess.registeredTotals(AppContext.Session, bookId);
            // Both vectors are fetched before either field is assigned, so if the second query
            // throws, the dialog keeps its previous totals rather than a mix of old and new.
            declaredTotals = declared;
            registeredTotals = registered;
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        
        // Tables are refilled only on success; on failure they keep showing the previous data.
        this.fillDeclareTable();
        this.fillRegisteredTable();
        return true;
    }
    
    /**
     * Package-private so BookRowSelectionListener can call it. For example, with row 2 selected
     * but editMode false, both buttons still stay disabled.
     */
    final void updateButtons() {
        int f;
        
        f = declareTable.getSelectedRow();
        copyButton.setEnabled((f != -1) && (editMode));
        deleteButton.setEnabled((f != -1) && (editMode));
    }
    
    /**
     * Builds an Informe with one row per declared summary: the document type name, then count,
     * voided count, exempt, net, VAT and total, in the same order as the seven column titles.
     */
    private void fillDeclareTable() {
        Informe r;
        BoletaSummary t;
        
        r = new Informe();
        for (int i = 0; i < declaredTotals.size(); i++) {
            t = (BoletaSummary) declaredTotals.get(i);
            
            r.agregarComoFila(new Object[] { DocumentTypes.nameOf(t.documentType),
                t.count, t.voidedCount, t.exempt, t.net, t.vat, t.total
            });
        }
        
        r.setTitulosColumnas(new String[] { "Tipo Doc", "Cuantas", "Anuladas", "Exento", "Neto", "IVA", "Total" });
        // Columns 1 to 6 are the figures to format; column 0, the type name, is left as text.
        r.formatearCifras(new int[] { 1, 2, 3, 4, 5, 6 });
        // One width per column, seven in all: 35 for the name column and 11 for each figure
        // column.
        int[] cw = new int[] { 35, 11, 11, 11, 11, 11, 11 };
        
        UtilI.fillTable(this.declareTable, cw, r);
        
    }
    
    /**
     * Same columns, titles, formatting and widths as fillDeclareTable; the two methods differ only
     * in the source vector and the target table.
     */
    private void fillRegisteredTable() {
        Informe r;
        BoletaSummary t;
        
        r = new Informe();
        for (int i = 0; i < registeredTotals.size(); i++) {
            t = (BoletaSummary) registeredTotals.get(i);
            
            r.agregarComoFila(new Object[] { DocumentTypes.nameOf(t.documentType),
                t.count, t.voidedCount, t.exempt, t.net, t.vat, t.total
            });
        }
        
        r.setTitulosColumnas(new String[] { "Tipo Doc", "Cuantas", "Anuladas", "Exento", "Neto", "IVA", "Total" });
        r.formatearCifras(new int[] { 1, 2, 3, 4, 5, 6 });
        int[] cw = new int[] { 35, 11, 11, 11, 11, 11, 11 };
        
        UtilI.fillTable(this.registeredTable, cw, r);
        
    }
    
    
            /**
             * Builds the layout with absolute positions inside a 720 by 432 content panel.
             * Instruction labels sit at the top, the declare panel at y 90 has the copy and delete
             * buttons below its table, and the registered panel sits at y 288.
             */
            private void initComponents() {
                contentPanel = new JPanel();
                instructionLabel = new JLabel();
                hintLabel = new JLabel();
                infoLabel = new JLabel();
                registeredPanel = new JPanel();
                registeredScroll = new JScrollPane();
                registeredTable = new JTable();
                declarePanel = new JPanel();
                declareScroll = new JScrollPane();
                declareTable = new JTable();
                buttonPanel = new JPanel();
                copyButton = new JButton();
                deleteButton = new JButton();
                
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                setTitle("Boletas en el Libro Venta");
                addWindowListener(this);
                getContentPane().setLayout(new AbsoluteLayout());
                
                contentPanel.setLayout(new AbsoluteLayout());
                
                instructionLabel.setText("Favor indicar por cada tipo de Boleta(o Comprobantes Electrónicos), los totales a declarar.");
                contentPanel.add(instructionLabel, new AbsoluteConstraints(18, 18, -1, -1));
                
                hintLabel.setForeground(new Color(0, 0, 255));
                hintLabel.setText("HAGA DOBLE CLICK PARA MODIFICAR. O USE OPCIONES");
                contentPanel.add(hintLabel, new AbsoluteConstraints(18, 54, -1, -1));
                
                infoLabel.setText("La información según las boletas registradas en el programa según fecha de emisión es la sgte:");
                contentPanel.add(infoLabel, new AbsoluteConstraints(18, 261, -1, -1));
                
                registeredPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Boleta registrados", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
                registeredPanel.setLayout(new BorderLayout());
                
                registeredTable.setModel(new DefaultTableModel(
                    new Object [][] {
                        
                    },
                    new String [] {
                        
                    }
                    ));
                registeredScroll.setViewportView(registeredTable);
                
                registeredPanel.add(registeredScroll, BorderLayout.CENTER);
                
                contentPanel.add(registeredPanel, new AbsoluteConstraints(18, 288, 684, 126));
                
                declarePanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Boleta a declarar", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
                declarePanel.setLayout(new BorderLayout());
                
                declareTable.setModel(new DefaultTableModel(
                    new Object [][] {
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                    },
                    new String [] {
                        "Title 1", "Title 2", "Title 3", "Title 4"
                    }
                    ));
                // Clicks on the declare table reach mouseClicked, which opens the editor only on a
                // double-click.
                declareTable.addMouseListener(this);
                declareScroll.setViewportView(declareTable);
                
                declarePanel.add(declareScroll, BorderLayout.CENTER);
                
                buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                
                copyButton.setText("Copiar datos de abajo");
                copyButton.addActionListener(this);
                
                buttonPanel.add(copyButton);
                
                deleteButton.setText("Borrar");
                deleteButton.addActionListener(this);
                
                buttonPanel.add(deleteButton);
                
                declarePanel.add(buttonPanel, BorderLayout.SOUTH);
                
                contentPanel.add(declarePanel, new AbsoluteConstraints(18, 90, 684, 144));
                
                getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 720, 432));
                
                pack();
            }

    
    /**
     * Dispatches by comparing the event source with each button; any other source is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == copyButton) {
            copySelectedRows(e);
        }
        else if (e.getSource() == deleteButton) {
            deleteSelectedRows(e);
        }
    }
    
    /**
     * Every click on the declare table is passed on; editSelectedRow itself filters for
     * double-clicks.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == declareTable) {
            editSelectedRow(e);
        }
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    public void mousePressed(MouseEvent e) {
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    
    
    public void windowActivated(WindowEvent e) {
    }    
    
    public void windowClosed(WindowEvent e) {
    }    
    
    /**
     * Hides and disposes through closeDialog; the remaining window events are left empty.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            closeDialog(e);
        }
    }
    
    public void windowDeactivated(WindowEvent e) {
    }    
    
    public void windowDeiconified(WindowEvent e) {
    }    
    
    public void windowIconified(WindowEvent e) {
    }    
    
    public void windowOpened(WindowEvent e) {
    }
    
    
    
    private void closeDialog(WindowEvent e) {
        setVisible(false);
        dispose();
    }
    
    /**
     * Needs a selected row, so a double-click with nothing selected does nothing. The summary at
     * the selected index supplies the book id and document type that BoletaSummaryDialog edits.
     */
    private void editSelectedRow(MouseEvent e) {
        int f;
        
        f = declareTable.getSelectedRow();
        if (f == -1)
            return;
        
        if (e.getClickCount() == 2) {
            // Abre el formulario de edición de totales de boleta
            
            BoletaSummary t = (BoletaSummary) declaredTotals.get(f);
            System.out.println("t.idLibro=" + t.bookId);
            // The editor is opened modal with this dialog's editMode; the reload below runs once
            // its constructor returns.
            new BoletaSummaryDialog(this, true, t.bookId, editMode, t.documentType);
            
            // Recarga información y actualiza botones
            loadData();
            updateButtons();
        }
    }
    
    /**
     * For each selected declare-table index j, saves registeredTotals entry j through saveSummary;
     * for example, selecting rows 0 and 2 saves registered entries 0 and 2. The first failing save
     * shows the error and returns, so earlier saves stay stored and the reload is skipped.
     */
    private void copySelectedRows(ActionEvent e) {
        int[] selected;
        
        selected = declareTable.getSelectedRows();
        
        for (int i = 0; i < selected.length; i++) {
            int j = selected[i];
            BoletaSummary t = (BoletaSummary) registeredTotals.get(j);
            
            try {
                AppContext.DataAccess.saveSummary(AppContext.Session, t);
            } catch (Exception oe) {
                UtilI.showError(this, oe);
                return;
            }
        }
        // Reloads once after all saves, so both tables show the stored values.
        this.loadData();
        updateButtons();
        
    }
    
    /**
     * Empties each selected declared summary and saves it rather than removing the row. As with
     * copying, the first failure stops the loop without reloading, and summaries already saved
     * stay saved.
     */
    private void deleteSelectedRows(ActionEvent e) {
        int[] selected;
        
        selected = declareTable.getSelectedRows();
        
        for (int i = 0; i < selected.length; i++) {
            int j = selected[i];
            BoletaSummary t;
            
            // Se guarda el resumen vacío, conservando libro y tipo de documento
            t = (BoletaSummary) declaredTotals.get(j);
            // documentType is read before reset() and written back after it, and bookId is set
            // from this dialog, so the saved empty summary carries both, whatever reset() leaves
            // in them.
            int tipo = t.documentType;
            t.reset();
            t.bookId = bookId;
            t.documentType = tipo;
            
            try {
                AppContext.DataAccess.saveSummary(AppContext.Session, t);
            } catch (Exception oe) {
                UtilI.showError(this, oe);
                return;
            }
        }
        this.loadData();
        updateButtons();
        
    }
    
    
    private JButton copyButton;
    private JButton deleteButton;
    private JLabel instructionLabel;
    private JLabel infoLabel;
    private JLabel hintLabel;
    private JPanel contentPanel;
    private JPanel registeredPanel;
    private JPanel declarePanel;
    private JPanel buttonPanel;
    private JScrollPane registeredScroll;
    private JScrollPane declareScroll;
    private JTable declareTable;
    private JTable registeredTable;
    
}
