/*
 * Checks one credit monetary-update record against nine rules and returns the broken ones as
 * ErrosImportacaoSIMAM entries tagged ATUALIZACAO_MONETARIA_CREDITO. Duplicate counts and lookup
 * results already sit in the DTO, so the checks query nothing themselves.
 * validateAttMonetariaCredito calls every private check in a fixed order. Each check returns
 * either an empty Optional or one error built by ErrosImportacaoSIMAM.from from the record id, a
 * message and a numeric code. The checks share only the two constants, and only the date check
 * needs the StepExecution, for the job parameter dataFinal.
 */
package br.com.ralronex.tributos.service.simam.validacaoregrasimportacao;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AttMonetariaCreditoValidacaoDTO;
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

import static br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM.from;
import static br.com.ralronex.tributos.enums.TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO;

@Service
public class AtualizacaoMonetariaCreditoValidacaoService {

	/**
	 * Required scope of the linked law or act; the error message calls it idEscopo = 22.
	 */
	private static final Long CODIGO_ESCOPO_LEI = 22L;
	/**
	 * The only accepted idTipoAtualizacaoCredito values; any other number, or null, yields error
	 * 1329.
	 */
	private static final Set<Long> tipoAtualizacaoCredito = Set.of(1L, 2L, 3L);

	/**
	 * All nine checks run even after one fails, so a record can collect several errors. The list
	 * keeps the order of the calls below and is empty when the record passes.
	 */
	public List<ErrosImportacaoSIMAM> validateAttMonetariaCredito(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO, StepExecution stepExecution) {
		List<Optional<ErrosImportacaoSIMAM>> erros = new ArrayList<>();

		erros.add(validateRegistroDuplicado(attMonetariaCreditoValidacaoDTO));
        erros.add(validateSequenciaNrAtualizacao(attMonetariaCreditoValidacaoDTO));
        erros.add(validateNrCreditoNrAnoCredito(attMonetariaCreditoValidacaoDTO));
        erros.add(validateCdControleLeiAto(attMonetariaCreditoValidacaoDTO));
        erros.add(validateTipoAtualizacaoCredito(attMonetariaCreditoValidacaoDTO));
        erros.add(validateDtAtualizacao(attMonetariaCreditoValidacaoDTO, stepExecution));
        erros.add(validateVlAtualizacao(attMonetariaCreditoValidacaoDTO));
        erros.add(validateRegistroCreditoDuplicado(attMonetariaCreditoValidacaoDTO));
        erros.add(validateAnoAtualizacao(attMonetariaCreditoValidacaoDTO));
		
		// flatMap(Optional::stream) drops the empty results and unwraps the others.
		return erros.stream().flatMap(Optional::stream).collect(Collectors.toList());
	}

