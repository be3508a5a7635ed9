/*
 * Instance-based logger: each object loads its own ConfiguracionLogeoConcreta from the given file
 * name and builds a FabricaLogeoConcretaDAO over it. logExcepcion sends a message to a database
 * function through a callable statement and then to an appended text file, falling back to the
 * file alone when either step fails; logXMLRequestResponse writes only to the file. Failures at
 * the end of that chain are printed to standard output, so these two methods report problems
 * rather than throw.
 */
package Com.Lorsanor.Log.Dao;

import Com.Lorsanor.Log.Config.ConfiguracionLogeoConcreta;

import java.io.File;
import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.naming.Context;

import oracle.jdbc.OracleTypes;

public class LogeoAbstractoDAO {
    
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * A fixed-offset zone, so file timestamps never shift for daylight saving.
     */
    private final String TIME_ZONE = "GMT-6";
    /**
     * Shared by every call on this object without locking; SimpleDateFormat keeps mutable state,
     * so concurrent use of one logger needs outside synchronization.
     */
    private SimpleDateFormat sdf = null;
    private ConfiguracionLogeoConcreta configuracionLogeoConcreta = null;
    private FabricaLogeoConcretaDAO fabrica = null;
    
    /**
     * A bad configuration file still lets construction finish, with fields stopped at the first
     * failed key.
     */
    public LogeoAbstractoDAO(String nombreArchivo) {
        configuracionLogeoConcreta = new ConfiguracionLogeoConcreta(nombreArchivo);
        sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        fabrica = new FabricaLogeoConcretaDAO(configuracionLogeoConcreta);
    }
    
    

    /**
     * Takes effect only before the first database log, because the factory caches the data source
     * after its first lookup.
     */
    public void setContext(Context context)
    {
            fabrica.contextoActual = context;
    }


    /**
     * Caps text at 32765 characters: a 40000-character SOAP body keeps its first 32765, and null
     * passes through unchanged.
     */
    private String truncString(String s)
    {
            if(s != null && s.length() > 32765) s = s.substring(0, 32765);
                    return s;
    }


    /**
     * Binds slot 1 as an Oracle cursor out parameter and slots 2 to 7 in this order, so
     * logFunction must name a call with exactly that shape. A null connection from the factory
     * makes prepareCall throw, which is wrapped like any other failure.
     */
    public void mensajeAPersistirLogeo(int idApplication, int idTipoMensaje, String mensajeXML, String urlConn, String server, String port) throws Exception 
    {
        String resultado ="0";
        
        Connection conn = null;
        CallableStatement cs = null;
        ResultSet rs = null;


        try
        {                 
            conn = fabrica.getConexion();
            cs = conn.prepareCall(configuracionLogeoConcreta.logFunction);
            cs.registerOutParameter(1,OracleTypes.CURSOR);
            cs.setInt(2,idApplication);
            cs.setInt(3,idTipoMensaje);
            cs.setString(4, truncString(mensajeXML));
            cs.setString(5, urlConn);
            cs.setString(6, server);
            cs.setString(7, port);

            cs.execute();

          	rs = (ResultSet) cs.getObject(1);

            if (rs.next())
            {
                resultado = rs.getString("RESULTADO");
            }
        }
        catch(Exception e)
        {
            // Only the exception's text survives in the new message; its stack trace is not
            // carried along.
            throw new Exception("Error al logear a BD: "+e);
        }
        finally
        {
            // Runs on success and failure alike; close skips resources that were never opened.
            close(conn, cs, rs);
        }

    }


    public void mensajeAPersistirBaseDatos(int idTipoMensaje, String mensaje) throws Exception
    {
        // Fills the application id and connection fields from this object's configuration.
        mensajeAPersistirLogeo(configuracionLogeoConcreta.idApplication, idTipoMensaje, mensaje, configuracionLogeoConcreta.urlConn, configuracionLogeoConcreta.server, configuracionLogeoConcreta.port);	
    }


    private void mensajeAPersistirArchivo(int idTipoMensaje, String mensaje) throws Exception
    {
        try
        {
            File f   = new File(configuracionLogeoConcreta.logFName);
            if (!f.exists())
            {
                f.createNewFile();
            }


            // Opened in append mode and closed after each entry, so every call adds one entry
            // without overwriting earlier ones.
            try (FileWriter	file = new FileWriter(configuracionLogeoConcreta.logFName, true))
            {
                // Entry layout: date and type on one line separated by a tab, then "Mensaje:" and
                // the text; type code 3 would appear as "Tipo: 3".
                mensaje = "Fecha: "+sdf.format(new Date())+"\t"+
                                "Tipo: "+idTipoMensaje+"\n"+
                                "Mensaje:"+ mensaje+"\n";
                file.write(mensaje);
            }
        }
        catch(Exception e)
        {
           throw new Exception ("Error al logear a Archivo "+e);
        }
    }

    public void logExcepcion(String mensaje)
    {
        // Filelogged becomes true only after both writes succeed, so inside the catch it is always
        // false and the file write is retried whether the database or the file step failed.
        boolean Filelogged = false;
            try
            {
                mensajeAPersistirBaseDatos(configuracionLogeoConcreta.exception, mensaje);
                mensajeAPersistirArchivo(configuracionLogeoConcreta.exception, mensaje);
                Filelogged = true;
            }
            catch(Exception e)
            {
                if(!Filelogged)
                {
                   try
                   {
                        mensajeAPersistirArchivo(configuracionLogeoConcreta.exception, mensaje);

                   }catch(Exception e1)
                   {
                           System.out.println("Fecha: "+sdf.format(new Date())+"\t"+
                                           "Tipo: "+configuracionLogeoConcreta.exception+"\n"+
                                           "Mensaje: "+"Error al logear excepcion: "+e1+"\n");
                   }
                }
            }

    }

   /**
    * Writes to the file only; the fallback printout shows the exception type code, not
    * idTipoMensaje.
    */
   public void logXMLRequestResponse(int idTipoMensaje, String mensaje)
   {
        try
        {
            mensajeAPersistirArchivo(idTipoMensaje, mensaje);
        }
        catch(Exception e)
        {
                System.out.println("Fecha: "+sdf.format(new Date())+"\t"+
                                "Tipo: "+configuracionLogeoConcreta.exception+"\n"+
                                "Mensaje: "+"Error al logear excepcion: "+e+"\n");
        }
    }



    /**
     * Closes in reverse order of opening, each in its own try so a failure on one still lets the
     * others close.
     */
    private void close(Connection conn, CallableStatement cs, ResultSet rs)
    {

        try
        {
            if (rs != null) rs.close();
        }
        catch(Exception ex)
        {
            System.out.println("Error al cerrar la conexion de la base de datos Logeo : "+configuracionLogeoConcreta.applicationName+" "+ex.toString());
        }
        try
        {
            if (cs != null) cs.close();
        }
        catch(Exception ex)
        {
            System.out.println("Error al cerrar la conexion de la base de datos Logeo : "+configuracionLogeoConcreta.applicationName+" "+ex.toString());
        }
        try
        {
            if (conn != null) conn.close();
        }
        catch(Exception ex)
        {
            System.out.println("Error al cerrar la conexion de la base de datos Logeo : "+configuracionLogeoConcreta.applicationName+" "+ex.toString());
        }
    }    

}
