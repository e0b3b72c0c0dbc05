/*
 * Carries one installment agreement as a mutable bean, holding the contract's scalar data plus
 * lists of original debts, new debts, installments and reversals; Lombok generates the accessors,
 * equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ParcelamentoDTO {
    private Long id;
    private Long entidade;
    private String tipo;
    private String tipoDescricao;
    private Long anoContrato;
    private Long numeroContrato;
    private LocalDate dataParcelamento;
    private LocalDate dataInclusao;
    private LocalDate dataEntrada;
    private Long numeroParcela;
    private String observacao;
    /**
     * Starts at zero so an agreement without a down payment reads as zero rather than null.
     */
    private BigDecimal valorEntrada = BigDecimal.ZERO;
    private String usuario;
    private Long anoProcessoPrazo;
    private Long numeroProcessoPrazo;
    private Long idParametroParcelamento;
    private String descricaoParametroParcelamento;
    private Boolean estornado;
    private RequerenteDTO requerente;
    private Boolean conversao;
    private Long situacaoId;
    private String situacaoDescricao;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String urlContrato;
    private Long contribuinte;
    private Boolean porContribuinte;

    /**
     * Each list starts empty, so callers can add to it without null checks, though a setter can
     * still replace it with null.
     */
    private List<ParcelamentoDebitoDTO> debitosOrigem = new ArrayList<>();
    private List<ParcelamentoDebitoDTO> debitosNovos = new ArrayList<>();
    private List<ParcelamentoDebitoParcelasDTO> parcelas = new ArrayList<>();
    private List<EstornoParcelamentoRowDTO> estornos = new ArrayList<>();
}
