/*
 * Lists and saves monetary-update records of active-debt credits for the file-maintenance screens.
 * find pages through stored records inside a date window, optionally narrowed by an RSQL query.
 * updateAll checks every record of a batch against the act table for the current principal entity
 * and writes any failure onto that record as its error message. The batch is saved only when no
 * record failed, so one bad record blocks the whole save.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoDARepository;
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
public class AtualizacaoMonetariaCreditoDAMaService implements ManutencaoArquivoSimAmService<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> {

    private final EntityManager entityManager;
    private final AtualizacaoMonetariaCreditoDARepository atualizacaoMonetariaCreditoDARepository;
    private final ContextService contextService;
    private final AtoRepository atoRepository;
    
    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;
    }

    /**
     * Both dates are inclusive bounds on dtAtualizacao, because the criteria between matches its
     * endpoints. A blank search (null, empty or whitespace) leaves the date window as the only
     * filter; otherwise the RSQL text is parsed into a specification and ANDed with it.
     */
    @Override
    public Page<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        Specification<AtualizacaoMonetariaCreditoDA> dateSpecification = (root, query, cb) -> cb
                .between(root.get("dtAtualizacao"), cb.literal(dataInicial), cb.literal(dataFinal));
        Specification<AtualizacaoMonetariaCreditoDA> specification = StringUtils.isBlank(search) ? dateSpecification : dateSpecification
                .and(RsqlUtils
                        .createSpecFrom(entityManager, search));
        return atualizacaoMonetariaCreditoDARepository.findAll(specification, pageable).map(AtualizacaoMonetariaCreditoDividaAtivaMaDTO::from);
    }
    
    /**
     * Returns either the failed records with nothing saved, or the whole input list after saving
     * all of it; an empty list passes and saves nothing. Example: with three records where only
     * the second names an unknown act, the result holds just that second record, with its message
     * set.
     */
    @Override
    public List<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> updateAll(List<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> arquivos) {
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream().filter(AtualizacaoMonetariaCreditoDividaAtivaMaDTO::hasError).collect(Collectors.toList());
        }
        atualizacaoMonetariaCreditoDARepository.saveAll(
                arquivos.stream()
                        .map(AtualizacaoMonetariaCreditoDividaAtivaMaDTO::toAtualizacaoMonetariaCreditoDA)
                        .collect(Collectors.toList()));
        return arquivos;
    }

    /**
     * Starts from TRUE and ANDs in each record's outcome. Each check runs before the AND, so
     * records after a failure are still checked and tagged, and the caller sees every bad record
     * at once. The principal entity is read once for the whole batch.
     */
    private boolean areRegistrosValidos(List<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> atualizacaoMonetariaCreditoDividaAtivaMaDTO) {
        Long entidade = contextService.getEntidadePrincipal();
        return atualizacaoMonetariaCreditoDividaAtivaMaDTO.stream()
            .reduce(Boolean.TRUE, (result, current) -> {
                try {
                    validaCdControleLeiAto(current, entidade);
                } catch (EloValidationException e) {
                    current.setMensagemErro(e.getMessage());
                }
                return result && !current.hasError();
            }, (a, b) -> a && b);
    }

    private void validaCdControleLeiAto(AtualizacaoMonetariaCreditoDividaAtivaMaDTO atualizacaoMonetariaCreditoDividaAtivaMaDTO, Long entidade) {
        // The act is matched by principal entity and act-control code. Only its presence matters;
        // the mapped id is not used further.
        Optional<Long> idAto = atoRepository.findByIdAto(entidade, atualizacaoMonetariaCreditoDividaAtivaMaDTO.getCdControleLeiAto()).map(Ato::getIdAto);
        if (idAto.isEmpty()) {
            throw new EloValidationException(String.format("O controle de Lei/Ato %d com código %d da tabela AtualizacaoMonetariaCreditoDA não está presente na tabela CgAto.",
                    atualizacaoMonetariaCreditoDividaAtivaMaDTO.getCdControleLeiAto(), atualizacaoMonetariaCreditoDividaAtivaMaDTO.getId()));
        }
    }
}
