/*
 * Works out the new situation id of a parcela after an event. It reads the event's SQL template
 * from tribevento, replaces its $[...] placeholders with the current situation's values and
 * event-specific S/N flags, and runs the resulting text as a query that must return one Long. The
 * steps run in a fixed order: fetch the template, substitute the placeholders, reject any text
 * still holding '$', then execute. Every failure surfaces as an EloValidationException with the
 * event's description.
 */
package br.com.ralronex.tributos.repository.eventosituacaoparcela;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;

import java.util.HashMap;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class EventoSituacaoParcelaCustomRepositoryImpl implements EventoSituacaoParcelaCustomRepository {

	private static final Logger LOG = LoggerFactory.getLogger(EventoSituacaoParcelaCustomRepositoryImpl.class);

	/**
	 * Assigned in the static block at the end of the class.
	 */
	private static final String SQL_FIND_TEXTO_VARIAVEL_POR_EVENTO;
	private static final String PARAMETRO_EVENTO = "evento";

	// variáveis dinâmicas:
	// todos os eventos
	private static final String VARIAVEL_SITUACAOPARCELA = "$[EVENTO_SITUACAOPARCELA]";
	private static final String VARIAVEL_TIPOSITUACAOPARCELA = "$[EVENTO_TIPOSITUACAOPARCELA]";

	// eventos PAGAMENTO, PAGAMENTO_ACERTO
	private static final String VARIAVEL_PAGOACERTO = "$[EVENTO_PAGOACERTO]";

	// eventos BAIXA_CANCELAMENTO, ISS_CANCELAMENTO_PARCELA
	private static final String VARIAVEL_CANCELADOHOMOLOGACAOISS = "$[EVENTO_CANCELADOHOMOLOGACAOISS]";

	// eventos BAIXA_CANCELAMENTO, ISS_CANCELAMENTO_AUTO_INFRACAO_REVISADO
	private static final String VARIAVEL_CANCELADOAUTOREVISADO = "$[EVENTO_CANCELADOAUTOREVISADO]";

	/**
	 * Any '$' left after substitution is treated as an unreplaced placeholder.
	 */
	private static final String CIFRAO = "$";
	/**
	 * The S/N flag values written into the template text.
	 */
	private static final String VALOR_TRUE = "S";
	private static final String VALOR_FALSE = "N";

	private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

	public EventoSituacaoParcelaCustomRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
		this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
	}

	@Override
	public Optional<Long> getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum tipoEvento,
			SituacaoParcela situacaoParcela) {
		// A missing row or a blank template both end in the not-implemented exception.
		String textoVariavel = this.findTextoVariavelByEvento(tipoEvento).filter(StringUtils::isNotBlank)
				.orElseThrow(() -> new EloValidationException(
						String.format("Evento %s não implementado.", tipoEvento.getDescricao())));

		String sql = this.substituiVariaveisAmbienteSql(tipoEvento, textoVariavel, situacaoParcela);
		// Example: a PAGAMENTO template that also contains $[EVENTO_CANCELADOAUTOREVISADO] keeps
		// that placeholder, because only the PAGAMENTO flag is replaced, so it fails here instead
		// of reaching the database. A literal '$' anywhere in a template also fails here.
		if (sql.contains(CIFRAO)) {
			LOG.error("Erro ao substituir variáveis no Evento {}: {}", tipoEvento.getDescricao(), sql);
			throw new EloValidationException(
					String.format("Erro ao substituir variáveis no Evento %s", tipoEvento.getDescricao()));
		}

		try {
			// The parameter map is empty because all values are already inlined as text. Zero rows
			// raise EmptyResultDataAccessException, which is turned into a validation error. A
			// null value gives an empty Optional.
			return Optional.ofNullable(this.namedParameterJdbcTemplate.queryForObject(sql, new HashMap<String, Long>(),
					Long.class));
		} catch (EmptyResultDataAccessException e) {
			throw new EloValidationException(
					String.format("Nenhum registro encontrado para o evento %s", tipoEvento.getDescricao()));
		}
	}

	private Optional<String> findTextoVariavelByEvento(TipoEventoSituacaoParcelaEnum tipoEvento) {
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue(PARAMETRO_EVENTO, tipoEvento.getValue());
		// If tribevento holds several rows for the event, the first one returned is used.
		return this.namedParameterJdbcTemplate.query(SQL_FIND_TEXTO_VARIAVEL_POR_EVENTO, params,
				(resultSet, rowNum) -> resultSet.getString("textovariavel")).stream().findFirst();
	}

	/**
	 * The values are spliced in as literal text, not bound as parameters. For example, a situation
	 * id of 12 turns "$[EVENTO_SITUACAOPARCELA]" into "12".
	 */
	private String substituiVariaveisAmbienteSql(TipoEventoSituacaoParcelaEnum tipoEvento, String sql,
			SituacaoParcela situacaoParcela) {

		// variáveis dinâmicas
		sql = sql.replace(VARIAVEL_SITUACAOPARCELA, situacaoParcela.getId().toString())
				.replace(VARIAVEL_TIPOSITUACAOPARCELA, situacaoParcela.getTipoSituacaoParcela().getValue().toString());

		// Each case replaces only the flags its event uses, and BAIXA_CANCELAMENTO sets both
		// cancel flags to N. Any other event gets only the two common placeholders replaced.
		switch (tipoEvento) {
			case PAGAMENTO:
				sql = sql.replace(VARIAVEL_PAGOACERTO, VALOR_FALSE);
				break;
			case BAIXA_CANCELAMENTO:
				sql = sql.replace(VARIAVEL_CANCELADOHOMOLOGACAOISS, VALOR_FALSE)
						.replace(VARIAVEL_CANCELADOAUTOREVISADO, VALOR_FALSE);
				break;
			case PAGAMENTO_ACERTO:
				sql = sql.replace(VARIAVEL_PAGOACERTO, VALOR_TRUE);
				break;
			case ISS_CANCELAMENTO_PARCELA:
				sql = sql.replace(VARIAVEL_CANCELADOHOMOLOGACAOISS, VALOR_TRUE);
				break;
			case ISS_CANCELAMENTO_AUTO_INFRACAO_REVISADO:
				sql = sql.replace(VARIAVEL_CANCELADOAUTOREVISADO, VALOR_TRUE);
				break;
			default:
				break;
		}

		return sql;
	}

	static {
		// coalesce turns a null textovariavel into an empty string, which the blank filter in
		// getNovaSituacaoParcela then rejects.
		SQL_FIND_TEXTO_VARIAVEL_POR_EVENTO = "select coalesce(textovariavel, '') as textovariavel from tribevento"
				+ " where evento = :evento";
	}
}
