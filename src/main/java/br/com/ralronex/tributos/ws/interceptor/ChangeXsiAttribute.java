/*
 * Spring-WS client interceptor that leaves requests and faults untouched and edits only the
 * response DOM before it is unmarshalled; every callback returns true so the interceptor chain
 * keeps running.
 */
package br.com.ralronex.tributos.ws.interceptor;

import java.util.Objects;

import javax.xml.transform.dom.DOMSource;

import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.context.MessageContext;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Removes the xsi:type attribute from the top-level nodes of the response payload.
 */
public class ChangeXsiAttribute implements ClientInterceptor {

    @Override
    public boolean handleRequest(MessageContext messageContext) {
        return true;
    }

    @Override
    public boolean handleResponse(MessageContext messageContext) {
        if (messageContext.hasResponse()){
            // The cast assumes the payload is DOM-backed, because the removal works by changing
            // DOM nodes in place.
            DOMSource source = (DOMSource) messageContext.getResponse().getPayloadSource();
            if (Objects.nonNull(source)){
                // Only the direct children of the payload root are visited, so xsi:type on deeper
                // descendants stays.
                NodeList nodeList = source.getNode().getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    removeTypeAttribute(node);
                }
            }
        }
        return true;
    }

    /**
     * Matches the literal qualified name "xsi:type", so the attribute is kept if the response
     * binds that namespace to another prefix.
     */
    private void removeTypeAttribute(Node node){
        // Nodes other than elements, such as whitespace text nodes, return null here, which the
        // null check skips.
        NamedNodeMap attributes = node.getAttributes();
        if (Objects.nonNull(attributes) && Objects.nonNull(attributes.getNamedItem("xsi:type"))){
            attributes.removeNamedItem("xsi:type");
        }
    }

    @Override
    public boolean handleFault(MessageContext messageContext) {
        return true;
    }

    @Override
    public void afterCompletion(MessageContext messageContext, Exception e) {

    }

}
