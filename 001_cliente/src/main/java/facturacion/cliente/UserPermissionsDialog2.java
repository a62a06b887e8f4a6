/*
 * Swing dialog for looking up, creating, editing and deleting application users, together with
 * their permissions, exception permissions, connection hours, workstations, branch authorisations,
 * cross-company price-list and stock access, and product category. On construction it builds the
 * components, loads the full permission catalogue from AppContext.AuthService, and then loads
 * either a blank user or a preset one. The integer field modo decides which controls
 * updateButtonStates enables. Edits stay in memory until saved: each Permiso's siono flag and the
 * access Vectors hold them, and refreshReports redraws both permission tables from those lists, so
 * each table row matches the list index of the same number. Nothing reaches the services until
 * saveUser validates the form and calls agregar for a new user or modificar for an edited one.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Employee;
import facturacion.ent.Subcategory;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Sucursal;
import reutil.IntString;
import reutil.Validador;
import reutil.Permiso;
import reutil.OtraEmpresa;
import reutil.Informe;
import reutil.HoraConexion;
import reutil.Usuario2;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for buttons, menu items, mouse clicks, window events and four of
 * the lists. Each callback compares e.getSource() with the component fields and forwards to a
 * private handler. A new control therefore needs both a listener registration in buildComponents
 * and a branch in the matching dispatcher method.
 */
public class UserPermissionsDialog2 extends JDialog implements ActionListener, MouseListener, WindowListener, ListSelectionListener
{

