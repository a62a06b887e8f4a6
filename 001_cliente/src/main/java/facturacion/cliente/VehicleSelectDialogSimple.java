/*
 * A modal Swing dialog for picking a vehicle by plate or model. search sends the field text and
 * the active/inactive/both radio choice to AppContext.CatalogService.searchVehicles, and fillTable
 * narrows the returned rows into filteredRows, which feeds a two-column table. While the type
 * stays the same and the text still contains the last searched text, the rows are refiltered
 * without another service call. The dialog ends by accepting a row id, by an exact plate match on
 * Enter, or by a vehicle created in VehicleBasicDialog, and getSelectedVehicle returns that object
 * or loads it with getVehicle2.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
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
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Vehicle2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class VehicleSelectDialogSimple extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener{
    /**
     * Id from the accepted table row or from an exact plate match among loaded rows. It stays -1
     * otherwise.
     */
    private int selectedId=-1;
    /**
     * Vehicle object from a plate lookup or the add dialog, or cached by getSelectedVehicle. When
     * set, it is returned instead of loading by selectedId.
     */
    private Object selectedVehicle=null;
    /**
     * Rows from the last successful service search, with plate in column 0, model in column 1 and
     * an "Id" extra.
     */
    private Informe searchResults=null;
    /**
     * Rows now shown in the table. It is null until the first fill, which the key and Enter
     * handlers check.
     */
    private Informe filteredRows=null;
    /**
     * Type and text of the last service search that returned rows. A type of -1 forces a service
     * call.
     */
    private int lastSearchType=-1;private String lastSearchText="";
    
    /**
     * Builds, wires, runs a first search and shows the dialog from the constructor. The choice is
     * readable once the dialog has closed itself.
     */
    public VehicleSelectDialogSimple(JDialog parent,boolean modal){
        super(parent,modal);
        init();
    }

    private void init(){
        buildUi();

        // Listener de cambios de selección
        table.getSelectionModel().addListSelectionListener(new ClientSelectionHandler2(this));

        // Edits to the search text go to SearchDocumentListener, which receives this dialog.
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        // The first search runs even with an empty field and sends the empty text to the service.
        search();

        // Applied after the first search so Accept starts disabled and the add permission is in
        // effect from the start.
        updateButtons();

        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Accept is enabled only while a row is selected. The permission check can only disable Add,
     * so once Permiso.ok(599) is false it stays off, F2 included.
     */
    final void updateButtons(){
        acceptButton.setEnabled(table.getSelectedRow()!=-1);
        if(!Permiso.ok(599))addButton.setEnabled(false);
    }

    /**
     * There is no minimum text length here. Every string contains the empty string, so if the
     * initial empty search returns rows, all later typing under the same type is refiltered
     * locally from that result. That continues until the radio type changes or a search returns
     * null.
     */
    final void search(){
        int type=DocumentTypes.ACTIVE;
        if(inactiveRadio.isSelected())type=DocumentTypes.INACTIVE;
        else if(bothRadio.isSelected())type=DocumentTypes.BOTH;

        String s;
        try{s=searchField.getDocument().getText(0,searchField.getDocument().getLength());}
        catch(Exception ex){UtilI.showError(this,ex);return;}
        // Si ya tenemos resultados del mismo tipo y el texto actual contiene lo último buscado → filtro local
        if(lastSearchType==type&&s.indexOf(lastSearchText)!=-1){
            fillTable();
            return;
        }

        // If the service throws, the previous rows and cached type and text stay unchanged.
        try{searchResults=AppContext.CatalogService.searchVehicles(AppContext.Session,type,s);}
        catch(Exception ex){UtilI.showError(this,ex);return;}
        // A null result hides the table, shows the hint and clears the cached type, so the next
        // search calls the service.
        if(searchResults==null){
            scrollPane.setVisible(false);
            resultsLabel.setVisible(false);
            hintLabel.setVisible(true);
            lastSearchType=-1;
            return;
        }

        scrollPane.setVisible(true);
        resultsLabel.setVisible(true);
        hintLabel.setVisible(false);
        // The type and text are recorded only after a non-null result, so the local path always
        // filters rows that actually came back for that text.
        lastSearchType=type;lastSearchText=s;
        fillTable();
    }

    /**
     * Rebuilds filteredRows from searchResults for the current text, so it needs a non-null
     * searchResults from an earlier search.
     */
    private void fillTable(){
        // Filtrar searchResults localmente según el texto actual
        filteredRows=new Informe();
        String s;
        try{s=searchField.getDocument().getText(0,searchField.getDocument().getLength());}
        catch(Exception ex){UtilI.showError(this,ex);return;}
        // ls is the text passed twice through Util.formatear, and lsVehicle also drops dashes to
        // compare with a plate. lsNor is computed but never read.
        String ls=Util.formatear(Util.formatear(s));
        String lsNor=Util.formatear(ls).replace(".","").replace("-","");
        String lsVehicle=Util.formatear(ls).replace("-","");
        int COL_PLACA=0,COL_MODELO=1;
        for(int i=0;i<searchResults.size();i++){
            String placa=""+searchResults.get(i,COL_PLACA);
            String modelo=""+searchResults.get(i,COL_MODELO);
            boolean client=false;
            String placaSinGuion=placa.replace("-","");
            // Plate prefix test with dashes stripped from both sides. For example, if
            // Util.formatear keeps the text as typed, "AB-C" becomes "ABC", which is a prefix of
            // the stored "AB-CD12" once that becomes "ABCD12". startsWith is case-sensitive.
            if(placaSinGuion.startsWith(lsVehicle)){
                client=true;
            }else if(Util.matches(ls,modelo)){
                client=true;
            }else if(Util.matches(ls,placaSinGuion+" "+modelo)){
                client=true;
            }
            if(client){
                // Three cells: plate, model and the "Id" extra at index 2.
                Vector row=new Vector();
                row.add(searchResults.get(i,COL_PLACA));
                row.add(searchResults.get(i,COL_MODELO));
                row.add(searchResults.getExtra(i,"Id"));
                filteredRows.agregarFila(row);
            }
        }
        // Index 2 is where the Id was appended, and "Id" is the name acceptSelection reads back.
        filteredRows.pasarAExtra(2,"Id");
        String[] cols={"Patente","Modelo"};
        filteredRows.setTitulosColumnas(cols);
        // One relative width for each of the two titles.
        int[] widths={20,80};
        UtilI.fillTable(table,widths,filteredRows);
    }

    /**
     * Creates the components, places them with AbsoluteLayout, and registers this dialog as the
     * listener for every interactive component and the window. The dispatch methods compare
     * sources by identity.
     */
    private void buildUi(){
        buttonGroup=new ButtonGroup();
        mainPanel=new JPanel();
        cancelButton=new JButton();
        acceptButton=new JButton();
        addButton=new JButton();
        resultsLabel=new JLabel();
        searchField=new JTextField();
        promptLabel=new JLabel();
        scrollPane=new JScrollPane();
        table=new JTable();
        filterPanel=new JPanel();
        activeRadio=new JRadioButton();
        inactiveRadio=new JRadioButton();
        bothRadio=new JRadioButton();
        hintLabel=new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Vehículo");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton,new AbsoluteConstraints(351,468,-1,-1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton,new AbsoluteConstraints(270,468,-1,-1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton,new AbsoluteConstraints(18,468,-1,-1));

        resultsLabel.setText("o seleccione de la lista :");
        mainPanel.add(resultsLabel,new AbsoluteConstraints(18,54,-1,-1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField,new AbsoluteConstraints(18,27,110,-1));

        promptLabel.setText("Busque por PATENTE o MODELO :");
        mainPanel.add(promptLabel,new AbsoluteConstraints(18,9,-1,-1));

        table.setModel(new DefaultTableModel(
            new Object[][]{},
            new String[]{"RUT","Razón Social"}));
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);
        mainPanel.add(scrollPane,new AbsoluteConstraints(18,72,405,360));

        filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,1));

        buttonGroup.add(activeRadio);
        // Activos starts selected, so the first search uses DocumentTypes.ACTIVE.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        filterPanel.add(activeRadio);

        buttonGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        filterPanel.add(inactiveRadio);

        buttonGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        filterPanel.add(bothRadio);

        mainPanel.add(filterPanel,new AbsoluteConstraints(126,432,306,-1));

        // Red hint beside the field, shown whenever a search returned no rows.
        hintLabel.setForeground(new Color(255,0,0));
        hintLabel.setText("<-  SEA MÁS ESPECÍFICO");
        mainPanel.add(hintLabel,new AbsoluteConstraints(135,27,-1,-1));

        getContentPane().add(mainPanel,new AbsoluteConstraints(0,0,441,504));
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e){
        // The search field is an action source, so Enter in it reaches onSearchAction.
        if(e.getSource()==cancelButton)onCancel(e);
        else if(e.getSource()==acceptButton)onAccept(e);
        else if(e.getSource()==addButton)onAddNew(e);
        else if(e.getSource()==searchField)onSearchAction(e);
    }

    @Override
    public void itemStateChanged(ItemEvent e){
        // Item events fire for both the deselected and the selected radio. Each handler acts only
        // for the selected one, so one switch runs a single search.
        if(e.getSource()==activeRadio)onActiveSelected(e);
        else if(e.getSource()==inactiveRadio)onInactiveSelected(e);
        else if(e.getSource()==bothRadio)onBothSelected(e);
    }

    @Override
    public void keyPressed(KeyEvent e){
        // Down and F2 are handled in the field. Enter is handled in the table.
        if(e.getSource()==searchField)onSearchKeyDown(e);
        else if(e.getSource()==table)onTableEnter(e);
    }

    @Override public void keyReleased(KeyEvent e){}
    @Override public void keyTyped(KeyEvent e){}

    @Override
    public void mouseClicked(MouseEvent e){
        if(e.getSource()==table)onTableDoubleClick(e);
    }

    @Override public void mouseEntered(MouseEvent e){}
    @Override public void mouseExited(MouseEvent e){}
    @Override public void mousePressed(MouseEvent e){}
    @Override public void mouseReleased(MouseEvent e){}

    @Override public void windowActivated(WindowEvent e){}
    @Override public void windowClosed(WindowEvent e){}
    /**
     * Closing through the frame hides and disposes without recording a choice, the same as Cancel.
     */
    @Override public void windowClosing(WindowEvent e){if(e.getSource()==this)onWindowClose(e);}
    @Override public void windowDeactivated(WindowEvent e){}
    @Override public void windowDeiconified(WindowEvent e){}
    @Override public void windowIconified(WindowEvent e){}
    @Override public void windowOpened(WindowEvent e){}

    private void onTableDoubleClick(MouseEvent e){
        // Accepts only on a double click with a row already selected.
        if(e.getClickCount()==2&&table.getSelectedRow()!=-1)acceptSelection();
    }

    private void onTableEnter(KeyEvent e){
        // Enter in the table accepts the selected row and does nothing without a selection.
        if(e.getKeyCode()==KeyEvent.VK_ENTER&&table.getSelectedRow()!=-1)acceptSelection();
    }

    private void onBothSelected(ItemEvent e){
        // Runs a new search because the type changed, then refreshes the buttons and returns focus
        // to the field.
        if(bothRadio.isSelected()){search();updateButtons();searchField.requestFocus();}
    }

    private void onInactiveSelected(ItemEvent e){
        if(inactiveRadio.isSelected()){search();updateButtons();searchField.requestFocus();}
    }

    private void onActiveSelected(ItemEvent e){
        if(activeRadio.isSelected()){search();updateButtons();searchField.requestFocus();}
    }

    private void onSearchKeyDown(KeyEvent e){
        // Down selects the first row when none is selected, otherwise the next row, and stops at
        // the last. Focus moves to the table even when the selection cannot advance.
        if(filteredRows!=null&&e.getKeyCode()==KeyEvent.VK_DOWN){
            int si=table.getSelectedRow();
            if(si==-1){
                if(filteredRows.size()>0)table.setRowSelectionInterval(0,0);
            }else if(si<(filteredRows.size()-1)){
                table.setRowSelectionInterval(si+1,si+1);
            }
            table.requestFocus();
        }else if(e.getKeyCode()==KeyEvent.VK_F2){
            openAddDialog();
        }
    }

    private void onSearchAction(ActionEvent e){
        // Enter closes on an exact plate. Loaded rows are compared on column 0, and with no table
        // yet the service looks the plate up. Loaded rows with no exact match leave v null, so the
        // warning shows and the dialog stays open.
        UtilI.commitEdits(this);
        // An empty field does nothing.
        if(searchField.getText().length()==0)return;
        Vehicle2 v=null;
        if(filteredRows!=null){
            for(int i=0;i<filteredRows.size();i++){
                String s=""+filteredRows.get(i,0);
                if(searchField.getText().equals(s)){selectedId=filteredRows.getExtraInt(i,"id");setVisible(false);dispose();return;}
            }
        }else{
            try{v=AppContext.CatalogService.findVehicle2ByPlate(AppContext.Session,searchField.getText());}
            catch(Exception ex){UtilI.showError(this,ex);return;}
        }
        if(v==null){UtilI.showWarning(this,"No hay vehículo con esa PATENTE");return;}
        selectedVehicle=v;setVisible(false);dispose();
    }

    private void onAddNew(ActionEvent e){
        openAddDialog();
    }

    private void openAddDialog(){
        // Follows the enabled state set in updateButtons.
        if(!addButton.isEnabled())return;
        VehicleBasicDialog d=new VehicleBasicDialog(this,true,-1,true);
        // A null result from VehicleBasicDialog means no vehicle was created, so this dialog stays
        // open.
        if(d.getResult()==null)return;
        selectedVehicle=d.getResult();setVisible(false);dispose();
    }

    private void onAccept(ActionEvent e){acceptSelection();}
    private void onCancel(ActionEvent e){setVisible(false);dispose();}

    private void acceptSelection(){
        // Callers ensure a row is selected: Accept is enabled only then, and double-click and
        // Enter check the selection. The id is the "Id" extra stored by fillTable.
        int si=table.getSelectedRow();
        selectedId=((Integer)filteredRows.getExtra(si,"Id")).intValue();
        setVisible(false);dispose();
    }

    /**
     * Returns the held object if there is one. Otherwise it loads the vehicle once by selectedId
     * with getVehicle2 and caches it. It returns null when nothing was chosen or the load fails.
     */
    public Object getSelectedVehicle(){
        if(selectedVehicle!=null)return selectedVehicle;
        if(selectedId==-1)return null;
        try{selectedVehicle=AppContext.CatalogService.getVehicle2(AppContext.Session,selectedId);}
        catch(Exception ex){UtilI.showError(this,ex);return null;}
        return selectedVehicle;
    }

    /**
     * Same outcome as Cancel: no choice is recorded.
     */
    private void onWindowClose(WindowEvent e){setVisible(false);dispose();}

    private ButtonGroup buttonGroup;
    private JPanel mainPanel;
    private JButton cancelButton;
    private JButton acceptButton;
    private JButton addButton;
    private JLabel resultsLabel;
    private JScrollPane scrollPane;
    private JTable table;
    private JTextField searchField;
    private JLabel promptLabel;
    private JPanel filterPanel;
    private JRadioButton activeRadio;
    private JRadioButton inactiveRadio;
    private JRadioButton bothRadio;
    private JLabel hintLabel;
}
