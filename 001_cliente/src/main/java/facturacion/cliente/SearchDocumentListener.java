/*
 * Turns a search field's document events into a call of one no-argument method on the dialog that
 * owns the field, the method being chosen by the constructor overload that matches the owner's
 * type. The overload is resolved at compile time from the argument's declared type, and the method
 * reference binds that exact owner instance. Supporting another dialog means adding an overload
 * here that names its method.
 */
package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to a window's search field: on every text change, including attribute changes, it runs
 * the owner's own search step (refiltering the loaded rows, or reading the text for its polling
 * search).
 */
class SearchDocumentListener implements DocumentListener {
    /**
     * Bound once in the constructor and never changed; the three callbacks ignore the event
     * itself, so the owner rereads whatever text it needs.
     */
    private final Runnable onChange;

    /**
     * fillTable filters the already loaded queryRows, so typing rebuilds the table on each edit
     * without a new listPrintProfiles query.
     */
    SearchDocumentListener(ProfileSelectionDialog owner) { onChange = owner::fillTable; }
    /**
     * Each overload needs its named method to be reachable from this package and to take no
     * arguments; any return value is dropped by the Runnable adaptation.
     */
    SearchDocumentListener(VehicleSelectDialog owner) { onChange = owner::search; }
    SearchDocumentListener(WarehouseSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(ServiceSearchDialog owner) { onChange = owner::filterTable; }
    SearchDocumentListener(ServiceLookupDialog owner) { onChange = owner::fillResults; }
    SearchDocumentListener(ProductLookupDialog owner) { onChange = owner::fillResults; }
    SearchDocumentListener(WorkstationDialog2 owner) { onChange = owner::refreshTable; }
    SearchDocumentListener(ChartAccountDialog owner) { onChange = owner::filterRows; }
    SearchDocumentListener(ClienteSelectorDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(ClientSelectDialog owner) { onChange = owner::readSearchText; }
    SearchDocumentListener(ProductSearchDialog owner) { onChange = owner::updateSearchText; }
    SearchDocumentListener(ProductPickerDialog owner) { onChange = owner::readSearchText; }
    SearchDocumentListener(CompanySelectDialog2 owner) { onChange = owner::filterCompanies; }
    SearchDocumentListener(ValorCaracteristicaDialog owner) { onChange = owner::llenarTabla; }
    SearchDocumentListener(ClienteSearchDialog owner) { onChange = owner::populateTable; }
    SearchDocumentListener(PurchaseBookDialog owner) { onChange = owner::onSearchChanged; }
    SearchDocumentListener(DieDialog owner) { onChange = owner::filterDies; }
    SearchDocumentListener(SeleccionRecibidorDialog owner) { onChange = owner::filterTable; }
    SearchDocumentListener(CustomerGroupPickerDialog owner) { onChange = owner::filterRows; }
    SearchDocumentListener(DocumentSearchDialog owner) { onChange = owner::fillResultTable; }
    SearchDocumentListener(SelectWorkOrderDialog owner) { onChange = owner::applyFilters; }
    SearchDocumentListener(CategorySearchDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(BaseSearchDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(AuthorizerPickerAltDialog owner) { onChange = owner::refreshTable; }
    SearchDocumentListener(AuthorizerPickerDialog owner) { onChange = owner::refreshTable; }
    SearchDocumentListener(BatchExpiryDialog owner) { onChange = owner::applyFilter; }
    SearchDocumentListener(SeleccionClienteDialog owner) { onChange = owner::llenarTabla; }
    SearchDocumentListener(LibroPicker owner) { onChange = owner::filtrarLibros; }
    SearchDocumentListener(SeleccionSucursalDialog owner) { onChange = owner::llenarTabla; }
    SearchDocumentListener(CharacteristicDialog2 owner) { onChange = owner::fillTable; }
    SearchDocumentListener(ClientSearchDialog owner) { onChange = owner::filterTable; }
    SearchDocumentListener(ClientSelectDialog2 owner) { onChange = owner::loadClients; }
    SearchDocumentListener(ClientSelectDialog3 owner) { onChange = owner::fillTable; }
    SearchDocumentListener(CommuneSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(CompanySelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(ConceptSelectDialog owner) { onChange = owner::filterTable; }
    SearchDocumentListener(ClientContactSelectDialog owner) { onChange = owner::filterContacts; }
    SearchDocumentListener(ContactSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(ContactSelectDialog2 owner) { onChange = owner::refreshTable; }
    SearchDocumentListener(ContactSelectionDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(CostCenterDialog2 owner) { onChange = owner::fillTable; }
    SearchDocumentListener(CreditNoteSelectDialogAlt owner) { onChange = owner::refreshTable; }
    SearchDocumentListener(CreditNoteSelectDialog owner) { onChange = owner::refreshTable; }
    SearchDocumentListener(CylinderDialog2 owner) { onChange = owner::fillTable; }
    SearchDocumentListener(SelectDeliveryPlaceDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(EmailSelectDialog owner) { onChange = owner::refreshResults; }
    SearchDocumentListener(EmployeeSelectDialog owner) { onChange = owner::readSearchText; }
    SearchDocumentListener(EquipmentSelectDialog owner) { onChange = owner::search; }
    SearchDocumentListener(ExpenseTypeDialog2 owner) { onChange = owner::filterTable; }
    SearchDocumentListener(ProductClassificationDialog owner) { onChange = owner::filterProducts; }
    SearchDocumentListener(ProductLineDialog owner) { onChange = owner::updateDiscountFromQuantity; }
    SearchDocumentListener(GuideSearchDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(InsuranceSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(SeleccionLibroCompra owner) { onChange = owner::buscar; }
    SearchDocumentListener(SeleccionGuiaDespacho owner) { onChange = owner::buscar; }
    SearchDocumentListener(SeleccionLibroVenta owner) { onChange = owner::buscar; }
    SearchDocumentListener(MandanteSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(MarcaSelectionDialog owner) { onChange = owner::filterTable; }
    SearchDocumentListener(ModelSelectionDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(SalesNoteSelectDialog owner) { onChange = owner::applyFilters; }
    SearchDocumentListener(ObservationTypeDialog2 owner) { onChange = owner::filterTable; }
    SearchDocumentListener(PaymentTermSearchDialog owner) { onChange = owner::filterTable; }
    SearchDocumentListener(PortSelectDialog owner) { onChange = owner::readSearchText; }
    SearchDocumentListener(PurchaseReasonDialog owner) { onChange = owner::filterTable; }
    SearchDocumentListener(RecipientPickerDialog owner) { onChange = owner::refreshTable; }
    SearchDocumentListener(RetentionSelectDialog owner) { onChange = owner::refreshList; }
    SearchDocumentListener(RoomPickerDialog owner) { onChange = owner::filterRooms; }
    SearchDocumentListener(SalesChannelDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(VehicleSelectDialogSimple owner) { onChange = owner::search; }
    SearchDocumentListener(ProductClassificationDialog2 owner) { onChange = owner::filterProducts; }
    SearchDocumentListener(AddressSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(SectorSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(SeleccionPrensaDialog owner) { onChange = owner::llenarTabla; }
    SearchDocumentListener(SellerSelectionDialog owner) { onChange = owner::filterSellers; }
    SearchDocumentListener(ShippingAddressDialog owner) { onChange = owner::applyFilter; }
    SearchDocumentListener(SelectStorekeeperDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(SupplierSelectDialog owner) { onChange = owner::filterTable; }
    SearchDocumentListener(TaxSelectDialog owner) { onChange = owner::reloadTaxes; }
    SearchDocumentListener(TaxSelectDialog2 owner) { onChange = owner::loadTaxes; }
    SearchDocumentListener(ToolSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(SelectWarehouseDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(BankSelectDialog owner) { onChange = owner::fillTable; }
    SearchDocumentListener(CountryDialog2 owner) { onChange = owner::loadCountries; }

    // Refilter the table whenever the search text changes
    public void insertUpdate(DocumentEvent event) {
        // Each insertion, whether one typed character or a whole paste, triggers one full run.
        onChange.run();
    }

    public void removeUpdate(DocumentEvent event) {
        // Replacing the field's text with setText fires a removal and then an insertion, so the
        // owner's step runs twice, the first time on an empty field.
        onChange.run();
    }

    public void changedUpdate(DocumentEvent event) {
        // The owner's step must not edit this same document, because Swing rejects a mutation made
        // from inside a document notification.
        onChange.run();
    }

}
