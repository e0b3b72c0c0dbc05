/*
 * Carries a payment adjustment back to the caller: its header fields, its item and credit lists,
 * and its total credit and payment amounts, with accessors generated by Lombok's @Data.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class AcertoPagamentoResponseDTO {
    private Long acertoPgto;
    private LocalDateTime dataAcerto;
    private String usuario;
    private String observacao;
    private String nomePessoa;
    private Boolean estornado;
    private String origem;
    private String numeroProtocolo;
    @Length(max = 20)
    private String processoSei;

    /**
     * Both lists start empty, so a getter returns null only if a setter stored null.
     */
    private List<AcertoPagamentoItemDTO> itens = new ArrayList<>();
    private List<InformacaoCreditosResponseDTO> creditos = new ArrayList<>();

    private BigDecimal valorTotalCredito;
    private BigDecimal valorTotalPagamento;
}
