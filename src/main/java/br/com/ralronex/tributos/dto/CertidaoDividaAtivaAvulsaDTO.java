/*
 * Holds input for a standalone certificate request; Lombok @Data generates accessors, equals,
 * hashCode and toString, while Bean Validation requires anoCertidao and tipo.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.TipoGeracaoCertidaoAvulsaEnum;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class CertidaoDividaAtivaAvulsaDTO {

    private LocalDate dataReferencia;
    private Long numeroCertidao;
    @NotNull(message = "O ano da certidão é obrigatório.")
    private Long anoCertidao;
    @NotNull(message = "O tipo da geração é obrigatório.")
    private TipoGeracaoCertidaoAvulsaEnum tipo;
    /**
     * Starts as an empty list, so callers can add debts without a null check.
     */
    private List<DebitoDividaAtivaAvulsaDTO> debitos = new ArrayList<>();
    /**
     * A null observacao passes this check; only length is limited.
     */
    @Size(max = 2000, message = "A observação não pode passar de 2000 caracteres.")
    private String observacao;
    private Long idFundamentoLegalCda;

}