    /**
     * Permission catalogue with the exception entries removed. On each element, siono holds the
     * state shown for the current user (1 granted, 0 not), and list index i is row i of
     * permissionsTable.
     */
    private Vector permisos;
    /**
     * User being shown or edited. loadUser replaces it, and the employee, category and save
     * handlers change it in place. updateButtonStates reads idEmpleado, idCategoria and
     * idSubCategoria from it, so it has to be set before the first state refresh.
     */
    private Usuario2 usuario;
    // 1 = search, 2 = user loaded, 3 = new user, 4 = editing user
    private int modo = 1;
    /**
     * When true, updateButtonStates closes the dialog as soon as modo is anything but 3. A caller
     * that opens the dialog to create one user therefore gets it closed after that user is saved
     * or the entry is cancelled. initialize stores it only when no user was loaded.
     */
    private boolean closeWhenDone = false;
    /**
     * Last saved user, returned by getResult; it stays null until a saveUser call succeeds.
     */
    private Object result = null;
    /**
     * Nick captured when editing starts. modificar receives it to find the stored user even if the
     * nick field has been changed, and cancelEdit reloads the user by it.
     */
    private String originalNick;
    /**
     * Connection time ranges (HoraConexion objects), edited locally and sent as a whole on save.
     */
    private Vector horarios = null;
    /**
     * Workstation names held as Strings; addWorkstation keeps them free of duplicates.
     */
    private Vector estaciones = null;
    /**
     * Companies (OtraEmpresa) whose price lists the user may view. It is loaded from the service
     * only in multi-company mode.
     */
    private Vector accesosAListaPrecios = null;
    /**
     * Permissions whose description starts with "*EXCEP". loadPermissions moves them out of
     * permisos, and they are shown in exceptionsTable rather than permissionsTable.
     */
    private Vector exceptionPermissions;
    /**
     * Companies (OtraEmpresa) whose stock the user may view; it follows the same multi-company
     * loading rule as accesosAListaPrecios.
     */
    private Vector accesosAStocks = null;
    /** Sucursales donde puede autorizar ventas a precios bajos.
     */
    private Vector accesosALowPrice = null;
    /** Sucursales donde puede autorizar ventas a clientes sin crédito.
     */
    private Vector accesosANoCreditLimit = null;
    /**
     * Report built by the most recent refreshReports call: the permission rows, with the exception
     * report attached as an annex. exportPermissionList writes it out.
     */
    private Informe reportePermisos = null;
    
    
    /** Creates the users and permissions dialog. */
    public UserPermissionsDialog2(JFrame parent, boolean modal)
    {
        super(parent, modal);
        // This constructor starts with no preset user and no auto-close. A false result means a
        // service call failed and has already shown its error, so the dialog is disposed instead
        // of shown.
        if (initialize(null, false) == false)
        {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }
    
    /**
     * Opens the dialog on the user whose nick is presetNick. With a null nick and closeWhenDone
     * true, it goes straight to new-user entry and closes once that entry ends.
     */
    public UserPermissionsDialog2(JDialog parent, boolean modal, String presetNick, boolean closeWhenDone)
    {
        super(parent, modal);
        if (initialize(presetNick, closeWhenDone) == false)
        {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    /**
     * Builds the UI, removes the multi-company tabs when they are not needed, and attaches the
     * table and list selection listeners. It then loads the permission catalogue before the user,
     * because loadUser and refreshReports index into permisos and exceptionPermissions. It returns
     * false as soon as either load fails. Afterwards, a non-empty name means a user was loaded
     * (mode 2); otherwise closeWhenDone switches to new-user entry, and without it the dialog
     * stays in search mode.
     */
    public boolean initialize(String presetNick, boolean closeWhenDone)
    {
        buildComponents();
        // In single-company mode the price-list and stock tabs are removed from view, but their
        // lists and buttons still exist and updateButtonStates still toggles them.
        if (AppContext.multiCompany == false)
        {
            tabs.remove(priceListPanel);
            tabs.remove(stockPanel);
        }
        // These selection listeners are separate classes that receive this dialog; the four lists
        // wired in buildComponents report to valueChanged instead.
        permissionsTable.getSelectionModel().addListSelectionListener(new DetailSelectionListener4(this));
        exceptionsTable.getSelectionModel().addListSelectionListener(new SummarySelectionListener2(this));
        priceListList.getSelectionModel().addListSelectionListener(new TotalSelectionListener(this));
        stockList.getSelectionModel().addListSelectionListener(new FilterSelectionListener(this));
        if (loadPermissions() == false)
            return false;
        if (loadUser(presetNick) == false)
            return false;
        if (nameField.getText().length() > 0)
            modo = 2;
        else if (closeWhenDone)
        {
            this.closeWhenDone = closeWhenDone;
            prepareNewUser();
        }
        updateButtonStates();
        return true;
    }

    /**
     * Central place that derives every control's enabled or editable state from modo, the current
     * selections and usuario; handlers call it after each change. Editing controls are active only
     * in modes 3 and 4. Search and new are active only in modes 1 and 2. Delete, edit and export
     * are active only in mode 2. Remove buttons also need a selected item.
     */
    final void updateButtonStates()
    {
        // With closeWhenDone set, any call made while no user is being created closes the dialog.
        // For example, this happens after saveUser sets modo to 2, or after cancelEdit sets it to
        // 1.
        if (closeWhenDone && modo != 3)
        {
            setVisible(false);
            dispose();
            return;
        }
        searchButton.setEnabled((modo == 2) || (modo == 1));
        newButton.setEnabled((modo == 2) || (modo == 1));
        saveButton.setEnabled((modo == 3) || (modo == 4));
        cancelButton.setEnabled((modo == 3) || (modo == 4));
        deleteButton.setEnabled((modo == 2));
        editButton.setEnabled((modo == 2));
        nickField.setEditable((modo == 3) || (modo == 4));
        passwordField.setEditable((modo == 3) || (modo == 4));
        // The name can be typed only when no employee is linked; when one is linked, pickEmployee
        // fills the name from the employee record.
        nameField.setEditable(((modo == 3) || (modo == 4)) && (usuario.idEmpleado == 0));
        pickEmployeeButton.setEnabled((modo == 3) || (modo == 4));
        clearEmployeeButton.setEnabled(((modo == 3) || (modo == 4)) && (usuario.idEmpleado != 0));
        activeCheckBox.setEnabled((modo == 3) || (modo == 4));
        priceListList.setEnabled((modo == 3) || (modo == 4));
        addPriceListButton.setEnabled((modo == 3) || (modo == 4));
        removePriceListButton.setEnabled(((modo == 3) || (modo == 4)) && (priceListList.getSelectedIndex() != -1));
        stockList.setEnabled((modo == 3) || (modo == 4));
        addStockButton.setEnabled((modo == 3) || (modo == 4));
        removeStockButton.setEnabled(((modo == 3) || (modo == 4)) && (stockList.getSelectedIndex() != -1));
        lowPriceList.setEnabled((modo == 3) || (modo == 4));
        addLowPriceButton.setEnabled((modo == 3) || (modo == 4));
        removeLowPriceButton.setEnabled(((modo == 3) || (modo == 4)) && (lowPriceList.getSelectedIndex() != -1));
        noCreditList.setEnabled((modo == 3) || (modo == 4));
        addNoCreditButton.setEnabled((modo == 3) || (modo == 4));
        removeNoCreditButton.setEnabled(((modo == 3) || (modo == 4)) && (noCreditList.getSelectedIndex() != -1));
        int rownum1 = permissionsTable.getSelectedRow();
        assignPermissionButton.setEnabled(((modo == 3) || (modo == 4)) && (rownum1 != -1));
        revokePermissionButton.setEnabled(((modo == 3) || (modo == 4)) && (rownum1 != -1));
        int rownum2 = exceptionsTable.getSelectedRow();
        assignExceptionButton.setEnabled(((modo == 3) || (modo == 4)) && (rownum2 != -1));
        revokeExceptionButton.setEnabled(((modo == 3) || (modo == 4)) && (rownum2 != -1));
        scheduleList.setEnabled((modo == 3) || (modo == 4));
        workstationList.setEnabled((modo == 3) || (modo == 4));
        addScheduleButton.setEnabled((modo == 3) || (modo == 4));
        addWorkstationButton.setEnabled((modo == 3) || (modo == 4));
        // The schedule and workstation remove buttons depend only on their list having a
        // selection, not on modo.
        removeScheduleButton.setEnabled((scheduleList.getSelectedIndex() != -1));
        removeWorkstationButton.setEnabled((workstationList.getSelectedIndex() != -1));
        // The hint that a blank password keeps the old one is shown only in edit mode, because a
        // new user must always type a password.
        passwordHintLabel.setVisible(modo == 4);
        chooseCategoryButton.setEnabled((modo == 3) || (modo == 4));
        // Clear is offered only when a category or subcategory is actually set; idCategoria and
        // idSubCategoria both at 0 means none.
        clearCategoryButton.setEnabled(((modo == 3) || (modo == 4)) && ((usuario.idCategoria > 0) || (usuario.idSubCategoria > 0)));
        copyPermissionsItem.setEnabled((modo == 3) || (modo == 4));
        copyScheduleItem.setEnabled((modo == 3) || (modo == 4));
        exportItem.setEnabled((modo == 2));
        // Applied last so that it overrides the rules above: whatever the mode, the nick "ADMIN"
        // cannot be renamed, deleted or deactivated from this dialog.
        if (nickField.getText().equals("ADMIN"))
        {
            nickField.setEditable(false);
            deleteButton.setEnabled(false);
            activeCheckBox.setEnabled(false);
        }
    }

    /**
     * Fetches the full permission catalogue once and splits it into the regular list and the
     * exception list. If the service call throws, it shows the error and returns false.
     */
    private boolean loadPermissions()
    {
        try
        {
            permisos = AppContext.AuthService.getPermisos(AppContext.Session);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return false;
        }
        exceptionPermissions = new Vector();
        // Walks backwards so that remove(i) only shifts elements that have already been checked.
        // For example, with 5 entries and index 3 removed, the old index 4 moves to 3, but it was
        // already checked. As a result, exceptions end up in exceptionPermissions in the reverse
        // of their catalogue order.
        int i = permisos.size() - 1;
        while (i >= 0)
        {
            Permiso perm = (Permiso)permisos.elementAt(i);
            if (perm.descripcion.startsWith("*EXCEP"))
            {
                exceptionPermissions.add(perm);
                permisos.remove(i);
            }
            i--;
        }
        // usuario may still be null at this point; in that case refreshReports leaves out only the
        // report title.
        refreshReports();
        return true;
    }

    /**
     * Loads the form for one user and switches to mode 2; with a null nick, it resets everything
     * to a blank user in mode 1. All service reads for the user happen in one try block before any
     * field is touched, so a failure there leaves the form unchanged and returns false. Only the
     * employee name lookup and the grant load happen after the fields are filled.
     */
    private boolean loadUser(String presetNick)
    {
        if (presetNick == null)
        {
            usuario = new Usuario2();
            activeCheckBox.setSelected(false);
            employeeField.setText("");
            nickField.setText("");
            nameField.setText("");
            passwordField.setText("");
            // Clears the granted flag on every catalogue entry, because the same Permiso objects
            // are reused from one user to the next.
            int choice = 0;
            while (choice < permisos.size())
            {
                ((Permiso)permisos.get(choice)).siono = 0;
                choice++;
            }
            choice = 0;
            while (choice < exceptionPermissions.size())
            {
                ((Permiso)exceptionPermissions.get(choice)).siono = 0;
                choice++;
            }
            refreshReports();
            // Creates new Vectors for every access list, so edits made for a previous user are not
            // carried over to the blank one.
            horarios = new Vector();
            estaciones = new Vector();
            accesosAListaPrecios = new Vector();
            accesosAStocks = new Vector();
            accesosALowPrice = new Vector();
            accesosANoCreditLimit = new Vector();
            scheduleList.setListData(horarios);
            workstationList.setListData(estaciones);
            lowPriceList.setListData(accesosALowPrice);
            noCreditList.setListData(accesosANoCreditLimit);
            priceListList.setListData(accesosAListaPrecios);
            stockList.setListData(accesosAStocks);
            categoryField.setText("");
            // Callers that need a different mode (prepareNewUser, deleteUser, cancelEdit) assign
            // it after this returns and refresh the states again.
            modo = 1;
            updateButtonStates();
            return true;
        }
        String categoryName = "";
        try
        {
            // Users are looked up by nick: getPorId receives the nick string.
            usuario = AppContext.AuthService.getPorId(AppContext.Session, presetNick);
            horarios = AppContext.AuthService.getHorasConexion(AppContext.Session, usuario.nick);
            estaciones = AppContext.AuthService.getPCsConexion(AppContext.Session, usuario.nick);
            // The user's price-list and stock access lists are fetched only in multi-company mode,
            // which is also the only mode that shows their tabs.
            if (AppContext.multiCompany)
            {
                // Outside multi-company mode these two lists are not fetched and keep whatever
                // they held before.
                accesosAListaPrecios = AppContext.CatalogService.getPriceListAccess(AppContext.Session, usuario.nick);
                accesosAStocks = AppContext.CatalogService.getStockAccess(AppContext.Session, usuario.nick);
            }
            accesosALowPrice = AppContext.AuthService.getSucursalesPB(AppContext.Session, usuario.nick);
            accesosANoCreditLimit = AppContext.AuthService.getSucursalesVSC(AppContext.Session, usuario.nick);
            // A subcategory takes precedence. Its name is shown when idSubCategoria is positive;
            // otherwise the category name is shown when idCategoria is positive; otherwise the
            // field is left empty.
            if (usuario.idSubCategoria > 0)
                categoryName = AppContext.CatalogService.getSubcategoryName(AppContext.Session, usuario.idSubCategoria);
            else if (usuario.idCategoria > 0)
                categoryName = AppContext.DataAccess.getCategoryName(AppContext.Session, usuario.idCategoria);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return false;
        }
        categoryField.setText(categoryName);
        // inactivo 0 means active, so the checkbox shows the inverse of that field.
        activeCheckBox.setSelected(usuario.inactivo == 0);
        nickField.setText(usuario.nick);
        nameField.setText(usuario.nombre);
        // The password field is always cleared. The stored password is never displayed, and a
        // blank field on save in edit mode means keep the stored one.
        passwordField.setText("");
        employeeField.setText("");
        // idEmpleado 0 means no employee is linked, and the employee field stays empty.
        if (usuario.idEmpleado != 0)
        {
            String employeeName;
            try
            {
                employeeName = AppContext.DataAccess.getEmployeeName(AppContext.Session, usuario.idEmpleado);
            }
            catch (Exception e)
            {
                UtilI.showError(this, e);
                return false;
            }
            employeeField.setText(employeeName);
        }
        scheduleList.setListData(horarios);
        workstationList.setListData(estaciones);
        priceListList.setListData(accesosAListaPrecios);
        stockList.setListData(accesosAStocks);
        lowPriceList.setListData(accesosALowPrice);
        noCreditList.setListData(accesosANoCreditLimit);
        // Sets siono on both catalogue lists from the user's grants and redraws the tables. A
        // failure here returns false after the other fields have already been filled.
        if (loadGrantedPermissions() == false)
            return false;
        modo = 2;
        updateButtonStates();
        return true;
    }

    /**
     * Fetches the ids granted to the loaded user by nick and applies them; if the call throws, it
     * shows the error and returns false.
     */
    private boolean loadGrantedPermissions()
    {
        Vector granted;
        try
        {
            granted = AppContext.AuthService.getPermisos(AppContext.Session, usuario.nick);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return false;
        }
        applyGrantedPermissions(granted);
        return true;
    }
    
    /**
     * Sets siono to 1 on every catalogue entry whose idPermiso appears in granted, and to 0 on all
     * others, in both lists; then it redraws the tables. Existing marks are overwritten, not
     * merged. For example, if granted holds ids 5 and 9 and the catalogue holds 5, 7 and 9, the
     * flags become 1, 0, 1 whatever they were before. The nested loops make catalogue size times
     * granted size comparisons.
     */
    private void applyGrantedPermissions(Vector granted)
    {
        int j;
        int i = 0;
        while (i < permisos.size())
        {
            ((Permiso)permisos.get(i)).siono = 0;
            j = 0;
            while (j < granted.size())
            {
                if (((Permiso)granted.get(j)).idPermiso == ((Permiso)permisos.get(i)).idPermiso)
                    ((Permiso)permisos.get(i)).siono = 1;
                j++;
            }
            i++;
        }
        i = 0;
        while (i < exceptionPermissions.size())
        {
            ((Permiso)exceptionPermissions.get(i)).siono = 0;
            j = 0;
            while (j < granted.size())
            {
                if (((Permiso)granted.get(j)).idPermiso == ((Permiso)exceptionPermissions.get(i)).idPermiso)
                    ((Permiso)exceptionPermissions.get(i)).siono = 1;
                j++;
            }
            i++;
        }
        refreshReports();
    }

    /**
     * Creates every component, sets its text, registers this dialog as its listener, places it
     * with AbsoluteLayout pixel constraints, and finally packs the dialog. It must run before
     * anything that touches a component field, which is why initialize calls it first.
     */
    private void buildComponents()
    {
        popupMenu = new JPopupMenu();
        copyPermissionsItem = new JMenuItem();
        copyScheduleItem = new JMenuItem();
        popupSeparator = new JPopupMenu.Separator();
        exportItem = new JMenuItem();
        mainTabs = new JTabbedPane();
        mainPanel = new JPanel();
        schedulePanel = new JPanel();
        scheduleScroll = new JScrollPane();
        scheduleList = new JList();
        scheduleButtonPanel = new JPanel();
        removeScheduleButton = new JButton();
        addScheduleButton = new JButton();
        workstationPanel = new JPanel();
        workstationScroll = new JScrollPane();
        workstationList = new JList();
        workstationButtonPanel = new JPanel();
        removeWorkstationButton = new JButton();
        addWorkstationButton = new JButton();
        userDataPanel = new JPanel();
        clearEmployeeButton = new JButton();
        pickEmployeeButton = new JButton();
        employeeField = new JTextField();
        nameField = new JTextField();
        passwordHintLabel = new JLabel();
        passwordField = new JPasswordField();
        nickField = new JTextField();
        passwordLabel = new JLabel();
        nameLabel = new JLabel();
        employeeLabel = new JLabel();
        nickLabel = new JLabel();
        activeCheckBox = new JCheckBox();
        toolbarPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        newButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();
        tabs = new JTabbedPane();
        permissionsPanel = new JPanel();
        permissionButtonPanel = new JPanel();
        assignPermissionButton = new JButton();
        revokePermissionButton = new JButton();
        permissionsScroll = new JScrollPane();
        permissionsTable = new JTable();
        exceptionsPanel = new JPanel();
        exceptionButtonPanel = new JPanel();
        assignExceptionButton = new JButton();
        revokeExceptionButton = new JButton();
        exceptionsScroll = new JScrollPane();
        exceptionsTable = new JTable();
        priceListPanel = new JPanel();
        priceListScroll = new JScrollPane();
        priceListList = new JList();
        priceListButtonPanel = new JPanel();
        addPriceListButton = new JButton();
        removePriceListButton = new JButton();
        companiesLabel = new JLabel();
        priceListRequirementLabel = new JLabel();
        priceListDefinitionLabel = new JLabel();
        priceListAccessLabel = new JLabel();
        priceListHintLabel = new JLabel();
        lowPricePanel = new JPanel();
        lowPriceScroll = new JScrollPane();
        lowPriceList = new JList();
        lowPriceButtonPanel = new JPanel();
        addLowPriceButton = new JButton();
        removeLowPriceButton = new JButton();
        lowPriceBranchesHintLabel = new JLabel();
        lowPriceQuestionLabel = new JLabel();
        lowPriceNoteLabel = new JLabel();
        noCreditPanel = new JPanel();
        noCreditScroll = new JScrollPane();
        noCreditList = new JList();
        noCreditButtonPanel = new JPanel();
        addNoCreditButton = new JButton();
        removeNoCreditButton = new JButton();
        noCreditBranchesLabel = new JLabel();
        noCreditQuestionLabel = new JLabel();
        noCreditNoteLabel = new JLabel();
        stockPanel = new JPanel();
        stockScroll = new JScrollPane();
        stockList = new JList();
        stockButtonPanel = new JPanel();
        addStockButton = new JButton();
        removeStockButton = new JButton();
        stockCompaniesLabel = new JLabel();
        stockAccessLabel = new JLabel();
        stockRequirementLabel = new JLabel();
        stockDefinitionLabel = new JLabel();
        stockHintLabel = new JLabel();
        categoryPanel = new JPanel();
        categoryHintLabel = new JLabel();
        categoryExceptionLabel = new JLabel();
        categoryLabel = new JLabel();
        categoryField = new JTextField();
        chooseCategoryButton = new JButton();
        clearCategoryButton = new JButton();
        
        // The three popup items appear in the menu that the "..." button opens when pressed; they
        // are enabled per mode by updateButtonStates.
        copyPermissionsItem.setText("copiar permisos de otro usuario");
        copyPermissionsItem.addActionListener(this);
        
        popupMenu.add(copyPermissionsItem);
        
        copyScheduleItem.setText("copiar horario de otro usuario");
        copyScheduleItem.addActionListener(this);
        
        popupMenu.add(copyScheduleItem);
        
        popupMenu.add(popupSeparator);
        
        exportItem.setText("exportar lista permisos");
        exportItem.addActionListener(this);
        
        popupMenu.add(exportItem);
        
        // Closing the window disposes of it; windowClosing also hides and disposes it through
        // closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Usuarios y Permisos");
        addWindowListener(this);
        
        // Children are placed at fixed pixel coordinates, so moving or resizing a control means
        // changing its AbsoluteConstraints.
        getContentPane().setLayout(new AbsoluteLayout());
        
        mainPanel.setLayout(new AbsoluteLayout());
        
        schedulePanel.setBorder(BorderFactory.createTitledBorder(null, "Horario de Conexión", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        schedulePanel.setLayout(new BorderLayout());
        
        // scheduleList, workstationList, lowPriceList and noCreditList send their selection
        // changes to valueChanged, which refreshes the remove buttons.
        scheduleList.addListSelectionListener(this);
        
        scheduleScroll.setViewportView(scheduleList);
        
        schedulePanel.add(scheduleScroll, BorderLayout.CENTER);
        
        scheduleButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        
        removeScheduleButton.setText("Eliminar");
        removeScheduleButton.addActionListener(this);
        
        scheduleButtonPanel.add(removeScheduleButton);
        
        addScheduleButton.setText("Agregar");
        addScheduleButton.addActionListener(this);
        
        scheduleButtonPanel.add(addScheduleButton);
        
        schedulePanel.add(scheduleButtonPanel, BorderLayout.SOUTH);
        
        mainPanel.add(schedulePanel, new AbsoluteConstraints(594, 153, 189, 189));
        
        workstationPanel.setBorder(BorderFactory.createTitledBorder(null, "Estaciones de trabajo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        workstationPanel.setLayout(new BorderLayout());
        
        workstationList.addListSelectionListener(this);
        
        workstationScroll.setViewportView(workstationList);
        
        workstationPanel.add(workstationScroll, BorderLayout.CENTER);
        
        workstationButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        
        removeWorkstationButton.setText("Eliminar");
        removeWorkstationButton.addActionListener(this);
        
        workstationButtonPanel.add(removeWorkstationButton);
        
        addWorkstationButton.setText("Agregar");
        addWorkstationButton.addActionListener(this);
        
        workstationButtonPanel.add(addWorkstationButton);
        
        workstationPanel.add(workstationButtonPanel, BorderLayout.SOUTH);
        
        mainPanel.add(workstationPanel, new AbsoluteConstraints(594, 342, 189, 126));
        
        userDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Datos usuario", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        userDataPanel.setLayout(new AbsoluteLayout());
        
        clearEmployeeButton.setText("x");
        clearEmployeeButton.addActionListener(this);
        
        // The clear button only unlinks the employee; the name already copied into nameField is
        // kept.
        userDataPanel.add(clearEmployeeButton, new AbsoluteConstraints(405, 27, -1, -1));
        
        pickEmployeeButton.setText("...");
        pickEmployeeButton.addActionListener(this);
        
        userDataPanel.add(pickEmployeeButton, new AbsoluteConstraints(351, 27, -1, -1));
        
        employeeField.setEditable(false);
        userDataPanel.add(employeeField, new AbsoluteConstraints(99, 27, 252, -1));
        
        userDataPanel.add(nameField, new AbsoluteConstraints(99, 54, 252, -1));
        
        passwordHintLabel.setText("(deje en blanco para conservar el anterior)");
        userDataPanel.add(passwordHintLabel, new AbsoluteConstraints(198, 113, -1, -1));
        
        userDataPanel.add(passwordField, new AbsoluteConstraints(99, 108, 99, -1));
        
        userDataPanel.add(nickField, new AbsoluteConstraints(99, 81, 99, -1));
        
        passwordLabel.setText("Password");
        userDataPanel.add(passwordLabel, new AbsoluteConstraints(18, 108, -1, -1));
        
        nameLabel.setText("Nombre");
        userDataPanel.add(nameLabel, new AbsoluteConstraints(18, 54, -1, -1));
        
        employeeLabel.setText("Empleado");
        userDataPanel.add(employeeLabel, new AbsoluteConstraints(18, 27, -1, -1));
        
        nickLabel.setText("Nick");
        userDataPanel.add(nickLabel, new AbsoluteConstraints(18, 81, -1, -1));
        
        activeCheckBox.setText("Activo");
        activeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        activeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        userDataPanel.add(activeCheckBox, new AbsoluteConstraints(666, 18, -1, -1));
        
        mainPanel.add(userDataPanel, new AbsoluteConstraints(9, 9, 774, 144));
        
        toolbarPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 1));
        
        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        
        toolbarPanel.add(searchButton);
        
        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        
        toolbarPanel.add(deleteButton);
        
        newButton.setText("Agregar");
        newButton.addActionListener(this);
        
        toolbarPanel.add(newButton);
        
        editButton.setText("Modificar");
        editButton.addActionListener(this);
        
        toolbarPanel.add(editButton);
        
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        
        toolbarPanel.add(saveButton);
        
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        
        toolbarPanel.add(cancelButton);
        
        helpButton.setText("...");
        // The help button uses a mouse listener instead of an action listener, so that
        // mousePressed can open the popup menu at the point of the press.
        helpButton.addMouseListener(this);
        
        toolbarPanel.add(helpButton);
        
        mainPanel.add(toolbarPanel, new AbsoluteConstraints(9, 477, 774, 27));
        
        tabs.setBorder(BorderFactory.createTitledBorder(null, "Qué podrá hacer o no hacer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        permissionsPanel.setLayout(new BorderLayout());
        
        permissionButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        
        assignPermissionButton.setText("Asignar");
        assignPermissionButton.addActionListener(this);
        
        permissionButtonPanel.add(assignPermissionButton);
        
        revokePermissionButton.setText("Desasignar");
        revokePermissionButton.addActionListener(this);
        
        permissionButtonPanel.add(revokePermissionButton);
        
        permissionsPanel.add(permissionButtonPanel, BorderLayout.SOUTH);
        
        // Placeholder model; during initialize, refreshReports replaces its contents with one row
        // per permission.
        permissionsTable.setModel(new DefaultTableModel(new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Double clicks on this table toggle a permission through mouseClicked.
        permissionsTable.addMouseListener(this);
        
        permissionsScroll.setViewportView(permissionsTable);
        
        permissionsPanel.add(permissionsScroll, BorderLayout.CENTER);
        
        tabs.addTab("Permisos", permissionsPanel);
        
        exceptionsPanel.setLayout(new BorderLayout());
        
        exceptionButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        
        assignExceptionButton.setText("Asignar");
        assignExceptionButton.addActionListener(this);
        
        exceptionButtonPanel.add(assignExceptionButton);
        
        revokeExceptionButton.setText("Desasignar");
        revokeExceptionButton.addActionListener(this);
        
        exceptionButtonPanel.add(revokeExceptionButton);
        
        exceptionsPanel.add(exceptionButtonPanel, BorderLayout.SOUTH);
        
        exceptionsTable.setModel(new DefaultTableModel(new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Double clicks here toggle an exception through mouseClicked.
        exceptionsTable.addMouseListener(this);
        
        exceptionsScroll.setViewportView(exceptionsTable);
        
        exceptionsPanel.add(exceptionsScroll, BorderLayout.CENTER);
        
        tabs.addTab("Excepciones", exceptionsPanel);
        
        priceListPanel.setLayout(new AbsoluteLayout());
        
        // priceListList and stockList get no listener here; initialize attaches separate selection
        // listeners to them.
        priceListScroll.setViewportView(priceListList);
        
        priceListPanel.add(priceListScroll, new AbsoluteConstraints(27, 63, 414, 99));
        
        priceListButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        
        addPriceListButton.setText("Agregar");
        addPriceListButton.addActionListener(this);
        
        priceListButtonPanel.add(addPriceListButton);
        
        removePriceListButton.setText("Quitar");
        removePriceListButton.addActionListener(this);
        
        priceListButtonPanel.add(removePriceListButton);
        
        priceListPanel.add(priceListButtonPanel, new AbsoluteConstraints(207, 162, 243, 27));
        
        companiesLabel.setText("De cuales empresas:");
        priceListPanel.add(companiesLabel, new AbsoluteConstraints(27, 45, -1, -1));
        
        priceListRequirementLabel.setText("Además de esto, se requiere que en dichas empresas,");
        priceListPanel.add(priceListRequirementLabel, new AbsoluteConstraints(27, 198, -1, -1));
        
        priceListDefinitionLabel.setText("las listas de precios que se deseen sean definidas como accesibles.");
        priceListPanel.add(priceListDefinitionLabel, new AbsoluteConstraints(27, 216, -1, -1));
        
        priceListAccessLabel.setText("Acceso a ver Listas de Precios de otras Empresas.");
        priceListPanel.add(priceListAccessLabel, new AbsoluteConstraints(27, 18, -1, -1));
        
        priceListHintLabel.setText("Eso se hace en Opciones->Configurar Permisos->Definir Acceso a Listas de Precios...");
        priceListPanel.add(priceListHintLabel, new AbsoluteConstraints(27, 234, -1, -1));
        
        tabs.addTab("Ver L.P. ajenas", priceListPanel);
        
        lowPricePanel.setLayout(new AbsoluteLayout());
        
        lowPriceList.addListSelectionListener(this);
        
        lowPriceScroll.setViewportView(lowPriceList);
        
        lowPricePanel.add(lowPriceScroll, new AbsoluteConstraints(27, 63, 414, 117));
        
        lowPriceButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        
        addLowPriceButton.setText("Agregar");
        addLowPriceButton.addActionListener(this);
        
        lowPriceButtonPanel.add(addLowPriceButton);
        
        removeLowPriceButton.setText("Quitar");
        removeLowPriceButton.addActionListener(this);
        
        lowPriceButtonPanel.add(removeLowPriceButton);
        
        lowPricePanel.add(lowPriceButtonPanel, new AbsoluteConstraints(207, 180, 243, 27));
        
        lowPriceBranchesHintLabel.setText("Podrá hacerlo en sgtes sucursales:");
        lowPricePanel.add(lowPriceBranchesHintLabel, new AbsoluteConstraints(27, 45, -1, -1));
        
        lowPriceQuestionLabel.setText("Puede el usuario autorizar en línea a otro usuario a vender a precios \"bajos\"?");
        lowPricePanel.add(lowPriceQuestionLabel, new AbsoluteConstraints(27, 18, -1, -1));
        
        lowPriceNoteLabel.setText("Además se necesita que el usuario active la opción en parte inferior del programa.");
        lowPricePanel.add(lowPriceNoteLabel, new AbsoluteConstraints(27, 225, -1, -1));
        
        tabs.addTab("Aut.Precios Bajos", lowPricePanel);
        
        noCreditPanel.setLayout(new AbsoluteLayout());
        
        noCreditList.addListSelectionListener(this);
        
        noCreditScroll.setViewportView(noCreditList);
        
        noCreditPanel.add(noCreditScroll, new AbsoluteConstraints(27, 63, 414, 117));
        
        noCreditButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        
        addNoCreditButton.setText("Agregar");
        addNoCreditButton.addActionListener(this);
        
        noCreditButtonPanel.add(addNoCreditButton);
        
        removeNoCreditButton.setText("Quitar");
        removeNoCreditButton.addActionListener(this);
        
        noCreditButtonPanel.add(removeNoCreditButton);
        
        noCreditPanel.add(noCreditButtonPanel, new AbsoluteConstraints(207, 180, 243, 27));
        
        noCreditBranchesLabel.setText("Podrá hacerlo en sgtes sucursales:");
        noCreditPanel.add(noCreditBranchesLabel, new AbsoluteConstraints(27, 45, -1, -1));
        
        noCreditQuestionLabel.setText("Puede el usuario autorizar en línea a otro usuario a vender a cliente sin crédito?");
        noCreditPanel.add(noCreditQuestionLabel, new AbsoluteConstraints(27, 18, -1, -1));
        
        noCreditNoteLabel.setText("Además se necesita que el usuario active la opción en parte inferior del programa.");
        noCreditPanel.add(noCreditNoteLabel, new AbsoluteConstraints(27, 225, -1, -1));
        
        tabs.addTab("Aut.Venta s/Crédito", noCreditPanel);
        
        stockPanel.setLayout(new AbsoluteLayout());
        
        stockScroll.setViewportView(stockList);
        
        stockPanel.add(stockScroll, new AbsoluteConstraints(27, 63, 414, 99));
        
        stockButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        
        addStockButton.setText("Agregar");
        addStockButton.addActionListener(this);
        
        stockButtonPanel.add(addStockButton);
        
        removeStockButton.setText("Quitar");
        removeStockButton.addActionListener(this);
        
        stockButtonPanel.add(removeStockButton);
        
        stockPanel.add(stockButtonPanel, new AbsoluteConstraints(207, 162, 243, 27));
        
        stockCompaniesLabel.setText("De cuales empresas:");
        stockPanel.add(stockCompaniesLabel, new AbsoluteConstraints(27, 45, -1, -1));
        
        stockAccessLabel.setText("Acceso a ver Stock de Productos de otras Empresas.");
        stockPanel.add(stockAccessLabel, new AbsoluteConstraints(27, 18, -1, -1));
        
        stockRequirementLabel.setText("Además de esto, se requiere que en dichas empresas,");
        stockPanel.add(stockRequirementLabel, new AbsoluteConstraints(27, 198, -1, -1));
        
        stockDefinitionLabel.setText("el stock sea definido como accesible.");
        stockPanel.add(stockDefinitionLabel, new AbsoluteConstraints(27, 216, -1, -1));
        
        stockHintLabel.setText("Eso se hace en Opciones->Configurar Permisos->Definir Acceso a Informe de Stock...");
        stockPanel.add(stockHintLabel, new AbsoluteConstraints(27, 234, -1, -1));
        
        tabs.addTab("Ver Stock ajeno", stockPanel);
        
        categoryPanel.setLayout(new AbsoluteLayout());
        
        categoryHintLabel.setText("Se puede asignar una Categoría de Productos.");
        categoryPanel.add(categoryHintLabel, new AbsoluteConstraints(27, 36, -1, -1));
        
        categoryExceptionLabel.setText("Algunas excepciones la mencionan.");
        categoryPanel.add(categoryExceptionLabel, new AbsoluteConstraints(27, 54, -1, -1));
        
        categoryLabel.setText("Categoría:");
        categoryPanel.add(categoryLabel, new AbsoluteConstraints(27, 108, -1, -1));
        
        // The category field is read-only: it changes only through chooseCategory and
        // clearCategory.
        categoryField.setEditable(false);
        categoryPanel.add(categoryField, new AbsoluteConstraints(108, 108, 261, -1));
        
        chooseCategoryButton.setText("...");
        chooseCategoryButton.addActionListener(this);
        
        categoryPanel.add(chooseCategoryButton, new AbsoluteConstraints(369, 108, -1, -1));
        
        clearCategoryButton.setText("x");
        clearCategoryButton.addActionListener(this);
        
        categoryPanel.add(clearCategoryButton, new AbsoluteConstraints(423, 108, -1, -1));
        
        tabs.addTab("Categoría", categoryPanel);
        
        mainPanel.add(tabs, new AbsoluteConstraints(9, 153, 576, 315));
        
        mainTabs.addTab("Principal", mainPanel);
        
        getContentPane().add(mainTabs, new AbsoluteConstraints(0, 0, 801, 540));
        
        pack();
    }
    
    /**
     * Routes each button and popup item to its handler by comparing the event source with each
     * component; a source that matches none of them is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == removeScheduleButton)
            removeSchedule(e);
        else if (e.getSource() == addScheduleButton)
            addSchedule(e);
        else if (e.getSource() == removeWorkstationButton)
            removeWorkstation(e);
        else if (e.getSource() == addWorkstationButton)
            addWorkstation(e);
        else if (e.getSource() == clearEmployeeButton)
            clearEmployee(e);
        else if (e.getSource() == pickEmployeeButton)
            pickEmployee(e);
        else if (e.getSource() == searchButton)
            searchUser(e);
        else if (e.getSource() == deleteButton)
            deleteUser(e);
        else if (e.getSource() == newButton)
            newUser(e);
        else if (e.getSource() == editButton)
            editUser(e);
        else if (e.getSource() == saveButton)
            onSave(e);
        else if (e.getSource() == cancelButton)
            cancelEdit(e);
        else if (e.getSource() == assignPermissionButton)
            grantPermissions(e);
        else if (e.getSource() == revokePermissionButton)
            revokePermissions(e);
        else if (e.getSource() == assignExceptionButton)
            grantExceptions(e);
        else if (e.getSource() == revokeExceptionButton)
            revokeExceptions(e);
        else if (e.getSource() == addPriceListButton)
            addPriceListAccess(e);
        else if (e.getSource() == removePriceListButton)
            removePriceListAccess(e);
        else if (e.getSource() == addLowPriceButton)
            addLowPriceBranch(e);
        else if (e.getSource() == removeLowPriceButton)
            removeLowPriceBranch(e);
        else if (e.getSource() == addNoCreditButton)
            addNoCreditBranch(e);
        else if (e.getSource() == removeNoCreditButton)
            removeNoCreditBranch(e);
        else if (e.getSource() == addStockButton)
            addStockAccess(e);
        else if (e.getSource() == removeStockButton)
            removeStockAccess(e);
        else if (e.getSource() == copyPermissionsItem)
            copyPermissionsFromUser(e);
        else if (e.getSource() == copyScheduleItem)
            copySchedulesFromUser(e);
        else if (e.getSource() == exportItem)
            exportPermissionList(e);
        else if (e.getSource() == chooseCategoryButton)
            chooseCategory(e);
        else if (e.getSource() == clearCategoryButton)
            clearCategory(e);
    }

    /**
     * Only the two permission tables are routed here; the help button is handled on press instead.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == permissionsTable)
            togglePermissionCell(e);
        else if (e.getSource() == exceptionsTable)
            toggleExceptionCell(e);
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Opening the menu on press rather than on click makes it appear as soon as the button goes
     * down.
     */
    public void mousePressed(MouseEvent e)
    {
        if (e.getSource() == helpButton)
            showPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    /**
     * Only events from this dialog itself close it.
     */
    public void windowClosing(WindowEvent e)
    {
        if (e.getSource() == this)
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

    /**
     * Every branch only recomputes button states, so that the remove buttons follow the list
     * selection.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getSource() == scheduleList)
            scheduleSelectionChanged(e);
        else if (e.getSource() == workstationList)
            workstationSelectionChanged(e);
        else if (e.getSource() == lowPriceList)
            lowPriceSelectionChanged(e);
        else if (e.getSource() == noCreditList)
            noCreditSelectionChanged(e);
    }

    /**
     * Clears siono on every selected row of permissionsTable, whose row numbers equal permisos
     * indices. It then redraws the table and reselects the same rows, so the selection survives
     * the redraw and the next click acts on the same rows.
     */
    private void revokePermissions(ActionEvent evt)
    {
        int[] rows = UtilI.getSelectedRows(permissionsTable);
        for (int i = 0; i < rows.length; i++)
        {
            Permiso permission = (Permiso)permisos.get(rows[i]);
            // permission 300 stays granted to ADMIN unless it is a new user
            if ((permission.idPermiso != 300) ||
            (usuario.nick.equals("ADMIN") == false) ||
            (modo == 3))
                permission.siono = 0;
        }
        refreshReports();
        for (int i = 0; i < rows.length; i++)
        {
            permissionsTable.addRowSelectionInterval(rows[i], rows[i]);
        }
    }

    /**
     * Sets siono to 1 on every selected row, then redraws and reselects the same rows as
     * revokePermissions does; entries that are already granted stay granted.
     */
    private void grantPermissions(ActionEvent evt)
    {
        int[] rows = UtilI.getSelectedRows(permissionsTable);
        for (int i = 0; i < rows.length; i++)
        {
            ((Permiso)permisos.get(rows[i])).siono = 1;
        }
        refreshReports();
        for (int i = 0; i < rows.length; i++)
        {
            permissionsTable.addRowSelectionInterval(rows[i], rows[i]);
        }
    }

    /**
     * Unlinks the employee. Refreshing the states makes the name editable again and disables this
     * button.
     */
    private void clearEmployee(ActionEvent evt)
    {
        usuario.idEmpleado = 0;
        employeeField.setText("");
        updateButtonStates();
    }

    /**
     * Offers employees of all kinds; cancelling returns null and changes nothing. The employee's
     * name fills both the employee field and the name field, and focus moves to the nick.
     */
    private void pickEmployee(ActionEvent evt)
    {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true, Employee.KIND_ALL);
        Employee employee = dialog.getSelectedEmployee();
        if (employee == null)
            return;
        employeeField.setText(employee.name);
        nameField.setText(employee.name);
        usuario.idEmpleado = employee.id;
        updateButtonStates();
        nickField.requestFocus();
    }

    /**
     * Only the chosen user's nick is used: loadUser reloads the full record and all its lists from
     * the service, replacing the object the selection dialog returned.
     */
    private void searchUser(ActionEvent evt)
    {
        UsuarioSelectionDialog dialog = new UsuarioSelectionDialog(this, true);
        if (dialog.getSelectedUser() == null)
            return;
        usuario = dialog.getSelectedUser();
        loadUser(usuario.nick);
    }

    /**
     * Removes the selected entry; the remove button is enabled only while workstationList has a
     * selection.
     */
    private void removeWorkstation(ActionEvent evt)
    {
        estaciones.removeElementAt(workstationList.getSelectedIndex());
        workstationList.setListData(estaciones);
    }

    /**
     * Appends the entered range without comparing it to the others; overlapping ranges are refused
     * only at save time, by HoraConexion.sonConsistentes.
     */
    private void addSchedule(ActionEvent evt)
    {
        TimeRangeDialog dialog = new TimeRangeDialog(this, "Ingrese el lapso de conexión.", null);
        if (dialog.getRange() == null)
            return;
        HoraConexion range = dialog.getRange();
        horarios.add(range);
        scheduleList.setListData(horarios);
    }

    private void addWorkstation(ActionEvent evt)
    {
        WorkstationDialog2 dialog = new WorkstationDialog2(this, true);
        if (dialog.getResult() == null)
            return;
        // String concatenation turns the dialog's result object into the String stored in the
        // list.
        String workstation = "" + dialog.getResult();
        // A workstation that is already listed is ignored without a message, which keeps
        // estaciones free of duplicates.
        int i = 0;
        while (i < estaciones.size())
        {
            if (workstation.equals((String)estaciones.get(i)))
                return;
            i++;
        }
        estaciones.add(workstation);
        workstationList.setListData(estaciones);
    }

    /**
     * Removes the selected range; the remove button is enabled only while scheduleList has a
     * selection.
     */
    private void removeSchedule(ActionEvent evt)
    {
        horarios.removeElementAt(scheduleList.getSelectedIndex());
        scheduleList.setListData(horarios);
    }

    private void workstationSelectionChanged(ListSelectionEvent evt)
    {
        updateButtonStates();
    }

    private void scheduleSelectionChanged(ListSelectionEvent evt)
    {
        updateButtonStates();
    }

    /**
     * Asks for confirmation, deletes the user by nick through the service and, on success, blanks
     * the form back to search mode. On failure the error is shown and the user stays loaded.
     */
    private void deleteUser(ActionEvent evt)
    {
        if (UtilI.confirm(this, "Está seguro que desea eliminar este usuario?") == false)
            return;
        try
        {
            AppContext.AuthService.eliminar(AppContext.Session, usuario.nick);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
        loadUser(null);
        modo = 1;
        updateButtonStates();
    }

    /**
     * Rebuilds both tables from the siono flags. A granted entry shows "OK" in the first column
     * and any other entry shows an empty string, in list order; this order lets handlers map a row
     * number straight to a list index. Each column-width array adds up to 100. reportePermisos is
     * replaced on every call, so an export reflects the most recent redraw.
     */
    private void refreshReports()
    {
        Informe allData = new Informe();
        if (usuario != null)
            allData.setTitulo("Lista Permisos, usuario " + usuario.nick + " (" + usuario.nombre + ")");
        for (int i = 0; i < permisos.size(); i++)
        {
            Permiso permission = (Permiso)permisos.get(i);
            if (permission.siono == 1)
                allData.agregarComoFila(new Object[]{"OK", permission.descripcion});
            else
                allData.agregarComoFila(new Object[]{"", permission.descripcion});
        }
        allData.setTitulosColumnas(new String[]{"OK?", "Descripción"});
        int[] widths = new int[]{7, 93};
        UtilI.fillTable(permissionsTable, widths, allData);
        reportePermisos = allData;
        Informe exceptionData = new Informe("Excepciones");
        for (int i = 0; i < exceptionPermissions.size(); i++)
        {
            Permiso permiso = (Permiso)exceptionPermissions.get(i);
            if (permiso.siono == 1)
                exceptionData.agregarComoFila(new Object[]{"OK", permiso.descripcion});
            else
                exceptionData.agregarComoFila(new Object[]{"", permiso.descripcion});
        }
        exceptionData.setTitulosColumnas(new String[]{"Aplica?", "Descripción"});
        int[] exceptionWidths = new int[]{9, 91};
        UtilI.fillTable(exceptionsTable, exceptionWidths, exceptionData);
        reportePermisos.agregarInformeAnexo(exceptionData);
    }

    /**
     * Remembers the nick before any change, so that saving can find the stored user and cancelling
     * can reload it.
     */
    private void editUser(ActionEvent evt)
    {
        originalNick = nickField.getText();
        modo = 4;
        updateButtonStates();
    }

    private void newUser(ActionEvent evt)
    {
        prepareNewUser();
    }

    /**
     * Blanks the form, then switches to mode 3 and marks the new user active. The checkbox is set
     * after loadUser(null) because that call unchecks it.
     */
    private void prepareNewUser()
    {
        loadUser(null);
        modo = 3;
        updateButtonStates();
        activeCheckBox.setSelected(true);
        nameField.requestFocus();
    }
    
    private void onSave(ActionEvent evt)
    {
        saveUser();
    }

    /**
     * Validates the form, copies it into usuario, collects the granted ids, and calls agregar
     * (mode 3) or modificar (otherwise). A failed check or a service error shows a message and
     * returns with modo unchanged, so the user can correct the input. On success, usuario becomes
     * the result and the dialog returns to mode 2.
     */
    private void saveUser()
    {
        // Name and nick are rewritten with Util.formatear before validation, so the fields show
        // exactly what will be saved.
        nameField.setText(Util.formatear(nameField.getText()));
        nickField.setText(Util.formatear(nickField.getText()));
        String password = new String(passwordField.getPassword());
        if (nameField.getText().length() == 0)
        {
            UtilI.showMessage(this, "Debe indicar el nombre del usuario.");
            nameField.requestFocus();
            return;
        }
        if (nickField.getText().length() == 0)
        {
            UtilI.showMessage(this, "Debe indicar un nick.");
            nickField.requestFocus();
            return;
        }
        // A password that Util.formatear would alter is refused; unlike the name and nick, it is
        // never rewritten.
        if (password.equals(Util.formatear(password)) == false)
        {
            UtilI.showMessage(this, "El password no puede contener comillas, ni espacios al principio ni al final");
            return;
        }
        // Status, nick and name are written into usuario before the remaining checks. If a later
        // check returns, these values stay on the in-memory object, but nothing is sent to the
        // service.
        usuario.inactivo = 0;
        if (activeCheckBox.isSelected() == false)
            usuario.inactivo = 1;
        usuario.nick = nickField.getText();
        usuario.nombre = nameField.getText();
        // A new user needs at least 6 characters. When editing, a blank password is also accepted
        // and keeps the stored one. For example, "abc" is refused in both modes, while "" passes
        // only when editing.
        if (modo == 3)
        {
            if (password.length() < 6)
            {
                UtilI.showWarning(this, "Debe ingresar un password de al menos 6 caracteres.");
                return;
            }
        }
        else
        {
            if ((password.length() != 0) && (password.length() < 6))
            {
                UtilI.showWarning(this, "Debe ingresar un password de al menos 6 caracteres.");
                return;
            }
        }
        if (HoraConexion.sonConsistentes(horarios) == false)
        {
            UtilI.showWarning(this, "Debe ingresar horas de conexión que no se sobrepongan.");
            return;
        }
        // Only a typed password is checked against the literal "123456" and passed to
        // usuario.setPassword; with a blank field, the object's password stays as loaded.
        if (password.length() != 0)
        {
            if (password.equals("123456"))
            {
                UtilI.showMessage(this, "No puede usar la clave 123456, por favor indique otra.");
                return;
            }
            try
            {
                usuario.setPassword(password);
            }
            catch (Exception e)
            {
                UtilI.showError(this, e);
                return;
            }
        }
        // The nick has to pass Validador.palabraNormal; this check runs after setPassword has
        // already been applied.
        if (Validador.palabraNormal(nickField.getText()) == false)
        {
            UtilI.showMessage(this, "El nick de usuario debe contener sólo letras, números, \"-\" y \"_\"");
            return;
        }
        // Permissions and exceptions are sent as one list of Integer ids covering every entry with
        // siono 1. For example, catalogue ids 10 (granted) and 20 (not granted) plus exception 55
        // (granted) give [10, 55].
        Vector grantedIdList = new Vector();
        for (int i = 0; i < permisos.size(); i++)
        {
            Permiso permission = (Permiso)permisos.get(i);
            if (permission.siono == 1)
                grantedIdList.add(Integer.valueOf(permission.idPermiso));
        }
        for (int i = 0; i < exceptionPermissions.size(); i++)
        {
            Permiso exception = (Permiso)exceptionPermissions.get(i);
            if (exception.siono == 1)
                grantedIdList.add(Integer.valueOf(exception.idPermiso));
        }
        // Mode 3 creates the user. The other path updates the user found by originalNick, which
        // lets the nick itself be renamed.
        if (modo == 3)
        {
            try
            {
                AppContext.AuthService.agregar(AppContext.Session, usuario, grantedIdList,
                horarios, estaciones,
                accesosAListaPrecios,
                accesosAStocks,
                accesosALowPrice,
                accesosANoCreditLimit);
            }
            catch (Exception e)
            {
                UtilI.showError(this, e);
                return;
            }
        }
        else
        {
            try
            {
                AppContext.AuthService.modificar(AppContext.Session, usuario, originalNick, grantedIdList,
                horarios, estaciones,
                accesosAListaPrecios,
                accesosAStocks,
                accesosALowPrice,
                accesosANoCreditLimit);
            }
            catch (Exception e)
            {
                UtilI.showError(this, e);
                return;
            }
            // If the edited user is the one logged in, the session is updated to match. A new
            // password replaces the session's password, and the session nick takes the new
            // spelling only when it differs from the old one by letter case alone.
            if (originalNick.equalsIgnoreCase(AppContext.Session.nick))
            {
                if (password.length() != 0)
                    AppContext.Session.password = usuario.password;
                if (usuario.nick.equalsIgnoreCase(AppContext.Session.nick))
                    AppContext.Session.nick = usuario.nick;
            }
        }
        // Reached only after the service call has succeeded.
        result = usuario;
        modo = 2;
        updateButtonStates();
    }

    /**
     * Returns the last saved user as an Object, or null when nothing was saved during this
     * dialog's lifetime.
     */
    public Object getResult()
    {
        return result;
    }
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    /**
     * Discards local edits. A new-user entry returns to a blank form in mode 1, and an edit
     * reloads the stored user and its grants by originalNick. With closeWhenDone set, the final
     * state refresh closes the dialog.
     */
    private void cancelEdit(ActionEvent evt)
    {
        if (modo == 3)
        {
            loadUser(null);
            modo = 1;
        }
        else
        {
            loadUser(originalNick);
            modo = 2;
        }
        updateButtonStates();
    }

    /**
     * Same flow as revokePermissions, applied to exceptionPermissions and with no protected entry.
     */
    private void revokeExceptions(ActionEvent evt)
    {
        int[] rows = UtilI.getSelectedRows(exceptionsTable);
        for (int i = 0; i < rows.length; i++)
        {
            Permiso permission = (Permiso)exceptionPermissions.get(rows[i]);
            permission.siono = 0;
        }
        refreshReports();
        for (int i = 0; i < rows.length; i++)
        {
            exceptionsTable.addRowSelectionInterval(rows[i], rows[i]);
        }
    }

    /**
     * Same flow as grantPermissions, applied to exceptionPermissions; the selected rows are
     * reselected after the redraw.
     */
    private void grantExceptions(ActionEvent evt)
    {
        int[] rows = UtilI.getSelectedRows(exceptionsTable);
        for (int i = 0; i < rows.length; i++)
        {
            Permiso permission = (Permiso)exceptionPermissions.get(rows[i]);
            permission.siono = 1;
        }
        refreshReports();
        for (int i = 0; i < rows.length; i++)
        {
            exceptionsTable.addRowSelectionInterval(rows[i], rows[i]);
        }
    }

    /**
     * Appends the chosen company without checking for duplicates; nothing is stored until save.
     */
    private void addPriceListAccess(ActionEvent evt)
    {
        CompanySelectDialog2 dialog = new CompanySelectDialog2(this, true);
        if (dialog.getSelectedCompany() == null)
            return;
        OtraEmpresa listAccess = (OtraEmpresa)dialog.getSelectedCompany();
        accesosAListaPrecios.add(listAccess);
        priceListList.setListData(accesosAListaPrecios);
    }

    /**
     * Removes the selected row; the remove button is enabled only while the list has a selection.
     */
    private void removePriceListAccess(ActionEvent evt)
    {
        int index = priceListList.getSelectedIndex();
        accesosAListaPrecios.remove(index);
        priceListList.setListData(accesosAListaPrecios);
    }

    /**
     * Adds the chosen branch as an IntString of its id and name. A branch whose id
     * IntString.yaEsta already finds in the list is refused with a warning, so each branch appears
     * once.
     */
    private void addLowPriceBranch(ActionEvent evt)
    {
        SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
        if (dialog.obtenerSucursal() == null)
            return;
        Sucursal sucursal = (Sucursal)dialog.obtenerSucursal();
        if (IntString.yaEsta(sucursal.id, accesosALowPrice) == true)
        {
            UtilI.showWarning(this, "Ya está agregada");
            return;
        }
        IntString sucursalAccess = new IntString(sucursal.id, sucursal.nombre);
        accesosALowPrice.add(sucursalAccess);
        lowPriceList.setListData(accesosALowPrice);
        updateButtonStates();
    }

    /**
     * Removes the selected branch and refreshes states, because the remove button depends on the
     * selection.
     */
    private void removeLowPriceBranch(ActionEvent evt)
    {
        int index = lowPriceList.getSelectedIndex();
        accesosALowPrice.remove(index);
        lowPriceList.setListData(accesosALowPrice);
        updateButtonStates();
    }

    private void lowPriceSelectionChanged(ListSelectionEvent evt)
    {
        updateButtonStates();
    }

    private void noCreditSelectionChanged(ListSelectionEvent evt)
    {
        updateButtonStates();
    }

    /**
     * Same pattern as addLowPriceBranch, applied to the list of branches where sales to customers
     * without credit may be authorised.
     */
    private void addNoCreditBranch(ActionEvent evt)
    {
        SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
        if (dialog.obtenerSucursal() == null)
            return;
        Sucursal sucursal = (Sucursal)dialog.obtenerSucursal();
        if (IntString.yaEsta(sucursal.id, accesosANoCreditLimit) == true)
        {
            UtilI.showWarning(this, "Ya está agregada");
            return;
        }
        IntString sucursalAccess = new IntString(sucursal.id, sucursal.nombre);
        accesosANoCreditLimit.add(sucursalAccess);
        noCreditList.setListData(accesosANoCreditLimit);
        updateButtonStates();
    }

    /**
     * Removes the selected branch and refreshes the remove button.
     */
    private void removeNoCreditBranch(ActionEvent evt)
    {
        int index = noCreditList.getSelectedIndex();
        accesosANoCreditLimit.remove(index);
        noCreditList.setListData(accesosANoCreditLimit);
        updateButtonStates();
    }


    /**
     * Mirrors addPriceListAccess for the stock-access list, also without a duplicate check.
     */
    private void addStockAccess(ActionEvent evt)
    {
        CompanySelectDialog2 dialog = new CompanySelectDialog2(this, true);
        if (dialog.getSelectedCompany() == null)
            return;
        OtraEmpresa listAccess = (OtraEmpresa)dialog.getSelectedCompany();
        accesosAStocks.add(listAccess);
        stockList.setListData(accesosAStocks);
    }

    /**
     * Removes the selected company; the remove button needs a selection.
     */
    private void removeStockAccess(ActionEvent evt)
    {
        int index = stockList.getSelectedIndex();
        accesosAStocks.remove(index);
        stockList.setListData(accesosAStocks);
    }

    /**
     * Replaces the current marks in both tables with another user's grants. It changes only
     * memory, so the copy takes effect when the user being edited is saved; the menu item is
     * enabled only while editing.
     */
    private void copyPermissionsFromUser(ActionEvent evt)
    {
        UsuarioSelectionDialog dialog = new UsuarioSelectionDialog(this, true);
        if (dialog.getSelectedUser() == null)
            return;
        Vector grantedPermissions;
        try
        {
            grantedPermissions = AppContext.AuthService.getPermisos(AppContext.Session, dialog.getSelectedUser().nick);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
        applyGrantedPermissions(grantedPermissions);
        updateButtonStates();
    }

    /**
     * Replaces the whole schedule list with the other user's ranges instead of merging;
     * workstations and branch lists are not copied.
     */
    private void copySchedulesFromUser(ActionEvent evt)
    {
        UsuarioSelectionDialog dialog = new UsuarioSelectionDialog(this, true);
        if (dialog.getSelectedUser() == null)
            return;
        try
        {
            horarios = AppContext.AuthService.getHorasConexion(AppContext.Session, dialog.getSelectedUser().nick);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
        scheduleList.setListData(horarios);
        updateButtonStates();
    }

    /**
     * Shows the menu at the mouse position, relative to the component that was pressed.
     */
    private void showPopupMenu(MouseEvent evt)
    {
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * In mode 3 or 4, a double click flips the selected row's flag with 1 - siono, so 1 becomes 0
     * and 0 becomes 1, and then redraws. Unlike revokePermissions, the protection for permission
     * 300 reads the nick field and also applies to a new user typed as "ADMIN".
     */
    private void togglePermissionCell(MouseEvent evt)
    {
        if (evt.getClickCount() != 2)
            return;
        if ((modo != 3) && (modo != 4))
            return;
        int row = permissionsTable.getSelectedRow();
        Permiso permission = (Permiso)permisos.get(row);
        if ((permission.idPermiso == 300) && (nickField.getText().equals("ADMIN") == true))
        {
            UtilI.showMessage(this, "El usuario administrador debe contar con el permiso");
            return;
        }
        permission.siono = 1 - permission.siono;
        refreshReports();
    }

    /**
     * Double-click toggle for exceptions, allowed only while editing; no entry is protected.
     */
    private void toggleExceptionCell(MouseEvent evt)
    {
        if (evt.getClickCount() != 2)
            return;
        if ((modo != 3) && (modo != 4))
            return;
        int row = exceptionsTable.getSelectedRow();
        Permiso permission = (Permiso)exceptionPermissions.get(row);
        permission.siono = 1 - permission.siono;
        refreshReports();
    }

    /**
     * Exports reportePermisos, suggesting the file name lista_permisos.html; errors are shown
     * rather than thrown. The menu item is enabled only in mode 2.
     */
    private void exportPermissionList(ActionEvent evt)
    {
        try
        {
            reportePermisos.exportar(this, "lista_permisos.html");
        }
        catch(Exception e)
        {
            UtilI.showError(this, e);
        }
    }

    /**
     * A category node sets idCategoria and clears idSubCategoria. A subcategory node sets only
     * idSubCategoria and leaves idCategoria as it was. The field shows the text the dialog reports
     * for the selection.
     */
    private void chooseCategory(ActionEvent evt)
    {
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
        if (dialog.getSelected() == null)
            return;
        if (dialog.isCategoryNode())
        {
            Category category = (Category)dialog.getSelected();
            usuario.idCategoria = category.id;
            usuario.idSubCategoria = 0;
        }
        else
        {
            Subcategory subcategory = (Subcategory)dialog.getSelected();
            usuario.idSubCategoria = subcategory.id;
        }
        categoryField.setText(dialog.getSelectedText());
        updateButtonStates();
    }

    /**
     * Sets both ids to 0, the value that loadUser and updateButtonStates treat as no category.
     */
    private void clearCategory(ActionEvent evt)
    {
        usuario.idSubCategoria = usuario.idCategoria = 0;
        categoryField.setText("");
        updateButtonStates();
    }
    
    
    
    /**
     * Component fields; buildComponents creates all of them, so none may be used before it runs.
     */
    private JButton newButton;
    private JButton addScheduleButton;
    private JButton addPriceListButton;
    private JButton addStockButton;
    private JButton addWorkstationButton;
    private JButton addLowPriceButton;
    private JButton addNoCreditButton;
    private JButton assignPermissionButton;
    private JButton assignExceptionButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton chooseCategoryButton;
    private JButton revokePermissionButton;
    private JButton revokeExceptionButton;
    private JButton deleteButton;
    private JButton removeScheduleButton;
    private JButton removeWorkstationButton;
    private JButton pickEmployeeButton;
    private JButton saveButton;
    private JButton helpButton;
    private JButton editButton;
    private JButton clearCategoryButton;
    private JButton clearEmployeeButton;
    private JButton removePriceListButton;
    private JButton removeStockButton;
    private JButton removeLowPriceButton;
    private JButton removeNoCreditButton;
    private JCheckBox activeCheckBox;
    private JLabel nameLabel;
    private JLabel lowPriceNoteLabel;
    private JLabel noCreditBranchesLabel;
    private JLabel lowPriceQuestionLabel;
    private JLabel noCreditQuestionLabel;
    private JLabel noCreditNoteLabel;
    private JLabel stockCompaniesLabel;
    private JLabel priceListHintLabel;
    private JLabel stockRequirementLabel;
    private JLabel stockAccessLabel;
    private JLabel stockDefinitionLabel;
    private JLabel employeeLabel;
    private JLabel stockHintLabel;
    private JLabel categoryHintLabel;
    private JLabel categoryExceptionLabel;
    private JLabel categoryLabel;
    private JLabel nickLabel;
    private JLabel companiesLabel;
    private JLabel passwordLabel;
    private JLabel priceListRequirementLabel;
    private JLabel priceListDefinitionLabel;
    private JLabel priceListAccessLabel;
    private JLabel lowPriceBranchesHintLabel;
    private JPanel mainPanel;
    private JPanel scheduleButtonPanel;
    private JPanel workstationButtonPanel;
    private JPanel categoryPanel;
    private JPanel priceListButtonPanel;
    private JPanel lowPriceButtonPanel;
    private JPanel noCreditButtonPanel;
    private JPanel stockButtonPanel;
    private JPanel permissionsPanel;
    private JPanel exceptionsPanel;
    private JPanel schedulePanel;
    private JPanel workstationPanel;
    private JPanel userDataPanel;
    private JPanel toolbarPanel;
    private JPanel permissionButtonPanel;
    private JPanel exceptionButtonPanel;
    private JScrollPane scheduleScroll;
    private JScrollPane permissionsScroll;
    private JScrollPane workstationScroll;
    private JScrollPane exceptionsScroll;
    private JScrollPane priceListScroll;
    private JScrollPane lowPriceScroll;
    private JScrollPane noCreditScroll;
    private JScrollPane stockScroll;
    private JPopupMenu.Separator popupSeparator;
    /**
     * Outer tab set with a single "Principal" tab that holds all the panels.
     */
    private JTabbedPane mainTabs;
    private JLabel passwordHintLabel;
    private JList scheduleList;
    private JList priceListList;
    private JList stockList;
    private JList workstationList;
    private JList lowPriceList;
    private JList noCreditList;
    private JMenuItem copyScheduleItem;
    private JMenuItem copyPermissionsItem;
    private JMenuItem exportItem;
    private JPanel priceListPanel;
    private JPanel lowPricePanel;
    private JPanel noCreditPanel;
    private JPanel stockPanel;
    private JPopupMenu popupMenu;
    /**
     * Inner tab set for permissions, exceptions, access lists and category; in single-company
     * mode, initialize removes its price-list and stock tabs.
     */
    private JTabbedPane tabs;
    /**
     * Row i shows element i of exceptionPermissions; the exception handlers rely on that order.
     */
    private JTable exceptionsTable;
    /**
     * Row i shows element i of permisos; the grant, revoke and toggle handlers rely on that order.
     */
    private JTable permissionsTable;
    private JTextField categoryField;
    private JTextField employeeField;
    /**
     * updateButtonStates and togglePermissionCell read this field to detect the nick "ADMIN".
     */
    private JTextField nickField;
    private JTextField nameField;
    private JPasswordField passwordField;
    
}
