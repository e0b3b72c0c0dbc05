/*
 * Turns one joined row of rural-registry data into a CadastroRuralCalculoDTO holding a nested
 * RuralDTO. Every column is read through RowMapperUtils.getvalue, which is given the result set, a
 * column label and the ResultSet getter that fixes the Java type of the value. Columns prefixed
 * cr_ and cg_ come from two different sources in the query, but they are mixed freely into the
 * same nested object. The calculation repository passes a new instance of this mapper to each
 * query.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.calculo.dto.CadastroRuralCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.RuralDTO;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The row layout is fixed by the column labels below, so any SQL used with this mapper must return
 * these exact aliases.
 */
public class CadastroRuralCalculoDTORowMapper extends RalronexBeanPropertyRowMapper<CadastroRuralCalculoDTO> {

    /**
     * The DTO class is passed up to the bean-property base class, but mapRow below builds the
     * object by hand and does not match properties.
     */
    public CadastroRuralCalculoDTORowMapper() {
        super(CadastroRuralCalculoDTO.class);
    }

    /**
     * This replaces the inherited property mapping with an explicit column-to-setter list, giving
     * a root object and the RuralDTO it wraps.
     */
    @Override
    public CadastroRuralCalculoDTO mapRow(ResultSet rs, int rowNumber) throws SQLException {
        CadastroRuralCalculoDTO root = new CadastroRuralCalculoDTO();
        // The root keeps only the identity fields the repository needs for grouping and for
        // building the calculation root: type, general registry and id.
        root.setTipoCadastro(RowMapperUtils.getvalue(rs, "cr_tipocadastro", ResultSet::getLong));
        root.setCadastroGeral(RowMapperUtils.getvalue(rs, "cr_cadastrogeral", ResultSet::getLong));
        // The same id column feeds both the root and the nested RuralDTO, so rows grouped by root
        // id also share their RuralDTO id.
        root.setId(RowMapperUtils.getvalue(rs, "id", ResultSet::getLong));

        // The nested DTO carries the full registry data that calculation scripts read; the
        // repository later attaches the boletim answers and exemptions to it.
        RuralDTO cadastro = new RuralDTO();
        cadastro.setId(RowMapperUtils.getvalue(rs, "id", ResultSet::getLong));
        cadastro.setTipocadastro(RowMapperUtils.getvalue(rs, "cr_tipocadastro", ResultSet::getLong));
        cadastro.setCadastrogeral(RowMapperUtils.getvalue(rs, "cr_cadastrogeral", ResultSet::getLong));
        cadastro.setPessoa(RowMapperUtils.getvalue(rs, "cg_pessoa", ResultSet::getLong));
        cadastro.setLogradouro(RowMapperUtils.getvalue(rs, "cg_logradouro", ResultSet::getLong));
        cadastro.setNumero(RowMapperUtils.getvalue(rs, "cg_numero", ResultSet::getString));
        cadastro.setEnglobado(RowMapperUtils.getvalue(rs, "cg_englobado", ResultSet::getString));
        cadastro.setComplemento(RowMapperUtils.getvalue(rs, "cg_complemento", ResultSet::getString));
        cadastro.setCidade(RowMapperUtils.getvalue(rs, "cg_cidade", ResultSet::getLong));
        cadastro.setBairro(RowMapperUtils.getvalue(rs, "cg_bairro", ResultSet::getLong));
        cadastro.setLote(RowMapperUtils.getvalue(rs, "cr_lote", ResultSet::getString));
        cadastro.setMatricula(RowMapperUtils.getvalue(rs, "cr_matricula", ResultSet::getString));
        cadastro.setOficio(RowMapperUtils.getvalue(rs, "cr_oficio", ResultSet::getLong));
        cadastro.setCep(RowMapperUtils.getvalue(rs, "cg_cep", ResultSet::getLong));
        cadastro.setCorrespondencialocal(RowMapperUtils.getvalue(rs, "cg_correspondencialocal", ResultSet::getString));
        // Inclusion and change dates are read with getString, so they reach the DTO as text in
        // whatever format the database renders them.
        cadastro.setDatainclusao(RowMapperUtils.getvalue(rs, "cg_datainclusao", ResultSet::getString));
        cadastro.setDataalteracao(RowMapperUtils.getvalue(rs, "cg_dataalteracao", ResultSet::getString));
        cadastro.setTipocadastroanterior(RowMapperUtils.getvalue(rs, "cg_tipocadastroanterior", ResultSet::getLong));
        cadastro.setCadastrogeralanterior(RowMapperUtils.getvalue(rs, "cg_cadastrogeralanterior", ResultSet::getLong));
        cadastro.setEnderecocorrespondencia(RowMapperUtils.getvalue(rs, "cg_enderecocorrespondencia", ResultSet::getString));
        cadastro.setNumerocorrespondencia(RowMapperUtils.getvalue(rs, "cg_numerocorrespondecia", ResultSet::getString));
        cadastro.setComplementocorrespondencia(RowMapperUtils.getvalue(rs, "cg_complementocorrespondencia", ResultSet::getString));
        cadastro.setCidadeufcorrespondencia(RowMapperUtils.getvalue(rs, "cg_cidadeufcorrespondencia", ResultSet::getString));
        cadastro.setCepcorrespondencia(RowMapperUtils.getvalue(rs, "cg_cepcorrespondencia", ResultSet::getString));
        cadastro.setBairrocorrespondencia(RowMapperUtils.getvalue(rs, "cg_bairrocorrespondencia", ResultSet::getString));
        cadastro.setEnderecoentregacarneanual(RowMapperUtils.getvalue(rs, "cg_enderecoentregacarneanual", ResultSet::getString));
        cadastro.setUfcorrespondencia(RowMapperUtils.getvalue(rs, "cg_ufcorrespondencia", ResultSet::getString));
        cadastro.setNumeroimovelreceita(RowMapperUtils.getvalue(rs, "cr_numeroimovelreceita", ResultSet::getString));
        cadastro.setNumeroincra(RowMapperUtils.getvalue(rs, "cr_numeroincra", ResultSet::getString));
        // Area, value and size columns use getDouble, so they arrive as floating-point values
        // rather than BigDecimal.
        cadastro.setAreatotal(RowMapperUtils.getvalue(rs, "cr_areatotal", ResultSet::getDouble));
        cadastro.setAreatotalconstruida(RowMapperUtils.getvalue(rs, "cr_areatotalconstruida", ResultSet::getDouble));
        cadastro.setAreaarrendada(RowMapperUtils.getvalue(rs, "cr_areaarrendada", ResultSet::getDouble));
        cadastro.setAreacultivo(RowMapperUtils.getvalue(rs, "cr_areacultivo", ResultSet::getDouble));
        cadastro.setAreapasto(RowMapperUtils.getvalue(rs, "cr_areapasto", ResultSet::getDouble));
        cadastro.setValorterreno(RowMapperUtils.getvalue(rs, "cr_valorterreno", ResultSet::getDouble));
        cadastro.setQuantidadealqueires(RowMapperUtils.getvalue(rs, "cr_quantidadealqueires", ResultSet::getDouble));
        cadastro.setQuantidadehectares(RowMapperUtils.getvalue(rs, "cr_quantidadehectares", ResultSet::getDouble));
        cadastro.setResideimovel(RowMapperUtils.getvalue(rs, "cr_resideimovel", ResultSet::getString));
        cadastro.setDataaquisicao(RowMapperUtils.getvalue(rs, "cr_dataaquisicao", ResultSet::getString));

        // The nested object is linked only after all of its fields are set, so the caller receives
        // it fully populated.
        root.setCadastro(cadastro);

        return root;
    }
}
