/*
 * Lists and saves estornos de lançamento de crédito. find pages EstornoLancamentoCredito entities
 * whose dtEstorno lies in the given range, with an optional RSQL filter ANDed in. updateAll
 * requires each DTO's cdControleLeiAto to resolve, for the context's main entity, to an Ato whose
 * idTipoEscopoLei is 22. The DTOs are converted and saved together only when none fails.
 * Dependencies are injected into fields with @Autowired rather than through a constructor.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoLancamentoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.EstornoLancamentoCreditoRepository;
import br.com.ralronex.tributos.service.ContextService;

import io.micrometer.core.instrument.util.StringUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class EstornoLancamentoCreditoMaService
        implements ManutencaoArquivoSimAmService<EstornoLancamentoCreditoMaDTO> {

    @Autowired
    private EntityManager entityManager;

    @Autowired
    private EstornoLancamentoCreditoRepository estornoLancamentoCreditoRepository;

    @Autowired
    private EntidadeRepository entidadeRepository;

    @Autowired
    private ContextService contextService;

    @Autowired
    private AtoRepository atoRepository;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_LANCAMENTO_CREDITO;
    }

    @Override
    public Page<EstornoLancamentoCreditoMaDTO> find(String search, LocalDate dataInicial,
            LocalDate dataFinal, Pageable pageable) {
        // Inclusive on both ends: records whose dtEstorno equals dataInicial or dataFinal are
        // included.
        Specification<EstornoLancamentoCredito> dateSpecification =
                (root, query, cb) -> cb.between(root.get("dtEstorno"), cb.literal(dataInicial),
                        cb.literal(dataFinal));
        // Blank search yields the date filter alone; otherwise the parsed RSQL Specification is
        // ANDed with it.
        Specification<EstornoLancamentoCredito> specification = StringUtils.isBlank(search)
                ? dateSpecification
                : dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));

        return this.estornoLancamentoCreditoRepository.findAll(specification, pageable)
                .map(EstornoLancamentoCreditoMaDTO::from);
    }

    @Override
    public List<EstornoLancamentoCreditoMaDTO> updateAll(
            List<EstornoLancamentoCreditoMaDTO> arquivos) {
        // All-or-nothing save: if any DTO failed, nothing is written and only DTOs for which
        // hasError reports true are returned.
        if (!areArquivosValidos(arquivos)) {
            return arquivos.stream()
                    .filter(EstornoLancamentoCreditoMaDTO::hasError)
                    .collect(Collectors.toList());
        }

        this.estornoLancamentoCreditoRepository.saveAll(arquivos.stream()
                .map(EstornoLancamentoCreditoMaDTO::toEstornoLancamentoCredito)
                .collect(Collectors.toList()));
        return arquivos;
    }

    private boolean areArquivosValidos(List<EstornoLancamentoCreditoMaDTO> arquivos) {
        // Read once, so every Ato in the batch is resolved for the same entity.
        Long entidade = this.contextService.getEntidadePrincipal();
        // A lambda cannot reassign a local variable, so the batch verdict lives in an
        // AtomicBoolean; once set to false it stays false for the rest of the loop.
        AtomicBoolean valido = new AtomicBoolean(true);
        arquivos.forEach(arquivo -> {
            // A missing Ato becomes null and then a null idTipoEscopoLei, so an unknown
            // cdControleLeiAto fails the same scope rule, with the same message, as an Ato of
            // another scope.
            final Ato ato = this.atoRepository.findByIdAto(entidade, arquivo.getCdControleLeiAto())
                    .orElse(null);
            final Long idTipoEscopoLei = Optional.ofNullable(ato)
                    .map(Ato::getIdTipoEscopoLei)
                    .orElse(null);
            try {
                validateEscopoTributoMunicipal(idTipoEscopoLei,
                        arquivo.getIdTceLancCreditoEst(),
                        arquivo.getCdControleLeiAto());
            } catch (Exception e) {
                // Any exception, not only EloValidationException, is recorded through
                // setErrorMessage and marks the batch invalid, while the loop goes on to the
                // remaining DTOs.
                arquivo.setErrorMessage(e.getMessage());
                valido.set(false);
            }
        });
        return valido.get();
    }

    private void validateEscopoTributoMunicipal(final Long idTipoEscopoLei, final Long idTceLancCredito,
            final Long cdControleLeiAto) {
        // Null-safe test: only a non-null idTipoEscopoLei equal to 22L passes, so an Ato with
        // idTipoEscopoLei 21, or no Ato at all, throws; the message labels 22 as Tributos
        // Municipais.
        final boolean isParameterValid = !Objects.isNull(idTipoEscopoLei) && idTipoEscopoLei.equals(22L);
        if (!isParameterValid) {
            throw new EloValidationException(
                    String.format("Regra 1321 - O controle de Lei/Ato %d com código %d da tabela TceLancCreditoEst " +
                            "não existe na tabela CgAto com idTipoEscopoLei = 22 - Tributos Municipais.", cdControleLeiAto,
                            idTceLancCredito));
        }
    }
}
