/*
 * A modal Swing dialog for picking a client vehicle by plate, brand, model, year, RUT, or part of
 * the client name or short name. search asks AppContext.CatalogService for rows that match the
 * field text and the active/inactive/both radio choice, and fillTable narrows those rows into
 * filteredRows, which feeds the table. After a service search succeeds, any later text of the same
 * type that still contains the searched text is filtered locally without another call. The dialog
 * ends by accepting a row id, by an exact plate match on Enter, or by a vehicle created in
 * VehicleEditDialog, and getSelectedVehicle and getSelectedId then report that outcome.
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
import facturacion.ent.Vehicle;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class VehicleSelectDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener{
    /**
     * Id taken from the accepted table row or from an exact plate match among loaded rows. It
     * stays -1 when no choice was made that way.
     */
    private int selectedId=-1;
    /**
     * Vehicle object set directly by a plate lookup or by the add dialog, or cached by
     * getSelectedVehicle after it loads selectedId. When set, it takes priority over selectedId in
     * both accessors.
     */
    private Object selectedVehicle=null;
    /**
     * Raw rows from the last successful service search, kept so fillTable can refilter them.
     * fillTable reads columns 0 to 6 and the "Id" extra.
     */
    private Informe searchResults=null;
    /**
     * Rows now shown in the table, rebuilt by every fillTable call. Table row indices are used
     * directly against it, so it must match the table. It is null until the first fill, which is
     * why the key and Enter handlers check it.
     */
    private Informe filteredRows=null;
    /**
     * Radio type and text of the last service search that returned rows. A type of -1 forces the
     * next search to call the service.
     */
    private int lastSearchType=-1;private String lastSearchText="";
    
    /**
     * The whole lifecycle runs from the constructor: build the UI, wire listeners, run a first
     * search and show the window. Both accessors report no choice until the dialog has closed with
     * one.
     */
    public VehicleSelectDialog(JDialog parent,boolean modal){
        super(parent,modal);
        init();
    }

    private void init(){
        buildUi();

        // Listener de cambios de selección
        table.getSelectionModel().addListSelectionListener(new SelectionChangeListener2(this));

        // Edits to the search text go to SearchDocumentListener, which receives this dialog.
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        // The first pass uses whatever the field holds. For an empty field it only shows the hint.
        // updateButtons then starts Accept disabled and applies the add permission before the user
        // can act.
        search();
        updateButtons();

        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Also called from SelectionChangeListener2 when a selection settles.
     */
    final void updateButtons(){
        // Accept is enabled only while a row is selected. That is why acceptSelection can read the
        // selected row without checking for -1.
        acceptButton.setEnabled(table.getSelectedRow()!=-1);
        // This check can only disable Add, never re-enable it, so once Permiso.ok(735) is false
        // the button stays off. openAddDialog tests that enabled state, so F2 obeys it too.
        if(!Permiso.ok(735))addButton.setEnabled(false);
    }

    final void search(){
        // ACTIVE is the default, and the radio group guarantees that only one of the other two can
        // override it.
        int type=DocumentTypes.ACTIVE;
        if(inactiveRadio.isSelected())type=DocumentTypes.INACTIVE;
        else if(bothRadio.isSelected())type=DocumentTypes.BOTH;

        String s;
        // If the document cannot be read, the error is shown and the table, cache and visibility
        // are left as they were.
        try{s=searchField.getDocument().getText(0,searchField.getDocument().getLength());}
        catch(Exception ex){UtilI.showError(this,ex);return;}

        // Sin busqueda: campo vacio o muy corto -> ocultar resultados
        if(s.trim().length()<=1){
            scrollPane.setVisible(false);
            resultsLabel.setVisible(false);
            hintLabel.setVisible(true);
            // Clearing the type means the next text of two or more characters always goes to the
            // service. For example, after "AB" was searched, deleting back to "A" hides the
            // results, and typing "AC" queries again instead of filtering the old rows.
            lastSearchType=-1;
            return;
        }

        // Si ya tenemos resultados del mismo tipo y el texto actual contiene lo ultimo buscado -> filtro local
        if(lastSearchType==type&&s.indexOf(lastSearchText)!=-1){
            // Example: after the service returned rows for "ABC", both "ABCD" and "XABC" reuse
            // those rows. "AB" does not contain "ABC", so it queries again.
            fillTable();
            return;
        }

        // If the service throws, searchResults and the cached type and text keep their previous
        // values.
        try{searchResults=AppContext.CatalogService.searchClientVehicles(AppContext.Session,type,s);}
        catch(Exception ex){UtilI.showError(this,ex);return;}
        // A null result is handled like a too-short query: results hidden, hint shown, cache
        // invalidated.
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
        // The type and text are recorded only after a non-null result, so the containment test
        // above always refers to rows actually held in searchResults.
        lastSearchType=type;lastSearchText=s;
        fillTable();
    }

    /**
     * Rebuilds filteredRows from searchResults using the current text, so it needs a non-null
     * searchResults from an earlier search. A row is kept as soon as the first of four tests
     * matches.
     */
    private void fillTable(){
        // Filtrar searchResults localmente según el texto actual
        filteredRows=new Informe();
        String s;
        try{s=searchField.getDocument().getText(0,searchField.getDocument().getLength());}
        catch(Exception ex){UtilI.showError(this,ex);return;}
        // ls is the field text passed twice through Util.formatear. lsNor also drops dots and
        // dashes to compare with a RUT, and lsVehicle drops dashes to compare with a plate.
        String ls=Util.formatear(Util.formatear(s));
        String lsNor=Util.formatear(ls).replace(".","").replace("-","");
        String lsVehicle=Util.formatear(ls).replace("-","");

        // Coincide por RUT sin puntos/guion, patente sin guion,
        // palabras de cliente y nombre corto, o marca/modelo con el año.
        int COL_PLACA=0,COL_MARCA=1,COL_MODELO=2;int COL_ANIO=3;int COL_CLIENTE=4,COL_RUT=5,COL_NOMBRE_CORTO=6;
        for(int i=0;i<searchResults.size();i++){
            String placa=""+searchResults.get(i,COL_PLACA);
            String marca=""+searchResults.get(i,COL_MARCA);
            String modelo=""+searchResults.get(i,COL_MODELO);
            String anio=""+searchResults.get(i,COL_ANIO);
            String cliente=""+searchResults.get(i,COL_CLIENTE);
            String rut=""+searchResults.get(i,COL_RUT);
            String nombreCorto=""+searchResults.get(i,COL_NOMBRE_CORTO);
            boolean vehicle=false;
            String rutNor=rut.replace(".","").replace("-","");
            String placaSinGuion=placa.replace("-","").toUpperCase();
            // The RUT and plate tests are prefix tests after stripping the same separators from
            // both sides. For example, if Util.formatear leaves "12.345" unchanged, lsNor is
            // "12345", and the stored RUT "12.345.678-9" becomes "123456789", which starts with
            // it.
            if(rutNor.startsWith(lsNor)){
                vehicle=true;
            }else if(placaSinGuion.startsWith(lsVehicle)){
                vehicle=true;
            }else if(Util.matches(ls,cliente+" "+nombreCorto)){
                vehicle=true;
            }else if(Util.matches(ls, marca+" "+modelo + " " + anio)){
                vehicle=true;
            }
            if(vehicle){
                // Seven cells: the six visible columns followed by the row's "Id" extra at index
                // 6. The short name is used for matching but not shown.
                Vector row=new Vector();
                row.add(searchResults.get(i,COL_PLACA));
                row.add(searchResults.get(i,COL_MARCA));
                row.add(searchResults.get(i,COL_MODELO));
                row.add(searchResults.get(i,COL_ANIO));
                row.add(searchResults.get(i,COL_CLIENTE));
                row.add(searchResults.get(i,COL_RUT));
                row.add(searchResults.getExtra(i,"Id"));
                filteredRows.agregarFila(row);
            }
        }
        // Index 6 is where the Id was appended, and "Id" is the name acceptSelection later reads
        // with getExtra.
        filteredRows.pasarAExtra(6,"Id");

        // Six titles for the six visible cells, in the order they were added.
        String[] cols={"Patente","Marca","Modelo","A\u00f1o","Cliente","RUT"};
        filteredRows.setTitulosColumnas(cols);

        // One relative width per title, in the same order.
        int[] widths={10,12,15,7,45,11};
        UtilI.fillTable(table,widths,filteredRows);
    }

    /**
     * Creates the components, places them at fixed coordinates with AbsoluteLayout, and registers
     * this dialog as the listener for the buttons, field, table, radios and window. The dispatch
     * methods below tell sources apart by object identity.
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

        // Closing through the frame also passes through windowClosing, which hides and disposes
        // without recording a choice.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Vehículo");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton,new AbsoluteConstraints(702,468,-1,-1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton,new AbsoluteConstraints(621,468,-1,-1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton,new AbsoluteConstraints(18,468,-1,-1));

        resultsLabel.setText("o seleccione de la lista :");
        mainPanel.add(resultsLabel,new AbsoluteConstraints(18,63,-1,-1));

        // The field is an action source so that Enter in it reaches onSearchAction.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField,new AbsoluteConstraints(18,36,110,-1));

        promptLabel.setText("Busque por PATENTE/MARCA/MODELO/AÑO/RUT o partes de razón social/nombre corto :");
        mainPanel.add(promptLabel,new AbsoluteConstraints(18,18,-1,-1));

        table.setModel(new DefaultTableModel(
            new Object[][]{},
            new String[]{"RUT","Razón Social"}));
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);
        mainPanel.add(scrollPane,new AbsoluteConstraints(18,81,756,351));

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

        mainPanel.add(filterPanel,new AbsoluteConstraints(504,432,279,-1));

        // Red hint next to the field, shown whenever the results area is hidden.
        hintLabel.setForeground(new Color(255,0,0));
        hintLabel.setText("<-  SEA MÁS ESPECÍFICO");
        mainPanel.add(hintLabel,new AbsoluteConstraints(135,36,-1,-1));

        getContentPane().add(mainPanel,new AbsoluteConstraints(0,0,792,504));
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e){
        // Sources are compared by reference against the components created in buildUi.
        if(e.getSource()==cancelButton)onCancel(e);
        else if(e.getSource()==acceptButton)onAccept(e);
        else if(e.getSource()==addButton)onAddNew(e);
        else if(e.getSource()==searchField)onSearchAction(e);
    }

    @Override
    public void itemStateChanged(ItemEvent e){
        // A radio group fires item events for both the button losing selection and the one gaining
        // it. Each handler acts only for the selected button, so one switch runs exactly one
        // search.
        if(e.getSource()==activeRadio)onActiveSelected(e);
        else if(e.getSource()==inactiveRadio)onInactiveSelected(e);
        else if(e.getSource()==bothRadio)onBothSelected(e);
    }

    @Override
    public void keyPressed(KeyEvent e){
        // In the field, Down and F2 are handled. In the table, only Enter is.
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
    @Override public void windowClosing(WindowEvent e){if(e.getSource()==this)onWindowClose(e);}
    @Override public void windowDeactivated(WindowEvent e){}
    @Override public void windowDeiconified(WindowEvent e){}
    @Override public void windowIconified(WindowEvent e){}
    @Override public void windowOpened(WindowEvent e){}

    private void onTableDoubleClick(MouseEvent e){
        // Only a double click with a selected row accepts. The first click of the pair has already
        // set the selection.
        if(e.getClickCount()==2&&table.getSelectedRow()!=-1)acceptSelection();
    }

    private void onTableEnter(KeyEvent e){
        // Enter in the table accepts the selected row. With no selection it does nothing.
        if(e.getKeyCode()==KeyEvent.VK_ENTER&&table.getSelectedRow()!=-1)acceptSelection();
    }

    private void onBothSelected(ItemEvent e){
        // Runs a new search because the type changed, refreshes the buttons and returns focus to
        // the field.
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
        // the last row. Focus moves to the table in every case. For example, with 3 rows and the
        // last one selected, only the focus changes.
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
        // Enter closes the dialog on an exact plate. With rows loaded, the text is compared with
        // column 0 of each filtered row. With no table filled yet, the service looks the plate up.
        // If rows are loaded but none matches exactly, v stays null, the warning appears and the
        // dialog stays open.
        UtilI.commitEdits(this);
        // An empty field does nothing, so no lookup or warning happens.
        if(searchField.getText().length()==0)return;
        Vehicle v=null;
        if(filteredRows!=null){
            for(int i=0;i<filteredRows.size();i++){
                String s=""+filteredRows.get(i,0);
                if(searchField.getText().equals(s)){selectedId=filteredRows.getExtraInt(i,"id");setVisible(false);dispose();return;}
            }
        }else{
            try{v=AppContext.CatalogService.findVehicleByPlate(AppContext.Session,searchField.getText());}
            catch(Exception ex){UtilI.showError(this,ex);return;}
        }
        if(v==null){UtilI.showWarning(this,"No hay vehículo con esa PATENTE");return;}
        selectedVehicle=v;setVisible(false);dispose();
    }

    private void onAddNew(ActionEvent e){
        openAddDialog();
    }

    private void openAddDialog(){
        // This check mirrors the permission state that updateButtons applied to the button.
        if(!addButton.isEnabled())return;
        VehicleEditDialog d=new VehicleEditDialog(this,true,-1,true);
        // A null result means the edit dialog produced no vehicle, so this dialog stays open.
        if(d.getResult()==null)return;
        selectedVehicle=d.getResult();setVisible(false);dispose();
    }

    private void onAccept(ActionEvent e){acceptSelection();}
    private void onCancel(ActionEvent e){setVisible(false);dispose();}

    private void acceptSelection(){
        // Callers ensure a row is selected: Accept is enabled only then, and double-click and
        // Enter check the selection. The id comes from the "Id" extra that fillTable stored.
        int si=table.getSelectedRow();
        selectedId=((Integer)filteredRows.getExtra(si,"Id")).intValue();
        setVisible(false);dispose();
    }

    public Object getSelectedVehicle(){
        // Returns the object set by a plate lookup or the add dialog, or one already loaded.
        if(selectedVehicle!=null)return selectedVehicle;
        if(selectedId==-1)return null;
        // Loads the vehicle once by selectedId and caches it, so later calls skip the service. It
        // returns null when nothing was chosen or the load fails.
        try{selectedVehicle=AppContext.CatalogService.getVehicle(AppContext.Session,selectedId);}
        catch(Exception ex){UtilI.showError(this,ex);return null;}
        return selectedVehicle;
    }

    public int getSelectedId(){
        // A held object takes priority, so after the add dialog or a plate lookup the id is read
        // from that Vehicle rather than from selectedId.
        if(selectedVehicle!=null)return ((Vehicle)selectedVehicle).id;
        return selectedId;
    }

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
