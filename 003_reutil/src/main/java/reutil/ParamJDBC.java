/*
 * Holds the driver class name, URL and credentials for a JDBC connection; the no-argument
 * constructor leaves all four as empty strings.
 */
package reutil;

public class ParamJDBC{
    public String driverJDBC;
	public String urlJDBC;
	public String user;
    public String pass;
	
    public ParamJDBC(){
        reset();
    }

    public ParamJDBC(String driver,String url,String user,String pass){
        driverJDBC=driver;
        urlJDBC=url;
        this.user=user;
        this.pass=pass;
    }

    public void reset(){
        driverJDBC=urlJDBC="";
        user=pass="";
    }	
}
