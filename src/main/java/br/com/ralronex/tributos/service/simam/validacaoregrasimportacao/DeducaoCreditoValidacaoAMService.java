/*
 * Checks one imported credit-deduction record against ten business rules and returns the errors it
 * finds. The public validate method reads the end of the work period from the batch job parameter
 * dataFinal. It then calls each private check in a fixed order. Each check returns either an empty
 * Optional or one error holding the record id, the DEDUCAO_CREDITO record type, its own error code
 * and today's date. The results are flattened so that only failed rules remain, in the order the
 * checks ran, and the class keeps no state between calls.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.DeducaoCreditoValidacaoDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

/**
 * Stateless Spring bean, so one instance can validate every record of a step.
 */
@Service
public class DeducaoCreditoValidacaoAMService {
	
	/**
	 * Scope id a law/act must carry to pass validateCdControleLeiAto; it is compared with
	 * Long.equals, so a null scope on the record fails that check.
	 */
	private static final Long TRIBUTOS_MUNICIPAIS = 22L;

	/**
	 * Every check runs even after one fails, so a single record can collect several errors in one
	 * pass; the returned list is empty when all ten rules hold.
	 */
	public List<ErrosImportacaoSIMAM> validate(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO, StepExecution stepExecution) {
		List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();
		// The work period end comes from the job, not the record; requireNonNull makes a job
		// started without dataFinal throw NullPointerException before any rule is evaluated.
		LocalDate dataRemessa = DateUtils
				.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
    	
    	erros.add(validateRegistroDuplicadoNrDeducao(deducaoCreditoValidacaoDTO));
    	erros.add(validateSequenciaNrDeducao(deducaoCreditoValidacaoDTO));
    	erros.add(validateNrCreditoExistente(deducaoCreditoValidacaoDTO));
    	erros.add(validateTipoDeducaoCredito(deducaoCreditoValidacaoDTO));
    	erros.add(validateCdControleLeiAto(deducaoCreditoValidacaoDTO));
    	erros.add(validateDtLancamentoCredito(deducaoCreditoValidacaoDTO, dataRemessa));
    	erros.add(validateVlDeducao(deducaoCreditoValidacaoDTO));
    	erros.add(validateTamanhoDsMotivo(deducaoCreditoValidacaoDTO));
    	erros.add(validateRegistroDuplicadoNrCredito(deducaoCreditoValidacaoDTO));
    	erros.add(validateNrCreditoExercicioFinanceiro(deducaoCreditoValidacaoDTO));

    	// Optional::stream yields nothing for an empty result and one element for an error, so the
    	// list holds only failures, still in call order.
    	return erros.stream().flatMap(Optional::stream).collect(Collectors.toList());
	}

