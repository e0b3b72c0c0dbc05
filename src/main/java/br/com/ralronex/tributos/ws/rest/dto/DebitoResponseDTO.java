/*
 * A data holder whose fields serialize to and from JSON under PascalCase keys; Lombok generates
 * getters, setters, equals, hashCode and toString, with equals, hashCode and toString also
 * covering the inherited fields. All three LocalDate fields use the same day-month-year text
 * format, and four fields start with fixed defaults.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Because callSuper is set, two instances with equal fields here but different inherited fields
 * are not equal.
 */
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper=true)
public class DebitoResponseDTO extends DebitoResponseGenericDTO {

    /**
     * The initializer runs at construction, so this value is kept whenever the field is never set.
     */
    @JsonProperty("ClassName")
    private String className = "TDebitosEmAbertosVO";
    
    @JsonProperty("DescricaoSituacao")
    private String descricaoSituacao;

    /**
     * Defaults true, as does marcado; proprio defaults false.
     */
    @JsonProperty("EmiteBloqueto")
    private Boolean emiteBloqueto = true;

    @JsonProperty("Parcela")
    private Integer parcela;
    
    @JsonProperty("Situacao")
    private String situacao;
    
    /**
     * Written as two-digit day, two-digit month and four-digit year joined by dashes, and read
     * back in that same shape.
     */
    @JsonProperty("Vencimento")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate vencimento;
    
    @JsonProperty("Marcado")
    private Boolean marcado = true;        
    
    @JsonProperty("IDParcelamento")
    private Integer idParcelamento;
    
    @JsonProperty("NumeroContrato")
    private Integer numeroContrato;
    
    @JsonProperty("AnoContrato")
    private Integer anoContrato;
    
    @JsonProperty("TipoContrato")
    private String tipoContrato;
    
    @JsonProperty("Proprio")
    private Boolean proprio = false;
    
    @JsonProperty("IDDebito")
    private Long idDebito;

    @JsonProperty("DataLancamento")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate dataLancamento;
    
    /**
     * The BigDecimal amounts have no defaults and stay null until set.
     */
    @JsonProperty("ValorJuros")
    private BigDecimal valorJuros;

    @JsonProperty("ValorMulta")
    private BigDecimal valorMulta;

    @JsonProperty("ValorCorrecao")
    private BigDecimal valorCorrecao;

    @JsonProperty("ValorPrincipal")
    private BigDecimal valorPrincipal;
        
    @JsonProperty("ValorDesconto")
    private BigDecimal valorDesconto;
            
    @JsonProperty("SituacaoLegal")
    private Integer situacaoLegal;
    
    @JsonProperty("PassivelRefis")
    private Boolean passivelRefis;
    
    @JsonProperty("DataNegativacao")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd-MM-yyyy")
    private LocalDate dataNegativacao;
    
    @JsonProperty("Negativacao")
    private Integer negativacao;
    
    @JsonProperty("NumeroControleNegativacao")
    private String numeroControleNegativacao;
    
    @JsonProperty("SituacaoNegativacao")
    private String situacaoNegativacao;

    // Both overloads are written by hand; Lombok skips setMarcado once any method of that name exists
    public void setMarcado(boolean marcado) {
        // The primitive overload autoboxes, so this path can never store null.
        this.marcado = marcado;
    }

    public void setMarcado(Boolean marcado) {
        // Unlike the primitive overload, this one accepts null.
        this.marcado = marcado;
    }

}
