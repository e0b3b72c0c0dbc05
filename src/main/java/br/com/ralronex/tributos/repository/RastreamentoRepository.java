/*
 * Builds and runs the general ownership-tracking queries, selecting owners by registration id,
 * person id, inscription prefix or CPF/CNPJ, along with joint debtors, social-contract partners
 * and debts. Public entry points choose a filter builder and a parameter source. Private overloads
 * then read the SQL resource, put the filter in, add the registration-type lists and map rows to
 * RastreamentoProprietarioDTO. A filter is an SQL fragment starting with " and". It either
 * replaces the :filtroRastreamento placeholder or is appended to the end of the query. Values are
 * either formatted into the fragment or bound as named parameters that the fragment refers to. The
 * CPF/CNPJ path picks its clause and its bound value through the same isCpf test, so the two
 * always agree.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.RastreamentoCadastroDTO;
import br.com.ralronex.tributos.dto.RastreamentoDebitoDTO;
import br.com.ralronex.tributos.dto.RastreamentoProprietarioDTO;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class RastreamentoRepository {

    private static final String SQL_RASTREAMENTO = "br/com/ralronex/tributos/repository/rastreamento.sql";
    private static final String SQL_RASTREAMENTO_DEVEDOR_SOLIDARIO = "br/com/ralronex/tributos/repository/rastreamento-devedor-solidario.sql";
    private static final String SQL_RASTREAMENTO_DEBITOS = "br/com/ralronex/tributos/repository/rastreamento-debitos.sql";
    private static final String SQL_RASTREAMENTO_CADASTROS_SOCIOS = "br/com/ralronex/tributos/repository/rastreamento-busca-cadastros-socios.sql";
    private static final String SQL_RASTREAMENTO_BUSCA_SOCIOS= "br/com/ralronex/tributos/repository/rastreamento-busca-socios.sql";
    private static final String SQL_RASTREAMENTO_CONTRATO_SOCIAL= "br/com/ralronex/tributos/repository/rastreamento-contrato-social.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public RastreamentoRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * With consideraAvulso true the search also covers the standalone registration type; a null
     * Boolean fails with NullPointerException when it is unboxed in tipoCadastrosConsiderados.
     */
    public List<RastreamentoProprietarioDTO> loadRastreamentoPorCadastro(Long id, Boolean consideraAvulso) {
        return loadRastreamento(mountFiltroPorCadastro(id), consideraAvulso);
    }

    /**
     * The filter fragment refers to :prefixoInscricaoCadastral, which is bound here. Standalone
     * registrations are always left out of this search.
     */
    public List<RastreamentoProprietarioDTO> loadRastreamentoPorInscricaoCadastralCadastro(String inscricaoCadastral) {
        return loadRastreamento(mountFiltroPorInscricaoCadastralWithoutUnidade(inscricaoCadastral), Boolean.FALSE,
                new MapSqlParameterSource("prefixoInscricaoCadastral", inscricaoCadastral));
    }

    /**
     * The clause and its bound value come from two helpers that apply the same CPF/CNPJ and root
     * tests. Changing one without the other would bind a value that does not match the clause.
     */
    public List<RastreamentoProprietarioDTO> loadRastreamentoPorCpfCnpj(String cpfCnpj, Boolean consideraAvulso, Boolean consideraCnpjRaiz) {
        return loadRastreamento(mountFiltroPorCpfCnpj(cpfCnpj, consideraCnpjRaiz), consideraAvulso,
                parametrosFiltroPorCpfCnpj(cpfCnpj, consideraCnpjRaiz));
    }

    public List<RastreamentoProprietarioDTO> loadRastreamentoDevedorSolidarioPorIdPessoa(Long idPessoa) {
        return loadRastreamentoDevedorSolidario(mountFiltroPorIdPessoa(idPessoa));
    }

     /**
      * Person-id variant of loadRastreamentoCadastrosSocios; the id is formatted into the filter,
      * so only the registration types are bound.
      */
     public Set<RastreamentoCadastroDTO> loadRastreamentoCadastrosSociosPorIdPessoa(Long idPessoa, Boolean consideraAvulso) {
           String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO_CADASTROS_SOCIOS).replaceAll(":filtroRastreamento", mountFiltroPorIdPessoa(idPessoa));
   
           MapSqlParameterSource parameters = new MapSqlParameterSource();
           parameters.addValue("tiposCadastro", tipoCadastrosConsiderados(consideraAvulso));
   
           List<RastreamentoProprietarioDTO> result = jdbcTemplate.query(sql, parameters,
                   new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
           return RastreamentoCadastroDTO.agruparPorCadastro(result);
       }

       /**
        * The contract-social query filters on the partner alias p_socio rather than b, so it needs
        * its own filter builder.
        */
       public List<RastreamentoProprietarioDTO> loadRastreamentoContratoSocialPorIdPessoa(Long idPessoa) {
           return loadRastreamentoContratoSocial(mountFiltroPorIdPessoaContratoSocial(idPessoa));
       }

       public List<RastreamentoProprietarioDTO> loadRastreamentoPorIdPessoa(Long idPessoa, Boolean consideraAvulso) {
           return loadRastreamento(mountFiltroPorIdPessoa(idPessoa), consideraAvulso);
       }

    /**
     * The id is written into the SQL with %d; a null id is rendered as the text null.
     */
    private String mountFiltroPorIdPessoa(Long idPessoa) {
        return String.format(" and (b.pessoa = %d) ", idPessoa);
    }

    private String mountFiltroPorIdPessoaContratoSocial(Long idPessoa) {
        return String.format(" and (p_socio.pessoa = %d) ", idPessoa);
    }

    private List<RastreamentoProprietarioDTO> loadRastreamento(String filtro, Boolean consideraAvulso) {
        return loadRastreamento(filtro, consideraAvulso, new MapSqlParameterSource());
    }

    /**
     * Adds both type lists to the caller's parameter source, so a source passed in here comes back
     * holding them as well.
     */
    private List<RastreamentoProprietarioDTO> loadRastreamento(String filtro, Boolean consideraAvulso, MapSqlParameterSource parameters) {
        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO).replaceAll(":filtroRastreamento", filtro);

        List<Long> tiposCadastros = tipoCadastrosConsiderados(consideraAvulso);

        // Removes the real-estate type, e.g. [IMOBILIARIO, MOBILIARIO, RURAL, CEMITERIO] gives
        // [MOBILIARIO, RURAL, CEMITERIO].
        parameters.addValue("tiposCadastroExcetoImobiliario", tiposCadastros.stream().filter(tipo -> !TipoCadastro.IMOBILIARIO.getValue().equals(tipo)).collect(Collectors.toList()));
        parameters.addValue("tiposCadastro", tiposCadastros);

        return jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
    }

    /**
     * The fragment carries only the named parameter, and the caller binds the prefix. The match
     * ignores case and accepts any suffix, so a prefix of "01.02" finds every inscription that
     * starts with it.
     */
    private String mountFiltroPorInscricaoCadastralWithoutUnidade(String prefixoInscricaoCadastral) {
        return " and lower(tci.inscricaoCadastral) like lower(concat(:prefixoInscricaoCadastral, '%')) ";
    }

    private String mountFiltroPorCadastro(Long id) {
        return String.format(" and (a.idKey = %d) ", id);
    }

    /**
     * A value of at most 11 characters matches individuals (tipopessoa F) exactly. Longer values
     * match companies (J), either on the whole number or, when consideraCnpjRaiz is true, on its
     * first 8 characters.
     */
    private String mountFiltroPorCpfCnpj(String cpfCnpj, Boolean consideraCnpjRaiz) {
        if (isCpf(cpfCnpj)) {
            return "  and (b.cnpj_cpf = :filtroCpfCnpj and b.tipopessoa = 'F')";
        }

        // Unboxing a null consideraCnpjRaiz here throws NullPointerException, but only for values
        // longer than 11 characters, since the CPF branch returns first.
        if (consideraCnpjRaiz) {
            return "  and (substr(b.cnpj_cpf, 1, 8) = :filtroCpfCnpj and b.tipopessoa = 'J')";
        }

        return "  and (b.cnpj_cpf = :filtroCpfCnpj and b.tipopessoa = 'J')";
    }

    private MapSqlParameterSource parametrosFiltroPorCpfCnpj(String cpfCnpj, Boolean consideraCnpjRaiz) {
        // Mirrors the clause choice: for a 14-character CNPJ with consideraCnpjRaiz true, the
        // first 8 characters are bound to match substr(b.cnpj_cpf, 1, 8). The && short-circuits,
        // so a CPF never reaches the null check on the flag.
        String valor = !isCpf(cpfCnpj) && consideraCnpjRaiz ? truncCnpj(cpfCnpj) : cpfCnpj;
        return new MapSqlParameterSource("filtroCpfCnpj", valor);
    }

    /**
     * Returns four types, or five with the standalone type; Arrays.asList gives a fixed-size list.
     */
    private List<Long> tipoCadastrosConsiderados(Boolean consideraAvulso) {
        if (consideraAvulso) {
            return Arrays.asList(TipoCadastro.IMOBILIARIO.getValue(), TipoCadastro.MOBILIARIO.getValue(),
                    TipoCadastro.RURAL.getValue(), TipoCadastro.CEMITERIO.getValue(), TipoCadastro.AVULSO.getValue());
        }

        return Arrays.asList(TipoCadastro.IMOBILIARIO.getValue(), TipoCadastro.MOBILIARIO.getValue(),
                TipoCadastro.RURAL.getValue(), TipoCadastro.CEMITERIO.getValue());
    }

    /**
     * Debts of a single registration; unlike the Maringá version, there is no exercise-year
     * window.
     */
    public List<RastreamentoDebitoDTO> loadDebitosRastreamento(Long id) {
        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO_DEBITOS);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("id", id);

        return jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(RastreamentoDebitoDTO.class));
    }

    public List<RastreamentoProprietarioDTO> loadRastreamentoDevedorSolidarioPorCadastro(Long id) {
        return loadRastreamentoDevedorSolidario(mountFiltroPorCadastro(id));
    }

    public List<RastreamentoProprietarioDTO> loadRastreamentoDevedorSolidarioPorCpfCnpj(String cnpjCpf, Boolean consideraCnpjRaiz) {
        return loadRastreamentoDevedorSolidario(mountFiltroPorCpfCnpj(cnpjCpf, consideraCnpjRaiz),
                parametrosFiltroPorCpfCnpj(cnpjCpf, consideraCnpjRaiz));
    }

    private List<RastreamentoProprietarioDTO> loadRastreamentoDevedorSolidario(String filtro) {
        return loadRastreamentoDevedorSolidario(filtro, new MapSqlParameterSource());
    }

    private List<RastreamentoProprietarioDTO> loadRastreamentoDevedorSolidario(String filtro, MapSqlParameterSource parameters) {
        // The filter is appended after the whole resource text instead of filling a placeholder.
        // Because every fragment begins with and, the resource must end inside an open WHERE
        // condition.
        String sql = new StringBuilder(FileUtils.readResourceAsString(SQL_RASTREAMENTO_DEVEDOR_SOLIDARIO)).append(filtro).toString();
        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
    }

    private Boolean isCpf(String cpfCnpj) {
        // Only the length is checked: 11 characters or fewer count as CPF, so formatting
        // characters in the input change the result.
        return cpfCnpj.length() <= 11;
    }

    private String truncCnpj(String cnpj) {
        // Math.min keeps substring within bounds for inputs shorter than 8 characters, which are
        // returned whole.
        return cnpj.substring(0, Math.min(8, cnpj.length()));
    }

    public Set<RastreamentoCadastroDTO> loadRastreamentoCadastrosSocios(String cnpjCpf, Boolean consideraCnpjRaiz, Boolean consideraAvulso) {
        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO_CADASTROS_SOCIOS).replaceAll(":filtroRastreamento", mountFiltroPorCpfCnpj(cnpjCpf, consideraCnpjRaiz));

        // Starts from the source that holds :filtroCpfCnpj, so the CPF/CNPJ value and the type
        // list travel in one source.
        MapSqlParameterSource parameters = parametrosFiltroPorCpfCnpj(cnpjCpf, consideraCnpjRaiz);
        parameters.addValue("tiposCadastro", tipoCadastrosConsiderados(consideraAvulso));

        List<RastreamentoProprietarioDTO> result = jdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
        return RastreamentoCadastroDTO.agruparPorCadastro(result);
    }

    public List<RastreamentoProprietarioDTO> buscaSocios(Long idCadastro) {
        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO_BUSCA_SOCIOS);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idCadastro", idCadastro);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
    }

    public List<RastreamentoProprietarioDTO> loadRastreamentoContratoSocialPorCpfCnpj(String cpfCnpj, Boolean consideraCnpjRaiz) {
        return loadRastreamentoContratoSocial(mountFiltroPorCpfCnpj(cpfCnpj, consideraCnpjRaiz),
                parametrosFiltroPorCpfCnpj(cpfCnpj, consideraCnpjRaiz));
    }

    private List<RastreamentoProprietarioDTO> loadRastreamentoContratoSocial(String filtro) {
        return loadRastreamentoContratoSocial(filtro, new MapSqlParameterSource());
    }

    private List<RastreamentoProprietarioDTO> loadRastreamentoContratoSocial(String filtro, MapSqlParameterSource parameters) {
        // Uses the literal String.replace, so the filter text is put in as is, unlike the
        // regex-based replaceAll in the other loaders.
        String sql = FileUtils.readResourceAsString(SQL_RASTREAMENTO_CONTRATO_SOCIAL).replace(":filtroRastreamento", filtro);
        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(RastreamentoProprietarioDTO.class));
    }
}
