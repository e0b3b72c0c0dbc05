/*
 * Unchecked exception with a fixed message: per-agreement credentials are on and PIX credentials
 * are complete, but no agreement certificate was sent.
 */
package br.com.ralronex.tributos.service.exception;

public class ConvenioCertificadoObrigatorioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConvenioCertificadoObrigatorioException() {
        super("\"Credenciais por Convênio\" está marcado, PIX está ativo e as credenciais PIX do Sicredi estão completas, mas nenhum certificado próprio do convênio foi enviado.");
    }

}
