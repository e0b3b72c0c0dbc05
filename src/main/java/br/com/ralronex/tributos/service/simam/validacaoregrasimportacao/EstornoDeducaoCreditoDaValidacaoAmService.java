/*
 * Checks one estorno record of a dívida ativa deduction against eight independent rules and
 * returns one ErrosImportacaoSIMAM for each rule that fails, each tagged
 * ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA with its own fixed error code. Each rule tests only values
 * on the DTO, such as two record counts, the deduction's number, year and date, the law scope and
 * the debt year. Only the date rule also needs the job parameter dataInicial from the
 * StepExecution. Every rule runs whatever the earlier ones returned, so errors pile up in the
 * order validate calls the rules.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoDeducaoCreditoDaValidacaoDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class EstornoDeducaoCreditoDaValidacaoAmService {

    /**
     * Scope id the law/act must have. Long.equals compares values, so any Long holding 22 matches.
     */
    private static final Long ESCOPO_LEI_MUNICIPAIS = 22L;

    /**
     * Lowest debt year accepted, inclusive. It is compared after unboxing, so 2023 itself passes.
     */
    private static final Long EXERCICIO_VALIDACAO_DIVIDA = 2023L;

    /**
     * Logs the whole DTO through its toString at debug level, then runs the rules in a fixed
     * order. The filter on isPresent runs before get, so passing rules never reach get, and an
     * empty result means no rule failed.
     */
    public List<ErrosImportacaoSIMAM> validate(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO,
                                               StepExecution stepExecution) {
        log.debug("Iniciando validação de EstornoDeducaoDividaAtiva do registro {}", estornoDeducaoCreditoDaValidacaoDTO);
        List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();

        erros.add(validateRegistroEstornoDuplicado(estornoDeducaoCreditoDaValidacaoDTO));
        erros.add(validateDeducao(estornoDeducaoCreditoDaValidacaoDTO));
        erros.add(validateLeiAto(estornoDeducaoCreditoDaValidacaoDTO));
        erros.add(validateDataEstorno(estornoDeducaoCreditoDaValidacaoDTO, stepExecution));
        erros.add(validateValorEstorno(estornoDeducaoCreditoDaValidacaoDTO));
        erros.add(validateDescricaoMotivo(estornoDeducaoCreditoDaValidacaoDTO));
        erros.add(validateRegistroDeducaoDuplicado(estornoDeducaoCreditoDaValidacaoDTO));
        erros.add(validateVinculoAnoDivida(estornoDeducaoCreditoDaValidacaoDTO));

        return erros.stream()
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroEstornoDuplicado(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO) {
        // Only a count above one means the estorno key repeats. A count of 0 or 1 passes with no
        // error.
        if (estornoDeducaoCreditoDaValidacaoDTO.getQtdRegistrosEstorno() > 1) {
            return Optional.of(
                    ErrosImportacaoSIMAM.from(
                            estornoDeducaoCreditoDaValidacaoDTO.getIdTceDeducaoCreditoDaEst(),
                            "O conjunto (nrEstorno e nrAnoEstorno) declarado na tabela (EstornoDeducaoDividaAtiva) apresenta-se com registro duplicado.",
                            1397L,
                            TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA

                    )
            );
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDeducao(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO) {
        // A null number or year is read as the referenced deduction not existing in
        // DeducaoDividaAtiva, and fails with 1398 when either one is missing.
        if (Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getNrDeducao()) ||
                Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getNrAnoDeducao())) {
            return Optional.of(
                    ErrosImportacaoSIMAM.from(
                            estornoDeducaoCreditoDaValidacaoDTO.getIdTceDeducaoCreditoDaEst(),
                            "O Número e Ano da Dedução da Dívida Ativa (nrDeducao e nrAnoDeducao) declarados na tabela (EstornoDeducaoDividaAtiva) não existem na tabela (DeducaoDividaAtiva).",
                            1398L,
                            TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA
                    )
            );
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateLeiAto(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO) {
        // The rule rests only on the scope value. A null scope, checked first so equals is never
        // called on null, fails, and so does any scope other than 22.
        if (Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getEscopolei()) ||
                !estornoDeducaoCreditoDaValidacaoDTO.getEscopolei().equals(ESCOPO_LEI_MUNICIPAIS)) {
            return Optional.of(
                    ErrosImportacaoSIMAM.from(
                            estornoDeducaoCreditoDaValidacaoDTO.getIdTceDeducaoCreditoDaEst(),
                            "O Controle de Lei/Ato (cdControleLeiAto) declarado na tabela (EstornoDeducaoDividaAtiva) não existe na tabela (LeiAto) com (idEscopo) = 22.",
                            1399L,
                            TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA
                    )
            );
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDataEstorno(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO,
                                                               StepExecution stepExecution) {
        // The reference month comes from the job parameter dataInicial. requireNonNull throws a
        // NullPointerException when it is missing instead of letting the rule pass.
        LocalDate dataReferencia = DateUtils.dateToLocalDate(
                Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));

        // The whole condition is negated, so an error is returned as soon as any part fails. Both
        // dates must exist, the estorno must not be before the deduction, and the estorno's
        // year-month must not be after that of dataInicial, which allows any day of the reference
        // month. Example: with dataInicial in March and a deduction on the 10th of February,
        // estornos on the 20th of February and the 31st of March pass. The 5th of February fails
        // because it is before the deduction, and the 1st of April fails because it falls in a
        // later month.
        if (!(!Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getDtEstorno()) && !Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getDtDeducao())
                && !estornoDeducaoCreditoDaValidacaoDTO.getDtEstorno().isBefore(estornoDeducaoCreditoDaValidacaoDTO.getDtDeducao())
                && !YearMonth.from(estornoDeducaoCreditoDaValidacaoDTO.getDtEstorno()).isAfter(YearMonth.from(dataReferencia)))) {

            return Optional.of(
                    ErrosImportacaoSIMAM.from(
                            estornoDeducaoCreditoDaValidacaoDTO.getIdTceDeducaoCreditoDaEst(),
                            "A data do estorno da dedução da dívida ativa (dtEstorno) declarada na tabela (EstornoDeducaoDividaAtiva) não pode ser menor que (dtDeducao) informada na tabela (DeducaoDividaAtiva) e nem maior que o mês/ano de trabalho.",
                            1400L,
                            TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA
                    )
            );
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateValorEstorno(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO) {
        // signum returns -1 only for negatives, so zero passes and a null value fails.
        if (Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getVlEstorno()) ||
                estornoDeducaoCreditoDaValidacaoDTO.getVlEstorno().signum() == -1) {
            return Optional.of(
                    ErrosImportacaoSIMAM.from(
                            estornoDeducaoCreditoDaValidacaoDTO.getIdTceDeducaoCreditoDaEst(),
                            "O valor do estorno da dedução da dívida ativa (vlEstorno) declarado na tabela (EstornoDeducaoDividaAtiva) não pode ser negativo.",
                            1401L,
                            TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA
                    )
            );
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDescricaoMotivo(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO) {
        // At least 20 characters are required. Null fails, 19 fails and 20 passes, with length
        // counted in UTF-16 units.
        if (Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getDsMotivo()) ||
                estornoDeducaoCreditoDaValidacaoDTO.getDsMotivo().length() < 20) {
            return Optional.of(
                    ErrosImportacaoSIMAM.from(
                            estornoDeducaoCreditoDaValidacaoDTO.getIdTceDeducaoCreditoDaEst(),
                            "A descrição do motivo do estorno da dedução da dívida ativa (dsMotivo) declarado na tabela (EstornoDeducaoDividaAtiva) deve possuir no mínimo 20 (vinte) caracteres.",
                            1402L,
                            TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA
                    )
            );
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDeducaoDuplicado(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO) {
        // A null count fails here, and so does any count above 1L. A count of exactly 1 passes and
        // 2 fails with 2239.
        if (Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getQtdRegistrosEstornoDeducao()) || estornoDeducaoCreditoDaValidacaoDTO.getQtdRegistrosEstornoDeducao() > 1L) {
            return Optional.of(
                    ErrosImportacaoSIMAM.from(
                            estornoDeducaoCreditoDaValidacaoDTO.getIdTceDeducaoCreditoDaEst(),
                            "O registro da tabela (EstornoDeducaoDividaAtiva) para o conjunto (nrAnoEstorno, nrDeducao," +
                                    "nrAnoDeducao, cdControleLeiAto, dtEstorno) não pode ser duplicado.",
                            2239L,
                            TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA
                    )
            );
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateVinculoAnoDivida(EstornoDeducaoCreditoDaValidacaoDTO estornoDeducaoCreditoDaValidacaoDTO) {
        // Written as a pass condition: only a non-null year at or above 2023 returns empty. A null
        // year therefore fails with 2252, as does 2022, while 2023 passes.
        if (!Objects.isNull(estornoDeducaoCreditoDaValidacaoDTO.getNrAnoDivida()) &&
                estornoDeducaoCreditoDaValidacaoDTO.getNrAnoDivida() >= EXERCICIO_VALIDACAO_DIVIDA) {
            return Optional.empty();
        } else {
            return Optional.of(
                    ErrosImportacaoSIMAM.from(
                            estornoDeducaoCreditoDaValidacaoDTO.getIdTceDeducaoCreditoDaEst(),
                            "O registro da tabela (EstornoDeducaoDividaAtiva) não pode estar vinculado com ano de dívida " +
                                    "(nrAnoDivida) menor que o exercício financeiro de 2023.",
                            2252L,
                            TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA
                    )
            );
        }
    }

}
