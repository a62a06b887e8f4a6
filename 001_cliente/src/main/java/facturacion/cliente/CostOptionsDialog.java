/*
 * Shows and edits the default costing method that the catalog service applies to new products,
 * chosen with two radio buttons. The constructor builds the widgets, reads the current method from
 * AppContext.CatalogService and then shows the window. An int state decides which controls are
 * enabled. Modificar moves from viewing to editing, Guardar writes the selected method back and
 * returns to viewing, and Cancelar drops changes by reloading from the service. Every button click
 * passes through actionPerformed, which dispatches on the clicked button.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class CostOptionsDialog extends javax.swing.JDialog implements
ActionListener {
    
    // Estado: 1 inicial, 2 consulta, 4 modificación
    private int state = 1;
    
    /**
     * initComponents must run first because loadCostMethod selects the radios. Values are loaded
     * before UtilI.showWindow is called, so the dialog is filled in by the time it is shown.
     */
    public CostOptionsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        loadCostMethod();
        UtilI.showWindow(this);
    }
    
    /**
     * Reads the stored method, selects the matching radio and switches to viewing mode. On a
     * service error it shows the error and returns before touching state, so the mode and button
     * enabling stay as they were. After a Cancelar in edit mode, that means the dialog stays
     * editable with the user's choice still selected.
     */
    private void loadCostMethod() {
        int method;
        try {
            method = AppContext.CatalogService.getDefaultCostMethod(AppContext
                .Session);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // 0: costo promedio ponderado, otro valor: último costo
        if(method == 0)
            averageCostRadio.setSelected(true);
        else
            lastCostRadio.setSelected(true);
        // Only a successful load gets here, so viewing mode means the radios show the value the
        // service returned.
        state = 2;
        updateButtons();
    }
    
    /**
     * Maps state to controls. The radios, Guardar and Cancelar are enabled only in editing mode
     * (4), and Modificar only in viewing mode (2). With state 1 this would disable everything, but
     * it is only called right after state is set to 2 or 4.
     */
    private void updateButtons() {
        averageCostRadio.setEnabled(state == 4);
        lastCostRadio.setEnabled(state == 4);
        editButton.setEnabled(state == 2);
        saveButton.setEnabled(state == 4);
        cancelButton.setEnabled(state == 4);
    }
    
    /**
     * Positions are fixed pixel coordinates under AbsoluteLayout, and a -1 width or height keeps
     * the component's preferred size. The button panel starts at y 288, just under the 279-high
     * tabbed pane, so resizing one means moving the other.
     */
    private void initComponents() {
        optionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        tabbedPane = new JTabbedPane();
        methodPanel = new JPanel();
        averageCostRadio = new JRadioButton();
        methodLabel = new JLabel();
        lastCostRadio = new JRadioButton();
        determineLabel = new JLabel();
        registerLabel = new JLabel();
        changeLabel = new JLabel();
        newProductsLabel = new JLabel();
        menuLabel = new JLabel();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Costos");
        getContentPane().setLayout(new AbsoluteLayout());
        
        mainPanel.setLayout(new AbsoluteLayout());
        
        buttonPanel.setLayout(new FlowLayout(
            FlowLayout.CENTER, 12, 5
        ));
        
        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);
        
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);
        
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        
        mainPanel.add(
            buttonPanel,
            new AbsoluteConstraints(0, 288, 405, 36)
        );
        
        methodPanel.setLayout(new AbsoluteLayout());
        
        // Both radios join optionGroup, so selecting one clears the other. That is why onSave can
        // read the choice from averageCostRadio alone.
        optionGroup.add(averageCostRadio);
        averageCostRadio.setText("Costo PROMEDIO PONDERADO");
        methodPanel.add(
            averageCostRadio,
            new AbsoluteConstraints(45, 54, -1, -1)
        );
        
        methodLabel.setText(
            "Indique el MÉTODO de COSTEO a usar POR DEFECTO"
        );
        methodPanel.add(
            methodLabel,
            new AbsoluteConstraints(18, 18, -1, -1)
        );
        
        optionGroup.add(lastCostRadio);
        lastCostRadio.setText(
            "Último COSTO (se ignora costo y stock anterior)"
        );
        methodPanel.add(
            lastCostRadio,
            new AbsoluteConstraints(45, 81, -1, -1)
        );
        
        determineLabel.setText(
            "Esto determina como se actualiza el costo de un producto"
        );
        methodPanel.add(
            determineLabel,
            new AbsoluteConstraints(18, 144, -1, -1)
        );
        
        registerLabel.setText(" al registrar una compra, por ejemplo.");
        methodPanel.add(
            registerLabel,
            new AbsoluteConstraints(18, 162, -1, -1)
        );
        
        changeLabel.setText(
            "Al cambiar opción acá sólo se cambia el método por defecto para"
        );
        methodPanel.add(
            changeLabel,
            new AbsoluteConstraints(18, 180, -1, -1)
        );
        
        newProductsLabel.setText(
            "PRODUCTOS NUEVOS. Para productos ya existentes, debe ir a"
        );
        methodPanel.add(
            newProductsLabel,
            new AbsoluteConstraints(18, 198, -1, -1)
        );
        
        menuLabel.setText(
            "menú Costos->Listar productos, vista c/info de costos."
        );
        methodPanel.add(
            menuLabel,
            new AbsoluteConstraints(18, 216, -1, -1)
        );
        
        tabbedPane.addTab("Método Costeo", methodPanel);
        
        mainPanel.add(
            tabbedPane,
            new AbsoluteConstraints(0, 0, 396, 279)
        );
        
        getContentPane().add(
            mainPanel,
            new AbsoluteConstraints(0, 0, 405, 333)
        );
        
        pack();
    } // end InitComponents
    
    /**
     * Sources are compared by identity, and a source other than the three buttons is ignored.
     */
    public void actionPerformed(ActionEvent event) {
        // Proceso los clicks de botones que tenemos.
        if(event.getSource() == editButton) onEdit(event);
        else if(event.getSource() == saveButton) onSave(event);
        else if(event.getSource() == cancelButton) onCancel(event);
    }
    
    /**
     * Drops the unsaved radio choice by rereading the stored value. On success this also returns
     * to viewing mode.
     */
    private void onCancel(ActionEvent event) {
        loadCostMethod();
    }
    
    // Guardo las propiedades nuevas
    private void onSave(ActionEvent event) {
        // Average maps to 0 and anything else to 1, matching the load rule where 0 means weighted
        // average and any other value means last cost. For example, with lastCostRadio selected
        // the service receives 1.
        int costMethod =
        averageCostRadio.isSelected() ?
            0 : 1;
        
        // On failure the method returns before changing state, so the dialog stays in editing mode
        // and the user can retry or cancel.
        try {
            AppContext.CatalogService.setDefaultCostMethod(AppContext.Session,
                costMethod);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        state = 2;
        updateButtons();
    }
    
    // Edito las propiedades
    private void onEdit(ActionEvent event) {
        state = 4;
        updateButtons();
    }
    
    /**
     * These are all assigned in initComponents, which the constructor calls before any other
     * method reads them.
     */
    private JPanel mainPanel, buttonPanel, methodPanel;
    private JLabel methodLabel;
    private JRadioButton averageCostRadio, lastCostRadio;
    private JLabel determineLabel, registerLabel, changeLabel,
    newProductsLabel, menuLabel;
    private ButtonGroup optionGroup;
    private JButton editButton, saveButton, cancelButton;
    private JTabbedPane tabbedPane;
    
}
