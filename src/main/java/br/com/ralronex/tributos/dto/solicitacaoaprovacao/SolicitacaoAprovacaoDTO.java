/*
 * Flat, mutable copy of an approval request entity for transfer, filled field by field by the
 * static from factory. Lombok @Data supplies getters, setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.solicitacaoaprovacao;

import br.com.ralronex.tributos.domain.solicitacaoaprovacao.SolicitacaoAprovacao;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class SolicitacaoAprovacaoDTO {

    private Long id;
    private String usuarioCriacao;
    private LocalDateTime dataCriacao;
    private String usuarioAprovacao;
    private LocalDateTime dataAprovacao;
    private String observacao;
    private String motivo;
    private String tipoAprovacao;
    private String dados;
    private String identificador;

    /**
     * Copies each entity field unchanged except tipoAprovacao, and a null argument throws
     * NullPointerException.
     */
    public static SolicitacaoAprovacaoDTO from(SolicitacaoAprovacao solicitacaoAprovacao) {
        SolicitacaoAprovacaoDTO dto = new SolicitacaoAprovacaoDTO();
        dto.setId(solicitacaoAprovacao.getId());
        dto.setUsuarioCriacao(solicitacaoAprovacao.getUsuarioCriacao());
        dto.setDataCriacao(solicitacaoAprovacao.getDataCriacao());
        dto.setUsuarioAprovacao(solicitacaoAprovacao.getUsuarioAprovacao());
        dto.setDataAprovacao(solicitacaoAprovacao.getDataAprovacao());
        dto.setObservacao(solicitacaoAprovacao.getObservacao());
        dto.setMotivo(solicitacaoAprovacao.getMotivo());
        // String.valueOf turns whatever type getTipoAprovacao returns into text, so the DTO holds
        // a plain string instead of the entity's type.
        dto.setTipoAprovacao(String.valueOf(solicitacaoAprovacao.getTipoAprovacao()));
        dto.setDados(solicitacaoAprovacao.getDados());
        dto.setIdentificador(solicitacaoAprovacao.getIdentificador());
        return dto;
    }
}
