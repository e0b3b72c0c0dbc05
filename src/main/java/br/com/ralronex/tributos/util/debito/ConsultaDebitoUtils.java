/*
 * Supplies SQL text fragments for debit queries, chosen by a ConsultaDebitoTipoAgrupamento value.
 * There are two independent families. The generated-query family (select, join, group by, order
 * by) resolves the grouping to a private enum by constant name and reads the matching record of
 * text constants. The CTE family (select, where, group by) picks literal text per case through
 * exhaustive switch expressions. No method keeps state or builds a full statement; callers
 * concatenate the pieces in SQL order, and the aliases inside each piece must exist in the
 * surrounding query.
 */
package br.com.ralronex.tributos.util.debito;

import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;

import lombok.Getter;
import lombok.experimental.UtilityClass;

/**
 * Lombok's UtilityClass makes the class final and gives it a private constructor, so it is never
 * instantiated and every member is reached statically.
 */
@UtilityClass
public class ConsultaDebitoUtils {

    /**
     * Each SELECT_* fragment ends with a trailing comma, so the caller must append at least one
     * more column after it or the SQL is invalid. The aliases pessoa, divida and tipoTributo are
     * not joined by any fragment here, so the query these fragments are inserted into must supply
     * them under those names.
     */
    private static final String SELECT_CADASTRO = """
            consultadebitoitem.tipocadastro,
            consultadebitoitem.cadastrogeral,
            consultadebitoitem.pessoa,
            CASE
                WHEN consultadebitoitem.tipocadastro = 1 THEN 'IMOBILIÁRIO'
                WHEN consultadebitoitem.tipocadastro = 2 THEN 'MOBILIÁRIO'
                WHEN consultadebitoitem.tipocadastro = 3 THEN 'RURAL'
                WHEN consultadebitoitem.tipocadastro = 4 THEN 'CEMITÉRIO'
                WHEN consultadebitoitem.tipocadastro = 9 THEN 'AVULSO'
                ELSE '-'
            END as descricaoTipoCadastro,
            pessoa.nome,
            pessoa.cnpj_cpf as cpfCnpj,
            cp.telefoneresidencial,
            cp.telefonecomercial,
            cp.telefonefax,
            cp.telefonecelular,
            cp.email,
            """;

