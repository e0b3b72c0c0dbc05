/*
 * Lists and saves the inscription-of-credit records of the SIM-AM file maintenance screen. find
 * pages stored records whose inscription date falls in a range, optionally narrowed by an RSQL
 * search, and maps each entity to a DTO. updateAll first checks every DTO against the
 * credit-launch records and the act table of the main entity taken from the context, writing any
 * failure message onto the DTO. Saving is all-or-nothing: the batch is persisted only when no DTO
 * reports an error.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.InscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.InscricaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.ManutencaoArquivoSimAmService;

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
public class InscricaoCreditoDividaAtivaMaService implements ManutencaoArquivoSimAmService<InscricaoCreditoDividaAtivaMaDTO> {

    private final EntityManager entityManager;
    private final InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository;
    private final LancamentoCreditoRepository lancamentoCreditoRepository;
    private final AtoRepository atoRepository;
    private final ContextService contextService;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.INSCRICAO_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    public Page<InscricaoCreditoDividaAtivaMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        // The between bounds are inclusive on both ends, so records dated exactly on dataInicial
        // or dataFinal are returned.
        Specification<InscricaoCreditoDividaAtiva> dateSpecification = (root, query, cb) -> cb.between(root.get("dataInscricao"), cb.literal(dataInicial), cb.literal(dataFinal));
        // A null or blank search filters by date only; otherwise the RSQL specification is ANDed
        // with the date range.
        Specification<InscricaoCreditoDividaAtiva> specification = StringUtils.isBlank(search) ? dateSpecification : dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));
        return inscricaoCreditoDividaAtivaRepository.findAll(specification, pageable)
                .map(InscricaoCreditoDividaAtivaMaDTO::from);
    }

    @Override
    public List<InscricaoCreditoDividaAtivaMaDTO> updateAll(List<InscricaoCreditoDividaAtivaMaDTO> arquivos) {
        // If any record fails, nothing is saved and only the DTOs with errors are returned, each
        // carrying its message for the caller.
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream()
                    .filter(InscricaoCreditoDividaAtivaMaDTO::hasError)
                    .collect(Collectors.toList());
        }
        inscricaoCreditoDividaAtivaRepository.saveAll(arquivos.stream().map(InscricaoCreditoDividaAtivaMaDTO::toInscricaoCreditoDA).collect(Collectors.toList()));
        return arquivos;
    }

    /**
     * An empty list reduces to TRUE, so updateAll then saves an empty list and returns it. The
     * combiner only matters for parallel streams.
     */
    private boolean areRegistrosValidos(List<InscricaoCreditoDividaAtivaMaDTO> arquivos) {
        // The main entity is read once and reused for every record in the batch.
        Long entidade = this.contextService.getEntidadePrincipal();
        return arquivos.stream()
                .reduce(Boolean.TRUE, (result, current) -> {
                    // The credit check runs before the act check, so a DTO that fails the first
                    // never reaches the second and gets only one message.
                    try {
                        validaNrCreditoEAnoCredito(current);
                        validaCdControleLeiAto(current, entidade);
                    } catch (EloValidationException e) {
                        current.setMensagemErro(e.getMessage());
                    }
                    // The validations run before this AND, so every DTO is checked even after an
                    // earlier one failed. For example, a second DTO that fails out of three yields
                    // TRUE, FALSE, FALSE.
                    return result && !current.hasError();
                }, (left, right) -> left && right);
    }

    /**
     * Only records whose operation type is INSCRICAO_DIVIDA_ATIVA must match an existing credit
     * launch. Other types pass without a lookup.
     */
    private void validaNrCreditoEAnoCredito(InscricaoCreditoDividaAtivaMaDTO inscricao) {
        TipoOperacaoCredito tipoOperacao = TipoOperacaoCredito.fromValue(inscricao.getIdTipoOperacaoCredito());
        if (!TipoOperacaoCredito.INSCRICAO_DIVIDA_ATIVA.equals(tipoOperacao)) {
            return;
        }
        // Only an explicit FALSE from the repository raises the error; a null result is not
        // treated as missing.
        if (Boolean.FALSE.equals(lancamentoCreditoRepository.existsByNrCreditoAndNrAnoCredito(inscricao.getNrCredito(), inscricao.getNrAnoCredito()))) {
            throw new EloValidationException(String.format("Não foi encontrado registro de Lançamento de Crédito com a chave NrCredito/NrAnoCredito com os valores %s/%s.", inscricao.getNrCredito(), inscricao.getNrAnoCredito()));
        }
    }

    private void validaCdControleLeiAto(InscricaoCreditoDividaAtivaMaDTO inscricaoCreditoDividaAtivaMaDTO, Long entidade) {
        // The act is looked up by the main entity together with the record's cdControleLeiAto.
        // Only whether it exists matters here.
        Optional<Long> idAto = atoRepository.findByIdAto(entidade, inscricaoCreditoDividaAtivaMaDTO.getCdControleLeiAto())
                .map(Ato::getIdAto);

        if (idAto.isEmpty()) {
            throw new EloValidationException(String.format("O controle de Lei/Ato %d com código %d da tabela InscricaoCreditoDividaAtiva não está presente na tabela CgAto.",
                    inscricaoCreditoDividaAtivaMaDTO.getCdControleLeiAto(),
                    inscricaoCreditoDividaAtivaMaDTO.getId()));
        }
    }
}
