/*
 * Asks the user for a document number and whether it is a normal or electronic document, looks it
 * up through AppContext.DataAccess and records its number, type and id. Pressing Aceptar or Enter
 * in the number field runs searchDocument. A single match closes the dialog at once. Several
 * matches open a SupplierSelectDialog, and the match that belongs to the chosen supplier is kept.
 * Cancelling, closing the window or finding nothing leaves the three result fields at -1, which
 * callers read through the getters once the dialog is gone.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Supplier2;
import reutil.Validador;
import reutil.UtilI;

/**
 * Diálogo que permite ingresar el número de una boleta, normal o electrónica,
 * buscarla y retornar su identificación.
 */
public class DocumentNumberDialog extends JDialog implements ActionListener,ItemListener,WindowListener
{   private int documentType=-1,documentNumber=-1,documentId=-1;
    
    
    /**
     * Builds the controls, asks for focus on the number field and then shows the dialog through
     * UtilI.showWindow. The type defaults to electronic because that radio button starts selected.
     */
    public DocumentNumberDialog(JDialog dialog,boolean modal)
    {   super(dialog,modal);
        initComponents();
        numberField.requestFocus();
        UtilI.showWindow(this);    
    }
    

    private void initComponents()
    {
        typeGroup = new ButtonGroup();
        panel = new JPanel();
        typeLabel = new JLabel();
        acceptButton = new JButton();
        numberLabel = new JLabel();
        cancelButton = new JButton();
        normalRadio = new JRadioButton();
        numberField = new JTextField();
        electronicRadio = new JRadioButton();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Ingrese N° de la Boleta");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        panel.setPreferredSize(new Dimension(180,200));
        panel.setLayout(new AbsoluteLayout());
        typeLabel.setText("TIPO de documento :");
        typeLabel.setVerticalAlignment(SwingConstants.TOP);
        typeLabel.setVerticalTextPosition(SwingConstants.TOP);
        panel.add(typeLabel,new AbsoluteConstraints(18,18,-1,-1));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        panel.add(acceptButton,new AbsoluteConstraints(108,162,-1,-1));
        numberLabel.setText("Número :");
        panel.add(numberLabel,new AbsoluteConstraints(18,99,-1,-1));
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        panel.add(cancelButton,new AbsoluteConstraints(189,162,-1,-1));
        // Both radio buttons join typeGroup, so selecting one deselects the other, and
        // searchDocument only has to test electronicRadio.
        typeGroup.add(normalRadio);
        normalRadio.setText("Normal");
        normalRadio.addItemListener(this);
        panel.add(normalRadio,new AbsoluteConstraints(54,54,-1,-1));
        numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Enter in the number field fires an action event, which is routed to onNumberEntered, so
        // the search runs without clicking Aceptar.
        numberField.addActionListener(this);
        panel.add(numberField,new AbsoluteConstraints(99,117,81,-1));
        typeGroup.add(electronicRadio);
        electronicRadio.setSelected(true);
        electronicRadio.setText("Electrónica");
        electronicRadio.addItemListener(this);
        panel.add(electronicRadio,new AbsoluteConstraints(144,54,-1,-1));
        getContentPane().add(panel,new AbsoluteConstraints(0,0,279,198));
        pack();
    }
    
    /**
     * Dispatches by event source, because the two buttons and the number field all register this
     * dialog as their listener.
     */
    public void actionPerformed(ActionEvent e)
    {   if (e.getSource()==acceptButton)
            searchDocument(e);
        else if (e.getSource()==cancelButton)
            cancel(e);
        else  if (e.getSource()==numberField)
            onNumberEntered(e);
    }
    
    /**
     * Item events fire for the button being deselected as well as the one being selected. The
     * isSelected tests in the handlers make only the newly chosen type move focus to the number
     * field.
     */
    public void itemStateChanged(ItemEvent e)
    {   if (e.getSource()==normalRadio)
            onNormalSelected(e);
        else if (e.getSource()==electronicRadio)
            onElectronicSelected(e);
    }
    
    public void windowActivated(WindowEvent e)
    {   
    }
    
    public void windowClosed(WindowEvent e)
    {   
    }
    
