/*
 * Lists and saves estorno de arrecadação records for this service's TipoRegistroSimAm. find
 * filters EstornoArrecadacaoCredito by the month and year of dataInicial, optionally adds an RSQL
 * filter, and maps each page entry to a DTO. updateAll first checks every DTO's arrecadação key
 * against ArrecadacaoCreditoRepository. All DTOs are converted and written in one saveAll only
 * when none fails; otherwise the DTOs that fail are returned with their messages and nothing is
 * written.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoArrecadacaoTipoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoArrecadacaoCreditoRepository;

import io.micrometer.core.instrument.util.StringUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EstornoArrecadacaoTipoCreditoMaService
        implements ManutencaoArquivoSimAmService<EstornoArrecadacaoTipoCreditoMaDTO> {

    private final EstornoArrecadacaoCreditoRepository estornoArrecadacaoCreditoRepository;
    /**
     * Consulted only to confirm that each DTO's nrArrecadacao/nrAnoArrecadacao pair exists before
     * anything is saved.
     */
    private final ArrecadacaoCreditoRepository arrecadacaoCreditoRepository;
    private final EntityManager entityManager;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_ARRECADACAO_TIPO_CREDITO;
    }

    @Override
    public Page<EstornoArrecadacaoTipoCreditoMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal,
            Pageable pageable) {
        // Matches the nrMes and nrAno columns, both taken from dataInicial, so a dataInicial in
        // March gives nrMes = 3 and nrAno equal to its year, whatever the day.
        Specification<EstornoArrecadacaoCredito> dateSpecification = (root, query, cb) -> cb.and(
                cb.equal(root.get("nrMes"), cb.literal(dataInicial.getMonthValue())),
                cb.equal(root.get("nrAno"), cb.literal(dataInicial.getYear())));
        // A blank search leaves only the month/year filter; otherwise the RSQL text becomes a
        // Specification ANDed with it, so it can narrow the period but not widen it.
        Specification<EstornoArrecadacaoCredito> specification = StringUtils.isBlank(search)
                ? dateSpecification
                : dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));

        return this.estornoArrecadacaoCreditoRepository
                .findAll(specification, pageable)
                .map(EstornoArrecadacaoTipoCreditoMaDTO::from);
    }

    @Override
    public List<EstornoArrecadacaoTipoCreditoMaDTO> updateAll(List<EstornoArrecadacaoTipoCreditoMaDTO> arquivos) {
        // All-or-nothing: one failing DTO means none is saved, and the caller gets back only the
        // DTOs for which hasError reports true.
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream()
                    .filter(EstornoArrecadacaoTipoCreditoMaDTO::hasError)
                    .collect(Collectors.toList());
        }

        this.estornoArrecadacaoCreditoRepository.saveAll(arquivos.stream()
                .map(EstornoArrecadacaoTipoCreditoMaDTO::toEstornoArrecadacaoCredito)
                .collect(Collectors.toList()));
        // Returns the list it received; an empty list passes validation and saves nothing.
        return arquivos;
    }

    private boolean areRegistrosValidos(
            List<EstornoArrecadacaoTipoCreditoMaDTO> arrecadacaoTipoCredito) {
        // The lookup runs before the && is evaluated, so every DTO is checked and given its
        // message even after an earlier failure; with three DTOs where the second fails, all three
        // are looked up and the result is false.
        return arrecadacaoTipoCredito.stream().reduce(Boolean.TRUE, (result, current) -> {
            try {
                validaNrArrecadacao(current);
            } catch (EloValidationException e) {
                // Storing the message on the DTO instead of rethrowing lets the remaining records
                // still be checked.
                current.setMensagemErro(e.getMessage());
            }
            return result && !current.hasError();
        }, (a, b) -> a && b);
    }

    private void validaNrArrecadacao(EstornoArrecadacaoTipoCreditoMaDTO arrecadacaoTipoCredito) {
        if (!this.arrecadacaoCreditoRepository.existsByNrArrecadacaoAndNrAnoArrecadacao(
                arrecadacaoTipoCredito.getNrArrecadacao(), arrecadacaoTipoCredito.getNrAnoArrecadacao())) {
            throw new EloValidationException(
                    String.format("Não foi encontrado registro de arrecadação de crédito com a chave " +
                            "nrArrecadacao/nrAnoArrecadacao com os valores %s/%s.",
                            arrecadacaoTipoCredito.getNrArrecadacao(),
                            arrecadacaoTipoCredito.getNrAnoArrecadacao()));
        }
    }
}