    /**
     * A combinação (nrDeducao e nrAnoDeducao) declarada na
     * tabela (DeducaoCredito) apresenta-se com registro duplicado
     */
    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicadoNrDeducao(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
        // Only values above 1 fail: 1 passes, while 2 or more raises error 1339.
        if (deducaoCreditoValidacaoDTO.getNrRegistroDeducao() > 1) {
            String mensagemErro = "O conjunto (nrDeducao e nrAnoDeducao) da tabela (DeducaoCredito) apresenta-se com registro duplicado.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(1339L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * A combinação (nrDeducao e nrAnoDeducao) declarada na
     * tabela (DeducaoCredito) apresenta-se com quebra da ordem sequencial no ano de trabalho
     */
    private Optional<ErrosImportacaoSIMAM> validateSequenciaNrDeducao(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
        // A previous number of 0 skips the test entirely; otherwise the gap must be exactly 1.
        // Example: previous 4 and current 5 pass, current 7 (gap 3) or current 4 (gap 0) raises
        // 1340.
        if (deducaoCreditoValidacaoDTO.getNrDeducaoAnterior() != 0
                && (deducaoCreditoValidacaoDTO.getNrDeducao() - deducaoCreditoValidacaoDTO.getNrDeducaoAnterior()) != 1) {
            String mensagemErro = "A combinação (nrDeducao e nrAnoDeducao) da tabela (DeducaoCredito) apresenta-se com quebra da ordem sequencial no ano de trabalho.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(1340L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * O Número e Ano do Crédito (nrCredito e nrAnoCredito) declarados na
     * tabela (DeducaoCredito) devem existir na tabela (LancamentoCredito)
     */
    private Optional<ErrosImportacaoSIMAM> validateNrCreditoExistente(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
        // The credit is treated as found only when both the number and the year from
        // LancamentoCredito are non-null; either one missing raises 1341.
        if (Objects.isNull(deducaoCreditoValidacaoDTO.getNrCreditoLancCredito())
                || Objects.isNull(deducaoCreditoValidacaoDTO.getNrAnoCreditoLancCredito())) {
            String mensagemErro = "O Número e Ano do Crédito (nrCredito e nrAnoCredito) da tabela (DeducaoCredito) não existe na tabela (LancamentoCredito).";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(1341L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * O Tipo de Dedução do Crédito (idTipoDeducaoCredito) declarado na
     * tabela (DeducaoCredito) deve existir na tabela (TipoDeducaoCredito)
     */
    private Optional<ErrosImportacaoSIMAM> validateTipoDeducaoCredito(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
        // A null lookup value for the deduction type means it was not matched and raises 1342.
        if (Objects.isNull(deducaoCreditoValidacaoDTO.getTipoDeducaoTribTipoDeducao())) {
            String mensagemErro = "O Tipo de Dedução do Crédito (idTipoDeducaoCredito) da tabela (DeducaoCredito) não existe na tabela (TipoDeducaoCredito).";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(1342L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * O Controle de Lei/Ato (cdControleLeiAto) declarado na tabela (DeducaoCredito)
     * deve existir na tabela (LeiAto) e (idEscopo = 22)
     */
    private Optional<ErrosImportacaoSIMAM> validateCdControleLeiAto(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
        // Two ways to fail: no matching law/act code, or a matching one whose scope is not 22.
        // Example: a code with scope 21 raises 1343, and a code with scope 22 passes.
        if (Objects.isNull(deducaoCreditoValidacaoDTO.getCdControleLeiAtoCgAto()) ||
                !TRIBUTOS_MUNICIPAIS.equals(deducaoCreditoValidacaoDTO.getEscopoLei())) {
            String mensagemErro = "O Controle de Lei/Ato (cdControleLeiAto) da tabela (DeducaoCredito) não existe na tabela (LeiAto) com (idEscopo) = 22.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(1343L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * A Data de Dedução do Crédito (dtDeducao) declarada na
     * tabela (DeducaoCredito) não pode ser menor que a data de Lançamento do Crédito (dtLancamento)
     * declarada na tabela LancamentoCredito, nem maior que a data final de trabalho
     */
    private Optional<ErrosImportacaoSIMAM> validateDtLancamentoCredito(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO,
                                                                       LocalDate dataRemessa) {
        // The lower bound is tested only when a launch date is known, but the upper bound against
        // dataRemessa is always tested. Both comparisons are strict, so a deduction on the launch
        // day or on dataRemessa itself passes. Example: with dataRemessa 2024-03-31, a dtDeducao
        // of 2024-04-01 raises 1344.
        if ((Objects.nonNull(deducaoCreditoValidacaoDTO.getDtLancamentoCredito())
                    && deducaoCreditoValidacaoDTO.getDtDeducao().isBefore(deducaoCreditoValidacaoDTO.getDtLancamentoCredito()))
                || deducaoCreditoValidacaoDTO.getDtDeducao().isAfter(dataRemessa)) {
            String mensagemErro = "A data da dedução (dtDeducao) da tabela (DeducaoCredito) não pode ser menor que (dtLancamento) " +
                    "informada na tabela (LancamentoCredito) ou maior que o mês/ano de trabalho.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(1344L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * O valor da dedução do crédito (vlDeducao) declarado na tabela (DeducaoCredito)
     * não pode ser negativo
     */
    private Optional<ErrosImportacaoSIMAM> validateVlDeducao(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
        // compareTo ignores scale, so 0 and 0.00 both pass; only values strictly below zero, such
        // as -0.01, raise 1345.
        if (deducaoCreditoValidacaoDTO.getVlDeducao().compareTo(BigDecimal.ZERO) < 0) {
            String mensagemErro = "O valor da dedução do crédito (vlDeducao) da tabela (DeducaoCredito) não pode ser negativo.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(1345L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * A descrição do motivo da dedução do crédito (dsMotivo) declarado na
     * tabela (DeducaoCredito) deve conter no mínimo 20 (vinte) caracteres
     */
    private Optional<ErrosImportacaoSIMAM> validateTamanhoDsMotivo(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
        // Null counts as too short. String.length counts UTF-16 chars, including spaces, so a text
        // of exactly 20 chars passes and one of 19 raises 1346.
        if (Objects.isNull(deducaoCreditoValidacaoDTO.getDsMotivo())
                || deducaoCreditoValidacaoDTO.getDsMotivo().length() < 20) {
            String mensagemErro = "A descrição do motivo da dedução do crédito (dsMotivo) da tabela (DeducaoCredito) deve conter no mínimo 20 (vinte) caracteres.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(1346L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * O conjunto (nrAnoDeducao, nrCredito, nrAnoCredito,
     * idTipoDeducaoCredito, cdControleLeiAto, dtDeducao) declarado na tabela (DeducaoCredito)
     * apresenta-se com registro duplicado
     */
    private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicadoNrCredito(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
    	// A null count passes here, and as with the deduction-number check, only values above 1
    	// raise error 2116.
    	if (Objects.nonNull(deducaoCreditoValidacaoDTO.getNrRegistroCredito())
    			&& deducaoCreditoValidacaoDTO.getNrRegistroCredito() > 1) {
            String mensagemErro = "O registro da tabela (DeducaoCredito) para o conjunto (nrAnoDeducao, nrCredito, nrAnoCredito, "
            		+ "idTipoDeducaoCredito, cdControleLeiAto, dtDeducao) não pode ser duplicado.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(2116L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }

    /**
     * O nrAnoCredito declarado na tabela (DeducaoCredito) deve ser informado e não deve ser
     * menor que o exercício financeiro de 2023
     */
    private Optional<ErrosImportacaoSIMAM> validateNrCreditoExercicioFinanceiro(DeducaoCreditoValidacaoDTO deducaoCreditoValidacaoDTO) {
    	// The year 2023 is fixed in code rather than taken from the job, so 2023 passes, 2022
    	// raises 2245, and a missing year raises it as well.
    	if (Objects.isNull(deducaoCreditoValidacaoDTO.getNrAnoCredito())
    			|| deducaoCreditoValidacaoDTO.getNrAnoCredito() < 2023) {
            String mensagemErro = "O registro da tabela (DeducaoCredito) não pode estar vinculado com ano de crédito (nrAnoCredito) menor que o exercício financeiro de 2023.";
            return Optional.of(ErrosImportacaoSIMAM.builder()
                    .idRegistro(deducaoCreditoValidacaoDTO.getId())
                    .identificadorArquivo(TipoRegistroSimAm.DEDUCAO_CREDITO)
                    .codigoErro(2245L)
                    .dataValidacao(LocalDate.now())
                    .mensagemErro(mensagemErro)
                    .build());
        }

        return Optional.empty();
    }
	
}
