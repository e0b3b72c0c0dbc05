/*
 * Imports the accounting retentions of a competencia from the contabilidade client and stores them
 * as RetencaoContabil rows with their estornos subtracted. findAndSaveRetencoesPeriodo drives the
 * flow: it checks the LEI_ATO_RETENCAOLANCCRED parameter, fetches the realizações, loads the keys
 * already stored for the month's last day, splits realizações into lançamentos and devoluções,
 * sums the devoluções per tributo and month, and saves each lançamento whose key is not yet
 * present. The shared map of existing keys keeps a rerun, or a repeated key within one batch, from
 * saving twice.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.contabilidade.client.RealizacaoReceitaTributosFeignClient;
import br.com.ralronex.contabilidade.client.dto.RealizacaoReceitaTributoDTO;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.simam.RetencaoContabil;
import br.com.ralronex.tributos.repository.RetencaoContabilRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class RetencaoContabilService {

    /**
     * Repositório para persistência dos dados de retenção contábil
     */
    private final RetencaoContabilRepository retencaoContabilRepository;

    /**
     * Cliente Feign para consulta das retenções na contabilidade. Está como Optional<> pois o client
     * pode não estar disponível no ambiente onpremise.
     */
    private final Optional<RealizacaoReceitaTributosFeignClient> realizacaoReceitaTributosFeignClient;

    /**
     * Reads the general parameter that must be set before any retention is imported.
     */
    private final ParametroGeralService parametroGeralService;

    /**
     * Busca as retenções contábeis do período informado e salva os dados de retenção contábil
     */
    public void findAndSaveRetencoesPeriodo(Long entidade, Long exercicio, Long competencia) {
        // Runs first, so a missing parameter throws before any remote call or write.
        validaParametroLeiAtoRetencao();

        List<RealizacaoReceitaTributoDTO> realizacoes = findRetencoes(entidade, exercicio, competencia);

        // Also reached when the client is absent or the remote call failed, since findRetencoes
        // returns an empty list in both cases.
        if (realizacoes.isEmpty()) return;

        // Maps key to stored id; salvarLancamentos adds the ids of new rows, so a key seen twice
        // in this batch is saved once.
        Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
        getCargaExistente(cargaExistente, competencia, exercicio);

        // Anything whose devolucao is not TRUE, including null, counts as a lançamento.
        List<RealizacaoReceitaTributoDTO> lancamentos = realizacoes.stream()
                .filter(item -> !Boolean.TRUE.equals(item.getDevolucao()))
                .toList();

        Map<String, BigDecimal> somaEstornosPorChave = calcularSomaEstornos(realizacoes, exercicio);

        salvarLancamentos(lancamentos, cargaExistente, exercicio, somaEstornosPorChave);
    }

    private List<RealizacaoReceitaTributoDTO> findRetencoes(Long entidade, Long exercicio, Long competencia) {
        // Without the client nothing can be imported, so the empty list ends the caller's work
        // without error.
        if (realizacaoReceitaTributosFeignClient.isEmpty()) {
            log.debug("SIM-AM - O client da Contabilidade não está disponivel no ambiente onpremise.");
            return new ArrayList<>();
        }

        log.debug("SIM-AM - Buscando as retenções contábeis na competencia " + competencia);

        try {
            return realizacaoReceitaTributosFeignClient
                    .get()
                    .findAllRealizacaoReceitaTributos(entidade, exercicio, competencia);
        } catch (Exception e) {
            // Any failure, including a remote error, is only logged; the caller then saves nothing
            // for the period.
            log.error("SIM-AM - Erro ao buscar as retenções contábeis do exercício: " + exercicio, e);
            return new ArrayList<>();
        }
    }

    private void getCargaExistente(Map<String, Long> cargaExistente, Long competencia, Long exercicio) {
        // Existing rows are looked up by the last day of the competencia month; for example,
        // competencia 2 in a leap exercicio gives day 29. A competencia outside 1 to 12 makes
        // LocalDate.of throw DateTimeException.
        LocalDate dtLancamento = LocalDate.of(exercicio.intValue(), competencia.intValue(), 1);
        dtLancamento = dtLancamento.with(TemporalAdjusters.lastDayOfMonth());

        retencaoContabilRepository.findCargaExistente(dtLancamento)
                .forEach(item -> cargaExistente.put(item.getChave(), item.getId()));
    }

    /**
     * Throws EloValidationException when the parameter's value is null, empty or whitespace;
     * public so callers can check it before an import.
     */
    public void validaParametroLeiAtoRetencao() {
        var parametroRetencao = parametroGeralService.findByParametroAndModulo(
                ParametroGeralEnum.LEI_ATO_RETENCAOLANCCRED,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if (StringUtils.isBlank(parametroRetencao.getValor())) {
            throw new EloValidationException("O parâmetro geral LEI_ATO_RETENCAOLANCCRED não está configurado.");
        }
    }

    /**
     * Calcula a soma total de estornos para cada chave
     */
    private Map<String, BigDecimal> calcularSomaEstornos(List<RealizacaoReceitaTributoDTO> realizacoes, Long exercicio) {
        // Groups only devoluções by tributo and month and adds their valores starting from zero;
        // for example, estornos of 30 and 20 for tributo 15 in the same month give 50 under one
        // key.
        return realizacoes.stream()
                .filter(item -> Boolean.TRUE.equals(item.getDevolucao()))
                .collect(Collectors.groupingBy(
                        item -> gerarChaveEstorno(item, exercicio),
                        Collectors.reducing(
                                BigDecimal.ZERO,
                                RealizacaoReceitaTributoDTO::getValor,
                                BigDecimal::add
                        )
                ));
    }

    /**
     * Gera a chave para identificar os estornos
     */
    private String gerarChaveEstorno(RealizacaoReceitaTributoDTO item, Long exercicio) {
        // The key is the tributo code, a hyphen and the ISO last day of the month, so estornos for
        // different competencias of one tributo stay apart.
        LocalDate dtLancamento = LocalDate.of(exercicio.intValue(), item.getCompetencia().intValue(), 1)
                .with(TemporalAdjusters.lastDayOfMonth());
        return String.format("%d-%s", item.getCodigoTributo(), dtLancamento);
    }

    /**
     * Salva os lançamentos de retenção, calculando o valor líquido
     */
    private void salvarLancamentos(List<RealizacaoReceitaTributoDTO> lancamentos,
                                   Map<String, Long> cargaExistente,
                                   Long exercicio,
                                   Map<String, BigDecimal> somaEstornosPorChave) {
        // compute keeps an existing id and calls processarLancamento only for an absent key,
        // storing the new id so later items with the same key are skipped.
        lancamentos.forEach(item -> {
            String chave = gerarChaveLancamento(item);
            cargaExistente.compute(chave,
                    (k, v) -> v != null ? v : processarLancamento(item, exercicio, chave, somaEstornosPorChave));
        });
    }

    /**
     * Gera a chave para identificar o lançamento
     */
    private String gerarChaveLancamento(RealizacaoReceitaTributoDTO item) {
        // For example, tributo 15, competencia 3 and devolucao false give 15-3-false; a null
        // devolucao prints as null, giving a separate key.
        return String.format("%d-%d-%b",
                item.getCodigoTributo(),
                item.getCompetencia(),
                item.getDevolucao());
    }

    /**
     * Processa e salva um lançamento individual, calculando o valor líquido
     */
    private Long processarLancamento(RealizacaoReceitaTributoDTO item,
                                     Long exercicio,
                                     String chave,
                                     Map<String, BigDecimal> somaEstornosPorChave) {
        log.debug("SIM-AM - Salvando lançamento: {}", chave);

        // Gera a chave para buscar os estornos
        LocalDate dtLancamento = LocalDate.of(exercicio.intValue(), item.getCompetencia().intValue(), 1)
                .with(TemporalAdjusters.lastDayOfMonth());
        String chaveEstorno = String.format("%d-%s", item.getCodigoTributo(), dtLancamento);

        BigDecimal valorOriginal = item.getValor();
        BigDecimal valorTotalEstorno = somaEstornosPorChave.getOrDefault(chaveEstorno, BigDecimal.ZERO);
        // For example, valor 100 with estornos summing 50 gives 50; with estornos of 120 the
        // result is -20, which is clamped to zero below.
        BigDecimal valorLiquido = valorOriginal.subtract(valorTotalEstorno);

        // Se o valor líquido ficar negativo, mantém como zero
        if (valorLiquido.compareTo(BigDecimal.ZERO) < 0) {
            valorLiquido = BigDecimal.ZERO;
        }

        // The stored row keeps the net valor together with the original value and the estorno
        // total, so the subtraction can be traced.
        RetencaoContabil retencao = RetencaoContabil.from(item, exercicio);
        retencao.setValor(valorLiquido);  // Já com o valor líquido
        retencao.setValorOriginal(valorOriginal);
        retencao.setValorTotalEstorno(valorTotalEstorno);

        retencaoContabilRepository.save(retencao);
        // The returned id becomes the map value inside compute, marking the key as loaded.
        return retencao.getId();
    }

}
