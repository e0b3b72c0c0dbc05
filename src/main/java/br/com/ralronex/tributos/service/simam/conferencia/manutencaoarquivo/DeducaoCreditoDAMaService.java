/*
 * Lists and saves deduction records of active-debt credits for the file-maintenance screens. find
 * pages through records whose dtDeducao lies in a date window, optionally narrowed by an RSQL
 * query. updateAll checks each record of a batch for two things: an active-debt inscription with
 * the same debt number and year, and an act under the current principal entity. Failures are
 * recorded on the records themselves, and the batch is saved only when none failed.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.InscricaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.service.ContextService;

import io.micrometer.core.instrument.util.StringUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeducaoCreditoDAMaService implements ManutencaoArquivoSimAmService<DeducaoCreditoDividaAtivaMaDTO> {

    private final EntityManager entityManager;
    private final DeducaoCreditoDividaAtivaRepository deducaoCreditoDividaAtivaRepository;
    private final ContextService contextService;
    private final InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository;
    private final AtoRepository atoRepository;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.DEDUCAO_CREDITO_DIVIDA_ATIVA;
    }

    /**
     * The filtered column is dtDeducao, and both dates are inclusive. A blank search (null, empty
     * or whitespace) keeps only the date window; otherwise its RSQL specification is ANDed on.
     */
    @Override
    public Page<DeducaoCreditoDividaAtivaMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        Specification<DeducaoCreditoDividaAtiva> dateSpecification = (root, query, cb) -> cb
                .between(root.get("dtDeducao"), cb.literal(dataInicial), cb.literal(dataFinal));
        Specification<DeducaoCreditoDividaAtiva> specification = StringUtils.isBlank(search) ? dateSpecification : dateSpecification
                .and(RsqlUtils
                        .createSpecFrom(entityManager, search));
        return deducaoCreditoDividaAtivaRepository.findAll(specification, pageable).map(DeducaoCreditoDividaAtivaMaDTO::from);
    }

    /**
     * All-or-nothing: if any record fails, only the failed ones are returned and none is saved.
     * Otherwise all are converted with toDeducaoCreditoDA and saved, and the input list is
     * returned as given.
     */
    @Override
    public List<DeducaoCreditoDividaAtivaMaDTO> updateAll(List<DeducaoCreditoDividaAtivaMaDTO> arquivos) {
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream().filter(DeducaoCreditoDividaAtivaMaDTO::hasError).collect(Collectors.toList());
        }
        deducaoCreditoDividaAtivaRepository.saveAll(
                arquivos.stream()
                        .map(DeducaoCreditoDividaAtivaMaDTO::toDeducaoCreditoDA)
                        .collect(Collectors.toList()));
        return arquivos;
    }
    
    /**
     * The accumulator checks a record before ANDing its outcome into result, so a failure does not
     * stop later records from being checked and tagged. The combiner matters only for parallel
     * streams. An empty batch yields TRUE.
     */
    private boolean areRegistrosValidos(List<DeducaoCreditoDividaAtivaMaDTO> arrecadacaoTipoCredito) {
        Long entidade = contextService.getEntidadePrincipal();
        return arrecadacaoTipoCredito.stream()
            .reduce(Boolean.TRUE, (result, current) -> {
                try {
                    validaNrDivida(current);
                    // Skipped for a record whose debt check failed, so a record carries only its
                    // first error.
                    validaCdControleLeiAto(current, entidade);
                } catch (EloValidationException e) {
                    current.setMensagemErro(e.getMessage());
                }
                return result && !current.hasError();
            }, (a, b) -> a && b);
    }

    /**
     * The inscription lookup uses the debt number and year pair alone, without the principal
     * entity.
     */
    private void validaNrDivida(DeducaoCreditoDividaAtivaMaDTO deducaoCreditoDividaAtivaMaDTO) {
        if (!inscricaoCreditoDividaAtivaRepository.existsByNrDividaAndNrAnoDivida(deducaoCreditoDividaAtivaMaDTO.getNrDivida(), deducaoCreditoDividaAtivaMaDTO.getNrAnoDivida())) {
            throw new EloValidationException(String.format("Não foi encontrado registro de inscriçao de crédito em divida ativa com a chave nrDivida/nrAnoDivida com os valores %s/%s.", 
                        deducaoCreditoDividaAtivaMaDTO.getNrDivida(),
                        deducaoCreditoDividaAtivaMaDTO.getNrAnoDivida()));
        }
    }

    /**
     * Checks only that an act exists for the principal entity and code; the message names the code
     * and the record id.
     */
    private void validaCdControleLeiAto(DeducaoCreditoDividaAtivaMaDTO deducaoCreditoDA, Long entidade) {
        Optional<Long> idAto = atoRepository.findByIdAto(entidade, deducaoCreditoDA.getCdControleLeiAto()).map(Ato::getIdAto);
        if (idAto.isEmpty()) {
            throw new EloValidationException(String.format("O controle de Lei/Ato %d com código %d da tabela DeducaoCreditoDA não está presente na tabela CgAto.", 
                deducaoCreditoDA.getCdControleLeiAto(), deducaoCreditoDA.getId()));
        }
    }

}
