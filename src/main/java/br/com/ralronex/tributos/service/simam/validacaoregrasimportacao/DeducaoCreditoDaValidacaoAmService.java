package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import static br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM.from;
import static br.com.ralronex.tributos.enums.TipoRegistroSimAm.DEDUCAO_CREDITO_DIVIDA_ATIVA;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.DeducaoCreditoDaValidacaoDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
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

/**
 * Validates one imported deduction of a divida ativa (DeducaoDividaAtiva) against the SIM-AM
 * import rules and returns one error for each rule it breaks.
 *
 * <p>The rules are those of the credit deduction (DeducaoCreditoValidacaoAMService, 1339-1346,
 * 2116, 2245) with the debt in place of the credit, read from the fields of
 * DeducaoCreditoDaValidacaoDTO. The codes follow the SIM-AM numbering of the sibling services:
 * the block between EstornoAtualizacaoDividaAtiva (1382-1388) and EstornoDeducaoDividaAtiva
 * (1397-1402) is this table's 1389-1396; the "year before 2023" rule runs one code per table in
 * TipoRegistroSimAm order (2250 EstornoAtualizacao, 2252 EstornoDeducao), giving 2251; the
 * grouped-duplicate rule of the launch tables runs 2115, 2116, 2117 and 2118 (AtualizacaoDividaAtiva),
 * giving 2119.
 */
@Slf4j
@Service
public class DeducaoCreditoDaValidacaoAmService {

    private static final Long ESCOPO_LEI_MUNICIPAIS = 22L;

    private static final Long EXERCICIO_VALIDACAO_DIVIDA = 2023L;

