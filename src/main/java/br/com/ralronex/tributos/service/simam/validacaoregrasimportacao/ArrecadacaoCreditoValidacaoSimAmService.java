/*
 * Checks one ArrecadacaoCredito import record against the import rules during a Spring Batch step
 * and returns every rule it breaks as an ErrosImportacaoSIMAM entry. validaArrecadacao first loads
 * extra data into the record, then reads the work date from the job parameters, then runs twelve
 * checks in a fixed order. Each check adds at most one error with its own code and never stops the
 * others, so a single record can collect several errors. The record's own predicate methods decide
 * each rule; this class only turns a failed predicate into a message and a code.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.ArrecadacaoCreditoValidacao;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

@Service
public class ArrecadacaoCreditoValidacaoSimAmService {

	public List<ErrosImportacaoSIMAM> validaArrecadacao(ArrecadacaoCreditoValidacao arrecadacao,
			StepExecution stepExecution) {
		// The checks fill this list in place; an empty list returned means the record passed every
		// rule.
		final List<ErrosImportacaoSIMAM> erros = new ArrayList<>();

		// Called before any check, so every predicate below sees the information this loads into
		// the record.
		arrecadacao.loadInformacoesAdicionais();

		// The dataFinal job parameter is required: if it is missing, requireNonNull throws
		// NullPointerException before any check runs and no error list is returned.
		final LocalDate datatrabalho = DateUtils
				.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobParameters().getDate("dataFinal")));

		// The order of these calls sets the order of errors in the list; for example, a record
		// that is duplicated and also fails the value check gets 2103 before 2109.
		validaSeTemNrArrecadacaoDuplicado(arrecadacao, erros);
		validaAOrigemDaReceita(arrecadacao, erros);
		validaLancamentoDoCreditoParaArrecadacao(arrecadacao, erros);
		validaInscricaoEmDividaAtivaParaArrecadacao(arrecadacao, erros);
		validaTipoDaArrecadacao(arrecadacao, erros);
		// Only this check takes the work date; all the others depend on the record alone.
		validaSeAArrecadacaoEDoMesEAnoDeTrabalho(arrecadacao, erros, datatrabalho);
		validaSeOValorArrecadadoEPositivo(arrecadacao, erros);
		validaSeArrecadacaoDeCreditoDoExercicio(arrecadacao, erros);
		validaSeArrecadacaoDeCreditoEmDividaAtiva(arrecadacao, erros);
		validaSeArrecadacaoDoExercicioOuDividaAtiva(arrecadacao, erros);
		validaSeArrecadacaoEstaDuplicada(arrecadacao, erros);
		validaSeArrecadacaoDoAnoDoCredito(arrecadacao, erros);
		
		return erros;
	}

	private void validaSeTemNrArrecadacaoDuplicado(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		// Unlike most checks, this predicate is true when the rule is broken, so it is not
		// negated.
		if (arrecadacao.isDuplicado()) {
			final String message = "O conjunto (nrArrecadacao e nrAnoArrecadacao) declarado na tabela (ArrecadacaoCredito) apresenta-se com registro duplicado.";
			final Long codigoErro = 2103L;
			// Every check builds its entry through ErrosImportacaoSIMAM.arrecadacao from the
			// record, the message and the code, so all entries point back to the same record.
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));	
		}
	}
	
	private void validaAOrigemDaReceita(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		if (!arrecadacao.isTipoOrigemReceitaValida()) {
			final String message = "O Tipo de Origem de Receita (idTipoOrigemReceita) declarado na tabela (ArrecadacaoCredito) não existe na tabela (TipoOrigemReceita).";
			final Long codigoErro = 2104L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaLancamentoDoCreditoParaArrecadacao(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		if (!arrecadacao.isLancamentoParaArrecadacaoValida()) {
			final String message = "O código e ano do crédito (nrCredito e nrAnoCredito) declarado na tabela (ArrecadacaoCredito) deve existir na tabela (LancamentoCredito).";
			final Long codigoErro = 2105L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaInscricaoEmDividaAtivaParaArrecadacao(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		if (!arrecadacao.isInscricaoDividaAtivaParaArrecadacaoValida()) {
			final String message = "O código e ano do crédito (nrDivida e nrAnoDivida) declarado na  tabela (ArrecadacaoCredito) deve existir na tabela (InscricaoDividaAtiva).";
			final Long codigoErro = 2106L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaTipoDaArrecadacao(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		if (!arrecadacao.isTipoArrecadacaoValida()) {
			final String message = "O Tipo de Arrecadação (idTipoArrecadacao) declarado na tabela (ArrecadacaoCredito) não existe na tabela (TipoArrecadacao).";
			final Long codigoErro = 2107L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaSeAArrecadacaoEDoMesEAnoDeTrabalho(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros, LocalDate dataTrabalho) {
		// The work date comes from the dataFinal job parameter; the month and year comparison
		// itself is done by the record's predicate.
		if (!arrecadacao.isArrecadacaoDoAnoEMesDeTrabalho(dataTrabalho)) {
			final String message = "O Mês e Ano declarado na  tabela (ArrecadacaoCredito) não pode ser maior que o mês/ano de trabalho.";
			final Long codigoErro = 2108L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaSeOValorArrecadadoEPositivo(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		// Whether zero is accepted depends on the record's predicate; this method only reports
		// code 2109 when that predicate returns false.
		if (!arrecadacao.isValorArrecadacaoPositiva()) {
			final String message = "O valor da arrecadação (vlArrecadacao) declarado na tabela (ArrecadacaoCredito) não pode ser negativo.";
			final Long codigoErro = 2109L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaSeArrecadacaoDeCreditoDoExercicio(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		// Rules 2124 and 2125 each cover one origin of receita, but both run for every record, and
		// the record's predicates decide which one applies.
		if (!arrecadacao.isArrecadacaoDeLancamentoDoExercicio()) {
			final String message = "O código do tipo de origem de receita (idTipoOrigemReceita) informado na tabela (ArrecadacaoCredito) é = 1 - Originária de Crédito não Inscrito em Dívida Ativa, "
					+ "portanto, o valor dos campos (nrDivida e nrAnoDivida) deve ser vazio e os campos (nrCredito e nrAnoCredito) devem conter dados.";
			final Long codigoErro = 2124L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaSeArrecadacaoDeCreditoEmDividaAtiva(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		if (!arrecadacao.isArreacadacaoDeInscricaoEmDividaAtiva()) {
			final String message = "O código do tipo de origem de receita (idTipoOrigemReceita) informado na tabela (ArrecadacaoCredito) é = 2 - Originária de Dívida Ativa, "
					+ "portanto, o valor dos campos (nrCredito e nrAnoCredito) deve ser vazio e os campos (nrDivida e nrAnoDivida) devem conter dados. ";
			final Long codigoErro = 2125L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaSeArrecadacaoDoExercicioOuDividaAtiva(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		// Code 2126 is reported on its own, in addition to any errors the two origin checks above
		// have already added.
		if (!arrecadacao.isArrecadacaoDeLancamentoDoExercicioOuDividaAtiva()) {
			final String message = "O tipo de origem de receita (idTipoOrigemReceita) informado na tabela (ArrecadacaoCredito), deve ser 1 ou 2.";
			final Long codigoErro = 2126L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaSeArrecadacaoEstaDuplicada(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		// As with 2103, a true result means a duplicate, but this rule compares the wider set of
		// fields listed in the message, not only number and year.
		if (arrecadacao.isArrecadacaoDuplicado()) {
			final String message = "O registro declarado na tabela (ArrecadacaoCredito) para o conjunto (nrAnoArrecadacao, idTipoOrigemReceita, nrCredito, nrAnoCredito, nrDivida, nrAnoDivida, idTipoArrecadacao, nrMes e nrAno) não pode ser duplicado.";
			final Long codigoErro = 2127L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}

	private void validaSeArrecadacaoDoAnoDoCredito(ArrecadacaoCreditoValidacao arrecadacao, List<ErrosImportacaoSIMAM> erros) {
		// The year limit appears only in the message text; the comparison it describes is done by
		// the record's predicate.
		if (!arrecadacao.isArrecadacaoELancamentoDeCreditoDoAnoDeTrabalho()) {
			String message = "O registro declarado na tabela (ArrecadacaoCredito) não pode estar vinculado com ano de dívida (nrAnoDivida) ou ano de crédito (nrAnoCredito) menor que o exercício financeiro de 2023";
			Long codigoErro = 2253L;
			erros.add(ErrosImportacaoSIMAM.arrecadacao(arrecadacao, message, codigoErro));
		}
	}
}
