/*
 * Carries the input for a new payment adjustment: required entidade, exercicio and convenio keys,
 * optional batch data, and the boletos and credit payments involved. Lombok's @Data generates
 * accessors, equals, hashCode and toString, and the constraints apply only when bean validation is
 * run on an instance.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.pagamentocredito.PagamentoCreditoDTO;

import java.time.LocalDateTime;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class AcertoPagamentoNovoDTO {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long convenio;

    private Long lote;

    private LocalDateTime dataLote;

    private LocalDateTime dataMovimento;

    private LocalDateTime dataCredito;

    private Long numeroBaixa;

    private String situacaoLote;

    private String numeroProtocolo;

    @NotNull(message = "Campo obrigatório, necessário informar pelo menos um boleto.")
    @NotEmpty(message = "Necessário informar pelo menos um boleto.")
    private List<BoletoDTO> boletos;

    @NotNull(message = "Campo obrigatório, necessário informar pelo menos um pagamento de crédito.")
    @NotEmpty(message = "Necessário informar pelo menos um pagamento de crédito.")
    private List<PagamentoCreditoDTO> pagamentoCreditos;

    private Long pagamentoOrigem;

    /**
     * Starts as TRUE, so an instance that never sets it keeps TRUE, but setting null clears it.
     */
    private Boolean transferirSaldoRemanescente = Boolean.TRUE;

    @Length(max = 400)
    private String observacao;

    @Length(max = 20)
    private String processoSei;


}
