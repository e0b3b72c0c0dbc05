/*
 * Reads correspondence addresses with plain SQL through NamedParameterJdbcTemplate and maps the
 * columns by name onto EnderecoCorrespondenciaDTO. One query reads a stored address by id and
 * type. The other assembles a person's current address from the person, address and lookup tables
 * and labels it with the ENDERECO_PESSOA type.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class EnderecoCorrespondenciaRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public EnderecoCorrespondenciaRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public EnderecoCorrespondenciaDTO findEnderecoCorrespondenciaByIdAndTipo(Long id, TipoEnderecoCorrespondencia tipoEndereco) {
        String enderecoFromId = "SELECT IDKEY AS ID, TIPOCADASTRO, CADASTROGERAL, TIPOENDERECOCORRESPONDENCIA, CEP, LOGRADOURO, LOGRADOURODESCRICAO, LOGRADOUROTIPO, NUMERO, BAIRRO, BAIRRODESCRICAO, CIDADE, CIDADEDESCRICAO, COMPLEMENTO, UNIDADEFEDERACAO, PESSOA FROM ENDERECOCORRESPONDENCIA WHERE IDKEY = :id AND TIPOENDERECOCORRESPONDENCIA = :tipoEndereco";
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("id", id);
        // The enum is bound through getValue(), not its name, so tipoEndereco must not be null.
        parameters.addValue("tipoEndereco", tipoEndereco.getValue());

        // queryForObject expects exactly one row; no match or several matches throw instead of
        // returning null.
        return jdbcTemplate.queryForObject(enderecoFromId, parameters, new RalronexBeanPropertyRowMapper<>(EnderecoCorrespondenciaDTO.class));
    }

    public EnderecoCorrespondenciaDTO findEnderecoCorrespondenciaPessoa(Long idPessoa) {
        // The type name is formatted into the SQL as a literal column, so the DTO's type field is
        // filled even though no stored address row exists. Only the address whose sequence equals
        // PESSOA.SEQUENCIAENDERECO is joined, and the outer joins keep the person row with null
        // address fields when parts are missing. CEP and NUMERO are cast to text.
        String enderecoPessoa = String.format("SELECT '%s' AS TIPOENDERECOCORRESPONDENCIA, CAST(EP.CEP AS VARCHAR(10)) AS CEP, L.LOGRADOURO, L.DESCRICAO AS LOGRADOURODESCRICAO, TL.DESCRICAO AS LOGRADOUROTIPO, CAST(EP.NUMERO AS VARCHAR(10)) AS NUMERO, B.BAIRRO, B.DESCRICAO AS BAIRRODESCRICAO, C.CIDADE, C.DESCRICAO AS CIDADEDESCRICAO, EP.COMPLEMENTO, UF.UNIDADEFEDERACAO, P.PESSOA, C.CODIGOIBGE FROM PESSOA P LEFT OUTER JOIN ENDERECOPESSOA EP ON EP.PESSOA = P.PESSOA AND EP.SEQUENCIA = P.SEQUENCIAENDERECO LEFT OUTER JOIN LOGRADOURO L ON L.IDKEY = EP.LOGRADOURO_IDKEY LEFT OUTER JOIN TIPOLOGRADOURO TL ON L.TIPOLOGRADOURO = TL.TIPOLOGRADOURO LEFT OUTER JOIN BAIRRO B ON B.IDKEY = EP.BAIRRO_IDKEY LEFT OUTER JOIN CIDADE C ON C.CIDADE = EP.CIDADE LEFT OUTER JOIN UNIDADEFEDERACAO UF ON UF.IDKEY = C.UNIDADEFEDERACAO_IDKEY  WHERE P.PESSOA = :idPessoa", TipoEnderecoCorrespondencia.ENDERECO_PESSOA.name());

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idPessoa", idPessoa);

        // A person id with no PESSOA row throws rather than returning null.
        return jdbcTemplate.queryForObject(enderecoPessoa, parameters, new RalronexBeanPropertyRowMapper<>(EnderecoCorrespondenciaDTO.class));
    }
}
