/*
 * Axis handler that, when the logging switch loaded into ConfiguracionLogeo is "ON", appends the
 * current SOAP message text to the log file under the request type code, and hands any failure to
 * LogeoDAO.logExcepcion instead of throwing.
 */
package Com.Lorsanor.Handlers;

import Com.Lorsanor.Log.Config.ConfiguracionLogeo;
import Com.Lorsanor.Log.Dao.LogeoDAO;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

public class SOAPHandlerRequest extends BasicHandler {
    
    
    public SOAPHandlerRequest() { super(); }
    
    
    public void invoke(MessageContext msgContext) {      
      
      
        // Comparing with "ON".equals means a null switch, left when configuration failed to load,
        // just skips logging.
        if("ON".equals(ConfiguracionLogeo.log)){       
            try{
              LogeoDAO.getInstancia().logXMLRequestResponse(ConfiguracionLogeo.request, msgContext.getCurrentMessage().getSOAPPartAsString());
            }catch(AxisFault e){
              LogeoDAO.getInstancia().logExcepcion("Error al obtener el mensaje SOAP Request: "+e);                
            }catch(Exception eg){
              LogeoDAO.getInstancia().logExcepcion("Error al obtener el mensaje SOAP Request: "+eg);            
            }

        }
    }

}
