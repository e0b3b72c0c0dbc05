/*
 * Describes a field available to a calculation and turns it into an upper-cased SQL select
 * expression. generateSelect chooses between a plain table-qualified column and, when
 * idCampoDinamico is set, a parenthesized subquery. That subquery is assembled from the select,
 * from and where builders, which read tipo, tabela, origem and idCampoDinamico. Each constructor
 * fills a different subset of fields, and origem is derived from a FuncionalidadeCampo through the
 * nested enum. Lombok supplies the accessors, equals and hashCode.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import java.util.Objects;

import lombok.Data;

@Data
public class CampoDetalheDTO {

    private String nome;

    private String descricao;

    private OrigemCampoDetalhe origem;

    private TipoCampo tipo;

    private String tabela;

    private String aliasCampo;

    private Long idCampoDinamico;

    private Boolean armazenaResultadoCalculo;

    /**
     * Leaves tabela, aliasCampo and idCampoDinamico null, so generateSelect takes the plain column
     * path.
     */
    public CampoDetalheDTO(String nome,
                           String descricao,
                           FuncionalidadeCampo funcionalidade,
                           TipoCampo tipo,
                           Boolean armazenaResultadoCalculo) {

        this.nome = nome;
        this.descricao = descricao;
        this.origem = OrigemCampoDetalhe.from(funcionalidade);
        this.tipo = tipo;
        this.armazenaResultadoCalculo = armazenaResultadoCalculo;
    }

    public CampoDetalheDTO(String nome, String descricao, OrigemCampoDetalhe origem, TipoCampo tipo) {
        this.nome = nome;
        this.descricao = descricao;
        this.origem = origem;
        this.tipo = tipo;
    }

    /**
     * Used for ordinary table columns: origem stays null and the alias is the field name itself.
     */
    public CampoDetalheDTO(String nome, String descricao, TipoCampo tipo, String tabela) {
        this.nome = nome;
        this.descricao = descricao;
        this.tipo = tipo;
        this.tabela = tabela;
        this.aliasCampo = nome;

    }

    /**
     * Sets idCampoDinamico, so generateSelect builds the subquery; tabela comes from the
     * functionality's answer table, and funcionalidade must not be null.
     */
    public CampoDetalheDTO(String identificador,
                           String descricao,
                           FuncionalidadeCampo funcionalidade,
                           TipoCampo tipo,
                           Long idCampoDinamico,
                           Boolean armazenaResultadoCalculo) {

        this.nome = identificador;
        this.descricao = descricao;
        this.origem = OrigemCampoDetalhe.from(funcionalidade);
        this.tipo = tipo;
        this.tabela = funcionalidade.getTabelaResposta();
        this.aliasCampo = identificador;
        this.idCampoDinamico = idCampoDinamico;
        this.armazenaResultadoCalculo = armazenaResultadoCalculo;
    }

    public CampoDetalheDTO() {
    }

    /**
     * Example: with tabela r, nome area and no id, the result is R.AREA; with id 7, tipo INTEIRO
     * and origem CADASTRO, it is (SELECT CAST(R.VALOR AS NUMERIC(10)) FROM R R WHERE R.REFERENCIA
     * = TRIBCADASTROGERAL.IDKEY AND R.IDCAMPO = 7).
     */
    public String generateSelect() {

        if (Objects.nonNull(idCampoDinamico)) {
            return generateSelectCampoTabelaDinamica().toUpperCase();
        }

        return generateSelectCampoTabela().toUpperCase();
    }

    private String generateSelectCampoTabela() {
        return String.format("%s.%s", tabela, nome);
    }

    private String generateSelectCampoTabelaDinamica() {
        return String.format("(%s)", generateSelectCampoDinamico());
    }

    /**
     * Public, and unlike generateSelect it adds no parentheses and keeps the original case, so
     * callers get the raw statement to embed.
     */
    public String generateSelectCampoDinamico() {
        return String.format("%s %s %s",
                generateSelectStatement(),
                generateFromStatement(),
                generateWhereStatement());
    }

    /**
     * Casts the stored text VALOR column according to the field type. A null or unlisted tipo
     * falls through to the upper-cased text value, and multiple choice reads the code from the
     * joined ALTERNATIVA row.
     */
    private String generateSelectStatement() {

        if (TipoCampo.INTEIRO.equals(getTipo())) {
            return String.format("SELECT CAST(%s.VALOR as NUMERIC(10))", getTabela());
        } else if (TipoCampo.DECIMAL.equals(getTipo())) {
            return String.format("SELECT CAST(%s.VALOR as NUMERIC(15,2))", getTabela());
        } else if (TipoCampo.DATA.equals(getTipo())) {
            return String.format("SELECT TO_DATE(%s.VALOR, 'YYYY-MM-DD')", getTabela());
        } else if (TipoCampo.MULTIPLA_ESCOLHA.equals(getTipo())) {
            return "SELECT ALTERNATIVA.CODIGO";
        }

        return String.format("SELECT UPPER(%s.VALOR)", getTabela());
    }

    /**
     * The table is aliased with its own name so the select and where pieces can prefix columns
     * with getTabela().
     */
    private String generateFromStatement() {
        StringBuilder from = new StringBuilder();
        from.append(String.format("FROM %s %s", getTabela(), getTabela()));

        if (TipoCampo.MULTIPLA_ESCOLHA.equals(getTipo())) {
            from.append(String.format(" JOIN ALTERNATIVA ALTERNATIVA ON %s.IDALTERNATIVA = ALTERNATIVA.ID", getTabela()));
        }

        return from.toString();
    }

    /**
     * Returns an empty string when idCampoDinamico is null. Otherwise the origin decides which
     * outer-query key REFERENCIA is matched against, and each WHERE ends with a space that
     * separates it from the IDCAMPO condition.
     */
    private String generateWhereStatement() {
        StringBuilder where = new StringBuilder();

        if (Objects.nonNull(this.getIdCampoDinamico())) {
            if (OrigemCampoDetalhe.CADASTRO.equals(this.getOrigem())) {
                where.append(String.format("WHERE %s.REFERENCIA = TRIBCADASTROGERAL.IDKEY ", getTabela()));
            }

            if (OrigemCampoDetalhe.SEGMENTO.equals(this.getOrigem())) {
                where.append(String.format("WHERE %s.REFERENCIA = TRIBIMOBILIARIOSEGMENTO.IDKEY ", getTabela()));
            }

            if (OrigemCampoDetalhe.TESTADA.equals(this.getOrigem())) {
                where.append(String.format("WHERE %s.REFERENCIA = TRIBLOGRADOUROTESTADA.IDLOGRADOUROTESTADA ", getTabela()));
            }

            where.append(String.format("AND %s.IDCAMPO = %d", getTabela(), getIdCampoDinamico()));

        }

        return where.toString();
    }

    public enum OrigemCampoDetalhe {
        CADASTRO,
        SEGMENTO,
        TESTADA,
        TESTADA_GENERICA,
        ATIVIDADE,
        CNAE,
        SERVICO,
        PROJETO,
        PROJETOITEM;

        /**
         * TERRENO and MOBILIARIO both map to CADASTRO; any functionality not listed gives null, so
         * the remaining constants are never produced here.
         */
        public static OrigemCampoDetalhe from(FuncionalidadeCampo funcionalidadeCampo) {
            switch (funcionalidadeCampo) {
                case TERRENO:
                case MOBILIARIO:
                    return OrigemCampoDetalhe.CADASTRO;
                case SEGMENTO:
                    return OrigemCampoDetalhe.SEGMENTO;
                case LOGRADOURO:
                    return OrigemCampoDetalhe.TESTADA;
                default:
                    return null;
            }
        }
    }

}
