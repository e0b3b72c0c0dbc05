/*
 * Runs the import-rule checks for one LancamentoCredito record of a SIM-AM batch and returns every
 * rule it breaks as an ErrosImportacaoSIMAM. Each private check looks at one aspect of the DTO and
 * returns an empty Optional when that rule passes, or one error tagged with a fixed code and
 * TipoRegistroSimAm.LANCAMENTO_CREDITO. The two date checks read the "dataFinal" job parameter
 * from the Spring Batch StepExecution, so they need a job launched with that parameter. The checks
 * share only the immutable constant sets and codes, so their order only sets the order of the
 * returned errors.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.LancamentoCreditoValidacaoDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.batch.core.StepExecution;
import org.springframework.stereotype.Service;

@Service
public class LancamentoCreditoValidacaoAMService {

	/**
	 * Credit types accepted by validateIdTipoCredito when the credit nature is not 1; the value 6
	 * is not in the set.
	 */
	private static final Set<Long> tiposCreditoValidos = Set.of(1L, 2L, 3L, 4L, 5L, 7L);
	/**
	 * Accepted credit natures; any other value, or null, makes validateIdTipoCredito fail with
	 * code 1310 before the credit type is looked at.
	 */
	private static final Set<Long> tiposNaturezaCreditoValidos = Set.of(1L, 2L);
	/**
	 * The cdControleLeiAto check passes only when the record's escopoLei equals this value.
	 */
	private static final Long CODIGO_ESCOPO_LEI = 22L;



	/**
	 * Calls all nine checks on every record with no short-circuit, so one record can report
	 * several errors at once. Optional::stream drops the passing checks, so an empty list means
	 * the record passed every rule.
	 */
	public List<ErrosImportacaoSIMAM> validateLancamentoCredito(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO,
																StepExecution stepExecution) {
		List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();
		erros.add(validateRegistroDuplicado(lancamentoCreditoValidacaoDTO));
		erros.add(validateSequenciaNrCredito(lancamentoCreditoValidacaoDTO));
		erros.add(validateIdTipoCredito(lancamentoCreditoValidacaoDTO));
		erros.add(validateDataLancamento(lancamentoCreditoValidacaoDTO, stepExecution));
		erros.add(validateMesAnoBase(lancamentoCreditoValidacaoDTO, stepExecution));
		erros.add(validateCdControleLeiAto(lancamentoCreditoValidacaoDTO));
		erros.add(validateVlLancamento(lancamentoCreditoValidacaoDTO));
		erros.add(validateidTipoOperacaoCredito(lancamentoCreditoValidacaoDTO));
		erros.add(validateAnoCredito(lancamentoCreditoValidacaoDTO));
		return erros.stream()
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
	}

	private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicado(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO) {
		// nrRegistro is the record's position among records sharing the same nrCredito and
		// nrAnoCredito; the first one (1) passes and each later copy gets error 1307.
		if(lancamentoCreditoValidacaoDTO.getNrRegistro()>1){
			return Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O conjunto(nrCredito e nrAnoCredito) declarado da tabela (LancamentoCredito) apresenta-se com registro duplicado.",
					1307L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));
		}
		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateSequenciaNrCredito(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO){
		// A previous number of 0 means there is no earlier credit to compare with, so the check is
		// skipped. Otherwise the numbers must be consecutive: previous 5 and current 6 pass, while
		// previous 5 and current 7 give a difference of 2 and error 1308.
		if(lancamentoCreditoValidacaoDTO.getNrCreditoAnterior()!=0 && lancamentoCreditoValidacaoDTO.getNrCredito()
				- lancamentoCreditoValidacaoDTO.getNrCreditoAnterior() != 1 ){
			return Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O Número e Ano do Crédito (nrCredito e nrAnoCredito) da tabela (LancamentoCredito) apresenta-se quebra da ordem numérica " +
							"no ano de trabalho com ou cronológica associada a numérica",
					1308L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));
		}
		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateIdTipoCredito(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO) {
		// The nature check runs first. Only when the nature is valid does the else branch check
		// the credit type.
		if(Objects.isNull(lancamentoCreditoValidacaoDTO.getIdTipoNaturezaCredito()) || !tiposNaturezaCreditoValidos.contains(lancamentoCreditoValidacaoDTO.getIdTipoNaturezaCredito())){
			return Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O Tipo de Operação do Crédito (idTipoOperacaoCredito) da tabela (LancamentoCredito) não existe na tabela " +
							"(TipoOperacaoCredito) e não pode ser diferente de 1 ou 2.",
					1310L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));
		}else if ((Objects.isNull(lancamentoCreditoValidacaoDTO.getIdTipoCredito()) || !tiposCreditoValidos.contains(lancamentoCreditoValidacaoDTO.getIdTipoCredito())) && lancamentoCreditoValidacaoDTO.getIdTipoNaturezaCredito() != 1L) {
			return Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"A combinação (idTipoNaturezaCredito e idTipoCredito) da tabela (LancamentoCredito) não existe na possibilidades válidas da tabela (ConsolidacaoTipoCredito).",
					1309L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));
		}
		return Optional.empty();
	}
	private Optional<ErrosImportacaoSIMAM> validateDataLancamento(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO,
																  StepExecution stepExecution){
		// requireNonNull throws a NullPointerException if the job was started without "dataFinal",
		// which ends the whole validation rather than returning an error.
		var mesValidacao = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

		var mesLancamento = lancamentoCreditoValidacaoDTO.getDtLancamento().getMonth();
		var anoLancamento = Year.of(lancamentoCreditoValidacaoDTO.getDtLancamento().getYear());
		// Both month and year must match. With dataFinal 2024-03-31, a dtLancamento of 2024-03-10
		// passes, but 2023-03-10 fails with 1311 because only the month matches.
		if (!mesLancamento.equals(mesValidacao.getMonth()) || !anoLancamento.equals(Year.of(mesValidacao.getYear()))){
			return Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O mês de referência do crédito (dtLancamento) da tabela (LancamentoCredito) não pode ser diferente do mês de referência do arquivo.",
					1311L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));

		}
		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateMesAnoBase(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO, StepExecution stepExecution) {
		var mesValidacao = DateUtils.dateToLocalDate(Objects.requireNonNull(
				stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

		var nrMesLancamento = lancamentoCreditoValidacaoDTO.getNrMesBase();
		var nrAnoLancamento = lancamentoCreditoValidacaoDTO.getNrAnoBase();

		// nrMesBase and nrAnoBase are compared as Long against the reference date's month number
		// and year. With dataFinal in March 2024, the record needs 3 and 2024, otherwise it gets
		// error 1312.
		if (!nrMesLancamento.equals((long) mesValidacao.getMonth().getValue()) ||
				!nrAnoLancamento.equals((long) mesValidacao.getYear())) {
			return Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O mês de referência do crédito (dtLancamento) da tabela (LancamentoCredito) não pode ser diferente do mês de referência do arquivo.",
					1312L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));

		}
		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateCdControleLeiAto(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO) {
		// Passes only when a law/act code is present and its escope is 22. A null code, or a code
		// whose escopoLei is 21 or null, both give error 1313.
		if (!Objects.isNull(lancamentoCreditoValidacaoDTO.getCdControleLeiAto())
				&& CODIGO_ESCOPO_LEI.equals(lancamentoCreditoValidacaoDTO.getEscopoLei())) {
			return Optional.empty();
		} else {
			return Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O Código de Controle da Lei ou Ato (cdControleLeiAto) da tabela (LancamentoCredito) não existe na tabela (LeiAto) com " +
							"(idEscopo) = 22.",
					1313L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));
		}
	}

	private Optional<ErrosImportacaoSIMAM> validateVlLancamento(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO){
		// Zero is accepted and only negative amounts fail. For example, -0.01 gives error 1317.
		if(lancamentoCreditoValidacaoDTO.getVlLancamento().compareTo(BigDecimal.ZERO)<0){
			return  Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O Valor do Crédito (vlLancamento) da tabela (LancamentoCredito) não pode ser menor que 0.",
					1317L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));
		}
		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateidTipoOperacaoCredito(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO){
		// The code of INSCRICAO_DIVIDA_ATIVA is compared against the record, so a record with that
		// operation type is rejected with 2113. Any other value, including null, passes.
		if(TipoOperacaoCredito.INSCRICAO_DIVIDA_ATIVA.getCodigo().equals(lancamentoCreditoValidacaoDTO.getIdTipoOperacaoCredito())){
			return  Optional.of(ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O tipo de Operação Crédito idTipoOperacaoCredito) = 3 – Inscrição Dívida Ativa da tabela (LancamentoCredito) deve " +
							"ser utilizado apenas na tabela (InscricaoDividaAtiva).",
					2113L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO));
		}
		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateAnoCredito(LancamentoCreditoValidacaoDTO lancamentoCreditoValidacaoDTO) {
		// A null year fails as well as any year before 2023. For example, 2022 gives error 2232,
		// while 2023 and later pass.
		if(!Objects.isNull(lancamentoCreditoValidacaoDTO.getNrAnoCredito()) && lancamentoCreditoValidacaoDTO.getNrAnoCredito() >= 2023){
			return Optional.empty();
		}else {
			return Optional.of((ErrosImportacaoSIMAM.from(lancamentoCreditoValidacaoDTO.getIdTceLancCredito(),
					"O registro declarado na tabela (LancamentoCredito) não pode conter o valor do campo (nrAnoCredito) menor que o exercício financeiro de 2023.",
					2232L,
					TipoRegistroSimAm.LANCAMENTO_CREDITO)));
		}
	}
}
