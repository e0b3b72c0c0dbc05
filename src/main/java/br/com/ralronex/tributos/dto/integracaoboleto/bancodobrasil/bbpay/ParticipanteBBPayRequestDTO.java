/*
 * Turns a ParticipanteBBPayDTO and a Convenio into a request DTO through its static from method.
 * Values from the caller are combined with fixed codes. The caller's tipoDocumento is not copied;
 * it is worked out again from the document number.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil.BbUtilsService;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ParticipanteBBPayRequestDTO {

    /**
     * These three fixed codes are written into every request built by from, so callers cannot
     * choose them.
     */
    private static final long TIPO_CONTA_CORRENTE = 1L;
    private static final long CODIGO_ISBP_BB = 0L;
    private static final long CODIGO_ESTADO_PARTICIPANTE_ATIVO = 0L;

    private Long numeroConvenio;
    private String nomeParticipante;
    private Long tipoDocumento;
    private Long numeroConta;
    private Long numeroAgencia;
    private Long tipoConta;
    private Long variacaoPoupanca;
    private Long codigoIspb;
    private String numeroDocumento;
    private Long codigoEstadoParticipante;


    /**
     * numeroConvenio goes through Long.valueOf from the convenio, while tipoDocumento comes from
     * BbUtilsService reading the document number. variacaoPoupanca is never set by the builder and
     * stays null.
     */
    public static ParticipanteBBPayRequestDTO from(ParticipanteBBPayDTO participanteBBPayDTO, Convenio convenio) {
        return ParticipanteBBPayRequestDTO.builder()
                .numeroConvenio(Long.valueOf(convenio.getNumeroConvenio()))
                .nomeParticipante(participanteBBPayDTO.getNomeParticipante())
                .tipoDocumento(BbUtilsService.retornarCodigoDocumento(participanteBBPayDTO.getNumeroDocumento()))
                .numeroDocumento(participanteBBPayDTO.getNumeroDocumento())
                .numeroConta(participanteBBPayDTO.getNumeroConta())
                .numeroAgencia(participanteBBPayDTO.getNumeroAgencia())
                .tipoConta(TIPO_CONTA_CORRENTE)
                .codigoIspb(CODIGO_ISBP_BB)
                .codigoEstadoParticipante(CODIGO_ESTADO_PARTICIPANTE_ATIVO)
                .build();
    }
}
