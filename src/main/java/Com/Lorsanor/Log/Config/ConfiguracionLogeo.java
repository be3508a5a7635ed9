/*
 * Loads the logging configuration once, on first use of the class, into public static fields that
 * the handlers and LogeoDAO read directly. The properties file name is read by reflection from the
 * static field LOG_FILE_NAME_CONFIG of Com.Lorsanor.Definition.Config.InitConfig and resolved
 * under the server home's config directory. Any failure prints a stack trace and leaves fields not
 * yet assigned at null or zero, so readers must cope with those defaults.
 */
package Com.Lorsanor.Log.Config;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class ConfiguracionLogeo 
{

    //ruta donde se encuentra el .properties de proyecto
    public final static String CFG_PATH = System.getProperty("oracle.j2ee.home")+File.separator+"config"+File.separator;

    /**
     * Relative LOGFILE names are appended here; without the oracle.j2ee.home property the path
     * begins with the text "null".
     */
    public final static String LOG_PATH = System.getProperty("oracle.j2ee.home")+File.separator+"log"+File.separator;

    private static String CFG_FNAME = null;


    // datos de configuracion
    public static int idApplication = 0;
    public static String applicationName = null;

    public static String urlConn = null;
    public static String server = null;
    public static String port = null;

    /**
     * Type codes parsed from PETICION, RESPUESTA and EXCEPCION, passed to the log function and
     * written to the file.
     */
    public static int request = 0;
    public static int response = 0;
    public static int exception = 0;
    public static String log = null;

    public static String logFName = null;

    /**
     * Call string given to prepareCall; it must take seven parameters, the first an out cursor, to
     * match LogeoDAO's bindings.
     */
    public static String logFunction = null;

    public static String dataSourceName = null;


    static	{

        System.out.println("Cargando configuracion de Logger for C3...");

        // Runs once per class loader; the outcome is only printed, so a failed load shows only on
        // standard output.
        if (loadConfiguration())
        {
                System.out.println("Configuracion cargada exitosamente.");
        }
        else
        {
                System.out.println("Ocurrio un problema al cargar la configuracion.");
        }
    }


    private static boolean loadConfiguration()
    {
        Properties properties = new Properties();
        String valorFileName = null;

        try
        {

        // A missing class or field throws here and lands in the catch below.
        Class claseObj = Class.forName("Com.Lorsanor.Definition.Config.InitConfig");

        Field variableEstatica= claseObj.getField("LOG_FILE_NAME_CONFIG");

        // get(null) reads a static field; a non-String value fails the cast.
        valorFileName= (String) variableEstatica.get(null);

        //Se obtiene el nombre del archivo
        CFG_FNAME = CFG_PATH+valorFileName;

        try (FileInputStream entrada = new FileInputStream(CFG_FNAME))
        {
            properties.load(entrada);
        }

        // parseInt throws on a missing (null) or non-numeric value, stopping the load here with
        // earlier fields already set.
        idApplication = Integer.parseInt(properties.getProperty("IDAPPLICATION"));
        applicationName = properties.getProperty("APPLICATIONNAME");

        urlConn = properties.getProperty("URL");
        server = properties.getProperty("SERVER");
        port = properties.getProperty("PORT");

        request = Integer.parseInt(properties.getProperty("PETICION"));
        response = Integer.parseInt(properties.getProperty("RESPUESTA"));
        exception = Integer.parseInt(properties.getProperty("EXCEPCION"));
        log = properties.getProperty("LOG");

        // A missing LOGFILE key gives LOG_PATH followed by "null".
        logFName = LOG_PATH+properties.getProperty("LOGFILE");

        logFunction = properties.getProperty("LOGFUNCTION");

        dataSourceName = properties.getProperty("DATASOURCE");

        }
        catch (Exception e)
        {
              e.printStackTrace();
              return false;
        }
    return true;
    }

}
