package Com.Lorsanor.Definition.Config;

/**
 * Nombre del archivo de configuracion que ConfiguracionLogeo busca (por reflexion) bajo
 * ${oracle.j2ee.home}/config/.
 */
public class InitConfig 
{
    public final static String LOG_FILE_NAME_CONFIG = "Logeo.properties";
}
