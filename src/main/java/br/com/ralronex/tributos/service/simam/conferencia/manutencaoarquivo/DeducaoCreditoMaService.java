/*
 * Lists and saves credit deduction records for the file-maintenance screens. find pages through
 * records whose dtDeducao lies in a date window, optionally narrowed by an RSQL query. updateAll
 * checks each record of a batch for two things: a credit launch with the same credit number and
 * year, and an act under the current principal entity. Any failure becomes the record's error
 * message, and the batch is saved only when no record failed.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.DeducaoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoRepository;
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
public class DeducaoCreditoMaService implements ManutencaoArquivoSimAmService<DeducaoCreditoMaDTO> {
    private final DeducaoCreditoRepository deducaoCreditoRepository;
    private final LancamentoCreditoRepository lancamentoCreditoRepository;
    private final AtoRepository atoRepository;
    private final EntityManager entityManager;
    private final ContextService contextService;

    
    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.DEDUCAO_CREDITO;
    }

    /**
     * The window on dtDeducao is inclusive. A blank search adds no RSQL filter; otherwise both
     * conditions must hold. Results follow pageable's order and size and are mapped through the
     * DTO's from.
     */
    @Override
    public Page<DeducaoCreditoMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        Specification<DeducaoCredito> dateSpecification = (root, query, cb) -> cb
                .between(root.get("dtDeducao"), cb.literal(dataInicial), cb.literal(dataFinal));
        Specification<DeducaoCredito> specification = StringUtils.isBlank(search) ? dateSpecification: dateSpecification
                .and(RsqlUtils.createSpecFrom(entityManager, search));
        return deducaoCreditoRepository.findAll(specification, pageable).map(DeducaoCreditoMaDTO::from);
    }
    

    /**
     * If any record fails, the caller gets only the failed records and nothing is written.
     * Otherwise every record is converted with toDeducaoCredito and saved, and the same list is
     * returned.
     */
    @Override
    public List<DeducaoCreditoMaDTO> updateAll(List<DeducaoCreditoMaDTO> arquivos) {
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream().filter(DeducaoCreditoMaDTO::hasError).collect(Collectors.toList());
        }
        deducaoCreditoRepository.saveAll(
                arquivos.stream()
                .map(DeducaoCreditoMaDTO::toDeducaoCredito)
                .collect(Collectors.toList()));
        return arquivos;
    }

    /**
     * Example: in a batch of two where the first has an unknown credit, the flag is FALSE after
     * the first step, yet the second is still checked, so both may end up with messages. The
     * principal entity is fetched once per batch.
     */
    private boolean areRegistrosValidos(List<DeducaoCreditoMaDTO> arrecadacaoTipoCredito) {
        Long entidade = contextService.getEntidadePrincipal();
        return arrecadacaoTipoCredito.stream()
            .reduce(Boolean.TRUE, (result, current) -> {
                try {
                    validaNrCredito(current);
                    // Reached only when the credit check passed, so the first failing check
                    // supplies the message.
                    validaCdControleLeiAto(current, entidade);
                } catch (EloValidationException e) {
                    current.setMensagemErro(e.getMessage());
                }
                return result && !current.hasError();
            }, (a, b) -> a && b);
    }

    /**
     * The existence check uses the credit number and year pair only.
     */
    private void validaNrCredito(DeducaoCreditoMaDTO deducaoCreditoMaDTO) {
        if (!lancamentoCreditoRepository.existsByNrCreditoAndNrAnoCredito(deducaoCreditoMaDTO.getNrCredito(), deducaoCreditoMaDTO.getNrAnoCredito())) {
            throw new EloValidationException(String.format("Não foi encontrado registro de lançamento de crédito com a chave nrCredito/nrAnoCredito com os valores %s/%s.", 
                        deducaoCreditoMaDTO.getNrCredito(),
                        deducaoCreditoMaDTO.getNrAnoCredito()));
        }
    }

    /**
     * Only the presence of a matching act matters here; its id is not kept.
     */
    private void validaCdControleLeiAto(DeducaoCreditoMaDTO deducaoCreditoMaDTO, Long entidade) {
        Optional<Long> idAto = atoRepository.findByIdAto(entidade, deducaoCreditoMaDTO.getCdControleLeiAto()).map(Ato::getIdAto);
        if (idAto.isEmpty()) {
            throw new EloValidationException(String.format("O controle de Lei/Ato %d com código %d da tabela DeducaoCredito não está presente na tabela CgAto.", 
                deducaoCreditoMaDTO.getCdControleLeiAto(), deducaoCreditoMaDTO.getId()));
        }
    }
    
}
