/*
 * Per-instance version of the logging configuration: each object reads the properties file named
 * by the constructor argument from the server home's config directory and fills its own public
 * fields from the same keys ConfiguracionLogeo uses. LogeoAbstractoDAO builds one per logger and
 * passes it to its FabricaLogeoConcretaDAO, so each logger carries its own settings apart from the
 * static class. A load failure is printed, not thrown, leaving a partly filled object.
 */
package Com.Lorsanor.Log.Config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ConfiguracionLogeoConcreta 
{

    //ruta donde se encuentra el .properties de proyecto
    public final String CFG_PATH = System.getProperty("oracle.j2ee.home")+File.separator+"config"+File.separator;

    public final String LOG_PATH = System.getProperty("oracle.j2ee.home")+File.separator+"log"+File.separator;

    private String CFG_FNAME = null;


    // datos de configuracion
    public int idApplication = 0;
    public String applicationName = null;

    public String urlConn = null;
    public String server = null;
    public String port = null;

    public int request = 0;
    public int response = 0;
    public int exception = 0;
    public String log = null;

    public String logFName = null;

    public String logFunction = null;

    public String dataSourceName = null;


    /**
     * Never throws on a bad file; callers get an object whose fields stop at the first key that
     * failed.
     */
    public ConfiguracionLogeoConcreta(String nombreArchivo) 
    {

        System.out.println("Cargando configuracion Concreta de Logger for C3...");

        if (loadConfiguration(nombreArchivo))
        {
                System.out.println("Configuracion cargada exitosamente.");
        }
        else
        {
                System.out.println("Ocurrio un problema al cargar la configuracion.");
        }
    }


    private boolean loadConfiguration(String nombreArchivo)
    {
        Properties properties = new Properties();

        try
        {

        //Se obtiene el nombre del archivo
        CFG_FNAME = CFG_PATH+ nombreArchivo;

        try (FileInputStream entrada = new FileInputStream(CFG_FNAME))
        {
            properties.load(entrada);
        }

        // Order matters: a missing IDAPPLICATION stops the load before any other field is set, so
        // every later field stays null or zero.
        idApplication = Integer.parseInt(properties.getProperty("IDAPPLICATION"));
        applicationName = properties.getProperty("APPLICATIONNAME");

        urlConn = properties.getProperty("URL");
        server = properties.getProperty("SERVER");
        port = properties.getProperty("PORT");

        request = Integer.parseInt(properties.getProperty("PETICION"));
        response = Integer.parseInt(properties.getProperty("RESPUESTA"));
        exception = Integer.parseInt(properties.getProperty("EXCEPCION"));
        log = properties.getProperty("LOG");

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
