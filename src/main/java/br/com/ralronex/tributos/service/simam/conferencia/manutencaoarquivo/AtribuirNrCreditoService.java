/*
 * Assigns a credit number and its year to one maintenance record, then saves the record through
 * the service that the factory returns for its type. findAndSetNrCredito handles four record
 * types: for each it asks the custom repository for candidate numbers by record type, credit type
 * and a reference date, picks one with getNewNrCredito, and has a type-specific helper copy it
 * onto the record. Any failure is only logged and the input record is returned, so
 * atribuirNrCredito still passes it on to updateAll unchanged.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.ArrecadacaoTipoCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.InscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.NrDisponivel;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.simam.NrCreditoCustomRepository;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito.AtribuiNrCreditoArrecadacaoTipoCredito;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito.AtribuiNrCreditoAtualizacaoMonetaria;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito.AtribuiNrCreditoDeducaoCredito;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito.AtribuiNrCreditoInscricaoDA;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
@AllArgsConstructor
@Slf4j
public class AtribuirNrCreditoService {

    private final NrCreditoCustomRepository nrCreditoCustomRepository;

    private final ManutencaoArquivoSimAmFactory manutencaoArquivoSimAmFactory;

    @Transactional
    public void atribuirNrCredito(BaseArquivoSimAmDTO dto) {
        // Runs inside one transaction, so the number lookup and the save share it; the record is
        // wrapped in a one-element list because updateAll takes a list.
        manutencaoArquivoSimAmFactory
            .getService(dto.getTipoRegistroSimAm())
            .updateAll(List.of(findAndSetNrCredito(dto)));
    }

    /**
     * Public so a number can be found and set without saving; returns the helper's result on
     * success and the input dto when anything throws, including an unsupported type.
     */
    public BaseArquivoSimAmDTO findAndSetNrCredito(BaseArquivoSimAmDTO dto) {
        try {
            // Each case casts dto to its own DTO class, so getTipoRegistroSimAm must match the
            // runtime class; a mismatch throws ClassCastException, which is logged like any other
            // failure.
            switch (dto.getTipoRegistroSimAm()) {
                case ATUALIZACAO_MONETARIA_CREDITO:
                    AtualizacaoMonetariaCreditoMaDTO dtoAtualizacaoMonetaria = (AtualizacaoMonetariaCreditoMaDTO) dto;
                    // The last two arguments, year and month, are filled only for arrecadação;
                    // here the update date alone is the reference.
                    List<NrDisponivel> resultForAtualizacao = nrCreditoCustomRepository.getNrCredito(
                        dtoAtualizacaoMonetaria.getTipoRegistroSimAm(),
                        dtoAtualizacaoMonetaria.getIdTipoCredito(),
                        dtoAtualizacaoMonetaria.getDtAtualizacao(),
                        null,
                        null
                    );
                    NrDisponivel nrCreditoDTOForAtualizacao = getNewNrCredito(
                        dto.getTipoRegistroSimAm(),
                        resultForAtualizacao,
                        dtoAtualizacaoMonetaria.getVlAtualizacao()
                    );

                    return new AtribuiNrCreditoAtualizacaoMonetaria(dtoAtualizacaoMonetaria)
                        .atribui(
                            nrCreditoDTOForAtualizacao.getNr(),
                            nrCreditoDTOForAtualizacao.getNrAno()
                        );
                case DEDUCAO_CREDITO:
                    DeducaoCreditoMaDTO dtoDeducaoCredito = (DeducaoCreditoMaDTO) dto;
                    List<NrDisponivel> resultForDeducao = nrCreditoCustomRepository.getNrCredito(
                        dtoDeducaoCredito.getTipoRegistroSimAm(),
                        dtoDeducaoCredito.getIdTipoCredito(),
                        dtoDeducaoCredito.getDtDeducao(),
                        null,
                        null
                    );

                    // For deductions the value passed is the deducted amount, which
                    // getNewNrCredito compares with each candidate's sum.
                    NrDisponivel nrCreditoDTOForDeducao = getNewNrCredito(
                        dto.getTipoRegistroSimAm(),
                        resultForDeducao,
                        dtoDeducaoCredito.getVlDeducao()
                    );

                    return new AtribuiNrCreditoDeducaoCredito(dtoDeducaoCredito)
                        .atribui(
                            nrCreditoDTOForDeducao.getNr(),
                            nrCreditoDTOForDeducao.getNrAno()
                        );
                case INSCRICAO_CREDITO_DIVIDA_ATIVA:
                    InscricaoCreditoDividaAtivaMaDTO dtoInscricaoDA = (InscricaoCreditoDividaAtivaMaDTO) dto;
                    List<NrDisponivel> resultForInscricaoDA = nrCreditoCustomRepository.getNrCredito(
                        dtoInscricaoDA.getTipoRegistroSimAm(),
                        dtoInscricaoDA.getIdTipoCredito(),
                        dtoInscricaoDA.getDtInscricao(),
                        null,
                        null
                    );
                    NrDisponivel nrCreditoDTOForInscricaoDA = getNewNrCredito(
                        dto.getTipoRegistroSimAm(),
                        resultForInscricaoDA,
                        dtoInscricaoDA.getVlInscricao()
                    );

                    return new AtribuiNrCreditoInscricaoDA(dtoInscricaoDA)
                        .atribui(
                            nrCreditoDTOForInscricaoDA.getNr(),
                            nrCreditoDTOForInscricaoDA.getNrAno()
                        );
                case ARRECADACAO_TIPO_CREDITO:
                    ArrecadacaoTipoCreditoMaDTO dtoArrecadacao = (ArrecadacaoTipoCreditoMaDTO) dto;
                    // Arrecadação records carry only a year and a month, so a date on day 1 of
                    // that month is built and handed to DateUtils.getLocalDateComUltimoDiaDoMes,
                    // and year and month are passed as well. A null or out-of-range month throws
                    // here and ends in the catch below.
                    List<NrDisponivel> resultForArrecadacao = nrCreditoCustomRepository.getNrCredito(
                        dtoArrecadacao.getTipoRegistroSimAm(),
                        dtoArrecadacao.getIdTipoCredito(),

                        DateUtils.getLocalDateComUltimoDiaDoMes(
                            LocalDate.of(dtoArrecadacao.getNrAno().intValue(), dtoArrecadacao.getNrMes().intValue(), 1)),
                        dtoArrecadacao.getNrAno(),
                        dtoArrecadacao.getNrMes()
                    );
                    NrDisponivel nrCreditoDTOForArrecadacao = getNewNrCredito(
                        dto.getTipoRegistroSimAm(),
                        resultForArrecadacao,
                        dtoArrecadacao.getValorArrecadacao()
                    );

                    return new AtribuiNrCreditoArrecadacaoTipoCredito(dtoArrecadacao)
                        .atribui(
                            nrCreditoDTOForArrecadacao.getNr(),
                            nrCreditoDTOForArrecadacao.getNrAno()
                        );
                default:
                    // The catch below turns this into a log entry, so an unsupported type returns
                    // the dto unchanged instead of failing the caller.
                    throw new EloValidationException("Tipo de registro não suportado para atribuição de NrCredito.");
            }

        } catch (Exception e) {
            // Catching Exception means no failure reaches the caller; the dto is logged together
            // with the stack trace.
            log.error("Não foi gerado atribuição para o registro {}", dto, e);
        }
        return dto;
    }

    // Para dedução, só serve um crédito cuja soma seja maior que o valor deduzido
    private NrDisponivel getNewNrCredito(TipoRegistroSimAm tipoRegistroSimAm, List<NrDisponivel> rows, BigDecimal valor) {
        // A null or empty candidate list fails here, with a message distinct from the case where
        // candidates exist but none qualify.
        if (CollectionUtils.isEmpty(rows)) {
            throw new EloValidationException("Não foi encontrado NrCredito para a operação");
        }

        // The first row that passes is taken, so the repository's order decides. For deductions a
        // row qualifies only if its sum is strictly greater than the value: a sum of 100 against a
        // deduction of 100 is skipped, while 100.01 is kept. For every other type the filter
        // accepts all rows, so the first row wins.
        return rows.stream()
            .filter(row -> !tipoRegistroSimAm.equals(TipoRegistroSimAm.DEDUCAO_CREDITO) || row.getValorSoma().compareTo(valor) > 0)
            .findFirst()
            .orElseThrow(() -> new EloValidationException("Não foi encontrado NrCredito disponivel"));
    }
}
