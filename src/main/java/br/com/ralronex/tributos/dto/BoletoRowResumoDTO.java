/*
 * Converts a Bloqueto entity into a serializable summary row for listings. It copies identifiers,
 * dates, the payment flag and the amount, builds a display identification and a type label, and
 * reads the parcel number from the first linked debit. A null input yields null rather than an
 * empty row.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

@Data
public class BoletoRowResumoDTO implements Serializable {

    private Long id;
    private Long entidade;
    private Long exercicio;
    private Long boleto;
    private String identificacao;
    private String tipoBoleto;
    private String siglaTipoBoleto;
    private Long parcela;
    private LocalDate dataEmissao;
    private LocalDate dataVencimento;
    private String nossoNumero;
    private Boolean possuiPix;
    private Boolean pago;
    /**
     * The zero default only survives for DTOs built directly, since from() always overwrites it
     * with getValorBloqueto(), even when that is null.
     */
    private BigDecimal valorTotal = BigDecimal.ZERO;


    public static BoletoRowResumoDTO from(Bloqueto bloqueto) {
        return Optional.ofNullable(bloqueto).map(boleto -> {
            BoletoRowResumoDTO boletoDTO = new BoletoRowResumoDTO();
            boletoDTO.setId(boleto.getId());
            boletoDTO.setEntidade(boleto.getEntidade());
            boletoDTO.setExercicio(boleto.getExercicioBloqueto());
            boletoDTO.setBoleto(boleto.getBloqueto());
            // Built from the fields just set, so it must follow them; boleto 15 and exercicio 9
            // give "15/9", and a null field prints as "null".
            boletoDTO.setIdentificacao(String.format("%d/%d", boletoDTO.getBoleto(), boletoDTO.getExercicio()));
            // Without a type, both tipoBoleto and siglaTipoBoleto stay null.
            Optional.ofNullable(boleto.getTipoBloqueto()).ifPresent(tipo -> {
                boletoDTO.setTipoBoleto(String.format("%s - %s", tipo.getValue(), tipo.getDescricao()));
                boletoDTO.setSiglaTipoBoleto(tipo.getValue());
            });
            // parcela is taken from the first debit linked to the boleto
            Optional.ofNullable(boleto.getDebitos()).ifPresent(debitos -> {
                // An empty collection, or a null id, debit or parcel along the chain, leaves
                // parcela null.
                Long parcela = debitos.stream().findFirst().map(BoletoDebito::getId)
                    .map(BoletoDebitoID::getDebitoParcelaTributo)
                    .map(DebitoParcelaTributo::getParcela)
                    .orElse(null);
                boletoDTO.setParcela(parcela);
            });
            boletoDTO.setDataEmissao(bloqueto.getDataEmissao());
            boletoDTO.setDataVencimento(bloqueto.getDataVencimento());
            boletoDTO.setNossoNumero(bloqueto.getNossoNumero());
            // True whenever a Pix txid is present, whatever its content.
            boletoDTO.setPossuiPix(Objects.nonNull(bloqueto.getTxidPix()));
            boletoDTO.setPago(bloqueto.getPago());
            boletoDTO.setValorTotal(bloqueto.getValorBloqueto());
            return boletoDTO;
        }).orElse(null);
    }
}
