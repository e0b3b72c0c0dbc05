/*
 * Holds one ControleEntregaDms payload. When a Bean Validation validator checks it, a null in any
 * of the six @NotNull fields yields that field's message, while the last six fields may stay null.
 * Lombok generates the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.controleentregadms;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ControleEntregaDmsDTO {

    @NotNull(message = "Número da DMS é obrigatório.")
    private Long idDms;

    @NotNull(message = "Mês Competência é obrigatório.")
    private Long mesCompetencia;

    @NotNull(message = "Ano Competência é obrigatório.")
    private Long anoCompetencia;

    @NotNull(message = "Cadastro Geral ISS é obrigatório.")
    private Long idCadastroGeralIss;

    /**
     * Only null is checked, so zero or a negative value passes validation.
     */
    @NotNull(message = "Valor DMS é obrigatório.")
    private BigDecimal valorDms;

    @NotNull(message = "Data Vencimento é obrigatório.")
    private LocalDate dataVencimento;

    private String usuarioEntrega;

    private Long guiaRecolhimento;

    private LocalDate dataEntrega;

    private String statusPagamento;

    private BigDecimal valorPago;

    private String cpfCnpj;
}
