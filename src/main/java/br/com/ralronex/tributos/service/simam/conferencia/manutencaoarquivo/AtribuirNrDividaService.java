/*
 * Assigns an active-debt number and its year to one maintenance record, then saves it through the
 * service that the factory returns for its type. Three record types are handled: each builds a
 * reference date, asks the repository for existing debt numbers, picks the first one that fits and
 * writes it onto the record itself. Failures, including unsupported types, are only logged and the
 * record is returned unchanged, so atribuirNrDivida still hands it to updateAll.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.ArrecadacaoTipoCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.NrDisponivel;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.NrDividaCustomRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class AtribuirNrDividaService {

    private final ManutencaoArquivoSimAmFactory manutencaoArquivoSimAmFactory;

    private final NrDividaCustomRepository repository;

    public void atribuirNrDivida(BaseArquivoSimAmDTO registro) {
        // The record is assigned first and then saved as a one-element list, even when assignment
        // failed and left it unchanged.
        manutencaoArquivoSimAmFactory.getService(registro.getTipoRegistroSimAm())
            .updateAll(List.of(findAndSetNrDivida(registro)));
    }

    public BaseArquivoSimAmDTO findAndSetNrDivida(BaseArquivoSimAmDTO registro) {
        try {
            // The cast picks the updateNrDivida overload; it must match the runtime class, and a
            // ClassCastException ends in the catch below.
            switch (registro.getTipoRegistroSimAm()) {
                case ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA:
                    return updateNrDivida((AtualizacaoMonetariaCreditoDividaAtivaMaDTO) registro);
                case DEDUCAO_CREDITO_DIVIDA_ATIVA:
                    return updateNrDivida((DeducaoCreditoDividaAtivaMaDTO) registro);
                case ARRECADACAO_TIPO_CREDITO:
                    return updateNrDivida((ArrecadacaoTipoCreditoMaDTO) registro);
                default:
                    // This exception is caught below like any other, so no HTTP error status
                    // reaches the caller; the record just comes back unchanged.
                    throw new RestException(
                        HttpStatus.NOT_IMPLEMENTED,
                        "Tipo de registro não suportado para atribuição de NrDivida"
                    );
            }
        } catch (Exception e) {
            log.error("Não foi gerado atribuição para o registro {}", registro, e);
        }
        return registro;
    }

    private BaseArquivoSimAmDTO updateNrDivida(AtualizacaoMonetariaCreditoDividaAtivaMaDTO registro) {
        // Monetary updates narrow the lookup further by update type and law/act control code,
        // through the five-argument repository query.
        List<NrDisponivel> existentes = findNrDividasExistentes(
            registro.getTipoRegistroSimAm(),
            registro.getIdTipoCredito(),
            registro.getDtAtualizacao(),
            registro.getIdTipoAtualizacaoCredito(),
            registro.getCdControleLeiAto()
        );
        NrDisponivel novo = getNewNrDivida(
            registro.getTipoRegistroSimAm(),
            existentes,
            registro.getVlAtualizacao()
        );

        // The record is changed in place and the same object is returned.
        registro.setNrDivida(novo.getNr());
        registro.setNrAnoDivida(novo.getNrAno());

        return registro;
    }

    private BaseArquivoSimAmDTO updateNrDivida(DeducaoCreditoDividaAtivaMaDTO registro) {
        // Deductions use the three-argument query with the deduction date; the deducted value then
        // filters candidates by their sum.
        List<NrDisponivel> existentes = findNrDividasExistentes(
            registro.getTipoRegistroSimAm(),
            registro.getIdTipoCredito(),
            registro.getDtDeducao()
        );

        NrDisponivel novo = getNewNrDivida(
            registro.getTipoRegistroSimAm(),
            existentes,
            registro.getVlDeducao()
        );

        registro.setNrDivida(novo.getNr());
        registro.setNrAnoDivida(novo.getNrAno());

        return registro;
    }

    private BaseArquivoSimAmDTO updateNrDivida(ArrecadacaoTipoCreditoMaDTO registro) {
        // Uses the last day of the record's month as the reference date, so nrMes 2 gives day 29
        // in a leap year and day 28 otherwise. A null or out-of-range month throws here and ends
        // in the caller's catch.
        LocalDate dataReferencia = LocalDate
            .of(registro.getNrAno().intValue(), registro.getNrMes().intValue(), 1)
            .with(TemporalAdjusters.lastDayOfMonth());

        List<NrDisponivel> existentes = findNrDividasExistentes(
            registro.getTipoRegistroSimAm(),
            registro.getIdTipoCredito(),
            dataReferencia
        );

        NrDisponivel novo = getNewNrDivida(
            registro.getTipoRegistroSimAm(),
            existentes,
            registro.getValorArrecadacao()
        );

        registro.setNrDivida(novo.getNr());
        registro.setNrAnoDivida(novo.getNrAno());

        return registro;
    }

    private List<NrDisponivel> findNrDividasExistentes(
        TipoRegistroSimAm tipoRegistroSimAm,
        Long idTipoCredito,
        LocalDate dataReferencia
    ) {
        return repository.findExistentes(tipoRegistroSimAm, idTipoCredito, dataReferencia);
    }

    private List<NrDisponivel> findNrDividasExistentes(
        TipoRegistroSimAm tipoRegistroSimAm,
        Long idTipoCredito,
        LocalDate dataReferencia,
        Long idTipoAtualizacaoCredito,
        Long cdControleLeiAto
    ) {
        return repository.findExistentes(
            tipoRegistroSimAm,
            idTipoCredito,
            dataReferencia,
            idTipoAtualizacaoCredito,
            cdControleLeiAto
        );
    }

    // Para dedução, só serve uma dívida cuja soma seja maior que o valor deduzido
    private NrDisponivel getNewNrDivida(TipoRegistroSimAm tipoRegistroSimAm, List<NrDisponivel> rows, BigDecimal valor) {
        // An empty list fails with its own message, separate from the case where rows exist but
        // none qualify.
        if (rows.isEmpty()) {
            throw new EloValidationException("Não foi encontrado nrDivida para a operação");
        }

        // Only active-debt deductions filter by sum, keeping rows whose sum is strictly greater
        // than the value: a sum of 50 against 50 is skipped, while 50.01 is kept. Other types take
        // the first row in the repository's order.
        return rows.stream()
            .filter(row -> !tipoRegistroSimAm.equals(TipoRegistroSimAm.DEDUCAO_CREDITO_DIVIDA_ATIVA) || row.getValorSoma().compareTo(valor) > 0)
            .findFirst()
            .orElseThrow(() -> new EloValidationException("Não foi encontrado nrDivida disponivel"));
    }
}