    /**
     * This is the contact-only projection with no cadastro columns, so one result row stands for
     * one pessoa and its contact. The cp.* columns come from JOIN_CADASTRO, which every
     * configuration using this fragment pairs with it.
     */
    private static final String SELECT_CONTRIBUINTE = """
            consultadebitoitem.pessoa,
            pessoa.nome,
            pessoa.cnpj_cpf as cpfCnpj,
            cp.telefoneresidencial,
            cp.telefonecomercial,
            cp.telefonefax,
            cp.telefonecelular,
            cp.email,
            """;
    /**
     * The CASE branches depend on tipocadastro. For example, tipocadastro 1 reads setor, quadra
     * and lote from the imobiliário joins, and 3 reads setor and lote from the rural joins but
     * still yields 'Não Possui' for quadra. Any other value, such as 2, yields 'Não Possui' in all
     * three columns. No cp columns are read, so JOIN_RESUMIDO needs no contact join.
     */
    private static final String SELECT_RESUMIDO = """
            consultadebitoitem.tipocadastro,
            consultadebitoitem.cadastrogeral,
            consultadebitoitem.pessoa,
            pessoa.nome,
            pessoa.cnpj_cpf as cpfCnpj,
            CASE
                WHEN consultadebitoitem.tipocadastro = 1 THEN setorimobiliario.setor
                WHEN consultadebitoitem.tipocadastro = 3 THEN setorrural.setor
                ELSE 'Não Possui'
            END as setor,
            CASE
                WHEN consultadebitoitem.tipocadastro = 1 THEN imobiliario.quadra_inscricaocadastral
                ELSE 'Não Possui'
            END as quadra,
            CASE
                WHEN consultadebitoitem.tipocadastro = 1 THEN imobiliario.lote_inscricaocadastral
                WHEN consultadebitoitem.tipocadastro = 3 THEN rural.lote
                ELSE 'Não Possui'
            END as lote,
            """;
    /**
     * The dpr.subdivida and dpr.parcela columns come from the LEFT JOIN in JOIN_DETALHADO, so they
     * are NULL when no tribdebitoparcelareceita row matches. Situacaolegal is returned both raw
     * and as text: 0, 1 and 2 get a label, and any other value, including NULL, falls to '-'.
     */
    private static final String SELECT_DETALHADO = """
            consultadebitoitem.tipocadastro,
            consultadebitoitem.cadastrogeral,
            consultadebitoitem.pessoa,
            pessoa.nome,
            pessoa.cnpj_cpf as cpfCnpj,
            consultadebitoitem.exercicio,
            consultadebitoitem.divida,
            dpr.subdivida,
            dpr.parcela,
            divida.descricao as descricaoDivida,
            CASE
                WHEN consultadebitoitem.tipocadastro = 1 THEN 'IMOBILIÁRIO'
                WHEN consultadebitoitem.tipocadastro = 2 THEN 'MOBILIÁRIO'
                WHEN consultadebitoitem.tipocadastro = 3 THEN 'RURAL'
                WHEN consultadebitoitem.tipocadastro = 4 THEN 'CEMITÉRIO'
                WHEN consultadebitoitem.tipocadastro = 9 THEN 'AVULSO'
                ELSE '-'
            END as descricaoTipoCadastro,
            consultadebitoitem.situacaolegal,
            CASE
                WHEN consultadebitoitem.situacaolegal = 0 THEN 'No Exercício'
                WHEN consultadebitoitem.situacaolegal = 1 THEN 'Em Dívida Ativa'
                WHEN consultadebitoitem.situacaolegal = 2 THEN 'Em Juízo'
                ELSE '-'
            END as descricaoSituacaoLegal,
            """;
    /**
     * Grouping is per exercise and dívida only, so pessoa and cadastro columns are absent. The
     * divida alias must come from the enclosing query, since the paired join is empty.
     */
    private static final String SELECT_ANO_DIVIDA = """
            consultadebitoitem.exercicio,
            consultadebitoitem.divida,
            divida.descricao as descricaoDivida,
            """;
    /**
     * The tipoTributo alias is read here but joined by no fragment in this class. Both the raw
     * situacaolegal and its CASE label are returned, and the label maps 0, 1 and 2, with '-' for
     * anything else.
     */
    private static final String SELECT_SITUACAO_LEGAL_TIPO_TRIBUTO = """
            consultadebitoitem.tipotributo,
            tipoTributo.descricao as descricaoTipoTributo,
            consultadebitoitem.situacaolegal,
            CASE
                WHEN consultadebitoitem.situacaolegal = 0 THEN 'No Exercício'
                WHEN consultadebitoitem.situacaolegal = 1 THEN 'Em Dívida Ativa'
                WHEN consultadebitoitem.situacaolegal = 2 THEN 'Em Juízo'
                ELSE '-'
            END as descricaoSituacaoLegal,
            """;

