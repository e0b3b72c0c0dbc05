/*
 * Receives payment confirmations sent by a totem as raw JSON and records each one as a
 * PagamentoBoletoTotem tied to a boleto. createPagamentoBoleto parses the payload, finds the
 * boleto by nossoNumero and checks for an earlier record. It then verifies the paid value and
 * marks the boleto's open parcels as paid by totem before saving a confirmed record. Failures
 * along that path are saved as error records carrying the raw payload and a reason. The repository
 * lookup by boleto id is used both when creating a record and by findPagamentoBoletoTotem, which
 * reads a stored record back as a response DTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.totem.PagamentoBoletoTotem;
import br.com.ralronex.tributos.domain.totem.SituacaoPagamentoBoletoTotem;
import br.com.ralronex.tributos.dto.totem.PagamentoBoletoTotemRequestDTO;
import br.com.ralronex.tributos.dto.totem.PagamentoBoletoTotemResponseDTO;
import br.com.ralronex.tributos.repository.PagamentoBoletoTotemRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * A Spring bean whose dependencies all arrive through the constructor and are held in final
 * fields.
 */
@Service
public class PagamentoBoletoTotemService extends CrudService<PagamentoBoletoTotem, Long> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PagamentoBoletoTotemService.class);

    /**
     * The ObjectMapper is used only to turn the incoming JsonNode into the request DTO.
     */
    private final ObjectMapper objectMapper;
    private final PagamentoBoletoTotemRepository pagamentoBoletoTotemRepository;
    private final BloquetoService bloquetoService;
    private final DebitoParcelaService debitoParcelaService;
    private final SituacaoParcelaService situacaoParcelaService;

    public PagamentoBoletoTotemService(ObjectMapper objectMapper,
                                       PagamentoBoletoTotemRepository pagamentoBoletoTotemRepository,
                                       BloquetoService bloquetoService,
                                       DebitoParcelaService debitoParcelaService,
                                       SituacaoParcelaService situacaoParcelaService) {
        this.objectMapper = objectMapper;
        this.pagamentoBoletoTotemRepository = pagamentoBoletoTotemRepository;
        this.bloquetoService = bloquetoService;
        this.debitoParcelaService = debitoParcelaService;
        this.situacaoParcelaService = situacaoParcelaService;
    }

    /**
     * Every outcome except a payment already confirmed is saved and returned: unparsable payloads,
     * unknown nossoNumero, value mismatches and update failures are stored as error records. A
     * boleto keeps one record, so a retry after an error overwrites that error record.
     */
    public PagamentoBoletoTotemResponseDTO createPagamentoBoleto(JsonNode payload) {
        PagamentoBoletoTotemRequestDTO request;

        try {
            // treeToValue maps the already-parsed JSON tree onto the DTO, so a type mismatch such
            // as text in a numeric field lands in the catch below.
            request = objectMapper.treeToValue(payload, PagamentoBoletoTotemRequestDTO.class);
        } catch (JsonProcessingException exception) {
            // The reason ends with a colon and a space because the exception message is appended
            // to it when the error record is built.
            String motivoErro = "Erro ao converter a requisição da confirmação de pagamento: ";
            LOGGER.error("{} {}", motivoErro, payload, exception);
            // When the payload can't be parsed, the request and boleto are both null. Only the raw
            // payload is kept.
            PagamentoBoletoTotem pagamentoBoletoTotem = PagamentoBoletoTotem.createSituacaoErro(null, null, motivoErro
                    + exception.getMessage(), payload);
            return this.save(pagamentoBoletoTotem);
        }

        Optional<Bloqueto> boleto = bloquetoService.findByNossoNumero(request.getNossoNumero());
        if (boleto.isEmpty()) {
            // This error record keeps the parsed request but no boleto, so
            // findPagamentoBoletoTotem, which searches by boleto id, can never return it.
            String motivoErro = String.format("Não existe boleto com o nossoNumero: %s.", request.getNossoNumero());
            LOGGER.error(motivoErro);
            PagamentoBoletoTotem pagamentoBoletoTotem = PagamentoBoletoTotem.createSituacaoErro(request, null,
                                                                                                motivoErro, payload);
            return this.save(pagamentoBoletoTotem);
        }

        // This check runs outside the try below, so a boleto whose payment is already confirmed
        // throws. No new record is saved. An earlier error record gives its id to this attempt.
        Long idPagamentoErro = verifyPagamentoBoletoExistente(boleto.get());

        try {
            // Value is checked before any parcel changes. On mismatch nothing is updated and an
            // error record is saved.
            verifyValorPagamentoBoleto(request, boleto.get().getValorBloqueto());
            // This runs only after the value check passes, and any exception from the parcel
            // updates is caught below and turned into an error record.
            updateSituacaoDebitoParcela(boleto.get(), request.getObservacao());
        } catch (Exception exception) {
            String motivoErro = "Erro ao processar a confirmação de pagamento: ";
            LOGGER.error("{} [{}]", motivoErro, request, exception);
            PagamentoBoletoTotem pagamentoBoletoTotem = PagamentoBoletoTotem.createSituacaoErro(request, boleto.get(),
                    motivoErro + exception.getMessage(), payload);
            // Reusing the earlier error record's id makes the save overwrite that record. When
            // there was none, the id stays null and a new record is stored.
            pagamentoBoletoTotem.setId(idPagamentoErro);
            return this.save(pagamentoBoletoTotem);
        }

        PagamentoBoletoTotem pagamentoBoletoTotem = PagamentoBoletoTotem.createSituacaoConfirmado(request, boleto.get(), payload);
        // The same id reuse applies on success, so a confirmed record replaces the earlier error
        // record, and later calls for this boleto are rejected by verifyPagamentoBoletoExistente.
        pagamentoBoletoTotem.setId(idPagamentoErro);
        return this.save(pagamentoBoletoTotem);
    }

    /**
     * This is a read-only lookup. An unknown nossoNumero and a boleto with no record both end in a
     * not-found RestException, told apart only by the message.
     */
    public PagamentoBoletoTotemResponseDTO findPagamentoBoletoTotem(String nossoNumero) {
        Bloqueto boleto = bloquetoService.findByNossoNumero(nossoNumero)
                .orElseThrow(() -> RestException.notFound(String
                        .format("Não existe boleto com o nossoNumero: %s.", nossoNumero)));

        // The repository can return null, which becomes a 404.
        PagamentoBoletoTotem pagamentoBoletoTotem = Optional.ofNullable(pagamentoBoletoTotemRepository
                        .findByBoletoId(boleto.getId())).orElseThrow(() -> RestException.notFound(String
                        .format("Não existe pagamento para o boleto com nossoNumero: %s", nossoNumero)));

        return PagamentoBoletoTotemResponseDTO.of(pagamentoBoletoTotem);
    }

    /**
     * Every outcome path in createPagamentoBoleto ends here. The DTO is built from the entity
     * returned by the repository rather than from the argument.
     */
    public PagamentoBoletoTotemResponseDTO save(PagamentoBoletoTotem pagamentoBoletoTotem) {
        return PagamentoBoletoTotemResponseDTO.of(
                pagamentoBoletoTotemRepository.save(pagamentoBoletoTotem));
    }

    /**
     * There are three results: null when the boleto has no record, the record's id when its
     * situation is anything other than CONFIRMADO, and an EloValidationException when it is
     * CONFIRMADO.
     */
    private Long verifyPagamentoBoletoExistente(Bloqueto boleto) {
        PagamentoBoletoTotem pagamentoBoletoTotemFound = pagamentoBoletoTotemRepository.findByBoletoId(boleto.getId());
        if (Objects.isNull(pagamentoBoletoTotemFound)) {
            return null;
        }
        if (SituacaoPagamentoBoletoTotem.CONFIRMADO == pagamentoBoletoTotemFound.getSituacao()) {
            String mensagem = String.format("Pagamento de boleto já registrado com ID %d", pagamentoBoletoTotemFound.getId());
            LOGGER.error(mensagem);
            throw new EloValidationException(mensagem);
        }
        return pagamentoBoletoTotemFound.getId();
    }

    private void verifyValorPagamentoBoleto(PagamentoBoletoTotemRequestDTO request, BigDecimal valorBoleto) {
        // compareTo ignores scale, so 10.0 matches 10.00. A null value is always rejected.
        if (Objects.isNull(request.getValor()) || request.getValor().compareTo(valorBoleto) != 0) {
            // Amounts are printed with two decimals, so a request of 9.9 against a boleto of 10.00
            // reports 9.90 and 10.00. The decimal separator follows the default locale.
            final String mensagem = Objects.isNull(request.getValor())
                    ? String.format("Valor nulo de pagamento do boleto com valor %.2f com o nossoNumero: %s.", valorBoleto,
                                    request.getNossoNumero())
                    : String.format("Valor de pagamento %.2f incompatível com o valor do boleto %.2f com o nossoNumero: %s.",
                                    request.getValor(), valorBoleto, request.getNossoNumero());
            LOGGER.error(mensagem);
            // This is thrown inside the caller's try, so a mismatch is saved as an error record
            // with this message appended to its reason.
            throw new EloValidationException(mensagem);
        }
    }

    private void updateSituacaoDebitoParcela(Bloqueto boleto, String observacao) {
        // The paid-by-totem situation is looked up once per boleto entity and applied to all its
        // parcels.
        SituacaoParcela situacaoParcelaPagoTotem = situacaoParcelaService.findSituacaoParcelaPagoTotem(boleto
                                                                                                               .getEntidade());
        boleto.getDebitos()
                .forEach(boletoDebito -> {
                    // Each boleto debit reaches its parcel through its composite id and then
                    // through the parcel-tax link.
                    final DebitoParcela debitoParcela = boletoDebito.getId()
                            .getDebitoParcelaTributo()
                            .getDebitoParcela();
                    // Only parcels still open are updated. Parcels already settled or cancelled
                    // are skipped without error.
                    if (debitoParcela.getSituacaoDebito().getTipoSituacaoParcela().isAberto()) {
                        LOGGER.debug("Atualização do pagamento totem do débito parcela: [{}]", debitoParcela.getId());
                        // Every open parcel gets the same situation and the observacao from the
                        // request. A throw here stops the loop, and the remaining parcels are not
                        // visited.
                        debitoParcelaService.updateDebitoParcelaPagamentoTotem(debitoParcela,
                                                                               situacaoParcelaPagoTotem,
                                                                               observacao);
                    }
                });
    }

}
