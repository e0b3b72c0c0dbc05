package br.com.ralronex.tributos.service.integracaoprotestocra.servercra;

/**
 * Operations of the CRA (central de remessa de arquivos de protesto) web service port: send a
 * remessa file, fetch the confirmação and retorno files, and look up a title. Each answer is the
 * XML document the CRA returns.
 */
public interface ServerCraPortType extends java.rmi.Remote {

    /**
     * Sends the remessa file named userArq with the XML content userDados.
     */
    public java.lang.String remessa(java.lang.String userArq, java.lang.String userDados) throws java.rmi.RemoteException;

    /**
     * Fetches the confirmação file named userArq.
     */
    public java.lang.String confirmacao(java.lang.String userArq) throws java.rmi.RemoteException;

    /**
     * Fetches the retorno file named userArq.
     */
    public java.lang.String retorno(java.lang.String userArq) throws java.rmi.RemoteException;

    /**
     * Looks up the situation of the title with the given nosso número and title number.
     */
    public java.lang.String consulta(java.lang.String nossoNumero, java.lang.String numeroTitulo) throws java.rmi.RemoteException;
}
