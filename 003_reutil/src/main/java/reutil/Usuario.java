package reutil;

import java.io.Serializable;

//clase encargada de contener los datos del usuario que inicie sesion en memoria
//incluye el username y el password encriptado
public class Usuario implements Serializable,Cloneable{
	public String nick;
	public String password; //encriptado
	public int idEmpleado;
	public String ip;
	public String idEmpresa;
	public String codePattern; //patrón de códigos (comodín %) con que se consulta otra empresa
	public boolean soloLectura;
	public int nConexion;
	public Usuario(){
		reset();
	}
	public Usuario(String nick,String pass,String ip,String idEmpresa){
		reset();
		this.nick=nick;
		password=pass;
		this.ip=ip;
		this.idEmpresa=idEmpresa;
	}
	public void reset(){
		nick="";
		password="";
		idEmpleado=0;
		ip="";
		idEmpresa="";
		codePattern="";
		soloLectura=false;
		nConexion=1;
	}
	public String toString(){
		return nick;
	}
	//guarda la clave ya encriptada
	public void setPassword(String password) throws Exception{
		this.password=getPasswordEncriptado(password);
	}
	public static String getPasswordEncriptado(String password,String clave) throws Exception{
		EncriptadorDES encriptador=new EncriptadorDES(clave);
		String resp=Util.formatear(encriptador.encriptar(password));
		//a fuerza bruta, revisar como acorta esto DES en lugar de tener que cortarlo
		if(resp.length()>30)
			return resp.substring(0,30);
		return resp;
	}
	public static String getPasswordEncriptado(String password) throws Exception{
		password=getPasswordEncriptado(password,"superkikyo");
		password=getPasswordEncriptado(password,password+"tsukasa");
		return getPasswordEncriptado(password,"layla"+password);
	}
	//metodos para poder hacer clonacion de un objeto
	public Usuario clon(){
		try{
			return (Usuario)clone();
		}catch(Exception e){
			return null;
		}
	}

	public Object clone() throws CloneNotSupportedException{
		return (Usuario)super.clone();
	}
}