    public List<ErrosImportacaoSIMAM> validate(DeducaoCreditoDaValidacaoDTO dto, StepExecution stepExecution) {
        log.debug("Iniciando validação de DeducaoDividaAtiva do registro {}", dto);
        List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();

        erros.add(validateRegistroDuplicado(dto));
        erros.add(validateSequenciaNrDeducao(dto));
        erros.add(validateDividaExistente(dto));
        erros.add(validateTipoDeducao(dto));
        erros.add(validateLeiAto(dto));
        erros.add(validateDataDeducao(dto, stepExecution));
        erros.add(validateValorDeducao(dto));
        erros.add(validateDescricaoMotivo(dto));
        erros.add(validateRegistroDividaDuplicado(dto));
        erros.add(validateVinculoAnoDivida(dto));

        // All rules always run; errors keep the order above.
        return erros.stream().flatMap(Optional::stream).collect(Collectors.toList());
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicado(DeducaoCreditoDaValidacaoDTO dto) {
        if (Objects.nonNull(dto.getQtdRegistrosDeducaoDa()) && dto.getQtdRegistrosDeducaoDa() > 1) {
            return erro(dto, "O conjunto (nrDeducao e nrAnoDeducao) declarado na tabela (DeducaoDividaAtiva) apresenta-se com registro duplicado.", 1389L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateSequenciaNrDeducao(DeducaoCreditoDaValidacaoDTO dto) {
        // No previous number (null or 0) skips the check; otherwise the number must be the previous + 1.
        Long anterior = dto.getNrDeducaoAnterior();
        if (Objects.nonNull(anterior) && anterior != 0L
                && (Objects.isNull(dto.getNrDeducao()) || dto.getNrDeducao() - anterior != 1)) {
            return erro(dto, "O Número e Ano da Dedução (nrDeducao e nrAnoDeducao) da tabela (DeducaoDividaAtiva) apresenta-se com quebra da ordem sequencial no ano de trabalho.", 1390L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDividaExistente(DeducaoCreditoDaValidacaoDTO dto) {
        // Null numbers mean the referenced InscricaoDividaAtiva row was not found.
        if (Objects.isNull(dto.getNrDivida()) || Objects.isNull(dto.getNrAnoDivida())) {
            return erro(dto, "O Número e Ano da Dívida (nrDivida e nrAnoDivida) declarados na tabela (DeducaoDividaAtiva) não existem na tabela (InscricaoDividaAtiva).", 1391L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateTipoDeducao(DeducaoCreditoDaValidacaoDTO dto) {
        // A null type means the lookup in TipoDeducaoCredito found nothing.
        if (Objects.isNull(dto.getTipoDeducao())) {
            return erro(dto, "O Tipo de Dedução do Crédito (idTipoDeducaoCredito) da tabela (DeducaoDividaAtiva) não existe na tabela (TipoDeducaoCredito).", 1392L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateLeiAto(DeducaoCreditoDaValidacaoDTO dto) {
        if (Objects.isNull(dto.getCdControleLeiAto()) || !ESCOPO_LEI_MUNICIPAIS.equals(dto.getEscopolei())) {
            return erro(dto, "O Controle de Lei/Ato (cdControleLeiAto) declarado na tabela (DeducaoDividaAtiva) não existe na tabela (LeiAto) com (idEscopo) = 22.", 1393L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDataDeducao(DeducaoCreditoDaValidacaoDTO dto, StepExecution stepExecution) {
        // Like the estorno rule 1400: the deduction may not precede the inscription (when known)
        // nor fall in a month after the job's working month (dataInicial); a missing date fails.
        LocalDate dataReferencia = DateUtils.dateToLocalDate(
            Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        if (Objects.isNull(dto.getDtDeducao())
                || (Objects.nonNull(dto.getDtInscricao()) && dto.getDtDeducao().isBefore(dto.getDtInscricao()))
                || YearMonth.from(dto.getDtDeducao()).isAfter(YearMonth.from(dataReferencia))) {
            return erro(dto, "A data da dedução (dtDeducao) da tabela (DeducaoDividaAtiva) não pode ser menor que (dtInscricao) informada na tabela (InscricaoDividaAtiva) ou maior que o mês/ano de trabalho.", 1394L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateValorDeducao(DeducaoCreditoDaValidacaoDTO dto) {
        // Zero passes; a negative or missing value fails.
        if (Objects.isNull(dto.getVlDeducao()) || dto.getVlDeducao().compareTo(BigDecimal.ZERO) < 0) {
            return erro(dto, "O valor da dedução da dívida ativa (vlDeducao) declarado na tabela (DeducaoDividaAtiva) não pode ser negativo.", 1395L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateDescricaoMotivo(DeducaoCreditoDaValidacaoDTO dto) {
        if (Objects.isNull(dto.getDsMotivo()) || dto.getDsMotivo().length() < 20) {
            return erro(dto, "A descrição do motivo da dedução da dívida ativa (dsMotivo) declarado na tabela (DeducaoDividaAtiva) deve possuir no mínimo 20 (vinte) caracteres.", 1396L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateRegistroDividaDuplicado(DeducaoCreditoDaValidacaoDTO dto) {
        if (Objects.nonNull(dto.getQtdRegistrosDivida()) && dto.getQtdRegistrosDivida() > 1) {
            return erro(dto, "O registro da tabela (DeducaoDividaAtiva) para o conjunto (nrAnoDeducao, nrDivida, nrAnoDivida, "
                + "idTipoDeducaoCredito, cdControleLeiAto, dtDeducao) não pode ser duplicado.", 2119L);
        }
        return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateVinculoAnoDivida(DeducaoCreditoDaValidacaoDTO dto) {
        // A missing nrAnoDivida fails, as does anything below 2023; 2023 itself passes.
        if (Objects.nonNull(dto.getNrAnoDivida()) && dto.getNrAnoDivida() >= EXERCICIO_VALIDACAO_DIVIDA) {
            return Optional.empty();
        }
        return erro(dto, "O registro da tabela (DeducaoDividaAtiva) não pode estar vinculado com ano de dívida "
            + "(nrAnoDivida) menor que o exercício financeiro de 2023.", 2251L);
    }

    private static Optional<ErrosImportacaoSIMAM> erro(DeducaoCreditoDaValidacaoDTO dto, String mensagem, Long codigo) {
        return Optional.of(from(dto.getIdTceDeducaoCreditoDa(), mensagem, codigo, DEDUCAO_CREDITO_DIVIDA_ATIVA));
    }
}
