/*
 * Checks one import record that reverses a credit deduction against eight fixed rules, and returns
 * the errors that fired. validate reads the "dataFinal" job parameter, calls each rule in a fixed
 * order and keeps only the non-empty results. Each rule looks at a single field or count already
 * carried by the DTO and returns at most one ErrosImportacaoSIMAM, tagged ESTORNO_DEDUCAO_CREDITO
 * and with its own error code. No rule depends on another, so one record can collect several
 * errors at once.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoDeducaoCreditoValidacaoDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

import static br.com.ralronex.tributos.enums.TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO;
import static java.time.LocalDate.now;

@Service
public class EstornoDeducaoCreditoValidacaoAMService {
    /**
     * Scope id the record's law scope must equal; any other value, null included, produces error
     * 1349.
     */
    private static final Long TRIBUTOS_MUNICIPAIS = 22L;

    /**
     * Returns an empty list when every rule passes. The job must carry a "dataFinal" date;
     * otherwise requireNonNull throws NullPointerException before any rule runs.
     */
    public List<ErrosImportacaoSIMAM> validate(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO,
                                               StepExecution stepExecution) {
        ArrayList<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();
        // Only the dtEstorno rule uses this date, as the upper bound for the reversal date.
        LocalDate dataRemessa = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        erros.add(validateRegistroDuplicadoNrEstorno(estornoDeducaoCreditoValidacaoDTO));
        erros.add(validateNrDeducaoExistente(estornoDeducaoCreditoValidacaoDTO));
        erros.add(validateCdControleLeiAto(estornoDeducaoCreditoValidacaoDTO));
        erros.add(validateDtEstorno(estornoDeducaoCreditoValidacaoDTO, dataRemessa));
        erros.add(validateVlEstorno(estornoDeducaoCreditoValidacaoDTO));
        erros.add(validateDsMotivo(estornoDeducaoCreditoValidacaoDTO));
        erros.add(validateRegistroDuplicadoNrDeducao(estornoDeducaoCreditoValidacaoDTO));
        erros.add(validateNrCreditoExercicioFinanceiro(estornoDeducaoCreditoValidacaoDTO));

        // Empty Optionals are dropped and the rest keep their call order; if only the value and
        // motive rules fail, the result is [1351, 1352].
        return erros.stream().flatMap(erro -> erro.map(Stream::of)
                .orElseGet(Stream::empty)).collect(Collectors.toList());
    }

    /**
     * A count above 1 means another record shares nrEstorno and nrAnoEstorno; a count of exactly 1
     * passes.
     */
    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicadoNrEstorno(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO) {
        if (estornoDeducaoCreditoValidacaoDTO.getNrRegistroEstorno() > 1) {
            String mensagemErro = "O conjunto (nrEstorno e nrAnoEstorno) da tabela (EstornoDeducaoCredito) apresenta-se com registro duplicado.";
            // Each error is stamped with the date the check ran, not the remittance date; the
            // other rules build their errors the same way.
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(estornoDeducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(ESTORNO_DEDUCAO_CREDITO)
                    .codigoErro(1347L)
                    .dataValidacao(now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * A null deduction number or year is taken to mean that no matching DeducaoCredito row exists,
     * so either one alone is enough to raise 1348.
     */
    private Optional<ErrosImportacaoSIMAM> validateNrDeducaoExistente(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO) {
        if (Objects.isNull(estornoDeducaoCreditoValidacaoDTO.getNrDeducaoDeducaoCredito()) ||
                Objects.isNull(estornoDeducaoCreditoValidacaoDTO.getNrAnoDeducaoDeducaoCredito())) {
            String mensagemErro = "O Número e Ano da Dedução do Crédito (nrDeducao e nrAnoDeducao) da tabela (EstornoDeducaoCredito) não existe na tabela (DeducaoCredito).";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(estornoDeducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(ESTORNO_DEDUCAO_CREDITO)
                    .codigoErro(1348L)
                    .dataValidacao(now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * Fails when the law/act control is null, or when the scope is anything but 22. Calling equals
     * on the constant also makes a null scope fail rather than throw.
     */
    private Optional<ErrosImportacaoSIMAM> validateCdControleLeiAto(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO) {
        if (Objects.isNull(estornoDeducaoCreditoValidacaoDTO.getCdControleLeiAtoCgAto()) ||
                !TRIBUTOS_MUNICIPAIS.equals(estornoDeducaoCreditoValidacaoDTO.getEscopoLei())) {
            String mensagemErro = "O Controle de Lei/Ato (cdControleLeiAto) da tabela (EstornoDeducaoCredito) não existe na tabela (LeiAto) com (idEscopo) = 22.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(estornoDeducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(ESTORNO_DEDUCAO_CREDITO)
                    .codigoErro(1349L)
                    .dataValidacao(now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * Because && binds tighter than ||, this reads as (dtDeducao present and dtEstorno before it)
     * or dtEstorno after dataRemessa. When dtDeducao is null, only the upper bound is checked.
     * With dtDeducao 2023-05-10, a dtEstorno of 2023-05-09 fails and 2023-05-10 passes, since
     * equal dates are allowed at both ends. dtEstorno itself must be non-null here.
     */
    private Optional<ErrosImportacaoSIMAM> validateDtEstorno(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO, LocalDate dataRemessa) {
        if (Objects.nonNull(estornoDeducaoCreditoValidacaoDTO.getDtDeducaoDeducaoCredito()) &&
                estornoDeducaoCreditoValidacaoDTO.getDtEstorno().isBefore(estornoDeducaoCreditoValidacaoDTO.getDtDeducaoDeducaoCredito()) ||
                estornoDeducaoCreditoValidacaoDTO.getDtEstorno().isAfter(dataRemessa)) {
            String mensagemErro = "A data do estorno da dedução do crédito (dtEstorno) da tabela (EstornoDeducaoCredito) não pode ser menor que (dtDeducao) informada na tabela (DeducaoCredito) e nem maior que o mês/ano de trabalho.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(estornoDeducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(ESTORNO_DEDUCAO_CREDITO)
                    .codigoErro(1350L)
                    .dataValidacao(now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateVlEstorno(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO) {
        // Only strictly negative values fail; zero in any scale, such as 0.00, compares equal to
        // ZERO and passes.
        if (estornoDeducaoCreditoValidacaoDTO.getVlEstorno().compareTo(BigDecimal.ZERO) < 0) {
            String mensagemErro = "O valor do estorno da dedução do crédito (vlEstorno) da tabela (EstornoDeducaoCredito) não pode ser negativo.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(estornoDeducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(ESTORNO_DEDUCAO_CREDITO)
                    .codigoErro(1351L)
                    .dataValidacao(now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * Null or shorter than 20 characters fails. Exactly 20 passes, and spaces count toward the
     * length.
     */
    private Optional<ErrosImportacaoSIMAM> validateDsMotivo(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO) {
        if (Objects.isNull(estornoDeducaoCreditoValidacaoDTO.getDsMotivo()) ||
                estornoDeducaoCreditoValidacaoDTO.getDsMotivo().length() < 20) {
            String mensagemErro = "A descrição do motivo do estorno da dedução do crédito (dsMotivo) da tabela (EstornoDeducaoCredito) deve possuir no mínimo 20 (vinte) caracteres.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(estornoDeducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(ESTORNO_DEDUCAO_CREDITO)
                    .codigoErro(1352L)
                    .dataValidacao(now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * A second duplicate count over the wider key named in the message. It is independent of the
     * nrEstorno count, so a record can raise both 1347 and 2235.
     */
    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicadoNrDeducao(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO) {
        if (estornoDeducaoCreditoValidacaoDTO.getNrRegistroDeducao() > 1) {
            String mensagemErro = "O registro da tabela (EstornoDeducaoCredito) para o conjunto (nrAnoEstorno, nrDeducao, nrAnoDeducao, cdControleLeiAto, dtEstorno) não pode ser duplicado.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(estornoDeducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(ESTORNO_DEDUCAO_CREDITO)
                    .codigoErro(2235L)
                    .dataValidacao(now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * Only a credit year that is present and earlier than 2023 fails; 2022 raises 2246, while 2023
     * or a null year passes.
     */
    private Optional<ErrosImportacaoSIMAM> validateNrCreditoExercicioFinanceiro(EstornoDeducaoCreditoValidacaoDTO estornoDeducaoCreditoValidacaoDTO) {
        if (Objects.nonNull(estornoDeducaoCreditoValidacaoDTO.getNrAnoCreditoDeducaoCredito()) && estornoDeducaoCreditoValidacaoDTO.getNrAnoCreditoDeducaoCredito() < 2023) {
            String mensagemErro = "O registro da tabela (EstornoDeducaoCredito) não pode estar vinculado com ano de crédito (nrAnoCredito) menor que o exercício financeiro de 2023.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(estornoDeducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(ESTORNO_DEDUCAO_CREDITO)
                    .codigoErro(2246L)
                    .dataValidacao(now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }
}
