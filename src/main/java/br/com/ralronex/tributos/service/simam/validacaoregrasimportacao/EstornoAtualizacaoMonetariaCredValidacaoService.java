/*
 * Checks one estorno record of a monetary credit update against eight independent rules and
 * returns one ErrosImportacaoSIMAM for each rule that fails, each tagged
 * ESTORNO_ATUALIZACAO_MONETARIA_CREDITO with its own fixed error code. Each rule reads only values
 * the DTO already carries, such as a record count, the previous estorno number, the linked
 * update's number, year and date, and the law's scope. Only the date rule also reads a job
 * parameter. No rule stops the others, so one record can yield several errors at once.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoAtualizacaoMonetariaCredValidacaoDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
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

@Service
public class EstornoAtualizacaoMonetariaCredValidacaoService {

    /**
     * Scope id the linked law/act must have. The check calls equals on this constant, so a null
     * scope from the DTO fails the rule instead of throwing.
     */
    private static final Long CODIGO_ESCOPO_LEI = 22L;

    /**
     * Runs every rule in a fixed order, so the returned errors follow that order. A passing rule
     * adds an empty Optional, which flatMap(Optional::stream) drops, so an empty list means the
     * record passed every rule. The StepExecution must carry a dataFinal job parameter for the
     * date rule.
     */
    public List<ErrosImportacaoSIMAM> validateEstornoAtualizacaoMonetariaCred(EstornoAtualizacaoMonetariaCredValidacaoDTO dto,
                                                                              StepExecution stepExecution) {

        List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();
        erros.add(validateRegistroDuplicado(dto));
        erros.add(validateSequenciaNrEstorno(dto));
        erros.add(validateNrAtualizacaoNrAnoAtualizacao(dto));
        erros.add(validateCdControleLeiAto(dto));
        erros.add(validateDtEstorno(dto, stepExecution));
        erros.add(validateVlEstorno(dto));
        erros.add(validateDsMotivo(dto));
        erros.add(validateNrAnoEstorno(dto));

        return erros.stream()
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicado(EstornoAtualizacaoMonetariaCredValidacaoDTO dto) {
        // Only a count above one is a duplicate. A count of 0 or 1 passes.
        if (dto.getQtdRegistros() > 1) {
            return Optional.of(ErrosImportacaoSIMAM
                    .from(dto.getIdTceAtualizaMoneCredEst(),
                            "O conjunto (idPessoa, nrEstorno e nrAnoEstorno) da tabela (EstornoAtualizacaoCredito) " +
                                    "apresenta-se com registro duplicado no ano de trabalho",
                            1332L, TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateSequenciaNrEstorno(EstornoAtualizacaoMonetariaCredValidacaoDTO dto) {
        // A previous number of 0 marks the first estorno of the year and skips the check.
        // Otherwise the numbers must be consecutive: with previous 4, nrEstorno 5 passes, while 6
        // (a gap) or 4 (a repeat) fails with 1333.
        if (dto.getNrEstornoAnterior() != 0 &&
                (dto.getNrEstorno() - dto.getNrEstornoAnterior() != 1)) {
            return Optional.of(ErrosImportacaoSIMAM.from(dto.getIdTceAtualizaMoneCredEst(),
                    "A combinação (nrEstorno e nrAnoEstorno) da tabela (EstornoAtualizacaoCredito) apresenta-se " +
                            "quebra da ordem sequencial numérica no ano de trabalho.",
                    1333L, TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateNrAtualizacaoNrAnoAtualizacao(EstornoAtualizacaoMonetariaCredValidacaoDTO dto) {
        // A null number or year is read as the linked update not existing, so both must be
        // present.
        if (Objects.isNull(dto.getNrAtualizacao()) || Objects.isNull(dto.getNrAnoAtualizacao())) {
            return Optional.of(ErrosImportacaoSIMAM
                    .from(dto.getIdTceAtualizaMoneCredEst(),
                            "A combinação (nrAtualizacao e nrAnoAtualizacao) da tabela (EstornoAtualizacaoCredito) " +
                                    "não existe na tabela (AtualizacaoCredito).",
                            1334L, TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateCdControleLeiAto(EstornoAtualizacaoMonetariaCredValidacaoDTO dto) {
        // Fails when the law code is null or when its scope is anything other than 22, including a
        // null scope.
        if (Objects.isNull(dto.getCdControleLeiAto()) || !CODIGO_ESCOPO_LEI.equals(dto.getEscopoLei())) {
            return Optional.of(ErrosImportacaoSIMAM
                    .from(dto.getIdTceAtualizaMoneCredEst(),
                            "O Controle da Lei/Ato (cdControleLeiAto) declarado da tabela (EstornoAtualizacaoCredito) " +
                                    "não existe na tabela (LeiAto) com (idEscopo) = 22.",
                            1335L, TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDtEstorno(EstornoAtualizacaoMonetariaCredValidacaoDTO dto,
                                                             StepExecution stepExecution) {
        // The working month comes from the job parameter dataFinal. requireNonNull makes a missing
        // parameter throw a NullPointerException instead of letting the rule pass silently.
        LocalDate mesValidacao = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().
                getJobParameters().getDate("dataFinal")));
        Month mesEstorno = dto.getDtEstorno().getMonth();
        Year anoEstorno = Year.of(dto.getDtEstorno().getYear());

        // Valid only when an update date exists, the estorno is on or after it, and the estorno
        // falls in exactly the same month and year as dataFinal. Example: with dataFinal in March
        // and an update on the 10th of March, an estorno on the 15th of March passes. The 5th of
        // March fails because it is before the update. Any day in February fails even though it is
        // earlier than dataFinal.
        boolean isValido = !Objects.isNull(dto.getDtAtualizacao()) &&
                !dto.getDtEstorno().isBefore(dto.getDtAtualizacao()) &&
                mesEstorno.equals(mesValidacao.getMonth()) &&
                anoEstorno.equals(Year.of(mesValidacao.getYear()));

        if (!isValido) {
            return Optional.of(ErrosImportacaoSIMAM.from(dto.getIdTceAtualizaMoneCredEst(),
                    "A data do estorno (dtEstorno) declarada da tabela (EstornoAtualizacaoCredito) não pode ser" +
                            "menor que (dtAtualizacao) informada na tabela (AtualizacaoCredito) e nem maior que o" +
                            " mês/ano de trabalho.",
                    1336L, TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateVlEstorno(EstornoAtualizacaoMonetariaCredValidacaoDTO dto) {
        // A null value fails. Zero passes, because compareTo rejects only values below zero.
        if (Objects.isNull(dto.getVlEstorno()) || dto.getVlEstorno().compareTo(BigDecimal.ZERO) < 0) {
            return Optional.of(ErrosImportacaoSIMAM
                    .from(dto.getIdTceAtualizaMoneCredEst(),
                            "O Valor do Estorno (vlEstorno) da tabela (EstornoAtualizacaoCredito) nao pode ser " +
                                    "negativo.",
                            1337L, TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDsMotivo(EstornoAtualizacaoMonetariaCredValidacaoDTO dto) {
        // A null or shorter description fails. Exactly 20 characters passes, and length counts
        // UTF-16 units.
        if (Objects.isNull(dto.getDsMotivo()) || dto.getDsMotivo().length() < 20) {
            return Optional.of(ErrosImportacaoSIMAM
                    .from(dto.getIdTceAtualizaMoneCredEst(),
                            "A descrição do motivo do estorno (dsMotivo) declarado na tabela " +
                                    "(EstornoAtualizacaoCredito) não pode conter menos de 20 caracteres.",
                            1338L, TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO));
        }
        return Optional.empty();
    }

    /**
     * Unlike the other rules here, a null nrAnoCredito passes this check and produces no error.
     */
    private Optional<ErrosImportacaoSIMAM> validateNrAnoEstorno(EstornoAtualizacaoMonetariaCredValidacaoDTO dto) {
        // The threshold is applied to nrAnoCredito, the credit year of the linked update: 2022 fails and 2023 passes.
        if (!Objects.isNull(dto.getNrAnoCredito()) && dto.getNrAnoCredito() < 2023) {
            return Optional.of(ErrosImportacaoSIMAM.from(dto.getIdTceAtualizaMoneCredEst(),
                    "O registro declarado da tabela (EstornoAtualizacaoCredito) não pode estar vinculado " +
                            "com ano de crédito (nrAnoCredito) menor que o exercício financeiro de 2023.",
                    2244L, TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO));
        }
        return Optional.empty();
    }

}
