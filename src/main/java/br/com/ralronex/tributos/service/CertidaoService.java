/*
 * Declares the single operation for issuing a certificate from request parameters.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.params.CertidaoParams;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoResposta;

public interface CertidaoService {

    GeraCertidaoResposta geraCertidao(CertidaoParams params);
}
