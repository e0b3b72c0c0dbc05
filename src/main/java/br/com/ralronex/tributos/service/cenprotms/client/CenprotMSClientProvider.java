/*
 * Supplies CenprotMSClient instances through an injectable factory, so callers can obtain a
 * client.
 */
package br.com.ralronex.tributos.service.cenprotms.client;

@FunctionalInterface
public interface CenprotMSClientProvider {
    CenprotMSClient criarCliente();
}