    /**
     * The match needs both the contact sequence and the pessoa key. A pessoa without a matching
     * contact row keeps its debit rows, with all cp columns NULL. The pessoa alias must already be
     * joined before this text.
     */
    private static final String JOIN_CADASTRO = """
            LEFT JOIN contatopessoa cp
                ON cp.sequencia = pessoa.sequenciacontato
                AND cp.pessoa = pessoa.pessoa
            """;
    /**
     * The LEFT JOINs keep debit items that have no imobiliário or rural cadastro. In that case the
     * joined columns come back NULL.
     */
    private static final String JOIN_RESUMIDO = """
            LEFT JOIN tribcadastroimobiliario imobiliario
                ON consultadebitoitem.tipocadastro = imobiliario.tipocadastro
                AND consultadebitoitem.cadastrogeral = imobiliario.cadastrogeral
            LEFT JOIN tribsetor setorimobiliario
                ON imobiliario.tribsetor_idkey = setorimobiliario.idkey
            LEFT JOIN tribcadastrorural rural
                ON consultadebitoitem.tipocadastro = rural.tipocadastro
                AND consultadebitoitem.cadastrogeral = rural.cadastrogeral
            LEFT JOIN tribsetor setorrural
                ON rural.tribsetor_idkey = setorrural.idkey
            """;
    /**
     * The cp join is repeated here, so the detailed select can still group by contact columns. The
     * dpr join links each debit item to its parcel/receita row through iddebitotributo.
     */
    private static final String JOIN_DETALHADO = """
            LEFT JOIN contatopessoa cp
                ON cp.sequencia = pessoa.sequenciacontato
                AND cp.pessoa = pessoa.pessoa
            LEFT JOIN tribdebitoparcelareceita dpr
                ON dpr.iddebitoparcelareceita = consultadebitoitem.iddebitotributo
            """;

    /**
     * The derived descricaoTipoCadastro is not listed because its CASE depends only on
     * tipocadastro, which is grouped.
     */
    private static final String GROUP_BY_CADASTRO = """
            GROUP BY
                consultadebitoitem.tipocadastro,
                consultadebitoitem.cadastrogeral,
                pessoa.nome,
                pessoa.cnpj_cpf,
                consultadebitoitem.pessoa,
                cp.telefoneresidencial,
                cp.telefonecomercial,
                cp.telefonefax,
                cp.telefonecelular,
                cp.email
            """;
    /**
     * This must list every column of SELECT_CONTRIBUINTE. Grouping by consultadebitoitem.pessoa
     * together with the contact columns gives one row per pessoa and contact combination.
     */
    private static final String GROUP_BY_CONTRIBUINTE = """
            GROUP BY
                pessoa.nome,
                pessoa.cnpj_cpf,
                consultadebitoitem.pessoa,
                cp.telefoneresidencial,
                cp.telefonecomercial,
                cp.telefonefax,
                cp.telefonecelular,
                cp.email
            """;
    /**
     * Both setor columns are grouped separately, not the CASE result. Each CASE output is a
     * function of tipocadastro and these raw columns, so the database accepts the select as
     * grouped.
     */
    private static final String GROUP_BY_RESUMIDO = """
            GROUP BY
                consultadebitoitem.tipocadastro,
                consultadebitoitem.cadastrogeral,
                pessoa.nome,
                pessoa.cnpj_cpf,
                consultadebitoitem.pessoa,
                setorimobiliario.setor,
                setorrural.setor,
                imobiliario.quadra_inscricaocadastral,
                imobiliario.lote_inscricaocadastral,
                rural.lote
            """;
    /**
     * The derived descricaoDivida and descricaoSituacaoLegal are covered by divida.descricao and
     * consultadebitoitem.situacaolegal. Exercise, divida, subdivida and parcela make the groups as
     * fine as single parcels.
     */
    private static final String GROUP_BY_DETALHADO = """
            GROUP BY
                consultadebitoitem.exercicio,
                consultadebitoitem.tipocadastro,
                consultadebitoitem.cadastrogeral,
                consultadebitoitem.divida,
                dpr.subdivida,
                dpr.parcela,
                divida.descricao,
                consultadebitoitem.situacaolegal,
                pessoa.nome,
                pessoa.cnpj_cpf,
                consultadebitoitem.pessoa,
                cp.telefoneresidencial,
                cp.telefonecomercial,
                cp.telefonefax,
                cp.telefonecelular,
                cp.email
            """;
    /**
     * No trailing comma or ORDER-specific text appears here, because getOrderBy rewrites this same
     * string.
     */
    private static final String GROUP_BY_ANO_DIVIDA = """
            GROUP BY
                consultadebitoitem.exercicio,
                consultadebitoitem.divida,
                divida.descricao
            """;
    /**
     * Includes tipoTributo.descricao because the select returns it under the descricaoTipoTributo
     * alias.
     */
    private static final String GROUP_BY_SITUACAO_LEGAL_TIPO_TRIBUTO = """
            GROUP BY
                consultadebitoitem.situacaolegal,
                tipoTributo.descricao,
                consultadebitoitem.tipotributo
            """;

