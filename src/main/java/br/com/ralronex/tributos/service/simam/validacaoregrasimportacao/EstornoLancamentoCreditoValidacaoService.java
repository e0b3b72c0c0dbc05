/*
 * Checks one imported credit-entry reversal record against a fixed set of rules and returns every
 * rule it breaks. The public method runs eight checks in a fixed order. Each check returns either
 * an empty Optional or a single error carrying the record id, a message, a numeric code and the
 * record type. The results are then flattened into a list that keeps the check order. Only the
 * date check reads the batch job's "dataFinal" parameter, the rest look only at the DTO, and no
 * state is kept between calls.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoLancamentoCreditoValidacaoDTO;

import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

import static br.com.ralronex.tributos.enums.TipoRegistroSimAm.ESTORNO_LANCAMENTO_CREDITO;
import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.math.BigDecimal.ZERO;
import static java.util.Objects.requireNonNull;

@Service
public class EstornoLancamentoCreditoValidacaoService {

    /**
     * Scope code the record's escopoLei must equal. Long.equals is called on this constant, so a
     * null escopoLei simply fails the check instead of throwing.
     */
    private static final Long CODIGO_ESCOPO_LEI = 22L;

    /**
     * Every check runs even after an earlier one fails, so one record can yield several errors,
     * and an empty list means it passed all rules. A check that throws, for example on a null
     * dtEstorno or vlEstorno, aborts the whole call.
     */
    public List<ErrosImportacaoSIMAM> validateEstornoLancamentoCredito(
            EstornoLancamentoCreditoValidacaoDTO dto, StepExecution stepExecution
    ) {
        List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();
        erros.add(this.validateRegistroDuplicado(dto));
        erros.add(this.validateSequenciaNrEstorno(dto));
        erros.add(this.validateNrCreditoNrAnoCredito(dto));
        erros.add(this.validateCdControleLeiAto(dto));
        erros.add(this.validateDtEstorno(dto, stepExecution));
        erros.add(this.validateVlEstorno(dto));
        erros.add(this.validateDsMotivo(dto));
        erros.add(this.validateNrAnoEstorno(dto));

        // Optional::stream turns an empty result into nothing and a present one into its single
        // error, so only failures remain, in the order they were added.
        return erros
                .stream()
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicado(EstornoLancamentoCreditoValidacaoDTO dto) {
        // Only values above 1 are reported, so 0 and 1 pass; with values 1, 2, 3 for three
        // records, the second and third each get code 1318.
        if (dto.getNrRegistro() > 1) {
            return Optional.of(ErrosImportacaoSIMAM.from(
                    dto.getIdTceLancCreditoEst(),
                    "O Número e Ano do Estorno (nrEstorno e nrAnoEstorno) declarados da tabela (EstornoLancamentoCredito) " +
                            "apresenta-se com registro duplicado no ano de trabalho",
                    1318L,
                    ESTORNO_LANCAMENTO_CREDITO
            ));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateSequenciaNrEstorno(EstornoLancamentoCreditoValidacaoDTO dto) {
        // A previous number of 0 skips the check. Otherwise the step must be exactly 1: previous 4
        // and current 5 passes, while current 4 or 7 fails with 1319.
        if (dto.getNrEstornoAnterior() != 0 && (dto.getNrEstorno() - dto.getNrEstornoAnterior()) != 1) {
            return Optional.of(ErrosImportacaoSIMAM.from(
                    dto.getIdTceLancCreditoEst(),
                    "O Número e Ano do Estorno (nrEstorno e nrAnoEstorno) da tabela (EstornoLancamentoCredito) " +
                            "apresenta-se quebra da ordem numérica no ano de trabalho.",
                    1319L,
                    ESTORNO_LANCAMENTO_CREDITO
            ));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateCdControleLeiAto(EstornoLancamentoCreditoValidacaoDTO dto) {
        // Fails when no law/act code is present, or when the scope is anything other than 22,
        // including null.
        if (Objects.isNull(dto.getCdControleLeiAto()) || !CODIGO_ESCOPO_LEI.equals(dto.getEscopoLei())) {
            return Optional.of(ErrosImportacaoSIMAM.from(
                    dto.getIdTceLancCreditoEst(),
                    "O Controle da Lei/Ato (cdControleLeiAto) declarado da tabela (EstornoLancamentoCredito) " +
                            "não existe na tabela (LeiAto) com (idEscopo) = 22.",
                    1321L,
                    ESTORNO_LANCAMENTO_CREDITO
            ));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateNrCreditoNrAnoCredito(EstornoLancamentoCreditoValidacaoDTO dto) {
        // Only presence is tested here: either part of the credit key being null yields 1320.
        if (Objects.isNull(dto.getNrCredito()) || Objects.isNull(dto.getNrAnoCredito())) {
            return Optional.of(ErrosImportacaoSIMAM.from(
                    dto.getIdTceLancCreditoEst(),
                    "A combinação (nrCredito e nrAnoCredito) da tabela (EstornoLancamentoCredito)" +
                            " não existe na tabela (LancamentoCredito).",
                    1320L,
                    ESTORNO_LANCAMENTO_CREDITO
            ));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDtEstorno(
            EstornoLancamentoCreditoValidacaoDTO dto,
            StepExecution stepExecution
    ) {
        // requireNonNull makes a missing "dataFinal" job parameter throw instead of silently
        // skipping the check.
        LocalDate mesValidacao = dateToLocalDate(requireNonNull(stepExecution.getJobExecution()
                .getJobParameters().getDate("dataFinal")));
        // dtEstorno is dereferenced without a null test, so a null reversal date throws here.
        Month mesEstorno = dto.getDtEstorno().getMonth();
        Year anoEstorno = Year.of(dto.getDtEstorno().getYear());
        // Example with dataFinal 2024-03-31 and dtLancamento 2024-03-02: dtEstorno 2024-03-05
        // passes, 2024-03-01 fails as earlier than the entry, 2024-04-05 fails on month and
        // 2023-03-05 fails on year. A reversal on the entry date itself passes because isBefore is
        // strict, and a missing dtLancamento always fails.
        if (
                Objects.isNull(dto.getDtLancamento()) ||
                        dto.getDtEstorno().isBefore(dto.getDtLancamento()) ||
                        !mesEstorno.equals(mesValidacao.getMonth()) ||
                        !anoEstorno.equals(Year.of(mesValidacao.getYear()))
        ) {
            return Optional.of(ErrosImportacaoSIMAM.from(
                    dto.getIdTceLancCreditoEst(),
                    "A Data do Estorno (dtEstorno) declarada na tabela (EstornoLancamentoCredito) " +
                            "não pode ser menor que a data do lançamento na tabela (LancamentoCredito) " +
                            "e nem maior que o mês/ano de trabalho.",
                    1322L,
                    ESTORNO_LANCAMENTO_CREDITO
            ));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateVlEstorno(EstornoLancamentoCreditoValidacaoDTO dto) {
        // compareTo ignores scale, so 0.00 counts as zero and fails with 0.50 passing; a null
        // vlEstorno throws.
        if (dto.getVlEstorno().compareTo(ZERO) <= 0) {
            return Optional.of(ErrosImportacaoSIMAM.from(
                    dto.getIdTceLancCreditoEst(),
                    "O Valor do Estorno (vlEstorno) declarado na tabela (EstornoLancamentoCredito) " +
                            "não pode ser menor ou igual a zero.",
                    1323L,
                    ESTORNO_LANCAMENTO_CREDITO
            ));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDsMotivo(EstornoLancamentoCreditoValidacaoDTO dto) {
        // length counts characters of any kind, so "abc" fails while ten spaces pass. The null
        // test comes first so length is never called on null.
        if (Objects.isNull(dto.getDsMotivo()) || dto.getDsMotivo().length() < 10) {
            return Optional.of(ErrosImportacaoSIMAM.from(
                    dto.getIdTceLancCreditoEst(),
                    "A descrição do motivo do estorno (dsMotivo) declarada na tabela (EstornoLancamentoCredito) " +
                            "não pode conter menos de 10 (dez) caracteres.",
                    1324L,
                    ESTORNO_LANCAMENTO_CREDITO
            ));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateNrAnoEstorno(EstornoLancamentoCreditoValidacaoDTO dto) {
        // A null year is left to validateNrCreditoNrAnoCredito; here only a present year below
        // 2023 fails, so 2022 gets 2242 and 2023 passes.
        if (Objects.nonNull(dto.getNrAnoCredito()) && dto.getNrAnoCredito() < 2023) {
            return Optional.of(ErrosImportacaoSIMAM.from(
                    dto.getIdTceLancCreditoEst(),
                    "O registro declarado da tabela (EstornoLancamentoCredito) " +
                            "não pode estar vinculado com ano de crédito (nrAnoCredito) menor que o " +
                            "exercício financeiro de 2023.",
                    2242L,
                    ESTORNO_LANCAMENTO_CREDITO
            ));
        }
        return Optional.empty();
    }

}
