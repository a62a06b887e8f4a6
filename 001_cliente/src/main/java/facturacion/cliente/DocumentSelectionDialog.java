/*
 * Lists a client's documents in a table, leaving out those in the excluded list, and turns the
 * rows the user picks into DispatchGuide objects loaded through AppContext.DataAccess. The
 * constructor loads the table, disables Aceptar until a row is selected and attaches a
 * DocumentSelectionTableListener that keeps the button in step with the selection. Aceptar, or a
 * double click on a selected row, runs acceptSelection. That method replaces the result vector
 * only when every selected guide loads; otherwise getSelection returns the empty vector it started
 * with.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.UtilI;

/**
 * Diálogo que permite seleccionar guías de un cliente, excluyendo las ya indicadas.
 */
public class DocumentSelectionDialog extends javax.swing.JDialog implements ActionListener,MouseListener
{   private CreditNote referenceDoc;
    /**
     * The client whose documents are listed. It is also passed to loadGuide for each selected row.
     */
    private int clientCode;
    /**
     * Documents to leave out of the table, matched against the list by both number and type.
     */
    private Vector excludedDocs;
    private Informe tableModel;
    /**
     * The result of the dialog. It starts empty, so cancelling or closing yields an empty vector
     * rather than null.
     */
    private Vector selected=new Vector();
    
    
    
    public DocumentSelectionDialog(JDialog parent,boolean modal,int clientId,Vector excludedDocs)
    {   super(parent,modal);
        initComponents();
        this.clientCode=clientId;
        this.excludedDocs=excludedDocs;
        // If loading fails, the error is shown and the dialog is disposed before the listener is
        // attached or the window is shown, so the caller gets the empty selection.
        try { loadTable(); } catch (Exception ex) 
        {   UtilI.showError(this,ex);
            dispose();
            return;
        }
        updateAcceptButton();
        table.getSelectionModel().addListSelectionListener(new DocumentSelectionTableListener(this));
        UtilI.showWindow(this);
    }
    
    
    private void loadTable() throws Exception
    {   Vector guides=AppContext.DataAccess.listDocuments(AppContext.Session,clientCode);
        // When referenceDoc is set, each of its references that is not already listed with the
        // same number and type is appended.
        if (referenceDoc!=null)
        {   Vector list=AppContext.DataAccess.listReferences(AppContext.Session,referenceDoc);
            for (int i=0;i<list.size();i++)
            {   boolean found=false;
                for (int j=0;j<guides.size();j++)
                    if (((CreditNote)guides.get(j)).number==((CreditNote)list.get(i)).number&&((CreditNote)guides.get(j)).type==((CreditNote)list.get(i)).type)
                    {   found=true;
                        break;
                    }
                if (!found)
                    guides.add(list.get(i));
            }
        }
        // For each excluded document, only the first listed entry with the same number and type is
        // removed. The break also stops the scan before it continues over indices shifted by
        // remove. For example, excluding number 15 of one type drops one entry numbered 15 of that
        // type and keeps an entry numbered 15 of another type.
        for (int i=0;i<excludedDocs.size();i++)
        {   for (int j=0;j<guides.size();j++)
                if (((CreditNote)guides.get(j)).number==((CreditNote)excludedDocs.get(i)).number&&((CreditNote)guides.get(j)).type==((CreditNote)excludedDocs.get(i)).type)
                {   guides.remove(j);
                    break;
                }
        }
        // There are four visible columns, and column 3, Monto, is passed to formatearCifras. The
        // type added as a fifth cell of each row is then handed to pasarAExtra under the name
        // Tipo, which acceptSelection reads back with getExtra.
        tableModel=new Informe(new String[]  { "Doc.","Fecha","Número","Monto"});
        tableModel.formatearCifras(new int[] { 3 });
        for (int i=0;i<guides.size();i++)
        {   CreditNote guide=(CreditNote)guides.get(i);
            Vector rows=new Vector();
            rows.add(DocumentTypes.typeLabel(guide.type));
            rows.add(guide.date);
            rows.add(Long.valueOf(guide.number));
            rows.add(guide.amount);
            rows.add(guide.type);
            tableModel.agregarFila(rows);
        }
        tableModel.pasarAExtra(4,"Tipo");
        // One width per visible column, adding up to 100.
        int widths[]=new int[] {16,26,29,29};
        UtilI.fillTable(table,widths,tableModel);
    }
    
    
    /**
     * Package access so that DocumentSelectionTableListener can call it. The button is enabled only while
     * some row is selected.
     */
    final void updateAcceptButton()
    {   acceptButton.setEnabled(table.getSelectedRow()!=-1);
    }
    
    
    /**
     * Returns the DispatchGuide objects loaded on acceptance, or the initial empty vector.
     */
    public Vector getSelection()
    {   return selected;
    }
    
    private void initComponents()
    {
        panel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        acceptButton = new JButton();
        cancelButton = new JButton();
        getContentPane().setLayout(new AbsoluteLayout());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Seleccione Guías");
        panel.setLayout(new AbsoluteLayout());
        table.setModel(new DefaultTableModel(new Object [][] {},new String [] {}));
        table.addMouseListener(this);
        scrollPane.setViewportView(table);
        panel.add(scrollPane,new AbsoluteConstraints(18,18,315,270));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        panel.add(acceptButton,new AbsoluteConstraints(180,297,-1,-1));
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        panel.add(cancelButton,new AbsoluteConstraints(261,297,-1,-1));
        getContentPane().add(panel,new AbsoluteConstraints(0,0,351,333));
        pack();
    }
    
    public void actionPerformed(ActionEvent e)
    {   if (e.getSource()==acceptButton)
            acceptSelection(e);
        else if (e.getSource()==cancelButton)
            cancel(e);
    }
    
    public void mouseClicked(MouseEvent e)
    {   if (e.getSource()==table)
            onTableMouseClicked(e);
    }
    
    public void mouseEntered(MouseEvent e)
    {   
    }
    
    public void mouseExited(MouseEvent e)
    {   
    }
    
    public void mousePressed(MouseEvent e)
    {   
    }
    
    public void mouseReleased(MouseEvent e)
    {   
    }
    
    /**
     * A double click accepts only when some row is selected. A single click just changes the
     * selection, which the listener reflects in the button.
     */
    private void onTableMouseClicked(MouseEvent e)
    {   if (e.getClickCount()==2&&table.getSelectedRow()!=-1)
        {   acceptSelection(null);
            return;
        }
    }
    
    /**
     * Loads each selected row's guide from its number (column 2), its Tipo extra and the dialog's
     * client. If any load fails, the error is shown and the method returns before assigning
     * selected, so the dialog stays open with the previous result.
     */
    private void acceptSelection(ActionEvent e)
    {   Vector selectedGuides=new Vector();
        int selectedRows[]=table.getSelectedRows();
        for (int i=0;i<selectedRows.length;i++)
        {   int row=selectedRows[i];
            long docNumber=tableModel.getLong(row,2);
            int docType=((Integer)tableModel.getExtra(row,"Tipo")).intValue();
            DispatchGuide guide;
            try { guide=AppContext.DataAccess.loadGuide(AppContext.Session,docNumber,docType,clientCode);
            } catch (Exception ex) { UtilI.showError(this,ex);  return; }
            selectedGuides.add(guide);
        }
        this.selected=selectedGuides;
        setVisible(false);
        dispose();
    }
    
    private void cancel(ActionEvent e)
    {   setVisible(false);
        dispose();
    }
    
    private JButton acceptButton;
    private JButton cancelButton;
    private JPanel panel;
    private JScrollPane scrollPane;
    private JTable table;
}
