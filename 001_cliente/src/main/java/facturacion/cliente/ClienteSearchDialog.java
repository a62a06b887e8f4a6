/*
 * A search dialog that loads records by status, filters them by the search text and records the
 * ids of the rows the user confirms. The constructor runs initialize, which builds the widgets,
 * attaches listeners and loads data; if the query fails, the dialog is disposed without being
 * shown. The Swing listener methods dispatch on the event source to private handlers. Enter in the
 * table, a double click, Aceptar, or Enter in the search field when exactly one row is shown all
 * end in confirmSelection, which stores the row ids and disposes the dialog. getSelectedItem then
 * turns the first stored id into a Concepto and caches it.
 */
package facturacion.cliente;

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
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Concepto;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ClienteSearchDialog
        extends JDialog implements

    ActionListener,
    ItemListener,
    KeyListener,
    MouseListener,
    WindowListener
{
    /**
     * If initialize reports a failed query, the dialog is disposed before it is shown, so
     * selectedIds stays empty and getSelectedItem returns null.
     */
    public ClienteSearchDialog(JDialog parent, boolean modal)
    {
        super(parent, modal);

        if(!initialize())
        {
          dispose();
          return;
        }

        updateAcceptButton();

        UtilI.showWindow(this);
    }

    /**
     * The order is required: buildUi must create the table, search field and radio buttons before
     * the listeners are attached and before loadData reads the radio state. Returns false only
     * when loadData fails.
     */
    private boolean initialize()
    {
      buildUi();

      table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));

      searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

      if(!loadData())
        return false;

      updateAcceptButton();

      searchField.requestFocus();

      return true;
    }

    /**
     * Package-visible so that SelectionChangeListener in this package can call it; Aceptar is
     * enabled exactly while the table has a selected row.
     */
    final void updateAcceptButton()
    {
      acceptButton.setEnabled(
          table.getSelectedRow() != -1);
    }

    /** @return false on error */
    private boolean loadData()
    {
      // ACTIVE is the default and covers the activeRadio case, so only the other two radios need
      // checks. If the query throws, the error is shown, false is returned, and queryResult and
      // the table keep their previous contents.
      int status = facturacion.ent.DocumentTypes.ACTIVE;
      if(inactiveRadio.isSelected())
        status = facturacion.ent.DocumentTypes.INACTIVE;
      else if(bothRadio.isSelected())
        status = facturacion.ent.DocumentTypes.ALL;

      try
      {
        queryResult = AppContext.DataAccess.queryByStatus(AppContext.Session, status);
      }
      catch (Exception e)
      {
        UtilI.showError(this, e);
        return false;
      }

      populateTable();
      return true;
    }

    /**
     * Rebuilds tableModel from scratch from queryResult on every call, so it must only run after
     * loadData has set queryResult. Each call also applies the current search text.
     */
    final void populateTable()
    {
        String columns[] = {
        	"Nombre",
        	"Observaci\u00f3n"
          };

        tableModel = new Informe(columns);

        String query = null;
        // The text is read through the field's document; if that read throws, the error is shown
        // and the previous tableModel stays in place.
        try { query = searchField.getDocument().getText(0, searchField.getDocument().getLength()); }
        catch(Exception ex) { UtilI.showError(this, ex); return; }
        // Only the query is passed through Util.formatear and then Util.formatearMay; the row text
        // built below goes to Util.matches as it is.
        query = Util.formatearMay(Util.formatear(query));

        for(int i = 0; i < queryResult.size(); ++i)
        {
          boolean selected = false;

          // String concatenation turns a null cell into the text "null" rather than failing.
          String code = ""+queryResult.get(i, 0);
          String desc = ""+queryResult.get(i, 1);
          
          // Both columns are joined with a space and tested as one string, so the query is checked
          // against the code and the description together.
          if(Util.matches(query, code + " " + desc))
            selected = true;

          if(!selected)
            continue;

          Vector row = new Vector();
          row.add(code);
          row.add(desc);
          // The third cell holds the row's id. pasarAExtra(2, "id") after the loop acts on that
          // column index, and confirmSelection reads the id back with getExtra(iRow, "id").
          row.add(queryResult.getExtra(i, "id"));

          tableModel.agregarFila(row);
        }

        tableModel.pasarAExtra(2, "id");

        // There is one value per visible column, in the order Nombre then Observación, and both
        // are passed to UtilI.fillTable with the table and the new model.
        int quantityCasts[] = { 30, 70 };
        UtilI.fillTable(table, quantityCasts, tableModel);
    }

    /** Builds the dialog components. */
    private void buildUi()
    {
        statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        selectLabel = new JLabel();
        searchField = new JTextField();
        searchLabel = new JLabel();
        filterPanel = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();
        tableScroll = new JScrollPane();
        table = new JTable();
        newButton = new JButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Estado");
        addWindowListener(this);
        // AbsoluteConstraints take x, y, width and height; -1 means the component's preferred
        // size.
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        selectLabel.setText("o seleccione de la lista :");
        mainPanel.add(selectLabel, new AbsoluteConstraints(18, 54, -1, -1));

        // Enter in the field reaches onSearchAction through actionPerformed, and the down arrow
        // reaches onSearchDownKey through keyPressed.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por parte(s) del nombre :");
        mainPanel.add(searchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeRadio);
        // The radio is selected before its item listener is added, so building the UI triggers no
        // data load.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        filterPanel.add(radioPanel);

        mainPanel.add(filterPanel, new AbsoluteConstraints(126, 432, 351, -1));

        // This empty three-column model is what the table holds until populateTable hands
        // UtilI.fillTable its two-column Informe.
        table.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "C\u00f3digo", "Descripci\u00f3n", "Stock"
            }
        ));
        table.addMouseListener(this);
        table.addKeyListener(this);
        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, new AbsoluteConstraints(18, 72, 450, 360));

        newButton.setText("Agregar Nuevo");
        newButton.addActionListener(this);
        mainPanel.add(newButton, new AbsoluteConstraints(18, 468, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(224, 468, 252, 36));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 486, 504));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      if(e.getSource() == searchField)
        onSearchAction(e);
      else if(e.getSource() == newButton)
        onAddNew(e);
      else if(e.getSource() == acceptButton)
        onAccept(e);
      else if(e.getSource() == cancelButton)
        onCancel(e);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

      // Item events fire on both selection and deselection of a radio, so switching radios reaches
      // two handlers. Each handler ignores the deselection, so the data is loaded once.
      if(e.getSource() == activeRadio)
        onActiveSelected(e);
      else if(e.getSource() == inactiveRadio)
        onInactiveSelected(e);
      else if(e.getSource() == bothRadio)
        onBothSelected(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {

      // The search field reacts to the down arrow and the table reacts to Enter.
      if(e.getSource() == searchField)
        onSearchDownKey(e);
      else if(e.getSource() == table)
        onTableEnterKey(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      if(e.getSource() == table)
        onTableDoubleClick(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
      // The title-bar close ends in the same hide-and-dispose path as Cancelar, leaving
      // selectedIds untouched.
      if(e.getSource() == this)
        onClose(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /** Accept the current selection. */
    private void confirmSelection()
    {
      // If nothing is selected the method returns and the dialog stays open.
      int selectedTableRows[] = UtilI.getSelectedRows(table);
      if(
          (selectedTableRows == null) ||
          (selectedTableRows.length == 0))
      {
        return;
      }

      for(int iSel = 0; iSel < selectedTableRows.length; ++iSel)
      {
        int iRow = selectedTableRows[iSel];
        // View row indexes are used directly as tableModel rows, so this relies on the table
        // showing the model's rows in their original order.
        selectedIds.add(tableModel.getExtra(iRow, "id"));
      }

      // close the dialog
      setVisible(false);
      dispose();
    }

    private void onTableEnterKey(KeyEvent e)
    {
      // Enter confirms only while a row is selected; other keys, or Enter with no selection, do
      // nothing.
      if(!
          (
            (e.getKeyCode() == KeyEvent.VK_ENTER) &&
            (table.getSelectedRow() != -1)
          )
        )
      {
        return;
      }

      confirmSelection();
    }

    private void onTableDoubleClick(MouseEvent e)
    {
      // Only the second click of a double click confirms; single clicks only change the selection,
      // which SelectionChangeListener reports to the Aceptar button.
      if(e.getClickCount() != 2)
        return;

      if(table.getSelectedRow() == -1)
        return;

      confirmSelection();
    }

    private void onBothSelected(ItemEvent e)
    {
      // Deselection events are ignored. loadData's result is not checked here, so after a failed
      // query the table keeps its previous rows.
      if(!bothRadio.isSelected())
        return;

      loadData();
      updateAcceptButton();
      searchField.requestFocus();
    }

    private void onInactiveSelected(ItemEvent e)
    {
      if(!inactiveRadio.isSelected())
      // ignore deselection
        return;

      loadData();
      updateAcceptButton();
      searchField.requestFocus();
    }

    private void onActiveSelected(ItemEvent e)
    {
      if(!activeRadio.isSelected())
      // ignore deselection
        return;

      loadData();
      updateAcceptButton();
      searchField.requestFocus();
    }

    private void onSearchDownKey(KeyEvent e)
    {
      if(!(
          (e.getKeyCode() == KeyEvent.VK_DOWN)))
        return;

      int quantity = table.getSelectedRow();

      // Example with 5 rows: no selection selects row 0, row 2 moves to row 3, and row 4 (the
      // last) stays. Focus moves to the table in every case once the down arrow is pressed.
      if(quantity == -1)
      {
        // Nothing selected. Select first.
        if(tableModel.size() > 0)
          table.setRowSelectionInterval(0, 0);
      }
      else if(quantity < (tableModel.size() - 1))
      {
        table.setRowSelectionInterval(quantity + 1, quantity + 1);
      }
      table.requestFocus();
    }

    private void onSearchAction(ActionEvent e)
    {
      // The field text is normalised through Util.formatear and written back before the checks.
      searchField.setText(Util.formatear(searchField.getText()));

      if(searchField.getText().length() == 0)
        return;

      // A quick pick happens only when the filter leaves exactly one row; with 0 or 3 rows shown,
      // Enter does nothing.
      if(tableModel.size() != 1)
        return;

      table.setRowSelectionInterval(0, 0);

      confirmSelection();
    }

    private void onAccept(ActionEvent e)
    {
      confirmSelection();
    }

    private void onCancel(ActionEvent e)
    {
      setVisible(false);
      dispose();
    }

    /**
     * Results are cached. Example: with selectedIds holding 42 and nothing loaded, record 42 is
     * fetched and stored in loadedItems, and later calls return it without a query.
     */
    public Concepto getSelectedItem()
    {
      if(loadedItems.size() > 0)
      // Item was already loaded. Just return it.
        return (Concepto) loadedItems.get(0);

      if(selectedIds.size() == 0)
        return null;

        Concepto selectedItem;
      try
      {
        // Only the first stored id is used, and it must be an Integer, because of the cast.
        selectedItem = AppContext.DataAccess.getPaymentListStatus(AppContext.Session, (Integer) selectedIds.get(0));
      }
      catch (Exception e)
      {
        // On a query error the id is kept, so a later call tries the fetch again.
        UtilI.showError(this, e);
        return null;
      }

      if(selectedItem != null)
        // cache the loaded item
        loadedItems.add(selectedItem);
      else
        // not found: forget the id
        selectedIds.clear();

      return selectedItem;
    }

    private void onClose(WindowEvent e) {
      setVisible(false);
      dispose();
    }

    private void onAddNew(ActionEvent e)
    {
      // Opens PaymentListStatusDialog with arguments (this, true, -1, true). A null result means
      // nothing was created and this dialog stays open.
      PaymentListStatusDialog newClientDialog = new PaymentListStatusDialog(this, true, -1, true);
      if(newClientDialog.getResult() == null)
        return;

      // The new record's id is stored like a confirmed row, so getSelectedItem fetches it after
      // this dialog closes.
      selectedIds.add(((Concepto) newClientDialog.getResult()).id);

      setVisible(false);
      dispose();
    }

    // data :

    private Vector loadedItems = new Vector();
    /**
     * Ids appended in confirmation order; getSelectedItem uses only the first.
     */
    private Vector selectedIds = new Vector();
    /**
     * The last rows fetched by loadData; it is null until a query succeeds, and populateTable only
     * reads it.
     */
    private Informe queryResult = null;
    /**
     * The filtered rows currently shown; its row indexes match the table's rows and hold each
     * row's id under "id".
     */
    private Informe tableModel = null;

    // Variables declaration - do not modify
    private JButton acceptButton;
    private JButton newButton;
    private JButton cancelButton;
    private ButtonGroup statusGroup;
    private JLabel searchLabel;
    private JLabel selectLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane tableScroll;
    private JPanel radioPanel;
    private JPanel filterPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable table;
    private JTextField searchField;
    // End of variables declaration
}
