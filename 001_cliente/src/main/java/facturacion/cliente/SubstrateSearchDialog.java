package facturacion.cliente;

import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;

/** The search of ItemSearchDialog over the substrates; getSelected is the chosen SubstrateOption, or null. */
public class SubstrateSearchDialog extends ItemSearchDialog {

    public SubstrateSearchDialog(JDialog parent, boolean modal) {
        super(parent, modal, "Seleccione Sustrato");
    }

    Vector load() throws Exception {
        return AppContext.CatalogService.listSubstrates(AppContext.Session);
    }

    public Object getSelected() {
        return getSelectedItem();
    }
}
