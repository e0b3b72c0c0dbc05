/*
 * Checks one imported revenue-collection reversal record against five rules and returns the errors
 * found. The outcome of each rule is read from a boolean flag on the record object itself. Each
 * private method appends straight into the single list that validateEstorno creates and passes
 * down, so the error order follows the call order. Errors are built by the
 * ErrosImportacaoSIMAM.estornoArrecadacao factory from the record, a message and a code.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoArrecadacaoCreditoValidacao;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

@Service
public class EstornoArrecadacaoCreditoValidacaoSimAmService {
	/**
	 * Every check runs regardless of earlier failures; an empty list means the reversal satisfies
	 * all five rules.
	 */
	public List<ErrosImportacaoSIMAM> validateEstorno(EstornoArrecadacaoCreditoValidacao estorno, StepExecution stepExecution) {
		List<ErrosImportacaoSIMAM> erros = new ArrayList<>();
		// Read from the step's job parameters; a missing dataFinal throws NullPointerException
		// before any rule runs. The full date goes to the last check, whose message quotes its
		// year.
		LocalDate dataTrabalho = DateUtils
				.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobParameters().getDate("dataFinal")));
		validaDuplicado(estorno, erros);
		validaSequenciaNrEstorno(estorno, erros);
		validaSeExisteArrecadacaoParaEstorno(estorno, erros);
		validaSeTemMaisDeUmEstornoParaUmaMesmaArrecadacao(estorno, erros);
		validaEstornoDeArrecadacaoDoExercicioDeTrabalho(estorno, erros, dataTrabalho);
		return erros;
	}

	/**
	 * Error 2110 is added when the record reports itself as duplicated.
	 */
	private void validaDuplicado(EstornoArrecadacaoCreditoValidacao estorno, List<ErrosImportacaoSIMAM> erros) {
		if (estorno.isDuplicado()) {
			String message = "O conjunto (nrEstorno e nrAnoEstorno) declarado na  tabela (EstornoArrecadacaoCredito) " +
					"apresenta-se com registro duplicado.";
			Long codigoErro = 2110L;
			erros.add(ErrosImportacaoSIMAM.estornoArrecadacao(estorno, message, codigoErro));
		}
	}

	/**
	 * The flag is negated, so error 2111 is added when the record is not sequential.
	 */
	private void validaSequenciaNrEstorno(EstornoArrecadacaoCreditoValidacao estorno, List<ErrosImportacaoSIMAM> erros) {
		if (!estorno.isSequencial()) {
			String message = "O Número e Ano do Estorno (nrEstorno e nrAnoEstorno) declarados na tabela " +
					"(EstornoArrecadacaoCredito) não pode apresentar quebra da ordem sequencial no ano de trabalho.";
			Long codigoErro = 2111L;
			erros.add(ErrosImportacaoSIMAM.estornoArrecadacao(estorno, message, codigoErro));
		}
	}

	private void validaSeExisteArrecadacaoParaEstorno(EstornoArrecadacaoCreditoValidacao estorno,
	                                                  List<ErrosImportacaoSIMAM> erros) {
		// Error 2112 is added when the record's collection is not valid.
		if (!estorno.isArrecadacaoValida()) {
			String message = "A combinação (nrArrecadacao e nrAnoArrecadacao) declarada na tabela " +
					"(EstornoArrecadacaoCredito) não existe na tabela (ArrecadacaoCredito).";
			Long codigoErro = 2112L;
			erros.add(ErrosImportacaoSIMAM.estornoArrecadacao(estorno, message, codigoErro));
		}
	}

	private void validaSeTemMaisDeUmEstornoParaUmaMesmaArrecadacao(EstornoArrecadacaoCreditoValidacao estorno,
	                                                               List<ErrosImportacaoSIMAM> erros) {
		// Error 2240 is added when the record is not the only reversal.
		if (!estorno.isEstornoUnico()) {
			String message = "O registro declarado na tabela (EstornoArrecadacaoCredito) para o conjunto" +
					" (nrAnoEstorno, nrArrecadacao, nrAnoArrecadacao, nrMes e nrAno) não pode ser duplicado.";
			Long codigoErro = 2240L;
			erros.add(ErrosImportacaoSIMAM.estornoArrecadacao(estorno, message, codigoErro));
		}
	}

	private void validaEstornoDeArrecadacaoDoExercicioDeTrabalho(EstornoArrecadacaoCreditoValidacao estorno,
	                                                             List<ErrosImportacaoSIMAM> erros,
	                                                             LocalDate dataTrabalho) {
		// The period test itself is delegated to the record using the work date. Example: with
		// dataFinal in 2024, a failure adds code 2254 with a message ending in "exercício
		// financeiro de 2024".
		if (!estorno.isEstornoDeArrecadacaoDoPeriodoDeTrabalho(dataTrabalho)) {
			String message = "O registro declarado na tabela (EstornoArrecadacaoCredito) não pode estar vinculado com" +
					" ano de arrecadação (nrAnoArrecadacao) menor que o exercício financeiro de " + dataTrabalho.getYear();
			Long codigoErro = 2254L;
			erros.add(ErrosImportacaoSIMAM.estornoArrecadacao(estorno, message, codigoErro));
		}
	}

}
