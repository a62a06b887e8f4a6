package facturacion.cliente;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.app.Catalogs;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;
import reutil.Cacheado;

//Dialogo para seleccionar un cliente, o bien ingresar uno nuevo ( pasa a ClientDialog )
public class ClientSelectDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.ItemListener, java.awt.event.KeyListener, java.awt.event.MouseListener, java.awt.event.WindowListener, Runnable {

    //Cliente que se seleccionó como resultado ..
    private int selectedId = -1;
    /**
     * Takes precedence over selectedId. It holds a client already loaded by a RUT or short-name
     * lookup, or created in ClientDialog, so getResult needs no database call.
     */
    private Object selectedObject = null;

    //Listado de clientes cargados y listado filtrado
    private Informe clients = null;
    /**
     * Matching rows plus a fourth column named Id. Null until the first filterClients call;
     * onKeyNavigate and onSearchEnter check for that.
     */
    private Informe filteredClients = null;

    /**
     * Shows the 66.666.666-6 row and is passed to searchClients. When false, that RUT is hidden in
     * the list and on Enter.
     */
    private boolean includeGeneric = false;
    /**
     * Handed to ClientDialog when adding; -1 unless the fourth constructor sets it.
     */
    private int clientType = -1;

    /**
     * Compared with DocumentTypes.maxClientsWithoutFilter in applySearch to decide whether a short
     * search is refused.
     */
    private int clientWordId;

    /**
     * -1 means no loaded list matches the current state, so the next search reloads instead of
     * reusing clients.
     */
    private int lastSearchType = -1;
    /**
     * Compared case-insensitively by run() to skip passes where neither text nor status changed.
     */
    private String lastSearchText = "";
    /**
     * Text that produced the loaded clients. Null when the last load returned null or nothing has
     * loaded yet.
     */
    private String lastFoundText = null;

    /**
     * Written by readSearchText and read by the polling loop, which never reads the document
     * itself.
     */
    private String searchText = "";  //Texto a buscar, para cuando el filtro se demora

    /**
     * Every exit sets this flag; the window's close box also closes the dialog directly. The
     * polling thread in run() sees it within about 20 ms, then hides and disposes the dialog.
     */
    private volatile boolean closeRequested = false;

