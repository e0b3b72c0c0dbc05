/*
 * Declares the contract for issuing an ITBI payment-clearance certificate from request parameters.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.params.CertidaoQuitacaoITBIParams;
import br.com.ralronex.tributos.ws.domain.GeraCertidaoQuitacaoITBIResposta;

public interface CertidaoQuitacaoITBIService {
    GeraCertidaoQuitacaoITBIResposta geraCertidaoQuitacaoITBI(CertidaoQuitacaoITBIParams params);
}
