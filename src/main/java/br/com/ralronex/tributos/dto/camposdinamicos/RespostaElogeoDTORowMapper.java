/*
 * Maps one result-set row by hand into a RespostaElogeoDTO. It reads aliased columns to build a
 * Resposta, its Campo, that Campo's GrupoCampo and, only when an alternative id is present, an
 * Alternativa. The base bean-property mapping is bypassed because the columns fill nested objects
 * rather than properties of the DTO.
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

public class RespostaElogeoDTORowMapper extends RalronexBeanPropertyRowMapper<RespostaElogeoDTO> {
    public RespostaElogeoDTORowMapper() {
        super(RespostaElogeoDTO.class);
    }

    @Override
    public RespostaElogeoDTO mapRow(ResultSet rs, int rowNumber) throws SQLException {
        RespostaElogeoDTO dto = new RespostaElogeoDTO();
        Resposta resposta = new Resposta();
        Campo campo = new Campo();
        Alternativa alternativa = new Alternativa();
        GrupoCampo grupoCampo = new GrupoCampo();

        // Each row builds its own GrupoCampo instance. Rows of the same group become the same
        // group in agruparRespostasPorGrupoCampo only through GrupoCampo equality, not identity.
        grupoCampo.setId(RowMapperUtils.getvalue(rs, "grupoid", ResultSet::getLong));
        grupoCampo.setDescricao(RowMapperUtils.getvalue(rs, "grupodesc", ResultSet::getString));

        resposta.setId(RowMapperUtils.getvalue(rs, "id", ResultSet::getLong));
        resposta.setValor(RowMapperUtils.getvalue(rs, "valor", ResultSet::getString));

        campo.setId(RowMapperUtils.getvalue(rs, "campoid", ResultSet::getLong));
        campo.setDescricao(RowMapperUtils.getvalue(rs, "campodescricao", ResultSet::getString));
        // The type arrives as text and is converted through TipoCampo.fromValue.
        campo.setTipo(TipoCampo.fromValue(RowMapperUtils.getvalue(rs, "campotipo", ResultSet::getString)));
        campo.setCodigo(RowMapperUtils.getvalue(rs, "campocodigo", ResultSet::getLong));
        // Links the group through the campo, which is the path GrupoRespostasDTO uses to group
        // answers.
        campo.setGrupoCampo(grupoCampo);

        resposta.setCampo(campo);

        Long alternativaid = RowMapperUtils.getvalue(rs, "alternativaid", ResultSet::getLong);

        // With no alternative id, the Resposta gets no alternativa and the Alternativa created
        // above is discarded.
        if (Objects.nonNull(alternativaid)){
            alternativa.setId(alternativaid);
            alternativa.setCodigo(RowMapperUtils.getvalue(rs, "alternativacodigo", ResultSet::getLong));
            alternativa.setDescricao(RowMapperUtils.getvalue(rs, "alternativadesc", ResultSet::getString));
            resposta.setAlternativa(alternativa);
        }

        dto.setResposta(resposta);
        return dto;
    }
}