    /**
     * Window closing goes through closeDialog, which disposes without touching the result fields,
     * so the getters keep returning -1.
     */
    public void windowClosing(WindowEvent e)
    {   if (e.getSource()==this)
            closeDialog(e);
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
    
    private void onElectronicSelected(ItemEvent e)
    {   if (electronicRadio.isSelected())
            numberField.requestFocus();
    } 
    
    private void onNormalSelected(ItemEvent e)
    {   if (normalRadio.isSelected())
            numberField.requestFocus();
    }
    
    private void onNumberEntered(ActionEvent e)
    {   searchDocument(null);
    }
    
    /**
     * The text is checked with Validador.esInt before parsing, so Integer.parseInt is only reached
     * for text that check accepts. The type comes from whichever radio button is selected.
     */
    private void searchDocument(ActionEvent e)
    {   if (!Validador.esInt(numberField.getText(),1))
        {   UtilI.showWarning(this,"Ingrese un número");
            return;
        }
        int number=Integer.parseInt(numberField.getText());
        int type=DocumentTypes.NORMAL_TYPE;
        if (electronicRadio.isSelected())
            type=DocumentTypes.ELECTRONIC_TYPE;
        Vector docIds;
        // findDocuments returns Integer document ids for that number and type. If it fails, the
        // error is shown and the dialog stays open for another try.
        try { docIds=AppContext.DataAccess.findDocuments(AppContext.Session,(long)number,type);
        } catch (Exception ex) { UtilI.showError(this,ex);  return; }
        if (docIds.size()==0)
        {   UtilI.showWarning(this,"No existe " + DocumentTypes.typeName(type) + " " + number);
            return;
        }
        else if (docIds.size()==1)
        {   documentNumber=number;
            documentType=type;
            documentId=((Integer)docIds.get(0)).intValue();
            setVisible(false);
            dispose();
            return;
        }
        else // Varios documentos con el mismo número: se pide elegir uno
        {   SupplierSelectDialog dialog=new SupplierSelectDialog(this,true);
            if (dialog.getSelected()==null)
                numberField.requestFocus();
            else
            {   // The document kept is the one of these matches that belongs to the chosen supplier.
                Vector docs;
                try { docs=AppContext.DataAccess.findDocumentsByNumber(AppContext.Session,""+number,type);
                } catch (Exception ex) { UtilI.showError(this,ex);  return; }
                // Each document with this number and type is compared by providerId with the
                // chosen Supplier2's id. When more than one matches, the last one in the list
                // wins.
                for (Object doc : docs)
                    if (((CreditNote)doc).providerId==((Supplier2)dialog.getSelected()).id) documentId=((CreditNote)doc).id;
                // documentId can only be -1 here if no document matched. The only earlier
                // assignment is in the single-match branch, and that branch closes the dialog.
                if (documentId==-1)
                {   UtilI.showWarning(this,"El proveedor elegido no tiene " + DocumentTypes.typeName(type) + " " + number);
                    numberField.requestFocus();
                    return;
                }
                documentNumber=number;
                documentType=type;
                setVisible(false);
                dispose();
            }
        }
    }
    
    /**
     * Cancel only closes the dialog, so the result fields stay at -1.
     */
    private void cancel(ActionEvent e)
    {   setVisible(false);
        dispose();
    }
    
    /** Retorna el tipo de documento seleccionado en el diálogo, o -1 si el diálogo no ha sido aún completado por el usuario o ha sido cancelado. */
    public int getDocumentType()
    {   return documentType;
    }
    
    /** Retorna el número de documento seleccionado en el diálogo, o -1 si el diálogo no ha sido aún completado por el usuario o ha sido cancelado. */
    public int getDocumentNumber()
    {   return documentNumber;
    }
    
    /** Retorna el identificador de documento seleccionado en el diálogo, o -1 si el diálogo no ha sido aún completado por el usuario o ha sido cancelado. */
    public int getDocumentId()
    {   return documentId;
    }
    
    private void closeDialog(WindowEvent e)
    {   setVisible(false);
        dispose();
    }

    private JButton acceptButton;
    private JButton cancelButton;
    private ButtonGroup typeGroup;
    private JLabel typeLabel;
    private JLabel numberLabel;
    private JPanel panel;
    private JRadioButton electronicRadio;
    private JRadioButton normalRadio;
    private JTextField numberField;
}
