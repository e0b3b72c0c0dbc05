/*
 * Builds a flat request bean from a PagamentoBoletoTotem through the static factory, which copies
 * each scalar field across with its setter. From the linked boleto it takes only the nossoNumero.
 * Lombok supplies the no-arg constructor the factory starts from, plus accessors and value-based
 * equals, hashCode and toString over all ten fields.
 */
package br.com.ralronex.tributos.dto.totem;

import br.com.ralronex.tributos.domain.totem.PagamentoBoletoTotem;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class PagamentoBoletoTotemRequestDTO {

    private String nossoNumero;
    private String equipamentoNome;
    private String equipamentoId;
    private BigDecimal valor;
    private String operacao;
    private Long quantidadeParcelas;
    private Long status;
    private String codigoBarras;
    private String numeroSequencialUnico;
    private String observacao;

    /**
     * A null source returns an empty bean rather than null, with every field left null.
     */
    public static PagamentoBoletoTotemRequestDTO of(PagamentoBoletoTotem pagamentoBoletoTotem) {
        PagamentoBoletoTotemRequestDTO dto = new PagamentoBoletoTotemRequestDTO();
        if (Objects.nonNull(pagamentoBoletoTotem)) {
            // The boleto link may be null; Optional guards the dereference so its absence leaves
            // nossoNumero null instead of throwing.
            Optional.ofNullable(pagamentoBoletoTotem.getBoleto()).ifPresent(boleto -> dto.setNossoNumero(boleto.getNossoNumero()));
            // The remaining values are copied as they are, nulls included, with no conversion or
            // validation.
            dto.setEquipamentoNome(pagamentoBoletoTotem.getEquipamentoNome());
            dto.setEquipamentoId(pagamentoBoletoTotem.getEquipamentoId());
            dto.setValor(pagamentoBoletoTotem.getValor());
            dto.setOperacao(pagamentoBoletoTotem.getOperacao());
            dto.setQuantidadeParcelas(pagamentoBoletoTotem.getQuantidadeParcelas());
            dto.setStatus(pagamentoBoletoTotem.getStatus());
            dto.setCodigoBarras(pagamentoBoletoTotem.getCodigoBarras());
            dto.setNumeroSequencialUnico(pagamentoBoletoTotem.getNumeroSequencialUnico());
            dto.setObservacao(pagamentoBoletoTotem.getObservacao());
        }
        return dto;
    }
}