	private Optional<ErrosImportacaoSIMAM> validateRegistroDuplicado(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO){
		// The DTO brings the number of rows sharing this record's key; 1 passes and any count of 2
		// or more gives 1325.
		if (attMonetariaCreditoValidacaoDTO.getQtdRegistrosAttMoneCredito() > 1){
			return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "A combinação (idPessoa, nrAtualizacao e nrAnoAtualizacao) da tabela (AtualizacaoMonetariaCredito) apresenta-se com registro duplicado.", 1325L, ATUALIZACAO_MONETARIA_CREDITO));
		}

		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateSequenciaNrAtualizacao(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO) {
		// A previous number of 0 skips the check, so the first update passes whatever its number.
		// Otherwise the gap must be exactly 1: previous 4 and current 5 passes, but previous 4 and
		// current 6 (gap 2) or current 4 (gap 0) gives 1326.
		if (attMonetariaCreditoValidacaoDTO.getNrAtualizacaoAnterior() != 0L && ((attMonetariaCreditoValidacaoDTO.getNrAtualizacao() - attMonetariaCreditoValidacaoDTO.getNrAtualizacaoAnterior()) != 1)) {
			return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "O Número e Ano da Atualização Monetária (nrAtualizacao e nrAnoAtualizacao) da tabela (AtualizacaoMonetariaCredito) apresenta-se quebra da ordem sequencial no ano de trabalho.", 1326L, ATUALIZACAO_MONETARIA_CREDITO));
		}

		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateNrCreditoNrAnoCredito(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO) {
		// No lookup happens here; a null in either credit field is what reports 1327 for a credit
		// not found in LancamentoCredito.
		if (Objects.isNull(attMonetariaCreditoValidacaoDTO.getNrCredito()) || Objects.isNull(attMonetariaCreditoValidacaoDTO.getNrAnoCredito())) {
			return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "A combinação (nrCredito e nrAnoCredito) declarada da tabela (AtualizacaoCredito) não existe na tabela (LancamentoCredito)", 1327L, ATUALIZACAO_MONETARIA_CREDITO));
		}

		return Optional.empty();
	}

	private Optional<ErrosImportacaoSIMAM> validateCdControleLeiAto(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO){
        // A null scope and any scope other than 22 both fail; calling equals on the constant also
        // keeps a null scope from being dereferenced.
        if (Objects.isNull(attMonetariaCreditoValidacaoDTO.getEscopoLei()) || !CODIGO_ESCOPO_LEI.equals(attMonetariaCreditoValidacaoDTO.getEscopoLei())) {
            return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "O Controle de Lei/Ato (cdControleLeiAto) declarado na tabela (AtualizacaoCredito) não existe na tabela (LeiAto) com (idEscopo) = 22.", 1328L, ATUALIZACAO_MONETARIA_CREDITO));
        }

		return Optional.empty();
	}

    private Optional<ErrosImportacaoSIMAM> validateTipoAtualizacaoCredito(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO){
        // Set.of rejects null lookups, so a null type is reported with code 1329 before the
        // lookup.
        if (Objects.isNull(attMonetariaCreditoValidacaoDTO.getIdTipoAtualizacaoCredito()) || !tipoAtualizacaoCredito.contains(attMonetariaCreditoValidacaoDTO.getIdTipoAtualizacaoCredito())) {
            return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "O Tipo de Atualização do Crédito (idTipoAtualizaocaCredito) da tabela (AtualizacaoCredito) não existe na tabela (TipoAtualizacaoCredito).", 1329L, ATUALIZACAO_MONETARIA_CREDITO));
        }

		return Optional.empty();

    }

    private Optional<ErrosImportacaoSIMAM> validateDtAtualizacao(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO, StepExecution stepExecution){
		// A job launched without dataFinal makes requireNonNull throw, which stops the whole
		// validation instead of adding an error to the list.
		LocalDate mesValidacao = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        // Whole dates are compared, so any day up to and including dataFinal passes. dtAtualizacao
        // is dereferenced directly and must be non-null.
        if (attMonetariaCreditoValidacaoDTO.getDtAtualizacao().isAfter(mesValidacao)){
            return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "A Data da Atualização (dtAtualizacao) da tabela (AtualizacaoCredito) não pode ser maior que o mês/ano de trabalho.", 1330L, ATUALIZACAO_MONETARIA_CREDITO));
        }

		return Optional.empty();
    }

    private Optional<ErrosImportacaoSIMAM> validateVlAtualizacao(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO){
        // Zero passes; only a value below zero gives 1331. vlAtualizacao is dereferenced directly
        // and must be non-null.
        if (attMonetariaCreditoValidacaoDTO.getVlAtualizacao().compareTo(BigDecimal.ZERO) < 0){
            return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "O Valor da Atualização (vlAtualizacao) da tabela (AtualizacaoCredito) não pode ser negativo.", 1331L, ATUALIZACAO_MONETARIA_CREDITO));
        }

		return Optional.empty();
    }
	
	private Optional<ErrosImportacaoSIMAM> validateRegistroCreditoDuplicado(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO){
        // Passes only for a non-null count of at most 1. A null count and any count of 2 or more
        // both give 2115: a count of 1 passes, a count of 2 fails.
        if (!Objects.isNull(attMonetariaCreditoValidacaoDTO.getNrAtualizacaoCredito()) && attMonetariaCreditoValidacaoDTO.getNrAtualizacaoCredito() <= 1) {
			return Optional.empty();
		}
		
		return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "A combinação (nrCredito e nrAnoCredito) da tabela (AtualizacaoCredito) apresenta-se com registro duplicado.", 2115L, ATUALIZACAO_MONETARIA_CREDITO));
	}
	
    private Optional<ErrosImportacaoSIMAM> validateAnoAtualizacao(AttMonetariaCreditoValidacaoDTO attMonetariaCreditoValidacaoDTO){
        // The year 2023 itself passes; only earlier credit years produce 2243. A missing credit is reported by 1327.
        if (Objects.nonNull(attMonetariaCreditoValidacaoDTO.getNrAnoCredito()) && attMonetariaCreditoValidacaoDTO.getNrAnoCredito() < 2023) {
            return Optional.of(from(attMonetariaCreditoValidacaoDTO.getIdTceAtualizaMoneCred(), "O registro declarado na tabela (AtualizacaoCredito) não pode estar vinculado com ano de crédito (nrAnoCredito) menor que o exercício financeiro de 2023.", 2243L, ATUALIZACAO_MONETARIA_CREDITO));
        }

        return Optional.empty();
    }

}
