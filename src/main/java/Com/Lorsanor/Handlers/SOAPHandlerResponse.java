/*
 * Axis handler paired with the request handler: when ConfiguracionLogeo.log is "ON" it appends the
 * current SOAP part to the log file under the configured response type code, and routes any
 * failure to LogeoDAO.logExcepcion so invoke itself never throws.
 */
package Com.Lorsanor.Handlers;

import Com.Lorsanor.Log.Config.ConfiguracionLogeo;
import Com.Lorsanor.Log.Dao.LogeoDAO;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

public class SOAPHandlerResponse extends BasicHandler {

    public SOAPHandlerResponse() { }

    public void invoke(MessageContext msgContext) {      
      if("ON".equals(ConfiguracionLogeo.log)){
 
      
         try{
           // getCurrentMessage returns whatever message is current when this handler runs, so its
           // place in the chain decides what gets logged.
           LogeoDAO.getInstancia().logXMLRequestResponse(ConfiguracionLogeo.response, msgContext.getCurrentMessage().getSOAPPartAsString());
         }catch(AxisFault e){
            LogeoDAO.getInstancia().logExcepcion("Error al obtener el mensaje SOAP Request: "+e);   
         }catch(Exception eg){
           LogeoDAO.getInstancia().logExcepcion("Error al obtener el mensaje SOAP Request: "+eg);                   
         }
      }     
    }


}
