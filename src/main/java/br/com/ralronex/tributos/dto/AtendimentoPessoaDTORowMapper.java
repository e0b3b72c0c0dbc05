/*
 * Builds an AtendimentoPessoaDTO from one result-set row by reading each column by its alias
 * through RowMapperUtils. It leaves idUnico unset.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.calculo.repository.RowMapperUtils;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

public class AtendimentoPessoaDTORowMapper extends RalronexBeanPropertyRowMapper<AtendimentoPessoaDTO> {

    public AtendimentoPessoaDTORowMapper() {
        super(AtendimentoPessoaDTO.class);
    }

    /**
     * Column "cnpjCpf" fills cpfCnpj. estrangeiro arrives as text and is converted with
     * BooleanToStringUtils. A null column stays null instead of becoming false.
     */
    @Override
    public AtendimentoPessoaDTO mapRow(ResultSet rs, int rowNumber) throws SQLException {

        AtendimentoPessoaDTO atendimentoPessoaDTO = new AtendimentoPessoaDTO();

        atendimentoPessoaDTO.setCodigoPessoa(RowMapperUtils.getvalue(rs, "codigoPessoa", ResultSet::getLong));
        atendimentoPessoaDTO.setCpfCnpj(RowMapperUtils.getvalue(rs, "cnpjCpf", ResultSet::getString));

        String estrangeiro = RowMapperUtils.getvalue(rs, "estrangeiro", ResultSet::getString);
        atendimentoPessoaDTO.setEstrangeiro(Optional.ofNullable(estrangeiro)
                .map(BooleanToStringUtils::getStringAsBoolean)
                .orElse(null));

        atendimentoPessoaDTO.setNome(RowMapperUtils.getvalue(rs, "nome", ResultSet::getString));
        // The tipoPessoa text is handed to TipoPessoa.fromString without a null check.
        atendimentoPessoaDTO.setTipoPessoa(TipoPessoa.fromString(RowMapperUtils.getvalue(rs, "tipoPessoa", ResultSet::getString)));
        atendimentoPessoaDTO.setQuantidadeCadastros(RowMapperUtils.getvalue(rs, "quantidadeCadastros", ResultSet::getLong));
        atendimentoPessoaDTO.setContatoId(RowMapperUtils.getvalue(rs, "contatoId", ResultSet::getLong));
        atendimentoPessoaDTO.setContatoCodigo(RowMapperUtils.getvalue(rs, "contatoCodigo", ResultSet::getLong));
        atendimentoPessoaDTO.setTelefoneCelular(RowMapperUtils.getvalue(rs, "telefoneCelular", ResultSet::getString));
        atendimentoPessoaDTO.setTelefoneResidencial(RowMapperUtils.getvalue(rs, "telefoneResidencial", ResultSet::getString));
        atendimentoPessoaDTO.setTelefoneComercial(RowMapperUtils.getvalue(rs, "telefoneComercial", ResultSet::getString));

        return atendimentoPessoaDTO;

    }

}
