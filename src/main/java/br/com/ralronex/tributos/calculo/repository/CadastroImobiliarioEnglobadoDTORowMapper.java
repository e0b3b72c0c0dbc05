/*
 * Maps each row of the englobado query into a DTO holding the origin and englobado cadastro ids,
 * which loadCadastrosEnglobados groups by origin.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioEnglobadoCalculoDTO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CadastroImobiliarioEnglobadoDTORowMapper extends RalronexBeanPropertyRowMapper<CadastroImobiliarioEnglobadoCalculoDTO> {

    public CadastroImobiliarioEnglobadoDTORowMapper() {
        super(CadastroImobiliarioEnglobadoCalculoDTO.class);
    }

    /**
     * This override replaces the inherited bean-property mapping and reads only the two named
     * columns through RowMapperUtils.getvalue.
     */
    @Override
    public CadastroImobiliarioEnglobadoCalculoDTO mapRow(ResultSet rs, int rowNumber) throws SQLException {
        CadastroImobiliarioEnglobadoCalculoDTO root = new CadastroImobiliarioEnglobadoCalculoDTO();
        root.setIdImobiliarioOrigem(RowMapperUtils.getvalue(rs, "idImobiliario_Origem", ResultSet::getLong));
        root.setIdImobiliarioEnglobado(RowMapperUtils.getvalue(rs, "idImobiliario_Englobado", ResultSet::getLong));
        return root;
    }
}
