/*
 * Lets the user pick one delivery form from a list fetched through AppContext.DataAccess, or
 * create one through FundsDeliveryMethodDialog. Three radio buttons filter the list to active,
 * inactive or both. The constructor must build the widgets before loadDeliveries and updateButtons
 * run, since both read the radios and the list, and only then hand the dialog to UtilI.showWindow.
 * Accept, Enter and double-click all store the chosen entry in selected and go through
 * confirmSelection, which replaces it with a freshly fetched record and closes the dialog. Callers
 * read that record through getSelected; Cancel and window close leave it untouched.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import facturacion.app.AppContext;
import reutil.UtilI;

public class DeliveryFormDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {
    /**
     * Holds first the picked list entry, then the record reloaded by confirmSelection; stays null
     * if the user cancels or closes before choosing anything.
     */
    private Object selected;
    /**
     * Initializes a new DeliveryFormDialog component.
     */
    public DeliveryFormDialog(JDialog owner, boolean modal) {
        super(owner,modal);
        initComponents();
        loadDeliveries();
        updateButtons();
        UtilI.showWindow(this);
    }
    
    private void updateButtons(){
        // Accept works only while a row is selected; after a filter change reloads the list and
        // the selection is cleared, it turns off again.
        acceptButton.setEnabled(!(deliveryList.getSelectedIndex()==-1));
        // Nothing here re-enables Add, so once the permission check for code 3020 fails it stays
        // off for the life of the dialog.
        if(!reutil.Permiso.ok(3020))addButton.setEnabled(false);
    }
    
    private void loadDeliveries(){
        // Active is the default and the radio checks below override it, so exactly one of the
        // three DocumentTypes criteria is sent.
        int filterCriteria=facturacion.ent.DocumentTypes.ACTIVE;
        if(inactiveRadio.isSelected())filterCriteria=facturacion.ent.DocumentTypes.INACTIVE;
        else if(bothRadio.isSelected())filterCriteria=facturacion.ent.DocumentTypes.ALL;
        java.util.Vector deliveries;
        try{
            deliveries=AppContext.DataAccess.listDeliveryForms(AppContext.Session,filterCriteria);
        }catch(Exception ex){UtilI.showError(this,ex);return;}
        deliveryList.setListData(deliveries);
    }
    
    /**
     * Places every widget at fixed AbsoluteLayout coordinates and registers the dialog itself as
     * listener on each control; the dispatch methods below route events by comparing the event
     * source.
     */
    private void initComponents() {
    statusGroup = new ButtonGroup();
    contentPanel = new javax.swing.JPanel();
    cancelButton = new javax.swing.JButton();
    scrollPane = new javax.swing.JScrollPane();
    deliveryList = new javax.swing.JList();
    acceptButton = new javax.swing.JButton();
    filterPanel = new javax.swing.JPanel();
    radioPanel = new javax.swing.JPanel();
    activeRadio = new javax.swing.JRadioButton();
    inactiveRadio = new javax.swing.JRadioButton();
    bothRadio = new javax.swing.JRadioButton();
    addButton = new javax.swing.JButton();

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    this.setTitle("Seleccione Forma de Entrega");

    this.addWindowListener(this);

    contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 387, -1, -1));

    deliveryList.addKeyListener(this);
    deliveryList.addListSelectionListener(this);
    deliveryList.addMouseListener(this);

    scrollPane.setViewportView(deliveryList);

    contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 300, 324));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 387, -1, -1));

    filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

    radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

    // statusGroup makes the three radios exclusive, which the isSelected guards in the radio
    // handlers rely on.
    statusGroup.add(activeRadio);
    // Active is selected before its item listener is attached, so building the widgets fires no
    // load; the constructor does the first load itself.
    activeRadio.setSelected(true);
    activeRadio.setText("Activas");
    activeRadio.addItemListener(this);

    radioPanel.add(activeRadio);

    statusGroup.add(inactiveRadio);
    inactiveRadio.setText("Inactivas");
    inactiveRadio.addItemListener(this);

    radioPanel.add(inactiveRadio);

    statusGroup.add(bothRadio);
    bothRadio.setText("Ambas");
    bothRadio.addItemListener(this);

    radioPanel.add(bothRadio);

    filterPanel.add(radioPanel);

    contentPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 342, 297, -1));

    addButton.setText("Agregar");
    addButton.addActionListener(this);

    contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

    getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 340, 423));

    pack();
}

    public void actionPerformed(ActionEvent event) {
    if(event.getSource()==cancelButton)onCancel(event);
     else if(event.getSource()==acceptButton)onAccept(event);
     else if(event.getSource()==addButton)onAddNew(event);
}

    /**
     * Switching radios fires two item events, a deselect on the old button and a select on the new
     * one; for example, going from Active to Inactive makes onActiveSelected return early and
     * onInactiveSelected reload, so each switch reloads once.
     */
    public void itemStateChanged(ItemEvent event) {
    if(event.getSource()==activeRadio)onActiveSelected(event);
      else if(event.getSource()==inactiveRadio)onInactiveSelected(event);
      else if(event.getSource()==bothRadio)onBothSelected(event);
}

    public void keyPressed(KeyEvent event) {
    if(event.getSource()==deliveryList)handleKey(event);
}

    public void keyReleased(KeyEvent event) {
}

    public void keyTyped(KeyEvent event) {
}

    public void mouseClicked(MouseEvent event) {
    if(event.getSource()==deliveryList)handleMouse(event);
}

    public void mouseEntered(MouseEvent event) {
}

    public void mouseExited(MouseEvent event) {
}

    public void mousePressed(MouseEvent event) {
}

    public void mouseReleased(MouseEvent event) {
}

    public void windowActivated(WindowEvent event) {
}

    public void windowClosed(WindowEvent event) {
}

    public void windowClosing(WindowEvent event) {
    // Closing from the title bar ends the dialog like Cancel, without touching selected.
    if(event.getSource()==this)close(event);
}

    public void windowDeactivated(WindowEvent event) {
}

    public void windowDeiconified(WindowEvent event) {
}

    public void windowIconified(WindowEvent event) {
}

    public void windowOpened(WindowEvent event) {
}

    public void valueChanged(ListSelectionEvent event) {
// Adjusting events are not filtered out, so updateButtons also runs on each intermediate step of a
// drag selection.
if(event.getSource()==deliveryList)onSelectionChanged(event);
}
     private void onAddNew(ActionEvent event){
        // The created record is reloaded as a delivery form, as confirmSelection does for a list
        // entry. A null result leaves this dialog open.
        FundsDeliveryMethodDialog dialog=new FundsDeliveryMethodDialog(this,true,-1,true);
        if(dialog.getResult()==null)return;
        selected=dialog.getResult();
        confirmSelection();
    }

    private void onBothSelected(ItemEvent event){
        if(!bothRadio.isSelected())return;
        loadDeliveries();
        updateButtons();
    }

    private void onInactiveSelected(ItemEvent event){
        if(!inactiveRadio.isSelected())return;
        loadDeliveries();
        updateButtons();
    }

    private void onActiveSelected(ItemEvent event){
        if(!activeRadio.isSelected())return;
        loadDeliveries();
        updateButtons();
    }

    private void handleKey(KeyEvent event){
        // Only Enter with a selected entry confirms; other keys are not consumed and still reach
        // the list's own navigation.
        if(event.getKeyCode()!=KeyEvent.VK_ENTER)return;
        if(deliveryList.getSelectedValue()==null)return;
        selected=deliveryList.getSelectedValue();
        confirmSelection();
    }

    // reloads the chosen list entry in full before closing
    private void confirmSelection(){
        try{
            // The cast requires list entries to be facturacion.ent.CentroCosto instances, and only
            // their id is used to fetch the full record. On failure the error is shown, the dialog
            // stays open and selected still holds the list entry.
            selected=AppContext.DataAccess.getDeliveryForm(AppContext.Session,((facturacion.ent.CentroCosto)selected).id);
        }catch(Exception ex){UtilI.showError(this, ex);return;}
        // Hides and disposes only after a successful reload.
        setVisible(false);
        dispose();
    }

    private void onSelectionChanged(ListSelectionEvent event){
        updateButtons();
        // Scrolls the selected row into view, for example when the keyboard moves the selection
        // past the visible area.
        if(deliveryList.getSelectedIndex()!=-1)deliveryList.ensureIndexIsVisible(deliveryList.getSelectedIndex());
    }
    private void onAccept(ActionEvent event){
        if(deliveryList.getSelectedIndex()==-1)return;
        selected=deliveryList.getSelectedValue();
        confirmSelection();
    }
    private void handleMouse(MouseEvent event){
        // Single clicks only change the selection, which valueChanged handles; a double click
        // confirms only when a row is selected.
        if(deliveryList.getSelectedIndex()==-1)return;
        if(event.getClickCount()==2){
            selected=deliveryList.getSelectedValue();
            confirmSelection();
        }
    }
    private void onCancel(ActionEvent event){
        setVisible(false);
        dispose();
    }

     /**
      * Read once the dialog has closed; null means nothing was picked.
      */
     public Object getSelected(){
        return selected;
    }
     private void close(WindowEvent event){
        setVisible(false);
        dispose();
    }
     private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JList deliveryList;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JRadioButton inactiveRadio;
}
