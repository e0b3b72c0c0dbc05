/*
 * Looks up the detail rows behind one SIM-AM record, one page at a time. It picks the SQL query
 * and row type from the record type and, for two record types, from a numeric subtype.
 * getDetalhamento takes a resolver from the resolvers map, and the resolver returns a
 * DetalhamentoConfig that pairs SQL text with a DTO class. executeQuery then runs that SQL twice:
 * once with LIMIT/OFFSET for the page content and once wrapped in COUNT(*) for the total. A record
 * type with no resolver, or a resolver that returns null, gives an empty page. The SQL texts are
 * static, so every call shares them.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.TipoDeducaoTceEnum;
import br.com.ralronex.tributos.dto.TipoArrecadacao;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DescricaoRegistroDevolucaoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DescricaoRegistroErroDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheAtualizacaoMonetariaCredDADTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheAtualizacaoMonetariaCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheDeducaoCreditoCancelamentoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheDeducaoCreditoDADTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheDeducaoCreditoIsencaoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheDeducaoDescontosConcedidosDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheEstornoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheInscricaoCreditoDADTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheLancamentoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DetalheRegistroSimAm;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DetalheRegistroSimAmRepository {

    /**
     * Added to the end of every config's SQL, so each resource must end as a plain SELECT that can
     * take a trailing LIMIT clause; executeQuery binds both values from the Pageable.
     */
    private static final String LIMIT_AND_OFFSET = " LIMIT :limit OFFSET :offset";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    /**
     * Keyed by record type. Each function takes the caller's tipoEnum subtype and returns the
     * config to run, or null. Most entries ignore the subtype; only ARRECADACAO_TIPO_CREDITO and
     * DEDUCAO_CREDITO use it.
     */
    private final Map<TipoRegistroSimAm, Function<Long, DetalhamentoConfig<?>>> resolvers;

    public DetalheRegistroSimAmRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
        // Map.ofEntries gives an immutable map, so a new record type is supported by adding an
        // entry here. The lambdas can name the static configs declared further down because static
        // initialization finishes before any instance is built.
        resolvers = Map.ofEntries(
                Map.entry(TipoRegistroSimAm.DEDUCAO_CREDITO_DIVIDA_ATIVA, ignored -> DEDUCAO_CREDITO_DA),
                Map.entry(TipoRegistroSimAm.INSCRICAO_CREDITO_DIVIDA_ATIVA, ignored -> INSCRICAO_CREDITO_DA),
                Map.entry(TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO, ignored -> ATUALIZACAO_MONETARIA_CREDITO),
                Map.entry(TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA, ignored -> ATUALIZACAO_MONETARIA_CREDITO_DA),
                Map.entry(TipoRegistroSimAm.ARRECADACAO_TIPO_CREDITO, this::resolveArrecadacaoTipoCredito),
                Map.entry(TipoRegistroSimAm.DEDUCAO_CREDITO, this::resolveDeducaoCredito),
                Map.entry(TipoRegistroSimAm.LANCAMENTO_CREDITO, ignored -> LANCAMENTO_CREDITO),
                Map.entry(TipoRegistroSimAm.ESTORNO_LANCAMENTO_CREDITO, ignored -> ESTORNO_LANCAMENTO_CREDITO),
                Map.entry(TipoRegistroSimAm.ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA, ignored -> ESTORNO_INSCRICAO_CREDITO_DA),
                Map.entry(TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO, ignored -> ESTORNO_ATUALIZACAO_MONETARIA_CREDITO),
                Map.entry(TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA, ignored -> ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DA),
                Map.entry(TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO, ignored -> ESTORNO_DEDUCAO_CREDITO),
                Map.entry(TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA, ignored -> ESTORNO_DEDUCAO_CREDITO_DA),
                Map.entry(TipoRegistroSimAm.ESTORNO_ARRECADACAO_TIPO_CREDITO, ignored -> ESTORNO_ARRECADACAO_TIPO_CREDITO)
        );
    }

    /**
     * Maps the arrecadação subtype to one of three configs. PAGAMENTO, PAGAMENTO_DUPLICADO and
     * RESTITUICAO each have their own query; any other TipoArrecadacao constant falls to default
     * and yields null, which getDetalhamento turns into an empty page.
     */
    private DetalhamentoConfig<?> resolveArrecadacaoTipoCredito(Long tipoEnum) {
        TipoArrecadacao tipoArrecadacao = TipoArrecadacao.fromValue(tipoEnum);
        // When fromValue gives null, returning early keeps null out of the switch, which would
        // otherwise throw.
        if (tipoArrecadacao == null) {
            return null;
        }
        return switch (tipoArrecadacao) {
            case PAGAMENTO -> ARRECADACAO_CREDITO_PAGAMENTO;
            case PAGAMENTO_DUPLICADO -> ARRECADACAO_CREDITO_PAGAMENTO_DUPLICADO;
            case RESTITUICAO -> ARRECADACAO_CREDITO_DEVOLUCAO;
            default -> null;
        };
    }

    /**
     * Maps the deduction subtype to a config; CANCELAMENTO, REMISSAO, ANISTIA and PRESCRICAO all
     * share the cancellation query and DTO.
     */
    private DetalhamentoConfig<?> resolveDeducaoCredito(Long tipoEnum) {
        // A null subtype is turned away before fromValue and the switch see it, which gives an
        // empty page upstream.
        if (tipoEnum == null) return null;
        // This switch expression has no default, so it must list every TipoDeducaoTceEnum
        // constant; a constant added to that enum stops compilation until it is mapped here.
        return switch (TipoDeducaoTceEnum.fromValue(tipoEnum)) {
            case ISENCAO -> DEDUCAO_CREDITO_ISENCAO;
            case DESCONTOS_CONCEDIDOS -> DEDUCAO_CREDITO_DESCONTOS_CONCEDIDOS;
            case CANCELAMENTO, REMISSAO, ANISTIA, PRESCRICAO -> DEDUCAO_CREDITO_CANCELAMENTO;
        };
    }

    /**
     * Returns one page of detail rows for idRegistro. tipoEnum matters only for the two
     * subtype-aware record types and is ignored for the rest.
     */
    public Page<? extends DetalheRegistroSimAm> getDetalhamento(Long idRegistro, TipoRegistroSimAm tipoRegistroSimAm,
                                                                 Long tipoEnum, Pageable pageable) {
        // executeQuery adds limit and offset to this same parameter source, so the page query and
        // the count query share one set of bindings.
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("idRegistro", idRegistro);

        // A record type with no entry in resolvers gets an empty page without any database call.
        Function<Long, DetalhamentoConfig<?>> resolved = resolvers.get(tipoRegistroSimAm);
        if (resolved == null) {
            return Page.empty();
        }

        // For example, DEDUCAO_CREDITO with a null tipoEnum resolves to null, so Page.empty() is
        // returned.
        DetalhamentoConfig<?> config = resolved.apply(tipoEnum);
        return Objects.nonNull(config) ? executeQuery(config, parameters, pageable) : Page.empty();
    }

    /**
     * Runs the config's SQL twice against the same parameters: first for the requested slice, then
     * wrapped as a subquery for the total row count that PageImpl needs to work out page totals.
     */
    private <T extends DetalheRegistroSimAm> Page<T> executeQuery(DetalhamentoConfig<T> config,
                                                                   MapSqlParameterSource parameters,
                                                                   Pageable pageable) {
        String baseSql = config.sql();
        // With page number 2 and size 20, limit is 20 and offset is getOffset() = 2 × 20 = 40, so
        // rows 41 to 60 in the query's order are returned.
        parameters.addValue("limit", pageable.getPageSize());
        parameters.addValue("offset", pageable.getOffset());

        List<T> content = namedParameterJdbcTemplate.query(
                baseSql + LIMIT_AND_OFFSET,
                parameters,
                new RalronexBeanPropertyRowMapper<>(config.clazz())
        );

        // The count wraps baseSql without LIMIT/OFFSET, so the total covers every matching row;
        // the limit and offset bindings are simply not referenced here. Because of this wrapping,
        // each resource must also be valid as a derived table.
        Integer total = namedParameterJdbcTemplate.queryForObject(
                "SELECT COUNT(*) FROM (" + baseSql + ") AS total",
                parameters,
                Integer.class
        );

        // A null count is treated as zero, so the page reports a total of 0 whatever its content.
        return new PageImpl<>(content, pageable, Objects.nonNull(total) ? total : 0L);
    }

    /**
     * Pairs SQL text with the DTO class handed to RalronexBeanPropertyRowMapper for each row; the
     * type parameter ties the page's element type to that class.
     */
    private record DetalhamentoConfig<T extends DetalheRegistroSimAm>(String sql, Class<T> clazz) {
    }

    /**
     * Each config below reads its SQL from a classpath resource once, during class initialization,
     * and is shared by all repository instances and calls.
     */
    private static final DetalhamentoConfig<DetalheDeducaoCreditoDADTO> DEDUCAO_CREDITO_DA = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheDeducaoCreditoDA.sql"),
            DetalheDeducaoCreditoDADTO.class
    );

    private static final DetalhamentoConfig<DetalheInscricaoCreditoDADTO> INSCRICAO_CREDITO_DA = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheInscricaoCreditoDA.sql"),
            DetalheInscricaoCreditoDADTO.class
    );

    private static final DetalhamentoConfig<DetalheAtualizacaoMonetariaCreditoDTO> ATUALIZACAO_MONETARIA_CREDITO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheAtualizacaoMonetariaCredito.sql"),
            DetalheAtualizacaoMonetariaCreditoDTO.class
    );

    private static final DetalhamentoConfig<DetalheAtualizacaoMonetariaCredDADTO> ATUALIZACAO_MONETARIA_CREDITO_DA = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheAtualizacaoMonetariaCredDA.sql"),
            DetalheAtualizacaoMonetariaCredDADTO.class
    );

    /**
     * Payment and duplicate-payment details use different queries but map to the same
     * DescricaoRegistroErroDTO; refunds map to DescricaoRegistroDevolucaoDTO.
     */
    private static final DetalhamentoConfig<DescricaoRegistroErroDTO> ARRECADACAO_CREDITO_PAGAMENTO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/pagamentosComErro.sql"),
            DescricaoRegistroErroDTO.class
    );

    private static final DetalhamentoConfig<DescricaoRegistroErroDTO> ARRECADACAO_CREDITO_PAGAMENTO_DUPLICADO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/pagamentosDuplicadosComErro.sql"),
            DescricaoRegistroErroDTO.class
    );

    private static final DetalhamentoConfig<DescricaoRegistroDevolucaoDTO> ARRECADACAO_CREDITO_DEVOLUCAO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/devolucoesComErro.sql"),
            DescricaoRegistroDevolucaoDTO.class
    );

    private static final DetalhamentoConfig<DetalheDeducaoCreditoCancelamentoDTO> DEDUCAO_CREDITO_CANCELAMENTO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheDeducaoCreditoCancelamento.sql"),
            DetalheDeducaoCreditoCancelamentoDTO.class
    );

    private static final DetalhamentoConfig<DetalheDeducaoCreditoIsencaoDTO> DEDUCAO_CREDITO_ISENCAO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheDeducaoCreditoIsencao.sql"),
            DetalheDeducaoCreditoIsencaoDTO.class
    );

    private static final DetalhamentoConfig<DetalheDeducaoDescontosConcedidosDTO> DEDUCAO_CREDITO_DESCONTOS_CONCEDIDOS = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheDeducaoDescontosConcedidos.sql"),
            DetalheDeducaoDescontosConcedidosDTO.class
    );
    private static final DetalhamentoConfig<DetalheLancamentoCreditoDTO> LANCAMENTO_CREDITO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheLancamentoCredito.sql"),
            DetalheLancamentoCreditoDTO.class
    );

    /**
     * All seven estorno configs below map to DetalheEstornoDTO and differ only in their SQL
     * resource.
     */
    private static final DetalhamentoConfig<DetalheEstornoDTO> ESTORNO_LANCAMENTO_CREDITO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheEstornoLancamentoCredito.sql"),
            DetalheEstornoDTO.class
    );

    private static final DetalhamentoConfig<DetalheEstornoDTO> ESTORNO_INSCRICAO_CREDITO_DA = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheEstornoInscricaoCreditoDA.sql"),
            DetalheEstornoDTO.class
    );

    private static final DetalhamentoConfig<DetalheEstornoDTO> ESTORNO_ATUALIZACAO_MONETARIA_CREDITO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheEstornoAtualizacaoMonetariaCredito.sql"),
            DetalheEstornoDTO.class
    );

    private static final DetalhamentoConfig<DetalheEstornoDTO> ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DA = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheEstornoAtualizacaoMonetariaCredDA.sql"),
            DetalheEstornoDTO.class
    );

    private static final DetalhamentoConfig<DetalheEstornoDTO> ESTORNO_DEDUCAO_CREDITO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheEstornoDeducaoCredito.sql"),
            DetalheEstornoDTO.class
    );

    private static final DetalhamentoConfig<DetalheEstornoDTO> ESTORNO_DEDUCAO_CREDITO_DA = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheEstornoDeducaoCreditoDA.sql"),
            DetalheEstornoDTO.class
    );

    private static final DetalhamentoConfig<DetalheEstornoDTO> ESTORNO_ARRECADACAO_TIPO_CREDITO = new DetalhamentoConfig<>(
            FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/detalheEstornoArrecadacaoCredito.sql"),
            DetalheEstornoDTO.class
    );
}