    /**
     * Returns the select fragment for the grouping. It ends with a trailing comma and expects
     * further columns after it.
     */
    public static String getConsultaGeradaSelect(ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        // Every public generated-query getter does the same name lookup and then reads one
        // component of the stored record.
        return getConsultaGeradaSqlConfiguration(tipoAgrupamento).getFragments().select();
    }

    /**
     * For ANO_DIVIDA this returns an empty string, so the caller's concatenation adds no join
     * text.
     */
    public static String getConsultaGeradaJoin(ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        return getConsultaGeradaSqlConfiguration(tipoAgrupamento).getFragments().join();
    }

    /**
     * The returned text starts with the GROUP BY keyword and has no trailing comma, so it can
     * follow a WHERE clause directly.
     */
    public static String getConsultaGeradaGroupBy(ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        return getConsultaGeradaSqlConfiguration(tipoAgrupamento).getFragments().groupBy();
    }

    /**
     * Built from the group-by fragment, so it always sorts by the grouping columns.
     */
    public static String getConsultaGeradaOrderBy(ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        return getConsultaGeradaSqlConfiguration(tipoAgrupamento).getFragments().getOrderBy();
    }

    /**
     * The switch has no default, so adding a ConsultaDebitoTipoAgrupamento constant requires a
     * branch here, in getConsultaCteWhere and in getConsultaGroupBy. The column list of each
     * branch must match getConsultaGroupBy for the same case, and getConsultaCteWhere compares
     * against it by column name.
     */
    public static String getConsultaCteSelect(ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        // A switch expression over an enum with no default must cover every constant, or
        // compilation fails. A null argument throws NullPointerException when the switch runs.
        return switch (tipoAgrupamento) {
            // The CTE family uses its own aliases (TD, P, CP), not the consultadebitoitem and
            // pessoa names of the generated-query fragments.
            case CADASTRO -> """
                    SELECT
                        TD.tipocadastro,
                        TD.cadastrogeral,
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        CP.telefoneresidencial,
                        CP.telefonecomercial,
                        CP.telefonefax,
                        CP.telefonecelular,
                        CP.email
                    """;
            case CONTRIBUINTE -> """
                    SELECT
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        CP.telefoneresidencial,
                        CP.telefonecomercial,
                        CP.telefonefax,
                        CP.telefonecelular,
                        CP.email
                    """;
            // Both setor columns are renamed because two output columns named setor would be
            // ambiguous in the CTE. The RESUMIDO where clause does not compare them anyway.
            case RESUMIDO -> """
                    SELECT
                        TD.tipocadastro,
                        TD.cadastrogeral,
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        SETORIMOBILIARIO.setor as setorimobiliario,
                        SETORRURAL.setor as setorrural,
                        TCI.quadra_inscricaocadastral,
                        TCI.lote_inscricaocadastral,
                        TCR.lote
                    """;
            // This case reads the parcel and receita data through TDPR and RECEITA, not TD.
            // Guiarecolhimento stands where the generated-query fragments use divida.
            case DETALHADO -> """
                    SELECT 
                        TDPR.exercicio,
                        TDPR.tipocadastro,
                        TDPR.cadastrogeral,
                        TDPR.guiarecolhimento,
                        TDPR.subdivida,
                        TDPR.parcela,
                        RECEITA.descricao,
                        TDP.situacaolegal,
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        CP.telefoneresidencial,
                        CP.telefonecomercial,
                        CP.telefonefax,
                        CP.telefonecelular,
                        CP.email
                    """;
            // The CTE output names are exercicio, guiarecolhimento and descricao, the names the
            // ANO_DIVIDA where clause compares.
            case ANO_DIVIDA -> """
                    SELECT
                        TD.exercicio,
                        TD.guiarecolhimento,
                        RECEITA.descricao
                    """;
            // Tiporeceita and descricao come from the RECEITATIPO alias. Situacaolegal comes from
            // TDP.
            case SITUACAO_LEGAL_TIPO_TRIBUTO -> """
                    SELECT
                        TDP.situacaolegal,
                        RECEITATIPO.descricao,
                        RECEITATIPO.tiporeceita
                    """;
            // Its text is identical to the CONTRIBUINTE branch, so the two groupings produce the
            // same CTE columns.
            case SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA -> """
                    SELECT
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        CP.telefoneresidencial,
                        CP.telefonecomercial,
                        CP.telefonefax,
                        CP.telefonecelular,
                        CP.email
                    """;
        };
    }

