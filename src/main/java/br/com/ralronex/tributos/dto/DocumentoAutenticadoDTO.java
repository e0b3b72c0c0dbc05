/*
 * Plain data holder for a document's fields plus a group of installment-agreement fields. Lombok's
 * @Data generates its getters, setters, equals, hashCode and toString, so it has no logic of its
 * own.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DocumentoAutenticadoDTO {
    private Long exercicio;
    private String descricao;
    private String documento;
    private Long tipoDocumento;
    private String cnpjCpf;
    private LocalDate dataEmissao;
    private LocalDate dataValidade;
    private String finalidade;
    private String outraFinalidade;
    private String requerente;
    private String cpfRequerente;
    private String tipoPessoaRequerente;
    private String subTipo;
    /**
     * Boxed Boolean, so it stays null until set; code that reads it must tell null apart from
     * false.
     */
    private Boolean impressaoWeb;
    private String codigoBarras;
    /**
     * Starts at BigDecimal.ZERO rather than null, so a new instance reports zero until a setter
     * replaces it. A setter can still assign null.
     */
    private BigDecimal valorBloqueto = BigDecimal.ZERO;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String descricaoSituacao;

    // Propriedades de parcelamento
    private Long numeroContrato;
    private Long anoContrato;
    private Long parcelas;
    private LocalDate dataEntrada;
    private LocalDate dataParcelamento;
    private BigDecimal valorEntrada;
    private String descricaoParametro;
    private BigDecimal valorTotalParcelamento;
    private String urlDocumento;
    private Long idParcelamento;
    /**
     * Also a boxed Boolean that is left null when never set.
     */
    private Boolean pago;
}
