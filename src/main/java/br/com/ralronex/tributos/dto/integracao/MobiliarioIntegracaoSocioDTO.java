package br.com.ralronex.tributos.dto.integracao;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A partner of an integration company payload. The person is sent as its idUnico, the
 * participation as a decimal string and the qualification dates as ISO yyyy-MM-dd strings.
 */
@Getter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobiliarioIntegracaoSocioDTO {
    private Long idPessoa;
    /** Code of the partner qualification (TipoSocio.tipoSocio); required. */
    private Integer tipoQualificacaoRegistro;
    private String porcentagemParticipacao;
    private String dataInicioQualificacao;
    private String dataFimQualificacao;
}
