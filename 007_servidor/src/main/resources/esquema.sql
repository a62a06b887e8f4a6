-- Esquema de la base de datos de una empresa (H2). Servidor lo ejecuta al crear una empresa nueva.
-- Tablas y columnas como las nombra reutil (Aut, SCon, LogSQL, CacheEmpresa, Cacheado) y Servidor.

CREATE TABLE Empresa(Rut VARCHAR(20) PRIMARY KEY, Nombre VARCHAR(100) NOT NULL, PrimeraClave VARCHAR(50) DEFAULT '' NOT NULL, ExigirPrimeraClave INT DEFAULT 0 NOT NULL);

-- Usuarios: Aut lee Nick y Password (encriptado como reutil.Usuario.getPasswordEncriptado).
CREATE TABLE Usuario(Nick VARCHAR(30) PRIMARY KEY, Password VARCHAR(30) NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  IdEmpleado INT DEFAULT 0 NOT NULL, IdCategoria INT DEFAULT 0 NOT NULL, IdSubCategoria INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL,
  EmailAutEnLinea VARCHAR(100) DEFAULT '' NOT NULL, ClavePB VARCHAR(50));
CREATE TABLE Valores(verificarEstacion INT DEFAULT 0 NOT NULL, verificarHorario INT DEFAULT 0 NOT NULL);
INSERT INTO Valores(verificarEstacion, verificarHorario) VALUES(0, 0);
CREATE TABLE Permiso(Id INT PRIMARY KEY, Descripcion VARCHAR(200) NOT NULL);
INSERT INTO Permiso(Id, Descripcion) VALUES(300, 'Administrar usuarios, permisos, opciones y respaldos');
CREATE TABLE AsignacionPermiso(IdUsuario VARCHAR(30) NOT NULL, IdPermiso INT NOT NULL, PRIMARY KEY(IdUsuario, IdPermiso));
CREATE TABLE PC(Id INT PRIMARY KEY, Nombre VARCHAR(50) NOT NULL, IP VARCHAR(50) NOT NULL);
CREATE TABLE PCConexion(IdUsuario VARCHAR(30) NOT NULL, IdPC INT NOT NULL, PRIMARY KEY(IdUsuario, IdPC));
-- Dia: 0=lunes .. 6=domingo (UtilFechas.diaSemana); HoraIni y HoraFin como Hora.getSQL() (hhmmss).
CREATE TABLE HoraConexion(IdUsuario VARCHAR(30) NOT NULL, Dia INT NOT NULL, HoraIni INT NOT NULL, HoraFin INT NOT NULL);
CREATE TABLE OtraEmpresa(Id INT PRIMARY KEY, Rut VARCHAR(20) NOT NULL, Nombre VARCHAR(100) NOT NULL);
CREATE TABLE AccesoListaPreciosOE(IdUsuario VARCHAR(30) NOT NULL, IdOtraEmpresa INT NOT NULL, PRIMARY KEY(IdUsuario, IdOtraEmpresa));
CREATE TABLE AccesoStockOE(IdUsuario VARCHAR(30) NOT NULL, IdOtraEmpresa INT NOT NULL, PRIMARY KEY(IdUsuario, IdOtraEmpresa));
-- Sucursales donde el usuario autoriza precios bajos (PB) y ventas sin crédito (VSC).
CREATE TABLE SucursalPB(IdUsuario VARCHAR(30) NOT NULL, IdSucursal INT NOT NULL, PRIMARY KEY(IdUsuario, IdSucursal));
CREATE TABLE SucursalVSC(IdUsuario VARCHAR(30) NOT NULL, IdSucursal INT NOT NULL, PRIMARY KEY(IdUsuario, IdSucursal));

-- Parámetros de conexión de los servidores (reutil2.Servidor, reutil3.Servidor leen CONFIG).
CREATE TABLE CONFIG(NombreHost VARCHAR(100), PuertoRMI INT, PuertoRMI2 INT, PuertoDatos INT, PuertoDatos2 INT);
-- LogSQL no registra INSERT/DELETE de IMPRESION; SCon trata aparte DELETE FROM NotifEmail.
CREATE TABLE IMPRESION(Id INT PRIMARY KEY);
CREATE TABLE NotifEmail(Id INT PRIMARY KEY);

