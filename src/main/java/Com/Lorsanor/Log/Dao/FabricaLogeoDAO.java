/*
 * Static counterpart of FabricaLogeoConcretaDAO: a lazily created singleton that looks up the data
 * source named by ConfiguracionLogeo.dataSourceName through JNDI once, caches it in a static field
 * shared by every caller, and returns connections from it. Lookup or connection errors are printed
 * and yield null. LogeoDAO obtains its database connections here.
 */
package Com.Lorsanor.Log.Dao;

import Com.Lorsanor.Log.Config.ConfiguracionLogeo;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class FabricaLogeoDAO {
    
    private static FabricaLogeoDAO fabricaLogeo;

    private static DataSource dataSourceLogeo = null;
    
    /**
     * Public and static so any caller can supply a context; read only while the data source is
     * still uncached.
     */
    public static Context contextoActual = null;

    //constructor      
    private FabricaLogeoDAO() { }
  
    /**
     * Not synchronized: concurrent first calls can each build an instance, though the object holds
     * no state of its own since the data source and context are static.
     */
    public static FabricaLogeoDAO getInstancia() {
        if (fabricaLogeo == null) {
            fabricaLogeo = new FabricaLogeoDAO();
        }
        return fabricaLogeo;
    }
    
    
    public boolean estatusConexionLogeo(Connection conexionLogeo) throws SQLException {
        if (conexionLogeo != null && !conexionLogeo.isClosed()) {
            return true;
        }
        return false;
    }
    
    
    public void desconectaLogeo(Connection conexionLogeo) {
        try {
            conexionLogeo.close();            
        } catch (SQLException e) {
            System.out.println("Error al cerrar la conexi\u00f3n a la BD dentro de FabricaLogeoDAO: "+ConfiguracionLogeo.applicationName+" "+e.toString());
        }
    }
    
    
    /**
     * Each returned connection belongs to the caller, who must close it, as LogeoDAO.close does.
     */
    public Connection getConexion() {
        Connection conexionLogeo = null;
        Context contextoLogeo = null;
        try {
            // Checked without locking; two threads can both perform the lookup, and the later
            // assignment wins.
            if (dataSourceLogeo == null) {                                
               contextoLogeo=(contextoActual == null)?new InitialContext():contextoActual;               
               dataSourceLogeo = (DataSource)contextoLogeo.lookup(ConfiguracionLogeo.dataSourceName);               
            }
            try {
                if (dataSourceLogeo != null) {
                    conexionLogeo = dataSourceLogeo.getConnection();
                }
            } catch (Exception e) {
                System.out.println("Error al momento de obtener conexion al data source Logeo "+ConfiguracionLogeo.dataSourceName+" : "+ConfiguracionLogeo.applicationName+" "+e.toString());
                conexionLogeo = null;
            }
        } catch (Exception e) {
            System.out.println("Error al buscar en el contexto el Data Source Logeo "+ConfiguracionLogeo.dataSourceName+" : "+ConfiguracionLogeo.applicationName+ " "+e.toString());
            conexionLogeo = null;
        }
        return conexionLogeo;
    }

}
