package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import static br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM.from;
import static br.com.ralronex.tributos.enums.TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AtualizacaoMonetariaDAValidacaoDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

/**
 * Validates one imported monetary update of a divida ativa (AtualizacaoDividaAtiva) against the
 * SIM-AM import rules and returns every failed rule.
 *
 * <p>The rules are those of the credit update (AtualizacaoMonetariaCreditoValidacaoService,
 * 1325-1331, 2115, 2243) with the debt in place of the credit. The codes follow the SIM-AM
 * numbering the sibling services use: the divida ativa tables take consecutive blocks
 * (EstornoInscricaoDividaAtiva 1368-1374, EstornoAtualizacaoDividaAtiva 1382-1388), so this table
 * holds 1375-1381; the "year before 2023" rule runs one code per table in TipoRegistroSimAm order
 * (2248 EstornoInscricao, 2250 EstornoAtualizacao), giving 2249; the grouped-duplicate rule of the
 * launch tables runs 2115 AtualizacaoCredito, 2116 DeducaoCredito, 2117 InscricaoDividaAtiva,
 * giving 2118.
 */
@Service
public class AtualizacaoMonetariaDAValidacaoAMService {

    private static final Long CODIGO_ESCOPO_LEI = 22L;
    private static final Long EXERCICIO_VALIDACAO_DIVIDA = 2023L;
    /** The TipoAtualizacaoCredito codes the credit update accepts. */
    private static final Set<Long> TIPOS_ATUALIZACAO_CREDITO = Set.of(1L, 2L, 3L);

    public List<ErrosImportacaoSIMAM> validateAtualizacaoMonetariaDA(AtualizacaoMonetariaDAValidacaoDTO dto,
                                                                      StepExecution stepExecution) {
        List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();

        erros.add(validateRegistroDuplicado(dto));
        erros.add(validateSequenciaNrAtualizacao(dto));
        erros.add(validateDividaExistente(dto));
        erros.add(validateCdControleLeiAto(dto));
        erros.add(validateTipoAtualizacaoCredito(dto));
        erros.add(validateDtAtualizacao(dto, stepExecution));
        erros.add(validateVlAtualizacao(dto));
        erros.add(validateRegistroDividaDuplicado(dto));
        erros.add(validateAnoDivida(dto));

        // Only the failed rules, in the order above.
        return erros.stream().flatMap(Optional::stream).collect(Collectors.toList());
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicado(AtualizacaoMonetariaDAValidacaoDTO dto) {
        if (Objects.nonNull(dto.getQtdRegistrosAtualizacaoDA()) && dto.getQtdRegistrosAtualizacaoDA() > 1) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "O conjunto (nrAtualizacao e nrAnoAtualizacao) declarado na tabela (AtualizacaoDividaAtiva) apresenta-se com registro duplicado.", 1375L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateSequenciaNrAtualizacao(AtualizacaoMonetariaDAValidacaoDTO dto) {
        // No previous number (null or 0) skips the check; otherwise the number must be the previous + 1.
        Long anterior = dto.getNrAtualizacaoAnterior();
        if (Objects.nonNull(anterior) && anterior != 0L
                && (Objects.isNull(dto.getNrAtualizacao()) || dto.getNrAtualizacao() - anterior != 1)) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "O Número e Ano da Atualização (nrAtualizacao e nrAnoAtualizacao) da tabela (AtualizacaoDividaAtiva) apresenta-se com quebra da ordem sequencial no ano de trabalho.", 1376L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDividaExistente(AtualizacaoMonetariaDAValidacaoDTO dto) {
        // Null numbers mean the referenced InscricaoDividaAtiva row was not found.
        if (Objects.isNull(dto.getNrDivida()) || Objects.isNull(dto.getNrAnoDivida())) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "O Número e Ano da Dívida (nrDivida e nrAnoDivida) declarados na tabela (AtualizacaoDividaAtiva) não existem na tabela (InscricaoDividaAtiva).", 1377L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateCdControleLeiAto(AtualizacaoMonetariaDAValidacaoDTO dto) {
        if (Objects.isNull(dto.getCdControleLeiAto()) || !CODIGO_ESCOPO_LEI.equals(dto.getEscopoLei())) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "O Controle de Lei/Ato (cdControleLeiAto) declarado na tabela (AtualizacaoDividaAtiva) não existe na tabela (LeiAto) com (idEscopo) = 22.", 1378L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateTipoAtualizacaoCredito(AtualizacaoMonetariaDAValidacaoDTO dto) {
        if (Objects.isNull(dto.getIdTipoAtualizacaoCredito()) || !TIPOS_ATUALIZACAO_CREDITO.contains(dto.getIdTipoAtualizacaoCredito())) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "O Tipo de Atualização do Crédito (idTipoAtualizacaoCredito) da tabela (AtualizacaoDividaAtiva) não existe na tabela (TipoAtualizacaoCredito).", 1379L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDtAtualizacao(AtualizacaoMonetariaDAValidacaoDTO dto, StepExecution stepExecution) {
        // The working month ends at the job's dataFinal; a date on it passes, a missing date fails.
        LocalDate mesValidacao = DateUtils.dateToLocalDate(
            Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        if (Objects.isNull(dto.getDtAtualizacao()) || dto.getDtAtualizacao().isAfter(mesValidacao)) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "A Data da Atualização (dtAtualizacao) da tabela (AtualizacaoDividaAtiva) não pode ser maior que o mês/ano de trabalho.", 1380L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateVlAtualizacao(AtualizacaoMonetariaDAValidacaoDTO dto) {
        // Zero passes; a negative or missing value fails.
        if (Objects.isNull(dto.getVlAtualizacao()) || dto.getVlAtualizacao().compareTo(BigDecimal.ZERO) < 0) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "O Valor da Atualização (vlAtualizacao) da tabela (AtualizacaoDividaAtiva) não pode ser negativo.", 1381L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDividaDuplicado(AtualizacaoMonetariaDAValidacaoDTO dto) {
        if (Objects.nonNull(dto.getQtdRegistrosDivida()) && dto.getQtdRegistrosDivida() > 1) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "A combinação (nrDivida e nrAnoDivida) da tabela (AtualizacaoDividaAtiva) apresenta-se com registro duplicado.", 2118L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateAnoDivida(AtualizacaoMonetariaDAValidacaoDTO dto) {
        // 2023 itself passes; a missing year is reported by validateDividaExistente.
        if (Objects.nonNull(dto.getNrAnoDivida()) && dto.getNrAnoDivida() < EXERCICIO_VALIDACAO_DIVIDA) {
            return Optional.of(from(dto.getIdTceAtualizaMoneCredDA(), "O registro da tabela (AtualizacaoDividaAtiva) não pode estar vinculado com ano de dívida (nrAnoDivida) menor que o exercício financeiro de 2023.", 2249L, ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA));
        }
        return Optional.empty();
    }
}
