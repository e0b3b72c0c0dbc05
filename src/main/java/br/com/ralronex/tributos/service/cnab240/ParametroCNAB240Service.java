/*
 * CRUD service for ParametroCNAB240 that checks each entity in beforeSave before it is stored.
 * Each bank may have only one parameter set. When the protest code is PROTESTAR, the protest day
 * count must lie in a fixed range. When a code selects a percentage type, the matching juros,
 * multa or discount percentage must lie between 0 and 100. The checks run in a fixed order, and
 * the first failure throws EloValidationException, so only that one message is reported.
 */
package br.com.ralronex.tributos.service.cnab240;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoDesconto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoProtesto;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.enums.manutencaobancariacef.AcaoPosVencimento;
import br.com.ralronex.tributos.enums.manutencaobancariacef.TipoJurosMora;
import br.com.ralronex.tributos.enums.manutencaobancariacef.TipoMulta;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ParametroCNAB240Service extends CrudService<ParametroCNAB240, Long> {

	/**
	 * A discount code with this value marks a percentage discount; all three discount checks
	 * compare getCodigo against it.
	 */
	private static final Long TIPO_PERCENTUAL_DESCONTO = 2L;
	/**
	 * Inclusive bounds for diasProtesto, enforced only when the protest code matches PROTESTAR.
	 */
	private static final Long QUANTIDADE_MINIMA_DIAS_PROTESTO = 2L;
	private static final Long QUANTIDADE_MAXIMA_DIAS_PROTESTO = 90L;
	private static final String MENSAGEM_ERRO_PERCENTUAL = "O Percentual %s informado deve estar entre 0 e 100";

	private final ParametroCNAB240Repository parametroCNAB240Repository;

	/**
	 * The superclass hook runs first, and then each rule below throws on its own violation.
	 */
	@Override
	protected void beforeSave(ParametroCNAB240 entity, Authentication authentication) {
		super.beforeSave(entity, authentication);

		// A null id becomes 0L, so the query always gets a value. On update, the entity's own id
		// is excluded, so saving it again is not reported as a duplicate of itself.
		var parametroCNAB240Banco = this.parametroCNAB240Repository.findByBancoAndIdNot(entity.getBanco(),
				Optional.ofNullable(entity.getId()).orElse(0L));

		if (parametroCNAB240Banco.isPresent()) {
			var banco = entity.getBanco();
			throw new EloValidationException(String.format("Já existe uma parametrização CNAB 240 para o banco %d - %s",
					banco.getId(), banco.getDescricao()));
		}

		// A missing protest code becomes 0L before the comparison. When protesting, a null
		// diasProtesto fails, as does any value outside 2 to 90: 1 and 91 throw, while 2 and 90
		// pass.
		if (Optional.ofNullable(entity.getCodigoProtesto()).map(CNAB240CodigoProtesto::getCodigo).orElse(0L)
				.equals(AcaoPosVencimento.PROTESTAR.getCodigo()) && Optional.ofNullable(entity.getDiasProtesto())
				.filter(diasProtesto -> diasProtesto >= QUANTIDADE_MINIMA_DIAS_PROTESTO
						&& diasProtesto <= QUANTIDADE_MAXIMA_DIAS_PROTESTO)
				.isEmpty()) {
			throw new EloValidationException("O Número de dias para protesto deve estar entre 2 à 90");
		}

		// The juros and multa checks match the code entity's getId, while the protest and discount
		// checks match getCodigo. A null percentage fails here.
		if (Optional.ofNullable(entity.getCodigoJuros()).map(CNAB240CodigoJuros::getId).orElse(0L)
				.equals(TipoJurosMora.TAXA_MENSAL.getCodigo()) && !isValidPercentual(entity.getValorJurosDiaTaxa()))
			throw new EloValidationException(String.format(MENSAGEM_ERRO_PERCENTUAL, "de juros"));

		if (Optional.ofNullable(entity.getCodigoMulta()).map(CNAB240CodigoMulta::getId).orElse(0L)
				.equals(TipoMulta.PERCENTUAL.getCodigo()) && !isValidPercentual(entity.getValorPercentualMulta()))
			throw new EloValidationException(String.format(MENSAGEM_ERRO_PERCENTUAL, "de multa"));

		// The three discount slots are checked one after another, each against its own percentage
		// field and its own message.
		if (Optional.ofNullable(entity.getCodigoDesconto()).map(CNAB240CodigoDesconto::getCodigo).orElse(0L)
				.equals(TIPO_PERCENTUAL_DESCONTO) && !isValidPercentual(entity.getValorPercentualDesconto()))
			throw new EloValidationException(String.format(MENSAGEM_ERRO_PERCENTUAL, "de desconto"));

		if (Optional.ofNullable(entity.getCodigoDesconto2()).map(CNAB240CodigoDesconto::getCodigo).orElse(0L)
				.equals(TIPO_PERCENTUAL_DESCONTO) && !isValidPercentual(entity.getValorPercentualDesconto2()))
			throw new EloValidationException(String.format(MENSAGEM_ERRO_PERCENTUAL, "de desconto 2"));

		if (Optional.ofNullable(entity.getCodigoDesconto3()).map(CNAB240CodigoDesconto::getCodigo).orElse(0L)
				.equals(TIPO_PERCENTUAL_DESCONTO) && !isValidPercentual(entity.getValorPercentualDesconto3()))
			throw new EloValidationException(String.format(MENSAGEM_ERRO_PERCENTUAL, "de desconto 3"));
	}

	/**
	 * A percentage is valid only if it is non-null and within 0 to 100 inclusive. compareTo
	 * ignores scale, so 100.00 passes, while -0.01 and 100.01 fail.
	 */
	private boolean isValidPercentual(BigDecimal percentual) {
		return Objects.nonNull(percentual) && percentual.compareTo(BigDecimal.ZERO) >= 0
				&& percentual.compareTo(BigDecimal.valueOf(100L)) <= 0;
	}
}
