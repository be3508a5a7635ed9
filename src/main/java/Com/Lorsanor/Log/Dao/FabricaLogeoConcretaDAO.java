/*
 * Hands out JDBC connections from the data source named in a ConfiguracionLogeoConcreta, looking
 * it up through JNDI on first use and caching it in the instance. The lookup uses contextoActual
 * when a caller has set one, as LogeoAbstractoDAO.setContext does, and a new InitialContext
 * otherwise. Lookup and connection failures are printed and become a null result, so callers must
 * expect null.
 */
package Com.Lorsanor.Log.Dao;

import Com.Lorsanor.Log.Config.ConfiguracionLogeo;
import Com.Lorsanor.Log.Config.ConfiguracionLogeoConcreta;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class FabricaLogeoConcretaDAO {
    
    private FabricaLogeoDAO fabricaLogeo;

    /**
     * Cached after the first successful lookup; while it stays null, every getConexion call
     * retries the lookup.
     */
    private DataSource dataSourceLogeo = null;
    
    /**
     * Consulted only while dataSourceLogeo is still null, so it must be set before the first
     * getConexion to take effect.
     */
    public Context contextoActual = null;
    
    private ConfiguracionLogeoConcreta configuracionLogeoConcreta = null;
    

    public FabricaLogeoConcretaDAO(ConfiguracionLogeoConcreta configuracion) {
        configuracionLogeoConcreta = configuracion;
    }
  
    /**
     * False for null as well as closed connections; isClosed can still throw SQLException.
     */
    public boolean estatusConexionLogeo(Connection conexionLogeo) throws SQLException {
        if (conexionLogeo != null && !conexionLogeo.isClosed()) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Only SQLException is caught, so a null argument throws NullPointerException; the message
     * also reads static ConfiguracionLogeo, which triggers its static load.
     */
    public void desconectaLogeo(Connection conexionLogeo) {
        try {
            conexionLogeo.close();            
        } catch (SQLException e) {
            System.out.println("Error al cerrar la conexi\u00f3n a la BD dentro de FabricaLogeoDAO: "+ConfiguracionLogeo.applicationName+" "+e.toString());
        }
    }
    
    
    public Connection getConexion() {
        Connection conexionLogeo = null;
        Context contextoLogeo = null;
        try {
            if (dataSourceLogeo == null) {                                
               contextoLogeo=(contextoActual == null)?new InitialContext():contextoActual;               
               // A failed lookup skips the connection attempt and is reported by the outer catch.
               dataSourceLogeo = (DataSource)contextoLogeo.lookup(configuracionLogeoConcreta.dataSourceName);               
            }
            try {
                if (dataSourceLogeo != null) {
                    conexionLogeo = dataSourceLogeo.getConnection();
                }
            } catch (Exception e) {
                System.out.println("Error al momento de obtener conexion al data source Logeo "+configuracionLogeoConcreta.dataSourceName+" : "+configuracionLogeoConcreta.applicationName+" "+e.toString());
                conexionLogeo = null;
            }
        } catch (Exception e) {
            System.out.println("Error al buscar en el contexto el Data Source Logeo "+configuracionLogeoConcreta.dataSourceName+" : "+configuracionLogeoConcreta.applicationName+ " "+e.toString());
            conexionLogeo = null;
        }
        return conexionLogeo;
    }


}