    /**
     * Every predicate uses "=", so a CTE row whose nome, cnpj_cpf or any other compared column is
     * NULL never matches. Such rows drop out of the result. Each CTE.* name must be an output
     * column name of getConsultaCteSelect for the same case.
     */
    public static String getConsultaCteWhere(ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        // Each branch starts with WHERE, so it must be the first filter after the FROM clause it
        // follows. TD, TDPR, TDP, RECEITA, RECEITATIPO and P must be in scope there.
        return switch (tipoAgrupamento) {
            case CADASTRO -> """
                    WHERE CTE.tipocadastro = TD.tipocadastro
                        AND CTE.cadastrogeral = TD.cadastrogeral
                        AND CTE.nome = P.nome
                        AND CTE.cnpj_cpf = P.cnpj_cpf
                        AND CTE.pessoa = P.pessoa
                    """;
            // Contact columns are selected but not compared, so each pessoa row matches its CTE
            // row whatever its contact values are.
            case CONTRIBUINTE -> """
                    WHERE CTE.nome = P.nome
                        AND CTE.cnpj_cpf = P.cnpj_cpf
                        AND CTE.pessoa = P.pessoa
                    """;
            // The RESUMIDO match ignores the setor, quadra and lote columns, so rows that share
            // cadastro and pessoa but differ in those values all match the same CTE row.
            case RESUMIDO -> """
                    WHERE CTE.tipocadastro = TD.tipocadastro
                        AND CTE.cadastrogeral = TD.cadastrogeral
                        AND CTE.nome = P.nome
                        AND CTE.cnpj_cpf = P.cnpj_cpf
                        AND CTE.pessoa = P.pessoa
                    """;
            // Eleven columns are compared: every non-contact column of the DETALHADO CTE select.
            // The CP contact columns are not compared.
            case DETALHADO -> """
                    WHERE CTE.exercicio = TDPR.exercicio
                        AND CTE.tipocadastro = TDPR.tipocadastro
                        AND CTE.cadastrogeral = TDPR.cadastrogeral
                        AND CTE.guiarecolhimento = TDPR.guiarecolhimento
                        AND CTE.subdivida = TDPR.subdivida
                        AND CTE.parcela = TDPR.parcela
                        AND CTE.descricao = RECEITA.descricao
                        AND CTE.situacaolegal = TDP.situacaolegal
                        AND CTE.nome = P.nome
                        AND CTE.cnpj_cpf = P.cnpj_cpf
                        AND CTE.pessoa = P.pessoa
                    """;
            // Only the three CTE columns of this case are compared, so every row sharing exercise,
            // guia and receita description matches.
            case ANO_DIVIDA -> """
                    WHERE CTE.exercicio = TD.exercicio
                        AND CTE.guiarecolhimento = TD.guiarecolhimento
                        AND CTE.descricao = RECEITA.descricao
                    """;
            // CTE.descricao here is RECEITATIPO.descricao, because that is the output name of the
            // select for this case.
            case SITUACAO_LEGAL_TIPO_TRIBUTO -> """
                    WHERE CTE.situacaolegal = TDP.situacaolegal
                        AND CTE.descricao = RECEITATIPO.descricao
                        AND CTE.tiporeceita = RECEITATIPO.tiporeceita
                    """;
            // Same predicate as CONTRIBUINTE, matching its identical select.
            case SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA -> """
                    WHERE CTE.nome = P.nome
                        AND CTE.cnpj_cpf = P.cnpj_cpf
                        AND CTE.pessoa = P.pessoa
                    """;
        };
    }

