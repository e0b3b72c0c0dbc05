/*
 * Checks one reversal (estorno) of a monetary update on active debt and returns the broken rules
 * as errors tagged ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA. Its DTO already carries the
 * duplicate counts, the matching update's date and the law's scope.
 * validateAtualizacaoMonetariaDAEst calls nine private checks in a fixed order. Each check returns
 * nothing or one error made by ErrosImportacaoSIMAM.from from the record id, a message and a code.
 * The sequence rule is delegated to predicates on the DTO, and only the date check reads the
 * StepExecution, whose dataFinal parameter sets the working month.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AtualizacaoMonetariaDAEstValidacaoDTO;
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

import static br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM.from;
import static br.com.ralronex.tributos.enums.TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;

@Service
public class AtualizacaoMonetariaDAEstValidacaoAMService {

    /**
     * Required scope of the law or act referenced by the reversal; the message shows it as
     * idEscopo = 22.
     */
    private static final Long CODIGO_ESCOPO_LEI = 22L;

    /**
     * Every check runs regardless of earlier failures, so the result may hold several errors. They
     * come in call order, and an empty list means the reversal passed.
     */
    public List<ErrosImportacaoSIMAM> validateAtualizacaoMonetariaDAEst(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO, StepExecution stepExecution) {
        List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();

        erros.add(validateRegistroDuplicado(atualizacaoMonetariaDAEstValidacaoDTO));
        erros.add(validateSequenciaNrEstorno(atualizacaoMonetariaDAEstValidacaoDTO));
        erros.add(validateAtualizacaoExistente(atualizacaoMonetariaDAEstValidacaoDTO));
        erros.add(validateCdControleLeiAto(atualizacaoMonetariaDAEstValidacaoDTO));
        erros.add(validateDataEstorno(atualizacaoMonetariaDAEstValidacaoDTO, stepExecution));
        erros.add(validateVlEstorno(atualizacaoMonetariaDAEstValidacaoDTO));
        erros.add(validateTamanhoDsMotivo(atualizacaoMonetariaDAEstValidacaoDTO));
        erros.add(validateRegistroDuplicadoNrRegistro(atualizacaoMonetariaDAEstValidacaoDTO));
        erros.add(validateNrAnoEstorno(atualizacaoMonetariaDAEstValidacaoDTO));

        // The filter and map pair keeps only present errors, just as flatMap(Optional::stream)
        // would.
        return erros.stream().filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicado(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO){
        // More than one row with the same nrEstorno and nrAnoEstorno gives 1382; a count of 1
        // passes.
        if (atualizacaoMonetariaDAEstValidacaoDTO.getNrRegistrosEstorno() > 1){
            return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "O conjunto(nrEstorno e nrAnoEstorno) declarado da tabela (EstornoAtualizacaoDividaAtiva) apresenta-se com registro duplicado.", 1382L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }

        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateSequenciaNrEstorno(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO) {
        // A missing current or previous number fails just as a broken sequence does. What counts
        // as a break is decided inside isNrEstornoQuebrandoSequencia.
        if (atualizacaoMonetariaDAEstValidacaoDTO.isNrEstornoOuNrEstornoAnteriorNull() ||
                atualizacaoMonetariaDAEstValidacaoDTO.isNrEstornoQuebrandoSequencia()) {
            return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "O Número e Ano do Crédito (nrEstorno e nrAnoEstorno) da tabela (EstornoAtualizacaoDividaAtiva) apresenta-se quebra da ordem numérica no ano de trabalho com ou cronológica associada a numérica", 1383L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }

        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateAtualizacaoExistente(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO) {
        // A count of 0 matching AtualizacaoDividaAtiva rows means the referenced update does not
        // exist and gives 1384; one or more passes.
        if (atualizacaoMonetariaDAEstValidacaoDTO.getNrRegistrosDA() < 1) {
            return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "O conjunto(nrAtualizacao e nrAnoAtualizacao) declarado da tabela (EstornoAtualizacaoDividaAtiva)  não existe na tabela (AtualizacaoDividaAtiva).", 1384L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }

        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateCdControleLeiAto(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO){
        // Fails when the law code is null or the scope is not 22. A null scope also fails, because
        // equals on the constant returns false for null.
        if (Objects.isNull(atualizacaoMonetariaDAEstValidacaoDTO.getCdControleLeiAto()) || !CODIGO_ESCOPO_LEI.equals(atualizacaoMonetariaDAEstValidacaoDTO.getEscopoLei())) {
            return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "O Código de Controle da Lei ou Ato (cdControleLeiAto) da tabela (EstornoAtualizacaoDividaAtiva) não existe na tabela (LeiAto) com (idEscopo) = 22.", 1385L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }

        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDataEstorno(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO, StepExecution stepExecution) {
        // With no dtAtualizacao there is nothing to compare against, so 1386 is never reported in
        // that case.
        if (Objects.isNull(atualizacaoMonetariaDAEstValidacaoDTO.getDtAtualizacao())) {
            return Optional.empty();
        }

        // A missing dataFinal job parameter makes requireNonNull throw instead of producing an
        // error entry.
        LocalDate mesValidacao = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        // dtEstorno is dereferenced without a null check, so it must be present whenever
        // dtAtualizacao is.
        Month mesEstorno = atualizacaoMonetariaDAEstValidacaoDTO.getDtEstorno().getMonth();
        Year anoEstorno = Year.of(atualizacaoMonetariaDAEstValidacaoDTO.getDtEstorno().getYear());

        // Passes only when dtEstorno is on or after dtAtualizacao and falls in the same month and
        // year as dataFinal; the Year test stops the same month of another year from passing. A
        // reversal on the day of the update inside the working month passes. One in the month
        // before the working month fails even if it is later than the update.
        if (!atualizacaoMonetariaDAEstValidacaoDTO.getDtEstorno().isBefore(atualizacaoMonetariaDAEstValidacaoDTO.getDtAtualizacao()) &&
                mesEstorno.equals(mesValidacao.getMonth()) && anoEstorno.equals(Year.of(mesValidacao.getYear()))) {
            return Optional.empty();
        }

        return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "A data do estorno (dtEstorno) não pode ser menor que (dtAtualizacao) informada na tabela (AtualizacaoDividaAtiva) OU diferente que o mês/ano de trabalho.", 1386L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
    }

    private Optional<ErrosImportacaoSIMAM> validateVlEstorno(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO){
        // Null, zero and negative amounts all give 1387; only a strictly positive value passes.
        if (Objects.isNull(atualizacaoMonetariaDAEstValidacaoDTO.getVlEstorno()) || atualizacaoMonetariaDAEstValidacaoDTO.getVlEstorno().compareTo(BigDecimal.ZERO) <= 0) {
            return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "O valor do estorno (vlEstorno) da tabela (EstornoAtualizacaoDividaAtiva) não pode ser menor que 0.", 1387L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }

        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateTamanhoDsMotivo(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO){
        // length() counts UTF-16 units, so 19 characters fail and 20 pass, blanks included. A null
        // motive fails too.
        if (Objects.isNull(atualizacaoMonetariaDAEstValidacaoDTO.getDsMotivo()) || atualizacaoMonetariaDAEstValidacaoDTO.getDsMotivo().length() < 20) {
            return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "A descrição do motivo do estorno (dsMotivo) da tabela (EstornoAtualizacaoDividaAtiva) deve conter no mínimo 20 (vinte) caracteres.", 1388L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }

        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicadoNrRegistro(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO){
        // This count groups by the wider key named in the message and runs independently of the
        // nrEstorno duplicate check, so one record can get both 1382 and 2238.
        if (atualizacaoMonetariaDAEstValidacaoDTO.getNrRegistrosEstornoAgrupado() > 1){
            return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "O conjunto(nrAnoEstorno, nrAtualizacao, nrAnoAtualizacao, cdControleLeiAto e dtEstorno) declarado da tabela (EstornoAtualizacaoDividaAtiva) apresenta-se com registro duplicado.", 2238L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }

        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateNrAnoEstorno(AtualizacaoMonetariaDAEstValidacaoDTO atualizacaoMonetariaDAEstValidacaoDTO){
        // A null debt year skips the check rather than failing it.
        if (Objects.isNull(atualizacaoMonetariaDAEstValidacaoDTO.getNrAnoDivida())) {
            return Optional.empty();
        }

        // The year 2023 itself passes; only earlier debt years give 2250.
        if (atualizacaoMonetariaDAEstValidacaoDTO.getNrAnoDivida() < 2023) {
            return Optional.of(from(atualizacaoMonetariaDAEstValidacaoDTO.getIdTceAtualizaMoneCredDAEst(), "O registro da tabela (EstornoAtualizacaoDividaAtiva) não pode estar vinculado com ano de dívida (nrAnoDivida) menor que o exercício financeiro de 2023.", 2250L, ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }

        return Optional.empty();
    }

}
