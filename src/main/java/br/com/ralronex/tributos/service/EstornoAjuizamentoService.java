/*
 * Reverses the court filing of a debt in one transaction. It loads the debt's installments whose
 * legal situation is JUIZO and whose situation type is one of the open types. These installments
 * return to DIVIDA_ATIVA with their distribution date, distribution number and registry cleared,
 * and are saved. A debt observation then records the affected installment numbers together with
 * the user's note.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class EstornoAjuizamentoService {

    private final DebitoParcelaRepository debitoParcelaRepository;
    private final DebitoObservacaoService debitoObservacaoService;

    @Transactional
    public void estornar(Long idDebito, String observacao) {
        List<DebitoParcela> parcelasAjuizadas = debitoParcelaRepository.findAjuizadasByDebito(idDebito, SituacaoLegal.JUIZO, TipoSituacaoParcela.getTiposSituacoesAbertas());

        // With no matching installment the call fails with a validation error before anything is
        // changed.
        if (parcelasAjuizadas.isEmpty()) {
            throw new EloValidationException("Não existem parcelas ajuizadas em aberto para realizar o estorno");
        }

        parcelasAjuizadas.forEach(parcela -> {
            parcela.setSituacaoLegal(SituacaoLegal.DIVIDA_ATIVA);
            parcela.setDataDistribuicao(null);
            parcela.setNumeroDistribuicao(null);
            parcela.setIdCartorio(null);
        });

        debitoParcelaRepository.saveAll(parcelasAjuizadas);

        // Installment numbers are listed once each; for example, rows for installments 1, 1 and 3
        // give "1, 3".
        String parcelas = parcelasAjuizadas.stream()
                .map(DebitoParcela::getId)
                .map(DebitoParcelaId::getParcela)
                .distinct()
                .map(String::valueOf)
                .collect(Collectors.joining(", "));

        // The list is non-empty at this point, so getFirst always finds an element, and its id
        // identifies the debt for the observation. Because the method is transactional, a runtime
        // exception here also rolls back the installment updates.
        debitoObservacaoService.save(DebitoIdDTO.from(parcelasAjuizadas.getFirst()),
                String.format("Estorno do débito ajuizado. O estorno voltou as seguintes parcelas para situação de dívida ativa.: %s - Observação do Usuário.: %s", parcelas, observacao));
    }
}
