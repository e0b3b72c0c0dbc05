/*
 * Carries the fields of a debt-generation request, serialized by Jackson with a fixed ClassName
 * marker and string-formatted dates. Lombok @Data supplies the accessors. The only hand-written
 * logic classifies the debt as ITBI by whether idImobiliarioItbi is set.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class GerarDebitoRequestDTO {

    /**
     * Written under the capitalized JSON key ClassName, and holds TDebitoJson unless a setter or
     * deserialized input replaces it.
     */
    @JsonProperty("ClassName")
    private String className = "TDebitoJson";

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long guiaRecolhimento;

    private Long subDivida;

    private String receita;

    private Long cnpjCpf;

    /**
     * Serialized and parsed as a yyyy-MM-dd string rather than a numeric array or timestamp;
     * dataVencimento below uses the same format.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate dataLancamento;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate dataVencimento;

    /**
     * BigDecimal keeps these monetary amounts exact, avoiding binary floating-point rounding.
     */
    private BigDecimal valorPrincipal;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;

    private BigDecimal valorIsencao;

    private String observacaoIsencao;

    private String telaOrigemDebito;

    private String receitaLista;

    private Integer solicitacaoAlvara;

    private String observacao;

    private Integer situacaoParcela;

    private String usuario;

    private Long idImobiliarioItbi;

    /**
     * Whether the generated debt is constituted (ITBI online passes the caller's choice on).
     */
    private Boolean constituiDebito;

    /**
     * Observation lines to record on the debt, one per line (a requerimento's observations).
     */
    private List<String> observacoes;

    /**
     * True exactly when idImobiliarioItbi is non-null; with default Jackson settings this
     * is-getter is also serialized as a debitoItbi property.
     */
    public boolean isDebitoItbi() {
        return idImobiliarioItbi != null;
    }
}
