package reutil;

import java.io.Serializable;

//clase encargada de contener los datos del usuario que inicie sesion en memoria
//incluye el username y el password encriptado
public class Usuario2 implements Serializable,Cloneable{
	public String nick;
	public String password; //encriptado
	public String nombre;
	public int idEmpleado;
	public int idCategoria,idSubCategoria;
	public int inactivo;
	public Usuario2(){
		reset();
	}
	public Usuario2(reutil.Usuario ID){
		reset();
		nick=ID.nick;
		idEmpleado=ID.idEmpleado;
	}
	public Usuario2(reutil.Usuario ID,String nombre){
		reset();
		nick=ID.nick;
		idEmpleado=ID.idEmpleado;
		this.nombre=nombre;
	}
	public Usuario2(String nick,String pass,String ip){
		reset();
		this.nick=nick;
		password=pass;
	}
	public void reset(){
		nick="";
		password="";
		nombre="";
		idEmpleado=0;
		idCategoria=0;
		idSubCategoria=0;
		inactivo=0;
	}
	public String toString(){
		return nick+" - "+nombre;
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
	public Usuario2 clon(){
		try{
			return (Usuario2)clone();
		}catch(Exception e){
			return null;
		}
	}

	public Object clone() throws CloneNotSupportedException{
		return (Usuario2)super.clone();
	}
}
