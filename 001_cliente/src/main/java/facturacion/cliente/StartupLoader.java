package facturacion.cliente;

import java.awt.Window;

import reutil.UtilI;

/**
 * Startup in two steps: construct connects and loads caches and catalogs, then finished reads
 * Programa.loaded to choose between exiting and enabling the main window.
 */
class StartupLoader extends reutil.SwingWorkerMio
{
    final Programa owner;

    StartupLoader( Programa owner )
    {
        this.owner = owner;
    }

    public Object construct()
    {
        facturacion.app.AppContext.initialize();

        // The printed timestamps mark when each startup stage finishes.
        System.out.println( "3: " + System.currentTimeMillis() );

        try {
            owner.connect();
        } catch( Exception e ) {
            // A failed connection sets loaded to true and returns null, so finished closes
            // the window and ends the process with status 0.
            Programa.loaded = true;
            // A CException goes through showError( Component, Exception ); any other exception is
            // shown as a plain error message.
            if( e instanceof reutil.CException )
                UtilI.showError( owner.parent, e );
            else
                UtilI.showError( (Window) owner.parent,
                    "Error fatal local :" + e.getMessage() );
            return null;
        }
        System.out.println( "4: " + System.currentTimeMillis() );

        Programa.initCaches();
        System.out.println( "5: " + System.currentTimeMillis() );
        try
        {
            // A catalog failure is printed and shown, and sets loaded to true so finished
            // exits instead of enabling the main window.
            owner.catalogs = new facturacion.app.Catalogs();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            Programa.loaded = true;
            UtilI.showError( (Window) owner.parent,
                "Error fatal local :" + e.getMessage() );
        }

        System.out.println( "6: " + System.currentTimeMillis() );
        return null;
    }

    public void finished()
    {
        // loaded is true after a connection or catalog error in construct, and then the application exits
        // instead of opening.
        if( Programa.loaded ) {
            owner.setVisible( false );
            owner.dispose();
            System.exit( 0 );
        } else {
            owner.lblDiscount.setText(facturacion.ent.DocumentTypes.currentBranch.headerText);
            owner.companyLabel2.setText( facturacion.app.AppContext.Company.nombre );
            owner.refreshCompanyLabel();
            owner.lblSubtotal.setText(facturacion.ent.DocumentTypes.currentBranch.name);
            // With no branch set, the label falls back to CASA MATRIZ.
            if( facturacion.ent.DocumentTypes.branch != null )
                owner.companyLabel3.setText(facturacion.ent.DocumentTypes.branch.title);
            else
                owner.companyLabel3.setText( "CASA MATRIZ" );
            // The session id is copied so reports use the same session as this client.
            reutil.Informe.sessionId = facturacion.app.AppContext.Session.nick;
            owner.toolBar.setVisible( true );
            owner.miInvoices.setEnabled( true );
            owner.miCreditNotes.setEnabled( true );
            owner.miDebitNotes.setEnabled( true );
            owner.miDispatchGuides.setEnabled( true );
            owner.miQuotes.setEnabled( true );
            owner.miSalesOrders.setEnabled( true );
            owner.miPurchases.setEnabled( true );
            owner.miCustomers.setEnabled( true );
            owner.miSuppliers.setEnabled( true );
            owner.miProducts.setEnabled( true );
            owner.miPriceLists.setEnabled( true );
            owner.miStock.setEnabled( true );
            owner.miStockTransfers.setEnabled( true );
            owner.miWarehouses.setEnabled( true );
            owner.miBranches.setEnabled( true );
            owner.miUsers.setEnabled( true );
            owner.miReports.setEnabled( true );
            owner.miSalesBook.setEnabled( true );
            owner.miPurchaseBook.setEnabled( true );
            owner.miFolios.setEnabled( true );
            owner.miCertificates.setEnabled( true );
            owner.miBackup.setEnabled( true );
            owner.miRestore.setEnabled( true );
            owner.miPayments.setEnabled( true );
            owner.miCollections.setEnabled( true );
            owner.miCashRegister.setEnabled( true );
            owner.miSettings.setEnabled( true );
            owner.miCompany.setEnabled( true );
            owner.miTaxes.setEnabled( true );
            owner.miExport.setEnabled( true );
            owner.miImport.setEnabled( true );
            owner.cbPaid.setEnabled( true );
            owner.cbActive.setEnabled( true );
            // The visible filter is forced on only when hidden records are not to be shown.
            if( !facturacion.app.AppContext.showHidden )
                owner.cbVisible.setSelected( true );
            if( owner.closing )
                new GuiaDespachoListDialog(owner.parent, false, true);
            owner.configDialog = new SolicitudesVentaDialog(owner.parent, false);
            owner.preciosBajos = new SolicitudesPreciosBajosDialog(owner.parent, false);
			owner.updateSendButtons();
			owner.updateMenuVisibility();
            if( facturacion.app.AppContext.posMode )
            {
            }
        }
    }
}
