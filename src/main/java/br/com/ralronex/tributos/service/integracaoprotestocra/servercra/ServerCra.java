/*
 * Declares the JAX-RPC service contract for the CRA server: it exposes the port address and
 * obtains a ServerCraPortType port, either at the configured address or at a given URL.
 */
package br.com.ralronex.tributos.service.integracaoprotestocra.servercra;

public interface ServerCra extends javax.xml.rpc.Service {
    public java.lang.String getServerCraPortAddress();

    public br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraPortType getServerCraPort() throws javax.xml.rpc.ServiceException;

    public br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraPortType getServerCraPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
