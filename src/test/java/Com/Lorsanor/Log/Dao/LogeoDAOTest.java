/*
 * Checks that exceptions are logged both to the database reached through JNDI and to the log file.
 * guardados reads back LOGEO_MENSAJE rows whose message starts with a prefix, and entradas counts
 * a text's entries in a log file. configuracion writes a modified copy of the logging
 * configuration, so LogeoAbstractoDAO can be pointed at another file, application id or data
 * source. Each test logs a text made unique with System.nanoTime, so rows and entries from earlier
 * runs are not counted.
 */
package Com.Lorsanor.Log.Dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Com.Lorsanor.Definition.Config.InitConfig;
import Com.Lorsanor.Log.Config.ConfiguracionLogeo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import Stubs.FabricaContextoStub;

/**
 * Logeo de excepciones a la base (stubs/) y al archivo.
 */
public class LogeoDAOTest 
{

    @BeforeClass
    public static void creaCarpetaLog()
    {
        new File(ConfiguracionLogeo.LOG_PATH).mkdirs();
    }

    /** Renglones guardados cuyo mensaje empieza con el texto dado. */
    private static List<String[]> guardados(String inicio) throws Exception
    {
        List<String[]> renglones = new ArrayList<String[]>();
        // Looks up the same data source name the logger uses, so it reads the rows the logger
        // wrote.
        DataSource ds = (DataSource) new InitialContext().lookup(ConfiguracionLogeo.dataSourceName);
        try (Connection conn = ds.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT ID_APLICACION, ID_TIPO_MENSAJE, MENSAJE, URL, SERVIDOR, PUERTO FROM LOGEO_MENSAJE WHERE MENSAJE LIKE ?"))
        {
            // Prefix match: the trailing % lets the caller pass only the start of a message that
            // was stored truncated.
            ps.setString(1, inicio+"%");
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                renglones.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6) });
            }
        }
        return renglones;
    }

    private static int entradas(String archivo, String texto) throws Exception
    {
        File f = new File(archivo);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
        // number of entries even when the last entry ends the file. For example, one entry
        // "Mensaje:t\n" at the end gives 2 pieces, so 1. A missing file counts as 0.
        return f.exists() ? Files.readString(f.toPath()).split("Mensaje:"+texto+"\n", -1).length - 1 : 0;
    }

    /** Escribe bajo CFG_PATH una copia de la configuracion de InitConfig con otros valores. */
    private static String configuracion(String nombre, String... llavesValores) throws Exception
    {
        Properties p = new Properties();
        try (FileInputStream entrada = new FileInputStream(ConfiguracionLogeo.CFG_PATH+InitConfig.LOG_FILE_NAME_CONFIG);
             FileOutputStream copia = new FileOutputStream(ConfiguracionLogeo.CFG_PATH+nombre))
        {
            p.load(entrada);
            // Arguments come in key, value pairs, so their count must be even; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < llavesValores.length; i += 2) p.setProperty(llavesValores[i], llavesValores[i+1]);
            p.store(copia, null);
        }
        return nombre;
    }

    @Test
    public void logExcepcionGuardaEnBaseYArchivo() throws Exception
    {
        String texto = "error "+System.nanoTime();
        LogeoDAO.getInstancia().logExcepcion(texto);
        List<String[]> renglones = guardados(texto);
        assertEquals(1, renglones.size());
        // Numeric ids come back as strings, hence the ""+ conversions.
        assertArrayEquals(new String[] { ""+ConfiguracionLogeo.idApplication, ""+ConfiguracionLogeo.exception, texto,
                ConfiguracionLogeo.urlConn, ConfiguracionLogeo.server, ConfiguracionLogeo.port }, renglones.get(0));
        assertEquals(1, entradas(ConfiguracionLogeo.logFName, texto));
    }

    @Test
    public void textoLargoSeGuardaCortado() throws Exception
    {
        String texto = "largo "+System.nanoTime()+" "+"x".repeat(40000);
        LogeoDAO.getInstancia().logExcepcion(texto);
        // The database keeps only the first 32765 characters, so the row is found by its first 30
        // and compared with that prefix. The file keeps the whole text.
        assertEquals(texto.substring(0, 32765), guardados(texto.substring(0, 30)).get(0)[2]);
        assertEquals(1, entradas(ConfiguracionLogeo.logFName, texto));
    }

    @Test
    public void fabricaEntregaYCierraConexion() throws Exception
    {
        FabricaLogeoDAO fabrica = FabricaLogeoDAO.getInstancia();
        Connection conn = fabrica.getConexion();
        assertTrue(fabrica.estatusConexionLogeo(conn));
        fabrica.desconectaLogeo(conn);
        // After desconectaLogeo the same connection reports false, and null reports false rather
        // than throwing.
        assertFalse(fabrica.estatusConexionLogeo(conn));
        assertFalse(fabrica.estatusConexionLogeo(null));
    }

    @Test
    public void abstractoUsaSuConfiguracionYSuContexto() throws Exception
    {
        String nombre = configuracion("Otro.properties", "IDAPPLICATION", "7", "LOGFILE", "Otro.log", "DATASOURCE", "jdbc/Otro");
        String archivo = ConfiguracionLogeo.LOG_PATH+"Otro.log";
        LogeoAbstractoDAO logeo = new LogeoAbstractoDAO(nombre);

        // jdbc/Otro no esta en el contexto JNDI: solo archivo, y la base lanza la excepcion
        String texto = "sin base "+System.nanoTime();
        logeo.logExcepcion(texto);
        assertEquals(1, entradas(archivo, texto));
        assertEquals(0, guardados(texto).size());
        try
        {
            // Called directly, the database step raises the lookup failure as an exception, which
            // logExcepcion did not pass on above.
            logeo.mensajeAPersistirBaseDatos(ConfiguracionLogeo.exception, texto);
            fail();
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage().startsWith("Error al logear a BD"));
        }

        // con el contexto dado, la busqueda se reintenta y se guarda con los valores propios
        Properties jndi = new Properties();
        jndi.load(getClass().getResourceAsStream("/jndi.properties"));
        Hashtable<String, Object> ambiente = new Hashtable<String, Object>();
        // jdbc/Otro is bound to the same H2 URL as the default data source, so its rows land in
        // the table that guardados reads.
        ambiente.put("jdbc/Otro", jndi.getProperty(ConfiguracionLogeo.dataSourceName));
        logeo.setContext(new FabricaContextoStub().getInitialContext(ambiente));
        texto = "con base "+System.nanoTime();
        logeo.logExcepcion(texto);
        assertEquals("7", guardados(texto).get(0)[0]);
        assertEquals(1, entradas(archivo, texto));
        // The entry goes only to Otro.log from the copied configuration, not to the default log
        // file.
        assertEquals(0, entradas(ConfiguracionLogeo.logFName, texto));
    }

    @Test
    public void sinBaseNiArchivoEscribeEnConsola() throws Exception
    {
        // Nothing here creates the folder noexiste, so the file write fails, and jdbc/Otro is not
        // bound, so the database write fails too.
        String nombre = configuracion("SinArchivo.properties", "LOGFILE", "noexiste/Otro.log", "DATASOURCE", "jdbc/Otro");
        PrintStream consola = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // Captures console output; autoflush true makes every println reach the buffer.
        System.setOut(new PrintStream(salida, true));
        try
        {
            new LogeoAbstractoDAO(nombre).logExcepcion("perdido");
        }
        finally
        {
            // Restored in finally so a failure does not leave System.out redirected for later
            // tests.
            System.setOut(consola);
        }
        assertTrue(salida.toString(), salida.toString().contains("Mensaje: Error al logear excepcion: "));
    }

}
