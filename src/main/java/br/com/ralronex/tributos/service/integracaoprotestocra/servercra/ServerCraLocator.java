/*
 * Apache Axis JAX-RPC locator, registered as a Spring component, that builds ServerCraBindingStub
 * proxies for the CRA server port. The endpoint address is mutable state shared by every getter
 * and starts empty. setEndpointAddress or setServerCraPortEndpointAddress must therefore run
 * before getServerCraPort() or getPort, or URL parsing fails with a ServiceException. Each stub
 * receives the WSDD service name as its port name, and getPort resolves by port name first and
 * falls back to the interface.
 */
package br.com.ralronex.tributos.service.integracaoprotestocra.servercra;

import org.springframework.stereotype.Component;

@Component
public class ServerCraLocator extends org.apache.axis.client.Service implements br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCra {

    public ServerCraLocator() {
    }


    public ServerCraLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public ServerCraLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for ServerCraPort
    private java.lang.String ServerCraPort_address = "";

    public java.lang.String getServerCraPortAddress() {
        return ServerCraPort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String ServerCraPortWSDDServiceName = "server.craPort";

    public java.lang.String getServerCraPortWSDDServiceName() {
        return ServerCraPortWSDDServiceName;
    }

    public void setServerCraPortWSDDServiceName(java.lang.String name) {
        ServerCraPortWSDDServiceName = name;
    }

    public br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraPortType getServerCraPort() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            // A parse failure is rethrown as ServiceException, as the interface declares.
            endpoint = new java.net.URL(ServerCraPort_address);
        } catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getServerCraPort(endpoint);
    }

    /**
     * Returns null instead of throwing when the stub constructor raises AxisFault, so callers must
     * check for null.
     */
    public br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraPortType getServerCraPort(java.net.URL portAddress) {
        try {
            br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraBindingStub _stub = new br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraBindingStub(portAddress, this);
            _stub.setPortName(getServerCraPortWSDDServiceName());
            return _stub;
        } catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Works like the URL overload but also sets username and password on the stub.
     */
    public br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraPortType getServerCraPort(java.net.URL portAddress,java.lang.String username,java.lang.String password) {
        try {
            br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraBindingStub _stub = new br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraBindingStub(portAddress, this);
            _stub.setPortName(getServerCraPortWSDDServiceName());
            _stub.setUsername(username);
            _stub.setPassword(password);
            return _stub;
        } catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setServerCraPortEndpointAddress(java.lang.String address) {
        ServerCraPort_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            if (br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                // Any interface assignable to ServerCraPortType gets a stub at the current
                // address; an empty or malformed address comes out as the wrapped ServiceException
                // below.
                br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraBindingStub _stub = new br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraBindingStub(new java.net.URL(ServerCraPort_address), this);
                _stub.setPortName(getServerCraPortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached when the interface is not ServerCraPortType or a subtype; a null interface makes
        // isAssignableFrom throw, and the catch above wraps that.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given port name, get the stub implementation.
     * Without a port name, the stub is looked up by interface.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // The known port name returns the default stub at the stored address.
        if ("server.craPort".equals(inputPortName)) {
            return getServerCraPort();
        }
        else  {
            // Other names still need a ServerCraPortType-compatible interface, and the stub is
            // relabelled with the requested QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName(getServerCraPortAddress().replaceAll("http(s)?://|www\\.|/.*", ""), "server.cra");
    }

    private java.util.HashSet ports = null;

    @SuppressWarnings("unchecked")
	public java.util.Iterator getPorts() {
        // The set is built once and cached, so an address set after the first call does not change
        // the returned port name.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName(getServerCraPortAddress().replaceAll("http(s)?://|www\\.|/.*", ""), "server.cra"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {

// Only the names "ServerCraPort" and "server.craPort" are accepted. Any other name
// throws.
if ("ServerCraPort".equals(portName) || "server.craPort".equals(portName)) {
            setServerCraPortEndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part is passed on, so the namespace plays no part in matching.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
