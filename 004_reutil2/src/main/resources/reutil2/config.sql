CREATE TABLE CONFIG(
  NombreHost VARCHAR(255),
  PuertoRMI INT,
  PuertoRMI2 INT,
  PuertoDatos INT,
  PuertoDatos2 INT
);
INSERT INTO CONFIG(NombreHost,PuertoRMI,PuertoRMI2,PuertoDatos,PuertoDatos2) VALUES('127.0.0.1',9994,9995,9996,0);