    /**
     * Each branch must group by exactly the non-aggregated columns that getConsultaCteSelect lists
     * for the same case.
     */
    public static String getConsultaGroupBy(ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        // These clauses use the original qualified columns, not the CTE output aliases such as
        // setorimobiliario, because GROUP BY runs inside the CTE body.
        return switch (tipoAgrupamento) {
            case CADASTRO -> """
                    GROUP BY
                        TD.tipocadastro,
                        TD.cadastrogeral,
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        CP.telefoneresidencial,
                        CP.telefonecomercial,
                        CP.telefonefax,
                        CP.telefonecelular,
                        CP.email
                    """;
            case CONTRIBUINTE -> """
                    GROUP BY
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        CP.telefoneresidencial,
                        CP.telefonecomercial,
                        CP.telefonefax,
                        CP.telefonecelular,
                        CP.email
                    """;
            // Both SETOR columns are listed under their qualified names. A cadastro with differing
            // setor, quadra or lote values yields separate CTE rows.
            case RESUMIDO -> """
                    GROUP BY
                        TD.tipocadastro,
                        TD.cadastrogeral,
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        SETORIMOBILIARIO.setor,
                        SETORRURAL.setor,
                        TCI.quadra_inscricaocadastral,
                        TCI.lote_inscricaocadastral,
                        TCR.lote
                    """;
            // The list matches the DETALHADO CTE select column for column, in the same order.
            case DETALHADO -> """
                    GROUP BY
                        TDPR.exercicio,
                        TDPR.tipocadastro,
                        TDPR.cadastrogeral,
                        TDPR.guiarecolhimento,
                        TDPR.subdivida,
                        TDPR.parcela,
                        RECEITA.descricao,
                        TDP.situacaolegal,
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        CP.telefoneresidencial,
                        CP.telefonecomercial,
                        CP.telefonefax,
                        CP.telefonecelular,
                        CP.email
                    """;
            // Three columns, mirroring the ANO_DIVIDA CTE select.
            case ANO_DIVIDA -> """
                    GROUP BY
                        TD.exercicio,
                        TD.guiarecolhimento,
                        RECEITA.descricao
                    """;
            // Groups by the raw tiporeceita as well as its description, so two receita types with
            // the same description stay separate.
            case SITUACAO_LEGAL_TIPO_TRIBUTO -> """
                    GROUP BY
                        TDP.situacaolegal,
                        RECEITATIPO.descricao,
                        RECEITATIPO.tiporeceita
                    """;
            // Identical to the CONTRIBUINTE group-by, consistent with its select.
            case SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA -> """
                    GROUP BY
                        P.nome,
                        P.cnpj_cpf,
                        P.pessoa,
                        CP.telefoneresidencial,
                        CP.telefonecomercial,
                        CP.telefonefax,
                        CP.telefonecelular,
                        CP.email
                    """;
        };
    }

