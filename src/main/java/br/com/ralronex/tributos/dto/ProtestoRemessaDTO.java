/*
 * Builds an immutable record snapshot of a ProtestoRemessa by copying its values one to one
 * through a Lombok builder. The two file fields read by getArqenvArquivo and getArqrecArquivo are
 * not carried over; the record keeps only whether each one is present. Each copied value passes
 * through unchanged, nulls included.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.enums.SituacaoProtestoTipoRemessa;
import br.com.ralronex.tributos.enums.SituacaoRemessaProtesto;

import java.time.LocalDate;
import java.util.UUID;

import lombok.Builder;

/**
 * Lombok generates a static builder() with one setter per component. Any component left unset is
 * null, except the two boolean flags, which default to false.
 */
@Builder
public record ProtestoRemessaDTO(Long id, Long entidade, Long exercicio, Long remessa, String usuario, LocalDate arqenvData,
                                 String arqenvUsuario, UUID arqenvIdArquivo, String arqenvArquivonome, LocalDate arqrecData, String arqrecUsuario,
                                 UUID arqrecIdArquivo, String arqrecArquivonome, UUID idAllTermosRemessaArquivoS3, Long totalRegistros,
                                 SituacaoProtestoTipoRemessa tipoRemessa, boolean possuiArquivoEnvio, boolean possuiArquivoRetorno,
                                 SituacaoRemessaProtesto situacaoRemessa, LocalDate dataCancelamento, String usuarioCancelamento,
                                 String motivoCancelamento) {
    
    /**
     * Reads every getter on the argument, so a null protestoRemessa throws NullPointerException on
     * the first call. Getters returning null simply leave the matching component null.
     */
    public static ProtestoRemessaDTO from(ProtestoRemessa protestoRemessa) {
        // The presence flags are the only derived values. If the send file is set but the return
        // file is null, possuiArquivoEnvio is true and possuiArquivoRetorno is false.
        return ProtestoRemessaDTO.builder()
                .id(protestoRemessa.getId())
                .entidade(protestoRemessa.getEntidade())
                .exercicio(protestoRemessa.getExercicio())
                .remessa(protestoRemessa.getRemessa())
                .usuario(protestoRemessa.getUsuario())
                .arqenvData(protestoRemessa.getArqenvData())
                .arqenvUsuario(protestoRemessa.getArqenvUsuario())
                .arqenvIdArquivo(protestoRemessa.getArqenvIdArquivo())
                .arqenvArquivonome(protestoRemessa.getArqenvArquivonome())
                .arqrecData(protestoRemessa.getArqrecData())
                .arqrecUsuario(protestoRemessa.getArqrecUsuario())
                .arqrecIdArquivo(protestoRemessa.getArqrecIdArquivo())
                .arqrecArquivonome(protestoRemessa.getArqrecArquivonome())
                .idAllTermosRemessaArquivoS3(protestoRemessa.getIdAllTermosRemessaArquivoS3())
                .totalRegistros(protestoRemessa.getTotalRegistros())
                .tipoRemessa(protestoRemessa.getTipoRemessa())
                .possuiArquivoEnvio(protestoRemessa.getArqenvArquivo() != null)
                .possuiArquivoRetorno(protestoRemessa.getArqrecArquivo() != null)
                .situacaoRemessa(protestoRemessa.getSituacaoRemessa())
                .dataCancelamento(protestoRemessa.getDataCancelamento())
                .usuarioCancelamento(protestoRemessa.getUsuarioCancelamento())
                .motivoCancelamento(protestoRemessa.getMotivoCancelamento())
                .build();
    }
}
