/*
 * Carries one automatic-debit inconsistency between its persistence entity and a JSON-facing form,
 * converting both ways through two static methods. from copies the entity's fields and turns the
 * inconsistency enum into its description text, while toEntity builds a new entity and maps that
 * text back to the enum through fromDescricao. Lombok generates the builder, accessors, equality
 * and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoAutomaticoArquivoConfirmacao;
import br.com.ralronex.tributos.domain.DebitoAutomaticoInconsistencia;
import br.com.ralronex.tributos.enums.DebitoAutomaticoInconsistenciaEnum;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DebitoAutomaticoInconsistenciaDTO {

    /**
     * Jackson leaves this out of JSON, and from never fills it, so it is null on DTOs built from
     * an entity; toEntity copies it onto the entity's arquivoConfirmacao.
     */
    @JsonIgnore
    private DebitoAutomaticoArquivoConfirmacao debitoAutomaticoArquivoConfirmacao;

    private String linha;

    private String inconsistencia;

    private String identificacaoEmpresa;

    private String identificacaoBanco;

    private Long banco;

    private String agencia;

    private Long dia;

    private Long mes;

    private Long ano;

    private Long codigoMovimentacao;

    /**
     * Expects a non-null entity whose inconsistencia is set, since getDescricao is called on it
     * directly, and the confirmation-file link is not copied.
     */
    public static DebitoAutomaticoInconsistenciaDTO from(DebitoAutomaticoInconsistencia debitoAutomaticoInconsistencia) {
        return DebitoAutomaticoInconsistenciaDTO.builder()
                .linha(debitoAutomaticoInconsistencia.getLinha())
                .inconsistencia(debitoAutomaticoInconsistencia.getInconsistencia().getDescricao())
                .identificacaoBanco(debitoAutomaticoInconsistencia.getIdentificacaoBanco())
                .banco(debitoAutomaticoInconsistencia.getBanco())
                .agencia(debitoAutomaticoInconsistencia.getAgencia())
                .identificacaoEmpresa(debitoAutomaticoInconsistencia.getIdentificacaoEmpresa())
                .dia(debitoAutomaticoInconsistencia.getDia())
                .mes(debitoAutomaticoInconsistencia.getMes())
                .ano(debitoAutomaticoInconsistencia.getAno())
                .codigoMovimentacao(debitoAutomaticoInconsistencia.getCodigoMovimentacao())
                .build();
    }

    public static DebitoAutomaticoInconsistencia toEntity(DebitoAutomaticoInconsistenciaDTO dto) {
        // A null DTO yields null rather than an empty entity.
        if (Objects.isNull(dto)) {
            return null;
        }

        DebitoAutomaticoInconsistencia entity = new DebitoAutomaticoInconsistencia();

        entity.setArquivoConfirmacao(dto.getDebitoAutomaticoArquivoConfirmacao());
        entity.setLinha(dto.getLinha());
        // The description text written by from is turned back into the enum here; what happens for
        // text that matches no constant depends on fromDescricao.
        entity.setInconsistencia(DebitoAutomaticoInconsistenciaEnum.fromDescricao(dto.getInconsistencia()));
        entity.setIdentificacaoBanco(dto.getIdentificacaoBanco());
        entity.setBanco(dto.getBanco());
        entity.setAgencia(dto.getAgencia());
        entity.setIdentificacaoEmpresa(dto.getIdentificacaoEmpresa());
        entity.setDia(dto.getDia());
        entity.setMes(dto.getMes());
        entity.setAno(dto.getAno());
        entity.setCodigoMovimentacao(dto.getCodigoMovimentacao());

        return entity;
    }
}
