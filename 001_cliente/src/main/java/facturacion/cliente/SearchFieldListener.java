package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to a picker's search field: on every change of the text it runs the owner's own
 * search step (reading the text for its polling search, or refiltering the loaded rows).
 */
class SearchFieldListener implements DocumentListener {
    private final Runnable onChange;

    SearchFieldListener(ClientSelectDialog owner) { onChange = owner::readSearchText; }
    SearchFieldListener(ProductSearchDialog owner) { onChange = owner::updateSearchText; }
    SearchFieldListener(ProductPickerDialog owner) { onChange = owner::readSearchText; }
    SearchFieldListener(CompanySelectDialog2 owner) { onChange = owner::filterCompanies; }
    SearchFieldListener(ValorCaracteristicaDialog owner) { onChange = owner::llenarTabla; }
    SearchFieldListener(ClienteSearchDialog owner) { onChange = owner::populateTable; }
    SearchFieldListener(PurchaseBookDialog owner) { onChange = owner::onSearchChanged; }
    SearchFieldListener(DieDialog owner) { onChange = owner::filterDies; }
    SearchFieldListener(SeleccionRecibidorDialog owner) { onChange = owner::filterTable; }
    SearchFieldListener(CustomerGroupPickerDialog owner) { onChange = owner::filterRows; }
    SearchFieldListener(DocumentSearchDialog owner) { onChange = owner::fillResultTable; }
    SearchFieldListener(SelectWorkOrderDialog owner) { onChange = owner::applyFilters; }
    SearchFieldListener(CategorySearchDialog owner) { onChange = owner::fillTable; }
    SearchFieldListener(BaseSearchDialog owner) { onChange = owner::fillTable; }

    public void insertUpdate(DocumentEvent e) { onChange.run(); }

    public void removeUpdate(DocumentEvent e) { onChange.run(); }

    public void changedUpdate(DocumentEvent e) { onChange.run(); }
}
