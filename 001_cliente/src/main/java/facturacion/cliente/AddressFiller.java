package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.Address;
import facturacion.ent.Client;
import reutil.Sucursal;

/**
 * Fills a document's address from the client: from the given branch, or from the client's main
 * address when the branch is null. The contact fields are left as they are.
 */
class AddressFiller {

    static void fill(Address a, Client c, Sucursal b) throws Exception {
        if (b != null) {
            a.street = b.direccion;
            a.communeId = b.idComuna;
            a.phone = b.fono1;
            a.branchId = b.id;
        } else {
            a.street = c.address;
            a.communeId = c.communeId;
            a.phone = c.phone1;
            a.fax = c.fax;
            a.branchId = 0;
        }
        a.address = a.street;
        a.commune = AppContext.DataAccess.getCommuneName(AppContext.Session, a.communeId);
        a.comunaName = a.commune;
    }
}
