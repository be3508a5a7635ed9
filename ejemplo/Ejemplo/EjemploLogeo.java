package Ejemplo;

import Com.Lorsanor.Log.Dao.LogeoAbstractoDAO;
import Com.Lorsanor.Log.Dao.LogeoDAO;

/**
 * Ejemplo de uso: logea el texto con LogeoDAO y, si se da el nombre de un archivo de
 * configuracion, tambien con LogeoAbstractoDAO.
 *
 * Uso: EjemploLogeo texto [archivoConfiguracion]
 */
public class EjemploLogeo 
{

    public static void main(String[] args)
    {
        LogeoDAO.getInstancia().logExcepcion(args[0]);
        if (args.length > 1)
        {
            new LogeoAbstractoDAO(args[1]).logExcepcion(args[0]);
        }
    }

}
