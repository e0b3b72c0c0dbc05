/*
 * Returns a count of active users for the given tenant identifier.
 */
package br.com.ralronex.gateway.client.service;

public interface UsuarioClient {

    Long getTotalUsuarioAtivos(String tenantId);

}
