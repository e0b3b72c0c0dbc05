/*
 * Carries the data of one payment slip: identifiers, dates, amounts with a discount breakdown,
 * five text segments, printing and validation strings and a nested cadastro. Lombok generates the
 * accessors, equals and hashCode, and the hand-written getters replace the generated ones so the
 * segments never return null and the typeable line is rebuilt from them.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode
@Data
public class BloquetoDTO {

    private Long id;

    private Long entidade;

    private Long exercicioBloqueto;

    private Long bloqueto;

    private String codigoBarras;

    private LocalDate dataEmissao;

    private LocalDate dataVencimento;

    /**
     * Amounts start at zero rather than null, so a new instance reports zero values.
     */
    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;

    private BigDecimal valorDescontoJuros = BigDecimal.ZERO;

    private BigDecimal valorDescontoMulta = BigDecimal.ZERO;

    private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;

    private String campo1;

    private String campo2;

    private String campo3;

    private String campo4;

    private String campo5;

    private String urlImpressao;

    private String codigoValidacao;

    private BigDecimal valorAPagar = BigDecimal.ZERO;

    private String nossoNumero;

    private String instrucao;

    private String linhaDigitavel;

    private String textoQrCode;

    private CadastroGeralDTO cadastro;

    private Long codigoModeloBoletoSemRegistro = 0L;

    /**
     * Returns an empty string for an unset segment, which keeps the concat chain in
     * getLinhaDigitavel from receiving null.
     */
    public String getCampo1 (){
        return Optional.ofNullable(this.campo1).orElse("");
    }

    public String getCampo2 (){
        return Optional.ofNullable(this.campo2).orElse("");
    }

    public String getCampo3 (){
        return Optional.ofNullable(this.campo3).orElse("");
    }

    public String getCampo4 (){
        return Optional.ofNullable(this.campo4).orElse("");
    }

    public String getCampo5 (){
        return Optional.ofNullable(this.campo5).orElse("");
    }

    /**
     * Rebuilds and stores the field on every call, overwriting anything set through the setter;
     * segments "A", null, "B", null, null yield "AB".
     */
    public String getLinhaDigitavel() {
        this.linhaDigitavel = this.getCampo1()
                .concat(this.getCampo2())
                .concat(this.getCampo3())
                .concat(this.getCampo4())
                .concat(this.getCampo5());
        return this.linhaDigitavel;
    }

    /**
     * Calls set on the nested cadastro only when one is present, and returns this so the call can
     * be chained.
     */
    public BloquetoDTO setCadastroPessoaDTO(){
        Optional.ofNullable(getCadastro()).ifPresent(CadastroGeralDTO::set);
        return this;
    }
}