    //Creates new form ClientSelectDialog
    public ClientSelectDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        initialize();
    }

    //Creates new form ClientSelectDialog
    public ClientSelectDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initialize();
    }

    //Creates new form ClientSelectDialog
    public ClientSelectDialog(javax.swing.JDialog parent, boolean modal, boolean gen) {
        super(parent, modal);

        includeGeneric = gen;

        initialize();
    }

    //Creates new form ClientSelectDialog
    public ClientSelectDialog(javax.swing.JDialog parent, boolean modal, int clientType) {
        super(parent, modal);

        this.clientType = clientType;

        initialize();
    }

    private void initialize() {
        initComponents();

        hintLabel.setVisible(false);

        //Ver si debe mostrarse esta box o no
        if (!DocumentTypes.clientCacheEnabled)
            warningPanel.setVisible(false);

        clientWordId = Catalogs.count(Cacheado.getIdTabla("Cliente"));

        clientTable.getSelectionModel().addListSelectionListener(new ClientSelectListener(this));

        //Agregar acciones para el texto
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        // Starts the polling loop in run(), which applies searches and closes the dialog.
        new Thread(this).start();

        updateButtonState();

        searchField.requestFocus();

        UtilI.showWindow(this);
    }

    /**
     * Accept needs a selected row, which selectCurrentRow relies on. Add is only ever disabled
     * here and never re-enabled in this class. It stays on with permission 102, or with secondary
     * permissions enabled and 767.
     */
    final void updateButtonState() {
        //Veo si seleccionó algo o no
        acceptButton.setEnabled(clientTable.getSelectedRow() != -1);

        if (!Permiso.ok(102) && (!AppContext.secondaryPermissionEnabled || !Permiso.ok(767)))
            addButton.setEnabled(false);
    }

    final void readSearchText() {
        try {
            // Copies the whole field text so the polling thread compares a plain string.
            searchText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void closeOnEventThread() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Polls every 20 ms. Closing is checked before and after the sleep, so a close request is
     * handled without queuing another search. A search is queued only when the text, ignoring
     * case, or the status differs from what applySearch last recorded. Until that task runs on the
     * event thread, later passes may queue the same search again.
     */
    @Override
    public void run() {
        //Loop que va cargando sólo cuando se ha cambiado el filtro de alguna manera
        while (true) {
            if (closeRequested) {
                closeOnEventThread();
                return;
            }

            Util.pausa(20);

            if (closeRequested) {
                closeOnEventThread();
                return;
            }

            //Tipo de búsqueda de acuerdo a los filtros
            int searchType = DocumentTypes.statusActive;
            if (inactiveRadio.isSelected())
                searchType = DocumentTypes.statusInactive;
            else if (bothRadio.isSelected())
                searchType = DocumentTypes.statusBoth;

            String search = searchText;
            //Solo los cargo bien si he cambiado el filtro de alguna forma
            if (search.equalsIgnoreCase(lastSearchText) && searchType == lastSearchType)
                continue;

            //Cargo los clientes correspondientes en el hilo de la interfaz
            SwingUtilities.invokeLater(new ClientFilterTask(this, this, searchType, search));
        }
    }

    /**
     * Runs on the event thread through ClientFilterTask. Either refuses a short search, refilters
     * the loaded list locally, or loads afresh from the cache or the database.
     */
    final void applySearch(int searchType, String search) {
        //Con el listado en caché y sólo activos, no se exige un filtro mínimo
        boolean isGeneric = (DocumentTypes.clientCacheEnabled && searchType == DocumentTypes.statusActive);

        // Outside the cached active list, a search of 0 or 1 non-blank characters is refused when
        // clientWordId exceeds the limit, e.g. "a" or "  b ".
        if (!isGeneric && search.trim().length() <= 1 && clientWordId > DocumentTypes.maxClientsWithoutFilter) {
            tableScroll.setVisible(false);
            listLabel.setVisible(false);
            hintLabel.setVisible(true);

            // Forces the next search to reload instead of taking the reuse shortcuts below.
            lastSearchType = -1;

            return;
        }

        //Si ya se cargó el mismo resultado antes para este Tipo, entonces ni lo cargo de nuevo
        // - pero si el lastFoundText == null, es porque se está haciendo un filtro de algo que era inválido el anterior
        //   ocurre si al principio se obtiene null, entonces si ahora el nuevo search filtra algo distinto al search anterior,
        //   vuelvo a cargarlo
        if (lastSearchType == searchType) {
            // Longer text that contains the loaded search only refilters the loaded list, with no
            // query. For example, "ab" was loaded and now "abc" is typed.
            if (lastFoundText != null && search.indexOf(lastFoundText) != -1) {             //Si encontré algo anterior y el nuevo se está filtrando
                filterClients(search);
                lastSearchText = search;
                return;
            }
            else if (!isGeneric && lastFoundText == null && search.indexOf(lastSearchText) != -1) { //No encontré nada antes
                lastSearchText = search;
                return;
            }
        }

        // Recorded before loading, so a failed query still counts as done for this text and type.
        // run() will not queue it again until the filter changes.
        lastSearchType = searchType;
        lastSearchText = search;

        //Cargo los clientes correspondientes
        if (isGeneric)
            clients = DocumentTypes.cachedClients;
        else {
            try {
                // On failure clients keeps its previous value and the table is left as it was.
                clients = AppContext.DataAccess.searchClients(AppContext.Session, searchType, search, includeGeneric);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }

        //Si no encontró nada, entonces ni me molesto primero
        if (clients == null) {
            // A null result hides the table. Setting lastFoundText to null stops later keystrokes
            // from refiltering the earlier rows.
            tableScroll.setVisible(false);
            listLabel.setVisible(false);
            hintLabel.setVisible(true);
            lastFoundText = null;
            return;
        }
        else {
            tableScroll.setVisible(true);
            listLabel.setVisible(true);
            hintLabel.setVisible(false);
            // Later searches that contain this text can be served from clients.
            lastFoundText = search;
        }

        //Y ahora mostrar filtrados ..
        filterClients(search);
    }

    //Pone los clientes filtrados en la tabla ...
    private void filterClients(String search) {
        //La filtro
        filteredClients = new Informe();
        //Trato aparte la rut, porque podría estar incompleta en algunos dígitos al final
        String srutfront = Util.formatear(search);
        // Dots and dashes are removed so a partial RUT matches from the front. For example,
        // "12.345.6" becomes "123456" and matches "12.345.678-9". The same stripped, lowercased
        // text is used for the word match, so these characters are ignored in name searches too.
        srutfront = srutfront.replace(".", "");
        srutfront = srutfront.replace("-", "");
        srutfront = Util.formatearMay(srutfront);   //Importante para que no sea sensitive
        // An empty search keeps every row, since any RUT starts with an empty string. This loop
        // only reads clients, which may be the shared DocumentTypes.cachedClients.
        for (int i = 0; i < clients.size(); i++) {
            String rut = "" + clients.get(i, 0);
            String bn = "" + clients.get(i, 1);
            String sn = "" + clients.get(i, 2);
            // The 66.666.666-6 row is left out unless includeGeneric is set.
            if (!includeGeneric && rut.equals("66.666.666-6"))
                continue;

            boolean add = false;
            //Coincide por el inicio del RUT o por palabras de la razón social / nombre corto
            if (rut.replace(".", "").replace("-", "").startsWith(srutfront))
                add = true;
            else if (Util.matches(srutfront, bn + " " + sn))
                add = true;

            if (add) {
                Vector rowData = new Vector();
                rowData.add(clients.get(i, 0));
                rowData.add(clients.get(i, 1));
                rowData.add(clients.get(i, 2));
                // Id goes in a fourth column, named below; selectCurrentRow and onSearchEnter look
                // it up by name.
                rowData.add(clients.getExtra(i, "Id"));
                filteredClients.agregarFila(rowData);
            }
        }
        filteredClients.pasarAExtra(3, "Id");

        filteredClients.setTitulosColumnas(new String[]{"RUT", "Razón Social", "Nombre Corto"});
        // One width per header, adding up to 100.
        int[] colSize = {16, 63, 21};

        //Y los pongo en la tabla de búsqueda
        UtilI.fillTable(clientTable, colSize, filteredClients);
    }

    //This method is called from within the constructor to
    //initialize the form.
    private void initComponents()
    {
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        clientTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        hintLabel = new javax.swing.JLabel();
        warningPanel = new javax.swing.JPanel();
        slowWarningLabel = new javax.swing.JLabel();
        updateButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Cliente");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton, new AbsoluteConstraints(540, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        mainPanel.add(acceptButton, new AbsoluteConstraints(459, 468, -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);

        mainPanel.add(addButton, new AbsoluteConstraints(18, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        mainPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por RUT o partes de razón social/nombre corto :");
        mainPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

        clientTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "RUT", "Razón Social"
            }
        ));
        clientTable.addKeyListener(this);
        clientTable.addMouseListener(this);
        tableScroll.setViewportView(clientTable);

        mainPanel.add(tableScroll, new AbsoluteConstraints(18, 81, 594, 351));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        statusGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);

        filterPanel.add(activeRadio);

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);

        filterPanel.add(inactiveRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);

        filterPanel.add(bothRadio);

        mainPanel.add(filterPanel, new AbsoluteConstraints(378, 432, 243, -1));

        hintLabel.setForeground(new java.awt.Color(255, 0, 0));
        hintLabel.setText("<-  SEA MÁS ESPECÍFICO");
        mainPanel.add(hintLabel, new AbsoluteConstraints(135, 36, -1, -1));

        warningPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Este listado podría NO estar actualizado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(255, 0, 0)));
        warningPanel.setLayout(new AbsoluteLayout());

        slowWarningLabel.setForeground(new java.awt.Color(255, 0, 0));
        slowWarningLabel.setText("Esto podría tomar VARIOS segundos.");
        warningPanel.add(slowWarningLabel, new AbsoluteConstraints(9, 54, -1, -1));

        updateButton.setText("Actualizar Ahora");
        updateButton.addActionListener(this);

        warningPanel.add(updateButton, new AbsoluteConstraints(9, 27, -1, -1));

        mainPanel.add(warningPanel, new AbsoluteConstraints(342, 0, 270, 72));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 630, 504));

        pack();
    }

    //-----------------------------------------------------------------
    // ---- WINDOW LISTENER
    //-----------------------------------------------------------------
    @Override
    public void windowActivated(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowClosed(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent windowEvent)
    {
        if (windowEvent.getSource() == this)
        {
            closeDialog(windowEvent);
        }
    }

    @Override
    public void windowDeactivated(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowDeiconified(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowIconified(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowOpened(java.awt.event.WindowEvent windowEvent)
    {
    }

    //-----------------------------------------------------------------
    //---- MOUSE LISTENER
    //-----------------------------------------------------------------
    @Override
    public void mouseClicked(java.awt.event.MouseEvent mouseEvent)
    {
        if (mouseEvent.getSource() == clientTable)
        {
            onTableClick(mouseEvent);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent mouseEvent)
    {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent mouseEvent)
    {
    }

    //-----------------------------------------------------------------
    //---- KEY LISTENER
    //-----------------------------------------------------------------
    @Override
    public void keyPressed(java.awt.event.KeyEvent keyEvent)
    {
        if (keyEvent.getSource() == searchField)
        {
            onKeyNavigate(keyEvent);
        }
        else if (keyEvent.getSource() == clientTable)
        {
            onTableKey(keyEvent);
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent keyEvent)
    {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent keyEvent)
    {
    }

    //---- ITEM LISTENER
    @Override
    public void itemStateChanged(java.awt.event.ItemEvent itemEvent)
    {
        if (itemEvent.getSource() == activeRadio)
        {
            onActiveSelected(itemEvent);
        }
        else if (itemEvent.getSource() == inactiveRadio)
        {
            onInactiveSelected(itemEvent);
        }
        else if (itemEvent.getSource() == bothRadio)
        {
            onBothSelected(itemEvent);
        }
    }

    //---- ACTION LISTENER
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent)
    {
        if (actionEvent.getSource() == cancelButton)
        {
            onCancel(actionEvent);
        }
        else if (actionEvent.getSource() == acceptButton)
        {
            onAccept(actionEvent);
        }
        else if (actionEvent.getSource() == addButton)
        {
            onAddNew(actionEvent);
        }
        else if (actionEvent.getSource() == searchField) {
            onSearchEnter(actionEvent);
        }
        else if (actionEvent.getSource() == updateButton)
        {
            onUpdate(actionEvent);
        }
    }

    private void onTableClick(java.awt.event.MouseEvent evt)
    {
        // Se vió doble click sobre la lista, selecciono de una vez
        if (evt.getClickCount() == 2 && clientTable.getSelectedRow() != -1)
            selectCurrentRow();
    }

    private void onTableKey(java.awt.event.KeyEvent evt)
    {
        //Si presionan enter sobre la lista, selecciono el actual
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER && clientTable.getSelectedRow() != -1)
            selectCurrentRow();
    }

    private void onActiveSelected(java.awt.event.ItemEvent evt)
    {
        //Ver si también se debe habilitar el addButton
        if (activeRadio.isSelected()) {
            updateButtonState();

            //Devuelvo el foco al searchField, para que pueda seguir seleccionando
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(java.awt.event.ItemEvent evt)
    {
        //Ver si también se debe habilitar el addButton
        if (inactiveRadio.isSelected()) {
            updateButtonState();

            //Devuelvo el foco al searchField, para que pueda seguir seleccionando
            searchField.requestFocus();
        }
    }

    private void onBothSelected(java.awt.event.ItemEvent evt)
    {
        //Ver si también se debe habilitar el addButton
        if (bothRadio.isSelected()) {
            updateButtonState();

            //Devuelvo el foco al searchField, para que pueda seguir seleccionando
            searchField.requestFocus();
        }
    }

    /**
     * Down arrow moves from the search field into the list: the first row when none is selected,
     * else the next one, never past the last. F2 opens the add dialog, still gated by the add
     * button's state.
     */
    private void onKeyNavigate(java.awt.event.KeyEvent evt)
    {
        // Si presiono flecha abajo, se selecciona el siguiente elemento
        if (filteredClients != null && evt.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN) {
            int row = clientTable.getSelectedRow();
            if (row == -1) {   //No hay nada
                if (filteredClients.size() > 0)
                    clientTable.setRowSelectionInterval(0, 0);
            }
            else if (row < filteredClients.size() - 1) {
                clientTable.setRowSelectionInterval(row + 1, row + 1);
            }

            // Focus moves to the table so further arrow keys and Enter act on the list.
            clientTable.requestFocus();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_F2) {
            openNewClientDialog();
        }
    }

    // ----- SearchField
    private void onSearchEnter(java.awt.event.ActionEvent evt)
    {
        //O si evidentemente se ingresó una rut completa se responde y selecciona si estaba filtrado
        UtilI.commitEdits(this);

        //Acomodo el RUT por si -por ejemplo- falta el -6
        searchField.setText(Util.formatRut(searchField.getText()));  //Le pongo puntos y guión que faltaron
        if (searchField.getText().length() == 0)
            return;              //No avanzo

        //Si no incluyo un cliente generico y el RUT de busqueda es == 66.666.666-6 no muestro nada
        Client c = null;
        // With a list loaded, only its rows are searched: first an exact RUT, then a
        // case-insensitive short name, and the first match in table order wins. With no list yet,
        // the database is asked by RUT, then by short name. The generic RUT without includeGeneric
        // gives no client.
        if (!includeGeneric && searchField.getText().equals("66.666.666-6"))
            c = null;
        else if (filteredClients != null) {
            //Comparo sobre los clientes con nombre y RUT filtrados
            for (int i = 0; i < filteredClients.size(); i++) {
                String rut = "" + filteredClients.get(i, 0);
                if (searchField.getText().equals(rut)) {
                    // Only the id is kept; getResult fetches the client later.
                    selectedId = filteredClients.getExtraInt(i, "id");
                    closeRequested = true;
                    return;
                }
            }

            //Sino, pruebo por nombre corto ( exacto denuevo )
            for (int i = 0; i < filteredClients.size(); i++) {
                String sn = "" + filteredClients.get(i, 2);
                if (searchField.getText().equalsIgnoreCase(sn)) {
                    selectedId = filteredClients.getExtraInt(i, "id");
                    closeRequested = true;
                    return;
                }
            }
        }
        else {
            //Intentamos encontrar por el RUT
            try {
                c = AppContext.DataAccess.findClientByRut(AppContext.Session, searchField.getText());
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            //Si no encontré nada, pruebo por nombre corto
            if (c == null) {
                try {
                    c = AppContext.DataAccess.findClientByShortName(AppContext.Session, searchField.getText());
                }
                catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            }
        }

        // Also reached when a loaded list has no exact match, so no database lookup is made in
        // that case.
        if (c == null) {
            UtilI.showMessage(this, "No hay cliente con ese RUT");
            return;
        }

        selectedObject = c;
        closeRequested = true;
    }

    private void onAddNew(java.awt.event.ActionEvent evt)
    {
        //Existe la posibilidad de agregar nuevo cliente ...
        openNewClientDialog();
    }

    /**
     * Shared by the add button and F2. Checking isEnabled keeps F2 under the same permission rule.
     */
    private void openNewClientDialog() {
        //Revisar si tiene derecho a agregar nuevo cliente
        if (!addButton.isEnabled())
            return;

        //Abrir dialogo, y ver si se agrego ...
        ClientDialog dd = new ClientDialog(this, true, -1, true, clientType);
        // A null result means nothing was created, so this dialog stays open.
        if (dd.getResult() == null)
            return;       //No hay cambios

        //Cerrar yo mismo
        this.selectedObject = dd.getResult();
        closeRequested = true;
    }

    private void onAccept(java.awt.event.ActionEvent evt)
    {
        selectCurrentRow();
    }

    private void onCancel(java.awt.event.ActionEvent evt)
    {
        closeRequested = true;
    }

    /**
     * Callers ensure a row is selected: click and Enter check it, and Accept is enabled only with
     * a selection. The id comes from the Id column, not from the visible ones.
     */
    private void selectCurrentRow() {
        int row = clientTable.getSelectedRow();

        selectedId = (Integer) filteredClients.getExtra(row, "Id");
        closeRequested = true;   //Salgo
    }

    //Se llama una vez cerrado el diálogo
    public Object getResult() {
        // Meant for after the dialog closes. A client already held wins; otherwise the id is
        // fetched once and cached. Null means nothing was chosen or the fetch failed.
        if (selectedObject != null)
            return selectedObject;

        if (selectedId == -1)
            return null;

        //Obtengo desde la base de datos
        try {
            selectedObject = AppContext.DataAccess.getClient(AppContext.Session, selectedId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return null;
        }

        return selectedObject;
    }

    //Se llama una vez cerrado el diálogo
    public int getSelectedId() {
        //Devuelvo el ID del cliente seleccionado
        //-1 significa que se canceló o bien ocurrió algún error
        if (selectedObject != null)
            return ((Client) selectedObject).id;

        // Reached only when no client object is held; -1 then means nothing was chosen.
        return selectedId;
    }

    //----------------------------------------------------------------------------
    // Método para cerrar
    //----------------------------------------------------------------------------
    private void closeDialog(java.awt.event.WindowEvent evt)
    {
        // Used by the window's close box; also sets closeRequested so the polling thread ends.
        closeRequested = true;
        setVisible(false);
        dispose();
    }

    private void onUpdate(java.awt.event.ActionEvent evt)
    {
        try {
            // Refreshes the shared cache only. The list shown is reloaded only when the search
            // text or status next changes.
            DocumentTypes.refreshClientCache();
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }

    // Variables declaration
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTable clientTable;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JLabel slowWarningLabel;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JButton updateButton;
    private javax.swing.JPanel warningPanel;
    // End of variables declaration

}