-- Tablas que Cacheado.init nombra (CacheEmpresa lee Id y los campos indicados).
CREATE TABLE Banco(Id INT PRIMARY KEY, Codigo VARCHAR(20), Nombre VARCHAR(100));
CREATE TABLE Bodega(Id INT PRIMARY KEY, Codigo VARCHAR(20), Nombre VARCHAR(100));
CREATE TABLE CanalVenta(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Cargo(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Categoria(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE CentroCosto(Id INT PRIMARY KEY, Codigo VARCHAR(20), Nombre VARCHAR(100));
CREATE TABLE Ciudad(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Clasificacion(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Cliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Comuna(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ConceptoContable(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ContactoCliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE CondicionPago(Id INT PRIMARY KEY, Descripcion VARCHAR(100));
CREATE TABLE CuentaContable(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Empleado(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Impresora(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ListaComisionesSP(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ListaPrecios(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE LugarEntregaCliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Marca(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Modelo(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE MotivoCompra(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE PondPXC(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Producto(Id INT PRIMARY KEY, Codigo VARCHAR(30), Descripcion VARCHAR(200));
CREATE TABLE Proveedor(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Region(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE RutaDespacho(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE SubCategoria(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Sucursal(Id INT PRIMARY KEY, Codigo VARCHAR(20), Nombre VARCHAR(100));
CREATE TABLE TipoAbonoCuenta(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE TipoCargoCuenta(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE TipoCliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE TipoGasto(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE TipoLugarEntregaCliente(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE EstadoListaPagosV(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE ModoContactoCliente(Id INT PRIMARY KEY, NombreCorto VARCHAR(30));
CREATE TABLE MotivoListaPagosV(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Pais(Id INT PRIMARY KEY, Nombre VARCHAR(100));
CREATE TABLE Puerto(Id INT PRIMARY KEY, Nombre VARCHAR(100));

-- Opciones de la empresa (CatalogService_.getIntOption, getString y los save...Options): Valor entero y Texto.
-- Una opción que no está vale 0. Las que AppContext lee al conectarse van con su valor inicial.
CREATE TABLE Opcion(Nombre VARCHAR(60) PRIMARY KEY, Valor BIGINT DEFAULT 0 NOT NULL, Texto VARCHAR(2000) DEFAULT '' NOT NULL);
INSERT INTO Opcion(Nombre, Valor) VALUES
  ('PortalMipyme', 0), ('PricesWithVat', 0), ('accountsEnabled', 0), ('altBoletaPreview', 0), ('autoPricing', 0), ('bookSketchEnabled', 0),
  ('booksEnabled', 1), ('canAnnul', 1), ('canViewSii', 0), ('cashOptionEnabled', 0), ('catalogEnabled', 0), ('chequesIncluded', 0), ('claimsEnabled', 0),
  ('contactosHabilitados', 0), ('courierMode', 0), ('customPrinter', 0), ('detailEnabled', 0), ('directPrinting', 0), ('dispatchEnabled', 0),
  ('dispatchOrdersEnabled', 0), ('electronicInvoicing', 0), ('electronicSending', 0), ('electronicSinglePage', 0), ('emailDteEnabled', 0),
  ('esGerente', 0), ('exportEnabled', 0), ('extendedMode', 0), ('extraMarginEnabled', 0), ('extraValueEnabled', 0), ('factoringEnabled', 0),
  ('fechaOcRequerida', 0), ('fundsEnabled', 0), ('guiaPrinterEnabled', 0), ('guidesEnabled', 1), ('hideAccountingPeriod', 0), ('hideBankPayments', 0),
  ('hideClientSelection', 0), ('hideDeliveryData', 0), ('hideDeliveryPlace', 0), ('hideDispatch', 0), ('hideDriverVehicle', 0), ('hidePriceLists', 0),
  ('hideReceptionData', 0), ('hideServiceButton', 0), ('hideServices', 0), ('isDirectPrinting', 0), ('isExternalDte', 0), ('limitedReportAccess', 0),
  ('localPrinting', 0), ('lotsEnabled', 0), ('mergeEqualLines', 0), ('minimalCustomerData', 0), ('movementGuideEnabled', 0), ('multiCompany', 0),
  ('negativeStockEnabled', 0), ('noElectronicExportNotes', 0), ('noteRemarks', 0), ('observationsEnabled', 1), ('onlineValidation', 0),
  ('periodsEnabled', 0), ('posMode', 0), ('priceListsEnabled', 1), ('priceMode', 0), ('printModeEnabled', 0), ('printThreeCopies', 0),
  ('printTwoCopies', 0), ('productionOrdersEnabled', 0), ('quantityPricesEnabled', 0), ('rawMaterialsEnabled', 0), ('readEnabled', 0), ('readOnly', 0),
  ('referencesEnabled', 1), ('remotePrinting', 0), ('restrictPaymentTypes', 0), ('restrictedMode', 0), ('rutRequired', 0),
  ('secondaryPermissionEnabled', 0), ('sellerLogin', 0), ('sendsToClients', 0), ('serialsEnabled', 0), ('servicesEnabled', 0), ('settlementEnabled', 0),
  ('showCosts', 0), ('showDteLogos', 0), ('showHidden', 0), ('showMargins', 0), ('showPrices', 1), ('simplifiedMode', 0), ('singleBranch', 0),
  ('singleSection', 0), ('skipNoteComments', 0), ('storedPdfEnabled', 0), ('ticketsEnabled', 0), ('useExtraTaxes', 0), ('userIsSeller', 0),
  ('vouchersEnabled', 0), ('warehousesEnabled', 0), ('workOrdersEnabled', 0);
INSERT INTO Opcion(Nombre, Valor) VALUES
  ('pais', 1), ('opFProd_poderOmitirCodigo', 0), ('opFProd_cursorEnDescripcion', 0), ('opFProd_codigoAuto', 0), ('opFProd_codigoAutoIni', 1),
  ('opFProd_poderIndicarCategoria', 0), ('opFProd_categoriaObligatoria', 0), ('nroInicialPagoV', 1), ('imprimirComprobantePagoV', 0),
  ('nChequeObligV', 0), ('nValeVistaObligV', 0), ('cuentaChequeObligV', 0), ('plazaChequeOblig', 0), ('nroInicialPagoC', 1),
  ('origenCajaPorDefectoC', 0), ('imprimirComprobantePagoC', 0), ('nChequeObligC', 0), ('nValeVistaObligC', 0), ('nroInicialOT', 1),
  ('poderImpOTSinValores', 0), ('permitirOTSinDet', 0), ('diasValidezOT', 0), ('nroInicialCot', 1), ('incrementoCot', 1), ('nroInicialNV', 1),
  ('incrementoNV', 1), ('tipoGuiaPorDefecto', 50), ('tipoDTEBV', 35);
-- Empleados a quienes se avisa de las notas de venta y de las guías pendientes (save...Options), en su orden.
CREATE TABLE EmpleadoAvisoNV(IdEmpleado INT PRIMARY KEY, Orden INT NOT NULL);
CREATE TABLE EmpleadoGuiaPendiente(IdEmpleado INT PRIMARY KEY, Orden INT NOT NULL);
INSERT INTO Opcion(Nombre, Valor, Texto) VALUES('modoPrecio', 0, ''), ('modoPrecioDetalle', 0, ''), ('decimalesPrecio', 0, ''), ('modoVistaPrecios', 2, ''),
  ('modoFactorPrecio', 0, 'M'), ('categoriaPorDefectoOT', 0, '');
-- Aviso de pocos folios por tipo de documento electrónico (código del SII): Umbral -1 es no avisar.
CREATE TABLE AlarmaFolios(TipoDocumento INT PRIMARY KEY, Umbral INT DEFAULT -1 NOT NULL);
INSERT INTO AlarmaFolios(TipoDocumento) VALUES(33), (34), (39), (41), (43), (46), (52), (56), (61), (110), (111), (112);

-- Sucursales de la empresa (CatalogService_: reutil.Sucursal y facturacion.ent.Branch); el usuario tiene la sucursal de su
-- empleado (Empleado.IdSucursal, más abajo).
ALTER TABLE Sucursal ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Sucursal ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Sucursal ADD COLUMN IF NOT EXISTS Fono VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Sucursal ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Sucursal ADD (IdPersona INT DEFAULT 0 NOT NULL,
  DireccionPostal VARCHAR(200) DEFAULT '' NOT NULL, IdComunaPostal INT DEFAULT 0 NOT NULL, Fono2 VARCHAR(30) DEFAULT '' NOT NULL,
  Fax VARCHAR(30) DEFAULT '' NOT NULL, Celular VARCHAR(30) DEFAULT '' NOT NULL, EsCM INT DEFAULT 0 NOT NULL,
  CodigoSII INT DEFAULT 0 NOT NULL, Contacto VARCHAR(100) DEFAULT '' NOT NULL, Comentario VARCHAR(500) DEFAULT '' NOT NULL, DespachoAqui INT DEFAULT 0 NOT NULL,
  FacturacionAqui INT DEFAULT 0 NOT NULL, CompraAqui INT DEFAULT 0 NOT NULL, IdBodega INT DEFAULT 0 NOT NULL, IdBodegaDev INT DEFAULT 0 NOT NULL,
  IdListaUnica INT DEFAULT 0 NOT NULL, HoraConfFechaEmis INT, Inactiva INT DEFAULT 0 NOT NULL, TextoCabecera VARCHAR(500) DEFAULT '' NOT NULL);
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(1, 'Ver datos de la empresa y sus sucursales'), (2, 'Modificar datos de la empresa y sus sucursales');

-- Vendedores (CatalogService_: facturacion.ent.Seller): un empleado que vende, con su código, comisión, descuentos máximos y sueldo.
-- Su nombre, RUT e Inactivo son los del empleado.
CREATE TABLE Vendedor(IdEmpleado INT PRIMARY KEY, Codigo VARCHAR(20) DEFAULT '' NOT NULL, IdListaComisiones INT DEFAULT 0 NOT NULL,
  PorcComision DECIMAL(10,4) DEFAULT 0 NOT NULL, MaxDctoContado DECIMAL(10,4) DEFAULT 0 NOT NULL, MaxDctoCredito DECIMAL(10,4) DEFAULT 0 NOT NULL,
  SueldoBase INT DEFAULT 0 NOT NULL, BonoMovilizacion INT DEFAULT 0 NOT NULL, BonoColacion INT DEFAULT 0 NOT NULL, OtroBono INT DEFAULT 0 NOT NULL,
  Observaciones VARCHAR(500) DEFAULT '' NOT NULL, CargoFirma VARCHAR(100) DEFAULT '' NOT NULL);
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(701, 'Ver vendedores'), (702, 'Agregar, modificar y eliminar vendedores');

-- Valores del dólar, del euro y de la UF por día y de la UTM por mes (AAAAMM) (CatalogService_).
CREATE TABLE ValorDolar(Fecha DATE PRIMARY KEY, Valor DECIMAL(14,4) NOT NULL);
CREATE TABLE ValorEuro(Fecha DATE PRIMARY KEY, Valor DECIMAL(14,4) NOT NULL);
CREATE TABLE ValorUF(Fecha DATE PRIMARY KEY, Valor DECIMAL(14,4) NOT NULL);
CREATE TABLE ValorUTM(Anomes INT PRIMARY KEY, Valor BIGINT NOT NULL);

-- DataAccess_ (inicio del cliente y nombres de catálogo): solicitudes de venta (Estado como
-- facturacion.ent.AuthorizationRequest: 2 sin respuesta) y el código de las cuentas contables.
CREATE TABLE SolicitudVenta(Id INT PRIMARY KEY, Estado INT DEFAULT 2 NOT NULL);
ALTER TABLE CuentaContable ADD COLUMN IF NOT EXISTS Codigo VARCHAR(20);

-- DataAccess_ (documentos de venta y compra): cabecera con los totales que calcula el servidor (Nula 1: anulado; Compra 1 e
-- IdProveedor: de compra; Saldo: lo que falta pagar), líneas, y movimientos de stock (el stock de un producto en una bodega es
-- su suma). Las mismas tablas que los informes (ReportService_) leen, más la bodega, la glosa y los datos de cada línea.
CREATE TABLE IF NOT EXISTS Documento(Id INT AUTO_INCREMENT PRIMARY KEY, Compra INT DEFAULT 0 NOT NULL, Tipo INT NOT NULL, Numero BIGINT NOT NULL,
  Fecha INT NOT NULL, FechaVencimiento INT DEFAULT 0 NOT NULL, IdCliente INT DEFAULT 0 NOT NULL, IdProveedor INT DEFAULT 0 NOT NULL,
  IdVendedor INT DEFAULT 0 NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, IdPeriodoContable INT DEFAULT 0 NOT NULL, IdCentroCosto INT DEFAULT 0 NOT NULL,
  IdCondicionPago INT DEFAULT 0 NOT NULL, IdMotivoCompra INT DEFAULT 0 NOT NULL, IdCuentaContable INT DEFAULT 0 NOT NULL,
  Factorizada INT DEFAULT 0 NOT NULL, Modalidad INT DEFAULT 0 NOT NULL, Exento BIGINT DEFAULT 0 NOT NULL, Neto BIGINT DEFAULT 0 NOT NULL, IVA BIGINT DEFAULT 0 NOT NULL,
  IVANoRecuperable BIGINT DEFAULT 0 NOT NULL, OtrosImp BIGINT DEFAULT 0 NOT NULL, Total BIGINT DEFAULT 0 NOT NULL, Saldo BIGINT DEFAULT 0 NOT NULL,
  Nula INT DEFAULT 0 NOT NULL);
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdBodega INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Glosa VARCHAR(500) DEFAULT '' NOT NULL;
CREATE TABLE IF NOT EXISTS DetalleDocumento(IdDocumento INT NOT NULL, Linea INT NOT NULL, IdProducto INT NOT NULL, Cantidad DECIMAL(18,4) NOT NULL,
  Precio DECIMAL(18,4) NOT NULL, Costo DECIMAL(18,4) DEFAULT 0 NOT NULL, Total BIGINT NOT NULL, PRIMARY KEY(IdDocumento, Linea));
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Codigo VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS Descuento BIGINT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS MovimientoStock(Id INT AUTO_INCREMENT PRIMARY KEY, Fecha INT NOT NULL, IdBodega INT NOT NULL, IdProducto INT NOT NULL,
  Cantidad DECIMAL(18,4) NOT NULL, Costo DECIMAL(18,4) DEFAULT 0 NOT NULL, IdDocumento INT DEFAULT 0 NOT NULL);
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS LimiteCredito BIGINT DEFAULT 0 NOT NULL;
INSERT INTO Permiso(Id, Descripcion) VALUES(130, 'Anular documentos');
INSERT INTO Permiso(Id, Descripcion) VALUES(131, 'Anular documentos del día');

-- Productos, unidades de medida y sustratos de las órdenes de trabajo (CatalogService_: facturacion.ent.Product2, Unidad, SubstrateOption).
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS CodigoBarras VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdCategoria INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdSubCategoria INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdUnidad INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS ControlStock INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS StockMin DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS StockMax DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Kilos DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS CostoPromedio DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS CostoReferencia DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Ubicacion VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS FichaTecnica VARCHAR(300) DEFAULT '' NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Vende INT DEFAULT 1 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Reposicion INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdPrecioCantidad INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS DescripcionExtendida VARCHAR(2000) DEFAULT '' NOT NULL;
CREATE TABLE Unidad(Id INT PRIMARY KEY, NombreCorto VARCHAR(20) DEFAULT '' NOT NULL, Descripcion VARCHAR(100) DEFAULT '' NOT NULL);
CREATE TABLE Sustrato(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, IdProducto INT DEFAULT 0 NOT NULL,
  Cantidad DECIMAL(18,4) DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
-- Precios por cantidad (Producto.IdPrecioCantidad): desde cada cantidad, el precio por el factor (o dividido, según modoFactorPrecio).
CREATE TABLE TablaFactor(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL);
CREATE TABLE RangoFactor(IdTabla INT NOT NULL, Desde DECIMAL(18,4) NOT NULL, Factor DECIMAL(18,6) NOT NULL, PRIMARY KEY(IdTabla, Desde));
-- Plantillas de descripción de los detalles (nombre y texto).
CREATE TABLE PlantillaDescripcion(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Texto VARCHAR(4000) DEFAULT '' NOT NULL);
-- Precio de compra de cada producto con cada proveedor, y el código que el proveedor le da.
CREATE TABLE PrecioProveedor(IdProducto INT NOT NULL, IdProveedor INT NOT NULL, PrecioNeto DECIMAL(18,4) DEFAULT 0 NOT NULL,
  PrecioAlternativo DECIMAL(18,4) DEFAULT 0 NOT NULL, CodigoProveedor VARCHAR(50) DEFAULT '' NOT NULL, Observacion VARCHAR(500) DEFAULT '' NOT NULL,
  PRIMARY KEY(IdProducto, IdProveedor));
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(103, 'Modificar y eliminar productos'), (180, 'Agregar productos'), (435, 'Sustratos');

-- DataAccess_ (fichas de catálogo): datos de clientes (Bloqueado, Inactivo: 1 sí), sus sucursales (CasaMatriz 1: la matriz),
-- bodegas, cuentas bancarias, empleados, centros de costo, categorías, comunas, regiones y contactos de clientes y proveedores.
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Rut VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Giro VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Fono VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Fono2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdVendedor INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Bloqueado INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Nacional INT DEFAULT 1 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS NombreCorto VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Notas VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdListaPrecios INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdCondicionPago INT DEFAULT 0 NOT NULL;
CREATE TABLE SucursalCliente(Id INT PRIMARY KEY, IdCliente INT NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Direccion VARCHAR(200) DEFAULT '' NOT NULL,
  IdComuna INT DEFAULT 0 NOT NULL, Fono VARCHAR(30) DEFAULT '' NOT NULL, Email VARCHAR(100) DEFAULT '' NOT NULL, CasaMatriz INT DEFAULT 0 NOT NULL);
ALTER TABLE Bodega ADD COLUMN IF NOT EXISTS IdSucursal INT DEFAULT 0 NOT NULL;
ALTER TABLE Bodega ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Bodega ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Bodega ADD COLUMN IF NOT EXISTS Inactiva INT DEFAULT 0 NOT NULL;
CREATE TABLE CuentaBancaria(Id INT PRIMARY KEY, IdBanco INT DEFAULT 0 NOT NULL, Numero VARCHAR(30) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Tipo INT DEFAULT 0 NOT NULL, Moneda VARCHAR(10) DEFAULT '' NOT NULL, Inactiva INT DEFAULT 0 NOT NULL);
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Rut VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS IdSucursal INT DEFAULT 0 NOT NULL;
ALTER TABLE Empleado ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS IdCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS IdVendedor INT DEFAULT 0 NOT NULL;
ALTER TABLE CentroCosto ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Categoria ADD COLUMN IF NOT EXISTS IdClasificacion INT DEFAULT 0 NOT NULL;
ALTER TABLE Comuna ADD COLUMN IF NOT EXISTS IdCiudad INT DEFAULT 0 NOT NULL;
ALTER TABLE Region ADD COLUMN IF NOT EXISTS Numero INT DEFAULT 0 NOT NULL;
ALTER TABLE Region ADD COLUMN IF NOT EXISTS Inactiva INT DEFAULT 0 NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Fono1 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Fono2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Celular VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Notas VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS IdCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Cargo VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Departamento VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE ContactoCliente ADD COLUMN IF NOT EXISTS Atencion VARCHAR(100) DEFAULT '' NOT NULL;
CREATE TABLE ContactoProveedor(Id INT PRIMARY KEY, IdProveedor INT NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Cargo VARCHAR(100) DEFAULT '' NOT NULL,
  Email VARCHAR(100) DEFAULT '' NOT NULL, Fono VARCHAR(30) DEFAULT '' NOT NULL, Celular VARCHAR(30) DEFAULT '' NOT NULL, Notas VARCHAR(500) DEFAULT '' NOT NULL);

-- DataAccess_ (documentos relacionados): el documento IdDocumento y el documento IdRelacionado (Documento.Id).
CREATE TABLE DocumentoRelacionado(IdDocumento INT NOT NULL, IdRelacionado INT NOT NULL, PRIMARY KEY(IdDocumento, IdRelacionado));

-- Subcategorías de productos, países y tipos de gasto (CatalogService_; Region.Numero e Inactiva van con DataAccess_).
ALTER TABLE SubCategoria ADD COLUMN IF NOT EXISTS IdCategoria INT DEFAULT 0 NOT NULL;
ALTER TABLE Pais ADD COLUMN IF NOT EXISTS CodigoAduana VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Pais ADD COLUMN IF NOT EXISTS Estado INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoGasto ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE TipoGasto ADD COLUMN IF NOT EXISTS Estado INT DEFAULT 0 NOT NULL;
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(120, 'Categorías y subcategorías de productos'), (2003, 'Agregar, modificar y eliminar tipos de gasto');

-- Proveedores (CatalogService_.getSupplier: facturacion.ent.Supplier2); sus sucursales son filas de Sucursal con IdPersona su id
-- (las de la empresa tienen IdPersona 0).
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Rut VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS NombreCorto VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Giro VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS IdPais INT DEFAULT 0 NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Fono VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Fono2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Fax VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Celular VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Contacto VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS IdCondicionPago INT DEFAULT 0 NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Observaciones VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE Proveedor ADD COLUMN IF NOT EXISTS Nacional INT DEFAULT 1 NOT NULL;
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(1102, 'Modificar proveedores y sus sucursales');

-- Formatos de impresión (CatalogService_): el objeto que guarda cada ventana, serializado, con nombre "documento:Clase".
CREATE TABLE ConfigImpresion(Nombre VARCHAR(100) PRIMARY KEY, Datos VARBINARY(1000000) NOT NULL);

-- DataAccess_ (imágenes y condiciones de pago): imágenes de empleados y productos (Dueno 'Empleado' o 'Producto');
-- días y la condición por defecto (PorDefecto 1).
CREATE TABLE Imagen(Id INT PRIMARY KEY, Dueno VARCHAR(20) NOT NULL, IdDueno INT NOT NULL, Nombre VARCHAR(200) DEFAULT '' NOT NULL, Datos BLOB);
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS Dias INT DEFAULT 0 NOT NULL;
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS PorDefecto INT DEFAULT 0 NOT NULL;

-- Vehículos de clientes y de despacho (CatalogService_); el estado de un vehículo de cliente es el de su cliente.
CREATE TABLE Vehiculo(Id INT PRIMARY KEY, Patente VARCHAR(20) DEFAULT '' NOT NULL, IdMarca INT DEFAULT 0 NOT NULL, IdModelo INT DEFAULT 0 NOT NULL,
  Anio INT DEFAULT 0 NOT NULL, Motor VARCHAR(50) DEFAULT '' NOT NULL, Chasis VARCHAR(50) DEFAULT '' NOT NULL, Kilometraje INT DEFAULT 0 NOT NULL,
  IdCliente INT DEFAULT 0 NOT NULL);
CREATE TABLE VehiculoDespacho(Id INT PRIMARY KEY, Patente VARCHAR(20) DEFAULT '' NOT NULL, Modelo VARCHAR(100) DEFAULT '' NOT NULL);
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS NombreCorto VARCHAR(50) DEFAULT '' NOT NULL;
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(599, 'Vehículos de despacho'), (735, 'Vehículos de clientes');

-- DataAccess_ (listas de precios): si incluye IVA, su lista base y si está activa; el precio de cada producto en cada lista según
-- su modo (facturacion.ent.PriceList: MODE_PRICE neto y bruto, MODE_DELTA factor sobre la lista base, MARGIN_MODE margen % sobre
-- el costo del producto) y los precios especiales de un cliente.
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS IncluyeIva INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS IdListaBase INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS Activa INT DEFAULT 1 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Costo DECIMAL(18,4) DEFAULT 0 NOT NULL;
CREATE TABLE PrecioLista(IdListaPrecios INT NOT NULL, IdProducto INT NOT NULL, Modo INT NOT NULL, PrecioNeto DECIMAL(18,4) DEFAULT 0 NOT NULL,
  PrecioBruto DECIMAL(18,4) DEFAULT 0 NOT NULL, Factor DECIMAL(18,6) DEFAULT 1 NOT NULL, Margen DECIMAL(18,4) DEFAULT 0 NOT NULL, PRIMARY KEY(IdListaPrecios, IdProducto));
CREATE TABLE PrecioEspecial(IdCliente INT NOT NULL, IdProducto INT NOT NULL, PrecioNeto DECIMAL(18,4) NOT NULL, PrecioBruto DECIMAL(18,4) NOT NULL,
  PRIMARY KEY(IdCliente, IdProducto));
-- Vales de stock y órdenes de producción (CatalogService_): bodega de destino (traspasos) y de trabajo (órdenes), bodeguero, quien retira, revisión (cada vez que se
-- guarda de nuevo) y la bodega de cada línea.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdBodegaDestino INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdBodegaTrabajo INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdBodeguero INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdRetira INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Revision INT DEFAULT 0 NOT NULL;
ALTER TABLE DetalleDocumento ADD COLUMN IF NOT EXISTS IdBodega INT DEFAULT 0 NOT NULL;
-- Método de costeo de cada producto (0 promedio, 1 último costo), si su alarma de stock bajo ya se vio, sus códigos para cada cliente y sus materias primas.
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS MetodoCosto INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS AlarmaVista INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS CodigoCliente(IdProducto INT NOT NULL, IdCliente INT NOT NULL, Codigo VARCHAR(50) DEFAULT '' NOT NULL, PRIMARY KEY(IdProducto, IdCliente));
CREATE TABLE IF NOT EXISTS ComponenteProducto(IdProducto INT NOT NULL, Linea INT NOT NULL, IdComponente INT NOT NULL, Cantidad DECIMAL(18,6) NOT NULL,
  PRIMARY KEY(IdProducto, Linea));
-- Características de productos, sus valores alternativos (uno compuesto representa a otros) y los valores de cada producto.
CREATE TABLE IF NOT EXISTS Caracteristica(Id INT PRIMARY KEY, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Tipo INT DEFAULT 0 NOT NULL, TipoValor INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS ValorAlternativo(Id INT PRIMARY KEY, IdCaracteristica INT NOT NULL, NItem INT DEFAULT 0 NOT NULL, Valor VARCHAR(200) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS ValorRepresentado(IdValor INT NOT NULL, IdRepresentado INT NOT NULL, PRIMARY KEY(IdValor, IdRepresentado));
CREATE TABLE IF NOT EXISTS ProductoCaracteristica(IdProducto INT NOT NULL, IdCaracteristica INT NOT NULL, IdValor INT NOT NULL, PRIMARY KEY(IdProducto, IdCaracteristica, IdValor));
-- La regla de descuento y de margen propia de cada producto en una lista de comisiones.
CREATE TABLE IF NOT EXISTS ComisionProducto(IdListaComisiones INT NOT NULL, IdProducto INT NOT NULL, IdReglaDescuento INT DEFAULT 0 NOT NULL,
  IdReglaMargen INT DEFAULT 0 NOT NULL, PRIMARY KEY(IdListaComisiones, IdProducto));
-- Comprobantes de pagos (por clase) y los pagos de cada uno.
CREATE TABLE IF NOT EXISTS Comprobante(Clase INT NOT NULL, Numero INT NOT NULL, Fecha INT NOT NULL, IdProveedor INT DEFAULT 0 NOT NULL,
  Glosa VARCHAR(2000) DEFAULT '' NOT NULL, PRIMARY KEY(Clase, Numero));
CREATE TABLE IF NOT EXISTS ComprobantePago(Clase INT NOT NULL, Numero INT NOT NULL, IdPago INT NOT NULL, PRIMARY KEY(Clase, Numero, IdPago));
-- Los números de serie de cada línea de un documento.
CREATE TABLE IF NOT EXISTS SerieLinea(IdDocumento INT NOT NULL, Linea INT NOT NULL, Serie VARCHAR(100) NOT NULL);
-- El documento de una solicitud de precio bajo.
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Datos VARBINARY(1000000);
-- Oferta, descuento máximo (%) y margen adicional (pesos) de cada producto en cada lista de precios.
ALTER TABLE PrecioLista ADD COLUMN IF NOT EXISTS Oferta INT DEFAULT 0 NOT NULL;
ALTER TABLE PrecioLista ADD COLUMN IF NOT EXISTS DescuentoMax DECIMAL(9,4) DEFAULT 0 NOT NULL;
ALTER TABLE PrecioLista ADD COLUMN IF NOT EXISTS MargenExtra DECIMAL(18,4) DEFAULT 0 NOT NULL;
-- Las listas de precios de otras empresas que se consultan, y los lotes de productos.
CREATE TABLE IF NOT EXISTS ListaPreciosOtraEmpresa(IdOtraEmpresa INT NOT NULL, IdListaPrecios INT NOT NULL, PRIMARY KEY(IdOtraEmpresa, IdListaPrecios));
CREATE TABLE IF NOT EXISTS Lote(Id INT PRIMARY KEY, IdProducto INT NOT NULL, Numero INT DEFAULT 0 NOT NULL, Codigo VARCHAR(50) DEFAULT '' NOT NULL,
  Vencimiento INT, Observacion VARCHAR(500) DEFAULT '' NOT NULL);

-- DataAccess_ (rangos de folios): los folios autorizados de cada tipo de documento, desde-hasta, y su sucursal.
CREATE TABLE RangoFolios(Tipo INT NOT NULL, Desde BIGINT NOT NULL, Hasta BIGINT NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, PRIMARY KEY(Tipo, Desde));

-- DataAccess_ (observaciones): las de cada empleado (Fecha aaaammdd) y sus tipos.
CREATE TABLE Observacion(Id INT PRIMARY KEY, Fecha INT NOT NULL, IdEmpleado INT NOT NULL, Texto VARCHAR(2000) DEFAULT '' NOT NULL, IdTipo INT DEFAULT 0 NOT NULL);
CREATE TABLE TipoObservacion(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, NombreCorto VARCHAR(30) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(200) DEFAULT '' NOT NULL, Caracter INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);

-- DataAccess_ (stock): si el producto controla stock y su mínimo (las mismas columnas que CatalogService_ agrega).
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS ControlStock INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS StockMin DECIMAL(18,4) DEFAULT 0 NOT NULL;

-- DataAccess_ (depósitos): en una cuenta bancaria (CuentaBancaria.Id), con su tipo, quién y cuándo lo registró.
CREATE TABLE Deposito(Id INT PRIMARY KEY, Fecha INT NOT NULL, IdCuenta INT DEFAULT 0 NOT NULL, Monto DECIMAL(18,2) DEFAULT 0 NOT NULL, Tipo INT DEFAULT 0 NOT NULL,
  Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL, FechaRegistro INT, NumeroComprobante INT DEFAULT 0 NOT NULL);

-- DataAccess_ (libros): de ventas (Tipo 1), compras (2) o guías (3) de un período (Desde, Hasta aaaammdd); Estado 1 abierto,
-- 3 cerrado, 2 declarado, 5 por rectificar; los códigos que da el SII para reabrir.
CREATE TABLE Libro(Id INT PRIMARY KEY, Tipo INT NOT NULL, Desde INT NOT NULL, Hasta INT NOT NULL, Estado INT DEFAULT 1 NOT NULL,
  CodigoAutorizacion VARCHAR(50) DEFAULT '' NOT NULL, CodigoRectificacion VARCHAR(50) DEFAULT '' NOT NULL);

-- DataAccess_ (impresoras y cola de impresión): los datos de cada impresora; en IMPRESION, el documento que un puesto pide
-- imprimir, para quién, con qué formato y modo de copias, quién y cuándo.
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS NombreCompleto VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE Impresora ADD COLUMN IF NOT EXISTS Ruta VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Numero BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS IdAsignado INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Asignado VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS IdFormato INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS ModoCopias INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS ConDetalle INT DEFAULT 0 NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Usuario VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE IMPRESION ADD COLUMN IF NOT EXISTS Fecha INT DEFAULT 0 NOT NULL;

-- DataAccess_ (alias de comunas): otro nombre de una comuna.
CREATE TABLE AliasComuna(Id INT PRIMARY KEY, IdComuna INT NOT NULL, Nombre VARCHAR(100) NOT NULL);

-- Otras empresas (CatalogService_): AccesoStock 1 si se consulta su stock.
ALTER TABLE OtraEmpresa ADD COLUMN IF NOT EXISTS AccesoStock INT DEFAULT 0 NOT NULL;
MERGE INTO Permiso(Id, Descripcion) KEY(Id) VALUES(4, 'Otras empresas');

-- DataAccess_ (metas y cilindros): la meta de venta de cada vendedor por mes; los cilindros (Z, medida, dientes, estado).
CREATE TABLE MetaVenta(Anio INT NOT NULL, Mes INT NOT NULL, IdVendedor INT NOT NULL, Monto BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY(Anio, Mes, IdVendedor));
CREATE TABLE Cilindro(Id INT PRIMARY KEY, Z VARCHAR(30) DEFAULT '' NOT NULL, Medida VARCHAR(30) DEFAULT '' NOT NULL, Dientes INT, Estado INT DEFAULT 0 NOT NULL);

-- Informes (ReportService_): lo que agrupan y filtran de los documentos (Tipo: código del SII como DocumentTypes; fechas aaaammdd
-- como Fecha.getSQL2()), y los cobros y pagos con su imputación a documentos (PagoDocumento). Al final del esquema:
-- sólo agrega las columnas que nadie haya agregado antes (IF NOT EXISTS).
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS Rut VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdTipoCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdVendedor INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdSector INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdRutaDespacho INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS IdAseguramiento INT DEFAULT 0 NOT NULL;
ALTER TABLE Cliente ADD COLUMN IF NOT EXISTS FechaNacimiento INT DEFAULT 0 NOT NULL;
ALTER TABLE Comuna ADD COLUMN IF NOT EXISTS IdRegion INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdCategoria INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS IdSubCategoria INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS PeriodoContable(Id INT PRIMARY KEY, Anio INT NOT NULL, Mes INT NOT NULL);
-- Guías de despacho: TipoTraslado como el código del SII (1 venta, 3 consignación, 5 traslado interno, ...), vehículo y chofer (Empleado).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS TipoTraslado INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdVehiculo INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS IdChofer INT DEFAULT 0 NOT NULL;
-- Cobros (IdCliente) y pagos a proveedores (IdProveedor; Gasto 1: de un gasto; FechaNulo aaaammddhhmmss); PagoDocumento: cuánto de cada uno se imputa a cada documento.
CREATE TABLE IF NOT EXISTS Pago(Id INT PRIMARY KEY, Numero BIGINT NOT NULL, Fecha INT NOT NULL, IdCliente INT DEFAULT 0 NOT NULL,
  IdProveedor INT DEFAULT 0 NOT NULL, IdSucursal INT DEFAULT 0 NOT NULL, IdVendedor INT DEFAULT 0 NOT NULL, TipoPago INT DEFAULT 0 NOT NULL,
  MedioPago VARCHAR(30) DEFAULT '' NOT NULL, IdCuenta INT DEFAULT 0 NOT NULL, FechaCheque INT DEFAULT 0 NOT NULL, Gasto INT DEFAULT 0 NOT NULL,
  Usuario VARCHAR(30) DEFAULT '' NOT NULL, Monto BIGINT NOT NULL, Nulo INT DEFAULT 0 NOT NULL, FechaNulo BIGINT DEFAULT 0 NOT NULL,
  UsuarioNulo VARCHAR(30) DEFAULT '' NOT NULL);
-- Cheques: su banco, número y si ya se cobró.
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdBanco INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS NumeroCheque VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS Cobrado INT DEFAULT 0 NOT NULL;
-- Gastos (Gasto 1): su tipo, centro de costo, cuenta contable y descripción.
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdTipoGasto INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdCentroCosto INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS IdCuentaContable INT DEFAULT 0 NOT NULL;
ALTER TABLE Pago ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(500) DEFAULT '' NOT NULL;
CREATE TABLE IF NOT EXISTS PagoDocumento(IdPago INT NOT NULL, IdDocumento INT NOT NULL, Monto BIGINT NOT NULL, PRIMARY KEY(IdPago, IdDocumento));

-- DataAccess_ (locales): los locales de cada mandante, con su código y nombre.
CREATE TABLE LocalMandante(Id INT PRIMARY KEY, IdMandante INT NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL);

-- DataAccess_ (tablas de mantención; Inactivo 1: no vigente): áreas, estados de equipos, gerencias, formas de entrega de fondos,
-- departamentos de clientes, y la vigencia de clasificaciones y tipos de cargo en cuenta.
CREATE TABLE Area(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE EstadoEquipo(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE Gerencia(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE FormaEntregaFondos(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE Departamento(Id INT PRIMARY KEY, Descripcion VARCHAR(100) DEFAULT '' NOT NULL, Codigo VARCHAR(30) DEFAULT '' NOT NULL, IdCliente INT NOT NULL);
ALTER TABLE Clasificacion ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Clasificacion ADD COLUMN IF NOT EXISTS CategoriasSonMarcas INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoCargoCuenta ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
-- CatalogService_: vigencia de rutas de despacho, tipos de lugar de entrega y tipos de abono; tipos de equipo; semanas (Estado: WeeklyPeriod).
ALTER TABLE RutaDespacho ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoLugarEntregaCliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoAbonoCuenta ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
CREATE TABLE TipoEquipo(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL, Descripcion VARCHAR(500) DEFAULT '' NOT NULL);
CREATE TABLE Semana(Id INT PRIMARY KEY, Desde INT NOT NULL, Hasta INT NOT NULL, Estado INT NOT NULL, Nota VARCHAR(500) DEFAULT '' NOT NULL);
-- Cierres (Cierre 1) y reaperturas (0) de días (Dia aaaammdd): quién y cuándo. Un día cerrado no recibe documentos.
CREATE TABLE CierreDiario(Id INT PRIMARY KEY, Dia INT NOT NULL, Cierre INT NOT NULL, Usuario VARCHAR(30) DEFAULT '' NOT NULL, Fecha INT NOT NULL, Hora VARCHAR(8) DEFAULT '' NOT NULL);
-- Mensajes entre usuarios (Hora hhmmss; Codigo y Param: los que manda el programa, reutil.Mensaje).
CREATE TABLE Mensaje(Id INT PRIMARY KEY, Fecha INT NOT NULL, Texto VARCHAR(4000) DEFAULT '' NOT NULL, Origen VARCHAR(30) NOT NULL, Destino VARCHAR(30) NOT NULL,
  Tema VARCHAR(200) DEFAULT '' NOT NULL, IdTema INT DEFAULT 0 NOT NULL, Codigo INT DEFAULT 0 NOT NULL, Param1 BIGINT DEFAULT 0 NOT NULL,
  Param2 INT DEFAULT 0 NOT NULL, Param3 INT DEFAULT 0 NOT NULL, Hora INT DEFAULT 0 NOT NULL);
-- Lo declarado de cada tipo de boleta en un libro de ventas.
CREATE TABLE ResumenBoletas(IdLibro INT NOT NULL, Tipo INT NOT NULL, Cuantas INT DEFAULT 0 NOT NULL, Anuladas INT DEFAULT 0 NOT NULL, Exento BIGINT DEFAULT 0 NOT NULL,
  Neto BIGINT DEFAULT 0 NOT NULL, IVA BIGINT DEFAULT 0 NOT NULL, Total BIGINT DEFAULT 0 NOT NULL, PRIMARY KEY(IdLibro, Tipo));
-- Hojas de etiquetas de códigos de barras (reutil.ConfigImpCB serializado); PorDefecto 1: la que se usa.
CREATE TABLE ConfigEtiquetas(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, PorDefecto INT DEFAULT 0 NOT NULL, Datos VARBINARY(100000));
-- Tipo de lista de precios (facturacion.ent.PriceList.type: global o parcial).
ALTER TABLE ListaPrecios ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
-- Fichas con rangos (la lista de rangos serializada): fórmulas de precios por rangos, reglas de comisión por margen y por descuento.
CREATE TABLE FormulaRangos(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Rangos VARBINARY(100000));
CREATE TABLE ReglaMargen(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL, Notas VARCHAR(2000) DEFAULT '' NOT NULL, Rangos VARBINARY(100000));
CREATE TABLE ReglaComision(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL, Notas VARCHAR(2000) DEFAULT '' NOT NULL, Rangos VARBINARY(100000));
-- Períodos contables: si sus ventas y compras están cerradas, y los saldos de IVA que arrastra.
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS VentasCerradas INT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS ComprasCerradas INT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS SaldoAnterior BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS Recargos BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS Imputaciones BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE PeriodoContable ADD COLUMN IF NOT EXISTS Remanente BIGINT DEFAULT 0 NOT NULL;
-- Aprobación de órdenes de compra: quién y cuándo.
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Aprobada INT DEFAULT 0 NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS AprobadaPor VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS FechaAprobacion INT DEFAULT 0 NOT NULL;
-- El CAF (archivo de folios autorizados del SII) de cada rango y su fecha de autorización.
ALTER TABLE RangoFolios ADD COLUMN IF NOT EXISTS FechaAutorizacion INT DEFAULT 0 NOT NULL;
ALTER TABLE RangoFolios ADD COLUMN IF NOT EXISTS Caf VARCHAR(20000) DEFAULT '' NOT NULL;
-- Ciudades de una región, modelos de una marca, vigencia de tipos de cliente y modos de contacto; sectores de despacho; feriados.
ALTER TABLE Ciudad ADD COLUMN IF NOT EXISTS IdRegion INT DEFAULT 0 NOT NULL;
ALTER TABLE Modelo ADD COLUMN IF NOT EXISTS IdMarca INT DEFAULT 0 NOT NULL;
ALTER TABLE Modelo ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE TipoCliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE ModoContactoCliente ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE ModoContactoCliente ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
CREATE TABLE SectorDespacho(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, NombreCorto VARCHAR(30) DEFAULT '' NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
CREATE TABLE Feriado(Id INT PRIMARY KEY, Fecha INT NOT NULL, Observacion VARCHAR(200) DEFAULT '' NOT NULL);
-- Cartas de presentación (sus párrafos, serializados) y las nulas.
CREATE TABLE CartaPresentacion(Numero INT PRIMARY KEY, Fecha INT NOT NULL, IdCliente INT DEFAULT 0 NOT NULL, IdVendedor INT DEFAULT 0 NOT NULL, Nula INT DEFAULT 0 NOT NULL,
  Items VARBINARY(1000000));

-- Recargos (Tipo 1) y descuentos (Tipo 2) de remates (CatalogService_: Product2 con itemType; IdRemate e IdLinea: el documento y la línea a que
-- se agregó), y remates (facturacion.ent.Remate; sus etapas como bits: 1 selección de especies, 2 loteo, 4 adjudicación, 8 facturación, 16 liquidación).
CREATE TABLE IF NOT EXISTS RecargoDescuento(Id INT PRIMARY KEY, Tipo INT NOT NULL, Descripcion VARCHAR(200) DEFAULT '' NOT NULL, Porcentaje DECIMAL(18,4) DEFAULT 0 NOT NULL,
  Neto DECIMAL(18,4) DEFAULT 0 NOT NULL, Bruto DECIMAL(18,4) DEFAULT 0 NOT NULL, AplicaA INT DEFAULT 0 NOT NULL, Base INT DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL,
  ComisionMartillo INT DEFAULT 0 NOT NULL, PorOmision INT DEFAULT 0 NOT NULL, ConfirmarValor INT DEFAULT 0 NOT NULL, IdRemate INT DEFAULT 0 NOT NULL, IdLinea INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS Remate(Id INT PRIMARY KEY, Numero INT DEFAULT 0 NOT NULL, Fecha INT DEFAULT 0 NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Codigo VARCHAR(30) DEFAULT '' NOT NULL, Comentario VARCHAR(300) DEFAULT '' NOT NULL, TituloActa VARCHAR(200) DEFAULT '' NOT NULL, PorcGarantia DECIMAL(18,4) DEFAULT 0 NOT NULL,
  Inactivo INT DEFAULT 0 NOT NULL, PorOmision INT DEFAULT 0 NOT NULL, SeleccionEspecies INT DEFAULT 0 NOT NULL, Loteo INT DEFAULT 0 NOT NULL,
  Adjudicacion INT DEFAULT 0 NOT NULL, Facturacion INT DEFAULT 0 NOT NULL, Liquidacion INT DEFAULT 0 NOT NULL);
-- Ítems de liquidación de remates guardados como productos (TipoItem: Product2.ADVERTISING_TYPE publicidad, TYPE_COMMISSION comisión,
-- TYPE_CRANE_EXPENSE movimiento de grúa), con su monto o porcentaje, modo, clase y si es exento (TipoIVA 1).
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS TipoItem INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Monto DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Porcentaje DECIMAL(18,4) DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Modo INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS Clase INT DEFAULT 0 NOT NULL;
ALTER TABLE Producto ADD COLUMN IF NOT EXISTS TipoIVA INT DEFAULT 0 NOT NULL;
-- Opciones de exportación a la página web (PriceExportDialog): listas de precios a exportar con su código externo y si envían el
-- descuento, y bodegas "internet" que agrupan bodegas reales.
CREATE TABLE IF NOT EXISTS ListaPreciosWeb(IdLista INT PRIMARY KEY, CodigoExterno VARCHAR(50) DEFAULT '' NOT NULL, EnviaDescuento INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS BodegaWeb(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS BodegaWebDetalle(IdBodegaWeb INT NOT NULL, IdBodega INT NOT NULL, PRIMARY KEY(IdBodegaWeb, IdBodega));
-- Listado de facturadores electrónicos del SII (ElectronicBillerListDialog): RUT sin dígito verificador y su e-mail de intercambio
-- ("s": la casilla del sistema de facturación gratuito del SII).
CREATE TABLE IF NOT EXISTS FacturadorElectronico(Rut INT PRIMARY KEY, Email VARCHAR(100) DEFAULT '' NOT NULL);
-- Respuesta a la solicitud de autorización de una nota de venta (RespuestaNotaVentaDialog): su número y local, el mensaje y quién respondió.
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Numero BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS IdLocal VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Mensaje VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Usuario VARCHAR(30) DEFAULT '' NOT NULL;
-- Códigos de impresoras de matriz de puntos (reutil.CodImp, DotMatrixCodesDialog).
CREATE TABLE IF NOT EXISTS CodigoImpresora(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Pitch INT DEFAULT 0 NOT NULL, Cols INT DEFAULT 0 NOT NULL,
  InterlineadoLineas INT DEFAULT 0 NOT NULL, InterlineadoPulgadas INT DEFAULT 0 NOT NULL, SensorPapel INT DEFAULT 0 NOT NULL, Fuente VARCHAR(100) DEFAULT '' NOT NULL,
  PorteLetra INT DEFAULT 0 NOT NULL, CodigosIni VARCHAR(1000) DEFAULT '' NOT NULL, CE VARCHAR(1000) DEFAULT '' NOT NULL, CodigosCE VARCHAR(1000) DEFAULT '' NOT NULL,
  Obs VARCHAR(1000) DEFAULT '' NOT NULL);
-- Listas de comisiones de vendedores (CommissionListDialog): su regla de descuento (ReglaComision) o de margen (ReglaMargen) y si es la
-- de los vendedores nuevos (una sola).
ALTER TABLE ListaComisionesSP ADD COLUMN IF NOT EXISTS IdReglaDescuento INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaComisionesSP ADD COLUMN IF NOT EXISTS IdReglaMargen INT DEFAULT 0 NOT NULL;
ALTER TABLE ListaComisionesSP ADD COLUMN IF NOT EXISTS PorDefecto INT DEFAULT 0 NOT NULL;
-- Orden de compra del cliente a que responde una factura de venta (BulkInvoiceDialog la importa; SalesInvoiceDialog busca por ella).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS OrdenCompra VARCHAR(50) DEFAULT '' NOT NULL;
-- Guía de venta marcada facturada a mano (DetailSelectionPanel); PDF de un documento (Tipo 1 la copia normal, 2 la cedible).
ALTER TABLE Documento ADD COLUMN IF NOT EXISTS Facturada INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS PdfDocumento(IdDocumento INT NOT NULL, Tipo INT NOT NULL, Datos VARBINARY(100000000), PRIMARY KEY(IdDocumento, Tipo));
-- Lugares de entrega de clientes (DeliveryPlace): su cliente, dirección, comuna, tipo (TipoLugarEntregaCliente), comentario y si son los de
-- despacho o facturación por omisión.
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS IdCliente INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS Direccion VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS IdComuna INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS Comentario VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS PorDefectoDespacho INT DEFAULT 0 NOT NULL;
ALTER TABLE LugarEntregaCliente ADD COLUMN IF NOT EXISTS PorDefectoFacturacion INT DEFAULT 0 NOT NULL;
-- Condiciones de pago que no exigen crédito al cliente (CreditOptionsDialog).
ALTER TABLE CondicionPago ADD COLUMN IF NOT EXISTS ExentaCredito INT DEFAULT 0 NOT NULL;

-- DataAccess_ (plan de cuentas y comunas vigentes).
ALTER TABLE CuentaContable ADD COLUMN IF NOT EXISTS Numero INT DEFAULT 0 NOT NULL;
ALTER TABLE CuentaContable ADD COLUMN IF NOT EXISTS Correlativo INT DEFAULT 0 NOT NULL;
ALTER TABLE CuentaContable ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE Comuna ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE CanalVenta ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE CanalVenta ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
ALTER TABLE CanalVenta ADD COLUMN IF NOT EXISTS BoletaPorDefecto INT DEFAULT 0 NOT NULL;
ALTER TABLE CanalVenta ADD COLUMN IF NOT EXISTS FacturaPorDefecto INT DEFAULT 0 NOT NULL;
ALTER TABLE ConceptoContable ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE ConceptoContable ADD COLUMN IF NOT EXISTS Inactivo INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS Retencion(Id INT PRIMARY KEY, CodigoSII VARCHAR(20) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Porcentaje DECIMAL(9,4) DEFAULT 0 NOT NULL, Inactivo INT DEFAULT 0 NOT NULL);
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS MontoAutorizado BIGINT DEFAULT 0 NOT NULL;
-- Impuestos (DataAccess_ getTax...): código, nombre, descripción, tasa, tipo (porcentaje o monto), clase (adicional o específico), exento,
-- si da crédito fiscal, código del SII, etiqueta e Inactivo.
CREATE TABLE IF NOT EXISTS Impuesto(Id INT PRIMARY KEY, Codigo VARCHAR(20) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(500) DEFAULT '' NOT NULL, Tasa DECIMAL(9,4) DEFAULT 0 NOT NULL, Tipo INT DEFAULT 0 NOT NULL, Clase INT DEFAULT 0 NOT NULL,
  Exento INT DEFAULT 0 NOT NULL, CreditoFiscal INT DEFAULT 0 NOT NULL, CodigoSII VARCHAR(20) DEFAULT '' NOT NULL, Etiqueta VARCHAR(30) DEFAULT '' NOT NULL,
  Inactivo INT DEFAULT 0 NOT NULL);
-- Solicitudes de venta: de precio bajo (Tipo 0) o sin crédito (1), cuándo, por cuánto, quién pide, su observación y la sucursal.
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Tipo INT DEFAULT 0 NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Monto BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Solicitante VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS Observacion VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE SolicitudVenta ADD COLUMN IF NOT EXISTS IdSucursal INT DEFAULT 0 NOT NULL;
-- Cuentas de correo (reutil.CuentaEmail): SMTP, POP3 e IMAP.
CREATE TABLE IF NOT EXISTS CuentaEmail(Id INT PRIMARY KEY, Email VARCHAR(100) DEFAULT '' NOT NULL, Password VARCHAR(100) DEFAULT '' NOT NULL,
  Host VARCHAR(100) DEFAULT '' NOT NULL, ProtTransporte VARCHAR(20) DEFAULT '' NOT NULL, Smtps INT DEFAULT 0 NOT NULL, Puerto INT DEFAULT 0 NOT NULL,
  ConfiarSSL INT DEFAULT 0 NOT NULL, StartTLS INT DEFAULT 0 NOT NULL, HostPop3 VARCHAR(100) DEFAULT '' NOT NULL, Pop3s INT DEFAULT 0 NOT NULL,
  PuertoPop3 INT DEFAULT 0 NOT NULL, Inactiva INT DEFAULT 0 NOT NULL, HostImap VARCHAR(100) DEFAULT '' NOT NULL, PuertoImap INT DEFAULT 0 NOT NULL);
-- Tipos de documento de referencia (facturacion.ent.DocType): código, nombre, descripción, observación y Estado (1 vigente).
CREATE TABLE IF NOT EXISTS TipoDocReferencia(Id INT PRIMARY KEY, Codigo VARCHAR(20) DEFAULT '' NOT NULL, Nombre VARCHAR(100) DEFAULT '' NOT NULL,
  Descripcion VARCHAR(200) DEFAULT '' NOT NULL, Observacion VARCHAR(500) DEFAULT '' NOT NULL, Estado INT DEFAULT 1 NOT NULL);
-- Grupos de clientes: nombre y los ids de sus clientes (Vector serializado en Rangos).
CREATE TABLE IF NOT EXISTS GrupoClientes(Id INT PRIMARY KEY, Nombre VARCHAR(100) DEFAULT '' NOT NULL, Rangos VARBINARY(100000));
-- Excepciones: período (fechas yyyymmdd o nulas), modos de sucursales y usuarios, y sus listas serializadas en Rangos.
CREATE TABLE IF NOT EXISTS Excepcion(Id INT PRIMARY KEY, Desde INT, Hasta INT, ModoSucursales INT DEFAULT 0 NOT NULL, ModoUsuarios INT DEFAULT 0 NOT NULL,
  Rangos VARBINARY(100000));
