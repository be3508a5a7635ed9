/*
 * STUB: stand-in for the application server's JNDI naming (pruebas y ejemplo solamente).
 * Elegido con java.naming.factory.initial; cada nombre del ambiente (jndi.properties) cuyo valor
 * es una URL jdbc: se resuelve a un BaseDatosLogeoStub sobre esa URL.
 */
package Stubs;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

public class FabricaContextoStub implements InitialContextFactory 
{

    public Context getInitialContext(Hashtable<?, ?> ambiente)
    {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
            (proxy, metodo, args) -> {
                if (!metodo.getName().equals("lookup"))
                {
                    return null;
                }
                Object url = ambiente.get(String.valueOf(args[0]));
                if (!(url instanceof String) || !((String) url).startsWith("jdbc:"))
                {
                    throw new NameNotFoundException(String.valueOf(args[0]));
                }
                return BaseDatosLogeoStub.origenDatos((String) url);
            });
    }

}
