/*
 * Maps a totem boleto payment record into a flat response object whose getters and setters Lombok
 * generates. The static factory of reads each field from the payment and assigns it to the
 * same-named field here. The exception is nossoNumero, which is read from the payment's linked
 * boleto.
 */
package br.com.ralronex.tributos.dto.totem;

import br.com.ralronex.tributos.domain.totem.PagamentoBoletoTotem;
import br.com.ralronex.tributos.domain.totem.SituacaoPagamentoBoletoTotem;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

@Data
public class PagamentoBoletoTotemResponseDTO {
    private Long id;
    /**
     * Filled from the payment's boleto rather than the payment itself, so it stays null when no
     * boleto is linked.
     */
    private String nossoNumero;
    private LocalDateTime data;
    private SituacaoPagamentoBoletoTotem situacao;
    private String motivoErro;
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
     * A null payment yields an empty DTO with every field null instead of throwing.
     */
    public static PagamentoBoletoTotemResponseDTO of(PagamentoBoletoTotem pagamentoBoletoTotem) {
        var dto = new PagamentoBoletoTotemResponseDTO();
        if(Objects.nonNull(pagamentoBoletoTotem)) {
            dto.setId(pagamentoBoletoTotem.getId());
            // The Optional guard skips nossoNumero when getBoleto returns null, avoiding a
            // NullPointerException.
            Optional.ofNullable(pagamentoBoletoTotem.getBoleto())
                    .ifPresent(boleto -> dto.setNossoNumero(boleto.getNossoNumero()));
            dto.setData(pagamentoBoletoTotem.getData());
            dto.setSituacao(pagamentoBoletoTotem.getSituacao());
            dto.setMotivoErro(pagamentoBoletoTotem.getMotivoErro());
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
        // A new instance is returned on every call, never null.
        return dto;
    }
}
