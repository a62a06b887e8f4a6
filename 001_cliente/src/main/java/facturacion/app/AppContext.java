package facturacion.app;

import java.lang.reflect.Field;

/**
 * The client's global holder: the session that every server method takes, the company, the remote
 * services and the company's settings. StartupLoader calls initialize before connecting; the
 * connection fills the session, the company and the services, then loadSettings reads the settings.
 */
public class AppContext
{
    /** The logged user, passed first to every server method. */
    public static reutil.Usuario Session;
    /** The company the user logged into. */
    public static reutil.Empresa Company;
    /** The logged user's warehouse keeper record, when the user keeps a warehouse. */
    public static facturacion.ent.Storekeeper currentUser;

    public static DataAccessI DataAccess;
    public static CatalogServiceI CatalogService;
    public static ReportServiceI ReportService;
    /** The server's "Usuario" object: users, permissions, logos and backups. */
    public static reutil.UsuarioI AuthService;

    /** Site where a printed electronic document can be verified. */
    public static String verificationSite = "www.sii.cl";

    /** True once loadSettings has read the settings from the server. */
    public static boolean connected;

    /** Settings: each is the company option of the same name on the server (1 is on). */
    public static boolean
    PortalMipyme, PricesWithVat, accountsEnabled, altBoletaPreview, autoPricing,
    bookSketchEnabled, booksEnabled, canAnnul, canViewSii, cashOptionEnabled, catalogEnabled,
    chequesIncluded, claimsEnabled, contactosHabilitados, courierMode, customPrinter,
    detailEnabled, directPrinting, dispatchEnabled, dispatchOrdersEnabled, electronicInvoicing,
    electronicSending, electronicSinglePage, emailDteEnabled, esGerente, exportEnabled, extendedMode,
    extraMarginEnabled, extraValueEnabled, factoringEnabled, fechaOcRequerida,
    fundsEnabled, guiaPrinterEnabled, guidesEnabled, hideAccountingPeriod, hideBankPayments,
    hideClientSelection, hideDeliveryData, hideDeliveryPlace, hideDispatch, hideDriverVehicle,
    hidePriceLists, hideReceptionData, hideServiceButton, hideServices, isDirectPrinting,
    isExternalDte, limitedReportAccess, localPrinting, lotsEnabled, mergeEqualLines,
    minimalCustomerData, movementGuideEnabled, multiCompany, negativeStockEnabled,
    noElectronicExportNotes, noteRemarks, observationsEnabled, onlineValidation, periodsEnabled,
    posMode, priceListsEnabled, priceMode, printModeEnabled, printThreeCopies,
    printTwoCopies, productionOrdersEnabled, quantityPricesEnabled, rawMaterialsEnabled, readEnabled,
    readOnly, referencesEnabled, remotePrinting, restrictPaymentTypes, restrictedMode, rutRequired,
    secondaryPermissionEnabled, sellerLogin, sendsToClients, serialsEnabled, servicesEnabled,
    settlementEnabled, showCosts, showDteLogos, showHidden, showMargins,
    showPrices, simplifiedMode, singleBranch, singleSection, skipNoteComments,
    storedPdfEnabled, ticketsEnabled, useExtraTaxes, userIsSeller, vouchersEnabled, warehousesEnabled,
    workOrdersEnabled;

    /** Drops the session, the company, the services and the settings of an earlier start. */
    public static void initialize()
    {
        try {
            for (Field f : AppContext.class.getFields())
                if (f.getType() == boolean.class)
                    f.setBoolean(null, false);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Session = null;
        Company = null;
        currentUser = null;
        DataAccess = null;
        CatalogService = null;
        ReportService = null;
        AuthService = null;
    }

    /** Reads every setting from the company's options, and the company's data; called once the services are connected. */
    public static void loadSettings() throws Exception
    {
        for (Field f : AppContext.class.getFields())
            if (f.getType() == boolean.class && !f.getName().equals("connected"))
                f.setBoolean(null, CatalogService.getIntOption(Session, f.getName()) == 1);
        // Whether to ask before printing a document the SII hasn't received (the windows read it under three names).
        facturacion.ent.DocumentTypes.askBeforePrint = facturacion.ent.DocumentTypes.preguntarImpresion = facturacion.ent.DocumentTypes.askUnreceivedPrint =
            CatalogService.getIntOption(Session, "askBeforePrint");
        facturacion.ent.DocumentTypes.loadCompany();
        facturacion.ent.DocumentTypes.loadPaymentRules(); // Emisión de Boleta and Gasto open the cheque and vale vista windows without loading them
        facturacion.ent.DocumentTypes.honorariosRate = CatalogService.getHonorariosRate(Session);
        facturacion.ent.DocumentTypes.parametros = DataAccess.leerParametros(Session); // the guide windows read it before any window sets it
        connected = true;
    }

    /** Whether the company has the module of the given code. */
    public static boolean isModuleEnabled(int code)
    {
        try {
            return CatalogService.getIntOption(Session, "modulo" + code) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the session's user again from the server; false when the server no longer has it. */
    public static boolean checkSession()
    {
        try {
            reutil.Usuario u = AuthService.getPorUsuario(Session);
            if (u == null)
                return false;
            Session = u;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
