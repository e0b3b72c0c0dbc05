/*
 * Holds the result of a Pix payment lookup, joining payment data from an Itaú paid-Pix record with
 * the boleto it settles. fromItauPixPago builds an instance marked as found and paid, carrying
 * value, txid, key and time. fillBoletoInfo then adds the boleto identifiers, barcode, paid flag
 * and debits when a Bloqueto is present. The two-argument constructor serves the not-found or
 * error path: it sets the found flag and a message, and pago keeps its default.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.itau.ItauPixPago;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConsultaPixResponseDTO {

    private String txid;
    private BigDecimal valorPagamento;
    private String chaveRecebedor;
    private LocalDateTime dataHoraPagamento;

    private String infoLivrePagador;
    private String cpfCnpjPagador;
    private String codigoBarrasBoleto;
    private Long idkeyBoleto;
    private Long entidadeBoleto;
    private Long exercicioBoleto;
    private Long numeroBoleto;
    /**
     * Holds a SimNao sigla string, not a boolean; it starts as the NAO sigla, and within this
     * class only fromItauPixPago switches it to SIM.
     */
    private String pago = SimNao.NAO.getSigla();

    /**
     * Also defaults to the NAO sigla, so an instance built with the no-arg constructor and filled
     * only through setters reports the payment as not found.
     */
    private String pagamentoEncontrado = SimNao.NAO.getSigla();
    private String mensagemErro;

    /**
     * Copied from the Bloqueto by fillBoletoInfo, independent of the sigla-valued pago, which
     * fromItauPixPago sets from the Pix side.
     */
    private Boolean boletoPago;
    private Long idBloqueto;

    /**
     * Starts as an empty list, so getDebitos yields an empty list rather than null until
     * fillBoletoInfo or a setter replaces it.
     */
    private List<ConsultaPixDebitoDTO> debitos = new ArrayList<>();

    public ConsultaPixResponseDTO(String pagamentoEncontrado, String mensagemErro) {
        this.pagamentoEncontrado = pagamentoEncontrado;
        this.mensagemErro = mensagemErro;
    }

    /**
     * An empty Optional leaves every boleto field untouched. idkeyBoleto and idBloqueto both take
     * getId(), and debitos is replaced rather than appended to.
     */
    public void fillBoletoInfo(Optional<Bloqueto> bloqueto) {
        bloqueto.ifPresent(boleto -> {
            this.setIdkeyBoleto(boleto.getId());
            this.setEntidadeBoleto(boleto.getEntidade());
            this.setExercicioBoleto(boleto.getExercicioBloqueto());
            this.setNumeroBoleto(boleto.getBloqueto());
            this.setCodigoBarrasBoleto(boleto.getCodigoBarras());
            this.setBoletoPago(boleto.getPago());
            this.setIdBloqueto(boleto.getId());
            // Each boleto debit maps to one ConsultaPixDebitoDTO, keeping the boleto's list order.
            this.setDebitos(boleto.getDebitos().stream()
                    .map(ConsultaPixDebitoDTO::from)
                    .collect(Collectors.toList()));
        });
    }

    /**
     * Leaves all boleto fields and debitos at their defaults; fillBoletoInfo must be called
     * afterwards to attach the matching boleto.
     */
    public static ConsultaPixResponseDTO fromItauPixPago(ItauPixPago itauPixPago) {
        var dto = new ConsultaPixResponseDTO();
        dto.setValorPagamento(itauPixPago.getValor());
        dto.setTxid(itauPixPago.getTxid());
        dto.setChaveRecebedor(itauPixPago.getChave());
        dto.setDataHoraPagamento(itauPixPago.getHorario());
        dto.setPagamentoEncontrado(SimNao.SIM.getSigla());
        dto.setPago(SimNao.SIM.getSigla());

        return dto;
    }
}
