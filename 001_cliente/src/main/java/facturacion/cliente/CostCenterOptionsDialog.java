/*
 * Shows two cost center switches read from AppContext.CatalogService and lets the user change and
 * save them. The constructor builds the widgets, loads the stored values and then shows the
 * window. A single mode field moves between viewing and editing, and updateEnabled derives the
 * enabled state of every control from it. Modificar switches to editing. Guardar writes both
 * switches as 0 or 1 and returns to viewing. Cancelar reloads the stored values, which throws away
 * unsaved changes.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import facturacion.app.AppContext;
import reutil.UtilI;

public class CostCenterOptionsDialog extends javax.swing.JDialog implements ActionListener
{   public CostCenterOptionsDialog(javax.swing.JFrame parent, boolean modal)
    {   super(parent,modal); initComponents(); updateEnabled();
        // updateEnabled has already run in MODE_INITIAL, so every control starts disabled; if
        // loading fails, loadSettings returns before changing mode and the dialog stays fully
        // disabled.
        loadSettings();
        UtilI.showWindow(this);
    }

    private void loadSettings()
    {   HashMap datos;
        // The options come back as a raw map keyed by setting name; both keys read below must be
        // present.
        try{datos= AppContext.CatalogService.getCostCenterOptions(AppContext.Session);}
        catch (Exception ex) {UtilI.showError(this,ex); return;}

        // Each value is unboxed from Integer and compared with 1, so 1 checks the box, any other
        // number clears it, and a missing key throws on unboxing.
        requireCodeCheck.setSelected( ((Integer) datos.get(
                "codigoCCObligatorio")) == 1);
        sortByCodeCheck.setSelected( (Integer) datos.get(
                    "ordenarCCPorCodigo")  == 1);
                 
        // Reached only when the read succeeded, so a failed reload during editing leaves the
        // dialog in editing mode.
        mode=MODE_VIEWING; updateEnabled();
    }

    /**
     * MODE_INITIAL disables everything, MODE_VIEWING enables only Modificar, and MODE_EDITING
     * enables both checkboxes plus Guardar and Cancelar.
     */
    private void updateEnabled()
    {   sortByCodeCheck.setEnabled(mode==MODE_EDITING);
        requireCodeCheck.setEnabled(mode==MODE_EDITING);

        editButton.setEnabled(mode==MODE_VIEWING);
        saveButton.setEnabled(mode==MODE_EDITING);
        cancelButton.setEnabled(mode==MODE_EDITING);
    }

    private void initComponents()
    {//GEN-BEGIN:initComponents
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        sortByCodeCheck = new JCheckBox();
        requireCodeCheck = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Centros de Costo");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

        editButton.addActionListener(this);
        editButton.setText("Modificar");
        buttonPanel.add(editButton);

        saveButton.addActionListener(this);
        saveButton.setText("Guardar");
        buttonPanel.add(saveButton);

        cancelButton.addActionListener(this);
        cancelButton.setText("Cancelar");
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 306, 36));

        sortByCodeCheck.setText("Ordenar por defecto por C\u00f3digo");
        mainPanel.add(sortByCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        requireCodeCheck.setText("Al registrar CC, obligar a indicar C\u00d3DIGO");
        mainPanel.add(requireCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 306, 162));

        pack();
    }//GEN-END:initComponents

    /**
     * All three buttons register this dialog as their listener, so the handler is chosen by
     * comparing the event source.
     */
    @Override
	public void actionPerformed(ActionEvent evt)
    {   if (evt.getSource()==editButton) onEdit(evt);
        else if (evt.getSource()==saveButton) onSave(evt);
        else if (evt.getSource()==cancelButton) onCancel(evt);
    }

    /**
     * Cancel re-reads the service instead of restoring a local copy, so it shows whatever is
     * stored at that moment.
     */
    private void onCancel(ActionEvent evt)
    {   loadSettings();
    }

    private void onSave(ActionEvent evt)
    {   UtilI.commitEdits(this);
        // The service takes each switch as an int, 1 when checked and 0 otherwise.
        int swRequerirCodigoCC= 0, swOrdenarPorCodigoCC=0;
        if (requireCodeCheck.isSelected()) swRequerirCodigoCC=1;
        if (sortByCodeCheck.isSelected()) swOrdenarPorCodigoCC=1;
        try
        {   
            // On failure the error is shown and mode stays editing, so the user can retry or
            // cancel.
            AppContext.CatalogService.saveCostCenterOptions(AppContext.Session, swRequerirCodigoCC, swOrdenarPorCodigoCC);
        }catch (Exception ex){UtilI.showError(this,ex); return;}

        mode=MODE_VIEWING; updateEnabled();
    }

    private void onEdit(ActionEvent evt)
    {   mode=MODE_EDITING; updateEnabled();}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.JCheckBox requireCodeCheck;
    private javax.swing.JCheckBox sortByCodeCheck;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    // End of variables declaration//GEN-END:variables

    private int mode= MODE_INITIAL;
    /**
     * The mode values are only ever compared with ==, never combined.
     */
    private final static int MODE_INITIAL= 1;
    private final static int MODE_VIEWING= 2;
    private final static int MODE_EDITING= 4;
}
