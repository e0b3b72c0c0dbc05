/*
 * Exposes two operations: a read of summary rows per exercicio and mes from
 * LancamentoArrecadacaoIssRepository, and a per-item conversion of each row into an
 * ArrecadacaoAnualMesDivida entity. The class-level @Transactional runs both inside a Spring
 * transaction.
 */
package br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacaoiss;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualMesDivida;
import br.com.ralronex.tributos.dto.relatoriogerencial.ArrecadacaoAnualMesDividaDTO;
import br.com.ralronex.tributos.repository.relatoriogerencial.LancamentoArrecadacaoIssRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class LancamentoArrecadacaoIssService {

    private final LancamentoArrecadacaoIssRepository lancamentoArrecadacaoIssRepository;

    /**
     * Delegates to createArrecadacaoMesDivida, which only builds the entity from the DTO and the
     * three keys; nothing is saved here, so persisting it is left to the caller.
     */
    public ArrecadacaoAnualMesDivida processarBatch(ArrecadacaoAnualMesDividaDTO item, Long entidade, Long exercicio, Long mes) {
        return createArrecadacaoMesDivida(item, entidade, exercicio, mes);
    }

    private ArrecadacaoAnualMesDivida createArrecadacaoMesDivida(ArrecadacaoAnualMesDividaDTO item, Long entidade, Long exercicio, Long mes) {
        return item.toEntity(entidade, exercicio, mes);
    }

    /**
     * Only exercicio and mes are passed to the query; entidade plays no part in it.
     */
    public List<ArrecadacaoAnualMesDividaDTO> findResumoArredacaoAnualMesDivida(Long exercicio, Long mes) {
        return lancamentoArrecadacaoIssRepository.findResumoArredacaoAnualMesDivida(exercicio, mes);
    }
}
