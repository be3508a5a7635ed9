/*
 * Runs the project's SOAP handlers inside an embedded Axis server and checks what they append to
 * the log file. The server starts once per class on a free port. Each test calls the Version
 * service's getVersion and reads only the text that call appended. The static
 * ConfiguracionLogeo.log switch is shared by all tests, so a test that changes it must set "ON"
 * again.
 */
package Com.Lorsanor.Handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Com.Lorsanor.Log.Config.ConfiguracionLogeo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.axis.client.Call;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Los handlers dentro de Axis, con el server-config.wsdd del proyecto.
 */
public class SOAPHandlersTest 
{

    private static SimpleAxisServer servidor;
    private static String url;

    @BeforeClass
    public static void iniciaAxis() throws Exception
    {
        new File(ConfiguracionLogeo.LOG_PATH).mkdirs();
        servidor = new SimpleAxisServer();
        // Port 0 lets the OS pick a free port, and this socket's port goes into the service URL.
        ServerSocket socket = new ServerSocket(0);
        servidor.setServerSocket(socket);
        servidor.start(true);
        url = "http://localhost:"+socket.getLocalPort()+"/axis/services/Version";
    }

    @AfterClass
    public static void detieneAxis()
    {
        servidor.stop();
    }

    private static String llamaVersion() throws Exception
    {
        File archivo = new File(ConfiguracionLogeo.logFName);
        // Length before the call; everything past it is this call's output. If the file does not
        // exist yet, this is 0 and the whole file is returned.
        long inicio = archivo.length();
        Call llamada = new Call(url);
        llamada.setOperationName("getVersion");
        assertTrue(((String) llamada.invoke(new Object[0])).startsWith("Apache Axis version"));
        return archivo.exists() ? Files.readString(archivo.toPath()).substring((int) inicio) : "";
    }

    @Test
    public void logeaPeticionYRespuesta() throws Exception
    {
        String nuevo = llamaVersion();
        int peticion = nuevo.indexOf("Tipo: "+ConfiguracionLogeo.request+"\nMensaje:<?xml");
        int respuesta = nuevo.indexOf("Tipo: "+ConfiguracionLogeo.response+"\nMensaje:<?xml");
        // The request entry must be found, and the response entry must come after it; on failure
        // the appended text is the assertion message.
        assertTrue(nuevo, peticion >= 0 && respuesta > peticion);
        assertTrue(nuevo.substring(peticion, respuesta).contains("<getVersion"));
        assertTrue(nuevo.substring(respuesta).contains("<getVersionResponse"));
    }

    @Test
    public void sinLogOnNoEscribe() throws Exception
    {
        ConfiguracionLogeo.log = "OFF";
        try
        {
            assertEquals("", llamaVersion());
            // sin la llave LOG el servicio responde igual
            ConfiguracionLogeo.log = null;
            assertEquals("", llamaVersion());
        }
        finally
        {
            ConfiguracionLogeo.log = "ON";
        }
    }

}