    /**
     * Each constant pairs a select, join and group-by fragment that must agree. Every
     * non-aggregated column in the select needs a matching GROUP BY entry, and every alias it
     * reads needs a join. CONTRIBUINTE, SITUACAO_LEGAL_TIPO_TRIBUTO and
     * SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA reuse the cadastro join for the cp contact
     * columns.
     */
    private enum SqlConsultaGeradaConfiguration {

        /**
         * Constant names must equal ConsultaDebitoTipoAgrupamento names, since
         * getConsultaGeradaSqlConfiguration resolves them with valueOf.
         */
        CADASTRO(SELECT_CADASTRO, JOIN_CADASTRO, GROUP_BY_CADASTRO),
        /**
         * Same join as CADASTRO, because SELECT_CONTRIBUINTE also reads the cp contact columns.
         */
        CONTRIBUINTE(SELECT_CONTRIBUINTE, JOIN_CADASTRO, GROUP_BY_CONTRIBUINTE),
        RESUMIDO(SELECT_RESUMIDO, JOIN_RESUMIDO, GROUP_BY_RESUMIDO),
        /**
         * Only DETALHADO uses JOIN_DETALHADO, the single join that provides the dpr alias.
         */
        DETALHADO(SELECT_DETALHADO, JOIN_DETALHADO, GROUP_BY_DETALHADO),
        /**
         * The empty join means every alias read by SELECT_ANO_DIVIDA must already be present in
         * the enclosing query.
         */
        ANO_DIVIDA(SELECT_ANO_DIVIDA, "", GROUP_BY_ANO_DIVIDA),
        /**
         * SELECT_SITUACAO_LEGAL_TIPO_TRIBUTO reads no cp column, but the cadastro join is still
         * appended.
         */
        SITUACAO_LEGAL_TIPO_TRIBUTO(SELECT_SITUACAO_LEGAL_TIPO_TRIBUTO, JOIN_CADASTRO, GROUP_BY_SITUACAO_LEGAL_TIPO_TRIBUTO),
        /**
         * Shares all three fragments with CONTRIBUINTE, so both groupings generate identical SQL
         * text.
         */
        SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA(SELECT_CONTRIBUINTE, JOIN_CADASTRO, GROUP_BY_CONTRIBUINTE),
        ;

        /**
         * Lombok generates getFragments(), which the public getters call.
         */
        @Getter
        private final SqlConsultaGeradaFragments fragments;

        /**
         * Each constant builds its record once, when the enum class is initialized. Later lookups
         * return that same instance.
         */
        SqlConsultaGeradaConfiguration(String select, String join, String groupBy) {
            this.fragments = new SqlConsultaGeradaFragments(select, join, groupBy);
        }

    }

    /**
     * The record's accessors select(), join() and groupBy() return the stored strings unchanged.
     */
    private record SqlConsultaGeradaFragments(String select, String join, String groupBy) {

        /**
         * The ORDER BY reuses the grouping columns in the same order, so reordering a GROUP_BY_*
         * constant also changes the sort. For ANO_DIVIDA this yields "ORDER BY exercicio, divida,
         * descricao" under the consultadebitoitem and divida aliases. The replace changes every
         * occurrence, so the text "GROUP BY" must not appear anywhere else in a fragment.
         */
        public String getOrderBy() {
            // String.replace matches literal text, not a regex, and keeps the newlines and
            // indentation of the group-by text.
            return groupBy.replace("GROUP BY", "ORDER BY");
        }
    }

    /**
     * The lookup is by constant name, so every ConsultaDebitoTipoAgrupamento constant needs an
     * SqlConsultaGeradaConfiguration constant with exactly the same name. Otherwise valueOf throws
     * IllegalArgumentException at call time, not at compile time. A null tipoAgrupamento throws
     * NullPointerException from name().
     */
    private static SqlConsultaGeradaConfiguration getConsultaGeradaSqlConfiguration(ConsultaDebitoTipoAgrupamento tipoAgrupamento) {
        return SqlConsultaGeradaConfiguration.valueOf(tipoAgrupamento.name());
    }

}
