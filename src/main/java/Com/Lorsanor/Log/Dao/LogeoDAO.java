/*
 * Static-configuration twin of LogeoAbstractoDAO, used as a lazily created singleton by the SOAP
 * handlers: it reads type codes, file name and call string from ConfiguracionLogeo and gets
 * connections from FabricaLogeoDAO. logExcepcion stores a message in the database and then the log
 * file, retrying the file when either step fails and printing to standard output as a last resort;
 * logXMLRequestResponse writes only to the file. File timestamps come from one shared formatter
 * guarded by the class lock.
 */
package Com.Lorsanor.Log.Dao;

import Com.Lorsanor.Log.Config.ConfiguracionLogeo;

import java.io.File;
import java.io.FileWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import oracle.jdbc.OracleTypes;

public class LogeoDAO 
{
		
        /**
         * Created on the first getInstancia call and kept for the life of the class.
         */
        private static LogeoDAO log4CentralC3 = null;

        /**
         * El DATE_FORMAT es para las fechas que se van a escribir en el archivo
         */
        private static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
        /**
         * A fixed-offset zone, so file timestamps never shift for daylight saving.
         */
        private static String TIME_ZONE = "GMT-6";

        private static SimpleDateFormat  sdf = new SimpleDateFormat(DATE_FORMAT);

        /**
         * The formatter is not thread-safe: it is only used under the class lock, like getInstancia.
         */
        private static synchronized String fechaActual()
        {
            return sdf.format(new Date());
        }

        private LogeoDAO() 
        {

        }

        /*
         * Metodo que trunca la cadena a 32765 caracteres si los excede
         *
         * @param s: cadena que sera evaluada
         */
        public static String truncString(String s)
        {
                // A 32766-character string loses only its last character; null and shorter strings
                // are returned as they are.
                if(s != null && s.length() > 32765) s = s.substring(0, 32765);
                        return s;
        }	


        
        
        /**
         * Re-applies the time zone on every call, under the same class lock fechaActual takes, so
         * the formatter is never reconfigured while it formats.
         */
        public static synchronized LogeoDAO getInstancia()
        {
            sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
            if (log4CentralC3 == null) 
            {
                    log4CentralC3 = new LogeoDAO();
            }
            return log4CentralC3;
        }


        /**
         * Bindings must match ConfiguracionLogeo.logFunction: slot 1 an out cursor, then
         * application id, type, truncated text, URL, server and port.
         */
        private void  mensajeAPersistirLogeo(int idApplication, int idTipoMensaje, String mensajeXML, String urlConn, String server, String port) throws Exception // BD
        {         
            String resultado ="0";            
            Connection conn = null;
            CallableStatement cs = null;
            ResultSet rs = null;
            
            try
            {                 
                // getConexion returns null on any lookup or connection error; prepareCall then
                // throws, and the catch below rewraps that.
                conn = FabricaLogeoDAO.getInstancia().getConexion();

                cs = conn.prepareCall(ConfiguracionLogeo.logFunction);

                cs.registerOutParameter(1,OracleTypes.CURSOR);
                cs.setInt(2,idApplication);
                cs.setInt(3,idTipoMensaje);
                cs.setString(4, truncString(mensajeXML));
                cs.setString(5, urlConn);
                cs.setString(6, server);
                cs.setString(7, port);

                cs.execute();
                
                // The function's result comes back as a cursor in slot 1, and only RESULTADO from
                // its first row is read.
                rs = (ResultSet) cs.getObject(1);

                if (rs.next())
                {
                     resultado = rs.getString("RESULTADO");
                }                
            }
            catch(Exception e)
            {
                throw new Exception("Error al logear a BD: "+e);
            }
            finally
            {
                // Runs on success and failure alike; close skips resources that were never opened.
                close(conn, cs, rs);
            }
        }		


        private void mensajeAPersistirBaseDatos(int idTipoMensaje, String mensaje) throws Exception 
        {              
            // Supplies the application id and connection fields loaded when ConfiguracionLogeo was
            // initialized.
            mensajeAPersistirLogeo(ConfiguracionLogeo.idApplication, idTipoMensaje, mensaje, ConfiguracionLogeo.urlConn, ConfiguracionLogeo.server, ConfiguracionLogeo.port);			
		
        }	
		

        
        private void mensajeAPersistirArchivo(int idTipoMensaje, String mensaje) throws Exception 
        {
            try
            {
                // logFName is LOG_PATH plus LOGFILE; if the configuration load stopped before that
                // key, it is null, and new File(null) throws NullPointerException, which becomes
                // the wrapped exception below.
                File f   = new File(ConfiguracionLogeo.logFName);
                if (!f.exists())
                {
                    f.createNewFile();
                }
                
                
                try (FileWriter	file = new FileWriter(ConfiguracionLogeo.logFName, true))
                {
                    // Formatting goes through fechaActual so it happens under the class lock.
                    mensaje = "Fecha: "+fechaActual()+"\t"+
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
            // Becomes true only after both writes succeed, so it is always false inside the catch.
            boolean Filelogged = false;
            try
            {
                mensajeAPersistirBaseDatos(ConfiguracionLogeo.exception, mensaje);
                mensajeAPersistirArchivo(ConfiguracionLogeo.exception, mensaje);
                Filelogged = true;
            }
            catch(Exception e)
            {
                    // Reached whether the database or the file write failed, so a message already
                    // stored in the database still gets a second file attempt.
                    if(!Filelogged)
                    {
                       try
                       {
                            mensajeAPersistirArchivo(ConfiguracionLogeo.exception, mensaje);

                       }catch(Exception e1)
                       {
                               System.out.println("Fecha: "+fechaActual()+"\t"+
                                               "Tipo: "+ConfiguracionLogeo.exception+"\n"+
                                               "Mensaje: "+"Error al logear excepcion: "+e1+"\n");
                       }
                    }
            }
			
        }

       /**
        * Called by both SOAP handlers with the request or response type code; nothing goes to the
        * database.
        */
       public void logXMLRequestResponse(int idTipoMensaje, String mensaje)
        {
            try
            {
                mensajeAPersistirArchivo(idTipoMensaje, mensaje);
            }
            catch(Exception e)
            {
                    // Prints the exception type code, not idTipoMensaje.
                    System.out.println("Fecha: "+fechaActual()+"\t"+
                                    "Tipo: "+ConfiguracionLogeo.exception+"\n"+
                                    "Mensaje: "+"Error al logear excepcion: "+e+"\n");
            }
        }	
        
        
        /**
         * Each close has its own try, so one failure does not leave the remaining resources open;
         * errors are printed, never thrown.
         */
        private static void close(Connection conn, CallableStatement cs, ResultSet rs)
        {          
            try
            {
                if (rs != null) rs.close();
            }
            catch(Exception ex)
            {
               System.out.println("Error al cerrar la conexion de la base de datos Logeo : "+ConfiguracionLogeo.applicationName+" "+ex.toString());
            }
            try
            {
                if (cs != null) cs.close();
            }
            catch(Exception ex)
            {
                System.out.println("Error al cerrar la conexion de la base de datos Logeo : "+ConfiguracionLogeo.applicationName+" "+ex.toString());
            }
            try
            {
                if (conn != null) conn.close();
            }
            catch(Exception ex)
            {
                System.out.println("Error al cerrar la conexion de la base de datos Logeo : "+ConfiguracionLogeo.applicationName+" "+ex.toString());
            }
        }
}
