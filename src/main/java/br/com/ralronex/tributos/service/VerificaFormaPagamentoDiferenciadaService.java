/*
 * Decides whether a grouped debt may use its chosen payment method, consulting the repository of
 * methods linked to the debt's entity, year, debt and registration only when the debt asks for
 * that check.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.repository.VinculoCadastroFormaPagamentoRepository;

import org.springframework.stereotype.Service;

@Service
public class VerificaFormaPagamentoDiferenciadaService {

    private final VinculoCadastroFormaPagamentoRepository vinculoCadastroFormaPagamentoRepository;

    public VerificaFormaPagamentoDiferenciadaService(VinculoCadastroFormaPagamentoRepository vinculoCadastroFormaPagamentoRepository) {
        this.vinculoCadastroFormaPagamentoRepository = vinculoCadastroFormaPagamentoRepository;
    }

    /**
     * getVerificaFormaPagtoDiferenciada is unboxed, so it must not be null.
     */
    public Boolean podeUtilizarFormaPagamento(DebitoAgrupadoPorFormaPagamentoDTO debitoAgrupadoPorFormaPagamentoDTO) {
        if(debitoAgrupadoPorFormaPagamentoDTO.getVerificaFormaPagtoDiferenciada()) {
            var formasPagamento = vinculoCadastroFormaPagamentoRepository.findFormasDePagamentoDisponiveis(
                    debitoAgrupadoPorFormaPagamentoDTO.getEntidade(),
                    debitoAgrupadoPorFormaPagamentoDTO.getExercicio(),
                    debitoAgrupadoPorFormaPagamentoDTO.getDivida(),
                    debitoAgrupadoPorFormaPagamentoDTO.getTipoCadastro(),
                    debitoAgrupadoPorFormaPagamentoDTO.getCadastroGeral()
            );
            // An empty list means no restriction is set for this debt, so every method is allowed;
            // once at least one method is linked, only the linked ones pass.
            if(formasPagamento.isEmpty()) {
                return Boolean.TRUE;
            }
            return formasPagamento.contains(debitoAgrupadoPorFormaPagamentoDTO.getFormaPagamento());
        } else {
            return Boolean.TRUE;
        }
    }
}
