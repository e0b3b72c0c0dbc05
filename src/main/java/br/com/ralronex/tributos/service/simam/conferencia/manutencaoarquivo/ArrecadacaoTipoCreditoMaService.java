/*
 * Lists and saves arrecadação-by-credit-type records for file maintenance, under the record type
 * that getTipoRegistroSimAm reports. find filters by the month and year of dataInicial, can narrow
 * that with an RSQL search string, and maps each entity to a DTO. updateAll first validates every
 * record, picking a check by its revenue-origin type that looks up the referenced credit launch or
 * active-debt inscription. Only when all records pass are they converted and saved; otherwise only
 * the failing ones come back, each with its error message set.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCredito;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.ArrecadacaoTipoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.InscricaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;

import io.micrometer.core.instrument.util.StringUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ArrecadacaoTipoCreditoMaService
    implements ManutencaoArquivoSimAmService<ArrecadacaoTipoCreditoMaDTO> {

    private final ArrecadacaoCreditoRepository arrecadacaoCreditoRepository;
    private final LancamentoCreditoRepository lancamentoCreditoRepository;
    private final InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository;
    private final EntityManager entityManager;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ARRECADACAO_TIPO_CREDITO;
    }

    @Override
    public Page<ArrecadacaoTipoCreditoMaDTO> find(
        String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable
    ) {
        // The lookup matches only the month and year of dataInicial, so a dataInicial in March of
        // some year selects rows with nrMes 3 and that nrAno, whatever its day.
        Specification<ArrecadacaoCredito> dateSpecification = (Specification<ArrecadacaoCredito>) (root, query, cb) ->
            cb.and(
                cb.equal(root.get("nrMes"), cb.literal(dataInicial.getMonthValue())),
                cb.equal(root.get("nrAno"), cb.literal(dataInicial.getYear()))
            );
        // A blank search keeps only the date filter; otherwise the RSQL expression is parsed into
        // a specification and joined to the date filter with AND.
        Specification<ArrecadacaoCredito> specification = StringUtils.isBlank(search) ?
            dateSpecification :
            dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));
        return arrecadacaoCreditoRepository.findAll(specification, pageable)
            .map(ArrecadacaoTipoCreditoMaDTO::from);
    }

    @Override
    public List<ArrecadacaoTipoCreditoMaDTO> updateAll(
        List<ArrecadacaoTipoCreditoMaDTO> arquivos
    ) {
        // If any record fails, nothing is saved and only the records carrying an error are
        // returned, so the caller gets back each message to show.
        if (!areRegistrosValidos(arquivos)) {
            return arquivos.stream()
                .filter(ArrecadacaoTipoCreditoMaDTO::hasError)
                .collect(Collectors.toList());
        }

        // Reached only when every record passed validation; the input list, not the saved
        // entities, is returned.
        arrecadacaoCreditoRepository.saveAll(arquivos.stream().map(ArrecadacaoTipoCreditoMaDTO::toArrecadacaoCredito).collect(Collectors.toList()));
        return arquivos;
    }

    // Valida todos os registros, gravando a mensagem de erro em cada um que falhar
    private boolean areRegistrosValidos(List<ArrecadacaoTipoCreditoMaDTO> arrecadacaoTipoCredito) {
        // reduce is used rather than allMatch so every record is validated and gets its message,
        // instead of stopping at the first failure; the combiner only matters for a parallel
        // stream.
        return arrecadacaoTipoCredito
            .stream()
            .reduce(
                true,
                (result, current) -> {
                    try {
                        resolveValidator(current).accept(current);
                    } catch (EloValidationException e) {
                        // Catching here keeps the loop going; the message is stored on the DTO,
                        // and the result below then depends on hasError for this record.
                        current.setMensagemErro(e.getMessage());
                    }
                    // A record that already carried an error before this pass also makes the
                    // overall result false.
                    return result && !current.hasError();
                },
                (a, b) -> a && b
            );
    }

    private Consumer<ArrecadacaoTipoCreditoMaDTO> resolveValidator(ArrecadacaoTipoCreditoMaDTO arrecadacaoTipoCreditoMaDTO) {
        // Credits not in active debt must match an existing credit launch, and active-debt ones an
        // existing inscription; any other origin type passes with no check.
        switch (TipoOrigemReceita.fromValue(arrecadacaoTipoCreditoMaDTO.getIdTipoOrigemReceita())) {
            case NAO_INSCRITO_DIVIDA_ATIVA:
                return this::validaNrCredito;
            case DIVIDA_ATIVA:
                return this::validaNrDivida;
            default:
                return o -> {
                };
        }
    }

    private void validaNrCredito(ArrecadacaoTipoCreditoMaDTO arrecadacaoTipoCredito) {
        // Existence is checked by the number/year pair alone; a miss throws with both values in
        // the message, which areRegistrosValidos catches and stores.
        if (!lancamentoCreditoRepository.existsByNrCreditoAndNrAnoCredito(arrecadacaoTipoCredito.getNrCredito(), arrecadacaoTipoCredito.getNrAnoCredito()))
            throw new EloValidationException(
                String.format(
                    "Não foi encontrado registro de lançamento de crédito com a chave " +
                        "nrCredito/nrAnoCredito com os valores %s/%s.",
                    arrecadacaoTipoCredito.getNrCredito(),
                    arrecadacaoTipoCredito.getNrAnoCredito()
                )
            );
    }

    private void validaNrDivida(ArrecadacaoTipoCreditoMaDTO arrecadacaoTipoCredito) {
        if (!inscricaoCreditoDividaAtivaRepository.existsByNrDividaAndNrAnoDivida(arrecadacaoTipoCredito.getNrDivida(), arrecadacaoTipoCredito.getNrAnoDivida()))
            throw new EloValidationException(
                String.format(
                    "Não foi encontrado registro de inscrição em dívida ativa com a chave nrDivida/nrAnoDivida com os valores %s/%s.",
                    arrecadacaoTipoCredito.getNrDivida(), arrecadacaoTipoCredito.getNrAnoDivida()
                )
            );
    }

}
