/*
 * Lists and saves monetary-update records of credits for the file-maintenance screens. find pages
 * through records whose dtAtualizacao falls inside a date window, optionally narrowed by an RSQL
 * query. updateAll runs two checks on each record of a batch: its credit number and year must
 * exist among credit launches, and its act-control code must exist for the current principal
 * entity. Any failure is stored on the record as its error message, and the batch is saved only
 * when no record failed.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;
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
public class AtualizacaoMonetariaCreditoMaService implements ManutencaoArquivoSimAmService<AtualizacaoMonetariaCreditoMaDTO> {
    private final AtualizacaoMonetariaCreditoRepository arrecadacaoCreditoRepository;
    private final LancamentoCreditoRepository lancamentoCreditoRepository;
    private final AtoRepository atoRepository;
    private final EntityManager entityManager;
    private final ContextService contextService;

    
    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO;
    }

    /**
     * Both dates bound the window inclusively. A blank search (null, empty or whitespace) leaves
     * the date filter alone; otherwise its RSQL specification is ANDed on. Each entity in the page
     * is converted with the DTO's from.
     */
    @Override
    public Page<AtualizacaoMonetariaCreditoMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        Specification<AtualizacaoMonetariaCredito> dateSpecification = (root, query, cb) -> cb
                .between(root.get("dtAtualizacao"), cb.literal(dataInicial), cb.literal(dataFinal));
        Specification<AtualizacaoMonetariaCredito> specification = StringUtils.isBlank(search) ? dateSpecification: dateSpecification
                .and(RsqlUtils.createSpecFrom(entityManager, search));
        return arrecadacaoCreditoRepository.findAll(specification, pageable).map(AtualizacaoMonetariaCreditoMaDTO::from);
    }
    

    /**
     * Nothing is saved if any record fails; then only the failed records come back, each carrying
     * its message. When all pass, every record is converted and saved and the same input list is
     * returned, so an empty list saves nothing and comes back empty.
     */
    @Override
    public List<AtualizacaoMonetariaCreditoMaDTO> updateAll(List<AtualizacaoMonetariaCreditoMaDTO> arquivos) {
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream().filter(AtualizacaoMonetariaCreditoMaDTO::hasError).collect(Collectors.toList());
        }
        arrecadacaoCreditoRepository.saveAll(
                arquivos.stream()
                .map(AtualizacaoMonetariaCreditoMaDTO::toAtualizacaoMonetariaCredito)
                .collect(Collectors.toList()));
        return arquivos;
    }

    /**
     * Every record is checked even after an earlier failure, because the checks run before result
     * is ANDed in. Example: with records A, B and C where only B fails, the flag goes TRUE, FALSE,
     * FALSE, and C is still checked and tagged.
     */
    private boolean areRegistrosValidos(List<AtualizacaoMonetariaCreditoMaDTO> arrecadacaoTipoCredito) {
        Long entidade = contextService.getEntidadePrincipal();
        return arrecadacaoTipoCredito.stream()
            .reduce(Boolean.TRUE, (result, current) -> {
                try {
                    validaNrCredito(current);
                    // Runs only if the credit check passed, so each record gets at most one
                    // message: its first failure.
                    validaCdControleLeiAto(current, entidade);
                } catch (EloValidationException e) {
                    current.setMensagemErro(e.getMessage());
                }
                return result && !current.hasError();
            }, (a, b) -> a && b);
    }

    /**
     * The lookup uses only the credit number and year pair; %s formats both values whatever their
     * types.
     */
    private void validaNrCredito(AtualizacaoMonetariaCreditoMaDTO arrecadacaoTipoCredito) {
        if (!lancamentoCreditoRepository.existsByNrCreditoAndNrAnoCredito(arrecadacaoTipoCredito.getNrCredito(), arrecadacaoTipoCredito.getNrAnoCredito())) {
            throw new EloValidationException(String.format("Não foi encontrado registro de lançamento de crédito com a chave nrCredito/nrAnoCredito com os valores %s/%s.", 
                        arrecadacaoTipoCredito.getNrCredito(),
                        arrecadacaoTipoCredito.getNrAnoCredito()));
        }
    }

    /**
     * Only whether an act exists for the principal entity and this code matters; the mapped id is
     * discarded. The message names the code and the record id.
     */
    private void validaCdControleLeiAto(AtualizacaoMonetariaCreditoMaDTO arrecadacaoTipoCredito, Long entidade) {
        Optional<Long> idAto = atoRepository.findByIdAto(entidade, arrecadacaoTipoCredito.getCdControleLeiAto()).map(Ato::getIdAto);
        if (idAto.isEmpty()) {
            throw new EloValidationException(String.format("O controle de Lei/Ato %d com código %d da tabela AtualizacaoMonetariaCredito não está presente na tabela CgAto.", 
                arrecadacaoTipoCredito.getCdControleLeiAto(), arrecadacaoTipoCredito.getId()));
        }
    }
    
}
