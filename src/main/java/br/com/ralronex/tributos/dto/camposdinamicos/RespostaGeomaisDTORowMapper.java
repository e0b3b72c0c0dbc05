/*
 * Maps one result-set row to a RespostaGeomaisDTO by building a small object graph. It reads
 * columns by alias into a GrupoCampo, a Campo pointing to that group, and the Resposta pointing to
 * that Campo. When the row carries an alternative, it also builds an Alternativa. Every column
 * goes through RowMapperUtils.getvalue, and mapRow replaces the superclass's bean-property mapping
 * entirely, so the query must return exactly these aliases.
 */
package br.com.ralronex.tributos.dto.camposdinamicos;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.calculo.repository.RowMapperUtils;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

public class RespostaGeomaisDTORowMapper extends RalronexBeanPropertyRowMapper<RespostaGeomaisDTO> {

	public RespostaGeomaisDTORowMapper() {
		super(RespostaGeomaisDTO.class);
	}

	@Override
	public RespostaGeomaisDTO mapRow(ResultSet rs, int rowNumber) throws SQLException {
		RespostaGeomaisDTO dto = new RespostaGeomaisDTO();
		// Fresh objects are made for every row, so mapped rows never share instances.
		Resposta resposta = new Resposta();
		Campo campo = new Campo();
		Alternativa alternativa = new Alternativa();
		GrupoCampo grupoCampo = new GrupoCampo();

		grupoCampo.setId(RowMapperUtils.getvalue(rs, "grupoid", ResultSet::getLong));
		grupoCampo.setDescricao(RowMapperUtils.getvalue(rs, "grupodesc", ResultSet::getString));

		resposta.setId(RowMapperUtils.getvalue(rs, "id", ResultSet::getLong));
		resposta.setValor(RowMapperUtils.getvalue(rs, "valor", ResultSet::getString));

		campo.setId(RowMapperUtils.getvalue(rs, "campoid", ResultSet::getLong));
		campo.setDescricao(RowMapperUtils.getvalue(rs, "campodescricao", ResultSet::getString));
		// The campotipo text is turned into the enum by TipoCampo.fromValue.
		campo.setTipo(TipoCampo.fromValue(RowMapperUtils.getvalue(rs, "campotipo", ResultSet::getString)));
		campo.setCodigo(RowMapperUtils.getvalue(rs, "campocodigo", ResultSet::getLong));
		campo.setGrupoCampo(grupoCampo);
		resposta.setCampo(campo);

		// A null alternativaid means the answer has no alternative: the Resposta's alternativa
		// stays unset and the other alternativa columns are not read.
		Long alternativaid = RowMapperUtils.getvalue(rs, "alternativaid", ResultSet::getLong);
		if (Objects.nonNull(alternativaid)) {
			alternativa.setId(alternativaid);
			alternativa.setCodigo(RowMapperUtils.getvalue(rs, "alternativacodigo", ResultSet::getLong));
			alternativa.setDescricao(RowMapperUtils.getvalue(rs, "alternativadesc", ResultSet::getString));
			resposta.setAlternativa(alternativa);
		}

		dto.setResposta(resposta);

		return dto;
	}
}
