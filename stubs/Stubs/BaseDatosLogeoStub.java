/*
 * STUB: stand-in for the Oracle logging database (pruebas y ejemplo solamente). El trabajo lo hace
 * H2: prepareCall("{? = call FUNCION(?,...)}") corre "CALL FUNCION(?,...)" en H2 y entrega el
 * result set de la funcion como el cursor del parametro 1, como un REF CURSOR de Oracle.
 */
package Stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.SimpleResultSet;

public class BaseDatosLogeoStub implements InvocationHandler 
{

    private final Object destino;

    private ResultSet cursor = null;

    private BaseDatosLogeoStub(Object destino) { this.destino = destino; }


    public static DataSource origenDatos(String url)
    {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL(url);
        return envuelve(DataSource.class, h2);
    }


    private static <T> T envuelve(Class<T> tipo, Object destino)
    {
        return tipo.cast(Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, new BaseDatosLogeoStub(destino)));
    }


    public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable
    {
        switch (metodo.getName())
        {
            case "getConnection":
                return envuelve(Connection.class, llama(metodo, args));
            case "prepareCall":
                String sql = ((String) args[0]).trim().replaceFirst("(?i)^\\{\\s*\\?\\s*=\\s*call\\s+(.*)\\}$", "CALL $1");
                return envuelve(CallableStatement.class, ((Connection) destino).prepareStatement(sql));
            case "registerOutParameter":
                return null;
            case "execute":
                cursor = ((PreparedStatement) destino).executeQuery();
                return true;
            case "getObject":
                if (args.length == 1 && Integer.valueOf(1).equals(args[0])) return cursor;
                break;
            default:
                // los parametros 2..n de la llamada son 1..n-1 de "CALL FUNCION(...)"
                if (destino instanceof PreparedStatement && metodo.getName().startsWith("set") && args[0] instanceof Integer)
                {
                    args[0] = (Integer) args[0] - 1;
                }
        }
        return llama(metodo, args);
    }


    private Object llama(Method metodo, Object[] args) throws Throwable
    {
        try
        {
            return metodo.invoke(destino, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }


    /**
     * Funcion LOGEO de H2 (ver logeo.sql): inserta un renglon en LOGEO_MENSAJE y regresa un result
     * set con la columna RESULTADO = id del renglon nuevo.
     */
    public static ResultSet logea(Connection conn, int idAplicacion, int idTipoMensaje, String mensaje, String url, String servidor, String puerto) throws Exception
    {
        SimpleResultSet resultado = new SimpleResultSet();
        resultado.addColumn("RESULTADO", Types.BIGINT, 19, 0);
        // H2 llama primero solo para conocer las columnas
        if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection"))
        {
            return resultado;
        }
        PreparedStatement ps = conn.prepareStatement("INSERT INTO LOGEO_MENSAJE(ID_APLICACION, ID_TIPO_MENSAJE, MENSAJE, URL, SERVIDOR, PUERTO) VALUES (?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
        ps.setInt(1, idAplicacion);
        ps.setInt(2, idTipoMensaje);
        ps.setString(3, mensaje);
        ps.setString(4, url);
        ps.setString(5, servidor);
        ps.setString(6, puerto);
        ps.executeUpdate();
        ResultSet llaves = ps.getGeneratedKeys();
        llaves.next();
        resultado.addRow(llaves.getLong(1));
        ps.close();
        return resultado;
    }

}
